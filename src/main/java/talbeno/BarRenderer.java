/*
 * Draws each table cell's Integer value as a progress bar. One JProgressBar is kept per row; it is
 * created the first time that row or a later row is drawn, then reused.
 */
package talbeno;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BarRenderer implements  TableCellRenderer
{
    Vector<JProgressBar> bars = new Vector<JProgressBar>();

    @Override
    public Component getTableCellRendererComponent (JTable table, Object status, boolean isSelected, boolean hasFocus, int row, int column) {
        // one progress bar per row, created on demand
        while (bars.size() < row+1) {
            bars.addElement(new JProgressBar());
        }
        // The cell value must be an Integer; any other type makes the cast throw.
        bars.elementAt(row).setValue((Integer)status);
        return bars.elementAt(row);
    }
}
