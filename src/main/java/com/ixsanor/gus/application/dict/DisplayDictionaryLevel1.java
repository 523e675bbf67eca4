/*
 * Shows a one-level dictionary as a single-selection list, filled once at construction from the
 * field's sheet rows. A code is taken by double-clicking a row or with the inherited Wybierz
 * button, and both paths pass the current selection to choose. setInitialSelection marks a given
 * code.
 */
package com.ixsanor.gus.application.dict;

import com.ixsanor.gus.application.elements.PoleSlownik;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * One-level dictionary shown as a list of codes with their descriptions.
 */
public class DisplayDictionaryLevel1 extends DisplayDictionary
{
    private DefaultListModel<Entry> model = new DefaultListModel<Entry>();
    private JList<Entry>            list  = new JList<Entry>(model);

    public DisplayDictionaryLevel1(PoleSlownik pole)
    {
        super(pole);
        for (Entry entry : readEntries())
        {
            model.addElement(entry);
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int i = list.locationToIndex(e.getPoint());
                // locationToIndex returns the nearest row even for a click below the last one, so
                // the cell-bounds check stops a double click on empty space from choosing.
                if (e.getClickCount() == 2 && i >= 0 && list.getCellBounds(i, i).contains(e.getPoint()))
                {
                    choose(selectedEntry());
                }
            }
        });
        build(list);
    }

    protected Entry selectedEntry()
    {
        return list.getSelectedValue();
    }

    /**
     * Selects the first entry with this code and scrolls to it; an unknown code clears the
     * selection.
     */
    public void setInitialSelection(String code)
    {
        list.clearSelection();
        for (int i = 0; i < model.size(); i++)
        {
            // Codes must match exactly, including case and spaces; when codes repeat, only the
            // first match is selected.
            if (model.get(i).code.equals(code))
            {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                break;
            }
        }
    }
}
