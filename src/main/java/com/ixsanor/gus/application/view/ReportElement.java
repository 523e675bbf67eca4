/*
 * Base node of the report tree. Each element stores its children twice: in a Hashtable keyed by
 * elementId, and in childrenNames, which keeps their display order. addChild, insertChild and
 * removeChild update both, and insertion and removal renumber the elementNum of the siblings that
 * shift. Status is one of "Edition", "OK" or "Error", with an icon for each. Import, GUI, display,
 * validation and listener work are empty hooks here that return null or empty results.
 * removeErrors walks the subtree recursively, and fieldInMultiSection finds the multisection of a
 * report that lists this element.
 */
package com.ixsanor.gus.application.view;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.validation.ValidationError;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Element;

public class ReportElement
{
    public String                             treeName      = "";
    public String                             toolTip       = "";
    /**
     * Position of the element among its siblings as a string; insertChild and removeChild rewrite
     * it for siblings that move.
     */
    public String                             elementNum    = "";
    /**
     * Only "Edition", "OK" and "Error" are recognized; any other value, such as the empty default
     * of the no-argument constructor, makes all three status checks return false.
     */
    public String                             status        = "";
    /**
     * Key in the parent's children table and childrenNames. If two siblings share it, the later
     * put replaces the earlier child in the table while childrenNames lists the id twice.
     */
    public String                             elementId     = "";
    public String                             id            = "";
    public String                             defaultValue  = "";
    public String                             opis          = "";
    public String                             infoCzcionka  = "Tahoma";
    public int                                infoRozmiar   = 11;
    public int                                infoWierszy   = 10;
    public int                                infoKolumn    = 40;
    public boolean                            triggerDisplay  = false;
    public boolean                            triggerCalculate  = false;
    public String                             triggerRange    = "S";
    public String                             triggerControl  = "W";

    ImageIcon                                 icon          = null;
    ImageIcon                                 iconVerified  = null;
    ImageIcon                                 iconError     = null;
    public ReportElement                      parent        = null;
    /**
     * Children's elementIds in display order, the order the renumbering loops follow.
     */
    public ArrayList                          childrenNames = null;
    public Hashtable<String, ReportElement>   children      = null;
    public JPopupMenu                         popUp         = null;
    /**
     * Counts additions only. addChild and insertChild increment it and removeChild never
     * decrements it, so after adding three children and removing one it is still 3.
     */
    Integer                                   nextChildNum  = 0;
    public DefaultMutableTreeNode             myNode        = null;
    public String                             myType        = "";
    public ArrayList<String>                  theValues     = new ArrayList<String>();
    public ArrayList<String>                  theOldValues  = new ArrayList<String>();
    public ArrayList<GUIObject>               myGUIs        = new ArrayList<GUIObject>();
    public InfoDisplay                        myInfoDisplay = null;

    /**
     * New elements start in "Edition" status.
     */
    public ReportElement(String tName, ImageIcon ico, ImageIcon icoVerified, ImageIcon icoError)
    {

        this.treeName = tName;
        this.status = "Edition";
        this.icon = ico;
        this.iconVerified = icoVerified;
        this.iconError = icoError;
        this.childrenNames = new ArrayList();
        this.children = new Hashtable();
    }

    /**
     * Leaves the icons null and status empty.
     */
    public ReportElement()
    {

        this.childrenNames = new ArrayList();
        this.children = new Hashtable();
    }

    public String getNextChildNumber()
    {

        // For example "2" after two additions since the last reset.
        return this.nextChildNum.toString();
    }

    public void resetNextChildNumber()
    {

        this.nextChildNum = 0;
    }

    public void setParent(ReportElement el)
    {

        this.parent = el;
    }

    public ReportElement getParent()
    {

        return (this.parent);
    }

    public void addChild(ReportElement el)
    {

        // elementNum of the new child is not set here; the caller must supply it.
        this.children.put(el.elementId, el);
        this.childrenNames.add(el.elementId);
        el.setParent(this);
        this.nextChildNum++;
    }

    public void insertChild(ReportElement el, ReportElement before)
    {

        this.children.put(el.elementId, el);
        // If before is not a child, idx is -1. The element is still put in the table and given a
        // parent but is absent from childrenNames, and the loop below then renumbers every child
        // from 0.
        int idx = this.childrenNames.indexOf(before.elementId);
        if (idx > -1)
        {
            this.childrenNames.add(idx, el.elementId);
        }
        el.setParent(this);
        // Renumbers the children after the new one. Inserting X before B in [A,B,C] gives
        // [A,X,B,C], so B becomes "2" and C "3", while X's own elementNum is left to the caller.
        for (int i = idx + 1; i < this.childrenNames.size(); i++)
        {
            this.children.get(this.childrenNames.get(i)).elementNum = Integer.toString(i);
        }
        this.nextChildNum++;
    }

