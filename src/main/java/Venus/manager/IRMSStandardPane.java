/*
 * Shows one IRMS unit's readings and lets the user switch its outlets over SNMP. The panel holds
 * two line-voltage fields, the graphic `IRMSComponent` and eight pairs of text fields, plus a row
 * of toggle buttons. Those buttons send off, reset or source-select-then-on commands through
 * `UPSnmp.ms`, passing the shared static `password`. `setSpina` syncs the toggles with the
 * selected outlet's state and, while the panel is locked, asks for the password on a new thread. A
 * timer thread in `t` relocks the buttons after `UpsApp.ssnmpdelay` seconds.
 */
package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.SNMP.SnmpResponseException;
import com.galberio.swing.PasswordDialog;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class IRMSStandardPane extends JPanel {

	/**
	 * Built in `buildPanel`. Its `selectedSpina` is a zero-based outlet index, and every SNMP
	 * command sends that index plus one.
	 */
	public IRMSComponent irms;
	JTextField [] textA=new JTextField[8];
	JTextField [] textP=new JTextField[8];
	JTextField [] textV=new JTextField[2];
	JLabel labelVlineA=new JLabel();
	JLabel labelVlineB=new JLabel();
	JLabel labelVersion=new JLabel("IRMS",JLabel.CENTER);
	JPanel JPanelButtons=new JPanel();
	JToggleButton jbA;
	JToggleButton jbB;
	JToggleButton jbOff;
	JToggleButton jbReset;

	ImageIcon locked=
		new ImageIcon(UPSnmp.class.getResource("img/lock.png"));
	ImageIcon unlocked=
		new ImageIcon(UPSnmp.class.getResource("img/lock_open.png"));
	JLabel lock=new JLabel(locked,JLabel.CENTER);
	
	/**
	 * Static, so every instance shares it. It is set by `bloccaPassword` or `unprotectable` and
	 * passed to every outlet command.
	 */
	static String password;
	/**
	 * Timer thread that relocks the panel. It is replaced and stopped by `bloccaPassword` and
	 * stopped by `unprotectable`.
	 */
	Thread t;
	/**
	 * Starts false, so `setSpina` asks for no password until `protect` has run once.
	 */
	private boolean isLocked;
	
	/**
	 * The text fields must exist before `buildPanel`, which aligns them and adds them to the
	 * layout.
	 */
	public IRMSStandardPane() {
		for(int i=0;i<textA.length;i++){
			textA[i]=new JTextField();
			textP[i]=new JTextField();
		}
		textV[0]=new JTextField();
		textV[1]=new JTextField();
		add(buildPanel());
	}
	
	private JComponent buildPanel() {
		// One listener serves all four toggles, which it tells apart by `e.getSource()`.
		ActionListener al=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String s=null;
				// `checkSpina` is true when the pressed toggle already matches the outlet's state
				// (for example state 1 with `jbA` selected), and then no command is sent.
				if(checkSpina(irms.selectedSpina))return;
				// Every branch builds the same one-based suffix: `selectedSpina` 2 gives " 3".
				if(e.getSource()==jbA)
					s = " "+(irms.selectedSpina+1);
				if(e.getSource()==jbB)
					s = " "+(irms.selectedSpina+1);
				if(e.getSource()==jbOff)
					s = " "+(irms.selectedSpina+1);
				if(e.getSource()==jbReset)
					s = " "+(irms.selectedSpina+1);
				int i=JOptionPane.showConfirmDialog(null, 
						ResourceBundle.getBundle("i18n/ManagerBundle").
						getString("irms1")+s, 
						"IRMSTools", JOptionPane.YES_NO_OPTION); 
				// On No, the else branch calls `setSpina` to move the toggle selection back to the
				// outlet's real state.
				if(i==JOptionPane.YES_OPTION){
					try{
						if(e.getSource()==jbOff){
							System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" OFF");
							UPSnmp.ms.off(UPSnmp.ms.current.ip, irms.selectedSpina+1, password);
							irms.setSelectedSpina(-1);
						}else if(e.getSource()==jbReset){
							System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" RESET");
							UPSnmp.ms.reset(UPSnmp.ms.current.ip, irms.selectedSpina+1, password);
							irms.setSelectedSpina(-1);
						}else{
							// The source (A or B) is chosen first, then `on` is sent, so the
							// outlet powers up from the chosen input. The selection is cleared to
							// -1 afterwards.
							if(e.getSource()==jbA){
								System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" A");
								UPSnmp.ms.suA(UPSnmp.ms.current.ip, irms.selectedSpina+1, password);
							}else{
								System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" B");
								UPSnmp.ms.suB(UPSnmp.ms.current.ip, irms.selectedSpina+1, password);
							}
							System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" ON");
							UPSnmp.ms.on(UPSnmp.ms.current.ip, irms.selectedSpina+1, password);
							irms.setSelectedSpina(-1);
						}
					}catch(SnmpResponseException ex){
						System.out.println("Check SecureSNMP: Spina #"+(irms.selectedSpina+1)+" Eccezione #"+ex.errorStatus);
						// Only error status 16 shows the localized "youdont" message; any other
						// status returns without a dialog.
						if(ex.errorStatus==16)
							JOptionPane.showMessageDialog(null, 
									ResourceBundle.
									getBundle("i18n/ManagerBundle").
									getString("youdont"),
									"IRMS",JOptionPane.ERROR_MESSAGE);
						else return;
					}					
				}else setSpina(irms.selectedSpina);
			}
		};
		// Eight 70px columns with seven 10px gaps make 15 columns, so a span of 15 fills a whole
		// row. `append(a,b)` fills two columns, and four calls fill a row of eight fields.
		FormLayout layout=new FormLayout("70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px, 10px,70px", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(labelVersion,15);
		builder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"));
		builder.append(new JLabel(),3);
		builder.nextLine();

		JPanel JPanelLines = new JPanel();
		JPanelLines.setLayout(new FlowLayout(FlowLayout.CENTER));
		labelVlineA.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"));
		labelVlineB.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"));
		JPanelLines.add(labelVlineA);
		textV[0].setPreferredSize(new Dimension(100,20));
		textV[0].setHorizontalAlignment(JTextField.CENTER);
		JPanelLines.add(textV[0]);
		JPanelLines.add(labelVlineB);
		textV[1].setPreferredSize(new Dimension(100,20));
		textV[1].setHorizontalAlignment(JTextField.CENTER);
		JPanelLines.add(textV[1]);
		JPanelLines.setSize(500, 500);
		builder.append(JPanelLines,15);
		builder.nextLine();		

		// The threshold is loaded before the component is sized and added.
		irms=new IRMSComponent(0);
		loadSogliaIRMS(irms);
		irms.setPreferredSize(new Dimension(500,100));
		builder.append(irms,15);
		
		builder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("irms2"));
		textA[0].setHorizontalAlignment(JTextField.CENTER);
		textA[1].setHorizontalAlignment(JTextField.CENTER);
		textA[2].setHorizontalAlignment(JTextField.CENTER);
		textA[3].setHorizontalAlignment(JTextField.CENTER);
		textA[4].setHorizontalAlignment(JTextField.CENTER);
		textA[5].setHorizontalAlignment(JTextField.CENTER);
		textA[6].setHorizontalAlignment(JTextField.CENTER);
		textA[7].setHorizontalAlignment(JTextField.CENTER);
		builder.append(textA[0],textA[1]);
		builder.append(textA[2],textA[3]);
		builder.append(textA[4],textA[5]);
		builder.append(textA[6],textA[7]);
		builder.nextLine();
		textP[0].setHorizontalAlignment(JTextField.CENTER);
		textP[1].setHorizontalAlignment(JTextField.CENTER);
		textP[2].setHorizontalAlignment(JTextField.CENTER);
		textP[3].setHorizontalAlignment(JTextField.CENTER);
		textP[4].setHorizontalAlignment(JTextField.CENTER);
		textP[5].setHorizontalAlignment(JTextField.CENTER);
		textP[6].setHorizontalAlignment(JTextField.CENTER);
		textP[7].setHorizontalAlignment(JTextField.CENTER);
		builder.append(textP[0],textP[1]);
		builder.append(textP[2],textP[3]);
		builder.append(textP[4],textP[5]);
		builder.append(textP[6],textP[7]);
		builder.nextLine();
		builder.appendSeparator("");
		builder.nextLine();

		// The group keeps the four toggles mutually exclusive, so `checkSpina` and `setSpina` can
		// read and set a single selection.
		ButtonGroup bg=new ButtonGroup();
		JPanelButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		JPanelButtons.add(lock);
				
		jbA = new JToggleButton(
				new ImageIcon(UPSnmp.class.getResource("img/OnA.png")));
		// All buttons start disabled until `unprotect`, `unprotectable` or `setNumeroIngressi`
		// enables them.
		jbA.setEnabled(false);
		jbA.addActionListener(al);
		bg.add(jbA);
		JPanelButtons.add(jbA);
		jbB = new JToggleButton(
				new ImageIcon(UPSnmp.class.getResource("img/OnB.png")));
		jbB.setEnabled(false);
		jbB.addActionListener(al);
		bg.add(jbB);
		JPanelButtons.add(jbB);
		jbOff = new JToggleButton(
				new ImageIcon(UPSnmp.class.getResource("img/Off.png")));
		jbOff.setEnabled(false);
		jbOff.addActionListener(al);
		bg.add(jbOff);
		JPanelButtons.add(jbOff);
		jbReset = new JToggleButton(
				new ImageIcon(UPSnmp.class.getResource("img/reset.png")));
		jbReset.setEnabled(false);
		jbReset.addActionListener(al);
		bg.add(jbReset);
		JPanelButtons.add(jbReset);
		builder.append(JPanelButtons,15);
		
		return builder.getPanel();
	}
	
	/**
	 * 0 inputs hides both lines and both source buttons, 1 shows line A and `jbA`, and 2 or more
	 * shows both. This sets enabled state directly, so whichever runs last, this or
	 * `protect`/`unprotect`, decides whether `jbA` and `jbB` are usable.
	 */
	public void setNumeroIngressi(int numeroIngressi) {
		labelVlineA.setEnabled(numeroIngressi>=1);
		labelVlineA.setVisible(numeroIngressi>=1);
		textV[0].setEnabled(numeroIngressi>=1);
		textV[0].setVisible(numeroIngressi>=1);
		labelVlineB.setEnabled(numeroIngressi>=2);
		labelVlineB.setVisible(numeroIngressi>=2);
		textV[1].setEnabled(numeroIngressi>=2);
		textV[1].setVisible(numeroIngressi>=2);
		jbA.setEnabled(numeroIngressi>=1);
		jbA.setVisible(numeroIngressi>=1);
		jbB.setEnabled(numeroIngressi>=2);
		jbB.setVisible(numeroIngressi>=2);
	}

	public void setPulsanti(boolean visualizzaPulsanti) {
		JPanelButtons.setVisible(visualizzaPulsanti);
	}

	/**
	 * State 1 selects A, state 2 selects B, and any other state, including 0 after `resetView`,
	 * selects Off. `spina` must be a valid index into `irms.spine`.
	 */
	public void setSpina(int spina) {
		if(irms.spine[spina].state==1)
			jbA.setSelected(true);
		else if (irms.spine[spina].state==2)
			jbB.setSelected(true);
		else
			jbOff.setSelected(true);
		if (isLocked) {
			Thread t=new Thread(new Runnable(){
				public void run() {
					bloccaPassword();
				}});
			t.start();				
		}
	}

	/**
	 * Runs off the event thread because the dialog blocks. It stores the entered password and
	 * enables the buttons. It then stops any earlier timer, so only the newest relock countdown is
	 * live.
	 */
	private void bloccaPassword() {
		password=PasswordDialog.inputPassword(null);
		unprotect();
		if(t!=null && t.isAlive()) {
			t.stop();
		}
		t=new Thread(new Runnable(){
			public void run() {
				try {
					// Delay in seconds times 1000 gives milliseconds; 60 gives 60000 ms. An
					// interrupt is ignored and `protect` still runs.
					Thread.sleep(UpsApp.ssnmpdelay*1000);
				} catch (InterruptedException e) {}
				protect();
			}});
		t.start();
	}

	/**
	 * Returns whether the toggle matching the outlet's current state is the one selected.
	 */
	private boolean checkSpina(int spina) {
		if(irms.spine[spina].state==1)
			return jbA.isSelected();
		else if (irms.spine[spina].state==2)
			return jbB.isSelected();
		else
			return jbOff.isSelected();
	}
	
	/**
	 * Clears outlet names and sets every state to 0, which `setSpina` then shows as Off, and
	 * empties all readings.
	 */
	public void resetView() {
		for(int i=0;i<irms.spine.length;i++){
			irms.spine[i].name="";
			irms.spine[i].state=0;
		}
		for(int i=0;i<textA.length;i++){
			textA[i].setText("");
			textP[i].setText("");
		}
		textV[0].setText("");
		textV[1].setText("");
	}

	public void protect() {
		isLocked = true;
		lock.setIcon(locked);
		jbA.setEnabled(false);
		jbB.setEnabled(false);
		jbOff.setEnabled(false);
		jbReset.setEnabled(false);		
	}

	public void unprotect() {
		isLocked = false;
		lock.setIcon(unlocked);
		jbA.setEnabled(true);
		jbB.setEnabled(true);
		jbOff.setEnabled(true);
		jbReset.setEnabled(true);
	}

	/**
	 * Stores the password and stops the relock timer, so the panel stays unlocked. Reset stays
	 * disabled while A, B and Off are enabled.
	 */
	public void unprotectable(String password) {
		this.password=password;
		if(t!=null && t.isAlive()) {
			t.stop();
		}
		isLocked = false;
		lock.setIcon(unlocked);
		jbA.setEnabled(true);
		jbB.setEnabled(true);
		jbOff.setEnabled(true);
		jbReset.setEnabled(false);
	}

	/**
	 * Reads objects in order from `ConfigIRMS.xml` under `ConfigFile.defPath`.
	 */
	private void loadSogliaIRMS(IRMSComponent irms) {
		try {
			Object o;
			XMLDecoder d=new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath+"ConfigIRMS.xml")));
			// The first 30 objects are read and discarded. The 31st must be an `int[]`.
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();			
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();			
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();			
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();			
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();			
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();
			o=d.readObject();		
			o=d.readObject();	
			o=d.readObject();
			// The value is stored in a static field, so it is shared by all `IRMSComponent`
			// instances.
			IRMSComponent.sogliaAmpere=(int[]) (d.readObject());
			irms.setSoglia();
		}catch (Exception e) {
			e.printStackTrace();
	    }
	}
}
