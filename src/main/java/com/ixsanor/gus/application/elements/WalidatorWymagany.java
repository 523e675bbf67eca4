/*
 * Reports a field as empty when the optional condition formula holds for the row index and the
 * value is null or only whitespace. importXML and importDef load the condition, message, status
 * and type from XML and clear the cached formulas. executeValidator parses those formulas with
 * AnalizatorSkladni on first use and keeps them. The returned ValidationError carries type typ and
 * the computed message, or a default text when that message is empty; a filled value or a false
 * condition gives null.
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
 * walidator wymagany - sprawdza czy wypelnione
 * 
 */
public class WalidatorWymagany extends ReportElement{

    /**
     * Condition formula text; the default "true" makes the emptiness check run on every call.
     */
    public String warunekWalidacji = "true";
    public String komunikat = "";
    public CalculationNode calcWarunekWalidacji = null;
    public CalculationNode calcKomunikat = null;
    /**
     * U or B, taken from the uznaniowy attribute and passed as the error type.
     */
    public String typ = "";
    
    public WalidatorWymagany(String id, String tName, String tTip, ResourceMap resourceMap) {
        this.elementId = id;
        this.toolTip = tTip;
    }
        
    /**
     * importuj definicje elementu z obiektu XMLa
     * @param current - aktualny element XML Doma
     */
    @Override
    public void importXML(Element current) {
        Element el;
        // Accepts either the WalidatorWymagany element itself, or a wrapper whose typ attribute
        // names it, in which case its child of that name is read.
        if (current.getName().equals("WalidatorWymagany"))
            el = current;
        else if ((current.attributeValue("typ") != null) && (current.attributeValue("typ").equals("WalidatorWymagany")))
            el = current.element("WalidatorWymagany");
        else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,"Oczekiwano pliku z definicją elementu typu: WalidatorWymagany",
                    "Błąd formatu pliku importowanego",
					JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    null);
            return;
        }
        String st = el.attributeValue("warunekWalidacji");
        // Escaped backslash-n sequences in the formula attributes become real line breaks.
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
        this.toolTip = el.attributeValue("opis");
    }
    
    /**
     * Loads a definition file with external entities and the external DTD disabled. Read errors
     * are logged, also shown to the user, and leave the settings unchanged.
     */
    public void importDef(String inFileName){
        SAXReader reader = new SAXReader();
        // bez zewnetrznych encji XML
        try {
            // External entities and the external DTD are turned off before reading. A parser that
            // rejects a feature only logs it.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            try {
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
   
    @Override
    public ValidationError executeValidator(ReportElement field, String sValue, int index) {
        // The condition is parsed once as a BOOLEAN formula and cached until the next import.
        if (calcWarunekWalidacji == null){
            AnalizatorSkladni parser = new AnalizatorSkladni();
            parser.parseFormula(this.warunekWalidacji, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
            calcWarunekWalidacji = parser.optimizeNodes(parser.rootCalculationNode);
        }
        Boolean res;
        // Evaluation errors count as true, so a condition that cannot be evaluated still leaves
        // the field required.
        try {
            res = (Boolean)calcWarunekWalidacji.calculateValue(index);
        } catch (RuntimeException ex){
            res = true;
            System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
        }
        // Whitespace-only text counts as empty because of trim, so "   " fails while " a " passes.
        if (res && ((sValue == null) || (sValue.trim().equals("")))){
            // The message formula is parsed as TEXT on the first failure and cached; if evaluating
            // it throws, a fixed text replaces the result.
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
                errMsg = "To jest pole wymagane, którego wartość nie może pozostać pusta";
            return new ValidationError(field,
                    index, 
                    errMsg,
                    typ);
        }
        return null;
    }

}
