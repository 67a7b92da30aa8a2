/*
 * A preferences panel with one checkbox that mirrors the WAP key of the Network section in
 * jupsmon.ini. load reads the key into the checkbox, okButton writes the checkbox state back and
 * saves the file, and cancelButton changes nothing. Each call opens the file again, so no config
 * state is kept between calls.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class PrefWAP extends JPrefPanel {

	public String getName() {
		return "WAP";
	}
	
	JCheckBox enableWap = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("enablewap"));
	
	PrefWAP() {
		FormLayout layout = new FormLayout ("500");
		DefaultFormBuilder builder = new DefaultFormBuilder (layout);
		builder.setDefaultDialogBorder();
		builder.append(enableWap);
		add(builder.getPanel());
	}

	public void okButton() {
		try {
			ConfigFile cf = new ConfigFile ("jupsmon.ini");
			cf.setProperty("Network", "WAP", enableWap.isSelected());
			cf.save("jupsmon.ini"," Java section");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,"Error in saving config file","PowerNETGuard",JOptionPane.ERROR_MESSAGE);
		}
	}

	public void cancelButton() {}

	public void load() {
		try {
			ConfigFile cf = new ConfigFile ("jupsmon.ini");
			// Only the exact string "1" selects the box; any other stored value clears it.
			enableWap.setSelected( cf.getProperty("Network", "WAP").equals("1") );
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,"Error in loading config file","PowerNETGuard",JOptionPane.ERROR_MESSAGE);
		}
}

}
