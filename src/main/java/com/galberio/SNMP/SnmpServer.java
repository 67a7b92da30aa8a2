package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;
import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements SNMP agent
 *  
 */

public class SnmpServer extends Thread implements RielloServer {
	

	// mib address
	final static String UPSMIB = "1.3.6.1.2.1.33.2";
	// Ups port number
	private int port = 161;

	// agent address
	int[] agentAddress = { 0, 0, 0, 0 };

	// VirtualUps object
	VirtualUps rvu;
	
	// setup a Ups instance value
	public void setUPS(VirtualUps rvu) {
		this.rvu = rvu;
	}


	// List of managers, receiving Traps
	public Vector<Peer> manList = new Vector<Peer>();

	/**
	 * This method runs SNMP agent (Thread)
	 */
	public void run() {

		// try to open socket on port and to start waiting for a request from a
		// SNMP manager

		try {
			System.out.println("Starting SNMP agent on port " + port + "...");
			// size in bytes of the buffer
			int bufferLength = 256;
			// instanze of datagramsocket class to accept and to send requests
			DatagramSocket socket = new DatagramSocket(port);
			// in-buffer of bytes
			byte[] inBuffer = new byte[bufferLength];
			while (true) {

				// creates the receiving packet
				DatagramPacket inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
				// waits for a request from manager
				socket.receive(inDatagram);
				// read the request and store the content in buffer
				InetAddress manAddress = inDatagram.getAddress();
				int manPort = inDatagram.getPort();
				Peer manager = new Peer("", manAddress, manPort);
				SessionUNI manConnection = new SessionUNI(socket, manager, inBuffer, inDatagram);
				Asn1Value requestAsn1 = manConnection.receiveRequest(inDatagram);
				SnmpPdu requestPdu = new SnmpPdu();
				// decode the request from BER and store it in SnmpPdu object
				SnmpMessage requestMsg = new SnmpMessage(SMI.PUBLIC, requestPdu);
				SnmpMessage message = requestMsg;
				System.out.println(">>> Request message run() #1# @ SnmpServer.java: " + "'" + requestMsg + "'");
				requestMsg = SnmpMessage.decode(requestAsn1);
				SnmpPdu responsePdu = new SnmpPdu();
				// select the request type to answer
				Varbind[] vb = requestMsg.pdu.getVarbindArray();
				String[] name = new String[vb.length];

				for (int i = 0; i < vb.length; i++) {
					name[i] = UpsMib.getByOid(vb[i].name.content.toString());
				}
				switch (requestMsg.pdu.id) {
				case 160: // get-request
					responsePdu = getRequest(requestMsg, name, vb);
					break;
				case 161: // get-next-request
					responsePdu = getNextRequest(requestMsg, name, vb);
					break;
				case 163: // set-request, with the set community only: another is dropped
					if (!SMI.PRIVATE.equals(requestMsg.community))
						continue;
					responsePdu = setRequest(requestMsg, name, vb);
					break;
				default:
					break;
				}
				// create response message to send to the manager
				SnmpMessage responseMsg = new SnmpMessage(requestMsg.community, responsePdu);
				System.out.println(">>> Request message run() #2# @ SnmpServer.java: " + "'" + requestMsg + "'");

				// encode response message and store it in a packet
				byte[] data = responseMsg.encode().encode();
				// set response packet and send it to the manager
				manConnection.setPacket(data);
				manConnection.send();

			}
		} catch (Exception e) {
			// some error has occurred
			return;
		}
	}


	// param that define UPS manifacturer
	public Object getupsIdentManufacturer() {
		return "Ups Manufacturing srl";
	}

	// param that define UPS model
	public Object getupsIdentModel() {
		return rvu.UPSMODEL;
	}

	// UPS software version
	public Object getupsIdentUPSSoftwareVersion() {
		return rvu.UPSSWVERSION;
	}

	// param defining UPS agent software revision
	public Object getupsIdentAgentSoftwareVersion() {
		return "PowerNETGuardAgent v1.0";
	}

	// Name of UPS
	String name = "Ups Riello";

	// param defining UPS Named Agent assigned to this UPS
	public Object getupsIdentName() {
		return name;
	}

	public void setupsIdentName(Object x) {
		name = (String) x;
	}

