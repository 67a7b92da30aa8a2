/*
 * Modal preferences dialog that lists JPrefPanel instances by name on the left and shows the
 * selected one inside a titled BorderTitlePanel on the right, with OK and Cancel below.
 * addJPrefPanels must run before load, OK, Cancel or closing the window, because it fills the
 * panels array that those loops walk. OK forwards okButton to every panel, while Cancel and the
 * close box forward cancelButton; each then hides the dialog rather than disposing it. load asks
 * every panel to reload its values.
 */
package com.galberio.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JPrefDialog extends JDialog
{
    JList listPanels;
    /**
     * Array copy of the panels in Vector order, so index i matches row i of listPanels.
     */
    JPrefPanel[] panels;

    public JPrefDialog(Frame owner, String title)
    {
        // true makes the dialog modal, so setVisible(true) blocks the caller until a button or the
        // close box hides it again.
        super(owner, title, true);

        addWindowListener(new WindowAdapter()
        {
             public void windowClosing(WindowEvent e)
             {
                  cancelButton();
                  setVisible(false);
             }
        });
    }

    public void load()
    {
         for (int i = 0; i < panels.length; i++)
             panels[i].load();
    }

    public void addJPrefPanels(Vector<JPrefPanel> panels)
    {
         JButton okButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").
                                        getString("OK"));

         okButton.addActionListener(new ActionListener()
         {
              public void actionPerformed(ActionEvent e)
              {
                   okButton();
                   setVisible(false);
              }
         });

         JButton cancelButton = new JButton(ResourceBundle.getBundle(
             "i18n/ManagerBundle").getString("cancel"));

         cancelButton.addActionListener(new ActionListener()
         {
              public void actionPerformed(ActionEvent e)
              {
                   cancelButton();
                   setVisible(false);
              }
         });

         final BorderTitlePanel panfinto = new BorderTitlePanel();
         // Each panel's getName() becomes its row label in the list.
         String[] names = new String[panels.size()];
         for (int i = 0; i < panels.size(); i++)
         {
             names[i] = panels.elementAt(i).getName();
         }
         listPanels = new JList(names);
         listPanels.addListSelectionListener(new ListSelectionListener()
         {
             public void valueChanged(ListSelectionEvent e)
             {
                 // The selected name becomes the title, and the panel at the same index is swapped
                 // into the centre; both read the live selection of the list.
                 panfinto.setTitleText((String)listPanels.getSelectedValue());
                 panfinto.setCenterComponent(
                     (JComponent) panels.
                     elementAt(listPanels.getSelectedIndex()));
             }
         }
         );
         // The selection listener reads the Vector parameter, while this array is what load,
         // okButton and cancelButton iterate.
         this.panels = panels.toArray(new JPrefPanel[0]);

         JScrollPane js = new JScrollPane(listPanels);
         panfinto.setPreferredSize(new Dimension(300, 550));
         JSplitPane paneS = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, js,
                                           panfinto);
         paneS.setContinuousLayout(true);

         // Three content columns of width 460, 90 and 90, separated by two 10-wide gap columns;
         // rows are added on demand by the builder.
         FormLayout layout = new FormLayout(
             "460, 10, 90, 10, 90", // columns
             "");

         DefaultFormBuilder builder = new DefaultFormBuilder(layout);

         builder.setDefaultDialogBorder();

         // Spanning all five columns gives the split pane its own row. Each later append skips the
         // following gap column, so the empty label, OK and Cancel land in columns 1, 3 and 5 of
         // the next row.
         builder.append(paneS, 5);
         builder.appendSeparator();
         builder.append("");
         builder.append(okButton);
         builder.append(cancelButton);

         getContentPane().add(builder.getPanel());
         // Selecting row 0 fires the listener, so the first panel is already shown when the dialog
         // opens.
         listPanels.setSelectedIndex(0);
    }

    /**
     * Applies every panel's pending values in array order; the button's listener hides the dialog
     * afterwards.
     */
    private void okButton()
    {
        for (int i = 0; i < panels.length; i++)
        {
            panels[i].okButton();
        }
    }

    private void cancelButton()
    {
        for (int i = 0; i < panels.length; i++)
        {
            panels[i].cancelButton();
        }
    }

}
