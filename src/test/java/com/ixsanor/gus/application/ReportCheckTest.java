/*
 * Starts the program once from the sample's values, then drives the menu check and reads the error
 * list model and the fields' backgrounds on the event thread. The list is turned into a set of
 * "field[row]" strings, so the comparison ignores order. Tests share one running program and
 * nothing resets it between them, so values typed by one test remain for the next.
 */
package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationView;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plik > Sprawdź poprawność sprawozdania: the errors of the report in the error list, and on the
 * fields; an e-mail field's validator.
 */
public class ReportCheckTest extends AppTestSupport
{
    @BeforeClass
    public static void start() throws Exception
    {
        // the sample's own values, not a state left behind
        new File("currentState.xml").delete();
        // Must follow the delete, or the start would read the earlier state.
        startProgram();
    }

    /** The fields and rows that the error list names, as field[row]. */
    private static Set<String> listed() throws Exception
    {
        // Read on the event thread, where the Swing model is changed.
        return onEdt(() -> {
            Set<String> entries = new HashSet<String>();
            ListModel<ValidationError> model = view.errorList.getModel();
            for (int i = 0; i < model.getSize(); i++)
            {
                // The row index keeps the same field in two rows apart; two entries for one field
                // and row collapse into one.
                entries.add(model.getElementAt(i).field.elementId + "[" + model.getElementAt(i).index + "]");
            }
            return entries;
        });
    }

    private static Color colour(String elementId, int index) throws Exception
    {
        // myGUIs holds one GUI per row; index picks the row whose editor background is read.
        return onEdt(() -> ((Component) field(elementId).myGUIs.get(index).componentHandle).getBackground());
    }

    @Test
    public void checkListsAndColoursAnEmptyRequiredFieldAndAnOutOfRangeNumber() throws Exception
    {
        // the sample leaves the unit's name and the employee's name empty, both required
        type("przychodyKraj", 0, "2000000");
        // The check ends in a message dialog; answer presses OK there and its returned text is
        // compared.
        choose("Sprawdź poprawność sprawozdania");
        assertEquals("Sprawozdanie zawiera błędy i nie może być wysłane", answer("OK"));
        // Three entries: the two empty required names and przychodyKraj, whose 2000000 is out of
        // range.
        assertEquals(Set.of("nazwaJednostki[0]", "przychodyKraj[0]", "nazwisko[0]"), listed());
        assertEquals(ApplicationView.errorBkColor, colour("nazwaJednostki", 0));
        assertEquals(ApplicationView.errorBkColor, colour("przychodyKraj", 0));
        assertEquals(ApplicationView.errorBkColor, colour("nazwisko", 0));
        // A divider short of its maximum location leaves room below it, which is how an open
        // message panel shows.
        assertTrue("the message panel is open", onEdt(() -> view.getSplitPane().getDividerLocation() < view.getSplitPane().getMaximumDividerLocation()));
    }

    @Test
    public void choosingAnEntryOfAFieldOnAnotherPagePutsTheFocusInThatField() throws Exception
    {
        choose("Sprawdź poprawność sprawozdania");
        answer("OK");
        // Focus starts on the first page, so the selection below must change page for the focus to
        // reach nazwisko.
        focus("nazwaJednostki", 0);
        Component name = onEdt(() -> (Component) field("nazwisko").myGUIs.get(0).componentHandle);
        onEdt(() -> {
            ListModel<ValidationError> model = view.errorList.getModel();
            for (int i = 0; i < model.getSize(); i++)
            {
                // Selecting the index is what sets off the jump; no mouse click is simulated.
                if (model.getElementAt(i).field == field("nazwisko")) view.errorList.setSelectedIndex(i);
            }
            return null;
        });
        // The focus moves asynchronously, so it is polled instead of checked once.
        waitFor("the focus in nazwisko", () -> name.isFocusOwner());
    }

    @Test
    public void addressWithAHyphenInItsDomainIsValid() throws Exception
    {
        type("email", 0, "jan.kowalski@moja-firma.pl");
        // The field keeping its own default colour means the validator accepted the address; a
        // rejection would show the error colour.
        assertEquals(field("email").myGUIs.get(0).defaultBkColor, colour("email", 0));
    }
}
