/*
 * Exercises the Find dialog over a small two-account book. The find() helper joins the found rows
 * into one newline-ended string for pattern checks. The tests cover text matching without regard
 * to case, the amount range, the account filter, editing from the results, and the empty and
 * cancelled cases.
 */
package Jabp;

import static org.junit.Assert.*;

import java.awt.List;
import org.junit.Test;

public class FindViewTest {

    // two accounts: Bank holds Fuel Tesco and Salary, Card holds fuel shell (the newest)
    static void book() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.expect("New account").text("Name", "Card");
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
        CategoryViewTest.newCategory("Car", "");
        CategoryViewTest.enter("Bank", "Fuel Tesco", "50", "Debit", "101", "Car", "01/01/2020");
        CategoryViewTest.enter("Bank", "Salary", "1000", "Credit", "PAY", "None", "05/01/2020");
        CategoryViewTest.enter("Card", "fuel shell", "30", "Debit", "C1", "Car", "01/02/2020");
    }

    static String find(String by, String account, String text, String min, String max) {
        Ui.expect("Find").choose("Find by", by).choose("Account", account).text("Text", text)
            .text("Min amount", min).text("Max amount", max);
        Ui.menu("Find");
        Ui.done();
        // Each row ends with a newline, so one match gives one line and an empty list gives an
        // empty string.
        String rows = "";
        for (int i = 0; i < Jabp.fm.fv.getItemCount(); i++) rows += Jabp.fm.fv.getItem(i) + "\n";
        return rows;
    }

    @Test
    public void findsByDescriptionInAllAccountsNewestFirst() {
        book();
        // FUEL matches both Fuel Tesco and fuel shell. fuel shell comes first as the later
        // transaction, and debits show as negative amounts.
        String rows = find("Description", "All accounts", "FUEL", "", "");
        assertTrue(rows, rows.matches("[^\n]*fuel shell [^\n]*-30\\.00[^\n]*\n[^\n]*Fuel Tesco [^\n]*-50\\.00[^\n]*\n"));
    }

    @Test
    public void editOfAFoundTransactionShowsInTheListAndBalances() {
        book();
        find("Description", "All accounts", "fuel", "", "");
        // Row 0 is fuel shell. The new amount of 35 moves Card to -35 and Car to 50 + 35 = 85,
        // while Bank stays at 1000 - 50 = 950.
        Ui.expect("Edit transaction").text("Amount", "35");
        Ui.option(Jabp.fm.fv, 0, "Edit");
        Ui.done();
        List fv = Jabp.fm.fv;
        assertEquals(2, fv.getItemCount());
        assertTrue(fv.getItem(0), fv.getItem(0).contains("fuel shell") && fv.getItem(0).contains("-35.00"));
        assertEquals(-35, Jabp.as.getAccount("Card").current, 0.001);
        assertEquals(950, Jabp.as.getAccount("Bank").current, 0.001);
        assertEquals(85, Jabp.cs.getCategory("Car").current, 0.001);
    }

    @Test
    public void findsByAmountReferenceAndCategoryInTheChosenAccount() {
        book();
        // The range is compared with the size of the amount: the -50.00 debit falls within 40 to
        // 60, while 30 and 1000 do not.
        String rows = find("Amount", "All accounts", "", "40", "60");
        assertTrue(rows, rows.matches("[^\n]*Fuel Tesco [^\n]*-50\\.00[^\n]*\n"));
        // both ends of the range count
        assertEquals(2, find("Amount", "All accounts", "", "30", "50").split("\n").length);
        // Reference and category text also match without regard to case, and choosing Bank leaves
        // out the fuel shell entry on Card.
        rows = find("Reference", "All accounts", "pay", "", "");
        assertTrue(rows, rows.matches("[^\n]*Salary [^\n]*\n"));
        rows = find("Category", "Bank", "car", "", "");
        assertTrue(rows, rows.matches("[^\n]*Fuel Tesco [^\n]*\n"));
        assertEquals("No transactions found\n", find("Description", "All accounts", "rent", "", ""));
        // Edit on that row does nothing
        Ui.option(Jabp.fm.fv, 0, "Edit");
        assertEquals(1, Jabp.fm.fv.getItemCount());
        Ui.expect("Find").press("Cancel");
        Ui.menu("Find");
        Ui.done();
        assertEquals(0, Jabp.fm.fv.getItemCount());
    }
}
