package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ReportElement;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * Validator that accepts a value only if the whole string matches maskaEmail, checked only while
 * the condition formula is true.
 */
public class WalidatorEmail extends ReportElement {
   public String warunekWalidacji = "true";
   public String komunikat = "";
   public CalculationNode calcWarunekWalidacji = null;
   public CalculationNode calcKomunikat = null;
   /**
    * Holds "U" when uznaniowy is "true", otherwise "B".
    */
   public String typ = "";

   public WalidatorEmail(String id, String tName, String tTip, ResourceMap resourceMap) {
        //tworzy nowy obiekt typu Walidator
        elementId = id;
        toolTip = tTip;
    }

    @Override
    public void importXML(Element current) {
          //metoda przetwarzająca element DOM typu Walidator i zapisująca
          Element el;
          // Accepts either the element itself or a wrapper whose typ names it. A wrapper must then
          // contain a WalidatorEmail child, otherwise el is null and the next read throws.
          if (current.getName().equals("WalidatorEmail")) {
                 el = current;
               }
          else if ((current.attributeValue("typ") != null)
                   && (current.attributeValue("typ").equals("WalidatorEmail"))) {
                         el = current.element("WalidatorEmail");
                       }
               else {
                         Object[] options = { "OK" };
                         JOptionPane.showOptionDialog(null,
                                             "Oczekiwano pliku z definicją elementu typu: WalidatorEmail",
                                             "Błąd formatu pliku importowanego",
                                             JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,  null,
                                             options, null);
                         return;
                       }
          // warunekWalidacji, komunikat and uznaniowy must be present, or replace and equals throw
          // NullPointerException.
          String st = el.attributeValue("warunekWalidacji");           //odczyt atrybutu "warunekWalidacji"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.warunekWalidacji = st.replace("\\n", "\n");
          st = el.attributeValue("komunikat");                         //odczyt atrybutu "komunikat"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.komunikat = st.replace("\\n", "\n");
          // the formulas are parsed again from the imported text
          calcWarunekWalidacji = null;
          calcKomunikat = null;
          if (el.attributeValue("uznaniowy").equals("true")) this.typ = "U";
          else this.typ = "B";
          this.status = el.attributeValue("status");
          if (this.status == null) this.status = "Edition";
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
         String maskaEmail = "^[A-Za-z0-9]+([\\._\\-][A-Za-z0-9]+)*"+
                             "@[A-Za-z0-9]+([\\.\\-][A-Za-z0-9]+)*(\\.[A-Za-z]{2,5})$";
         // The condition is parsed once and cached; importXML resets the cache.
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
           // An evaluation error counts as true, so the address check still runs.
           res = ((Boolean)this.calcWarunekWalidacji.calculateValue(index));
             }
         catch (RuntimeException ex) {
                   //warunek razem ze strukturą DrzewoWyliczeń jest wyliczony w kontekście
                   //całego sprawozdania. Błąd wyliczenia oznacza błąd formuły warunku walidacji - nie nadaje się do przydatnej walidacji
                   res = true;
                   System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
                   }
         if (res) {
            // Pattern.matches compiles the pattern on each call and needs the whole string to
            // match. An empty value fails, so blank fields are reported whenever the condition
            // holds.
            boolean passed = Pattern.matches(maskaEmail, sValue);
            if (!passed) {
                // The message formula is parsed only when a value first fails.
                if (this.calcKomunikat == null) {//sprawdza czy wyliczenie komunikatu walidacji zostało już przygotowane
                                           //jeżeli operacja wykonywana jest po raz pierwszy - należy przeprowadzić analizę
                                           //formuły komunikatu
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(this.komunikat, null,
                                        com.ixsanor.gus.application.view.ApplicationApp.getApplicationView().sprawozdanie,
                                        "CHECK", "TEXT", 0);
                    this.calcKomunikat = parser.optimizeNodes(parser.rootCalculationNode);
                    }
               String komunikatWynik;
               try {
                    komunikatWynik = ((String)this.calcKomunikat.calculateValue(index));
                   }
               catch (RuntimeException ex) {
                         //jeżeli komunikat nie da się wyliczyć - należy go zastąpić standardowym komunikatem o błędzie
                         komunikatWynik="Błąd wyliczenia komunikatu błędu walidacji.";
                         System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                         }
               String errMsg = komunikatWynik;
               if (errMsg.equals("")) errMsg = "Ciąg znaków: "+sValue+" nie reprezentuje adresu e-mail";
               return new ValidationError(field, index, errMsg, this.typ);
            }
         }
         return null;
       }
}
