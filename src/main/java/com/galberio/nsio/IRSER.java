/*
 * Builds ASCII-hex command frames for IRMS units, whose first byte is 0x85 plus the unit address,
 * and for a rack unit addressed by 0xD2, then turns their answers into fields of the shared
 * IRMSTools frame (its irms entries and irack). Each builder passes its frame and expected answer
 * length to handleComm, which stores the length in dims under that array instance. The serial
 * driver later calls accept with the same array; accept waits for the echoed command letter plus
 * exactly that many bytes and hands them to decode. getInfo polls one unit with real-time, status
 * and version requests in that order and blanks the unit if any step fails, while commLost marks a
 * silent unit inactive.
 */
package com.galberio.nsio;

import Io.IRMSComponent;
import Io.IRMSTools;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides methods to communicate with IRMS
 *
 */

public class IRSER extends Protocol {

  /**
   * Static, yet assigned on every constructor call, so the last IRSER constructed decides which
   * IRMSTools all instances write into.
   */
  private static IRMSTools frame;

  /**
   * Makes objects used by the communication
   * serialType = 0 opens a normal serial port
   */
  public IRSER(String port, PrintStream log, IRMSTools frame, int serialType) throws SerialException {
    this.frame = frame;
    if (serialType == 0) {
      // This constructor assigns serial only when serialType is 0.
      serial = new Serial(port, 1200, 8, 1, 0, true, this, log, 20, 10, true);
    }
    commStatus = new CommStatus() {

      public void batteryNormal() {
      }

      public void bypass() {
      }

      // Uses the outer addr from the last frame built or accepted: addresses above 7 (the rack
      // byte 0xD2 yields 77) mark irack inactive, others mark irms[addr]. When ignoraTimeout is
      // set, the timeout is swallowed once and the flag is cleared. Clearing realtimeTrue lets
      // getInfo see that the real-time request got no answer.
      public void commLost() {
        System.out.println("Timeout!");
        if (!ignoraTimeout) {
          if (addr > 7) {
            frame.irack.active = false;
          } else {
            frame.irms[addr].active = false;
          }
        } else {
          ignoraTimeout = false;
        }
        aDValue = false;
        realtimeTrue = false;
      }

      public void inverter() {
      }

      public void onBattery() {
      }

      public void upsOverload() {
      }

      public void commResumed() {
      }

      public void upsNorload() {
      }

      public void onLine() {
      }

      public void batteryDepleted() {
      }
    };
  }

  /**
   * decode reads this buffer at fixed offsets; dim must not exceed 200, and the largest length
   * registered here is 74.
   */
  private byte[] bresp = new byte[200];
  private int dim = 0;
  /**
   * Unit index of the last frame built or accepted; commLost uses it to know which unit timed out.
   */
  private int addr = 0;
  // answer length of each command built: IRMSTools builds its commands on the Swing thread
  // while the polling thread's command is on the line
  private Map<byte[], Integer> dims = Collections.synchronizedMap(new WeakHashMap<byte[], Integer>());

  /**
   * Example: realTime(3) sends (byte)0x88, which is -120; (-120 - 0x85) & 127 = 3, while the rack
   * byte 0xD2 gives 77. Because dims is keyed by array identity, the exact array returned to the
   * caller must be the one later passed to accept.
   */
  private void handleComm(byte cmd[], int dim) {
    dims.put(cmd, dim);
    this.dim = dim;
    addr = (cmd[0] - 0x85) & 127;
  }

