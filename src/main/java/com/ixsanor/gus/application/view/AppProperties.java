/*
 * Persists string settings in an "application.properties" file in the data directory that
 * ApplicationApp resolves at startup. Both methods share one static Properties object. Reads
 * reload the file into it before looking up a key, and writes rewrite the whole file from it, so a
 * write made before any read stores only the keys set so far. I/O errors are swallowed.
 */
package com.ixsanor.gus.application.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AppProperties
{
    /**
     * The leading slash makes the concatenation a path, e.g. "/data" + this gives
     * "/data/application.properties".
     */
    private static final String PROPERTIES_FILENAME = "/application.properties";
    private static Properties        properties           = new Properties();

    public static void setProperty(String key, String value)
    {
        // Opening the output stream truncates the file, so after store the file holds exactly the
        // in-memory map.
        try (FileOutputStream os = new FileOutputStream(new File(ApplicationApp.getAppPath().concat(PROPERTIES_FILENAME))))
        {
            properties.setProperty(key, value);
            properties.store(os, null);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
    }

    public static String getProperty(String key)
    {

        // Stays empty when the file is missing or unreadable, so callers cannot tell a failure
        // from an empty setting.
        String value = "";

        try (FileInputStream is = new FileInputStream(new File(ApplicationApp.getAppPath().concat(PROPERTIES_FILENAME))))
        {
            // load adds to the map without clearing it, so keys read earlier stay in memory even
            // if the file no longer has them.
            properties.load(is);
            if (properties.getProperty(key) == null)
            {
                // A missing key is written back with an empty value, so the first lookup of a key
                // also adds it to the file.
                setProperty(key, "");
            }
            value = properties.getProperty(key);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (Throwable e)
        {
        }
        return value;
    }
}
