/*
 * A three-column Swing table model over a Vector of alarm rows, showing each row's time, address
 * and description as strings.
 */
package Venus.manager;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SnmpAlarmTables extends AbstractTableModel {
	
private Vector <SnmpAlarmTableType> v;
/**
 * Static, so each new model replaces the ManagerGui held for all instances.
 */
private static ManagerGui g;
	
	public SnmpAlarmTables(ManagerGui g) {

		SnmpAlarmTables.g = g;
		v = new Vector<SnmpAlarmTableType>();
	}
	/**
	 * Uses the given Vector directly, so its later contents are what the table shows.
	 */
	public SnmpAlarmTables(Vector <SnmpAlarmTableType> v,  ManagerGui g) {

		this.v = v;
		SnmpAlarmTables.g = g;
	}
	
	public int getColumnCount() { return 3; }
	
	public int getRowCount() { return v.size(); }
	
	public String getColumnName(int col) {
		switch (col) {
			case 0: return "Time";
			case 1: return "Network Address";
			case 2: return "Alarm";
		}
		return "-";
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
		}
		return String.class;
	}
	
	public Object getValueAt(int row, int col) {
		SnmpAlarmTableType r = (SnmpAlarmTableType)v.elementAt(row);
		if (col == 0) return r.eventTime;
		if (col == 1) return r.ipAddress;
		if (col == 2) return r.eventDescription;
		return "-";
	}
	
}
