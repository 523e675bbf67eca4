package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleLiczba;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keys for one GUI copy of a PoleLiczba: typed characters are limited to those a number may hold,
 * any key puts the default colour back, and Enter commits the number and moves on.
 */
public class PoleLiczbaKeyListener implements KeyListener
{
    private PoleLiczba pole = null;
    private int index = 0;

    public PoleLiczbaKeyListener(PoleLiczba pole, int index)
    {
        this.pole = pole;
        this.index = index;
    }

    public void keyTyped(KeyEvent e)
    {
        char c = e.getKeyChar();
        // Lets through only ',', '-', '.' and the digits. '/' lies between '.' and '0', so it is
        // excluded separately. Deleting and moving are key bindings on key presses, so consuming
        // their typed events does not stop them.
        if (c < ',' || c > '9' || c == '/')
        {
            e.consume();
        }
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
