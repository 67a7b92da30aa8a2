package uk.co.ixralin.tini.wap;

/**
 * This is a Tini WAP specific client controller. The server calls the service method
 * for each request addressed to the waplet.
 */
public interface TiniWaplet {
	void service(WAPRequest wapRequest, WAPResponse wapResponse);
}
