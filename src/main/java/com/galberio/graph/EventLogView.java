/*
 * Shows a caller-supplied text area of events in a scrollable window, with a button row at the
 * bottom. The constructor sets the title and icon, builds the components, then sizes the window
 * through Framer with 530 by 300. The OK button and the window's close box both dispose the
 * window. The export button writes the text area's current contents to a file the user picks.
 */
package com.galberio.graph;

import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Visualizzatore di eventi */
public class EventLogView extends JFrame {

    /** Creates new form EventLogView */
    public EventLogView(String title, Frame parent,
            boolean modal, JTextArea eventLog) {

        setTitle(title);

        // The parent must be non-null, because its icon is read here.
        setIconImage(parent.getIconImage() );

        // Adding components needs the content pane's layout set first, so this runs before the
        // window is sized.
        initComponents(eventLog );

        Framer.center(this, 530, 300 );
    }

    private void initComponents(JTextArea events ) {
        // The text area is the caller's own object, not a copy, so later appends by the caller
        // show up in this window.
        this.events = events;

        jButton1 = new JButton();
        jButton3 = new JButton();
        jScrollPane4 = new JScrollPane();
        setLayout(new BorderLayout() );
        JPanel p = new JPanel();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt );
            }
        } );

        jButton1.setText(ResourceBundle.getBundle("i18n/ups").getString("OK"));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt );
            }
        } );

        p.add(jButton1 );

        // Both buttons share this one Dimension, so they get the same 100 by 25 preferred size.
        Dimension d = new Dimension(100, 25 );
        jButton1.setPreferredSize(d );

        jButton3.setText(ResourceBundle.getBundle("i18n/ups").getString("export"));
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt );
            }
        } );


        p.add(jButton3 );

        jButton3.setPreferredSize(d );

        p.setBounds(10, 220, 500, 35 );

        // The buttons go in the SOUTH region, and the scroll pane added without a constraint fills
        // the BorderLayout centre.
        getContentPane().add(p, BorderLayout.SOUTH );

        jScrollPane4.setViewportView(events );

        getContentPane().add(jScrollPane4 );

        // Packs to the preferred sizes before the centring call in the constructor runs.
        pack();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        try {
            JFileChooser chooser = new JFileChooser();
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("txt");
            filter.setDescription(ResourceBundle.getBundle("i18n/ups").getString("textfile"));
            chooser.setFileFilter(filter );
            int returnVal = chooser.showSaveDialog(this );
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                // An existing file is overwritten.
                FileOutputStream out = new FileOutputStream(chooser.getSelectedFile());

                String dati = "";

                // getBytes() with no argument encodes the text in the platform default charset.
                out.write(events.getText().getBytes() );
                out.close();
            }
        } catch(Exception e) {
            // Any failure, including an I/O error, is only printed, and the window stays open.
            e.printStackTrace();
        }
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();


    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Hides the window before releasing it; the OK button calls dispose alone.
        setVisible(false );
        dispose();
    }
    JTextArea events;
    private JButton jButton1;
    private JButton jButton3;
    private JScrollPane jScrollPane4;
}
