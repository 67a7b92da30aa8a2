package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.VirtualUps;
import com.galberio.server.RielloUdpLegacyServer;
import com.lanrotor.util.ConfigFile;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the agent does to its serial UPS and to the computer: the shutdown on battery (the UPS's
 * shutdown command, then the system's), stopped when the UPS is back on line; the shutdown asked
 * by a datagram to UDP 33000 (a fixed port: this test binds it); a scheduled UPS command.
 */
public class AgentActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    AgentFixture fx;

    @Before
    public void start() throws Exception {
        fx = new AgentFixture(tmp.getRoot());
        fx.startUps();
    }

    @After
    public void stop() throws Exception {
        fx.close();
    }

    @Test
    public void onBatteryEndsInTheUpsShutdownThenTheSystemShutdown() throws Exception {
        fx.needShutdownStandIn();
        // a network UPS loaded after the serial one: the serial UPS's own settings apply
        fx.settings(true, 0, null, null, true);
        VirtualUps vu = fx.load();
        fx.ups("battery=1");
        vu.getProtocol().getRemainingAutonomy();
        AgentFixture.waitFor(() -> !fx.shutdowns().isEmpty());
        assertEquals("-h now\n", fx.shutdowns());
        // UPS shutdown command in 30 s (UPSShutdownDelay), answered before the system's shutdown ran
        assertTrue(fx.ups.toString(), fx.ups.indexOf("<- . !CS04001>") >= 0);
    }

    @Test
    public void backOnLineStopsTheCountdown() throws Exception {
        fx.needShutdownStandIn();
        fx.settings(true, 1, null, null, false);
        VirtualUps vu = fx.load();
        fx.ups("battery=1");
        vu.getProtocol().getRemainingAutonomy();
        AgentFixture.waitFor(() -> fx.agent.dt != null && fx.agent.dt.isAlive());
        fx.ups("battery=0");
        vu.getProtocol().getRemainingAutonomy();
        AgentFixture.waitFor(() -> !fx.agent.dt.isAlive());
        assertFalse(fx.agent.dt.isAlive());
        assertEquals("", fx.shutdowns());
        assertTrue(fx.ups.indexOf("!CS") < 0);
    }

    @Test
    public void shutdownDatagramStartsTheShutdown() throws Exception {
        fx.needShutdownStandIn();
        fx.settings(false, 0, null, null, true);
        VirtualUps vu = fx.load();
        fx.agent.managers.add(InetAddress.getLocalHost().getHostAddress()); // the Acl (serverlist)
        serve(vu);
        // SHUTDOWN of device 1 in 0 s, as UdpLegacyClient.setCountdown sends it
        byte[] q = {14, 0, 1, 0, 0, 0, 1, 0, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try (DatagramSocket c = new DatagramSocket()) {
            c.send(new DatagramPacket(q, q.length, InetAddress.getLocalHost(), 33000));
            AgentFixture.waitFor(() -> !fx.shutdowns().isEmpty());
        } finally {
            stopServing();
        }
        assertEquals("-h now\n", fx.shutdowns());
        assertTrue(fx.ups.indexOf("<- . !CS04001>") >= 0);
    }

    @Test
    public void shutdownDatagramFromAHostOutsideTheAclShutsNothingDown() throws Exception {
        fx.needShutdownStandIn();
        fx.settings(false, 0, null, null, false);
        VirtualUps vu = fx.load();
        serve(vu);
        byte[] q = {14, 0, 1, 0, 0, 0, 1, 0, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try (DatagramSocket c = new DatagramSocket()) {
            c.setSoTimeout(5000);
            c.send(new DatagramPacket(q, q.length, InetAddress.getLocalHost(), 33000));
            c.receive(new DatagramPacket(new byte[1024], 1024)); // the answer comes after the command
        } finally {
            stopServing();
        }
        assertEquals(null, fx.agent.dt);
        assertEquals("", fx.shutdowns());
    }

    @Test
    public void networkUpsOnBatteryCountsDownAndBackOnLineStopsIt() throws Exception {
        // the agent watches its own serial UPS over UDP 33000: only the network UPS shuts down
        fx.settings(false, 0, null, null, true);
        ConfigFile cf = new ConfigFile("upsmon.ini");
        cf.setProperty("UPS_01", "Device", 1);
        cf.setProperty("UPS_01", "SystemShutdown", true);
        cf.setProperty("UPS_01", "SystemShutdownDelayAllow", true);
        cf.setProperty("UPS_01", "SystemShutdownDelay", 1);
        cf.save("upsmon.ini", null);
        VirtualUps vu = fx.load();
        serve(vu);
        try {
            VirtualUps network = fx.agent.rvus.elementAt(1);
            network.beginPolling();
            fx.ups("battery=1");
            vu.getProtocol().getRemainingAutonomy();
            AgentFixture.waitFor(() -> fx.agent.dt != null && fx.agent.dt.isAlive());
            assertTrue(fx.agent.dt.isAlive());
            fx.ups("battery=0");
            vu.getProtocol().getRemainingAutonomy();
            AgentFixture.waitFor(() -> !fx.agent.dt.isAlive());
            assertFalse(fx.agent.dt.isAlive());
        } finally {
            stopServing();
        }
    }

    /** The agent's UDP 33000 server, as UPSAgent.main starts it, serving the UPS as device 1. */
    void serve(VirtualUps vu) {
        RielloUdpLegacyServer server = new RielloUdpLegacyServer(fx.agent, 33000);
        server.addServer(vu);
        Thread t = new Thread(server::startserver);
        t.setDaemon(true);
        t.start();
    }

    // the server loop has no stop: with no agent it ends at its next turn
    static void stopServing() throws Exception {
        Field ua = RielloUdpLegacyServer.class.getDeclaredField("ua");
        Field socket = RielloUdpLegacyServer.class.getDeclaredField("socket");
        ua.setAccessible(true);
        socket.setAccessible(true);
        ua.set(null, null);
        ((DatagramSocket) socket.get(null)).close();
    }

    @Test
    public void scheduleSendsItsCommandAtItsTime() throws Exception {
        // UPSetup's schedule: hex seconds, "00000", command 5 (battery test), "0", type 1 (once), "00";
        // it goes to each UPS: the serial one too, though a network UPS is loaded after it
        long at = System.currentTimeMillis() / 1000 + 2;
        fx.settings(false, 0, null, Long.toHexString(at) + "00000" + "5" + "0" + "1" + "00", true);
        fx.load();
        AgentFixture.waitFor(() -> fx.ups.indexOf("<- . !TB") >= 0);
        assertTrue(fx.ups.indexOf("<- . !TB") >= 0);
    }
}
