/*
 * A dialog that edits, in place, the caller's vector of ParallelGroup objects and the flags of a
 * UPSetup.ParallelBoolean. Picking a group in the left list loads its UPS selection and its
 * actions through showGroup. Changing the UPS selection or the action list writes straight back
 * into that group, so the vector changes while the user works. The three check boxes are copied
 * into pb only by OK; closing the window any other way keeps the group edits but not the flags.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;
import com.galberio.awt.Framer;
import com.galberio.util.ParallelAction;
import com.galberio.util.ParallelGroup;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the parallel groups of UPSetup (the Vector it writes to groups.ser):
 * each group's UPSes, picked from the UPS list, and its actions, edited with
 * ParAct; and the three group settings of upsmon.ini [System].
 */
public class ConfiGruppi extends JDialog {

    UPSetup owner;
    /**
     * The caller's own vector: the groups list reads from it, and Add and Delete change it
     * directly.
     */
    Vector<Object> paralleli;
    UPSetup.ParallelBoolean pb;
    /**
     * UPS names in table order; a row index in the UPS list is a position in this vector, and
     * showGroup maps group names back to those indexes.
     */
    Vector<String> names = new Vector<String>();
    /**
     * A working copy of the selected group's actions; keepActions copies it into the group after
     * every change.
     */
    DefaultListModel actions = new DefaultListModel();
    /**
     * True while showGroup sets the UPS selection by code, so the UPS listener does not write that
     * selection back into the group.
     */
    boolean updating;
    ResourceBundle loc = ResourceBundle.getBundle("i18n/ups");
    ResourceBundle conf = ResourceBundle.getBundle("i18n/UPSAgentBundle");

    public ConfiGruppi(UPSetup owner, boolean modal, UpsTableModel utb, Vector<Object> paralleli, UPSetup.ParallelBoolean pb) {
        super(owner, modal);
        this.owner = owner;
        this.paralleli = paralleli;
        this.pb = pb;
        for (InstalledUps riu : utb.v)
            names.addElement(riu.name);
        initComponents();
    }

