/*
 * Defines a report field element that reads its settings and validator children from XML, builds
 * one Swing panel per section index, and keeps the on-screen content and the stored value in step.
 * importDef parses a file and hands its root element to importXML. generateGUIObject then builds a
 * name label, a number label and either a formatted numeric field or a plain text field for one
 * index, sizes them from the parent section's layout tables, and stores the result in myGUIs.
 * display, updateValueFromGUI, updateGUIFromValue, validateField and the colour and listener
 * methods all call myGUIs.get(index), so generateGUIObject must have run for that index first.
 * theValues and theOldValues are indexed the same way and hold the stored text; when the two
 * differ after an edit, recalculation and redisplay follow.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.NumWithNullFormatter;
import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleFormulaActionListener;
import com.ixsanor.gus.application.listeners.PoleFormulaFocusListener;
import com.ixsanor.gus.application.listeners.PoleFormulaInputVerifier;
import com.ixsanor.gus.application.listeners.PoleFormulaKeyListener;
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
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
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
 * PoleFormula
 *
 * Klasa reprezentująca pole formuły sprawozdania.
 */
public class PoleFormula extends ReportElement
{   
    /**
     * Shown as an HTML label inside the name panel built by generateGUIObject.
     */
    public String nazwa = "";              // Nazwa elementu
    /**
     * Shown as an HTML label inside the number panel built by generateGUIObject.
     */
    public String numer = "";              // Numer elementu
    /**
     * Passed to Integer.parseInt as the column count of the text or numeric field, so it must hold
     * a whole number; the constructor fills it from resources and importXML overwrites it.
     */
    public String dlugosc = "";            // Długość pola
    /**
     * The literal "true" skips parsing in display and makes the field visible; any other text is
     * parsed once into calcFormulaWidocznosci.
     */
    public String formulaWidocznosci = "true";        // Formuła widoczności
    /**
     * Only the literals "true" and "false" are taken directly by display; anything else is parsed
     * into calcFormulaEdycji.
     */
    public String formulaEdycji = "true";        // Formuła edycji
    public String formulaWartosci = "";    // Formuła wyliczenia wartości pola
    public CalculationNode calcFormulaWartosci = null;
    /**
     * Parsed visibility formula, built on the first display call that needs it and reused
     * afterwards; null means it has not been parsed yet.
     */
    public CalculationNode calcFormulaWidocznosci = null;
    /**
     * Parsed edit formula, cached in the same way as the visibility formula.
     */
    public CalculationNode calcFormulaEdycji = null;
    /**
     * generateGUIObject builds a JFormattedTextField only for "PoleLiczbowe" and a JTextField
     * otherwise, while updateValueFromGUI, updateGUIFromValue and validateField test for
     * "PoleTekstowe"; the casts in those methods match the built component only when it holds one
     * of these two values.
     */
    public String typDomyslny = "PoleLiczbowe";         // Typ pola
    /**
     * DecimalFormat pattern for numeric fields; an invalid pattern makes the DecimalFormat
     * constructor in generateGUIObject throw IllegalArgumentException.
     */
    public String format = "0.0";
    /**
     * When true, numeric fields group digits in threes with ','; when false, validateField turns
     * typed commas into dots before parsing.
     */
    public boolean grupowanie = false;
    /**
     * Both digit-count strings are copied from XML as they stand by importXML and become null when
     * their attribute is absent.
     */
    public String liczbaPozCalkowitych = "1";
    public String liczbaPozUlamkowych = "1";
    /**
     * Row height taken from FieldProps.fieldHeight in the "S" layout; as an instance field its
     * value outlives a single generateGUIObject call.
     */
    private int height;
    /**
     * With "D", generateGUIObject fills the new field from defaultValue and adds defaultValue to
     * theValues and theOldValues; with any other value the field shows theValues.get(index), which
     * must already exist.
     */
    public String generationMode = "D";     // Tryb generowania - D: wartości domyślne
    /**
     * Kept as a string; importXML resets it to "true" when the attribute is missing.
     */
    public String automatyczne = "true";    // Flaga - pole wypełniane automatycznie

    public Border border = null;

    /**
     * Fills dlugosc from the resource key DefaultFieldLength; every other setting keeps its field
     * default until importXML runs.
     */
    public PoleFormula(String id, String tName, String tTip, ResourceMap resourceMap)
    {
        elementId = id;
        toolTip = tTip;
        dlugosc = resourceMap.getString("DefaultFieldLength");
    }

    /**
     * Accepts either a PoleFormula element itself or a wrapper whose typ attribute is PoleFormula,
     * in which case the settings come from the wrapper's PoleFormula child. Any other element
     * shows an error dialog and returns before anything is changed.
     */
    public void importXML(final Element current)
    {
        Element el;
        // Checking if file format is correct and is of correct element type
        if ( current.getName().equals("PoleFormula") )
        {
            el = current;
        }
        else if( current.attributeValue("typ") == null || !current.attributeValue("typ").equals("PoleFormula"))
        {

            // A dialog with a single OK button; JOptionPane dialogs are modal, so the import is
            // abandoned only after the user closes it.
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, "Oczekiwano pliku z definicją elementu typu: PoleFormula",
                "Błąd formatu pliku importowanego", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, null);
            return;
        }
        else
        {
            // The wrapper must contain a PoleFormula child, because el is dereferenced below
            // without a null check.
            el = current.element("PoleFormula");
        }
        // The report root holds externalFieldMap, which maps external ids to internal elementIds,
        // and fieldList; both are checked before an idOut is accepted.
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;

        String newId = el.attributeValue("idOut");
        // A missing idOut means the field takes its internal elementId as its id.
        if (newId == null)
        {
            newId = elementId;
        }

