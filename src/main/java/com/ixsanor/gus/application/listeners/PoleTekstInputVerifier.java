package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleTekst;

/**
 * Validates one GUI copy of a PoleTekst when the focus leaves it (see FieldInputVerifier).
 */
public class PoleTekstInputVerifier extends FieldInputVerifier
{
    public PoleTekstInputVerifier(PoleTekst pole, int index)
    {
        super(pole, index);
    }
}
