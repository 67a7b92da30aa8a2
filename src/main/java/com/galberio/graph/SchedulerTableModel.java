/*
 * A read-only table model over the encoded schedule strings that ScheduleDialog writes. Each of
 * the four columns is derived per row on request from the string at that row: the row number, a
 * fixed "Local UPS" label, the action name taken from character 13, and the schedule parameters.
 * The parameters are decoded from the hex seconds in characters 0 to 7 and the type in character
 * 15. Weekly entries read characters 16 and 17 as a decimal weekday, and monthly entries read them
 * as a hex day.
 */
package com.galberio.graph;

import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SchedulerTableModel extends AbstractTableModel {
    public Vector<String> v;
	ResourceBundle loc;

    public SchedulerTableModel (Vector<String> v) {
        super();
        this.v=v;
		loc=ResourceBundle.getBundle("i18n/ups");
    }

    public SchedulerTableModel () {
        super();
		v=new Vector<String>();
		loc=ResourceBundle.getBundle("i18n/ups");
    }

  public int getColumnCount() {
    return 4;
  }

  public int getRowCount() {
    return v.size();
  }

  public String getColumnName(int col) {
    switch (col) { case 0: return loc.getString("No"); case 1: return loc.getString("Name"); case 2: return loc.getString("Actions"); default: return loc.getString("Parameters"); }
  }
    
  public Class getColumnClass(int col) { 
    if (col==0) 
      return Integer.class; 
    else
      return String.class;
  }

  /**
   * Every cell is parsed from scratch on each call, so a string shorter than 18 characters throws
   * here.
   */
  public Object getValueAt(int row,int col) {
    String s=v.elementAt(row);
    switch (col) {
      case 0: return new Integer(row+1);
      case 1: return "Local UPS";
      case 2:  return commandName(s.charAt(13));
      default: 
        Date d=new Date(1000L*Long.parseLong(s.substring(0,8),16));
        switch (s.charAt(15)) {
          case '1':
            return loc.getString("onetime")+","+d.toLocaleString();
          case '2':
	     return loc.getString("Daily")+","+d.getHours()+":"+d.getMinutes();
          case '3':
	     // Weekly stores "0" plus Date.getDay, so "02" parses to 2 and is shown as Tuesday.
	     return loc.getString("Weekly")+","+week(Integer.parseInt(s.substring(16,18)))+","+d.getHours()+":"+d.getMinutes();
           default:
         // Any type other than 1 to 3 falls here; a parameter of "1f" is shown as day 31.
         return loc.getString("Monthly")+","+Integer.parseInt(s.substring(16,18),16)+","+d.getHours()+":"+d.getMinutes();
        }
    }
  }

  
  /**
   * Accepts 1 to 6 for Monday to Saturday; any other value, including the 0 that Date.getDay gives
   * for Sunday, shows Sunday.
   */
  public String week(int d) {
    switch (d) {
     case 1: return loc.getString("Monday");
     case 2: return loc.getString("Tuesday");
     case 3: return loc.getString("Wednesday");
     case 4: return loc.getString("Thursday");
     case 5: return loc.getString("Friday");
     case 6: return loc.getString("Saturday");
     default: return loc.getString("Sunday");
    }
  }

  /**
   * Maps action digits '1' to '5' to their labels; any other character shows the sixth action.
   */
  String commandName(char c) {
   switch(c) {
    case '1': return loc.getString("act1");
    case '2': return loc.getString("act2");
    case '3': return loc.getString("act3");
    case '4': return loc.getString("act4");
    case '5': return loc.getString("act5");
    default: return  loc.getString("act6");
   }
  }


  public boolean isCellEditable(int row,int col) { return false; }
    
}
