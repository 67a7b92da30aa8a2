import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ProvaPNP on a socat pty pair, the test at the device's end: a PnP string of another
 * maker is discarded, and the request still reaches the right device.
 */
public class ProvaPNPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void afterAForeignStringTheRequestReachesTheRightDevice() throws Exception {
		File port = new File(tmp.getRoot(), "pnp0"), line = new File(tmp.getRoot(), "pnp1");
		// socat links two ptys: ProvaPNP opens port, and the test plays the device on line.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + line).start();
		try {
			// Waits up to 5 s for socat to create both links.
			for (int i = 0; i < 50 && !(port.exists() && line.exists()); i++) Thread.sleep(100);
			// RXTX takes its port list from this property, so the pty link is among the ports.
			System.setProperty("gnu.io.rxtx.SerialPorts", port.getPath());
			InputStream in = new FileInputStream(line);
			OutputStream out = new FileOutputStream(line);
			ProvaPNP.main(new String[] { port.getPath(), "PNP?" });
			ProvaPNP.sendCommand();
			assertEquals("PNP?", request(in));
			out.write("(\001$XYZ0009)".getBytes());
			// discarded: the request goes out again, and the right device answers it
			assertEquals("PNP?", request(in));
			out.write("(\001$RUP0001)".getBytes());
			// Waits up to 100 × 50 ms = 5 s for the answer to be taken in.
			for (int i = 0; i < 100 && ProvaPNP.pnp.getAsyncProgress() > 0; i++) Thread.sleep(50);
			assertEquals("(\001$RUP0001)", ProvaPNP.pnp.pnpString);
		} finally {
			// socat is destroyed in finally, so the ptys go even when an assertion fails.
			socat.destroy();
		}
	}

	static String request(InputStream in) throws Exception {
		byte[] b = new byte[4];
		// read may return fewer bytes than asked, so the loop goes on until it has all four.
		for (int n = 0; n < 4; ) n += in.read(b, n, 4 - n);
		return new String(b);
	}
}
