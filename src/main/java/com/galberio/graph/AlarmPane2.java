/*
 * Shows the active alarms of a subtree of SNMP nodes as a tree grouped under four fixed
 * categories: Comm lost, Critical, Major and Minor. The constructor builds the fixed skeleton with
 * a hidden root, so the categories appear as top rows. Each setNode call empties the categories
 * and refills them from the leaves below the given node. It then reloads the model and expands
 * every row. A custom renderer shows each node's own label and icon, and appends a child count to
 * branches.
 */
package com.galberio.graph;

import Venus.manager.SnmpTreeNode;

import com.galberio.swing.ActionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class AlarmPane2 extends JPanel {

	JTree alarmTree;
	SnmpTreeNode node;

	/**
	 * Category nodes live for the whole pane; setNode only swaps their children, so the model root
	 * never changes.
	 */
	AlarmTreeNode root = new AlarmTreeNode("", 0, 0);
	AlarmTreeNode commlost = new AlarmTreeNode("Comm lost", 0, 9);
	AlarmTreeNode critical = new AlarmTreeNode("Critical", 0, 3);
	AlarmTreeNode major = new AlarmTreeNode("Major", 1, 3);
	AlarmTreeNode minor = new AlarmTreeNode("Minor", 2, 2);

	public AlarmPane2() {
		root.add(commlost);
		root.add(critical);
		root.add(major);
		root.add(minor);
		alarmTree = new JTree(root);
		alarmTree.setCellRenderer(new AlarmCellRend());
		alarmTree.setRootVisible(false);
		alarmTree.collapseRow(2);

		JScrollPane view = new JScrollPane();
		view.getViewport().add(alarmTree);
		setLayout(new BorderLayout());
		add(view, BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the alarm tree from the non-dummy leaves below the given node
	 * @param n
	 */
	public void setNode(SnmpTreeNode n) {
		// Clear first, otherwise alarms from the previous node would pile up with the new ones.
		commlost.removeAllChildren();
		critical.removeAllChildren();
		major.removeAllChildren();
		minor.removeAllChildren();
		Vector<SnmpTreeNode> v = new Vector<SnmpTreeNode>();
		// A node without children contributes nothing, not even itself.
		if (n.getChildCount() != 0) {
			for (SnmpTreeNode nn = (SnmpTreeNode) n.getFirstLeaf(); nn != null; nn = (SnmpTreeNode) nn.getNextLeaf()) {
				// getNextLeaf walks past the end of n's subtree into later siblings, so each leaf
				// is checked to still lie below n.
				if (n.isNodeDescendant(nn)) {
					if (!nn.isDummy()) {
						v.add(nn);
					}
				}
			}
		}
		for (SnmpTreeNode node : v) {
			buildAlarmFromNode(node);
		}
		((DefaultTreeModel) alarmTree.getModel()).reload();
		// Open all
		Enumeration<AlarmTreeNode> e = ((AlarmTreeNode) alarmTree.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			AlarmTreeNode al = e.nextElement();
			alarmTree.expandPath(new TreePath(al.getPath()));
		}
	}

	private void buildAlarmFromNode(SnmpTreeNode node) {
		System.out.println("Alarm active:");
		// Status 9 puts the node under Comm lost only; its alarm flags are not examined in that
		// case.
		if (node.status == 9) {
			System.out.println(node + " lost");
			AlarmTreeNode alarm = new AlarmTreeNode(node.getName(), 0, 9);
			alarm.add(new AlarmTreeNode("Comm lost", 0, 9));
			commlost.add(alarm);
		} else {
			for (int i = 0; i < node.alarms.length; i++) {
				if (node.alarms[i]) {
					// Flag i is looked up at severity index (i - 1) * 2 and labelled alarms[i -
					// 1]; for example i = 3 asks getSeverityForAlarm(4) and uses alarms[2].
					int level = ActionHandler.getSeverityForAlarm((i - 1) * 2);
					// Level 0 goes to Critical, 1 to Major and 2 to Minor; Critical and Major both
					// use icon level 3 (red), while Minor uses 2 (yellow).
					if (level == 0) {
						AlarmTreeNode alarm = new AlarmTreeNode(node.getName(), level, 3);
						alarm.add(new AlarmTreeNode(ActionHandler.alarms[i - 1], level, 3));
						critical.add(alarm);
					}
					if (level == 1) {
						AlarmTreeNode alarm = new AlarmTreeNode(node.getName(), level, 3);
						alarm.add(new AlarmTreeNode(ActionHandler.alarms[i - 1], level, 3));
						major.add(alarm);
						((DefaultTreeModel) alarmTree.getModel()).reload();
					}
					if (level == 2) {
						AlarmTreeNode alarm = new AlarmTreeNode(node.getName(), level, 2);
						alarm.add(new AlarmTreeNode(ActionHandler.alarms[i - 1], level, 2));
						minor.add(alarm);
					}
					System.out.println(ActionHandler.gravity[level] + ": " + ActionHandler.alarms[i - 1]);
				}
			}
		}
	}

	/**
	 * Text is kept in label rather than the user object, so the renderer reads label, not
	 * toString.
	 */
	class AlarmTreeNode extends DefaultMutableTreeNode {
		String label;
		ImageIcon icon;
		int gravity;

		AlarmTreeNode(String label, int gravity, int iconLevel) {
			this.label = label;
			this.gravity = gravity;
			// Icon levels 0, 2 and 9 give yellow, 3 gives red, and any other value gives blue.
			switch (iconLevel) {
			case 0:
			case 2:
			case 9:
				icon = SnmpTreeNode.yellowmark;
				break;
			case 3:
				icon = SnmpTreeNode.redmark;
				break;
			default:
				icon = SnmpTreeNode.bluemark;
			}
		}
	}

	class AlarmCellRend extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			AlarmTreeNode n = (AlarmTreeNode) value;
			// Colours are re-read from UIManager on each call, so a look-and-feel change is picked
			// up on the next paint.
			setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
			setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
			setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
			setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// An empty category has no children, so it also counts as a leaf and shows plain
			// without a count; a branch with two entries shows, for example, "Critical (2)" in
			// bold.
			if (n.isLeaf()) {
				setFont(getFont().deriveFont(Font.PLAIN));
				setText(n.label);
			} else {
				setFont(getFont().deriveFont(Font.BOLD));
				setText(n.label + " (" + n.getChildCount() + ")");
			}
			setIcon(n.icon);
			return this;
		}

	}
}
