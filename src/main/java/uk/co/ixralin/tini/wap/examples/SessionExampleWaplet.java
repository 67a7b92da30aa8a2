package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet maintains a session across requests.
 * This waplet demonstrates:
 * <ul>
 * <li> request and response objects
 * <li> using sessions as parameters
 * </ul>
 */
public final class SessionExampleWaplet
implements TemplateWaplet {
	
	// in this waplet, the parameter is a single value counter
	private Hashtable<String, String> parameters;

	/**
	 * generate the response for the request
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		// read the session for the counter int value
		Hashtable<String, Integer> h = req.getSession();
		String key = "counter";
		Integer testVal = h.get(key);
		int x = 0;
		if (testVal != null) {
			x = testVal.intValue();
		}
		parameters.put("p1",Integer.toString(x));
		// increment the value in the counter
		h.put(key,new Integer(++x));
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "counter.wmlc";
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
