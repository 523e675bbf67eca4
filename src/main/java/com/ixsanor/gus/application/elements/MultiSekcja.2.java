package com.ixsanor.gus.application.elements;
import com.ixsanor.gus.application.listeners.MultiAddButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiDeleteButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiSelectButtonActionListener;
import com.ixsanor.gus.application.listeners.MultiSortButtonActionListener;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.utils.RowProps;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * A repeating group of sections, each laid out from the child fields, shown in a scroll area with
 * a checkbox per section. It has an optional name bar, a header row, and add, delete, select and
 * sort controls. Numeric settings are kept as strings and parsed when the GUI is built.
 */
public class MultiSekcja extends ReportElement {

    public String nazwa = "";
    public String layout = "T";
    public boolean isHeader = true;
    public String rows = "3";
    public String cols = "3";
    public Vector colProps = new Vector();
    public Vector fieldProps = new Vector();
    public Vector rowProps = new Vector();
    public String headerHeight = "28";
    /**
     * liczbaSekcji sets how many sections the view shows before scrolling; minLiczbaSekcji sets
     * how many a "D" build creates.
     */
    public String liczbaSekcji = "3";
    public String minLiczbaSekcji = "0";
    public String maxLiczbaSekcji = "100";
    public String generationMode = "D";
    public GUIObject myGUI = null;
    public int currentNumOfSections = 0;
    public ArrayList<GUIObject> newGUIs = new ArrayList<>();
    public JList sortList = new JList(new DefaultListModel());
    public boolean controlsOn = true;
    public String position = "Góra";

