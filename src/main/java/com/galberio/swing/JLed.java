/*
 * Draws a round indicator light of diameter s, centred in the component. It paints a disc in the
 * current colour, then a black outer ring, a thin white inner ring and a white highlight that
 * fades to transparent. setS fixes the diameter and the preferred size, and color changes the fill
 * and requests a repaint. paint reads both fields each time it runs.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Questa classe rappresenta una luce a led.
 */
public class JLed extends JComponent
{
    /**
     * Diameter in pixels used by paint; it stays 0 until setS or Led assigns it.
     */
    private int s;
    private Color color = Color.gray;

    public void Led(int s)
    {
        this.s = s;
    }

    /**
     * Modifica la dimensione del led
     *
     * @param s dimensione in pixel
     */
    public void setS(int s)
    {
        this.s = s;
        // Two extra pixels are added on each axis, e.g. s = 20 asks for a 22x22 component.
        setPreferredSize(new Dimension(s + 2, s + 2));
    }

    /**
     * Modifica il colore del led
     *
     * @param color nuovo colore
     */
    public void color(Color color)
    {
        this.color = color;
        repaint();
    }

    public void paint(Graphics g2d)
    {
        Graphics2D g = (Graphics2D) g2d;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);

        AlphaComposite ac =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f);
        g.setComposite(ac);
        g.setColor(color);
        int w = getSize().width;
        int h = getSize().height;
        // Centring example: with w = 30 and s = 20 the disc starts at x = 6 and is 17 pixels wide,
        // one pixel inside the outline drawn next.
        g.fillOval((w - s) / 2 + 1, (h - s) / 2 + 1, s - 3, s - 3);

        g.setColor(Color.black);
        g.setStroke(new BasicStroke(1.8f));
        g.drawOval((w - s) / 2, (h - s) / 2, s - 1, s - 1);

        g.setColor(Color.white);
        g.drawOval((w - s) / 2 + 1, (h - s) / 2 + 1, s - 3, s - 3);

        // The gradient runs from opaque white at y = s/4 to fully transparent at half the
        // component height; the 4-pixel inset keeps it inside the rings.
        g.setPaint(new GradientPaint(0, s / 4, new Color(255, 255, 255, 255), 0,
                                     h / 2, new Color(255, 255, 255, 0)));
        g.fillOval((w - s) / 2 + 4, (h - s) / 2 + 4, s - 9, s - 9);

    }
}
