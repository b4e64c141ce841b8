package Jabp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/*
  CurrencyStore class

  The currencies, held in memory in the order given. The file
  <base>_CurrencyFile.jabp holds the home currency's code, the password,
  then each currency's code and rate.
*/
class CurrencyStore {
    Vector currencies = new Vector();
    File base, cf;
    TimedMessage tm;

    CurrencyStore(File f) {
        base = f;
        cf = new File(f.getAbsolutePath() + "_CurrencyFile.jabp");
    }

    // read the currencies; a new base asks for its home currency
    void openCurrencyFiles() {
        if (!cf.exists()) {
            Currency c = null;
            while (c == null) {
                tm = new TimedMessage("Please enter a home currency");
                c = new Currency().getUserInput();
            }
            c.rate = 1.0;
            Jabp.homeCurrency = c;
            addCurrency(c);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(cf), 8192));
            String home = in.readUTF();
            Jabp.password = in.readUTF();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                Currency c = new Currency();
                c.code = in.readUTF();
                c.rate = in.readDouble();
                currencies.addElement(c);
            }
            in.close();
            Jabp.homeCurrency = getCurrency(home);
        } catch (IOException e) {
            tm = new TimedMessage(e + " in openCurrencyFiles");
            System.out.println(e);
        }
    }

    // write everything to the given base's file
    void closeCurrencyFiles(File f) {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(f.getAbsolutePath() + "_CurrencyFile.jabp"), 8192));
            out.writeUTF(Jabp.homeCurrency.code);
            out.writeUTF(Jabp.password);
            out.writeInt(size());
            for (int i = 0; i < size(); i++) {
                out.writeUTF(getCurrency(i).code);
                out.writeDouble(getCurrency(i).rate);
            }
            out.close();
        } catch (IOException e) {
            tm = new TimedMessage(e + " in closeCurrencyFiles");
            System.out.println(e);
        }
    }

    int size() {
        return currencies.size();
    }

    Currency getCurrency(int i) {
        return (Currency) currencies.elementAt(i);
    }

    // null when there is none
    Currency getCurrency(String code) {
        for (int i = 0; i < size(); i++)
            if (getCurrency(i).code.equals(code)) return getCurrency(i);
        return null;
    }

    // add, set and delete save at once
    void addCurrency(Currency c) {
        currencies.addElement(c);
        closeCurrencyFiles(base);
    }

    void setCurrency(Currency c, int i) {
        currencies.setElementAt(c, i);
        closeCurrencyFiles(base);
    }

    void deleteCurrency(int i) {
        currencies.removeElementAt(i);
        closeCurrencyFiles(base);
    }

    /**
     * Each account held in ccy gets a transaction that keeps its balance in its own currency what
     * it was at the old rate.
     */
    void processFXAdjustment(Currency ccy, Currency oldccy) {
        UntimedMessage um = new UntimedMessage("Adjusting accounts...");
        for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) {
            Account a = Jabp.as.getAccount((String) e.nextElement());
            if (!a.currency.equals(ccy.code)) continue;
            Transaction t = new Transaction();
            t.account = a;
            t.description = "FX adjustment";
            t.amount = a.current * (oldccy.rate / ccy.rate - 1);
            t.category = Jabp.cs.getCategory("None");
            t.transactionDate = new Date();
            t.uniqueID = System.currentTimeMillis();
            Jabp.ts.postTransaction(t);
        }
        um.removeMessage();
    }
}
