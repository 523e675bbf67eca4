package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A range of the report: a group of pages (Strona) that the Widok menu can show on their own,
 * together with the pages placed directly in the report. The view's selectedRangeName holds its
 * elementId while it is selected.
 */
public class Zakres extends ReportElement
{
    public String          nazwa                  = "";
    /**
     * Parsed once into calcFormulaWidocznosci on the first evaluation; the literal "true" is not
     * parsed. The pages of a hidden range are not shown.
     */
    public String          formulaWidocznosci     = "true";
    public CalculationNode calcFormulaWidocznosci = null;
    public String          generationMode         = "D";

    public Zakres(String id, String tName, String tTip, ResourceMap resourceMap)
    {
        this.elementId = id;
        this.treeName = tName;
        this.toolTip = tTip;
    }

    /**
     * Reads the range's attributes and its pages. Other children are skipped.
     */
    public void importXML(Element el)
    {
        nazwa = el.attributeValue("nazwa");
        treeName = "Zakres ".concat(elementId).concat(": ").concat(nazwa);
        String st = el.attributeValue("formulaWidocznosci");
        formulaWidocznosci = st.replace("\\n", "\n");

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ApplicationView.class);
        for (Iterator i = el.elementIterator("Strona"); i.hasNext();)
        {
            Element strona = (Element) i.next();
            String stronaId = strona.attributeValue("id");
            Strona newStrona = new Strona(stronaId, "Strona ".concat(stronaId), "", resourceMap);
            addChild(newStrona);
            newStrona.elementNum = Integer.toString(getChildrenNames().indexOf(newStrona.elementId));
            newStrona.myType = "Strona";
            newStrona.importXML(strona);
        }
    }

    /**
     * Builds the range's pages in the current generationMode. The range's own GUI object has no
     * component; it only carries the visibility.
     */
    public GUIObject generateGUIObject()
    {
        for (Iterator i = childrenNames.iterator(); i.hasNext();)
        {
            Strona page = (Strona) children.get((String) i.next());
            page.generationMode = generationMode;
            page.generateGUIObject();
        }
        GUIObject gui = new GUIObject(null, null);
        myGUIs.clear();
        myGUIs.add(gui);
        display();
        return gui;
    }

    /**
     * Sets the range's visibility from its formula. A formula failing at run time leaves the
     * range visible.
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
     * Rebuilds the range's pages keeping the entered values, shows the tabs again and moves the
     * focus to the next visible field after the caller within the range, wrapping round to its
     * first page.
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
            for (Iterator i = childrenNames.iterator(); i.hasNext();)
            {
                Strona page = (Strona) children.get((String) i.next());
                if (page.myGUIs.get(0).visible)
                {
                    pages.add(page);
                }
            }
            Strona.focusNextField(pages, caller, callerIndex);
        }
    }
}
