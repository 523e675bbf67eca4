package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;
import com.ixsanor.gus.application.utils.CalculationNode;
import com.ixsanor.gus.application.validation.ValidationError;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A repeated group of report fields. Each child field keeps one GUI object and one value per
 * section, indexed from 0 to currentNumOfSections - 1, and every per-section loop below relies on
 * that layout.
 */
public class MultiSekcja extends ReportElement {

    public String nazwa = "";

    //formuły w postaci tekstowej
    public String formulaWidocznosci = "true"; //formuła widoczności
    public String formulaEdycji = "true"; //formuła edycji

    //formuły w postaci skompilowanych drzew obliczeń
    public CalculationNode calcFormulaWidocznosci = null; //formuła widoczności
    public CalculationNode calcFormulaEdycji = null; //formuła edycji

    // tryb generowania GUI pól ("D" lub "R")
    public String generationMode = "D";

    // obiekty GUI
    public GUIObject myGUI = null; //obiekt GUI całej multisekcji
    /**
     * Every per-section loop runs up to this count, so it must not exceed the number of GUI
     * objects held by any child field that has them.
     */
    public int currentNumOfSections = 0; //aktualna liczba wyświetlanych sekcji multisekcji

    /**
     * Unlike getFieldGUI, this never clears myGUIs or theValues and ignores generationMode, so the
     * sections already built keep their GUI objects and values. An unknown myType returns null,
     * and display is called only when a GUI object was produced.
     */
    public GUIObject getFieldGUItoInsert(ReportElement field, int index) {
        // generuje obiekt GUI pola dla podanego indeksu i, jeśli powstał, wyświetla go
        if (field.myType.equals("PoleTekst")) {
            GUIObject gui = ((PoleTekst)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleTekst) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleLiczba")) {
            GUIObject gui = ((PoleLiczba)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleLiczba) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleFormula")) {
            GUIObject gui = ((PoleFormula)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleFormula) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleWybor")) {
            GUIObject gui = ((PoleWybor)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleWybor) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleData")) {
            GUIObject gui = ((PoleData)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleData) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleNapis")) {
            GUIObject gui = ((PoleNapis)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleNapis) field).display(index);
            }
            return gui;
        } else if (field.myType.equals("PoleSlownik")) {
            GUIObject gui = ((PoleSlownik)field).generateGUIObject(index);
            if (gui != null) {
                ((PoleSlownik) field).display(index);
            }
            return gui;
        }
        return null;
    }


    /**
     * Builds one section's GUI for a field. Callers must go through the indexes in ascending order
     * starting at 0, because index 0 empties the field's GUI list (and in mode "D" its values too)
     * and later indexes add to it. Calling it again with index 0 drops every section built before.
     */
    public GUIObject getFieldGUI(ReportElement field, int index) {
        // generuje obiekt GUI pola dla podanego indeksu zgodnie z trybem
        // generowania multisekcji i, jeśli powstał, wyświetla go
        if (generationMode.equals("D")) {
            //dla pierwszego indeksu wyczyść GUI i wartości pola
            if (index == 0) {
                field.myGUIs.clear();
                field.theValues.clear();
            }
            if (field.myType.equals("PoleTekst")) {
                GUIObject gui = ((PoleTekst) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleTekst) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleLiczba")) {
                GUIObject gui = ((PoleLiczba) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleLiczba) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleFormula")) {
                GUIObject gui = ((PoleFormula) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleFormula) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleWybor")) {
                GUIObject gui = ((PoleWybor) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleWybor) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleData")) {
                GUIObject gui = ((PoleData) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleData) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleNapis")) {
                GUIObject gui = ((PoleNapis) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleNapis) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleSlownik")) {
                GUIObject gui = ((PoleSlownik) field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleSlownik) field).display(index);
                }
                return gui;
            }
            return null;
        } else {
            //dla pierwszego indeksu wyczyść tylko GUI pola, wartości pozostają
            if (index == 0) {
                field.myGUIs.clear();
            }
            if (field.myType.equals("PoleTekst")) {
                ((PoleTekst)field).generationMode = "R";
                GUIObject gui = ((PoleTekst)field).generateGUIObject(index);
                ((PoleTekst)field).generationMode = "D";
                if (gui != null) {
                    ((PoleTekst) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleLiczba")) {
                ((PoleLiczba)field).generationMode = "R";
                GUIObject gui = ((PoleLiczba)field).generateGUIObject(index);
                ((PoleLiczba)field).generationMode = "D";
                if (gui != null) {
                    ((PoleLiczba) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleFormula")) {
                ((PoleFormula)field).generationMode = "R";
                GUIObject gui = ((PoleFormula)field).generateGUIObject(index);
                ((PoleFormula)field).generationMode = "D";
                if (gui != null) {
                    ((PoleFormula) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleWybor")) {
                ((PoleWybor)field).generationMode = "R";
                GUIObject gui = ((PoleWybor)field).generateGUIObject(index);
                ((PoleWybor)field).generationMode = "D";
                if (gui != null) {
                    ((PoleWybor) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleData")) {
                ((PoleData)field).generationMode = "R";
                GUIObject gui = ((PoleData)field).generateGUIObject(index);
                ((PoleData)field).generationMode = "D";
                if (gui != null) {
                    ((PoleData) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleNapis")) {
                //pole napis nie przełącza trybu generowania
                GUIObject gui = ((PoleNapis)field).generateGUIObject(index);
                if (gui != null) {
                    ((PoleNapis) field).display(index);
                }
                return gui;
            } else if (field.myType.equals("PoleSlownik")) {
                ((PoleSlownik)field).generationMode = "R";
                GUIObject gui = ((PoleSlownik)field).generateGUIObject(index);
                ((PoleSlownik)field).generationMode = "D";
                if (gui != null) {
                    ((PoleSlownik) field).display(index);
                }
                return gui;
            }
            return null;
        }
    }

    // pokaż demo
    public void demo() {
        // wyczyść cały panel sprawozdania
        ApplicationApp.getApplicationView().getMainPane().removeAll();

        //wyczyść menu widoku
        ApplicationApp.getApplicationView().getMenuWidok().removeAll();
        ApplicationApp.getApplicationView().getMenuWidok().setEnabled(false);

        // ustaw tytuł panelu sprawozdań
        ApplicationApp.getApplicationView().getFrame().setTitle("Sprawozdanie GUS: Test MultiSekcji " + nazwa);

        // The error list is emptied so the demo does not show messages left from an earlier view.
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        //stwórz Layout i panel multisekcji i umieść go w panelu scrolla
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        JPanel tempDispPanel = new JPanel();
        tempDispPanel.setLayout(gridbag);

        //dodaj GUI multisekcji
        gridbag.setConstraints((Component)myGUI.guiHandle,c);
        tempDispPanel.add((Component)myGUI.guiHandle);

        //dodaj "wypełniacz" w pionie
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        Component comp = new JPanel();
        gridbag.setConstraints(comp,c);
        tempDispPanel.add(comp);

        //dodaj "wypełniacz" w poziomie
        c = new GridBagConstraints();
        // gridx RELATIVE with gridy 1 places this filler just after the last component added to
        // row 1, i.e. beside the vertical filler.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        comp = new JPanel();
        gridbag.setConstraints(comp,c);
        tempDispPanel.add(comp);

        //utwórz panel scrolla z tymczasowym panelem
        JScrollPane tempScrollPane = new JScrollPane(tempDispPanel);
        // concat throws if elementId is null.
        tempScrollPane.setName("Test MultiSekcji: ".concat(elementId));
        tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        ApplicationApp.getApplicationView().getMainPane().add(tempScrollPane);

        //odśwież okno panelu
        ApplicationApp.getApplication().startDemo();
        // The main pane is revalidated because components were removed and added while it may
        // already be showing.
        ApplicationApp.getApplicationView().getMainPane().validate();
    }


    public void display() {
        // ustawia widoczność i edytowalność multisekcji na podstawie formuł
        // widoczności i edycji; przy błędzie wykonania formuły przyjmuje true
        GUIObject gui = myGUI; //obiekt GUI multisekcji

        // wyliczenie, czy widoczna
        if (formulaWidocznosci.equals("true")) {
            //nie trzeba sprawdzać
            gui.visible = true;
        } else {
            // The formula is compiled once and cached. A later change to formulaWidocznosci has no
            // effect until calcFormulaWidocznosci is set back to null. It is evaluated for section
            // index 0 only, so one result governs the whole multisection.
            if (calcFormulaWidocznosci == null) {
                //kompilacja formuły do drzewa obliczeń
                AnalizatorSkladni parser = new AnalizatorSkladni();
                parser.parseFormula(formulaWidocznosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN",0);
                calcFormulaWidocznosci = parser.optimizeNodes(parser.rootCalculationNode);
            }
            Boolean res;
            // A failing formula leaves the multisection visible. This includes a result that is
            // not a Boolean, because the cast then throws ClassCastException.
            try {
                res = (Boolean)calcFormulaWidocznosci.calculateValue(0);
            } catch (RuntimeException ex) {
                //w razie wyjątku - domyślnie jest to wyświetlane
                res = true;
                System.out.println("Błąd wykonania formuły widoczności: " + ex.getMessage());
            }
            gui.visible = res;
        }
        // Editability is computed only while visible, so a hidden multisection keeps its previous
        // editable value.
        if (gui.visible) {
            ((Component)gui.guiHandle).setVisible(true);

            // wyliczenie, czy edytowalna (jeśli widoczna)
            if (formulaEdycji.equals("true")) {
                gui.editable = true;
            } else if (formulaEdycji.equals("false")) {
                gui.editable = false;
            } else {
                if (calcFormulaEdycji == null) {
                    //kompilacja formuły do drzewa obliczeń
                    AnalizatorSkladni parser = new AnalizatorSkladni();
                    parser.parseFormula(formulaEdycji,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","BOOLEAN",0);
                    calcFormulaEdycji = parser.optimizeNodes(parser.rootCalculationNode);
                }
                Boolean res;
                try {
                    // As with visibility, an error or a non-Boolean result makes the content
                    // editable.
                    res = (Boolean)calcFormulaEdycji.calculateValue(0);
                } catch (RuntimeException ex) {
                    //w razie wyjątku - domyślnie jest to traktowane jako edytowalne
                    res = true;
                    System.out.println("Błąd wykonania formuły edycji: " + ex.getMessage());
                }
                gui.editable = res;
            }
            // This only switches text components. setContentEnabled still respects each field's
            // own editable flag, while setContentDisabled locks them all.
            if (gui.editable) {
                setContentEnabled();
            } else {
                setContentDisabled();
            }
        } else {
            ((Component)gui.guiHandle).setVisible(false);
        }
    }

    /**
     * Re-enables text components only where the field's own GUI for that section is editable, so a
     * read-only field stays locked. Fields with no GUI objects are skipped. A field that has some
     * must have one for each of the currentNumOfSections sections. Components that are not text
     * components are left unchanged.
     */
    public void setContentEnabled() {
        //włącza edycję komponentów tekstowych pól, które same są edytowalne
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                ReportElement el = children.get((String)i.next());
                if (!el.myGUIs.isEmpty()) {
                    if (el.myGUIs.get(index).editable) {
                        if (el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                            ((JTextComponent)el.myGUIs.get(index).componentHandle).setEditable(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks every text component in every section, whatever its own editable flag. Components that
     * are not text components are left unchanged.
     */
    public void setContentDisabled() {
        //wyłącza edycję wszystkich komponentów tekstowych pól
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                ReportElement el = children.get((String)i.next());
                if (!el.myGUIs.isEmpty()) {
                    if (el.myGUIs.get(index).componentHandle instanceof JTextComponent) {
                        ((JTextComponent)el.myGUIs.get(index).componentHandle).setEditable(false);
                    }
                }
            }
        }
    }


    public void recalculate() {
        //przelicza pola formuł we wszystkich sekcjach multisekcji
        for (int index = 0; index < currentNumOfSections; index++) {
            Iterator i = childrenNames.iterator();
            while (i.hasNext()) {
                //wybierz kolejny element z listy
                ReportElement el = children.get((String)i.next());
                if (!el.myGUIs.isEmpty() && el.myType.equals("PoleFormula")) {
                    //zapamiętaj starą wartość pola
                    if (!el.theValues.isEmpty()) {
                        el.theOldValues.set(index,el.theValues.get(index));
                    }
                    if (((PoleFormula)el).typDomyslny.equals("PoleLiczbowe")) {
                        JFormattedTextField ftf = (JFormattedTextField)el.myGUIs.get(index).componentHandle;
                        // Each formula field's tree is compiled once on first use and then shared
                        // by all sections. The section is chosen only by the index passed to
                        // calculateValue.
                        if (((PoleFormula)el).calcFormulaWartosci == null) {
                            //kompilacja formuły do drzewa obliczeń
                            AnalizatorSkladni parser = new AnalizatorSkladni();
                            parser.parseFormula(((PoleFormula)el).formulaWartosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","DOUBLE",0);
                            ((PoleFormula)el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                        }
                        String sValue = "";
                        Double res;
                        try {
                            // On an error, or a result that is not a Double, the field shows 0
                            // rather than an empty value.
                            res = (Double)((PoleFormula)el).calcFormulaWartosci.calculateValue(index);
                        } catch (RuntimeException ex) {
                            //w razie błędu wiadomość do loga i wynik 0
                            res = 0.;
                            System.out.println("Błąd wykonania: " + ex.getMessage());
                        }
                        ftf.setValue(res);
                        Object obj = null;
                        try {
                            obj = ftf.getFormatter().valueToString(ftf.getValue());
                        } catch (ParseException ex) {
                            //obj zostaje null
                        }
                        // theValues holds the text produced by the field's formatter, not the raw
                        // number. For example, with a formatter showing two decimals, a result of
                        // 3.5 is stored as "3.50". If formatting fails or gives empty text, "" is
                        // stored.
                        if (obj == null || obj.toString().equals("")) {
                            el.theValues.set(index,"");
                        } else {
                            //zapisz wartość sformatowaną przez formatter pola
                            Double doubleValue = ((Number)ftf.getValue()).doubleValue();
                            // If this second formatting fails, sValue stays "" and that is what
                            // gets stored.
                            try {
                                sValue = ftf.getFormatter().valueToString(doubleValue);
                            } catch (ParseException ex) {
                            }
                            el.theValues.set(index,sValue);
                        }
                    } else {
                        if (((PoleFormula)el).calcFormulaWartosci == null) {
                            //kompilacja formuły do drzewa obliczeń
                            AnalizatorSkladni parser = new AnalizatorSkladni();
                            parser.parseFormula(((PoleFormula)el).formulaWartosci,null,ApplicationApp.getApplicationView().sprawozdanie,"CHECK","STRING",0);
                            ((PoleFormula)el).calcFormulaWartosci = parser.optimizeNodes(parser.rootCalculationNode);
                        }
                        String res;
                        try {
                            // On an error, or a result that is not a String, both the field text
                            // and its value become "".
                            res = (String)((PoleFormula)el).calcFormulaWartosci.calculateValue(index);
                        } catch (RuntimeException ex) {
                            //w razie błędu wiadomość do loga i pusty wynik
                            res = "";
                            System.out.println("Błąd wykonania: " + ex.getMessage());
                        }
                        ((JTextField)el.myGUIs.get(index).componentHandle).setText(res);
                        el.theValues.set(index,res);
                    }
                    //jeśli wartość się zmieniła, odśwież odpowiedni zakres widoku
                    if (!el.theValues.isEmpty()) {
                        if (!el.theOldValues.get(index).equals(el.theValues.get(index))) {
                            // A redisplay happens only when the value changed, the view allows
                            // redisplay after recalculation, the field has triggerDisplay set, and
                            // the view is not in "Pole" mode.
                            if (ApplicationApp.getApplicationView().redisplayAfterRecalculation && el.triggerDisplay && !ApplicationApp.getApplicationView().displayMode.equals("Pole")) {
                                // "R" refreshes the container that matches the current display
                                // mode by walking up the parents: the parent is the section, its
                                // parent the page (Strona), and the next one up a Zakres or the
                                // Sprawozdanie. With "P", the Strona, Zakres and Sprawozdanie
                                // modes all refresh only the page. Any other range refreshes the
                                // field's own parent.
                                if (el.triggerRange.equals("R")) {
                                    //zakres całego sprawozdania
                                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                        ((Zakres)el.parent.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                        // In "Sprawozdanie" mode the third ancestor is either the
                                        // report itself or a Zakres lying between the page and the
                                        // report, hence the extra step up.
                                        if (el.parent.parent.parent.myType.equals("Sprawozdanie")) {
                                            ((Sprawozdanie)el.parent.parent.parent).redisplay(el,index);
                                        } else {
                                            //pośrednio jest jeszcze zakres
                                            ((Sprawozdanie)el.parent.parent.parent.parent).redisplay(el,index);
                                        }
                                    }
                                } else if (el.triggerRange.equals("P")) {
                                    //zakres pól na tej samej stronie
                                    if (ApplicationApp.getApplicationView().displayMode.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")) {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Strona")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Zakres")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    } else if (ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")) {
                                        ((Strona)el.parent.parent).redisplay(el,index);
                                    }
                                } else {
                                    //pozostałe zakresy - odświeża rodzica pola
                                    if (el.parent.myType.equals("Sekcja")) {
                                        ((Sekcja)el.parent).redisplay(el,index);
                                    } else {
                                        ((MultiSekcja)el.parent).redisplay(el,index);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // weryfikuje wszystkie pola w multisekcji
    public void verify() {
        //czyści znaczniki błędów w sprawozdaniu i zawartość listy błędów
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenError = false;
        // Both flags are reset before any field is checked, so the dialogs below report only what
        // this run found.
        ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning = false;
        ApplicationApp.getApplicationView().errorList.clearErrorList();

        // When the multisection is hidden nothing is validated, and with the flags just reset the
        // "correct" dialog is shown.
        if (myGUI.visible) {

            //iteruje po zawartości wszystkich sekcji i wykonuje walidację widocznych pól
            for (int index = 0; index < currentNumOfSections; index++) {
                Iterator i4 = childrenNames.iterator();
                while (i4.hasNext()) {
                    //wybierz kolejny element z listy
                    ReportElement el4 = children.get((String)i4.next());
                    if (el4.myType.equals("PoleTekst")) {
                        // Unlike the enable and disable methods, there is no empty check here.
                        // Every validated field must have a GUI object for each section index.
                        // PoleNapis fields are never validated.
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleTekst)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleTekst)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleTekst)el4,index,"PoleTekst",list);
                            }
                        }
                    } else if (el4.myType.equals("PoleLiczba")) {
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleLiczba)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleLiczba)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleLiczba)el4,index,"PoleLiczba",list);
                            }
                        }
                    } else if (el4.myType.equals("PoleFormula")) {
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleFormula)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleFormula)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleFormula)el4,index,"PoleFormula",list);
                            }
                        }
                    } else if (el4.myType.equals("PoleWybor")) {
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleWybor)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleWybor)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleWybor)el4,index,"PoleWybor",list);
                            }
                        }
                    } else if (el4.myType.equals("PoleSlownik")) {
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleSlownik)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleSlownik)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleSlownik)el4,index,"PoleSlownik",list);
                            }
                        }
                    } else if (el4.myType.equals("PoleData")) {
                        if (el4.myGUIs.get(index).visible) {
                            //ustaw kolor tła jako domyślny
                            ((PoleData)el4).setDefaultBkColor(index);
                            //wykonaj walidację pola
                            ArrayList<ValidationError> list = ((PoleData)el4).validateField(index,"A");
                            if (list.size() > 0) {
                                ApplicationApp.getApplicationView().errorList.addFieldNewErrorList((PoleData)el4,index,"PoleData",list);
                            }
                        }
                    }
                }
            }
        }


        //komunikaty
        if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenError) {
            // A divider at or past its maximum location means the message panel is collapsed.
            // Resetting to preferred sizes opens it so the listed errors can be seen.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest zwinięty, należy go rozwinąć
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes();
            }
            Object[] options = {"OK"};
            // The dialog is modal, so the code after it runs only once the user closes it.
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja zawiera błędy i nie może być wysłane",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.ERROR_MESSAGE,
                                        null,
                                        options,
                                        null);
        } else if (ApplicationApp.getApplicationView().sprawozdanie.hasBeenWarning) {
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() >= ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest zwinięty, należy go rozwinąć
                ApplicationApp.getApplicationView().getSplitPane().resetToPreferredSizes();
            }
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja jest poprawna (zawiera jedynie błędy uznaniowe)",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE,
                                        null,
                                        options,
                                        null);
        } else {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(ApplicationApp.getApplicationView().getMainPane(),
                                        "Multisekcja jest poprawna",
                                        "Informacja o sprawdzeniu poprawności multisekcji",
                                        JOptionPane.OK_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE,
                                        null,
                                        options,
                                        null);
            // On success the message panel is collapsed after the dialog closes. Adding the
            // divider size to the maximum location pushes the divider itself out of view as well.
            if (ApplicationApp.getApplicationView().getSplitPane().getDividerLocation() < ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation()) {
                //jeśli panel wiadomości jest widoczny, należy go zwinąć
                ApplicationApp.getApplicationView().getSplitPane().setDividerLocation(ApplicationApp.getApplicationView().getSplitPane().getMaximumDividerLocation() + ApplicationApp.getApplicationView().getSplitPane().getDividerSize());
            }
        }
    }
}
