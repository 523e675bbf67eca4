/*
 * Builds, shows, checks and refreshes one section of a report form: a grid of child field elements
 * drawn as a table, as bordered panels or as one continuous block. importXML fills the layout
 * settings and the column, position and row size lists. It is called directly or through
 * importDef, which parses a file first. It then creates the child fields and registers their ids
 * in the report held by the application view. generateGUIObject turns those lists and the children
 * into nested Swing panels, asking each field for its own GUI through getFieldGUI, and demo puts
 * the result in the main pane. display, recalculate and verify read myGUIs entry 0, so they need a
 * generated GUI; redisplay rebuilds that GUI in place and then moves keyboard focus onward,
 * climbing to later sections, pages and ranges when this section has no visible field left.
 */
package com.ixsanor.gus.application.elements;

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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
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
 * Klasa implementuje obiekt ReportElement, który odpowiada za sekcję sprawozdania.
 * Jest ona przechowywana w kolekcji children obiektu Strona.
 */
public class Sekcja extends ReportElement {
    
    // atrybuty sekcji
    public String nazwa = ""; // nazwa sekcji, która pojawiać się będzie (o ile wstawiona zostanie) jako widżet na jej początku
    /**
     * The literal "true" lets display() show the section without parsing anything; any other text
     * is parsed once as a BOOLEAN formula and the result is cached in calcFormulaWidocznosci.
     */
    public String formulaWidocznosci = "true"; // formuła wyliczająca widoczność sekcji
    /**
     * display() uses the literals "true" and "false" directly; any other text is parsed once as a
     * BOOLEAN formula into calcFormulaEdycji. importXML turns each backslash-n pair in the stored
     * attribute into a real line break before it lands here.
     */
    public String formulaEdycji = "true"; // formuła wyliczająca dostępność do edycji sekcji
    /**
     * Built lazily by display() on first use and reused afterwards, so a later change to
     * formulaWidocznosci has no effect until this is set back to null.
     */
    public CalculationNode calcFormulaWidocznosci = null; // obiekt wyliczeniowy do sprawdzania widoczności sekcji
    /**
     * Built lazily by display() the first time formulaEdycji is neither "true" nor "false", then
     * reused on every later call.
     */
    public CalculationNode calcFormulaEdycji = null; // obiekt wyliczeniowy do sprawdzania dostępności do edycji sekcji
    /**
     * generateGUIObject compares this with "S", "P" and "T"; any other value gives a section with
     * only its title row. importXML reads position definitions only when this is not "T", and row
     * heights only when it is not "S".
     */
    public String layout = "T"; // opcje to: P (panele), T (tabela), S (spojna)
    /**
     * Read only by the P and T layouts: when true they add a header row built from colProps,
     * headerHeight pixels tall, above the grid.
     */
    public boolean isHeader = true; // opcja na wyłączenie lub włączenie nagłówka
    /**
     * Kept as text and parsed with Integer.parseInt each time it is used, so it must hold a whole
     * number. Together with cols it fixes how many grid positions generateGUIObject walks: rows
     * times cols, e.g. 3 by 3 gives 9 positions.
     */
    public String rows = "3"; // zadeklarowana liczba wierszy tabeli
    /**
     * Positions per row. A position in row i, column j maps to fieldProps entry i*cols+j; with 3
     * columns, row 1, column 2 is entry 5.
     */
    public String cols = "3"; // zadeklarowana liczba kolumn tabeli
    
    /**
     * One ColumnProps per column. The P and T layouts index it by column number, so it needs at
     * least cols entries; importXML replaces it with one entry per child of the Kolumny element.
     */
    public Vector colProps = new Vector(); // wektor obiektów zawierających definicje własności obiektów kolumnowych (szerokości, wyświetlanie informacji itd)
    /**
     * One FieldProps per grid position in row-major order. The S layout reads every width, height
     * and flag from it; P reads only skip, nameYes and numYes; T does not read it at all.
     */
    public Vector fieldProps = new Vector(); // wektor obiektów definicji własności obiektów polowych
    /**
     * One RowProps per grid row; the P and T layouts use its height for every cell in that row, so
     * it needs at least rows entries.
     */
    public Vector rowProps = new Vector(); // wektor obiektów definicji własności wierszy (wysokości)
    
    /**
     * Used by importXML only when no Wiersze element exists: every row then gets this height, and
     * "28" when the attribute is missing too.
     */
    public String rowHeight = "28"; // domyślna wysokość wiersza (o ile nie deklarowane indywidualnie w rowProps)
    /**
     * Pixel height, as text, of every header cell in the P and T layouts.
     */
    public String headerHeight = "28"; // wysokość pierwszego wiersza, czyli nagłówka sekcji
    
    /**
     * "D" makes generateGUIObject insert the new GUI into myGUIs and getFieldGUI rebuild each
     * field with its values cleared. Any other value, which redisplay sets to "R" for a single
     * call, returns an unregistered GUI and keeps field values.
     */
    public String generationMode = "D"; // Tryb generowania obiektów GUI
    
    // Pomocnicze atrybuty kontrolne
    public boolean repaintRequested = false;
    /**
     * verify() resets and reads the report's flags of the same names, not these two.
     */
    public boolean hasBeenError = false;
    public boolean hasBeenWarning = false;
    
    /**
     * Konstruktor obiektu sekcji
     * 
     * Dodatkowo inicjuje domyślne obiekty deklaracji zachowań dla kolumn, pól i wierszy
     * 
     * @param id identyfikator obiektu sekcji
     * @param tName jego nazwa
     * @param tTip krótszy tooltip do userforma
     * @param resourceMap Mapa zasobów z MVC platformy Java
     */
    public Sekcja(String id, String tName, String tTip, ResourceMap resourceMap) {
        // Sets the list sizes to the defaults rows = "3" and cols = "3": 3 ColumnProps, 9
        // FieldProps and 3 RowProps, so a new section can be drawn before any import.
        this.elementId = id;
        this.toolTip = tTip;

        for (int i=0; i<Integer.parseInt(rows); i++) {
            for (int j=0; j<Integer.parseInt(cols); j++) {
                // Only row 0 creates column entries, which gives colProps exactly cols entries
                // however many rows there are.
                if (i == 0) this.colProps.add(j, new ColumnProps());
                // Row-major position index; with the default 3 columns, i = 2 and j = 1 gives
                // 2*3+1 = 7, the eighth of nine entries.
                int idx = i*(Integer.parseInt(cols)) + j;
                this.fieldProps.add(idx, new FieldProps());
            }
            // One RowProps per row, added after that row's positions so its index equals i.
            this.rowProps.add(i, new RowProps());
        }
    }
    
    /**
     * Metoda importująca sparsowane dane z elementu XML w Sprawozdaniu
     * @param current element XML importu
     */
    public void importXML(Element current) {
        // Accepts either a Sekcja element or a wrapper whose typ attribute is "Sekcja" and which
        // holds the Sekcja element as a child. Anything else shows an error dialog and returns
        // with the section unchanged.
        Element el;
        if (current.getName().equals("Sekcja")) {
            el = current;
        } else if (current.attributeValue("typ") != null && current.attributeValue("typ").equals("Sekcja")) {
            // In the wrapper case the first child named Sekcja becomes the source of every
            // attribute read below.
            el = current.element("Sekcja");
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,
                    "Oczekiwano pliku z definicją elementu typu: Sekcja",
                    "Błąd formatu pliku importowanego",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, null);
            return;
        }
        
        // The output id comes from idOut and falls back to the section's own elementId when that
        // attribute is absent.
        id = el.attributeValue("idOut");
        if (id == null) id = elementId;
        
        // nazwa is read as is; the label made from it in generateGUIObject keeps any HTML it
        // holds.
        nazwa = el.attributeValue("nazwa");
        String stn = nazwa;
        // HTML line breaks are removed only for the tree label, e.g. nazwa "Part A<BR>costs" gives
        // treeName "Sekcja 3: Part Acosts" for elementId "3".
        stn = stn.replace("<BR>", "");
        treeName = "Sekcja ".concat(elementId).concat(": ").concat(stn);
        // Formula attributes store a line break as backslash followed by n; replace turns each
        // such pair into a real newline, so a two-line formula keeps its shape. The attribute is
        // expected to be present.
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        // rozplanowanie supplies the layout code checked below and in generateGUIObject.
        layout = el.attributeValue("rozplanowanie");
        
        // Boolean.parseBoolean gives false for a missing attribute and for any text other than
        // "true" in any letter case.
        isHeader = Boolean.parseBoolean(el.attributeValue("naglowek"));
        // rows and cols stay as text; every later Integer.parseInt on them needs a whole number.
        rows = el.attributeValue("liczbaWierszy");
        cols = el.attributeValue("liczbaKolumn");
        headerHeight = el.attributeValue("wysokoscNaglowka");
        // A missing status defaults to "Edition".
        status = el.attributeValue("status"); if (status == null) status = "Edition";
        
