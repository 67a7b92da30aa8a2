package com.galberio.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The header lines of an HTTP message, "Name: value" each, kept by name.
 */
public class MimeHeader extends Hashtable<String,String> {

	public MimeHeader() {
	}

	// reads the header lines of a request (the lines after the request line)
	public MimeHeader(String raw) {
		StringTokenizer st=new StringTokenizer(raw,"\r\n");
		while (st.hasMoreTokens()) {
			String line=st.nextToken();
			int colon=line.indexOf(':');
			if (colon>0)
				put(line.substring(0,colon).trim(),line.substring(colon+1).trim());
		}
	}

	public String toString() {
		String ret="";
		Enumeration<String> e=keys();
		while (e.hasMoreElements()) {
			String key=e.nextElement();
			ret+=key+": "+get(key)+"\r\n";
		}
		return ret;
	}
}
