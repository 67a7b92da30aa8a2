/*
 * Stand-in for a serial plug-and-play device (a UPS that gives its PnP
 * identification, read by com.galberio.nsio.PlugAndPlay and the ProvaPNP test).
 * It opens one end of a pty pair (e.g. made by socat) and, each time a request
 * arrives on it, prints the request and answers its PnP string
 *   ( 0x01 '$' <id> )        (revision 1.0, then the EISA id and product number)
 *
 *   PnpDevice <device> [id=RUP0001]
 *
 * A real device sends the string when the computer raises RTS (with DTR on);
 * a pty carries no modem lines, so here only the request's bytes are seen.
 */
package pnpdevice;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PnpDevice {

    public static void main(String[] args) throws Exception {
        String id = "RUP0001";
        for (int i = 1; i < args.length; i++)
            if (args[i].startsWith("id=")) id = args[i].substring(3);
            else throw new IllegalArgumentException("unknown setting " + args[i]);
        String pnp = "(\001$" + id + ")";
        System.out.println("PnP device on " + args[0] + ": " + id);
        FileInputStream in = new FileInputStream(args[0]);
        FileOutputStream out = new FileOutputStream(args[0]);
        byte[] b = new byte[256];
        while (true) {
            int n = in.read(b);
            if (n < 0) return;
            Thread.sleep(100);                       // the rest of the request
            while (in.available() > 0 && n < b.length) n += in.read(b, n, Math.min(in.available(), b.length - n));
            System.out.println("<- " + new String(b, 0, n, "ISO-8859-1") + "\n-> " + pnp.replace('\001', '.'));
            out.write(pnp.getBytes("ISO-8859-1"));
        }
    }
}
