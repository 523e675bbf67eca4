/*
 * Parses and evaluates report formulas by recursive descent over a character array, in one of
 * three modes: CHECK builds a CalculationNode tree from default field values and may edit the
 * styled document, PLAY computes without reading field values, and APPLICATION computes from
 * entered values. parseFormula sets the shared state and calls superParse, which descends from ?:
 * through ||, &&, relations, + and -, * and /, down to parseCzynnik's literals, fields, calls and
 * parentheses. Each level returns a Rezultat whose skip counts the characters it consumed. In
 * CHECK the levels move currentCalculationNode down into child nodes and back up again. TEXT
 * formulas hand each {} part to a fresh parser.
 */
package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.custom.FunctionAnnotation;
import com.ixsanor.gus.application.custom.FunctionInterface;
import com.ixsanor.gus.application.custom.FunctionRequest;
import com.ixsanor.gus.application.dynamiccode.FunctionScaner;
import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.elements.PoleLiczba;
import com.ixsanor.gus.application.elements.PoleSlownik;
import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Instances hold state: tekst, cc, tryb, offset, skipOnly and the node pointers are shared by
 * every parse method. One instance therefore parses one formula at a time, and each {} part of a
 * TEXT formula gets its own instance.
 */
public class AnalizatorSkladni {

    /**
     * Filled only when a parse fails and left unchanged when one succeeds, so a reused parser can
     * still hold an earlier message. Each text built here starts with <HTML>, which Swing
     * components take as markup for the <b> tags inside.
     */
    public String errorMsg = "";                // tu zostanie umieszczony komunikat o błędzie zisiejącym przy analizie formuły
    /**
     * Set by each successful parseFormula call except for TEXT formulas in CHECK, which leave it
     * as it was and build rootCalculationNode instead. After a failed non-TEXT parse it holds the
     * ERROR Rezultat, and after a type mismatch it holds the result of the wrong type.
     */
    public Rezultat wynik = null;               // tu zostanie umieszczony rezultat obliczenia wartości formuły

    /**
     * Used only in CHECK. A level saves the node it is entered on, descends into a child it adds,
     * and on leaving sets this to that saved node's parent. So when a level returns, this points
     * at the node of the level that called it.
     */
    public CalculationNode currentCalculationNode = null;  // wskazuje aktualny wierzchołek grafu hierarchii obliczeń
    /**
     * Replaced in CHECK by superParse, or by parseFormula for empty and TEXT formulas. For
     * WHATEVER formulas parseFormula leaves the optimized tree here; for BOOLEAN, STRING and
     * DOUBLE formulas the tree stays unoptimized.
     */
    public CalculationNode rootCalculationNode = null;     // wskazuje korzeń grafu obliczeń
    public CalculationNode previousCalculationNode = null; // wskazuje poprzedni wierzchołek grafu obliczeń

    /**
     * In CHECK, parsePoleDanych deletes data-source prefixes from this document at offset-shifted
     * positions. It may be null: prefixes then stay in the text, and external field names are
     * translated as they are outside CHECK.
     */
    public StyledDocument document = null;     // formuła wstawiona do sprawozdania
    /**
     * Source of fieldList, externalFieldMap and fieldMap for every field reference and for the
     * functions that take a field name. It must be set before parsing any formula that names a
     * field.
     */
    public Sprawozdanie sprawozdanie = null;   // referencja do sprawozdania zawierającego analizowane wyrażenie

    /**
     * Holds one of the MODE_ values. parseFormula overwrites it on every call, so this default
     * only matters for methods called before parseFormula.
     */
    private String tryb = AnalizatorSkladni.MODE_APPLICATION; // określa, do czego będzie wykorzystane parsowanie

    private String tekst = null;       // formuła do parsowania
    private Integer idx = 0;           // indeks do tablicy cc podczas parsowania tekstu formuły zawierający indeks ostatniego przetworzonego znaku

    public Integer indexMultiSekcji = 0; // indeks wykorzystywany do określania wartości pól wewnątrz sekcji multiplikowanej - liczony od zera

    private boolean skipOnly = false;  // true jeśli przeczytane wyrażenie powinno nie wywoływać działania: odczytu wartości pola danych
                                       //  ani wywołania funkcji, bo tylko zostanie przeczytane, a pominięte, nie wliczane do rezultatu (bo jeszcze nieznane)

    private int offset = 0;
    /**
     * Lowered together with skipOnly while parseInstrukcjaWarunkowa parses a branch that is not
     * taken, and raised again afterwards. It is read only in blocks guarded by MODE_PLAY.
     */
    private boolean updateAllowed = true; // ojciec może zabronić aktualizacji rezultatu po przesłonięciu całego tekstu formuły przez odpowiednik znacznika tekstu
    private boolean updateFromFunctionAllowed = false; // pozwolenie na ewentualne skorzystanie z wyliczonego rezultatu funkcji, gdy **skipOnly == true **

    /**
     * Sized once per parser from the FormulaMaxLength resource, so the application view must
     * already exist when an AnalizatorSkladni is created. parseFormula refuses longer texts and
     * copies each new text over the start of this array without clearing what lies after it.
     */
    public char[] cc = new char[ApplicationApp.getApplicationView().resourceMap.getInteger("FormulaMaxLength").intValue()]; // tablica ze znakami do przetwarzania

    /**
     * Type tags stored in Rezultat.typ and compared with equals. The expected type given to
     * parseFormula is also one of these: TEXT means literal text with {} parts, and WHATEVER
     * accepts any result type.
     */
    static String TYPE_BOOLEAN = "BOOLEAN";
    static String TYPE_DOUBLE = "DOUBLE";
    static String TYPE_STRING = "STRING";
    static String TYPE_ERROR = "ERROR";
    /**
     * Values of tryb. CHECK builds the calculation tree from default values, PLAY evaluates
     * without reading field values, and APPLICATION evaluates with the values that were entered.
     */
    static String MODE_CHECK = "CHECK";
    static String MODE_PLAY = "PLAY";
    static String MODE_APPLICATION = "APPLICATION";
    static String TYPE_TEXT = "TEXT";
    static String TYPE_WHATEVER = "WHATEVER";

    /**
     * Returns the node that replaces root, so callers must use the return value. It walks down
     * child 0 past every NOP node, folding each node's negative flag into its child by exclusive
     * or, and then repeats this for each child. For example, a NOP marked negative over a NOP
     * marked negative over a constant not marked negative gives that constant, unmarked, because
     * the two negations cancel. Every NOP node must have a child 0.
     */
    public CalculationNode optimizeNodes(CalculationNode root){
        // omiń wierzchołki bez operacji
        for (;root.operationType == NodeOperationType.NOP; root = root.getChild(0)){
            if (root.negative != root.getChild(0).negative){
                root.getChild(0).negative = true;
            } else {
                root.getChild(0).negative = false;
            }
        }
        // wykonaj procedurę dla dzieci aktualnego wierzchołka
        for (int i=0 ; i < (root.getSize()) ; i++){
            root.setChild(i, optimizeNodes(root.getChild(i)));
        }

        return root;
    }

    /**
     * Returns true when txt parses and its result type fits expectedResultType, leaving the value
     * in wynik and, in CHECK, the tree in rootCalculationNode. On false, errorMsg holds an HTML
     * message. off is added to every error position and every document edit, so positions refer to
     * the enclosing text when txt is only a part of it. tr must be one of the MODE_ values.
     */
    public boolean parseFormula(String txt, StyledDocument doc, Sprawozdanie spr, String tr, String expectedResultType, int off){
        document = doc;
        tryb = tr;
        sprawozdanie = spr;
        tekst = txt;

        // Resetting idx and offset lets one parser be reused for another formula. The tree fields
        // are replaced further on but not cleared here.
        idx = 0;
        offset = off;

        // cc has a fixed size set at construction, and the getChars copy below would run past its
        // end for a longer text.
        if (tekst.length() > cc.length){
            errorMsg = "<HTML>Długość formuły (<b>".concat(Integer.toString(tekst.length())).concat("</b>) przekracza dopuszczalną wartość.");
            return false;
        }
        
        // Empty text succeeds for number, string and any-type formulas, with an empty result. TEXT
        // and BOOLEAN formulas are not excused here and go on to the parsing below. In CHECK a
        // number formula gets a constant root node 0.0, and a string or any-type one (such as an
        // empty {} part of a text) an empty string.
        if (tekst.length() == 0 && !expectedResultType.equals(TYPE_TEXT) && !expectedResultType.equals(TYPE_BOOLEAN) ){
            if (tryb.equals(MODE_CHECK)){
                if (expectedResultType.equals(TYPE_DOUBLE)){
                    rootCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.DOUBLE);
                    rootCalculationNode.wartoscD = 0.0;
                } else if (expectedResultType.equals(TYPE_STRING) || expectedResultType.equals(TYPE_WHATEVER)){
                    rootCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.STRING);
                    rootCalculationNode.wartoscS = "";
                }
            }
            