    public void removeChild(ReportElement el)
    {

        int idx = this.childrenNames.indexOf(el.elementId);
        if (idx > -1)
        {
            this.childrenNames.remove(idx);
        }
        // Children after the removed one shift down and take their new index; removing B from
        // [A,B,C] makes C's elementNum "1".
        for (int i = idx; i < this.childrenNames.size(); i++)
        {
            this.children.get(this.childrenNames.get(i)).elementNum = Integer.toString(i);
        }
        // The removed element keeps its parent reference.
        this.children.remove(el.elementId);
    }

    public Hashtable getChildren()
    {

        return (this.children);
    }

    public ArrayList getChildrenNames()
    {

        return (this.childrenNames);
    }

    public Integer getNumOfChildren()
    {

        // Counts table entries, which can differ from childrenNames.size() when ids repeat or
        // insertChild's anchor was not found.
        return (this.children.size());
    }

    @Override
    public String toString()
    {

        return (this.treeName);
    }

    public void setVerified()
    {

        this.status = "OK";
    }

    public void setError()
    {

        this.status = "Error";
    }

    public void setEdited()
    {

        this.status = "Edition";
    }

    public boolean isVerified()
    {

        if (this.status.equals("OK"))
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public boolean hasError()
    {

        if (this.status.equals("Error"))
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public boolean isEdited()
    {

        if (this.status.equals("Edition"))
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public ImageIcon getIcon()
    {

        return (this.icon);
    }

    public ImageIcon getVerifiedIcon()
    {

        return (this.iconVerified);
    }

    public ImageIcon getErrorIcon()
    {

        return (this.iconError);
    }

    /**
     * Recurses through every child's subtree; this base method clears nothing at its own level.
     */
    public void removeErrors(String rootId)
    {

        String type = "";
        ReportElement el;
        // Hashtable enumeration does not follow the display order kept in childrenNames.
        for (Enumeration e = this.children.elements(); e.hasMoreElements();)
        {
            if ((el = (ReportElement) e.nextElement()).myType.equals("Sprawozdanie"))
            {
                type = "Sprawozdanie: ";
            }
            else if (el.myType.equals("Zakres"))
            {
                type = "Zakres: ";
            }
            else if (el.myType.equals("Strona"))
            {
                type = "Strona: ";
            }
            else if (el.myType.equals("Sekcja"))
            {
                type = "Sekcja: ";
            }
            else if (el.myType.equals("MutliSekcja"))
            {
                type = "Multisekcja: ";
            }
            else if (el.myType.startsWith("Pole"))
            {
                type = "Pole: ";
            }
            else if (el.myType.startsWith("Walidator"))
            {
                type = "Walidator: ";
            }
            el.removeErrors(rootId);
        }
    }

    /**
     * No-op in this class, as are the methods below up to validateField; the report elements
     * override those they need.
     */
    public void importXML(Element current)
    {

    }

    public void importDef(String inFileName)
    {

    }

    /**
     * Plain elements produce no GUI object.
     */
    public GUIObject generateGUIObject(Integer index)
    {

        return (null);
    }

    public void demo()
    {

    }

    /**
     * The index arguments of this and the following hooks select which entry of myGUIs or
     * theValues is meant.
     */
    public void display(int index)
    {

    }

    public void setDefaultBkColor(int index)
    {

    }

    public void setErrorBkColor(int index)
    {

    }

    public void setWarningBkColor(int index)
    {

    }

    public void resetBackgroundColor(int index)
    {

    }

    /**
     * Returns an empty list: an element without validators has no errors.
     */
    public ArrayList<ValidationError> validateField(int index, String mode)
    {

        return (new ArrayList<ValidationError>());
    }

    /**
     * Returns null: only validators produce errors.
     */
    public ValidationError executeValidator(ReportElement field, String sValue, int index)
    {

        return (null);
    }

    public void updateGUIFromValue(int index)
    {
        
    }

    public void updateValueFromGUI(int index)
    {

    }

    public void resetListenersIndexValues(int currentNumOfSections)
    {

    }

    public void removeListenersForIndex(int index)
    {

    }

    // returns the multisection of the report that lists this element among its children, or null
    public MultiSekcja fieldInMultiSection(Sprawozdanie sprawozdanie)
    {
        // Returns the first multisection found, in enumeration order, whose direct children
        // include this elementId; deeper descendants are not matched.
        for (Enumeration en = sprawozdanie.multiMap.elements(); en.hasMoreElements();)
        {
            MultiSekcja multi = (MultiSekcja) en.nextElement();
            if (multi.childrenNames.contains(this.elementId))
            {
                return (multi);
            }
        }
        return (null);
    }
}
