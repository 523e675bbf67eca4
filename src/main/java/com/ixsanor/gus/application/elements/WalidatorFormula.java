package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.validation.ValidationError;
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
 * Validator whose check is a second formula, formulaWalidacji, evaluated at index. sValue is not
 * read, and field is only passed into the error.
 */
public class WalidatorFormula extends ReportElement {
   public String warunekWalidacji = "true";
   /**
    * Both formulas default to "true", so before import every value passes.
    */
   public String formulaWalidacji = "true";
   public String komunikat = "";
   public CalculationNode calcWarunekWalidacji = null;
   /**
    * Parse trees are built on first use and kept. importXML resets them; after any other change
    * of the formula text once validation has run, they must be set to null.
    */
   public CalculationNode calcFormulaWalidacji = null;
   public CalculationNode calcKomunikat = null;
   public String typ = "";

    public WalidatorFormula(String id, String tName, String tTip, ResourceMap resourceMap) {
        //tworzy nowy obiekt typu WalidatorFormula
        elementId = id;
        toolTip = tTip;
    }

   @Override
    public void importXML(Element current) {
          //metoda przetwarzająca element DOM typu WalidatorFormula i zapisująca
          Element el;
          // Accepts either the element itself or a wrapper whose typ names it. A wrapper must
          // contain a WalidatorFormula child, otherwise el is null and the next read throws.
          if (current.getName().equals("WalidatorFormula")) {
                 el = current;
               }
          else if ((current.attributeValue("typ") != null)
                   && (current.attributeValue("typ").equals("WalidatorFormula"))) {
                         el = current.element("WalidatorFormula");
                       }
               else {
                         Object[] options = { "OK" };
                         JOptionPane.showOptionDialog(null,
                                             "Oczekiwano pliku z definicją elementu typu: WalidatorFormula",
                                             "Błąd formatu pliku importowanego",
                                             JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,  null,
                                             options, null);
                         return;
                       }
          // The three formula attributes and uznaniowy must be present, or replace and equals
          // throw NullPointerException.
          String st = el.attributeValue("warunekWalidacji");   //odczyt atrybutu "warunekWalidacji"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.warunekWalidacji = st.replace("\\n", "\n");
          st = el.attributeValue("formulaWalidacji");          //odczyt atrybutu "formulaWalidacji"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.formulaWalidacji = st.replace("\\n", "\n");
          st = el.attributeValue("komunikat");                 //odczyt atrybutu "komunikat"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.komunikat = st.replace("\\n", "\n");
          // the formulas are parsed again from the imported text
          calcWarunekWalidacji = null;
          calcFormulaWalidacji = null;
          calcKomunikat = null;
          // A missing status defaults to "Edition".
          this.status = el.attributeValue("status");
          if (this.status == null) this.status = "Edition";
          if (el.attributeValue("uznaniowy").equals("true")) this.typ = "U";
          else this.typ = "B";
          toolTip = el.attributeValue("opis");
          }

     @Override
    public void importDef(String inFileName) {
    //metoda wczytująca definicję elementu z pliku o nazwie inFileName
    SAXReader reader = new SAXReader();
    //zablokowanie wczytywania zewnętrznych encji i DTD
    try {
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
    catch (SAXException ex) {
         Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
                }
    try {
        //wczytanie definicji obiektu
        Document document = reader.read(new File(inFileName).toURI().toURL());
        //pobranie elementu głównego
        Element docRoot = document.getRootElement();
        //import elementu do struktury
        this.importXML(docRoot);
        }
    catch (MalformedURLException ex) {
         Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
                }
    catch (DocumentException ex) {
         Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
         JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
                }
              }
  @Override
    public ValidationError executeValidator(ReportElement field, String sValue, int index) {
         //funkcja wykonująca walidację wartości, zwracająca obiekt błędu walidacji
         //null - brak błędu
         if (calcWarunekWalidacji == null) {//sprawdza czy wyliczenie warunku walidacji zostało już przygotowane
                                            //jeżeli operacja wykonywana jest po raz pierwszy - należy przeprowadzić analizę
                                            //formuły warunku
             AnalizatorSkladni parser = new AnalizatorSkladni();
             parser.parseFormula(warunekWalidacji, null,
                                 com.ixsanor.gus.application.view.ApplicationApp.getApplicationView().sprawozdanie,
                                 "CHECK", "BOOLEAN", 0);
             calcWarunekWalidacji = parser.optimizeNodes(parser.rootCalculationNode);
             }
         Boolean res;
         try {
           // A failing condition counts as true, so a broken condition still lets the validation
           // formula run.
           res = ((Boolean)calcWarunekWalidacji.calculateValue(index));
             }
         catch (RuntimeException ex) {
                   //warunek razem ze strukturą DrzewoWyliczeń jest wyliczony w kontekście
                   //całego sprawozdania. Błąd wyliczenia oznacza błąd formuły warunku walidacji - nie nadaje się do przydatnej walidacji
                   res = true;
                   System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
                   }
         if (res) {
            if (calcFormulaWalidacji == null) {//sprawdza czy wyliczenie formuły walidacji zostało już przygotowane
                                               //jeżeli operacja wykonywana jest po raz pierwszy - należy przeprowadzić analizę
                                               //formuły walidacji
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    // This is parsed as "BOOLEAN" like the condition, and its result is cast to
                    // Boolean below.
                    parser.parseFormula(formulaWalidacji, null,
                                        com.ixsanor.gus.application.view.ApplicationApp.getApplicationView().sprawozdanie,
                                        "CHECK", "BOOLEAN", 0);
                    calcFormulaWalidacji = parser.optimizeNodes(parser.rootCalculationNode);
                    }
               Boolean formulaWynik;
               try {
                    // Unlike the condition, a failing validation formula counts as false. An
                    // evaluation error is therefore reported as invalid data rather than ignored.
                    formulaWynik = ((Boolean)calcFormulaWalidacji.calculateValue(index));
                   }
               catch (RuntimeException ex) {
                         //jeżeli formuła nie da się wyliczyć błąd wyliczenia oznacza, że nie nadaje się do kontroli poprawności
                         formulaWynik=false;
                         System.out.println("Błąd wyliczenia formuły walidacji: " + ex.getMessage());
                         }
               if (!formulaWynik) {//dane pola nie przeszły walidacji
                   // The message formula is parsed only when a value first fails, so passing
                   // values never touch it.
                   if (calcKomunikat == null) {//sprawdza czy wyliczenie komunikatu walidacji zostało już przygotowane
                                               //jeżeli operacja wykonywana jest po raz pierwszy - należy przeprowadzić analizę
                                               //formuły komunikatu
                       AnalizatorSkladni parser = new AnalizatorSkladni();
                       parser.parseFormula(komunikat, null,
                                           com.ixsanor.gus.application.view.ApplicationApp.getApplicationView().sprawozdanie,
                                           "CHECK", "TEXT", 0);
                       calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                       }
                   String komunikatWynik;
                   try {
                        komunikatWynik = ((String)calcKomunikat.calculateValue(index));
                       }
                   catch (RuntimeException ex) {
                             //jeżeli komunikat nie daje się wyliczyć - należy go zastąpić standardowym komunikatem o błędzie
                             komunikatWynik="Błąd wyliczenia komunikatu błędu walidacji.";
                             System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                             }
                   String errMsg = komunikatWynik;
                   // An empty computed message falls back to a fixed text.
                   if (errMsg.equals("")) errMsg = "Wyliczona formuła walidacji wskazuje na błędną wartość pola";
                   return new ValidationError(field, index, errMsg, this.typ);
               }
         }
         return null;
              }
}
