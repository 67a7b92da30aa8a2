/*
 * A dialog that asks for a licence code. The constructor lays out the controls, centres the window
 * and shows it, so with modal true the constructor call blocks until the dialog closes. OK, or
 * Enter through the default button, runs register. Cancel and the close box only dispose the
 * dialog.
 */
package com.galberio.activation;

import com.galberio.awt.Framer;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for the licence code of PowerNETGuard. It shows itself from the
 * constructor and returns when closed. No code passes PremiumLicense,
 * whose key scheme is not in this source tree, so every code is refused.
 */
public class RegistrationDialog2 extends JDialog {

	/**
	 * Kept as a field so register can read the typed code after the constructor has returned.
	 */
	final JTextField code = new JTextField();

	public RegistrationDialog2(Frame owner, UpsApp app, boolean modal) {
		super(owner, modal);
		setTitle("PowerNETGuard");
		// Null layout: every control below is placed by setBounds inside the 360x140 window that
		// Framer.center sizes.
		getContentPane().setLayout(null);
		Framer.center(this, 360, 140);

		JLabel l = new JLabel(ResourceBundle.getBundle("i18n/ManagerBundle").getString("insertcode"));
		l.setBounds(10, 15, 330, 20);
		getContentPane().add(l);
		code.setBounds(10, 40, 330, 20);
		getContentPane().add(code);

		JButton b = new JButton(ResourceBundle.getBundle("i18n/ups").getString("OK"));
		b.setBounds(150, 75, 90, 25);
		getContentPane().add(b);
		getRootPane().setDefaultButton(b);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				register();
			}
		});

		b = new JButton(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
		b.setBounds(250, 75, 90, 25);
		getContentPane().add(b);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Passes the licensed user, the licensed company and the typed text to PremiumLicense.check3,
	 * and shows an error box when it returns false. The dialog is disposed in both cases, so a
	 * wrong code cannot be retried without opening the dialog again.
	 */
	void register() {
		if (!PremiumLicense.check3(UserAdmin.getLicensedUser(), UserAdmin.getLicensedCompany(), code.getText())) {
			JOptionPane.showMessageDialog(this, "Wrong license", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
		}
		dispose();
	}
}
