/*
 * Encodes bytes as standard padded Base64 text with the JDK encoder.
 */
package com.galberio.util;

public class Base64 {

	public static String byteArrayToBase64(byte[] a) {
		return java.util.Base64.getEncoder().encodeToString(a);
	}
}
