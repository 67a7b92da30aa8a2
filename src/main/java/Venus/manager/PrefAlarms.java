/*
 * Shows and stores the alarm preferences: a two-column table pairing each alarm or alarm-end event
 * with a severity chosen from a six-entry combo box, plus a checkbox and a seconds spinner for
 * re-sending alarms periodically. The settings live in one XML file under the config path.
 * okButton writes three objects in this order: the severity int array, the flag as 1 or 0, and the
 * interval in seconds. load, loadx and load_otheroptions each reopen that file and must read the
 * objects in that same order, falling back to defaults when later objects are absent.
 * load_otheroptions copies the flag and interval straight into the given handler's fields without
 * building a panel.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Preference Panel
 */
public class PrefAlarms extends JPrefPanel {

	/**
	 * When set, load_otheroptions prints the two values it read to standard output.
	 */
	static boolean debug_Active = false;

	private ActionHandler ah;
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTable jTable1 = new JTable();
	
	JCheckBox resendPeriodicAlarmFlag;
	JLabel resendAfter1;
	JSpinner resendAfter2;
	JLabel resendAfter3;
	
	/**
	 * Combo-box editor for the severity column. Each load call reinstalls it, because setting a
	 * new table model rebuilds the columns and drops their editors.
	 */
	private static DefaultCellEditor tce;
	/**
	 * Severity labels; a row's severity is stored as the index of its label in this array.
	 */
	String gravity[] = ActionHandler.gravity;

	// builds the table rows: each alarm and its end event, with the chosen severity
	private Object[][] setSeverity( int severity[] ) {
		ResourceBundle Bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
		String endevent = Bundle.getString("endevent");
		
		Object[][] sev;
		// Rows follow a fixed layout: alarms 0 to 30 each get a row followed by an end-event row,
		// then alarms 31 to 33 get one row each, 65 rows in total. So severity needs at least 65
		// entries, each a valid gravity index; for example severity[3] sets the end-event row of
		// alarm 1 and severity[64] sets alarm 33.
		sev = new Object[][] {
				{ ActionHandler.alarms[0], gravity[severity[0]] },
				{ endevent + " " + ActionHandler.alarms[0], gravity[severity[1]] },
				{ ActionHandler.alarms[1], gravity[severity[2]] },
				{ endevent + " " + ActionHandler.alarms[1], gravity[severity[3]] },
				{ ActionHandler.alarms[2], gravity[severity[4]] },
				{ endevent + " " + ActionHandler.alarms[2], gravity[severity[5]] },
				{ ActionHandler.alarms[3], gravity[severity[6]] },
				{ endevent + " " + ActionHandler.alarms[3], gravity[severity[7]] },
				{ ActionHandler.alarms[4], gravity[severity[8]] },
				{ endevent + " " + ActionHandler.alarms[4], gravity[severity[9]] },
				{ ActionHandler.alarms[5], gravity[severity[10]] },
				{ endevent + " " + ActionHandler.alarms[5], gravity[severity[11]] },
				{ ActionHandler.alarms[6], gravity[severity[12]] },
				{ endevent + " " + ActionHandler.alarms[6], gravity[severity[13]] },
				{ ActionHandler.alarms[7], gravity[severity[14]] },
				{ endevent + " " + ActionHandler.alarms[7], gravity[severity[15]] },
				{ ActionHandler.alarms[8], gravity[severity[16]] },
				{ endevent + " " + ActionHandler.alarms[8], gravity[severity[17]] },
				{ ActionHandler.alarms[9], gravity[severity[18]] },
				{ endevent + " " + ActionHandler.alarms[9], gravity[severity[19]] },
				{ ActionHandler.alarms[10], gravity[severity[20]] },
				{ endevent + " " + ActionHandler.alarms[10], gravity[severity[21]] },
				{ ActionHandler.alarms[11], gravity[severity[22]] },
				{ endevent + " " + ActionHandler.alarms[11], gravity[severity[23]] },
				{ ActionHandler.alarms[12], gravity[severity[24]] },
				{ endevent + " " + ActionHandler.alarms[12], gravity[severity[25]] },
				{ ActionHandler.alarms[13], gravity[severity[26]] },
				{ endevent + " " + ActionHandler.alarms[13], gravity[severity[27]] },
				{ ActionHandler.alarms[14], gravity[severity[28]] },
				{ endevent + " " + ActionHandler.alarms[14], gravity[severity[29]] },
				{ ActionHandler.alarms[15], gravity[severity[30]] },
				{ endevent + " " + ActionHandler.alarms[15], gravity[severity[31]] },
				{ ActionHandler.alarms[16], gravity[severity[32]] },
				{ endevent + " " + ActionHandler.alarms[16], gravity[severity[33]] },
				{ ActionHandler.alarms[17], gravity[severity[34]] },
				{ endevent + " " + ActionHandler.alarms[17], gravity[severity[35]] },
				{ ActionHandler.alarms[18], gravity[severity[36]] },
				{ endevent + " " + ActionHandler.alarms[18], gravity[severity[37]] },
				{ ActionHandler.alarms[19], gravity[severity[38]] },
				{ endevent + " " + ActionHandler.alarms[19], gravity[severity[39]] },
				{ ActionHandler.alarms[20], gravity[severity[40]] },
				{ endevent + " " + ActionHandler.alarms[20], gravity[severity[41]] },
				{ ActionHandler.alarms[21], gravity[severity[42]] },
				{ endevent + " " + ActionHandler.alarms[21], gravity[severity[43]] },
				{ ActionHandler.alarms[22], gravity[severity[44]] },
				{ endevent + " " + ActionHandler.alarms[22], gravity[severity[45]] },
				{ ActionHandler.alarms[23], gravity[severity[46]] },
				{ endevent + " " + ActionHandler.alarms[23], gravity[severity[47]] },
				{ ActionHandler.alarms[24], gravity[severity[48]] },
				{ endevent + " " + ActionHandler.alarms[24], gravity[severity[49]] },
				{ ActionHandler.alarms[25], gravity[severity[50]] },
				{ endevent + " " + ActionHandler.alarms[25], gravity[severity[51]] },
				{ ActionHandler.alarms[26], gravity[severity[52]] },
				{ endevent + " " + ActionHandler.alarms[26], gravity[severity[53]] },
				{ ActionHandler.alarms[27], gravity[severity[54]] },
				{ endevent + " " + ActionHandler.alarms[27], gravity[severity[55]] },
				{ ActionHandler.alarms[28], gravity[severity[56]] },
				{ endevent + " " + ActionHandler.alarms[28], gravity[severity[57]] },
				{ ActionHandler.alarms[29], gravity[severity[58]] },
				{ endevent + " " + ActionHandler.alarms[29], gravity[severity[59]] },
				{ ActionHandler.alarms[30], gravity[severity[60]] },
				{ endevent + " " + ActionHandler.alarms[30], gravity[severity[61]] },
				{ ActionHandler.alarms[31], gravity[severity[62]] },
				{ ActionHandler.alarms[32], gravity[severity[63]] },
				{ ActionHandler.alarms[33], gravity[severity[64]] },
		};
		
		return sev;
	}

