package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleLiczba;

import java.awt.event.KeyEvent;

/**
 * Keys for one GUI copy of a PoleLiczba: typed characters are limited to those a number may hold;
 * the rest as in FieldKeyListener.
 */
public class PoleLiczbaKeyListener extends FieldKeyListener
{
    public PoleLiczbaKeyListener(PoleLiczba pole, int index)
    {
        super(pole, index);
    }

    @Override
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
}
