/*
 * The main window of the SNMP manager: a menu, an address bar with web and trap status, the device
 * tree, a card panel showing either a folder's map or the device tabs, and bottom tabs for the
 * log, the device list and the alarms. The tree lives in the static userDisplayedTree in two
 * models: the true root, and the model shown to the logged-in user. It is read from and written to
 * a text tree file. UPSnmp, attached by setManager, calls changeObject when a device is to be
 * shown, then feeds readings through the many setters. Most setters store the value on the node
 * from getSelected and update a pane only when that node is the one shown. A one-second timer
 * repaints the views and follows the reading progress.
 */
package Venus.manager;

import Io.IRMSComponent;
import Io.IRMSNMPManager;

import Venus.UPSnmp;

import com.galberio.SNMP.SMI;
import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.EventLogView2;
import com.galberio.graph.MapPane;
import com.galberio.graph.SchemePane;
import com.galberio.graph.StandardPane;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.JPrefPanel;
import com.galberio.swing.LoginUser;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;

/**
 * Main window of PowerNETGuard: the device tree, the map of the selected folder or the view of
 * the selected device, the log, the device list and the alarm messages.
 */
public class ManagerUI extends UpsApp implements ManagerGui {

	// separatore dei campi nel file dell'albero, lo stesso di SnmpTreeNode.nodeToString()
	private static final String SEPARATOR = "\002";
	/**
	 * Written as the first line by saveTree. loadSelectedTree skips that line without checking it.
	 */
	private static final String TREE_HEADER = "<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>";

	/**
	 * Static so the static findNodes(String) and listTree can reach the tree. It is shared by
	 * everything that imports this class.
	 */
	public static UserDisplayedTree userDisplayedTree = new UserDisplayedTree();
	public static EventLogView2 eventlog;
	public static LoginUser user;
	public static boolean popupAlways;
	// 0 = messages in the panel only, 1 = blocking popup, 2 = non-blocking popup
	static int pyro;

	public JTree jtreeNav;
	public boolean commlost;
	public int loadingProgress;
	public int timeout;

	private ResourceBundle loc;
	private UPSnmp manager;
	/**
	 * The node whose map or device view is on screen, set only by changeObject. shown() compares
	 * against it, so readings for any other node are stored but not displayed.
	 */
	private SnmpTreeNode visualized;
	private boolean mapVisible;
	/**
	 * True from changeObject until the shown node's percent reaches 100 or stopWaiting is called.
	 * While it is true, refresh moves the progress bar.
	 */
	private boolean waiting;
	/**
	 * Set by modifiedTree and cleared by setTree and a successful saveTree. exit offers to save
	 * only when it is set.
	 */
	private boolean modified;
	/**
	 * The path last loaded or saved. It preselects the save dialog, and rememberTree stores it as
	 * the tree to load at the next start.
	 */
	private String treeFile;

	private MapPane map;
	private CommPanel commPanel;
	private StandardPane upsPane;
	private IRMSStandardPane irmsPane;
	private SensorPane sensorPane;
	private GraphPane graphPane;
	private ControlPane controlPane;
	private DBManutenzPanel maintenance;
	private JTextArea logArea;
	private JTextField addressBar;
	private JLabel webStatus;
	private JLabel trapStatus;
	private JLabel idManufacturer, idModel, idUpsSoftware, idAgentSoftware, idName, idAttached, idOutputCurrent;
	private JPanel viewPanel;
	private JPanel deviceCards;
	private JTabbedPane bottomTabs;
	private JScrollPane alarmScroll;
	private JTable listTable;
	/**
	 * listModel keeps this very Vector, so updateList refills it in place instead of replacing it.
	 */
	private Vector<SnmpTreeNode> nodeList = new Vector<SnmpTreeNode>();
	private SnmpTableModel listModel;
	/**
	 * Newest alarm first, because message inserts at index 0.
	 */
	private Vector<SnmpAlarmTableType> alarmList = new Vector<SnmpAlarmTableType>();
	private SnmpAlarmTables alarmModel;

