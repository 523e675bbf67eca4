/*
 * Filters typed characters and handles Enter for one row of a PoleFormula field. On any key,
 * keyPressed resets the row's background to its default when the row is editable and
 * triggerControl is not "N".
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleFormula;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class PoleFormulaKeyListener implements KeyListener
{
    private PoleFormula pole = null;
    private int index = 0;

    public PoleFormulaKeyListener(PoleFormula pole,int index)
    {
       this.pole = pole;
       this.index = index;
    }

    public void keyTyped(KeyEvent e)
    {
       if (e.getComponent() instanceof JTextField) {
          // For numeric-default fields, only characters from ',' to '9' other than '/' get
          // through, that is the comma, minus sign, full stop and digits. A letter such as 'a'
          // lies above '9' and is consumed.
          if (pole.typDomyslny.equals("PoleLiczbowe")) {
            char c = e.getKeyChar();
            if (c < ',' || c > '9' || c == '/') e.consume();
          }
       }
    }

    public void keyPressed(KeyEvent e)
    {
      if (pole.myGUIs.get(index).editable && !pole.triggerControl.equals("N")) pole.setDefaultBkColor(index);
      if (e.getKeyCode() == KeyEvent.VK_ENTER) { 
          // On Enter, numeric fields only move focus on. Other editable rows first snapshot the
          // old value and commit the text, while read-only rows only move focus.
          if (pole.typDomyslny.equals("PoleLiczbowe"))
          {
            ((Component)pole.myGUIs.get(index).componentHandle).transferFocus();
          }
          else
          {
             if (!pole.myGUIs.get(index).editable) ((Component)pole.myGUIs.get(index).componentHandle).transferFocus(); else {
             pole.theOldValues.set(index,pole.theValues.get(index));
             pole.updateValueFromGUI(index);
             ((Component)pole.myGUIs.get(index).componentHandle).transferFocus(); 
             }
          }
      }
            
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void setIndex(int newIndex)
    {
       this.index = newIndex;
    }


    private void cleanField(JTextField field)
    {
            int pos = 0;
            int charCode = 0;
            String buffer = "";
            pos = field.getCaretPosition();
            for (int i=0;i<field.getText().length();i++) {
            charCode = (int)(field.getText().charAt(i));
            if ((charCode >= 44 && charCode <= 57 && charCode != 45 && charCode != 47) || (charCode == 45 && i ==0)) buffer += field.getText().charAt(i);
        }
        field.setText(buffer);
        if (pos > field.getText().length()) pos = field.getText().length();
        field.setCaretPosition(pos);
    }

}
