package com.ixsanor.gus.application.dict;

import com.ixsanor.gus.application.elements.PoleSlownik;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import jxl.Sheet;

/**
 * Common part of the dictionary windows: reads the field's sheet and writes the chosen code and
 * its description back into row index of the field. Closing only hides the window, which the
 * field keeps for its next use.
 */
public abstract class DisplayDictionary extends JFrame
{
    /**
     * Mode the window was opened in, as passed to PoleSlownik.displayDictionary.
     */
    public String        mode  = "";
    /**
     * Row of the field that receives the chosen code.
     */
    public int           index = 0;
    protected PoleSlownik pole;

    /**
     * One sheet row: the code from column 0 and its description from column 1.
     */
    protected static class Entry
    {
        String code;
        String opis;

        Entry(String code, String opis)
        {
            this.code = code;
            this.opis = opis;
        }

        public String toString()
        {
            return code + "  " + opis;
        }
    }

    protected DisplayDictionary(PoleSlownik pole)
    {
        super("Słownik: " + pole.slownikId);
        this.pole = pole;
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

    /**
     * Rows from 1 on of the sheet slownikId; row 0 holds the headings. None when the file or the
     * sheet cannot be read.
     */
    protected ArrayList<Entry> readEntries()
    {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        if (pole.workbook == null)
        {
            pole.openExcelWorkbook();
        }
        Sheet sheet = pole.workbook == null ? null : pole.workbook.getSheet(pole.slownikId);
        for (int row = 1; sheet != null && row < sheet.getRows(); row++)
        {
            entries.add(new Entry(sheet.getCell(0, row).getContents(), sheet.getCell(1, row).getContents()));
        }
        return entries;
    }

    /**
     * Puts the list or tree in a scroll pane above the Wybierz and Anuluj buttons.
     */
    protected void build(JComponent view)
    {
        JScrollPane scroll = new JScrollPane(view);
        scroll.setPreferredSize(new Dimension(500, 400));
        JButton chooseButton = new JButton("Wybierz");
        chooseButton.addActionListener(e -> choose(selectedEntry()));
        JButton cancelButton = new JButton("Anuluj");
        cancelButton.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel();
        buttons.add(chooseButton);
        buttons.add(cancelButton);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * The entry selected in the view, or null.
     */
    protected abstract Entry selectedEntry();

    /**
     * Writes the code into the field and the description into the field idPolaOpisu, when set,
     * lets both take the new values and hides the window. Nothing happens without a selection.
     */
    protected void choose(Entry entry)
    {
        if (entry == null)
        {
            return;
        }
        ((JTextComponent)pole.myGUIs.get(index).componentHandle).setText(entry.code);
        pole.updateValueFromGUI(index);
        if (!pole.idPolaOpisu.equals(""))
        {
            ReportElement descField = pole.parent.children.get(pole.idPolaOpisu);
            ((JTextComponent)descField.myGUIs.get(index).componentHandle).setText(entry.opis);
            descField.updateValueFromGUI(index);
        }
        setVisible(false);
    }
}
