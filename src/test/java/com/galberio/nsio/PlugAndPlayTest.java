/*
 * Tests PlugAndPlay against a fake device on a loopback TCP socket. The test listens, PlugAndPlay
 * connects through its "NET:host:port" line name, and the accepted socket plays the device. One
 * test sends a request asynchronously, reads it on the device side, answers with noise before the
 * PnP string, then polls until the string is set and progress is back to 0. The other test calls
 * accept directly on in-memory streams.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PlugAndPlay (as ProvaPNP drives it) on a loopback "NET" line: the device at the other end
 * answers the request with its PnP string.
 */
public class PlugAndPlayTest {

    static final String RIELLO_MO4 = "(\001$RUP0002)";

    ServerSocket line;
    Socket device;
    PlugAndPlay pnp;

    @Before
    public void open() throws Exception {
        // Port 0 picks a free port. Calling accept only after the constructor works because the
        // constructor's connection waits in the backlog of 1.
        line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        pnp = new PlugAndPlay("NET:127.0.0.1:" + line.getLocalPort(), System.out);
        device = line.accept();
    }

    @After
    public void close() throws Exception {
        pnp.endComm();
        device.close();
        line.close();
    }

    @Test
    public void requestIsAnsweredWithThePnpString() throws Exception {
        pnp.asyncExecute("PNP?".getBytes());
        InputStream in = device.getInputStream();
        byte[] request = new byte[4];
        // A read may return fewer bytes than asked, so this loops until all four have arrived.
        for (int n = 0; n < 4; ) n += in.read(request, n, 4 - n);
        assertEquals("PNP?", new String(request));
        device.getOutputStream().write(("garbage" + RIELLO_MO4).getBytes());
        // Waits at most 100 × 50 ms = 5 s for both conditions; the assertions below then report
        // whatever was reached.
        for (int i = 0; i < 100 && (pnp.pnpString == null || pnp.getAsyncProgress() > 0); i++) Thread.sleep(50);
        assertEquals(RIELLO_MO4, pnp.pnpString);
        assertEquals(0, pnp.getAsyncProgress());
    }

    int accept(String answer) {
        return pnp.accept(null, new BufferedInputStream(new ByteArrayInputStream(answer.getBytes())));
    }

    @Test
    public void stringOfAnotherMakerIsRefusedAndAHalfStringWaits() {
        // A frame of the same shape with another code gives COMMAND_ERROR. A prefix with no
        // closing parenthesis gives COMMAND_WAITING, meaning more bytes are needed.
        assertEquals(Serial.COMMAND_ERROR, accept("(\001$ABC0001)"));
        assertEquals(Serial.COMMAND_WAITING, accept("(\001$RUP"));
    }
}
