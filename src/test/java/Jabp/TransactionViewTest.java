/*
 * Tests the transactions view: adding, editing and deleting entries, the other side of transfers,
 * making a category from the entry dialog, and regular transactions that outlast a restart. start
 * makes Bank and Cash and opens Bank's view; entry queues a filled New transaction answer that
 * callers can extend, and run picks a popup option on row 0 and waits for the queued dialogs.
 * Expected rows are built by line with the view's fixed widths and date's short pattern, so checks
 * compare whole lines, and the header label and account row are checked for the balances.
 */
package Jabp;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

public class TransactionViewTest {

    // today moved on by days, as typed and as the list shows it (dateType 2)
    static String date(int days, String pattern) {
        // Calendar.add rolls over month and year ends, so 31 days on is always a valid date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    // Bank and Cash, then Bank's transactions
    static TransactionView start() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.expect("New account").text("Name", "Cash");
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
        return open("Bank");
    }


    /**
     * Goes through the account list and the row's Entries option, then returns the view of the
     * account that has become current.
     */
    static TransactionView open(String name) {
        Ui.menu("Accounts");
        Ui.option(Jabp.fm.av, Ui.row(Jabp.fm.av, name), "Entries");
        return Jabp.fm.av.selectedAccount.tv;
    }

    /**
     * The Answer is returned so a caller can add a reference, date, reconciled flag or another
     * button; a date left alone keeps the dialog's own, which the tests expect to be today.
     */
    static Ui.Answer entry(String desc, String amount, String drcr, String category) {
        return Ui.expect("New transaction").text("Description", desc).text("Amount", amount)
            .choose("DR/CR", drcr).choose("Category", category);
    }

    static void run(TransactionView tv, String option) {
        // Row 0 works even when the view only reads "No transactions".
        Ui.option(tv, 0, option);
        Ui.done();
    }

    static double current(String account) {
        return Jabp.as.getAccount(account).current;
    }

    static String line(String date, String desc, String ref, String amount, String cat) {
        // Date, then description left-aligned in 20, reference in 10, amount right-aligned in 10
        // and category in 12, with two spaces between columns.
        return String.format("%s  %-20s  %-10s  %10s  %-12s", date, desc, ref, amount, cat);
    }

    @Test
    public void newTransactionsShowNewestFirstWithBalancesThatAddUp() {
        TransactionView tv = start();
        // An empty description is refused, so nothing is saved; the refusal message is checked at
        // the end of the test.
        entry("", "5.00", "Debit", "None");
        run(tv, "New");
        assertEquals("No transactions", tv.getItem(0));

        // Pressing New category opens that dialog, and the New transaction dialog then comes again
        // and is answered by the entry below.
        Ui.expect("New transaction").press("New category");
        Ui.expect("New category").text("Name", "Food");
        entry("Shop", "30.00", "Debit", "Food").text("Reference", "r1");
        run(tv, "New");
        entry("Pay", "100.00", "Credit", "None").text("Date", date(-2, "dd/MM/yyyy")).choose("Reconciled", "Yes");
        run(tv, "New");
        entry("Later", "10.00", "Debit", "None").text("Date", date(31, "dd/MM/yyyy"));
        run(tv, "New");

        // The newest date comes first, so the entry 31 days on heads the list.
        assertEquals(line(date(31, "dd/MM/yy"), "Later", "", "-10.00", "None"), tv.getItem(0));
        assertEquals(line(date(0, "dd/MM/yy"), "Shop", "r1", "-30.00", "Food"), tv.getItem(1));
        assertEquals(line(date(-2, "dd/MM/yy"), "Pay", "", "100.00", "None"), tv.getItem(2));
        // C: 100 - 30 - 10 = 60; T leaves out the future 10: 100 - 30 = 70; R counts only the
        // reconciled Pay: 100.
        assertEquals("Balances  C: 60.00  T: 70.00  R: 100.00", Jabp.fm.tvhp2.lab.getText());
        assertEquals(30.0, Jabp.cs.getCategory("Food").current, 0.001);
        Ui.menu("Accounts");
        // The account row reads open, current, today and reconciled: 0.00, 60.00, 70.00, 100.00.
        assertEquals(String.format("%-20s  %10s  %10s  %10s  %10s", "Bank", "0.00", "60.00", "70.00", "100.00"),
            Jabp.fm.av.getItem(Ui.row(Jabp.fm.av, "Bank")));
        Ui.menu("Transactions");
        // Three rows, so the refused entry left nothing behind.
        assertEquals(3, Jabp.fm.av.selectedAccount.tv.getItemCount());
        assertTrue(Ui.shown("No description supplied"));
    }

