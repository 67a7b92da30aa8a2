/*
 * Holds one calendar cell's date plus its weekend and selectable flags.
 */
package com.galberio.awt;

import java.util.Date;

class calendarCell {
	Date date;
	boolean bWeekend;
	boolean bSelectable;
}
