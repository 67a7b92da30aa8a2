/*
 * Stand-in for a serial bus of IRMS power distribution units (8 sockets each, fed
 * from line A or line B), the devices that com.galberio.nsio.IRSER talks to at
 * 1200 8N1 for Io.IRMSTools in local mode. It opens one end of a pty pair (e.g.
 * made by socat) and answers, for the units at its bus addresses, the requests
 * IRSER sends: a byte 0x85 + address, a command letter, then hex digits and a
 * 4-digit checksum for the commands that carry values.
 *   '3' real time: input voltages and frequencies, socket currents, sockets off, sockets on B
 *   '?' status: line status, phase shift, current threshold, mains threshold
 *   'V' release version
 *   'a' sockets off / sockets on B (two masks), 'b' thresholds, 'n' new bus address,
 *   'r' shutdown of some sockets and restore after a time (restore + 32768: in minutes)
 * Answers start with the command letter; values are hex digits, two a byte, and
 * end with the checksum. Units at other addresses, and the rack (0xD2), don't answer.
 * Every command that changes a unit is reported on standard output.
 *
 *   IrmsBus <device> [units=0,1,2] [vin=230,229]
 */
package irmsbus;

import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

public class IrmsBus {

    static class Unit {
        int address;
        int offMask;        // bit i: socket i+1 off
        int bMask;          // bit i: socket i+1 on line B
        int[] deciAmp = new int[8];
        int thresholdI = 16;
        int blackoutP = 10;
        String version;
    }

    final Map<Integer, Unit> units = new TreeMap<Integer, Unit>();
    int vinA = 230, vinB = 229;
    RandomAccessFile port;

