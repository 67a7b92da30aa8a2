package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet provides the main page.
 * It demonstrates:
 * <ul>
 * <li> wmlc files
 * <li> using a constructor to initialize the waplet class
 * <li> using parameters
 * </ul>
 */
public final class MainWaplet
implements TemplateWaplet {
	
	private static VirtualUps vu;
	private Hashtable<String, String> parameters;
	/**
	* Constructor of a MainWaplet object
	* @param vu is the global VirtualUps object from the main Class
	*/
	public MainWaplet(VirtualUps vu){
		MainWaplet.vu = vu;
	}

	/**
	 * generate the response for the request
	 * The UPS model and name are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		parameters = new Hashtable<String, String>();
		parameters.put("model", vu.UPSMODEL);
		parameters.put("name", vu.NAME);
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "main.wmlc";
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
