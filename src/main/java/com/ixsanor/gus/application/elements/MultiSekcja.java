package com.ixsanor.gus.application.elements;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.utils.ColumnProps;
import com.ixsanor.gus.application.utils.FieldProps;
import com.ixsanor.gus.application.utils.RowProps;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ApplicationView;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.xml.sax.SAXException;

public class MultiSekcja extends ReportElement {

    //generalne
    public String nazwa = "";
    public String formulaWidocznosci = "true";
    public String formulaEdycji = "true";
    public CalculationNode calcFormulaWidocznosci = null;
    public CalculationNode calcFormulaEdycji = null;

    //geometria
    public String layout = "T";
    public boolean isHeader = true;
    public String rows = "3";
    public String cols = "3";
    public Vector colProps = new Vector<>();
    public Vector fieldProps = new Vector<>();
    public Vector rowProps = new Vector<>();
    public String rowHeight = "28";
    public String headerHeight = "28";
    public String liczbaSekcji = "3";
    public String minLiczbaSekcji = "0";
    public String maxLiczbaSekcji = "100";

    //inne
    public boolean repaintRequested = false;
    public String generationMode = "D";
    public GUIObject myGUI = null;
    public int currentNumOfSections = 0;
    public ArrayList<GUIObject> newGUIs = new ArrayList<>();
    public boolean hasBeenError = false;
    public boolean hasBeenWarning = false;
    public boolean dodajLadowane = false;
    public JList sortList = new JList<>(new DefaultListModel());
    public boolean focusReposition = true;
    public int previousNumOfSections = 0;
    public boolean immediateRefresh = true;
    public boolean controlsOn = true;
    public String position = "Góra";

    public MultiSekcja(String id, String tName, String tTip, ResourceMap resourceMap) {
        elementId = id;
        toolTip = tTip;
        for (int i = 0; i < Integer.parseInt(rows); i++) {
            for (int j = 0; j < Integer.parseInt(cols); j++) {
                // Column settings are created once, during the first row only, so colProps ends up
                // with cols entries and fieldProps with rows*cols entries.
                if (i == 0) {
                    colProps.add(j, new ColumnProps());
                }
                // Fields are stored row by row. For example, with 3 columns, row 1 column 2 is
                // index 5. importXML flattens Pozycje in the same order.
                int idx = i * Integer.parseInt(cols) + j;
                fieldProps.add(idx, new FieldProps());
            }
        }

    }

    public void importXML(Element current) {
        Element el;
        // Two input shapes are accepted: a root element named MultiSekcja, or a wrapper with
        // typ="MultiSekcja" holding a MultiSekcja child. Anything else shows an error dialog and
        // imports nothing.
        if (current.getName().equals("MultiSekcja")) { //tzn. ladujemy od razu multisekcje
            el = current;
        } else if (current.attributeValue("typ") == null || !current.attributeValue("typ").equals("MultiSekcja")) {
            //blad
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,
                    "Oczekiwano pliku z definicją elementu typu: MultiSekcja",
                    "Błąd formatu pliku importowanego",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, null);
            return;
        } else {
            el = current.element("MultiSekcja");
        }
        String newId = el.attributeValue("idOut");
        if (newId == null) {
            newId = elementId;
        }
        Sprawozdanie root = ApplicationApp.getApplicationView().sprawozdanie;

        // The id here is an alias that maps to elementId in externalMultiMap. An idOut equal to
        // the current alias changes nothing. An idOut equal to elementId drops the alias. Any
        // other value becomes the new alias unless it is already used as a key in externalMultiMap
        // or multiMap, in which case id falls back to elementId.
        if (!newId.equals(id)) {
            if (!newId.equals(elementId)) {
                if (root.externalMultiMap.containsKey(newId) || root.multiMap.containsKey(newId)) {
                    //takie id juz istnieje ­: zostawiamy to co bylo
                    id = elementId;
                } else {
                    root.externalMultiMap.put(newId, elementId);
                    // An empty id or one equal to elementId was never put in externalMultiMap, so
                    // only a real previous alias is removed.
                    if (!id.equals("") && !id.equals(elementId)) {
                        root.externalMultiMap.remove(id);
                    }
                    id = newId;
                }
            } else {
                if (!id.equals("") && !id.equals(elementId)) {
                    root.externalMultiMap.remove(id);
                }
                id = newId;
            }
        }

        nazwa = el.attributeValue("nazwa");
        String stn = nazwa;
        // "<BR>" is removed only for the tree label; nazwa keeps it.
        stn = stn.replace("<BR>", "");
        treeName = "Multisekcja ".concat(elementId).concat(": ").concat(stn);

