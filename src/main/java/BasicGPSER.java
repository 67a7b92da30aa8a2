/*
 * Interactive console probe for a device on a serial line: it opens one port, sets the line to
 * 1200 baud, then reads keys from standard input. The keys 'i' and 'n' each send a request byte
 * array and print the reply character by character until the ETX framing byte arrives. The byte
 * constants name framing, handshake, digit and letter bytes for building requests.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

public class BasicGPSER {
    /**
     * STX and ETX are the ASCII start- and end-of-text bytes that frame a reply; ACK and NAK are
     * the ASCII acknowledge and negative-acknowledge bytes.
     */
    public final static byte STX = 0x02;
    public final static byte ETX = 0x03;
    public final static byte ACK = 0x06;
    public final static byte NAK = 0x15;

    /**
     * Each constant holds the ASCII code of the character shown, so SET is '7', byte 0x37; COD and
     * ZER both hold '0'.
     */
    public final static byte COD = '0';
    public final static byte ZER = '0';
    public final static byte UNO = '1';
    public final static byte DUE = '2';
    public final static byte TRE = '3';
    public final static byte QUA = '4';
    public final static byte CIN = '5';
    public final static byte SEI = '6';
    public final static byte SET = '7';
    public final static byte OTT = '8';
    public final static byte NOV = '9';

    public final static byte A = 'A';
    public final static byte B = 'B';
    public final static byte C = 'C';
    public final static byte D = 'D';
    public final static byte G = 'G';
    public final static byte H = 'H';
    public final static byte I = 'I';
    public final static byte M = 'M';
    public final static byte N = 'N';
    public final static byte P = 'P';
    public final static byte R = 'R';
    public final static byte S = 'S';
    public final static byte T = 'T';

    public static void main(String[] args) {
        int c;
        Properties p = System.getProperties();

        p.put("SERIAL_PORT_LIST", "");

        System.setProperties(p);

        InputStream entrada = null;
        OutputStream salida = null;
        try {
            CommPortIdentifier puerto = CommPortIdentifier.getPortIdentifier("");

            // The 2000 ms timeout bounds the wait for the port; if it cannot be opened, open
            // throws and the catch below ends main.
            SerialPort sp = (SerialPort)puerto.open("New serial i/o", 2000);
            // open the port!
            entrada = sp.getInputStream();
            salida = sp.getOutputStream();

            // 1200 baud, 8 data bits, 1 stop bit and parity 0, which is the library's value for no
            // parity.
            sp.setSerialPortParams(1200, 8, 1, 0);

            while (true) {
                // Any other key, including the newline typed after Enter, matches no case and is
                // ignored.
                switch (c = System.in.read()) {
                
                case 'i':
                	System.out.println("");
                	byte[] cmd = new byte[0];
                	salida.write(cmd);

                	// echo the reply up to ETX
                	c = entrada.read();
                	// The ETX byte ends the loop and is itself not printed.
                	while (c != ETX) {
                		System.out.print((char)c);
                		c = entrada.read();
                	}
                	
                	break;
                case 'n':
                	System.out.println("");
                	byte[] cmd2 = new byte[0];
                	salida.write(cmd2);
                	
                	c = entrada.read();
                	while (c != ETX) {
                		System.out.print((char)c);
                		c = entrada.read();
                	}
                	
                	break;
                }
            }
            
        } catch (Exception e) {
            // The loop sits inside the try, so the first exception from lookup, write or read ends
            // the program after the trace.
            e.printStackTrace();
        }
    }
}
