/*
 * Small window that shows the progress of sending a message to one destination on a bar that runs
 * up to 7. changeState queues an update on the Swing event thread: states 1 to 7 fill the bar to
 * that step with a localized label, and state 0 shows a full red bar with a failure text. finish
 * blocks the caller for five seconds and then hides the window.
 */
package com.galberio.email;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class EmailConf
 */
public class EmailConf extends JFrame {

    public int state = 0;
    private JProgressBar jProgressBar1;

    public EmailConf(String dest) {
        initComponents(dest);
    }

    
    private void initComponents(String dest) {
        jProgressBar1 = new javax.swing.JProgressBar();

        // The null layout is what lets setBounds below place the bar at fixed pixel coordinates.
        getContentPane().setLayout(null);

        setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4")+" "+dest); // NOI18N
        
        // A blank 1x1 image replaces the frame's default icon.
        Image i = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB_PRE);
        setIconImage(i);
                
        // Closing only hides the frame, so it can still be updated or shown again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

        // The maximum matches the highest state, so state n fills n/7 of the bar.
        jProgressBar1.setMaximum(7);
        jProgressBar1.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smstart")); // NOI18N
        jProgressBar1.setStringPainted(true);
        getContentPane().add(jProgressBar1);
        jProgressBar1.setBounds(20, 20, 270, 40);

    }

    /**
     * Updates the progress bar for the given sending state on the Swing thread
     *
     * @param state sending state (0 = failure)
     */
    public void changeState(int state) {
        // The anonymous Runnable can only capture a final local.
        final int stato = state;
        Runnable r = new Runnable() {

            public void run() {
                // Reading the current label first means an unlisted state keeps the text already
                // shown.
                String text = jProgressBar1.getString();
                switch (stato) {
                    case 0:
                        jProgressBar1.setForeground(Color.red);
                        jProgressBar1.setValue(7);
                        jProgressBar1.setString(ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend5"));
                        // Returning here skips the common setValue and setString below, so the red
                        // full bar and the failure text stay in place.
                        return;
                    case 1:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend6");
                        break;
                    case 2:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend7");
                        break;
                    case 3:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend8");
                        break;
                    case 4:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend9");
                        break;
                    case 5:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend10");
                        break;
                    case 6:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend4");
                        break;
                    case 7:
                        text = ResourceBundle.getBundle("i18n/ManagerBundle").getString("smssend12");
                        break;
                    default:
                }
                // Applies to states 1 to 7 and to any unlisted value; state 3, for example, fills
                // three sevenths of the bar.
                jProgressBar1.setValue(stato);
                jProgressBar1.setString(text);
            }
        };

        // Changes to the component are queued on the event dispatch thread, so changeState itself
        // returns at once on any thread.
        SwingUtilities.invokeLater(r);
    }

    /**
     * Waits five seconds, then hides the window
     */
    public void finish() {
        try {
            Thread.sleep(5000);
            this.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
