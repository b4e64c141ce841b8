/*
 * The application's main window. Its constructor fixes the frame size, capped at 640 by 480, and
 * builds a menu bar. Every menu item reports to actionPerformed, which picks a handler by the
 * item's label. The handlers work on the shared stores held as statics on Jabp and on the current
 * base file Jabp.jabpFile. They then change which panels show in the frame's BorderLayout regions
 * by hiding every child and adding or re-showing the chosen view's panels. Account, category,
 * standing order and currency views are built once and reused until set to null; transaction and
 * find views are built afresh on each call; every exit path runs closeFiles before System.exit.
 */
package Jabp;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One object is both the window listener and the listener for every menu item, so all menu
 * commands and the close box arrive here.
 */
class FrameManager extends Frame implements WindowListener, ActionListener {

  /**
   * Cached account view, rebuilt by setAccountView only when null; its selectedAccount is the
   * account that transactions, import, export, go-to and future balance start from.
   */
  AccountView av;
  CategoryView cv;
  StandingOrderView sov;
  TransactionView tv;
  CurrencyView ccv;
  FindView fv;
  /**
   * avhp and cvhp are the label headers added to North when their views are first built; avhp2 and
   * cvhp2 hold totals and are refilled on every switch; tvhp and tvhp2 are replaced by each
   * transaction view.
   */
  HeaderPanel avhp, avhp2, cvhp, cvhp2, tvhp, tvhp2;
  /**
   * Holds the most recent timed message; each new message replaces the reference.
   */
  TimedMessage tm;
  UntimedMessage um;
  ObjectInputStream ois;
  ObjectOutputStream oos;
  Account account;
  Transaction t;
  /**
   * Static so getScreenSize can fill it before the frame is sized; after capping it drives the
   * frame size, getPreferredSize, the font choice and the transaction title.
   */
  static Dimension screenSize;
  Font font;
  /**
   * Results of the last future balance calculation, summed with today's balance for display.
   */
  double futureOrders, futureTransactions;

  FrameManager(String s) {
    super(s);
    setResizable(false);
    // Must run before setSize, because it fills screenSize, which is null until then.
    getScreenSize();
    setSize(screenSize);
    // The width tested is the capped one, so a 320-pixel or narrower screen gets 11 point and
    // anything wider gets 12 point.
    if (screenSize.width > 320) {
      font = new Font("sansserif", JabpProperties.fontWeight, 12);
    } else {
      font = new Font("sansserif", JabpProperties.fontWeight, 11);
    }
    setFont(font);
    addWindowListener(this);
    // The menu is built before show so the first display already has its menu bar.
    createMenu();
    show();
  }

