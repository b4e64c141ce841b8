package Jabp;

import java.awt.Choice;
import java.awt.TextField;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/*
  StandingOrder class

  An amount posted into an account under a category every interval periods,
  period 0 yearly, 1 monthly, 2 weekly, 3 daily; processingDate is the next date it posts.
*/
class StandingOrder implements Serializable {
  String name = "";
  Account account;
  double amount;
  Category category;
  Date processingDate = new Date();
  int period = 1, interval = 1;
  TimedMessage tm;

  StandingOrder getUserInput() {
    return showDialog("New standing order", this);
  }

  /**
   * Prefills the dialog from so but writes the result into this order. Returns this on OK, or
   * null on Cancel.
   */
  StandingOrder editStandingOrder(StandingOrder so) {
    return showDialog("Edit standing order", so);
  }

  StandingOrder showDialog(String title, StandingOrder so) {
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    DialogManager dm = new DialogManager(title);
    TextField tfName = dm.addTextField("Name", so.name);
    Choice cAccount = dm.addChoice("Account");
    Vector vAccs = new Vector();
    for (Enumeration e = Jabp.as.ht.keys(); e.hasMoreElements();) vAccs.addElement((String)e.nextElement());
    Sort.sortString(vAccs, 0, Jabp.as.size() - 1, false);
    for (int i = 0; i < Jabp.as.size(); i++) {
      String s = (String)vAccs.elementAt(i);
      dm.addChoiceItem(cAccount, s);
      if ((so.account != null) && s.equals(so.account.name)) dm.setSelectedChoice(cAccount, s);
    }
    // A new order (no account yet) starts with an empty amount.
    TextField tfAmount = dm.addTextField("Amount", so.account == null ? "" : nf.format(Math.abs(so.amount)));
    Choice cDebitOrCredit = dm.addChoice("DR/CR");
    dm.addChoiceItem(cDebitOrCredit, "Debit");
    dm.addChoiceItem(cDebitOrCredit, "Credit");
    if (so.amount > 0) dm.setSelectedChoice(cDebitOrCredit, 1);
    // An order carries no transfer account and no splits, so those two categories are left out.
    Choice cCategory = dm.addChoice("Category");
    Vector vCats = new Vector();
    for (Enumeration e = Jabp.cs.ht.keys(); e.hasMoreElements();) {
      String s = (String)e.nextElement();
      if (!s.equals("Transfer") && !s.equals("Split")) vCats.addElement(s);
    }
    Sort.sortString(vCats, 0, vCats.size() - 1, false);
    String categoryName = so.category == null ? "None" : so.category.name;
    for (int i = 0; i < vCats.size(); i++) {
      String s = (String)vCats.elementAt(i);
      dm.addChoiceItem(cCategory, s);
      if (s.equals(categoryName)) dm.setSelectedChoice(cCategory, s);
    }
    Date d = new Date();
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH");
    TextField tfDate = dm.addTextField("Date", dateFormat.format(so.processingDate));
    Choice cPeriod = dm.addChoice("Period");
    dm.addChoiceItem(cPeriod, "Yearly");
    dm.addChoiceItem(cPeriod, "Monthly");
    dm.addChoiceItem(cPeriod, "Weekly");
    dm.addChoiceItem(cPeriod, "Daily");
    dm.setSelectedChoice(cPeriod, so.period);
    TextField tfInterval = dm.addTextField("Interval", String.valueOf(so.interval));
    dm.addOKCancelButtons();
    dm.centerShow();
    if (!dm.checkButtons()) {
      dm.dispose();
      return null;
    }
    name = dm.getUserText(tfName);
    account = Jabp.as.getAccount(dm.getSelectedChoiceString(cAccount));
    // A debit is stored negative, as for transactions.
    if (dm.getSelectedChoiceItem(cDebitOrCredit) == 0) amount = -dm.getUserDouble(tfAmount);
    else amount = dm.getUserDouble(tfAmount);
    category = Jabp.cs.getCategory(dm.getSelectedChoiceString(cCategory));
    // Kept at 02:00 as transactions are; an unreadable date gives the time the dialog opened.
    try {processingDate = dateTimeFormat.parse(dm.getUserText(tfDate) + " 02");}
    catch (ParseException e) {processingDate = d;}
    period = dm.getSelectedChoiceItem(cPeriod);
    // At least one period, so that the next date always moves on.
    interval = Math.max(1, (int)dm.getUserDouble(tfInterval));
    dm.dispose();
    if (name.equals("")) {
      tm = new TimedMessage("No standing order name supplied");
      return null;
    }
    return this;
  }
}