    /**
     * Builds the whole panel. In "D" mode it creates fresh controls and a fresh header and stores
     * the result in myGUI. In other modes it rebuilds the sections and reuses those stored panels.
     */
    public GUIObject generateGUIObject() {
        JPanel namePanel = null;
        JPanel nPanel = null;
        JPanel hPanel = null;
        JPanel sHPanel = null;
        JPanel tPanel = null;
        JPanel rPanel = null;
        JPanel fPanel = null;
        JPanel sPanel = null;
        JPanel multiRowPanel = null;
        JPanel controlPanel = null;
        JButton addButton = null;
        JButton deleteButton = null;
        JButton selectAllButton = null;
        JButton sortButton = null;
        GridBagLayout controlGridbag = null;
        GridBagLayout gridbag = null;
        GridBagConstraints c = null;
        GridBagConstraints cControl = null;
        JScrollPane multiScroll = null;

        JPanel headerSpacer = new JPanel();
        int boxWidth = 22;

        int nameWidth = 0;
        int numWidth = 0;
        int height = 0;
        int fieldWidth = 0;

        // Parent panel
        JPanel multiSectionPanel = new JPanel();
        multiSectionPanel.setLayout(new BoxLayout(multiSectionPanel, BoxLayout.Y_AXIS));

        if (generationMode.equals("D")) {
            // Control panel
            controlPanel = new JPanel();
            controlGridbag = new GridBagLayout();
            controlPanel.setLayout(controlGridbag);
            controlPanel.setBorder(new EtchedBorder());

            // All buttons sit in row 0, and those after the first use RELATIVE columns, so they
            // line up in the order they are added.
            addButton = new JButton("Dodaj", ApplicationApp.getApplicationView().multiAdd);
            addButton.setPreferredSize(new Dimension(105, 30));
            addButton.addActionListener(new MultiAddButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = 0;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(addButton, cControl);
            controlPanel.add(addButton);
            // Not focusable, so clicking a button does not take keyboard focus from the component
            // that has it.
            addButton.setFocusable(false);

            deleteButton = new JButton("Usuń", ApplicationApp.getApplicationView().multiRemove);
            deleteButton.setPreferredSize(new Dimension(105, 30));
            deleteButton.addActionListener(new MultiDeleteButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(deleteButton, cControl);
            controlPanel.add(deleteButton);
            deleteButton.setFocusable(false);

            selectAllButton = new JButton("Zaznacz/Odznacz Wszystko", ApplicationApp.getApplicationView().multiSelect);
            selectAllButton.setPreferredSize(new Dimension(200, 30));
            selectAllButton.addActionListener(new MultiSelectButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(selectAllButton, cControl);
            controlPanel.add(selectAllButton);
            selectAllButton.setFocusable(false);

            sortButton = new JButton("Sortuj", ApplicationApp.getApplicationView().multiSort);
            sortButton.setToolTipText("Sortuj w porządku naturalnym");
            sortButton.setPreferredSize(new Dimension(105, 30));
            sortButton.addActionListener(new MultiSortButtonActionListener(this));
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 0;
            cControl.weighty = 0;
            cControl.insets = new Insets(2, 2, 2, 2);
            controlGridbag.setConstraints(sortButton, cControl);
            controlPanel.add(sortButton);
            sortButton.setFocusable(false);
            // Visibility is decided once, at build time; an empty sortList leaves the button
            // hidden in this panel.
            if (sortList.getModel().getSize() == 0) {
                sortButton.setVisible(false);
            } else {
                sortButton.setVisible(true);
            }

            // A last cell with weightx 1 takes the spare width, so the buttons stay packed to the
            // left.
            cControl = new GridBagConstraints();
            cControl.gridx = GridBagConstraints.RELATIVE;
            cControl.gridy = 0;
            cControl.anchor = GridBagConstraints.NORTHWEST;
            cControl.ipadx = 0;
            cControl.ipady = 0;
            cControl.weightx = 1;
            cControl.weighty = 0;
            JPanel panel2 = new JPanel();
            controlGridbag.setConstraints(panel2, cControl);
            controlPanel.add(panel2);
        } else {
            // Any mode other than "D" reuses panels from the GUIObject saved in myGUI by an
            // earlier "D" build, so myGUI must already be set. The same holds for the name panel
            // and the header below.
            controlPanel = myGUI.numPanel;
        }

        // GridBag panel
        JPanel multiPanel = new JPanel();
        gridbag = new GridBagLayout();
        multiPanel.setLayout(gridbag);
        multiScroll = new JScrollPane(multiPanel);

        // The preferred height below reserves room for liczbaSekcji sections; when that equals
        // maxLiczbaSekcji, no vertical scroll bar is shown. Both are parsed here, so non-numeric
        // values throw NumberFormatException.
        if (Integer.parseInt(liczbaSekcji) == Integer.parseInt(maxLiczbaSekcji)) {
            multiScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        } else {
            multiScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        // The width is fixed from the row width below, so horizontal scrolling is turned off.
        multiScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        if (generationMode.equals("D")) {
            // A "D" build always starts with minLiczbaSekcji sections. Other modes build however
            // many currentNumOfSections already holds.
            currentNumOfSections = Integer.parseInt(minLiczbaSekcji);
        }

        // Generate data sections
        for (int i = 0; i < currentNumOfSections; i++) {

            // Section panel
            sPanel = new JPanel();
            sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));

            // layout picks the arrangement: "S" stacked, "P" predefined, "T" table. Any other
            // value leaves the section panel empty beside its checkbox.
            if (layout.equals("S")) {
                // Stacking Layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                int numOfCols = Integer.parseInt(cols);
                int fieldCounter2 = 0;

                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field2 = null;
                int poz = 0;
                int numOfFields = getNumOfChildren();
                GUIObject gui = null;
                boolean valueRendered = true;
                boolean nameRendered = true;
                boolean numRendered = true;
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    // Stacking rows use FlowLayout with no gaps, so cells sit directly side by
                    // side at their own sizes. Predefined and table rows use BoxLayout with an
                    // etched border instead.
                    rPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    for (int k = 0; k < numOfCols; k++) {
                        // Cells index fieldProps row-major. With cols = 3, row j = 1 and column k
                        // = 2 give poz = 5. This layout reads fieldProps for every cell, even past
                        // the last field, so it must hold at least rows × cols entries.
                        poz = j * Integer.parseInt(cols) + k;
                        nameWidth = ((FieldProps) fieldProps.get(poz)).nameWidth;
                        numWidth = ((FieldProps) fieldProps.get(poz)).numWidth;
                        height = ((FieldProps) fieldProps.get(poz)).fieldHeight;
                        fieldWidth = ((FieldProps) fieldProps.get(poz)).fieldWidth;
                        if (fieldCounter2 < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter2);
                            field2 = children.get(fieldId);
                            // A new field GUI is fetched only once the previous field has been
                            // fully placed. A field can span several cells: a cell marked skip
                            // places only the field's name or number part and leaves the field
                            // pending. The next non-skip cell places its value and advances
                            // fieldCounter2.
                            if (valueRendered && nameRendered && numRendered) {
                                gui = getFieldGUI(field2, i);
                                valueRendered = false;
                                nameRendered = false;
                                numRendered = false;
                            }
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            // In a skip cell, the field's own name and number panels are used only
                            // if this cell is flagged for them and they are not yet placed. The
                            // value slot is an empty placeholder, and the cell joins the row only
                            // when the field is visible.
                            if (((FieldProps) fieldProps.get(poz)).skip) {
                                if (nameWidth > 0) {
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        if (gui != null && gui.visible) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                        }
                                        nameRendered = true;
                                    } else {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                        fPanel.add(namePanel);
                                    }
                                }
                                if (numWidth > 0) {
                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                        if (gui != null && gui.visible) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                        }
                                        numRendered = true;
                                    } else {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                                        fPanel.add(numPanel);
                                    }
                                }
                                if (gui != null && gui.visible) {
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                }
                            } else {

                                if (gui != null && gui.visible) {
                                    if (nameWidth > 0) {
                                        if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                            nameRendered = true;
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                            fPanel.add(namePanel);
                                        }
                                    }
                                    if (numWidth > 0) {
                                        if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                            numRendered = true;
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(numWidth, height));
                                            fPanel.add(numPanel);
                                        }
                                    }
                                    JPanel valuePanel = gui.valuePanel;
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                    fieldCounter2++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                } else {
                                    // A hidden field takes no cell in this layout. Because the row
                                    // uses FlowLayout, the fields after it shift left into its
                                    // place.
                                    fieldCounter2++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                }
                            }
                        } else {
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            if (nameWidth > 0) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                fPanel.add(namePanel);
                            }
                            if (numWidth > 0) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(numWidth, height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                    }
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            } else if (layout.equals("P")) {
                // Predefined layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                int numOfCols = Integer.parseInt(cols);
                int fieldCounter2 = 0;

                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field2 = null;
                int numOfFields = getNumOfChildren();
                GUIObject gui = null;
                boolean valueRendered = true;
                boolean nameRendered = true;
                boolean numRendered = true;
                int poz = 0;
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                    for (int k = 0; k < numOfCols; k++) {
                        if (fieldCounter2 < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter2);
                            field2 = children.get(fieldId);
                            // Same pending-field rule as the stacking layout: a skip cell can hold
                            // the current field's name or number part without moving on to the
                            // next field.
                            if (valueRendered && nameRendered && numRendered) {
                                gui = getFieldGUI(field2, i);
                                valueRendered = false;
                                nameRendered = false;
                                numRendered = false;
                            }

                            // Same row-major index as the stacking layout, but here fieldProps is
                            // read only for cells that still have a field to place.
                            poz = j * Integer.parseInt(cols) + k;
                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            // Unlike the stacking layout, a skip cell here always joins the row.
                            // Its blanks have borders when the field is visible and none when it
                            // is hidden.
                            if (((FieldProps) fieldProps.get(poz)).skip) {
                                // Whether a cell has name and number parts follows the column
                                // flags, not the widths as in the stacking layout.
                                if (((ColumnProps) colProps.get(k)).name) {
                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                        if (gui != null && gui.visible) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                            fPanel.add(namePanel);
                                        }
                                        nameRendered = true;
                                    } else {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                        namePanel.setBorder(new EtchedBorder());
                                        fPanel.add(namePanel);
                                    }
                                }
                                if (((ColumnProps) colProps.get(k)).num) {
                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                        if (gui != null && gui.visible) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                            fPanel.add(numPanel);
                                        }
                                        numRendered = true;
                                    } else {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                        numPanel.setBorder(new EtchedBorder());
                                        fPanel.add(numPanel);
                                    }
                                }
                                if (gui != null && gui.visible) {
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    valuePanel.setBorder(new EtchedBorder());
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                } else {
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                }
                            } else {
                                if (gui != null && gui.visible) {
                                    if (((ColumnProps) colProps.get(k)).name) {
                                        if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {
                                            namePanel = gui.namePanel;
                                            fPanel.add(namePanel);
                                            nameRendered = true;
                                        } else {
                                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                            namePanel.setBorder(new EtchedBorder());
                                            fPanel.add(namePanel);
                                        }
                                    }
                                    if (((ColumnProps) colProps.get(k)).num) {
                                        if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {
                                            JPanel numPanel = gui.numPanel;
                                            fPanel.add(numPanel);
                                            numRendered = true;
                                        } else {
                                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                            numPanel.setBorder(new EtchedBorder());
                                            fPanel.add(numPanel);
                                        }
                                    }
                                    JPanel valuePanel = gui.valuePanel;
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);
                                    fieldCounter2++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                } else {
                                    // Field panel
                                    fPanel = new JPanel();
                                    fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                    // Unlike the stacking layout, a hidden field here still fills
                                    // its cell with unbordered blanks sized by the column, keeping
                                    // later columns aligned.
                                    if (((ColumnProps) colProps.get(k)).name) {
                                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                        fPanel.add(namePanel);
                                    }
                                    if (((ColumnProps) colProps.get(k)).num) {
                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                        fPanel.add(numPanel);
                                    }
                                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(valuePanel);
                                    rPanel.add(fPanel);

                                    fieldCounter2++;
                                    valueRendered = true;
                                    nameRendered = true;
                                    numRendered = true;
                                }
                            }
                        } else {
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            if (((ColumnProps) colProps.get(k)).name) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(namePanel);
                            }
                            if (((ColumnProps) colProps.get(k)).num) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).valueWidth, ((RowProps) rowProps.get(j)).height));
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                    }
                    rPanel.setBorder(new EtchedBorder());
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            } else if (layout.equals("T")) {

                // Table Layout Data rows

                // Section panel rows
                int numOfRows = Integer.parseInt(rows);
                int numOfCols = Integer.parseInt(cols);
                int fieldCounter2 = 0;
                tPanel = new JPanel();
                tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

                // Generating table or panels
                String fieldId = null;
                ReportElement field2 = null;
                int numOfFields = getNumOfChildren();
                for (int j = 0; j < numOfRows; j++) {

                    // Row panel
                    rPanel = new JPanel();
                    rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                    for (int k = 0; k < numOfCols; k++) {
                        if (fieldCounter2 < numOfFields) {
                            fieldId = (String) childrenNames.get(fieldCounter2);
                            field2 = children.get(fieldId);

                            // Field panel
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            // The table layout places exactly one field per cell and has no skip
                            // handling. A visible field's whole guiHandle goes into the row; a
                            // hidden one gets unbordered blanks sized by its column.
                            GUIObject gui = getFieldGUI(field2, i);
                            if (gui != null && gui.visible) {
                                // Add field to container
                                rPanel.add((Component) gui.guiHandle);

                            } else {
                                // Field panel
                                fPanel = new JPanel();
                                fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                if (((ColumnProps) colProps.get(k)).name) {
                                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(namePanel);
                                }
                                if (((ColumnProps) colProps.get(k)).num) {
                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                    fPanel.add(numPanel);
                                }
                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                                // A column with neither a name nor a number part gives the value
                                // its full width; otherwise only valueWidth.
                                if (!((ColumnProps) colProps.get(k)).name && !((ColumnProps) colProps.get(k)).num) {
                                    int width = ((ColumnProps) colProps.get(k)).width;
                                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                                } else {
                                    int width = ((ColumnProps) colProps.get(k)).valueWidth;
                                    valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                                }
                                fPanel.add(valuePanel);
                                rPanel.add(fPanel);
                            }
                        } else {
                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
                            if (((ColumnProps) colProps.get(k)).name) {
                                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).nameWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(namePanel);
                            }
                            if (((ColumnProps) colProps.get(k)).num) {
                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(k)).numWidth, ((RowProps) rowProps.get(j)).height));
                                fPanel.add(numPanel);
                            }
                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                            if (!((ColumnProps) colProps.get(k)).name && !((ColumnProps) colProps.get(k)).num) {
                                int width = ((ColumnProps) colProps.get(k)).width;
                                valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                            } else {
                                int width = ((ColumnProps) colProps.get(k)).valueWidth;
                                valuePanel.setPreferredSize(new Dimension(width, ((RowProps) rowProps.get(j)).height));
                            }
                            fPanel.add(valuePanel);
                            rPanel.add(fPanel);
                        }
                        // Advances for every cell, including trailing empty ones; it is only
                        // compared with numOfFields, so running past the field count changes
                        // nothing.
                        fieldCounter2++;
                    }
                    rPanel.setBorder(new EtchedBorder());
                    tPanel.add(rPanel);
                }
                sPanel.add(tPanel);
            }

            // Add row to data section

            JCheckBox box;
            multiRowPanel = new JPanel();
            multiRowPanel.setLayout(new BoxLayout(multiRowPanel, BoxLayout.X_AXIS));
            box = new JCheckBox();
            // new Dimension() is 0 × 0, so only the checkbox width of boxWidth is set; the row
            // height comes from the section panel.
            Dimension boxdim = new Dimension();
            box.setPreferredSize(new Dimension(boxWidth, boxdim.height));
            multiRowPanel.add(box);
            multiRowPanel.add(sPanel);

            // Set data row to GridBag container
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = i;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.ipadx = 1;
            c.ipady = 1;
            c.weightx = 0;
            c.weighty = 0;
            gridbag.setConstraints(multiRowPanel, c);
            multiPanel.add(multiRowPanel);

            // Reserve place on the right of NORTHWEST aligned component
            c = new GridBagConstraints();
            // With all weights 0, GridBagLayout centers the whole grid. This filler in column 1
            // takes the spare width (weightx 1), so the anchor can keep each section against the
            // left edge.
            c.gridx = 1;
            c.gridy = i;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.ipadx = 1;
            c.ipady = 1;
            c.weightx = 1;
            c.weighty = 0;
            JPanel rightPane = new JPanel();
            gridbag.setConstraints(rightPane, c);
            multiPanel.add(rightPane);

            // Add section GUI to list
            if (generationMode.equals("D")) {
                // Entries are inserted at index i, so they follow section order when the list
                // starts empty. "D" builds record into myGUIs, other modes into newGUIs.
                myGUIs.add(i, new GUIObject(multiRowPanel, sPanel));
            } else {
                newGUIs.add(i, new GUIObject(multiRowPanel, sPanel));
            }
        }

        // Reserve place for GridBag component to fill empty space
        c = new GridBagConstraints();
        // Sits in the row after the last section and takes all spare height (weighty 1), so
        // sections pack to the top instead of being centered vertically.
        c.gridx = 0;
        c.gridy = currentNumOfSections;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0;
        c.weighty = 1;
        // Add this place to container
        JPanel bottomPane = new JPanel();
        gridbag.setConstraints(bottomPane, c);
        multiPanel.add(bottomPane);

        // Fix component size
        int maxVerticalSizeFactor = Integer.parseInt(liczbaSekcji);
        int verticalSizeFactor = maxVerticalSizeFactor;
        // A liczbaSekcji of 0 is treated as 1, so that at least one section's height is reserved
        // once sections exist.
        if (verticalSizeFactor == 0) {
            verticalSizeFactor = 1;
        }
        // The view never reserves more rows than exist. With liczbaSekcji = 3 and 2 sections, the
        // factor is 2. With 5 sections it stays 3, and the rest scroll.
        if (currentNumOfSections <= verticalSizeFactor - 1) {
            verticalSizeFactor = currentNumOfSections;
        }
        // With no sections, multiRowPanel is still null, so the size is left to the layout. The
        // size comes from the last built row, so all sections are taken to be equally sized.
        // Example: 40 px rows, factor 3 and a 10 px bottom filler give (40 + 1) × 3 + 10 + 3 =
        // 136. The +1 per row matches the ipady of 1 on each row.
        if (currentNumOfSections > 0) {
            multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width + 22, (multiRowPanel.getPreferredSize().height + 1) * verticalSizeFactor + bottomPane.getPreferredSize().height + 3));
        }

        if (nazwa != null && nazwa.length() > 0) {
            if (generationMode.equals("D")) {
                nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                // The "<HTML>" prefix makes the label render the name as HTML.
                JLabel label = new JLabel("<HTML>" + nazwa);
                label.setFont(new Font("Tahoma", Font.BOLD, 13));
                nPanel.add(label);
                multiSectionPanel.add(nPanel);
                // The name bar takes the control panel's preferred width, so the control panel
                // must be built first; the bar keeps the label's own height.
                nPanel.setPreferredSize(new Dimension(controlPanel.getPreferredSize().width, nPanel.getPreferredSize().height));
            } else {
                nPanel = myGUI.namePanel;
                // A Swing component has only one parent, so adding a reused panel here removes it
                // from the container that held it before.
                multiSectionPanel.add(nPanel);
            }
        }
        // Panels stack top to bottom in add order: name, controls when position is "Góra", header,
        // scroll area, then controls when it is "Dół". Any other position leaves the controls out.
        if (controlsOn && position.equals("Góra")) {
            multiSectionPanel.add(controlPanel);
        }

        if (isHeader) {
            if (generationMode.equals("D")) {
                hPanel = new JPanel();
                hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));

                // One header group per column: name and number cells only where the column has
                // them, and the value cell always, all headerHeight tall.
                for (int i = 0; i < colProps.size(); i++) {
                    ColumnProps cp = (ColumnProps) (colProps.get(i));
                    if (cp.name) {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).nameWidth, Integer.parseInt(headerHeight)));
                        namePanel.setBorder(new EtchedBorder());
                        String s = ((ColumnProps) colProps.get(i)).nameHeader;
                        // Newlines become <BR> so multi-line header text shows in the HTML label;
                        // the header strings must not be null.
                        s = s.replace("\n", "<BR>");
                        JLabel label = new JLabel("<HTML>" + s);
                        namePanel.add(label);
                        hPanel.add(namePanel);
                    }
                    if (((ColumnProps) colProps.get(i)).num) {
                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).numWidth, Integer.parseInt(headerHeight)));
                        numPanel.setBorder(new EtchedBorder());
                        String s = ((ColumnProps) colProps.get(i)).numHeader;
                        s = s.replace("\n", "<BR>");
                        JLabel label = new JLabel("<HTML>" + s);
                        numPanel.add(label);
                        hPanel.add(numPanel);
                    }
                    // Main value panel
                    JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                    valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(i)).valueWidth, Integer.parseInt(headerHeight)));
                    valuePanel.setBorder(new EtchedBorder());
                    String s = ((ColumnProps) colProps.get(i)).header;
                    s = s.replace("\n", "<BR>");
                    JLabel label = new JLabel("<HTML>" + s);
                    valuePanel.add(label);
                    hPanel.add(valuePanel);
                    hPanel.setBorder(new EtchedBorder());
                }

                sHPanel = new JPanel();
                GridBagLayout sHGridbag = new GridBagLayout();
                GridBagConstraints sHc = new GridBagConstraints();
                sHPanel.setLayout(sHGridbag);

                sHc.gridx = 0;
                sHc.gridy = GridBagConstraints.RELATIVE;
                sHc.anchor = GridBagConstraints.NORTHWEST;
                sHc.ipadx = 1;
                sHc.ipady = 1;
                sHc.weightx = 0;
                sHc.weighty = 0;
                sHGridbag.setConstraints(hPanel, sHc);
                sHPanel.add(hPanel);

                // Same left-alignment as the section rows: the weighted dummy takes the spare
                // width, so the header stays over the sections.
                sHc.gridx = 1;
                sHc.gridy = GridBagConstraints.RELATIVE;
                sHc.anchor = GridBagConstraints.NORTHWEST;
                sHc.ipadx = 1;
                sHc.ipady = 1;
                sHc.weightx = 1;
                sHc.weighty = 0;
                JPanel dummy = new JPanel();
                sHGridbag.setConstraints(dummy, sHc);
                sHPanel.add(dummy);

                sHPanel.setBorder(new EtchedBorder());
            } else {
                sHPanel = myGUI.valuePanel;
            }
            multiSectionPanel.add(sHPanel);
        }

        multiSectionPanel.add(multiScroll);

        // Align header with box indicators
        if (isHeader) {
            Dimension dim = new Dimension();
            headerSpacer.setPreferredSize(new Dimension(boxWidth - 2, dim.height));
        }

        if (controlsOn && position.equals("Dół")) {
            multiSectionPanel.add(controlPanel);
        }

        // Only "D" builds replace myGUI. Other modes return a new GUIObject and keep the stored
        // one for later reuse.
        if (generationMode.equals("D")) {
            // After we have a generated JPanel store it in "myGUI" variable
            // to be able to reuse it later
            myGUI = new GUIObject(multiSectionPanel, multiPanel, nPanel, controlPanel, sHPanel, null);
            return myGUI;
        } else {
            return new GUIObject(multiSectionPanel, multiPanel, nPanel, controlPanel, sHPanel, null);
        }
    }
}