	// AttachedDevices
	String attachedDevices = "nothing.";

	// param listing external Agent devices considered attached devices to this
	// UPS
	public Object getupsIdentAttachedDevices() {
		return attachedDevices;
	}

	public void setupsIdentAttachedDevices(Object x) {
		attachedDevices = (String) x;
	}


	long timestampBattery;
	int inputlinebads;


	// param defining Battery status
	public Long getupsBatteryStatus() {
		if (rvu.BATTERYESTTIME == 0)
			return new Long(1);
		else if (configLowBattTime > rvu.BATTERYESTTIME)
			return new Long(3);
		else if (rvu.BATTERYLOW)
			return new Long(4);
		else
			return new Long(2);
	}

	// param defining UPS time on Battery
	public Long getupsSecondsOnBattery() {
		if (rvu.BATTERYWORK == false)
			return new Long(0);

		return new Long((new Date().getTime() - timestampBattery) / 1000);
	}

	// param defining Battery run time remaining based on UPS's remaining
	// capacity, and current UPS load
	public Long getupsEstimatedMinutesRemaining() {
		return new Long(rvu.BATTERYESTTIME);
	}

	// param defining UPS's battery PowerNet-capable Agent charge estimate
	public Long getupsEstimatedChargeRemaining() {
		return new Long(rvu.BATTERYESTCHARG);
	}

	// param defining UPS's present battery voltage
	public Long getupsBatteryVoltage() {
		return new Long((long) (rvu.BATTERYVOLTAGE));
	}

	// param defining UPS's present battery current
	public Long getupsBatteryCurrent() {
		return new Long(rvu.BATTERYCURRENT * 10);
	}

	// param defining UPS's present battery temperature
	public Long getupsBatteryTemperature() {
		return new Long(rvu.BATTERYTEMPER);
	}

	public Long getupsInputLineBads() {
		return new Long(inputlinebads);
	}

	// param defining input number of lines
	public Long getupsInputNumLines() {
		if (rvu.IOCONFIGURATION == '1' || rvu.IOCONFIGURATION == '2')
			return new Long(1);
		return new Long(3);
	}

	// param defining the UPS's present input frequency
	public Long getupsInputFrequency1() {
		return new Long((long) (rvu.INPUTFREQUENCY));
	}

	public Long getupsInputFrequency2() {
		return new Long((long) (rvu.INPUTFREQUENCY));
	}

	public Long getupsInputFrequency3() {
		return new Long((long) (rvu.INPUTFREQUENCY));
	}

	// param defining the UPS's present input voltage
	public Long getupsInputVoltage1() {
		return new Long(rvu.INPUTVOLTAGE);
	}

	public Long getupsInputVoltage2() {
		return new Long(rvu.INPUTVOLTAGE2);
	}

	public Long getupsInputVoltage3() {
		return new Long(rvu.INPUTVOLTAGE3);
	}

	// param defining the UPS's present input current
	public Long getupsInputCurrent1() {
		return new Long(rvu.INPUTCURRENT);
	}

	public Long getupsInputCurrent2() {
		return new Long(rvu.INPUTCURRENT);
	}

	public Long getupsInputCurrent3() {
		return new Long(rvu.INPUTCURRENT);
	}

	// param defining the true input power of the UPS
	public Long getupsInputTruePower1() {
		return new Long(0);
	}

	public Long getupsInputTruePower2() {
		return new Long(0);
	}

	public Long getupsInputTruePower3() {
		return new Long(0);
	}

	// param defining output source
	public Long getupsOutputSource() {
		int s = 0;

		if (rvu.BATTERYWORK)
			s = 5;
		else if (rvu.ONBYPASS)
			s = 4;
		else if (rvu.BOOSTACT)
			s = 6;
		else if (rvu.BUCKACT)
			s = 7;
		else if (rvu.OUTPUTPOWERED)
			s = 3;
		else
			s = 2;

		return new Long(s);
	}

	// param defining output frequency
	public Long getupsOutputFrequency() {
		return new Long((int) (rvu.OUTPUTFREQUENCY));
	}

	// param defining output number of lines
	public Long getupsOutputNumLines() {
		if (rvu.IOCONFIGURATION == '1' || rvu.IOCONFIGURATION == '3')
			return new Long(1);
		return new Long(3);
	}

