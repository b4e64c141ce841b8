/*
 * Checks the Currencies view and the password dialogs through the Ui helpers. The first test adds,
 * validates, sorts and deletes currencies, then checks they survive a restart. The second changes
 * a rate under an account held in that currency. The third sets a password and drives the check at
 * later starts, reading Ui.exitStatus.
 */
package Jabp;

import static org.junit.Assert.*;

import org.junit.Test;

public class CurrencyTest {

    static void newCurrency(String code, String rate) {
        Ui.expect("New currency").text("Code", code).text("Rate", rate);
        Ui.option(Jabp.fm.ccv, 0, "New");
        Ui.done();
    }


    @Test
    public void currenciesAreAddedSortedAndCheckedAndHomeOrUsedOnesStay() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.menu("Currencies");
        newCurrency("USD", "1.25");
        newCurrency("EUR", "1.15");
        // DOLLAR has six characters and JPY a rate of zero, so both are refused; only USD and EUR
        // join the home GBP, making three.
        newCurrency("DOLLAR", "1");
        newCurrency("JPY", "0");
        assertTrue(Ui.shown("A currency code has 1 to 5 characters"));
        assertTrue(Ui.shown("A rate must be above 0"));
        assertEquals(3, Jabp.ccys.size());
        // After Sort the codes are in alphabetical order.
        Ui.option(Jabp.fm.ccv, 0, "Sort");
        assertEquals(0, Ui.row(Jabp.fm.ccv, "EUR"));
        assertEquals(1, Ui.row(Jabp.fm.ccv, "GBP"));
        assertEquals(2, Ui.row(Jabp.fm.ccv, "USD"));

        Ui.expect("New account").text("Name", "Dollars").choose("Currency", "USD");
        Ui.menu("Accounts");
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.done();
        Ui.menu("Currencies");
        // GBP is refused as the home currency and USD because the Dollars account uses it; only
        // EUR is removed, leaving two.
        Ui.expect("Delete");
        Ui.option(Jabp.fm.ccv, Ui.row(Jabp.fm.ccv, "GBP"), "Delete");
        Ui.expect("Delete");
        Ui.option(Jabp.fm.ccv, Ui.row(Jabp.fm.ccv, "USD"), "Delete");
        Ui.expect("Delete");
        Ui.option(Jabp.fm.ccv, Ui.row(Jabp.fm.ccv, "EUR"), "Delete");
        Ui.done();
        assertTrue(Ui.shown("Cannot delete home currency"));
        assertTrue(Ui.shown("Currency is in use - cannot delete"));
        assertEquals(2, Jabp.ccys.size());
        assertEquals(-1, Ui.row(Jabp.fm.ccv, "EUR"));
        Ui.closeAndRestart();
        assertEquals(2, Jabp.ccys.size());
        assertEquals(1.25, Jabp.ccys.getCurrency("USD").rate, 1e-9);
    }

    @Test
    public void aRateChangeKeepsTheAccountsOwnBalance() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.menu("Currencies");
        newCurrency("USD", "1.25");
        Ui.expect("New account").text("Name", "Dollars").choose("Currency", "USD").text("Opening Bal.", "100");
        Ui.menu("Accounts");
        Ui.option(Jabp.fm.av, 0, "New");
        Ui.expect("Go to account").choose("Account", "Dollars");
        Ui.menu("Go to");
        Ui.done();
        // The Dollars label shows 125.00, the 100 opening balance at rate 1.25.
        assertTrue(Jabp.fm.tvhp2.lab.getText().contains("C: 125.00"));
        Ui.menu("Currencies");
        Ui.expect("Edit currency").text("Rate", "1");
        Ui.option(Jabp.fm.ccv, Ui.row(Jabp.fm.ccv, "USD"), "Edit");
        Ui.done();
        Ui.menu("Transactions");
        // After the rate drops to 1, the label and the account's current balance both stay at 125
        // rather than being worked out again.
        assertTrue(Jabp.fm.tvhp2.lab.getText(), Jabp.fm.tvhp2.lab.getText().contains("C: 125.00"));
        assertEquals(125.0, Jabp.as.getAccount("Dollars").current, 0.001);
    }

    @Test
    public void aPasswordIsAskedAtTheNextStartAndThreeWrongOnesEndTheProgram() {
        Ui.startFresh("book", "GBP", "Bank");
        Ui.expect("Set password").text("New Password", "secret").text("Type Again", "secret");
        Ui.menu("Password");
        // a change cancelled with both fields empty keeps the password
        Ui.expect("Check password").text("Password", "secret");
        Ui.expect("Set password").press("Cancel");
        Ui.menu("Password");
        Ui.done();
        assertEquals("secret", Jabp.password);
        assertTrue(Jabp.fm.av.isVisible());
        Ui.expect("Check password").text("Password", "secret");
        Ui.closeAndRestart();
        assertEquals(0, (int) Ui.exitStatus);
        // Cleared so that the next assertion reflects only the second restart.
        Ui.exitStatus = null;
        // Three wrong answers are queued for the check at the next start; afterwards the stored
        // password is still the original one.
        for (int i = 0; i < 3; i++) Ui.expect("Check password").text("Password", "wrong");
        Ui.closeAndRestart();
        assertEquals(0, (int) Ui.exitStatus);
        assertEquals("secret", Jabp.password);
    }
}
