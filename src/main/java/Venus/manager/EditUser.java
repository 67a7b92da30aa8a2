/*
 * A dialog that edits a user. When a LoginUser is given, its fields and rights are copied into the
 * form; with null, the form starts empty. OK checks that both password fields match, builds a new
 * LoginUser from the form, passes it to prefUsers.addUser and closes. Cancel only closes. The
 * given user object is only read, never changed. The form uses a JGoodies DefaultFormBuilder with
 * one label column and two field columns.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.LoginUser;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Adds a user (user null) or edits one: name, description, home folder of the
 * tree, password and rights; OK hands the user to PrefUsers.addUser.
 */
public class EditUser extends JDialog {

	/**
	 * These components hold the edited values until OK. Nothing is written anywhere before then.
	 */
	private JTextField name = new JTextField();
	private JTextField description = new JTextField();
	private JTextField homeFolder = new JTextField();
	private JPasswordField password = new JPasswordField();
	private JPasswordField repassword = new JPasswordField();
	/**
	 * Each right is one checkbox, labelled from the i18n/ManagerBundle resource bundle. A missing
	 * key throws MissingResourceException while the dialog is being built.
	 */
	private JCheckBox canMonitor = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canmonitor"));
	private JCheckBox canControl = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("cancontrol"));
	private JCheckBox canDefine = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("candefine"));
	private JCheckBox canChange = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canchange"));
	private JCheckBox canShow = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canshow"));
	private JCheckBox canClear = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canclear"));
	private JCheckBox canAdd = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canadd"));
	private JCheckBox canDelete = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("candelete"));
	private JCheckBox canAdminUser = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("canadminuser"));
	private JCheckBox isAdmin = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("isadmin"));

	public EditUser(Frame owner, LoginUser user, final PrefUsers prefUsers, boolean modal) {
		super(owner, "PowerNETGuard", modal);

		// With a null user, the text fields stay empty and every right starts unchecked.
		if (user != null) {
			name.setText(user.name);
			description.setText(user.description);
			homeFolder.setText(user.homeFolder);
			// Both password fields get the stored password. An edit that leaves the password alone
			// therefore passes the match check on OK.
			password.setText(new String(user.password));
			repassword.setText(new String(user.password));
			canMonitor.setSelected(user.canMonitor);
			canControl.setSelected(user.canControl);
			canDefine.setSelected(user.canDefine);
			canChange.setSelected(user.canChange);
			canShow.setSelected(user.canShow);
			canClear.setSelected(user.canClear);
			canAdd.setSelected(user.canAdd);
			canDelete.setSelected(user.canDelete);
			canAdminUser.setSelected(user.canAdminUser);
			isAdmin.setSelected(user.isAdmin);
		}

		JButton ok = new JButton(ResourceBundle.getBundle("i18n/ups").getString("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Arrays.equals compares the two char arrays by content. On a mismatch an error is
				// shown and the dialog stays open with all its values.
				if (!Arrays.equals(password.getPassword(), repassword.getPassword())) {
					JOptionPane.showMessageDialog(EditUser.this, ResourceBundle.getBundle("i18n/ups").getString("passmismatch"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The constructor receives every right except canAdd and canDelete, so those two
				// are set on the new object right after.
				LoginUser u = new LoginUser(name.getText(), homeFolder.getText(), description.getText(),
						password.getPassword(), canMonitor.isSelected(),
						canControl.isSelected(), canDefine.isSelected(),
						canChange.isSelected(), canShow.isSelected(),
						canClear.isSelected(), canAdminUser.isSelected(),
						isAdmin.isSelected());
				u.canAdd = canAdd.isSelected();
				u.canDelete = canDelete.isSelected();
				// The user built from the form is handed over whole. The LoginUser passed to the
				// constructor is not updated.
				prefUsers.addUser(u);
				dispose();
			}
		});
		JButton cancel = new JButton(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// The columns are label, gap, field, gap, field. A span of 3 on the appends below makes
		// each text field fill both field columns.
		FormLayout layout = new FormLayout("pref,10,pref,10,pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("username"), name, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("Description"), description, 3);
		builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("homefolder"), homeFolder, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("Password"), password, 3);
		builder.append(ResourceBundle.getBundle("i18n/ups").getString("Repassword"), repassword, 3);
		builder.appendSeparator(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rights"));
		// Three checkboxes per row go into the label column and the two field columns.
		builder.append(canMonitor, canShow, canClear);
		builder.append(canControl, canChange, canDefine);
		builder.append(canAdd, canDelete, canAdminUser);
		builder.append(isAdmin);
		builder.nextLine();
		// The empty label fills the first column, so OK and Cancel line up under the two field
		// columns.
		builder.append("");
		builder.append(ok, cancel);
		getContentPane().add(builder.getPanel());
		pack();
		setLocationRelativeTo(null);
	}
}
