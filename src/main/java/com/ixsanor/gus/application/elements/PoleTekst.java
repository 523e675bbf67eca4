/*
 * Defines a report text-field element. It loads its definition from XML, builds one Swing row for
 * each repeated instance and keeps the text in the inherited theValues list. importXML, called
 * directly or through importDef, sets the attributes, keeps the report's externalFieldMap in step
 * with the external id and creates the child validators. generateGUIObject then builds a panel
 * sized from the parent Sekcja or MultiSekcja layout and stores it in myGUIs at the given index.
 * display applies the visibility and edit formulas, updateValueFromGUI copies text into theValues
 * and fires recalculation or redisplay when it differs from theOldValues, and validateField runs
 * the validators. myGUIs, theValues and theOldValues share one index, and each component's
 * listeners carry that index, so resetListenersIndexValues exists to renumber them after the
 * instance count changes.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleTekstActionListener;
import com.ixsanor.gus.application.listeners.PoleTekstFocusListener;
import com.ixsanor.gus.application.listeners.PoleTekstInputVerifier;
import com.ixsanor.gus.application.listeners.PoleTekstKeyListener;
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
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
 * Definicja elementu typu Tekst
 * @see ReportElement
 */

public class PoleTekst extends ReportElement {
    /**
     * Shown, with an HTML prefix, as the label in every name panel and in the demo frame title.
     * importXML overwrites it from the nazwa attribute.
     */
    public String nazwa = "";                     // Nazwa wyliczeniowa (wewnętrzna)
    /**
     * Shown, with an HTML prefix, as the label in every number panel. importXML reads it from the
     * numer attribute.
     */
    public String numer = "";                     // Numer pola do wyświetlania na ekranie

    /**
     * Passed to Integer.parseInt as the JTextField column count, so it must hold a decimal
     * integer. The constructor replaces the initial 20 with the DefaultFieldLength resource, and
     * importXML replaces it with the dlugosc attribute.
     */
    public String dlugosc = "20";                 // Długość - tylko dla pól typu PoleTekst nie będacych Obszarami
    /**
     * Row count of the JTextArea, parsed with Integer.parseInt. importXML reads it from the
     * wysokosc attribute.
     */
    public String wierszy = "2";                  // Wysokość - tylko dla pól typu Obszar
    /**
     * Column count of the JTextArea, parsed with Integer.parseInt. importXML reads it from the
     * szerokosc attribute.
     */
    public String kolumn = "20";                  // Szerokość - tylko dla pól typu Obszar
    /**
     * Chooses between JTextArea and JTextField in every method. The casts of componentHandle in
     * the update, colour, validation and listener methods all depend on it matching the component
     * that generateGUIObject built.
     */
    public boolean obszar = false;                // Czy pole ma być obszarem o zwiększonej wysokości
    /**
     * The literal text true makes display skip parsing. Any other text is parsed the first time
     * display needs it.
     */
    public String formulaWidocznosci = "true";    // Reguła widoczności (wyrażenie boolowskie)
    /**
     * The literal texts true and false are applied directly by display. Anything else is parsed
     * like the visibility formula.
     */
    public String formulaEdycji = "true";         // Reguła dostępności (wyrażenie boolowskie)
    /**
     * Built by the first display call that needs it, then reused for every index.
     */
    public CalculationNode calcFormulaWidocznosci = null; // Obliczeniowa reprezentacja reguły widoczności
    /**
     * Built by the first display call on a visible field whose edit formula is neither true nor
     * false, then reused for every index.
     */
    public CalculationNode calcFormulaEdycji = null;      // Obliczeniowa reprezentacja reguły dostępności
    /**
     * In mode D, generateGUIObject fills the new component with defaultValue and appends
     * defaultValue to theValues and theOldValues. In any other mode it reads the text already held
     * in theValues at that index.
     */
    public String generationMode = "D";                   // Tryb generowania elementu (D - wartość domyślna)

    /**
     * Kept as text rather than a boolean. importXML sets it to false when the attribute is absent.
     */
    public String automatyczne = "false";                  // Czy wartość pola ma być przeliczana

    public Border border = null;     // obramowanie

    /** Konstruktor
     * @param id ID w systemie XML
     * @param tName typ elementu (nazwa klasy)
     * @param tTip JToolTip elementu
     * @param resourceMap wskazanie na mapę zasobów
     */
    public PoleTekst(String id, String tName, String tTip, ResourceMap resourceMap) {
        // elementId is the internal key. importXML falls back to it for the external id and uses
        // it as the prefix for validator ids and component names.
        elementId = id;
        toolTip = tTip;

        // Wczytaj domyślne wartości z zasobów
        defaultValue = "";
        // These resource strings replace the field initialisers, so the defaults come from the
        // supplied resource map. generateGUIObject later parses them as integers.
        dlugosc = resourceMap.getString("DefaultFieldLength");
        wierszy = resourceMap.getString("DefaultFieldNumOfRows");
        kolumn = resourceMap.getString("DefaultFieldNumOfCols");
    }

