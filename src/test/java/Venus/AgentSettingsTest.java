/*
 * Round-trips settings through upsmon.ini under the temporary folder. One test writes System and
 * Network values and a remote UPS entry with UPSetup's save methods, then reads the same file with
 * a fresh agent's loaders and checks each value and the UdpLegacyClient built for the entry. The
 * other checks that a group action runs only while enableParallelAction is on. Windows created
 * along the way are disposed after each test.
 */
package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.InstalledUps;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.util.ParallelAction;
import com.galberio.util.ParallelGroup;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The settings as UPSetup saves them, read by the agent. */
public class AgentSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dispose() throws Exception {
        // invokeAndWait runs the disposal on the event thread and lets it finish before the next
        // test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void agentReadsWhatUPSetupSaves() throws Exception {
        // The ConfigFile objects below are opened by bare file name, so they land in the temporary
        // folder through this path.
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        ConfigFile cf = new ConfigFile("upsmon.ini");
        cf.setProperty("System", "DataLogRate", 7);
        cf.setProperty("System", "DataLogMin", 2);
        cf.setProperty("System", "DataLogMax", 9);
        cf.setProperty("Network", "CheckRate", 11);
        // Saved before the UPSetup is built, so the values 7, 2, 9 and 11 asserted at the end must
        // come through saveDefaults and the second save unchanged.
        cf.save("upsmon.ini", null);
        UPSetup setup = new UPSetup(false);
        InstalledUps entry = new InstalledUps();
        entry.name = "Remote UPS";
        entry.type = "GPSER11201RU";
        // local = 1 with ipaddress and device is what the agent turns into the UdpLegacyClient
        // checked at the end.
        entry.local = 1;
        entry.port = "";
        entry.ipaddress = "127.0.0.1";
        entry.device = 2;
        entry.broadcast = true;
        entry.upssddelay = 45;
        setup.addUPS(entry);
        cf = new ConfigFile("upsmon.ini");
        // saveDefaults and saveUPS are called reflectively through AgentFixture.call on the same
        // ConfigFile, which is saved once after both.
        AgentFixture.call(setup, UPSetup.class, "saveDefaults", cf);
        AgentFixture.call(setup, UPSetup.class, "saveUPS", cf);
        cf.save("upsmon.ini", null);

        UPSAgent agent = AgentFixture.newAgent();
        // loadDefaults is looked up on UpsApp and loadUPS on UPSAgent; each gets a freshly opened
        // file, so only what reached disk counts.
        AgentFixture.call(agent, UpsApp.class, "loadDefaults", new ConfigFile("upsmon.ini"));
        AgentFixture.call(agent, UPSAgent.class, "loadUPS", new ConfigFile("upsmon.ini"));
        assertEquals(7, agent.getPollingTime());
        assertEquals(2, agent.getMinSize());
        assertEquals(9, agent.getMaxSize());
        assertEquals(11, agent.checkRate);
        // Only one UPS was saved, so its entry and its virtual UPS are both at index 0.
        InstalledUps read = agent.currentRius.elementAt(0);
        assertEquals("Remote UPS", read.name);
        assertTrue(read.broadcast);
        assertEquals(45, read.upssddelay);
        UdpLegacyClient client = (UdpLegacyClient) agent.rvus.elementAt(0).getProtocol();
        assertEquals("127.0.0.1", client.getIp());
        assertEquals(2, client.getDevice());
    }

    @Test
    public void deviceActionsLetTheGroupsAct() throws Exception {
        File done = new File(tmp.getRoot(), "group");
        ParallelGroup group = new ParallelGroup();
        // The group names its member by UPS name, the same "UPS 1" that fireUpsEvent passes below.
        group.riu.add("UPS 1");
        // on battery (2) of any member (0xFF): execute (1) at once
        group.actions.add(new ParallelAction(2, 0xFF, 1, 0, 0, "touch " + done));
        UPSAgent agent = AgentFixture.newAgent();
        agent.paralleli.add(group);

        // With group actions off the command must not run; the 300 ms sleep gives a wrongly
        // started command time to create the file before the check.
        agent.enableParallelAction = false;
        agent.fireUpsEvent("UPS 1", 2, true);
        Thread.sleep(300);
        assertFalse(done.exists());
        // The same event again after enabling: now the command runs, and waitFor polls until the
        // file appears.
        agent.enableParallelAction = true;
        agent.fireUpsEvent("UPS 1", 2, true);
        AgentFixture.waitFor(() -> done.exists());
        assertTrue(done.exists());
    }
}
