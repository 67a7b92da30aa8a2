/*
 * Draws a gauge panel of horizontal bars on a 400-pixel scale from x=70 to x=470, with the min and
 * max labels under its two ends. Callers choose the mode with set, the scale with setMinimum and
 * setMaximum, the color thresholds with setLimitColors and the readings with setVal. paint then
 * draws one big bar for type 0, one sensor bar for type 10, and three stacked bars for any other
 * type. All bars share the same min and max.
 */
package com.galberio.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.FileInputStream;

import javax.swing.JComponent;

public class ViewBar extends JComponent{

	int type;
	String minString="";
	String maxString="";
	String valString="";
	String valString2="";
	String valString3="";
	int min;
	/**
	 * Starts at 1 so that, with min at 0, the length division has a non-zero divisor before
	 * setMaximum runs.
	 */
	int max=1;
	int val;
	int val2;
	int val3;
	int rl;
	int yl;
	int yh;
	int rh;
    boolean enabled=true;

	/**
	 * Replaces JComponent.setEnabled without calling it, so only this flag changes; when it is
	 * false, paint draws just the background.
	 */
	public void setEnabled(boolean enabled){
		this.enabled=enabled;
	}

	public void setLimitColors(int rl,int yl,int yh, int rh) {
		this.rl=rl;
		this.yl=yl;
		this.yh=yh;
		this.rh=rh;
	}

	/**
	 * The tests run in order, so with rl=10, yl=20, yh=80, rh=90 the value 5 is red, 15 yellow, 50
	 * violet, 85 yellow and 95 red. A value equal to a threshold does not count as past it.
	 */
	public Color getColorL1(int val){
		if (val<rl) return RED_L1;
		else if (val<yl) return YELLOW_L1;
		else if (val>rh) return RED_L1;
		else if (val>yh) return YELLOW_L1;
		else return VIOLET_L1;
	}

	public Color getColorL2(int val){
		if (val<rl) return RED_L2;
		else if (val<yl) return YELLOW_L2;
		else if (val>rh) return RED_L2;
		else if (val>yh) return YELLOW_L2;
		else return VIOLET_L2;
	}

	//------------------------SENSOR-----------
	public Color getColorSensorL1(){
		// Uses the field val rather than a parameter and ignores yl and yh: below rl is ice, above
		// rh is red.
		if (val<rl) return ICE_L1;
		else if (val>rh) return RED_L1;
		else return VIOLET_L1;
	}

	public Color getColorSensorL2(){
		if (val<rl) return ICE_L2;
		else if (val>rh) return RED_L2;
		else return VIOLET_L2;
	}

	static Font f;
	static Font lcdFont;
	static {try {
		// Read from lcd.ttf in the working directory when the class loads; on failure the trace is
		// printed and both fonts stay null.
		f = Font.createFont(Font.TRUETYPE_FONT , new FileInputStream("lcd.ttf"));
		lcdFont=f.deriveFont(Font.PLAIN, 15);
	} catch (Exception e) { e.printStackTrace(); }}

	public ViewBar() {
		super();
	}

	public static final Color VIOLET_L1=new Color(128,128,255,240);
	public static final Color VIOLET_L2=new Color(28,28,85,240);
	public static final Color GREEN_L1=new Color(0,255,0,240);
	public static final Color GREEN_L2=new Color(0,155,0,240);
	public static final Color YELLOW_L1=new Color(255,255,0,240);
	public static final Color YELLOW_L2=new Color(155,155,0,240);
	public static final Color RED_L1=new Color(255,0,0,240);
	public static final Color RED_L2=new Color(155,0,0,240);
	public static final Color ICE_L1=new Color(200,200,255,240);
	public static final Color ICE_L2=new Color(100,100,255,240);


	public void set(int type) {
		this.type=type;
	}

	public void setMinimum(String str,int val) {
		minString=str;
		min=val;
	}

	public void setMaximum(String str,int val) {
		maxString=str;
		max=val;
	}

	public void setVal(String str,int val) {
		valString=str;
		this.val=val;
	}

	public void setVal(String str1,String str2,String str3,int val1,int val2,int val3) {
		this.valString=str1;
		this.valString2=str2;
		this.valString3=str3;
		this.val=val1;
		this.val2=val2;
		this.val3=val3;
	}

