/*
 * Tests the agent's WAP service and the WML compiler. The server tests start WAPServer on a daemon
 * thread over a VirtualUps with fixed readings, then act as a phone: they send a WSP GET over
 * loopback UDP and check the reply's header bytes and page text. The compiler tests write decks
 * into a temporary folder, run WMLCompiler.main and compare the bytes it writes. tearDown runs
 * after every test and releases port 9200 for the next one.
 */
package uk.co.ixralin.tini.wap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.VirtualUps;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent's WAP pages (type 0) from the templates in run/wap/compilati, and the offline WML compiler.
 * The connectionless WAP port 9200 is fixed by the code: the server test binds it on loopback.
 */
public class WAPServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a WAP phone: connectionless WSP GET (transaction id, GET, URI length, URI)
	DatagramPacket wspGet(String uri) throws Exception {
		byte[] u = uri.getBytes("US-ASCII");
		// Three header bytes come before the URI; the URI length has to fit in the single byte at
		// index 2.
		byte[] get = new byte[3 + u.length];
		get[0] = 1;
		get[1] = 0x40;
		get[2] = (byte) u.length;
		System.arraycopy(u, 0, get, 3, u.length);
		// Port 0 lets the system pick a free local port, and the server's reply comes back to it.
		DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		phone.setSoTimeout(1000);
		DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
		try {
			// The server binds on its own thread and may not be listening yet, so the GET is sent
			// again after each one-second timeout; after eleven tries (i from 0 to 10) the timeout
			// is rethrown.
			for (int i = 0;; i++) {
				phone.send(new DatagramPacket(get, get.length, InetAddress.getLoopbackAddress(), 9200));
				try {
					phone.receive(reply);
					return reply;
				} catch (SocketTimeoutException e) {
					if (i == 10) throw e;
				}
			}
		} finally {
			// Runs whether a reply arrived or the last timeout was thrown.
			phone.close();
		}
	}

	void startAgentWap() {
		final VirtualUps vu = new VirtualUps(null, null, "UPS 1", "", null);
		vu.IOCONFIGURATION = '1';
		vu.INPUTVOLTAGE = 229;
		vu.OUTPUTLOAD = 42;
		vu.BATTERYESTTIME = 35;
		// A frequency of 500 tenths should show as "50.0 Hz", and a battery voltage of 720 as
		// "72.0 V", as the measures test asserts.
		vu.INPUTFREQUENCY = 500; // tenths, as the UPS gives them
		vu.BATTERYVOLTAGE = 720;
		Thread wap = new Thread(new Runnable() {
			public void run() {
				WAPServer.main(new String[] { "-p", "9200", "-d", "run/wap/compilati", "-t", "0", "-a", "127.0.0.1" }, vu);
			}
		});
		// As a daemon, the server thread blocked in receive cannot keep the test JVM alive.
		wap.setDaemon(true);
		wap.start();
	}

	@Test
	public void measuresPageCarriesTheUpsValues() throws Exception {
		startAgentWap();
		DatagramPacket reply = wspGet("measures");
		String page = new String(reply.getData(), 0, reply.getLength(), "ISO-8859-1");
		// Byte 1 is the WSP PDU type (4, Reply), byte 2 the status (0x20, the WSP code for HTTP
		// 200) and byte 4 the short content type 0x94, application/vnd.wap.wmlc.
		assertEquals("reply", 4, reply.getData()[1]);
		assertEquals("status OK", 0x20, reply.getData()[2]);
		assertEquals("WMLC", (byte) 0x94, reply.getData()[4]);
		assertTrue(page.contains("Input: 229 V"));
		assertTrue(page.contains("Load: 42 %"));
		assertTrue(page.contains("Autonomy: 35 min"));
		assertTrue(page.contains("50.0 Hz") && page.contains("72.0 V"));
	}

	@Test
	public void unknownPageAnswersNotFound() throws Exception {
		startAgentWap();
		DatagramPacket reply = wspGet("nothing.wmlc");
		// 0x44 is the WSP encoding of HTTP 404.
		assertEquals("not found", 0x44, reply.getData()[2]);
		assertTrue(new String(reply.getData(), 0, reply.getLength(), "ISO-8859-1").contains("Not found"));
	}

	@Test
	public void compilerTurnsWmlIntoWmlc() throws Exception {
		File wml = tmp.newFile("t.wml");
		File wmlc = new File(tmp.getRoot(), "t.wmlc");
		FileOutputStream out = new FileOutputStream(wml);
		out.write("<wml>\n<card id=\"t\">\n<p>\nLoad: {{load}}<br/>\n</p>\n</card>\n</wml>\n".getBytes("US-ASCII"));
		out.close();
		WMLCompiler.main(new String[] { wml.getPath(), wmlc.getPath() });
		// 0x7f is wml with content, 0xe7 is card with attributes and content, 0x55 is id=, 0x03
		// starts an inline string, 0x60 is p with content, 0x26 is an empty br and each 0x01 is an
		// END; the {{load}} placeholder is kept as literal text.
		byte[] expected = { 0x01, 0x04, 0x6a, 0x00, // WBXML 1.1, WML 1.1, UTF-8, no string table
				0x7f, (byte) 0xe7, 0x55, 0x03, 't', 0x00, 0x01, // <wml><card id="t">
				0x60, 0x03, 'L', 'o', 'a', 'd', ':', ' ', '{', '{', 'l', 'o', 'a', 'd', '}', '}', 0x00, 0x26, // <p>Load: {{load}}<br/>
				0x01, 0x01, 0x01 };
		assertArrayEquals(expected, Files.readAllBytes(wmlc.toPath()));
	}

	@Test
	public void anXmlDeclarationAndALineBreakInTextCompileAsWritten() throws Exception {
		String deck = "<wml>\n<card id=\"t\">\n<p>\nLoad: {{load}}<br/>\n</p>\n</card>\n</wml>\n";
		// An XML declaration is dropped, and a newline inside text gives the same bytes as the
		// space it replaces.
		assertArrayEquals(compile(deck), compile("<?xml version=\"1.0\"?>\n" + deck));
		assertArrayEquals(compile(deck), compile(deck.replace("Load: ", "Load:\n")));
	}

	@Test
	public void anAnchorKeepsItsTarget() throws Exception {
		byte[] wmlc = compile("<wml><card id=\"t\"><p><a href=\"#next\">Next</a></p></card></wml>");
		assertTrue(new String(wmlc, "ISO-8859-1").contains("#next"));
	}

	byte[] compile(String deck) throws Exception {
		File wml = tmp.newFile();
		// The output file is named by adding "c" to the input path.
		File wmlc = new File(wml.getPath() + "c");
		Files.write(wml.toPath(), deck.getBytes("US-ASCII"));
		WMLCompiler.main(new String[] { wml.getPath(), wmlc.getPath() });
		return Files.readAllBytes(wmlc.toPath());
	}

	@After
	public void tearDown() throws Exception {
		// WAPServer has no stop: close its socket so that its thread ends and the port is free again
		WAPServer server = WAPServer.wapServers[WAPServer.CONNECTIONLESS_MODE];
		if (server != null) {
			Field socket = WAPServer.class.getDeclaredField("datagramSocket");
			socket.setAccessible(true);
			DatagramSocket s = (DatagramSocket) socket.get(server);
			if (s != null) s.close();
			// Clearing the slot keeps a later tearDown from closing a socket that belongs to a
			// server already stopped.
			WAPServer.wapServers[WAPServer.CONNECTIONLESS_MODE] = null;
		}
	}
}
