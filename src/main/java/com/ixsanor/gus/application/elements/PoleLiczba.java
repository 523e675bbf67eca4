/*
 * Implements a numeric input field of a report: it reads its definition from XML, builds one Swing
 * panel per copy (index) and keeps the text shown, the stored strings and the validation results
 * in step. importXML and importDef load the settings, register an optional external alias in the
 * report's externalFieldMap and create child validators. generateGUIObject must run for an index
 * before display, updateValueFromGUI, updateGUIFromValue, validateField or the colour setters,
 * because those all read myGUIs.get(index). Values travel as plain-dot decimal strings in
 * theValues and theOldValues, which share their indices with myGUIs. A changed value can trigger
 * recalculation and redisplay at the section, page or report level.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.NumWithNullFormatter;
import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.listeners.PoleLiczbaActionListener;
import com.ixsanor.gus.application.listeners.PoleLiczbaFocusListener;
import com.ixsanor.gus.application.listeners.PoleLiczbaInputVerifier;
import com.ixsanor.gus.application.listeners.PoleLiczbaKeyListener;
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
 * Numeric report element; one instance serves every copy of the field, and each method taking an
 * index works on the copy stored at that position in myGUIs, theValues and theOldValues.
 */
public class PoleLiczba extends ReportElement {
    public String   nazwa                = "";
    public String   numer                = "";
    /**
     * Passed to Integer.parseInt in generateGUIObject as the text field's column count, so it must
     * hold a decimal integer.
     */
    public String   dlugosc              = "20";        // w znakach
    /**
     * The literal "true" means always visible and is never parsed; any other text is compiled into
     * calcFormulaWidocznosci on the first display call.
     */
    public String   formulaWidocznosci   = "true";
    /**
     * "true" and "false" are handled directly in display; any other text is compiled into
     * calcFormulaEdycji on first use.
     */
    public String   formulaEdycji        = "true";
    /**
     * Null until display first parses formulaWidocznosci; once set it is reused, so changing the
     * formula string alone does not change the result.
     */
    public CalculationNode calcFormulaWidocznosci = null;    // in order to keep analyze results
    /**
     * Same caching as calcFormulaWidocznosci, for formulaEdycji.
     */
    public CalculationNode calcFormulaEdycji = null;       // in order to keep analyze results
    /**
     * DecimalFormat pattern; for example "0.00" shows 3.5 as 3.50, and the stored string follows
     * that rendering.
     */
    public String   format               = "0";
    /**
     * Turns on three-digit grouping in the display and decides in validateField whether a typed
     * comma is a grouping separator or a decimal point.
     */
    public boolean  grupowanie           = false;
    public String   liczbaPozCalkowitych = "1";
    public String   liczbaPozUlamkowych  = "0";
    /**
     * In "D" mode generateGUIObject seeds the field from defaultValue and inserts that default
     * into theValues and theOldValues; in any other mode it reads an existing theValues entry
     * instead.
     */
    public String   generationMode       = "D";         // "D" - values initialised from the default value
    /**
     * Kept as the attribute string; importXML replaces a missing value with "false".
     */
    public String   automatyczne         = "false";
    public Border   border               = null;

    /**
     * Only the id, tooltip and field length are set here; the length from the resource key
     * "DefaultFieldLength" replaces the "20" initializer, and importXML later overwrites it again.
     */
    public PoleLiczba(String id, String tName, String tTip, ResourceMap resourceMap) {
        this.elementId = id;
        this.toolTip = tTip;
        this.dlugosc = resourceMap.getString("DefaultFieldLength");
    }

