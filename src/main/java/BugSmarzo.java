/*
 * Opens a serial port at 1200 baud, 8 data bits, one stop bit, no parity, with RTS raised, then
 * every 500 ms writes a byte array to it and prints a running counter, forever. The work runs in
 * run() on a separate thread started from main. A setup failure prints its trace and returns
 * before the loop starts. A failure inside the loop is printed, and the loop goes on.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.util.Properties;
import java.util.Vector;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

public class BugSmarzo implements Runnable {
    public final static byte STX = 0x02;
    public final static byte ETX = 0x03;
    
    DatagramSocket socket;
    Vector threadList = new Vector();
    byte buffer[] = new byte[20];

    public static void main(String argv[]) {
        Thread t = new Thread(new BugSmarzo());
        t.start();
    }
    
    public void run() {
        String comPort = "";

        System.out.println("Initializing serial port "+comPort+"...");

        Properties p = System.getProperties();
        p.put( "SERIAL_PORT_LIST", comPort );

        System.setProperties( p );

        OutputStream output = null;
    	try {
	            CommPortIdentifier puerto = CommPortIdentifier.getPortIdentifier(comPort);
	
	            SerialPort sp = (SerialPort)puerto.open("New serial i/o", 2000);
	            // open the port!
	            sp.getInputStream();
	            output = sp.getOutputStream();
	
	            sp.setSerialPortParams(1200, 8, 1, 0);
	            // RTS is raised once, after the line parameters, and is not changed again by the
	            // loop.
	            sp.setRTS(true);
    	} catch (NoSuchPortException e) {
    		e.printStackTrace(); return;
		} catch (PortInUseException e) {
			e.printStackTrace(); return;
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace(); return;
		} catch (IOException e) {
			e.printStackTrace(); return;
        }

        // counter rises only after both the write and the print succeed, so a failed write is not
        // counted.
        int counter=0;
        for (;;) {
            // ogni 500 millisecondi
            try {
                // The sleep comes before the write, so the first write happens about 500 ms after
                // setup.
                Thread.sleep(500);
                output.write(new byte[]{});
                System.out.println(counter+new String(new byte[]{}));
                counter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
