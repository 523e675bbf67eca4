/*
 * Represents one node of a parsed expression tree and evaluates it recursively: calculateValue
 * switches on operationType, evaluates the children in list order and returns a Boolean, Double or
 * String, or for CHOICE fields whatever PoleWybor decodes. Leaf nodes either hold a constant, read
 * a report field through the application view's sprawozdanie.fieldMap, or hand the node to a
 * FunctionDispatcher. The val argument is a row index passed unchanged down the tree. The negative
 * and division flags sit on the operand node and are applied either by that node or by the
 * enclosing SUM or PRODUCT. Failures are rewrapped as RuntimeException at each level, so a nested
 * error yields a chain of causes.
 */
package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Serialized state is the tree links, operation and value types, constants and flags; the
 * transient result fields are scratch values rewritten on every evaluation.
 */
public class CalculationNode implements Serializable {

    /**
     * Order matters: EQ, NE and the comparisons read positions 0 and 1, and CONDITIONAL reads 0, 1
     * and 2. The parent link is kept in step only by addChild and setChild, not by changing this
     * list directly.
     */
    public ArrayList<CalculationNode> children = new ArrayList<CalculationNode>(); // węzły podrzędne
    public CalculationNode parent = null; // węzeł nadrzędny (zawsze pojedynczy)

    public NodeOperationType operationType = NodeOperationType.NOP; //jaka operacja ma być wykonana
    public NodeValueType valueType = NodeValueType.NONE; //jakiego typu jest wartość

    public String wartoscS = ""; //wartość - napis
    public Double wartoscD = 0.00D; //wartość - liczba
    public Boolean wartoscB = true; //wartość logiczna - początkowa prawda

    public String identyfikator = null; // identyfikator pola, z którego pobieramy wartość
    /**
     * Applied in several places: CONSTANT, GETVALUE and CALL nodes with Double results negate
     * themselves, comparisons invert their Boolean, SUM negates its first term, and a compound
     * operand is negated or subtracted by its enclosing SUM or PRODUCT.
     */
    public boolean negative = false; // czy poprzedzone minusem
    /**
     * Read only by PRODUCT and only for children from index 1 on, so the flag on the first factor
     * has no effect.
     */
    public boolean division = false; // czy poprzedzone znakiem ilorazu
    public String functionName = null; //nazwa wywoływanej funkcji

    transient Boolean booleanResult;
    transient String stringResult;
    transient Double doubleResult;

    public CalculationNode() {
        this(NodeOperationType.NOP, NodeValueType.NONE);
    }

    public CalculationNode(NodeOperationType operationType, NodeValueType valueType) {
        super();
        this.operationType = operationType;
        this.valueType = valueType;
    }

    /**
     * valueType keeps its NONE default here.
     */
    public CalculationNode(NodeOperationType operationType) {
        super();
        this.operationType = operationType;
    }

    /**
     * The value type decides how the field's stored text is converted when GETVALUE reads it.
     */
    public CalculationNode(String identyfikator, NodeValueType valueTyp) {
        super();
        this.identyfikator = identyfikator;
        this.operationType = NodeOperationType.GETVALUE;
        this.valueType = valueTyp;
    }

    /**
     * The index must already exist, since ArrayList.set does not grow the list; the replaced
     * node's parent field is left as it was.
     */
    public void setChild(int index, CalculationNode aChild) {
        children.set(index, aChild);
        aChild.parent = this;
    }

    public void addChild(CalculationNode aChild) {
        children.add(aChild);
        aChild.parent = this;
    }

    public CalculationNode getChild(int i) {
        return children.get(i);
    }

    public CalculationNode getParent() {
        return parent;
    }

    public int getSize() {
        return children.size();
    }

    /**
     * The value of factor i of a product. As in a sum, CALL, GETVALUE and CONSTANT children negate
     * their own result, so only a compound child, such as the parenthesised -(3), gets its sign
     * here.
     */
    private Double factorValue(int i, int val) {
        CalculationNode child = children.get(i);
        // A Boolean or String result fails this cast with ClassCastException, which PRODUCT's
        // catch wraps.
        Double value = (Double)child.calculateValue(val);
        if (child.negative && !child.operationType.equals(NodeOperationType.CALL) &&
                !child.operationType.equals(NodeOperationType.GETVALUE) &&
                !child.operationType.equals(NodeOperationType.CONSTANT)) {
            return -value;
        }
        return value;
    }

