/*
 * Draws each list value as one row of two equal columns: the text before the first '|' on the left
 * and the text after it on the right. Colours and font are copied from the list, so a selected row
 * looks like any other selected list row.
 */
package Venus.manager;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Shows a list entry "address|tree path" as two columns: the address, then
 * the part of the tree its alarms come from.
 */
public class TabListCellRenderer extends JPanel implements ListCellRenderer {

	private JLabel address = new JLabel();
	private JLabel path = new JLabel();

	public TabListCellRenderer() {
		super(new GridLayout(1, 2, 10, 0));
		add(address);
		add(path);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		String[] parts = String.valueOf(value).split(Pattern.quote("|"));
		address.setText(parts[0]);
		path.setText(parts.length > 1 ? parts[1] : "");
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		address.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		path.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		address.setFont(list.getFont());
		path.setFont(list.getFont());
		return this;
	}
}
