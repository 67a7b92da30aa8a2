/*
 * Builds a window for eight IRMS units, reads their settings from ConfigIRMS.xml and starts one
 * background thread that keeps polling them. The first value in that file decides between two
 * paths: a serial path that builds ip, or a network path that builds ms and monitors each enabled
 * address. The constructor lays out menus and eight IRMSWindow frames, then calls load; reload
 * stops the thread, releases ip and ms, and calls load again. Socket and threshold commands go
 * through ip when it is non-null and through ms otherwise, and they share secureSNMP, which a
 * prompt thread fills and clears.
 */
package Io;

import Venus.manager.SnmpTreeNode;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.SNMP.SnmpResponseException;
import com.galberio.awt.Framer;
import com.galberio.awt.Splash;
import com.galberio.nsio.IRSER;
import com.galberio.nsio.SerialException;
import com.galberio.util.OsType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Holds the eight IRMSComponent models shown on the desktop, plus the state that the polling
 * threads and command methods read.
 */
public class IRMSTools extends JFrame {

	/**
	 * Set only when load takes the serial branch, and cleared by reload; the command methods test
	 * it for null to choose their path.
	 */
	IRSER ip;
	/**
	 * Created by the first setSpina call and then reused, so only one IRMSConfig panel is ever
	 * added to the content pane.
	 */
	private IRMSConfig cfg;
	public IRACKComponent irack;
	static String release = "2.0.0";

	/**
	 * Created only on the non-serial branch of load, and cleared by reload.
	 */
	private ManagerScheduler ms;
	/**
	 * Per-unit settings indexed 0 to 7, filled by load in that order from the XML; rete[i] decides
	 * which units the non-serial loop visits and which components stay visible.
	 */
	private String[] ipAddress = new String[8];
	private String[] description = new String[8];
	private boolean[] rete = new boolean[8];
	/**
	 * Read from the XML as a string and passed to every SnmpTreeNode that the polling loop builds.
	 */
	private int port;
	/**
	 * Milliseconds: the XML stores seconds, so a stored "5" becomes 5000.
	 */
	private int pollingTime;
	/**
	 * Guards the non-serial polling loop; run2Thread below guards the serial one, and reload
	 * clears both, then restores both before loading again.
	 */
	private boolean polling = true;

	private Thread polling2level;
	private boolean run2Thread = true;

	static String publicCommunity = "public";
	static String privateCommunity = "private";
	/**
	 * Null until the password prompt in setConfigurationSpina sets it; that thread sets it back to
	 * null after 60 seconds, and each command passes whatever value it holds at the time of the
	 * call.
	 */
	static String secureSNMP = null;

	public IRMSComponent[] irms = new IRMSComponent[8];

	/**
	 * load replaces this with a path under ALLUSERSPROFILE on Windows before it opens the file.
	 */
	public static String defPath = System.getProperty("user.home") + "/.IRMSTools/";