	// param defining output voltage
	public Long getupsOutputVoltage1() {
		return new Long(rvu.OUTPUTVOLTAGE);
	}

	public Long getupsOutputVoltage2() {
		return new Long(rvu.OUTPUTVOLTAGE2);
	}

	public Long getupsOutputVoltage3() {
		return new Long(rvu.OUTPUTVOLTAGE3);
	}

	// param defining present output current
	public Long getupsOutputCurrent1() {
		return new Long(rvu.OUTPUTCURRENT);
	}

	public Long getupsOutputCurrent2() {
		return new Long(rvu.OUTPUTCURRENT);
	}

	public Long getupsOutputCurrent3() {
		return new Long(rvu.OUTPUTCURRENT);
	}

	// param defining present true output of the UPS power
	public Long getupsOutputPower1() {
		return new Long(rvu.OUTPUTPOWERW);
	}

	public Long getupsOutputPower2() {
		return new Long(rvu.OUTPUTPOWERW);
	}

	public Long getupsOutputPower3() {
		return new Long(rvu.OUTPUTPOWERW);
	}

	// param defining output load
	public Long getupsOutputPercentLoad1() {
		return new Long(rvu.OUTPUTLOAD);
	}

	public Long getupsOutputPercentLoad2() {
		return new Long(rvu.OUTPUTLOAD2);
	}

	public Long getupsOutputPercentLoad3() {
		return new Long(rvu.OUTPUTLOAD3);
	}

	// param defining bypass frequency
	public Long getupsBypassFrequency() {
		return new Long((int) (rvu.BYPASSFREQUENCY));
	}

	// param defining bypass number of lines
	public Long getupsBypassNumLines() {
		return getupsOutputNumLines();
	}

	// param defining bypass voltage
	public Long getupsBypassVoltage1() {
		return new Long(rvu.BYPASSVOLTAGE);
	}

	public Long getupsBypassVoltage2() {
		return new Long(rvu.BYPASSVOLTAGE2);
	}

	public Long getupsBypassVoltage3() {
		return new Long(rvu.BYPASSVOLTAGE3);
	}

	// param defining present bypass current
	public Long getupsBypassCurrent1() {
		return new Long(0);
	}

	public Long getupsBypassCurrent2() {
		return new Long(0);
	}

	public Long getupsBypassCurrent3() {
		return new Long(0);
	}

	// param defining present true bypass power
	public Long getupsBypassPower1() {
		return new Long(0);
	}

	public Long getupsBypassPower2() {
		return new Long(0);
	}

	public Long getupsBypassPower3() {
		return new Long(0);
	}

	// param defining number of present alarms
	public Long getupsAlarmsPresent() {
		return new Long(alarms.size());
	}

	// param defining a description of the alarm
	public String getupsAlarmDescr1() {
		if (alarms.size() < 1)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(0).type;
	}

	public String getupsAlarmDescr2() {
		if (alarms.size() < 2)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(1).type;
	}

	public String getupsAlarmDescr3() {
		if (alarms.size() < 3)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(2).type;
	}

	public String getupsAlarmDescr4() {
		if (alarms.size() < 4)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(3).type;
	}

	public String getupsAlarmDescr5() {
		if (alarms.size() < 5)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(4).type;
	}

	public String getupsAlarmDescr6() {
		if (alarms.size() < 6)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(5).type;
	}

	public String getupsAlarmDescr7() {
		if (alarms.size() < 7)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(6).type;
	}

	public String getupsAlarmDescr8() {
		if (alarms.size() < 8)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(7).type;
	}

	public String getupsAlarmDescr9() {
		if (alarms.size() < 9)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(8).type;
	}

	public String getupsAlarmDescr10() {
		if (alarms.size() < 10)
			return "0.0.0.0.0.0.0.0.0.0.0";
		return "1.3.6.1.2.1.33.1.6.3." + alarms.elementAt(9).type;
	}

	// param defining time an alarm was generated
	public Long getupsAlarmTime1() {
		if (alarms.size() < 1)
			return new Long(0);
		return new Long(alarms.elementAt(0).time);
	}

