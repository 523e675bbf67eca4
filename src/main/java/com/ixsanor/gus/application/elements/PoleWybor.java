/*
 * Defines a report choice field that is loaded from XML and drawn either as a grid of check boxes
 * (rodzaj "R") or as a read-only combo box. Each instance index keeps its value as a string.
 * importXML or importDef fills the definition and the option list. generateGUIObject must then run
 * once for each instance index before display, updateGUIFromValue, validateField or the listener
 * methods, because all of them read myGUIs.get(index) and theValues.get(index). updateValueFromGUI
 * applies one chosen or cleared option and can trigger recalculation and redisplay of the
 * enclosing section, page or report. Visibility and editability come from formulas that are parsed
 * the first time they are needed and then cached.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleWyborActionListener;
import com.ixsanor.gus.application.listeners.PoleWyborFocusListener;
import com.ixsanor.gus.application.listeners.PoleWyborKeyListener;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.utils.MyButtonGroup;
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
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * A stored value is a "#"-joined list of options. Each option is its code padded to eight
 * characters, then ": ", then its name, so code "A1" with name "Tak" becomes "A1      : Tak".
 * checkFormat, the option list and the default value all use this same padding. That is why the
 * contains tests in generateGUIObject and setValue compare identical strings.
 */
public class PoleWybor extends ReportElement {

    public String nazwa = "";
    public String numer = "";
    /**
     * The literal "true" skips parsing in display and always shows the field; any other text is
     * parsed as a BOOLEAN formula.
     */
    public String formulaWidocznosci = "true";
    /**
     * Works like the visibility formula, but display also treats the literal "false" as a
     * read-only field without parsing.
     */
    public String formulaEdycji = "true";
    /**
     * Parsed form of formulaWidocznosci, built by the first display call that needs it and reused
     * while it is non-null; calcFormulaEdycji plays the same role for formulaEdycji.
     */
    public CalculationNode calcFormulaWidocznosci = null;
    public CalculationNode calcFormulaEdycji = null;
    /**
     * "R" selects the check-box rendering; every other value, including the empty default, gives a
     * combo box.
     */
    public String typ = "";
    /**
     * "O" makes the decode methods return the name part of each option; any other value makes them
     * return the code part.
     */
    public String typWartosci = "K";
    /**
     * Row and column counts of the check-box grid. They are read with Integer.parseInt, so they
     * must hold integer text whenever typ is "R".
     */
    public String wierszy = "1";
    public String kolumn = "1";
    /**
     * Options in the padded "code: name" form, in the order of the Wartosci elements. Check boxes
     * are created in this order, and validateField relies on box i matching entry i.
     */
    public ArrayList<String> valuesToChoose = new ArrayList();
    public GUIObject myGUI = null;
    /**
     * "D" makes generateGUIObject select the default value and insert it into theValues and
     * theOldValues. Any other mode shows whatever theValues already holds for the index.
     */
    public String generationMode = "D";
    public String automatyczne = "false";
    /**
     * Only matters when typ is "R": several boxes can be checked, and their options are stored
     * "#"-joined instead of replacing the value.
     */
    public boolean multiselect = false;
    /**
     * Used with String.split, where it is read as a regular expression, and with plain
     * String.replace; "#" has no special meaning in either.
     */
    public static final String separator = "#";

    /**
     * The three icons from the resource map go to ReportElement together with the display name. id
     * is kept as elementId, which later prefixes component names and validator ids.
     */
    public PoleWybor(String id, String tName, String tTip, ResourceMap resourceMap) {
        super(tName, resourceMap.getImageIcon("Icons.fieldWIcon")
                , resourceMap.getImageIcon("Icons.fieldWOK")
                , resourceMap.getImageIcon("Icons.fieldWError"));
        this.elementId = id;
        this.toolTip = tTip;
    }

    /**
     * Brings a "#"-separated list into the padded "code: name" form. "A1:Tak#B" becomes "A1      :
     * Tak#B       : B", because an item without a colon uses its text as both code and name. Empty
     * items are dropped, but a separator is written before every item that is not the first, so
     * "#A" yields "#A       : A". importXML uses it on wartoscDomyslna so the default matches
     * valuesToChoose entries.
     */
    public String checkFormat(String value) {
        String ret = "";

        // String.split drops trailing empty items, so "A#" gives one item and adds no separator.
        String[] items = value.split(PoleWybor.separator);

        for (int i = 0; i < items.length; i++) {
            if (!(items[i].isEmpty())) {
                if (i > 0) {
                    ret = ret + PoleWybor.separator;
                }
                if (items[i].indexOf(":") != -1) {
                    String kod = items[i].substring(0, items[i].indexOf(":")).trim();
                    String wartosc = items[i].substring(items[i].indexOf(":") + 1).trim();
                    // %1$-8s left-justifies the code in eight characters; a longer code is kept
                    // whole, not cut.
                    ret = ret + String.format("%1$-8s: ", kod).concat(wartosc);
                } else {
                    String kod = items[i];
                    String wartosc = kod;
                    ret = ret + String.format("%1$-8s: ", kod).concat(wartosc);
                }
            }
        }
        return ret;
    }

    /**
     * Turns a stored value back into codes or names and keeps the "#" positions. With typWartosci
     * "K", "A1      : Tak#B       : Nie" gives "A1#B"; with "O" it gives "Tak#Nie". In the code
     * form every non-empty item needs a colon, since substring(0, -1) throws.
     */
    public String decodeAllValue(String value) {
        String ret = "";

        String[] items = value.split(PoleWybor.separator);

        for (int i = 0; i < items.length; i++) {
            if (!(i == 0)) {
                ret = ret + PoleWybor.separator;
            }
            if (!(items[i].isEmpty())) {
                if (typWartosci.equals("O")) {
                    // The offset of +2 skips the colon and the single space that checkFormat
                    // writes after it.
                    ret = ret + items[i].substring(items[i].indexOf(":") + 2);
                } else {
                    ret = ret + items[i].substring(0, items[i].indexOf(":"));
                }
                // Trimming the growing result removes the padding left behind the code just
                // appended. Earlier codes were already trimmed while they were last.
                ret = ret.trim();
            }
        }
        return ret;
    }

