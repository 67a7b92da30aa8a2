/*
 * Checks the main window, started once for the class through BehindGate and shared by both tests.
 * One test loads a tree file with a folder holding two devices, checks the resulting nodes, and
 * saves the tree back, requiring identical bytes. The other selects a device, pushes
 * identification and load values straight into the window, and looks for them among its labels.
 * Since polling is off, the view shows only what the test pushes.
 */
package Venus.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Venus.BehindGate;
import Venus.UPSnmp;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** PowerNETGuard's main window behind the licence gate: the tree file and the device view. */
public class ManagerUITest {

	static ManagerUI g;

	/**
	 * Runs once, so the window and its static state are shared by every test, and each test loads
	 * its own tree first.
	 */
	@BeforeClass
	public static void start() throws Exception {
		g = BehindGate.start();
		// no polling: the view gets its values from the test
		UPSnmp.ms.handlePool(true, 3);
	}

	/**
	 * Closes what start opened, once after the last test.
	 */
	@AfterClass
	public static void stop() {
		BehindGate.stop();
	}

	@Test
	public void treeWithAFolderAndTwoDevicesIsLoadedAndSavedBackEqual() throws Exception {
		// The first argument sets the nesting: the folder sits one level above the two devices,
		// which become its children; tree returns the path of the file it wrote.
		String file = BehindGate.tree(BehindGate.node(2, "Hall", "dummy", 161, SnmpTreeNode.OBJ_FOLDER),
				BehindGate.node(3, "UPS 1", "127.0.0.1", 8161, SnmpTreeNode.OBJ_UPS),
				BehindGate.node(3, "PDU 2", "127.0.0.1", 8162, SnmpTreeNode.OBJ_IRMS));
		g.loadSelectedTree(file);
		SnmpTreeNode hall = (SnmpTreeNode) g.getTrueRootNode().getChildAt(0);
		assertTrue(hall.isDummy());
		assertEquals(2, hall.getChildCount());
		// getNodes holds the devices only, in file order: index 1 is the second device with port
		// 8162, where a list that included the folder would give 8161.
		assertEquals(8162, g.getNodes()[1].port);

		// Saved beside the loaded file and compared byte for byte, so any field lost or reordered
		// in the round trip fails the test.
		File back = new File(BehindGate.dir, "back.tree");
		g.saveTree(back.getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get(file)), Files.readAllBytes(back.toPath()));
	}

	@Test
	public void selectedDeviceShowsItsViewWithTheValuesPushed() throws Exception {
		// A tree with a single device, so getNodes()[0] is that device.
		g.loadSelectedTree(BehindGate.tree(BehindGate.node(2, "UPS 1", "127.0.0.1", 8161, SnmpTreeNode.OBJ_UPS)));
		final SnmpTreeNode ups = g.getNodes()[0];
		// Selection runs on the event thread, and invokeAndWait returns only once it has, so the
		// device view exists before values are pushed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				g.getManager().prioritySelect(ups, false);
			}
		});
		// Selecting a device shows its view in place of the map.
		assertFalse(g.isMapVisible());
		g.upsIdentModel("Sentinel Dual");
		g.upsOutputPercentLoad(42, 0, 0);
		// The pushed value is stored on the selected node as well as shown.
		assertEquals("Sentinel Dual", ups.upsIdentModel);
		assertTrue(shows(g.getContentPane(), "Sentinel Dual"));
		assertTrue(shows(g.getContentPane(), "42 %"));
	}

	/**
	 * Searches the component tree depth first and returns true at the first JLabel whose text
	 * equals the given text exactly, so "42 %" must match the space and percent sign the view
	 * formats.
	 */
	static boolean shows(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel && text.equals(((JLabel) x).getText())) return true;
			if (x instanceof Container && shows((Container) x, text)) return true;
		}
		return false;
	}
}