    @Test
    public void editMovesBalancesByTheDifferenceAndDeleteTakesItAway() {
        TransactionView tv = start();
        entry("Shop", "30.00", "Debit", "None");
        run(tv, "New");
        // The edit from 30 to 45 moves both Bank and None by the 15 difference.
        Ui.expect("Edit transaction").text("Amount", "45.00");
        run(tv, "Edit");
        assertTrue(tv.getItem(0).contains("-45.00"));
        assertEquals(-45.0, current("Bank"), 0.001);
        assertEquals(45.0, Jabp.cs.getCategory("None").current, 0.001);

        // Cancel in the confirmation keeps the row.
        Ui.expect("Delete").press("Cancel");
        run(tv, "Delete");
        assertEquals(1, tv.getItemCount());
        Ui.expect("Delete");
        run(tv, "Delete");
        assertEquals("No transactions", tv.getItem(0));
        assertEquals(0.0, current("Bank"), 0.001);
        assertEquals(0.0, Jabp.cs.getCategory("None").current, 0.001);
        assertTrue(Jabp.fm.tvhp2.lab.getText().startsWith("Balances  C: 0.00"));
    }

    @Test
    public void aTransferPostsItsOtherSideWhichFollowsEditAndDelete() {
        TransactionView tv = start();
        // A Debit of 50 to Cash shows in Cash as a Credit of 50 under Transfer.
        entry("Move", "50.00", "Debit", "Transfer");
        Ui.expect("Select an account for the transfer").choose("Account", "Cash");
        run(tv, "New");
        assertTrue(tv.getItem(0).contains("-50.00"));
        TransactionView cash = open("Cash");
        assertEquals(line(date(0, "dd/MM/yy"), "Move", "", "50.00", "Transfer"), cash.getItem(0));
        assertEquals(-50.0, current("Bank"), 0.001);
        assertEquals(50.0, current("Cash"), 0.001);

        // The edit is made from Cash's side, yet Bank follows: -70 and 70, and the Transfer
        // category's current stays at 0.
        Ui.expect("Edit transaction").text("Amount", "70.00").text("Description", "Moved");
        run(cash, "Edit");
        assertEquals(-70.0, current("Bank"), 0.001);
        assertEquals(70.0, current("Cash"), 0.001);
        assertEquals(line(date(0, "dd/MM/yy"), "Moved", "", "-70.00", "Transfer"), open("Bank").getItem(0));
        assertEquals(0.0, Jabp.cs.getCategory("Transfer").current, 0.001);

        Ui.expect("Delete");
        // open("Bank") made Bank current, so this deletes Bank's row, and Cash's side goes with
        // it.
        run(Jabp.fm.av.selectedAccount.tv, "Delete");
        assertEquals("No transactions", open("Cash").getItem(0));
        assertEquals(0.0, current("Bank"), 0.001);
        assertEquals(0.0, current("Cash"), 0.001);
    }

    @Test
    public void editOntoAndOffTransferMakesAndRemovesTheOtherSideAndCancelSavesNothing() {
        TransactionView tv = start();
        entry("Move", "20.00", "Debit", "Transfer");
        // Cancelling the account choice saves nothing, not even the Bank side.
        Ui.expect("Select an account for the transfer").press("Cancel");
        run(tv, "New");
        assertEquals("No transactions", tv.getItem(0));
        assertEquals(0.0, current("Bank"), 0.001);

        entry("Shop", "20.00", "Debit", "None");
        run(tv, "New");
        // Changing the category to Transfer asks for the other account and posts Cash's side, and
        // the 20 leaves None.
        Ui.expect("Edit transaction").choose("Category", "Transfer");
        Ui.expect("Select an account for the transfer").choose("Account", "Cash");
        run(tv, "Edit");
        assertEquals(20.0, current("Cash"), 0.001);
        assertEquals(0.0, Jabp.cs.getCategory("None").current, 0.001);
        // Changing back to None removes Cash's side, while Bank keeps its -20.
        Ui.expect("Edit transaction").choose("Category", "None");
        run(open("Bank"), "Edit");
        assertEquals(0.0, current("Cash"), 0.001);
        assertEquals("No transactions", open("Cash").getItem(0));
        assertEquals(-20.0, current("Bank"), 0.001);
    }

    @Test
    public void aRegularSavedFromTheDialogIsOfferedAfterARestart() {
        TransactionView tv = start();
        // Regular saves the filled entry as a regular transaction; the dialog then comes back and
        // is cancelled, so no transaction is made.
        entry("Gym", "25.00", "Debit", "None").press("Regular");
        Ui.expect("New regular");
        Ui.expect("New transaction").press("Cancel");
        run(tv, "New");
        Ui.closeAndRestart();

        // After the restart, Regular lists the saved Gym entry, and Use fills a new transaction
        // dialog with its 25.00, which is saved to Bank.
        Ui.expect("New transaction").press("Regular");
        Ui.Answer list = Ui.expect("Regular transactions").press("Use");
        Ui.Answer again = Ui.expect("New transaction");
        run(open("Bank"), "New");
        assertTrue(list.texts().contains("Gym"));
        assertEquals("25.00", again.texts().get(again.texts().indexOf("Amount") + 1));
        assertTrue(Jabp.fm.av.selectedAccount.tv.getItem(0).contains("Gym"));
        assertEquals(-25.0, current("Bank"), 0.001);
    }
}
