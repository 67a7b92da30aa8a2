/*
 * Checks that each preferences page writes back exactly the settings it loaded. The test writes
 * settings that differ from the first-run ones into the XML files and the ini file, and keeps a
 * snapshot of the XML bytes. It then builds and loads every page, restores the first-run files,
 * and presses OK on each page. The XML files must then match the snapshot byte for byte, and the
 * ini sections must match what was written. Because the files were restored before OK, only the
 * pages' own saving can have brought the settings back.
 */
package Venus.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preferences pages: each page loads its file, and OK writes back what it
 * loaded (the pages with an OK of their own message, Secure SNMP and Look and
 * feel, aside).
 */
public class PrefSaveLoadTest {

    /**
     * Fresh configuration folder per test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the values one after another with XMLEncoder into a file under ConfigFile.defPath;
     * they must follow the order and types the page writes, or the final byte comparison fails.
     */
    void write(String file, Object... values) throws Exception {
        XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ConfigFile.defPath + file)));
        for (Object o : values) e.writeObject(o);
        // Closing flushes the buffered stream and writes the encoder's closing element; without it
        // the file would end short.
        e.close();
    }

    /**
     * Seven lists, one per level 0 to 6, all empty except the list at level, which holds the
     * single entry; lists(3, x) leaves only level 3 with a recipient.
     */
    Vector<?>[] lists(int level, String entry) {
        Vector<String>[] v = new Vector[7];
        for (int i = 0; i < 7; i++) v[i] = new Vector<String>();
        v[level].add(entry);
        return v;
    }

    @Test
    public void eachPageWritesBackWhatItLoaded() throws Exception {
        // Set before any ConfigFile or page is built, so every read and write goes to the
        // temporary folder.
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        // Kept to copy the same first-run files again before OK is pressed.
        File[] firstRun = new File("run/default").listFiles();
        for (File f : firstRun) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        // settings other than the first-run ones, in the order the pages write them
        int[] severity = new int[65];
        // Two nonzero severities in a 65-slot array, indexes 0 to 64, so a page that drops or
        // shifts an entry changes the bytes.
        severity[2] = 3;
        severity[64] = 5;
        write("ConfigAlarm.xml", severity, 1, 600);
        write("ConfigGeneral.xml", true, 1, true, true, 7, 30, true, true);
        write("ConfigEmail.xml", lists(3, "ops@example.com|Room/"), "127.0.0.1", "png@example.com", 4, "png", "secret",
                "Alarm at {DEVICE_NAME}", "Alarm:_#NEWLINE#_{ALARM_CONDITION}", "587");
        write("ConfigSMS.xml", lists(2, "+393331234567"), "/dev/ttyS7", "+393359609600", "ATZ", "AT+CMGS=");
        // Only level 3 is on, and only its slot holds a path; the other slots are written as null.
        boolean[] on = {false, false, false, true, false, false, false};
        write("ConfigScript.xml", on, new String[] {null, null, null, "/usr/local/bin/ups-alarm", null, null, null});
        write("ConfigSound.xml", on, new String[] {null, null, null, "/usr/share/sounds/alarm.mp3", null, null, null});
        write("ConfigLog.xml", new boolean[] {true, false, true, false, false, false});
        // Settings kept in jupsmon.ini by section and key; 2 * 86400000 ms is two days.
        ConfigFile ini = new ConfigFile("jupsmon.ini");
        ini.setProperty("System", "enableAW", false);
        ini.setProperty("System", "autowalk", 2 * 86400000);
        ini.setProperty("System", "delay", 5);
        ini.setProperty("Java common", "Icontheme", "XP");
        ini.setProperty("Java common", "Locale", "de,DE");
        ini.setProperty("Network", "WAP", true);
        ini.setProperty("Network", "WEB", true);
        ini.setProperty("Network", "WEBPort", 8080);
        ini.setProperty("Network", "WEBcharencoding", "UTF-8");
        ini.setProperty("Network", "WEBAllFoldersInSameTab", true);
        // Saved, then read again, so ini holds what the file now holds: the values the sections
        // are compared with at the end.
        ini.save("jupsmon.ini", " Java section");
        ini = new ConfigFile("jupsmon.ini");
        String[] files = {"ConfigAlarm.xml", "ConfigGeneral.xml", "ConfigEmail.xml", "ConfigSMS.xml", "ConfigScript.xml", "ConfigSound.xml", "ConfigLog.xml"};
        // Snapshot of the XML files as written, taken before any page touches them.
        byte[][] saved = new byte[files.length][];
        for (int i = 0; i < files.length; i++) saved[i] = Files.readAllBytes(new File(tmp.getRoot(), files[i]).toPath());

        // A bare folder root, enough for the page that takes a tree.
        SnmpTreeNode root = new SnmpTreeNode("Network:", "", "dummy", 161, 162, null, null, 0, 0, 0f, 0f, 0, 0, 0, 0, "public", "private",
                SnmpTreeNode.OBJ_FOLDERROOT, SnmpTreeNode.SNMP_VERSION_V1, "", SnmpTreeNode.SNMP_AUTHTYPE_NONE, "", SnmpTreeNode.SNMP_PRIVTYPE_NONE, "", "", "");
        UserDisplayedTree tree = new UserDisplayedTree();
        tree.setRootJTree(new DefaultTreeModel(root));
        tree.setDisplayedJTree(tree.getRootJTree());
        // A fresh handler for the pages that take one, separate from the shared UPSnmp.ah.
        ActionHandler ah = new ActionHandler("PowerNETGuard");
        JPrefPanel[] pages = {new PrefAlarms(ah), new PrefService(), new PrefEmail(ah, tree), new PrefSMS(ah), new PrefScript(ah),
                new PrefSound(ah), new PrefLog(ah), new PrefAutoWalk(), new PrefIconset(), new PrefLang(), new PrefWAP(), new PrefWEB()};
        // Each page reads its settings from the files written above.
        for (JPrefPanel p : pages) p.load();
        // back to the first-run files, so that only what OK writes can bring the settings back
        for (File f : firstRun) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        // OK on each page saves what that page holds.
        for (JPrefPanel p : pages) p.okButton();

        for (int i = 0; i < files.length; i++) {
            // The file name is the failure message, so a mismatch names the file of the page that
            // wrote it.
            assertArrayEquals(files[i], saved[i], Files.readAllBytes(new File(tmp.getRoot(), files[i]).toPath()));
        }
        ConfigFile back = new ConfigFile("jupsmon.ini");
        // System and Network are compared whole; of Java common only the two keys the pages handle
        // are checked.
        for (String section : new String[] {"System", "Network"}) assertEquals(ini.getProperties(section), back.getProperties(section));
        assertEquals("XP", back.getProperty("Java common", "Icontheme"));
        assertEquals("de,DE", back.getProperty("Java common", "Locale"));
    }

    /**
     * Disposes any windows the pages opened.
     */
    @After
    public void tearDown() {
        for (Window w : Window.getWindows()) w.dispose();
    }
}
