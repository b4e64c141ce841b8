/*
 * Tests the transaction stores: counts, Compress, Regenerate, Split Files, start after an abnormal
 * end, dated balances and account renames, all driven through menus and dialogs with the Ui
 * helper. Static helpers wrap the usual dialog runs: goTo makes an account current and returns its
 * transactions view, enter adds one transaction there, newAccount and newCategory add list
 * entries, rows copies a view's lines, info reads the Information dialog and balances collects an
 * account's or category's four balances. Most tests take such copies before an operation and
 * compare them after it, so the operation must keep every line and balance unchanged.
 */
package Jabp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;

public class TransactionStoreTest {
    static SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The Go to menu sets Jabp.fm.av.selectedAccount, so its view is returned without going
     * through the account list.
     */
    static TransactionView goTo(String account) {
        Ui.expect("Go to account").choose("Account", account);
        Ui.menu("Go to");
        Ui.done();
        return Jabp.fm.av.selectedAccount.tv;
    }

    // a new transaction through the account's transactions view; "-" marks a debit
    static void enter(String account, String desc, String amount, String category, String date) {
        // No reference and not reconciled.
        enter(account, desc, amount, category, date, "", "No");
    }

    /**
     * Works from any screen, since goTo first makes the account current.
     */
    static void enter(String account, String desc, String amount, String category, String date, String ref, String rec) {
        TransactionView v = goTo(account);
        // The amount is typed without its minus sign; the sign only picks Debit or Credit.
        Ui.expect("New transaction").text("Description", desc).text("Amount", amount.replace("-", ""))
            .choose("DR/CR", amount.startsWith("-") ? "Debit" : "Credit").text("Reference", ref)
            .choose("Category", category).text("Date", date).choose("Reconciled", rec);
        // Every transfer goes to Cash, so a test entering one must have made a Cash account first.
        if (category.equals("Transfer")) Ui.expect("Select an account for the transfer").choose("Account", "Cash");
        // Row 0 exists even in an empty view, where it reads "No transactions", so New can always
        // be reached.
        Ui.option(v, 0, "New");
        Ui.done();
    }

    static void newAccount(String name) {
        // After goTo the frame shows transactions, so the Accounts menu brings the account list
        // and its popup back.
        Ui.menu("Accounts");
        Ui.expect("New account").text("Name", name);
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
    }

    static void newCategory(String name) {
        Ui.menu("Categories");
        Ui.expect("New category").text("Name", name);
        Ui.option(Jabp.fm.cv, 0, "New");
        Ui.done();
    }

    static List<String> rows(String account) {
        // A List is returned so that assertEquals compares two views line by line.
        return Arrays.asList(goTo(account).getItems());
    }

    static List<String> info() {
        Ui.Answer a = Ui.expect("Jabp Information");
        Ui.menu("Information");
        Ui.done();
        return a.texts();
    }

    static double[] balances(Balance b) {
        // The order is open, current, today, reconciled, for assertArrayEquals.
        return new double[] {b.open, b.current, b.today, b.reconciled};
    }

    @Test
    public void informationCountsAndCompressShrinksTheFileKeepingTheLists() {
        Ui.startFresh("book", "GBP", "Bank", "100");
        // a name outside the basic plane takes six bytes in the stores, not four
        newAccount("Pot \uD83D\uDE00");
        newAccount("Cash");
        newCategory("Tea \uD83D\uDE00");
        newCategory("Food");
        // Four Bank entries, but the transfer also writes Cash's side, so the count becomes 5.
        enter("Bank", "Rent", "-500", "None", "02/01/2024");
        enter("Bank", "Shop", "-20", "Food", "03/01/2024");
        enter("Bank", "Pay", "1000", "None", "04/01/2024");
        enter("Bank", "To cash", "-50", "Transfer", "05/01/2024");
        assertTrue(info().contains("5 transactions"));
        TransactionView v = goTo("Bank");
        // Bank shows newest first, To cash, Pay, Shop, Rent, so row 2 is Shop, raised to 25, and
        // row 3 is Rent, deleted.
        Ui.expect("Edit transaction").text("Amount", "25");
        Ui.option(v, 2, "Edit");
        Ui.expect("Delete");
        Ui.option(v, 3, "Delete");
        Ui.done();
        List<String> bank = rows("Bank"), cash = rows("Cash");
        double[] before = balances(Jabp.as.getAccount("Bank"));
        // The file shrinking is the only check on the store itself; lists and balances must match
        // the copies taken just before.
        File f = new File("book_TransactionFile.jabp");
        long length = f.length();
        Ui.menu("Compress");
        assertTrue(f.length() < length);
        // Five transactions less the deleted Rent leaves four.
        assertTrue(info().contains("4 transactions"));
        assertEquals(bank, rows("Bank"));
        assertEquals(cash, rows("Cash"));
        assertArrayEquals(before, balances(Jabp.as.getAccount("Bank")), 0.001);
        // Bank: 100 opening + 1000 pay - 25 shop - 50 transfer = 1025; Food holds only the edited
        // 25.
        assertEquals(1025, Jabp.as.getAccount("Bank").current, 0.001);
        assertEquals(25, Jabp.cs.getCategory("Food").current, 0.001);
    }

