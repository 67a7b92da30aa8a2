/*
 * message returns at once. An outer thread starts an inner thread that shows msg in a JOptionPane,
 * then sleeps five seconds and interrupts the inner thread if it is still running.
 */
package com.galberio.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PopUpMessage
{
    public static void message(final Component c,final String msg)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                final Thread t = new Thread(new Runnable()
                {
                    public void run()
                    {
                        JOptionPane.showMessageDialog(c,msg);
                    }
                });
                t.start();
                try
                {
                    Thread.sleep(5000);
                    if(t.isAlive()) t.interrupt();
                }
                catch (InterruptedException e){}

            }
        });
        t.start();
    }
}
