package uk.co.ixralin.tini.wap.examples;

import java.io.PrintWriter;

import uk.co.ixralin.tini.wap.ParsedWaplet;
import uk.co.ixralin.tini.wap.WAPRequest;
import uk.co.ixralin.tini.wap.WAPResponse;

/**
 * This example illustrates how to compose wml in sending a response.
 * This waplet demonstrates:
 * <ul>
 * <li> composing wml by printing the decks/cards/widgets
 * </ul>
 */
public final class ParsedWmlWaplet
implements ParsedWaplet {

	/**
	 * generate the response for the request
	 * @param req the WAP request object from wml client
	 * @param resp the WAP response object to send to client.
	 */
	@Override
	public void service(WAPRequest req, WAPResponse resp) {
		// declare that this wml should never be cached
		resp.setCacheControl((byte) -128); // no-cache
		resp.setCacheControl((byte) -119); // must-revalidate
		// a waplet generating WML must declare its type
		resp.setContentType((byte) -120); // text/vnd.wap.wml
		// start printing the response
		PrintWriter pw = resp.getWriter();
		pw.print("<wml>");
			pw.print("<card id=\"card1\" title=\"Card #1\">");
				pw.print("<p align=\"center\">");
				pw.print("<big><b>First Card</b></big>");
				pw.print("</p>");
				pw.print("<p align=\"left\">This is the first card of two.</p>");
				pw.print("<do type=\"prev\" label=\"Back\"><prev/></do>");
				pw.print("<do type=\"accept\" label=\"Next\"><go href=\"#card2\"/></do>");
			pw.print("</card>");
			pw.print("<card id=\"card2\" title=\"Card #2\">");
				pw.print("<p align=\"center\">");
				pw.print("<big><b>Second Card</b></big>");
				pw.print("</p>");
				pw.print("<p align=\"left\">The second of two cards.<br/>Use back key to return to first card.</p>");
				pw.print("<do type=\"prev\" label=\"Back\"><prev/></do>");
			pw.print("</card>");
		pw.print("</wml>");
		pw.flush();
		pw.close();
	}

}
