/*
 * A six-column Swing table model over a Vector of SnmpTreeNode objects. It turns each node into a
 * name, last-update time, address and port, row color, icon and status text. Once a node has a
 * timestamp, its text columns carry a prefix built from its status and timeout.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class SnmpTableModel extends AbstractTableModel {
	
	private Vector <SnmpTreeNode> v;
	private static ManagerGui g;
	
	public SnmpTableModel(ManagerGui g) {
		
		SnmpTableModel.g = g;
		v = new Vector<SnmpTreeNode>();
	}
	
	public SnmpTableModel(Vector <SnmpTreeNode> v,  ManagerGui g) {
		this.v = v;
		SnmpTableModel.g = g;
	}
	
	public int getColumnCount() { return 6; }
	
	public int getRowCount() { return v.size(); }
	
	public String getColumnName(int col) {
		switch (col) {
			case 0: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod1");
			case 1: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod2");
			case 2: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod3");
			case 3: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod4");
			case 4: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("tabmod5");
		}
		return "Status";
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
		case 3: return Color.class;
		case 4: return ImageIcon.class; 
		}
		return String.class;
	}
	
	public Object getValueAt(int row, int col) {
		SnmpTreeNode r = (SnmpTreeNode)v.elementAt(row);
		// A node with a timestamp gets a prefix such as "*1" for status 1, or "*1-" when it also
		// timed out; nodes without a timestamp get none.
		String meta="";
		if (r.timestamp != null) {
			meta = "*" +r.status;
			if (r.timeout) meta+="-";
		}
		if (col == 0) return meta+r.toString();
		if (col == 1) {
			if (r.timestamp != null)
				return meta+new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(r.timestamp);
			return meta+"n/a" ;
		}
		if (col == 2) return meta+r.ip+", "+r.port;
		if (col == 3)  {
			try {
				// The node currently being handled is tinted green by its percent, which also sets
				// the alpha; percent 50 gives Color(128, 255, 128, 50). An exception, such as a
				// null UPSnmp.ms, falls back to the same tint.
				if (UPSnmp.ms.current != null && UPSnmp.ms.current.node == r) {
					return new Color( 255-255*(r.percent)/100,  255, 255-255*(r.percent)/100,  r.percent);
				} else {
					if (r.percent ==100) 
						return new Color(185,185,185,100);
					else
						return Color.white;
				}
			} catch (Exception e) {
				return new Color( 255-255*(r.percent)/100,  255, 255-255*(r.percent)/100,  r.percent);
			}
		}
		if (col == 5) {
			switch (r.status) {
			case 1:
				return "Normal";
			case 2:
				return "Anomaly";
			case 3:
				return "Critical";
			case 9:
				return "Comm lost";
			default:
				return "Unknown";
			}
		}
		// Column 4 and any other unmatched column return the node's icon.
		return r.icon;
		
	}

	public SnmpTreeNode getSelectedRielloNode(int index) {
		return v.elementAt(index);
	}
	
}
