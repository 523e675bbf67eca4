package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The calendar button of one GUI copy of a PoleData. The chosen date comes back through
 * PoleData.update.
 */
public class DataButtonActionListener implements ActionListener
{
    private PoleData pole = null;
    private int index = 0;

    public DataButtonActionListener(PoleData pole, int index)
    {
        this.pole = pole;
        this.index = index;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The button takes no focus, so the old value is kept here for the triggers of the
        // update that the chosen date runs.
        pole.theOldValues.set(index, pole.theValues.get(index));
        pole.displayCalendar(index);
    }

    /**
     * Keep in step with the copy's position in pole.myGUIs.
     */
    public void setIndex(int newIndex)
    {
        this.index = newIndex;
    }
}
