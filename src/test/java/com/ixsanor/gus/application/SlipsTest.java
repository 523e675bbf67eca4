package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.dict.DisplayDictionaryLevel1;
import com.ixsanor.gus.application.utils.DisplayCalendar;

import java.awt.Component;
import java.io.File;
import java.time.LocalDate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.text.Position;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Slips of the first commit on a job's path, each shown wrong in the running program before its
 * mend: a hidden multisection's redisplay, the aliased description field of a dictionary, a date
 * in a multisection row.
 */
public class SlipsTest extends AppTestSupport
{
    @BeforeClass
    public static void start() throws Exception
    {
        new File("currentState.xml").delete();
        startProgram();
    }

    /** Shows the field's page and tells whether the field's row is on screen. */
    private static boolean shown(String elementId, int index) throws Exception
    {
        showPage(elementId);
        return onEdt(() -> ((Component) field(elementId).myGUIs.get(index).componentHandle).isShowing());
    }

    /** Clicks the button that follows the field's editor in row 0: the calendar or dictionary button. */
    private static void clickFieldButton(String elementId) throws Exception
    {
        showPage(elementId);
        onEdt(() -> {
            ((AbstractButton) field(elementId).myGUIs.get(0).valuePanel.getComponent(1)).doClick();
            return null;
        });
    }

    @Test
    public void multisectionHiddenByItsFormulaStaysHiddenWhenItRedisplays() throws Exception
    {
        type("wartoscDostawy", 0, "25");
        assertEquals("50.00", field("udzialWEksporcie").theValues.get(0));
        // no export: the share changes, which redisplays the multisection, now hidden
        type("wartośćEksportu", 0, "0");
        assertFalse(shown("wartoscDostawy", 0));
        type("wartośćEksportu", 0, "50");
        assertTrue(shown("wartoscDostawy", 0));
    }

    @Test
    public void dictionaryPickInAMultisectionRowFillsTheAliasedDescriptionField() throws Exception
    {
        clickFieldButton("jednostkaMiary");
        DisplayDictionaryLevel1 dictionary = window(DisplayDictionaryLevel1.class);
        onEdt(() -> {
            JList<?> list = find(dictionary, JList.class);
            list.setSelectedIndex(list.getNextMatch("2", 0, Position.Bias.Forward));
            button(dictionary, "Wybierz").doClick();
            return null;
        });
        assertEquals("2", field("jednostkaMiary").theValues.get(0));
        assertEquals("kilogramy", field("opisJednostkiMiary").theValues.get(0));
    }

    @Test
    public void calendarPickInAMultisectionRowTakesTheDate() throws Exception
    {
        clickFieldButton("dataDostawy");
        DisplayCalendar calendar = window(DisplayCalendar.class);
        // opened on today's month, the field being empty
        onEdt(() -> {
            button(calendar, "15").doClick();
            return null;
        });
        assertEquals(LocalDate.now().withDayOfMonth(15).toString(), field("dataDostawy").theValues.get(0));
        // closed once the date is taken and the multisection recalculated, as przelicz asks
        assertFalse(calendar.isShowing());
    }
}