  /**
   * Requested by the serial Driver
   * Returns 0 when a response was decoded, 1 when more data is needed, 2 to discard
   */
  public int accept(byte req[], BufferedInputStream buffer) {
    // Unboxing the stored length requires req to be an array produced by one of this class's
    // builders; the call also re-points dim and addr at this request.
    int dim = dims.get(req);
    handleComm(req, dim);
    try {
      try {
        // On a repeat call for an unfinished answer, rewinds to where the previous call marked so
        // the scan sees all pending bytes again; a failing reset is ignored.
        if (marked) {
          buffer.reset();
        } else {
          marked = true;
        }
      } catch (Exception e) {
      }
      // Up to 500 bytes can be reread from this mark.
      buffer.mark(500);
      if (buffer.available() == 0) {
        return 1;
      }
      int readByte = 0;
      int j = 0;

      // <START> KEY NUMBER<data> <END>
      boolean found = false;
      //find Start char
      do {
        if (found) {
          break;
        } else if (buffer.read() == req[1]) {
          found = true;
          //j is the number of char from start of buffer to the first char of
          //the response
          readByte = j;
        }
        j++;
        if (buffer.available() == 0) {
          return 1;
        }
      } while (true);

      found = false;
      //find End char
      while (true) {
        if (found) {
          break;
        }
        //remove precedent response. we know the dim
        if (buffer.available() > (dim - 1)) {
          return 2;
        }
        if (buffer.available() == (dim - 1)) {
          found = true;
          //Response is in the Buffer
          buffer.reset();
          marked = false;
          buffer.skip(readByte);
          buffer.read(bresp, 0, dim);
          commStatus.commResumed();
          decode(req, bresp);
          return 0;
        }
        if (buffer.available() < (dim - 1)) {
          return 1;
        }
      }
    } catch (Exception ise) {
      ise.printStackTrace();
      return 2;
    }
    return 0;
  }

  private boolean realtimeTrue;
  public boolean aDValue;

  /**
   * Each syncExecuteOnce must finish before the next one is sent. realtimeTrue is set by decode on
   * a real-time answer and cleared by commLost; the thrown exception only routes control to reset.
   */
  public void getInfo(int adrs) {
    try {
      syncExecuteOnce(realTime(adrs));
      if (realtimeTrue == false) {
        throw new NullPointerException();
      }
      syncExecuteOnce(status(adrs));
      syncExecuteOnce(releaseVersion(adrs));
    } catch (Exception e) {
      reset(adrs);
      return;
    }
  }

  /**
   * Shows unit a as blacked out on both lines, with zeroed readings and no version.
   */
  private void reset(int a) {
    frame.irms[a].blackA = true;
    frame.irms[a].blackB = true;
    frame.irms[a].voutA = 0;
    frame.irms[a].voutB = 0;
    frame.irms[a].freqA = 0;
    frame.irms[a].freqB = 0;
    frame.irms[a].thresholdI = 0;
    frame.irms[a].blackoutP = 0;
    frame.irms[a].version = "";
    frame.irms[a].resetSpine();
  }

  private byte[] check(byte[] in) {
    if (in == null) {
      return null;
    }
    if ((in[0] & 0x80) == 0x80) {
      return null;
    }
    return in;
  }

