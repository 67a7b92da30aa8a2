/*
 * Checks the maintenance schedule kept by DBManutenzione against a copy of the first-run
 * configuration in a temporary folder. setUp points ConfigFile at that folder, attaches two device
 * nodes to a root and empties the static entry list. This means entries from one test never reach
 * the next, even though each test adds them through its own DBManutenzione. One test runs the
 * schedule as a thread and cuts its sleep short so the daily check runs at once, then reads the
 * event log it wrote. The other removes a device and checks what entries are left.
 */
package Venus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;

import com.galberio.awt.Splash;
import com.galberio.swing.ActionHandler;
import com.galberio.util.EventLog;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The maintenance schedule: entries per device, and the daily check that raises alarm 64 for a due one. */
public class MaintenanceScheduleTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, which serves as the configuration folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A root folder node with the address "dummy" and two devices on distinct loopback addresses;
     * setUp attaches both devices to the root.
     */
    SnmpTreeNode root = node("Network:", "dummy"), ups1 = node("UPS1", "127.0.0.1"), ups2 = node("UPS2", "127.0.0.2");
    /**
     * The instance methods add and remove entries, but the entries live in the static
     * DBManutenzione.db, which setUp replaces.
     */
    DBManutenzione schedule = new DBManutenzione();

    /**
     * Only the name and address vary; every other constructor argument is the same fixed value for
     * each node.
     */
    static SnmpTreeNode node(String name, String ip) {
        return new SnmpTreeNode(name, "", ip, 161, 162, null, null, 0, 0, 0f, 0f, 0, 0, 0, 0, "public", "private", 10,
                SnmpTreeNode.SNMP_VERSION_V1, "", SnmpTreeNode.SNMP_AUTHTYPE_NONE, "", SnmpTreeNode.SNMP_PRIVTYPE_NONE, "", "", "");
    }

    @Before
    public void setUp() throws Exception {
        // ConfigFile builds its paths by appending a file name to defPath, so the trailing
        // separator is needed, and every read and write then stays in the temporary folder.
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        // Copies every file of run/default, so the code under test finds the configuration files
        // it expects.
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        root.add(ups1);
        root.add(ups2);
        // A new empty list, so entries added by an earlier test do not count here.
        DBManutenzione.db = new Vector();
    }

    @Test
    public void dailyCheckRaisesTheAlarmOfADueEntry() throws Exception {
        // The shared handler's per-level settings are replaced below, so only the one logging
        // switch turned on decides what an alarm does.
        ActionHandler ah = UPSnmp.ah;
        // Seven levels, indexes 0 to 6, each with no email or SMS recipients.
        for (int i = 0; i < 7; i++) {
            ah.alemail[i] = new Vector<String>();
            ah.alsms[i] = new Vector<String>();
        }
        // Scripts, sounds and logging start off at every level; logging is then turned on for
        // level 4 alone.
        ah.alscript = new boolean[7];
        ah.alsound = new boolean[7];
        ah.allog = new boolean[7];
        ah.allog[4] = true;
        // Alarm 64 gets level 4, the only level with logging on, so the alarm can only show up as
        // a line in the log.
        ActionHandler.alarmSeverity = new int[65];
        ActionHandler.alarmSeverity[64] = 4;
        // The log the alarm goes to; the test reads event.log from the temporary folder
        // afterwards.
        UPSnmp.eventLog = new EventLog("", ManagerUI.eventlog);
        GregorianCalendar sevenMonthsAgo = new GregorianCalendar();
        sevenMonthsAgo.add(Calendar.MONTH, -7);
        // Seven months back against an interval of 6 makes the UPS1 entry due, while UPS2, dated
        // today with the same interval, is not.
        schedule.addEntry(ups1, sevenMonthsAgo, 6);
        schedule.addEntry(ups2, new GregorianCalendar(), 6);

        // the check comes once a day, after its sleep: cut the sleep short
        Thread check = new Thread(schedule);
        // Daemon, so a check thread still alive after the test never keeps the JVM running.
        check.setDaemon(true);
        check.start();
        // If the interrupt lands before the thread reaches its sleep, Java keeps it pending and
        // the sleep ends at once, so the order of these two calls does not matter.
        check.interrupt();
        // Day of year is enough to tell today from a date seven months back.
        int today = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
        // Polls up to 50 times at 100 ms, about five seconds, until the check has moved UPS1's
        // last date to today.
        for (int i = 0; i < 50 && DBManutenzione.getLastIntervento(ups1).get(Calendar.DAY_OF_YEAR) != today; i++) Thread.sleep(100);
        // the next alarm comes an interval after this one
        assertEquals(today, DBManutenzione.getLastIntervento(ups1).get(Calendar.DAY_OF_YEAR));
        // Read whole as text; a log line carries the device name and the event separated by a tab.
        String events = new String(Files.readAllBytes(new File(tmp.getRoot(), "event.log").toPath()));
        assertTrue(events.contains("UPS1\tMaintenance"));
        // UPS2 is not due, so no line may name it.
        assertFalse(events.contains("UPS2"));
    }

    @Test
    public void removingADeviceRemovesAllItsEntries() {
        // Two entries for UPS1 with different intervals and one for UPS2: removeEntry must drop
        // both UPS1 entries, not only the first one.
        schedule.addEntry(ups1, new GregorianCalendar(), 6);
        schedule.addEntry(ups1, new GregorianCalendar(), 12);
        schedule.addEntry(ups2, new GregorianCalendar(), 6);
        schedule.removeEntry(ups1);
        // getFrequency answers -1 once a device has no entry left.
        assertEquals(-1, DBManutenzione.getFrequency(ups1));
        // Only the UPS2 entry remains.
        assertEquals(1, DBManutenzione.db.size());
    }

    @After
    public void tearDown() {
        // Turns level 4 logging off again so it does not carry into other tests through the shared
        // handler.
        UPSnmp.ah.allog = new boolean[7];
        Splash.finish(); // the splash of UPSnmp's start
        // Disposes any window left open, so the next test starts with none.
        for (Window w : Window.getWindows()) w.dispose();
    }
}
