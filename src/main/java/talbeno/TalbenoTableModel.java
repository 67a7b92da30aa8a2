/*
 * Holds the list of Talbeno cards behind a Swing table: the constructor loads hosts and MAC
 * addresses from Talbeno.xml, the getters turn each Talbeno into one row of eight columns, and the
 * only edit the table can make is the Upgrade box of a row.
 */
package talbeno;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.table.AbstractTableModel;

/*
 * TalbenoTableModel.java
 *
 * The table of the Talbeno managers: one row for each card,
 * with the box that marks the cards to upgrade.
 */
public class TalbenoTableModel extends AbstractTableModel {

    String[] columns = { "Upgrade", "Status", "Host", "MAC address", "UPS", "Version", "Download", "Download status" };
    /**
     * Index for index with columns: getColumnClass hands these to the table, so Upgrade shows as a
     * check box.
     */
    Class<?>[] classes = { Boolean.class, ImageIcon.class, String.class, String.class, String.class, String.class, JProgressBar.class, String.class };

    Vector<Talbeno> talbeno = new Vector<Talbeno>();
    // Talbeno Manager 204 calls the same list talbeno_2
    Vector<Talbeno> talbeno_2 = talbeno;

    /**
     * Fills the table with the cards saved in ./Talbeno.xml (host and MAC address of each).
     */
    public TalbenoTableModel() {
        try {
            XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream("Talbeno.xml")));
            try {
                // Reads host and MAC in pairs until the decoder runs out and throws; with an odd
                // count, the last host is dropped.
                while (true) {
                    Talbeno n = new Talbeno();
                    n.host = (String) dec.readObject();
                    n.mac = (String) dec.readObject();
                    talbeno.add(n);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // end of the list
            }
            dec.close();
        } catch (FileNotFoundException e) {
        }
    }

    public int getRowCount() {
        return talbeno.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column];
    }

    public Class<?> getColumnClass(int column) {
        return classes[column];
    }

    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    public Object getValueAt(int row, int column) {
        Talbeno n = talbeno.elementAt(row);
        switch (column) {
        case 0:
            return n.performUpgrade;
        case 1:
            // Any alive value other than GREEN or RED shows the unknown icon.
            return n.alive == Talbeno.GREEN ? Talbeno.green : n.alive == Talbeno.RED ? Talbeno.red : Talbeno.unk;
        case 2:
            return n.host;
        case 3:
            return n.mac;
        case 4:
            return n.ups;
        case 5:
            return n.version;
        case 6:
            return n.download;
        default:
            return n.downloadStatus;
        }
    }

    public void setValueAt(Object value, int row, int column) {
        // Only column 0 is editable, so column is not checked and value is always that box's
        // Boolean.
        talbeno.elementAt(row).performUpgrade = (Boolean) value;
    }
}
