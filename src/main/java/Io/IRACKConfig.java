/*
 * Draws two fan icons and toggles the fans on click. A thread started in the constructor turns
 * each running fan's blades every 20 ms and repaints. A click inside a fan's 40 by 40 area flips
 * the matching flag on the shared IRACKComponent and sends the command through the IRSER held by
 * the IRMSTools ancestor.
 */
package Io;

import com.galberio.awt.Framer;
import com.galberio.nsio.IRSER;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class IRACKConfig extends Component implements MouseListener,Runnable {
  private Image buf;
  private Graphics g;

  private int gradi1;
  private int gradi2;

  private IRACKComponent irack;

  public IRACKConfig(IRACKComponent irack) {
    this.irack=irack;
    Thread t=new Thread(this);
    t.start();
    this.addMouseListener(this);
  }

  public void run() {
    while(true) {
      try {
        if(irack.fan1On)
          gradi1=(gradi1-10)%122;
        if(irack.fan2On)
          gradi2=(gradi2-10)%122;
        repaint();
        Thread.sleep(20);
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void mousePressed(MouseEvent e) {
    // Assumes this component sits four containers below an IRMSTools window; any other nesting
    // makes the cast fail.
    IRSER ir=((IRMSTools)this.getParent().getParent().getParent().getParent()).ip;

    if(Framer.inside(e,30,5,40,40)) {
      irack.fan1On=!irack.fan1On;
      try {
        ir.syncExecuteOnce(ir.fan1(irack.fan1On));
      }
      catch(Exception ex) {
        // Restores the flag if the command throws, so the drawn state matches the last command
        // that succeeded.
        irack.fan1On=!irack.fan1On;
      }
    }
    if(Framer.inside(e,120,5,40,40)) {
      irack.fan2On=!irack.fan2On;
      try {
        ir.syncExecuteOnce(ir.fan2(irack.fan2On));
      }
      catch(Exception ex) {
        irack.fan2On=!irack.fan2On;
      }
    }
  }

  public void mouseClicked(MouseEvent e) {  }

  public void mouseReleased(MouseEvent e) { }

  public void mouseExited(MouseEvent e) { }

  public void mouseEntered(MouseEvent e) { }

  public void update(Graphics g) {
    this.paint(g);  // paint directly, without clearing the background
  }

  public void addNotify() {
    super.addNotify();
    buf=createImage(200,50);
    g=buf.getGraphics();
  }

  public void paint(Graphics gb) {

    g.setColor(Color.black);
    g.fillRect(0,0,200,50);
    g.setColor(Color.gray);
    if(irack.fan1On)
      g.setColor(Color.green);
    g.fillOval(45,20,10,10);
    // Three 45 degree blades, 122 degrees apart, are drawn from the current rotation angle.
    g.fillArc(30,5,40,40,gradi1,45);
    g.fillArc(30,5,40,40,gradi1+122,45);
    g.fillArc(30,5,40,40,gradi1+244,45);

    g.setColor(Color.gray);
    if(irack.fan2On)
      g.setColor(Color.green);
    g.fillOval(135,20,10,10);
    g.fillArc(120,5,40,40,gradi2,45);
    g.fillArc(120,5,40,40,gradi2+122,45);
    g.fillArc(120,5,40,40,gradi2+244,45);

    g.setColor(new Color(60,60,60));

    gb.drawImage(buf,0,0,this);

  }
}
