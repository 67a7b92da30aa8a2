package Venus;

import com.galberio.VirtualUps;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows the state and the measures of the agent's UPSes, all of them or one,
 * as their VirtualUps hold them, refreshed every second while it is shown.
 */
public class UPSViewer extends JFrame {

	// labels as graph.StandardPane names the same values
	static final String measures[]={"model","involt","infreq","bypvolt","bypfreq","outvolt","outfreq","Load","batvolt","batcap","Authonomy"};
	/**
	 * Same order as lit[] in UpsView.update: lit[i] lights the label of state i. The first two
	 * labels are green, the others red.
	 */
	static final String states[]={"upson","online","onbat","BatteryLow","bypon","Overload","Overtemperature","replace","Alarm","commlost"};

	Vector<VirtualUps> rvus=new Vector<VirtualUps>();
	Vector<UpsView> views=new Vector<UpsView>();
	Timer refresh;

	/** A viewer of all the UPSes of the agent. */
	public UPSViewer() {
		super("UPSAgent");
		// A copy taken now: UPSes the agent gets later are not shown by this viewer.
		rvus.addAll(agent().rvus);
		layOut();
	}

	/** A viewer of one UPS of the agent, numbered from 1 as in its menu. */
	public UPSViewer(int ups) {
		// ups counts from 1, so ups 1 is element 0 of rvus. A UPSAgent frame must be open, or
		// agent() gives null.
		super(ups+" - "+agent().rvus.elementAt(ups-1).NAME);
		rvus.add(agent().rvus.elementAt(ups-1));
		layOut();
	}

	// the agent is the UpsApp frame of this program
	static UPSAgent agent() {
		for (Frame f : Frame.getFrames())
			if (f instanceof UPSAgent)
				return (UPSAgent) f;
		return null;
	}

	void layOut() {
		// One row, one column per UPS.
		JPanel p=new JPanel(new GridLayout(1,0,5,0));
		for (VirtualUps vu : rvus) {
			UpsView v=new UpsView(vu);
			views.add(v);
			p.add(v);
		}
		getContentPane().add(p);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Started by beginView and stopped once the window is disposed on close, so a closed
		// viewer stops reading its UPSes.
		refresh=new Timer(1000,new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				refresh.stop();
			}
		});
	}

	public void beginView() {
		// Filled before pack, so the labels are sized with their texts.
		update();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		refresh.start();
	}

	void update() {
		for (UpsView v : views)
			v.update();
	}

	class UpsView extends JPanel {
		VirtualUps vu;
		JLabel values[]=new JLabel[measures.length];
		JLabel lights[]=new JLabel[states.length];

		UpsView(VirtualUps vu) {
			super(new GridLayout(0,2,10,2));
			this.vu=vu;
			ResourceBundle loc=ResourceBundle.getBundle("i18n/ManagerBundle");
			setBorder(BorderFactory.createTitledBorder(vu.NAME));
			for (int i=0;i<measures.length;i++) {
				add(new JLabel(loc.getString(measures[i])));
				add(values[i]=new JLabel());
			}
			for (int i=0;i<states.length;i++) {
				add(lights[i]=new JLabel(loc.getString(states[i])));
				lights[i].setForeground(i<2?new Color(0,128,0):Color.red);
			}
		}

		/**
		 * v and lit follow the order of measures and states. IOCONFIGURATION '3' or '4' gives
		 * three input phases, '2' or '4' three output phases and loads, and only '4' three bypass
		 * phases. Example: INPUTFREQUENCY 499 shows "49.9 Hz".
		 */
		void update() {
			// frequencies and battery voltage come in tenths, as the web pages show them
			String v[]={
				vu.UPSMODEL,
				phases(vu.INPUTVOLTAGE,vu.INPUTVOLTAGE2,vu.INPUTVOLTAGE3,vu.IOCONFIGURATION=='3'||vu.IOCONFIGURATION=='4')+" V",
				vu.INPUTFREQUENCY/10.0f+" Hz",
				phases(vu.BYPASSVOLTAGE,vu.BYPASSVOLTAGE2,vu.BYPASSVOLTAGE3,vu.IOCONFIGURATION=='4')+" V",
				vu.BYPASSFREQUENCY/10.0f+" Hz",
				phases(vu.OUTPUTVOLTAGE,vu.OUTPUTVOLTAGE2,vu.OUTPUTVOLTAGE3,vu.IOCONFIGURATION=='2'||vu.IOCONFIGURATION=='4')+" V",
				vu.OUTPUTFREQUENCY/10.0f+" Hz",
				phases(vu.OUTPUTLOAD,vu.OUTPUTLOAD2,vu.OUTPUTLOAD3,vu.IOCONFIGURATION=='2'||vu.IOCONFIGURATION=='4')+" %",
				vu.BATTERYVOLTAGE/10.0f+" V",
				vu.BATTERYESTCHARG+" %",
				vu.BATTERYESTTIME+" min"};
			// online is lit only while connected and not on battery. commlost is lit whenever not
			// connected.
			boolean lit[]={
				vu.OUTPUTPOWERED,
				vu.connected&&!vu.BATTERYWORK,
				vu.BATTERYWORK,
				vu.BATTERYLOW,
				vu.ONBYPASS,
				vu.ALARMOVERLOAD,
				vu.ALARMTEMPERATUR,
				vu.REPLACEBATTERY,
				vu.UPSFAILURE,
				!vu.connected};
			for (int i=0;i<values.length;i++)
				values[i].setText(v[i]);
			for (int i=0;i<lights.length;i++)
				lights[i].setEnabled(lit[i]);
		}

		/**
		 * With three phases of 230, 231 and 229 this gives "230 / 231 / 229". Otherwise it gives x
		 * alone, as "230".
		 */
		String phases(int x,int x2,int x3,boolean three) {
			return three?x+" / "+x2+" / "+x3:""+x;
		}
	}
}
