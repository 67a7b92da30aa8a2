/*
 * Builds a fixed-position dialog whose fields start from the entry riu. On OK it copies every
 * field back into that same entry and passes it to the owner window, either as a changed UPS or as
 * a new one. Numeric fields are read back through number(), so bad text becomes 0 rather than an
 * error, and Cancel leaves riu untouched because nothing is written to it before OK. The static
 * key-code methods give the same answer for every input and touch no dialog state.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;
import com.galberio.util.OsType;
import com.galberio.util.UpsApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Edits one UPS of UPSetup's list (a copy of its entry) and hands it back to
 * UPSetup on OK; also the key-code checks of UPSetup and of the agent.
 */
public class UPSConf extends JDialog {

    /**
     * The window that receives the finished entry in ok(); the super call also makes it the
     * dialog's owner.
     */
    UPSetup owner;
    /**
     * Both the source of every initial field value and the object that ok() fills in place and
     * hands over.
     */
    InstalledUps riu;
    /**
     * Fixed for the dialog's life; only ok() reads it.
     */
    boolean edit;
    /**
     * Two bundles are loaded per dialog: loc for shared words such as Name and OK, and conf for
     * the UPSConf.* keys. getBundle throws MissingResourceException if either one is absent, so
     * the dialog cannot be built without both.
     */
    ResourceBundle loc = ResourceBundle.getBundle("i18n/ups");
    ResourceBundle conf = ResourceBundle.getBundle("i18n/UPSAgentBundle");

    /**
     * @param owner the setup window
     * @param riu a copy of the entry to edit
     * @param edit true to change the selected UPS, false to add a new one
     */
    public UPSConf(UPSetup owner, String title, InstalledUps riu, boolean modal, boolean edit) {
        super(owner, title, modal);
        this.owner = owner;
        this.riu = riu;
        this.edit = edit;
        // The three fields must be set before initComponents, which reads riu for every initial
        // value and wires OK to ok(), which in turn uses owner and edit.
        initComponents();
    }

    /**
     * Checks a key code. The key scheme is not in the source, so no key is
     * accepted: UPSetup stops at "Wrong keycode" and the agent says the code is missing.
     */
    public static boolean checkPRTK(String keycode) {
        // Ignores its argument, so null, empty text and any other text all give false.
        return false;
    }

    /** The personalization a key code gives: with no key scheme, the plain one. */
    public static int getPersonalization(String keycode) {
        // Ignores the code and returns the basic level for any input.
        return UpsApp.BASIC_PERSONALIZATION;
    }

    /** The personalization the first character of a licence gives: with no key scheme, the plain one. */
    public static int getPersonalization(char code) {
        return UpsApp.BASIC_PERSONALIZATION;
    }

