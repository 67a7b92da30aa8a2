/*
 * Animates a PC-to-UPS link picture: the constructor loads five images from a folder picked by
 * mini, waits for them, and starts a thread whose run loop adds 2 to progress every 10 ms and asks
 * for a repaint. paint reads progress to place an arrow, draw six light strokes and, in one-way
 * mode, a green tick, then sets progress back to 0 near 400, so both threads write that counter.
 * Drawing goes into an offscreen buffer made in addNotify, which is then copied to the screen in
 * one call.
 */
package com.galberio.awt;

import Venus.UPSnmp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

public class CommWidget extends Component implements Runnable {

	/**
	 * Buffer sizes in pixels for the full layout; the CW_S pair is used when mini is set.
	 */
	public final static int CW_WIDTH=281;
	public final static int CW_HEIGTH=123;
	public final static int CW_SWIDTH=141;
	public final static int CW_SHEIGTH=58;
	
	boolean isRunning;
	int progress=0;
	Image pc;
	Image ups;
	Image freccial;
	Image frecciar;
	Image check;
	Graphics g;
	Image buf;
	
	boolean commBidirectional;	// true: bidirectionnal false: monodirectionnal
	boolean mini;
	
	public CommWidget(boolean commBidirectional,boolean mini) {
		super();		
		this.mini=mini;
		Toolkit t=Toolkit.getDefaultToolkit();
		// All five images share tracker ID 0, so waitForAll below blocks until each has loaded or
		// failed.
		MediaTracker mt= new MediaTracker(this);
		String path="img/";
		if(mini)
			path="img/trek2/";
		// A path without a leading slash resolves against the package of UPSnmp, not this class.
		pc=t.getImage( UPSnmp.class.getResource( path+"pc.jpg"));
		mt.addImage(pc,0);
		ups=t.getImage( UPSnmp.class.getResource( path+"ups.jpg"));
		mt.addImage(ups,0);
		freccial=t.getImage( UPSnmp.class.getResource( path+"freccial.jpg"));
		mt.addImage(freccial,0);
		frecciar=t.getImage( UPSnmp.class.getResource( path+"frecciar.jpg"));
		mt.addImage(frecciar,0);
		check=t.getImage( UPSnmp.class.getResource( path+"checkbox.png"));
		mt.addImage(check,0);
		
		this.commBidirectional=commBidirectional;
		// The animation thread starts before the images finish loading; paint passes this as
		// observer, so images that arrive late are drawn on later updates.
		Thread th= new Thread(this);
		th.start();
		try{mt.waitForAll();}
		catch(InterruptedException e){}
	}
	
	public void addNotify()
	{
		super.addNotify();
		// paint writes through g, so the component has to be added to a displayed container before
		// it can paint.
		if(mini)
			buf=createImage(CW_SWIDTH,CW_SHEIGTH);
		else
			buf=createImage(CW_WIDTH,CW_HEIGTH);
		g=buf.getGraphics();
	}
	
