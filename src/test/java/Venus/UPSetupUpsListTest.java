/*
 * Adds two entries, selects the first row, renames it through UPSConf, and checks that the count
 * stays at two and only the first entry of the table model changed.
 */
package Venus;

import static org.junit.Assert.assertEquals;

import com.galberio.graph.UPSConf;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

/** The UPS list of the setup window (UPSConf over UpsTableModel). */
public class UPSetupUpsListTest extends UPSetupFixture {

    @Test
    public void editChangesTheSelectedUpsOnly() throws Exception {
        UPSetup app = open();
        edt(() -> {
            app.addUPS(ups("A"));
            app.addUPS(ups("B"));
        });
        Container list = tab(app, 1);
        edt(() -> find(list, JTable.class, null).setRowSelectionInterval(0, 0));
        // Edit opens UPSConf as a modal dialog, so it is pressed with invokeLater and shown waits
        // for it.
        press(find(list, AbstractButton.class, "Edit"));
        UPSConf d = shown(UPSConf.class);
        edt(() -> {
            field(d, "Name").setText("A2");
            // OK is clicked on the event thread; the assertions after it read the model that this
            // click updated.
            find(d, AbstractButton.class, "OK").doClick();
        });
        assertEquals(2, app.utb.v.size());
        assertEquals("A2", app.utb.v.elementAt(0).name);
        assertEquals("B", app.utb.v.elementAt(1).name);
    }
}
