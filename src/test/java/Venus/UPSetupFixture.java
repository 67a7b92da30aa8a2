package Venus;

import com.galberio.InstalledUps;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The setup window as UPSetup.main shows it once the key code has passed, on a
 * temporary ConfigFile.defPath holding the first-run jupsmon.ini; the agent as
 * UPSAgent.main builds it once its own check has passed. groups.ser, which both
 * open in the working folder, is kept aside and put back.
 */
public abstract class UPSetupFixture {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Relative path: groups.ser lives in the working folder, not under defPath.
     */
    File groups = new File("groups.ser");
    File kept;
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        // Only jupsmon.ini is copied, so every other settings file starts absent.
        Files.copy(new File("run/default/jupsmon.ini").toPath(), new File(tmp.getRoot(), "jupsmon.ini").toPath());
        // An existing groups.ser is moved into tmp for the test and restored in tearDown.
        if (groups.exists()) {
            kept = new File(tmp.getRoot(), "groups.ser.kept");
            Files.move(groups.toPath(), kept.toPath());
        }
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        // Whatever the test wrote is deleted first, then the kept file moves back. If nothing was
        // kept, the folder ends without groups.ser.
        groups.delete();
        if (kept != null)
            Files.move(kept.toPath(), groups.toPath());
        // Gives back the default locale to tests that change it through the setup window.
        Locale.setDefault(locale);
    }

    static UPSetup open() throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        UPSetup[] app = new UPSetup[1];
        SwingUtilities.invokeAndWait(() -> {
            app[0] = new UPSetup(false);
            app[0].setVisible(true);
        });
        return app[0];
    }

    /** An entry as UPSConf hands it to UPSetup.addUPS: a UPS behind another agent. */
    static InstalledUps ups(String name) {
        InstalledUps riu = new InstalledUps();
        riu.name = name;
        riu.type = "GPSER";
        riu.port = "";
        riu.local = 1;
        riu.ipaddress = "127.0.0.1";
        return riu;
    }

    /** OK, then Yes to "save?" and OK to "restart the agent". */
    static void save(UPSetup app) throws Exception {
        press(find(app.getContentPane(), AbstractButton.class, "OK"));
        answer();
        answer();
    }

    static UPSAgent agent() throws Exception {
        // Reached by reflection with setAccessible, since it need not be accessible from here.
        Constructor<UPSAgent> c = UPSAgent.class.getDeclaredConstructor(boolean.class);
        c.setAccessible(true);
        return c.newInstance(false);
    }

    /** Calls a loader of UPSAgent (or of UpsApp) on the saved file, as UPSAgent.main does. */
    static void load(UPSAgent agent, String loader, String file) throws Exception {
        // getDeclaredMethod only finds methods on the declaring class. loadDefaults is declared on
        // UpsApp, the other loaders on UPSAgent.
        Class<?> c = loader.equals("loadDefaults") ? UpsApp.class : UPSAgent.class;
        // A null file selects the loader's no-argument overload.
        Method m = file == null ? c.getDeclaredMethod(loader) : c.getDeclaredMethod(loader, ConfigFile.class);
        m.setAccessible(true);
        if (file == null)
            m.invoke(agent);
        else
            m.invoke(agent, new ConfigFile(file));
    }

    static Container tab(UPSetup app, int i) {
        // The first JTabbedPane in the window. i counts tabs from 0.
        return (Container) find(app, JTabbedPane.class, null).getComponentAt(i);
    }

    /** Clicks a button that may open a modal dialog. */
    static void press(AbstractButton b) {
        // Queued, not awaited, so a modal dialog opened by the click does not hold the test
        // thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T extends Window> T shown(Class<T> k) throws Exception {
        // Up to 100 rounds of 100 ms, about 10 s. The sleep runs after each failed round.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (k.isInstance(w) && w.isShowing())
                    return k.cast(w);
        throw new AssertionError(k.getSimpleName() + " not shown");
    }

    /** Answers the option pane being shown with Yes (or OK). */
    static void answer() throws Exception {
        // Any showing JDialog holding a JOptionPane counts, whatever it asks. YES_OPTION and
        // OK_OPTION are both 0, so this also answers OK-only panes.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && all((JDialog) w, JOptionPane.class).size() > 0) {
                    JOptionPane p = all((JDialog) w, JOptionPane.class).get(0);
                    edt(() -> p.setValue(JOptionPane.YES_OPTION));
                    return;
                }
        throw new AssertionError("no question asked");
    }

    /**
     * Depth-first, in component order, including the contents of nested containers.
     */
    static <T extends Component> List<T> all(Container c, Class<T> k) {
        List<T> l = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x))
                l.add(k.cast(x));
            if (x instanceof Container)
                l.addAll(all((Container) x, k));
        }
        return l;
    }

    /** The first component of the class, with that text if text is given. */
    static <T extends Component> T find(Container c, Class<T> k, String text) {
        // When text is given, every match is cast to AbstractButton, so text works only with
        // button classes.
        for (T x : all(c, k))
            if (text == null || text.equals(((AbstractButton) x).getText()))
                return x;
        throw new AssertionError(text + " not found");
    }

    /** The text field on the right of the label. */
    static JTextField field(Container c, String label) {
        // Takes the first text field in the same parent at the label's exact y and further right,
        // which is not necessarily the nearest.
        for (JLabel l : all(c, JLabel.class))
            if (label.equals(l.getText()))
                for (Component x : l.getParent().getComponents())
                    if (x instanceof JTextField && x.getX() > l.getX() && x.getY() == l.getY())
                        return (JTextField) x;
        throw new AssertionError(label + " not found");
    }
}
