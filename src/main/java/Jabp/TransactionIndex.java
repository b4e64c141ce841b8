package Jabp;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Index of one account's transactions. ht maps keys 0 to size()-1 to the date and byte offset of a
 * record in the shared file raf. Records are only ever appended; an edit or delete clears the
 * leading valid flag of the old record instead, so the file keeps growing.
 */
class TransactionIndex implements Serializable {
	Account a;
	// the transaction
	Transaction t;
	// the transaction file
	File transactionFile;
	// random access file
	RandomAccessFile raf;
	// data input stream
	DataInputStream dis;
	// object input stream
	ObjectInputStream ois;
	// object output stream
	ObjectOutputStream oos;
	// timed message
	TimedMessage tm;
	// untimed message
	UntimedMessage um;
	// the hashtable that maps transaction indices to date/position pairs
	Hashtable ht;
	// vector of dates
	Vector vdate;
	// vector of positions
	Vector vpos;
	// today as an approximate day number counted from 1970
	long longToday;
	
	// constructor
	TransactionIndex(Account account) {
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.setTime(now);
		// Multiplying by 366 keeps the day number ordered across years because a day of year never
		// exceeds 366: day 1 of the year after 1970 gives 367, above any day of 1970.
		longToday = (cal.get(Calendar.YEAR) - 1970) *366 + cal.get(Calendar.DAY_OF_YEAR);
		transactionFile = Jabp.ts.transactionFile;
		raf = Jabp.ts.raf;
		// When the account already has a hashtable in Jabp.ts it is shared, so changes show
		// there directly; a new one is registered only by updateIndexFile or sortTransactions.
		if (Jabp.ts.ht.containsKey(account.name)) {
			ht = (Hashtable)Jabp.ts.ht.get(account.name);
		} else {
			ht = new Hashtable();
		}
	} // end Constructor TransactionIndex

