/*
 * A preferences panel for the WEB keys of the Network section in jupsmon.ini: an enable flag, a
 * character encoding, a port and a same-tab option. load copies the stored values into the
 * widgets, and okButton writes them back and saves, reopening the file each time; cancelButton
 * leaves the file untouched.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PrefWEB extends JPrefPanel {

	public String getName() {
		return "WEB";
	}
	
	JCheckBox enableWeb = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("enableweb"));
	/**
	 * Lists every charset the JVM reports; the items are Charset objects, which okButton and load
	 * cast back and match by display name.
	 */
	JComboBox charset = new JComboBox( new Vector(Charset.availableCharsets().values()) );
	/**
	 * Stays at 80 when the file holds an empty WEBPort value.
	 */
	JSpinner jsPort = new JSpinner( new SpinnerNumberModel(80,0,65536,1) );
	JCheckBox openAllFoldersInSameTab = new JCheckBox("Open all Web Folders in the same tab");
	
	PrefWEB() {
		FormLayout layout = new FormLayout ("200,10,160,130");
		DefaultFormBuilder builder = new DefaultFormBuilder (layout);
		builder.setDefaultDialogBorder();
		// The checkbox spans all four layout columns, so it sits alone on its row.
		builder.append(enableWeb,4);
		builder.nextLine();
		builder.append(  ResourceBundle.getBundle("i18n/ManagerBundle").getString("charenc"),charset);
		builder.append(  ResourceBundle.getBundle("i18n/ManagerBundle").getString("cusport"),jsPort);
		builder.nextLine();
		builder.append( openAllFoldersInSameTab,4);
		add(builder.getPanel());
	}

	public void okButton() {
		try {
			ConfigFile cf = new ConfigFile ("jupsmon.ini");
			cf.setProperty("Network", "WEB", enableWeb.isSelected() );
			cf.setProperty("Network", "WEBcharencoding", ((Charset) charset.getSelectedItem()).displayName() );
			cf.setProperty("Network", "WEBPort", ((Integer) jsPort.getValue()).intValue() );
			cf.setProperty("Network", "WEBAllFoldersInSameTab", openAllFoldersInSameTab.isSelected() );
			cf.save("jupsmon.ini"," Java section");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,"Error in saving config file","PowerNETGuard",JOptionPane.ERROR_MESSAGE);
		}
	}

	public void cancelButton() {}

	public void load() {
		try {
			ConfigFile cf = new ConfigFile ("jupsmon.ini");
			enableWeb.setSelected( cf.getProperty("Network", "WEB").equals("1") );
			String loadedCharset = cf.getProperty("Network", "WEBcharencoding");
			// Selects the entry whose display name equals the stored text; if none matches, the
			// combo keeps its current selection.
			for (int i = 0; i < charset.getItemCount(); i++)
				if (loadedCharset.equals(((Charset) charset.getItemAt(i)).displayName()) )
					charset.setSelectedIndex(i);
			// An empty WEBPort keeps the spinner's current value; a non-numeric one throws
			// NumberFormatException, which the outer catch turns into the load error dialog.
			if (!cf.getProperty("Network", "WEBPort").equals("")) 
				jsPort.setValue(Integer.parseInt(cf.getProperty("Network", "WEBPort")));
			// Any exception while reading this key selects the option by default instead of
			// aborting the load.
			try {
				openAllFoldersInSameTab.setSelected(cf.getProperty("Network", "WEBAllFoldersInSameTab").equals("1"));				
			} catch (Exception e) {
				openAllFoldersInSameTab.setSelected(true);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,"Error in loading config file","PowerNETGuard",JOptionPane.ERROR_MESSAGE);
		}
}

}
