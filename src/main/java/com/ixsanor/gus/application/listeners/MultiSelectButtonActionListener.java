/*
 * Toggles the selection checkbox of every row in a multi-row section, after first committing any
 * edit in whichever child field holds keyboard focus. The on flag alternates with each press: the
 * first press ticks all rows and the next clears them.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JCheckBox;

public class MultiSelectButtonActionListener implements ActionListener
{
   private MultiSekcja multi = null;
   private boolean on = false;

   public MultiSelectButtonActionListener(MultiSekcja multi)
   {
      this.multi = multi;
      this.on = false;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
     Component c; 
     c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
     boolean found = false;
     ReportElement field;
     // Searches row by row, then child by child, for the focused component; once it is found, the
     // inner break and the found test end both loops. focusReposition is switched off around
     // updateValueFromGUI and back on afterwards.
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
     if (found) break;
     }
    
     Container cont;
     if (this.on) 
        for (int index=0;index < multi.currentNumOfSections;index++)
        {
           // Each row's guiHandle must be a container whose first child is a JCheckBox, or the
           // casts throw.
           cont = (Container)(multi.myGUIs.get(index).guiHandle);
           ((JCheckBox)cont.getComponent(0)).setSelected(false);
        }
     else 
        for (int index=0;index < multi.currentNumOfSections;index++)
        {
           cont = (Container)(multi.myGUIs.get(index).guiHandle);
           ((JCheckBox)cont.getComponent(0)).setSelected(true);
        }
     this.on = !this.on;
   }

}
