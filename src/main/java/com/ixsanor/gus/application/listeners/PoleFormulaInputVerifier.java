package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleFormula;

/**
 * Validates one GUI copy of a PoleFormula when the focus leaves it (see FieldInputVerifier).
 */
public class PoleFormulaInputVerifier extends FieldInputVerifier
{
    public PoleFormulaInputVerifier(PoleFormula pole, int index)
    {
        super(pole, index);
    }
}
