/*
 * Preferences panel whose checkbox and spinner are stored as the SecureSNMP and SecureSNMPDelay
 * keys in the Network section of jupsmon.ini. okButton first shows a warning, then writes both
 * values; load reads them back into the widgets and reports I/O errors in a dialog.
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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PrefSSNMP extends JPrefPanel {

    @Override
    public String getName() {
        return "Secure SNMP";
    }
    JCheckBox enableSSNMP = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("enablessnmp"));
    /**
     * Starts at 60 and is limited to 0..65536 in steps of 1; load keeps the current value when the
     * stored delay is empty.
     */
    JSpinner jsDelay = new JSpinner(new SpinnerNumberModel(60, 0, 65536, 1));

    PrefSSNMP() {
        FormLayout layout = new FormLayout("200,10,160,130");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append(enableSSNMP);
        builder.nextLine();
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("ssnmptime"), jsDelay);
        add(builder.getPanel());
    }

    @Override
    public void okButton() {
        // The warning appears before the save is attempted, so it is shown even if writing the
        // file then fails.
        javax.swing.JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("i18n/ups").getString("pleaseexiti18n"), "PowerNETGuard", javax.swing.JOptionPane.WARNING_MESSAGE);

        try {
            ConfigFile cf = new ConfigFile("jupsmon.ini");
            cf.setProperty("Network", "SecureSNMP", enableSSNMP.isSelected());
            cf.setProperty("Network", "SecureSNMPDelay", ((Integer) jsDelay.getValue()).intValue());
            cf.save("jupsmon.ini", " Java section");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error in saving config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void cancelButton() {
    }

    @Override
    public void load() {

        try {
            ConfigFile cf = new ConfigFile("jupsmon.ini");
            // Only the exact string "1" ticks the box; any other stored value, including an empty
            // one, clears it.
            enableSSNMP.setSelected(cf.getProperty("Network", "SecureSNMP").equals("1"));
            if (!cf.getProperty("Network", "SecureSNMPDelay").equals("")) {
                jsDelay.setValue(Integer.parseInt(cf.getProperty("Network", "SecureSNMPDelay")));
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error in loading config file", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
        }
    }
}
