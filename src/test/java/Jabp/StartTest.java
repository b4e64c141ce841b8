/*
 * Exercises first start, the account list, and the File and Help menu items end to end through the
 * Ui helper, which runs menus and popups and answers dialogs from its own thread. Each test begins
 * with Ui.startFresh, which deletes the folder's ini, book and qif files and runs a first start,
 * so no test depends on another's leftovers. Answers must be queued with Ui.expect or
 * Ui.expectFile before the menu item or option that opens their dialogs, in the order the dialogs
 * appear. Ui.done then waits for every queued answer and fails the test if a dialog never came, a
 * field or button was missing, or a stray dialog had to be cancelled.
 */
package Jabp;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Test;

public class StartTest {

    /**
     * Row 0 is picked only so that the accounts view shows its popup, so this works whatever
     * account sorts first; the answer is queued before the option runs so the helper's thread can
     * fill in the dialog that option opens.
     */
    static void newAccount(String name) {
        Ui.expect("New account").text("Name", name);
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
    }


    @Test
    public void firstStartShowsTheFirstAccountWithItsTotals() {
        // The fourth argument is the first account's opening balance, so the list total is 100 and
        // the second header label shows it as 100.00.
        Ui.startFresh("book", "GBP", "Bank", "100");
        assertEquals(1, Jabp.fm.av.getItemCount());
        assertTrue(Jabp.fm.av.getItem(0).startsWith("Bank"));
        assertEquals(100.0, Jabp.fm.av.totals.current, 0.001);
        assertTrue(Jabp.fm.avhp2.lab.getText().contains("100.00"));
    }

    @Test
    public void byDefaultARowsPopupOffersItsOptionsAndNewAddsAnAccount() {
        Ui.startFresh("book", "GBP", "Bank");
        // Option mode 0 means a row's options come as a popup, which the last line expects to hold
        // six items.
        assertEquals(0, JabpProperties.optionsDisplay);
        newAccount("Cash");
        assertEquals(2, Jabp.fm.av.getItemCount());
        assertTrue(Ui.row(Jabp.fm.av, "Cash") > -1);
        assertEquals(6, Ui.shownPopup().getItemCount());
    }

    @Test
    public void sortListsAccountsAToZFromTheTop() {
        Ui.startFresh("book", "GBP", "Cash");
        newAccount("Savings");
        newAccount("Bank");
        // Accounts were entered Cash, Savings, Bank; Ui.row matches a name followed by a space, so
        // each check finds one whole account name.
        Ui.option(Jabp.fm.av, 0, "Sort");
        assertEquals(0, Ui.row(Jabp.fm.av, "Bank"));
        assertEquals(1, Ui.row(Jabp.fm.av, "Cash"));
        assertEquals(2, Ui.row(Jabp.fm.av, "Savings"));
    }

    @Test
    public void goToAndFutureBalanceUseTheChosenAccount() {
        Ui.startFresh("book", "GBP", "Bank", "40");
        newAccount("Cash");
        // The Go to answer is queued before the menu item because the dialog opens inside that
        // call.
        Ui.expect("Go to account").choose("Account", "Cash");
        Ui.menu("Go to");
        Ui.done();
        assertEquals("Cash", Jabp.fm.av.selectedAccount.name);
        assertEquals("Jabp: Transactions for Cash", Jabp.fm.getTitle());
        Ui.menu("Accounts");
        // The Future Balance result dialog has today's date in its title, so the expected title is
        // built the same way.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Two answers are queued in order: the date dialog, where Bank is chosen, then the result
        // dialog.
        Ui.Answer ask = Ui.expect("Specify processing date").choose("Account", "Bank");
        Ui.Answer result = Ui.expect("Future Balance at " + today);
        Ui.menu("Future Balance");
        Ui.done();
        // Texts are read before the steps are applied, so this shows that the dialog first offered
        // the current account, Cash.
        assertTrue(ask.texts().contains("Cash"));
        // A value follows its label in the texts, hence indexOf plus one; Bank opened with 40, so
        // today's balance is 40.00.
        assertEquals("40.00", result.texts().get(result.texts().indexOf("Today's balance") + 1));
    }

