/*
 * Lets a Swing date field stay empty: blank text reads as null and a null value shows as empty
 * text, while any other input goes through the given DateFormat.
 */
package com.ixsanor.gus.application.commons;

import java.text.DateFormat;
import java.text.ParseException;

import javax.swing.text.DateFormatter;

/**
 * Formatter daty, dla którego pusty tekst oznacza brak wartości.
 */
public class DateWithNullFormatter extends DateFormatter
{
    public DateWithNullFormatter(DateFormat format)
    {
        super(format);
    }

    @Override
    public Object stringToValue(String text) throws ParseException
    {
        // Text made only of spaces, such as "   ", also yields null instead of a parse error.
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
