/*
 * Builds a parallel group in UPSetup's ConfiGruppi dialog from two UPSes and gives it one Message
 * action over the network through ParAct. After the setup is saved, the agent's own loaders are
 * run on the saved files. The test then checks that the group, its members and the action's fields
 * come back intact.
 */
package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.graph.ConfiGruppi;
import com.galberio.graph.ParAct;
import com.galberio.util.ParallelAction;
import com.galberio.util.ParallelGroup;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.Test;

/** A parallel group edited with ConfiGruppi, saved to groups.ser and read back as the agent reads it. */
public class UPSetupGroupsTest extends UPSetupFixture {

    @Test
    public void groupSavedToGroupsSerIsReadByTheAgent() throws Exception {
        UPSetup app = open();
        edt(() -> {
            app.addUPS(ups("A"));
            app.addUPS(ups("B"));
        });
        press(find(tab(app, 1), AbstractButton.class, "Groups"));
        ConfiGruppi g = shown(ConfiGruppi.class);
        edt(() -> {
            find(g, AbstractButton.class, "Enable group actions").doClick();
            find(g, AbstractButton.class, "Add").doClick();
            // The second list holds the UPSes; both are selected so "A" and "B" become the group's
            // members.
            all(g, JList.class).get(1).setSelectedIndices(new int[] {0, 1});
        });
        // The second "Add" button, the one that adds an action, opens ParAct.
        press(all(g, AbstractButton.class).stream().filter(b -> b.getText().equals("Add")).skip(1).findFirst().get());
        ParAct p = shown(ParAct.class);
        edt(() -> {
            all(p, JComboBox.class).get(1).setSelectedIndex(2); // Message,
            all(p, JComboBox.class).get(2).setSelectedIndex(1); // over the network
            find(p, AbstractButton.class, "OK").doClick();
        });
        edt(() -> find(g, AbstractButton.class, "OK").doClick());
        save(app);

        // The loaders run in the agent's order: defaults and UPS list from upsmon.ini first, then
        // the group file, which takes no file name.
        UPSAgent agent = agent();
        load(agent, "loadDefaults", "upsmon.ini");
        load(agent, "loadUPS", "upsmon.ini");
        load(agent, "loadGroup", null);
        assertTrue(agent.enableParallelAction);
        assertEquals(1, agent.paralleli.size());
        ParallelGroup group = agent.paralleli.elementAt(0);
        assertEquals(Arrays.asList("A", "B"), group.riu);
        ParallelAction a = group.actions.elementAt(0);
        // 0xFE is ParallelAction.ALL; the priority was left as ParAct offers it, so the action
        // needs the event on every member.
        assertEquals(0xFE, a.priority);
        assertEquals(2, a.action);
        assertEquals(1, a.mode);
    }
}
