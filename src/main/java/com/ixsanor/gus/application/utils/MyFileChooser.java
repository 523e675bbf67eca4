/*
 * Extends JFileChooser so that approving a selection can add the active filter's extension and,
 * when flags is VALIDATE_EXIST, ask before replacing an existing file. approveSelection first
 * appends the extension if needed, then calls validateFile. It passes the selection to the
 * superclass only if that check succeeds, so answering "Nie" keeps the dialog open.
 */
package com.ixsanor.gus.application.utils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Klasa rozszerzająca FileChooser o flagi zachowania
 */
public class MyFileChooser extends JFileChooser {

    /**
     * 0 turns the existence check off; only the constructors that take a flag change it.
     */
    private int flags = 0;   
    public static final int VALIDATE_EXIST = 1;

    public MyFileChooser() {
        super();
    }

    public MyFileChooser(int flag) {
        super();
        flags = flag;
    }

    public MyFileChooser(String baseDir) {
        super(baseDir);
    }

    public MyFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public MyFileChooser(File currentDirectory, int flag) {
        super(currentDirectory);
        flags = flag;
    }

    /**
     * Zatwierdzenie - sprawdzenie rozszerzenia
     */
    public void approveSelection() {
        // Applies only while the second choosable filter is active and rejects the chosen name;
        // that filter must be a MyFileFilter, and its extension is appended to the path as
        // returned.
        if (getFileFilter().equals(this.getChoosableFileFilters()[1])  && !getFileFilter().accept(getSelectedFile())) {
            String outFileName = getSelectedFile().getAbsolutePath();
            outFileName = outFileName.concat(((MyFileFilter)getFileFilter()).getExtension());
            setSelectedFile(new File(outFileName));
        }
        if (!validateFile(getSelectedFile())) {
            return;
        }
        super.approveSelection();
    }

    /**
     * Walidacja pliku - sprawdzenie istnienia
     */
    private boolean validateFile(File file) {
        // flags is compared with ==, so it must hold exactly this one value; the dialog returns 0
        // only for "Tak", and "Nie" or closing the dialog rejects the file.
        if (flags == VALIDATE_EXIST && file.exists()) {
            Object[] options = { "Tak", "Nie" };
            if (JOptionPane.showOptionDialog(null,
                    "<HTML>"+file.getAbsolutePath() + " już istnieje.<br> Czy chcesz go zamienić?",
                    "Nadpisanie pliku",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, null) == 0) {
                //to jeżeli wybrano option 0 czyli Tak
                return true;
            }
            else return false;
            
        }
        return true;
    }
}
