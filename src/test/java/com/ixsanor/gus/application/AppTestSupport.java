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
import javax.swing.text.JTextComponent;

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

    /** The button of that text inside the container. */
    protected static AbstractButton button(Container c, String text)
    {
        return findButton(c, text);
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

    /**
     * Types the text into the field's row as a user would: shows its page, puts the focus in it,
     * replaces its text and moves the focus on, which stores the value.
     */
    protected static void type(String elementId, int index, String text) throws Exception
    {
        ReportElement f = field(elementId);
        JTextComponent c = onEdt(() -> (JTextComponent) f.myGUIs.get(index).componentHandle);
        onEdt(() -> {
            view.getMainPane().setSelectedComponent((Component) f.parent.parent.myGUIs.get(0).guiHandle);
            return null;
        });
        // Under Xvfb with no window manager a closed dialog leaves no window focused; a click in
        // the field brings the frame back.
        waitFor("the focus in " + elementId, () -> {
            if (c.isFocusOwner()) return true;
            view.getFrame().toFront();
            c.requestFocus();
            return false;
        });
        onEdt(() -> {
            c.setText(text);
            c.transferFocus();
            return null;
        });
        waitFor("the focus to leave " + elementId, () -> !c.isFocusOwner());
    }

    /** Shows the page of the field. */
    protected static void showPage(String elementId) throws Exception
    {
        ReportElement f = field(elementId);
        onEdt(() -> {
            view.getMainPane().setSelectedComponent((Component) f.parent.parent.myGUIs.get(0).guiHandle);
            return null;
        });
    }

    /** Shows the field's page and puts the focus in its row, as a click would; returns the row's text component. */
    protected static JTextComponent focus(String elementId, int index) throws Exception
    {
        showPage(elementId);
        JTextComponent c = onEdt(() -> (JTextComponent) field(elementId).myGUIs.get(index).componentHandle);
        waitFor("the focus in " + elementId, () -> {
            if (c.isFocusOwner()) return true;
            view.getFrame().toFront();
            c.requestFocus();
            return false;
        });
        return c;
    }

    /** Waits for a window of that class to show and returns it. */
    protected static <T extends Window> T window(Class<T> type) throws Exception
    {
        AtomicReference<T> found = new AtomicReference<T>();
        waitFor("a window " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
            {
                if (type.isInstance(w) && w.isShowing()) found.set(type.cast(w));
            }
            return found.get() != null;
        });
        return found.get();
    }
}
