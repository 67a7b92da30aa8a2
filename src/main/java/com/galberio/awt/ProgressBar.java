/*
 * Draws a horizontal bar filled in proportion to a value out of maxValue. Without smoothing, each
 * setter repaints at once. With smoothing, a background thread moves paintedValue, a width in
 * pixels, one pixel at a time toward the target width and repaints after each step.
 */
package com.galberio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class ProgressBar extends Component implements Runnable
{
	private int maxValue;
	private int trueValue;
	private int paintedValue;
	private boolean enableSmooth;
	private Graphics g;
	private Image buf;
	
	public ProgressBar(int max,boolean enableSmooth)
	{	
		maxValue=max;
		this.enableSmooth=enableSmooth;
		if(enableSmooth){
			Thread t=new Thread(this);
			t.start();
		}
	}
	
	public void addNotify()
	{
		super.addNotify();
		// The buffer is sized once, from the size the component has at the moment it is added.
		buf=createImage(getSize().width,getSize().height);
		g=buf.getGraphics();
	}
	
	public void setMax(int max) {maxValue=max;}
	public int getMax() {return maxValue;}
	
	public void setImmediateValue(int value)
	{
		trueValue=value;
		if(trueValue>maxValue)	trueValue=maxValue;
		
		paintedValue=trueValue;
		if(!enableSmooth) repaint();
	}
	
	public void setValue(int value)
	{
		// Only the upper bound is clamped here; decrement is the one that clamps at 0.
		trueValue=value;
		if(trueValue>maxValue)	trueValue=maxValue;
		if(!enableSmooth) repaint();
	}
	
	public void increment()
	{
		trueValue++;
		if(trueValue>maxValue)	trueValue=maxValue;
		if(!enableSmooth) repaint();
	}
	
	public void decrement()
	{
		trueValue--;
		if(trueValue<0) trueValue=0;
		if(!enableSmooth)
			repaint();
	}
	
	public void run()
	{
		int trueValueToPaint;
		while(true){
			try{	
				// Target width in pixels: with width 200, max 50 and value 10 this is 40.
				trueValueToPaint=getSize().width*trueValue/maxValue;
							
				// The pause shrinks as the gap grows: a 4-pixel gap waits 5 ms, and any gap over
				// 20 waits 0 ms.
				if(trueValueToPaint!=paintedValue)
					Thread.sleep(20/Math.abs(trueValueToPaint-paintedValue));
				else Thread.sleep(20);
				
				if(trueValueToPaint>paintedValue){
					paintedValue++;
					repaint();
				}
				if(trueValueToPaint<paintedValue){
					paintedValue--;
					repaint();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void update(Graphics gg) {paint(gg);}
	
	public void paint(Graphics gg)
	{
		g.setColor(Color.lightGray);
		g.fill3DRect(0,0,getSize().width,getSize().height,true);
		g.setColor(Color.green);
		
		if(enableSmooth){
			g.fill3DRect(0,0,paintedValue,getSize().height,true);
			g.setColor(Color.white);
		}
		else{
			g.fill3DRect(0,0,getSize().width*trueValue/maxValue,getSize().height,true);
			g.setColor(Color.white);
		}
		
		gg.drawImage(buf,0,0,this);
	}

}
