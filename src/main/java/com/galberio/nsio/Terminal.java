/*
 * Bridges a port to the console. The constructor opens a Serial with itself as the Protocol, sets
 * up handlers that print to the console, and starts communication. write hands the bytes to the
 * scheduler thread and blocks until that thread's repeated calls to accept have seen a response
 * and printed it.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

/**
 * Simple terminal protocol printing everything received from the port.
 */

public class Terminal extends Protocol
{

 public Terminal(String portname, int bitrate, int databit, int stop, int parity, PrintStream sout)
 {
   try {
  	// A ping time of 20 ms and a timeout of 1 decisecond make each command give up after only a
  	// few 100 ms timer ticks without data.
  	serial = new Serial(portname, bitrate, databit, stop, parity, false, this, sout, 20, 1, false);
        serial.setParams(20, 1, System.out, false);

       	commStatus = new CommStatus() {
               public void batteryDepleted(){}
                   public void batteryNormal(){}
                   public void bypass(){}
                   public void commLost() { System.out.println("Communication lost!"); }
                   public void commResumed() { System.out.println("Communication resumed!"); }
                   public void inverter(){}
                   public void onBattery(){}
                   public void onLine(){}
                   public void upsOverload(){}
                   public void upsNorload(){}
        	};
        messager = new Messager() {
                   public void message(String msg) { System.out.println(msg); }
                };

	serial.startComm();

   } catch (Exception e) { e.printStackTrace(); throw new RuntimeException("Cannot open serial port " + portname, e); }
 }

  /**
   * Returns COMMAND_WAITING while nothing has arrived, so execCommand keeps polling. Any bytes
   * present end the command with 0, which is COMMAND_EXECUTED, even if the read fails.
   */
  public int accept(byte[] command, BufferedInputStream in)
  {
    try {
      if (in.available() == 0)
       return Serial.COMMAND_WAITING;

      byte[] b = new byte[in.available()];
      in.read(b);
      messager.message(new String(b));
    } catch (Exception e) {e.printStackTrace(); }

    return 0;
  }

  public void write(byte[] command) throws Exception
  {
    serial.syncExecute(command);
  }
}
