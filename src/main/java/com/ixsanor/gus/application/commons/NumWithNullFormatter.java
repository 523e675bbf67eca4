/*
 * Number formatter for a field that may be cleared: blank or space-only text reads as null and a
 * null value shows as empty text, while anything else uses the plain NumberFormatter behaviour.
 */
package com.ixsanor.gus.application.commons;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Formatter liczbowy, dla którego pusty tekst oznacza brak wartości.
 */
public class NumWithNullFormatter extends NumberFormatter
{
    @Override
    public Object stringToValue(String text) throws ParseException
    {
        if (text == null || text.trim().length() == 0)
        {
            return null;
        }
        return super.stringToValue(text);
    }

    @Override
    public String valueToString(Object value) throws ParseException
    {
        if (value == null)
        {
            return "";
        }
        return super.valueToString(value);
    }
}
