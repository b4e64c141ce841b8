/*
 * Keeps a transaction's splits in a Vector in the order they are added, each method passing
 * straight to it; an index outside 0..size()-1 throws.
 */
package Jabp;

import java.io.Serializable;
import java.util.Vector;

/*
  SplitStore class

  The splits of one transaction, in order.
*/
class SplitStore implements Serializable {
    Vector splits = new Vector();

    void addSplit(Split s) {
        splits.addElement(s);
    }

    Split getSplit(int i) {
        return (Split) splits.elementAt(i);
    }

    void setSplit(Split s, int i) {
        splits.setElementAt(s, i);
    }

    /**
     * Later splits shift down one index.
     */
    void deleteSplit(int i) {
        splits.removeElementAt(i);
    }

    int size() {
        return splits.size();
    }
}
