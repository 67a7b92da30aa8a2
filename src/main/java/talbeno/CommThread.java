/*
 * Builds binary UDP requests for port 33000 and parses the replies into the static fields of
 * CRielloData and into a table of browse results. udp_rq_send writes a 16-byte little-endian
 * header plus a six-character version tag and sends it. udp_receive waits briefly for one
 * datagram, decodes the header, checks the password, and passes it to analyze_data. analyze_data
 * switches on the packet type to fill identification, device data, browse entries or error text.
 * All state is static and shared, and the constructor must run first because it opens the socket
 * and allocates every BrowseData slot.
 */
package talbeno;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public class CommThread extends Thread {

   /**
    * Public flag that the shown methods do not read; their console output is unconditional.
    */
   public static final boolean DEBUG = true;

   /**
    * Its six characters are copied as single bytes into request bytes 16 to 21 by udp_rq_send.
    */
   static String UdpCodeVersion = "**0200";

   static final int BUFFER_SIZE = 2000;
   static byte[] data = new byte[BUFFER_SIZE];
   static int datalen;

   /**
    * Receive buffer shared by udp_receive and analyze_data; in_length holds the size of the last
    * datagram, or 0 after a timeout.
    */
   static byte[] in_buffer = new byte[BUFFER_SIZE];
   static int in_length;

   static byte[] out_buffer = new byte[BUFFER_SIZE];
   static int out_length;

   static DatagramSocket active_udp_socket;

   static DatagramPacket outPacket;
   static DatagramPacket inPacket;

   static CRielloData SMDEV;

   /**
    * Header fields of the last reply, decoded little-endian by udp_receive and read by
    * analyze_data.
    */
   static int in_ident;
   static int in_dev;
   static int in_RR;
   static int in_password;

   static long real_time;

   static long last_result;
   static long lastcomtime;
   static long lastrqtime;
   static long last_refresh_delay;
   static long last_refresh;

   /**
    * analyze_data sets ready_status to 1 when device data arrives with RIELLO.CommStatus 0, and
    * clears it when CommStatus ends above 200; ready_udp_data is set after each device-data reply.
    */
   static char ready_status;
   static char ready_udp_data;

   final static byte NUM_OF_RQ = 3;
   byte[] TCIP_RQ = { 1, 3, 4 };
   static byte TCPIP_index;

   public static byte comm_lost;

   final static byte TCPIP_TIMEOUT = 5;
   final static byte MAX_TCPIP_ERROR = 3;
   final static byte TCPIP_INTERVAL = 1;

   static int tcpip_errors;

   public static final int MAX_BROWSE_UPS = 255;

   /**
    * The trailing numbers give each field's byte width in a browse reply, matching the
    * fixed-offset reads in analyze_data case 16.
    */
   public static class TBrowseData {
      public String Version;          //32
      public String Platform;         //72
      public String IPAddress;        //20
      public String Name;             //20
      byte DevType;                   //1
      public byte CommType;           //1
      public String SerialNumber;     //16
      public int DeviceNo;            //2
      public String TypeTxt;          //20
      String CommStatusTxt;           //30
      public String StatusTxt;        //30
      int TimeToShutdown;             //2
      public byte Password;           //1
      byte Reserved;
   }

   /**
    * Parallel to BrowseData: slot i holds the sender address of entry i, and BrowseDataIndex
    * counts the entries accepted so far.
    */
   static String[] BrowseRemoteIPAddress = new String[MAX_BROWSE_UPS];
   public static TBrowseData[] BrowseData = new TBrowseData[MAX_BROWSE_UPS];
   static int BrowseDataIndex;


   static String last_peername;

   public CommThread() {

      try {
         // No port is given, so the socket binds to a free local port, and replies come back to
         // that port.
         active_udp_socket = new DatagramSocket();
      } catch (SocketException se) {
         // On failure the rest of setup is skipped, so SMDEV and the BrowseData slots are left
         // unassigned.
         JOptionPane.showMessageDialog(null, "UDP Port cannot to be opened!");
         return;
      }

      /*--------  Init data -------*/
      String OS = System.getProperty("os.name");
      // Only the first three characters of the OS name are compared, so any name starting with
      // "Win" gets a delay of 1 and every other name gets 3.
      if (OS.substring(0, 3).equals("Win")) {
         last_refresh_delay = 1;
      } else {
         last_refresh_delay = 3;
      }
      last_refresh = 0;
      SMDEV = new CRielloData();

      /*---- Reset browse incoming udp packets ----*/
      for (int i = 0; i < MAX_BROWSE_UPS; i++) {
         // Every slot is allocated here, and resetBrowse and analyze_data assume the slots exist.
         BrowseData[i] = new TBrowseData();
         BrowseData[i].Version = new String();          //32
         BrowseData[i].Platform = new String();         //72
         BrowseData[i].IPAddress = new String();        //20
         BrowseData[i].Name = new String();             //20
         BrowseData[i].DevType = 0;                     //1
         BrowseData[i].CommType = 0;                    //1
         BrowseData[i].SerialNumber = new String();     //16
         BrowseData[i].DeviceNo = 0;                    //2
         BrowseData[i].TypeTxt = new String();          //20
         BrowseData[i].CommStatusTxt = new String();    //30
         BrowseData[i].StatusTxt = new String();        //30
         BrowseData[i].TimeToShutdown = 0;              //2
         BrowseData[i].Password = 0;                    //1
         BrowseData[i].Reserved = 0;
         BrowseRemoteIPAddress[i] = "";
      }
   }


   /*-------------------------------- Send one packet ---------------------*/
   static int udp_rq_send(DatagramSocket socket, short type, String ipAddress, int deviceNo) throws Exception {
      int i;

      if (socket == null) {
         return 9;
      }
      // Clears the 16-byte header so that the unset bytes 4, 5 and 7 to 13 go out as zero.
      for (i = 0; i < 16; i++) {
         out_buffer[i] = 0;
      }
      // Values are split low byte first, for example type 16 with device 0xFFFF gives bytes 10 00
      // FF FF.
      out_buffer[0] = (byte) (type % 256); //LSB
      out_buffer[1] = (byte) (type / 256);  //MSB
      out_buffer[2] = (byte) (deviceNo % 256); //LSB
      out_buffer[3] = (byte) (deviceNo / 256);  //MSB
      out_buffer[6] = 1;

      // Zero in bytes 14 and 15 marks a request, and udp_receive ignores any packet whose bytes 14
      // and 15 are both zero.
      out_buffer[14] = 0;          //Request flag
      out_buffer[15] = 0;

      // With the six version bytes appended after this, every request is 22 bytes long.
      int out_length = 16;

      //Add UDP Code Version
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(0);
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(1);
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(2);
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(3);
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(4);
      out_buffer[out_length++]= (byte)UdpCodeVersion.charAt(5);

      // The list is rebuilt on each call and grows by one entry per interface address when a
      // netmask is configured.
      masks = new ArrayList<InetAddress>();
      for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements();) {
         NetworkInterface netint = nis.nextElement();

         for (Enumeration<InetAddress> inetAddresses = netint.getInetAddresses(); inetAddresses.hasMoreElements();) {
            InetAddress inetAddress = inetAddresses.nextElement();
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
            System.out.println("Network interface: " + networkInterface.getDisplayName());

            // A configured netmask string overrides the per-interface broadcast addresses.
            if (TalbenoManager200.netmask != null) {
               masks.add(InetAddress.getByName(TalbenoManager200.netmask));
            } else {
               // Talbeno Manager 1.0 asks for none: the broadcast address of this interface address
               for (InterfaceAddress ifa : networkInterface.getInterfaceAddresses()) {
                  if (ifa.getAddress().equals(inetAddress) && ifa.getBroadcast() != null) {
                     masks.add(ifa.getBroadcast());
                  }
               }
            }

            InetAddress address = null;
            if (type == 16) { // browse request
               address = InetAddress.getByName("255.255.255.255");
            } else {
               address = InetAddress.getByName(ipAddress);
            }

            /* The packet is sent to every netmask address collected so far, or to the one host asked for */
            for (InetAddress ia: ipAddress.length() > 0 ? Collections.singletonList(InetAddress.getByName(ipAddress)) : masks) {
               // The same out_buffer is reused for every destination, so all copies carry
               // identical bytes.
               outPacket = new DatagramPacket(out_buffer, out_length, ia, 33000);

               System.out.print("\nUDP  : Send REQUEST packet type " + type + " to [" + ipAddress + " - " + deviceNo + " ] ... OK ");
               System.out.print("\n");

               // Hex dump of the packet: index i is printed while i is at most out_length, capped
               // at 25 bytes.
               for (i = 0; i < 25; i++) {
                  if (out_length >= i) {
                     int k = out_buffer[i];
                     if (k < 0) {
                        k += 256;
                     }
                     System.out.print(" " + Integer.toHexString(k));
                  }
               }

               socket.send(outPacket);
            }
         }
      }

      return 0;
   }


   /*-------------------------------- Wait for data ---------------------*/
   static int udp_receive(DatagramSocket socket) throws Exception {
      /*  Activate udp_socket and try to receive data  */
      if (socket == null) {
         return 9;
      }

      try {
         inPacket = new DatagramPacket(in_buffer, BUFFER_SIZE);
         // The short timeout keeps a polling caller from blocking; a timeout and a socket error
         // are both treated as an empty read.
         socket.setSoTimeout(100);
         socket.receive(inPacket);
         in_length = inPacket.getLength();
      } catch (InterruptedIOException e) { //Timeout
         in_length = 0;
      } catch (SocketException e) {
         in_length = 0;
      }

      if (in_length <= 0) {
         return 2;
      }

      // Each two-byte field is low byte first, for example bytes 34 12 decode to 0x1234 = 4660.
      in_ident = BYTE(in_buffer[0]) + 256 * BYTE(in_buffer[1]);
      in_dev = BYTE(in_buffer[2]) + 256 * BYTE(in_buffer[3]);
      in_password = BYTE(in_buffer[12]) + 256 * BYTE(in_buffer[13]);
      in_RR = BYTE(in_buffer[14]) + 256 * BYTE(in_buffer[15]) ;

      InetAddress address = inPacket.getAddress();
      if (address != null) {
         last_peername = address.getHostAddress();
      } else {
         last_peername = "unknow";
      }

      // A zero response flag means another peer's request, which is logged and not parsed.
      if (in_RR == 0) {
         System.out.print("\nUDP  : !!!!! Receive REQUEST from [" + last_peername + "] ... Ignored ! ");
      } else {
         System.out.print("\nUDP  : Receive RESPONSE from [" + last_peername + "] ... OK ");

         // A packet password of 0 skips the check; a nonzero one must equal CRielloData.Password,
         // or the packet is dropped with CommStatus 251 and ErrorPacket 255.
         if (in_password != 0) {
            /*-- Check password --*/
            if (CRielloData.Password != in_password) {
               CRielloData.CommStatus = 251;
               CRielloData.ErrorPacket = 255;
               System.out.print("\nUDP  : Bad UDP password ");
            } else {
               analyze_data(in_ident, in_dev, address);
            }
         } else {
            analyze_data(in_ident, in_dev, address);
         }
         switch (in_ident) {
            case 0:
               System.out.print( "<- RS \n");
               break;

            case 5:
               System.out.print(" <- RS \n");
               GetDirectTCPIPRS();
               break;
         }
      }
      return 0;
   }


   /**
    * Dispatches on the header type and always returns 0; any type except 250, including unlisted
    * ones, ends by clearing tcpip_errors and stamping lastcomtime.
    */
   static int analyze_data(int type, int device, InetAddress address) {
      int i, k, error;
      // Scratch area for one browse text field plus its terminator; the longest field is 72
      // characters.
      char PomTxt[] = new char[250];
      String out_txt;
      String out_txt_net;

      out_txt = "\nHeader-> ID: [" + type + "]   Device: [" + device + "]  Length: [" + in_length + "] \n";

      System.out.print(out_txt);
      for (i = 0; i < 25; i++) {
         if (in_length >= i) {
            k = in_buffer[i];
            if (k < 0) {
               k += 256;
            }
            System.out.print(" " + Integer.toHexString(k));
         }
      }

      // Payload parsing starts right after the 16-byte header.
      k = 16;

      switch (type) {
         case 1:
            System.out.print("\nReceive RS UDP GET_IDENTIF packet ... ");

            // The read offsets follow the lengths of the Remote arrays, so resizing any of them
            // shifts every later field of this packet.
            for (i = 0; i < CRielloData.Remote.Name.length; i++) {
               CRielloData.Remote.Name[i] = (char) in_buffer[k++];
            }

            for (i = 0; i < CRielloData.Remote.IPAddress.length; i++) {
               CRielloData.Remote.IPAddress[i] = (char) in_buffer[k++];
            }

            // Only packets from 143 to 499 bytes long carry a two-byte device number; any other
            // length reads a single signed byte, so 0x80 or above becomes negative.
            if ((in_length >= 113 + 30) && (in_length < 500)) { /* Two-byte device number */
               CRielloData.Remote.DeviceNo = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
               k += 2;
            } else {
               CRielloData.Remote.DeviceNo = in_buffer[k++];
            }
            CRielloData.Remote.Address = in_buffer[k++];

            for (i = 0; i < CRielloData.Remote.TelNumber.length; i++) {
               CRielloData.Remote.TelNumber[i] = (char) in_buffer[k++];
            }

            CRielloData.Remote.DevType = in_buffer[k++];
            CRielloData.Remote.CommType = in_buffer[k++];
            CRielloData.Remote.Type = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
            k += 2;

            // Device types 14 and 21 carry 14 extra bytes before TimeToShutdown, which are
            // skipped.
            switch (CRielloData.Remote.DevType) {
               case 14:
               case 21:
                  k += 14;
                  break;
            }
            CRielloData.Remote.TimeToShutdown = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
            k += 2;
            System.out.print("\n   Received TimeToShutdown is " + CRielloData.Remote.TimeToShutdown + "sec.");
            k += 14; //Reserved 1..14

            for (i = 0; i < CRielloData.Remote.TypeTxt.length; i++) {
               CRielloData.Remote.TypeTxt[i] = (char) in_buffer[k++];
            }

            // The parsed Remote values become the current device settings only here, after the
            // whole packet is read.
            CopyRemote(); /* from remote data to true values */

            break;

         case 3:
            System.out.print("\nReceive RS UDP GET_STATUS packet ... ");
            break;

         case 4:
            System.out.print("\nReceive RS UDP GET_DEVDATA packet ... ");
            // For types 14 and 21 the parsed RIELLO status and texts become the current ones; any
            // other device type is marked 255.
            SMDEV.fillFromBuffer(in_buffer, in_length);

            switch (CRielloData.DevType) {
               case 14:
               case 21:
                  CRielloData.CommStatus = CRielloData.RIELLO.CommStatus;
                  for (i = 0; i < CRielloData.RIELLO.CommStatusTxt.length; i++) {
                     CRielloData.CommStatusTxt[i] = CRielloData.RIELLO.CommStatusTxt[i];
                  }
                  for (i = 0; i < CRielloData.RIELLO.StatusTxt.length; i++) {
                     CRielloData.StatusTxt[i] = CRielloData.RIELLO.StatusTxt[i];
                  }
                  break;

               default:
                  CRielloData.CommStatus = 255;
            }

            /*---- Data OK ----*/
            if (CRielloData.RIELLO.CommStatus == 0) {
               ready_status = 1;
               fill_status();
            }

            /*---- Device not communication ----*/
            if (CRielloData.RIELLO.CommStatus > 200) {
               upravaUPSShutStatus();
            }
            // Set after every device-data reply, even when the status was not OK.
            ready_udp_data = 1;
            break;

         case 7:
            System.out.print("\nReceive RS UDP SET_SHUTDOWN packet ... ");
            break;

         case 14:
            System.out.print("\nReceive RS UDP SET_UPSSHUTDOWN packet ... ");
            break;

         case 15:
            System.out.print("\nReceive RS UDP SET_UPSCOMMAND packet ... ");
            break;

         case 16:
            System.out.print("\nReceive RS UDP GET_BROWSEDATA packet ... ");

            // Replies beyond 255 entries are dropped until resetBrowse empties the table.
            if (BrowseDataIndex < MAX_BROWSE_UPS) {

               /*----------- Version -------------*/
               for (i = 0; i < 32; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[32] = '\0';
               BrowseData[BrowseDataIndex].Version = CRielloData.arrayToString(PomTxt);

               /*----------- Platform -------------*/
               for (i = 0; i < 72; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[72] = '\0';
               BrowseData[BrowseDataIndex].Platform = CRielloData.arrayToString(PomTxt);

               /*----------- Fake IPAddress -------------*/
               for (i = 0; i < 20; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[20] = '\0';
               // The 20 address bytes are read only to keep k aligned; the stored address is the
               // packet's sender.
               BrowseData[BrowseDataIndex].IPAddress = address.getHostAddress();

               /*----------- Name -------------*/
               for (i = 0; i < 20; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[20] = '\0';
               BrowseData[BrowseDataIndex].Name = CRielloData.arrayToString(PomTxt);

               /*----------- DevType -------------*/
               BrowseData[BrowseDataIndex].DevType = in_buffer[k++];

               /*----------- CommType -------------*/
               BrowseData[BrowseDataIndex].CommType = in_buffer[k++];

               /*----------- SerialNumber -------------*/
               for (i = 0; i < 16; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[16] = '\0';
               BrowseData[BrowseDataIndex].SerialNumber = CRielloData.arrayToString(PomTxt);


               /*----------- Device No -------------*/
               BrowseData[BrowseDataIndex].DeviceNo = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
               // With the layout above, the device number sits at bytes 178 and 179, and Password
               // is read last at byte 262.
               k += 2;

               /*----------- Type -------------*/
               for (i = 0; i < 20; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[20] = '\0';
               BrowseData[BrowseDataIndex].TypeTxt = CRielloData.arrayToString(PomTxt);

               /*----------- Comm Status -------------*/
               for (i = 0; i < 30; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[30] = '\0';
               BrowseData[BrowseDataIndex].CommStatusTxt = CRielloData.arrayToString(PomTxt);

               /*----------- Status -------------*/
               for (i = 0; i < 30; i++) {
                  PomTxt[i] = (char) in_buffer[k++];
               }
               PomTxt[30] = '\0';
               BrowseData[BrowseDataIndex].StatusTxt = CRielloData.arrayToString(PomTxt);

               /*----------- TimeToShutdown -------------*/
               BrowseData[BrowseDataIndex].TimeToShutdown = BYTE(in_buffer[k]) + 256 * BYTE(in_buffer[k + 1]);
               k += 2;

               /*----------- Password -------------*/
               BrowseData[BrowseDataIndex].Password = in_buffer[k++];

               /*----------- Remote address -------------*/
               BrowseRemoteIPAddress[BrowseDataIndex] = last_peername;

               // A rejected entry leaves the index unchanged, so the next reply overwrites that
               // slot.
               if (BadBrowseData(BrowseDataIndex) == 0) {
                  BrowseDataIndex++;
               }

            } else {
               System.out.print("\nError: Browse incoming buffer is full! ");
            }
            break;

         case 250:
            // Unlike other fields, the error code is read from bytes 17 and 18, not from byte 16.
            error = BYTE(in_buffer[17]) + 256 * BYTE(in_buffer[18]) ;
            out_txt_net = "\nRS UDP ERROR [" + error + "] : ";
            switch (error) {
               case 0:
                  out_txt_net += "No error";
                  break;
               case 1:
                  out_txt_net += "Bad device number";
                  break;
               case 2:
                  out_txt_net += "Bad device";
                  break;
               case 3:
                  out_txt_net += "Incompatible";
                  break;
               case 4:
                  out_txt_net += "Wrong password";
                  break;
               case 5:
                  out_txt_net += "RQ Lock";
                  break;
               case 6:
                  out_txt_net += "Bad block number";
                  break;
               case 7:
                  out_txt_net += "Bad IP address";
                  break;
               case 8:
                  out_txt_net += "File error";
                  break;

               default:
                  out_txt_net += "Unknow error";
                  break;
            }
            System.out.print(out_txt_net);

            CRielloData.LastCommTime = real_time;
            // Only a status below 200 is replaced, so an earlier 251 password failure keeps its
            // own code and texts.
            if (CRielloData.CommStatus < 200) {
               CRielloData.CommStatus = 255;
               CRielloData.stringToArray(CRielloData.CommStatusTxt, "TCPIP Error");
               CRielloData.stringToArray(CRielloData.StatusTxt, "Communication error!");
            }
            break;


      }
      tcpip_errors = 0;
      lastcomtime = real_time;

      // Any status above 200 marks the data as not ready, whatever the packet type was.
      if (CRielloData.CommStatus > 200) {
         ready_status = 0;
      }

      return 0;
   }


   static int GetDirectTCPIPRS() {

      return 0;
   }


   /**
    * Gives the unsigned value 0 to 255 of a signed byte, for example (byte)0xF0, which is -16,
    * becomes 240.
    */
   static short BYTE(byte data) {
      return (short) BYTE1(data);
   }

   static int BYTE1(byte data) {
      return ((data < 0) ? (data + 256) : data);
   }


   /**
    * When CommStatus is above 200, the UPSShutStatus fields are set to fixed values; otherwise bit
    * value 4 of RIELLO.Status drives the on-battery timing.
    */
   static void upravaUPSShutStatus() {
      if (CRielloData.CommStatus > 200) {
         CRielloData.UPSShutStatus.Status = 32768;
         CRielloData.UPSShutStatus.TimeOnBattery = 0;
         CRielloData.UPSShutStatus.BatCapacity = 255;
         CRielloData.UPSShutStatus.Battime = 0xFFFF;
      } else {
         if ((CRielloData.RIELLO.Status & 4) == 0) { // not on battery
            CRielloData.UPSShutStatus.TimeOnBattery = 0;
            CRielloData.UPSShutStatus.StartBattery = 0L;
         } else {
            // A zero StartBattery marks the first report on battery, which records the start time
            // and counts one AC failure.
            if (CRielloData.UPSShutStatus.StartBattery == 0) {
               CRielloData.UPSShutStatus.StartBattery = real_time;
               CRielloData.UPSShutStatus.NumberOfACFail++;
            }
            // The elapsed time is in real_time units, for example a start of 1000 and a real_time
            // of 1030 give 30.
            CRielloData.UPSShutStatus.TimeOnBattery = (int) (real_time - CRielloData.UPSShutStatus.StartBattery);
         }
      }


   }


   /**
    * Called only for a reply with RIELLO.CommStatus 0; it sets CommStatus to 0 first, so
    * upravaUPSShutStatus takes its battery-timing branch.
    */
   static void fill_status() {
      String real_timet = "";

      CRielloData.ReadyStatus = 1;
      CRielloData.ErrorPacket = 0;
      CRielloData.CommStatus = 0;
      CRielloData.stringToArray(CRielloData.CommStatusTxt, "OK");
      CRielloData.LastCommTime = real_time;
      // The timestamp text is written from an empty string.
      CRielloData.stringToArray(CRielloData.LastCommTimeT, real_timet);

      switch (CRielloData.DevType) {
         case 14:
         case 21:
            for (int i = 0; i < CRielloData.StatusTxt.length; i++) {
               CRielloData.StatusTxt[i] = CRielloData.RIELLO.StatusTxt[i];
            }
            CRielloData.Status = CRielloData.RIELLO.Status;
            break;
         default:
            break;
      }

      upravaUPSShutStatus();

      // Raised after every successful status fill so that readers of CRielloData can detect new
      // data.
      CRielloData.DataChanged = 1;
   }


   /**
    * Node, MapStatus and SerialNumber are copied as they stand in Remote; the identification parse
    * in analyze_data does not fill them.
    */
   static void CopyRemote() {
      for (int i = 0; i < CRielloData.Name.length; i++) {
         CRielloData.Name[i] = CRielloData.Remote.Name[i];
      }
      CRielloData.Address = CRielloData.Remote.Address;
      CRielloData.Node = CRielloData.Remote.Node;
      for (int i = 0; i < CRielloData.IPAddress.length; i++) {
         CRielloData.IPAddress[i] = CRielloData.Remote.IPAddress[i];
      }
      for (int i = 0; i < CRielloData.TelNumber.length; i++) {
         CRielloData.TelNumber[i] = CRielloData.Remote.TelNumber[i];
      }
      CRielloData.DevType = CRielloData.Remote.DevType;
      CRielloData.CommType = CRielloData.Remote.CommType;
      CRielloData.MapStatus = CRielloData.Remote.MapStatus;

      for (int i = 0; i < CRielloData.SerialNumber.length; i++) {
         CRielloData.SerialNumber[i] = CRielloData.Remote.SerialNumber[i];
      }
      CRielloData.DeviceNo = CRielloData.Remote.DeviceNo;
      CRielloData.Type = CRielloData.Remote.Type;

      for (int i = 0; i < CRielloData.TypeTxt.length; i++) {
         CRielloData.TypeTxt[i] = CRielloData.Remote.TypeTxt[i];
      }
   }


   /**
    * Destination list rebuilt by each udp_rq_send call; it is public and holds the addresses of
    * the last send.
    */
   public static ArrayList<InetAddress> masks;
   /**
    * Broadcasts a browse request to every collected mask address and waits 900 ms; replies are
    * stored only when udp_receive reads them, and errors are printed while 0 is still returned.
    */
   static int BrowseRemoteUPS() {
      try {
         udp_rq_send(active_udp_socket, (short) 16, "", 0xFFFF);

         Thread.sleep(900);

      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }


   /**
    * Clears every slot and the entry count, so that the duplicate check in BadBrowseData compares
    * only entries from the new browse.
    */
   static void resetBrowse() {
      for (int i = 0; i < MAX_BROWSE_UPS; i++) {
         BrowseData[i].Version = "";          //32
         BrowseData[i].Platform = "";         //72
         BrowseData[i].IPAddress = "";        //20
         BrowseData[i].Name = "";             //20
         BrowseData[i].DevType = 0;           //1
         BrowseData[i].CommType = 0;          //1
         BrowseData[i].SerialNumber = "";     //16
         BrowseData[i].DeviceNo = 0;          //2
         BrowseData[i].TypeTxt = "";          //20
         BrowseData[i].CommStatusTxt = "";    //30
         BrowseData[i].StatusTxt = "";        //30
         BrowseData[i].TimeToShutdown = 0;    //2
         BrowseData[i].Password = 0;          //1
         BrowseData[i].Reserved = 0;
         BrowseRemoteIPAddress[i] = "";
      }
      BrowseDataIndex = 0;
   }


   /**
    * Returns 0 to accept an entry, or 1 for an empty address, 2 for an empty name, 3 for device 0,
    * 4 for a device type other than 14 or 21, and 99 for a duplicate.
    */
   static int BadBrowseData(int index) {
      if (BrowseData[index].IPAddress.length() == 0) {
         System.out.print("\n\rBrowse - IPAddress is zero !" + "  From:[" + last_peername + "]\n\r");
         return 1;
      }

      if (BrowseData[index].Name.length() == 0) {
         System.out.print("\n\rBrowse - Name is zero !" + "  From:" + BrowseData[index].IPAddress + "\n\r");
         return 2;
      }

      if (BrowseData[index].DeviceNo == 0) {
         System.out.print("\n\rBrowse - DeviceNo is zero !" + "  From:" + BrowseData[index].IPAddress + "\n\r");
         return 3;
      }

      // Only device types 14 and 21 are accepted, the same two that analyze_data parses with the
      // extended layout.
      if ((BrowseData[index].DevType != 21) && (BrowseData[index].DevType != 14)) {
         System.out.println("\n\rBrowse - UPS with old protocol !" + "  From:" + BrowseData[index].IPAddress + " \n\r");
         return 4;
      }

      // Only accepted entries below BrowseDataIndex are scanned, so the entry never matches
      // itself, and a duplicate needs both the same address and the same device number.
      for (int i = 0; i < BrowseDataIndex; i++) {
         if ((BrowseData[i].IPAddress.equals(BrowseData[index].IPAddress)) && (BrowseData[i].DeviceNo == BrowseData[index].DeviceNo)) {
            System.out.print("\n\rBrowse - Duplicate response from " + BrowseData[index].IPAddress + " [" + BrowseData[index].DeviceNo + "]\n\r");
            return 99;
         }
      }

      return 0;
   }


}