	// add a Transaction
	void addTransaction(Transaction transaction) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(transaction.transactionDate);
		// Same numbering as longToday, so only a later calendar day counts as future; a later time
		// today does not.
		long today = (cal.get(Calendar.YEAR) - 1970) *366 + cal.get(Calendar.DAY_OF_YEAR);
		int applicableSize = size() -1;
		// Keys run 0 to size()-1, so size() is the next free key and no entry is overwritten.
		int index = applicableSize + 1;
		int pos = 0;
		try {
			// set the position, negative for future-dated transactions
			pos = (int)raf.length();
			// The sign of the offset flags a future date; every reader takes Math.abs before
			// seeking. An offset of 0 stays 0 whatever the date.
			if (today > longToday) {
				pos = -pos;
			}
			ht.put(new Integer(index), new DatePosition(transaction.transactionDate, pos));
			// set the file pointer to the end of the file
			raf.seek(raf.length());
		}
		catch(IOException e) {
			System.out.println(e);
			tm = new TimedMessage(e + " in addTransaction");
			return;
		}
		// write the transaction
		writeTransaction(raf, transaction);
		// increment the applicable size
		Jabp.ts.incrementSize();
	} // end addTransaction

	// set a Transaction
	void setTransaction(Transaction transaction, int index) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(transaction.transactionDate);
		long today = (cal.get(Calendar.YEAR) - 1970) *366 + cal.get(Calendar.DAY_OF_YEAR);
		int oldIndex = index;
		int pos = 0;
		// The index must already exist or this throws a NullPointerException; Math.abs strips the
		// future flag to get the real offset.
		int oldPos = Math.abs(((DatePosition)ht.get(new Integer(oldIndex))).position);
		ht.remove(new Integer(oldIndex));
		try {
			pos = (int)raf.length();
			if (today > longToday) {
				pos = -pos;
			}
			// The key is reused, so the edited transaction keeps its place in the index and the
			// size is unchanged.
			ht.put(new Integer(oldIndex), new DatePosition(transaction.transactionDate, pos));
			// delete the previous transaction
			raf.seek(oldPos);
			// Writing the flag leaves the file pointer one byte past oldPos, so the seek to the
			// end below is needed before appending.
			markDeletedTransaction(raf);
			// set the file pointer to the end of the file
			raf.seek(raf.length());
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in setTransaction");
			System.out.println(e);
			return;
		}
		// write the transaction
		writeTransaction(raf, transaction);
	} // end setTransaction

	// load a transaction
	Transaction getTransaction(Account account, int index) {
		// Returns null when the record is marked deleted or on a read error.
		int pos = Math.abs(((DatePosition)ht.get(new Integer(index))).position);
		// try to seek to the position
		try {
			raf.seek(pos);
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in getTransaction");
			System.out.println(e);
			return null;
		}
		// read in transaction
		return readTransaction(raf, account);
	} // end getTransaction

	// load a transaction
	Transaction getTransactionSummary(Account account, int index) {
		// Uses the shorter reader, which loads only the fields up to the transfer account name.
		int pos = Math.abs(((DatePosition)ht.get(new Integer(index))).position);
		// try to seek to the position
		try {
			raf.seek(pos);
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in getTransaction2");
			System.out.println(e);
			return null;
		}
		// read in transaction
		return readTransactionSummary(raf, account);
	} // end getTransactionSummary

	// delete a Transaction
	void deleteTransaction(int index) {
		Date date;
		// Marks the record first; the index is only adjusted if that step raised no IOException.
		int pos = Math.abs(((DatePosition)ht.get(new Integer(index))).position);
		try {
			// try to seek to the position
			raf.seek(pos);
			// mark the transaction as deleted
			markDeletedTransaction(raf);
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in deleteTransaction");
			System.out.println(e);
			return;
		}
		// if it's the last transaction
		if (index == size()-1) {
			// remove it from the hashtable
			ht.remove(new Integer(index));
			// decrement the applicable size
			Jabp.ts.decrementSize();
			return;
		}
		// otherwise adjust the hashtable
		else {
			date = new Date();
			// Each later entry moves down one key so keys stay contiguous; positions are copied
			// with their sign. size() stays fixed during the loop because each key is removed and
			// re-added. With 4 entries, deleting key 1 moves 2 to 1 and 3 to 2, then key 3 is
			// dropped.
			for (int k = index; k < size()-1 ; k++) {			
				// get new position
				pos = ((DatePosition)ht.get(new Integer(k + 1))).position;
				// get new date
				date = ((DatePosition)ht.get(new Integer(k + 1))).date;
				// remove this node
				ht.remove(new Integer(k));
				// add values from succeeding node
				ht.put(new Integer(k), new DatePosition(date, pos));
			} // end for
			// remove the last value
			ht.remove(new Integer(size()-1));
			// decrement applicable size
			Jabp.ts.decrementSize();
		}
	} // end deleteTransaction

	// read in a Transaction
	Transaction readTransaction(RandomAccessFile randomAccessFile, Account account) {
		String transferAccount;
		Transaction transaction = new Transaction();
		try {
			// Each record starts with this flag, and the field order below must match
			// writeTransaction exactly. The stored account name is read only to move past it; the
			// caller's account is used.
			boolean validTransaction = randomAccessFile.readBoolean();
			// if transaction has been marked as deleted
			if (!validTransaction) {
				return null;
			}
			// transaction is valid, so proceed as normal
			// read in the account name
			String accountName = randomAccessFile.readUTF();
			// set the account
			transaction.account = account;
			// read the description
			transaction.description = randomAccessFile.readUTF();
			// read the amount
			transaction.amount = randomAccessFile.readDouble();
			// read the reference
			transaction.reference = randomAccessFile.readUTF();
			// read the category name
			String categoryName = randomAccessFile.readUTF();
			// set the category
			transaction.category = Jabp.cs.getCategory(categoryName);
			// read the currency name
			transaction.currency = randomAccessFile.readUTF();
			// read the currency rate
			transaction.currencyRate = randomAccessFile.readDouble();
			// read the transaction date
			transaction.transactionDate = new Date(randomAccessFile.readLong());
			// read the reconciliation status 
			transaction.reconciled = randomAccessFile.readBoolean();
			// if it's a transfer
			if (transaction.category.name.equals("Transfer")) {
				// get transfer account name
				transferAccount = randomAccessFile.readUTF();
				// set the transfer account
				transaction.transferAccount = Jabp.as.getAccount(transferAccount);
			}
			// get unique id
			transaction.uniqueID = randomAccessFile.readLong();
			// get number of splits
			int numberSplits = randomAccessFile.readInt();
			// if there are splits
			if (numberSplits > 0) {
				// for each split
				for (int i = 0; i < numberSplits; i++) {
					// create a split
					Split split = new Split();
					// set the transaction
					split.transaction = transaction;
					// read in description
					split.description = randomAccessFile.readUTF();
					// read in amount
					split.amount = randomAccessFile.readDouble();
					// read in category name
					String catName = randomAccessFile.readUTF();
					// set the category
					split.category = Jabp.cs.getCategory(catName);
					// if it's a transfer
					if (split.category.name.equals("Transfer")) {
						// read in transfer account name
						String transName = randomAccessFile.readUTF();
						// set the transfer account
						split.transferAccount = Jabp.as.getAccount(transName);
					}
					// add the split
					transaction.ss.addSplit(split);
				} // end for
				// now we can return the transaction
				return transaction;
			} // end if numberSplits>0
			else {
				return transaction;
			}
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in readTransaction");
			System.out.println(e);
			return null;
		}
	} // end readTransaction
	
	// read in a Transaction
	Transaction readTransactionSummary(RandomAccessFile randomAccessFile, Account account) {
		Transaction transaction = new Transaction();
		try {
			// Reading stops after the transfer account name, leaving the unique ID and splits
			// unread, so the file pointer is not at the next record afterwards.
			boolean valid = randomAccessFile.readBoolean();
			// read in the account name
			String accountName = randomAccessFile.readUTF();
			// if transaction has been marked as deleted
			if (!valid) {
				return null;
			}
			// transaction is valid,  so proceed as normal
			// set the account
			transaction.account = account;
			// read the description
			transaction.description = randomAccessFile.readUTF();
			// read the amount
			transaction.amount = randomAccessFile.readDouble();
			// read the reference
			transaction.reference = randomAccessFile.readUTF();
			// read the category name
			transaction.category = new Category();
			// A new Category holding only the name, not the one from Jabp.cs.
			transaction.category.name = randomAccessFile.readUTF();
			// read the currency name
			transaction.currency = randomAccessFile.readUTF();
			// read the currency rate
			transaction.currencyRate = randomAccessFile.readDouble();
			// read the transaction date
			transaction.transactionDate = new Date(randomAccessFile.readLong());
			// read the reconciliation status 
			transaction.reconciled = randomAccessFile.readBoolean();
			// if it's a transfer
			if (transaction.category.name.equals("Transfer")) {
				// set the transfer account
				transaction.transferAccount = new Account();
				// A new Account holding only the name, not looked up in Jabp.as.
				transaction.transferAccount.name = randomAccessFile.readUTF();
			}
			return transaction;
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in readTransaction2");
			System.out.println(e);
			return null;
		}
	}  // end readTransactionSummary

	// write a Transaction
	void writeTransaction(RandomAccessFile randomAccessFile, Transaction transaction) {
		// Layout: valid flag, account name, description, amount, reference, category name,
		// currency, rate, date in milliseconds, reconciled flag, transfer account name only for
		// category "Transfer", unique ID, split count, then each split.
		try {
			// mark the transaction as valid
			randomAccessFile.writeBoolean(true);
			// write the account name
			randomAccessFile.writeUTF(transaction.account.name);
			// write the description
			randomAccessFile.writeUTF(transaction.description);
			// write the amount
			randomAccessFile.writeDouble(transaction.amount);
			// write the reference
			randomAccessFile.writeUTF(transaction.reference);
			// write the category name
			randomAccessFile.writeUTF(transaction.category.name);
			// write the currency name
			randomAccessFile.writeUTF(transaction.currency);
			// write the currency rate
			randomAccessFile.writeDouble(transaction.currencyRate);
			// write the transaction date
			randomAccessFile.writeLong(transaction.transactionDate.getTime());
			// write the reconcile status
			randomAccessFile.writeBoolean(transaction.reconciled);
			// if it's a transfer
			if (transaction.category.name.equals("Transfer")) {
				// write the transfer account name
				randomAccessFile.writeUTF(transaction.transferAccount.name);
			}
			// write the unique ID
			randomAccessFile.writeLong(transaction.uniqueID);
			// if there are no splits
			if (transaction.ss == null) {
				// A null split set is stored as a count of 0 so readTransaction skips its split
				// loop.
				randomAccessFile.writeInt(0);
				return;
			}
			// write the number of splits
			randomAccessFile.writeInt(transaction.ss.size());
			// if there are splits
			if (transaction.ss.size() > 0) {
				// A split's transfer account name is written only for category "Transfer",
				// matching the reader.
				for (int i = 0; i < transaction.ss.size(); i++) {
					// get the split
					Split split = transaction.ss.getSplit(i);
					// write the description
					randomAccessFile.writeUTF(split.description);
					// write the amount
					randomAccessFile.writeDouble(split.amount);
					// write the category name
					randomAccessFile.writeUTF(split.category.name);
					// if it's a transfer
					if (split.category.name.equals("Transfer")) {
						// write the transfer account name
						randomAccessFile.writeUTF(split.transferAccount.name);
					}
				} // end for each split
				return;
			} // end if there are splits
			return;
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in writeTransaction");
			System.out.println(e);
		}
	} // end writeTransaction

	// mark a Transaction as deleted
	void markDeletedTransaction(RandomAccessFile randomAccessFile) {
		// Writes one false byte at the current file pointer, so the caller must first seek to the
		// record's start; the rest of the record stays in the file.
		try {
			// mark the transaction as invalid
			randomAccessFile.writeBoolean(false);
			return;
		}
		catch(IOException e) {
			tm = new TimedMessage(e + " in markDeletedTransaction");
			System.out.println(e);
			return;
		}
	} // end markDeletedTransaction

	// replace the hashtable node corresponding to this account
	void updateIndexFile(Account account) {
		// Makes this object's hashtable the one held in Jabp.ts under the account name.
		if (Jabp.ts.ht.containsKey(account.name)) {
			// remove the old node
			Jabp.ts.ht.remove(account.name);
		}
		// add the new node
		Jabp.ts.ht.put(account.name, ht);
	} // end updateIndexFile

	// delete an index
	void deleteIndexFile(Account account) {
		// Only the index entry goes; the records remain in the file.
		if (Jabp.ts.ht.containsKey(account.name)) {
			// remove the old account
			Jabp.ts.ht.remove(account.name);
		}
	} // end deleteIndexFile
	
	// sort the date/position pairs
	void sortTransactions(Account account) {
		Date d;
		int p;
		um = new UntimedMessage("Getting transactions");
		// create a date
		Date date = new Date();
		// create vector of dates
		vdate = new Vector(size());
		// create vector of position values
		vpos = new Vector(size());
		// Dates and positions go into parallel vectors so the sort moves each position along with
		// its date, keeping its sign and so its future flag. Keys are then rewritten 0 to size()-1
		// in sorted order.
		for (int i = 0; i < size(); i++) {
			// create key
			Integer key = new Integer(i);
			// get date
			d = ((DatePosition)ht.get(key)).date;
			// get position
			p = ((DatePosition)ht.get(key)).position;
			// add date to vector
			vdate.addElement(d);
			// add position to vector
			vpos.addElement(new Integer(p));
		} // end for
		// delete the untimed message
		um.removeMessage();
		// display untimed message
		um = new UntimedMessage("Sorting...");
		// sort the dates and their corresponding position values
		Sort.sortDatePos(vdate, vpos, 0, size()-1, true);
		// delete the untimed message
		um.removeMessage();
		// display untimed message
		um = new UntimedMessage("Updating index...");
		// update the indices with the new positions
		for (int i = 0; i < size(); i++) {
			// remove old node
			ht.remove(new Integer(i));
			// get the date
			d = (Date)vdate.elementAt(i);
			// get the position value
			p = ((Integer)vpos.elementAt(i)).intValue();
			// put the date and position values in the hashtable
			ht.put(new Integer(i), new DatePosition(d, p));
		} // end for i
		// The sorted table is registered under the account name, as in updateIndexFile.
		if (Jabp.ts.ht.containsKey(account.name)) {
			// remove the old account
			Jabp.ts.ht.remove(account.name);
		}
		// add the new node
		Jabp.ts.ht.put(account.name, ht);
		// delete the untimed message
		um.removeMessage();
	} // end sortTransactions

	// size method
	int size() {
		// Counts index entries only; records marked deleted are not counted once removed from the
		// index.
		return ht.size();
	}
} // end TransactionIndex
