/*
 * Models an SNMPv1 Trap PDU, tagged 0xA4: enterprise OID, agent address, generic and specific trap
 * codes, a time stamp and varbinds. decode pulls these six items from a sequence in that order and
 * builds a trap. encode writes them back in the same order, tagging the time stamp as TIME_TICKS.
 */
package com.galberio.SNMP;

import java.util.Vector;

public class SnmpPduTrap {

	/* generic-trap field */
	public static final int COLD_START = 0;

	public static final int WARM_START = 1;

	public static final int LINK_DOWN = 2;

	public static final int LINK_UP = 3;

	public static final int AUTHENTICATION_FAILURE = 4;

	public static final int EGP_NEIGHBOR_LOSS = 5;

	public static final int ENTERPRISE_SPECIFIC = 6;

	public Vector<Varbind> varbinds;

	/* trap tag */
	public final int id = 0xA4;

	public OID enterprise;

	public OID enterpriseRiello;
	
	/**
	 * The agent address is held as ints, produced by Asn1Value.getAddress on decode and passed
	 * back to an Asn1Value on encode.
	 */
	public int[] agentAddress;

	public int genericTrap;

	public int specificTrap;

	public int timeStamp;

	public SnmpPduTrap(Vector<Varbind> varbinds) {
		this.varbinds = varbinds;
	}

	/**
	 * Leaves varbinds null, and encode needs a non-null varbinds list.
	 */
	public SnmpPduTrap() {
		this(null);
	}

	public SnmpPduTrap(OID enterprise, int[] agentAddress, int genericTrap,
			int specificTrap, int timeStamp, Vector<Object> vb) {
		this.enterprise = enterprise;
		this.agentAddress = agentAddress;

		this.genericTrap = genericTrap;
		this.specificTrap = specificTrap;
		this.timeStamp = timeStamp;

		varbinds = new Vector<Varbind>();
		// Because vb is a Vector, addVarbind adopts it as the list itself, replacing the empty one
		// just made; a null vb keeps the empty list.
		addVarbind(vb);
	}

	public static SnmpPduTrap decode(Asn1Value asn1val)
			throws SnmpDecodeException {
		try {
			if (!(asn1val.content instanceof Vector)) {
				throw new SnmpDecodeException("pdu content");
			}
			Vector<Asn1Value> seq = (Vector<Asn1Value>) asn1val.content;
			Asn1Value enterprise = seq.elementAt(0);

			Asn1Value agentAddress = seq.elementAt(1);
			Asn1Value genericTrap = seq.elementAt(2);
			Asn1Value specificTrap = seq.elementAt(3);
			Asn1Value timeStamp = seq.elementAt(4);

			Asn1Value varbinds = seq.elementAt(5);

			OID enterpriseV = enterprise.getOid();
			int[] agentAddressV = agentAddress.getAddress();
			int genericTrapV = (int) genericTrap.getInt();
			int specificTrapV = (int) specificTrap.getInt();
			int timeStampV = timeStamp.getTimeStamp();
			// Each element is a Varbind, which is what lets the cast in addVarbind hold.
			Vector<Object> sequence = Varbind.decodeSequence(varbinds);

			return new SnmpPduTrap(enterpriseV, agentAddressV, genericTrapV, specificTrapV,
					timeStampV, sequence);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new SnmpDecodeException("pdu structure");
		}
	}

	public Asn1Value encode() {
		Asn1Value[] vb = new Asn1Value[varbinds.size()];
		for (int i = 0; i < vb.length; i++) {
			vb[i] = varbinds.elementAt(i).encode();
		}
		StringBuffer s = new StringBuffer();
		// Any exception while building the six items yields a PDU with the trap tag and null
		// content instead of being thrown.
		try {
			Asn1Value[] content = { new Asn1Value(enterprise),
					new Asn1Value(agentAddress), new Asn1Value(genericTrap),
					new Asn1Value(specificTrap), new Asn1Value(SMI.TIME_TICKS_ID, (long) timeStamp),
					new Asn1Value(vb) };
			Asn1Value val = new Asn1Value(id, content);
			return new Asn1Value(id, content);
		} catch (Exception e) {
			return new Asn1Value(id,null);
		}
	}

	public void addVarbind(Object v) {
		if (v == null) {
			return;
		}
		if (v instanceof Vector) {
			varbinds = (Vector<Varbind>) v;
		} else {
			varbinds.addElement(new Varbind(v));
		}
	}
}
