package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleWybor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keys for a check box or the combo box of one GUI copy of a PoleWybor: Enter moves the focus on.
 * The option passed to the constructor is not needed here.
 */
public class PoleWyborKeyListener implements KeyListener
{
    private PoleWybor pole = null;
    private int index = 0;

    public PoleWyborKeyListener(PoleWybor pole, int index, String value)
    {
        this.pole = pole;
        this.index = index;
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        // The choice itself is already committed by PoleWyborActionListener. The event's own
        // component moves on, since a check box is not the copy's componentHandle.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            e.getComponent().transferFocus();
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