	/**
	 * Reverses setSeverity: for each of the 65 rows it finds the cell's label in gravity and
	 * records its index. A label that matches none leaves that entry at 0.
	 */
	private int[] getSeverity() {
		int[] severity = new int[65];

		for (int i = 0; i < severity.length; i++) {
			String s = (String) jTable1.getModel().getValueAt(i, 1);
			for (int j = 0; j < gravity.length; j++) {
				if (s.equals(gravity[j]))
					severity[i] = j;
			}
		}

		return severity;
	}
	
	
	public String getName() {
		return "Alarms";
	}

	/**
	 * Builds the form top to bottom: the table spanning all five columns, then the checkbox, then
	 * the label, spinner and unit label on one line. load runs before the checkbox listener is
	 * attached and itself calls updateFormObjects, so the interval row starts enabled or greyed to
	 * match the loaded flag.
	 */
	PrefAlarms(ActionHandler ah) {
		this.ah = ah;

		
		FormLayout 		layout 		= new FormLayout("230,10,170,10,80");
		DefaultFormBuilder builder 	= new DefaultFormBuilder(layout);
		
		JComboBox<String> comboBox = new JComboBox<>();
		comboBox.addItem(gravity[0]);
		comboBox.addItem(gravity[1]);
		comboBox.addItem(gravity[2]);
		comboBox.addItem(gravity[3]);
		comboBox.addItem(gravity[4]);
		comboBox.addItem(gravity[5]);
		// Only the first six gravity labels are offered, so the combo holds exactly six choices.
		tce = new DefaultCellEditor(comboBox);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		jScrollPane1.setViewportView(jTable1);
		builder.append(jScrollPane1, 5);
		builder.nextLine();
		
		resendPeriodicAlarmFlag 	= new JCheckBox("Re-send alarms periodically");
		builder.append(resendPeriodicAlarmFlag, 5);
		builder.nextLine();
		
		resendAfter1 = new JLabel("Re-send alarms every ");
		// The interval defaults to 180 seconds, ranges from 1 second to one day (86400), and steps
		// by one minute.
		SpinnerNumberModel resendAfter2_model = new SpinnerNumberModel(180, 1, 86400, 60);
		resendAfter2 = new JSpinner(resendAfter2_model);
		resendAfter3 = new JLabel("seconds");
		builder.append(resendAfter1, resendAfter2, resendAfter3);
		builder.nextLine();

		load();

		resendPeriodicAlarmFlag.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				updateFormObjects();
			}
		});
		
		add(builder.getPanel());
	}

	/**
	 * Enables the interval label, spinner and unit label only while the re-send checkbox is
	 * ticked.
	 */
	private void updateFormObjects()
	{
		try	{
			resendAfter1.setEnabled( resendPeriodicAlarmFlag.isSelected() );
			resendAfter2.setEnabled( resendPeriodicAlarmFlag.isSelected() );
			resendAfter3.setEnabled( resendPeriodicAlarmFlag.isSelected() );
		} catch (Exception m){	}
	}
	
	/**
	 * Updates the shared in-memory severities first, so the new values take effect even if writing
	 * the file then fails.
	 */
	public void okButton() {
		int save[] = getSeverity();
		ActionHandler.alarmSeverity = save;
		try {
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(ConfigFile.defPath + "ConfigAlarm.xml")));
			
			e.writeObject(save);
			// Flag and interval are written as boxed integers, which the readers cast back with
			// (Integer).
			e.writeObject( resendPeriodicAlarmFlag.isSelected() ? 1 : 0 );
			e.writeObject( ((Integer) resendAfter2.getValue()).intValue() );
			e.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void cancelButton() {
	}
	
	/**
	 * Rebuilds the table from the severities in the file, then rereads the same file for the two
	 * options. A missing or unreadable file leaves the checkbox and spinner as they are.
	 */
	public void load() 
	{
		// severities
		Object[][] o = setSeverity(loadx());
		
		jTable1.setModel(new DefaultTableModel( o,
				new String[] { ResourceBundle.getBundle("i18n/ups").getString("alarm"),
						ResourceBundle.getBundle("i18n/ups").getString("severity"), })
		{
			@Override
			public boolean isCellEditable(int row, int col) {
				// Only the severity column can be edited; the alarm names stay fixed.
				return col == 1 ? true : false;
			}
		});
		TableColumn severityColumn = jTable1.getColumnModel().getColumn(1);
		severityColumn.setCellEditor(tce);
		
		// options
		try {
			
			XMLDecoder d = new XMLDecoder(
					new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigAlarm.xml")));
			// The severity array is read only to move the decoder past it, since the table was
			// already filled from loadx.
			int save_IgnoraPercheGiaGestito[] = new int[65];
			save_IgnoraPercheGiaGestito = (int[]) d.readObject();

			try {
				// If this object is absent or is not an Integer, the flag falls back to unticked.
				resendPeriodicAlarmFlag.setSelected( ((Integer) d.readObject()).intValue() == 1 );
			} catch ( Exception m ) {
				if ( resendPeriodicAlarmFlag != null )
					resendPeriodicAlarmFlag.setSelected( false );
			}
			
			// An absent or non-Integer interval falls back to 180 seconds, the same as the
			// spinner's default.
			try {
				// the interval is stored in seconds
				resendAfter2.setValue( (int)( ((Integer) d.readObject()).intValue() ) );
			} catch ( Exception m ) {
				if ( resendPeriodicAlarmFlag != null )
					resendAfter2.setValue( 180 );
			}

			d.close();
			
		} catch ( Exception ex) {
			/*nop*/
		}
		
		updateFormObjects();
		
	}

	/**
	 * Returns the severities from the file. It returns a zeroed array of 65 when the file can't be
	 * read or holds an array shorter than 65; a longer array is returned as it is. Zero maps every
	 * row to gravity[0].
	 */
	public static int[] loadx() {
		int save[] = new int[65];
		try {
			XMLDecoder d = new XMLDecoder(
					new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigAlarm.xml")));
			
			save = (int[]) d.readObject();
			
			d.close();
			if ( save.length < 65 ) {
				save = new int[ 65 ];
			}
		} catch (Exception ex) {
			save = new int[65];
			ex.printStackTrace();
		}

		return save;
	}

	/**
	 * Reads the two options into the given handler without a panel, skipping the severity array
	 * first. A missing option falls back to disabled or to 180 seconds, and a missing file leaves
	 * the handler's fields unchanged.
	 */
	static public void load_otheroptions( ActionHandler ah )
	{
		int save_maGiaGestitoAltrove[] = new int[65];
		try {
			
			XMLDecoder d = new XMLDecoder(
					new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigAlarm.xml")));
			save_maGiaGestitoAltrove = (int[]) d.readObject();
			
			try {
				ah.resendAlarmsPeriodically_enabled = ((Integer) d.readObject()).intValue() == 1;
			} catch ( Exception m ) {
				m.printStackTrace();
				ah.resendAlarmsPeriodically_enabled = false;
			}
			if ( debug_Active ) System.out.println("DEBUG / resendAlarmsPeriodically_enabled = " + ah.resendAlarmsPeriodically_enabled);

			try {
				ah.resendAlarmsPeriodically_enabled_timeSeconds = ((Integer) d.readObject()).intValue();
			} catch ( Exception m ) {
				m.printStackTrace();
				ah.resendAlarmsPeriodically_enabled_timeSeconds = 180L;
			}
			if ( debug_Active ) System.out.println("DEBUG / resendAlarmsPeriodically_enabled_timeSeconds = " + ah.resendAlarmsPeriodically_enabled_timeSeconds);
			
			d.close();
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}
	
}
