/*
 * Provides a fixed-size panel that shows a UPS's identity strings and four status indicators.
 * Callers push values in through the public setters, one per shown item. The indicators are the
 * on-line, battery, load and alarm states. All visible text, except the "???" placeholders and the
 * identity values, comes from the i18n/ManagerBundle resource bundle. initComponents places every
 * component at absolute coordinates. resetView returns the panel to its empty state.
 */
package com.galberio.graph;

import com.galberio.swing.LedState;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BasicPane extends JPanel {

	/**
	 * Icons are loaded from the classpath when each instance is created; a missing resource makes
	 * getResource return null here.
	 */
	ImageIcon online = new ImageIcon(getClass().getResource("/img/48/nUPS_On.png"));
	ImageIcon onbattery = new ImageIcon(getClass().getResource("/img/48/nOn_Battery.png"));
	ImageIcon batteryok = new ImageIcon(getClass().getResource("/img/48/nOn_Battery.png"));
	ImageIcon batterylow = new ImageIcon(getClass().getResource("/img/48/nBattery_Low.png"));
	ImageIcon batbad = new ImageIcon(getClass().getResource("/img/48/nReplace Battery.png"));
	ImageIcon ok = new ImageIcon(getClass().getResource("/img/48/check.png"));

	ImageIcon warning = new ImageIcon(getClass().getResource("/img/48/nAlarm.png"));
	ImageIcon overload = new ImageIcon(getClass().getResource("/img/48/nOverload.png"));

	ResourceBundle loc;

	{
		loc = ResourceBundle.getBundle("i18n/ManagerBundle");
	}

	public BasicPane() {
		initComponents();
	}

	public void upsIdentManufacturer(String x) {
		upsman.setText(x);
	}

	public void upsIdentModel(String x) {
		upsmodel.setText(x);
	}

	public void upsIdentUPSSoftwareVersion(String x) {
		upsups.setText(x);
	}

	public void upsIdentAgentSoftwareVersion(String x) {
		upsagent.setText(x);
	}

	public void upsIdentName(String x) {
		upsname.setText(x);
	}

	public void upsIdentAttachedDevices(String x) {
		upsatt.setText(x);
	}

	public void upsBatteryStatus(int x) {
		// Each branch passes a status text, a level and an icon to the indicator. The level is 0
		// for normal, 1 for low, and 2 for depleted or unknown.
		switch (x) {
		// unknown(1), batteryNormal(2), batteryLow(3), batteryDepleted(4)
		case 2:
			batteryOK.set(loc.getString("BatteryOK"), 0, batteryok);
			break;
		case 3:
			batteryOK.set(loc.getString("BatteryLow"), 1, batterylow);
			break;
		case 4:
			batteryOK.set(loc.getString("BatteryDepleted"), 2, batbad);
			break;
		default:
			// Code 1 (unknown) and any code outside 2 to 4 end up here with the warning icon.
			batteryOK.set(loc.getString("unknown"), 2, warning);
		}

	}

	public void onBattery(boolean b) {
		if (b) {
			onLine.set(loc.getString("onbat"), 1, onbattery);
		} else {
			onLine.set(loc.getString("online"), 0, online);
		}
	}

	public void overLoad(boolean b) {
		if (b) {
			loadOK.set(loc.getString("Overload"), 2, overload);
		} else {
			loadOK.set(loc.getString("loadok"), 0, ok);
		}
	}

	public void alarm(boolean[] alarms) {
		// The first set flag is enough to show Alarm; an empty array or one with only false values
		// shows Normal.
		for (int i = 0; i < alarms.length; i++) {
			if (alarms[i]) {
				noAlarm.set(loc.getString("Alarm"), 2, warning);
				return;
			}
		}
		noAlarm.set(loc.getString("Normal"), 0, ok);
	}

	/**
	 * The battery indicator is reset to the unknown state via code 1, not to the BatteryOK state
	 * that initComponents shows at start-up.
	 */
	public void resetView() {
		upsIdentManufacturer("???");
		upsIdentModel("???");
		upsIdentUPSSoftwareVersion("???");
		upsIdentAgentSoftwareVersion("???");
		upsIdentName("???");
		upsIdentAttachedDevices("???");
		upsBatteryStatus(1);
		onBattery(false);
		overLoad(false);
		alarm(new boolean[0]);
	}

	private void initComponents() {
		upsman = new JLabel();
		upsmodel = new JLabel();
		upsups = new JLabel();
		upsagent = new JLabel();
		upsname = new JLabel();
		upsatt = new JLabel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		onLine = new LedState();
		batteryOK = new LedState();
		loadOK = new LedState();
		noAlarm = new LedState();

		// ======== this ========
		setLayout(null);

		// ---- jLabel1 ----
		jLabel1.setText(loc.getString("upsman"));
		// Caption labels sit at x = 10 and value labels at x = 210, each 200 wide, in rows 30
		// pixels apart starting at y = 20.
		add(jLabel1);
		jLabel1.setBounds(10, 20, 200, 20);

		// ---- upsman ----
		upsman.setText("???");
		add(upsman);
		upsman.setBounds(210, 20, 200, 20);

		// ---- jLabel2 ----
		jLabel2.setText(loc.getString("model"));
		add(jLabel2);
		jLabel2.setBounds(10, 50, 200, 20);

		// ---- upsmodel ----
		upsmodel.setText("???");
		add(upsmodel);
		upsmodel.setBounds(210, 50, 200, 20);

		// ---- jLabel3 ----
		jLabel3.setText(loc.getString("firmver"));
		add(jLabel3);
		jLabel3.setBounds(10, 80, 200, 20);

		// ---- upsups ----
		upsups.setText("???");
		add(upsups);
		upsups.setBounds(210, 80, 200, 20);

		// ---- jLabel4 ----
		jLabel4.setText(loc.getString("agsw"));
		add(jLabel4);
		jLabel4.setBounds(10, 110, 200, 20);

		// ---- upsagent ----
		upsagent.setText("???");
		add(upsagent);
		upsagent.setBounds(210, 110, 200, 20);

		// ---- jLabel5 ----
		jLabel5.setText(loc.getString("nam"));
		add(jLabel5);
		jLabel5.setBounds(10, 140, 200, 20);

		// ---- upsname ----
		upsname.setText("???");
		add(upsname);
		upsname.setBounds(210, 140, 200, 20);

		// ---- jLabel6 ----
		jLabel6.setText(loc.getString("attdev"));
		add(jLabel6);
		jLabel6.setBounds(10, 170, 200, 20);

		// ---- upsatt ----
		upsatt.setText("???");
		add(upsatt);
		upsatt.setBounds(210, 170, 200, 20);

		// ---- onLine ----
		onLine.set(loc.getString("online"), 0, online);
		// The four indicators form a two-by-two grid, 150 by 50 each, at x = 10 and 200 and at y =
		// 230 and 300.
		add(onLine);
		onLine.setBounds(10, 230, 150, 50);

		// ---- batteryOK ----
		batteryOK.set(loc.getString("BatteryOK"), 0, batteryok);
		add(batteryOK);
		batteryOK.setBounds(200, 230, 150, 50);

		// ---- loadOK ----
		loadOK.set(loc.getString("loadok"), 0, ok);
		add(loadOK);
		loadOK.setBounds(10, 300, 150, 50);

		// ---- noAlarm ----
		noAlarm.set(loc.getString("Normal"), 0, ok);
		add(noAlarm);
		noAlarm.setBounds(200, 300, 150, 50);

		// Needed because a null layout computes no preferred size of its own for enclosing
		// containers.
		setPreferredSize(new Dimension(360, 350));
	}

	private JLabel upsman;
	private JLabel upsmodel;
	private JLabel upsups;
	private JLabel upsagent;
	private JLabel upsname;
	private JLabel upsatt;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private LedState onLine;
	private LedState batteryOK;
	private LedState loadOK;
	private LedState noAlarm;
}
