/*
 * Loads values from an XML file into a report's fields and multi-sections, then recalculates the
 * report and rebuilds its GUI. The one shared instance keeps state between calls: chooseFile
 * stores the picked path in chosenFileName, and read later imports from that path, so the path
 * must be set before read runs. read parses the file and hands the root element to importElements.
 * importElements first clears or keeps the rows of each listed multi-section, then writes each
 * Pole entry into its field row, adding rows when needed. Failures are reported through errorMsg,
 * some also through a dialog.
 */
package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.elements.PoleLiczba;
import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;

/**
 * Klasa importowania danych do sprawozdania
 */
public class ImportData
{

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ImportData instance = null;
    /**
     * Resolved when the instance is constructed, so the Application must already be running before
     * the first getInstance call; chooseFile reads OutputDefaultDirectory from it.
     */
    private org.jdesktop.application.ResourceMap resourceMap =
            Application.getInstance().getContext().getResourceMap(com.ixsanor.gus.application.view.ApplicationView.class);
    /**
     * Set by chooseFile, which stores an empty string when the dialog is not approved; read then
     * imports nothing.
     */
    public String chosenFileName = "";
    /**
     * read assigns it only on its failure paths, so a successful import leaves whatever value it
     * held before.
     */
    public String errorMsg = null;
    /**
     * Construct a new ImportData object.
     */
    protected ImportData()
    {
    }
    /**
     * Return the single instance of ImportData. The instance is constructed if
     * necessary.
     * @return the ImportData instance.
     */
    public static ImportData getInstance()
    {
        if (instance == null)
        {
            instance = new ImportData();
        }
        return instance;
    }


