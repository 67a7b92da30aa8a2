/*
 * A Swing label drawn as a rounded status light: set stores a topic, text and color code, and the
 * inner painter reads those fields and the alarm flag each time the background is painted. The
 * painter fills a vertical gradient in the chosen color, draws the topic in large bold type, then
 * lays a white sheen over the top.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.Painter;

public class LightLed extends JXLabel
{

    /**
     * Color code read by the painter: 1 gives yellow, 2 red, and 3 or any other value a
     * translucent blue.
     */
    int color;
    /**
     * While lit, an alarm turns the light red whatever the color code.
     */
    boolean isAlarm = false;
    boolean isLit = true;
    String topic = "LightLed";

    public LightLed()
    {
        super();
        setBackgroundPainter(new LightLedPainter());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setAlarm(boolean isAlarm)
    {
        this.isAlarm = isAlarm;
    }

    public void set(String topic, String text, int color)
    {
        this.topic = topic;
        setFont(getFont().deriveFont(Font.PLAIN, 11f));
        setText(text);
        this.color = color;
    }

    class LightLedPainter implements Painter
    {

        @Override
        public void paint(Graphics2D g, Object object, int w, int h)
        {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            Color c = new Color(128, 128, 255, 240);
            if (isLit) {
                // Codes with no case, including the field's default of 0, keep the blue set above.
                switch (color) {
                    case 1:
                        c = Color.YELLOW;
                        break;
                    case 2:
                        c = Color.RED;
                        break;
                    case 3:
                        c = new Color(128, 128, 255, 240);
                        break;
                }
            } else {
                g.setColor(new Color(0, 0, 0, 0));
            }

            if (isLit) {
                if (isAlarm) {
                    c = Color.RED;
                }
                g.setColor(c.darker());
                g.drawRoundRect(0, 0, w - 1, h - 1, 20, 20);

                GradientPaint gp = new GradientPaint(0f, 0f, c.darker(), 0f, h, c);
                g.setPaint(gp);
                g.fillRoundRect(1, 1, w - 2, h - 2, 20, 20);

                g.setColor(c);
                g.setFont(new Font(Font.DIALOG, Font.BOLD, 25));
                g.drawString(topic, 10, 30);

                // The sheen fades from opaque white to fully transparent over the top 20 pixels.
                gp = new GradientPaint(0f, 0f, Color.WHITE, 0f, 20f, new Color(255, 255, 255, 0));
                g.setPaint(gp);

                g.fillRoundRect(3, 3, w - 6, h - 2, 20, 20);
            }
        }
    }
}
