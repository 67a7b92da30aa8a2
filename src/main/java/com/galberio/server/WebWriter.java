/*
 * Serves a small HTTP/1.0 monitoring site for one or more VirtualUps units from a single
 * background thread. start launches run, which accepts one connection at a time and reads the
 * header block with getRawRequest. doRequest then sends GET requests through handleGet to
 * prepareHtml, where the URL picks a page, a frameset, a rendered JPEG status picture or a
 * battery-test command. Pages are built as strings from the chosen unit's fields, wrapped in a
 * UrlEntry with a MimeHeader and written by writeUE, and each response is logged as an Apache-like
 * line through the log field. The per-connection host and client fields are shared by run,
 * logEntry and the testbattery branch, which holds together only because requests are handled one
 * after another.
 */
package com.galberio.server;

import Venus.UPSAgent;

import com.galberio.VirtualUps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Implements LogMessage by printing to standard output, so an instance can serve as its own log
 * target when assigned to the log field.
 */
public class WebWriter implements Runnable,LogMessage {
	private int port;
	/**
	 * Receives every log line, but no shown constructor sets it, so the caller must assign it
	 * before start; otherwise the first logEntry or exception log throws a NullPointerException.
	 */
	public LogMessage log;
	/**
	 * Monitored units, addressed by 1-based number in /upsNN URLs; element 0 is used whenever a
	 * URL names no valid unit.
	 */
	private Vector<VirtualUps> vus;

	private static String version = "1.0";
	private static String mime_text_html = "text/html";
	private static String CRLF = "\r\n";
	private static String indexfile = "index.html";
	/**
	 * Caps the request line plus headers read by getRawRequest at 8192 bytes.
	 */
	private static int buffer_size = 8192;

	// statics to assist in decoding a file name extension to a file-type
	// {file-extension} {mime-type}
	static String[] mt = {"txt", "text/plain", "html", mime_text_html, "htm", "text/html", "gif", "image/gif",
			"jpg", "image/jpg", "jpeg", "image/jpg", "class", "application/octet-stream"};

	static String defaultExt = "txt";

	static Hashtable<String, String> types = new Hashtable<String, String>(); // all
																				// mime
																				// types
	static {
		// Steps by two because mt alternates extension and MIME type, so the table must keep an
		// even length: mt[i + 1] is read for each even i.
		for (int i = 0; i < mt.length; i += 2) {
			types.put(mt[i], mt[i + 1]);
		}
	}

	// directories are served as html, unknown extensions as the default type
	static String fnameToMimeType(String filename) {
		// A trailing slash is treated as a directory and served as HTML.
		if (filename.endsWith("/")) {
			return mime_text_html;
		}
		// Requiring dot > 0 sends both a name whose only dot comes first, such as ".htaccess", and
		// a name with no dot, such as "README", to the txt default. An unknown extension such as
		// "zip" also ends as text/plain.
		int dot = filename.lastIndexOf('.');
		String ext = dot > 0 ? filename.substring(dot + 1) : defaultExt;
		String ret = types.get(ext);
		return ret != null ? ret : types.get(defaultExt);
	}

	/**
	 * Advanced by logEntry for every logged response, including errors; bytes_served adds the body
	 * size for 200 responses and 0 for errors.
	 */
	int hits_served = 0;
	int bytes_served = 0;

	/**
	 * Indexed by Date.getMonth(), which is 0-based, so January is months[0].
	 */
	static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/**
	 * host and client are set by run for each accepted connection. logEntry writes host and the
	 * testbattery branch checks client, which works because one thread serves connections in turn.
	 */
	private String host;
	private InetAddress client;
	/** The Acl: the managers that may ask for a battery test. */
	public Vector<String> managers = new Vector<String>();

	/**
	 * The deprecated String.getBytes(int,int,byte[],int) keeps only the low eight bits of each
	 * char, so the result has exactly one byte per char.
	 */
	private final byte[] toBytes(String s) {
		byte[] b = new byte[s.length()];
		s.getBytes(0, b.length, b, 0);
		return b;
	}

	/**
	 * A negative length leaves Content-Length out; every caller here passes a known length.
	 */
	private MimeHeader makeMimeHeader(String type, int length) {
		MimeHeader mh = new MimeHeader();

		mh.put("Date", new Date().toGMTString());
		mh.put("Server", "UPSWebServer/" + version);
		mh.put("Content-Type", type);
		if (length >= 0) {
			mh.put("Content-Length", String.valueOf(length));
		}
		return mh;
	}

