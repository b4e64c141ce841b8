/*
 * Tests split transactions. A Bank debit is entered with category Split, which opens its split
 * list in the same TransactionView, and splits are then added, edited and deleted there.
 * Categories and both accounts are read back after each step. Jabp.balancedSplitFlag and the
 * warning message show whether the splits add up to the transaction.
 */
package Jabp;

import static org.junit.Assert.*;

import org.junit.Test;

public class SplitTest {

    // Bank and Cash, categories Food and Fuel, then a debit of 100.00 with category Split,
    // which goes straight to its splits
    static TransactionView start() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.expect("New account").text("Name", "Cash");
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
        Ui.menu("Categories");
        for (String c : new String[] {"Food", "Fuel"}) {
            Ui.expect("New category").text("Name", c);
            run(Jabp.fm.cv, 0, "New");
        }
        TransactionView tv = TransactionViewTest.open("Bank");
        TransactionViewTest.entry("Shop", "100.00", "Debit", "Split");
        run(tv, 0, "New");
        return tv;
    }

    /**
     * Runs one list option and then Ui.done, for actions whose dialogs were queued beforehand or
     * that open none.
     */
    static void run(java.awt.List view, int row, String option) {
        Ui.option(view, row, option);
        Ui.done();
    }

    /**
     * Always picks Cash as the split's account; in the tests below, Cash's balance moves only for
     * a Transfer split.
     */
    static void split(TransactionView tv, String desc, String amount, String category) {
        Ui.expect("New split").text("Description", desc).text("Amount", amount).choose("Category", category)
            .choose("Account", "Cash");
        run(tv, 0, "New");
    }

    static double current(String category) {
        return Jabp.cs.getCategory(category).current;
    }

    /**
     * Matches the split list's columns: description left-aligned in 20, amount right-aligned in 10
     * and category left-aligned in 12, with two spaces between.
     */
    static String line(String desc, String amount, String cat) {
        return String.format("%-20s  %10s  %-12s", desc, amount, cat);
    }

    /**
     * Polls up to 100 times at 30 ms, about three seconds, because the warning may not be there
     * yet when the menu call returns.
     */
    static boolean warned() {
        for (int i = 0; i < 100 && !Ui.messages.contains("Warning: unbalanced Split transaction"); i++) Ui.pause(30);
        return Ui.messages.contains("Warning: unbalanced Split transaction");
    }

    @Test
    public void splitsShowUnderTheirHeadingAndMoveTheirCategories() {
        TransactionView tv = start();
        // In split mode the header starts with Desc; it switches back to Date after Done.
        assertTrue(Jabp.fm.tvhp.lab.getText().startsWith("Desc "));
        assertEquals("No splits", tv.getItem(0));
        split(tv, "Bread", "60.00", "Food");
        split(tv, "Petrol", "40.00", "Fuel");
        assertEquals(line("Bread", "-60.00", "Food"), tv.getItem(0));
        assertEquals(line("Petrol", "-40.00", "Fuel"), tv.getItem(1));
        // 60 + 40 equals the 100 debit, so the flag is set.
        assertTrue(Jabp.balancedSplitFlag);
        run(tv, 0, "Done");
        assertTrue(Jabp.fm.tvhp.lab.getText().startsWith("Date "));
        assertTrue(tv.getItem(0).contains("-100.00  Split"));
        assertEquals(-100.0, Jabp.as.getAccount("Bank").current, 0.001);

        Ui.menu("Categories");
        // The Split category itself stays at 0, while its 100 is spread as Food 60 and Fuel 40.
        assertEquals(60.0, current("Food"), 0.001);
        assertEquals(40.0, current("Fuel"), 0.001);
        assertEquals(0.0, current("Split"), 0.001);
        assertFalse(Ui.messages.contains("Warning: unbalanced Split transaction"));
        boolean food = false;
        for (String row : Jabp.fm.cv.getItems()) food |= row.startsWith("Food ") && row.endsWith(" 60.00");
        assertTrue(food);
    }

    @Test
    public void unbalancedSplitsWarnOnTheNextMenuActionUntilMended() {
        TransactionView tv = start();
        split(tv, "Bread", "60.00", "Food");
        split(tv, "Petrol", "40.00", "Fuel");
        Ui.expect("Edit split").text("Amount", "30.00");
        // Fuel drops to 30 and the splits total 90 against 100, so the next menu action warns.
        run(tv, 1, "Edit");
        assertEquals(30.0, current("Fuel"), 0.001);
        Ui.menu("Categories");
        assertTrue(warned());

        // Reopening Bank and choosing Splits on row 0 returns to the Shop transaction's split
        // list.
        tv = TransactionViewTest.open("Bank");
        run(tv, 0, "Splits");
        Ui.expect("Edit split").text("Amount", "40.00");
        run(tv, 1, "Edit");
        assertTrue(Jabp.balancedSplitFlag);
        Ui.expect("Delete");
        // Deleting Petrol leaves 60 of the 100, unbalanced again, and takes Fuel back to 0.
        run(tv, 1, "Delete");
        assertFalse(Jabp.balancedSplitFlag);
        assertEquals(0.0, current("Fuel"), 0.001);
    }

    @Test
    public void aTransferSplitPostsTheOtherSideAndDeleteTakesEveryEffectAway() {
        TransactionView tv = start();
        split(tv, "Bread", "80.00", "Food");
        // The Transfer split also raises Cash by 20, and the entry shows in Cash's list.
        split(tv, "Loan", "20.00", "Transfer");
        assertEquals(line("Loan", "-20.00", "Transfer"), tv.getItem(1));
        assertEquals(20.0, Jabp.as.getAccount("Cash").current, 0.001);
        assertTrue(TransactionViewTest.open("Cash").getItem(0).contains("Loan"));

        Ui.expect("Delete");
        // Deleting the whole Bank transaction takes away the splits, the Cash entry and every
        // category change.
        run(TransactionViewTest.open("Bank"), 0, "Delete");
        assertEquals("No transactions", TransactionViewTest.open("Cash").getItem(0));
        assertEquals(0.0, Jabp.as.getAccount("Cash").current, 0.001);
        assertEquals(0.0, Jabp.as.getAccount("Bank").current, 0.001);
        for (String c : new String[] {"Food", "Transfer", "Split"}) assertEquals(0.0, current(c), 0.001);
    }

    @Test
    public void splitsReadTheSameAfterARestart() {
        TransactionView tv = start();
        split(tv, "Bread", "60.00", "Food");
        split(tv, "Loan", "40.00", "Transfer");
        // After a restart the split rows must read exactly as before, with the transfer and
        // category amounts kept.
        String[] before = tv.getItems();
        Ui.closeAndRestart();
        tv = TransactionViewTest.open("Bank");
        run(tv, 0, "Splits");
        assertArrayEquals(before, tv.getItems());
        assertEquals(40.0, Jabp.as.getAccount("Cash").current, 0.001);
        assertEquals(60.0, current("Food"), 0.001);
    }
}
