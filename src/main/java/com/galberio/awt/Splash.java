/*
 * Shows an image in a window placed by Framer.center and repaints it with a status line every 100
 * ms until the static finish() is called; the thread then hides the window and its owner frame.
 */
package com.galberio.awt;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

public class Splash extends Window implements Runnable {

	private Image img;
	Frame owner;
	
	public static String loadingString=null;
	
	public Splash(Frame owner,URL im,int w,int h) {
		super(owner);
		this.owner=owner;
		Toolkit t=Toolkit.getDefaultToolkit();

		img=t.getImage(im);
		MediaTracker mt= new MediaTracker(owner);
		mt.addImage(img, 0);
		
		try{mt.waitForAll();}
		catch(Exception e){e.printStackTrace();}
		
		Framer.center(this,w,h);
		
		setVisible(true);
		
		Thread r=new Thread(this);
		r.start();
	}
	
	public void update(Graphics g){paint(g);}
	
	public void paint(Graphics g){
		g.drawImage(img,0,0,this);
		// loadingString is static, so any code can change the text shown at the next repaint.
		g.drawString((loadingString==null ? "Loading..." : loadingString),10,390);
	}

	public void run() {	
		int i=0;
		try{
			while(running){
				Thread.sleep(100);
				repaint();
			}
			setVisible(false);
			owner.setVisible(false);
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Shared by every splash; once cleared it is never set back to true.
	 */
	static boolean running=true;
	
	public static void finish() {
		running=false;
	}

}
