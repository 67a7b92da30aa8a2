/*
 * Modal dialog that collects a new password typed twice and records whether the user confirmed it.
 * The constructor resets a static OK flag, loads the "i18n/ups" resource bundle for every visible
 * text, and builds a fixed pixel layout. OK hides the dialog only when both fields hold identical
 * text and sets the flag; Cancel clears the flag and hides. Because the dialog is modal, showing
 * it blocks until one of these hides it; afterwards isOkPressed and getPassword give the outcome.
 * setPassword pre-fills both fields, so accepting unchanged text passes the match check.
 */
package com.galberio.SNMP;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

/**
 * Public class InputChangePassword
 * Implements a window to set a new password
 */
public class InputChangePassword extends JDialog {
    
    private JPanel jPanel1;
    
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPasswordField textPassword;
    private JPasswordField textRepassword;
    private JButton okbut;
    private JButton disbut;
    
    private ResourceBundle stringResourceBundle;
    
    /**
     * Static, so every instance shares one value; the last OK or Cancel pressed in any dialog
     * decides it.
     */
    public static boolean bOkPressed = false;
    
    /**
     * Creates the component
     */
    public InputChangePassword(Frame window) {
        super(window, true);
        // Clears a true value left over from an earlier dialog so this one starts unconfirmed.
        bOkPressed = false;
        stringResourceBundle = ResourceBundle.getBundle("i18n/ups");
        setTitle(stringResourceBundle.getString("Password"));
        initComponents();
    }
    
    /**
     * Sets the default value of password, not visible but 
     * now both of filed has default value x
     * @param String x
     */
    public void setPassword(String x) {
        textPassword.setText(x);
        textRepassword.setText(x);
    }
    
    /**
     * Return the value put into
     * @return String
     */
    public String getPassword() {
        // Reads only the first field; it is guaranteed to equal the second only when the flag is
        // true.
        return textPassword.getText();
    }
    
    
    public boolean isOkPressed(){
        return bOkPressed;
    }
    
    /**
     * Initializes the GUI components.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        textPassword = new JPasswordField();
        textRepassword = new JPasswordField();
        okbut = new JButton(stringResourceBundle.getString("OK"));
        disbut = new JButton(stringResourceBundle.getString("Cancel"));
        
        // With no layout manager, each setBounds call below gives absolute pixel positions.
        getContentPane().setLayout(null);
        int extMarginLeft = 20;
        int intMarginLeft = 20;
        int labelWidth = 150;
        int separationWidth = 30;
        int textWidth = 150;
        int intMarginRight = 30;
        int extMarginRight = 20;
        // With these margins the panel is 20+150+30+150+30 = 380 wide and the window 20+380+20 =
        // 420.
        int totalPanelWidth = intMarginLeft + labelWidth + separationWidth + textWidth + intMarginRight;
        int totalWindowWidth = extMarginLeft + totalPanelWidth + extMarginRight;
        int buttonWidth = 100;
        // Splits the 220 pixels left beside two 100-wide buttons into three gaps: integer division
        // gives 73 for the first left edge, and 146+100 = 246 for the second, leaving gaps of 73,
        // 73 and 74.
        int buttonLeft_1 = (totalWindowWidth - (2*buttonWidth))/3;
        int buttonLeft_2 = (2*(totalWindowWidth - (2*buttonWidth))/3)+buttonWidth;
        
        jLabel3.setText(stringResourceBundle.getString("Password"));
        jLabel3.setBounds(intMarginLeft,30,labelWidth,20);
        jPanel1.add(jLabel3);
        
        jLabel4.setText(stringResourceBundle.getString("Repassword"));
        jLabel4.setBounds(intMarginLeft,60,labelWidth,20);
        jPanel1.add(jLabel4);
        
        textPassword.setBounds(intMarginLeft + labelWidth + separationWidth, 30, textWidth, 20);
        jPanel1.add(textPassword);
        
        textRepassword.setBounds(intMarginLeft + labelWidth + separationWidth, 60, textWidth, 20);
        jPanel1.add(textRepassword);
        
        jPanel1.setLayout(null);
        jPanel1.setBorder(new TitledBorder(stringResourceBundle.getString("Password")));
        jPanel1.setBounds(extMarginLeft, 10, totalPanelWidth, 100);
        
        getContentPane().add(jPanel1);
        
        okbut.setBounds(buttonLeft_1,120,buttonWidth,30);
        okbut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Compares the full contents of both fields, so two empty fields count as a match.
                if(new String(textPassword.getPassword()).equals(new String(textRepassword.getPassword())))
                {
                    bOkPressed = true;
                    setVisible(false);
                } else {
                    // On a mismatch the dialog stays open and the flag is untouched, so the user
                    // can correct the entry.
                    JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("i18n/ups").getString("passmismatch"),"PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
                
            }
        });
        getContentPane().add(okbut);
        
        disbut.setBounds(buttonLeft_2,120,buttonWidth,30);
        disbut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Sets the flag false explicitly because it may still be true from an earlier OK.
                bOkPressed = false;
                setVisible(false);
            }
        });
        getContentPane().add(disbut);
        
    }
    
}
