/*
 * Shows the currencies held in Jabp.ccys as a fixed-width AWT list and lets the user add, edit,
 * delete and sort them. A click, double-click or letter key on a row ends in processEvent, which
 * takes its choice from the popup menu, the options dialog or the key. It then changes both the
 * list rows and Jabp.ccys, and on a rename also the home currency and the accounts in Jabp.as. The
 * listeners share the selection indexes and two lock flags so that the item and action events from
 * one gesture do not both open options.
 */
package Jabp;

import java.awt.Font;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Enumeration;

/*
List of currencies, each line showing a code and a rate. 
Selecting a currency offers New / Edit / Delete / Sort, either through 
a popup menu or through an options dialog. 
Editing a rate calls processFXAdjustment on the currencies. 
*/
class CurrencyView extends List implements ActionListener, ItemListener, MouseListener, KeyListener {
   /**
    * The list is filled in reverse order of Jabp.ccys, so list row i is currency size()-1-i.
    * Edit and Delete rely on this mapping.
    */
   Currency ccy,oldccy;
   /**
    * tm and um hold the latest status messages; um is removed explicitly once updating accounts or
    * sorting has finished.
    */
   TimedMessage tm;
   UntimedMessage um;
   /**
    * actionLock is set when an item event has already opened the options, so the action event from
    * the same gesture is ignored; itemLock does the reverse. processEvent clears both.
    */
   boolean actionLock,itemLock;
   /**
    * iSelected is the row being worked on, -1 for none; iSelected2 is the row last reported as
    * deselected, which keyReleased acts on.
    */
   int iSelected, iSelected2;
   NumberFormat nf;
   /**
    * Last mouse position over the list, used to place the popup menu.
    */
   Point point;
   /**
    * Twenty spaces, the padding source for addCurrency.
    */
   String spaces = "                    ";

   CurrencyView() {
      // The flag sets multiple-selection mode, in which checkSelectedItem rejects a choice when
      // several rows are selected.
      super(0,JabpProperties.multipleItemsFlag);
      this.setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
      nf = NumberFormat.getInstance();
      // Rates always show exactly four decimals, so 1.5 is shown as 1.5000.
      nf.setMinimumFractionDigits(4);
      nf.setMaximumFractionDigits(4);
      actionLock = false;
      itemLock = false;
      iSelected = -1;
      iSelected2 = -1;
      this.addActionListener(this);
      // Without the item listener, options open only from action events, which AWT List raises on
      // double-click or Enter.
      if (JabpProperties.itemListenerFlag)
         this.addItemListener(this);
      this.addMouseListener(this);
      this.addKeyListener(this);
      // The placeholder row is not a currency; processEvent allows only New while Jabp.ccys is
      // empty.
      if (Jabp.ccys.size() == 0)
         this.add("No currencies set up");
      else
         for (int i = 0; i < Jabp.ccys.size(); i++)
            this.add(addCurrency(Jabp.ccys.getCurrency(i)),0);
   }

   /**
    * Pads the code with 5 minus its length spaces, adds two more, then right-aligns the rate in 15
    * columns. For example, "USD" at 1.5 gives "USD" plus four spaces, then nine spaces and
    * "1.5000": 22 characters. Edit reads the code back from the first six characters.
    */
   String addCurrency(Currency c) {
      StringBuffer sb = new StringBuffer(25);
      sb.append(c.code);
      sb.append(spaces.substring(1,6-c.code.length()));
      sb.append("  ");
      String rate = spaces + nf.format(c.rate);
      sb.append(rate.substring(rate.length()-15, rate.length()));
      return sb.toString();
   }

   public void itemStateChanged(ItemEvent evt) {
      // A deselect only records the row for keyReleased and never opens options.
      iSelected2 = -1;
      if (evt.getStateChange() == ItemEvent.DESELECTED) {
         iSelected2 = ((Integer) evt.getItem()).intValue();
         return;
      }
      // itemLock is set when actionPerformed has already handled this gesture.
      if (itemLock) return;
      // The item of a List item event is the row index as an Integer.
      if (((Integer) evt.getItem()).intValue() > -1)
         iSelected = ((Integer) evt.getItem()).intValue();
      if (!checkSelectedItem()) return;
      actionLock = true;
      if (JabpProperties.optionsDisplay == 1) {
         processEvent("");
         return;
      }
      displayPopupMenu();
      deselect(iSelected);
   }

   public void actionPerformed(ActionEvent evt) {
      if (getSelectedIndex() > -1)
         iSelected = getSelectedIndex();
      // checkSelectedItem reselects iSelected, so a menu choice that arrives after the row was
      // deselected still finds it selected, as Edit's getSelectedItem needs.
      if (!checkSelectedItem()) return;
      String source = evt.getSource().toString();
      int p = source.indexOf("[");
      // The first four characters after '[' in the source's toString tell a list ("list") from a
      // menu item ("menu"), going by AWT's default component names.
      String signal = source.substring(p+1,p+5);
      if (signal.equals("list") && !actionLock) {
         itemLock = true;
         if (JabpProperties.optionsDisplay == 1) {
            processEvent("");
         }
         else {
            displayPopupMenu();
            deselect(iSelected);
         }
      }
      if (signal.equals("menu"))
      processEvent(((MenuItem)evt.getSource()).getLabel());
   }

