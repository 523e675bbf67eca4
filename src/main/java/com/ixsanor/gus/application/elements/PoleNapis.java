/*
 * Builds the Swing view of a report field that shows a fixed text, an image, or both, with
 * optional name and number panels beside it. importDef reads an XML file and hands its root to
 * importXML, which fills the public fields. generateGUIObject then uses those fields and the
 * parent section's layout tables to build a horizontal panel for one index, and stores it in
 * myGUIs. display and demo work on panels already stored there, so generateGUIObject must run for
 * an index before either is called for it. display also parses the visibility formula on first
 * need and keeps the parsed tree for later calls.
 */
package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.listeners.InfoButtonActionListener;
import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.utils.RowProps;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

/**
 * Read-only report element: it holds no user value, only a label whose text, icon and font come
 * from the imported definition, and a visibility formula evaluated per index.
 */
public class PoleNapis extends ReportElement {

    /**
     * Text shown in the name panel, wrapped in an HTML label so it can break across lines.
     */
    public String nazwa = "";
    /**
     * Text shown in the number panel, wrapped in an HTML label like nazwa.
     */
    public String numer = "";
    /**
     * Label text; real newlines become HTML line breaks when the label is built.
     */
    public String napis = "";
    public String dlugosc = "";
    /**
     * The exact string "true" makes display skip parsing and always show the field; any other text
     * is parsed as a boolean formula.
     */
    public String formulaWidocznosci = "true";
    /**
     * Parsed and optimized visibility formula, built on the first display call that needs it and
     * reused by later calls.
     */
    public CalculationNode calcFormulaWidocznosci = null;
    /**
     * Image file path. If no file exists there, generateGUIObject looks for the same file name in
     * the default picture directory and replaces this value with that absolute path.
     */
    public String iconLok = "";
    public String font = "Tahoma";
    /**
     * A java.awt.Font style constant, combined with font and fontSize when the label font is
     * built.
     */
    public int fontStyle = Font.PLAIN;
    public int fontSize = 11;
    public GUIObject myGUI = null;

    /**
     * Fetches three icons by key from the resource map and passes them with tName to
     * ReportElement; id and tooltip go into inherited fields.
     */
    public PoleNapis(String id, String tName, String tTip, ResourceMap resourceMap) {

        super (tName, resourceMap.getImageIcon("Icons.fieldNIcon"),
                resourceMap.getImageIcon("Icons.fieldNOK"),
                resourceMap.getImageIcon("Icons.fieldNError"));
        this.elementId = id;
        this.toolTip = tTip;
    }

    /**
     * Accepts either the PoleNapis element itself or a wrapper whose typ attribute is "PoleNapis".
     * Any other element shows an error dialog and returns with all fields unchanged.
     */
    public void importXML(Element currentElement) {

        String os;
        Element el;

        if (currentElement.getName().equals("PoleNapis")) {
            el = currentElement;
        } else if ((currentElement.attributeValue("typ") != null) && (currentElement.attributeValue("typ").equals("PoleNapis"))) {
            // The wrapper must contain a PoleNapis child, because dom4j's element returns null
            // when there is none.
            el = currentElement.element("PoleNapis");
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, "Oczekiwano pliku z definicją elementu typu: PoleNapis",
                "Błąd formatu pliku importowanego",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, null);
            return;
        }
        // dom4j returns null for absent attributes. The fields assigned directly here can
        // therefore become null, and the replace calls below need opis, napis and
        // formulaWidocznosci to be present.
        this.id = el.attributeValue("id");
        this.nazwa = el.attributeValue("nazwa");
        this.numer = el.attributeValue("numer");
        os = el.attributeValue("opis");
        // Turns the two-character sequence backslash-n stored in the attribute into a real
        // newline, so "A\nB" in the file becomes two lines.
        this.opis = os.replace("\\n", "\n");
        // Optional attributes keep the current field values when absent. Present numeric ones go
        // through Integer.parseInt, which throws NumberFormatException on non-digit text.
        os = el.attributeValue("infoCzcionka");
        if (os != null) {
            this.infoCzcionka = os;
        }
        os = el.attributeValue("infoRozmiar");
        if (os != null) {
            this.infoRozmiar = Integer.parseInt(os);
        }
        os = el.attributeValue("infoWierszy");
        if (os != null) {
            this.infoWierszy = Integer.parseInt(os);
        }
        os = el.attributeValue("infoKolumn");
        if (os != null) {
            this.infoKolumn = Integer.parseInt(os);
        }
        this.napis = el.attributeValue("napis").replace("\\n", "\n");
        this.dlugosc = el.attributeValue("dlugosc");
        String st = el.attributeValue("formulaWidocznosci");
        this.formulaWidocznosci = st.replace("\\n", "\n");
        this.iconLok = el.attributeValue("iconLok");
        this.status = el.attributeValue("status");
        this.font = el.attributeValue("font");
        // fontStyle and fontSize fall back to the current values, initially Font.PLAIN and 11,
        // when their attributes are missing.
        if (el.attributeValue("fontStyle") != null) {
            this.fontStyle = Integer.parseInt(el.attributeValue("fontStyle"));
        }
        if (el.attributeValue("fontSize") != null) {
            this.fontSize = Integer.parseInt(el.attributeValue("fontSize"));
        }
        