        // These attributes and the Kolumny element have no default. If one is absent, the replace
        // or parse throws NullPointerException, and a non-numeric width throws
        // NumberFormatException.
        String st = el.attributeValue("formulaWidocznosci");
        // Stored text encodes line breaks as a literal backslash-n, which is turned back into real
        // newlines here and in the header attributes below.
        formulaWidocznosci = st.replace("\\n", "\n");
        st = el.attributeValue("formulaEdycji");
        formulaEdycji = st.replace("\\n", "\n");
        layout = el.attributeValue("rozplanowanie");
        isHeader = Boolean.parseBoolean(el.attributeValue("naglowek"));
        // Optional attributes keep fixed defaults when absent: dodajLadowane false, przyciski
        // true, pozycja "Góra", status "Edition".
        if (el.attributeValue("dodajLadowane") == null) {
            dodajLadowane = false;
        } else {
            dodajLadowane = Boolean.parseBoolean(el.attributeValue("dodajLadowane"));
        }
        rows = el.attributeValue("liczbaWierszy");
        cols = el.attributeValue("liczbaKolumn");
        headerHeight = el.attributeValue("wysokoscNaglowka");
        liczbaSekcji = el.attributeValue("liczbaSekcji");
        minLiczbaSekcji = el.attributeValue("minLiczbaSekcji");
        maxLiczbaSekcji = el.attributeValue("maxLiczbaSekcji");
        if (el.attributeValue("przyciski") == null) {
            controlsOn = true;
        } else {
            controlsOn = Boolean.parseBoolean(el.attributeValue("przyciski"));
        }
        position = el.attributeValue("pozycja");
        if (position == null) {
            position = "Góra";
        }
        status = el.attributeValue("status");
        if (status == null) {
            status = "Edition";
        }

        colProps.clear();
        Element kolumny = el.element("Kolumny");
        for (Iterator i = kolumny.elementIterator(); i.hasNext();) {
            Element kolumna = (Element) i.next();
            ColumnProps cp = new ColumnProps();
            cp.width = Integer.parseInt(kolumna.attributeValue("szerokosc"));
            String s = kolumna.attributeValue("naglowek");
            cp.header = s.replace("\\n", "\n");
            cp.name = Boolean.parseBoolean(kolumna.attributeValue("wTymNazwa"));
            cp.nameWidth = Integer.parseInt(kolumna.attributeValue("szerokoscNazwy"));
            cp.namePercent = Integer.parseInt(kolumna.attributeValue("procentNazwy"));
            s = kolumna.attributeValue("naglowekNazwy");
            cp.nameHeader = s.replace("\\n", "\n");
            cp.num = Boolean.parseBoolean(kolumna.attributeValue("wTymNumer"));
            cp.numWidth = Integer.parseInt(kolumna.attributeValue("szerokoscNumeru"));
            cp.numPercent = Integer.parseInt(kolumna.attributeValue("procentNumeru"));
            s = kolumna.attributeValue("naglowekNumeru");
            cp.numHeader = s.replace("\\n", "\n");
            cp.valueWidth = Integer.parseInt(kolumna.attributeValue("szerokoscWartosci"));
            colProps.add(cp);
        }

        // The "T" layout does not read Pozycje, so fieldProps keeps whatever it already held.
        if (!layout.equals("T")) {
            fieldProps.clear();
            Element pozycje = el.element("Pozycje");
            for (Iterator i = pozycje.elementIterator(); i.hasNext();) {
                Element wiersz = (Element) i.next();
                for (Iterator j = wiersz.elementIterator(); j.hasNext();) {
                    Element pozycja = (Element) j.next();
                    FieldProps fp = new FieldProps();
                    fp.fieldWidth = Integer.parseInt(pozycja.attributeValue("szerokosc"));
                    fp.fieldHeight = Integer.parseInt(pozycja.attributeValue("wysokosc"));
                    fp.skip = Boolean.parseBoolean(pozycja.attributeValue("pominac"));
                    fp.nameYes = Boolean.parseBoolean(pozycja.attributeValue("nazwa"));
                    fp.numYes = Boolean.parseBoolean(pozycja.attributeValue("numer"));
                    fp.nameWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNazwy"));
                    fp.numWidth = Integer.parseInt(pozycja.attributeValue("szerokoscNumeru"));
                    fieldProps.add(fp);
                }
            }
        }

        // The "S" layout does not read row heights, so rowProps is left unchanged.
        if (!layout.equals("S")) {
            Element wiersze = el.element("Wiersze");
            if (wiersze != null) {
                rowProps.clear();
                for (Iterator i = wiersze.elementIterator(); i.hasNext();) {
                    Element kolejny = (Element) i.next();
                    RowProps rp = new RowProps();
                    // A row's height is read from its "szerokosc" attribute.
                    rp.height = Integer.parseInt(kolejny.attributeValue("szerokosc"));
                    rowProps.add(rp);
                }
            } else {
                // Without Wiersze, every one of the rows gets the same height, "28" by default.
                // This needs rows already parsed above.
                rowHeight = el.attributeValue("wysokoscWiersza");
                if (rowHeight == null) {
                    rowHeight = "28";
                }
                rowProps.clear();
                for (int i = 0; i < Integer.parseInt(rows); i++) {
                    RowProps rp = new RowProps();
                    rp.height = Integer.parseInt(rowHeight);
                    rowProps.add(rp);
                }
            }

        }

        ((DefaultListModel) sortList.getModel()).clear();
        Element sortowanie = el.element("Sortowanie");
        if (sortowanie != null) {
            for (Iterator i = sortowanie.elementIterator(); i.hasNext();) {
                Element kryterium = (Element) i.next();
                ((DefaultListModel) sortList.getModel()).addElement(kryterium.attributeValue("definicja"));
            }
        }

