package uk.co.ixralin.tini.wap.examples;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.AuthorizationCredentials;
import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet asks the client for authorization credentials
 * and shows a template file once they are accepted.
 * This waplet demonstrates:
 * <ul>
 * <li> requesting authorization
 * <li> disabling caching of the response
 * </ul>
 */
public final class AuthorizationWaplet
implements TemplateWaplet {

	/**
	 * Generate the response for the request.
	 * Authorization is requested when the credentials are missing
	 * or wrong, otherwise caching of the response is disabled.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		AuthorizationCredentials ac = req.getAuthorizationCredentials();
		if ( ac == null 
			|| ac.username == null 
			|| (!ac.username.equals("tini"))
			|| ac.password == null 
			|| (!ac.password.equals("wap")) ) {
			resp.requestAuthorization("auth");
		} else {
			resp.setCacheControl((byte) -128); // no-cache
			resp.setCacheControl((byte) -119); // must-revalidate
		}
	}

	/**
	 * Indicate which WMLC file to open for the waplet.
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "authorized.wmlc";
	}

	/**
	 * Return a list of parameters to render into the WMLC file.
	 * A value of null means no parameters.
	 * @param req the IP request from the HTTP server
	 * @return the hash table of parameters (or null if none)
	 */
	@Override
	public Hashtable<String, String> getParameters(WAPRequest req) {
		return null;
	}
}
