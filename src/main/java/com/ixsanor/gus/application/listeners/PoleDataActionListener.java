/*
 * Binds an action listener to a PoleData element and to one row index, which setIndex replaces
 * when the row this listener serves changes.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleData;

import java.awt.event.ActionListener;

public class PoleDataActionListener implements ActionListener
{
   private PoleData pole = null;
   private int index = 0;

   public PoleDataActionListener(PoleData pole,int index)
   {
      this.pole = pole;
      this.index = index;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
   }

   public void setIndex(int newIndex)
   {
      this.index = newIndex;
   }

}
