/*
 * Fixed 111x54 display that paints a dark rounded gradient panel and centres its text in an
 * LCD-style TrueType font. The font is loaded once, when the class initialises, from lcd.ttf in
 * the working directory. setShutdownText formats a number into that text, and setColor picks the
 * glyph colour used on the next paint.
 */
package com.galberio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.FileInputStream;

import javax.swing.JComponent;

public class LCDLabel extends JComponent
{
    String text = "";
    Color c = Color.GREEN;
    /**
     * Stays null if lcd.ttf cannot be opened or parsed; the failure is only printed.
     */
    public static Font lcdFont;

    static
    {
        try
        {
            Font f = Font.createFont(Font.TRUETYPE_FONT,
                                new FileInputStream("lcd.ttf"));
            lcdFont = f.deriveFont(Font.PLAIN, 30.0f);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public LCDLabel()
    {
        setPreferredSize(new Dimension(111, 54));
    }

    /**
     * Splits sd into sd / 60 and a two-digit remainder, e.g. 125 becomes "2:05" and 610 becomes
     * "10:10"; 0xffff is shown as "--:--".
     */
    public void setShutdownText(int sd)
    {
        if (sd == 0xffff)
            setText("--:--");
        else
            setText((sd / 60) + ":" +
                    ((sd % 60 > 9)?"" + (sd % 60):"0" + (sd % 60)));
    }

    public void setText(String text)
    {
        this.text = text;
        setPreferredSize(new Dimension(111, 54));
    }

    public void setColor(Color c)
    {
        this.c = c;
    }

    public void paint(Graphics g2)
    {
        Graphics2D g = (Graphics2D) g2;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);

        g.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, 30,
                                     new Color(75, 75, 75), false));
        g.fillRoundRect(0, 0, 111, 54, 10, 10);

        g.setFont(lcdFont);
        g.setColor(c);
        int width = g.getFontMetrics().stringWidth(text);
        // The x offset centres the string in the 111-pixel panel, and the baseline at 40 places it
        // in the lower part of the 54-pixel height.
        g.drawString(text, (111 - width) / 2, 40);
        super.paint(g2);
    }
}
