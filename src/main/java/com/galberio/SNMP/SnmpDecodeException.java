/*
 * Subclass of SnmpException with an optional message, catchable alone or through its checked base
 * type.
 */
package com.galberio.SNMP;

@SuppressWarnings("serial")
public class SnmpDecodeException extends SnmpException {
	public SnmpDecodeException() {
		super();
	}
	
	public SnmpDecodeException(String msg) {
		super(msg);
	}
}
