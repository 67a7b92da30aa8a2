/*
 * Wraps an SNMPv1 PDU or trap PDU in the three-element message sequence (version, community, PDU)
 * and parses such sequences back. A message carries either pdu or pduTrap, depending on which
 * constructor was used. encode reads only pdu and encodeTrap reads only pduTrap, so callers must
 * pick the method that matches what they built. The decode methods mirror this: decode passes
 * element 2 to SnmpPdu.decode, and decodeTrap passes it to SnmpPduTrap.decode.
 */
package com.galberio.SNMP;

import java.util.Vector;

public class SnmpMessage {

	public SnmpPdu pdu;

	public SnmpPduTrap pduTrap;

	public String community;

	public static final int VERSION_1 = 0; // ASN.1 INTEGER

	/**
	 * One shared instance is placed as element 0 of every encoded message.
	 */
	public static Asn1Value ASN1_VERSION_1 = new Asn1Value((long) VERSION_1);

	public SnmpMessage(String community, SnmpPdu pdu) {
		this.community = community;
		this.pdu = pdu;
	}

	public SnmpMessage() {

	}

	public SnmpMessage(String community, SnmpPduTrap pdu) {
		this.community = community;
		this.pduTrap = pdu;
	}

	public Asn1Value encode() {
		Asn1Value[] content = new Asn1Value[3];
		content[0] = ASN1_VERSION_1;
		content[1] = new Asn1Value(this.community);
		content[2] = pdu.encode();
		return new Asn1Value(content);
	}

	public Asn1Value encodeTrap() {
		Asn1Value[] content = new Asn1Value[3];
		content[0] = ASN1_VERSION_1;
		content[1] = new Asn1Value(this.community);
		content[2] = pduTrap.encode();
		return new Asn1Value(content);
	}

	public static SnmpMessage decode(Asn1Value asn1val)
			throws SnmpDecodeException {
		SnmpMessage slc;
		// A message must be a constructed sequence whose content is a Vector; anything else falls
		// through to the "message" exception at the end.
		if (asn1val.content instanceof Vector) {
			Vector<Asn1Value> seq = (Vector<Asn1Value>) asn1val.content;

			Asn1Value answer;
			try {
				// Vector.elementAt throws ArrayIndexOutOfBoundsException when the sequence is too
				// short, and that is turned into a decode error naming the missing field.
				answer = (Asn1Value) seq.elementAt(0);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("version");
			}
			// Only version 0 is accepted; any other value is rejected before the community is
			// read.
			if (answer.getInt() != VERSION_1) {
				throw new SnmpDecodeException("illegal version");
			}

			try {
				answer = (Asn1Value) seq.elementAt(1);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("community");
			}

			Asn1Value asn1;
			try {
				asn1 = (Asn1Value) seq.elementAt(2);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("pdu missing");
			}

			slc = new SnmpMessage(answer.getString(), SnmpPdu.decode(asn1));
			return slc;
		}
		throw new SnmpDecodeException("message");
	}

	public static SnmpMessage decodeTrap(Asn1Value asn1val)
			throws SnmpDecodeException {
		SnmpMessage slc;
		if (asn1val.content instanceof Vector) {
			Vector<Asn1Value> seq = (Vector<Asn1Value>) asn1val.content;

			Asn1Value answer;
			try {
				answer = (Asn1Value) seq.elementAt(0);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("version");
			}
			if (answer.getInt() != VERSION_1) {
				throw new SnmpDecodeException("illegal version");
			}

			try {
				answer = (Asn1Value) seq.elementAt(1);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("community");
			}

			Asn1Value asn1;
			try {
				asn1 = (Asn1Value) seq.elementAt(2);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new SnmpDecodeException("pdu missing");
			}

			slc = new SnmpMessage(answer.getString(), SnmpPduTrap.decode(asn1));
			return slc;
		}
		throw new SnmpDecodeException("message");
	}
}
