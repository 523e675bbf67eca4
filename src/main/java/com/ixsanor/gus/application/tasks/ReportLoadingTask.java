/*
 * Runs report start-up as a background task: it parses the definition file with dom4j into a new
 * Sprawozdanie held by the application view, reads config.xml into flags and server settings on
 * that same view, then builds, recalculates and shows the report, and finally applies
 * currentState.xml when it exists. State passes between steps mainly through the application view
 * singleton, and later steps rely on earlier ones having filled it. A listener added in the
 * constructor puts the frame's cursor back to the default once the task has finished.
 */
package com.ixsanor.gus.application.tasks;

import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.utils.ImportData;
import com.ixsanor.gus.application.view.AppProperties;
import com.ixsanor.gus.application.view.ApplicationApp;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Task;

/**
 * Background task that loads the report definition, the configuration and the
 * saved state of the report, then builds the report view.
 */
public class ReportLoadingTask extends Task<Void, Void> {

    /**
     * Registers a listener on the task's own property changes so that, whichever way
     * doInBackground ends, the frame cursor is reset when the done property fires.
     */
    public ReportLoadingTask(ApplicationApp app) {
        super(app);
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("done".equals(evt.getPropertyName())) {
                    ApplicationApp.getApplicationView().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Steps run in a fixed order: the report is built from the definition file first, then
     * configured, and only then is its saved state applied. Each load error of the definition or
     * the configuration shows a dialog and returns null.
     */
    @Override
    protected Void doInBackground() throws Exception {
        // One message variable is reused for every error dialog below.
        String msg = null;
        setMessage("Inicjalizacja aplikacji ...");
        // Stays null until the definition is parsed; each path that fails before the constructor
        // returns early, so the steps after the configuration use it without a check.
        Sprawozdanie spr = null;
        // The same reader parses both the definition and config.xml, so the features set below
        // apply to both files.
        SAXReader reader = new SAXReader();
        // do not resolve external entities in the loaded XML files
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The definition file is resolved against the working directory.
        // config.xml and currentState.xml are resolved against the application path instead.
        File file = new File("./Aplikacja.Sprawozdanie");
        // Without the definition the task ends at once: an error dialog shows the canonical path
        // and no report is built.
        if (!file.exists()) {
            msg = "Nie znaleziono pliku inicjalizuj\u0105cego: " + file.getCanonicalPath();
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        Document document;
        try {
            // Parse errors surface as DocumentException and syntax-level URL problems as
            // MalformedURLException, both handled by the catches below.
            document = reader.read(file.toURI().toURL());
            Element docRoot = document.getRootElement();
            Element el;
            // A root named Sprawozdanie is the report itself. Otherwise the report is read from a
            // child element of a root whose typ attribute is Sprawozdanie. A different typ only
            // shows a dialog, and loading continues with the child lookup; without that child it stops.
            if (docRoot.getName().equals("Sprawozdanie")) {
                el = docRoot;
            } else {
                // A missing typ attribute is treated like a wrong one. For example, a root Import
                // with typ="Sprawozdanie" and a Sprawozdanie child passes without a dialog and el
                // becomes that child.
                if (docRoot.attributeValue("typ") == null || !docRoot.attributeValue("typ").equals("Sprawozdanie")) {
                    Object[] options = {"OK"};
                    // The only button is OK and the return value is ignored, so the dialog is
                    // purely informative; its null parent centres it on the screen rather than
                    // over the frame.
                    JOptionPane.showOptionDialog(null, "Oczekiwano pliku z definicj\u0105 elementu typu: Sprawozdanie",
                            "B\u0142\u0105d formatu pliku importowanego",
                            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                            null, options, null);
                }
                el = docRoot.element("Sprawozdanie");
                if (el == null) {
                    return null;
                }
            }

            String symbol = el.attributeValue("symbol");
            String version = el.attributeValue("wersja");
            String name = el.attributeValue("nazwa");

            // For symbol "ABC" and wersja "2" the id is "ABC w.2" and the display name
            // "Sprawozdanie ABC w.2"; the nazwa attribute is passed separately.
            String sprawozdanieId = symbol.concat(" w.").concat(version);
            String sprawozdanieName = "Sprawozdanie ".concat(symbol).concat(" w.").concat(version);

            spr = new Sprawozdanie(sprawozdanieId, sprawozdanieName, name, ApplicationApp.getApplicationView().resourceMap);
            spr.nazwa = name;
            spr.symbol = symbol;
            spr.wersja = version;
            spr.elementNum = "0";
            spr.myType = "Sprawozdanie";
            // The view must hold the report before anything evaluates it, because CalculationNode
            // reads field values through the view's sprawozdanie.fieldMap.
            ApplicationApp.getApplicationView().sprawozdanie = spr;
            // The whole document root is passed, not el, even when the report element is a child
            // of it.
            spr.importXML(docRoot);

        } catch (MalformedURLException ex) {
            msg = "B\u0142\u0105d wczytania pliku inicjalizuj\u0105cego: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (DocumentException ex) {
            msg = "B\u0142\u0105d formatu pliku inicjalizuj\u0105cego: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Unlike the definition, this path is built from the application path, so it does not
        // depend on the working directory.
        file = new File(ApplicationApp.getAppPath().concat("/config.xml"));
        if (!file.exists()) {
            msg = "Nie znaleziono pliku konfiguracji: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        try {
            document = reader.read(file.toURI().toURL());
            Element docRoot = document.getRootElement();
            // Boolean.parseBoolean gives false for an absent attribute or any text other than
            // "true" in any letter case, so missing flags switch features off.
            ApplicationApp.getApplicationView().personalizacja = Boolean.parseBoolean(docRoot.attributeValue("personalizacja"));
            Element instrukcjeElement = docRoot.element("Instrukcje");
            ApplicationApp.getApplicationView().instrukcja_personalizacji = Boolean.parseBoolean(instrukcjeElement.attributeValue("instrukcja_personalizacji"));
            ApplicationApp.getApplicationView().dane_kontaktowe = Boolean.parseBoolean(instrukcjeElement.attributeValue("dane_kontaktowe"));
            ApplicationApp.getApplicationView().aktywacja_konta = Boolean.parseBoolean(instrukcjeElement.attributeValue("aktywacja_konta"));
            ApplicationApp.getApplicationView().instrukcja = Boolean.parseBoolean(instrukcjeElement.attributeValue("instrukcja"));
            ApplicationApp.getApplicationView().objasnienia = Boolean.parseBoolean(instrukcjeElement.attributeValue("objasnienia"));
            ApplicationApp.getApplicationView().cel_badania = Boolean.parseBoolean(instrukcjeElement.attributeValue("cel_badania"));
            ApplicationApp.getApplicationView().podstawa_prawna = Boolean.parseBoolean(instrukcjeElement.attributeValue("podstawa_prawna"));
            ApplicationApp.getApplicationView().zakres_podmiotowy = Boolean.parseBoolean(instrukcjeElement.attributeValue("zakres_podmiotowy"));
            Element serwerElement = docRoot.element("Serwer");
            // attributeValue returns null for an absent attribute, so adres and nazwaPlikuRaportu
            // may be stored as null.
            ApplicationApp.getApplicationView().adres = serwerElement.attributeValue("adres");
            ApplicationApp.getApplicationView().nazwaPlikuRaportu = serwerElement.attributeValue("nazwaPlikuRaportu");
        } catch (MalformedURLException ex) {
            msg = "B\u0142\u0105d wczytania pliku konfiguracji: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (DocumentException ex) {
            msg = "B\u0142\u0105d formatu pliku konfiguracji: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // When personalisation is required but the isPersonalized property is not "true", only a
        // notice is shown; loading continues and spersonalizowano is left unchanged.
        if (ApplicationApp.getApplicationView().personalizacja) {
            if (AppProperties.getProperty("isPersonalized").equals("true")) {
                ApplicationApp.getApplicationView().spersonalizowano = true;
            } else {
                JOptionPane.showConfirmDialog(null, "Przed rozpocz\u0119ciem pracy nad sprawozdaniem nale\u017cy dokona\u0107 \n"
                        + "personalizacji aplikacji (zgodnie z instrukcj\u0105).",
                        "Komunikat", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            }
        }

        // The GUI list is emptied before each generation so objects from an earlier pass are not
        // kept.
        spr.myGUIs.clear();
        ApplicationApp.getApplicationView().displayMode = "Sprawozdanie";
        ApplicationApp.getApplicationView().selectedRangeName = "Sprawozdanie";
        spr.setupView();
        // The main pane stays hidden while the report is generated and recalculated, and is shown
        // again only after validate below.
        ApplicationApp.getApplicationView().getMainPane().setVisible(false);
        spr.generateGUIObject();
        // Redisplay is switched off only around recalculate and restored right after it.
        ApplicationApp.getApplicationView().redisplayAfterRecalculation = false;
        spr.recalculate();
        ApplicationApp.getApplicationView().redisplayAfterRecalculation = true;
        // The GUI objects are generated a second time, in mode "R", after recalculation, then the
        // mode is set to display before the range is shown.
        spr.myGUIs.clear();
        spr.generationMode = "R";
        spr.generateGUIObject();
        spr.generationMode = "D";//DISPLAY
        spr.displayRange();
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: " + spr.nazwa);
        // The error list is emptied after recalculation, before any saved state is applied.
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        // The saved state is optional: without the file the report keeps its recalculated values.
        // A failure while reading it is reported, and the report is still shown and its menus set.
        file = new File(ApplicationApp.getAppPath().concat("/currentState.xml"));

        try {
            if (file.exists()) {
                ImportData impDat = ImportData.getInstance();
                // The file name is set on the shared ImportData instance before read and stays
                // there afterwards.
                impDat.chosenFileName = file.getCanonicalPath();
                impDat.read(spr, ApplicationApp.getApplicationView().getFrame(), true);
            }
        } catch (Exception e) {
            msg = "B\u0142\u0105d wczytania pliku aktualnego stanu sprawozdania: ".concat(file.getCanonicalPath());
            JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(), msg, "B\u0142\u0105d inicjalizacji aplikacji", JOptionPane.ERROR_MESSAGE);
        }

        // validate lays out the components created above before the pane becomes visible again.
        ApplicationApp.getApplicationView().getMainPane().validate();
        ApplicationApp.getApplicationView().getMainPane().setVisible(true);
        // Menus are configured last, after the report and its saved state are in place.
        ApplicationApp.getApplicationView().configureMenus();
        ApplicationApp.getApplicationView().configureInstructionMenus();
        setMessage("Aplikacja gotowa do pracy.");
        return null;
    }

}
