package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet notifies the user with general information of the UPS system.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using constructor to initialize class
 * <li> using multiple values as parameters
 * </ul>
 */
public final class GeneralWaplet
implements TemplateWaplet {
	
	private static VirtualUps vu;
	// this example just uses the parameter
	private Hashtable<String, String> parameters;
	
	/**
	* Constructor of a GeneralWaplet object
	* @param vu the virtual ups object from main class
	*/
	public GeneralWaplet(VirtualUps vu){
		GeneralWaplet.vu = vu;
	}

	/**
	 * generate the response for the request
	 * The general UPS values are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		parameters = new Hashtable<String, String>();
		parameters.put("swver",vu.UPSSWVERSION);
		parameters.put("VA",vu.NOMINALPOWERVA+" VA");
		parameters.put("W",vu.NOMINALPOWERW+" W");
		parameters.put("V",vu.NOMINALBATTVOLT+" V, "+vu.NOMINALBATTCAP+" Ah");
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "general.wmlc";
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
