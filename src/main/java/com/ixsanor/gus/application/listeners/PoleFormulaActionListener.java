/*
 * Binds an action listener to a PoleFormula element and to one row index, which setIndex replaces
 * when the row this listener serves changes.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleFormula;

import java.awt.event.ActionListener;

public class PoleFormulaActionListener implements ActionListener
{
   private PoleFormula pole = null;
   private int index = 0;

   public PoleFormulaActionListener(PoleFormula pole,int index)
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
