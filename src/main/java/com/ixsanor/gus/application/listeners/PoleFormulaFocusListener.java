/*
 * Keeps a PoleFormula field's focus marking, old-value snapshot and scroll position in step as
 * keyboard focus enters and leaves one of its rows. On gain, a read-only row gets a darker border
 * and the current value is copied into theOldValues. The error list is then pointed at the field's
 * first error, and the value panel is scrolled into view, inside its multi-row section when it has
 * one and then in the page. On loss the border is restored and the GUI text is committed.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class PoleFormulaFocusListener implements FocusListener
{
    private PoleFormula pole = null;
    private int index = 0;
    /**
     * Guards focusGained so that it runs once per visit; focusLost clears it.
     */
    private boolean focusIndicated = false;

    public PoleFormulaFocusListener(PoleFormula pole,int index)
    {
       this.pole = pole;
       this.index = index;
    }

    public void focusGained(FocusEvent e)
    {
       if (!focusIndicated) 
       {
         GUIObject gui = pole.myGUIs.get(index); 
         if (gui.editable == false) {
             // A single border is saved per field, not per row, and is restored on loss whenever
             // it is non-null.
             pole.border = ((JTextComponent)gui.componentHandle).getBorder();
             ((JTextComponent)gui.componentHandle).setBorder(new javax.swing.plaf.basic.BasicBorders.FieldBorder(java.awt.Color.DARK_GRAY,java.awt.Color.DARK_GRAY,java.awt.Color.GRAY,java.awt.Color.GRAY));
            }
         focusIndicated = true;
         // Records the value the row held when focus arrived.
         pole.theOldValues.set(index,pole.theValues.get(index));
         ApplicationApp.getApplicationView().errorList.setFocusOnFieldFirstError(pole,index);
         MultiSekcja multi = pole.fieldInMultiSection(ApplicationApp.getApplicationView().sprawozdanie);
         if (multi != null) 
         { 
           // Two getParent hops lead from the section panel through its viewport to the enclosing
           // scroll pane.
           JScrollPane multiScroll = (JScrollPane)((JPanel)multi.myGUI.componentHandle).getParent().getParent();
           java.awt.Rectangle viewRec = multiScroll.getViewport().getViewRect(); 
           java.awt.Rectangle compRec = ((Component)multi.myGUIs.get(index).guiHandle).getBounds();  
           // Jumps to the top first when the view is at or below the row; viewRec is then taken
           // again for the containment test.
           if (multiScroll.getViewport().getViewPosition().y >= compRec.y) multiScroll.getViewport().setViewPosition(new java.awt.Point(multiScroll.getViewport().getViewPosition().x,0));
           viewRec = multiScroll.getViewport().getViewRect();
           if(!viewRec.contains(compRec)) multiScroll.getViewport().scrollRectToVisible(compRec);  

           // The grandparent element is the page, and its first GUI's guiHandle is the page scroll
           // pane.
           ReportElement page =pole.parent.parent;
           JScrollPane scroll = (JScrollPane)page.myGUIs.get(0).guiHandle; 
           viewRec = scroll.getViewport().getViewRect(); 
           // Summing the locations of the value panel and nine ancestors gives its position in the
           // page view; the count matches the current nesting depth and must follow any layout
           // change.
           Component c = pole.myGUIs.get(index).valuePanel; 
           java.awt.Point p = c.getLocation();
           Component c1;
           c1 = c.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);

           // The section's bounds shift the target by the section's own offset.
           java.awt.Rectangle msecRec = new java.awt.Rectangle(((Component)multi.myGUI.guiHandle).getBounds()); 
           java.awt.Rectangle effectiveRec = new java.awt.Rectangle(msecRec.x+p.x,msecRec.y+p.y,c.getWidth(),c.getHeight());
           // If the view is at or past the target on either axis, it jumps to the origin and then
           // scrolls down minimally. For example, with the view at x 0, y 500, height 300 and a
           // target at y 400, height 25, the view resets to 0, then scrolls to y 125 so the
           // target's bottom meets the view's bottom.
           if (scroll.getViewport().getViewPosition().x >= effectiveRec.x || scroll.getViewport().getViewPosition().y >= effectiveRec.y) scroll.getViewport().setViewPosition(new java.awt.Point(0,0));
           viewRec = scroll.getViewport().getViewRect();
           if(!viewRec.contains(effectiveRec)) scroll.getViewport().scrollRectToVisible(effectiveRec);
         } else
         {
           ReportElement page =pole.parent.parent;
           JScrollPane scroll = (JScrollPane)page.myGUIs.get(0).guiHandle; 
           java.awt.Rectangle viewRec = scroll.getViewport().getViewRect(); 
           Component c = pole.myGUIs.get(index).valuePanel; 
           java.awt.Point p = c.getLocation();
           Component c1;
           // A field outside any multi-row section is four ancestors deep in the page view.
           c1 = c.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           c1 = c1.getParent();
           p.translate(c1.getLocation().x,c1.getLocation().y);
           java.awt.Rectangle effectiveRec = new java.awt.Rectangle(p.x,p.y,c.getWidth(),c.getHeight());
           if (scroll.getViewport().getViewPosition().x >= effectiveRec.x || scroll.getViewport().getViewPosition().y >= effectiveRec.y) scroll.getViewport().setViewPosition(new java.awt.Point(0,0));
           viewRec = scroll.getViewport().getViewRect();
           if(!viewRec.contains(effectiveRec)) scroll.getViewport().scrollRectToVisible(effectiveRec);
         }
       }
    }

    public void focusLost(FocusEvent e)
    {
       GUIObject gui = pole.myGUIs.get(index); 
       if (pole.border != null) ((JTextComponent)gui.componentHandle).setBorder(pole.border);
       // Copies the component's current text into the field's values.
       pole.updateValueFromGUI(index);
       focusIndicated = false;
    }

    public void setIndex(int newIndex)
    {
       this.index = newIndex;
    }
}