    /**
     * Metoda służy do wczytania definicji elementu z pliku w formacie XML zgodnym ze strukturą danych
     * elementu. Kolejne atrybuty elementu są wczytywane, następnie dla każdego pod-elementu (w tym
     * przypadku walidatora) wykonywana jest metoda addChild
     * @see ReportElement#addChild
     * @param current element DOM
     */
    public void importXML(Element current) {
        // Wskaźnik na element z definicją XML
        Element el;

        // Accepts either a PoleTekst element or a wrapper whose typ attribute equals PoleTekst.
        // For a wrapper, dom4j's element method picks its first PoleTekst child.
        if(current.getName().equals("PoleTekst"))
            el = current;
        else {
            // kontrola obecności atrybutu typ i jego zawartości
            if(current.attributeValue("typ")==null || !current.attributeValue("typ").equals("PoleTekst")) {
                // Any other root shows an error dialog with a single OK button and returns before
                // any attribute is read, so the current definition and children stay as they were.
                Object[] options = { "OK" };
                    JOptionPane.showOptionDialog(null, "Oczekiwano pliku z definicją"
                                                        + " elementu typu: PoleTekst",
                            "Błąd formatu pliku importowanego", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                            null, options, null);
                return;
            }
            else
                el = current.element("PoleTekst");
        }

        // Referencja do sprawozdania
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        
        // Kontrola na jednoznaczność ID w sprawozdaniu (jednoznaczność
        // musi być zachowywana przez relację ID => nazwa zewnętrzna)
        String newId = el.attributeValue("idOut");
        // A missing idOut means the internal id also serves as the external name.
        if(newId==null)
            newId = elementId;
        // Nothing changes when the external id is already current. Otherwise one of three branches
        // updates this.id and root.externalFieldMap. A mapping exists only for an id that differs
        // from elementId, so each branch removes the old mapping only when this.id is neither
        // empty nor elementId.
        if(!newId.equals(this.id)) {
            if(newId.equals(elementId)) {   // dostaliśmy powrót na ID domyślne w elemencie
                if(!this.id.equals("") && !this.id.equals(elementId))
                    root.externalFieldMap.remove(this.id);
                this.id = newId;
            }
            else if(!root.externalFieldMap.containsKey(newId) && !root.fieldList.contains(newId)){
                root.externalFieldMap.put(newId, elementId);
                if(!this.id.equals("") && !this.id.equals(elementId))
                    root.externalFieldMap.remove(this.id);
                this.id = newId;
            }
            else {  // duplicate name!
                // On a name clash the element reverts to its internal ID and drops its previous
                // external name.
                if(!this.id.equals("") && !this.id.equals(elementId))
                    root.externalFieldMap.remove(this.id);
                this.id = elementId;
            }
        }

        // Atrybuty elementu
        nazwa = el.attributeValue("nazwa");
        numer = el.attributeValue("numer");
        // Descriptions are stored with a literal backslash-n, which becomes a real line break
        // here. The length of opis later decides whether an info button is built.
        String os = el.attributeValue("opis");
        opis = os.replace("\\n","\n");
        // Each info attribute replaces the inherited value only when present.
        os = el.attributeValue("infoCzcionka");
        if(os != null)
            infoCzcionka = os;
        os = el.attributeValue("infoRozmiar");
        // Integer.parseInt throws NumberFormatException for text that is not a decimal integer,
        // and nothing here catches it.
        if(os != null)
            infoRozmiar = Integer.parseInt(os);
        os = el.attributeValue("infoWierszy");
        if(os != null)
            infoWierszy = Integer.parseInt(os);
        os = el.attributeValue("infoKolumn");
        if(os != null)
            infoKolumn = Integer.parseInt(os);

        dlugosc = el.attributeValue("dlugosc");
        wierszy = el.attributeValue("wysokosc");
        kolumn = el.attributeValue("szerokosc");
        // Boolean.parseBoolean yields true only for the text true, in any letter case, so an
        // absent attribute gives false.
        obszar = Boolean.parseBoolean(el.attributeValue("obszar"));
        // odswiez and przelicz feed triggerDisplay and triggerCalculate, which updateValueFromGUI
        // checks after a value change.
        triggerDisplay = Boolean.parseBoolean(el.attributeValue("odswiez"));
        triggerCalculate = Boolean.parseBoolean(el.attributeValue("przelicz"));
        // zakres holds the range letter that updateValueFromGUI compares with S, P and R. When the
        // attribute is absent, the inherited value stays.
        os = el.attributeValue("zakres");
        if(os != null)
            triggerRange = os;
        // walidacja is stored as given, possibly null.
        triggerControl = el.attributeValue("walidacja");
        // Both formulas are stored with escaped line breaks turned into real ones, in the same way
        // as opis.
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n","\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        // status falls back to Edition and automatyczne to false just below when absent.
        status = el.attributeValue("status");
        automatyczne = el.attributeValue("automatyczne");

        if(status == null) status = "Edition";
        if(automatyczne == null) automatyczne = "false";

        if(obszar) {    // żeby usunąć z modelu separatory tekstu
            defaultValue = el.attributeValue("wartoscDomyslna").replace("\\n", "\n");
        }
        else
            defaultValue = el.attributeValue("wartoscDomyslna");
        // For a single-line field, an absent wartoscDomyslna ends up as the empty string.
        if(defaultValue == null) defaultValue = "";

        // Obsługa elementów podrzędnych (w tym przypadku walidatorów)
        Element walidatory = el.element("Walidatory");
        // Each child of Walidatory is matched by element name against five validator types. Other
        // names create nothing, although a child number is still drawn for them.
        if(walidatory != null) {
            // przez kolejne walidatory
            for (Iterator i = walidatory.elementIterator(); i.hasNext();) {
                // przypisz kolejny walidator z listy
                Element walidator = (Element) i.next();
                // uzyskaj typ walidatora z nazwy elementu
                String s = walidator.getName();
                // Validator ids are elementId, a colon and the next child number, e.g. E5:3 when
                // the number returned is 3.
                String number = super.getNextChildNumber();
                String walidatorId = elementId.concat(":").concat(number);
                // Dla kolejnej zdefiniowanej klasy walidatora utwórz walidator
                if(s.equals("WalidatorDlugosc")) {
                    // Every branch keeps the same order: construct, addChild, record the child's
                    // position in childrenNames as elementNum, set myType, then importXML. The
                    // position lookup needs addChild to have run, and validateField dispatches on
                    // myType.
                    WalidatorDlugosc newWalidator = new WalidatorDlugosc(walidatorId, "WalidatorDlugosc ", "",
                                Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorDlugosc";
                    newWalidator.importXML(walidator);
                }
                else
                if(s.equals("WalidatorEmail")) {
                    WalidatorEmail newWalidator = new WalidatorEmail(walidatorId, "WalidatorEmail ", "",
                                Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorEmail";
                    newWalidator.importXML(walidator);
                }
                else
                if(s.equals("WalidatorFormula")) {
                    WalidatorFormula newWalidator = new WalidatorFormula(walidatorId, "WalidatorFormula ", "",
                                Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorFormula";
                    newWalidator.importXML(walidator);
                }
                else
                if(s.equals("WalidatorMaska")) {
                    WalidatorMaska newWalidator = new WalidatorMaska(walidatorId, "WalidatorMaska ", "",
                                Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorMaska";
                    newWalidator.importXML(walidator);
                }
                else
                if(s.equals("WalidatorWymagany")) {
                    WalidatorWymagany newWalidator = new WalidatorWymagany(walidatorId, "WalidatorWymagany ", "",
                                Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorWymagany";
                    newWalidator.importXML(walidator);
                }
            }
        }
    }

    /**
     * Metoda importDef pozwala wczytać definicję z pliku
     * @param inFileName źródłowy plik w formacie XML
     */
    public void importDef(String inFileName) {
        // The dom4j SAX reader has external general entities, external parameter entities and
        // external DTD loading switched off before anything is read.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            // If the parser does not accept one of these features, the exception is logged and the
            // file is not read.
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        
        try {
            try {
                // Read and URL errors are logged, read errors also shown to the user, and the
                // element keeps its current definition.
                Document document = reader.read(new File(inFileName).toURI().toURL());
                // importXML receives the document root, so the file may have PoleTekst as its root
                // or a wrapper element whose typ is PoleTekst.
                importXML(document.getRootElement());
            } catch (MalformedURLException ex) {
                Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Metoda generateGUIObject umieszcza kolejny element GUI przechowujący wskazania na komponenty GUI - widoczny element
     * oraz kontener etykiety pola i wartości pola - listę obiektów typu GUIObject w wektorze myGUIs. Typ wygenerowanego
     * obiektu GUI zależny od typu elementu.
     * @see GUIObject
     * @param index indeks pola - bieżący indeks w elemencie generowanym wielokrotnie
     * @return nowy obiekt GUI typu GUIObject
     */
    public GUIObject generateGUIObject(Integer index) {
        // parent must already be set. Its myType decides which container supplies layout, cols,
        // rows and the property vectors. For any type other than Sekcja or MultiSekcja, layout
        // stays empty and none of the layout branches below runs.
        String parentType = parent.myType;

        // parametry rodzica
        String layout = "";

        // Grid dimensions as text, parsed with Integer.parseInt wherever a row or column is
        // derived.
        String cols = "";
        String rows = "";
        int width = 0;
        int height = 0;

        // właściwości kolumn
        Vector colVec = null;
        // Index into colVec, which is always the grid column of the slot being processed.
        int columVecPoz = 0;

        // właściwości elementu
        Vector fieldVec = null;
        // Index into fieldVec for the element's own slot in layout S.
        int fieldVecPoz = 0;

        int valueWidth = 0;
        int nameWidth = 0;
        int numWidth = 0;

        JPanel valuePanel = null; // panel wartości
        JPanel namePanel = null; // panel nazwy
        JPanel numPanel = null;  // panel numeru

        // Outer row panel laid out along X. The name panel, the number panel and the value panel
        // are added in that order, each only when present.
        JPanel fPanel = new JPanel();       // main panel
        int nRow = 0;                       // pozycja
        int nCol = 0;
        // Copies of the ColumnProps name and num flags for the column in use, used in layouts P
        // and T.
        boolean name = false;
        boolean num = false;

        // widoczne elementy
        JTextArea area = null;
        JScrollPane scroll = null;
        JTextField field = null;

        // Informuj o charakterze nadrzędnego elementu
        boolean inSection = true; // inna wartość daje MultiSekcja

        // Uzyskaj parametry rodzica
        if(parentType.equals("Sekcja")) {
            inSection = true;
            layout = ((Sekcja) parent).layout;
            cols = ((Sekcja) parent).cols;
            rows = ((Sekcja) parent).rows;
            colVec = ((Sekcja) parent).colProps;
            fieldVec = ((Sekcja) parent).fieldProps;
        }
        else if(parentType.equals("MultiSekcja")) {
            // inSection false makes every later height lookup read rowProps from the MultiSekcja
            // instead of the Sekcja.
            inSection = false;
            layout = ((MultiSekcja) parent).layout;
            cols = ((MultiSekcja) parent).cols;
            rows = ((MultiSekcja) parent).rows;
            colVec = ((MultiSekcja) parent).colProps;
            fieldVec = ((MultiSekcja) parent).fieldProps;
        }

        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
        // The vertical gap of this flow layout is replaced at the end so that the component sits
        // centred in the panel's preferred height.
        valuePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

        // We're dealing with a multi-line area
        if(obszar) {
            // Rows and columns come from wierszy and kolumn, both of which must parse as integers.
            area = new JTextArea(Integer.parseInt(wierszy), Integer.parseInt(kolumn));
            // Word wrapping combined with the horizontal scrollbar that is never shown keeps all
            // text within the configured column width.
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setFont(new Font("Tahoma", Font.PLAIN,11));
            // In mode D the area starts with defaultValue. In other modes theValues must already
            // hold an entry at index.
            if(generationMode.equals("D"))
                area.setText(defaultValue);
            else
                area.setText(theValues.get(index));
            // Component names are elementId, a colon and the instance index, e.g. E5:0 for the
            // first instance.
            area.setName(elementId.concat(":").concat(index.toString()));
            // Each listener gets this element and the instance index. resetListenersIndexValues
            // later finds each one as the last listener of its type on the component.
            area.addFocusListener(new PoleTekstFocusListener(this, index));
            area.addKeyListener(new PoleTekstKeyListener(this, index));
            area.setInputVerifier(new PoleTekstInputVerifier(this, index));
            scroll = new JScrollPane(area);
            scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            
            // The scroll pane, not the area, is valuePanel's first component, and the final
            // vertical-gap formula reads its height.
            valuePanel.add(scroll);

            myInfoDisplay = null;
            if(opis.length()>0) {
                // Gdy pole posiada opis, dodaj przycisk informacji (bez focusu)
                JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
                infoButton.setPreferredSize(new Dimension(20,20));
                // The info button is added after the text component, so it is the last component
                // of valuePanel. resetListenersIndexValues and removeListenersForIndex fetch it by
                // that position.
                valuePanel.add(infoButton);
                infoButton.addActionListener(new InfoButtonActionListener(this, index));
                infoButton.setFocusable(false);
            }
        }
        // We're dealing with a one-line field
        else {
            // Column count from dlugosc. As for the area, mode D starts from defaultValue and
            // other modes from theValues.
            field = new JTextField(Integer.parseInt(dlugosc));
            if(generationMode.equals("D"))
                field.setText(defaultValue);
            else
                field.setText(theValues.get(index));
            field.setName(elementId.concat(":").concat(index.toString()));

            // Only the single-line field gets an action listener, which JTextField fires on Enter.
            // This is why the listener methods handle action listeners only when obszar is false.
            field.addActionListener(new PoleTekstActionListener(this, index));
            field.addFocusListener(new PoleTekstFocusListener(this, index));
            field.addKeyListener(new PoleTekstKeyListener(this, index));
            field.setInputVerifier(new PoleTekstInputVerifier(this, index));
            
            valuePanel.add(field);

            myInfoDisplay = null;
            if(opis.length()>0) {
                // Gdy pole posiada opis, dodaj przycisk informacji (bez focusu)
                JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
                infoButton.setPreferredSize(new Dimension(20,20));
                // Placed last in valuePanel, as in the area branch, for the same positional
                // lookup.
                valuePanel.add(infoButton);
                infoButton.addActionListener(new InfoButtonActionListener(this, index));
                infoButton.setFocusable(false);
            }
        }
        // Layout sekcji - S
        if(layout.equals("S")) {
            // idx, the element's position among the parent's children, is matched against the
            // count of non-skipped FieldProps slots.
            int idx = parent.childrenNames.indexOf(elementId);
            boolean nameIncluded = false;
            boolean numIncluded = false;
            // Uzyskaj pozycję elementu w nadrzędnym elemencie (z pominięciem pozycji pustych)
            int counter = 0;
            // poz walks the slot vector. counter counts the non-skipped slots passed so far, and
            // skipCounter counts the skipped slots directly before the current one, resetting
            // after each non-skipped slot.
            int poz = 0;
            int skipCounter = 0;
            boolean within = false;
            // Example: with skip flags false, true, true, false and idx 1, slot 0 raises counter
            // to 1, slots 1 and 2 raise skipCounter to 2, and slot 3 matches. poz is then 3 and
            // the label loop visits slots 1 and 2.
            for(poz = 0;poz < fieldVec.size(); poz++) {
                if(!((FieldProps) fieldVec.get(poz)).skip) {
                    if(counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                }
                else
                    skipCounter++;
            }
            // With no matching slot the element has no place in the grid. null is returned and
            // nothing is added to myGUIs or theValues.
            if(!within) return null;
            // Utwórz etykiety na podstawie pominiętych pozycji poprzedzających element
            for(int pp = poz - skipCounter;pp < poz;pp++) {
                nRow = pp / Integer.parseInt(cols);

                nameWidth = ((FieldProps) fieldVec.get(pp)).nameWidth;
                numWidth = ((FieldProps) fieldVec.get(pp)).numWidth;
                height = ((FieldProps) fieldVec.get(pp)).fieldHeight;

                if(nameWidth > 0 && ((FieldProps) fieldVec.get(pp)).nameYes && !nameIncluded) {
                    namePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                    namePanel.setPreferredSize(new Dimension(nameWidth, height));

                    // The HTML prefix makes JLabel render the text as HTML, which lets a long
                    // label wrap within the panel width.
                    JLabel label = new JLabel("<HTML>"+nazwa);
                    namePanel.add(label);
                    fPanel.add(namePanel);
                    nameIncluded = true;
                }
                if(numWidth > 0 && ((FieldProps) fieldVec.get(pp)).numYes && !numIncluded) {
                    numPanel =  new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    // In the skipped-slot loop too, the number panel height comes from the
                    // slot's fieldHeight, as everywhere else in layout S.
                    numPanel.setPreferredSize(new Dimension(numWidth, height));

                    JLabel label = new JLabel("<HTML>"+numer);
                    numPanel.add(label);
                    fPanel.add(numPanel);
                    numIncluded = true;
                }
            }
            // The grid position comes from the slot index. With cols 3, poz 7 gives nRow 2 and
            // nCol 1. A row at or past rows makes the method return null.
            nRow = poz / Integer.parseInt(cols);
            nCol = poz - nRow * Integer.parseInt(cols);
            // trzeba sprawdzić czy nie ulokowano elementu zbyt "nisko"
            if(nRow >= Integer.parseInt(rows)) return null;
            // This recomputes poz itself: 2*3+1 = 7 in the example above.
            fieldVecPoz = nRow * Integer.parseInt(cols) + nCol;

            // Uzyskaj wymiary pola
            nameWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).nameWidth;
            numWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).numWidth;
            height = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldHeight;

            // The element's own slot adds name and number panels whenever the width is positive,
            // without looking at nameYes or numYes, unless a skipped slot already supplied them.
            if(nameWidth > 0 && !nameIncluded) {
                namePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                namePanel.setPreferredSize(new Dimension(nameWidth, height));

                JLabel label = new JLabel("<HTML>"+nazwa);
                namePanel.add(label);
                fPanel.add(namePanel);
            }
            if(numWidth > 0 && !numIncluded) {
                numPanel =  new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                numPanel.setPreferredSize(new Dimension(numWidth, height));

                JLabel label = new JLabel("<HTML>"+numer);
                numPanel.add(label);
                fPanel.add(numPanel);
            }
            // The value panel takes the slot's fieldWidth, and every panel in layout S shares the
            // slot's fieldHeight.
            valueWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldWidth;
            valuePanel.setPreferredSize(new Dimension(valueWidth,height));
        }
        // Layout sekcji - P
        else if(layout.equals("P")) {
            // The slot search is the same as in layout S, but widths come from the column's
            // ColumnProps and heights from the row's RowProps.
            int idx = parent.childrenNames.indexOf(elementId);
            boolean nameIncluded = false;
            boolean numIncluded = false;
            // Uzyskaj pozycję elementu w nadrzędnym elemencie (z pominięciem pozycji pustych)
            int counter = 0;
            int poz = 0;
            int skipCounter = 0;
            boolean within = false;
            for(poz = 0;poz < fieldVec.size(); poz++) {
                if(!((FieldProps) fieldVec.get(poz)).skip) {
                    if(counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                }
                else skipCounter++;
            }
            if(!within) return null;
            // Utwórz etykiety na podstawie pominiętych pozycji poprzedzających element
            for(int pp = poz - skipCounter;pp < poz;pp++) {
                nRow = pp / Integer.parseInt(cols);
                // Each skipped slot is mapped to its grid column. A label comes from that column
                // only if the slot allows it through nameYes or numYes and the column has name or
                // num switched on.
                nCol = pp - nRow * Integer.parseInt(cols);

                columVecPoz = nCol;
                 if(((FieldProps) fieldVec.get(pp)).nameYes) {
                    name = ((ColumnProps) colVec.get(columVecPoz)).name;
                    if(name && !nameIncluded) {
                        nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                        namePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        // Ustaw wysokość panelu nazwy
                        if(inSection)
                            namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                        else
                            namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                        // In layout P every panel gets an etched border, which draws the grid
                        // lines between cells.
                        namePanel.setBorder(new EtchedBorder());

                        // The label is added before the gap is set because the gap formula reads
                        // the first component's height. With a row height of 40 and a label height
                        // of 16, vgap is (40-16)/2-4 = 8.
                        JLabel label = new JLabel("<HTML>"+nazwa);
                        namePanel.add(label);

                        // Ustaw verticalGap
                        ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2-4);

                        fPanel.add(namePanel);
                        nameIncluded = true;
                    }
                }
                // The number panel follows the same rules as the name panel, with numYes, num and
                // numWidth.
                if(((FieldProps) fieldVec.get(pp)).numYes) {
                    num = ((ColumnProps) colVec.get(columVecPoz)).num;
                    if(num && !numIncluded) {
                        numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                        numPanel =  new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        if(inSection)
                            numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                        else
                            numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                        numPanel.setBorder(new EtchedBorder());

                        JLabel label = new JLabel("<HTML>"+numer);
                        numPanel.add(label);

                        // Ustaw verticalGap
                        ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2-4);
                        
                        fPanel.add(numPanel);
                        numIncluded = true;
                    }
                }
            }
            // The element's own column decides its remaining panels. name and num stay set for the
            // width choice at the end of this branch.
            nRow = poz / Integer.parseInt(cols);
            nCol = poz - nRow * Integer.parseInt(cols);
            columVecPoz = nCol;
            // Etched border on the value cell, matching the label cells.
            valuePanel.setBorder(new EtchedBorder());
            name = ((ColumnProps) colVec.get(columVecPoz)).name;
            num = ((ColumnProps) colVec.get(columVecPoz)).num;
            if(name && !nameIncluded) {
                nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                namePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                // Ustaw wysokość panelu nazwy
                if(inSection)
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                else
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                namePanel.setBorder(new EtchedBorder());

                JLabel label = new JLabel("<HTML>"+nazwa);
                namePanel.add(label);

                // Ustaw verticalGap
                ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2-4);

                fPanel.add(namePanel);
            }
            if(num && !numIncluded) {
                numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                numPanel =  new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                if(inSection)
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                else
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                 numPanel.setBorder(new EtchedBorder());

                 JLabel label = new JLabel("<HTML>"+numer);
                numPanel.add(label);

                // Ustaw verticalGap
                ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2-4);

                fPanel.add(numPanel);
            }
            // A column that shows neither name nor number gives the value panel its full width.
            // Otherwise the value panel gets only valueWidth, whether or not this element or a
            // skipped slot added the label panels.
            if(!name && !num) {
                width = ((ColumnProps) colVec.get(columVecPoz)).width;
                if(inSection)
                    valuePanel.setPreferredSize(new Dimension(width,((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                else
                    valuePanel.setPreferredSize(new Dimension(width,((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
            }
            else {
                valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                if(inSection)
                    valuePanel.setPreferredSize(new Dimension(valueWidth,((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                else
                    valuePanel.setPreferredSize(new Dimension(valueWidth,((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
            }
        }
        else if(layout.equals("T")) {
          // Layout T places children straight by their index in childrenNames, with no skip slots
          // and no check against rows. With cols 4, child 9 lands in row 2, column 1.
          nRow = parent.childrenNames.indexOf(elementId) / Integer.parseInt(cols);
          nCol = parent.childrenNames.indexOf(elementId) - nRow*Integer.parseInt(cols);
          columVecPoz = nCol;
          valuePanel.setBorder(new EtchedBorder());
          name = ((ColumnProps) colVec.get(columVecPoz)).name;
          num = ((ColumnProps) colVec.get(columVecPoz)).num;
          // Here the name and number panels depend only on the column's flags.
          if(name) {
              nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
              namePanel =  new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
              // Ustaw wysokość panelu nazwy
              if(inSection)
                  namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
              else
                  namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
              namePanel.setBorder(new EtchedBorder());

              JLabel label = new JLabel("<HTML>"+nazwa);
              namePanel.add(label);

              // Ustaw verticalGap
              ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2-4);

              fPanel.add(namePanel);
          }
          if(num) {
              numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
              numPanel =  new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
              if(inSection)
                  numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
              else
                  numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
               numPanel.setBorder(new EtchedBorder());

               JLabel label = new JLabel("<HTML>"+numer);
              numPanel.add(label);

              // Ustaw verticalGap
              ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2-4);

              fPanel.add(numPanel);
          }
          if(!name && !num) {
              width = ((ColumnProps) colVec.get(columVecPoz)).width;
              if(inSection)
                  valuePanel.setPreferredSize(new Dimension(width,((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
              else
                  valuePanel.setPreferredSize(new Dimension(width,((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
          }
          else {
              valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
              if(inSection)
                  valuePanel.setPreferredSize(new Dimension(valueWidth,((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
              else
                  valuePanel.setPreferredSize(new Dimension(valueWidth,((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
          }
        }

        ((FlowLayout) valuePanel.getLayout()).setVgap((valuePanel.getPreferredSize().height-
                valuePanel.getComponent(0).getPreferredSize().height)/2-2);
        // The gap set just above centres the field or scroll pane: a preferred height of 30 and a
        // component height of 20 give (30-20)/2-2 = 3. valuePanel is added last, so it sits right
        // of any label panels.
        fPanel.add(valuePanel);

        // The GUIObject holds the outer panel, the text component, the three sub-panels and the
        // component's initial background, which setDefaultBkColor restores for editable fields.
        if(obszar)
            myGUIs.add(index, new GUIObject(fPanel, area, namePanel, numPanel, valuePanel, area.getBackground()));
        else
            myGUIs.add(index, new GUIObject(fPanel, field, namePanel, numPanel, valuePanel, field.getBackground()));

        // Only mode D creates value entries, starting current and old values equal so that
        // updateValueFromGUI sees no change until the text differs. Other modes expect both lists
        // to already hold the index.
        if(generationMode.equals("D")) {
             theValues.add(index, defaultValue);
             theOldValues.add(index, defaultValue);
         }
        // Returns the object just stored at index.
        return myGUIs.get(index);
    }

    /**
     * Metoda służy do prezentacji działania pola w trybie testowym.
     * Usuwa zawartość panelu głównego i menu Widok, umieszcza element GUI
     * w panelu przewijanym i uruchamia demo.
     */
    public void demo() {
        // Usuń panele i wyłącz menu Widok
        ApplicationApp.getApplicationView().getMainPane().removeAll();
        // The Widok menu is emptied and disabled while the demo runs.
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);

        // Ustaw tytuł panelu roboczego
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Tekst "+nazwa);

        // Wyczyść listę błędów
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        // Umieść element GUI
        JPanel tempDispPanel = new JPanel();
        // Only instance 0 is shown, so generateGUIObject must already have run for index 0.
        tempDispPanel.add((Component) myGUIs.get(0).guiHandle);

        // Owiń element w ScrollPane
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);

        // Uruchom tryb demo
        ApplicationApp.getApplication().startDemo();

        // Zwaliduj panel (aby się narysował)
        ApplicationApp.getApplicationView().getMainPane().validate();
    }

    /**
     * Metoda służy do prezentacji elementu GUI. Gdy element GUI ma przypisaną formułę widoczności,
     * ta formuła jest przeliczana - wynik typu boolowskiego. Jeżeli wynik jest true, element GUI
     * jest ustawiany jako widoczny i ustalana jest jego edytowalność na podstawie formuły edycji,
     * w przeciwnym razie jest ukrywany, a jego błędy walidacji usuwane.
     * @see AnalizatorSkladni
     * @see GUIObject
     * @param index pozycja element GUI
     */
    public void display(int index) {
        // Formulas are evaluated per index. The literal true skips parsing entirely.
        GUIObject gui = myGUIs.get(index);

        // Ustal widoczność
        if(formulaWidocznosci.equals("true")) gui.visible = true;
        else {
            // The parsed tree is built once, in mode CHECK with result type BOOLEAN, then
            // optimised and cached for later calls at any index.
            if(calcFormulaWidocznosci == null) {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res;
            // Any RuntimeException during evaluation, including a ClassCastException from a
            // non-Boolean result, is printed and treated as true, so the field stays visible.
            try {
                res = (Boolean) calcFormulaWidocznosci.calculateValue(index);
            }
            catch(RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        // Ustawiaj widoczność i czytaj z reguły edycji (tylko gdy pole widoczne)
        if(gui.visible) {
            ((Component) gui.guiHandle).setVisible(true);
            // Editability is decided only for visible fields. true and false are taken literally.
            // Anything else is parsed and evaluated like the visibility formula, and an evaluation
            // error means editable.
            if(formulaEdycji.equals("true")) gui.editable = true;
            else if(formulaEdycji.equals("false")) gui.editable = false;
            else {
                if(calcFormulaEdycji == null) {
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                    calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                Boolean res;
                try {
                    res = (Boolean) calcFormulaEdycji.calculateValue(index);
                }
                catch(RuntimeException ex) {
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            // gui.editable is also read by the background colour methods, so they pick the normal
            // or disabled colour according to the last display.
            if(gui.editable) ((JTextComponent) gui.componentHandle).setEditable(true);
            else ((JTextComponent) gui.componentHandle).setEditable(false);
        }
        else {
            ((Component) gui.guiHandle).setVisible(false);
            // When a field is hidden, its validation errors for this index are removed from the
            // error list.
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleTekst");
        }
    }
    
    /**
     * Metoda przepisuje wartość z komponentu GUI do theValues i, gdy wartość
     * uległa zmianie, uruchamia przeliczenie oraz odświeżenie zgodnie
     * z ustawieniami wyzwalaczy elementu.
     * @param index indeks elementu, z którego pochodzi zmiana
     */
    @Override
    public void updateValueFromGUI(int index) {
        // The text is copied from the component into theValues before the comparison.
        if(obszar) theValues.set(index, ((JTextArea) myGUIs.get(index).componentHandle).getText());
        else theValues.set(index, ((JTextField) myGUIs.get(index).componentHandle).getText());
            
        // Compares with theOldValues, which this method never writes.
        if(theOldValues.get(index).equals(theValues.get(index)))
            // Wartość nie uległa zmianie
            return;
        // przelicz ewentualne sumy
        if(triggerCalculate) {
            // triggerRange S recalculates the parent section and P the page two levels up. Any
            // other value, including R, recalculates the whole report.
            if(triggerRange.equals("S"))
                if(parent.myType.equals("Sekcja")) ((Sekcja) parent).recalculate();
                else ((MultiSekcja) parent).recalculate();
            else if(triggerRange.equals("P"))
                ((Strona) parent.parent).recalculate();
            else ApplicationApp.getApplicationView().sprawozdanie.recalculate();
        }

        // Redisplay depends on displayMode and triggerRange. In displayMode Pole only this
        // instance is redisplayed. Otherwise R picks the container matching the view, P picks the
        // section in section views and the page two levels up in page, range and report views, and
        // any other range picks the parent section.
        if(triggerDisplay) {
            if(!ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                if(triggerRange.equals("R")) {
                    if(ApplicationApp.getApplicationView().displayMode.equals("Sekcja"))
                        ((Sekcja) parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja"))
                        ((MultiSekcja) parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Strona"))
                        ((Strona) parent.parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres"))
                        ((Zakres) parent.parent.parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                        // The report sits three or four levels up depending on nesting, so myType
                        // is checked before casting.
                        if(parent.parent.parent.myType.equals("Sprawozdanie"))
                            ((Sprawozdanie) parent.parent.parent).redisplay(this, index);
                        else
                            ((Sprawozdanie) parent.parent.parent.parent).redisplay(this, index);
                    }
                }
                else if(triggerRange.equals("P")) {
                    if(ApplicationApp.getApplicationView().displayMode.equals("Sekcja"))
                        ((Sekcja) parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja"))
                        ((MultiSekcja) parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Strona"))
                        ((Strona) parent.parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres"))
                        ((Strona) parent.parent).redisplay(this, index);
                    else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie"))
                        ((Strona) parent.parent).redisplay(this, index);
                }
                else {
                    // For ranges other than R and P, the parent's myType chooses between the
                    // Sekcja and MultiSekcja cast.
                    if(parent.myType.equals("Sekcja")) ((Sekcja) parent).redisplay(this, index);
                    else ((MultiSekcja) parent).redisplay(this, index);
                }
            }
            else display(index);
        }
    }

    /**
     * Metoda pozwala ustawić wartości komponentów GUI na podstawie ich
     * zapamiętanych w reprezentacji theValues. Przypisanie dotyczy
     * pola jednowierszowego lub obszaru
     * @param index indeks elementu GUI
     */
    @Override
    public void updateGUIFromValue(int index) {
        // Writes theValues into the component without running the recalculation or redisplay
        // triggers.
        if(obszar) ((JTextArea) myGUIs.get(index).componentHandle).setText(theValues.get(index));
        else
            ((JTextField) myGUIs.get(index).componentHandle).setText(theValues.get(index));
    }

    /**
     * Metoda służy do przywracania koloru tła części GUI na podstawie
     * zapamiętanego statusu koloru.
     * @param index indeks komponentu, którego kolor tła ma zostać uaktualniony
     */
    public void resetBackgroundColor(int index) {
        // setColor records which colour was last applied: D, W or E. Reapplying it after editable
        // changes switches between the normal and disabled variant.
        if(myGUIs.get(index).setColor == 'D') setDefaultBkColor(index);
        else if(myGUIs.get(index).setColor == 'W') setWarningBkColor(index);
        else if(myGUIs.get(index).setColor == 'E') setErrorBkColor(index);
        else System.out.println("Error - no color!");
    }

    /**
     * Metoda służy do ustawienia domyślnego koloru tła na kontrolce
     * określonej indeksem. Dla kontrolki edytowalnej ustawiany jest
     * kolor domyślny komponentu, w przeciwnym razie kolor nieaktywny.
     * @param index indeks elementu, dla którego ma zostać ustawiony kolor tła
     */
    public void setDefaultBkColor(int index) {
        // Editable components get the background stored in GUIObject when they were built.
        // Read-only ones get the shared disabled colour.
        if(obszar) {
            if(myGUIs.get(index).editable)
                ((JTextArea) myGUIs.get(index).componentHandle).setBackground(myGUIs.get(index).defaultBkColor);
            else
                ((JTextArea) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledBkColor);
        }
        else {
            if(myGUIs.get(index).editable)
                ((JTextField) myGUIs.get(index).componentHandle).setBackground(myGUIs.get(index).defaultBkColor);
            else
               ((JTextField) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledBkColor);
        }
        // Recorded so that resetBackgroundColor can reapply it.
        myGUIs.get(index).setColor = 'D';
    }
    
    /**
     * Metoda służy do ustawienia koloru tła oznaczającego błąd na kontrolce
     * określonej indeksem (z rozróżnieniem kontrolki edytowalnej i nieaktywnej).
     * @param index indeks elementu, dla którego ma zostać ustawiony kolor tła
     */
    public void setErrorBkColor(int index) {
        // Same structure as setDefaultBkColor, using the error colour for editable components and
        // the disabled error colour otherwise.
        if(obszar) {
            if(myGUIs.get(index).editable)
                    ((JTextArea) myGUIs.get(index).componentHandle).setBackground(ApplicationView.errorBkColor);
            else
                ((JTextArea) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledErrorBkColor);
        }
        else {
            if(myGUIs.get(index).editable)
                ((JTextField) myGUIs.get(index).componentHandle).setBackground(ApplicationView.errorBkColor);
            else
                ((JTextField) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledErrorBkColor);
        }

        // uaktualnij status koloru
        myGUIs.get(index).setColor = 'E';
    }

    /**
     * Metoda służy do ustawienia koloru tła oznaczającego ostrzeżenie na kontrolce
     * określonej indeksem (z rozróżnieniem kontrolki edytowalnej i nieaktywnej).
     * @param index indeks elementu, dla którego ma zostać ustawiony kolor tła
     */
    public void setWarningBkColor(int index) {
        // Same structure again, with the warning colour pair, recorded as W.
        if(obszar) {
            if(myGUIs.get(index).editable)
                    ((JTextArea) myGUIs.get(index).componentHandle).setBackground(ApplicationView.warningBkColor);
                else
                    ((JTextArea) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledWarningBkColor);
        }
        else {
            if(myGUIs.get(index).editable)
                ((JTextField) myGUIs.get(index).componentHandle).setBackground(ApplicationView.warningBkColor);
            else
                ((JTextField) myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledWarningBkColor);
        }
        // uaktualnij status koloru
        myGUIs.get(index).setColor = 'W';
    }

    /**
     * Metoda służy do walidacji pola. Aktualna wartość pola jest zapamiętywana,
     * a następnie uruchamiane są walidatory podrzędne (walidatory formułowe
     * tylko w trybie "A").
     * @param index pozycja indeksu wykonywania funkcji
     * @param mode tryb walidacji
     * @return lista błędów walidacji
     */
    public ArrayList<ValidationError> validateField(int index, String mode) {
        // Empty when no validator reports an error.
        ArrayList<ValidationError> errorList = new ArrayList<ValidationError>();
        ValidationError error = null;

        // The component's current text is read and stored into theValues before any validator
        // runs, so the validators and later reads of theValues see the same string.
        String sValue = "";
        if(obszar)
            sValue = ((JTextArea) myGUIs.get(index).componentHandle).getText();
        else
            sValue = ((JTextField) myGUIs.get(index).componentHandle).getText();
        // Zaktualizuj zapamiętane wartości
        theValues.set(index, sValue);

        // Przejdź przez lokalne walidatory
        Iterator<String> it = childrenNames.iterator();
        // Validators run in childrenNames order. WalidatorWymagany always runs, WalidatorFormula
        // runs only in mode A, and the length, mask and email validators run in every mode.
        while(it.hasNext()) {
            String valName = it.next();
            // Looked up by name in the children map filled by addChild during import.
            ReportElement validator = children.get(valName);
            // Uruchom dla walidatorów pustych
            if(validator.myType.equals("WalidatorWymagany")) {
                error = ((WalidatorWymagany) validator).executeValidator(this, sValue, index);
                if(error != null)
                    errorList.add(error);
            }
            // Uruchom dla walidatorów formulowych
            else if(mode.equals("A") && validator.myType.equals("WalidatorFormula")) {
                error = ((WalidatorFormula) validator).executeValidator(this, sValue, index);
                if(error != null)
                    errorList.add(error);
            }
            // Uruchom dla walidatorów pozostałych, za wyjątkiem walidatorów formułowych
            else
            if(!validator.myType.equals("WalidatorFormula")) {
                // Each validator returns null when the value passes. Only non-null results are
                // collected.
                if(validator.myType.equals("WalidatorDlugosc")) {
                    error = ((WalidatorDlugosc) validator).executeValidator(this, sValue, index);
                    if(error != null)
                        errorList.add(error);
                }
                else
                if(validator.myType.equals("WalidatorMaska")) {
                    error = ((WalidatorMaska) validator).executeValidator(this, sValue, index);
                    if(error != null)
                        errorList.add(error);
                }
                else
                if(validator.myType.equals("WalidatorEmail")) {
                    error = ((WalidatorEmail) validator).executeValidator(this, sValue, index);
                    if(error != null)
                        errorList.add(error);
                }
            }
        }
        // Zwróć listę błędów
        return errorList;
    }

    /**
     * Metoda resetListenersIndexValues służy do uaktualnienia indeksów
     * w listenerach przypisanych do komponentów po zmianie ich liczby.
     * @param currentNumOfSections aktualna liczba elementów
     */
    @Override
    public void resetListenersIndexValues(int currentNumOfSections) {
        // Uaktualnij listenery indeksów właściwych elementom GUI
        for(int index = 0;index < currentNumOfSections;index++) {
            // For each of the first currentNumOfSections instances, the last listener of each type
            // is taken as this element's own listener and gets the instance's position. The casts
            // throw ClassCastException if a listener of another class was added after it.
            Component comp = (Component) myGUIs.get(index).componentHandle;
            // FocusListener
            FocusListener[] fl = comp.getListeners(FocusListener.class);
            ((PoleTekstFocusListener) fl[fl.length-1]).setIndex(index);
            // InputVerifier
            ((PoleTekstInputVerifier) ((JTextComponent) comp).getInputVerifier()).setIndex(index);
            // KeyListener
            KeyListener[] kl = comp.getListeners(KeyListener.class);
            ((PoleTekstKeyListener) kl[kl.length-1]).setIndex(index);
            // Only single-line fields carry an action listener.
            if(!obszar) {
                ActionListener[] al = comp.getListeners(ActionListener.class);
                ((PoleTekstActionListener) al[al.length-1]).setIndex(index);
            }
            // The info button exists only when opis is non-empty, and it is found as the last
            // component of valuePanel.
            if(this.opis.length()>0) {
                // Gdy pole posiada opis, uaktualnij listener przycisku informacji
                JPanel valuePanel = myGUIs.get(index).valuePanel;
                JButton btn = (JButton) valuePanel.getComponent(valuePanel.getComponentCount()-1);
                ActionListener[] bl = btn.getListeners(ActionListener.class);
                ((InfoButtonActionListener) bl[bl.length-1]).setIndex(index);
            }
        }
    }

    /**
     * Detaches the listeners that generateGUIObject attached to one instance, using the same
     * last-of-type lookup as resetListenersIndexValues, and clears the input verifier.
     */
    @Override
    public void removeListenersForIndex(int index){
        // The components themselves and the entries in myGUIs, theValues and theOldValues stay in
        // place.
        Component comp = (Component) myGUIs.get(index).componentHandle;
        FocusListener[] fl = comp.getListeners(FocusListener.class);
        comp.removeFocusListener(fl[fl.length-1]);
        ((JTextComponent) comp).setInputVerifier(null);
        KeyListener[] kl = comp.getListeners(KeyListener.class);
        comp.removeKeyListener(kl[kl.length-1]);
        // The action listener exists only on a JTextField, so the area case has nothing to remove.
        if(!obszar) {
            ActionListener[] al = comp.getListeners(ActionListener.class);
             ((JTextField) comp).removeActionListener(al[al.length-1]);
        }
        // The info button's listener is removed only when opis is non-empty, which is the
        // condition under which the button was built.
        if(opis.length()>0) {
            // Gdy pole posiada opis, usuń listener przycisku informacji
            JPanel valuePanel = myGUIs.get(index).valuePanel;
            JButton btn = (JButton) valuePanel.getComponent(valuePanel.getComponentCount()-1);
            ActionListener[] bl = btn.getListeners(ActionListener.class);
            btn.removeActionListener(bl[bl.length-1]);
        }
    }
}
