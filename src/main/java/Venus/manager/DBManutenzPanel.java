/*
 * Swing panel that lists maintenance entries in a table backed by a DBManutenzione model and
 * offers Add and Delete buttons beneath it. Add opens a DBMaNewentry dialog given this panel;
 * Delete removes the selected row's entry from the model's static db collection. Every change ends
 * in setView, which reapplies the current view and fires a table structure change. The table only
 * receives the model, and the model's background thread only starts, when load is called. Margins
 * scale with the screen size measured once during construction.
 */
package Venus.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DBManutenzPanel extends JPanel {
	/**
	 * Owned per panel, but the db and view collections it is read through here are static, so all
	 * instances share them.
	 */
	private DBManutenzione model = new DBManutenzione();
	
	// component fields
	private JScrollPane tableview1;
	private JTable tableview1Content;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel5;
	private JPanel panel4;

	// settings
	private static final double ASPECT_RATIO = 4.0/3.0;
	private static final double SCREEN_AREA_RATIO = 0.1;

	// locale texts
	private String titleText;

	// translation layer
	private int screenSize;
	private double pixelAspectRatio;

	// window size
	private Dimension windowSize;

	// constructor code
	public DBManutenzPanel() {
		initialize();
		setLayout(new BorderLayout());
		add(panel1, BorderLayout.CENTER);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the selected row indexes the filtered view, not the whole db
				int row = tableview1Content.getSelectedRow();
				// getSelectedRow gives -1 with no selection; nothing is removed then, but the view
				// is still refreshed.
				if (row >= 0) {
					DBManutenzione.db.remove(DBManutenzione.view.elementAt(row));
				}
				setView(model.currentView);
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DBMaNewentry(DBManutenzPanel.this).show();
			}
		});
	}

	public void setView(SnmpTreeNode view) {
		model.setView(view);
		// A structure change makes the table rebuild its columns as well as its rows after the
		// view changes.
		model.fireTableStructureChanged();
	}

	public void removeEntry(SnmpTreeNode node) {
		model.removeEntry(node);
		setView(model.currentView);
	}

	public void addEntry(SnmpTreeNode node, GregorianCalendar date, int frequency) {
		model.addEntry(node, date, frequency);
		setView(model.currentView);
	}

	private String getLocalizedText(String text) {
		// The title is a fixed string; Add and Delete come from the ups bundle and every other key
		// from ManagerBundle, so a missing key throws MissingResourceException.
		if (text.equals("Title")) return "PowerNETGuard";
		if (text.equals("Add")) return ResourceBundle.getBundle("i18n/ups").getString(text);
		if (text.equals("Delete")) return ResourceBundle.getBundle("i18n/ups").getString(text);
		return ResourceBundle.getBundle("i18n/ManagerBundle").getString(text);
	}

	public void load() {
		model.load();
		// Until this runs the table shows its default empty model.
		tableview1Content.setModel(model);
		// The model is a Runnable and runs on its own thread alongside the Swing event thread.
		Thread t = new Thread(model);
		t.start();
	}

	public void save() {
		model.save();
	}

	private void initialize() {
		titleText = getLocalizedText("Title");

		// Must come before sizing and layout, because calculateWindowSize and translateMargins
		// read screenSize and pixelAspectRatio.
		calculateScreenSize();
		calculateWindowSize();

		createComponents();
		initComponents();
		layoutComponents();
	}

	private void createComponents() {
		panel1 = new JPanel();
		tableview1Content = new JTable();
		tableview1 = new JScrollPane(tableview1Content);
		panel2 = new JPanel();
		panel5 = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		panel4 = new JPanel();
	}

	private void initComponents() {
		panel1.setLayout(new GridBagLayout());
		panel2.setLayout(new GridBagLayout());
		// Zero-size spacers with horizontal weight 1.0 take the spare width on both sides and so
		// centre the buttons.
		panel5.setPreferredSize(new Dimension(0, 0));
		okButton.setText(getLocalizedText("Add"));
		cancelButton.setText(getLocalizedText("Delete"));
		panel4.setPreferredSize(new Dimension(0, 0));
	}

	private void layoutComponents() {
		// Only the table row has vertical weight, so it takes all extra height while the button
		// row keeps its natural height.
		panel1.add(tableview1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(2, 2, 2, 2),
				0, 0));
		panel1.add(panel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(0, 0, 0, 0),
				0, 0));
		panel2.add(panel5, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(0, 0, 0, 0),
				0, 0));
		panel2.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(2, 2, 2, 2),
				0, 0));
		panel2.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(2, 2, 2, 2),
				0, 0));
		panel2.add(panel4, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				translateMargins(0, 0, 0, 0),
				0, 0));
	}

	private void calculateScreenSize() {
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		// Width of the largest 4:3 area that fits the screen: 1920x1080 gives min(1440, 1920) =
		// 1440; 1280x1024 gives min(1365, 1280) = 1280.
		screenSize = Math.min(screenDim.height * 4 / 3, screenDim.width);
		pixelAspectRatio = 1.0;
		if ((screenDim.height == 1024)&&(screenDim.width == 1280))
			pixelAspectRatio = 16.0 / 15.0;
	}

	private Insets translateMargins(int top, int left, int bottom, int right) {
		// Margins are in thousandths of screenSize rounded to nearest: with 1440, a margin of 2
		// gives (2880 + 500) / 1000 = 3 pixels. Vertical values are multiplied and horizontal ones
		// divided by the pixel aspect ratio.
		int topPixels = ((int) ((((screenSize * top)+500)/1000) * pixelAspectRatio ));
		int bottomPixels = ((int) ((((screenSize * bottom)+500)/1000) * pixelAspectRatio ));
		int leftPixels = ((int) ((((screenSize * left)+500)/1000) / pixelAspectRatio ));
		int rightPixels = ((int) ((((screenSize * right)+500)/1000) / pixelAspectRatio ));
		return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
	}

	private void calculateWindowSize() {
		// A 4:3 rectangle covering 10% of screenSize squared: with 1440 and ratio 1.0, width is
		// 1440 * sqrt(0.1333) = 525 and height 1440 * sqrt(0.075) = 394.
		int width = ((int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO) / pixelAspectRatio));
		int height = ((int) (screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO) * pixelAspectRatio));
		windowSize = new Dimension(width, height);
	}

	// nested class
	private static class CustomSeparator extends JComponent {
		public CustomSeparator( int orientation ) {
			setLayout( new GridBagLayout() );
			// The separator stretches only along its own orientation, so it keeps its thin natural
			// thickness across it.
			int o = (orientation == SwingConstants.HORIZONTAL ? GridBagConstraints.HORIZONTAL : GridBagConstraints.VERTICAL);
			add( new JSeparator(orientation), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, o, new Insets(0,0,0,0), 0, 0 ) );
		}
	}
}
