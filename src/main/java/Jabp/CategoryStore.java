/*
 * Stores categories as variable-length records in a random-access file named after a base file,
 * and keeps a Hashtable from category name to Position (record number and byte offset) that is
 * saved to and loaded from a separate index file. Edits either overwrite a record in place or
 * append a new copy and clear the old record's leading valid flag. Compression copies only live
 * records into a temporary file that replaces the category file, and recreateCategoryIndex
 * rebuilds the table by scanning the file. The dis and dos fields are reused by index loading,
 * index saving, scanning and serial reading, so those must not overlap. Record numbers also fix
 * each category's row in the category combo box, with the newest at the top.
 */
package Jabp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

class CategoryStore implements Serializable {
    /**
     * Maps category name to Position; its size() is the live record count, and record numbers run
     * from 0 to size()-1.
     */
    Hashtable         ht = new Hashtable();
    File              categoryFile;
    File              categoryFile2;
    File              indexFile;
    RandomAccessFile  raf;
    RandomAccessFile  raf2;
    DataInputStream   dis;
    DataOutputStream  dos;
    TimedMessage      tm;
    UntimedMessage    um;
    Category          currentCategory;
    /**
     * size is the live record count from the last scan or compression; length holds the byte size
     * of the last record measured.
     */
    int               size, length;
    /**
     * Set by readCategorySerially: validRecord is the record's leading flag, and EOFFlag means the
     * stream ended before a record could be read.
     */
    boolean           validRecord, EOFFlag;


    CategoryStore(File f) {
	String          s;

	s = f.getAbsolutePath();
	categoryFile = new File(s + "_CategoryFile.jabp");
	indexFile = new File(s + "_CategoryIndex.jabp");
	// The index is loaded before the built-in categories are checked, so an existing file does not
	// get second copies of them.
	if (indexFile.exists()) loadIndex(indexFile);
	try {
	    raf = new RandomAccessFile(categoryFile, "rw");
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in CategoryStore");
	    System.out.println(e);
	}

	// Set up internal categories
	if (!ht.containsKey("Transfer")) {
	    currentCategory = new Category("Transfer");
	    addCategory(currentCategory);
	} // if
	if (!ht.containsKey("Split")) {
	    currentCategory = new Category("Split");
	    addCategory(currentCategory);
	} // if
	if (!ht.containsKey("None")) {
	    currentCategory = new Category("None");
	    addCategory(currentCategory);
	} // if

    } // Constructor


    void addCategory(Category c) {
	int              recNum;

	// Works out to size(), so the new record takes the next free number; with 3 categories it
	// becomes record 3.
	recNum = size() - 1;
	try {
	    recNum++;
	    // The offset is the file length before writing, because the record is appended at the end.
	    ht.put(c.name, new Position(recNum, (int) raf.length()));
	    raf.seek(raf.length());
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in addCategory");
	    System.out.println(e);
	    return;
	} // try
	writeCategory(raf, c);

	// Add category to Category ComboBox
	if (Jabp.fm.cv != null) {
	    // Inserting at row 0 keeps the combo box in reverse record order, so record i sits at row
	    // size()-1-i.
	    Jabp.fm.cv.add(Jabp.fm.cv.addCategory(c), 0);
	} // if

    } // addCategory


