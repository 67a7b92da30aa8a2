/*
 * Lets the user pick a LoginUser from a combo box and type its password, then hands the chosen
 * user back to the caller of loginUser. The dialog is not modal, so loginUser polls the shared
 * static logged flag every 200 ms. It stops when a login succeeds, Cancel is pressed or the window
 * is closing. Each of these sets the flag, but only a matching password also sets user. The dialog
 * is then disposed, and the returned user is null unless a password matched.
 */
package com.galberio.swing;

import com.galberio.awt.Framer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class LoginDialog extends JDialog implements WindowListener
{
    final JComboBox c;
    final JPasswordField t;
    /**
     * Static, so it is shared by all instances and by loginUser, which resets it to false before
     * creating each dialog.
     */
    static boolean logged = false;

    LoginUser user;

    public LoginDialog(Frame owner,Vector<LoginUser> accesses)
    {
        super(owner, false);
        addWindowListener(this);
        // With a null layout, every component is placed by the setBounds calls below, in absolute
        // pixel coordinates.
        getContentPane().setLayout(null);
        Framer.center(this,245,140);

        Object[] o = accesses.toArray();

        JLabel l = new JLabel(ResourceBundle.getBundle("i18n/ups").
                              getString("User"));
        l.setBounds(10,20,60,20);
        getContentPane().add(l);
        l = new JLabel(ResourceBundle.getBundle("i18n/ups").
                       getString("Password"));
        l.setBounds(10,50,60,20);
        getContentPane().add(l);

        // The combo items are the LoginUser objects themselves, shown through their toString;
        // login casts the selection back.
        c = new JComboBox(o);
        c.setBounds(70,20,150,20);
        getContentPane().add(c);

        t = new JPasswordField();
        t.setBounds(70,50,150,20);
        getContentPane().add(t);
        t.addKeyListener(new KeyListener()
        {
          public void keyReleased(KeyEvent e)
          {
          }

          public void keyTyped(KeyEvent e)
          {
            // Pressing Enter in the password field runs the same check as the Login button.
            if (e.getKeyChar() == '\n')
            login();
          }

          public void keyPressed(KeyEvent e)
          {
          }
        });
        JButton b = new JButton(ResourceBundle.getBundle("i18n/ups").
                                getString("Login"));
        getContentPane().add(b);
        b.setBounds(10,80,80,20);

        b.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            login();
          }
        });

        getContentPane().add(b = new JButton(ResourceBundle.getBundle(
            "i18n/ups").
                                             getString("Cancel")));
        b.setBounds(140,80,80,20);
        b.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            logged = true;
          }
        });

        // The constructor shows the dialog itself, so creating an instance displays it.
        setVisible(true);
      }

      public static LoginUser loginUser(Frame g,Vector<LoginUser> accesses)
      {
        logged = false;
        LoginDialog ld = new LoginDialog(g,accesses);
        // Waits in 200 ms steps, with no timeout, until one of the handlers sets logged.
        while (!logged)
        {
          try
          {
            Thread.sleep(200);
          }
          catch (InterruptedException err)
          {}
        }
        ld.dispose();

        return ld.user;
      }

      public void windowActivated(WindowEvent e)
      {}

      public void windowDeactivated(WindowEvent e)
      {}

      public void windowOpened(WindowEvent e)
      {}

      public void windowClosed(WindowEvent e)
      {}

      public void windowClosing(WindowEvent e)
      {
        logged = true;
      }

      public void windowIconified(WindowEvent e)
      {}

      public void windowDeiconified(WindowEvent e)
      {}

      void login()
      {
        LoginUser u = (LoginUser)c.getSelectedItem();
        // Compares the stored characters with the typed ones as strings. On a mismatch, message
        // type 0 (JOptionPane.ERROR_MESSAGE) shows the bundle's invalidlogin text, and the dialog
        // stays open for another try.
        if (new String(u.password).equals(new String(t.getPassword())))
        {
          user = u;
          logged = true;
        }
        else JOptionPane.showMessageDialog(getOwner(),
           ResourceBundle.getBundle("i18n/ups").getString("invalidlogin"),"",0);
      }
}
