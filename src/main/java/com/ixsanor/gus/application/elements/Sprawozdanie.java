package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.Utils;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;

import org.dom4j.Element;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Root of the report tree. Its children are the ranges (Zakres) and the pages (Strona) placed
 * directly in the report, in definition order; it keeps the registers of all fields and
 * multisections and shows the pages of the selected range as tabs of the view's main pane.
 */
public class Sprawozdanie extends ReportElement
{
    public String                          nazwa            = "";
    public String                          symbol           = "";
    public String                          wersja           = "";
    /**
     * "D" builds every page from the fields' default values, "R" rebuilds them keeping the values
     * already entered; passed down to the pages and sections.
     */
    public String                          generationMode   = "D";
    public boolean                         hasBeenError     = false;
    public boolean                         hasBeenWarning   = false;
    /**
     * Internal identifiers (elementId) of all fields of the report.
     */
    public ArrayList<String>               fieldList        = new ArrayList<String>();
    public Hashtable<String, ReportElement> fieldMap        = new Hashtable<String, ReportElement>();
    /**
     * External identifiers (idOut) mapped to the internal elementId of the field or multisection.
     */
    public Hashtable<String, String>       externalFieldMap = new Hashtable<String, String>();
    public Hashtable<String, String>       externalMultiMap = new Hashtable<String, String>();
    public Hashtable<String, MultiSekcja>  multiMap         = new Hashtable<String, MultiSekcja>();

    public Sprawozdanie(String id, String tName, String tTip, ResourceMap resourceMap)
    {
        this.elementId = id;
        this.treeName = tName;
        this.toolTip = tTip;
    }

