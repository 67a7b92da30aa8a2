package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A status light with its icon and text: when lit it takes the colour of
 * its level (0 normal green, 1 warning yellow, 2 alarm red); when off its
 * icon is greyed.
 */
public class LedState extends JLabel
{
    private static final Color[] levelColor = {Color.green, Color.yellow, Color.red};
    private ImageIcon icon;
    private ImageIcon dark;
    private int level;
    private boolean lit = true;

    public LedState()
    {
        setOpaque(true);
        setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    }

    public void set(String text, int level, ImageIcon icon)
    {
        setText(text);
        this.level = level;
        this.icon = icon;
        dark = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
        showState();
    }

    public void setLit(boolean lit)
    {
        this.lit = lit;
        showState();
    }

    private void showState()
    {
        setBackground(lit ? levelColor[level] : null);
        setIcon(lit ? icon : dark);
    }

    /** As wide as its column allows. */
    public Dimension getMaximumSize()
    {
        return new Dimension(Short.MAX_VALUE, getPreferredSize().height);
    }
}
