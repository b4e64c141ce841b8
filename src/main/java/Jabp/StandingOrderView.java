/*
 * Presents the standing orders in `Jabp.sos` as one fixed-width text row each, and runs the user's
 * New, Edit, Delete, Sort and Process choices on them. Rows are built by `addStandingOrder`. Row
 * position comes from each order's stored index, counted from the bottom of the list. A selection
 * opens either a popup menu at the last mouse point or an options dialog, and `processEvent`
 * carries out the choice. The `actionLock` and `itemLock` flags keep a single click or
 * double-click from being handled twice. `processEvent` clears both flags.
 */
package Jabp;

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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

class StandingOrderView extends List implements ActionListener, ItemListener, MouseListener, KeyListener {
  StandingOrder so;
  boolean actionLock, itemLock;
  TimedMessage tm;
  UntimedMessage um;
  /**
   * `iSelected` is the row being acted on, or -1 for none. `iSelected2` is the row most recently
   * deselected, which `keyReleased` uses to pick the target of a keyboard shortcut.
   */
  int iSelected, iSelected2;
  NumberFormat nf;
  SimpleDateFormat sdf;
  Point point;
  String spaces = "                              ";

  StandingOrderView() {
    super(0, JabpProperties.multipleItemsFlag);

    setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));

    // A `dateType` outside 0 to 3 leaves `sdf` null.
    if (JabpProperties.dateType == 0) sdf = new SimpleDateFormat("dd/MM");
    if (JabpProperties.dateType == 1) sdf = new SimpleDateFormat("MM/dd");
    if (JabpProperties.dateType == 2) sdf = new SimpleDateFormat("dd/MM/yy");
    if (JabpProperties.dateType == 3) sdf = new SimpleDateFormat("MM/dd/yy");

    nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    if (JabpProperties.isGroupingUsed == 0) nf.setGroupingUsed(false); else nf.setGroupingUsed(true);

    actionLock = false;
    itemLock = false;
    iSelected = - 1;
    iSelected2 = - 1;
    addActionListener(this);
    if (JabpProperties.itemListenerFlag) addItemListener(this);
    addMouseListener(this);
    addKeyListener(this);

    // With no orders, the list holds one message row, which `processEvent` removes before the
    // first New order is added.
    if (Jabp.sos.size() == 0) {
      add("No standing orders set up");
      return;
    }

    um = new UntimedMessage("Getting standing orders...");

    // Fill the list with placeholders, then put each order at its position.
    Jabp.sos.openDataInputStream();
    // `replaceItem` needs the rows to exist already, because orders arrive in stream order and not
    // display order. Row = size - 1 - index, so with 3 orders index 0 lands in row 2 and index 2
    // in row 0.
    for (int i = 0; i < Jabp.sos.size(); i++) add(" ");
    for (int i = 0; i < Jabp.sos.size(); i++) {
      StandingOrder so2 = Jabp.sos.getNextStandingOrder();
      if (so2 == null) break;
      replaceItem(addStandingOrder(so2), Jabp.sos.size() - 1 - ((DateIndexPosition)Jabp.sos.ht.get(so2.name)).index);
    }
    Jabp.sos.closeDataInputStream();

    um.removeMessage();
  }

  /**
   * Builds one display row: date, name, amount, category, period letter, interval and account.
   * Each column is separated by `fillerSpace` blanks. The computed width only presizes the buffer.
   */
  String addStandingOrder(StandingOrder _so) {
    int width = 8 + JabpProperties.soNameWidth + JabpProperties.accountNameWidth + JabpProperties.numberWidth +
                JabpProperties.categoryWidth + JabpProperties.fillerSpace * 4 + 2;
    StringBuffer sb = new StringBuffer(width);
    String sSpace = spaces.substring(0, JabpProperties.fillerSpace);
    sb.append(sdf.format(_so.processingDate)); sb.append(sSpace);
    // Text fields are left-aligned by appending blanks and cutting to the column width, so longer
    // names are truncated.
    sb.append((_so.name + spaces).substring(0, JabpProperties.soNameWidth)); sb.append(sSpace);
    // The amount is right-aligned by prefixing blanks and keeping the last `numberWidth`
    // characters. For example, with `numberWidth` 10 and grouping off, 1234.5 becomes "1234.50"
    // and then "   1234.50".
    String correctAmount = (spaces + nf.format(_so.amount));
    sb.append(correctAmount.substring(correctAmount.length() - JabpProperties.numberWidth, correctAmount.length())); sb.append(sSpace);
    sb.append((_so.category.name + spaces).substring(0, JabpProperties.categoryWidth)); sb.append(sSpace);
    // Period codes 0 to 3 map to Y, M, W and D. Any other value adds neither a letter nor its
    // separator.
    if (_so.period == 0) {sb.append("Y"); sb.append(sSpace);}
    if (_so.period == 1) {sb.append("M"); sb.append(sSpace);}
    if (_so.period == 2) {sb.append("W"); sb.append(sSpace);}
    if (_so.period == 3) {sb.append("D"); sb.append(sSpace);}
    sb.append(_so.interval); sb.append(sSpace);
    sb.append((_so.account.name + spaces).substring(0, JabpProperties.accountNameWidth));
    return sb. toString();
  }

  /**
   * A deselect only records its row for `keyReleased`. A select is skipped while `itemLock` is set
   * by `actionPerformed`. Otherwise it sets `actionLock` so that the matching action event does
   * not open a second menu.
   */
  public void itemStateChanged(ItemEvent e) {
    iSelected2 = -1;
    if (e.getStateChange() == ItemEvent.DESELECTED) {iSelected2 = ((Integer)e.getItem()).intValue(); return;}
    if (itemLock) return;
    if (((Integer)e.getItem()).intValue() > - 1) iSelected = ((Integer)e.getItem()).intValue();
    if (! checkSelectedItem()) return;
    actionLock = true;
    if (JabpProperties.optionsDisplay == 1) {processEvent(""); return;}
    displayPopupMenu();
    deselect(iSelected);
  }

  /**
   * Handles both a double-click on the list and a popup menu choice. It tells them apart by the
   * four characters after "[" in the source's string form, which start with the AWT component name
   * ("list…" or "menu…").
   */
  public void actionPerformed(ActionEvent e) {
    if (getSelectedIndex() > - 1) iSelected = getSelectedIndex();
    if (! checkSelectedItem()) return;

    String source = e.getSource().toString();
    int pos = source.indexOf("[");
    String name = source.substring(pos + 1, pos + 5);
    if (name.equals("list") && (actionLock == false)) {
      itemLock = true;
      if (JabpProperties.optionsDisplay == 1) {processEvent(""); return;}
      displayPopupMenu();
      deselect(iSelected);
    }
    if (name.equals("menu")) processEvent(((MenuItem)e.getSource()).getLabel());
  }

  /**
   * Every mouse event stores its point so that `displayPopupMenu` can open the menu where the
   * mouse last was.
   */
  public void mouseClicked(MouseEvent e) {point = e.getPoint();}
  public void mouseEntered(MouseEvent e) {point = e.getPoint();}
  public void mouseExited(MouseEvent e) {point = e.getPoint();}
  public void mousePressed(MouseEvent e) {point = e.getPoint();}
  public void mouseReleased(MouseEvent e) {point = e.getPoint();}

  void displayPopupMenu() {
    PopupMenu pm = new PopupMenu();
    MenuItem miNew = new MenuItem("New");
    MenuItem miEdit = new MenuItem("Edit");
    MenuItem miDelete = new MenuItem("Delete");
    MenuItem miSort = new MenuItem("Sort");
    MenuItem miProcess = new MenuItem("Process");
    MenuItem miCancel = new MenuItem("Cancel");

    miNew.addActionListener(this);
    miEdit.addActionListener(this);
    miDelete.addActionListener(this);
    miSort.addActionListener(this);
    miProcess.addActionListener(this);
    miCancel.addActionListener(this);
    pm.add(miNew); pm.add(miEdit); pm.add(miDelete); pm.add(miSort); pm.add(miProcess); pm.add(miCancel);

    // The menu is shown on the main frame. Coordinates are offset by the frame's insets and by the
    // height of its `avhp` component; without a recorded point, the menu appears at that offset
    // alone.
    Jabp.fm.add(pm);
    int x = Jabp.fm.getInsets().left;
    int y = Jabp.fm.getInsets().top + Jabp.fm.avhp.getBounds().height;
    if (point == null) {pm.show(Jabp.fm, x, y); return;}
    x = x + point.x; y = y + point.y;
    pm.show(Jabp.fm, x, y);
  }

  /**
   * An empty `options` string asks for the choice through a modal dialog. Both locks are released
   * before any option runs, so later clicks are handled again.
   */
  void processEvent(String options) {
    if (options.equals("")) {
      DialogManager dm = new DialogManager("Options");
      dm.addButton("New");
      dm.addButton("Edit");
      dm.addButton("Delete");
      dm.addButton("Sort");
      dm.addButton("Process");
      dm.addButton("Cancel");
      dm.centerShow();
      options = dm.checkButtonText();
      dm.dispose();
    }
    actionLock = false;
    itemLock = false;

    if (options.equals("Cancel")) {deselect(iSelected); return;}

    if ((Jabp.sos.size() == 0) && (! options.equals("New"))) {tm = new TimedMessage("Please enter a standing order"); return;}

    if (options.equals("New")) {
      so = new StandingOrder();
      so = so.getUserInput();
      if (so == null) {deselect(iSelected); iSelected = -1; return;}
      if (Jabp.sos.size() == 0) remove(0);
      deselect(iSelected);
      Jabp.sos.addStandingOrder(so);
    }

    if (options.equals("Edit")) {
      String name = "";
      // Finds the order whose stored index matches the selected row by scanning every key,
      // reversing the row = size - 1 - index mapping.
      int index = Jabp.sos.size() - 1 - iSelected;
      for (Enumeration e = Jabp.sos.ht.keys(); e.hasMoreElements(); ) {
        name = ((String)e.nextElement());
        if (index == ((DateIndexPosition)Jabp.sos.ht.get(name)).index) break;
      }
      so = Jabp.sos.getStandingOrder(name);
      if (so == null) {deselect(iSelected); return;}

      so = so.editStandingOrder(so);
      if (so == null) {deselect(iSelected); iSelected = -1; return;}
      deselect(iSelected);

      // If the name has changed, the index entry is moved to the new name.
      if (! so.name.equals(name)) {
        if (Jabp.sos.ht.containsKey(so.name)) {tm = new TimedMessage("Standing Order " + so.name + " already exists"); return;}
        DateIndexPosition dip = (DateIndexPosition)Jabp.sos.ht.get(name);
        Jabp.sos.ht.remove(name);
        Jabp.sos.ht.put(so.name, dip);
      }

      Jabp.sos.setStandingOrder(so, true);
      select(iSelected);
    }

    if (options.equals("Delete")) {
      DialogManager dm = new DialogManager("Delete");
      dm.addCenteredText("Are you sure?");
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtonText().equals("Cancel")) {deselect(iSelected); iSelected = -1; return;}

      String name = "";
      int index = Jabp.sos.size() - 1 - iSelected;
      for (Enumeration e = Jabp.sos.ht.keys(); e.hasMoreElements(); ) {
        name = ((String)e.nextElement());
        if (index == ((DateIndexPosition)Jabp.sos.ht.get(name)).index) break;
      }
      so = Jabp.sos.getStandingOrder(name);
      if (so == null) {deselect(iSelected); iSelected = -1; return;}

      Jabp.sos.deleteStandingOrder(so);
      // Reselects the same row so the order that moved into it is highlighted, unless the deleted
      // row was the last one.
      if (iSelected < Jabp.sos.size()) select(iSelected); // i.e. only if not last item.
    }

    if (options.equals("Sort")) {
      um = new UntimedMessage("Getting standing orders...");
      Vector names = new Vector();
      Vector dates = new Vector();
      // Collects the names and dates from the index, so the index is sorted without reading the
      // orders themselves.
      for (Enumeration e = Jabp.sos.ht.keys(); e.hasMoreElements(); ) {
        String name = ((String)e.nextElement());
        names.addElement(name);
        dates.addElement(((DateIndexPosition)Jabp.sos.ht.get(name)).date);
      }
      um.removeMessage();
      um = new UntimedMessage("Sorting...");
      Sort.sortDateName(dates, names, 0, Jabp.sos.size() - 1, false);
      um.removeMessage();
      um = new UntimedMessage("Refreshing display...");
      removeAll();
      // Sorted entry i gets index i and is inserted at row 0. The last sorted entry therefore ends
      // on top, which matches the size - 1 - index row rule. The new indexes are then saved.
      for (int i = 0; i < Jabp.sos.size(); i++) {
        String name = (String)names.elementAt(i);
        DateIndexPosition dip = (DateIndexPosition)Jabp.sos.ht.get(name);
        dip.index = i;
        Jabp.sos.ht.remove(name);
        Jabp.sos.ht.put(name, dip);
        StandingOrder so1 = Jabp.sos.getStandingOrder(name);
        // If an order cannot be read, the loop stops early and `saveIndex` is skipped.
        if (so1 == null) {um.removeMessage(); return;}
        add(addStandingOrder(so1), 0);
      }
      Jabp.sos.saveIndex();
      um.removeMessage();
      select(0); deselect(0); // need to deselect first item.
    }

    if (options.equals("Process")) {
      DialogManager dm = new DialogManager("Specify date");
      Date actualDate = new Date();
      DateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy");
      DateFormat dfEndDate = new SimpleDateFormat("dd/MM/yyyy HH");
      TextField tfStartDate = dm.addTextField("Date", dfFull.format(actualDate));
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtons()) {
        Date date = null;
        // Appending " 02" and parsing with an hour field makes the end date 02:00 on the day
        // entered, not midnight.
        try {date = dfEndDate.parse(dm.getUserText(tfStartDate) + " 02");}
        catch (ParseException pe) {tm = new TimedMessage("Date error"); return;}
        Jabp.sos.processStandingOrders(date, false); refreshDisplay();
      }
    }

    // After any option, the acted-on row is cleared so the next event starts with no selection.
    if (isIndexSelected(iSelected)) deselect(iSelected);
    iSelected = -1;
  }

  /**
   * Rebuilds every row from the stream in the same way as the constructor, showing the message row
   * when there are no orders.
   */
  void refreshDisplay() {
    removeAll();
    if (Jabp.sos.size() == 0) {add("No standing orders set up"); return;}
    um = new UntimedMessage("Refreshing display");
    Jabp.sos.openDataInputStream();
    for (int i = 0; i < Jabp.sos.size(); i++) add(" ");
    for (int i = 0; i < Jabp.sos.size(); i++) {
      StandingOrder so1 = Jabp.sos.getNextStandingOrder();
      if (so1 == null) break;
      replaceItem(addStandingOrder(so1), Jabp.sos.size() - 1 - ((DateIndexPosition)Jabp.sos.ht.get(so1.name)).index);
    }
    Jabp.sos.closeDataInputStream();
    um.removeMessage();
  }

  /**
   * `getSelectedIndex` gives -1 when no row or several rows are selected. In that case all
   * selections are cleared and the caller stops.
   */
  boolean checkSelectedItem() {
    if (! isIndexSelected(iSelected)) select(iSelected);
    if (getSelectedIndex() > - 1) return true;
    tm = new TimedMessage("Multiple items selected - try again");
    int []a = getSelectedIndexes();
    for (int i = 0; i < a.length; i++) deselect(a[i]);
    return false;
  }

  /**
   * Acts on the row last deselected, since the key press has just changed the selection. A
   * lowercase letter reselects that row, and n, e, d, s and p run New, Edit, Delete, Sort and
   * Process.
   */
  public void keyReleased(KeyEvent e) {
    if (iSelected2 == - 1) return;
    iSelected = iSelected2;
    if ((e.getKeyChar() >= 'a') && (e.getKeyChar() <= 'z')) {
      if (getSelectedIndex() > - 1) deselect(getSelectedIndex());
      select(iSelected);
    }
    if (e.getKeyChar() == 'n') processEvent("New");
    if (e.getKeyChar() == 'e') processEvent("Edit");
    if (e.getKeyChar() == 'd') processEvent("Delete");
    if (e.getKeyChar() == 's') processEvent("Sort");
    if (e.getKeyChar() == 'p') processEvent("Process");
  }
  public void keyPressed(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}
}
