/*
 * Edits one ParallelAction entry in a shared DefaultListModel through a modal dialog built with
 * absolute positions. The constructor stores the mode flag, target index and list, and
 * initComponents lays out the controls and reads those fields to prefill from the existing entry
 * when insert is true. OK converts the selections into a ParallelAction, and getPriority and
 * setPriority map the three priority radio buttons to and from an int. The entry then either
 * replaces the one at index or is appended, and the dialog is disposed. Cancel and the window
 * close button dispose the dialog without touching the list.
 */
package com.galberio.graph;

import com.galberio.util.ParallelAction;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Manage a parallel action.
 */
public class ParAct extends JDialog {

    /**
     * When true, the dialog loads the entry at index and OK replaces it with setElementAt. When
     * false, OK appends a new entry.
     */
    boolean insert;
    int index;
    /**
     * Every element read from this list is cast to ParallelAction, so it must hold only that type.
     */
    DefaultListModel dl;

    /**
     * The fields are assigned before initComponents because initComponents reads insert, index and
     * dl to prefill the controls.
     */
    public ParAct(Frame parent, boolean modal,boolean insert,int index,DefaultListModel dl) {
        super(parent, modal);
        this.insert=insert;
        this.index=index;
        this.dl=dl;
        initComponents();
        pack();
    }

    //GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new JLabel();
        ButtonGroup bg = new ButtonGroup();
        jComboBox1 = new JComboBox();
        jComboBox3 = new JComboBox();
        jLabel2 = new JLabel();
        jRadioButton1 = new JRadioButton();
        jTextField1 = new JTextField();
        jRadioButton2 = new JRadioButton();
        jRadioButton3 = new JRadioButton();
        jLabel3 = new JLabel();
        jComboBox2 = new JComboBox();
        jLabel4 = new JLabel();
        jTextField2 = new JTextField();
        jTextField3=new JTextField();
        jLabel5 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        // The group keeps exactly one priority option selected. jRadioButton2 is the default, so a
        // new entry gets priority 0xFE unless the user changes it.
        bg.add(jRadioButton1);
        bg.add(jRadioButton2);
        bg.add(jRadioButton3);
        jRadioButton2.setSelected(true);

