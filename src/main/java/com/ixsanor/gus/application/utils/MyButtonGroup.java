package com.ixsanor.gus.application.utils;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Grupa pól wyboru, w której - gdy pozwala na to konstruktor - zaznaczone pole można odznaczyć.
 */
public class MyButtonGroup extends ButtonGroup
{
    private boolean deselectable;

    public MyButtonGroup(boolean deselectable)
    {
        this.deselectable = deselectable;
    }

    @Override
    public void setSelected(ButtonModel m, boolean b)
    {
        if (!b && deselectable && m == getSelection())
        {
            clearSelection();
        }
        else
        {
            super.setSelected(m, b);
        }
    }
}
