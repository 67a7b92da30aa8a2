/*
 * Keeps a maintenance schedule for SNMP tree nodes and shows it as a four-column Swing table
 * model. Records live in the static db vector, which every instance shares. setView copies the
 * matching subset into the static view vector, and the row methods read from view. run is a daily
 * loop that raises an alarm for each record whose last intervention plus its frequency in months
 * has passed. load rebuilds db from an XML file in the config directory, finding each node by IP,
 * and save writes db back in the same layout.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.lanrotor.util.ConfigFile;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DBManutenzione extends AbstractTableModel implements Runnable {
	/**
	 * Node last passed to setView; it is only stored here.
	 */
	SnmpTreeNode currentView = null;

	public void run() {
		while (true) {
			try {
				// Checks run once per 24 hours (1000 * 60 * 60 * 24 = 86,400,000 ms); an
				// interruption only cuts the wait short, and the check then runs at once.
				Thread.sleep(1000 * 60 * 60 * 24);
			}
			catch (InterruptedException e) {
				//ignora
			}

			// Controlla quali entry sono scadute
			Enumeration e = db.elements();
			while (e.hasMoreElements()) {
				DBEntry m = (DBEntry)e.nextElement();
				// Cloned because nextTime adds months in place; without the copy the stored last
				// intervention would move forward on every pass.
				GregorianCalendar temp = (GregorianCalendar)m.lastintervento.clone();
				// For example, a last intervention of 31 January with delay 1 gives 28 or 29
				// February, since Calendar clamps the day. Once now is past that, the alarm fires
				// and lastintervento is reset to now, so the next alarm waits another delay
				// months.
				temp = nextTime(temp, m.delay);
				GregorianCalendar now = new GregorianCalendar();
				// Se la data dell`ultimo intervento piu` la differenza tra
				// intervento e intervento e` piu` vecchia di adesso
				if (now.after(temp)) {
					// genera l`avviso di mancata manutenzione
					UPSnmp.newAlarm(m.node, 64, true);
					// memorizza il tempo dell`ultimo allarme
					m.lastintervento = now;
				}
			}
		}
	}

	public void setView(SnmpTreeNode view) {
		currentView = view;
		// Rebuilt from scratch on each call; entries keep their db order.
		this.view.removeAllElements();
		for (int i = 0; i < db.size(); i++){
			DBEntry n = (DBEntry)db.elementAt(i);
			// An entry is shown when the selected node is one of its ancestors, as isNodeAncestor
			// reports.
			if (n.node.isNodeAncestor(view)) {
				this.view.add(n);
			}
		}
	}

	public int getRowCount() {
		return view.size();
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName( int iCol ) {
		switch (iCol) {
			case 0: return ResourceBundle.getBundle("i18n/ups").getString("Device");
			case 1: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("installtime");
			case 2: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("monthfreq");
			default: return ResourceBundle.getBundle("i18n/ManagerBundle").getString("lastintervent");
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		DBEntry e =(DBEntry)view.elementAt(rowIndex);
		switch (columnIndex) {
			case 0:
				return e.node;
			case 1:
				// Cells hold Date objects taken from the stored calendars.
				return e.installtime.getTime();
			case 2:
				return Integer.valueOf(e.delay);
			default:
				return e.lastintervento.getTime();
		}
	}

	public Class getColumnClass(int iCol) {
		switch (iCol) {
			case 0: return SnmpTreeNode.class;
			case 2: return String.class;
			default: return Date.class;
		}
	}


	public static GregorianCalendar getInstallTime(SnmpTreeNode node) {
		for (int i = 0; i < db.size(); i++){
			DBEntry e =(DBEntry)db.elementAt(i);
			// Matching is by reference, not equals, and the first match wins; a node with no
			// record gives null here and -1 from getFrequency.
			if (e.node == node) {
				return e.installtime;
			}
		}
		return null;
	}

	public static int getFrequency(SnmpTreeNode node) {
		for (int i = 0; i < db.size(); i++){
			DBEntry e =(DBEntry)db.elementAt(i);
			if (e.node == node) {
				return e.delay;
			}
		}
		return -1;
	}

	public static GregorianCalendar getLastIntervento(SnmpTreeNode node) {
		for (int i = 0; i < db.size(); i++){
			DBEntry e =(DBEntry)db.elementAt(i);
			if (e.node == node) {
				return e.lastintervento;
			}
		}
		return null;
	}

	public void addEntry(SnmpTreeNode node, GregorianCalendar date, int frequency) {
		// No duplicate check: adding a node twice gives two records, and the lookups return the
		// first.
		db.add(new DBEntry(node, date, frequency));
	}

	public void removeEntry(SnmpTreeNode node) {
		// Loops over a copy so that entries can be removed from db during the loop; every record
		// whose node equals the argument is removed.
		Enumeration e = new Vector(db).elements();
		while (e.hasMoreElements()) {
			DBEntry m = (DBEntry)e.nextElement();
			if (m.node.equals(node)) db.remove(m);
		}
	}

	class DBEntry {

		SnmpTreeNode node;
		GregorianCalendar installtime;
		int delay;
		GregorianCalendar lastintervento;

		DBEntry(SnmpTreeNode node, GregorianCalendar installtime, int delay) {
			this.node = node;
			this.installtime = installtime;
			this.delay = delay;
			// Both fields refer to the same calendar object; each shown caller passes nextTime a
			// clone, so adding months does not change the install date.
			this.lastintervento= installtime;
		}

		DBEntry(SnmpTreeNode node, GregorianCalendar installtime, int delay, GregorianCalendar lastintervento) {
			this.node = node;
			this.installtime = installtime;
			this.delay = delay;
			this.lastintervento = lastintervento;
		}

		public GregorianCalendar getNextintervento(){
			// Calcola quando ha senso fare la prossima manutenzione aggiungendo
			// tanti mesi quanta e` la differenza tra i tempi di manutenzione
			return nextTime((GregorianCalendar)lastintervento.clone(), delay);
		}
	}

	/**
	 * Adds delay months to the given calendar in place and returns the same object.
	 */
	GregorianCalendar nextTime(GregorianCalendar time, int delay){
		time.add(Calendar.MONTH,delay);
		return time;
	}


	/**
	 * Static, so every instance and the static lookups see one shared list; view holds the rows of
	 * the current table.
	 */
	static Vector db = new Vector();
	static Vector view = new Vector();

	public void load() {

		// carica il file di configurazione
		try {
			// Cleared first, so if the file is missing, db ends up empty rather than keeping old
			// records.
			db = new Vector();
			XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "DBManutenzione.xml")));
			Vector dbtemp = (Vector)d.readObject();
			Enumeration e = dbtemp.elements();
			while (e.hasMoreElements()) {
				Vector m = (Vector)e.nextElement();
				// Each stored record is a vector of IP string, install calendar, Integer frequency
				// and last-intervention calendar. Records whose IP matches no node are dropped,
				// and when several nodes match, the first is used.
				if (ManagerUI.findNodes((String)m.elementAt(0)).isEmpty()) continue;
				SnmpTreeNode node = ((SnmpTreeNode)(ManagerUI.findNodes((String)m.elementAt(0)).firstElement()));
				GregorianCalendar installtime = (GregorianCalendar)m.elementAt(1);
				int freq = ((Integer)m.elementAt(2)).intValue();
				GregorianCalendar lastintervento = (GregorianCalendar)m.elementAt(3);
				db.add(new DBEntry(node,installtime,freq,lastintervento));
			}

			d.close();
		}

		// nessun file di configurazione
		// NON FARE NULLA
		catch (FileNotFoundException ex) {
		}
	}

	public void save() {

		// salva il file di configurazione
		try {
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ConfigFile.defPath + "DBManutenzione.xml")));

			Enumeration en = db.elements();
			Vector dbtemp = new Vector();
			while (en.hasMoreElements()){
				DBEntry m = (DBEntry)en.nextElement();
				Vector v = new Vector();
				// The node is saved by its IP so that load can find it again through findNodes.
				v.add(m.node.getIp());
				v.add(m.installtime);
				v.add(Integer.valueOf(m.delay));
				v.add(m.lastintervento);
				dbtemp.add(v);
			}
			e.writeObject(dbtemp);
			e.close();
		}

		// file non apribile in scrittura
		// NON FARE NULLA
		catch (FileNotFoundException ex) {
		}
	}
}
