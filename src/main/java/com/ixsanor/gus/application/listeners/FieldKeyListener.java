package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keys for one GUI copy of a one-line field: any key puts the default colour back, and Enter
 * commits the value and moves on. The Pole*KeyListener classes give it its field type.
 */
public class FieldKeyListener implements KeyListener
{
    private ReportElement pole = null;
    private int index = 0;

    public FieldKeyListener(ReportElement pole, int index)
    {
        this.pole = pole;
        this.index = index;
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        if (pole.myGUIs.get(index).editable && !pole.triggerControl.equals("N"))
        {
            pole.setDefaultBkColor(index);
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // A read-only copy only moves focus. An editable one snapshots the old value and
            // commits the text first, which runs the field's recalculation triggers.
            if (pole.myGUIs.get(index).editable)
            {
                pole.theOldValues.set(index, pole.theValues.get(index));
                pole.updateValueFromGUI(index);
            }
            ((Component) pole.myGUIs.get(index).componentHandle).transferFocus();
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Keep in step with the copy's position in pole.myGUIs.
     */
    public void setIndex(int newIndex)
    {
        this.index = newIndex;
    }
}