    void setCategory(Category c, boolean same) {
	Position         p;
	int              recNum;

	if (!ht.containsKey(c.name)) {
	    System.out.println("Could not find " + c.name + " in setCategory");
	    return; // ** Error message
	} // if
	p = (Position) ht.get(c.name);
	recNum = p.index;
	// A larger record can't overwrite its old bytes without running into the next record, so it is
	// appended and the old copy is flagged deleted; its record number stays the same.
	if (same) {
	    // New record is larger than original
	    ht.remove(c.name);
	    try {
		// Clearing the flag doesn't change the file length, so the offset taken here is where the
		// new copy will start.
		ht.put(c.name, new Position(recNum, (int) raf.length()));
		raf.seek(p.pos);
		markDeletedCategory(raf);
		raf.seek(raf.length());
	    } catch (IOException e) {
		tm = new TimedMessage(e + " in setCategory");
		System.out.println(e + " in setCategory");
		return;
	    } // try
	    writeCategory(raf, c);
	} else {
	    // New record is no larger than original
	    try {
		raf.seek(p.pos);
	    } catch (IOException e) {
		tm = new TimedMessage(e + " in setCategory");
		System.out.println(e + " in setCategory");
		return;
	    } // try
	    writeCategory(raf, c);
	} // if

	// Update category ComboBox
	if (Jabp.fm.cv != null) {
	    // Uses the reverse-order rule from addCategory: with 5 categories, record 1 is row
	    // 5-1-1=3.
	    Jabp.fm.cv.replaceItem(Jabp.fm.cv.addCategory(c), Jabp.cs.size() - 1 - p.index);
	} // if

    } // setCategory


    Category getCategory(String s) {
	Position         p;

	if (!ht.containsKey(s)) {
	    return null;
	} // if
	p = (Position) ht.get(s);
	try {
	    // Reads whatever record starts at the stored offset; the valid flag is read but not
	    // checked.
	    raf.seek(p.pos);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in getCategory");
	    System.out.println(e + " in getCategory");
	    return null;
	} // try
	return readCategory(raf);

    } // getCategory


    /**
     * Needs openDataInputStream first; each call continues from where the last one stopped.
     */
    Category getNextCategory() {
	return readNextCategory(dis);
    } // getNextCategory


    void deleteCategory(Category c) {
	Position         p;
	Enumeration      en;
	int              recNum;

	// Remove category from tables

	if (!ht.containsKey(c.name)) return;
	p = (Position) ht.get(c.name);
	recNum = p.index;
	try {
	    raf.seek(p.pos);
	    markDeletedCategory(raf);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in deleteCategory");
	    System.out.println(e + " in deleteCategory");
	    return;  // ** Display error message
	} // try

	// Rebuild hashtable ht
	recNum = p.index; // Index of deleted category
	// Marking the record deleted leaves its bytes in the file, so the stored offsets of the other
	// categories stay valid; only record numbers above the deleted one shift down by one.
	ht.remove(c.name);
	en = ht.keys();

	while(en.hasMoreElements()) {
	    String key = (String)en.nextElement();
	    p = (Position) ht.get(key);
	    if (p.index > recNum) {
		p.index--;
	        ht.put(key, p);
	    } // if
	} // while

	// Remove category from ComboBox
	if (Jabp.fm.cv != null) {
	    // ht has already lost an entry here, so the old row size-1-recNum becomes size()-recNum;
	    // with 5 categories, deleting record 2 removes row 4-2=2.
	    Jabp.fm.cv.remove(Jabp.cs.size() - recNum);
	    // Show something if no installed categories remain
	    if (Jabp.cs.size() == 0) {
		Jabp.fm.cv.add("No categories set up");
	    } // if
	} // if

    } // deleteCategory


    Category nextCategory(int recordPosition) {
	try {
	    raf.seek(recordPosition);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in nextCategory");
	    System.out.println(e);
	    return null;
	} // try
	return readCategory(raf);

    } // nextCategory


    Category readCategory(RandomAccessFile f) {
	Category         c = new Category();

	try {
	    // The valid flag is skipped, so this also returns records that are marked deleted.
	    f.readBoolean();
	    c.name = f.readUTF();
	    c.description = f.readUTF();
	    c.open = f.readDouble();
	    c.current = f.readDouble();
	    c.today = f.readDouble();
	    c.reconciled = f.readDouble();
	    return c;
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in readCategory");
	    System.out.println(e + " in readCategory");
	    return null;
	} // try

    } // readCategory


