package com.ixsanor.gus.application.elements;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * A section of fields that the user can repeat row by row. Each call to addNextRow appends one
 * copy of the child fields, laid out by the "S", "P" or "T" scheme, inside the GridBag panel held
 * in myGUI.
 */
public class MultiSekcja extends ReportElement {

    /**
     * With any value other than the three listed, addNextRow still appends a row, but its section
     * panel is empty.
     */
    public String layout = "T";  //  "S", "P" lub "T"

    /**
     * The rows and cols strings are parsed on every addNextRow call, so they must hold plain
     * integers, or Integer.parseInt throws NumberFormatException.
     */
    public String rows = "3";
    public String cols = "3";

    /**
     * ColumnProps are indexed by column number j, so this needs at least cols entries. fieldProps
     * holds FieldProps per grid cell in row-major order and is read only by the "S" and "P"
     * layouts.
     */
    public Vector colProps = new Vector();
    public Vector fieldProps = new Vector();

    /**
     * Cell height in pixels for the "P" and "T" layouts. The "S" layout takes its heights from
     * FieldProps instead.
     */
    public String rowHeight = "28";

    /**
     * The number of rows shown before the scroll pane starts scrolling. Zero is treated as one
     * when the scroll pane is sized.
     */
    public String liczbaSekcji = "3";
    public String maxLiczbaSekcji = "100";

    public GUIObject myGUI = null;

    /**
     * This is also the index of the next row: its gridy, its slot in myGUIs and the index passed
     * to getFieldGUI.
     */
    public int currentNumOfSections = 0;

    /**
     * When false, recalculate and refresh are not run after a row is added.
     */
    public boolean immediateRefresh = true;

    // buduje kolejny wiersz multisekcji wedlug ukladu i dodaje go do panelu multisekcji
    public void addNextRow() {

        int boxWidth = 22;

	// Checked before anything is built, so a refused row leaves the panel and the counters
	// untouched. The test is equality only, so it stops growth only at exactly maxLiczbaSekcji
	// rows.
	if(currentNumOfSections == Integer.parseInt(maxLiczbaSekcji)) {
			    JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame(),
			                      "Maksymalna liczba wierszy multisekcji wynosi: ".concat(maxLiczbaSekcji),
			                      "Informacja o dodawaniu wierszy multisekcji",
			                       JOptionPane.INFORMATION_MESSAGE);
			    return;
	}        

        JPanel tPanel = null;
        JPanel rPanel = null;
        JPanel fPanel = null;
        JPanel sPanel = null;

        JPanel multiRowPanel = null;

        GridBagLayout gridbag = new GridBagLayout();


        int nameWidth = 0;
        int numWidth = 0;
        int height = 0;
        int fieldWidth = 0;

        // Captured before currentNumOfSections is incremented at the end. Every placement below
        // uses this pre-increment value.
        int index = currentNumOfSections;

