/*
 * Stand-in for a UPS that speaks GPSER on a serial line (the device that
 * com.galberio.nsio.GPSER and protocols.GpserProtocolSPARC talk to).
 * It opens one end of a pty pair (e.g. made by socat) and answers each
 * request frame  STX ' ' '!' c1 c2 n1 n2 data.. k1 k2 k3 k4 ETX  with a frame
 * of the same shape, built from the values given on the command line:
 *
 *   GpserUps <device> [nomva=3000] [nomw=2700] [va=1500] [w=1350]
 *            [vin=230 | vin=230,231,229] [battery=0|1] [errorcontrol=0|1]
 *
 * va and w are the output load, sent as a percentage of the nominal values
 * (so the power the program sees is that percentage of nomw); three input
 * voltages make it a three-phase-input UPS (I/O configuration '3').
 * While it runs, a line on its standard input with one of these settings
 * changes it, e.g. "battery=1" (mains lost) and "battery=0" (back on line).
 * Answered: GI identification, GN nominal data, RS status, DS debug status,
 * GT time, GM/SM memory words (kept in memory), C* and T* commands (echoed);
 * anything else gets a NAK. The request's integrity digits are not checked.
 */
package upsdevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GpserUps {

    static final int STX = 2, ETX = 3, NAK = 0x15;

    int nomVA = 3000, nomW = 2700, va = 1500, w = 1350;
    int[] vin = {230};
    boolean battery = false;
    char errorControl = '0';
    int[] memory = new int[4096];

    public static void main(String[] args) throws Exception {
        final GpserUps ups = new GpserUps();
        for (int i = 1; i < args.length; i++) ups.set(args[i]);
        System.out.println("GPSER UPS on " + args[0] + ": " + ups);
        Thread settings = new Thread() {
            public void run() {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.trim().isEmpty()) continue;
                        try {
                            ups.set(line.trim());
                            System.out.println("now " + ups);
                        } catch (RuntimeException e) {
                            System.out.println(e.getMessage());
                        }
                    }
                } catch (IOException e) {
                }
            }
        };
        settings.setDaemon(true);
        settings.start();
        ups.serve(new RandomAccessFile(args[0], "rw"));
    }

    synchronized void set(String setting) {
        String[] kv = setting.split("=", 2);
        if (kv.length < 2) throw new IllegalArgumentException("unknown setting " + setting);
        if (kv[0].equals("nomva")) nomVA = Integer.parseInt(kv[1]);
        else if (kv[0].equals("nomw")) nomW = Integer.parseInt(kv[1]);
        else if (kv[0].equals("va")) va = Integer.parseInt(kv[1]);
        else if (kv[0].equals("w")) w = Integer.parseInt(kv[1]);
        else if (kv[0].equals("battery")) battery = kv[1].equals("1");
        else if (kv[0].equals("errorcontrol")) errorControl = kv[1].charAt(0);
        else if (kv[0].equals("vin")) {
            String[] v = kv[1].split(",");
            vin = new int[v.length];
            for (int j = 0; j < v.length; j++) vin[j] = Integer.parseInt(v[j]);
        } else throw new IllegalArgumentException("unknown setting " + setting);
    }

    public String toString() {
        return "load " + wPerc() + "% of " + nomW + " W = " + wPerc() * nomW / 100 + " W, " + vaPerc() + "% of "
                + nomVA + " VA, input " + vin[0] + " V, " + (battery ? "on battery" : "on line");
    }

    int wPerc() { return Math.round(w * 100f / nomW); }

    int vaPerc() { return Math.round(va * 100f / nomVA); }

    int vin(int line) { return line < vin.length ? vin[line] : 0; }

    void serve(RandomAccessFile port) throws Exception {
        byte[] req = new byte[600];
        int n = -1;
        while (true) {
            int c = port.read();
            if (c < 0) return;
            if (c == STX) n = 0;
            if (n < 0 || n >= req.length) continue;
            req[n++] = (byte) c;
            if (c == ETX && n >= 12) {
                byte[] resp;
                synchronized (this) {
                    resp = answer(req, n);
                }
                System.out.println("<- " + show(req, n) + "\n-> " + show(resp, resp.length));
                port.write(resp);
                n = -1;
            }
        }
    }

    byte[] answer(byte[] q, int len) {
        char c1 = (char) q[3], c2 = (char) q[4];
        StringBuilder d = new StringBuilder();
        if (c1 == 'G' && c2 == 'I') {
            d.append(pad("GS000000001", 16)).append(pad("GPSER UPS " + nomVA, 16)).append(pad("SWM012-01.00", 12));
            d.append(vin.length > 1 ? '3' : '1');          // I/O configuration
            d.append("100").append(errorControl).append("01");
            d.append((char) ('0' + batteryVolt() / 12));   // batteries
            d.append("0000");
        } else if (c1 == 'G' && c2 == 'N') {
            d.append(hex(nomVA, 5)).append(hex(nomW, 5)).append(hex(batteryVolt(), 3));
            d.append(hex(70, 3)).append(hex(230, 3)).append(hex(50, 3));
        } else if (c1 == 'R' && c2 == 'S') {
            int load = Math.max(wPerc(), vaPerc());
            d.append((char) (0x30 | 8 | (battery ? 2 : 0)));  // output powered, on battery
            d.append((char) 0x30);
            d.append((char) (0x30 | (battery ? 0 : 2)));      // battery charged
            d.append((char) 0x30);
            d.append((char) (0x30 | (load > 100 ? 4 : 0)));   // overload
            d.append(hex(500, 3)).append(hex(vin(0), 3)).append(hex(500, 3)).append(hex(230, 3));
            d.append(hex(load, 2)).append(hex(500, 3)).append(hex(vin(0), 3));
            d.append(hex(batteryVolt() * 10, 4)).append(hex(100, 2)).append(hex(battery ? 15 : 0, 3)).append(hex(30, 2));
            if (vin.length > 1) d.append(hex(vin(1), 3)).append(hex(vin(2), 3));
        } else if (c1 == 'D' && c2 == 'S') {
            d.append((char) 0x30).append((char) (0x30 | 4 | (battery ? 0 : 2))).append((char) 0x30);
            d.append((char) (0x30 | (battery ? 0 : 4))).append((char) 0x30);
            for (int i = 0; i < 8; i++) d.append((char) 0);   // no faults, no locks
            d.append(hex(batteryVolt() / 2, 3)).append(hex(batteryVolt() / 2, 3));
            d.append(hex(2 * 191, 3)).append(hex(2 * (511 - 191), 3)).append(hex(0, 2));
            d.append(hex(Math.max(wPerc(), vaPerc()), 2)).append(hex(vaPerc(), 2)).append(hex(wPerc(), 2));
            d.append(hex(0, 19)).append(hex(vin(1), 3)).append(hex(vin(2), 3));
        } else if (c1 == 'G' && c2 == 'T') {
            d.append(new SimpleDateFormat("ddMMyyHHmmss").format(new Date()));
        } else if (c1 == 'G' && c2 == 'M') {
            int num = q[7] & 0x0f, addr = nibbles(q, 8, 3);
            for (int i = 0; i < num; i++) d.append(hex(memory[(addr + i) % memory.length], 4));
        } else if (c1 == 'S' && c2 == 'M') {
            int num = q[7] & 0x0f, addr = nibbles(q, 8, 3);
            int per = num == 0 ? 4 : (len - 16) / num;         // 4 digits a word, or 2 characters
            for (int i = 0; i < num; i++)
                memory[(addr + i) % memory.length] = per == 2
                        ? ((q[11 + 2 * i] & 0xff) << 8) | (q[12 + 2 * i] & 0xff) : nibbles(q, 11 + 4 * i, 4);
        } else if (c1 != 'C' && c1 != 'T') {
            c1 = NAK;
            c2 = '1';
        }
        return frame(c1, c2, d.toString());
    }

    int batteryVolt() { return nomVA <= 1500 ? 36 : 72; }

    byte[] frame(char c1, char c2, String data) {
        byte[] b = new byte[data.length() + 12];
        b[0] = STX;
        b[1] = ' ';
        b[2] = '!';
        b[3] = (byte) c1;
        b[4] = (byte) c2;
        b[5] = (byte) (0x30 + (data.length() >> 4));
        b[6] = (byte) (0x30 + (data.length() & 0x0f));
        for (int i = 0; i < data.length(); i++) b[7 + i] = (byte) data.charAt(i);
        b[b.length - 1] = ETX;
        int k = 0;
        if (errorControl == '1') {
            k = 0x554D;
            for (int i = 1; i < b.length - 5; i++) {
                int x = (k ^ b[i]) & 0xff;
                x = (x ^ (x << 4)) & 0xff;
                k = (k >> 8) ^ ((x << 8) ^ (x << 3) ^ (x >> 4));
            }
        } else {
            for (int i = 1; i < b.length - 5; i++) k += b[i] & 0xff;
        }
        b[b.length - 5] = (byte) (0x30 + (k >> 12));
        b[b.length - 4] = (byte) (0x30 + ((k >> 8) & 0x0f));
        b[b.length - 3] = (byte) (0x30 + ((k >> 4) & 0x0f));
        b[b.length - 2] = (byte) (0x30 + (k & 0x0f));
        return b;
    }

    /** a number as n digits of 4 bits each, '0' + digit, most significant first */
    static String hex(int v, int n) {
        char[] c = new char[n];
        for (int i = n - 1; i >= 0; i--, v >>= 4) c[i] = (char) (0x30 + (v & 0x0f));
        return new String(c);
    }

    static int nibbles(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = (v << 4) | (b[at + i] & 0x0f);
        return v;
    }

    static String pad(String s, int n) {
        while (s.length() < n) s += " ";
        return s.substring(0, n);
    }

    static String show(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(b[i] >= 0x20 && b[i] < 0x7f ? (char) b[i] : '.');
        return s.toString();
    }
}
