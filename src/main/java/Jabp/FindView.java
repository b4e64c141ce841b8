/*
 * Lists every transaction a Find matches, across one account or all of them, one row per match,
 * sorted newest first, and lets the user edit the transaction on a selected row. The Find comes
 * from the caller or, when none is given, from a dialog. Matching runs once in the constructor,
 * which records each match's account name, index and row text in parallel Vectors, joined by the
 * match numbers held in order. Item and action events reach processEvent through the same
 * actionLock and itemLock handshake as CategoryView. Edit rebuilds the frame's find view with the
 * same Find.
 */
package Jabp;

import java.awt.Choice;
import java.awt.Font;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

// Create view of the transactions a Find matches, newest first

class FindView extends List implements ActionListener,
                                       ItemListener,
                                       MouseListener,
                                       KeyListener {

  /**
   * The search in use, kept so the list can be rebuilt with it after an edit.
   */
  Find find;
  // For each match: its account name and its index in that account's TransactionIndex
  Vector names, indexes;
  // order.elementAt(row) is the match shown on that row
  Vector order;
  TimedMessage tm;
  UntimedMessage um;
  /**
   * iSelected is the row acted on, -1 for none; iSelected2 is the row of the last deselect event,
   * used by keyReleased.
   */
  int iSelected, iSelected2;
  /**
   * Set by itemStateChanged so the action event from the same click does nothing; itemLock works
   * the other way, and processEvent clears both.
   */
  boolean actionLock;
  boolean itemLock;
  /**
   * Last mouse position, used to place the popup; null until the first mouse event.
   */
  Point point;

  FindView(Find f) {
    super(0, JabpProperties.multipleItemsFlag);
    this.setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
    actionLock = false;
    itemLock = false;
    iSelected = -1;
    iSelected2 = -1;
    this.addActionListener(this);
    if (JabpProperties.itemListenerFlag) {
      this.addItemListener(this);
    }
    this.addMouseListener(this);
    this.addKeyListener(this);
    names = new Vector();
    indexes = new Vector();
    order = new Vector();
    find = f;
    // A cancelled Find dialog returns before any row is added, leaving an empty list.
    if (find == null) find = getUserInput();
    if (find == null) return;
    um = new UntimedMessage("Finding transactions...");
    Vector accounts = new Vector();
    // "All accounts" is the last entry of the dialog's account choice and takes every account in
    // Jabp.as; any other choice is a single account's name.
    if (find.accountName.equals("All accounts")) {
      for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
        accounts.addElement((String)e.nextElement());
      }
    } else {
      accounts.addElement(find.accountName);
    }
    // dates and rows are indexed by match number, the same number that is stored in order.
    Vector dates = new Vector();
    Vector rows = new Vector();
    for (int k = 0; k < accounts.size(); k++) {
      Account a = Jabp.as.getAccount((String)accounts.elementAt(k));
      // The view sets a.ti in the order its Edit uses.
      TransactionView tv = new TransactionView(a);
      for (int i = 0; i < a.ti.size(); i++) {
        Transaction t = a.ti.getTransaction(a, i);
        if (t == null || !matches(t)) continue;
        // The match number is the count of matches so far: 0, 1, 2 and so on.
        order.addElement(new Integer(rows.size()));
        dates.addElement(t.transactionDate);
        // Row text comes from the transaction view's formatter, so rows look as they do in that
        // view.
        rows.addElement(tv.addTransaction(t));
        names.addElement(a.name);
        indexes.addElement(new Integer(i));
      }
    }
    // The match numbers move with their dates, newest first.
    Sort.sortDatePos(dates, order, 0, order.size() - 1, true);
    // With match 0 dated January, match 1 March and match 2 February, order becomes 1, 2, 0 and
    // the rows are added in that sequence.
    for (int i = 0; i < order.size(); i++) {
      this.add((String)rows.elementAt(((Integer)order.elementAt(i)).intValue()));
    }
    // When nothing matched, the placeholder is the only row, and processEvent refuses Edit in that
    // case.
    if (order.size() == 0) this.add("No transactions found");
    um.removeMessage();
  }

  // The Find dialog

  Find getUserInput() {
    DialogManager dm = new DialogManager("Find");
    // The four entries appear in the same order as the findType values 0 to 3 tested in matches.
    Choice findBy = dm.addChoice("Find by");
    dm.addChoiceItem(findBy, "Description");
    dm.addChoiceItem(findBy, "Reference");
    dm.addChoiceItem(findBy, "Category");
    dm.addChoiceItem(findBy, "Amount");
    Choice accounts = dm.addChoice("Account");
    Vector v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String)e.nextElement());
    }
    // Account names are sorted, and "All accounts" goes last.
    Sort.sortString(v, 0, Jabp.as.size() - 1, false);
    for (int i = 0; i < Jabp.as.size(); i++) {
      dm.addChoiceItem(accounts, (String)v.elementAt(i));
    }
    dm.addChoiceItem(accounts, "All accounts");
    TextField text = dm.addTextField("Text", "");
    TextField minAmount = dm.addTextField("Min amount", "");
    TextField maxAmount = dm.addTextField("Max amount", "");
    dm.addOKCancelButtons();
    dm.centerShow();
    Find f = null;
    if (dm.checkButtons()) {
      // Text, minimum and maximum are all read whatever Find by says; matches uses the amounts
      // only for Amount finds.
      f = new Find(dm.getSelectedChoiceItem(findBy), dm.getSelectedChoiceString(accounts),
                   dm.getUserText(text), dm.getUserDouble(minAmount), dm.getUserDouble(maxAmount));
    }
    dm.dispose();
    return f;
  }

  // Text finds look for the text in the field, case ignored; Amount finds take min <= |amount| <= max

  boolean matches(Transaction t) {
    // Both sides are lower-cased, so a search for "rent" finds "Rent"; an empty text matches every
    // transaction, since indexOf of "" is 0.
    String s = find.string.toLowerCase();
    if (find.findType == 0) return t.description.toLowerCase().indexOf(s) > -1;
    if (find.findType == 1) return t.reference.toLowerCase().indexOf(s) > -1;
    if (find.findType == 2) return t.category.name.toLowerCase().indexOf(s) > -1;
    // Any findType above 2 is an amount find on the absolute value: -25.00 matches with a minimum
    // of 20 and a maximum of 30.
    return Math.abs(t.amount) >= find.minAmount && Math.abs(t.amount) <= find.maxAmount;
  }

  // Process item events

  public void itemStateChanged(ItemEvent e) {
    iSelected2 = -1;
    // A deselect only records its row for keyReleased and never opens the options.
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      iSelected2 = ((Integer)e.getItem()).intValue();
      return;
    }
    if (itemLock) return;
    if (((Integer)e.getItem()).intValue() > -1) {
      iSelected = ((Integer)e.getItem()).intValue();
    }
    if (!checkSelectedItem()) return;
    // Stops the action event from the same gesture opening the options a second time.
    actionLock = true;
    if (JabpProperties.optionsDisplay == 1) {
      processEvent("");
    } else {
      displayPopupMenu();
      // The popup works on iSelected; a menu choice selects the row again through
      // checkSelectedItem.
      this.deselect(iSelected);
    }
  }

  // Process action events

  public void actionPerformed(ActionEvent e) {
    if (this.getSelectedIndex() > -1) {
      // For a menu event no row is selected any more, so iSelected keeps the row saved when the
      // popup opened.
      iSelected = this.getSelectedIndex();
    }
    if (!checkSelectedItem()) return;
    String eventSource = e.getSource().toString();
    int j = eventSource.indexOf("[");
    // "list" for this List and "menu" for a popup MenuItem, taken from AWT's default component
    // names in toString.
    eventSource = eventSource.substring(j + 1, j + 5);
    if (eventSource.equals("list") && !actionLock) {
      itemLock = true;
      if (JabpProperties.optionsDisplay == 1) {
        processEvent("");
      } else {
        displayPopupMenu();
        this.deselect(iSelected);
      }
    }
    if (eventSource.equals("menu")) {
      processEvent(((MenuItem)e.getSource()).getLabel());
    }
  }

  public void mouseClicked(MouseEvent e) {
    point = e.getPoint();
  }

  public void mouseEntered(MouseEvent e) {
    point = e.getPoint();
  }

  public void mouseExited(MouseEvent e) {
    point = e.getPoint();
  }

  public void mousePressed(MouseEvent e) {
    point = e.getPoint();
  }

  public void mouseReleased(MouseEvent e) {
    point = e.getPoint();
  }

  // Display the popup menu

  void displayPopupMenu() {
    // Only Edit and Cancel are offered; each reports back to actionPerformed.
    PopupMenu pm = new PopupMenu();
    MenuItem mi1 = new MenuItem("Edit");
    MenuItem mi2 = new MenuItem("Cancel");
    mi1.addActionListener(this);
    mi2.addActionListener(this);
    pm.add(mi1);
    pm.add(mi2);
    Jabp.fm.add(pm);
    int x = Jabp.fm.getInsets().left;
    // Offset by the frame's insets and the height of avhp, the header panel above this list.
    int y = Jabp.fm.getInsets().top + Jabp.fm.avhp.getBounds().height;
    if (point == null) {
      pm.show(Jabp.fm, x, y);
    } else {
      pm.show(Jabp.fm, x + point.x, y + point.y);
    }
  }

  // Process selected option

  void processEvent(String p) {
    if (p.equals("")) {
      DialogManager dm = new DialogManager("Options");
      dm.addButton("Edit");
      dm.addButton("Cancel");
      dm.centerShow();
      p = dm.checkButtonText();
      dm.dispose();
    }
    actionLock = false;
    itemLock = false;
    // The "No transactions found" row has nothing to edit.
    if (p.equals("Cancel") || order.size() == 0) {
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    if (p.equals("Edit")) {
      // The row maps through order to its match number, which gives the account name and
      // transaction index recorded when the list was built.
      int k = ((Integer)order.elementAt(iSelected)).intValue();
      Account a = Jabp.as.getAccount((String)names.elementAt(k));
      // The transactions view's own Edit, then the list is built again with the same Find.
      a.tv = new TransactionView(a);
      a.tv.editTransaction(((Integer)indexes.elementAt(k)).intValue());
      Jabp.fm.setFindView(find);
      return;
    }
    // Any other label ends with no row selected.
    if (this.isIndexSelected(iSelected)) this.deselect(iSelected);
    iSelected = -1;
  }

  // Check selected item

  boolean checkSelectedItem() {
    if (!this.isIndexSelected(iSelected)) this.select(iSelected);
    // AWT's getSelectedIndex returns -1 when several rows are selected, so that case clears every
    // selection.
    if (this.getSelectedIndex() > -1) {
      return true;
    } else {
      tm = new TimedMessage("Multiple items selected - try again");
      int[] iArray = this.getSelectedIndexes();
      for (int i = 0; i < iArray.length; i++) {
        this.deselect(iArray[i]);
      }
      return false;
    }
  }

  // Process key events (shortcut keys)

  public void keyReleased(KeyEvent e) {
    // Acts only after a deselect item event has stored a row.
    if (iSelected2 == -1) return;
    iSelected = iSelected2;
    // Any lower-case letter makes the stored row the only selection; only e then runs an option,
    // Edit.
    if (e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z') {
      if (this.getSelectedIndex() > -1) {
        this.deselect(this.getSelectedIndex());
      }
      this.select(iSelected);
    }
    if (e.getKeyChar() == 'e') {
      processEvent("Edit");
    }
  }

  public void keyPressed(KeyEvent e) {
    // Do nothing
  }

  public void keyTyped(KeyEvent e) {
    // Do nothing
  }

}