	/**
	 * Order matters here. The ini defaults are read first, because defaulttree comes from them.
	 * The components are built before any tree is set, because setTree uses jtreeNav, map and
	 * listModel. An empty root folder is installed so a tree exists even when no default tree is
	 * configured or loading it fails.
	 */
	public ManagerUI() {
		super(UPSnmp.appName + " " + UPSnmp.release);
		try {
			// A missing or unreadable jupsmon.ini only prints its stack trace, and the window
			// opens anyway.
			ConfigFile cfj = new ConfigFile("jupsmon.ini");
			loadCommonDefaults(cfj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loc = ResourceBundle.getBundle("i18n/ManagerBundle");
		setIconImage(Toolkit.getDefaultToolkit().getImage(UPSnmp.class.getResource("img/UPSnmp.gif")));
		eventlog = new EventLogView2();
		initComponents();
		// setTree skips refreshConnectionsWithDevices here, because manager is still null in the
		// constructor.
		setTree(newFolder("Network:", null, SnmpTreeNode.OBJ_FOLDERROOT));
		if (defaulttree != null && !defaulttree.equals("")) {
			try {
				loadSelectedTree(defaulttree);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Swing's Timer fires on the event thread, so refresh can touch components directly. The
		// timer is never stopped.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		}).start();
	}

	private void initComponents() {
		ResourceBundle ups = ResourceBundle.getBundle("i18n/ups");

		// menu
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu(ups.getString("File"));
		JMenuItem mi = new JMenuItem(loc.getString("opentree"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openTree();
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("savetree"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveTree();
			}
		});
		menu.add(mi);
		menu.addSeparator();
		mi = new JMenuItem(ups.getString("Exit"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		menu.add(mi);
		menuBar.add(menu);

		menu = new JMenu(ups.getString("Edit"));
		mi = new JMenuItem(loc.getString("new"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewUps n = new NewUps(ManagerUI.this);
				n.pack();
				n.setLocationRelativeTo(ManagerUI.this);
				n.setVisible(true);
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("newfolder"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nuovaCartella(selectedFolder());
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("pop5"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// deleteNodo refuses to remove the displayed root, so deleting with the root
				// selected does nothing.
				if (jtreeNav.getSelectionPath() != null)
					deleteNodo((SnmpTreeNode) jtreeNav.getSelectionPath().getLastPathComponent());
			}
		});
		menu.add(mi);
		menu.addSeparator();
		mi = new JMenuItem(loc.getString("properties"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jtreeNav.getSelectionPath() == null) return;
				SnmpTreeNode node = (SnmpTreeNode) jtreeNav.getSelectionPath().getLastPathComponent();
				// Folders have no property dialog; only device nodes open one.
				if (node.isDummy()) return;
				PropertyDialog d = new PropertyDialog(ManagerUI.this, true);
				d.setNode(node);
				d.setLocationRelativeTo(ManagerUI.this);
				d.setVisible(true);
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("conset"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// controlPane is created only in setManager, so this item needs the manager to be
				// attached first.
				Framer.center(controlPane, 410, 200);
				controlPane.setVisible(true);
			}
		});
		menu.add(mi);
		menuBar.add(menu);

		menu = new JMenu(loc.getString("tools"));
		mi = new JMenuItem(loc.getString("preferences"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				preferences();
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("mainteinance"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One DBManutenzPanel instance is moved into a new dialog each time. Its data is
				// saved when that dialog is closing.
				JDialog d = new JDialog(ManagerUI.this, loc.getString("mainteinance"));
				maintenance.setView(selectedFolder());
				d.getContentPane().add(maintenance);
				d.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						maintenance.save();
					}
				});
				Framer.center(d, 500, 400);
				d.setVisible(true);
			}
		});
		menu.add(mi);
		mi = new JMenuItem(ups.getString("eventlog"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDialog d = new JDialog(ManagerUI.this, ResourceBundle.getBundle("i18n/ups").getString("eventlog"));
				d.getContentPane().add(eventlog);
				Framer.center(d, 700, 450);
				d.setVisible(true);
			}
		});
		menu.add(mi);
		mi = new JMenuItem(loc.getString("openrecord"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				ExampleFileFilter filter = new ExampleFileFilter();
				filter.addExtension("log");
				filter.setDescription(loc.getString("upstree"));
				chooser.setFileFilter(filter);
				if (chooser.showOpenDialog(ManagerUI.this) == JFileChooser.APPROVE_OPTION)
					manager.loadrecord(chooser.getSelectedFile());
			}
		});
		menu.add(mi);
		menuBar.add(menu);

		menu = new JMenu(ups.getString("Help"));
		mi = new JMenuItem(ups.getString("About"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// nodeList counts devices only, not folders.
				new AboutWindow(UpsApp.personalization, ManagerUI.this, UPSnmp.release, nodeList.size()).setVisible(true);
			}
		});
		menu.add(mi);
		menuBar.add(menu);
		setJMenuBar(menuBar);

		// address bar and services
		addressBar = new JTextField();
		addressBar.setEditable(false);
		webStatus = new JLabel(" WEB ");
		webStatus.setForeground(Color.gray);
		trapStatus = new JLabel(" SNMP trap ");
		trapStatus.setForeground(Color.gray);
		JPanel services = new JPanel();
		services.add(webStatus);
		services.add(trapStatus);
		JPanel north = new JPanel(new BorderLayout());
		north.add(addressBar, BorderLayout.CENTER);
		north.add(services, BorderLayout.EAST);

		// device tree
		jtreeNav = new JTree((TreeModel) null);
		// Devices show their own treeIcon. The root folder shows the world icon. Other folders
		// take the colour of the worst state below them: red before yellow, then green or blue
		// when all is well, with an open or closed variant for each colour.
		jtreeNav.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				SnmpTreeNode n = (SnmpTreeNode) value;
				if (!n.isDummy()) setIcon(n.treeIcon);
				else if (n.getParent() == null) setIcon(SnmpTreeNode.world);
				else if (n.containsRed()) setIcon(expanded ? SnmpTreeNode.redopenfolder : SnmpTreeNode.redmark);
				else if (n.containsYellow()) setIcon(expanded ? SnmpTreeNode.yellowopenfolder : SnmpTreeNode.yellowmark);
				else if (UPSnmp.USE_GREEN_FOR_OK) setIcon(expanded ? SnmpTreeNode.greenopenfolder : SnmpTreeNode.greenmark);
				else setIcon(expanded ? SnmpTreeNode.blueopenfolder : SnmpTreeNode.bluemark);
				return this;
			}
		});
		jtreeNav.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Clearing the selection gives a null path, which is ignored.
				if (e.getNewLeadSelectionPath() != null)
					select((SnmpTreeNode) e.getNewLeadSelectionPath().getLastPathComponent());
			}
		});

		// map and device views
		map = new MapPane();
		upsPane = new StandardPane(StandardPane2.Type.MONOMONO, UpsApp.personalization, new SchemePane());
		irmsPane = new IRMSStandardPane();
		sensorPane = new SensorPane();
		graphPane = new GraphPane();
		maintenance = new DBManutenzPanel();

		JPanel ident = new JPanel(new GridLayout(0, 4, 10, 2));
		ident.setBorder(new TitledBorder(loc.getString("identdata")));
		ident.add(new JLabel(loc.getString("upsman")));
		ident.add(idManufacturer = new JLabel());
		ident.add(new JLabel(loc.getString("model")));
		ident.add(idModel = new JLabel());
		ident.add(new JLabel(loc.getString("firmver")));
		ident.add(idUpsSoftware = new JLabel());
		ident.add(new JLabel(loc.getString("agsw")));
		ident.add(idAgentSoftware = new JLabel());
		ident.add(new JLabel(loc.getString("nam")));
		ident.add(idName = new JLabel());
		ident.add(new JLabel(loc.getString("attdev")));
		ident.add(idAttached = new JLabel());
		ident.add(new JLabel(loc.getString("Output")));
		ident.add(idOutputCurrent = new JLabel());
		JPanel upsView = new JPanel(new BorderLayout());
		upsView.add(ident, BorderLayout.NORTH);
		upsView.add(upsPane, BorderLayout.CENTER);

		// Holds two cards, "ups" and "irms". changeObject picks one of them from the node's
		// objectType.
		deviceCards = new JPanel(new CardLayout());
		deviceCards.add(new JScrollPane(upsView), "ups");
		deviceCards.add(new JScrollPane(irmsPane), "irms");
		JTabbedPane deviceTabs = new JTabbedPane();
		deviceTabs.addTab(loc.getString("view"), deviceCards);
		deviceTabs.addTab(loc.getString("sensor"), new JScrollPane(sensorPane));
		deviceTabs.addTab(loc.getString("record"), graphPane);

		// Holds two cards, "map" and "device". showMap and showDevice switch between them and keep
		// mapVisible in step.
		viewPanel = new JPanel(new CardLayout());
		viewPanel.add(map, "map");
		viewPanel.add(deviceTabs, "device");

		// log, device list and alarm messages
		logArea = new JTextArea();
		logArea.setEditable(false);
		listModel = new SnmpTableModel(nodeList, this);
		listTable = new JTable(listModel);
		// Color cells only paint their background and show no text.
		listTable.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setBackground((Color) value);
			}
		});
		// SnmpTableModel puts "*" + status (and "-" on timeout) before the texts of a node already read
		listTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				String s = (String) value;
				// The status prefix is removed before display. Examples: "*3Name" has no dash at
				// index 2, so substring(2) gives "Name". "*3-Name" has one, so substring(3) gives
				// "Name".
				if (s.startsWith("*")) s = s.substring(s.startsWith("-", 2) ? 3 : 2);
				setText(s);
			}
		});
		listTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click asks the manager to read and show that device first.
				if (e.getClickCount() == 2 && listTable.getSelectedRow() >= 0)
					manager.prioritySelect(listModel.getSelectedRielloNode(listTable.getSelectedRow()), false);
			}
		});
		alarmModel = new SnmpAlarmTables(alarmList, this);
		alarmScroll = new JScrollPane(new JTable(alarmModel));
		bottomTabs = new JTabbedPane();
		bottomTabs.addTab(loc.getString("log"), new JScrollPane(logArea));
		bottomTabs.addTab(ups.getString("Devices"), new JScrollPane(listTable));
		bottomTabs.addTab(loc.getString("Alarm"), alarmScroll);
		commPanel = new CommPanel(this);
		// The progress bar stays hidden until refresh finds a device being read.
		commPanel.SetProgressState(false);
		JPanel south = new JPanel(new BorderLayout());
		south.add(commPanel, BorderLayout.NORTH);
		south.add(bottomTabs, BorderLayout.CENTER);

		JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jtreeNav), viewPanel);
		top.setDividerLocation(250);
		JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, south);
		// A weight of 0.75 gives the tree and map three quarters of any extra height.
		all.setResizeWeight(0.75);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(all, BorderLayout.CENTER);

		// The close button goes through exit(), so the rights check and the save prompt apply
		// there too.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	// ---------------------------------------------------------------- tree file

	/**
	 * Loads a tree file: the header line, the map of the root, then one line per node as
	 * CSVImporter writes it: as many dots as the node's path is long, then the fields of
	 * SnmpTreeNode.nodeToString() (or the older 15 fields) separated by SEPARATOR.
	 */
	public void loadSelectedTree(String file) throws IOException {
		// The whole file is read into one array sized by the file length. The loop is needed
		// because a single read may return fewer bytes.
		FileInputStream in = new FileInputStream(file);
		byte[] b = new byte[(int) new File(file).length()];
		int n = 0;
		while (n < b.length) n += in.read(b, n, b.length - n);
		in.close();
		// Lines are split on \n only. A \r left by CRLF files is stripped from each node line
		// below.
		String[] lines = new String(b, "UTF-8").split("\n");
		SnmpTreeNode root = newFolder("Network:", lines.length > 1 ? lines[1].trim() : null, SnmpTreeNode.OBJ_FOLDERROOT);
		// levels[d] is the last node read at depth d. Index 0 is unused and index 1 is the root,
		// because the root's direct children are written with two dots.
		Vector<SnmpTreeNode> levels = new Vector<SnmpTreeNode>();
		levels.setSize(2);
		levels.set(1, root);
		for (int i = 2; i < lines.length; i++) {
			String[] f = lines[i].replace("\r", "").split(SEPARATOR, -1);
			// Lines with fewer than 16 fields are skipped. These include blank lines and the line
			// holding only SEPARATOR that saveTree writes after the map image.
			if (f.length < 16) continue;
			int depth = f[0].length();
			SnmpTreeNode parent = root;
			// The depth is the dot count. Example: "..." gives depth 3, so the parent is
			// levels[2], the last two-dot node. A depth whose parent level is missing attaches the
			// node to the root instead of failing.
			if (depth > 1 && depth - 1 < levels.size() && levels.get(depth - 1) != null) parent = levels.get(depth - 1);
			SnmpTreeNode node = parseNode(f);
			parent.add(node);
			// The vector grows to fit the depth, the node is stored, and the vector is cut back to
			// depth+1. Deeper nodes from a previous branch are dropped, so a later deeper line can
			// never attach to a stale node from another branch.
			levels.setSize(Math.max(levels.size(), depth + 1));
			levels.set(depth, node);
			levels.setSize(depth + 1);
		}
		// treeFile is set only after every line has parsed. setTree then replaces both models and
		// clears modified.
		treeFile = file;
		setTree(root);
	}

	/**
	 * f[0] holds the dots. Lines with 26 or more fields carry percentX and percentY at f[8] and
	 * f[9], which shifts the later fields by k=2. Example: the second constructor argument is
	 * f[15] in a shorter line and f[17] in a longer one. The SNMPv3 settings at f[18] to f[25]
	 * exist only in the longer lines; shorter ones get v1 with no authentication or privacy. A
	 * non-numeric field throws NumberFormatException, which aborts the whole load.
	 */
	private SnmpTreeNode parseNode(String[] f) {
		boolean v3 = f.length >= 26;
		int k = v3 ? 2 : 0; // percentX and percentY are only in the newer lines
		float percentX = v3 ? Float.parseFloat(f[8]) : 0;
		float percentY = v3 ? Float.parseFloat(f[9]) : 0;
		return new SnmpTreeNode(f[1], f[15 + k], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), null, f[5],
				Integer.parseInt(f[6]), Integer.parseInt(f[7]), percentX, percentY,
				Integer.parseInt(f[8 + k]), Integer.parseInt(f[9 + k]), Integer.parseInt(f[10 + k]), Integer.parseInt(f[11 + k]),
				f[12 + k], f[13 + k], Integer.parseInt(f[14 + k]),
				v3 ? f[18] : SnmpTreeNode.SNMP_VERSION_V1, v3 ? f[19] : SMI.USERNAME,
				v3 ? f[20] : SnmpTreeNode.SNMP_AUTHTYPE_NONE, v3 ? f[21] : "",
				v3 ? f[22] : SnmpTreeNode.SNMP_PRIVTYPE_NONE, v3 ? f[23] : "",
				v3 ? f[24] : "", v3 ? f[25] : "");
	}

	/** Writes the whole tree in the format loadSelectedTree reads. */
	public void saveTree(String file) throws IOException {
		// The save starts from the true root, so the whole tree is written even while a user sees
		// only their home folder.
		SnmpTreeNode root = getTrueRootNode();
		StringBuffer sout = new StringBuffer(TREE_HEADER + "\n");
		sout.append(root.img + "\n");
		sout.append(SEPARATOR);
		Enumeration<SnmpTreeNode> e = root.preorderEnumeration();
		// The root is not written as a node line; only its map image is, on the line above.
		e.nextElement(); // the root is the map line above
		while (e.hasMoreElements()) {
			SnmpTreeNode n = e.nextElement();
			sout.append('\n');
			// getPath() counts the root, so a direct child of the root gets two dots. This matches
			// the depth that loadSelectedTree uses to find the parent.
			for (int i = 0; i < n.getPath().length; i++) sout.append('.');
			sout.append(SEPARATOR);
			sout.append(n.nodeToString());
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(sout.toString().getBytes("UTF-8"));
		out.close();
		treeFile = file;
		// modified is cleared only after the write succeeded. An exception leaves it set.
		modified = false;
	}

	/**
	 * A folder is an SnmpTreeNode with fixed values: "dummy", ports 161 and 162, communities
	 * public and private, SNMP v1 with no authentication or privacy. The caller's objectType tells
	 * the root from an ordinary folder.
	 */
	private SnmpTreeNode newFolder(String name, String img, int objectType) {
		return new SnmpTreeNode(name, "", "dummy", 161, 162, null, img, 0, 0, 0f, 0f, 0, 0, 0, 0, "public", "private",
				objectType, SnmpTreeNode.SNMP_VERSION_V1, SMI.USERNAME, SnmpTreeNode.SNMP_AUTHTYPE_NONE, "",
				SnmpTreeNode.SNMP_PRIVTYPE_NONE, "", "", "");
	}

	/**
	 * The true root model and the displayed model are set to the same new model. setUser may then
	 * narrow the displayed model to the logged-in user's home folder.
	 */
	private void setTree(SnmpTreeNode root) {
		DefaultTreeModel model = new DefaultTreeModel(root);
		userDisplayedTree.setRootJTree(model);
		userDisplayedTree.setDisplayedJTree(model);
		jtreeNav.setModel(model);
		map.setArea(root, model);
		showMap();
		updateAddress(root);
		updateList(root);
		modified = false;
		if (user != null) setUser(user);
		if (manager != null) refreshConnectionsWithDevices();
	}

	private ExampleFileFilter treeFilter() {
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("tree");
		filter.setDescription(loc.getString("treefiles"));
		return filter;
	}

	private void openTree() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(treeFilter());
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			loadSelectedTree(chooser.getSelectedFile().getAbsolutePath());
			rememberTree();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), UPSnmp.appName, JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean saveTree() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(treeFilter());
		if (treeFile != null) chooser.setSelectedFile(new File(treeFile));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return false;
		String file = chooser.getSelectedFile().getAbsolutePath();
		// ".tree" is appended when the chosen name lacks it.
		if (!file.endsWith(".tree")) file += ".tree";
		try {
			saveTree(file);
			rememberTree();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), UPSnmp.appName, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	// the tree opened or saved last is loaded at the next start
	private void rememberTree() throws IOException {
		defaulttree = treeFile;
		ConfigFile cf = new ConfigFile("jupsmon.ini");
		cf.setProperty("Java common", "defaulttree", defaulttree);
		cf.save("jupsmon.ini", " Java section");
	}

	private void exit() {
		ResourceBundle ups = ResourceBundle.getBundle("i18n/ups");
		// A user who is not an admin cannot exit unless UPSnmp.allowNonAdminUserExitProgram is
		// set. With no user logged in, exit is allowed.
		if (user != null && !user.isAdmin && !UPSnmp.allowNonAdminUserExitProgram) {
			JOptionPane.showMessageDialog(this, loc.getString("youdont"), UPSnmp.appName, JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (modified) {
			int r = JOptionPane.showConfirmDialog(this, ups.getString("wantsave"), UPSnmp.appName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Cancel, or closing the dialog, keeps the program running. Yes saves first, and a
			// cancelled or failed save also keeps it running.
			if (r != JOptionPane.YES_OPTION && r != JOptionPane.NO_OPTION) return;
			if (r == JOptionPane.YES_OPTION && !saveTree()) return;
		} else if (JOptionPane.showConfirmDialog(this, ups.getString("areyousure"), UPSnmp.appName, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		// UPSnmp.stop runs before the JVM is ended.
		UPSnmp.stop();
		System.exit(0);
	}

	private void preferences() {
		ActionHandler ah = UPSnmp.ah;
		JPrefDialog pref = new JPrefDialog(this, loc.getString("preferences"));
		Vector<JPrefPanel> panels = new Vector<JPrefPanel>();
		panels.add(new PrefService());
		panels.add(new PrefAlarms(ah));
		panels.add(new PrefEmail(ah, userDisplayedTree));
		panels.add(new PrefSMS(ah));
		panels.add(new PrefScript(ah));
		panels.add(new PrefSound(ah));
		panels.add(new PrefLog(ah));
		panels.add(new PrefUsers());
		panels.add(new PrefAutoWalk());
		panels.add(new PrefIconset());
		panels.add(new PrefLang());
		panels.add(new PrefLookAndFeel());
		panels.add(new PrefSSNMP());
		panels.add(new PrefWAP());
		panels.add(new PrefWEB());
		pref.addJPrefPanels(panels);
		// Each panel is filled from the current settings before the dialog is shown.
		// PrefService.load(true) runs once setVisible returns.
		pref.load();
		pref.pack();
		Framer.center(pref, pref.getWidth(), pref.getHeight());
		pref.setVisible(true);
		PrefService.load(true);
	}

	// ---------------------------------------------------------------- tree and map

	private DefaultTreeModel treeModel() {
		// Edits made through this model reach the nodes shared with the true tree. Its listeners
		// are those of the displayed model.
		return userDisplayedTree.getDisplayedJTree();
	}

	// the folder selected in the tree, or the folder of the selected device
	private SnmpTreeNode selectedFolder() {
		// With nothing selected, the displayed root is used. A selected device gives its parent
		// folder.
		TreePath p = jtreeNav.getSelectionPath();
		if (p == null) return getDisplayedRootNode();
		SnmpTreeNode n = (SnmpTreeNode) p.getLastPathComponent();
		if (!n.isDummy()) n = (SnmpTreeNode) n.getParent();
		return n;
	}

	/**
	 * A folder's map is shown at once. Every node, folder or device, is then passed to
	 * prioritySelect, except the node already visualized.
	 */
	private void select(SnmpTreeNode node) {
		if (node.isDummy()) {
			map.setArea(node, treeModel());
			showMap();
			updateAddress(node);
		}
		// a device just shown by UPSnmp.prioritySelect is not selected again
		if (manager != null && node != visualized) manager.prioritySelect(node, false);
	}

	public DefaultTreeModel getTreeModel() {
		return treeModel();
	}

	public static Vector<SnmpTreeNode> findNodes(String ip) {
		Vector<SnmpTreeNode> v = new Vector<SnmpTreeNode>();
		// Compares getIp() exactly with the string across the whole true tree. listTree below
		// walks only the displayed tree.
		Enumeration<SnmpTreeNode> e = ((SnmpTreeNode) userDisplayedTree.getRootJTree().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			SnmpTreeNode n = e.nextElement();
			if (n.getIp().equals(ip)) v.add(n);
		}
		return v;
	}

	public static Vector<SnmpTreeNode> listTree() {
		Vector<SnmpTreeNode> v = new Vector<SnmpTreeNode>();
		Enumeration<SnmpTreeNode> e = ((SnmpTreeNode) userDisplayedTree.getDisplayedJTree().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) v.add(e.nextElement());
		return v;
	}

	/**
	 * Keeps only those nodes at the address whose port equals portNumber.
	 */
	public Vector<SnmpTreeNode> findNodes(InetAddress ia, int portNumber) {
		Vector<SnmpTreeNode> v = new Vector<SnmpTreeNode>();
		for (SnmpTreeNode n : findNodes(ia)) {
			if (n.port == portNumber) v.add(n);
		}
		return v;
	}

	public Vector<SnmpTreeNode> findNodes(InetAddress ia) {
		Vector<SnmpTreeNode> v = new Vector<SnmpTreeNode>();
		Enumeration<SnmpTreeNode> e = getTrueRootNode().preorderEnumeration();
		while (e.hasMoreElements()) {
			SnmpTreeNode n = e.nextElement();
			if (n.equalsSite(ia)) v.add(n);
		}
		return v;
	}

	public SnmpTreeNode getTrueRootNode() {
		return (SnmpTreeNode) userDisplayedTree.getRootJTree().getRoot();
	}

	public SnmpTreeNode getDisplayedRootNode() {
		return (SnmpTreeNode) userDisplayedTree.getDisplayedJTree().getRoot();
	}

	/** The devices of the tree, for the list, the auto-walk and the WAP pages. */
	public void updateList(SnmpTreeNode root) {
		// Only devices are kept, in preorder, so the list shows them in the order of the tree.
		nodeList.removeAllElements();
		Enumeration<SnmpTreeNode> e = root.preorderEnumeration();
		while (e.hasMoreElements()) {
			SnmpTreeNode n = e.nextElement();
			if (!n.isDummy()) nodeList.add(n);
		}
		listModel.fireTableDataChanged();
	}

	public SnmpTreeNode[] getNodes() {
		return nodeList.toArray(new SnmpTreeNode[nodeList.size()]);
	}

	public void completeWalk(boolean doWalk) {
		// Passes every device in the list to manager.select with the same doWalk flag.
		for (SnmpTreeNode n : getNodes()) manager.select(n, doWalk);
	}

	public boolean isMapVisible() {
		return mapVisible;
	}

	public void showMap() {
		((CardLayout) viewPanel.getLayout()).show(viewPanel, "map");
		mapVisible = true;
	}

	private void showDevice() {
		((CardLayout) viewPanel.getLayout()).show(viewPanel, "device");
		mapVisible = false;
	}

	public void updateAddress(SnmpTreeNode n) {
		addressBar.setText(n.getTreeAddress());
	}

	public void updateAddressBar(String address) {
		addressBar.setText(address);
	}

	public void fakeClickOnRootFolder() {
		jtreeNav.clearSelection();
		// Setting the selection fires the tree listener, which calls select on the root, shows its
		// map and notifies the manager.
		jtreeNav.setSelectionPath(new TreePath(getDisplayedRootNode()));
	}

	public void stopWaiting() {
		waiting = false;
	}

	public void modifiedTree() {
		modified = true;
	}

	public void refreshConnectionsWithDevices() {
		UPSnmp.refreshConnectionsWithDevices();
	}

	/** Opens NewUps to add a device to the folder shown by the map. */
	public void aggiungiNodo(MapPane map) {
		NewUps n = new NewUps(map);
		n.pack();
		n.setLocationRelativeTo(this);
		n.setVisible(true);
	}

	public void addRielloTreeNode(SnmpTreeNode stn) {
		SnmpTreeNode parent = selectedFolder();
		// Inserting through the model makes the tree redraw. The device becomes the last child of
		// the folder that selectedFolder returns.
		treeModel().insertNodeInto(stn, parent, parent.getChildCount());
		modifiedTree();
	}

	public void refreshNodePane(SnmpTreeNode stn) {
		treeModel().nodeStructureChanged(stn.getParent());
		// The map is rebuilt from the node's parent only while the map card is showing.
		if (mapVisible) map.setArea((SnmpTreeNode) stn.getParent(), treeModel());
		refreshConnectionsWithDevices();
	}

	public void nuovaCartella(SnmpTreeNode folder) {
		String name = JOptionPane.showInputDialog(this, loc.getString("newfolder"), loc.getString("newfolder"));
		// Cancel returns null and adds nothing. An empty name is accepted.
		if (name == null) return;
		// Every "/" in the name becomes "-", so folder names never contain a slash.
		SnmpTreeNode f = newFolder(name.replaceAll("/", "-"), null, SnmpTreeNode.OBJ_FOLDER);
		treeModel().insertNodeInto(f, folder, folder.getChildCount());
		map.repaint();
		modifiedTree();
	}

	public void deleteNodo(SnmpTreeNode node) {
		// The displayed root cannot be deleted. Any other node is removed with its whole subtree,
		// and its maintenance entry is dropped and saved at once.
		if (node == getDisplayedRootNode()) return;
		treeModel().removeNodeFromParent(node);
		maintenance.removeEntry(node);
		maintenance.save();
		map.repaint();
		modifiedTree();
		refreshConnectionsWithDevices();
	}

	public void blockGUI(boolean selected) {
		jtreeNav.setEnabled(!selected);
		map.setEnabled(!selected);
	}

	/** Repaints tree, map and list; shows the walk of the device being shown. */
	public void refresh() {
		jtreeNav.repaint();
		map.repaint();
		listTable.repaint();
		// Progress is read from the visualized node on each tick. Example: percent 40 sets the bar
		// to 40 and keeps waiting. Percent 100 clears waiting, so the same tick hides the bar.
		if (waiting && visualized != null) {
			loadingProgress = visualized.percent;
			commPanel.setValue(loadingProgress);
			if (loadingProgress >= 100) waiting = false;
		}
		commPanel.SetProgressState(waiting);
	}

	// ---------------------------------------------------------------- manager, user, services

	public void setManager(UPSnmp upSnmp) {
		manager = upSnmp;
		map.setManager(upSnmp);
		graphPane.setManager(upSnmp);
		// controlPane exists only from here on. A maintenance load failure only prints its stack
		// trace.
		controlPane = new ControlPane(upSnmp);
		try {
			maintenance.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UPSnmp getManager() {
		return manager;
	}

	/** Logs the user in: the tree shown starts at the user's home folder. */
	public void setUser(LoginUser login) {
		user = login;
		// A null login clears the current user but leaves the displayed tree as it is.
		if (login == null) return;
		// The home folder is looked up in userDisplayedTree. When it is not found, the true root
		// is used.
		SnmpTreeNode home = userDisplayedTree.getNode(login.homeFolder);
		if (home == null) home = getTrueRootNode();
		if (home != getDisplayedRootNode()) {
			// The true root reuses the root model. Any other home folder gets a new model rooted
			// at it, which shares its nodes with the full tree. Nothing changes when the home
			// folder is already displayed.
			DefaultTreeModel model = home == getTrueRootNode() ? userDisplayedTree.getRootJTree() : new DefaultTreeModel(home);
			userDisplayedTree.setDisplayedJTree(model);
			jtreeNav.setModel(model);
			map.setArea(home, model);
			showMap();
			updateAddress(home);
		}
	}

	public static void enablePyro(int i) {
		pyro = i;
	}

	public void setWebserverStatus(boolean on) {
		webStatus.setForeground(on ? new Color(0, 128, 0) : Color.red);
	}

	public void setTrapListenerStatus(boolean on) {
		trapStatus.setForeground(on ? new Color(0, 128, 0) : Color.red);
	}

	public void log(String s) {
		logArea.append(s + "\n");
	}

	public void setLog() {
		graphPane.setLog();
	}

	/** An alarm message: into the alarm table and the message panel, and a popup as the preferences say. */
	public void message(String title, String text) {
		// The alarm goes first into the table and the message panel. pyro then decides the popup:
		// 0 none, 1 a modal dialog that blocks the caller, 2 a dialog that does not block.
		String date = DateFormat.getDateTimeInstance().format(new Date());
		alarmList.insertElementAt(new SnmpAlarmTableType(date, title, text), 0);
		alarmModel.fireTableDataChanged();
		commPanel.showMessage(title, date, text);
		if (pyro == 1) {
			JOptionPane.showMessageDialog(this, title + "\n" + text, UPSnmp.appName, JOptionPane.WARNING_MESSAGE);
		} else if (pyro == 2) {
			JDialog d = new JOptionPane(title + "\n" + text, JOptionPane.WARNING_MESSAGE).createDialog(this, UPSnmp.appName);
			d.setModal(false);
			d.setVisible(true);
		}
	}

	public void messageInfo(String title, String text) {
		commPanel.showMessageInfo(title, DateFormat.getDateTimeInstance().format(new Date()), text);
	}

	public void CommPanel_ClearMessage() {
		commPanel.clearMessage();
	}

	public void showAlarmTable() {
		bottomTabs.setSelectedComponent(alarmScroll);
	}

	// ---------------------------------------------------------------- traps

	public void trapMessageStep1(String from, String oid, String variable) {
		// The trap is logged once and then passed to the manager once for each node at that agent
		// address.
		log(from + " " + oid + ": " + variable);
		for (SnmpTreeNode n : nodesAt(from)) manager.trapMessageStep2(n, from, oid, variable);
	}

	public void onBattery(String s, Number o, Number i) {
		for (SnmpTreeNode n : nodesAt(s)) {
			// Each node at the address stores the values. Only the visualized one updates the
			// pane, and the alarms of every node are read again.
			n.upsEstimatedMinutesRemaining = o.intValue();
			n.upsSecondsOnBattery = i.intValue();
			if (n == visualized) {
				upsPane.upsEstimatedMinutesRemaining(o.intValue());
				upsPane.upsSecondsOnBattery(i.intValue());
			}
			manager.getAlarms(n);
		}
	}

	public void testCompleted(String s) {
		for (SnmpTreeNode n : nodesAt(s)) manager.getAlarms(n);
	}

	public void alarmEntryAdded(String name) {
		for (SnmpTreeNode n : nodesAt(name)) manager.getAlarms(n);
	}

	/**
	 * The alarm message uses oldName as its title and newName as its text. Nodes are then looked
	 * up by oldName.
	 */
	public void alarmEntryAdded(String oldName, String newName) {
		message(oldName, newName);
		alarmEntryAdded(oldName);
	}

	public void alarmEntryRemoved(String name) {
		for (SnmpTreeNode n : nodesAt(name)) manager.getAlarms(n);
	}

	public void alarmEntryRemoved(String oldName, String newName) {
		message(oldName, newName);
		alarmEntryRemoved(oldName);
	}

	/**
	 * getByName may do a name lookup. An unknown host, which is an IOException, gives an empty
	 * vector, so callers do nothing.
	 */
	private Vector<SnmpTreeNode> nodesAt(String agent) {
		try {
			return findNodes(InetAddress.getByName(agent));
		} catch (IOException e) {
			e.printStackTrace();
			return new Vector<SnmpTreeNode>();
		}
	}

	// ---------------------------------------------------------------- device view

	public SnmpTreeNode getSelected() {
		// Null while UPSnmp.ms is null. Every setter below then returns without storing anything.
		if (UPSnmp.ms == null) return null;
		return UPSnmp.getSelected();
	}

	public SnmpMonitorable getVisualized() {
		if (visualized == null) return null;
		return visualized.snmpMonitorable;
	}

	/**
	 * A null node never counts as shown.
	 */
	private boolean shown(SnmpTreeNode n) {
		return n != null && n == visualized;
	}

	/** Shows the map of a folder, or the view of a device. */
	public void changeObject(SnmpTreeNode ups) {
		// visualized is set even for a folder, so device readings arriving afterwards are stored
		// but not displayed. waiting is not set for folders.
		visualized = ups;
		if (ups.isDummy()) {
			map.setArea(ups, treeModel());
			showMap();
			return;
		}
		// IRMS nodes get the irms card and switch the charts to IRMS mode. Any other device gets
		// the ups card, with the node's upsType applied when it is known.
		if (ups.objectType == SnmpTreeNode.OBJ_IRMS) {
			((CardLayout) deviceCards.getLayout()).show(deviceCards, "irms");
			graphPane.irmsMode(true);
		} else {
			((CardLayout) deviceCards.getLayout()).show(deviceCards, "ups");
			graphPane.irmsMode(false);
			if (ups.upsType != null) upsPane.setType(ups.upsType);
		}
		showDevice();
		commPanel.setTitle(" " + ups.getName() + " ");
		commPanel.setValue(ups.percent);
		// waiting makes refresh follow ups.percent until it reaches 100.
		waiting = true;
	}

	public void resetView() {
		upsPane.resetView();
		irmsPane.resetView();
		idManufacturer.setText("");
		idModel.setText("");
		idUpsSoftware.setText("");
		idAgentSoftware.setText("");
		idName.setText("");
		idAttached.setText("");
		idOutputCurrent.setText("");
	}

	public void timeout() {
		// timeout counts the losses in a row until resumed resets it. The pane is set back to ok
		// only if a loss was recorded.
		timeout++;
		commlost = true;
		upsPane.comok(false);
	}

	public void resumed() {
		timeout = 0;
		if (commlost) {
			commlost = false;
			upsPane.comok(true);
		}
	}

	public void setType(StandardPane2.Type ups) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsType = ups;
		// The type is always stored on the node, but the pane changes only when that node is the
		// one shown.
		if (shown(n)) upsPane.setType(ups);
	}

	public void alarmCheck_AllDisabled() {
		upsPane.upsOn(false);
		upsPane.onLine(false);
		upsPane.onBattery(false);
		upsPane.batteryLow(false);
		upsPane.onBypass(false);
		upsPane.overload(false);
		upsPane.overTemperature(false);
		upsPane.replaceBattery(false);
		upsPane.alarm(false);
	}

	public void alarmCheck(boolean[] alarmEnabled) {
		if (visualized != null && visualized.isUPS()) upsPane.alarmCheck(alarmEnabled);
	}

	/** True if the alarm was not yet present in the node: from now on it is. */
	public boolean alarmsNotPresent(boolean[] alarmEnabled, int skipNumber) {
		// getSelected must not be null here. Example: alarms[3] false gives true and sets it; a
		// second call then gives false.
		SnmpTreeNode n = getSelected();
		boolean notPresent = !n.alarms[skipNumber];
		n.alarms[skipNumber] = true;
		n.bAlarmsPopulationDone = true;
		return notPresent;
	}

	/** True if the node has the alarm that the last reading no longer has: from now on it has not. */
	public boolean alarmsPresentInNode(boolean[] alarmEnabled, int skipNumber) {
		SnmpTreeNode n = getSelected();
		// Example: alarms[k] true with alarmEnabled[k] false gives true and clears alarms[k]. If
		// alarmEnabled[k] is still true, the result is false and the flag stays.
		boolean present = n.alarms[skipNumber] && !alarmEnabled[skipNumber];
		if (present) n.alarms[skipNumber] = false;
		n.bAlarmsPopulationDone = true;
		return present;
	}

	// a measure of the node into its chart and, for the device shown, into the recording
	private void add(SnmpTreeNode n, TimeSeries ts, int type, float value, long recorded) {
		// With the fixed range ticked, the series is capped at the slider value and JFreeChart
		// drops the oldest points beyond it. addOrUpdate replaces a value already in the same
		// second.
		ts.setMaximumItemCount(graphPane.rangeFix.isSelected() ? graphPane.ampiezzaLog.getValue() : Integer.MAX_VALUE);
		ts.addOrUpdate(new Second(), value);
		// Only the shown node's readings are recorded, and only once a manager is attached. type
		// identifies the measure in the record.
		if (shown(n) && manager != null) manager.saverecord(type, new Date(), recorded);
	}

	public void upsIdentManufacturer(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentManufacturer = o;
		if (shown(n)) idManufacturer.setText(o);
	}

	public void upsIdentModel(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentModel = o;
		if (shown(n)) idModel.setText(o);
	}

	public void upsIdentUPSSoftwareVersion(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentUPSSoftwareVersion = o;
		if (shown(n)) idUpsSoftware.setText(o);
	}

	public void upsIdentAgentSoftwareVersion(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentAgentSoftwareVersion = o;
		if (shown(n)) idAgentSoftware.setText(o);
	}

	public void upsIdentName(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentName = o;
		if (shown(n)) {
			idName.setText(o);
			controlPane.upsIdentName(o);
		}
	}

	public void upsIdentAttachedDevices(String o) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentAttachedDevices = o;
		if (shown(n)) {
			idAttached.setText(o);
			controlPane.upsIdentAttachedDevices(o);
		}
	}

	public void rupsIdentBatteryVoltage(int value) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.rupsIdentBatteryVoltage = value;
	}

	public void upsBatteryStatus(int state) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBatteryStatus = state;
	}

	public void upsSecondsOnBattery(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsSecondsOnBattery = i;
		if (shown(n)) upsPane.upsSecondsOnBattery(i);
	}

	public void upsEstimatedMinutesRemaining(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsEstimatedMinutesRemaining = i;
		if (shown(n)) upsPane.upsEstimatedMinutesRemaining(i);
	}

	public void upsEstimatedChargeRemaining(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsEstimatedChargeRemaining = i;
		if (shown(n)) upsPane.upsEstimatedChargeRem(i);
	}

	// SNMP gives voltages of the battery, frequencies and currents in tenths
	public void upsBatteryVoltage(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBatteryVoltage = i;
		// Example: i=2710 plots 271.0 V, records the raw 2710 as type 0, and shows 271.0 on the
		// pane.
		add(n, n.bav, 0, i / 10f, i);
		if (shown(n)) upsPane.upsBatteryVoltage(i / 10f);
	}

	public void upsBatteryCurrent(float f) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBatteryCurrent = f;
		if (shown(n)) upsPane.upsBatteryCurrent(f / 10);
	}

	public void upsBatteryTemperature(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBatteryTemperature = i;
		if (shown(n)) upsPane.upsBatteryTemperature(i);
	}

	public void upsInputFrequency(float d) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsInputFrequency = d;
		// The chart gets hertz and the record gets the raw tenths, cut to a long. Example: d=500
		// plots 50.0 Hz and records 500.
		add(n, n.if1, 1, d / 10, (long) d);
		if (shown(n)) upsPane.upsInputFrequency(d / 10);
	}

	public void upsInputCurrent(float d, int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		// i is the phase, 0 to 2. The pane always gets all three values, using the stored ones for
		// the phases not in this reading.
		n.upsInputCurrent[i] = d;
		if (shown(n)) upsPane.upsInputCurrent(n.upsInputCurrent[0] / 10, n.upsInputCurrent[1] / 10, n.upsInputCurrent[2] / 10);
	}

	public void upsInputTruePower(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsInputTruePower = i;
		if (shown(n)) upsPane.upsInputTruePower(i);
	}

	public void upsInputVoltage(int i, int j) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsInputVoltage[j] = i;
		// Phase 0 goes to series t1 as type 2, phase 1 to t2 as type 3, and any other index to t3
		// as type 4.
		add(n, j == 0 ? n.t1 : j == 1 ? n.t2 : n.t3, 2 + j, i, i);
		if (shown(n)) upsPane.upsInputVoltage(n.upsInputVoltage[0], n.upsInputVoltage[1], n.upsInputVoltage[2]);
	}

	public void upsOutputFrequency(float d) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsOutputFrequency = d;
		add(n, n.of1, 5, d / 10, (long) d);
		if (shown(n)) upsPane.upsOutputFrequency(d / 10);
	}

	public void upsOutputVoltage(int i, int j, int k) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsOutputVoltage1 = i;
		n.upsOutputVoltage2 = j;
		n.upsOutputVoltage3 = k;
		add(n, n.ov1, 6, i, i);
		add(n, n.ov2, 7, j, j);
		add(n, n.ov3, 8, k, k);
		if (shown(n)) upsPane.upsOutputVoltage(i, j, k);
	}

	public void upsOutputCurrent(int i, int j, int k) {
		// Output current is neither stored nor charted, only shown in tenths. Example: 123 shows
		// "12.3 A".
		if (shown(getSelected())) idOutputCurrent.setText(i / 10f + " A  " + j / 10f + " A  " + k / 10f + " A");
	}

	public void upsOutputPercentLoad(int i, int j, int k) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsOutputPercentLoad1 = i;
		n.upsOutputPercentLoad2 = j;
		n.upsOutputPercentLoad3 = k;
		// Load is charted per phase as types 9, 10 and 11.
		add(n, n.ld1, 9, i, i);
		add(n, n.ld2, 10, j, j);
		add(n, n.ld3, 11, k, k);
		if (shown(n)) upsPane.upsOutputPercentLoad(i, j, k);
	}

	public void upsBypassFrequency(float d) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBypassFrequency = d;
		// Bypass frequency is recorded as type 15, after the bypass voltages at 12 to 14.
		add(n, n.byf1, 15, d / 10, (long) d);
		if (shown(n)) upsPane.bypassFrequency(d / 10);
	}

	public void upsBypassVoltage(int i, int j, int k) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsBypassVoltage1 = i;
		n.upsBypassVoltage2 = j;
		n.upsBypassVoltage3 = k;
		add(n, n.byv1, 12, i, i);
		add(n, n.byv2, 13, j, j);
		add(n, n.byv3, 14, k, k);
		if (shown(n)) upsPane.bypassVoltage(i, j, k);
	}

	public void upsOutputVA(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsOutputVA = i;
		if (shown(n)) upsPane.upsOutputVA(i);
	}

	public void upsOutputPower(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsOutputPower = i;
		if (shown(n)) upsPane.upsOutputPower(i);
	}

	public void upsShutdownType(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsShutdownType = i;
		if (shown(n)) controlPane.upsShutdownType(i);
	}

	public void upsShutdownAfterDelay(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsShutdownAfterDelay = i;
		if (shown(n)) controlPane.upsShutdownAfterDelay(i);
	}

	public void upsStartupAfterDelay(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsStartupAfterDelay = i;
		if (shown(n)) controlPane.upsStartupAfterDelay(i);
	}

	public void upsRebootWithDuration(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsRebootWithDuration = i;
		if (shown(n)) controlPane.upsRebootWithDuration(i);
	}

	public void upsAutoRestart(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsAutoRestart = i;
		if (shown(n)) controlPane.upsAutoRestart(i);
	}

	// ---------------------------------------------------------------- IRMS

	public IRMSComponent getIC() {
		return irmsPane.irms;
	}

	public void version(String string) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsIdentUPSSoftwareVersion = string;
		if (shown(n)) {
			// For IRMS devices, the version goes into the same node field as a UPS firmware
			// version.
			irmsPane.labelVersion.setText(string);
			getIC().version = string;
		}
	}

	public void irmStatus(int i) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.irmStatus = i;
		// The status is stored on the node either way. IRMSNMPManager applies it to the IRMS
		// component only for the node on screen.
		if (shown(n)) IRMSNMPManager.irmStatus(getIC(), i);
	}

	public void irmsLoad(int i, int j) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.irmsLoad[i] = j;
		if (shown(n)) {
			// The load comes in tenths of an ampere. Example: j=57 gives 5.7 A.
			getIC().spine[i].iout = j / 10f;
			irmsPane.textA[i].setText(j / 10f + " A");
		}
	}

	public void irmsOutputPercentLoad(int percent, int outlet) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		// This percentage is charted and recorded per outlet as type 10+outlet, but not stored on
		// the node.
		add(n, n.ldi[outlet], 10 + outlet, percent, percent);
		if (shown(n)) irmsPane.textP[outlet].setText(percent + " %");
	}

	// state: a value just read (false when the view is filled from the node)
	public void irmsInputVoltage(int i, int j, boolean state) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.upsInputVoltage[j] = i;
		// A value replayed from the node (state false) is not charted again, so no point is added
		// twice.
		if (state) add(n, j == 0 ? n.ti1 : n.ti2, 2 + j, i, i);
		if (shown(n)) irmsPane.textV[j].setText(i + " V");
	}

	public void setStateOnOff(int i, int j) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		// The new state is derived by IRMSNMPManager from the reading and the socket's previous
		// state.
		n.spineState[i] = IRMSNMPManager.changeStateOnOff(j, n.spineState[i]);
		if (shown(n)) getIC().spine[i].state = n.spineState[i];
	}

	public void setStateAB(int i, int j) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.spineState[i] = IRMSNMPManager.changeStateAB(j, n.spineState[i]);
		if (shown(n)) getIC().spine[i].state = n.spineState[i];
	}

	public void setNameSocket(int i, String s) {
		SnmpTreeNode n = getSelected();
		if (n == null) return;
		n.nameSocket[i] = s;
		if (shown(n)) getIC().spine[i].name = s;
	}

	// ---------------------------------------------------------------- sensors

	/** Entity-Sensor readings: sensor unit i is entries 3i (type and temperature) and 3i+1. */
	public void updateSensor(int[] sensor, int[] ID) {
		SnmpTreeNode n = getSelected();
		// Sensors are read only for the node on screen.
		if (!shown(n)) return;
		sensorPane.setSensorAlarms(n.sensorAlarmActive);
		// Six units are read. Example: unit 2 uses sensor[6] and ID[7], ID[6], so both arrays need
		// at least 18 entries.
		for (int i = 0; i < 6; i++)
			sensorPane.setSensor(sensor[3 * i], i, commlost, ID[3 * i + 1], ID[3 * i]);
	}

	/** Eaton environment: ambient and remote temperature and humidity, four contacts. */
	public void updateSensorEaton(int[] sensor) {
		SnmpTreeNode n = getSelected();
		if (!shown(n)) return;
		sensorPane.setSensorAlarms(n.sensorAlarmActive);
		// Units 0 and 1 take values in pairs: sensor[1] with sensor[0], and sensor[3] with
		// sensor[2].
		sensorPane.setSensor(1, 0, commlost, sensor[1], sensor[0]);
		sensorPane.setSensor(1, 1, commlost, sensor[3], sensor[2]);
		// Two contacts share one unit as two bits, the first contact in bit 0 and the second in
		// bit 1. Example: states 2 and 4 give 1 | 1<<1 = 3, and states 2 and 1 give 1.
		sensorPane.setSensor(2, 2, commlost, closed(sensor[4]) | closed(sensor[5]) << 1, sensor[0]);
		sensorPane.setSensor(2, 3, commlost, closed(sensor[6]) | closed(sensor[7]) << 1, sensor[0]);
	}

	// xupsContactState: 2 closed, 4 closed with notice
	private int closed(int state) {
		return state == 2 || state == 4 ? 1 : 0;
	}
}
