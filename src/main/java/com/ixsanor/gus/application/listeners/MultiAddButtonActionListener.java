package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JCheckBox;

/**
 * The Dodaj button of a MultiSekcja: adds a row at the end, or, when rows are ticked, inserts one
 * before the ticked row.
 */
public class MultiAddButtonActionListener implements ActionListener
{
    private MultiSekcja multi = null;

    public MultiAddButtonActionListener(MultiSekcja multi)
    {
        this.multi = multi;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Commits the focused field's pending edit first, so the rows are rebuilt with it.
        commitFocusedField(multi);

        // insertRow refuses more than one ticked row itself.
        int ticked = 0;
        Container cont;
        for (int index = 0; index < multi.currentNumOfSections; index++)
        {
            cont = (Container) (multi.myGUIs.get(index).guiHandle);
            if (((JCheckBox) cont.getComponent(0)).isSelected()) ticked++;
        }
        if (ticked > 0)
        {
            multi.insertRow();
        }
        else
        {
            multi.addNextRow();
        }
    }

    /**
     * Commits the pending edit of the multisection field that has the focus, without moving the
     * focus; the Dodaj and Usuń buttons run it before they change the rows.
     */
    static void commitFocusedField(MultiSekcja multi)
    {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        for (int j = 0; j < multi.currentNumOfSections; j++)
        {
            for (Iterator ite = multi.childrenNames.iterator(); ite.hasNext();)
            {
                ReportElement field = multi.children.get((String) (ite.next()));
                if (field.myGUIs.get(j).componentHandle.equals(c))
                {
                    multi.focusReposition = false;
                    field.updateValueFromGUI(j);
                    multi.focusReposition = true;
                    return;
                }
            }
        }
    }
}
