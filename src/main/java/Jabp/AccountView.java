/*
 * Shows the stored accounts as fixed-width rows of a java.awt.List and runs the Entries, New,
 * Edit, Delete and Sort actions on a chosen row. The constructor reads the accounts from Jabp.as
 * and sums their balances into totals. Later actions keep totals in step, and the footer panel
 * avhp2 displays them. A row can be chosen by an item event, an action event, a popup menu item or
 * a shortcut key; each path records the row in iSelected and ends in processEvent. Rows are in
 * reverse store order: store index i sits at row size-1-i.
 */
package Jabp;

import java.awt.BorderLayout;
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
import java.util.Vector;

// Create view of accounts

class AccountView extends List implements ActionListener,
                                          ItemListener,
                                          MouseListener,
                                          KeyListener {

  /**
   * The account the latest action worked on.
   */
  Account selectedAccount;
  /**
   * Running sums of open, current, today and reconciled over the accounts read; Balance also
   * changes them through Jabp.fm.av when transactions are added or removed.
   */
  Balance totals;
  TimedMessage tm;
  UntimedMessage um;
  /**
   * iSelected is the row chosen for the pending action, or -1; iSelected2 is the row last reported
   * as deselected, and keyReleased uses it as its target.
   */
  int iSelected, iSelected2;
  /**
   * actionLock is set once an item event has started handling a row, so the following action event
   * does not handle it again; itemLock works the other way round, and processEvent clears both.
   */
  boolean actionLock;
  boolean itemLock;
  NumberFormat nf;
  /**
   * Thirty spaces used for padding; names, fillers and numbers are cut from it, so a width larger
   * than it can pad makes substring throw.
   */
  String spaces = "                              ";
  /**
   * Last mouse position over the list, used to place the popup menu; null until the first mouse
   * event.
   */
  Point point;

  // Retrieve accounts

  AccountView() {
    // Multiple selection follows the property flag; checkSelectedItem deals with the case of
    // several selected rows.
    super(0, JabpProperties.multipleItemsFlag);
    this.setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
    // Amounts always show exactly two decimals, so 1234.5 formats as 1234.50, with grouping
    // separators unless isGroupingUsed is 0.
    nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    if (JabpProperties.isGroupingUsed == 0) {
      nf.setGroupingUsed(false);
    } else {
      nf.setGroupingUsed(true);
    }
    actionLock = false;
    itemLock = false;
    iSelected = -1;
    iSelected2 = -1;
    this.addActionListener(this);
    // Item events are optional; without them rows are chosen only through action events and keys.
    if (JabpProperties.itemListenerFlag) {
      this.addItemListener(this);
    }
    this.addMouseListener(this);
    this.addKeyListener(this);
    totals = new Balance();
    // With no accounts a single placeholder row is shown; checkFirstAccount and the New action
    // remove it at row 0 before the first account goes in.
    if (Jabp.as.size() == 0) {
      this.add("No accounts set up");
      return;
    }
    um = new UntimedMessage("Getting accounts...");
    Jabp.as.openDataInputStream();
    // Fill the list with blank rows first so that each account can be written straight into its
    // own row, whatever order the stream returns them in.
    for (int i = 0; i < Jabp.as.size(); i++) {
      this.add(" ");
    }
    for (int i = 0; i < Jabp.as.size(); i++) {
      Account a = Jabp.as.getNextAccount();
      // A failed read stops loading; rows not yet read stay blank and totals cover only the
      // accounts read so far.
      if (a == null) {
        Jabp.as.closeDataInputStream();
        um.removeMessage();
        return;
      }
      // Store index 0 lands on the bottom row: with 5 accounts, index 0 goes to row 4 and index 4
      // to row 0.
      this.replaceItem(addAccount(a), Jabp.as.size() - 1 - ((Position)Jabp.as.ht.get(a.name)).index);
      totals.open += a.open;
      totals.current += a.current;
      totals.today += a.today;
      totals.reconciled += a.reconciled;
    }
    Jabp.as.closeDataInputStream();
    um.removeMessage();
  }

  // New user - set up first account

  void checkFirstAccount() {
    // Runs only for a new user and repeats the input dialog until an account is entered, because
    // cancelling returns null.
    if (Jabp.as.size() > 0) return;
    do {
      tm = new TimedMessage("Please set up your first account");
      selectedAccount = new Account();
      selectedAccount = selectedAccount.getUserInput();
    } while (selectedAccount == null);
    // Drops the placeholder row that the constructor added.
    this.remove(0);
    Jabp.as.addAccount(selectedAccount);
    tm = new TimedMessage("Account " + selectedAccount.name + " added");
    totals.open += selectedAccount.open;
    totals.current += selectedAccount.current;
    totals.today += selectedAccount.today;
    totals.reconciled += selectedAccount.reconciled;
    // Refills the footer so that it shows the new totals.
    Jabp.fm.avhp2.addTotals("Account");
    Jabp.fm.show();
  }

  // Create account line for account view

  String addAccount(Account a) {
    // Columns are the name, then the optional opening, current, today and reconciled amounts, with
    // a filler after each column except the last.
    int width = JabpProperties.accountNameWidth + JabpProperties.numberWidth * 4
              + JabpProperties.fillerSpace * 4;
    StringBuffer sb = new StringBuffer(width);
    String l = "";
    String f = spaces.substring(0, JabpProperties.fillerSpace);
    // Pad the name with spaces and cut it to the column width, so long names are truncated and
    // short ones filled.
    l = a.name + spaces;
    sb.append(l.substring(0, JabpProperties.accountNameWidth));
    sb.append(f);
    if (JabpProperties.showOpeningBalance == 1) {
      // Numbers are right-aligned by prefixing spaces and keeping the last numberWidth characters:
      // with numberWidth 10, "1,234.50" gets two leading spaces, and a longer number loses its
      // leading digits.
      l = spaces + nf.format(a.open);
      sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
      sb.append(f);
    }
    // The current balance column is left out on screens no wider than 320.
    if (FrameManager.screenSize.width > 320) {
      l = spaces + nf.format(a.current);
      sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
      sb.append(f);
    }
    l = spaces + nf.format(a.today);
    sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
    sb.append(f);
    l = spaces + nf.format(a.reconciled);
    sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
    return sb.toString();
  }

  // Process item events

  public void itemStateChanged(ItemEvent e) {
    // A deselect only records the row for keyReleased and never starts an action.
    iSelected2 = -1;
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      iSelected2 = ((Integer)e.getItem()).intValue();
      return;
    }
    // Skip when actionPerformed has already handled this selection.
    if (itemLock) return;
    // An index of -1 keeps the previous iSelected.
    if (((Integer)e.getItem()).intValue() > -1) {
      iSelected = ((Integer)e.getItem()).intValue();
    }
    if (!checkSelectedItem()) return;
    // Mark the row as handled so that an action event for the same row is ignored.
    actionLock = true;
    // An optionsDisplay of 1 asks through a button dialog; any other value uses a popup menu,
    // whose choice comes back later through actionPerformed.
    if (JabpProperties.optionsDisplay == 1) {
      processEvent("");
    } else {
      displayPopupMenu();
      // The popup returns at once, so the highlight is cleared now; checkSelectedItem reselects
      // iSelected when the menu item fires.
      this.deselect(iSelected);
    }
  }

  // Process action events

  public void actionPerformed(ActionEvent e) {
    // Take the selected row when there is one; after the popup deselected the row, menu item
    // events find nothing selected and keep the earlier iSelected.
    if (this.getSelectedIndex() > -1) {
      iSelected = this.getSelectedIndex();
    }
    if (!checkSelectedItem()) return;
    // Identifies the source from its toString, which holds the AWT component name after "[", such
    // as "list0" or "menuitem0"; the four characters taken give "list" or "menu".
    String eventSource = e.getSource().toString();
    int j = eventSource.indexOf("[");
    eventSource = eventSource.substring(j + 1, j + 5);
    // A double-click or Enter on a row; skipped when itemStateChanged already handled the row,
    // otherwise itemLock stops a later item event from repeating it.
    if (eventSource.equals("list") && !actionLock) {
      itemLock = true;
      if (JabpProperties.optionsDisplay == 1) {
        processEvent("");
      } else {
        displayPopupMenu();
        this.deselect(iSelected);
      }
    }
    // Popup choice: the item's label is the option name passed to processEvent.
    if (eventSource.equals("menu")) {
      processEvent(((MenuItem)e.getSource()).getLabel());
    }
  }

  /**
   * Each mouse callback stores the position, so the popup appears near the last pointer position.
   */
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
    // A new menu is built and added to the frame on each call, and each of its items reports back
    // to actionPerformed.
    PopupMenu pm = new PopupMenu();
    MenuItem mi1 = new MenuItem("Entries");
    MenuItem mi2 = new MenuItem("New");
    MenuItem mi3 = new MenuItem("Edit");
    MenuItem mi4 = new MenuItem("Delete");
    MenuItem mi5 = new MenuItem("Sort");
    MenuItem mi6 = new MenuItem("Cancel");
    mi1.addActionListener(this);
    mi2.addActionListener(this);
    mi3.addActionListener(this);
    mi4.addActionListener(this);
    mi5.addActionListener(this);
    mi6.addActionListener(this);
    pm.add(mi1);
    pm.add(mi2);
    pm.add(mi3);
    pm.add(mi4);
    pm.add(mi5);
    pm.add(mi6);
    Jabp.fm.add(pm);
    // The position is in frame coordinates: the left inset, and the top inset plus the header
    // panel height, which is where the list starts, then offset by the pointer position.
    int x = Jabp.fm.getInsets().left;
    int y = Jabp.fm.getInsets().top + Jabp.fm.avhp.getBounds().height;
    // Before any mouse event the menu opens at the top-left corner of the list.
    if (point == null) {
      pm.show(Jabp.fm, x, y);
    } else {
      pm.show(Jabp.fm, x + point.x, y + point.y);
    }
  }

  // Process selected option

  void processEvent(String p) {
    // An empty option means ask: the options dialog waits for a button, and that button's label
    // becomes the option.
    if (p.equals("")) {
      DialogManager dm = new DialogManager("Options");
      dm.addButton("Entries");
      dm.addButton("New");
      dm.addButton("Edit");
      dm.addButton("Delete");
      dm.addButton("Sort");
      dm.addButton("Cancel");
      dm.centerShow();
      p = dm.checkButtonText();
      dm.dispose();
    }
    // Both locks are released here, so the next selection can start a new action.
    actionLock = false;
    itemLock = false;
    if (p.equals("Cancel")) {
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    // Only New is allowed while there are no accounts, so the placeholder row is never treated as
    // an account.
    if ((Jabp.as.size() == 0) && !p.equals("New")) {
      tm = new TimedMessage("Please enter an account");
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    if (p.equals("Entries")) {
      String ks = "";
      Enumeration enumeration = Jabp.as.ht.keys();
      // Turn the row back into a store index, the inverse of the constructor's placement, and
      // search the keys for the account holding that index.
      int i = Jabp.as.size() - 1 - iSelected;
      while (enumeration.hasMoreElements()) {
        ks = (String)enumeration.nextElement();
        if (i == ((Position)Jabp.as.ht.get(ks)).index) break;
      }
      selectedAccount = Jabp.as.getAccount(ks);
      if (selectedAccount == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // Replace the account screen with this account's transaction list, plus a header and a
      // footer showing its balances.
      Jabp.fm.hideComponents();
      if (FrameManager.screenSize.width > 320) {
        Jabp.fm.setTitle("Jabp: " + "Transactions for " + selectedAccount.name);
      } else {
        Jabp.fm.setTitle("Jabp: " + selectedAccount.name);
      }
      selectedAccount.tv = new TransactionView(selectedAccount);
      Jabp.fm.tvhp = new HeaderPanel();
      Jabp.fm.tvhp2 = new HeaderPanel();
      Jabp.fm.tvhp.addLabel("Transaction");
      Jabp.fm.tvhp2.addBalances(selectedAccount);
      Jabp.fm.add(BorderLayout.CENTER, selectedAccount.tv);
      Jabp.fm.add(BorderLayout.NORTH, Jabp.fm.tvhp);
      Jabp.fm.add(BorderLayout.SOUTH, Jabp.fm.tvhp2);
      Jabp.fm.tvhp.setVisible(true);
      Jabp.fm.tvhp2.setVisible(true);
      selectedAccount.tv.setVisible(true);
      Jabp.fm.show();
      selectedAccount.tv.requestFocus();
    }
    if (p.equals("New")) {
      selectedAccount = new Account();
      selectedAccount = selectedAccount.getUserInput();
      if (selectedAccount == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // The placeholder row must go before the first real account is shown.
      if (Jabp.as.size() == 0) {
        remove(0);
      }
      this.deselect(iSelected);
      // Names are the store's keys, so a duplicate name is refused.
      if (Jabp.as.ht.containsKey(selectedAccount.name)) {
        tm = new TimedMessage("Account " + selectedAccount.name + " already exists");
        iSelected = -1;
        return;
      }
      Jabp.as.addAccount(selectedAccount);
      tm = new TimedMessage("Account " + selectedAccount.name + " added");
      totals.open += selectedAccount.open;
      totals.current += selectedAccount.current;
      totals.today += selectedAccount.today;
      totals.reconciled += selectedAccount.reconciled;
      // The footer is removed, refilled with the new totals and added back so that the layout
      // picks up the change.
      Jabp.fm.remove(Jabp.fm.avhp2);
      Jabp.fm.avhp2.addTotals("Account");
      Jabp.fm.add(BorderLayout.SOUTH, Jabp.fm.avhp2);
      Jabp.fm.show();
    }
    if (p.equals("Edit")) {
      String ks = "";
      Enumeration enumeration = Jabp.as.ht.keys();
      int i = Jabp.as.size() - 1 - iSelected;
      while (enumeration.hasMoreElements()) {
        ks = (String)enumeration.nextElement();
        if (i == ((Position)Jabp.as.ht.get(ks)).index) break;
      }
      selectedAccount = Jabp.as.getAccount(ks);
      if (selectedAccount == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // Keep the old balances so that totals can be moved by the difference: a current of 100
      // edited to 150 adds 50.
      Balance oldBalance = new Balance();
      oldBalance.open = selectedAccount.open;
      oldBalance.current = selectedAccount.current;
      oldBalance.today = selectedAccount.today;
      oldBalance.reconciled = selectedAccount.reconciled;
      selectedAccount = selectedAccount.editAccount(selectedAccount);
      if (selectedAccount == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // A rename moves everything keyed by the old name: transactions and standing orders are
      // rewritten and reloaded, the standing order view is dropped, and the Position is rekeyed
      // with its index kept, so the row stays put.
      if (!selectedAccount.name.equals(ks)) {
        if (Jabp.as.ht.containsKey(selectedAccount.name)) {
          tm = new TimedMessage("Account " + selectedAccount.name + " already exists");
          return;
        }
        Jabp.ts.updateTransactionFile(ks, selectedAccount.name, true);
        Jabp.ts = new TransactionStore(Jabp.jabpFile);
        Jabp.sos.updateStandingOrderFile(ks, selectedAccount.name, true);
        Jabp.sos = new StandingOrderStore(Jabp.jabpFile);
        Jabp.sos.sortStandingOrders();
        Jabp.fm.sov = null;
        Position temp = (Position)Jabp.as.ht.get(ks);
        Jabp.as.ht.remove(ks);
        Jabp.as.ht.put(selectedAccount.name, temp);
      }
      Jabp.as.setAccount(selectedAccount, true);
      totals.open += selectedAccount.open - oldBalance.open;
      totals.current += selectedAccount.current - oldBalance.current;
      totals.today += selectedAccount.today - oldBalance.today;
      totals.reconciled += selectedAccount.reconciled - oldBalance.reconciled;
      Jabp.fm.remove(Jabp.fm.avhp2);
      Jabp.fm.avhp2.addTotals("Account");
      Jabp.fm.add(BorderLayout.SOUTH, Jabp.fm.avhp2);
      Jabp.fm.show();
      this.select(iSelected);
    }
    if (p.equals("Delete")) {
      // Deleting needs confirmation; any answer other than Cancel goes ahead.
      DialogManager dm = new DialogManager("Delete");
      dm.addCenteredText("Are you sure?");
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtonText().equals("Cancel")) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      String ks = "";
      Enumeration enumeration = Jabp.as.ht.keys();
      int i = Jabp.as.size() - 1 - iSelected;
      while (enumeration.hasMoreElements()) {
        ks = (String)enumeration.nextElement();
        if (i == ((Position)Jabp.as.ht.get(ks)).index) break;
      }
      selectedAccount = Jabp.as.getAccount(ks);
      if (selectedAccount == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // Builds the account's transaction index in order to count its transactions.
      selectedAccount.ti = new TransactionIndex(selectedAccount);
      // Accounts that still have transactions or standing orders cannot be deleted.
      if (selectedAccount.ti.size() > 0) {
        tm = new TimedMessage("Cannot delete - there are transactions");
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // Scans every standing order for one that uses this account.
      enumeration = Jabp.sos.ht.keys();
      while (enumeration.hasMoreElements()) {
        StandingOrder so = Jabp.sos.getStandingOrder((String)enumeration.nextElement());
        if ((so != null) && so.account.name.equals(selectedAccount.name)) {
          tm = new TimedMessage("Cannot delete - there are standing orders");
          this.deselect(iSelected);
          iSelected = -1;
          return;
        }
      }
      // Take the account's balances out of totals before deleting it.
      totals.open -= selectedAccount.open;
      totals.current -= selectedAccount.current;
      totals.today -= selectedAccount.today;
      totals.reconciled -= selectedAccount.reconciled;
      Jabp.as.deleteAccount(selectedAccount);
      selectedAccount.ti.deleteIndexFile(selectedAccount);
      Jabp.fm.remove(Jabp.fm.avhp2);
      Jabp.fm.avhp2.addTotals("Account");
      Jabp.fm.add(BorderLayout.SOUTH, Jabp.fm.avhp2);
      Jabp.fm.show();
      if (iSelected < Jabp.as.size()) this.select(iSelected);
    }
    if (p.equals("Sort")) {
      um = new UntimedMessage("Getting accounts...");
      // Collect every account name from the store's keys.
      Vector groupVector = new Vector();
      String nextKey;
      Enumeration enumeration = Jabp.as.ht.keys();
      while (enumeration.hasMoreElements()) {
        nextKey = (String)enumeration.nextElement();
        groupVector.addElement(nextKey);
      }
      um.removeMessage();
      um = new UntimedMessage("Sorting...");
      // Sorts the names over positions 0 to size-1.
      Sort.sortString(groupVector, 0, Jabp.as.size() - 1, true);
      um.removeMessage();
      um = new UntimedMessage("Refreshing display...");
      // Rebuild the list: each name's Position gets its rank i, and its row is inserted at the
      // top, so rank i ends at row size-1-i, the mapping the other actions use.
      this.removeAll();
      for (int i = 0; i < Jabp.as.size(); i++) {
        String ks = (String)groupVector.elementAt(i);
        Position temp = (Position)Jabp.as.ht.get(ks);
        temp.index = i;
        Jabp.as.ht.remove(ks);
        Jabp.as.ht.put(ks, temp);
        Account nextAccount = Jabp.as.getAccount(ks);
        // A failed read stops the rebuild with only part of the list shown.
        if (nextAccount == null) {
          um.removeMessage();
          return;
        }
        this.add(addAccount(nextAccount), 0);
      }
      um.removeMessage();
      this.select(0);
      this.deselect(0);
    }
    // Each action ends with no row chosen.
    if (this.isIndexSelected(iSelected)) this.deselect(iSelected);
    iSelected = -1;
  }

  // Check selected item

  boolean checkSelectedItem() {
    // Make sure the recorded row is selected, then rely on getSelectedIndex, which returns -1 when
    // none or more than one row is selected.
    if (!this.isIndexSelected(iSelected)) this.select(iSelected);
    if (this.getSelectedIndex() > -1) {
      return true;
    } else {
      // Several rows are selected: clear them all and return false so that the caller does
      // nothing.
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
    // Acts only after an item event has reported a deselection, and then acts on that row.
    if (iSelected2 == -1) return;
    iSelected = iSelected2;
    // Any lowercase letter moves the single selection to the row; n, e, d and s are letters too,
    // so they select the row before running their action.
    if (e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z') {
      if (this.getSelectedIndex() > -1) {
        this.deselect(this.getSelectedIndex());
      }
      this.select(iSelected);
    }
    // Key 1 opens the row's transactions.
    if (e.getKeyChar() == '1') {
      this.select(iSelected);
      processEvent("Entries");
    }
    if (e.getKeyChar() == 'n') {
      processEvent("New");
    }
    if (e.getKeyChar() == 'e') {
      processEvent("Edit");
    }
    if (e.getKeyChar() == 'd') {
      processEvent("Delete");
    }
    if (e.getKeyChar() == 's') {
      processEvent("Sort");
    }
  }

  public void keyPressed(KeyEvent e) {
    // Do nothing
  }

  public void keyTyped(KeyEvent e) {
    // Do nothing
  }

}
