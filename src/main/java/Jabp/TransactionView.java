/*
 * An AWT list that shows one account's transactions as fixed-width text rows and, in split mode,
 * the splits of one Split transaction, and runs the New, Edit, Delete and Splits options on the
 * chosen row. A selection comes in through an item event, an action event or a shortcut key and is
 * kept in iSelected. The option is then picked from a popup menu or a button dialog and dispatched
 * by processEvent to the transaction or split handlers. Those handlers post changes through
 * Jabp.ts and Jabp.cs and keep each transfer's other side in step, matched by uniqueID and negated
 * amount. splitFlag, st and tIndex are set by showSplits and must stay set until Done clears split
 * mode.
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Vector;

// Create view of one account's transactions, or of one Split transaction's splits

class TransactionView extends List implements ActionListener,
                                              ItemListener,
                                              MouseListener,
                                              KeyListener {

  /**
   * The account shown; its index a.ti maps row numbers to stored transactions.
   */
  Account a;
  /**
   * The transaction last read or built by the new, edit or delete handlers, shared between their
   * steps.
   */
  Transaction t;
  // the Split transaction shown while splitFlag is set, and its index in a.ti
  Transaction st;
  int tIndex;
  /**
   * Set while splits are shown; it chooses the option list and routes processEvent to
   * processSplitEvent.
   */
  boolean splitFlag;
  TimedMessage tm;
  UntimedMessage um;
  /**
   * iSelected is the row the next option acts on, -1 for none; iSelected2 is the row named by the
   * latest item event if that event was a deselect, else -1.
   */
  int iSelected, iSelected2;
  /**
   * actionLock is set when an item event has already opened the options, so the following list
   * action event does not open them again; itemLock is the reverse guard. processEvent clears
   * both.
   */
  boolean actionLock;
  boolean itemLock;
  NumberFormat nf;
  SimpleDateFormat sdf;
  /**
   * Thirty blanks: the padding source for left, right and the column filler, so fillerSpace must
   * not exceed 30.
   */
  String spaces = "                              ";
  /**
   * Last mouse position within this list, used only to place the popup menu.
   */
  Point point;

  // Retrieve transactions, newest first: index i of a.ti is row i

  TransactionView(Account a) {
    // The second argument turns on multiple selection when the property asks for it;
    // checkSelectedItem deals with several rows being selected.
    super(0, JabpProperties.multipleItemsFlag);
    this.setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
    // dateType picks day-first or month-first, with or without a two-digit year; for 25 March,
    // type 1 gives 03/25 and type 2 gives 25/03/yy.
    if (JabpProperties.dateType == 0) sdf = new SimpleDateFormat("dd/MM");
    if (JabpProperties.dateType == 1) sdf = new SimpleDateFormat("MM/dd");
    if (JabpProperties.dateType == 2) sdf = new SimpleDateFormat("dd/MM/yy");
    if (JabpProperties.dateType == 3) sdf = new SimpleDateFormat("MM/dd/yy");
    nf = NumberFormat.getInstance();
    // Amounts always show two decimals, so 12.5 is shown as 12.50.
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
    // The list listens to its own events; menu items added later report to it too.
    this.addActionListener(this);
    // Without the item listener, options open only from the list's action event, which AWT sends
    // on a double click or Enter.
    if (JabpProperties.itemListenerFlag) {
      this.addItemListener(this);
    }
    this.addMouseListener(this);
    this.addKeyListener(this);
    this.a = a;
    // A fresh index is built before the first refresh reads it.
    a.ti = new TransactionIndex(a);
    refreshDisplay();
  }

  // Re-sort the index and show at most transactionsToShow rows

  void refreshDisplay() {
    // Sorting first makes row i show index i of a.ti, which the edit, delete and splits options
    // rely on when they use iSelected.
    a.ti.sortTransactions(a);
    this.removeAll();
    if (a.ti.size() == 0) {
      // The placeholder row can still be selected; processEvent refuses every option but New while
      // the account is empty.
      this.add("No transactions");
      return;
    }
    um = new UntimedMessage("Refreshing display...");
    for (int i = 0; i < a.ti.size() && i < JabpProperties.transactionsToShow; i++) {
      Transaction t1 = a.ti.getTransactionSummary(a, i);
      // A missing summary ends the listing early instead of adding a blank row.
      if (t1 == null) break;
      this.add(addTransaction(t1));
    }
    um.removeMessage();
  }

  // Create transaction line, in the columns of HeaderPanel's Transaction heading

  String addTransaction(Transaction t) {
    // f is fillerSpace blanks placed between columns.
    String f = spaces.substring(0, JabpProperties.fillerSpace);
    StringBuffer sb = new StringBuffer();
    sb.append(sdf.format(t.transactionDate));
    sb.append(f);
    sb.append(left(t.description, JabpProperties.descriptionWidth));
    sb.append(f);
    sb.append(left(t.reference, JabpProperties.referenceWidth));
    sb.append(f);
    sb.append(right(t.amount));
    sb.append(f);
    sb.append(left(t.category.name, JabpProperties.categoryWidth));
    return sb.toString();
  }

  // Create split line, in the columns of HeaderPanel's Split heading

  String addSplit(Split sp) {
    String f = spaces.substring(0, JabpProperties.fillerSpace);
    return left(sp.description, JabpProperties.descriptionWidth) + f + right(sp.amount) + f
         + left(sp.category.name, JabpProperties.categoryWidth);
  }

  // Pad or cut to the width (at most 30), and right-align an amount in numberWidth

  String left(String s, int width) {
    // For example, "Rent" at width 6 gives "Rent  ", and "Electricity" gives "Electr".
    return (s + spaces).substring(0, width);
  }

  String right(double d) {
    // Leading blanks are added, then the last numberWidth characters are kept: 1234.5 with
    // grouping and width 10 becomes "  1,234.50"; a longer number loses its leading characters.
    String l = spaces + nf.format(d);
    return l.substring(l.length() - JabpProperties.numberWidth);
  }

  // Process item events

  public void itemStateChanged(ItemEvent e) {
    // Only a deselect leaves a row in iSelected2, so keyReleased ignores keys unless the latest
    // item event was a deselect.
    iSelected2 = -1;
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      // For a List, AWT reports the row index as an Integer item.
      iSelected2 = ((Integer)e.getItem()).intValue();
      return;
    }
    if (itemLock) return;
    if (((Integer)e.getItem()).intValue() > -1) {
      iSelected = ((Integer)e.getItem()).intValue();
    }
    if (!checkSelectedItem()) return;
    // optionsDisplay 1 opens the button dialog; otherwise the popup opens, and its choice returns
    // through actionPerformed with iSelected still set.
    actionLock = true;
    if (JabpProperties.optionsDisplay == 1) {
      processEvent("");
    } else {
      displayPopupMenu();
      // Only the highlight is cleared; iSelected keeps the row for the menu choice.
      this.deselect(iSelected);
    }
  }

  // Process action events

  public void actionPerformed(ActionEvent e) {
    // A menu action leaves no list selection, so iSelected from the earlier event is kept.
    if (this.getSelectedIndex() > -1) {
      iSelected = this.getSelectedIndex();
    }
    if (!checkSelectedItem()) return;
    // The source kind is read from the four characters after the first '[' of toString, the start
    // of AWT's default component name, such as list0 or menuitem2.
    String eventSource = e.getSource().toString();
    int j = eventSource.indexOf("[");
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
      // A menu item's label is the option name.
      processEvent(((MenuItem)e.getSource()).getLabel());
    }
  }

  /**
   * Every mouse event records its position; only displayPopupMenu reads it.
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

  // The options of the transaction rows, or of the split rows

  String[] options() {
    if (splitFlag) return new String[] {"New", "Edit", "Delete", "Done"};
    return new String[] {"New", "Edit", "Delete", "Splits", "Cancel"};
  }

  // Display the popup menu

  void displayPopupMenu() {
    PopupMenu pm = new PopupMenu();
    String[] o = options();
    for (int i = 0; i < o.length; i++) {
      MenuItem mi = new MenuItem(o[i]);
      mi.addActionListener(this);
      pm.add(mi);
    }
    // The popup must belong to the frame before it can be shown there.
    Jabp.fm.add(pm);
    // point is in list coordinates, so the frame's left inset and top inset plus the header
    // panel's height are added, treating the list as placed just below that panel.
    int x = Jabp.fm.getInsets().left;
    int y = Jabp.fm.getInsets().top + Jabp.fm.tvhp.getBounds().height;
    if (point == null) {
      // With no mouse event yet, the menu opens at the list's top-left corner.
      pm.show(Jabp.fm, x, y);
    } else {
      pm.show(Jabp.fm, x + point.x, y + point.y);
    }
  }

  // Process selected option

  void processEvent(String p) {
    // An empty option means none was chosen yet: the label of the dialog button pressed becomes
    // the option.
    if (p.equals("")) {
      DialogManager dm = new DialogManager("Options");
      String[] o = options();
      for (int i = 0; i < o.length; i++) {
        dm.addButton(o[i]);
      }
      dm.centerShow();
      p = dm.checkButtonText();
      dm.dispose();
    }
    // The locks are cleared here so the next selection can open the options again.
    actionLock = false;
    itemLock = false;
    if (p.equals("Cancel")) {
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    if (splitFlag) {
      processSplitEvent(p);
    } else {
      // Every option except New needs at least one transaction.
      if ((a.ti.size() == 0) && !p.equals("New")) {
        tm = new TimedMessage("Please enter a transaction");
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      if (p.equals("New")) {
        newTransaction();
      }
      if (p.equals("Edit")) {
        editTransaction(iSelected);
      }
      if (p.equals("Delete")) {
        deleteTransaction(iSelected);
      }
      if (p.equals("Splits")) {
        if (a.ti.getTransactionSummary(a, iSelected).category.name.equals("Split")) {
          showSplits(iSelected);
        } else {
          tm = new TimedMessage("Not a Split transaction");
        }
      }
    }
    // Refreshing replaces the rows, so the row is deselected only if it is still selected.
    if (this.isIndexSelected(iSelected)) this.deselect(iSelected);
    iSelected = -1;
  }

  // New transaction; a transfer posts its other side, a Split one goes to its splits

  void newTransaction() {
    // A null result means the user cancelled, and nothing is posted.
    t = new Transaction().getUserInput(a, JabpProperties.showLastEntry);
    if (t == null) return;
    if (t.category.name.equals("Transfer")) {
      // If the other side cannot be built, neither side is posted; otherwise it is posted first
      // and its account recorded in t.transferAccount.
      Transaction t2 = t.getTransferTransaction(t);
      if (t2 == null) return;
      t.transferAccount = t2.account;
      Jabp.ts.postTransaction(t2);
    }
    Jabp.ts.postTransaction(t);
    // Still unsorted, so the new transaction is the last index; Done re-sorts.
    if (t.category.name.equals("Split")) {
      showSplits(a.ti.size() - 1);
      return;
    }
    refreshDisplay();
  }

  // Edit option for the transaction at this index of a.ti

  void editTransaction(int index) {
    t = a.ti.getTransaction(a, index);
    if (t == null) return;
    boolean wasTransfer = t.category.name.equals("Transfer");
    boolean wasSplit = t.category.name.equals("Split");
    // The old amount and transfer account are kept because, after the edit changes t, the old
    // other side is found by them.
    double oldAmount = t.amount;
    Account ta = t.transferAccount;
    // The old effect comes off before the dialog and goes back on if the edit is cancelled, so
    // balances are never counted twice.
    Jabp.ts.transactionEffect(t, false);
    if (t.editTransaction(t) == null) {
      Jabp.ts.transactionEffect(t, true);
      return;
    }
    boolean isTransfer = t.category.name.equals("Transfer");
    Transaction t2 = null;
    if (isTransfer && !wasTransfer) {
      t2 = t.getTransferTransaction(t);
      if (t2 == null) {
        // Nothing saved: the stored transaction's effect goes back on.
        t = a.ti.getTransaction(a, index);
        Jabp.ts.transactionEffect(t, true);
        return;
      }
      t.transferAccount = t2.account;
    }
    // The edited transaction is stored before its new effect is applied.
    a.ti.setTransaction(t, index);
    Jabp.ts.transactionEffect(t, true);
    if (t2 != null) Jabp.ts.postTransaction(t2);
    // No longer a transfer: the old other side holds the negated old amount (an old -50.00 is
    // matched as +50.00) and is deleted.
    if (wasTransfer && !isTransfer) deleteOtherSide(ta, t.uniqueID, -oldAmount);
    if (wasTransfer && isTransfer) {
      // Still a transfer: the other side is made to mirror the new amount, date, description and
      // reference, with its own effect taken off and put back.
      int i = otherSide(ta, t.uniqueID, -oldAmount);
      if (i > -1) {
        t2 = ta.ti.getTransaction(ta, i);
        Jabp.ts.transactionEffect(t2, false);
        t2.amount = -t.amount;
        t2.transactionDate = t.transactionDate;
        t2.description = t.description;
        t2.reference = t.reference;
        ta.ti.setTransaction(t2, i);
        Jabp.ts.transactionEffect(t2, true);
      }
    }
    // The balance flag is checked again if the transaction is a Split one before or after the
    // edit.
    if (wasSplit || t.category.name.equals("Split")) checkSplits(t);
    refreshDisplay();
  }

  // Delete a transaction, with the other side of it and of its transfer splits

  void deleteTransaction(int index) {
    DialogManager dm = new DialogManager("Delete");
    dm.addCenteredText("Are you sure?");
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtonText().equals("Cancel")) return;
    t = a.ti.getTransaction(a, index);
    if (t == null) return;
    Jabp.ts.transactionEffect(t, false);
    a.ti.deleteTransaction(index);
    // Every other side is matched by this transaction's uniqueID and the negated amount of the
    // transfer or the transfer split.
    if (t.category.name.equals("Transfer")) deleteOtherSide(t.transferAccount, t.uniqueID, -t.amount);
    for (int i = 0; i < t.ss.size(); i++) {
      Split sp = t.ss.getSplit(i);
      if (sp.category.name.equals("Transfer")) deleteOtherSide(sp.transferAccount, t.uniqueID, -sp.amount);
    }
    // With a Split transaction deleted, no split remains to be out of balance.
    if (t.category.name.equals("Split")) Jabp.balancedSplitFlag = true;
    refreshDisplay();
  }

  // Index in acc's transactions of a transfer's other side: same uniqueID, this amount; else -1

  int otherSide(Account acc, long id, double amount) {
    // The account's index is rebuilt so the search sees its stored transactions, and
    // deleteOtherSide uses the same index for the delete.
    acc.ti = new TransactionIndex(acc);
    for (int i = 0; i < acc.ti.size(); i++) {
      Transaction t2 = acc.ti.getTransaction(acc, i);
      // Splits of one transaction share its uniqueID, so the amount tells their other sides apart;
      // each other side was stored with the exact negated amount, so == finds it.
      if ((t2 != null) && (t2.uniqueID == id) && (t2.amount == amount)
          && t2.category.name.equals("Transfer")) return i;
    }
    return -1;
  }

  void deleteOtherSide(Account acc, long id, double amount) {
    int i = otherSide(acc, id, amount);
    // A missing other side is ignored.
    if (i < 0) return;
    Jabp.ts.transactionEffect(acc.ti.getTransaction(acc, i), false);
    acc.ti.deleteTransaction(i);
  }

  // Splits of the Split transaction at this index, under the Split heading

  void showSplits(int index) {
    // tIndex and st are set before splitFlag, because processSplitEvent uses them for every split
    // option.
    tIndex = index;
    st = a.ti.getTransaction(a, index);
    splitFlag = true;
    // The header switches to the split columns before the rows are replaced.
    Jabp.fm.tvhp.addLabel("Split");
    Jabp.fm.show();
    refreshSplits();
    checkSplits(st);
  }

  void refreshSplits() {
    this.removeAll();
    if (st.ss.size() == 0) {
      this.add("No splits");
      return;
    }
    // Row i is split i, so iSelected serves directly as the split index.
    for (int i = 0; i < st.ss.size(); i++) {
      this.add(addSplit(st.ss.getSplit(i)));
    }
  }

  // The warning flag: true exactly when a Split transaction's splits add up to it to the cent

  void checkSplits(Transaction t) {
    double total = 0;
    for (int i = 0; i < t.ss.size(); i++) {
      total += t.ss.getSplit(i).amount;
    }
    // Non-Split transactions always count as balanced; cent rounding lets splits of -60.00 and
    // -40.00 match -100.00 even when the double sum is slightly off.
    Jabp.balancedSplitFlag = !t.category.name.equals("Split")
                             || Math.round(total * 100) == Math.round(t.amount * 100);
  }

  // Split options: each change saves the transaction and moves the split's category

  void processSplitEvent(String p) {
    // Leaving split mode restores the transaction header and re-sorts the rows.
    if (p.equals("Done")) {
      splitFlag = false;
      Jabp.fm.tvhp.addLabel("Transaction");
      Jabp.fm.show();
      refreshDisplay();
      return;
    }
    if ((st.ss.size() == 0) && !p.equals("New")) {
      tm = new TimedMessage("Please enter a split");
      return;
    }
    Split sp = null;
    if (p.equals("New")) {
      // Offered: what is left of the transaction's amount
      double total = 0;
      for (int i = 0; i < st.ss.size(); i++) {
        total += st.ss.getSplit(i).amount;
      }
      Split sp2 = new Split();
      // For example, a -100.00 transaction with one -60.00 split offers -40.00.
      sp2.amount = st.amount - total;
      sp2.category = new Category("None");
      sp = getUserSplit("New split", sp2);
      if (sp == null) return;
      st.ss.addSplit(sp);
    }
    if (p.equals("Edit")) {
      sp = getUserSplit("Edit split", st.ss.getSplit(iSelected));
      if (sp == null) return;
      // The old split's effect, and any transfer other side, comes off only after the dialog is
      // confirmed.
      splitEffect(st.ss.getSplit(iSelected), false);
      st.ss.setSplit(sp, iSelected);
    }
    if (p.equals("Delete")) {
      DialogManager dm = new DialogManager("Delete");
      dm.addCenteredText("Are you sure?");
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtonText().equals("Cancel")) return;
      splitEffect(st.ss.getSplit(iSelected), false);
      st.ss.deleteSplit(iSelected);
    }
    // The transaction is saved at tIndex after each change; a.ti is re-sorted only by
    // refreshDisplay, which runs on Done.
    a.ti.setTransaction(st, tIndex);
    // After a delete the effect is already off, so only a new or edited split gets its effect
    // applied.
    if (sp != null) splitEffect(sp, true);
    refreshSplits();
    checkSplits(st);
  }

  // Put a split's effect on its category, or take it off; a transfer split's other side goes
  // with it

  void splitEffect(Split sp, boolean add) {
    // The category is read by name, its balance changed, then stored back in Jabp.cs.
    Category c = Jabp.cs.getCategory(sp.category.name);
    if (add) c.addSplitToBalance(sp); else c.subtractSplitFromBalance(sp);
    Jabp.cs.setCategory(c, false);
    if (!sp.category.name.equals("Transfer")) return;
    if (!add) {
      // Removal finds the other side by the transaction's uniqueID and the negated split amount.
      deleteOtherSide(sp.transferAccount, st.uniqueID, -sp.amount);
      return;
    }
    // The other side mirrors the split in its account with the amount negated, shares the
    // transaction's uniqueID so otherSide can find it later, and points back at this account.
    Transaction t2 = new Transaction();
    t2.account = sp.transferAccount;
    t2.description = sp.description;
    t2.amount = -sp.amount;
    t2.reference = st.reference;
    t2.category = Jabp.cs.getCategory("Transfer");
    t2.transactionDate = st.transactionDate;
    t2.transferAccount = a;
    t2.uniqueID = st.uniqueID;
    Jabp.ts.postTransaction(t2);
  }

  // Split dialog: Description, Amount, DR/CR, Category (all but Split), Account for a Transfer

  Split getUserSplit(String title, Split sp) {
    DialogManager dm = new DialogManager(title);
    TextField tfDescription = dm.addTextField("Description", sp.description);
    // The amount is shown unsigned; its sign is set by DR/CR, Debit meaning negative, and a zero
    // amount keeps Debit selected.
    TextField tfAmount = dm.addTextField("Amount", nf.format(Math.abs(sp.amount)));
    Choice cDebitOrCredit = dm.addChoice("DR/CR");
    dm.addChoiceItem(cDebitOrCredit, "Debit");
    dm.addChoiceItem(cDebitOrCredit, "Credit");
    if (sp.amount > 0) dm.setSelectedChoice(cDebitOrCredit, 1);
    Choice cCategory = dm.addChoice("Category");
    Vector v = new Vector();
    for (Enumeration e = Jabp.cs.ht.keys(); e.hasMoreElements();) {
      String s = (String)e.nextElement();
      // Split is left out, so a split cannot be given the Split category.
      if (!s.equals("Split")) v.addElement(s);
    }
    Sort.sortString(v, 0, v.size() - 1, false);
    for (int i = 0; i < v.size(); i++) {
      dm.addChoiceItem(cCategory, (String)v.elementAt(i));
    }
    dm.setSelectedChoice(cCategory, sp.category.name);
    // The account choice is always shown but read only for a Transfer split.
    Choice cAccount = dm.addChoice("Account");
    v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String)e.nextElement());
    }
    Sort.sortString(v, 0, v.size() - 1, false);
    for (int i = 0; i < v.size(); i++) {
      dm.addChoiceItem(cAccount, (String)v.elementAt(i));
    }
    if (sp.transferAccount != null) dm.setSelectedChoice(cAccount, sp.transferAccount.name);
    dm.addOKCancelButtons();
    dm.centerShow();
    // Cancelling returns null, and the caller then changes nothing.
    if (!dm.checkButtons()) {
      dm.dispose();
      return null;
    }
    Split sp2 = new Split();
    // A new split is always built and linked to st; an edit replaces the old split instead of
    // changing it.
    sp2.transaction = st;
    sp2.description = dm.getUserText(tfDescription);
    // For example, Debit with 25.00 entered gives -25.0.
    if (dm.getSelectedChoiceItem(cDebitOrCredit) == 0) {
      sp2.amount = -dm.getUserDouble(tfAmount);
    } else {
      sp2.amount = dm.getUserDouble(tfAmount);
    }
    sp2.category = Jabp.cs.getCategory(dm.getSelectedChoiceString(cCategory));
    if (sp2.category.name.equals("Transfer")) {
      sp2.transferAccount = Jabp.as.getAccount(dm.getSelectedChoiceString(cAccount));
    }
    dm.dispose();
    return sp2;
  }

  // Check selected item

  boolean checkSelectedItem() {
    // The remembered row is selected again, because the popup path or a refresh may have cleared
    // its highlight.
    if (!this.isIndexSelected(iSelected)) this.select(iSelected);
    // AWT returns -1 here when no row or several rows are selected, so in multiple mode this check
    // catches a second selection.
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
    if (iSelected2 == -1) return;
    iSelected = iSelected2;
    // Any letter moves the highlight to the row being acted on; only n, e and d run an option,
    // going straight to processEvent without the options dialog and to the split handler in split
    // mode.
    if (e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z') {
      if (this.getSelectedIndex() > -1) {
        this.deselect(this.getSelectedIndex());
      }
      this.select(iSelected);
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
  }

  public void keyPressed(KeyEvent e) {
    // Do nothing
  }

  public void keyTyped(KeyEvent e) {
    // Do nothing
  }

}
