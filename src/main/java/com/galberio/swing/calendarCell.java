/*
 * Plain holder pairing a date with weekend and selectable flags, with no logic.
 */
package com.galberio.swing;

import java.util.Date;

class calendarCell {
  Date date;
  boolean bWeekend;
  boolean bSelectable;
}
