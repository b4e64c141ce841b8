package Jabp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/*
  TransactionStore class

  The transactions of every account. transactionFile holds the records as TransactionIndex writes
  them, after one leading byte, so that no record sits at offset 0, where the future sign of its
  DatePosition could not show. ht maps an account name to that account's index (Integer 0..n-1 ->
  DatePosition, a negative offset marking a date after today); it is saved to
  <base>_TransactionIndex.jabp with object streams.
*/
class TransactionStore {
    // the ways a transaction's effect goes on a balance (applyEffect)
    static final int ADD = 0, TAKE = 1, TODAY = 2, OPEN = 3;
    // the QIF date types: dd/mm/yy, mm/dd/yy, yyyy-mm-dd
    static final String[] DATE_TYPES = {"dd/MM/yy", "MM/dd/yy", "yyyy-MM-dd"};
    File base, transactionFile, indexFile;
    RandomAccessFile raf;
    Hashtable ht = new Hashtable();
    int size;
    TimedMessage tm;
    UntimedMessage um;
    // the record readRecord read last
    boolean validRecord;
    String recordAccount;
    Date recordDate;

    TransactionStore(File base) {
        this.base = base;
        transactionFile = new File(base.getAbsolutePath() + "_TransactionFile.jabp");
        indexFile = new File(base.getAbsolutePath() + "_TransactionIndex.jabp");
        if (indexFile.exists()) ht = loadIndex(indexFile);
        size = count(ht);
        try {
            raf = new RandomAccessFile(transactionFile, "rw");
            if (raf.length() == 0) raf.writeBoolean(false);
        } catch (IOException e) {
            tm = new TimedMessage(e + " in TransactionStore");
            System.out.println(e);
        }
    }

    int size() { return size; }
    void incrementSize() { size++; }
    void decrementSize() { size--; }

    /**
     * Posts a new transaction: written to its account's index (registered, so that a first
     * transaction makes the account's index), and its effect put on the balances, which are
     * saved. Every new transaction goes through here.
     */
    void postTransaction(Transaction t) {
        if (t.account.ti == null) t.account.ti = new TransactionIndex(t.account);
        t.account.ti.addTransaction(t);
        t.account.ti.updateIndexFile(t.account);
        transactionEffect(t, true);
    }

    /**
     * Puts a transaction's effect on the balances (add) or takes it off again, and saves them: its
     * account, and its category or, for a Split transaction, each split's category.
     */
    void transactionEffect(Transaction t, boolean add) {
        applyEffect(t, add ? ADD : TAKE);
    }

    // The same rule for every way an effect goes on: ADD, TAKE, TODAY (Today only, when a future
    // date has come) or OPEN (onto the opening balance, when Split Files drops the transaction).
    void applyEffect(Transaction t, int how) {
        Account a = Jabp.as.getAccount(t.account.name);
        effect(a, t, null, how);
        Jabp.as.setAccount(a, false);
        boolean split = t.category.name.equals("Split");
        for (int i = 0; i < (split ? t.ss.size() : 1); i++) {
            Split sp = split ? t.ss.getSplit(i) : null;
            Category c = Jabp.cs.getCategory(split ? sp.category.name : t.category.name);
            effect(c, t, sp, how);
            Jabp.cs.setCategory(c, false);
        }
    }

    // one balance's share: the transaction's on its account or its category, or the split's
    void effect(Balance b, Transaction t, Split sp, int how) {
        boolean account = b instanceof Account;
        if (how == ADD) {
            if (sp == null) b.addTransactionToBalance(t, account); else b.addSplitToBalance(sp);
        }
        if (how == TAKE) {
            if (sp == null) b.subtractTransactionFromBalance(t, account); else b.subtractSplitFromBalance(sp);
        }
        if (how == TODAY) {
            if (sp == null) b.addTransactionToToday(t, account); else b.addSplitToToday(sp);
        }
        if (how == OPEN) {
            // the opening balance counts as reconciled and as today, so those that did not hold
            // the transaction take its amount too
            double m = account ? t.amount : -(sp == null ? t.amount : sp.amount);
            b.open += m;
            if (!t.reconciled) b.reconciled += m;
            if (day(t.transactionDate) > day(new Date())) b.today += m;
        }
    }

