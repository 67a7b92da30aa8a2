package com.galberio.util;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a text message through a GSM modem on a serial port, with AT commands:
 * the init string, the service centre (AT+CSCA), text mode (AT+CMGF=1), then the
 * send string (e.g. AT+CMGS=) with the number, the text and Ctrl-Z.
 */
public class SmsMessager {

	// milliseconds to wait for an answer of the modem, and for the network to take the message
	static final int ANSWER_TIMEOUT=5000;
	static final int SEND_TIMEOUT=60000;

	public static synchronized void sendMessage(String port,String center,String init,String send,String number,String text) {
		SerialPort serialPort=null;
		try {
			System.out.println("Sending SMS to "+number+" through "+port+"...");
			CommPortIdentifier portId=CommPortIdentifier.getPortIdentifier(port);
			serialPort=(SerialPort) portId.open("SmsMessager",2000);
			serialPort.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			InputStream in=serialPort.getInputStream();
			OutputStream out=serialPort.getOutputStream();

			if (!init.equals(""))
				command(in,out,init+"\r","OK",ANSWER_TIMEOUT);
			if (!center.equals(""))
				command(in,out,"AT+CSCA=\""+center+"\"\r","OK",ANSWER_TIMEOUT);
			command(in,out,"AT+CMGF=1\r","OK",ANSWER_TIMEOUT);
			command(in,out,send+"\""+number+"\"\r",">",ANSWER_TIMEOUT);
			String answer=command(in,out,text+(char) 26,"+CMGS",SEND_TIMEOUT);
			System.out.println("SMS sent to "+number+": "+answer.trim());
		} catch (Exception e) {
			System.out.println("SMS to "+number+" not sent: "+e);
		} finally {
			if (serialPort!=null)
				serialPort.close();
		}
	}

	// writes a command and reads the modem's answer until it holds what is expected
	static String command(InputStream in,OutputStream out,String command,String expected,int timeout) throws IOException, InterruptedException {
		// RXTX writes at once, so no flush (a native drain) is needed
		out.write(command.getBytes());
		StringBuffer answer=new StringBuffer();
		long end=System.currentTimeMillis()+timeout;
		while (System.currentTimeMillis()<end) {
			while (in.available()>0)
				answer.append((char) in.read());
			// the answers are lines of their own: echoed text is not taken for one
			String s=answer.toString();
			for (String line : s.split("[\r\n]+")) {
				line=line.trim();
				if (line.equals("ERROR")||line.startsWith("+CMS ERROR")||line.startsWith("+CME ERROR"))
					throw new IOException(command.trim()+" -> "+line);
				if (line.startsWith(expected))
					return s;
			}
			Thread.sleep(50);
		}
		throw new IOException(command.trim()+" -> no answer");
	}
}
