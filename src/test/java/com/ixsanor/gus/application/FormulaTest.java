/*
 * Checks the formula parser AnalizatorSkladni against the report of the running program, which is
 * started once per class and shared by every test. The calculate helper parses in CHECK mode on
 * the event thread, fails the test with the parser's own message if parsing fails, and then
 * optimizes and evaluates the tree. The apply helper sets the row index and parses in APPLICATION
 * mode, so the outcome is read from wynik or errorMsg.
 */
package com.ixsanor.gus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsanor.gus.application.utils.AnalizatorSkladni;

import java.awt.Container;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Formulas as the report's fields compute them: parsed in CHECK mode, then calculated; and
 * computed directly from the entered values in APPLICATION mode.
 */
public class FormulaTest extends AppTestSupport
{
    @BeforeClass
    public static void start() throws Exception
    {
        startProgram();
    }

    private static Object calculate(String formula, String type) throws Exception
    {
        return onEdt(() -> {
            AnalizatorSkladni parser = new AnalizatorSkladni();
            // The parser's errorMsg is the assertion message, so a failed parse reports why it
            // failed.
            assertTrue(parser.errorMsg, parser.parseFormula(formula, null, view.sprawozdanie, "CHECK", type, 0));
            // The value comes back as a plain Object, so callers cast it to Double or compare it
            // with a boxed Boolean or a String.
            return parser.optimizeNodes(parser.rootCalculationNode).calculateValue(0);
        });
    }

    @Test
    public void negatedFactorKeepsItsSignInAProduct() throws Exception
    {
        assertEquals(-6.0, (Double) calculate("2 * -(3)", "DOUBLE"), 0.0);
        // The two negations cancel, giving 6; a lost sign would give -6.
        assertEquals(6.0, (Double) calculate("-(2) * -(3)", "DOUBLE"), 0.0);
    }

    @Test
    public void letterCIsALetter() throws Exception
    {
        // A Polish letter outside ASCII must count as a letter.
        assertEquals(Boolean.TRUE, calculate("IsLetter(\"ć\")", "BOOLEAN"));
    }

    /** Parses the formula in APPLICATION mode for row index; the parser holds the result or the error. */
    private static AnalizatorSkladni apply(String formula, String type, int index) throws Exception
    {
        AnalizatorSkladni parser = new AnalizatorSkladni();
        parser.indexMultiSekcji = index;
        // The boolean result is ignored here; callers inspect wynik or errorMsg instead.
        parser.parseFormula(formula, null, view.sprawozdanie, "APPLICATION", type, 0);
        return parser;
    }

    @Test
    public void checkReportsAnArgumentErrorAndAMissingOperand() throws Exception
    {
        onEdt(() -> {
            AnalizatorSkladni parser = new AnalizatorSkladni();
            assertFalse(parser.parseFormula("Length(brak)", null, view.sprawozdanie, "CHECK", "DOUBLE", 0));
            assertTrue(parser.errorMsg, parser.errorMsg.contains("brak pola o identyfikatorze: <b>brak</b>"));
            // A fresh parser is used, so no state from the previous failure carries over.
            assertFalse(new AnalizatorSkladni().parseFormula("1 +", null, view.sprawozdanie, "CHECK", "DOUBLE", 0));
            return null;
        });
    }

    @Test
    public void textWithEmptyBracesAndFieldPrefixesInTheDocument() throws Exception
    {
        assertEquals("ab", calculate("a{}b", "TEXT"));
        // each part's data-source prefix is removed from the document, the second one too
        StyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, "a{PF.regon}b{PF.regon}", null);
        // When the document is passed in, the parser rewrites its text in place; only that text is
        // checked, not the parse result.
        onEdt(() -> new AnalizatorSkladni().parseFormula(doc.getText(0, doc.getLength()), doc, view.sprawozdanie, "CHECK", "TEXT", 0));
        assertEquals("a{regon}b{regon}", doc.getText(0, doc.getLength()));
    }

    @Test
    public void applicationModeComputesTextPartsSkipsTheBranchNotTakenAndReportsAMissingField() throws Exception
    {
        // The braced part is computed as a number, so 1+2 is rendered as "3.0".
        assertEquals("x 3.0 y", onEdt(() -> apply("x {1+2} y", "TEXT", 0)).wynik.wartoscS);
        // Substring("abc", 2, 9) lies in the branch not taken, so it must not be evaluated.
        assertEquals("a", onEdt(() -> apply("true ? \"a\" : Substring(\"abc\", 2, 9)", "STRING", 0)).wynik.wartoscS);
        assertTrue(onEdt(() -> apply("brak + 1", "DOUBLE", 0)).errorMsg.contains("brak pola o identyfikatorze: <b>brak</b>"));
    }

    @Test(timeout = 20000)
    public void applicationModeRefusesArgumentsWithoutAComma() throws Exception
    {
        // off the event thread, so that a hang fails this case alone
        assertTrue(apply("Length(\"a\" \"b\")", "DOUBLE", 0).errorMsg.contains("Brak przecinka"));
    }

    @Test
    public void repeatedRowValuesFoundByTheFieldsExternalName() throws Exception
    {
        // a second, equally empty export row; the page's only multisection
        onEdt(() -> {
            // The added row stays in the shared report for every test that runs after this one.
            button((Container) field("opisJednostkiMiary").parent.parent.myGUIs.get(0).guiHandle, "Dodaj").doClick();
            return null;
        });
        String repeated = "CzyPowtorzonoWartPolMultisekcjiZlozenie(\"nazwaJednostkiMiary\")";
        // Both rows are empty, so their values count as repeated in CHECK and APPLICATION mode
        // alike.
        assertEquals(Boolean.TRUE, calculate(repeated, "BOOLEAN"));
        assertTrue(onEdt(() -> apply(repeated, "BOOLEAN", 0)).wynik.wartoscB);
    }
}
