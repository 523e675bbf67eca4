package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Focus handling for a check box or the combo box of one GUI copy of a PoleWybor. It snapshots
 * the value, links the error list and scrolls the field into view. The choice itself is committed
 * by PoleWyborActionListener, so losing the focus commits nothing, and the option passed to the
 * constructor is not needed here.
 */
public class PoleWyborFocusListener implements FocusListener
{
    private PoleWybor pole = null;
    private int index = 0;
    private boolean focusIndicated = false;

    public PoleWyborFocusListener(PoleWybor pole, int index, String value)
    {
        this.pole = pole;
        this.index = index;
    }

    public void focusGained(FocusEvent e)
    {
        if (!focusIndicated)
        {
            focusIndicated = true;

            // theOldValues at index gets the value as it stood when focus arrived.
            pole.theOldValues.set(index, pole.theValues.get(index));

            ApplicationApp.getApplicationView().errorList.setFocusOnFieldFirstError(pole, index);

            MultiSekcja multi = pole.fieldInMultiSection(ApplicationApp.getApplicationView().sprawozdanie);

            if (multi != null)
            {
                // The section panel is the view of a JViewport, whose parent is the JScrollPane.
                JScrollPane multiScroll = (JScrollPane) ((JPanel) multi.myGUI.componentHandle).getParent().getParent();
                Rectangle viewRec = multiScroll.getViewport().getViewRect();
                Rectangle compRec = ((Component) multi.myGUIs.get(index).guiHandle).getBounds();
                if (multiScroll.getViewport().getViewPosition().y >= compRec.y)
                {
                    multiScroll.getViewport().setViewPosition(new Point(multiScroll.getViewport().getViewPosition().x, 0));
                }
                viewRec = multiScroll.getViewport().getViewRect();
                if (!viewRec.contains(compRec))
                {
                    multiScroll.getViewport().scrollRectToVisible(compRec);
                }

                ReportElement page = pole.parent.parent;
                JScrollPane scroll = (JScrollPane) page.myGUIs.get(0).guiHandle;
                viewRec = scroll.getViewport().getViewRect();

                // The value panel's position in the page is the sum of its own offset and those
                // of its nine ancestors, as in the other Pole* focus listeners.
                Component c = pole.myGUIs.get(index).valuePanel;
                Point p = c.getLocation();
                Component c1 = c;
                for (int i = 0; i < 9; i++)
                {
                    c1 = c1.getParent();
                    p.translate(c1.getLocation().x, c1.getLocation().y);
                }

                Rectangle msecRec = new Rectangle(((Component) multi.myGUI.guiHandle).getBounds());
                Rectangle effectiveRec = new Rectangle(msecRec.x + p.x, msecRec.y + p.y, c.getWidth(), c.getHeight());

                if (scroll.getViewport().getViewPosition().x >= effectiveRec.x
                        || scroll.getViewport().getViewPosition().y >= effectiveRec.y)
                {
                    scroll.getViewport().setViewPosition(new Point(0, 0));
                }
                viewRec = scroll.getViewport().getViewRect();
                if (!viewRec.contains(effectiveRec))
                {
                    scroll.getViewport().scrollRectToVisible(effectiveRec);
                }
            }
            else
            {
                ReportElement page = pole.parent.parent;
                JScrollPane scroll = (JScrollPane) page.myGUIs.get(0).guiHandle;
                Rectangle viewRec = scroll.getViewport().getViewRect();

                // Outside a multi section, the value panel is four containers below the page's
                // scroll view.
                Component c = pole.myGUIs.get(index).valuePanel;
                Point p = c.getLocation();
                Component c1 = c;
                for (int i = 0; i < 4; i++)
                {
                    c1 = c1.getParent();
                    p.translate(c1.getLocation().x, c1.getLocation().y);
                }
                Rectangle effectiveRec = new Rectangle(p.x, p.y, c.getWidth(), c.getHeight());

                if (scroll.getViewport().getViewPosition().x >= effectiveRec.x
                        || scroll.getViewport().getViewPosition().y >= effectiveRec.y)
                {
                    scroll.getViewport().setViewPosition(new Point(0, 0));
                }
                viewRec = scroll.getViewport().getViewRect();
                if (!viewRec.contains(effectiveRec))
                {
                    scroll.getViewport().scrollRectToVisible(effectiveRec);
                }
            }
        }
    }

    /**
     * Clearing focusIndicated lets the next focus visit run setup again.
     */
    public void focusLost(FocusEvent e)
    {
        focusIndicated = false;
    }

    /**
     * Keep in step with the copy's position in pole.myGUIs.
     */
    public void setIndex(int newIndex)
    {
        this.index = newIndex;
    }
}