    private void initComponents() {
        getContentPane().setLayout(null);

        jCheckBox1 = new JCheckBox(conf.getString("ConfiGruppi.EnabledGroups.text"), pb.EnabledGroups);
        jCheckBox1.setBounds(10, 5, 340, 20);
        getContentPane().add(jCheckBox1);
        jCheckBox2 = new JCheckBox(conf.getString("ConfiGruppi.DeviceActions.text"), pb.DeviceActions);
        jCheckBox2.setBounds(10, 25, 340, 20);
        getContentPane().add(jCheckBox2);
        jCheckBox3 = new JCheckBox(conf.getString("ConfiGruppi.LostCommRaiseAlarm.text"), pb.LostCommRaiseAlarm);
        jCheckBox3.setBounds(10, 45, 340, 20);
        getContentPane().add(jCheckBox3);

        // the groups
        groups = new JList(paralleli);
        groups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane js = new JScrollPane(groups);
        js.setBorder(new TitledBorder(conf.getString("ConfiGruppi.groups.text")));
        js.setBounds(10, 70, 160, 105);
        getContentPane().add(js);
        groups.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change is handled, so showGroup runs once
                // per change.
                if (!e.getValueIsAdjusting()) showGroup();
            }
        });

        JButton b = new JButton(loc.getString("Add"));
        b.setBounds(10, 180, 78, 25);
        getContentPane().add(b);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paralleli.addElement(new ParallelGroup());
                groups.setListData(paralleli);
                // Selecting the new group fires the selection listener, which runs showGroup and
                // enables the UPS and action controls for the empty group.
                groups.setSelectedIndex(paralleli.size() - 1);
            }
        });

        b = new JButton(loc.getString("Delete"));
        b.setMargin(new Insets(2, 2, 2, 2));
        b.setBounds(92, 180, 78, 25);
        getContentPane().add(b);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (group() == null) return;
                paralleli.removeElementAt(groups.getSelectedIndex());
                groups.setListData(paralleli);
                // setListData clears the selection, so showGroup empties the UPS and action views
                // and disables their controls.
                showGroup();
            }
        });

        // the UPSes of the selected group
        ups = new JList(names);
        ups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        js = new JScrollPane(ups);
        js.setBorder(new TitledBorder(loc.getString("Devices")));
        js.setBounds(180, 70, 170, 135);
        getContentPane().add(js);
        ups.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped as well, so dragging across several names writes
                // the group once, at the end.
                if (updating || e.getValueIsAdjusting()) return;
                ParallelGroup g = group();
                // The group's names are rebuilt from the whole selection, so deselecting a name
                // removes it. Names are stored in list order, not in the order they were clicked.
                g.riu.removeAllElements();
                for (Object name : ups.getSelectedValues())
                    g.riu.addElement((String) name);
                groups.repaint();
            }
        });

        // the actions of the selected group
        actionList = new JList(actions);
        actionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        js = new JScrollPane(actionList);
        js.setBorder(new TitledBorder(loc.getString("Actions")));
        js.setBounds(10, 210, 340, 80);
        getContentPane().add(js);

        addAction = new JButton(loc.getString("Add"));
        addAction.setBounds(10, 295, 110, 25);
        getContentPane().add(addAction);
        addAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editAction(false, -1);
            }
        });

        editAction = new JButton(loc.getString("Edit"));
        editAction.setBounds(125, 295, 110, 25);
        getContentPane().add(editAction);
        editAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no action selected, Edit does nothing.
                if (actionList.getSelectedIndex() == -1) return;
                editAction(true, actionList.getSelectedIndex());
            }
        });

        removeAction = new JButton(loc.getString("Delete"));
        removeAction.setBounds(240, 295, 110, 25);
        getContentPane().add(removeAction);
        removeAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (actionList.getSelectedIndex() == -1) return;
                // The entry is removed from the model first; keepActions then replaces the group's
                // whole action vector with what is left.
                actions.removeElementAt(actionList.getSelectedIndex());
                keepActions();
            }
        });

        b = new JButton(loc.getString("OK"));
        b.setBounds(250, 325, 100, 25);
        getContentPane().add(b);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pb.EnabledGroups = jCheckBox1.isSelected();
                pb.DeviceActions = jCheckBox2.isSelected();
                pb.LostCommRaiseAlarm = jCheckBox3.isSelected();
                dispose();
            }
        });

        // Runs once with no group selected, so the UPS list and action buttons start disabled
        // until a group is picked.
        showGroup();
    }

    private ParallelGroup group() {
        return (ParallelGroup) groups.getSelectedValue();
    }

    /** Shows the UPSes and the actions of the selected group. */
    private void showGroup() {
        ParallelGroup g = group();
        updating = true;
        // Cleared first so the previous group's UPSes do not stay selected.
        ups.clearSelection();
        actions.removeAllElements();
        if (g != null) {
            for (String name : g.riu) {
                // A name missing from the installed list stays in the group but is not shown. The
                // first change of the UPS selection rebuilds riu and drops it.
                int i = names.indexOf(name);
                if (i != -1) ups.addSelectionInterval(i, i);
            }
            for (ParallelAction a : g.actions)
                actions.addElement(a);
        }
        updating = false;
        // These controls are enabled only while a group is selected, so their handlers, which call
        // group() without a null check, get a group.
        ups.setEnabled(g != null);
        addAction.setEnabled(g != null);
        editAction.setEnabled(g != null);
        removeAction.setEnabled(g != null);
    }

    /** Adds (edit false) or changes an action of the selected group with ParAct. */
    private void editAction(boolean edit, int index) {
        // ParAct is modal on the UPSetup owner and is given the actions model, with edit false and
        // index -1 for a new entry. setVisible blocks until it closes, so keepActions then copies
        // the resulting list into the group.
        ParAct p = new ParAct(owner, true, edit, index, actions);
        p.setTitle(loc.getString("Actions"));
        Framer.center(p, 310, 290);
        p.setVisible(true);
        keepActions();
    }

    private void keepActions() {
        // Needs a selected group. The group's own vector is emptied and refilled, so the group
        // keeps the same Vector object.
        Vector<ParallelAction> v = group().actions;
        v.removeAllElements();
        for (int i = 0; i < actions.size(); i++)
            v.addElement((ParallelAction) actions.elementAt(i));
    }

    private JCheckBox jCheckBox1, jCheckBox2, jCheckBox3;
    private JList groups, ups, actionList;
    private JButton addAction, editAction, removeAction;
}
