/*
 * Shows a window for editing the UPS name and its attached devices. The window is positioned
 * absolutely from a few width constants. The caller fills the fields through the ups* setters. OK
 * sends both text fields to the UPSnmp instance and hides the window, and Cancel only hides it.
 * The shutdown, delay and auto-restart setters only store values in widgets this window holds.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ControlPane extends JFrame {
	/**
	 * Loaded as the object is constructed, before the constructor body runs, so setTitle can
	 * already use it. getBundle throws MissingResourceException if the bundle is absent.
	 */
	private ResourceBundle loc =
		ResourceBundle.getBundle("i18n/ManagerBundle");

	private JPanel                      jPanel1;
	private JLabel                      jLabel3;
	private JLabel                      jLabel4;
	private JTextField                  jTextField3;
	private JTextField                  jTextField4;
	private JPanel                      jPanel2;
	private JLabel                      jLabel5;
	private JRadioButton                jRadioButton1;
	private JRadioButton                jRadioButton2;
	private JLabel                      jLabel6;
	private JLabel                      jLabel56;
	private JTextField                  jTextField5;
	private JTextField                  jTextField56;
	private JLabel                      jLabel7;
	private JTextField                  jTextField6;
	private JCheckBox                   jCheckBox1;
	private ButtonGroup                 shuttype;
	private JButton                     okbut;
	private JButton                     disbut;

	private UPSnmp m;

	public ControlPane(UPSnmp m) {
		super();
		setTitle(loc.getString("conset"));

		this.m = m;
		initComponents();
	}

	public void upsIdentName(String x) {
		jTextField3.setText(x);
	}

	public void upsIdentAttachedDevices(String x) {
		jTextField4.setText(x);
	}

	/**
	 * Only the value 1 selects the first radio button; every other value selects the second.
	 */
	public void upsShutdownType(int x) {
		switch(x) {
		case 1: jRadioButton1.setSelected(true);
			break;
		default: jRadioButton2.setSelected(true);
		}
	}

	public void upsShutdownAfterDelay(int x) {
		jTextField5.setText(""+x);
	}

	public void upsStartupAfterDelay(int x) {
		jTextField56.setText(""+x);
	}

	public void upsRebootWithDuration(int x) {
		jTextField6.setText(""+x);
	}

	/**
	 * The box is checked only for exactly 1; any other value clears it.
	 */
	public void upsAutoRestart(int x) {
		jCheckBox1.setSelected(x==1);
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jTextField3 = new JTextField();
		jTextField4 = new JTextField();
		jPanel2 = new JPanel();
		jLabel5 = new JLabel();
		jRadioButton1 = new JRadioButton();
		jRadioButton2 = new JRadioButton();
		jLabel6 = new JLabel();
		jLabel56 = new JLabel();
		jTextField5 = new JTextField();
		jLabel7 = new JLabel();
		jTextField56 = new JTextField();
		jTextField6 = new JTextField();
		jCheckBox1 = new JCheckBox();
		shuttype = new ButtonGroup();
		okbut = new JButton(loc.getString("OK"));
		disbut = new JButton(loc.getString("cancel"));

		// A null layout means absolute positioning, so every component needs setBounds and
		// changing any width below means checking the derived positions again.
		getContentPane().setLayout(null);

		// Dimensioni preferenziali usate nel gestore di layout
		
		// margini esterni
		int extMarginLeft=20;
		int extMarginRight=20;

		// margini interni
		int intMarginLeft=20;
		int intMarginRight=20;

		// etichette
		int labelWidth=150;

		// campi testo
		int textWidth=150;

		// spaziatura
		int separationWidth=30;

		// pannelli
		int totalPanelWidth=intMarginLeft+labelWidth+separationWidth+textWidth+intMarginRight;

		// finestra
		int totalWindowWidth=extMarginLeft+totalPanelWidth+extMarginRight;

		// pulsanti
		int buttonWidth=100;
		// calcolata per allineare i pulsanti
		int buttonLeft_1 = (totalWindowWidth-(2*buttonWidth))/3;
		// With the values above the panel is 20+150+30+150+20 = 370 wide and the window 20+370+20
		// = 410. The free space is 410-2*100 = 210, split into three gaps of 70, so OK spans 70 to
		// 170 and Cancel spans 240 to 340.
		int buttonLeft_2 = 2*(totalWindowWidth-(2*buttonWidth))/3 + buttonWidth;


		jPanel1.setLayout(null);
		jPanel1.setBorder(new TitledBorder(loc.getString("identdata")));
		jPanel1.setName(loc.getString("identups"));
		jLabel3.setText(loc.getString("upsname"));
		jPanel1.add(jLabel3);
		jLabel3.setBounds(intMarginLeft, 20, labelWidth,20);
		
		jLabel4.setText(loc.getString("attdev"));
		jPanel1.add(jLabel4);
		jLabel4.setBounds(intMarginLeft, 50, labelWidth,20);

		jPanel1.add(jTextField3);
		// Text fields start after the label column and the gap: 20+150+30 = 200 within the panel.
		jTextField3.setBounds(intMarginLeft+labelWidth+separationWidth,20, textWidth, 20);
		
		jPanel1.add(jTextField4);
		jTextField4.setBounds(intMarginLeft+labelWidth+separationWidth, 50, textWidth, 20);

		getContentPane().add(jPanel1);
		// The panel's 100 height and the buttons' top at 120 leave a 10-pixel gap below the panel,
		// which starts at y 10.
		jPanel1.setBounds(extMarginLeft, 10, totalPanelWidth, 100);


		// pulsanti in fondo alla finestra
		
		// OK
		getContentPane().add(okbut);
		okbut.setBounds(buttonLeft_1, 120, buttonWidth, 30);
		
		// set() runs before hiding, so the typed values reach the UPSnmp instance before the
		// window disappears.
		okbut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				set();
				setVisible(false);
			}
		}

		);

		
		// CANCEL
		getContentPane().add(disbut);
		disbut.setBounds(buttonLeft_2, 120, buttonWidth, 30);
			
		// Only hides; the edited text stays in the fields until a setter overwrites it.
		disbut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}
		);

		}

	/**
	 * Only the two identification fields are written back; the other widgets are not read here.
	 */
	private void set() {
		this.m.setupsIdentName(this.jTextField3.getText());
		this.m.setupsIdentAttachedDevices(this.jTextField4.getText());
	}

}
