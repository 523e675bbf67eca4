/*
 * Defines a repeating group of report sections whose child fields are read from an XML definition
 * and shown in a scroll area, one row per section, each row led by a checkbox. importXML or
 * importDef fill the layout settings and create the child fields. generateGUIObject then builds
 * the whole panel, asking each field for one GUI per row through getFieldGUI. In mode "D" it
 * stores the result in myGUI and myGUIs, so display, the row editing methods and redisplay all
 * need that call first. addNextRow, insertRow and removeSelectedRows edit the live grid, keeping
 * every field's per-row lists in step with currentNumOfSections; refresh and redisplay pick the
 * range to recalculate, redraw and refocus.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.SectionComparator;
import com.ixsanor.gus.application.commons.SectionSortedList;
import com.ixsanor.gus.application.listeners.MultiAddButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiDeleteButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiSelectButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiSortButtonActionListener;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.utils.RowProps;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * A repeating group of sections, each laid out from the child fields, shown in a scroll area with
 * a checkbox per section. It has an optional name bar, a header row, and add, delete, select and
 * sort controls. Numeric settings are kept as strings and parsed when the GUI is built.
 * Each child field keeps one GUIObject and one value per section, indexed from 0 to
 * currentNumOfSections - 1, and every per-section loop relies on that layout. addNextRow appends
 * one row laid out by the "S", "P" or "T" scheme; insertRow adds one before the single ticked row.
 */
public class MultiSekcja extends ReportElement {

    //generalne
    public String nazwa = "";
    public String formulaWidocznosci = "true";
    public String formulaEdycji = "true";
    public CalculationNode calcFormulaWidocznosci = null;
    public CalculationNode calcFormulaEdycji = null;

    //geometria
    public String layout = "T";
    /**
     * Whether a header row is shown above the rows. importXML sets it from the "naglowek"
     * attribute, where anything but "true" in any letter case gives false. In mode "D" the header
     * is built from colProps with cells headerHeight high; in mode "R" the header panel kept in
     * myGUI is reused.
     */
    public boolean isHeader = true;
    /**
     * Row count of one section's grid, kept as text and parsed by Integer.parseInt wherever a loop
     * needs it. A non-numeric value therefore throws NumberFormatException only when the grid is
     * built, not when it is loaded. With the default "3" the constructor prepares three rows of
     * cell entries.
     */
    public String rows = "3";
    /**
     * Column count as text. Together with rows it fixes the row-major index of a cell in
     * fieldProps: the cell in grid row j and column k has index j * cols + k, so with cols "3" the
     * cell in row 1, column 2 is entry 5.
     */
    public String cols = "3";
    /**
     * One ColumnProps per grid column, read by column index k. In the "P" and "T" layouts and in
     * the header it decides whether a column has a name part and a number part and how wide each
     * part is. importXML rebuilds it from the Kolumny element in document order.
     */
    public Vector colProps = new Vector<>();
    /**
     * One FieldProps per grid cell in row-major order. The "S" and "P" layouts read the skip,
     * nameYes and numYes flags from it, and "S" also its cell sizes. importXML replaces it only
     * for layouts other than "T", so a "T" definition keeps the constructor's default entries.
     */
    public Vector fieldProps = new Vector<>();
    /**
     * One RowProps per grid row, giving the row height that generateGUIObject uses in the "P" and
     * "T" layouts. importXML fills it only for layouts other than "S". addNextRow and insertRow
     * size their cells from rowHeight instead of this list.
     */
    public Vector rowProps = new Vector<>();
    /**
     * Uniform row height in pixels, as text. importXML reads it from "wysokoscWiersza" when no
     * Wiersze element exists and falls back to "28" when that attribute is absent too. addNextRow
     * and insertRow parse it for every cell in the "P" and "T" layouts.
     */
    public String rowHeight = "28";
    /**
     * Height in pixels of every header cell, parsed for each name, number and value header panel
     * built in mode "D".
     */
    public String headerHeight = "28";
    /**
     * Number of rows the scroll area is sized to show at once, as text. When it is 0 the sizing
     * code uses 1. When it equals maxLiczbaSekcji the vertical scroll bar is turned off. For
     * example, with "4" and six rows the area is made four rows high and scrolls.
     */
    public String liczbaSekcji = "3";
    /**
     * Lowest allowed row count, as text. In mode "D" generateGUIObject starts with exactly this
     * many rows. An interactive removeSelectedRows refuses any deletion that would leave fewer.
     */
    public String minLiczbaSekcji = "0";
    /**
     * Highest allowed row count, as text. addNextRow and insertRow compare the current count with
     * it for equality and show a message instead of adding when they match.
     */
    public String maxLiczbaSekcji = "100";

    //inne
    public boolean repaintRequested = false;
    /**
     * Build mode read by generateGUIObject and getFieldGUI. "D" builds a fresh panel with
     * minLiczbaSekcji rows, clears each field's GUIs and values at row 0, and stores the result in
     * myGUI and myGUIs. "R" is set only while redisplay runs; it keeps the row count, the field
     * values and the control, name and header panels of myGUI, and puts the rows into newGUIs.
     */
    public String generationMode = "D";
    /**
     * GUIObject of the whole multisection, made by a mode "D" build or assigned by redisplay. Its
     * guiHandle is the outer panel, and its componentHandle is the GridBag panel holding the rows,
     * which the row editing methods change in place. In mode "R" the name bar, control panel and
     * header are read back from its namePanel, numPanel and valuePanel.
     */
    public GUIObject myGUI = null;
    /**
     * Number of rows now shown. Every per-row loop runs from 0 to this value minus one and indexes
     * each field's myGUIs, theValues and theOldValues with it, so those lists must hold at least
     * this many entries. addNextRow and insertRow raise it by exactly one; removeSelectedRows
     * lowers it by one per removed row.
     */
    public int currentNumOfSections = 0;
    /**
     * Row GUIObjects produced while generateGUIObject runs in mode "R". redisplay copies them into
     * myGUIs and clears this list after swapping the panel. When redisplay returns early because
     * the old panel has no container, the list keeps its entries.
     */
    public ArrayList<GUIObject> newGUIs = new ArrayList<>();
    public boolean hasBeenError = false;
    public boolean hasBeenWarning = false;
    /**
     * Flag read from the "dodajLadowane" attribute by importXML; false when the attribute is
     * absent.
     */
    public boolean dodajLadowane = false;
    /**
     * Sort criteria, one definition string per entry, filled by importXML from the Sortowanie
     * element. When the model is empty, generateGUIObject hides the sort button.
     */
    public JList sortList = new JList<>(new DefaultListModel());
    /**
     * When false, redisplay rebuilds and swaps the panel but leaves keyboard focus where it is.
     * refresh turns it off while it starts redisplays and back on at its end.
     */
    public boolean focusReposition = true;
    public int previousNumOfSections = 0;
    /**
     * When true, addNextRow and removeSelectedRows call recalculate and refresh right after
     * changing the rows. insertRow calls both whatever this flag holds.
     */
    public boolean immediateRefresh = true;
    /**
     * Whether the control panel with the add, delete, select and sort buttons is put into the
     * outer panel. importXML reads it from "przyciski" and uses true when the attribute is absent.
     */
    public boolean controlsOn = true;
    /**
     * Where the control panel goes: "Góra" places it between the name bar and the header, "Dół"
     * below the scroll area. With any other value the panel is still built in mode "D" but never
     * added to the outer panel.
     */
    public String position = "Góra";

    /**
     * Stores the element id and tooltip, then prepares default layout entries from the default
     * rows and cols, so a new multisection has a usable 3 by 3 grid before any definition is
     * loaded.
     */
    public MultiSekcja(String id, String tName, String tTip, ResourceMap resourceMap) {
        elementId = id;
        toolTip = tTip;
        // Column entries are created only while i is 0, giving one ColumnProps per column, while
        // one FieldProps is added for every cell. With 3 by 3 that makes three column entries and
        // nine cell entries with indices 0 to 8.
        for (int i = 0; i < Integer.parseInt(rows); i++) {
            for (int j = 0; j < Integer.parseInt(cols); j++) {
                if (i == 0) {
                    colProps.add(j, new ColumnProps());
                }
                // Row-major cell index. For i = 2 and j = 1 with three columns it is 2 * 3 + 1 =
                // 7, which equals the list size at that moment, so the add appends rather than
                // shifts.
                int idx = i * Integer.parseInt(cols) + j;
                fieldProps.add(idx, new FieldProps());
            }
        }

    }