  /**
   * Each item's label doubles as its command key in actionPerformed, so renaming a label here
   * without changing the matching string there silently disables that item.
   */
  void createMenu() {
    MenuBar mb = new MenuBar();
    mb.setFont(font);
    setMenuBar(mb);
    // File menu
    Menu fileMenu = new Menu("File");
    MenuItem newItem = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));
    MenuItem openItem = new MenuItem("Open", new MenuShortcut(KeyEvent.VK_O));
    MenuItem importItem = new MenuItem("Import", new MenuShortcut(KeyEvent.VK_I));
    MenuItem exportItem = new MenuItem("Export", new MenuShortcut(KeyEvent.VK_X));
    MenuItem splitItem = new MenuItem("Split Files", new MenuShortcut(KeyEvent.VK_Z));
    MenuItem closeItem = new MenuItem("Close", new MenuShortcut(KeyEvent.VK_E));
    newItem.addActionListener(this);
    openItem.addActionListener(this);
    importItem.addActionListener(this);
    exportItem.addActionListener(this);
    splitItem.addActionListener(this);
    closeItem.addActionListener(this);
    fileMenu.add(newItem);
    fileMenu.add(openItem);
    fileMenu.add(importItem);
    fileMenu.add(exportItem);
    fileMenu.add(splitItem);
    fileMenu.add(closeItem);
    mb.add(fileMenu);
    // View menu
    Menu viewMenu = new Menu("View");
    MenuItem accountsItem = new MenuItem("Accounts", new MenuShortcut(KeyEvent.VK_A));
    MenuItem categoriesItem = new MenuItem("Categories", new MenuShortcut(KeyEvent.VK_C));
    MenuItem sosItem = new MenuItem("Standing Orders", new MenuShortcut(KeyEvent.VK_S));
    MenuItem transactionsItem = new MenuItem("Transactions", new MenuShortcut(KeyEvent.VK_T));
    MenuItem currenciesItem = new MenuItem("Currencies", new MenuShortcut(KeyEvent.VK_L));
    MenuItem findItem = new MenuItem("Find", new MenuShortcut(KeyEvent.VK_F));
    MenuItem gotoItem = new MenuItem("Go to", new MenuShortcut(KeyEvent.VK_G));
    accountsItem.addActionListener(this);
    categoriesItem.addActionListener(this);
    sosItem.addActionListener(this);
    transactionsItem.addActionListener(this);
    currenciesItem.addActionListener(this);
    findItem.addActionListener(this);
    gotoItem.addActionListener(this);
    viewMenu.add(accountsItem);
    viewMenu.add(categoriesItem);
    viewMenu.add(sosItem);
    viewMenu.add(transactionsItem);
    viewMenu.add(currenciesItem);
    viewMenu.add(findItem);
    viewMenu.add(gotoItem);
    mb.add(viewMenu);
    // Tools menu
    Menu toolsMenu = new Menu("Tools");
    MenuItem preferencesItem = new MenuItem("Preferences", new MenuShortcut(KeyEvent.VK_Q));
    MenuItem compressItem = new MenuItem("Compress", new MenuShortcut(KeyEvent.VK_K));
    MenuItem reGenItem = new MenuItem("Regenerate", new MenuShortcut(KeyEvent.VK_R));
    MenuItem passwordItem = new MenuItem("Password", new MenuShortcut(KeyEvent.VK_P));
    MenuItem futureItem = new MenuItem("Future Balance", new MenuShortcut(KeyEvent.VK_B));
    MenuItem infoItem = new MenuItem("Information", new MenuShortcut(KeyEvent.VK_W));
    MenuItem aboutItem = new MenuItem("About", new MenuShortcut(KeyEvent.VK_Y));
    preferencesItem.addActionListener(this);
    compressItem.addActionListener(this);
    reGenItem.addActionListener(this);
    passwordItem.addActionListener(this);
    futureItem.addActionListener(this);
    infoItem.addActionListener(this);
    aboutItem.addActionListener(this);
    toolsMenu.add(preferencesItem);
    toolsMenu.add(compressItem);
    toolsMenu.add(reGenItem);
    toolsMenu.add(passwordItem);
    toolsMenu.add(futureItem);
    toolsMenu.add(infoItem);
    toolsMenu.add(aboutItem);
    mb.add(toolsMenu);
  }

  /**
   * The ifs are independent rather than chained, but the labels are distinct, so exactly one
   * handler runs for a given item.
   */
  public void actionPerformed(ActionEvent evt) {
    // This warning fires before any command whenever the flag is false, whatever item was chosen.
    if (Jabp.balancedSplitFlag == false) {
      tm = new TimedMessage("Warning: unbalanced Split transaction");
    }
    // The cast holds because this listener is only added to menu items.
    MenuItem mi = (MenuItem) evt.getSource();
    if (mi.getLabel().equals("New")) {
      newFiles();
    }
    if (mi.getLabel().equals("Open")) {
      openFiles();
    }
    if (mi.getLabel().equals("Import")) {
      setImportFile();
    }
    if (mi.getLabel().equals("Export")) {
      setExportFile();
    }
    if (mi.getLabel().equals("Split Files")) {
      splitFiles();
    }
    if (mi.getLabel().equals("Close")) {
      // Close saves and writes the check file through closeFiles, then ends the process.
      closeFiles();
      System.exit(0);
    }
    if (mi.getLabel().equals("Accounts")) {
      setAccountView();
    }
    if (mi.getLabel().equals("Categories")) {
      setCategoryView();
    }
    if (mi.getLabel().equals("Standing Orders")) {
      setStandingOrderView();
    }
    if (mi.getLabel().equals("Transactions")) {
      setTransactionView();
    }
    if (mi.getLabel().equals("Currencies")) {
      setCurrencyView();
    }
    if (mi.getLabel().equals("Find")) {
      // Null starts the find view with no prior search.
      setFindView(null);
    }
    if (mi.getLabel().equals("Go to")) {
      goToChosenAccount();
    }
    if (mi.getLabel().equals("Preferences")) {
      setPreferences();
    }
    if (mi.getLabel().equals("Compress")) {
      compressFiles();
    }
    if (mi.getLabel().equals("Regenerate")) {
      reGenerate();
    }
    if (mi.getLabel().equals("Password")) {
      setPassword();
    }
    if (mi.getLabel().equals("Future Balance")) {
      calculateFuture();
    }
    if (mi.getLabel().equals("Information")) {
      showInformation();
    }
    if (mi.getLabel().equals("About")) {
      DialogManager dm = new DialogManager("About Jabp");
      dm.addText("Jabp beta version " + Jabp.version);
      dm.addText("(c) Sam Example 2002");
      dm.addText("http://www.budgetapp.example");
      dm.addText("email author@budgetapp.example");
      dm.addButton("OK");
      dm.centerShow();
      dm.dispose();
    }
  }

  // New option
  void newFiles() {
    // Null means the dialog was cancelled, and the current files stay open.
    File f = getNewFileName();
    if (f == null) {
      tm = new TimedMessage("Cancelled");
      return;
    }
    // Closing happens before jabpFile is replaced, so the old files are flushed and the old base
    // gets its check file.
    closeFiles();
    // Both cuts look only in the file name, not in the directories. If the name has an
    // underscore, that cut wins. For example "/home/u/money_Accounts.dat" becomes "/home/u/money".
    Jabp.jabpFile = f;
    // Get rid of any suffix that might have been appended eg .jabp or _Accounts.dat
    String s = Jabp.jabpFile.getAbsolutePath();
    // lastIndexOf gives -1 when there is no separator, so nameStart becomes 0 and the whole string
    // is the file name.
    int nameStart = s.lastIndexOf(File.separatorChar) + 1;
    int index = s.indexOf(".", nameStart);
    if (index > -1) {
      Jabp.jabpFile = new File(s.substring(0, index));
    }
    index = s.indexOf("_", nameStart);
    if (index > -1) {
      Jabp.jabpFile = new File(s.substring(0, index));
    }
    // Init views
    av = null;
    cv = null;
    tv = null;
    sov = null;
    // A new file starts with no password.
    Jabp.password = "";
    Jabp.setJabpFiles(Jabp.jabpFile, false);
    setAccountView();
  }

  // Open option
  void openFiles() {
    // This loops until a valid name is picked or the dialog is cancelled. A valid name contains
    // "_" and ends in ".jabp", and the base name is everything before the first "_" of the file
    // name. For example "money_IntegrityCheck.jabp" opens "money".
    while (true) {
      FileDialog fd = new FileDialog(Jabp.fm, "Choose Jabp file", FileDialog.LOAD);
      // Start at current Jabp file
      fd.setDirectory(Jabp.jabpFile.getParent());
      // Preselects the current base so the dialog opens beside the files in use.
      fd.setFile(Jabp.jabpFile.getAbsolutePath());
      fd.show();
      // Check for cancel button
      if (fd.getFile() == null) {
        tm = new TimedMessage("Cancelled");
        return;
      }
      String filename = fd.getDirectory() + fd.getFile();
      int index = filename.indexOf("_", filename.lastIndexOf(File.separatorChar) + 1);
      if ((index > -1) && filename.endsWith(".jabp")) {
        // Only a valid choice closes the current files; an invalid one leaves them open and shows
        // the dialog again.
        closeFiles();
        Jabp.jabpFile = new File(filename.substring(0, index));
        // Init views
        av = null;
        cv = null;
        tv = null;
        sov = null;
        Jabp.openExistingFile(Jabp.jabpFile);
        return;
      }
      tm = new TimedMessage("Not a valid Jabp file");
    }
  }

  // Import transactions
  void setImportFile() {
    // Picks the file to read; it is not checked against any naming rule.
    FileDialog fd = new FileDialog(Jabp.fm, "Choose import file", FileDialog.LOAD);
    // Start at current Jabp file
    fd.setDirectory(Jabp.jabpFile.getParent());
    fd.setFile(Jabp.jabpFile.getAbsolutePath());
    fd.show();
    // Check for cancel button
    if (fd.getFile() == null) {
      tm = new TimedMessage("Cancelled");
      return;
    }
    String filename = fd.getDirectory() + fd.getFile();
    File f = new File(filename);
    // Get import options
    DialogManager dm = new DialogManager("Import options");
    // The account list is filled from the store's hashtable keys, sorted, and preselects the
    // account chosen in the account view, if any.
    Choice accounts = dm.addChoice("Account");
    Vector v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String) e.nextElement());
    }
    // The sort and the loop below both use as.size() as the count, so they rely on the key count
    // matching the store size.
    Sort.sortString(v, 0, Jabp.as.size() - 1, false);
    for (int i = 0; i < Jabp.as.size(); i++) {
      String s = (String) v.elementAt(i);
      dm.addChoiceItem(accounts, s);
      if ((av != null) && (av.selectedAccount != null) && (av.selectedAccount.name.equals(s))) {
        dm.setSelectedChoice(accounts, s);
      }
    }
    // Defaults cover everything: from the epoch up to now.
    Date d1 = new Date(0);
    Date d2 = new Date();
    DateFormat df_date = new SimpleDateFormat("dd/MM/yyyy");
    // Dates are parsed with an hour so that " 02" can be appended, placing each typed day at 02:00
    // rather than at midnight.
    DateFormat df_date2 = new SimpleDateFormat("dd/MM/yyyy HH");
    TextField fromDate = dm.addTextField("From date", df_date.format(d1));
    TextField toDate = dm.addTextField("To date", df_date.format(d2));
    Choice includeFlag = dm.addChoice("Include open bal");
    dm.addChoiceItem(includeFlag, "Yes");
    dm.addChoiceItem(includeFlag, "No");
    Choice dateType = dm.addChoice("Date type");
    dm.addChoiceItem(dateType, "dd/mm/yy");
    dm.addChoiceItem(dateType, "mm/dd/yy");
    dm.addChoiceItem(dateType, "yyyy-mm-dd");
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == true) {
      // Get account
      String s = dm.getSelectedChoiceString(accounts);
      Account account = Jabp.as.getAccount(s);
      if (account == null) {
        tm = new TimedMessage("Could not find account");
        dm.dispose();
        return;
      }
      // Get from date
      s = dm.getUserText(fromDate);
      Date fromDate2;
      Date toDate2;
      try {
        fromDate2 = df_date2.parse(s + " 02");
        s = dm.getUserText(toDate);
        toDate2 = df_date2.parse(s + " 02");
      }
      catch (ParseException e) {
        fromDate2 = new Date(0);
        toDate2 = new Date();
      }
      // Get include open flag
      boolean includeFlagBool = true;
      // Index 1 is "No", so any other selection keeps the opening balance included.
      int i = dm.getSelectedChoiceItem(includeFlag);
      if (i == 1) {
        includeFlagBool = false;
      }
      // Get date type
      int dateTypeInt = dm.getSelectedChoiceItem(dateType);
      Jabp.ts.importFile(account, f, fromDate2, toDate2, includeFlagBool, dateTypeInt);
    }
    dm.dispose();
  }

  // Export transactions
  void setExportFile() {
    // Unlike import, no file is preselected, only the current base's directory.
    FileDialog fd = new FileDialog(Jabp.fm, "Specify export file", FileDialog.SAVE);
    // Start at current Jabp file
    fd.setDirectory(Jabp.jabpFile.getParent());
    fd.show();
    // Check for cancel button
    if (fd.getFile() == null) {
      tm = new TimedMessage("Cancelled");
      return;
    }
    String filename = fd.getDirectory() + fd.getFile();
    // If the name does not end in .qif add it
    if ((filename.endsWith(".qif") == false) && (filename.endsWith(".QIF") == false)) {
      filename = filename + ".qif";
    }
    File f = new File(filename);
    // Get export options
    DialogManager dm = new DialogManager("Export options");
    // Same account list and options as import, preselecting the account view's current account.
    Choice accounts = dm.addChoice("Account");
    Vector v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String) e.nextElement());
    }
    Sort.sortString(v, 0, Jabp.as.size() - 1, false);
    for (int i = 0; i < Jabp.as.size(); i++) {
      String s = (String) v.elementAt(i);
      dm.addChoiceItem(accounts, s);
      if ((av != null) && (av.selectedAccount != null) && (av.selectedAccount.name.equals(s))) {
        dm.setSelectedChoice(accounts, s);
      }
    }
    Date d1 = new Date(0);
    Date d2 = new Date();
    DateFormat df_date = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat df_date2 = new SimpleDateFormat("dd/MM/yyyy HH");
    TextField fromDate = dm.addTextField("From date", df_date.format(d1));
    TextField toDate = dm.addTextField("To date", df_date.format(d2));
    Choice includeFlag = dm.addChoice("Include open bal");
    dm.addChoiceItem(includeFlag, "Yes");
    dm.addChoiceItem(includeFlag, "No");
    Choice dateType = dm.addChoice("Date type");
    dm.addChoiceItem(dateType, "dd/mm/yy");
    dm.addChoiceItem(dateType, "mm/dd/yy");
    dm.addChoiceItem(dateType, "yyyy-mm-dd");
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == true) {
      // Get account
      String s = dm.getSelectedChoiceString(accounts);
      Account account = Jabp.as.getAccount(s);
      if (account == null) {
        tm = new TimedMessage("Could not find account");
        dm.dispose();
        return;
      }
      // Get from date
      s = dm.getUserText(fromDate);
      Date fromDate2;
      Date toDate2;
      try {
        fromDate2 = df_date2.parse(s + " 02");
        s = dm.getUserText(toDate);
        toDate2 = df_date2.parse(s + " 02");
      }
      catch (ParseException e) {
        fromDate2 = new Date(0);
        toDate2 = new Date();
      }
      // Get include open flag
      boolean includeFlagBool = true;
      int i = dm.getSelectedChoiceItem(includeFlag);
      if (i == 1) {
        includeFlagBool = false;
      }
      // Get date type
      int dateTypeInt = dm.getSelectedChoiceItem(dateType);
      // The date type index picks the format written to the file, in the same order as the choice
      // items.
      Jabp.ts.exportFile(account, f, fromDate2, toDate2, includeFlagBool, dateTypeInt);
    }
    dm.dispose();
  }

  // Split files
  void splitFiles() {
    // Cancelling this warning returns before any file dialog or change.
    DialogManager dm = new DialogManager("Jabp message");
    dm.addText("Please backup your data");
    dm.addText("before using this option");
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == false) {
      dm.dispose();
      return;
    }
    dm.dispose();
    FileDialog fd = new FileDialog(Jabp.fm, "Specify filename for split", FileDialog.SAVE);
    fd.setDirectory(Jabp.jabpFile.getParent());
    fd.show();
    // Check for cancel button
    if (fd.getFile() == null) {
      tm = new TimedMessage("Cancelled");
      return;
    }
    String s = fd.getDirectory() + fd.getFile();
    File newOldFile = new File(s);
    // Get rid of any suffix that might have been appended eg _Accounts.dat, looking only in the
    // file name
    int nameStart = s.lastIndexOf(File.separatorChar) + 1;
    int index = s.indexOf(".", nameStart);
    if (index > -1) {
      newOldFile = new File(s.substring(0, index));
    }
    // For example "/data/old_Accounts.dat" gives the base "/data/old", which is then compared with
    // the current base.
    index = s.indexOf("_", nameStart);
    if (index > -1) {
      newOldFile = new File(s.substring(0, index));
    }
    // The comparison is made after the suffix is stripped, so the current base's own files are
    // refused too.
    if (newOldFile.getAbsolutePath().equals(Jabp.jabpFile.getAbsolutePath())) {
      tm = new TimedMessage("You cannot use the current filename");
      return;
    }
    // The temporary name is built from the new base name, so no store cuts it back to that base.
    File tempFile = new File(newOldFile.getAbsolutePath() + "temp");
    Date d;
    // The loop repeats until the text parses or Cancel is pressed; an invalid date shows a message
    // and reopens the dialog.
    while (true) {
      dm = new DialogManager("Date for split");
      d = new Date();
      DateFormat df_date = new SimpleDateFormat("dd/MM/yyyy");
      TextField dateField = dm.addTextField("Date", df_date.format(d), 10);
      dm.addOKCancelButtons();
      dm.centerShow();
      if (dm.checkButtons() == false) {
        return;
      }
      try {
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of failing.
        d = df_date.parse(dm.getUserText(dateField));
        dm.dispose();
        break;
      }
      catch (ParseException e) {
        dm.dispose();
        tm = new TimedMessage("Invalid date - try again");
      }
    }
    // The order matters. The current accounts and categories are first copied to the temporary
    // file, before splitFilesOne runs. After the new file has been written, that copy is restored
    // over the current file and then deleted. The random access files are reopened before each
    // transaction step, so the indexes are saved first for them to hold the names added since.
    Jabp.as.saveIndex(Jabp.as.indexFile);
    Jabp.cs.saveIndex(Jabp.cs.indexFile);
    Jabp.ccys.closeCurrencyFiles(Jabp.jabpFile);
    Jabp.as.compressAccountFiles(Jabp.jabpFile, tempFile, false);
    Jabp.cs.compressCategoryFiles(Jabp.jabpFile, tempFile, false);
    Jabp.as.openRandomAccessFile();
    Jabp.cs.openRandomAccessFile();
    // Only the transaction store receives the split date here; the account and category copies for
    // the new base follow it.
    Jabp.ts.splitFilesOne(d, newOldFile);
    Jabp.ccys.closeCurrencyFiles(newOldFile);
    Jabp.as.compressAccountFiles(Jabp.jabpFile, newOldFile, false);
    Jabp.cs.compressCategoryFiles(Jabp.jabpFile, newOldFile, false);
    // The new base gets its own check file, so the Open dialog accepts it later.
    createIntegrityCheckFile(newOldFile);
    Jabp.as.compressAccountFiles(tempFile, Jabp.jabpFile, false);
    Jabp.cs.compressCategoryFiles(tempFile, Jabp.jabpFile, false);
    Jabp.as.deleteFiles(tempFile);
    Jabp.cs.deleteFiles(tempFile);
    Jabp.as.openRandomAccessFile();
    Jabp.cs.openRandomAccessFile();
    // The second transaction step runs after the account and category files are back on the
    // current base and reopened.
    Jabp.ts.splitFilesTwo(d);
    // Views are dropped and the stores reloaded so the account view shows what remains in the
    // current base.
    av = null;
    cv = null;
    tv = null;
    sov = null;
    Jabp.setJabpFiles(Jabp.jabpFile, false);
    setAccountView();
  }

  // Close option
  void closeFiles() {
    // Every store is closed, then properties are saved, and the empty check file is written last.
    Jabp.ts.closeTransactionFiles();
    Jabp.sos.closeStandingOrderFiles();
    Jabp.cs.closeCategoryFiles();
    Jabp.as.closeAccountFiles();
    Jabp.ccys.closeCurrencyFiles(Jabp.jabpFile);
    Jabp.jp.saveJabpProperties();
    // The check file name, base plus "_IntegrityCheck.jabp", has the "_" and ".jabp" that
    // openFiles demands.
    createIntegrityCheckFile(Jabp.jabpFile);
  }

  // Account view
  void setAccountView() {
    // Every child is hidden first, so only the panels shown below stay visible.
    hideComponents();
    setTitle("Jabp: Account view");
    if (av == null) {
      av = new AccountView();
      add("Center", av);
      avhp = new HeaderPanel();
      avhp2 = new HeaderPanel();
      avhp.addLabel("Account");
      add("North", avhp);
    }
    // The totals panel is refilled on every switch so it reflects changes made in other views.
    avhp2.removeAll();
    avhp2.addTotals("Account");
    // Removing and re-adding makes avhp2 the component laid out in South, in place of a footer
    // another view put there.
    remove(avhp2);
    add("South", avhp2);
    // pack sizes the frame from getPreferredSize, which returns the capped screen size.
    pack();
    show();
    avhp.setVisible(true);
    avhp2.setVisible(true);
    av.setVisible(true);
    av.requestFocus();
    av.checkFirstAccount();
  }

  // Account view with its components left hidden
  void setHiddenAccountView() {
    // Builds the same account view as setAccountView but ends with its panels hidden while the
    // frame itself is packed and shown.
    hideComponents();
    setTitle("Jabp: Account view");
    if (av == null) {
      av = new AccountView();
      add("Center", av);
      avhp = new HeaderPanel();
      avhp2 = new HeaderPanel();
      avhp.addLabel("Account");
      add("North", avhp);
    }
    avhp2.removeAll();
    avhp2.addTotals("Account");
    add("South", avhp2);
    avhp.setVisible(false);
    avhp2.setVisible(false);
    av.setVisible(false);
    pack();
    show();
  }

  // Category view
  void setCategoryView() {
    hideComponents();
    setTitle("Jabp: Category view");
    // Like the account view, built once and then reused until cv is set to null.
    if (cv == null) {
      cv = new CategoryView();
      add("Center", cv);
      cvhp = new HeaderPanel();
      cvhp2 = new HeaderPanel();
      cvhp.addLabel("Category");
      add("North", cvhp);
    }
    // Category totals are recomputed on each switch.
    cvhp2.removeAll();
    cvhp2.addTotals("Category");
    remove(cvhp2);
    add("South", cvhp2);
    pack();
    show();
    cvhp.setVisible(true);
    cvhp2.setVisible(true);
    cv.setVisible(true);
    cv.requestFocus();
  }

  // Standing order view
  void setStandingOrderView() {
    hideComponents();
    setTitle("Jabp: Standing Order view");
    // A new header is made on each call and becomes the North component; only the view itself is
    // cached.
    HeaderPanel soHeader = new HeaderPanel();
    soHeader.addLabel("Standing Order");
    if (sov == null) {
      sov = new StandingOrderView();
      add("Center", sov);
    }
    add("North", soHeader);
    pack();
    show();
    soHeader.setVisible(true);
    sov.setVisible(true);
    sov.requestFocus();
  }

  // Transaction view
  void setTransactionView() {
    // Without an account view or a named selected account there is nothing to list, so no panels
    // change.
    if ((av == null) || (av.selectedAccount == null) || (av.selectedAccount.name == null)) {
      tm = new TimedMessage("No account selected");
      return;
    }
    hideComponents();
    // Screens 320 pixels wide or narrower get the shorter title.
    if (screenSize.width > 320) {
      setTitle("Jabp: Transactions for " + av.selectedAccount.name);
    } else {
      setTitle("Jabp: " + av.selectedAccount.name);
    }
    // A fresh view is built each time and kept on the account, not in this class's tv field.
    av.selectedAccount.tv = new TransactionView(av.selectedAccount);
    tvhp = new HeaderPanel();
    tvhp2 = new HeaderPanel();
    tvhp.addLabel("Transaction");
    // The footer shows this account's balances rather than totals.
    tvhp2.addBalances(av.selectedAccount);
    add("Center", av.selectedAccount.tv);
    add("North", tvhp);
    add("South", tvhp2);
    pack();
    show();
    tvhp.setVisible(true);
    tvhp2.setVisible(true);
    av.selectedAccount.tv.setVisible(true);
    av.selectedAccount.tv.requestFocus();
  }

  // Currency view
  void setCurrencyView() {
    hideComponents();
    setTitle("Jabp: Currency view");
    // As with standing orders, the header is new each call and the view is cached.
    HeaderPanel currencyHeader = new HeaderPanel();
    currencyHeader.addLabel("Currency");
    if (ccv == null) {
      ccv = new CurrencyView();
      add("Center", ccv);
    }
    add("North", currencyHeader);
    pack();
    show();
    currencyHeader.setVisible(true);
    ccv.setVisible(true);
    ccv.requestFocus();
  }

  // Find view
  void setFindView(Find f) {
    hideComponents();
    setTitle("Jabp: Find view");
    HeaderPanel findHeader = new HeaderPanel();
    findHeader.addLabel("Find");
    // The find view is recreated on each call so it starts from the Find passed in, or from none.
    fv = new FindView(f);
    add("Center", fv);
    add("North", findHeader);
    pack();
    show();
    findHeader.setVisible(true);
    fv.requestFocus();
  }

  // Go to account
  void goToChosenAccount() {
    // Choose account
    DialogManager dm = new DialogManager("Go to account");
    // Account list built and preselected the same way as in import and export.
    Choice accounts = dm.addChoice("Account");
    Vector v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String) e.nextElement());
    }
    Sort.sortString(v, 0, Jabp.as.size() - 1, false);
    for (int i = 0; i < Jabp.as.size(); i++) {
      String s = (String) v.elementAt(i);
      dm.addChoiceItem(accounts, s);
      if ((av != null) && (av.selectedAccount != null) && (av.selectedAccount.name.equals(s))) {
        dm.setSelectedChoice(accounts, s);
      }
    }
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == true) {
      // Get account
      String s = dm.getSelectedChoiceString(accounts);
      Account account = Jabp.as.getAccount(s);
      if (account == null) {
        tm = new TimedMessage("Could not find account");
        dm.dispose();
        return;
      }
      // The selection is stored in the account view, so without one there is nowhere to put it.
      if (av == null) {
        return;
      }
      // Replacing the selection before setTransactionView makes that view list the chosen account.
      av.selectedAccount = account;
      setTransactionView();
    }
    dm.dispose();
  }

  // Preferences
  void setPreferences() {
    // After the properties dialog the cached views are dropped and rebuilt through setAccountView.
    Jabp.jp.setProperties();
    av = null;
    cv = null;
    tv = null;
    sov = null;
    setAccountView();
  }

  // Compress files
  void compressFiles() {
    // Standing orders and transactions are compressed before categories and accounts, then
    // everything is reloaded from the compressed files.
    Jabp.sos.compressStandingOrderFiles();
    Jabp.ts.compressTransactionFiles();
    Jabp.cs.compressCategoryFiles();
    Jabp.as.compressAccountFiles();
    av = null;
    cv = null;
    tv = null;
    sov = null;
    Jabp.setJabpFiles(Jabp.jabpFile, false);
    setAccountView();
  }

  // Re-generate index files
  void reIndex() {
    // Rebuilds all four indexes and reloads the files, but shows no view; a caller must choose one
    // afterwards.
    Jabp.as.recreateAccountIndex();
    Jabp.cs.recreateCategoryIndex();
    Jabp.sos.recreateStandingOrderIndex();
    Jabp.ts.recreateTransactionIndex();
    av = null;
    cv = null;
    tv = null;
    sov = null;
    Jabp.setJabpFiles(Jabp.jabpFile, false);
  }

  // Re-generate balances
  void reGenerate() {
    DialogManager dm = new DialogManager("Jabp message");
    dm.addText("Use this option if your balances are incorrect");
    dm.addText("This option can take several minutes to complete");
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == false) {
      dm.dispose();
      return;
    }
    dm.dispose();
    // Balances are reset on the old stores before new stores are loaded from the files, so
    // transaction regeneration works on freshly read, reset stores.
    Jabp.as.resetBalances();
    Jabp.cs.resetBalances();
    Jabp.as = new AccountStore(Jabp.jabpFile);
    Jabp.cs = new CategoryStore(Jabp.jabpFile);
    Jabp.ts.reGenerate();
    // The random access files are closed before setJabpFiles reloads every store.
    Jabp.as.closeRandomAccessFile();
    Jabp.cs.closeRandomAccessFile();
    Jabp.sos.closeRandomAccessFile();
    av = null;
    cv = null;
    tv = null;
    sov = null;
    Jabp.setJabpFiles(Jabp.jabpFile, false);
    setAccountView();
  }

  // Hide components
  void hideComponents() {
    // Every child is hidden, including stale headers and footers left by earlier views, so callers
    // must re-show what they need.
    if (getComponentCount() == 0) {
      return;
    }
    for (int i = 0; i < getComponentCount(); i++) {
      getComponent(i).setVisible(false);
    }
  }

  // Show components
  void showComponents() {
    if (getComponentCount() == 0) {
      return;
    }
    // Every child is shown again, as used after a password dialog; it does not pick one view.
    for (int i = 0; i < getComponentCount(); i++) {
      getComponent(i).setVisible(true);
    }
    show();
  }

  // Set password
  void setPassword() {
    // The current password must be given first. The loop runs until both entries match or Cancel
    // is pressed. Two matching empty entries store an empty password, which checkPassword treats as
    // no password.
    if (checkPassword() == false) {
      return;
    }
    // On the worked case, typing "a" then "b" shows "Passwords do not match" and asks again, while
    // "a" twice stores "a".
    while (true) {
      DialogManager dm = new DialogManager("Set password");
      TextField password = dm.addTextField("New Password", "");
      password.setEchoChar('*');
      TextField password2 = dm.addTextField("Type Again", "");
      password2.setEchoChar('*');
      dm.addOKCancelButtons();
      dm.centerShow();
      // Cancel keeps the password as it was.
      if (dm.checkButtons() == false) {
        showComponents();
        dm.dispose();
        return;
      }
      if (dm.getUserText(password).equals(dm.getUserText(password2))) {
        Jabp.password = dm.getUserText(password);
        showComponents();
        dm.dispose();
        return;
      }
      tm = new TimedMessage("Passwords do not match");
      dm.dispose();
    }
  }

  // Check password
  boolean checkPassword() {
    // Check to see if there is a password
    if (Jabp.password.equals("")) {
      return true;
    }
    // The data panels stay hidden while the password is asked for, and stay hidden if every
    // attempt fails.
    hideComponents();
    // Max of three attempts
    for (int i = 0; i < 3; i++) {
      DialogManager dm = new DialogManager("Check password");
      TextField password = dm.addTextField("Password", "");
      password.setEchoChar('*');
      dm.addButton("OK");
      dm.centerShow();
      // An empty or wrong entry counts as a failed attempt; there is no Cancel button.
      if (dm.getUserText(password).equals(Jabp.password)) {
        dm.dispose();
        showComponents();
        return true;
      }
      dm.dispose();
    }
    return false;
  }

  // Calculate future balance for one account or all accounts
  void calculateFuture() {
    // The blank account stands in when "All accounts" is chosen, because then the account argument
    // is not the one totalled.
    boolean allFlag = false;
    Account account = new Account();
    String s = "";
    DialogManager dm = new DialogManager("Specify processing date");
    Date d = new Date();
    DateFormat df_date = new SimpleDateFormat("dd/MM/yyyy");
    TextField processingDate = dm.addTextField("Date", df_date.format(d));
    Choice accounts = dm.addChoice("Account");
    Vector v = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
      v.addElement((String) e.nextElement());
    }
    Sort.sortString(v, 0, Jabp.as.size() - 1, false);
    // The extra entry is added after sorting so it is always last, and the loop runs to size plus
    // one to include it.
    v.addElement("All accounts");
    for (int i = 0; i < Jabp.as.size() + 1; i++) {
      s = (String) v.elementAt(i);
      dm.addChoiceItem(accounts, s);
      if ((av != null) && (av.selectedAccount != null) && (av.selectedAccount.name.equals(s))) {
        dm.setSelectedChoice(accounts, s);
      }
    }
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons() == true) {
      // The dialog is disposed early but its fields are still read below for the date text and the
      // chosen account.
      dm.dispose();
      boolean dateRead = false;
      // Get date
      try {
        d = df_date.parse(dm.getUserText(processingDate));
        dateRead = true;
        s = dm.getUserText(processingDate);
      }
      catch (ParseException e) {
        tm = new TimedMessage("Date error");
        return;
      }
      // Get account
      String accountName = dm.getSelectedChoiceString(accounts);
      // The label is matched as text, so an account with exactly this name would also select all
      // accounts.
      if (accountName.equals("All accounts")) {
        allFlag = true;
      }
      else {
        account = Jabp.as.getAccount(accountName);
      }
      // If we have a date calculate the future balance
      if (dateRead == true) {
        futureOrders = Jabp.sos.futureStandingOrders(d, account, allFlag);
        futureTransactions = Jabp.ts.futureTransactions(d, account, allFlag);
        dm = new DialogManager("Future Balance at " + dm.getUserText(processingDate));
        double today;
        if (allFlag == true) {
          // The all-accounts figure is the account view's totals, so it depends on that view being
          // built.
          today = Jabp.fm.av.totals.today;
        }
        else {
          today = account.today;
        }
        // Two decimal places: today 100, future transactions -25.5 and orders 10 display as
        // 100.00, -25.50, 10.00 and a balance of 84.50.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        dm.addText("Today's balance", nf.format(today));
        dm.addText("Future transactions", nf.format(futureTransactions));
        dm.addText("Future orders", nf.format(futureOrders));
        dm.addText("Balance at " + s, nf.format(today + futureTransactions + futureOrders));
        dm.addButton("OK");
        dm.centerShow();
      }
    }
    dm.dispose();
  }

  // Get new filename
  File getNewFileName() {
    FileDialog fd = new FileDialog(Jabp.fm, "Specify Jabp file", FileDialog.SAVE);
    // Check to see if there is a current Jabp file
    if (Jabp.jabpFile == null) {
      // With no current base, the dialog starts in a Jabp folder under the home directory, created
      // if needed.
      File f = new File(System.getProperty("user.home") + "/Jabp");
      f.mkdirs();
      fd.setDirectory(f.getAbsolutePath());
    }
    // If there is a current Jabp file use that directory
    else {
      fd.setDirectory(Jabp.jabpFile.getParent());
    }
    fd.show();
    // Null tells newFiles the dialog was cancelled.
    if (fd.getFile() == null) {
      return null;
    }
    String dir = fd.getDirectory();
    String file = fd.getFile();
    // The name is returned as typed; newFiles strips any suffix.
    File f = new File(dir + file);
    return f;
  }

  // Get screen size
  void getScreenSize() {
    // An 800 by 600 screen becomes 640 by 480; a 320 by 240 screen is left as is and later gets
    // the 11 point font.
    Toolkit tk = Toolkit.getDefaultToolkit();
    screenSize = tk.getScreenSize();
    // Set size to be 640 x 480 maximum
    if (screenSize.width > 640) {
      screenSize.width = 640;
    }
    if (screenSize.height > 480) {
      screenSize.height = 480;
    }
  }

  // Get preferred size
  public Dimension getPreferredSize() {
    // pack uses this, so every view switch keeps the frame at the capped screen size.
    return screenSize;
  }

  // Show information
  void showInformation() {
    // Counts come straight from each store's size, so they reflect whatever is loaded now.
    DialogManager dm = new DialogManager("Jabp Information");
    dm.addText("File: " + Jabp.jabpFile.getAbsolutePath());
    dm.addText(Jabp.as.size() + " accounts");
    dm.addText(Jabp.cs.size() + " categories");
    dm.addText(Jabp.ts.size() + " transactions");
    dm.addText(Jabp.sos.size() + " standing orders");
    dm.addText(Jabp.ccys.size() + " currencies");
    dm.addButton("OK");
    dm.centerShow();
    dm.dispose();
  }

  // Create check file
  void createIntegrityCheckFile(File f) {
    // For example the base "/home/u/money" gives "/home/u/money_IntegrityCheck.jabp".
    String s = f.getAbsolutePath() + "_IntegrityCheck.jabp";
    f = new File(s);
    try {
      // Opening and closing the writer leaves an empty file, replacing any earlier one.
      FileWriter fw = new FileWriter(f);
      fw.close();
    }
    catch (IOException e) {
      // A failure is reported and printed, not thrown, so closing and exiting go on.
      tm = new TimedMessage("Could not create Integrity Check File");
      System.out.println(e);
      return;
    }
  }

  // WindowListener methods
  public void windowActivated(WindowEvent evt) {}

  public void windowClosed(WindowEvent evt) {}

  /**
   * The close box follows the same path as the Close menu item, saving before the process ends.
   */
  public void windowClosing(WindowEvent evt) {
    closeFiles();
    System.exit(0);
  }

  public void windowDeactivated(WindowEvent evt) {}

  public void windowDeiconified(WindowEvent evt) {}

  public void windowIconified(WindowEvent evt) {}

  public void windowOpened(WindowEvent evt) {}
}
