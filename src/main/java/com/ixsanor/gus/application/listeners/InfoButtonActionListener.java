/*
 * Opens a help window for one report element when its info button is pressed, placing it 20 pixels
 * right of and below the on-screen position of the anchoring row component. A single InfoDisplay
 * is kept on the element in myInfoDisplay. The first press builds it, and later presses from any
 * row reuse it with refreshed text.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.view.InfoDisplay;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class InfoButtonActionListener implements ActionListener
{
   private ReportElement el;
   /**
    * Row whose component anchors the window; setIndex replaces it when the rows shift.
    */
   private int index;

   public InfoButtonActionListener(ReportElement el,int index)
   {
      this.el = el;
      this.index = index;
   }

   InfoDisplay display = null;

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      if (el.myInfoDisplay == null) 
      {
        Point p;
        display = new InfoDisplay(el.opis,"Informacja dla pola: "+el.elementId,el.infoCzcionka,el.infoRozmiar,el.infoWierszy,el.infoKolumn);
        el.myInfoDisplay = display;
        p = new Point(((Component)el.myGUIs.get(index).componentHandle).getLocationOnScreen());
        p.y += 20;
        p.x += 20;
        display.setLocation(p);
        display.setVisible(true); 
      } else
      {
        Point p;
        // On reuse the title stays as it was set at creation, and setExtendedState brings a
        // minimized window back before it is shown.
        display = el.myInfoDisplay;
        display.setInfoText(el.opis,el.infoCzcionka,el.infoRozmiar,el.infoWierszy,el.infoKolumn);
        p = new Point(((Component)el.myGUIs.get(index).componentHandle).getLocationOnScreen());
        p.y += 20;
        p.x += 20;
        display.setLocation(p);
        display.setExtendedState(JFrame.NORMAL);
        display.setVisible(true);
      }
   }

   public void setIndex(int newIndex)
   {
      this.index = newIndex;
   }

}
