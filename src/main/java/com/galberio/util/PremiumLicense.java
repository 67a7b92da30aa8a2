package com.galberio.util;

/**
 * The PowerNETGuard licence: its validity, expiry and number of UPS.
 * The key scheme of these licences is not in this source tree, so no
 * licence code is accepted: both checks answer false for any input, and
 * PowerNETGuard stops at its registration dialog.
 */
public class PremiumLicense {

	/**
	 * Expiry of the licence in force, in milliseconds. No licence can be in
	 * force, so it stays 0 (already expired; Long.MAX_VALUE would mean
	 * "no expiry"). Package-private and set by no class of the program:
	 * only a test's own call can give it a date.
	 */
	static long expiry = 0;

	public static boolean testValidityOnBoot(String user, String company, String license) {
		return false;
	}

	public static boolean check3(String user, String company, String license) {
		return false;
	}

	public static long license2Date() {
		return expiry;
	}

	/** Number of UPS the licence allows: none without a valid licence. */
	public static int license2NumberUPS(String license) {
		return 0;
	}
}
