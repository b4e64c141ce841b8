/*
 * Serializable holder pairing a date with two ints, index and position.
 */
package Jabp;

import java.io.Serializable;
import java.util.Date;

class DateIndexPosition implements Serializable {
  Date date;
  int index, position;
  DateIndexPosition(Date d, int ind, int pos) {
    date = d;
    index = ind;
    position = pos;
  }
}
