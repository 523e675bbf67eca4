/*
 * Keeps a text field and the index of the GUI instance it belongs to, with setIndex letting that
 * index be changed after construction.
 */
package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleTekst;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PoleTekstActionListener implements ActionListener
{
private PoleTekst pole = null;
private int index = 0;
	
public PoleTekstActionListener( PoleTekst pole, int index)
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