    Category readNextCategory(DataInputStream f) {
	Category         c = new Category();
	boolean          recordValid = false;
	
	// Skip records marked as deleted
	try {
	    // Reads whole records until one has its flag set, so deleted records are skipped. Any
	    // IOException, including the end of the stream, returns null.
	    while (!recordValid) {
		recordValid = f.readBoolean();
		c.name = f.readUTF();
		c.description = f.readUTF();
		c.open = f.readDouble();
		c.current = f.readDouble();
		c.today = f.readDouble();
		c.reconciled = f.readDouble();
	    } // while
            return c;
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in readCategory2");
	    System.out.println(e + " in readCategory2");
	    return null;
	} // try

    } // readNextCategory


    void writeCategory(RandomAccessFile f, Category c) {
	try {
	    // Layout: valid flag, name, description, then the open, current, today and reconciled
	    // doubles; every reader and calculateCategoryLength depend on this order.
	    f.writeBoolean(true);
	    f.writeUTF(c.name);
	    f.writeUTF(c.description);
	    f.writeDouble(c.open);
	    f.writeDouble(c.current);
	    f.writeDouble(c.today);
	    f.writeDouble(c.reconciled);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in writeCategory");
	    System.out.println(e + " in writeCategory");
	} // try
    } // writeCategory


    void markDeletedCategory(RandomAccessFile f) {
	try {
	    // Overwrites only the first byte of the record at the current position and leaves the rest
	    // in place for scans to skip.
	    f.writeBoolean(false);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in markDeletedCategory");
	    System.out.println(e + " in markDeletedCategory");
	} // try
    } // markDeletedCategory


    void closeRandomAccessFile() {
	try {
	    raf.close();
	} catch (IOException e) {
	    System.out.println(e);
	} // try
    } // closeRandomAccessFile


    void openDataInputStream() {
	try {
	    dis = new DataInputStream(new BufferedInputStream(
	    	new FileInputStream(categoryFile), 8192));
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in openDataInputStream");
	    System.out.println(e + " in openDataInputStream");
	} // try
    } // openDataInputStream


    void closeDataInputStream() {
	try {
	    dis.close();
	} catch (IOException e) {
	    System.out.println(e);
	} // try
    } // closeDataInputStream


    void openRandomAccessFile() {
	try {
	    // Reopening also reloads the index, so changes made to ht since the last save are replaced
	    // by the saved copy.
	    raf = new RandomAccessFile(categoryFile, "rw");
	} catch (IOException e) {
	    System.out.println(e);
	} // try
	// Load index if it exists
	if (indexFile.exists()) loadIndex(indexFile);

    } // openRandomAccessFile


    void closeCategoryFiles() {
	um = new UntimedMessage("Closing category files...");
	// Close CategoryFile
	try {
	    raf.close();
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in closeCategoryFiles");
	    System.out.println(e + " in closeCategoryFiles");
	} // try
        saveIndex(indexFile);
	um.removeMessage();

    } // closeCategoryFiles


    void resetBalances() {
	// Compresses in place and sets current, today and reconciled back to the opening balance.
	compressCategoryFiles(Jabp.jabpFile, Jabp.jabpFile, true);
    } // resetBalances


    void compressCategoryFiles() {
	compressCategoryFiles(Jabp.jabpFile, Jabp.jabpFile, false);
    } // compressCategoryFiles


