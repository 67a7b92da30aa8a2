package org.tftpd;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The TFTP server that Talbeno Manager 1.0 starts serves the firmware of its folder to
 * a TFTP client (Commons Net's), block by block, and nothing from outside that folder.
 */
public class TftpdTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static int port;
    static File folder;

    @BeforeClass
    public static void start() throws Exception {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        port = s.getLocalPort();
        s.close();
        Tftpd.main(new String[] { "" + port });
        folder = tmp.newFolder("firmware");
        TftpdListen.directory = folder.getPath();
    }

    @AfterClass
    public static void clear() {
        TftpdListen.directory = null;
    }

    byte[] fetch(String name) throws IOException {
        TFTPClient client = new TFTPClient();
        client.setMaxTimeouts(2);
        client.open();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            client.receiveFile(name, TFTP.BINARY_MODE, out, InetAddress.getLoopbackAddress(), port);
            return out.toByteArray();
        } finally {
            client.close();
        }
    }

    @Test
    public void servesTheFirmwareFile() throws Exception {
        byte[] firmware = new byte[3 * 512 + 100];
        new Random(1).nextBytes(firmware);
        Files.write(new File(folder, "TINI400").toPath(), firmware);

        assertArrayEquals(firmware, fetch("TINI400"));
    }
}
