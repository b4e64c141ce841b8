/*
 * Drives the category list through the same menus and dialogs a user would, using the Ui helpers.
 * Each action queues its dialog answers with Ui.expect before the menu or list option that opens
 * the dialog, then calls Ui.done. The static helpers build a small book that other test classes
 * reuse too. Each test then reads back the list rows, the totals label and the category store.
 * Several tests close and restart the program to check that what was shown is rebuilt from the
 * saved files.
 */
package Jabp;

import static org.junit.Assert.*;

import java.awt.List;
import org.junit.Test;

public class CategoryViewTest {


    /**
     * Adds a category from the Categories menu; an empty opening balance is accepted and shows as
     * 0.00, as Food's row does after book().
     */
    static void newCategory(String name, String opening) {
        Ui.menu("Categories");
        Ui.expect("New category").text("Name", name).text("Opening Balance", opening);
        Ui.option(Jabp.fm.cv, 0, "New");
        Ui.done();
    }

    // a transaction entered through the account's transactions view
    static void enter(String account, String description, String amount, String drcr, String ref,
                      String category, String date) {
        // The account is opened and Ui.done run first because the New option below reads
        // Jabp.fm.av.selectedAccount.tv at call time, so the transaction list must already belong
        // to the chosen account.
        Ui.expect("Go to account").choose("Account", account);
        Ui.menu("Go to");
        Ui.done();
        Ui.expect("New transaction").text("Description", description).text("Amount", amount)
            .choose("DR/CR", drcr).text("Reference", ref).choose("Category", category).text("Date", date);
        Ui.option(Jabp.fm.av.selectedAccount.tv, 0, "New");
        Ui.done();
    }

    /**
     * Uses Bank, amount 5 and a far-future date; only the name and category vary, which is what
     * the rename and delete tests need.
     */
    static void standingOrder(String name, String category) {
        Ui.menu("Standing Orders");
        Ui.expect("New standing order").text("Name", name).choose("Account", "Bank").text("Amount", "5")
            .choose("Category", category).text("Date", "01/01/2099");
        Ui.option(Jabp.fm.sov, 0, "New");
        Ui.done();
    }

    // Food and Car (opening 10), a transaction in each, and a standing order for Food
    static void book() {
        Ui.startFresh("book", "GBP", "Bank");
        newCategory("Food", "");
        newCategory("Car", "10");
        enter("Bank", "Bread", "20", "Debit", "", "Food", "01/02/2020");
        enter("Bank", "Petrol", "45", "Debit", "", "Car", "03/02/2020");
        standingOrder("Veg box", "Food");
        // Leaves the category list showing, which is what the tests read straight after book().
        Ui.menu("Categories");
    }

    /**
     * Collapses runs of spaces so the check does not depend on column widths, then expects the row
     * to end with the name followed by the opening and current amounts.
     */
    static void assertRow(String name, String amounts) {
        CategoryView cv = Jabp.fm.cv;
        int r = Ui.row(cv, name);
        assertTrue(name + " listed", r > -1);
        assertTrue(cv.getItem(r), cv.getItem(r).replaceAll(" +", " ").endsWith(name + " " + amounts));
    }

    @Test
    public void listsCategoriesWithBalancesAndTotals() {
        book();
        for (int pass = 0; pass < 2; pass++) {
            CategoryView cv = Jabp.fm.cv;
            // Five rows: the three categories a new book has (Transfer, Split, None) plus Food and
            // Car.
            assertEquals(5, cv.getItemCount());
            for (String n : new String[] {"Transfer", "Split", "None"}) assertRow(n, "0.00 0.00");
            // Food has no opening balance and the 20 Bread debit shows as a positive 20.00; Car
            // starts at 10 and adds the 45 Petrol debit, giving 55.00.
            assertRow("Food", "0.00 20.00");
            assertRow("Car", "10.00 55.00");
            // Totals sum each column: open 0 + 10 = 10, current 20 + 55 = 75.
            assertEquals(10, cv.totals.open, 0.001);
            assertEquals(75, cv.totals.current, 0.001);
            assertTrue(Jabp.fm.cvhp2.lab.getText().replaceAll(" +", " ").endsWith("Totals 10.00 75.00"));
            // built again from the files at a later start
            Ui.closeAndRestart();
            Ui.menu("Categories");
        }
    }

    @Test
    public void renameCarriesTransactionsAndStandingOrders() {
        book();
        // The edit must keep the category on the same row, and the old name must no longer be a
        // key in the store's table.
        int r = Ui.row(Jabp.fm.cv, "Food");
        Ui.expect("Edit category").text("Name", "Groceries");
        Ui.option(Jabp.fm.cv, r, "Edit");
        Ui.done();
        assertEquals(r, Ui.row(Jabp.fm.cv, "Groceries"));
        assertRow("Groceries", "0.00 20.00");
        assertFalse(Jabp.cs.ht.containsKey("Food"));
        Ui.expect("Go to account").choose("Account", "Bank");
        Ui.menu("Go to");
        Ui.done();
        List tv = Jabp.fm.av.selectedAccount.tv;
        String rows = "";
        for (int i = 0; i < tv.getItemCount(); i++) rows += tv.getItem(i) + "\n";
        // Either order of description and category on the row is accepted; what matters is that
        // the rename reaches a transaction already saved in the account.
        assertTrue(rows, rows.matches("(?s).*Bread.*Groceries.*") || rows.matches("(?s).*Groceries.*Bread.*"));
        assertFalse(rows, rows.contains("Food"));
        Ui.menu("Standing Orders");
        // The standing order from book() now shows Groceries in the list and holds it in its
        // category object.
        assertTrue(Jabp.fm.sov.getItem(0), Jabp.fm.sov.getItem(0).contains("Groceries"));
        assertEquals("Groceries", Jabp.sos.getStandingOrder("Veg box").category.name);
    }

