/*
 * Holds the open, current, today and reconciled amounts of an account or a category, and adds
 * transactions and splits to them or removes them. Each add or subtract in the balance methods
 * also applies the same change to the totals of the account view or the category view when that
 * view exists, keeping the views' footers in step. In those methods the today amount takes an
 * entry only when it is dated on or before the present day.
 */
package Jabp;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

// Creates a balance object

class Balance implements Serializable {

  /**
   * amount holds the signed value of the last entry applied.
   */
  double open = 0,
         current = 0,
         today = 0,
         reconciled = 0,
         amount,
         oldamount;

  Balance() {
  }

  // Add/subtract transaction

  void addTransactionToBalance(Transaction t, boolean isAccount) {
    // For an account the amount applies as is and goes to the account view totals. For a category
    // it is negated and goes to the category view totals.
    if (isAccount) {
      amount = t.amount;
    } else {
      amount = -t.amount;
    }
    current += amount;
    // The view totals change only when that view has been built.
    if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.current += amount;
    if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.current += amount;
    // Only reconciled transactions move the reconciled balance.
    if (t.reconciled) {
      reconciled += amount;
      if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.reconciled += amount;
      if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.reconciled += amount;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(t.transactionDate);
    // Compares day numbers, (year - 1970) * 366 + day of year; using 366 keeps the numbers rising
    // across years, so year offset 1 with day 2 gives 368, above the most that any day of the year
    // before can reach.
    if ((cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR)
      <= calculateToday()) {
      today += amount;
      if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.today += amount;
      if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.today += amount;
    }
  }

  /**
   * The exact reverse of addTransactionToBalance, so adding and then subtracting an unchanged
   * transaction on the same day restores every balance.
   */
  void subtractTransactionFromBalance(Transaction t, boolean isAccount) {
    if (isAccount) {
      amount = t.amount;
    } else {
      amount = -t.amount;
    }
    current -= amount;
    if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.current -= amount;
    if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.current -= amount;
    if (t.reconciled) {
      reconciled -= amount;
      if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.reconciled -= amount;
      if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.reconciled -= amount;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(t.transactionDate);
    if ((cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR)
      <= calculateToday()) {
      today -= amount;
      if (isAccount && Jabp.fm.av != null) Jabp.fm.av.totals.today -= amount;
      if (!isAccount && Jabp.fm.cv != null) Jabp.fm.cv.totals.today -= amount;
    }
  }

  // Add/subtract transaction split - to category

  void addSplitToBalance(Split sp) {
    // Splits go only to categories, so the amount is always negated and only the category view
    // totals change.
    amount = -sp.amount;
    current += amount;
    if (Jabp.fm.cv != null) Jabp.fm.cv.totals.current += amount;
    if (sp.transaction.reconciled) {
      reconciled += amount;
      if (Jabp.fm.cv != null) Jabp.fm.cv.totals.reconciled += amount;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(sp.transaction.transactionDate);
    if ((cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR)
      <= calculateToday()) {
      today += amount;
      if (Jabp.fm.cv != null) Jabp.fm.cv.totals.today += amount;
    }
  }

  void subtractSplitFromBalance(Split sp) {
    amount = -sp.amount;
    current -= amount;
    if (Jabp.fm.cv != null) Jabp.fm.cv.totals.current -= amount;
    if (sp.transaction.reconciled) {
      reconciled -= amount;
      if (Jabp.fm.cv != null) Jabp.fm.cv.totals.reconciled -= amount;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(sp.transaction.transactionDate);
    if ((cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR)
      <= calculateToday()) {
      today -= amount;
      if (Jabp.fm.cv != null) Jabp.fm.cv.totals.today -= amount;
    }
  }

  // Add transaction to Today

  void addTransactionToToday(Transaction t, boolean isAccount) {
    // Adds to today with no date check and no change to any view totals.
    if (isAccount) {
      amount = t.amount;
    } else {
      amount = -t.amount;
    }
    today += amount;
  }

  // Add split to Today

  void addSplitToToday(Split sp) {
    // Like addTransactionToToday for a category, with the split amount negated.
    amount = -sp.amount;
    today += amount;
  }

  // Calculate "today" value

  long calculateToday() {
    // Uses the same day numbering as the date comparisons above.
    Date d = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(d);
    return (cal.get(Calendar.YEAR) - 1970) * 366 + cal.get(Calendar.DAY_OF_YEAR);
  }

}