    @Test
    public void aBaseInAFolderWithADotAndAnUnderscoreKeepsItsStoresThere() {
        Ui.startFresh("book", "GBP", "Bank");
        // The folder name holds a dot and an underscore, so finding the base from a store file
        // name must not split on either.
        File dir = new File("my_data.d").getAbsoluteFile();
        dir.mkdir();
        // The folder is emptied so that a rerun starts from nothing.
        for (File f : dir.listFiles()) f.delete();
        Ui.expectFile("Specify Jabp file", new File(dir, "home.jabp"));
        Ui.expect("New currency").text("Code", "GBP").text("Rate", "1");
        Ui.expect("New account").text("Name", "Bank").text("Opening Bal.", "100");
        Ui.menu("New");
        Ui.done();
        // The base is named after the chosen file without its .jabp extension, in the chosen
        // folder.
        assertEquals(new File(dir, "home"), Jabp.jabpFile);
        enter("Bank", "Shop", "-20", "None", "03/01/2024");
        Ui.expect("Jabp message");
        Ui.menu("Regenerate");
        // Opening by one of the base's store files gives back the same base.
        Ui.expectFile("Choose Jabp file", new File(dir, "home_CategoryFile.jabp"));
        Ui.menu("Open");
        Ui.done();
        assertEquals(new File(dir, "home"), Jabp.jabpFile);
        // 100 opening - 20 shop = 80, and None holds the 20.
        assertEquals(80, Jabp.as.getAccount("Bank").current, 0.001);
        assertEquals(20, Jabp.cs.getCategory("None").current, 0.001);
        // Split Files refuses the base's own files, and writes the earlier part beside it
        Ui.expect("Jabp message");
        Ui.expectFile("Specify filename for split", new File(dir, "home_AccountFile.jabp"));
        Ui.menu("Split Files");
        Ui.done();
        // The first try names a store file of the open base, so it is refused with this message.
        assertTrue(Ui.shown("You cannot use the current filename"));
        Ui.expect("Jabp message");
        Ui.expectFile("Specify filename for split", new File(dir, "old"));
        // The split date comes after the only transaction of 03/01/2024, so that transaction goes
        // to the old files.
        Ui.expect("Date for split").text("Date", "01/02/2024");
        Ui.menu("Split Files");
        Ui.done();
        assertTrue(new File(dir, "old_TransactionFile.jabp").exists());
        // With the transaction moved out, Bank opens at 100 - 20 = 80, and every balance is 80.
        assertArrayEquals(new double[] {80, 80, 80, 80}, balances(Jabp.as.getAccount("Bank")), 0.001);
    }

    @Test
    public void regenerateRestoresTheBalancesTheTransactionsGive() {
        Ui.startFresh("book", "GBP", "Bank", "100");
        newAccount("Cash");
        newCategory("Food");
        enter("Bank", "Shop", "-20", "Food", "03/01/2024");
        enter("Bank", "To cash", "-50", "Transfer", "05/01/2024");
        // Cash's Lunch is dated tomorrow, so it counts in current but not in today.
        enter("Cash", "Lunch", "-5", "Food", df.format(new Date(System.currentTimeMillis() + 86400000L)));
        double[] bank = balances(Jabp.as.getAccount("Bank")), food = balances(Jabp.cs.getCategory("Food"));
        Account a = Jabp.as.getAccount("Bank");
        // Stored balances are overwritten with wrong values, so Regenerate has to rebuild them
        // from the transactions alone.
        a.current = 999;
        a.today = 7;
        Jabp.as.setAccount(a, false);
        Category c = Jabp.cs.getCategory("Food");
        c.current = 999;
        Jabp.cs.setCategory(c, false);
        Ui.expect("Jabp message");
        Ui.menu("Regenerate");
        Ui.done();
        assertArrayEquals(bank, balances(Jabp.as.getAccount("Bank")), 0.001);
        assertArrayEquals(food, balances(Jabp.cs.getCategory("Food")), 0.001);
        // Food: 20 shop + 5 lunch = 25 current; today leaves out tomorrow's 5, giving 20.
        assertEquals(25, Jabp.cs.getCategory("Food").current, 0.001);
        assertEquals(20, Jabp.cs.getCategory("Food").today, 0.001);
        // Bank: 100 - 20 - 50 = 30.
        assertEquals(30, Jabp.as.getAccount("Bank").current, 0.001);
    }

