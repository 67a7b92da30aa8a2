/*
 * Draws an IRACK status strip as coloured boxes on a black background: door, smoke, humidity,
 * shock, two input voltages and two temperatures. Callers set the public fields and repaint. paint
 * draws into a 530 by 50 offscreen image created in addNotify and then copies it to the screen, so
 * addNotify must run before paint. When active is false, every box is grey and no text is drawn.
 */
package Io;

import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class IRACKComponent extends Component implements MouseListener {
  private Image buf;
  private Graphics g;

  public String version="";

  public boolean  active; // se falso i rettangoli vengono grigiati.
  public boolean  querying;

  public int vline1;
  public int vline2;

  public int temp1;
  public int temp2;

  public int wet;

  /**
   * Shocks above 2 turn the shock box red and change its label to Shock, so a count of 3 raises
   * the alarm while a count of 2 does not.
   */
  public int shockCounter;

  public boolean doorOpen;
  public boolean smoke;

  public boolean fan1On;
  public boolean fan2On;



  public IRACKComponent() {

  }

  public void mousePressed(MouseEvent e) {
    if(Framer.inside(e,485,15,15,15)){
    }
  }

  public void mouseClicked(MouseEvent e) {  }

  public void mouseReleased(MouseEvent e) { }

  public void mouseExited(MouseEvent e) { }

  public void mouseEntered(MouseEvent e) { }

  /**
   * Skipping the default clear avoids flicker, since paint covers the whole area from the buffer.
   */
  public void update(Graphics g) {
    this.paint(g);  // paint directly, without clearing the background
  }

  public void addNotify() {
    super.addNotify();
    buf=createImage(530,50);
    g=buf.getGraphics();
  }

  public void paint(Graphics gb) {

    Color stdcolor=new Color(150,150,150);

    if(active)
      stdcolor=Color.green;

    g.setColor(Color.black);
    g.fillRect(0,0,530,50);

    g.setColor(new Color(0,100,0));
    if(active)
      g.setColor(Color.green);
    // Small status dot, dark green when inactive and bright green when active.
    g.fillRect(520,5,5,5);
    g.setColor(stdcolor);
    if(active && doorOpen)
      g.setColor(Color.red);
    g.fillRect(20,10,70,30);
    g.setColor(stdcolor);
    if(active && smoke)
      g.setColor(Color.red);
    g.fillRect(100,10,70,30);
    g.setColor(stdcolor);
    g.fillRect(180,10,70,30);
    g.setColor(stdcolor);
    if(active && shockCounter>2)
      g.setColor(Color.red);
    g.fillRect(260,10,70,30);
    g.setColor(stdcolor);
    // The four voltage and temperature boxes only take the plain colour; no field turns them red.
    g.fillRect(340,10,75,14);
    g.fillRect(425,10,75,14);
    g.fillRect(340,26,75,14);
    g.fillRect(425,26,75,14);

    if(active) {
      g.setColor(Color.black);
      g.setFont(new Font("Dialog",Font.PLAIN,12));

      g.drawString("Door",40,22);
      if(doorOpen)
        g.drawString("opened",32,35);
      else
        g.drawString("closed",35,35);

      if(smoke)
        g.drawString("Smoke",115,30);
      else
        g.drawString("No smoke",105,30);

      g.drawString("Wet "+wet+"%",195,30);

      if(shockCounter>2)
        g.drawString("Shock",278,30);
      else
        g.drawString("No shock",267,30);

      g.drawString("VinA "+vline1+"V",345,22);
      g.drawString("VinB "+vline2+"V",345,38);

      g.drawString("Temp1 "+temp1+"°C",428,22);
      g.drawString("Temp2 "+temp2+"°C",428,38);
    }

    gb.drawImage(buf,0,0,this);

  }
}
