/*
 * Exercises ActionHandler's per-severity alarm actions against real endpoints. These are GreenMail
 * SMTP on a dynamic loopback port, a socat pty pair with GsmModem on one end writing received
 * messages to a file, a shell script that echoes its arguments to a file, and the event log in the
 * temporary config folder. setUp resets the shared static state: config path, tree, event log, and
 * all seven severity slots of UPSnmp.ah. Each test therefore starts with no actions and turns on
 * only those it checks. The first test raises alarm 2 on the device; the second sends a trap.
 * tearDown clears the lists and flags again because UPSnmp shares ActionHandler across tests.
 */
package com.galberio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.PrefEmail;
import Venus.manager.SnmpTreeNode;

import com.galberio.awt.Splash;
import com.galberio.util.EventLog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The actions of an alarm as ActionHandler takes them, per severity: e-mail to
 * GreenMail on a free loopback port, SMS to the GSM modem stand-in on a socat
 * pty pair, the script, the event log; and the e-mail of a received trap.
 */
public class AlarmActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    GreenMail mail;
    Process socat;
    ActionHandler ah;
    SnmpTreeNode ups;

    @Before
    public void setUp() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        // dynamicPort lets GreenMail choose a free port, which is read back below for emailPort.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        // a device in folder Room of the tree
        String s = "\002";
        File tree = tmp.newFile("test.tree");
        Files.write(tree.toPath(), ("<?xml version=\"0.5.3\" encoding=\"utf-8\" ?>\nnull\n"
                + ".." + s + "Room" + s + "dummy" + s + "161" + s + "162" + s + "null" + s + "0" + s + "0" + s + "0" + s + "0" + s + "0" + s + "0" + s + "public" + s + "private" + s + "0" + s + "room\n"
                + "..." + s + "UPS1" + s + "127.0.0.1" + s + "8161" + s + "162" + s + "null" + s + "0" + s + "0" + s + "0" + s + "0" + s + "0" + s + "0" + s + "public" + s + "private" + s + "10" + s + "first UPS\n").getBytes("UTF-8"));
        UPSnmp.g.loadSelectedTree(tree.getPath());
        // The device on which the alarm and the trap are raised.
        ups = UPSnmp.g.getNodes()[0];
        UPSnmp.eventLog = new EventLog("", ManagerUI.eventlog);
        // nothing to do for any severity, then each test sets its own
        ah = UPSnmp.ah;
        // A fresh array of 65 zeros, indexed by alarm number, so no severity set by an earlier
        // test remains; each test sets the one it raises.
        ActionHandler.alarmSeverity = new int[65];
        // Seven slots, one per level. The trap test fills slot 6.
        for (int i = 0; i < 7; i++) {
            ah.alemail[i] = new Vector<String>();
            ah.alsms[i] = new Vector<String>();
        }
        ah.allog = new boolean[7];
        ah.alscript = new boolean[7];
        ah.alsound = new boolean[7];
        ah.script = new String[7];
        ah.smtp = "127.0.0.1";
        ah.emailPort = String.valueOf(mail.getSmtp().getPort());
        ah.sender = "powernetguard@example.com";
        ah.emailautentication = 0;
        ah.customEmailSubject = PrefEmail.DEFAULT_EMAIL_SUBJECT;
        ah.customEmailMessage = PrefEmail.DEFAULT_EMAIL_MESSAGE;
    }

    @Test
    public void alarmOfASeverityMailsTextsRunsTheScriptAndLogs() throws Exception {
        File gsm = new File(tmp.getRoot(), "gsm0");
        final File modem = new File(tmp.getRoot(), "gsm1");
        final File sms = new File(tmp.getRoot(), "sms.txt");
        // socat creates two linked ptys behind symlinks gsm0 and gsm1. The loop waits up to 50 ×
        // 100 ms = 5 s for both links to appear.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + gsm, "pty,raw,echo=0,link=" + modem).start();
        for (int i = 0; i < 50 && !(gsm.exists() && modem.exists()); i++) Thread.sleep(100);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // GsmModem answers on the gsm1 end and writes each message it receives to
                    // sms.txt.
                    gsmmodem.GsmModem.main(new String[] {modem.getPath(), sms.getPath()});
                } catch (Exception e) {
                    // the pty closes at the end of the test
                }
            }
        });
        t.setDaemon(true);
        t.start();
        // Names the gsm0 pty to RXTX as a serial port, so ActionHandler can open it.
        System.setProperty("gnu.io.rxtx.SerialPorts", gsm.getPath());
        File out = new File(tmp.getRoot(), "script.out");
        File script = tmp.newFile("alarm.sh");
        // The script writes all its arguments to script.out; they are checked to begin with device
        // name, address and alarm text.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" > " + out + "\n").getBytes());
        script.setExecutable(true);

        // "On battery" (alarm 2) is a Warning (severity 3): mail, SMS, script and log
        ActionHandler.alarmSeverity[2] = 3;
        // Entries are "address|folder": "* (All)" matches any folder, while "Other/" is a folder
        // the device is not in. The slot-0 entry is at another severity. The final wait for a
        // second mail checks that neither of these two is sent.
        ah.alemail[3].add("ops@example.com|* (All)");
        ah.alemail[3].add("other@example.com|Other/");
        ah.alemail[0].add("critical@example.com|* (All)");
        ah.alsms[3].add("+393331234567");
        // The modem is reached on the gsm0 end of the pair.
        ah.port = gsm.getPath();
        ah.center = "";
        ah.init = "ATZ";
        ah.send = "AT+CMGS=";
        ah.alscript[3] = true;
        ah.script[3] = script.getPath();
        ah.allog[3] = true;

        UPSnmp.newAlarm(ups, 2, false);

        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals("ops@example.com", m.getAllRecipients()[0].toString());
        assertEquals("UPS alarm notification from UPS1", m.getSubject());
        assertTrue(GreenMailUtil.getBody(m).contains("On battery"));
        assertTrue(GreenMailUtil.getBody(m).contains("UPS1/127.0.0.1"));
        // the sender of the SMS waits for the modem's answer
        assertEquals("+393331234567\t\tAlarm: On battery\\nDevice:\\nUPS1/127.0.0.1 - Network:Room/UPS1\n", new String(Files.readAllBytes(sms.toPath())));
        // The script runs as a separate process, so its output is polled for up to 5 s.
        for (int i = 0; i < 50 && out.length() == 0; i++) Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(out.toPath())).startsWith("UPS1 127.0.0.1 On battery "));
        // event.log is written under defPath, which is the temporary folder.
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "event.log").toPath())).contains("UPS1\tOn battery"));
        // neither the recipient of another folder nor the one of another severity
        assertFalse(mail.waitForIncomingEmail(2000, 2));
    }

    @Test
    public void trapIsMailedToTheTrapList() throws Exception {
        ah.alemail[6].add("traps@example.com|Room/");
        // The slot-6 entry is filtered to "Room/", the folder that holds UPS1, so it must receive
        // the mail.
        ah.doActionForTrap(ups, ups.ip, UPSnmp.g, "UPS trap received", "on battery");
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals("traps@example.com", m.getAllRecipients()[0].toString());
        assertEquals("Trap from UPS1 - UPS trap received - on battery", m.getSubject());
    }

    @After
    public void tearDown() throws Exception {
        mail.stop();
        if (socat != null) socat.destroy();
        // Cleared so later tests do not see the pty as a serial port.
        System.clearProperty("gnu.io.rxtx.SerialPorts");
        for (int i = 0; i < 7; i++) {
            ah.alemail[i].clear();
            ah.alsms[i].clear();
        }
        ah.alscript = new boolean[7];
        ah.allog = new boolean[7];
        Splash.finish(); // the splash of UPSnmp's start
        for (Window w : Window.getWindows()) w.dispose();
    }
}
