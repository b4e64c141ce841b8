/*
 * Shows every category as one fixed-width row in an AWT List, and lets the user add, edit, delete
 * and sort categories through a popup menu, an options dialog or single-letter keys. The
 * constructor reads the categories from the shared store in Jabp.cs. It also builds a running
 * Balance in totals, which each later change adjusts before the footer is redrawn. Rows run in
 * reverse store order: category index i sits on row size - 1 - i, and selectedName and the Sort
 * rebuild both depend on that rule. Item and action events both lead to processEvent, and
 * actionLock and itemLock keep one click from opening the options twice.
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

// Create view of categories

class CategoryView extends List implements ActionListener,
                                           ItemListener,
                                           MouseListener,
                                           KeyListener {

  /**
   * The category read from the store or from the dialog by the last New, Edit or Delete.
   */
  Category selectedCategory;
  /**
   * Sums of open, current, today and reconciled over all categories; each change adds or subtracts
   * its own amounts here instead of summing the store again.
   */
  Balance totals;
  TimedMessage tm;
  UntimedMessage um;
  /**
   * iSelected is the row the options act on, -1 when none; iSelected2 is the row of the last
   * deselect item event, which keyReleased uses as its target.
   */
  int iSelected, iSelected2;
  /**
   * actionLock is set by itemStateChanged and checked in actionPerformed, itemLock the other way
   * round, so only the first handler for a click opens the options; processEvent clears both.
   */
  boolean actionLock;
  boolean itemLock;
  NumberFormat nf;
  /**
   * Thirty spaces used to pad names and right-align numbers, so fillerSpace, and categoryNameWidth
   * for a short name, must not exceed 30.
   */
  String spaces = "                              ";
  /**
   * Last mouse position over the list, used to place the popup menu; null until the first mouse
   * event.
   */
  Point point;

  // Retrieve categories

  CategoryView() {
    // multipleItemsFlag decides whether several rows can be selected at once, a case
    // checkSelectedItem refuses.
    super(0, JabpProperties.multipleItemsFlag);
    this.setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
    nf = NumberFormat.getInstance();
    // Amounts always show two decimals, so 12.5 appears as 12.50; grouping separators follow
    // isGroupingUsed.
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
    if (JabpProperties.itemListenerFlag) {
      this.addItemListener(this);
    }
    this.addMouseListener(this);
    this.addKeyListener(this);
    totals = new Balance();
    // An empty store gets one placeholder row, which the first New removes before the store adds a
    // real row.
    if (Jabp.cs.size() == 0) {
      this.add("No categories set up");
      return;
    }
    um = new UntimedMessage("Getting categories...");
    Jabp.cs.openDataInputStream();
    // Blank rows are made first because categories arrive in file order, but each one goes to a
    // row fixed by its index, and replaceItem needs that row to exist already.
    for (int i = 0; i < Jabp.cs.size(); i++) {
      this.add(" ");
    }
    for (int i = 0; i < Jabp.cs.size(); i++) {
      Category c = Jabp.cs.getNextCategory();
      // A failed read stops the load, leaving the rows not yet read blank.
      if (c == null) {
        um.removeMessage();
        return;
      }
      // Category index i goes on row size - 1 - i, as CategoryStore expects.
      this.replaceItem(addCategory(c), Jabp.cs.size() - 1 - ((Position)Jabp.cs.ht.get(c.name)).index);
      totals.open += c.open;
      totals.current += c.current;
      totals.today += c.today;
      totals.reconciled += c.reconciled;
    }
    Jabp.cs.closeDataInputStream();
    um.removeMessage();
  }

  // Create category line for category view, in the columns of HeaderPanel's Category heading

  String addCategory(Category c) {
    // Name column, then an optional opening-balance column, then the current balance, each
    // separated by fillerSpace spaces; width is only the buffer's starting capacity.
    int width = JabpProperties.categoryNameWidth + JabpProperties.numberWidth * 2
              + JabpProperties.fillerSpace * 2;
    StringBuffer sb = new StringBuffer(width);
    String l = "";
    String f = spaces.substring(0, JabpProperties.fillerSpace);
    // Padding and then cutting gives exactly categoryNameWidth characters: with width 10, "Food"
    // becomes "Food" plus six spaces, and a longer name is cut short.
    l = c.name + spaces;
    sb.append(l.substring(0, JabpProperties.categoryNameWidth));
    sb.append(f);
    if (JabpProperties.showOpeningBalance == 1) {
      // Prefixing spaces and keeping the last numberWidth characters right-aligns the number, so
      // with numberWidth 10 and comma grouping, 1234.5 becomes "1,234.50" with two leading spaces.
      l = spaces + nf.format(c.open);
      sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
      sb.append(f);
    }
    l = spaces + nf.format(c.current);
    sb.append(l.substring(l.length() - JabpProperties.numberWidth, l.length()));
    return sb.toString();
  }

  // Process item events

  public void itemStateChanged(ItemEvent e) {
    // Every item event clears iSelected2, so keyReleased acts only when the last item event was a
    // deselect.
    iSelected2 = -1;
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      // A deselect only records its row for keyReleased and never opens the options.
      iSelected2 = ((Integer)e.getItem()).intValue();
      return;
    }
    // Set when actionPerformed has already opened the options for this click.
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
      // The popup works on iSelected, so the visible selection can be dropped here; a menu choice
      // selects the row again through checkSelectedItem.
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
    // Keeps the four characters after the first "[" of the source's toString; AWT's default names
    // make this "list" for this List and "menu" for a MenuItem from the popup.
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

  /**
   * Every mouse handler stores the position, so the popup opens where the pointer last was.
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
    // Each item reports to actionPerformed, whose "menu" branch passes the item's label to
    // processEvent.
    PopupMenu pm = new PopupMenu();
    MenuItem mi1 = new MenuItem("New");
    MenuItem mi2 = new MenuItem("Edit");
    MenuItem mi3 = new MenuItem("Delete");
    MenuItem mi4 = new MenuItem("Sort");
    MenuItem mi5 = new MenuItem("Cancel");
    mi1.addActionListener(this);
    mi2.addActionListener(this);
    mi3.addActionListener(this);
    mi4.addActionListener(this);
    mi5.addActionListener(this);
    pm.add(mi1);
    pm.add(mi2);
    pm.add(mi3);
    pm.add(mi4);
    pm.add(mi5);
    Jabp.fm.add(pm);
    int x = Jabp.fm.getInsets().left;
    // Offsets past the frame's insets and the header panel above the list, so a point in list
    // coordinates maps into frame coordinates.
    int y = Jabp.fm.getInsets().top + Jabp.fm.cvhp.getBounds().height;
    if (point == null) {
      pm.show(Jabp.fm, x, y);
    } else {
      pm.show(Jabp.fm, x + point.x, y + point.y);
    }
  }

  // Process selected option

  void processEvent(String p) {
    // An empty label means the options dialog is shown; the text of the clicked button then picks
    // the branch below, just as a menu label or a shortcut does.
    if (p.equals("")) {
      DialogManager dm = new DialogManager("Options");
      dm.addButton("New");
      dm.addButton("Edit");
      dm.addButton("Delete");
      dm.addButton("Sort");
      dm.addButton("Cancel");
      dm.centerShow();
      p = dm.checkButtonText();
      dm.dispose();
    }
    // Clearing both locks here lets the next click open the options again, whichever path led
    // here.
    actionLock = false;
    itemLock = false;
    if (p.equals("Cancel")) {
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    // Only New can work without categories; the other options need a selected category.
    if ((Jabp.cs.size() == 0) && !p.equals("New")) {
      tm = new TimedMessage("Please enter a category");
      this.deselect(iSelected);
      iSelected = -1;
      return;
    }
    if (p.equals("New")) {
      selectedCategory = new Category();
      selectedCategory = selectedCategory.getUserInput();
      if (selectedCategory == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      if (Jabp.cs.size() == 0) {
        // Drops the "No categories set up" row before the store adds the first real row.
        remove(0);
      }
      this.deselect(iSelected);
      // Names are the store's Hashtable keys, so a duplicate is refused before anything is
      // written.
      if (Jabp.cs.ht.containsKey(selectedCategory.name)) {
        tm = new TimedMessage("Category " + selectedCategory.name + " already exists");
        iSelected = -1;
        return;
      }
      // The store adds the row to this view.
      Jabp.cs.addCategory(selectedCategory);
      tm = new TimedMessage("Category " + selectedCategory.name + " added");
      totals.open += selectedCategory.open;
      totals.current += selectedCategory.current;
      totals.today += selectedCategory.today;
      totals.reconciled += selectedCategory.reconciled;
      showTotals();
    }
    if (p.equals("Edit")) {
      // Maps the selected row to a category name through the reversed row order.
      String ks = selectedName();
      selectedCategory = Jabp.cs.getCategory(ks);
      // Kept before editing so the totals move only by the change: current 100.00 edited to 150.00
      // adds 50.00.
      Balance oldBalance = new Balance();
      oldBalance.open = selectedCategory.open;
      oldBalance.current = selectedCategory.current;
      oldBalance.today = selectedCategory.today;
      oldBalance.reconciled = selectedCategory.reconciled;
      selectedCategory = selectedCategory.editCategory(selectedCategory);
      if (selectedCategory == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // A rename rewrites the transaction and standing order files under the new name and reloads
      // both stores; the same Position moves to the new key, so the row does not move.
      if (!selectedCategory.name.equals(ks)) {
        // Refused renames return before setCategory, so the edited values are not stored.
        if (isInternal(ks)) {
          tm = new TimedMessage("Category " + ks + " cannot be renamed");
          return;
        }
        if (Jabp.cs.ht.containsKey(selectedCategory.name)) {
          tm = new TimedMessage("Category " + selectedCategory.name + " already exists");
          return;
        }
        Jabp.ts.updateTransactionFile(ks, selectedCategory.name, false);
        Jabp.ts = new TransactionStore(Jabp.jabpFile);
        Jabp.sos.updateStandingOrderFile(ks, selectedCategory.name, false);
        Jabp.sos = new StandingOrderStore(Jabp.jabpFile);
        Jabp.sos.sortStandingOrders();
        // Drops the frame's standing-order view, which was built from the store replaced above.
        Jabp.fm.sov = null;
        Position temp = (Position)Jabp.cs.ht.get(ks);
        Jabp.cs.ht.remove(ks);
        Jabp.cs.ht.put(selectedCategory.name, temp);
      }
      Jabp.cs.setCategory(selectedCategory, true);
      totals.open += selectedCategory.open - oldBalance.open;
      totals.current += selectedCategory.current - oldBalance.current;
      totals.today += selectedCategory.today - oldBalance.today;
      totals.reconciled += selectedCategory.reconciled - oldBalance.reconciled;
      showTotals();
      this.select(iSelected);
    }
    if (p.equals("Delete")) {
      // Confirmation comes first; the internal and in-use checks run only after OK.
      DialogManager dm = new DialogManager("Delete");
      dm.addCenteredText("Are you sure?");
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtonText().equals("Cancel")) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      String ks = selectedName();
      selectedCategory = Jabp.cs.getCategory(ks);
      if (selectedCategory == null) {
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      if (isInternal(ks)) {
        tm = new TimedMessage("Category " + ks + " cannot be deleted");
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      // Checked last because it reads the transactions of every account and every standing order.
      if (isInUse(ks)) {
        tm = new TimedMessage("Cannot delete - category " + ks + " is in use");
        this.deselect(iSelected);
        iSelected = -1;
        return;
      }
      totals.open -= selectedCategory.open;
      totals.current -= selectedCategory.current;
      totals.today -= selectedCategory.today;
      totals.reconciled -= selectedCategory.reconciled;
      // The store removes the row from this view.
      Jabp.cs.deleteCategory(selectedCategory);
      showTotals();
      // Once the row is gone, the same row number shows the entry that followed it; when the
      // deleted row was the last one, nothing is selected.
      if (iSelected < Jabp.cs.size()) this.select(iSelected);
    }
    if (p.equals("Sort")) {
      um = new UntimedMessage("Getting categories...");
      Vector groupVector = new Vector();
      // Only the names are sorted; each Position gets its new index while the rows are rebuilt.
      Enumeration enumeration = Jabp.cs.ht.keys();
      while (enumeration.hasMoreElements()) {
        groupVector.addElement((String)enumeration.nextElement());
      }
      um.removeMessage();
      um = new UntimedMessage("Sorting...");
      Sort.sortString(groupVector, 0, Jabp.cs.size() - 1, true);
      um.removeMessage();
      um = new UntimedMessage("Refreshing display...");
      this.removeAll();
      for (int i = 0; i < Jabp.cs.size(); i++) {
        String ks = (String)groupVector.elementAt(i);
        Position temp = (Position)Jabp.cs.ht.get(ks);
        // The key's Position takes its sorted place as its index: with keys A, B and C, A gets 0
        // and C gets 2.
        temp.index = i;
        Category nextCategory = Jabp.cs.getCategory(ks);
        if (nextCategory == null) {
          um.removeMessage();
          return;
        }
        // Inserting at the top puts index 0 in the bottom row, which keeps row = size - 1 - index.
        this.add(addCategory(nextCategory), 0);
      }
      um.removeMessage();
      this.select(0);
      this.deselect(0);
    }
    // Every branch that reaches here ends with no row selected and no row pending.
    if (this.isIndexSelected(iSelected)) this.deselect(iSelected);
    iSelected = -1;
  }

  // Name of the category on the selected row

  String selectedName() {
    String ks = "";
    Enumeration enumeration = Jabp.cs.ht.keys();
    // Row 0 holds the last index: with five categories, row 0 gives index 4 and row 4 gives index
    // 0.
    int i = Jabp.cs.size() - 1 - iSelected;
    while (enumeration.hasMoreElements()) {
      ks = (String)enumeration.nextElement();
      // A linear search of the keys; the loop ends on the key whose Position.index equals the
      // row's index.
      if (i == ((Position)Jabp.cs.ht.get(ks)).index) break;
    }
    return ks;
  }

  // The program relies on these by name, and CategoryStore makes them again

  boolean isInternal(String name) {
    // Edit refuses to rename these and Delete refuses to delete them.
    return name.equals("Transfer") || name.equals("Split") || name.equals("None");
  }

  // Is the category named by a transaction, a split or a standing order?

  boolean isInUse(String name) {
    um = new UntimedMessage("Checking transactions...");
    // Each account with transactions in the store is checked, including the category of every
    // split; the first match ends the scan.
    Enumeration enumeration = Jabp.ts.ht.keys();
    while (enumeration.hasMoreElements()) {
      Account a = Jabp.as.getAccount((String)enumeration.nextElement());
      TransactionIndex ti = new TransactionIndex(a);
      for (int i = 0; i < ti.size(); i++) {
        Transaction t = ti.getTransaction(a, i);
        if (t == null) continue;
        boolean found = t.category.name.equals(name);
        for (int j = 0; j < t.ss.size(); j++) {
          found = found || t.ss.getSplit(j).category.name.equals(name);
        }
        if (found) {
          um.removeMessage();
          return true;
        }
      }
    }
    boolean found = false;
    // Standing orders are read in sequence from their stream, stopping at the first one whose
    // category has this name.
    Jabp.sos.openDataInputStream();
    for (int i = 0; i < Jabp.sos.size() && !found; i++) {
      StandingOrder so = Jabp.sos.getNextStandingOrder();
      found = (so != null) && so.category.name.equals(name);
    }
    Jabp.sos.closeDataInputStream();
    um.removeMessage();
    return found;
  }

  // Redraw the totals footer

  void showTotals() {
    // The footer panel is taken out, refilled and put back at the bottom, and show lays the frame
    // out again.
    Jabp.fm.remove(Jabp.fm.cvhp2);
    Jabp.fm.cvhp2.addTotals("Category");
    Jabp.fm.add(BorderLayout.SOUTH, Jabp.fm.cvhp2);
    Jabp.fm.show();
  }

  // Check selected item

  boolean checkSelectedItem() {
    // Makes sure the row in iSelected is selected, for events where the list no longer shows it as
    // selected.
    if (!this.isIndexSelected(iSelected)) this.select(iSelected);
    // AWT's getSelectedIndex returns -1 when several rows are selected, so that case lands in the
    // else branch, which clears every selection.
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
    // Any lower-case letter makes the row in iSelected2 the only selection; then n, e, d and s run
    // New, Edit, Delete and Sort on it.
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
