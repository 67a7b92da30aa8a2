/*
 * Builds a 103-byte status frame by hand, with a 16-bit sum, and feeds it to SENTR.accept through
 * an in-memory stream. It checks the decoded values in VirtualVUps, and that a frame whose sum no
 * longer matches is refused without writing any value. SENTR is opened on a loopback line whose
 * server socket is never accepted here. Its status listener has empty methods, so decoding can
 * report changes with no effect.
 */
package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Sentry status frame (answer to 0xC0: a 3 kVA model at 60 % load,
 * 230 V input, on line) decoded into VirtualVUps. The protocol is opened on
 * a loopback "NET" line, not on a serial port.
 */
public class SENTRTest {

    ServerSocket line;
    SENTR sentr;
    VirtualVUps vu = new VirtualVUps();

    @Before
    public void open() throws Exception {
        line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        sentr = new SENTR("NET:127.0.0.1:" + line.getLocalPort(), System.out, vu);
        sentr.setCommStatus(new CommStatus() {
            public void upsOverload() {}
            public void upsNorload() {}
            public void onBattery() {}
            public void onLine() {}
            public void batteryDepleted() {}
            public void commResumed() {}
            public void commLost() {}
            public void batteryNormal() {}
            public void bypass() {}
            public void inverter() {}
        });
    }

    @After
    public void close() throws Exception {
        sentr.startComm();
        sentr.endComm();
        line.close();
    }

    static byte[] statusFrame() {
        // Bytes left unset stay 0, so only the fields set below carry values.
        byte[] b = new byte[103];
        b[0] = (byte) 0xC0;
        b[2] = 3;             // model: 3 kVA
        b[35] = 100;          // input voltage, % of 230 V
        b[59] = (byte) 230;   // output voltage
        b[62] = 60;           // output current, % of nominal
        // Sums bytes 0 to 100 as unsigned values and stores the sum low byte first. Here 192 + 3 +
        // 100 + 230 + 60 = 585 = 0x249, so b[101] = 0x49 and b[102] = 0x02.
        int sum = 0;
        for (int i = 0; i < 101; i++)
            sum += b[i] & 0xff;
        b[101] = (byte) sum;
        b[102] = (byte) (sum >> 8);
        return b;
    }

    int answer(byte[] frame) {
        // binaryMessage supplies the request that the frame answers, which accept needs to match
        // the reply.
        return sentr.accept(sentr.binaryMessage(), new BufferedInputStream(new ByteArrayInputStream(frame)));
    }

    @Test
    public void statusFrameIsDecoded() {
        assertEquals(Serial.COMMAND_EXECUTED, answer(statusFrame()));
        // Model 3 gives 3000 in both VA and W. Output current 60 gives 60 % in both load figures.
        // Input 100 % of 230 V gives 230.
        assertEquals(3000, vu.NOMINALPOWERVA);
        assertEquals(3000, vu.NOMINALPOWERW);
        assertEquals(60, vu.OUTPUTLOADVAPERC);
        assertEquals(60, vu.OUTPUTLOADWPERC);
        assertEquals(230, vu.INPUTVOLTAGE);
        assertEquals(230, vu.OUTPUTVOLTAGE);
        assertFalse(vu.BATTERYWORK);
    }

    @Test
    public void frameWithWrongChecksumIsRefused() {
        byte[] frame = statusFrame();
        // Changes a data byte without recomputing the sum, so the stored sum is one short and the
        // frame fails its check.
        frame[62] = 61;
        assertEquals(Serial.COMMAND_ERROR, answer(frame));
        // Still the 0 of the fresh VirtualVUps, which shows a refused frame writes nothing.
        assertEquals(0, vu.OUTPUTLOADWPERC);
    }
}
