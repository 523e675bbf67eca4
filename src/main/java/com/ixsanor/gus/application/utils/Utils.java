package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.elements.Strona;
import com.ixsanor.gus.application.elements.Zakres;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.math.MathContext;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Klasa użytecznych stałych i funkcji
 */
public class Utils
{

    public static final String xml = "xml";
    public static final String xls = "xls";
    public static final String png = "png";
    public static final String pdf = "pdf";
    public static final String bat = "bat";
    public static final String PoleLiczba = "PoleLiczba";
    public static final String PoleFormula = "PoleFormula";
    public static final String PoleData = "PoleData";
    public static final String PoleNapis = "PoleNapis";
    public static final String PoleSlownik = "PoleSlownik";
    public static final String PoleTekst = "PoleTekst";
    public static final String PoleWybor = "PoleWybor";
    public static final String WalidatorDataCzas = "WalidatorDataCzas";
    public static final String WalidatorDlugosc = "WalidatorDlugosc";
    public static final String WalidatorEmail = "WalidatorEmail";
    public static final String WalidatorFormula = "WalidatorFormula";
    public static final String WalidatorLiczba = "WalidatorLiczba";
    public static final String WalidatorLiczbaNU = "WalidatorLiczbaNU";
    public static final String WalidatorMaska = "WalidatorMaska";
    public static final String WalidatorNiestandardowy = "WalidatorNiestandardowy";
    public static final String WalidatorWymagany = "WalidatorWymagany";
    public static final String Sekcja = "Sekcja";
    public static final String MultiSekcja = "MultiSekcja";
    public static final String Strona = "Strona";
    public static final String Zakres = "Zakres";
    public static final String Sprawozdanie = "Sprawozdanie";    
    /**
     * Used as the precision (significant digits) of mc, which rounds HALF_UP.
     */
    public static final Integer BD_SCALE = 34;
    public static final MathContext mc = new MathContext(BD_SCALE.intValue());

    /**
     * Pobranie rozszerzenia pliku
     * @param f uchwyt do obiektu plik
     * @return rozszerzenie
     */
    public static String getExtension(File f) {
        // Returns null for a name without a dot, with only a leading dot (".xml"), or ending in a
        // dot ("a."). Otherwise it returns the text after the last dot with case kept, e.g.
        // "a.b.XML" gives "XML".
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1);
        }
        return ext;
    }

    /**
     * Sprawdzenie czy jest zdefiniowana klasa o nazwie className
     * @param className nazwa klasy
     * @return prawda, jeśli klasa istnieje
     */
    public boolean exist(String className) {
        try {
            // Loading a found class also runs its static initialization; errors other than
            // ClassNotFoundException propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Sprawdzenie czy wartość i jest literą
     * @param i wartość sprawdzana
     * @return prawda, jeśli wartość jest literą lub znakiem podkreślenia
     */
     public static boolean toLitera(Integer i)
     {
         // Besides the two ranges, only the listed single values count. Each comparison unboxes i,
         // so null throws NullPointerException.
         if ((i == 260) || (i == 261) || (i == 262) ||(i == 263) ||
             (i == 280) || (i == 281) || 
             (i == 323) || (i == 324) || 
             (i == 321) || (i == 322) || 
             (i == 211) || (i == 243) ||
             (i == 346) || (i == 347) || 
             (i == 377) || (i == 378) ||
	     (i == 379) || (i == 380) ||
				 (i == 95) ||
             ((i >= 97) && (i <= 122)) || 
             ((i >= 65) && (i <= 90)))
                    return true;           
        return false;
     }

         /**
      * Fukcja zapisu drzewa Document do pliku
      *
      * @param document uchwyt do drzewa xml
      * @param outFileName nazwa pliku docelowego
      * @return prawda - sukces, fałsz - porażka
      */
     public static boolean writeDocument(Document document, String outFileName)
     {
         boolean result = false;
         // Pretty printing reformats whitespace in the written document.
         OutputFormat format = OutputFormat.createPrettyPrint();
         // An existing file is overwritten. Any failure shows the exception message in a
         // dialog and returns false; the file is closed either way.
         try (FileOutputStream outstr = new FileOutputStream(outFileName))
         {
             XMLWriter streamwriter = new XMLWriter(outstr, format);
             streamwriter.write(document);
             streamwriter.close();
             result = true;
         } catch (Exception ex)
         {
             Toolkit.getDefaultToolkit().beep();
             JOptionPane.showMessageDialog(null, "<HTML>Zapis pliku nie powiódł się. <br>"+ex.getMessage(), "Błąd zapisu pliku", JOptionPane.ERROR_MESSAGE);
         }
         return result;
     }    


     /**
     * Funkcja sprawdzająca przynależność elementu do aktualnie wybranego zakresu
     * oraz jej przodków
     *
     * @param el element do ustalenia przynależności
     * @return prawda, element i wszyscy przodkowie należą do aktualnie wybranego zakresu
     */
    public static boolean isElementInRange(ReportElement el)
    {
        // Returns true for everything when the selected range is Sprawozdanie. A Zakres counts
        // only if its id equals the selected range, without looking at its parents. A Strona
        // directly under Sprawozdanie always counts; anything else defers to its parent. The
        // parent chain must reach one of these, or a null parent throws NullPointerException.
        boolean ret = false;               
        String currentRange = ApplicationApp.getApplicationView().selectedRangeName;
        if (currentRange.equals(Sprawozdanie))
        {
            ret = true;
        }
        else if (el instanceof Zakres)
        {
            if (((Zakres)el).elementId.equals(currentRange))
            {
                ret = true;
            }
        }
        else if (el instanceof Strona && el.parent instanceof Sprawozdanie)
        {
            ret = true;
        }
        else
        {
            ret = isElementInRange(el.getParent());
        }
        return ret;
    }

}