   /**
    * Every mouse event updates point, so the popup opens where the pointer last was.
    */
   public void mouseClicked(MouseEvent evt) { point = evt.getPoint(); }
   public void mouseEntered(MouseEvent evt) { point = evt.getPoint(); }
   public void mouseExited(MouseEvent evt) { point = evt.getPoint(); }
   public void mousePressed(MouseEvent evt) { point = evt.getPoint(); }
   public void mouseReleased(MouseEvent evt) { point = evt.getPoint(); }

   void displayPopupMenu() {
      PopupMenu p = new PopupMenu();
      MenuItem mNew = new MenuItem("New");
      MenuItem mEdit = new MenuItem("Edit");
      MenuItem mDelete = new MenuItem("Delete");
      MenuItem mSort = new MenuItem("Sort");
      MenuItem mCancel = new MenuItem("Cancel");
      mNew.addActionListener(this);
      mEdit.addActionListener(this);
      mDelete.addActionListener(this);
      mSort.addActionListener(this);
      mCancel.addActionListener(this);
      p.add(mNew); p.add(mEdit); p.add(mDelete); p.add(mSort); p.add(mCancel);
      // A PopupMenu must belong to a component before it can be shown; here it is attached to the
      // main frame.
      Jabp.fm.add(p);
      // The popup is shown on Jabp.fm, offset by its insets and the height of avhp. If no mouse
      // event has occurred yet, it opens at that offset.
      int left = Jabp.fm.getInsets().left;
      int top = Jabp.fm.getInsets().top + Jabp.fm.avhp.getBounds().height;
      if (point == null) {
         p.show(Jabp.fm, left, top);
         return;
      }
      else
      p.show(Jabp.fm, left + point.x, top + point.y);
   }

