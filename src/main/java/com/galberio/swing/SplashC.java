package com.galberio.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A splash picture with the vendor's logo in its lower right corner, as a
 * component (the About window places it).
 */
public class SplashC extends JComponent {

	private Image img;
	private Image logo;

	public SplashC(URL image, URL logo, int w, int h) {
		img = new ImageIcon(image).getImage();
		this.logo = new ImageIcon(logo).getImage();
		setPreferredSize(new Dimension(w, h));
		setSize(w, h);
	}

	protected void paintComponent(Graphics g) {
		g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
		g.drawImage(logo, getWidth() - logo.getWidth(this), getHeight() - logo.getHeight(this), this);
	}
}