	public Long getupsAlarmTime2() {
		if (alarms.size() < 2)
			return new Long(0);
		return new Long(alarms.elementAt(1).time);
	}

	public Long getupsAlarmTime3() {
		if (alarms.size() < 3)
			return new Long(0);
		return new Long(alarms.elementAt(2).time);
	}

	public Long getupsAlarmTime4() {
		if (alarms.size() < 4)
			return new Long(0);
		return new Long(alarms.elementAt(3).time);
	}

	public Long getupsAlarmTime5() {
		if (alarms.size() < 5)
			return new Long(0);
		return new Long(alarms.elementAt(4).time);
	}

	public Long getupsAlarmTime6() {
		if (alarms.size() < 6)
			return new Long(0);
		return new Long(alarms.elementAt(5).time);
	}

	public Long getupsAlarmTime7() {
		if (alarms.size() < 7)
			return new Long(0);
		return new Long(alarms.elementAt(6).time);
	}

	public Long getupsAlarmTime8() {
		if (alarms.size() < 8)
			return new Long(0);
		return new Long(alarms.elementAt(7).time);
	}

	public Long getupsAlarmTime9() {
		if (alarms.size() < 9)
			return new Long(0);
		return new Long(alarms.elementAt(8).time);
	}

	public Long getupsAlarmTime10() {
		if (alarms.size() < 10)
			return new Long(0);
		return new Long(alarms.elementAt(9).time);
	}

	// param to set shutdown type
	int shutdowntype = 1;

	public Long getupsShutdownType() {
		return new Long(shutdowntype);
	}

	public void setupsShutdownType(Object type) {
		shutdowntype = (int) ((Long) type).longValue();
	}

	// param defining time delay to wait before shutdown
	int shutdownafterdelay = -1;

	DeathThread dt;

	public Long getupsShutdownAfterDelay() {
		return new Long(shutdownafterdelay);
	}

	public void setupsShutdownAfterDelay(Object delay) {
		// Shutdown UPS after a specified delay
		shutdownafterdelay = (int) ((Long) delay).longValue();
		if (shutdownafterdelay < -1)
			shutdownafterdelay = -1;
		if (shutdownafterdelay == -1)
			return;
		if (dt != null)
			return;
		dt = new DeathThread();
		dt.start();
	}

	// param to set startup after a delay time
	int startupafterdelay = -1;

	public Long getupsStartupAfterDelay() {
		return new Long(startupafterdelay);
	}

	public void setupsStartupAfterDelay(Object delay) {
		startupafterdelay = (int) ((Long) delay).longValue();
		if (startupafterdelay < -1)
			startupafterdelay = -1;
		if (startupafterdelay == -1)
			return;
		if (dt != null)
			return;
		dt = new DeathThread();
		dt.start();
	}

	// param to define duration for reboot
	int rebootwithduration = -1;

	public Long getupsRebootWithDuration() {
		return new Long(rebootwithduration);
	}

	public void setupsRebootWithDuration(Object x) {
		rebootwithduration = (int) ((Long) x).longValue();
		if (rebootwithduration < -1)
			rebootwithduration = -1;
		if (rebootwithduration == -1)
			return;
		if (dt != null)
			return;
		dt = new DeathThread();
		dt.start();
	}

	// set param to restart UPS when halted apart the place
	int autorestart = 2;

	public Long getupsAutoRestart() {
		return new Long(autorestart);
	}

	public void setupsAutoRestart(Object x) {
		autorestart = (int) ((Long) x).longValue();
	}



	public Long getupsInputLineIndex1() {
		return new Long(0);
	}

	public Long getupsInputLineIndex2() {
		return new Long(0);
	}

	public Long getupsInputLineIndex3() {
		return new Long(0);
	}

	public Long getupsOutputLineIndex1() {
		return new Long(0);
	}

	public Long getupsOutputLineIndex2() {
		return new Long(0);
	}

	public Long getupsOutputLineIndex3() {
		return new Long(0);
	}

	public Long getupsBypassLineIndex1() {
		return new Long(0);
	}

	public Long getupsBypassLineIndex2() {
		return new Long(0);
	}

	public Long getupsBypassLineIndex3() {
		return new Long(0);
	}

	public Long getupsAlarmId1() {
		return new Long(0);
	}

