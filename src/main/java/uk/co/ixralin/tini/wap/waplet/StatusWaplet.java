package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet notifies the user with UPS status.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using constructor to initialize class
 * <li> using multiple values as parameters
 * </ul>
 */
public final class StatusWaplet
implements TemplateWaplet {
	
	private static VirtualUps vu;
	private Hashtable<String, String> parameters;

	/**
	* Constructor of a StatusWaplet object
	* @param vu the virtual ups object from main class
	*/
	public StatusWaplet(VirtualUps vu){
		StatusWaplet.vu = vu;
	}
		
	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the status
	 * messages are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		String[] s = new String[7];
		s[1] = (vu.OUTPUTPOWERED) ? "Ups on" : "Ups off";
		s[2] = (vu.BATTERYWORK) ? "On battery" : "Line present";
		int i = 2;
		if (vu.BATTERYLOW) s[++i]= "Low battery";
		if (vu.ONBYPASS) s[++i] = "On bypass";
		if (vu.OLLI.equals("LI")) s[++i] = "Line interactive";
		else s[++i] = "On line";
		if (vu.BOOSTACT) s[++i] = "Boost active";
		if (vu.BUCKACT) s[++i] = "Buck active";
		for (int j=1; j<7; j++)
			if (s[j] != null) parameters.put("s"+j,s[j]);
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "status.wmlc";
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
