package com.ixsanor.gus.application.elements;

import com.ixsanor.gus.application.commons.SectionComparator;
import com.ixsanor.gus.application.commons.SectionSortedList;
import com.ixsanor.gus.application.view.ApplicationApp;
import com.ixsanor.gus.application.view.GUIObject;
import com.ixsanor.gus.application.view.ReportElement;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MultiSekcja extends ReportElement {
 
  /** Maksymalna liczba wierszy multisekcji widocznych bez przewijania */
  public String liczbaSekcji = "3";
  /** Minimalna liczba wierszy multisekcji */
  public String minLiczbaSekcji = "0";
  
  public GUIObject myGUI = null;
  /** Stores the actual current number of sections */
  public int currentNumOfSections = 0;
  
  public boolean focusReposition = true;
  public boolean immediateRefresh = true;
  
  public void removeSelectedRows(boolean checkMin){
    
    /** Odwołanie do Panel w JScrollPane*/
    JPanel multiPanel = ((JPanel)myGUI.componentHandle);
    /*Odwołanie do JScrollPane, które zawiera definicję multi-wyrażenia*/
    JScrollPane multiScroll = (JScrollPane)multiPanel.getParent().getParent();
    /** Layout mSekcji */
    GridBagLayout gridbag = (GridBagLayout)multiPanel.getLayout();
    /** Liczba zaznaczonych (do usunięcia) wierszy multisekcji */
    int numToRemove = 0;
    
    
    // 1. ...........
    // Określam liczbę zaznaczonych (do usunięcia) wierszy multisekcji.
    for(int index = 0 ; index < currentNumOfSections ; index++){
      
      // Each row's GUI panel holds its selection check box as component 0.
      JCheckBox bx = (JCheckBox)((JPanel)myGUIs.get(index).guiHandle).getComponent(0);//ze wzgl. na JPanel pola multisekcji
      
      if(bx.isSelected()) numToRemove += 1;
      
    }//for(int index = 0 ; index < currentNumOfSections ; index++){
      
    //...............
    //2. deklaracje
    String phrase = "";
    // These stay empty when checkMin is false; they are only used in the interactive messages.
    String phrase2 = "";
    String phrase3 = "";
      
    //...............
    //3. Sprawdzam, czy liczba sekcji do usuniecia nie jest przypadkiem == 0.
    //4. Sprawdzam, czy liczba sekcji do usunięcia nie jest przypadkiem zbyt duża
    // Jezeli jest, to komunikat bez pytania do użytkownika.
    if(checkMin){
      if(numToRemove == 0){
        JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
          , "Brak zaznaczonych wierszy. Proszę wskazać wiersze do usunięcia."
          , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
        return;
      }//if(numToRemove == 0){
      // Polish plural endings: 1 uses "wiersz", 2 to 4 use "wiersze", and any other count uses
      // "wierszy".
      if(numToRemove == 1){phrase = " wiersz.";phrase2 = "zaznaczony wiersz?";phrase3=" zaznaczony wiersz.";}
      else if(numToRemove > 1 && numToRemove < 5){phrase = " wiersze.";phrase2 = "zaznaczone wiersze?";phrase3=" zaznaczone wiersze.";}
      else {phrase = " wierszy.";phrase2 = "zaznaczone wiersze?";phrase3=" zaznaczonych wierszy.";}
      // Throws NumberFormatException if minLiczbaSekcji is not an integer. For example, with 5
      // rows and a minimum of 3, removing 3 is refused. This check runs before the user is asked
      // to confirm.
      if(checkMin && ((currentNumOfSections - numToRemove) < Integer.parseInt(minLiczbaSekcji))){
        JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
          , "<HTML>Aktualna liczba wierszy multisekcji wynosi: "+currentNumOfSections
          +"<BR>Minimalna liczba wierszy multisekcji wynosi: "+minLiczbaSekcji+"<BR>Wybrano do usunięcia: "+numToRemove+phrase+"<BR>Zmień liczbę wierszy do usunięcia."
          , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
        return;
      }//if(checkMin && ((currentNumOfSections - numToRemove) < Integer.parseInt(minLiczbaSekcji))){
      Object[] message = new Object[2];
      message[0] = "Wybrano do usunięcia: "+numToRemove+phrase;
      message[1] = "Czy usunąć "+phrase2;
      Object res; 
      Object[] options = {"Usuń","Anuluj"};
      // Returns the index of the chosen option. Closing the dialog returns CLOSED_OPTION (-1),
      // which is treated as a cancel.
      res = JOptionPane.showOptionDialog(
            ApplicationApp.getApplicationView().getFrame(),
            message,
            "Informacja o usuwaniu wierszy multisekcji",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options,options[0]);
      // Usuwam tylko po wybraniu "Usuń"; anulowanie lub zamknięcie okna przerywa
      if((Integer)res != 0) return;
    }//if(checkMin){
    
    //5. Przechodze przez wszystkie wiersze sekcji
    // i usuwam zaznaczone.
    // Przyjmuje, że wiersze po kolejne komponenty prawe, czyli JCheckBox i Pole są wzajemnie
    // komponentami parzystymi i nieparzystymi o indeksach odpowiednio 2*index, 2*index + 1.
    // Ostatni komponent, na samym dole sekcji, jest wypełniaczem o id = 2*currentNumOfSections

    for(int index = 0 ; index < currentNumOfSections ; index++){
      
      JCheckBox bx = (JCheckBox)((JPanel)myGUIs.get(index).guiHandle).getComponent(0);//ze wzgl. na JPanel pola multisekcji
      
      if(bx.isSelected()){

        // 1. Usuwam obiekty ze wszystkich pol mSekcji dla indeksu == index
        
        /** Zaznaczony wiersz indeksu == index*/
        JPanel multiRowPanel = (JPanel) multiPanel.getComponent(2*index);
        /** Obiekt po prawej stronie - zaznaczony wiersz indeksu == index*/
        JPanel rightPane = (JPanel) multiPanel.getComponent(2*index + 1);
        /** Wypelniacz, ktory jest na dole obszaru mSekcji*/
        JPanel bottomPane = (JPanel) multiPanel.getComponent(multiPanel.getComponentCount() - 1);
        
        Iterator ite, it;
        
        ite = childrenNames.iterator();
        while(ite.hasNext()){
          ReportElement field = children.get((String)ite.next());
          
          // a. Usuwam Listenery pola dla indeksu == index
          field.removeListenersForIndex(index);
        }//while(ite.hasNext()){
        
        //
        // 2. Usuwam zaznaczony wiersz i wiersz po prawej stronie
        multiPanel.remove(multiRowPanel);
        gridbag.removeLayoutComponent(multiRowPanel);
        multiPanel.remove(rightPane);
        gridbag.removeLayoutComponent(rightPane);
        
        // 3. Przechodzę przez wszystkie wiersze za usuwanym i przesuwam ich położenie
        for(int i = index ; i < (currentNumOfSections - 1) ; i++){
          // a. Pobieram kolejny komponent do podstawienia za usuwany
          JPanel nextMultiRowPanel = (JPanel) multiPanel.getComponent(2*i);
          // b. Analogicznie dla komponentu strony prawej
          JPanel nextRightPane = (JPanel) multiPanel.getComponent(2*i + 1);

          // c. Layout
          GridBagConstraints c = new GridBagConstraints();
          // After the removal, the components at 2*i and 2*i+1 belong to the former row i+1. They
          // are given gridy = i so the grid has no gap, with only the right column taking extra
          // width (weightx 1.0).
          c.gridx = 0;
          c.gridy = i;
          c.anchor = GridBagConstraints.NORTHWEST;
          c.ipadx = 1;
          c.ipady = 1;
          c.weightx = 0.0;
          c.weighty = 0.0;
          gridbag.setConstraints(nextMultiRowPanel, c);
          //
          c.gridx = 1;
          c.gridy = i;
          c.anchor = GridBagConstraints.NORTHWEST;
          c.ipadx = 1;
          c.ipady = 1;
          c.weightx = 1.0;
          c.weighty = 0.0;
          gridbag.setConstraints(nextRightPane, c);
        }

        //
        // 6. Ustawiam prawidlowy layout dla bottomPane
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // currentNumOfSections is not yet decremented here, so this is the new row count. For
        // example, with 4 rows and one removed, the filler moves to gridy 3. weighty 1.0 lets it
        // take all spare height, which keeps the rows at the top.
        c.gridy = currentNumOfSections - 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipadx = 1;
        c.ipady = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        gridbag.setConstraints(bottomPane, c);

        //
        // 7. Uaktualniam zawartosc panelu.
        multiPanel.getLayout().layoutContainer(multiPanel);
        
        //
        // 8. Usuwam komorki z tablicy myGUIs i ze zbiorów pól podległych
        it = childrenNames.iterator();
        while(it.hasNext()){

          ReportElement field = children.get((String)it.next());

          // a. Usuwam komórki z tablicy myGUIs pola
          if(!field.myGUIs.isEmpty()){//chyba zawsze tablica jest
            //usuwam komorke wskazana przez index:
            field.myGUIs.remove(index);
            // PoleNapis fields keep GUI cells but no value lists, so only their myGUIs entry is
            // removed. All other lists lose the same index to stay aligned row by row.
            if(field.myType.equals("PoleNapis") == false){
              // b. Usuwam elementy wskazane przez index ze zbioru wartości
              field.theValues.remove(index);
              field.theOldValues.remove(index);
            }
          }//if(!myGUIs.isEmpty()){
        }//while(it.hasNext()){

        //9. Uaktualniam skrót aktualnej liczby wierszy multisekcji
        myGUIs.remove(index);
        currentNumOfSections -= 1;

        //10. Rozmiar
        // Definicja sekcji jest w ScrollPane
        int maxVerticalSizeFactor = Integer.parseInt(liczbaSekcji);
        int verticalSizeFactor = maxVerticalSizeFactor;
        if(verticalSizeFactor==0){verticalSizeFactor=1;}
        // The number of visible rows is liczbaSekcji, with 0 treated as 1, and is capped at the
        // current row count. For example, with "3" and 2 rows left, the height is (h+1)*2 plus the
        // filler height plus 3.
        if(currentNumOfSections <= verticalSizeFactor){verticalSizeFactor = currentNumOfSections;}
        // The removed row panel still reports its preferred size and serves as the height template
        // for a single row.
        multiScroll.setPreferredSize(
        new Dimension(multiRowPanel.getPreferredSize().width + 22,
                      (int)(multiRowPanel.getPreferredSize().height + 1)*verticalSizeFactor
                       + bottomPane.getPreferredSize().height
                       + 3
                      )
        );
        
        //11. Ostatnia sprawa - uaktualnienie ScrollPane
        if(multiScroll.getParent().getParent() != null){
          // This walks four levels up from the section scroll pane to the page scroll pane. It
          // runs only when the section is attached two levels up.
          JScrollPane pageScrollPane = (JScrollPane)multiScroll.getParent().getParent().getParent().getParent();
          pageScrollPane.validate();
        }
          
        // Rows after the removed one have shifted down by one, so the same index is checked again;
        // together with the decrement of currentNumOfSections this visits every remaining row
        // exactly once.
        index--;
        
      }//if(bx.isSelected()){
      
    }//for(int index = 0 ; index < currentNumOfSections ; index++){
    
    myGUIs.trimToSize();

    // Uaktualniam indeksy Listenerów pól po zmianie liczby wierszy multisekcji.
    Iterator it = childrenNames.iterator();
    String pole = "";
    ReportElement field = null;
    while(it.hasNext()){
      pole = (String)it.next();
      field = (ReportElement)children.get(pole);
      // Listener indices are renumbered once, after all removals, using the final row count.
      field.resetListenersIndexValues(currentNumOfSections);
    }//while(it.hasNext()){
    
    // When immediateRefresh is false, no recalculation or redisplay happens in this method.
    if(immediateRefresh){
      //12. Uaktualniam wartości przeliczanych pol od razu.
      this.recalculate();
  
      //:::::::::::::::::::::::::::::
      //: 13. Wyświetlanie
      //:::::::::::::::::::::::::::::
      this.refresh();
    }
    
    // The confirmation is shown after the refresh, so the view is already up to date when it
    // appears.
    if(checkMin) //jak checkMin, to oznacza usuwanie interaktywne, stąd informuję o usunięciu
      JOptionPane.showMessageDialog(ApplicationApp.getApplicationView().getFrame()
      , "Usunięto "+numToRemove+phrase3
      , "Informacja o usuwaniu wierszy multisekcji",JOptionPane.INFORMATION_MESSAGE);
    
  }//void removeSelectedRows
  
  /** Metoda odpowiadająca za odpowiedni sposób wyświetlenia informacji o zmianie pola.
   */
  public void refresh(){

    // focusReposition stays false for the whole redisplay. If a redisplay call throws, it is not
    // restored.
    focusReposition = false;

    // 1. Get the proper display range to be used in refresh() method.
    String effectiveDisplayRange = "";
    String effectiveCalculationRange = "";
    Iterator it = childrenNames.iterator();
    ReportElement el = null;
    ReportElement firstField = null;
    // Ranges are ranked S < P < R, and the widest range requested by any child wins, separately
    // for calculation and for display. Any triggerRange other than "S" or "P" counts as "R".
    while(it.hasNext()){
      el = (ReportElement)children.get((String)it.next());
      if(firstField == null) firstField = el;
      
      // First is acl for calculations
      if(el.triggerCalculate){
        
        if(el.triggerRange.equals("S")){
          if(effectiveCalculationRange.equals("")) effectiveCalculationRange = "S";
        }
        else if(el.triggerRange.equals("P")){
          if(effectiveCalculationRange.equals("S") || effectiveCalculationRange.equals("")) effectiveCalculationRange = "P";
        }
        else if(effectiveCalculationRange.equals("P")
                ||
                effectiveCalculationRange.equals("S")
                ||
                effectiveCalculationRange.equals("")
                ){
          effectiveCalculationRange = "R";
        }
      }

      // Second is acl for display
      if(el.triggerDisplay){
        
        if(el.triggerRange.equals("S")){
          if(effectiveDisplayRange.equals("")) effectiveDisplayRange = "S";
          continue;
        }
        else if(el.triggerRange.equals("P")){
          if(effectiveDisplayRange.equals("S")
          ||
             effectiveDisplayRange.equals("")
          ){
            effectiveDisplayRange = "P";
          }
          continue;
        }
        else if(effectiveDisplayRange.equals("P")
                ||
                effectiveDisplayRange.equals("S")
                ||
                effectiveDisplayRange.equals("")
                ){
          effectiveDisplayRange = "R";
        }//if..else..
        
      }//if(el.triggerDisplay){
      
    }//while(it.hasNext()){

    // 2. First make a recalculation, based on the calculation range.
    if(!effectiveCalculationRange.equals("S")){
        
      // An empty or "S" calculation range triggers no wider recalculation here.
      if(effectiveCalculationRange.equals("P")){
        ((Strona)parent).recalculate();
      }
      else if(effectiveCalculationRange.equals("R")){
        ApplicationApp.getApplicationView().sprawozdanie.recalculate();
      }
    
    }//if(!effectiveCalculationRange.equals("S")){
    
    // 3. Then perform display of the field which causes the refresh().
    if(effectiveDisplayRange.equals("S")){
      // firstField is the first child in childrenNames order, and it is null when there are no
      // children. An empty display range redisplays nothing.
      redisplay(firstField,0);
    }
    else if(effectiveDisplayRange.equals("P")){
      // For page, refresh page fields.
      if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")){
        // For the page range, every display mode except MultiSekcja redisplays the parent page,
        // which is cast to Strona.
        redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
    }
    else if(effectiveDisplayRange.equals("R")){
      // For range, refresh range fields.
      if(ApplicationApp.getApplicationView().displayMode.equals("MultiSekcja")){
        redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Strona")){
        // Display current page
        ((Strona)this.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Zakres")){
        // Display current range
        ((Zakres)this.parent.parent).redisplay(firstField,0);
      }
      else if(ApplicationApp.getApplicationView().displayMode.equals("Sprawozdanie")){
        // Display current report
        ApplicationApp.getApplicationView().sprawozdanie.redisplay(firstField,0);
      }
    }
    
    focusReposition = true;

  }//void refresh

  /** Metoda odpowiada za sortowanie mSekcji wg. komparatora sekcji.
    
    @param increase true - sortuj wg. rosnącego ciągu wartości pola sortowania, false - nie = wg. malejącego
   * 
   */
  public void sortSections(boolean increase){

    // 1. Utworzyć kolekcję tablic, po jednej dla każdego pola
    ArrayList<Hashtable> buffValues = new ArrayList<Hashtable>();
    // There is one buffer per child, matched by its position in childrenNames. This relies on
    // childrenNames iterating in the same order on every pass.
    ArrayList<Hashtable> buffOldValues = new ArrayList<Hashtable>();
    Iterator ite = childrenNames.iterator();
    ReportElement field = null;
    int i = 0;
    while(ite.hasNext()){
      field = children.get((String)ite.next());

      buffValues.add(i,new Hashtable());
      buffOldValues.add(i,new Hashtable());
      
      i++;
    }//while(ite.hasNext()){

    // 2. Przejść wszystkie sekcje z kaskady i przepisać je do tablic powyżej
    // Wszystkie pola sortowania muszą miec liczbę wartości = currentNumOfSections
    SectionSortedList sortedList = new SectionSortedList(new SectionComparator(this), increase);
    
    for(int j = 0 ; j < currentNumOfSections ; j++){ 
      
      // Dodaję indeks wiersza do listy sortowanej
      sortedList.add(Integer.valueOf(j));
        
      ite = childrenNames.iterator();
      i = 0;
      while(ite.hasNext()){
        field = children.get((String)ite.next());
        if(field.myType.equals("PoleNapis") == false){
          // Rows are copied into buffers first because writing sorted values in place would
          // overwrite rows not yet read. Hashtable rejects null, so every value and old value of a
          // sorted field must be non-null here.
          buffValues.get(i).put(j,field.theValues.get(j));
          buffOldValues.get(i).put(j,field.theOldValues.get(j));
        }
        i++;
      }//while(ite.hasNext()){

    }//for(int j = 0 ; j < currentNumOfSections ; j++){
    
    // 3. Rozlokować znów te pola w obrębie sekcji, posługując się SectionSortedList
    for(int j = 0 ; j < sortedList.size() ; j++){ 
      
      // Entry j of the sorted list is the original row index that moves to position j. For
      // example, with a sorted order [2,0,1], row 0 receives the former row 2.
      int idx = ((Integer)sortedList.get(j)).intValue();
      ite = childrenNames.iterator();
      i = 0;
      while(ite.hasNext()){
        field = children.get((String)ite.next());
        if(field.myType.equals("PoleNapis") == false){
          // Assumes every non-PoleNapis field holds at least currentNumOfSections values.
          field.theValues.set(j, (String)buffValues.get(i).get(idx));
          field.theOldValues.set(j,(String)buffOldValues.get(i).get(idx));
          // Refreshes row j's GUI from the new value. PoleNapis rows are not moved, so they keep
          // their old position.
          field.updateGUIFromValue(j);
        }
        i++;
      }//while(ite.hasNext()){

    }//for(int j = 0 ; j < sortedList.size() ; j++){
    
  }//public void sortSections(boolean increase){

}