    public Object calculateValue(int val) throws RuntimeException {
        // Case order matters because of the fall-throughs: an unmatched CONSTANT type runs the OR
        // code and an unmatched GETVALUE type runs the CALL code.
        switch (operationType) {
            case AND:
                try {
                    // The && short-circuits, so once the result is false the remaining children
                    // are not evaluated and their errors never surface; with no children get(0)
                    // throws and the error is wrapped.
                    booleanResult = (Boolean)children.get(0).calculateValue(val);
                    for (int i = 1; i < getSize(); i++) {
                        booleanResult = booleanResult &&
                                ((Boolean)children.get(i).calculateValue(val)).booleanValue();
                    }
                    return booleanResult;
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d iloczynu logicznego.", ex);
                }
            case NOT:
                try {
                    booleanResult = (Boolean)children.get(0).calculateValue(val);
                    return !booleanResult;
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case EQ:
                try {
                    // Compares with equals on the returned objects, so the types must match:
                    // Double 1.0 against String "1" is unequal, and a null left result throws and
                    // is wrapped.
                    if (children.get(0).calculateValue(val).equals(children.get(1).calculateValue(val)))//String
                    {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case NE:
                try {
                    if (!children.get(0).calculateValue(val).equals(children.get(1).calculateValue(val)))//String
                    {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case LE:
                try {
                    // Both sides are cast and unboxed, so a non-Double or null operand ends in the
                    // wrapped error; with negative set, LE of 2 and 3 returns false.
                    if ((Double)children.get(0).calculateValue(val) <=
                            (Double)children.get(1).calculateValue(val)) {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case LT:
                try {
                    if ((Double)children.get(0).calculateValue(val) <
                            (Double)children.get(1).calculateValue(val)) {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case GE:
                try {
                    if ((Double)children.get(0).calculateValue(val) >=
                            (Double)children.get(1).calculateValue(val)) {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case GT:
                try {
                    if ((Double)children.get(0).calculateValue(val) >
                            (Double)children.get(1).calculateValue(val)) {
                        booleanResult = true;
                    } else {
                        booleanResult = false;
                    }
                    if (negative) {
                        return !booleanResult;
                    } else {
                        return booleanResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wyra\u017cenie logicznego.", ex);
                }
            case SUM:
                try {
                    // A single child is passed through with its own type; only a negative flag
                    // forces it to be a Double.
                    if (getSize() == 1) {
                        if (negative) {
                            return -(Double)children.get(0).calculateValue(val);
                        } else {
                            return children.get(0).calculateValue(val);
                        }
                    }
                    // The child's declared valueType, not its runtime result, picks the
                    // conversion. For children "A", DOUBLE 5 and BOOLEAN true the result is
                    // "A5.0true".
                    if (valueType == NodeValueType.STRING) {
                        if (children.get(0).valueType.equals(NodeValueType.DOUBLE)) {
                            stringResult =
                                    Double.toString(((Double)children.get(0).calculateValue(val)).doubleValue());
                        } else if (children.get(0).valueType.equals(NodeValueType.BOOLEAN)) {
                            stringResult =
                                    Boolean.toString(((Boolean)children.get(0).calculateValue(val)).booleanValue());
                        } else {
                            stringResult = (String)children.get(0).calculateValue(val);
                        }
                        for (int i = 1; i < getSize(); i++) {
                            if (children.get(i).valueType.equals(NodeValueType.DOUBLE)) {
                                stringResult =
                                        stringResult.concat(Double.toString(((Double)children.get(i).calculateValue(val)).doubleValue()));
                            } else if (children.get(i).valueType.equals(NodeValueType.BOOLEAN)) {
                                stringResult =
                                        stringResult.concat(Boolean.toString(((Boolean)children.get(i).calculateValue(val)).booleanValue()));
                            } else {
                                stringResult = stringResult.concat((String)children.get(i).calculateValue(val));
                            }
                        }
                        return stringResult;
                    } else {
                        // The SUM's own negative flag negates only the first term, leaving the
                        // others' signs to their own nodes.
                        if (negative) {
                            doubleResult = -(Double)children.get(0).calculateValue(val);
                        } else {
                            doubleResult = (Double)children.get(0).calculateValue(val);
                        }
                        for (int i = 1; i < getSize(); i++) {
                            // A compound child's negative flag chooses subtraction here, while
                            // leaves have already negated themselves and are always added. For 10
                            // - 2*3 the PRODUCT child returns 6 and is subtracted, giving 4.
                            if (!children.get(i).operationType.equals(NodeOperationType.CALL) &&
                                    !children.get(i).operationType.equals(NodeOperationType.GETVALUE) &&
                                    !children.get(i).operationType.equals(NodeOperationType.CONSTANT)) {
                                if (!children.get(i).negative) {
                                    // Each step rounds the running total to 8 decimal places, half
                                    // up, so a raw 0.30000000000000004 becomes 0.3; a NaN or
                                    // infinite term makes BigDecimal throw, and the error is
                                    // wrapped.
                                    doubleResult =
                                            (new BigDecimal(doubleResult.doubleValue(), Utils.mc)).add(new BigDecimal(((Double)children.get(i).calculateValue(val)).doubleValue(), Utils.mc), Utils.mc).setScale(8, RoundingMode.HALF_UP).doubleValue();
                                } else {
                                    doubleResult =
                                            (new BigDecimal(doubleResult.doubleValue(), Utils.mc)).subtract(new BigDecimal(((Double)children.get(i).calculateValue(val)).doubleValue(), Utils.mc), Utils.mc).setScale(8, RoundingMode.HALF_UP).doubleValue();
                                }
                            } else {
                                doubleResult =
                                        (new BigDecimal(doubleResult.doubleValue(), Utils.mc)).add(new BigDecimal(((Double)children.get(i).calculateValue(val)).doubleValue(), Utils.mc), Utils.mc).setScale(8, RoundingMode.HALF_UP).doubleValue();
                            }
                        }
                        return doubleResult;
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d sumowania.", ex);
                }
            case PRODUCT:
                try {
                    // A single child is returned unchanged. PRODUCT applies its children's negative
                    // flags (factorValue), never its own.
                    if (getSize() == 1) {
                        return children.get(0).calculateValue(val);
                    }
                    // Plain double arithmetic with no rounding: 2 divided by 3 stays 0.666..., and
                    // dividing by zero yields Infinity or NaN instead of an exception.
                    doubleResult = factorValue(0, val);
                    for (int i = 1; i < getSize(); i++) {
                        if (!children.get(i).division) {
                            doubleResult =
                                    doubleResult * factorValue(i, val);
                        } else {
                            doubleResult =
                                    doubleResult / factorValue(i, val);
                        }
                    }
                    return doubleResult;
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d mno\u017cenia.", ex);
                }
            case CONDITIONAL:
                //warunek 1. ? 2. : 3.
                if (getSize() == 1) {
                    return children.get(0).calculateValue(val);
                }
                try {
                    // Only the chosen branch is evaluated; the condition must be a Boolean or the
                    // cast fails.
                    if (((Boolean)children.get(0).calculateValue(val)).booleanValue()) {
                        return children.get(1).calculateValue(val);
                    } else {
                        return children.get(2).calculateValue(val);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            case CONSTANT:
                switch (valueType) {
                    case DOUBLE:
                        if (negative) {
                            // STRING and BOOLEAN constants ignore the negative flag.
                            return -wartoscD.doubleValue();
                        } else {
                            return wartoscD;
                        }
                    case STRING:
                        return wartoscS;
                    case BOOLEAN:
                        return wartoscB;
                }
                // pozostałe typy przechodzą do sumy logicznej
            case OR:
                try {
                    booleanResult = (Boolean)children.get(0).calculateValue(val);
                    for (int i = 1; i < getSize(); i++) {
                        booleanResult = booleanResult ||
                                ((Boolean)children.get(i).calculateValue(val)).booleanValue();
                    }
                    return booleanResult;
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d sumy logicznej.", ex);
                }
            case GETVALUE:
                try {
                    // An unknown identifier gives a null element, and the resulting
                    // NullPointerException is wrapped as a value-read error.
                    ReportElement rep =
                            ApplicationApp.getApplicationView().sprawozdanie.fieldMap.get(identyfikator);
                    // A field whose parent is a Sekcja always reads its first value whatever val
                    // is. Other fields read row val and fall back to defaultValue when there are
                    // fewer values: with two values, val 2 gives the default.
                    if (rep.parent.myType.equals("Sekcja")) {
                        if (!rep.theValues.isEmpty()) {
                            stringResult = rep.theValues.get(0);
                        } else {
                            stringResult = rep.defaultValue;
                        }
                    } else {
                        if (rep.theValues.size() >= (val + 1)) {
                            stringResult = rep.theValues.get(val);
                        } else { //wartość domyślna
                            stringResult = rep.defaultValue;
                        }
                    }
                    switch (valueType) {
                        case STRING:
                            return stringResult;
                        case CHOICE:
                            return ((PoleWybor)rep).decodeAllValue(stringResult);
                        case DOUBLE:
                            // Empty or null text reads as 0.0, and the negative flag is not
                            // applied to that zero.
                            if (stringResult == null || stringResult.length() <= 0) {
                                return 0.00D;
                            }
                            // Non-numeric text throws NumberFormatException, which is wrapped
                            // below.
                            doubleResult = Double.valueOf(stringResult);
                            if (negative) {
                                return -doubleResult.doubleValue();
                            } else {
                                return doubleResult;
                            }
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d pobrania warto\u015bci.", ex);
                }
                // pozostałe typy przechodzą do wywołania funkcji
            case CALL:
                try {
                    // A new dispatcher is made for each evaluation; it receives this node and the
                    // row index, and its typ field selects which result is returned.
                    FunctionDispatcher funDisp = new FunctionDispatcher();
                    funDisp.execute(this, val);
                    switch (funDisp.typ) {
                        case STRING:
                            return funDisp.wartoscS;
                        case BOOLEAN:
                            return funDisp.wartoscB;
                        case DOUBLE:
                            if (negative) {
                                return -funDisp.wartoscD.doubleValue();
                            } else {
                                return funDisp.wartoscD;
                            }
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("B\u0142\u0105d wywo\u0142ania funkcji.", ex);
                }
                // A function result of any other type leaves the switch, and the method returns
                // null.
                break;
            case NOP:
                try {
                    // The first child is evaluated at row 0 whatever val was passed, so a NOP root
                    // always reads its fields at row 0.
                    return children.get(0).calculateValue(0);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
        }
        // Reached after the CALL break and for any operation type with no case above.
        return null;
    }

}
