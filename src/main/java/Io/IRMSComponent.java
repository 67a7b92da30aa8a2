/*
 * Shows one IRMS unit as a 660×100 strip with eight sockets, a clickable address circle, an
 * activity dot and a coloured status band, and encodes socket states as relay bit masks. Data
 * arrives through the public fields, setSpina and resetSpine, and a background thread repaints the
 * strip every 30 ms from that state. Each paint draws into an off-screen buffer created in
 * addNotify, then copies it to the screen. Clicks either start an address change or select a
 * socket, and both go through an IRMSTools found eight parents up the hierarchy.
 */
package Io;

import Venus.UPSnmp;
import Venus.manager.IRMSStandardPane;

import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Spina is an inner class, so each socket reads the owning component's active flag and its socket
 * image when drawing.
 */
public class IRMSComponent extends JComponent implements MouseListener, Runnable {
    public static final Color COLOR_ON_A = new Color(0,0xAE,0xF0);
    public static final Color COLOR_ON_B = new Color(0,240,0);

    /**
     * Default current thresholds for the eight sockets. setSoglia copies them into every socket,
     * so with the default 4 a reading of 4.5 A turns that socket red and makes isAlarm true.
     */
    public static int[] sogliaAmpere = new int[]{4,4,4,4,4,4,4,4};
    public boolean selected = false;
    public int selectedSpina;
    public boolean active = false;
    public boolean querying = false;
    private int number;
    public int voutA;
    public int voutB;
    public double freqA;
    public double freqB;
    public boolean blackA = true;
    public boolean blackB = true;
    public int sfasamento;
    public int thresholdI;
    public int blackoutP;

    public String version = "";
    public String location = "";

    public String statusString = "Input lines OK";
    public int statusColor = 0;

    public static Image iec;

    private Image buf;
    private Graphics g;

    /**
     * Always eight sockets. The bit masks, the 0..7 range checks and the 80-pixel click columns
     * all depend on this count.
     */
    public Spina[] spine = new Spina[8];

    /**
     * Blocks until the socket image has loaded, creates the eight sockets, then starts a repaint
     * thread that runs for as long as the program does. The image is static, so every new instance
     * reloads and replaces it for all instances.
     */
    public IRMSComponent(int number) {
        this.number = number;
        Toolkit t = Toolkit.getDefaultToolkit();
        MediaTracker mt = new MediaTracker(this);
        iec = t.getImage(UPSnmp.class.getResource("/img/io/iec.gif"));

        mt.addImage(iec,0);

        try {
            mt.waitForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i=0; i<spine.length; ++i) {
            spine[i] = new Spina();
        }
        addMouseListener(this);
        Thread tx = new Thread(this);
        tx.start();
    }

    public void setSoglia() {
        for (int i=0; i<spine.length; ++i) {
            spine[i].soglia = sogliaAmpere[i];
        }
    }

    /**
     * Paints straight over the old frame without clearing first. This works because paint fills
     * the whole buffer before copying it out.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * The buffer can only be created once the component is displayable. paint writes through g, so
     * it depends on addNotify having run first.
     */
    public void addNotify() {
        super.addNotify();
        buf = createImage(660,100);
        g = buf.getGraphics();
    }

    private int count = 0;
    private int count2 = 0;

    /**
     * count cycles 0, -1, …, -59 and then back to 0, because --count at -59 gives -60 % 60 = 0.
     * The loop sleeps 30 ms between repaint requests and swallows interrupts, so the thread never
     * stops.
     */
    public void run() {
        while (true) {
            count = --count % 60;
            count2 = Math.abs((count * 5) % 300 + 150);
            try {
                Thread.sleep(30);
                repaint();
            } catch (InterruptedException e) {}
        }
    }

