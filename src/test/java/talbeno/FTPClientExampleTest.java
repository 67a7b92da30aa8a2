package talbeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import javax.swing.JTable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * doFTP stores the firmware on an FTP server on a loopback port as user fwupgrade,
 * as Talbeno Manager 204's Upgrade calls it, and shows the progress in the manager's
 * table; with a wrong password nothing is stored and the table says so.
 */
public class FTPClientExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FtpServer server;
    int port;
    File home;
    TalbenoManager200 tm;

    @Before
    public void start() throws Exception {
        home = tmp.newFolder("card");
        new File(home, "fwupgrade").mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("fwupgrade");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = ((Listener) factory.getListener("default")).getPort();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tm = new TalbenoManager200();
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.stop();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                tm.dispose();
            }
        });
    }

    TalbenoTableModel table() {
        return (TalbenoTableModel) TalbenoManager200Test.find(tm, JTable.class, null).getModel();
    }

    @Test
    public void uploadsTheFirmware() throws Exception {
        byte[] firmware = new byte[100000];
        new Random(2).nextBytes(firmware);

        FTPClientExample.doFTP("127.0.0.1", port, "fwupgrade", "secret", "fwupgrade/fwapp.204",
                new ByteArrayInputStream(firmware), tm, firmware.length);

        assertArrayEquals(firmware, Files.readAllBytes(new File(home, "fwupgrade/fwapp.204").toPath()));
        assertEquals("127.0.0.1", table().getValueAt(0, 2));
        assertEquals(100, table().getValueAt(0, 6));
        assertEquals("Uploaded", table().getValueAt(0, 7));
    }

    @Test
    public void storesNothingWithAWrongPassword() throws Exception {
        FTPClientExample.doFTP("127.0.0.1", port, "fwupgrade", "wrong", "fwupgrade/fwapp.204",
                new ByteArrayInputStream(new byte[10]), tm, 10);

        assertFalse(new File(home, "fwupgrade/fwapp.204").exists());
        assertTrue(((String) table().getValueAt(0, 7)).startsWith("FTP refused: 530"));
    }
}
