package com.ixsanor.gus.application.validation;

import com.ixsanor.gus.application.view.ReportElement;

/**
 * Wynik walidacji pola: typ "B" - błąd blokujący, "U" - ostrzeżenie (uznaniowe),
 * "E" - wartość, która nie jest liczbą.
 */
public class ValidationError
{
    public ReportElement field;
    public int           index;
    public String        message;
    public String        typ;

    public ValidationError(ReportElement field, int index, String message, String typ)
    {
        this.field = field;
        this.index = index;
        this.message = message;
        this.typ = typ;
    }
}