	/**
	 * Reads service, so main must set that flag first; ends by calling load, so polling starts
	 * before the frame is shown.
	 */
	private IRMSTools() {
		super("IRMSTools " + release);

		// Set before any menu bar is installed so that macOS can place the bar in the screen menu
		// bar.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		Locale.setDefault(Locale.UK);
		// Falls back to the cross-platform look and feel, and keeps the default if that also
		// fails.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel(UIManager
						.getCrossPlatformLookAndFeelClassName());
			} catch (Exception e1) {
			}
		}

		ActionListener exitMenuItemListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};

		ActionListener comMenuItemListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ConfigConnection(IRMSTools.this).setVisible(true);
			}
		};

		JMenu fileMenu = new JMenu("File");
		JMenu helpMenu = new JMenu("Help");

		// ------------------------------ MENU' FILE -----------------------------//

		JMenuItem setupMenuItem = new JMenuItem("Setup");
		JMenuItem exitMenuItem = new JMenuItem("Exit");

		setupMenuItem.addActionListener(comMenuItemListener);
		exitMenuItem.addActionListener(exitMenuItemListener);

		// ------------------------------ ADD MENU' FILE -------------------------//

		fileMenu.add(setupMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);

		JMenuBar menuBar = new JMenuBar();

		menuBar.add(fileMenu);

		// ------------------------------ MENU' ADDIZIONALE -------------------------//

		JMenu cmdAggiuntivi = new JMenu("Commands");

		JMenu sd = new JMenu("Shutdown and restore");

		// j copies i so that each listener opens ShutRestore for its own unit, 0 to 7; a lambda or
		// inner class cannot capture the changing loop variable.
		for (int i = 0; i < 8; i++) {
			JMenuItem mi = new JMenuItem("IRMS " + i);
			final int j = i;

			mi.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {

					ShutRestore sr = new ShutRestore(IRMSTools.this,
							"IRMSTools", true, j);
					Framer.center(sr, 400, 290);
					sr.setVisible(true);

				}
			});

			sd.add(mi);

		}

		cmdAggiuntivi.add(sd);

		// These three items call ip.rele with unit 0 and a different byte pair each; they do
		// nothing while ip is null, and any exception is dropped.
		JMenuItem mi = new JMenuItem("Turn all on A");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ip != null) {
					try {
						ip.syncExecuteOnce(ip.rele(0, (byte) 0, (byte) 0));
					} catch (Exception e1) {
					}
				}
			}
		});
		cmdAggiuntivi.add(mi);

		mi = new JMenuItem("Turn all on B");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ip != null) {
					try {
						ip.syncExecuteOnce(ip.rele(0, (byte) 0, (byte) -1));
					} catch (Exception e1) {
					}
				}
			}
		});
		cmdAggiuntivi.add(mi);

		mi = new JMenuItem("Turn all off");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ip != null) {
					try {
						ip.syncExecuteOnce(ip.rele(0, (byte) -1, (byte) 0));
					} catch (Exception e1) {
					}
				}
			}
		});
		cmdAggiuntivi.add(mi);

		// The Commands menu exists only in service mode; load reaches its first entry as menu
		// index 1, which holds only while File sits at index 0.
		if (service)
			menuBar.add(cmdAggiuntivi);

		// ---------------------------- HELP MENU ---------------------------//

		JMenuItem aboutMenuItem = new JMenuItem("About");
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				new Splash(IRMSTools.this, getClass().getResource(
						"/img/splashirmstools.png"), 400, 256);

			}
		});

		// ------------------------------ ADD MENU HELP ---------------------------//

		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		JDesktopPane desktop = new JDesktopPane();
		// The components must exist before load runs, since load sets thresholds, tooltips and
		// visibility on irms[i].
		irms[0] = new IRMSComponent(0);
		irms[1] = new IRMSComponent(1);
		irms[2] = new IRMSComponent(2);
		irms[3] = new IRMSComponent(3);
		irms[4] = new IRMSComponent(4);
		irms[5] = new IRMSComponent(5);
		irms[6] = new IRMSComponent(6);
		irms[7] = new IRMSComponent(7);

		// Each frame sits at y = i * 100 with height 130, so neighbours overlap by 30 pixels: unit
		// 1 spans 100 to 230 and unit 2 starts at 200.
		for (int i = irms.length - 1; i > -1; i--) {
			IRMSWindow w = new IRMSWindow(irms[i]);
			w.setBounds(0, i * 100, 660, 130);
			w.setVisible(true);
			w.setIconifiable(true);

			desktop.add(w);
		}

		setContentPane(desktop);

		load();

		repaint();
	}

	/**
	 * Clears both loop flags and waits in 20 ms steps until the old thread ends, then releases ip
	 * and ms, resets every component and loads again. The wait can be long, because the non-serial
	 * loop checks polling only after a full pass and its sleeps.
	 */
	void reload() {

		run2Thread = false;
		polling = false;
		while (polling2level != null && polling2level.isAlive()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		System.out.println("Thread morto.");
		if (ip != null) {
			ip.endComm();
			ip = null;
		}

		if (ms != null) {
			ms.handlePool(true, 0);
			ms.destroySession();
			ms = null;
		}

		for (IRMSComponent i : irms) {
			i.setToolTiipText(null);
			i.active = false;
		}

		// The flags are restored only after the old thread has died, so the thread started by load
		// does not exit at once.
		run2Thread = true;
		polling = true;

		load();
	}

	/**
	 * Reads values in a fixed order: serial flag, serial port, port, polling seconds, two
	 * communities, eight addresses, eight descriptions, eight rete flags, then the int[]
	 * thresholds. Each readObject takes the next value, so the file must keep this order. A
	 * missing file leaves serial false, every rete flag false and pollingTime 0.
	 */
	private void load() {
		try {

			boolean serial = false;
			String serialPort = "";

			if (System.getProperty("os.name").startsWith("Windows"))
				defPath = System.getenv("ALLUSERSPROFILE") + "/IRMSTools/";

			File f = new File(defPath);

			if (!f.exists())
				f.mkdirs();

			XMLDecoder d = null;

			try {
				d = new XMLDecoder(new BufferedInputStream(new FileInputStream(
						defPath + "ConfigIRMS.xml")));

				if ((java.lang.Boolean) (d.readObject()))
					serial = true;
				else
					serial = false;

				serialPort = (java.lang.String) (d.readObject());

				port = Integer.parseInt((java.lang.String) (d.readObject()));
				pollingTime = Integer
						.parseInt((java.lang.String) (d.readObject())) * 1000;

				publicCommunity = (java.lang.String) (d.readObject());
				privateCommunity = (java.lang.String) (d.readObject());

				ipAddress[0] = (java.lang.String) (d.readObject());
				ipAddress[1] = (java.lang.String) (d.readObject());
				ipAddress[2] = (java.lang.String) (d.readObject());
				ipAddress[3] = (java.lang.String) (d.readObject());
				ipAddress[4] = (java.lang.String) (d.readObject());
				ipAddress[5] = (java.lang.String) (d.readObject());
				ipAddress[6] = (java.lang.String) (d.readObject());
				ipAddress[7] = (java.lang.String) (d.readObject());

				description[0] = (java.lang.String) (d.readObject());
				description[1] = (java.lang.String) (d.readObject());
				description[2] = (java.lang.String) (d.readObject());
				description[3] = (java.lang.String) (d.readObject());
				description[4] = (java.lang.String) (d.readObject());
				description[5] = (java.lang.String) (d.readObject());
				description[6] = (java.lang.String) (d.readObject());
				description[7] = (java.lang.String) (d.readObject());

				rete[0] = (java.lang.Boolean) (d.readObject());
				rete[1] = (java.lang.Boolean) (d.readObject());
				rete[2] = (java.lang.Boolean) (d.readObject());
				rete[3] = (java.lang.Boolean) (d.readObject());
				rete[4] = (java.lang.Boolean) (d.readObject());
				rete[5] = (java.lang.Boolean) (d.readObject());
				rete[6] = (java.lang.Boolean) (d.readObject());
				rete[7] = (java.lang.Boolean) (d.readObject());

				// Replaces the static array shared through IRMSComponent; the loop below reads
				// eight entries from it.
				IRMSComponent.sogliaAmpere = (int[]) (d.readObject());

				for (int i = 0; i < 8; i++) {
					System.out.println("Soglia ampere " + i + " "
							+ IRMSComponent.sogliaAmpere[i] + "A");
					irms[i].setSoglia();
				}
			} catch (FileNotFoundException e) {
				serial = false;
			}

			if (serial) {
				for (int i = 0; i < irms.length; i++) {
					irms[i].setToolTiipText(description[i] + " - "
							+ serialPort);
				}

				try {
					ip = new IRSER(serialPort, System.out, this,
							OsType.getSerialType());
					ip.startComm();

					// Hides every component, then visits units 0 to 7 in turn, setting querying
					// around ip.getInfo so the repaints show which unit is busy; with a 50 ms
					// pause per unit, a full pass takes at least 400 ms.
					polling2level = new Thread(new Runnable() {
						public void run() {
							for (IRMSComponent c : irms)
								c.setVisibbile(false);

							while (run2Thread) {
								for (int i = 0; i < 8; i++) {
									irms[i].querying = true;
									repaint();
									ip.getInfo(i);
									irms[i].querying = false;
									repaint();
									try {
										Thread.sleep(50);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});

					polling2level.start();

					// Enables Shutdown and restore, item 0 of the Commands menu; the non-serial
					// branch disables it.
					if (service)
						getJMenuBar().getMenu(1).getMenuComponent(0)
								.setEnabled(true);

				} catch (SerialException e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"IRMSTools", JOptionPane.ERROR_MESSAGE);
				}

			} else {
				// Only units with rete set get a tooltip and stay visible.
				for (int i = 0; i < irms.length; i++) {
					if (rete[i])
						irms[i].setToolTiipText(description[i] + " - "
								+ ipAddress[i]);

					irms[i].setVisibbile(rete[i]);
				}

				ms = new ManagerScheduler(this);
				ms.handlePool(false, 3);

				// Builds a new SnmpMonitorable for each unit with rete set, sleeping pollingTime
				// after each unit and once more after the pass; with three units and 5000 ms, one
				// pass lasts about 20 s.
				polling2level = new Thread(new Runnable() {
					public void run() {
						do {
							System.out.println("Polling di 2^ livello");
							for (int i = 0; i < 8; i++) {
								if (rete[i]) {
									SnmpMonitorable sm = new SnmpMonitorable(
											new SnmpTreeNode("prova", "",
													ipAddress[i], port, 162,
													null, null, 0, 0, 0.0F,
													0.0F, 0, 0, 0, 0,
													publicCommunity,
													privateCommunity, 12, "",
													"", "", "", "", "", "", ""));

									// With ms.editing null, every enabled unit is refreshed;
									// otherwise only a unit whose address is the same String
									// object as ms.editing, and only if the new node is not equal
									// to ms.current.
									if (ms.editing == null) {
										// faccio un
										// deep refresh
										// dei dati sul
										// manager
										ms.monitor(sm, true);
									} else if (ipAddress[i] == ms.editing
											&& !sm.equals(ms.current)) {
										// faccio un
										// deep refresh
										// dei dati sul
										// manager
										ms.monitor(sm, true);
									}

									try {
										Thread.sleep(pollingTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							try {
								Thread.sleep(pollingTime);
							} catch (InterruptedException e) {
							}
						} while (polling);
					}
				});

				polling2level.start();

				if (service)
					getJMenuBar().getMenu(1).getMenuComponent(0)
							.setEnabled(false);
			}

			// The decoder stays null when the file is missing, hence the check.
			if (d != null)
				d.close();
		} catch (Exception e) {
			// Any other failure, such as a short or mistyped file, is only printed, and whatever
			// was read before it is kept.
			e.printStackTrace();
		}
	}

	public void resumed() {

	}

	public void timeout() {
	}

	/**
	 * Clears the selected flag on the unit cfg pointed to before, then points cfg at the new unit
	 * and socket and marks that unit selected.
	 */
	public void setSpina(int number, int spina) {

		if (cfg == null) {
			cfg = new IRMSConfig(number, spina, IRMSComponent.iec);
			cfg.setBounds(804, 10, 200, 470);
			getContentPane().add(cfg);
		} else {
			irms[cfg.numberIRMS].selected = false;
			cfg.numberIRMS = number;
			cfg.numberSpina = spina;
		}

		irms[number].selected = true;
		irms[number].selectedSpina = spina;

		repaint();
	}

	/**
	 * Applies newState 0 to 3 to one socket. On the ip path it stores the state and sends the
	 * unit's recomputed getReleOnOff and getReleAB bytes; state 3 is refused there. Otherwise the
	 * matching ms call gets a 1-based socket number, so index 0 becomes 1.
	 */
	public void setConfigurationSpina(final int numberIRMS,
			int numberSpina, int newState) {

		System.out.println("New state for IRMS " + (numberIRMS + 1)
				+ " socket " + (numberSpina + 1) + ": " + newState);

		byte releout, relesup;

		if (ip != null) {

			if (newState == 3) {
				JOptionPane.showMessageDialog(this,
						"Reset supported only with SNMP", "IRMSTools",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			irms[numberIRMS].spine[numberSpina].state = newState;
			releout = irms[numberIRMS].getReleOnOff();
			relesup = irms[numberIRMS].getReleAB();

			try {
				ip.syncExecuteOnce(ip.rele(numberIRMS, releout, relesup));
			} catch (Exception e1) {
			}
		} else {

			numberSpina++; // mandatorio per lo SNMP
			try {
				switch (newState) {

				case 0:
					// spegni
					ms.irmsToolsOFF(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					break;
				// SUA or SUB is sent before irmsToolsON, in that order.
				case 1:
					// NORMALE spina attiva su sorgente A
					ms.irmsToolsSUA(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					ms.irmsToolsON(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					break;
				case 2:
					// NORMALE spina attiva su sorgente B
					ms.irmsToolsSUB(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					ms.irmsToolsON(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					break;
				case 3:
					// Reset supportato solo da SNMP
					ms.irmsToolsRESET(ipAddress[numberIRMS], numberSpina,
							secureSNMP);
					break;
				default:
					break;
				}
			} catch (SnmpResponseException e1) {

				final IRMSComponent ic = irms[numberIRMS];
				// On errorStatus 16, a separate thread prompts for a password into secureSNMP and
				// clears it 60 seconds later; the failed command is not resent, so the user
				// repeats it. Other error statuses are dropped.
				if (e1.errorStatus == 16) {
					Thread t = new Thread(new Runnable() {
						public void run() {
							secureSNMP = JOptionPane
									.showInputDialog(
											ic,
											"Please input Secure SNMP password and repeat the command",
											"Password requested",
											JOptionPane.WARNING_MESSAGE);

							try {
								Thread.sleep(60000);
							} catch (InterruptedException e) {
							}
							secureSNMP = null;
						}
					});

					t.start();
				}
			}
		}

		repaint();
	}

	/**
	 * Acts only when ip is set; any exception is dropped.
	 */
	public void setAddress(int address, int newNumber) {
		try {
			if (ip != null)
				ip.syncExecuteOnce(ip.setAddress(address, (byte) newNumber));
		} catch (Exception e) {
		}
	}

	/**
	 * On the ip path, a and b go together to ip.set; otherwise current picks one call, sending a
	 * through thresholdI or b through thresholdHole for that unit's address.
	 */
	public void setSet(int addr, int a, int b, boolean current) {

		try {
			if (ip != null)
				ip.syncExecuteOnce(ip.set(addr, a, b));
			else
				if (current)
					ms.thresholdI(ipAddress[addr], a, secureSNMP);
				else
					ms.thresholdHole(ipAddress[addr], b, secureSNMP);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first index whose configured address resolves to an address equal to ip; it
	 * returns 8 when none matches or a name fails to resolve, which is one past the last unit.
	 */
	public int getAddressByIP(InetAddress ip) {
		try {
			for (int i = 0; i < ipAddress.length; i++) {
				if (InetAddress.getByName(ipAddress[i]).equals(ip))
					return i;
			}
			return 8;
		} catch (UnknownHostException e) {
			return 8;
		}
	}

	private void close() {
		setVisible(false);
		System.exit(0);
	}

	public static boolean runningIRMSTools = false;

	/**
	 * A first argument of -s sets service before the constructor reads it to build the menu bar.
	 */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("-s"))
			service = true;

		runningIRMSTools = true;

		IRMSTools irmsTools = new IRMSTools();

		new Splash(irmsTools, irmsTools.getClass().getResource(
				"/img/splashirmstools.png"), 400, 256);

		Toolkit t = Toolkit.getDefaultToolkit();

		// The window icon is set only when not running on macOS.
		if (!OsType.isMacOs()) {
			irmsTools
					.setIconImage(t.getImage(irmsTools.getClass().getResource(
							"/img/IRMSTools.gif")));
		}

		Framer.center(irmsTools, 1024, 800);
		irmsTools.setVisible(true);
	}

	public static boolean service = false;
}
