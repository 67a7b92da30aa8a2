/*
 * Callbacks an SNMP requester invokes for a response, a timeout or an error status, plus access to
 * a boolean alarm array.
 */
package com.galberio.SNMP;

import java.net.InetAddress;

public interface SnmpRespHandler {
	public void processResponse(String host, SnmpMessage pdu, Peer peer);

	public void processTimeout(SnmpMessage pdu, InetAddress addr);

	public void processError(int errorStatus, int errorIndex, InetAddress addr);
	
	public void resetAlarms();
	
	public boolean[] getAlarmsArray();

	public void setAlarmStatusInArray(int index, boolean status);
}
