/*
 * Implements a date input field in a form report. importXML loads its definition and validator
 * children from XML, generateGUIObject builds one Swing panel per generation index, and each index
 * keeps its date as text in theValues. generateGUIObject must run for an index before display,
 * updateValueFromGUI, validateField or the listener methods use it, because they all read
 * myGUIs.get(index). One SimpleDateFormat pattern, held in format, is used for parsing,
 * formatting, the calendar popup and the field width. An edit that changes the stored text can
 * trigger recalculation and redisplay over the range in triggerRange, and dates picked in the
 * calendar window come back through the Observer update method.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.DateWithNullFormatter;
import com.ixsanor.gus.application.listeners.DataButtonActionListener;
import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleDataActionListener;
import com.ixsanor.gus.application.listeners.PoleDataFocusListener;
import com.ixsanor.gus.application.listeners.PoleDataInputVerifier;
import com.ixsanor.gus.application.listeners.PoleDataKeyListener;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.DisplayCalendar;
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
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * Extends ReportElement for the shared ids, value lists, children and GUI list, and implements
 * Observer so the calendar window can push a selected date back into the field that opened it.
 */
public class PoleData extends ReportElement implements Observer {

//**************************************************************************************DEKLARACJA
    public PoleData(String id, String tName, String tTip, ResourceMap resourceMap) {
        // elementId is the internal id. The external id, held in id, is resolved later by
        // importXML. The default length is read from the resource key DefaultFieldLength, and
        // every other field keeps its initializer until an import replaces it.
        this.elementId = id;
        this.toolTip = tTip;
        dlugosc = resourceMap.getString("DefaultFieldLength");
    }

    /**
     * Nazwa pola
     */
    public String nazwa = "";   // atr.nazwa
    /**
     * Numer pola
     */
    public String numer = "";   // atr.numer
    /**
     * Formula widocznosci pola
     */
    public String formulaWidocznosci = "true";    // atr.formulaWidocznosci
    /**
     * Formula edycji pola
     */
    public String formulaEdycji = "true";  // atr. formulaEdycji
    /**
     * Obliczeniowy wezel formuly widocznosci pola
     */
    public CalculationNode calcFormulaWidocznosci = null;  // wewnetrzny obiekt do przeliczania wezla
    /**
     * Obliczeniowy wezel formuly edycji pola
     */
    public CalculationNode calcFormulaEdycji = null;  // wewnetrzny obiekt do przeliczania wezla
    /**
     * Format pola
     */
    public String format = "dd-MM-yyyy";              // atr. format
    /**
     * Last date text written by the calendar or by updateValueFromGUI, in the format pattern.
     * displayCalendar preselects this date before it falls back to defaultValue.
     */
    public String data = "";                                // atr.data
    /**
     * Dlugosc pola
     */
    public String dlugosc = "";                                // atr.dlugosc
    /**
     * Obiekt klasy GUIObject przechowujacy wszystkie komponenty GUI pola
     */
    public GUIObject myGUI = null;
    /**
     * Typed as Object and cast to DisplayCalendar at each use. One window serves every generation
     * index: displayCalendar stores the target index as the window's user object before showing
     * it.
     */
    public Object dispCalendar = null;           // okno kalendarza, tworzone przy pierwszym uzyciu
    /**
     * D builds the GUI from defaultValue and seeds theValues and theOldValues with it. Any other
     * value shows the text already held in theValues at that index.
     */
    public String generationMode = "D";
    /**
     * Flaga oznaczajaca pole automatyczne
     */
    public String automatyczne = "false";
    public Border border = null;

    /**
     * Metoda wyswietla kalendarz do wyboru daty
     * @param index Indeks generacji pola
     */
    public void displayCalendar( int index) {
        // If data or defaultValue does not match format, the ParseException ends the method before
        // the window is shown, and only a console message is printed.
        try {
             // The window is created on the first call, and this field is registered as its
             // observer at that point. Later calls only reselect a date and show the same window
             // again.
             if( dispCalendar == null)  {
                dispCalendar = new DisplayCalendar();
                 ((DisplayCalendar)dispCalendar).getObservable().addObserver(this);
                 ((DisplayCalendar)dispCalendar).setLocationByPlatform(true);
             }
            DateFormat formatter = new SimpleDateFormat( format);
            // Preselection order: the last stored data text, then defaultValue, then the current
            // date.
            if( data != null && data.length() > 0)   {
               ((DisplayCalendar)dispCalendar).select( formatter.parse( data));
            } else {
               if( defaultValue != null && defaultValue.length() > 0)   {
                  ((DisplayCalendar)dispCalendar).select( formatter.parse( defaultValue));
               } else {
                  ((DisplayCalendar)dispCalendar).select( new Date());
               }
            }
            ((DisplayCalendar)dispCalendar).getObservable().setUserObject(Integer.valueOf(index));
            ((DisplayCalendar)dispCalendar).setExtendedState(JFrame.NORMAL);
            ((DisplayCalendar)dispCalendar).setVisible(true);
        } catch (ParseException e) { System.out.println("Podano niepoprawny format daty"); }
    }

