/*
 * Builds a Swing panel for editing ten Command records, each named from the i18n/ups resource
 * bundle. Selecting a record in the list copies its fields into the checkboxes, text fields and
 * text area. Each widget's listener then writes edits straight back into the selected record. When
 * the message is null, only blank records are created and no widgets are built. A button opens a
 * ups_shut script in an editor chosen by OsType.
 */
package com.galberio.graph;

import com.galberio.util.OsType;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Batch extends JPanel {
	/**
	 * Holds ten entries in a fixed order, set in jbInit from the bundle keys; the list shows this
	 * same array.
	 */
	public Command[] command = new Command[10];
	JLabel jLabel1 = new JLabel();
	JButton jButton1 = new JButton();
	JList jList1;
	JCheckBox jCheckBox1 = new JCheckBox();
	JCheckBox jCheckBox2 = new JCheckBox();
	JTextField jTextField1 = new JTextField();
	JTextField jTextField2 = new JTextField();
	JTextArea jTextArea = new JTextArea();
	ResourceBundle loc;
	Message message;

	// Construct the panel
	public Batch(Message message) {
		// With a null message only blank commands are made and jbInit never runs, so jList1 stays
		// null.
		if (message == null) {
			initCommand();
		} else
			try {
				this.message = message;
				// A missing bundle or key throws inside this try, so the exception is printed and
				// the panel is left partly built.
				loc = ResourceBundle.getBundle("i18n/ups");
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	void initCommand() {
		for (int i = 0; i < 10; i++) {
			command[i] = new Command("");
		}
	}

	// Component initialization
	private void jbInit() throws Exception {
		command[0] = new Command(loc.getString("compersa"));
		command[1] = new Command(loc.getString("comrip"));
		command[2] = new Command(loc.getString("upsbat"));
		command[3] = new Command(loc.getString("online"));
		command[4] = new Command(loc.getString("batdep"));
		command[5] = new Command(loc.getString("batnor"));
		command[6] = new Command(loc.getString("upsover"));
		command[7] = new Command(loc.getString("upsload"));
		command[8] = new Command(loc.getString("bypass"));
		command[9] = new Command(loc.getString("inverter"));

		jLabel1.setText(loc.getString("nota"));
		jLabel1.setBounds(new Rectangle(10, 17, 395, 29));
		// A null layout is needed so the setBounds calls below give each component its fixed
		// position.
		this.setLayout(null);
		jButton1.setText(loc.getString("Configure"));
		jButton1.setBounds(new Rectangle(87, 58, 209, 43));
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		// The list wraps the command array itself and shows each entry through Command.toString,
		// which returns its name.
		jList1 = new JList(command);
		jList1.setBounds(new Rectangle(31, 120, 137, 190));
		jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Loads all five editable fields of the newly selected command into the editors.
				Command c = (Command) jList1.getSelectedValue();
				jCheckBox1.setSelected(c.active);
				jTextField1.setText(c.exe);
				jTextField2.setText(c.dest);
				jCheckBox2.setSelected(c.email);
				jTextArea.setText(c.msg);
			}
		});
		jCheckBox1.setText(loc.getString("Execute"));
		jCheckBox1.setBounds(new Rectangle(180, 120, 131, 21));
		jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command c = (Command) jList1.getSelectedValue();
				// Writes through on every click, so the record always matches the checkbox.
				c.active = jCheckBox1.isSelected();
			}
		});
		jCheckBox2.setText(loc.getString("doemail"));
		jCheckBox2.setBounds(new Rectangle(180, 170, 131, 21));
		jCheckBox2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Command c = (Command) jList1.getSelectedValue();
				c.email = jCheckBox2.isSelected();
			}
		});
		jTextField1.setBounds(new Rectangle(180, 145, 185, 21));
		jTextField1.addKeyListener(new java.awt.event.KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			// Uses keyReleased because the typed character is in the field's text by then.
			public void keyReleased(KeyEvent e) {
				Command c = (Command) jList1.getSelectedValue();
				c.exe = jTextField1.getText();
			}
		});
		JLabel jl = new JLabel(loc.getString("address"));
		jl.setBounds(180, 195, 80, 21);
		add(jl);
		jTextField2.setBounds(new Rectangle(260, 195, 185, 21));
		jTextField2.addKeyListener(new java.awt.event.KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				Command c = (Command) jList1.getSelectedValue();
				c.dest = jTextField2.getText();
				// This is the only editor that also calls message.updatelist after each keystroke.
				message.updatelist();
			}
		});
		jl = new JLabel(loc.getString("text"));
		jl.setBounds(180, 220, 80, 21);
		add(jl);
		jTextArea.addKeyListener(new java.awt.event.KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				Command c = (Command) jList1.getSelectedValue();
				c.msg = jTextArea.getText();
			}
		});
		// Only the scroll pane is added to the panel, and the text area is shown inside it.
		JScrollPane scroll = new JScrollPane(jTextArea);
		scroll.setBounds(new Rectangle(260, 220, 185, 100));
		add(jLabel1);
		add(jButton1);
		add(jList1);
		add(jCheckBox1);
		add(jTextField1);
		add(jCheckBox2);
		add(jTextField2);
		add(scroll);
	}

	void jButton1_actionPerformed(ActionEvent e) {
		try {
			// Checks each OS in turn and acts on the first match. On any other OS nothing is
			// launched, and exceptions from exec are swallowed.
			if (OsType.isWindows()) {
				Runtime r = Runtime.getRuntime();
				r.exec("notepad ups_shut.bat");
			} else if (OsType.isLinux()) {
				Runtime r = Runtime.getRuntime();
				r.exec("gedit ups_shut.sh; chmod 777 ups_shut.sh");
			} else if (OsType.isSunOs()) {
				Runtime r = Runtime.getRuntime();
				r.exec("vi ups_shut.sh; chmod 777 ups_shut.sh");
			} else if (OsType.isMacOs()) {
				Runtime r = Runtime.getRuntime();
				r.exec("/Applications/TextEdit.app/... ups_shut.sh; chmod 777 ups_shut.sh");
			}
		} catch (Exception e1) {
		}
	}

	public void select() {
		// Selecting index 0 fires valueChanged, which fills the editors. This needs the widgets
		// built by jbInit.
		jList1.setSelectedIndex(0);
	}

	/**
	 * Each record keeps its name fixed. The other fields start empty or false and are changed only
	 * through the panel's listeners.
	 */
	public class Command {
		public String name;

		public String exe = "";

		public boolean active = false;
		public boolean email = false;
		public String dest = "";
		public String msg = "";

		Command(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
}
