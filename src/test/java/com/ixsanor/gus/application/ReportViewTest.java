package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report as the program shows it: its pages as tabs, the fields' defaults, a sum following
 * its summands, and the Widok menu choosing a range.
 */
public class ReportViewTest extends AppTestSupport
{
    private static final List<String> ALL_PAGES = List.of("Dane jednostki", "Pracownicy", "Uwagi");

    @BeforeClass
    public static void start() throws Exception
    {
        // the sample's own values, not a state left behind
        new File("currentState.xml").delete();
        startProgram();
    }

    private static List<String> tabs() throws Exception
    {
        return onEdt(() -> {
            JTabbedPane pane = view.getMainPane();
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < pane.getTabCount(); i++) titles.add(pane.getTitleAt(i));
            return titles;
        });
    }

    private static String text(String elementId) throws Exception
    {
        return onEdt(() -> ((JTextComponent) field(elementId).myGUIs.get(0).componentHandle).getText());
    }

    @Test
    public void startShowsAllPagesAsTabsWithTheDefaults() throws Exception
    {
        assertEquals(ALL_PAGES, tabs());
        assertEquals("123456789", text("regon"));
        assertEquals("2024-01-31", text("dataSporzadzenia"));
        assertEquals("50.00", text("wartośćEksportu"));
        // the sum's formula names the summand with ć, which parses
        assertEquals("150.00", text("przychodyRazem"));
        assertTrue(onEdt(() -> button((Container) field("czyZatrudnia").myGUIs.get(0).componentHandle, "Nie").isSelected()));
    }

    @Test
    public void numberTypedIntoASummandChangesTheSum() throws Exception
    {
        type("wartośćEksportu", 0, "70");
        assertEquals("170.00", text("przychodyRazem"));
        type("wartośćEksportu", 0, "50");
    }

    @Test
    public void widokItemOfARangeShowsItsPagesAndThoseDirectlyUnderTheReport() throws Exception
    {
        onEdt(() -> {
            menuItem("Zatrudnienie").doClick();
            return null;
        });
        assertEquals(List.of("Dane jednostki", "Pracownicy"), tabs());
        onEdt(() -> {
            menuItem("Całe sprawozdanie").doClick();
            return null;
        });
        assertEquals(ALL_PAGES, tabs());
    }
}