    public void paint(Graphics gb) {
        g.setColor(Color.black);
        g.fillRect(0,0,660,100);
        // When selected, a yellow frame is drawn round the socket at column selectedSpina. For
        // example, socket 2 gets a frame at x = 161, which matches the socket drawn at 5 + 2*80 =
        // 165.
        if (selected) {
            g.setColor(Color.yellow);
            g.drawRect(1 + selectedSpina*80,48,68,40);
        } else {
            g.setColor(Color.white);
        }
        g.fillOval(630,15,15,15);

        g.setColor(Color.black);
        g.drawString(number+"",634,26);

        for (int i=0; i<spine.length; ++i) {
            spine[i].paint(g,5 + i*80,50);
        }

        g.setColor(new Color(0,100,0));
        if (active) g.setColor(Color.green);
        g.fillRect(650,5,5,5);
        // statusColor 1 or 2 gives a red band, 3 gives yellow, and any other value gives green. A
        // grey-green band is used while the unit is inactive.
        if (active) {
            if (statusColor == 1 || statusColor == 2) {
               g.setColor(new Color(255,0,0));
            } else if (statusColor == 3) {
               g.setColor(new Color(255,255,0));
            } else {
               g.setColor(new Color(0,255,0));
            }
        } else {
            g.setColor(new Color(0,100,0));
        }
        Font f = g.getFont();
        g.setFont(new Font("Dialog", Font.BOLD, 12));
        int statusStringSpaceX = (int)g.getFontMetrics().getStringBounds(statusString,g).getWidth();
        // The band is centred and made 1.2 times as wide as the text. For text 100 px wide, the
        // band starts at (660 - 120)/2 = 270 and is 120 px wide, and the text starts at 280.
        g.fillRect((int)((660 - statusStringSpaceX * 1.2)/2), 12, (int)(1.2 * statusStringSpaceX), 20);
        if (statusColor == 1 || statusColor == 2) {
           g.setColor(Color.white);
        } else {
           g.setColor(Color.black);
        }

        if (active) {
            g.fillRect(520,12,100,20);
            g.drawString(statusString,(660 - statusStringSpaceX)/2,25);
        }

        g.setFont(f);

        if (g.getColor() != Color.black) {
            g.setColor(Color.black);
            g.fillRect(520,0,100,12);
            g.fillRect(520,32,100,15);
        }

        gb.drawImage(buf,0,0,this);
    }

