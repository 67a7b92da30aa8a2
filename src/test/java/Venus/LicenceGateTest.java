/*
 * Checks that the stored licence and a typed code are refused, first by calling PremiumLicense
 * directly and then through RegistrationDialog2 driven from the test thread. The test types the
 * code, presses the default button, reads the refusal message, dismisses it, and waits for the
 * dialog to close. showing polls the open windows for one of a class, and find walks a component
 * tree for the first component of a class.
 */
package Venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The gate of PowerNETGuard (LicenseChecker.checkAndUpgradeLicense): no licence and no code pass. */
public class LicenceGateTest {

	@Test
	public void theLicenceAndEveryCodeTypedInTheRegistrationDialogAreRefused() throws Exception {
		assertFalse(PremiumLicense.testValidityOnBoot(UserAdmin.getLicensedUser(), UserAdmin.getLicensedCompany(), UserAdmin.getLicense()));
		assertFalse(PremiumLicense.check3(UserAdmin.getLicensedUser(), UserAdmin.getLicensedCompany(), "PNG-6X-0000-1111"));

		// the dialog is modal and shows itself from its constructor, as LicenseChecker makes it
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new RegistrationDialog2(null, null, true);
			}
		});
		// The dialog's constructor blocks the event thread while it is shown, so the test thread
		// finds it by polling the open windows.
		final JDialog reg = (JDialog) showing(RegistrationDialog2.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) find(reg, JTextField.class)).setText("PNG-6X-0000-1111");
			}
		});
		// invokeLater rather than invokeAndWait: the click opens a modal message box, which would
		// block the call until answered.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reg.getRootPane().getDefaultButton().doClick();
			}
		});
		// reg is passed as the window to skip, since RegistrationDialog2 is itself a JDialog and
		// would be found first.
		final JOptionPane refusal = (JOptionPane) find((Container) showing(JDialog.class, reg), JOptionPane.class);
		assertEquals("Wrong license", refusal.getMessage());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the value on the option pane closes its dialog; the registration dialog
				// is then expected to dispose itself.
				refusal.setValue(JOptionPane.OK_OPTION);
			}
		});
		// Waits up to 10 s, 100 tries of 100 ms, for the dialog to go.
		for (int i = 0; i < 100 && reg.isDisplayable(); i++) Thread.sleep(100);
		assertFalse(reg.isDisplayable());
	}

	// the first showing window of the kind (other than the one given), waiting up to 10 s
	static Window showing(Class<?> kind, Window... not) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (kind.isInstance(w) && w.isShowing() && (not.length == 0 || w != not[0])) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + kind.getSimpleName() + " shown");
	}

	static Component find(Container c, Class<?> kind) {
		for (Component x : c.getComponents()) {
			if (kind.isInstance(x)) return x;
			// Depth-first, so a match nested in an earlier child wins over a later sibling; null
			// when nothing matches.
			Component in = x instanceof Container ? find((Container) x, kind) : null;
			if (in != null) return in;
		}
		return null;
	}
}
