/*
 * A Swing window where the user types a bug report or suggestion and sends it through the desktop
 * mail client to the address in upsbugaddr. The constructor builds the layout: a heading label at
 * the top, the text area in a scroll pane in the centre, icons on the west and east sides, and a
 * send button at the bottom. Clicking the button builds a Message from the window title and the
 * typed text and passes it to Desktop.mail. It then shows a success or failure dialog. Closing the
 * window ends the whole JVM.
 */
package TorvaVio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

public class TorvaVio_2 extends JFrame {
  public static final String upsbugaddr = "bugs@vendor.example";
  private JLabel label1;
  private JTextArea textArea1;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JButton jButton1;
  private JScrollPane js;

  public TorvaVio_2() {
    try {
      // The look and feel is set before any component exists so that every component is created
      // with it; one catch covers all three calls, so a failure here also skips initComponents and
      // pack.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      initComponents();
      pack();
    } catch (Exception e) {
    }
  }

  private void initComponents() {

    label1 = new JLabel();
    textArea1 = new JTextArea();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jButton1 = new JButton();
    // The scroll pane wraps the text area, and only the scroll pane is added to the content pane,
    // so long reports scroll instead of stretching the window.
    js = new JScrollPane(textArea1);

    setTitle("TorvaVio tool for JUpsMon");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    label1.setFont(new Font("Arial", Font.PLAIN, 18));
    label1.setName("label1");
    label1.setBackground(new Color(204, 204, 204));
    label1.setForeground(Color.black);
    label1.setText("Scrivi qui i bug trovati o le migliorie da suggerire...");
    label1.setAlignmentX((float) 0.5);
    getContentPane().add(label1, BorderLayout.NORTH);

    textArea1.setBackground(Color.white);
    textArea1.setName("text1");
    textArea1.setFont(new Font("Dialog", Font.PLAIN, 11));
    textArea1.setForeground(Color.black);

    getContentPane().add(js, BorderLayout.CENTER);

    // The leading slash makes getResource look up the image from the classpath root rather than
    // relative to this class's package.
    jLabel1.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/Bugkill.GIF")));

    jLabel2.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/Bug.GIF")));

    JLabel jLabel3 = new JLabel();
    jLabel3.setIcon(new ImageIcon(getClass().getResource("/TorvaVio/bug.jpg")));

    JPanel jpanel = new JPanel();

    getContentPane().add(jLabel1, BorderLayout.WEST);
    jpanel.add(jLabel2);
    jpanel.add(jLabel3);
    jpanel.setBackground(Color.white);
    // Two rows by one column stack the two bug icons vertically on the east side.
    jpanel.setLayout(new GridLayout(2, 1));
    getContentPane().add(jpanel, BorderLayout.EAST);

    jButton1.setText("Invia");
    jButton1.setFont(new Font("Dialog", Font.PLAIN, 36));
    jButton1.setText("Invia");
    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    getContentPane().add(jButton1, BorderLayout.SOUTH);
  }

  /**
   * The confirmation dialog appears only when Desktop.mail returns without throwing. Any
   * Throwable, including errors from the native desktop layer, shows the error dialog and prints
   * the stack trace instead.
   */
  private void jButton1ActionPerformed(ActionEvent evt) {
    try {
      Message m = new Message();
      Vector<String> v = new Vector<String>();
      // The recipient list always holds exactly one address, the upsbugaddr constant.
      v.add(upsbugaddr);
      m.setToAddrs(v);
      // The subject reuses the window title, so changing setTitle also changes the subject of
      // every report.
      m.setSubject(getTitle());
      m.setBody(textArea1.getText());
      Desktop.mail(m);

      JOptionPane.showMessageDialog(this, "Segnalazione inviata.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    } catch (Throwable ex) {
      JOptionPane.showMessageDialog(this, "Impossibile inviare la segnalazione.", getTitle(), JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
    }
  }

  private void exitForm(WindowEvent evt) {
    // Closing the window exits the JVM with status 0 rather than only disposing the frame.
    System.exit(0);
  }

  public static void main(String[] args)
  {
	  new TorvaVio_2().setVisible(true);
  }

}
