package Venus;

import static org.junit.Assert.assertEquals;

import com.galberio.InstalledUps;
import com.galberio.graph.UPSConf;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

/** The UPS list of the setup window (UPSConf over UpsTableModel) and upsmon.ini [UPS_0n] as the agent reads it. */
public class UPSetupUpsListTest extends UPSetupFixture {

    @Test
    public void upsAddedThroughUPSConfIsReadByTheAgent() throws Exception {
        UPSetup app = open();
        press(find(tab(app, 1), AbstractButton.class, "Add"));
        UPSConf d = shown(UPSConf.class);
        edt(() -> {
            field(d, "Name").setText("Rack UPS");
            find(d, AbstractButton.class, "Network connection").doClick();
            field(d, "IP address").setText("127.0.0.1");
            field(d, "Device").setText("2");
            find(d, AbstractButton.class, "OK").doClick();
        });
        save(app);

        UPSAgent agent = agent();
        load(agent, "loadUPS", "upsmon.ini");
        assertEquals(1, agent.currentRius.size());
        InstalledUps riu = agent.currentRius.elementAt(0);
        assertEquals("Rack UPS", riu.name);
        assertEquals(1, riu.local);
        assertEquals("127.0.0.1", riu.ipaddress);
        assertEquals(2, riu.device);
        assertEquals(1, agent.rvus.size());
    }

    @Test
    public void editChangesTheSelectedUpsOnly() throws Exception {
        UPSetup app = open();
        edt(() -> {
            app.addUPS(ups("A"));
            app.addUPS(ups("B"));
        });
        Container list = tab(app, 1);
        edt(() -> find(list, JTable.class, null).setRowSelectionInterval(0, 0));
        press(find(list, AbstractButton.class, "Edit"));
        UPSConf d = shown(UPSConf.class);
        edt(() -> {
            field(d, "Name").setText("A2");
            find(d, AbstractButton.class, "OK").doClick();
        });
        assertEquals(2, app.utb.v.size());
        assertEquals("A2", app.utb.v.elementAt(0).name);
        assertEquals("B", app.utb.v.elementAt(1).name);
    }
}
