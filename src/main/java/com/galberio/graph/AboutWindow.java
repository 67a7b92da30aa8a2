/*
 * Builds and shows the about window: a fixed-position frame with a splash logo, a badge picked
 * from the current license level, an HTML text block of release, license and runtime details, and
 * two buttons. initComponents lays everything out once. setLogoForLicense and
 * powerNETGuardCopyrightInfo read the license state each time they run, so the insert-code button
 * calls both again to refresh the display. The request button composes a mail through the JDIC
 * Desktop API with the registration file attached.
 */
package com.galberio.graph;

import Venus.UPSnmp;

import com.galberio.activation.RegistrationDialog2;
import com.galberio.awt.Framer;
import com.galberio.swing.SplashC;
import com.galberio.swing.UserAdmin;
import com.galberio.util.PremiumLicense;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.jdic.desktop.Desktop;

public class AboutWindow extends JFrame {

  private UpsApp app;
  private String release = null;
  private int currentlyMonitored;

  /**
   * Fields are assigned before initComponents because the text it builds at its end reads release
   * and currentlyMonitored.
   */
  public AboutWindow(int personalization, UpsApp app, String release, int currentlyMonitored) {
    this.app = app;
    this.release = release;
    this.currentlyMonitored = currentlyMonitored;
    initComponents(personalization);
    Framer.center(this, 410, 480);
  }
  /**
   * These icons are field initializers, so they are loaded before the constructor body runs and
   * are ready for the first setLogoForLicense call.
   */
  ImageIcon ultimatelogo = new ImageIcon(UPSnmp.class.getResource("img/ultimate.png"));
  ImageIcon unlimitedlogo = new ImageIcon(UPSnmp.class.getResource("img/unlimited.png"));
  ImageIcon enterpriselogo = new ImageIcon(UPSnmp.class.getResource("img/enterprise.png"));
  ImageIcon premiumlogo = new ImageIcon(UPSnmp.class.getResource("img/premium.png"));
  ImageIcon starterlogo = new ImageIcon(UPSnmp.class.getResource("img/starter.png"));
  JLabel license;

  private void initComponents(int personalization) {
    jTextArea1 = new JLabel();
    SplashC logo = new SplashC(
            UPSnmp.class.getResource("img/splashupsnmp.png"),
            UPSnmp.class.getResource(UpsApp.getLogoString()),
            169, 88);

    license = new JLabel();
    // The license label must exist before this call, since setLogoForLicense sets its icon
    // directly.
    setLogoForLicense();

    license.setBounds(282, 30, 88, 88);

    // With a null layout every child is placed only by its own setBounds call, so moving or
    // resizing anything means editing these fixed coordinates.
    getContentPane().setLayout(null);
    setTitle(ResourceBundle.getBundle("i18n/ups").getString("About"));
    setIconImage(Toolkit.getDefaultToolkit().getImage(UPSnmp.class.getResource("img/UPSnmp.gif")));

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        exitForm();
      }
    });
    getContentPane().add(jTextArea1);
    jTextArea1.setBounds(70, 130, 300, 210);
    jTextArea1.setFont(new Font("Dialog", Font.PLAIN, 12));

    JButton b = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("insertcode"));
    b.setBounds(210, 370, 190, 60);
    getContentPane().add(b);
    b.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Right after the registration dialog call, the text and badge are rebuilt from the
        // current license state so that a newly entered code shows up in this window.
        new RegistrationDialog2(AboutWindow.this, app, true);
        jTextArea1.setText(powerNETGuardCopyrightInfo());
        setLogoForLicense();
      }
    });

    b = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle", Locale.getDefault()).getString("requestlicense"));
    b.setBounds(10, 370, 190, 60);
    getContentPane().add(b);
    b.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          org.jdesktop.jdic.desktop.Message m = new org.jdesktop.jdic.desktop.Message();
          // One single-element vector serves twice: it first holds the registration file path for
          // the attachments, then element 0 is replaced by the address from UpsApp for the
          // recipients.
          Vector<String> v = new Vector<>();
          v.add(ConfigFile.defPath + "Registration.der");
          m.setAttachments(v);
          v.setElementAt(UpsApp.getIndirizzoEmail(), 0);
          m.setToAddrs(v);
          m.setSubject("PowerNETGuard license");
          m.setBody("Request for a PowerNETGuard Premium license");
          Desktop.mail(m);

          JOptionPane.showMessageDialog(AboutWindow.this, "Licence request email sent with success.", "PowerNETGuard", JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable ex) {
          JOptionPane.showMessageDialog(AboutWindow.this, "Sorry, unable to send Licence email request.", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
          ex.printStackTrace();

        }
      }
    });

    getContentPane().add(logo);
    getContentPane().add(license);
    logo.setBounds(30, 30, 169, 88);
    jTextArea1.setBackground(getContentPane().getBackground());
    pack();
    setResizable(false);
    jTextArea1.setText(powerNETGuardCopyrightInfo());

  }

  /**
   * Only the five listed level values select a badge; any other value leaves the label's icon
   * unchanged, which on the first call means no icon at all.
   */
  private void setLogoForLicense() {
    switch (UserAdmin.getLicenseLevel()) {
      case 0:
        license.setIcon(starterlogo);
        break;
      case 10:
        license.setIcon(premiumlogo);
        break;
      case 50:
        license.setIcon(enterpriselogo);
        break;
      case 70:
        license.setIcon(unlimitedlogo);
        break;
      case 100:
        license.setIcon(ultimatelogo);
        break;
    }
  }

  private String powerNETGuardCopyrightInfo() {
    // The result is HTML so the JLabel honours the line breaks. A /DEBUG suffix is added only when
    // the system property intellij.debug.agent is true. A license date equal to Long.MAX_VALUE
    // selects the about4 text; any other value is formatted as a long-style date after the about5
    // text.
    return "<html>PowerNETGuard "
            + release + (Boolean.getBoolean("intellij.debug.agent") ? "/DEBUG" : "") + "<br>Copyright © 2002-2023 "
            + UpsApp.getAziendString() + "<br>"
            + ResourceBundle.getBundle("i18n/ManagerBundle").getString("about1") + "<br>"
            + ResourceBundle.getBundle("i18n/ManagerBundle").getString("about2") + " " + PremiumLicense.license2NumberUPS(UpsApp.licenseNumber2) + "<br>"
            + ResourceBundle.getBundle("i18n/ManagerBundle").getString("about3") + " " + currentlyMonitored + "<br>"
            + "Java VM " + System.getProperty("java.version") + "<br>"
            + (PremiumLicense.license2Date() == Long.MAX_VALUE ? ResourceBundle.getBundle("i18n/ManagerBundle").getString("about4") : ResourceBundle.getBundle("i18n/ManagerBundle").getString("about5") + " " + DateFormat.getDateInstance(DateFormat.LONG).format(new Date(PremiumLicense.license2Date()))) + ".<BR><br>"
            + "Licensed to<br><p align=center><b>" + UserAdmin.getLicensedUser() + "<br>\t" + UserAdmin.getLicensedCompany() + "</html>";

  }

  /**
   * Closing the window disposes only this frame rather than exiting the application.
   */
  private void exitForm() {
    dispose();
  }

  private String aboutData() {
    java.util.Set keys = null;
    String key = null;
    String data = "U";
    keys = System.getProperties().keySet();
    for (Object k : keys) {
      key = (String) k;
      data += key + " : " + System.getProperty(key) + "\n";
    }
    return data;
  }

  private javax.swing.JLabel jTextArea1;
}
