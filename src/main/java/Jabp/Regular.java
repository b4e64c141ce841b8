/*
 * Lets the user pick, create, edit, delete or sort saved regular transactions held in
 * JabpProperties.regularEntries, with a loop of dialogs. Choosing Use, or saving a new entry,
 * copies its fields into the JabpProperties last-entry fields and ends the call. Delete, Sort and
 * a saved edit go back to the list. When no entries exist, the loop opens the new-entry form at
 * once, prefilled from the given transaction. The form keeps the amount unsigned and carries the
 * sign in a Debit/Credit choice, storing debits with a leading minus.
 */
package Jabp;

import java.awt.Choice;
import java.awt.TextField;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

/*
  Regular class

  This holds the details for a regular transaction.
*/
class Regular {
    String description;
    String amount;
    String reference;
    String category;
    TimedMessage tm;

    //constructor
    Regular() {
        description = "";
        amount = "";
        reference = "";
        category = "";
    }

    void processRegular(Transaction tr) {
        Regular re;
        String overrideDescription, overrideAmount, overrideReference, overrideCategory;
        int chosenEntry;
        DialogManager dm, dm2;
        Choice c;

        //process loop
        while (true) {
            re = new Regular();
            overrideDescription = "";
            overrideAmount = "";
            overrideReference = "";
            overrideCategory = "None";
            // -1 marks the form as a new entry; any other value is the index being edited.
            chosenEntry = -1;

            //in case c is not being used, set to dummy choice
            c = new Choice();

            //if there are regulars, show them
            if (JabpProperties.regularEntries.size() > 0) {
                dm = new DialogManager("Regular transactions");

                c = dm.addChoice("Select");

                //load regular entries
                for (int i=0; i<JabpProperties.regularEntries.size(); i++)
                    dm.addChoiceItem(c, ((Regular) JabpProperties.regularEntries.elementAt(i)).description);

                dm.addButton("Use");
                dm.addButton("New");
                dm.addButton("Edit");
                dm.addButton("Delete");
                dm.addButton("Sort");
                dm.addButton("Cancel");

                dm.centerShow();

                if (dm.checkButtonText().equals("Cancel")) {
                    dm.dispose();
                    return;
                }

                //retrieve selected choice item
                dm.dispose();
                // New reads no index, so chosenEntry stays -1 and the form below treats the entry
                // as new.
                if (!dm.checkButtonText().equals("New"))
                    chosenEntry = dm.getSelectedChoiceItem(c);

                if (dm.checkButtonText().equals("Use")) {
                    // Use returns at once without opening the form; the transaction fields are
                    // read later from the last-entry properties.
                    re = (Regular) JabpProperties.regularEntries.elementAt(chosenEntry);
                    //set last entries to the regular entry details
                    JabpProperties.lastDescription = re.description;
                    JabpProperties.lastAmount = re.amount;
                    JabpProperties.lastReference = re.reference;
                    JabpProperties.lastCategory = re.category;
                    
                    return;
                }

                //set existing transaction details, if specified
                if (dm.checkButtonText().equals("New")) {
                    overrideDescription = tr.description;
                    //show two decimal places always
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMinimumFractionDigits(2);
                    nf.setMaximumFractionDigits(2);
                    // Only the magnitude goes into the text field, because the sign is set by the
                    // DR/CR choice: -12.5 shows as 12.50 with Debit left selected.
                    overrideAmount = nf.format(Math.abs(tr.amount));
                    overrideReference = tr.reference;
                    overrideCategory = tr.category.name;
                }

                if (dm.checkButtonText().equals("Edit")) {
                    //get existing
                    re = (Regular) JabpProperties.regularEntries.elementAt(chosenEntry);
                    overrideDescription = re.description;
                    //need to remove leading - if it exists
                    overrideAmount = re.amount;
                    // The stored minus is stripped for display; the DR/CR choice below restores it
                    // on save.
                    if (overrideAmount.startsWith("-"))
                        overrideAmount = overrideAmount.substring(1);
                    overrideReference = re.reference;
                    overrideCategory = re.category;
                }

                //delete selected regular entry request
                if (dm.checkButtonText().equals("Delete")) {
                    //show confirm request
                    dm2 = new DialogManager("Delete");
                    dm2.addCenteredText("Are you sure?");
                    dm2.addOKCancelButtons();
                    dm2.centerShow();

                    if (dm2.checkButtonText().equals("Cancel")) {
                        dm2.dispose();
                        continue;
                    } else {
                        dm2.dispose();
                        // Removing shifts later entries down one index; the loop then rebuilds the
                        // list from the updated vector.
                        JabpProperties.regularEntries.removeElementAt(chosenEntry);
                        continue;
                    }
                }

                if (dm.checkButtonText().equals("Sort")) {
                    // Sorts the whole vector in place, from index 0 to size()-1, then shows the
                    // list again.
                    Sort.sortRegular(JabpProperties.regularEntries, 0, JabpProperties.regularEntries.size()-1, false);
                    continue;
                }
            } //end of regular.size()>0

            //else, no regulars
            else {
                overrideDescription = tr.description;
                //show two decimal places always
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                overrideAmount = nf.format(Math.abs(tr.amount));
                overrideReference = tr.reference;
                overrideCategory = tr.category.name;
            }

            String dialogTitle = "New regular";
            if (chosenEntry > -1)
                //editing existing
                dialogTitle = "Edit regular";
            //reusable setup for New and Edit
            dm = new DialogManager(dialogTitle);
            TextField t1 = dm.addTextField("Description", overrideDescription);
            TextField t2 = dm.addTextField("Amount", overrideAmount);
            Choice c2 = dm.addChoice("DR/CR");
            dm.addChoiceItem(c2, "Debit");
            dm.addChoiceItem(c2, "Credit");

            //set to credit if transaction amount > 0, or if re regular amount
            //is positive
            if (chosenEntry == -1) {
                // A new entry defaults to Debit (item 0) unless the transaction amount is
                // positive.
                if (tr.amount > 0.0)
                    dm.setSelectedChoice(c2, "Credit");
            } else
                if (re.amount.length() > 0) {
                    // An edited entry shows Credit when its stored amount has no leading minus; an
                    // empty amount leaves Debit selected.
                    if (!re.amount.startsWith("-"))
                        dm.setSelectedChoice(c2, "Credit");
                }
            
            TextField t3 = dm.addTextField("Reference", overrideReference);

            Choice c3 = dm.addChoice("Category");
            //sort categories in a vector
            Vector categories = new Vector();
            for (Enumeration e = Jabp.cs.ht.keys(); e.hasMoreElements(); )
                categories.addElement((String) e.nextElement());
            // The sort range uses the store's size, so the vector must hold exactly one key per
            // category.
            Sort.sortString(categories, 0, Jabp.cs.size()-1, false);
            //now add categories to Choice
            String cat;
            for (int i=0; i<Jabp.cs.size(); i++) {
                cat = (String) categories.elementAt(i);
                dm.addChoiceItem(c3, cat);
                // Preselects the category that matches the prefilled one, if any.
                if (cat.equals(overrideCategory)) {
                    dm.setSelectedChoice(c3, cat);
                }
            }

            //continue with reusable setup
            dm.addOKCancelButtons();
            dm.centerShow();

            // Cancel in the form ends the whole call without saving, even when editing.
            if (!dm.checkButtons()) {
                dm.dispose();
                return;
            }

            //store new details in a Regular
            re.description = dm.getUserText(t1);

            //cannot add exact duplicate - same description
            if (chosenEntry == -1 && JabpProperties.regularEntries.size() > 0)
                for (int i=0; i<JabpProperties.regularEntries.size(); i++)
                    if (((Regular) JabpProperties.regularEntries.elementAt(i)).description.equals(re.description)) {
                        tm = new TimedMessage("This entry already exists");

                        return;    
                    }
            
            //always store debit as negative amount
            if (dm.getSelectedChoiceItem(c2) == 0) {
                // Debit is item 0, so entering 12.50 as Debit stores "-12.50".
                re.amount = "-"+dm.getUserText(t2);
            }
            else
                re.amount = dm.getUserText(t2);

            re.reference = dm.getUserText(t3);
            re.category = dm.getSelectedChoiceString(c3);

            // Editing replaces the entry in place so its list position is kept; a new entry is
            // appended.
            if (chosenEntry > -1)
                //editing existing
                JabpProperties.regularEntries.setElementAt(re, chosenEntry);
            else
                JabpProperties.regularEntries.addElement(re);

            //always set the last entries to the regular
            JabpProperties.lastDescription = re.description;
            JabpProperties.lastAmount = re.amount;
            JabpProperties.lastReference = re.reference;
            JabpProperties.lastCategory = re.category;

            dm.dispose();

            //continue if edit; return if new
            if (chosenEntry == -1)
                return;
            
        } //end loop
    }
}
