/*
 * Draws a 6 by 4 grid of 24 alarm labels whose active ones pulse with a red gradient. A background
 * thread advances the shared time counter and repaints the panel about every 30 ms, and each
 * label's paint turns that counter into a red level. alarmCheck only sets flags, and the next
 * repaint from that thread makes the change visible.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlarmPane extends JPanel {

  AlarmLabel[] alarmLabel;
  ResourceBundle loc = ResourceBundle.getBundle("i18n/ManagerBundle");
  int time;

  public AlarmPane() {
    super();
    setLayout(new GridLayout(6, 4));
    // Slot 0 is never filled; labels live at indexes 1 to 24, matching the alarm indexes callers
    // pass to alarmCheck.
    alarmLabel = new AlarmLabel[25];
    // creates one label per alarm
    for (int i = 1; i < 25; i++) {
      alarmLabel[i] = new AlarmLabel();
      add(alarmLabel[i]);
    }
    // sets the label texts
    alarmLabel[1].setText(loc.getString("batbad"));
    alarmLabel[2].setText(loc.getString("onbat"));
    alarmLabel[3].setText(loc.getString("lowbat"));
    alarmLabel[4].setText(loc.getString("depbat"));
    alarmLabel[5].setText(loc.getString("tembad"));
    alarmLabel[6].setText(loc.getString("inbad"));
    alarmLabel[7].setText(loc.getString("outbad"));
    alarmLabel[8].setText(loc.getString("outoverload"));
    alarmLabel[9].setText(loc.getString("onbpass"));
    alarmLabel[10].setText(loc.getString("bypbad"));
    alarmLabel[11].setText(loc.getString("outoffar"));
    alarmLabel[12].setText(loc.getString("upsoffar"));
    alarmLabel[13].setText(loc.getString("chfail"));
    alarmLabel[14].setText(loc.getString("upsoutf"));
    alarmLabel[15].setText(loc.getString("upssoff"));
    alarmLabel[16].setText(loc.getString("fanfal"));
    alarmLabel[17].setText(loc.getString("fusefal"));
    alarmLabel[18].setText(loc.getString("genfau"));
    alarmLabel[19].setText(loc.getString("diatestfal"));
    alarmLabel[20].setText(loc.getString("commlost"));
    alarmLabel[21].setText(loc.getString("awapow"));
    alarmLabel[22].setText(loc.getString("shutpen"));
    alarmLabel[23].setText(loc.getString("shuimm"));
    alarmLabel[24].setText(loc.getString("test"));
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        for (;;) {
          try {
            Thread.sleep(30);
            // time steps by 10 and wraps at 510, cycling through 0, 10, ... 500 and back to 0.
            time += 10;
            time %= 510;
            repaint();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
    t.start();

  }

  /**
   * al must hold at least 25 entries, since indexes 1 to 24 are read; no repaint is requested
   * here.
   */
  public void alarmCheck(boolean al[]) {
    for (int i = 1; i < 25; i++) {
      if (al[i]) {
        alarmLabel[i].active = true;
      } else {
        alarmLabel[i].active = false;
      }
    }
  }

  public void resetView() {
    // A fresh boolean array is all false, so every label is cleared.
    alarmCheck(new boolean[25]);
  }

  class AlarmLabel extends JLabel {

    public boolean active = false;

    @Override
    public void paint(Graphics g) {
      g.fillRect(0, 0, getWidth(), getHeight());
      int width = g.getFontMetrics().stringWidth(this.getText()) / 2;
      // time is folded into a triangle wave: values up to 255 are used directly, and above that
      // the level falls as 510 - time, e.g. 300 gives 210, so the red value stays within 0 to 250.
      int color = time;
      if (time > 255) {
        color = 510 - time;
      }
      if (active) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(new GradientPaint(0, 0, Color.white, 30, 30, new Color(color, 0, 0)));
        g2d.fillRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 30, 30);
      }
      // Drawing the text in black at four one-pixel offsets before the centred pass gives it an
      // outline that stays readable over the gradient.
      g.setColor(Color.black);
      g.drawString(getText(), getWidth() / 2 - width - 1, getHeight() / 2 + 3);
      g.drawString(getText(), getWidth() / 2 - width + 1, getHeight() / 2 + 3);
      g.drawString(getText(), getWidth() / 2 - width - 1, getHeight() / 2 + 5);
      g.drawString(getText(), getWidth() / 2 - width + 1, getHeight() / 2 + 5);
      if (active) {
        g.setColor(Color.white);
      } else {
        g.setColor(Color.DARK_GRAY);
      }
      g.drawString(getText(), getWidth() / 2 - width, getHeight() / 2 + 4);
    }
  }
}
