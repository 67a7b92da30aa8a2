/*
 * Listens on a UDP port, 162 by default, and for each datagram wraps the packet in a SessionUNI,
 * decodes it as an SNMPv1 trap and passes it to every registered listener. When decoding or a
 * listener fails, an alarm name is derived from one raw byte and sent to UPSnmp.ah as an
 * SnmpTreeNode. run() loops forever on its thread, and only a failure to bind the port ends it
 * with a message.
 */
package com.galberio.SNMP;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

public class SnmpEventReportDispatcher implements Runnable{
	
	private int port;
	private Vector<SnmpTrapListener> listeners = new Vector<SnmpTrapListener>();
	
	@Override
	public void run() {
		System.out.println("Starting SNMP Manager/Trap listener on port "+port+"...");
		// 65535 is the largest length a UDP datagram header can express, so no packet is cut
		// short.
		int bufferLength = 65535;
		try {
		DatagramSocket socket = new DatagramSocket(port);
        // One buffer is reused for every packet, and each packet is handled fully before the next
        // receive overwrites it.
        byte[] inBuffer = new byte[bufferLength];
		while(true) {
			try {
	        DatagramPacket inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
	        // Wait for an incoming trap
	        socket.receive(inDatagram);
	        // Extract connection information
	        InetAddress agentAddress = inDatagram.getAddress();
	        int agentPort = inDatagram.getPort();
	        Peer agent = new Peer("", agentAddress, agentPort);
	        // Shares the listening socket and buffer instead of opening its own.
	        SessionUNI agentConnection = new SessionUNI( socket, agent, inBuffer, inDatagram);
	        
			try{
		    // Receive trap ASN.1 encoded
				Asn1Value trapAsn1 = agentConnection.receiveTrap(inDatagram);
		    // Prepare for Trap decoding
		    SnmpPduTrap trapPdu = new SnmpPduTrap();
			// This message is only printed; trapMsg is reassigned from decodeTrap on the next
			// step.
			SnmpMessage trapMsg = new SnmpMessage(SMI.PUBLIC, trapPdu);
			System.out.println(">>> Request message run() @ SnmpEventReportDispatcher.java: '"+trapMsg+"'");
			// Receive and decode Trap
			trapMsg = SnmpMessage.decodeTrap(trapAsn1);
			// Listeners run in registration order, and an exception from one of them also lands in
			// the catch below.
			for(SnmpTrapListener aListener : listeners) {
				aListener.processSnmpTrapV1(trapMsg.pduTrap);
				}
			}
			catch(Exception e){
				// Not a decodable trap: derive the alarm from the raw packet
				String alarm = "blackout";
				// Reads the byte at index 25 of the raw packet: 5 becomes "end blackout", and any
				// value other than 2, 3 or 5 stays "blackout".
				switch (inDatagram.getData()[25]){
				case 2: alarm = "overload"; break;
				case 3: alarm = "end overload"; break;
				case 5: alarm = "end blackout"; break;
				}
				Vector<SnmpTreeNode> nodes = UPSnmp.g.findNodes(agentAddress);
				// The first matching node's name is appended with no separator, for example
				// "overload" followed directly by the node name.
				if (nodes.size()>0)
					alarm = alarm + nodes.firstElement().getName();
				UPSnmp.ah.doActionForAlarm(new SnmpTreeNode( "IRMS "+alarm, "",agentAddress.getHostAddress(), port, port,agentAddress, "", port, port, agentPort,agentPort, agentPort, agentPort, agentPort, agentPort, "", "", 12, "", "", "", "", "", "", "", ""), 50, UPSnmp.g,false);
			}
			} catch(Exception e) {e.printStackTrace();}
		}
		}
		catch(SocketException e) {
			// Only a failure to bind the port gets here, because errors from each packet are
			// caught inside the loop.
			UPSnmp.message("PowerNETGuard", "Failed to initialize SNMP Trap listener!");
			System.err.println("@ SnmpEventReportDispatcher: "+e.toString());
		}
	}
	
	public void addTrapListener(SnmpTrapListener listener) {
		listeners.addElement(listener);
	}
	
	public SnmpEventReportDispatcher() {
		this(162); // Default SNMP Trap Port
	}
	
	public SnmpEventReportDispatcher(int port) {
		this.port = port;
		listeners = new Vector<SnmpTrapListener>();
	}
}
