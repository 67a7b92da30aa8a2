/*
 * Draws a label as a bar filled in proportion to a percentage taken from a colour's alpha value.
 * The filled part has a white-to-colour gradient, and the text is drawn from the centre point.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

class ColorLabel extends JLabel {
	private Color c;
	private int percent;

	ColorLabel(Color c) {
		// The alpha value 0 to 255 is read as the percentage, and 255 is shown as "100 %". The
		// Color(int) constructor makes the stored colour opaque.
		percent = c.getAlpha();
		this.c = new Color(c.getRGB());
	}

	public void paint(Graphics gx) {
		Graphics2D g = (Graphics2D) gx;
		String textToDraw = "";
		if (percent != 255) {
			textToDraw = percent + " %";
		} else {
			textToDraw = "100 %";
		}
		g.setFont(g.getFont().deriveFont(14f));

		double w = g.getFontMetrics().getStringBounds(textToDraw, g).getWidth();
		double h = g.getFontMetrics().getStringBounds(textToDraw, g).getHeight();

		// The gradient ends halfway across the fill. For example, width 200, height 20 and percent
		// 50 give a 100 px fill with the gradient ending at (50, 5).
		g.setPaint(new GradientPaint(0, 0, Color.white, (getWidth() * percent) / 200, (getHeight() * percent) / 200, c));

		g.fillRect(0, 0, (getWidth() * percent) / 100, getHeight());
		g.setColor(getBackground());
		g.fillRect((getWidth() * percent) / 100, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawString(textToDraw, (float) (getWidth() / 2.0), (float) (getHeight() / 2.0));
	}
}
