/*
 * Keeps a PoleData field's focus marking, value snapshot and scroll position in step as keyboard
 * focus enters and leaves one of its rows. On gain it marks read-only rows with a darker border
 * and copies the current value into theOldValues. It then points the error list at the field's
 * first error and scrolls the value panel into view, first inside its multi-row section if it has
 * one and then in the page. On loss it restores the border and commits the GUI text.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleData;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class PoleDataFocusListener implements FocusListener
{
    private PoleData pole = null;
    private int index = 0;
    /**
     * Set on gain and cleared on loss, so a repeated focusGained with no loss in between does
     * nothing.
     */
    private boolean focusIndicated = false;

    public PoleDataFocusListener(PoleData pole,int index)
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
             // The saved border is stored on the field rather than per row, and focusLost puts it
             // back whenever it is non-null.
             pole.border = ((JTextComponent)gui.componentHandle).getBorder();
             ((JTextComponent)gui.componentHandle).setBorder(new javax.swing.plaf.basic.BasicBorders.FieldBorder(java.awt.Color.DARK_GRAY,java.awt.Color.DARK_GRAY,java.awt.Color.GRAY,java.awt.Color.GRAY));
            }
         focusIndicated = true;
         // Snapshot of the value as it stood before this visit's edits.
         pole.theOldValues.set(index,pole.theValues.get(index));
         ApplicationApp.getApplicationView().errorList.setFocusOnFieldFirstError(pole,index);
         MultiSekcja multi = pole.fieldInMultiSection(ApplicationApp.getApplicationView().sprawozdanie);
         if (multi != null) 
         { 
           // The section panel sits in a viewport inside a scroll pane, hence the two getParent
           // hops.
           JScrollPane multiScroll = (JScrollPane)((JPanel)multi.myGUI.componentHandle).getParent().getParent();
           java.awt.Rectangle viewRec = multiScroll.getViewport().getViewRect(); 
           java.awt.Rectangle compRec = ((Component)multi.myGUIs.get(index).guiHandle).getBounds();  
           // If the view is at or past the row's top, it jumps back to y 0 first. viewRec is
           // taken again after this jump, so the test below uses the new view.
           if (multiScroll.getViewport().getViewPosition().y >= compRec.y) multiScroll.getViewport().setViewPosition(new java.awt.Point(multiScroll.getViewport().getViewPosition().x,0));
           viewRec = multiScroll.getViewport().getViewRect();
           if(!viewRec.contains(compRec)) multiScroll.getViewport().scrollRectToVisible(compRec);  

           // The field's grandparent is the page; the guiHandle of its first GUI is the page's
           // scroll pane.
           ReportElement page =pole.parent.parent;
           JScrollPane scroll = (JScrollPane)page.myGUIs.get(0).guiHandle; 
           viewRec = scroll.getViewport().getViewRect(); 
           // Adds up the locations of the value panel and nine ancestors to get its position in
           // the page view. This hop count depends on the nesting depth, so any change to the
           // layout must change it too.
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

           // The section's own bounds are added as a further offset.
           java.awt.Rectangle msecRec = new java.awt.Rectangle(((Component)multi.myGUI.guiHandle).getBounds()); 
           java.awt.Rectangle effectiveRec = new java.awt.Rectangle(msecRec.x+p.x,msecRec.y+p.y,c.getWidth(),c.getHeight());
           // Moving up resets the view to the origin, and scrollRectToVisible then scrolls down
           // only as far as needed. For example, with the view at y 300, height 200, and a target
           // at y 250, height 20: the view resets to 0, the target (250 to 270) lies outside 0 to
           // 200, so the view moves to y 70 and the target ends at the bottom edge.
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
           // Outside a multi-row section, only four ancestors separate the value panel from the
           // page view.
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
       // Commits whatever the row's component holds now.
       pole.updateValueFromGUI(index);
       focusIndicated = false;
    }

    public void setIndex(int newIndex)
    {
       this.index = newIndex;
    }
}