	public Long getupsAlarmId2() {
		return new Long(0);
	}

	public Long getupsAlarmId3() {
		return new Long(0);
	}

	public Long getupsAlarmId4() {
		return new Long(0);
	}

	public Long getupsAlarmId5() {
		return new Long(0);
	}

	public Long getupsAlarmId6() {
		return new Long(0);
	}

	public Long getupsAlarmId7() {
		return new Long(0);
	}

	public Long getupsAlarmId8() {
		return new Long(0);
	}

	public Long getupsAlarmId9() {
		return new Long(0);
	}

	public Long getupsConfigInputVoltage() {
		return new Long(0);
	}

	public Long getupsConfigOutputVoltage() {
		return new Long(rvu.NOMINALOUTVOLT);
	}

	public Long getupsConfigInputFreq() {
		return new Long(0);
	}

	public Long getupsConfigOutputFreq() {
		return new Long(rvu.NOMINALOUTFREQ);
	}

	public Long getupsConfigOutputVA() {
		return new Long(rvu.NOMINALPOWERVA);
	}

	public Long getupsConfigOutputPower() {
		return new Long(rvu.NOMINALPOWERW);
	}

	int configLowBattTime = 3;

	public Long getupsConfigLowBattTime() {
		return new Long(configLowBattTime);
	}

	public void setupsConfigLowBattTime(Object x) {
		configLowBattTime = (int) ((Long) x).longValue();
	}

	public Long getupsConfigAudibleStatus() {
		if (rvu.CONFIGBUZZERRID)
			return new Long(1);
		else
			return new Long(2);
	}

	int lowVoltageTransferPoint = 170;

	public Long getupsConfigLowVoltageTransferPoint() {
		return new Long(lowVoltageTransferPoint);
	}

	public void setupsConfigLowVoltageTransferPoint(Object x) {
		lowVoltageTransferPoint = (int) ((Long) x).longValue();
	}

	int highVoltageTransferPoint = 264;

	public Long getupsConfigHighVoltageTransferPoint() {
		return new Long(highVoltageTransferPoint);
	}

	public void setupsConfigHighVoltageTransferPoint(Object x) {
		highVoltageTransferPoint = (int) ((Long) x).longValue();
	}

	

	/**
	 * This method processes a generic request for agent
	 * 
	 * @param requestMsg
	 *            requesting message
	 * @param nameA
	 *            array of the asked methods
	 * @param vb
	 * @return udp response
	 */
	public SnmpPdu getRequest(SnmpMessage requestMsg, String nameA[], Varbind vb[]) {

		Object[] returnValue = new Object[nameA.length];
		int i;

		for (i = 0; i < nameA.length; i++) {
			String name = "get" + nameA[i];
			// "upsBatteryStatus.0" -> getupsBatteryStatus, "upsAlarmDescr.10" -> getupsAlarmDescr10
			name = name.replaceFirst("\\.0$", "").replace(".", "");
			if (nameA[i].equals("non trovato")) {
				SnmpPdu resp = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId, SnmpPdu.NO_SUCH_NAME, i + 1, null);
				Asn1Value vbname = new Asn1Value(6, vb[i].name.content);
				Asn1Value vbvalue = new Asn1Value(2, new Integer(0));
				Varbind vbresp = new Varbind(vbname, vbvalue);
				resp.varbinds.addElement(vbresp);
				return resp;
			} else

				try {

					Method met = this.getClass().getMethod(name);
					returnValue[i] = met.invoke(this);

				} catch (Exception e) {
					e.printStackTrace();
				}

		}


