package com.galberio.server;

/**
 * The head of an HTTP reply: status line, header lines and the blank line.
 */
public class HttpResponse {
	int statusCode;
	String reason;
	MimeHeader mh;

	public HttpResponse(int code,String reason,MimeHeader mh) {
		this.statusCode=code;
		this.reason=reason;
		this.mh=mh;
	}

	public String toString() {
		return "HTTP/1.0 "+statusCode+" "+reason+"\r\n"+mh+"\r\n";
	}
}
