package Jabp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
  StandingOrderStore class

  Records are appended to <base>_StandingOrderFile.jabp behind a valid flag; a deleted or replaced
  record is only flagged false until compressStandingOrderFiles. ht maps each name to its next
  date, its index (row size - 1 - index in the view) and its byte offset, and is saved to
  <base>_StandingOrderIndex.jabp each time it changes and on close.
*/
class StandingOrderStore implements Serializable {
  String base;
  File standingOrderFile, indexFile;
  RandomAccessFile raf;
  DataInputStream dis;
  DataOutputStream dos;
  Hashtable ht = new Hashtable();
  TimedMessage tm;
  UntimedMessage um;
  boolean validRecord;

  StandingOrderStore(File file) {
    base = file.getAbsolutePath();
    standingOrderFile = new File(base + "_StandingOrderFile.jabp");
    indexFile = new File(base + "_StandingOrderIndex.jabp");
    if (indexFile.exists()) loadIndex();
    try {raf = new RandomAccessFile(standingOrderFile, "rw");}
    catch (IOException e) {tm = new TimedMessage(e + " in StandingOrderStore"); System.out.println(e);}
  }

  int size() {return ht.size();}

  void addStandingOrder(StandingOrder so) {
    if (ht.containsKey(so.name)) {tm = new TimedMessage("Standing Order " + so.name + " already exists"); return;}
    try {
      // The new order's index is the current count, so it goes to the view's top row.
      ht.put(so.name, new DateIndexPosition(so.processingDate, size(), (int)raf.length()));
      raf.seek(raf.length());
      writeStandingOrder(raf, so);
    }
    catch (IOException e) {tm = new TimedMessage(e + " in addStandingOrder"); System.out.println(e); return;}
    saveIndex();
    if (Jabp.fm.sov != null) Jabp.fm.sov.add(Jabp.fm.sov.addStandingOrder(so), 0);
  }

  /**
   * With del the old record is flagged deleted and the new one appended; without del it is
   * overwritten in place, which fits only when the names are unchanged (a new date, say).
   */
  void setStandingOrder(StandingOrder so, boolean del) {
    if (!ht.containsKey(so.name)) {System.out.println("Could not find " + so.name + " in setStandingOrder"); return;}
    DateIndexPosition dip = (DateIndexPosition)ht.get(so.name);
    try {
      int pos = dip.position;
      if (del) {
        raf.seek(pos);
        raf.writeBoolean(false);
        pos = (int)raf.length();
      }
      ht.put(so.name, new DateIndexPosition(so.processingDate, dip.index, pos));
      raf.seek(pos);
      writeStandingOrder(raf, so);
    }
    catch (IOException e) {tm = new TimedMessage(e + " in setStandingOrder"); System.out.println(e); return;}
    saveIndex();
    if (Jabp.fm.sov != null) Jabp.fm.sov.replaceItem(Jabp.fm.sov.addStandingOrder(so), size() - 1 - dip.index);
  }

  void deleteStandingOrder(StandingOrder so) {
    if (!ht.containsKey(so.name)) return;
    DateIndexPosition dip = (DateIndexPosition)ht.get(so.name);
    try {
      raf.seek(dip.position);
      raf.writeBoolean(false);
    }
    catch (IOException e) {tm = new TimedMessage(e + " in deleteStandingOrder"); System.out.println(e); return;}
    ht.remove(so.name);
    // The orders above the deleted one move down one index.
    for (Enumeration e = ht.elements(); e.hasMoreElements();) {
      DateIndexPosition d = (DateIndexPosition)e.nextElement();
      if (d.index > dip.index) d.index--;
    }
    saveIndex();
    if (Jabp.fm.sov != null) {
      // size() has already dropped by one, so this is the row the order had.
      Jabp.fm.sov.remove(size() - dip.index);
      if (size() == 0) Jabp.fm.sov.add("No standing orders set up");
    }
  }

  /**
   * Returns null for an unknown name or a deleted record.
   */
  StandingOrder getStandingOrder(String name) {
    if (!ht.containsKey(name)) return null;
    try {
      raf.seek(((DateIndexPosition)ht.get(name)).position);
      StandingOrder so = readStandingOrder(raf);
      return validRecord ? resolve(so) : null;
    }
    catch (IOException e) {tm = new TimedMessage(e + " in getStandingOrder"); System.out.println(e); return null;}
  }

