/*
 * Checks a numeric field value against an optional condition formula and then against precision,
 * scale, minimum and maximum limits. importXML or importDef load the settings from XML and clear
 * both cached formulas. executeValidator parses the condition and message formulas with
 * AnalizatorSkladni on first use, caches them, and evaluates them for the row index it is given.
 * The checks run in a fixed order and the first failure is returned as a ValidationError. A limit
 * equal to its default from the resource map is not checked.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * walidator liczby - sprawdza precyzje, skale oraz wartosc min i max
 * 
 */
public class WalidatorLiczba extends ReportElement{

    /**
     * Formula text for the condition that decides whether the checks run; the default "true" makes
     * them run every time.
     */
    public String warunekWalidacji = "true";
    public String komunikat = "";
    /**
     * Parsed forms of warunekWalidacji and komunikat. executeValidator builds them lazily, and
     * importXML resets them to null so that a new definition is parsed again.
     */
    public CalculationNode calcWarunekWalidacji = null;
    public CalculationNode calcKomunikat = null;
    /**
     * Error type passed to ValidationError: "U" when the imported uznaniowy attribute is "true",
     * "B" otherwise.
     */
    public String typ = "";
    /**
     * Limits are kept as text. Each is compared with its DEFAULT_ counterpart and skipped when
     * equal; otherwise it is parsed on every validation, as an int for precision and scale or as a
     * double for min and max.
     */
    public String precyzja = "";
    public String skala = "";
    public String wartoscMin = "";
    public String wartoscMax = "";
    
    /**
     * Marker values read from the resource map in the constructor; a limit holding its marker is
     * treated as not set.
     */
    public String DEFAULT_PRECYZJA;
    public String DEFAULT_SKALA;
    public String DEFAULT_MIN;
    public String DEFAULT_MAX;
    
