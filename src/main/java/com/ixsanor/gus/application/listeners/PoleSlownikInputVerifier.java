package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleSlownik;

/**
 * Validates one GUI copy of a PoleSlownik when the focus leaves it (see FieldInputVerifier).
 */
public class PoleSlownikInputVerifier extends FieldInputVerifier
{
    public PoleSlownikInputVerifier(PoleSlownik pole, int index)
    {
        super(pole, index);
    }
}
