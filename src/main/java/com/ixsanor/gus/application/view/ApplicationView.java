package com.ixsanor.gus.application.view;

import com.ixsanor.gus.application.commons.SSLService;
import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.Sekcja;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.tasks.ReportLoadingTask;
import com.ixsanor.gus.application.utils.ExportData;
import com.ixsanor.gus.application.utils.ImportData;
import com.ixsanor.gus.application.validation.ErrorList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;

/**
 * The main window: the pages of the report as tabs above the list of validation errors, the menus
 * Plik, Widok and Pomoc, and a status bar with the messages of the loading task.
 */
public class ApplicationView extends FrameView
{
    public static Color    errorBkColor                = new Color(255, 190, 190);
    public static Color    warningBkColor              = new Color(255, 240, 170);
    public static Color    disabledBkColor             = new Color(225, 225, 225);
    public static Color    disabledErrorBkColor        = new Color(225, 180, 180);
    public static Color    disabledWarningBkColor      = new Color(225, 215, 165);

    public Sprawozdanie    sprawozdanie                = null;
    public ResourceMap     resourceMap                 = null;
    public ErrorList       errorList                   = new ErrorList();

    /**
     * "Sprawozdanie", "Zakres", "Strona", "Sekcja", "MultiSekcja" or "Pole": what the main pane
     * shows, which decides how a field change redisplays.
     */
    public String          displayMode                 = "Sprawozdanie";
    /**
     * "Sprawozdanie" for the whole report, or the elementId of the Zakres chosen in Widok.
     */
    public String          selectedRangeName           = "Sprawozdanie";
    public boolean         redisplayAfterRecalculation = true;

    // set by the loading task from config.xml
    public boolean         personalizacja              = false;
    public boolean         spersonalizowano            = false;
    public boolean         instrukcja_personalizacji   = false;
    public boolean         dane_kontaktowe             = false;
    public boolean         aktywacja_konta             = false;
    public boolean         instrukcja                  = false;
    public boolean         objasnienia                 = false;
    public boolean         cel_badania                 = false;
    public boolean         podstawa_prawna             = false;
    public boolean         zakres_podmiotowy           = false;
    /**
     * The https address that the report is sent to; empty leaves SSLService its built-in host.
     */
    public String          adres                       = "";
    /**
     * Name suggested for saved data, with a {fieldId} placeholder that ExportData fills.
     */
    public String          nazwaPlikuRaportu           = "";
    public String          regon                       = "";

    public ImageIcon       infoIcon;
    public ImageIcon       dictIcon;
    public ImageIcon       multiAdd;
    public ImageIcon       multiRemove;
    public ImageIcon       multiSelect;
    public ImageIcon       multiSort;

    private JTabbedPane    mainPane                    = new JTabbedPane();
    private JSplitPane     splitPane;
    private JLabel         statusMessageLabel          = new JLabel(" ");
    private JMenu          menuWidok                   = new JMenu("Widok");
    private JMenu          menuPomoc                   = new JMenu("Pomoc");
    private JMenuItem      itemWczytaj                 = new JMenuItem("Wczytaj dane");
    private JMenuItem      itemZapisz                  = new JMenuItem("Zapisz dane");
    private JMenuItem      itemSprawdzSekcje           = new JMenuItem("Sprawdź poprawność sekcji");
    private JMenuItem      itemSprawdzSprawozdanie     = new JMenuItem("Sprawdź poprawność sprawozdania");
    private JMenuItem      itemWyslij                  = new JMenuItem("Wyślij sprawozdanie");
    /**
     * Set by configureMenus at the end of loading; until then there is no state worth saving.
     */
    private boolean        reportLoaded                = false;

