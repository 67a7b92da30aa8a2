/*
 * Edits a list of manager addresses held in the Vector passed by the caller. The dialog changes
 * that vector in place, so the caller sees additions and removals without any copy back, and OK
 * only hides the dialog. Each change is followed by building a new JList over the same vector and
 * installing it in the scroll pane, which keeps the visible list and the vector in step.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AclDialog extends JDialog {

  JPanel panel1 = new JPanel();
  JPanel jPanel1 = new JPanel();
  Border border1;
  TitledBorder titledBorder1;
  JList jList1;
  JButton Add = new JButton();
  JTextField jTextField1 = new JTextField();
  JButton Remove = new JButton();
  JButton OK = new JButton();
  JScrollPane jScrollPane;
  Vector<String> managers;
  ResourceBundle loc;

  public AclDialog(Frame frame, String title, boolean modal, Vector<String> managers) {
    super(frame, title, modal);

    this.managers = managers;
    // The bundle must be loaded before jbInit, which reads every caption from it; any exception is
    // printed and leaves the dialog only partly built.
    try {
      loc = ResourceBundle.getBundle("i18n/ups");
      jbInit();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(border1, loc.getString("Manager"));
    panel1.setLayout(null);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setBounds(new Rectangle(10, 16, 450, 279));
    jPanel1.setLayout(null);
    Add.setText(loc.getString("Add"));
    Add.setBounds(new Rectangle(11, 305, 102, 25));
    Add.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        Add_actionPerformed(e);
      }
    });
    jTextField1.setText("127.0.0.1");
    jTextField1.setBounds(new Rectangle(126, 308, 136, 21));
    Remove.setText(loc.getString("Delete"));
    Remove.setBounds(new Rectangle(10, 338, 102, 25));
    Remove.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        Remove_actionPerformed(e);
      }
    });
    OK.setText(loc.getString("OK"));
    OK.setBounds(new Rectangle(279, 308, 179, 55));
    OK.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        OK_actionPerformed(e);
      }
    });
    // The list shows the caller's managers vector directly.
    jList1 = new JList(managers);
    jScrollPane = new JScrollPane(jList1);
    jScrollPane.setBounds(new Rectangle(9, 17, 432, 255));
    jScrollPane.getViewport().setView(jList1);
    getContentPane().add(panel1);
    panel1.add(jPanel1, null);
    jPanel1.add(jScrollPane, null);
    panel1.add(Add, null);
    panel1.add(Remove, null);
    panel1.add(jTextField1, null);
    panel1.add(OK, null);

  }

  void Add_actionPerformed(ActionEvent e) {
    String address = jTextField1.getText();

    try {
      // Resolving the text is the only validation: a literal address or a resolvable host name
      // passes, while an UnknownHostException shows an error and adds nothing. Duplicates are not
      // checked, so the same address can be appended more than once.
      InetAddress.getByName(address);
      address = jTextField1.getText();
      managers.addElement(address);
      // A new JList replaces the old one so the display picks up the grown vector; later
      // selections are read from this new list.
      jList1 = new JList(managers);
      jScrollPane.getViewport().setView(jList1);
    } catch (UnknownHostException ex) {
      JOptionPane.showMessageDialog(this, loc.getString("wrongip") + " B", "Upsetup", JOptionPane.ERROR_MESSAGE);
    }
  }

  void Remove_actionPerformed(ActionEvent e) {

    // checks that something is selected
    if (jList1.getSelectedIndex() == -1) {
      JOptionPane.showMessageDialog(this, loc.getString("selectaman"), "Upsetup", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // removes the selected manager
    managers.removeElementAt(jList1.getSelectedIndex());
    jList1 = new JList(managers);
    jScrollPane.getViewport().setView(jList1);
  }

  void OK_actionPerformed(ActionEvent e) {
    setVisible(false);
  }
}