        // Mapowanie identyfikatora zewnętrznego (idOut) na wewnętrzny (elementId)
        if (newId.equals(id))   // identyfikator bez zmian
        {
        }
        else
        {
            // Reverting to elementId: an earlier external mapping is dropped only when id held a
            // real external key, that is, one that is non-empty and differs from elementId.
            if (newId.equals(elementId))    // brak własnego idOut
            {
                if (!id.equals("") && !id.equals(elementId))
                {
                    root.externalFieldMap.remove(id);           // usuwamy poprzednie mapowanie
                }
                id = newId;
            }
            else
            {
                // An idOut already used as an external key or present in fieldList is refused, and
                // the field takes its internal elementId as id, dropping any earlier mapping.
                if (root.externalFieldMap.containsKey(newId) || root.fieldList.contains(newId))
                {
                    if (!id.equals("") && !id.equals(elementId))
                    {
                        root.externalFieldMap.remove(id);
                    }
                    id = elementId;             // idOut jest już zajęty
                }
                else
                {
                    // newId differs from the current id here, because equal ids took the first
                    // branch, so removing the old key afterwards cannot erase the mapping just
                    // added. Example: id "X1", elementId "E5" and an unused idOut "X2" give the
                    // map an X2 to E5 entry, remove X1, and set id to X2.
                    root.externalFieldMap.put(newId, elementId);
                    if (!id.equals("") && !id.equals(elementId))
                    {
                        root.externalFieldMap.remove(id);       
                    }
                    
                    id = newId;
                }
            }
        }

        nazwa = el.attributeValue("nazwa");
        numer = el.attributeValue("numer");
        // opis must be present, since replace is called on it; each literal backslash followed by
        // n in the attribute becomes a real line break. The three formula attributes below follow
        // the same rule and are required in the same way.
        String os = el.attributeValue("opis");
        opis = os.replace("\\n", "\n");
        os = el.attributeValue("infoCzcionka");
        if (os != null) infoCzcionka = os;
        os = el.attributeValue("infoRozmiar");
        // Integer.parseInt throws NumberFormatException on non-numeric text and nothing here
        // catches it; the same holds for infoWierszy and infoKolumn.
        if (os != null) infoRozmiar = Integer.parseInt(os);
        os = el.attributeValue("infoWierszy");
        if (os != null) infoWierszy = Integer.parseInt(os);
        os = el.attributeValue("infoKolumn");
        if (os != null) infoKolumn = Integer.parseInt(os);
        // Overwritten even when the attribute is absent, which leaves null; generateGUIObject
        // later parses dlugosc as an integer, so the attribute is needed for building the GUI.
        dlugosc = el.attributeValue("dlugosc");
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
        // odswiez or przelicz attribute switches that trigger off.
        triggerDisplay = Boolean.parseBoolean(el.attributeValue("odswiez"));
        triggerCalculate = Boolean.parseBoolean(el.attributeValue("przelicz"));
        os = el.attributeValue("zakres");
        // Unlike the triggers above, triggerRange keeps its previous value when zakres is absent.
        if (os != null) triggerRange = os;
        // Becomes null when walidacja is absent.
        triggerControl = el.attributeValue("walidacja");
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        st = el.attributeValue("formulaWartosci");
        formulaWartosci = st.replace("\\n", "\n");
        defaultValue = el.attributeValue("wartoscDomyslna");
        typDomyslny = el.attributeValue("typDomyslny");
        // grupowanie likewise becomes false when the attribute is missing.
        grupowanie = Boolean.parseBoolean(el.attributeValue("grupowanie"));
        liczbaPozCalkowitych = el.attributeValue("liczbaPozCalkowitych");
        liczbaPozUlamkowych = el.attributeValue("liczbaPozUlamkowych");
        status = el.attributeValue("status");
        os = el.attributeValue("format");
        // format keeps its previous pattern when the attribute is absent.
        if (os != null) format = os;
        automatyczne = el.attributeValue("automatyczne");
        // Files without status, automatyczne or wartoscDomyslna get these defaults.
        if (status == null) status = "Edition";
        if (defaultValue == null) defaultValue = "";
        if (automatyczne == null) automatyczne = "true";

        // Tworzymy walidatory
        Element walidatory = el.element("Walidatory");