    /**
     * Runs before ApplicationApp stores the view, so nothing here may reach the view through
     * ApplicationApp.getApplicationView().
     */
    public ApplicationView(ApplicationApp app)
    {
        super(app);
        resourceMap = app.getContext().getResourceMap(ApplicationView.class);
        infoIcon = resourceMap.getImageIcon("Icons.infoIcon");
        dictIcon = resourceMap.getImageIcon("Icons.dictIcon");
        multiAdd = resourceMap.getImageIcon("Icons.multiAdd");
        multiRemove = resourceMap.getImageIcon("Icons.multiRemove");
        multiSelect = resourceMap.getImageIcon("Icons.multiSelect");
        multiSort = resourceMap.getImageIcon("Icons.multiSort");

        // message panel: may shrink to nothing, so that the divider can close it
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(new JLabel(" Błędy i ostrzeżenia"), BorderLayout.NORTH);
        messagePanel.add(new JScrollPane(errorList), BorderLayout.CENTER);
        messagePanel.setMinimumSize(new Dimension(0, 0));
        messagePanel.setPreferredSize(new Dimension(1000, 150));

        // The loading task hides the tabs while it builds them; in a panel of their own this does
        // not move the divider. With no preferred height of its own, resetting the divider gives
        // the message panel its preferred height and the pages the rest.
        JPanel pagesPanel = new JPanel(new BorderLayout());
        pagesPanel.add(mainPane, BorderLayout.CENTER);
        pagesPanel.setPreferredSize(new Dimension(0, 0));
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pagesPanel, messagePanel);
        splitPane.setResizeWeight(1.0);
        splitPane.setOneTouchExpandable(true);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(splitPane, BorderLayout.CENTER);
        mainPanel.setPreferredSize(new Dimension(1000, 700));
        setComponent(mainPanel);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(new JSeparator(), BorderLayout.NORTH);
        statusMessageLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        statusPanel.add(statusMessageLabel, BorderLayout.CENTER);
        setStatusBar(statusPanel);