    void closeTransactionFiles() {
        um = new UntimedMessage("Closing transaction files...");
        try {
            raf.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " in closeTransactionFiles");
            System.out.println(e + " in closeTransactionFiles");
        }
        saveIndex(ht, indexFile);
        um.removeMessage();
    }

    void compressTransactionFiles() {
        um = new UntimedMessage("Compressing transactions...");
        rewrite(null, null, null, false);
        um.removeMessage();
    }

    // The index rebuilt from the file: valid records in file order, a date after today signed.
    void recreateTransactionIndex() {
        um = new UntimedMessage("Recreating transaction index...");
        ht = new Hashtable();
        try {
            raf.seek(1);
            while (raf.getFilePointer() < raf.length()) {
                int pos = (int) raf.getFilePointer();
                readRecord();
                if (!validRecord) continue;
                Hashtable index = (Hashtable) ht.get(recordAccount);
                if (index == null) ht.put(recordAccount, index = new Hashtable());
                index.put(new Integer(index.size()), new DatePosition(recordDate, signed(pos, recordDate)));
            }
        } catch (IOException e) {
            // a record cut short by the abnormal end is left out
            System.out.println(e + " in recreateTransactionIndex");
        }
        size = count(ht);
        um.removeMessage();
        closeTransactionFiles();
    }

    // Every balance is back at its opening figure; each transaction adds its effect again.
    void reGenerate() {
        um = new UntimedMessage("Regenerating balances...");
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            Account a = new Account();
            a.name = (String) e.nextElement();
            TransactionIndex ti = new TransactionIndex(a);
            for (int i = 0; i < ti.size(); i++) {
                Transaction t = ti.getTransaction(a, i);
                if (t == null) continue;
                applyEffect(t, ADD);
                DatePosition dp = (DatePosition) ti.ht.get(new Integer(i));
                dp.position = signed(dp.position, t.transactionDate);
            }
        }
        um.removeMessage();
        closeTransactionFiles();
    }

    // Each transaction still marked future whose day has come goes into Today; its mark is cleared.
    void checkTodayBalances() {
        boolean moved = false;
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            Account a = new Account();
            a.name = (String) e.nextElement();
            TransactionIndex ti = new TransactionIndex(a);
            for (int i = 0; i < ti.size(); i++) {
                DatePosition dp = (DatePosition) ti.ht.get(new Integer(i));
                if (dp.position >= 0) continue;
                Transaction t = ti.getTransaction(a, i);
                if (t == null || day(t.transactionDate) > day(new Date())) continue;
                applyEffect(t, TODAY);
                dp.position = -dp.position;
                if (Jabp.fm.av != null) Jabp.fm.av.totals.today += t.amount;
                moved = true;
            }
        }
        if (moved && Jabp.fm.av != null) {
            Jabp.fm.avhp2.addTotals("Account");
            Jabp.fm.show();
        }
    }

    // The sum of a's transactions (every account's when all) dated after today up to d.
    double futureTransactions(Date d, Account a, boolean all) {
        double sum = 0;
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            Account b = new Account();
            b.name = (String) e.nextElement();
            if (!all && !b.name.equals(a.name)) continue;
            TransactionIndex ti = new TransactionIndex(b);
            for (int i = 0; i < ti.size(); i++) {
                if (((DatePosition) ti.ht.get(new Integer(i))).position >= 0) continue;
                Transaction t = ti.getTransactionSummary(b, i);
                if (t != null && day(t.transactionDate) > day(new Date()) && day(t.transactionDate) <= day(d)) {
                    sum += t.amount;
                }
            }
        }
        return sum;
    }

    // A rename: records naming oldName name newName; the caller opens a new store.
    void updateTransactionFile(String oldName, String newName, boolean isAccount) {
        um = new UntimedMessage("Updating transactions...");
        rewrite(null, oldName, newName, isAccount);
        um.removeMessage();
    }

    /**
     * Writes a's transactions dated from..to to f as QIF, after the opening balance when
     * includeOpen.
     */
    void exportFile(Account a, File f, Date from, Date to, boolean includeOpen, int dateType) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_TYPES[dateType]);
        String type = a.type;
        if (type.equals("Credit Card")) type = "CCard";
        if (type.equals("Asset")) type = "Oth A";
        if (type.equals("Liability")) type = "Oth L";
        int n = 0;
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
            pw.println("!Type:" + type);
            if (includeOpen) {
                pw.println("D" + df.format(from) + "\nT" + money(a.open) + "\nPOpening Balance\nL[" + a.name + "]\n^");
            }
            TransactionIndex ti = new TransactionIndex(a);
            for (int i = 0; i < ti.size(); i++) {
                Transaction t = ti.getTransaction(a, i);
                if (t == null || !within(t.transactionDate, from, to)) continue;
                pw.println("D" + df.format(t.transactionDate) + "\nT" + money(t.amount) + "\nP" + t.description);
                if (!t.reference.equals("")) pw.println("N" + t.reference);
                pw.println("L" + qifCategory(t.category, t.transferAccount));
                if (t.reconciled) pw.println("CX");
                for (int j = 0; j < t.ss.size(); j++) {
                    Split sp = t.ss.getSplit(j);
                    pw.println("S" + qifCategory(sp.category, sp.transferAccount) + "\nE" + sp.description + "\n$" + money(sp.amount));
                }
                pw.println("^");
                n++;
            }
            pw.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " in exportFile");
            System.out.println(e + " in exportFile");
            return;
        }
        tm = new TimedMessage(n + " transactions exported");
    }

    /**
     * Reads a QIF file into a: each record dated from..to is posted; the opening balance record
     * sets a's opening balance when includeOpen.
     */
    void importFile(Account a, File f, Date from, Date to, boolean includeOpen, int dateType) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_TYPES[dateType] + " HH");
        long id = System.currentTimeMillis();
        int n = 0;
        Transaction t = new Transaction();
        String category = "";
        Vector splitCategories = new Vector();
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            for (String l = br.readLine(); l != null; l = br.readLine()) {
                l = l.trim();
                if (l.length() == 0) continue;
                char c = l.charAt(0);
                String v = l.substring(1).trim();
                Split sp = t.ss.size() == 0 ? null : t.ss.getSplit(t.ss.size() - 1);
                try {
                    // dates are kept at 02:00, as the transaction dialogs keep them
                    if (c == 'D') t.transactionDate = df.parse(v + " 02");
                    if (c == 'T') t.amount = Double.parseDouble(v.replace(",", ""));
                    if (c == 'P') t.description = v;
                    if (c == 'N') t.reference = v;
                    if (c == 'L') category = v;
                    if (c == 'C') t.reconciled = v.equals("X") || v.equals("*");
                    if (c == 'S') {
                        sp = new Split();
                        sp.transaction = t;
                        t.ss.addSplit(sp);
                        splitCategories.addElement(v);
                    }
                    if (c == 'E' && sp != null) sp.description = v;
                    if (c == '$' && sp != null) sp.amount = Double.parseDouble(v.replace(",", ""));
                } catch (ParseException | NumberFormatException e) {
                    continue;
                }
                if (c != '^') continue;
                if (t.description.equals("Opening Balance") && category.startsWith("[")) {
                    if (includeOpen) setOpeningBalance(a.name, t.amount);
                } else if (within(t.transactionDate, from, to)) {
                    t.account = a;
                    t.category = t.ss.size() > 0 ? Jabp.cs.getCategory("Split") : qifCategory(category);
                    t.transferAccount = qifAccount(category);
                    for (int i = 0; i < t.ss.size(); i++) {
                        t.ss.getSplit(i).category = qifCategory((String) splitCategories.elementAt(i));
                        t.ss.getSplit(i).transferAccount = qifAccount((String) splitCategories.elementAt(i));
                    }
                    t.uniqueID = id++;
                    postTransaction(t);
                    n++;
                }
                t = new Transaction();
                category = "";
                splitCategories = new Vector();
            }
            br.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " in importFile");
            System.out.println(e + " in importFile");
            return;
        }
        if (Jabp.fm.av != null) {
            Jabp.fm.avhp2.addTotals("Account");
            Jabp.fm.show();
        }
        tm = new TimedMessage(n + " transactions imported");
    }

    // The other balances move with the opening balance, as Account.editAccount moves them.
    void setOpeningBalance(String name, double open) {
        Account a = Jabp.as.getAccount(name);
        double change = open - a.open;
        a.open = open;
        a.current += change;
        a.today += change;
        a.reconciled += change;
        Jabp.as.setAccount(a, false);
        if (Jabp.fm.av == null) return;
        Jabp.fm.av.totals.open += change;
        Jabp.fm.av.totals.current += change;
        Jabp.fm.av.totals.today += change;
        Jabp.fm.av.totals.reconciled += change;
    }

    // L or S of a QIF record: a category, [account] for a transfer
    static String qifCategory(Category c, Account transfer) {
        return c.name.equals("Transfer") ? "[" + transfer.name + "]" : c.name;
    }

    // The category an L or S names: Transfer for an existing [account], else None; a new one made.
    Category qifCategory(String s) {
        if (s.startsWith("[")) return Jabp.cs.getCategory(qifAccount(s) == null ? "None" : "Transfer");
        if (s.equals("")) s = "None";
        if (!Jabp.cs.ht.containsKey(s)) Jabp.cs.addCategory(new Category(s));
        return Jabp.cs.getCategory(s);
    }

    // The existing account an L or S names as [account], or null
    Account qifAccount(String s) {
        if (!s.startsWith("[") || !s.endsWith("]")) return null;
        return Jabp.as.getAccount(s.substring(1, s.length() - 1));
    }

    // two decimals, a point, no grouping
    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /**
     * Split Files, first step: the transactions dated before d go with their index to newBase, and
     * the open account and category stores' balances become what they alone give.
     */
    void splitFilesOne(Date d, File newBase) {
        um = new UntimedMessage("Splitting transactions...");
        Jabp.as.resetBalances();
        Jabp.as.openRandomAccessFile();
        Jabp.cs.resetBalances();
        Jabp.cs.openRandomAccessFile();
        String s = newBase.getAbsolutePath();
        Hashtable h = copyTransactions(new File(s + "_TransactionFile.jabp"), d, true, null, null, false);
        if (h != null) saveIndex(h, new File(s + "_TransactionIndex.jabp"));
        um.removeMessage();
    }

    /**
     * Split Files, second step: the transactions dated before d leave this file, their effect
     * added to the opening balances, so the current balances stay as they were and the others are
     * what Regenerate rebuilds.
     */
    void splitFilesTwo(Date d) {
        um = new UntimedMessage("Splitting transactions...");
        rewrite(d, null, null, false);
        um.removeMessage();
    }

    // The file and index replaced by copyTransactions' copy; raf is left closed and the index
    // saved, as the caller opens the stores again.
    void rewrite(Date d, String oldName, String newName, boolean isAccount) {
        File temp = new File(base.getAbsolutePath() + "_TransactionTemp.jabp");
        Hashtable h = copyTransactions(temp, d, false, oldName, newName, isAccount);
        if (h == null) return;
        try {
            raf.close();
        } catch (IOException e) {
            System.out.println(e);
        }
        transactionFile.delete();
        if (!temp.renameTo(transactionFile)) {
            tm = new TimedMessage("Could not rename TransactionFile");
            return;
        }
        ht = h;
        size = count(ht);
        saveIndex(ht, indexFile);
    }

    /**
     * Copies the indexed transactions to f, after the leading byte, and returns their index: keys
     * renumbered in order, dates and future signs kept; null on an error. With d, before copies
     * those dated before d and puts their effect on the balances, and !before copies the others
     * and adds the effect of those before d to the opening balances. oldName, where it is the
     * account or a transfer account (isAccount), or the category or a split's, becomes newName.
     */
    Hashtable copyTransactions(File f, Date d, boolean before, String oldName, String newName, boolean isAccount) {
        Hashtable h = new Hashtable();
        try {
            RandomAccessFile out = new RandomAccessFile(f, "rw");
            out.setLength(0);
            out.writeBoolean(false);
            for (Enumeration e = ht.keys(); e.hasMoreElements();) {
                Account a = new Account();
                a.name = (String) e.nextElement();
                TransactionIndex ti = new TransactionIndex(a);
                if (isAccount && a.name.equals(oldName)) a.name = newName;
                Hashtable index = new Hashtable();
                for (int i = 0; i < ti.size(); i++) {
                    Transaction t = ti.getTransaction(a, i);
                    if (t == null) continue;
                    if (d != null && (day(t.transactionDate) < day(d)) != before) {
                        if (!before) applyEffect(t, OPEN);
                        continue;
                    }
                    if (d != null && before) applyEffect(t, ADD);
                    if (isAccount && t.transferAccount != null && t.transferAccount.name.equals(oldName)) t.transferAccount.name = newName;
                    if (!isAccount && t.category.name.equals(oldName)) t.category.name = newName;
                    for (int j = 0; j < t.ss.size(); j++) {
                        Split sp = t.ss.getSplit(j);
                        if (isAccount && sp.transferAccount != null && sp.transferAccount.name.equals(oldName)) sp.transferAccount.name = newName;
                        if (!isAccount && sp.category.name.equals(oldName)) sp.category.name = newName;
                    }
                    DatePosition dp = (DatePosition) ti.ht.get(new Integer(i));
                    int pos = (int) out.length();
                    index.put(new Integer(index.size()), new DatePosition(dp.date, dp.position < 0 ? -pos : pos));
                    ti.writeTransaction(out, t);
                }
                h.put(a.name, index);
            }
            out.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " in copyTransactions");
            System.out.println(e + " in copyTransactions");
            return null;
        }
        return h;
    }

    /**
     * Reads the record at raf's pointer field by field as writeTransaction lays it out, without
     * the store look-ups of readTransaction (the recreate runs while the other stores are closed),
     * and leaves the pointer at the next record.
     */
    void readRecord() throws IOException {
        validRecord = raf.readBoolean();
        recordAccount = raf.readUTF();
        raf.readUTF();
        raf.readDouble();
        raf.readUTF();
        boolean transfer = raf.readUTF().equals("Transfer");
        raf.readUTF();
        raf.readDouble();
        recordDate = new Date(raf.readLong());
        raf.readBoolean();
        if (transfer) raf.readUTF();
        raf.readLong();
        for (int n = raf.readInt(); n > 0; n--) {
            raf.readUTF();
            raf.readDouble();
            if (raf.readUTF().equals("Transfer")) raf.readUTF();
        }
    }

    Hashtable loadIndex(File f) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
            Hashtable h = (Hashtable) ois.readObject();
            ois.close();
            return h;
        } catch (IOException | ClassNotFoundException e) {
            tm = new TimedMessage(e + " loading transaction index");
            System.out.println(e + " loading transaction index");
            return new Hashtable();
        }
    }

    void saveIndex(Hashtable h, File f) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
            oos.writeObject(h);
            oos.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " saving transaction index");
            System.out.println(e + " saving transaction index");
        }
    }

    // entries over all accounts
    static int count(Hashtable h) {
        int n = 0;
        for (Enumeration e = h.elements(); e.hasMoreElements();) n += ((Hashtable) e.nextElement()).size();
        return n;
    }

    // the day number of TransactionIndex's longToday rule
    static long day(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return (cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR);
    }

    // the offset signed for a date after today
    static int signed(int pos, Date d) {
        return day(d) > day(new Date()) ? -Math.abs(pos) : Math.abs(pos);
    }

    static boolean within(Date d, Date from, Date to) {
        return day(d) >= day(from) && day(d) <= day(to);
    }
}