	public void run() {
		while(true){
			try{	
				// While stopped, progress is forced to 0 and then raised to 2 on each tick, so the
				// picture holds its first frame.
				if(!isRunning)
					progress=0;
				Thread.sleep(10);
				progress+=2;
				repaint();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Skips the default background clear; paint fills the whole buffer itself, which avoids
	 * flicker.
	 */
	public void update(Graphics gg) {
		paint(gg);
	}
	
	public void paint(Graphics gg)
	{
		g.setColor(Color.white);
		g.fillRect(0,0,getBounds().width,getBounds().height);
		if(mini){
			if(commBidirectional){
				// Two-way cycle: from 0 to 200 the right arrow moves out, from 200 to 400 the left
				// arrow comes back; at 300 it sits at x 400-300=100, halved to 50 in mini.
				if(progress>200){
					g.drawImage(freccial,(400-progress)/2,15,this);
					// Wraps only past 400, so a frame at exactly 400 draws the left arrow at x 0.
					if(progress>400) progress=0;
				}
				else{
					g.drawImage(frecciar,(progress)/2,15,this);
				}

				g.drawImage(pc,0,0,this);
				g.drawImage(ups,105,0,this);
				g.setColor(new Color(200,255,255));
				// Strokes appear one per 10 units from 340 on, all six by 392, and vanish when
				// progress wraps.
				if(progress>340)
					g.drawLine(12,16,31,12);
				if(progress>350)
					g.drawLine(12,20,31,16);
				if(progress>360)
					g.drawLine(13,24,32,20);
				if(progress>370)
					g.drawLine(13,28,32,23);
				if(progress>380)
					g.drawLine(14,32,33,27);
				if(progress>390)
					g.drawLine(14,36,33,31);

				gg.drawImage(buf,0,0,this);
			}
			else{
				
				// One-way cycle: the arrow shows only between 100 and 300, at x progress-50, from
				// 50 to 250 and halved in mini.
				if(progress<300 && progress>100){
					g.drawImage(frecciar,(progress-50)/2,15,this);
				}
								
				g.drawImage(pc,0,0,this);
				g.drawImage(ups,105,0,this);
				g.setColor(new Color(200,255,255));
	
				// Each stroke shows below its own threshold (10 up to 60) and again above 340 up
				// to 390, so the strokes drop out one by one at the start and return one by one
				// near the end.
				if(progress<10 || progress>340)
					g.drawLine(12,16,31,12);
				if(progress<20 || progress>350)
					g.drawLine(12,20,31,16);
				if(progress<30 || progress>360)
					g.drawLine(13,24,32,20);
				if(progress<40 || progress>370)
					g.drawLine(13,28,32,23);
				if(progress<50 || progress>380)
					g.drawLine(14,32,33,27);
				if(progress<60 || progress>390)
					g.drawLine(14,36,33,31);
						
				// A green tick marks success from 300 to 400; at 400 or more the cycle restarts.
				if(progress>300 && progress<400){
					g.setColor(Color.green);
					int[] pX={100,110,120,137,139,122};
					int[] pY={40,30,40,20,23,50};
					g.fillPolygon(pX,pY,6);
				}
				else if(progress>=400)
					progress=0;
				
				gg.drawImage(buf,0,0,this);
			}
		}
		else{
			if(commBidirectional){
				if(progress>200){
					g.drawImage(freccial,400-progress,30,this);
					if(progress>400) progress=0;
				}
				else{
					g.drawImage(frecciar,progress,30,this);
				}

				g.drawImage(pc,0,20,this);
				g.drawImage(ups,210,0,this);
				g.setColor(new Color(200,255,255));
				if(progress>340)
					g.drawLine(20,50,65,40);
				if(progress>350)
					g.drawLine(21,58,66,48);
				if(progress>360)
					g.drawLine(22,66,67,56);
				if(progress>370)
					g.drawLine(23,74,68,64);
				if(progress>380)
					g.drawLine(25,83,69,72);
				if(progress>390)
					g.drawLine(26,91,70,79);

				gg.drawImage(buf,0,0,this);
			}
			else{
				
				if(progress<300 && progress>100){
					g.drawImage(frecciar,progress-50,30,this);
				}
								
				g.drawImage(pc,0,20,this);
				g.drawImage(ups,210,0,this);
				g.setColor(new Color(200,255,255));
	
				if(progress<10 || progress>340)
					g.drawLine(20,50,65,40);
				if(progress<20 || progress>350)
					g.drawLine(21,58,66,48);
				if(progress<30 || progress>360)
					g.drawLine(22,66,67,56);
				if(progress<40 || progress>370)
					g.drawLine(23,74,68,64);
				if(progress<50 || progress>380)
					g.drawLine(25,83,69,72);
				if(progress<60 || progress>390)
					g.drawLine(26,91,70,79);
						
				// Full size shows the checkbox image in the same 300 to 400 window instead of a
				// polygon.
				if(progress>300 && progress<400){
					g.setColor(Color.green);
					g.drawImage(check,230,30,this);
				}
				else if(progress>=400)
					progress=0;
				gg.drawImage(buf,0,0,this);
			}
		}
	}
}
