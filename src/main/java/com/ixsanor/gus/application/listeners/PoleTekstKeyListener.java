/*
 * Handles key presses in one text field instance: any key may reset the background colour, and
 * Enter moves focus on, first saving the value when the instance is editable.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleTekst;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class PoleTekstKeyListener implements KeyListener
{
private PoleTekst pole = null;
private int index = 0;

public PoleTekstKeyListener( PoleTekst pole, int index)
{
 super();
	
 this.pole = pole;
 this.index = index;
}

 @Override
 public void keyTyped(KeyEvent e)
 {
 }

 @Override
 public void keyPressed(KeyEvent e)
 {
  // The background colour is reset on each key when the instance is editable and triggerControl is
  // not "N".
  if ( pole.myGUIs.get( index).editable && !pole.triggerControl.equals( "N"))
   pole.setDefaultBkColor( index);
  
  if ( e.getKeyCode() == KeyEvent.VK_ENTER)
  {
      // Enter on a read-only instance just moves focus to the next component.
      if ( !pole.myGUIs.get( index).editable)
      {
       ((Component) pole.myGUIs.get( index).componentHandle).transferFocus();
      } else
      {
       // When obszar is true, Enter on an editable instance does nothing here; otherwise the old
       // value is stored and the GUI text is saved before focus moves on.
       if ( !pole.obszar)
       {
       	pole.theOldValues.set( index, pole.theValues.get( index));
       	pole.updateValueFromGUI( index);
           ((Component) pole.myGUIs.get( index).componentHandle).transferFocus();
       }
      }
       }
 }
 @Override
 public void keyReleased(KeyEvent e)
 {
 }

 public void setIndex( int newIndex)
 {
  index = newIndex;
 }
}
