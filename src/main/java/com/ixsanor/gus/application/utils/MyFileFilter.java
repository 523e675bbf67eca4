package com.ixsanor.gus.application.utils;

import javax.swing.filechooser.FileFilter;

/**
 * Klasa stanowiąca rozszerzenie klasy filtrów
 * Posiada fukcję zwracającą rozszerzenie
 */
public abstract class MyFileFilter extends FileFilter {

    /**
     * MyFileChooser appends this verbatim to a rejected name, so include the dot if one is wanted.
     */
    public abstract String getExtension();
}
