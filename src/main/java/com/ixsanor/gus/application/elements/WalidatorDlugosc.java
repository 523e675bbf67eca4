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
 * Validator that checks the character count of the value against dlugoscMin and dlugoscMax, with
 * both bounds inclusive.
 */
public class WalidatorDlugosc extends ReportElement {
   public String warunekWalidacji = "true";
   public String komunikat = "";
   public CalculationNode calcWarunekWalidacji = null;
   public CalculationNode calcKomunikat = null;
   public String typ = "";
   /**
    * Bounds are kept as text and parsed with Integer.parseInt on every validation. Non-numeric or
    * missing text throws NumberFormatException out of executeValidator, since only formula
    * evaluation is caught.
    */
   public String dlugoscMin = "";
   public String dlugoscMax = "";
   public String DEFAULT_MAX_LENGTH;

    public WalidatorDlugosc(String id, String tName, String tTip, ResourceMap resourceMap) {
        //tworzy nowy obiekt typu Walidator
        elementId = id;
        toolTip = tTip;
        // Unlike the other validators, this constructor reads resourceMap, so it must not be null
        // here.
        DEFAULT_MAX_LENGTH = resourceMap.getString("DefaultMaxLength");
    }

   @Override
    public void importXML(Element current) {
          //metoda przetwarzająca element DOM typu Walidator i zapisująca
          Element el;
          if (current.getName().equals("WalidatorDlugosc")) {
                 el = current;
              }
          else if ((current.attributeValue("typ") != null)
                   && (current.attributeValue("typ").equals("WalidatorDlugosc"))) {
                         el = current.element("WalidatorDlugosc");
                       }
               else {
                        Object[] options = { "OK" };
                        JOptionPane.showOptionDialog(null,
                                            "Oczekiwano pliku z definicją elementu typu: WalidatorDlugosc",
                                            "Błąd formatu pliku importowanego",
                                            JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,  null,
                                            options, null);
                        return;
                    }
          String st = el.attributeValue("warunekWalidacji");       //odczyt atrybutu "warunekWalidacji"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.warunekWalidacji = st.replace("\\n", "\n");
          st = el.attributeValue("komunikat");                     //odczyt atrybutu "komunikat"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.komunikat = st.replace("\\n", "\n");
          // the formulas are parsed again from the imported text
          calcWarunekWalidacji = null;
          calcKomunikat = null;
          // uznaniowy and dlugoscMax must be present, because equals on a missing attribute throws
          // NullPointerException.
          if (el.attributeValue("uznaniowy").equals("true")) this.typ = "U";
          else this.typ = "B";
          this.dlugoscMin = el.attributeValue("dlugoscMin");
          //specyfikator "Integer.MAX_VALUE" zamieniany jest na odpowiadającą mu liczbę
          if (el.attributeValue("dlugoscMax").equals("Integer.MAX_VALUE")) {
              this.dlugoscMax = Integer.toString(Integer.MAX_VALUE);
              }
          else this.dlugoscMax = el.attributeValue("dlugoscMax");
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
           // An evaluation error counts as true, so the length check still runs.
           res = ((Boolean)calcWarunekWalidacji.calculateValue(index));
             }
         catch (RuntimeException ex) {
                   //warunek razem ze strukturą DrzewoWyliczeń jest wyliczony w kontekście
                   //całego sprawozdania. Błąd wyliczenia oznacza błąd formuły warunku walidacji - nie nadaje się do przydatnej walidacji
                   res = true;
                   System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
                   }
         if (res) {
            // Empty values are not skipped, so with dlugoscMin 1 an empty value fails. With bounds
            // 3 and 5, "ab" and "abcdef" fail, while "abc" and "abcde" pass.
            if ((sValue.length()<Integer.parseInt(this.dlugoscMin)) ||
                (!this.dlugoscMax.equals("Integer.MAX_VALUE") && (sValue.length()>Integer.parseInt(this.dlugoscMax)))) {
               // The message formula is parsed only when a value first fails.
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
                         //jeżeli komunikat nie da się wyliczyć - należy go zastąpić standardowym komunikatem o błędzie
                         komunikatWynik="Błąd wyliczenia komunikatu błędu walidacji.";
                         System.out.println("Błąd wyliczenia komunikatu błędu walidacji: " + ex.getMessage());
                         }
               String errMsg = komunikatWynik;
               // The default message quotes the stored bounds, for example "< 0 : 2147483647 >"
               // when the maximum came from the Integer.MAX_VALUE literal.
               if (errMsg.equals("")) errMsg = "Długość danych w polu powinna się zawierać w przedziale < "+this.dlugoscMin+" : "+this.dlugoscMax+" > znaków";
               return new ValidationError(field, index, errMsg, this.typ);
            }
         }
         return null;
              }
}