	// escapes text that is echoed back into a page
	private static String escapeHtml(String s) {
		// A null input passes through unchanged. The ampersand is replaced first, so the entities
		// added by the later replacements are not escaped a second time ("<" must become "&lt;",
		// not "&amp;lt;").
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Returns the status line, headers and body as one string for the caller to write. The log
	 * entry records size 0 and the url argument, which for a 405 is the method name.
	 */
	private String error(int code, String msg, String url) {

		String html_page = "<body>" + CRLF + "<h1>" + code + " " + msg + "</h1>" + CRLF;

		if (url != null) {
			html_page += "Error when fetching URL: " + escapeHtml(url) + CRLF;
		}
		html_page += "</body>" + CRLF;

		MimeHeader mh = makeMimeHeader(mime_text_html, html_page.length());

		HttpResponse hr = new HttpResponse(code, msg, mh);

		logEntry("GET", url, code, 0);

		return hr + html_page;
	}

	// read the request line and headers up to the first empty line
	private String getRawRequest(InputStream in) throws IOException {
		// Reads one byte at a time so nothing past the blank line is taken from the stream.
		// Carriage returns are dropped, so "GET / HTTP/1.0\r\nHost: x\r\n\r\n" is stored as "GET /
		// HTTP/1.0\nHost: x\n", and the next newline ends the scan.
		byte[] buf = new byte[buffer_size];
		int pos = 0;
		int c;

		while ((c = in.read()) != -1) {
			switch (c) {
				case '\r' :
					continue; // ignore
				case '\n' :
					// Leading newlines are skipped, so a blank line before the request line does
					// not end the header early.
					if (pos == 0)
						continue; // skip empty lines before the request line
					if (buf[pos - 1] == c) { // double \n, start of body
						// Uses the deprecated hibyte constructor with 0, turning each byte into
						// the char of the same value, 0 to 255. The newline after the last header
						// is kept; the terminating one is not.
						return new String(buf, 0, 0, pos);
					}
			} // switch
			// Returns null when 8192 bytes fill up without a blank line. End of stream also yields
			// null, and doRequest then sends nothing.
			if (pos == buf.length)
				return null; // header too long
			buf[pos++] = (byte) c;
		} // while
		return null;
	}

	/**
	 * Pads 0 to 9 with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	private final String fmt02d(int i) {
		return (i < 10 ? "0" : "") + i;
	}

	/**
	 * Writes one line modelled on the Apache common log format, always tagged HTTP/1.0, then
	 * updates the hit and byte counters.
	 */
	private void logEntry(String cmd, String url, int code, int size) {
		Date d = new Date();
		// getTimezoneOffset is in minutes and is split into whole hours and remaining minutes; an
		// offset of -90 gives tzhour -1 and tzmin -30.
		int tzmin = d.getTimezoneOffset();
		int tzhour = (tzmin / 60);
		tzmin -= tzhour * 60;

		// apache-like log :) ...
		log.log(host + " - - [" + fmt02d(d.getDate()) + "/" + months[d.getMonth()] + "/" + (1900 + d.getYear()) + ":"
				+ fmt02d(d.getHours()) + ":" + fmt02d(d.getMinutes()) + ":" + fmt02d(d.getSeconds()) + " -"
				+ fmt02d(tzhour) + fmt02d(tzmin) + "] \"" + cmd + " " + url + " HTTP/1.0\" " + code + " " + size
				+ "\n");

		hits_served++;
		bytes_served += size;
	}

	private void writeString(OutputStream out, String s) throws IOException {
		out.write(toBytes(s));
	}

	/**
	 * Writes the status line and headers from HttpResponse.toString, then exactly ue.length body
	 * bytes, and logs a 200 with that size.
	 */
	private void writeUE(OutputStream out, UrlEntry ue) throws IOException {
		HttpResponse hr = new HttpResponse(200, "OK", ue.mh);
		writeString(out, hr.toString());
		out.write(ue.data, 0, ue.length);
		logEntry("GET", ue.url, 200, ue.length);
	}

	/**
	 * Every GET is answered by prepareHtml whatever the path, so an unknown path gets the default
	 * frameset. An IOException while writing is logged, and run then closes the socket.
	 */
	private void handleGet(OutputStream out, String url, MimeHeader inmh) {
		byte[] file_buf = new byte[buffer_size];
		try {
			UrlEntry ue = prepareHtml(url);
			writeUE(out, ue);
		} catch (IOException e) {
			log.log("Exception: " + e);
		}
	}

	/**
	 * Renders table cells, bright green for the reached part of the range and dark green for the
	 * rest. For value 215 on 150 to 280 with 25 bars, num = 65 * 25 / 130 = 12, giving 12 bright
	 * and 13 dark cells. A value below valueLow clamps to zero bright cells. Nothing caps num at
	 * numBars, so a value above valueHigh yields more than numBars bright cells and no dark ones.
	 */
	private String bars(int value, int valueLow, int valueHigh, int numBars) {
		int valueMed = valueHigh - valueLow;
		int num = (value - valueLow) * numBars / valueMed;
		if (num < 0)
			num = 0;
		String ret = "";
		for (int i = 0; i < num; i++)
			ret += "<td width=0 bgcolor=#00FF00>&nbsp;</td>";
		for (; num < numBars; num++)
			ret += "<td width=0 bgcolor=#008000>&nbsp;</td>";
		return ret;
	}

	/**
	 * Builds the body of ups.html: input and bypass voltages, then output voltage and load, then
	 * battery voltage, capacity and estimated time, closing BODY and HTML at the end. Voltage bars
	 * use a 150 to 280 scale, load 0 to 110 and capacity 0 to 100. Frequencies are divided by ten
	 * for one decimal place, so 500 shows as 50.0 Hz.
	 */
	private String ibolBars(VirtualUps vu) {
		int voltLow = 150;
		int voltHigh = 280;
		int numBars = 25;
		int voltMed = voltHigh - voltLow;
		String html = "<TABLE border=0 borderColor=#c0c0c0 height=17><TBODY><th align=right colspan=3><FONT face=Arial size=1><STRONG>"
				+ voltLow + "V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>INPUT [F="
				+ vu.INPUTFREQUENCY / 10.0f
				+ "Hz]</FONT></th><th align=left colspan=3><FONT face=Arial size=1><STRONG>" + voltHigh
				+ "V</STRONG></FONT></th><th align=right colspan=3><FONT face=Arial size=1><STRONG>" + voltLow
				+ "V</STRONG></FONT></th><th colspan=21><FONT face=Arial size=2><STRONG>BYPASS [F="
				+ vu.BYPASSFREQUENCY / 10.0f
				+ "Hz]</FONT></th><th align=left colspan=7><FONT face=Arial size=1><STRONG>" + voltHigh
				+ "V</STRONG></FONT></th>" + "<TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>L1=&nbsp;</STRONG>"
				+ "<EM><STRONG>" + vu.INPUTVOLTAGE + "V</STRONG></EM></FONT></TD>"
				+ bars(vu.INPUTVOLTAGE, voltLow, voltHigh, numBars) + "<td width=20></td>"
				+ "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L1=&nbsp;</STRONG>" + "<EM><STRONG>"
				+ vu.BYPASSVOLTAGE + "V</STRONG></EM></FONT></TD>"
				+ bars(vu.BYPASSVOLTAGE, voltLow, voltHigh, numBars);

		// IOCONFIGURATION '3' or '4' adds L2 and L3 input rows; the matching bypass bars are added
		// only for '4'.
		if (vu.IOCONFIGURATION == '3' || vu.IOCONFIGURATION == '4') {
			html += "</TR><TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>L2=&nbsp;</STRONG>" + "<EM><STRONG>"
					+ vu.INPUTVOLTAGE2 + "V</STRONG></EM></FONT></TD>"
					+ bars(vu.INPUTVOLTAGE2, voltLow, voltHigh, numBars);
			if (vu.IOCONFIGURATION != '3')
				html += "<td width=20></td>" + "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L2=&nbsp;</STRONG>"
						+ "<EM><STRONG>" + vu.BYPASSVOLTAGE2 + "V</STRONG></EM></FONT></TD>"
						+ bars(vu.BYPASSVOLTAGE2, voltLow, voltHigh, numBars);
			;
			html += "</TR><TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>L3=&nbsp;</STRONG>" + "<EM><STRONG>"
					+ vu.INPUTVOLTAGE3 + "V</STRONG></EM></FONT></TD>"
					+ bars(vu.INPUTVOLTAGE3, voltLow, voltHigh, numBars);
			if (vu.IOCONFIGURATION != '3')
				html += "<td width=20></td>" + "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L3=&nbsp;</STRONG>"
						+ "<EM><STRONG>" + vu.BYPASSVOLTAGE3 + "V</STRONG></EM></FONT></TD>"
						+ bars(vu.BYPASSVOLTAGE3, voltLow, voltHigh, numBars);
			;
		}

		html += "<td width=20></td></tr></TBODY></TABLE><br><TABLE border=0 borderColor=#c0c0c0 height=17><TBODY>"
				+ "<th align=right colspan=3><FONT face=Arial size=1><STRONG>" + voltLow
				+ "V</STRONG></FONT></th><th colspan=21>" + "<FONT face=Arial size=2><STRONG>OUTPUT [F="
				+ vu.OUTPUTFREQUENCY / 10.0f + "Hz]</FONT></th><th align=left colspan=3>"
				+ "<FONT face=Arial size=1><STRONG>" + voltHigh + "V</STRONG></FONT></th>"
				+ "<th align=right colspan=2><FONT face=Arial size=1><STRONG>0%</STRONG></FONT></th>"
				+ "<th colspan=22><FONT face=Arial size=2><STRONG>LOAD</FONT></th>"
				+ "<th align=left colspan=8><FONT face=Arial size=1><STRONG>110%</STRONG></FONT></th>"
				+ "<TR><TD width=10%><FONT face=Arial  size=2>" + "<STRONG>L1=&nbsp;</STRONG><EM><STRONG>"
				+ vu.OUTPUTVOLTAGE + "V</STRONG></EM></FONT></TD>"
				+ bars(vu.OUTPUTVOLTAGE, voltLow, voltHigh, numBars) + "<td width=20></td>"
				+ "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L1=&nbsp;</STRONG>" + "<EM><STRONG>"
				+ vu.OUTPUTLOAD + "%</STRONG></EM></FONT></TD>" + bars(vu.OUTPUTLOAD, 0, 110, numBars);

		// Output voltage and load rows for L2 and L3 appear only for configurations '2' and '4'.
		if (vu.IOCONFIGURATION == '2' || vu.IOCONFIGURATION == '4') {
			html += "</tr><TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>L2=&nbsp;</STRONG><EM><STRONG>"
					+ vu.OUTPUTVOLTAGE2 + "V</STRONG></EM></FONT></TD>"
					+ bars(vu.OUTPUTVOLTAGE2, voltLow, voltHigh, numBars) + "<td width=20></td>"
					+ "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L2=&nbsp;</STRONG>" + "<EM><STRONG>"
					+ vu.OUTPUTLOAD2 + "%</STRONG></EM></FONT></TD>"
					+ bars(vu.OUTPUTLOAD2, 0, 110, numBars)
					+ "</tr><TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>L3=&nbsp;</STRONG><EM><STRONG>"
					+ vu.OUTPUTVOLTAGE3 + "V</STRONG></EM></FONT></TD>"
					+ bars(vu.OUTPUTVOLTAGE3, voltLow, voltHigh, numBars) + "<td width=20></td>"
					+ "<TD width=10%><FONT face=Arial size=2>" + "<STRONG>L3=&nbsp;</STRONG>" + "<EM><STRONG>"
					+ vu.OUTPUTLOAD3 + "%</STRONG></EM></FONT></TD>"
					+ bars(vu.OUTPUTLOAD3, 0, 110, numBars);

		}

		// The cast applies before the division: a BATTERYVOLTAGE of 2450 becomes 245 for the 200
		// to 300 bar scale and is labelled 245.0 V.
		html += "<td width=20></td></TR></TBODY></TABLE>"
				+ "<br><TABLE border=0 borderColor=#c0c0c0 height=35><th></th>"
				+ "<th colspan=24><FONT face=Arial size=2><STRONG>BATTERY</FONT></TD></th>"
				+ "<TBODY><TR><TD width=10%><FONT face=Arial size=2>" + "<STRONG>Voltage=&nbsp;</STRONG>"
				+ "<EM><STRONG>" + vu.BATTERYVOLTAGE / 10.0f
				+ "V</STRONG></EM></FONT></TD>"
				+ bars((int) vu.BATTERYVOLTAGE / 10, 200, 300, numBars)
				+ "<td align=center rowspan=2 width=50%><table border=2 cellSpacing=1>"
				+ "<td><FONT face=Arial size=2><STRONG>&nbsp;&nbsp;Autonomy&nbsp;time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</STRONG ></FONT></td>"
				+ "<td width=60 align=center height=40 bgcolor=#00ff00>"
				+ "<FONT face=Arial color=#000000 size=2><STRONG>" + vu.BATTERYESTTIME
				+ " min</STRONG></FONT></td></table></td>" + "</TR><TR>" + "<TD width=10%><FONT face=Arial size=2>"
				+ "<STRONG>Capacity=&nbsp;</STRONG>" + "<EM><STRONG>" + vu.BATTERYESTCHARG
				+ "%</STRONG></EM></FONT></TD>" + bars(vu.BATTERYESTCHARG, 0, 100, numBars) + "</TBODY></TABLE>"
				+ "<br></DIV></BODY></HTML>";
		return html;
	}

	/**
	 * Decides whether paintStatus draws the gray bypass image, which it checks only after
	 * checkRedByp is false. Units whose UPSSWVERSION starts with SWM008 never get the image;
	 * others get it whenever ONBYPASS is false.
	 */
	public boolean checkGrayByp(VirtualUps vu) {
		/*
		 * Bypass disponibile sia sui mono/trifasi con attacco su bypass (singolo
		 * o indipendente). Il bypass viene considerato disponibile quando lo
		 * UPS è on-line e non presenta Bypass on line.
		 */
		if (vu.UPSSWVERSION.startsWith("SWM008"))
			return false;
		return !vu.ONBYPASS;
	}

	/**
	 * Chooses the red bypass image: SWM008 units use BATTERYWORK as the signal, all others use
	 * BYPASSBAD.
	 */
	public boolean checkRedByp(VirtualUps vu) {
		/*
		 * Alimentazione sotto soglia sugli UPS côn attacco su bypass (singolo o
		 * indipendente). Nel caso di ups con BYPASSBAD è la bandiera ad andare a
		 * HIGH. Negli altri NON trovo una cosa figa che mi dica
		 * BypassUnderVoltage rapidamente....meglio usare il controllo su
		 * OnBattery... questo va solo in offline.
		 */
		if (vu.UPSSWVERSION.startsWith("SWM008"))
			return vu.BATTERYWORK;
		return vu.BYPASSBAD;
	}

	/**
	 * True only when the output is powered while on battery. The non-short-circuit & on two
	 * booleans gives the same result as &&.
	 */
	public boolean checkRedIn(VirtualUps vu) {

		/*
		 * Sotto-tensione di ingresso. Si basa sul fatto che se l'UPS sta
		 * erogando, allora vuol dire che c'è alimentazione di ingresso...anche
		 * se sotto-tensione. Ma questo a parte i casi in cui siamo a batteria!
		 * Allora se siamo a batteria e l'UPS sta fornendo corrente il problema
		 * è della linea di ingresso, altrimenti è qualcos'altro.
		 */
		return vu.OUTPUTPOWERED & vu.BATTERYWORK;
	}

	/**
	 * paintStatus draws the bp overlay when this holds, that is, when the output is off or the
	 * battery is working.
	 */
	public boolean checkGrayPFC(VirtualUps vu) {
		/*
		 * Ovviamente il PFC funziona anche durante l'uso a batteria e va in gray
		 * quando l'UPS è spento.
		 */
		return (!vu.OUTPUTPOWERED) || vu.BATTERYWORK;
	}

	/**
	 * Used by paintStatus only when UPSLOCK is false, to draw the gray inverter image when the
	 * output is off or the unit is on bypass.
	 */
	public boolean checkGrayInv(VirtualUps vu) {
		/*
		 * Questo è in gray quando lo UPS è in Spento, in Bypass o in
		 * Agganciamento
		 */
		return (!vu.OUTPUTPOWERED) || vu.ONBYPASS;
	}

	/**
	 * Composes the 400x125 status picture: a black background, the base diagram, then overlays at
	 * fixed pixel positions chosen from the unit's flags. Later drawImage calls paint over earlier
	 * ones. The images come from load, which waits on a MediaTracker before the constructor
	 * returns.
	 */
	private void paintStatus(Graphics g, VirtualUps vu) {
		// MEDIATRACKER NECESSARIO PER DRAW. GRAY-GREEN SONO SPENTI

		g.setColor(Color.black);
		g.fillRect(0, 0, 400, 125);

		g.drawImage(standard, 0, 2, null);
		// Boost and buck share one position; if both flags are set, buck is drawn on top.
		if (vu.BOOSTACT)
			g.drawImage(boost, 10, 70, null);

		if (vu.BUCKACT)
			g.drawImage(buck, 10, 70, null);

		// Red bypass takes precedence over gray, so at most one of the two is drawn.
		if (checkRedByp(vu))
			g.drawImage(bypr, 78, 5, null);
		else if (checkGrayByp(vu))
			g.drawImage(byp, 78, 5, null);

		if (checkRedIn(vu))
			g.drawImage(inr, 0, 44, null);
		if (!vu.OUTPUTPOWERED)
			g.drawImage(out, 285, 46, null);
		if (checkGrayPFC(vu))
			g.drawImage(bp, 114, 46, null);

		// Sostituire Batteria
		if (vu.REPLACEBATTERY)
			g.drawImage(batr, 178, 64, null);
		// Bassa Carica Batteria
		else if (vu.BATTERYLOW)
			g.drawImage(baty, 178, 64, null);
		else if (false == vu.BATTERYWORK)
			g.drawImage(bat, 178, 64, null);
		// A locked UPS shows the red inverter image; otherwise the gray one is shown when
		// checkGrayInv holds.
		if (vu.UPSLOCK)
			g.drawImage(invr, 219, 46, null);
		else if (checkGrayInv(vu))
			g.drawImage(inv, 219, 46, null);

	}

	/**
	 * Maps a URL to a response by testing branches in order, so the first match wins:
	 * "/ups01/status.html" is served by the status branch and "/command.html" by the command form.
	 * HTML branches fall through to the shared header and UrlEntry at the end, while status.jpg,
	 * testbattery and trek return early.
	 */
	private UrlEntry prepareHtml(String url) {
		String html = "";
		VirtualUps vu = (VirtualUps) vus.elementAt(0);
		int numUps = 1;
		// A /upsNN prefix picks the unit. For "/ups02/ups.html" the digits run from index 4 to 6,
		// giving 2 and element 1. A missing, zero or too-large number keeps the first unit.
		if (url.startsWith("/ups")) {
			int end = 4;
			while (end < url.length() && Character.isDigit(url.charAt(end)))
				end++;
			if (end > 4)
				numUps = Integer.parseInt(url.substring(4, end));
			if (numUps >= 1 && numUps <= vus.size())
				vu = (VirtualUps) (vus.elementAt(numUps - 1));
		}
		if (url.endsWith("1024.html")) {
			html = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD><Frameset rows=172,100%>"
					+ "<frame src=\"status.html\"><frame src=\"ups.html\"></html>";
		} else if (url.endsWith("800")) {
			html = "<html><Frameset rows=29%,71%><frame src=\"status\"><frame src=\"ups01\"></html>";
		} else if (url.startsWith("/change")) {
			if (getParam(url, "res").equals("1024"))
				html = "Visualizza in 1024";
			else
				html = "Visualizza in 800";
			html += " l'UPS " + escapeHtml(getParam(url, "ups"));
		} else if (url.endsWith("/status.html")) {

			// The page refreshes every 10 seconds. The image src is relative, so on
			// /ups02/status.html the browser asks for /ups02/status.jpg and the same unit is
			// drawn.
			html = "<meta http-equiv=\"REFRESH\" content=\"10\">"
					+ "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">"
					+ "<BODY bgColor=#000000 bgProperties=fixed topMargin=0 leftMargin=2>"
					+ "<BR><CENTER><TABLE border=5 cellSpacing=1 width=100%><TR><TD align=middle bgColor=#";
			if (vu.OUTPUTPOWERED)
				html += 	"00ff00";
			else
				html +=   "808080";
			html += " width=20%><FONT face=Arial size=2>UPS&nbsp;On</FONT></TD><TD rowspan=4 align=middle "
							+ "width=20%><IMG alt=\"Status view\" src=\"status.jpg\"></td>"
							+ "<TD align=middle bgColor=#";
			if (vu.ALARMOVERLOAD)
				html += "ff0000";
			else
				html += "808080";
			html += " width=\"20%\"><FONT face=Arial size=2>Overload</FONT></TD></tr><TD align=middle bgColor=#";
			if (vu.BATTERYWORK)
				html += "ff0000";
			else
				html += "808080";
			html +=	" width=\"20%\"><FONT face=Arial size=2>On&nbsp;Battery</FONT>"
							+ "<TD align=middle bgColor=#";
			if (vu.ALARMTEMPERATUR)
				html += "ff0000";
			else
				html += "808080";
			html += " width=\"20%\"><FONT face=Arial size=2>Overtemperature</FONT></TD></TR><TR><TD align=middle bgColor=#";
			
			if (vu.BATTERYLOW)
				html +=	"ffff00";
			else
				html +=	"808080";
			html += " width=\"20%\"><FONT face=Arial size=2>Battery&nbsp;low</FONT></TD>"
							+ "<TD align=middle bgColor=#";
			if (vu.UPSLOCK)
				html += "ff0000";
			else
				html += "808080";

			html += " width=\"20%\"><FONT face=Arial size=2>Lock&nbsp;UPS</FONT></TD></tr>"
							+ "<TD align=middle bgColor=#";
			if (vu.ONBYPASS)
				html += "ffff00";
			else
				html += "808080";
			html += " width=\"20%\"><FONT face=Arial size=2>On&nbsp;Bypass</FONT></TD>"
					+ "<td align=middle bgcolor=#";
			if (vu.REPLACEBATTERY)
				html += "ff0000";
			else
				html += "808080";
			html += " width=\"20%\">" + "<FONT face=Arial size=2>Replace&nbsp;"
							+ "Battery</FONT></TD></TR></TABLE></CENTER></BODY></HTML>";
		} else if (url.endsWith("status.jpg")) {

			// A fresh JPEG is rendered for each request. If ImageIO fails, the exception is logged
			// and whatever bytes were written, possibly none, are still served.
			int width = 400, height = 125;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			paintStatus(g, vu);
			g.dispose();

			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "jpg", jpeg);
			} catch (IOException e) {
				log.log("Exception: " + e);
			}
			byte[] data = jpeg.toByteArray();
			MimeHeader mh = makeMimeHeader("image/jpeg", data.length);
			UrlEntry u = new UrlEntry(url, mh);
			u.append(data, data.length);

			return u;
		} else if (url.startsWith("/main")) {
			html =  "<HTML><HEAD><TITLE>UPSMON Web server</TITLE></HEAD>"
							+ "<FRAMESET cols=\"20%,80%\"><FRAME src=\"/\" name=\"/\"><FRAME src=\"/ups01\" name=\"ups\"></FRAMESET></HTML>";
		} else if (url.endsWith("/ups.html")) {
			html = "<html><meta http-equiv=\"REFRESH\" content=\"10\">"
					+ "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">"
					+ "<body bgcolor=#000000 text=#ffffff bgproperties=fixed topmargin=5>";
			html += ibolBars(vu);
		} else if (url.startsWith("/testbattery")) {
			String upsParam = getParam(url, "ups");
			// Accepting one to nine digits keeps parseInt within int range, since 999999999 is
			// below 2147483647; anything else gives 0, which fails the range check. The test runs
			// only when UPSAgent.isManager accepts the managers list and this connection's client
			// address, and the command form is returned either way.
			int n = upsParam.matches("[0-9]{1,9}") ? Integer.parseInt(upsParam) : 0;
			if (n >= 1 && n <= vus.size() && UPSAgent.isManager(managers, client)) {
				vu = ((VirtualUps) vus.elementAt(n - 1));
				vu.getProtocol().batteryTest(5);
			}
			return prepareHtml("/command.html");
		} else if (url.startsWith("/shutdown")) {
			html = "<html><title>UPSMON Web server</title>"
					+ "<head><h1>UPSMON Web server</h1></head><body>" + "Ci sei cascato, vero? Pensavi che facessi lo shutdown "
					+ escapeHtml(getParam(url, "timetoshutdown")) + "?</p>";
			if (getParam(url, "reboot").equals("yes"))
				html += "E magari che facessi il reboot, eh?</p>";
			html += "Torna <a href=\"/\">indietro</a>.</body></html>";
		} else if (url.startsWith("/trek")) {
			// The empty string matches no branch, so this returns the default frameset.
			return prepareHtml("");
		} else if (url.startsWith("/menu.html")) {
			html = "<font face=Arial size=3><title>UPSMON Web server</title>UPSMON &reg;<br>"
							+ "&copy; 2002 UPS&nbsp;Manufacturing</html>";
		} else if (url.startsWith("/list.html")) {
			html = "<font face=Arial size=2><ol>";
			Enumeration<VirtualUps> e = vus.elements();
			int i = 1;
			while (e.hasMoreElements()) {
				vu = (VirtualUps) e.nextElement();
				// Numbers units from 1 with two-digit padding, so the third link is
				// ups03/1024.html, which the /ups prefix parsing maps back to element 2.
				html += "<li><a href=\"ups" + fmt02d(i++) + "/1024.html\" " + "target=\"ups\">" + vu.NAME
							+ "</a>";
			}
			html += "</ol>";
		} else if (url.startsWith("/command")) {
			html = "<html><a href=\"/ups01/testBattery\"> Test Batteria</a>"
					+ "<FORM ACTION=\"testbattery\">UPS: <SELECT NAME=\"ups\">";
			Enumeration<VirtualUps> e = vus.elements();
			int i = 1;
			while (e.hasMoreElements()) {
				vu = (VirtualUps) e.nextElement();
				// Option values are 1-based to match the number the testbattery branch expects.
				html += "<OPTION VALUE=\"" + i++ + "\"> " + vu.NAME;
			}

			html += "</SELECT><INPUT TYPE=\"submit\" VALUE=\"Test battery\"></FORM>";
		} else
			html = "<html><HEAD><TITLE>UPSMON Web server</TITLE></HEAD>"
					+ "<Frameset cols=156,100%><frameset rows=88,40%,40%><Frame src=\"menu.html\"><frame src=\"list.html\""
					+ " name= \"list\"><frame src=\"command.html\"></frameset><frame name=\"ups\"></html>";

