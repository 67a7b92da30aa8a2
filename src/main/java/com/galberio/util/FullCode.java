/*
 * Derives numeric codes from a string. license sums each upper-cased char masked with 0x8f and
 * returns (sum+33)*2*16823 as text, so "A" gives 1143964; check compares a serial with that
 * result.
 */
package com.galberio.util;

public class FullCode {

	private static String license(String s){
		long pom=0;
		s=s.toUpperCase();
		char[] c=s.toCharArray();
		for (int i=0;i<c.length;i++)
			pom+=(c[i]&0x008f);
		pom=(pom+33)*2*16823;
		return ""+pom;
	}

    public static String license2(String s) {
        long pom=0;
        s=s.toUpperCase();
        char[] c=s.toCharArray();
        // Needs at least CODLENGTH characters; only the last seven digits are kept.
        for (int i=0;i<CODLENGTH;i++)
            pom+=(c[i]&0x002f);
        pom=(pom+34)*2*16821;
        String temp=""+pom;
        while (temp.length()>7) temp=temp.substring(1);
        return temp;
    }

	public static boolean check(String compareString,String serial) {
		if (serial.equals(license(compareString))) return true;
		return false;
	}

    static int CODLENGTH=12;
}