            // The empty result takes expectedResultType as its typ and has skip 0, so a DOUBLE
            // formula reads 0.0 and a STRING or WHATEVER formula reads an empty string.
            wynik = new Rezultat("", 0.0, true, expectedResultType, 0);
            return true;
        }
        
        // TEXT formulas are plain text with embedded {expression} parts. The text between parts is
        // kept literally, and braces cannot be quoted or escaped.
        if (expectedResultType.equals(TYPE_TEXT)){

            if (tryb.equals(MODE_CHECK)){
                // In CHECK the result is only a tree: a SUM node of STRING type whose children
                // are, in order, literal text constants and the optimized tree of each {} part.
                // wynik is not touched.
                rootCalculationNode = new CalculationNode();
                String all = tekst;
                boolean result = true;

                int prevEnd = 0;
                int removed = 0;
                // A '{' that is the last character does not open a part, so such a text falls
                // through to the single-constant case below.
                int begin = all.indexOf("{");
                if (begin >= 0 && begin + 1 < all.length()){
                    rootCalculationNode.operationType = NodeOperationType.SUM;
                    rootCalculationNode.valueType = NodeValueType.STRING;
                    if (begin > 0){
                        currentCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.STRING);
                        // Literal text before, between and after the parts becomes STRING
                        // constants, copied exactly, whitespace included.
                        currentCalculationNode.wartoscS = all.substring(0, begin);
                        rootCalculationNode.addChild(currentCalculationNode);
                    }

                    // A part ends at the first '}' after its '{', so parts cannot nest; a further
                    // '{' inside a part is just a character of that part's expression.
                    int end = all.indexOf("}", begin + 1);
                    // Trace for "Ala {x} ma": begin is 4 and the prefix "Ala " was added above.
                    // end is 6, so the part "x" is parsed. No further '{' exists, so the loop ends
                    // and the suffix from end + 1, " ma", is added below.
                    while (begin >= 0 && end >= 0){

                        // tekst is overwritten with each part, so once this method returns it
                        // holds the last part rather than the whole text.
                        tekst = all.substring(begin + 1, end);
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        // The row index is copied so that Indeks, Numerator and field reads inside
                        // a part see the same multisection row as the enclosing text.
                        parser.indexMultiSekcji = indexMultiSekcji;
                        // Each {} part is parsed by a fresh parser as an expression of any type.
                        // The offset, this text's own offset plus begin + 1 less the prefix
                        // characters earlier parts removed, makes its error positions, and the
                        // document edits parsePoleDanych makes in CHECK, refer to the whole text
                        // in the document rather than to the part. The first failing part stops
                        // the loop and passes its message up.
                        if (!parser.parseFormula(tekst, document, sprawozdanie, "CHECK", TYPE_WHATEVER, offset + begin + 1 - removed)){
                            result =  false;
                            errorMsg = parser.errorMsg;
                            break;
                        }
                        // parser.tekst is the part after any prefix deletions, so the length
                        // difference is the number of characters removed from the document. For
                        // example, a part of 9 characters whose 3-character prefix was deleted
                        // adds 3, and later parts start 3 positions earlier in the document.
                        removed += tekst.length() - parser.tekst.length();
                        currentCalculationNode = parser.optimizeNodes(parser.rootCalculationNode);
                        rootCalculationNode.addChild(currentCalculationNode);

                        // A '}' at the very end leaves no further text to scan, so the loop stops
                        // here; the suffix step below then adds an empty constant.
                        if (end + 1 >= all.length()){
                            break;
                        }

                        begin = all.indexOf("{", end + 1);
                        if (begin >= 0 && begin + 1 < all.length()){
                            // prevEnd keeps the old '}' position so that the literal text between
                            // the two parts can still be cut after end moves on to the next '}'.
                            prevEnd = end;
                            // When this '{' has no closing '}', end becomes -1 and the loop stops.
                            // The suffix below then starts at begin, so the unclosed part stays
                            // literal text.
                            end = all.indexOf("}", begin + 1);
                            currentCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.STRING);
                            currentCalculationNode.wartoscS = all.substring(prevEnd + 1, begin);
                            rootCalculationNode.addChild(currentCalculationNode);

                        } else {
                            break;
                        }
                    }
                    currentCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.STRING);
                    // end is negative only when a '{' was left unclosed. Otherwise the suffix is
                    // whatever follows the last '}', which may be empty.
                    currentCalculationNode.wartoscS = all.substring(end < 0 ? begin : end + 1);
                    rootCalculationNode.addChild(currentCalculationNode);

                    // After a failed part, the suffix constant is still added and errorMsg holds
                    // that part's message.
                    return result;
                }

                // tekst bez wstawek w nawiasach klamrowych jest stałą tekstową
                rootCalculationNode.operationType = NodeOperationType.CONSTANT;
                rootCalculationNode.valueType = NodeValueType.STRING;
                rootCalculationNode.wartoscS = all;
                return result;

            } else if (tryb.equals(MODE_PLAY)){

                // PLAY and APPLICATION build the value in wynik.wartoscS instead of a tree,
                // joining literal text with each part's value as text. Numbers appear through
                // Double.toString, so "Razem {1+1}" gives "Razem 2.0".
                String all = tekst;
                boolean result = true;
                wynik = new Rezultat();
                wynik.typ = TYPE_STRING;
                wynik.wartoscS = "";
                int begin = all.indexOf("{");

                if (begin >= 0 && begin + 1 < all.length()){
                    if (begin > 0){
                        wynik.wartoscS = wynik.wartoscS.concat(all.substring(0, begin));
                    }

                    int end = all.indexOf("}", begin + 1);
                    while (begin >= 0 && end >= 0){
                        tekst = all.substring(begin + 1, end);
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.indexMultiSekcji = indexMultiSekcji;
                        // Nothing edits the document outside CHECK, so the part's offset is only
                        // its start in this text. Neither this parser's own offset nor any
                        // removed-prefix count is added.
                        if (!parser.parseFormula(tekst, document, sprawozdanie, "PLAY", TYPE_WHATEVER, begin + 1)){
                            result =  false;
                            errorMsg = parser.errorMsg;
                            // On failure the result becomes an ERROR carrying the part's message.
                            // The suffix is still appended below, because break leaves the loop
                            // but not the method.
                            wynik.typ = TYPE_ERROR;
                            wynik.message = errorMsg;
                            break;
                        }

                        // parseFormula in WHATEVER mode has already turned a number or boolean
                        // part into text, so wartoscS carries the part's value whatever its type.
                        wynik.wartoscS = wynik.wartoscS.concat(parser.wynik.wartoscS);

                        if (end + 1 >= all.length()){
                            break;
                        }

                        begin = all.indexOf("{", end + 1);
                        if (begin >= 0 && begin + 1 < all.length()){
                            wynik.wartoscS = wynik.wartoscS.concat(all.substring(end + 1, begin));
                        } else {
                            break;
                        }
                        // The next '}' is looked for only after the literal text up to the new '{'
                        // has been appended. If none exists, end becomes -1 and the loop stops.
                        end = all.indexOf("}", begin + 1);
                    }
                    wynik.wartoscS = wynik.wartoscS.concat(all.substring(end < 0 ? begin : end + 1));
                    return result;
                }

                wynik.wartoscS = all;
                return result;

            } else if (tryb.equals(MODE_APPLICATION)){

                // Same assembly as the PLAY branch, except that each part is parsed in APPLICATION
                // mode, so field reads inside it return entered values.
                String all = tekst;
                boolean result = true;
                wynik = new Rezultat();
                wynik.typ = TYPE_STRING;
                wynik.wartoscS = "";
                int begin = all.indexOf("{");

                if (begin >= 0 && begin + 1 < all.length()){
                    if (begin > 0){
                        wynik.wartoscS = wynik.wartoscS.concat(all.substring(0, begin));
                    }

                    int end = all.indexOf("}", begin + 1);
                    while (begin >= 0 && end >= 0){

                        tekst = all.substring(begin + 1, end);
                        AnalizatorSkladni parser = new AnalizatorSkladni();
                        parser.indexMultiSekcji = indexMultiSekcji;
                        if (!parser.parseFormula(tekst, document, sprawozdanie, "APPLICATION", TYPE_WHATEVER, begin + 1)){
                            result =  false;
                            errorMsg = parser.errorMsg;
                            wynik.typ = TYPE_ERROR;
                            wynik.message = errorMsg;
                            break;
                        }

                        wynik.wartoscS = wynik.wartoscS.concat(parser.wynik.wartoscS);

                        if (end + 1 >= all.length()){
                            break;
                        }

                        begin = all.indexOf("{", end + 1);
                        if (begin >= 0 && begin + 1 < all.length()){
                            wynik.wartoscS = wynik.wartoscS.concat(all.substring(end + 1, begin));
                        } else {
                            break;
                        }
                        end = all.indexOf("}", begin + 1);
                    }
                    wynik.wartoscS = wynik.wartoscS.concat(all.substring(end < 0 ? begin : end + 1));
                    return result;
                }

                wynik.wartoscS = all;
                return result;
            }
        } else {
            // The parse methods read cc, but most of their bounds checks use tekst.length(), so
            // characters left in cc by a longer earlier formula lie beyond the checked range.
            tekst.getChars(0, tekst.length(), cc, 0);
            wynik =  superParse(idx);
            if (wynik.typ.equals(TYPE_ERROR)){
                // errPosition is zero-based and already includes offset. Adding 1 shows a
                // one-based position, so an error at the first character is reported at position
                // 1.
                errorMsg = "<HTML>".concat(wynik.message).concat("<br>Błąd na pozycji: <b>".concat(Integer.toString(wynik.errPosition + 1)));
                return false;
            }
            // The type checks run only after a successful parse. BOOLEAN, STRING and DOUBLE must
            // match exactly, while WHATEVER accepts any of the three.
            if (expectedResultType.equals(TYPE_BOOLEAN) && !wynik.typ.equals(TYPE_BOOLEAN)){
                errorMsg = "<HTML>Dla tej formuły oczekiwany jest rezultat typu logicznego";
                return false;
            }
            if (expectedResultType.equals(TYPE_STRING) && !wynik.typ.equals(TYPE_STRING)){
                errorMsg = "<HTML>Dla tej formuły oczekiwany jest rezultat typu tekstowego";
                return false;
            }
            if (expectedResultType.equals(TYPE_DOUBLE) && !wynik.typ.equals(TYPE_DOUBLE)){
                errorMsg = "<HTML>Dla tej formuły oczekiwany jest rezultat typu liczbowego";
                return false;
            }

            // Only WHATEVER results get an optimized tree and a text form of numbers and booleans;
            // the TEXT assembly above relies on that text form when it concatenates wartoscS.
            if (expectedResultType.equals(TYPE_WHATEVER)){

                if (tryb.equals(MODE_CHECK)){
                    rootCalculationNode = this.optimizeNodes(rootCalculationNode);
                }

                if (wynik.typ.equals(TYPE_DOUBLE)){
                    // Double.toString gives "2.0" for 2 and "1.0E7" for ten million.
                    // Boolean.toString gives "true" or "false".
                    wynik.wartoscS = Double.toString(wynik.wartoscD);
                }
                if (wynik.typ.equals(TYPE_BOOLEAN)){
                    wynik.wartoscS = Boolean.toString(wynik.wartoscB);
                }
            }
        }

        return true;
    }

    
    /**
     * Parses the whole text from x as one conditional expression and fails unless parsing reaches
     * the end of tekst. Trailing whitespace is allowed, because the lower levels skip it before
     * returning. In CHECK it replaces rootCalculationNode. The returned skip counts from x,
     * leading whitespace included.
     */
    public Rezultat superParse(Integer x){

        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        String typ = "";
        Integer skip = 0;
        
        Integer i = x;
        // After leading whitespace, a text that is exactly true or false up to its end is answered
        // at once below, with skip 4 or 5. "true " with a trailing space misses this shortcut and
        // reaches the same constant through parseCzynnik instead.
        i = nextChar(i);

        // czy całe wyrażenie jest wartością TRUE
        if ((i + 4) == tekst.length() && isTrue(i)){

            if (tryb.equals(MODE_CHECK)){
                rootCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.BOOLEAN);
                rootCalculationNode.wartoscB = true;
            }
            wartoscB = true;
            typ = TYPE_BOOLEAN;
            skip = 4;
            
            return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
        }
        
        // czy całe wyrażenie jest wartością FALSE
        if ((i + 5) == tekst.length() && isFalse(i)){
            if (tryb.equals(MODE_CHECK)){
                rootCalculationNode = new CalculationNode(NodeOperationType.CONSTANT, NodeValueType.BOOLEAN);
                rootCalculationNode.wartoscB = false;
            }
            wartoscB = false;
            typ = TYPE_BOOLEAN;
            skip = 5;
            
            return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
        }

        // In the general case CHECK starts a fresh root and points currentCalculationNode at it,
        // so every node created during the descent hangs under this root.
        if (tryb.equals(MODE_CHECK)){
            rootCalculationNode = new CalculationNode();
            currentCalculationNode = rootCalculationNode;
        }

        Rezultat instrukcjaWarunkowa = parseInstrukcjaWarunkowa( i);
        if (instrukcjaWarunkowa.typ.equals(TYPE_ERROR)){
            // An error result is copied into a new Rezultat with the same position and message.
            // Error results carry no skip, so skip must not be read from them.
            return new Rezultat(instrukcjaWarunkowa.errPosition, instrukcjaWarunkowa.message, TYPE_ERROR);
        } else {
            i += instrukcjaWarunkowa.skip;

            // Anything left after the expression is an error at its position. In "1 2", parsing
            // stops at index 2, and parseFormula reports position 3.
            if (i == tekst.length()){

                typ = instrukcjaWarunkowa.typ;

                // Only the value field that matches typ is copied; the other two keep their
                // defaults, "" and 0.0 and true.
                if (typ.equals(TYPE_DOUBLE)){
                    wartoscD = instrukcjaWarunkowa.wartoscD;
                } else if (typ.equals(TYPE_STRING)){
                    wartoscS = instrukcjaWarunkowa.wartoscS;
                } else {
                    wartoscB = instrukcjaWarunkowa.wartoscB;
                }
                
                skip = i - x;

                return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);

            }
        }
        return new Rezultat(i + offset, "Oczekiwano końca tekstu formuły", TYPE_ERROR);
    }
    
    
    /**
     * Parses cond ? a : b, or only cond when no '?' follows. Both branches are always parsed so
     * that the text is consumed, but only the branch chosen by the condition's value supplies the
     * result. The other branch is parsed with skipOnly set, which stops APPLICATION field reads
     * and silences some function errors. In CHECK the node gets the condition as child 0, a as
     * child 1 and b as child 2. The result type is that of the chosen branch, so the two branches
     * may differ in type.
     */
    public Rezultat parseInstrukcjaWarunkowa( Integer x){

        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        String typ = "S";
        Integer skip = 0;
        
        Integer i = x;
        Integer j = 0;
        CalculationNode myCalcNode = null;
        
        i = nextChar(i);
        j = i;
        
        // myCalcNode keeps this level's node so that the type of the whole conditional can be set
        // on it, and so that current can be restored from it at the end.
        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0); 
        }

        Rezultat instrukcja1 = parseWyrazenieLogiczne( i);
        if (instrukcja1.typ.equals(TYPE_ERROR)){
            return new Rezultat(instrukcja1.errPosition, instrukcja1.message, TYPE_ERROR);
        }
        i += instrukcja1.skip;

        i = nextChar(i);

        typ = instrukcja1.typ;

        if (typ.equals(TYPE_DOUBLE)){
            if (tryb.equals(MODE_CHECK)){
                myCalcNode.valueType = NodeValueType.DOUBLE;
            }
            wartoscD = instrukcja1.wartoscD;
        } else if (typ.equals(TYPE_STRING)){
            if (tryb.equals(MODE_CHECK)){
                myCalcNode.valueType = NodeValueType.STRING;
            }
            wartoscS = instrukcja1.wartoscS;
        } else {
            if (tryb.equals(MODE_CHECK)){
                myCalcNode.valueType = NodeValueType.BOOLEAN;
            }
            wartoscB = instrukcja1.wartoscB;
        }

        if (cc[i] != '?'){
            // nie ma dalszego ciągu wyrażenia
        } else {
            // Only a BOOLEAN condition may be followed by '?'. The message quotes the condition
            // from j to just before '?': for "1 ? 2 : 3", j is 0 and i is 2, so it shows "1".
            if (!typ.equals(TYPE_BOOLEAN)){
                return new Rezultat(i + offset, "Wyrażenie: <b>".concat(String.copyValueOf(cc, j, i - 1 - j)).concat("</b> w instrukcji warunkowej<br>powinno zwracać wartość logiczną"), TYPE_ERROR);
            }
            i++;

            j = i;
            i = nextChar( i);

            // The condition's value picks the branch. In CHECK that value comes from default field
            // values, but the tree still records both branches whichever one is picked.
            if (instrukcja1.wartoscB) {


                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    // current is back on this level's node here, so that node becomes CONDITIONAL,
                    // with the condition as child 0 and the new branch as child 1.
                    currentCalculationNode.operationType = NodeOperationType.CONDITIONAL;
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

                Rezultat instrukcja2 = parseWyrazenieLogiczne( i);
                if (instrukcja2.typ.equals(TYPE_ERROR)){
                    return new Rezultat(instrukcja2.errPosition, instrukcja2.message, TYPE_ERROR);
                }                
                i += instrukcja2.skip;

                i = nextChar( i);

                // The result type is the true branch's. The branch after ':' is never compared
                // with it.
                typ = instrukcja2.typ;

                if (typ.equals(TYPE_DOUBLE)){
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    }
                    wartoscD = instrukcja2.wartoscD;
                } else if (typ.equals(TYPE_STRING)){
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.STRING;
                    }
                    wartoscS = instrukcja2.wartoscS;
                } else {
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    }
                    wartoscB = instrukcja2.wartoscB;
                }

                if (cc[i] != ':'){
                    return new Rezultat(i + offset, "Po wyrażeniu: <b>".concat(String.copyValueOf(cc, j, i - 1 - j)).concat("</b> w instrukcji warunkowej brak znaku ':'"), TYPE_ERROR);
                }
                i++;

                i = nextChar( i);
                // The branch after ':' is parsed only to move past it; its result is used for
                // nothing but the error check and the skip.
                skipOnly = true;
                updateAllowed = false;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(2);
                }
                
                // Branches are parsed at the || level, so a ?: nested after ':' needs parentheses.
                // In "c ? 1 : d ? 2 : 3", this parse stops before the second '?', and superParse
                // reports text left over.
                Rezultat instrukcja3 = parseWyrazenieLogiczne( i);
                
                updateAllowed = true;
                skipOnly = false;

                if (instrukcja3.typ.equals(TYPE_ERROR)){
                    return new Rezultat(instrukcja3.errPosition, instrukcja3.message, TYPE_ERROR);
                }                
                i += instrukcja3.skip;
                i = nextChar( i);

            } else {

                // With a false condition the roles swap: the branch before ':' is parsed with
                // skipOnly set, and only the branch after ':' supplies the result.
                skipOnly = true;
                updateAllowed = false;

                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode.operationType = NodeOperationType.CONDITIONAL;
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

                Rezultat instrukcja2 = parseWyrazenieLogiczne(i);
                
                updateAllowed = true;

                if (instrukcja2.typ.equals(TYPE_ERROR)){
                    return new Rezultat(instrukcja2.errPosition, instrukcja2.message, TYPE_ERROR);
                }                
                skipOnly = false;
                
                i += instrukcja2.skip;


                i = nextChar(i);

                // tu powinien być znak : jednak
                if (cc[i] != ':'){
                    return new Rezultat(i + offset, "Po wyrażeniu: <b>".concat(String.copyValueOf(cc, j, i - 1 - j)).concat("</b> w instrukcji warunkowej brak znaku ':'"), TYPE_ERROR);
                }
                i++;
                
                i = nextChar(i);
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(2);
                }
                
                Rezultat instrukcja3 = parseWyrazenieLogiczne( i);
                if (instrukcja3.typ.equals(TYPE_ERROR)){
                    return new Rezultat(instrukcja3.errPosition, instrukcja3.message, TYPE_ERROR);
                }
                i += instrukcja3.skip;
                
                i = nextChar( i);
                
                // In this case the result type is the type of the branch after ':'.
                typ = instrukcja3.typ;
                if (typ.equals(TYPE_DOUBLE)){
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    }
                    wartoscD = instrukcja3.wartoscD;
                } else if (typ.equals(TYPE_STRING)){
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.STRING;
                    }
                    wartoscS = instrukcja3.wartoscS;
                } else {
                    if (tryb.equals(MODE_CHECK)){
                        currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    }
                    wartoscB = instrukcja3.wartoscB;
                }
            }
        }
        // skip covers the whole conditional from x, including the whitespace skipped before and
        // after each of its parts.
        skip = i - x;

        if (tryb.equals(MODE_CHECK)){
            // Moves current from the node this level was entered on up to that node's parent,
            // which is the node of the level that created it. Each parse level ends this way,
            // which keeps the descent balanced.
            currentCalculationNode = myCalcNode.getParent();
        }

        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
    }
    
    
     /**
      * Parses one or more && terms joined by ||, left to right, and ORs their values. Every term
      * is evaluated, with no short-circuit, so a function call to the right of a true term still
      * runs. Terms after the first must be BOOLEAN. The result's typ is that of the last term, so
      * a lone term passes its own type through unchanged.
      */
     public Rezultat parseWyrazenieLogiczne( Integer x){
        Integer i = x;
        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        String typ = "";
        Integer skip = 0;
        Integer j = 0;
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( i);

        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0);
        }

        Rezultat wyrazenie = parseWyrazenieLogiczneSkladnik( i);
        if (wyrazenie.typ.equals(TYPE_ERROR)){
            return new Rezultat(wyrazenie.errPosition, wyrazenie.message, TYPE_ERROR);
        }
        i += wyrazenie.skip;

        i = nextChar( i);

        typ = wyrazenie.typ;
        if (typ.equals(TYPE_DOUBLE)){
            wartoscD = wyrazenie.wartoscD;
        } else if (typ.equals(TYPE_STRING)){
            wartoscS = wyrazenie.wartoscS;
        } else {
            wartoscB = wyrazenie.wartoscB;
        }

        while (i < tekst.length() && cc[i] == '|'){


            // A single '|' is an error, not a bitwise operator, and the error points at that '|'.
            if (i + 1 < tekst.length() && cc[i + 1] == '|'){
                doUpdatePlay = true;
                i += 2;
                i = nextChar( i);
                // j marks where the next term starts, so that a type error can quote that term and
                // point at it.
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode.operationType = NodeOperationType.OR;
                    // The first || turns this level's node into an OR, and each term hangs as its
                    // last child, so "a || b || c" gives an OR node with three children in order.
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                }

            } else {
                return new Rezultat(i + offset, "Oczekiwano operatora sumy logicznej: '<b>||</b>'", TYPE_ERROR);
            }

            wyrazenie = parseWyrazenieLogiczneSkladnik( i);
            if (wyrazenie.typ.equals(TYPE_ERROR)){
                return new Rezultat(wyrazenie.errPosition, wyrazenie.message, TYPE_ERROR);
            }
            i += wyrazenie.skip;

            i = nextChar( i);

            typ = wyrazenie.typ;

            if (!typ.equals(TYPE_BOOLEAN)){
                // The quoted text runs from j to i, and nextChar has already moved i past trailing
                // spaces, so those spaces appear in the message.
                return new Rezultat(j + offset, "Wyrażenie: <b>".concat(String.copyValueOf(cc, j, i - j)).concat("</b> typu ").concat(typ).concat(" nie zwraca wartości logicznej"), TYPE_ERROR);
            }

            // The first term's wartoscB takes part here even though only the later terms were
            // type-checked at this level.
            wartoscB = wartoscB || wyrazenie.wartoscB;
        }

        skip = i - x;

        if (tryb.equals(MODE_PLAY) && doUpdatePlay && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }

        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
     }
     
     
    /**
     * Same shape as parseWyrazenieLogiczne, one level down: relations joined by && are ANDed, and
     * every relation is evaluated. Because this level is called from the || level, && binds
     * tighter, so "a || b && c" reads as a || (b && c). In CHECK the first && turns this level's
     * node into an AND with one child per relation.
     */
    public Rezultat parseWyrazenieLogiczneSkladnik( Integer x){
        Integer skip = 0;

        Integer i = x;
        Integer j = 0;
        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        String typ = "";
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( i);
        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0);
        }

        Rezultat wyrazenie = parseWyrazenieLogiczneProste( i);
        if (wyrazenie.typ.equals(TYPE_ERROR)){
            return new Rezultat(wyrazenie.errPosition, wyrazenie.message, TYPE_ERROR);
        }
        i += wyrazenie.skip;

        i = nextChar( i);

        typ = wyrazenie.typ;
        if (typ.equals(TYPE_DOUBLE)){
            wartoscD = wyrazenie.wartoscD;
        } else if (typ.equals(TYPE_STRING)){
            wartoscS = wyrazenie.wartoscS;
        } else {
            wartoscB = wyrazenie.wartoscB;
        }

        while (i < tekst.length() && cc[i] == '&'){
            
            if (i + 1 < tekst.length() && cc[i + 1] == '&'){
                doUpdatePlay = true;
                i += 2;

                i = nextChar( i);
                
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode.operationType = NodeOperationType.AND;
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                }

            } else {
                return new Rezultat(i + offset, "Oczekiwano operatora iloczynu logicznego: '<b>&&</b>'", TYPE_ERROR);
            }

            wyrazenie = parseWyrazenieLogiczneProste( i);
            if (wyrazenie.typ.equals(TYPE_ERROR)){
                return new Rezultat(wyrazenie.errPosition, wyrazenie.message, TYPE_ERROR);
            }

            i += wyrazenie.skip;

            i = nextChar( i);

            typ = wyrazenie.typ;

            if (!typ.equals(TYPE_BOOLEAN)){
                return new Rezultat(j + offset, "Wyrażenie: <b>".concat(String.copyValueOf(cc, j, i - j)).concat("</b> typu ").concat(typ).concat(" nie zwraca wartości logicznej"), TYPE_ERROR);
            }

            // As at the || level, the result typ after this loop is BOOLEAN, while a single
            // relation with no && keeps its own type.
            wartoscB = wartoscB && wyrazenie.wartoscB;
        }

        skip = i - x;

        if (tryb.equals(MODE_PLAY) && doUpdatePlay && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }


        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
    }
    

    /**
     * Parses an optional leading '!', a sum, and at most one relation followed by a second sum.
     * Relations do not chain: in "1 < 2 < 3" the second '<' is left to the caller and ends up as
     * leftover text. The '!' applies to the left sum before any relation, so "!a == b" compares !a
     * with b. == and != need equal types and give BOOLEAN, while <, <=, > and >= need two numbers.
     */
    public Rezultat parseWyrazenieLogiczneProste(Integer x){
        Integer skip = 0;

        Integer i = x;

        Integer j = 0;
        Integer k = 0;
        String typ = "";
        String typL = "";       // typ wyrażenia z lewej strony operatora relacji
        String typP = "";       // typ wyrażenia z prawej strony operatora relacji

        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        boolean negative = false;
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( i);
        // k keeps the position of a possible '!', so that a type error on the negation points
        // there.
        k = i;

        if (cc[i] == '!'){
            // jest przeczenie logiczne
            i++;
            negative = true;
        }

        i = nextChar( i);

        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0);
        }

        Rezultat wyrazenieL = parseWyrazenieProste( i);
        if (wyrazenieL.typ.equals(TYPE_ERROR)){
            return new Rezultat(wyrazenieL.errPosition, wyrazenieL.message, TYPE_ERROR);
        }
        i += wyrazenieL.skip;

        i = nextChar( i);

        typ = wyrazenieL.typ;typL = typ;
        if (typL.equals(TYPE_DOUBLE)){
            wartoscD = wyrazenieL.wartoscD;
        } else if (typL.equals(TYPE_STRING)){
            wartoscS = wyrazenieL.wartoscS;
        } else {
            wartoscB = wyrazenieL.wartoscB;
        }

        if (negative){
            // In CHECK the negation is marked on this level's node. If a relation follows, that
            // node's operationType is then replaced by the relation, while negative stays set.
            if (tryb.equals(MODE_CHECK)){
                currentCalculationNode.negative = true;
                currentCalculationNode.operationType = NodeOperationType.NOT;
            }

            if (!(typ.equals(TYPE_BOOLEAN))){
                return new Rezultat(k + offset, "Operator logicznego przeczenia: '<b>!</b>' poprzedza wyrażenie typu: ".concat(typ), TYPE_ERROR);
            }
            wartoscB = !(wartoscB);
        }
        
        // czy to jest równość
        if ( i < tekst.length() && cc[i] == '='){

            // A lone '=' is an error; only the two-character == compares.
            if (i + 1 < tekst.length() && cc[i + 1] == '='){
                doUpdatePlay = true;
                i += 2;

                i = nextChar( i);
                j = i;
                
                // This level's node takes the relation, with the left sum as child 0 and the right
                // sum as child 1, and its value type becomes BOOLEAN.
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.EQ;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

            } else {
                return new Rezultat(i + offset, "Oczekiwano operatora relacji równości: '<b>==</b>'", TYPE_ERROR);
            }

            Rezultat wyrazenieP = parseWyrazenieProste( i);
            if (wyrazenieP.typ.equals(TYPE_ERROR)){
                return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
            }
            i += wyrazenieP.skip;

            i = nextChar( i);

            typP = wyrazenieP.typ;

            // Comparing values of different types, such as 1 == "1", is an error that points at
            // the right-hand side.
            if (!typL.equals(typP)){
                return new Rezultat(j + offset, "Wyrażenie: <b>".concat(String.copyValueOf(cc, j, i - j)).concat("</b> typu ").concat(typP).concat(" nie może być porównane z typem: ").concat(typL), TYPE_ERROR);
            }

            typ = TYPE_BOOLEAN;

            if (typL.equals(TYPE_DOUBLE)){
                // Double.equals compares bit patterns, so NaN == NaN gives true here and 0.0 ==
                // -0.0 gives false, unlike a primitive comparison.
                wartoscB = (wyrazenieL.wartoscD.equals(wyrazenieP.wartoscD));
            } else if (typL.equals(TYPE_STRING)){
                wartoscB = (wyrazenieL.wartoscS.equals(wyrazenieP.wartoscS));
            } else {
                wartoscB = (wyrazenieL.wartoscB == wyrazenieP.wartoscB);
            }
        
        } else if ( i < tekst.length() && cc[i] == '!'){

            if (i + 1 < tekst.length() && cc[i + 1] == '='){
                doUpdatePlay = true;
                i += 2;

                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.NE;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }


            } else {
                return new Rezultat(i + offset, "Oczekiwano operatora relacji nierówności: '<b>!=</b>'", TYPE_ERROR);
            }

            Rezultat wyrazenieP = parseWyrazenieProste( i);
            if (wyrazenieP.typ.equals(TYPE_ERROR)){
                return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
            }

            i += wyrazenieP.skip;

            i = nextChar( i);

            typP = wyrazenieP.typ;

            if (!typL.equals(typP)){
                return new Rezultat(j + offset, "Wyrażenie: <b>".concat(String.copyValueOf(cc, j, i - j)).concat("</b> typu ").concat(typP).concat(" nie może być porównane z typem: ").concat(typL), TYPE_ERROR);
            }

            typ = TYPE_BOOLEAN;

            if (typL.equals(TYPE_DOUBLE)){
                wartoscB = !(wyrazenieL.wartoscD.equals(wyrazenieP.wartoscD));
            } else if (typL.equals(TYPE_STRING)){
                wartoscB = !(wyrazenieL.wartoscS.equals(wyrazenieP.wartoscS));
            } else {
                wartoscB = (wyrazenieL.wartoscB != wyrazenieP.wartoscB);
            }
        
        } else if ( i < tekst.length() && cc[i] == '<'){

            // A '<' not followed by '=' is the strict relation and consumes one character; '>'
            // below is split the same way.
            doUpdatePlay = true;
            
            if (i + 1 < tekst.length() && cc[i + 1] == '='){

                i += 2;

                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.LE;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

                Rezultat wyrazenieP = parseWyrazenieProste( i);
                if (wyrazenieP.typ.equals(TYPE_ERROR)){
                    return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
                }

                i += wyrazenieP.skip;
                i = nextChar( i);

                typP = wyrazenieP.typ;

                // Only numbers can be ordered. Strings and booleans are rejected with a message
                // naming both types, and the relation sign is written as an HTML character
                // reference so that it is not read as markup.
                if (!typL.equals(TYPE_DOUBLE) || !typP.equals(TYPE_DOUBLE)){
                    return new Rezultat(j + offset, "Relacja: <b>&#60;=</b> wyliczana jest dla dwóch wyrażeń typu liczbowego. Nie można sprawdzić warunku: ".concat(typL).concat(" &#60;= ".concat(typP)), TYPE_ERROR);
                }

                typ = TYPE_BOOLEAN;

                // These comparisons unbox to primitive doubles, so any comparison involving NaN
                // gives false.
                wartoscB = wyrazenieL.wartoscD <= wyrazenieP.wartoscD;

            } else {

                i++;

                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.LT;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

                Rezultat wyrazenieP = parseWyrazenieProste( i);
                if (wyrazenieP.typ.equals(TYPE_ERROR)){
                    return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
                }

                i += wyrazenieP.skip;
                i = nextChar( i);

                typP = wyrazenieP.typ;

                if (!typL.equals(TYPE_DOUBLE) || !typP.equals(TYPE_DOUBLE)){
                    return new Rezultat(j + offset, "Relacja: <b>&#60;</b> wyliczana jest dla dwóch wyrażeń typu liczbowego. Nie można sprawdzić warunku: ".concat(typL).concat(" &#60; ".concat(typP)), TYPE_ERROR);
                }

                typ = TYPE_BOOLEAN;

                wartoscB = wyrazenieL.wartoscD < wyrazenieP.wartoscD;
            }
        
        } else if ( i < tekst.length() && cc[i] == '>'){

            doUpdatePlay = true;
            
            if (i + 1 < tekst.length() && cc[i + 1] == '='){

                i += 2;

                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.GE;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);
                }

                Rezultat wyrazenieP = parseWyrazenieProste( i);
                if (wyrazenieP.typ.equals(TYPE_ERROR)){
                    return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
                }

                i += wyrazenieP.skip;
                i = nextChar( i);

                typP = wyrazenieP.typ;

                if (!typL.equals(TYPE_DOUBLE) || !typP.equals(TYPE_DOUBLE)){
                    return new Rezultat(j + offset, "Relacja: <b>&#62;=</b> wyliczana jest dla dwóch wyrażeń typu liczbowego. Nie można sprawdzić warunku: ".concat(typL).concat(" &#62;= ".concat(typP)), TYPE_ERROR);
                }

                typ = TYPE_BOOLEAN;

                wartoscB = wyrazenieL.wartoscD >= wyrazenieP.wartoscD;

            } else {

                i++;

                i = nextChar( i);
                j = i;

                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.GT;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(1);                    
                }

                Rezultat wyrazenieP = parseWyrazenieProste( i);
                if (wyrazenieP.typ.equals(TYPE_ERROR)){
                    return new Rezultat(wyrazenieP.errPosition, wyrazenieP.message, TYPE_ERROR);
                }

                i += wyrazenieP.skip;
                i = nextChar( i);

                typP = wyrazenieP.typ;

                if (!typL.equals(TYPE_DOUBLE) || !typP.equals(TYPE_DOUBLE)){
                    return new Rezultat(j + offset, "Relacja: <b>&#62;</b> wyliczana jest dla dwóch wyrażeń typu liczbowego. Nie można sprawdzić warunku: ".concat(typL).concat(" &#62; ".concat(typP)), TYPE_ERROR);
                }

                typ = TYPE_BOOLEAN;

                wartoscB = wyrazenieL.wartoscD > wyrazenieP.wartoscD;
            }
        
        }

        skip = i - x;

        if (tryb.equals(MODE_PLAY) && doUpdatePlay && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }

        return new Rezultat(wartoscS, wartoscD, wartoscB, typ, skip);

    }

    
    /**
     * Parses an optional sign, then terms joined by + and -, left to right, so "5 - 2 - 1" gives
     * 2. + adds numbers or joins strings, but never mixes the two and never takes booleans; -
     * takes numbers only. A leading '-' negates only the first term, so "-2 + 3" gives 1. Signs
     * are also read in parseCzynnik, so "- -2" uses one minus here and one there and gives 2.
     */
    public Rezultat parseWyrazenieProste(Integer x){

        Integer skip = 0;

        Integer i = x;

        Integer k = 0;
        Integer j = 0;

        Double wartoscD = 0.0;
        String wartoscS = "";
        boolean wartoscB = true;

        boolean negative = false;
        
        String typ = "";
        Rezultat skladnik = null;
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( i);
        k = i;

        if (cc[i] == '-'){
            // jest minus unarny
            i++;
            negative = true;
            i = nextChar( i);
        } else if (cc[i] == '+'){
            // jest plus unarny
            i++;
            i = nextChar( i);
        }

        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0);
        }

        skladnik = parseSkladnik( i);

        if (skladnik.typ.equals(TYPE_ERROR)){
            return new Rezultat(skladnik.errPosition, skladnik.message, TYPE_ERROR);
        }

        i += skladnik.skip;

        i = nextChar( i);

        typ = skladnik.typ;

        if (typ.equals(TYPE_DOUBLE)){
            wartoscD = skladnik.wartoscD;
        } else if (typ.equals(TYPE_STRING)){
            wartoscS = skladnik.wartoscS;
        } else {
            wartoscB = skladnik.wartoscB;
        }

        
        // The sign check waits until the term's type is known. A minus before a string or boolean
        // fails here, at the sign's position k.
        if (negative){
            if (!typ.equals(TYPE_DOUBLE)){
                return new Rezultat(k + offset, "Operator zmiany znaku: '<b>-</b>' poprzedza wyrażenie typu: ".concat(typ), TYPE_ERROR);
            }
            wartoscD = -wartoscD;
            if (tryb.equals(MODE_CHECK)){
                // In CHECK a leading minus turns this level's node into a numeric SUM flagged
                // negative.
                currentCalculationNode.negative = true;
                currentCalculationNode.operationType = NodeOperationType.SUM;
                currentCalculationNode.valueType = NodeValueType.DOUBLE;
            }
        }



        while (i < tekst.length() && (cc[i] == '+' || cc[i] == '-')){

            doUpdatePlay = true;
            
            if (cc[i] == '+'){

                i++;
                i = nextChar( i);

                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.SUM;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                }

                skladnik = parseSkladnik( i);
                if (skladnik.typ.equals(TYPE_ERROR)){
                    return new Rezultat(skladnik.errPosition, skladnik.message, TYPE_ERROR);
                }

                i += skladnik.skip;

                i = nextChar( i);

                if (typ.equals(skladnik.typ) && !typ.equals(TYPE_BOOLEAN)){
                    if (typ.equals(TYPE_DOUBLE)){

                        // Sums go through BigDecimal rounded to Utils.mc at each step, whereas *
                        // and / below use plain doubles. With a precision below double's 17
                        // significant digits, noise such as 0.1 + 0.2 giving 0.30000000000000004
                        // is rounded away to 0.3.
                        BigDecimal bd1 = new BigDecimal(wartoscD, Utils.mc);
                        BigDecimal bd2 = new BigDecimal(skladnik.wartoscD, Utils.mc);
                        bd1 = bd1.add(bd2, Utils.mc);
                        wartoscD = bd1.doubleValue();

                        if (tryb.equals(MODE_CHECK)){
                            currentCalculationNode.valueType = NodeValueType.DOUBLE;
                        }
                    } else {
                        if (tryb.equals(MODE_CHECK)){
                            currentCalculationNode.valueType = NodeValueType.STRING;
                        }
                        // For strings + means joining, so "a" + "b" gives "ab", while "a" + 1 is
                        // an error.
                        wartoscS = wartoscS.concat(skladnik.wartoscS);
                    }
                } else {
                    return new Rezultat(j + offset , "Nie można dodać wyrażenia typu: ".concat(skladnik.typ).concat(" do wyrażenia typu: ").concat(typ), TYPE_ERROR);
                }

            } else {

                i++;
                i = nextChar( i);

                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.SUM;
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                    // In CHECK a subtracted term is a SUM child flagged negative, so "a - b"
                    // becomes SUM(a, -b).
                    currentCalculationNode.negative = true;
                    currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    
                }

                skladnik = parseSkladnik( i);
                if (skladnik.typ.equals(TYPE_ERROR)){
                    return new Rezultat(skladnik.errPosition, skladnik.message, TYPE_ERROR);
                }

                i += skladnik.skip;

                i = nextChar( i);

                // Subtraction accepts only numbers; two strings are rejected here even though +
                // accepts them.
                if (typ.equals(skladnik.typ) && typ.equals(TYPE_DOUBLE)){

                    BigDecimal bd1 = new BigDecimal(wartoscD, Utils.mc);
                    BigDecimal bd2 = new BigDecimal(skladnik.wartoscD, Utils.mc);
                    bd1 = bd1.subtract(bd2, Utils.mc);
                    wartoscD = bd1.doubleValue();

                } else {
                    return new Rezultat(j + offset, "Nie można odjąć wyrażenia typu: ".concat(skladnik.typ).concat(" do wyrażenia typu: ").concat(typ), TYPE_ERROR);
                }

            }
        }

        skip = i - x;

        if (tryb.equals(MODE_PLAY) && doUpdatePlay && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }
        
        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }

        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
    }

    
    /**
     * Parses factors joined by * and /, left to right, so "8 / 2 / 2" gives 2. Both operands must
     * be numbers, and the arithmetic is plain double: division by zero gives an infinity, or NaN
     * for 0 / 0, instead of an error.
     */
    public Rezultat parseSkladnik(Integer x){

        Integer skip = 0;

        Integer i = x;

        Integer j = 0;

        Double wartoscD = 0.0;
        String wartoscS = "";
        boolean wartoscB = true;

        Rezultat czynnik = null;
        String typ = "";
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( i);

        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.addChild(new CalculationNode());
            currentCalculationNode = currentCalculationNode.getChild(0);
        }

        czynnik = parseCzynnik( i);

        if (czynnik.typ.equals(TYPE_ERROR)){
            return new Rezultat(czynnik.errPosition, czynnik.message, TYPE_ERROR);
        }

        i += czynnik.skip;

        i = nextChar( i);

        typ = czynnik.typ;

        if (typ.equals(TYPE_DOUBLE)){
            wartoscD = czynnik.wartoscD;
        } else if (typ.equals(TYPE_STRING)){
            wartoscS = czynnik.wartoscS;
        } else {
            wartoscB = czynnik.wartoscB;
        }

        while (i < tekst.length() && (cc[i] == '*' || cc[i] == '/')){
            
            doUpdatePlay = true;
            
            if (cc[i] == '*'){
                
                i++;
                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    // The first * or / turns this level's node into a numeric PRODUCT, and each
                    // further factor hangs as its last child.
                    currentCalculationNode.operationType = NodeOperationType.PRODUCT;
                    currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                }

                czynnik = parseCzynnik( i);
                if (czynnik.typ.equals(TYPE_ERROR)){
                    return new Rezultat(czynnik.errPosition, czynnik.message, TYPE_ERROR);
                }

                i += czynnik.skip;

                i = nextChar( i);

                if (typ.equals(czynnik.typ) && typ.equals(TYPE_DOUBLE)){
                    wartoscD = wartoscD * czynnik.wartoscD;
                } else {
                    return new Rezultat(j + offset, "Nie można pomnożyć wyrażenia typu: ".concat(typ).concat(" przez wyrażenie typu: ").concat(czynnik.typ), TYPE_ERROR);
                }

            } else {

                i++;
                i = nextChar( i);
                j = i;
                
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());
                    currentCalculationNode.operationType = NodeOperationType.PRODUCT;
                    currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                    // A divisor is a PRODUCT child flagged division, so "a / b * c" becomes
                    // PRODUCT(a, b marked division, c).
                    currentCalculationNode.division = true;
                }


                czynnik = parseCzynnik( i);
                if (czynnik.typ.equals(TYPE_ERROR)){
                    return new Rezultat(czynnik.errPosition, czynnik.message, TYPE_ERROR);
                }

                i += czynnik.skip;

                i = nextChar( i);

                if (typ.equals(czynnik.typ) && typ.equals(TYPE_DOUBLE)){
                    // No check for a zero divisor is made; the IEEE result, an infinity or NaN, is
                    // passed on.
                    wartoscD = wartoscD / czynnik.wartoscD;
                } else {
                    return new Rezultat(j + offset, "Nie można podzielić wyrażenia typu: ".concat(typ).concat(" przez wyrażenie typu: ").concat(czynnik.typ), TYPE_ERROR);
                }

            }
            
        }

        skip = i - x;

        if (tryb.equals(MODE_PLAY) && doUpdatePlay && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }
        
        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);
    }

    
    /**
     * Parses one operand: a quoted string, a number, true or false, a function call, a field
     * reference, or a full conditional in parentheses, each optionally preceded by a sign. The
     * first character decides which kind. A letter is tried as true, then false, then a function
     * name directly followed by '(', and otherwise as a field. In CHECK this method fills the node
     * its caller created rather than adding one.
     */
    public Rezultat parseCzynnik(Integer x){

        Integer i = x;
        Double wartoscD = 0.0;
        String wartoscS = "";
        boolean wartoscB = false;
        String typ = TYPE_DOUBLE;
        Integer skip = 0;
        Liczba liczba = null;
        Rezultat pole = null;
        Rezultat functionResult = null;
        Integer j = 0, k = 0;
        boolean negative = false;
        CalculationNode myCalcNode = null;


        i =  nextChar( i);
        k = i;
        
        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
        }

        if (cc[i] == '-'){
            // jest minus unarny
            i++;
            i = nextChar( i);
            negative = true;
        } else if (cc[i] == '+'){
            // jest plus unarny
            i++;
            i = nextChar( i);
        }

        // A string runs to the next double quote that is not preceded by a backslash. The
        // backslash stays in the value, so the literal "a\"b" yields a\"b.
        if (cc[i] == '\"'){
            typ = TYPE_STRING;
            j = i;
            i++;
            while (i < tekst.length() && (cc[i] != '\"' ||  (cc[i] == '\"' && cc[i - 1] == '\\')) ){
                i++;
            }
            if (cc[i] == '\"'){
                wartoscS = String.copyValueOf(cc, j + 1, i - j - 1);
                skip = wartoscS.length() + 2;
            }
            i++;
            i = nextChar( i);

            if (tryb.equals(MODE_CHECK)){
                currentCalculationNode.operationType = NodeOperationType.CONSTANT;
                currentCalculationNode.valueType = NodeValueType.STRING;
                currentCalculationNode.wartoscS = wartoscS;
            }

        } else if (isCyfra(i)){

            j = i;
            liczba = parseLiczba( i);
            wartoscD = liczba.wartosc;
            skip = liczba.skip;
            typ = TYPE_DOUBLE;
            i += skip;
            i = nextChar( i);

            // Numbers must start with a digit, so .5 is not accepted. CHECK stores the literal
            // without its sign and marks the sign in negative instead.
            if (tryb.equals(MODE_CHECK)){
                currentCalculationNode.operationType = NodeOperationType.CONSTANT;
                currentCalculationNode.valueType = NodeValueType.DOUBLE;
                currentCalculationNode.wartoscD = wartoscD;
                currentCalculationNode.negative = negative;
            }

        } else if (isLitera(i)){

            // true and false are matched by their letters alone, before function and field names,
            // so an identifier that begins with them, such as trueA, is read as the constant
            // followed by leftover text.
            if ( i + 4 <= tekst.length() && isTrue(i)){
                j = i;
                wartoscB = true;
                typ = TYPE_BOOLEAN;
                skip = 4;
                i += skip;
                i = nextChar( i);
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.CONSTANT;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.wartoscB = wartoscB;
                }
            } else if ( i + 5 <= tekst.length() && isFalse(i)) {
                j = i;
                wartoscB = false;
                typ = TYPE_BOOLEAN;
                skip = 5;
                i += skip;
                i = nextChar( i);
                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.CONSTANT;
                    currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    currentCalculationNode.wartoscB = wartoscB;
                }
            } else if (isFunction(i)) { //sprawdź czy to jest wywołanie funkcji
                // A function needs its '(' directly after the name. "Round (x)" is therefore
                // treated as a reference to a field named Round, followed by leftover text.
                j = i;

                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.CALL;
                    currentCalculationNode.negative = negative;
                }

                functionResult = parseFunction(i);
                if (functionResult.typ.equals(TYPE_ERROR)){
                    return new Rezultat(functionResult.errPosition, functionResult.message, TYPE_ERROR);
                }

                if (tryb.equals(MODE_CHECK)){
                    if (functionResult.typ.equals(TYPE_STRING)){
                        currentCalculationNode.valueType = NodeValueType.STRING;
                    } else if (functionResult.typ.equals(TYPE_DOUBLE)){
                        currentCalculationNode.valueType = NodeValueType.DOUBLE;
                    } else if (functionResult.typ.equals(TYPE_BOOLEAN)){
                        currentCalculationNode.valueType = NodeValueType.BOOLEAN;
                    }
                }
                
                typ = functionResult.typ;
                skip = functionResult.skip;
                if (typ.equals(TYPE_DOUBLE)){
                    wartoscD = functionResult.wartoscD;
                } else if (typ.equals(TYPE_STRING)){
                    wartoscS = functionResult.wartoscS;
                } else {
                    wartoscB = functionResult.wartoscB;
                }

                i = i + skip;
                i = nextChar(i);
            } else { // to jest odczyt pola

                j = i;

                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.operationType = NodeOperationType.GETVALUE;
                    currentCalculationNode.negative = negative;
                }

                // Field references, with or without a data-source prefix, are resolved by
                // parsePoleDanych. In CHECK that may delete the prefix from tekst and cc, and i is
                // then a position in the shortened text.
                pole = parsePoleDanych( i);
                if (pole.typ.equals(TYPE_ERROR)){
                    return new Rezultat(pole.errPosition, pole.message, TYPE_ERROR);
                }

                typ = pole.typ;
                skip = pole.skip;
                i = i + skip;
                i = nextChar(i);
                skip = i - j;
                
                // wartoscLokalnegoPolaDanych gives only DOUBLE or STRING, so anything that is not
                // a number is taken as text.
                if (typ.equals(TYPE_DOUBLE)){
                    wartoscD = pole.wartoscD;
                } else {
                    wartoscS = pole.wartoscS;
                }
            }
        } else if (cc[i] == '('){
            // czy mamy do czynienia z wyrażeniem
            j = i;
            i++;
            i = nextChar( i);
        
            if (tryb.equals(MODE_CHECK)){
                currentCalculationNode.operationType = NodeOperationType.CONDITIONAL;
                currentCalculationNode.negative = negative;
            }

            // Inside parentheses the full grammar from the conditional down is available again;
            // this is how a ?: can be nested inside a branch or an operand. Function arguments are
            // parsed the same way.
            Rezultat wyrazenie = parseInstrukcjaWarunkowa( i);
            if (wyrazenie.typ.equals(TYPE_ERROR)){
                return new Rezultat(wyrazenie.errPosition, wyrazenie.message, TYPE_ERROR);
            }

            i = i + wyrazenie.skip;
            typ = wyrazenie.typ;
        
             if (typ.equals(TYPE_DOUBLE)){
                wartoscD = wyrazenie.wartoscD;
            } else if (typ.equals(TYPE_STRING)){
                wartoscS = wyrazenie.wartoscS;
            } else {
                wartoscB = wyrazenie.wartoscB;
            }

            i = nextChar( i);           
        
            // The message quotes the text from '(' up to just before the current character.
            if (cc[i] != ')'){
                return new Rezultat(i + offset, "Brak zamknięcia nawiasu wokół wyrażenia: <b>".concat(String.copyValueOf(cc, j, i - 1 - j)).concat("</b>"), TYPE_ERROR);
            } else{
                i++;
                i = nextChar( i);
            }
        } else {
            // Reached for any other start, such as an operator with no operand before it, as in "1
            // + * 2", or a stray ')'.
            return new Rezultat(i + offset, "Oczekiwano liczby, tekstu, pola, funkcji lub wyrażenia w nawiasie", TYPE_ERROR);
        }


        // A sign is accepted before any operand but checked only here. Only numbers may carry a
        // minus, and the error points at the sign's position k.
        if (negative){            
            if (!typ.equals(TYPE_DOUBLE)){
                return new Rezultat(k + offset, "Operator zmiany znaku: '<b>-</b>' poprzedza wyrażenie typu: ".concat(typ), TYPE_ERROR);
            }
            wartoscD = -wartoscD;
        }

        // skip counts from x, so it includes the sign and all whitespace consumed before and after
        // the operand.
        skip = i - x;

        if (tryb.equals(MODE_PLAY) && updateAllowed && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        if (tryb.equals(MODE_CHECK)){
            currentCalculationNode = myCalcNode.getParent();
        }
        
        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);

    }


    /**
     * A parsed numeric literal: its value and the number of characters it spans.
     */
    public class Liczba{
        Double wartosc;
        Integer skip;
        Liczba(Double wartosc, Integer skip){
            this.wartosc = wartosc;
            this.skip = skip;
        }
    }


    /**
     * Reads digits, optionally a '.' and more digits, and converts the text with Double.valueOf;
     * there is no sign, exponent or digit grouping. "3.25" gives 3.25 with skip 4, and "12." gives
     * 12.0 with skip 3, because Double.valueOf accepts a trailing point. The caller guarantees
     * that the first character is a digit.
     */
    public Liczba parseLiczba(Integer x){

        Double wartosc = 0.0;
        Integer skip = 0;
        Integer i = x;
        String zapis = "";
        Integer j = 0;

        while (i < tekst.length() && isCyfra(i)){
            i++;
        }
        zapis = String.copyValueOf(cc, x, i - x);
        skip = i - x;

        // Only one '.' is read, so "1.2.3" stops after 1.2 and leaves ".3" for the caller, which
        // rejects it as leftover text.
        if (cc[i] == '.'){
            i++;
            skip++;
            zapis = zapis.concat(".");
            j = i;
            while (i < tekst.length() && isCyfra(i)){
                i++;
            }
            zapis = zapis.concat(String.copyValueOf(cc, j, i - j));
            skip = skip + i - j;
        }

        wartosc = Double.valueOf(zapis);

        return new Liczba(wartosc, skip);
    }

    /**
     * Letter test for names: true for ASCII letters and for each code point listed explicitly.
     * Digits are not letters, so a name must start with one of these, while later characters may
     * also pass isCyfra.
     */
    public boolean isLitera(Integer x){
        Integer i = String.valueOf(cc[x]).codePointAt(0);
        if ( i == 260 || i == 261 || i == 262
                || i == 263 || i == 280 || i == 281
                || i == 323 || i == 324 || i == 321
                || i == 322 || i == 211 || i == 243
                || i == 346 || i == 347 || i == 377
                || i == 378 || i == 379 || i == 380
                || i == 95  || i == 35
                || (i >= 'a' && i <= 'z') || (i >= 'A' && i <= 'Z')){
            return true;
        } else {
            return false;
        }
    }


    /**
     * Looks ahead without moving the parse position: true when a run of letters and digits is
     * followed directly by '('. found requires at least one name character before it.
     */
    public boolean isFunction(Integer x){
        Integer i = x;
        boolean found = false;
        i = nextChar(i);
        while ( i < tekst.length() &&  (isLitera( i) || isCyfra( i))) {
            found = true;
            i++;
        }

        if (cc[i] == '(' && found){
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Skips every character whose code is at most that of a space, which includes tabs and line
     * breaks, and returns the first other position or tekst.length(). Every level calls it around
     * each token, so whitespace is allowed almost anywhere except between a function name and its
     * '(' or inside two-character operators such as ==.
     */
    public Integer nextChar(Integer i){
        Integer j = i;
        while (j < tekst.length() && cc[j] <= ' '){
            j++;
        }
        return j;
    }

    /**
     * Result of a parse level: the value in the field that matches typ, one of the TYPE_ values,
     * plus skip, the characters consumed from the start index the level was given. Error results
     * use the three-argument constructor and carry errPosition, already offset-adjusted, and
     * message, but no skip. Callers must therefore test typ for ERROR before adding skip.
     */
    public class Rezultat{
        public String wartoscS = "";
        public Double wartoscD = 0.0;
        public boolean wartoscB = true;
        public String typ = "";
        public Integer skip;
        public Integer errPosition;
        public String message;

        /**
         * Used for assembled TEXT results, whose fields are set afterwards.
         */
        public Rezultat(){
        }

        public Rezultat(String wartoscS, Double wartoscD, boolean wartoscB, String typ, Integer skip){
            this.wartoscS = wartoscS;
            this.wartoscD = wartoscD;
            this.wartoscB = wartoscB;
            this.typ = typ;
            this.skip = skip;
        }

        public Rezultat(Integer errPosition, String message, String typ){
            this.errPosition = errPosition;
            this.message = message;
            this.typ = typ;
        }

    }


    /**
     * ASCII digits only; other Unicode digits do not count.
     */
    public boolean isCyfra(Integer x){
        Integer i = String.valueOf(cc[x]).codePointAt(0);
        if (i >= '0' && i <= '9') {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads a field reference at x: an optional data-source prefix, then either a bare name of
     * letters, digits and '#', or a double-quoted name of letters and digits. The lookup uses the
     * name alone, whether or not a prefix was written. In CHECK with a document, the prefix is
     * deleted from the document, tekst and cc, so the formula is kept without it, and the returned
     * skip then covers only the name.
     */
    public Rezultat parsePoleDanych(Integer x){

        String typPola = "";
        String wartoscS = null;
        Double wartoscD = 0.0;
        boolean wartoscB = true;
        Integer skip = 0;
        Integer i = x;
        String identyfikator = null;
        ZrodloDanych zrodlo = null;
        Rezultat wartoscPolaDanych = null;

        zrodlo = parseZrodloDanych( i);
        skip = zrodlo.skip;     //mam źródło danych, wiem ile zajmuje w wyrażeniu
        i = x + skip;           // mam gdzie się zaczyna identyfikator pola (ewentualnie w cudzysłowie)

        // A quoted name is taken when the quote is followed by a letter. The character after the
        // name is stepped over as the closing quote.
        if (cc[i] == '\"' && isLitera(i+1)){
            i++;
            while (i < tekst.length() && ( isLitera( i) || isCyfra( i))){
                i++;
            }
            identyfikator = String.copyValueOf(cc, x + skip + 1, i - x - skip - 1);            
            i++;
        } else if (isLitera( i)){
            while (i < tekst.length() && (isLitera( i) || isCyfra( i) || (cc[i] == '#'))){
                i++;
            }
            identyfikator = String.copyValueOf(cc, x + skip, i - x - skip);
        }

        skip = i - x;

        // zrodlo.skip is 0 when no prefix was recognised. The name is then resolved directly;
        // otherwise CHECK first removes the prefix and then resolves the name the same way.
        if (zrodlo.skip == 0){
            wartoscPolaDanych = wartoscLokalnegoPolaDanych(identyfikator, x);
            if (wartoscPolaDanych.typ.equals(TYPE_ERROR)){
                // Lookup errors carry position offset only, so they are raised again here at the
                // field's own position x.
                return new Rezultat(x + offset, wartoscPolaDanych.message, TYPE_ERROR);
            }
            typPola = wartoscPolaDanych.typ;
            wartoscS = wartoscPolaDanych.wartoscS;
            wartoscD = wartoscPolaDanych.wartoscD;
            skip += wartoscPolaDanych.skip;
        } else {

            if (tryb.equals(MODE_CHECK) && document != null){
                //wymazuj przedrostek identyfikatora pola tworzący informację o źródle danych
                //dokonaj podmiany w formule przedrostka identyfikatora pola

                try {
                    // x + offset is where the prefix stands in the whole document text. Removing
                    // zrodlo.skip characters there keeps the document and the parser's copy of the
                    // text in step.
                    document.remove(x + offset, zrodlo.skip);

                    String left = tekst.substring(0, x);
                    String right = tekst.substring(x + zrodlo.skip);
                    tekst = left.concat(right);
                    // The shortened text is copied back into cc so that later positions read by
                    // this parser, and the i and skip adjusted below, refer to the text without
                    // the prefix. The TEXT assembly in parseFormula compares tekst lengths to
                    // learn how many characters were removed.
                    tekst.getChars(0, tekst.length(), cc, 0);

                    i = i - zrodlo.skip;
                    skip = i - x;
                    
                } catch (BadLocationException ex) {
                    // A failed removal is logged, and parsing goes on with the prefix still in
                    // tekst.
                    Logger.getLogger(AnalizatorSkladni.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

            wartoscPolaDanych = wartoscLokalnegoPolaDanych(identyfikator, x);
            if (wartoscPolaDanych.typ.equals(TYPE_ERROR)){
                return new Rezultat(x + offset, wartoscPolaDanych.message, TYPE_ERROR);
            }
            typPola = wartoscPolaDanych.typ;
            wartoscS = wartoscPolaDanych.wartoscS;
            wartoscD = wartoscPolaDanych.wartoscD;
            skip += wartoscPolaDanych.skip;

        }

        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typPola, skip);
    }

    /**
     * Resolves identyfikator among the report's fields and returns its value as DOUBLE or STRING,
     * depending on the field's class. Errors are returned at position offset, and parsePoleDanych
     * moves them to the field's own position.
     */
    public Rezultat wartoscLokalnegoPolaDanych(String identyfikator, int pos){

        String typPola = "";
        String wartoscS = "";
        Double wartoscD = 0.0;
        boolean fieldFound = false;
        Integer skip = 0;

        // A name is known when it is in fieldList or is a key of externalFieldMap. An external
        // name is replaced by its mapped name except in CHECK with a document, where it is kept as
        // written for both the fieldMap lookup and the node's identyfikator.
        if (sprawozdanie.fieldList.contains(identyfikator)){
            fieldFound = true;
        } else if (sprawozdanie.externalFieldMap.containsKey(identyfikator)){
            fieldFound = true;
            if ((!tryb.equals(MODE_CHECK)) || document == null){
                identyfikator = sprawozdanie.externalFieldMap.get(identyfikator);
            }
        } else {
            fieldFound = false;
        }

        if (fieldFound){

            Object obj =  sprawozdanie.fieldMap.get(identyfikator);

            // CHECK records the field on the current node and reads only its default value, so
            // checking a formula never depends on entered data. The node type is chosen from
            // myType here, while the result type below is chosen from the field's class.
            if (tryb.equals(MODE_CHECK)){

                ReportElement field = (ReportElement)obj;

                currentCalculationNode.identyfikator = identyfikator;
                if (field.myType.equals("PoleWybor")){
                    currentCalculationNode.valueType = NodeValueType.CHOICE;
                } else if (field.myType.equals("PoleLiczba")){
                    currentCalculationNode.valueType = NodeValueType.DOUBLE;
                } else if (field.myType.equals("PoleFormula") && ((PoleFormula)field).typDomyslny.equals("PoleLiczbowe")){
                    currentCalculationNode.valueType = NodeValueType.DOUBLE;
                } else {
                    currentCalculationNode.valueType = NodeValueType.STRING;
                }

                wartoscS = ((ReportElement)obj).defaultValue;
                if (obj instanceof PoleWybor && !wartoscS.equals("")){
                	wartoscS = ((PoleWybor)obj).decodeValue(wartoscS);
                }

            } else {

                // PLAY reads no value at all, nor does the branch not taken (skipOnly). wartoscS
                // stays empty, so number fields count as 0.0 and text fields as an empty string.
                // APPLICATION takes the first entered value for a field that sits directly in a
                // Sekcja. For any other field it takes the value of row indexMultiSekcji, falling
                // back to the default when that row has no value.
                if (!tryb.equals(MODE_PLAY)){
                    if (tryb.equals(MODE_APPLICATION) && !skipOnly){
                        if (((ReportElement)obj).parent.myType.equals("Sekcja")){
                            if (!((ReportElement)obj).theValues.isEmpty()){
                                wartoscS = ((ReportElement)obj).theValues.get(0);
                            } else {
                                wartoscS = ((ReportElement)obj).defaultValue;
                            }
                        } else {
                            // For a field in a multisection row, the row index must lie inside the
                            // list of entries. With indexMultiSekcji 2 a field needs at least
                            // three entries; with only two it falls back to its default.
                            if (((ReportElement)obj).theValues.size() >= indexMultiSekcji + 1){
                                wartoscS = ((ReportElement)obj).theValues.get(indexMultiSekcji);
                            } else {
                                wartoscS = ((ReportElement)obj).defaultValue;
                            }
                        }

                        // APPLICATION decodes choice values with decodeAllValue, whereas CHECK
                        // passes a non-empty default through decodeValue.
                        if (obj instanceof PoleWybor){
                        	wartoscS = ((PoleWybor)obj).decodeAllValue(wartoscS);
                        }

                    }
                }
            }
            // PoleLiczba and numeric PoleFormula fields give DOUBLE by parsing their text, with an
            // empty or null value counting as 0.0. Any other field gives STRING, with its text
            // unchanged.
            if (obj instanceof PoleLiczba){
                typPola = AnalizatorSkladni.TYPE_DOUBLE;
                if (wartoscS != null && wartoscS.length() > 0){
                    try{
                        // Double.valueOf trims surrounding whitespace and accepts forms such as
                        // 1e3, but a comma decimal separator such as 1,5 fails and becomes an
                        // error.
                        wartoscD = Double.valueOf(wartoscS);
                    } catch (NumberFormatException ex){ // tutaj, by ominąć wyjątek wrzuć komunikat błędu
                        // wygeneruj komunikat o błędzie
                        return new Rezultat(0 + offset, "Wartość domyślna: <b>".concat(wartoscS).concat("</b> pola liczbowego: <b>").concat(identyfikator).concat("</b>").concat(" nie jest liczbą"), TYPE_ERROR);
                    }
                } else {
                    wartoscD = 0.0;
                }
            } else if (obj instanceof PoleFormula) {
                if (((PoleFormula)obj).typDomyslny.equals("PoleLiczbowe")){
                    typPola = AnalizatorSkladni.TYPE_DOUBLE;
                    if (wartoscS != null && wartoscS.length() > 0){
                        try{
                            wartoscD = Double.valueOf(wartoscS);
                        } catch (NumberFormatException ex){ // tutaj, by ominąć wyjątek wrzuć komunikat błędu
                            // wygeneruj komunikat o błędzie
                            return new Rezultat(0 + offset, "Wartość domyślna: <b>".concat(wartoscS).concat("</b> pola formuły: <b>").concat(identyfikator).concat("</b>").concat(" (domyślnego typu PoleLiczbowe) nie jest liczbą"), TYPE_ERROR);
                        }
                    } else {
                        wartoscD = 0.0;
                    }
                } else {
                    typPola = AnalizatorSkladni.TYPE_STRING;
                }
            } else {
                typPola = AnalizatorSkladni.TYPE_STRING;
            }

            return new Rezultat(wartoscS,  wartoscD,  true, typPola, skip);

        } else {
            return new Rezultat(0 + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(identyfikator).concat("</b>"), TYPE_ERROR);
        }
    }
    
    
    /**
     * Data-source prefix read by parseZrodloDanych: its name, the text inside the optional
     * brackets, whether brackets were present, and skip, the prefix's full length including the
     * separator after it. skip 0 means there is no prefix.
     */
    public class ZrodloDanych{
        String nazwa;
        String wartoscPar;
        boolean parametr =  false;
        Integer skip;

        ZrodloDanych( String nazwa, String wartoscPar, boolean parametr, Integer skip){
            this.nazwa = nazwa;
            this.wartoscPar = wartoscPar;
            this.parametr = parametr;
            this.skip = skip;
        }
    }

    /**
     * Recognises a prefix when the first two characters form one of the seven listed pairs; four
     * of the pairs may take a third letter L. Optional brackets follow, and one more character
     * after the name or after ']' is always consumed as a separator. Any identifier whose first
     * two letters form a listed pair is therefore read as prefixed.
     */
    public ZrodloDanych parseZrodloDanych(Integer x){

        Integer skip = 0;
        Integer i = x;
        String nazwa = "";
        String wartoscPar = "";
        
        boolean parametr = false;

        // At least two characters must remain. With fewer there is no prefix, and skip stays 0.
        if (i < tekst.length() - 1){
            char c1 = cc[i];
            char c2 = cc[i+1];
            if ( (c1 == 'P' && c2 =='F') ||
                 (c1 == 'J' && c2 =='S') ||
                 (c1 == 'U' && c2 =='Z') ||
                 (c1 == 'K' && c2 == 'B') ||
                 (c1 == 'O' && c2 == 'B') ||
                 (c1 == 'I' && c2 == 'B') ||
                 (c1 == 'S' && c2 == 'L')
                 ){

                if (i < tekst.length() - 1){ //zobacz, czy jeszcze coś jest
                    char c3 = cc[i+2];
                    if ( (c1 == 'P' && c2 =='F' && c3 == 'L') ||
                         (c1 == 'K' && c2 == 'B' && c3 == 'L') ||
                         (c1 == 'O' && c2 == 'B' && c3 == 'L') ||
                         (c1 == 'I' && c2 == 'B' && c3 == 'L')
                         ){
                        i++;
                        skip++;
                    }
                }

                // Trace for KBL[7]:nm: KB followed by L gives skip 3. The bracket text is 7 and i
                // lands after ']'. The ':' is then skipped, and skip ends at 7, leaving nm as the
                // name.
                skip += 2;
                i += 2;
                nazwa = String.copyValueOf(cc, x, i - x);

                if (cc[i] == '['){
                    parametr = true;
                    i++;
                    while (i < tekst.length() && cc[i] != ']'){
                        i++;
                    }
                    wartoscPar = String.copyValueOf(cc, x + skip + 1, i - x - skip - 1);
                    i++;

                }

                // The separator may be any character. A bare prefix such as UZ_x therefore leaves
                // x as the name, with skip 3.
                i++;
                skip = i - x;
            }

        }
        return new ZrodloDanych( nazwa, wartoscPar, parametr, skip);
    }


    /**
     * Reads name(arg, ...) at x, evaluates each argument as a full conditional expression, and
     * computes the result of the named built-in or of a registered custom function. Argument
     * counts and types are checked only in CHECK, where a mismatch is an error at the '('; PLAY
     * and APPLICATION rely on the formula having passed CHECK. In CHECK the node parseCzynnik
     * marked CALL gets functionName and one child per argument.
     */
    public Rezultat parseFunction(Integer x){

        String typ = TYPE_DOUBLE;
        String wartoscS = "";
        Double wartoscD = 0.0;
        Boolean wartoscB = true;
        Integer skip = 0;
        Integer i = x;
        Integer k = 0;
        String functionName = "";
        // The array size comes from the FunctionMaxArgs resource and caps the number of arguments.
        Rezultat[] argumenty = new Rezultat[ApplicationApp.getApplicationView().resourceMap.getInteger("FunctionMaxArgs").intValue()];
        Integer licznikArg = 0;
        boolean doUpdatePlay = false;
        CalculationNode myCalcNode = null;

        i = nextChar( x);

        while ( i < tekst.length() &&  (isLitera( i) || isCyfra( i))) {
            i++;
        }

        functionName = String.copyValueOf(cc, x, i - x);

        if (tryb.equals(MODE_CHECK)){
            myCalcNode = currentCalculationNode;
            currentCalculationNode.functionName = functionName;
        }

        if (cc[i] == '('){

            // k, the position of '(', is where argument errors point.
            k = i;

            i++;

            i = nextChar( i);

            // Empty parentheses leave licznikArg at 0 and add no child.
            if (cc[i] != ')'){

                if (tryb.equals(MODE_CHECK)){
                    currentCalculationNode.addChild(new CalculationNode());

                    currentCalculationNode = currentCalculationNode.getChild(0);
                }

                argumenty[licznikArg] = parseInstrukcjaWarunkowa(i);
                if (argumenty[licznikArg].typ.equals(TYPE_ERROR)){
                    return new Rezultat(argumenty[licznikArg].errPosition, argumenty[licznikArg].message, TYPE_ERROR);
                }
                i += argumenty[licznikArg].skip;
                licznikArg++;

                // Each pass skips whitespace and then expects either ',' followed by another
                // argument or the ')' that ends the loop. Any other character is an error,
                // reported one position before it.
                while (i < tekst.length() && cc[i] != ')') {
                    doUpdatePlay = true;
                    i = nextChar( i);
                    if (cc[i] == ','){
                        i++;
                        
                        if (tryb.equals(MODE_CHECK)){
                            currentCalculationNode.addChild(new CalculationNode());
                                                        
                            currentCalculationNode = currentCalculationNode.getChild(currentCalculationNode.getSize() - 1);
                        }

                        argumenty[licznikArg] = parseInstrukcjaWarunkowa( i);

                        if (argumenty[licznikArg].typ.equals(TYPE_ERROR)){
                            return new Rezultat(argumenty[licznikArg].errPosition, argumenty[licznikArg].message, TYPE_ERROR);
                        }

                        i+= argumenty[licznikArg].skip;
                        licznikArg++;
                    } else {
                        if (cc[i] != ')') {
                            return new Rezultat(i-1 + offset, "Brak przecinka pomiędzy argumentami funkcji: ".concat(functionName), TYPE_ERROR);
                        }
                    }
                }
                i = nextChar( i);
                // A missing ')' is reported only in CHECK; in the other modes the character at i
                // is stepped over as if it were ')'.
                if (cc[i] != ')'){
                    if (tryb.equals(MODE_CHECK)){
                        return new Rezultat(i-1 + offset, "Brak prawego nawiasu po argumentach funkcji: ".concat(functionName), TYPE_ERROR);
                    }
                }
            }

            i++;
            i = nextChar( i);

        }

        // mamy nazwę funkcji i listę argumentów, teraz zbuduj wartość

        if (functionName.equals("Empty")){
            // Takes no arguments and gives an empty STRING.
            if (licznikArg != 0 && tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 0"), TYPE_ERROR);
            }
            typ = TYPE_STRING;
            wartoscS = "";
            wartoscD = 0.0;
            wartoscB = true;
        } else if (functionName.equals("Date")){          
            if (licznikArg != 0 && tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 0"), TYPE_ERROR);
            }
            // Builds year-month-day from the current system time, zero-padding month and day, so
            // month 3 and day 5 become 03 and 05. Calendar.MONTH counts from 0, which is why 1 is
            // added.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            typ = TYPE_STRING;
            wartoscS = Integer.toString(calendar.get(Calendar.YEAR));
            wartoscS = wartoscS.concat("-");
            Integer month = calendar.get(Calendar.MONTH) + 1;
            if (month < 10){
                wartoscS = wartoscS.concat("0").concat(month.toString());                
            } else {
                wartoscS = wartoscS.concat(month.toString());
            }
            wartoscS = wartoscS.concat("-");
            Integer day = calendar.get(Calendar.DAY_OF_MONTH);
            if (day < 10){
                wartoscS = wartoscS.concat("0").concat(day.toString());
            } else {
                wartoscS = wartoscS.concat(day.toString());
            }

        } else if (functionName.equals("ToString")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_DOUBLE)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_STRING;
            // Double.toString gives "2.0" for 2 and switches to exponent form from ten million
            // upward, for example "1.0E7".
            wartoscS = Double.toString(argumenty[0].wartoscD);
            
        } else if ( functionName.equals("ToNumber")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
                
            }
            typ = TYPE_DOUBLE;
            // Empty or null text gives 0.0, and text that is not a number gives NaN.
            // Double.parseDouble trims spaces and accepts forms such as "1e3".
            if (argumenty[0].wartoscS != null && argumenty[0].wartoscS.length() > 0){
                Double val = Double.NaN;
                try{
                    val = Double.parseDouble(argumenty[0].wartoscS);
                } catch(NumberFormatException nfe) {
                    // tekst nie jest liczbą - wynikiem pozostaje NaN
                }
                wartoscD = val;
            } else {
                wartoscD = 0.0;
            }

        } else if (functionName.equals("Indeks")){
            if (licznikArg != 0 && tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 0"), TYPE_ERROR);
            }
            // Indeks counts from one: the first multisection row, index 0, gives 1.0.
            wartoscD = indexMultiSekcji.intValue() + 1.0;
            typ = TYPE_DOUBLE;

        } else if (functionName.equals("Numerator")){
            if (licznikArg != 1){
                if (tryb.equals(MODE_CHECK)){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                }
            }
            if (!argumenty[0].typ.equals(TYPE_DOUBLE)){
                if (tryb.equals(MODE_CHECK)){
                    return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                }
            }
            typ = TYPE_STRING;
            // The digit count is the argument's text cut at '.' and made non-negative, so 3.7
            // gives 3 and -2.0 gives 2. The pattern has that many zeros, at least one, and formats
            // the one-based row number: with 3 digits, row index 4 becomes "005". Counts above 9
            // are an error only in CHECK.
            String s = Double.toString(argumenty[0].wartoscD);
            if (s.contains(".")){
                s = s.substring(0, s.indexOf("."));
            }
            int liczbaPozycji = Integer.parseInt(s);
            if (liczbaPozycji < 0 ){
                liczbaPozycji = -liczbaPozycji;
            }
            if (liczbaPozycji > 9 && tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "Maksymalna liczba pozycji określonych argumentem funkcji: <b>".concat(functionName).concat("</b> wynosi <b>9</b>"), TYPE_ERROR);
            }
            String formatString = "0";
            while (liczbaPozycji > 1){
                formatString = formatString.concat("0");
                liczbaPozycji--;
            }
            DecimalFormat format = new DecimalFormat(formatString);
            wartoscS = format.format(indexMultiSekcji + 1.0);

        } else if (functionName.equals("StartsWith")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi <b>2</b>"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 1-szego argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                    if (!argumenty[1].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 2-go argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }

            }
            typ = TYPE_BOOLEAN;
            // The comparison is case-sensitive, and an empty second argument always gives true.
            wartoscB = argumenty[0].wartoscS.startsWith(argumenty[1].wartoscS);

        } else if (functionName.equals("Trim")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }

            }
            typ = TYPE_STRING;
            // String.trim removes every leading and trailing character at or below a space, the
            // same set that nextChar skips.
            wartoscS = argumenty[0].wartoscS.trim();

        } else if (functionName.equals("Length")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }

            }
            typ = TYPE_DOUBLE;
            // The length goes through its text form, so wartoscS also holds it; for "abc" it is
            // "3" and wartoscD is 3.0.
            wartoscS = Integer.toString(argumenty[0].wartoscS.length());
            wartoscD = Double.valueOf(wartoscS);

        } else if (functionName.equals("Substring")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 3){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi <b>3</b>"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 1-szego argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                    if (!argumenty[1].typ.equals(TYPE_DOUBLE)){
                        return new Rezultat(k + offset, "Prawidłowy typ 2-go argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                    }
                    if (!argumenty[2].typ.equals(TYPE_DOUBLE)){
                        return new Rezultat(k + offset, "Prawidłowy typ 3-go argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                    }
                }

            }
            typ = TYPE_STRING;
            // Both positions are truncated toward zero by cutting their text at '.'. The range
            // must satisfy 0 <= from <= before <= length, so Substring("abcdef", 1, 3) gives "bc".
            // Outside that range the result is empty in CHECK and in the branch not taken, and an
            // error otherwise.
            int subFrom = Integer.parseInt(String.valueOf(argumenty[1].wartoscD).substring(0, String.valueOf(argumenty[1].wartoscD).indexOf(".")));
            int subBefore = Integer.parseInt(String.valueOf(argumenty[2].wartoscD).substring(0, String.valueOf(argumenty[2].wartoscD).indexOf(".")));
            int stringLength = argumenty[0].wartoscS.length();

            if (subFrom < 0 || subBefore > stringLength || subFrom > subBefore) {

                wartoscS = "";

                if (!tryb.equals(MODE_CHECK) && !skipOnly){
                    return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" (wycięcie z: \"" + argumenty[0].wartoscS + "\" od pozycji: " + subFrom + " do pozycji: " + subBefore + ")"), TYPE_ERROR);
                }

            } else {

                wartoscS = argumenty[0].wartoscS.substring(subFrom, subBefore);
            }

        } else if (functionName.equals("IsLetter")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            String s = argumenty[0].wartoscS;
            // Anything other than exactly one character is not a letter. The letter test is
            // toLitera, whose list matches isLitera's except for one code point.
            if (s.length() != 1){
                wartoscB = false;
            } else {
                wartoscB = toLitera(argumenty[0].wartoscS.substring(0, 1));
            }

        } else if (functionName.equals("Round")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_DOUBLE)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_DOUBLE;
            // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, while NaN gives
            // 0.
            Long wartoscL = Math.round(argumenty[0].wartoscD);
            wartoscD = wartoscL.doubleValue();

        } else if (functionName.equals("IsPKDValid")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            // kod PKD: cztery cyfry i wielka litera
            String pkd = argumenty[0].wartoscS;
            // The length test comes first, so all five substrings below exist. Digits and the
            // capital letter are tested as ASCII only.
            if (pkd.length() != 5){
                wartoscB = false;
            } else {
                wartoscB = true;
                wartoscB = wartoscB && toCyfra(pkd.substring(0, 1));
                wartoscB = wartoscB && toCyfra(pkd.substring(1, 2));
                wartoscB = wartoscB && toCyfra(pkd.substring(2, 3));
                wartoscB = wartoscB && toCyfra(pkd.substring(3, 4));
                wartoscB = wartoscB && toWielkaLitera(pkd.substring(4, 5));
            }

        } else if (functionName.equals("IsRegonValid")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            String regon = argumenty[0].wartoscS;
            Integer digit = 0;
            Integer sum_9 = 0;
            Integer sum_14 = 0;
            Integer control_9 = 0;
            Integer control_14 = 0;
            Integer[] weights_9 = {8, 9, 2, 3, 4, 5, 6, 7};
            Integer[] weights_14 = {2, 4, 8, 5, 0, 9, 7, 3, 6, 1, 2, 4, 8};
            // Every character must be an ASCII digit, the text must have 9 or 14 digits, and it
            // must not start with nine zeros; an empty text passes the digit loop but fails the
            // length test. The ninth digit must equal the weighted sum of the first eight modulo
            // 11, with 10 counted as 0. A 14-digit text must also pass the same rule over its
            // first thirteen digits with weights_14, unless its last five digits are all 0.
            wartoscB = true;
            for (int j = 0; j < regon.length(); j++){
                wartoscB = wartoscB && toCyfra(regon.substring(j, j + 1));
            }
            if (wartoscB){
                if (regon.length() >= 9 && regon.substring(0, 9).equals("000000000")){
                    wartoscB = false;
                } else if (regon.length() != 9 && regon.length() != 14){
                    wartoscB = false;
                } else {
                    // cyfra kontrolna 9-cyfrowej części numeru
                    for (int j = 0; j < 8; j++){
                        digit = Integer.parseInt(regon.substring(j, j + 1));
                        sum_9 = sum_9 + digit * weights_9[j];
                    }
                    // For 123456785 the products are 8, 18, 6, 12, 20, 30, 42 and 56, which sum to
                    // 192. 192 mod 11 is 5, matching the ninth digit, so the text is accepted.
                    control_9 = sum_9 % 11;
                    if (control_9 == 10){
                        control_9 = 0;
                    }
                    if (control_9 != Integer.parseInt(regon.substring(8, 9))){
                        wartoscB = false;
                    } else if (regon.length() == 14 && !regon.substring(9).equals("00000")){
                        // cyfra kontrolna pełnego 14-cyfrowego numeru
                        for (int j = 0; j < 13; j++){
                            digit = Integer.parseInt(regon.substring(j, j + 1));
                            sum_14 = sum_14 + digit * weights_14[j];
                        }
                        control_14 = sum_14 % 11;
                        if (control_14 == 10){
                            control_14 = 0;
                        }
                        if (control_14 != Integer.parseInt(regon.substring(13, 14))){
                            wartoscB = false;
                        }
                    }
                }
            }
            wartoscS = wartoscB.toString();

        } else if (functionName.equals("IsNipValid")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            String nip = argumenty[0].wartoscS;
            Integer[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
            // Requires exactly ten ASCII digits, and the weighted sum of the first nine modulo 11
            // must equal the tenth. For 1234563218 the sum is 118, 118 mod 11 is 8, and the tenth
            // digit is 8, so the text is accepted.
            wartoscB = true;
            for (int j = 0; j < nip.length(); j++){
                wartoscB = wartoscB && toCyfra(nip.substring(j, j + 1));
            }
            if (wartoscB){
                if (nip.length() != 10){
                    wartoscB = false;
                } else {
                    Integer sum = 0;
                    for (int j = 0; j < nip.length() - 1; j++){
                        sum = sum + Integer.parseInt(nip.substring(j, j + 1)) * weights[j];
                    }
                    // A remainder of 10 can never equal a single digit, so such numbers are always
                    // rejected.
                    if (sum % 11 != Integer.parseInt(nip.substring(nip.length() - 1, nip.length()))){
                        wartoscB = false;
                    }
                }
            }
            wartoscS = wartoscB.toString();

        } else if (functionName.equals("IsEmpty")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            String ds = null;
            wartoscB = false;
            // The argument names a field rather than giving its value. The name is looked up in
            // fieldMap, then through externalFieldMap, and an unknown name is an error in every
            // mode. An empty name is an error outside CHECK unless skipOnly is set; in CHECK it
            // gives false.
            String fieldName = argumenty[0].wartoscS;
            if (fieldName != null && !fieldName.equals("")){
                ReportElement el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null){
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null){
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null){
                        return new Rezultat(k + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(fieldName).concat("</b>"), TYPE_ERROR);
                    }
                }
                if (tryb.equals(MODE_APPLICATION)){
                    // APPLICATION reads row indexMultiSekcji, or the default when there are no
                    // entries. This differs from a direct field read, which takes the first entry
                    // for fields placed directly in a Sekcja. CHECK reads the default, and PLAY
                    // reads nothing, so ds stays null and the result is true.
                    if (el.theValues.isEmpty()){
                        ds = el.defaultValue;
                    } else {
                        ds = el.theValues.get(indexMultiSekcji);
                    }
                } else if (tryb.equals(MODE_CHECK)){
                    ds = el.defaultValue;
                } else if (tryb.equals(MODE_PLAY)){
                }
                if (ds == null || ds.length() == 0){
                    wartoscB = true;
                }
            } else if (!tryb.equals(MODE_CHECK) && !skipOnly){
                return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono \"pustą\" wartość identyfikatora pola"), TYPE_ERROR);
            }

        } else if (functionName.equals("AreAllDigits")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            // An empty text gives true, because the loop never runs; any character that is not an
            // ASCII digit gives false.
            wartoscB = true;
            String text = argumenty[0].wartoscS;
            for (int j = 0; j < text.length(); j++){
                wartoscB = wartoscB && toCyfra(text.substring(j, j + 1));
            }
            wartoscS = wartoscB.toString();

        } else if (functionName.equals("SumaPolMultisekcji")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 1){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi 1"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_DOUBLE;
            wartoscD = 0.0;
            Double d = 0.0;
            String ds = null;
            String fieldName = argumenty[0].wartoscS;
            if (fieldName != null && !fieldName.equals("")){
                ReportElement el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null){
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null){
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null){
                        return new Rezultat(k + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(fieldName).concat("</b>"), TYPE_ERROR);
                    }
                }
                // Only number fields and numeric formula fields are summed. Any other kind of
                // field is an error outside CHECK and gives 0.0 in CHECK. APPLICATION adds every
                // row, counting empty entries as 0, through BigDecimal just as '+' does. When
                // there are no rows the default value is used, and PLAY gives 0.0, as does the
                // branch not taken (skipOnly), which reads no values and reports no error.
                if (!el.myType.equals("PoleLiczba") && (!el.myType.equals("PoleFormula") || !((PoleFormula) el).typDomyslny.equals("PoleLiczbowe"))){
                    if (!tryb.equals(MODE_CHECK) && !skipOnly){
                        return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono odwołanie do pola typu nieliczbowego"), TYPE_ERROR);
                    }
                } else if (tryb.equals(MODE_APPLICATION) && !skipOnly){
                    if (el.theValues.isEmpty()){
                        ds = el.defaultValue;
                        if (ds != null && ds.length() > 0){
                            try{
                                d = Double.valueOf(ds);
                            } catch (NumberFormatException ex){
                                return new Rezultat(0 + offset, "Wartość: <b>".concat(ds).concat("</b> pola liczbowego: <b>").concat(fieldName).concat("</b>").concat(" nie jest liczbą"), TYPE_ERROR);
                            }
                        } else {
                            d = 0.0;
                        }
                        wartoscD = d;
                    } else {
                        // suma wartości pola we wszystkich wierszach multisekcji
                        Iterator it = el.theValues.iterator();
                        while (it.hasNext()){
                            ds = (String) it.next();
                            if (ds != null && ds.length() > 0){
                                try{
                                    d = Double.valueOf(ds);
                                } catch (NumberFormatException ex){
                                    return new Rezultat(0 + offset, "Wartość: <b>".concat(ds).concat("</b> pola liczbowego: <b>").concat(fieldName).concat("</b>").concat(" nie jest liczbą"), TYPE_ERROR);
                                }
                            } else {
                                d = 0.0;
                            }
                            // Each step rounds through BigDecimal, as + does. For rows "1.5", ""
                            // and "2" the running total goes 1.5, 1.5, 3.5.
                            BigDecimal bd1 = new BigDecimal(wartoscD, Utils.mc);
                            BigDecimal bd2 = new BigDecimal(d, Utils.mc);
                            bd1 = bd1.add(bd2, Utils.mc);
                            wartoscD = bd1.doubleValue();
                        }
                    }
                } else if (tryb.equals(MODE_CHECK)){
                    ds = el.defaultValue;
                    if (ds != null && ds.length() > 0){
                        try{
                            d = Double.valueOf(ds);
                        } catch (NumberFormatException ex){
                            return new Rezultat(0 + offset, "Wartość: <b>".concat(ds).concat("</b> pola liczbowego: <b>").concat(fieldName).concat("</b>").concat(" nie jest liczbą"), TYPE_ERROR);
                        }
                    } else {
                        d = 0.0;
                    }
                    wartoscD = d;
                } else if (tryb.equals(MODE_PLAY)){
                }
            } else if (!tryb.equals(MODE_CHECK) && !skipOnly){
                return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono \"pustą\" wartość identyfikatora pola"), TYPE_ERROR);
            }

        } else if (functionName.equals("CzyPowtorzonoWartPolMultisekcjiZlozenie")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg == 0){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> musi być większa od 1"), TYPE_ERROR);
                }
                for (int argIndex = 0; argIndex < licznikArg; argIndex++){
                    if (!argumenty[argIndex].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentów funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            // Tells whether another row of the multisection holds the same values as the current
            // row in all the named fields together. The current row's values are gathered the same
            // way IsEmpty reads them. In APPLICATION every other row j is compared field by field
            // with Objects.equals, which treats two nulls as equal. CHECK and PLAY give false.
            // compValues holds at most ten fields.
            typ = TYPE_BOOLEAN;
            String ds = null;
            boolean repeatedZlozenie = false;
            String[] compValues = new String[10];
            Integer l = 0;
            Integer j = 0;
            ReportElement el = null;
            String fieldName = null;
            // wartości wskazanych pól w bieżącym wierszu multisekcji
            while (l < licznikArg){
                fieldName = argumenty[l].wartoscS;
                if ((fieldName == null || fieldName.equals("")) && !tryb.equals(MODE_CHECK)){
                    return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono \"pustą\" wartość identyfikatora pola"), TYPE_ERROR);
                }
                el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null){
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null){
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null){
                        return new Rezultat(k + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(fieldName).concat("</b>"), TYPE_ERROR);
                    }
                }
                if (tryb.equals(MODE_APPLICATION)){
                    if (el.theValues.isEmpty()){
                        ds = el.defaultValue;
                    } else {
                        ds = el.theValues.get(indexMultiSekcji);
                    }
                } else if (tryb.equals(MODE_CHECK)){
                    ds = el.defaultValue;
                } else if (tryb.equals(MODE_PLAY)){
                }
                compValues[l] = ds;
                l++;
            }
            // porównanie z tymi samymi polami w pozostałych wierszach multisekcji
            if (tryb.equals(MODE_APPLICATION)){
                // The row count comes from the parent of the last field looked up, cast to
                // MultiSekcja, so all named fields are expected to share that section. With fields
                // A and B and rows (x,1), (y,2), (x,1), row index 2 matches row 0 and the result
                // is true.
                int rows = ((MultiSekcja) el.parent).currentNumOfSections;
                while (!repeatedZlozenie && j < rows){
                    if (j.intValue() != indexMultiSekcji.intValue()){
                        l = 0;
                        repeatedZlozenie = true;
                        while (repeatedZlozenie && l < licznikArg){
                            fieldName = argumenty[l].wartoscS;
                            el = sprawozdanie.fieldMap.get(fieldName);
                            if (el == null){
                                el = sprawozdanie.fieldMap.get(sprawozdanie.externalFieldMap.get(fieldName));
                            }
                            // Other rows are read by index j straight from theValues, so every
                            // named field must have an entry for each row below the row count.
                            ds = el.theValues.get(j);
                            if (!Objects.equals(compValues[l], ds)){
                                repeatedZlozenie = false;
                            }
                            l++;
                        }
                    }
                    j++;
                }
            }
            wartoscB = repeatedZlozenie;

        } else if (functionName.equals("IsDictCode")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi <b>2</b>"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 1-szego argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                    if (!argumenty[1].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 2-go argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            // The first argument is a field name that must belong to a PoleSlownik field; the
            // second is the code to look for. An empty code gives false without consulting the
            // field.
            typ = TYPE_BOOLEAN;
            ReportElement el = null;
            String fieldName = argumenty[0].wartoscS;
            if (fieldName != null && !fieldName.equals("")){
                el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null){
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null){
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null){
                        return new Rezultat(k + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(fieldName).concat("</b>"), TYPE_ERROR);
                    }
                }
                if (!el.myType.equals("PoleSlownik")){
                    return new Rezultat(k + offset, "Pole o identyfikatorze: <b>".concat(fieldName).concat("</b> nie jest polem słownikowym."), TYPE_ERROR);
                }
            } else if (!tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono \"pustą\" wartość identyfikatora pola"), TYPE_ERROR);
            }
            String code = argumenty[1].wartoscS;
            if (code != null && !code.equals("")){
                wartoscB = ((PoleSlownik) el).IsDictCode(code);
            } else {
                wartoscB = false;
            }

        } else if (functionName.equals("GetValueFromDictionary")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg != 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi <b>2</b>"), TYPE_ERROR);
                } else {
                    if (!argumenty[0].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 1-szego argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                    if (!argumenty[1].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ 2-go argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            // Same lookup as IsDictCode, but the dictionary field returns the text for the code.
            // An empty code gives an empty string.
            typ = TYPE_STRING;
            ReportElement el = null;
            String fieldName = argumenty[0].wartoscS;
            if (fieldName != null && !fieldName.equals("")){
                el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null){
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null){
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null){
                        return new Rezultat(k + offset, "W sprawozdaniu brak pola o identyfikatorze: <b>".concat(fieldName).concat("</b>"), TYPE_ERROR);
                    }
                }
                if (!el.myType.equals("PoleSlownik")){
                    return new Rezultat(k + offset, "Pole o identyfikatorze: <b>".concat(fieldName).concat("</b> nie jest polem słownikowym."), TYPE_ERROR);
                }
            } else if (!tryb.equals(MODE_CHECK)){
                return new Rezultat(k + offset, "przy wykonaniu funkcji ".concat(functionName).concat(" stwierdzono \"pustą\" wartość identyfikatora pola"), TYPE_ERROR);
            }
            String code = argumenty[1].wartoscS;
            if (code != null && !code.equals("")){
                wartoscS = ((PoleSlownik) el).GetValueFromDictionary(code);
            } else {
                wartoscS = "";
            }

        } else if (functionName.equals("SprawdzWartPolaWieloWyborWszystkie")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg < 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi > 1"), TYPE_ERROR);
                }
                for (int j = 0; j < licznikArg; j++){
                    if (!argumenty[j].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            // The first argument is searched with String.contains for each following argument:
            // Wszystkie needs all of them present, Jeden any, and Zaden none. With "A;C" and the
            // arguments "A" and "B", the three give false, true and false. The test is by
            // substring, so "1" is also found inside "12", and an empty argument is found in any
            // text.
            wartoscB = true;
            for (int j = 1; j < licznikArg; j++){
                wartoscB = wartoscB && argumenty[0].wartoscS.contains(argumenty[j].wartoscS);
            }
            wartoscS = wartoscB.toString();

        } else if (functionName.equals("SprawdzWartPolaWieloWyborJeden")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg < 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi > 1"), TYPE_ERROR);
                }
                for (int j = 0; j < licznikArg; j++){
                    if (!argumenty[j].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            wartoscB = false;
            for (int j = 1; j < licznikArg; j++){
                wartoscB = wartoscB || argumenty[0].wartoscS.contains(argumenty[j].wartoscS);
            }
            wartoscS = wartoscB.toString();

        } else if (functionName.equals("SprawdzWartPolaWieloWyborZaden")){
            if (tryb.equals(MODE_CHECK)){
                if (licznikArg < 2){
                    return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi > 1"), TYPE_ERROR);
                }
                for (int j = 0; j < licznikArg; j++){
                    if (!argumenty[j].typ.equals(TYPE_STRING)){
                        return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                    }
                }
            }
            typ = TYPE_BOOLEAN;
            wartoscB = true;
            for (int j = 1; j < licznikArg; j++){
                wartoscB = wartoscB && !argumenty[0].wartoscS.contains(argumenty[j].wartoscS);
            }
            wartoscS = wartoscB.toString();

        } else if (FunctionScaner.getInstance().customFunctions.containsKey(functionName)){
            // funkcja dostarczona z zewnątrz, opisana adnotacją FunctionAnnotation
            try {
                // Custom functions are looked up by name in FunctionScaner's registry. Their
                // FunctionAnnotation declares argument and return types as the strings "String",
                // "Double" or "Boolean". CHECK compares each declared argument type
                // case-insensitively with the argument's typ, so "Double" matches DOUBLE.
                FunctionInterface customFunction = FunctionScaner.getInstance().customFunctions.get(functionName);
                FunctionAnnotation annotation = customFunction.getClass().getAnnotation(FunctionAnnotation.class);
                String[] args = annotation.argsType();
                if (tryb.equals(MODE_CHECK)){
                    if (licznikArg != args.length){
                        return new Rezultat(k + offset, "Prawidłowa liczba argumentów funkcji: <b>".concat(functionName).concat("</b> wynosi " + args.length), TYPE_ERROR);
                    }
                    for (int j = 0; j < args.length; j++){
                        if (!args[j].equalsIgnoreCase(argumenty[j].typ)){
                            if (args[j].equals("String")){
                                return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>tekst</b>"), TYPE_ERROR);
                            }
                            if (args[j].equals("Double")){
                                return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>liczba</b>"), TYPE_ERROR);
                            }
                            if (args[j].equals("Boolean")){
                                return new Rezultat(k + offset, "Prawidłowy typ argumentu funkcji: <b>".concat(functionName).concat("</b> to <b>wartość logiczna</b>"), TYPE_ERROR);
                            }
                            return new Rezultat(k + offset, "Nie rozponany argument funcji: <b>".concat(functionName).concat("</b> to <b>argument może być tekstem, liczbą lub wartością logiczną </b>"), TYPE_ERROR);
                        }
                    }
                }
                // Each argument is passed as the Java object of its declared type, taken from the
                // matching value field of its Rezultat. The return value is cast to the declared
                // return type.
                Object[] inputArgs = new Object[args.length];
                for (int j = 0; j < args.length; j++){
                    if (args[j].equals("String")){
                        inputArgs[j] = argumenty[j].wartoscS;
                    } else if (args[j].equals("Double")){
                        inputArgs[j] = argumenty[j].wartoscD;
                    } else if (args[j].equals("Boolean")){
                        inputArgs[j] = argumenty[j].wartoscB;
                    }
                }
                FunctionRequest request = new FunctionRequest(sprawozdanie);
                if (annotation.returnType().equals("String")){
                    typ = TYPE_STRING;
                    wartoscS = (String) customFunction.execute(inputArgs, request);
                } else if (annotation.returnType().equals("Double")){
                    typ = TYPE_DOUBLE;
                    wartoscD = (Double) customFunction.execute(inputArgs, request);
                } else if (annotation.returnType().equals("Boolean")){
                    typ = TYPE_BOOLEAN;
                    wartoscB = (Boolean) customFunction.execute(inputArgs, request);
                }
            } catch (Exception e){
                // Any exception thrown while checking, calling or casting is caught. The call then
                // yields the text of the name followed by ": błędna implementacja" instead of an
                // error.
                typ = TYPE_STRING;
                wartoscS = functionName + ": błędna implementacja";
            }

        } else {
            // An unknown name fails only in CHECK, at the position of the name; in the other modes
            // the call yields a fixed text.
            if (tryb.equals(MODE_CHECK)){
                return new Rezultat(x + offset, "Funkja: <b>".concat(functionName).concat("</b> nie jest zimplementowana"), TYPE_ERROR);
            } else {
                
                typ = TYPE_STRING;
                wartoscS = "Function not implemented";
                
            }
        }

        // skip runs from the start of the name to past the ')' and any whitespace after it.
        skip = i - x;

        if (tryb.equals(MODE_PLAY)  && doUpdatePlay && updateFromFunctionAllowed && updateAllowed && skip != document.getLength() && !typ.equals(TYPE_ERROR)){
            String ss = "";
            if (typ.equals(TYPE_BOOLEAN)){
                if (wartoscB){
                    ss = "wartość logiczna: TRUE";
                } else {
                    ss = "wartość logiczna: FALSE";
                }
            } else if (typ.equals(TYPE_DOUBLE)){
                ss = wartoscD.toString();
            } else if (typ.equals(TYPE_STRING)){
                ss = wartoscS;
            }

        }

        return new Rezultat(wartoscS,  wartoscD,  wartoscB, typ, skip);

    }


    /**
     * Compares four characters from x with the lowercase letters of true. The caller must make
     * sure x + 4 does not exceed tekst.length(), or substring throws.
     */
    public boolean isTrue(Integer x){
        String str = tekst.substring(x, x + 4);
        Integer t = str.codePointAt(0);
        Integer r = str.codePointAt(1);
        Integer u = str.codePointAt(2);
        Integer e = str.codePointAt(3);
        if ( t == 't' && r == 'r' && u == 'u' && e == 'e' ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test for the five lowercase letters of false; the caller must make sure x + 5 does not
     * exceed tekst.length().
     */
    public boolean isFalse(Integer x){
        String str = tekst.substring(x, x + 5);
        Integer f = str.codePointAt(0);
        Integer a = str.codePointAt(1);
        Integer el = str.codePointAt(2);
        Integer s = str.codePointAt(3);
        Integer e = str.codePointAt(4);
        if ( f == 'f' && a == 'a' && el == 'l' && s == 's' && e == 'e' ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single-character letter test for IsLetter. It uses the same list as isLitera except code
     * point 35, and only the first code point of s is examined.
     */
    public boolean toLitera(String s){
        Integer i = s.codePointAt(0);
        if ( i == 260 || i == 261 || i == 262
                || i == 263 || i == 280 || i == 281
                || i == 323 || i == 324 || i == 321
                || i == 322 || i == 211 || i == 243
                || i == 346 || i == 347 || i == 377
                || i == 378 || i == 379 || i == 380
                || i == 95
                || (i >= 'a' && i <= 'z') || (i >= 'A' && i <= 'Z')){
            return true;
        } else {
            return false;
        }
    }

    /**
     * ASCII capitals A to Z only; the first code point of s is tested.
     */
    public boolean toWielkaLitera(String s){
        Integer i = s.codePointAt(0);
        if ( i >= 'A' && i <= 'Z'){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the first character of s is an ASCII digit. s must not be empty.
     */
    public boolean toCyfra(String s){
        Integer i = s.codePointAt(0);
        if (i >= '0' && i <= '9') {
            return true;
        } else {
            return false;
        }
    }

}
