/*
 * Shows an integer as a row of digit images cut from one strip picked by style, and animates
 * changes. setValue starts a short thread that raises progressing from 0 to 20, while paint slides
 * each changed digit upward, the old glyph going out and the new one coming in. paint, setValue
 * and that thread share value, oldValue, progressing and rolling.
 */
package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.JComponent;

public class DigitCounter extends JComponent {

	public final static int STYLE_BENZ = 0;
	public final static int STYLE_BENZINV = 1;
	public final static int STYLE_OROLOG = 2;
	public final static int STYLE_LCD=3;

	Image[] cifre = new Image[10];
	int value = 0;
	int numCifre;	

	public DigitCounter(int numCifre, int style) {
		this.numCifre = numCifre;

		Toolkit t = Toolkit.getDefaultToolkit();
		Image img=null;
		switch(style){
			case STYLE_BENZ:
				img = t.getImage(getClass().getResource("/img/lcdbenz.PNG"));
				break;
			case STYLE_BENZINV:
				img = t.getImage(getClass().getResource("/img/lcdbenzinv.PNG"));
				break;
			case STYLE_OROLOG:
				img = t.getImage(getClass().getResource("/img/lcdorologio.PNG"));
				break;
			case STYLE_LCD:
				img= t.getImage(getClass().getResource("/img/lcdgreen.PNG"));
				break;
		}


		for (int i = 0; i < cifre.length; i++) {
			// The strip holds ten 15x20 glyphs side by side, so digit i starts at x 15*i.
			CropImageFilter crop = new CropImageFilter(15 * i, 0, 15, 20);
			cifre[i] = createImage(new FilteredImageSource(img.getSource(),
					crop));
		}
		// Width fits numCifre glyphs; a longer value shows only its low numCifre digits, so 1234
		// in three places shows 234.
		setPreferredSize(new Dimension(numCifre * 15, 20));
	}

	public void paint(Graphics g) {
		if (!rolling) {
			for (int i = 0; i < numCifre; i++) {
				// Digit at position i is (value / 10^(numCifre-i-1)) % 10; for 472 in three places
				// this gives 4, 7, 2.
				g.drawImage(cifre[(int) (value / Math.pow(10, numCifre - i - 1))
						% 10], 15 * i, 0, this);
			}
		} else {
			for (int i = 0; i < numCifre; i++) {
				// Only digits that differ roll; the old glyph moves up by progressing and the new
				// one rises from 20 pixels below.
				if ((int) (oldValue / Math.pow(10, numCifre - i - 1) % 10) != (int) (value / Math
						.pow(10, numCifre - i - 1)) % 10) {
					g.drawImage(cifre[(int) (oldValue / Math.pow(10,
							numCifre - i - 1))
							% 10], 15 * i, -progressing, this);
					g.drawImage(cifre[(int) (value / Math.pow(10,
							numCifre - i - 1))
							% 10], 15 * i, 20 - progressing, this);
				} else {
					g.drawImage(cifre[(int) (value / Math.pow(10,
							numCifre - i - 1))
							% 10], 15 * i, 0, this);
				}
			}
		}
	}

	int oldValue = 0;
	int progressing;
	
	Thread t;
	
	boolean rolling = false;

	public void setValue(int value) {
		if (this.value != value) {
			// While a roll thread is alive, a different value is dropped, not queued.
			if(t!=null && t.isAlive()) return;
			oldValue = this.value;
			this.value = value;
			t = new Thread(new Runnable() {
				public void run() {		
					progressing = 0;
					rolling = true;
					repaint();
					// Twenty steps of about 5 ms each make a roll last roughly 100 ms.
					while (progressing < 20) {
						progressing++;							
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {}
						repaint();
					}
					rolling = false;
				}
			});
			t.start();
		} else {
			repaint();
		}
	}
}
