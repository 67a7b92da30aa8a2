package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
 * A waplet whose response is built from a WMLC template file and a set of replacement parameters.
 */
public interface TemplateWaplet extends TiniWaplet {
	/**
	 * Returns the name of the WMLC template file for this request.
	 */
	public String getWmlcFileName(WAPRequest wapRequest);
	/**
	 * Tells the parser which parameters may be replaced in this request.
	 */
	public Hashtable<String, String> getParameters(WAPRequest wapRequest);
}
