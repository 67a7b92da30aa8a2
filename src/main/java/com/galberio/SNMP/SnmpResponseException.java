/*
 * An exception carrying an SNMP error status and index, with a message that names the status.
 */
package com.galberio.SNMP;

public class SnmpResponseException extends SnmpException {

	public static String[] errorName = { "noError", "tooBig", "noSuchName",
			"badValue", "readOnly", "genErr" };

	public int errorStatus;

	public int errorIndex;

	public SnmpResponseException() {
	}

	public SnmpResponseException(SnmpPdu in) {
		this("SNMP error in response: ", in.errorStatus, in.errorIndex);
	}

	public SnmpResponseException(String context, int errorStatus, int errorIndex) {
		// Status 2 with index 1 gives "...: noSuchName: 1", while an out-of-range status such as 9
		// is printed as "9".
		super(context
				+ " "
				+ (errorStatus >= 0 && errorStatus < errorName.length ? errorName[errorStatus]
						: String.valueOf(errorStatus)) + ": "
				+ String.valueOf(errorIndex));
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
	}
}
