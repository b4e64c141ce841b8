package Jabp;

import java.awt.TextField;

/*
  Currency class

  rate is the number of units of this currency to one unit of the
  home currency.
*/
class Currency {
    String code = "";
    double rate = 1.0;
    TimedMessage tm;

    // Get input from user - new currency
    Currency getUserInput() {
        return showDialog("New currency", "", "");
    }

    // Get input from user - edit currency; the result is written into this, not into c
    Currency editCurrency(Currency c) {
        return showDialog("Edit currency", c.code, String.valueOf(c.rate));
    }

    Currency showDialog(String title, String oldCode, String oldRate) {
        DialogManager dm = new DialogManager(title);
        TextField tfCode = dm.addTextField("Code", oldCode);
        TextField tfRate = dm.addTextField("Rate", oldRate);
        dm.addOKCancelButtons();
        dm.centerShow();
        if (!dm.checkButtons()) {
            dm.dispose();
            return null;
        }
        String newCode = dm.getUserText(tfCode).trim();
        double newRate = dm.getUserDouble(tfRate);
        dm.dispose();
        // A code fills at most the five places of the currency view's row.
        if (newCode.length() < 1 || newCode.length() > 5) {
            tm = new TimedMessage("A currency code has 1 to 5 characters");
            return null;
        }
        if (newRate <= 0) {
            tm = new TimedMessage("A rate must be above 0");
            return null;
        }
        code = newCode;
        rate = newRate;
        return this;
    }
}
