/*
 * Preferences page with a serial-port chooser and a text code field. It follows the JPrefPanel
 * cycle: load snapshots the widgets, okButton saves through the owning KWHMetro and re-snapshots,
 * and cancelButton restores the snapshot.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.OsType;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Preferences panel of communications 
 */
public class PrefComm extends JPrefPanel{

	KWHMetro kwHMetro;
	/**
	 * Last accepted values, used by cancelButton to undo edits.
	 */
	String ltextPRTK;
	String lcomPorts;

	public String getName() {
		return "Communication";
	}

	JTextField textPRTK= new JTextField();
	JComboBox comPorts = new JComboBox();

	public PrefComm(KWHMetro kwhMetro){
		super();
		this.kwHMetro=kwhMetro;
		
		// Port list is read once at construction and is not refreshed afterwards.
		String[] coms=OsType.getComPortName();
		
		for (int i=0;i<coms.length;i++){
			comPorts.addItem(coms[i]);
		}
		
		FormLayout layout = new FormLayout("50dlu,5dlu,60dlu",
		"");		// lines
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.append("PRTK code", textPRTK);
		builder.nextLine();
		builder.append("Serial port", comPorts);
		builder.nextLine();
		add(builder.getPanel());
	}

	@Override
	public void okButton() {
		// Save is called before the snapshot fields are refreshed.
		kwHMetro.save();
		ltextPRTK = textPRTK.getText();
		lcomPorts = (String)comPorts.getSelectedItem();

	}

	@Override
	public void cancelButton() {
		// Restores the values from the last load or okButton.
		textPRTK.setText(ltextPRTK);
		comPorts.setSelectedItem(lcomPorts);

	}

	@Override
	public void load() {
		ltextPRTK = textPRTK.getText();
		lcomPorts = (String)comPorts.getSelectedItem();

	}

}
