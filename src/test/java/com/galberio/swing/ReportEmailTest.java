/*
 * Sets EmailReport's hour and minute to about two seconds ahead and runs it on a daemon thread
 * over UPSnmp.g. A GreenMail SMTP server on a free loopback port is the mail host, and one
 * recipient is in the first alarm list. The test waits up to 10 s for a single mail. It checks the
 * recipient, the subject and the body layout: three count lines ending in CRLF, a blank line, then
 * a "---" part.
 */
package com.galberio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;

import com.galberio.awt.Splash;
import com.galberio.email.EmailReport;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The daily status report: EmailReport mails it, at the hour set, to the first alarm level's list. */
public class ReportEmailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    GreenMail mail;

    @Test
    public void reportIsMailedAtItsHour() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        ActionHandler ah = UPSnmp.ah;
        // All seven lists are new and only slot 0 gets an address, so the mail can reach only that
        // list.
        for (int i = 0; i < 7; i++) ah.alemail[i] = new Vector<String>();
        ah.alemail[0].add("ops@example.com|* (All)");
        ah.smtp = "127.0.0.1";
        ah.emailPort = String.valueOf(mail.getSmtp().getPort());
        ah.sender = "powernetguard@example.com";
        ah.emailautentication = 0;

        // Adding seconds carries into minute and hour: at 10:59:59 this gives 11:00:01, so hours
        // 11 and minutes 0.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 2);
        EmailReport.hours = at.get(Calendar.HOUR_OF_DAY);
        EmailReport.minutes = at.get(Calendar.MINUTE);
        // EmailReport never ends: a daemon thread, and an hour that never comes after the test
        Thread t = new Thread(new EmailReport(UPSnmp.g));
        t.setDaemon(true);
        t.start();
        try {
            assertTrue(mail.waitForIncomingEmail(10000, 1));
        } finally {
            // Set in finally so the report thread stops matching even when the wait fails.
            EmailReport.hours = -1;
        }
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals("ops@example.com", m.getAllRecipients()[0].toString());
        assertEquals("PowerNETGuard report", m.getSubject());
        // (?s) lets .* match across line breaks after the "---".
        assertTrue(GreenMailUtil.getBody(m).matches("(?s)Comm lost: \\d+\r\nCritical: \\d+\r\nWarning: \\d+\r\n\r\n---.*"));
    }

    @After
    public void tearDown() {
        if (mail != null) mail.stop();
        // UPSnmp.ah is shared, so its lists are emptied for later tests in the same JVM.
        for (int i = 0; i < 7; i++) UPSnmp.ah.alemail[i].clear();
        Splash.finish(); // the splash of UPSnmp's start
        for (Window w : Window.getWindows()) w.dispose();
    }
}
