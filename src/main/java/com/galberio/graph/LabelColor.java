/*
 * Parses a label string with optional prefixes and paints the remaining text itself, not through
 * the usual JLabel rendering.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JLabel;

class LabelColor extends JLabel {

	LabelColor(String c) {
		// A "*" prefix must be followed by at least one character, or charAt throws. For example,
		// "*3-abc" gives status 3, timeout true and text "abc".
		if(c.startsWith("*")) {
			c = c.substring(1);
			status = c.charAt(0) - '0';
			c = c.substring(1);
		}
		// "-" is checked only after any "*" prefix, so "-*2x" sets timeout with the text "*2x".
		if(c.startsWith("-")) {
			c = c.substring(1);
			timeout = true;
		}
		this.c = c;
	}

	public void paint(Graphics gx) {
		Graphics2D g = (Graphics2D)gx;

		FontRenderContext fr = g.getFontRenderContext();
		g.setColor(Color.BLACK );
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		// TextLayout throws on an empty string, so a label whose text is empty after the prefixes
		// are removed fails here.
		TextLayout tl = new TextLayout(c, g.getFont().deriveFont(14f ), fr);
		g.getFontMetrics().getStringBounds(c, g );

		// Drawn at x 10, with the baseline at half the height.
		tl.draw(g, 10,getHeight() / 2 );
	}
	private String c;
	boolean timeout = false;
	int status;
}
