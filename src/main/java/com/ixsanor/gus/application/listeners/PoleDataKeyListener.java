package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleData;

/**
 * Keys for one GUI copy of a PoleData (see FieldKeyListener).
 */
public class PoleDataKeyListener extends FieldKeyListener
{
    public PoleDataKeyListener(PoleData pole, int index)
    {
        super(pole, index);
    }
}
