/*
 * Callback that receives a decoded SNMPv1 trap PDU.
 */
package com.galberio.SNMP;

public interface SnmpTrapListener {
	public void processSnmpTrapV1(SnmpPduTrap pdu);
}
