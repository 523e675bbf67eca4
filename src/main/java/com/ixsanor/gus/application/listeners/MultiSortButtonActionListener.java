/*
 * Sorts the rows of a multi-row section when the sort button is pressed, then puts focus back on
 * the field being edited. It first commits the focused field's text and records which row held it,
 * then sorts, recalculates and refreshes the section.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Iterator;

public class MultiSortButtonActionListener implements ActionListener
{
   private MultiSekcja multi = null;

   public MultiSortButtonActionListener(MultiSekcja multi)
   {
      this.multi = multi;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
     Component c; 
     int index;
     c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
     ReportElement field = null;
     boolean found = false;
     index = 0;
     // If no component matches, field keeps the last child visited and index stays 0, so focus
     // later goes to that child's first row.
     for (int j=0;j < multi.currentNumOfSections;j++) {
       Iterator ite = multi.childrenNames.iterator();
     while (ite.hasNext()) 
     {
       field = multi.children.get((String)(ite.next()));
       if (field.myGUIs.get(j).componentHandle.equals(c))
       {
           found = true;
           multi.focusReposition = false;
           field.updateValueFromGUI(j);
           multi.focusReposition = true;
           break;
       }
     }
     if (found) 
     {
         index = j;
         break;
     }
     }

     // With an empty sortList model the press only commits the focused edit, and rows and focus
     // are left as they were.
     if (multi.sortList.getModel().getSize() > 0) 
     {
       multi.sortSections(true);
       multi.recalculate();
       multi.refresh();
       // With no rows or no fields there is no field to put the focus back on.
       if (field != null) ((Component)field.myGUIs.get(index).componentHandle).requestFocus();
     }
   }
}
