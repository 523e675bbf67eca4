package com.ixsanor.gus.application.utils;

import java.io.File;

/**
 * Filtr plików XML (i katalogów) dla okien wyboru pliku danych
 */
public class MyXmlFileFilter extends MyFileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(getExtension());
    }

    @Override
    public String getDescription() {
        return "Pliki XML (*.xml)";
    }

    @Override
    public String getExtension() {
        return ".xml";
    }
}
