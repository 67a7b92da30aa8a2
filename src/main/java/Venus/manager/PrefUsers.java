/*
 * Edits a working copy of the user list and saves it as a whole. The copy, userWork, is cloned
 * from UserAdmin the first time makeModel runs, together with the default user's index. Add and
 * Edit open an EditUser dialog whose result comes back through addUser, and Delete removes the
 * selected row. Every change rebuilds the table model through syncTable, and okButton saves the
 * copy and default index back to UserAdmin.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;
import com.galberio.swing.LoginUser;
import com.galberio.swing.UserAdmin;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PrefUsers extends JPrefPanel implements TableModelListener {

	JTable jTable1 = new JTable();
	private Vector<LoginUser> userWork;
	public int defaultUserI;
	/**
	 * Row being edited, or -1 when the dialog adds a new user; addUser reads it to choose between
	 * append and replace.
	 */
	int workingline = -1;
	
	public PrefUsers() {
		JScrollPane scrollPane = new JScrollPane();
		JButton bAdd = new JButton(ResourceBundle.getBundle("i18n/ups").getString("addnew"));
		JButton bEdit = new JButton(ResourceBundle.getBundle("i18n/ups").getString("edit"));
		JButton bDelete = new JButton(ResourceBundle.getBundle("i18n/ups").getString("Delete"));

		scrollPane.getViewport().add(jTable1); 
		scrollPane.setPreferredSize(new Dimension(100,380));

		syncTable();
		
		bAdd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				workingline = -1;
				new EditUser(null, null, PrefUsers.this, true).setVisible(true);
			}
		});
		bEdit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				workingline = jTable1.getSelectedRow();
				if (workingline < 0)
					return;
				new EditUser(null, (LoginUser) userWork.elementAt(workingline), PrefUsers.this, true).setVisible(true);
			}
		});
		bDelete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int row = jTable1.getSelectedRow();
				if (row < 0)
					return;
				userWork.removeElementAt(row);
				// Keeps defaultUserI on the same user after rows shift: with the default at 3,
				// deleting row 1 makes it 2, while deleting row 3 itself falls back to 0.
				if (row < defaultUserI)
					defaultUserI--;
				else if (row == defaultUserI)
					defaultUserI = 0;
				syncTable();
			}
		});
		
		FormLayout layout = new FormLayout	("200,10,90,10,90,10,90");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.append( scrollPane,7);
		builder.append("");  			//spacer line
		builder.append( bAdd, bEdit, bDelete );
		
		add(builder.getPanel());
	}
	@SuppressWarnings("serial")
	public void syncTable() {
		// set table model
		jTable1.setModel(new DefaultTableModel(makeModel(),

			
			new String [] {
				ResourceBundle.getBundle("i18n/ManagerBundle").getString("defuser"),ResourceBundle.getBundle("i18n/ups").getString("username"),ResourceBundle.getBundle("i18n/ups").getString("Description")}

			) {
				@SuppressWarnings("unchecked")
				public Class getColumnClass(int c) {
					// Row 0's value types decide the column classes, so the Boolean in column 0
					// shows as a check box.
					return getValueAt(0, c).getClass();
				}
				// Only the default-user column can be edited; name and description are read-only.
				boolean[] canEdit = new boolean [] {
					true,false, false
				};

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return canEdit [columnIndex];
				}
			}
		);
		// Each sync creates a new model, so the listener must be attached again every time.
		jTable1.getModel().addTableModelListener(this);
	}
	
	public Object[][] makeModel() {
		
		if (userWork == null) {
			userWork = UserAdmin.cloneUser();
			defaultUserI = UserAdmin.defaultUserI;
		}
				
		Object[][] u = new Object[userWork.size()][3];
		for (int i=0; i < userWork.size(); i++) {
			// Only the row at defaultUserI is marked true, which makes the check boxes act as a
			// single choice.
			u[i][0] = new Boolean (i == defaultUserI);
			u[i][1] = userWork.elementAt(i).name;
			u[i][2] = userWork.elementAt(i).description;
		}
		
		return u;
	}
	public void addUser(LoginUser user) {
		if (workingline==-1)
			userWork.add(user);
		else 
			userWork.setElementAt(user, workingline);
		syncTable();
	}
	public String getName() {
		return "Users";
	}

	/**
	 * Only this writes userWork back; cancelButton leaves the working copy as it is.
	 */
	public void okButton() {
		UserAdmin.saveUsers(userWork, defaultUserI);
	}

	public void cancelButton() {}

	public void load() {}

	public void tableChanged(TableModelEvent e) {
		// Any cell edit, which can only be a tick in column 0, makes the selected row the default,
		// and the rebuild then clears every other tick.
		defaultUserI = jTable1.getSelectedRow();
		syncTable();
	}
}