    @Test
    public void startAfterAnAbnormalEndRebuildsTheIndexes() {
        Ui.startFresh("book", "GBP", "Bank");
        newAccount("Cash");
        enter("Bank", "Rent", "-500", "None", "02/01/2024");
        // A clean close with one transaction, so the later entries and the delete happen in a
        // second run.
        Ui.closeAndRestart();
        enter("Bank", "To cash", "-50", "Transfer", "05/01/2024");
        enter("Cash", "Tip", "-2", "None", "06/01/2024");
        TransactionView v = goTo("Bank");
        // Bank shows To cash (05/01) then Rent (02/01), so row 1 deletes Rent.
        Ui.expect("Delete");
        Ui.option(v, 1, "Delete");
        Ui.done();
        List<String> bank = rows("Bank"), cash = rows("Cash");
        // The restart comes without a Close, and the start shows a message that the helper
        // expects.
        Ui.killAndRestart();
        assertEquals(bank, rows("Bank"));
        assertEquals(cash, rows("Cash"));
        // Cash holds the transfer's other side and the Tip.
        assertEquals(2, cash.size());
        // To cash, its Cash side and Tip remain once Rent is gone.
        assertTrue(info().contains("3 transactions"));
    }

    @Test
    public void aFutureTransactionStaysOutOfTodayUntilItsDayComes() throws Exception {
        Ui.startFresh("book", "GBP", "Bank");
        long day = 86400000L;
        String tomorrow = df.format(new Date(new Date().getTime() + day));
        enter("Bank", "Pay", "25", "None", tomorrow);
        enter("Bank", "Shop", "-10", "None", df.format(new Date()));
        // Tomorrow's 25 is left out of today, so only the -10 counts.
        assertEquals(-10, Jabp.as.getAccount("Bank").today, 0.001);
        Ui.expect("Specify processing date").text("Date", tomorrow);
        Ui.Answer future = Ui.expect("Future Balance at " + tomorrow);
        Ui.menu("Future Balance");
        Ui.done();
        List<String> t = future.texts();
        // The future balance lists tomorrow's 25 and ends with -10 + 25 = 15.
        assertEquals("25.00", t.get(t.indexOf("Future transactions") + 1));
        assertEquals("15.00", t.get(t.size() - 1));
        // a later day: the record's date moves back two days
        Ui.menu("Close");
        // After Close the store file is patched by hand to move the stored date into the past.
        File f = new File("book_TransactionFile.jabp");
        byte[] b = Files.readAllBytes(f.toPath());
        // The pattern looked for is tomorrow at 02:00 local time as an 8-byte big-endian long, the
        // form the stored date is expected to have; it is replaced by the same time two days
        // earlier, which is yesterday.
        long date = new SimpleDateFormat("dd/MM/yyyy HH").parse(tomorrow + " 02").getTime();
        byte[] from = ByteBuffer.allocate(8).putLong(date).array();
        byte[] to = ByteBuffer.allocate(8).putLong(date - 2 * day).array();
        // Every offset is tried, so a match at any position is replaced.
        for (int i = 0; i + 8 <= b.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(b, i, i + 8), from)) System.arraycopy(to, 0, b, i, 8);
        Files.write(f.toPath(), b);
        // A plain restart, without Close, has to see the earlier date and bring today up to date.
        Ui.restart();
        // Now both entries are past: -10 + 25 = 15, in the account, the list totals and the
        // header.
        assertEquals(15, Jabp.as.getAccount("Bank").today, 0.001);
        assertEquals(15, Jabp.fm.av.totals.today, 0.001);
        assertTrue(Jabp.fm.avhp2.lab.getText().contains("15.00"));
        // The value holds after one more clean close and start.
        Ui.closeAndRestart();
        assertEquals(15, Jabp.as.getAccount("Bank").today, 0.001);
    }

    @Test
    public void renamingAnAccountKeepsItsTransactionsAndTransfers() {
        Ui.startFresh("book", "GBP", "Bank");
        newAccount("Cash");
        enter("Bank", "Rent", "-500", "None", "02/01/2024");
        enter("Bank", "To cash", "-50", "Transfer", "05/01/2024");
        List<String> bank = rows("Bank"), cash = rows("Cash");
        Ui.menu("Accounts");
        // The list is in entry order here, so Bank's row is looked up rather than assumed.
        int row = Jabp.fm.av.getItem(0).startsWith("Bank") ? 0 : 1;
        Ui.expect("Edit account").text("Name", "Current");
        Ui.option(Jabp.fm.av, row, "Edit");
        Ui.done();
        assertEquals(bank, rows("Current"));
        assertEquals(cash, rows("Cash"));
        Account a = Jabp.as.getAccount("Cash");
        // Cash's transfer, read back through its index, now names Current as the other account.
        assertEquals("Current", new TransactionIndex(a).getTransaction(a, 0).transferAccount.name);
        // -500 rent - 50 transfer = -550.
        assertEquals(-550, Jabp.as.getAccount("Current").current, 0.001);
        // the other side is still found: deleting it in Cash takes the one in Current too
        TransactionView v = goTo("Cash");
        Ui.expect("Delete");
        Ui.option(v, 0, "Delete");
        Ui.done();
        assertEquals(1, rows("Current").size());
        // Only the transfer's 50 comes back: -550 + 50 = -500.
        assertEquals(-500, Jabp.as.getAccount("Current").current, 0.001);
    }
}
