/*
 * Answers binary UDP requests by building reply frames from the state of registered virtual UPS
 * units. The constructor stores the agent and binds the socket, and addServer registers units.
 * startserver then loops forever, receiving each datagram into the shared buffer b. decode reads
 * the command at offset 0, the device number at offset 2 and the request/response flag at offset
 * 14, swaps b for a built reply that startserver sends back, and only prints responses. Shutdown
 * and battery test commands act only for senders that pass the agent's manager check.
 */
package com.galberio.server;

import Venus.UPSAgent;

import com.galberio.VirtualUps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class RielloUdpLegacyServer implements RielloServer {
	static UPSAgent ua;
	/**
	 * Registered units; device number n in a packet selects the element at index n-1, so the first
	 * unit added answers device 1.
	 */
	Vector<VirtualUps> rvus;
	/**
	 * Stays null if binding fails, which makes startserver return at once.
	 */
	static DatagramSocket socket;
	
	
	public RielloUdpLegacyServer(UPSAgent ua, int udpport) {
		RielloUdpLegacyServer.ua=ua;
		rvus = new Vector<VirtualUps>();
		
		try {
			
			// Binds to the address the local host name resolves to, so only datagrams sent to that
			// address and port arrive.
			socket = new DatagramSocket(udpport, InetAddress.getLocalHost());

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	public void addServer(VirtualUps rvu){
		rvus.addElement(rvu);
	}

	public void startserver() {
		if (rvus.size()==0||socket==null)return;

		while (true) {
			DatagramPacket p;
			// The agent is told false while waiting and true once a datagram has arrived.
			ua.showudp(false);
			try {
				socket.receive((p = new DatagramPacket(new byte[1024], 1024)));
				
				ua.showudp(true);
				b = p.getData();
				b = new byte[(b[8]&0xff)+24];
				// b is the whole 1024-byte receive buffer, so decode reads fixed offsets even past
				// the received length.
				b = p.getData();
				System.out.print(p.getAddress()+ " ");
				// Must be set before decode, whose manager checks read it.
				from = p.getAddress();
				if (decode()){
					// b is now the reply frame built by decode, so its own length is sent, not the
					// request's.
					socket.send(new DatagramPacket(b, b.length, p.getAddress(), p.getPort() ));		
				}

			} catch (Exception e) {

				e.printStackTrace();

			}
		}

	}

	byte[] b;
	// the sender of the packet in decode: only the Acl's managers may command the UPS
	InetAddress from;
	/**
	 * Returns true only when b was replaced by a reply; e.g. b[0]=3, b[2]=1, b[14]=0 builds
	 * setStatusData(0) and returns true, while any request code other than 1, 3 or 16 gets the
	 * device data frame.
	 */
	public boolean decode() {
		int device=b[2]-1;
		if (b[0]==1) System.out.print("GET_IDENTIF");else 
			if (b[0]==3) System.out.print("GET_STATUS");else
				if (b[0]==4) System.out.print("GET_DEVDATA");else
					if (b[0]==14){
						System.out.print("SHUTDOWN");
						// Delay is bytes 16 and 17, high byte first: 0x01, 0x2C gives 256+44=300.
						if (UPSAgent.isManager(ua.managers, from)) ua.localShutdown(((b[16]&0xff)*256)+(b[17]&0xff),rvus.elementAt(device));
					}else
						if (b[0]==15){
							System.out.print("BATTERY_TEST");
							if (UPSAgent.isManager(ua.managers, from)) rvus.elementAt(device).doBatteryTest(0);
						}else System.out.println("UNKNOWN: "+b[0]);


		// Zero marks a request; every built frame sets b[14] to 1, so it reads as a response.
		if (b[14]==0){
			System.out.println( " - REQUEST");
			if (b[0]==1) b= setIdentData(device); else
				if (b[0]==3) b= setStatusData(device); else
					if (b[0]==16) b= setBroadcastData(device); else  b= setDevData(device);

			return true;
		}else{
			System.out.println( " - RESPONSE");
			if (b[0]==1) getIdentData(device); else  if (b[0]==3) getStatusData(device) ;
		}

		return false;

	}
	/**
	 * Ignores device; the template text only sizes and fills the frame, and the first 16 bytes are
	 * then overwritten as the header.
	 */
	static byte[] setBroadcastData(int device) {
		System.out.println("Ricevuto pacchetto broadcast!");
		byte[] b="0000000000000000Talbeno 400 v 0.1 beta           DS80C400 TINIOS                                                        x10.1.10.112         MO4 Example         00123456789012345601GPSER11201RU        Communication ok              Communication ok              0000".getBytes();
		System.out.println(b.length);
	
		
		b[0]=0x10;
		b[1]=0x00;
		b[2]=(byte) 0xff;
		b[3]=(byte) 0xff;
		b[4]=0x00;
		b[5]=0x00;
		b[6]=0x01;
		b[7]=0x00;
		b[8]=(byte) 0xf8;
		b[9]=0x00;
		b[10]=0x00;
		b[11]=0x00;
		b[12]=0x00;
		b[13]=0x00;
		b[14]=0x01;
		b[15]=0x00;
		return b;
	}
	/**
	 * Copies exactly 12 bytes of PRTK, so a shorter PRTK throws, the loop's catch prints it and no
	 * reply is sent.
	 */
	byte[] setIdentData(int device) {
		VirtualUps rvu=rvus.elementAt(device);
		b=new byte[142];
		byte[] prtk=rvu.PRTK.getBytes();
		byte[] name=rvu.NAME.getBytes();
		byte[] ip = "127.0.0.1".getBytes();
		try {
			// Replaces the text fallback with the four raw IPv4 bytes; the fallback is used only
			// if the lookup throws.
			ip=InetAddress.getLocalHost().getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.arraycopy(prtk, 0, b, 122, 12);
		System.arraycopy(name, 0, b, 16, name.length);
		System.arraycopy(ip, 0, b, 36, ip.length);
		b[56]=1;
		b[88]=0xf;
		b[107]=(byte) 255;
		b[106]=(byte) 255;
		b[0]=0x1;
		b[2]=0x1;
		b[6]=0x1;
		b[8]=0x7e;
		b[14]=0x01;

		return b;
	}

	void getIdentData(int device) {
		// Reads bytes 122 to 134 of the received response.
		System.out.println("name:"+getString(b, 122, 135));
	}
	byte[] setStatusData(int device) {
		VirtualUps rvu=rvus.elementAt(device);
		b=new byte[95];
		byte[] status="On Line".getBytes();
		byte[] st="OK".getBytes();
		b[0]=0x03;
		b[2]=0x1;
		b[6]=0x1;
		b[8]=0x4f;
		b[14]=0x01;
		b[16]=0x1;

		// Each flag adds a distinct bit to a zero byte, so += acts as OR: on battery with low
		// battery gives 4+2=6.
		if (!rvu.OUTPUTPOWERED)b[17]+=128;
		if (rvu.BATTERYWORK)b[17]+=4;
		if (rvu.BATTERYLOW)b[17]+=2;
		if (rvu.ONBYPASS)b[17]+=8;
		if (rvu.ALARMOVERLOAD)b[17]+=1;
		if (rvu.ALARMTEMPERATUR)b[17]+=64;




		// The status text is the same whatever the flags say.
		System.arraycopy(status, 0, b, 18, 7);
		System.arraycopy(st, 0, b, 49, 2);

		b[58]=' ';
		b[59]='!';

		b[79]= (byte) 0xff;
		b[80]= (byte) 0xff;
		b[88]=0xf;
		return b;
	}
	/**
	 * Two-byte fields are printed as two decimals joined, high byte first: bytes 1 and 44 print
	 * 144, not 300.
	 */
	void getStatusData(int device) {
		System.out.println("ReadyStatus="+b[16]);
		System.out.println("Status="+b[17]);
		System.out.println("StatusTxt="+getString(b, 18, 39));
		System.out.println("CommStatus="+b[40]);
		System.out.println("CommStatusTxt="+getString(b, 41, 72));
		System.out.println("TimetoShutdown"+b[80]+b[79]);
		System.out.println("TUPSShutstatus:status="+b[82]+b[81]);
		System.out.println("TUPSShutstatus:StartBattery="+getString(b, 83, 107));
		System.out.println("TUPSShutstatus:Batttime="+b[109]+b[108]);
		System.out.println("TUPSShutstatus:Battcap="+b[111]+b[110]);
		System.out.println("TUPSShutstatus:TimeonBat="+b[113]+b[112]);
		System.out.println("TUPSShutstatus:NumACFail="+b[115]+b[114]);
	}




	/**
	 * Numeric fields are written with valueCodeInt at fixed offsets; float readings are truncated
	 * by the int cast.
	 */
	byte[] setDevData(int device) {
		VirtualUps rvu=rvus.elementAt(device);
		b=new byte[1201];
		byte[] statustxt="OK".getBytes();
		byte[] status2txt="On Line".getBytes();
		byte[] softver="SWM002-01-00".getBytes();
		byte[] timet="Tue Jan 23 10:25:13 2001".getBytes();
		byte[] zeros="00000000".getBytes();
		byte[] cod="000000000010462".getBytes();
		byte[] prtk="UHC110053X".getBytes();
		valueCodeInt(rvu.INPUTVOLTAGE,266);
		valueCodeInt(rvu.OUTPUTVOLTAGE,280);
		valueCodeInt(rvu.OUTPUTLOAD,292);
		valueCodeInt((int) rvu.BATTERYVOLTAGE,310);
		valueCodeInt(rvu.BATTERYESTTIME,306);
		valueCodeInt(rvu.BATTERYESTCHARG,308);

		if (!rvu.OUTPUTPOWERED)b[17]+=128;
		if (rvu.BATTERYWORK)b[17]+=4;
		if (rvu.BATTERYLOW)b[17]+=2;
		if (rvu.ONBYPASS)b[17]+=8;
		if (rvu.ALARMOVERLOAD)b[17]+=1;
		if (rvu.ALARMTEMPERATUR)b[17]+=64;
		if (rvu.REPLACEBATTERY)b[434]+=1;

		if (rvu.UPSLOCK)b[432]+=1;
		if (rvu.OLLI.equals("LI"))b[433]+=1;

		if (rvu.BOOSTACT)b[666]=0x1;
		if (rvu.BUCKACT)b[664]=0x1;

		valueCodeInt((int) rvu.OUTPUTFREQUENCY,304);
		valueCodeInt((int) rvu.INPUTFREQUENCY,278);



		System.arraycopy(statustxt, 0, b, 18, 2);
		System.arraycopy(status2txt, 0, b, 82, 7);
		System.arraycopy(timet, 0, b, 52, 24);
		System.arraycopy(softver, 0, b, 540, 12);
		System.arraycopy(zeros, 0, b, 234, 8);
		System.arraycopy(cod, 0, b, 504, 15);
		System.arraycopy(prtk, 0, b, 522, 10);

		b[0]=0x04;
		b[2]=0x1;
		b[6]=0x1;
		b[8]=(byte) 161;
		b[9]=0x4;
		b[14]=0x01;

		b[48]=(byte) 249;
		b[49]=0x4D;
		b[50]=0x6D;
		b[51]=0x3A;

		b[232]=0x4;


		valueCodeInt(rvu.SYSTEMTEMP, 346);
		valueCodeInt(rvu.NOMINALBATTCAP, 352);
		valueCodeInt(rvu.BYPASSVOLTAGE, 406);
		valueCodeInt((int) rvu.BYPASSFREQUENCY, 412);

		b[432]=0x8;

		b[488]=0x1;


		b[496]=(byte) 191;
		b[497]=(byte) 128;
		b[498]=(byte) 128;
		b[499]=(byte) 128;

		b[519]=' ';



		b[555]=0x3;




		b[562]=0x3d;

		valueCodeInt(rvu.AUTOCONSUMPTION, 562);
		// Only 16 bits reach the frame: 70 becomes 70000, stored as 4464.
		valueCodeInt(rvu.NOMINALPOWERVA*1000, 564);
		valueCodeInt(rvu.NOMINALPOWERW*1000, 566);
		valueCodeInt(rvu.NOMINALOUTVOLT, 568);
		valueCodeInt(rvu.BATTERYNUMBER, 570);

		b[580]=1;

		b[664]=0x2;

		return b;
	}
	/**
	 * Stores low byte first: 300 gives b[pos]=44 and b[pos+1]=1.
	 */
	void valueCodeInt(int value, int pos){
		byte msb=(byte)(value/256);
		byte lsb=(byte)(value%256);
		b[pos]=lsb;
		b[pos+1]=msb;
	}
	/**
	 * Start is inclusive and end exclusive; each byte is cast straight to a char.
	 */
	String getString(byte[] b,int start, int end){
		String s="";
		for(int i=start;i<end;i++){
			s=s+(char)b[i];
		}
		return s;
	}



	/**
	 * The event callbacks do nothing; frames read each unit's fields only when a request arrives.
	 */
	@Override
	public void upsOn(boolean status) {
	}



	@Override
	public void onBattery() {
	}



	@Override
	public void onLine() {
	}
	@Override
	public void onBypass(boolean status) {
	}



	@Override
	public void batteryBad(boolean status) {
	}



	@Override
	public void lowBattery(boolean status) {
	}



	@Override
	public void depletedBattery(boolean status) {
	}



	@Override
	public void overtemperature(boolean status) {
	}



	@Override
	public void inputBad(boolean status) {
	}
	@Override
	public void outputBad(boolean status) {
	}
	@Override
	public void overLoad(boolean status) {
	}
	@Override
	public void bypassBad(boolean status) {
	}
	@Override
	public void commLost(boolean status) {
	}
	@Override
	public void alarm(boolean status) {		
	}






}
