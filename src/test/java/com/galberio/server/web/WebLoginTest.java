/*
 * Drives PowerNETWebSun.MyHandler through the JDK HttpServer on a loopback port. The configuration
 * is copied from run/default into a temporary folder, and a tree file holds one folder with one
 * device inside it. A single web user is registered. Login returns a token in its JSON, and later
 * requests send it as a "token" cookie. The test checks the summary counts and the device JSON of
 * the root and of the folder. It also checks that a wrong password gets code 403 and no token, and
 * that an unknown token gets an empty object.
 */
package com.galberio.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.galberio.swing.LoginUser;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PowerNETWebSun's handler on a loopback port: login, summary and device JSON of the manager's tree. */
public class WebLoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private com.sun.net.httpserver.HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // ConfigFile works under defPath, so pointing it at the temporary folder keeps the test
        // off the files in run/default, which are copied in as a starting point.
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        // a tree as PowerNETGuard saves it: the root's map, a folder, a UPS in the folder
        String sep = "\002";
        String tree = "<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>\nnull\n"
                + ".." + sep + "Room" + sep + "dummy" + sep + "161" + sep + "162" + sep + "null" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "public" + sep + "private" + sep + "0" + sep + "room\n"
                + "..." + sep + "UPS1" + sep + "127.0.0.1" + sep + "8161" + sep + "162" + sep + "null" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "0" + sep + "public" + sep + "private" + sep + "10" + sep + "ups\n";
        File f = tmp.newFile("test.tree");
        FileOutputStream out = new FileOutputStream(f);
        out.write(tree.getBytes("UTF-8"));
        out.close();
        // Loads into the static UPSnmp.g, which is the tree the handler reads.
        UPSnmp.g.loadSelectedTree(f.getPath());
        // A new list replaces any earlier accesses, so this user is the only one.
        UPSnmp.accesses = new Vector<LoginUser>();
        UPSnmp.accesses.add(new LoginUser("web", "Network:", "", "secret".toCharArray(), true, false, false, false, false, false, false, false));

        // Port 0 picks a free port; a backlog of 0 lets the JDK use its system default.
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new PowerNETWebSun.MyHandler());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (token != null) c.setRequestProperty("Cookie", "token=" + token);
        InputStream in = c.getInputStream();
        // The \A delimiter makes the whole body one token. An empty body has no token, hence the
        // "" fallback.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = s.hasNext() ? s.next() : "";
        in.close();
        return body;
    }

    @Test
    public void loginGivesATokenForTheSummaryAndTheDevices() throws Exception {
        // The first node is the device UPS1. EMERGENCY status makes the summary report it as
        // "major": 1 out of "total": 1.
        SnmpTreeNode ups = (SnmpTreeNode) UPSnmp.g.getNodes()[0];
        ups.status = SnmpTreeNode.EMERGENCY;

        String login = get("/v5/cgi-bin/login.cgi?username=web&password=secret", null);
        // \w+ captures the token up to its closing quote.
        Matcher m = Pattern.compile("\"token\": \"(\\w+)\"").matcher(login);
        assertTrue(login, m.find());
        String token = m.group(1);

        String summary = get("/v5/cgi-bin/summary.cgi", token);
        assertTrue(summary, summary.contains("\"usersession\": 1"));
        assertTrue(summary, summary.contains("\"total\": 1"));
        assertTrue(summary, summary.contains("\"major\": 1"));

        // The root lists the folder Room. The folder lists UPS1 with an href built from its
        // address.
        assertTrue(get("/v5/cgi-bin/desktop/device.json", token).contains("\"testo\":\"Room\""));
        String room = get("/v5/cgi-bin/desktop/Room/device.json", token);
        assertTrue(room, room.contains("\"testo\":\"UPS1\""));
        assertTrue(room, room.contains("\"href\":\"http://127.0.0.1\""));
    }

    @Test
    public void wrongPasswordIsRefusedAndGivesNoDevices() throws Exception {
        String login = get("/v5/cgi-bin/login.cgi?username=web&password=wrong", null);
        // getInputStream throws on an HTTP status of 400 or more, so reading this body shows the
        // 403 travels inside the JSON, not as the HTTP status.
        assertTrue(login, login.contains("\"code\": 403"));
        assertFalse(login.contains("token"));
        // An unknown token gets "{}" with a successful status, not an error.
        assertEquals("{}", get("/v5/cgi-bin/desktop/device.json", "Tnotatoken"));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Disposes windows that the UPSnmp start opens, so they do not outlive the test.
        for (Window w : Window.getWindows()) w.dispose();
    }
}
