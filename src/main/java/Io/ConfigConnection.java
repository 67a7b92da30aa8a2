/*
 * Modal dialog for choosing how the IRMS tool connects: locally over a serial port, or remotely
 * over SNMP with a port, a polling time, two community strings and up to eight devices, each with
 * an enable box, a host and a description. The constructor builds the absolute layout, wires the
 * listeners and fills the port list, then restores the last saved settings from ConfigIRMS.xml
 * under IRMSTools.defPath. The Local/Remote listeners switch fields on and off by their index in
 * the content pane, so the add order in jbInit is part of the logic. OK writes the settings back
 * in the fixed order that load reads them, asks the owner to reload, and closes.
 */
package Io;

import com.galberio.awt.Framer;
import com.galberio.util.OsType;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ConfigConnection extends JDialog {
  /**
   * Selected when the connection is local; its state is stored as the first Boolean in the file,
   * where true means Local.
   */
  private JRadioButton serial = new JRadioButton();
  /**
   * The Remote (SNMP) choice, selected first in load so it stays the default when no saved file
   * can be opened.
   */
  private JRadioButton checkbox2 = new JRadioButton();
  private ButtonGroup checkboxGroup1 = new ButtonGroup();
  private JLabel label2 = new JLabel();
  /**
   * Serial port list, filled in actionL from OsType.getComPortName before load runs, so a saved
   * port name can be matched against it.
   */
  private JComboBox choice1 = new JComboBox();
  private JLabel label3 = new JLabel();
  private JTextField textField1 = new JTextField();
  private JLabel label4 = new JLabel();
  private JTextField textField2 = new JTextField();
  private JTextField textpub = new JTextField();
  private JTextField textpri = new JTextField();
  private JLabel label5 = new JLabel();
  private JLabel label6 = new JLabel();
  private JLabel label7 = new JLabel();
  private JLabel labelpub = new JLabel();
  private JLabel labelpri = new JLabel();
  /**
   * Enable boxes for devices 0 to 7: checkbox4 drives textField3, checkbox5 drives textField4, and
   * so on up to checkbox11 and textField10.
   */
  private JCheckBox checkbox4 = new JCheckBox();
  private JCheckBox checkbox5 = new JCheckBox();
  private JCheckBox checkbox6 = new JCheckBox();
  private JCheckBox checkbox7 = new JCheckBox();
  private JCheckBox checkbox8 = new JCheckBox();
  private JCheckBox checkbox9 = new JCheckBox();
  private JCheckBox checkbox10 = new JCheckBox();
  private JCheckBox checkbox11 = new JCheckBox();
  /**
   * Host fields for devices 0 to 7, enabled only while the matching enable box is selected.
   */
  private JTextField textField3 = new JTextField();
  private JTextField textField4 = new JTextField();
  private JTextField textField5 = new JTextField();
  private JTextField textField6 = new JTextField();
  private JTextField textField7 = new JTextField();
  private JTextField textField8 = new JTextField();
  private JTextField textField9 = new JTextField();
  private JTextField textField10 = new JTextField();

  /**
   * Description fields for devices 0 to 7; neither the listeners nor enableText change their
   * enabled state.
   */
  private JTextField textField3d = new JTextField();
  private JTextField textField4d = new JTextField();
  private JTextField textField5d = new JTextField();
  private JTextField textField6d = new JTextField();
  private JTextField textField7d = new JTextField();
  private JTextField textField8d = new JTextField();
  private JTextField textField9d = new JTextField();
  private JTextField textField10d = new JTextField();

  private JButton button1 = new JButton();
  private JButton button2 = new JButton();

  /**
   * Order matters here. jbInit must add the components before actionL indexes them. actionL must
   * register the listeners and fill the port list before load, so that restoring the radio button
   * runs the enable logic and the saved port can be selected. Any exception from these steps,
   * including a settings file with too few objects or wrong types, is printed, and the remaining
   * steps, including Framer.center, are skipped.
   */
  public ConfigConnection(JFrame owner) {

    // The third argument, true, makes the dialog modal, so the owner frame takes no input while it
    // is open.
    super(owner,"IRMS Connection",true);
    try {
      jbInit();
      actionL();
      load();
      Framer.center(this,460,520);
    }
    catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Writes 31 objects through XMLEncoder: the Local flag, the selected port, the SNMP port, the
   * polling time, the GET and SET communities, eight hosts, eight descriptions, eight enable flags
   * and the shared IRMSComponent.sogliaAmpere array. Text values are stored exactly as the fields
   * hold them. Only FileNotFoundException is caught, and in that case nothing is written. load
   * depends on this exact order and count.
   */
  private void save() {

    try {
      XMLEncoder e=
        new XMLEncoder(new BufferedOutputStream(new FileOutputStream(IRMSTools.defPath+
                                                                    "ConfigIRMS.xml")));

      // Wrapped as a Boolean because writeObject takes objects; true means Local and false means
      // Remote.
      e.writeObject(new Boolean(serial.isSelected()));
      // This is null when the port list is empty, because no item is then selected.
      e.writeObject(choice1.getSelectedItem());
      e.writeObject(textField1.getText());
      e.writeObject(textField2.getText());
      e.writeObject(textpub.getText());
      e.writeObject(textpri.getText());

      e.writeObject(textField3.getText());
      e.writeObject(textField4.getText());
      e.writeObject(textField5.getText());
      e.writeObject(textField6.getText());
      e.writeObject(textField7.getText());
      e.writeObject(textField8.getText());
      e.writeObject(textField9.getText());
      e.writeObject(textField10.getText());

      e.writeObject(textField3d.getText());
      e.writeObject(textField4d.getText());
      e.writeObject(textField5d.getText());
      e.writeObject(textField6d.getText());
      e.writeObject(textField7d.getText());
      e.writeObject(textField8d.getText());
      e.writeObject(textField9d.getText());
      e.writeObject(textField10d.getText());

      e.writeObject(new Boolean(checkbox4.isSelected()));
      e.writeObject(new Boolean(checkbox5.isSelected()));
      e.writeObject(new Boolean(checkbox6.isSelected()));
      e.writeObject(new Boolean(checkbox7.isSelected()));
      e.writeObject(new Boolean(checkbox8.isSelected()));
      e.writeObject(new Boolean(checkbox9.isSelected()));
      e.writeObject(new Boolean(checkbox10.isSelected()));
      e.writeObject(new Boolean(checkbox11.isSelected()));

      // The static array is written even though this dialog has no field for it, so each save
      // round-trips whatever value IRMSComponent currently holds.
      e.writeObject(IRMSComponent.sogliaAmpere);
      // Closing finishes the XML document and flushes the buffered stream; without it the file
      // would be incomplete.
      e.close();
    }
    catch(FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the objects back in the order save wrote them and puts each into its field. A missing
   * file is printed and leaves the jbInit defaults with Remote selected. A file holding fewer
   * objects or other types makes readObject or a cast throw; that exception leaves this method and
   * is caught by the constructor.
   */
  private void load() {

    // Preselect Remote so the dialog has a mode even when the file cannot be opened; because the
    // listeners are already attached, this also runs the Remote enable logic.
    checkbox2.setSelected(true);

    try {
      XMLDecoder d=
        new XMLDecoder(new BufferedInputStream(new FileInputStream(IRMSTools.defPath+
                                                                    "ConfigIRMS.xml")));
      // The first object is the Local flag. Selecting serial deselects checkbox2 through the
      // button group, and the listeners then switch which fields are enabled.
      if((Boolean)d.readObject()) {
        serial.setSelected(true);
      }
      else
        checkbox2.setSelected(true);
      
      // For a non-editable combo box, an item that is not in the list, such as a port no longer
      // present, leaves the selection unchanged.
      choice1.setSelectedItem(d.readObject());
      textField1.setText((String)d.readObject());
      textField2.setText((String)d.readObject());
      textpub.setText((String)d.readObject());
      textpri.setText((String)d.readObject());

      textField3.setText((String)d.readObject());
      textField4.setText((String)d.readObject());
      textField5.setText((String)d.readObject());
      textField6.setText((String)d.readObject());
      textField7.setText((String)d.readObject());
      textField8.setText((String)d.readObject());
      textField9.setText((String)d.readObject());
      textField10.setText((String)d.readObject());

      textField3d.setText((String)d.readObject());
      textField4d.setText((String)d.readObject());
      textField5d.setText((String)d.readObject());
      textField6d.setText((String)d.readObject());
      textField7d.setText((String)d.readObject());
      textField8d.setText((String)d.readObject());
      textField9d.setText((String)d.readObject());
      textField10d.setText((String)d.readObject());

      checkbox4.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox5.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox6.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox7.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox8.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox9.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox10.setSelected(((Boolean)d.readObject()).booleanValue());
      checkbox11.setSelected(((Boolean)d.readObject()).booleanValue());

      // Replaces the shared static array with the saved one, so the value is global to the program
      // rather than kept in this dialog.
      IRMSComponent.sogliaAmpere=(int[])(int[])d.readObject();

      d.close();
      // Re-applies each host field's enabled state from its restored checkbox. setSelected only
      // fires the EnableText listeners when a box actually changes, so a box that stays unselected
      // would otherwise leave its field enabled.
      enableText();
    }
    catch(FileNotFoundException e) {
       e.printStackTrace();
    }
  }

  /**
   * Registers every listener and fills the serial port list; it is called once from the
   * constructor, after jbInit.
   */
  private void actionL() {

    serial.addItemListener(new ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent e) {
        // Indices follow the add order in jbInit: 2 and 3 are the serial port label and list, and
        // 4 to 29 run from the SNMP port label through textField10. This listener runs on both
        // selection and deselection and ignores the event state.
        Component[] c=getContentPane().getComponents();
        c[2].setEnabled(true);
        c[3].setEnabled(true);
        for(int i=4;i<30;i++)
          c[i].setEnabled(false);
      }
    });

    // Remote mode does the opposite of the Local listener: the serial port controls go off and
    // indices 4 to 29 go on.
    checkbox2.addItemListener(new ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent e) {
        Component[] c=getContentPane().getComponents();
        c[2].setEnabled(false);
        c[3].setEnabled(false);
        for(int i=4;i<30;i++)
          c[i].setEnabled(true);
        // Enabling the whole range turns on every host field, so this call turns off again the
        // ones whose device box is clear.
        enableText();
      }
    });

    // Each device box toggles only its own host field when its state changes.
    checkbox4.addItemListener(new EnableText(textField3));
    checkbox5.addItemListener(new EnableText(textField4));
    checkbox6.addItemListener(new EnableText(textField5));
    checkbox7.addItemListener(new EnableText(textField6));
    checkbox8.addItemListener(new EnableText(textField7));
    checkbox9.addItemListener(new EnableText(textField8));
    checkbox10.addItemListener(new EnableText(textField9));
    checkbox11.addItemListener(new EnableText(textField10));

    // Port names come from the platform helper and are added in the order returned, once per
    // dialog.
    String[] serialPorts=OsType.getComPortName();
    for(int i=0;i<serialPorts.length;i++)
      choice1.addItem(serialPorts[i]);

    // OK saves first, so the file is written before the owner's reload runs, and then closes. The
    // owner must be an IRMSTools, or the cast throws.
    button1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
        ((IRMSTools)getOwner()).reload();
        dispose();
      }
    });

    // Cancel closes without writing the file.
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

  }

  /**
   * Item listener that ties one host field's enabled state to the box it is attached to.
   */
  private class EnableText implements ItemListener {
    JTextField t;

    EnableText(JTextField t) {
      this.t=t;
    }

    public void itemStateChanged(java.awt.event.ItemEvent e) {
      // 1 is ItemEvent.SELECTED, so the field is enabled on selection and disabled on deselection.
      t.setEnabled(e.getStateChange()==1);
    }
  }

  /**
   * Sets every host field from its box's current state in one pass. This covers the cases where no
   * item event fires, such as after load or after the Remote listener has enabled everything.
   */
  private void enableText() {
    textField3.setEnabled(checkbox4.isSelected());
    textField4.setEnabled(checkbox5.isSelected());
    textField5.setEnabled(checkbox6.isSelected());
    textField6.setEnabled(checkbox7.isSelected());
    textField7.setEnabled(checkbox8.isSelected());
    textField8.setEnabled(checkbox9.isSelected());
    textField9.setEnabled(checkbox10.isSelected());
    textField10.setEnabled(checkbox11.isSelected());
  }

  /**
   * Builds the fixed layout with a null layout manager, so every component is placed by its
   * bounds. It also sets the defaults shown before any saved file is applied: SNMP port 161,
   * polling every 5 seconds, and the communities public and private.
   */
  private void jbInit() throws Exception {

    this.getContentPane().setLayout(null);
    checkboxGroup1.add(serial);
    serial.setText("Local");
    serial.setBounds(new Rectangle(30, 30, 117, 20));
    checkboxGroup1.add(checkbox2);
    checkbox2.setText("Remote (SNMP)");
    checkbox2.setBounds(new Rectangle(30, 60, 117, 20));
    label2.setText("Serial port");
    label2.setBounds(new Rectangle(200, 30, 78, 20));
    choice1.setBounds(new Rectangle(300, 30, 120, 20));
    label3.setText("SNMP port");
    label3.setBounds(new Rectangle(200, 60, 130, 20));
    textField1.setText("161");
    textField1.setBounds(new Rectangle(350, 60, 70, 20));
    label4.setText("Polling time (sec.)");
    label4.setBounds(new Rectangle(200, 90, 130, 20));
    textField2.setText("5");
    textField2.setBounds(new Rectangle(350, 90, 70, 20));
    labelpub.setText("GET community");
    labelpub.setBounds(new Rectangle(30, 120, 100, 20));
    textpub.setText("public");
    textpub.setBounds(new Rectangle(130, 120, 70, 20));
    labelpri.setText("SET community");
    labelpri.setBounds(new Rectangle(250, 120, 100, 20));
    textpri.setText("private");
    textpri.setBounds(new Rectangle(350, 120, 70, 20));

    label5.setText("Enable device");
    label5.setBounds(new Rectangle(35, 150, 117, 26));
    label6.setText("IP address or Hostname");
    label6.setBounds(new Rectangle(150, 150, 120, 20));
    label7.setText("Description");
    label7.setBounds(new Rectangle(300, 150, 120, 20));

    checkbox4.setText("0");
    checkbox4.setBounds(new Rectangle(60, 180, 60, 20));
    checkbox5.setText("1");
    checkbox5.setBounds(new Rectangle(60, 210, 60, 20));
    checkbox6.setText("2");
    checkbox6.setBounds(new Rectangle(60, 240, 60, 20));
    checkbox7.setText("3");
    checkbox7.setBounds(new Rectangle(60, 270, 60, 20));
    checkbox8.setText("4");
    checkbox8.setBounds(new Rectangle(60, 300, 60, 20));
    checkbox9.setText("5");
    checkbox9.setBounds(new Rectangle(60, 330, 60, 20));
    checkbox10.setText("6");
    checkbox10.setBounds(new Rectangle(60, 360, 60, 20));
    checkbox11.setText("7");
    checkbox11.setBounds(new Rectangle(60, 390, 60, 20));

    textField3.setBounds(new Rectangle(150, 180, 120, 20));
    textField4.setBounds(new Rectangle(150, 210, 120, 20));
    textField5.setBounds(new Rectangle(150, 240, 120, 20));
    textField6.setBounds(new Rectangle(150, 270, 120, 20));
    textField7.setBounds(new Rectangle(150, 300, 120, 20));
    textField8.setBounds(new Rectangle(150, 330, 120, 20));
    textField9.setBounds(new Rectangle(150, 360, 120, 20));
    textField10.setBounds(new Rectangle(150, 390, 120, 20));

    textField3d.setBounds(new Rectangle(300, 180, 120, 20));
    textField4d.setBounds(new Rectangle(300, 210, 120, 20));
    textField5d.setBounds(new Rectangle(300, 240, 120, 20));
    textField6d.setBounds(new Rectangle(300, 270, 120, 20));
    textField7d.setBounds(new Rectangle(300, 300, 120, 20));
    textField8d.setBounds(new Rectangle(300, 330, 120, 20));
    textField9d.setBounds(new Rectangle(300, 360, 120, 20));
    textField10d.setBounds(new Rectangle(300, 390, 120, 20));

    button1.setText("OK");
    button1.setBounds(new Rectangle(80, 440, 100, 30));
    button2.setText("Cancel");
    button2.setBounds(new Rectangle(280, 440, 100, 30));
    // The add sequence fixes the content pane indices that actionL relies on: serial at 0,
    // checkbox2 at 1, label2 at 2, choice1 at 3, label3 at 4 through textField10 at 29, label7 at
    // 30, the descriptions at 31 to 38, and the buttons at 39 and 40.
    this.getContentPane().add(serial, null);
    this.getContentPane().add(checkbox2, null);
    this.getContentPane().add(label2, null);
    this.getContentPane().add(choice1, null);
    this.getContentPane().add(label3, null);
    this.getContentPane().add(textField1, null);
    this.getContentPane().add(label4, null);
    this.getContentPane().add(textField2, null);
    this.getContentPane().add(labelpub, null);
    this.getContentPane().add(textpub, null);
    this.getContentPane().add(labelpri, null);
    this.getContentPane().add(textpri, null);

    this.getContentPane().add(label5, null);
    this.getContentPane().add(label6, null);

    this.getContentPane().add(checkbox4, null);
    this.getContentPane().add(checkbox5, null);
    this.getContentPane().add(checkbox6, null);
    this.getContentPane().add(checkbox7, null);
    this.getContentPane().add(checkbox8, null);
    this.getContentPane().add(checkbox9, null);
    this.getContentPane().add(checkbox10, null);
    this.getContentPane().add(checkbox11, null);

    this.getContentPane().add(textField3, null);
    this.getContentPane().add(textField4, null);
    this.getContentPane().add(textField5, null);
    this.getContentPane().add(textField6, null);
    this.getContentPane().add(textField7, null);
    this.getContentPane().add(textField8, null);
    this.getContentPane().add(textField9, null);
    this.getContentPane().add(textField10, null);

    this.getContentPane().add(label7, null);

    this.getContentPane().add(textField3d, null);
    this.getContentPane().add(textField4d, null);
    this.getContentPane().add(textField5d, null);
    this.getContentPane().add(textField6d, null);
    this.getContentPane().add(textField7d, null);
    this.getContentPane().add(textField8d, null);
    this.getContentPane().add(textField9d, null);
    this.getContentPane().add(textField10d, null);

    this.getContentPane().add(button1, null);
    this.getContentPane().add(button2, null);

  }
}
