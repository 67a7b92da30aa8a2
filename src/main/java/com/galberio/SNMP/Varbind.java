/*
 * Represents one SNMP variable binding, an ASN.1 name/value pair, and converts it to and from a
 * two-element sequence. decode reads the name from position 0 and the value from position 1.
 * Before that, it rewrites application-tagged values in place via decodeSNMPSyntax, so callers see
 * strings or Longs instead of raw bytes.
 */
package com.galberio.SNMP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Varbind {

	public Asn1Value name;

	public Asn1Value value;

	public Varbind() {
	}

	public Varbind(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
	}

	public Varbind(OID name, Asn1Value value) {
		this(new Asn1Value(name), value);
	}

	public Varbind(OID name) {
		this(new Asn1Value(name));
	}

	public Varbind(Asn1Value name) {
		this.name = name;
		this.value = Asn1Value.Null;
	}

	/**
	 * Accepts a Varbind, an OID, a two-element Asn1Value array or a bare Asn1Value name, using a
	 * Null value where none is supplied; other types leave both fields null.
	 */
	public Varbind(Object v) {
		if (v instanceof Varbind) {
			set(((Varbind) v).name, ((Varbind) v).value);
		} else if (v instanceof OID) {
			set(new Asn1Value((OID) v), Asn1Value.Null);
		} else if (v instanceof Asn1Value[]) {
			set(((Asn1Value[]) v)[0], ((Asn1Value[]) v)[1]);
		} else if (v instanceof Asn1Value) {
			set((Asn1Value) v, Asn1Value.Null);
		}
	}

	private void set(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
	}

	public Asn1Value[] getArray() {
		Asn1Value array[] = { name, value };
		return array;
	}

	public Asn1Value encode() {
		return new Asn1Value(getArray());
	}

	public static Vector<Object> decodeSequence(Asn1Value varbinds) {
		Vector<Asn1Value> v = varbinds.getVector();
		Vector<Object> decoded = new Vector<Object>();

		for (Enumeration<Asn1Value> e = v.elements(); e.hasMoreElements();)
			decoded.addElement(decode(e.nextElement()));

		return decoded;
	}

	public static Varbind decode(Asn1Value varbind) {
		Vector<Asn1Value> v = varbind.getVector();
		Asn1Value val = (Asn1Value) v.elementAt(1);
		decodeSNMPSyntax(val);

		return new Varbind((Asn1Value) v.elementAt(0), val);
	}

	public static void decodeSNMPSyntax(Asn1Value asn1) {
		if (asn1.identifier == 0x40) {
			byte[] content = (byte[]) asn1.content;
			asn1.content = charStr(content, 0) + "." + charStr(content, 1)
					+ "." + charStr(content, 2) + "." + charStr(content, 3);
		} else if (asn1.identifier == 0x41 || asn1.identifier == 0x42
				|| asn1.identifier == 0x43) {
			byte[] content = (byte[]) asn1.content;
			// Tags 0x41 to 0x43 become a Long; on IOException the raw byte array is kept.
			try {
				asn1.content = new Long((long) Asn1Value.decodeLong(
						new ByteArrayInputStream(content), content.length));
			} catch (IOException e) {
			}
		}
	}

	private static String charStr(byte[] bytes, int pos) {
		int ch = bytes[pos];
		// Java bytes are signed, so -1 is lifted to 255.
		if (ch < 0) { // change sign
			ch += 256;
		}
		return String.valueOf(ch);
	}

	public String toString() {
		return name.toString() + " = " + value.toString();
	}
}
