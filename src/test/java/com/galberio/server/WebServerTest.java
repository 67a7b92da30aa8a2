/*
 * Serves the agent's status pages for two network UPSes from a WebServer on a free loopback port
 * and reads them over HTTP. Each UPS is a UdpLegacyClient aimed at a loopback datagram port, so a
 * battery-test request can be caught on the first UPS's socket. The tests check the on-battery
 * colour of each page, service after an idle connection, the test-battery request with and without
 * an ACL entry, and the status picture's size.
 */
package com.galberio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.VirtualUps;
import com.galberio.protocols.UdpLegacyClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The agent's status pages: WebServer on two network UPSes, as UPSAgent starts it, asked on loopback.
 */
public class WebServerTest {

	/**
	 * Only UPS 1's port has a socket; UPS 2 points at the next port number, where nothing
	 * receives.
	 */
	DatagramSocket remoteAgent; // the UDP agent of UPS 1, where its battery test is sent
	Vector<VirtualUps> rvus = new Vector<VirtualUps>();
	WebServer ws;
	int port;

	@Before
	public void setUp() throws Exception {
		remoteAgent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		remoteAgent.setSoTimeout(5000);
		for (int i = 0; i < 2; i++) {
			UdpLegacyClient client = new UdpLegacyClient("127.0.0.1", remoteAgent.getLocalPort() + i, 0, null, 5);
			client.restart();
			rvus.add(new VirtualUps(client, null, "UPS " + (i + 1), "", null));
		}
		// Only UPS 2 is marked on battery, so its page shows the red cell and UPS 1's the grey
		// one.
		rvus.get(1).BATTERYWORK = true;
		// Opening and closing a server socket on port 0 yields a free port for the WebServer.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		ws = new WebServer(port, rvus);
		// The WebServer is given itself as its log.
		ws.log = ws;
		ws.start();
	}

	@After
	public void tearDown() throws Exception {
		ws.stop();
		new Socket("127.0.0.1", port).close(); // wakes the stopped thread from accept
		remoteAgent.close();
	}

	byte[] read(String path) throws Exception {
		Exception last = null;
		// The server thread may not be accepting yet, so a refused connection is retried 20 times
		// 100 ms apart, about 2 s; other errors propagate at once.
		for (int i = 0; i < 20; i++) {
			try {
				InputStream in = new URL("http://127.0.0.1:" + port + path).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;)
					out.write(b);
				in.close();
				return out.toByteArray();
			} catch (java.net.ConnectException e) {
				last = e;
				Thread.sleep(100);
			}
		}
		throw last;
	}

	@Test
	public void statusPageShowsTheUpsState() throws Exception {
		// The page without a UPS folder is UPS 1's; pages are decoded as ISO-8859-1 before
		// matching.
		String page = new String(read("/status.html"), "ISO-8859-1");
		assertTrue(page.contains("bgColor=#808080 width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery"));
		page = new String(read("/ups02/status.html"), "ISO-8859-1");
		assertTrue(page.contains("bgColor=#ff0000 width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery"));
	}

	@Test(timeout = 20000)
	public void aClientThatSendsNothingLeavesThePagesServed() throws Exception {
		read("/ups02/status.html");
		// This connection sends no request at all, and the next page must still be served within
		// the 20 s limit.
		new Socket("127.0.0.1", port).close();
		assertTrue(new String(read("/ups02/status.html")).contains("On&nbsp;Battery"));
	}

	@Test
	public void testBatteryStartsTheTestOfThatUps() throws Exception {
		// Without this address in managers the request still answers but sends nothing, as the
		// next test expects.
		ws.managers.add("127.0.0.1"); // the Acl (serverlist), as UPSAgent hands it on
		String page = new String(read("/testbattery?ups=1"), "ISO-8859-1");
		assertTrue(page.contains("Test battery"));
		DatagramPacket command = new DatagramPacket(new byte[64], 64);
		// Blocks up to the 5 s socket timeout for the datagram UPS 1's client sends.
		remoteAgent.receive(command);
		assertEquals(0x0f, command.getData()[0]);
	}

	@Test(expected = java.net.SocketTimeoutException.class)
	public void testBatteryFromAHostOutsideTheAclStartsNothing() throws Exception {
		assertTrue(new String(read("/testbattery?ups=1"), "ISO-8859-1").contains("Test battery"));
		// The page answers anyway; with no ACL entry nothing arrives, so receive times out after 1
		// s, which is the exception this test expects.
		remoteAgent.setSoTimeout(1000);
		remoteAgent.receive(new DatagramPacket(new byte[64], 64));
	}

	@Test
	public void statusJpgIsAPicture() throws Exception {
		// The bytes must decode as an image of 400 × 125 pixels.
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(read("/ups01/status.jpg")));
		assertEquals(400, image.getWidth());
		assertEquals(125, image.getHeight());
	}
}