    public WalidatorLiczba(String id, String tName, String tTip, ResourceMap resourceMap) {
        this.elementId = id;
        this.toolTip = tTip;
        // These four defaults are what executeValidator compares the limits against to decide
        // whether each check is switched off.
        DEFAULT_PRECYZJA = resourceMap.getString("DefaultPrecision");
        DEFAULT_SKALA = resourceMap.getString("DefaultScale");
        DEFAULT_MIN = resourceMap.getString("DefaultMinValue");
        DEFAULT_MAX = resourceMap.getString("DefaultMaxValue");
    }

        
    /**
     * importuj definicje elementu z obiektu XMLa
     * @param current - aktualny element XML Doma
     */
    @Override
    public void importXML(Element current) {
        Element el;
        // Accepts either the WalidatorLiczba element itself, or a wrapper whose typ attribute
        // names it, in which case the child element of that name is read.
        if (current.getName().equals("WalidatorLiczba"))
            el = current;
        else if ((current.attributeValue("typ") != null) && (current.attributeValue("typ").equals("WalidatorLiczba")))
            el = current.element("WalidatorLiczba");
        else {
            // Any other element leaves the current settings untouched after the error dialog.
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,"Oczekiwano pliku z definicją elementu typu: WalidatorLiczba",
                    "Błąd formatu pliku importowanego",
					JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    null);
            return;
        }
        String st = el.attributeValue("warunekWalidacji");
        // Turns the two-character sequence backslash-n stored in the attribute back into real line
        // breaks, here and for komunikat.
        this.warunekWalidacji = st.replace("\\n", "\n");        
        st = el.attributeValue("komunikat");
        this.komunikat = st.replace("\\n", "\n");
        // the formulas are parsed again from the imported text
        calcWarunekWalidacji = null;
        calcKomunikat = null;
        // A missing status attribute falls back to Edition.
        this.status = el.attributeValue("status");
        if (this.status == null)
            this.status = "Edition";
        if (el.attributeValue("uznaniowy").equals("true"))
            this.typ = "U";
        else
            this.typ = "B";
        // Limits are copied as raw attribute text, with no check at import that they parse as
        // numbers.
        this.precyzja = el.attributeValue("precyzja");
        this.skala = el.attributeValue("skala");
        this.wartoscMin = el.attributeValue("wartoscMin");
        this.wartoscMax = el.attributeValue("wartoscMax");
        this.toolTip = el.attributeValue("opis");
    }
    
    /**
     * Loads a definition file and passes its root element to importXML. Any read or URL error is
     * logged, and a read error shown to the user; the current settings stay as they were.
     */
    public void importDef(String inFileName){
        SAXReader reader = new SAXReader();
        // bez zewnetrznych encji XML
        try {
            // External entities and the external DTD are turned off before reading. If the parser
            // rejects a feature, the error is only logged and reading goes on.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            try {
                // The path is turned into a file URL before reading; a relative path resolves
                // against the working directory.
                Document document = reader.read(new File(inFileName).toURI().toURL());
                Element docRoot = document.getRootElement();
                importXML(docRoot);
            } catch (MalformedURLException ex) {
                Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        }
    }
   
    /**
     * Returns null when the condition is false or every set limit is met. Otherwise it returns a
     * ValidationError for the first failing check, in this order: number format, precision, scale,
     * minimum, maximum.
     */
    @Override
    public ValidationError executeValidator(ReportElement field, String sValue, int index) {
        // The condition is parsed once per definition as a BOOLEAN formula against the report held
        // by the application view, then cached.
        if (calcWarunekWalidacji == null){
            AnalizatorSkladni parser = new AnalizatorSkladni();
            parser.parseFormula(this.warunekWalidacji, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
            calcWarunekWalidacji = parser.optimizeNodes(parser.rootCalculationNode);
        }
        Boolean res;
        // A runtime error while evaluating the condition counts as true, so the checks still run
        // and the error is only printed.
        try {
            res = (Boolean)calcWarunekWalidacji.calculateValue(index);
        } catch (RuntimeException ex){
            res = true;
            System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
        }
        if (res){
            Double dValue;
            // Null or empty input becomes 0.0 for the min and max checks, so a minimum above zero
            // rejects an empty field.
            if (sValue != null && sValue.length() > 0){
                dValue = Double.NaN;
                try{
                    // decimal text only: not NaN, Infinity or a trailing type letter as in "5d"
                    dValue = new java.math.BigDecimal(sValue.trim()).doubleValue();
                } catch(java.lang.NumberFormatException e){
                    // An unparsable value always gets type E rather than typ, and the custom
                    // message is not used.
                    return new ValidationError(field,
                                index, 
                                "Wartości nie można zinterpretować jako liczby",
                            "E");
                }
            }
            else
                dValue = 0.0;
            // Precision limits the total character count, with one extra character allowed for a
            // minus sign and one for a dot. With precyzja 5, "-123.45" has length 7 against a
            // limit of 7 and passes, while "-1234.56" has length 8 and fails. Spaces and other
            // characters also count.
            if (sValue != null && !precyzja.equals(DEFAULT_PRECYZJA)){
                int prec = Integer.parseInt(precyzja);
                if (sValue.indexOf("-")>-1)
                    prec +=1;
                if (sValue.indexOf(".")>-1)
                    prec +=1;
                if (sValue.length() > prec){
                    // The message formula is parsed as TEXT on the first failure and cached; all
                    // four limit checks share this cached node.
                    if (calcKomunikat == null){
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.parseFormula(this.komunikat, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "TEXT", 0);
                        calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                    }
                    String komunikatWynik;
                    // A failing message formula yields a fixed text, and an empty result is
                    // replaced by the default message. A suffix naming the failed check is then
                    // appended.
                    try {          
                        komunikatWynik = (String)calcKomunikat.calculateValue(index);            
                    } catch (RuntimeException ex){
                        komunikatWynik = "Błąd wyliczenia komunikatu błędu walidacji.";
                        System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                    }
                    String errMsg = komunikatWynik;
                    if (errMsg.equals(""))
                        errMsg = "W polu wystąpił błąd wartości liczby";
                    return new ValidationError(field,
                                index, 
                                errMsg + " (precyzja)",
                            typ);
                }
            }
            // Scale counts the characters after the first dot. With skala 2, "1.234" has three and
            // fails, while "1.23" and "7" pass.
            if (sValue != null && !skala.equals(this.DEFAULT_SKALA)){   
                int scale = Integer.parseInt(skala);
                int dotPos = sValue.indexOf(".");
                if ((dotPos > -1) && (sValue.substring(dotPos+1).length()>scale)) {
                    if (calcKomunikat == null){
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.parseFormula(this.komunikat, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "TEXT", 0);
                        calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                    }
                    String komunikatWynik;
                    try {          
                        komunikatWynik = (String)calcKomunikat.calculateValue(index);            
                    } catch (RuntimeException ex){
                        komunikatWynik = "Błąd wyliczenia komunikatu błędu walidacji.";
                        System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                    }
                    String errMsg = komunikatWynik;
                    if (errMsg.equals(""))
                        errMsg = "W polu wystąpił błąd wartości liczby";
                    return new ValidationError(field,
                                index, 
                                errMsg + " (skala)",
                            typ);
                }
            }
            // The value fails only when it is strictly below the minimum. With wartoscMin 10, "10"
            // and "10.0" pass and "9.5" fails.
            if (!wartoscMin.equals(DEFAULT_MIN)&&(Double.parseDouble(wartoscMin)> dValue)){   
                if (calcKomunikat == null){
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(this.komunikat, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "TEXT", 0);
                    calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                }
                String komunikatWynik;
                try {          
                    komunikatWynik = (String)calcKomunikat.calculateValue(index);            
                } catch (RuntimeException ex){
                    komunikatWynik = "Błąd wyliczenia komunikatu błędu walidacji.";
                    System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                }
                String errMsg = komunikatWynik;
                if (errMsg.equals(""))
                    errMsg = "W polu wystąpił błąd wartości liczby";
                return new ValidationError(field,
                                index, 
                                errMsg + " (wartość min)",
                            typ);
            }
            // Likewise, the value fails only when it is strictly above the maximum.
            if (!wartoscMax.equals(DEFAULT_MAX)&&(Double.parseDouble(wartoscMax)
                    < dValue)){   
                if (calcKomunikat == null){
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(this.komunikat, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "TEXT", 0);
                    calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                }
                String komunikatWynik;
                try {          
                    komunikatWynik = (String)calcKomunikat.calculateValue(index);            
                } catch (RuntimeException ex){
                    komunikatWynik = "Błąd wyliczenia komunikatu błędu walidacji.";
                    System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                }
                String errMsg = komunikatWynik;
                if (errMsg.equals(""))
                    errMsg = "W polu wystąpił błąd wartości liczby";
                return new ValidationError(field,
                                index, 
                                errMsg + " (wartość max)",
                            typ);
            }
        }
        // Reached when the condition was false or every enabled check passed.
        return null;
    }

}
