package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Validates one GUI copy of a field when the focus leaves it and brings the view's error list up
 * to date. The focus is never kept. The Pole*InputVerifier classes give it its field type.
 */
public class FieldInputVerifier extends InputVerifier
{
    private ReportElement pole = null;
    private int index = 0;

    public FieldInputVerifier(ReportElement pole, int index)
    {
        this.pole = pole;
        this.index = index;
    }

    public boolean verify(JComponent input)
    {
        if (!pole.triggerControl.equals("N"))
        {
            // triggerControl is also the validation mode, so "A" runs the formula validators too.
            ArrayList<ValidationError> list = pole.validateField(index, pole.triggerControl);
            if (list.size() > 0)
            {
                // Replaces the row's entries in the list and colours the field.
                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(pole, index, pole.myType, list);
            }
            else
            {
                ApplicationApp.getApplicationView().errorList.removeFieldValidationErrors(pole, index, pole.myType);
                pole.setDefaultBkColor(index);
            }
        }
        return true;
    }

    /**
     * Keep in step with the copy's position in pole.myGUIs.
     */
    public void setIndex(int newIndex)
    {
        this.index = newIndex;
    }
}
