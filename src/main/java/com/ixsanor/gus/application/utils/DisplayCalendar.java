package com.ixsanor.gus.application.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Date picker: one month of days under a month list and a year spinner. Clicking a day passes its
 * Date to the observers of getObservable() and hides the window, which is kept for reuse.
 */
public class DisplayCalendar extends JFrame
{
    private static final String[] MONTHS = { "Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec",
        "Lipiec", "Sierpień", "Wrzesień", "Październik", "Listopad", "Grudzień" };
    private static final String[] DAYS = { "Pn", "Wt", "Śr", "Cz", "Pt", "So", "Nd" };

    private ObservableDate    observable  = new ObservableDate();
    private Calendar          selected    = new GregorianCalendar();
    private JComboBox<String> monthBox    = new JComboBox<String>(MONTHS);
    private JSpinner          yearSpinner = new JSpinner(new SpinnerNumberModel(2000, 1, 9999, 1));
    private JPanel            dayPanel    = new JPanel(new GridLayout(7, 7, 2, 2));

    /**
     * Carries the chosen Date to the observers. The user object is free for the caller, e.g. the
     * index of the field row the picker was opened for.
     */
    public static class ObservableDate extends Observable
    {
        private Object userObject = null;

        public void setUserObject(Object userObject)
        {
            this.userObject = userObject;
        }

        public Object getUserObject()
        {
            return userObject;
        }

        void notifyDate(Date date)
        {
            setChanged();
            notifyObservers(date);
        }
    }

    public DisplayCalendar()
    {
        super("Kalendarz");
        yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#"));
        JPanel top = new JPanel();
        top.add(monthBox);
        top.add(yearSpinner);
        monthBox.addActionListener(e -> showMonth());
        yearSpinner.addChangeListener(e -> showMonth());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(dayPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setResizable(false);
        select(new Date());
    }

    public ObservableDate getObservable()
    {
        return observable;
    }

    /**
     * Marks the given day and shows its month.
     */
    public void select(Date date)
    {
        selected.setTime(date);
        monthBox.setSelectedIndex(selected.get(Calendar.MONTH));
        yearSpinner.setValue(selected.get(Calendar.YEAR));
        showMonth();
    }

    /**
     * Rebuilds the day grid for the month and year currently chosen: a row of weekday names, then
     * six weeks starting on Monday.
     */
    private void showMonth()
    {
        int year = (Integer)yearSpinner.getValue();
        int month = monthBox.getSelectedIndex();
        Calendar first = new GregorianCalendar(year, month, 1);
        // Monday is column 0.
        int offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayPanel.removeAll();
        for (String d : DAYS)
        {
            dayPanel.add(new JLabel(d, SwingConstants.CENTER));
        }
        for (int i = 0; i < offset; i++)
        {
            dayPanel.add(new JLabel());
        }
        for (int day = 1; day <= days; day++)
        {
            JButton button = new JButton(String.valueOf(day));
            button.setMargin(new Insets(2, 2, 2, 2));
            if (year == selected.get(Calendar.YEAR) && month == selected.get(Calendar.MONTH)
                && day == selected.get(Calendar.DAY_OF_MONTH))
            {
                button.setFont(button.getFont().deriveFont(Font.BOLD));
                button.setForeground(Color.RED);
            }
            Date date = new GregorianCalendar(year, month, day).getTime();
            button.addActionListener(e -> choose(date));
            dayPanel.add(button);
        }
        for (int i = offset + days; i < 42; i++)
        {
            dayPanel.add(new JLabel());
        }
        dayPanel.revalidate();
        dayPanel.repaint();
        pack();
    }

    private void choose(Date date)
    {
        selected.setTime(date);
        observable.notifyDate(date);
        setVisible(false);
    }
}
