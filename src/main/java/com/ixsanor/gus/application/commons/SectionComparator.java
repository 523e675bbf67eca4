/*
 * Orders the rows of a MultiSekcja, given as Integer row indices, by the criteria currently listed
 * in multi.sortList. Each entry is a direction character followed by a column name: a leading "-"
 * reverses the order, any other first character keeps it ascending, and the name selects a
 * ReportElement from multi.children. compare checks criteria in list order and stops at the first
 * that differs, while compareFieldValues reads both rows' strings from that element's theValues
 * and compares them as numbers, dates, decoded choices or collated text, depending on myType.
 * sortList is read on every call, so editing it between sorts changes the order.
 */
package com.ixsanor.gus.application.commons;

import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleData;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.elements.PoleWybor;
import com.ixsanor.gus.application.view.ReportElement;

import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Raw Comparator: elements must be Integer row indices, or the casts in compare fail.
 */
public class SectionComparator implements Comparator{

    private MultiSekcja multi;
    /**
     * Polish locale collator, so text follows Polish alphabetical order rather than char values.
     */
    private Collator collator;

    public SectionComparator(MultiSekcja m){
        this.multi=m;
        this.collator=Collator.getInstance(new Locale("pl","PL"));
    }

    @Override
    public int compare(Object o1, Object o2){
        // The same i and j index every field's theValues list, so all columns must hold one value
        // per row.
        int i= ((Integer)o1).intValue();
        int j= ((Integer)o2).intValue();

        // At least one entry is expected, since entry 0 is read before the count is tested.
        int numOfCriteria = multi.sortList.getModel().getSize();
        int sign = 1;
        String listElement = (String)multi.sortList.getModel().getElementAt(0);
        // "-Kwota" gives column "Kwota" with sign -1; "+Kwota" gives the same column with sign 1.
        String columnName=listElement.substring(1);
        if (listElement.startsWith("-")){
            sign = -1;
        } else {
            sign = 1;
        }
        // Every column name in sortList must be a key of children; a missing one gives null here,
        // and compareFieldValues cannot read values from it.
        ReportElement field=multi.children.get(columnName);
        // With one criterion its signed result is final, including 0 for rows that tie.
        if (numOfCriteria==1){
            return sign*compareFieldValues(field,i,j);
        } else if (numOfCriteria==2) {
            int result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Drugie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(1);
            // sign is set again for every entry, so one entry's direction never carries over to
            // the next.
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            return sign*compareFieldValues(field,i,j);
        } else if (numOfCriteria==3) {
            int result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Drugie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(1);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Trzecie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(2);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            return sign*compareFieldValues(field,i,j);
        } else if (numOfCriteria==4) {
            int result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Drugie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(1);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Trzecie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(2);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Czwarte pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(3);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            return sign*compareFieldValues(field,i,j);
        } else {
            int result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Drugie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(1);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Trzecie pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(2);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Czwarte pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(3);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            result = sign*compareFieldValues(field,i,j);
            if (result!=0) return result;
            // Piąte pole sortowane
            listElement = (String)multi.sortList.getModel().getElementAt(4);
            columnName=listElement.substring(1);
            if (listElement.startsWith("-")){
                sign = -1;
            } else {
                sign = 1;
            }
            field = multi.children.get(columnName);
            return sign*compareFieldValues(field,i,j);
        }
    }

    /**
     * The result follows the usual Comparator sign convention; compare then applies the column's
     * direction to it.
     */
    private int compareFieldValues(ReportElement field,int i,int j){
        String s1;
        String s2;
        s1 = field.theValues.get(i);
        s2 = field.theValues.get(j);
        // Number fields and formulas whose typDomyslny is "PoleLiczbowe" compare numerically, so
        // "10" sorts after "9", not before it as text would.
        if (field.myType.equals("PoleLiczba") ||
                (field.myType.equals("PoleFormula") && ((PoleFormula)field).typDomyslny.equals("PoleLiczbowe"))){
            Double d1=0.0;
            Double d2=0.0;
            // Empty or unparsable text counts as 0.0: "" against "-3" compares 0.0 with -3.0 and
            // gives a positive result; parse failures are only logged.
            if (s1.length()>0) {
                try {
                    d1=Double.parseDouble(s1);
                } catch (NumberFormatException ex){
                    Logger.getLogger(SectionComparator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (s2.length()>0){
                try {
                    d2=Double.parseDouble(s2);
                } catch (NumberFormatException ex){
                    Logger.getLogger(SectionComparator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return d1.compareTo(d2);
        } else if (field.myType.equals("PoleData")) {
            // Each date is parsed with the pattern held in the field's own format.
            DateFormat fieldFormat=new SimpleDateFormat(((PoleData)field).format);
            // Empty or unparsable dates stay at the earliest representable Date, so in ascending
            // order they come before every parsed date.
            Date d1=new Date(Long.MIN_VALUE);
            Date d2=new Date(Long.MIN_VALUE);
            if (s1.length()>0) {
                try {
                    d1=fieldFormat.parse(s1);
                } catch (ParseException ex) {
                    Logger.getLogger(SectionComparator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (s2.length()>0) {
                try {
                    d2=fieldFormat.parse(s2);
                } catch (ParseException ex) {
                    Logger.getLogger(SectionComparator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return d1.compareTo(d2);
        } else if (field.myType.equals("PoleWybor")) {
            String vs1="";
            String vs2="";
            // Choice fields compare the strings returned by decodeValue, or by decodeAllValue when
            // multiselect is set, not the raw stored values.
            if (!(((PoleWybor)field).multiselect)){
             vs1 = ((PoleWybor) field).decodeValue(s1);
             vs2 = ((PoleWybor) field).decodeValue(s2);
            } else {
             vs1 = ((PoleWybor) field).decodeAllValue(s1);
             vs2 = ((PoleWybor) field).decodeAllValue(s2);
            }
            return collator.compare(vs1, vs2);
        } else {
            // Every other field type compares its raw stored strings with the Polish collator,
            // which gives digits no numeric meaning.
            return collator.compare(s1, s2);
        }
    }
}
