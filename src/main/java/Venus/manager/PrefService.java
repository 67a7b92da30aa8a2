/*
 * Builds the "General" preferences panel, saves its settings to ConfigGeneral.xml under
 * ConfigFile.defPath with XMLEncoder, and reads them back with XMLDecoder. The instance load fills
 * this panel's widgets, while the static load copies the same values into static fields of UPSnmp,
 * ManagerUI and EmailReport. All three methods depend on one fixed object order: service flag,
 * alarm mode integer, popupAlways, report, hour index, minute index, green flag, non-admin exit
 * flag. The last value may be absent in older files.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.email.EmailReport;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class PrefService extends JPrefPanel {

    @Override
    public String getName() {
        return "General";
    }
    JCheckBox enableService = new JCheckBox(ResourceBundle.getBundle("i18n/ups").getString("serverenabled"));
    JRadioButton piro = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pirotecnico"));
    JRadioButton popupBlock = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupblock"));
    JRadioButton popupNoblock = new JRadioButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupnoblock"));
    JCheckBox popupAlways = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("popupalways"));
    JCheckBox report = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sendreport"));
    JCheckBox greenForAlarm=new JCheckBox("Use color 'green' for OK (instead of color 'blue')");
    JComboBox hours = new JComboBox();
    JComboBox minutes = new JComboBox();
    JCheckBox allowNonAdminUserExitProgram = new JCheckBox("Non-admin users can exit and close the program (not recommended)");
    
    /**
     * Makes the three alarm-mode radio buttons mutually exclusive; popupAlways is a separate
     * checkbox and sits outside the group.
     */
    ButtonGroup g = new ButtonGroup();

    PrefService() {
        // Fills minutes with 0–59 and hours with 0–23, starting at 0, so a selected index equals
        // its number (index 7 is hour 7). okButton and load store and restore indexes because of
        // this.
        for (int i = 0; i < 60; i++) {
            minutes.addItem(i);
            if (i < 24) {
                hours.addItem(i);
            }
        }
        // Rows appended with a span of 6 take the full width, while report, hours and minutes are
        // appended without a span and share one row.
        FormLayout layout = new FormLayout("200,10,50,10,50,200");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.appendSeparator("AutoLogin");
        builder.append(enableService,6);
        builder.appendSeparator("Messages and States");
        builder.append(greenForAlarm,6);
        builder.appendSeparator("Alarm messages");
        builder.append(piro,6);
        builder.append(popupBlock,6);
        builder.append(popupNoblock,6);
        builder.append(popupAlways,6);
        builder.appendSeparator("Report");
        builder.append(report);
        builder.append(hours);
        builder.append(minutes);
        builder.nextLine();
        builder.appendSeparator("Exit and Close program");
        builder.append(allowNonAdminUserExitProgram,6);
        builder.nextLine();
        g.add(piro);
        g.add(popupBlock);
        g.add(popupNoblock);
        add(builder.getPanel());
    }

    @Override
    public void okButton() {
        try {
            // Each save replaces the whole file, writing objects in the order the two load methods
            // read them.
            XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ConfigFile.defPath + "ConfigGeneral.xml")));
            e.writeObject(enableService.isSelected());
            // The alarm mode is written as exactly one integer, 0 for piro and 1 for popupBlock.
            // Because the buttons share a group, at most one of them can be selected.
            if (piro.isSelected()) {
                e.writeObject(0);
            }
            if (popupBlock.isSelected()) {
                e.writeObject(1);
            }
            // Falls back to 2 when neither piro nor popupBlock is selected. This includes a fresh
            // panel where no button was chosen, so an unselected group is saved as popupNoblock.
            if (!piro.isSelected() && !popupBlock.isSelected()) {
                e.writeObject(2);
            }
            e.writeObject(popupAlways.isSelected());
            e.writeObject(report.isSelected());
            e.writeObject(hours.getSelectedIndex());
            e.writeObject(minutes.getSelectedIndex());
            e.writeObject(greenForAlarm.isSelected());
            e.writeObject(allowNonAdminUserExitProgram.isSelected());
            e.close();
        } catch (IOException e) {
            // Tells FileNotFoundException apart by class name, which covers an unwritable or
            // missing folder, and gives a retry hint; any other IOException shows its class and
            // message.
            String errorClass=e.getClass().getName();

            if(errorClass.equals("java.io.FileNotFoundException")) {
                JOptionPane.showMessageDialog(this, "Error in saving config file:\n"
                        + "check write permission for '" + ConfigFile.defPath + "' folder\n" + "then retry to save." , "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "Error in saving config file / "+e.getClass() +"/ " +e.getMessage() , "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void cancelButton() {
    }

    /**
     * Any failure here, such as a missing file or a cast that fails because the order differs, is
     * caught below. Fields assigned before the failure keep their new values, and later ones stay
     * unchanged.
     */
    public static void load(boolean u) {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigGeneral.xml")));
            UPSnmp.enableService = (Boolean)d.readObject();
            // The stored mode integer (0, 1 or 2) is passed directly to ManagerUI.enablePyro.
            ManagerUI.enablePyro(((Integer) d.readObject()).intValue());
            ManagerUI.popupAlways = (Boolean) d.readObject();
            UPSnmp.enableReport = (Boolean) d.readObject();
            EmailReport.hours = (Integer) d.readObject();
            EmailReport.minutes = (Integer) d.readObject();
            UPSnmp.USE_GREEN_FOR_OK = (Boolean) d.readObject();
            // XMLDecoder throws when no objects remain, so files saved without this flag fall back
            // to false here and do not abort the load.
            try {
            	UPSnmp.allowNonAdminUserExitProgram = (Boolean) d.readObject();
            } catch (Exception e) {
            	// if not present, non-admin users cannot exit the program
            	UPSnmp.allowNonAdminUserExitProgram = false;
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigGeneral.xml")));
            enableService.setSelected((Boolean) d.readObject());
            // A value outside 0–2 matches no case and leaves the radio buttons as they were.
            switch ((Integer) d.readObject()) {
                case 0:
                    piro.setSelected(true);
                    break;
                case 1:
                    popupBlock.setSelected(true);
                    break;
                case 2:
                    popupNoblock.setSelected(true);
                    break;
            }
            popupAlways.setSelected((Boolean) d.readObject());
            report.setSelected((Boolean) d.readObject());
            // An out-of-range stored index makes setSelectedIndex throw, which skips every
            // remaining field.
            hours.setSelectedIndex((Integer) d.readObject());
            minutes.setSelectedIndex((Integer) d.readObject());
            greenForAlarm.setSelected((Boolean)d.readObject());
            // case of old configuration files where it is not present
            try {
                allowNonAdminUserExitProgram.setSelected((Boolean) d.readObject());
            } catch (Exception e) {
                // if not present, non-admin users cannot exit the program
                allowNonAdminUserExitProgram.setSelected(false);
            } 
        } catch (Exception e) {
            // On failure the widgets not yet reached keep their current state, so the panel may
            // show a mix of file and previous values.
            e.printStackTrace();
        }
    }
}
