package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleLiczba;

/**
 * Validates one GUI copy of a PoleLiczba when the focus leaves it (see FieldInputVerifier).
 */
public class PoleLiczbaInputVerifier extends FieldInputVerifier
{
    public PoleLiczbaInputVerifier(PoleLiczba pole, int index)
    {
        super(pole, index);
    }
}
