/*
 * Before each test, finds a free loopback UDP port, stores it in IRMSTest.port and starts
 * IRMSToolsTest.standIn on that address. The test then starts IRMSTest, clicks Init, enters a
 * serial number in the dialog that appears, and waits for the result dialog. After the test every
 * window is disposed.
 */
package test;

import static org.junit.Assert.assertEquals;

import Io.IRMSToolsTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * IRMSTest's Init: it writes name, cold start, identifier and log call to the
 * agent, waits the 30 s the device takes, reads them back and says whether they
 * are what it wrote. The agent is the IRMS agent stand-in (stubs/irmsagent).
 */
public class IRMSTestInitTest {

    IRMSTest window;

    @Before
    public void startAgent() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket is closed at once so the
        // agent can bind that port.
        DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        IRMSTest.port = free.getLocalPort();
        free.close();
        IRMSToolsTest.standIn(true, "127.0.0.1/" + IRMSTest.port);
    }

    @After
    public void stop() throws Exception {
        // Disposes every window in the JVM, dialogs included, so the next test's window search
        // finds none left over.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test(timeout = 90000)
    public void initReadsBackWhatItSet() throws Exception {
        IRMSTest.main(new String[] {"127.0.0.1"});
        // The last IRMSTest in the frame list is the one kept.
        for (Frame f : Frame.getFrames())
            if (f instanceof IRMSTest) window = (IRMSTest) f;
        // The button text must be exactly "Init [1]".
        click(find(window, AbstractButton.class, "Init [1]"));

        final Window ask = dialog("Serial number");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(ask, JTextField.class, null).setText("SN0042");
            }
        });
        click(find(ask, AbstractButton.class, "OK"));

        Window result = dialog("Init");
        // getMessage returns an Object, so the assertion holds only if the message is that very
        // String.
        assertEquals("Init successful", find(result, JOptionPane.class, null).getMessage());
    }

    /** Waits for the option pane whose message starts with the text. */
    Window dialog(String message) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).startsWith(message)) return w;
            }
            Thread.sleep(100);
        }
    }

    void click(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /**
     * Depth-first, returning the first match or null; a non-null text is read through an
     * AbstractButton cast.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
