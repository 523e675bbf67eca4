package com.ixsanor.gus.application.validation;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of the report's validation errors and warnings shown in the message panel of the main
 * window. Choosing an entry shows the page of its field and puts the focus in that field.
 */
public class ErrorList extends JList<ValidationError>
{
    private DefaultListModel<ValidationError> model = new DefaultListModel<ValidationError>();
    /**
     * Set while the list itself changes the selection, so that this does not move the focus.
     */
    private boolean selecting = false;

    public ErrorList()
    {
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the fields take the focus: Tab never lands in the list, and choosing an entry does
        // not take the focus from a field before the entry moves it.
        setFocusable(false);
        setCellRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                ValidationError error = (ValidationError) value;
                String text = error.typ.equals("U") ? "Ostrzeżenie" : "Błąd";
                text = text.concat(" w polu ").concat(error.field.elementId);
                // Rows are shown only for fields of a multisection, counted from 1.
                if (error.field.parent instanceof MultiSekcja)
                {
                    text = text.concat(", wiersz ").concat(Integer.toString(error.index + 1));
                }
                text = text.concat(": ").concat(error.message);
                super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                if (!isSelected)
                {
                    setBackground(error.typ.equals("U") ? ApplicationView.warningBkColor : ApplicationView.errorBkColor);
                }
                return this;
            }
        });
        addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting() && !selecting && getSelectedValue() != null)
                {
                    showField(getSelectedValue());
                }
            }
        });
    }

    public void clearErrorList()
    {
        model.clear();
    }

    /**
     * Replaces the entries of the field's row with the given list, marks the report as having
     * errors ("B", "E") or warnings ("U") and colours the field: errors win over warnings.
     */
    public void addFieldNewErrorList(ReportElement field, int index, String type, ArrayList<ValidationError> list)
    {
        removeFieldValidationErrors(field, index, type);
        boolean error = false;
        boolean warning = false;
        for (ValidationError ve : list)
        {
            model.addElement(ve);
            if (ve.typ.equals("U"))
            {
                warning = true;
            }
            else
            {
                error = true;
            }
        }
        if (warning)
        {
            ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning = true;
        }
        if (error)
        {
            ApplicationApp.getApplicationView().sprawozdanie.hasBeenError = true;
            field.setErrorBkColor(index);
        }
        else if (warning)
        {
            field.setWarningBkColor(index);
        }
    }

    /**
     * Drops the entries of the field's row; the field's colour is left to the caller. A field is
     * of one type only, so the type adds nothing to the match.
     */
    public void removeFieldValidationErrors(ReportElement field, int index, String type)
    {
        for (int i = model.size() - 1; i >= 0; i--)
        {
            ValidationError ve = model.get(i);
            if (ve.field == field && ve.index == index)
            {
                model.remove(i);
            }
        }
    }

    /**
     * Selects the first entry of the field's row without moving the focus; with no entry the
     * selection is cleared.
     */
    public void setFocusOnFieldFirstError(ReportElement field, int index)
    {
        selecting = true;
        clearSelection();
        for (int i = 0; i < model.size(); i++)
        {
            ValidationError ve = model.get(i);
            if (ve.field == field && ve.index == index)
            {
                setSelectedIndex(i);
                ensureIndexIsVisible(i);
                break;
            }
        }
        selecting = false;
    }

    /**
     * The field's page is the parent of its section; its tab is found by the page's scroll pane.
     */
    private void showField(ValidationError ve)
    {
        JTabbedPane mainPane = ApplicationApp.getApplicationView().getMainPane();
        ReportElement page = ve.field.parent.parent;
        int tab = mainPane.indexOfComponent((Component) page.myGUIs.get(0).guiHandle);
        if (tab >= 0)
        {
            mainPane.setSelectedIndex(tab);
            // laid out now, so that the tab pane's own focus move comes before the field's request
            mainPane.validate();
        }
        Component c = (Component) ve.field.myGUIs.get(ve.index).componentHandle;
        // A group of check boxes is a panel: the focus goes to its first box.
        if (!c.isFocusable() && c instanceof Container && ((Container) c).getComponentCount() > 0)
        {
            c = ((Container) c).getComponent(0);
        }
        c.requestFocusInWindow();
    }
}