   /**
    * sel is a menu or button label; the empty string first asks through the options dialog.
    * Branches that do not return early fall through to the common reset at the end.
    */
   void processEvent(String sel) {
      int i;
      if (sel.equals("")) {
         DialogManager dm = new DialogManager("Options");
         dm.addButton("New");
         dm.addButton("Edit");
         dm.addButton("Delete");
         dm.addButton("Sort");
         dm.addButton("Cancel");
         dm.centerShow();
         // The dialog is modal, so the chosen label is ready once centerShow returns.
         sel = dm.checkButtonText();
         dm.dispose();
      }
      // The locks are cleared here so that the next gesture can open options again.
      actionLock = false;
      itemLock = false;
      // The placeholder row of an empty list is no currency, so only New goes on from it.
      if (sel.equals("Cancel") || (Jabp.ccys.size() == 0 && !sel.equals("New"))) {
         this.deselect(iSelected);
         return;
      }
      if (sel.equals("New")) {
         ccy = new Currency();
         ccy = ccy.getUserInput();
         if (ccy == null) {
            this.deselect(iSelected);
            iSelected = -1;
            return;
         }
         // Codes are unique: a code already in Jabp.ccys is refused.
         for (i = 0; i < Jabp.ccys.size(); i++)
            if (Jabp.ccys.getCurrency(i).code.equals(ccy.code)) {
               tm = new TimedMessage("Currency " + ccy.code + " already exists");
               this.deselect(iSelected);
               iSelected = -1;
               return;
            }
         this.deselect(iSelected);
         // The placeholder row goes before the first real currency is added.
         if (Jabp.ccys.size() == 0) this.removeAll();
         this.add(addCurrency(ccy),0);
         // Adding the row at 0 and appending to Jabp.ccys keeps the reversed row mapping.
         Jabp.ccys.addCurrency(ccy);
         tm = new TimedMessage("Currency " + ccy.code + " added");
      }
      if (sel.equals("Edit")) {
         // The old code is read from the row text before anything changes.
         String oldCode = this.getSelectedItem().substring(0,6).trim();
         oldccy = new Currency();
         // Row to index: with three currencies, row 0 is Jabp.ccys index 2.
         oldccy = Jabp.ccys.getCurrency(Jabp.ccys.size()-1-iSelected);
         ccy = new Currency();
         ccy = ccy.editCurrency(oldccy);
         if (ccy == null) {
            this.deselect(iSelected);
            iSelected = -1;
            return;
         }
         // The duplicate check runs only when the code changed; otherwise the currency would match
         // itself.
         if (!ccy.code.equals(oldCode))
            for (i = 0; i < Jabp.ccys.size(); i++)
            if (Jabp.ccys.getCurrency(i).code.equals(ccy.code)) {
               tm = new TimedMessage("Currency " + ccy.code + " already exists");
               return;
            }
         // Renaming the home currency carries the new code into Jabp.homeCurrency.
         if (oldCode.equals(Jabp.homeCurrency.code))
            Jabp.homeCurrency.code = ccy.code;
         this.replaceItem(addCurrency(ccy),iSelected);
         Jabp.ccys.setCurrency(ccy,Jabp.ccys.size()-1-iSelected);
         um = new UntimedMessage("Updating accounts");
         Enumeration e = Jabp.as.ht.keys();
         while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            Account a = Jabp.as.getAccount(name);
            // Accounts are matched on the old code and rewritten to the new one.
            if (a.currency.equals(oldccy.code)) {
               a.currency = ccy.code;
               Jabp.as.setAccount(a,true);
            }
         }
         um.removeMessage();
         // Rate changes of 0.0001 or less, the displayed precision, trigger no FX adjustment.
         if (Math.abs(ccy.rate - oldccy.rate) > 0.0001)
            Jabp.ccys.processFXAdjustment(ccy, oldccy);
         this.select(iSelected);
      }
      if (sel.equals("Delete")) {
         DialogManager dm = new DialogManager("Delete");
         dm.addCenteredText("Are you sure?");
         dm.addOKCancelButtons();
         dm.centerShow();
         if (dm.checkButtonText().equals("Cancel")) {
            this.deselect(iSelected);
            iSelected = -1;
            return;
         }
         // Looked up while row iSelected still maps to index size()-1-iSelected.
         String dc = Jabp.ccys.getCurrency(Jabp.ccys.size() - 1 - iSelected).code;
         if (dc.equals(Jabp.homeCurrency.code)) {
            tm = new TimedMessage("Cannot delete home currency");
            this.deselect(iSelected);
            iSelected = -1;
            return;
         }
         Enumeration e = Jabp.as.ht.keys();
         while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (dc.equals(Jabp.as.getAccount(name).currency)) {
               tm = new TimedMessage("Currency is in use - cannot delete");
               this.deselect(iSelected);
               iSelected = -1;
               return;
            }
         }
         remove(iSelected);
         // Only the list row is gone, so size() still gives the old count. With three currencies,
         // row 0 deletes index 2.
         Jabp.ccys.deleteCurrency(Jabp.ccys.size()-1-iSelected);
         if (Jabp.ccys.size() == 0) this.add("No currencies set up");
         // Selects the row that moved into the deleted position, if there is one.
         if (iSelected < Jabp.ccys.size())
            this.select(iSelected);
      }
      if (sel.equals("Sort")) {
         um = new UntimedMessage("Sorting...");
         // Sorts the whole range 0..size()-1, then rebuilds the list in reverse so the row mapping
         // still holds.
         Sort.sortCurrency(Jabp.ccys,0,Jabp.ccys.size()-1,true);
         this.removeAll();
         for (i = 0; i < Jabp.ccys.size(); i++)
            this.add(addCurrency(Jabp.ccys.getCurrency(i)),0);
         um.removeMessage();
         this.select(0);
         this.deselect(0);
      }

      // Common reset: clear the worked row, select and deselect row 0 so no row stays selected,
      // and forget iSelected.
      if (isIndexSelected(iSelected))
         deselect(iSelected);
      select(0);
      deselect(0);
      iSelected = -1;
   }

   /**
    * getSelectedIndex returns -1 when no row or several rows are selected, so a multiple selection
    * is cleared and refused.
    */
   boolean checkSelectedItem() {
      if (!isIndexSelected(iSelected)) select(iSelected);
      if (getSelectedIndex() > -1) return true;
      tm = new TimedMessage("Multiple items selected - try again");
      int[] sel = getSelectedIndexes();
      for (int i = 0; i < sel.length; i++)
         deselect(sel[i]);
      return false;
   }

   public void keyReleased(KeyEvent evt) {
      // Keys act only after an item event has recorded a deselected row.
      if (iSelected2 == -1) return;
      iSelected = iSelected2;
      // Only lowercase letters reselect the row. 'n', 'e', 'd' and 's' trigger New, Edit, Delete
      // and Sort.
      if (evt.getKeyChar() >= 'a' && evt.getKeyChar() <= 'z') {
         if (getSelectedIndex() > -1)
            deselect(getSelectedIndex());
         select(iSelected);
      }
      if (evt.getKeyChar() == 'n') processEvent("New");
      if (evt.getKeyChar() == 'e') processEvent("Edit");
      if (evt.getKeyChar() == 'd') processEvent("Delete");
      if (evt.getKeyChar() == 's') processEvent("Sort");
   }
   public void keyPressed(KeyEvent evt) {}
   public void keyTyped(KeyEvent evt) {}
}
