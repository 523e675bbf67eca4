package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application.ExitListener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report's data kept outside the program: saved to a file and loaded into a fresh start, and
 * written to currentState.xml on exit and restored at the next start.
 */
public class DataFileTest extends AppTestSupport
{
    private static final File STATE  = new File("currentState.xml");
    private static final File OUTPUT = new File("outputdata");

    @Rule
    public TemporaryFolder    folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception
    {
        STATE.delete();
        startProgram();
    }

    /** Each test begins with the report as a start without saved state shows it. */
    @Before
    public void freshStart() throws Exception
    {
        nextStart();
    }

    @After
    public void removeState()
    {
        STATE.delete();
    }

    @AfterClass
    public static void cleanUp()
    {
        // made by the file dialogs; empty, as the tests save elsewhere
        OUTPUT.delete();
    }

    /** Fills fields of each kind the data file carries, two rows of the multisection among them. */
    private static void fill() throws Exception
    {
        type("nazwaJednostki", 0, "Zakład Próbny");
        type("dataSporzadzenia", 0, "2024-05-17");
        type("przychodyKraj", 0, "2500.5");
        // grouped: shown as 1,234,567.00, and its formula as 1,234.57
        type("kapitalZakladowy", 0, "1234567");
        onEdt(() -> {
            ((JComboBox<?>) field("formaWlasnosci").myGUIs.get(0).componentHandle).setSelectedItem("Sektor prywatny");
            // shows Liczba pracujących
            button((Container) field("czyZatrudnia").myGUIs.get(0).componentHandle, "Tak").doClick();
            return null;
        });
        type("liczbaPracujacych", 0, "12");
        onEdt(() -> {
            button((Container) view.sprawozdanie.multiMap.get("pracownicy").myGUI.guiHandle, "Dodaj").doClick();
            return null;
        });
        type("nazwisko", 0, "Nowak Anna");
        type("wynagrodzenie", 0, "5600");
        type("nazwisko", 1, "Kowalski Jan");
        type("stanowisko", 1, "Magazynier");
    }

    /** The values of all fields of the report, by elementId. */
    private static Map<String, List<String>> values() throws Exception
    {
        return onEdt(() -> {
            Map<String, List<String>> values = new TreeMap<String, List<String>>();
            for (ReportElement f : view.sprawozdanie.fieldMap.values())
            {
                values.put(f.elementId, new ArrayList<String>(f.theValues));
            }
            return values;
        });
    }

    /** What a start does once the window is up: loads the report, then its saved state. */
    private static void nextStart() throws Exception
    {
        onEdt(() -> {
            view.loadConfiguration();
            return null;
        });
        waitFor("the report to load again", () -> ApplicationApp.getApplication().getContext().getTaskService().getTasks().isEmpty());
    }

    @Test
    public void savedDataLoadedIntoAFreshStartGivesTheSameValues() throws Exception
    {
        fill();
        File file = new File(folder.getRoot(), "dane.xml");
        choose("Zapisz dane");
        chooseFile(file);
        assertTrue(file.exists());
        Map<String, List<String>> saved = values();

        nextStart();
        assertNotEquals(saved, values());
        choose("Wczytaj dane");
        chooseFile(file);
        assertEquals(saved, values());

        // a file cut off in the middle: the message, then the report is shown with its values
        File broken = new File(folder.getRoot(), "uszkodzony.xml");
        Files.write(broken.toPath(), "<Sprawozdanie><Elementy><Pole id=\"x\"".getBytes(StandardCharsets.UTF_8));
        choose("Wczytaj dane");
        chooseFile(broken);
        assertEquals("Wskazany plik ma niepoprawną składnię", answer("OK"));
        assertTrue(onEdt(() -> view.getMainPane().isVisible()));
        assertEquals(saved, values());
    }

    @Test
    public void exitWritesCurrentStateAndTheNextStartRestoresIt() throws Exception
    {
        fill();
        // Zakończ asks first; NIE keeps the program running and writes nothing
        choose("Zakończ");
        answer("NIE");
        assertFalse(STATE.exists());

        // TAK: what Application.exit does then, short of ending the JVM
        EventObject exit = new EventObject(view.getFrame());
        ExitListener[] listeners = ApplicationApp.getApplication().getExitListeners();
        AtomicReference<Boolean> canExit = new AtomicReference<Boolean>();
        SwingUtilities.invokeLater(() -> canExit.set(Arrays.stream(listeners).allMatch(l -> l.canExit(exit))));
        answer("TAK");
        waitFor("the answer", () -> canExit.get() != null);
        assertTrue(canExit.get());
        onEdt(() -> {
            for (ExitListener l : listeners) l.willExit(exit);
            return null;
        });
        assertTrue(STATE.exists());
        Map<String, List<String>> atExit = values();

        nextStart();
        assertEquals(atExit, values());
    }
}
