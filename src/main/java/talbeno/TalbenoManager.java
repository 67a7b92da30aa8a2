/*
 * Runs a Swing window that keeps a table of devices, finds them by UDP browsing, polls them over
 * SNMP, and serves DHCP and TFTP so they can fetch firmware. Rows enter the model's talbeno vector
 * from browse, add, loadList or setDownload. pingTalbeno sends asynchronous SNMP gets whose
 * answers arrive at processResponse, and failures fall to processTimeout, which probes again by
 * UDP and by reachability. The static table, its vector and CommThread's static browse state are
 * shared by the event thread, the browse thread, the DHCP loop and the SNMP callbacks. Upgrade
 * stays disabled until loadFW has set the TFTP directory.
 */
package talbeno;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SessionUNI;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpPdu;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.dhcp4java.DHCPOption;
import org.dhcp4java.DHCPPacket;
import org.dhcp4java.DHCPResponseFactory;
import org.snmp4j.smi.OctetString;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.tftpd.Tftpd;
import org.tftpd.TftpdListen;
import org.tftpd.TftpdSend;

/**
 * Implements SnmpRespHandler so each SNMP session reports back through processResponse,
 * processTimeout and processError; the IdleSnmpListener and alarm methods are empty or constant.
 */
public class TalbenoManager extends JFrame implements SnmpRespHandler,
		IdleSnmpListener {
	public static final boolean DHCP_SVR = true;
	/**
	 * Set only by main when the first argument is -test. When true, getIPforMac falls back to the
	 * free pool for unknown devices, and upgrade skips its MAC check.
	 */
	public static boolean DHCP_USEFREEADDRESS = false;
	/**
	 * Round-robin cursor into freeAddress. It starts at -1 so the first pick is (-1 + 1) % 40 = 0,
	 * and after index 39 it wraps back to 0.
	 */
	public static int freeIndex = -1;
	/**
	 * Pool of 40 addresses that getIPforMac hands out in turn in test mode.
	 */
	public static final String[] freeAddress = { "192.168.2.20", "192.168.2.21",
			"192.168.2.22", "192.168.2.23", "192.168.2.24", "192.168.2.25",
			"192.168.2.26", "192.168.2.27", "192.168.2.28", "192.168.2.29",
			"192.168.2.30", "192.168.2.31", "192.168.2.32", "192.168.2.33",
			"192.168.2.34", "192.168.2.35", "192.168.2.36", "192.168.2.37",
			"192.168.2.38", "192.168.2.39", "192.168.2.40", "192.168.2.41",
			"192.168.2.42", "192.168.2.43", "192.168.2.44", "192.168.2.45",
			"192.168.2.46", "192.168.2.47", "192.168.2.48", "192.168.2.49",
			"192.168.2.50", "192.168.2.51", "192.168.2.52", "192.168.2.53",
			"192.168.2.54", "192.168.2.55", "192.168.2.56", "192.168.2.57",
			"192.168.2.58", "192.168.2.59" };

	/**
	 * Do nothing.
	 */
	public boolean notReady() {
		return false;
	}

	/**
	 * Do nothing
	 */
	public void nowRunning(int remainingCount) {
	}

	/**
	 * Do nothing.
	 */
	public void nowIdle() {
	}

	/**
	 * Called by a session for each answered OID; sOidRequested selects which field of the matching
	 * rows is filled.
	 */
	public void processResponse(String sOidRequested,
			SnmpMessage responseMsg, Peer peer) {
		// Rows match only when host holds the same text that getHostAddress returns.
		String address = peer.address.getHostAddress();
		// the session answers one requested OID at a time, with snmp4j values; an empty name is no answer
		Varbind vb = responseMsg.pdu.varbinds.elementAt(0);
		// Only a missing answer for the third OID polled by pingTalbeno triggers the UDP fallback
		// probe; missing answers for the other two are dropped.
		if (vb.name.getOid().toString().length() < 2) {
			if (sOidRequested.equals("1.3.6.1.4.1.5491.5.1.1.3.0"))
				processTimeout(responseMsg, peer.address);
			return;
		}
		// Every row with this host is updated, not just the first one.
		for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
			if (n.host.equals(address)) {
				if (sOidRequested.equals("1.3.6.1.2.1.2.2.1.6")) {
					// The value is cast to snmp4j's OctetString and its first six bytes are
					// formatted, e.g. bytes 0A 1B 2C 3D 4E 5F become "0a-1b-2c-3d-4e-5f".
					byte[] mac = ((OctetString) vb.value.content).getValue();
					n.mac = byteArrayToHexString(mac);
				} else if (sOidRequested.equals("1.3.6.1.4.1.5491.6.6.2.0")) {
					n.ups = vb.value.content.toString().trim();
				} else {
					// Any other requested OID is taken as the version text, kept from character 37
					// on; alive 2 marks the row as answering, while processTimeout uses 1 for
					// unreachable.
					n.version = vb.value.content.toString().substring(37);
					n.alive = 2;
				}
			}
		}
		// Repaints so the model's changed fields show, since the rows were edited directly without
		// model events.
		jTable1.repaint();
	}

	/*
	 * Dual Byte to Hex Conversion Routine
	 */
	static String byteArrayToHexString(byte[] in) {
		byte ch = 0x00;
		int i = 0;

		if (in == null || in.length <= 0)
			return null;

		String pseudo[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"a", "b", "c", "d", "e", "f" };

		// Sized at two characters per byte; the dashes make the buffer grow past that.
		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < 6) { // adjusted to handle only 6-bytes of the MAC address

			// First Byte
			ch = (byte) (in[i] & 0xF0); // Strip off high nibble

			// Worked case 0xAB: masking gives byte -96, and the unsigned shift works on the
			// sign-extended int, so the cast back yields -6. The following mask turns that into
			// 10, giving "a". Without it, the array index would be negative.
			ch = (byte) (ch >>> 4);
			// shift the bits down

			ch = (byte) (ch & 0x0F);
			// must do this is high order bit is on!

			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// Second Byte
			ch = (byte) (in[i] & 0x0F); // Strip off low nibble

			out.append(pseudo[(int) ch]); // convert the nibble to a String
			// Character

			// adjusted condition to only append a '-' up until 6 bytes
			if (i != 5)
				out.append('-');

			i++;
		}

		String rslt = new String(out);
		return rslt;
	}

	/**
	 * Probes the device that did not answer with a UDP browse request and
	 * updates its status.
	 * 
	 * @param address
	 *            The managed device that timed out.
	 */
	public void processTimeout(SnmpMessage responseMsg, InetAddress address) {
		// Constructed before the static CommThread calls, as browse also does.
		new CommThread();
		try {
			// Clears earlier browse results so that BrowseData[0] can only hold this device's
			// answer. It then sends a request with code 16 to port 65535 of the device, reads the
			// shared socket, and waits 900 ms.
			CommThread.resetBrowse();
			CommThread.udp_rq_send(CommThread.active_udp_socket, (short) 16, address.getHostAddress(), 65535);
			CommThread.udp_receive(CommThread.active_udp_socket);
			Thread.sleep(900); // wait a second of browsing
			for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
				if (n.host.equals(address.getHostAddress())) {
					// A browse answer with the expected version prefix restores name, version and
					// alive state, using the same 26-character cut as browse. Otherwise a
					// reachability test with a 3000 ms limit decides between 2 and 1.
					if (CommThread.BrowseData[0].Name.length() > 0 && CommThread.BrowseData[0].Version.startsWith("TalbeNo 100 plus")) {
						n.version = CommThread.BrowseData[0].Version.substring(26);
						n.ups = CommThread.BrowseData[0].Name;
						n.alive = 2;
						// Reloads every row's MAC from the ARP table, not just this row's.
						updateMACAddress();
					} else if (address.isReachable(3000)) {
						n.alive = 2;
					} else {
						n.alive = 1;
					}
				}
			}
		} catch (Exception e) {
		}
		// Repaints even when an exception skipped the update, so the table always shows the
		// model's current state.
		jTable1.repaint();
	}

	/**
	 * An error status is handled the same way as a timeout; passing null is fine because
	 * processTimeout never reads responseMsg.
	 */
	public void processError(int errorStatus, int errorIndex,
			InetAddress address) {
		processTimeout(null, address);
	}

	/**
	 * Do nothing.
	 */
	public void resetAlarms() {
	}

	/**
	 * @return Always a new array of 25 alarm flags, all false
	 */
	public boolean[] getAlarmsArray() {
		return new boolean[25];
	}

	/**
	 * Do nothing.
	 */
	public void setAlarmStatusInArray(int iAlarm, boolean bStatus) {
	}

	/**
	 * Creates the manager window and starts the DHCP and TFTP services.
	 */
	public TalbenoManager() {
		// Builds the table and starts SNMP polling of the model's initial rows before the window
		// is shown.
		initComponents();
		setTitle("Talbeno Manager 1.0");
		setIconImage(new ImageIcon(TalbenoManager.class.getResource(
				"image/cpu.png")).getImage());
		Framer.center(this, 800, 600);

		// The DHCP loop blocks forever on receive, so it gets its own thread. It is started before
		// TFTP, so a TFTP failure still leaves DHCP running.
		Thread t = new Thread(new Runnable() {
			public void run() {
				serverDHCP();
			}
		});
		t.start();
		try {
			Tftpd.main(new String[] {});
			// Registers this window with the TFTP sender; setDownload takes the device address and
			// updates or adds its row.
			TftpdSend.addManager(this);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Cannot start TFTP service", "Talbeno Manager",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jButton1 = new JButton();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jButton4 = new JButton();
		jTextField1 = new JTextField();
		jButton5 = new JButton();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();
		jButton6 = new JButton();
		jButton7 = new JButton();
		jProgressBar1 = new JProgressBar();
		jButton8 = new JButton();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		jButton1.setText("Browse");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browse(evt);
			}
		});

		jButton2.setText("Add");
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				add(evt);
			}
		});

		jButton3.setText("Delete");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delete(evt);
			}
		});

		jButton4.setText("Load firmware");
		jButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadFW(evt);
			}
		});

		jTextField1.setEditable(false);

		jButton5.setText("Upgrade");
		jButton5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				upgrade(evt);
			}
		});

		// Placeholder model; it is replaced by TalbenoTableModel once the layout has been built.
		jTable1.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {
				{ null, null, null, null },
				{ null, null, null, null },
				{ null, null, null, null },
				{ null, null, null, null } }, new String[] { "Title 1",
				"Title 2", "Title 3", "Title 4" }));
		jScrollPane1.setViewportView(jTable1);

		jButton6.setText("Telnet");
		jButton6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				telnet(evt);
			}
		});

		// Despite its label, this button's handler is ping, which prints the table.
		jButton7.setText("Print...");
		jButton7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ping(evt);
			}
		});

		jButton8.setText("Load list");
		jButton8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadList(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(jScrollPane1,
										GroupLayout.DEFAULT_SIZE, 574,
										Short.MAX_VALUE)
								.add(layout
										.createSequentialGroup()
										.add(jButton1)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jButton2)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jButton3)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jButton8)
										.addPreferredGap(
												LayoutStyle.RELATED,
												182, Short.MAX_VALUE)
										.add(jButton7)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jButton6))
								.add(layout
										.createSequentialGroup()
										.add(jButton4)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jTextField1,
												GroupLayout.PREFERRED_SIZE,
												130,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(jButton5)
										.addPreferredGap(
												LayoutStyle.RELATED,
												160, Short.MAX_VALUE)
										.add(jProgressBar1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(jButton1).add(jButton2).add(jButton3)
								.add(jButton6).add(jButton7).add(jButton8))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 379,
								Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout
								.createParallelGroup(GroupLayout.TRAILING)
								.add(layout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(jButton4)
										.add(jTextField1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(jButton5))
								.add(jProgressBar1,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		TalbenoTableModel ntm = new TalbenoTableModel();
		jTable1.setModel(ntm);

		// Each row is polled asynchronously; its answers arrive later through processResponse.
		for (Talbeno n : ntm.talbeno) {
			pingTalbeno(n);
		}

		// progress bar renderer
		jTable1.setDefaultRenderer(JProgressBar.class, new BarRenderer());

		// set row selection
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jProgressBar1.setVisible(false);
		// Upgrade stays disabled until loadFW has chosen the firmware directory that the TFTP
		// server will serve.
		jButton5.setEnabled(false);

		pack();
	}

	/**
	 * Perform TalbeNo 100 upgrade.
	 * 
	 */
	private void upgrade(ActionEvent evt) {
		// are you sure
		if (JOptionPane
				.showConfirmDialog(
						this,
						"Are you sure to perform upgrade on the selected devices?",
						"Confirm", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		// one-byte datagram sent to each device before the SNMP request
		byte[] b = new byte[] { 17 };
		// One packet is reused for every device; only its address and port change per row.
		DatagramPacket p = new DatagramPacket(b, b.length);

		// send only to the UPS that is upgrading
		Vector<Talbeno> talbeno = ((TalbenoTableModel) jTable1.getModel()).talbeno;
		for (Talbeno n : talbeno) {
			// Only rows flagged with performUpgrade are sent the datagram and the SNMP set.
			if (n.performUpgrade) {
				if (!DHCP_USEFREEADDRESS) {
					// A 17-character MAC is required because getIPforMac matches DHCP requests
					// against it. Without it, the device could not be given its address back when
					// it asks for one.
					if (n.mac == null || n.mac.length() < 17) {
						JOptionPane.showMessageDialog(this,
								"Can't perform upgrade without MAC address.");
						continue;
					}
				}
				try {
					p.setAddress(InetAddress.getByName(n.host));
					p.setPort(33000);
					DatagramSocket s = new DatagramSocket();
					s.send(p);

					// call snmp agent
					Peer peer = new Peer(InetAddress.getByName(n.host), 161);
					peer.timeout = new int[] { 500, 500, 500 };
					SessionUNI session = new SessionUNI("", peer, this);
					session.addSnmpRespHandler(this);

					Vector<Object> varbind = new Vector<Object>();
					// The request sets the integer 2 on this OID and uses the row's private
					// community.
					varbind.addElement(new Varbind(new OID(
							"1.3.6.1.4.1.5491.6.8.1.0"), new Asn1Value(2L)));

					peer.community = n.privateComm;

					// SNMP set-request PDU
					SnmpPdu request = new SnmpPdu(163);
					request.addVarbinds(varbind);
					byte[] requestMsg = new SnmpMessage(peer.community,
							request).encode().encode();

					System.out.println(">>> Request message upgrade() "
							+ "@ TalbenoManager.java: '" + requestMsg + "'");

					session.setPacket(requestMsg);
					session.send();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Packs the last four pairs of a 17-character MAC into an int, high pair first:
	 * "0a-0b-0c-0d-0e-0f" gives 0x0C0D0E0F. A high pair of 80 or above makes the result negative.
	 */
	private int getIDforMac(String s) {
		return (Integer.parseInt(s.substring(6, 8), 16) << 24)
				+ (Integer.parseInt(s.substring(9, 11), 16) << 16)
				+ (Integer.parseInt(s.substring(12, 14), 16) << 8)
				+ Integer.parseInt(s.substring(15, 17), 16);
	}

	/**
	 * Parses the six pairs at fixed offsets, ignoring the separator characters; pairs above 7f
	 * wrap to negative bytes through the cast.
	 */
	private byte[] getMACforMac(String s) {
		byte[] b = new byte[6];
		b[0] = (byte) Integer.parseInt(s.substring(0, 2), 16);
		b[1] = (byte) Integer.parseInt(s.substring(3, 5), 16);
		b[2] = (byte) Integer.parseInt(s.substring(6, 8), 16);
		b[3] = (byte) Integer.parseInt(s.substring(9, 11), 16);
		b[4] = (byte) Integer.parseInt(s.substring(12, 14), 16);
		b[5] = (byte) Integer.parseInt(s.substring(15, 17), 16);

		return b;
	}

	/**
	 * Compares the stored mac text exactly. The first matching row whose host resolves wins, and
	 * rows that fail to resolve are skipped.
	 */
	private InetAddress getIPforMac2(String s) {
		for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
			if (s.equals(n.mac)) {
				try {
					System.out.println(n.host + " assigned to " + n.mac);
					return InetAddress.getByName(n.host);
				} catch (Exception e) {
					System.out.println("Ignored!");
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds each row's mac without separators and in uppercase, so "0a-1b-2c-3d-4e-5f" becomes
	 * "0A1B2C3D4E5F"; s must equal that exactly. Rows with a null or short mac throw inside the
	 * try and are skipped.
	 */
	private InetAddress getIPforMac(String s) {
		for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
			try {
				// convert to the form used by the DHCP request
				String lu = (n.mac.substring(0, 2).toUpperCase()
						+ n.mac.substring(3, 5).toUpperCase() + n.mac
						.substring(6, 8).toUpperCase()
						+ n.mac.substring(9, 11).toUpperCase()
						+ n.mac.substring(12, 14).toUpperCase() + n.mac
						.substring(15, 17)).toUpperCase();
				if (s.equals(lu)) {
					System.out.println(n.host + " assigned to " + n.mac);
					return InetAddress.getByName(n.host);
				}
			} catch (Exception e) {
			}
		}
		try {
			// The loop returns on its first pass, so each call moves freeIndex by one. A device
			// asking twice therefore gets two different pool addresses.
			if (DHCP_USEFREEADDRESS && s.startsWith("006035")) {
				// provide an IP for testing
				for (int i = 0; i < freeAddress.length; i++) {
					freeIndex = (freeIndex + 1) % freeAddress.length;
					System.out.println("Assigned free address "
							+ freeAddress[freeIndex]);
					return InetAddress.getByName(freeAddress[freeIndex]);
				}
			}
		} catch (UnknownHostException e) {
		}

		// Reached when no row matches and no pool address applies.
		return null;
	}

	/**
	 * DHCP server.
	 */
	private void serverDHCP() {
		try {
			// Binding port 67 is done once; if it fails, the dialog is shown and this thread ends.
			DatagramSocket socket = new DatagramSocket(67);
			while (true) {
				try {
					// A fresh 1500-byte packet per request; the same object is later reused for
					// each reply sent.
					DatagramPacket pac = new DatagramPacket(new byte[1500], 1500);
					socket.receive(pac);
					DHCPPacket request = DHCPPacket.getPacket(pac);

					// What to return
					DHCPOption[] options = new DHCPOption[2];
					// DHCP option 1 is the subnet mask and option 54 the server identifier, here
					// set to this host's address.
					options[0] = DHCPOption.newOptionAsInetAddress(
							(byte) 1, InetAddress.getByName("255.255.0.0"));
					options[1] = DHCPOption.newOptionAsInetAddress(
							(byte) 54, InetAddress.getLocalHost());

					DHCPPacket response = null;
					// Type 7 is DHCPRELEASE and gets no reply. Type 1, DHCPDISCOVER, gets an
					// offer, and every other type gets an ack; both carry a 30000-second lease.
					if (request.getDHCPMessageType() == 7) {
						System.out.println("DHCP Release");
						continue;
					}
					if (request.getDHCPMessageType() == 1) {
						response = DHCPResponseFactory.makeDHCPOffer(
								request, getIPforMac(request.getChaddrAsHex()),
								30000, InetAddress.getLocalHost(), "ciao",
								options);
					} else {
						response = DHCPResponseFactory
								.makeDHCPAck(request, getIPforMac(request
										.getChaddrAsHex()), 30000,
										InetAddress.getLocalHost(), "ciao",
										options);
					}
					// siaddr names this host as the next server, from which clients fetch boot
					// files over TFTP.
					response.setSiaddr(InetAddress.getLocalHost());
					response.setAddrPort(DHCPResponseFactory
							.getDefaultSocketAddress(request, response.getOp()));

					// before any browse there are no broadcast addresses: the reply's own address
					for (InetAddress ia : CommThread.masks != null ? CommThread.masks
							: Collections.singletonList(response.getAddress())) {
						pac.setAddress(ia);
						pac.setPort(response.getPort());
						pac.setData(response.serialize());
						socket.send(pac);
					}
				} catch (Exception e) {
					// Any failure on a single request is printed and the loop keeps serving.
					System.out.println("Ignored!");
				}
			}
		} catch (SocketException e) {
			JOptionPane.showMessageDialog(this,
					"Cannot start DHCP/BOOTP service", "Talbeno Manager",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void loadList(ActionEvent evt) {
		try {
			JFileChooser chooser = new JFileChooser();
			ExampleFileFilter filter = new ExampleFileFilter();
			filter.addExtension("tree");
			filter.setDescription("PowerNETGuard device list");
			chooser.setFileFilter(filter);
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				loadSelectedTree(chooser.getSelectedFile().getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file one byte at a time, turning each byte into one char, then splits it into
	 * lines and drops the first. Each remaining line is comma-separated: field one is the name,
	 * field two the host, and fields twelve and thirteen are the public and private communities. A
	 * line with fewer than three fields throws out of this method and ends the load; a shorter
	 * tail just skips that line.
	 */
	private void loadSelectedTree(String path) throws IOException {
		FileInputStream f = new FileInputStream(path);
		String s = "";
		for (int i = f.read(); i != -1; i = f.read()) {
			s += (char) i;
		}
		f.close();

		StringTokenizer st = new StringTokenizer(s, "\n");
		String node = st.nextToken();// first line must be lost

		new Vector<Object>();

		boolean oldversion = false;
		while (st.hasMoreTokens()) {
			node = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(node, ",");
			st2.nextToken();
			String name = st2.nextToken();
			String ip = st2.nextToken();
			// Entries whose host field is the literal dummy are skipped.
			if (ip.equals("dummy"))
				continue;

			int port = 161;
			int trapport = 162;
			String img = null;
			int x = 0;
			int y = 0;
			int activeX1 = 0;
			int activeY1 = 0;
			int activeX2 = 0;
			int activeY2 = 0;
			String publicComm = "public";
			String privateComm = "private";
			try {
				// skip the nine fields before the communities
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				st2.nextToken();
				publicComm = st2.nextToken();
				privateComm = st2.nextToken();
				Talbeno n = new Talbeno();
				n.host = ip;
				n.ups = name;
				n.publicComm = publicComm;
				n.privateComm = privateComm;
				((TalbenoTableModel) jTable1.getModel()).talbeno.add(n);

				// New rows are polled at once so their MAC, name and version fill in.
				pingTalbeno(n);
			} catch (Exception e) {
			}
		}
		// Rebuilds the columns so the table picks up the new rows.
		jTable1.createDefaultColumnsFromModel();
	}

	private void loadFW(ActionEvent evt) {
		final JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File pathname) {
				// Only directories and files named exactly TINI400 are offered.
				return pathname.isDirectory() || pathname.getName().equals("TINI400");
			}

			public String getDescription() {
				return "Talbeno upgrade file";
			}
		});
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			jTextField1.setText(file.getParent());
			// The chosen file's parent directory becomes the static TFTP root and is shown in the
			// text field; the file itself only identifies the directory.
			TftpdListen.directory = file.getParent();
			jButton5.setEnabled(true);
		}
	}

	private void telnet(ActionEvent evt) {
		try {
			Talbeno n = ((TalbenoTableModel) jTable1.getModel()).talbeno
					.elementAt(jTable1.getSelectedRow());
			Runtime r = Runtime.getRuntime();
			// only plain host names and addresses reach the shell
			if (n.host != null && n.host.matches("[\\w.:-]+")) {
				// Opens a separate telnet window through the Windows command shell. A host that
				// fails the pattern does nothing and shows no message.
				r.exec("cmd /c start telnet " + n.host);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Please select some device.", "Talbeno",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	private void ping(ActionEvent evt) {
		try {
			// Prints the table scaled to page width, with the current date text as the header and
			// the page number in the footer; failures and cancellation are ignored.
			jTable1.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(""
					+ new Date()), new MessageFormat(
					"Upgrade report page {0}"));
		} catch (Exception e) {

		}
	}

	private void delete(ActionEvent evt) {
		try {
			((TalbenoTableModel) jTable1.getModel()).talbeno
					.remove(jTable1.getSelectedRow());
			jTable1.createDefaultColumnsFromModel();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Please select some device.", "Talbeno",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	private void add(ActionEvent evt) {
		String s = JOptionPane.showInputDialog(this,
				"Please insert the Talbeno IP address", "Talbeno",
				JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null and adds nothing; an empty string is still added as a host.
		if (s == null) {
			return;
		}
		Talbeno n = new Talbeno();
		n.host = s;
		((TalbenoTableModel) jTable1.getModel()).talbeno.add(n);
		// XML db
		try {
			// Rewrites Talbeno.xml in the working directory as alternating host and mac objects,
			// one pair per row, so a reader must read them in pairs.
			XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream("Talbeno.xml")));
			for (Talbeno nn : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
				enc.writeObject(nn.host);
				enc.writeObject(nn.mac);
			}
			enc.close();
		} catch (FileNotFoundException e) {
		}

		jTable1.createDefaultColumnsFromModel();

		// Polls the new device so its details fill in asynchronously.
		pingTalbeno(n);
	}

	/**
	 * True while a browse thread runs; browse returns at once while it is set, and the thread
	 * clears it at its end.
	 */
	boolean in = false;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JButton jButton6;
	private JButton jButton7;
	private JButton jButton8;
	private JScrollPane jScrollPane1;
	/**
	 * Static, so every handler, callback and thread reads this one table; constructing another
	 * window would reassign it.
	 */
	private static JTable jTable1;
	private JTextField jTextField1;
	private JProgressBar jProgressBar1;

	private void browse(ActionEvent evt) {
		
		
		new CommThread();
		if (in)
			return;
		in = true;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Browsing runs off the event thread, so the ten UDP rounds do not freeze the window.
		Thread t = new Thread(new Runnable() {

			public void run() {
				jProgressBar1.setVisible(true);

				CommThread.resetBrowse();
				HashMap<String, Talbeno> netmans = new HashMap<String, Talbeno>();

				// Ten rounds advance the bar from 10 to 100. A device seen in several rounds is
				// kept once, keyed by host, with the last round's data.
				for (int i = 0; i < 10; i++) { // TRY BROWSING FOR MANY ATTEMPS
					jProgressBar1.setValue((i + 1) * 10);
					CommThread.BrowseRemoteUPS();

					int bdi = 0;
					try {
						for (bdi = 0; bdi < CommThread.BrowseDataIndex; bdi++) {
							if (CommThread.BrowseData[bdi].Name.length() > 0
									&& CommThread.BrowseData[bdi].Version
											.startsWith("TalbeNo 100 plus")) {
								Talbeno n = new Talbeno();
								n.host = CommThread.BrowseData[bdi].IPAddress;
								n.version = CommThread.BrowseData[bdi].Version
										.substring(26);
								n.ups = CommThread.BrowseData[bdi].Name;
								n.alive = 2;
								netmans.put(n.host, n);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Keeps reading the shared socket while udp_receive returns 0.
						while (CommThread.udp_receive(CommThread.active_udp_socket) == 0)
							;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				Collection<Talbeno> cn = netmans.values();
				Vector<Talbeno> duplicates = new Vector<Talbeno>();
				// Each found device is appended as a new row, and older rows with the same host
				// are collected and removed afterwards. Browsed rows therefore replace earlier
				// ones, dropping their stored MAC and communities.
				for (Talbeno n : cn) {
					for (Talbeno talbeno : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
						if (talbeno.host.equals(n.host)) {
							duplicates.add(talbeno);
						}
					}
					((TalbenoTableModel) jTable1.getModel()).talbeno.add(n);
				}
				for (Talbeno talbeno : duplicates) {
					((TalbenoTableModel) jTable1.getModel()).talbeno
							.remove(talbeno);
				}
				// MACs are refreshed from ARP before the list is saved, so the file holds the new
				// values.
				updateMACAddress();

				// XML db
				try {
					XMLEncoder enc = new XMLEncoder(
							new BufferedOutputStream(new FileOutputStream(
									"Talbeno.xml")));
					for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
						enc.writeObject(n.host);
						enc.writeObject(n.mac);
					}
					enc.close();
				} catch (FileNotFoundException e) {
				}

				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				jProgressBar1.setVisible(false);
				jProgressBar1.setValue(0);
				in = false;
				jTable1.createDefaultColumnsFromModel();
			}
		});
		t.start();
	}

	/**
	 * Ping Talbeno using SNMP.
	 * 
	 * @param n
	 *            the device to query
	 */
	public void pingTalbeno(Talbeno n) {
		// Sends three OIDs in one asynchronous SNMPv1 get; processResponse tells the answers apart
		// by the requested OID. A host that does not resolve throws, and no poll is sent.
		try {
			Peer peer = new Peer(InetAddress.getByName(n.host), 161);
			peer.timeout = new int[] { 500, 500, 500 };
			peer.peerProtocolVersion = "SNMPv1";
			SessionUNI session = new SessionUNI("", peer, this);
			session.addSnmpRespHandler(this);
			session.peer.canReceiveRequests = true;
			Vector<Object> varbind = new Vector<Object>();
			varbind.addElement(new OID("1.3.6.1.2.1.2.2.1.6"));
			varbind.addElement(new OID("1.3.6.1.4.1.5491.6.6.2.0"));
			varbind.addElement(new OID("1.3.6.1.4.1.5491.5.1.1.3.0"));
			session.getAsyncRequest(varbind);

		} catch (Exception e) {
		}
	}

	/**
	 * Update the MAC address table.
	 */
	public void updateMACAddress() {
		// Runs arp -a, waits 500 ms, and reads the whole output. Tokens are split at runs
		// containing two spaces, and the first four are skipped as header text. The rest are read
		// in threes: address, hardware address, and a third token that is dropped.
		HashMap<String, String> mac = null;
		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec("arp -a");
			InputStream in = p.getInputStream();
			Thread.sleep(500);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int k = in.read(b); k != -1; k = in.read(b)) {
				bo.write(b, 0, k);
			}
			String s = new String(bo.toByteArray());
			Scanner sc = new Scanner(s).useDelimiter("\\s*  \\s*");
			sc.next();
			sc.next();
			sc.next();
			sc.next();
			mac = new HashMap<String, String>();
			while (sc.hasNext()) {
				// A missing or odd trailing token makes next throw; this happens before any row is
				// changed, so all MACs stay as they were.
				mac.put(sc.next(), sc.next());
				sc.next();
			}
			for (Talbeno n : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
				// Every row is overwritten, and a host absent from the ARP table gets null, which
				// upgrade then rejects.
				n.mac = mac.get(n.host);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the status text on every row whose host matches the sender's address.
	 */
	public void setDownload(String download, InetAddress net) {
		for (Talbeno talbeno : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
			if (talbeno.host.equals(net.getHostAddress())) {
				talbeno.downloadStatus = download;
			}
		}
		jTable1.repaint();
	}

	/**
	 * Stores the progress value and marks matching rows as in progress. A device with no row gets
	 * a new one, so transfers from unlisted devices still show.
	 */
	public void setDownload(int download, InetAddress net) {
		boolean notFound = true;
		for (Talbeno talbeno : ((TalbenoTableModel) jTable1.getModel()).talbeno) {
			if (talbeno.host.equals(net.getHostAddress())) {
				talbeno.download = download;
				talbeno.downloadStatus = "In progress";
				notFound = false;
			}
		}
		if (notFound) {
			Talbeno n = new Talbeno();
			n.host = net.getHostAddress();
			n.download = download;
			n.downloadStatus = "In progress";
			((TalbenoTableModel) jTable1.getModel()).talbeno.add(n);
			// Columns are rebuilt only when a row was added.
			jTable1.createDefaultColumnsFromModel();
		}
		jTable1.repaint();
	}

	public static void main(String args[]) {
		// Only -test as the first argument enables the free-address pool.
		if (args.length > 0 && args[0].equals("-test")) {
			DHCP_USEFREEADDRESS = true;
		}
		try {
			// If the look and feel cannot be loaded, the default stays in use.
			UIManager
					.setLookAndFeel("org.jvnet.substance.SubstanceLookAndFeel");
		} catch (Exception e) {
		}
		// The window is built on the event thread, where its constructor also starts the DHCP and
		// TFTP services.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new TalbenoManager().setVisible(true);
			}
		});
	}
}
