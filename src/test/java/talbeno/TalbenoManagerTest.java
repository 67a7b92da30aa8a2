package talbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTable;

import org.dhcp4java.DHCPConstants;
import org.dhcp4java.DHCPPacket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.Snmp;

/**
 * Talbeno Manager 1.0: the SNMP identification (UDP 161) fills in the card's MAC address,
 * UPS and version; the DHCP server (UDP 67, fixed in the code; the client port 68 too)
 * answers a card's DISCOVER with the address its MAC address has in the table, and does
 * not answer a card that is not in the table. The replies go to the broadcast addresses
 * that CommThread collected, here the loopback address.
 */
public class TalbenoManagerTest {

    static TalbenoManager tm;
    static TalbenoTableModel model;
    static DatagramSocket card;

    @BeforeClass
    public static void start() throws Exception {
        // TalbenoManager is built on the event dispatch thread. invokeAndWait makes sure tm is set
        // before the next line reads it.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tm = new TalbenoManager();
            }
        });
        // The manager's only JTable holds the cards. The tests add their cards to its talbeno
        // list, and ping and DHCP work from that list.
        model = (TalbenoTableModel) TalbenoManager200Test.find(tm, JTable.class, null).getModel();
        CommThread.masks = new ArrayList<InetAddress>(Collections.singletonList(InetAddress.getLoopbackAddress()));
        // This stands in for the card on the fixed client port. Port 68 is below 1024, so on most
        // Unix systems binding it needs root rights.
        card = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 68));
    }

    @AfterClass
    public static void stop() throws Exception {
        card.close();
        // The static is reset so that later tests in the same JVM do not send to loopback.
        CommThread.masks = null;
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tm.dispose();
            }
        });
    }

    /**
     * Sends a DISCOVER for the MAC, given as 12 bare hex digits such as "006035123456", up to
     * tries times. Each try waits 1 s. Returns the first reply that carries the same xid, or null
     * once every try has timed out.
     */
    static DHCPPacket discover(String mac, int xid, int tries) throws Exception {
        DHCPPacket p = new DHCPPacket();
        p.setOp(DHCPConstants.BOOTREQUEST);
        p.setHtype(DHCPConstants.HTYPE_ETHER);
        p.setHlen((byte) 6);
        p.setXid(xid);
        p.setChaddrHex(mac);
        p.setDHCPMessageType(DHCPConstants.DHCPDISCOVER);
        byte[] b = p.serialize();
        for (int i = 0; i < tries; i++) {
            card.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 67));
            card.setSoTimeout(1000);
            try {
                while (true) {
                    DatagramPacket dp = new DatagramPacket(new byte[1500], 1500);
                    card.receive(dp);
                    DHCPPacket answer = DHCPPacket.getPacket(dp);
                    // A reply with another xid, such as a late answer to an earlier test, is
                    // skipped and the loop keeps reading.
                    if (answer.getXid() == xid) {
                        return answer;
                    }
                }
            } catch (SocketTimeoutException e) {
                // again
            }
        }
        return null;
    }

    @Test(timeout = 30000)
    public void snmpIdentifiesTheCard() throws Exception {
        Snmp agent = TalbenoManager200Test.cardAgent("100", "mac=00-60-35-12-34-56", "name=Rack 3 UPS");
        try {
            Talbeno n = new Talbeno();
            n.host = "127.0.0.1";
            model.talbeno.add(n);
            tm.pingTalbeno(n);
            // There is no other way out of this loop, so a card that never turns green fails
            // through the 30 s timeout.
            while (n.alive != Talbeno.GREEN) {
                Thread.sleep(100);
            }
            assertEquals("00-60-35-12-34-56", n.mac);
            assertEquals("Rack 3 UPS", n.ups);
            assertEquals("3.02", n.version);
        } finally {
            agent.close();
        }
    }

    @Test(timeout = 30000)
    public void offersTheTableAddressToListedCardsOnly() throws Exception {
        Talbeno n = new Talbeno();
        // The table keeps the MAC with dashes while the DISCOVER carries bare bytes. The test
        // expects the two to match.
        n.host = "192.168.2.20";
        n.mac = "00-60-35-12-34-56";
        model.talbeno.add(n);

        // the server starts in a thread of its own: ask again until it answers
        DHCPPacket offer = discover("006035123456", 1, 5);
        assertEquals(DHCPConstants.DHCPOFFER, (byte) offer.getDHCPMessageType());
        assertEquals(InetAddress.getByName("192.168.2.20"), offer.getYiaddr());

        // A single try is enough because no reply is expected, and this costs 1 s. A new xid keeps
        // a late offer for xid 1 from counting.
        assertNull(discover("006035654321", 2, 1));
    }
}