    /**
     * Does nothing while the unit is inactive. A press on the white circle at 630,15 starts an
     * address change, and any other press selects a socket.
     */
    public void mousePressed(MouseEvent e) {
        if (!active) return;
        if (Framer.inside(e,630,15,15,15)) {
            IRMSTools ir = (IRMSTools)getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            if (ir.ip == null) return;
            // Cancelling the dialog returns null, Integer.parseInt throws on null, and the user
            // sees the same "Invalid address" message as for bad input.
            String msg = JOptionPane.showInputDialog(ir,"Insert new address","IRMSTools",JOptionPane.QUESTION_MESSAGE);
            try {
                int i = Integer.parseInt(msg);
                System.out.println("Vuoi spostare l'IRMS da "+ number + " a " + i);
                // The new address must be in 0..7 and not already held by an active unit. Only
                // then does IRMSTools.setAddress move this unit from number to i.
                if (i < 0 || i > 7 || ir.irms[i].active) {
                    JOptionPane.showMessageDialog(ir,"Invalid address","IRMSTools",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                ir.setAddress(number,i);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(ir,"Invalid address","IRMSTools",JOptionPane.ERROR_MESSAGE);
            }
            return;
        }

        // Maps the press to an 80-pixel column. x = 170 gives 169/80 = 2, while x = 0 gives -1/80
        // = 0 because integer division truncates. Any x of 641 or more gives 8, which
        // setSelectedSpina treats as a deselect.
        int spina = (e.getX() - 1)/80;
        setSelectedSpina(spina);
    }

    public void mouseClicked(MouseEvent e) {

    }
    public void mouseReleased(MouseEvent e) {

    }
    public void mouseExited(MouseEvent e) {

    }
    public void mouseEntered(MouseEvent e) {

    }
    /**
     * When an IRMSTools is found, it receives the selection. Any exception while finding or
     * calling it falls through to the local path below.
     */
    public void setSelectedSpina(int spina) {
         if (spina >= 0 && spina <= 7) {
         try {
         ( (IRMSTools) getParent().getParent().getParent().getParent().getParent().getParent().
          getParent().getParent()).setSpina(number, spina);
         }
         catch (Exception ex) {
         // not hosted inside IRMSTools: select locally and notify the standard pane
         selectedSpina = spina;
         selected = true;
         ( (IRMSStandardPane) getParent().getParent()).setSpina(spina);
         }
         }
         else {
         selected = false;
         }
    }

    public void setToolTiipText(String text) {
        ((IRMSWindow)getParent().getParent().getParent().getParent()).setTitle(text);
        setToolTipText(text);
    }

    public void setVisibbile(boolean b) {
        getParent().getParent().getParent().getParent().setVisible(b);
    }

    /**
     * Sets bit i for every socket i whose state is 0. States {0,1,2,0,1,1,1,1} give 0x01 | 0x08 =
     * 0x09. When socket 7 is 0, bit 7 is set and the byte value is negative.
     */
    public byte getReleOnOff() {
        byte rele = 0;
        if (spine[0].state == 0) rele |= 0x01;
        if (spine[1].state == 0) rele |= 0x02;
        if (spine[2].state == 0) rele |= 0x04;
        if (spine[3].state == 0) rele |= 0x08;

        if (spine[4].state == 0) rele |= 0x10;
        if (spine[5].state == 0) rele |= 0x20;
        if (spine[6].state == 0) rele |= 0x40;
        if (spine[7].state == 0) rele |= 0x80;

        return rele;
    }
    /**
     * Same layout as getReleOnOff, but a bit is set only for state 2. For the states above, only
     * socket 2 matches, giving 0x04.
     */
    public byte getReleAB() {
        byte rele = 0;
        if (spine[0].state == 2) rele |= 0x01;
        if (spine[1].state == 2) rele |= 0x02;
        if (spine[2].state == 2) rele |= 0x04;
        if (spine[3].state == 2) rele |= 0x08;

        if (spine[4].state == 2) rele |= 0x10;
        if (spine[5].state == 2) rele |= 0x20;
        if (spine[6].state == 2) rele |= 0x40;
        if (spine[7].state == 2) rele |= 0x80;

        return rele;
    }
    /**
     * Does not range-check spina. Only indices 0..7 exist.
     */
    public void setSpina(int spina,int state,float iout) {
        spine[spina].state = state;
        spine[spina].iout = iout;
    }

    /**
     * Zeroes only the currents. States, names and thresholds are kept.
     */
    public void resetSpine() {
        spine[0].iout = 0;
        spine[1].iout = 0;
        spine[2].iout = 0;
        spine[3].iout = 0;
        spine[4].iout = 0;
        spine[5].iout = 0;
        spine[6].iout = 0;
        spine[7].iout = 0;
    }

    /**
     * Returns true if any socket's current is above its own threshold, or if statusColor is 1 or 2
     * (the red band states), whether or not the unit is active.
     */
    public boolean isAlarm() {
        boolean isAlarm = false;

        for (int i=0; i<spine.length; ++i) {
            if (spine[i].iout > spine[i].soglia)
                isAlarm = true;
        }
        if (statusColor == 1 || statusColor == 2) {
           isAlarm = true;
        }
        return isAlarm;
    }

    public class Spina {
        public int state = 0;
        public float iout;
        public String name = "";
        public int soglia = 0;

        private void paint(Graphics g,int x,int y) {

            // Starts grey and uses line A or line B colour only for state 1 or 2 while the unit is
            // active. An over-threshold current turns the socket red even when the unit is
            // inactive.
            Color c = new Color(150,150,150);

            if (active) {
                int stateColor = state;
                if (stateColor == 1) {
                   c = COLOR_ON_A;
                }

                if (stateColor == 2) {
                   c = COLOR_ON_B;
                }
            }
            if (iout > soglia)  {
                c = new Color(255,0,0);
            }
            g.setColor(c);
            g.fillRect(x+13,y+0,36,24);
            g.drawImage(iec,x+13,y,IRMSComponent.this);
            g.setColor(Color.YELLOW);
            Graphics2D gx = (Graphics2D)g;
            // The anti-aliasing hint stays set on the shared buffer graphics for everything drawn
            // after it.
            gx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

            if (name != null) {
                g.setFont(new Font("Dialog", Font.BOLD, 10));
                int width = (int)g.getFontMetrics().getStringBounds(name,g).getWidth();
                // Centres the name in a 62-pixel cell starting at x, below the 24-pixel socket
                // box.
                g.drawString(name,x + (62 - width)/2,y+36);
            }
        }
    }
}
