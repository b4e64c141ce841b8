/*
 * Keeps account records in one binary file, where each record is a validity flag, four strings and
 * four doubles, and finds them through an in-memory table that maps each account name to a byte
 * offset and a display index. Adding appends a record. Updating either overwrites the record at
 * its offset or clears the old copy's flag and appends a new one, while deleting only clears the
 * flag, so dead records pile up until compression copies the live ones to a temporary file and
 * renames it over the store. The table is written to a separate index file by saveIndex and read
 * back by loadIndex, and can be rebuilt by scanning the record file. Compression and index
 * rebuilding close raf and leave it closed until openRandomAccessFile is called.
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

class AccountStore
    implements Serializable
{
    /**
     * Record file named from the base path given to the constructor; compressAccountFiles and
     * deleteFiles build their own File objects instead of using it.
     */
    File accountFile;
    File accountFile2;
    File indexFile;
    RandomAccessFile raf;
    RandomAccessFile raf2;
    DataInputStream dis;
    DataOutputStream dos;
    /**
     * Maps account name to Position(index, byte offset), and is the only place record offsets are
     * known between index saves.
     */
    Hashtable ht;

    TimedMessage tm;
    UntimedMessage um;

    /**
     * Scratch values: size counts live records during compression or rebuilding, and length is the
     * byte size of the record just read.
     */
    int size, length;
    /**
     * Set by readAccountSerially for its caller: validRecord is the record's flag, EOFFlag marks
     * the end of the stream.
     */
    boolean validRecord, EOFFlag;
    Account record;

    /**
     * Loads the saved index if there is one, then opens the record file in "rw" mode, which
     * creates it when missing.
     */
    AccountStore(File file)
    {
        ht = new Hashtable();

        String fileName = file.getAbsolutePath();
        accountFile = new File(fileName + "_AccountFile.jabp");
        indexFile = new File(fileName + "_AccountIndex.jabp");

        if(indexFile.exists())
            loadIndex(indexFile);

        try
        {
            raf = new RandomAccessFile(accountFile, "rw");
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in AccountStore");
            System.out.println(e);
        }
    }

    /**
     * Appends the record at the end of the file and gives it the next index, so indexes follow
     * insertion order.
     */
    void addAccount(Account account)
    {
        // Works out to i = size(); with 3 accounts already stored the new one gets index 3.
        int i = size()-1;
        i++;
        try
        {
            // The entry is stored before the write, so a failed write still leaves a name pointing
            // at the old end of the file.
            ht.put(account.name, new Position(i, (int)raf.length()));
            raf.seek(raf.length());
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in addAccount");
            System.out.println(e);
            return;
        }
        writeAccount(raf, account);
        if(Jabp.fm.av != null)
        {
            // New accounts go to row 0, which keeps rows in reverse index order, the mapping that
            // setAccount and deleteAccount rely on.
            Jabp.fm.av.add(Jabp.fm.av.addAccount(account), 0);
        }
    }

    /**
     * With del set, the record moves to the end of the file under its old index, which allows a
     * record of a different length; without it, the new bytes are written over the old offset.
     */
    void setAccount(Account account, boolean del)
    {
        if(!ht.containsKey(account.name))
        {
            System.out.println("Could not find " + account.name + " in setAccount");
            return;
        }

        Position p = (Position)ht.get(account.name);
        int i = p.index;
        if(del)
        {
            ht.remove(account.name);
            try
            {
                // The new offset is the file length before appending, taken before seeking back to
                // clear the old flag.
                ht.put(account.name, new Position(i, (int)raf.length()));
                raf.seek(p.pos);
                markDeletedAccount(raf);

                raf.seek(raf.length());
                writeAccount(raf, account);
            }
            catch(IOException e)
            {
                tm = new TimedMessage(e + " in setAccount");
                System.out.println(e + " in setAccount");
return;
            }
        }
        else
        {
            try
            {
                raf.seek(p.pos);
            }
            catch(IOException e)
            {
                tm = new TimedMessage(e + " in setAccount");
                System.out.println(e + " in setAccount");
return;
            }
            writeAccount(raf, account);
        }
        if(Jabp.fm.av != null)
        {
            // Row is size - 1 - index: with 5 accounts, index 1 sits in row 3.
            Jabp.fm.av.replaceItem(Jabp.fm.av.addAccount(account), Jabp.as.size() - 1 - p.index);
            if(Jabp.fm.av.selectedAccount != null)
            {
                if(Jabp.fm.av.selectedAccount.tv != null)
                {
                    Jabp.fm.tvhp2.removeAll();
                    Jabp.fm.tvhp2.addBalances(Jabp.fm.av.selectedAccount);
                    Jabp.fm.show();
                }
            }
        }
    }

    /**
     * Returns null for an unknown name, a failed seek or a record whose flag is already cleared.
     */
    Account getAccount(String name)
    {
        if(!ht.containsKey(name))
            return null;

        Position p = (Position)ht.get(name);
        try
        {
            raf.seek(p.pos);
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in getAccount");
            System.out.println(e + " in getAccount");
            return null;
        }
        return readAccount(raf);
    }

    /**
     * Needs openDataInputStream first, and reads in file order, so it returns records by position,
     * not by index.
     */
    Account getNextAccount()
    {
        return readNextAccount(dis);
    }

    /**
     * Clears the record's flag in place and then closes the gap in indexes, so indexes stay 0 to
     * size()-1 without holes.
     */
    void deleteAccount(Account account)
    {
        if(!ht.containsKey(account.name))
            return;

        Position p = (Position)ht.get(account.name);
        int i = p.index;
        int len = p.pos;
        try
        {
            raf.seek(len);
            markDeletedAccount(raf);
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in deleteAccount");
            System.out.println(e + " in deleteAccount");
            return;
        }
        int hi = p.index;
        ht.remove(account.name);
        // Shift down the indexes of all accounts that followed the deleted one
        Enumeration en = ht.keys();
        String name;
        Position pos;
        while(en.hasMoreElements())
        {
            name = (String)en.nextElement();
            pos = (Position)ht.get(name);
            if(pos.index > hi)
            {
                pos.index--;
                ht.put(name, pos);
            }
        }
        if(Jabp.fm.av != null)
        {
            // Computed after the removal, so size() is one less: with 5 accounts, deleting index 1
            // gives 4 - 1 = 3, the same row setAccount used.
            int row = Jabp.as.size() - i;
            Jabp.fm.av.remove(row);
            if(Jabp.as.size() == 0)
                Jabp.fm.av.add("No accounts set up");
        }
    }


    /**
     * Reads the record at a raw byte offset; returns null if the flag there is cleared or the read
     * fails.
     */
    Account nextAccount(int pos)
    {
        try
        {
            raf.seek(pos);
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in nextAccount");
            System.out.println(e);
            return null;
        }
        return readAccount(raf);
    }

    /**
     * Reads only the flag when it is false and leaves the file pointer just after it.
     */
    Account readAccount(RandomAccessFile r)
    {
        Account account = new Account();
        try
        {
            if(r.readBoolean() == true)
            {
                account.name = r.readUTF();
                account.description = r.readUTF();
                account.currency = r.readUTF();
                account.type = r.readUTF();
                account.open = r.readDouble();
                account.current = r.readDouble();
                account.today = r.readDouble();
                account.reconciled = r.readDouble();
            }
            else
                return null;
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in readAccount");
            System.out.println(ioException + " in readAccount");
            return null;
        }
        return account;
    }

    /**
     * Whole records are read even when their flag is cleared, so the loop moves on to the next
     * record; end of stream or any read error returns null.
     */
    Account readNextAccount(DataInputStream in)
    {
        Account account = new Account();
        boolean checkFlag = false;
        try
        {
            // Skip records marked as deleted
            while(!checkFlag)
            {
                checkFlag = in.readBoolean();
                account.name = in.readUTF();
                account.description = in.readUTF();
                account.currency = in.readUTF();
                account.type = in.readUTF();
                account.open = in.readDouble();
                account.current = in.readDouble();
                account.today = in.readDouble();
                account.reconciled = in.readDouble();
            }
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in readAccount2");
            System.out.println(ioException + " in readAccount2");
            return null;
        }
        return account;
    }

    /**
     * Writes the same layout that calculateAccountLength measures and every reader expects: flag,
     * four UTF strings, four doubles.
     */
    void writeAccount(RandomAccessFile r, Account account)
    {
        try
        {
            r.writeBoolean(true);
            r.writeUTF(account.name);
            r.writeUTF(account.description);
            r.writeUTF(account.currency);
            r.writeUTF(account.type);
            r.writeDouble(account.open);
            r.writeDouble(account.current);
            r.writeDouble(account.today);
            r.writeDouble(account.reconciled);
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in writeAccount");
            System.out.println(ioException + " in writeAccount");
        }
    }

    /**
     * Overwrites only the first byte of the record at the current pointer, leaving its length and
     * contents readable for scans.
     */
    void markDeletedAccount(RandomAccessFile r)
    {
        try
        {
            r.writeBoolean(false);
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in markDeletedAccount");
            System.out.println(ioException + " in markDeletedAccount");
        }
    }

    void closeRandomAccessFile()
    {
        try
        {
            raf.close();
        }
        catch(IOException ioException)
        {
            System.out.println(ioException);
        }
    }

    /**
     * Starts a sequential read from the beginning of the record file, for getNextAccount.
     */
    void openDataInputStream()
    {
        try
        {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(accountFile), 8192));
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in openDataInputStream");
            System.out.println(ioException + " in openDataInputStream");
        }
    }

    void closeDataInputStream()
    {
        try
        {
            dis.close();
        }
        catch(IOException ioException)
        {
            System.out.println(ioException);
        }
    }

    /**
     * Reloading the index drops the in-memory table in favour of the file written by compression
     * or rebuilding, whose offsets match the current record file.
     */
    void openRandomAccessFile()
    {
        try
        {
            raf = new RandomAccessFile(accountFile, "rw");
        }
        catch(IOException e)
        {
            tm = new TimedMessage(e + " in openRandomAccessFile");
            System.out.println(e + " in openRandomAccessFile");
        }
        if(indexFile.exists())
            loadIndex(indexFile);
    }

    /**
     * The index file is only brought up to date where saveIndex runs, here and at the end of
     * compression or rebuilding, so changes before that live only in ht.
     */
    void closeAccountFiles()
    {
        um = new UntimedMessage("Closing account files...");

        try
        {
            raf.close();
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in closeAccountFiles");
            System.out.println(ioException + " in closeAccountFiles");
        }

        saveIndex(indexFile);
        um.removeMessage();
    }

    /**
     * Compresses in place and sets current, today and reconciled back to each account's open
     * balance.
     */
    void resetBalances()
    {
        compressAccountFiles(Jabp.jabpFile, Jabp.jabpFile, true);
    }

    void compressAccountFiles()
    {
        compressAccountFiles(Jabp.jabpFile, Jabp.jabpFile, false);
    }

    /**
     * Reads live records from the from-store, writes them to a temporary file in the to-store's
     * folder, and keeps each account's index while replacing its offset with the one in the new
     * file.
     */
    void compressAccountFiles(File from, File to, boolean resetBalances)
    {
        size = 0;
        boolean copied = false;
        String fileName = from.getAbsolutePath();
        // Everything from the file name's first underscore on is dropped, so a path already ending
        // in a store suffix maps back to its base name.
        int underscore = fileName.indexOf("_", fileName.lastIndexOf(File.separatorChar) + 1);
        // For example, /data/home_AccountFile.jabp becomes /data/home; a name with no underscore
        // is kept whole.
        if(underscore > -1)
                fileName = fileName.substring(0, underscore);
        File accountFile = new File(fileName + "_AccountFile.jabp");

        fileName = to.getAbsolutePath();
        underscore = fileName.indexOf("_", fileName.lastIndexOf(File.separatorChar) + 1);
        if(underscore > -1)
                fileName = fileName.substring(0, underscore);
        File account2File = new File(fileName + "_AccountFile.jabp");
        File accountIndexFile = new File(fileName + "_AccountIndex.jabp");
        File tempFile = new File(fileName + "_AccountTemp.jabp");

        // A leftover temporary file from an earlier run is removed so the new copy starts empty.
        if(tempFile.exists())
            tempFile.delete();

        try
        {
            // raf is closed here and not reopened, so random access needs openRandomAccessFile
            // afterwards.
            raf.close();
            um = new UntimedMessage("Compressing accounts...");
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(accountFile), 8192));
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile), 8192));
            int pos = 0;
            // Copy only the valid records, recording their new positions
            while(true)
            {
                Account account = readAccountSerially();
                if(EOFFlag == true)
                    break;
                // The length is worked out from the decoded strings because the stream does not
                // report a record's byte count.
                length = calculateAccountLength(account);
                if(validRecord == true)
                {
                    if(resetBalances)
                    {
                        account.current = account.open;
                        account.today = account.open;
                        account.reconciled = account.open;
                    }
                    writeAccountSerially(account);
                    // Offsets count only copied records: live records of 52 and 58 bytes get
                    // offsets 0 and 52, whatever dead records lay between them.
                    Position p = (Position)ht.get(account.name);
                    ht.put(account.name, new Position(p.index, pos));
                    pos += length;
                    size++;
                }
            }
            // The stream counts only the bytes that were written, so a failed write leaves it short
            // of the offsets.
            copied = (dos.size() == pos);
        }
        catch(IOException ioException)
        {
            um.removeMessage();
            tm = new TimedMessage(ioException + " in compressAccountFiles");
            System.out.println(ioException + " in compressAccountFiles");
        }
        finally
        {
            try
            {
                dis.close();
                dos.close();
                // Only a whole copy replaces the target, which is removed first so the rename does
                // not have to replace an existing file.
                if(!copied)
                {
                    um.removeMessage();
                    tm = new TimedMessage("Could not copy AccountFile");
                    System.out.println("Could not copy AccountFile");
                    return;
                }
                if(account2File.exists())
                    account2File.delete();
                um.removeMessage();
                if(!tempFile.renameTo(account2File))
                {
                    tm = new TimedMessage("Could not rename AccountFile");
                    System.out.println("Could not rename AccountFile");
                    return;
                }
                // The index is written only after the rename succeeds, so it never describes a
                // file that was not put in place.
                um = new UntimedMessage("Writing account index file...");
                saveIndex(accountIndexFile);
            }
            catch(IOException ioException)
            {
                um.removeMessage();
                tm = new TimedMessage(ioException + " in compressAccountFiles");
                System.out.println(ioException + " in compressAccountFiles");
            }
            um.removeMessage();
        }
    }

    /**
     * Uses the full path plus the suffixes, without cutting at an underscore as compression does.
     */
    void deleteFiles(File file)
    {
        String fileName = file.getAbsolutePath();
        File accountFile = new File(fileName + "_AccountFile.jabp");
        File indexFile = new File(fileName + "_AccountIndex.jabp");

        if(accountFile.exists())
            accountFile.delete();
        if(indexFile.exists())
            indexFile.delete();
    }

    /**
     * Rebuilds the table from the record file alone, giving live records indexes in file order and
     * offsets that count dead records too.
     */
    void recreateAccountIndex()
    {
        ht = new Hashtable();
        try
        {
            raf.close();
            um = new UntimedMessage("Recreating account index...");
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(accountFile), 8192));
            int pos = 0;
            size = 0;
            while(true)
            {
                Account account = readAccountSerially();
                if(EOFFlag == true)
                    break;
                length = calculateAccountLength(account);
                if(validRecord == true)
                {
                    ht.put(account.name, new Position(size, pos));
                    size++;
                }
                // Dead records still take up their bytes, so the offset grows for every record
                // read.
                pos += length;
            }
        }
        catch(IOException ioException){}
        finally
        {
            try
            {
                dis.close();
            }
            catch(IOException ioException)
            {
                tm = new TimedMessage(ioException + " in recreateAccountIndex");
                System.out.println(ioException + " in recreateAccountIndex");
            }
            um.removeMessage();
            um = new UntimedMessage("Writing account index file...");
            saveIndex(indexFile);
            um.removeMessage();
        }
    }

    /**
     * Reuses the shared record field and returns it even at end of stream, so callers must check
     * EOFFlag before using it; errors other than end of stream are ignored.
     */
    Account readAccountSerially()
    {
        validRecord = false;
        EOFFlag = false;
        record = new Account();
        try
        {
            validRecord = dis.readBoolean();
            record.name = dis.readUTF();
            record.description = dis.readUTF();
            record.currency = dis.readUTF();
            record.type = dis.readUTF();
            record.open = dis.readDouble();
            record.current = dis.readDouble();
            record.today = dis.readDouble();
            record.reconciled = dis.readDouble();
        }
        catch(EOFException eof)
        {
            // Also set when the file ends partway through a record.
            EOFFlag = true;
        }
        catch(Throwable t)
        {
        }
        return record;
    }

    /**
     * Writes to dos in the same layout as writeAccount, for compression's temporary file.
     */
    void writeAccountSerially(Account account)
    {
        try
        {
            dos.writeBoolean(true);
            dos.writeUTF(account.name);
            dos.writeUTF(account.description);
            dos.writeUTF(account.currency);
            dos.writeUTF(account.type);
            dos.writeDouble(account.open);
            dos.writeDouble(account.current);
            dos.writeDouble(account.today);
            dos.writeDouble(account.reconciled);
        }
        catch(IOException ioException)
        {
            tm = new TimedMessage(ioException + " in writeAccountSerially");
            System.out.println(ioException + " in writeAccountSerially");
        }
    }

    /**
     * Example: name Cash, description Wallet, currency GBP, type Bank gives 41 + 4 + 6 + 3 + 4 =
     * 58 bytes.
     */
    int calculateAccountLength(Account account)
    {
        // Flag byte, four UTF length prefixes and four doubles, plus the string bytes
        length = 1 + 2 * 4 + 8 * 4 + utfLength(account.name) + utfLength(account.description) + utfLength(account.currency) + utfLength(account.type);
        return length;
    }

    /**
     * The bytes writeUTF writes for s after its length: modified UTF-8, where a NUL takes two bytes
     * and each half of a character outside the basic plane three.
     */
    static int utfLength(String s)
    {
        int n = 0;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A NUL char counts 2 because it is 0 but not in 1 to 0x7f; for example "£5" gives 2 +
            // 1 = 3.
            n += (c >= 1 && c <= 0x7f) ? 1 : (c <= 0x7ff ? 2 : 3);
        }
        return n;
    }

    /**
     * The format is an int count followed by that many entries of UTF name, int index, int offset;
     * a failed read keeps the entries read so far.
     */
    void loadIndex(File file)
    {
        ht = new Hashtable();
        try
        {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 8192));
            int j = dis.readInt();
            String name;
            int pos, ind;
            for(int i=0; i<j; i++)
            {
                name = dis.readUTF();
                ind = dis.readInt();
                pos = dis.readInt();
                ht.put(name, new Position(ind, pos));
            }
            dis.close();
        }
        catch(IOException e)
        {
            System.out.println(e + " loading account index");
            tm = new TimedMessage(e + " loading account index");
        }
    }

    /**
     * Writes the table in the format loadIndex reads, with entries in the table's own order.
     */
    void saveIndex(File file)
    {
        try
        {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 8192));
            dos.writeInt(ht.size());
            Enumeration en = ht.keys();
            String name;
            Position p;
            while(en.hasMoreElements())
            {
                name = (String)en.nextElement();
                dos.writeUTF(name);
                p = (Position)ht.get(name);
                dos.writeInt(p.index);
                dos.writeInt(p.pos);
            }
            dos.close();
        }
        catch(IOException e)
        {
            System.out.println(e + " saving account index");
            tm = new TimedMessage(e + " saving account index");
        }
    }

    /**
     * Counts live accounts from the table, not the size field that compression and rebuilding set.
     */
    int size()
    {
        return ht.size();
    }
}
