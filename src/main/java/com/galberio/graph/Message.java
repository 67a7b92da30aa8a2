/*
 * A panel that shows a label, a preset text field, a send button and a combo box of destinations
 * taken from the shared Batch's command array. The constructor builds the fixed controls, and
 * updatelist() must then be called to fill and place the combo box. Until then the combo box has
 * no bounds under the null layout, so it does not show. The button's handler reads only
 * b.command[0].dest and prints it to standard output.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Message extends JPanel {

public Batch b;
JComboBox list;

public Message(Batch b) {
    this.b = b;
    initComponents();}
    private void initComponents() {
        //GEN-BEGIN:initComponents
        label1 = new JLabel();
        textField1 = new JTextField();
        button1 = new JButton();

        // With a null layout every child is sized only by its own setBounds call, so any component
        // added without one stays zero-sized.
        setLayout(null);

        label1.setFont(new Font("Dialog", Font.PLAIN, 11));
        label1.setName("label1");
        label1.setBackground(new Color(204, 204, 204));
        label1.setForeground(Color.black);
	ResourceBundle loc=ResourceBundle.getBundle("i18n/ManagerBundle");
        label1.setText(loc.getString("testemail"));
        add(label1);
        label1.setBounds(10, 10, 160, 20);

        textField1.setBackground(Color.white);
        textField1.setFont(new Font("Dialog", Font.PLAIN, 11));
        textField1.setForeground(Color.black);
        textField1.setText("smtp.libero.it");
        add(textField1);
        textField1.setBounds(190, 10, 140, 20);

        button1.setFont(new Font("Dialog", Font.PLAIN, 11));
        button1.setText(loc.getString("sendemail"));
        button1.setName("button1");
        button1.setBackground(new Color(212, 208, 200));
        button1.setForeground(Color.black);
        button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button1ActionPerformed(evt);
            }
        });

        add(button1);
        button1.setBounds(200, 100, 100, 25);

  		// The combo box is added here without bounds; updatelist() gives it both its items and its
  		// position.
  		list=new JComboBox();
		add(list);
		
}

/**
 * Clears the combo box and refills it with the dest of command[0] through command[9], so b.command
 * must have at least ten entries or an ArrayIndexOutOfBoundsException is thrown.
 */
public void updatelist() {
	list.removeAllItems();
	for(int i=0;i<10;i++)
		list.addItem(b.command[i].dest);
	list.setBounds(30,100,140,25);
}

    /**
     * Reports command[0]'s destination on standard output; the text field and the combo selection
     * play no part here.
     */
    private void button1ActionPerformed(ActionEvent evt) {
       System.out.println("Sending a test email to: "+b.command[0].dest);
    }

    //GEN-BEGIN:variables
    private JLabel label1;
    private JTextField textField1;
    private JButton button1;
    //GEN-END:variables


}
