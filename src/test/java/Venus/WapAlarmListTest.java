/*
 * Loads a two-UPS tree into the manager and marks the second UPS as in alarm. It starts the WAP
 * server on a daemon thread and sends a connectionless WSP GET for index.wmlc from a loopback
 * socket, resending until an answer comes. The reply must carry the reply and OK status bytes and
 * a page that lists UPS2 and its link while leaving out UPS1. tearDown closes the server's
 * datagram socket reflectively so port 9200 is free again.
 */
package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Venus.manager.SnmpTreeNode;

import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.ixralin.tini.wap.WAPServer;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;

/**
 * The manager's WAP pages (type 1), started as UPSnmp.main starts them when WAP=1.
 * The connectionless WAP port 9200 is fixed by the code: this test binds it on loopback.
 */
public class WapAlarmListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wspGetOfIndexListsTheUpsInAlarm() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        String sep = "\002";
        // Each node line starts with its depth dots and separates its fields with \002; the two
        // UPSes differ in name and port.
        String tree = "<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>\nnull\n"
                + ".." + sep + "UPS1" + sep + "127.0.0.1" + sep + "8161" + sep + "162" + sep + "null" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "public" + sep + "private" + sep + "10" + sep + "ups\n"
                + ".." + sep + "UPS2" + sep + "127.0.0.1" + sep + "8162" + sep + "162" + sep + "null" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "public" + sep + "private" + sep + "10" + sep + "ups\n";
        File f = tmp.newFile("test.tree");
        FileOutputStream out = new FileOutputStream(f);
        out.write(tree.getBytes("UTF-8"));
        out.close();
        // The nodes are read back by position: index 1 is the second line, UPS2.
        UPSnmp.g.loadSelectedTree(f.getPath());
        // the poller found UPS2 on battery
        SnmpTreeNode ups2 = UPSnmp.g.getNodes()[1];
        // Only UPS2 gets an alarm, so the page must list it and not UPS1; bAlarmsPopulationDone is
        // set as the poller would set it after a read.
        ups2.alarms[2] = true;
        ups2.bAlarmsPopulationDone = true;

        Thread wap = new Thread(new Runnable() {
            public void run() {
                // setApp runs before WAPServer.main, so the waplet has the manager to read the
                // nodes from.
                SnmpListWaplet2.setApp(UPSnmp.g);
                // WAPServer.main keeps serving, so it runs on its own daemon thread, which cannot
                // hold the JVM open after the tests.
                WAPServer.main(new String[] {"-p", "9200", "-d", "run/wap/compilati", "-t", "1", "-a", "127.0.0.1"}, null);
            }
        });
        wap.setDaemon(true);
        wap.start();

        // a WAP phone: connectionless WSP GET (transaction id, GET, URI length, URI)
        byte[] uri = "index.wmlc".getBytes("US-ASCII");
        // Three header bytes, then the URI: with "index.wmlc" the packet is 13 bytes.
        byte[] get = new byte[3 + uri.length];
        get[0] = 1;
        get[1] = 0x40;
        get[2] = (byte) uri.length;
        System.arraycopy(uri, 0, get, 3, uri.length);
        DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Each try waits 1 s; the server may not have bound port 9200 yet, so the GET is sent up
        // to 11 times, i from 0 to 10, before the timeout fails the test.
        phone.setSoTimeout(1000);
        DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
        try {
            for (int i = 0; ; i++) {
                phone.send(new DatagramPacket(get, get.length, InetAddress.getLoopbackAddress(), 9200));
                try {
                    phone.receive(reply);
                    break;
                } catch (SocketTimeoutException e) {
                    if (i == 10) throw e;
                }
            }
        } finally {
            phone.close();
        }
        // ISO-8859-1 maps each byte to one char, so the encoded page can be searched for plain
        // ASCII names.
        String page = new String(reply.getData(), 0, reply.getLength(), "ISO-8859-1");
        assertEquals("reply", 4, reply.getData()[1]);
        assertEquals("status OK", 32, reply.getData()[2]);
        assertTrue(page.contains("UPS2"));
        // The link's ups=1 matches the index of UPS2 in getNodes().
        assertTrue(page.contains("snmp?ups=1"));
        assertTrue(!page.contains("UPS1"));
    }

    @After
    public void tearDown() throws Exception {
        // WAPServer has no stop: close its socket so that its thread ends and the port is free again
        Field servers = WAPServer.class.getDeclaredField("wapServers");
        servers.setAccessible(true);
        // wapServers is a static array; its first slot holds the server started by the test, or
        // null if none was made.
        Object server = ((Object[]) servers.get(null))[0];
        if (server != null) {
            Field socket = WAPServer.class.getDeclaredField("datagramSocket");
            socket.setAccessible(true);
            DatagramSocket s = (DatagramSocket) socket.get(server);
            // Closing the socket ends the server's thread and frees the port.
            if (s != null) s.close();
        }
        for (Window w : Window.getWindows()) w.dispose();
    }
}