  /**
   * Chooses the answer layout from the command letter in req[1]. Every field is two ASCII hex
   * characters, with field n starting at risp[2n+2]. Each branch returns an empty string.
   */
  private String decode(byte req[], byte risp[]) {
    int addr = (req[0] - 0x85) & 127;
    if (req[1] == 0x41) {//ADValue
      frame.irack.active = true;
      System.out.println(new String(risp));
      // Rack analog fields 0, 1, 2, 4 and 5 are scaled before storing; for example, field 0 "7F" =
      // 127 gives vline2 = (int)(1.41*127) = 179.
      frame.irack.vline2 = (int) (1.41 * decode1(risp, 0));
      frame.irack.temp2 = (int) (0.4 * decode1(risp, 1));
      frame.irack.vline1 = (int) (1.41 * decode1(risp, 2));
      frame.irack.wet = decode1(risp, 4);
      frame.irack.temp1 = (int) (0.4 * decode1(risp, 5));
      this.aDValue = true;
    } else if (req[1] == 0x3F) {//Status
      // -46 is (byte)0xD2, the rack address byte. Rack status keeps door and smoke in bits 0 and 1
      // of field 0, and the two fans in bits 0 and 1 of field 1.
      if (req[0] == -46) {//Rack status
        System.out.println(new String(risp));
        frame.irack.doorOpen = ((decode1(risp, 0) & 0x01) == 0x01);
        frame.irack.smoke = ((decode1(risp, 0) & 0x02) == 0x02);
        frame.irack.fan1On = ((decode1(risp, 1) & 0x01) == 0x01);
        frame.irack.fan2On = ((decode1(risp, 1) & 0x02) == 0x02);
        frame.irack.shockCounter = decode1(risp, 2);
      } else {
        System.out.println(new String(risp));
        System.out.println("HoleA " + decode1(risp, 0));
        System.out.println("HoleB " + decode1(risp, 1));
        System.out.println("StatusLine " + decode1(risp, 2));
        System.out.println("StatusOut " + decode1(risp, 3));
        System.out.println("Sfasamento " + (decode1(risp, 4) * 11));
        // Field 4 times 11 becomes sfasamento, except that outside service mode a raw value of 1
        // is forced to 0. thresholdI spans fields 5 and 6 through decode2.
        if (frame.service == false && decode1(risp, 4) == 1) {
          frame.irms[addr].sfasamento = 0;
        } else {
          frame.irms[addr].sfasamento = decode1(risp, 4) * 11;
        }
        frame.irms[addr].blackB = (decode1(risp, 2) & 0x02) == 0x02;
        frame.irms[addr].blackA = (decode1(risp, 2) & 0x01) == 0x01;
        setStatus(frame.irms[addr]);
        System.out.println("Threshold I: " + decode2(risp, 5));
        System.out.println("Hole threshold: " + decode1(risp, 7));
        frame.irms[addr].thresholdI = decode2(risp, 5);
        frame.irms[addr].blackoutP = decode1(risp, 7);
        frame.irms[addr].setVisibbile(true);
      }
    } else if (req[1] == 0x56) {//Version
      String s = new String(risp);
      System.out.println(s);
      String v = "";
      // Twenty characters, each built from a hex pair between risp[2] and risp[41], form the
      // version; the rack's 44-byte answer and a unit's 46-byte answer both reach index 41.
      for (int i = 2; i < 42; i += 2) {
        System.out.print((char) (ASCII2hex(risp[i], risp[i + 1])));
        v += (char) (ASCII2hex(risp[i], risp[i + 1]));
      }
      System.out.println("");
      // If indexing irms[addr] throws, the version is stored on irack instead.
      try {
        frame.irms[addr].version = v;
      } catch (Exception e) {
        frame.irack.version = v;
      }
    } else if (req[1] == 0x33) {//Real time
      frame.irms[addr].setVisible(true);
      frame.irms[addr].active = true;
      frame.irms[addr].location = serial.portId.getName();
      System.out.println(new String(risp));
      frame.irms[addr].voutA = (int) (0.12 * decode2(risp, 0));
      frame.irms[addr].voutB = (int) (0.12 * decode2(risp, 2));
      // A zero period field throws ArithmeticException and shows 0; otherwise, for example, field
      // 4 = 5000 gives 250000/5000 = 50.
      try {
        frame.irms[addr].freqA = 250000 / decode2(risp, 4);
      } catch (Exception e) {
        frame.irms[addr].freqA = 0;
      }
      try {
        frame.irms[addr].freqB = 250000 / decode2(risp, 6);
      } catch (Exception e) {
        frame.irms[addr].freqB = 0;
      }
      int active;
      int inSW;
      float deciAmp;
      // Eight outlets: bit i of the pair at risp[66..67] is 0 when outlet i is on, and bit i of
      // risp[68..69] picks line A (0) or B (1). Current comes from field 8+3i, i.e.
      // risp[18+6i..23+6i]; for example, raw 10000 gives sqrt 100, times 31 over 200 = 15.5,
      // truncated to 15 and stored as 1.5.
      for (int i = 0; i < 8; i++) {
        active = (ASCII2hex(risp[66], risp[67]) >> i) & 0x01;
        //active = 0 => spina attiva
        //active = 1 => spina spenta
        inSW = (ASCII2hex(risp[68], risp[69]) >> i) & 0x01;
        //inSW = 0 =>A
        //inSW = 1 =>B
        deciAmp = (float) (int) (Math.sqrt(decode3(risp, 8 + 3 * i)) * 31 / 200);
        // setSpina receives 1 for line A, 2 for line B and 0 for an outlet that is off.
        if (active == 0) {
          frame.irms[addr].setSpina(i, inSW + 1, deciAmp / (float) 10);
        } else {
          frame.irms[addr].setSpina(i, 0, deciAmp / (float) 10);
        }
      }
      this.realtimeTrue = true;
    } else {
      System.out.println(new String(risp));
    }
    return "";
  }