	public void paint(Graphics gr) {
		Graphics2D g=(Graphics2D)gr;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(new GradientPaint(0,0,new Color(195,195,195),0,getHeight(),Color.WHITE) );
		g.fillRoundRect(0,0,getWidth(),getHeight(),10,10);
		if (!enabled) return;
		g.setColor(Color.GRAY);
		g.drawLine(70,getHeight()-22,470,getHeight()-22);
		// 21 lines spaced 20 pixels apart cover exactly x=70 to x=470, the span of a full bar.
		for (int i=0;i<21;i++) g.drawLine(70+i*20,5,70+i*20,getHeight()-22);
		g.setColor(Color.DARK_GRAY);
		limitLow(g);
		limitHigh(g);
		switch (type) {
			case 0:
                // Right-aligns the label so it ends at x=65, just left of the bar.
                int stringSpaceXsingle=(int)(g.getFontMetrics().getStringBounds(valString,g).getWidth());
				g.drawString(valString,65-stringSpaceXsingle,40);
				drawBigBar(g,19,getColorL1(val),getColorL2(val));
				break;
			case 10:
				g.drawString(valString,5,40);
				drawSensorBar(g,15,getColorSensorL1(),getColorSensorL2());
				break;
			default:
                int stringSpaceX=(int)(g.getFontMetrics().getStringBounds(valString,g).getWidth());
                int stringSpaceX2=(int)(g.getFontMetrics().getStringBounds(valString2,g).getWidth());
                int stringSpaceX3=(int)(g.getFontMetrics().getStringBounds(valString3,g).getWidth());
				g.drawString(valString,65-stringSpaceX,19);
				g.drawString(valString2,65-stringSpaceX2,39);
				g.drawString(valString3,65-stringSpaceX3,59);
				// The bars are 15 high at y 5, 25 and 45, beside labels on baselines 19, 39 and
				// 59.
				drawBar(g, 5, val, getColorL1(val), getColorL2(val));
				drawBar(g,25,val2,getColorL1(val2),getColorL2(val2));
				drawBar(g,45,val3,getColorL1(val3),getColorL2(val3));
				break;
		}
		super.paint(gr);
	}

	public void drawBar(Graphics2D g,int h,int val,Color c1,Color c2) {
		// With min=0, max=100 and val=50, integer math gives 50*400/100=200 pixels. The length is
		// at least 3 so a reading at min stays visible. There is no upper cap, so a val above max
		// reaches past x=470, and max equal to min makes the division throw ArithmeticException.
		int length = Math.max(3, (val - min) * 400 / (max - min));
		g.setPaint(new GradientPaint(0,h, c2, 0+length, h, c1 ));
		g.setComposite(AlphaComposite.SrcOver.derive( 0.7f));	// semitrasparente
		g.fillRect(70,h,length,15);
		g.setColor(c2);
		// Restores full opacity so later drawing on this Graphics, including super.paint, is not
		// translucent.
		g.setComposite(AlphaComposite.SrcOver.derive(1.0f));
	}

	public void drawBar_ex(Graphics2D g,int h,int val,Color c1,Color c2) {
		g.setPaint(new GradientPaint(0,h,c1,0,h+15,c2));
		// Same scaling as drawBar but clamped at 0; the ovals round the bar's left end and cap its
		// right end.
		int length = Math.max(0, (val - min) * 400 / (max - min));
		g.fillRect(70,h,length,15);
		g.fillOval(67,h,6,15);
		g.setColor(c2);
		g.fillOval(67+length,h,6,15);
	}

	public void drawSensorBar(Graphics2D g,int h,Color c1,Color c2) {
		g.setPaint(new GradientPaint(0,h,c1,0,h+35,c2));
		int length = Math.max(0, (val - min) * 400 / (max - min));
		g.fillRect(70,h,length,25);
		g.fillOval(66,h,8,25);
		g.setColor(c2);
		g.fillOval(66+length,h,8,25);
		g.setColor(Color.GRAY);
	}

	public void drawBigBar(Graphics2D g,int h,Color c1,Color c2) {
		int length = Math.max(3, (val - min) * 400 / (max - min));
		g.setPaint(new GradientPaint(0,h,c2,0+length,h,c1));
		g.setComposite(AlphaComposite.SrcOver.derive( 0.7f));
		g.fillRect(70,h,length,30);
		g.setColor(c2);
		g.setColor(Color.GRAY);
		g.setComposite(AlphaComposite.SrcOver.derive(1.0f));
	}

	public void drawBigBar_ex(Graphics2D g,int h,Color c1,Color c2) {
		g.setPaint(new GradientPaint(0,h,c1,0,h+35,c2));
		int length = Math.max(0, (val - min) * 400 / (max - min));
		g.fillRect(70,h,length,30);
		g.fillOval(66,h,8,30);
		g.setColor(c2);
		g.fillOval(66+length,h,8,30);
		g.setColor(Color.GRAY);
	}


	public void limitLow(Graphics2D g) {
		FontMetrics f=g.getFontMetrics();
		int len=f.stringWidth(minString);
		// Centres the label under the scale start at x=70, 7 pixels above the bottom edge.
		g.drawString(minString,70-f.stringWidth(minString)/2,getHeight()-7);
	}

	public void limitHigh(Graphics2D g) {
		FontMetrics f=g.getFontMetrics();
		int len=f.stringWidth(maxString);
		g.drawString(maxString,470-f.stringWidth(maxString)/2,getHeight()-7);
	}
}
