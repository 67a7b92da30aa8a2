package com.galberio.server;

import static org.junit.Assert.assertEquals;

import Venus.UPSAgent;

import com.galberio.VirtualUps;
import com.galberio.protocols.UdpLegacyClient;

import java.lang.reflect.Constructor;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The legacy UDP server of an agent, with one UPS, answers the requests of a peer (here a datagram,
 * and the UdpLegacyClient of another agent). Its port, 33000, is fixed: this test binds it.
 */
public class RielloUdpLegacyServerTest {

    UPSAgent agent;
    VirtualUps ups = new VirtualUps(null, null, "UPS 1", "GPSER11201RU", null);

    @Before
    public void start() throws Exception {
        // The boolean constructor of UPSAgent is not public, so reflection opens it.
        Constructor<UPSAgent> c = UPSAgent.class.getDeclaredConstructor(boolean.class);
        c.setAccessible(true);
        agent = c.newInstance(false);
        RielloUdpLegacyServer server = new RielloUdpLegacyServer(agent, 33000);
        server.addServer(ups);
        // startserver blocks in its loop. As a daemon thread it cannot keep the JVM alive after
        // the tests.
        Thread t = new Thread(server::startserver);
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stop() {
        // the server loop has no stop: with no agent it ends at its next turn
        RielloUdpLegacyServer.ua = null;
        // Closing the static socket ends the blocked receive and frees port 33000 for the next
        // test's bind.
        RielloUdpLegacyServer.socket.close();
        agent.dispose();
    }

    @Test
    public void getStatusAnswersWithTheUpsState() throws Exception {
        ups.OUTPUTPOWERED = true;
        ups.BATTERYWORK = true;
        ups.ALARMOVERLOAD = true;
        // The first byte, 3, comes back as the first byte of the answer.
        byte[] q = {3, 0, 1, 0, 0, 0, 1, 0, 0x10, 0, 0, 0, 0, 0, 0, 0};
        DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
        try (DatagramSocket client = new DatagramSocket()) {
            // With this timeout a silent server fails the test after 3 seconds instead of hanging
            // it.
            client.setSoTimeout(3000);
            client.send(new DatagramPacket(q, q.length, InetAddress.getLocalHost(), 33000));
            client.receive(answer);
        }
        assertEquals(95, answer.getLength());
        assertEquals(3, answer.getData()[0]);
        // status: on battery (4) and overload (1); output powered
        assertEquals(4 + 1, answer.getData()[17]);
    }

    @Test
    public void clientOfAnotherAgentGetsTheMeasuresInTheSameUnits() throws Exception {
        // as protocols.GpserProtocolSPARC gives them: tenths of Hz and V, minutes
        ups.INPUTVOLTAGE = 230;
        ups.INPUTFREQUENCY = 500;
        ups.BATTERYVOLTAGE = 720;
        ups.BATTERYESTTIME = 15;
        UdpLegacyClient client = new UdpLegacyClient(InetAddress.getLocalHost().getHostAddress(), 33000, 1, null, 0);
        VirtualUps remote = new VirtualUps(client, null, "Network UPS", "GPSER11201RU", null);
        Thread t = new Thread(() -> client.start(remote));
        t.setDaemon(true);
        t.start();
        // This polls for up to 60 × 50 ms = 3 s. INPUTVOLTAGE stays 0 until the first answer is
        // read, which is why the values set above are not 0.
        for (int i = 0; i < 60 && remote.INPUTVOLTAGE == 0; i++)
            Thread.sleep(50);
        // The client is stopped before asserting, so its thread stops writing into remote.
        client.stopRead();
        assertEquals(230, remote.INPUTVOLTAGE);
        assertEquals(500, remote.INPUTFREQUENCY, 0);
        assertEquals(720, remote.BATTERYVOLTAGE, 0);
        assertEquals(15, remote.BATTERYESTTIME);
    }
}