    /**
     * Called by the calendar's observable when a date is picked. obj must be a Date, and the user
     * object must be the Integer index set by displayCalendar, or the casts fail.
     */
    @Override
    public void update(Observable obs, Object obj)  {
        DateFormat formatter = new SimpleDateFormat( format);
        // data is refreshed in the field's own pattern. With dd-MM-yyyy, day 5 of month 3 becomes
        // text that starts with 05-03-.
        data = formatter.format( ((Date)obj));
        int index = (Integer)((DisplayCalendar.ObservableDate)obs).getUserObject();
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setValue((Date)obj);
        // The text field first receives the Date as its value. updateValueFromGUI then reads it
        // back through the formatter, stores the string and fires the triggers, just as for a
        // typed edit.
        updateValueFromGUI(index);
    }
//**************************************************************************************DEKLARACJA KONIEC
    //**************************************************************************************IMPORT
    /**
     * Metoda importujaca element z obiektu XML w postaci Element
     * @param current obiekt Element
     */
    public void importXML(Element current) {
        String os, st;
        Element el = null;

        // Accepts either a bare PoleData element or a wrapper whose typ attribute is PoleData and
        // which holds a PoleData child. Anything else shows an error dialog and returns, leaving
        // every attribute unchanged.
        if (current.getName().equals("PoleData")) {  // brak obowiazkowego atrybutu "ident"
            el = current;
        } else if (current.attributeValue("typ") != null && current.attributeValue("typ").equals("PoleData"))    {
            el = current.element("PoleData");
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,"Oczekiwano pliku z definicją elementu typu: PoleData",
            "Błąd formatu pliku importowanego",
            JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,
            null,options,null);
            return;
        }

// odczytanie atrybutow elementu
//
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        // idOut is the external id. Without it the internal elementId is used, which clears any
        // earlier external mapping.
        String newId = el.attributeValue("idOut");
        if( newId == null)    {
            newId = this.elementId;
        }
        // id is the current external id and starts empty. Nothing changes when the new id equals
        // it. Going back to elementId drops the old mapping, and a fresh external id is mapped to
        // elementId. Example: id X1, idOut X2 not yet used: X2 maps to elementId, X1 is removed,
        // and id becomes X2.
        if( !newId.equals(id)) {
            if( !newId.equals(elementId))   {
                // An external id already used in externalFieldMap or fieldList is refused, and the
                // field falls back to its internal id, dropping its previous external mapping.
                if( root.externalFieldMap.containsKey(newId) || root.fieldList.contains(newId)) {
                    // The old key is removed only when it was a real external id, never when id is
                    // empty or equal to elementId.
                    if( !id.equals("") && !id.equals(elementId)) {
                        root.externalFieldMap.remove(id);
                    }
                    id = elementId;
                } else {
                    root.externalFieldMap.put(newId, elementId);
                    if( !id.equals("") && !id.equals(elementId)) {
                        root.externalFieldMap.remove(id);
                    }
                    id = newId;
                }
            } else {
                if( !id.equals("") && !id.equals(elementId)) {
                    root.externalFieldMap.remove(id);
                }
                id = newId;
            }
        }
        // Name and number become the label texts that generateGUIObject places before the value
        // panel.
        nazwa = el.attributeValue("nazwa");

        numer = el.attributeValue("numer");

        // opis is expected to be present, because replace is called on it directly. Escaped \n
        // sequences become real line breaks. A non-empty opis later adds the info button.
        os = el.attributeValue("opis");
        opis = os.replace( "\\n", "\n");

        // Each info display setting is optional and is applied only when present. A non-numeric
        // size, row count or column count throws NumberFormatException out of the import.
        os = el.attributeValue("infoCzcionka");
        if( os != null) {
            infoCzcionka = os;
        }
        os = el.attributeValue("infoRozmiar");
        if( os != null) {
            infoRozmiar = Integer.parseInt( os);
        }
        os = el.attributeValue("infoWierszy");
        if( os != null) {
            infoWierszy = Integer.parseInt( os);
        }
        os = el.attributeValue("infoKolumn");
        if( os != null) {
            infoKolumn = Integer.parseInt( os);
        }

        // format must be a SimpleDateFormat pattern. It drives parsing, formatting and the text
        // field width. A missing one keeps the default.
        os = el.attributeValue("format");
        // The pattern's length also sets the text field's column count, so a longer pattern gives
        // a wider field.
        if( os != null) {
            format = os;
        }

        // Both formulas must be present, since replace is called on them. The literal text true
        // lets display skip parsing. Changing a formula does not clear an already cached
        // calculation node.
        st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");

        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");

        // A missing default is turned into the empty string further down, after all other
        // attributes are read.
        defaultValue = el.attributeValue("wartoscDomyslna");

        status = el.attributeValue("status");

        // odswiez enables redisplay and przelicz enables recalculation after a changed value. A
        // missing attribute parses to false. zakres sets the range, S, P, R or other, that
        // updateValueFromGUI uses.
        triggerDisplay = Boolean.parseBoolean(el.attributeValue("odswiez"));
        triggerCalculate = Boolean.parseBoolean(el.attributeValue("przelicz"));
        os = el.attributeValue("zakres");
        if( os != null) {
            triggerRange = os;
        }
        triggerControl = el.attributeValue("walidacja");

        automatyczne = el.attributeValue("automatyczne");

        // Defaults are filled in only after all reads: status Edition, an empty default value and
        // automatyczne false.
        if( status == null) { status = "Edition";}

        if( defaultValue == null) { defaultValue = "";}

        if( automatyczne == null) {automatyczne = "false";}