    @Test
    public void newAndRenameRefuseNamesInUseAndTheProgramsOwn() {
        book();
        // Car already exists from book(), so this add is refused with a message.
        newCategory("Car", "");
        assertTrue(Ui.shown("Category Car already exists"));
        // Two edits are queued and run before a single Ui.done: renaming Food to the existing Car,
        // then renaming the built-in None.
        Ui.expect("Edit category").text("Name", "Car");
        Ui.option(Jabp.fm.cv, Ui.row(Jabp.fm.cv, "Food"), "Edit");
        Ui.expect("Edit category").text("Name", "Nothing");
        Ui.option(Jabp.fm.cv, Ui.row(Jabp.fm.cv, "None"), "Edit");
        Ui.done();
        assertTrue(Ui.shown("Category None cannot be renamed"));
        // Neither refused edit changes anything: there are still five rows, Food and None keep
        // their names, and Car still holds its 55 from book().
        assertEquals(5, Jabp.fm.cv.getItemCount());
        assertTrue(Ui.row(Jabp.fm.cv, "Food") > -1 && Ui.row(Jabp.fm.cv, "None") > -1);
        assertTrue(Jabp.cs.ht.containsKey("Food") && Jabp.cs.ht.containsKey("None"));
        assertEquals("Car", Jabp.cs.getCategory("Car").name);
        assertEquals(55, Jabp.cs.getCategory("Car").current, 0.001);
    }

    @Test
    public void deleteRefusesCategoriesInUseElseRemoves() {
        book();
        newCategory("Garden", "");
        standingOrder("Mower", "Garden");
        newCategory("Spare", "7");
        Ui.menu("Categories");
        // Car is used by a transaction, Garden only by the Mower standing order, and None belongs
        // to the program; Spare is unused, so only Spare is removed.
        for (String n : new String[] {"Car", "Garden", "None", "Spare"}) {
            Ui.expect("Delete");
            Ui.option(Jabp.fm.cv, Ui.row(Jabp.fm.cv, n), "Delete");
            Ui.done();
        }
        assertTrue(Ui.shown("Cannot delete - category Car is in use"));
        assertTrue(Ui.shown("Cannot delete - category Garden is in use"));
        assertTrue(Ui.shown("Category None cannot be deleted"));
        CategoryView cv = Jabp.fm.cv;
        // Seven categories before the deletes, six after.
        assertEquals(6, cv.getItemCount());
        assertEquals(-1, Ui.row(cv, "Spare"));
        assertFalse(Jabp.cs.ht.containsKey("Spare"));
        // Spare's opening balance of 7 leaves the total, which goes back to book()'s 10; the
        // current total returns to 75.
        assertEquals(10, cv.totals.open, 0.001);
        assertTrue(Jabp.fm.cvhp2.lab.getText().replaceAll(" +", " ").endsWith("Totals 10.00 75.00"));
        // category index i stays on row size - 1 - i
        for (Object n : Jabp.cs.ht.keySet())
            assertEquals(5 - ((Position) Jabp.cs.ht.get(n)).index, Ui.row(cv, (String) n));
    }

    @Test
    public void deleteRefusesACategoryOnlyASplitNames() {
        // Fuel is named only inside a split of a Bank transaction, and that still counts as in
        // use.
        SplitTest.split(SplitTest.start(), "Petrol", "100", "Fuel");
        Ui.menu("Categories");
        Ui.expect("Delete");
        Ui.option(Jabp.fm.cv, Ui.row(Jabp.fm.cv, "Fuel"), "Delete");
        Ui.done();
        assertTrue(Ui.shown("Cannot delete - category Fuel is in use"));
        assertTrue(Jabp.cs.ht.containsKey("Fuel"));
    }

    @Test
    public void sortListsAToZFromTheTop() {
        Ui.startFresh("book", "GBP", "Bank");
        newCategory("Zoo", "");
        newCategory("alpha", "");
        newCategory("Food", "");
        // Sort ignores case: alpha comes before Food, and Zoo comes last.
        Ui.option(Jabp.fm.cv, 0, "Sort");
        String[] sorted = {"alpha", "Food", "None", "Split", "Transfer", "Zoo"};
        // The second pass checks the sorted order again after a restart.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < sorted.length; i++) assertEquals(i, Ui.row(Jabp.fm.cv, sorted[i]));
            // an edit after the sort reaches the category on the row chosen
            Ui.expect("Edit category").text("Opening Balance", "" + (pass + 3));
            // Row 1 holds Food after the sort. Its opening becomes 3, then 4 on the second pass,
            // and with no transactions the current balance equals the opening.
            Ui.option(Jabp.fm.cv, 1, "Edit");
            Ui.done();
            assertEquals(pass + 3, Jabp.cs.getCategory("Food").open, 0.001);
            assertRow("Food", (pass + 3) + ".00 " + (pass + 3) + ".00");
            Ui.closeAndRestart();
            Ui.menu("Categories");
        }
    }
}
