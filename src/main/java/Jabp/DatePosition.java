/*
 * Serializable holder pairing a date with an int position.
 */
package Jabp;

import java.io.Serializable;
import java.util.Date;

class DatePosition implements Serializable {
  Date date;
  int position;
  DatePosition(Date dt, int pos) {
    date = dt;
    position = pos;
  }
}
