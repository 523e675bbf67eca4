package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleWybor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Passes a choice in one GUI copy of a PoleWybor to the field. A check box carries its own
 * option in value; a combo box has value "" and its option is looked up from the chosen name.
 */
public class PoleWyborActionListener implements ActionListener
{
    private PoleWybor pole = null;
    private int index = 0;
    private String value = "";

    public PoleWyborActionListener(PoleWybor pole, int index, String value)
    {
        this.pole = pole;
        this.index = index;
        this.value = value;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof JCheckBox)
        {
            pole.updateValueFromGUI(index, value, ((JCheckBox) e.getSource()).isSelected());
        }
        else
        {
            // The combo shows only the names. The blank entry, or a name with no option, gives ""
            // and so clears the value.
            Object name = ((JComboBox) e.getSource()).getSelectedItem();
            String option = "";
            for (int i = 0; i < pole.valuesToChoose.size(); i++)
            {
                String v = pole.valuesToChoose.get(i);
                if (v.substring(v.indexOf(":") + 2).equals(name))
                {
                    option = v;
                    break;
                }
            }
            pole.updateValueFromGUI(index, option, true);
        }
    }

    /**
     * Keep in step with the copy's position in pole.myGUIs.
     */
    public void setIndex(int newIndex)
    {
        this.index = newIndex;
    }
}
