/*
 * Stand-in for a solar (grid-tie) inverter that speaks SISER on a serial line
 * (the device that com.galberio.nsio.SISER and sol.Com talk to). It opens one
 * end of a pty pair (e.g. made by socat) and answers the frames
 *   0xAA 0xAA  source(2) destination(2) control function length data.. sum(2)
 * (sum: the 16-bit sum of all the bytes before it) with frames of the same
 * shape, built from the values given on the command line:
 *
 *   SiserInverter <device> [serial=SN00000001] [temp=350] [vpv=3600] [iac=52]
 *                 [vac=2300] [fac=5000] [pac=1200] [zac=300] [etotal=123456]
 *                 [htotal=5432] [mode=1] [error=0] [model=SOL 3000]
 *                 [manufacturer=Phoenixtec] [fw=01.00] [va=3000] [phases=1] ...
 *
 * The numbers are the raw words the inverter sends (temperature in 0.1 C,
 * voltages and current in 0.1 V and 0.1 A, frequency in 0.01 Hz, power in W,
 * impedance in mOhm, energy in 0.1 kWh and hours as two words each); every
 * name the values and settings frames carry (see WORDS) can be given.
 * Answered, as the inverter does:
 *   00 04 re-registration: forgets its address, no answer;
 *   00 00 offline enquiry: while it has no address, 00 80 with its serial number;
 *   00 01 send address (serial + address): if the serial is its own, takes the
 *         address and answers 00 81 with ACK;
 *   01 00 .. 01 04, to its address: 01 80 the codes of the values frame's words,
 *         01 81 the codes of the settings, 01 82 the values, 01 83 the
 *         identification, 01 84 the settings.
 * Frames with a wrong sum, or for another address, get no answer.
 */
package siserdevice;

import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

public class SiserInverter {

    static final int AA = 0xAA;
    static final int ACK = 6;

    /** the words of the values frame (01 82), in the order they are sent; error is two words */
    static final String[] VALUES = {"temp", "vpv", "iac", "vac", "fac", "pac", "zac", "etotal", "htotal",
            "mode", "gvfault", "gffault", "gzfault", "tmpfault", "pvfault", "gfcifault", "error"};
    /** the words of the settings frame (01 84) */
    static final String[] SETTINGS = {"vpvstart", "tstart", "vacmin", "vacmax", "facmin", "facmax", "zacmax", "dzac"};

    Map<String, Integer> words = new LinkedHashMap<String, Integer>();
    String serial = "SN00000001", model = "SOL 3000", manufacturer = "Phoenixtec", fw = "01.00";
    int va = 3000, phases = 1, vpvnom = 360;
    int address = -1;

    SiserInverter() {
        int[] v = {350, 3600, 52, 2300, 5000, 1200, 300, 123456, 5432, 1, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < VALUES.length; i++) words.put(VALUES[i], v[i]);
        int[] s = {1500, 60, 1840, 2640, 4950, 5050, 2500, 500};
        for (int i = 0; i < SETTINGS.length; i++) words.put(SETTINGS[i], s[i]);
    }

    public static void main(String[] args) throws Exception {
        SiserInverter inv = new SiserInverter();
        for (int i = 1; i < args.length; i++) inv.set(args[i]);
        System.out.println("SISER inverter on " + args[0] + ": serial " + inv.serial + ", " + inv.words);
        inv.serve(new RandomAccessFile(args[0], "rw"));
    }

    void set(String setting) {
        String[] kv = setting.split("=", 2);
        if (kv.length < 2) throw new IllegalArgumentException("unknown setting " + setting);
        if (kv[0].equals("serial")) serial = pad(kv[1], 10);
        else if (kv[0].equals("model")) model = kv[1];
        else if (kv[0].equals("manufacturer")) manufacturer = kv[1];
        else if (kv[0].equals("fw")) fw = kv[1];
        else if (kv[0].equals("va")) va = Integer.parseInt(kv[1]);
        else if (kv[0].equals("phases")) phases = Integer.parseInt(kv[1]);
        else if (kv[0].equals("vpvnom")) vpvnom = Integer.parseInt(kv[1]);
        else if (words.containsKey(kv[0])) words.put(kv[0], Integer.parseInt(kv[1]));
        else throw new IllegalArgumentException("unknown setting " + setting);
    }

