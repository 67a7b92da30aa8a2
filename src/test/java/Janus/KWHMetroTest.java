/*
 * Drives KWHMetro's Swing windows from the test thread, running each UI change through
 * invokeAndWait and finding components by walking container trees or reading private fields by
 * reflection. One test answers the preferences dialog that a missing KWHMetro.xml raises and
 * checks a second instance reads the same values back. Another records a live log for a few
 * seconds and checks its 13-byte records and the summed kWh bars. Another writes a log and its
 * nominal-values file by hand to check how records fall into hourly bars. Any existing
 * KWHMetro.xml is set aside before each test and restored after it.
 */
package Janus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;
import com.galberio.swing.JPrefDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * KWHMetro's preferences (KWHMetro.xml in the working folder), and a log
 * recorded as the rec button records it, read back by LoadDialog with its kWh.
 * No serial port is opened: the UPS values are put in KWHMetro's VirtualVUps.
 */
public class KWHMetroTest {

    /**
     * Holds the set-aside preferences and the test logs; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative path, so it is the KWHMetro.xml in the working folder, the same file KWHMetro
     * reads and writes.
     */
    File prefs = new File("KWHMetro.xml");
    File kept;

    @Before
    public void keepPrefs() throws Exception {
        // Moving the file aside lets each test start with no preferences; it comes back in
        // restore.
        if (prefs.exists()) {
            kept = tmp.newFile("KWHMetro.xml.kept");
            // newFile creates the file, so it is deleted again to leave the name free as
            // renameTo's target.
            kept.delete();
            assertTrue(prefs.renameTo(kept));
        }
    }

    @After
    public void restore() throws Exception {
        // Windows are disposed on the event thread and waited for, so none is still open when the
        // preferences file is deleted and the kept one renamed back.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
        prefs.delete();
        if (kept != null)
            kept.renameTo(prefs);
    }

