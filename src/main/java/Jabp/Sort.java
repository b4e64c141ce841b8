package Jabp;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/*
  Sort class

  Static sorts over the inclusive range lo..hi. The last flag is false
  for ascending order and true for descending order.
*/
class Sort {

    static void sortString(Vector strings, int lo, int hi, boolean descending) {
        sort(strings, null, lo, hi, descending, (x, y) -> ((String) x).compareToIgnoreCase((String) y));
    }

    // each position moves with its date
    static void sortDatePos(Vector dates, Vector positions, int lo, int hi, boolean descending) {
        sort(dates, positions, lo, hi, descending, (x, y) -> ((Date) x).compareTo((Date) y));
    }

    // each name moves with its date
    static void sortDateName(Vector dates, Vector names, int lo, int hi, boolean descending) {
        sort(dates, names, lo, hi, descending, (x, y) -> ((Date) x).compareTo((Date) y));
    }

    // regular entries by description
    static void sortRegular(Vector regulars, int lo, int hi, boolean descending) {
        sort(regulars, null, lo, hi, descending,
            (x, y) -> ((Regular) x).description.compareToIgnoreCase(((Regular) y).description));
    }

    // currencies by code; the new order is saved
    static void sortCurrency(CurrencyStore ccys, int lo, int hi, boolean descending) {
        sort(ccys.currencies, null, lo, hi, descending, (x, y) -> ((Currency) x).code.compareTo(((Currency) y).code));
        ccys.closeCurrencyFiles(Jabp.jabpFile);
    }

    // sorts keys[lo..hi], moving the matching elements of other (if any) with them
    static void sort(Vector keys, Vector other, int lo, int hi, boolean descending, Comparator c) {
        if (hi <= lo) return;
        Integer[] order = new Integer[hi - lo + 1];
        for (int i = 0; i < order.length; i++) order[i] = lo + i;
        Comparator<Integer> byKey = (x, y) -> c.compare(keys.elementAt(x), keys.elementAt(y));
        Arrays.sort(order, descending ? byKey.reversed() : byKey);
        Object[] k = new Object[order.length];
        Object[] o = new Object[order.length];
        for (int i = 0; i < order.length; i++) {
            k[i] = keys.elementAt(order[i]);
            if (other != null) o[i] = other.elementAt(order[i]);
        }
        for (int i = 0; i < order.length; i++) {
            keys.setElementAt(k[i], lo + i);
            if (other != null) other.setElementAt(o[i], lo + i);
        }
    }
}
