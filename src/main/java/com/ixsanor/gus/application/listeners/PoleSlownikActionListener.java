/*
 * Holds a dictionary field and the index of the GUI instance it is registered on, and setIndex can
 * change that index after construction.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleSlownik;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PoleSlownikActionListener implements ActionListener
{
private PoleSlownik pole = null;
private int index = 0;

public PoleSlownikActionListener( PoleSlownik pole, int index)
{
 super();
 
 this.pole = pole;
 this.index = index;
}

 @Override
 public void actionPerformed(ActionEvent e)
 {
 }

 public void setIndex( int newIndex)
 {
  index = newIndex;
 }
 

}
