/*
 * Shows the shared list of installed UPS entries as a four-column table for editing SNMP ports.
 * The constructor takes the same Vector object as the given UpsTableModel, so edits here change
 * the entries that model holds. Port edits first pass a conflict check, which shows an error
 * dialog and drops the value.
 */
package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class SnmpConfTM extends AbstractTableModel {
	
	public Vector <InstalledUps> v;

	public SnmpConfTM (UpsTableModel utm) {
		v = utm.v;
	}
	
	public int getColumnCount () {
		return 4;
	}
	
	public int getRowCount () {
		return v.size();
	}
	
	public String getColumnName (int col) {
		switch (col) {
		case 0: return "No.";
		case 1: return "Name";
		case 2: return "SNMP Port";
		default: return "SNMP Trap Port";
		}
	}
	
	public Class getColumnClass (int col) {
		if (col == 1) return String.class;
		else return Integer.class;
	}
	
	public Object getValueAt (int row, int col) {
		InstalledUps riu = v.elementAt(row);
		switch (col) {
		case 0: return new Integer (row + 1);
		// A port of 0 means SNMP is off for this entry, so the name gets a marker.
		case 1: if (riu.snmpport == 0)
				    return riu.name + " (no SNMP)";
			    else
				    return riu.name;
		case 2: return new Integer(riu.snmpport);
		default: return new Integer(riu.snmptrapport);
		}
	}
	
	public boolean isCellEditable (int row, int col) {
		if (col == 2 || col == 3) return true;
		else return false;
	}
        
	public void setValueAt(Object aValue, int row, int column) {
		
		if( aValue == null )
			aValue = new Integer(0);
		
		int val = (Integer) aValue;
		
		if (checkConflictsBetweenPorts(val, row, column))
			return;
		
		// Entering 0 in either port column clears both ports of that row, and a trap-port 0 then
		// clears every row's trap port.
		if (val == 0) {
			v.elementAt(row).snmpport = val;
			v.elementAt(row).snmptrapport = val;
		}
		
		if (column == 2)
			v.elementAt(row).snmpport = val;
		else {
			// the trap port is applied to every UPS
			for (InstalledUps iu : v) 
				iu.snmptrapport = val;
		}
		fireTableDataChanged();
	}

	private boolean checkConflictsBetweenPorts(int val,int row, int col) {
	
		// An unchanged value counts as no conflict, so nothing is checked or reported.
		if( precheckConflictsBetweenPorts(val, row, col) ) return false;
		
		// Only the SNMP Port column is checked, against every row's port and trap port, including
		// this row's trap port.
		if (val != 0 && col != 3) {
			for (InstalledUps temp : v) {
				if (val == temp.snmpport || val == temp.snmptrapport) {
					JOptionPane.showMessageDialog(null, "SNMP Agents cannot share the same port!", "Upsetup", JOptionPane.ERROR_MESSAGE);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * Prechecks if we are dealing with the same value since in that case
	 * there is no change and therefore no check to be performed
	 * 
	 */
	private boolean precheckConflictsBetweenPorts(int val, int row, int col) {
		
		if (col == 2) {
			if( v.elementAt(row).snmpport == val )
				return true;
		} else {
			if( v.elementAt(row).snmptrapport == val )
				return true;
		}
		
		return false;
	}
	
}
