/*
 * Collects an account's name, description, currency, signed opening balance and type through modal
 * DialogManager forms, storing them in this object and in the balance fields inherited from
 * Balance. getUserInput fills a new account and sets current, today and reconciled to the opening
 * amount. editAccount prefills the form from another account, then moves those three balances by
 * the change in opening balance. Both methods return this on OK and null on Cancel. Currency
 * choices come from Jabp.ccys, and a Debit opening balance is stored as a negative number.
 */
package Jabp;

import java.awt.Choice;
import java.awt.TextField;
import java.io.Serializable;
import java.util.Vector;

class Account extends Balance implements Serializable {

  /**
   * type holds one of the five labels offered in both dialogs, and editAccount matches these exact
   * strings to preselect the type choice.
   */
  String name="", description="", currency="", type="Bank";
  String textAmount; 
  // opening balance before the last edit
  double oldOpen;
  TimedMessage tm;  
  Transaction t;
  TransactionView tv;
  TransactionIndex ti=null;
  
  /**
   * Starts every balance at zero, so a new account has no amounts until a dialog sets them.
   */
  Account () {
    open = 0.0;
    current = 0.0;
    today = 0.0;
    reconciled = 0.0;
  }

  Account getUserInput () {
    DialogManager d = new DialogManager("New account");
    TextField tName = d.addTextField("Name", "");
    TextField tDescription = d.addTextField("Description", "");
    Choice cCurrency = d.addChoice("Currency");
    Vector v = new Vector();
    for (int x=0;x<Jabp.ccys.size();x++) {
      v.addElement(Jabp.ccys.getCurrency(x).code);
    }
    // Choice items are added in the order of v after Sort.sortString runs, so index x in the
    // choice always matches element x of v when preselecting.
    Sort.sortString(v, 0, Jabp.ccys.size()-1, false);
    for (int x=0;x<Jabp.ccys.size();x++) {
      String c = (String)v.elementAt(x);
      d.addChoiceItem(cCurrency, c);
      if (c.equals(Jabp.homeCurrency.code))
        d.setSelectedChoice(cCurrency, x);
    }
    TextField tOB = d.addTextField("Opening Bal.", "");
    Choice cDRCR = d.addChoice("DR/CR");
    d.addChoiceItem(cDRCR,"Debit");
    d.addChoiceItem(cDRCR,"Credit");
    // Credit, at index 1, is preselected, so an amount entered without touching DR/CR is stored as
    // positive.
    d.setSelectedChoice(cDRCR, 1);
    Choice cAccountType = d.addChoice("Account Type");
    d.addChoiceItem(cAccountType, "Bank");
    d.addChoiceItem(cAccountType, "Credit Card");
    d.addChoiceItem(cAccountType, "Cash");
    d.addChoiceItem(cAccountType, "Asset");
    d.addChoiceItem(cAccountType, "Liability");
    d.addOKCancelButtons();
    d.centerShow();

    if (d.checkButtons()) {
      name = d.getUserText(tName);
      description = d.getUserText(tDescription);
      String ccy = d.getSelectedChoiceString(cCurrency);
      currency = Jabp.ccys.getCurrency(ccy).code;
      // Debit, at index 0, negates the amount; entering 200 as Debit stores open = -200.
      if (d.getSelectedChoiceItem(cDRCR) == 0)
        open = -d.getUserDouble(tOB);
      else
        open = d.getUserDouble(tOB);
      int atype = d.getSelectedChoiceItem(cAccountType);
      if (atype == 0) 
        type = "Bank";
      if (atype == 1) 
        type = "Credit Card";
      if (atype == 2) 
        type = "Cash";
      if (atype == 3) 
        type = "Asset";
      if (atype == 4) 
        type = "Liability";
      // No transactions exist yet, so all three running balances start equal to the opening
      // balance.
      current = open;
      today = open;
      reconciled = open;
      // The fields above are already assigned when a blank name makes the method return null, so
      // this object still holds the typed values.
      if (name.equals("")) {
        tm = new TimedMessage("No account name supplied");
        d.dispose();
        return null;
      } 
      d.dispose();
      return this;
    } else {
      d.dispose();
      return null;
    }
  }
  
