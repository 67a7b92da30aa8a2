package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet notifies the user about the alarm status
 * of the UPS system.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using constructor to initialize class
 * <li> collecting the alarms in a string array
 * <li> using multiple parameters
 * </ul>
 */
public final class AlarmsWaplet
implements TemplateWaplet {
	
	private static VirtualUps vu;
	// this example just uses the parameter
	private Hashtable<String, String> parameters;

	/**
	* Constructor of an AlarmsWaplet object
	* @param vu the virtual ups object from main class
	*/
	public AlarmsWaplet(VirtualUps vu){
		AlarmsWaplet.vu = vu;
	}		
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
		String[] s = new String[7];
		// alarms always reported
		s[1] = (vu.ALARMOVERLOAD) ? "Overload" : "Load normal";
		s[2] = (vu.ALARMTEMPERATUR) ? "Overtemperature" : "Temperature ok";
		// alarms reported only when active
		int i=2;
		if (vu.UPSLOCK) s[++i] = "Ups lock";
		if (vu.UPSFAILURE) s[++i] = "Ups failure";
		if (vu.REPLACEBATTERY) s[++i] = "Battery bad";
		if (vu.BYPASSBAD) s[++i] = "Bypass bad";
		// parameters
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
		return "alarms.wmlc";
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