  void openDataInputStream() {
    try {dis = new DataInputStream(new BufferedInputStream(new FileInputStream(standingOrderFile), 8192));}
    catch (IOException e) {tm = new TimedMessage(e + " in openDataInputStream"); System.out.println(e);}
  }

  /**
   * Reads on from dis, skipping deleted records; null at end of file or on a read error.
   */
  StandingOrder getNextStandingOrder() {
    try {
      StandingOrder so;
      do so = readStandingOrder(dis); while (!validRecord);
      return resolve(so);
    }
    catch (IOException e) {tm = new TimedMessage(e + " in getStandingOrder2"); System.out.println(e); return null;}
  }

  void closeDataInputStream() {
    try {dis.close();} catch (IOException e) {System.out.println(e);}
  }

  /**
   * Each order due on or before date posts one transaction per due date, and its next date moves
   * on past date.
   */
  void processStandingOrders(Date date, boolean atStart) {
    int count = 0;
    Vector names = new Vector(ht.keySet());
    for (int i = 0; i < names.size(); i++) {
      if (((DateIndexPosition)ht.get(names.elementAt(i))).date.after(date)) continue;
      StandingOrder so = getStandingOrder((String)names.elementAt(i));
      if (so == null) continue;
      while (!so.processingDate.after(date)) {
        Transaction t = new Transaction();
        t.account = so.account;
        t.description = so.name;
        t.amount = so.amount;
        t.category = so.category;
        t.transactionDate = so.processingDate;
        t.uniqueID = System.currentTimeMillis();
        Jabp.ts.postTransaction(t);
        count++;
        so.processingDate = nextDate(so.processingDate, so);
      }
      setStandingOrder(so, false);
    }
    if ((count > 0) && (Jabp.fm.av != null)) {
      Jabp.fm.avhp2.addTotals("Account");
      Jabp.fm.show();
    }
    if ((count > 0) || !atStart) tm = new TimedMessage(count + " standing order transactions posted");
  }

  /**
   * The sum of what a's orders (every order when all) would post after today up to and including
   * the day of d.
   */
  double futureStandingOrders(Date d, Account a, boolean all) {
    double sum = 0;
    long today = day(new Date()), last = day(d);
    for (Enumeration e = ht.keys(); e.hasMoreElements();) {
      StandingOrder so = getStandingOrder((String)e.nextElement());
      if ((so == null) || (!all && !so.account.name.equals(a.name))) continue;
      for (Date date = so.processingDate; day(date) <= last; date = nextDate(date, so))
        if (day(date) > today) sum += so.amount;
    }
    return sum;
  }

