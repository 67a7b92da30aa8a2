/*
 * Paints a battery outline centred vertically in the component, filled in proportion to the
 * charge, with the remaining time written to its right. Each setter stores its value and asks for
 * a repaint, and a disabled component is drawn in greys.
 */
package com.galberio.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The battery charge and the autonomy left: a battery filled to its charge
 * (red under 10 %, yellow under 20 %) and the time it lasts (h:mm:ss).
 */
public class ChargeStatus extends JComponent
{
    private int batCap;
    private int authonomy;

    public void setBatCap(int percent)
    {
        batCap = percent;
        repaint();
    }

    public void setAuthonomy(int seconds)
    {
        authonomy = seconds;
        repaint();
    }

    protected void paintComponent(Graphics g2d)
    {
        Graphics2D g = (Graphics2D) g2d;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        int h = getHeight();
        // Places the 30-pixel-high outline at mid-height: with a height of 100, y is 35.
        int y = h / 2 - 15;

        Color c = Color.green;
        if (batCap < 10) c = Color.red;
        else if (batCap < 20) c = Color.yellow;
        if (!isEnabled()) c = Color.lightGray;
        g.setColor(c);
        // The charge is clamped to 0..100 and scaled to at most 40 pixels: 55 gives 40*55/100 = 22
        // and 150 gives 40.
        g.fillRect(6, y + 2, 40 * Math.max(0, Math.min(100, batCap)) / 100, 26);

        g.setColor(isEnabled() ? Color.darkGray : Color.gray);
        g.drawRect(4, y, 44, 30);
        g.fillRect(49, y + 9, 4, 12);

        g.setColor(isEnabled() ? Color.black : Color.gray);
        g.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
        // Seconds are split into hours, minutes and seconds, so 3725 gives 1:02:05.
        g.drawString(String.format("%d:%02d:%02d", authonomy / 3600,
                                   authonomy / 60 % 60, authonomy % 60),
                     58, y + 20);
    }
}
