/*
 * Writes the data of a report tree (Sprawozdanie) to an XML file using dom4j, after the user picks
 * the file in a Swing save dialog. chooseFile builds a default file name from the application
 * view's name template, shows the dialog and stores the result in chosenFileName. write reads only
 * that field, so chooseFile must run first or nothing is written. exportElements walks the tree
 * recursively, flattening containers and expanding multi-sections per section index, and
 * exportElement emits the Pole entries with fixed '.' and ',' number separators.
 */
package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.commons.NumWithNullFormatter;
import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleData;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.elements.PoleLiczba;
import com.ixsanor.gus.application.elements.PoleSlownik;
import com.ixsanor.gus.application.elements.PoleTekst;
import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.elements.Sekcja;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.elements.Strona;
import com.ixsanor.gus.application.elements.Zakres;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class ExportData {

    /**
     * Created lazily on the first getInstance call and then shared, so chosenFileName, decSymbols
     * and formatter persist between exports.
     */
    private static ExportData instance = null;
    /*
     * The application's resources
     */
    static ResourceMap resourceMap = Application.getInstance().getContext().
            getResourceMap(ApplicationView.class);
    /**
     * Set by chooseFile; an empty string (initial state or a cancelled dialog) makes write return
     * without opening any file.
     */
    public String chosenFileName = "";
    /**
     * Starts from the default locale's symbols; the constructor overrides the decimal and grouping
     * separators so numeric output does not depend on that locale.
     */
    private DecimalFormatSymbols decSymbols = new DecimalFormatSymbols();
    /**
     * One formatter for all numeric fields; its format is replaced before each numeric value is
     * converted.
     */
    private NumWithNullFormatter formatter = new NumWithNullFormatter();

    /**
     * Protected constructor
     */
    protected ExportData() {
        // With these symbols and pattern "#,##0.00" with grouping on, 1234.5 is written as
        // "1,234.50" on any locale.
        decSymbols.setDecimalSeparator('.');
        decSymbols.setGroupingSeparator(',');
    }

    public static ExportData getInstance() {
        if (instance == null) {
            instance = new ExportData();
        }
        return instance;
    }

    /**
     * Builds the whole document in memory and writes it to chosenFileName; all is passed down
     * unchanged to exportElements. Failures are not rethrown: they are printed, a beep sounds and
     * an error dialog opens over parent.
     */
    public void write(Sprawozdanie sprawozdanie, Component parent, boolean all) {
        FileOutputStream outstr = null;
        try {
            XMLWriter streamwriter;

            OutputFormat format = OutputFormat.createPrettyPrint();
            String fileName = chosenFileName;
            // Checked before the stream is opened, so a cancelled choice leaves no empty file
            // behind.
            if (fileName.length() <= 0) {
                return;
            }
            // Creates or truncates the file; if it cannot be opened, the FileNotFoundException
            // branch below shows the file-opening message.
            outstr = new FileOutputStream(fileName);

            streamwriter = new XMLWriter(outstr, format);

            Document document = DocumentHelper.createDocument();
            Element sprawRoot = document.addElement("Sprawozdanie");

            /*
            <Sprawozdanie xmlns="http://ps.stat.gov.pl/ps/schema/sprawozdanie"
            xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
            xsi:schemaLocation="http://ps.stat.gov.pl/ps/schema/sprawozdanie
            sprawozdanie.xsd" formularzSymbol="PF-1" formularzWersja="1"
            numerSprawozdania="0">
             */
            Namespace namespace = new Namespace("", "http://ps.stat.gov.pl/ps/schema/sprawozdanie");
            sprawRoot.add(namespace);
            sprawRoot.add(new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
            sprawRoot.addAttribute("xsi:schemaLocation", "http://ps.stat.gov.pl/ps/schema/sprawozdanie sprawozdanie.xsd");
            sprawRoot.addAttribute("formularzSymbol", sprawozdanie.symbol);
            sprawRoot.addAttribute("formularzWersja", sprawozdanie.wersja);
            // The report number attribute is always written as "0".
            sprawRoot.addAttribute("numerSprawozdania", "0");

            // Elementy is the single child of the root; every exported field and multi-section
            // marker is appended under it.
            Element el = sprawRoot.addElement(new QName("Elementy", namespace));

            // The top level uses index 0, that is, the first GUI and value slot of each element.
            exportElements(sprawozdanie, el, 0, all);

            // Serialization happens only after the whole tree has been built, so an exception
            // during export leaves the file truncated but without partial XML.
            streamwriter.write(document);
            streamwriter.close();

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            System.err.println(ex.getMessage());
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(parent, "Wystapił problem z otwarciem pliku "
                    , "Błąd zapisu pliku", JOptionPane.ERROR_MESSAGE);

        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(ex.getMessage());
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(parent, "Zapis danych do pliku nie powiódł się", "Błąd zapisu danych", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The file is closed after a failed write as well.
            try {
                if (outstr != null) {
                    outstr.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Iterates childrenNames and looks each name up in children, so output order follows that name
     * list. Containers produce no XML of their own; their fields are appended to the same target
     * element, which keeps the output flat.
     */
    private void exportElements(ReportElement raportElement, Element element, int index, boolean all) throws ParseException {

        ReportElement rel;
        Element el;
        int j;

        Iterator i = raportElement.childrenNames.iterator();
        while (i.hasNext()) {
            rel = raportElement.children.get((String) i.next());
            // An element without GUI components is skipped before myGUIs.get(index) is reached,
            // which would otherwise fail on the empty list.
            if (rel.myGUIs.isEmpty()) {
                continue;
            }
            // niewidoczne lub spoza zakresu pomijane, chyba ze eksportujemy wszystko
            if ((rel.myGUIs.get(index).visible == false || Utils.isElementInRange(rel) == false) && all == false) {
                continue;
            }

            // Page, range and section containers recurse with the same index and the same target
            // element.
            if (rel instanceof Strona) {
                exportElements(rel, element, index, all);
            } else if (rel instanceof Zakres) {
                exportElements(rel, element, index, all);
            } else if (rel instanceof Sekcja) {
                exportElements(rel, element, index, all);
            } else if (rel instanceof MultiSekcja) {
                // When the sort list has entries, the sections are sorted, recalculated and
                // refreshed first, so the exported values reflect that state.
                if (((MultiSekcja) rel).sortList.getModel().getSize() > 0) {
                    ((MultiSekcja) rel).sortSections(true);
                    ((MultiSekcja) rel).recalculate();
                    ((MultiSekcja) rel).refresh();
                }
                // The marker element records the id and the current section count; the sections'
                // Pole entries are added to the enclosing element as siblings after it, not inside
                // it.
                el = element.addElement("MultiSekcja");
                el.addAttribute("id", rel.id);
                el.addAttribute("iloscSekcji", Integer.toString(((MultiSekcja) rel).currentNumOfSections));
                // Section index j becomes the value index, so with two sections and children A and
                // B the order is A[0], B[0], A[1], B[1]. Children are passed straight to
                // exportElement, so visibility is checked per section there, and nested containers
                // produce nothing.
                for (j = 0; j < ((MultiSekcja) rel).currentNumOfSections; j++) {
                    Iterator mi = rel.childrenNames.iterator();
                    while (mi.hasNext()) {
                        ReportElement mrel = rel.children.get((String) mi.next());
                        exportElement(mrel, element, j);
                    }
                }
            } else {
                // Plain fields are exported at the inherited index.
                exportElement(rel, element, index);
            }
        }
    }

    /**
     * Emits zero or more Pole elements, each carrying id, wartosc, indeks and automatyczne. Every
     * branch requires the GUI at index to be visible, so a hidden field is left out even when
     * write was called with all set to true. Element types other than the six listed produce
     * nothing.
     */
    private void exportElement(ReportElement rel, Element element, int index) throws ParseException {

        String s;

        if (rel instanceof PoleLiczba && rel.myGUIs.get(index).visible) {
            Element el = element.addElement("Pole");

            // The field's own pattern is combined with grouping size 3 and the fixed symbols; the
            // grupowanie flag alone decides whether grouping separators appear.
            DecimalFormat decFormat = new DecimalFormat(((PoleLiczba) rel).format);
            decFormat.setGroupingSize(3);
            decFormat.setDecimalFormatSymbols(decSymbols);
            if (((PoleLiczba) rel).grupowanie) {
                decFormat.setGroupingUsed(true);
            } else {
                decFormat.setGroupingUsed(false);
            }
            formatter.setFormat(decFormat);
            el.addAttribute("id", rel.id);
            // A missing list or an empty string is written as empty. Any other value is parsed
            // with Double.parseDouble and reformatted, e.g. "1234.5" with pattern "0.00" and no
            // grouping gives "1234.50". A non-numeric string throws and ends up in write's general
            // error dialog.
            if (!rel.theValues.isEmpty()) {
                if (rel.theValues.get(index).equals("")) {
                    el.addAttribute("wartosc", "");
                } else {
                    el.addAttribute("wartosc", formatter.valueToString(Double.parseDouble(rel.theValues.get(index))));
                }
            } else {
                el.addAttribute("wartosc", "");
            }

            el.addAttribute("indeks", Integer.toString(index));
            // Input fields are always marked as not automatic; only formula fields take this flag
            // from the element.
            el.addAttribute("automatyczne", "false");
        } else if (rel instanceof PoleTekst && rel.myGUIs.get(index).visible) {
            Element el = element.addElement("Pole");
            el.addAttribute("id", rel.id);
            // Text, date and dictionary values are written exactly as stored, without formatting.
            el.addAttribute("wartosc", rel.theValues.isEmpty() ? "" : rel.theValues.get(index));
            el.addAttribute("indeks", Integer.toString(index));
            el.addAttribute("automatyczne", "false");
        } else if (rel instanceof PoleData && rel.myGUIs.get(index).visible) {
            Element el = element.addElement("Pole");
            el.addAttribute("id", rel.id);
            el.addAttribute("wartosc", rel.theValues.isEmpty() ? "" : rel.theValues.get(index));
            el.addAttribute("indeks", Integer.toString(index));
            el.addAttribute("automatyczne", "false");
        } else if (rel instanceof PoleSlownik && rel.myGUIs.get(index).visible) {
            Element el = element.addElement("Pole");
            el.addAttribute("id", rel.id);
            el.addAttribute("wartosc", rel.theValues.isEmpty() ? "" : rel.theValues.get(index));
            el.addAttribute("indeks", Integer.toString(index));
            el.addAttribute("automatyczne", "false");
        } else if (rel instanceof PoleWybor && rel.myGUIs.get(index).visible) {
            // A choice field can yield several Pole entries, one per value reported by
            // valuesQuantity(index). Each entry has the same id and indeks and holds the i-th
            // decoded part of the one stored string; a count of zero yields none.
            for (int i = 0; i < ((PoleWybor) rel).valuesQuantity(index); i++) {
                Element el = element.addElement("Pole");
                el.addAttribute("id", rel.id);
                s = rel.theValues.isEmpty() ? "" : rel.theValues.get(index);
                el.addAttribute("wartosc", ((PoleWybor) rel).decodeValue(s, i));
                el.addAttribute("indeks", Integer.toString(index));
                el.addAttribute("automatyczne", "false");
            }
        } else if (rel instanceof PoleFormula && rel.myGUIs.get(index).visible) {
            Element el = element.addElement("Pole");
            el.addAttribute("id", rel.id);
            // Formulas whose default type is "PoleLiczbowe" are formatted exactly like number
            // fields; any other type is written as the raw string.
            if (((PoleFormula) rel).typDomyslny.equals("PoleLiczbowe")) {
                DecimalFormat decFormat = new DecimalFormat(((PoleFormula) rel).format);
                decFormat.setGroupingSize(3);
                decFormat.setDecimalFormatSymbols(decSymbols);
                if (((PoleFormula) rel).grupowanie) {
                    decFormat.setGroupingUsed(true);
                } else {
                    decFormat.setGroupingUsed(false);
                }
                formatter.setFormat(decFormat);
                if (!rel.theValues.isEmpty()) {
                    if (rel.theValues.get(index).equals("")) {
                        el.addAttribute("wartosc", "");
                    } else {
                        el.addAttribute("wartosc", formatter.valueToString(Double.parseDouble(rel.theValues.get(index))));
                    }
                } else {
                    el.addAttribute("wartosc", "");
                }
                //TODO: sprawdzic czy nie trzeba wyzerowac dla pustego napisu
            } else {
                el.addAttribute("wartosc", rel.theValues.isEmpty() ? "" : rel.theValues.get(index));
                // tutaj zapis stringa
            }
            el.addAttribute("indeks", Integer.toString(index));
            // Unlike the other field types, the automatic flag is copied from the formula element.
            el.addAttribute("automatyczne", ((PoleFormula) rel).automatyczne);
        }

    }

    /**
     * Returns the absolute path chosen, or an empty string on cancel, and stores the same value in
     * chosenFileName for write. As a side effect it sets the regon field of the application view.
     */
    public String chooseFile(Sprawozdanie sprawozdanie, Component parent) {

        String outFileName = "";
        // These UIManager keys are global defaults and are set before the chooser is constructed
        // so its labels pick them up.
        UIManager.put("FileChooser.saveButtonText", "Zapisz");
        UIManager.put("FileChooser.cancelButtonText", "Zamknij");
        UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku:");
        UIManager.put("FileChooser.saveButtonToolTipText", "Zapisz dane sprawozdania w formacie XML");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Zamknij bez zapisywania");
        UIManager.put("FileChooser.saveInLabelText", "Zapisz w:");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Pliki typu:");
        UIManager.put("FileChooser.upFolderToolTipText", "Katalog nadrzędny");
        UIManager.put("FileChooser.newFolderToolTipText", "Nowy katalog");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Lista");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Szczegóły");

        MyFileChooser saveChooser = new MyFileChooser(MyFileChooser.VALIDATE_EXIST);

        // The default folder lies under the application path; mkdir creates only the last level,
        // so a missing parent leaves it uncreated.
        File outdir = new File(ApplicationApp.getAppPath().
                concat(resourceMap.getString("OutputDefaultDirectory")));
        if (!outdir.isDirectory()) {
            outdir.mkdir();
        }
        saveChooser.setFileFilter(new MyXmlFileFilter());

        //kawalek kodu wyciaga ze string nazwa_pliku = "nazwa_{id_pola}_q.xml" jedynie {id_pola}
        //a nastepnie pobiera z obiektu Sprawozdanie zawartosc pola

        String npr = ApplicationApp.getApplicationView().nazwaPlikuRaportu;
        // Takes the text between the first '{' and the first '}'. For "PF_{R1}_{M1}.xml" offset is
        // 4 and count 2, giving "R1". Without a brace pair count becomes negative and copyValueOf
        // throws.
        int offset = npr.indexOf("{") + 1;
        int count = npr.indexOf("}") - offset;
        String regonFieldId = String.copyValueOf(npr.toCharArray(), offset, count);
        // Only the first stored value is used; a choice field is decoded first, and a missing
        // field or a null or empty result falls back to the text "REGON".
        ReportElement field = sprawozdanie.fieldMap.get(regonFieldId);
        if (field != null && !field.theValues.isEmpty()) {
            if (field instanceof PoleWybor) {
                ApplicationApp.getApplicationView().regon = ((PoleWybor) field).decodeValue(field.theValues.get(0));
            } else {
                ApplicationApp.getApplicationView().regon = field.theValues.get(0);
            }
            if (ApplicationApp.getApplicationView().regon == null || ApplicationApp.getApplicationView().regon.length() == 0) {
                ApplicationApp.getApplicationView().regon = "REGON";
            }
        } else {
            ApplicationApp.getApplicationView().regon = "REGON";
        }

        // replace substitutes every occurrence of the braced id, not just the first.
        String toReplace = "{".concat(regonFieldId).concat("}");

        npr = npr.replace(toReplace, ApplicationApp.getApplicationView().regon);

        // A second placeholder is resolved the same way with the fallback "MC"; placeholders
        // beyond the second stay in the name literally.
        if (npr.indexOf("{") != -1) {
            //drugie pole w nazwie pliku (miesiac) zastepowane zawartoscia pola

            offset = npr.indexOf("{") + 1;
            count = npr.indexOf("}") - offset;
            String mcFieldId = String.copyValueOf(npr.toCharArray(), offset, count);
            ReportElement mcField = sprawozdanie.fieldMap.get(mcFieldId);
            String miesiac = null;
            if (mcField != null && !mcField.theValues.isEmpty()) {
                if (mcField instanceof PoleWybor) {
                    miesiac = ((PoleWybor) mcField).decodeValue(mcField.theValues.get(0));
                } else {
                    miesiac = mcField.theValues.get(0);
                }
                if (miesiac == null || miesiac.length() == 0) {
                    miesiac = "MC";
                }
            } else {
                miesiac = "MC";
            }

            toReplace = "{".concat(mcFieldId).concat("}");
            npr = npr.replace(toReplace, miesiac);
        }

        // The default name is relative to the "outputdata/" folder and is only a suggestion shown
        // in the dialog.
        outFileName = "outputdata/".concat(npr);

        saveChooser.setCurrentDirectory(outdir);
        saveChooser.setSelectedFile(new File(outFileName));

        saveChooser.setDialogTitle("Zapisz dane do pliku XML");

        // Only an approved dialog yields a path; cancel or error gives an empty string, which
        // later turns write into a no-op.
        int returnVal = saveChooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            outFileName = saveChooser.getSelectedFile().getAbsolutePath();
        } else {
            outFileName = "";
        }
        chosenFileName = outFileName;
        return outFileName;
    }
}
