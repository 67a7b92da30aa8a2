/*
 * Renders each combo entry, a two-element array of text then icon, on one reused label coloured
 * like the list's selected or normal rows.
 */
package com.galberio.graph;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows combo items of the form Object[]{String text, ImageIcon icon}.
 */
public class ComboBoxRenderer extends JLabel implements ListCellRenderer<Object[]> {

    public ComboBoxRenderer() {
        // Without this the label would not paint the background set below, so selected rows would
        // show no highlight.
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList<? extends Object[]> list, Object[] value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // Element 0 must be a String and element 1 an ImageIcon or null, or the casts throw.
        setText((String) value[0]);
        setIcon((ImageIcon) value[1]);
        return this;
    }
}
