/*
 * Turns a WSP request into a response and passes it to the WSP handler. processRequest reads the
 * request URI from the packet, skipping a 3-byte WTP header in connection mode 1. It strips any
 * query string and everything up to the last slash, then asks the server for a waplet with that
 * name. With no waplet, setFile builds the response from a file under the WAP root; otherwise the
 * waplet fills a response, which is then rendered from a template, compiled from WML, or copied
 * from its stream buffer. The requestUri field carries the resolved name from processRequest into
 * setFile, so concurrent calls on one instance would interfere.
 */
package uk.co.ixralin.tini.wap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class ServiceHandler implements WspDefinitions, SystemProperties {
	private WAPServer wapServer;
	private WspHandler wspHandler;
	private String requestUri;
	private boolean forceHomePageOnConnect;

	ServiceHandler(WAPServer ws, WspHandler wsph, boolean homepage) {
		this.wapServer = ws;
		this.wspHandler = wsph;
		this.forceHomePageOnConnect = homepage;
	}

	public void processRequest(WAPRequest wapRequest) {
		int wtpOffset = 0;
		// Transaction oriented mode carries a 3 byte WTP header
		if(wapRequest.connectionMode == 1)
			wtpOffset = 3;
		String requestParameters = null;

		// The flag is consumed here, so a later request on the same WAPRequest decodes its URI
		// from the packet.
		if (wapRequest.forceHomeDisplay) {
			wapRequest.forceHomeDisplay = false;
			requestUri = "index.wmlc";
		} else {
			// The URI length is a uintvar, and the text starts right after its bytes; a one-byte
			// length puts the URI at offset 3, or 6 in mode 1.
			int uriLength = wapRequest.getUintValue(2 + wtpOffset);
			requestUri = new String(wapRequest.packetBuffer, 2 + wtpOffset + wapRequest.getUintSize(2 + wtpOffset), uriLength);
			dbg("RequestUri [" + requestUri + "] len:" + uriLength);

			// Search for parmameters
			int startIndex = requestUri.indexOf('?');
			// A '?' at position 0 is not treated as a query; "a.wmlc?" gives null parameters
			// because the empty query is dropped.
			if (startIndex > 0) {
				requestParameters = requestUri.substring(startIndex + 1);
				if (requestParameters != null && requestParameters.length() == 0)
					requestParameters = null;
				requestUri = requestUri.substring(0, startIndex);

			}
			// trim to the last slash, unless it is the last char.
			int lastSlashOffset = requestUri.lastIndexOf('/');
			if (lastSlashOffset + 1 == requestUri.length()
					|| (lastSlashOffset == 6 && requestUri.charAt(5) == '/' && requestUri.charAt(4) == ':')) {
				// Trailing slash or bare scheme, return index.wmlc
				requestUri = "index.wmlc";
			} else {
				requestUri = requestUri.substring(lastSlashOffset + 1);
			}
		}
		TiniWaplet tini = wapServer.getTiniWaplet(requestUri);

		if (tini == null) {
			wspHandler.handleRes(setFile(wapRequest));
		} else {
			WAPResponse wapResponse = new WAPResponse(wapRequest);
			try {
				if (requestParameters != null)
					wapRequest.parseParameters(requestParameters);
				// Content is produced only if the waplet leaves this status unchanged.
				wapResponse.setResponseHeader((byte) 32); // OK

				tini.service(wapRequest, wapResponse);
				if (wapResponse.getResponseHeader() == 32) {
					if (tini instanceof TemplateWaplet) {
						wapResponse.parseTemplateFile(((TemplateWaplet) tini).getWmlcFileName(wapRequest),
								((TemplateWaplet) tini).getParameters(wapRequest));
					} else {
						if (wapResponse.getContentType() == -120) {
							// WML content is compiled to WMLC before sending
							wapResponse.setContentType((byte) -108);
							WMLCompiler wmlc = new WMLCompiler(wapResponse);
							wmlc.parse();
						} else {
							wapResponse.setContentFromStreamBuffer();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				wapResponse.setRequestInError((byte) 96);
			} finally {
				wspHandler.handleRes(wapResponse);
			}
		}
	}

	private WAPResponse setFile(WAPRequest wapRequest) {
		WAPResponse resp;
		InputStream in = null;
		try {
			String pageName = wapServer.getWAPRoot() + requestUri;
			dbg("Retrieving file:" + pageName);
			in = new FileInputStream(pageName);
			// available() is taken as the file length; the extra 5 bytes cover the header bytes
			// written below.
			int fileLength = in.available();
			dbg("Creating file response for " + fileLength);
			resp = new WAPResponse(wapRequest, 5 + fileLength);

			// Packet Header
			if (wapRequest.connectionMode == 0)
				resp.responseBuffer[resp.bufferOffset++] = wapRequest.packetBuffer[0];

			// Protocol data unit is largely binary encoded
			resp.responseBuffer[resp.bufferOffset++] = 4;

			// HTTP status code.
			resp.responseBuffer[resp.bufferOffset++] = 32; // OK

			// One byte follows for the content length, which may not be accurate.
			resp.responseBuffer[resp.bufferOffset++] = 1;

			if (requestUri.endsWith(".wmlc")) {
				dbg("Setting content type APPLICATION_VND_WAP_WMLC");
				resp.responseBuffer[resp.bufferOffset++] = -108;
			} else if (requestUri.endsWith(".wmlsc")) {
				dbg("Setting content type APPLICATION_VND_WAP_WMLSCRIPTC");
				resp.responseBuffer[resp.bufferOffset++] = -107;
			} else if (requestUri.endsWith(".wbmp")) {
				dbg("Setting content type IMAGE_VND_WAP_WBMP");
				resp.responseBuffer[resp.bufferOffset++] = -95;
			} else if (requestUri.endsWith(".png")) {
				dbg("Setting content type IMAGE_PNG");
				resp.responseBuffer[resp.bufferOffset++] = -96; // image/png
			} else {
				dbg("*** Unknown content type ***");
			}
			in.read(resp.responseBuffer, resp.bufferOffset, fileLength);
			resp.bufferOffset += fileLength;
			return resp;
		} catch (FileNotFoundException fnfe) {
			dbg("** File not found, setting response in error");
			resp = new WAPResponse(wapRequest);
			resp.setRequestInError((byte) 68);
			return resp;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new WAPServerException("Error requesting file: " + t.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	private void dbg(String msg) {
		WAPUtils.debug(this, msg);
	}
}