  /**
   * Only the fields of tempAccount are read to prefill the form; the edited values are written to
   * this object.
   */
  Account editAccount (Account tempAccount) {
    DialogManager d = new DialogManager("Edit account");
    TextField tName = d.addTextField("Name", tempAccount.name);
    TextField tDescription = d.addTextField("Description", tempAccount.description);
    Choice cCurrency = d.addChoice("Currency");
    Vector v = new Vector();
    for (int x=0;x<Jabp.ccys.size();x++) {
      v.addElement(Jabp.ccys.getCurrency(x).code);
    }
    Sort.sortString(v, 0, Jabp.ccys.size()-1, false);
    for (int x=0;x<Jabp.ccys.size();x++) {
      String c = (String)v.elementAt(x);
      d.addChoiceItem(cCurrency, c);
      if (c.equals(tempAccount.currency))
        d.setSelectedChoice(cCurrency, x);
    }
    textAmount = "";
    // The field shows the size of the amount, and the DR/CR choice below carries its sign.
    String s = String.valueOf(Math.abs(tempAccount.open));
    TextField tOB = d.addTextField("Opening Bal.", s);
    Choice cDRCR = d.addChoice("DR/CR");
    d.addChoiceItem(cDRCR,"Debit");
    d.addChoiceItem(cDRCR,"Credit");
    if (tempAccount.open < 0) 
      d.setSelectedChoice(cDRCR, 0);
    else
      d.setSelectedChoice(cDRCR, 1);
    Choice cAccountType = d.addChoice("Account type");
    d.addChoiceItem(cAccountType, "Bank");
    d.addChoiceItem(cAccountType, "Credit Card");
    d.addChoiceItem(cAccountType, "Cash");
    d.addChoiceItem(cAccountType, "Asset");
    d.addChoiceItem(cAccountType, "Liability");
    if (tempAccount.type.equals("Bank"))
      d.setSelectedChoice(cAccountType, 0);
    if (tempAccount.type.equals("Credit Card"))
      d.setSelectedChoice(cAccountType, 1);
    if (tempAccount.type.equals("Cash"))
      d.setSelectedChoice(cAccountType, 2);
    if (tempAccount.type.equals("Asset"))
      d.setSelectedChoice(cAccountType, 3);
    if (tempAccount.type.equals("Liability"))
      d.setSelectedChoice(cAccountType, 4);
    d.addOKCancelButtons();
    d.centerShow();

    if (d.checkButtons()) {
      name = d.getUserText(tName);
      description = d.getUserText(tDescription);
      String ccy = d.getSelectedChoiceString(cCurrency);
      currency = Jabp.ccys.getCurrency(ccy).code;
      // oldOpen keeps this account's opening balance from before the edit.
      oldOpen = open;
      if (d.getSelectedChoiceItem(cDRCR) == 0)
        open = -d.getUserDouble(tOB);
      else
        open = d.getUserDouble(tOB);
      int atype = d.getSelectedChoiceItem(cAccountType);
      if (atype == 0) 
        type = "Bank";
      if (atype == 1) 
        type = "Credit Card";
      if (atype == 2) 
        type = "Cash";
      if (atype == 3) 
        type = "Asset";
      if (atype == 4) 
        type = "Liability";
       
      // Only the change in opening balance is applied, which keeps the effect of later activity;
      // if open goes from 100 to -50 (Debit 50), the delta is -150, so a current balance of 300
      // becomes 150.
      current += (open - oldOpen);
      today += (open - oldOpen);
      reconciled += (open - oldOpen);
      d.dispose();
      return this;
    } else {
      d.dispose();
      return null;
    }
  }
}
