package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A UPS on a serial line (Connection 0): the agent polls it with the GPSER protocol, fills its
 * VirtualUps, and hands the UPS's events to the RielloServers and to the job of the event.
 */
public class AgentSerialUpsTest {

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
    public void statusFillsTheVirtualUpsAndOnBatteryReachesServersAndJob() throws Exception {
        final File jobDone = new File(tmp.getRoot(), "onbattery");
        // The job touches a file, so the file's existence shows that the job ran.
        fx.settings(false, 0, "touch " + jobDone, null, false);
        VirtualUps vu = fx.load();
        final List<String> events = new Vector<String>();
        // Every call on this server is recorded by its method name.
        vu.addServer((RielloServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RielloServer.class},
                (proxy, method, args) -> events.add(method.getName())));

        assertEquals("GPSER UPS 3000  ", vu.UPSMODEL);
        assertEquals(3000, vu.NOMINALPOWERVA);
        assertEquals(230, vu.INPUTVOLTAGE);
        assertEquals(50, vu.OUTPUTLOAD);
        assertTrue(vu.OUTPUTPOWERED);
        assertFalse(vu.BATTERYWORK);

        fx.ups("battery=1");
        // A poll made by hand, because load starts no polling threads.
        vu.getProtocol().getRemainingAutonomy();
        AgentFixture.waitFor(() -> jobDone.exists());
        // A second poll in the same state, which must add no event.
        vu.getProtocol().getRemainingAutonomy();
        assertTrue(vu.BATTERYWORK);
        assertTrue(jobDone.exists());
        // an event fires when the state changes, not at every poll
        assertEquals("[onBattery]", events.toString());
    }
}
