/*
 * Base for serial UPS protocols that send command frames and protect each one with either a
 * four-character additive checksum or a CRC. send stamps the check field into the outgoing frame
 * and clears the ready flag. read then blocks until the reader thread, started by beginRead, marks
 * the reply complete. Both check routines cover bytes 1 through length-6 and store four ASCII
 * characters at positions length-5 to length-2, leaving the first and last byte untouched.
 * Subclasses supply decoding and the integrity check.
 */
package com.galberio.protocols;

import java.io.InputStream;
import java.io.OutputStream;

import gnu.io.SerialPort;

public abstract class RS232ProtocolSPARC extends UpsProtocol {
  SerialPort serialPort;
  OutputStream outputStream;
  InputStream inputStream;
  abstract String decode(byte[] msg);
  /**
   * Hold the most recent frame passed to send and the reply length passed to read.
   */
  byte[] resendCommand;
  int resendResponse;
  public final static int ERROR_SIZE=12;
  public final static byte STX = 0x02;
  public final static byte ETX = 0x03;
  public final static byte ACK = 0x06;
  public final static byte NAK = 0x15;

  /**
   * ASCII digits '0' to '9'; COD has the same value as ZER.
   */
  public final static byte COD = 0x30;
  public final static byte ZER = 0x30;
  public final static byte UNO = 0x31;
  public final static byte DUE = 0x32;
  public final static byte TRE = 0x33;
  public final static byte QUA = 0x34;
  public final static byte CIN = 0x35;
  public final static byte SEI = 0x36;
  public final static byte SET = 0x37;
  public final static byte OTT = 0x38;
  public final static byte NOV = 0x39;

  /**
   * ASCII capital letters, each named by the character it encodes.
   */
  public final static byte A = 0x41;
  public final static byte B = 0x42;
  public final static byte C = 0x43;
  public final static byte D = 0x44;
  public final static byte G = 0x47;
  public final static byte H = 0x48;
  public final static byte I = 0x49;
  public final static byte M = 0x4D;
  public final static byte N = 0x4E;
  public final static byte P = 0x50;
  public final static byte R = 0x52;
  public final static byte S = 0x53;
  public final static byte T = 0x54;

  public void setInOut(InputStream in, OutputStream out){this.inputStream=in;this.outputStream=out;}
  public void stopRead(){
    isRunning=false;
    // Interrupting wakes the reader thread from any sleep or blocking wait that honours
    // interrupts; a failure to close the port is only printed.
    readThread.interrupt();
    try {serialPort.close();} catch (Exception e) {e.printStackTrace();}
  }
  public void beginRead(){
    // new Thread(this) requires this object to be a Runnable, and its run method becomes the
    // reader loop.
    readThread=new Thread(this);
    readThread.start();
  }
  abstract boolean checkIntegrity(byte[] buf);
  /**
   * Holds this object's monitor while polling every 50 ms until readyToSend turns true, so a send
   * from another thread waits until the reply arrives. Any exception, including an interrupt,
   * silently ends the wait.
   */
  public synchronized void read(int n){
    resendResponse=n;
    resetTimeout();
    numToRead=n;
    try{while(readyToSend==false)Thread.sleep(50);}catch(Exception e){}
  }
  synchronized void send(byte messaggio[]){
    resendCommand=messaggio;
    // ERRORCONTRL '1' selects the CRC and any other value selects the additive checksum. The frame
    // must already have room for the four check characters plus one final byte.
    if(rvu.ERRORCONTRL=='1') crc_ccitt(messaggio);
    else checkSum(messaggio);
    // Clearing these before writing lets a following read wait for the new reply. Nothing is
    // written once isRunning is false, though the message is still printed.
    readyToSend=false;
    numToRead=0;
    try{if(isRunning)outputStream.write(messaggio);}catch(Exception e){e.printStackTrace();}
    System.out.println("Invio dati.");
  }

  public int numToRead;