    /**
     * Lays out four titled 320-pixel panels in a two-by-two grid (x 10 and 340, y 10 and 270),
     * then puts the window check box and the OK and Cancel buttons on one row at y 430.
     */
    private void initComponents() {
        // With no layout manager a component shows only at the bounds it is given, so each new
        // component needs its own setBounds call or it stays at zero size.
        getContentPane().setLayout(null);

        // UPS and its connection
        JPanel jPanel1 = new JPanel(null);
        jPanel1.setBorder(new TitledBorder(conf.getString("UPSConf.ups.text")));
        jPanel1.setBounds(10, 10, 320, 250);
        getContentPane().add(jPanel1);

        label(jPanel1, loc.getString("Name"), 10, 25, 100);
        jPanel1.add(name = new JTextField(riu.name));
        name.setBounds(120, 25, 180, 20);

        label(jPanel1, conf.getString("UPSConf.prtk.text"), 10, 50, 100);
        jPanel1.add(type = new JTextField(riu.type));
        type.setBounds(120, 50, 180, 20);

        ButtonGroup bg = new ButtonGroup();
        // Both radio buttons share bg and start from riu.local: 0 selects serial and any other
        // value selects network, so exactly one is selected from the start.
        jPanel1.add(serial = new JRadioButton(conf.getString("UPSConf.serial.text"), riu.local == 0));
        serial.setBounds(10, 85, 290, 20);
        bg.add(serial);

        label(jPanel1, conf.getString("UPSConf.port.text"), 30, 110, 90);
        jPanel1.add(port = new JComboBox<String>(OsType.getComPortName()));
        // setEditable must come before setSelectedItem, because a non-editable combo box ignores
        // an item that is not in its list. A saved port missing from the detected list would
        // otherwise not be shown.
        port.setEditable(true);
        if (riu.port != null) port.setSelectedItem(riu.port);
        port.setBounds(120, 110, 180, 20);

        label(jPanel1, conf.getString("UPSConf.address.text"), 30, 135, 90);
        // Ints are shown as decimal text and read back through number(), so an address of 5
        // becomes "5" and comes back as 5 on OK.
        jPanel1.add(address = new JTextField("" + riu.address));
        address.setBounds(120, 135, 60, 20);

        jPanel1.add(network = new JRadioButton(conf.getString("UPSConf.network.text"), riu.local != 0));
        network.setBounds(10, 165, 290, 20);
        bg.add(network);

        label(jPanel1, conf.getString("UPSConf.ipaddress.text"), 30, 190, 90);
        jPanel1.add(ipaddress = new JTextField(riu.ipaddress));
        ipaddress.setBounds(120, 190, 180, 20);

        label(jPanel1, loc.getString("Device"), 30, 215, 90);
        jPanel1.add(device = new JTextField("" + riu.device));
        device.setBounds(120, 215, 60, 20);

        // shutdown of the computer and of the UPS
        JPanel jPanel2 = new JPanel(null);
        jPanel2.setBorder(new TitledBorder(loc.getString("shutdown")));
        jPanel2.setBounds(340, 10, 320, 250);
        getContentPane().add(jPanel2);

        jPanel2.add(syssd = new JCheckBox(conf.getString("UPSConf.syssd.text"), riu.syssd));
        syssd.setBounds(10, 25, 300, 20);

        jPanel2.add(allowsyssddelay = new JCheckBox(conf.getString("UPSConf.syssddelay.text"), riu.allowsyssddelay));
        allowsyssddelay.setBounds(30, 50, 165, 20);
        jPanel2.add(syssddelay = new JTextField("" + riu.syssddelay));
        syssddelay.setBounds(200, 50, 45, 20);
        label(jPanel2, conf.getString("UPSConf.min.text"), 250, 50, 65);

        label(jPanel2, conf.getString("UPSConf.syssdlead.text"), 30, 75, 280);
        jPanel2.add(syssdlead = new JTextField("" + riu.syssdlead));
        // The lead-time label fills the whole 280-pixel row at y 75, so its field and unit sit on
        // the row below, at y 100.
        syssdlead.setBounds(200, 100, 45, 20);
        label(jPanel2, conf.getString("UPSConf.min.text"), 250, 100, 65);

        jPanel2.add(upssd = new JCheckBox(conf.getString("UPSConf.upssd.text"), riu.upssd));
        upssd.setBounds(10, 135, 185, 20);
        jPanel2.add(upssddelay = new JTextField("" + riu.upssddelay));
        upssddelay.setBounds(200, 135, 45, 20);
        label(jPanel2, loc.getString("sec"), 250, 135, 65);

        jPanel2.add(upsreboot = new JCheckBox(conf.getString("UPSConf.upsreboot.text"), riu.upsreboot));
        upsreboot.setBounds(10, 160, 185, 20);
        jPanel2.add(upsrebootdelay = new JTextField("" + riu.upsrebootdelay));
        upsrebootdelay.setBounds(200, 160, 45, 20);
        label(jPanel2, loc.getString("sec"), 250, 160, 65);

        // messages to the users
        JPanel jPanel3 = new JPanel(null);
        jPanel3.setBorder(new TitledBorder(loc.getString("Message")));
        jPanel3.setBounds(10, 270, 320, 150);
        getContentPane().add(jPanel3);

        jPanel3.add(message = new JCheckBox(conf.getString("UPSConf.message.text"), riu.message));
        message.setBounds(10, 25, 300, 20);

        label(jPanel3, conf.getString("UPSConf.messagedelay.text"), 30, 50, 150);
        jPanel3.add(messagedelay = new JTextField("" + riu.messagedelay));
        messagedelay.setBounds(190, 50, 50, 20);
        label(jPanel3, loc.getString("sec"), 250, 50, 60);

        label(jPanel3, conf.getString("UPSConf.messagerate.text"), 30, 75, 150);
        jPanel3.add(messagerate = new JTextField("" + riu.messagerate));
        messagerate.setBounds(190, 75, 50, 20);
        label(jPanel3, loc.getString("sec"), 250, 75, 60);

        jPanel3.add(broadcast = new JCheckBox(conf.getString("UPSConf.broadcast.text"), riu.broadcast));
        broadcast.setBounds(10, 100, 300, 20);

        jPanel3.add(emailmessage = new JCheckBox(conf.getString("UPSConf.emailmessage.text"), riu.emailmessage));
        emailmessage.setBounds(10, 120, 300, 20);

        // SNMP agent of the UPS
        JPanel jPanel4 = new JPanel(null);
        jPanel4.setBorder(new TitledBorder(loc.getString("snmpconnect")));
        jPanel4.setBounds(340, 270, 320, 150);
        getContentPane().add(jPanel4);

        label(jPanel4, conf.getString("UPSConf.snmpport.text"), 10, 25, 170);
        jPanel4.add(snmpport = new JTextField("" + riu.snmpport));
        snmpport.setBounds(190, 25, 70, 20);

        label(jPanel4, conf.getString("UPSConf.snmptrapport.text"), 10, 50, 170);
        jPanel4.add(snmptrapport = new JTextField("" + riu.snmptrapport));
        snmptrapport.setBounds(190, 50, 70, 20);

        // Added straight to the content pane, outside the four panels, on the button row.
        getContentPane().add(window = new JCheckBox(conf.getString("UPSConf.window.text"), riu.window));
        window.setBounds(10, 430, 320, 20);

        JButton jButton1 = new JButton(loc.getString("OK"));
        jButton1.setBounds(450, 430, 100, 40);
        getContentPane().add(jButton1);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ok();
            }
        });

        JButton jButton2 = new JButton(loc.getString("Cancel"));
        jButton2.setBounds(560, 430, 100, 40);
        getContentPane().add(jButton2);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes without writing any field into riu and without calling the owner.
                dispose();
            }
        });
    }

    /**
     * Every label is 20 pixels high, the same as the fields beside it, so a label and its field
     * line up.
     */
    private void label(JPanel p, String text, int x, int y, int w) {
        JLabel l = new JLabel(text);
        p.add(l);
        l.setBounds(x, y, w, 20);
    }

    /**
     * Reads a field as an int after trimming spaces, so " 30 " gives 30. Any text that does not
     * parse gives 0, including empty text, a decimal such as 3.5 or a value beyond int range, so
     * OK never fails on bad input.
     */
    private int number(JTextField f) {
        try {
            return Integer.parseInt(f.getText().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Writes the fields into the entry and gives it back to UPSetup. */
    private void ok() {
        riu.name = name.getText();
        riu.type = type.getText();
        // Only the serial button is checked: serial gives 0 and network gives 1, so a saved local
        // value such as 2 comes back as 1.
        riu.local = serial.isSelected() ? 0 : 1;
        riu.port = (String) port.getSelectedItem();
        riu.address = number(address);
        riu.ipaddress = ipaddress.getText();
        riu.device = number(device);
        riu.syssd = syssd.isSelected();
        riu.allowsyssddelay = allowsyssddelay.isSelected();
        riu.syssddelay = number(syssddelay);
        riu.syssdlead = number(syssdlead);
        riu.upssd = upssd.isSelected();
        riu.upssddelay = number(upssddelay);
        riu.upsreboot = upsreboot.isSelected();
        riu.upsrebootdelay = number(upsrebootdelay);
        riu.message = message.isSelected();
        riu.messagedelay = number(messagedelay);
        riu.messagerate = number(messagerate);
        riu.broadcast = broadcast.isSelected();
        riu.emailmessage = emailmessage.isSelected();
        riu.snmpport = number(snmpport);
        riu.snmptrapport = number(snmptrapport);
        riu.window = window.isSelected();

        // The entry is passed only after every field has been written, so the owner receives the
        // finished values. edit decides between replacing the selected UPS and adding a new one.
        if (edit)
            owner.updateUPS(riu);
        else
            owner.addUPS(riu);
        dispose();
    }

    /**
     * Assigned inside initComponents as the components are added, so they stay null until the
     * constructor has run it; ok() reads all of them.
     */
    private JTextField name, type, address, ipaddress, device;
    private JTextField syssddelay, syssdlead, upssddelay, upsrebootdelay;
    private JTextField messagedelay, messagerate, snmpport, snmptrapport;
    private JComboBox<String> port;
    private JRadioButton serial, network;
    private JCheckBox syssd, allowsyssddelay, upssd, upsreboot;
    private JCheckBox message, broadcast, emailmessage, window;
}