		SnmpPdu response;
		response = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId, SnmpPdu.NO_ERROR, 0, null);

		int[] type = new int[nameA.length];
		for (i = 0; i < nameA.length; i++) {
			type[i] = getType(returnValue[i]);
		}

		for (i = 0; i < nameA.length; i++) {
			Asn1Value vbname = new Asn1Value(6, vb[i].name.content);
			Asn1Value vbvalue = new Asn1Value(type[i], returnValue[i]);
			Varbind vbresp = new Varbind(vbname, vbvalue);
			response.varbinds.addElement(vbresp);
		}
		return response;
	}

	/**
	 * This method processes a generic next index request for agent setup
	 * 
	 * @param requestMsg
	 *            received message
	 * @param nameA
	 *            array with next methods to call
	 * @return udp response
	 */
	public SnmpPdu getNextRequest(SnmpMessage requestMsg, String nameA[], Varbind vb[]) {
		Object[] returnValue = new Object[nameA.length];
		int i;

		String[] nextOid = new String[nameA.length];
		for (i = 0; i < nameA.length; i++) {
			// an OID the MIB doesn't list (a walk's root) goes on from the MIB OID that follows it
			nextOid[i] = nameA[i].equals("non trovato") ? UpsMib.followingOid(vb[i].name.content.toString())
					: UpsMib.nextOid(vb[i].name.content.toString());
			String name = "get" + UpsMib.getByOid(nextOid[i]);
			name = name.replaceFirst("\\.0$", "").replace(".", "");

			try {

				Method met = this.getClass().getMethod(name);
				returnValue[i] = met.invoke(this);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		SnmpPdu response;
		response = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId, SnmpPdu.NO_ERROR, 0, null);
		int[] type = new int[nameA.length];
		for (i = 0; i < nameA.length; i++) {
			type[i] = getType(returnValue[i]);
		}

		for (i = 0; i < nameA.length; i++) {
			Asn1Value vbname = new Asn1Value(6, new OID(nextOid[i]));
			Asn1Value vbvalue = new Asn1Value(type[i], returnValue[i]);
			Varbind vbresp = new Varbind(vbname, vbvalue);
			response.varbinds.addElement(vbresp);
		}
		return response;
	}


	public SnmpPdu setRequest(SnmpMessage requestMsg, String nameA[], Varbind vb[]) {
		Object[] returnValue = new Object[nameA.length];
		int i;
		@SuppressWarnings("unchecked")
		Class[] classi = { new Object().getClass() };
		Object[] par = new Object[vb.length];
		for (i = 0; i < vb.length; i++) {
			par[i] = vb[i].value.content;
		}
		String name;
		name = nameA[0];
		System.out.println(nameA[0]);
		if (name.equals("upsIdentName.0") || name.equals("upsIdentAttachedDevices.0")
				|| name.equals("upsShutdownType.0") || name.equals("upsShutdownAfterDelay.0")
				|| name.equals("upsStartupAfterDelay.0") || name.equals("upsRebootWithDuration.0")
				|| name.equals("upsAutoRestart.0") || name.equals("upsConfigInputVoltage.0")
				|| name.equals("upsConfigInputFreq.0") || name.equals("upsConfigOutputVoltage.0")
				|| name.equals("upsConfigOutputFreq.0") || name.equals("upsConfigLowBattTime.0")
				|| name.equals("upsConfigAudibleStatus.0") || name.equals("upsConfigLowVoltageTransferPoint.0")
				|| name.equals("upsConfigHighVoltageTransferPoint.0")) {

			for (i = 0; i < nameA.length; i++) {
				name = "set" + nameA[i];
				name = name.substring(0, name.length() - 2);

				try {

					@SuppressWarnings("unchecked")
					Method met = this.getClass().getMethod(name, classi);
					met.invoke(this, par[i]);
					returnValue[i] = par[i];

				} catch (Exception e) {
					e.printStackTrace();
					SnmpPdu resp = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId,
							e instanceof NoSuchMethodException ? SnmpPdu.READ_ONLY : SnmpPdu.BAD_VALUE, i + 1, null);
					resp.addVarbind(new Varbind(vb[i].name, Asn1Value.Null));
					return resp;
				}
			}

			SnmpPdu response;
			response = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId, SnmpPdu.NO_ERROR, 0, null);
		
			int[] type = new int[nameA.length];
			for (i = 0; i < nameA.length; i++) {
				type[i] = getType(returnValue[i]);
			}

			for (i = 0; i < nameA.length; i++) {
				Asn1Value vbname = new Asn1Value(6, vb[i].name.content);
				Asn1Value vbvalue = new Asn1Value(type[i], returnValue[i]);
				Varbind vbresp = new Varbind(vbname, vbvalue);
				response.varbinds.addElement(vbresp);
			}
			return response;
		} else {
			SnmpPdu response;
			response = new SnmpPdu(SMI.GET_RESPONSE_ID, requestMsg.pdu.requestId, SnmpPdu.READ_ONLY, 1, null);
			Asn1Value respValue = Asn1Value.Null;
			Asn1Value respName = vb[0].name;
			Varbind respVb = new Varbind(respName, respValue);
			response.addVarbind(respVb);
			return response;
		}

	}

	// method that returns obj var type
	public int getType(Object o) {
		if (o instanceof Long)
			return 2;
		if (o instanceof String)
			return 4;
		return 4;
	}

	/**
	 * This method sends a SNMP v.1 trap
	 * 
	 * @param generic
	 *            RFC 1215 trap type (6 for enterprise)
	 * @param specific
	 *            enterprise specific trap type
	 * @param timeStamp
	 *            time stamp (ms)
	 * @throws Exception
	 *             trap format type
	 */

	public void sendV1Trap(int generic, int specific, int timeStamp) throws Exception {

		// get this agent address from own local IP address
		InetAddress.getLocalHost();
		String localAddress = InetAddress.getLocalHost().getHostAddress();
		// extract the address
		StringTokenizer st = new StringTokenizer(localAddress, ".");
		// store the address in the "values" vector
		Vector<Integer> values = new Vector<Integer>();
		while (st.hasMoreTokens()) {
			try {
				String token = st.nextToken();
				values.addElement(new Integer(token));
			} catch (NumberFormatException e) {
				// don't add any value to the host
			}
		}
		// set the address of the agent
		setAddress(values);

		OID enterprise = new OID(UPSMIB);
		SnmpPduTrap trap = new SnmpPduTrap(enterprise, agentAddress, generic, specific, timeStamp, null);
		// let's send the trap to all the managers in the list
		Enumeration<Peer> e = manList.elements();
		while (e.hasMoreElements()) {
			Peer aManager = (Peer) e.nextElement();
			System.out.println("Spedisco la trap al manager " + aManager.name + "," + aManager.address);
			sendV1Trap(trap, aManager);
		}
	}

	/**
	 * This method sends a SNMP v.1 trap
	 * 
	 * @param trap
	 *            outgoing trap
	 * @param man
	 *            manager destination address
	 */
	private void sendV1Trap(SnmpPduTrap trap, Peer man) {
		try {

			// size in byte of the buffer
			int bufferLength = 256;
			byte[] outBuffer = new byte[bufferLength];

			// instance of datagramsocket class to send the trap
			DatagramSocket socket = new DatagramSocket();

			DatagramPacket datagram = new DatagramPacket(outBuffer, outBuffer.length);

			// construct a new session to send a response to the client
			SessionUNI manConnection = new SessionUNI(socket, man, outBuffer, datagram);

			manConnection.send(trap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAddress(Vector<Integer> values) {
		for (int i = 0; i < values.size(); i++)
			agentAddress[i] = ((Integer) values.elementAt(i)).intValue();
	}

	/**
	 * This method adds a manager to the trap list
	 * 
	 * @param man
	 *            InetAddress/socket port
	 */
	public void addManager(String man, int port) {
		try {
			addManager(new Peer(InetAddress.getByName(man), port));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method adds a manager to the trap list
	 * 
	 * @param man
	 *            peer address
	 */
	public void addManager(Peer man) {
		manList.addElement(man);

	}

	public SnmpServer() {

		this(161);

	}

	public SnmpServer(int port) {
		this.port = port;
		manList = new Vector<Peer>();
	}
	
	// Alarm e il tipo di allarme 
	// i tipi di allarme sono quelli scritti nel vettore alarm
	public void addAlarm(int type) {
		GregorianCalendar calendar = new GregorianCalendar();
		// get current time in terms of UTC milliseconds
		final int time = (int) calendar.getTime().getTime();
		Alarm a = new Alarm(type);
		boolean found = false;
		for (Alarm aux : alarms) {
			if (aux.type == type) {
				found = true;
			}
		}
		// the alarm is already present, so it is ignored
		if (found) {
			return;
		}

		alarms.add(new Alarm(type));

		try {
			if (type != 2) {
				this.sendV1Trap(6, 3, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// secondo quale tipo , rimuove l'allarme , trovandolo secondo l'id
	public void removeAlarm(int t) {
		// ottengo una rappresentazione del tempo
		GregorianCalendar calendar = new GregorianCalendar();
		// ottengo l'ora attuale in ms
		final int time = (int) calendar.getTime().getTime();

		Iterator<Alarm> i = alarms.iterator();
		Alarm a = new Alarm(t);
		boolean found = false;
		while (i.hasNext() && !found) {
			a = (Alarm) i.next();
			if (a.type == t)
				found = true;
			if (found) {
				alarms.remove(a);
				// invia la trap quando
				// si rimuove l'allarme
				try {
					this.sendV1Trap(6, 4, time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// allarme permette di capire di che tipo e
	// generando l'allarme si genera i suoi attributi
	Vector<Alarm> alarms = new Vector<Alarm>();

	class Alarm {
		int type;
		long time;

		Alarm(int t) {
			type = t;// id dell'allarme
			GregorianCalendar calendar = new GregorianCalendar();
			// get current time in terms of UTC milliseconds
			time = calendar.getTime().getTime();
		}

		public boolean equals(Alarm a) {
			return (type == a.type);
		}
	}

	public void onBattery() {
		// ottengo una rappresentazione del tempo
		GregorianCalendar calendar = new GregorianCalendar();
		// ottengo l'ora attuale in ms
		timestampBattery = calendar.getTime().getTime();

		try {
			this.sendV1Trap(6, 1, (int) timestampBattery);
			this.addAlarm(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLine() {
		// ottengo una rappresentazione del tempo
		GregorianCalendar calendar = new GregorianCalendar();
		// ottengo l'ora attuale in ms
		final int time = (int) calendar.getTime().getTime();

		try {
			this.removeAlarm(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param b
	 *            ( true , false )
	 * @param alarmType
	 */

	private void manageAlarm(boolean b, int alarmType) {
		GregorianCalendar calendar = new GregorianCalendar();
		int time = (int) calendar.getTime().getTime();
		try {

			if (b) {
				addAlarm(alarmType);
			} else {
				removeAlarm(alarmType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void upsOn(boolean b) {
		manageAlarm(!b, 15);

	}

	@Override
	public void batteryBad(boolean b) {
		manageAlarm(b, 1);

	}

	@Override
	public void lowBattery(boolean b) {
		manageAlarm(b, 3);

	}

	@Override
	public void depletedBattery(boolean b) {
		manageAlarm(b, 4);

	}

	@Override
	public void overtemperature(boolean b) {
		manageAlarm(b, 5);

	}

	@Override
	public void inputBad(boolean b) {
		manageAlarm(b, 6);

	}

	@Override
	public void outputBad(boolean b) {
		manageAlarm(b, 7);

	}

	@Override
	public void overLoad(boolean b) {
		manageAlarm(b, 8);

	}

	@Override
	public void onBypass(boolean b) {
		manageAlarm(b, 9);

	}

	@Override
	public void bypassBad(boolean b) {
		manageAlarm(b, 10);

	}

	@Override
	public void alarm(boolean b) {

	}

	@Override
	public void commLost(boolean b) {
		manageAlarm(b, 20);

	}

	// counts down the shutdown, startup and reboot delays once per second

	class DeathThread extends Thread {
		public void run() {
			while (true) {
				try {
					if (rebootwithduration > -1) {
						System.out.println("Shutdown ignored!");
					}
					sleep(1000);
					shutdownafterdelay--;
					startupafterdelay--;
					rebootwithduration--;
					if (shutdownafterdelay < -1)
						shutdownafterdelay = -1;
					if (startupafterdelay < -1)
						startupafterdelay = -1;
					if (rebootwithduration < -1)
						rebootwithduration = -1;

					if (shutdownafterdelay == 0) {
						System.out.println("Shutdown ignored!");
					}

					if (startupafterdelay == 0) {
						System.out.println("Startup ignored!");
					}

					if (rebootwithduration == 0) {
						System.out.println("Reboot ignored!");

						// resetto al valore iniziale il rebootwithduration
						// alla ricezione del settaggio cambia , ma poi una
						// volta utilizzato lo reimposto
						rebootwithduration = -1;
					}
				} catch (Exception e) {
					return;
				}

			}
		}
	}

}
