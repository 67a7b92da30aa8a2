package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The UPS list of UPSetup. Its entries v are shared with SnmpConfTM and
 * ScheduleDialog; a copy shares them too.
 */
public class UpsTableModel extends AbstractTableModel {

	public Vector<InstalledUps> v;
	ResourceBundle loc = ResourceBundle.getBundle("i18n/ups");
	ResourceBundle conf = ResourceBundle.getBundle("i18n/UPSAgentBundle");

	public UpsTableModel() {
		v = new Vector<InstalledUps>();
	}

	public UpsTableModel(UpsTableModel utm) {
		v = utm.v;
	}

	public int getColumnCount() {
		return 5;
	}

	public int getRowCount() {
		return v.size();
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return loc.getString("No");
		case 1: return loc.getString("Name");
		case 2: return conf.getString("UPSConf.prtk.text");
		case 3: return conf.getString("UPSConf.connection.text");
		default: return conf.getString("UPSConf.address.text");
		}
	}

	public Class getColumnClass(int col) {
		if (col == 0 || col == 4) return Integer.class;
		else return String.class;
	}

	public Object getValueAt(int row, int col) {
		InstalledUps riu = v.elementAt(row);
		switch (col) {
		case 0: return new Integer(row + 1);
		case 1: return riu.name;
		case 2: return riu.type;
		// serial port, or the address of the agent on the network
		case 3: return riu.local == 0 ? riu.port : riu.ipaddress;
		default: return new Integer(riu.local == 0 ? riu.address : riu.device);
		}
	}

	/** The entry of the row, or null when no row is selected. */
	public InstalledUps getSelectedInstalledUps(int row) {
		if (row < 0) return null;
		return v.elementAt(row);
	}

	public void removeEntry(int row) {
		v.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}

	/** Puts the edited entry in the place of the old one; returns its row. */
	public int setEntry(InstalledUps old, InstalledUps entry) {
		int row = v.indexOf(old);
		v.setElementAt(entry, row);
		fireTableRowsUpdated(row, row);
		return row;
	}

	/** Appends an entry; returns its row. */
	public int addEntry(InstalledUps entry) {
		v.addElement(entry);
		int row = v.size() - 1;
		fireTableRowsInserted(row, row);
		return row;
	}
}
