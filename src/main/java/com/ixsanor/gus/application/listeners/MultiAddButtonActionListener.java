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
        Component c;
        c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        boolean found = false;
        ReportElement field;
        // Commits the focused field's pending edit first, so the rows are rebuilt with it.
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
}
