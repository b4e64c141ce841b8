/*
 * Builds one line of fixed-width text and shows it as the only Label in the panel. The line serves
 * as column headings, an account's balance line or column totals for the views. Each add method
 * clears the panel first, then builds its string from widths in JabpProperties. Names are
 * left-aligned by padding them on the right, and numbers are right-aligned by taking the tail of a
 * space-padded string. The constructor fixes the font, the filler and offset strings and a
 * two-decimal format that all three methods share, so the properties must be loaded before it
 * runs.
 */
package Jabp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.text.NumberFormat;

/*
  HeaderPanel class

  This subclass of Panel holds the Label containing headings and totals
  for the columns of the various views.
*/
class HeaderPanel extends Panel {
    /**
     * Forty spaces supply all padding. A filler or offset above forty, or a column width above
     * forty plus the length of its text, makes substring throw.
     */
    String spaces = "                                        ";
    String sb, fs, ho, temp;
    Label lab;
    NumberFormat nf;

    //constructor
    HeaderPanel() {
        setLayout(new BorderLayout());
        // A fixed-pitch font is required because columns are aligned purely by counting
        // characters.
        setFont(new Font(JabpProperties.fixedFontName, JabpProperties.fontWeight, JabpProperties.fontSize));
        // fs is the gap between columns and ho the leading indent; both are cut once here and
        // reused by every line built later.
        fs = spaces.substring(0, JabpProperties.fillerSpace);
        ho = spaces.substring(0, JabpProperties.headerOffset);

        // Shared by the balance and totals lines: always two decimals, so 1234.5 becomes 1234.50,
        // or 1,234.50 with grouping in an English locale.
        nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        if (JabpProperties.isGroupingUsed == 0)
            nf.setGroupingUsed(false);
        else
            nf.setGroupingUsed(true);
    }

    void addLabel(String accCat) {
        int sbLength;

        // Clearing first keeps a single Label in the panel however often the headings are rebuilt.
        removeAll();
        
        //work out String buffer length - use max length of the column layouts
        sbLength = Math.max(
            Math.max(JabpProperties.accountNameWidth, JabpProperties.categoryNameWidth)+
                4*JabpProperties.numberWidth+4*JabpProperties.fillerSpace,
            8+JabpProperties.descriptionWidth+JabpProperties.referenceWidth+JabpProperties.numberWidth+
                JabpProperties.categoryWidth + 5*JabpProperties.fillerSpace + 2);
        // The capacity is the widest of the account/category, transaction and standing-order
        // layouts plus the offset. It is only an initial size, since the buffer grows if the text
        // runs longer.
        sbLength = Math.max(
            sbLength,
            8+JabpProperties.soNameWidth+JabpProperties.accountNameWidth+
                JabpProperties.numberWidth+JabpProperties.categoryWidth+
                6*JabpProperties.fillerSpace + 2);
        sbLength += JabpProperties.headerOffset;

        //account or category headers
        StringBuffer sb = new StringBuffer(sbLength);
        // Account and Category share the name, opening and current columns; Account then adds
        // Today and Reconciled in the block below.
        if (accCat.equals("Account") || accCat.equals("Category")) {
            sb.append(ho);
            // Left-aligns by padding then cutting: with accountNameWidth 12 this appends "Name"
            // followed by 8 spaces.
            if (accCat.equals("Account"))
                sb.append(("Name"+spaces).substring(0, JabpProperties.accountNameWidth));
            else
                sb.append(("Name"+spaces).substring(0, JabpProperties.categoryNameWidth));

            sb.append(fs);

            if (JabpProperties.showOpeningBalance == 1) {                
                temp = spaces + "Open";
                // Right-aligns by keeping the tail: with numberWidth 10, temp is 44 characters and
                // substring(34, 44) gives six spaces then "Open".
                sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
                sb.append(fs);
            }
            // The Current column is dropped from the Account view on screens 320 pixels wide or
            // less. addTotals uses the same test, so totals stay under their headings.
            if (accCat.equals("Category") || FrameManager.screenSize.width > 320) {
                temp = spaces + "Current";
                sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
                sb.append(fs);
            }
        }
        if (accCat.equals("Account")) {
            temp = spaces + "Today";
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
            sb.append(fs);

            // "Reconciled" has ten characters, so it fits only when numberWidth is at least 10;
            // narrower columns get the six-character form.
            if (JabpProperties.numberWidth >= 10)
                temp = spaces + "Reconciled";
            else
                temp = spaces + "Recon.";

            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
        }
        if (accCat.equals("Transaction") || accCat.equals("Find")) {
            sb.append(ho);
            sb.append("Date ");
            sb.append(fs);
            // When dateType is 2 or 3, three extra spaces widen the Date heading, shifting every
            // heading after it right by three characters.
            if (JabpProperties.dateType == 2 || JabpProperties.dateType == 3)
                sb.append("   ");
             
            sb.append(("Desc"+spaces).substring(0, JabpProperties.descriptionWidth));
            sb.append(fs);
            sb.append(("Ref"+spaces).substring(0, JabpProperties.referenceWidth));
            sb.append(fs);
            temp = spaces + "Amount";
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
            sb.append(fs);
            // The last heading is not padded because no column follows it.
            sb.append("Categ");
        }
        if (accCat.equals("Split")) {
            sb.append(ho);
            sb.append(("Desc"+spaces).substring(0, JabpProperties.descriptionWidth));
            sb.append(fs);
            temp = spaces + "Amount";
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
            sb.append(fs);
            sb.append("Categ");
        }
        if (accCat.equals("Standing Order")) {
            sb.append(ho);
            sb.append("Date ");
            sb.append(fs);

            if (JabpProperties.dateType == 2 || JabpProperties.dateType == 3)
                sb.append("   ");

            sb.append(("Name"+spaces).substring(0, JabpProperties.soNameWidth));
            sb.append(fs);
            temp = spaces + "Amount";
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
            sb.append(fs);
            sb.append(("Categ"+spaces).substring(0, JabpProperties.categoryWidth));        
            sb.append(fs);
            sb.append("P");
            sb.append(fs);
            sb.append("I");
            sb.append(fs);
            sb.append("Account");
        }
        if (accCat.equals("Currency")) {
            sb.append(ho);
            sb.append("Curr   ");
            temp = spaces + "Rate";
            // The rate heading is right-aligned in a fixed 15 characters, independent of
            // numberWidth.
            sb.append(temp.substring(temp.length()-15, temp.length()));
        }

        lab = new Label(sb.toString());
        add("Center", lab);
    }

