package uk.co.ixralin.tini.wap.waplet;

import com.galberio.VirtualUps;

import java.util.Hashtable;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet notifies the user about the power values
 * of the UPS system.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using constructor to initialize class
 * <li> using multiple values as parameters
 * <li> concatenation of strings
 * </ul>
 */
public final class MeasuresWaplet
implements TemplateWaplet {
	
	private static VirtualUps vu;
	// this example just uses the parameter
	private Hashtable<String, String> parameters;
	
	/**
	* Constructor of a MeasuresWaplet object
	* @param vu the virtual ups object from main class
	*/
	public MeasuresWaplet(VirtualUps vu){
		MeasuresWaplet.vu = vu;
	}

	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the measured
	 * values are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		String s;
		// input voltage
		if (vu.IOCONFIGURATION == '1' || vu.IOCONFIGURATION == '2'){
			s = vu.INPUTVOLTAGE +" V";
		}
		else{
			s = vu.INPUTVOLTAGE +", "+ vu.INPUTVOLTAGE2 +", "+ vu.INPUTVOLTAGE3 +" V";
		}
		parameters.put("vin",s);
		// input frequency
		s = vu.INPUTFREQUENCY/10.0f +" Hz";
		parameters.put("fin",s);
		// output voltage
		if (vu.IOCONFIGURATION == '1' || vu.IOCONFIGURATION == '3'){
			s = vu.OUTPUTVOLTAGE +" V";
		}
		else{
			s = vu.OUTPUTVOLTAGE +", "+ vu.OUTPUTVOLTAGE2 +", "+ vu.OUTPUTVOLTAGE3 +" V";
		}
		parameters.put("vou",s);
		// output freqency
		s = vu.OUTPUTFREQUENCY/10.0f+" Hz";
		parameters.put("fou",s);
		// bypass voltage and frequency
		s = vu.BYPASSVOLTAGE +" V";
		parameters.put("vby",s);
		s = vu.BYPASSFREQUENCY/10.0f +" Hz";
		parameters.put("fby",s);
		// load, autonomy time, battery and temperature
		s = vu.OUTPUTLOAD +" %";
		parameters.put("load",s);
		s = vu.BATTERYESTTIME +" min";
		parameters.put("aut",s);
		s = vu.BATTERYESTCHARG +" %";
		parameters.put("batc",s);
		s = vu.BATTERYVOLTAGE/10.0f +" V";
		parameters.put("batv",s);
		s = vu.SYSTEMTEMP +" deg C";
		parameters.put("temp",s);
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "measures.wmlc";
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