    @Test
    public void newOpenCloseAndRestartKeepEachBaseApart() {
        Ui.startFresh("book", "GBP", "Bank");
        // File > New asks for a file name, then a home currency, then a first account, all
        // answered here before the menu call.
        File book2 = new File("book2").getAbsoluteFile();
        Ui.expectFile("Specify Jabp file", book2);
        Ui.expect("New currency").text("Code", "EUR").text("Rate", "1");
        Ui.expect("New account").text("Name", "Euro bank");
        Ui.menu("New");
        Ui.done();
        assertEquals(book2, Jabp.jabpFile);
        assertEquals("EUR", Jabp.homeCurrency.code);
        assertTrue(Jabp.fm.av.getItem(0).startsWith("Euro bank"));

        // Any of the first base's store files can be chosen; the program goes back to base "book",
        // and GBP with one Bank account shows the two bases did not mix.
        Ui.expectFile("Choose Jabp file", new File("book_AccountFile.jabp").getAbsoluteFile());
        Ui.menu("Open");
        Ui.done();
        assertEquals("GBP", Jabp.homeCurrency.code);
        assertEquals(1, Jabp.fm.av.getItemCount());
        assertTrue(Jabp.fm.av.getItem(0).startsWith("Bank"));

        // Close ends the program with status 0, which the helper traps and records; the next start
        // reopens book, the base that was open last.
        Ui.closeAndRestart();
        assertEquals(0, (int) Ui.exitStatus);
        assertEquals(new File("book").getAbsoluteFile(), Jabp.jabpFile);
        assertTrue(Jabp.fm.av.getItem(0).startsWith("Bank"));
    }

    @Test
    public void preferencesOfEachTypeTakeEffect() {
        Ui.startFresh("book", "GBP", "Bank");
        // Each Preferences run shows two dialogs: one to pick the type, then that type's settings
        // page.
        Ui.expect("Set preferences").choose("Type", "General");
        Ui.expect("Set preferences").choose("Show open balance", "No").choose("Options display", "Buttons");
        Ui.menu("Preferences");
        Ui.done();
        assertEquals(1, JabpProperties.optionsDisplay);
        assertFalse(Jabp.fm.avhp.lab.getText().contains("Open"));
        Ui.expect("Set preferences").choose("Type", "Symbian");
        Ui.expect("Set preferences").choose("Header offset", "2");
        Ui.menu("Preferences");
        Ui.done();
        // A header offset of 2 puts two spaces before the first heading.
        assertTrue(Jabp.fm.avhp.lab.getText().startsWith("  Name"));
        Ui.expect("Set preferences").choose("Type", "Nokia 9210");
        Ui.expect("Set preferences").choose("Use password thread", "No");
        Ui.menu("Preferences");
        Ui.done();
        // After a restart all three values still hold, so they are written out and not only kept
        // in memory.
        Ui.closeAndRestart();
        assertEquals(0, JabpProperties.passwordThread);
        assertEquals(2, JabpProperties.headerOffset);
        assertEquals(1, JabpProperties.optionsDisplay);
    }

    @Test
    public void informationCountsAndAboutShowsTheVersion() {
        Ui.startFresh("book", "GBP", "Bank");
        newAccount("Cash");
        // Both answers are queued before both menu items run, and done waits for the two.
        Ui.Answer info = Ui.expect("Jabp Information");
        Ui.Answer about = Ui.expect("About Jabp");
        Ui.menu("Information");
        Ui.menu("About");
        Ui.done();
        List<String> t = info.texts();
        assertTrue(t.contains("2 accounts"));
        // Only one account was added and no category, so a new base starts with three categories
        // of its own.
        assertTrue(t.contains("3 categories"));
        assertTrue(t.contains("1 currencies"));
        assertTrue(about.texts().contains("Jabp beta version 1.00"));
    }
}