        // A definition without a status attribute is treated as being in "Edition".
        if (this.status == null) {
            this.status = "Edition";
        }
    }

    /**
     * Loads a definition file by path and imports its root element. Parse and URL failures are
     * logged, parse failures also shown to the user, and leave the element unchanged.
     */
    public void importDef (String inFileName) {

        // Turns off external general and parameter entities and external DTD loading before
        // parsing. If the parser rejects a feature, the error is logged and reading continues
        // anyway.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        Document document;
        try {
            try {
                // Converts the path to a file URL. A DocumentException from parsing skips
                // importXML and leaves every field as it was.
                document = reader.read(new File(inFileName).toURI().toURL());
                // importXML checks the root's name or typ itself, so a wrong file type ends in its
                // own dialog, not in the catch below.
                this.importXML(document.getRootElement());
            } catch (MalformedURLException ex) {
                Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Nie można wczytać pliku: ".concat(inFileName), "Błąd pliku importowanego", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public GUIObject generateGUIObject (Integer index) {

        // parent must be set before this call. If its type is neither Sekcja nor MultiSekcja,
        // layout stays empty, none of the sizing branches run, and the panels keep their natural
        // sizes.
        String parentType = parent.myType;
        String layout = "";
        String cols = "";
        String rows = "";
        int width = 0;
        int height = 0;
        Vector colVec = null;
        int columVecPoz = 0;
        Vector fieldVec = null;
        int fieldVecPoz = 0;
        int valueWidth = 0;
        int nameWidth = 0;
        int numWidth = 0;
        JPanel valuePanel = null;
        JPanel namePanel = null;
        JPanel numPanel = null;
        JPanel fPanel = new JPanel();
        int nRow = 0;
        int nCol = 0;
        boolean name = false;
        boolean num = false;
        // Chooses whether row heights are read from the Sekcja or the MultiSekcja rowProps in the
        // P and T branches.
        boolean inSection = true;

        if (parentType.equals("Sekcja")) {
            inSection = true;
            layout = ((Sekcja)parent).layout;
            cols = ((Sekcja)parent).cols;
            rows = ((Sekcja)parent).rows;
            colVec = ((Sekcja)parent).colProps;
            fieldVec = ((Sekcja)parent).fieldProps;
        } else if (parentType.equals("MultiSekcja")) {
            inSection = false;
            layout = ((MultiSekcja)parent).layout;
            cols = ((MultiSekcja)parent).cols;
            rows = ((MultiSekcja)parent).rows;
            colVec = ((MultiSekcja)parent).colProps;
            fieldVec = ((MultiSekcja)parent).fieldProps;
        }

        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
        valuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        JLabel napisLabel = new JLabel();
        // The label is also added when both text and icon are empty. This guarantees valuePanel
        // has a first component, which the vgap calculation at the end reads. Example: napis
        // "A\nB" gives "<HTML>A<BR>B".
        if ((napis.length() > 0) || 
                ((napis.length() == 0) && (iconLok.length() == 0))) {
            napisLabel.setText("<HTML>" + napis.replace("\n", "<BR>"));
            napisLabel.setFont(new Font(font, fontStyle, fontSize));
            // The component name joins the element id and the index, so element "x" at index 2 is
            // named "x:2".
            napisLabel.setName(elementId.concat(":").concat(index.toString()));
            valuePanel.add(napisLabel);
        }
        if (iconLok.length() > 0) {
            File file = new File(iconLok);
            // Only the file name of a missing path is kept. It is looked up under the application
            // path plus the PictureDefaultDirectory resource, and the resolved path is saved into
            // iconLok for later calls.
            if (! file.exists()) {
                String directory = ApplicationApp.getAppPath().concat(
                Application.getInstance().getContext()
                .getResourceMap(ApplicationView.class).
                    getString("PictureDefaultDirectory"));
                String filename = file.getName();
                file = new File(directory, filename);
                iconLok = file.getAbsolutePath();
            }
            // The icon is set on the same label that may already carry text, so text and image
            // share one component.
            napisLabel.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(iconLok)));
            napisLabel.setName(elementId.concat(":").concat(index.toString()));
            valuePanel.add(napisLabel);
        }
        // The info button appears only when opis is non-empty. It is fixed at 20x20, left out of
        // keyboard focus, and its listener is told which element and index it belongs to.
        if (opis.length() > 0) {
            JButton infoButton = new JButton(ApplicationApp.
                getApplicationView().infoIcon);
            infoButton.setPreferredSize(new Dimension(20, 20));
            valuePanel.add(infoButton);
            infoButton.addActionListener(new InfoButtonActionListener(this, index));
            infoButton.setFocusable(false);
        }


        // In layout S, fieldVec holds the parent's slots row by row, cols per row, and sizes come
        // from FieldProps. Slots marked skip hold no element of their own.
        if (layout.equals("S")) {
            int idx = parent.childrenNames.indexOf(elementId);
            int counter = 0;
            int poz = 0;
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;
            // find the field slot of this element, counting skipped slots just before it
            for (poz = 0; poz < fieldVec.size(); poz ++) {
                if (! ((FieldProps) fieldVec.get(poz)).skip) {
                    if (counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter ++;
                } else {
                    skipCounter ++;
                }
            }
            // An element not in childrenNames has idx -1, and an index past the last free slot is
            // never reached. In both cases no panel is built and null is returned.
            if (! within) {
                return null;
            } else {
                // The skipped slots just before this element give it their name and number areas.
                // The first slot with a width and the nameYes or numYes flag creates that panel,
                // at most one of each, using that slot's height.
                for (int pp = poz - skipCounter; pp < poz; pp ++) {
                    nRow = pp / Integer.parseInt(cols);
                    nameWidth = ((FieldProps)fieldVec.get(pp)).nameWidth;
                    numWidth = ((FieldProps)fieldVec.get(pp)).numWidth;
                    height = ((FieldProps)fieldVec.get(pp)).fieldHeight;

                    if ((nameWidth > 0) && (((FieldProps)fieldVec.get(pp)).nameYes) && (! nameIncluded)) {
                        namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                        namePanel.setPreferredSize(new Dimension(nameWidth, height));
                        JLabel label = new JLabel("<HTML>" + nazwa);
                        namePanel.add(label);
                        fPanel.add(namePanel);
                        nameIncluded = true;
                    }
                    if ((numWidth > 0) && (((FieldProps)fieldVec.get(pp)).numYes) && (! numIncluded)) {
                        numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                        numPanel.setPreferredSize(new Dimension(numWidth, height));
                        JLabel label = new JLabel("<HTML>" + numer);
                        numPanel.add(label);
                        fPanel.add(numPanel);
                        numIncluded = true;
                    }
                }
                // Row and column of the element's own slot; with cols 3, poz 7 gives row 2 and
                // column 1. A slot in a row at or past rows produces null.
                nRow = poz / Integer.parseInt(cols);
                nCol = poz - nRow * Integer.parseInt(cols);
                if (nRow >= Integer.parseInt(rows)) {
                    return null;
                }
                fieldVecPoz = (nRow * Integer.parseInt(cols)) + nCol;
                nameWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).nameWidth;
                numWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).numWidth;
                height = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldHeight;
                // The own slot adds name or number panels only if the preceding skipped slots did
                // not already add them. Unlike those slots, it needs only a positive width, not
                // the nameYes or numYes flag.
                if ((nameWidth > 0) && (! nameIncluded)) {
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                    namePanel.setPreferredSize(new Dimension(nameWidth, height));
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    fPanel.add(namePanel);
                }
                if ((numWidth > 0) && (! numIncluded)) {
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    numPanel.setPreferredSize(new Dimension(numWidth, height));
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    fPanel.add(numPanel);
                }
                // The value area takes the own slot's fieldWidth and the height read last, which
                // is the own slot's fieldHeight.
                valueWidth = ((FieldProps)fieldVec.get(fieldVecPoz)).fieldWidth;
                valuePanel.setPreferredSize(new Dimension(valueWidth, height));
            }
        } else if (layout.equals("P")) {
            int idx = parent.childrenNames.indexOf(elementId);
            int counter = 0;
            int poz = 0;
            int skipCounter = 0;
            boolean nameIncluded = false;
            boolean numIncluded = false;
            boolean within = false;

            for (poz = 0; poz < fieldVec.size(); poz ++) {
                if (! ((FieldProps) fieldVec.get(poz)).skip) {
                    if (counter == idx) {
                        within = true;
                        break;
                    }
                    skipCounter = 0;
                    counter ++;
                } else {
                    skipCounter ++;
                }
            }
            if (! within) {
                return null;
            } else {
                // Each skipped slot is mapped to its column, e.g. slot 5 with cols 2 is row 2,
                // column 1. Its name or number panel is built only when both the slot's flag and
                // that column's flag are set.
                for (int pp = poz - skipCounter; pp < poz; pp++) {
                    nRow = pp / Integer.parseInt(cols);
                    nCol = pp - nRow * Integer.parseInt(cols);
                    columVecPoz = nCol;

                    if (((FieldProps)fieldVec.get(pp)).nameYes) {
                        name = ((ColumnProps) colVec.get(columVecPoz)).name;
                        if (name && ! nameIncluded) {
                            nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                            namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                            if (inSection) {
                                namePanel.setPreferredSize(new Dimension(nameWidth,
                                        ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                            } else {
                                namePanel.setPreferredSize(new Dimension(nameWidth,
                                        ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                            }
                            namePanel.setBorder(new EtchedBorder());
                            JLabel label = new JLabel("<HTML>" + nazwa);
                            namePanel.add(label);
                            ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                                    namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                            fPanel.add(namePanel);
                            nameIncluded = true;
                        }
                    }
                    if (((FieldProps)fieldVec.get(pp)).numYes) {
                        num = ((ColumnProps) colVec.get(columVecPoz)).num;
                        if (num && ! numIncluded) {
                            numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                            numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                            if (inSection) {
                                numPanel.setPreferredSize(new Dimension(numWidth,
                                        ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                            } else {
                                numPanel.setPreferredSize(new Dimension(numWidth,
                                        ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                            }
                            numPanel.setBorder(new EtchedBorder());
                            JLabel label = new JLabel("<HTML>" + numer);
                            numPanel.add(label);
                            ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                                    numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                            fPanel.add(numPanel);
                            numIncluded = true;
                        }
                    }
                }
                // From here on, the own slot's column decides the name and number panels and the
                // value width.
                nRow = poz / Integer.parseInt(cols);
                nCol = poz - nRow * Integer.parseInt(cols);
                columVecPoz = nCol;
                valuePanel.setBorder(new EtchedBorder());
                name = ((ColumnProps) colVec.get(columVecPoz)).name;
                num = ((ColumnProps) colVec.get(columVecPoz)).num;
                if (name && ! nameIncluded) {
                    nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                    namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                    if (inSection) {
                        namePanel.setPreferredSize(new Dimension(nameWidth,
                                ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        namePanel.setPreferredSize(new Dimension(nameWidth,
                                ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                    namePanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + nazwa);
                    namePanel.add(label);
                    ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                            namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                    fPanel.add(namePanel);
                }
                if (num && ! numIncluded) {
                    numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                    numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                    if (inSection) {
                        numPanel.setPreferredSize(new Dimension(numWidth,
                                ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        numPanel.setPreferredSize(new Dimension(numWidth,
                                ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                    numPanel.setBorder(new EtchedBorder());
                    JLabel label = new JLabel("<HTML>" + numer);
                    numPanel.add(label);
                    ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                            numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                    fPanel.add(numPanel);
                }
                // The name and num flags come from the own column even when the panels came from
                // skipped slots. A column with neither flag gives the value panel the full column
                // width; otherwise it gets valueWidth.
                if ((! name) && (! num)) {
                    width = ((ColumnProps) colVec.get(columVecPoz)).width;
                    if (inSection) {
                        valuePanel.setPreferredSize(new Dimension(width,
                                ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        valuePanel.setPreferredSize(new Dimension(width,
                                ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                } else {
                    valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                    if (inSection) {
                        valuePanel.setPreferredSize(new Dimension(valueWidth,
                                ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                    } else {
                        valuePanel.setPreferredSize(new Dimension(valueWidth,
                                ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                    }
                }
            }
        } else if (layout.equals("T")) {
            nRow = parent.childrenNames.indexOf(elementId) / Integer.parseInt(cols);
            nCol = parent.childrenNames.indexOf(elementId) - nRow * Integer.parseInt(cols);
            columVecPoz = nCol;
            valuePanel.setBorder(new EtchedBorder());
            name = ((ColumnProps) colVec.get(columVecPoz)).name;
            num = ((ColumnProps) colVec.get(columVecPoz)).num;
            if (name) {
                nameWidth = ((ColumnProps) colVec.get(columVecPoz)).nameWidth;
                namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 4));
                if (inSection) {
                    namePanel.setPreferredSize(new Dimension(nameWidth,
                            ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    namePanel.setPreferredSize(new Dimension(nameWidth,
                            ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
                namePanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + nazwa);
                namePanel.add(label);
                ((FlowLayout) namePanel.getLayout()).setVgap((namePanel.getPreferredSize().height -
                        namePanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                fPanel.add(namePanel);
            }
            if (num) {
                numWidth = ((ColumnProps) colVec.get(columVecPoz)).numWidth;
                numPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 4));
                if (inSection) {
                    numPanel.setPreferredSize(new Dimension(numWidth,
                            ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    numPanel.setPreferredSize(new Dimension(numWidth,
                            ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
                numPanel.setBorder(new EtchedBorder());
                JLabel label = new JLabel("<HTML>" + numer);
                numPanel.add(label);
                ((FlowLayout) numPanel.getLayout()).setVgap((numPanel.getPreferredSize().height -
                        numPanel.getComponent(0).getPreferredSize().height) / 2 - 4);
                fPanel.add(numPanel);
            }
            // Same width rule as in layout P: full column width without name or number panels,
            // valueWidth with them.
            if ((! name) && (! num)) {
                width = ((ColumnProps) colVec.get(columVecPoz)).width;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension(width,
                            ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(width,
                            ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
            } else {
                valueWidth = ((ColumnProps) colVec.get(columVecPoz)).valueWidth;
                if (inSection) {
                    valuePanel.setPreferredSize(new Dimension(valueWidth,
                            ((RowProps) ((Sekcja) parent).rowProps.get(nRow)).height));
                } else {
                    valuePanel.setPreferredSize(new Dimension(valueWidth,
                            ((RowProps) ((MultiSekcja) parent).rowProps.get(nRow)).height));
                }
            }
        }
        ((FlowLayout) valuePanel.getLayout()).setVgap((valuePanel.getPreferredSize().height -
                valuePanel.getComponent(0).getPreferredSize().height) / 2 - 2);
        fPanel.add(valuePanel);
        // The panel, label, name and number panels and the label's current background are wrapped
        // together and stored under index, which is where display and demo look them up.
        myGUIs.add(index, new GUIObject(fPanel, napisLabel, namePanel, numPanel, valuePanel,
                napisLabel.getBackground()));
        return myGUIs.get(index);
    }

    @Override
    public void demo() {

        // Empties the main pane and the view menu, then disables that menu, so only this field is
        // on screen during the test.
        ApplicationApp.getApplicationView().getMainPane().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().removeAll(); 
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test Pola Napis "+ nazwa);
        ApplicationApp.getApplicationView().errorList.clearErrorList();
        JPanel tempDispPanel = new JPanel();
        // Uses the panel built for index 0, so generateGUIObject(0) must have run first.
        tempDispPanel.add((Component)myGUIs.get(0).guiHandle);
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        tempScrollPane.setName("Test pola: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);
        ApplicationApp.getApplication().startDemo();
        // Validation comes after the scroll pane is added, so the main pane lays out the new
        // content.
        ApplicationApp.getApplicationView().getMainPane().validate();
    }

    @Override
    public void display (int index) {

        GUIObject gui = myGUIs.get(index);
        Boolean res;
        // Exact string comparison: "true" skips the parser entirely, while "TRUE" or " true" are
        // parsed as formulas.
        if (formulaWidocznosci.equals("true")) {
            gui.visible = true;
        } else {
            if (calcFormulaWidocznosci == null) {
                // The formula is parsed against the application's sprawozdanie as a boolean check,
                // optimized, and cached, so later calls reuse the tree.
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci, null,
                        ApplicationApp.getApplicationView().sprawozdanie, "CHECK", "BOOLEAN", 0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            try {
                // Evaluates the formula for this index. Any runtime failure, including a
                // non-Boolean result failing the cast, shows the field and prints the message.
                res = (Boolean) calcFormulaWidocznosci.calculateValue(index);
            } catch (RuntimeException ex) {
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        ((Component) gui.guiHandle).setVisible(gui.visible);
    }
}
