package com.ixsanor.gus.application.custom;

import com.ixsanor.gus.application.elements.Sprawozdanie;

/**
 * Kontekst wywołania funkcji zewnętrznej: sprawozdanie, dla którego liczona jest formuła.
 */
public class FunctionRequest
{
    public Sprawozdanie sprawozdanie;

    public FunctionRequest(Sprawozdanie sprawozdanie)
    {
        this.sprawozdanie = sprawozdanie;
    }
}