        setMenuBar(createMenuBar());
        getFrame().setTitle("Sprawozdanie");
    }

    public JTabbedPane getMainPane()
    {
        return mainPane;
    }

    public JSplitPane getSplitPane()
    {
        return splitPane;
    }

    public JMenu getMenuWidok()
    {
        return menuWidok;
    }

    /**
     * Plik's report items stay disabled until configureMenus; Pomoc until an instruction is set.
     */
    private JMenuBar createMenuBar()
    {
        JMenu menuPlik = new JMenu("Plik");
        itemWczytaj.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ImportData imp = ImportData.getInstance();
                imp.chooseFile(sprawozdanie, getFrame());
                imp.read(sprawozdanie, getFrame(), false);
            }
        });
        itemZapisz.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ExportData exp = ExportData.getInstance();
                exp.chooseFile(sprawozdanie, getFrame());
                exp.write(sprawozdanie, getFrame(), false);
            }
        });
        itemSprawdzSekcje.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                verifyFocusedSection();
            }
        });
        itemSprawdzSprawozdanie.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                sprawozdanie.verify();
            }
        });
        itemWyslij.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                sendReport();
            }
        });
        JMenuItem itemZakoncz = new JMenuItem("Zakończ");
        itemZakoncz.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The exit listener asks first and casts the source to a Component.
                getApplication().exit(new EventObject(getFrame()));
            }
        });
        itemWczytaj.setEnabled(false);
        itemZapisz.setEnabled(false);
        itemSprawdzSekcje.setEnabled(false);
        itemSprawdzSprawozdanie.setEnabled(false);
        itemWyslij.setEnabled(false);
        menuPlik.add(itemWczytaj);
        menuPlik.add(itemZapisz);
        menuPlik.addSeparator();
        menuPlik.add(itemSprawdzSekcje);
        menuPlik.add(itemSprawdzSprawozdanie);
        menuPlik.addSeparator();
        menuPlik.add(itemWyslij);
        menuPlik.addSeparator();
        menuPlik.add(itemZakoncz);

        menuPomoc.setEnabled(false);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menuPlik);
        menuBar.add(menuWidok);
        menuBar.add(menuPomoc);
        return menuBar;
    }

    /**
     * Sets the wait cursor and loads the report in the background; the task restores the cursor
     * when done, and its messages go to the status bar.
     */
    public void loadConfiguration()
    {
        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ReportLoadingTask task = new ReportLoadingTask((ApplicationApp) getApplication());
        task.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if ("message".equals(evt.getPropertyName()))
                {
                    statusMessageLabel.setText((String) evt.getNewValue());
                }
            }
        });
        getApplication().getContext().getTaskService().execute(task);
    }

    /**
     * Enables the report's items once it has loaded. Sending waits for the personalization when
     * config.xml asks for one.
     */
    public void configureMenus()
    {
        reportLoaded = true;
        itemWczytaj.setEnabled(true);
        itemZapisz.setEnabled(true);
        itemSprawdzSekcje.setEnabled(true);
        itemSprawdzSprawozdanie.setEnabled(true);
        itemWyslij.setEnabled(!personalizacja || spersonalizowano);
    }

    /**
     * One Pomoc item per instruction that config.xml sets; each opens <flag>.pdf from the data
     * folder.
     */
    public void configureInstructionMenus()
    {
        menuPomoc.removeAll();
        addInstructionItem(instrukcja_personalizacji, "instrukcja_personalizacji", "Instrukcja personalizacji");
        addInstructionItem(dane_kontaktowe, "dane_kontaktowe", "Dane kontaktowe");
        addInstructionItem(aktywacja_konta, "aktywacja_konta", "Aktywacja konta");
        addInstructionItem(instrukcja, "instrukcja", "Instrukcja");
        addInstructionItem(objasnienia, "objasnienia", "Objaśnienia");
        addInstructionItem(cel_badania, "cel_badania", "Cel badania");
        addInstructionItem(podstawa_prawna, "podstawa_prawna", "Podstawa prawna");
        addInstructionItem(zakres_podmiotowy, "zakres_podmiotowy", "Zakres podmiotowy");
        menuPomoc.setEnabled(menuPomoc.getItemCount() > 0);
    }

    private void addInstructionItem(boolean shown, String name, String text)
    {
        if (!shown)
        {
            return;
        }
        final File file = new File(ApplicationApp.getAppPath(), name.concat(".pdf"));
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    Desktop.getDesktop().open(file);
                }
                catch (Exception ex)
                {
                    // no desktop, no viewer or no file
                    JOptionPane.showMessageDialog(getFrame(), "Nie można otworzyć pliku " + file.getPath(),
                            "Pomoc", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        menuPomoc.add(item);
    }

    /**
     * Writes all of the report's data to currentState.xml in the data folder, which the loading
     * task restores at the next start.
     */
    public void exportCurrentStateFile()
    {
        if (sprawozdanie == null || !reportLoaded)
        {
            return;
        }
        ExportData exp = ExportData.getInstance();
        exp.chosenFileName = new File(ApplicationApp.getAppPath(), "currentState.xml").getPath();
        exp.write(sprawozdanie, getFrame(), true);
    }

    /**
     * Verifies the Sekcja or MultiSekcja holding the field that has the focus (the menu does not
     * take it).
     */
    private void verifyFocusedSection()
    {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (owner != null)
        {
            for (ReportElement field : sprawozdanie.fieldMap.values())
            {
                for (GUIObject gui : field.myGUIs)
                {
                    if (gui.componentHandle instanceof Component
                            && SwingUtilities.isDescendingFrom(owner, (Component) gui.componentHandle))
                    {
                        if (field.parent instanceof MultiSekcja)
                        {
                            ((MultiSekcja) field.parent).verify();
                        }
                        else
                        {
                            ((Sekcja) field.parent).verify();
                        }
                        return;
                    }
                }
            }
        }
        JOptionPane.showMessageDialog(getFrame(), "Wybierz pole w sekcji, którą chcesz sprawdzić.",
                "Sprawdzenie poprawności sekcji", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Checks the report, saves its data as Zapisz dane does and posts the saved file to adres
     * over https, once SSLService has the server's certificate.
     */
    private void sendReport()
    {
        if (!sprawozdanie.verify())
        {
            return;
        }
        ExportData exp = ExportData.getInstance();
        exp.chooseFile(sprawozdanie, getFrame());
        if (exp.chosenFileName.length() == 0)
        {
            return;
        }
        exp.write(sprawozdanie, getFrame(), false);
        File file = new File(exp.chosenFileName);

        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String msg;
        int type = JOptionPane.ERROR_MESSAGE;
        try
        {
            SSLService ssl = new SSLService(adres);
            if (!ssl.startSSLService())
            {
                msg = "Nie udało się nawiązać bezpiecznego połączenia z serwerem: " + ssl.resultMessage;
            }
            else
            {
                HttpURLConnection con = (HttpURLConnection) new URL(adres).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/xml");
                con.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                OutputStream out = con.getOutputStream();
                Files.copy(file.toPath(), out);
                out.close();
                int code = con.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK)
                {
                    msg = "Sprawozdanie zostało wysłane i przyjęte przez serwer.";
                    type = JOptionPane.INFORMATION_MESSAGE;
                }
                else
                {
                    msg = "Serwer nie przyjął sprawozdania (" + code + " " + con.getResponseMessage() + ").";
                }
                con.disconnect();
            }
        }
        catch (IOException ex)
        {
            msg = "Wysłanie sprawozdania nie powiodło się: " + ex.getMessage();
        }
        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showMessageDialog(getFrame(), msg, "Wysłanie sprawozdania", type);
    }
}
