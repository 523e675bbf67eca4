/*
 * Evaluates one function-call node of a report formula and leaves the result in this object's
 * fields, where typ says which of the string, number or boolean fields holds it. execute picks a
 * branch by the node's function name, evaluates the argument children for the same row index, and
 * computes the value. Some branches read report fields through the application's current
 * Sprawozdanie, looking the identifier up in fieldMap and then through externalFieldMap. Names
 * that match no built-in are looked up in the FunctionScaner registry of annotated plug-in
 * functions. The value fields live on after the call, so a caller reads them right after execute
 * for that call's result.
 */
package com.ixsanor.gus.application.utils;

import com.ixsanor.gus.application.custom.FunctionAnnotation;
import com.ixsanor.gus.application.custom.FunctionInterface;
import com.ixsanor.gus.application.custom.FunctionRequest;
import com.ixsanor.gus.application.dynamiccode.FunctionScaner;
import com.ixsanor.gus.application.elements.MultiSekcja;
import com.ixsanor.gus.application.elements.PoleFormula;
import com.ixsanor.gus.application.elements.PoleSlownik;
import com.ixsanor.gus.application.elements.Sprawozdanie;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.ReportElement;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Objects;

public class FunctionDispatcher {
    /**
     * Result slots shared by all branches: a branch sets typ and usually only the slot of that
     * type, so the other slots keep whatever an earlier call left in them.
     */
    String wartoscS = "";
    Double wartoscD = 0.0;
    Boolean wartoscB = true;
    /**
     * Type of the last result; it tells the reader which of wartoscS, wartoscD or wartoscB to
     * take.
     */
    NodeValueType typ;

