/*
 * Drives the Users preferences page as a user would: it presses Add, fills the modal EditUser
 * dialog and confirms it, then presses the page's OK. A login service built from the saved users
 * must then refuse a wrong password and accept the right one. The logged-in user must carry the
 * description and rights set in the form, and the users file on disk must end with the new user.
 * Because the dialog is modal, it is opened with invokeLater and found by polling the open
 * windows, while the form is filled on the event thread.
 */
package Venus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;

import com.galberio.awt.Splash;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;
import com.lanrotor.util.ConfigFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A user added on the Users page (its Add button's EditUser dialog), then OK: the login takes it. */
public class UsersLoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Saved so tearDown can restore the user that the login replaces.
     */
    LoginUser userBefore = ManagerUI.user;

    /**
     * Collects, depth first, every component of the given type into found and returns it, in
     * container order, so fields come back in the order the form holds them.
     */
    static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) find((Container) k, type, found);
        }
        return found;
    }

    /**
     * Matches the label through the i18n/ups bundle for the current locale, so the lookup works in
     * any language the bundle has; returns null when no button matches.
     */
    static JButton button(Container c, String key) {
        for (JButton b : find(c, JButton.class, new Vector<JButton>())) if (b.getText().equals(ResourceBundle.getBundle("i18n/ups").getString(key))) return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void userAddedOnTheUsersPageLogsIn() throws Exception {
        // Set before the page loads, so users.p7c is read from and written to the temporary
        // folder.
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        final PrefUsers page = new PrefUsers();
        page.load();
        // Row count before adding, to check that exactly one row is added.
        final int rows = page.jTable1.getRowCount();
        // invokeLater rather than invokeAndWait: the modal dialog holds the click until it closes,
        // so waiting on it here would block the test for good.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button(page, "addnew").doClick(); // a modal EditUser
            }
        });
        EditUser edit = null;
        // Polls up to 50 times at 100 ms for the dialog to appear.
        for (int i = 0; i < 50 && edit == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof EditUser && w.isShowing()) edit = (EditUser) w;
        }
        final Container form = edit.getContentPane();
        // The fields are filled and OK is pressed on the event thread; invokeAndWait returns once
        // that handling is done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // name, description, home folder, password, repeated password
                List<JTextComponent> fields = find(form, JTextComponent.class, new Vector<JTextComponent>());
                // The values match the text fields by position; the home folder stays empty and
                // the password is typed the same twice.
                String[] values = {"operator", "Night shift", "", "night1", "night1"};
                for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
                find(form, JCheckBox.class, new Vector<JCheckBox>()).get(0).setSelected(true); // can monitor
                button(form, "OK").doClick();
            }
        });
        assertEquals(rows + 1, page.jTable1.getRowCount());
        // OK on the page saves the users, which the login service reads next.
        page.okButton();

        PNGLoginService login = new PNGLoginService(UserAdmin.getLoginUsers(), UPSnmp.g);
        // The wrong password is tried first, so the checks below see the user set by the
        // successful login.
        assertFalse(login.authenticate("operator", "night2".toCharArray(), null));
        assertTrue(login.authenticate("operator", "night1".toCharArray(), null));
        assertEquals("Night shift", ManagerUI.user.description);
        assertTrue(ManagerUI.user.canMonitor);
        // Only the monitor box was ticked, so the user is not an admin.
        assertFalse(ManagerUI.user.isAdmin);
        // and the next start reads it from the store
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(ConfigFile.defPath + "users.p7c"));
        // users.p7c holds a serialized Vector of LoginUser, with the new user appended last.
        Vector<LoginUser> stored = (Vector<LoginUser>) in.readObject();
        in.close();
        assertEquals("operator", stored.lastElement().name);
    }

    @After
    public void tearDown() {
        // Puts back the user replaced by the login, so other tests see it unchanged.
        ManagerUI.user = userBefore;
        Splash.finish(); // the splash of UPSnmp's start
        for (Window w : Window.getWindows()) w.dispose();
    }
}
