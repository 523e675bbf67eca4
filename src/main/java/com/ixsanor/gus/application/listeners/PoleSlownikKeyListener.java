package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleSlownik;

/**
 * Keys for one GUI copy of a PoleSlownik (see FieldKeyListener).
 */
public class PoleSlownikKeyListener extends FieldKeyListener
{
    public PoleSlownikKeyListener(PoleSlownik pole, int index)
    {
        super(pole, index);
    }
}
