/*
 * Starts the Swing desktop application and decides where its data lives. startup takes the
 * application name from the jar it runs from and resolves the data directory. It then builds the
 * main view, runs the function scan, shows the frame and moves the split pane divider to its far
 * end. The data directory comes from the first of three sources that works: an environment
 * variable named after the application, the first line of install.cfg in the working directory, or
 * the working directory itself. It is kept in envVars, which getAppPath reads for AppProperties.
 * After startup, ready loads the saved configuration, and an exit listener asks for confirmation
 * and exports the current state before shutdown.
 */
package com.ixsanor.gus.application.view;

import com.ixsanor.gus.application.dynamiccode.FunctionScaner;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class ApplicationApp extends SingleFrameApplication
{
    /**
     * Set once in startup and null before it, so getApplicationView callers such as the exit
     * listener rely on startup having run.
     */
    private static ApplicationView applicationView;
    private static Properties      envVars = new Properties();
    /**
     * Used as is unless the code runs from a jar; the data key is this name plus "_APP_DATA".
     */
    private static String          appName = "APPLICATION";

    public static ApplicationView getApplicationView()
    {
        return applicationView;
    }

    public static String getAppPath()
    {
        // Null until startup has stored a data path.
        return envVars.getProperty(appName.concat("_APP_DATA"));
    }

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup()
    {
        // adding exit listener
        this.addExitListener(new ExitListener()
        {
            public boolean canExit(EventObject e)
            {
                // The event source is cast to Component so it can parent the dialog.
                Component source = (Component) e.getSource();
                Object[] options =
                { "TAK", "NIE" };
                // Only the first button, "TAK" at index 0, equals YES_OPTION; choosing "NIE"
                // returns 1 and closing the dialog returns CLOSED_OPTION, and both cancel the
                // exit.
                return JOptionPane.showOptionDialog(source,
                        "<HTML><B>Przed wyjściem z aplikacji pamiętaj o zapisaniu danych do pliku.</B><BR>" +
                        "Czy chcesz teraz wyjść z aplikacji?", // message
                        "Wyjście z aplikacji", // title
                        JOptionPane.DEFAULT_OPTION, // buttons come from options
                        JOptionPane.WARNING_MESSAGE, // Icon
                        null, // no custom Icon
                        options, // Yes/No button names
                        options[0]) == JOptionPane.YES_OPTION; // default selection
            }

            public void willExit(EventObject e)
            {
                // Runs only after canExit has returned true for this exit.
                ApplicationApp.getApplicationView().exportCurrentStateFile();
            }
        });

        // For a location ending in "/lib/tool.jar", lastIndexOf keeps "/tool.jar" and the name
        // becomes "tool", giving the key "tool_APP_DATA". A name with more dots is cut at the
        // first one, so "/my.tool.jar" gives "my". A classes directory URL ends in "/", so no
        // ".jar" is found and the default name stays.
        String source = ApplicationApp.class.getProtectionDomain().getCodeSource().getLocation().toString();
        source = source.substring(source.lastIndexOf("/"));
        if (source.contains(".jar")) appName = source.substring(1, source.indexOf("."));

        // data path: environment variable <appName>_APP_DATA, then install.cfg, then the current directory
        Process p = null;
        String line = "";
        boolean found = false;

        try
        {
            // Lists the environment through the Windows "set" command, which prints NAME=value
            // lines; where cmd.exe cannot be started, exec throws IOException, found stays false
            // and the next source is tried.
            p = Runtime.getRuntime().exec("cmd.exe /c set");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = br.readLine()) != null)
            {
                // Splits at the first '=', so a value may itself contain '='. For example
                // "tool_APP_DATA=C:\data" gives that key and "C:\data". The key match is
                // case-sensitive.
                int idx = line.indexOf('=');
                String key = line.substring(0, idx);
                String value = line.substring(idx + 1);
                if (key.equals(appName.concat("_APP_DATA")))
                {
                    envVars.setProperty(key, value);
                    found = true;
                    break;
                }
            }
            br.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
            // Closing every stream and destroying the process releases the child process once the
            // wanted line has been read or the output is exhausted.
            p.destroy();
        }
        catch (IOException ex)
        {
            System.out.println("Błąd wczytania zmiennej środowiskowej: EDYTOR_APP_DATA");
        }

        if (!found)
        {
            try
            {
                // Only the first line is used, taken as the path with no trimming; an empty file
                // leaves found false.
                BufferedReader in = new BufferedReader(new FileReader("./install.cfg"));
                String str;
                if ((str = in.readLine()) != null)
                {
                    found = true;
                    envVars.setProperty(appName.concat("_APP_DATA"), str);
                }
                in.close();
            }
            catch (IOException e)
            {
            }
        }
        if (!found)
        {
            String cur = null;
            try
            {
                cur = new File(".").getCanonicalPath();
            }
            catch (IOException ex)
            {
            }
            // Last fallback: the canonical form of the working directory.
            envVars.setProperty(appName.concat("_APP_DATA"), cur);
        }

        // The view must exist before the scan, show and ready, and before the exit listener can
        // fire.
        applicationView = new ApplicationView(this);
        try
        {
            // Scan failures are ignored so the window still opens.
            FunctionScaner.getInstance().scan();
        }
        catch (Exception ex)
        {
        }
        show(applicationView);
        // When the divider is short of its maximum, it is set to the maximum plus the divider
        // width, which pushes it past the end and collapses the second pane.
        if (getApplicationView().getSplitPane().getDividerLocation() < getApplicationView().getSplitPane().getMaximumDividerLocation())
        {
            getApplicationView().getSplitPane()
                    .setDividerLocation(getApplicationView().getSplitPane().getMaximumDividerLocation() + getApplicationView().getSplitPane().getDividerSize());
        }
    }

    /**
     * No additional configuration of the specified window is done.
     * 
     * @see org.jdesktop.application.Application#configureWindow(Window)
     */
    @Override
    protected void configureWindow(Window root)
    {
    }

    /**
     * A convenient static getter for the application instance.
     * 
     * @return the instance of ApplicationApp
     */
    public static ApplicationApp getApplication()
    {
        return Application.getInstance(ApplicationApp.class);
    }

    /**
     * Called after startup has completed; loads the saved configuration.
     */
    @Override
    protected void ready()
    {
        // The framework calls ready after startup, so applicationView is set by then.
        applicationView.loadConfiguration();
    }

    /**
     * Shows the main view.
     */
    public void startDemo()
    {
        show(applicationView);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args)
    {
        // launch runs startup and then ready.
        launch(ApplicationApp.class, args);
    }
}
