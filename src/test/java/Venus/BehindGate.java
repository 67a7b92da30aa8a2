package Venus;

import Venus.manager.ManagerUI;

import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.SnmpEventReportDispatcherNew;
import com.galberio.awt.Splash;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * PowerNETGuard behind its licence gate: builds what UPSnmp.main builds once
 * LicenseChecker.checkAndUpgradeLicense has passed (the automatic login as the default user),
 * on a settings folder of its own filled from run/default as the first run does.
 */
public class BehindGate {

	/**
	 * The settings folder of the current start. node, tree and stop all use it, so start must come
	 * first.
	 */
	public static File dir;

	public static ManagerUI start() throws IOException {
		dir = Files.createTempDirectory("powernetguard").toFile();
		// Only the top-level entries are copied. listFiles gives null when run/default is absent,
		// and the loop then throws.
		for (File f : new File("run/default").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		// The tree header and every node point at this copy as their map.
		Files.copy(Paths.get("run/img/worldmap.jpg"), new File(dir, "map.jpg").toPath());
		ConfigFile.defPath = dir.getPath() + File.separator;
		ManagerUI g = UPSnmp.g;
		Splash.finish();
		UPSnmp.accesses = UserAdmin.getLoginUsers();
		g.setUser(UserAdmin.getDefaultUser());
		// Built after the user is set, and before the scheduler that takes it as its manager.
		UPSnmp.m = new UPSnmp();
		UPSnmp.eventLog = new EventLog("", ManagerUI.eventlog);
		g.setManager(UPSnmp.m);
		UPSnmp.ms = new ManagerScheduler(UPSnmp.m);
		return g;
	}

	/** Stops the poller, the trap receivers and the ping, closes the windows and the settings folder. */
	public static void stop() {
		// The poller session and the ping stop first. Null slots of trapReceivers are skipped.
		UPSnmp.ms.destroySession();
		UPSnmp.IndipendentPingPolling.stop();
		if (UPSnmp.trapReceivers != null)
			for (SnmpEventReportDispatcherNew r : UPSnmp.trapReceivers)
				if (r != null) r.stop();
		// Cleared so that a later stop finds no receivers left from this start.
		UPSnmp.trapReceivers = null;
		UPSnmp.eventLog.close();
		for (Window w : Window.getWindows()) w.dispose();
		// Only plain files are deleted, so dir.delete fails if anything else is left inside.
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	/** A node line of a tree file: the dots of its depth, then the fields of SnmpTreeNode.nodeToString(). */
	public static String node(int depth, String name, String ip, int port, int objectType) {
		// This is 25 fields. Only name, address, port and object type vary. The map, the 100/100
		// pair and the rest are fixed for every node.
		String[] f = {name, ip, "" + port, "162", new File(dir, "map.jpg").getPath(), "100", "100", "0.0", "0.0",
				"0", "0", "0", "0", "public", "private", "" + objectType, "Room 1", "SNMPv1", "", "None", "", "None", "", "", ""};
		// depth must be 0 to 4, since substring past four dots throws. For example, depth 2 gives
		// "\n.." followed by the fields joined by \002.
		return "\n" + "....".substring(0, depth) + "\002" + String.join("\002", f);
	}

	/** Writes a tree file as ManagerUI.saveTree does: header, map of the root, separator, the nodes. */
	public static String tree(String... nodes) throws IOException {
		File f = File.createTempFile("network", ".tree", dir);
		// The map line is followed by a line holding only the separator. Each node brings its own
		// leading newline.
		String s = "<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>\n" + new File(dir, "map.jpg").getPath() + "\n\002" + String.join("", nodes);
		Files.write(f.toPath(), s.getBytes("UTF-8"));
		return f.getPath();
	}
}