    void compressCategoryFiles(File from, File to, boolean resetBalances) {
	File             categoryFile, categoryFile2, categoryIndex, categoryTemp;
	Category         c;
	Position         p;
	String           s, s2;
	int              currentPos = 0;
	boolean          copied = false;

	// ** Error checking for unavailable disk space
	// ** Disable main menu during process
	size = 0;
	s = from.getAbsolutePath();
	// Cutting at the file name's first underscore lets either the base file or one of its
	// derived "_Category..." files be passed in.
	int underscore = s.indexOf("_", s.lastIndexOf(File.separatorChar) + 1);
	if (underscore > -1) s = s.substring(0, underscore);
	categoryFile = new File(s + "_CategoryFile.jabp");
	s2 = to.getAbsolutePath();
	underscore = s2.indexOf("_", s2.lastIndexOf(File.separatorChar) + 1);
	if (underscore > -1) s2 = s2.substring(0, underscore);
	categoryFile2 = new File(s2 + "_CategoryFile.jabp");
	categoryIndex = new File(s2 + "_CategoryIndex.jabp");
	categoryTemp = new File(s2 + "_CategoryTemp.jabp");
	if (categoryTemp.exists()) categoryTemp.delete();
	try {
	    // The random-access handle is closed here and this method doesn't reopen it.
	    raf.close();
	    um = new UntimedMessage("Compressing categories...");
	    dis = new DataInputStream(new BufferedInputStream(
		new FileInputStream(categoryFile), 8192));
	    dos = new DataOutputStream(new BufferedOutputStream(
		new FileOutputStream(categoryTemp), 8192));
	    // Only live records are copied, so currentPos grows only for them and becomes each copy's
	    // new offset, while record numbers are kept from ht.
	    for (;;) {
		c = readCategorySerially();
		if (EOFFlag) break;
		// The length must be taken from the record as read, before the balances are reset;
		// changing doubles doesn't change the byte count anyway.
		length = calculateCategoryLength(c);
		if (validRecord) {
		    if (resetBalances) {
			c.current = c.open;
			c.today = c.open;
			c.reconciled = c.open;
		    } // if
		    // With name "Food" and description "Groceries" (37+4+9=50 bytes), records copied after
		    // it move 50 bytes further along.
		    writeCategorySerially(c);
		    p = (Position) ht.get(c.name);
		    ht.put(c.name, new Position(p.index, currentPos));
		    currentPos = currentPos + length;
		    size++;
		} // if
	    } // for
	    // The stream counts only the bytes that were written, so a failed write leaves it short of
	    // the offsets.
	    copied = (dos.size() == currentPos);
	} catch (IOException e) {
	    um.removeMessage();
	    tm = new TimedMessage(e + " in compressCategoryFiles");
	    System.out.println(e + " in compressCategoryFiles");
	} finally {
	    try {
		dis.close();
		dos.close();
		// Only a whole copy replaces the target.
		if (!copied) {
		    um.removeMessage();
		    tm = new TimedMessage("Could not copy CategoryFile");
		    System.out.println("Could not copy CategoryFile");
		    return;
		} // if
		// The old target is deleted before the rename because renameTo may fail when the target
		// exists.
		if (categoryFile2.exists()) categoryFile2.delete();
		um.removeMessage();
	        if (!categoryTemp.renameTo(categoryFile2)) {
		    // Couldn't rename temp file!
		    tm = new TimedMessage("Could not rename CategoryFile");
		    System.out.println("Could not rename CategoryFile");
		    return;
		} // if
		um = new UntimedMessage("Writing category index file...");
		// The index is written under the target's name, so copying to another base file gets a
		// matching index.
		saveIndex(categoryIndex);
	    } catch (IOException e) {
		um.removeMessage();
	        tm = new TimedMessage(e + " in compressCategoryFiles");
	        System.out.println(e + " in compressCategoryFiles");
	    } // try
	    um.removeMessage();
	} // try

    } // compressCategoryFiles
    

    void deleteFiles(File f) {
	String     s;
	File       categoryFile, indexFile;

	s = f.getAbsolutePath();
	categoryFile = new File(s + "_CategoryFile.jabp");
	indexFile = new File(s + "_CategoryIndex.jabp");
	if (categoryFile.exists()) categoryFile.delete();
	if (indexFile.exists()) indexFile.delete();

    } // deleteFiles


