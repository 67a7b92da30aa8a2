/*
 * Swing panel that lists logged events as a five-column table with the newest first, plus buttons
 * to clear, export and close. The constructor loads raw lines from event.log under
 * ConfigFile.defPath into the events vector, and buildList turns that vector into the table model.
 * The log method and the clear button change the vector and then rebuild the whole table. Clearing
 * goes through the attached EventLog when there is one, and otherwise overwrites the file
 * directly.
 */
package com.galberio.graph;

import Phobos.TT2.EventLogRenderer;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import com.galberio.util.EventLog;
import com.galberio.util.ExampleFileFilter;
import com.lanrotor.util.ConfigFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** Lista gli eventi registrati dal sistema
 */
public class EventLogView2 extends javax.swing.JPanel {

	/** Creates new form EventLogView2 */
	public EventLogView2() {
		// readEvent has to run before initComponents, because initComponents calls buildList and
		// buildList sizes the table from events.
		readEvent();

		initComponents();

		jTable1.setDefaultRenderer(Image.class, new EventLogRenderer() );

		Toolkit t = Toolkit.getDefaultToolkit();
		// The icons are static and are read only by getValueAt when cells are painted, so they can
		// be set after the model is built.
		add = t.getImage(UPSnmp.class.getResource("img/_add.png"));
		remove = t.getImage(UPSnmp.class.getResource("img/_forbidden.png"));
	}

	public void setEventLog(EventLog eventLog) {
		this.eventLog = eventLog;
	}

