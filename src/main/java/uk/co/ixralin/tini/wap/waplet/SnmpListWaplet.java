package uk.co.ixralin.tini.wap.waplet;

import java.io.PrintWriter;

import uk.co.ixralin.tini.wap.ParsedWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * An example dynamic page construction
 */
public final class SnmpListWaplet
implements ParsedWaplet {

	/**
	 * generate the response for the request
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		resp.setContentType((byte) -120); // text/vnd.wap.wml
		PrintWriter pw = resp.getWriter();
		pw.print("<wml><head><meta http-equiv=\"Cache-Control\" content=\"must-revalidate\" forua=\"true\" /></head>");
			pw.print("<card id=\"card1\" title=\"PowerNETGuard\">");
				pw.print("<p align=\"center\">");
				pw.print("<big><b>PowerNETGuard</b></big>");
				pw.print("</p>");
				pw.print("<p align=\"left\">UPS list</p>");
				pw.print("<p align=\"center\"> <a href=\"/snmp0\"> snmp1 </a> </p> ");
				pw.print("<do type=\"prev\" optional=\"false\"><prev/></do>");
			pw.print("</card>");
		pw.print("</wml>");
		pw.flush();
		pw.close();
	}

}
