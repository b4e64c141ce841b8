package Jabp;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;

// STUB: to be written (issue 4, issue 10)
class TransactionStore {
    File af;
    RandomAccessFile raf;
    Hashtable ht = new Hashtable();
    int size;

    TransactionStore(File base) {}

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
        Account a = Jabp.as.getAccount(t.account.name);
        if (add) a.addTransactionToBalance(t, true); else a.subtractTransactionFromBalance(t, true);
        Jabp.as.setAccount(a, false);
        if (!t.category.name.equals("Split")) {
            Category c = Jabp.cs.getCategory(t.category.name);
            if (add) c.addTransactionToBalance(t, false); else c.subtractTransactionFromBalance(t, false);
            Jabp.cs.setCategory(c, false);
            return;
        }
        for (int i = 0; i < t.ss.size(); i++) {
            Split sp = t.ss.getSplit(i);
            Category c = Jabp.cs.getCategory(sp.category.name);
            if (add) c.addSplitToBalance(sp); else c.subtractSplitFromBalance(sp);
            Jabp.cs.setCategory(c, false);
        }
    }

    void closeTransactionFiles() {}
    void compressTransactionFiles() {}
    void recreateTransactionIndex() {}
    void reGenerate() {}
    void checkTodayBalances() {}
    double futureTransactions(Date d, Account a, boolean all) { return 0; }
    void updateTransactionFile(String oldName, String newName, boolean isAccount) {}
    void exportFile(Account a, File f, Date from, Date to, boolean includeOpen, int dateType) {}
    void importFile(Account a, File f, Date from, Date to, boolean includeOpen, int dateType) {}
    void splitFilesOne(Date d, File newBase) {}
    void splitFilesTwo(Date d) {}
}
