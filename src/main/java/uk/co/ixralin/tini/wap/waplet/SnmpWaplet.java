package uk.co.ixralin.tini.wap.waplet;

import Venus.manager.SnmpTreeNode;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import uk.co.ixralin.tini.wap.TemplateWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This waplet notifies the user with alarm information of the UPS requested in the URL.
 * This waplet demonstrates:
 * <ul>
 * <li> a typical use for WMLC files
 * <li> using multiple values as parameters
 * <li> using of a Vector
 * </ul>
 */
public final class SnmpWaplet
implements TemplateWaplet {
	
	private static String[] alarmString = {	
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("batbad"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("depbat"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("tembad"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("inbad"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("outbad"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbpass"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypbad"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoffar"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoffar"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("chfail"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoutf"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("upssoff"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("fanfal"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("fusefal"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("genfau"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("diatestfal"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("commlost"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("awapow"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("shutpen"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuimm"),
		ResourceBundle.getBundle("i18n/ManagerBundle").getString("test")
	};

	private Hashtable<String, String> parameters;
	
	/**
	 * generate the response for the request
	 * Caching of the result is disabled and the active alarms
	 * of the requested UPS are collected as parameters.
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		SnmpTreeNode [] node = SnmpListWaplet2.snmp.getNodes();
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		parameters = new Hashtable<String, String>();
		String[] s = new String[24];
		int i;
		int nodeId;
		try {
			nodeId = Integer.parseInt((String)req.getParameters().get("ups"));
		} catch (NumberFormatException e) {
			return;
		}
		if (nodeId < 0 || nodeId >= node.length) {
			return;
		}
		boolean[] alarms = node[nodeId].alarms;
		Vector v = new Vector();
		boolean hasAlarm = false;
		// get the active alarms of the ups
		for(i=0;i<alarms.length;i++){
			if (alarms[i]) {
				v.add(alarmString[i-1]);
				hasAlarm = true;
			}
		}
		// parameters
		parameters.put("ups",node[nodeId].getName());
			for (int j=0; j<v.size(); j++){
				parameters.put("s"+(j+1),v.elementAt(j).toString());
		}
			if (!hasAlarm) { parameters.put("s"+1,"No alarm active"); }
	}

	/**
	 * indicate which WMLC file to open for the waplet
	 * @param req the IP request from the HTTP server
	 * @return name of wmlc file
	 */
	@Override
	public String getWmlcFileName(WAPRequest req) {
		return "snmpalarms.wmlc";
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
