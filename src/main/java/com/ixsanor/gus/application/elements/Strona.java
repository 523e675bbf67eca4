package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.dom4j.Element;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A page of the report, shown as one tab of the main pane. Its children are the sections
 * (Sekcja, MultiSekcja), stacked top to bottom in definition order. It sits in the report or in a
 * range (Zakres).
 */
public class Strona extends ReportElement
{
    public String          nazwa                  = "";
    /**
     * Parsed once into calcFormulaWidocznosci on the first evaluation; the literal "true" is not
     * parsed.
     */
    public String          formulaWidocznosci     = "true";
    public CalculationNode calcFormulaWidocznosci = null;
    /**
     * "D" builds the sections from the fields' default values, "R" keeps the values already
     * entered.
     */
    public String          generationMode         = "D";

    public Strona(String id, String tName, String tTip, ResourceMap resourceMap)
    {
        this.elementId = id;
        this.treeName = tName;
        this.toolTip = tTip;
    }

    /**
     * Reads the page's attributes and its sections. A section whose id is already used in the
     * report gets the suffix "#2", "#3" and so on, as fields do. Other children are skipped.
     */
    public void importXML(Element el)
    {
        nazwa = el.attributeValue("nazwa");
        treeName = "Strona ".concat(elementId).concat(": ").concat(nazwa);
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");

        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ApplicationView.class);
        for (Iterator i = el.elementIterator(); i.hasNext();)
        {
            Element sekcja = (Element) i.next();
            String s = sekcja.getName();
            String sekcjaId = sekcja.attributeValue("id");
            if (isSectionIdUsed(sekcjaId))
            {
                int count = 2;
                String orgId = sekcjaId;
                sekcjaId = orgId.concat("#").concat(Integer.toString(count));
                while (isSectionIdUsed(sekcjaId))
                {
                    count++;
                    sekcjaId = orgId.concat("#").concat(Integer.toString(count));
                }
            }
            if (s.equals("Sekcja"))
            {
                Sekcja newSekcja = new Sekcja(sekcjaId, "Sekcja ".concat(sekcjaId), "", resourceMap);
                addChild(newSekcja);
                newSekcja.elementNum = Integer.toString(getChildrenNames().indexOf(newSekcja.elementId));
                newSekcja.myType = "Sekcja";
                newSekcja.importXML(sekcja);
            }
            else if (s.equals("MultiSekcja"))
            {
                MultiSekcja newMulti = new MultiSekcja(sekcjaId, "Multisekcja ".concat(sekcjaId), "", resourceMap);
                addChild(newMulti);
                newMulti.elementNum = Integer.toString(getChildrenNames().indexOf(newMulti.elementId));
                newMulti.myType = "MultiSekcja";
                // MultiSekcja.importXML checks its idOut against multiMap, so it must be there
                // first.
                root.multiMap.put(sekcjaId, newMulti);
                newMulti.importXML(sekcja);
            }
        }
    }

    /**
     * True when a section of the report already has this id, or a multisection uses it as idOut.
     */
    private boolean isSectionIdUsed(String sekcjaId)
    {
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;
        if (root.externalMultiMap.containsKey(sekcjaId))
        {
            return (true);
        }
        for (Iterator i = root.childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = root.children.get((String) i.next());
            if (el instanceof Zakres)
            {
                for (Iterator j = el.childrenNames.iterator(); j.hasNext();)
                {
                    if (el.children.get((String) j.next()).children.containsKey(sekcjaId))
                    {
                        return (true);
                    }
                }
            }
            else if (el.children.containsKey(sekcjaId))
            {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Builds the page: a scroll pane whose view is a GridBagLayout panel holding the sections'
     * panels in column 0, one per row. Sekcja.redisplay, MultiSekcja.redisplay and the fields'
     * focus listeners rely on exactly this nesting. Hidden sections stay in the panel, invisible,
     * so that a redisplay can swap them.
     */
    public GUIObject generateGUIObject()
    {
        GridBagLayout gridbag = new GridBagLayout();
        JPanel dispPanel = new JPanel();
        dispPanel.setLayout(gridbag);
        GridBagConstraints c;
        int row = 0;

        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            GUIObject gui;
            if (el instanceof MultiSekcja)
            {
                MultiSekcja multi = (MultiSekcja) el;
                if (generationMode.equals("D"))
                {
                    gui = multi.generateGUIObject();
                }
                else
                {
                    // As in MultiSekcja.redisplay: an "R" build leaves the rows in newGUIs and
                    // returns the new GUI without storing it.
                    multi.generationMode = "R";
                    gui = multi.generateGUIObject();
                    multi.generationMode = "D";
                    multi.myGUIs = new ArrayList<GUIObject>(multi.newGUIs);
                    multi.newGUIs.clear();
                    multi.myGUI = gui;
                }
                multi.display();
            }
            else
            {
                Sekcja sekcja = (Sekcja) el;
                if (generationMode.equals("D"))
                {
                    gui = sekcja.generateGUIObject();
                }
                else
                {
                    // As in Sekcja.redisplay: an "R" build is not stored by the section.
                    sekcja.generationMode = "R";
                    gui = sekcja.generateGUIObject();
                    sekcja.generationMode = "D";
                    sekcja.myGUIs.set(0, gui);
                }
                sekcja.display();
            }
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = row++;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.ipadx = 1;
            c.ipady = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            gridbag.setConstraints((Component) gui.guiHandle, c);
            dispPanel.add((Component) gui.guiHandle);
        }

        // The filler below the sections takes the spare height, so they stay at the top.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.0;
        c.weighty = 1.0;
        Component comp = new JPanel();
        gridbag.setConstraints(comp, c);
        dispPanel.add(comp);

        // The filler to the right takes the spare width, so the sections stay at the left edge.
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 0.0;
        comp = new JPanel();
        gridbag.setConstraints(comp, c);
        dispPanel.add(comp);

        JScrollPane scrollPane = new JScrollPane(dispPanel);
        scrollPane.setName(nazwa);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        GUIObject gui = new GUIObject(scrollPane, dispPanel);
        myGUIs.clear();
        myGUIs.add(gui);
        display();
        return gui;
    }

    /**
     * Sets the page's visibility from its formula. A formula failing at run time leaves the page
     * visible.
     */
    public void display()
    {
        GUIObject gui = myGUIs.get(0);
        if (formulaWidocznosci.equals("true"))
        {
            gui.visible = true;
        }
        else
        {
            if (calcFormulaWidocznosci == null)
            {
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null, ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res;
            try
            {
                res = (Boolean) calcFormulaWidocznosci.calculateValue(0);
            }
            catch (RuntimeException ex)
            {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
    }

    /**
     * Recalculates the formula fields of every section of the page.
     */
    public void recalculate()
    {
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            ReportElement el = children.get((String) i.next());
            if (el instanceof MultiSekcja)
            {
                ((MultiSekcja) el).recalculate();
            }
            else
            {
                ((Sekcja) el).recalculate();
            }
        }
    }

    /**
     * Rebuilds the page keeping the entered values, shows the tabs again and moves the focus to
     * the next visible field after the caller on this page, wrapping round to its top.
     */
    public void redisplay(ReportElement caller, int callerIndex)
    {
        generationMode = "R";
        generateGUIObject();
        generationMode = "D";
        ApplicationApp.getApplicationView().sprawozdanie.displayRange();
        if (myGUIs.get(0).visible)
        {
            ArrayList<Strona> pages = new ArrayList<Strona>();
            pages.add(this);
            focusNextField(pages, caller, callerIndex);
        }
    }

    /**
     * Moves the focus to the first visible field after the caller (row callerIndex) on the given
     * pages, taking the fields in display order, a multisection row by row, and wrapping round to
     * the first page. The tab of that field's page is selected. Captions take no focus and are
     * passed over. A caller not found on these pages leaves the focus unchanged.
     */
    static void focusNextField(ArrayList<Strona> pages, ReportElement caller, int callerIndex)
    {
        boolean found = false;
        Strona firstPage = null;
        GUIObject firstGUI = null;
        for (Strona page : pages)
        {
            for (Iterator i = page.childrenNames.iterator(); i.hasNext();)
            {
                ReportElement section = page.children.get((String) i.next());
                boolean sectionVisible;
                int rows = 1;
                if (section instanceof MultiSekcja)
                {
                    sectionVisible = ((MultiSekcja) section).myGUI.visible;
                    rows = ((MultiSekcja) section).currentNumOfSections;
                }
                else
                {
                    sectionVisible = section.myGUIs.get(0).visible;
                }
                for (int x = 0; x < rows; x++)
                {
                    for (Iterator j = section.childrenNames.iterator(); j.hasNext();)
                    {
                        ReportElement field = section.children.get((String) j.next());
                        boolean visible = sectionVisible && !field.myType.equals("PoleNapis")
                                && !field.myGUIs.isEmpty() && field.myGUIs.get(x).visible;
                        if (found && visible)
                        {
                            focusField(page, field.myGUIs.get(x));
                            return;
                        }
                        if (visible && firstGUI == null)
                        {
                            firstPage = page;
                            firstGUI = field.myGUIs.get(x);
                        }
                        if (field == caller && x == callerIndex)
                        {
                            found = true;
                        }
                    }
                }
            }
        }
        if (found && firstGUI != null)
        {
            focusField(firstPage, firstGUI);
        }
    }

    /**
     * A component held in a JPanel gets the focus on its first child, the actual editor.
     */
    private static void focusField(Strona page, GUIObject gui)
    {
        ApplicationApp.getApplicationView().getMainPane().setSelectedComponent((Component) page.myGUIs.get(0).guiHandle);
        if (gui.componentHandle instanceof JPanel)
        {
            ((Container) gui.componentHandle).getComponent(0).requestFocus();
        }
        else
        {
            ((Component) gui.componentHandle).requestFocus();
        }
    }
}