        // Each child element of Walidatory becomes a validator child of this field, chosen by
        // element name; names that match no branch below are skipped.
        if (walidatory != null)
        {
            for ( Iterator i = walidatory.elementIterator(); i.hasNext(); )
            {
                Element walidator = (Element) i.next();
                String s = walidator.getName();
                // getNextChildNumber is called for every child element before its name is checked,
                // including elements that match no branch.
                String number = super.getNextChildNumber();
                // Validator ids take the form elementId, a colon and the number, e.g. "E5:2".
                String walidatorId = elementId.concat(":").concat(number);

                if(s.equals("WalidatorDlugosc"))
                {
                    WalidatorDlugosc newWalidator = new WalidatorDlugosc(walidatorId, "WalidatorDlugosc ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    // addChild must come before the indexOf lookup on the next line, which would
                    // return -1 for a child not yet added; the validator's own importXML runs
                    // last, once its position and myType are set. Every branch below follows the
                    // same order.
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorDlugosc";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorEmail"))
                {
                    WalidatorEmail newWalidator = new WalidatorEmail(walidatorId, "WalidatorEmail ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorEmail";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorFormula"))
                {
                    WalidatorFormula newWalidator = new WalidatorFormula(walidatorId, "WalidatorFormula ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorFormula";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorMaska"))
                {
                    WalidatorMaska newWalidator = new WalidatorMaska(walidatorId, "WalidatorMaska ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorMaska";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorWymagany"))
                {
                    WalidatorWymagany newWalidator = new WalidatorWymagany(walidatorId, "WalidatorWymagany ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorWymagany";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorLiczba"))
                {
                    WalidatorLiczba newWalidator = new WalidatorLiczba(walidatorId, "WalidatorLiczba ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorLiczba";
                    newWalidator.importXML(walidator);
                }
                else if (s.equals("WalidatorDataCzas"))
                {
                    WalidatorDataCzas newWalidator = new WalidatorDataCzas(walidatorId, "WalidatorDataCzas ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorDataCzas";
                    newWalidator.importXML(walidator);
                }

            }
        }
    }

    /**
     * Reads an XML file and passes its root element to importXML. External general and parameter
     * entities and external DTD loading are switched off before parsing. Each caught exception is
     * logged and stops the import before importXML is reached; only a DocumentException also shows
     * an error dialog.
     */
    public void importDef(final String inFileName)
    {
        SAXReader reader = new SAXReader();
        // The file path is turned into a file: URL.
        
        Document document;
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // File.toURI works from the absolute path, so a relative name resolves against the
            // working directory.
            document = reader.read(new File(inFileName).toURI().toURL());
            importXML(document.getRootElement());
        }
        catch (MalformedURLException ex)
        {
            // Logged without a message; no dialog is shown in this case.
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (DocumentException ex)
        {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        }
        catch (SAXException ex)
        {
            // setFeature throws SAXException when the parser does not recognise or support a
            // feature; it is logged and the file is not read.
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the Swing components for one section index and stores them in myGUIs at that index.
     * The value field comes first, then the branch for the parent's layout code adds name and
     * number panels to fPanel and sets preferred sizes. The value panel is added last, so the
     * panels run name, number, value from left to right. Returns null, storing nothing, when
     * layout "S" or "P" finds no grid cell for this field, or when "S" places it past the last
     * row.
     */
    public GUIObject generateGUIObject(final Integer index)
    {
        // parent must be set; only "Sekcja" and "MultiSekcja" parents supply layout tables. With
        // any other parent type, layout stays empty, no sizing branch runs and the panels keep
        // their natural sizes.
        String parentType = parent.myType;
        String layout = "";
        String cols = "";
        String rows = "";
        int width = 0;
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
        
        JTextField field = null;
        JFormattedTextField fField = null;

        // Selects where row heights come from: Sekcja.rowProps when true, MultiSekcja.rowProps
        // when false.
        boolean inSection = true;

        // Check if section type is Sekcja or MultiSekcja
        if (parentType.equals("Sekcja"))
        {
            inSection = true;
            layout = ( (Sekcja) parent).layout;
            cols = ((Sekcja)parent).cols;
            rows = ((Sekcja)parent).rows;
            colVec = ((Sekcja)parent).colProps;
            fieldVec = ((Sekcja)parent).fieldProps;
        }

        else if (parentType.equals("MultiSekcja"))
        {
            inSection = false;
            layout = ( (MultiSekcja) parent).layout;
            cols = ((MultiSekcja)parent).cols;
            rows = ((MultiSekcja)parent).rows;
            colVec = ((MultiSekcja)parent).colProps;
            fieldVec = ((MultiSekcja)parent).fieldProps;
        }

        if (typDomyslny.equals("PoleLiczbowe"))
        {
            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
            valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
            DecimalFormat decFormat = new DecimalFormat(format);
            // The grouping size is fixed at three whatever the pattern says; grupowanie only
            // switches grouping on or off.
            decFormat.setGroupingSize(3);
            if (grupowanie)
            {
                decFormat.setGroupingUsed(true);
            }
            else
            {
                decFormat.setGroupingUsed(false);
            }
            // The separators are set explicitly rather than taken from the default locale, so with
            // grupowanie on and format "0.0" the value 1234.5 shows as "1,234.5".
            DecimalFormatSymbols decSymbols = new DecimalFormatSymbols();
            decSymbols.setDecimalSeparator('.');
            decSymbols.setGroupingSeparator(',');
            decFormat.setDecimalFormatSymbols(decSymbols);
            
            NumWithNullFormatter formatter = new NumWithNullFormatter();
            formatter.setFormat(decFormat);
            fField = new JFormattedTextField(formatter);
            // dlugosc sets the visible width in columns.
            fField.setColumns(Integer.parseInt(dlugosc));
            fField.setHorizontalAlignment(JTextField.RIGHT);
            // Initial content comes from defaultValue in "D" mode and from the stored value for
            // this index otherwise. Non-numeric text is set as the value Double.NaN rather than
            // rejected, and empty text leaves the field blank.
            if (generationMode.equals("D"))
            {
                if (defaultValue != null && defaultValue.length() > 0)
                {
                    Double val = Double.NaN;
                    try
                    {
                        val = Double.parseDouble(defaultValue);
                    }
                    catch(NumberFormatException nfe)
                    {
                    }
                    fField.setValue(val);
                }
                else
                {
                    fField.setText("");
                }
            }
            else
            {
                // theValues must already hold an entry at index.
                String value = theValues.get(index);
                if (value != null && value.length() > 0)
                {
                    Double val = Double.NaN;
                    try
                    {
                        val = Double.parseDouble(value);
                    }
                    catch(NumberFormatException nfe)
                    {
                    }
                    fField.setValue(val);
                }
                else
                {
                    fField.setText("");
                }
            }
            // The component is named elementId, a colon and the index, e.g. "E5:3".
            fField.setName(elementId.concat(":").concat(index.toString()));
            // Each listener and the verifier is bound to this index. resetListenersIndexValues and
            // removeListenersForIndex later find them as the last listener of each kind, so these
            // must stay the most recently added.
            fField.addActionListener(new PoleFormulaActionListener(this, index));
            fField.addFocusListener(new PoleFormulaFocusListener(this, index));
            fField.addKeyListener(new PoleFormulaKeyListener(this, index));
            fField.setInputVerifier(new PoleFormulaInputVerifier(this, index));
            valuePanel.add(fField);
            myInfoDisplay = null;
            // An info button is added only for a non-empty opis, and it goes after the field as
            // the last component of valuePanel, which the listener methods rely on.
            if (opis.length() > 0)
            {
                JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
                infoButton.setPreferredSize(new Dimension(20, 20));
                valuePanel.add(infoButton);
                infoButton.addActionListener(new InfoButtonActionListener(this, index));
                // The button cannot take keyboard focus, so clicking it does not move focus away
                // from the field.
                infoButton.setFocusable(false);
            }
        }
       else    // PoleTekstowe
       {
            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
            valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
            // Same construction as the numeric branch, but with a plain JTextField whose text is
            // copied without parsing.
            field = new JTextField(Integer.parseInt(dlugosc));
            if (generationMode.equals("D"))
            {
                field.setText(defaultValue);
            }
            else
            {
                field.setText(theValues.get(index));
            }
            field.setName(elementId.concat(":").concat(index.toString()));
            field.addActionListener(new PoleFormulaActionListener(this, index));
            field.addFocusListener(new PoleFormulaFocusListener(this, index));
            field.addKeyListener(new PoleFormulaKeyListener(this, index));
            field.setInputVerifier(new PoleFormulaInputVerifier(this, index));
            valuePanel.add(field);
            myInfoDisplay = null;
            if (opis.length() > 0)
            {
                JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
                infoButton.setPreferredSize(new Dimension(20, 20));
                valuePanel.add(infoButton);
                infoButton.addActionListener(new InfoButtonActionListener(this, index));
                infoButton.setFocusable(false);
            }
       }

        // Setting width and height
        
          if (layout.equals("S"))
            {
                // Layout "S": fieldVec lists every grid cell row by row, some marked skip. The
                // field's cell is the idx-th cell that is not skipped, where idx is the field's
                // position among the parent's children, and skipCounter ends as the number of
                // skipped cells directly before that cell. Example: skip flags [false, true, true,
                // false] with idx 1 stop at poz 3 with skipCounter 2.
                int idx = parent.childrenNames.indexOf(elementId);
                int counter=0;
                int poz = 0;
                int skipCounter = 0;
                boolean nameIncluded = false;
                boolean numIncluded = false;
                boolean within = false;
                for (poz = 0; poz < fieldVec.size(); poz++)
                {
                    if ( ! ((FieldProps)fieldVec.get(poz)).skip)
                    {
                        if ( counter != idx)
                        {
                            skipCounter=0;
                            counter++;
                        }
                        else
                        {
                            within=true;
                            break;
                        }
                    }
                    else
                    {
                        skipCounter++;
                    }
                }

                // No cell is found when idx exceeds the number of non-skipped cells, or when
                // elementId is missing from childrenNames and idx is -1, a value no counter
                // reaches.
                if (!within)
                {
                    return null;
                }
                
                // The skipped cells just before the field's cell may hold its name and number
                // labels; each label comes from the first such cell whose nameYes or numYes is set
                // and whose width is positive. In the example above this scans cells 1 and 2.
                for (int pp = poz - skipCounter; pp < poz; pp++)
                {
                    nRow = pp / Integer.parseInt(cols);
                    nameWidth = ((FieldProps)fieldVec.get(pp)).nameWidth;
                    numWidth = ((FieldProps)fieldVec.get(pp)).numWidth;
                    height = ((FieldProps)fieldVec.get(pp)).fieldHeight;
                    if (((FieldProps)fieldVec.get(pp)).nameYes && (nameWidth > 0) && !nameIncluded )
                    {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                        JLabel label = new JLabel("<HTML>" + nazwa);
                        namePanel.add(label);
                        fPanel.add(namePanel);
                        nameIncluded = true;
                    }
                    if (((FieldProps)fieldVec.get(pp)).numYes && (numWidth > 0) && !numIncluded )
                    {
                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                        // This number panel takes the cell's fieldHeight, as the name panel does.
                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                        JLabel label = new JLabel("<HTML>" + numer);
                        numPanel.add(label);
                        fPanel.add(numPanel);
                        numIncluded = true;
                    }
                }
                
                // Row and column of the field's cell; cells in a row at or beyond rows are
                // refused. With cols 3 and poz 7 the cell is row 2, column 1, and rows 2 returns
                // null.
                nRow = poz / Integer.parseInt(cols);
                nCol = poz - nRow*Integer.parseInt(cols);
                if (nRow >= Integer.parseInt(rows))
                {
                    return null;
                }
                // Recombining row and column gives poz again.
                fieldVecPoz = nRow*Integer.parseInt(cols) + nCol;

                nameWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).nameWidth;
                numWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).numWidth;
                height = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldHeight;
                // For the field's own cell, a positive width alone adds the label; nameYes and
                // numYes are not checked here, only whether a preceding skipped cell already
                // supplied the label.
                if (nameWidth > 0 && !nameIncluded )
                {
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    fPanel.add(namePanel);
                }
                if ( numWidth > 0 && !numIncluded )
                {
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    fPanel.add(numPanel);
                }
                // In this layout the value panel takes the fieldWidth and fieldHeight of its own
                // cell, and no borders are drawn.
                valueWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldWidth;
                valuePanel.setPreferredSize(new Dimension(valueWidth, height));
            }
            else if (layout.equals("P"))
            {
                // Layout "P" finds the cell exactly as layout "S" does, but widths come from the
                // ColumnProps of the cell's column and heights from the RowProps of its row, and
                // every panel gets an etched border.
                int idx = parent.childrenNames.indexOf(elementId);
                int counter=0;
                int poz = 0;
                int skipCounter = 0;
                boolean nameIncluded = false;
                boolean numIncluded = false;
                boolean within = false;
                for (poz = 0; poz < fieldVec.size(); poz++)
                {
                    if ( ! ((FieldProps)fieldVec.get(poz)).skip)
                    {
                        if ( counter != idx)
                        {
                            skipCounter=0;
                            counter++;
                        }
                        else
                        {
                            within=true;
                            break;
                        }
                    }
                    else
                    {
                        skipCounter++;
                    }
                }

                if (!within)
                {
                    return null;
                }
                
                for (int pp = poz - skipCounter; pp < poz; pp++)
                {
                    nRow = pp / Integer.parseInt(cols);
                    nCol = pp - nRow*Integer.parseInt(cols);
                    columVecPoz = nCol;
                    // A preceding skipped cell supplies a label only when both its own nameYes
                    // flag and its column's name flag are set; that label is sized with the
                    // skipped cell's column width and row height.
                    if (((FieldProps)fieldVec.get(pp)).nameYes)
                    {
                        name = ((ColumnProps)colVec.get(columVecPoz)).name;
                        if (name && !nameIncluded)
                        {
                            nameWidth = ((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                            if(inSection)
                                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                            else
                                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                            namePanel.setBorder(new EtchedBorder());
                            JLabel label = new JLabel("<HTML>" + nazwa);
                            // Once the label is added, the next statement sets a vertical gap that
                            // centres it: half of the panel's preferred height minus the label's,
                            // less 4. A 30-pixel row and a 16-pixel label give a gap of 3.
                            namePanel.add(label);
                            ((FlowLayout)namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                                namePanel.getComponent(0).getPreferredSize().height)/2 - 4);
                            fPanel.add(namePanel);
                            nameIncluded = true;
                        }
                    }
                    if (((FieldProps)fieldVec.get(pp)).numYes)
                    {
                        num = ((ColumnProps)colVec.get(columVecPoz)).num;
                        if (num && !numIncluded)
                        {
                            numWidth = ((ColumnProps)colVec.get(columVecPoz)).numWidth;
                            numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                            if(inSection)
                                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                            else
                                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                            numPanel.setBorder(new EtchedBorder());
                            JLabel label = new JLabel("<HTML>" + numer);
                            numPanel.add(label);
                            ((FlowLayout)numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                                numPanel.getComponent(0).getPreferredSize().height)/2 - 4);
                            fPanel.add(numPanel);
                            numIncluded = true;
                        }
                    }
                }

                // Back at the field's own cell: its column flags decide both the labels and the
                // value width, and the value panel gets a border here as it does in layout "T".
                nRow = poz / Integer.parseInt(cols);
                nCol = poz - nRow*Integer.parseInt(cols);
                columVecPoz = nCol;

                valuePanel.setBorder(new EtchedBorder());
                name = ((ColumnProps)colVec.get(columVecPoz)).name;
                num = ((ColumnProps)colVec.get(columVecPoz)).num;

                if (name && !nameIncluded)
                {
                    nameWidth = ((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                    if(inSection)
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                    namePanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + nazwa );
                    namePanel.add(label);
                    ((FlowLayout)namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                        namePanel.getComponent(0).getPreferredSize().height)/2 - 4);
                    fPanel.add(namePanel);
                }
                if (num && !numIncluded)
                {
                    numWidth = ((ColumnProps)colVec.get(columVecPoz)).numWidth;
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                    if(inSection)
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                    numPanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + numer );
                    numPanel.add(label);
                    ((FlowLayout)numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                        numPanel.getComponent(0).getPreferredSize().height)/2 - 4);
                    fPanel.add(numPanel);
                }
                // The value panel takes the full column width when the column shows neither label,
                // and valueWidth otherwise; the column flags decide this even when a preceding
                // skipped cell supplied the labels.
                if(!name && !num)
                {
                    width = ((ColumnProps)colVec.get(columVecPoz)).width;
                    if(inSection)
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
                else
                {
                    valueWidth = ((ColumnProps)colVec.get(columVecPoz)).valueWidth;
                    if(inSection)
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                }

            }
            else if (layout.equals("T"))
            {
                // Layout "T" has no skipped cells: the field's position among the parent's
                // children maps straight to a cell, so position 7 with cols 3 is row 2, column 1.
                // Labels follow only the column's name and num flags, with no check for already
                // included ones.
                nRow = parent.childrenNames.indexOf(elementId) / Integer.parseInt(cols);
                nCol = parent.childrenNames.indexOf(elementId) - nRow*Integer.parseInt(cols);
                columVecPoz = nCol;
                valuePanel.setBorder(new EtchedBorder());
                name = ((ColumnProps)colVec.get(columVecPoz)).name;
                num = ((ColumnProps)colVec.get(columVecPoz)).num;
                if (name)
                {
                    nameWidth = ((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                    if(inSection)
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                    namePanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + nazwa );
                    namePanel.add(label);
                    ((FlowLayout)namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                        namePanel.getComponent(0).getPreferredSize().height)/2 - 4);
                    fPanel.add(namePanel);
                }
                if (num)
                {
                    numWidth = ((ColumnProps)colVec.get(columVecPoz)).numWidth;
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                    if(inSection)
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                    numPanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + numer );
                    numPanel.add(label);
                    ((FlowLayout)numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                        numPanel.getComponent(0).getPreferredSize().height)/2 - 4);
                    fPanel.add(numPanel);
                }
                if(!name && !num)
                {
                    width = ((ColumnProps)colVec.get(columVecPoz)).width;
                    if(inSection)
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
                else
                {
                    valueWidth = ((ColumnProps)colVec.get(columVecPoz)).valueWidth;
                    if(inSection)
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((Sekcja)parent).rowProps.get(nRow)).height));
                    else
                        valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((MultiSekcja)parent).rowProps.get(nRow)).height));
                }

            }

            ((FlowLayout)valuePanel.getLayout()).setVgap((valuePanel.getPreferredSize().height -
                valuePanel.getComponent(0).getPreferredSize().height)/2 - 2);
            // The statement before this one centres the field vertically in valuePanel with an
            // offset of 2 instead of 4, so a 30-pixel panel and a 20-pixel field give a gap of 3;
            // getComponent(0) is the text field because it was added before the info button.
            fPanel.add(valuePanel);
            
            // The field's background colour at creation is passed to GUIObject together with the
            // panels and the field.
            if (typDomyslny.equals("PoleLiczbowe"))
                myGUIs.add(index, new GUIObject(fPanel, fField, namePanel, numPanel, valuePanel, fField.getBackground()));
            else
                myGUIs.add(index, new GUIObject(fPanel, field, namePanel, numPanel, valuePanel, field.getBackground()));

            // Setting default values

            if (generationMode.equals("D"))
            {
                // Old and new values start equal, so updateValueFromGUI sees no change until the
                // user edits the field.
                theValues.add(index, defaultValue);
                theOldValues.add(index, defaultValue);
            }

        return myGUIs.get(index);
    }

    /**
     * Replaces the main pane with this field's index-0 panel inside a scroll pane, so the field
     * can be tried on its own. generateGUIObject must already have built index 0. The Widok menu
     * is emptied and disabled and the error list cleared before startDemo runs, and validate
     * afterwards lays out the pane that was added.
     */
    public void demo()
    {
        ApplicationApp.getApplicationView().getMainPane().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Formuły " + nazwa);
        ApplicationApp.getApplicationView().errorList.clearErrorList();
        JPanel tempDispPanel = new JPanel();
        tempDispPanel.add( (Component) myGUIs.get(0).guiHandle);
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(
                   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(
                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);
        ApplicationApp.getApplication().startDemo();
        ApplicationApp.getApplicationView().getMainPane().validate();
    }

    /**
     * Shows or hides the panel at index by evaluating the visibility formula; when the panel is
     * visible, it sets editability from the edit formula and reapplies the background colour.
     * Formulas other than the plain literals are parsed on first use and cached, and a cached node
     * is reused until set back to null, so changing the formula string alone does not parse it
     * again.
     */
    public void display(final int index)
    {
        Boolean res;
        GUIObject gui = myGUIs.get(index);

        if (formulaWidocznosci.equals("true"))
        {
            res = true;
            gui.visible = res;
        }
        else
        {
            if (calcFormulaWidocznosci == null)
            {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie,
                   "CHECK", "BOOLEAN", 0); 
                // The formula is parsed once per element; the optimised node is then evaluated
                // separately for each index.
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            try
            {
                // A formula that fails at run time, or yields something other than a Boolean
                // (ClassCastException is a RuntimeException), leaves the field visible and prints
                // a message.
                res = (Boolean)calcFormulaWidocznosci.calculateValue(index);
            }
            catch(RuntimeException ex)
            {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }

        if (gui.visible)
        {
            ((Component)gui.guiHandle).setVisible(true);

            if (formulaEdycji.equals("true"))
            {
                res = true;
                gui.editable = res;
            }
            else if(formulaEdycji.equals("false"))
            {
                res = false;
                gui.editable = res;
            }
            else
            {
                if (calcFormulaEdycji == null)
                {
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji, null, ApplicationApp.getApplicationView().sprawozdanie,
                       "CHECK", "BOOLEAN", 0); 
                    calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                try
                {
                    // As with visibility, a failing edit formula leaves the field editable.
                    res = (Boolean)calcFormulaEdycji.calculateValue(index);
                }
                catch(RuntimeException ex)
                {
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            if (gui.editable)
            {
                ((JTextComponent)gui.componentHandle).setEditable(true);
            }
            else
            {
                ((JTextComponent)gui.componentHandle).setEditable(false);
            }
            // Each colour has an editable and a disabled variant, so the current colour state is
            // reapplied after editability may have changed.
            resetBackgroundColor(index);
        }
        else
        {
            ((Component)gui.guiHandle).setVisible(false);
            // A hidden field drops its validation errors for this index from the error list.
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleFormula");
        }
    }

    /**
     * Copies the component's content into theValues at index. If the result differs from
     * theOldValues, the field recalculates and redisplays according to triggerCalculate,
     * triggerDisplay and triggerRange. This method reads theOldValues but does not update it.
     */
    @Override
    public void updateValueFromGUI(final int index)
    {
        if (typDomyslny.equals("PoleTekstowe"))
            theValues.set(index,((JTextField)(myGUIs.get(index).componentHandle)).getText());
        else
        {
            String sValue="";
            JFormattedTextField ftf = (JFormattedTextField)(myGUIs.get(index).componentHandle);
            Object obj = null;
            try
            {
                // commitEdit runs only for valid text; otherwise the last committed value is
                // formatted below, so invalid text is stored as the last valid value.
                if (ftf.isEditValid())
                {
                    ftf.commitEdit();
                }
                obj = ftf.getFormatter().valueToString(ftf.getValue()); 
            }
            catch (ParseException ex)
            {
            }
            // A ParseException from valueToString leaves obj null, which is stored as an empty
            // value.
            if (obj == null || obj.toString().equals(""))
            {
                theValues.set(index,"");
            }
            else
            {
                // The stored string is the formatter's output without grouping, e.g. "1234.5" for
                // "1,234.5" shown, not Double.toString.
                Double doubleValue = ((Number)ftf.getValue()).doubleValue();
                try
                {
                    sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
                }
                catch (ParseException ex)
                {
                }
                // If the second valueToString throws, sValue is still empty and an empty string is
                // stored.
                theValues.set(index,sValue);
            }

        }

        // theOldValues.get(index) must not be null, since equals is called on it.
        if (!theOldValues.get(index).equals(theValues.get(index)))
        {
            if (triggerCalculate)
            {
                // Recalculation scope: "S" recalculates the parent section, "P" the page two
                // levels up, and any other value the whole report.
                if (triggerRange.equals("S"))
                {
                    if (parent.myType.equals("Sekcja"))
                    {
                        ((Sekcja)parent).recalculate();
                    }
                    else
                    {
                        ((MultiSekcja)parent).recalculate();
                    }
                }
                else if (triggerRange.equals("P"))
                {
                    ((Strona)parent.parent).recalculate();
                }
                else // triggerRange == "R"
                {
                    ApplicationApp.getApplicationView().sprawozdanie.recalculate();
                }
            }

            if (triggerDisplay)
            {
                // In "Pole" display mode only this field is redisplayed; otherwise the element
                // asked to redisplay depends on triggerRange and on which level is currently
                // shown.
                if (ApplicationApp.getApplicationView().displayMode.equals("Pole"))
                {
                    display(index);
                }
                else
                {
                    // Range "R" redisplays the level being shown: the section, the page two levels
                    // up, the Zakres three levels up, or the report. A display mode not listed
                    // redisplays nothing.
                    if (triggerRange.equals("R"))
                    {
                        if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja"))
                        {
                            ((Sekcja)parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja"))
                        {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Strona"))
                        {
                            ((Strona)parent.parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres"))
                        {
                            ((Zakres)parent.parent.parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie"))
                        {
                            // The report sits three levels up, or four when one more level lies
                            // between the page and the report.
                            if ( parent.parent.parent.myType.equals("Sprawozdanie"))
                            {
                                ((Sprawozdanie)parent.parent.parent).redisplay(this, index);
                            }
                            else
                            {
                                ((Sprawozdanie)parent.parent.parent.parent).redisplay(this, index);
                            }
                        }
                    }
                    else if (triggerRange.equals("P"))
                    {
                        // Range "P" redisplays the section when a section is shown, and the page
                        // when the page, Zakres or report mode is shown.
                        if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja"))
                        {
                            ((Sekcja)parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja"))
                        {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Strona"))
                        {
                            ((Strona)parent.parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres"))
                        {
                            ((Strona)parent.parent).redisplay(this, index);
                        }
                        else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie"))
                        {
                            ((Strona)parent.parent).redisplay(this, index);
                        }
                    }
                    else
                    {
                        // Any other range redisplays only the parent section, of either kind.
                        if (parent.myType.equals("Sekcja"))
                        {
                            ((Sekcja)parent).redisplay(this, index);
                        }
                        else
                        {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes theValues at index back into the component. Text fields take the string as it is;
     * numeric fields get its Double value, non-numeric text becomes Double.NaN, and empty or null
     * text clears the field.
     */
    @Override
    public void updateGUIFromValue(final int index)
    {
        if (typDomyslny.equals("PoleTekstowe"))
            ((JTextField)(myGUIs.get(index).componentHandle)).setText(theValues.get(index));
        else
        {
            Double doubleValue = Double.NaN;
            if (theValues.get(index) != null && theValues.get(index).length() > 0)
            {
                try
                {
                    doubleValue = Double.parseDouble(theValues.get(index));
                }
                catch(NumberFormatException nfe)
                {
                }
                ((JFormattedTextField)(myGUIs.get(index).componentHandle)).setValue(doubleValue);
            }
            else
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setText("");
            }
        }
    }

    /**
     * Reapplies the colour recorded in setColor: 'D' calls setDefaultBkColor, 'W'
     * setWarningBkColor and 'E' setErrorBkColor. Any other code only prints a message and leaves
     * the background unchanged.
     */
    public void resetBackgroundColor(final int index)
    {
        if (myGUIs.get(index).setColor == 'D')
        {
            setDefaultBkColor(index);
        }
        else if (myGUIs.get(index).setColor == 'W')
        {
            setWarningBkColor(index);
        }
        else if (myGUIs.get(index).setColor == 'E')
        {
            setErrorBkColor(index);
        }
        else
        {
            System.out.println("Error - no color!");
        }
    }

    /**
     * Sets the normal background: defaultBkColor when editable and ApplicationView.disabledBkColor
     * when not, then records 'D' so resetBackgroundColor can repeat the choice. Both type branches
     * do the same through the cast that matches the component built for each type.
     */
    public void setDefaultBkColor(final int index)
    {
        if (typDomyslny.equals("PoleLiczbowe"))
        {
            if (myGUIs.get(index).editable)
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(myGUIs.get(index).defaultBkColor);
            }
            else
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledBkColor);
            }
        }
        else
        {
            if (myGUIs.get(index).editable)
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(myGUIs.get(index).defaultBkColor);
            }
            else
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledBkColor);
            }
        }
        myGUIs.get(index).setColor = 'D';
    }

    /**
     * Error colour, with a disabled variant for read-only fields; records 'E'.
     */
    public void setErrorBkColor(final int index)
    {
        if (typDomyslny.equals("PoleLiczbowe"))
        {
            if (myGUIs.get(index).editable)
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.errorBkColor);
            }
            else
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledErrorBkColor);
            }
        }
        else
        {
            if (myGUIs.get(index).editable)
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.errorBkColor);
            }
            else
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledErrorBkColor);
            }
        }
        myGUIs.get(index).setColor = 'E';
    }

    /**
     * Warning colour, likewise with a disabled variant; records 'W'.
     */
    public void setWarningBkColor(final int index)
    {
        if (typDomyslny.equals("PoleLiczbowe"))
        {
            if (myGUIs.get(index).editable)
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.warningBkColor);
            }
            else
            {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledWarningBkColor);
            }
        }
        else
        {
            if (myGUIs.get(index).editable)
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.warningBkColor);
            }
            else
            {
                ((JTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledWarningBkColor);
            }
        }
        myGUIs.get(index).setColor = 'W';
    }

    /**
     * Reads the component's current content, normalises it as updateValueFromGUI does and stores
     * it in theValues without any change check or recalculation. It then runs the child validators
     * and returns their non-null errors in childrenNames order; an empty list means every
     * validator that ran returned null.
     */
    public ArrayList<ValidationError> validateField(final int index, final String mode)
    {
        ArrayList<ValidationError> errorList = new ArrayList<ValidationError>();
        ValidationError error = null;
        String sValue = "";
        if (typDomyslny.equals("PoleTekstowe"))
        {
            sValue = ((JTextField)(myGUIs.get(index).componentHandle)).getText();
        }
        else
        {
            JFormattedTextField ftf = (JFormattedTextField)(myGUIs.get(index).componentHandle);
            // Without grouping, commas are taken as typed decimal separators, so "3,5" becomes
            // "3.5" before parsing; with grouping on, commas stay as group separators.
            if (!grupowanie && ftf.getText().contains(","))
            {
                ftf.setText(ftf.getText().replaceAll(",", "."));
            }
            Object obj = null;
            try
            {
                // As in updateValueFromGUI, invalid text is not committed and the last committed
                // value is validated instead.
                if (ftf.isEditValid())
                {
                    ftf.commitEdit();
                }
                obj = ftf.getFormatter().valueToString(ftf.getValue());
            }
            catch (ParseException ex)
            {
            }
            // When formatting failed or gives empty text, sValue stays empty and the validators
            // see an empty value.
            if (obj != null && !obj.toString().equals(""))
            {
                Double doubleValue = ((Number)ftf.getValue()).doubleValue();
                try
                {
                    sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
                }
                catch (ParseException ex)
                {
                }
            }

        }
        theValues.set(index, sValue);

        // Validators run in childrenNames order, and each child is dispatched by its myType.
        Iterator it = childrenNames.iterator();
        while (it.hasNext())
        {
            String valName = (String)it.next();
            ReportElement validator = children.get(valName);
            // WalidatorWymagany runs in every mode for both field types, WalidatorFormula only in
            // mode "A", and WalidatorLiczba only for numeric fields. WalidatorDlugosc,
            // WalidatorMaska, WalidatorDataCzas and WalidatorEmail run only for "PoleTekstowe"
            // fields; any other pairing is skipped.
            if (validator.myType.equals("WalidatorWymagany"))
            {
                error = ((WalidatorWymagany)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (mode.equals("A") && validator.myType.equals("WalidatorFormula"))
            {
                error = ((WalidatorFormula)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (typDomyslny.equals("PoleLiczbowe") && validator.myType.equals("WalidatorLiczba"))
            {
                error = ((WalidatorLiczba)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (typDomyslny.equals("PoleTekstowe") && validator.myType.equals("WalidatorDlugosc"))
            {
                error = ((WalidatorDlugosc)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (typDomyslny.equals("PoleTekstowe") && validator.myType.equals("WalidatorMaska"))
            {
                error = ((WalidatorMaska)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (typDomyslny.equals("PoleTekstowe") && validator.myType.equals("WalidatorDataCzas"))
            {
                error = ((WalidatorDataCzas)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
            else if (typDomyslny.equals("PoleTekstowe") && validator.myType.equals("WalidatorEmail"))
            {
                error = ((WalidatorEmail)(validator)).executeValidator(this, sValue, index);
                if (error != null)
                {
                    errorList.add(error);
                }
            }
        }
        return errorList;
    }

    /**
     * Rebinds the index held by each listener and verifier for positions 0 to currentNumOfSections
     * - 1, so the listeners on each panel report the position that panel now holds. It takes the
     * last listener of each kind, which is the one generateGUIObject added, and treats the info
     * button as the last component of valuePanel.
     */
    @Override
    public void resetListenersIndexValues(final int currentNumOfSections)
    {
        for (int index = 0; index < currentNumOfSections; index++)
        {
            // myGUIs must hold at least currentNumOfSections entries.
            Component comp = (Component)myGUIs.get(index).componentHandle;
            FocusListener[] fl = comp.getListeners(FocusListener.class);
            ((PoleFormulaFocusListener)(fl[fl.length - 1])).setIndex(index);
            ((PoleFormulaInputVerifier)(((JTextComponent)comp).getInputVerifier())).setIndex(index);
            KeyListener[] kl = comp.getListeners(KeyListener.class);
            ((PoleFormulaKeyListener)(kl[kl.length - 1])).setIndex(index);
            ActionListener[] al = comp.getListeners(ActionListener.class);
            ((PoleFormulaActionListener)(al[al.length - 1])).setIndex(index);
            // The button exists only for a non-empty opis, matching the condition in
            // generateGUIObject.
            if (opis.length() > 0)
            {
                JPanel valuePanel = myGUIs.get(index).valuePanel;
                JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount() - 1);
                ActionListener[] bl = btn.getListeners(ActionListener.class);
                ((InfoButtonActionListener)(bl[bl.length - 1])).setIndex(index);
            }
        }
    }

    /**
     * Detaches this element's focus, key and action listeners and its input verifier from the
     * component at index, together with the info-button listener, so that panel no longer calls
     * back into this field. Like resetListenersIndexValues, it assumes the last listener of each
     * kind is the one generateGUIObject added.
     */
    @Override
    public void removeListenersForIndex(final int index)
    {
        Component comp = (Component)myGUIs.get(index).componentHandle;
        FocusListener[] fl = comp.getListeners(FocusListener.class);
        comp.removeFocusListener(fl[fl.length - 1]);
        ((JTextComponent)comp).setInputVerifier(null);
        KeyListener[] kl = comp.getListeners(KeyListener.class);
        comp.removeKeyListener(kl[kl.length - 1]);
        // The JTextField cast on the next line covers both component kinds, since
        // JFormattedTextField extends JTextField.
        ActionListener[] al = comp.getListeners(ActionListener.class);
        ((JTextField)comp).removeActionListener(al[al.length - 1]);
        if (opis.length() > 0)
        {
            JPanel valuePanel = myGUIs.get(index).valuePanel;
            JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount() - 1);
            ActionListener[] bl = btn.getListeners(ActionListener.class);
            btn.removeActionListener(bl[bl.length - 1]);
        }
    }
}
