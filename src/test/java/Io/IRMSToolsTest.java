package Io;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * IRMSTools as ConfigIRMS.xml sets it up. Local mode: IRSER on a serial line (one end of
 * a socat pty pair) whose other end is the IRMS bus stand-in (stubs/irmsbus) with a unit at
 * bus address 2. Remote mode: the units' SNMP agents are the IRMS agent stand-in (stubs/irmsagent).
 */
public class IRMSToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    IRMSTools tools;
    Process socat;

    @Test(timeout = 60000)
    public void localModeDecodesUnitStatus() throws Exception {
        startLocal();
        IRMSComponent unit = tools.irms[2];
        // None of these waits has a bound of its own: if the unit never answers, the 60 s test
        // timeout ends the test.
        while (unit.thresholdI != 16)
            Thread.sleep(100);
        assertEquals(10, unit.blackoutP);
        while (unit.voutA == 0)
            Thread.sleep(100);
        assertEquals(230, unit.voutA);
        assertEquals(228, unit.voutB);
        // the unit at address 2 draws (2 * 7 + s * 5) % 23 tenths of an ampere on socket s + 1
        assertEquals(1.4f, unit.spine[0].iout, 0.001);
        assertEquals(1, unit.spine[7].state);
    }

    @Test(timeout = 60000)
    public void localSocketSwitchReachesTheUnit() throws Exception {
        startLocal();
        while (tools.irms[2].voutA == 0)
            Thread.sleep(100);
        // Unit 2, socket index 4 (socket 5), state 2 (line B).
        tools.setConfigurationSpina(2, 4, 2);
        // polling goes on, and the unit's next real time shows socket 5 on line B
        while (tools.irms[2].spine[4].state != 2)
            Thread.sleep(100);
        // The neighbouring socket still reads 1, so the set changed only the socket it named.
        assertEquals(1, tools.irms[2].spine[3].state);
    }

    @Test(timeout = 60000)
    public void remoteSocketOnBIsSetOnTheAgent() throws Exception {
        String agent = startRemote(null, "127.0.0.1")[0];
        // The assertions show socket index 2 landing in the OIDs that end in .3: the one with .4
        // before it becomes 1 and the one with .3 before it becomes 0.
        tools.setConfigurationSpina(0, 2, 2);
        assertEquals(1, snmpGet(agent, "1.3.6.1.4.1.5491.5.1.2.6.4.3"));
        assertEquals(0, snmpGet(agent, "1.3.6.1.4.1.5491.5.1.2.6.3.3"));
    }

    @Test(timeout = 60000)
    public void remoteRefusedSetAsksForSecurePassword() throws Exception {
        String agent = startRemote("s3cret", "127.0.0.1")[0];
        // With a secure password on the agent this first set is refused, so the value below stays
        // 0 and IRMSTools opens the password prompt.
        tools.setConfigurationSpina(0, 2, 0);
        final Window ask = dialog("Please input Secure SNMP password");
        assertEquals(0, snmpGet(agent, "1.3.6.1.4.1.5491.5.1.2.6.3.3"));
        // The prompt is a Swing component, so it is filled in and confirmed on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(ask, JTextField.class, null).setText("s3cret");
                find(ask, AbstractButton.class, "OK").doClick();
            }
        });
        // The OK click stores secureSNMP later, on another thread; repeating the set before it is
        // stored would be refused again.
        while (IRMSTools.secureSNMP == null)
            Thread.sleep(50);
        tools.setConfigurationSpina(0, 2, 0);
        assertEquals(1, snmpGet(agent, "1.3.6.1.4.1.5491.5.1.2.6.3.3"));
    }

    @Test(timeout = 60000)
    public void remoteUnitsShowVoltsAndEachThresholdReachesItsUnit() throws Exception {
        String[] agents = startRemote(null, "127.0.0.14", "127.0.0.15");
        while (tools.irms[0].voutA == 0 || tools.irms[1].voutA == 0)
            Thread.sleep(100);
        assertEquals(230, tools.irms[0].voutA);
        assertEquals(229, tools.irms[1].voutB);
        // as IRMSConfig sets them: the mains threshold of IRMS 1, the current threshold of IRMS 0
        tools.setSet(1, 16, 7, false);
        tools.setSet(0, 20, 10, true);
        assertEquals(7, snmpGet(agents[1], "1.3.6.1.4.1.5491.5.1.1.7.0"));
        assertEquals(10, snmpGet(agents[0], "1.3.6.1.4.1.5491.5.1.1.7.0"));
        assertEquals(20, snmpGet(agents[0], "1.3.6.1.4.1.5491.5.1.1.6.0"));
        assertEquals(16, snmpGet(agents[1], "1.3.6.1.4.1.5491.5.1.1.6.0"));
    }

    void startLocal() throws Exception {
        File irms = new File(tmp.getRoot(), "ttyIRMS0"), bus = new File(tmp.getRoot(), "ttyIRMS1");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + irms, "pty,raw,echo=0,link=" + bus).start();
        while (!irms.exists() || !bus.exists())
            Thread.sleep(50);
        // a pty is no serial port the library finds by itself
        System.setProperty("gnu.io.rxtx.SerialPorts", irms.getPath());
        standIn(false, bus.getPath(), "units=2", "vin=230,228");
        // Serial mode: the port is the pty path, and with no addresses every remote flag written
        // by start is false.
        start(true, irms.getPath(), 161, new String[0]);
    }

    /** One IRMS agent stand-in an address, all on one free port (IRMSTools has one SNMP port); their addresses. */
    String[] startRemote(String secure, String... addresses) throws Exception {
        DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(addresses[0]));
        int port = free.getLocalPort();
        free.close();
        String[] agents = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            agents[i] = addresses[i] + "/" + port;
            if (secure == null)
                standIn(true, agents[i]);
            else
                standIn(true, agents[i], "secure=" + secure);
        }
        Thread.sleep(1000);
        start(false, "", port, addresses);
        // the first poll makes the scheduler's session with each unit
        for (int i = 0; i < addresses.length; i++)
            while (!tools.irms[i].active)
                Thread.sleep(100);
        return agents;
    }

    /** The bus or the agent stand-in, on a thread of its own until the line closes or the JVM ends. */
    public static void standIn(final boolean agent, final String... args) {
        Thread t = new Thread() {
            public void run() {
                try {
                    if (agent)
                        irmsagent.IrmsAgent.main(args);
                    else
                        irmsbus.IrmsBus.main(args);
                } catch (Exception e) {
                    // the line closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** What an agent answers to a GET. */
    static int snmpGet(String agent, String oid) throws Exception {
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        // listen starts the UDP transport; without it the reply to the GET would never be
        // received.
        snmp.listen();
        try {
            CommunityTarget target = new CommunityTarget(new UdpAddress(agent), new OctetString("public"));
            target.setVersion(SnmpConstants.version1);
            target.setTimeout(2000);
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            // If the agent does not answer within 2 s, getResponse is null and this line throws,
            // which fails the test.
            return snmp.get(pdu, target).getResponse().get(0).getVariable().toInt();
        } finally {
            snmp.close();
        }
    }

    /** Writes ConfigIRMS.xml as the Setup dialog does and starts IRMSTools on it. */
    void start(boolean serial, String port, int snmpPort, String[] addresses) throws Exception {
        // Set before the file is written, so IRMSTools.main reads this ConfigIRMS.xml from the
        // temporary folder.
        IRMSTools.defPath = tmp.getRoot() + "/";
        XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(IRMSTools.defPath
                + "ConfigIRMS.xml")));
        // The objects are decoded back in this order, so the sequence and the counts of 8 must not
        // change.
        e.writeObject(serial);
        e.writeObject(port);
        e.writeObject(String.valueOf(snmpPort));
        e.writeObject("1");
        e.writeObject("public");
        e.writeObject("private");
        // Unused slots are filled with blanks: two addresses give two filled slots followed by six
        // empty strings.
        for (int i = 0; i < 8; i++)
            e.writeObject(i < addresses.length ? addresses[i] : "");
        for (int i = 0; i < 8; i++)
            e.writeObject("IRMS " + i);
        // A slot is remote only if it holds an address and the mode is not serial.
        for (int i = 0; i < 8; i++)
            e.writeObject(i < addresses.length && !serial);
        e.writeObject(new int[] {4, 4, 4, 4, 4, 4, 4, 4});
        e.close();
        IRMSTools.main(new String[0]);
        // Frame.getFrames also returns frames that have been disposed, so only the one that is
        // showing is kept.
        for (Frame f : Frame.getFrames())
            if (f instanceof IRMSTools && f.isShowing()) tools = (IRMSTools) f;
    }

    @After
    public void stop() throws Exception {
        // Clearing both loop flags first lets polling2level finish, instead of the join waiting
        // out its full 15 s.
        if (tools != null) {
            set("run2Thread", false);
            set("polling", false);
            ((Thread) get("polling2level")).join(15000);
            if (tools.ip != null) tools.ip.endComm();
            Object ms = get("ms");
            // The session is reached by reflection, and destroySession is looked up by name on
            // whatever class it has.
            if (ms != null) ms.getClass().getMethod("destroySession").invoke(ms);
        }
        for (Window w : Window.getWindows())
            w.dispose();
        // These statics outlive the test within one JVM; leaving them set would change how the
        // next IRMSTools.main and the next set behave.
        IRMSTools.secureSNMP = null;
        IRMSTools.runningIRMSTools = false;
        if (socat != null)
            socat.destroy();
    }

    /**
     * get and set read and write private fields of the current tools frame.
     */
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
        // Nothing bounds this loop except the test's timeout.
        while (true) {
            for (Window w : Window.getWindows()) {
                // Only windows that are showing are searched; String.valueOf copes with a message
                // that is null.
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).startsWith(message)) return w;
            }
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search over the component tree; when text is given the match is cast to
     * AbstractButton, so text may only be used with button types.
     */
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
