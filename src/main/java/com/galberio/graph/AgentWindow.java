/*
 * Shows a small status strip of four icons pinned to the top-right corner of the screen and
 * updates them from server callbacks. onBattery and onLine choose the battery icon from the
 * output-powered and battery-low flags of the VirtualUps set through setRielloVirtualUps, so that
 * setter must run before either callback. alarm and onBypass just toggle their own icon, and the
 * remaining callbacks change nothing.
 */
package com.galberio.graph;

import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AgentWindow extends JFrame implements RielloServer {

  VirtualUps rvu;
  JLabel bat;
  /**
   * The icon fields are static yet assigned in every constructor, so all instances share the set
   * loaded most recently.
   */
  static ImageIcon lp, bw, bl, stby1, stby2;
  JLabel byp;
  static ImageIcon bypon, bypoff;
  JLabel all;
  static ImageIcon alon, aloff;

  public AgentWindow(String title) {
    super(title);
    bat = new JLabel(lp = loadIcon("lp.gif", ""));
    bw = loadIcon("bw.gif", "");
    bl = loadIcon("bl.gif", "");
    stby1 = loadIcon("stby1.gif", "");
    stby2 = loadIcon("stby2.gif", "");
    byp = new JLabel(bypoff = loadIcon("bypoff.gif", ""));
    bypon = loadIcon("bypon.gif", "");
    all = new JLabel(aloff = loadIcon("aloff.gif", ""));
    alon = loadIcon("alon.gif", "");

    getContentPane().setLayout(new GridLayout(1, 4, 0, 2));
    getContentPane().add(bat);
    getContentPane().add(byp);
    getContentPane().add(all);
    getContentPane().add(new JLabel(loadIcon("spegni.gif", "")));
    pack();
    // Positioning follows pack so that the frame's width is known: x is the screen width minus
    // that width, and y is 0.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(screenSize.width - getSize().width, 0);
    setResizable(false);
    setVisible(true);
  } // finish constructor

  public void setRielloVirtualUps(VirtualUps lu) {
    rvu = lu;
  }

  @Override
  public void alarm(boolean a) {
    all.setIcon(a ? alon : aloff);
  }

  @Override
  public void onBypass(boolean a) {
    byp.setIcon(a ? bypon : bypoff);
  }

  private ImageIcon loadIcon(String name, String description) {
    String path = "/img/" + name;
    return new ImageIcon(getClass().getResource(path));
  }

  @Override
  public void onBattery() {
    // Three cases: output powered with battery not low shows bw, powered with battery low shows
    // bl, and unpowered shows stby2 whatever the battery flag.
    if (rvu.OUTPUTPOWERED && !rvu.BATTERYLOW) /*ON-BATTERY */ {
      bat.setIcon(bw);
    } else if (rvu.OUTPUTPOWERED && rvu.BATTERYLOW) /*ON-BATTERY */ {
      bat.setIcon(bl);
    } else {
      bat.setIcon(stby2);
    }
  }

  @Override
  public void onLine() {
    if (rvu.OUTPUTPOWERED) {
      bat.setIcon(lp);
    } else {
      bat.setIcon(stby1);
    }
  }

  @Override
  public void upsOn(boolean a) {
  }

  @Override
  public void batteryBad(boolean a) {
  }

  @Override
  public void lowBattery(boolean a) {
  }

  @Override
  public void depletedBattery(boolean a) {
  }

  @Override
  public void overtemperature(boolean a) {
  }

  @Override
  public void inputBad(boolean a) {
  }

  @Override
  public void outputBad(boolean a) {
  }

  @Override
  public void overLoad(boolean a) {
  }

  @Override
  public void bypassBad(boolean a) {
  }

  @Override
  public void commLost(boolean a) {
  }
}
// finish class
