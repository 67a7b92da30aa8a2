/*
 * Each test binds a UDP socket on loopback port 33000 that a background thread reads, answering
 * requests that carry 16 in byte 0 and 0 in byte 14 with a reply built by browseAnswer. The tests
 * build the manager on the Swing event thread, drive it (Browse and its input dialog, or direct
 * calls), then read the rows of its TalbenoTableModel. The flag tm.in is polled to see a browse
 * start and end. After each test the socket is closed, the static netmask is cleared and the
 * window is disposed, so nothing carries into the next test.
 */
package talbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import talbenocard.TalbenoCard;

/**
 * Talbeno Manager 204 and its table (TalbenoTableModel): Browse, asked for the broadcast
 * address 127.0.0.1, lists the TalbeNo 204 card that answers the type-16 request on the
 * loopback UDP port 33000 (the port CommThread sends to), and the Upgrade box marks it;
 * the SNMP identification (UDP 161) fills in the card's MAC address, UPS and version;
 * when a card does not answer SNMP, the browse of that host takes no other card's answer.
 */
public class TalbenoManager200Test {

    /**
     * Opened fresh in each test; closing it in stop makes receive throw, which ends the answering
     * thread.
     */
    DatagramSocket card;
    TalbenoManager200 tm;

    @Before
    public void startCard() throws Exception {
        card = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 33000));
        new Thread() {
            public void run() {
                try {
                    // One buffer is reused for every request; only bytes 0 and 14 are read, so
                    // bytes left over from a longer earlier packet do no harm.
                    byte[] b = new byte[2000];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(b, b.length);
                        card.receive(p);
                        // The reply sets byte 14 to 1, so a packet that carries an answer is never
                        // answered in turn.
                        if (b[0] == 16 && b[14] == 0) {
                            byte[] r = browseAnswer("TalbeNo 204 - AppVer 2.04 b17", "Rack 3 UPS");
                            // The reply goes to the sender's own address and port, whichever
                            // socket the manager sent from.
                            card.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        }.start();
    }

    @After
    public void stop() throws Exception {
        card.close();
        // netmask is static, so a value set in one test would otherwise still be there in the
        // next.
        TalbenoManager200.netmask = null;
        // tm is still null when a test fails before open(); dispose runs on the event thread like
        // every other Swing call here.
        if (tm != null) {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    tm.dispose();
                }
            });
        }
    }

    /** A type-16 response: header, version, platform, address, name, device type, ... */
    static byte[] browseAnswer(String version, String name) {
        // Offsets used: the version at 16, the name at 140 (16+32+72+20), byte 160 and byte 178;
        // all lie inside the 263 bytes, and every byte not written stays zero.
        byte[] r = new byte[263];
        r[0] = 16;
        r[14] = 1;
        put(r, 16, version);
        put(r, 16 + 32 + 72 + 20, name);
        r[16 + 32 + 72 + 20 + 20] = 21; // GPSER UPS
        r[16 + 32 + 72 + 20 + 20 + 2 + 16] = 1; // device number
        return r;
    }

    /**
     * Each char is cut to its low 8 bits and no terminator is written; the zeros already in the
     * array end the string.
     */
    static void put(byte[] r, int k, String s) {
        for (int i = 0; i < s.length(); i++) {
            r[k + i] = (byte) s.charAt(i);
        }
    }

    /** The SNMP agent of the card stand-in, on 127.0.0.1 at UDP 161, the port the managers ask. */
    static Snmp cardAgent(String... card) throws IOException {
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
        snmp.addCommandResponder(new TalbenoCard(card));
        // Starts receiving; the caller must close the returned Snmp so that UDP 161 is free for
        // the next agent.
        snmp.listen();
        return snmp;
    }

    TalbenoTableModel open() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tm = new TalbenoManager200();
            }
        });
        // The first JTable found depth-first is taken; its model must be a TalbenoTableModel or
        // the cast throws.
        return (TalbenoTableModel) find(tm, JTable.class, null).getModel();
    }

    @Test(timeout = 60000)
    public void browseListsTheCardThatAnswers() throws Exception {
        open();
        final AbstractButton browse = find(tm, AbstractButton.class, "Browse");
        // The click is posted with invokeLater because it leads to a modal dialog; invokeAndWait
        // would not return until that dialog closed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                browse.doClick();
            }
        });
        final JOptionPane ask = waitForOptionPane();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The input value has to be set before setValue, because setValue closes the
                // dialog and the value is read as it closes.
                ask.setInputValue("127.0.0.1");
                ask.setValue(JOptionPane.OK_OPTION);
            }
        });
        // Waiting first for in to turn true keeps the next loop from passing before the browse has
        // started.
        while (!tm.in) {
            Thread.sleep(50);
        }
        while (tm.in) {
            Thread.sleep(200);
        }

        JTable table = find(tm, JTable.class, null);
        TalbenoTableModel model = (TalbenoTableModel) table.getModel();
        assertEquals(1, model.getRowCount());
        assertEquals("127.0.0.1", model.getValueAt(0, 2));
        assertEquals("Rack 3 UPS", model.getValueAt(0, 4));
        assertEquals("2.04 b17", model.getValueAt(0, 5));
        // assertSame: the cell must hold the Talbeno.green object itself, not an equal copy.
        assertSame(Talbeno.green, model.getValueAt(0, 1));

        // the Upgrade box is what marks a card for the upgrade
        table.setValueAt(Boolean.TRUE, 0, 0);
        // JTable.setValueAt maps the view column to the model column and passes the value to the
        // model.
        assertTrue(model.talbeno_2.get(0).performUpgrade);
    }

    @Test(timeout = 30000)
    public void snmpIdentifiesTheCard() throws Exception {
        Snmp agent = cardAgent("204", "mac=00-02-63-20-40-01", "name=Rack 3 UPS");
        try {
            TalbenoTableModel model = open();
            Talbeno n = new Talbeno();
            n.host = "127.0.0.1";
            model.talbeno_2.add(n);
            tm.pingTalbeno(n);
            // The answer arrives on another thread; if it never comes, the 30 s test timeout ends
            // the loop.
            while (n.alive != Talbeno.GREEN) {
                Thread.sleep(100);
            }
            assertEquals("00-02-63-20-40-01", n.mac);
            assertEquals("Rack 3 UPS", n.ups);
            assertEquals("2.04", n.version);
        } finally {
            agent.close();
        }
    }

    @Test(timeout = 30000)
    public void aSilentHostTakesNoOtherCardsBrowseAnswer() throws Exception {
        TalbenoTableModel model = open();
        Talbeno n = new Talbeno();
        n.host = "127.0.0.2";
        model.talbeno_2.add(n);
        // no SNMP answer from 127.0.0.2: the manager asks that host by UDP; the card on 127.0.0.1 is not it
        tm.processTimeout(null, InetAddress.getByName(n.host));
        assertNull(n.ups);
        assertNull(n.version);
    }

    /**
     * Polls every 50 ms and returns the JOptionPane of the first showing window that has one; it
     * has no time limit of its own.
     */
    static JOptionPane waitForOptionPane() throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (p != null) {
                    return p;
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search that returns the first match, or null. A non-null text casts the match to
     * AbstractButton, so text works only with button types.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
