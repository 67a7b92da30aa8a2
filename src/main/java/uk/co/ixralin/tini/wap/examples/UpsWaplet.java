package uk.co.ixralin.tini.wap.examples;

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
 * <li> collecting data and converting to int or float
 * <li> using multiple values as parameters
 * </ul>
 */
public final class UpsWaplet
implements TemplateWaplet {
	
	public static VirtualUps vu;
	// this example just uses the parameter
	private Hashtable<String, String> parameters;

	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the UPS values
	 * are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		// ups generic name
		parameters.put("name",vu.NAME);
		// collect the data and convert into int format
		parameters.put("vin1",Integer.toString(vu.INPUTVOLTAGE));
		parameters.put("vin2",Integer.toString(vu.INPUTVOLTAGE2));
		parameters.put("vin3",Integer.toString(vu.INPUTVOLTAGE3));
		parameters.put("vl1",Integer.toString(vu.OUTPUTLOAD));
		parameters.put("vl2",Integer.toString(vu.OUTPUTLOAD2));
		parameters.put("vl3",Integer.toString(vu.OUTPUTLOAD3));
		parameters.put("vo1",Integer.toString(vu.OUTPUTVOLTAGE));
		parameters.put("vo2",Integer.toString(vu.OUTPUTVOLTAGE2));
		parameters.put("vo3",Integer.toString(vu.OUTPUTVOLTAGE3));
		parameters.put("bc",Integer.toString(vu.BATTERYESTCHARG));
		// collect the data and convert into float format
		parameters.put("bv",Float.toString(vu.BATTERYVOLTAGE));
		parameters.put("au",Integer.toString(vu.BATTERYESTTIME));
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "upsvalues.wmlc";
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
