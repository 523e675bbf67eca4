package com.ixsanor.gus.application.dict;

import com.ixsanor.gus.application.elements.PoleSlownik;

/**
 * Three-level dictionary: the tree of DisplayDictionaryLevel2 one level deeper.
 */
public class DisplayDictionaryLevel3 extends DisplayDictionaryLevel2
{
    public DisplayDictionaryLevel3(PoleSlownik pole)
    {
        super(pole, 3);
    }
}
