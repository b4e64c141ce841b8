package Jabp;

import java.awt.List;

// STUB: to be written (issues 5, 6)
class TransactionView extends List {
    Account a;
    TransactionView(Account a) { this.a = a; }
    // the row of a transaction, in the columns of HeaderPanel's Transaction heading
    String addTransaction(Transaction t) { return ""; }
    // the Edit option for the transaction at this index of a.ti
    void editTransaction(int index) {}
}
