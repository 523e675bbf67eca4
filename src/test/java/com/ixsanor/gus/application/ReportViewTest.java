package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.dict.DisplayDictionaryLevel1;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report as the program shows it: its pages as tabs, the fields' defaults, a multisection's
 * header over its columns, a sum following its summands, the Widok menu choosing a range, and a
 * dictionary whose file is missing.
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
        // the dictionary field beside it has no description field, so this one keeps its default
        assertEquals("biuro@firma.pl", text("email"));
    }

    @Test
    public void multisectionHeaderCellStandsOverItsColumn() throws Exception
    {
        showPage("nazwisko");
        Container header = view.sprawozdanie.multiMap.get("pracownicy").myGUI.valuePanel;
        List<Integer> x = onEdt(() -> List.of(find(header, JLabel.class).getParent().getLocationOnScreen().x,
                field("nazwisko").myGUIs.get(0).valuePanel.getLocationOnScreen().x));
        // past the rows' checkboxes, give or take a pixel of the borders around them
        assertEquals(x.get(1), x.get(0), 1);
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

    @Test
    public void dictionaryWhoseFileIsMissingOpensEmpty() throws Exception
    {
        showPage("kodKraju");
        onEdt(() -> {
            ((AbstractButton) field("kodKraju").myGUIs.get(0).valuePanel.getComponent(1)).doClick();
            return null;
        });
        DisplayDictionaryLevel1 dictionary = window(DisplayDictionaryLevel1.class);
        assertEquals(0, (int) onEdt(() -> find(dictionary, JList.class).getModel().getSize()));
        onEdt(() -> {
            dictionary.setVisible(false);
            return null;
        });
    }
}