    /**
     * index is the zero-based row (multisection instance) being evaluated; it is passed to every
     * child evaluation and used to pick a row's value from field value lists. Errors such as a
     * missing field, a wrong field type or a bad number are thrown as RuntimeException, while a
     * failing plug-in function is turned into a string result instead.
     */
    public void execute(CalculationNode functionCallNode, int index) throws RuntimeException{
        String functionName = functionCallNode.functionName;

        // Empty resets all three slots, not only the string one, so no value from an earlier call
        // remains.
        if(functionName.equals("Empty")){
            typ = NodeValueType.STRING;
            wartoscS = "";
            wartoscD = 0.0;
            wartoscB = true;
        }
        else if(functionName.equals("Date")){
            // Builds today's date as year-month-day with zero-padded month and day, e.g. the fifth
            // of March gives "YYYY-03-05".
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            typ = NodeValueType.STRING;
            wartoscS = Integer.toString(cal.get(Calendar.YEAR));
            wartoscS = wartoscS.concat("-");
            // Calendar.MONTH is zero-based, hence the +1.
            Integer datePart = cal.get(Calendar.MONTH)+1;
            if(datePart < 10)
                wartoscS = wartoscS.concat("0").concat(datePart.toString());
            else
                wartoscS = wartoscS.concat(datePart.toString());
            wartoscS = wartoscS.concat("-");
            datePart = cal.get(Calendar.DAY_OF_MONTH);
            if(datePart < 10)
                wartoscS = wartoscS.concat("0").concat(datePart.toString());
            else
                wartoscS = wartoscS.concat(datePart.toString());
        }
        else if(functionName.equals("ToString")){
            typ = NodeValueType.STRING;
            // The argument must evaluate to a Double; Double.toString gives e.g. "5.0" for 5 and
            // switches to exponent form for very large or small values.
            wartoscS = Double.toString((Double)functionCallNode.children.get(0).calculateValue(index));
        }
        else if(functionName.equals("ToNumber")){
            typ = NodeValueType.DOUBLE;
            // A null or empty argument yields 0.0; the argument expression is evaluated again for
            // each use.
            if((functionCallNode.children.get(0).calculateValue(index) == null) || (((String)functionCallNode.children.get(0).calculateValue(index)).length() <= 0)){
                wartoscD = 0.0;
            }
            else{
                Double val = Double.NaN;
                try {
                    // Text Double.parseDouble cannot read (for example "12,5" with a comma) leaves
                    // val as NaN instead of raising an error.
                    val = Double.parseDouble((String)functionCallNode.children.get(0).calculateValue(index));
                }catch (NumberFormatException nfe){

                }
                wartoscD = val;
            }
        }
        else if(functionName.equals("Indeks")){
            // Turns the zero-based row index into a one-based row number, e.g. index 0 gives 1.
            wartoscD = (double) index+1;
            typ = NodeValueType.DOUBLE;
        }
        else if(functionName.equals("Numerator")){
            typ = NodeValueType.STRING;
            // The argument is a width; cutting the text at the dot truncates it toward zero, e.g.
            // 3.0 gives "3.0" and then "3".
            String s = Double.toString((Double)(functionCallNode.children.get(0).calculateValue(index)));
            if (s.contains(".")) {
                s = s.substring(0,s.indexOf("."));
            }
            int liczbaPozycji = Integer.parseInt(s);
            // A negative width is taken by its absolute value.
            if(liczbaPozycji  < 0){
                liczbaPozycji = -liczbaPozycji;
            }
            String formatString = "0";
            // One "0" per digit of width, with at least one; width 3 gives "000", so the row at
            // index 4 is shown as "005", and widths 0 or 1 give no padding.
            while(liczbaPozycji > 1){
                formatString = formatString.concat("0");
                liczbaPozycji--;
            }
            DecimalFormat myFormatter = new DecimalFormat(formatString);
            wartoscS = myFormatter.format(index+1);
        }


        else if(functionName.equals("StartsWith")){
            typ = NodeValueType.BOOLEAN;
            // Both arguments must be strings; true when the first begins with the second.
            wartoscB = ((String)functionCallNode.children.get(0).calculateValue(index)).startsWith((String)functionCallNode.children.get(1).calculateValue(index));
        }

        else if(functionName.equals("Trim")){
            typ = NodeValueType.STRING;
            wartoscS = ((String)functionCallNode.children.get(0).calculateValue(index)).trim();
        }

        else if(functionName.equals("Length")){
            typ = NodeValueType.DOUBLE;
            // The length goes through its decimal text, so wartoscS also holds it, e.g. "abc"
            // leaves "3" and 3.0.
            wartoscS = Integer.toString(((String)functionCallNode.children.get(0).calculateValue(index)).length());
            wartoscD = Double.valueOf(wartoscS);
        }

        else if(functionName.equals("Substring")){
            typ = NodeValueType.STRING;

            // Start and end positions come in as Doubles and are truncated by cutting their text
            // at the dot; each argument is evaluated twice here.
            int subFrom = Integer.parseInt(String.valueOf((Double)functionCallNode.children.get(1).calculateValue(index)).substring(0,String.valueOf((Double)functionCallNode.children.get(1).calculateValue(index)).indexOf(".")));
            int subBefore = Integer.parseInt(String.valueOf((Double)functionCallNode.children.get(2).calculateValue(index)).substring(0,String.valueOf((Double)functionCallNode.children.get(2).calculateValue(index)).indexOf(".")));

            int stringLength = ((String)functionCallNode.children.get(0).calculateValue(index)).length();
            // Out-of-range positions give an empty string instead of an exception, e.g. "abcdef"
            // with 1 and 4 gives "bcd", but with 4 and 1 gives "".
            if((subFrom < 0) || (subBefore > stringLength) || (subFrom > subBefore))
                wartoscS = "";
            else
                wartoscS = ((String)functionCallNode.children.get(0).calculateValue(index)).substring(subFrom,subBefore);
        }
        else if(functionName.equals("IsLetter")){
            typ = NodeValueType.BOOLEAN;
            String s = (String)functionCallNode.children.get(0).calculateValue(index);
            // Only a one-character string can count as a letter; empty or longer text gives false.
            if(s.length()!=1)
                wartoscB = false;
            else
                wartoscB = toLitera(((String) functionCallNode.children.get(0).calculateValue(index)).substring(0, 1));
        }

        else if(functionName.equals("Round")){
            typ = NodeValueType.DOUBLE;
            // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, and the long
            // result is widened back to double.
            wartoscD = (double) Math.round((Double)functionCallNode.children.get(0).calculateValue(index));
        }

        //Sprawdza czy wartość PKD ma 5 znaków, z czego pierwsze cztery są cyframi a ostatni to wielka litera
        else if(functionName.equals("IsPKDValid")){

            typ = NodeValueType.BOOLEAN;
            String pkd = (String)functionCallNode.children.get(0).calculateValue(index);

            // Example: "4711Z" passes, while "4711z" (lower case) and "471Z" (wrong length) fail.
            if(pkd.length() != 5){
                wartoscB = false;
            }
            else{
                wartoscB = true;
                wartoscB = wartoscB && toCyfra(pkd.substring(0,1));
                wartoscB = wartoscB && toCyfra(pkd.substring(1,2));
                wartoscB = wartoscB && toCyfra(pkd.substring(2,3));
                wartoscB = wartoscB && toCyfra(pkd.substring(3,4));
                wartoscB = wartoscB && toWielkaLitera(pkd.substring(4,5));
            }
        }

        //Sprawdza czy podana wartość jest prawidłowym numerem REGON
        else if(functionName.equals("IsRegonValid")){
            typ = NodeValueType.BOOLEAN;
            String regon = (String)functionCallNode.children.get(0).calculateValue(index);
            Integer digit = 0;
            Integer sum_9 = 0;
            Integer sum_14 = 0;
            Integer control_9 = 0;
            Integer control_14 = 0;
            //wagi jakimi mnożymy pierwsze 8 cyfr REGONu
            Integer[] weights_9;
            //wagi jakimi mnożymy pierwsze 13 cyfr REGONu
            Integer[] weights_14;

            // Weights for the nine-digit check (first eight digits) and the fourteen-digit check
            // (first thirteen digits).
            weights_9 = new Integer[]{8, 9, 2, 3, 4, 5, 6, 7};
            weights_14 = new Integer[]{2, 4, 8, 5, 0, 9, 7, 3, 6, 1, 2, 4, 8};
            wartoscB = true;
            // Every character must be a digit before any length or checksum test; an empty string
            // passes this loop and then fails the length test.
            for(int j = 0; j < regon.length(); j++) {
                wartoscB = wartoscB && toCyfra(regon.substring(j,j+1));
            }

            if(wartoscB == true){
                // A number starting with nine zeros is rejected even when its checksum would
                // match.
                if(regon.length() >= 9 && regon.substring(0, 9).equals("000000000"))  //odrzucamy REGON zaczynający się od dziewięciu zer
                    wartoscB = false;
                else if(regon.length() != 9 && regon.length() != 14){
                    wartoscB=false;		}
                else{

                    for(int j=0; j<8; j++){	//liczymy sumę korzystając z tabel wag
                        digit = Integer.parseInt(regon.substring(j,j+1));
                        sum_9 = sum_9 + digit * weights_9[j];
                    }

                    //Liczymy sumę kontrolną
                    control_9=sum_9%11;
                    if(control_9==10){
                        control_9=0;
                    }
                    if(control_9!=Integer.parseInt(regon.substring(8,9))){
                        wartoscB=false;
                    }
                    else if(regon.length()==14 && !regon.substring(9).equals("00000")){
                        for(int j=0; j<13; j++){
                            digit = Integer.parseInt(regon.substring(j,j+1));
                            sum_14 = sum_14 + digit * weights_14[j];
                        }

                        control_14=sum_14%11;
                        if(control_14==10){
                            control_14=0;
                        }
                        if(control_14!=Integer.parseInt(regon.substring(13,14))){
                            wartoscB=false;
                        }
                    }
                }
            }

            // The boolean result is also stored as "true" or "false" text.
            wartoscS = wartoscB.toString();
        }

        //Sprawdza czy podana wartość jest prawidłowym numerem NIP
        else if(functionName.equals("IsNipValid")){
            typ = NodeValueType.BOOLEAN;
            String nip = (String)functionCallNode.children.get(0).calculateValue(index);

            //wagi jakimi mnożymy NIP
            Integer[] weights;
            // Weights for the first nine of the ten digits.
            weights = new Integer[]{6, 5, 7, 2, 3, 4, 5, 6, 7};
            wartoscB = true;
            for(int j = 0; j < nip.length(); j++) {
                wartoscB = (wartoscB == true) && toCyfra(nip.substring(j,j+1));
            }

            if(wartoscB == true){
                if(nip.length() != 10){
                    wartoscB=false;
                }
                else{
                    Integer sum = 0;
                    for(int j=0; j<nip.length()-1; j++){
                        sum=sum+Integer.parseInt(nip.substring(j,j+1))*weights[j];
                    }

                    // The remainder must equal the tenth digit; a remainder of 10 can never match,
                    // so such numbers fail. Example: "1234563218" gives 6+10+21+8+15+24+15+12+7 =
                    // 118, and 118 % 11 = 8, which matches the last digit.
                    if(sum%11!=Integer.parseInt(nip.substring(nip.length()-1,nip.length()))){
                        wartoscB=false;
                    }
                }
            }

            wartoscS = wartoscB.toString();
        }

        //Uwaga na referencję do identyfikatora pola!
        else if(functionName.equals("IsEmpty")){
            typ = NodeValueType.BOOLEAN;
            String ds = null;
            ReportElement el;
            wartoscB = false;
            // The argument is the field identifier, not the field's value.
            String fieldName = (String)functionCallNode.children.get(0).calculateValue(index);
            if (fieldName == null || fieldName.equals("")) {
                throw new RuntimeException("Pusta warto\u015b\u0107 identyfikatora pola.");
            }

            Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
            // Tries the identifier as an internal field name first, then maps it through
            // externalFieldMap to the internal name; an unknown identifier throws.
            el = sprawozdanie.fieldMap.get(fieldName);
            if (el == null) {
                String properName = sprawozdanie.externalFieldMap.get(fieldName);
                if (properName != null) {
                    el = sprawozdanie.fieldMap.get(properName);
                }
                if (el == null) {
                    throw new RuntimeException("Brak pola o wskazanym identyfikatorze.");
                }
            }
            // A field with no stored values is judged by its default value; otherwise the value at
            // this row index is used, so index must be within the field's value list.
            if(el.theValues.isEmpty()){
                ds = el.defaultValue;
            }
            else {
                ds = el.theValues.get(index);
            }
            // Both null and "" count as empty.
            if (ds == null  ||  ds.length() == 0) {
                wartoscB = true;
            }
        }

        else if(functionName.equals("AreAllDigits")){
            typ = NodeValueType.BOOLEAN;
            wartoscB = true;
            String co = (String)functionCallNode.children.get(0).calculateValue(index);

            // An empty string yields true, because the loop never runs.
            for(int j = 0; j<co.length(); j++){
                wartoscB = wartoscB && toCyfra(co.substring(j,j+1));
            }

            wartoscS = wartoscB.toString();

        }

        //Uwaga na referencję do identyfikatora pola!
        else if(functionName.equals("SumaPolMultisekcji")){
            typ = NodeValueType.DOUBLE;
            // wartoscD is reset here because the loop below adds into it.
            wartoscD = 0.0;
            String ds = null;
            ReportElement el;
            String fieldName = (String)functionCallNode.children.get(0).calculateValue(index);
            if (fieldName == null || fieldName.equals("")) {
                throw new RuntimeException("Pusta warto\u015b\u0107 identyfikatora pola.");
            }
            Double d = 0.0;

            Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
            el = sprawozdanie.fieldMap.get(fieldName);
            if (el == null) {
                String properName = sprawozdanie.externalFieldMap.get(fieldName);
                if (properName != null) {
                    el = sprawozdanie.fieldMap.get(properName);
                }
                if (el == null) {
                    throw new RuntimeException("Brak pola o wskazanym identyfikatorze.");
                }
            }
            // Only plain number fields, or formula fields whose default type is numeric, may be
            // summed; any other field type throws.
            if (!(el.myType.equals("PoleLiczba") || (el.myType.equals("PoleFormula") && ((PoleFormula) el).typDomyslny.equals("PoleLiczbowe")))) {
                throw new RuntimeException("B\u0142\u0105d sumowania warto\u015bci pola nieliczbowego.");
            }
            // With no stored rows the result is just the default value, or 0 when that is empty.
            if (el.theValues.isEmpty()){
                ds = el.defaultValue;
                if ((ds != null) && (ds.length() > 0)){
                    try {
                        d = Double.valueOf(ds);
                    }
                    catch (NumberFormatException ex) {
                        throw new RuntimeException("B\u0142\u0105d warto\u015bci pola liczbowego.", ex);
                    }
                }
                else {
                    d = 0.0;
                }
                this.wartoscD = d;
            }
            else {
                // Sums every row of the field, not only the current one; empty or null entries add
                // 0, and any text that is not a number aborts with an exception.
                Iterator it = el.theValues.iterator();
                while (it.hasNext()) {
                    ds = (String)it.next();
                    if ((ds != null) && (ds.length() > 0)) {
                        try {
                            d = Double.valueOf(ds);
                        }
                        catch (NumberFormatException ex) {
                            throw new RuntimeException("B\u0142\u0105d warto\u015bci pola liczbowego.", ex);
                        }
                    }
                    else {
                        d = 0.0;
                    }
                    // Each addition goes through BigDecimal with the shared MathContext Utils.mc
                    // and back to double, so rounding follows that context at every step.
                    BigDecimal bd1 = new BigDecimal(wartoscD, Utils.mc);
                    BigDecimal bd2 = new BigDecimal(d, Utils.mc);
                    bd1 = bd1.add(bd2, Utils.mc);
                    wartoscD = bd1.doubleValue();
                }
            }
        }
        //-------------------------------------------
        //Function: CzyPowtorzonoWartPolMultisekcjiZlozenie
        //Call: CzyPowtorzonoWartPolMultisekcjiZlozenie(<Pole>[, <Pole>...])
        //Description: Sprawdza czy w multisekcji inny wiersz ma ten sam zestaw
        //.......................wartości pól podanych jako parametry (co najwyżej 10 pól).
        //Return: Boolean
        //-------------------------------------------
        else if(functionName.equals("CzyPowtorzonoWartPolMultisekcjiZlozenie")){
            typ = NodeValueType.BOOLEAN;
            String ds = null;
            boolean repeatedZlozenie = false;
            String compValues[] = new String[10];

            Integer l = 0;
            Integer j = 0;
            ReportElement el = null;
            String fieldName = null;

            Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
            // First pass: one value per argument field for the current row (or the field's default
            // when it has no rows), kept in compValues by argument position.
            for(l = 0; l < functionCallNode.getSize(); ++l){
                fieldName = (String)functionCallNode.getChild(l).calculateValue(index);
                if (fieldName == null || fieldName.equals("")) {
                    throw new RuntimeException("Pusta warto\u015b\u0107 identyfikatora pola.");
                }

                el = sprawozdanie.fieldMap.get(fieldName);
                if (el == null) {
                    String properName = sprawozdanie.externalFieldMap.get(fieldName);
                    if (properName != null) {
                        el = sprawozdanie.fieldMap.get(properName);
                    }
                    if (el == null) {
                        throw new RuntimeException("Brak pola o wskazanym identyfikatorze.");
                    }
                }
                if(el.theValues.isEmpty()) {
                    ds = el.defaultValue;
                }
                else {
                    ds = el.theValues.get(index);
                }
                compValues[l] = ds;
            }

            // The row count comes from the multisection that owns the last field looked up, so all
            // the argument fields should belong to that same multisection.
            int rows = ((MultiSekcja)el.parent).currentNumOfSections;

            // Second pass: every other row is compared field by field and the scan stops at the
            // first row where all values match. Example: with fields A and B, rows 0 and 2 both
            // holding ("x", "1") give true for index 0.
            while((repeatedZlozenie == false) && (j < rows)){
                if( j != index ){
                    l = 0;
                    repeatedZlozenie = true;
                    while( repeatedZlozenie && (l < functionCallNode.getSize())) {
                        fieldName = (String)functionCallNode.getChild(l).calculateValue(index);
                        el = sprawozdanie.fieldMap.get(fieldName);
                        if (el == null) {
                            el = sprawozdanie.fieldMap.get(sprawozdanie.externalFieldMap.get(fieldName));
                        }
                        ds = el.theValues.get(j);
                        // Objects.equals lets two null values count as equal.
                        if( !Objects.equals(compValues[l], ds) ){
                            repeatedZlozenie = false;
                        }
                        ++l;
                    }
                }
                ++j;
            }

            wartoscB = repeatedZlozenie;
        }

        else if(functionName.equals("IsDictCode")){
            typ = NodeValueType.BOOLEAN;
            ReportElement el = null;
            String fieldName = (String)functionCallNode.getChild(0).calculateValue(index);
            Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
            if (fieldName == null || fieldName.equals("")) {
                throw new RuntimeException("Pusta warto\u015b\u0107 identyfikatora pola.");
            }
            el = sprawozdanie.fieldMap.get(fieldName);
            if (el == null) {
                String properName = sprawozdanie.externalFieldMap.get(fieldName);
                if (properName != null) {
                    el = sprawozdanie.fieldMap.get(properName);
                }
                if (el == null) {
                    throw new RuntimeException("Brak pola o wskazanym identyfikatorze.");
                }
            }
            // Dictionary lookups are only allowed on fields whose myType is PoleSlownik; any other
            // type throws.
            if (!el.myType.equals("PoleSlownik")) {
                throw new RuntimeException("Wskazane pole nie jest polem s\u0142ownikowym.");
            }
            String code = (String)functionCallNode.getChild(1).calculateValue(index);
            // An empty or null code is never a dictionary code, so the field is not asked about
            // it.
            if (code == null || code.equals(""))
            {
                wartoscB = false;
            }
            else
            {
                wartoscB = ((PoleSlownik)el).IsDictCode(code);
            }
        }

        //Ze słownika na podstawie kodu zwracamy wartość; dla pustego kodu zwracamy pusty tekst.
        else if(functionName.equals("GetValueFromDictionary")){
            typ = NodeValueType.STRING;
            ReportElement el = null;
            String fieldName = (String)functionCallNode.getChild(0).calculateValue(index);
            Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
            if (fieldName == null || fieldName.equals("")) {
                throw new RuntimeException("Pusta warto\u015b\u0107 identyfikatora pola.");
            }
            el = sprawozdanie.fieldMap.get(fieldName);
            if (el == null) {
                String properName = sprawozdanie.externalFieldMap.get(fieldName);
                if (properName != null) {
                    el = sprawozdanie.fieldMap.get(properName);
                }
                if (el == null) {
                    throw new RuntimeException("Brak pola o wskazanym identyfikatorze.");
                }
            }
            if (!el.myType.equals("PoleSlownik")) {
                throw new RuntimeException("Wskazane pole nie jest polem s\u0142ownikowym.");
            }
            // The second argument is the code to translate; empty input gives empty output without
            // a lookup.
            String code = (String)functionCallNode.getChild(1).calculateValue(index);
            if (code == null || code.equals(""))
            {
                wartoscS = "";
            }
            else
            {
                wartoscS = ((PoleSlownik)el).GetValueFromDictionary(code);
            }
        }

        //Uwaga! Najpierw tekst do sprawdzenia, potem teksty szukane
        else if(functionName.equals("SprawdzWartPolaWieloWyborWszystkie")){
            typ = NodeValueType.BOOLEAN;
            wartoscB = true;

            // Every text from the second argument on must occur in the first; with no search texts
            // the result is true. contains matches substrings, so "AB,C" also contains "B".
            for(int j=1;j<functionCallNode.getSize();++j) {
                String arg = (String)functionCallNode.getChild(j).calculateValue(index);
                wartoscB = wartoscB && ((String)functionCallNode.getChild(0).calculateValue(index)).contains(arg);
            }
            wartoscS = wartoscB.toString();
        }

        //Uwaga! Najpierw tekst do sprawdzenia, potem teksty szukane
        else if(functionName.equals("SprawdzWartPolaWieloWyborJeden")){
            typ = NodeValueType.BOOLEAN;
            wartoscB = false;

            // True when at least one search text occurs in the first argument; with no search
            // texts the result is false.
            for(int j=1;j<functionCallNode.getSize();++j) {
                String arg = (String)functionCallNode.getChild(j).calculateValue(index);
                wartoscB = wartoscB || ((String)functionCallNode.getChild(0).calculateValue(index)).contains(arg);
            }
            wartoscS = wartoscB.toString();
        }

        //To równoważne !SprawdzWartPolaWieloWyborJeden
        //Uwaga! Najpierw tekst do sprawdzenia, potem teksty szukane
        else if(functionName.equals("SprawdzWartPolaWieloWyborZaden")){
            typ = NodeValueType.BOOLEAN;
            wartoscB = true;

            // True only when none of the search texts occurs; with no search texts the result is
            // true.
            for(int j=1;j<functionCallNode.getSize();++j) {
                String arg = (String)functionCallNode.getChild(j).calculateValue(index);
                wartoscB = wartoscB && !((String)functionCallNode.getChild(0).calculateValue(index)).contains(arg);
            }
            wartoscS = wartoscB.toString();
        }

        else if(FunctionScaner.getInstance().customFunctions.containsKey(functionName)){
            FunctionInterface function;
            try {
                function = FunctionScaner.getInstance().customFunctions.get(functionName);

                FunctionAnnotation functionAnnotation = function.getClass().getAnnotation(FunctionAnnotation.class);
                // The FunctionAnnotation on the implementing class lists one type name per
                // argument; child j is evaluated and cast to that type, and a type name other than
                // String, Double or Boolean leaves that argument null.
                String[] argsType = functionAnnotation.argsType();
                Object[] inputArgs = new Object[argsType.length];

                for (int j = 0; j < argsType.length; j++) {
                    if(argsType[j].equals("String")) inputArgs[j] = (String) functionCallNode.getChild(j).calculateValue(index);
                    else if(argsType[j].equals("Double")) inputArgs[j] = (Double) functionCallNode.getChild(j).calculateValue(index);
                    else if(argsType[j].equals("Boolean")) inputArgs[j] = (Boolean) functionCallNode.getChild(j).calculateValue(index);
                }
                Sprawozdanie sprawozdanie = ApplicationApp.getApplicationView().sprawozdanie;
                // The plug-in receives the current report through a FunctionRequest along with the
                // argument array.
                FunctionRequest functionRequest = new FunctionRequest(sprawozdanie);

                // The declared return type sets typ and the matching slot; for any other return
                // type name, typ and the slots keep their previous values.
                if (functionAnnotation.returnType().equals("String")) {
                    typ = NodeValueType.STRING;
                    wartoscS = (String) function.execute(inputArgs, functionRequest);
                } else if (functionAnnotation.returnType().equals("Double")) {
                    typ = NodeValueType.DOUBLE;
                    wartoscD = (Double) function.execute(inputArgs, functionRequest);
                } else if (functionAnnotation.returnType().equals("Boolean")) {
                    typ = NodeValueType.BOOLEAN;
                    wartoscB = (Boolean) function.execute(inputArgs, functionRequest);
                }
            } catch (Exception e) {
                typ = NodeValueType.STRING;
                wartoscS = functionName + ": b\u0142\u0119dna implementacja";
            }
        }
        else{
            // An unknown function name does not throw; it returns this fixed text as a string
            // value.
            typ = NodeValueType.STRING;
            wartoscS = "Function not implemented";
        }
    }



