/*
 * Builds a dialog that reads a shutdown delay, a restore delay and a unit, and lets the user pick
 * sockets of one unit, then sends all of it through the owner's IRSER. The constructor loads the
 * socket icon, stores the unit index and calls jbInit, which builds eight Socket tiles from the
 * owner's spine states. Clicking a tile flips its flag and calls sockets(), which packs the flags
 * into a bit mask and shows it in hex. The OK handler checks the numbers, encodes the unit and
 * sends the mask.
 */
package Io;

import Venus.UPSnmp;

import com.galberio.nsio.IRSER;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ShutRestore extends JDialog {

	JPanel panel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel sockH = new JLabel();
	JTextField jTextField1 = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jTextField2 = new JTextField();
	JComboBox jComboBox1 = new JComboBox();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	JPanel jPanel1 = new JPanel();

	/**
	 * Index i becomes bit i of the mask built in sockets().
	 */
	Socket[] s = new Socket[8];

	int irms;

	Image iec;
	byte sockHex;

	public ShutRestore(Frame frame, String title, boolean modal, int i) {
		super(frame, title, modal);

		// Waits for the icon so Socket.paint can draw it from the first repaint; a load failure is
		// only printed.
		MediaTracker mt = new MediaTracker(this);

		iec = Toolkit.getDefaultToolkit().getImage(
				UPSnmp.class.getResource("img/io/iec.gif"));

		mt.addImage(iec, 0);
		try {
			mt.waitForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		irms = i;

		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		panel1.setLayout(null);
		this.getContentPane().setLayout(null);
		panel1.setBounds(new Rectangle(-20, 78, 398, 194));
		jLabel1.setText("Time to shutdown");
		jLabel1.setBounds(new Rectangle(53, 21, 112, 21));
		jTextField1.setBounds(new Rectangle(175, 21, 90, 21));
		jLabel2.setText("Time to restore");
		jLabel2.setBounds(new Rectangle(53, 65, 112, 24));
		jTextField2.setBounds(new Rectangle(175, 65, 92, 21));
		jComboBox1.setBounds(new Rectangle(290, 65, 90, 21));
		jComboBox1.addItem("sec.");
		jComboBox1.addItem("min.");
		jButton1.setBounds(new Rectangle(70, 130, 100, 30));
		jButton1.setText("OK");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Non-numeric text throws NumberFormatException here and reaches the same
					// error message as an out-of-range value.
					int v1 = Integer.parseInt(jTextField1.getText());
					int v2 = Integer.parseInt(jTextField2.getText());

					if ((v1 < 0) || (v2 < 0) || (v1 > 65534) || (v2 > 32767))
						throw new NumberFormatException();

					// Index 1 ("min.") adds 32768, setting bit 15 above the 0..32767 range; e.g.
					// 10 minutes sends 32778.
					if (jComboBox1.getSelectedIndex() > 0)
						v2 += 32768;

					// The owner must be an IRMSTools, or this cast throws.
					IRSER ip = ((IRMSTools) getOwner()).ip;

					try {
						// Send errors are only printed, and the dialog is not closed here.
						ip.syncExecuteOnce(ip.shutdownRestore(irms, sockets(),
								v1, v2));
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(getOwner(), new String[] {
							"Shutdown must be between 0 and 65534",
							"Restore must be between 0 and 32767" },
							"IRMSTools", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		jButton2.setBounds(new Rectangle(270, 130, 100, 30));
		jButton2.setText("Cancel");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		jPanel1.setBackground(Color.black);
		jPanel1.setLayout(null);
		jPanel1.setBounds(new Rectangle(50, 30, 300, 30));

		sockH.setBounds(280, 5, 24, 16);
		sockH.setBackground(Color.green);
		sockH.setForeground(Color.white);

		jPanel1.add(sockH);

		// Reads spine[0..7] of the chosen unit, so that array needs at least eight entries.
		for (int i = 0; i < 8; i++) {
			s[i] = new Socket(((IRMSTools) getOwner()).irms[irms].spine[i].state);
			s[i].setBounds(15 + (30 * i), 5, 24, 16);
			jPanel1.add(s[i]);
		}

		panel1.add(jTextField2, null);
		panel1.add(jLabel2, null);
		panel1.add(jLabel1, null);
		panel1.add(jTextField1, null);
		panel1.add(jComboBox1, null);
		panel1.add(jButton1, null);
		panel1.add(jButton2, null);
		getContentPane().add(jPanel1, null);
		getContentPane().add(panel1, null);
	}

	/**
	 * Walks from socket 7 down to 0, shifting before each add, so socket i lands in bit i; sockets
	 * 0 and 7 checked give 0x81, the byte -127.
	 */
	byte sockets() {

		byte sockets = 0;

		for (int i = 7; i > -1; i--) {
			sockets <<= 1;
			if (s[i].checked)
				sockets++;
		}

		// A negative byte gives eight digits, e.g. "ffffff81", so only the last two are kept; a
		// mask of 5 shows as "5".
		String hx = Integer.toHexString(sockets);

		if (hx.length() > 2)
			hx = hx.substring(hx.length() - 2, hx.length());

		sockH.setText(hx);
		repaint();

		return sockets;
	}

	private class Socket extends JComponent {
		private boolean checked = false;
		private Color c;

		Socket(int state) {
			switch (state) {

			case 0: // Spenta
				c = new Color(150, 150, 150);
				break;
			case 1: // Attiva sull A
				c = new Color(0, 240, 0);
				break;
			case 2: // Attiva sul B
				c = new Color(150, 150, 240);
				break;
			}

			this.addMouseListener(new MouseListener() {

				@Override
				public void mousePressed(MouseEvent e) {
					// A state-0 socket never becomes checked, but the click still refreshes the
					// label.
					if (state != 0)
						checked = !checked;

					sockets();
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}
			});
		}

		/**
		 * A checked socket fills white instead of its state color, then the icon is drawn over the
		 * fill at 24 by 16.
		 */
		public void paint(Graphics g) {
			if (checked)
				g.setColor(Color.white);
			else
				g.setColor(c);

			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(iec, 0, 0, 24, 16, this);
		}
	}
}
