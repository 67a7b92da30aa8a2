/*
 * Models an SNMPv1 request or response PDU: a tag, a request id, an error status and index, and a
 * list of Varbinds. encode writes a tagged four-element ASN.1 sequence whose last item holds the
 * encoded varbinds. decode reads the same four positions and rebuilds the varbinds through
 * Varbind.decodeSequence.
 */
package com.galberio.SNMP;

import java.util.Enumeration;
import java.util.Vector;

public class SnmpPdu {

	/**
	 * Error-status codes run from 0 to 5, and each value indexes its name in
	 * SnmpResponseException.errorName.
	 */
	public static final int NO_ERROR = 0;

	public static final int TOO_BIG = 1;

	public static final int NO_SUCH_NAME = 2;

	public static final int BAD_VALUE = 3;

	public static final int READ_ONLY = 4;

	public static final int GEN_ERR = 5;

	public int id = 0xA0;

	public int requestId = 0;

	public int errorStatus = NO_ERROR;

	public int errorIndex = 0;

	public Vector<Varbind> varbinds;

	/** Creates a new instance of Pdu */
	public SnmpPdu(int id, int requestId, int errorStatus, int errorIndex,
			Vector<Object> vb) {
		this.id = id;
		this.requestId = requestId;
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
		varbinds = new Vector<Varbind>();
		addVarbinds(vb);
	}

	public SnmpPdu(int id, int requestId, Vector vb) {
		this(id, requestId, NO_ERROR, 0, vb);
	}

	public SnmpPdu(int id, int requestId) {
		this(id, requestId, NO_ERROR, 0, null);
	}

	public SnmpPdu(int id) {
		this(id, 0);
		// Replaces the 0 set by the delegated constructor with the next value of the shared
		// counter.
		requestId = uniqeId();
	}

	/**
	 * Leaves varbinds null, so getVarbindArray returns null and the add methods must not be called
	 * until varbinds is set.
	 */
	public SnmpPdu() {
	}

	/**
	 * This counter is shared by every SnmpPdu; ids start at 1 and rise by one with each uniqeId
	 * call.
	 */
	private static int lastId = 0;

	public int uniqeId() {
		return ++lastId;
	}

	public void addVarbind(Object v) {
		if (v == null) {
			return;
		}
		varbinds.addElement(new Varbind(v));
	}

	public void addVarbinds(Object[] v) {
		if (v == null) {
			return;
		}
		for (int i = 0; i < v.length; i++) {
			addVarbind(v[i]);
		}
	}

	public void addVarbinds(Vector<Object> v) {
		if (v == null) {
			return;
		}
		for (Enumeration<Object> e = v.elements(); e.hasMoreElements();) {
			addVarbind(e.nextElement());
		}
	}

	/**
	 * Dispatches on the runtime type: a Vector or an Object array is unpacked element by element
	 * with null elements skipped, while any other type, including null, throws ClassCastException.
	 */
	public void addVarbinds(Object v) {
		if (v instanceof Vector) {
			addVarbinds((Vector) v);
		} else if (v instanceof Object[]) {
			addVarbinds((Object[]) v);
		} else {
			throw new ClassCastException("pdu varbinds");
		}
	}

	public Asn1Value encode() {
		Asn1Value[] vb = new Asn1Value[varbinds.size()];
		for (int i = 0; i < vb.length; i++) {
			vb[i] = varbinds.elementAt(i).encode();
		}

		Asn1Value[] content = {
				new Asn1Value(requestId),
				new Asn1Value(errorStatus),
				new Asn1Value(errorIndex), new Asn1Value(vb) };
		return (new Asn1Value((int) id, content));

	}

	public Varbind[] getVarbindArray() {
		if (varbinds == null)
			return null;
		Varbind[] result = new Varbind[varbinds.size()];
		varbinds.copyInto(result);
		return result;
	}

	public static SnmpPdu decode(Asn1Value asn1val) throws SnmpDecodeException {
		try {
			// Content that is not a Vector throws directly; a sequence with fewer than four items
			// surfaces as the "pdu structure" error.
			if (!(asn1val.content instanceof Vector)) {
				throw new SnmpDecodeException("pdu content");
			}
			Vector<Asn1Value> seq = (Vector<Asn1Value>) asn1val.content;
			Asn1Value requestId = seq.elementAt(0);
			Asn1Value errorStatus = seq.elementAt(1);
			Asn1Value errorIndex = seq.elementAt(2);
			Asn1Value varbinds = seq.elementAt(3);
			return (new SnmpPdu(asn1val.identifier, requestId.getInt(),
					errorStatus.getInt(), errorIndex.getInt(), Varbind
							.decodeSequence(varbinds)));
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new SnmpDecodeException("pdu structure");
		}
	}
}
