package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Iterator;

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
        Component c;
        c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        boolean found = false;
        ReportElement field;
        // Commits the focused field's pending edit first, so the rows that stay keep it.
        for (int j = 0; j < multi.currentNumOfSections; j++)
        {
            Iterator ite = multi.childrenNames.iterator();
            while (ite.hasNext())
            {
                field = (ReportElement) multi.children.get((String) (ite.next()));
                if (field.myGUIs.get(j).componentHandle.equals(c))
                {
                    found = true;
                    multi.focusReposition = false;
                    field.updateValueFromGUI(j);
                    multi.focusReposition = true;
                    break;
                }
            }
            if (found) break;
        }

        // true: the minimum number of rows is checked and the user confirms.
        multi.removeSelectedRows(true);
    }
}