  /**
   * Precedence is blackout A, then blackout B, then a phase shift above 160; for example, field 4
   * = 15 gives 165 and colour 3. statusColor and statusString are always set together.
   */
  private void setStatus(IRMSComponent irms) {
    int sCol = 0;
    if (irms.blackA) {
      sCol = 1;
    } else if (irms.blackB) {
      sCol = 2;
    } else if (irms.sfasamento > 160) {
      sCol = 3;
    }
    irms.statusColor = sCol;
    switch (sCol) {
      case 0:
        irms.statusString = "Input lines OK";
        break;
      case 1:
        irms.statusString = "Blackout A";
        break;
      case 2:
        irms.statusString = "Blackout B";
        break;
      case 3:
        irms.statusString = "Phase shift " + (irms.sfasamento) + "\u00B0";
        break;
    }
  }

  /**
   * Returns a string to send to Rack
   */
  public byte[] adValue() {
    // Rack commands are two bytes, 0xD2 and a letter, with no checksum; 16 is the answer length
    // that accept will wait for.
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) 0xD2;
    ret[1] = 0x41;
    handleComm(ret, 16);
    return ret;
  }

  /**
   * Returns a string to send to Rack
   */
  public byte[] Status() {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) 0xD2;
    ret[1] = 0x3F;
    handleComm(ret, 10);
    return ret;
  }

  /**
   * Returns a string to send to Rack
   */
  public byte[] releaseVersion() {
    int addr = 0x4D;
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) 0xD2;
    ret[1] = 0x56;
    handleComm(ret, 44);
    return ret;
  }

  /**
   * Returns a string to send to Rack
   */
  public byte[] fan1(boolean on) {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) 0xD2;
    // Sends uppercase 'F' when on is false and lowercase 'f' when it is true; the reply is 2
    // bytes.
    char cmd = 0x46; //F
    if (on) {
      cmd = 0x66;//f
    }
    ret[1] = (byte) cmd;
    handleComm(ret, 2);
    return ret;
  }

  /**
   * Returns a string to send to Rack
   */
  public byte[] fan2(boolean on) {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) 0xD2;
    // Same pattern as fan1, using 'G' and 'g'.
    char cmd = 0x47; //G
    if (on) {
      cmd = 0x67;//g
    }
    ret[1] = (byte) cmd;
    handleComm(ret, 2);
    return ret;
  }

  /**
   * Returns a string to send to IRMS
   */
  private byte[] realTime(int addr) {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x33;
    // 74 bytes are needed to reach the outlet bit pairs at risp[66..69].
    handleComm(ret, 74);
    return ret;
  }

  /**
   * Returns a string to send to IRMS
   */
  private byte[] status(int addr) {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x3F;
    handleComm(ret, 22);
    return ret;
  }

  /**
   * Returns a string to send to IRMS
   */
  public byte[] rele(int addr, byte outA, byte outB) {
    // Frame layout: address byte, 'a', outA and outB as two hex characters each, then four
    // checksum characters written by checkSum over the zeroed tail.
    byte[] ret = new byte[2];
    ret = new byte[10];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x61;
    ret[2] = highHex(outA);
    ret[3] = lowHex(outA);
    ret[4] = highHex(outB);
    ret[5] = lowHex(outB);
    ret[6] = 0;
    ret[7] = 0;
    ret[8] = 0;
    ret[9] = 0;
    checkSum(ret);
    System.out.println(new String(ret));
    handleComm(ret, 2);
    // Makes commLost skip the next timeout once, leaving the unit marked active.
    ignoraTimeout = true;
    return ret;
  }

  private boolean ignoraTimeout = false;

  /**
   * Returns a string to send to IRMS
   * sogliaI threshold current
   * blackO blackout percentage
   */
  public byte[] set(int addr, int sogliaI, int blackO) {
    // sogliaI is sent as its low 16 bits in four hex characters and blackO as one byte in two; for
    // example, sogliaI 300 gives "012C".
    byte[] bsogliaI = intHex(sogliaI);
    byte[] ret = new byte[2];
    ret = new byte[12];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x62;
    ret[2] = bsogliaI[0];
    ret[3] = bsogliaI[1];
    ret[4] = bsogliaI[2];
    ret[5] = bsogliaI[3];
    ret[6] = highHex((byte) blackO);
    ret[7] = lowHex((byte) blackO);
    ret[8] = 0;
    ret[9] = 0;
    ret[10] = 0;
    ret[11] = 0;
    checkSum(ret);
    handleComm(ret, 2);
    return ret;
  }

  /**
   * Returns a string to send to IRMS
   * output selects the outputs
   * shutTime is the shutdown time
   * restore is the restore time
   */
  public byte[] shutdownRestore(int addr, byte output, int shutTime, int restore) {

    // Both times are cut to 16 bits. The 16-byte frame holds output at 2..3, shutTime at 4..7,
    // restore at 8..11 and the checksum at 12..15.
    byte[] bshutTime = intHex(shutTime);
    byte[] brestore = intHex(restore);

    byte[] ret = new byte[2];
    ret = new byte[16];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x72;//r
    ret[2] = highHex(output);
    ret[3] = lowHex(output);
    ret[4] = bshutTime[0];
    ret[5] = bshutTime[1];
    ret[6] = bshutTime[2];
    ret[7] = bshutTime[3];
    ret[8] = brestore[0];
    ret[9] = brestore[1];
    ret[10] = brestore[2];
    ret[11] = brestore[3];
    ret[12] = 0;
    ret[13] = 0;
    ret[14] = 0;
    ret[15] = 0;
    checkSum(ret);
    System.out.println(new String(ret));
    handleComm(ret, 2);
    ignoraTimeout = true;
    return ret;
  }

  /**
   * Returns a string to send to IRMS
   */
  private byte[] releaseVersion(int addr) {
    byte[] ret = new byte[2];
    ret = new byte[2];
    ret[0] = (byte) (0x85 + addr);
    ret[1] = 0x56;
    handleComm(ret, 46);
    return ret;
  }

  /**
   * The frame is addressed with the current address, and the new address travels as two hex
   * characters.
   */
  public byte[] setAddress(int actualAddress, byte addr) {
    byte[] ret = new byte[2];
    ret = new byte[8];
    ret[0] = (byte) (0x85 + actualAddress);
    ret[1] = (byte) 'n';
    ret[2] = highHex(addr);
    ret[3] = lowHex(addr);
    ret[4] = 0;
    ret[5] = 0;
    ret[6] = 0;
    ret[7] = 0;
    checkSum(ret);
    System.out.println(new String(ret));
    handleComm(ret, 2);
    return ret;
  }

  /**
   * Field n is the hex pair at msg[2n+2] and msg[2n+3], so fields skip the first two bytes of the
   * answer.
   */
  private int decode1(byte[] msg, int addr) {
    addr *= 2;
    addr += 2;
    return ASCII2hex(msg[addr], msg[addr + 1]);

  }

  /**
   * Reads two consecutive fields as a big-endian 16-bit value; for example, "01" then "2C" gives
   * 300.
   */
  private int decode2(byte[] msg, int addr) {
    addr *= 2;
    addr += 2;
    return ASCII2hex(msg[addr], msg[addr + 1]) * 256 + ASCII2hex(msg[addr + 2], msg[addr + 3]);
  }

  /**
   * Reads three consecutive fields as a big-endian 24-bit value.
   */
  private int decode3(byte[] msg, int addr) {
    addr *= 2;
    addr += 2;
    return ASCII2hex(msg[addr], msg[addr + 1]) * 256 * 256 + ASCII2hex(msg[addr + 2],
        msg[addr + 3]) * 256 + ASCII2hex(msg[addr + 4], msg[addr + 5]);
  }

  /**
   * Expects uppercase hex digits: 'A'..'F' lose 0x37 to become 10..15 and digits lose 0x30; for
   * example, '3','F' gives 63.
   */
  private int ASCII2hex(byte c1, byte c2) {
    if (((int) c1) >= ((int) 'A')) {
      c1 -= 0x37;
    } else {
      c1 -= 0x30;
    }
    if (((int) c2) >= ((int) 'A')) {
      c2 -= 0x37;
    } else {
      c2 -= 0x30;
    }
    return ((int) (c1 * 0x10 + c2));
  }

  /**
   * Converts an hex number to its ASCII representation
   */
  private byte hex2ASCII(byte i) {
    // Only 0x3A..0x3F, which lowHex yields for nibbles 10..15, are changed to 'A'..'F'; every
    // other byte passes through unchanged.
    switch (i) {
      case 0x3a:
        return (byte) 0x41;
      case 0x3b:
        return (byte) 0x42;
      case 0x3c:
        return (byte) 0x43;
      case 0x3d:
        return (byte) 0x44;
      case 0x3e:
        return (byte) 0x45;
      case 0x3f:
        return (byte) 0x46;
      default:
        return i;
    }
  }

  private byte lowHex(byte b) {
    b &= 0x0F;
    b |= 0x30;
    return hex2ASCII(b);
  }

  private byte highHex(byte b) {
    // The shift works on the sign-extended value, but lowHex masks the nibble: 0xA5 (-91) >> 4 =
    // -6, masked to 0xA, giving 'A'.
    b >>= 4;
    return lowHex(b);
  }

  private byte[] intHex(int intt) {
    byte[] r = new byte[4];
    // Only the low 16 bits are kept; for example, 70000 is 0x11170, which becomes "1170".
    String ex = Integer.toHexString(intt & 0xFFFF);
    while (ex.length() < 4) {
      ex = "0" + ex;
    }
    ex = ex.toUpperCase();
    r[0] = hex2ASCII((byte) ex.charAt(0));
    r[1] = hex2ASCII((byte) ex.charAt(1));
    r[2] = hex2ASCII((byte) ex.charAt(2));
    r[3] = hex2ASCII((byte) ex.charAt(3));
    return r;
  }

  private void checkSum(byte[] b) {
    int sum = 0;
    // Sums every byte except the last. The builders leave the checksum slots zero, so only header
    // and payload count; for example, setAddress(0, (byte)1) sums 0x85+0x6E+0x30+0x31 = 0x154,
    // written as "0154".
    for (int i = 0; i < b.length - 1; i++) {
      sum += b[i] & 0xFF;
    }
    String ex = Integer.toHexString(sum & 0xFFFF);
    ex = ex.toUpperCase();
    while (ex.length() < 4) {
      ex = "0" + ex;
    }
    b[b.length - 4] = hex2ASCII((byte) ex.charAt(0));
    b[b.length - 3] = hex2ASCII((byte) ex.charAt(1));
    b[b.length - 2] = hex2ASCII((byte) ex.charAt(2));
    b[b.length - 1] = hex2ASCII((byte) ex.charAt(3));
  }

}
