/*
 * Stand-in for Phobos.TT2.EventLogRenderer, a class of another product that
 * is not in this source tree: the table cell renderer that draws the
 * java.awt.Image cells (the "+"/"-" column) of graph.EventLogView2.
 */
package Phobos.TT2;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class EventLogRenderer extends DefaultTableCellRenderer {

	public EventLogRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	protected void setValue(Object value) {
		setIcon(new ImageIcon((Image) value));
	}
}