    /**
     * Loads the whole definition from a dom4j element and creates the child fields, registering
     * them in the report root. The element may be the MultiSekcja element itself or a wrapper
     * whose "typ" attribute is "MultiSekcja" and which holds one. Any other element shows an error
     * dialog and leaves this object unchanged. Numeric attributes are parsed with
     * Integer.parseInt, so a missing or malformed one throws NumberFormatException after the
     * earlier settings have already been replaced.
     */
    public void importXML(Element current) {
        Element el;
        // An element named MultiSekcja is used as it stands. For any other element the "typ"
        // attribute decides, and a null or different value counts as the wrong file format.
        if (current.getName().equals("MultiSekcja")) { //tzn. ladujemy od razu multisekcje
            el = current;
        } else if (current.attributeValue("typ") == null || !current.attributeValue("typ").equals("MultiSekcja")) {
            //blad
            Object[] options = {"OK"};
            // The dialog has a single "OK" option, and the import stops with nothing changed.
            JOptionPane.showOptionDialog(null,
                    "Oczekiwano pliku z definicją elementu typu: MultiSekcja",
                    "Błąd formatu pliku importowanego",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, null);
            return;
        } else {
            // Wrapper form: the definition is the first child element named MultiSekcja.
            el = current.element("MultiSekcja");
        }
        // idOut is the external identifier given to the multisection. Without it the internal
        // elementId serves as the external one as well.
        String newId = el.attributeValue("idOut");
        if (newId == null) {
            newId = elementId;
        }
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;

        // Keeps id, the external identifier, in step with the report's externalMultiMap, which
        // maps external ids to elementIds. A new id other than elementId is taken only if no
        // external or internal multisection already uses it; otherwise id falls back to elementId
        // and no mapping is removed. When it is taken, the earlier mapping goes only if id was
        // non-empty and differed from elementId. Example: elementId "M1", id "", idOut "ABC"
        // unused: the map gains ABC to M1 and id becomes "ABC".
        if (!newId.equals(id)) {
            if (!newId.equals(elementId)) {
                if (root.externalMultiMap.containsKey(newId) || root.multiMap.containsKey(newId)) {
                    //takie id juz istnieje ­: zostawiamy to co bylo
                    id = elementId;
                } else {
                    root.externalMultiMap.put(newId, elementId);
                    if (!id.equals("") && !id.equals(elementId)) {
                        root.externalMultiMap.remove(id);
                    }
                    id = newId;
                }
            } else {
                // idOut equal to elementId means no separate external id. An earlier external
                // mapping is dropped and id becomes the internal id.
                if (!id.equals("") && !id.equals(elementId)) {
                    root.externalMultiMap.remove(id);
                }
                id = newId;
            }
        }

        // The display name may contain <BR> line breaks. They are kept in nazwa for the HTML name
        // label and removed only for the tree label.
        nazwa = el.attributeValue("nazwa");
        String stn = nazwa;
        stn = stn.replace("<BR>", "");
        // Example: elementId "M1" and nazwa "Dochody<BR>roczne" give the tree label "Multisekcja
        // M1: Dochodyroczne".
        treeName = "Multisekcja ".concat(elementId).concat(": ").concat(stn);

        // In the file, each line break of a formula is written as a backslash followed by n.
        // replace turns that two-character sequence into a real newline, so attribute text a,
        // backslash, n, b becomes two lines, a and b.
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        // rozplanowanie selects the layout scheme "S", "P" or "T". For any other value
        // generateGUIObject, addNextRow and insertRow build nothing inside a row, and each section
        // panel stays empty.
        layout = el.attributeValue("rozplanowanie");
        isHeader = Boolean.parseBoolean(el.attributeValue("naglowek"));
        // A missing attribute and any text other than "true" both give false; the null test only
        // makes the default explicit.
        if (el.attributeValue("dodajLadowane") == null) {
            dodajLadowane = false;
        } else {
            dodajLadowane = Boolean.parseBoolean(el.attributeValue("dodajLadowane"));
        }
        // These counts and sizes are stored as raw strings and not checked here. They are parsed
        // later, and the column and cell loops below never compare their element counts with them.
        rows = el.attributeValue("liczbaWierszy");
        cols = el.attributeValue("liczbaKolumn");
        headerHeight = el.attributeValue("wysokoscNaglowka");
        liczbaSekcji = el.attributeValue("liczbaSekcji");
        // Minimum and maximum are stored without checking that the minimum is not above the
        // maximum.
        minLiczbaSekcji = el.attributeValue("minLiczbaSekcji");
        maxLiczbaSekcji = el.attributeValue("maxLiczbaSekcji");
        // Controls are on unless the attribute says otherwise.
        if (el.attributeValue("przyciski") == null) {
            controlsOn = true;
        } else {
            controlsOn = Boolean.parseBoolean(el.attributeValue("przyciski"));
        }
        // Without "pozycja" the controls go on top.
        position = el.attributeValue("pozycja");
        if (position == null) {
            position = "Góra";
        }
        // status defaults to "Edition" when absent.
        status = el.attributeValue("status");
        if (status == null) {
            status = "Edition";
        }

        // The column list is replaced, not merged. Each Kolumny child in document order becomes
        // the next ColumnProps, so the k-th child describes grid column k. Header texts use the
        // same backslash-n convention as the formulas.
        colProps.clear();
        Element kolumny = el.element("Kolumny");
        for (Iterator i = kolumny.elementIterator(); i.hasNext();) {
            Element kolumna = (Element) i.next();
            ColumnProps cp = new ColumnProps();
            // width is the whole column width. Layout "T" uses it for a blank cell when the column
            // has neither a name nor a number part; valueWidth, read below, is used otherwise.
            cp.width = Integer.parseInt(kolumna.attributeValue("szerokosc"));
            String s = kolumna.attributeValue("naglowek");
            cp.header = s.replace("\\n", "\n");
            // wTymNazwa and wTymNumer say whether the column includes a name part and a number
            // part; each then gets its own header cell and its own slot in every row.
            cp.name = Boolean.parseBoolean(kolumna.attributeValue("wTymNazwa"));
            cp.nameWidth = Integer.parseInt(kolumna.attributeValue("szerokoscNazwy"));
            cp.namePercent = Integer.parseInt(kolumna.attributeValue("procentNazwy"));
            s = kolumna.attributeValue("naglowekNazwy");
            cp.nameHeader = s.replace("\\n", "\n");
            cp.num = Boolean.parseBoolean(kolumna.attributeValue("wTymNumer"));
            cp.numWidth = Integer.parseInt(kolumna.attributeValue("szerokoscNumeru"));
            cp.numPercent = Integer.parseInt(kolumna.attributeValue("procentNumeru"));
            s = kolumna.attributeValue("naglowekNumeru");
            cp.numHeader = s.replace("\\n", "\n");
            cp.valueWidth = Integer.parseInt(kolumna.attributeValue("szerokoscWartosci"));
            colProps.add(cp);
        }

        // Cell properties are read only for the "S" and "P" layouts. Pozycje holds one child per
        // grid row and each of those one child per cell, appended in order. The index j * cols + k
        // used during layout therefore matches only when every row element has exactly cols cells.
        if (!layout.equals("T")) {
            fieldProps.clear();
            Element pozycje = el.element("Pozycje");
            for (Iterator i = pozycje.elementIterator(); i.hasNext();) {
                Element wiersz = (Element) i.next();
                for (Iterator j = wiersz.elementIterator(); j.hasNext();) {
                    Element pozycja = (Element) j.next();
                    FieldProps fp = new FieldProps();
                    fp.fieldWidth = Integer.parseInt(pozycja.attributeValue("szerokosc"));
                    fp.fieldHeight = Integer.parseInt(pozycja.attributeValue("wysokosc"));
                    // pominac sets skip. Such a cell shows only the pending field's name or number
                    // part, and the field's value goes to the next non-skip cell.
                    fp.skip = Boolean.parseBoolean(pozycja.attributeValue("pominac"));
                    fp.nameYes = Boolean.parseBoolean(pozycja.attributeValue("nazwa"));
                    fp.numYes = Boolean.parseBoolean(pozycja.attributeValue("numer"));
                    fp.nameWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNazwy"));
                    fp.numWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNumeru"));
                    fieldProps.add(fp);
                }
            }
        }

        // Row heights are needed only by the "P" and "T" layouts. With a Wiersze element each
        // child becomes one RowProps; without it rows copies of rowHeight are made. Both paths
        // clear the old list first.
        if (!layout.equals("S")) {
            Element wiersze = el.element("Wiersze");
            if (wiersze != null) {
                rowProps.clear();
                for (Iterator i = wiersze.elementIterator(); i.hasNext();) {
                    Element kolejny = (Element) i.next();
                    RowProps rp = new RowProps();
                    // The height of each row is taken from the child's "szerokosc" attribute.
                    rp.height = Integer.parseInt(kolejny.attributeValue("szerokosc"));
                    rowProps.add(rp);
                }
            } else {
                rowHeight = el.attributeValue("wysokoscWiersza");
                if (rowHeight == null) {
                    rowHeight = "28";
                }
                rowProps.clear();
                // Example: rows "4" and wysokoscWiersza "30" give four RowProps of height 30; when
                // the attribute is absent each gets 28.
                for (int i = 0; i < Integer.parseInt(rows); i++) {
                    RowProps rp = new RowProps();
                    rp.height = Integer.parseInt(rowHeight);
                    rowProps.add(rp);
                }
            }

        }

        ((DefaultListModel) sortList.getModel()).clear();
        // The model was cleared just before, so each import replaces the criteria. Each Sortowanie
        // child adds its "definicja" text in document order.
        Element sortowanie = el.element("Sortowanie");
        if (sortowanie != null) {
            for (Iterator i = sortowanie.elementIterator(); i.hasNext();) {
                Element kryterium = (Element) i.next();
                ((DefaultListModel) sortList.getModel()).addElement(kryterium.attributeValue("definicja"));
            }
        }

        //Pola tekstowe, liczbowe, formuly etc.
        Element pola = el.element("Pola");
        // Each child of Pola names its field type by its element name. For the seven known types a
        // field is created, registered and then fills itself from the same element. Any other
        // element name is ignored and registers nothing.
        if (pola != null) {
            for (Iterator i = pola.elementIterator(); i.hasNext();) {
                Element pole = (Element) i.next();
                String s = pole.getName();
                String poleId = pole.attributeValue("id");
                // An id already used by any field of the report, or already mapped as an external
                // field id, gets a counter suffix starting at 2. For example, with "P1" and "P1#2"
                // taken the loop yields "P1#3". The suffixed id is the one registered and passed
                // to the constructor.
                if (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                    //takie id juz istnieje ­: dopisujemy do niego licznik
                    int count = 2;
                    String _poleId = poleId;
                    poleId = _poleId.concat("#").concat(Integer.toString(count));
                    while (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                        count++;
                        poleId = _poleId.concat("#").concat(Integer.toString(count));
                    }
                }
                // Order for every type: add the id to fieldList, create the field, attach it as a
                // child, derive elementNum from its child position, set myType, register it in
                // fieldMap, and only then let it read its own attributes from the element.
                if (s.equals("PoleTekst")) {
                    root.fieldList.add(poleId);
                    PoleTekst newPole = new PoleTekst(poleId, "Pole tekstowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    // elementNum is the field's position in the children list, looked up after it
                    // has been attached, as decimal text; the third field attached gets "2".
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleTekst";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);

                } else if (s.equals("PoleLiczba")) {
                    // Number fields follow the same sequence; the tree label starts with "Pole
                    // liczbowe ".
                    root.fieldList.add(poleId);
                    PoleLiczba newPole = new PoleLiczba(poleId, "Pole liczbowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleLiczba";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleFormula")) {
                    // Formula fields follow the same sequence; their value formula is compiled
                    // later by recalculate on first use.
                    root.fieldList.add(poleId);
                    PoleFormula newPole = new PoleFormula(poleId, "Pole formuła ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleFormula";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleSlownik")) {
                    // Dictionary fields follow the same sequence; their idPolaOpisu is resolved
                    // after the whole loop.
                    root.fieldList.add(poleId);
                    PoleSlownik newPole = new PoleSlownik(poleId, "Pole słownikowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleSlownik";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleWybor")) {
                    // Choice fields follow the same sequence.
                    root.fieldList.add(poleId);
                    PoleWybor newPole = new PoleWybor(poleId, "Pole wyboru ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleWybor";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleData")) {
                    // Date fields follow the same sequence.
                    root.fieldList.add(poleId);
                    PoleData newPole = new PoleData(poleId, "Pole daty ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleData";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleNapis")) {
                    // PoleNapis fields follow the same sequence. The row methods treat them apart:
                    // removeSelectedRows and sortSections skip their value lists, and verify does
                    // not validate them.
                    root.fieldList.add(poleId);
                    PoleNapis newPole = new PoleNapis(poleId, "Pole napis ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.toString(super.getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleNapis";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                }

            }
        }
        // Dictionary fields are resolved only after every field exists, so a description field
        // defined later in the XML than its dictionary field is still found. Each idPolaOpisu is
        // replaced by the elementId of the single matching sibling, or by "" when none or several
        // match.
        for (Iterator i = this.childrenNames.iterator(); i.hasNext();) {
            String s = (String) i.next();
            ReportElement rel = this.children.get(s);
            if (rel instanceof PoleSlownik) {
                PoleSlownik ps = (PoleSlownik) rel;
                ps.idPolaOpisu = getIdPolaOpisu(ps.idPolaOpisu);
            }
        }

    }

    // Returns the elementId of the single one-line text field whose id contains the given id, or "" if none or several match.
    private String getIdPolaOpisu(String orgIDPolaOpisu) {
        // n counts candidate fields; the last match found is kept in idPolaOpisu.
        int n = 0;
        String idPolaOpisu = "";
        for (Iterator i = this.childrenNames.iterator(); i.hasNext();) {
            String s = (String) i.next();
            ReportElement rel = this.children.get(s);
            // Only one-line text fields and formula fields whose default type is "PoleTekstowe"
            // count. A match is a substring test, so a suffixed id such as "X#2" still matches
            // "X". An empty original, a field without a description field, matches none.
            if (((rel.myType.equals("PoleTekst") && !((PoleTekst) rel).obszar)
                    || (rel.myType.equals("PoleFormula") && ((PoleFormula) rel).typDomyslny.equals("PoleTekstowe")))
                    && !orgIDPolaOpisu.equals("") && rel.id.contains(orgIDPolaOpisu)) {
                // The match is made on the field's id, but the elementId is what gets returned.
                idPolaOpisu = rel.elementId;
                n++;
            }
        }
        // Ambiguity counts as absence. With siblings whose ids are "X" and "X#2", the original "X"
        // is contained in both, n is 2 and the result is "".
        if (n == 0 || n > 1) {
            idPolaOpisu = "";
        }
        return idPolaOpisu;
    }

    /**
     * Reads an XML file from a path and passes its root element to importXML. A parse error is
     * logged and also reported in a dialog naming the file; nothing is imported then.
     */
    public void importDef(String inFileName) {
        SAXReader reader = new SAXReader();
        try {
            // External general and parameter entities and loading of an external DTD are switched
            // off before reading. If the parser does not support one of these features, the
            // SAXException is logged and reading still goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            // Log messages go to the logger named after WalidatorDlugosc.
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The path is turned into a file URL. A file that cannot be read is reported to the user.
        Document document;
        try {
            // The path becomes a file URL for the reader. The root element may be the MultiSekcja
            // element or a wrapper; importXML decides which and rejects anything else.
            document = reader.read(new File(inFileName).toURI().toURL());
            Element docRoot = document.getRootElement();
            importXML(docRoot);
        } catch (MalformedURLException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            // Unreadable or malformed files also get a dialog that names the file.
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        }

    }


    /**
     * Builds the complete Swing panel: an optional name bar, the control panel above or below, an
     * optional header, and a scroll area with one row per section. Each row is a checkbox plus the
     * section's field grid. Mode "D" resets the row count to minLiczbaSekcji, makes new control,
     * name and header panels and stores the result in myGUI. Mode "R" keeps the count, takes those
     * three panels from myGUI and returns a new object without storing it. Row objects go to
     * myGUIs in "D" and to newGUIs in "R".
     */
    public GUIObject generateGUIObject() {
        JPanel namePanel = null;
        JPanel nPanel = null;
        JPanel hPanel = null;
        JPanel sHPanel = null;
        JPanel tPanel = null;
        JPanel rPanel = null;
        JPanel fPanel = null;
        JPanel sPanel = null;
        JPanel multiRowPanel = null;
        JPanel controlPanel = null;
        JButton addButton = null;
        JButton deleteButton = null;
        JButton selectAllButton = null;
        JButton sortButton = null;
        GridBagLayout controlGridbag = null;
        GridBagLayout gridbag = null;
        GridBagConstraints c = null;
        GridBagConstraints cControl = null;
        JScrollPane multiScroll = null;

        // Empty spacer placed first in the header row, above the column of row checkboxes; its
        // width is set once the header is built.
        JPanel headerSpacer = new JPanel();
        // Preferred width in pixels given to every row checkbox.
        int boxWidth = 22;

        // Per-cell sizes for layout "S", read from fieldProps for each cell.
        int nameWidth = 0;
        int numWidth = 0;
        int height = 0;
        int fieldWidth = 0;

        // Parent panel
        JPanel multiSectionPanel = new JPanel();
        // The outer panel stacks its parts vertically in the order they are added below.
        multiSectionPanel.setLayout(new BoxLayout(multiSectionPanel, BoxLayout.Y_AXIS));

        // Buttons are created only in mode "D". A rebuild takes the same control panel, with its
        // listeners, back from myGUI.
        if (generationMode.equals("D")) {
            // Control panel
            controlPanel = new JPanel();
            controlGridbag = new GridBagLayout();
            controlPanel.setLayout(controlGridbag);
            controlPanel.setBorder(new EtchedBorder());

            // Each button gets a listener holding this multisection; the add, delete, select-all
            // and sort actions are carried out in those listener classes.
            addButton = new JButton("Dodaj", ApplicationApp.getApplicationView().multiAdd);
            // Fixed preferred sizes: 105 by 30 for the short labels, 200 by 30 for the select-all
            // button.
            addButton.setPreferredSize(new Dimension(105, 30));
            addButton.addActionListener(new MultiAddButtonActionListener(this));
            cControl = new GridBagConstraints();
            // The first button sits in cell 0 of row 0. The later buttons use RELATIVE, so
            // GridBagLayout places each right after the previous one in the same row.
            cControl.gridx = 0;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            // Two pixels of space on every side of each button.
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(addButton, cControl);
            controlPanel.add(addButton);
            // Not focusable, so clicking a button does not take keyboard focus away from the
            // fields.
            addButton.setFocusable(false);

            deleteButton = new JButton("Usuń", ApplicationApp.getApplicationView().multiRemove);
            deleteButton.setPreferredSize(new Dimension(105, 30));
            deleteButton.addActionListener(new MultiDeleteButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(deleteButton, cControl);
            controlPanel.add(deleteButton);
            deleteButton.setFocusable(false);

            selectAllButton = new JButton("Zaznacz/Odznacz Wszystko", ApplicationApp.getApplicationView().multiSelect);
            selectAllButton.setPreferredSize(new Dimension(200, 30));
            selectAllButton.addActionListener(new MultiSelectButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(selectAllButton, cControl);
            controlPanel.add(selectAllButton);
            selectAllButton.setFocusable(false);

            sortButton = new JButton("Sortuj", ApplicationApp.getApplicationView().multiSort);
            // The tooltip explains that sorting follows natural order.
            sortButton.setToolTipText("Sortuj w porządku naturalnym");
            sortButton.setPreferredSize(new Dimension(105, 30));
            sortButton.addActionListener(new MultiSortButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(sortButton, cControl);
            controlPanel.add(sortButton);
            sortButton.setFocusable(false);
            // The sort button is shown only when at least one sort criterion was loaded.
            if (sortList.getModel().getSize() == 0) {
                sortButton.setVisible(false);
            } else {
                sortButton.setVisible(true);
            }

            // A trailing filler with weightx 1 takes all extra width, so the buttons stay packed
            // at the left.
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 1;
            cControl.weighty = 0;
            JPanel fillerPanel = new JPanel();
            controlGridbag.setConstraints(fillerPanel, cControl);
            controlPanel.add(fillerPanel);
        } else {
            // In mode "R" myGUI.numPanel holds the control panel built earlier, so the buttons and
            // their listeners survive the rebuild.
            controlPanel = myGUI.numPanel;
        }

        // GridBag panel
        JPanel multiPanel = new JPanel();
        // The rows live in this GridBag panel: row i in grid row i, plus one bottom filler.
        gridbag = new GridBagLayout();
        multiPanel.setLayout(gridbag);
        // The GridBag panel is the view of the scroll pane. The row methods later reach the scroll
        // pane from it through two getParent calls, the viewport first and then the pane.
        multiScroll = new JScrollPane(multiPanel);

        // When liczbaSekcji equals maxLiczbaSekcji, the row count can never exceed the rows the
        // area is sized for, so the vertical bar is turned off; otherwise it appears as needed.
        if (Integer.parseInt(liczbaSekcji) == Integer.parseInt(maxLiczbaSekcji)) {
            multiScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        } else {
            multiScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        // Horizontal scrolling is always off; the width is set from the row width below.
        multiScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        if (generationMode.equals("D")) {
            // A fresh build always starts with minLiczbaSekcji rows. A rebuild keeps the current
            // count so existing rows and their values survive.
            currentNumOfSections = Integer.parseInt(minLiczbaSekcji);
        }

        // Generate data sections
        for (int i = 0; i < currentNumOfSections; i++) {

            // Section panel
            sPanel = new JPanel();
            // Each section panel stacks its grid rows vertically and becomes the second component
            // of its row panel, after the checkbox.
            sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));

            // Layout "S": each grid row is a left-aligned FlowLayout without gaps, and every cell
            // is sized from its own FieldProps, so cells in one row may differ in size. A field
            // can spread over several cells through skip cells. A field whose GUI is invisible
            // leaves no panel in a non-skip cell, so the following fields move left.
            if (layout.equals("S")) {
                // Stacking Layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                int numOfCols = Integer.parseInt(cols);
                // Index into childrenNames of the field being placed. It grows only when a cell
                // takes a field's value part, not once per cell.
                int fieldCounter = 0;

                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field = null;
                int poz = 0;
                // Number of child fields; cells beyond it get blank placeholders.
                int numOfFields = getNumOfChildren();
                GUIObject gui = null;
                // All three flags start true, so the first cell with a field fetches that field's
                // GUI. They are set false on fetch and true again once the field has been placed.
                boolean valueRendered = true;
                boolean nameRendered = true;
                boolean numRendered = true;
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    // Zero gaps, so adjacent cells touch and their preferred widths add up
                    // exactly.
                    rPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    for (int k = 0; k < numOfCols; k++) {
                        // Cell index for grid row j and column k. With cols "4", row 2 column 1 is
                        // 2 * 4 + 1 = 9.
                        poz = j * Integer.parseInt(cols) + k;
                        // Sizes are read before the field test, so blank cells after the last
                        // field are sized from their own entries too.
                        nameWidth = ((FieldProps) fieldProps.get(poz)).nameWidth;
                        numWidth = ((FieldProps) fieldProps.get(poz)).numWidth;
                        height = ((FieldProps) fieldProps.get(poz)).fieldHeight;
                        fieldWidth = ((FieldProps) fieldProps.get(poz)).fieldWidth;
                        // Cells after the last field become blank placeholders with the cell's
                        // sizes, so the grid keeps its shape.
                        if (fieldCounter < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter);
                            field = children.get(fieldId);
                            // A new field GUI is fetched only once the previous field has been
                            // fully placed. A field can span several cells: a cell marked skip
                            // places only the field's name or number part and leaves the field
                            // pending. The next non-skip cell places its value and advances
                            // fieldCounter.
                            if (valueRendered && nameRendered && numRendered) {
                                gui = getFieldGUI(field, i);
                                valueRendered = false;
                                nameRendered = false;
                                numRendered = false;
                            }
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            // Skip cell: it may show the pending field's name and number parts,
                            // but its value area is only a blank panel of fieldWidth. fieldCounter
                            // does not move, so the next cell still belongs to the same field.
                            if (((FieldProps) fieldProps.get(poz)).skip) {
                                if (nameWidth > 0) {
                                    // The real name panel goes into the first skip cell whose
                                    // nameYes is set while the name is still pending. Any other
                                    // cell with a name width gets a blank panel of nameWidth by
                                    // height, so the columns line up.
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        if (gui != null && gui.visible) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                        }
                                        // The name is marked done even when the field is
                                        // invisible, so a later cell does not try to place it
                                        // again.
                                        nameRendered = true;
                                    } else {
                                        // Blank slot with the same FlowLayout gaps as a real name
                                        // panel.
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                        fPanel.add(namePanel);
                                    }
                                }
                                if (numWidth > 0) {
                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                        if (gui != null && gui.visible) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                        }
                                        numRendered = true;
                                    } else {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                                        fPanel.add(numPanel);
                                    }
                                }
                                // For an invisible field the whole skip cell is left out of the
                                // row.
                                if (gui != null && gui.visible) {
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                }
                            } else {

                                // Non-skip cell: a visible field adds any pending name and number
                                // parts plus its own value panel and is then finished. An
                                // invisible field is finished without adding anything to the row.
                                // Both cases set the flags so the next cell fetches the next
                                // field.
                                if (gui != null && gui.visible) {
                                    if (nameWidth > 0) {
                                        if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                            // Swing's add takes a component away from any previous
                                            // parent, so the field's own name panel now lives in
                                            // this cell.
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                            nameRendered = true;
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                            fPanel.add(namePanel);
                                        }
                                    }
                                    if (numWidth > 0) {
                                        if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                            numRendered = true;
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(numWidth, height));
                                            fPanel.add(numPanel);
                                        }
                                    }
                                    // The field's own value panel carries its sizing; the cell's
                                    // fieldWidth is used only for blank value slots.
                                    JPanel valuePanel = gui.valuePanel;
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                    fieldCounter++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                } else {
                                    // The invisible field is consumed so the grid continues with
                                    // the next one.
                                    fieldCounter++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                }
                            }
                        } else {
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            // Placeholder sizes come from this cell's FieldProps, read at the top
                            // of the column loop.
                            if (nameWidth > 0) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                fPanel.add(namePanel);
                            }
                            if (numWidth > 0) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(numWidth, height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                    }
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            } else if (layout.equals("P")) {
                // Predefined layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                // Layout "P": rows are horizontal boxes with etched borders, and every cell is
                // sized from its column's name, number and value widths and from the row's height
                // in rowProps. Unlike "S", every cell adds a panel to the row, so an invisible
                // field still leaves a blank cell and the columns stay aligned.
                int numOfCols = Integer.parseInt(cols);
                int fieldCounter = 0;

                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field = null;
                int numOfFields = getNumOfChildren();
                GUIObject gui = null;
                boolean valueRendered = true;
                boolean nameRendered = true;
                boolean numRendered = true;
                int poz = 0;
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    // A horizontal box keeps the cells of a row side by side at their preferred
                    // widths.
                    rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                    for (int k = 0; k < numOfCols; k++) {
                        if (fieldCounter < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter);
                            field = children.get(fieldId);
                            if (valueRendered && nameRendered && numRendered) {
                                gui = getFieldGUI(field, i);
                                valueRendered = false;
                                nameRendered = false;
                                numRendered = false;
                            }

                            // Row-major cell index into fieldProps, used here only for the skip,
                            // nameYes and numYes flags; sizes come from colProps and rowProps.
                            poz = j * Integer.parseInt(cols) + k;
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            // Skip cell in "P": name and number slots exist only if the column has
                            // them. A pending name or number of the field is shown there, or a
                            // blank slot when the field is invisible. A slot the field does not
                            // take gets an etched border, and the value slot is blank, bordered
                            // only when the field is visible.
                            if (((FieldProps) fieldProps.get(poz)).skip) {
                                if (((ColumnProps) colProps.get(k)).name) {
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        if (gui != null && gui.visible) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                            fPanel.add(namePanel);
                                        }
                                        nameRendered = true;
                                    } else {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                        // The border marks this slot as an empty grid cell.
                                        namePanel.setBorder(new EtchedBorder());
                                        fPanel.add(namePanel);
                                    }
                                }
                                if (((ColumnProps) colProps.get(k)).num) {
                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                        if (gui != null && gui.visible) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                            fPanel.add(numPanel);
                                        }
                                        numRendered = true;
                                    } else {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                        numPanel.setBorder(new EtchedBorder());
                                        fPanel.add(numPanel);
                                    }
                                }
                                if (gui != null && gui.visible) {
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    valuePanel.setBorder(new EtchedBorder());
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                } else {
                                    // Invisible field: a plain blank value slot, still added so
                                    // the column keeps its width.
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                }
                            } else {
                                // Non-skip cell with a visible field: pending parts plus the
                                // field's own value panel are added, and the field is finished.
                                if (gui != null && gui.visible) {
                                    if (((ColumnProps) colProps.get(k)).name) {
                                        if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                            nameRendered = true;
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                            namePanel.setBorder(new EtchedBorder());
                                            fPanel.add(namePanel);
                                        }
                                    }
                                    if (((ColumnProps) colProps.get(k)).num) {
                                        if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                            numRendered = true;
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                            numPanel.setBorder(new EtchedBorder());
                                            fPanel.add(numPanel);
                                        }
                                    }
                                    JPanel valuePanel = gui.valuePanel;
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                    fieldCounter++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                } else {
                                    // Field panel
                                    fPanel = new JPanel();
                                    // Invisible field in a non-skip cell: a blank cell sized from
                                    // the column and row is added, and the field counts as placed.
                                    fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                    if (((ColumnProps) colProps.get(k)).name) {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                        fPanel.add(namePanel);
                                    }
                                    if (((ColumnProps) colProps.get(k)).num) {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                        fPanel.add(numPanel);
                                    }
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);

                                    fieldCounter++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                }
                            }
                        } else {
                            // No fields left: a blank cell keeps the column widths.
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            if (((ColumnProps) colProps.get(k)).name) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(namePanel);
                            }
                            if (((ColumnProps) colProps.get(k)).num) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                    }
                    // Every "P" row gets an etched border, which draws the lines between rows.
                    rPanel.setBorder(new EtchedBorder());
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            } else if (layout.equals("T")) {

                // Table Layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                // Layout "T": one field per cell and no spanning. A visible field contributes its
                // whole component; an invisible field, or a cell past the last field, gets a blank
                // cell sized from colProps and rowProps.
                int numOfCols = Integer.parseInt(cols);
                int fieldCounter = 0;
                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field = null;
                int numOfFields = getNumOfChildren();
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                    for (int k = 0; k < numOfCols; k++) {
                        if (fieldCounter < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter);
                            field = children.get(fieldId);

                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            // The field's GUI for section i. In mode "D" the request for section 0
                            // first clears the field's GUI and value lists.
                            GUIObject gui = getFieldGUI(field, i);
                            // A visible field adds its own top-level component, which carries its
                            // own sizing; the column settings are used only for blank cells.
                            if (gui != null && gui.visible) {
                                // Add field to container
                                rPanel.add((Component) gui.guiHandle);

                            } else {
                                // Field panel
                                fPanel = new JPanel();
                                fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                if (((ColumnProps) colProps.get(k)).name) {
                                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(namePanel);
                                }
                                if (((ColumnProps) colProps.get(k)).num) {
                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(numPanel);
                                }
                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                // Value width of a blank cell: a column without name and number
                                // parts uses its whole width, otherwise only valueWidth. For
                                // example, width 300, valueWidth 200 and a name part give 200.
                                if (!((ColumnProps) colProps.get(k)).name && !((ColumnProps) colProps.get(k)).num) {
                                    int width = ((ColumnProps) colProps.get(k)).width;
                                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                                } else {
                                    int width = ((ColumnProps) colProps.get(k)).valueWidth;
                                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                                }
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                            }
                        } else {
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            if (((ColumnProps) colProps.get(k)).name) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(namePanel);
                            }
                            if (((ColumnProps) colProps.get(k)).num) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            if (!((ColumnProps) colProps.get(k)).name && !((ColumnProps) colProps.get(k)).num) {
                                int width = ((ColumnProps) colProps.get(k)).width;
                                valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                            } else {
                                int width = ((ColumnProps) colProps.get(k)).valueWidth;
                                valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                            }
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                        // fieldCounter moves once per cell in this layout, whether or not the cell
                        // showed a field.
                        fieldCounter++;
                    }
                    rPanel.setBorder(new EtchedBorder());
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            }

            // Add row to data section

            JCheckBox box;
            // Row panel: checkbox first, section panel second. insertRow and removeSelectedRows
            // read the checkbox as component 0 of the row's guiHandle, so this order must stay.
            multiRowPanel = new JPanel();
            multiRowPanel.setLayout(new BoxLayout(multiRowPanel, BoxLayout.X_AXIS));
            box = new JCheckBox();
            // Only the checkbox width is set to boxWidth; it keeps its own height.
            Dimension boxdim = box.getPreferredSize();
            box.setPreferredSize(new Dimension(boxWidth, boxdim.height));
            // The checkbox is the row's selection mark for the delete, insert and select-all
            // actions.
            multiRowPanel.add(box);
            multiRowPanel.add(sPanel);

            // Set data row to GridBag container
            c = new GridBagConstraints();
            // Each row uses grid row i: the row panel at column 0 and a stretching filler at
            // column 1. Added in this order, the pair sits at container positions 2*i and 2*i+1,
            // which the row editing methods rely on.
            c.gridx = 0;
            c.gridy = i;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.ipadx = 1;
            c.ipady = 1;
            c.weightx = 0;
            c.weighty = 0;
            gridbag.setConstraints(multiRowPanel, c);
            multiPanel.add(multiRowPanel);

            // Reserve place on the right of NORTHWEST aligned component
            c = new GridBagConstraints();
            // weightx 1 gives all spare width to the filler, so the row panel keeps its preferred
            // width and stays at the left.
            c.gridx = 1;
            c.gridy = i;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.ipadx = 1;
            c.ipady = 1;
            c.weightx = 1;
            c.weighty = 0;
            JPanel rightPane = new JPanel();
            gridbag.setConstraints(rightPane, c);
            multiPanel.add(rightPane);

            // Add section GUI to list
            if (generationMode.equals("D")) {
                // The row's GUIObject wraps the row panel and its section panel; in mode "D" it
                // goes straight into myGUIs at index i.
                myGUIs.add(i, new GUIObject(multiRowPanel, sPanel));
            } else {
                // In mode "R" the row objects are collected separately, and redisplay moves them
                // into myGUIs.
                newGUIs.add(i, new GUIObject(multiRowPanel, sPanel));
            }
        }

        // Reserve place for GridBag component to fill empty space
        c = new GridBagConstraints();
        // Bottom filler in the grid row after the last section, with weighty 1, so extra height
        // collects below the rows and they stay at the top. It must remain the last component in
        // the container, since addNextRow, insertRow and removeSelectedRows find it by that
        // position.
        c.gridx = 0;
        c.gridy = currentNumOfSections;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0;
        c.weighty = 1;
        // Add this place to container
        JPanel bottomPane = new JPanel();
        gridbag.setConstraints(bottomPane, c);
        multiPanel.add(bottomPane);

        // Fix component size
        int verticalSizeFactor = Integer.parseInt(liczbaSekcji);
        // Number of rows the scroll area shows: liczbaSekcji, at least 1, but no more than the
        // current row count. For example, liczbaSekcji 3 with 2 rows gives 2, and with 5 rows
        // gives 3.
        if (verticalSizeFactor == 0) {
            verticalSizeFactor = 1;
        }
        if (currentNumOfSections <= verticalSizeFactor - 1) {
            verticalSizeFactor = currentNumOfSections;
        }
        // Sizing uses the last row panel built, so it assumes all rows share its preferred size.
        // With zero rows the scroll pane keeps its default size.
        if (currentNumOfSections > 0) {
            // Preferred size: row width plus 22, and (row height plus 1) times the shown row count
            // plus the filler height plus 3. For example, rows 60 high, 3 shown and a 10 pixel
            // filler give 61 * 3 + 10 + 3 = 196.
            multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width + 22, (multiRowPanel.getPreferredSize().height + 1) * verticalSizeFactor + bottomPane.getPreferredSize().height + 3));
        }

        // The name bar appears only for a non-empty name. The label text starts with <HTML>, so
        // any <BR> in nazwa breaks the line.
        if (nazwa != null && nazwa.length() > 0) {
            if (generationMode.equals("D")) {
                nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                JLabel label = new JLabel("<HTML>" + nazwa);
                label.setFont(new Font("Tahoma", Font.BOLD, 13));
                nPanel.add(label);
                multiSectionPanel.add(nPanel);
                // The name bar takes the control panel's preferred width, computed after the
                // buttons were added, and keeps its own height.
                nPanel.setPreferredSize(new Dimension(controlPanel.getPreferredSize().width, nPanel.getPreferredSize().height));
            } else {
                // A rebuild reuses the name bar stored in myGUI.namePanel.
                nPanel = myGUI.namePanel;
                multiSectionPanel.add(nPanel);
            }
        }
        // Parts are stacked in this order: name bar, controls when on top, header, scroll area,
        // controls when at the bottom.
        if (controlsOn && position.equals("Góra")) {
            multiSectionPanel.add(controlPanel);
        }

        // Header, one group per column mirroring the row cells: a name header if the column has a
        // name part, a number header if it has a number part, then the value header. Each is
        // bordered and headerHeight high.
        if (isHeader) {
            if (generationMode.equals("D")) {
                hPanel = new JPanel();
                hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
                // Stands over the rows' checkboxes; sized below.
                hPanel.add(headerSpacer);

                for (int i = 0; i < colProps.size(); i++) {
                    ColumnProps cp = (ColumnProps) (colProps.get(i));
                    if (cp.name) {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).nameWidth, Integer.parseInt(headerHeight)));
                        namePanel.setBorder(new EtchedBorder());
                        String s = ((ColumnProps) colProps.get(i)).nameHeader;
                        // Newlines in the header texts become <BR> inside an HTML label, so
                        // multi-line headers wrap as written.
                        s = s.replace("\n", "<BR>");
                        JLabel label = new JLabel("<HTML>" + s);
                        namePanel.add(label);
                        hPanel.add(namePanel);
                    }
                    if (((ColumnProps) colProps.get(i)).num) {
                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).numWidth, Integer.parseInt(headerHeight)));
                        numPanel.setBorder(new EtchedBorder());
                        String s = ((ColumnProps) colProps.get(i)).numHeader;
                        s = s.replace("\n", "<BR>");
                        JLabel label = new JLabel("<HTML>" + s);
                        numPanel.add(label);
                        hPanel.add(numPanel);
                    }
                    // Main value panel
                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).valueWidth, Integer.parseInt(headerHeight)));
                    valuePanel.setBorder(new EtchedBorder());
                    String s = ((ColumnProps) colProps.get(i)).header;
                    s = s.replace("\n", "<BR>");
                    JLabel label = new JLabel("<HTML>" + s);
                    valuePanel.add(label);
                    hPanel.add(valuePanel);
                    hPanel.setBorder(new EtchedBorder());
                }

                // The header sits at column 0 of its own GridBag panel next to a stretching dummy,
                // so it keeps its preferred width and stays left-aligned like the rows below.
                sHPanel = new JPanel();
                GridBagLayout sHGridbag = new GridBagLayout();
                GridBagConstraints sHc = new GridBagConstraints();
                sHPanel.setLayout(sHGridbag);

                sHc.gridx = 0;
                sHc.gridy = GridBagConstraints.RELATIVE;
                sHc.anchor = GridBagConstraints.NORTHWEST;
                sHc.ipadx = 1;
                sHc.ipady = 1;
                sHc.weightx = 0;
                sHc.weighty = 0;
                sHGridbag.setConstraints(hPanel, sHc);
                sHPanel.add(hPanel);

                sHc.gridx = 1;
                sHc.gridy = GridBagConstraints.RELATIVE;
                sHc.anchor = GridBagConstraints.NORTHWEST;
                sHc.ipadx = 1;
                sHc.ipady = 1;
                sHc.weightx = 1;
                sHc.weighty = 0;
                JPanel dummy = new JPanel();
                sHGridbag.setConstraints(dummy, sHc);
                sHPanel.add(dummy);

                sHPanel.setBorder(new EtchedBorder());
            } else {
                // A rebuild reuses the header stored in myGUI.valuePanel.
                sHPanel = myGUI.valuePanel;
            }
            multiSectionPanel.add(sHPanel);
        }

        // The scroll area follows the header, so header columns sit directly above the row cells.
        multiSectionPanel.add(multiScroll);

        // Align header with box indicators
        if (isHeader) {
            // A new Dimension has height 0, so the spacer is made boxWidth - 2 = 20 pixels wide
            // with no preferred height of its own.
            Dimension dim = new Dimension();
            headerSpacer.setPreferredSize(new Dimension(boxWidth - 2, dim.height));
        }

        // Controls at the bottom come after the scroll area.
        if (controlsOn && position.equals("Dół")) {
            multiSectionPanel.add(controlPanel);
        }

        // Only a mode "D" build becomes myGUI. In mode "R" redisplay assigns the returned object
        // itself after generationMode is back to "D".
        if (generationMode.equals("D")) {
            // After we have a generated JPanel store it in "myGUI" variable
            // to be able to reuse it later
            myGUI = new GUIObject(multiSectionPanel, multiPanel, nPanel, controlPanel, sHPanel, null);
            return myGUI;
        } else {
            return new GUIObject(multiSectionPanel, multiPanel, nPanel, controlPanel, sHPanel, null);
        }
    }

    /**
     * Asks the field for its GUI at a row index and shows it when created, like getFieldGUI in
     * mode "D" but without clearing any list and without switching the field's generation mode.
     * insertRow calls it with the position of the ticked row. An unknown myType returns null,
     * which the callers handle like an invisible field.
     */
    public GUIObject getFieldGUItoInsert(ReportElement field, int index) {
        // generuje obiekt GUI pola dla podanego indeksu i, jeśli powstał, wyświetla go
        if (field.myType.equals("PoleTekst")) {
            GUIObject gui = ((PoleTekst)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleTekst) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleLiczba")) {
            GUIObject gui = ((PoleLiczba)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleLiczba) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleFormula")) {
            GUIObject gui = ((PoleFormula)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleFormula) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleWybor")) {
            GUIObject gui = ((PoleWybor)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleWybor) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleData")) {
            GUIObject gui = ((PoleData)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleData) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleNapis")) {
            GUIObject gui = ((PoleNapis)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleNapis) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleSlownik")) {
            GUIObject gui = ((PoleSlownik)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleSlownik) field).display(index);
            }
            return gui;
        }
        return null;
    }


    /**
     * Returns the field's GUI for one row and displays it when created, dispatching on myType; an
     * unknown type returns null. Row index 0 marks the start of a full build, so the field's
     * earlier per-row lists are cleared first: in mode "D" both GUIs and values, in mode "R" only
     * the GUIs, so the values survive the rebuild.
     */
    public GUIObject getFieldGUI(ReportElement field, int index) {
        // generuje obiekt GUI pola dla podanego indeksu zgodnie z trybem
        // generowania multisekcji i, jeśli powstał, wyświetla go
        if (generationMode.equals("D")) {
            //dla pierwszego indeksu wyczyść GUI i wartości pola
            if (index == 0) {
                // Row 0 is always requested first in a build, so the clear happens once per field,
                // before any row is generated.
                field.myGUIs.clear();
                field.theValues.clear();
            }
            if (field.myType.equals("PoleTekst")) {
                GUIObject gui = ((PoleTekst) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleTekst) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleLiczba")) {
                GUIObject gui = ((PoleLiczba) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleLiczba) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleFormula")) {
                GUIObject gui = ((PoleFormula) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleFormula) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleWybor")) {
                GUIObject gui = ((PoleWybor) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleWybor) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleData")) {
                GUIObject gui = ((PoleData) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleData) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleNapis")) {
                GUIObject gui = ((PoleNapis) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleNapis) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleSlownik")) {
                GUIObject gui = ((PoleSlownik) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleSlownik) field).display(index);
                }
                return gui;
            }
            return null;
        } else {
            //dla pierwszego indeksu wyczyść tylko GUI pola, wartości pozostają
            if (index == 0) {
                // Values stay; only GUI objects are rebuilt.
                field.myGUIs.clear();
            }
            // During each field call the field's own generationMode is set to "R" and afterwards
            // back to "D"; PoleNapis is called without switching.
            if (field.myType.equals("PoleTekst")) {
                ((PoleTekst)field).generationMode = "R";
                GUIObject gui = ((PoleTekst)field).generateGUIObject(index);
                ((PoleTekst)field).generationMode = "D";
                if (gui != null) {
                    ((PoleTekst) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleLiczba")) {
                ((PoleLiczba)field).generationMode = "R";
                GUIObject gui = ((PoleLiczba)field).generateGUIObject(index);
                ((PoleLiczba)field).generationMode = "D";
                if (gui != null) {
                    ((PoleLiczba) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleFormula")) {
                ((PoleFormula)field).generationMode = "R";
                GUIObject gui = ((PoleFormula)field).generateGUIObject(index);
                ((PoleFormula)field).generationMode = "D";
                if (gui != null) {
                    ((PoleFormula) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleWybor")) {
                ((PoleWybor)field).generationMode = "R";
                GUIObject gui = ((PoleWybor)field).generateGUIObject(index);
                ((PoleWybor)field).generationMode = "D";
                if (gui != null) {
                    ((PoleWybor) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleData")) {
                ((PoleData)field).generationMode = "R";
                GUIObject gui = ((PoleData)field).generateGUIObject(index);
                ((PoleData)field).generationMode = "D";
                if (gui != null) {
                    ((PoleData) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleNapis")) {
                //pole napis nie przełącza trybu generowania
                GUIObject gui = ((PoleNapis)field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleNapis) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleSlownik")) {
                ((PoleSlownik)field).generationMode = "R";
                GUIObject gui = ((PoleSlownik)field).generateGUIObject(index);
                ((PoleSlownik)field).generationMode = "D";
                if (gui != null) {
                    ((PoleSlownik) field).display(index);
                }
                return gui;
            }
            return null;
        }
    }

    // pokaż demo
    public void demo() {
        // wyczyść cały panel sprawozdania
        ApplicationApp.getApplicationView().getMainPane().removeAll();

        //wyczyść menu widoku
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        // Demo view: the main pane and the view menu are emptied and the menu disabled, the window
        // title names the multisection, and the error list is cleared.
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);

        // ustaw tytuł panelu sprawozdań
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test MultiSekcji " + nazwa);

        // Old error entries would otherwise remain from earlier checks.
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        //stwórz Layout i panel multisekcji i umieść go w panelu scrolla
        GridBagLayout gridbag = new GridBagLayout();
        // myGUI.guiHandle goes into cell 0,0 of a GridBag panel that becomes the view of a new
        // scroll pane. redisplay and the row methods depend on this nesting: the multisection
        // panel's parent is this panel, whose parent is the viewport of the scroll pane.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        JPanel tempDispPanel = new JPanel();
        tempDispPanel.setLayout(gridbag);

        //dodaj GUI multisekcji
        gridbag.setConstraints((Component)myGUI.guiHandle,c);
        // generateGUIObject must have run before, since myGUI is read here.
        tempDispPanel.add((Component)myGUI.guiHandle);

        //dodaj "wypełniacz" w pionie
        c = new GridBagConstraints();
        // A vertical filler with weighty 1 in the next grid row takes the spare height, keeping
        // the multisection at the top.
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        Component comp = new JPanel();
        gridbag.setConstraints(comp,c);
        tempDispPanel.add(comp);

        //dodaj "wypełniacz" w poziomie
        c = new GridBagConstraints();
        // A horizontal filler with weightx 1 in row 1 takes the spare width, keeping the
        // multisection at the left.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        comp = new JPanel();
        gridbag.setConstraints(comp,c);
        tempDispPanel.add(comp);

        //utwórz panel scrolla z tymczasowym panelem
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        // The pane's name carries the element id.
        tempScrollPane.setName("Test MultiSekcji: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);

        //odśwież okno panelu
        ApplicationApp.getApplication().startDemo();
        // startDemo runs first; then the main pane is validated to lay out the new scroll pane.
        ApplicationApp.getApplicationView().getMainPane().validate();
    }


    public void display() {
        // ustawia widoczność i edytowalność multisekcji na podstawie formuł
        // widoczności i edycji; przy błędzie wykonania formuły przyjmuje true
        GUIObject gui = myGUI; //obiekt GUI multisekcji

        // wyliczenie, czy widoczna
        if (formulaWidocznosci.equals("true")) {
            //nie trzeba sprawdzać
            gui.visible = true;
        } else {
            // The visibility formula is compiled once and cached in calcFormulaWidocznosci; later
            // calls evaluate the cached tree.
            if (calcFormulaWidocznosci == null) {
                //kompilacja formuły do drzewa obliczeń
                AnalizatorSkladni parser = new AnalizatorSkladni();
                // Parsed against the current report with result type BOOLEAN; optimizeNodes gives
                // the tree that is then evaluated.
                parser.parseFormula(formulaWidocznosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN",0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res;
            try {
                // Evaluated for section index 0, once for the whole multisection. On a runtime
                // error the multisection stays visible.
                res = (Boolean)calcFormulaWidocznosci.calculateValue(0);
            } catch (RuntimeException ex) {
                //w razie wyjątku - domyślnie jest to wyświetlane
                res = true;
                // The error goes to standard output.
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        // Visibility is applied to the outer panel. Editability is worked out only for a visible
        // multisection; an invisible one keeps its previous editable flag.
        if (gui.visible) {
            ((Component)gui.guiHandle).setVisible(true);

            // wyliczenie, czy edytowalna (jeśli widoczna)
            if (formulaEdycji.equals("true")) {
                gui.editable = true;
            } else if (formulaEdycji.equals("false")) {
                gui.editable = false;
            } else {
                // Formulas other than the literal texts "true" and "false" are compiled on first
                // use and cached like the visibility formula; an evaluation error makes the
                // content editable.
                if (calcFormulaEdycji == null) {
                    //kompilacja formuły do drzewa obliczeń
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN",0);
                    calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                Boolean res;
                try {
                    res = (Boolean)calcFormulaEdycji.calculateValue(0);
                } catch (RuntimeException ex) {
                    //w razie wyjątku - domyślnie jest to traktowane jako edytowalne
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            // The result is pushed down to the text components of every row.
            if (gui.editable) {
                setContentEnabled();
            } else {
                setContentDisabled();
            }
        } else {
            ((Component)gui.guiHandle).setVisible(false);
        }
    }

    /**
     * Makes text components editable again for every row and child field, but only where the
     * field's own GUI for that row is marked editable. Fields whose GUI list is empty are skipped,
     * and components that are not text components are left alone. Each non-empty GUI list must
     * hold at least currentNumOfSections entries.
     */
    public void setContentEnabled() {
        //włącza edycję komponentów tekstowych pól, które same są edytowalne
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                ReportElement el = children.get((String)i.next());
                if (!el.myGUIs.isEmpty()) {
                    // A field that is itself not editable in this row keeps its state.
                    if (el.myGUIs.get(index).editable) {
                        if (el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                            ((JTextComponent)el.myGUIs.get(index).componentHandle).setEditable(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns off editing of every text component in all rows of all fields that have GUIs, whatever
     * each field's own editable flag says.
     */
    public void setContentDisabled() {
        //wyłącza edycję wszystkich komponentów tekstowych pól
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                ReportElement el = children.get((String)i.next());
                if (!el.myGUIs.isEmpty()) {
                    // Only JTextComponent instances have setEditable here; other components stay
                    // as they are.
                    if (el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                        ((JTextComponent)el.myGUIs.get(index).componentHandle).setEditable(false);
                    }
                }
            }
        }
    }


    /**
     * Re-evaluates every formula field in every row. For each row index and each PoleFormula child
     * with GUIs, the old value is saved, the value formula is evaluated for that row and written
     * to the component and to theValues. When the value changed, a redisplay of the range named by
     * the field's triggerRange may follow. Fields of other types are not touched.
     */
    public void recalculate() {
        //przelicza pola formuł we wszystkich sekcjach multisekcji
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                //wybierz kolejny element z listy
                ReportElement el = children.get((String)i.next());
                // Only formula fields that have GUIs are recalculated.
                if (!el.myGUIs.isEmpty() && el.myType.equals("PoleFormula")) {
                    //zapamiętaj starą wartość pola
                    if (!el.theValues.isEmpty()) {
                        // theOldValues gets the current value before it is replaced, at the same
                        // row index. It must already have an entry there, because set does not
                        // extend a list.
                        el.theOldValues.set(index,el.theValues.get(index));
                    }
                    // typDomyslny "PoleLiczbowe" means a numeric formula shown in a
                    // JFormattedTextField; any other value is treated as text in a JTextField.
                    if (((PoleFormula)el).typDomyslny.equals("PoleLiczbowe")) {
                        // The numeric formula field's component for this row must be a
                        // JFormattedTextField, or the cast fails.
                        JFormattedTextField ftf = (JFormattedTextField)el.myGUIs.get(index).componentHandle;
                        // The value formula is compiled on first use with result type DOUBLE and
                        // cached on the field; it is then evaluated per row with the row index.
                        if (((PoleFormula)el).calcFormulaWartosci == null) {
                            //kompilacja formuły do drzewa obliczeń
                            AnalizatorSkladni parser = new AnalizatorSkladni();
                            parser.parseFormula(((PoleFormula)el).formulaWartosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","DOUBLE",0);
                            ((PoleFormula)el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                        }
                        String sValue = "";
                        Double res;
                        try {
                            // The row index lets the formula read values of the same row.
                            res = (Double)((PoleFormula)el).calcFormulaWartosci.calculateValue(index);
                        } catch (RuntimeException ex) {
                            //w razie błędu wiadomość do loga i wynik 0
                            res = 0.;
                            System.out.println("Błąd wykonania: " + ex.getMessage());
                        }
                        // Setting the value lets the field's formatter produce the text; that
                        // text, not the number, is stored.
                        ftf.setValue(res);
                        Object obj = null;
                        try {
                            // A null value or a formatter error leaves obj null, and the stored
                            // value becomes "".
                            obj = ftf.getFormatter().valueToString(ftf.getValue());
                        } catch (ParseException ex) {
                            //obj zostaje null
                        }
                        // theValues holds the text produced by the field's formatter without
                        // grouping, not the raw number. For example, with a formatter showing two
                        // decimals, a result of 3.5 is stored as "3.50". If formatting fails or
                        // gives empty text, "" is stored.
                        if (obj == null || obj.toString().equals("")) {
                            el.theValues.set(index,"");
                        } else {
                            //zapisz wartość sformatowaną przez formatter pola
                            Double doubleValue = ((Number)ftf.getValue()).doubleValue();
                            // A formatting failure here leaves sValue "", and that is stored.
                            try {
                                // Commas are stripped from the formatted text, so a grouped
                                // "1,234.50" is stored as "1234.50".
                                sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
                            } catch (ParseException ex) {
                            }
                            el.theValues.set(index,sValue);
                        }
                    } else {
                        // Text formulas compile with result type STRING. An evaluation error gives
                        // "", and the result goes to both the text field and theValues.
                        if (((PoleFormula)el).calcFormulaWartosci == null) {
                            //kompilacja formuły do drzewa obliczeń
                            AnalizatorSkladni parser = new AnalizatorSkladni();
                            parser.parseFormula(((PoleFormula)el).formulaWartosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","STRING",0);
                            ((PoleFormula)el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                        }
                        String res;
                        try {
                            // The result is cast to String, matching the STRING result type used
                            // at compile time.
                            res = (String)((PoleFormula)el).calcFormulaWartosci.calculateValue(index);
                        } catch (RuntimeException ex) {
                            //w razie błędu wiadomość do loga i pusty wynik
                            res = "";
                            System.out.println("Błąd wykonania: " + ex.getMessage());
                        }
                        ((JTextField)el.myGUIs.get(index).componentHandle).setText(res);
                        // The text field's component for this row must be a JTextField, or the
                        // cast fails.
                        el.theValues.set(index,res);
                    }
                    //jeśli wartość się zmieniła, odśwież odpowiedni zakres widoku
                    if (!el.theValues.isEmpty()) {
                        // Old and new values at this row are compared as strings, so a formula
                        // that gives the same text again triggers nothing.
                        if (!el.theOldValues.get(index).equals(el.theValues.get(index))) {
                            // A changed value leads to a redisplay only when the view allows
                            // redisplay after recalculation, the field has triggerDisplay set, and
                            // the display mode is not "Pole".
                            if (ApplicationApp.getApplicationView().redisplayAfterRecalculation && el.triggerDisplay && !ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                                // Range "R" redisplays the ancestor that matches the display mode:
                                // the parent for "Sekcja" and "MultiSekcja", the grandparent for
                                // "Strona", the great-grandparent for "Zakres". For "Sprawozdanie"
                                // it is the great-grandparent if that is the report, otherwise one
                                // level higher.
                                if (el.triggerRange.equals("R")) {
                                    //zakres całego sprawozdania
                                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                        ((Zakres)el.parent.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                        // The type check tells whether a range element lies
                                        // between the page and the report.
                                        if (el.parent.parent.parent.myType.equals("Sprawozdanie")) {
                                            ((Sprawozdanie)el.parent.parent.parent).redisplay(el,index);
                                        } else {
                                            //pośrednio jest jeszcze zakres
                                            ((Sprawozdanie)el.parent.parent.parent.parent).redisplay(el,index);
                                        }
                                    }
                                } else if (el.triggerRange.equals("P")) {
                                    //zakres pól na tej samej stronie
                                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    }
                                } else {
                                    //pozostałe zakresy - odświeża rodzica pola
                                    if (el.parent.myType.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // weryfikuje wszystkie pola w multisekcji
    public void verify() {
        //czyści znaczniki błędów w sprawozdaniu i zawartość listy błędów
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenError = false;
        // The report-wide error and warning flags and the error list are reset before validating;
        // the final message is chosen from these flags once all rows are checked.
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning = false;
        // The list then holds only the findings of this check.
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        // An invisible multisection is not validated at all, so the flags stay false and the
        // success message appears.
        if (myGUI.visible) {

            //iteruje po zawartości wszystkich sekcji i wykonuje walidację widocznych pól
            for (int index = 0; index < currentNumOfSections; index++) {
                Iterator i = childrenNames.iterator();
                while (i.hasNext()) {
                    //wybierz kolejny element z listy
                    ReportElement el = children.get((String)i.next());
                    // Validation runs for every row and for every field type except PoleNapis,
                    // only where the field's GUI for that row is visible. The background colour is
                    // reset first, then validateField runs with mode "A".
                    if (el.myType.equals("PoleTekst")) {
                        // Each validated field's GUI list must hold an entry for every row index.
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleTekst)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleTekst)el).validateField(index,"A");
                            // Any returned errors are added to the error list together with the
                            // field, the row index and the type name.
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleTekst)el,index,"PoleTekst",list);
                            }
                        }
                    } else if (el.myType.equals("PoleLiczba")) {
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleLiczba)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleLiczba)el).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleLiczba)el,index,"PoleLiczba",list);
                            }
                        }
                    } else if (el.myType.equals("PoleFormula")) {
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleFormula)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleFormula)el).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleFormula)el,index,"PoleFormula",list);
                            }
                        }
                    } else if (el.myType.equals("PoleWybor")) {
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleWybor)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleWybor)el).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleWybor)el,index,"PoleWybor",list);
                            }
                        }
                    } else if (el.myType.equals("PoleSlownik")) {
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleSlownik)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleSlownik)el).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleSlownik)el,index,"PoleSlownik",list);
                            }
                        }
                    } else if (el.myType.equals("PoleData")) {
                        if (el.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleData)el).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleData)el).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleData)el,index,"PoleData",list);
                            }
                        }
                    }
                }
            }
        }


        //komunikaty
        if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenError) {
            // With errors the messages pane is opened when its divider sits at or beyond the
            // maximum location, meaning the pane is collapsed.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest zwinięty, należy go rozwinąć
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes();
            }
            Object[] options = {"OK"};
            // The error dialog uses the error icon and states that the multisection cannot be
            // sent.
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja zawiera błędy i nie może być wysłane",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.ERROR_MESSAGE,
                                        null,
                                        options,
                                        null);
        } else if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning) {
            // With warnings only, the pane is opened the same way and the multisection is reported
            // as correct with an information icon.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest zwinięty, należy go rozwinąć
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes();
            }
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja jest poprawna (zawiera jedynie błędy uznaniowe)",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE,
                                        null,
                                        options,
                                        null);
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja jest poprawna",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE,
                                        null,
                                        options,
                                        null);
            // On success a visible messages pane is collapsed by moving the divider past its
            // maximum by one divider width.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() < ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest widoczny, należy go zwinąć
                ApplicationApp.getApplicationView().getSplitPane().setDividerLocation(ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation() + ApplicationApp.getApplicationView().getSplitPane().getDividerSize());
            }
        }
    }

	// Rebuilds the GUI of this section, swaps it into the displaying panel and moves
	// the keyboard focus to the next visible field after the caller.
	public void redisplay(ReportElement caller, int callerIndex) {
		// The rebuild runs in mode "R", keeping rows, values and the control, name and header
		// panels; the mode is restored at once so later builds start fresh.
		generationMode = "R";
		GUIObject newGUI = generateGUIObject();
		generationMode = "D";
		myGUIs.clear();
		// myGUIs now refers to a shallow copy of the row objects collected in newGUIs, so clearing
		// newGUIs later does not empty it.
		myGUIs = (ArrayList) newGUIs.clone();
		// The new GUI is put in place before display() applies visibility and editability to it;
		// the old one is kept to find and replace its component in the container.
		GUIObject oldGUI = myGUI;
		myGUI = newGUI;
		display();
		// The container is expected to be a GridBag panel inside a scroll pane's viewport, as demo
		// builds it.
		JPanel tempDispPanel = (JPanel) ((Component) oldGUI.guiHandle).getParent();
		// An old GUI that was never added to a container has nothing to swap. The method then
		// returns with newGUIs still filled and focus unchanged.
		if (tempDispPanel == null)
			return;
		// These casts assume that nesting; a different parent structure throws ClassCastException.
		JViewport view = (JViewport) tempDispPanel.getParent();
		JScrollPane tempScrollPane = (JScrollPane) view.getParent();
		// The old panel is replaced at the same container position with the same GridBag
		// constraints, so the new one takes exactly its place. Only the first match is replaced.
		for (int i = 0; i < tempDispPanel.getComponentCount(); i++) {
			if (tempDispPanel.getComponent(i).equals(oldGUI.guiHandle)) {
				GridBagLayout gridbag = (GridBagLayout) tempDispPanel.getLayout();
				// The constraints are read before removal, while the layout still holds them.
				GridBagConstraints c = gridbag.getConstraints((Component) oldGUI.guiHandle);
				tempDispPanel.remove((Component) oldGUI.guiHandle);
				gridbag.removeLayoutComponent((Component) oldGUI.guiHandle);
				gridbag.setConstraints((Component) newGUI.guiHandle, c);
				tempDispPanel.add((Component) newGUI.guiHandle, i);
				break;
			}
		}
		// The temporary row list is emptied, and the scroll pane is validated to lay out the new
		// panel.
		newGUIs.clear();
		newGUI = null;
		tempScrollPane.validate();
		// refresh turns this off, so its redisplays leave focus alone.
		if (!focusReposition)
			return;
		// Focus search: find the caller among this multisection's fields by elementId, then try
		// the next field in the same row. The loop always stops after the caller's position, found
		// or not; a caller that is not a child here changes nothing.
		for (int i = 0; i < childrenNames.size(); i++) {
			ReportElement field = children.get(childrenNames.get(i));
			if (!field.elementId.equals(caller.elementId))
				continue;
			boolean foundVisible = false;
			// The next field is looked up at the caller's own row index.
			if (i + 1 < childrenNames.size()) {
				ReportElement nextField = children.get(childrenNames.get(i + 1));
				if (!nextField.myGUIs.isEmpty()) {
					if (nextField.myGUIs.get(callerIndex).visible) {
						// A field whose component is a JPanel gets focus on its first child; any
						// other component gets it directly.
						if (nextField.myGUIs.get(callerIndex).componentHandle instanceof JPanel)
							((JPanel) (nextField.myGUIs.get(callerIndex).componentHandle)).getComponent(0)
									.requestFocus();
						else ((Component) (nextField.myGUIs.get(callerIndex).componentHandle))
								.requestFocus();
						foundVisible = true;
					}
				}
			}
			// When the next field is hidden or absent, the wider search depends on the display
			// mode. Every mode first tries the rest of the row and then later rows; the modes
			// differ in how far beyond this multisection they go and where they wrap around.
			if (!foundVisible) {
				String mode = ApplicationApp.getApplicationView().displayMode;
				// Display mode "Sprawozdanie" searches the widest: later siblings in the parent,
				// later pages of the range, then the whole report.
				if (mode.equals("Sprawozdanie")) {
					// The search resumes at i + 2 because i + 1 was already tested above.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (field.myGUIs.get(callerIndex).visible) {
								if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel)
									((JPanel) (field.myGUIs.get(callerIndex).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (field.myGUIs.get(callerIndex).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							// Later rows are tried from their first field; the first visible field
							// in any later row wins.
							for (int y = 0; y < childrenNames.size(); y++) {
								field = children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (field.myGUIs.get(x).visible) {
										if (field.myGUIs.get(x).componentHandle instanceof JPanel)
											((JPanel) (field.myGUIs.get(x).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (field.myGUIs.get(x).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// Next come siblings after this multisection in the parent. A Sekcja is
						// tried through its GUIs at index 0 and a multisection row by row, each
						// only if the sibling itself is visible. Any sibling type other than
						// Sekcja is treated as a multisection.
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = parent.children
											.get(parent.childrenNames.get(k));
									// A Sekcja sibling is entered only if its own GUI at index 0
									// is visible.
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (field.myGUIs.get(0).visible) {
														if (field.myGUIs.get(0).componentHandle instanceof JPanel)
															((JPanel) (field.myGUIs.get(0).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (field.myGUIs.get(0).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										// A multisection sibling is entered only if its myGUI is
										// visible.
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (field.myGUIs.get(x).visible) {
															if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																((JPanel) (field.myGUIs.get(x).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (field.myGUIs.get(x).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					//if no visible elements in the current page, move to the following pages of the zakres
					if (!foundVisible) {
						// If the grandparent is a Zakres, the pages after the current one are
						// searched. A page is entered only if visible, and when a field is found
						// the page is selected in the main pane before focus is requested.
						if (parent.parent.myType.equals("Zakres")) {
							for (int j = 0; j < parent.parent.childrenNames.size(); j++) {
								ReportElement page = parent.parent.children
										.get(parent.parent.childrenNames.get(j));
								if (page.elementId.equals(parent.elementId)) {
									for (int k = j + 1; k < parent.parent.childrenNames.size(); k++) {
										ReportElement nextPage = parent.parent.children
												.get(parent.parent.childrenNames.get(k));
										// The page's own GUI at index 0 decides whether it is
										// visible.
										if (nextPage.myGUIs.get(0).visible) {
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (field.myGUIs.get(0).visible) {
																	// Selecting the page first brings it into view, so
																	// the focused field is on screen.
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) nextPage.myGUIs.get(0).guiHandle);
																	if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																		((JPanel) (field.myGUIs.get(0).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (field.myGUIs.get(0).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
													}
													if (foundVisible)
														break;
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (field.myGUIs.get(x).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) nextPage.myGUIs.get(0).guiHandle);
																		if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																			((JPanel) (field.myGUIs.get(x).componentHandle))
																					.getComponent(0).requestFocus();
																		else ((Component) (field.myGUIs.get(x).componentHandle))
																				.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					//if still nothing found, search the following elements of sprawozdanie, then from its beginning
					if (!foundVisible) {
						// Last, the report's top-level elements are scanned for the one holding
						// the caller's page, taken as caller.parent.parent. When that element is a
						// Zakres, the page is found among its children; otherwise the element is
						// the page itself. The search then runs over all later top-level elements
						// and, failing that, from the first one up to and including the current
						// one.
						for (int r = 0; r < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
								.size(); r++) {
							ReportElement el = ApplicationApp.getApplicationView().sprawozdanie.children
									.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(r));
							if (el.myType.equals("Zakres")) {
								for (int q = 0; q < el.childrenNames.size(); q++) {
									ReportElement page = el.children.get(el.childrenNames.get(q));
									// The caller's grandparent is taken as its page.
									if (page.elementId.equals(caller.parent.parent.elementId)) {
										for (int s = r + 1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
												.size(); s++) {
											ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children
													.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
															.get(s));
											// A later Zakres is searched page by page, and only if
											// visible.
											if (nel.myType.equals("Zakres")) {
												if (nel.myGUIs.get(0).visible) {
													for (int t = 0; t < nel.childrenNames.size(); t++) {
														ReportElement nextPage = nel.children
																.get(nel.childrenNames.get(t));
														if (nextPage.myGUIs.get(0).visible) {
															for (int m = 0; m < nextPage.childrenNames.size(); m++) {
																ReportElement section = nextPage.children
																		.get(nextPage.childrenNames.get(m));
																if (section.myType.equals("Sekcja")) {
																	if (section.myGUIs.get(0).visible) {
																		for (int n = 0; n < section.childrenNames
																				.size(); n++) {
																			field = section.children
																					.get(section.childrenNames.get(n));
																			if (!field.myGUIs.isEmpty()) {
																				if (field.myGUIs.get(0).visible) {
																					ApplicationApp.getApplicationView()
																							.getMainPane()
																							.setSelectedComponent(
																									(Component) nextPage.myGUIs
																											.get(0).guiHandle);
																					if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																						((JPanel) (field.myGUIs.get(0).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																					else ((Component) (field.myGUIs.get(0).componentHandle))
																							.requestFocus();
																					foundVisible = true;
																					break;
																				}
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																} else //child component is multisection
																{
																	if (((MultiSekcja) section).myGUI.visible) {
																		for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																			for (int n = 0; n < section.childrenNames
																					.size(); n++) {
																				field = section.children
																						.get(section.childrenNames.get(n));
																				if (!field.myGUIs.isEmpty()) {
																					if (field.myGUIs.get(x).visible) {
																						ApplicationApp.getApplicationView()
																								.getMainPane()
																								.setSelectedComponent(
																										(Component) nextPage.myGUIs
																												.get(0).guiHandle);
																						if (field.myGUIs
																								.get(x).componentHandle instanceof JPanel)
																							((JPanel) (field.myGUIs
																									.get(x).componentHandle))
																											.getComponent(0)
																											.requestFocus();
																						else ((Component) (field.myGUIs
																								.get(x).componentHandle))
																										.requestFocus();
																						foundVisible = true;
																						break;
																					}
																				}
																			}
																			if (foundVisible)
																				break;
																		}
																		if (foundVisible)
																			break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
													}
													if (foundVisible)
														break;
												}
											} else if (nel.myGUIs.get(0).visible) {
												// A top-level element that is not a Zakres is
												// searched as a page.
												ReportElement nextPage = nel;
												for (int m = 0; m < nextPage.childrenNames.size(); m++) {
													ReportElement section = nextPage.children
															.get(nextPage.childrenNames.get(m));
													if (section.myType.equals("Sekcja")) {
														if (section.myGUIs.get(0).visible) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (field.myGUIs.get(0).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) nextPage.myGUIs.get(0).guiHandle);
																		if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																			((JPanel) (field.myGUIs.get(0).componentHandle))
																					.getComponent(0).requestFocus();
																		else ((Component) (field.myGUIs.get(0).componentHandle))
																				.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
														}
														if (foundVisible)
															break;
													} else //child component is multisection
													{
														if (((MultiSekcja) section).myGUI.visible) {
															for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																for (int n = 0; n < section.childrenNames.size(); n++) {
																	field = section.children
																			.get(section.childrenNames.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (field.myGUIs.get(x).visible) {
																			ApplicationApp.getApplicationView().getMainPane()
																					.setSelectedComponent(
																							(Component) nextPage.myGUIs
																									.get(0).guiHandle);
																			if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																				((JPanel) (field.myGUIs.get(x).componentHandle))
																						.getComponent(0).requestFocus();
																			else ((Component) (field.myGUIs.get(x).componentHandle))
																					.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
															if (foundVisible)
																break;
														}
													}
												}
												if (foundVisible)
													break;
											}
										}
										//Check if there are elements before current element
										if (!foundVisible) {
											// Wrap-around over elements 0 to r inclusive, so the
											// current range is searched again from its first page.
											for (int s = 0; s < r + 1; s++) {
												ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children
														.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
																.get(s));
												if (nel.myType.equals("Zakres")) {
													if (nel.myGUIs.get(0).visible) {
														for (int t = 0; t < nel.childrenNames.size(); t++) {
															ReportElement nextPage = nel.children
																	.get(nel.childrenNames.get(t));
															if (nextPage.myGUIs.get(0).visible) {
																for (int m = 0; m < nextPage.childrenNames
																		.size(); m++) {
																	ReportElement section = nextPage.children
																			.get(nextPage.childrenNames.get(m));
																	if (section.myType.equals("Sekcja")) {
																		if (section.myGUIs.get(0).visible) {
																			for (int n = 0; n < section.childrenNames
																					.size(); n++) {
																				field = section.children
																						.get(section.childrenNames
																								.get(n));
																				if (!field.myGUIs.isEmpty()) {
																					if (field.myGUIs.get(0).visible) {
																						ApplicationApp.getApplicationView()
																								.getMainPane()
																								.setSelectedComponent(
																										(Component) nextPage.myGUIs
																												.get(0).guiHandle);
																						if (field.myGUIs
																								.get(0).componentHandle instanceof JPanel)
																							((JPanel) (field.myGUIs
																									.get(0).componentHandle))
																											.getComponent(0)
																											.requestFocus();
																						else ((Component) (field.myGUIs
																								.get(0).componentHandle))
																										.requestFocus();
																						foundVisible = true;
																						break;
																					}
																				}
																			}
																			if (foundVisible)
																				break;
																		}
																	} else //child component is multisection
																	{
																		if (((MultiSekcja) section).myGUI.visible) {
																			for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																				for (int n = 0; n < section.childrenNames
																						.size(); n++) {
																					field = section.children
																							.get(section.childrenNames
																									.get(n));
																					if (!field.myGUIs.isEmpty()) {
																						if (field.myGUIs.get(x).visible) {
																							ApplicationApp.getApplicationView()
																									.getMainPane()
																									.setSelectedComponent(
																											(Component) nextPage.myGUIs
																													.get(0).guiHandle);
																							if (field.myGUIs
																									.get(x).componentHandle instanceof JPanel)
																								((JPanel) (field.myGUIs
																										.get(x).componentHandle))
																												.getComponent(0)
																												.requestFocus();
																							else ((Component) (field.myGUIs
																									.get(x).componentHandle))
																											.requestFocus();
																							foundVisible = true;
																							break;
																						}
																					}
																				}
																				if (foundVisible)
																					break;
																			}
																			if (foundVisible)
																				break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														}
														if (foundVisible)
															break;
													}
												} else if (nel.myGUIs.get(0).visible) {
													ReportElement nextPage = nel;
													for (int m = 0; m < nextPage.childrenNames.size(); m++) {
														ReportElement section = nextPage.children
																.get(nextPage.childrenNames.get(m));
														if (section.myType.equals("Sekcja")) {
															if (section.myGUIs.get(0).visible) {
																for (int n = 0; n < section.childrenNames.size(); n++) {
																	field = section.children
																			.get(section.childrenNames.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (field.myGUIs.get(0).visible) {
																			ApplicationApp.getApplicationView()
																					.getMainPane()
																					.setSelectedComponent(
																							(Component) nextPage.myGUIs
																									.get(0).guiHandle);
																			if (field.myGUIs
																					.get(0).componentHandle instanceof JPanel)
																				((JPanel) (field.myGUIs
																						.get(0).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																			else ((Component) (field.myGUIs
																					.get(0).componentHandle))
																							.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														} else //child component is multisection
														{
															if (((MultiSekcja) section).myGUI.visible) {
																for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = section.children
																				.get(section.childrenNames.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (field.myGUIs.get(x).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) nextPage.myGUIs
																										.get(0).guiHandle);
																				if (field.myGUIs
																						.get(x).componentHandle instanceof JPanel)
																					((JPanel) (field.myGUIs
																							.get(x).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (field.myGUIs
																						.get(x).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
																if (foundVisible)
																	break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											}
										}
										// Scanning the pages of this range stops once the caller's
										// page has been handled, found or not.
										break;
									}
								}
							} else if (el.elementId.equals(caller.parent.parent.elementId)) {
								for (int s = r + 1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames
										.size(); s++) {
									ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children
											.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
													.get(s));
									if (nel.myType.equals("Zakres")) {
										if (nel.myGUIs.get(0).visible) {
											for (int t = 0; t < nel.childrenNames.size(); t++) {
												ReportElement nextPage = nel.children
														.get(nel.childrenNames.get(t));
												if (nextPage.myGUIs.get(0).visible) {
													for (int m = 0; m < nextPage.childrenNames.size(); m++) {
														ReportElement section = nextPage.children
																.get(nextPage.childrenNames.get(m));
														if (section.myType.equals("Sekcja")) {
															if (section.myGUIs.get(0).visible) {
																for (int n = 0; n < section.childrenNames
																		.size(); n++) {
																	field = section.children
																			.get(section.childrenNames
																					.get(n));
																	if (!field.myGUIs.isEmpty()) {
																		if (field.myGUIs.get(0).visible) {
																			ApplicationApp.getApplicationView()
																					.getMainPane()
																					.setSelectedComponent(
																							(Component) nextPage.myGUIs
																									.get(0).guiHandle);
																			if (field.myGUIs
																					.get(0).componentHandle instanceof JPanel)
																				((JPanel) (field.myGUIs
																						.get(0).componentHandle))
																								.getComponent(0)
																								.requestFocus();
																			else ((Component) (field.myGUIs
																					.get(0).componentHandle))
																							.requestFocus();
																			foundVisible = true;
																			break;
																		}
																	}
																}
																if (foundVisible)
																	break;
															}
														} else //child component is multisection
														{
															if (((MultiSekcja) section).myGUI.visible) {
																for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = section.children
																				.get(section.childrenNames.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (field.myGUIs.get(x).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) nextPage.myGUIs
																										.get(0).guiHandle);
																				if (field.myGUIs
																						.get(x).componentHandle instanceof JPanel)
																					((JPanel) (field.myGUIs
																							.get(x).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (field.myGUIs
																						.get(x).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
																if (foundVisible)
																	break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											}
											if (foundVisible)
												break;
										}
									} else if (nel.myGUIs.get(0).visible) {
										ReportElement nextPage = nel;
										for (int m = 0; m < nextPage.childrenNames.size(); m++) {
											ReportElement section = nextPage.children
													.get(nextPage.childrenNames.get(m));
											if (section.myType.equals("Sekcja")) {
												if (section.myGUIs.get(0).visible) {
													for (int n = 0; n < section.childrenNames.size(); n++) {
														field = section.children
																.get(section.childrenNames.get(n));
														if (!field.myGUIs.isEmpty()) {
															if (field.myGUIs.get(0).visible) {
																ApplicationApp.getApplicationView().getMainPane()
																		.setSelectedComponent(
																				(Component) nextPage.myGUIs.get(0).guiHandle);
																if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																	((JPanel) (field.myGUIs.get(0).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (field.myGUIs.get(0).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
													if (foundVisible)
														break;
												}
											} else //child component is multisection
											{
												if (((MultiSekcja) section).myGUI.visible) {
													for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (field.myGUIs.get(x).visible) {
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) nextPage.myGUIs
																							.get(0).guiHandle);
																	if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																		((JPanel) (field.myGUIs.get(x).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (field.myGUIs.get(x).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
													if (foundVisible)
														break;
												}
											}
										}
										if (foundVisible)
											break;
									}
								}
								//Check if there are elements before current element
								if (!foundVisible) {
									for (int s = 0; s < r + 1; s++) {
										ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children
												.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames
														.get(s));
										if (nel.myType.equals("Zakres")) {
											if (nel.myGUIs.get(0).visible) {
												for (int t = 0; t < nel.childrenNames.size(); t++) {
													ReportElement nextPage = nel.children
															.get(nel.childrenNames.get(t));
													if (nextPage.myGUIs.get(0).visible) {
														for (int m = 0; m < nextPage.childrenNames
																.size(); m++) {
															ReportElement section = nextPage.children
																	.get(nextPage.childrenNames.get(m));
															if (section.myType.equals("Sekcja")) {
																if (section.myGUIs.get(0).visible) {
																	for (int n = 0; n < section.childrenNames
																			.size(); n++) {
																		field = section.children
																				.get(section.childrenNames
																						.get(n));
																		if (!field.myGUIs.isEmpty()) {
																			if (field.myGUIs.get(0).visible) {
																				ApplicationApp.getApplicationView()
																						.getMainPane()
																						.setSelectedComponent(
																								(Component) nextPage.myGUIs
																										.get(0).guiHandle);
																				if (field.myGUIs
																						.get(0).componentHandle instanceof JPanel)
																					((JPanel) (field.myGUIs
																							.get(0).componentHandle))
																									.getComponent(0)
																									.requestFocus();
																				else ((Component) (field.myGUIs
																						.get(0).componentHandle))
																								.requestFocus();
																				foundVisible = true;
																				break;
																			}
																		}
																	}
																	if (foundVisible)
																		break;
																}
															} else //child component is multisection
															{
																if (((MultiSekcja) section).myGUI.visible) {
																	for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
																		for (int n = 0; n < section.childrenNames
																				.size(); n++) {
																			field = section.children
																					.get(section.childrenNames
																							.get(n));
																			if (!field.myGUIs.isEmpty()) {
																				if (field.myGUIs.get(x).visible) {
																					ApplicationApp.getApplicationView()
																							.getMainPane()
																							.setSelectedComponent(
																									(Component) nextPage.myGUIs
																											.get(0).guiHandle);
																					if (field.myGUIs
																							.get(x).componentHandle instanceof JPanel)
																						((JPanel) (field.myGUIs
																								.get(x).componentHandle))
																										.getComponent(0)
																										.requestFocus();
																					else ((Component) (field.myGUIs
																							.get(x).componentHandle))
																									.requestFocus();
																					foundVisible = true;
																					break;
																				}
																			}
																		}
																		if (foundVisible)
																			break;
																	}
																	if (foundVisible)
																		break;
																}
															}
														}
														if (foundVisible)
															break;
													}
												}
												// Inside the wrap-around a match ends the whole
												// method at once.
												if (foundVisible)
													return;
											}
										} else if (nel.myGUIs.get(0).visible) {
											ReportElement nextPage = nel;
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (field.myGUIs.get(0).visible) {
																	ApplicationApp.getApplicationView()
																			.getMainPane()
																			.setSelectedComponent(
																					(Component) nextPage.myGUIs
																							.get(0).guiHandle);
																	if (field.myGUIs
																			.get(0).componentHandle instanceof JPanel)
																		((JPanel) (field.myGUIs
																				.get(0).componentHandle))
																						.getComponent(0).requestFocus();
																	else ((Component) (field.myGUIs
																			.get(0).componentHandle))
																					.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (field.myGUIs.get(x).visible) {
																		ApplicationApp.getApplicationView()
																				.getMainPane()
																				.setSelectedComponent(
																						(Component) nextPage.myGUIs
																								.get(0).guiHandle);
																		if (field.myGUIs
																				.get(x).componentHandle instanceof JPanel)
																			((JPanel) (field.myGUIs
																					.get(x).componentHandle))
																							.getComponent(0)
																							.requestFocus();
																		else ((Component) (field.myGUIs
																				.get(x).componentHandle))
																						.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												return;
										}
									}
								}
								// After the report-level search the method returns whether or not
								// a field was found.
								return;
							}
						}
					}
				} else if (mode.equals("Zakres")) {
					// Display mode "Zakres": same start within the row, later rows and later
					// siblings, then later pages of the range, and finally a wrap-around over the
					// range's pages from the first one up to the current page.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (field.myGUIs.get(callerIndex).visible) {
								if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel)
									((JPanel) (field.myGUIs.get(callerIndex).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (field.myGUIs.get(callerIndex).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (field.myGUIs.get(x).visible) {
										if (field.myGUIs.get(x).componentHandle instanceof JPanel)
											((JPanel) (field.myGUIs.get(x).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (field.myGUIs.get(x).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// Siblings after this multisection in the parent page, as in the report
						// mode.
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = parent.children
											.get(parent.childrenNames.get(k));
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (field.myGUIs.get(0).visible) {
														if (field.myGUIs.get(0).componentHandle instanceof JPanel)
															((JPanel) (field.myGUIs.get(0).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (field.myGUIs.get(0).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (field.myGUIs.get(x).visible) {
															if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																((JPanel) (field.myGUIs.get(x).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (field.myGUIs.get(x).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
					if (!foundVisible) {
						// Pages of the range are the children of parent.parent.
						for (int j = 0; j < parent.parent.childrenNames.size(); j++) {
							ReportElement page = parent.parent.children
									.get(parent.parent.childrenNames.get(j));
							if (page.elementId.equals(parent.elementId)) {
								for (int k = j + 1; k < parent.parent.childrenNames.size(); k++) {
									ReportElement nextPage = parent.parent.children
											.get(parent.parent.childrenNames.get(k));
									if (nextPage.myGUIs.get(0).visible) {
										for (int m = 0; m < nextPage.childrenNames.size(); m++) {
											ReportElement section = nextPage.children
													.get(nextPage.childrenNames.get(m));
											if (section.myType.equals("Sekcja")) {
												if (section.myGUIs.get(0).visible) {
													for (int n = 0; n < section.childrenNames.size(); n++) {
														field = section.children
																.get(section.childrenNames.get(n));
														if (!field.myGUIs.isEmpty()) {
															if (field.myGUIs.get(0).visible) {
																// The page is selected in the main pane before the
																// field gets focus.
																ApplicationApp.getApplicationView()
																		.getMainPane()
																		.setSelectedComponent(
																				(Component) nextPage.myGUIs
																						.get(0).guiHandle);
																if (field.myGUIs
																		.get(0).componentHandle instanceof JPanel)
																	((JPanel) (field.myGUIs.get(0).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (field.myGUIs.get(0).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
												}
												if (foundVisible)
													break;
											} else //child component is multisection
											{
												if (((MultiSekcja) section).myGUI.visible) {
													for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (field.myGUIs.get(x).visible) {
																	ApplicationApp.getApplicationView()
																			.getMainPane()
																			.setSelectedComponent(
																					(Component) nextPage.myGUIs
																							.get(0).guiHandle);
																	if (field.myGUIs
																			.get(x).componentHandle instanceof JPanel)
																		((JPanel) (field.myGUIs
																				.get(x).componentHandle))
																						.getComponent(0).requestFocus();
																	else ((Component) (field.myGUIs
																			.get(x).componentHandle))
																					.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
														if (foundVisible)
															break;
													}
													if (foundVisible)
														break;
												}
											}
										}
										if (foundVisible)
											break;
									}
								}
								if (!foundVisible) {
									// Wrap-around over pages 0 to j inclusive, which includes the
									// current page.
									for (int l = 0; l < j + 1; l++) {
										ReportElement nextPage = parent.parent.children
												.get(parent.parent.childrenNames.get(l));
										if (nextPage.myGUIs.get(0).visible) {
											for (int m = 0; m < nextPage.childrenNames.size(); m++) {
												ReportElement section = nextPage.children
														.get(nextPage.childrenNames.get(m));
												if (section.myType.equals("Sekcja")) {
													if (section.myGUIs.get(0).visible) {
														for (int n = 0; n < section.childrenNames.size(); n++) {
															field = section.children
																	.get(section.childrenNames.get(n));
															if (!field.myGUIs.isEmpty()) {
																if (field.myGUIs.get(0).visible) {
																	ApplicationApp.getApplicationView().getMainPane()
																			.setSelectedComponent(
																					(Component) nextPage.myGUIs.get(0).guiHandle);
																	if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																		((JPanel) (field.myGUIs.get(0).componentHandle))
																				.getComponent(0).requestFocus();
																	else ((Component) (field.myGUIs.get(0).componentHandle))
																			.requestFocus();
																	foundVisible = true;
																	break;
																}
															}
														}
													}
													if (foundVisible)
														break;
												} else //child component is multisection
												{
													if (((MultiSekcja) section).myGUI.visible) {
														for (int x = 0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
															for (int n = 0; n < section.childrenNames.size(); n++) {
																field = section.children
																		.get(section.childrenNames.get(n));
																if (!field.myGUIs.isEmpty()) {
																	if (field.myGUIs.get(x).visible) {
																		ApplicationApp.getApplicationView().getMainPane()
																				.setSelectedComponent(
																						(Component) nextPage.myGUIs
																								.get(0).guiHandle);
																		if (field.myGUIs
																				.get(x).componentHandle instanceof JPanel)
																			((JPanel) (field.myGUIs
																					.get(x).componentHandle))
																							.getComponent(0).requestFocus();
																		else ((Component) (field.myGUIs
																				.get(x).componentHandle))
																						.requestFocus();
																		foundVisible = true;
																		break;
																	}
																}
															}
															if (foundVisible)
																break;
														}
														if (foundVisible)
															break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									}
								}
							}
						}
					}
				} else if (mode.equals("Strona")) {
					// Display mode "Strona": the search never leaves the page. After the row,
					// later rows and later siblings, it wraps to the siblings from the first up to
					// and including this multisection.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (field.myGUIs.get(callerIndex).visible) {
								if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel)
									((JPanel) (field.myGUIs.get(callerIndex).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (field.myGUIs.get(callerIndex).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						//search the following instances of this multisection
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (field.myGUIs.get(x).visible) {
										if (field.myGUIs.get(x).componentHandle instanceof JPanel)
											((JPanel) (field.myGUIs.get(x).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (field.myGUIs.get(x).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// Siblings after this multisection in the parent page.
						for (int j = 0; j < parent.childrenNames.size(); j++) {
							ReportElement section = parent.children.get(parent.childrenNames.get(j));
							if (section.elementId.equals(this.elementId)) {
								//current section is here
								for (int k = j + 1; k < parent.childrenNames.size(); k++) {
									ReportElement nextSection = parent.children
											.get(parent.childrenNames.get(k));
									if (nextSection.myType.equals("Sekcja")) {
										//Next element is onother section
										if (nextSection.myGUIs.get(0).visible) {
											//When if next section is visible
											for (int m = 0; m < nextSection.childrenNames.size(); m++) {
												field = nextSection.children
														.get(nextSection.childrenNames.get(m));
												if (!field.myGUIs.isEmpty()) {
													if (field.myGUIs.get(0).visible) {
														if (field.myGUIs.get(0).componentHandle instanceof JPanel)
															((JPanel) (field.myGUIs.get(0).componentHandle))
																	.getComponent(0).requestFocus();
														else ((Component) (field.myGUIs.get(0).componentHandle))
																.requestFocus();
														foundVisible = true;
														break;
													}
												}
											}
											if (foundVisible)
												break;
										}
									} else //nextSection is Multisekcja
									{
										if (((MultiSekcja) nextSection).myGUI.visible) {
											for (int x = 0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
												for (int m = 0; m < nextSection.childrenNames.size(); m++) {
													field = nextSection.children
															.get(nextSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (field.myGUIs.get(x).visible) {
															if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																((JPanel) (field.myGUIs.get(x).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (field.myGUIs.get(x).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
											if (foundVisible)
												break;
										}
									}
								}
								if (!foundVisible) {
									// Including index j means this multisection itself is searched
									// again from its first row.
									for (int l = 0; l < j + 1; l++) {
										ReportElement prevSection = parent.children
												.get(parent.childrenNames.get(l));
										if (prevSection.myType.equals("Sekcja")) {
											if (prevSection.myGUIs.get(0).visible) {
												for (int m = 0; m < prevSection.childrenNames.size(); m++) {
													field = prevSection.children
															.get(prevSection.childrenNames.get(m));
													if (!field.myGUIs.isEmpty()) {
														if (field.myGUIs.get(0).visible) {
															if (field.myGUIs.get(0).componentHandle instanceof JPanel)
																((JPanel) (field.myGUIs.get(0).componentHandle))
																		.getComponent(0).requestFocus();
															else ((Component) (field.myGUIs.get(0).componentHandle))
																	.requestFocus();
															foundVisible = true;
															break;
														}
													}
												}
												if (foundVisible)
													break;
											}
										} else //prevSection is Multisekcja
										{
											if (((MultiSekcja) prevSection).myGUI.visible) {
												for (int x = 0; x < ((MultiSekcja) prevSection).currentNumOfSections; x++) {
													for (int m = 0; m < prevSection.childrenNames.size(); m++) {
														field = prevSection.children
																.get(prevSection.childrenNames.get(m));
														if (!field.myGUIs.isEmpty()) {
															if (field.myGUIs.get(x).visible) {
																if (field.myGUIs.get(x).componentHandle instanceof JPanel)
																	((JPanel) (field.myGUIs.get(x).componentHandle))
																			.getComponent(0).requestFocus();
																else ((Component) (field.myGUIs.get(x).componentHandle))
																		.requestFocus();
																foundVisible = true;
																break;
															}
														}
													}
													if (foundVisible)
														break;
												}
												if (foundVisible)
													break;
											}
										}
									}
								}
							}
						}
					}
				} else if (mode.equals("MultiSekcja")) {
					// Display mode "MultiSekcja": only this multisection is searched, first the
					// rest of the row, then later rows, then rows 0 up to the caller's row.
					for (int j = i + 2; j < childrenNames.size(); j++) {
						field = children.get(childrenNames.get(j));
						if (!field.myGUIs.isEmpty()) {
							if (field.myGUIs.get(callerIndex).visible) {
								if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel)
									((JPanel) (field.myGUIs.get(callerIndex).componentHandle))
											.getComponent(0).requestFocus();
								else ((Component) (field.myGUIs.get(callerIndex).componentHandle))
										.requestFocus();
								foundVisible = true;
								break;
							}
						}
					}
					if (!foundVisible) {
						// Later rows from their first field.
						for (int x = callerIndex + 1; x < currentNumOfSections; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (field.myGUIs.get(x).visible) {
										if (field.myGUIs.get(x).componentHandle instanceof JPanel)
											((JPanel) (field.myGUIs.get(x).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (field.myGUIs.get(x).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
					if (!foundVisible) {
						// The wrap includes the caller's own row, so its earlier fields and the
						// caller itself can receive focus.
						for (int x = 0; x < callerIndex + 1; x++) {
							for (int y = 0; y < childrenNames.size(); y++) {
								field = children.get(childrenNames.get(y));
								if (!field.myGUIs.isEmpty()) {
									if (field.myGUIs.get(x).visible) {
										if (field.myGUIs.get(x).componentHandle instanceof JPanel)
											((JPanel) (field.myGUIs.get(x).componentHandle))
													.getComponent(0).requestFocus();
										else ((Component) (field.myGUIs.get(x).componentHandle))
												.requestFocus();
										foundVisible = true;
										break;
									}
								}
							}
							if (foundVisible)
								break;
						}
					}
				}
			}
			// Only the first child with the caller's elementId is handled.
			break;
		}
	}


    // buduje kolejny wiersz multisekcji wedlug ukladu i dodaje go do panelu multisekcji
    public void addNextRow() {

        // Appends one row at the end, built with the same layout rules as generateGUIObject, then
        // puts the bottom filler back under it, grows currentNumOfSections and the scroll area,
        // and focuses the first field of the new row.
        int boxWidth = 22;

	// At the limit the user is told the maximum and nothing changes.
	if(currentNumOfSections == Integer.parseInt(maxLiczbaSekcji)) {
			    JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
			                      "Maksymalna liczba wierszy multisekcji wynosi: ".concat(maxLiczbaSekcji),
			                      "Informacja o dodawaniu wierszy multisekcji",
			                       JOptionPane.INFORMATION_MESSAGE);
			    return;
	}        

        JPanel tPanel = null;
        JPanel rPanel = null;
        JPanel fPanel = null;
        JPanel sPanel = null;

        JPanel multiRowPanel = null;

        GridBagLayout gridbag = new GridBagLayout();


        int nameWidth = 0;
        int numWidth = 0;
        int height = 0;
        int fieldWidth = 0;

        // The new row's index equals the current count, so each field is asked for the position
        // just past its last row.
        int index = currentNumOfSections;

        // Section panel of the new row, filled by the layout branch below.
        sPanel = new JPanel();
        sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));

        // Layout "S" as in generateGUIObject, with the fields asked for the new row index.
        if (layout.equals("S")) {

            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            boolean valueRendered = true;
            boolean nameRendered = true;
            boolean numRendered = true;

            GUIObject gui = null;

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);

                        // A new field GUI is fetched only when the previous field has been fully
                        // placed, as in generateGUIObject.
                        if (valueRendered && nameRendered && numRendered) {

                            // In mode "D" getFieldGUI clears a field's GUI and value lists when
                            // asked for index 0, which here happens only when the multisection has
                            // no rows.
                            gui = getFieldGUI(field, index);

                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }

                        int poz = i * Integer.parseInt(cols) + j;

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // Sizes are read only in cells that hold a field, so blank cells after the
                        // last field reuse the sizes of the last field cell; with no fields at all
                        // they stay 0.
                        nameWidth = ((FieldProps) fieldProps.get(poz)).nameWidth;
                        numWidth = ((FieldProps) fieldProps.get(poz)).numWidth;

                        height = ((FieldProps) fieldProps.get(poz)).fieldHeight;
                        fieldWidth = ((FieldProps) fieldProps.get(poz)).fieldWidth;

                        // dodajemy etykiete

                        if (((FieldProps) fieldProps.get(poz)).skip) {

                            // Skip cell: only pending name and number parts, and a blank value
                            // slot when the field is visible.
                            if (nameWidth > 0) {

                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                    if (gui != null && gui.visible) {
                                        JPanel namePanel = gui.namePanel;
                                        fPanel.add(namePanel);
                                    }

                                    nameRendered = true;
                                } else {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                    fPanel.add(namePanel);
                                }
                            }

                            // dodajemy pole numeru atrybutu wstawiajac panel

                            if (numWidth > 0) {

                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                    if (gui != null && gui.visible) {
                                        JPanel numPanel = gui.numPanel;
                                        fPanel.add(numPanel);
                                    }

                                    numRendered = true;
                                } else {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                                    fPanel.add(numPanel);
                                }
                            }

                            // dodajemy pole wartosci atrybutu wstawiajac panel

                            if (gui != null && gui.visible) {

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            }

                        } else {

                            // Non-skip cell: a visible field adds its pending parts and value
                            // panel; an invisible one is consumed without adding anything.
                            if (gui != null && gui.visible) {

                                if (nameWidth > 0) {

                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                        JPanel namePanel = gui.namePanel;
                                        fPanel.add(namePanel);

                                        nameRendered = true;
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                        fPanel.add(namePanel);
                                    }
                                }

                                // dodajemy pole numeru atrybutu wstawiajac panel

                                if (numWidth > 0) {

                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                        JPanel numPanel = gui.numPanel;
                                        fPanel.add(numPanel);

                                        numRendered = true;
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                                        fPanel.add(numPanel);
                                    }
                                }

                                // dodajemy pole wartosci atrybutu wstawiajac panel

                                JPanel valuePanel = gui.valuePanel;
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {

                                // The invisible field is consumed so the next cell fetches the
                                // next field.
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                    } else { // pusty panel

                        // Blank cell past the last field.
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        if (nameWidth > 0) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                            namePanel.setPreferredSize(new Dimension(nameWidth, height));
                            fPanel.add(namePanel);
                        }

                        if (numWidth > 0) {

                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                            numPanel.setPreferredSize(new Dimension(numWidth, height));
                            fPanel.add(numPanel);
                        }

                        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                        valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                        fPanel.add(valuePanel);

                        rPanel.add(fPanel);
                    }
                }

                tPanel.add(rPanel);
            }

            sPanel.add(tPanel);

        } else if (layout.equals("P")) {

            // Layout "P" as in generateGUIObject, except that every height comes from rowHeight
            // instead of rowProps.
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            boolean valueRendered = true;
            boolean nameRendered = true;
            boolean numRendered = true;

            GUIObject gui = null;

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);

                        if (valueRendered && nameRendered && numRendered) {

                            gui = getFieldGUI(field, index);

                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }

                        int poz = i * Integer.parseInt(cols) + j;

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // dodajemy etykiete

                        if (((FieldProps) fieldProps.get(poz)).skip) {

                            // Name and number slots exist only for columns that have them.
                            if (((ColumnProps) colProps.get(j)).name) {

                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                    if (gui != null && gui.visible) {

                                        JPanel namePanel = gui.namePanel;
                                        fPanel.add(namePanel);
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                        fPanel.add(namePanel);
                                    }

                                    nameRendered = true;
                                } else {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                                    namePanel.setBorder(new EtchedBorder());

                                    fPanel.add(namePanel);
                                }
                            }

                            // dodajemy pole numeru atrybutu wstawiajac panel

                            if (((ColumnProps) colProps.get(j)).num) {

                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                    if (gui != null && gui.visible) {
                                        JPanel numPanel = gui.numPanel;
                                        fPanel.add(numPanel);
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));
                                        fPanel.add(numPanel);
                                    }

                                    numRendered = true;
                                } else {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                    numPanel.setBorder(new EtchedBorder());

                                    fPanel.add(numPanel);
                                }
                            }

                            // dodajemy pole wartosci atrybutu wstawiajac panel

                            if (gui != null && gui.visible) {

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                                valuePanel.setBorder(new EtchedBorder());

                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            } else {

                                // Invisible field in a skip cell: a plain blank value slot keeps
                                // the column width.
                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            }
                        } else {

                            // Non-skip cell: visible fields add their parts and value panel;
                            // invisible ones leave a blank cell.
                            if (gui != null && gui.visible) {

                                if (((ColumnProps) colProps.get(j)).name) {

                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                        JPanel namePanel = gui.namePanel;
                                        fPanel.add(namePanel);

                                        nameRendered = true;
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                                        namePanel.setBorder(new EtchedBorder());

                                        fPanel.add(namePanel);
                                    }
                                }

                                // dodajemy pole numeru atrybutu wstawiajac panel

                                if (((ColumnProps) colProps.get(j)).num) {

                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                        JPanel numPanel = gui.numPanel;
                                        fPanel.add(numPanel);

                                        numRendered = true;
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                        numPanel.setBorder(new EtchedBorder());

                                        fPanel.add(numPanel);
                                    }
                                }

                                // dodajemy pole wartosci atrybutu wstawiajac panel

                                JPanel valuePanel = gui.valuePanel;
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {

                                // Blank cell for an invisible field, sized from the column and
                                // rowHeight.
                                fPanel = new JPanel();
                                fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                if (((ColumnProps) colProps.get(j)).name) {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                    fPanel.add(namePanel);
                                }

                                if (((ColumnProps) colProps.get(j)).num) {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));
                                    fPanel.add(numPanel);
                                }

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);

                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                    } else { // pusty panel

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // Blank cells past the last field keep the column widths.
                        if (((ColumnProps) colProps.get(j)).name) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(namePanel);
                        }

                        if (((ColumnProps) colProps.get(j)).num) {

                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(numPanel);
                        }

                        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                        valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                        fPanel.add(valuePanel);

                        rPanel.add(fPanel);
                    }
                }

                // Etched border per row, as in generateGUIObject.
                rPanel.setBorder(new EtchedBorder());

                tPanel.add(rPanel);
            }

            sPanel.add(tPanel);

        } else if (layout.equals("T")) {

            // Layout "T" as in generateGUIObject, with heights from rowHeight.
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // dodajemy panel

                        GUIObject gui = getFieldGUI(field, index);

                        // A visible field adds its whole component; otherwise a blank cell
                        // follows.
                        if (gui != null && gui.visible) {

                            rPanel.add((Component) gui.guiHandle);
                        } else { // wstawiamy pusty panel

                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            if (((ColumnProps) colProps.get(j)).name) {

                                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                fPanel.add(namePanel);
                            }

                            if (((ColumnProps) colProps.get(j)).num) {

                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                fPanel.add(numPanel);
                            }

                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                            // Whole column width without name and number parts, valueWidth
                            // otherwise.
                            if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {

                                int width = ((ColumnProps) colProps.get(j)).width;
                                valuePanel.setPreferredSize(new Dimension(width, Integer.parseInt(rowHeight)));
                            } else {

                                int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                                valuePanel.setPreferredSize(new Dimension(valueWidth, Integer.parseInt(rowHeight)));
                            }

                            fPanel.add(valuePanel);

                            rPanel.add(fPanel);
                        }

                    } else { // pusty panel

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        if (((ColumnProps) colProps.get(j)).name) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                            fPanel.add(namePanel);
                        }

                        if (((ColumnProps) colProps.get(j)).num) {

                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(numPanel);
                        }

                        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                        if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {

                            int width = ((ColumnProps) colProps.get(j)).width;
                            valuePanel.setPreferredSize(new Dimension(width, Integer.parseInt(rowHeight)));
                        } else {

                            int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                            valuePanel.setPreferredSize(new Dimension(valueWidth, Integer.parseInt(rowHeight)));
                        }

                        fPanel.add(valuePanel);

                        rPanel.add(fPanel);
                    }

                    // One field per cell, so the counter moves every cell.
                    fieldCounter++;
                }

                rPanel.setBorder(new EtchedBorder());

                tPanel.add(rPanel);
            }

            sPanel.add(tPanel);
        }

        // opakowujemy to teraz wszystko

        multiRowPanel = new JPanel();
        // Row panel with the checkbox first and the section second, the order insertRow and
        // removeSelectedRows expect.
        multiRowPanel.setLayout(new BoxLayout(multiRowPanel, BoxLayout.X_AXIS));

        // The checkbox keeps its own preferred height and gets the fixed width below.
        JCheckBox box = new JCheckBox();

	Dimension boxdim = box.getPreferredSize();

        box.setPreferredSize(new Dimension(boxWidth, boxdim.height));

        multiRowPanel.add(box);
        multiRowPanel.add(sPanel);

        // zmieniamy zawartosc multisekcji

        JPanel multiPanel = (JPanel) myGUI.componentHandle;

        // The grid panel is myGUI's componentHandle, with the GridBagLayout set by
        // generateGUIObject.
        gridbag = (GridBagLayout) multiPanel.getLayout();

        // The last component is the bottom filler. It is taken out so the new pair can be appended
        // after the existing ones, then put back one grid row lower.
        JPanel bottomPane = (JPanel) multiPanel.getComponent(multiPanel.getComponentCount() - 1);

        // The filler is removed from both the layout and the container.
        gridbag.removeLayoutComponent(bottomPane);
        multiPanel.remove(bottomPane);
        gridbag.layoutContainer(multiPanel);

        // dodajemy kolejny row

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        // The new row takes grid row index; added now, its panel and filler land at container
        // positions 2*index and 2*index + 1.
        c.gridy = index;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;

        gridbag.setConstraints(multiRowPanel, c);
        multiPanel.add(multiRowPanel);

        // The same constraints object is changed and reused, which works because
        // GridBagLayout.setConstraints keeps a copy of the constraints.
        c.gridx = 1;
        c.gridy = index;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;

        JPanel rightPane = new JPanel();

        gridbag.setConstraints(rightPane, c);
        multiPanel.add(rightPane);

        // dodajemy z powrotem dolny panel pod nowym wierszem

        c = new GridBagConstraints();
        c.gridx = 0;
        // The bottom filler goes to grid row index + 1, below the new row, and is added last
        // again.
        c.gridy = index + 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;

        gridbag.setConstraints(bottomPane, c);
        multiPanel.add(bottomPane);

        // The grid is laid out again with the new row in place.
        multiPanel.getLayout().layoutContainer(multiPanel);

        // The row object is stored at index, keeping myGUIs in step with the fields' per-row
        // lists.
        myGUIs.add(index, new GUIObject(multiRowPanel, sPanel));

        // uaktualniamy liczbe wierszy - wysokosc viewportu

        currentNumOfSections++;

        // naprawiamy rozmiar panelu

        JScrollPane multiScroll = (JScrollPane) multiPanel.getParent().getParent();

        // Visible row count as in generateGUIObject: liczbaSekcji, at least 1, capped by the new
        // row count. With liczbaSekcji 3 and the count going from 1 to 2, the area grows to two
        // rows.
        int verticalSizeFactor = Integer.parseInt(liczbaSekcji);

        if(verticalSizeFactor == 0) verticalSizeFactor = 1;
        // The new count is used here, since it was raised just before.
        if(currentNumOfSections <= verticalSizeFactor) verticalSizeFactor = currentNumOfSections;
        
        // Same size formula as in generateGUIObject, based on the new row's preferred size.
        multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width+22, (multiRowPanel.getPreferredSize().height+1)*verticalSizeFactor + bottomPane.getPreferredSize().height + 3));

        // A non-null grandparent means the multisection has been placed in a container.
        if (multiScroll.getParent().getParent() != null) {

            // pageScrollPane is four levels up: the outer multisection panel, the GridBag panel
            // holding it, the viewport and then the scroll pane, the nesting demo builds.
            JScrollPane pageScrollPane = (JScrollPane) multiScroll.getParent().getParent().getParent().getParent();
            pageScrollPane.validate();
        }

        // aktualizuje informacje o rozmiarach multisekcji

        if (immediateRefresh) {
            // recalculate updates formula fields in every row, including the new one, and refresh
            // then redisplays the widest range the fields' triggers name.
            recalculate();
            refresh();
        }

        // Focus goes to the first child's component in the new row, so there must be at least one
        // child field with a GUI at this index.
        ReportElement first = children.get(childrenNames.get(0));
        ((Component)(first.myGUIs.get(index).componentHandle)).requestFocus();
    }

	/**
	 * Inserts one new row before the single ticked row and moves that row and all later ones one
	 * grid row down. The new row is built like addNextRow's, but fields are asked through
	 * getFieldGUItoInsert with the ticked row's index. Afterwards every field's listeners get the
	 * new row count, recalculate and refresh run, and focus goes to the first field of the new
	 * row.
	 */
	public void insertRow() {
		JPanel tPanel,rPanel,fPanel,sPanel,multiRowPanel;
		GridBagLayout    gridbag;
		GridBagConstraints c;
		int nameWidth,numWidth,height,fieldWidth;
		int boxWidth = 22;
		JPanel  multiPanel,bottomPane;
		GUIObject  gui;

		  // At the limit nothing is inserted.
		  if(currentNumOfSections == Integer.parseInt(maxLiczbaSekcji)) {
			  JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
				        "Maksymalna liczba wierszy multisekcji wynosi: " + maxLiczbaSekcji, // message
				        "Informacja o dodawaniu wierszy multisekcji", // title
				        JOptionPane.INFORMATION_MESSAGE);
			  return;
		  }

		  // numSelected counts the ticked rows. Exactly one must be ticked, because the new row
		  // goes before it.
		  int numSelected = 0,j,k,l;
		  int selectedPosition = 0;
		  JCheckBox bx;

			// Each row's checkbox is component 0 of its row panel. The last ticked row found is
			// kept as the insertion point, which is used only when exactly one is ticked.
			for(j=0; j<currentNumOfSections; j++) {
				bx = (JCheckBox)((JPanel)myGUIs.get(j).guiHandle).getComponent(0);
				if(bx.isSelected()) {
					numSelected++;
					selectedPosition = j;
				}
			}

			// No tick is refused with a request to pick one row.
			if(numSelected == 0) {
				JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
						"Wybierz pojedyncz\u0105 pozycj\u0119, przed kt\u00f3r\u0105 b\u0119dzie wstawiony nowy wiersz.", // message
						"Informacja o dodawaniu wierszy multisekcji", // title
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Several ticks are refused; only one row can be inserted at a time.
			if(numSelected > 1) {
				JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
						"Jednorazowo można wstawić tylko pojedynczy wiersz.", // message
						"Informacja o dodawaniu wierszy multisekcji", // title
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		  
		  
		  tPanel = null;
		  rPanel = null;
		  fPanel = null;
		  sPanel = null;
		  multiRowPanel = null;
		  gridbag = new GridBagLayout();
		  // Sizes start at 0 and are read per cell in layout "S".
		  numWidth = nameWidth = height = fieldWidth = 0;
		  
		  // j is the insertion position: the new row takes the ticked row's index, and the ticked
		  // row moves to j + 1.
		  j = selectedPosition;
		      // ------------------------------------------
		      // Miejsce na utworzenie wiersza multisekcji
		      // ------------------------------------------
			      sPanel = new JPanel();
			      sPanel.setLayout(new BoxLayout(sPanel,BoxLayout.Y_AXIS));
												
			      // Layout "S" as in generateGUIObject, with fields asked through
			      // getFieldGUItoInsert for position j.
			      if(layout.equals("S")) {
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
			          boolean valueRendered = true;
			          boolean nameRendered  = true;
			          boolean numRendered   = true;
			          gui = null;
			          
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));					              
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = children.get(fieldId);
			                      if(valueRendered && nameRendered && numRendered) {
			                	      // No list is cleared, even for position 0, because the
			                	      // existing rows keep their GUIs and values.
			                	      gui   = getFieldGUItoInsert(field,j);
			                	      valueRendered = false;
			                	      nameRendered  = false;
			                	      numRendered   = false;
			                      }
					              int poz = k * Integer.parseInt(cols) + l;
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					              nameWidth  = ((FieldProps)fieldProps.get(poz)).nameWidth;
					              numWidth   = ((FieldProps)fieldProps.get(poz)).numWidth;
					              height     = ((FieldProps)fieldProps.get(poz)).fieldHeight;
					              fieldWidth = ((FieldProps)fieldProps.get(poz)).fieldWidth;
					              // Skip cell: pending name and number parts only.
					              if(((FieldProps)fieldProps.get(poz)).skip) {
					            	  // -------------------------------------------------------
					            	  // Pole ma ustawioną własność "skip"
					            	  // -------------------------------------------------------
					            	  if(nameWidth > 0) {
					            		  if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel namePanel = gui.namePanel;
			                	                   fPanel.add(namePanel);        			                	   
			                                  }
			                       	          nameRendered = true;
			                               } else {
			                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
		                            		  namePanel.setPreferredSize(new Dimension(nameWidth,height)); 
			                	              fPanel.add(namePanel);
			                              }
					            	  }
					            	  if(numWidth > 0) {
					            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel numPanel = gui.numPanel;
			                	                   fPanel.add(numPanel);        			                	   
			                                  }
			                       	          numRendered = true;
			                               } else {
			                                  JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			                                  numPanel.setPreferredSize(new Dimension(numWidth,height));
			                	              fPanel.add(numPanel);
			                               }					            		  
					            	  }
					            	  // An invisible field in a skip cell adds nothing to the row,
					            	  // as in generateGUIObject; the cell's name and number panels
					            	  // are discarded.
					            	  if(gui==null || !gui.visible) continue;
					            	  JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                      valuePanel.setPreferredSize(new Dimension(fieldWidth,height));
				  	                  fPanel.add(valuePanel);
					            	  rPanel.add(fPanel);					      	       
					              } else {
						              // Non-skip cell: a visible field adds its parts and value
						              // panel and is finished; an invisible field is only
						              // consumed.
						              if(gui != null && gui.visible) {
						                   if(nameWidth > 0) {
					            		      if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								                   JPanel namePanel = gui.namePanel;
				                	               fPanel.add(namePanel);
						       	               nameRendered = true;
				                              } else {
				                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
			                            		  namePanel.setPreferredSize(new Dimension(nameWidth,height)); 
				                	              fPanel.add(namePanel);
				                              }
						                   }
						                   if(numWidth > 0) {
						            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								                   JPanel numPanel = gui.numPanel;
				                	               fPanel.add(numPanel);
						       	               numRendered = true;
				                              } else {
				                                  JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
				                                  numPanel.setPreferredSize(new Dimension(numWidth,height));
				                	              fPanel.add(numPanel);
				                               }					            		  
						                   }
				                           JPanel valuePanel = gui.valuePanel;
				  	                       fPanel.add(valuePanel);
						                   rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              } else {
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              }
					              }
			                  } else {
					              // Blank cell past the last field, using the sizes last read.
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
				            	  if(nameWidth > 0) {
				            		      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	      				                  namePanel.setPreferredSize(new Dimension(nameWidth,height));
				                	      fPanel.add(namePanel);
				                  }
				            	  if(numWidth > 0) {
			            		      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
      				                  numPanel.setPreferredSize(new Dimension(numWidth,height));
			                	      fPanel.add(numPanel);
			                      }					            		  
				            	  JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                  valuePanel.setPreferredSize(new Dimension(fieldWidth,height));
			  	                  fPanel.add(valuePanel);
				            	  rPanel.add(fPanel);					      	       		                  		                      
			                  }
			              }
			              tPanel.add(rPanel);
			          }
			          sPanel.add(tPanel);
			      } else if(layout.equals("P")) {
			          // Layout "P" with heights from rowHeight, as in addNextRow.
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
			          boolean valueRendered = true;
			          boolean nameRendered  = true;
			          boolean numRendered   = true;
			          gui = null;
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new BoxLayout(rPanel,BoxLayout.X_AXIS)); 					              
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = children.get(fieldId);
			                      if(valueRendered && nameRendered && numRendered) {
			                	      // GUI for position j, fetched once per field.
			                	      gui   = getFieldGUItoInsert(field,j);
			                	      valueRendered = false;
			                	      nameRendered  = false;
			                	      numRendered   = false;
			                      }
					              int poz = k * Integer.parseInt(cols) + l;
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					              // Skip cell: name and number slots per column, pending parts
					              // shown when the field is visible.
					              if(((FieldProps)fieldProps.get(poz)).skip) {
					            	  // -------------------------------------------------------
					            	  // Pole ma ustawioną własność "skip"
					            	  // -------------------------------------------------------
				            		  if(((ColumnProps)colProps.get(l)).name) {
					            		  if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel namePanel = gui.namePanel;
			                	                   fPanel.add(namePanel);        			                	   
			                                  } else {
			                                     JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
		                            		     namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight))); 
			                	                 fPanel.add(namePanel);
			                                  }
			                       	          nameRendered = true;
			                               } else {
			                                  JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		      namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight))); 
		                                      namePanel.setBorder(new EtchedBorder());
			                	              fPanel.add(namePanel);
			                              }
					            	  }
				            		  if(((ColumnProps)colProps.get(l)).num) {
					            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								              if(gui != null && gui.visible) {
								            	   JPanel numPanel = gui.numPanel;
			                	                   fPanel.add(numPanel);
			                                  } else {
			                                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
				  				                  numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
			                	                  fPanel.add(numPanel);
			                                  }			                                  
			                       	          numRendered = true;
			                               } else {
		                                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			  				                  numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		                                      numPanel.setBorder(new EtchedBorder());
			                	              fPanel.add(numPanel);
			                               }					            		  
					            	  }
					            	  // The value slot is bordered only for a visible field.
					            	  if(gui != null && gui.visible) {
					            	     JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
                                         valuePanel.setBorder(new EtchedBorder());
				  	                     fPanel.add(valuePanel);
					            	     rPanel.add(fPanel);
					            	  } else {
				            	         JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
                                         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
				  	                     fPanel.add(valuePanel);
				            	         rPanel.add(fPanel);
				            	      }					            	   
					              } else {
						              // Non-skip cell: visible fields add parts and value panel;
						              // invisible ones leave a blank cell.
						              if(gui != null && gui.visible) {
				            		      if(((ColumnProps)colProps.get(l)).name) {
						                      if(((FieldProps)fieldProps.get(poz)).nameYes && !nameRendered) {
								                   JPanel namePanel = gui.namePanel;
				                	               fPanel.add(namePanel);
						       	               nameRendered = true;
				                              } else {
						                          JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		          namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
	                            		          namePanel.setBorder(new EtchedBorder());
			                                      fPanel.add(namePanel);
			                                  }
						                   }
				            		       if(((ColumnProps)colProps.get(l)).num) {
						            		  if(((FieldProps)fieldProps.get(poz)).numYes && !numRendered) {
								                   JPanel numPanel = gui.numPanel;
				                	               fPanel.add(numPanel);
						       	               numRendered = true;
				                              } else {
		                                          JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                                          numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		                                          numPanel.setBorder(new EtchedBorder());
			                	                  fPanel.add(numPanel);
			                                  }
						                   }
				                           JPanel valuePanel = gui.valuePanel;
				  	                       fPanel.add(valuePanel);
						                   rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              } else {
						                   // Blank cell for an invisible field, sized from the
						                   // column and rowHeight.
						                   fPanel = new JPanel();
						                   fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
				            		       if(((ColumnProps)colProps.get(l)).name) {
				                               JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                            		       namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
				                               fPanel.add(namePanel);
				                           }
				            		       if(((ColumnProps)colProps.get(l)).num) {
	     		                               JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                                       numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
	  				                           fPanel.add(numPanel);
			                                }					                		   
	     		                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
	  				                        valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
			  	                            fPanel.add(valuePanel);
						                    rPanel.add(fPanel);
						                   fieldCounter++;
						                   valueRendered = true;
						                   nameRendered  = true;
						                   numRendered   = true;
						              }					            	   
					              }
			                  } else {
					              // Blank cell past the last field.
					              fPanel = new JPanel();
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
		            		      if(((ColumnProps)colProps.get(l)).name) {
                                     JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                                     namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
	  				                 fPanel.add(namePanel);
			                      }
		            		      if(((ColumnProps)colProps.get(l)).num) {
	     		                      JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                              numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
	  				                  fPanel.add(numPanel);
			                      }					                		   
			                      JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
			                      valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
		  	                      fPanel.add(valuePanel);
			                      rPanel.add(fPanel);
			                  }
			              }
			              rPanel.setBorder(new EtchedBorder());
			              tPanel.add(rPanel);
			          }
			          sPanel.add(tPanel);
			      } else if(layout.equals("T")) {
			          // Layout "T" with heights from rowHeight.
			          int numOfRows     = Integer.parseInt(rows);
			          int numOfCols     = Integer.parseInt(cols);
			          int fieldCounter  = 0;
			          String fieldId    = null; 
			          ReportElement field = null;
			          int numOfFields   = getNumOfChildren();
					  tPanel = new JPanel();
		              tPanel.setLayout(new BoxLayout(tPanel,BoxLayout.Y_AXIS));
			          for(k=0; k<numOfRows; k++) {
			              rPanel = new JPanel();
			              rPanel.setLayout(new BoxLayout(rPanel,BoxLayout.X_AXIS));
			              for(l=0; l<numOfCols; l++) {
			                  if(fieldCounter < numOfFields) {
			                      fieldId = (String)childrenNames.get(fieldCounter);
			                      field = children.get(fieldId);
								  fPanel = new JPanel();
									
					              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));

					              // One field per cell, asked for position j.
					              gui = getFieldGUItoInsert(field,j);
						          // pole niewidoczne: puste miejsce o rozmiarach kolumny
						          if(gui == null || !gui.visible) {
						              fPanel = new JPanel();
						              fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
	            		              if(((ColumnProps)colProps.get(l)).name) {
	                                      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                                      namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
		  				                  fPanel.add(namePanel);
				                      }
	            		              if(((ColumnProps)colProps.get(l)).num) {
			                              JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
			                              numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
		  				                  fPanel.add(numPanel);
				                      }					                		   
								      JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
								      // Same rule as in generateGUIObject with the test reversed:
								      // valueWidth when the column has a name or number part, the
								      // whole width otherwise.
								      if(((ColumnProps)colProps.get(l)).name || ((ColumnProps)colProps.get(l)).num) {
								          valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
								      } else {
									      valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).width,Integer.parseInt(rowHeight)));
									  }
			  	                      fPanel.add(valuePanel);
			                          rPanel.add(fPanel);
					              } else {
					                  // A visible field contributes its whole component.
					                  rPanel.add((Component)gui.guiHandle);
					              }
			                  } else {
			            	     fPanel = new JPanel();
					             fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));
					         
		            		     if(((ColumnProps)colProps.get(l)).name) {
	                                 JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
	                                 namePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).nameWidth,Integer.parseInt(rowHeight)));
				                     fPanel.add(namePanel);
		                         }
		        		         if(((ColumnProps)colProps.get(l)).num) {
	     		                     JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
		                             numPanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).numWidth,Integer.parseInt(rowHeight)));
			  				         fPanel.add(numPanel);
	                             }					                		   

	                             JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
	      				         if(((ColumnProps)colProps.get(l)).name || ((ColumnProps)colProps.get(l)).num) {
	      				             valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).valueWidth,Integer.parseInt(rowHeight)));
	      				         } else {
	      					         valuePanel.setPreferredSize(new Dimension(((ColumnProps)colProps.get(l)).width,Integer.parseInt(rowHeight)));
	      				         }
		  	                     fPanel.add(valuePanel);
		                         rPanel.add(fPanel);
				              }
			                  // The counter moves every cell in this layout.
			                  fieldCounter++;
			              }
			              rPanel.setBorder(new EtchedBorder());
			              tPanel.add(rPanel);						              
			          }
			          sPanel.add(tPanel);						              
			      }	

		              // tu tworzy wiersz multisekcji: pole wyboru + sekcja
		              multiRowPanel = new JPanel();
		              // Row panel: checkbox first, then section, the order the row methods read.
		              multiRowPanel.setLayout(new BoxLayout(multiRowPanel,BoxLayout.X_AXIS));
		              JCheckBox box = new JCheckBox();
		              Dimension boxdim = box.getPreferredSize();
		              // The checkbox has a fixed width of 22 and keeps its own height.
		              box.setPreferredSize(new Dimension(boxWidth,boxdim.height));

		              multiRowPanel.add(box);
		              multiRowPanel.add(sPanel);
		              
		              // The grid panel comes from myGUI; the bottom filler is taken out as in
		              // addNextRow, to be put back below all rows afterwards.
		              multiPanel = (JPanel)myGUI.componentHandle;
		              gridbag = (GridBagLayout)multiPanel.getLayout();
		              // tu wyjmuję dolny panel, by potem dodać go ponownie pod wszystkimi wierszami
		              bottomPane = (JPanel)multiPanel.getComponent(multiPanel.getComponentCount()-1);

		              // The filler leaves both the layout and the container, so the last container
		              // positions hold only row pairs.
		              gridbag.removeLayoutComponent(bottomPane);
		              multiPanel.remove(bottomPane);
		              gridbag.layoutContainer(multiPanel);

		              // przesuwa kolejne wiersze o 1 pozycję dalej
		              for(k=j+1; k<=currentNumOfSections; k++) {
		                  // Moves every row from j on one grid row down; k is the new grid row,
		                  // and the pair moved sits at container positions 2*(k-1) and 2*(k-1)+1.
		                  // With 4 rows and j = 1, k runs 2 to 4, and the pairs at positions 2, 4
		                  // and 6, formerly rows 1 to 3, get grid rows 2 to 4.
		                  JPanel nextMultiRowPanel = (JPanel)multiPanel.getComponent(2*(k-1));
		            	  JPanel nextRightPane     = (JPanel)multiPanel.getComponent(2*(k-1)+1);
		            	  
		                  c = new GridBagConstraints();
                       
		                  c.gridx = 0;
		                  c.gridy = k;
		                  c.anchor = GridBagConstraints.NORTHWEST;
		                  c.ipadx = 1;
		                  c.ipady = 1;
		                  c.weightx = 0;
		                  c.weighty = 0;

		                  // Only the constraints change; the components keep their container
		                  // positions until the new pair is inserted.
		                  gridbag.setConstraints(nextMultiRowPanel,c);

		                  c.gridx = 1;
		                  c.gridy = k;
		                  c.anchor = GridBagConstraints.NORTHWEST;
		                  c.ipadx = 1;
		                  c.ipady = 1;
		                  c.weightx = 1;   // rozciagac w poziomie
		                  c.weighty = 0;

		                  gridbag.setConstraints(nextRightPane,c);
		                    		           
		              }
		              
		              c = new GridBagConstraints();
		              
		              c.gridx = 0;
		              // The new row takes grid row j and goes in at container position 2*j, with
		              // its filler at 2*j + 1, so the container order still matches the grid
		              // order.
		              c.gridy = j;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 0;
		              c.weighty = 0;

		              gridbag.setConstraints(multiRowPanel,c);

		              // tu dodaje nowy wiersz multisekcji
		              multiPanel.add(multiRowPanel,c,j*2);

		              c.gridx = 1;
		              c.gridy = j;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 1;   // rozciagac w poziomie
		              c.weighty = 0;

                      JPanel rightPane = new JPanel();
              	      gridbag.setConstraints(rightPane,c);
	
                      // The filler must directly follow its row panel to keep the pair layout.
                      multiPanel.add(rightPane,c,j*2+1);
		              
		              // i stawiam dolny panel pod wszystkimi wierszami
		              c = new GridBagConstraints();
		              
		              c.gridx = 0;
		              // The count is not yet raised, so currentNumOfSections + 1 is the grid row
		              // below the last row of the enlarged set.
		              c.gridy = currentNumOfSections+1;
		              c.anchor = GridBagConstraints.NORTHWEST;
		              c.ipadx = 1;
		              c.ipady = 1;
		              c.weightx = 0;
		              c.weighty = 1;

		              gridbag.setConstraints(bottomPane,c);
		              multiPanel.add(bottomPane);

		              
		              // The grid is laid out again with the new row and shifted rows.
		              multiPanel.getLayout().layoutContainer(multiPanel);

		              // myGUIs indexes recalculation
		              myGUIs.add(j,new GUIObject(multiRowPanel,sPanel));
		              // myGUIs gets the new row object at j, moving later entries up by one.
		              currentNumOfSections++;

					  //** define the preferred size of the scroll pane
					  JScrollPane multiScroll = (JScrollPane)multiPanel.getParent().getParent();
					  // Visible row count as in addNextRow, computed from the raised count.
					  int verticalSizeFactor = Integer.parseInt(liczbaSekcji);
			  		  if(verticalSizeFactor == 0) verticalSizeFactor = 1;
					  if(currentNumOfSections <= verticalSizeFactor)
						  verticalSizeFactor = currentNumOfSections;
					  
                      // Same size formula as in addNextRow, from the new row's preferred size.
                      multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width+22,
                            (multiRowPanel.getPreferredSize().height+1)*verticalSizeFactor+bottomPane.getPreferredSize().height+3)); 

					  // The page scroll pane is taken four levels up without a null check, so the
					  // multisection must already be placed as demo places it.
					  JScrollPane pageScrollPane = (JScrollPane)multiScroll.getParent().getParent().getParent().getParent();
					  pageScrollPane.validate();
		    
			          ReportElement ele;
					  // Every child field is visited after the grid and myGUIs have been updated.
					  Iterator ite = childrenNames.iterator();
					  while(ite.hasNext())
					  {
						 ele = children.get((String)ite.next());
					  	 // Called with the count already raised.
					  	 ele.resetListenersIndexValues(currentNumOfSections);
					  }
					  
					  // recalculate and refresh run here whatever immediateRefresh holds.
					  recalculate();						              
		              refresh();
		              
					  // by wybrać początkowy element
                      ReportElement field = children.get(childrenNames.get(0));
                 	  ((Component)field.myGUIs.get(selectedPosition).componentHandle).requestFocus();
	    } 

  /**
   * Removes every ticked row. With checkMin true it is interactive: it refuses when nothing is
   * ticked or when fewer than minLiczbaSekcji rows would remain, asks for confirmation, and
   * reports the result. With checkMin false the ticked rows are removed without checks or
   * messages. Each removal drops the row's components, its listeners and its entries in every
   * field's lists and in myGUIs, then renumbers the later rows.
   */
  public void removeSelectedRows(boolean checkMin){
    
    /** Odwołanie do Panel w JScrollPane*/
    JPanel multiPanel = ((JPanel)myGUI.componentHandle);
    /*Odwołanie do JScrollPane, które zawiera definicję multi-wyrażenia*/
    JScrollPane multiScroll = (JScrollPane)multiPanel.getParent().getParent();
    /** Layout mSekcji */
    GridBagLayout gridbag = (GridBagLayout)multiPanel.getLayout();
    /** Liczba zaznaczonych (do usunięcia) wierszy multisekcji */
    int numToRemove = 0;
    
    
    // 1. ...........
    // Określam liczbę zaznaczonych (do usunięcia) wierszy multisekcji.
    for(int index = 0 ; index < currentNumOfSections ; index++){
      
      // The checkbox is component 0 of each row panel; this first pass only counts ticked rows.
      JCheckBox bx = (JCheckBox)((JPanel)myGUIs.get(index).guiHandle).getComponent(0);//ze wzgl. na JPanel pola multisekcji
      
      // Each ticked row counts once.
      if(bx.isSelected()) numToRemove += 1;
      
    }//for(int index = 0 ; index < currentNumOfSections ; index++){
      
    //...............
    //2. deklaracje
    String phrase = "";
    // Message fragments; the plural forms are chosen by count below and stay empty when checkMin
    // is false.
    String phrase2 = "";
    String phrase3 = "";
      
    //...............
    //3. Sprawdzam, czy liczba sekcji do usuniecia nie jest przypadkiem == 0.
    //4. Sprawdzam, czy liczba sekcji do usunięcia nie jest przypadkiem zbyt duża
    // Jezeli jest, to komunikat bez pytania do użytkownika.
    if(checkMin){
      // Nothing ticked: a message, and nothing is removed.
      if(numToRemove == 0){
        JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
          , "Brak zaznaczonych wierszy. Proszę wskazać wiersze do usunięcia."
          , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
        return;
      }//if(numToRemove == 0){
      // Polish plural forms by count: 1 gives "wiersz", 2 to 4 give "wiersze", anything else
      // "wierszy"; for example, 12 and 22 both take the last form here.
      if(numToRemove == 1){phrase = " wiersz.";phrase2 = "zaznaczony wiersz?";phrase3=" zaznaczony wiersz.";}
      else if(numToRemove > 1 && numToRemove < 5){phrase = " wiersze.";phrase2 = "zaznaczone wiersze?";phrase3=" zaznaczone wiersze.";}
      else {phrase = " wierszy.";phrase2 = "zaznaczone wiersze?";phrase3=" zaznaczonych wierszy.";}
      // Example: 5 rows, minimum 3, 3 ticked: 5 - 3 = 2 is below 3, so nothing is removed and the
      // counts are shown.
      if(checkMin && ((currentNumOfSections - numToRemove) < Integer.parseInt(minLiczbaSekcji))){
        JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
          , "<HTML>Aktualna liczba wierszy multisekcji wynosi: "+currentNumOfSections
          +"<BR>Minimalna liczba wierszy multisekcji wynosi: "+minLiczbaSekcji+"<BR>Wybrano do usunięcia: "+numToRemove+phrase+"<BR>Zmień liczbę wierszy do usunięcia."
          , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
        return;
      }//if(checkMin && ((currentNumOfSections - numToRemove) < Integer.parseInt(minLiczbaSekcji))){
      // Two-line question: how many rows were picked, and whether to delete them.
      Object[] message = new Object[2];
      message[0] = "Wybrano do usunięcia: "+numToRemove+phrase;
      message[1] = "Czy usunąć "+phrase2;
      Object res; 
      Object[] options = {"Usuń","Anuluj"};
      // The dialog returns the chosen option index, 0 for "Usuń".
      res = JOptionPane.showOptionDialog(
            ApplicationApp.getApplicationView().getFrame(),
            message,
            "Informacja o usuwaniu wierszy multisekcji",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options,options[0]);
      // Usuwam tylko po wybraniu "Usuń"; anulowanie lub zamknięcie okna przerywa
      if((Integer)res != 0) return;
    }//if(checkMin){
    
    //5. Przechodze przez wszystkie wiersze sekcji
    // i usuwam zaznaczone.
    // Przyjmuje, że wiersze po kolejne komponenty prawe, czyli JCheckBox i Pole są wzajemnie
    // komponentami parzystymi i nieparzystymi o indeksach odpowiednio 2*index, 2*index + 1.
    // Ostatni komponent, na samym dole sekcji, jest wypełniaczem o id = 2*currentNumOfSections

    for(int index = 0 ; index < currentNumOfSections ; index++){
      
      // Second pass: the loop index is stepped back after each removal, so the row that slides
      // into the freed index is checked too.
      JCheckBox bx = (JCheckBox)((JPanel)myGUIs.get(index).guiHandle).getComponent(0);//ze wzgl. na JPanel pola multisekcji
      
      if(bx.isSelected()){

        // 1. Usuwam obiekty ze wszystkich pol mSekcji dla indeksu == index
        
        /** Zaznaczony wiersz indeksu == index*/
        JPanel multiRowPanel = (JPanel) multiPanel.getComponent(2*index);
        /** Obiekt po prawej stronie - zaznaczony wiersz indeksu == index*/
        JPanel rightPane = (JPanel) multiPanel.getComponent(2*index + 1);
        /** Wypelniacz, ktory jest na dole obszaru mSekcji*/
        JPanel bottomPane = (JPanel) multiPanel.getComponent(multiPanel.getComponentCount() - 1);
        
        // Iterators for the two passes over the child fields.
        Iterator ite, it;
        
        ite = childrenNames.iterator();
        // Listeners for this row index are removed from every field before any list entry is
        // removed.
        while(ite.hasNext()){
          ReportElement field = children.get((String)ite.next());
          
          // a. Usuwam Listenery pola dla indeksu == index
          field.removeListenersForIndex(index);
        }//while(ite.hasNext()){
        
        //
        // 2. Usuwam zaznaczony wiersz i wiersz po prawej stronie
        multiPanel.remove(multiRowPanel);
        // Both the container and the GridBagLayout forget the two components of the removed row.
        gridbag.removeLayoutComponent(multiRowPanel);
        multiPanel.remove(rightPane);
        gridbag.removeLayoutComponent(rightPane);
        
        // 3. Przechodzę przez wszystkie wiersze za usuwanym i przesuwam ich położenie
        for(int i = index ; i < (currentNumOfSections - 1) ; i++){
          // a. Pobieram kolejny komponent do podstawienia za usuwany
          JPanel nextMultiRowPanel = (JPanel) multiPanel.getComponent(2*i);
          // b. Analogicznie dla komponentu strony prawej
          JPanel nextRightPane = (JPanel) multiPanel.getComponent(2*i + 1);

          // c. Layout
          GridBagConstraints c = new GridBagConstraints();
          // After removal every later pair has moved down by two container positions, so the pair
          // now at 2*i and 2*i+1 gets grid row i. Removing row 1 of 4 moves former rows 2 and 3 to
          // grid rows 1 and 2.
          c.gridx = 0;
          c.gridy = i;
          c.anchor = GridBagConstraints.NORTHWEST;
          c.ipadx = 1;
          c.ipady = 1;
          c.weightx = 0.0;
          c.weighty = 0.0;
          gridbag.setConstraints(nextMultiRowPanel, c);
          //
          c.gridx = 1;
          c.gridy = i;
          c.anchor = GridBagConstraints.NORTHWEST;
          c.ipadx = 1;
          c.ipady = 1;
          c.weightx = 1.0;
          c.weighty = 0.0;
          gridbag.setConstraints(nextRightPane, c);
        }

        //
        // 6. Ustawiam prawidlowy layout dla bottomPane
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // The count is not yet lowered, so currentNumOfSections - 1 is the new row count, and the
        // filler takes the grid row just after the last remaining row.
        c.gridy = currentNumOfSections - 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        gridbag.setConstraints(bottomPane, c);

        //
        // 7. Uaktualniam zawartosc panelu.
        multiPanel.getLayout().layoutContainer(multiPanel);
        
        //
        // 8. Usuwam komorki z tablicy myGUIs i ze zbiorów pól podległych
        it = childrenNames.iterator();
        // Each field loses its entries at this row index.
        while(it.hasNext()){

          ReportElement field = children.get((String)it.next());

          // a. Usuwam komórki z tablicy myGUIs pola
          if(!field.myGUIs.isEmpty()){//chyba zawsze tablica jest
            //usuwam komorke wskazana przez index:
            field.myGUIs.remove(index);
            // For PoleNapis only the GUI entry is removed; all other fields also lose the value
            // and old value at this index.
            if(field.myType.equals("PoleNapis") == false){
              // b. Usuwam elementy wskazane przez index ze zbioru wartości
              field.theValues.remove(index);
              field.theOldValues.remove(index);
            }
          }//if(!myGUIs.isEmpty()){
        }//while(it.hasNext()){

        //9. Uaktualniam skrót aktualnej liczby wierszy multisekcji
        myGUIs.remove(index);
        // Removing from myGUIs and lowering the count keeps both in step with the fields' per-row
        // lists.
        currentNumOfSections -= 1;

        //10. Rozmiar
        // Definicja sekcji jest w ScrollPane
        int verticalSizeFactor = Integer.parseInt(liczbaSekcji);
        // Scroll area sized as in addNextRow from the new count, using the removed row panel's
        // preferred size as the row size.
        if(verticalSizeFactor==0){verticalSizeFactor=1;}
        if(currentNumOfSections <= verticalSizeFactor){verticalSizeFactor = currentNumOfSections;}
        // Same formula as in generateGUIObject: row width plus 22, (row height plus 1) times the
        // shown rows, plus filler height plus 3.
        multiScroll.setPreferredSize(
        new Dimension(multiRowPanel.getPreferredSize().width + 22,
                      (multiRowPanel.getPreferredSize().height + 1)*verticalSizeFactor
                       + bottomPane.getPreferredSize().height
                       + 3
                      )
        );
        
        //11. Ostatnia sprawa - uaktualnienie ScrollPane
        if(multiScroll.getParent().getParent() != null){
          // The page scroll pane is revalidated only when the multisection sits in a container, as
          // in addNextRow.
          JScrollPane pageScrollPane = (JScrollPane)multiScroll.getParent().getParent().getParent().getParent();
          pageScrollPane.validate();
        }
          
        // Example: rows 0 to 3 with rows 1 and 2 ticked. Row 1 is removed, index goes back to 0
        // and then up to 1, which now holds former row 2, so it is removed too. The loop then
        // checks index 1 again, now former row 3, and ends once the index reaches the new count 2.
        index--;
        
      }//if(bx.isSelected()){
      
    }//for(int index = 0 ; index < currentNumOfSections ; index++){
    
    // The list's capacity is trimmed to its new size.
    myGUIs.trimToSize();

    // Uaktualniam indeksy Listenerów pól po zmianie liczby wierszy multisekcji.
    Iterator it = childrenNames.iterator();
    String pole = "";
    ReportElement field = null;
    // After all removals every field gets the final row count through resetListenersIndexValues.
    while(it.hasNext()){
      pole = (String)it.next();
      field = children.get(pole);
      field.resetListenersIndexValues(currentNumOfSections);
    }//while(it.hasNext()){
    
    // Recalculation and redisplay follow at once only when immediateRefresh is set.
    if(immediateRefresh){
      //12. Uaktualniam wartości przeliczanych pol od razu.
      this.recalculate();
  
      //:::::::::::::::::::::::::::::
      //: 13. Wyświetlanie
      //:::::::::::::::::::::::::::::
      this.refresh();
    }
    
    // Only an interactive removal reports how many rows were deleted.
    if(checkMin) //jak checkMin, to oznacza usuwanie interaktywne, stąd informuję o usunięciu
      JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
      , "Usunięto "+numToRemove+phrase3
      , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
    
  }//void removeSelectedRows
  
  /** Metoda odpowiadająca za odpowiedni sposób wyświetlenia informacji o zmianie pola.
   */
  public void refresh(){

    // Focus is not moved during the redisplays started here; the flag is restored at the end.
    focusReposition = false;

    // 1. Get the proper display range to be used in refresh() method.
    String effectiveDisplayRange = "";
    // An empty range means no child asked for that step.
    String effectiveCalculationRange = "";
    // Scans the children for the widest calculation range and the widest display range their
    // triggers name. Ranges rank "S" below "P" below "R", and any range other than "S" or "P"
    // counts as "R"; each step only widens. For example, display ranges "S", "P" and "X" in turn
    // give "S", then "P", then "R".
    Iterator it = childrenNames.iterator();
    ReportElement el = null;
    ReportElement firstField = null;
    while(it.hasNext()){
      el = children.get((String)it.next());
      // firstField is the first child. It is non-null whenever a display range was found, since
      // that needs at least one child.
      if(firstField == null) firstField = el;
      
      // First is acl for calculations
      if(el.triggerCalculate){
        
        // "S" is taken only while nothing wider has been seen.
        if(el.triggerRange.equals("S")){
          if(effectiveCalculationRange.equals("")) effectiveCalculationRange = "S";
        }
        else if(el.triggerRange.equals("P")){
          if(effectiveCalculationRange.equals("S") || effectiveCalculationRange.equals("")) effectiveCalculationRange = "P";
        }
        else if(effectiveCalculationRange.equals("P")
                ||
                effectiveCalculationRange.equals("S")
                ||
                effectiveCalculationRange.equals("")
                ){
          effectiveCalculationRange = "R";
        }
      }

      // Second is acl for display
      if(el.triggerDisplay){
        
        // The display range is widened by the same rules, only for children with triggerDisplay
        // set.
        if(el.triggerRange.equals("S")){
          if(effectiveDisplayRange.equals("")) effectiveDisplayRange = "S";
          continue;
        }
        else if(el.triggerRange.equals("P")){
          if(effectiveDisplayRange.equals("S")
          ||
             effectiveDisplayRange.equals("")
          ){
            effectiveDisplayRange = "P";
          }
          continue;
        }
        else if(effectiveDisplayRange.equals("P")
                ||
                effectiveDisplayRange.equals("S")
                ||
                effectiveDisplayRange.equals("")
                ){
          effectiveDisplayRange = "R";
        }//if..else..
        
      }//if(el.triggerDisplay){
      
    }//while(it.hasNext()){

    // 2. First make a recalculation, based on the calculation range.
    if(!effectiveCalculationRange.equals("S")){
        
      // Range "S" needs no extra recalculation; "P" recalculates the parent, cast to Strona. An
      // empty range recalculates nothing.
      if(effectiveCalculationRange.equals("P")){
        ((Strona)parent).recalculate();
      }
      else if(effectiveCalculationRange.equals("R")){
        // Range "R" recalculates the whole report.
        ApplicationApp.getApplicationView().sprawozdanie.recalculate();
      }
    
    }//if(!effectiveCalculationRange.equals("S")){
    
    // 3. Then perform display of the field which causes the refresh().
    if(effectiveDisplayRange.equals("S")){
      // Range "S" rebuilds only this multisection, with the first field as caller and row 0.
      redisplay(firstField,0);
    }
    else if(effectiveDisplayRange.equals("P")){
      // For page, refresh page fields.
      if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")){
        // For "P" the redisplayed object depends on the display mode: this multisection in
        // "MultiSekcja" mode, the parent page in "Strona", "Zakres" and "Sprawozdanie" modes.
        // Other modes redisplay nothing.
        redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
    }
    else if(effectiveDisplayRange.equals("R")){
      // For range, refresh range fields.
      if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")){
        // For "R": this multisection in "MultiSekcja" mode, the parent page in "Strona", the
        // grandparent range in "Zakres", and the report in "Sprawozdanie".
        redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")){
        // Display current range
        ((Zakres)this.parent.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")){
        // Display current report
        ApplicationApp.getApplicationView().sprawozdanie.redisplay(firstField,0);
      }
    }
    
    // Focus moves are allowed again for later redisplays.
    focusReposition = true;

  }//void refresh

  /** Metoda odpowiada za sortowanie mSekcji wg. komparatora sekcji.
    
    @param increase true - sortuj wg. rosnącego ciągu wartości pola sortowania, false - nie = wg. malejącego
   * 
   */
  public void sortSections(boolean increase){

    // 1. Utworzyć kolekcję tablic, po jednej dla każdego pola
    ArrayList<Hashtable> buffValues = new ArrayList<Hashtable>();
    // Sorts rows by moving values, not components. All values and old values of every field except
    // PoleNapis are copied into one Hashtable per field keyed by row. The row indices go into a
    // SectionSortedList built with a SectionComparator for this multisection and the sort
    // direction, and each row position is then refilled from the original row the list places
    // there, followed by a GUI update.
    ArrayList<Hashtable> buffOldValues = new ArrayList<Hashtable>();
    Iterator ite = childrenNames.iterator();
    ReportElement field = null;
    int i = 0;
    // One value table and one old-value table per child, at the child's position in childrenNames;
    // the same counter i is used when reading and writing below.
    while(ite.hasNext()){
      field = children.get((String)ite.next());

      buffValues.add(i,new Hashtable());
      buffOldValues.add(i,new Hashtable());
      
      i++;
    }//while(ite.hasNext()){

    // 2. Przejść wszystkie sekcje z kaskady i przepisać je do tablic powyżej
    // Wszystkie pola sortowania muszą miec liczbę wartości = currentNumOfSections
    SectionSortedList sortedList = new SectionSortedList(new SectionComparator(this), increase);
    
    // Each field must hold currentNumOfSections values and old values. Hashtable rejects null, so
    // a null value or old value throws NullPointerException here.
    for(int j = 0 ; j < currentNumOfSections ; j++){ 
      
      // Dodaję indeks wiersza do listy sortowanej
      sortedList.add(Integer.valueOf(j));
        
      ite = childrenNames.iterator();
      i = 0;
      while(ite.hasNext()){
        field = children.get((String)ite.next());
        // PoleNapis keeps its tables empty and is left as it is.
        if(field.myType.equals("PoleNapis") == false){
          buffValues.get(i).put(j,field.theValues.get(j));
          buffOldValues.get(i).put(j,field.theOldValues.get(j));
        }
        i++;
      }//while(ite.hasNext()){

    }//for(int j = 0 ; j < currentNumOfSections ; j++){
    
    // 3. Rozlokować znów te pola w obrębie sekcji, posługując się SectionSortedList
    for(int j = 0 ; j < sortedList.size() ; j++){ 
      
      // Row j receives the values that belonged to row idx before sorting. If the list order is 2,
      // 0, 1, row 0 takes old row 2, row 1 takes old row 0 and row 2 takes old row 1. The
      // checkboxes and components stay in place; only their contents change.
      int idx = ((Integer)sortedList.get(j)).intValue();
      ite = childrenNames.iterator();
      i = 0;
      while(ite.hasNext()){
        field = children.get((String)ite.next());
        if(field.myType.equals("PoleNapis") == false){
          // Values are read from the copies, so overwriting row j never loses a value still needed
          // for a later position.
          field.theValues.set(j, (String)buffValues.get(i).get(idx));
          field.theOldValues.set(j,(String)buffOldValues.get(i).get(idx));
          // updateGUIFromValue shows the moved value in the row's component.
          field.updateGUIFromValue(j);
        }
        i++;
      }//while(ite.hasNext()){

    }//for(int j = 0 ; j < sortedList.size() ; j++){
    
  }//public void sortSections(boolean increase){

}
