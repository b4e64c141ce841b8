/*
 * Round-trips transactions through QIF export and import, reading the files back from disk. It
 * also checks Split Files, which moves earlier transactions into another set of files. The helpers
 * answer the export and import dialogs and the file choosers by title, while the row and balance
 * helpers come from TransactionStoreTest. Each test compares the rows and balance arrays of
 * accounts and categories before and after each step. Some tests restart or open another book to
 * see what was written.
 */
package Jabp;

import static Jabp.TransactionStoreTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

public class QifTest {
    /**
     * The three date formats offered by the Date type choice; each export uses one, and the
     * matching import reads it back with the same one.
     */
    static final String[] TYPES = {"dd/mm/yy", "mm/dd/yy", "yyyy-mm-dd"};

    static void export(String account, File f, String type, String open) {
        Ui.expectFile("Specify export file", f);
        Ui.expect("Export options").choose("Account", account).choose("Include open bal", open).choose("Date type", type);
        Ui.menu("Export");
        Ui.done();
    }

    static void importFile(String account, File f, String type, String from, String to, String open) {
        Ui.expectFile("Choose import file", f);
        Ui.expect("Import options").choose("Account", account).text("From date", from).text("To date", to)
            .choose("Include open bal", open).choose("Date type", type);
        Ui.menu("Import");
        Ui.done();
    }

    static File file(String name) {
        return new File(name).getAbsoluteFile();
    }

    @Test
    public void exportedTransactionsReadBackTheSameInEachDateType() {
        Ui.startFresh("book", "GBP", "Bank", "100");
        newAccount("Cash");
        newCategory("Food");
        enter("Bank", "Rent", "-500", "None", "02/01/2024");
        enter("Bank", "Shop", "-20.50", "Food", "13/01/2024", "101", "Yes");
        enter("Bank", "Pay", "1234.56", "None", "04/02/2024");
        enter("Bank", "To cash", "-50", "Transfer", "05/01/2024");
        enter("Bank", "Lunch", "-7.25", "Food", "28/12/2023");
        enter("Bank", "Gift", "30", "None", "06/01/2024");
        List<String> rows = rows("Bank");
        double[] bank = balances(Jabp.as.getAccount("Bank"));
        // Writes one file per date type, each including the opening balance.
        for (int i = 0; i < 3; i++) export("Bank", file("out" + i + ".qif"), TYPES[i], "Yes");
        // Sets up a second book, with its own GBP and a Cash account, to receive the imports.
        Ui.expectFile("Specify Jabp file", file("book2"));
        Ui.expect("New currency").text("Code", "GBP").text("Rate", "1");
        Ui.expect("New account").text("Name", "Cash");
        Ui.menu("New");
        Ui.done();
        for (int i = 0; i < 3; i++) {
            // Each import goes into a fresh empty account, whose rows and balance array must match
            // Bank's exactly, opening balance of 100 included.
            newAccount("In" + i);
            importFile("In" + i, file("out" + i + ".qif"), TYPES[i], "01/01/1970", "01/01/2030", "Yes");
            assertEquals(rows, rows("In" + i));
            assertArrayEquals(bank, balances(Jabp.as.getAccount("In" + i)), 0.001);
        }
        // The count reported covers the six entered transactions.
        assertTrue(Ui.messages.contains("6 transactions imported"));
        // The imported transfer posts nothing to the new book's Cash account.
        assertEquals(0, Jabp.as.getAccount("Cash").current, 0.001);
    }