    /**
     * Decodes only the first item, which is the whole value for single-choice fields.
     */
    public String decodeValue(String value) {
        return decodeValue(value, 0);
    }

    /**
     * Decodes only the item at position pos, in the same way as decodeAllValue. A position past
     * the end or an empty item yields "". For example, pos 1 of "A1      : Tak#B       : Nie" with
     * typWartosci "K" gives "B".
     */
    public String decodeValue(String value, int pos) {
        String ret = "";

        String[] items = value.split(PoleWybor.separator);

        if (pos < items.length) {
            ret = items[pos];
            if (!ret.isEmpty() && typWartosci.equals("O")) {
                ret = items[pos].substring(items[pos].indexOf(":") + 2);
            } else {
                if (!ret.isEmpty()) {
                    ret = items[pos].substring(0, items[pos].indexOf(":"));
                }
            }

            ret = ret.trim();
        }

        return ret;
    }

    public void setValue(String value, int index) {

        // This condition is true whenever the field is not a multiselect check-box group; combo
        // boxes and single-choice groups simply replace the value. In a multiselect group the
        // option is appended after "#" when the value is non-empty and does not already contain
        // it. It is set outright when the value is empty, and an option already present is
        // ignored. Example: "A       : x" plus "B       : y" gives "A       : x#B       : y". The
        // containment test is a substring match on the full padded option.
        if ((typ.equals("R") && !multiselect) || !(typ.equals("R"))) {
            theValues.set(index, value);
        } else if (multiselect
                && theValues.get(index).length() > 0
                && !theValues.get(index).contains(value)) {
            theValues.set(index, theValues.get(index) + PoleWybor.separator + value);
        } else {
            if (theValues.get(index).length() == 0
                    && !theValues.get(index).contains(value)) {
                theValues.set(index, theValues.get(index) + value);
            }
        }
    }

    /**
     * Deletes one option from the stored list. It first removes every "#option" occurrence, then
     * any bare occurrence, and finally one leading "#" left behind when the first item was
     * removed. Example with short options: removing "A" from "A#B#C" leaves "#B#C" after the
     * replacements and "B#C" after the last step, while removing "B" gives "A#C". An empty option
     * changes nothing except that leading-separator cleanup.
     */
    public void removeValue(String value, int index) {

        if (!(value.isEmpty())) {
            theValues.set(index, theValues.get(index).replace(PoleWybor.separator + value, ""));
            theValues.set(index, theValues.get(index).replace(value, ""));
        }

        if (theValues.get(index).startsWith(PoleWybor.separator)) {
            // replaceFirst takes a regular expression, and "#" matches itself there.
            theValues.set(index, theValues.get(index).replaceFirst(PoleWybor.separator, ""));
        }
    }

    /**
     * Counts the "#"-separated items of the stored value. split returns one empty item for an
     * empty string, so an empty value counts as 1, not 0.
     */
    public int valuesQuantity(int index) {

        String[] items = theValues.get(index).split(PoleWybor.separator);

        return items.length;

    }

