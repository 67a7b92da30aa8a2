/*
 * A preferences panel that shows one row per logging level, each with a checkbox deciding whether
 * that level is logged. The flags live in al, and the table is rebuilt from al after every edit.
 * OK shares al with the ActionHandler and saves it as XML to ConfigLog.xml, while either load
 * method reads that file back.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.Dimension;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PrefLog extends JPrefPanel implements TableModelListener
{
	JTable jTable1 = new JTable();

	private ActionHandler ah;

	boolean[] al = new boolean[6];

	private int[] getSeverity()
	{
		int[] severity = new int[0x1C];

		return severity;
	}

	public String getName()
	{
		return "Log";
	}

	PrefLog(ActionHandler ah)
	{
		this.ah = ah;

		JScrollPane scrollPane = new JScrollPane();

		scrollPane.getViewport().add(jTable1);
		scrollPane.setPreferredSize(new Dimension(100,200));


		FormLayout layout = new FormLayout("200,10,190,100");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(scrollPane,4);

		this.add(builder.getPanel());
	}

	public void syncTable()
	{
		// Each call builds a fresh model from al and registers this panel as listener on the new
		// model, so the old model and its listener are dropped.
		jTable1.setModel(new DefaultTableModel(makeModel(), new String[]
		{
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("logthis"),
			ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel")
		}) {
			// The column class is taken from row 0, so column 0 reports Boolean and renders as a
			// checkbox.
			public Class getColumnClass(int c) {
				return getValueAt(0, c).getClass();
			}
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only the flag column can be edited; the level column is read-only.
				return ((columnIndex == 0));
			}
		});
		jTable1.getModel().addTableModelListener(this);
	}

	public Object[][] makeModel()
	{
		// One row per flag, so the six entries of al give six rows, each paired with the gravity
		// entry of the same index.
		Object[][] model = new Object[al.length][3];
		for(int i=0;i<al.length;i++)
		{
			model[i][0] = al[i];
			model[i][1] = ActionHandler.gravity[i];
		}
		return model;
	}

	public void okButton()
	{
		// This hands over the array itself, so later toggles of al also reach ah.allog until al is
		// replaced.
		ah.allog = al;

		try
		{
			XMLEncoder e =
				new XMLEncoder(
					new BufferedOutputStream(
						new FileOutputStream(ConfigFile.defPath+"ConfigLog.xml")));

			e.writeObject(al);
			e.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public void cancelButton()
	{

	}

	public static void load(ActionHandler ah)
	{
		try
		{
			XMLDecoder d = new XMLDecoder(
			new BufferedInputStream(
				new FileInputStream(ConfigFile.defPath+"ConfigLog.xml")));
			// Fills the handler's flags straight from the file without building any table.
			ah.allog = (boolean[])d.readObject();
			d.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void load()
	{
		try
		{
			XMLDecoder d = new XMLDecoder(
				new BufferedInputStream(
					new FileInputStream(ConfigFile.defPath+"ConfigLog.xml")));
			al = (boolean[])d.readObject();
			syncTable();
			ah.allog = al;
			d.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to six unset flags so the table still shows a row per level.
			al = new boolean[6];
			syncTable();
		}
	}

	public void tableChanged(TableModelEvent e)
	{
		// The edited row is taken from the table selection rather than the event; its flag is
		// flipped and the table rebuilt from al.
		al[jTable1.getSelectedRow()] = !al[jTable1.getSelectedRow()];
		syncTable();
	}
}
