/*
 * A report element for a dictionary-backed text field. It reads its definition from an XML
 * element, builds one Swing row per instance index, and looks codes up in an Excel sheet through
 * jxl. Each row holds optional name and number labels, a text field, a dictionary button and, when
 * opis is non-empty, an info button, sized by the parent section's layout. Per-instance state
 * lives in lists that share that index: myGUIs, theValues and theOldValues. The usual order is
 * importXML, then generateGUIObject for each index, then display; the listeners built here later
 * call updateValueFromGUI and validateField. The dictionary popup is one of three window classes
 * chosen by liczbaPoziomow and kept in dispDict for reuse.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.dict.DisplayDictionaryLevel1;
import com.ixsanor.gus.application.dict.DisplayDictionaryLevel2;
import com.ixsanor.gus.application.dict.DisplayDictionaryLevel3;
import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleSlownikActionListener;
import com.ixsanor.gus.application.listeners.PoleSlownikFocusListener;
import com.ixsanor.gus.application.listeners.PoleSlownikInputVerifier;
import com.ixsanor.gus.application.listeners.PoleSlownikKeyListener;
import com.ixsanor.gus.application.listeners.SlownikButtonActionListener;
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
import java.io.IOException;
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
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class PoleSlownik extends ReportElement {

    public String           nazwa="";
    public String           numer="";
    /**
     * Column count passed to the JTextField constructor; generateGUIObject parses it with
     * Integer.parseInt, so it must hold a decimal integer.
     */
    public String           dlugosc="20";
    /**
     * The literal "true" skips parsing entirely; any other text is parsed once by display and
     * cached in calcFormulaWidocznosci.
     */
    public String           formulaWidocznosci="true";
    /**
     * The literals "true" and "false" are shortcuts in display; anything else is parsed as a
     * boolean formula.
     */
    public String           formulaEdycji="true";
    /**
     * Parsed-formula caches: display parses only while a cache is null, so a formula string
     * changed later is not re-read unless its cache is cleared.
     */
    public CalculationNode  calcFormulaWidocznosci=null;
    public CalculationNode  calcFormulaEdycji=null;
    /**
     * Used as a sheet name with Workbook.getSheet, both for lookups and for reading the level
     * count from A1.
     */
    public String           slownikId="";
    /**
     * Path of the Excel workbook; if no file exists there, openExcelWorkbook retries with just the
     * file name under the default dictionary directory.
     */
    public String           slownikLok="";
    /**
     * Key in the parent's children of a sibling field that receives defaultOpis when defaults are
     * generated; empty means no such sibling.
     */
    public String           idPolaOpisu="";
    /**
     * "D" makes generateGUIObject write default values into the field and the value lists; any
     * other value shows what theValues already holds at that index.
     */
    public String           generationMode="D";
    /**
     * Level count as text: "1", "2" or "3" pick the popup class in displayDictionary and
     * setInitialSelection; any other text opens nothing.
     */
    public String           liczbaPoziomow="1";
    /**
     * Opened lazily by the lookup methods and reopened by getAvailableSheets; stays null if
     * opening fails.
     */
    public Workbook         workbook=null;
    /**
     * Holds whichever popup window class matches liczbaPoziomow; every cast follows the current
     * liczbaPoziomow, so the stored window must have been created for that same level count.
     */
    public Object           dispDict=null;
    public String           defaultOpis="";
    /**
     * Kept as text; importXML turns a missing attribute into "false".
     */
    public String           automatyczne="false";
    public Border           border=null;

    /**
     * id becomes elementId and tip the tool tip; all other state keeps the field defaults above
     * until importXML fills it.
     */
    public PoleSlownik(String id, String name, String tip, ResourceMap resourceMap) {
        this.elementId = id;
        this.toolTip=tip;
    }

    /**
     * Forwards to the popup for the current level count; dispDict must already exist, so
     * displayDictionary has to have run first.
     */
    public void setInitialSelection(String code) {

        if ( liczbaPoziomow.equals("1")) {
            ((DisplayDictionaryLevel1)dispDict).setInitialSelection(code);
        } else if ( liczbaPoziomow.equals("2")) {
            ((DisplayDictionaryLevel2)dispDict).setInitialSelection(code);
        } else if ( liczbaPoziomow.equals("3")) {
            ((DisplayDictionaryLevel3)dispDict).setInitialSelection(code);
        }

    }

    /**
     * One popup per field: it is created on the first call and then reused. mode and index are
     * assigned before setVisible, so the window has them when it shows.
     */
    public void displayDictionary(int index, String mode) {

        if ( liczbaPoziomow.equals("1")) {
            // First call creates the window and lets the platform place it; later calls restore it
            // from a minimised state to NORMAL and show it again with the new mode and index.
            if ( dispDict == null ) {
                dispDict = new DisplayDictionaryLevel1(this);
                ((DisplayDictionaryLevel1)dispDict).mode=mode;
                ((DisplayDictionaryLevel1)dispDict).index=index;
                ((DisplayDictionaryLevel1)dispDict).setLocationByPlatform(true);
                ((DisplayDictionaryLevel1)dispDict).setVisible(true);
            } else {
                ((DisplayDictionaryLevel1)dispDict).mode=mode;
                ((DisplayDictionaryLevel1)dispDict).index=index;
                ((DisplayDictionaryLevel1)dispDict).setExtendedState(DisplayDictionaryLevel1.NORMAL);
                ((DisplayDictionaryLevel1)dispDict).setVisible(true);
            }
        } else if ( liczbaPoziomow.equals("2")) {
            if ( dispDict == null ) {
                dispDict = new DisplayDictionaryLevel2(this);
                ((DisplayDictionaryLevel2)dispDict).mode=mode;
                ((DisplayDictionaryLevel2)dispDict).index=index;
                ((DisplayDictionaryLevel2)dispDict).setLocationByPlatform(true);
                ((DisplayDictionaryLevel2)dispDict).setVisible(true);
            } else {
                ((DisplayDictionaryLevel2)dispDict).mode=mode;
                ((DisplayDictionaryLevel2)dispDict).index=index;
                ((DisplayDictionaryLevel2)dispDict).setExtendedState(DisplayDictionaryLevel2.NORMAL);
                ((DisplayDictionaryLevel2)dispDict).setVisible(true);
            }
        } else if ( liczbaPoziomow.equals("3")) {
            if ( dispDict == null ) {
                dispDict = new DisplayDictionaryLevel3(this);
                ((DisplayDictionaryLevel3)dispDict).mode=mode;
                ((DisplayDictionaryLevel3)dispDict).index=index;
                ((DisplayDictionaryLevel3)dispDict).setLocationByPlatform(true);
                ((DisplayDictionaryLevel3)dispDict).setVisible(true);
            } else {
                ((DisplayDictionaryLevel3)dispDict).mode=mode;
                ((DisplayDictionaryLevel3)dispDict).index=index;
                ((DisplayDictionaryLevel3)dispDict).setExtendedState(DisplayDictionaryLevel3.NORMAL);
                ((DisplayDictionaryLevel3)dispDict).setVisible(true);
            }
        }

    }

    /**
     * Any open workbook is closed and the file reopened so a changed slownikLok takes effect. With
     * no location, or a file that cannot be opened, the result is a single empty string rather
     * than an empty array, so callers always get one entry.
     */
    public String[] getAvailableSheets() {
        if ( !slownikLok.equals("") ) {
            if ( workbook != null ) {
                workbook.close();
                workbook = null;
            }
            // openExcelWorkbook either sets workbook or leaves it null, which the next check
            // handles.
            openExcelWorkbook();
            if ( workbook == null ) {
                String [] empty= {""};
                return empty;
            }
            // Each returned name is a value getSheet accepts, the same kind of value slownikId
            // holds.
            return workbook.getSheetNames();
        } else {
            String [] empty= {""};
            return empty;
        }
    }

    /**
     * Reads the level count from cell A1 of sheet slownikId. The workbook must already be open and
     * contain that sheet, since neither is checked here; an empty slownikId falls back to one
     * level.
     */
    public void setLevelNumber() {
        if ( !(slownikId.equals("")) ) {
            // jxl's getCell takes column then row, so (0,0) is A1. Example: A1 holding " 2 "
            // becomes "2" after trim, so displayDictionary opens the level-2 window.
            liczbaPoziomow=workbook.getSheet(slownikId).getCell(0,0).getContents().trim();
        } else {
            liczbaPoziomow="1";
        }
    }

    /**
     * Sheet layout used here: row 0 is a header (A1 holds the level count); from row 1 on, column
     * 0 holds codes and column 1 their descriptions. The first exact, case-sensitive match wins.
     * No match, no workbook, or no sheet slownikId, gives "".
     */
    public String GetValueFromDictionary ( String code ) {
        String returnValue="";
        if (workbook==null) {openExcelWorkbook();}
        if (workbook!=null) {
            Sheet dictionary = workbook.getSheet(slownikId);
            // getRows counts the header row too. Example: a sheet with rows 0..3 gives length 4,
            // so rows 1, 2 and 3 are scanned.
            int length = dictionary == null ? 0 : dictionary.getRows();
            for (int j=1; j<length; ++j) {
                // Example: if A3 holds "02" and B3 holds "Mazowieckie",
                // GetValueFromDictionary("02") returns "Mazowieckie"; "2" would not match "02",
                // because the comparison is on text.
                if (dictionary.getCell(0, j).getContents().equals(code)) {
                    returnValue=dictionary.getCell(1, j).getContents();
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Same sheet layout as GetValueFromDictionary: codes are scanned in column 0 from row 1, so
     * the header row never matches. No workbook, or no sheet slownikId, gives false.
     */
    public boolean IsDictCode ( String code ) {
        // Opens the workbook lazily, like GetValueFromDictionary, so the first check may read the
        // file.
        if (workbook==null) {openExcelWorkbook();}
        if (workbook!=null) {
            Sheet dictionary = workbook.getSheet(slownikId);
            int length = dictionary == null ? 0 : dictionary.getRows();
            for (int j=1; j<length; ++j) {
                if (dictionary.getCell(0, j).getContents().equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * jxl settings: a 2621440-byte (2.5 MiB) initial buffer growing in 512 KiB steps, and CP1250
     * for decoding text. If slownikLok names no existing file, only its file name is kept and
     * looked up in the default dictionary directory under the application path. IO and format
     * errors are logged and leave workbook unchanged, so callers must check it for null.
     */
    public void openExcelWorkbook() {
        try {
            File file = new File(slownikLok);
            WorkbookSettings wbs = new WorkbookSettings();
            wbs.setInitialFileSize(2621440);
            wbs.setArrayGrowSize(512 * 1024);
            wbs.setEncoding("CP1250");
            if ( file.exists() ) {
                // An existing path is opened as given.
                workbook=Workbook.getWorkbook(file, wbs);
            } else {
                String directory=ApplicationApp.getAppPath();
                // Plain string concatenation: the separator between the application path and the
                // resource value must come from one of the two strings.
                directory=directory.concat(Application.getInstance().getContext().getResourceMap(ApplicationView.class).getString("DictionaryDefaultDirectory"));
                // getName keeps only the last path part, so "dicts/gminy.xls" is looked up as
                // "gminy.xls" in the default directory.
                String filename=file.getName();
                workbook=Workbook.getWorkbook(new File(directory, filename), wbs);
            }
        } catch (IOException ex) {
            Logger.getLogger(PoleSlownik.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BiffException ex) {
            Logger.getLogger(PoleSlownik.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Requires workbook to be non-null; unlike getAvailableSheets, this does not clear the
     * reference after closing.
     */
    public void closeExcelWorkbook() {
        workbook.close();
    }

    /**
     * Fills this field from a definition element. Attributes are read without defaults except
     * where noted, so missing optional ones leave nulls in the string fields.
     */
    public void importXML(Element polesl) {
        Element       pole;

        // Two accepted shapes: the PoleSlownik element itself, or a wrapper whose typ attribute is
        // "PoleSlownik" with a PoleSlownik child. Anything else shows an error dialog and returns
        // before any field is changed.
        if ( polesl.getName().equals("PoleSlownik") ) {
            pole=polesl;
        } else if ((polesl.attributeValue("typ")!=null)&&(polesl.attributeValue("typ").equals("PoleSlownik"))) {
            pole=polesl.element("PoleSlownik");
        } else {
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null,"Oczekiwano pliku z definicją elementu typu: PoleSlownik","Błąd formatu pliku importowanego",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,null,options,null);
            return;
        }


        Sprawozdanie sprawozdanie=ApplicationApp.getApplicationView().sprawozdanie;

        // idOut is the external id; without it the internal elementId is used.
        String newId=pole.attributeValue("idOut");
        if (newId==null) {newId=elementId;}
        // Nothing changes when the requested external id is already the current one.
        if ( !newId.equals(id) ) {
            if ( !newId.equals(elementId) ) {
                // An alias already used as an external key, or already listed in fieldList, is
                // refused, and the field falls back to its internal id.
                if ( sprawozdanie.externalFieldMap.containsKey(newId) || sprawozdanie.fieldList.contains(newId) ) {
                    id=elementId;
                } else {
                    // Example: elementId "E5" with id "E5" and idOut "X1" maps X1 to E5 and sets
                    // id to X1; a later import with idOut "X2" maps X2 to E5, removes X1 and sets
                    // id to X2.
                    sprawozdanie.externalFieldMap.put(newId, elementId);
                    if ( !id.equals("") && !id.equals(elementId) ) {sprawozdanie.externalFieldMap.remove(id);}
                    id=newId;
                }
            } else {
                // Returning to the internal id drops any alias mapping the field held.
                if ( !id.equals("") && !id.equals(elementId) ) {sprawozdanie.externalFieldMap.remove(id);}
                id=newId;
            }
        }

        // nazwa and numer are later embedded after "<HTML>" in the name and number labels.
        nazwa=pole.attributeValue("nazwa");
        numer=pole.attributeValue("numer");

        // opis, formulaWidocznosci and formulaEdycji must be present, since replace is called on
        // them without a null check; literal backslash-n pairs become real line breaks.
        String os=pole.attributeValue("opis");
        opis=os.replace("\\n", "\n");

        // Info-display attributes are optional and keep their current values when absent; the
        // numeric ones go through Integer.parseInt, so non-numeric text throws.
        os=pole.attributeValue("infoCzcionka");
        if (os!=null) { infoCzcionka=os; }
        os=pole.attributeValue("infoRozmiar");
        if (os!=null) { infoRozmiar=Integer.parseInt(os); }

        os=pole.attributeValue("infoWierszy");
        if (os!=null) { infoWierszy=Integer.parseInt(os); }
        os=pole.attributeValue("infoKolumn");
        if (os!=null) { infoKolumn=Integer.parseInt(os); }

        // Parsed as an integer later in generateGUIObject.
        dlugosc=pole.attributeValue("dlugosc");
        // Boolean.parseBoolean yields false for a missing attribute, so both triggers are off
        // unless stated.
        triggerDisplay=Boolean.parseBoolean(pole.attributeValue("odswiez"));
        triggerCalculate=Boolean.parseBoolean(pole.attributeValue("przelicz"));
        // zakres selects the scope used by updateValueFromGUI: "S" for the section, "P" for the
        // page, "R" for redisplay by view mode, anything else for the whole report.
        triggerRange=pole.attributeValue("zakres");
        triggerControl=pole.attributeValue("walidacja");

        String st=pole.attributeValue("formulaWidocznosci");
        formulaWidocznosci=st.replace("\\n", "\n");
        st=pole.attributeValue("formulaEdycji");
        formulaEdycji=st.replace("\\n", "\n");

        defaultValue=pole.attributeValue("wartoscDomyslna");
        slownikId=pole.attributeValue("slownikId");
        slownikLok=pole.attributeValue("slownikLok");
        automatyczne=pole.attributeValue("automatyczne");

        // A missing status defaults to "Edition".
        status=pole.attributeValue("status");
        if (status == null) {status = "Edition";}

        if (automatyczne == null) {automatyczne = "false";}
        idPolaOpisu=pole.attributeValue("idPolaOpisu");

        // Taken as given; displayDictionary and setInitialSelection call equals on it, so the
        // attribute must be present.
        liczbaPoziomow=pole.attributeValue("liczbaPoziomow");

        defaultOpis=pole.attributeValue("defaultOpis");

        // Each child of Walidatory is numbered with getNextChildNumber and given the id
        // elementId:number; only WalidatorFormula and WalidatorWymagany are built, and other
        // element names are skipped.
        Element child=pole.element("Walidatory");
        if ( child != null ) {
            Iterator i = child.elementIterator();
            while ( i.hasNext() ) {
                Element subchild = (Element)i.next();
                String s=subchild.getName();

                String number=super.getNextChildNumber();
                String walidatorId=elementId.concat(":").concat(number);

                if (s.equals("WalidatorFormula")) {
                    WalidatorFormula newWalidator = new WalidatorFormula(walidatorId,"WalidatorFormula ","",Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    // The validator is added before elementNum is set, because elementNum is its
                    // position in getChildrenNames, which it only has after addChild.
                    super.addChild(newWalidator);

                    newWalidator.elementNum=Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType="WalidatorFormula";
                    // The validator reads its own settings last, once its id, position and type
                    // are set.
                    newWalidator.importXML(subchild);
                } else if (s.equals("WalidatorWymagany")) {
                    WalidatorWymagany newWalidator = new WalidatorWymagany(walidatorId,"WalidatorWymagany ","",Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);

                    newWalidator.elementNum=Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType="WalidatorWymagany";
                    newWalidator.importXML(subchild);
                }
            }
        }
    }

    /**
     * The path becomes a file URL for dom4j. URL or read errors are logged, read errors also
     * shown to the user, and nothing is imported.
     */
    public void importDef(String inFileName) {

        SAXReader reader = new SAXReader();

        Document document;

        try {
            try {
                document = reader.read(new File(inFileName).toURI().toURL());
                // The root element goes to importXML, which checks its shape and may reject it
                // with a dialog.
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
     * Builds the widgets for instance index and stores them at that index in myGUIs. Placement
     * comes from the parent's layout: "S" and "P" count only non-skipped cells of fieldProps,
     * while "T" uses the raw child position. Returns null, adding nothing, when "S" or "P" find no
     * slot for this field or "S" finds its row beyond the row count.
     */
    public GUIObject generateGUIObject(Integer index) {

        // parent must be a Sekcja or MultiSekcja; for any other type layout stays "" and no branch
        // below sizes the panels.
        String               parentType=parent.myType;
        String               layout="";
        String               cols="";
        String               rows="";
        int                  width=0;
        int                  height=0;
        Vector               colVec = null;
        int                  columVecPoz = 0;
        Vector               fieldVec = null;
        int                  fieldVecPoz = 0;
        int                    valueWidth=0;
        int                    nameWidth=0;
        int                    numWidth=0;

        JPanel               valuePanel=null;
        JPanel               namePanel=null;
        JPanel               numPanel=null;
        JPanel               fPanel=new JPanel();

        int                 nRow=0;
        int                 nCol=0;
        boolean             name=false;
        boolean             num=false;

        JTextField          field = null;


        // Decides which parent class is cast when row heights are read from rowProps.
        boolean             inSection=true;

        if ( parentType.equals("Sekcja") ) {
            inSection=true;
            layout=((Sekcja)parent).layout;
            cols=((Sekcja)parent).cols;
            rows=((Sekcja)parent).rows;
            colVec=((Sekcja)parent).colProps;
            fieldVec=((Sekcja)parent).fieldProps;
        } else if ( parentType.equals("MultiSekcja") ) {
            inSection=false;
            layout=((MultiSekcja)parent).layout;
            cols=((MultiSekcja)parent).cols;
            rows=((MultiSekcja)parent).rows;
            colVec=((MultiSekcja)parent).colProps;
            fieldVec=((MultiSekcja)parent).fieldProps;
        }

        fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.X_AXIS));

        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));

        // dlugosc is the text field's column count.
        field = new JTextField(Integer.parseInt(dlugosc));
        if ( generationMode.equals("D") ) {
            field.setText(defaultValue);
            // The sibling's GUI text and stored value are set only if it already has a GUI at this
            // index; its defaultValue is set in every case, so GUIs built for it later start with
            // defaultOpis. idPolaOpisu must name a child of the same parent.
            if (!idPolaOpisu.equals("")) {

                ReportElement el=parent.children.get(idPolaOpisu);
                if ( !el.myGUIs.isEmpty() ) {
                    if ( el.myGUIs.size() > index ) {
                        ((JTextField)el.myGUIs.get(index).componentHandle).setText(defaultOpis);
                        el.theValues.set(index, defaultOpis);
                    }
                }
                el.defaultValue=defaultOpis;

            }
        } else {
            // theValues must already hold an entry at index in this mode.
            field.setText(theValues.get(index));
        }
        // Component name is elementId:index, for example "E5:2".
        field.setName(elementId.concat(":").concat(index.toString()));
        // resetListenersIndexValues and removeListenersForIndex find these listeners as the last
        // one of each kind on the field, so they must stay the last ones registered.
        field.addActionListener(new PoleSlownikActionListener(this, index));
        field.addFocusListener(new PoleSlownikFocusListener(this, index));
        field.addKeyListener(new PoleSlownikKeyListener(this, index));
        field.setInputVerifier(new PoleSlownikInputVerifier(this, index));
        valuePanel.add(field);
        // The dictionary button is component 1 of valuePanel; display and both
        // listener-maintenance methods reach it by that position. Making it non-focusable keeps
        // tabbing on the text field.
        JButton dictButton = new JButton(ApplicationApp.getApplicationView().dictIcon);
        dictButton.setPreferredSize(new Dimension(20, 20));
        dictButton.addActionListener(new SlownikButtonActionListener(this, index));
        dictButton.setFocusable(false);
        valuePanel.add(dictButton);
        myInfoDisplay=null;
        // The info button, when present, is the last component of valuePanel, which is where the
        // listener-maintenance methods look for it.
        if ( opis.length() > 0 ) {
            JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
            infoButton.setPreferredSize(new Dimension(20, 20));
            valuePanel.add(infoButton);
            infoButton.addActionListener(new InfoButtonActionListener(this, index));
            infoButton.setFocusable(false);
        }

        // Finds this field's cell by counting non-skipped fieldProps entries up to the field's
        // position among siblings. skipCounter holds the number of skipped cells directly before
        // it. Example: skip flags [F,T,T,F] with idx 1 end with poz 3 and skipCounter 2.
        if ( layout.equals("S") ) {
            int       idx = parent.childrenNames.indexOf(elementId);
            int       counter=0;
            int       poz=0;
            int       skipCounter=0;

            boolean nameIncluded=false;
            boolean numIncluded=false;

            boolean within=false;
            for ( poz=0; poz < fieldVec.size(); poz++ ) {
                if (((FieldProps)fieldVec.get(poz)).skip==false) {
                    if (counter==idx) {
                        within=true;
                        break;
                    } else {
                        skipCounter=0;
                        counter++;
                    }
                } else {
                    skipCounter++;
                }
            }

            // More fields than non-skipped cells: this field gets no GUI.
            if ( within == false ) { return null; }

            // The skipped cells just before the field can supply its name and number panels, at
            // most one of each thanks to the Included flags.
            for ( int pp=(poz-skipCounter); pp<poz; pp++ ) {
                nRow=pp/Integer.parseInt(cols);

                nameWidth=((FieldProps)fieldVec.get(pp)).nameWidth;
                numWidth=((FieldProps)fieldVec.get(pp)).numWidth;
                height=((FieldProps)fieldVec.get(pp)).fieldHeight;

                // The number check that follows the closing brace is a separate if, not an else,
                // so a skipped cell can supply both panels.
                if (!(nameWidth<=0) ) {
                    if (((FieldProps)fieldVec.get(pp)).nameYes) {
                        if (nameIncluded==false) {
                            namePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                            namePanel.setPreferredSize(new Dimension(nameWidth,height));
                            JLabel	label = new JLabel("<HTML>"+nazwa);
                            namePanel.add(label);
                            fPanel.add(namePanel);
                            nameIncluded=true;
                        }
                    }
                } if (!(numWidth<=0) ) {
                    if (((FieldProps)fieldVec.get(pp)).numYes) {
                        if (numIncluded==false) {
                            numPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                            numPanel.setPreferredSize(new Dimension(numWidth,height));
                            JLabel	label = new JLabel("<HTML>"+numer);
                            numPanel.add(label);
                            fPanel.add(numPanel);
                            numIncluded=true;
                        }
                    }
                }
            }

            // Example: cols "3" and poz 7 give nRow 2 and nCol 1; with rows "2" that row is out of
            // range and null is returned.
            nRow=poz/Integer.parseInt(cols);
            nCol=poz-(nRow*Integer.parseInt(cols));
            if ( nRow >= Integer.parseInt(rows) ) { return null; }

            // This works out to poz itself.
            fieldVecPoz = nRow*Integer.parseInt(cols)+nCol;

            nameWidth=((FieldProps)fieldVec.get(fieldVecPoz)).nameWidth;
            numWidth=((FieldProps)fieldVec.get(fieldVecPoz)).numWidth;
            height=((FieldProps)fieldVec.get(fieldVecPoz)).fieldHeight;

            // For the field's own cell only a positive width is required; the nameYes and numYes
            // flags are checked only for skipped cells.
            if (!(nameWidth<=0)&&(nameIncluded==false)) {
                namePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                namePanel.setPreferredSize(new Dimension(nameWidth,height));
                JLabel	label = new JLabel("<HTML>"+nazwa);
                namePanel.add(label);
                fPanel.add(namePanel);
            }
            if (!(numWidth<=0)&&(numIncluded==false)) {
                numPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                numPanel.setPreferredSize(new Dimension(numWidth,height));
                JLabel	label = new JLabel("<HTML>"+numer);
                numPanel.add(label);
                fPanel.add(numPanel);
            }
            // The value area takes its width from the field's own cell and the height of the last
            // cell read.
            valueWidth=((FieldProps)fieldVec.get(fieldVecPoz)).fieldWidth;
            valuePanel.setPreferredSize(new Dimension(valueWidth,height));

        } else if ( layout.equals("P") ) {
            int       idx = parent.childrenNames.indexOf(elementId);
            int       counter=0;
            int       poz=0;
            int       skipCounter=0;

            boolean nameIncluded=false;
            boolean numIncluded=false;

            boolean within=false;
            for ( poz=0; poz < fieldVec.size(); poz++ ) {
                if (((FieldProps)fieldVec.get(poz)).skip==false) {
                    if (counter==idx) {
                        within=true;
                        break;
                    } else {
                        skipCounter=0;
                        counter++;
                    }
                } else {
                    skipCounter++;
                }
            }

            if ( within == false ) { return null; }

            for ( int pp=(poz-skipCounter); pp<poz; pp++ ) {

                // Each skipped cell uses its own row and column, so a panel taken from it is sized
                // by that cell's column and row.
                nRow=pp/Integer.parseInt(cols);
                nCol=pp-(nRow*Integer.parseInt(cols));
                columVecPoz=nCol;

                if (((FieldProps)fieldVec.get(pp)).nameYes) {
                    name=((ColumnProps)colVec.get(columVecPoz)).name;
                    if (name==true) {
                        if (nameIncluded==false) {
                            nameWidth=((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                            namePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                            if ( inSection==true ) {
                                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                            } else {
                                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                            }
                            namePanel.setBorder(new EtchedBorder());
                            JLabel	label = new JLabel("<HTML>" + nazwa);
                            // The statement after this centres the label: vgap = (panel height -
                            // label height)/2 - 4, for example (30 - 16)/2 - 4 = 3.
                            namePanel.add(label);
                            ((FlowLayout)namePanel.getLayout()).setVgap(((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2)-4);
                            fPanel.add(namePanel);
                            nameIncluded=true;
                       }
                   }
                } if (((FieldProps)fieldVec.get(pp)).numYes) {
                    num=((ColumnProps)colVec.get(columVecPoz)).num;
                    if (num==true) {
                        if (numIncluded==false) {
                            numWidth=((ColumnProps)colVec.get(columVecPoz)).numWidth;
                            numPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                            if ( inSection==true ) {
                                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                            } else {
                                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                            }
                            numPanel.setBorder(new EtchedBorder());
                            JLabel	label = new JLabel("<HTML>" + numer);
                            numPanel.add(label);
                            ((FlowLayout)numPanel.getLayout()).setVgap(((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2)-4);
                            fPanel.add(numPanel);
                            numIncluded=true;
                       }
                   }
                }
            }

            // Back to the field's own cell for the value panel and any name or number panel not
            // yet supplied.
            nRow=poz/Integer.parseInt(cols);
            nCol=poz-(nRow*Integer.parseInt(cols));
            columVecPoz=nCol;

            valuePanel.setBorder(new EtchedBorder());

            name=((ColumnProps)colVec.get(columVecPoz)).name;
            num=((ColumnProps)colVec.get(columVecPoz)).num;

            if (name==true) {
                if (nameIncluded==false) {
                    nameWidth=((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                    namePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                    if ( inSection==true ) {
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                    } else {
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                    }
                    namePanel.setBorder(new EtchedBorder());
                    JLabel	label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    ((FlowLayout)namePanel.getLayout()).setVgap(((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2)-4);
                    fPanel.add(namePanel);
                }
            } 
            if (num==true) {
                if (numIncluded==false) {
                    numWidth=((ColumnProps)colVec.get(columVecPoz)).numWidth;
                    numPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                    if ( inSection==true ) {
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                    } else {
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                    }
                    numPanel.setBorder(new EtchedBorder());
                    JLabel	label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    ((FlowLayout)numPanel.getLayout()).setVgap(((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2)-4);
                    fPanel.add(numPanel);
                }
            } 
            // A column showing neither name nor number gives its whole width to the value;
            // otherwise valueWidth is used.
            if ((name==false)&&(num==false)) {
                width=((ColumnProps)colVec.get(columVecPoz)).width;
                if ( inSection==true ) {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth=((ColumnProps)colVec.get(columVecPoz)).valueWidth;
                if ( inSection==true ) {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
            }

        } else if ( layout.equals("T") ) {
            nRow=parent.childrenNames.indexOf(elementId)/Integer.parseInt(cols);
            nCol=parent.childrenNames.indexOf(elementId)-(nRow*Integer.parseInt(cols));
            columVecPoz=nCol;

            valuePanel.setBorder(new EtchedBorder());

            name=((ColumnProps)colVec.get(columVecPoz)).name;
            num=((ColumnProps)colVec.get(columVecPoz)).num;

            // In this layout the name and number panels depend only on the column flags.
            if (name==true) {
                nameWidth=((ColumnProps)colVec.get(columVecPoz)).nameWidth;
                namePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,3,4));
                if ( inSection==true ) {
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
                namePanel.setBorder(new EtchedBorder());
                JLabel	label = new JLabel("<HTML>" + nazwa);
                namePanel.add(label);
                ((FlowLayout)namePanel.getLayout()).setVgap(((namePanel.getPreferredSize().height-namePanel.getComponent(0).getPreferredSize().height)/2)-4);
                fPanel.add(namePanel);
            } 
            if (num==true) {
                numWidth=((ColumnProps)colVec.get(columVecPoz)).numWidth;
                numPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,3,4));
                if ( inSection==true ) {
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
                numPanel.setBorder(new EtchedBorder());
                JLabel	label = new JLabel("<HTML>" + numer);
                numPanel.add(label);
                ((FlowLayout)numPanel.getLayout()).setVgap(((numPanel.getPreferredSize().height-numPanel.getComponent(0).getPreferredSize().height)/2)-4);
                fPanel.add(numPanel);
            } 
            if ((name==false)&&(num==false)) {
                width=((ColumnProps)colVec.get(columVecPoz)).width;
                if ( inSection==true ) {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth=((ColumnProps)colVec.get(columVecPoz)).valueWidth;
                if ( inSection==true ) {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((Sekcja)parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps) ((MultiSekcja)parent).rowProps.get(nRow)).height));
                }
            }
        }

        ((FlowLayout)valuePanel.getLayout()).setVgap(((valuePanel.getPreferredSize().height-valuePanel.getComponent(0).getPreferredSize().height)/2)-2);
        // The statement before this centres the value row: (panel height - text field height)/2 -
        // 2, for example (30 - 20)/2 - 2 = 3.
        fPanel.add(valuePanel);

        // Inserting at index shifts later entries up. The field's starting background is kept as
        // defaultBkColor for setDefaultBkColor.
        myGUIs.add(index,new GUIObject(fPanel, field, namePanel, numPanel, valuePanel, field.getBackground()));

        // The same default goes into both lists, so updateValueFromGUI sees no change until the
        // text differs from it.
        if ( generationMode.equals("D") ) {
            theValues.add(index, defaultValue);
            theOldValues.add(index, defaultValue);
        }

        return myGUIs.get(index);
    }

    /**
     * Replaces the main pane with instance 0 alone in a scroll pane, disables the view menu,
     * clears errors and starts demo mode. generateGUIObject must have built index 0 first.
     */
    public void demo() {

        ApplicationApp.getApplicationView().getMainPane().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Słownik " + nazwa);
        ApplicationApp.getApplicationView().errorList.clearErrorList();
        JPanel    tempDispPanel = new JPanel();
        tempDispPanel.add((Component)myGUIs.get(0).guiHandle);
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);
        ApplicationApp.getApplication().startDemo();
        ApplicationApp.getApplicationView().getMainPane().validate();

    }

    /**
     * Applies the visibility formula and, for visible rows, the edit formula, then recolours the
     * field. A formula that throws while evaluating is reported on the console and counts as true.
     */
    public void display(int index) {

        GUIObject gui = myGUIs.get(index);

        if ( formulaWidocznosci.equals("true") ) {
            gui.visible=true;
        } else {
            // Parsed once and cached; later calls only evaluate the cached node for this index.
            if ( calcFormulaWidocznosci == null ) {
                AnalizatorSkladni parser=new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci=parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res = true;
            try {
                res = (Boolean)calcFormulaWidocznosci.calculateValue(index);
            } catch (RuntimeException ex) {
                System.out.println("Błąd wykonania formuły widoczności: "+ex.getMessage());
            }
            gui.visible=res;
        }

        if (gui.visible==true) {
            ((Component)gui.guiHandle).setVisible(true);

            // Editability is worked out only for visible rows.
            if ( formulaEdycji.equals("true") ) {
                gui.editable=true;
            } else if ( formulaEdycji.equals("false") ) {
                gui.editable=false;
            } else {
                if ( calcFormulaEdycji == null ) {
                    AnalizatorSkladni parser=new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                    calcFormulaEdycji=parser.optimizeNodes(parser.rootCalculationNode);
                }
                Boolean res = true;
                try {
                    res = (Boolean)calcFormulaEdycji.calculateValue(index);
                } catch (RuntimeException ex) {
                    System.out.println("Błąd wykonania formuły edycji: "+ex.getMessage());
                }
                gui.editable=res;
            }

            // Editability also enables or disables the dictionary button at component 1.
            if (gui.editable==true) {
                ((JTextComponent)(gui.componentHandle)).setEditable(true);
                gui.valuePanel.getComponent(1).setEnabled(true);
            } else {
                ((JTextComponent)(gui.componentHandle)).setEditable(false);
                gui.valuePanel.getComponent(1).setEnabled(false);
            }

            // Colours depend on editability, so the saved colour state is reapplied after it
            // changes.
            resetBackgroundColor(index);
        } else {
            ((Component)gui.guiHandle).setVisible(false);
            // A hidden field keeps no validation errors for this index.
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleSlownik");
        }

    }


    /**
     * Copies the field text into theValues and, only if it differs from theOldValues, runs the
     * configured recalculation and redisplay. theOldValues is not updated here.
     */
    @Override
    public void updateValueFromGUI(int index) {
        theValues.set(index, ((JTextField)(myGUIs.get(index).componentHandle)).getText());

        if ( theOldValues.get(index).equals(theValues.get(index)) ) {
            return;
        }

        if ( triggerCalculate ) {

            // "S" recalculates the parent section, "P" the page two levels up, and any other range
            // the whole report.
            if (triggerRange.equals("S")) {
                if ( parent.myType.equals("Sekcja") ) {
                    ((Sekcja)parent).recalculate();
                } else {
                    ((MultiSekcja)parent).recalculate();
                }
            } else if (triggerRange.equals("P")) {
                ((Strona)parent.parent).recalculate();
            } else {
                ApplicationApp.getApplicationView().sprawozdanie.recalculate();
            }
        }

        if ( triggerDisplay ) {

            // In single-field view mode only this field is redisplayed.
            if (!ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                // "R" redisplays whichever container matches the current view mode, found by
                // walking up the parent chain.
                if(triggerRange.equals("R")) {
                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                        ((Sekcja)parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                        ((MultiSekcja)parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                        ((Strona)parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                        ((Zakres)parent.parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                        // The report is found either three or four levels up, decided by that
                        // ancestor's myType.
                        if ( parent.parent.parent.myType.equals("Sprawozdanie") ) {
                            ((Sprawozdanie)parent.parent.parent).redisplay(this, index);
                        } else {
                            ((Sprawozdanie)parent.parent.parent.parent).redisplay(this, index);
                        }
                    }
                } else if(triggerRange.equals("P")) {
                    // "P" redisplays the section when a section is viewed alone, and the page in
                    // the page, range and report views.
                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                        ((Sekcja)parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                        ((MultiSekcja)parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                        ((Strona)parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                        ((Strona)parent.parent).redisplay(this, index);
                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                        ((Strona)parent.parent).redisplay(this, index);
                    }

                } else {
                    // Any other range redisplays the parent section.
                    if ( parent.myType.equals("Sekcja") ) {
                        ((Sekcja)parent).redisplay(this, index);
                    } else {
                        ((MultiSekcja)parent).redisplay(this, index);
                    }
                }
            } else {
                display(index);
            }

        }
    }

    /**
     * Writes the stored value back into the text field, the reverse of updateValueFromGUI, without
     * triggers.
     */
    @Override
    public void updateGUIFromValue(int index) {
        ((JTextField)(myGUIs.get(index).componentHandle)).setText(theValues.get(index));
    }


    /**
     * Reapplies the colour recorded in setColor ('D', 'W' or 'E') using the current editability;
     * any other mark is only reported on the console.
     */
    public void resetBackgroundColor(int index) {

        if ( myGUIs.get(index).setColor=='D' ) {
            setDefaultBkColor(index);
        } else if ( myGUIs.get(index).setColor=='W' ) {
            setWarningBkColor(index);
        } else if ( myGUIs.get(index).setColor=='E' ) {
            setErrorBkColor(index);
        } else {
            System.out.println("Error - no color!");
        }

    }

    /**
     * Editable fields return to the colour captured when the GUI was built; read-only ones use the
     * shared disabled colour. The mark lets resetBackgroundColor repeat this later.
     */
    public void setDefaultBkColor(int index) {
        if ( myGUIs.get(index).editable==true ) {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(myGUIs.get(index).defaultBkColor);
        } else {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(ApplicationView.disabledBkColor);
        }
        myGUIs.get(index).setColor='D';
    }

    /**
     * Same pattern as setDefaultBkColor, with the error colours and mark 'E'.
     */
    public void setErrorBkColor(int index) {
        if ( myGUIs.get(index).editable==true ) {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(ApplicationView.errorBkColor);
        } else {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(ApplicationView.disabledErrorBkColor);
        }
        myGUIs.get(index).setColor='E';
    }

    /**
     * Same pattern, with the warning colours and mark 'W'.
     */
    public void setWarningBkColor(int index) {
        if ( myGUIs.get(index).editable==true ) {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(ApplicationView.warningBkColor);
        } else {
            ((JTextField)(myGUIs.get(index).componentHandle)).setBackground(ApplicationView.disabledWarningBkColor);
        }
        myGUIs.get(index).setColor='W';
    }

    /**
     * Stores the current text in theValues without firing triggers, then runs the child validators
     * in childrenNames order. Returns every error found, or an empty list.
     */
    public ArrayList<ValidationError> validateField(int index, String mode) {

        ArrayList<ValidationError> errorList = new ArrayList<>();
        ValidationError            error = null;
        String                     sValue = "";

        sValue=((JTextField)(myGUIs.get(index).componentHandle)).getText();
        theValues.set(index, sValue);

        for ( Iterator<String> it=childrenNames.iterator() ; it.hasNext() ; ) {
            String               valName = it.next();
            ReportElement        validator = children.get(valName);

            // Required-value validators run in every mode.
            if (validator.myType.equals("WalidatorWymagany")) {
                error=((WalidatorWymagany)validator).executeValidator(this, sValue, index);
                if ( error != null ) { errorList.add(error); }
                continue;
            }

            // Formula validators run only in mode "A"; children of other types are ignored.
            if ( mode.equals("A") ) {
                if (validator.myType.equals("WalidatorFormula")) {
                    error=((WalidatorFormula)validator).executeValidator(this, sValue, index);
                    if ( error != null ) { errorList.add(error); }
                    continue;
                }
            }
        }
        return errorList;
    }

    /**
     * Renumbers the listeners of the first currentNumOfSections GUIs to their current position.
     * Example: after instance 1 of 3 is removed, the former instance 2 now sits at 1 and its
     * listeners get index 1.
     */
    @Override
    public void resetListenersIndexValues(int currentNumOfSections) {
        for ( int index=0; index < currentNumOfSections ; index++ ) {
            Component                 comp = (Component)myGUIs.get(index).componentHandle;
            JButton btn;

            // Each listener is taken as the last one of its kind, matching the order in which
            // generateGUIObject registered them.
            FocusListener[] fl=comp.getListeners(FocusListener.class);
            ((PoleSlownikFocusListener)fl[fl.length-1]).setIndex(index);
            ((PoleSlownikInputVerifier)((JTextComponent)comp).getInputVerifier()).setIndex(index);
            KeyListener[] kl=comp.getListeners(KeyListener.class);
            ((PoleSlownikKeyListener)kl[kl.length-1]).setIndex(index);
            ActionListener[] al=comp.getListeners(ActionListener.class);
            ((PoleSlownikActionListener)al[al.length-1]).setIndex(index);

            JPanel valuePanel;
            valuePanel = myGUIs.get(index).valuePanel;
            // Component 1 is the dictionary button, as added in generateGUIObject.
            btn = (JButton)(valuePanel.getComponent(1));
            ActionListener[] bl=btn.getListeners(ActionListener.class);
            ((SlownikButtonActionListener)bl[bl.length-1]).setIndex(index);

            // The info button exists only when opis is non-empty, and it is the last component of
            // valuePanel.
            if ( opis.length() > 0 ) {
                btn = (JButton)(valuePanel.getComponent(valuePanel.getComponentCount()-1));
                bl=btn.getListeners(ActionListener.class);
                ((InfoButtonActionListener)bl[bl.length-1]).setIndex(index);
            }
        }
    }

    /**
     * Detaches the listeners generateGUIObject added for this index, taking the last one of each
     * kind, the same way resetListenersIndexValues finds them.
     */
    @Override
    public void removeListenersForIndex(int index) {
        Component                 comp = (Component)myGUIs.get(index).componentHandle;
        JButton btn;

        FocusListener[] fl=comp.getListeners(FocusListener.class);
        // The input verifier is simply cleared, not looked up.
        comp.removeFocusListener(fl[fl.length-1]);
        ((JTextComponent)comp).setInputVerifier(null);
        KeyListener[] kl=comp.getListeners(KeyListener.class);
        comp.removeKeyListener(kl[kl.length-1]);
        ActionListener[] al=comp.getListeners(ActionListener.class);
        ((JTextField)comp).removeActionListener(al[al.length-1]);

        JPanel valuePanel;
        valuePanel = myGUIs.get(index).valuePanel;
        // Dictionary button at component 1, as built in generateGUIObject.
        btn = (JButton)(valuePanel.getComponent(1));
        ActionListener[] bl=btn.getListeners(ActionListener.class);
        btn.removeActionListener(bl[bl.length-1]);

        // The info button's listener is removed only when opis is non-empty, mirroring the
        // condition under which the button was created.
        if ( opis.length() > 0 ) {
            btn = (JButton)(valuePanel.getComponent(valuePanel.getComponentCount()-1));
            bl=btn.getListeners(ActionListener.class);
            btn.removeActionListener(bl[bl.length-1]);
        }
    }


}
