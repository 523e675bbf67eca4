package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;

import java.awt.event.ActionListener;

/**
 * The Usuń button of a MultiSekcja: removes the ticked rows, keeping to the minimum number of rows
 * and asking the user first.
 */
public class MultiDeleteButtonActionListener implements ActionListener
{
    private MultiSekcja multi = null;

    public MultiDeleteButtonActionListener(MultiSekcja multi)
    {
        this.multi = multi;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Commits the focused field's pending edit first, so the rows that stay keep it.
        MultiAddButtonActionListener.commitFocusedField(multi);

        // true: the minimum number of rows is checked and the user confirms.
        multi.removeSelectedRows(true);
    }
}