    /**
     * Checks only the first code point: ASCII A–Z and a–z, underscore (95), and eighteen further
     * code points listed here; anything else is false. Callers pass a one-character string, and an
     * empty string would throw.
     */
    public boolean toLitera(String s){
        Integer i = s.codePointAt(0);

        if(i == 260 || i == 261 || i == 262 || i == 263 || i == 280 || i == 281 || i == 323 || i == 324 || i == 321 ||
                i == 322 || i == 211 || i == 243 || i == 346 || i == 347 || i == 377 || i == 378 || i == 379 || i == 380 ||
                i == 95 || (i >= 97 && i <= 122) || (i >= 65 && i <= 90)) return true;
        else return false;
    }

    /**
     * Accepts only the ASCII digits '0' to '9' (48 to 57); digits from other scripts are rejected.
     */
    public boolean toCyfra(String s){
        Integer i = s.codePointAt(0);

        if ( (i >= 48 && i <= 57) ) return true;
        else return false;
    }

    /**
     * Accepts only ASCII upper case 'A' to 'Z' (65 to 90), so upper-case letters outside ASCII
     * return false.
     */
    public boolean toWielkaLitera(String s){
        Integer i = s.codePointAt(0);

        if (i >= 65 && i <= 90) return true;
        else return false;
    }
}
