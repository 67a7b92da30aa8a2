/*
 * Checked exception with an optional message; SnmpDecodeException extends it, so catching this
 * covers both.
 */
package com.galberio.SNMP;

@SuppressWarnings("serial")
public class SnmpException extends Exception {
	public SnmpException() {
		super();
	}
	
	public SnmpException(String msg) {
		super(msg);
	}
}