        // Wczytanie podelementow: walidatorow - jesli istnieja
        Element walidatory = el.element("Walidatory");
        // Validators are optional. Each recognized child element becomes a child ReportElement of
        // this field.
        if( walidatory != null) {

            for (Iterator i = walidatory.elementIterator(); i.hasNext();) {
                Element walidator = (Element) i.next();
                String s = walidator.getName();

                // Each validator gets the id elementId:number and is added before its own
                // importXML runs. Its elementNum is therefore its position in the children names.
                // With no earlier children, the third validator gets elementNum 2.
                String number = super.getNextChildNumber();
                String walidatorId = this.elementId.concat(":").concat(number);

                // Only WalidatorFormula, WalidatorMaska, WalidatorWymagany and WalidatorDataCzas
                // elements create children. Other child names are passed over.
                if (s.equals("WalidatorFormula")) {
                    WalidatorFormula newWalidator = new WalidatorFormula( walidatorId, "WalidatorFormula ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild( newWalidator);
                    newWalidator.elementNum = Integer.toString( super.getChildrenNames().indexOf( newWalidator.elementId));
                    newWalidator.myType = "WalidatorFormula";
                    newWalidator.importXML( walidator);
                } else if (s.equals("WalidatorMaska")) {
                    WalidatorMaska newWalidator = new WalidatorMaska( walidatorId, "WalidatorMaska ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild( newWalidator);
                    newWalidator.elementNum = Integer.toString( super.getChildrenNames().indexOf( newWalidator.elementId));
                    newWalidator.myType = "WalidatorMaska";
                    newWalidator.importXML( walidator);
                } else if (s.equals("WalidatorWymagany")) {
                    WalidatorWymagany newWalidator = new WalidatorWymagany( walidatorId, "WalidatorWymagany ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild( newWalidator);
                    newWalidator.elementNum = Integer.toString( super.getChildrenNames().indexOf( newWalidator.elementId));
                    newWalidator.myType = "WalidatorWymagany";
                    newWalidator.importXML( walidator);
                } else if (s.equals("WalidatorDataCzas")) {
                    WalidatorDataCzas newWalidator = new WalidatorDataCzas( walidatorId, "WalidatorDataCzas ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild( newWalidator);
                    newWalidator.elementNum = Integer.toString( super.getChildrenNames().indexOf( newWalidator.elementId));
                    newWalidator.myType = "WalidatorDataCzas";
                    newWalidator.importXML( walidator);
                }

            }
        }
    }

    /**
     * Metoda importuje obiekt z definicja obiektu zapisanego w pliku w formacie XML
     * @param inFileName nazwa pliku z definicja
     */
    public void importDef( String inFileName)   {
        // Reads the named file and passes its root element to importXML. On any error the field
        // keeps its previous state.
        SAXReader reader = new SAXReader();
        Document document;
        // Errors from building the URL or reading the document are logged, reading errors also
        // shown to the user, and the field keeps its previous state.
        try {
            // Turning off external general entities, external parameter entities and external DTD
            // loading limits the parse to the contents of the named file.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The path is converted to a file URL. The root element then goes through the same
            // type check as importXML.
            document = reader.read(new File(inFileName).toURI().toURL());
            importXML( document.getRootElement());
        } catch (MalformedURLException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            // Only a read failure is shown to the user. URL and parser feature errors are only
            // logged.
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
//**************************************************************************************IMPORT KONIEC

    //**************************************************************************************ELEMENT GUI
    /**
     * Metoda generuje obiekt GUI elementu i zapisuje do obiektu GUIObject
     * @param index numer generacji elementu
     * @return zwraca obiekt GUIObject
     */
    public GUIObject generateGUIObject(Integer index) {
        // Position and size values set by the layout branch below. With a layout other than S, P
        // or T, none of these branches runs, and only the value panel is added, with no preferred
        // size set.
        int nRow = 0;
        int nCol = 0;
        boolean name = false;
        boolean num = false;
        // true for a Sekcja parent and false for a MultiSekcja parent. It chooses whose rowProps
        // supply row heights in layouts P and T.
        boolean inSection = true;
        // Only Sekcja and MultiSekcja parents supply layout, column and row data. For any other
        // parent, layout stays empty.
        String parentType = this.parent.myType;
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
        JPanel fPanel = new JPanel();    // glowna zawartosc pola

        if (parentType.equals("Sekcja")) {
            inSection = true;
            layout = ((Sekcja) this.parent).layout;
            cols = ((Sekcja) this.parent).cols;
            rows = ((Sekcja) this.parent).rows;
            colVec = ((Sekcja) this.parent).colProps;
            fieldVec = ((Sekcja) this.parent).fieldProps;
        } else if (parentType.equals("MultiSekcja")) {
            inSection = false;
            layout = ((MultiSekcja) this.parent).layout;
            cols = ((MultiSekcja) this.parent).cols;
            rows = ((MultiSekcja) this.parent).rows;
            colVec = ((MultiSekcja) this.parent).colProps;
            fieldVec = ((MultiSekcja) this.parent).fieldProps;
        }
        // Panels are added left to right: name label, number label, then the value panel. The
        // value panel therefore ends up last, which display relies on when it looks up the
        // calendar button.
        fPanel.setLayout(new BoxLayout( fPanel, BoxLayout.X_AXIS));  // podzial na kolumny

        valuePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2)); // panel z polem
        // Columns come from the pattern length, so dd-MM-yyyy gives 10. The listeners, the
        // verifier and the buttons all carry the index, so each acts on this generation's entries
        // in myGUIs and theValues.
        JFormattedTextField jFormattedField = new JFormattedTextField();
        jFormattedField.setColumns(format.length());
        jFormattedField.addActionListener(new PoleDataActionListener( this, index));
        jFormattedField.addFocusListener( new PoleDataFocusListener( this, index));
        jFormattedField.setInputVerifier( new PoleDataInputVerifier( this, index));
        jFormattedField.addKeyListener( new PoleDataKeyListener( this, index));
        // DateWithNullFormatter wraps the pattern. updateValueFromGUI and validateField turn the
        // field value back into text through it.
        DateWithNullFormatter df = new DateWithNullFormatter(new SimpleDateFormat(format));
        jFormattedField.setFormatterFactory(new DefaultFormatterFactory( df));
        // In mode D the default text is shown. Otherwise theValues must already hold an entry at
        // index, or get throws.
        if( generationMode.equals("D")) {       // domyslna wartosc z definicji
            jFormattedField.setText( defaultValue);
        } else {        // istniejaca wartosc z danych
            jFormattedField.setText( theValues.get( index));
        }
        valuePanel.add( jFormattedField);
        // The calendar button is added right after the text field, so it is component 1 of the
        // value panel. display, resetListenersIndexValues and removeListenersForIndex find it
        // there.
        JButton calendarButton = new JButton( ApplicationApp.getApplicationView().dictIcon);
        calendarButton.setPreferredSize( new Dimension( 20, 20));
        calendarButton.addActionListener( new DataButtonActionListener( this, index));
        // Because the button cannot take focus, a click on it leaves focus in the text field.
        calendarButton.setFocusable( false);
        valuePanel.add( calendarButton);
        // Any previous info window reference is cleared for this newly built GUI.
        myInfoDisplay = null;
        // The info button exists only when opis is non-empty, and it is then the value panel's
        // last component. The listener methods test opis in the same way to find it.
        if( opis.length() > 0)    {
            JButton infoButton = new JButton( ApplicationApp.getApplicationView().infoIcon);
            infoButton.setPreferredSize( new Dimension( 20, 20));
            valuePanel.add( infoButton);
            infoButton.addActionListener( new InfoButtonActionListener( this, index));
            infoButton.setFocusable( false);
        }

//**************************************************************************jezeli layout SEKCJA
        if (layout.equals("S")) {
            // idx is this field's position among the parent's children. It is matched against the
            // non-skipped slots of fieldProps, not against the raw slot index.
            int idx = this.parent.childrenNames.indexOf(this.elementId);
            int counter = 0;
            int poz = 0;     // pozycja obecnego elementu w zbiorze pol
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;
            int pp;
            // Walks fieldProps counting only non-skipped slots until it reaches the idx-th one.
            // skipCounter ends as the number of skipped slots directly before it. Example: slots
            // field, skip, skip, field with idx 1 stop at poz 3 with skipCounter 2.
            for ( poz = 0; poz < fieldVec.size(); poz++) {
                if( !((FieldProps)fieldVec.get(poz)).skip) {
                    if( counter == idx)  {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                } else {
                    skipCounter++;
                }
            }
            // If the parent has more children than non-skipped slots, no GUI is built. null is
            // returned, and nothing is added to myGUIs or the value lists.
            if( !within)    {
                return null;
            }
            // The skipped slots just before this field can each contribute the name or number
            // label, each at most once, but only when the slot has nameYes or numYes set. Both take
            // their height from the slot's fieldHeight.
            for ( pp = poz - skipCounter; pp < poz; pp++) {
                nRow = (pp ) / Integer.parseInt(cols);
                nameWidth = ((FieldProps) fieldVec.get(pp)).nameWidth;
                numWidth = ((FieldProps) fieldVec.get(pp)).numWidth;
                height = ((FieldProps) fieldVec.get(pp)).fieldHeight;
                if (nameWidth > 0 && ((FieldProps) fieldVec.get(pp)).nameYes && !nameIncluded) {
                    namePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 4));
                    namePanel.setPreferredSize(new Dimension( nameWidth, height));
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add( label);
                    fPanel.add( namePanel);
                    nameIncluded = true;
                }
                if (numWidth > 0 && ((FieldProps) fieldVec.get(pp)).numYes && !numIncluded) {
                    numPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 3, 4));
                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add( label);
                    fPanel.add( numPanel);
                    numIncluded = true;
                }
            }
            // Row and column come from the flat slot index. With 4 columns, poz 6 gives row 1,
            // column 2. A row at or past rows returns null.
            nRow = (poz ) / Integer.parseInt(cols);
            nCol = poz - (nRow * Integer.parseInt(cols));
            if( nRow >= Integer.parseInt(rows))   {
                return null;
            }
            else    {
               // Rebuilds poz from row and column. This slot's widths and height apply to any
               // label not already placed by a skipped slot.
               fieldVecPoz = nRow * Integer.parseInt(cols) + nCol;
               nameWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).nameWidth;
               numWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).numWidth;
               height = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldHeight;
               // For the field's own slot, a positive width is enough; nameYes and numYes are not
               // checked.
               if (nameWidth > 0 && !nameIncluded) {
                  namePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 4));
                  namePanel.setPreferredSize(new Dimension( nameWidth, height));
                  JLabel label = new JLabel("<HTML>" + nazwa);
                  namePanel.add( label);
                  fPanel.add( namePanel);
               }
               if (numWidth > 0 && !numIncluded) {
                  numPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 3, 4));
                  numPanel.setPreferredSize(new Dimension(numWidth, height));
                  JLabel label = new JLabel("<HTML>" + numer);
                  numPanel.add( label);
                  fPanel.add( numPanel);
               }
               // The value panel takes the slot's own field width and height. No border is set in
               // this layout.
               valueWidth = ((FieldProps) fieldVec.get(fieldVecPoz)).fieldWidth;
                valuePanel.setPreferredSize(new Dimension( valueWidth, height));
            }
