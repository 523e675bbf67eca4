package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.dict.DisplayDictionaryLevel2;
import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.utils.DisplayCalendar;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing the report's fields in the running program: validation when the focus leaves a field,
 * Enter in a number field, fields defined without range, default or format, grouped numbers, the
 * calendar and dictionary windows, and the rows of a multisection.
 */
public class FieldEditingTest extends AppTestSupport
{
    @BeforeClass
    public static void start() throws Exception
    {
        startProgram();
    }

    /** The messages the error list holds for the field's row. */
    private static List<String> errors(String elementId, int index) throws Exception
    {
        return onEdt(() -> {
            List<String> messages = new ArrayList<String>();
            ListModel<ValidationError> model = view.errorList.getModel();
            for (int i = 0; i < model.getSize(); i++)
            {
                ValidationError e = model.getElementAt(i);
                if (e.field == field(elementId) && e.index == index) messages.add(e.message);
            }
            return messages;
        });
    }

    private static Color background(String elementId) throws Exception
    {
        return onEdt(() -> ((Component) field(elementId).myGUIs.get(0).componentHandle).getBackground());
    }

    private static String text(String elementId) throws Exception
    {
        return onEdt(() -> ((JTextComponent) field(elementId).myGUIs.get(0).componentHandle).getText());
    }

    /** The panel of the field's section, which a redisplay builds anew. */
    private static Object section(String elementId) throws Exception
    {
        return onEdt(() -> field(elementId).parent.myGUIs.get(0).guiHandle);
    }

    @Test
    public void fieldsDefinedWithoutRangeDefaultOrFormatRedrawTheirSectionWhenEdited() throws Exception
    {
        // the date field's format is the default one
        Object before = section("dataZatwierdzenia");
        type("dataZatwierdzenia", 0, "15-03-2024");
        assertNotSame(before, section("dataZatwierdzenia"));
        assertEquals("15-03-2024", text("dataZatwierdzenia"));

        before = section("zatwierdzil");
        type("zatwierdzil", 0, "Jan Nowak");
        assertNotSame(before, section("zatwierdzil"));
    }

    @Test
    public void groupedNumbersKeepTheirValuesWhenTheirSectionIsRedrawn() throws Exception
    {
        // a number field without a default recalculates its section
        type("kapitalZakladowy", 0, "1234");
        assertEquals("1.23", text("kapitalWTys"));
        assertEquals(List.of(), errors("kapitalZakladowy", 0));
        type("kapitalWTys", 0, "2500");
        type("zatwierdzil", 0, "Anna Kowalska");
        assertEquals(List.of("1,234.00", "2,500.00"), List.of(text("kapitalZakladowy"), text("kapitalWTys")));
    }

    @Test
    public void requiredFieldLeftEmptyIsColouredAndListedUntilFilled() throws Exception
    {
        // the field's own colour, whatever an earlier test left it in
        Color normal = onEdt(() -> field("nazwaJednostki").myGUIs.get(0).defaultBkColor);

        type("nazwaJednostki", 0, "");
        assertEquals(ApplicationView.errorBkColor, background("nazwaJednostki"));
        assertTrue(errors("nazwaJednostki", 0).contains("Podaj nazwę jednostki"));

        type("nazwaJednostki", 0, "Zakład Próbny");
        assertEquals(normal, background("nazwaJednostki"));
        assertEquals(List.of(), errors("nazwaJednostki", 0));
    }