    static KWHMetro newKWHMetro() throws Exception {
        // The no-argument constructor is called with its access check turned off.
        Constructor<KWHMetro> c = KWHMetro.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, Class<?> c, String name) throws Exception {
        // Looks the field up on the given class rather than on o's runtime class; with o null it
        // reads a static field, as done for vu.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static <T> T find(Container c, Class<T> type) {
        // Depth-first in component order: the first match wins, and null comes back when the tree
        // has none.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Matches the button text exactly, so localized labels must be passed as the bundle
            // gives them.
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container) {
                JButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    static void click(final AbstractButton b) throws Exception {
        // doClick runs on the event thread, and invokeAndWait returns only after the button's
        // listeners have finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls 200 times, 50 ms apart, about 10 s in all, and returns null if no window of that
        // type is showing by then.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void preferencesAreAskedSavedAndReadBack() throws Exception {
        // The constructor gets its own thread because, with no preferences file, it blocks on the
        // preferences dialog; the array carries its result back to the test thread.
        final KWHMetro[] first = new KWHMetro[1];
        Thread start = new Thread(new Runnable() {
            public void run() {
                try {
                    first[0] = newKWHMetro();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        start.start();
        // no KWHMetro.xml: the start waits on the Preferences dialog
        final JPrefDialog dialog = showing(JPrefDialog.class);
        assertNotNull(dialog);
        final PrefComm comm = find(dialog, PrefComm.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                comm.textPRTK.setText("GPSER11201RU");
                comm.comPorts.setSelectedIndex(2);
                find(dialog, JList.class).setSelectedIndex(1);
            }
        });
        final PrefLog log = find(dialog, PrefLog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                log.pollFreq.setValue(5);
                log.sizeMax.setValue(20);
                log.sizeMin.setValue(10);
            }
        });
        // The OK button is found by its text from the i18n/ManagerBundle bundle, so the test
        // follows the running locale.
        click(button(dialog, ResourceBundle.getBundle("i18n/ManagerBundle").getString("OK")));
        // Waits at most 10 s; first[0] is still null if the constructor threw or never returned.
        start.join(10000);
        assertNotNull(first[0]);
        assertTrue(prefs.exists());

        // A fresh instance gets its values only from the saved file, not from the dialog just
        // closed.
        KWHMetro again = newKWHMetro();
        PrefComm comm2 = field(again, KWHMetro.class, "prefComm");
        PrefLog log2 = field(again, KWHMetro.class, "prefLog");
        assertEquals("GPSER11201RU", comm2.textPRTK.getText());
        assertEquals(2, comm2.comPorts.getSelectedIndex());
        assertEquals(5, log2.pollFreq.getValue());
        assertEquals(20, log2.sizeMax.getValue());
        assertEquals(10, log2.sizeMin.getValue());
        // restartLog was never touched in the dialog, so it must come back unselected.
        assertFalse(log2.restartLog.isSelected());
    }

    @Test
    public void aLogThatCannotBeReadShowsTheErrorAndNoDialog() throws Exception {
        final Throwable[] failed = new Throwable[1];
        // LoadDialog on a file that does not exist should show an error box and return without
        // throwing; the thread records anything it does throw.
        Thread open = new Thread(() -> {
            try {
                new LoadDialog(null, new File(tmp.getRoot(), "none.log").getPath());
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        open.start();
        // The first showing JDialog is taken to be the error box, and OK on it lets the LoadDialog
        // constructor return.
        click(button(showing(JDialog.class), "OK"));
        open.join(10000);
        assertFalse(open.isAlive());
        assertEquals(null, failed[0]);
    }

    static LoadKWH viewKWh(LoadDialog dialog) throws Exception {
        // The frame is searched for right after the click with no polling, and null is returned if
        // no LoadKWH is showing yet.
        dialog.showkWh.setSelected(true);
        click(button(dialog, "View"));
        for (Frame f : Frame.getFrames())
            if (f instanceof LoadKWH && f.isShowing())
                return (LoadKWH) f;
        return null;
    }

    static CategoryDataset bars(LoadKWH frame) {
        // Row 0 of the first chart's category dataset is taken as the kWh bars, one column per
        // bar.
        return find(frame, ChartPanel.class).getChart().getCategoryPlot().getDataset();
    }

    @Test
    public void recordedLogIsLoadedBackWithItsEnergy() throws Exception {
        File logFile = new File(tmp.getRoot(), "ups.log");
        // The preferences are written with XMLEncoder as seven values in the order KWHMetro reads
        // them: log path, port text, four integers and the restart flag.
        XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(prefs)));
        out.writeObject(logFile.getPath());
        out.writeObject("GPSER11201RU");
        out.writeObject(new Integer(0));
        out.writeObject(new Integer(1));
        out.writeObject(new Integer(1));
        out.writeObject(new Integer(1));
        out.writeObject(Boolean.FALSE);
        out.close();
        KWHMetro k = newKWHMetro();
        // vu is static, so the field is read with a null object; the values set below are what the
        // rec button logs.
        VirtualVUps vu = field(null, KWHMetro.class, "vu");
        vu.NOMINALPOWERW = 2700;
        vu.NOMINALPOWERVA = 3000;
        vu.OUTPUTLOADWPERC = 50;
        vu.OUTPUTLOADVAPERC = 40;
        vu.INPUTVOLTAGE = 230;

        click((JButton) field(k, KWHMetro.class, "rec"));
        // Waits up to 20 s, 100 ms a turn, for at least three 13-byte records.
        for (int i = 0; i < 200 && logFile.length() < 3 * 13; i++)
            Thread.sleep(100);
        click((JButton) field(k, KWHMetro.class, "stop"));
        JButton load = field(k, KWHMetro.class, "load");
        for (int i = 0; i < 50 && !load.isEnabled(); i++)
            Thread.sleep(100);
        assertTrue(load.isEnabled());

        // A record is an 8-byte timestamp followed by 5 bytes; the first holds load W %, load VA
        // %, input voltage and two zeros, and read() gives each byte unsigned so 230 comes back as
        // 230.
        long records = logFile.length() / 13;
        assertEquals(0, logFile.length() % 13);
        assertTrue(records >= 3);
        DataInputStream in = new DataInputStream(new FileInputStream(logFile));
        long t0 = in.readLong();
        assertEquals(50, in.read());
        assertEquals(40, in.read());
        assertEquals(230, in.read());
        assertEquals(0, in.read());
        assertEquals(0, in.read());
        assertTrue(in.readLong() > t0);
        in.close();

        // The recording KWHMetro is passed as the dialog's owner; the nominal power used for kWh
        // is 2700 W.
        LoadKWH frame = viewKWh(new LoadDialog(k, logFile.getPath()));
        assertNotNull(frame);
        CategoryDataset kwh = bars(frame);
        double sum = 0;
        // The bars are summed because the records may fall into more than one hourly column.
        for (int c = 0; c < kwh.getColumnCount(); c++)
            sum += kwh.getValue(0, c).doubleValue();
        // each record: 50 % of 2700 W for the 1 s poll
        assertEquals(records * 1350 / 3.6e6, sum, 1e-9);
    }

    @Test
    public void kWhBarsFollowTheHoursOfTheRecords() throws Exception {
        // a log polled every 2 s, from 40 minutes past an hour, 10 records at 50 % of 2700 W
        File logFile = new File(tmp.getRoot(), "ups.log");
        // Nominal values sit in a file named after the log: 2700 W, 3000 VA, and the 2 s poll.
        XMLEncoder nominal = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(logFile.getPath() + ".nominal.xml")));
        nominal.writeObject(new Integer(2700));
        nominal.writeObject(new Integer(3000));
        nominal.writeObject(new Integer(2));
        nominal.close();
        // set leaves the current milliseconds in place, but all ten timestamps still fall between
        // minute 40 and minute 40 plus 18 s of hour 10, hence a single column keyed "10".
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.MARCH, 2, 10, 40, 0);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(logFile));
        for (int i = 0; i < 10; i++) {
            out.writeLong(start.getTimeInMillis() + i * 2000L);
            // 230 needs the byte cast because byte is signed; it is stored as the same bit pattern
            // and read back unsigned.
            out.write(new byte[] {50, 50, (byte) 230, 0, 0});
        }
        out.close();

        CategoryDataset kwh = bars(viewKWh(new LoadDialog(null, logFile.getPath())));
        assertEquals(1, kwh.getColumnCount());
        assertEquals("10", kwh.getColumnKey(0));
        // 10 records × 1350 W × 2 s = 27000 J, divided by 3.6e6 J per kWh gives 0.0075 kWh.
        assertEquals(10 * 1350 * 2 / 3.6e6, kwh.getValue(0, 0).doubleValue(), 1e-9);
    }
}
