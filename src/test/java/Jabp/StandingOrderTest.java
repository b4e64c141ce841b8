/*
 * Tests standing orders through the Standing Orders view. It covers entry checks, list rows,
 * processing of due dates, the future balance, links to accounts, and rebuilding after a restart
 * or a compress. Dates are built relative to today with date() and shortDate(), so the expected
 * rows do not depend on the day the tests run. Bank's current balance and its TransactionIndex
 * size show what processing posted.
 */
package Jabp;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;

public class StandingOrderTest {

    // today moved on by months and days, as dd/MM/yyyy
    static String date(int months, int days) {
        Calendar c = Calendar.getInstance();
        // Days are added before months, so date(2, 1) is tomorrow's date moved on two months.
        c.add(Calendar.DATE, days);
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    static String shortDate(int months, int days) {
        // Keeps the dd/MM/ part and the last two digits of the year, giving the dd/MM/yy form
        // shown in the list rows.
        return date(months, days).substring(0, 6) + date(months, days).substring(8);
    }

    static void newOrder(String name, String amount, String date, String period, String interval) {
        Ui.menu("Standing Orders");
        Ui.expect("New standing order").text("Name", name).text("Amount", amount).text("Date", date)
            .choose("Period", period).text("Interval", interval);
        Ui.option(Jabp.fm.sov, 0, "New");
        Ui.done();
    }

    static void deleteAccount(String name) {
        Ui.menu("Accounts");
        Ui.expect("Delete");
        Ui.option(Jabp.fm.av, Ui.row(Jabp.fm.av, name), "Delete");
        Ui.done();
    }

    static String row(int i) {
        // Collapses the list's column padding so rows compare as single-spaced text.
        return Jabp.fm.sov.getItem(i).replaceAll(" +", " ").trim();
    }

    static double current() {
        return Jabp.as.getAccount("Bank").current;
    }

    static int entries() {
        // Counts the entries indexed for Bank, which grows with each transaction processing posts.
        return new TransactionIndex(Jabp.as.getAccount("Bank")).size();
    }

    @Test
    public void newEditDeleteSortFromTheView() {
        Ui.startFresh("book", "GBP", "Bank");
        // An empty name is refused, leaving the placeholder row.
        newOrder("", "1", date(0, 1), "Monthly", "1");
        assertTrue(Ui.shown("No standing order name supplied"));
        assertEquals("No standing orders set up", row(0));
        newOrder("rent", "500", date(0, 10), "Monthly", "1");
        newOrder("paper", "3", date(0, 3), "Weekly", "2");
        // A second rent is refused even with different values, so only two orders remain.
        newOrder("rent", "9", date(0, 1), "Daily", "1");
        assertTrue(Ui.shown("Standing Order rent already exists"));
        assertEquals(2, Jabp.fm.sov.getItemCount());
        // Each row reads next date, name, amount as a debit, category, period letter, interval and
        // account.
        assertEquals(shortDate(0, 3) + " paper -3.00 None W 2 Bank", row(0));
        assertEquals(shortDate(0, 10) + " rent -500.00 None M 1 Bank", row(1));

        // After the edit, news stays on row 0 even though its date is later than rent's; Sort then
        // puts news before rent, which is name order, not date order.
        Ui.expect("Edit standing order").text("Name", "news").text("Date", date(0, 20));
        Ui.option(Jabp.fm.sov, 0, "Edit");
        Ui.done();
        assertEquals(shortDate(0, 20) + " news -3.00 None W 2 Bank", row(0));

        Ui.option(Jabp.fm.sov, 0, "Sort");
        assertTrue(row(0).contains("news") && row(1).contains("rent"));

        Ui.expect("Delete");
        Ui.option(Jabp.fm.sov, 1, "Delete");
        Ui.done();
        assertEquals(1, Jabp.fm.sov.getItemCount());

        Ui.expect("Jabp message"); // Regenerate reopens the stores from disk
        Ui.menu("Regenerate");
        Ui.done();
        // Only news survives the rebuild, with its edited name and date.
        Ui.menu("Standing Orders");
        assertEquals(shortDate(0, 20) + " news -3.00 None W 2 Bank", row(0));
        assertNull(Jabp.sos.getStandingOrder("rent"));
    }

    @Test
    public void processPostsEachDueDateAndFutureBalanceCountsTheRest() {
        Ui.startFresh("book", "GBP", "Bank");
        newOrder("rent", "500", date(0, 1), "Monthly", "1");
        Ui.expect("Specify date").text("Date", date(2, 0));
        // The due dates tomorrow and one month later fall within two months, but the third, two
        // months and a day ahead, does not. So two transactions of 500 are posted and the next
        // date moves on.
        Ui.option(Jabp.fm.sov, 0, "Process");
        Ui.done();
        assertTrue(Ui.shown("2 standing order transactions posted"));
        assertEquals(-1000, current(), 0.001);
        assertEquals(2, entries());
        assertTrue(row(0).startsWith(shortDate(2, 1) + " rent"));

        newOrder("fee", "10", date(0, -1), "Monthly", "1"); // yesterday's is not counted
        // Up to three months, rent falls once more at two months and a day (500), and fee at one,
        // two and three months less a day (30), so -530.
        Ui.expect("Specify processing date").text("Date", date(3, 0)).choose("Account", "Bank");
        Ui.Answer a = Ui.expect("Future Balance at " + date(3, 0));
        Ui.menu("Future Balance");
        Ui.done();
        // The value follows its label among the dialog's texts.
        assertEquals("-530.00", a.texts().get(a.texts().indexOf("Future orders") + 1));
    }

    @Test
    public void aPastOrderIsPostedAtTheNextStart() {
        Ui.startFresh("book", "GBP", "Bank");
        // Weekly from 15 days ago, the dates 15, 8 and 1 days back are all due at the next start.
        // So 3 × 3 = 9 is posted and the next date is 6 days ahead.
        newOrder("paper", "3", date(0, -15), "Weekly", "1");
        // Creating the order posts nothing by itself.
        assertEquals(0, current(), 0.001);
        Ui.closeAndRestart();
        assertTrue(Ui.shown("3 standing order transactions posted"));
        assertEquals(-9, current(), 0.001);
        assertTrue(Jabp.fm.avhp2.lab.getText().contains("-9.00") && Jabp.fm.avhp2.lab.getWidth() > 0);
        assertEquals(3, entries());
        assertEquals(date(0, 6), new SimpleDateFormat("dd/MM/yyyy").format(Jabp.sos.getStandingOrder("paper").processingDate));
    }

    @Test
    public void anAccountThatAnOrderUsesIsDeletedOnlyOnceTheOrderIsGone() {
        Ui.startFresh("book", "GBP", "Bank");
        TransactionStoreTest.newAccount("Gone");
        Ui.menu("Standing Orders");
        Ui.expect("New standing order").text("Name", "orphan").choose("Account", "Gone").text("Amount", "5")
            .text("Date", date(1, 0));
        Ui.option(Jabp.fm.sov, 0, "New");
        Ui.done();
        // Refused while the orphan order still points at the account.
        deleteAccount("Gone");
        assertTrue(Ui.shown("Cannot delete - there are standing orders"));
        assertTrue(Jabp.as.ht.containsKey("Gone"));
        Ui.menu("Standing Orders");
        Ui.expect("Delete");
        Ui.option(Jabp.fm.sov, 0, "Delete");
        Ui.done();
        deleteAccount("Gone");
        assertFalse(Jabp.as.ht.containsKey("Gone"));
        assertEquals(0, Jabp.sos.size());
    }

    @Test
    public void renamingTheAccountKeepsItsOrders() {
        Ui.startFresh("book", "GBP", "Bank");
        newOrder("rent", "500", date(1, 0), "Monthly", "1");
        Ui.menu("Accounts");
        Ui.expect("Edit account").text("Name", "Current");
        Ui.option(Jabp.fm.av, 0, "Edit");
        Ui.done();
        Ui.menu("Standing Orders");
        assertTrue(row(0).endsWith("rent -500.00 None M 1 Current"));
        // The rename reaches the order's account reference, not only the list text.
        assertEquals("Current", Jabp.sos.getStandingOrder("rent").account.name);
    }

    @Test
    public void compressAndRebuiltIndexKeepOnlyTheLiveOrders() {
        Ui.startFresh("book", "GBP", "Bank");
        newOrder("rent", "500", date(0, 10), "Monthly", "1");
        newOrder("paper", "3", date(0, 3), "Weekly", "2");
        Ui.closeAndRestart(); // Jabp.ini is first written at a close
        Ui.menu("Standing Orders");
        // Row 0 after the restart is paper, renamed here to news; row 1, rent, is deleted.
        Ui.expect("Edit standing order").text("Name", "news");
        Ui.option(Jabp.fm.sov, 0, "Edit");
        Ui.done();
        Ui.expect("Delete");
        Ui.option(Jabp.fm.sov, 1, "Delete");
        Ui.done();
        // The kill skips the normal close, yet after the restart only news is found.
        Ui.killAndRestart();
        Ui.menu("Standing Orders");
        assertEquals(1, Jabp.sos.size());
        assertEquals(shortDate(0, 3) + " news -3.00 None W 2 Bank", row(0));
        // Compress must shrink the order file while keeping news, with its debit held as -3.
        long length = new java.io.File("book_StandingOrderFile.jabp").length();
        Ui.menu("Compress");
        assertTrue(new java.io.File("book_StandingOrderFile.jabp").length() < length);
        Ui.menu("Standing Orders");
        assertEquals(shortDate(0, 3) + " news -3.00 None W 2 Bank", row(0));
        assertEquals(-3, Jabp.sos.getStandingOrder("news").amount, 0.001);
    }
}
