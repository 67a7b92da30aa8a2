/*
 * Shows a small non-modal password dialog and lets a caller block until the user answers. Each
 * inputPassword method resets the shared static flag, builds a dialog and then polls that flag.
 * OK, Enter in the field, Cancel and closing the window all set the flag. Only OK and Enter also
 * mark the dialog as confirmed. The method then disposes the dialog and returns the typed text, or
 * null when the dialog was not confirmed.
 */
package com.galberio.swing;

import com.galberio.awt.Framer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements WindowListener
{
  final JPasswordField t;
  /**
   * Static, so one flag serves every instance; the polling loops wait on it and reset it before
   * each new dialog.
   */
  static boolean inserted = false;
  /**
   * Set only by login, which is how OK or Enter is told apart from Cancel or a window close.
   */
  boolean confirmed = false;

  public PasswordDialog(Frame owner) 
  {
    // Non-modal, so setVisible at the end of the constructor returns at once and the caller waits
    // by polling instead.
    super(owner, false);
    addWindowListener(this);
    // With no layout manager, each component is placed by its setBounds pixel coordinates.
    getContentPane().setLayout(null);
    Framer.center(this,245,140);

    JLabel l = new JLabel(ResourceBundle.getBundle("i18n/ups").
                          getString("Password"));
    l.setBounds(10,20,60,20);
    getContentPane().add(l);

    t = new JPasswordField();
    t.setBounds(70,20,150,20);
    getContentPane().add(t);
    t.addKeyListener(new KeyListener()
	{
	  public void keyReleased(KeyEvent e)
	  {
	  }

	  public void keyTyped(KeyEvent e)
	  {
        // Pressing Enter in the field confirms just as the OK button does.
        if (e.getKeyChar() == '\n')
        login();
	  }

	  public void keyPressed(KeyEvent e)
	  {
	  }
	});
    JButton b = new JButton(ResourceBundle.getBundle("i18n/ups").
                            getString("OK"));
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
		// Cancel sets only the flag, so confirmed stays false and inputPassword returns null.
		inserted = true;
	  }
	});
      
    setVisible(true);
  }
  
  public PasswordDialog(Frame owner, String s) 
  {
    // The owner argument is not used; the dialog's parent is a newly created Frame.
    super(new Frame(), false);
    addWindowListener(this);
    getContentPane().setLayout(null);
    Framer.center(this,245,140);
    
    JLabel l = new JLabel(s);
    l.setBounds(10,20,160,20);
    getContentPane().add(l);
    t = new JPasswordField();
    t.setBounds(170,20,50,20);
    getContentPane().add(t);
    t.addKeyListener(new KeyListener()
	{
	  public void keyReleased(KeyEvent e)
	  {
	  }

	  public void keyTyped(KeyEvent e)
	  {
        if (e.getKeyChar() == '\n')
            login();
	  }

	  public void keyPressed(KeyEvent e)
	  {
	  }
	});
    JButton b = new JButton("OK");
    getContentPane().add(b);
    b.setBounds(10,80,80,20);

    b.addActionListener(new ActionListener() 
	{
	  public void actionPerformed(ActionEvent e)
	  {
		login();
	  }
	});
      
    getContentPane().add(b = new JButton("Cancel"));
    b.setBounds(140,80,80,20);
    b.addActionListener(new ActionListener() 
	{
	  public void actionPerformed(ActionEvent e)
	  {
		inserted = true;
	  }
	});
      
    setVisible(true);
  }

  public static String inputPassword(Frame g) 
  {
    // Without this reset, a flag left true by an earlier dialog would end the loop at once.
    inserted = false;
    PasswordDialog ld = new PasswordDialog(g);
    // Checks the flag every 200 ms; an interrupt is ignored and the wait goes on.
    while (!inserted)
	{
	  try
		{
		  Thread.sleep(200);
		}
	  catch (InterruptedException err)
		{}
	}
    ld.dispose();
    
    // Typing "abc" then OK returns "abc"; OK on an empty field returns "", not null; Cancel
    // returns null.
    return ld.confirmed ? ld.t.getText() : null;
  }
  
  public static String inputPassword(Container g, String s) 
  {
    inserted = false;
    PasswordDialog ld = new PasswordDialog(null,s);
    while (!inserted)
	{
	  try
		{
		  Thread.sleep(200);
		}
	  catch (InterruptedException err)
		{}
	}
    ld.dispose();
    
    return ld.confirmed ? ld.t.getText() : null;
  }

  public void windowActivated(WindowEvent e) 
  {}
  
  public void windowDeactivated(WindowEvent e) 
  {}
  
  public void windowOpened(WindowEvent e) 
  {}
  
  public void windowClosed(WindowEvent e) 
  {}
  
  /**
   * Closing the window from its frame ends the wait without confirming, like Cancel.
   */
  public void windowClosing(WindowEvent e) 
  {
	inserted = true;
  }
  
  public void windowIconified(WindowEvent e) 
  {}
  
  public void windowDeiconified(WindowEvent e) 
  {}
  
  /**
   * Sets confirmed before the flag that ends the caller's wait.
   */
  void login()
  {
    confirmed = true;
    inserted = true;
  }
}
