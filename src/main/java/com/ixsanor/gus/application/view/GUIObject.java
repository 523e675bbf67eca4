/*
 * Groups the objects that make up one on-screen entry: a GUI handle, a component handle, name,
 * number and value panels, a default background color, and editable, visible and color flags.
 * ReportElement keeps a list of them. The two-argument constructor leaves the panels and the
 * default color null, so code using them must handle that case.
 */
package com.ixsanor.gus.application.view;

import java.awt.Color;

import javax.swing.JPanel;

public class GUIObject
{
    public Object guiHandle        = null;
    public Object componentHandle  = null;
    public JPanel valuePanel       = null;
    public JPanel namePanel        = null;
    public JPanel numPanel         = null;

    public Color  defaultBkColor   = null;
    /**
     * Entries start editable and visible.
     */
    public boolean  editable          = true;
    public boolean  visible           = true;
    public char     setColor          = 'D';

    public GUIObject(Object gui, Object component, JPanel name, JPanel num, JPanel value, Color defaultBk)
    {
        guiHandle = gui;
        componentHandle = component;
        valuePanel = value;
        namePanel = name;
        numPanel = num;
        defaultBkColor = defaultBk;
    }

    public GUIObject(Object gui, Object component)
    {
        guiHandle = gui;
        componentHandle = component;
    }
}