    /**
     * Accepts either a PoleWybor element or a wrapper whose typ attribute is "PoleWybor" and which
     * contains one; any other element shows an error dialog and leaves the field unchanged. It
     * then reconciles the external id, copies the attributes, creates validator children and
     * rebuilds valuesToChoose. opis, formulaWidocznosci, formulaEdycji, wartoscDomyslna and the
     * Wartosci element must be present, since their values are dereferenced directly. The info
     * attributes, multiselect, status and automatyczne are optional.
     */
    public void importXML(Element current) {
        Element el;

        if (current.getName().equals("PoleWybor")) {
            el = current;
        } else {
            if (current.attributeValue("typ") == null
                    || !(current.attributeValue("typ").equals("PoleWybor"))) {

                Object[] options = {"OK"};
                JOptionPane.showOptionDialog(null
                        , "Oczekiwano pliku z definicj\u0105 elementu typu: PoleWybor"
                        , "B\u0142\u0105d formatu pliku importowanego"
                        , JOptionPane.YES_NO_OPTION
                        , JOptionPane.ERROR_MESSAGE
                        , null
                        , options
                        , null);
                return;
            }
            el = current.element("PoleWybor");
        }

//********* import *************
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;

        // idOut is the externally visible id; when it is absent the internal elementId is used.
        String newId = el.attributeValue("idOut");

        if (newId == null) {
            newId = this.elementId;
        }
        // External ids live in root.externalFieldMap as alias to elementId. A new alias is
        // registered only if the map and fieldList do not already hold it; on a clash id falls
        // back to elementId. When the alias is accepted, or when the id returns to elementId, the
        // previous id is removed from the map unless it was empty or elementId. Example: elementId
        // "p7", id "" and a free idOut "KOD1" add "KOD1" to "p7" and set id to "KOD1".
        if (!(newId.equals(id))) {
            if (!newId.equals(this.elementId)) {
                if (root.externalFieldMap.containsKey(newId)
                        || root.fieldList.contains(newId)) {
                    id = this.elementId;
                } else {
                    root.externalFieldMap.put(newId, this.elementId);
                    if (!id.equals("") && !id.equals(this.elementId)) {
                        root.externalFieldMap.remove(id);
                    }
                    id = newId;
                }
            } else {
                if (!id.equals("") && !id.equals(this.elementId)) {
                    root.externalFieldMap.remove(id);
                }
                id = newId;
            }

        }

        nazwa = el.attributeValue("nazwa");

        numer = el.attributeValue("numer");

        String os = el.attributeValue("opis");
        // The attribute stores line breaks as a backslash followed by "n"; they are turned back
        // into real newlines, and the formulas below get the same treatment.
        opis = os.replace("\\n", "\n");

        os = el.attributeValue("infoCzcionka");
        if (os != null) {
            infoCzcionka = os;
        }

        os = el.attributeValue("infoRozmiar");
        if (os != null) {
            // parseInt throws NumberFormatException on non-numeric text, and nothing here catches
            // it.
            infoRozmiar = Integer.parseInt(os);
        }

        os = el.attributeValue("infoWierszy");
        if (os != null) {
            infoWierszy = Integer.parseInt(os);
        }

        os = el.attributeValue("infoKolumn");
        if (os != null) {
            infoKolumn = Integer.parseInt(os);
        }

        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        // checkFormat brings the default into the padded option form, so generateGUIObject can
        // find valuesToChoose entries inside it with contains.
        defaultValue = checkFormat(el.attributeValue("wartoscDomyslna"));
        typ = el.attributeValue("rodzaj");
        wierszy = el.attributeValue("wierszy");
        kolumn = el.attributeValue("kolumn");
        // Boolean.parseBoolean gives false for a missing attribute, so an absent odswiez or
        // przelicz turns that trigger off.
        triggerDisplay = Boolean.parseBoolean(el.attributeValue("odswiez"));
        triggerCalculate = Boolean.parseBoolean(el.attributeValue("przelicz"));
        // zakres drives updateValueFromGUI. For recalculation, "S" means the section, "P" the page
        // and anything else the whole report. For redisplay, "R" follows the current view mode,
        // "P" means the page and anything else the parent section.
        triggerRange = el.attributeValue("zakres");
        triggerControl = el.attributeValue("walidacja");
        typWartosci = el.attributeValue("typWartosci");
        automatyczne = el.attributeValue("automatyczne");
        status = el.attributeValue("status");
        String ms = el.attributeValue("multiselect");
        if (ms != null) {
            // Reads the same attribute again, so the result equals parsing ms.
            multiselect = Boolean.parseBoolean(el.attributeValue("multiselect"));
        } else {
            multiselect = false;
        }

        // A missing status defaults to "Edition".
        if (status == null) {
            status = "Edition";
        }

        if (automatyczne == null) {
            automatyczne = "false";
        }

        // walidatory
        Element walidatory = el.element("Walidatory");

        if (walidatory != null) {
            for (Iterator i = walidatory.elementIterator(); i.hasNext();) {
                Element walidator = (Element) i.next();

                String s = walidator.getName();
                // Each validator gets the id elementId + ":" + next child number. Its elementNum
                // is its position in the children names after addChild, so addChild must run
                // before that lookup.
                String number = super.getNextChildNumber();
                String walidatorId = this.elementId.concat(":").concat(number);

                // Only WalidatorFormula and WalidatorWymagany children are created; other element
                // names inside Walidatory are skipped.
                if (s.equals("WalidatorFormula")) {
                    WalidatorFormula newWalidator = new WalidatorFormula(walidatorId,
                            "WalidatorFormula ",
                            "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorFormula";
                    newWalidator.importXML(walidator);
                } else if (s.equals("WalidatorWymagany")) {
                    WalidatorWymagany newWalidator = new WalidatorWymagany(walidatorId,
                            "WalidatorWymagany ",
                            "", Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorWymagany";
                    newWalidator.importXML(walidator);
                }

            }
        }

        // wartosc

        Element wartosci = el.element("Wartosci");

        // The list is cleared before it is refilled, so a re-import replaces the options instead
        // of extending them.
        valuesToChoose.clear();

        for (Iterator i = wartosci.elementIterator(); i.hasNext();) {
            Element wartosc = (Element) i.next();

            // Uses the same eight-character padding as checkFormat, so options and stored values
            // compare as equal strings.
            valuesToChoose.add(String.format("%1$-8s: ", wartosc.attributeValue("kod"))
                    .concat(wartosc.attributeValue("nazwa")));
        }
    }

    /**
     * Reads an XML definition file and passes its root element to importXML. The three parser
     * features stop the reader from fetching external general entities, external parameter
     * entities and external DTDs. setFeature throws SAXException when the underlying parser does
     * not support one of them, and that exception is only logged.
     */
    public void importDef(String inFileName) {
        SAXReader reader = new SAXReader();

        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Converting the file to a URL can raise MalformedURLException, which is only logged.
            Document document = reader.read(new File(inFileName).toURI().toURL());

            // Parse and URL errors are logged, parse errors also shown to the user, and the field
            // keeps its previous definition.
            importXML(document.getRootElement());
        } catch (MalformedURLException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds the Swing components for one instance: a horizontal box holding an optional
     * name-label panel, an optional number-label panel and the value panel. The value panel
     * contains the check boxes or combo box and an optional info button. Sizes and label placement
     * follow the parent Sekcja or MultiSekcja layout "S", "P" or "T"; for any other parent type
     * layout stays empty and no sizes are set. The result is inserted into myGUIs at index, which
     * shifts later instances. Returns null when the field gets no grid slot.
     */
    public GUIObject generateGUIObject(Integer index) {
        String parentType = parent.myType;

        String layout = "";
        String cols = "";
        String rows = "";
        int width = 0;
        int height = 0;
        Vector colVec = null;
        int columVecPoz = 0;
        Vector fieldVec = null;
        int fieldVecPoz = 0;

        int valueWidth = 0;
        int nameWidth = 0;
        int numWidth = 0;
        JPanel valuePanel = null;
        JPanel namePanel = null;
        JPanel numPanel = null;

        JPanel fPanel = new JPanel();
        int nRow = 0;
        int nCol = 0;
        boolean name = false;
        boolean num = false;
        JComboBox combo = null;
        JPanel boxPanel = null;

        // inSection decides whether row heights are read from the Sekcja or the MultiSekcja
        // rowProps.
        boolean inSection = true;

        if (parentType.equals("Sekcja")) {
            inSection = true;
            layout = ((Sekcja) parent).layout;
            cols = ((Sekcja) parent).cols;
            rows = ((Sekcja) parent).rows;
            colVec = ((Sekcja) parent).colProps;
            fieldVec = ((Sekcja) parent).fieldProps;
        } else if (parentType.equals("MultiSekcja")) {
            inSection = false;
            layout = ((MultiSekcja) parent).layout;
            cols = ((MultiSekcja) parent).cols;
            rows = ((MultiSekcja) parent).rows;
            colVec = ((MultiSekcja) parent).colProps;
            fieldVec = ((MultiSekcja) parent).fieldProps;
        }

        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

        String value = "";
        if (typ.equals("R")) {
            // The grid is wierszy by kolumn without gaps, and GridLayout fills it row by row in
            // option order.
            boxPanel = new JPanel(new GridLayout(Integer.parseInt(wierszy), Integer.parseInt(kolumn), 0, 0));
            MyButtonGroup group = new MyButtonGroup(defaultValue.isEmpty());
            JCheckBox check = null;
            for (int i = 0; i < valuesToChoose.size(); i++) {
                value = valuesToChoose.get(i);
                check = new JCheckBox(value.substring(value.indexOf(":") + 2));
                // The component name is elementId:index=code, and the code keeps its padding
                // spaces because only the text before the colon is cut.
                check.setName(elementId.concat(":").concat(index.toString()).concat("=").concat(value.substring(0, value.indexOf(":"))));
                boxPanel.add(check);
                // Without multiselect the boxes share one group; in multiselect mode each box is
                // independent.
                if (!multiselect) {
                    group.add(check);
                }
                // Each box's listeners receive the full padded option string, the same form that
                // setValue and removeValue store.
                check.addActionListener(new PoleWyborActionListener(this, index, value));
                check.addFocusListener(new PoleWyborFocusListener(this, index, value));
                check.addKeyListener(new PoleWyborKeyListener(this, index, value));
                if (generationMode.equals("D")) {
                    // Selection uses contains on the padded option, so a multiselect default such
                    // as "A       : x#B       : y" checks both boxes.
                    if (defaultValue.contains(value)) {
                        check.setSelected(true);
                    }
                } else {
                    if (theValues.get(index).contains(value)) {
                        check.setSelected(true);
                    }
                }
            }
            valuePanel.add(boxPanel);
        } else {
            // The combo shows names only; validateField maps the chosen name back to its full
            // option string.
            Vector model = new Vector();

            for (int i = 0; i < valuesToChoose.size(); i++) {
                value = valuesToChoose.get(i);
                model.add(value.substring(value.indexOf(":") + 2));
            }
            combo = new JComboBox(model);
            combo.setName(this.elementId.concat(":").concat(index.toString()));
            combo.setEditable(false);
            // Without a default, an empty first entry is put into the model. It is selected at the
            // end of this block when no stored value exists either.
            if (defaultValue.isEmpty()) {
                model.add(0, "");
            }
            if (generationMode.equals("D") && defaultValue != null && !defaultValue.isEmpty()) {
                // Selects the name part that follows the first colon and space of the default.
                combo.setSelectedItem(defaultValue.substring(defaultValue.indexOf(":") + 2));
            } else if (theValues.size() > index && !(theValues.get(index).isEmpty())) {
                combo.setSelectedItem(theValues.get(index).substring(theValues.get(index).indexOf(":") + 2));
            } else {
                combo.setSelectedItem("");
            }

            // The combo listeners get an empty option string. updateGUIFromValue and the listener
            // methods later find these listeners as the last registered ones.
            combo.addActionListener(new PoleWyborActionListener(this, index, ""));
            combo.addFocusListener(new PoleWyborFocusListener(this, index, ""));
            combo.addKeyListener(new PoleWyborKeyListener(this, index, ""));
            valuePanel.add(combo);
        }
        // The info button is added last to valuePanel, and resetListenersIndexValues and
        // removeListenersForIndex rely on finding it as the last component.
        myInfoDisplay = null;
        if (this.opis.length() > 0) {
            JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
            infoButton.setPreferredSize(new Dimension(20, 20));
            valuePanel.add(infoButton);
            infoButton.addActionListener(new InfoButtonActionListener(this, index));
            infoButton.setFocusable(false);
        }

        if (layout.equals("S")) {
            // idx is this field's position among its siblings. In the loop below, poz ends at the
            // fieldProps slot of the idx-th non-skipped entry, and skipCounter counts the skipped
            // slots directly before it. Example: skip flags [no, yes, yes, no] with idx 1 give poz
            // 3 and skipCounter 2.
            int idx = parent.childrenNames.indexOf(elementId);

            int counter = 0;
            int poz = 0;
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;

            for (poz = 0; poz < fieldVec.size(); poz++) {
                if (!((FieldProps) fieldVec.get(poz)).skip) {
                    if (counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                } else {
                    skipCounter++;
                }
            }

            // The loop found fewer non-skipped slots than this field's position, so no component
            // is built.
            if (!within) {
                return null;
            }

            // The skipped slots before the field can hold its name and number labels. Only the
            // first slot with a positive width and the matching flag is used, which nameIncluded
            // and numIncluded track.
            for (int pp = poz - skipCounter; pp < poz; pp++) {
                nRow = pp / Integer.parseInt(cols);

                nameWidth = ((FieldProps) fieldVec.get(pp)).nameWidth;
                numWidth = ((FieldProps) fieldVec.get(pp)).numWidth;
                height = ((FieldProps) fieldVec.get(pp)).fieldHeight;

                if (nameWidth > 0 && ((FieldProps) fieldVec.get(pp)).nameYes && !nameIncluded) {
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    fPanel.add(namePanel);
                    nameIncluded = true;
                }
                if (numWidth > 0 && ((FieldProps) fieldVec.get(pp)).numYes && !numIncluded) {
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    fPanel.add(numPanel);
                    numIncluded = true;
                }

            }

            {

                nRow = poz / Integer.parseInt(cols);

                nCol = poz - (nRow * Integer.parseInt(cols));
                // A slot beyond the declared row count gets no component.
                if (nRow >= Integer.parseInt(rows)) {
                    return null;
                }

                // Recombining row and column gives poz again, so the field's own slot is read.
                fieldVecPoz = nRow * Integer.parseInt(cols) + nCol;

                nameWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).nameWidth;
                numWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).numWidth;
                height = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldHeight;

                // The field's own slot adds a label whenever its width is positive and no skipped
                // slot supplied that label; the nameYes and numYes flags are not checked here.
                if (nameWidth > 0 && !nameIncluded) {
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    fPanel.add(namePanel);
                }
                if (numWidth > 0 && !numIncluded) {
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    fPanel.add(numPanel);
                }

                valueWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldWidth;
                valuePanel.setPreferredSize(new Dimension(valueWidth, height));
            }

        } else if (layout.equals("P")) {
            // Layout "P" uses the same slot search as "S", but widths come from the column's
            // colProps, heights from the row's rowProps, and every panel gets an etched border.
            int idx = parent.childrenNames.indexOf(elementId);

            int counter = 0;
            int poz = 0;
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;

            for (poz = 0; poz < fieldVec.size(); poz++) {
                if (!((FieldProps) fieldVec.get(poz)).skip) {
                    if (counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                } else {
                    skipCounter++;
                }
            }

            if (!within) {
                return null;
            }

            // Here a skipped slot gives a label only when both the slot's flag (nameYes or numYes)
            // and the column's flag allow it.
            for (int pp = poz - skipCounter; pp < poz; pp++) {

                nRow = pp / Integer.parseInt(cols);
                nCol = pp - (nRow * Integer.parseInt(cols));
                columVecPoz = nCol;
                if (((FieldProps) fieldVec.get(pp)).nameYes) {
                    name = ((ColumnProps) colVec.get(columVecPoz)).name;
                    if (name && !nameIncluded) {
                        nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                        if (inSection) {
                            namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                        } else {
                            namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                        }
                        namePanel.setBorder(new EtchedBorder());
                        // The vertical gap set next centres the label: half of the panel height
                        // minus the label height, less 4. With height 30 and a 16-pixel label it
                        // is (30 - 16) / 2 - 4 = 3.
                        JLabel label = new JLabel("<HTML>" + nazwa);
                        namePanel.add(label);
                        ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height - namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                        fPanel.add(namePanel);
                        nameIncluded = true;
                    }
                }
                if (((FieldProps) fieldVec.get(pp)).numYes) {
                    num = ((ColumnProps) colVec.get(columVecPoz)).num;
                    if (num && !numIncluded) {
                        numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                        if (inSection) {
                            numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                        } else {
                            numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                        }
                        numPanel.setBorder(new EtchedBorder());
                        JLabel label = new JLabel("<HTML>" + numer);
                        numPanel.add(label);
                        ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height - numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                        fPanel.add(numPanel);
                        numIncluded = true;
                    }
                }
            }

            {

                // The field's own slot: its column supplies the flags and widths, and its row
                // supplies the height.
                nRow = poz / Integer.parseInt(cols);
                nCol = poz - (nRow * Integer.parseInt(cols));
                columVecPoz = nCol;
                valuePanel.setBorder(new EtchedBorder());

                name = ((ColumnProps) colVec.get(columVecPoz)).name;
                num = ((ColumnProps) colVec.get(columVecPoz)).num;

                if (name && !nameIncluded) {
                    nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                    if (inSection) {
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                    namePanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height - namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                    fPanel.add(namePanel);
                }
                if (num && !numIncluded) {
                    numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    if (inSection) {
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                    numPanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height - numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                    fPanel.add(numPanel);
                }
                // With neither label in the column, the value panel takes the full column width;
                // otherwise it takes only valueWidth and leaves room for the labels.
                if (!name && !num) {
                    width = ((ColumnProps) colVec.get(columVecPoz)).width;
                    if (inSection) {
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                } else {
                    valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                    if (inSection) {
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                }
            }
        } else if (layout.equals("T")) {
            // Layout "T" places the field straight from its child index, with no skip handling and
            // no row bound. With cols 3, child index 4 sits in row 1, column 1, and the labels
            // follow only the column flags.
            nRow = parent.childrenNames.indexOf(elementId) / Integer.parseInt(cols);
            nCol = parent.childrenNames.indexOf(elementId) - (nRow * Integer.parseInt(cols));
            columVecPoz = nCol;
            valuePanel.setBorder(new EtchedBorder());

            name = ((ColumnProps) colVec.get(columVecPoz)).name;
            num = ((ColumnProps) colVec.get(columVecPoz)).num;

            if (name) {
                nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                if (inSection) {
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
                namePanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + nazwa);
                namePanel.add(label);
                ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height - namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                fPanel.add(namePanel);
            }
            if (num) {
                numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                if (inSection) {
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
                numPanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + numer);
                numPanel.add(label);
                ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height - numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                fPanel.add(numPanel);
            }
            if (!name && !num) {
                width = ((ColumnProps) colVec.get(columVecPoz)).width;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
            }

        }

        ((FlowLayout) valuePanel.getLayout()).setVgap((valuePanel.getPreferredSize().height - valuePanel.getComponent(0).getPreferredSize().height) / 2 - 2);
        // The gap set just before centres the first value component: with height 30 and a 24-pixel
        // combo it is (30 - 24) / 2 - 2 = 1.
        fPanel.add(valuePanel);

        // For "R" the component handle is the whole check-box panel and the default background
        // comes from it; for a combo it is the combo itself, with the value panel's background.
        if (typ.equals("R")) {
            myGUIs.add(index, new GUIObject(fPanel, boxPanel, namePanel, numPanel, valuePanel, boxPanel.getBackground()));
        } else {
            myGUIs.add(index, new GUIObject(fPanel, combo, namePanel, numPanel, valuePanel, valuePanel.getBackground()));
        }

        // Only default mode inserts values; in any other mode theValues and theOldValues must
        // already hold an entry for index.
        if (generationMode.equals("D")) {
            theValues.add(index, defaultValue);
            theOldValues.add(index, defaultValue);
        }

        return myGUIs.get(index);

    }

    /**
     * Replaces the main pane with a scroll pane that shows only instance 0 of this field. It
     * clears and disables the Widok menu, clears the error list and starts the application's demo
     * mode. generateGUIObject(0) must have run first, since myGUIs.get(0) is read.
     */
    public void demo() {
        ApplicationApp.getApplicationView().getMainPane().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);

        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Wyboru " + this.nazwa);

        ApplicationApp.getApplicationView().errorList.clearErrorList();

        JPanel tempDispPanel = new JPanel();
        tempDispPanel.add((Component) myGUIs.get(0).guiHandle);

        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(elementId));

        tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);

        ApplicationApp.getApplication().startDemo();

        ApplicationApp.getApplicationView().getMainPane().validate();

    }

    /**
     * Applies visibility and editability to one instance. A hidden instance also loses its
     * validation errors from the error list. A visible one gets its background reapplied, because
     * the colours depend on the editable flag.
     */
    public void display(int index) {

        GUIObject gui = myGUIs.get(index);
        if (formulaWidocznosci.equals("true")) {
            gui.visible = true;
        } else {
            // The formula is parsed against the report and cached in calcFormulaWidocznosci; later
            // calls reuse the cached node as long as it is non-null.
            if (calcFormulaWidocznosci == null) {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }

            Boolean res;
            try {
                res = (Boolean) calcFormulaWidocznosci.calculateValue(index);
            } catch (RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }

            gui.visible = res;

        }

        if (gui.visible) {
            ((Component) gui.guiHandle).setVisible(true);

            // The literals "true" and "false" skip parsing. Other text is parsed once and cached
            // like the visibility formula, and a run-time failure makes the field editable.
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
                    res = (Boolean) calcFormulaEdycji.calculateValue(index);
                } catch (RuntimeException ex) {
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }

                gui.editable = res;
            }

            if (gui.editable) {
                // Check boxes are switched one by one, because enabling or disabling a Swing
                // container does not reach its children.
                if (typ.equals("R")) {
                    int numOfOptions = ((JPanel) gui.componentHandle).getComponentCount();
                    for (int i = 0; i < numOfOptions; i++) {
                        ((JPanel) gui.componentHandle).getComponent(i).setEnabled(true);
                    }
                } else {
                    ((JComboBox) gui.componentHandle).setEnabled(true);
                }
            } else {
                if (typ.equals("R")) {
                    int numOfOptions = ((JPanel) gui.componentHandle).getComponentCount();
                    for (int i = 0; i < numOfOptions; i++) {
                        ((JPanel) gui.componentHandle).getComponent(i).setEnabled(false);
                    }
                } else {
                    ((JComboBox) gui.componentHandle).setEnabled(false);
                }
            }

            // Enabled and disabled instances use different colours, so the recorded colour state
            // is reapplied after editable may have changed.
            resetBackgroundColor(index);
        } else {
            ((Component) gui.guiHandle).setVisible(false);
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleWybor");
        }
    }

    /**
     * Applies one user change: a selected option goes through setValue and a cleared one through
     * removeValue. If the result equals theOldValues at index, which this method never updates,
     * nothing else happens. Otherwise the chosen area is recalculated when przelicz was set, and
     * redisplayed when odswiez was set. The container depends on triggerRange and the current view
     * mode.
     */
    public void updateValueFromGUI(int index, String value, boolean selected) {
        if(selected){
            setValue(value, index);
        }else{
            removeValue(value, index);
        }

        if (theOldValues.get(index).equals(theValues.get(index))) {
            return;
        }

        if (triggerCalculate) {
            // "S" recalculates the parent section, "P" the page two levels up, and any other range
            // the whole report.
            if (triggerRange.equals("S")) {
                if (parent.myType.equals("Sekcja")) {
                    ((Sekcja) parent).recalculate();
                } else {
                    ((MultiSekcja) parent).recalculate();
                }
            } else if (triggerRange.equals("P")) {
                ((Strona) parent.parent).recalculate();
            } else {
                ApplicationApp.getApplicationView().sprawozdanie.recalculate();
            }
        }
        if (triggerDisplay) {
            if (!(ApplicationApp.getApplicationView().displayMode.equals("Pole"))) {
                // With range "R" the redisplayed container is the one the current view mode shows,
                // reached by walking parent links upward from the field.
                if (triggerRange.equals("R")) {
                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                        ((Sekcja) parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                        ((MultiSekcja) parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                        ((Strona) parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                        ((Zakres) parent.parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                        // In the report view, the report is cast from the third ancestor when that
                        // ancestor is of type Sprawozdanie, and from the fourth ancestor
                        // otherwise.
                        if (parent.parent.parent.myType.equals("Sprawozdanie")) {
                            ((Sprawozdanie) parent.parent.parent).redisplay(this, index);
                        } else {
                            ((Sprawozdanie) parent.parent.parent.parent).redisplay(this, index);
                        }
                    }
                } else if (triggerRange.equals("P")) {
                    // Range "P" redisplays the page in the Strona, Zakres and Sprawozdanie views;
                    // the section views redisplay only their section.
                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                        ((Sekcja) parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                        ((MultiSekcja) parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                        ((Strona) parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                        ((Strona) parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                        ((Strona) parent.parent).redisplay(this, index);
                    }
                } else {
                    // Any other range redisplays only the parent section or multi-section.
                    if (parent.myType.equals("Sekcja")) {
                        ((Sekcja) parent).redisplay(this, index);
                    } else {
                        ((MultiSekcja) parent).redisplay(this, index);
                    }
                }
            } else {
                // In the single-field view "Pole" only this instance is refreshed.
                display(index);
            }
        }
    }

    @Override
    public void updateGUIFromValue(int index) {
        // Pushes the stored value into the widgets. A check box matches when its label text occurs
        // anywhere in the value. Single-choice groups only gain selections here, while multiselect
        // groups also clear boxes whose label is missing. An empty value leaves the boxes
        // untouched.
        String value = theValues.get(index);

        if (typ.equals("R")) {
            Component[] ctab = ((Container) myGUIs.get(index).componentHandle).getComponents();
            if (!value.isEmpty()) {
                if (!multiselect) {
                    for (int i = 0; i < ctab.length; i++) {
                        if (value.contains(((JCheckBox) ctab[i]).getText()) && !((JCheckBox) ctab[i]).isSelected()) {
                            ((JCheckBox) ctab[i]).setSelected(true);
                        }
                    }
                } else {
                    for (int i = 0; i < ctab.length; i++) {
                        if (value.contains(((JCheckBox) ctab[i]).getText())) {
                            if (!((JCheckBox) ctab[i]).isSelected()) {
                                ((JCheckBox) ctab[i]).setSelected(true);
                            }
                        } else {
                            if (((JCheckBox) ctab[i]).isSelected()) {
                                ((JCheckBox) ctab[i]).setSelected(false);
                            }
                        }
                    }
                }
            }
        } else {
            // For a combo, the last action listener is removed while the selection changes, so the
            // programmatic change does not fire it. Re-adding it afterwards keeps it last for the
            // next lookup. Example: the value "B       : Nie" trims to "Nie" after the colon and
            // selects the model entry "Nie"; with no match, index 0 stays selected.
            Component comp = (Component) myGUIs.get(index).componentHandle;
            ComboBoxModel model = ((JComboBox) comp).getModel();
            ActionListener[] al = comp.getListeners(ActionListener.class);
            ActionListener theListener = al[al.length - 1];
            ((JComboBox) comp).removeActionListener(theListener);
            ((JComboBox) myGUIs.get(index).componentHandle).setSelectedIndex(0);
            if (!value.isEmpty()) {
                for (int i = 0; i < model.getSize(); i++) {
                    if (value.substring(value.indexOf(":") + 1).trim().equals((String) model.getElementAt(i))) {
                        ((JComboBox) comp).setSelectedIndex(i);
                    }
                }
            }
            ((JComboBox) comp).addActionListener(theListener);
        }
    }

    /**
     * Reapplies the colour state recorded in setColor: 'D' default, 'W' warning, 'E' error. Any
     * other mark only prints a message.
     */
    public void resetBackgroundColor(int index) {
        if (myGUIs.get(index).setColor == 'D') {
            setDefaultBkColor(index);
        } else if (myGUIs.get(index).setColor == 'W') {
            setWarningBkColor(index);
        } else if (myGUIs.get(index).setColor == 'E') {
            setErrorBkColor(index);
        } else {
            System.out.println("Error - no color!");
        }
    }

    /**
     * Colours each check box, or the value panel for a combo; read-only instances get the disabled
     * colour. Recording 'D' lets resetBackgroundColor restore this state after editability
     * changes.
     */
    public void setDefaultBkColor(int index) {
        if (typ.equals("R")) {
            if (myGUIs.get(index).editable) {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(myGUIs.get(index).defaultBkColor);
                }
            } else {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(ApplicationView.disabledBkColor);
                }
            }
        } else {
            if (myGUIs.get(index).editable) {
                myGUIs.get(index).valuePanel.setBackground(myGUIs.get(index).defaultBkColor);
            } else {
                myGUIs.get(index).valuePanel.setBackground(ApplicationView.disabledBkColor);
            }
        }
        myGUIs.get(index).setColor = 'D';
    }

    /**
     * Same pattern as setDefaultBkColor, using the error colours, and records 'E'.
     */
    public void setErrorBkColor(int index) {
        if (typ.equals("R")) {
            if (myGUIs.get(index).editable) {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(ApplicationView.errorBkColor);
                }
            } else {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(ApplicationView.disabledErrorBkColor);
                }
            }
        } else {
            if (myGUIs.get(index).editable) {
                myGUIs.get(index).valuePanel.setBackground(ApplicationView.errorBkColor);
            } else {
                myGUIs.get(index).valuePanel.setBackground(ApplicationView.disabledErrorBkColor);
            }
        }
        myGUIs.get(index).setColor = 'E';
    }

    /**
     * Same pattern as setDefaultBkColor, using the warning colours, and records 'W'.
     */
    public void setWarningBkColor(int index) {
        if (typ.equals("R")) {
            if (myGUIs.get(index).editable) {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(ApplicationView.warningBkColor);
                }
            } else {
                int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
                for (int i = 0; i < numOfOptions; i++) {
                    ((JPanel) myGUIs.get(index).componentHandle).getComponent(i).setBackground(ApplicationView.disabledWarningBkColor);
                }
            }
        } else {
            if (myGUIs.get(index).editable) {
                myGUIs.get(index).valuePanel.setBackground(ApplicationView.warningBkColor);
            } else {
                myGUIs.get(index).valuePanel.setBackground(ApplicationView.disabledWarningBkColor);
            }
        }
        myGUIs.get(index).setColor = 'W';
    }


    /**
     * Wykonuje walidacje pola.
     * @return Lista błędów
     * */
    public ArrayList<ValidationError> validateField(int index, String mode) {
        // sValue is the value handed to each validator: for a combo, the full option whose name
        // equals the selected item, or "" when the empty entry or nothing matches.
        ArrayList<ValidationError> 	errorList = new ArrayList<ValidationError>();
        ValidationError 			error = null;
        String 						sValue = "";
        Iterator<String> 			it;

    	if (!(typ.equals("R"))) {
            for (int i = 0; i < valuesToChoose.size(); i++) {
                if (valuesToChoose.get(i).substring(valuesToChoose.get(i).indexOf(":") + 2).equals( ((JComboBox) myGUIs.get(index).componentHandle).getSelectedItem() )) {
                    sValue = valuesToChoose.get(i);
                    break;
                }
            }
    	} else {
    		// For check boxes, theValues is first resynced from the boxes, adding checked options
    		// and removing unchecked ones. This relies on box i belonging to valuesToChoose entry
    		// i, as generateGUIObject created them.
    		int numOfOptions = ((JPanel) myGUIs.get(index).componentHandle).getComponentCount();
    		for (int i = 0; i < numOfOptions; i++) {
    			JCheckBox jCheckBox = (JCheckBox) ((JPanel) myGUIs.get(index).componentHandle).getComponent(i);
    			if(jCheckBox.isSelected()){
    				setValue(valuesToChoose.get(i), index);
        	    }else{
        	    	removeValue(valuesToChoose.get(i), index);
        	    }
    		}
    		sValue = theValues.get(index);
    	}

		// WalidatorWymagany children run in every mode, and WalidatorFormula children only in mode
		// "A". Non-null errors are collected in child order.
		it = childrenNames.iterator();
        while(it.hasNext()) {
            String valName = it.next();
            ReportElement validator = children.get(valName);
            if ( validator.myType.equals("WalidatorWymagany") ) {
               	error = ((WalidatorWymagany)validator).executeValidator(this, sValue, index);
	            if( error != null ) {
	            	errorList.add(error);
	            }
            } else if (mode.equals("A") && ( validator.myType.equals("WalidatorFormula") ) ) {
            	error = ((WalidatorFormula)validator).executeValidator(this, sValue, index);
            	if( error != null ) {
	            	errorList.add(error);
	            }
            }
        }
        return errorList;
    }

	/**
	 * Rewrites the index held by each listener of instances 0 to currentNumOfSections - 1, so that
	 * each index matches the instance's current position in myGUIs. It takes the last registered
	 * focus, key and action listener of each box or of the combo, and of the info button as the
	 * last value-panel component, and casts them to the listener classes generateGUIObject added.
	 */
	@Override
	public void resetListenersIndexValues(int currentNumOfSections) {
		for (int index = 0; index < currentNumOfSections; index++) {
			Component comp = (Component) myGUIs.get(index).componentHandle;
			FocusListener[] fl;
			KeyListener[] kl;
			ActionListener[] al;

	  		if (typ.equals("R")) {
				int numOfOptions = ((JPanel)comp).getComponentCount();
				for (int i = 0; i < numOfOptions; i++) {
		            JCheckBox box = (JCheckBox) ((JPanel)comp).getComponent(i);
		            FocusListener[] bfl;
		            bfl = box.getListeners(FocusListener.class);
		            ((PoleWyborFocusListener)bfl[bfl.length-1]).setIndex(index);
		            ActionListener[] bal;
		            bal = box.getListeners(ActionListener.class);
		            ((PoleWyborActionListener)bal[bal.length-1]).setIndex(index);
		            KeyListener[] bkl;
		            bkl = box.getListeners(KeyListener.class);
		            ((PoleWyborKeyListener)bkl[bkl.length-1]).setIndex(index);
				}
	  		} else {
	  		    fl = comp.getListeners(FocusListener.class);
				((PoleWyborFocusListener)fl[fl.length-1]).setIndex(index);
	  			kl = comp.getListeners(KeyListener.class);
				((PoleWyborKeyListener)kl[kl.length-1]).setIndex(index);
				al = comp.getListeners(ActionListener.class);
				((PoleWyborActionListener)al[al.length-1]).setIndex(index);
	    	}
	  		if (opis.length() > 0){
	  			JPanel valuePanel = myGUIs.get(index).valuePanel;
	  			JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount()-1);
	  			ActionListener[] bl = btn.getListeners(ActionListener.class);
				((InfoButtonActionListener)bl[bl.length-1]).setIndex(index);
	  		}
	  	}
	}

	/**
	 * Detaches from one instance the last registered focus, key and action listener of each box or
	 * of the combo, plus the last action listener of the info button. These are expected to be the
	 * listeners generateGUIObject added.
	 */
	@Override
	public void removeListenersForIndex(int index) {
		Component comp = (Component) myGUIs.get(index).componentHandle;
		FocusListener[] fl;
		KeyListener[] kl;
		ActionListener[] al;

  		if (typ.equals("R")) {
			int numOfOptions = ((JPanel)comp).getComponentCount();
			for (int i = 0; i < numOfOptions; i++) {
	            JCheckBox box = (JCheckBox) ((JPanel)comp).getComponent(i);
	            FocusListener[] bfl;
	            bfl = box.getListeners(FocusListener.class);
	            box.removeFocusListener(bfl[bfl.length-1]);
	            KeyListener[] bkl;
	            bkl = box.getListeners(KeyListener.class);
				box.removeKeyListener(bkl[bkl.length-1]);
	            ActionListener[] bal;
	            bal = box.getListeners(ActionListener.class);
	            box.removeActionListener(bal[bal.length-1]);
			}
  		} else {
			fl = comp.getListeners(FocusListener.class);
			comp.removeFocusListener(fl[fl.length-1]);
  			kl = comp.getListeners(KeyListener.class);
			comp.removeKeyListener(kl[kl.length-1]);
			al = comp.getListeners(ActionListener.class);
			((JComboBox)comp).removeActionListener(al[al.length-1]);
		}
  		if (opis.length() > 0){
  			JPanel valuePanel = myGUIs.get(index).valuePanel;
  			JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount()-1);
  			ActionListener[] bl = btn.getListeners(ActionListener.class);
  			btn.removeActionListener(bl[bl.length-1]);
  		}
	}
}
