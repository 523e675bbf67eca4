/*
 * Handles focus moving onto and off one instance of a numeric field, chosen by its index in the
 * field's list of GUI objects. On gaining focus it gives a read-only instance a dark border and
 * copies the current value into the old-value slot. It then points the validation list at the
 * field's first error and scrolls the report so the field can be seen. When the field is in a
 * multi-section, that section's own scroll pane is moved first. On losing focus it restores the
 * border, writes the GUI text back into the model and lets the next focus gain run again.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleLiczba;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.JTextComponent;

public class PoleLiczbaFocusListener implements FocusListener
{
/**
 * The field object is shared by all its instance indexes, so its border member holds one saved
 * border for every instance.
 */
private PoleLiczba pole = null;
/**
 * Position in pole.myGUIs, theValues and theOldValues that this listener acts on; setIndex changes
 * it.
 */
private int index = 0;
/**
 * Set by the first focusGained and cleared by focusLost, so a second gain without a loss in
 * between does nothing.
 */
private boolean focusIndicated = false;

public PoleLiczbaFocusListener( PoleLiczba pole, int index)
{
    this.pole = pole;
    this.index = index;
}

@Override
public void focusGained(FocusEvent e)
{
  if ( !focusIndicated)
  {
  GUIObject gui = pole.myGUIs.get( index);		
  
  // Read-only instances show focus with a dark border; their previous border is kept in
  // pole.border so focusLost can put it back.
  if ( !gui.editable)
  {
      pole.border = ((JTextComponent) gui.componentHandle).getBorder();

      ((JTextComponent) gui.componentHandle).setBorder( new BasicBorders.FieldBorder( Color.DARK_GRAY, Color.DARK_GRAY, Color.GRAY, Color.GRAY));
  }
  
  focusIndicated = true;
  
  // Copies the current value into the old-value slot at the moment the instance gets focus.
  pole.theOldValues.set( index, pole.theValues.get( index));
  
  // plansza walidacji
  ApplicationApp.getApplicationView().errorList.setFocusOnFieldFirstError( pole, index);
  
  // Non-null when the field sits in a repeated section; then two scroll panes may need moving, the
  // section's and the page's.
  MultiSekcja multi = pole.fieldInMultiSection( ApplicationApp.getApplicationView().sprawozdanie);
  
  if ( multi != null)
  {
      // pole jest w obszarze wielokrotnym
      
      JScrollPane multiScroll = ( JScrollPane) (( JPanel) (multi.myGUI.componentHandle)).getParent().getParent();
      // The section's scroll pane is the grandparent of its panel, and compRec is the bounds of
      // row index inside that section.
      Rectangle viewRec = multiScroll.getViewport().getViewRect();
      Rectangle compRec = ((Component) multi.myGUIs.get( index).guiHandle).getBounds();
      // If the view starts at or below the row's top, for example view y 300 and row y 200, the
      // view is first reset to y 0 with x kept. It is then scrolled only if the row is still not
      // fully shown.
      if ( multiScroll.getViewport().getViewPosition().y >= compRec.y)
          multiScroll.getViewport().setViewPosition( new Point( multiScroll.getViewport().getViewPosition().x, 0));
      viewRec = multiScroll.getViewport().getViewRect();
          if ( !viewRec.contains( compRec))
              multiScroll.getViewport().scrollRectToVisible( compRec);

      
      // The page that owns the field's parent keeps its scroll pane as the guiHandle of its first
      // GUI object.
      ReportElement page = pole.parent.parent;
      JScrollPane scroll = (JScrollPane ) page.myGUIs.get( 0).guiHandle;
      
      viewRec = scroll.getViewport().getViewRect();
      
      // The position on the page is the value panel's own location plus those of nine enclosing
      // containers, so the chain must be at least that deep.
      Component c = pole.myGUIs.get( index).valuePanel;
      
      // położenie pola względem strony - suma położeń kolejnych kontenerów nadrzędnych
      Point p = c.getLocation();
      
      Component c1 = c.getParent();
      
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      
      // The multi-section's bounds are added to the summed offsets; a sum of (50, 305) with the
      // section at (0, 400) gives a target at (50, 705), sized like the value panel.
      Rectangle msecRec = new Rectangle( ((Component) multi.myGUI.guiHandle).getBounds());
      
      Rectangle effectiveRec = new Rectangle( msecRec.x + p.x, msecRec.y + p.y, c.getWidth(), c.getHeight());
      
      // A view already at or past the target's left or top edge is reset to the origin, so the
      // scroll that follows starts from (0, 0).
      if ( scroll.getViewport().getViewPosition().x >= effectiveRec.x
              || scroll.getViewport().getViewPosition().y >= effectiveRec.y)
          scroll.getViewport().setViewPosition( new Point( 0, 0));
      viewRec = scroll.getViewport().getViewRect();
      
      // Scrolls only when the target is not already wholly inside the visible rectangle.
      if ( !viewRec.contains( effectiveRec))
          scroll.getViewport().scrollRectToVisible( effectiveRec);
  } else
  {
      // pole jest w sekcji zwykłej
      
      ReportElement page = pole.parent.parent;
      JScrollPane scroll = (JScrollPane ) page.myGUIs.get( 0).guiHandle;
      
      Rectangle viewRec = scroll.getViewport().getViewRect();
      
      Component c = pole.myGUIs.get( index).valuePanel;
      
      // położenie pola względem strony - suma położeń kolejnych kontenerów nadrzędnych
      Point p = c.getLocation();
      
      // In an ordinary section only four enclosing containers are summed, and no section offset is
      // added.
      Component c1 = c.getParent();
      
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      c1 = c1.getParent();
      p.translate( c1.getLocation().x, c1.getLocation().y);
      Rectangle effectiveRec = new Rectangle( p.x, p.y, c.getWidth(), c.getHeight());

      if ( scroll.getViewport().getViewPosition().x >= effectiveRec.x
              || scroll.getViewport().getViewPosition().y >= effectiveRec.y)
          scroll.getViewport().setViewPosition( new Point( 0, 0));
      viewRec = scroll.getViewport().getViewRect();

      if ( !viewRec.contains( effectiveRec))
          scroll.getViewport().scrollRectToVisible( effectiveRec);
  }
  }
}

 @Override
 public void focusLost(FocusEvent e)
 {
  GUIObject gui = pole.myGUIs.get( index);		
  
  // Puts back the border saved by focusGained; pole.border is not cleared here, so the same border
  // is applied again on later losses.
  if ( pole.border != null)
  ((JTextComponent) gui.componentHandle).setBorder( pole.border); 

  // Writes the edited text into the model before the flag is cleared for the next focus gain.
  pole.updateValueFromGUI( index);
  focusIndicated = false;
 }
 
 /**
  * Points the listener at another instance index without registering it again.
  */
 public void setIndex( int newIndex)
 {
  index = newIndex;
 }
}
