package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.DateWithNullFormatter;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ReportElement;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultFormatterFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * Validator that accepts a non-empty value only if it matches the date pattern in format exactly.
 * It returns null when the value passes or when the condition formula is false.
 */
public class WalidatorDataCzas extends ReportElement {
   public String warunekWalidacji = "true";
   public String komunikat = "";
   /**
    * Parsed formulas are cached here on the first validation. importXML resets them; after any
    * other change of warunekWalidacji or komunikat these must be set back to null, or the old
    * formulas stay in effect.
    */
   public CalculationNode calcWarunekWalidacji = null;
   public CalculationNode calcKomunikat = null;
   /**
    * Holds "U" when the uznaniowy attribute is "true", otherwise "B". It is passed unchanged into
    * every ValidationError.
    */
   public String typ = "";

   //pole "format" zawiera wzorzec formatu daty z pakietu java.text
   public String format = "dd-MM-yyyy";

   /**
    * tName and resourceMap are not read by this constructor.
    */
   public WalidatorDataCzas(String id, String tName, String tTip, ResourceMap resourceMap) {
        //tworzy nowy obiekt typu Walidator
        elementId = id;
        toolTip = tTip;
    }

   @Override
    public void importXML(Element current) {
          //metoda przetwarzająca element DOM typu Walidator i zapisująca
          Element el;
          // Accepts either the element itself or a wrapper whose typ attribute names it. A wrapper
          // must contain a WalidatorDataCzas child, otherwise el is null and the first attribute
          // read throws NullPointerException.
          if (current.getName().equals("WalidatorDataCzas")) {
                 el = current;
               }
          else if ((current.attributeValue("typ") != null)
                   && (current.attributeValue("typ").equals("WalidatorDataCzas"))) {
                         el = current.element("WalidatorDataCzas");
                       }
               else {
                         Object[] options = { "OK" };
                         JOptionPane.showOptionDialog(null,
                                             "Oczekiwano pliku z definicją elementu typu: WalidatorDataCzas",
                                             "Błąd formatu pliku importowanego",
                                             JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,  null,
                                             options, null);
                         // On a wrong element no field is changed, and the dialog is the only
                         // signal.
                         return;
                       }
          // warunekWalidacji, komunikat and uznaniowy must be present, because replace or equals
          // on a missing attribute throws NullPointerException.
          String st = el.attributeValue("warunekWalidacji"); //odczyt atrybutu "warunekWalidacji"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.warunekWalidacji = st.replace("\\n", "\n");
          st = el.attributeValue("komunikat");               //odczyt atrybutu "komunikat"
          //korekta po niewłaściwej obsłudze stringów typu text context podczas eksportu
          this.komunikat = st.replace("\\n", "\n");
          // the formulas are parsed again from the imported text
          calcWarunekWalidacji = null;
          calcKomunikat = null;
          if (el.attributeValue("uznaniowy").equals("true")) this.typ = "U";
          else this.typ = "B";
          // A missing format attribute keeps the current pattern.
          if (el.attributeValue("format") != null) this.format = el.attributeValue("format");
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
        // If the parser rejects one of these features, the SAXException is only logged and the
        // later features in this block are not set.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
    catch (SAXException ex) {
         Logger.getLogger(WalidatorDataCzas.class.getName()).log(Level.SEVERE, null, ex);
                }
    // The path is turned into a file URL. A malformed URL is only logged, an unreadable document
    // is also shown to the user; both leave this element unchanged.
    try {
        //wczytanie definicji obiektu
        Document document = reader.read(new File(inFileName).toURI().toURL());
        //pobranie elementu głównego
        Element docRoot = document.getRootElement();
        //import elementu do struktury
        importXML(docRoot);
        }
    catch (MalformedURLException ex) {
         Logger.getLogger(WalidatorDataCzas.class.getName()).log(Level.SEVERE, null, ex);
                }
    catch (DocumentException ex) {
         Logger.getLogger(WalidatorDataCzas.class.getName()).log(Level.SEVERE, null, ex);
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
             // Parsing uses the report held by the application view, so the first call needs that
             // view to exist.
             parser.parseFormula(warunekWalidacji, null,
                                 com.ixsanor.gus.application.view.ApplicationApp.getApplicationView().sprawozdanie,
                                 "CHECK", "BOOLEAN", 0);
             calcWarunekWalidacji = parser.optimizeNodes(parser.rootCalculationNode);
             }
         Boolean res;
         // An evaluation error counts as true, so a broken condition never switches the date check
         // off.
         try {
           res = ((Boolean)calcWarunekWalidacji.calculateValue(index));
             }
         catch (RuntimeException ex) {
                   //warunek razem ze strukturą DrzewoWyliczeń jest wyliczony w kontekście
                   //całego sprawozdania. Błąd wyliczenia oznacza błąd formuły warunku walidacji - nie nadaje się do przydatnej walidacji
                   res = true;
                   System.out.println("Błąd sprawdzenia warunku walidacji: " + ex.getMessage());
                   }
         // An empty value skips the check, so blank fields always pass here.
         if (res && sValue.length() > 0) {
            // A new SimpleDateFormat is built per call. It is lenient by default, which is why the
            // round-trip check below is needed.
            DateFormat df = new SimpleDateFormat(this.format);
            DateWithNullFormatter dnf = new DateWithNullFormatter(df);
            ParsePosition pos = new ParsePosition(0);
            // parse with a ParsePosition returns null instead of throwing. An index short of the
            // end means trailing text: with dd-MM-yyyy, "01-01-2020x" stops at 10 of 11
            // characters.
            Date d = df.parse(sValue, pos);
            if (d == null || pos.getIndex() < sValue.length()) {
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
               // An empty computed message falls back to a text naming the value and the pattern.
               if (errMsg.equals("")) errMsg = "Ciąg znaków: "+sValue+" nie odpowiada formatowi daty: "+this.format;
               return new ValidationError(field, index, errMsg, this.typ);
            }

               //dodatkowe kryterium oceny poprawności formatu daty
               JFormattedTextField ftf = new JFormattedTextField();
               ftf.setFormatterFactory(new DefaultFormatterFactory(dnf));
               ftf.setValue(d);
               if (!sValue.equals(ftf.getText())) { 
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
                      if (errMsg.equals("")) errMsg = "Ciąg znaków: "+sValue+" nie odpowiada formatowi daty: "+this.format;
                      return new ValidationError(field, index, errMsg, this.typ);
                  }
            }
         return null;
              }
}
