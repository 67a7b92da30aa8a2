/*
 * Panel for the automatic polling settings kept in the System section of jupsmon.ini: a switch
 * that disables polling, a period given either in minutes or in days, and a delay in seconds. load
 * reads the stored period in milliseconds and picks the unit to show it in. okButton converts the
 * chosen value back to milliseconds and saves.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Autowalk Preferences
 */
public class PrefAutoWalk extends JPrefPanel {

	public String getName() {
		return "Live status";
	}

	JCheckBox disableAW = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awdisable"));

	ButtonGroup bg = new ButtonGroup();
	JRadioButton dailyaw = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awdaily"));
	JRadioButton minuteaw = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awweekly"));
	JSpinner jsday = new JSpinner();
	JSpinner jsmin = new JSpinner();
	JLabel secondaw = new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString("awsecond"));
	JSpinner jssec = new JSpinner();
	
	PrefAutoWalk() {
		
		jssec.setModel(new SpinnerNumberModel(3, 0, 3600, 1));
		dailyaw.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				jsday.setEnabled(true);
				jsmin.setEnabled(false);
			}
		});
		minuteaw.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				jsday.setEnabled(false);
				jsmin.setEnabled(true);
			}
		});
		// The day limit is Integer.MAX_VALUE / 86400000 = 24, which keeps days times 86400000
		// within int range: 24 × 86400000 = 2073600000.
		jsday.setModel(new SpinnerNumberModel(7, 1, Integer.MAX_VALUE / 86400000, 1));
		// Up to 1400 minutes, or 84000000 ms, which stays below one day, so load reopens such a
		// value in minute mode.
		jsmin.setModel(new SpinnerNumberModel(720, 0, 1400, 1));
		bg.add(dailyaw);
		bg.add(minuteaw);
		// Greys out every period and delay control while polling is disabled.
		disableAW.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				minuteaw.setEnabled(!disableAW.isSelected());
				jsmin.setEnabled(!disableAW.isSelected());
				dailyaw.setEnabled(!disableAW.isSelected());
				jsday.setEnabled(!disableAW.isSelected());
				secondaw.setEnabled(!disableAW.isSelected());
				jssec.setEnabled(!disableAW.isSelected());
			}
		});
		
		FormLayout 		layout 		= new FormLayout("200,10,50,240");
		DefaultFormBuilder builder 	= new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(disableAW, 3);
		builder.append(minuteaw, jsmin);
		builder.append(dailyaw, jsday);
		builder.append(secondaw, jssec);
		

		add(builder.getPanel());
	}

	
	public void okButton() {
		
		try {
			ConfigFile cf = new ConfigFile("jupsmon.ini");
			cf.setProperty("System", "enableAW", !disableAW.isSelected() );
			// If neither radio button is selected, no period is written and the stored one stays
			// as it was.
			if (minuteaw.isSelected()) {
				cf.setProperty("System", "autowalk", 60000 * ((Integer)jsmin.getValue()).intValue() );
			}
			if (dailyaw.isSelected()) {
				cf.setProperty("System", "autowalk", 86400000 * ((Integer)jsday.getValue()).intValue() );
			}
			cf.setProperty("System", "delay", ((Integer)jssec.getValue()).intValue() );
			cf.save("jupsmon.ini", " Multi-platform section");
			
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	
	public void cancelButton() {
	}

	
	public void load() {
		try {
			ConfigFile cf = new ConfigFile("jupsmon.ini");
			// A stored value of "0" means polling is disabled.
			disableAW.setSelected( cf.getProperty("System", "enableAW").equals("0") );
			int autowalk = Integer.parseInt(cf.getProperty("System", "autowalk"));
			// Periods under one day show in minutes, others in whole days: 43200000 ms gives 720
			// minutes, and 604800000 ms gives 7 days.
			if (autowalk < 86400000) {
				minuteaw.setSelected(true);
				jsday.setEnabled(false);
				jsmin.setEnabled(true);
				jsmin.setValue( autowalk/60000 );
			} else {
				dailyaw.setSelected(true);
				jsday.setEnabled(true);
				jsmin.setEnabled(false);
				jsday.setValue( autowalk/86400000 );
			}
			int delay = Integer.parseInt(cf.getProperty("System", "delay"));
			jssec.setValue(delay);
			// Runs the disable listener, the only one this class adds to the checkbox, so control
			// enablement matches the loaded flag. The listener ignores its event argument, so null
			// is passed.
			disableAW.getActionListeners()[0].actionPerformed(null);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard",
					JOptionPane.ERROR_MESSAGE);
		} catch (java.lang.NumberFormatException nfe) {
			// A non-numeric stored value sets the delay to 3 seconds. Anything loaded before the
			// failure is kept, and the enablement sync is skipped.
			jssec.setValue( 3 );
		}
	}
}