//************************************************************************************jezeli layout PIONOWY
        } else if (layout.equals("P")) {
            // Uses the same slot search as layout S. Here widths come from the column's
            // ColumnProps, heights come from the row's RowProps, and every panel gets an etched
            // border.
            int idx = this.parent.childrenNames.indexOf(this.elementId);
            int counter = 0;
            int poz = 0;     // pozycja obecnego elementu w zbiorze pol
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;
            for ( poz = 0; poz < fieldVec.size(); poz++) {
                if( !((FieldProps)fieldVec.get(poz)).skip) {
                    if( counter == idx)  {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter++;
                } else {
                    skipCounter++;
                }
            }
            if( !within)    {
                return null;
            }
            // A preceding skipped slot with nameYes or numYes lends its column's label, if that
            // column shows one. The label then takes that slot's row height.
            for ( int pp = poz - skipCounter; pp < poz; pp++) {
                nRow = pp / Integer.parseInt(cols);
                nCol = pp -(nRow * Integer.parseInt(cols));
                columVecPoz = nCol;
                if( ((FieldProps)fieldVec.get(pp)).nameYes) {
                    name = ((ColumnProps) colVec.get(columVecPoz)).name;
                    if (name && !nameIncluded) {
                        nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                        namePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 4));
                        if (inSection) {
                            namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                        } else {
                            namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                        }
                        namePanel.setBorder(new EtchedBorder());
                        // The label's vertical gap is then set to (panel height − label height)/2
                        // − 4 to centre it. Row height 40 and label height 16 give 8.
                        JLabel label = new JLabel("<HTML>" + nazwa);
                        namePanel.add( label);
                        ((FlowLayout) namePanel.getLayout()).setVgap( (namePanel.getPreferredSize().height - namePanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                        fPanel.add( namePanel);
                        nameIncluded = true;
                    }
                }
                if( ((FieldProps)fieldVec.get(pp)).numYes) {
                    num = ((ColumnProps) colVec.get(columVecPoz)).num;
                    if (num && !numIncluded) {
                        numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                        numPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 3, 4));
                        if (inSection) {
                            numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                        } else {
                            numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                        }
                        numPanel.setBorder(new EtchedBorder());
                        JLabel label = new JLabel("<HTML>" + numer);
                        numPanel.add( label);
                        ((FlowLayout) numPanel.getLayout()).setVgap( (numPanel.getPreferredSize().height - numPanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                        fPanel.add( numPanel);
                        numIncluded = true;
                    }
                }
            }
            // The field's own column decides any label not yet placed. name and num are read from
            // that column whether or not a label was already placed.
            nRow = (poz ) / Integer.parseInt(cols);
            nCol = poz - (nRow * Integer.parseInt(cols));
            columVecPoz = nCol;
            valuePanel.setBorder(new EtchedBorder());
            name = ((ColumnProps) colVec.get(columVecPoz)).name;
            num = ((ColumnProps) colVec.get(columVecPoz)).num;
            if (name && !nameIncluded) {
                nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                namePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 4));
                if (inSection) {
                    namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
                namePanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + nazwa);
                namePanel.add( label);
                ((FlowLayout) namePanel.getLayout()).setVgap( (namePanel.getPreferredSize().height - namePanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                fPanel.add( namePanel);
            }
            if (num && !numIncluded) {
                numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                numPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 3, 4));
                if (inSection) {
                    numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
                numPanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + numer);
                numPanel.add( label);
                ((FlowLayout) numPanel.getLayout()).setVgap( (numPanel.getPreferredSize().height - numPanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                fPanel.add( numPanel);
            }
            // When the column shows neither label, the value panel takes the whole column width.
            // Otherwise it takes only valueWidth, leaving room for the labels.
            if (!name && !num) {
                width = ((ColumnProps) colVec.get(columVecPoz)).width;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension( width, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension( width, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension( valueWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension( valueWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
            }
//*********************************************************************************jezeli layout POZIOMY
        } else if (layout.equals("T")) {
            // No slots are skipped in this layout. Row and column come straight from the child
            // position, so child 5 with 3 columns is row 1, column 2, and the labels follow the
            // column flags alone.
            nRow = this.parent.childrenNames.indexOf(this.elementId) / Integer.parseInt(cols);
            nCol = this.parent.childrenNames.indexOf(this.elementId) - (nRow * Integer.parseInt(cols));
            columVecPoz = nCol;
            valuePanel.setBorder(new EtchedBorder());
            name = ((ColumnProps) colVec.get(columVecPoz)).name;
            num = ((ColumnProps) colVec.get(columVecPoz)).num;
            if (name) {
                nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                namePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 4));
                if (inSection) {
                    namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    namePanel.setPreferredSize(new Dimension( nameWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
                namePanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + nazwa);
                namePanel.add( label);
                ((FlowLayout) namePanel.getLayout()).setVgap( (namePanel.getPreferredSize().height - namePanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                fPanel.add( namePanel);
            }
            if (num) {
                numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                numPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 3, 4));
                if (inSection) {
                    numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    numPanel.setPreferredSize(new Dimension( numWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
                numPanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + numer);
                numPanel.add( label);
                ((FlowLayout) numPanel.getLayout()).setVgap( (numPanel.getPreferredSize().height - numPanel.getComponent( 0).getPreferredSize().height)/2 - 4);
                fPanel.add( numPanel);
            }
            if (!name && !num) {
                width = ((ColumnProps) colVec.get(columVecPoz)).width;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension( width, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension( width, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension( valueWidth, ((RowProps) ((Sekcja) this.parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension( valueWidth, ((RowProps) ((MultiSekcja) this.parent).rowProps.get(nRow)).height));
                }
            }
        }
        ((FlowLayout) valuePanel.getLayout()).setVgap( (valuePanel.getPreferredSize().height - valuePanel.getComponent( 0).getPreferredSize().height)/2 - 2);
        // The gap set just above centres the text field: (panel height − field height)/2 − 2.
        // Height 30 and field height 20 give 3.
        fPanel.add( valuePanel);
        // The GUIObject records the main panel, the text field, both label panels, which may be
        // null, the value panel, and the field's starting background, which setDefaultBkColor
        // later restores.
        myGUIs.add( index, new GUIObject(fPanel,jFormattedField,namePanel,numPanel,valuePanel,jFormattedField.getBackground()));
        // Only mode D seeds both value lists with the default text. In the other mode they already
        // hold the loaded data.
        if( generationMode.equals("D")) {
            theValues.add( index, defaultValue);
            theOldValues.add( index, defaultValue);
        }
        return myGUIs.get(index);
    }
    //**************************************************************************************ELEMENT GUI KONIEC

    //**************************************************************************************DEMO
    /**
     * Metoda uruchamia test pola
     */
    public void demo() {

        // Clears the main pane and disables the view menu, then shows generation 0 alone in a
        // scroll pane. generateGUIObject(0) must have run first.
        ApplicationApp.getApplicationView().getMainPane().removeAll();      // czyscimy wszystkie papiery na demo

        ApplicationApp.getApplicationView().getMenuWidok().removeAll();      // czyscimy menu i wylaczamy
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled( false);

        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Data " + nazwa);

        ApplicationApp.getApplicationView().errorList.clearErrorList();         // czyscimy liste bledow

        JPanel tempDispPanel = new JPanel();
        tempDispPanel.add( (Component)myGUIs.get(0).guiHandle);

        JScrollPane tempScrollPane = new JScrollPane( tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(this.elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);     // dorzucamy panel
        ApplicationApp.getApplicationView().getMainPane().add( tempScrollPane);

        ApplicationApp.getApplication().startDemo();

        ApplicationApp.getApplicationView().getMainPane().validate();
    }
    //**************************************************************************************DEMO KONIEC

    //**************************************************************************************WYPELNIANIE I WALIDACJA
    /**
     * Metoda ustala widocznosc i edytowalnosc pola i jego GUI object
     * @param index Indeks generacji pola
     */
    public void display(int index) {
        Boolean res;

        GUIObject gui = myGUIs.get(index);
        // The literal true skips parsing. Any other text is parsed once into
        // calcFormulaWidocznosci and cached, so the node must be set back to null for a changed
        // formula to take effect.
        if( this.formulaWidocznosci.equals("true")) {
            gui.visible = true;
        } else {
            if( this.calcFormulaWidocznosci == null) {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(this.formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN", 0);
                this.calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            try {
                // A runtime error while evaluating prints a message and treats the field as
                // visible.
                res = (Boolean)this.calcFormulaWidocznosci.calculateValue(index);
            } catch( RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        if( gui.visible) {
            ((Component)gui.guiHandle).setVisible( true);
            // The literals true and false decide directly. Other text is parsed and cached like
            // the visibility formula, and an evaluation error counts as editable.
            if( this.formulaEdycji.equals("true")) {
                gui.editable = true;
            } else if( this.formulaEdycji.equals("false")) {
                gui.editable = false;
            } else {
                if( this.calcFormulaEdycji == null) {
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(this.formulaEdycji, null, ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN", 0);
                    this.calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                try {
                    res = (Boolean)this.calcFormulaEdycji.calculateValue(index);
                } catch( RuntimeException ex) {
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            // Editability also switches the calendar button. It is component 1 of the main panel's
            // last component, which is the value panel.
            if(  gui.editable) {
                ((JFormattedTextField)gui.componentHandle).setEditable( true);
                ((Container)((Container)gui.guiHandle).getComponent(((Container)gui.guiHandle).getComponentCount()-1)).getComponent(1).setEnabled(true);
            } else {
                ((JFormattedTextField)gui.componentHandle).setEditable( false);
                ((Container)((Container)gui.guiHandle).getComponent(((Container)gui.guiHandle).getComponentCount()-1)).getComponent(1).setEnabled(false);
            }

            // The colours depend on editable, so the stored colour kind is reapplied after
            // editable may have changed.
            resetBackgroundColor(index);
        } else {
            ((Component)gui.guiHandle).setVisible( false);

      // remove validations of display controlls
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleData");
        }
    }

    @Override
    public void updateValueFromGUI( int index)    {       // przyjmujemy ze nie ma nulli w wartosci!!!!!************
        // Reads the text field, stores its text in theValues and data, and fires triggers only
        // when the text differs from theOldValues at this index.
        JFormattedTextField ftf = (JFormattedTextField)myGUIs.get(index).componentHandle;
        Object obj = null;
        try {
          // A valid edit is committed first. An invalid one leaves the last committed value, which
          // is then formatted back to text. A ParseException leaves obj null and stores an empty
          // value.
          if (ftf.isEditValid()) {
            ftf.commitEdit();
          }

            obj = ftf.getFormatter().valueToString(ftf.getValue());
        } catch (ParseException ex) {
        }
        if( obj != null) {
            theValues.set( index, obj.toString());
            data = obj.toString();
        } else {
            theValues.set( index, "");
        }

        // Nothing is recalculated or redisplayed unless the text differs from theOldValues at this
        // index.
        if( theOldValues.get( index).equals( theValues.get( index))) { return;}    // jezeli nie nastapila jekas zmiana w wartosci Stringa to wychodzimy bez odzywianai na inne rzeczy

        if( triggerCalculate)   {
            // Recalculation range: S recalculates the parent section, P the page above it, and
            // anything else the whole report. Example: zakres P with a Sekcja parent calls
            // recalculate on the parent's parent as a Strona.
            if (triggerRange.equals("S")) {
                if (parent.myType.equals("Sekcja")) {
                    ((Sekcja)parent).recalculate();
                } else {
                    ((MultiSekcja)parent).recalculate();
                }
            } else if( triggerRange.equals("P"))   {
                ((Strona)parent.parent).recalculate();
            } else {
                ApplicationApp.getApplicationView().sprawozdanie.recalculate();
            }
        }
        if( triggerDisplay)    {
            // In Pole display mode only this field is redisplayed. Otherwise, range R redisplays
            // through the container that matches the display mode, P goes through the page except
            // in section modes, and other ranges go through the parent section.
            if(!ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                    if( triggerRange.equals("R"))   {
                        if(ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                            ((Sekcja)parent).redisplay(this, index);
                        } else if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }  else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                            ((Strona)parent.parent).redisplay(this, index);
                        }  else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                            ((Zakres)parent.parent.parent).redisplay(this, index);
                        }  else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                            // The report sits three or four levels above the field. The third
                            // ancestor's type decides which cast applies.
                            if( parent.parent.parent.myType.equals("Sprawozdanie")) {
                                ((Sprawozdanie)parent.parent.parent).redisplay(this, index);
                            } else {
                                ((Sprawozdanie)parent.parent.parent.parent).redisplay(this, index);
                            }
                        }
                    } else if( triggerRange.equals("P"))   {
                        if(ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                            ((Sekcja)parent).redisplay(this, index);
                        } else if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                            ((Strona)parent.parent).redisplay(this, index);
                        }  else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                            ((Strona)parent.parent).redisplay(this, index);
                        }  else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                            ((Strona)parent.parent).redisplay(this, index);
                        }
                    } else {
                        if( parent.myType.equals("Sekcja")) {
                            ((Sekcja)parent).redisplay(this, index);
                        } else {
                            ((MultiSekcja)parent).redisplay(this, index);
                        }
                    }
            } else {
                display( index);
            }
        }
    }

    /**
     * Metoda ustawia zawartosc komponentu GUI na podstawie zapisanej wartosci pola
     * @param index Indeks generacji pola
     */
    @Override
    public void updateGUIFromValue(int index) {
        // An empty value clears the text. Otherwise the stored string is parsed with format. Text
        // that does not match the pattern prints a message and leaves the field as it was.
        try {
            DateFormat formatter = new SimpleDateFormat( format);
            if( !theValues.get( index).isEmpty())   {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setValue(formatter.parse( theValues.get( index)));
            } else {
                ((JFormattedTextField)myGUIs.get(index).componentHandle).setText( "");
            }
        } catch (ParseException e) { System.out.println("Podano niepoprawny format daty"); }
    }

    /**
     * Reapplies the colour kind recorded in setColor: D default, W warning, E error. The enabled
     * or disabled variant then matches the current editable flag.
     */
    public void resetBackgroundColor( int index)   {
      if( myGUIs.get(index).setColor == 'D')    {
        setDefaultBkColor(index);
      } else if( myGUIs.get(index).setColor == 'W')    {
        setWarningBkColor(index);
      } else if( myGUIs.get(index).setColor == 'E')    {
        setErrorBkColor(index);
      } else System.out.println("Error - no color!");
    }

    /**
     * Metoda ustawia domyslny kolor tła pola i GUI elementu
     * @param index Indeks generacji pola
     */
    public void setDefaultBkColor( int index)    {
        // Bo moze byc disabled!!!
      if( myGUIs.get(index).editable)    {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( myGUIs.get(index).defaultBkColor);
      } else {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( ApplicationView.disabledBkColor);
      }
      // setColor records the kind so that resetBackgroundColor can reapply it later.
      myGUIs.get(index).setColor = 'D';
    }

    /**
     * Error colour. The disabled variant is used when the field is not editable, and the kind is
     * recorded as E.
     */
    public void setErrorBkColor( int index)    {
      if( myGUIs.get(index).editable)    {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( ApplicationView.errorBkColor);
      } else {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( ApplicationView.disabledErrorBkColor);
      }
      myGUIs.get(index).setColor = 'E';
    }

    /**
     * Warning colour. The disabled variant is used when the field is not editable, and the kind is
     * recorded as W.
     */
    public void setWarningBkColor( int index)    {
      if( myGUIs.get(index).editable)    {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( ApplicationView.warningBkColor);
      } else {
        ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground( ApplicationView.disabledWarningBkColor);
      }
      myGUIs.get(index).setColor = 'W';
    }


    /**
     * Metoda waliduje wartosc pola
     * @param index Indeks generacji pola
     */
    public ArrayList<ValidationError> validateField( int index, String mode) {
        // Returns one ValidationError for each failing validator. An empty list means the value
        // passed every validator run for this mode.
        ArrayList<ValidationError> errorList = new ArrayList<>();
        ValidationError error = null;
        Iterator<String> it=null;
        Object obj = null;
        ReportElement validator = null;
        String valName = "";
        String sValue = "";

// pobranie wartosci z GUI komponentu
        JFormattedTextField ftf = (JFormattedTextField)myGUIs.get(index).componentHandle;
        // An invalid edit is discarded by restoring the field from theValues before it is read.
        // The validators therefore see either the committed date text or the stored one.
        try {
          if (ftf.isEditValid()){
            ftf.commitEdit();
          }
          else {
            updateGUIFromValue( index);
          }

          obj = ftf.getFormatter().valueToString(ftf.getValue());
        } catch (ParseException ex) {
        }
        if( obj != null) {
            sValue = obj.toString();
        }
        // The value is stored without comparing it to theOldValues and without firing any trigger.
        theValues.set( index, sValue);

        // Children run in childrenNames order. WalidatorWymagany always runs, WalidatorFormula
        // runs only in mode A, and WalidatorLiczba runs in any mode. Other validator types are not
        // run here.
        it = this.childrenNames.iterator();
        while( it.hasNext()) {
            valName = it.next();
            validator = this.children.get(valName);
            if( validator.myType.equals("WalidatorWymagany")) {
                error = ((WalidatorWymagany)validator).executeValidator(this, sValue, index);
                if( error != null) {
                    errorList.add(error);
                }
            } else {
                if( mode.equals("A") && validator.myType.equals("WalidatorFormula")) {     //Tryb walidacji A okresla walidacje przy AKCEPTACJI
                    error = ((WalidatorFormula)validator).executeValidator(this, sValue, index);
                    if( error != null) {
                        errorList.add(error);
                    }
                } else if( validator.myType.equals("WalidatorLiczba")) {
                    error = ((WalidatorLiczba)validator).executeValidator(this, sValue, index);
                    if( error != null) {
                        errorList.add(error);
                    }
                }
            }
        }
        return errorList;
    }
    // **************************************************************************************WYPELNIANIE I WALIDACJA KONIEC

    //************************************************************************************************************LISTENERY
    @Override
    public void resetListenersIndexValues( int currentNumOfSections) {

        Component comp;

        // For each of the first currentNumOfSections generations, the last-added listener of each
        // kind is assumed to be the PoleData one. It receives its position as its new index, as do
        // the verifier and the button listeners, so callbacks reach the right entry after
        // generations move.
        for( int index = 0; index < currentNumOfSections; index++) {
          comp = (Component)myGUIs.get( index).componentHandle;
          FocusListener[] fl = comp.getListeners(FocusListener.class);
          ((PoleDataFocusListener)fl[fl.length - 1]).setIndex(index);
          ((PoleDataInputVerifier)((JTextComponent)comp).getInputVerifier()).setIndex( index);
          KeyListener[] kl = comp.getListeners(KeyListener.class);
          ((PoleDataKeyListener)kl[kl.length - 1]).setIndex(index);
          ActionListener[] al = comp.getListeners(ActionListener.class);
          ((PoleDataActionListener)al[al.length - 1]).setIndex(index);
          JPanel valuePanel = myGUIs.get( index).valuePanel;
          // Component 1 of the value panel is the calendar button, as built in generateGUIObject.
          JButton btn = (JButton)valuePanel.getComponent(1);
          ActionListener[] bl = btn.getListeners(ActionListener.class);
          ((DataButtonActionListener)bl[bl.length - 1]).setIndex(index);
          // The info button exists only when opis is non-empty, so the same test locates it as the
          // value panel's last component.
          if( opis.length() > 0)    {
                btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount()-1);
                bl = btn.getListeners(ActionListener.class);
                ((InfoButtonActionListener)bl[bl.length - 1]).setIndex(index);
            }
        }
    }

    @Override
    public void removeListenersForIndex(int index) {
            // Removes the same last-added listeners and clears the verifier, so the text field and
            // buttons at this index stop calling back into this field. The components themselves
            // stay in place.
            Component comp = (Component)myGUIs.get( index).componentHandle;
          FocusListener[] fl = comp.getListeners(FocusListener.class);
          comp.removeFocusListener(fl[fl.length - 1]);
          ((JTextComponent)comp).setInputVerifier(null);
          KeyListener[] kl = comp.getListeners(KeyListener.class);
          comp.removeKeyListener( kl[kl.length - 1]);
          ActionListener[] al = comp.getListeners(ActionListener.class);
          ((JTextField)comp).removeActionListener( al[al.length - 1]);
          JPanel valuePanel = myGUIs.get( index).valuePanel;
          JButton btn = (JButton)valuePanel.getComponent(1);
          ActionListener[] bl = btn.getListeners(ActionListener.class);
          btn.removeActionListener(bl[bl.length - 1]);
          // The info button's listener is removed only when opis is non-empty, matching how
          // generateGUIObject created the button.
          if( opis.length() > 0)    {
                btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount()-1);
                bl = btn.getListeners(ActionListener.class);
                btn.removeActionListener(bl[bl.length - 1]);
            }
    }

    //************************************************************************************************************KONIEC LISTENERY
}