        //Pola tekstowe, liczbowe, formuly etc.
        Element pola = el.element("Pola");
        if (pola != null) {
            for (Iterator i = pola.elementIterator(); i.hasNext();) {
                Element pole = (Element) i.next();
                String s = pole.getName();
                String poleId = pole.attributeValue("id");
                // A field id already present in fieldList or externalFieldMap gets the first free
                // suffix from "#2" upward. For example, if "A" and "A#2" are taken, the field
                // becomes "A#3".
                if (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                    //takie id juz istnieje ­: dopisujemy do niego licznik
                    int count = 2;
                    String _poleId = poleId;
                    poleId = _poleId.concat("#").concat(Integer.toString(count));
                    while (root.fieldList.contains(poleId) || root.externalFieldMap.containsKey(poleId)) {
                        count++;
                        poleId = _poleId.concat("#").concat(Integer.toString(count));
                    }
                }
                // An element with any other name is skipped and registers nothing, although its id
                // was still given a suffix above.
                if (s.equals("PoleTekst")) {
                    root.fieldList.add(poleId);
                    PoleTekst newPole = new PoleTekst(poleId, "Pole tekstowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    // The field must be added as a child before elementNum is set, because
                    // elementNum is its position in the children's names. Its own importXML runs
                    // last, once it is registered in fieldList, fieldMap and the children.
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleTekst";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);

                } else if (s.equals("PoleLiczba")) {
                    root.fieldList.add(poleId);
                    PoleLiczba newPole = new PoleLiczba(poleId, "Pole liczbowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleLiczba";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleFormula")) {
                    root.fieldList.add(poleId);
                    PoleFormula newPole = new PoleFormula(poleId, "Pole formuła ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleFormula";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleSlownik")) {
                    root.fieldList.add(poleId);
                    PoleSlownik newPole = new PoleSlownik(poleId, "Pole słownikowe ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleSlownik";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleWybor")) {
                    root.fieldList.add(poleId);
                    PoleWybor newPole = new PoleWybor(poleId, "Pole wyboru ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleWybor";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleData")) {
                    root.fieldList.add(poleId);
                    PoleData newPole = new PoleData(poleId, "Pole daty ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleData";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                } else if (s.equals("PoleNapis")) {
                    root.fieldList.add(poleId);
                    PoleNapis newPole = new PoleNapis(poleId, "Pole napis ".concat(poleId), "",
                            Application.getInstance().getContext().getResourceMap(ApplicationView.class));
                    super.addChild(newPole);
                    newPole.elementNum = Integer.valueOf(super.getChildrenNames().indexOf(newPole.elementId)).toString();
                    newPole.myType = "PoleNapis";
                    root.fieldMap.put(poleId, newPole);
                    newPole.importXML(pole);
                }

            }
        }
        // Runs only after every field has been created, because a dictionary field's description
        // id may point at a sibling whose id was given a "#n" suffix during this import. Each such
        // reference is re-resolved to the current id.
        for (Iterator i = this.childrenNames.iterator(); i.hasNext();) {
            String s = (String) i.next();
            ReportElement rel = this.children.get(s);
            if (rel instanceof PoleSlownik) {
                PoleSlownik ps = (PoleSlownik) rel;
                ps.idPolaOpisu = getIdPolaOpisu(ps.idPolaOpisu);
            }
        }

    }

    // Returns the id of the single one-line text field whose id contains the given id, or "" if none or several match.
    private String getIdPolaOpisu(String orgIDPolaOpisu) {
        int n = 0;
        String idPolaOpisu = "";
        for (Iterator i = this.childrenNames.iterator(); i.hasNext();) {
            String s = (String) i.next();
            ReportElement rel = this.children.get(s);
            // Only one-line text fields and formula fields whose default type is "PoleTekstowe"
            // count. A match is a substring test, so a suffixed id such as "X#2" still matches
            // "X".
            if (((rel.myType.equals("PoleTekst") && !((PoleTekst) rel).obszar)
                    || (rel.myType.equals("PoleFormula") && ((PoleFormula) rel).typDomyslny.equals("PoleTekstowe")))
                    && rel.id.contains(orgIDPolaOpisu)) {
                idPolaOpisu = rel.id;
                n++;
            }
        }
        // An ambiguous match clears the reference instead of choosing one of the candidates.
        if (n == 0 || n > 1) {
            idPolaOpisu = "";
        }
        return idPolaOpisu;
    }

    public void importDef(String inFileName) {
        SAXReader reader = new SAXReader();
        try {
            // External entities and external DTDs are turned off before parsing, so the file
            // cannot pull in other resources. If the parser rejects a feature, this is logged and
            // parsing goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The path is turned into a file URL by prefixing "file:\\".
        String file = "file:\\".concat(inFileName);
        Document document;
        try {
            document = reader.read(new URL(file));
            Element docRoot = document.getRootElement();
            importXML(docRoot);
        } catch (MalformedURLException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DocumentException ex) {
            Logger.getLogger(WalidatorDlugosc.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