    /**
     * Accepts either a PoleLiczba element or a wrapper whose typ attribute is PoleLiczba, in which
     * case its nested PoleLiczba child is read. Any other element shows an error dialog and leaves
     * the object unchanged.
     */
    @Override
    public void importXML(Element current) {
        Element el;
        if (current.getName().equals("PoleLiczba")) {
            el = current;
        } else {
            // attributeValue returns null for an absent attribute, so the null test must come
            // before equals.
            if (current.attributeValue("typ") != null && current.attributeValue("typ").equals("PoleLiczba")) {
                el = current.element("PoleLiczba");
            } else {
                Object[] options = {"OK"};
                JOptionPane.showOptionDialog(null, "Oczekiwano pliku z definicją elementu typu: PoleLiczba",
                        "Błąd formatu pliku importowanego", 
                        JOptionPane.OK_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, options, null);
                // Nothing has been modified yet, so returning here leaves id, aliases and children
                // as they were.
                return;
            }
        }

        // The report root owns externalFieldMap and fieldList, which the alias logic below checks
        // and updates.
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        // idOut is optional; without it the element's own elementId is the requested id.
        String newId = el.attributeValue("idOut");
        if (newId == null) {
            newId = this.elementId;
        }

        // Keeps externalFieldMap consistent: at most one alias per field, and no alias may collide
        // with an existing alias or a field id. On a collision the field falls back to its
        // elementId, and its previous alias is dropped.
        if (!newId.equals(this.id)) {
            // Worked example with elementId "E1", current id "A" and newId "B": if "B" is free the
            // map gains B to E1, A is removed and id becomes B; if "B" is taken, A is removed and
            // id becomes E1.
            if (!newId.equals(this.elementId)) {
                if (root.externalFieldMap.containsKey(newId)
                        || root.fieldList.contains(newId)) {
                    // An id of "" means none was assigned yet, and an id equal to elementId was
                    // never put in the map, so only a real alias is removed.
                    if (!this.id.equals("") && !this.id.equals(this.elementId)) {
                        root.externalFieldMap.remove(this.id);
                    }
                    this.id = this.elementId;
                } else {
                    root.externalFieldMap.put(newId, this.elementId);
                    if (!this.id.equals("") && !this.id.equals(this.elementId)) {
                        root.externalFieldMap.remove(this.id);
                    }
                    this.id = newId;
                }
            } else {
                // Requesting the elementId itself releases any earlier alias.
                if (!this.id.equals("") && !this.id.equals(this.elementId)) {
                    root.externalFieldMap.remove(this.id);
                }
                this.id = newId;
            }
        }

        // nazwa and numer become the HTML label texts of the name and number panels in
        // generateGUIObject.
        this.nazwa = el.attributeValue("nazwa");
        this.numer = el.attributeValue("numer");

        String os;
        os = el.attributeValue("opis");
        // opis must be present, since replace is called on it directly; the two-character sequence
        // backslash n becomes a real line break, and a non-empty opis later adds the info button.
        this.opis = os.replace("\\n", "\n");            // Remove escapes from newline character
        os = el.attributeValue("infoCzcionka");
        if (os != null) {
            this.infoCzcionka = os;
        }
        os = el.attributeValue("infoRozmiar");
        if (os != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, which ends the
            // import part-way through.
            this.infoRozmiar = Integer.parseInt(os);
        }
        os = el.attributeValue("infoWierszy");
        if (os != null) {
            this.infoWierszy = Integer.parseInt(os);
        }
        os = el.attributeValue("infoKolumn");
        if (os != null) {
            this.infoKolumn = Integer.parseInt(os);
        }
        // No default is kept here: a missing dlugosc leaves null, which generateGUIObject cannot
        // parse.
        this.dlugosc = el.attributeValue("dlugosc");
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing attribute
        // gives false.
        this.triggerDisplay = Boolean.parseBoolean(el.attributeValue("odswiez"));
        this.triggerCalculate = Boolean.parseBoolean(el.attributeValue("przelicz"));
        // A missing zakres or format keeps the default.
        os = el.attributeValue("zakres");
        if (os != null) {
            this.triggerRange = os;
        }
        // Taken as is, so a missing walidacja leaves null.
        this.triggerControl = el.attributeValue("walidacja");
        os = el.attributeValue("format");
        if (os != null) {
            this.format = os;
        }
        // Missing or non-"true" grupowanie turns grouping off.
        this.grupowanie = Boolean.parseBoolean(el.attributeValue("grupowanie"));
        this.liczbaPozCalkowitych = el.attributeValue("liczbaPozCalkowitych");
        this.liczbaPozUlamkowych = el.attributeValue("liczbaPozUlamkowych");
        // Both formula attributes must be present, as replace is called on them; escaped line
        // breaks are restored as for opis.
        String st = el.attributeValue("formulaWidocznosci");
        this.formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        this.formulaEdycji = st.replace("\\n", "\n");
        this.defaultValue = el.attributeValue("wartoscDomyslna");
        this.automatyczne = el.attributeValue("automatyczne");
        this.status = el.attributeValue("status");

        // Missing status, automatyczne and wartoscDomyslna get defaults so later string
        // comparisons never see null.
        if (this.status == null) {
            this.status = "Edition";
        }

        if (this.defaultValue == null) {
            this.defaultValue = "";
        }

        if (this.automatyczne == null) {
            this.automatyczne = "false";
        }

        // Each child element of Walidatory becomes a child validator; names other than the three
        // recognised ones are ignored.
        Element walidatory;
        walidatory = el.element("Walidatory");
        if (walidatory != null) {
            for (Iterator i = walidatory.elementIterator(); i.hasNext(); ) {
                Element walidator = (Element) i.next();
                String s = walidator.getName();

                // A number is drawn for every child element, before its name is checked, so the
                // resulting ids are elementId, a colon and that number.
                String number = super.getNextChildNumber();
                String walidatorId = this.elementId.concat(":").concat(number);
                if (s.equals("WalidatorFormula")) {
                    WalidatorFormula newWalidator = new WalidatorFormula(walidatorId,
                            "WalidatorFormula ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    // The validator is added before elementNum is computed because elementNum is
                    // its position in the children list, found by looking up its elementId.
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    // myType must be set, as validateField chooses which validator to run by
                    // comparing myType.
                    newWalidator.myType = "WalidatorFormula";
                    // The validator reads its own settings from its XML element.
                    newWalidator.importXML(walidator);
                } else if (s.equals("WalidatorLiczba")) {
                    WalidatorLiczba newWalidator = new WalidatorLiczba(walidatorId,
                            "WalidatorLiczba ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorLiczba";
                    newWalidator.importXML(walidator);
                } else if (s.equals("WalidatorWymagany")) {
                    WalidatorWymagany newWalidator = new WalidatorWymagany(walidatorId,
                            "WalidatorWymagany ", "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newWalidator);
                    newWalidator.elementNum = Integer.toString(super.getChildrenNames().indexOf(newWalidator.elementId));
                    newWalidator.myType = "WalidatorWymagany";
                    newWalidator.importXML(walidator);
                }
            }
        }
    }

    @Override
    public void importDef(String inFileName) {

        SAXReader reader = new SAXReader();
        Document document;

        try {
            // External general and parameter entities and the external DTD are switched off, so
            // parsing reads only the given file. On any failure the error is logged, a read
            // error also shown to the user, and the element keeps its state.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The path is turned into an absolute file URL, so a relative name is resolved against
            // the working directory.
            document = reader.read(new File(inFileName).toURI().toURL());
            // The root element may be either form accepted by importXML.
            this.importXML(document.getRootElement());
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
     * Builds the panel for copy index: optional name label, optional number label and a value
     * panel holding the formatted field and an optional info button. Sizes come from the parent's
     * layout: "S" uses per-cell FieldProps, "P" per-column ColumnProps with per-row heights, and
     * "T" the same as "P" without skipped cells. In "S" and "P" it returns null, registering
     * nothing, when the element has no cell in the grid.
     */
    @Override
    public GUIObject generateGUIObject(Integer index) {
      String parentType = this.parent.myType;
      String layout = "";
      String cols = "";
      String rows = "";
      int width = 0;
      int height = 0;
      Vector colVec = null;
      int colVecPoz = 0;
      Vector fieldVec = null;
      int fieldVecPoz = 0;
      int nameWidth = 0;
      int numWidth = 0;
      int valueWidth = 0;
      JPanel valuePanel = null;
      JPanel namePanel = null;
      JPanel numPanel = null;
      JPanel fPanel;
      JFormattedTextField fField;
      int nRow = 0;
      int nCol = 0;
      boolean name = false;
      boolean num = false;
      // Tells the layout code whether rowProps must be read from a Sekcja or from a MultiSekcja.
      boolean inSection = true;
      
      // Any other parent type leaves layout as "", so no layout branch runs and only the unsized
      // value panel is built.
      if (parentType.equals("Sekcja")) {
          inSection = true;
          layout    = ((Sekcja)this.parent).layout; 
          cols      = ((Sekcja)this.parent).cols;
          rows      = ((Sekcja)this.parent).rows;
          colVec    = ((Sekcja)this.parent).colProps;
          fieldVec  = ((Sekcja)this.parent).fieldProps;
      } else if (parentType.equals("MultiSekcja")) {
          inSection = false;
          layout    = ((MultiSekcja)this.parent).layout; 
          cols      = ((MultiSekcja)this.parent).cols;
          rows      = ((MultiSekcja)this.parent).rows;
          colVec    = ((MultiSekcja)this.parent).colProps;
          fieldVec  = ((MultiSekcja)this.parent).fieldProps;
      } 
      fPanel   = new JPanel();
      // X_AXIS places the name, number and value panels left to right in the order they are added.
      fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

      valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
      DecimalFormat decFormat = new DecimalFormat(this.format);
      // The group size of three matters only when grouping is switched on just below.
      decFormat.setGroupingSize(3);
      if (this.grupowanie) {
          decFormat.setGroupingUsed(true);
      } else {
          decFormat.setGroupingUsed(false);
      }
      // Fixed '.' and ',' separators make the text independent of the default locale, so the
      // stored strings can be parsed with Double.parseDouble; for example, 1234.5 with grouping
      // shows as 1,234.5.
      DecimalFormatSymbols decSymbols = new DecimalFormatSymbols();
      decSymbols.setDecimalSeparator('.');
      decSymbols.setGroupingSeparator(',');
      decFormat.setDecimalFormatSymbols(decSymbols);
      NumWithNullFormatter formatter = new NumWithNullFormatter();
      formatter.setFormat(decFormat);
      fField = new JFormattedTextField(formatter);
      // The column count only sets the field's preferred width; it does not limit the number of
      // characters.
      fField.setColumns(Integer.parseInt(this.dlugosc));
      fField.setHorizontalAlignment(JTextField.RIGHT);
      // A default that is present but not numeric, such as "abc", fails Double.parseDouble and NaN
      // is given to the field instead.
      if (generationMode.equals("D")) {
        if (this.defaultValue != null && this.defaultValue.length() > 0) {
          Double val = Double.NaN;
          try {
            val = Double.parseDouble(this.defaultValue);
          } catch (NumberFormatException nfe) { }
          fField.setValue(val);
        } else {
          fField.setText("");
        }
      } else {
        String value;
        // In non-"D" mode theValues must already hold an entry for index, or get throws.
        value = this.theValues.get(index);
        if (value != null && value.length() > 0) {
          Double val = Double.NaN;
          try {
            val = Double.parseDouble(value);
          } catch (NumberFormatException nfe) { }
          fField.setValue(val);
        } else {
          fField.setText("");
        }
      }
      // The name elementId:index identifies this copy's field.
      fField.setName(this.elementId.concat(":").concat(index.toString()));
      // Every listener stores index; resetListenersIndexValues and removeListenersForIndex later
      // find these as the last listener of each type, so they must stay the last ones added.
      fField.addActionListener(new PoleLiczbaActionListener(this, index));
      fField.addFocusListener(new PoleLiczbaFocusListener(this, index));
      fField.addKeyListener(new PoleLiczbaKeyListener(this, index));
      fField.setInputVerifier(new PoleLiczbaInputVerifier(this, index));

      valuePanel.add(fField);
      // myInfoDisplay is cleared for each new copy.
      this.myInfoDisplay = null;

      // The button goes in after the field, so it is the last component of valuePanel, which the
      // listener reset and removal methods rely on.
      if (this.opis.length() > 0) { // If "opis" was inserted add info button
        JButton infoButton = new JButton(ApplicationApp.getApplicationView().infoIcon);
        infoButton.setPreferredSize(new Dimension(20, 20));
        valuePanel.add(infoButton);
        infoButton.addActionListener(new InfoButtonActionListener(this, index));
        // Not focusable, so keyboard focus moves from field to field without stopping on the
        // button.
        infoButton.setFocusable(false);
      }
      
      // fieldVec is a row-major grid with cols columns; cells marked skip hold no element, and
      // child number idx maps to the idx-th non-skipped cell. Example: cols 3, skip flags F,T,T,F
      // and idx 1 give poz 3 and skipCounter 2, so cells 1 and 2 are scanned for labels and the
      // field sits at row 1, column 0.
      if (layout.equals("S")) {
          int idx = this.parent.childrenNames.indexOf(this.elementId);
          int counter = 0;
          int poz = 0;
          int skipCounter = 0;
          boolean nameIncluded = false;
          boolean numIncluded  = false;
          int  pp;
          boolean within = false;
          for (poz = 0; poz < fieldVec.size(); poz++) {
              if (((FieldProps)fieldVec.get(poz)).skip == false) {
                  if (counter == idx) {
                      within = true;
                      break;
                  } else {
                      // Resetting at each non-skipped cell keeps skipCounter counting only the run
                      // of skipped cells directly before the matching one.
                      skipCounter = 0;
                      counter++;
                  }
              } else {
                  skipCounter++;
              }
          }
          // A child index beyond the number of non-skipped cells has no cell, so nothing is built
          // or stored.
          if (!within) return null;
          // The skipped cells before the field can carry its name and number; the first with the
          // flag set and a positive width supplies each panel, and the Included flags stop a
          // second one.
          for (pp = poz-skipCounter; pp < poz; pp++) {
              nRow = pp / Integer.parseInt(cols);
              nameWidth = ((FieldProps)fieldVec.get(pp)).nameWidth;
              numWidth  = ((FieldProps)fieldVec.get(pp)).numWidth;
              height    = ((FieldProps)fieldVec.get(pp)).fieldHeight;
              if (((FieldProps)fieldVec.get(pp)).nameYes && nameWidth > 0 && !nameIncluded) 
              {
                  namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                  namePanel.setPreferredSize(new Dimension(nameWidth, height));
                  JLabel label = new JLabel("<HTML>"+this.nazwa);
                  namePanel.add(label);
                  fPanel.add(namePanel);
                  nameIncluded = true;
              }
              if (((FieldProps)fieldVec.get(pp)).numYes && numWidth > 0 && !numIncluded)
              {
                  numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                  numPanel.setPreferredSize(new Dimension(numWidth, height));
                  JLabel label = new JLabel("<HTML>"+this.numer);
                  numPanel.add(label);
                  fPanel.add(numPanel);
                  numIncluded = true;
             } 
          }
          // Row and column of the matching cell; with cols 3 and poz 7 that is row 2, column 1.
          nRow = poz      /  Integer.parseInt(cols);
          nCol = poz - nRow*Integer.parseInt(cols);
          // A cell past the declared row count also yields null.
          if (nRow >= Integer.parseInt(rows)) return null;
          // Rebuilds the same index as poz (row times cols plus column) to read that cell's widths
          // and height.
          fieldVecPoz = (nRow)*Integer.parseInt(cols)+nCol;
          nameWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).nameWidth;
          numWidth  = ((FieldProps)fieldVec.get(fieldVecPoz)).numWidth;
          height    = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldHeight;
          // The matching cell supplies the name or number panel only when a preceding skipped cell
          // has not, and only if its width is positive.
          if (nameWidth > 0 && !nameIncluded) {
              namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
              namePanel.setPreferredSize(new Dimension(nameWidth, height));
              JLabel label = new JLabel("<HTML>"+this.nazwa);
              namePanel.add(label);
              fPanel.add(namePanel);
          }
          if (numWidth > 0 && !numIncluded) {
              numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
              numPanel.setPreferredSize(new Dimension(numWidth, height));
              JLabel label = new JLabel("<HTML>"+this.numer);
              numPanel.add(label);
              fPanel.add(numPanel);
          }
          // The value panel takes the cell's fieldWidth and the same height as the label panels.
          valueWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldWidth;
          valuePanel.setPreferredSize(new Dimension(valueWidth, height));
        } else
      if (layout.equals("P")) {
          int idx = this.parent.childrenNames.indexOf(this.elementId);
          int counter = 0;
          int poz = 0;
          int skipCounter = 0;
          boolean nameIncluded = false;
          boolean numIncluded  = false;
          int  pp;
          boolean within = false;
          for (poz = 0; poz < fieldVec.size(); poz++) {
              if (((FieldProps)fieldVec.get(poz)).skip == false) {
                  if (counter == idx) {
                      within = true;
                      break;
                  } else {
                      skipCounter = 0;
                      counter++;
                  }
              } else {
                  skipCounter++;
              }
          }
          if (!within) return null;
          for (pp = poz-skipCounter; pp < poz; pp++) {
              nRow     = pp / Integer.parseInt(cols);
              nCol     = pp - nRow*Integer.parseInt(cols);
              colVecPoz = nCol;
              // A skipped cell contributes a name panel only if both the cell's nameYes and its
              // column's name flag are set.
              if (((FieldProps)fieldVec.get(pp)).nameYes) {
                  name     = ((ColumnProps)colVec.get(colVecPoz)).name;
                  if (name && !nameIncluded) {
                      nameWidth = ((ColumnProps)colVec.get(colVecPoz)).nameWidth;
                      namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                      if (inSection)
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
                      else
                        namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
                      namePanel.setBorder(new EtchedBorder());
                      JLabel label = new JLabel("<HTML>"+this.nazwa);
                      namePanel.add(label);
                      ((FlowLayout) namePanel.getLayout()).setVgap(
                               (namePanel.getPreferredSize().height - namePanel.getComponent(0).getPreferredSize().height) / 2
                               - 4); 
                      // The vertical gap centres the label: (panel height minus label height) / 2
                      // minus 4, for example a 40 pixel row and a 16 pixel label give a gap of 8.
                      fPanel.add(namePanel);
                      nameIncluded = true;
                  }
              }
              if (((FieldProps)fieldVec.get(pp)).numYes) {
                  num = ((ColumnProps)colVec.get(colVecPoz)).num;
                  if (num && !numIncluded)
                  {
                      numWidth = ((ColumnProps)colVec.get(colVecPoz)).numWidth;
                      numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                      if (inSection)
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
                      else
                        numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
                      numPanel.setBorder(new EtchedBorder());
                      JLabel label = new JLabel("<HTML>"+this.numer);
                      numPanel.add(label);
                      ((FlowLayout) numPanel.getLayout()).setVgap(
                               (numPanel.getPreferredSize().height - numPanel.getComponent(0).getPreferredSize().height) / 2
                               - 4); 
                      fPanel.add(numPanel);
                      numIncluded = true;
                  } 
              }
         }
         nRow     = poz /    Integer.parseInt(cols);
         nCol     = poz - nRow*Integer.parseInt(cols);
         colVecPoz = nCol;
         valuePanel.setBorder(new EtchedBorder());
         // The column's name and num flags decide the value width even when a preceding skipped
         // cell supplied the label panels.
         name     = ((ColumnProps)colVec.get(colVecPoz)).name;
         num      = ((ColumnProps)colVec.get(colVecPoz)).num;
         if (name && !nameIncluded) {
             nameWidth = ((ColumnProps)colVec.get(colVecPoz)).nameWidth;
             namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
             if (inSection)
                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
             else
                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
             namePanel.setBorder(new EtchedBorder());
             JLabel label = new JLabel("<HTML>"+this.nazwa);
             namePanel.add(label);
             ((FlowLayout) namePanel.getLayout()).setVgap(
                     (namePanel.getPreferredSize().height
                       - namePanel.getComponent(0).getPreferredSize().height) / 2
                       - 4);
             fPanel.add(namePanel);
         }
         if (num && !numIncluded) {
             numWidth = ((ColumnProps)colVec.get(colVecPoz)).numWidth;
             numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
             if (inSection)
                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
             else
                numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
             numPanel.setBorder(new EtchedBorder());
             JLabel label = new JLabel("<HTML>"+this.numer);
             numPanel.add(label);
             ((FlowLayout) numPanel.getLayout()).setVgap(
                (numPanel.getPreferredSize().height
                 - numPanel.getComponent(0).getPreferredSize().height) / 2
                 - 4); 
             fPanel.add(numPanel);
         }
         // A column with neither label gives the value panel the whole column width; otherwise it
         // gets only valueWidth.
         if (!name && !num) {
             width     = ((ColumnProps)colVec.get(colVecPoz)).width;
             if (inSection) 
               valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
             else
               valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
         } else {
             valueWidth = ((ColumnProps)colVec.get(colVecPoz)).valueWidth;
             if (inSection) 
                valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
             else
                valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
         }
      } else
      if (layout.equals("T")) {
          // No skipped cells here: the child index maps straight to the grid, for example index 7
          // with cols 3 gives row 2, column 1.
          nRow = parent.childrenNames.indexOf(this.elementId)/Integer.parseInt(cols);
          nCol = parent.childrenNames.indexOf(this.elementId) - nRow*Integer.parseInt(cols);
          colVecPoz = nCol;
          valuePanel.setBorder(new EtchedBorder());
          name     = ((ColumnProps)colVec.get(colVecPoz)).name;
          num      = ((ColumnProps)colVec.get(colVecPoz)).num;
          // Name and number panels depend only on the column flags.
          if (name) {
              nameWidth = ((ColumnProps)colVec.get(colVecPoz)).nameWidth;
              namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
              if (inSection)
                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
              else
                namePanel.setPreferredSize(new Dimension(nameWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
              namePanel.setBorder(new EtchedBorder());
              JLabel label = new JLabel("<HTML>"+this.nazwa);
              namePanel.add(label);
              ((FlowLayout) namePanel.getLayout()).setVgap(
                      (namePanel.getPreferredSize().height - namePanel.getComponent(0).getPreferredSize().height) / 2
                      - 4);
              fPanel.add(namePanel);
          }
          if (num) {
                  numWidth = ((ColumnProps)colVec.get(colVecPoz)).numWidth;
                  numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                  if (inSection)
                     numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
                  else
                     numPanel.setPreferredSize(new Dimension(numWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
                  numPanel.setBorder(new EtchedBorder());
                  JLabel label = new JLabel("<HTML>"+this.numer);
                  numPanel.add(label);
                  ((FlowLayout) numPanel.getLayout()).setVgap(
                     (numPanel.getPreferredSize().height
                       - numPanel.getComponent(0).getPreferredSize().height) / 2
                       - 4); 
                  fPanel.add(numPanel);
          }
          if (!name && !num) {
              width     = ((ColumnProps)colVec.get(colVecPoz)).width;
              if (inSection) 
                 valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
              else
                 valuePanel.setPreferredSize(new Dimension(width, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
          } else {
              valueWidth = ((ColumnProps)colVec.get(colVecPoz)).valueWidth;
              if (inSection) 
                 valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((Sekcja)this.parent).rowProps.get(nRow)).height));
              else
                 valuePanel.setPreferredSize(new Dimension(valueWidth, ((RowProps)((MultiSekcja)this.parent).rowProps.get(nRow)).height));
          }
      }
      ((FlowLayout) valuePanel.getLayout()).setVgap(
            (valuePanel.getPreferredSize().height - valuePanel.getComponent(0).getPreferredSize().height) / 2 - 2
            ); 
     
      // The value panel, whose vertical gap was just set from its height minus the field height,
      // halved, less 2, is added last, so it sits on the right.
      fPanel.add(valuePanel);
      // add(index, ...) inserts, shifting later copies up by one; the field's starting background
      // is kept as the colour setDefaultBkColor restores.
      myGUIs.add(index, new GUIObject(fPanel, fField, namePanel, numPanel, valuePanel, 
              fField.getBackground()));
      // In "D" mode the default goes into both lists, so the first updateValueFromGUI compares the
      // new value with the default.
      if (this.generationMode.equals("D")) {
          this.theValues.add(index, this.defaultValue);
          this.theOldValues.add(index, this.defaultValue);
      }
      return myGUIs.get(index);
    }
    
    /**
     * Shows copy 0 alone in the main pane as a test view: it clears the pane, the view menu and
     * the error list; generateGUIObject(0) must have run first.
     */
    @Override
    public void demo() {
        ApplicationApp.getApplicationView().getMainPane().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Liczba " + this.nazwa);
        ApplicationApp.getApplicationView().errorList.clearErrorList();
        JPanel tempDispPanel = new JPanel();
        tempDispPanel.add((Component)myGUIs.get(0).guiHandle);
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(this.elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);
        ApplicationApp.getApplication().startDemo();
        // validate lays out the newly added scroll pane after the demo starts.
        ApplicationApp.getApplicationView().getMainPane().validate();
    }       
    
    /**
     * Applies visibility first, then edit state, and only for a visible copy; a hidden copy has
     * its validation errors removed from the error list.
     */
    @Override
    public void display(int index) {
        GUIObject gui = myGUIs.get(index);
       
        // Visibility part
        if (this.formulaWidocznosci.equals("true")) {
            gui.visible = true;
        } else {
            Boolean res;
            if (this.calcFormulaWidocznosci == null) {
                // Parsed once in "CHECK" mode as a "BOOLEAN" formula against the whole report; the
                // optimised tree is cached for later calls.
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(this.formulaWidocznosci,
                                    null,
                                    ApplicationApp.getApplicationView().sprawozdanie,
                                    "CHECK",
                                    "BOOLEAN",
                                    0);
                this.calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            try {
                // Any RuntimeException, including a ClassCastException from a non-Boolean result,
                // makes the copy visible and prints the message.
                res = (Boolean)this.calcFormulaWidocznosci.calculateValue(index);
            } catch (RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        // Visibility is set on the whole row panel, so name and number labels hide together with
        // the field.
        if (gui.visible) {
            ((Component)gui.guiHandle).setVisible(true); 
            
            // Editable part
            if (this.formulaEdycji.equals("true")) {
                gui.editable = true;
            } else if (this.formulaEdycji.equals("false")) {
                gui.editable = false;
            } else {
                Boolean res;
                // Same lazy parse and cache as for visibility, against the edit formula.
                if (this.calcFormulaEdycji == null) {
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(this.formulaEdycji,
                                        null,
                                        ApplicationApp.getApplicationView().sprawozdanie,
                                        "CHECK",
                                        "BOOLEAN",
                                        0);
                    this.calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                try {
                    res = (Boolean)this.calcFormulaEdycji.calculateValue(index);
                } catch (RuntimeException ex) {
                    // A failed edit formula leaves the copy editable.
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            if (gui.editable) {
                ((JTextComponent)gui.componentHandle).setEditable(true); 
            } else {
                ((JTextComponent)gui.componentHandle).setEditable(false); 
            }
        } 
        // GUI is invisible
        else {
            ((Component)gui.guiHandle).setVisible(false);
            // A hidden copy cannot be corrected, so its errors are taken out of the error list.
            ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(this, index, "PoleLiczba");
        }
    }
    
    /**
     * Commits valid typed text, stores the formatted string in theValues and, only when it differs
     * from theOldValues, runs the configured recalculation and redisplay.
     */
    @Override
    public void updateValueFromGUI(int index) {
        String sValue = "";
        JFormattedTextField ftf = (JFormattedTextField)myGUIs.get(index).componentHandle;
        Object obj = null;
        try {
            // Invalid text is not committed, so the last valid value is the one formatted below.
            if (ftf.isEditValid()) {
                ftf.commitEdit();
            }
            obj = ftf.getFormatter().valueToString(ftf.getValue());
        } catch (ParseException ex) {
        }
        // An empty field or a ParseException from valueToString leaves obj null or empty, and ""
        // is stored.
        if (obj == null || obj.toString().equals("")) {
           theValues.set(index,"");
        } else {
            // The stored string is the formatter's rendering without grouping, so it follows
            // format and parses as a double. With grouping on, 1234.5 under "0.0" shows as 1,234.5
            // and is stored as 1234.5.
            Double doubleValue = ((Number)ftf.getValue()).doubleValue(); 
            try {
                sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
            } catch (ParseException ex) {
            }
            theValues.set(index,sValue);
        }
        

        // If value not changed do nothing
        if (theOldValues.get(index).equals(theValues.get(index))) return;

        // The triggers and range come from the odswiez, przelicz and zakres attributes read in
        // importXML.
        boolean reCalc = this.triggerCalculate;
        boolean reDisp = this.triggerDisplay;

        String reType = this.triggerRange;
    	// The view's displayMode picks which container level is redrawn below.
    	String disType = ApplicationApp.getApplicationView().displayMode;

	    //Recalculate as defined by calc.range
	    if (reCalc) {
	        // Range "S" recalculates the parent section, "P" the page two levels up, and any other
	        // value the whole report.
	        if (reType.equals("S")) {
		    if (this.parent.myType.equals("Sekcja"))
		      ((Sekcja)this.parent).recalculate();
		    else
		      ((MultiSekcja)this.parent).recalculate();
	        } else if (reType.equals("P")) {
	            ((Strona)this.parent.parent).recalculate();
	        } else {
	            ApplicationApp.getApplicationView().sprawozdanie.recalculate();
	        }
	    }

	    // Redisplay as defined by display.range
	    if (reDisp) {
	    	// In display mode "Pole" only this copy is redisplayed; other modes redraw a container
	    	// chosen by range and display mode.
	    	if (!disType.equals("Pole")) {
	    		// Range "R" redraws the container that matches the display mode; for
	    		// "Sprawozdanie" the level three above is used if it is the report, otherwise the
	    		// level above it.
	    		if (reType.equals("R")) {
			  if (disType.equals("Sekcja"))
			    ((Sekcja)this.parent).redisplay(this, index);
	        	  else if (disType.equals("MultiSekcja"))
			    ((MultiSekcja)this.parent).redisplay(this, index);
		          else if (disType.equals("Strona"))
		            ((Strona)this.parent.parent).redisplay(this, index);
		          else if (disType.equals("Zakres"))
		            ((Zakres)this.parent.parent.parent).redisplay(this, index);
			  else if (disType.equals("Sprawozdanie")) {
			    // Checks the type before casting, because the report sits at different depths for
			    // different parents.
			    if (this.parent.parent.parent.myType.equals("Sprawozdanie"))
			      ((Sprawozdanie)this.parent.parent.parent).redisplay(this, index);
			    else
			      ((Sprawozdanie)this.parent.parent.parent.parent).redisplay(this, index);
                          }
		    } else if (reType.equals("P")) {
			  // Range "P" redraws the section for the section modes and the page for every other
			  // mode.
			  if (disType.equals("Sekcja"))
			    ((Sekcja)this.parent).redisplay(this, index);
		          else if (disType.equals("MultiSekcja"))
			    ((MultiSekcja)this.parent).redisplay(this, index);
	        	  else if (disType.equals("Strona"))
		            ((Strona)this.parent.parent).redisplay(this, index);
	        	  else if (disType.equals("Zakres"))
		            ((Strona)this.parent.parent).redisplay(this, index);
	        	  else if (disType.equals("Sprawozdanie"))
		            ((Strona)this.parent.parent).redisplay(this, index);
		    } else {
		            // Any other range redraws only the parent section.
		            if (this.parent.myType.equals("Sekcja"))
		              ((Sekcja)this.parent).redisplay(this, index);
	                    else
		              ((MultiSekcja)this.parent).redisplay(this, index);
		    }
	    	} else {
			// Re-evaluates only this copy's visibility and edit formulas.
			this.display(index);
                }
	    }
    }

    /**
     * Turns the stored string back into the field value: a numeric string sets a Double, an
     * unparsable one sets NaN, and an empty or null one clears the text.
     */
    @Override
    public void updateGUIFromValue(int index) {
        Double doubleValue = Double.NaN;
        if (theValues.get(index) != null && theValues.get(index).length() > 0) {
          try {
            doubleValue = Double.parseDouble(theValues.get(index));
          } catch (NumberFormatException nfe) { }
          ((JFormattedTextField)myGUIs.get(index).componentHandle).setValue(doubleValue);
        } else {
          ((JFormattedTextField)myGUIs.get(index).componentHandle).setText("");
        }    
    }
    
    /**
     * Reapplies the colour recorded in setColor, 'D', 'W' or 'E', so a change of editable state
     * picks the matching variant; any other code only prints a message.
     */
    @Override
    public void resetBackgroundColor(int index) {
      if (myGUIs.get(index).setColor == 'D') this.setDefaultBkColor(index);
      else 
      if (myGUIs.get(index).setColor == 'W') this.setWarningBkColor(index);
      else
      if (myGUIs.get(index).setColor == 'E') this.setErrorBkColor(index);  
      else System.out.println("Error - no color!");
      
    }
    
    /**
     * Editable copies get their own starting background, others the shared disabled colour;
     * recording 'D' lets resetBackgroundColor repeat the choice.
     */
    @Override
    public void setDefaultBkColor(int index) {
        if (myGUIs.get(index).editable) 
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(myGUIs.get(index).defaultBkColor);
        else
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledBkColor);
        
        myGUIs.get(index).setColor = 'D'; 
    }
    
    /**
     * Error variant of the same rule, recording 'E'.
     */
    @Override
    public void setErrorBkColor(int index) {
        if (myGUIs.get(index).editable) 
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.errorBkColor);
        else
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledErrorBkColor);
        
        myGUIs.get(index).setColor = 'E'; 
    }

    /**
     * Warning variant of the same rule, recording 'W'.
     */
    @Override
    public void setWarningBkColor(int index) {
        if (myGUIs.get(index).editable)
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.warningBkColor);
        else
            ((JFormattedTextField)myGUIs.get(index).componentHandle).setBackground(ApplicationView.disabledWarningBkColor);
        
        myGUIs.get(index).setColor = 'W';
    }
    
    /**
     * Normalises and commits the text, stores the resulting string in theValues and runs the child
     * validators on it, returning every error found. The list is empty, never null, when all pass.
     */
    @Override
    public ArrayList<ValidationError> validateField(int index, String mode) {
        ArrayList<ValidationError> errorList = new ArrayList<>();
        ValidationError error = null;
        String sValue = "";
        JFormattedTextField ftf = (JFormattedTextField)myGUIs.get(index).componentHandle;
        // Without grouping a comma is read as a decimal point, so "12,5" becomes "12.5"; with
        // grouping the comma is left for the formatter as a grouping separator.
        if (!this.grupowanie && ftf.getText().contains(",")) {
            ftf.setText(ftf.getText().replaceAll(",", "."));
        }
        Object obj = null;
        try {
            if (ftf.isEditValid()) {
                ftf.commitEdit();
            }
            obj = ftf.getFormatter().valueToString(ftf.getValue());
        } catch (ParseException ex) {
        }

        // Same rendering as in updateValueFromGUI: the formatter's text with grouping commas
        // removed.
        if (obj != null && !obj.toString().equals("")) {
            Double doubleValue = ((Number)ftf.getValue()).doubleValue(); 
            try {
                sValue = ftf.getFormatter().valueToString(doubleValue).replace(",", "");
            } catch (ParseException ex) {
            }
        }
        // The value is stored even when empty, and no recalculation or redisplay follows here.
        theValues.set(index,sValue);
        
        // Validators run in child order; WalidatorWymagany and WalidatorLiczba run in every mode,
        // WalidatorFormula only in mode "A".
        Iterator<String> it = childrenNames.iterator();
        while (it.hasNext()) {
            String valName = it.next();
            ReportElement validator = children.get(valName);
            if (validator.myType.equals("WalidatorWymagany")) {
                error = ((WalidatorWymagany)validator).executeValidator(this, sValue, index);
                if (error != null) {
                    errorList.add(error);
                }
            } else if ( mode.equals("A") && validator.myType.equals("WalidatorFormula")) {
                error = ((WalidatorFormula)validator).executeValidator(this, sValue, index);
                if (error != null) {
                    errorList.add(error);
                }
            } else if (validator.myType.equals("WalidatorLiczba")) {
                error = ((WalidatorLiczba)validator).executeValidator(this, sValue, index);
                if (error != null) {
                errorList.add(error);
            }
            }
        }
        return errorList;
    }
   
    /**
     * After copies are inserted or removed, gives each of the first currentNumOfSections copies'
     * listeners and input verifier their current position, for example copy 3 becomes index 2 once
     * copy 1 is removed.
     */
    @Override
    public void resetListenersIndexValues(int currentNumOfSections) {
        for (int index = 0; index < currentNumOfSections; index++) {
            // Takes the last listener of each type, which is the one generateGUIObject registered.
            Component comp = (Component)myGUIs.get(index).componentHandle;
            FocusListener[] fl = comp.getListeners(FocusListener.class);
            ((PoleLiczbaFocusListener)fl[fl.length-1]).setIndex(index);
            ((PoleLiczbaInputVerifier)((JTextComponent)comp).getInputVerifier()).setIndex(index);
            KeyListener[] kl = comp.getListeners(KeyListener.class);
            ((PoleLiczbaKeyListener)kl[kl.length-1]).setIndex(index);
            ActionListener[] al = comp.getListeners(ActionListener.class);
            ((PoleLiczbaActionListener)al[al.length-1]).setIndex(index);

            // With an opis the info button is the last component of valuePanel, and its listener
            // is renumbered too.
            if (this.opis.length() > 0) {
              JPanel valuePanel = myGUIs.get(index).valuePanel;
              JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount() - 1);
              ActionListener[] bl = btn.getListeners(ActionListener.class);
              ((InfoButtonActionListener)bl[bl.length-1]).setIndex(index);
            }
        }
    }
    
    /**
     * Detaches this copy's listeners and input verifier, each taken as the last of its type, plus
     * the info button listener when an opis exists.
     */
    @Override
    public void removeListenersForIndex(int index) {
        Component comp = (Component)myGUIs.get(index).componentHandle;
        FocusListener[] fl = comp.getListeners(FocusListener.class);
        comp.removeFocusListener(fl[fl.length-1]);
        ((JTextComponent)comp).setInputVerifier(null);
        KeyListener[] kl = comp.getListeners(KeyListener.class);
        comp.removeKeyListener(kl[kl.length-1]);  
        ActionListener[] al = comp.getListeners(ActionListener.class);
        ((JTextField)comp).removeActionListener(al[al.length-1]);

        // Same rule as in resetListenersIndexValues: the info button is valuePanel's last
        // component.
        if (this.opis.length() > 0) {
          JPanel valuePanel = myGUIs.get(index).valuePanel;
          JButton btn = (JButton)valuePanel.getComponent(valuePanel.getComponentCount() - 1);
          ActionListener[] bl = btn.getListeners(ActionListener.class);
          btn.removeActionListener(bl[bl.length-1]);
        }

    }
}
