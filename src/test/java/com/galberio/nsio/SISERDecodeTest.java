package com.galberio.nsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SISER answers of a solar inverter, as it sends them on the line (0xAA 0xAA, addresses,
 * control, function, length, data, sum), decoded into VirtualVUps.
 * The protocol is opened on a loopback "NET" line, not on a serial port.
 */
public class SISERDecodeTest {

    ServerSocket line;
    SISER siser;
    VirtualVUps vu = new VirtualVUps();

    @Before
    public void open() throws Exception {
        // Port 0 takes any free port, and binding to loopback gives the "NET:" line below a local
        // peer to connect to. The backlog of 1 is enough for the one connection.
        line = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        siser = new SISER("NET:127.0.0.1:" + line.getLocalPort(), 9600, System.out, vu, 0);
        // Every callback is a no-op. The tests check only what is decoded into vu, not the state
        // changes reported here.
        siser.setCommStatus(new CommStatus() {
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
        siser.startComm();
        siser.endComm();
        line.close();
    }

    /** a frame from the inverter at address 0x21 with its sum */
    static byte[] frame(int control, int function, byte[] data) {
        // The frame is 9 header bytes (0 to 8), the data from index 9, and 2 sum bytes after it.
        // For VALUES that is 11 + 40 = 51 bytes. Bytes 2 and 5 stay 0.
        byte[] b = new byte[11 + data.length];
        b[0] = b[1] = (byte) 0xAA;
        b[3] = 0x21;
        b[4] = 1;
        b[6] = (byte) control;
        b[7] = (byte) function;
        // The length is a single byte, so data over 255 bytes would not fit in it.
        b[8] = (byte) data.length;
        System.arraycopy(data, 0, b, 9, data.length);
        // The sum is written last, after every byte it covers is set.
        Integrity.checkSumPhoenixtec(b);
        return b;
    }

    /**
     * The frame is fed as if it came off the line. The result is the Serial status code of the
     * exchange.
     */
    int answer(byte[] request, byte[] frame) {
        return siser.accept(request, new BufferedInputStream(new ByteArrayInputStream(frame)));
    }

    /**
     * The spaces pad each text field to its fixed width. Dropping one would shift every field
     * after it.
     */
    static final byte[] ID = frame(1, 0x83, ("1  3000" + "01.00" + "SOL 3000       " + "Phoenixtec      "
            + "SN00012345       " + "360 ").getBytes());

    // temperature 35.0 C, PV 360.0 V, 5.2 A and 231.0 V to the grid at 50.00 Hz, 1750 W, 300 mOhm,
    // energy 12345.6 kWh (two words), 5432 hours (two words), mode 1
    static final byte[] VALUES = frame(1, 0x82, new byte[]{1, 0x5E, 0x0E, 0x10, 0, 0x34, 0x09, 0x06, 0x13, (byte) 0x88,
            0x06, (byte) 0xD6, 1, 0x2C, 0, 1, (byte) 0xE2, 0x40, 0, 0, 0x15, 0x38, 0, 1,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

    @Test
    public void descriptionAndValuesAreDecoded() {
        assertEquals(Serial.COMMAND_EXECUTED, answer(siser.readID(), ID));
        assertEquals(Serial.COMMAND_EXECUTED, answer(siser.readOnlyDescription(), VALUES));

        assertEquals('1', vu.IOCONFIGURATION);
        assertEquals("01.00", vu.UPSSWVERSION);
        assertEquals("SOL 3000       ", vu.UPSMODEL);
        assertEquals("SN00012345       ", vu.TESTNUMBER);
        // Data words are big-endian: 0x01 0x5E = 350 tenths of a degree, and 0x00 0x01 0xE2 0x40 =
        // 123456 from the two energy words.
        assertEquals(350, vu.SYSTEMTEMP);
        assertEquals(3600, vu.OUTPUTVOLTAGE);
        assertEquals(52, vu.CURRENTTOGRID);
        assertEquals(2310, vu.INPUTVOLTAGE);
        assertEquals(5000f, vu.INPUTFREQUENCY, 0f);
        assertEquals(1750, vu.OUTPUTLOAD);
        assertEquals(123456, vu.BATTERYESTCHARG);
        assertEquals(5432, vu.BATTERYESTTIME);
    }

    @Test
    public void frameWithWrongSumIsRefused() {
        byte[] damaged = VALUES.clone();
        // Index 16 is data byte 7, the low byte of the grid voltage word 0x0906. It now reads
        // 0x0907, so the sum no longer matches.
        damaged[16]++;
        assertEquals(Serial.COMMAND_ERROR, answer(siser.readOnlyDescription(), damaged));
        // A refused frame decodes nothing, so the fresh vu of this test keeps 0.
        assertEquals(0, vu.INPUTVOLTAGE);
    }

    @Test
    public void addressFrameCarriesTheSerialNumberWithItsSum() {
        byte[] offline = frame(0, 0x80, "SN00012345".getBytes());
        // the scheduler sends the last registration command again until the next one comes
        answer(siser.offlineEnquiry(), offline);
        answer(siser.offlineEnquiry(), offline);
        byte[] address = siser.sendAddress();
        // The serial number starts at data index 9 and is 10 bytes long.
        assertEquals("SN00012345", new String(address, 9, 10));
        // The sum is checked over the whole frame, from its first byte to its last.
        assertTrue(Integrity.checkcheckSumPhoenixtec(address, address.length));
    }
}
