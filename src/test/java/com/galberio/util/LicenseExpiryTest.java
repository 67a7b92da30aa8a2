/*
 * Reaches the non-public Venus.LicenseChecker through reflection, builds it on UPSnmp.ah and
 * UPSnmp.g, and sets the licence date through the static PremiumLicense.expiry. The first part
 * calls level with eleven remaining-day counts, one just inside each threshold, expecting levels 0
 * to 10 in order, then a past date expecting 11. The second part calls act with level 1 and checks
 * the mail sent to the priority-5 list on a GreenMail server. tearDown sets expiry back to 0 and
 * clears the shared mail lists.
 */
package com.galberio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import com.galberio.awt.Splash;
import com.galberio.swing.ActionHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanrotor.util.ConfigFile;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence-expiry watchdog (Venus.LicenseChecker, behind the licence gate):
 * its warning level for a licence date, and the warning of a level, mailed to
 * the recipients of the level's priority. The date is given through
 * PremiumLicense.expiry, which no class of the program sets.
 */
public class LicenseExpiryTest {

    /**
     * A long, so days times DAY cannot overflow int: 91 × 86400000 = 7,862,400,000, above 2^31.
     */
    static final long DAY = 86400000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    GreenMail mail;

    @Test
    public void warnsAtTheThresholdsOfTheLicenceDate() throws Exception {
        ConfigFile.defPath = tmp.getRoot().getPath() + File.separator;
        for (File f : new File("run/default").listFiles()) ConfigFile.copyFile(f, new File(tmp.getRoot(), f.getName()));
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        ActionHandler ah = UPSnmp.ah;
        for (int i = 0; i < 7; i++) {
            ah.alemail[i] = new Vector<String>();
            ah.alsms[i] = new Vector<String>();
        }
        // Only list 5 has a recipient, so the mail from act can come only through it.
        ah.alemail[5].add("it@example.com|* (All)");
        ah.smtp = "127.0.0.1";
        ah.emailPort = String.valueOf(mail.getSmtp().getPort());
        ah.sender = "powernetguard@example.com";
        ah.emailautentication = 0;
        // The event log is rebuilt for the temporary config folder.
        UPSnmp.eventLog = new EventLog("", ManagerUI.eventlog);

        // getDeclaredConstructor with setAccessible reaches a constructor that is not public.
        Constructor<?> c = Class.forName("Venus.LicenseChecker").getDeclaredConstructor(ActionHandler.class, ManagerUI.class);
        c.setAccessible(true);
        Object checker = c.newInstance(ah, UPSnmp.g);
        Method level = checker.getClass().getDeclaredMethod("level", String.class);
        level.setAccessible(true);
        long now = System.currentTimeMillis();
        // Each count sits between two thresholds, so days[i] should give level i: 91 gives 0, 89
        // gives 1, and so on down to 6, which gives 10.
        long[] days = {91, 89, 74, 59, 51, 43, 35, 27, 20, 13, 6};
        for (int i = 0; i < days.length; i++) {
            PremiumLicense.expiry = now + days[i] * DAY;
            // i is boxed to Integer and compared with the object invoke returns, so the test
            // passes only if level returns an equal Integer.
            assertEquals(days[i] + " days left", i, level.invoke(checker, ""));
        }
        // A date one day past gives 11, one above the last count's level.
        PremiumLicense.expiry = now - DAY;
        assertEquals(11, level.invoke(checker, ""));

        // 89 days left: the first warning, a popup for 5 seconds, then the mail of priority 5
        PremiumLicense.expiry = now + 89 * DAY;
        Method act = checker.getClass().getDeclaredMethod("act", int.class);
        act.setAccessible(true);
        // Level 1 matches the 89 days just set; the mail must arrive within 10 s.
        act.invoke(checker, 1);
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals("it@example.com", m.getAllRecipients()[0].toString());
        assertEquals("UPS alarm notification", m.getSubject());
        assertTrue(GreenMailUtil.getBody(m).startsWith("The license will expire on "));
    }

    @After
    public void tearDown() {
        // Reset to 0 so later tests start with no licence date set.
        PremiumLicense.expiry = 0;
        if (mail != null) mail.stop();
        for (int i = 0; i < 7; i++) UPSnmp.ah.alemail[i].clear();
        Splash.finish(); // the splash of UPSnmp's start
        for (Window w : Window.getWindows()) w.dispose();
    }
}
