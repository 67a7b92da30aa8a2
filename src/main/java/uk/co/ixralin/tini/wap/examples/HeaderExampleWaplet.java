package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This example waplet extracts the WAP headers from the
 * request and sends that data back as a response.
 * This waplet is an example of using WMLC file templates.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using wap headers in a request
 * <li> using headers as parameters
 * </ul>
 */
public final class HeaderExampleWaplet
implements TemplateWaplet {
	
	// this example just uses the parameter
	private Hashtable<String, String> parameters;

	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the parameters
	 * are collected from the request headers.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		// take an arbitrary pair of headers from the request
		parameters = new Hashtable<String, String>();
		// user agent is a type that is ready for Hashtable
		parameters.put("p1",req.getUserAgent());
		// sdu is a type that is not, it needs to be converted
		parameters.put("p2", Integer.toString(req.getClientSduSize()) );
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "showheaders.wmlc";
	}

	/**
	 * return a list of parameters to render into the WMLC files.
	 * A value of null means no parameters.
	 * @param req the IP request from the HTTP server
	 * @return the hash table of parameters (or null if none)
	 */
	@Override
	public Hashtable<String, String> getParameters(WAPRequest req) {
		return parameters;
	}
}