    void recreateCategoryIndex() {
	Category       c;
	int            currentPos = 0;

	// ht is replaced before the file is read, so if reading fails the saved index holds only the
	// records read so far.
	ht = new Hashtable();

	// ** Error checking

	try {
	    raf.close();
	    um = new UntimedMessage("Recreating category index...");
	    dis = new DataInputStream(new BufferedInputStream(
	    	new FileInputStream(categoryFile), 8192));
	    size = 0;
	    for (;;) {
		c = readCategorySerially();
		if (EOFFlag) break;
		length = calculateCategoryLength(c);
		// Record numbers follow file order among live records, and offsets are positions in this
		// file, so currentPos also advances past deleted records.
		if (validRecord) {
		    ht.put(c.name, new Position(size, currentPos));
		    size++;
		} // if
		currentPos = currentPos + length;
	    } // for
	} catch (IOException e) {
	} finally {
	    try {
		dis.close();
	    } catch (IOException e) {
		tm = new TimedMessage(e + " in recreateCategoryIndex");
		System.out.println(e + " in recreateCategoryIndex");
	    } // try
	    um.removeMessage();
	    um = new UntimedMessage("Writing category index file...");
	    saveIndex(indexFile);
	    um.removeMessage();
	} // try

    } // recreateCategoryIndex


    /**
     * Fills the shared currentCategory and sets validRecord and EOFFlag, which the caller checks
     * after each call. Because the return is in finally, any other IOException is dropped as well.
     */
    Category readCategorySerially() {
	validRecord = false;
	EOFFlag = false;
	currentCategory = new Category();

	try {
	    validRecord = dis.readBoolean();
	    currentCategory.name = dis.readUTF();
	    currentCategory.description = dis.readUTF();
	    currentCategory.open = dis.readDouble();
	    currentCategory.current = dis.readDouble();
	    currentCategory.today = dis.readDouble();
	    currentCategory.reconciled = dis.readDouble();
	} catch (EOFException e) {
	    EOFFlag = true;
	} finally {
	    return currentCategory;
	} // try
    } // readCategorySerially


    void writeCategorySerially(Category c) {
	try {
	    dos.writeBoolean(true);
	    dos.writeUTF(c.name);
	    dos.writeUTF(c.description);
	    dos.writeDouble(c.open);
	    dos.writeDouble(c.current);
	    dos.writeDouble(c.today);
	    dos.writeDouble(c.reconciled);
	} catch (IOException e) {
	    tm = new TimedMessage(e + " in writeCategorySerially");
	    System.out.println(e + " in writeCategorySerially");
	} // try
    } // writeCategorySerially


    int calculateCategoryLength(Category c) {
	// The fixed 37 bytes are the flag (1), four doubles (32) and the two 2-byte prefixes that
	// writeUTF puts before each string, so the total equals what writeCategory writes if utfLength
	// counts only a string's encoded bytes.
	length = 37 +
	    AccountStore.utfLength(c.name) +
	    AccountStore.utfLength(c.description);
	return length;

    } // calculateCategoryLength


    void loadIndex(File f) {
	int          i, sz, index, pos;
	String       s;

	ht = new Hashtable();
	try {
	    dis = new DataInputStream(new BufferedInputStream(
		new FileInputStream(f), 8192));
	    // Index format: an entry count, then a name, record number and offset for each entry,
	    // exactly as saveIndex writes it.
	    sz = dis.readInt();
	    for (i = 0; i < sz; i++) {
		s = dis.readUTF();
		index = dis.readInt();
		pos = dis.readInt();
		ht.put(s, new Position(index, pos));
	    } // for
	    dis.close();
        } catch (IOException e) {
	    System.out.println(e + " loading category index");
	    tm = new TimedMessage(e + " loading category index");
	} // try

    } // loadIndex


    void saveIndex(File f) {
	String       s;
	Position     p;
	Enumeration  en;

	try {
	    dos = new DataOutputStream(new BufferedOutputStream(
		new FileOutputStream(f), 8192));
	    dos.writeInt(ht.size());
	    en = ht.keys();
	    // Entries come out in Hashtable order, which doesn't matter because loadIndex rebuilds the
	    // table by name.
	    while (en.hasMoreElements()) {
		s = (String) en.nextElement();
		dos.writeUTF(s);
		p = (Position) ht.get(s);
		dos.writeInt(p.index);
		dos.writeInt(p.pos);
	    } // while
	    dos.close();
        } catch (IOException e) {
	    System.out.println(e + " saving category index");
	    tm = new TimedMessage(e + " saving category index");
	} // try

    } // saveIndex


    int size() {
	return ht.size();
    } // size

} // CategoryStore
