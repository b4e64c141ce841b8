/*
 * Serializable holder pairing an index with a pos value.
 */
package Jabp;

import java.io.Serializable;

/*
  Position class
*/
class Position implements Serializable {
    int index, pos;
    Position(int index, int pos) {
        this.index = index;
        this.pos = pos;
    }
}
