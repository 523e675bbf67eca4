/*
 * Loads the external formula functions found in the jar files of the functions directory under the
 * application path into customFunctions, creating one object per qualifying class. getInstance
 * hands out a single shared scanner. scan must run before the map is read, and a repeated call
 * adds or replaces entries without clearing the map.
 */
package com.ixsanor.gus.application.dynamiccode;

import com.ixsanor.gus.application.custom.FunctionAnnotation;
import com.ixsanor.gus.application.custom.FunctionInterface;
import com.ixsanor.gus.application.view.ApplicationApp;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Wyszukuje funkcje zewnętrzne w plikach jar katalogu functions w katalogu danych aplikacji.
 * Każda klasa implementująca FunctionInterface i opisana adnotacją FunctionAnnotation jest
 * rejestrowana pod prostą nazwą swojej klasy.
 */
public class FunctionScaner
{
    private static FunctionScaner          instance;
    public Map<String, FunctionInterface> customFunctions = new HashMap<String, FunctionInterface>();

    public static synchronized FunctionScaner getInstance()
    {
        if (instance == null)
        {
            instance = new FunctionScaner();
        }
        return instance;
    }

    public void scan() throws Exception
    {
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // registered.
        File[] jars = new File(ApplicationApp.getAppPath(), "functions").listFiles();
        if (jars == null)
        {
            return;
        }
        for (File jar : jars)
        {
            if (!jar.getName().toLowerCase().endsWith(".jar"))
            {
                continue;
            }
            // The parent is this class's loader, so FunctionInterface and FunctionAnnotation
            // resolve to the same classes that the check below tests against.
            ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
            JarFile jarFile = new JarFile(jar);
            for (Enumeration<JarEntry> en = jarFile.entries(); en.hasMoreElements();)
            {
                String name = en.nextElement().getName();
                if (!name.endsWith(".class"))
                {
                    continue;
                }
                // An entry such as a/b/Fn.class becomes the class name a.b.Fn, with six characters
                // removed for ".class". Every class in the jar is loaded, and a failure stops the
                // scan with an exception.
                Class<?> c = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                if (FunctionInterface.class.isAssignableFrom(c) && c.isAnnotationPresent(FunctionAnnotation.class))
                {
                    // Classes in different jars that share a simple name overwrite each other, and
                    // the last one loaded wins.
                    customFunctions.put(c.getSimpleName(), (FunctionInterface) c.getDeclaredConstructor().newInstance());
                }
            }
            jarFile.close();
        }
    }
}
