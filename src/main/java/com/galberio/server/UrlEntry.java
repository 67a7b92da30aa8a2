package com.galberio.server;

/**
 * A page ready to be sent: its URL, its header and its bytes.
 */
public class UrlEntry {
	public String url;
	public MimeHeader mh;
	public byte data[];
	public int length=0;

	// room for the bytes is made from the header's Content-Length
	public UrlEntry(String url,MimeHeader mh) {
		this.url=url;
		this.mh=mh;
		String cl=mh.get("Content-Length");
		data=new byte[cl!=null?Integer.parseInt(cl):0];
	}

	public void append(byte d[],int n) {
		if (length+n>data.length) {
			byte old[]=data;
			data=new byte[length+n];
			System.arraycopy(old,0,data,0,length);
		}
		System.arraycopy(d,0,data,length,n);
		length+=n;
	}
}