        // With no layout manager, every component is placed by setBounds. jTextField3 and
        // jComboBox3 share the rectangle at y 140, and the jComboBox2 listener shows at most one
        // of them.
        getContentPane().setLayout(null);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel1.text"));
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 10, 80, 20);

        // Only the selected index is stored, as the entry's event, so the order of these ten items
        // is the stored encoding. Reordering them would change the meaning of entries already in
        // the list.
        jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("compersa"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("comrip"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsbat"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("online"));
        jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("batdep"));
        jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("batnor"));
        jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsover"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("upsload"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("bypass"));
	jComboBox1.addItem(ResourceBundle.getBundle("i18n/ups").getString("inverter"));
        getContentPane().add(jComboBox1);
        jComboBox1.setBounds(90, 10, 200, 20);

        jLabel2.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel2.text"));
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 40, 70, 20);

        jRadioButton1.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton1.text"));
        getContentPane().add(jRadioButton1);
        jRadioButton1.setBounds(90, 40, 120, 20);

        // This value is read only when jRadioButton1 is selected. With the default "2",
        // getPriority returns 2.
        jTextField1.setText("2");
        getContentPane().add(jTextField1);
        jTextField1.setBounds(220, 40, 30, 20);

        jRadioButton2.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton2.text"));
        getContentPane().add(jRadioButton2);
        jRadioButton2.setBounds(90, 60, 120, 20);

        jRadioButton3.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jRadioButton3.text"));
        getContentPane().add(jRadioButton3);
        jRadioButton3.setBounds(90, 80, 120, 20);

        jLabel3.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel3.text"));
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 110, 70, 20);

        jComboBox2.addItem(ResourceBundle.getBundle("i18n/ups").getString("registra"));
	jComboBox2.addItem(ResourceBundle.getBundle("i18n/ups").getString("Execute"));
	jComboBox2.addItem(ResourceBundle.getBundle("i18n/ups").getString("Message"));
        jComboBox2.addItem(ResourceBundle.getBundle("i18n/ups").getString("shutdown"));
	jComboBox2.addItem(ResourceBundle.getBundle("i18n/ups").getString("email"));
        // Both optional controls are hidden first, then only the one that fits the action is
        // shown. Index 1 shows the text field, index 2 shows jComboBox3, and indices 0, 3 and 4
        // show neither.
        jComboBox2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              	jTextField3.setVisible(false);
                jComboBox3.setVisible(false);
                switch (jComboBox2.getSelectedIndex()) {
                  case 1:
                    jTextField3.setVisible(true);
                    break;
		    case 2:
                    jComboBox3.setVisible(true);
                    break;
                }
            }
        });

        getContentPane().add(jComboBox2);
        jComboBox2.setBounds(90, 110, 200, 20);

	// Copies the text into the public execute field after each key release. OK itself reads
	// jTextField3 directly.
	jTextField3.addKeyListener(new KeyAdapter() {              
           public void keyReleased(KeyEvent evt) {
              execute = jTextField3.getText();                   
           }
        });

        jTextField3.setBounds(90, 140, 200, 20);
        getContentPane().add(jTextField3);
        jTextField3.setVisible(false);

	jComboBox3.addItem(ResourceBundle.getBundle("i18n/ups").getString("locale"));
	jComboBox3.addItem(ResourceBundle.getBundle("i18n/ups").getString("transmit"));
	getContentPane().add(jComboBox3);
        jComboBox3.setBounds(90, 140, 200, 20);
	jComboBox3.setVisible(false);

        jLabel4.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel4.text"));
        getContentPane().add(jLabel4);
        jLabel4.setBounds(10, 170, 70, 20);

        // The delay starts at 0 and is parsed as an int when OK is pressed.
        jTextField2.setText("0");
        getContentPane().add(jTextField2);
        jTextField2.setBounds(90, 170, 70, 20);

        jLabel5.setText(ResourceBundle.getBundle("i18n/UPSAgentBundle").getString("ParAct.jLabel5.text"));
        getContentPane().add(jLabel5);
        jLabel5.setBounds(170, 170, 60, 20);

        jButton1.setText(ResourceBundle.getBundle("i18n/ups").getString("OK"));
        getContentPane().add(jButton1);
        jButton1.setBounds(10, 210, 90, 30);
        jButton1.addActionListener(new ActionListener () {
	        public void actionPerformed(ActionEvent evt) {
		   // Both ParallelAction values are built before the list is changed. A non-numeric delay
		   // or custom priority makes parseInt throw first, so the list stays unchanged and the
		   // dialog stays open. The jComboBox3 index and jTextField3 text are saved even when
		   // those controls are hidden.
		   if (insert)
		     dl.setElementAt(new ParallelAction(jComboBox1.getSelectedIndex(),getPriority(),jComboBox2.getSelectedIndex(),Integer.parseInt(jTextField2.getText()),jComboBox3.getSelectedIndex(),jTextField3.getText()),index);
		   else
		      dl.addElement(new ParallelAction(jComboBox1.getSelectedIndex(),getPriority(),jComboBox2.getSelectedIndex(),Integer.parseInt(jTextField2.getText()),jComboBox3.getSelectedIndex(),jTextField3.getText()));
		// Runs only after the entry was stored.
		ParAct.this.dispose();
	   	}
       });

                // Add the cancel button.
		 jButton2.setText(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
		getContentPane().add(jButton2);
		jButton2.setBounds(110, 210, 90, 30);
		// Cancel discards every edit, because nothing reaches dl until OK.
		jButton2.addActionListener(new ActionListener () {
	        public void actionPerformed(ActionEvent evt) {
		 ParAct.this.dispose();
	   	   }
       });
		jButton3.setText(ResourceBundle.getBundle("i18n/ups").getString("Help"));
		getContentPane().add(jButton3);
		jButton3.setBounds(210, 210, 80, 30);
		// When editing, index must be a valid position in dl, or elementAt throws before the
		// dialog is shown.
		if (insert) {
			ParallelAction tmp=(ParallelAction)dl.elementAt(index);
			jComboBox1.setSelectedIndex(tmp.event);
			setPriority(tmp.priority);
			// Setting the action index fires the jComboBox2 listener, which shows the field or
			// combo that matches the stored action. The text and mode are restored regardless of
			// which one is visible.
			jComboBox2.setSelectedIndex(tmp.action);
			jTextField2.setText(""+tmp.delay);
			jTextField3.setText(tmp.exec);
			jComboBox3.setSelectedIndex(tmp.mode);
		}

    }

    /**
     * Set the priority.
     * @param priority the priority
     */
    private void setPriority(int priority) {
	// Maps a priority back to the buttons. 0xFF selects jRadioButton3 and 0xFE selects
	// jRadioButton2. Any other value, for example 5, is written into jTextField1 as "5" and
	// selects jRadioButton1. For the two fixed values, jTextField1 keeps its default.
	if (priority==0xFF)
		jRadioButton3.setSelected(true);
	else if (priority==0xFE)
		jRadioButton2.setSelected(true);
	else {
		jTextField1.setText(""+priority);
		jRadioButton1.setSelected(true);
	}
    }


  /**
     * Get the priority.
     * @return the priority
     */
    private int getPriority() {
	// The inverse of setPriority. A custom priority is whatever int the text field parses to, so a
	// typed 254 or 255 comes back later as jRadioButton2 or jRadioButton3.
	if (jRadioButton1.isSelected())
		return Integer.parseInt(jTextField1.getText());
	else if (jRadioButton2.isSelected())
		return 0xFE;
	else
		return 0xFF;
    }


    /**
     * Tracks jTextField3 as the user types. Text set programmatically during prefill does not
     * update it, because only keyReleased assigns it.
     */
    public String execute;

    /**
     * Close the dialog.
     * @param evt the event
     */
    private void closeDialog (WindowEvent evt) {
        // Called on window close. It hides the dialog and releases it, leaving dl unchanged, the
        // same as Cancel.
        setVisible (false);
	    dispose();
    }

    //GEN-BEGIN:variables
    private JLabel jLabel1;
    private JComboBox jComboBox1;
    private JLabel jLabel2;
    private JRadioButton jRadioButton1;
    private JTextField jTextField1;
    private JTextField jTextField3;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JLabel jLabel3;
    private JComboBox jComboBox2;
    private JComboBox jComboBox3;
    private JLabel jLabel4;
    private JTextField jTextField2;
    private JLabel jLabel5;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    //GEN-END:variables


}
