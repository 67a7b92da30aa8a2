/*
 * Stand-in for a Sentry UPS on a serial line (the device that
 * com.galberio.nsio.SENTR talks to, 9600 8N1). It opens one end of a pty pair
 * (e.g. made by socat) and answers the one-byte requests:
 *   0xC0  the 103-byte status frame (first byte 0xC0),
 *   0xE0  the next record of the history, from record 121 down to record 0,
 * each frame ending with the 16-bit sum of its bytes, low byte then high byte.
 * The values come from the command line:
 *
 *   SentrUps <device> [kva=10] [va=5000] [vin=230 | vin=230,231,229] [battery=0|1]
 *
 * kva is the model's nominal power; va the output load, sent as the percentage
 * of the nominal current (line 1); input voltages are sent as percentages of 230 V.
 */
package upsdevice;

import java.io.RandomAccessFile;
import java.util.Calendar;

public class SentrUps {

    int kva = 10, va = 5000;
    int[] vin = {230};
    boolean battery = false;
    int history = 121;

    public static void main(String[] args) throws Exception {
        SentrUps ups = new SentrUps();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("kva")) ups.kva = Integer.parseInt(kv[1]);
            else if (kv[0].equals("va")) ups.va = Integer.parseInt(kv[1]);
            else if (kv[0].equals("battery")) ups.battery = kv[1].equals("1");
            else if (kv[0].equals("vin")) {
                String[] v = kv[1].split(",");
                ups.vin = new int[v.length];
                for (int j = 0; j < v.length; j++) ups.vin[j] = Integer.parseInt(v[j]);
            } else throw new IllegalArgumentException("unknown setting " + args[i]);
        }
        System.out.println("SENTR UPS on " + args[0] + ": " + ups.kva + " kVA model, load " + ups.load() + "% = "
                + ups.load() * ups.kva * 10 + " VA, input " + ups.vin[0] + " V, " + (ups.battery ? "on battery" : "on line"));
        RandomAccessFile port = new RandomAccessFile(args[0], "rw");
        while (true) {
            int c = port.read();
            if (c < 0) return;
            if (c == 0xC0 || c == 0xE0) {
                byte[] f = ups.frame(c);
                System.out.println("<- " + Integer.toHexString(c) + " -> " + f.length + " bytes" + (c == 0xE0 ? ", record " + f[11] : ""));
                port.write(f);
            }
        }
    }

    int load() { return Math.round(va / (kva * 10f)); }

    int vin(int line) { return line < vin.length ? vin[line] : 0; }

    byte[] frame(int request) {
        byte[] b = new byte[103];
        Calendar now = Calendar.getInstance();
        b[0] = (byte) request;
        word(b, 2, kva);                               // model: nominal kVA
        word(b, 4, 100);                               // software version
        word(b, 6, battery ? 15 : 60);                 // battery autonomy, minutes
        b[8] = 100;                                    // battery charge %
        if (request == 0xE0) {
            b[11] = (byte) history;
            history = history == 0 ? 121 : history - 1;
        }
        b[12] = (byte) now.get(Calendar.SECOND);
        b[13] = (byte) now.get(Calendar.MINUTE);
        b[14] = (byte) now.get(Calendar.HOUR_OF_DAY);
        b[15] = (byte) now.get(Calendar.DAY_OF_MONTH);
        b[16] = (byte) (now.get(Calendar.MONTH) + 1);
        b[17] = (byte) (now.get(Calendar.YEAR) % 100);
        b[31] = (byte) ((battery ? 8 : 0) | (load() > 100 ? 128 : 0));   // AC fail, overload
        for (int i = 0; i < 3; i++) {
            b[35 + i] = (byte) Math.round(vin(i) * 100f / 230);           // input voltage %
            b[38 + i] = (byte) (i < vin.length ? load() : 0);            // input current %
            b[59 + i] = (byte) (i < vin.length ? 230 : 0);              // output voltage
            b[62 + i] = (byte) (i < vin.length ? load() : 0);            // output current rms %
            b[65 + i] = (byte) (i < vin.length ? load() : 0);            // output current peak %
        }
        word(b, 41, battery ? 0 : 500);                // input frequency
        word(b, 43, battery ? 68 : 72);                // battery voltage
        b[47] = (byte) (battery ? 1 : 0);              // discharging
        b[48] = 30;                                    // system temperature
        word(b, 51, vin(0));                           // bypass voltages
        word(b, 53, vin(1));
        word(b, 55, vin(2));
        word(b, 57, 500);                              // bypass frequency
        word(b, 68, 500);                              // output frequency
        b[73] = (byte) 230;                            // nominal output voltage
        int sum = 0;
        for (int i = 0; i < 101; i++) sum += b[i] & 0xff;
        b[101] = (byte) sum;
        b[102] = (byte) (sum >> 8);
        return b;
    }

    /** a 16-bit value, low byte first */
    static void word(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