		// All HTML branches end here: the page gets a text/html header sized by html.length() and
		// is copied into a UrlEntry.
		MimeHeader mh = makeMimeHeader(mime_text_html, html.length());

		UrlEntry u = new UrlEntry(url, mh);
		u.append(html.getBytes(), (int) html.length());

		return u;
	}

	/**
	 * Finds the first occurrence of param anywhere in the URL, skips it and the next character
	 * (normally '='), and cuts at the following '&'. For "/change?res=1024&ups=2", "res" is at 8,
	 * so the value starts at 12 and comes out as "1024". Plus signs become spaces; percent escapes
	 * are left as they are.
	 */
	private String getParam(String url, String param) {

		int pos = url.indexOf(param);
		pos += param.length();
		String parvalue = url.substring(pos + 1);
		int fpos = parvalue.indexOf('&');
		if (fpos > 0)
			parvalue = parvalue.substring(0, fpos);
		parvalue = parvalue.replace('+', ' ');
		return parvalue;
	}

	/**
	 * Splits the header block: text before the first space is the method, text up to the second
	 * space is the URL, and text after the first newline is the headers. A request line with fewer
	 * than two spaces makes substring throw, which run catches and logs. Only GET is answered;
	 * other methods get a 405 naming the method.
	 */
	private void doRequest(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();

		String request = getRawRequest(in);
		if (request == null)
			return;

		// get method, url and mime-header;
		int fsp = request.indexOf(' ');
		int nsp = request.indexOf(' ', fsp + 1);
		int eol = request.indexOf('\n');

		String method = request.substring(0, fsp);
		String url = request.substring(fsp + 1, nsp);
		String raw_mime_header = request.substring(eol + 1);
		MimeHeader inmh = new MimeHeader(raw_mime_header); // only used for
															// reference,
															// currently
		request = request.substring(0, eol);
		if (method.equalsIgnoreCase("get")) {
			handleGet(out, url, inmh);
		} else {
			writeString(out, error(405, "Method Not Allowed", method));
		}
		in.close();
		out.close();
	}

	/**
	 * Binds the port and serves connections one at a time on this thread until accept fails.
	 */
	public void run() {
		try {
			ServerSocket ss = new ServerSocket(port);
			// Publishes the socket under the lock that stop uses. If t is no longer this thread,
			// stop ran before the bind or run was called directly, so the socket is closed at once
			// and the next accept throws, ending the loop.
			synchronized (this) {
				acceptSocket = ss;
				if (t != Thread.currentThread())
					ss.close();
			}

			while (true) {
				// When stop closes acceptSocket, this accept throws an IOException, which the
				// outer catch logs before the thread ends.
				Socket s = ss.accept();
				try {
					host = s.getInetAddress().getHostName();
					client = s.getInetAddress();
					doRequest(s);
				} catch (Exception e) {
					log.log("request exception: " + e + "\n");
				} finally {
					// The socket is closed even when doRequest throws, so a failure in one request
					// never stops the loop.
					try {
						s.close();
					} catch (IOException e) {
						log.log("close exception: " + e + "\n");
					}
				}
			}
		} catch (IOException e) {
			log.log("accept loop IOException: " + e + "\n");
		}

	}
	private Thread t;
	private ServerSocket acceptSocket;

	/**
	 * Starts at most one serving thread; further calls do nothing until stop clears t.
	 */
	public synchronized void start() {
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Closes the listening socket to break run out of accept, then clears t so start can create a
	 * new thread. A request already in progress still completes before accept fails.
	 */
	public synchronized void stop() {
		if (t == null)
			return;
		try {
			if (acceptSocket != null)
				acceptSocket.close();
		} catch (IOException e) {
			log.log("close exception: " + e + "\n");
		}
		acceptSocket = null;
		t = null;
		log.log("Stopped at " + new Date() + "\n");
	}

	/**
	 * Keeps a reference to the caller's vector rather than copying it, and loads the status images
	 * before returning.
	 */
	public WebWriter(int p, Vector<VirtualUps> vus) {
		this.port = p;
		this.vus = vus;
		load();
	}

	/**
	 * Wraps the single unit in a new one-element vector.
	 */
	public WebWriter(int p, VirtualUps vu) {
		this.port = p;
		vus = new Vector<VirtualUps>();
		vus.add(vu);
		load();
	}

	Image standard;
	Image inr;
	Image byp;
	Image bypr;
	Image out;
	Image bp;
	Image invr;
	Image inv;
	Image bat;
	Image batr;
	Image baty;
	Image boost;
	Image buck;

	/**
	 * Loads thirteen overlay images from img/trek1/, a path relative to the working directory.
	 * Each is registered under tracker id 0, and waitForAll blocks until all have finished or
	 * failed. The Label only supplies a component for the MediaTracker, and the local mt hides the
	 * static extension table.
	 */
	private void load() {
		String path = "img/trek1/";
		Toolkit tk = Toolkit.getDefaultToolkit();
		MediaTracker mt = new MediaTracker(new Label());
		standard = tk.getImage(path + "schema.gif");
		mt.addImage(standard, 0);
		inr = tk.getImage(path + "schemainr.gif");
		mt.addImage(inr, 0);
		byp = tk.getImage(path + "schemabyp.gif");
		mt.addImage(byp, 0);
		bypr = tk.getImage(path + "schemabypr.gif");
		mt.addImage(bypr, 0);
		out = tk.getImage(path + "schemaout.gif");
		mt.addImage(out, 0);
		invr = tk.getImage(path + "schemainvr.gif");
		mt.addImage(invr, 0);
		bp = tk.getImage(path + "schemabp.gif");
		mt.addImage(bp, 0);
		inv = tk.getImage(path + "schemainv.gif");
		mt.addImage(inv, 0);
		bat = tk.getImage(path + "schemabat.gif");
		mt.addImage(bat, 0);
		batr = tk.getImage(path + "schemabatr.gif");
		mt.addImage(batr, 0);
		baty = tk.getImage(path + "schemabaty.gif");
		mt.addImage(baty, 0);

		boost = tk.getImage(path + "boost.gif");
		mt.addImage(boost, 0);

		buck = tk.getImage(path + "buck.gif");
		mt.addImage(buck, 0);
		try {
			mt.waitForAll();
		} catch (Exception e) {
			// An interruption or other exception is printed and loading is not retried.
			e.printStackTrace();
		}
	}

	/**
	 * Sets only the port: vus stays null and load is not called, so no images are prepared.
	 */
	public WebWriter(int p) {
		this.port = p;
	}
	/**
	 * Satisfies LogMessage by printing each message to standard output unchanged.
	 */
	public void log(String m){
		System.out.println(m);
	}
}