    @Test
    public void typingInANumberFieldTakesOnlyANumberAndEnterCommitsItAndRecalculates() throws Exception
    {
        type("przychodyKraj", 0, "-5");
        assertEquals(ApplicationView.errorBkColor, background("przychodyKraj"));

        JTextComponent kraj = focus("przychodyKraj", 0);
        List<Object> seen = onEdt(() -> {
            kraj.setText("");
            for (char ch : "2a5x00".toCharArray())
            {
                kraj.dispatchEvent(new KeyEvent(kraj, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
                kraj.dispatchEvent(new KeyEvent(kraj, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
            }
            String text = kraj.getText();
            Color colour = kraj.getBackground();
            kraj.dispatchEvent(new KeyEvent(kraj, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            // read before the focus moves on, so the commit is Enter's own
            return List.of(text, colour, field("przychodyRazem").theValues.get(0));
        });
        // what a number cannot hold is not let through; a key puts the normal colour back
        assertEquals(List.of("2500", field("przychodyKraj").myGUIs.get(0).defaultBkColor, "2550.00"), seen);
        waitFor("the focus to move on", () -> !kraj.isFocusOwner());
    }

    @Test
    public void calendarPickFillsTheDateField() throws Exception
    {
        showPage("dataSporzadzenia");
        onEdt(() -> {
            ((AbstractButton) field("dataSporzadzenia").myGUIs.get(0).valuePanel.getComponent(1)).doClick();
            return null;
        });
        DisplayCalendar calendar = window(DisplayCalendar.class);
        // opened on the field's month, January 2024; the pick is in March of that year
        onEdt(() -> {
            find(calendar, JComboBox.class).setSelectedIndex(2);
            button(calendar, "15").doClick();
            return null;
        });
        assertEquals("2024-03-15", field("dataSporzadzenia").theValues.get(0));
        assertEquals("2024-03-15", onEdt(() -> ((JTextComponent) field("dataSporzadzenia").myGUIs.get(0).componentHandle).getText()));
        assertFalse(calendar.isShowing());
    }

    @Test
    public void dictionaryPickFillsCodeAndDescription() throws Exception
    {
        type("kodPKD", 0, "C10");
        onEdt(() -> {
            ((AbstractButton) field("kodPKD").myGUIs.get(0).valuePanel.getComponent(1)).doClick();
            return null;
        });
        DisplayDictionaryLevel2 dictionary = window(DisplayDictionaryLevel2.class);
        JTree tree = onEdt(() -> find(dictionary, JTree.class));
        // opened on the field's code, shown under the code that begins it
        TreePath selected = onEdt(() -> tree.getSelectionPath());
        assertEquals("C10  Produkcja artykułów spożywczych", selected.getLastPathComponent().toString());
        assertEquals("C  Przetwórstwo przemysłowe", selected.getParentPath().getLastPathComponent().toString());

        onEdt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
            tree.setSelectionPath(tree.getNextMatch("G47", 0, Position.Bias.Forward));
            button(dictionary, "Wybierz").doClick();
            return null;
        });
        assertEquals("G47", field("kodPKD").theValues.get(0));
        assertEquals("Handel detaliczny", field("opisPKD").theValues.get(0));
        assertFalse(dictionary.isShowing());
    }

    @Test
    public void dodajAndUsunChangeTheRowsWithinMinimumAndMaximum() throws Exception
    {
        MultiSekcja multi = view.sprawozdanie.multiMap.get("pracownicy");
        Container panel = (Container) multi.myGUI.guiHandle;
        AbstractButton dodaj = button(panel, "Dodaj");
        AbstractButton usun = button(panel, "Usuń");
        showPage("nazwisko");
        assertEquals(1, multi.currentNumOfSections);

        tick(multi, 0);
        SwingUtilities.invokeLater(() -> usun.doClick());
        assertTrue(answer("OK").contains("Minimalna liczba wierszy multisekcji wynosi: 1"));
        assertEquals(1, multi.currentNumOfSections);

        // a row ticked: the new row goes before it; the edit in progress stays with its row
        JTextComponent name = focus("nazwisko", 0);
        onEdt(() -> {
            name.setText("Nowak Anna");
            dodaj.doClick();
            return null;
        });
        assertEquals(List.of("", "Nowak Anna"), onEdt(() -> field("nazwisko").theValues));

        tick(multi);
        for (int i = 0; i < 3; i++) onEdt(() -> { dodaj.doClick(); return null; });
        assertEquals(5, multi.currentNumOfSections);
        SwingUtilities.invokeLater(() -> dodaj.doClick());
        assertTrue(answer("OK").contains("Maksymalna liczba wierszy multisekcji wynosi: 5"));
        assertEquals(5, multi.currentNumOfSections);

        tick(multi, 0, 2, 3);
        SwingUtilities.invokeLater(() -> usun.doClick());
        answer("Usuń");
        assertEquals(2, multi.currentNumOfSections);
        assertEquals(List.of("Nowak Anna", ""), onEdt(() -> field("nazwisko").theValues));
    }

    // Focus scrolling

    /**
     * In a window a little wider than the field and shorter than the page, the field is scrolled
     * to the page view's top left corner as far as the scroll bars go, so that its top or left
     * edge lies on the view's edge; the focus put in it then keeps it in view.
     */
    @Test
    public void fieldAtTheEdgeOfThePageViewStaysInViewWhenFocused() throws Exception
    {
        Dimension size = onEdt(() -> view.getFrame().getSize());
        List<String> hidden = new ArrayList<String>();
        try
        {
            // one field of each kind in a section, and two in a multisection
            for (String id : List.of("kodPKD", "opisPKD", "przychodyKraj", "przychodyRazem", "dataSporzadzenia",
                    "stanowisko", "wynagrodzenie"))
            {
                focus("regon", 0);
                JViewport page = ((JScrollPane) field(id).parent.parent.myGUIs.get(0).guiHandle).getViewport();
                Component panel = field(id).myGUIs.get(0).valuePanel;
                onEdt(() -> {
                    view.getFrame().setSize(panel.getWidth() + 40, 300);
                    view.getFrame().validate();
                    Point at = SwingUtilities.convertPoint(panel, 0, 0, page.getView());
                    ((JScrollPane) page.getParent()).getVerticalScrollBar().setValue(at.y);
                    ((JScrollPane) page.getParent()).getHorizontalScrollBar().setValue(at.x);
                    return null;
                });
                focus(id, 0);
                if (!onEdt(() -> page.getViewRect().contains(SwingUtilities.convertRectangle(panel.getParent(), panel.getBounds(), page.getView())))) hidden.add(id);
            }
        }
        finally
        {
            onEdt(() -> {
                view.getFrame().setSize(size);
                view.getFrame().validate();
                return null;
            });
        }
        assertEquals(List.of(), hidden);
    }

    /** Ticks exactly the given rows of the multisection. */
    private static void tick(MultiSekcja multi, Integer... rows) throws Exception
    {
        onEdt(() -> {
            for (int i = 0; i < multi.currentNumOfSections; i++)
            {
                JCheckBox box = (JCheckBox) ((Container) multi.myGUIs.get(i).guiHandle).getComponent(0);
                if (box.isSelected() != List.of(rows).contains(i)) box.doClick();
            }
            return null;
        });
    }
}
