/*
 * Starts five simulated UPS units, each served by its own SNMP server on ports 8000 to 8004 with
 * one trap manager. updateTable gives each unit a fixed set of readings and alarms chosen by its
 * index. Each unit's thread then redraws input voltages, loads and bypass frequency every second.
 * The event methods turn state changes into calls on every server in the unit's servers
 * collection. main calls addServer before updateTable, so the alarms raised at startup find the
 * new server already in that collection.
 */
import com.galberio.SNMP.SnmpServer;
import com.galberio.VirtualUps;
import com.galberio.graph.UpsMessage;
import com.galberio.server.RielloServer;

import java.util.Enumeration;
import java.util.Random;

public class Cebitsnmpshow {
        /**
         * Overwritten on each pass, so after main it holds only the last server, the one on port
         * 8004.
         */
        static SnmpServer server;
    public static void main(String args[]) throws Exception {
      for (int i = 0; i < 5; i++) {
        // 8000+i gives port 8000 for unit 0 up to 8004 for unit 4.
        server = new SnmpServer(8000+i);
        server.start();
        CebitUPS rvu = new CebitUPS(i);
        server.setUPS(rvu);
        server.addManager("manager.example",162);
        rvu.addServer(server);
        rvu.updateTable();
        Thread t = new Thread(rvu);
        t.start();
      }
    }

    static class CebitUPS extends VirtualUps {
        int ups;
        CebitUPS(int ups) {
            // All superclass constructor arguments are null; this class sets its readings itself
            // in updateTable and run.
            super(null, null, null, null, null);
            this.ups=ups;
        }
        public void run() {
            Random r = new Random();
            while (true) {
                // nextInt() can be negative and Java's % keeps the dividend's sign, so the result
                // lands in 226 to 234; a draw of -7 gives -2 and a voltage of 228.
                INPUTVOLTAGE=230+r.nextInt()%5;

                // Bypass voltage copies the first-phase value just drawn.
                BYPASSVOLTAGE=INPUTVOLTAGE;

                INPUTVOLTAGE2=230+r.nextInt()%5;
                INPUTVOLTAGE3=230+r.nextInt()%5;

                // The same rule gives loads from 28 to 32, and below it a bypass frequency from
                // 481 to 519.
                OUTPUTLOAD=30+r.nextInt()%3;
                OUTPUTLOAD2=30+r.nextInt()%3;
                OUTPUTLOAD3=30+r.nextInt()%3;
                BYPASSFREQUENCY=500+r.nextInt()%20;
                // An interrupt during the sleep is swallowed, and the loop keeps running.
                try {Thread.sleep(1000);} catch (Exception e) {}
            }
        }
        /**
         * Units 0 to 3 get the tables below; unit 4 matches no case, so only the run loop changes
         * its values.
         */
        void updateTable() {
            switch (ups) {
                case 0:
                    // Unit 0 is the only case that fills in second- and third-phase values. It
                    // also raises overload, on-battery and depleted-battery at startup.
                    IOCONFIGURATION='4';
                    UPSMODEL="Power Dialog Plus";
                    UPSSWVERSION="";
                    INPUTVOLTAGE=220;
                    INPUTVOLTAGE2=221;
                    INPUTVOLTAGE3=270;
                    OUTPUTLOAD=50;
                    OUTPUTLOAD2=92;
                    OUTPUTLOAD3=54;
                    OUTPUTFREQUENCY=500;
                    OUTPUTVOLTAGE=230;
                    OUTPUTVOLTAGE2=230;
                    OUTPUTVOLTAGE3=230;
                    BATTERYESTCHARG=30;
                    BATTERYESTTIME=1200;
                    BATTERYVOLTAGE=12;
                    BYPASSFREQUENCY=499;
                    BYPASSVOLTAGE=202;
                    BYPASSVOLTAGE2=203;
                    BYPASSVOLTAGE3=204;
                    NOMINALPOWERW=10000;
                    NOMINALPOWERVA=7000;
                    upsOverload();
                    // onBattery acts only while BATTERYWORK is false, so this call sets the flag
                    // and later onBattery calls do nothing until onLine clears it.
                    onBattery();
                    batteryDepleted();
                    break;
                case 1:
                    IOCONFIGURATION='1';
                    UPSMODEL="Win Dialog";
                    UPSSWVERSION="";
                    INPUTVOLTAGE=220;
                    OUTPUTLOAD=50;
                    OUTPUTFREQUENCY=500;
                    OUTPUTVOLTAGE=230;
                    OUTPUTVOLTAGE2=230;
                    OUTPUTVOLTAGE3=230;
                    BATTERYESTCHARG=30;
                    BATTERYESTTIME=1200;
                    BATTERYVOLTAGE=12;
                    BYPASSFREQUENCY=499;
                    BYPASSVOLTAGE=202;
                    break;
                case 2:
                    IOCONFIGURATION='3';
                    UPSMODEL="";
                    UPSSWVERSION="";
                    INPUTVOLTAGE=220;
                    OUTPUTLOAD=50;
                    OUTPUTFREQUENCY=500;
                    OUTPUTVOLTAGE=230;
                    OUTPUTVOLTAGE2=230;
                    OUTPUTVOLTAGE3=230;
                    BATTERYESTCHARG=30;
                    BATTERYESTTIME=1200;
                    BATTERYVOLTAGE=12;
                    BYPASSFREQUENCY=499;
                    BYPASSVOLTAGE=202;
                    break;
                case 3:
                    IOCONFIGURATION='3';
                    UPSMODEL="";
                    UPSSWVERSION="";
                    INPUTVOLTAGE=220;
                    OUTPUTLOAD=50;
                    OUTPUTFREQUENCY=500;
                    OUTPUTVOLTAGE=230;
                    OUTPUTVOLTAGE2=230;
                    OUTPUTVOLTAGE3=230;
                    BATTERYESTCHARG=30;
                    BATTERYESTTIME=1200;
                    BATTERYVOLTAGE=12;
                    BYPASSFREQUENCY=499;
                    BYPASSVOLTAGE=202;
                    // Unit 3 differs from unit 2 only by raising the low-battery alarm.
                    lowBattery();
                    break;
            }
        }
        /**
         * A message is created on every call, while connected simply ends up false; every server
         * is told the link is down.
         */
        public void connectionLost() {
        new UpsMessage("Comunicazione con l'UPS "+NAME+" persa!");
        if (connected) connected=false;

        for (RielloServer rs : servers) {
            rs.commLost(true);
        }
    }
    public void upsOff() {
        for (RielloServer rs : servers) {
            rs.upsOn(false);
        }
    }
    public void upsOn() {
        Enumeration<RielloServer> i = servers.elements();
        while (i.hasMoreElements()) i.nextElement().upsOn(true);
    }
    /**
     * The message appears only on the change back to connected, but every server is told
     * commLost(false) on each call.
     */
    public void connectionResumed() {
        if (!connected) {
            new UpsMessage("Comunicazione con l'UPS "+NAME+" ripristinata!");
            connected=true;
        }

        Enumeration<RielloServer> i = servers.elements();
        while (i.hasMoreElements()) i.nextElement().commLost(false);
    }