        sPanel = new JPanel();
        sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));

        if (layout.equals("S")) {

            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            boolean valueRendered = true;
            boolean nameRendered = true;
            boolean numRendered = true;

            GUIObject gui = null;

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = (ReportElement) children.get(fieldId);

                        // One field may span several cells: its name, number and value can sit in
                        // different cells. A new field's GUI is fetched only once all three parts
                        // of the previous field are placed. Until then, the same gui is reused
                        // across cells.
                        if (valueRendered && nameRendered && numRendered) {

                            gui = getFieldGUI(field, index);

                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }

                        // Row-major cell position. For example, with cols = 3, the cell at row 1,
                        // column 2 gives poz = 1 * 3 + 2 = 5. fieldProps must therefore reach
                        // every cell visited while fields remain.
                        int poz = i * Integer.parseInt(cols) + j;

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        nameWidth = ((FieldProps) fieldProps.get(poz)).nameWidth;
                        numWidth = ((FieldProps) fieldProps.get(poz)).numWidth;

                        height = ((FieldProps) fieldProps.get(poz)).fieldHeight;
                        fieldWidth = ((FieldProps) fieldProps.get(poz)).fieldWidth;

                        // dodajemy etykiete

                        if (((FieldProps) fieldProps.get(poz)).skip) {

                            if (nameWidth > 0) {

                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                    // The flag is set even when the field is invisible, so an
                                    // invisible field's name slot is consumed without being shown.
                                    if (gui != null && gui.visible) {
                                        JPanel namePanel = (JPanel) gui.namePanel;
                                        fPanel.add(namePanel);
                                    }

                                    nameRendered = true;
                                } else {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                    fPanel.add(namePanel);
                                }
                            }

                            // dodajemy pole numeru atrybutu wstawiajac panel

                            if (numWidth > 0) {

                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                    if (gui != null && gui.visible) {
                                        JPanel numPanel = (JPanel) gui.numPanel;
                                        fPanel.add(numPanel);
                                    }

                                    numRendered = true;
                                } else {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                                    fPanel.add(numPanel);
                                }
                            }

                            // dodajemy pole wartosci atrybutu wstawiajac panel

                            if (gui != null && gui.visible) {

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(fieldWidth, height));
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            }

                        } else {

                            // Only a non-skip cell places the value panel. That closes the field:
                            // fieldCounter advances and the flags are reset, so the next cell
                            // fetches the next field.
                            if (gui != null && gui.visible) {

                                if (nameWidth > 0) {

                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                        JPanel namePanel = (JPanel) gui.namePanel;
                                        fPanel.add(namePanel);

                                        nameRendered = true;
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                                        fPanel.add(namePanel);
                                    }
                                }

                                // dodajemy pole numeru atrybutu wstawiajac panel

                                if (numWidth > 0) {

                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                        JPanel numPanel = (JPanel) gui.numPanel;
                                        fPanel.add(numPanel);

                                        numRendered = true;
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                                        fPanel.add(numPanel);
                                    }
                                }

                                // dodajemy pole wartosci atrybutu wstawiajac panel

                                JPanel valuePanel = (JPanel) gui.valuePanel;
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {

                                // An invisible field is passed over without adding any cell, so
                                // later cells in this row shift left.
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                    } else { // pusty panel

                        // Padding cells after the last field take nameWidth, numWidth, height and
                        // fieldWidth from the last field cell visited. If no field cell came
                        // first, they are all zero.
                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        if (nameWidth > 0) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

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

            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            boolean valueRendered = true;
            boolean nameRendered = true;
            boolean numRendered = true;

            GUIObject gui = null;

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            // Same cell-spanning scheme as "S", but widths come from the column's ColumnProps and
            // the height from rowHeight. Spacers standing in for parts shown elsewhere get an
            // etched border.
            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = (ReportElement) children.get(fieldId);

                        if (valueRendered && nameRendered && numRendered) {

                            gui = getFieldGUI(field, index);

                            valueRendered = false;
                            nameRendered = false;
                            numRendered = false;
                        }

                        int poz = i * Integer.parseInt(cols) + j;

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // dodajemy etykiete

                        if (((FieldProps) fieldProps.get(poz)).skip) {

                            // A name slot exists only in columns whose ColumnProps enable it,
                            // whatever the field wants.
                            if (((ColumnProps) colProps.get(j)).name) {

                                if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                    if (gui != null && gui.visible) {

                                        JPanel namePanel = (JPanel) gui.namePanel;
                                        fPanel.add(namePanel);
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                        fPanel.add(namePanel);
                                    }

                                    nameRendered = true;
                                } else {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                                    namePanel.setBorder(new EtchedBorder());

                                    fPanel.add(namePanel);
                                }
                            }

                            // dodajemy pole numeru atrybutu wstawiajac panel

                            if (((ColumnProps) colProps.get(j)).num) {

                                if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                    if (gui != null && gui.visible) {
                                        JPanel numPanel = (JPanel) gui.numPanel;
                                        fPanel.add(numPanel);
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));
                                        fPanel.add(numPanel);
                                    }

                                    numRendered = true;
                                } else {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                    numPanel.setBorder(new EtchedBorder());

                                    fPanel.add(numPanel);
                                }
                            }

                            // dodajemy pole wartosci atrybutu wstawiajac panel

                            if (gui != null && gui.visible) {

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                                valuePanel.setBorder(new EtchedBorder());

                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            } else {

                                // Unlike "S", an invisible field in a skip cell still gets a
                                // borderless spacer, so column alignment holds.
                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                            }
                        } else {

                            if (gui != null && gui.visible) {

                                if (((ColumnProps) colProps.get(j)).name) {

                                    if (((FieldProps) fieldProps.get(poz)).nameYes && !nameRendered) {

                                        JPanel namePanel = (JPanel) gui.namePanel;
                                        fPanel.add(namePanel);

                                        nameRendered = true;
                                    } else {

                                        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                                        namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                                        namePanel.setBorder(new EtchedBorder());

                                        fPanel.add(namePanel);
                                    }
                                }

                                // dodajemy pole numeru atrybutu wstawiajac panel

                                if (((ColumnProps) colProps.get(j)).num) {

                                    if (((FieldProps) fieldProps.get(poz)).numYes && !numRendered) {

                                        JPanel numPanel = (JPanel) gui.numPanel;
                                        fPanel.add(numPanel);

                                        numRendered = true;
                                    } else {

                                        JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                        numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                        numPanel.setBorder(new EtchedBorder());

                                        fPanel.add(numPanel);
                                    }
                                }

                                // dodajemy pole wartosci atrybutu wstawiajac panel

                                JPanel valuePanel = (JPanel) gui.valuePanel;
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);
                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            } else {

                                // An invisible field gets a borderless blank cell sized like the
                                // column, rather than being dropped as in "S".
                                fPanel = new JPanel();
                                fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                                if (((ColumnProps) colProps.get(j)).name) {

                                    JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                    namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                    fPanel.add(namePanel);
                                }

                                if (((ColumnProps) colProps.get(j)).num) {

                                    JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                    numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));
                                    fPanel.add(numPanel);
                                }

                                JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                                valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));
                                fPanel.add(valuePanel);

                                rPanel.add(fPanel);

                                fieldCounter++;

                                valueRendered = true;
                                nameRendered = true;
                                numRendered = true;
                            }
                        }
                    } else { // pusty panel

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        if (((ColumnProps) colProps.get(j)).name) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(namePanel);
                        }

                        if (((ColumnProps) colProps.get(j)).num) {

                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(numPanel);
                        }

                        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
                        valuePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).valueWidth, Integer.parseInt(rowHeight)));

                        fPanel.add(valuePanel);

                        rPanel.add(fPanel);
                    }
                }

                rPanel.setBorder(new EtchedBorder());

                tPanel.add(rPanel);
            }

            sPanel.add(tPanel);

        } else if (layout.equals("T")) {

            // In "T", each cell holds one whole field component, and fieldCounter advances once
            // per cell at the end of the inner loop.
            int numOfRows = Integer.parseInt(rows);
            int numOfCols = Integer.parseInt(cols);

            int fieldCounter = 0;
            String fieldId = null;
            ReportElement field = null;

            int numOfFields = getNumOfChildren();

            tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.Y_AXIS));

            for (int i = 0; i < numOfRows; i++) {

                rPanel = new JPanel();
                rPanel.setLayout(new BoxLayout(rPanel, BoxLayout.X_AXIS));

                for (int j = 0; j < numOfCols; j++) {

                    if (fieldCounter < numOfFields) {

                        fieldId = (String) childrenNames.get(fieldCounter);
                        field = (ReportElement) children.get(fieldId);

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        // dodajemy panel

                        GUIObject gui = getFieldGUI(field, index);

                        if (gui != null && gui.visible) {

                            // The field's complete component goes straight into the row. fPanel is
                            // not used on this path.
                            rPanel.add((Component) gui.guiHandle);
                        } else { // wstawiamy pusty panel

                            fPanel = new JPanel();
                            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                            if (((ColumnProps) colProps.get(j)).name) {

                                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                                namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                                fPanel.add(namePanel);
                            }

                            if (((ColumnProps) colProps.get(j)).num) {

                                JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                                numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                                fPanel.add(numPanel);
                            }

                            JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                            // A column without name and number slots sizes its value spacer by the
                            // column's total width rather than valueWidth.
                            if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {

                                int width = ((ColumnProps) colProps.get(j)).width;
                                valuePanel.setPreferredSize(new Dimension(width, Integer.parseInt(rowHeight)));
                            } else {

                                int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                                valuePanel.setPreferredSize(new Dimension(valueWidth, Integer.parseInt(rowHeight)));
                            }

                            fPanel.add(valuePanel);

                            rPanel.add(fPanel);
                        }

                    } else { // pusty panel

                        fPanel = new JPanel();
                        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));

                        if (((ColumnProps) colProps.get(j)).name) {

                            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));

                            namePanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).nameWidth, Integer.parseInt(rowHeight)));
                            fPanel.add(namePanel);
                        }

                        if (((ColumnProps) colProps.get(j)).num) {

                            JPanel numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));

                            numPanel.setPreferredSize(new Dimension(((ColumnProps) colProps.get(j)).numWidth, Integer.parseInt(rowHeight)));

                            fPanel.add(numPanel);
                        }

                        JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

                        if (!((ColumnProps) colProps.get(j)).name && !((ColumnProps) colProps.get(j)).num) {

                            int width = ((ColumnProps) colProps.get(j)).width;
                            valuePanel.setPreferredSize(new Dimension(width, Integer.parseInt(rowHeight)));
                        } else {

                            int valueWidth = ((ColumnProps) colProps.get(j)).valueWidth;
                            valuePanel.setPreferredSize(new Dimension(valueWidth, Integer.parseInt(rowHeight)));
                        }

                        fPanel.add(valuePanel);

                        rPanel.add(fPanel);
                    }

                    // Advances for padding cells too. Once past numOfFields, every remaining cell
                    // is padding.
                    fieldCounter++;
                }

                rPanel.setBorder(new EtchedBorder());

                tPanel.add(rPanel);
            }

            sPanel.add(tPanel);
        }

        // opakowujemy to teraz wszystko

        multiRowPanel = new JPanel();
        multiRowPanel.setLayout(new BoxLayout(multiRowPanel, BoxLayout.X_AXIS));

        // Sits to the left of the section content. Its fixed 22-pixel width is matched by the +22
        // added to the scroll pane width below.
        JCheckBox box = new JCheckBox();

	Dimension boxdim = new Dimension();

        box.setPreferredSize(new Dimension(boxWidth, boxdim.height));

        multiRowPanel.add(box);
        multiRowPanel.add(sPanel);

        // zmieniamy zawartosc multisekcji

        JPanel multiPanel = (JPanel) myGUI.componentHandle;

        gridbag = (GridBagLayout) multiPanel.getLayout();

        // The last component of multiPanel must be the bottom filler panel. It is taken out here
        // and added back after the new row, so it stays last for the next call.
        JPanel bottomPane = (JPanel) multiPanel.getComponent(multiPanel.getComponentCount() - 1);

        gridbag.removeLayoutComponent(bottomPane);
        multiPanel.remove(bottomPane);
        // Lays out again without the filler before the new row's constraints are set.
        gridbag.layoutContainer(multiPanel);

        // dodajemy kolejny row

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        // Rows occupy GridBag rows 0, 1, 2 and so on, in the order they were added.
        c.gridy = index;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;

        gridbag.setConstraints(multiRowPanel, c);
        multiPanel.add(multiRowPanel);

        c.gridx = 1;
        c.gridy = index;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        // This column absorbs all spare width, so the row content stays pinned to the left.
        c.weightx = 1.0;
        c.weighty = 0.0;

        JPanel rightPane = new JPanel();

        gridbag.setConstraints(rightPane, c);
        multiPanel.add(rightPane);

        // dodajemy z powrotem dolny panel pod nowym wierszem

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = index + 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        // The filler sits one row below the newest row and takes all spare height, so rows stay
        // packed at the top.
        c.weighty = 1.0;

        gridbag.setConstraints(bottomPane, c);
        multiPanel.add(bottomPane);

        multiPanel.getLayout().layoutContainer(multiPanel);

        // Inserted at the row index, so entries in myGUIs line up with GridBag rows.
        myGUIs.add(index, new GUIObject(multiRowPanel, sPanel));

        // uaktualniamy liczbe wierszy - wysokosc viewportu

        currentNumOfSections++;

        // naprawiamy rozmiar panelu

        JScrollPane multiScroll = (JScrollPane) multiPanel.getParent().getParent();

        int maxVerticalSizeFactor = Integer.parseInt(liczbaSekcji);
        int verticalSizeFactor = maxVerticalSizeFactor;

        if(verticalSizeFactor == 0) verticalSizeFactor = 1;
        // The height grows with each row until liczbaSekcji rows are visible. For example, with
        // liczbaSekcji = 3, a row height of 30 and a filler height of 10, one row gives (30+1)*1 +
        // 10 + 3 = 44, and five rows give (30+1)*3 + 13 = 106, with the rest scrolled.
        if(currentNumOfSections <= verticalSizeFactor) verticalSizeFactor = currentNumOfSections;
        
        multiScroll.setPreferredSize(new Dimension(multiRowPanel.getPreferredSize().width+22, (multiRowPanel.getPreferredSize().height+1)*verticalSizeFactor + bottomPane.getPreferredSize().height + 3));

        // Only once the scroll pane is placed in a page. The enclosing page scroll pane, four
        // parents up, is revalidated so it picks up the new size.
        if (multiScroll.getParent().getParent() != null) {

            JScrollPane pageScrollPane = (JScrollPane) multiScroll.getParent().getParent().getParent().getParent();
            pageScrollPane.validate();
        }

        // aktualizuje informacje o rozmiarach multisekcji

        if (immediateRefresh) {
            recalculate();
            refresh();
        }

        // Needs at least one child, and a GUI for the first child at this row index, to move focus
        // into the new row.
        ReportElement first = (ReportElement) children.get(childrenNames.get(0));
        ((Component)(first.myGUIs.get(index).componentHandle)).requestFocus();
    }
}