    public static void main(String[] args) throws Exception {
        IrmsBus bus = new IrmsBus();
        String list = "0,1,2";
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("units")) list = kv[1];
            else if (kv[0].equals("vin")) {
                bus.vinA = Integer.parseInt(kv[1].split(",")[0]);
                bus.vinB = Integer.parseInt(kv[1].split(",")[1]);
            } else throw new IllegalArgumentException("unknown setting " + args[i]);
        }
        for (String a : list.split(",")) {
            Unit u = new Unit();
            u.address = Integer.parseInt(a);
            for (int s = 0; s < 8; s++)
                u.deciAmp[s] = (u.address * 7 + s * 5) % 23;
            u.version = "IRMS 8x16A rel. 1.0" + u.address;
            bus.units.put(u.address, u);
        }
        System.out.println("IRMS bus on " + args[0] + ": units " + bus.units.keySet() + ", input " + bus.vinA
                + " V / " + bus.vinB + " V");
        bus.port = new RandomAccessFile(args[0], "rw");
        bus.serve();
    }

    void serve() throws Exception {
        int c = port.read();
        while (c >= 0) {
            if ((c & 0x80) == 0) {          // not the start of a request
                c = port.read();
                continue;
            }
            int address = c - 0x85;
            int command = port.read();
            int length = command == 'a' ? 10 : command == 'b' ? 12 : command == 'r' ? 16 : command == 'n' ? 8 : 2;
            byte[] req = new byte[length];
            req[0] = (byte) c;
            req[1] = (byte) command;
            int n = 2;
            while (n < length && (c = port.read()) >= 0 && (c & 0x80) == 0)
                req[n++] = (byte) c;
            if (n < length) continue;       // cut short: c is the start of the next request
            Unit u = units.get(address);
            byte[] answer = u == null ? null : answer(u, req);
            if (answer != null) port.write(answer);
            c = port.read();
        }
    }

    synchronized byte[] answer(Unit u, byte[] req) {
        StringBuilder s = new StringBuilder();
        s.append((char) req[1]).append((char) ('0' + u.address));
        switch (req[1]) {
        case '3':
            hex(s, (int) Math.ceil(vinA / 0.12), 4);      // IRSER shows (int) (0.12 * value) volts
            hex(s, (int) Math.ceil(vinB / 0.12), 4);
            hex(s, 250000 / 50, 4);
            hex(s, 250000 / 50, 4);
            for (int i = 0; i < 8; i++) {
                int d = (u.offMask >> i & 1) == 1 ? 0 : u.deciAmp[i];
                // IRSER shows (int) (sqrt(value) * 31 / 200) tenths of an ampere
                hex(s, d == 0 ? 0 : (int) Math.ceil(Math.pow((d + 0.5) * 200 / 31, 2)), 6);
            }
            hex(s, u.offMask, 2);
            hex(s, u.bMask, 2);
            break;
        case '?':
            hex(s, 0, 2);                   // hole A
            hex(s, 0, 2);                   // hole B
            hex(s, 0, 2);                   // line status: bit 0 blackout A, bit 1 blackout B
            hex(s, u.offMask, 2);           // output status
            hex(s, 0, 2);                   // phase shift / 11 degrees
            hex(s, u.thresholdI, 4);
            hex(s, u.blackoutP, 2);
            break;
        case 'V':
            for (int i = 0; i < 20; i++)
                hex(s, i < u.version.length() ? u.version.charAt(i) : ' ', 2);
            break;
        case 'a':
            u.offMask = value(req, 2, 2);
            u.bMask = value(req, 4, 2);
            System.out.println("IRMS " + u.address + ": " + sockets(u));
            return frame(new StringBuilder("a").append((char) ('0' + u.address)), false);
        case 'b':
            u.thresholdI = value(req, 2, 4);
            u.blackoutP = value(req, 6, 2);
            System.out.println("IRMS " + u.address + ": current threshold " + u.thresholdI + ", mains threshold "
                    + u.blackoutP);
            return frame(new StringBuilder("b").append((char) ('0' + u.address)), false);
        case 'n':
            int to = value(req, 2, 2);
            if (units.containsKey(to)) return null;
            units.remove(u.address);
            System.out.println("IRMS " + u.address + ": bus address now " + to);
            u.address = to;
            units.put(to, u);
            return frame(new StringBuilder("n").append((char) ('0' + to)), false);
        case 'r':
            shutdownRestore(u, value(req, 2, 2), value(req, 4, 4), value(req, 8, 4));
            return frame(new StringBuilder("r").append((char) ('0' + u.address)), false);
        default:
            return null;
        }
        return frame(s, true);
    }

    void shutdownRestore(final Unit u, final int mask, final int shut, int restore) {
        final long restoreMillis = (restore & 0x8000) != 0 ? (restore & 0x7FFF) * 60000L : restore * 1000L;
        System.out.println("IRMS " + u.address + ": sockets " + Integer.toHexString(mask) + " off in " + shut
                + " s, on again " + restoreMillis / 1000 + " s later");
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(shut * 1000L);
                    synchronized (IrmsBus.this) {
                        u.offMask |= mask;
                        System.out.println("IRMS " + u.address + ": " + sockets(u));
                    }
                    Thread.sleep(restoreMillis);
                    synchronized (IrmsBus.this) {
                        u.offMask &= ~mask;
                        System.out.println("IRMS " + u.address + ": " + sockets(u));
                    }
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    static String sockets(Unit u) {
        StringBuilder s = new StringBuilder("sockets");
        for (int i = 0; i < 8; i++)
            s.append(' ').append(i + 1).append((u.offMask >> i & 1) == 1 ? " off" : (u.bMask >> i & 1) == 1 ? " B" : " A")
                    .append(i < 7 ? "," : "");
        return s.toString();
    }

    /** The frame with its checksum (the sum of its bytes, 4 hex digits) when it carries values. */
    static byte[] frame(StringBuilder s, boolean checksum) {
        if (checksum) {
            int sum = 0;
            for (int i = 0; i < s.length(); i++)
                sum += s.charAt(i);
            hex(s, sum & 0xFFFF, 4);
        }
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) s.charAt(i);
        return b;
    }

    static void hex(StringBuilder s, int value, int digits) {
        String h = Integer.toHexString(value).toUpperCase();
        while (h.length() < digits)
            h = "0" + h;
        s.append(h.substring(h.length() - digits));
    }

    static int value(byte[] req, int at, int digits) {
        return Integer.parseInt(new String(req, at, digits), 16);
    }
}
