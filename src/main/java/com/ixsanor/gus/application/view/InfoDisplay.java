package com.ixsanor.gus.application.view;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only window with a field's description. Closing only hides it, so the element can show it
 * again.
 */
public class InfoDisplay extends JFrame
{
    private JTextArea textArea = new JTextArea();

    public InfoDisplay(String text, String title, String font, int size, int rows, int cols)
    {
        super(title);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(textArea));
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setInfoText(text, font, size, rows, cols);
    }

    /**
     * rows and cols set the visible size of the text area in lines and characters of the given
     * font; longer text scrolls.
     */
    public void setInfoText(String text, String font, int size, int rows, int cols)
    {
        textArea.setFont(new Font(font, Font.PLAIN, size));
        textArea.setRows(rows);
        textArea.setColumns(cols);
        textArea.setText(text);
        textArea.setCaretPosition(0);
        pack();
    }
}
