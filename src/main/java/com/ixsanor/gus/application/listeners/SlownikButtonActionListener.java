/*
 * Opens the dictionary for one instance of a dictionary field after saving the current values as
 * old values, then preselects the entry that matches the text shown.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleSlownik;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class SlownikButtonActionListener implements ActionListener
{
 private PoleSlownik pole = null;
 private int index = 0;

 public SlownikButtonActionListener( PoleSlownik pole, int index)
 {
  super();

  this.pole = pole;
  this.index = index;
 }

 @Override
 public void actionPerformed(ActionEvent e)
 {
  pole.theOldValues.set( index, pole.theValues.get( index));
  
  // The linked description field, found by idPolaOpisu among the parent's children, also gets its
  // old value saved, unless the id is empty.
  if ( !pole.idPolaOpisu.equals( ""))
  {
   ReportElement descField = pole.parent.children.get( pole.idPolaOpisu);					
          
   descField.theOldValues.set( index, descField.theValues.get( index));
  }
  
  // Shows the dictionary in mode "A", then makes the instance's current text field content the
  // initial selection.
  pole.displayDictionary( index, "A");
  pole.setInitialSelection( ((JTextField) pole.myGUIs.get( index).componentHandle).getText());
 }

 public void setIndex( int newIndex)
 {
  index = newIndex;
 }
}
