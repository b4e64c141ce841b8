/*
 * A Balance with a name and description, filled in from a dialog for a new category or for an
 * edit. Opening balances are entered as an unsigned amount plus a Debit or Credit choice: Debit
 * stores the amount negated, Credit stores it as entered.
 */
package Jabp;

import java.awt.Choice;
import java.awt.TextField;
import java.io.Serializable;

// Creates a category object

class Category extends Balance implements Serializable {

  /**
   * Opening balance before the edit, kept so the other balances can be moved by the change.
   */
  double oldOpen;
  String name, description;
  String textAmount;
  TimedMessage tm;

  // Empty category

  Category() {
    name = "";
    description = "";
    open = 0;
    current = 0;
    today = 0;
    reconciled = 0;
  }

  // Used to create category shells

  Category(String cn) {
    // Creates a named category with every balance zero.
    name = cn;
    description = "";
    open = 0;
    current = 0;
    today = 0;
    reconciled = 0;
  }

  // Get input from user - new category

  Category getUserInput() {
    DialogManager dm = new DialogManager("New category");
    TextField tfCategoryName = dm.addTextField("Name", "");
    TextField tfDescription = dm.addTextField("Description", "");
    TextField tfOpeningBalance = dm.addTextField("Opening Balance", "");
    Choice ch = dm.addChoice("DR/CR");
    dm.addChoiceItem(ch, "Debit");
    dm.addChoiceItem(ch, "Credit");
    // Credit is preselected.
    dm.setSelectedChoice(ch, 1);
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons()) {
      name = dm.getUserText(tfCategoryName);
      description = dm.getUserText(tfDescription);
      // Choice 0 is Debit.
      if (dm.getSelectedChoiceItem(ch) == 0) {
        open = -dm.getUserDouble(tfOpeningBalance);
      } else {
        open = dm.getUserDouble(tfOpeningBalance);
      }
      // A new category has no transactions yet, so every balance starts at the opening amount.
      current = open;
      today = open;
      reconciled = open;
      // An empty name rejects the input, although the fields have already been copied into this
      // object.
      if (name.equals("")) {
        tm = new TimedMessage("No category name supplied");
        dm.dispose();
        return null;
      }
      dm.dispose();
      return this;
    } else {
      dm.dispose();
      return null;
    }
  }

  // Get input from user - edit category

  Category editCategory(Category c) {
    DialogManager dm = new DialogManager("Edit category");
    TextField tfCategoryName = dm.addTextField("Name", c.name);
    TextField tfDescription = dm.addTextField("Description", c.description);
    textAmount = "";
    // The field shows the amount without its sign, and the choice below carries the sign.
    TextField tfOpeningBalance = dm.addTextField("Opening Balance", String.valueOf(Math.abs(c.open)));
    Choice ch = dm.addChoice("DR/CR");
    dm.addChoiceItem(ch, "Debit");
    dm.addChoiceItem(ch, "Credit");
    if (c.open < 0) {
      dm.setSelectedChoice(ch, 0);
    } else {
      dm.setSelectedChoice(ch, 1);
    }
    dm.addOKCancelButtons();
    dm.centerShow();
    if (dm.checkButtons()) {
      name = dm.getUserText(tfCategoryName);
      description = dm.getUserText(tfDescription);
      oldOpen = open;
      if (dm.getSelectedChoiceItem(ch) == 0) {
        open = -dm.getUserDouble(tfOpeningBalance);
      } else {
        open = dm.getUserDouble(tfOpeningBalance);
      }
      // Only the change in opening balance is applied, so the effects of transactions are kept: an
      // open of 50 edited to Debit 20 gives -20, and a current of 80 becomes 10.
      current = current + (open - oldOpen);
      today = today + (open - oldOpen);
      reconciled = reconciled + (open - oldOpen);
      dm.dispose();
      return this;
    } else {
      dm.dispose();
      return null;
    }
  }

}