        // Definicje własności kolumn
        colProps.clear();
        // colProps is cleared first, so the list matches the children of Kolumny exactly and in
        // order. Each child must carry every numeric attribute read below, since Integer.parseInt
        // fails on a missing one.
        Element kolumny = el.element("Kolumny");
        Iterator i = kolumny.elementIterator();
        while (i.hasNext()) {
            Element kolumna = (Element) i.next();
            ColumnProps cp = new ColumnProps();
            // szerokosc is the whole column width; the T layout uses it for an empty cell in a
            // column that has neither a name part nor a number part, and valueWidth otherwise.
            cp.width = Integer.parseInt(kolumna.attributeValue("szerokosc"));
            String s = kolumna.attributeValue("naglowek");
            // Header texts come back with real newlines here; generateGUIObject later turns each
            // newline into an HTML line break for the label.
            cp.header = s.replace("\\n", "\n");
            // wTymNazwa and wTymNumer switch the column's name and number parts on; both layouts
            // that read colProps add a name or number cell only when these are true.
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
        
        // Definicje zachowań pól
        if (!layout.equals("T")) {
            // For the T layout the existing fieldProps are kept, from the constructor or an
            // earlier import, since that layout does not read them. Otherwise every position
            // element inside every row element of Pozycje is appended in turn, giving the
            // row-major order that generateGUIObject indexes with i*cols+j.
            fieldProps.clear();
            Element pozycje = el.element("Pozycje");
            Iterator rowIt = pozycje.elementIterator();
            while (rowIt.hasNext()) {
                Element wiersz = (Element) rowIt.next();
                Iterator j = wiersz.elementIterator();
                while (j.hasNext()) {
                    Element pozycja = (Element) j.next();
                    FieldProps fp = new FieldProps();
                    fp.fieldWidth = Integer.parseInt(pozycja.attributeValue("szerokosc"));
                    fp.fieldHeight = Integer.parseInt(pozycja.attributeValue("wysokosc"));
                    // pominac sets skip: in the S and P layouts a skipped position shows parts of
                    // the current field without using it up, and the field's value moves on to the
                    // next position.
                    fp.skip = Boolean.parseBoolean(pozycja.attributeValue("pominac"));
                    // nazwa and numer here are flags, not texts: they say whether this position
                    // may show the field's own name or number panel.
                    fp.nameYes = Boolean.parseBoolean(pozycja.attributeValue("nazwa"));
                    fp.numYes = Boolean.parseBoolean(pozycja.attributeValue("numer"));
                    fp.nameWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNazwy"));
                    fp.numWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNumeru"));
                    fieldProps.add(fp);
                }
            }
        }
        
        // Definicje zachowań wierszy (przewidywane tylko dla tabel, dla sekcji spójnych niepotrzebne, dla paneli nadmiarowe)
        if (!layout.equals("S")) {
            // Row heights are read only for the P and T layouts; for S the earlier rowProps stay.
            // With a Wiersze element each child gives one row, in order.
            Element wiersze = el.element("Wiersze");
            if (wiersze != null) {
                // wysokości wierszy zapisane indywidualnie
                rowProps.clear();
                Iterator rowIt = wiersze.elementIterator();
                while (rowIt.hasNext()) {
                    Element kolejny = (Element) rowIt.next();
                    RowProps rp = new RowProps();
                    // The row height is read from the attribute named szerokosc.
                    rp.height = Integer.parseInt(kolejny.attributeValue("szerokosc"));
                    rowProps.add(rp);
                }
            } else {
                // jedna wysokość dla wszystkich wierszy
                rowHeight = el.attributeValue("wysokoscWiersza"); if (rowHeight == null) rowHeight = "28";
                // Without a Wiersze element one height is repeated for every row; e.g.
                // liczbaWierszy "4" and no wysokoscWiersza give four rows of height 28.
                rowProps.clear();
                for (int row=0; row<Integer.parseInt(rows); row++) {
                    RowProps rp = new RowProps();
                    rp.height = Integer.parseInt(rowHeight);
                    rowProps.add(rp);
                }
            }
        }
        // Field ids are registered in the report held by the application view, so the duplicate
        // check below sees fields from every section imported so far, plus the external field map.
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        
        // Definicje pól
        Element pola = el.element("Pola");
        if (pola != null) {
            for (Iterator fieldIt = pola.elementIterator(); fieldIt.hasNext();) {
                Element pole = (Element) fieldIt.next();
                String s = pole.getName(); 
                // The id from the XML may be replaced below when it is already taken.
                String poleId = pole.attributeValue("id"); 
                // Zabezpieczenie przed duplikacją ID
                if (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                    // A taken id gets "#2" appended, then "#3" and so on until a free one is
                    // found; e.g. with "A1" and "A1#2" both taken, the new field becomes "A1#3".
                    // The suffix is always built from the original id.
                    int count = 2;
                    String orgId = poleId;
                    poleId = orgId.concat("#").concat(Integer.toString(count));
                    while (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                        count++;
                        poleId = orgId.concat("#").concat(Integer.toString(count));
                    }
                }
                // The element name picks the field class. Each branch follows the same order:
                // register the id, create the field, add it as a child, record its position, set
                // myType, put it in fieldMap, and only then let the field read its own XML.
                // Element names other than the seven listed are skipped, and their computed id is
                // not registered.
                if (s.equals("PoleTekst")) {
                    root.fieldList.add(poleId);
                    // The resource map handed to each field is the one for ApplicationView, looked
                    // up through the running application instance.
                    PoleTekst newPole = new PoleTekst(poleId, "Pole tekstowe ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    // elementNum is computed after addChild, so the new id is already in the list
                    // searched; the third field added gets "2".
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    // myType is what getFieldGUI, verify and recalculate dispatch on, so it must
                    // match the class created here.
                    newPole.myType = "PoleTekst";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleLiczba")) {
                    root.fieldList.add(poleId);
                    PoleLiczba newPole = new PoleLiczba(poleId, "Pole liczbowe ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleLiczba";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleFormula")) {
                    root.fieldList.add(poleId);
                    PoleFormula newPole = new PoleFormula(poleId, "Pole formuła ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleFormula";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleSlownik")) {
                    root.fieldList.add(poleId);
                    PoleSlownik newPole = new PoleSlownik(poleId, "Pole słownikowe ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleSlownik";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleWybor")) {
                    root.fieldList.add(poleId);
                    PoleWybor newPole = new PoleWybor(poleId, "Pole wyboru ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleWybor";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleData")) {
                    root.fieldList.add(poleId);
                    PoleData newPole = new PoleData(poleId, "Pole daty ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleData";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleNapis")) {
                    root.fieldList.add(poleId);
                    PoleNapis newPole = new PoleNapis(poleId, "Pole napis ".concat(poleId), "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    addChild(newPole);
                    newPole.elementNum = Integer.toString(getChildrenNames().indexOf(newPole.elementId));
                    newPole.myType = "PoleNapis";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                }
            }
        }
        
        // Konwersja pól słownikowych dokonana w końcowym etapie importu i na poziomie sekcji.
        if (!childrenNames.isEmpty()) {
            // Runs only after every field of the section exists, because a dictionary field may
            // name a description field that appears later in the file. Each PoleSlownik's
            // idPolaOpisu is replaced by the resolved elementId, or by "" when there is no single
            // match.
            Iterator it = childrenNames.iterator();
            while (it.hasNext()) {
                ReportElement rel = children.get((String) it.next());
                if (rel instanceof PoleSlownik) {
                    PoleSlownik ps = (PoleSlownik) rel;
                    // getIdPolaOpisu reads the current childrenNames, so fields added to this
                    // section after import are not considered here.
                    ps.idPolaOpisu = getIdPolaOpisu(ps.idPolaOpisu);
                }
            }
        }
    }
    
    /**
     * Metoda wyszukująca unikalny identyfikator pola tekstowego określonego
     * w atrybucie idPolaOpisu słownika. Implementuje uproszczony algorytm wyszukiwania,
     * ograniczony do jednej sekcji.
     * @param orgIDPolaOpisu oryginalna zawartość atrybutu
     * @return prawidłowy unikalny identyfikator pola opisu
     */
    private String getIdPolaOpisu (String orgIDPolaOpisu) {
        // tu specjalna procedura wyszukująca prawidłowy i unikalny identyfikator pola opisu
        Iterator it = childrenNames.iterator();
        // Scans only this section's children and counts matches; when several match, the last
        // one's elementId is the one held.
        int n = 0;
        String idPolaOpisu = "";
        if (!childrenNames.isEmpty()) {
            while (it.hasNext()) {
                ReportElement rel = children.get((String) it.next());
                // A candidate is a single-line text field (obszar false) or a formula field of
                // default type "PoleTekstowe". Matching is by substring, so a renamed "P1#2" still
                // matches an original "P1". A sibling "P10" also contains "P1", which makes two
                // matches. An empty original, a field without a description field, matches none.
                if ((rel.myType.equals("PoleTekst") && !((PoleTekst) rel).obszar
                        || rel.myType.equals("PoleFormula") && ((PoleFormula) rel).typDomyslny.equals("PoleTekstowe"))
                        && !orgIDPolaOpisu.equals("") && rel.id.contains(orgIDPolaOpisu)) {
                    idPolaOpisu = rel.elementId;
                    n++;
                }
            }
        }

        // Exactly one match returns that field's elementId, e.g. the renamed id of the only
        // matching single-line text field. No match and two or more matches both return "", which
        // leaves the dictionary field with no description field.
        if (n == 0 || n > 1) { return ""; }
        return idPolaOpisu;
    }
    
    /**
     * Metoda importująca dane z pliku z definicją sekcji
     * 
     * Importuje dane korzystając z parsera SAX
     * 
     * @param inFileName nazwa pliku do importu
     */
    public void importDef(String inFileName) {
        // Reads a definition file with dom4j's SAXReader and hands its root element to importXML,
        // which accepts either a Sekcja root or a wrapper marked with typ "Sekcja".
        SAXReader reader = new SAXReader(); // zakłada się korzystanie z parsera SAX
        // wyłączenie zewnętrznych encji i zewnętrznych DTD
        try {
            // External general and parameter entities and external DTD loading are switched off
            // before reading, so the parser reads only the named file. If the parser rejects a
            // feature the error is logged and reading still goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The path is turned into a file URL. A name that does not form a valid URL is only
        // logged, and nothing is imported.
        URL url = null;
        try {
            // File.toURI resolves a relative name against the working directory and gives an
            // absolute file URL.
            url = new File(inFileName).toURI().toURL();
            try {
                // Read and parse failures are logged and shown to the user, not rethrown, so the
                // caller cannot tell a failed import from a successful one.
                Document document = reader.read(url);
                Element docRoot = document.getRootElement();
                
                // importXML decides whether the root is usable; a wrong root type shows its own
                // dialog and leaves the section unchanged.
                importXML(docRoot);
                
            } catch (DocumentException ex) {
                Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
                // The dialog names the file that could not be read; the exception itself goes only
                // to the log.
                JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Metoda generująca obiekt reprezentujący element
     * @return wskaźnik do obiektu reprezentującego element
     */
    public GUIObject generateGUIObject() {
        // Builds the section as nested Swing panels: sPanel stacks an optional title row, an
        // optional header row and the grid body vertically. The grid has rows times cols
        // positions; fields are taken from childrenNames in order, and positions with no field
        // left get empty sized placeholders so rows keep their width. The locals below are reused
        // from position to position and across layouts.
        JPanel sPanel = new JPanel(); // panel sekcji
        JPanel nPanel = null; // panel wiodący o nagłówka
        JPanel hPanel = null; // panel nagłówka
        JPanel tPanel = null; // panel tabeli formularza
        JPanel rPanel = null; // pomocniczy panel wiersza tabeli
        JPanel fPanel = null; // pomocniczy panel pola
        JPanel namePanel = null; // panel nazwy pola tabeli
        JPanel numPanel = null; // panel numeru pola tabeli
        JPanel valuePanel = null; // panel wartości pola tabeli
        JLabel label = null; // etykieta do wpisywania w nagłówki kolumn i nazwy pól
        String s = null;
        GUIObject gui = null;
        int nameWidth = 0, numWidth = 0, height = 0, fieldWidth = 0;
        
        // Title, header and body are stacked top to bottom in this order.
        sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));
        // The title row is added only when nazwa is non-empty; its width is matched to the last
        // grid row once the body exists.
        if (nazwa != null && nazwa.length() > 0) {
            nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
            // The "<HTML>" prefix makes JLabel render markup inside nazwa, so an HTML line break
            // in the name breaks the title line.
            label = new JLabel("<HTML>" + nazwa);
            label.setFont(new Font("Tahoma", Font.BOLD, 13));
            nPanel.add(label);
            sPanel.add(nPanel);
        }
        
        // Continuous layout: every size comes from the position's FieldProps, not from colProps or
        // rowProps, and there is no header row. A field's name, number and value parts may be
        // spread over several positions through skip entries.
        if (layout.equals("S")) {
            // rozplanownie spójne
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);
            // Index into childrenNames; it advances only when a field's value part has been placed
            // or the field is hidden, so one field can span several positions.
            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;
            int numOfFields = getNumOfChildren();
            // The three flags record which parts of the current field are already placed; all
            // three true means the field is finished and the next one may be fetched. They start
            // true so the first position fetches the first field.
            boolean valueRendered = true, nameRendered = true, numRendered = true;
            
            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));
            
            for (int i=0; i<numOfRows; i++) {
                rPanel = new JPanel();
                // Rows use a left-aligned FlowLayout with no gaps, so positions sit edge to edge.
                rPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                for (int j=0; j<numOfCols; j++) {
                    // Row-major index into fieldProps; fieldProps must cover all rows times cols
                    // positions, including those past the last field.
                    int poz = i*Integer.parseInt(cols) + j;
                    nameWidth = ((FieldProps) fieldProps.get(poz)).nameWidth;
                    numWidth = ((FieldProps) fieldProps.get(poz)).numWidth;
                    height = ((FieldProps) fieldProps.get(poz)).fieldHeight;
                    fieldWidth = ((FieldProps) fieldProps.get(poz)).fieldWidth;
                    
                    if (fieldCounter < numOfFields) {
                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);
                        
                        // tu jest przygotowanie fGUI
                        if (valueRendered && nameRendered && numRendered) {
                            // A field's GUI is generated once, at the first position it reaches;
                            // the flags go false so later skip positions reuse this gui instead of
                            // generating again.
                            gui = getFieldGUI(field);
                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }
                        
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        
                        // A skip position places parts of the current field without finishing it,
                        // so fieldCounter stays the same.
                        if (((FieldProps) fieldProps.get(poz)).skip) {
                            // własność pomijania wpływa na to co się renderuje
                            if (nameWidth > 0) {
                                // The field's own name panel goes to the first skip position whose
                                // nameYes is set and whose name is not yet placed. Any other
                                // position with nameWidth above zero gets an empty panel of that
                                // width. For a hidden field the name is only marked as placed.
                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                    if (gui != null && gui.visible) {
                                        namePanel = gui.namePanel; // !!! klamerka nazwy !!!
                                        fPanel.add(namePanel);
                                    }
                                    nameRendered = true;
                                } else {
                                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                    fPanel.add(namePanel);
                                }
                            }
                            // Same rule for the number part, using numYes and numWidth; a hidden
                            // field's number is marked as placed without adding its panel.
                            if (numWidth > 0) {
                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                    if (gui != null && gui.visible) {
                                        numPanel = gui.numPanel; // !!! klamerka nr !!!
                                        fPanel.add(numPanel);
                                    }
                                    numRendered = true;
                                } else {
                                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                                    fPanel.add(numPanel);
                                }
                            }
                            // Only a visible field puts a skipped position into the row, with an
                            // empty value slot of fieldWidth. For a hidden field the whole skipped
                            // position is left out of the row.
                            if (gui != null && gui.visible) {
                                valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                                fPanel.add(valuePanel);
                                
                                rPanel.add(fPanel);
                            }
                        } else {
                            // bez pomijania: if (!skip)
                            if (gui != null && gui.visible) {
                                // A non-skip position finishes the current field. E.g. position 0
                                // with skip and nameYes, then position 1 without skip and with
                                // numYes: position 0 shows the name and an empty value slot,
                                // position 1 an empty name slot, the number and then the value.
                                if (nameWidth > 0) {
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        namePanel = gui.namePanel; // !!! klamerka nazwy !!!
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
                                        numPanel = gui.numPanel; // !!! klamerka nr !!!
                                        fPanel.add(numPanel);
                                        numRendered = true;
                                    } else {
                                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                                        fPanel.add(numPanel);
                                    }
                                }
                                
                                // The field's own value panel is added here; Swing lets a
                                // component have one parent, so adding it takes it out of any
                                // container it was in before.
                                valuePanel = gui.valuePanel;
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                                
                                // Resetting the flags makes the next position fetch the following
                                // field.
                                fieldCounter++; // zwiększenie pozycji pola
                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {
                                // puste miejsce dla ukrytego pola:
                                fieldCounter++;
                                // A hidden field adds nothing to the row in this layout; it is
                                // only counted as done, so the row gets shorter rather than
                                // keeping a gap.
                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                        
                    } else {
                        // pusta pozycja gdy nie ma pola w danej pozycji panelu sekcji:
                        fPanel = new JPanel();
                        // Positions past the last field become empty slots sized by their
                        // FieldProps, with name and number slots only where those widths are above
                        // zero.
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        
                        if (nameWidth > 0) {
                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            namePanel.setPreferredSize(new Dimension(nameWidth, height));
                            fPanel.add(namePanel);
                        }
                        if (numWidth > 0) {
                            numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            numPanel.setPreferredSize(new Dimension(numWidth, height));
                            fPanel.add(numPanel);
                        }
                        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                        valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                        fPanel.add(valuePanel);
                        
                        rPanel.add(fPanel);
                    }
                }
                
                tPanel.add(rPanel);
            }
            
            // The title row takes the preferred width of the last grid row built, so its label
            // area lines up with the grid.
            if (nPanel != null) nPanel.setPreferredSize(new Dimension(rPanel.getPreferredSize().width, nPanel.getPreferredSize().height));
            sPanel.add(tPanel);
        } else if (layout.equals("P")) {
            // rozplanowanie panelowe
            if (isHeader) {
                // Panel layout: widths come from colProps by column and heights from rowProps by
                // row, while fieldProps supplies only skip, nameYes and numYes. Each header column
                // has a name cell when its name flag is on, a number cell when num is on, and
                // always a value cell, all headerHeight tall and bordered.
                hPanel = new JPanel();
                hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
                
                for (int i=0; i<colProps.size(); i++) {
                    if (((ColumnProps) colProps.get(i)).name) {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).nameWidth, Integer.parseInt(headerHeight)));
                        namePanel.setBorder(new EtchedBorder());
                        s = ((ColumnProps) colProps.get(i)).nameHeader;
                        // Stored header texts hold real newlines; each becomes an HTML line break
                        // so the label wraps at the same places.
                        s = s.replace("\n", "<BR>");
                        label = new JLabel("<HTML>" + s);
                        namePanel.add(label);
                        hPanel.add(namePanel);
                    }
                    if (((ColumnProps) colProps.get(i)).num) {
                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).numWidth, Integer.parseInt(headerHeight)));
                        numPanel.setBorder(new EtchedBorder());
                        s = ((ColumnProps) colProps.get(i)).numHeader;
                        s = s.replace("\n", "<BR>");
                        label = new JLabel("<HTML>" + s);
                        numPanel.add(label);
                        hPanel.add(numPanel);
                    }
                    valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).valueWidth, Integer.parseInt(headerHeight)));
                    valuePanel.setBorder(new EtchedBorder());
                    s = ((ColumnProps) colProps.get(i)).header;
                    s = s.replace("\n", "<BR>");
                    label = new JLabel("<HTML>" + s);
                    valuePanel.add(label);
                    hPanel.add(valuePanel);
                }
                // The border around the whole header row sits outside the borders of its cells.
                hPanel.setBorder(new EtchedBorder());
                sPanel.add(hPanel);
            }
            
            // Fields are consumed in childrenNames order with the same three-flag scheme as the
            // continuous layout.
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);
            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;
            int numOfFields = getNumOfChildren();
            boolean valueRendered = true, nameRendered = true, numRendered = true;
            
            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));
            
            for (int i=0; i<numOfRows; i++) {
                rPanel = new JPanel();
                // Rows use a horizontal BoxLayout and get an etched border, unlike the gapless
                // flow rows of the continuous layout.
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));
                for (int j=0; j<numOfCols; j++) {
                    
                    if (fieldCounter < numOfFields) {
                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);
                        
                        // tu jest przygotowanie fGUI
                        if (valueRendered && nameRendered && numRendered) {
                            // As in the continuous layout, the field's GUI is generated at the
                            // first position it reaches and reused by its skip positions.
                            gui = getFieldGUI(field);
                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }
                        
                        // poz indexes fieldProps for the skip and part flags only; every size here
                        // comes from colProps[j] and rowProps[i].
                        int poz = i*Integer.parseInt(cols) + j;
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        
                        // Unlike the continuous layout, a hidden field still fills its skipped
                        // position with empty panels, so the grid stays aligned. A name part
                        // appears only in columns whose ColumnProps.name is set; there nameYes
                        // decides between the field's own name panel and a bordered empty one.
                        if (((FieldProps) fieldProps.get(poz)).skip) {
                            // własność pomijania wpływa na to co się renderuje
                            if (((ColumnProps) colProps.get(j)).name)
                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                    if (gui != null && gui.visible) {
                                        namePanel = gui.namePanel; // !!! klamerka nazwy !!!
                                        fPanel.add(namePanel);
                                    } else {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                                        fPanel.add(namePanel);
                                    }
                                    nameRendered = true;
                                } else {
                                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                                    namePanel.setBorder(new EtchedBorder());
                                    fPanel.add(namePanel);
                                }
                            // Number part: drawn only in columns whose num flag is set, with the
                            // field's own number panel at the first eligible position and a
                            // bordered empty one elsewhere.
                            if (((ColumnProps) colProps.get(j)).num) {
                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                    if (gui != null && gui.visible) {
                                        numPanel = gui.numPanel; // !!! klamerka nr !!!
                                        fPanel.add(numPanel);
                                    } else {
                                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                                        fPanel.add(numPanel);
                                    }
                                    numRendered = true;
                                } else {
                                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                                    numPanel.setBorder(new EtchedBorder());
                                    fPanel.add(numPanel);
                                }
                            }
                            // The value slot of a skipped position is always empty: bordered when
                            // the field is visible, plain when it is hidden. fieldCounter stays,
                            // so the field continues at the next position.
                            if (gui != null && gui.visible) {
                                valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, ((RowProps) rowProps.get(i)).height));
                                valuePanel.setBorder(new EtchedBorder());
                                
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                            } else {
                                valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, ((RowProps) rowProps.get(i)).height));
                                
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                            }
                        } else {
                            // bez pomijania: if (!skip)
                            if (gui != null && gui.visible) {
                                // A non-skip position places any name or number part not yet
                                // placed, then the field's own value panel, and advances
                                // fieldCounter; cells that only fill space get an etched border.
                                if (((ColumnProps) colProps.get(j)).name) {
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        namePanel = gui.namePanel; // !!! klamerka nazwy !!!
                                        fPanel.add(namePanel);
                                        nameRendered = true;
                                    } else {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                                        namePanel.setBorder(new EtchedBorder());
                                        fPanel.add(namePanel);
                                    }
                                }
                                if (((ColumnProps) colProps.get(j)).num) {
                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                        numPanel = gui.numPanel; // !!! klamerka nr !!!
                                        fPanel.add(numPanel);
                                        numRendered = true;
                                    } else {
                                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                                        numPanel.setBorder(new EtchedBorder());
                                        fPanel.add(numPanel);
                                    }
                                }
                                // The field's own value panel goes in as is, sized by the field
                                // rather than by the column.
                                valuePanel = gui.valuePanel;
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                                
                                fieldCounter++; // zwiększenie pozycji pola
                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {
                                // puste miejsce dla ukrytego pola:
                                fPanel = new JPanel();
                                // A hidden field gets plain empty slots of the column's sizes and
                                // is counted, so the next field takes the next position and the
                                // grid keeps its shape.
                                fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                                
                                if (((ColumnProps) colProps.get(j)).name) {
                                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                                    fPanel.add(namePanel);
                                }
                                if (((ColumnProps) colProps.get(j)).num) {
                                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                                    fPanel.add(numPanel);
                                }
                                valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, ((RowProps) rowProps.get(i)).height));
                                fPanel.add(valuePanel);
                                
                                rPanel.add(fPanel);
                                
                                fieldCounter++; // zwiększenie pozycji pola
                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                    } else {
                        // pusta pozycja gdy nie ma pola w danej pozycji panelu sekcji:
                        fPanel = new JPanel();
                        // Positions past the last field get plain empty slots with the column's
                        // widths and the row's height.
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        
                        if (((ColumnProps) colProps.get(j)).name) {
                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                            fPanel.add(namePanel);
                        }
                        if (((ColumnProps) colProps.get(j)).num) {
                            numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                            fPanel.add(numPanel);
                        }
                        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                        valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, ((RowProps) rowProps.get(i)).height));
                        fPanel.add(valuePanel);
                        
                        rPanel.add(fPanel);
                    }
                }
                
                // Every row is bordered before being stacked, so the rows show as separate bands.
                rPanel.setBorder(new EtchedBorder());
                tPanel.add(rPanel);
            }
            
            // The title row takes the width of the last grid row, as in the continuous layout.
            if (nPanel != null) nPanel.setPreferredSize(new Dimension(rPanel.getPreferredSize().width, nPanel.getPreferredSize().height));
            sPanel.add(tPanel);
        } else if (layout.equals("T")) {
            // Table layout: each position holds exactly one field, whose complete component is put
            // straight into the row, and fieldCounter advances at every position. Skip entries and
            // fieldProps play no part. The header row is built as in the panel layout.
            if (isHeader) {
                hPanel = new JPanel();
                hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
                for (int i=0; i<colProps.size(); i++) {
                    if (((ColumnProps) colProps.get(i)).name) {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).nameWidth, Integer.parseInt(headerHeight)));
                        namePanel.setBorder(new EtchedBorder());
                        s = ((ColumnProps) colProps.get(i)).nameHeader;
                        s = s.replace("\n", "<BR>");
                        label = new JLabel("<HTML>" + s);
                        namePanel.add(label);
                        hPanel.add(namePanel);
                    }
                    if (((ColumnProps) colProps.get(i)).num) {
                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).numWidth, Integer.parseInt(headerHeight)));
                        numPanel.setBorder(new EtchedBorder());
                        s = ((ColumnProps) colProps.get(i)).numHeader;
                        s = s.replace("\n", "<BR>");
                        label = new JLabel("<HTML>" + s);
                        numPanel.add(label);
                        hPanel.add(numPanel);
                    }
                    valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).valueWidth, Integer.parseInt(headerHeight)));
                    valuePanel.setBorder(new EtchedBorder());
                    s = ((ColumnProps) colProps.get(i)).header;
                    s = s.replace("\n", "<BR>");
                    label = new JLabel("<HTML>" + s);
                    valuePanel.add(label);
                    hPanel.add(valuePanel);
                }
                hPanel.setBorder(new EtchedBorder());
                sPanel.add(hPanel);
            }
            
            // Positions are filled strictly in childrenNames order; with 3 columns the fourth
            // field starts row 1.
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);
            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;
            int numOfFields = getNumOfChildren();
            
            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));
            
            for (int i=0; i<numOfRows; i++) {
                rPanel = new JPanel();
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));
                for (int j=0; j<numOfCols; j++) {
                    
                    if (fieldCounter < numOfFields) {
                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = children.get(fieldId);
                        
                        // tu jest przygotowanie fGUI
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        // A field's GUI is generated afresh for each position; no state carries
                        // over between positions here.
                        gui = getFieldGUI(field);
                        // A visible field adds its whole component, which already holds its name,
                        // number and value parts, so its size comes from the field and not from
                        // colProps.
                        if (gui != null && gui.visible) {
                            rPanel.add((Component) gui.guiHandle);
                        } else {
                            // A hidden field is replaced by empty slots shaped like the column, so
                            // the columns stay aligned.
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            if (((ColumnProps) colProps.get(j)).name) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                                fPanel.add(namePanel);
                            }
                            if (((ColumnProps) colProps.get(j)).num) {
                                numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                                fPanel.add(numPanel);
                            }
                            valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            // A column with neither name nor number part gives the empty value
                            // slot the whole column width; otherwise the slot takes valueWidth
                            // beside the empty name and number slots. E.g. width 200, valueWidth
                            // 120 and name on give a slot of nameWidth, then one of 120.
                            if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {
                                int width = ((ColumnProps) colProps.get(j)).width;
                                valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(i)).height));
                            } else {
                                int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                                valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) rowProps.get(i)).height));
                            }
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                    } else {
                        // Positions past the last field get the same empty slots as a hidden
                        // field.
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                        if (((ColumnProps) colProps.get(j)).name) {
                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, ((RowProps) rowProps.get(i)).height));
                            fPanel.add(namePanel);
                        }
                        if (((ColumnProps) colProps.get(j)).num) {
                            numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, ((RowProps) rowProps.get(i)).height));
                            fPanel.add(numPanel);
                        }
                        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                        if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {
                            int width = ((ColumnProps) colProps.get(j)).width;
                            valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(i)).height));
                        } else {
                            int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                            valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) rowProps.get(i)).height));
                        }
                        fPanel.add(valuePanel);
                        rPanel.add(fPanel);
                    }
                    
                    // Counting at every position keeps field k at row k / cols and column k %
                    // cols; with 3 columns, field index 4 lands in row 1, column 1.
                    fieldCounter++; // zwiększenie pozycji pola
                }
                rPanel.setBorder(new EtchedBorder());
                tPanel.add(rPanel);
            }
            
            if (nPanel != null) nPanel.setPreferredSize(new Dimension(rPanel.getPreferredSize().width, nPanel.getPreferredSize().height));
            sPanel.add(tPanel);
        }
        
        // In "D" mode the new GUI is inserted at index 0 of myGUIs, moving any earlier entries up,
        // and display, verify and demo read index 0. In any other mode it is only returned, and
        // redisplay stores it at index 0 itself.
        if (generationMode.equals("D")) {
            // Tryb generowania Display
            myGUIs.add(0, new GUIObject(sPanel, sPanel));
            return myGUIs.get(0);
        } else {
            return new GUIObject(sPanel, sPanel);
        }
    }
    
    /**
     * Metoda wyzwalająca proces pobierania obiektu GUI
     * 
     * @param field Wskaźnik do obiektu pola, którego obiekt GUI będzie pobierany
     * @return obiekt GUI pola
     */
    private GUIObject getFieldGUI(ReportElement field) {
        // Gets a field's GUI by its myType, casting to the matching class for the
        // generateGUIObject(0) and display(0) calls. An unknown type returns null, which every
        // layout treats like a hidden field. display(0) runs only when a GUI came back.
        GUIObject fGUI;
        // "D" mode clears both the field's GUIs and its values, so the field is rebuilt from
        // scratch.
        if (generationMode.equals("D")) {
            // Tryb generowania Display
            field.myGUIs.clear();
            field.theValues.clear();
            if (field.myType.equals("PoleTekst")) {
                fGUI = ((PoleTekst) field).generateGUIObject(0);
                if (fGUI != null) ((PoleTekst) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleLiczba")) {
                fGUI = ((PoleLiczba) field).generateGUIObject(0);
                if (fGUI != null) ((PoleLiczba) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleFormula")) {
                fGUI = ((PoleFormula) field).generateGUIObject(0);
                if (fGUI != null) ((PoleFormula) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleWybor")) {
                fGUI = ((PoleWybor) field).generateGUIObject(0);
                if (fGUI != null) ((PoleWybor) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleData")) {
                fGUI = ((PoleData) field).generateGUIObject(0);
                if (fGUI != null) ((PoleData) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleNapis")) {
                fGUI = ((PoleNapis) field).generateGUIObject(0);
                if (fGUI != null) ((PoleNapis) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleSlownik")) {
                fGUI = ((PoleSlownik) field).generateGUIObject(0);
                if (fGUI != null) ((PoleSlownik) field).display(0);
                return fGUI;
            } else {
                // Unknown field types get no GUI.
                return null;
            }
        } else {
            // generowanie w trybie 'R':
            // czyścimy istniejące obiekty GUI
            field.myGUIs.clear();
            // "R" mode clears only the GUIs and keeps theValues. Each field is put into "R" mode
            // just for its generate call and then set to "D", not back to whatever mode it had
            // before.
            if (field.myType.equals("PoleTekst")) {
                ((PoleTekst) field).generationMode = "R";
                fGUI = ((PoleTekst) field).generateGUIObject(0);
                ((PoleTekst) field).generationMode = "D";
                if (fGUI != null) ((PoleTekst) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleLiczba")) {
                ((PoleLiczba) field).generationMode = "R";
                fGUI = ((PoleLiczba) field).generateGUIObject(0);
                ((PoleLiczba) field).generationMode = "D";
                if (fGUI != null) ((PoleLiczba) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleFormula")) {
                ((PoleFormula) field).generationMode = "R";
                fGUI = ((PoleFormula) field).generateGUIObject(0);
                ((PoleFormula) field).generationMode = "D";
                if (fGUI != null) ((PoleFormula) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleWybor")) {
                ((PoleWybor) field).generationMode = "R";
                fGUI = ((PoleWybor) field).generateGUIObject(0);
                ((PoleWybor) field).generationMode = "D";
                if (fGUI != null) ((PoleWybor) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleData")) {
                ((PoleData) field).generationMode = "R";
                fGUI = ((PoleData) field).generateGUIObject(0);
                ((PoleData) field).generationMode = "D";
                if (fGUI != null) ((PoleData) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleNapis")) {
                fGUI = ((PoleNapis) field).generateGUIObject(0);
                if (fGUI != null) ((PoleNapis) field).display(0);
                return fGUI;
            } else if (field.myType.equals("PoleSlownik")) {
                ((PoleSlownik) field).generationMode = "R";
                fGUI = ((PoleSlownik) field).generateGUIObject(0);
                ((PoleSlownik) field).generationMode = "D";
                if (fGUI != null) ((PoleSlownik) field).display(0);
                return fGUI;
            } else {
                return null;
            }
        }
    }
    
    /**
      * Metoda wyświetlająca sekcję w trybie testowym.
      */

    public void demo() {
        // Replaces whatever the main pane shows with this section alone, for testing. It reads
        // myGUIs.get(0), so generateGUIObject must have run in "D" mode first.
        ApplicationApp.getApplicationView().getMainPane().removeAll(); // Pozbywamy się poprzedniego
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        // The view menu is emptied and disabled while a single section is on show.
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Sekcji " + nazwa);
        // Errors from any earlier run are cleared so the list matches this section only.
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        // The section sits at cell (0,0) anchored to the top left with no weight, so it keeps its
        // preferred size; the two fillers added next take all spare room.
        GridBagLayout gridbag = new GridBagLayout();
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
        
        gridbag.setConstraints((Component) myGUIs.get(0).guiHandle, c);
        tempDispPanel.add((Component) myGUIs.get(0).guiHandle);
        
        // Dodajemy pionowy panel wypełniający resztę miejsca
        c = new GridBagConstraints();
        c.gridx = 0;
        // The vertical filler goes in column 0 of the next row with weighty 1.0, so spare height
        // collects below the section.
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0;
        c.weighty = 1.0;

        Component comp = new JPanel();
        gridbag.setConstraints(comp, c);
        tempDispPanel.add(comp);
        
        // Dodajemy poziomy panel wypełniający resztę miejsca
        c = new GridBagConstraints();
        // The horizontal filler takes row 1 beside the vertical one with weightx 1.0, so spare
        // width collects to the right.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 1.0;
        c.weighty = 0;

        comp = new JPanel();
        gridbag.setConstraints(comp, c);
        tempDispPanel.add(comp);
        
        // redisplay relies on this nesting: section panel inside tempDispPanel, inside the scroll
        // pane's viewport, inside the scroll pane.
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test sekcji: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);
        
        // startDemo runs before the pane is validated, so the new layout is computed with the demo
        // state in place.
        ApplicationApp.getApplication().startDemo();
        ApplicationApp.getApplicationView().getMainPane().validate();
    }
    
    /**
     * Metoda ustalająca widoczność oraz dostępność do edycji sekcji
     */
    public void display() {
        // Works on myGUIs entry 0, so a GUI must exist. Visibility is decided first; editability
        // is worked out only for a visible section, and a hidden one keeps the editable flag and
        // field states it had.
        GUIObject gui = myGUIs.get(0);
        if (formulaWidocznosci.equals("true")) {
            gui.visible = true;
        } else {
            if (calcFormulaWidocznosci == null) {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                // The formula is parsed against the report once; the optimised root node is cached
                // and reused on later calls.
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res;
            try {
                // A runtime error during evaluation shows the section rather than hiding it, and
                // the message goes to standard output.
                res = (Boolean) calcFormulaWidocznosci.calculateValue(0);
            } catch (RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        if (gui.visible) {
            ((Component) gui.guiHandle).setVisible(true);
            // The literals "true" and "false" skip the parser entirely.
            if (formulaEdycji.equals("true")) {
                gui.editable = true;
            } else if (formulaEdycji.equals("false")) {
                gui.editable = false;
            } else {
                if (calcFormulaEdycji == null) {
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                    calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                Boolean res;
                try {
                    // As for visibility, a failed evaluation counts as true, so the section stays
                    // editable.
                    res = (Boolean) calcFormulaEdycji.calculateValue(0);
                } catch (RuntimeException ex) {
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            // The result only switches the text components of the children; the section panel
            // itself stays enabled.
            if (gui.editable) {
                setContentEnabled(0);
            } else {
                setContentDisabled(0);
            }
        } else {
            ((Component) gui.guiHandle).setVisible(false);
        }
    }
    
    /**
     * Metoda włączająca pola sekcji jako gotowe do przyjmowania wartości z klawiatury
     * 
     * @param index pozycja obiektu GUI, którego zawartość jest modyfikowana
     */
    public void setContentEnabled(int index) {
        // Makes text components editable again only where the field's own GUI entry is marked
        // editable; components that are not a JTextComponent are left unchanged. Children without
        // GUIs are skipped, and index must be valid for every child that has GUIs.
        Iterator it = childrenNames.iterator();
        while (it.hasNext()) {
            ReportElement el = children.get((String) it.next());
            if (!el.myGUIs.isEmpty() && el.myGUIs.get(index).editable && el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                ((JTextComponent) el.myGUIs.get(index).componentHandle).setEditable(true);
            }
        }
    }
    
    /**
     * Metoda wyłączająca pola sekcji, a przez to zabraniająca ich modyfikacji z klawiatury
     * 
     * @param index pozycja obiektu GUI, którego zawartość jest modyfikowana
     */
    public void setContentDisabled(int index) {
        // Unlike setContentEnabled, this ignores each field's editable flag and locks every text
        // component of the section.
        Iterator it = childrenNames.iterator();
        while (it.hasNext()) {
            ReportElement el = children.get((String) it.next());
            if (!el.myGUIs.isEmpty() && el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                ((JTextComponent) el.myGUIs.get(index).componentHandle).setEditable(false);
            }
        }
    }
    
    /**
     * Metoda przeliczająca wartości pól formułowych sekcji
     */
    public void recalculate() {
        // Recomputes every PoleFormula child that has a GUI, using its cached formula, and writes
        // the result both to the component and to theValues entry 0. Other field types are left
        // alone.
        Iterator it = childrenNames.iterator();
        while (it.hasNext()) {
            ReportElement el = children.get((String) it.next());
            JFormattedTextField ftf;
            if (!el.myGUIs.isEmpty() && el.myType.equals("PoleFormula")) {
                // The previous value is saved first; theOldValues must already have an index 0,
                // since set is used, not add.
                if (!el.theValues.isEmpty()) {
                    el.theOldValues.set(0, el.theValues.get(0));
                }
                // typDomyslny "PoleLiczbowe" means a numeric formula whose component is a
                // JFormattedTextField; any other value is handled as text.
                if (((PoleFormula) el).typDomyslny.equals("PoleLiczbowe")) {
                    ftf = (JFormattedTextField) el.myGUIs.get(0).componentHandle;
                    // The formula is parsed as DOUBLE on first use and the node is cached on the
                    // field for later calls.
                    if (((PoleFormula) el).calcFormulaWartosci == null) {
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.parseFormula(((PoleFormula) el).formulaWartosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "DOUBLE", 0);
                        ((PoleFormula) el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                    }
                    String sValue = "";
                    Double res;
                    try {
                        res = (Double) ((PoleFormula) el).calcFormulaWartosci.calculateValue(0);
                    } catch (RuntimeException ex) {
                        // A failed evaluation shows 0.0 rather than leaving the old value.
                        res = 0.0;
                        System.out.println("Błąd wykonania formuły wartości: " + ex.getMessage());
                    }
                    ftf.setValue(res);
                    Object obj = null;
                    try {
                        // The numeric value is formatted with the field's own formatter. theValues
                        // then holds the text the user sees without grouping, not the raw double.
                        // If formatting fails or gives an empty string, "" is stored.
                        obj = ftf.getFormatter().valueToString(ftf.getValue());
                    } catch (ParseException ex) { }
                    if (obj != null && !obj.toString().equals("")) {
                        Double doubleValue = ((Number)ftf.getValue()).doubleValue();
                        try {
                            // Commas are removed from the formatted text, e.g. "1,234.5" is stored
                            // as "1234.5".
                            sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
                        } catch (ParseException ex) { }
                        el.theValues.set(0, sValue);
                    } else {
                        el.theValues.set(0, "");
                    }
                } else {
                    // Text formulas are parsed as STRING on first use and cached the same way.
                    if (((PoleFormula) el).calcFormulaWartosci == null) {
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.parseFormula(((PoleFormula) el).formulaWartosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "STRING", 0);
                        ((PoleFormula) el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                    }
                    String res;
                    try {
                        res = (String) ((PoleFormula) el).calcFormulaWartosci.calculateValue(0);
                    } catch (RuntimeException ex) {
                        // A failed text evaluation shows an empty string.
                        res = "";
                        System.out.println("Błąd wykonania formuły wartości: " + ex.getMessage());
                    }
                    ((JTextField) el.myGUIs.get(0).componentHandle).setText(res);
                    // theValues must already have an index 0, since set is used.
                    el.theValues.set(0, res);
                }
                // Only a changed value can trigger a redisplay; an unchanged result leaves the
                // screen as it is.
                if (!el.theValues.isEmpty() && !el.theOldValues.get(0).equals(el.theValues.get(0))) {
                    // A redisplay needs the view's redisplayAfterRecalculation setting, the
                    // field's triggerDisplay flag, and a display mode other than "Pole".
                    if (ApplicationApp.getApplicationView().redisplayAfterRecalculation && el.triggerDisplay && !ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                        // triggerRange "R" rebuilds the container shown in the current mode: the
                        // section, the page two levels up, or the range three levels up.
                        if (el.triggerRange.equals("R")) {
                            if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                ((Sekcja) el.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                ((MultiSekcja) el.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                ((Strona) el.parent.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                ((Zakres) el.parent.parent.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                // In report mode the report is three levels up when the page sits
                                // directly under it, and four when a range lies between them.
                                if (el.parent.parent.parent.myType.equals("Sprawozdanie")) {
                                    ((Sprawozdanie) el.parent.parent.parent).redisplay(el, 0);
                                } else {
                                    ((Sprawozdanie) el.parent.parent.parent.parent).redisplay(el, 0);
                                }
                            }
                        } else if (el.triggerRange.equals("P")) {
                            // triggerRange "P" rebuilds the field's page in the page, range and
                            // report modes, and only its section in the section modes.
                            if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                ((Sekcja) el.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                ((MultiSekcja) el.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                ((Strona) el.parent.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                ((Strona) el.parent.parent).redisplay(el, 0);
                            } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                ((Strona) el.parent.parent).redisplay(el, 0);
                            }
                        } else {
                            // Any other range rebuilds just the field's own section, typed by its
                            // parent's myType.
                            if (el.parent.myType.equals("Sekcja")) {
                                ((Sekcja) el.parent).redisplay(el, 0);
                            } else {
                                ((MultiSekcja) el.parent).redisplay(el, 0);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Metoda wywołująca mechanizm sprawdzenia poprawności wszystkich pól Sekcji
     */
    public void verify() {
        // Resets the report-wide error and warning flags and clears the error list, so the summary
        // below reflects only this run.
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenError = false;
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning = false;
        ApplicationApp.getApplicationView().errorList.clearErrorList(); // Czyścimy listę błędów
        
        // Sprawdzenie poprawności wprowadzenia
        if (myGUIs.get(0).visible) {
            // A hidden section is not checked and reports as correct. Each visible field of six
            // types is validated in mode "A"; PoleNapis, other types and hidden fields are
            // skipped. Each field needs a GUI at index 0.
            Iterator it = childrenNames.iterator();
            while (it.hasNext()) {
                ReportElement field = children.get((String) it.next());
                ArrayList<ValidationError> list;
                if (field.myType.equals("PoleTekst")) {
                    if (field.myGUIs.get(0).visible) {
                        // The field's background is reset before validation, so colours from an
                        // earlier run do not linger.
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        // Only a non-empty error list is added, labelled with the field's type.
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleTekst", list);
                    }
                } else if (field.myType.equals("PoleLiczba")) {
                    if (field.myGUIs.get(0).visible) {
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleLiczba", list);
                    }
                } else if (field.myType.equals("PoleFormula")) {
                    if (field.myGUIs.get(0).visible) {
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleFormula", list);
                    }
                } else if (field.myType.equals("PoleWybor")) {
                    if (field.myGUIs.get(0).visible) {
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleWybor", list);
                    }
                } else if (field.myType.equals("PoleSlownik")) {
                    if (field.myGUIs.get(0).visible) {
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleSlownik", list);
                    }
                } else if (field.myType.equals("PoleData")) {
                    if (field.myGUIs.get(0).visible) {
                        field.setDefaultBkColor(0);
                        list = field.validateField(0, "A"); // tryb weryfikacji to zawsze tryb "A"
                        if (list.size() > 0)
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, 0, "PoleData", list);
                    }
                }
            }
        }
            
        // Podsumowanie weryfikacji
        if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenError) {
            // A divider at or past its maximum means the error panel is hidden; resetting to
            // preferred sizes shows it.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes(); // pokazanie panelu z listą błędów
            }
            // The first dialog argument is a Yes/No option type, but the single "OK" option is the
            // only button shown.
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                    "Sekcja zawiera błędy",
                    "Informacja o sprawdzeniu poprawności sekcji",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, null);
        } else if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning) {
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes(); // pokazanie panelu z listą błędów
            }
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                    "Sekcja jest poprawna (zawiera jedynie błędy uznaniowe)",
                    "Informacja o sprawdzeniu poprawności sekcji",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, null);
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                    "Sekcja jest poprawna",
                    "Informacja o sprawdzeniu poprawności sekcji",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, null);
            // On success the error panel is hidden by moving the divider past its maximum by one
            // divider width.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() < ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                ApplicationApp.getApplicationView().getSplitPane().setDividerLocation(ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation() + ApplicationApp.getApplicationView().getSplitPane().getDividerSize());
            }
        }
    }
    
    /**
     * Metoda ponownie generująca i wyświetlająca sekcję, a następnie przenosząca focus
     * na kolejne widoczne pole
     * @param caller obiekt, który spowodował uruchomienie procedury redisplay
     * @param callerIndex indeks obiektu GUI wywołującego pola
     */
    public void redisplay(ReportElement caller, int callerIndex) {
        // The old GUI is kept so its slot in the container can still be found after the new one
        // replaces it in myGUIs.
        GUIObject gui = myGUIs.get(0);

        // Generation runs in "R" mode so the new GUI is not inserted into myGUIs and fields keep
        // their values; the mode goes back to "D" straight after.
        generationMode = "R";
        GUIObject newGUI = generateGUIObject();
        generationMode = "D";
        myGUIs.set(0, newGUI);
        
        // display() now works on the new GUI, since entry 0 has been replaced.
        display();
        
        // The old component's parent is expected to be the panel built by demo: a JPanel inside a
        // JViewport inside a JScrollPane. A section not placed in any container stops here, before
        // focus moves.
        JPanel tempDispPanel = (JPanel) ((Component) gui.guiHandle).getParent();
        if (tempDispPanel == null) return;
        JViewport view = (JViewport) tempDispPanel.getParent();
        JScrollPane tempScrollPane = (JScrollPane) view.getParent();
        // The new component takes the old one's slot index and GridBag constraints, so it appears
        // exactly where the old one was.
        for(int i=0; i<tempDispPanel.getComponentCount(); i++) {
            if (tempDispPanel.getComponent(i).equals(gui.guiHandle)) {
                GridBagLayout gridbag = (GridBagLayout) tempDispPanel.getLayout();
                GridBagConstraints c = gridbag.getConstraints((Component) gui.guiHandle);
                tempDispPanel.remove((Component) gui.guiHandle);
                gridbag.removeLayoutComponent((Component) gui.guiHandle);
                gridbag.setConstraints((Component) myGUIs.get(0).guiHandle, c);
                tempDispPanel.add((Component) myGUIs.get(0).guiHandle, i);
                break;
            }
        }
        // Refresh the panel and thus automatically refresh this scroll pane
        tempScrollPane.validate();
        
        // Finds the caller among this section's fields; only the first match is handled, after
        // which the loop breaks. If the caller is not a child here, focus does not move.
        int i=0;
        // Odzyskiwanie focusa na pojedynczym polu
        while (i<childrenNames.size()) {
            ReportElement field = children.get(childrenNames.get(i));
            if (field.elementId.equals(caller.elementId)) {
                // szukamy następnego widocznego pola
                boolean foundVisible = false;
                // The field right after the caller is tried first, with the caller's GUI index. A
                // field whose component is a JPanel gets focus on that panel's first child.
                if (i+1 < childrenNames.size()) {
                    ReportElement nextField = children.get(childrenNames.get(i+1));
                    if (!nextField.myGUIs.isEmpty() && nextField.myGUIs.get(callerIndex).visible) {
                        if (nextField.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                            ((Container) nextField.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                        } else {
                            ((Component) nextField.myGUIs.get(callerIndex).componentHandle).requestFocus();
                        }
                        foundVisible = true;
                    }
                }
                // When the next field is missing or hidden, the search widens according to the
                // view's display mode.
                if (!foundVisible) {
                    // focusujemy następujący po nim obiekt "gdzieś w prawo" w sprawozdaniu, czyli inny poziom wyżej
                    String mode = ApplicationApp.getApplicationView().displayMode;
                    // Report mode widens in steps: rest of this section, later sections on the
                    // page, later pages of the range, then the report's later ranges and pages
                    // with wrap-around.
                    if (mode.equals("Sprawozdanie")) {
                        // Starts at i+2, since the field at i+1 has already been tried.
                        for (int j=i+2; j<childrenNames.size(); j++) {
                            field = children.get(childrenNames.get(j));
                            if (field.myGUIs.isEmpty() || !(field.myGUIs.get(callerIndex).visible)) {
                                continue;
                            }
                            if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                                ((Container) field.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                            } else {
                                ((Component) field.myGUIs.get(callerIndex).componentHandle).requestFocus();
                            }
                            foundVisible = true;
                            break;
                        }
                        // 1. Bezpośrednie sąsiedztwo
                        if (!foundVisible) {
                            // Finds this section among its page's children, then looks at the
                            // sections after it in order. A plain section offers its fields' GUI
                            // entry 0; a MultiSekcja is tried copy by copy, x from 0 to
                            // currentNumOfSections - 1, using each field's entry x.
                            for (int k=0; k < parent.childrenNames.size(); k++) {
                                ReportElement section = parent.children.get(parent.childrenNames.get(k));
                                if (section.elementId.equals(elementId)) {
                                    // kolejne sekcje, również multisekcje
                                    for (int l=k+1; l<parent.childrenNames.size(); l++) {
                                        ReportElement nextSection = parent.children.get(parent.childrenNames.get(l));
                                        if (nextSection.myType.equals("Sekcja")) {
                                            if (nextSection.myGUIs.get(0).visible) {
                                                for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                    field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                        continue;
                                                    }
                                                    if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                        ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                    } else {
                                                        ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                    }
                                                    foundVisible = true;
                                                    break;
                                                }
                                                // The first visible field found ends the whole
                                                // neighbour search.
                                                if (foundVisible) break;
                                            }
                                        } else {
                                            // nextSection.myType.equals("MultiSekcja")
                                            if (((MultiSekcja) nextSection).myGUI.visible) {
                                                for (int x=0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
                                                    for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                        field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                            continue;
                                                        }
                                                        if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                            ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                        } else {
                                                            ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                        }
                                                        foundVisible = true;
                                                        break;
                                                    }
                                                    if (foundVisible) break;
                                                }
                                                if (foundVisible) break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 2. Sąsiedztwo regionalne
                        if (!foundVisible && parent.parent.myType.equals("Zakres")) {
                            // Runs only when the page belongs to a range. Later pages of the range
                            // are searched section by section in the same way, skipping hidden
                            // pages and sections.
                            for (int k=0; k < parent.parent.childrenNames.size(); k++) {
                                ReportElement page = parent.parent.children.get(parent.parent.childrenNames.get(k));
                                if (page.elementId.equals(parent.elementId)) {
                                    for (int l=k+1; l<parent.parent.childrenNames.size(); l++) {
                                        ReportElement nextPage = parent.parent.children.get(parent.parent.childrenNames.get(l));
                                        if (nextPage.myGUIs.get(0).visible) {
                                            for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                if (section.myType.equals("Sekcja")) {
                                                    if (section.myGUIs.get(0).visible) {
                                                        for (int n=0; n < section.childrenNames.size(); n++) {
                                                            field = section.children.get(section.childrenNames.get(n));
                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                continue;
                                                            }
                                                            // The main pane is switched to that page before
                                                            // focus is requested, so the focused field is on the
                                                            // page shown.
                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                            if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                            } else {
                                                                ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                            }
                                                            foundVisible = true;
                                                            break;
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                } else {
                                                    // section.myType.equals("MultiSekcja")
                                                    if (((MultiSekcja) section).myGUI.visible) {
                                                        for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                            for (int n=0; n < section.childrenNames.size(); n++) {
                                                                field = section.children.get(section.childrenNames.get(n));
                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                    continue;
                                                                }
                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                    ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                } else {
                                                                    ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                }
                                                                foundVisible = true;
                                                                break;
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                }
                                            }
                                            if (foundVisible) break;
                                        }
                                    }
                                }
                            }
                        }
                        // Jakiś obiekt trzeba wybrać - jeżeli go dotychczas nie wybraliśmy...
                        // 3. Następne zakresy w jednostce sprawozdawczej
                        if (!foundVisible) {
                            // Walks the report's children to find the one holding the caller's
                            // page: a range containing it, or the page itself when it sits
                            // directly under the report. caller.parent.parent is the caller's
                            // page.
                            for (int r=0; r < ApplicationApp.getApplicationView().sprawozdanie.childrenNames.size(); r++) {
                                ReportElement el = ApplicationApp.getApplicationView().sprawozdanie.children.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(r));
                                if (el.myType.equals("Zakres")) {
                                    for (int q=0; q < el.childrenNames.size(); q++) {
                                        ReportElement page = el.children.get(el.childrenNames.get(q));
                                        // The range at position r holds the caller's page; the
                                        // search continues with the top-level children after r.
                                        if (page.elementId.equals(caller.parent.parent.elementId)) {
                                            // A later range is searched page by page, skipping
                                            // hidden ranges and pages; any other top-level child
                                            // is searched as a page.
                                            for (int s=r+1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames.size(); s++) {
                                                ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(s));
                                                if (nel.myType.equals("Zakres")) {
                                                    if (nel.myGUIs.get(0).visible) {
                                                        for (int t=0; t<nel.childrenNames.size(); t++) {
                                                            ReportElement nextPage = nel.children.get(nel.childrenNames.get(t));
                                                            if (nextPage.myGUIs.get(0).visible) {
                                                                for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                                    ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                                    if (section.myType.equals("Sekcja")) {
                                                                        if (section.myGUIs.get(0).visible) {
                                                                            for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                                field = section.children.get(section.childrenNames.get(n));
                                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                                    continue;
                                                                                }
                                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                                    ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                                } else {
                                                                                    ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                                }
                                                                                foundVisible = true;
                                                                                break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                    } else {
                                                                        // section.myType.equals("MultiSekcja")
                                                                        if (((MultiSekcja) section).myGUI.visible) {
                                                                            for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                                for (int n=0; n < section.childrenNames.size(); n++) {
                                                                                    field = section.children.get(section.childrenNames.get(n));
                                                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                        continue;
                                                                                    }
                                                                                    ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                    if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                        ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                                    } else {
                                                                                        ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                                    }
                                                                                    foundVisible = true;
                                                                                    break;
                                                                                }
                                                                                if (foundVisible) break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                    }
                                                                }
                                                                if (foundVisible) break;
                                                            }
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                    
                                                } else {
                                                    // A top-level child that is not a range is searched
                                                    // directly as a page.
                                                    ReportElement nextPage = nel;
                                                    if (nextPage.myGUIs.get(0).visible) {
                                                        for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                            ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                            if (section.myType.equals("Sekcja")) {
                                                                if (section.myGUIs.get(0).visible) {
                                                                    for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                        field = section.children.get(section.childrenNames.get(n));
                                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                            continue;
                                                                        }
                                                                        ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                        if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                            ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                        } else {
                                                                            ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                        }
                                                                        foundVisible = true;
                                                                        break;
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                            } else {
                                                                // section.myType.equals("MultiSekcja")
                                                                if (((MultiSekcja) section).myGUI.visible) {
                                                                    for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                        for (int n=0; n < section.childrenNames.size(); n++) {
                                                                            field = section.children.get(section.childrenNames.get(n));
                                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                continue;
                                                                            }
                                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                            if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                            } else {
                                                                                ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                            }
                                                                            foundVisible = true;
                                                                            break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                            }
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                }
                                            }
                                            // Wrap-around: with nothing visible after r, the
                                            // search restarts at the report's first child and runs
                                            // up to and including r, so it may land back in the
                                            // caller's own range.
                                            if (!foundVisible) {
                                                for (int s=0; s < r + 1; s++) {
                                                    ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(s));
                                                    if (nel.myType.equals("Zakres")) {
                                                        if (nel.myGUIs.get(0).visible) {
                                                            for (int t=0; t<nel.childrenNames.size(); t++) {
                                                                ReportElement nextPage = nel.children.get(nel.childrenNames.get(t));
                                                                if (nextPage.myGUIs.get(0).visible) {
                                                                    for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                                        ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                                        if (section.myType.equals("Sekcja")) {
                                                                            if (section.myGUIs.get(0).visible) {
                                                                                for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                                    field = section.children.get(section.childrenNames.get(n));
                                                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                                        continue;
                                                                                    }
                                                                                    ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                    if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                                        ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                                    } else {
                                                                                        ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                                    }
                                                                                    foundVisible = true;
                                                                                    break;
                                                                                }
                                                                                if (foundVisible) break;
                                                                            }
                                                                        } else {
                                                                            // section.myType.equals("MultiSekcja")
                                                                            if (((MultiSekcja) section).myGUI.visible) {
                                                                                for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                                    for (int n=0; n < section.childrenNames.size(); n++) {
                                                                                        field = section.children.get(section.childrenNames.get(n));
                                                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                            continue;
                                                                                        }
                                                                                        ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                        if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                            ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                                        } else {
                                                                                            ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                                        }
                                                                                        foundVisible = true;
                                                                                        break;
                                                                                    }
                                                                                    if (foundVisible) break;
                                                                                }
                                                                                if (foundVisible) break;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                    } else {
                                                        ReportElement nextPage = nel;
                                                        if (nextPage.myGUIs.get(0).visible) {
                                                            for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                                ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                                if (section.myType.equals("Sekcja")) {
                                                                    if (section.myGUIs.get(0).visible) {
                                                                        for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                            field = section.children.get(section.childrenNames.get(n));
                                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                                continue;
                                                                            }
                                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                            if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                                ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                            } else {
                                                                                ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                            }
                                                                            foundVisible = true;
                                                                            break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                } else {
                                                                    // section.myType.equals("MultiSekcja")
                                                                    if (((MultiSekcja) section).myGUI.visible) {
                                                                        for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                            for (int n=0; n < section.childrenNames.size(); n++) {
                                                                                field = section.children.get(section.childrenNames.get(n));
                                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                    continue;
                                                                                }
                                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                    ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                                } else {
                                                                                    ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                                }
                                                                                foundVisible = true;
                                                                                break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                }
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                    }
                                                }
                                            }
                                            // Once the caller's page is found in a range, no
                                            // further ranges are scanned for it.
                                            break;
                                        }
                                    }
                                } else {
                                    // The caller's page sits directly under the report; the same
                                    // forward search and wrap-around follow from position r.
                                    if (el.elementId.equals(caller.parent.parent.elementId)) {
                                        for (int s=r+1; s < ApplicationApp.getApplicationView().sprawozdanie.childrenNames.size(); s++) {
                                            ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(s));
                                            if (nel.myType.equals("Zakres")) {
                                                if (nel.myGUIs.get(0).visible) {
                                                    for (int t=0; t<nel.childrenNames.size(); t++) {
                                                        ReportElement nextPage = nel.children.get(nel.childrenNames.get(t));
                                                        if (nextPage.myGUIs.get(0).visible) {
                                                            for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                                ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                                if (section.myType.equals("Sekcja")) {
                                                                    if (section.myGUIs.get(0).visible) {
                                                                        for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                            field = section.children.get(section.childrenNames.get(n));
                                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                                continue;
                                                                            }
                                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                            if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                                ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                            } else {
                                                                                ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                            }
                                                                            foundVisible = true;
                                                                            break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                } else {
                                                                    // section.myType.equals("MultiSekcja")
                                                                    if (((MultiSekcja) section).myGUI.visible) {
                                                                        for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                            for (int n=0; n < section.childrenNames.size(); n++) {
                                                                                field = section.children.get(section.childrenNames.get(n));
                                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                    continue;
                                                                                }
                                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                    ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                                } else {
                                                                                    ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                                }
                                                                                foundVisible = true;
                                                                                break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                }
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                    }
                                                    if (foundVisible) break;
                                                }
                                            } else {
                                                ReportElement nextPage = nel;
                                                if (nextPage.myGUIs.get(0).visible) {
                                                    for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                        ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                        if (section.myType.equals("Sekcja")) {
                                                            if (section.myGUIs.get(0).visible) {
                                                                for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                    field = section.children.get(section.childrenNames.get(n));
                                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                        continue;
                                                                    }
                                                                    ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                    if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                        ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                    } else {
                                                                        ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                    }
                                                                    foundVisible = true;
                                                                    break;
                                                                }
                                                                if (foundVisible) break;
                                                            }
                                                        } else {
                                                            // section.myType.equals("MultiSekcja")
                                                            if (((MultiSekcja) section).myGUI.visible) {
                                                                for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                    for (int n=0; n < section.childrenNames.size(); n++) {
                                                                        field = section.children.get(section.childrenNames.get(n));
                                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                            continue;
                                                                        }
                                                                        ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                        if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                            ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                        } else {
                                                                            ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                        }
                                                                        foundVisible = true;
                                                                        break;
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                                if (foundVisible) break;
                                                            }
                                                        }
                                                    }
                                                    if (foundVisible) break;
                                                }
                                            }
                                        }
                                        // Wrap-around for a page under the report: the first child
                                        // up to and including this page.
                                        if (!foundVisible) {
                                            for (int s=0; s < r + 1; s++) {
                                                ReportElement nel = ApplicationApp.getApplicationView().sprawozdanie.children.get(ApplicationApp.getApplicationView().sprawozdanie.childrenNames.get(s));
                                                if (nel.myType.equals("Zakres")) {
                                                    if (nel.myGUIs.get(0).visible) {
                                                        for (int t=0; t<nel.childrenNames.size(); t++) {
                                                            ReportElement nextPage = nel.children.get(nel.childrenNames.get(t));
                                                            if (nextPage.myGUIs.get(0).visible) {
                                                                for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                                    ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                                    if (section.myType.equals("Sekcja")) {
                                                                        if (section.myGUIs.get(0).visible) {
                                                                            for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                                field = section.children.get(section.childrenNames.get(n));
                                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                                    continue;
                                                                                }
                                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                                    ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                                } else {
                                                                                    ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                                }
                                                                                foundVisible = true;
                                                                                break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                    } else {
                                                                        // section.myType.equals("MultiSekcja")
                                                                        if (((MultiSekcja) section).myGUI.visible) {
                                                                            for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                                for (int n=0; n < section.childrenNames.size(); n++) {
                                                                                    field = section.children.get(section.childrenNames.get(n));
                                                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                        continue;
                                                                                    }
                                                                                    ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                                    if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                        ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                                    } else {
                                                                                        ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                                    }
                                                                                    foundVisible = true;
                                                                                    break;
                                                                                }
                                                                                if (foundVisible) break;
                                                                            }
                                                                            if (foundVisible) break;
                                                                        }
                                                                    }
                                                                }
                                                                if (foundVisible) break;
                                                            }
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                    
                                                } else {
                                                    ReportElement nextPage = nel;
                                                    if (nextPage.myGUIs.get(0).visible) {
                                                        for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                            ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                            if (section.myType.equals("Sekcja")) {
                                                                if (section.myGUIs.get(0).visible) {
                                                                    for (int n = 0; n < section.childrenNames.size(); n++) {
                                                                        field = section.children.get(section.childrenNames.get(n));
                                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                            continue;
                                                                        }
                                                                        ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                        if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                            ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                        } else {
                                                                            ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                        }
                                                                        foundVisible = true;
                                                                        break;
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                            } else {
                                                                // section.myType.equals("MultiSekcja")
                                                                if (((MultiSekcja) section).myGUI.visible) {
                                                                    for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                        for (int n=0; n < section.childrenNames.size(); n++) {
                                                                            field = section.children.get(section.childrenNames.get(n));
                                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                                continue;
                                                                            }
                                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                            if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                                ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                            } else {
                                                                                ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                            }
                                                                            foundVisible = true;
                                                                            break;
                                                                        }
                                                                        if (foundVisible) break;
                                                                    }
                                                                    if (foundVisible) break;
                                                                }
                                                            }
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                }
                                            }
                                        }
                                        // Stops the outer scan once the caller's page has been
                                        // handled.
                                        break;
                                    }
                                }
                            }
                        }
                        // Leaves the mode branch; the outer while loop then ends as well.
                        break;
                    } else if (mode.equals("Zakres")) {
                        // Range mode repeats the first two steps of report mode, without the
                        // report-level step. After the later pages of the page's parent, it wraps
                        // to that parent's pages from the first up to and including the current
                        // one.
                        for (int j=i+2; j<childrenNames.size(); j++) {
                            field = children.get(childrenNames.get(j));
                            if (field.myGUIs.isEmpty() || !(field.myGUIs.get(callerIndex).visible)) {
                                continue;
                            }
                            if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                                ((Container) field.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                            } else {
                                ((Component) field.myGUIs.get(callerIndex).componentHandle).requestFocus();
                            }
                            foundVisible = true;
                            break;
                        }
                        // 1. Bezpośrednie sąsiedztwo
                        if (!foundVisible) {
                            for (int k=0; k < parent.childrenNames.size(); k++) {
                                ReportElement section = parent.children.get(parent.childrenNames.get(k));
                                if (section.elementId.equals(elementId)) {
                                    // kolejne sekcje, również multisekcje
                                    for (int l=k+1; l<parent.childrenNames.size(); l++) {
                                        ReportElement nextSection = parent.children.get(parent.childrenNames.get(l));
                                        if (nextSection.myType.equals("Sekcja")) {
                                            if (nextSection.myGUIs.get(0).visible) {
                                                for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                    field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                        continue;
                                                    }
                                                    if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                        ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                    } else {
                                                        ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                    }
                                                    foundVisible = true;
                                                    break;
                                                }
                                                if (foundVisible) break;
                                            }
                                        } else {
                                            // nextSection.myType.equals("MultiSekcja")
                                            if (((MultiSekcja) nextSection).myGUI.visible) {
                                                for (int x=0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
                                                    for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                        field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                            continue;
                                                        }
                                                        if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                            ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                        } else {
                                                            ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                        }
                                                        foundVisible = true;
                                                        break;
                                                    }
                                                    if (foundVisible) break;
                                                }
                                                if (foundVisible) break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 2. Sąsiedztwo regionalne
                        if (!foundVisible) {
                            // The page's parent is searched without checking its type, unlike
                            // report mode.
                            for (int k=0; k < parent.parent.childrenNames.size(); k++) {
                                ReportElement page = parent.parent.children.get(parent.parent.childrenNames.get(k));
                                if (page.elementId.equals(parent.elementId)) {
                                    for (int l=k+1; l<parent.parent.childrenNames.size(); l++) {
                                        ReportElement nextPage = parent.parent.children.get(parent.parent.childrenNames.get(l));
                                        if (nextPage.myGUIs.get(0).visible) {
                                            for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                if (section.myType.equals("Sekcja")) {
                                                    if (section.myGUIs.get(0).visible) {
                                                        for (int n=0; n < section.childrenNames.size(); n++) {
                                                            field = section.children.get(section.childrenNames.get(n));
                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                continue;
                                                            }
                                                            ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                            if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                            } else {
                                                                ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                            }
                                                            foundVisible = true;
                                                            break;
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                } else {
                                                    // section.myType.equals("MultiSekcja")
                                                    if (((MultiSekcja) section).myGUI.visible) {
                                                        for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                            for (int n=0; n < section.childrenNames.size(); n++) {
                                                                field = section.children.get(section.childrenNames.get(n));
                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                    continue;
                                                                }
                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                    ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                } else {
                                                                    ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                }
                                                                foundVisible = true;
                                                                break;
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                }
                                            }
                                            if (foundVisible) break;
                                        }
                                    }
                                    // Wrap-around within the page's parent, including the current
                                    // page, so the search can come back to this section's own
                                    // page.
                                    if (!foundVisible) {
                                        for (int l=0; l<k+1; l++) {
                                            ReportElement nextPage = parent.parent.children.get(parent.parent.childrenNames.get(l));
                                            if (nextPage.myGUIs.get(0).visible) {
                                                for (int m=0; m<nextPage.childrenNames.size(); m++) {
                                                    ReportElement section = nextPage.children.get(nextPage.childrenNames.get(m));
                                                    if (section.myType.equals("Sekcja")) {
                                                        if (section.myGUIs.get(0).visible) {
                                                            for (int n=0; n < section.childrenNames.size(); n++) {
                                                                field = section.children.get(section.childrenNames.get(n));
                                                                if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                                    continue;
                                                                }
                                                                ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                                    ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                                } else {
                                                                    ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                                }
                                                                foundVisible = true;
                                                                break;
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                    } else {
                                                        // section.myType.equals("MultiSekcja")
                                                        if (((MultiSekcja) section).myGUI.visible) {
                                                            for (int x=0; x < ((MultiSekcja) section).currentNumOfSections; x++) {
                                                                for (int n=0; n < section.childrenNames.size(); n++) {
                                                                    field = section.children.get(section.childrenNames.get(n));
                                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                        continue;
                                                                    }
                                                                    ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) nextPage.myGUIs.get(0).guiHandle);
                                                                    if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                        ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                                    } else {
                                                                        ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                                    }
                                                                    foundVisible = true;
                                                                    break;
                                                                }
                                                                if (foundVisible) break;
                                                            }
                                                            if (foundVisible) break;
                                                        }
                                                    }
                                                }
                                                if (foundVisible) break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    } else if (mode.equals("Strona")) {
                        // Page mode stays on the current page: rest of this section, later
                        // sections, then from the page's first section up to and including this
                        // one. The main pane's selection is not changed.
                        for (int j=i+2; j<childrenNames.size(); j++) {
                            field = children.get(childrenNames.get(j));
                            if (field.myGUIs.isEmpty() || !(field.myGUIs.get(callerIndex).visible)) {
                                continue;
                            }
                            if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                                ((Container) field.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                            } else {
                                ((Component) field.myGUIs.get(callerIndex).componentHandle).requestFocus();
                            }
                            foundVisible = true;
                            break;
                        }
                        // 1. Bezpośrednie sąsiedztwo
                        if (!foundVisible) {
                            for (int k=0; k < parent.childrenNames.size(); k++) {
                                ReportElement section = parent.children.get(parent.childrenNames.get(k));
                                if (section.elementId.equals(elementId)) {
                                    // kolejne sekcje, również multisekcje
                                    for (int l=k+1; l<parent.childrenNames.size(); l++) {
                                        ReportElement nextSection = parent.children.get(parent.childrenNames.get(l));
                                        if (nextSection.myType.equals("Sekcja")) {
                                            if (nextSection.myGUIs.get(0).visible) {
                                                for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                    field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                    if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                        continue;
                                                    }
                                                    if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                        ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                    } else {
                                                        ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                    }
                                                    foundVisible = true;
                                                    break;
                                                }
                                                if (foundVisible) break;
                                            }
                                        } else {
                                            // nextSection.myType.equals("MultiSekcja")
                                            if (((MultiSekcja) nextSection).myGUI.visible) {
                                                for (int x=0; x < ((MultiSekcja) nextSection).currentNumOfSections; x++) {
                                                    for (int m=0; m<nextSection.childrenNames.size(); m++) {
                                                        field = nextSection.children.get(nextSection.childrenNames.get(m));
                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                            continue;
                                                        }
                                                        if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                            ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                        } else {
                                                            ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                        }
                                                        foundVisible = true;
                                                        break;
                                                    }
                                                    if (foundVisible) break;
                                                }
                                                if (foundVisible) break;
                                            }
                                        }
                                    }
                                    // Wrap-around over the page's sections includes this section,
                                    // so its first visible field can take the focus.
                                    if (!foundVisible) {
                                        for (int l=0; l<k+1; l++) {
                                            ReportElement prevSection = parent.children.get(parent.childrenNames.get(l));
                                            if (prevSection.myType.equals("Sekcja")) {
                                                if (prevSection.myGUIs.get(0).visible) {
                                                    for (int m=0; m < prevSection.childrenNames.size(); m++) {
                                                        field = prevSection.children.get(prevSection.childrenNames.get(m));
                                                        if (field.myGUIs.isEmpty() || !field.myGUIs.get(0).visible) {
                                                            continue;
                                                        }
                                                        if (field.myGUIs.get(0).componentHandle instanceof JPanel) {
                                                            ((Container) field.myGUIs.get(0).componentHandle).getComponent(0).requestFocus();
                                                        } else {
                                                            ((Component) field.myGUIs.get(0).componentHandle).requestFocus();
                                                        }
                                                        foundVisible = true;
                                                        break;
                                                    }
                                                    if (foundVisible) break;
                                                }
                                            } else {
                                                // prevSection.myType.equals("MultiSekcja")
                                                if (((MultiSekcja) prevSection).myGUI.visible) {
                                                    for (int x=0; x < ((MultiSekcja) prevSection).currentNumOfSections; x++) {
                                                        for (int m=0; m<prevSection.childrenNames.size(); m++) {
                                                            field = prevSection.children.get(prevSection.childrenNames.get(m));
                                                            if (field.myGUIs.isEmpty() || !field.myGUIs.get(x).visible) {
                                                                continue;
                                                            }
                                                            if (field.myGUIs.get(x).componentHandle instanceof JPanel) {
                                                                ((Container) field.myGUIs.get(x).componentHandle).getComponent(0).requestFocus();
                                                            } else {
                                                                ((Component) field.myGUIs.get(x).componentHandle).requestFocus();
                                                            }
                                                            foundVisible = true;
                                                            break;
                                                        }
                                                        if (foundVisible) break;
                                                    }
                                                    if (foundVisible) break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    } else if (mode.equals("Sekcja")) {
                        // Section mode stays inside this section: the fields after the caller,
                        // then from the first field round to the caller itself.
                        for (int j=i+2; j<childrenNames.size(); j++) {
                            field = children.get(childrenNames.get(j));
                            if (field.myGUIs.isEmpty() || !(field.myGUIs.get(callerIndex).visible)) {
                                continue;
                            }
                            if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                                ((Container) field.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                            } else {
                                ((Component) field.myGUIs.get(callerIndex).componentHandle).requestFocus();
                            }
                            foundVisible = true;
                            break;
                        }
                        if (!foundVisible) {
                            // Zaczynamy od początku sekcji
                            for (int j=0; j<i + 1; j++) {
                                // The wrap runs up to and including the caller, so a lone visible
                                // field takes the focus back.
                                field = children.get(childrenNames.get(j));
                                if (field.myGUIs.get(callerIndex).visible) {
                                    if (field.myGUIs.get(callerIndex).componentHandle instanceof JPanel) {
                                        ((Container) field.myGUIs.get(callerIndex).componentHandle).getComponent(0).requestFocus();
                                    } else {
                                        ((Component) field.myGUIs.get(callerIndex).componentHandle).requestFocus();
                                    }
                                    foundVisible = true;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                // pozostałe tryby wyświetlania nie są tu obsługiwane
                break;
            }
            // Advances only while the caller has not been found; every handled match leaves the
            // loop through break.
            i++;
        }
    }
    
}
