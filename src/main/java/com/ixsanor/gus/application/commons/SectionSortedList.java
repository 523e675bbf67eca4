package com.ixsanor.gus.application.commons;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Lista indeksów wierszy multisekcji utrzymywana w porządku komparatora (malejącym, gdy
 * increase jest false). Wiersze równe zachowują kolejność dodawania.
 */
public class SectionSortedList extends ArrayList
{
    private Comparator comparator;
    private boolean    increase;

    public SectionSortedList(Comparator comparator, boolean increase)
    {
        this.comparator = comparator;
        this.increase = increase;
    }

    @Override
    public boolean add(Object o)
    {
        int idx = size();
        while (idx > 0 && compare(get(idx - 1), o) > 0)
        {
            idx--;
        }
        super.add(idx, o);
        return true;
    }

    private int compare(Object o1, Object o2)
    {
        int result = comparator.compare(o1, o2);
        return increase ? result : -result;
    }
}
