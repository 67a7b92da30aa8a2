/*
 * Opens a new help window on each call: a read-only HTML pane loaded from /help/index.html on the
 * classpath, inside a scroll pane, sized and placed through Framer.center.
 */
package com.galberio.util;

import com.galberio.awt.Framer;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The help of UPSetup: the page help/index.html shipped with the program.
 */
public class OnlineHelp {

    public static void showHelp() {
        JFrame f = new JFrame(ResourceBundle.getBundle("i18n/ups").getString("Help"));
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        JEditorPane page = new JEditorPane();
        page.setEditable(false);
        try {
            // If loading throws IOException, only the trace is printed and the window still opens,
            // empty.
            page.setPage(OnlineHelp.class.getResource("/help/index.html"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        f.getContentPane().add(new JScrollPane(page));
        Framer.center(f, 560, 600);
        f.setVisible(true);
    }
}
