/*
 * Shows a 200×470 detail panel for one socket of one unit, reading every value live from the
 * IRMSComponent at irms[numberIRMS] in the IRMSTools four parents up. It draws line voltages, the
 * eight currents, two sine traces and four socket command buttons, plus two threshold buttons in
 * service mode. Clicks on the buttons ask for confirmation or a value, then pass the change to
 * IRMSTools. As in IRMSComponent, paint needs the buffer made in addNotify.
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

import javax.swing.JOptionPane;

public class IRMSConfig extends Component implements MouseListener {

    private Image buf;
    private Graphics g;
    /**
     * Static, so each new instance replaces the image for every instance.
     */
    private static Image iec;
    public int numberIRMS;
    public int numberSpina;

    public IRMSConfig(int numberIRMS,int numberSpina,Image iec) {
        this.numberIRMS = numberIRMS;
        this.numberSpina = numberSpina;
        IRMSConfig.iec = iec;
        addMouseListener(this);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void addNotify() {
        super.addNotify();
        buf = createImage(200,470);
        g = buf.getGraphics();
    }
    /**
     * Uses clicks, not presses. The four buttons sit 44 px apart at x = 16, 60, 104 and 148, and
     * map to states 0 (off), 1 (line A), 2 (line B) and 3 (reset).
     */
    public void mouseClicked(MouseEvent e) {
        if (Framer.inside(e,16,400,36,40)) {
            changeSpina(0);
        }
        if (Framer.inside(e,60,400,36,40)) {
            changeSpina(1);
        }
        if (Framer.inside(e,104,400,36,40)) {
            changeSpina(2);
        }
        if (Framer.inside(e,148,400,36,40)) {
            changeSpina(3);
        }

        // The IRMSTools cast runs on every click, even when no service button is hit.
        IRMSTools ic = (IRMSTools)getParent().getParent().getParent().getParent();
        if (IRMSTools.service) {
            // The current threshold must be 0..255. The unit's blackoutP is sent unchanged with
            // the true flag.
            if (Framer.inside(e,10,280,180,20)) {
                String msg = JOptionPane.showInputDialog(ic,"Insert new current threshold","IRMSTools",JOptionPane.QUESTION_MESSAGE);
                try {
                int i = Integer.parseInt(msg);
                if (i < 0 || i > 255) {
                    JOptionPane.showMessageDialog(ic,"Invalid value","IRMSTools",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ic.setSet(numberIRMS,i,ic.irms[numberIRMS].blackoutP,true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ic,"Invalid value","IRMSTools",JOptionPane.ERROR_MESSAGE);
                }
            }
            // The mains threshold must be 0..32. The unit's thresholdI is kept and the false flag
            // is sent. A cancelled dialog gives null, which fails parsing and shows "Invalid
            // value".
            if (Framer.inside(e,10,305,180,20)) {
                String msg = JOptionPane.showInputDialog(ic,"Insert new mains threshold","IRMSTools",JOptionPane.QUESTION_MESSAGE);
                try {
                    int i = Integer.parseInt(msg);
                    if (i < 0 || i > 32) {
                        JOptionPane.showMessageDialog(ic,"Invalid value","IRMSTools",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    ic.setSet(numberIRMS,ic.irms[numberIRMS].thresholdI,i,false);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ic,"Invalid value","IRMSTools",JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Builds a 1-based label for the prompt, so socket 0 appears as "socket 1". Any state other
     * than 1, 2 or 3 is described as off. The change is sent only if the user answers Yes.
     */
    private void changeSpina(int newState) {
        String s;
        switch (newState) {
            case 1: s = "socket " + (numberSpina + 1)+" on line A"; break;
            case 2: s = "socket " + (numberSpina + 1)+" on line B"; break;
            case 3: s = "socket " + (numberSpina + 1)+" reset"; break;
            default: s = "socket " + (numberSpina + 1)+" off";
        }
        IRMSTools it = (IRMSTools)getParent().getParent().getParent().getParent();
        if (JOptionPane.showConfirmDialog(null,"Please confirm " + s,"IRMSTools",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            it.setConfigurationSpina(numberIRMS,numberSpina,newState);
        }
    }
    public void mousePressed(MouseEvent e) {

    }
    public void mouseReleased(MouseEvent e) {

    }
    public void mouseExited(MouseEvent e) {

    }
    public void mouseEntered(MouseEvent e) {

    }

    public void paint(Graphics gg) {
        IRMSTools it = (IRMSTools)getParent().getParent().getParent().getParent();
        IRMSComponent c = it.irms[numberIRMS];

        g.setColor(Color.black);
        g.setFont(new Font("Dialog",Font.PLAIN,15));
        g.fillRect(0,0,200,470);
        g.setColor(Color.yellow);
        g.drawString("IRMS " + numberIRMS,80,30);
        g.drawString(c.version, 40, 50);
        g.setColor(Color.white);
        g.drawLine(25,95,175,95);

        g.setColor(IRMSComponent.COLOR_ON_A);
        g.fillRect(10,180,180,90);
        g.setFont(new Font("Dialog",Font.PLAIN,12));
        g.drawString("VinA: " + c.voutA + " V",10,140);
        // Frequencies appear only in service mode, and only when IRMSTools.ip is set.
        if (IRMSTools.service && it.ip != null)
            g.drawString("FreqA: " + c.freqA + " Hz",10,160);

        g.setColor(IRMSComponent.COLOR_ON_B);
        g.drawString("VinB: " + c.voutB + " V",110,140);
        if (IRMSTools.service && it.ip != null)
            g.drawString("FreqB: " + c.freqB + " Hz",110,160);

        g.setColor(new Color(0,60,0));
        g.drawString("Iout1: " + it.irms[numberIRMS].spine[0].iout + " A",20,200);
        g.drawString("Iout2: " + it.irms[numberIRMS].spine[1].iout + " A",20,220);
        g.drawString("Iout3: " + it.irms[numberIRMS].spine[2].iout + " A",20,240);
        g.drawString("Iout4: " + it.irms[numberIRMS].spine[3].iout + " A",20,260);
        g.drawString("Iout5: " + it.irms[numberIRMS].spine[4].iout + " A",110,200);
        g.drawString("Iout6: " + it.irms[numberIRMS].spine[5].iout + " A",110,220);
        g.drawString("Iout7: " + it.irms[numberIRMS].spine[6].iout + " A",110,240);
        g.drawString("Iout8: " + it.irms[numberIRMS].spine[7].iout + " A",110,260);

        // These white rounded bars sit one pixel right of and below the pink buttons drawn later,
        // so a white edge shows along their right and bottom sides.
        if (IRMSTools.service) {
            g.setColor(Color.white);
            g.fillRoundRect(11,281,180,20,10,10);
            g.fillRoundRect(11,306,180,20,10,10);
        }
        g.setColor(Color.yellow);
        g.setFont(new Font("Dialog",Font.PLAIN,15));
        g.drawString("Socket " + (numberSpina + 1),80,370);

        g.setColor(new Color(150,150,150));

        // Each button's fill uses the colour set just before the previous image was drawn: Off is
        // grey, In A uses the line A colour, In B uses the line B colour, and Rst is yellow.
        g.fillRect(16,400,36,24);
        g.drawString("Off",21,445);
        g.setColor(IRMSComponent.COLOR_ON_A);
        g.drawImage(iec,16,400,this);

        g.fillRect(60,400,36,24);
        g.drawString("In A",65,445);
        g.setColor(IRMSComponent.COLOR_ON_B);
        g.drawImage(iec,60,400,this);

        g.fillRect(104,400,36,24);
        g.drawString("In B",109,445);
        g.setColor(new Color(255,255,0));
        g.drawImage(iec,104,400,this);

        g.fillRect(148,400,36,24);
        g.drawString("Rst",153,445);
        g.drawImage(iec,148,400,this);

        // Line A's trace is y = 95 + 30·sin(i/15 + radians(sfasamento)), so one period is about 94
        // px. With sfasamento 90 it is shifted a quarter period against line B's trace, which is
        // drawn with no shift. Each trace is drawn only when its blackout flag is false.
        if (!c.blackA) {
            g.setColor(new Color(0,240,0));
            for (int i=25; i<176; ++i) {
                double angle = i + Math.toRadians(c.sfasamento)*15;
                int j = 95 + (int)(Math.sin(angle/15)*30);
                g.drawLine(i,j,i,j);
            }
        }
        if (!c.blackB) {
            g.setColor(new Color(150,150,240));
            for (int i=25; i<176; ++i) {
                double angle = i;
                int j = 95 + (int)(Math.sin(angle/15)*30);
                g.drawLine(i,j,i,j);
            }
        }

        if (IRMSTools.service) {
            g.setColor(new Color(240,140,140));
            g.fillRoundRect(10,280,180,20,10,10);
            g.fillRoundRect(10,305,180,20,10,10);
            g.setColor(Color.black);
            g.drawString("Current threshold: " + c.thresholdI,30,297);
            g.drawString("Mains threshold: " + c.blackoutP,30,322);
        }

        // Black blocks mask the first and last columns around the traces, hiding where the 25..175
        // loops start and end.
        g.setColor(Color.black);
        g.fillRect(0,70,25,50);
        g.fillRect(175,70,25,50);
        gg.drawImage(buf,0,0,this);
    }
}