  static void checkSum(byte[] buf) {
    int sum = 0;
    // Adds the bytes unsigned, keeps the low 16 bits and writes them as four lowercase hex digits;
    // for example, a sum of 0x1A3 becomes '0','1','a','3'.
    for (int i = 1; i < buf.length - 5; i++)sum += (int) buf[i] & 0xFF;
    sum &= 0xFFFF;
    String aCheckSum = Integer.toHexString(sum);
    while (aCheckSum.length() < 4){
      aCheckSum = "0" + aCheckSum;}
    buf[buf.length - 5] = (byte) aCheckSum.charAt(0);
    buf[buf.length - 4] = (byte) aCheckSum.charAt(1);
    buf[buf.length - 3] = (byte) aCheckSum.charAt(2);
    buf[buf.length - 2] = (byte) aCheckSum.charAt(3);
  }

   static int crc_ccitt(byte bytes[]){
     int high = 0;
     int temp = 0;
     int crc = 0x5555;int len= bytes.length;//lunghezza totale
     for ( int index = 1 ; index < bytes.length-5 ; index++ ){ // crc calculation without checksum characters
       high = crc;
       // The byte is sign-extended, but the mask keeps only the low eight bits of the xor.
       crc = crc ^ bytes[index];
       crc &= 0xFF;
       temp = crc;
       temp = temp ^ (temp << 4);
       temp &= 0xFF;
       // The state stays within 16 bits, because high>>8 is at most 0xFF, temp<<8 at most 0xFF00
       // and temp<<3 at most 0x7F8.
       crc = (high >> 8);
       crc = crc ^ (temp << 8 ) ^ (temp << 3) ^ (temp >> 4 );
     }
     // Each nibble is offset from '0', so values 10 to 15 become ':' to '?' rather than hex
     // letters.
     bytes[bytes.length -5] = (byte)(0x30 + (crc >> 12));
     bytes[bytes.length -4] = (byte)(0x30 + ((crc >> 8)%0x10));
     bytes[bytes.length -3] = (byte)(0x30 + ((crc >> 4)%0x10));
     bytes[bytes.length -2] = (byte)(0x30 + (crc %0x10));
     return crc;
   }

   static boolean checkcheckSum(byte[] buf) {
     int sum = 0;
     for (int i = 1; i < buf.length - 5; i++)
       sum += (int) buf[i] & 0xFF;
     sum &= 0xFFFF;
     String aCheckSum = Integer.toHexString(sum);
     while (aCheckSum.length() < 4)
       aCheckSum = "0" + aCheckSum;
     // Rebuilds the checksum exactly as checkSum does and rejects the frame at the first character
     // that differs.
     if (buf[buf.length - 5] != (byte) aCheckSum.charAt(0)) return false;
     if (buf[buf.length - 4] != (byte) aCheckSum.charAt(1)) return false;
     if (buf[buf.length - 3] != (byte) aCheckSum.charAt(2)) return false;
     if (buf[buf.length - 2] != (byte) aCheckSum.charAt(3)) return false;
     return true;
   }
   static boolean checkcrc_ccitt(byte bytes[]){
     int high = 0;
     int temp = 0;
     int crc = 0x5555;
     int len = bytes.length;//lunghezza totale
     for (int index = 1; index < bytes.length - 5; index++){ // crc calculation without checksum characters
       high = crc;
       crc = crc ^ bytes[index];
       crc &= 0xFF;
       temp = crc;
       temp = temp ^ (temp << 4);
       temp &= 0xFF;
       crc = (high >> 8);
       crc = crc ^ (temp << 8) ^ (temp << 3) ^ (temp >> 4);
     }
     // Same recomputation as crc_ccitt; the stored characters must match the '0'-offset nibbles.
     if (bytes[bytes.length - 5] != (byte)(0x30 + (crc >> 12)))return false;
     if (bytes[bytes.length - 4] != (byte)(0x30 + ((crc >> 8) % 0x10)))return false;
     if (bytes[bytes.length - 3] != (byte)(0x30 + ((crc >> 4) % 0x10)))return false;
     if (bytes[bytes.length - 2] != (byte)(0x30 + (crc % 0x10)))return false;
     return true;
   }

}