    /**
     * Importowanie danych z pliku
     * @param sprawozdanie - sprawozdanie, do którego importowane są dane
     * @param parent - element wykonujący import
     * @param multiAll - czy multisekcje zastąpić a nie dodać do luistniejących
     */
    public void read(Sprawozdanie sprawozdanie, Component parent, boolean multiAll)       
    {
        try
        {
            String fileName =  chosenFileName;
            // An empty name skips parsing, leaves the report untouched and only records "Brak
            // nazwy pliku".
            if (fileName.length() > 0)
            {
                // The path is turned into a file: URL string, which is read through new URL below;
                // a path that cannot form a URL lands in the MalformedURLException branch.
                fileName = new File(fileName).toURI().toURL().toString();             
                JTabbedPane mainPane = ApplicationApp.getApplicationView().getMainPane();
                // The tabs stay hidden while values are imported and the GUI is regenerated, and
                // are shown again in finally, whether the import succeeds or fails.
                mainPane.setVisible(false);
                SAXReader reader = new SAXReader();
                // Bez rozwijania zewnętrznych encji i ładowania zewnętrznych DTD
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Unreadable files and XML syntax errors raise DocumentException, which is
                // reported as a syntax-error dialog.
                Document document = reader.read(new URL(fileName));
                Element docRoot = document.getRootElement();
                // Values are stored before recalculate, so the recalculation works on the imported
                // data.
                importElements(sprawozdanie, docRoot, multiAll);             
                // The view's redisplay is switched off only for the duration of recalculate and
                // switched back on right after it.
                ApplicationApp.getApplicationView().redisplayAfterRecalculation = false;
                sprawozdanie.recalculate();
                ApplicationApp.getApplicationView().redisplayAfterRecalculation = true;
                // Old GUI handles are dropped before regeneration; generationMode is "R" only
                // while generateGUIObject runs and is "D" again afterwards.
                sprawozdanie.myGUIs.clear();
                sprawozdanie.generationMode = "R";
                sprawozdanie.generateGUIObject();
                sprawozdanie.generationMode = "D";
                // The regenerated components are laid out before displayRange shows the selected
                // range.
                mainPane.validate();
                sprawozdanie.displayRange();

            }
            else
            {
                errorMsg = "Brak nazwy pliku";
            }
        } catch (MalformedURLException ex)
        {
            // Only URL and parse failures beep and show a dialog.
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(parent, "Nie znaleziono pliku", "Błąd wczytania pliku", JOptionPane.ERROR_MESSAGE);
            errorMsg = "Nie znaleziono pliku";            
        } catch (DocumentException ex)
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(parent, "Wskazany plik ma niepoprawną składnię", "Błąd wczytania pliku", JOptionPane.ERROR_MESSAGE);
            errorMsg = "Wskazany plik ma niepoprawną składnię";            
        } catch (Exception ex)
        {
            // Any other exception, including one thrown inside importElements or recalculate,
            // shows no dialog, so the caller must check errorMsg to notice it.
            errorMsg = "Błąd wczytania pliku";           
        } finally
        {
            // The pane is fetched again because the local mainPane is out of scope here and may
            // never have been assigned if the failure came earlier.
            ApplicationApp.getApplicationView().getMainPane().setVisible(true);
        }
    }

    /**
     * Import elementów z elementu xml
     * @param sprawozdanie - sprawozdanie, do którego importowane są dane
     * @param element - element z którego pobierane są dane
     * @param multiAll - czy multisekcje zastąpić a nie dodać do luistniejących     
     */
    private void importElements(Sprawozdanie sprawozdanie, Element element, boolean multiAll)
    {
        // All data is read from the Elementy child of the root; if it is missing, element becomes
        // null and the next call throws, which read reports as a general load error.
        element = element.element("Elementy");
        MultiSekcja multi = null;
        // Holds the ids of multiselect choice fields whose old ticks were already cleared during
        // this import, so later entries for the same field add ticks instead of wiping the earlier
        // ones.
        ArrayList<String> choiceFieldCleared = new ArrayList<String> ();
        // First pass: each MultiSekcja entry decides whether that section's existing rows are
        // removed before any field values are loaded.
        for (Iterator itm = element.elementIterator(Utils.MultiSekcja); itm.hasNext();)
        {
            Element el = (Element) itm.next();
            String id = el.attributeValue("id");
            // An id unknown to the report is mapped to an internal id through externalMultiMap; if
            // it is in neither map, it is logged and skipped.
            if (!sprawozdanie.multiMap.containsKey(id))
            {
                if (!sprawozdanie.externalMultiMap.containsKey(id))
                {
                    Logger.getLogger(ImportData.class.getName()).log(
                            Level.WARNING, "W sprawozdaniu nie istnieje multisekcja o identyfikatorze:" + id);
                    continue;
                }
                else
                {
                    id = sprawozdanie.externalMultiMap.get(id);
                }
            }
            ReportElement rel = sprawozdanie.multiMap.get(id);
            // Sections outside the currently selected range are left as they are.
            if (!Utils.isElementInRange(rel))
            {
                continue;
            }
            MultiSekcja ms = (MultiSekcja) rel;            
            // A section with dodajLadowane keeps its rows unless multiAll is set, and
            // previousNumOfSections remembers the row count so imported indexes are placed after
            // the existing rows.
            if (ms.dodajLadowane && !multiAll)
            {
                ms.previousNumOfSections = ms.currentNumOfSections;
                continue;
            }
            // Otherwise every row is ticked through the checkbox at component 0 of its GUI
            // container, so removeSelectedRows deletes all of them with refresh held off; a
            // previousNumOfSections of 0 then means no index offset.
            for (int idx = 0; idx < ms.currentNumOfSections; idx++)
            {
                Container cont = (Container) ms.myGUIs.get(idx).guiHandle;
                ((JCheckBox) cont.getComponent(0)).setSelected(true);
            }
            ms.immediateRefresh = false;
            ms.removeSelectedRows(false);
            ms.immediateRefresh = true;
            ms.previousNumOfSections = 0;

        }
        // Second pass: each Pole entry carries an id, an optional value wartosc and an optional
        // row index indeks.
        for (Iterator it = element.elementIterator("Pole"); it.hasNext();)
        {
            Element el = (Element) it.next();
            String id = el.attributeValue("id");
            // Field ids are checked against fieldList and then mapped through externalFieldMap, in
            // the same way as section ids.
            if (!sprawozdanie.fieldList.contains(id))
            {
                if (!sprawozdanie.externalFieldMap.containsKey(id))
                {
                    Logger.getLogger(ImportData.class.getName()).log(
                            Level.WARNING, "W sprawozdaniu nie istnieje pole o identyfikatorze:" + id);
                    continue;
                }
                else
                {
                    id = sprawozdanie.externalFieldMap.get(id);
                }
            }
            ReportElement rel = sprawozdanie.fieldMap.get(id);
            if (!Utils.isElementInRange(rel))
            {
                continue;
            }
            // A missing wartosc is imported as an empty value.
            String wartosc = el.attributeValue("wartosc");
            if (wartosc == null)
            {
                wartosc = "";
            }
            // A missing or empty indeks means row 0; a non-numeric one throws
            // NumberFormatException, which ends the whole import in read's general catch.
            String indeks = el.attributeValue("indeks");
            if (indeks == null || indeks.length() == 0)
            {
                indeks = "0";
            }
            int intIndeks = Integer.parseInt(indeks);
            // The field's section is looked up only to shift the index and create any missing
            // rows; for a field outside a multi-section the index is used as given.
            multi = rel.fieldInMultiSection(sprawozdanie);
            if (multi != null)
            {
                if (multi.dodajLadowane)
                {
                    // Example: with previousNumOfSections 2, an entry with indeks 1 goes to row 3.
                    intIndeks += multi.previousNumOfSections;
                }
                // Rows are added until the entry's index exists, so an entry past a skipped row gets
                // its row too; a row refused at the maximum ends the adding.
                if (multi.currentNumOfSections <= intIndeks)
                {                
                    multi.immediateRefresh = false;
                    // rowsBefore starts at -1, a count no section can have, so the loop runs
                    // whenever the row is missing. Example: with 1 row and index 2, two rows are
                    // added, giving 3.
                    int rowsBefore = -1;
                    while (multi.currentNumOfSections <= intIndeks && multi.currentNumOfSections != rowsBefore)
                    {
                        rowsBefore = multi.currentNumOfSections;
                        multi.addNextRow();
                    }
                    multi.immediateRefresh = true;
                    // The newly reached row starts empty before the value is set below.
                    rel.theValues.set(intIndeks, "");
                }
            }
            // Choice fields match the imported text against each entry of valuesToChoose, which is
            // split at its first colon.
            if (rel instanceof PoleWybor)
            {
                //Wyczyszczenie zaznaczeń tylko dla pierwszej wartości elementu PoleWybor
                if (((PoleWybor) rel).multiselect && !choiceFieldCleared.contains(id))
                {
                    choiceFieldCleared.add(id);
                    // The panel's i-th component is taken as the checkbox for option i; each
                    // ticked one is unticked and its value removed from that row.
                    for (int i = 0; i < ((PoleWybor) rel).valuesToChoose.size(); i++)
                    {
                        JCheckBox jCheckBox = (JCheckBox) ((JPanel) rel.myGUIs.get(intIndeks).componentHandle).getComponent(i);
                        if (jCheckBox.isSelected())
                        {
                            jCheckBox.setSelected(false);
                            ((PoleWybor) rel).removeValue(((PoleWybor) rel).valuesToChoose.get(i), intIndeks);
                        }
                    }
                }
                // For typWartosci "K", the imported value is compared with the trimmed text before
                // the colon, otherwise with the trimmed text after it. Example: option "2: Tak"
                // matches "2" under "K" and "Tak" otherwise. Every matching option is set, and no
                // match adds nothing.
                for (int i = 0; i < ((PoleWybor) rel).valuesToChoose.size(); i++)
                {
                    String s = ((PoleWybor) rel).valuesToChoose.get(i);
                    if (((PoleWybor) rel).typWartosci.equals("K"))
                    {
                        if (s.substring(0, s.indexOf(":")).trim().equals(wartosc))
                        {
                            ((PoleWybor) rel).setValue(s, intIndeks);                            
                        }
                    }
                    else
                    {
                        if (s.substring(s.indexOf(":") + 1).trim().equals(wartosc))
                        {
                            ((PoleWybor) rel).setValue(s, intIndeks);                            
                        }
                    }
                }
            }
            else
            {
                // Other fields store the raw attribute text; numbers without the grouping commas
                // that ExportData writes for them.
                if (rel instanceof PoleLiczba || rel instanceof PoleFormula && ((PoleFormula) rel).typDomyslny.equals("PoleLiczbowe"))
                {
                    // Example: "1,234,567.5" is stored as "1234567.5".
                    wartosc = wartosc.replace(",", "");
                }
                rel.theValues.set(intIndeks, wartosc);
            }
            // The row's GUI is refreshed from the stored value for every field type.
            rel.updateGUIFromValue(intIndeks);
        }
    }


    /**
     * Metoda wyboru pliku importu
     * @param sprawozdanie - sprawozdanie, dla którego wybierany jest plik
     * @param parent - element, dla którego wykonywane jest wyświetlanie komunikatów
     * @return nazwa pliku
     */
    public String chooseFile(Sprawozdanie sprawozdanie, Component parent)
    {
        // UIManager keys are global, so these labels also apply to any chooser created later; the
        // save-dialog keys are relabelled because a save dialog is used for loading.
        UIManager.put("FileChooser.saveButtonText", "Wybierz");
        UIManager.put("FileChooser.cancelButtonText", "Zamknij");
        UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku:");
        UIManager.put("FileChooser.saveButtonToolTipText", "Wczytaj dane z pliku XML");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Zamknij bez wczytywania");
        UIManager.put("FileChooser.saveInLabelText", "Szukaj w:");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Pliki typu:");
        UIManager.put("FileChooser.upFolderToolTipText", "Katalog nadrzędny");
        UIManager.put("FileChooser.newFolderToolTipText", "Nowy katalog");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Lista");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Szczegóły");
        // The start directory given here is replaced by the output directory set below.
        JFileChooser loadChooser = new JFileChooser(new File("."));
        String inFileName = "";
        // The default folder is the application path plus the OutputDefaultDirectory resource;
        // mkdir creates only the last path element when it is missing.
        File outdir = new File(ApplicationApp.getAppPath().concat(resourceMap.getString("OutputDefaultDirectory")));
        if (!outdir.isDirectory())
        {
            outdir.mkdir();
        }
        loadChooser.setFileFilter(new MyXmlFileFilter());
        // The suggested name is the report's elementId plus ".xml", with characters not allowed in
        // Windows file names replaced by underscores; e.g. elementId "A/1:2" gives "A_1_2.xml".
        inFileName = sprawozdanie.elementId.concat(".").concat(Utils.xml);
        inFileName = inFileName.replace('/', '_');
        inFileName = inFileName.replace('\\', '_');
        inFileName = inFileName.replace(':', '_');
        inFileName = inFileName.replace('*', '_');
        inFileName = inFileName.replace('?', '_');
        inFileName = inFileName.replace('\"', '_');
        inFileName = inFileName.replace('<', '_');
        inFileName = inFileName.replace('>', '_');
        inFileName = inFileName.replace('|', '_');
        loadChooser.setCurrentDirectory(outdir);
        loadChooser.setSelectedFile(new File(inFileName));
        loadChooser.setDialogTitle("Wczytaj dane z pliku XML");

        // A save dialog lets the user type a name freely; its buttons carry the load labels set
        // above.
        int returnVal = loadChooser.showSaveDialog(parent);
        // Any result other than approval, such as cancel or an error, yields an empty name.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            inFileName = loadChooser.getSelectedFile().getAbsolutePath();
        }
        else
        {
            inFileName = "";
        }
        
        // Stored for read; the same value is returned so the caller can check whether the name is
        // empty.
        chosenFileName = inFileName;
        return inFileName;
    }
}