    void addBalances(Account account) {
        removeAll();
        // 51 is only the starting capacity; longer text still fits.
        StringBuffer sb2 = new StringBuffer(51);
        // The account is fetched again from the store by name, so the figures shown come from the
        // stored entry rather than from the object passed in.
        Account acc = Jabp.as.getAccount(account.name);
        Currency ccy = Jabp.ccys.getCurrency(acc.currency);

        sb2.append(ho);
        // Below 320 pixels the line drops the "Balances" label and the space after each prefix to
        // save width.
        if (FrameManager.screenSize.width >= 320) {
            sb2.append("Balances");
            sb2.append(fs);
            sb2.append("C: ");
            // Each balance is multiplied by the account currency's rate before formatting, e.g.
            // 100 at rate 1.5 shows as 150.00.
            sb2.append(nf.format(acc.current*ccy.rate));
            sb2.append(fs);
            sb2.append("T: ");
            sb2.append(nf.format(acc.today*ccy.rate));
            sb2.append(fs);
            sb2.append("R: ");
            sb2.append(nf.format(acc.reconciled*ccy.rate));
        } else {
            sb2.append("C:");
            sb2.append(nf.format(acc.current*ccy.rate));
            sb2.append(fs);
            sb2.append("T:");
            sb2.append(nf.format(acc.today*ccy.rate));
            sb2.append(fs);
            sb2.append("R:");
            sb2.append(nf.format(acc.reconciled*ccy.rate));
        }
        // " (*)" flags balances converted from a currency other than the home one.
        if (!acc.currency.equals(Jabp.homeCurrency.code))
            sb2.append(" (*)");

        lab = new Label(sb2.toString());
        add("Center", lab);     
    }

    void addTotals(String accCat) {
        removeAll();
        int sbLength;

        //work out String buffer length
        sbLength = JabpProperties.headerOffset+
            4*JabpProperties.numberWidth+4*JabpProperties.fillerSpace;

        //account or category subtotals
        StringBuffer sb = new StringBuffer(sbLength);
        // Totals start at the same offset and use the same widths as addLabel, so each figure ends
        // under its heading.
        sb.append(ho);
        if (accCat.equals("Account")) {
            sb.append(("Totals"+spaces).substring(0, JabpProperties.accountNameWidth));
            sb.append(fs);
            
            if (JabpProperties.showOpeningBalance == 1) {                
                // Account totals come from the account view's running totals; formatted text
                // longer than numberWidth is cut to its rightmost characters.
                temp = spaces + nf.format(Jabp.fm.av.totals.open);
                sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
                sb.append(fs);
            }
            if (FrameManager.screenSize.width > 320) {
                temp = spaces + nf.format(Jabp.fm.av.totals.current);
                sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
                sb.append(fs);
            }
            temp = spaces + nf.format(Jabp.fm.av.totals.today);
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
            sb.append(fs);
            temp = spaces + nf.format(Jabp.fm.av.totals.reconciled);
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
        }
        if (accCat.equals("Category")) {
            sb.append(("Totals"+spaces).substring(0, JabpProperties.categoryNameWidth));
            sb.append(fs);

            if (JabpProperties.showOpeningBalance == 1) {                
                temp = spaces + nf.format(Jabp.fm.cv.totals.open);
                sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
                sb.append(fs);
            }
            // The Category totals always include Current, matching the Category headings, which
            // show Current at every screen width.
            temp = spaces + nf.format(Jabp.fm.cv.totals.current);
            sb.append(temp.substring(temp.length() - JabpProperties.numberWidth, temp.length()));
        }
        lab = new Label(sb.toString());
        add("Center", lab);
    }

    public Dimension getPreferredSize() {
        // The 12 extra pixels cover the 5-pixel top and bottom insets below, with 2 to spare.
        return new Dimension(0, JabpProperties.fontSize+12);   
    }

    public Insets getInsets() {
        // A 5-pixel margin on every side of the label.
        return new Insets(5, 5, 5, 5);
    }

}
