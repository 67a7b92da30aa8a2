package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet lists links to all alarm UPS systems to get SNMP alarms
 * This waplet demonstrates:
 * <ul>
 * <li> using Templates
 * <li> disabling caching
 * </ul>
 */
public final class SnmpListWaplet2
implements TemplateWaplet {
	
	static ManagerUI snmp;
	// this example just uses the parameter
	private Hashtable<String, String> parameters;
	
	public static void setApp(ManagerUI c)	{
		snmp = c;
    }

	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the UPS systems
	 * in alarm are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		SnmpTreeNode [] node = snmp.getNodes();

		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		Vector v = new Vector();
		boolean hasAlarm = false;
		// get ups that have alarms
		for(int i=0;i<node.length;i++){
			if (node[i].hasAlarms()) {
				v.add(new Integer(i));
				hasAlarm = true;
			}
		}
		int upper = Math.min(v.size(),32);
		String[] link = new String[upper];
		String[] ups = new String[upper];
		//get names and links
		for(int i=0;i<upper;i++){
			int j = ((Integer)v.elementAt(i)).intValue();
			ups[i] = node[j].getName();
			link[i] = "snmp?ups="+j;
		}
		// parameters
		if(hasAlarm) { 
			parameters.put("summary","UPS in alarm:");
			}
		else { 
			parameters.put("summary","No UPS in alarm");
		}
		for (int j=0; j<upper; j++){
			if (link[j] != null) { parameters.put("link"+(j+1),link[j]); }
			if (ups[j] != null) { parameters.put("ups"+(j+1),ups[j]); }
		}
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "snmp.wmlc";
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