    @Test
    public void aHandWrittenFileImportsSplitsTransfersAndNewCategoriesWithinItsDates() throws Exception {
        Ui.startFresh("book", "GBP", "Bank");
        newAccount("Cash");
        File f = file("in.qif");
        Files.write(f.toPath(), String.join("\n", "!Type:Bank", "D01/01/24", "T500.00", "POpening Balance", "L[Bank]", "^",
            "D01/02/24", "T-1,234.50", "PGroceries and fuel", "N101", "CX", "MNot used", "SFood", "EGroceries",
            "$-1,000.00", "SCar", "EFuel", "$-234.50", "^", "D03/02/24", "T-50.00", "PTo cash", "L[Cash]", "^",
            "D05/02/24", "T20.00", "PGift", "LPresents", "^", "D06/02/24", "T-1.00", "PUnknown", "L[Nowhere]", "^",
            "D31/01/24", "T-9.99", "PEarly", "LOld things", "^", "D01/03/24", "T-9.99", "PLater", "LFood", "^").getBytes());
        // Only the entries within the date range are taken, with the opening line left out: the
        // split, the Cash transfer, Gift and Unknown. Early and Later fall outside the range.
        importFile("Bank", f, TYPES[0], "01/02/2024", "29/02/2024", "No");
        // Bank ends at -1234.50 - 50 + 20 - 1 = -1265.50, shown in the accounts label. The last
        // balance keeps only the split marked CX, -1234.50.
        assertTrue(Jabp.fm.avhp2.lab.getText().contains("-1,265.50") && Jabp.fm.avhp2.lab.getWidth() > 0);
        assertTrue(info().contains("4 transactions"));
        Account a = Jabp.as.getAccount("Bank");
        assertArrayEquals(new double[] {0, -1265.5, -1265.5, -1234.5}, balances(a), 0.001);
        assertEquals(0, Jabp.as.getAccount("Cash").current, 0.001);
        // Food and Car come from the split lines and Presents from Gift's category. Unknown's
        // [Nowhere] lands in None, and the Cash transfer goes to Transfer. Old things is never
        // created because Early is out of range.
        String[] names = {"Food", "Car", "Split", "Presents", "None", "Transfer"};
        double[] current = {1000, 234.5, 0, -20, 1, 50};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], current[i], Jabp.cs.getCategory(names[i]).current, 0.001);
        assertFalse(Jabp.cs.ht.containsKey("Old things"));
        // exported again: the splits and the transfer as they came in
        export("Bank", file("out.qif"), TYPES[2], "No");
        String out = new String(Files.readAllBytes(file("out.qif").toPath()));
        for (String s : new String[] {"!Type:Bank\n", "D2024-02-01\nT-1234.50\n", "N101\n", "CX\n", "L[Cash]\n",
                "SFood\nEGroceries\n$-1000.00\nSCar\nEFuel\n$-234.50\n^"})
            assertTrue(s, out.contains(s));
    }

    @Test
    public void splitFilesMovesEarlierTransactionsToTheNewBaseWithWhatThisSessionAdded() {
        Ui.startFresh("book", "GBP", "Bank", "100");
        // the index files are written at Close; the account and category come after it
        Ui.closeAndRestart();
        newAccount("Cash");
        newCategory("Food");
        enter("Bank", "Shop", "-30", "Food", "10/01/2024", "", "Yes");
        enter("Bank", "Pay", "200", "None", "20/01/2024");
        enter("Bank", "Lunch", "-40", "Food", "10/03/2024", "", "Yes");
        enter("Cash", "Tip", "-5", "None", "15/01/2024");
        enter("Cash", "Cake", "-3", "Food", "15/03/2024");
        // the name is chosen with a store's suffix, which is cut off
        Ui.expect("Jabp message");
        Ui.expectFile("Specify filename for split", file("old_TransactionFile.jabp"));
        // Transactions dated before this date move to the old files; what remains forms the new
        // base.
        Ui.expect("Date for split").text("Date", "01/02/2024");
        Ui.menu("Split Files");
        Ui.done();
        // the new opening balance counts as reconciled, as Regenerate rebuilds it
        assertArrayEquals(new double[] {270, 230, 230, 230}, balances(Jabp.as.getAccount("Bank")), 0.001);
        assertArrayEquals(new double[] {-5, -8, -8, -5}, balances(Jabp.as.getAccount("Cash")), 0.001);
        // Food opens at the moved Shop's 30; Lunch's 40 and Cake's 3 bring it to 73, and the
        // reconciled Lunch gives 30 + 40 = 70.
        assertArrayEquals(new double[] {30, 73, 73, 70}, balances(Jabp.cs.getCategory("Food")), 0.001);
        assertEquals(1, rows("Bank").size());
        assertEquals(1, rows("Cash").size());
        Ui.closeAndRestart();
        assertArrayEquals(new double[] {270, 230, 230, 230}, balances(Jabp.as.getAccount("Bank")), 0.001);
        assertEquals(1, rows("Bank").size());
        // The split-off files open as their own book under the chosen name, with the store suffix
        // added back.
        Ui.expectFile("Choose Jabp file", file("old_AccountFile.jabp"));
        Ui.menu("Open");
        Ui.done();
        // The old Bank holds only the two earlier transactions: 100 - 30 + 200 = 270. Only Shop is
        // reconciled, giving 100 - 30 = 70.
        assertArrayEquals(new double[] {100, 270, 270, 70}, balances(Jabp.as.getAccount("Bank")), 0.001);
        assertArrayEquals(new double[] {0, -5, -5, 0}, balances(Jabp.as.getAccount("Cash")), 0.001);
        assertArrayEquals(new double[] {0, 30, 30, 30}, balances(Jabp.cs.getCategory("Food")), 0.001);
        assertEquals(2, rows("Bank").size());
        assertEquals(1, rows("Cash").size());
        // a later split drops a transaction that is still in the future: Today takes it too
        enter("Cash", "Fare", "-2", "None", "01/06/2098");
        Ui.expect("Jabp message");
        Ui.expectFile("Specify filename for split", file("older"));
        Ui.expect("Date for split").text("Date", "01/01/2099");
        Ui.menu("Split Files");
        Ui.done();
        assertArrayEquals(new double[] {-7, -7, -7, -7}, balances(Jabp.as.getAccount("Cash")), 0.001);
    }
}
