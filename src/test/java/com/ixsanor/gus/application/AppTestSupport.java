package com.ixsanor.gus.application;

import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Starts the real program in the working folder (a copy of sample/, see pom.xml) and drives it
 * as a user would: menu items, dialogs, fields.
 */
public abstract class AppTestSupport
{
    protected static ApplicationView view;

    /** Starts the program and waits until the report is shown. */
    protected static void startProgram() throws Exception
    {
        ApplicationApp.main(new String[0]);
        waitFor("the report to load", () -> ApplicationApp.getApplicationView() != null
                && ApplicationApp.getApplicationView().sprawozdanie != null
                && menuItem("Zapisz dane").isEnabled());
        view = ApplicationApp.getApplicationView();
        onEdt(() -> null);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            if (onEdt(condition)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static <T> T onEdt(Callable<T> job) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(job.call());
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    protected static JMenuItem menuItem(String text)
    {
        return findMenuItem(ApplicationApp.getApplicationView().getFrame().getJMenuBar(), text);
    }

    private static JMenuItem findMenuItem(MenuElement menu, String text)
    {
        for (MenuElement sub : menu.getSubElements())
        {
            if (sub instanceof JMenuItem && text.equals(((JMenuItem) sub).getText())) return (JMenuItem) sub;
            JMenuItem found = findMenuItem(sub, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Chooses a menu item without waiting for it, so that a test can answer its dialogs. */
    protected static void choose(String menuText)
    {
        JMenuItem item = menuItem(menuText);
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /** Waits for a modal dialog and returns it. */
    protected static JDialog dialog() throws Exception
    {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitFor("a dialog", () -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) found.set((JDialog) w);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Answers the next dialog with the button of that text; returns the dialog's message. */
    protected static String answer(String button) throws Exception
    {
        JDialog d = dialog();
        String message = onEdt(() -> {
            JOptionPane pane = find(d, JOptionPane.class);
            return pane == null ? "" : String.valueOf(pane.getMessage());
        });
        AbstractButton b = onEdt(() -> findButton(d, button));
        SwingUtilities.invokeLater(() -> b.doClick());
        waitFor("the dialog to close", () -> !d.isShowing());
        return message;
    }

    /** Answers the next file dialog with the given file. */
    protected static void chooseFile(File file) throws Exception
    {
        JDialog d = dialog();
        JFileChooser chooser = onEdt(() -> find(d, JFileChooser.class));
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor("the file dialog to close", () -> !d.isShowing());
    }

    private static AbstractButton findButton(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton found = findButton((Container) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container)
            {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The report's field of that elementId. */
    protected static ReportElement field(String elementId)
    {
        return view.sprawozdanie.fieldMap.get(elementId);
    }
}
