/*
 * Preferences panel holding, for each alarm level, an on/off flag and a command line to run. The
 * combo picks which slot of the parallel arrays al and als the checkbox and text field edit, and
 * listeners copy each change into that slot at once, so the arrays follow the form. okButton hands
 * both arrays to the ActionHandler and writes them to ConfigScript.xml. The two load methods read
 * them back, padding arrays with fewer than seven entries.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrefScript extends JPrefPanel {

    private ActionHandler ah;
    private JCheckBox checkLog;
    private JTextField script = new JTextField();
    /**
     * Parallel arrays indexed by combo position: al[i] says whether level i's command is enabled,
     * and als[i] holds that command, null until set.
     */
    boolean al[] = new boolean[7];
    String als[] = new String[7];

    private int[] getSeverity() {
        int severity[] = new int[28];
        return severity;
    }

    @Override
    public String getName() {
        return "Script";
    }

    PrefScript(ActionHandler ah) {
        this.ah = ah;
        JButton browse = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
        browse.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser jf = new JFileChooser();
                if (jf.showOpenDialog(PrefScript.this) == JFileChooser.APPROVE_OPTION) {
                    script.setText(jf.getSelectedFile().getAbsolutePath());
                }
            }
        });
        final JComboBox jc = new JComboBox(ActionHandler.gravity);
        jc.addActionListener(new ActionListener() {

            // Shows the chosen level's slot in the widgets; setText fires the document listener,
            // which writes the same text back into that slot, while setSelected fires no action
            // event.
            public void actionPerformed(ActionEvent e) {
                checkLog.setSelected(al[jc.getSelectedIndex()]);
                script.setText(als[jc.getSelectedIndex()]);
            }
        });
        checkLog = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("script"));
        checkLog.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Action events come only from user clicks, so this stores just the user's own
                // choice for the current level.
                al[jc.getSelectedIndex()] = checkLog.isSelected();
            }
        });
        // Every edit, whether typed, chosen with Browse or set from code, is copied into the
        // current level's slot, so OK has nothing left to collect from the field.
        script.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                als[jc.getSelectedIndex()] = script.getText();
            }

            public void removeUpdate(DocumentEvent e) {
                als[jc.getSelectedIndex()] = script.getText();
            }

            public void changedUpdate(DocumentEvent e) {
                als[jc.getSelectedIndex()] = script.getText();
            }
        });
        JButton testB = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
        testB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Runs the text as it stands in the field, not the saved value; an IOException
                    // from starting it is caught and dropped.
                    Runtime.getRuntime().exec(script.getText());
                } catch (IOException e1) {
                }
            }
        });
        FormLayout layout = new FormLayout("200,10,90,10,90,100");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), jc, 3);
        builder.append(checkLog);
        builder.append(script);
        builder.append(browse);
        builder.append("");
        builder.append("");
        builder.append(testB);
        add(builder.getPanel());
    }

    @Override
    public void okButton() {
        // The same arrays are shared with the handler, so later checkbox or text edits reach it
        // before any further OK.
        ah.alscript = al;
        ah.script = als;
        try {
            XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(ConfigFile.defPath + "ConfigScript.xml")));
            // Written as the boolean array and then the string array, the order both load methods
            // read them back.
            e.writeObject(al);
            e.writeObject(als);
            e.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelButton() {
    }

    public static void load(ActionHandler ah) {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigScript.xml")));
            ah.alscript = (boolean[]) d.readObject();
            ah.script = (String[]) d.readObject();
            // Files with fewer than seven levels are padded: copyOf fills new booleans with false
            // and new strings with null, so a six-entry array gains slot 6 as false or null.
            if(ah.alscript.length<7) {
                ah.alscript=Arrays.copyOf(ah.alscript,7);
                ah.alscript[6]=false;
            }
            if(ah.script.length<7||ah.script[6]==null) {
                ah.script=Arrays.copyOf(ah.script,7);
                ah.script[6]=null;
            }
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        try {
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(ConfigFile.defPath + "ConfigScript.xml")));
            al = (boolean[]) d.readObject();
            als = (String[]) d.readObject();
            if(al.length<7) {
                al=Arrays.copyOf(al,7);
                al[6]=false;
            }
            if(als.length<7||als[6]==null) {
                als=Arrays.copyOf(als,7);
                als[6]=null;
            }
            // The widgets are filled from level 0, which is the combo's initial selection.
            checkLog.setSelected(al[0]);
            script.setText(als[0]);
            ah.alscript = al;
            ah.script = als;
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