    /**
     * onLine and onBattery test BATTERYWORK first, so servers hear each switch once. onBattery
     * also calls checkAuthonomy before setting the flag.
     */
    public void onLine() {
        if (!BATTERYWORK) return;
        Enumeration<RielloServer> i = servers.elements();
        while (i.hasMoreElements()) i.nextElement().onLine();
        BATTERYWORK=false;
    }
    public void onBattery()  {
        if (BATTERYWORK) return;
        Enumeration<RielloServer> i = servers.elements();
        while (i.hasMoreElements()) i.nextElement().onBattery();
        checkAuthonomy();
        BATTERYWORK=true;
    }
    /**
     * No guard here, so each call raises the alarm and low-battery flags on every server again.
     */
    public void lowBattery() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.alarm(true);
        x.lowBattery(true);
      }
    }
    public void batteryDepleted() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.alarm(true);
        x.depletedBattery(true);
      }
    }
    public void batteryNormal() {
      // Alarms are cleared only when REPLACEBATTERY is set; the general alarm is cleared together
      // with the depleted flag.
      if (!REPLACEBATTERY) return;
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.alarm(false);
        x.depletedBattery(false);
      }
    }
    public void upsOverload() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.alarm(true);
        x.overLoad(true);
      }
    }
    /**
     * upsNorLoad clears the general alarm together with the overload flag.
     */
    public void upsNorLoad() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.alarm(false);
        x.overLoad(false);
      }
    }
    /**
     * bypass and inverter set every server's bypass flag to true and to false; neither touches the
     * alarm.
     */
    public void bypass() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.onBypass(true);
      }
    }
    public void inverter() {
      Enumeration<RielloServer> i=servers.elements();
      while (i.hasMoreElements()) {
        RielloServer x=i.nextElement();
        x.onBypass(false);
      }
    }
  }
}
