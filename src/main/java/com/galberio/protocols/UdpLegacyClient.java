/*
 * Polls a UPS agent over UDP and also sends it one-shot commands. Every request starts from a
 * fresh 16-byte header with the command in byte 0 and the device number in byte 2. Countdown
 * commands extend that header to 20 bytes, while browse and the IP change go to the broadcast
 * address. The polling loop cycles through identification, device data and status requests and
 * waits for a reply from the configured host. decode then routes each reply by its first byte,
 * either to the display pane when one is set or to the fields of rvu. The socket, the reply buffer
 * data and the failure counter are shared by the loop and the command methods.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;
import com.galberio.data.Gauge;
import com.galberio.graph.StandardPaneInterface;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpLegacyClient extends UpsProtocol implements Runnable {
  public void getInfo(Gauge g) {
  }

  public void getHistory(Gauge g) {
  }

  public void getRemainingBattery() {
  }

  public void setBypass(char status) {
  }

  public void updateTable() {
  }

  public void setRestartAfterDelay(int k) {
  }

  public void getGeneralInfo() {
  }

  public void getCountdown() {
  }

  public void requestFullStatus() {
  }

  public void writeString(int addr, String value) {
  }

  public void writeNum(int addr, int value) {
  }
  /**
   * Only clears the flag, so the loop stops once its current receive and sleep finish.
   */
  public void stopRead() {
    active = false;
  }
  public void setCountdownAndRestore(int powoffsec, int poweron, boolean keepActive) {
    // The header is copied into a longer array and the delays are appended big-endian, so a
    // powoffsec of 300 gives bytes 1 and 44. Send failures, including a socket that has not been
    // created yet, are discarded.
    byte[] copy = code(0x0e), code = new byte[20];
    for (int c = 0; c < copy.length; c++)
      code[c] = copy[c];
    code[16] = (byte) (powoffsec / 256);
    code[17] = (byte) (powoffsec & 0xff);
    code[18] = (byte) (poweron / 256);
    code[19] = (byte) (poweron & 0xFF);
    try {
      DatagramPacket p = new DatagramPacket(code, code.length, InetAddress.
                                            getByName(host), port);
      socket.send(p);
    }
    catch (Exception ex) {
    }

  }

  /**
   * Same frame as setCountdownAndRestore, with bytes 18 and 19 left at zero.
   */
  public void setCountdown(int powoffsec, boolean keepActive) {
    byte[] copy = code(0x0e), code = new byte[20];
    for (int c = 0; c < copy.length; c++)
      code[c] = copy[c];
    code[16] = (byte) (powoffsec / 256);
    code[17] = (byte) (powoffsec & 0xff);

    try {
      DatagramPacket p = new DatagramPacket(code, code.length, InetAddress.
                                            getByName(host), port);
      socket.send(p);
    }
    catch (Exception ex) {
    }

  }

  public boolean isConnected() {
    // Returns true regardless of traffic; link state is reported through pane.comok instead.
    return true;
  }

  /**
   * Runs the polling loop on the calling thread, so this call does not return until stopRead
   * clears active.
   */
  public void start(VirtualUps rvu) {
    this.rvu = rvu;
    try {
      startclient();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  public void getRemainingAutonomy() {
  }

  public void batteryTest(int times) {
    byte[] command = code(0x0f);
    try {
      DatagramPacket p = new DatagramPacket(command, command.length,
                                            InetAddress.getByName(host), port);
      socket.send(p);
    }
    catch (Exception ex2) {
    }
  }

  public void changeIP(byte[] ip) {

    // Command 0x11 followed by up to 14 address bytes; a longer array makes arraycopy throw before
    // anything is sent.
    byte[] command = {
      0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    System.arraycopy(ip, 0, command, 1, ip.length);
    try {
      DatagramPacket p = new DatagramPacket(command, command.length,
                                            InetAddress.
                                            getByName("255.255.255.255"), port);
      socket.send(p);
    }
    catch (Exception ex2) {
    }

  }

  public void getBasicInfo() {
  }

  String host;
  public void setIp(String ip) {
    host = ip;
  }

  public String getIp() {
    return host;
  }

  int port;
  public void setPort(int port) {
    this.port = port;
  }

  public int getPort() {
    return port;
  }

  int device;
  public void setDevice(int device) {
    this.device = device;
  }

  public int getDevice() {
    return device;
  }

  int checktime;
  /**
   * No socket is opened here; startclient or run creates it.
   */
  public UdpLegacyClient(String host, int port, int device,
                         StandardPaneInterface pane, int checktime) {
    this.host = host;
    this.pane = pane;
    this.port = port;
    this.device = device;
    this.checktime = checktime;
  }

  public void run() {
    startclient();
  }

  DatagramSocket socket;
  byte data[];
  void startclient() {
    // Each goclient call ends on an exception. The socket is then closed and a new one is opened
    // on the next pass, with no pause between attempts.
    while (active) {
      goclient();
      if (socket != null) socket.close();
      socket = null;
    }
  }

  /**
   * Counts consecutive failed exchanges and is reset on every reply.
   */
  int timeouts = 0;
  StandardPaneInterface pane;

  boolean active = true;
  void goclient() {
    try {
      socket = new DatagramSocket();
      // Each receive gives up after one second, which throws into the catch below.
      socket.setSoTimeout(1000);
      int i = 0;
      while (active) {

        // i takes the values 1, 2, 0, so the requests repeat in the order identification, device
        // data, status.
        i++;
        i %= 3;
        switch (i) {
          case 0:
            data = requestStatus();
            break;
          case 1:
            data = requestIdentif();
            break;
          case 2:
            data = requestDevData();
        }
        InetAddress target = InetAddress.getByName(host);
        DatagramPacket p = new DatagramPacket(data, data.length,
                                              target,
                                              port), packet2;

        socket.send(p);

        // Replies from any other address are discarded, and each wait still times out after one
        // second.
        do {
          packet2 = new DatagramPacket(new byte[1024], 1024);
          socket.receive(packet2); //ricevi risposta
        }
        while (!target.equals(packet2.getAddress()));
        timeouts = 0;
        data = packet2.getData();
        System.out.println(packet2.getAddress() + ":" + packet2.getPort());
        if (pane != null) pane.comok(true);
        decode();
        // checktime is in seconds, so zero polls as fast as replies arrive.
        Thread.sleep(checktime * 1000);
      }
    }
    catch (Exception ex) {
      // Only the fourth consecutive failure reports a lost link, after which the count restarts;
      // any single failure ends this socket's loop.
      timeouts++;
      if (timeouts >= 4) {
        timeouts = 0;
        if (pane != null) pane.comok(false);
      }
    }
  }

  public void restart() {
    try {
      // Opens a fresh socket with a five-second timeout and reports the link as down.
      socket = new DatagramSocket();
      socket.setSoTimeout(5000);
      if (pane != null)
        pane.comok(false);
    }
    catch (Exception ex3) {
    }
  }


  byte[] requestIdentif()
  {
    return code(1);
  }

  byte[] requestStatus() {
    return code(3);
  }

  byte[] requestDevData() {
    return code(4);
  }

  byte[] requestBrowse() {
    return code(0x10);
  }

  byte[] code(int request) {
    // fixed request header; command goes in byte 0, device in byte 2
    byte[] data = new byte[]
        {
        0, 0, 1, 0, 0, 0, 1, 0,
        0x10, 0, 0, 0, 0, 0, 0, 0
    };
    data[0] = (byte) request;
    data[2] = (byte) device;
    return data;
  }

  public void browse() {
    try {
      data = requestBrowse();
      // Broadcasts the request and takes the first reply from any address. It needs the socket to
      // exist, and only IOException is caught.
      DatagramPacket p = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"),
                                            port), packet2;
      socket.send(p);
      packet2 = new DatagramPacket(new byte[1024], 1024);
      socket.receive(packet2); //ricevi risposta
      timeouts = 0;
      data = packet2.getData();
      System.out.println(packet2.getAddress() + ":" + packet2.getPort());
        if (pane != null) pane.comok(true);
        decode();
    }
    catch (IOException ex1) {
    }

  }

  public void decode() {
    if (pane != null) {
      // Reply byte 0 echoes the request: 1 is identification, 3 is status and anything else is
      // device data. Without a pane, identification and status replies are dropped because their
      // handlers are empty.
      if (data[0] == 1)
        getIdentDataS();
      else if (data[0] == 3)
        getStatusDataS();
      else
        getDevDataS();
    }
    else {
      if (data[0] == 1)
        getIdentData();
      else if (data[0] == 3)
        getStatusData();
      else
        getDevData();
    }
  }

  void getIdentData() {
  }

  void getIdentDataS() {
    // Each range excludes its end index and follows the reply layout.
    pane.setPrtk(getString(data, 122, 134));
    pane.setId(getString(data, 16, 35));
    pane.setSerial(getString(data, 92, 105));
  }

  void getStatusData() {
  }

  void getStatusDataS() {
    System.out.println("ReadyStatus=" + data[16]);
    // Status bits in byte 17 are 1 overload, 2 battery low, 4 on battery, 8 bypass, 32 output off
    // and 64 over temperature.
    pane.upsOn( (data[17] & 32) == 0);

    pane.onLine( (data[17] & 4) == 0);
    pane.onBattery( (data[17] & 4) > 0);
    pane.batteryLow( (data[17] & 2) > 0);
    pane.onBypass( (data[17] & 8) > 0);
    pane.overload( (data[17] & 1) > 0);
    pane.overTemperature( (data[17] & 64) > 0);
    pane.replaceBattery( (data[434] & 1) > 0);
    // Byte 17 is sign-extended before the mask, so 61400 (0xEFD8) reacts to bits 0x08, 0x10, 0x40
    // and 0x80; a status of 0x04 alone raises no alarm.
    pane.alarm( (data[17] & 61400) > 0);
    System.out.println("StatusTxt=" + getString(data, 18, 39));
    System.out.println("CommStatus=" + data[40]);
    System.out.println("CommStatusTxt=" + getString(data, 41, 72));
    System.out.println("TimetoShutdown" + data[80] + data[79]);
    System.out.println("TUPSShutstatus:status=" + data[82] + data[81]);
    System.out.println("TUPSShutstatus:StartBattery=" +
                       getString(data, 83, 107));
    System.out.println("TUPSShutstatus:Batttime=" + data[109] + data[108]);
    System.out.println("TUPSShutstatus:Battcap=" + data[111] + data[110]);
    System.out.println("TUPSShutstatus:TimeonBat=" + data[113] + data[112]);
    System.out.println("TUPSShutstatus:NumACFail=" + data[115] + data[114]);

  }

  void getDevData() {
    rvu.TESTNUMBER = getString(data, 504, 521);
    rvu.UPSMODEL = getString(data, 522, 539);
    rvu.UPSSWVERSION = getString(data, 540, 553);
    System.out.println("Autoconsumption:" +
                       (256 * (data[563] & 255) + (data[562] & 255)));
    // Two-byte fields are little-endian and unsigned, so a low byte of 0xE6 with a high byte of 0
    // gives 230. rvu receives these raw values, without the division by 10 used for the pane.
    rvu.NOMINALPOWERVA = 256 * (data[565] & 255) + (data[564] & 255);
    rvu.NOMINALPOWERW = 256 * (data[567] & 255) + (data[566] & 255);
    rvu.NOMINALBATTVOLT = 256 * (data[569] & 255) + (data[568] & 255);
    rvu.BATTERYNUMBER = 256 * (data[571] & 255) + (data[570] & 255);

    rvu.NOMINALBATTCAP = 256 * (data[353] & 255) + (data[352] & 255);
    rvu.SYSTEMTEMP = 256 * (data[347] & 255) + (data[346] & 255);
    rvu.INPUTVOLTAGE = 256 * (data[267] & 255) + (data[266] & 255);
    rvu.OUTPUTVOLTAGE = 256 * (data[281] & 255) + (data[280] & 255);
    rvu.OUTPUTLOAD = 256 * (data[293] & 255) + (data[292] & 255);
    rvu.BATTERYVOLTAGE = (float)
        (256 * (data[311] & 255) + (data[310] & 255));
    rvu.BATTERYESTTIME = 256 * (data[307] & 255) + (data[306] & 255);
    rvu.BATTERYESTCHARG = 256 * (data[309] & 255) + (data[308] & 255);
    System.out.println("status byte=" + data[17]);
    rvu.OUTPUTFREQUENCY = (float)
        (256 * (data[305] & 255) + (data[304] & 255));
    rvu.INPUTFREQUENCY = (float)
        (256 * (data[279] & 255) + (data[278] & 255));
    rvu.BYPASSFREQUENCY = (float)
        (256 * (data[413] & 255) + (data[412] & 255));
    rvu.BYPASSVOLTAGE = 256 * (data[407] & 255) + (data[406] & 255);
    rvu.BYPASSVOLTAGE2 = 256 * (data[409] & 255) + (data[408] & 255);
    rvu.BYPASSVOLTAGE3 = 256 * (data[411] & 255) + (data[410] & 255);

    rvu.OUTPUTPOWERED = (data[17] & 32) == 0;
    // onBattery or onLine runs only when the on-battery bit differs from the stored BATTERYWORK,
    // so no call is made while the state is unchanged.
    if (rvu.BATTERYWORK != ((data[17] & 4) > 0)) if ((data[17] & 4) > 0) onBattery(); else onLine();
    rvu.BATTERYLOW = (data[17] & 2) > 0;
    rvu.ONBYPASS = (data[17] & 8) > 0;
    rvu.ALARMOVERLOAD = (data[17] & 1) > 0;
    rvu.ALARMTEMPERATUR = (data[17] & 64) > 0;
    rvu.REPLACEBATTERY = (data[434] & 1) > 0;
    rvu.UPSFAILURE = (data[17] & 61400) > 0;
    rvu.UPSLOCK = (data[432] & 4) > 0;
    rvu.OLLI = (data[433] & 4) > 0 ? "LI" : "OL";
  }

  void getDevDataS() {
    pane.upsInputVoltage(256 * (data[267] & 0xff) + (data[266] & 0xff), 0, 0);
    pane.upsOutputVoltage(256 * (data[281] & 0xff) + (data[280] & 0xff), 0, 0);
    pane.upsOutputPercentLoad(256 * (data[293] & 0xff) + (data[292] & 0xff), 0, 0);
    // Voltage and frequencies arrive in tenths, so a raw 500 becomes 50.0.
    pane.upsBatteryVoltage( (256 * (data[311] & 0xff) + (data[310] & 0xff)) / 10f );
    pane.upsEstimatedMinutesRemaining(256 * (data[307] & 0xff) + (data[306] & 0xff));
    pane.upsEstimatedChargeRem(256 * (data[309] & 0xff) + (data[308] & 0xff));
    System.out.println("status byte=" + data[17]);
    pane.upsOutputFrequency( (256 * (data[305] & 0xff) + (data[304] & 0xff)) / 10f );
    pane.upsInputFrequency( (256 * (data[279] & 0xff) + (data[278] & 0xff)) / 10f );
    pane.bypassFrequency( (256 * (data[413] & 0xff) + (data[412] & 0xff)) / 10f );
    pane.bypassVoltage(256 * (data[407] & 0xff) + (data[406] & 0xff),
                       256 * (data[409] & 0xff) + (data[408] & 0xff),
                       256 * (data[411] & 0xff) + (data[410] & 0xff));

    pane.upsOn((data[17] & 0x20 ) == 0 );
    pane.onLine((data[17] & 0x04 ) == 0);
    pane.onBattery( ( data[17] & 0x04 ) > 0);
    pane.batteryLow( ( data[17] & 0x02 ) > 0);
    pane.onBypass( ( data[17] & 0x08 ) > 0);
    pane.overload( ( data[17] & 0x01) > 0);
    pane.overTemperature( ( data[17] & 0x40) > 0);
    pane.replaceBattery( ( data[434] & 0x01) > 0);
    // 0xefd8 is the same mask as 61400 in getStatusDataS.
    pane.alarm( ( data[17] & 0xefd8) > 0);
    pane.lineInteractive( ( data[433] & 0x04 ) > 0 );
    System.out.println("Boost (1)=" + data[666]);
    System.out.println("Buck (1)=" + data[664]);

  }

  void valueCodeInt(int value, int pos) {
    byte msb, lsb;
    // Stores the value little-endian at pos and pos+1, so 300 gives 44 then 1.
    msb = (byte) (value / 256);
    lsb = (byte) (value % 256);
    this.data[pos] = lsb;
    this.data[pos + 1] = msb;
  }

  /**
   * end is exclusive, and zero bytes are skipped rather than ending the string, so padding
   * anywhere in the range disappears.
   */
  String getString(byte[] tx, int start, int end) {
    String out = "";
    for (int k = start; k < end; k++) {
      if (tx[k] != 0)
        out += (char) tx[k];
    }
    return out;
  }
}
