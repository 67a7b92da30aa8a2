/*
 * Preferences panel that keeps a separate list of SMS recipient strings for each entry of the
 * alarm-level combo. It also keeps the serial port, service-centre number and modem init and send
 * strings used to deliver them. The constructor builds the form, fills the port combo with the
 * ports the OS reports, and wires the combo, add, remove and test buttons to the vector array al.
 * okButton copies these values into the shared ActionHandler and writes them to ConfigSMS.xml. The
 * two load methods read that file back in the same order: one fills only the handler, the other
 * fills the widgets as well.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.OsType;
import com.galberio.util.SmsMessager;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PrefSMS extends JPrefPanel {

    private ActionHandler ah;
    /**
     * One Vector of recipient strings per alarm level, where slot i belongs to combo index i, so
     * combo indices must stay below seven.
     */
    private Vector al[] = new Vector[7];
    private JList jList2 = new JList();
    private JTextField jTextFieldInit = new JTextField();
    private JTextField jTextFieldSMSCenter = new JTextField();
    private JTextField jTextFieldSend = new JTextField();
    private JComboBox port = new JComboBox();
    private JComboBox jc = new JComboBox(ActionHandler.gravity);

    @Override
    public String getName() {
        return "SMS";
    }

    PrefSMS(ActionHandler ah) {
        this.ah = ah;
        for (int i = 0; i < al.length; i++) {
            al[i] = new Vector();
        }
        // Switching level points the list at that level's vector; the add and remove handlers call
        // setListData again after each change so the list shows the new contents.
        jc.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jList2.setListData(al[jc.getSelectedIndex()]);
            }
        });

        //sms
        JScrollPane jScrollPane2 = new JScrollPane();
        jScrollPane2.setViewportView(jList2);

        JButton jButton3 = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed();
            }
        });

        JButton jButton4 = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
        jButton4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed();
            }
        });
        JButton testB = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
        testB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Sends one test message per recipient shown for the selected level, using the
                // current unsaved form values; walking the list model means exactly the displayed
                // entries are used.
                for (int i = 0; i < jList2.getModel().getSize(); i++) {
                    SmsMessager.sendMessage((String) port.getSelectedItem(),
                            jTextFieldSMSCenter.getText(),
                            jTextFieldInit.getText(),
                            jTextFieldSend.getText(),
                            (String) jList2.getModel().getElementAt(i),
                            "Test message from PowerNETGuard");
                }
            }
        });
        // Port names are read once, when the panel is built; load cannot select a saved port that
        // is not in this list, so the combo keeps its previous choice.
        String[] comports = OsType.getComPortName();
        for (int i = 0; i < comports.length; i++) {
            port.addItem(comports[i]);
        }
        FormLayout layout = new FormLayout("200,10,90,10,90,100");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), jc, 3);
        builder.appendSeparator(ResourceBundle.getBundle("i18n/ups").getString("sms"));
        builder.append(jScrollPane2, 5);
        builder.nextLine();
        // The empty label fills the first column so both buttons line up under the list.
        builder.append("");
        builder.append(jButton3, jButton4);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("gmsport"), port, 3);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("smscenter"), jTextFieldSMSCenter, 3);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("initstring"), jTextFieldInit, 3);
        builder.append(ResourceBundle.getBundle("i18n/ups").getString("sendstring"), jTextFieldSend, 3);
        builder.append("");
        builder.append("");
        builder.append(testB);
        add(builder.getPanel());
    }

    @Override
    public void okButton() {
        // Hands over the same array, not a copy, so later adds and removes in this panel change
        // the handler's vectors too, even before OK is pressed again.
        ah.alsms = al;
        ah.port = (String) port.getSelectedItem();
        ah.center = jTextFieldSMSCenter.getText();
        ah.init = jTextFieldInit.getText();
        ah.send = jTextFieldSend.getText();
        try {
            // The write order here (array, port, centre, init, send) is the order both load
            // methods read back; changing one side means changing all three.
            XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ConfigFile.defPath + "ConfigSMS.xml")));
            e.writeObject(al);
            e.writeObject((String) port.getSelectedItem());
            e.writeObject(jTextFieldSMSCenter.getText());
            e.writeObject(jTextFieldInit.getText());
            e.writeObject(jTextFieldSend.getText());
            e.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelButton() {
    }

    /**
     * Fills the handler straight from the file without touching any widget; on any failure,
     * including a missing file, it prints the trace and leaves unread handler fields as they were.
     */
    public static void load(ActionHandler ah) {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigSMS.xml")));
            ah.alsms = (Vector[]) d.readObject();
            ah.port = (String) d.readObject();
            ah.center = (String) d.readObject();
            ah.init = (String) d.readObject();
            ah.send = (String) d.readObject();
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigSMS.xml")));
            // Replaces al with the decoded array, so the combo and buttons then work on the loaded
            // vectors; the list shows level 0 whatever the combo currently selects.
            al = (Vector[]) d.readObject();
            jList2.setListData(al[0]);
            port.setSelectedItem((String) d.readObject());
            jTextFieldSMSCenter.setText((String) d.readObject());
            jTextFieldInit.setText((String) d.readObject());
            jTextFieldSend.setText((String) d.readObject());

            ah.alsms = al;
            // The handler takes the port actually selected, which stays the earlier choice when
            // the saved port is not in the combo.
            ah.port = (String) port.getSelectedItem();
            ah.center = jTextFieldSMSCenter.getText();
            ah.init = jTextFieldInit.getText();
            ah.send = jTextFieldSend.getText();
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jButton4ActionPerformed() {
        // Removes the first element equal to the selected string from the current level's vector;
        // with nothing selected, only the list is refreshed.
        String s = (String) jList2.getSelectedValue();
        if (s != null) {
            al[jc.getSelectedIndex()].removeElement(s);
        }
        jList2.setListData(al[jc.getSelectedIndex()]);
    }

    private void jButton3ActionPerformed() {
        // A cancelled dialog returns null and adds nothing; an empty answer is stored as an empty
        // string, and duplicates are not checked.
        String email = JOptionPane.showInputDialog(this, ResourceBundle.getBundle("i18n/ups").getString("insertsms"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE);
        if (email != null) {
            al[jc.getSelectedIndex()].addElement(email);
        }
        jList2.setListData(al[jc.getSelectedIndex()]);
    }
}
