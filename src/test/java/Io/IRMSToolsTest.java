package Io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * IRMSTools as ConfigIRMS.xml sets it up. Local mode: IRSER on a serial line (one end of
 * a socat pty pair) whose other end answers as an IRMS unit at bus address 2 does.
 * Remote mode: the unit's SNMP agent is a responder here that keeps the SETs it gets.
 */
public class IRMSToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    IRMSTools tools;
    Process socat;
    RandomAccessFile line;
    final List<byte[]> frames = new ArrayList<byte[]>();
    Snmp agent;
    final List<String> sets = new ArrayList<String>();

    // IRMS 2's answers: real time (230 V / 228 V, 50 Hz, 1.2 A on socket 1, then the sockets off and the
    // sockets on line B as its relays are set), status (blackout on line B, phase shift 5 x 11 degrees,
    // current threshold 0x123, mains threshold 7)
    static final String REAL_TIME = "32" + "077D0774" + "13881388" + "001770" + "000000000000000000000000000000000000000000";
    volatile String relays = "0000";
    static final String STATUS = "?20000020005012307" + "0000";
    static final String VERSION = "V2" + "49524D5320322E30302020202020202020202020" + "0000";

    @Test(timeout = 60000)
    public void localModeDecodesUnitStatus() throws Exception {
        startLocal();
        IRMSComponent unit = tools.irms[2];
        while (unit.thresholdI != 0x123)
            Thread.sleep(100);
        assertTrue(unit.blackB);
        assertFalse(unit.blackA);
        assertEquals(2, unit.statusColor);
        assertEquals("Blackout B", unit.statusString);
        assertEquals(55, unit.sfasamento);
        assertEquals(7, unit.blackoutP);
        assertEquals(230, unit.voutA);
        assertEquals(1.2f, unit.spine[0].iout, 0.001);
        assertEquals(1, unit.spine[7].state);
    }

    @Test(timeout = 60000)
    public void localSocketSwitchSendsRelayFrame() throws Exception {
        startLocal();
        while (tools.irms[2].thresholdI != 0x123)
            Thread.sleep(100);
        tools.setConfigurationSpina(2, 4, 2);
        byte[] sent = null;
        while (sent == null) {
            synchronized (frames) {
                for (byte[] f : frames)
                    if (f[1] == 'a') sent = f;
            }
            Thread.sleep(100);
        }
        // to IRMS 2: no socket off, socket 5 on line B, checksum 0x01A9
        assertArrayEquals(new byte[] {(byte) 0x87, 'a', '0', '0', '1', '0', '0', '1', 'A', '9'}, sent);
        // polling goes on, and the unit's next real time shows socket 5 on line B
        tools.irms[2].voutA = 0;
        while (tools.irms[2].voutA == 0)
            Thread.sleep(100);
        assertEquals(2, tools.irms[2].spine[4].state);
        assertEquals(1, tools.irms[2].spine[3].state);
    }

    @Test(timeout = 60000)
    public void remoteSocketOnBIsSetOnTheAgent() throws Exception {
        startRemote(null);
        tools.setConfigurationSpina(0, 2, 2);
        synchronized (sets) {
            assertEquals("[private 1.3.6.1.4.1.5491.5.1.2.6.4.3=1, private 1.3.6.1.4.1.5491.5.1.2.6.3.3=0]",
                    sets.toString());
        }
    }

    @Test(timeout = 60000)
    public void remoteRefusedSetAsksForSecurePassword() throws Exception {
        startRemote("s3cret");
        tools.setConfigurationSpina(0, 2, 0);
        final Window ask = dialog("Please input Secure SNMP password");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(ask, JTextField.class, null).setText("s3cret");
                find(ask, AbstractButton.class, "OK").doClick();
            }
        });
        while (IRMSTools.secureSNMP == null)
            Thread.sleep(50);
        tools.setConfigurationSpina(0, 2, 0);
        synchronized (sets) {
            assertEquals("[s3cret 1.3.6.1.4.1.5491.5.1.2.6.3.3=1]", sets.toString());
        }
    }

    void startLocal() throws Exception {
        File irms = new File(tmp.getRoot(), "ttyIRMS0"), bus = new File(tmp.getRoot(), "ttyIRMS1");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + irms, "pty,raw,echo=0,link=" + bus).start();
        while (!irms.exists() || !bus.exists())
            Thread.sleep(50);
        // a pty is no serial port the library finds by itself
        System.setProperty("gnu.io.rxtx.SerialPorts", irms.getPath());
        line = new RandomAccessFile(bus, "rw");
        new Thread() {
            public void run() {
                unit2();
            }
        }.start();
        start(true, irms.getPath(), 161, null);
    }

    /** Reads IRSER's requests and answers those to bus address 2. */
    void unit2() {
        try {
            int c;
            while ((c = line.read()) >= 0) {
                if ((c & 0x80) == 0) continue;
                int command = line.read();
                byte[] req = new byte[command == 'a' ? 10 : 2];
                req[0] = (byte) c;
                req[1] = (byte) command;
                line.readFully(req, 2, req.length - 2);
                synchronized (frames) {
                    frames.add(req);
                }
                if (c != 0x87) continue;
                if (command == 'a') relays = new String(req, 2, 4, "US-ASCII");
                String answer = command == '3' ? REAL_TIME + relays + "0000" : command == '?' ? STATUS
                        : command == 'V' ? VERSION : "a2";
                line.write(answer.getBytes("US-ASCII"));
            }
        } catch (Exception e) {
            // line closed
        }
    }

    void startRemote(final String secure) throws Exception {
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        agent = new Snmp(transport);
        agent.addCommandResponder(new CommandResponder() {
            public void processPdu(CommandResponderEvent e) {
                PDU response = (PDU) e.getPDU().clone();
                response.setType(PDU.RESPONSE);
                String community = new String(e.getSecurityName());
                if (e.getPDU().getType() != PDU.SET) {
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(1);
                } else if (secure != null && !secure.equals(community)) {
                    response.setErrorStatus(16);
                    response.setErrorIndex(1);
                } else {
                    synchronized (sets) {
                        sets.add(community + " " + response.get(0).getOid() + "=" + response.get(0).getVariable());
                    }
                }
                try {
                    e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                            e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
                            e.getStateReference(), new StatusInformation());
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
        agent.listen();
        start(false, "", transport.getListenAddress().getPort(), "127.0.0.1");
        // the first poll makes the scheduler's session with the unit
        while (!tools.irms[0].active)
            Thread.sleep(100);
    }

    /** Writes ConfigIRMS.xml as the Setup dialog does and starts IRMSTools on it. */
    void start(boolean serial, String port, int snmpPort, String address) throws Exception {
        IRMSTools.defPath = tmp.getRoot() + "/";
        XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(IRMSTools.defPath
                + "ConfigIRMS.xml")));
        e.writeObject(serial);
        e.writeObject(port);
        e.writeObject(String.valueOf(snmpPort));
        e.writeObject("1");
        e.writeObject("public");
        e.writeObject("private");
        for (int i = 0; i < 8; i++)
            e.writeObject(i == 0 && address != null ? address : "");
        for (int i = 0; i < 8; i++)
            e.writeObject("IRMS " + i);
        for (int i = 0; i < 8; i++)
            e.writeObject(i == 0 && address != null);
        e.writeObject(new int[] {4, 4, 4, 4, 4, 4, 4, 4});
        e.close();
        IRMSTools.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof IRMSTools && f.isShowing()) tools = (IRMSTools) f;
    }

    @After
    public void stop() throws Exception {
        if (tools != null) {
            set("run2Thread", false);
            set("polling", false);
            ((Thread) get("polling2level")).join(15000);
            if (tools.ip != null) tools.ip.endComm();
            Object ms = get("ms");
            if (ms != null) ms.getClass().getMethod("destroySession").invoke(ms);
        }
        for (Window w : Window.getWindows())
            w.dispose();
        IRMSTools.secureSNMP = null;
        IRMSTools.runningIRMSTools = false;
        if (agent != null) agent.close();
        if (socat != null) {
            socat.destroy();
            line.close();
        }
    }

    Object get(String field) throws Exception {
        Field f = IRMSTools.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(tools);
    }

    void set(String field, boolean value) throws Exception {
        Field f = IRMSTools.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setBoolean(tools, value);
    }

    /** Waits for the option pane whose message starts with the text. */
    static Window dialog(String message) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).startsWith(message)) return w;
            }
            Thread.sleep(100);
        }
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