	/** Legge il log */
	public void readEvent() {
		try {
			// A line is stored only when a newline follows it, so trailing text with no newline is
			// never added. Every stored line after the first also begins with the newline that
			// ended the one before it; the tab and newline delimiters in buildList and the export
			// skip that character.
			FileInputStream in = new FileInputStream(ConfigFile.defPath + "event.log");
			int c = in.read();
			String line = "";
			while(c != -1) {
				line += (char)c;
				c = in.read();
				if(c == '\n'){
					events.add(line );
					line = "";
				}
			}
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** Logga un evento */
	public void log(String s) {
		events.add(s );

		buildList();
	}

	private void initComponents() {
		jButton2 = new JButton();
		jButton3 = new JButton();
		jScrollPane4 = new JScrollPane();
		jTable1 = new JTable();

		setLayout(new BorderLayout() );

		JPanel p = new JPanel();
		Dimension d = new Dimension(100, 25 );

		jButton2.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear"));
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt );
			}
		} );

		p.add(jButton2 );

		jButton2.setPreferredSize(d );

		jButton3.setText(ResourceBundle.getBundle("i18n/ups").getString("export"));
		jButton3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton3ActionPerformed(evt );
			}
		} );


		p.add(jButton3 );

		jButton3.setPreferredSize(d );

		JButton jButton4 = new JButton();
		jButton4.setPreferredSize(d );
		jButton4.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("esci") );
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				((JDialog)getRootPane().getParent() ).dispose();
			}
		});

		p.add(jButton4 );

		jButton4.setPreferredSize(d );

		buildList();

		jScrollPane4.setViewportView(jTable1 );

		add(jScrollPane4 );

		add(p, BorderLayout.SOUTH );

	}

	/** Ricostruisce la lista di eventi */
	private void buildList() {
		// Every cell is filled with an empty string first, so a line with fewer than five fields
		// leaves blanks instead of nulls.
		data = new Object[events.size()][5];
		for(int i = 0; i < events.size(); i++) {
			data[i][0] = "";
			data[i][1] = "";
			data[i][2] = "";
			data[i][3] = "";
			data[i][4] = "";
		}

		try {
			for(int row = 0; row < events.size(); row++) {
				String evento = events.elementAt(row);
				StringTokenizer st = new StringTokenizer(evento, "\t\n");
				if(st.hasMoreTokens())
					data[events.size() - 1 - row][0] = st.nextToken();
				if(st.hasMoreTokens())
					data[events.size() - 1 - row][1] = st.nextToken();
				if(st.hasMoreTokens())
					data[events.size() - 1 - row][2] = st.nextToken();
				if(st.hasMoreTokens())
					data[events.size() - 1 - row][3] = st.nextToken();
				if(st.hasMoreTokens())
					data[events.size() - 1 - row][4] = st.nextToken();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		jTable1.setModel(new javax.swing.table.DefaultTableModel(
				data,
				new String [] {
			"+/-", ResourceBundle.getBundle("i18n/ManagerBundle").getString("gravity"), ResourceBundle.getBundle("i18n/ups").getString("Time"), ResourceBundle.getBundle("i18n/ups").getString("Device"), ResourceBundle.getBundle("i18n/ups").getString("Event")
		}

		) {
			public Object getValueAt(int row, int col) {
				// This reads the field data, not the model's own copy, which works because each
				// rebuild replaces data and the model together.
				String s = (String)data[row][col];
				if(col == 0) {
					// Only a "+" maps to the add icon; any other first field, including an empty
					// one, shows the remove icon.
					if(s.equals("+"))
						return add;
					return remove;
				}
				return s;
			}

			public Class getColumnClass(int columnIndex) {
				if(columnIndex == 0)
					return Image.class;
				return String.class;
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		}
				);
		// These are preferred widths only; the table can still resize the columns.
		jTable1.getColumnModel().getColumn(0).setPreferredWidth(10 );
		jTable1.getColumnModel().getColumn(1).setPreferredWidth(35 );
		jTable1.getColumnModel().getColumn(2).setPreferredWidth(180 );
		jTable1.getColumnModel().getColumn(3).setPreferredWidth(100 );
		jTable1.getColumnModel().getColumn(4).setPreferredWidth(160);
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		try {
			JFileChooser chooser = new JFileChooser();
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension("txt");
			filter.setDescription(ResourceBundle.getBundle("i18n/ups").getString("textfile"));
			chooser.setFileFilter(filter );
			int returnVal = chooser.showSaveDialog(this );
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				// The export keeps file order (oldest first), separates fields with tabs and ends
				// each line with CRLF. A line with fewer than five fields makes nextToken throw,
				// the exception is caught below, and nothing is written.
				FileOutputStream out = new FileOutputStream(chooser.getSelectedFile());

				String dati = "";
				for(int i = 0; i < events.size(); i++) {
					String evento = events.elementAt(i);
					StringTokenizer st = new StringTokenizer(evento, "\t\n");
					dati += st.nextToken() + "\t";
					dati += st.nextToken() + "\t";
					dati += st.nextToken() + "\t";
					dati += st.nextToken() + "\t";
					dati += st.nextToken() + "\r\n";
				}
				// getBytes uses the platform default charset.
				out.write(dati.getBytes() );
				out.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
		// ManagerUI.user must be non-null here; users without canClear get an error and nothing
		// changes.
		if(!ManagerUI.user.canClear) {
			JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
			return;
		}
		if(JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("i18n/ups").getString("areyousure"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		// The in-memory list is emptied before the file is touched, so the table is cleared even
		// if the file write fails.
		events.removeAllElements();

		try {
			if(eventLog != null)
				eventLog.clear();
			else {
				FileOutputStream out = new FileOutputStream(ConfigFile.defPath + "event.log");
				// write(int) keeps only the low eight bits, so the file becomes the single byte
				// 0xFF. readEvent reads that byte as 255, not as end of stream, and since no
				// newline follows it, no event is added.
				out.write(-1);
				out.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		buildList();
	}

	/**
	 * Holds the raw lines in file order, oldest first; only buildList reverses them for display.
	 */
	Vector<String> events = new Vector<String>();
	EventLog eventLog;
	Object[][] data;
	private JButton jButton2;
	private JButton jButton3;
	private JScrollPane jScrollPane4;
	private JTable jTable1;

	static Image add;
	static Image remove;
}