  Date nextDate(Date date, StandingOrder so) {
    int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DATE};
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(fields[so.period], so.interval);
    return cal.getTime();
  }

  // Day number as Balance counts it: (year - 1970) * 366 + day of year.
  long day(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return (cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR);
  }

  // Indexes renumbered by next date, earliest first, as the view's Sort does.
  void sortStandingOrders() {
    Vector names = new Vector();
    Vector dates = new Vector();
    for (Enumeration e = ht.keys(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      names.addElement(name);
      dates.addElement(((DateIndexPosition)ht.get(name)).date);
    }
    Sort.sortDateName(dates, names, 0, size() - 1, false);
    for (int i = 0; i < size(); i++) ((DateIndexPosition)ht.get(names.elementAt(i))).index = i;
    saveIndex();
  }

  /**
   * Every order naming oldName as its account (isAccount) or category now names newName. The
   * names are read as stored, so the account or category may already be renamed in its store.
   * The file is left closed, as the callers then open a new store on it.
   */
  void updateStandingOrderFile(String oldName, String newName, boolean isAccount) {
    Vector names = new Vector(ht.keySet());
    for (int i = 0; i < names.size(); i++) {
      StandingOrder so;
      try {
        raf.seek(((DateIndexPosition)ht.get(names.elementAt(i))).position);
        so = readStandingOrder(raf);
      }
      catch (IOException e) {tm = new TimedMessage(e + " in updateStandingOrderFile"); System.out.println(e); return;}
      if (!validRecord || !(isAccount ? so.account.name : so.category.name).equals(oldName)) continue;
      if (isAccount) so.account.name = newName; else so.category.name = newName;
      setStandingOrder(so, true);
    }
    closeRandomAccessFile();
  }

  /**
   * Only valid records are copied; indexes are kept, offsets renewed, and the index saved. The
   * file is left closed, as the stores are reopened afterwards.
   */
  void compressStandingOrderFiles() {
    File tempFile = new File(base + "_StandingOrderTemp.jabp");
    um = new UntimedMessage("Compressing standing orders...");
    try {
      raf.seek(0);
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile), 8192));
      while (raf.getFilePointer() < raf.length()) {
        StandingOrder so = readStandingOrder(raf);
        if (!validRecord) continue;
        ((DateIndexPosition)ht.get(so.name)).position = dos.size();
        writeStandingOrder(dos, so);
      }
      dos.close();
      raf.close();
    }
    catch (IOException e) {um.removeMessage(); tm = new TimedMessage(e + " in compressStandingOrderFiles"); System.out.println(e); return;}
    standingOrderFile.delete();
    if (!tempFile.renameTo(standingOrderFile)) {um.removeMessage(); tm = new TimedMessage("Could not rename StandingOrderFile"); return;}
    saveIndex();
    um.removeMessage();
  }

  /**
   * The index rebuilt from the file: valid records renumbered in file order, a repeated name
   * keeping its last record. The file is left closed.
   */
  void recreateStandingOrderIndex() {
    ht = new Hashtable();
    um = new UntimedMessage("Recreating standing order index...");
    try {
      raf.seek(0);
      while (raf.getFilePointer() < raf.length()) {
        int pos = (int)raf.getFilePointer();
        StandingOrder so = readStandingOrder(raf);
        DateIndexPosition dip = (DateIndexPosition)ht.get(so.name);
        if (validRecord) ht.put(so.name, new DateIndexPosition(so.processingDate, dip == null ? size() : dip.index, pos));
      }
      raf.close();
    }
    catch (IOException e) {tm = new TimedMessage(e + " in recreateStandingOrderIndex"); System.out.println(e);}
    saveIndex();
    um.removeMessage();
  }

  void closeRandomAccessFile() {
    try {raf.close();} catch (IOException e) {System.out.println(e);}
  }

  void closeStandingOrderFiles() {
    um = new UntimedMessage("Closing standing order files...");
    closeRandomAccessFile();
    saveIndex();
    um.removeMessage();
  }

  /**
   * Layout: valid flag, name, account name, amount, category name, next date in milliseconds,
   * period, interval.
   */
  void writeStandingOrder(DataOutput out, StandingOrder so) throws IOException {
    out.writeBoolean(true);
    out.writeUTF(so.name);
    out.writeUTF(so.account.name);
    out.writeDouble(so.amount);
    out.writeUTF(so.category.name);
    out.writeLong(so.processingDate.getTime());
    out.writeInt(so.period);
    out.writeInt(so.interval);
  }

  // The account and category come back as shells holding only their names; see resolve.
  StandingOrder readStandingOrder(DataInput in) throws IOException {
    StandingOrder so = new StandingOrder();
    validRecord = in.readBoolean();
    so.name = in.readUTF();
    so.account = new Account();
    so.account.name = in.readUTF();
    so.amount = in.readDouble();
    so.category = new Category(in.readUTF());
    so.processingDate = new Date(in.readLong());
    so.period = in.readInt();
    so.interval = in.readInt();
    return so;
  }

  StandingOrder resolve(StandingOrder so) {
    so.account = Jabp.as.getAccount(so.account.name);
    so.category = Jabp.cs.getCategory(so.category.name);
    return so;
  }

  // Format: an int count, then per order its name, next date, index and offset.
  void loadIndex() {
    ht = new Hashtable();
    try {
      dis = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile), 8192));
      int n = dis.readInt();
      for (int i = 0; i < n; i++) {
        String name = dis.readUTF();
        Date date = new Date(dis.readLong());
        int index = dis.readInt();
        ht.put(name, new DateIndexPosition(date, index, dis.readInt()));
      }
      dis.close();
    }
    catch (IOException e) {tm = new TimedMessage(e + " loading standing order index"); System.out.println(e);}
  }

  void saveIndex() {
    try {
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile), 8192));
      dos.writeInt(size());
      for (Enumeration e = ht.keys(); e.hasMoreElements();) {
        String name = (String)e.nextElement();
        DateIndexPosition dip = (DateIndexPosition)ht.get(name);
        dos.writeUTF(name);
        dos.writeLong(dip.date.getTime());
        dos.writeInt(dip.index);
        dos.writeInt(dip.position);
      }
      dos.close();
    }
    catch (IOException e) {tm = new TimedMessage(e + " saving standing order index"); System.out.println(e);}
  }
}