    /**
     * Reads the ranges and pages of the report from the document root, which is either the
     * Sprawozdanie element itself or a wrapper holding it. Other children are skipped.
     */
    public void importXML(Element current)
    {
        Element el;
        if (current.getName().equals("Sprawozdanie"))
        {
            el = current;
        }
        else
        {
            el = current.element("Sprawozdanie");
        }

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ApplicationView.class);
        for (Iterator i = el.elementIterator(); i.hasNext();)
        {
            Element child = (Element) i.next();
            String childId = child.attributeValue("id");
            // The child is registered before its own import, so the sections below it can find
            // the whole tree through the view's report.
            if (child.getName().equals("Zakres"))
            {
                Zakres newZakres = new Zakres(childId, "Zakres ".concat(childId), "", resourceMap);
                addChild(newZakres);
                newZakres.elementNum = Integer.toString(getChildrenNames().indexOf(newZakres.elementId));
                newZakres.myType = "Zakres";
                newZakres.importXML(child);
            }
            else if (child.getName().equals("Strona"))
            {
                Strona newStrona = new Strona(childId, "Strona ".concat(childId), "", resourceMap);
                addChild(newStrona);
                newStrona.elementNum = Integer.toString(getChildrenNames().indexOf(newStrona.elementId));
                newStrona.myType = "Strona";
                newStrona.importXML(child);
            }
        }
    }

    /**
     * Fills the Widok menu: one item for the whole report and one for each range. Choosing an
     * item selects that range and shows its pages.
     */
    public void setupView()
    {
        JMenu menu = ApplicationApp.getApplicationView().getMenuWidok();
        menu.removeAll();
        ButtonGroup group = new ButtonGroup();
        addRangeItem(menu, group, "Całe sprawozdanie", Utils.Sprawozdanie);
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            if (el instanceof Zakres)
            {
                addRangeItem(menu, group, ((Zakres) el).nazwa, el.elementId);
            }
        }
        menu.setEnabled(true);
    }

    private void addRangeItem(JMenu menu, ButtonGroup group, String title, final String rangeName)
    {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(title, rangeName.equals(ApplicationApp.getApplicationView().selectedRangeName));
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ApplicationApp.getApplicationView().selectedRangeName = rangeName;
                displayRange();
            }
        });
        group.add(item);
        menu.add(item);
    }

    /**
     * Builds every range and page, and through them every section, in the current generationMode.
     * The report's own GUI object stands for the view's main pane.
     */
    public GUIObject generateGUIObject()
    {
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            if (el instanceof Zakres)
            {
                ((Zakres) el).generationMode = generationMode;
                ((Zakres) el).generateGUIObject();
            }
            else
            {
                ((Strona) el).generationMode = generationMode;
                ((Strona) el).generateGUIObject();
            }
        }
        JTabbedPane mainPane = ApplicationApp.getApplicationView().getMainPane();
        GUIObject gui = new GUIObject(mainPane, mainPane);
        myGUIs.add(gui);
        return gui;
    }

    /**
     * Recalculates the formula fields of every section of the report.
     */
    public void recalculate()
    {
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            if (el instanceof Zakres)
            {
                for (Iterator j = el.childrenNames.iterator(); j.hasNext();)
                {
                    ((Strona) el.children.get((String) j.next())).recalculate();
                }
            }
            else
            {
                ((Strona) el).recalculate();
            }
        }
    }

    /**
     * The visible pages of the selected range in definition order: the pages placed directly in
     * the report and those of the visible ranges that are in the selected range.
     */
    ArrayList<Strona> rangePages()
    {
        ArrayList<Strona> pages = new ArrayList<Strona>();
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            if (!el.myGUIs.get(0).visible || !Utils.isElementInRange(el))
            {
                continue;
            }
            if (el instanceof Zakres)
            {
                for (Iterator j = el.childrenNames.iterator(); j.hasNext();)
                {
                    ReportElement page = el.children.get((String) j.next());
                    if (page.myGUIs.get(0).visible)
                    {
                        pages.add((Strona) page);
                    }
                }
            }
            else
            {
                pages.add((Strona) el);
            }
        }
        return pages;
    }

    /**
     * Shows the pages of the selected range as the tabs of the main pane, titled with their names.
     * The tab at the previously selected position stays selected when there still is one.
     */
    public void displayRange()
    {
        JTabbedPane mainPane = ApplicationApp.getApplicationView().getMainPane();
        int selected = mainPane.getSelectedIndex();
        mainPane.removeAll();
        // Laying out the empty pane makes it forget the removed page. Otherwise, when the focus
        // was in that page, the tabbed pane hands it to the first field of the new one, whose
        // input verifier then reports it once the focus moves on.
        mainPane.validate();
        for (Strona page : rangePages())
        {
            mainPane.addTab(page.nazwa, (Component) page.myGUIs.get(0).guiHandle);
        }
        if (selected > -1 && selected < mainPane.getTabCount())
        {
            mainPane.setSelectedIndex(selected);
        }
        mainPane.validate();
        mainPane.repaint();
    }

    /**
     * Rebuilds the whole report keeping the entered values, shows it again and moves the focus to
     * the next visible field after the caller.
     */
    public void redisplay(ReportElement caller, int callerIndex)
    {
        myGUIs.clear();
        generationMode = "R";
        generateGUIObject();
        generationMode = "D";
        displayRange();
        Strona.focusNextField(rangePages(), caller, callerIndex);
    }

    /**
     * Validates in mode "A" every visible field of the visible sections on the pages of the
     * selected range, each row of a multisection, into the error list, and sums up in a dialog.
     *
     * @return true when the report has no errors (warnings allowed)
     */
    public boolean verify()
    {
        hasBeenError = false;
        hasBeenWarning = false;
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        for (Strona page : rangePages())
        {
            for (Iterator i = page.childrenNames.iterator(); i.hasNext();)
            {
                ReportElement section = page.children.get((String) i.next());
                int rows = 1;
                if (section instanceof MultiSekcja)
                {
                    if (!((MultiSekcja) section).myGUI.visible)
                    {
                        continue;
                    }
                    rows = ((MultiSekcja) section).currentNumOfSections;
                }
                else if (!section.myGUIs.get(0).visible)
                {
                    continue;
                }
                for (int index = 0; index < rows; index++)
                {
                    for (Iterator j = section.childrenNames.iterator(); j.hasNext();)
                    {
                        ReportElement field = section.children.get((String) j.next());
                        // Captions are never validated.
                        if (field.myType.equals("PoleNapis") || field.myGUIs.isEmpty() || !field.myGUIs.get(index).visible)
                        {
                            continue;
                        }
                        field.setDefaultBkColor(index);
                        ArrayList<ValidationError> list = field.validateField(index, "A");
                        if (list.size() > 0)
                        {
                            ApplicationApp.getApplicationView().errorList.addFieldNewErrorList(field, index, field.myType, list);
                        }
                    }
                }
            }
        }

        // Summary of the check
        ApplicationView view = ApplicationApp.getApplicationView();
        Object[] options = { "OK" };
        if (hasBeenError || hasBeenWarning)
        {
            // A collapsed message panel is opened so that the listed errors can be seen.
            if (view.getSplitPane().getDividerLocation() >= view.getSplitPane().getMaximumDividerLocation())
            {
                view.getSplitPane().resetToPreferredSizes();
            }
        }
        if (hasBeenError)
        {
            JOptionPane.showOptionDialog(view.getMainPane(), "Sprawozdanie zawiera błędy i nie może być wysłane",
                    "Informacja o sprawdzeniu poprawności sprawozdania", JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, null);
        }
        else if (hasBeenWarning)
        {
            JOptionPane.showOptionDialog(view.getMainPane(), "Sprawozdanie jest poprawne (zawiera jedynie błędy uznaniowe)",
                    "Informacja o sprawdzeniu poprawności sprawozdania", JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, null);
        }
        else
        {
            JOptionPane.showOptionDialog(view.getMainPane(), "Sprawozdanie jest poprawne",
                    "Informacja o sprawdzeniu poprawności sprawozdania", JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, null);
            // The message panel is collapsed by moving the divider past its maximum location.
            if (view.getSplitPane().getDividerLocation() < view.getSplitPane().getMaximumDividerLocation())
            {
                view.getSplitPane().setDividerLocation(view.getSplitPane().getMaximumDividerLocation() + view.getSplitPane().getDividerSize());
            }
        }
        return !hasBeenError;
    }
}
