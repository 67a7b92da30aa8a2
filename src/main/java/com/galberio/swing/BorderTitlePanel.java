/*
 * Puts a bold 14-point label in the north slot of a BorderPanel; setTitleText replaces its text
 * later.
 */
package com.galberio.swing;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A BorderPanel with a title above its center component.
 */
public class BorderTitlePanel extends BorderPanel {

    /**
     * Starts as a single space, so the label keeps a text line's height before any title is set.
     */
    private JLabel title = new JLabel(" ");

    public BorderTitlePanel() {
        super();
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        title.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        setNorthComponent(title);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
