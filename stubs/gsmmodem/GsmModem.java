/*
 * Stand-in for a GSM modem on a serial line (the device that
 * com.galberio.util.SmsMessager sends text messages through). It opens one end
 * of a pty pair (e.g. made by socat) and answers the AT commands of a modem in
 * text mode:
 *
 *   GsmModem <device> [messages file]
 *
 * AT, ATZ, AT&F, ATE0/ATE1 (echo off/on, on at start), AT+CSCA="centre",
 * AT+CMGF=1 and other AT commands get OK; AT+CMGF=0 (PDU mode) gets ERROR.
 * AT+CMGS="number" gets the "> " prompt; the text that follows, up to Ctrl-Z,
 * is the message: it gets "+CMGS: n" and OK, and is printed and appended to
 * the messages file (default sms.txt) as one line  number <TAB> centre <TAB> text
 * (line breaks of the text written as \n). Ctrl-Z before AT+CMGF=1 gets
 * +CMS ERROR: 302; ESC drops the message.
 */
package gsmmodem;

import java.io.FileWriter;
import java.io.RandomAccessFile;

public class GsmModem {

    static final int CTRL_Z = 26, ESC = 27;

    boolean echo = true, textMode = false;
    String centre = "";
    int sent = 0;

    public static void main(String[] args) throws Exception {
        String file = args.length > 1 ? args[1] : "sms.txt";
        System.out.println("GSM modem on " + args[0] + ", messages to " + file);
        new GsmModem().serve(new RandomAccessFile(args[0], "rw"), file);
    }

    void serve(RandomAccessFile line, String file) throws Exception {
        StringBuilder in = new StringBuilder();
        String number = null; // set while a message is being typed
        int c;
        while ((c = line.read()) >= 0) {
            if (number != null) {
                if (c == CTRL_Z) {
                    if (echo) line.write(c);
                    keep(file, number, in.toString());
                    reply(line, "+CMGS: " + (++sent) + "\r\n\r\nOK");
                    number = null;
                    in.setLength(0);
                } else if (c == ESC) {
                    number = null;
                    in.setLength(0);
                    reply(line, "OK");
                } else {
                    if (echo) line.write(c);
                    if (c == '\r') line.write('\n');
                    in.append((char) c);
                }
                continue;
            }
            if (c == '\n') continue;
            if (echo) line.write(c);
            if (c != '\r') {
                in.append((char) c);
                continue;
            }
            String cmd = in.toString().trim();
            in.setLength(0);
            if (cmd.length() == 0) continue;
            String up = cmd.toUpperCase();
            if (!up.startsWith("AT")) {
                reply(line, "ERROR");
            } else if (up.startsWith("AT+CMGS=")) {
                if (!textMode) {
                    reply(line, "+CMS ERROR: 302");
                } else {
                    number = cmd.substring(8).replace("\"", "").trim();
                    line.write("\r\n> ".getBytes());
                }
            } else if (up.equals("AT+CMGF=0")) {
                reply(line, "ERROR");
            } else {
                if (up.equals("AT+CMGF=1")) textMode = true;
                else if (up.startsWith("AT+CSCA=")) centre = cmd.substring(8).replace("\"", "").trim();
                else if (up.equals("ATE0")) echo = false;
                else if (up.equals("ATE1") || up.equals("ATE")) echo = true;
                else if (up.equals("ATZ") || up.equals("AT&F")) { echo = true; textMode = false; }
                reply(line, "OK");
            }
        }
    }

    void reply(RandomAccessFile line, String answer) throws Exception {
        line.write(("\r\n" + answer + "\r\n").getBytes());
    }

    void keep(String file, String number, String text) throws Exception {
        String entry = number + "\t" + centre + "\t" + text.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
        System.out.println("SMS " + (sent + 1) + ": " + entry);
        FileWriter w = new FileWriter(file, true);
        w.write(entry + "\n");
        w.close();
    }
}