    void serve(RandomAccessFile port) throws Exception {
        byte[] q = new byte[9 + 255 + 2];
        int prev = -1;
        while (true) {
            int c = port.read();
            if (c < 0) return;
            if (!(prev == AA && c == AA)) {
                prev = c;
                continue;
            }
            prev = -1;
            q[0] = q[1] = (byte) AA;
            port.readFully(q, 2, 7);
            int len = q[8] & 0xff;
            port.readFully(q, 9, len + 2);
            int n = 9 + len + 2;
            int sum = sum(q, n - 2);
            if ((q[n - 2] & 0xff) != sum >> 8 || (q[n - 1] & 0xff) != (sum & 0xff)) {
                System.out.println("<- " + show(q, n) + "  wrong sum, ignored");
                continue;
            }
            byte[] resp = answer(q, len);
            System.out.println("<- " + show(q, n) + (resp == null ? "" : "\n-> " + show(resp, resp.length)));
            if (resp != null) port.write(resp);
        }
    }

    byte[] answer(byte[] q, int len) {
        int dst = ((q[4] & 0xff) << 8) | (q[5] & 0xff);
        int control = q[6], function = q[7];
        if (control == 0 && function == 4) {
            address = -1;
            return null;
        }
        if (control == 0 && function == 0)
            return address < 0 ? frame(0, 0x80, serial.getBytes()) : null;
        if (control == 0 && function == 1) {
            if (len < 11 || !new String(q, 9, 10).equals(serial)) return null;
            address = q[19] & 0xff;
            return frame(0, 0x81, new byte[]{ACK});
        }
        if (control != 1 || address < 0 || dst != address) return null;
        switch (function) {
            case 0: return frame(1, 0x80, codes(0, values().length / 2));
            case 1: return frame(1, 0x81, codes(0x40, SETTINGS.length));
            case 2: return frame(1, 0x82, values());
            case 3: return frame(1, 0x83, (phases + pad("" + va, 6) + pad(fw, 5) + pad(model, 15)
                    + pad(manufacturer, 16) + pad(serial, 17) + pad("" + vpvnom, 4)).getBytes());
            case 4: return frame(1, 0x84, words(SETTINGS));
        }
        return null;
    }

    /** the values frame: one word each, two for energy, hours and error */
    byte[] values() {
        byte[] d = new byte[40];
        int at = 0;
        for (String name : VALUES) {
            int v = words.get(name);
            if (name.equals("etotal") || name.equals("htotal") || name.equals("error")) {
                put(d, at, v >>> 16);
                at += 2;
            }
            put(d, at, v);
            at += 2;
        }
        return d;
    }

    byte[] words(String[] names) {
        byte[] d = new byte[2 * names.length];
        for (int i = 0; i < names.length; i++) put(d, 2 * i, words.get(names[i]));
        return d;
    }

    static byte[] codes(int first, int n) {
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = (byte) (first + i);
        return d;
    }

    static void put(byte[] d, int at, int word) {
        d[at] = (byte) (word >> 8);
        d[at + 1] = (byte) word;
    }

    /** a frame from this inverter's address to the computer (0x0100) */
    byte[] frame(int control, int function, byte[] data) {
        byte[] b = new byte[9 + data.length + 2];
        b[0] = b[1] = (byte) AA;
        put(b, 2, Math.max(address, 0));
        put(b, 4, 0x0100);
        b[6] = (byte) control;
        b[7] = (byte) function;
        b[8] = (byte) data.length;
        System.arraycopy(data, 0, b, 9, data.length);
        put(b, b.length - 2, sum(b, b.length - 2));
        return b;
    }

    static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xff;
        return s & 0xffff;
    }

    static String pad(String s, int n) {
        while (s.length() < n) s += " ";
        return s.substring(0, n);
    }

    static String show(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02X", b[i] & 0xff)).append(i == 8 ? " | " : " ");
        return s.toString().trim();
    }
}
