package com.ixsanor.gus.application.listeners;

import com.ixsanor.gus.application.elements.PoleData;

/**
 * Validates one GUI copy of a PoleData when the focus leaves it (see FieldInputVerifier).
 */
public class PoleDataInputVerifier extends FieldInputVerifier
{
    public PoleDataInputVerifier(PoleData pole, int index)
    {
        super(pole, index);
    }
}
