package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * GPSER answers, as a UPS sends them on the line (identification with
 * checksum error control, nominal 3000 VA / 2700 W, status at 230 V on line,
 * debug status with the load at 50 %), decoded into VirtualVUps.
 * The protocol is opened on a loopback "NET" line, not on a serial port.
 */
public class GPSERTest {

    static final String GI = "\u0002 !GI38GS000000001     GPSER UPS 3000  SWM012-01.001100001600000<=2\u0003";
    static final String GN = "\u0002 !GN1600;;800:8<0480460>603205<8\u0003";
    static final String RS = "\u0002 !RS24802001?40>61?40>6321?40>602=0640001>08;;\u0003";
    static final String DS = "\u0002 !DS3:06040\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            + "02402417>2800032323200000000000000000000000000:>:\u0003";

    ServerSocket line;
    GPSER gpser;
    VirtualVUps vu = new VirtualVUps();
    List<String> events = new ArrayList<String>();

    @Before
    public void open() throws Exception {
        line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gpser = new GPSER("NET:127.0.0.1:" + line.getLocalPort(), 1200, System.out, vu, 0);
        gpser.setCommStatus(new CommStatus() {
            public void upsOverload() { events.add("upsOverload"); }
            public void upsNorload() { events.add("upsNorload"); }
            public void onBattery() { events.add("onBattery"); }
            public void onLine() { events.add("onLine"); }
            public void batteryDepleted() { events.add("batteryDepleted"); }
            public void commResumed() { events.add("commResumed"); }
            public void commLost() { events.add("commLost"); }
            public void batteryNormal() { events.add("batteryNormal"); }
            public void bypass() { events.add("bypass"); }
            public void inverter() { events.add("inverter"); }
        });
    }

    @After
    public void close() throws Exception {
        gpser.startComm();
        gpser.endComm();
        line.close();
    }

    int answer(byte[] request, String frame) throws Exception {
        return gpser.accept(request, new BufferedInputStream(new ByteArrayInputStream(frame.getBytes("ISO-8859-1"))));
    }

    @Test
    public void statusFramesAreDecoded() throws Exception {
        assertEquals(Serial.COMMAND_EXECUTED, answer(gpser.getIdentification(), GI));
        assertEquals(Serial.COMMAND_EXECUTED, answer(gpser.getNominal(), GN));
        assertEquals(Serial.COMMAND_EXECUTED, answer(gpser.requestStatus(), RS));
        assertEquals(Serial.COMMAND_EXECUTED, answer(gpser.debugStatus(), DS));

        assertEquals('0', vu.ERRORCONTRL);
        assertEquals(3000, vu.NOMINALPOWERVA);
        assertEquals(2700, vu.NOMINALPOWERW);
        assertEquals(230, vu.INPUTVOLTAGE);
        assertEquals(50, vu.OUTPUTLOADWPERC);
        assertEquals(50, vu.OUTPUTLOADVAPERC);
        assertTrue(vu.OUTPUTPOWERED);
        assertFalse(vu.BATTERYWORK);
        assertTrue(events.contains("onLine"));
        assertFalse(events.contains("onBattery"));
    }

    @Test
    public void frameWithWrongChecksumIsRefused() throws Exception {
        answer(gpser.getIdentification(), GI);
        // input voltage 0x0E7 instead of 0x0E6, checksum left as it was
        String damaged = RS.substring(0, 17) + "7" + RS.substring(18);
        assertEquals(Serial.COMMAND_ERROR, answer(gpser.requestStatus(), damaged));
        assertEquals(0, vu.INPUTVOLTAGE);
        assertEquals(Serial.COMMAND_EXECUTED, answer(gpser.requestStatus(), RS));
        assertEquals(230, vu.INPUTVOLTAGE);
    }
}
