package com.galberio.graph;

import Venus.UPSAgent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * This class implements the shutdown counter dialog, and
 * defines the functions used to display the progress of
 * shutdown as well as to stop it.
 *
 */
public class ShutdownCounter extends JFrame {

    UPSAgent upsAgent;

    /**
     * Creates a new instance of ShutdownCounter
     * @param upsAgent agent used to abort the shutdown.
     */
    public ShutdownCounter(UPSAgent upsAgent) {
		this.upsAgent = upsAgent;
		initComponents();
		setBounds(200, 200, 400, 170);		
		setVisible(true);
    }
    
    /**
     *
     * 	Set the countdown value
     * 	@param countdown The value to be set
     */
    public void setCountdown(int countdown) {
    	jProgressBar1.setValue(countdown);
		jProgressBar1.setString(countdown + " s");
    }
    
    /**
     * Set the maximum countdown value
     * @param countdown The value to be set
     */
    public void setCountdownFull(int countdown) {
    	jProgressBar1.setMaximum(countdown);
    }
    
    /**
     *
     * This private method is called from within the constructor to
     * initialize the form.
     *
     */
    private void initComponents() {//GEN-BEGIN:initComponents
		jProgressBar1 = new JProgressBar();
		jButton1 = new JButton();
		
		getContentPane().setLayout(null);
		
		setTitle(ResourceBundle.getBundle("i18n/ups").getString("shutdown"));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		getContentPane().add(jProgressBar1);
		jProgressBar1.setBounds(10, 10, 370, 40);
		
		jProgressBar1.setStringPainted(true);
		
		jButton1.setText(ResourceBundle.getBundle("i18n/ups").getString("abortshutdown"));
		getContentPane().add(jButton1);
		jButton1.setBounds(120, 80, 150, 50);
		
		jButton1.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			upsAgent.stopShutdown();
			setVisible(false);
		    }
		});
		
		pack();
    }//GEN-END:initComponents
    
    private JProgressBar jProgressBar1;
    private JButton jButton1;
    
}
