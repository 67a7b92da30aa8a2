/*
 * Serves a web monitoring interface over the JDK's built-in HTTP server, with every request path
 * going to one handler. The handler reads the "token" cookie and checks it against a shared
 * session store and three static maps keyed by token, holding user name, remote address and home
 * folder. It then tries, in a fixed order, a static-file shortcut, HTML redirects, login, summary,
 * device JSON and the desktop page, and falls back to reading a file under "html". Login creates
 * the token and fills the maps; later requests use that token to find the user's home folder in
 * the SNMP tree.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.galberio.swing.LoginUser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Web server based on the SUN HTTP server: serves the static pages, the login,
 * the summary and the desktop/device views.
 */
public class PowerNETWebSun {

	/**
	 * When true, the handler and getDevices print request paths, response sizes and tree-walk
	 * progress to the console.
	 */
	static boolean debug_Active = false;			// Flag globale per il debug

	// HMTL file mapping
	public static final String INDEX = "/";
	/**
	 * Routed by exact match on the decoded request path; answers a JSON count of devices under the
	 * session's home folder.
	 */
	public static final String SUMMARY = "/v5/cgi-bin/summary.cgi";
	/**
	 * Routed by exact match; the username and password come from the query string, not from a
	 * request body.
	 */
	public static final String LOGIN = "/v5/cgi-bin/login.cgi";
	/**
	 * Prefix for desktop pages and, with a trailing "device.json", for device lists; the handler
	 * strips its first 19 characters so that the remaining path keeps its leading slash.
	 */
	public static final String DESKTOP = "/v5/cgi-bin/desktop/";
	/**
	 * Read by getDesktop when building the polling script: when true, folders open in the same tab
	 * and devices in a new window; when false, both open a new window.
	 */
	public static boolean flagWEBAllFoldersInSameTab = false; 
			
	// Web Sessions Management
	static WebSessionToken WebTokens = new WebSessionToken (120);
	/**
	 * These three maps share their keys with WebTokens: login puts one entry in each, and the
	 * cookie check removes from all three together.
	 */
	static Map<String, String> WebTokens_Username = new HashMap<String, String>();		// Username associati ai token
	static Map<String, String> WebTokens_IPAddress = new HashMap<String, String>();		// IPAddr associati ai token
	static Map<String, String> WebTokens_Homepage = new HashMap<String, String>();		// Homepages associati ai token
		
	// COSTRUTTORE e START
	public PowerNETWebSun(int port, boolean WEBAllFoldersInSameTab) throws IOException {

		// Static, so each new server instance overwrites the flag that every getDesktop call
		// reads.
		flagWEBAllFoldersInSameTab = WEBAllFoldersInSameTab;

		// Creating the web-server
		com.sun.net.httpserver.HttpServer server = 
				com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(port), 512);
		// A single context on "/" sends every path to one MyHandler, which does all routing
		// itself.
		server.createContext("/", new MyHandler());
		// With a null executor the server runs exchanges on its own default executor.
		server.setExecutor(null);	// creates a default executor
		server.start();
	}

	/**
	 * Builds and sends one response per exchange; each routing block runs only while bIsServed and
	 * bSkipToDownload are still false, so the first match wins.
	 */
	static class MyHandler implements HttpHandler {

		/**
		 * Instance field on the single registered handler, so every request shares it; login,
		 * summary, device and desktop requests each reassign it before they use it.
		 */
		String homeFolder = "";

		/**
		 * Works out session validity first, since every later branch depends on it, then picks a
		 * response and writes it once at the end with status 200.
		 */
		@Override
		public void handle(HttpExchange t) throws IOException {

			String response = null;
			OutputStream os = null;
			// Set only for non-HTML files, so fonts and icons are sent as their exact bytes
			// instead of being decoded to a String and encoded back.
			byte[] rawBytes = null;				// File content sent as it is (non-html files)
			
			// Current request
			// -------------------------------------------
			// Modalità di debug
			if (debug_Active) {
				System.out.println (">>> WEB / Richiesta di: " + t.getRequestURI().getPath());
			}			
			String pathRequested = "/";
			// getPath returns the decoded path, so an encoded "%2F" in a desktop link turns back
			// into "/" here.
			pathRequested = t.getRequestURI().getPath();			
			
			// Verifica del cookie di sessione utente
			String sCookiesAll = "";
			String sSessionUserToken = "";
			String sCookieName = "";
			String sCookieValue = "";			// Cookie passed by the browser
			String[] sSingleCookie_Elements;	// Cookie splitted in name + value
			// The header looks like "a=1; token=XYZ"; it is split on ";" and each part is split
			// once on "=", so a value that contains "=" stays whole.
			sCookiesAll = t.getRequestHeaders().getFirst("Cookie");
			if (sCookiesAll != null) {
				String[] sCookiesArray = sCookiesAll.split(";");
				for (String sSingleCookie:sCookiesArray) {
					sSingleCookie_Elements = sSingleCookie.split("=", 2);
					// Parts with no "=" are skipped instead of causing an index error.
					if (sSingleCookie_Elements.length < 2) {continue;}
					sCookieName  = sSingleCookie_Elements[0].trim();
					sCookieValue = sSingleCookie_Elements[1].trim();
					if (sCookieName.equals("token")) {
						sSessionUserToken = sCookieValue;
						// A known token is renewed on each request that carries it, which keeps an
						// active session alive.
						if (WebTokens.IsTokenPresent(sSessionUserToken)) {
							WebTokens.TokenRenewal(sSessionUserToken);
						} else if (WebTokens.IsTokenPresent(sSessionUserToken)) {
							WebTokens.TokenRemove(sSessionUserToken);
							WebTokens_Username.remove(sSessionUserToken);
							WebTokens_IPAddress.remove(sSessionUserToken);
							WebTokens_Homepage.remove(sSessionUserToken);
						}						
					}
				}
			}
			// Runs on every request, whether or not a cookie was sent, and before validity is
			// checked, so an expired token is dropped before the check below.
			WebTokens.TokenRefreshAndRemoval();						// refresh and removal or not valid sessions

			// Get current time
			Long timeAdesso = Instant.now().getEpochSecond();
			for (Map.Entry<String, Long> hmToken : WebTokens.hmTokens.entrySet()) {  
				String tokenKey = hmToken.getKey();
				Long tokenTime = hmToken.getValue();
				String tokeTime_Status = "ONLINE";
				if (tokenTime < timeAdesso - 5) {
					tokeTime_Status = "DELAY";
				}				
				// Get username and IP at Token
				String tokenUserName  = WebTokens_Username.get(tokenKey);
				String tokenIPAddress = WebTokens_IPAddress.get(tokenKey);
				String tokenHomepage  = WebTokens_Homepage.get(tokenKey);
			}
			
			// Verifica del cookie di sessione utente
			Boolean bSessionValid = false;
			// Validity rests only on the token store; an absent cookie leaves the token empty and
			// is treated like any unknown token.
			if (WebTokens.IsTokenPresent(sSessionUserToken)) {
				bSessionValid = true;
			} else {
				bSessionValid = false;
			}

			// Redirection per root dentro index
			Boolean bIsServed = false;
			// bSkipToDownload bypasses every routing block for static assets; bNeedDowload marks
			// whether a matched route still needs the file read.
			Boolean bSkipToDownload = false;		
			Boolean bNeedDowload = true;
			if (pathRequested == "") {pathRequested = "/";}
			
			// =======================================================================
			// Per i formati diversi da html, il download è sempre la risposta adatta
			// =======================================================================
			if (pathRequested.endsWith("svg")) {
				// Extensions are matched on the end of the path, so "/x.svg" and "/xsvg" both get
				// this content type.
				t.getResponseHeaders().set("Content-type", "image/svg+xml");	
				bSkipToDownload = true;
				bNeedDowload = true;
			} else if (pathRequested.endsWith("ico")) {
				t.getResponseHeaders().set("Content-type", "image/x-icon");	
				bSkipToDownload = true;
				bNeedDowload = true;
			} else if (pathRequested.endsWith("woff2")) {
				t.getResponseHeaders().set("Content-type", "font/woff2");	
				// Font paths are put under the v5 folder, for example "/fonts/a.woff2" becomes
				// "v5//fonts/a.woff2", and the doubled slash collapses when the file path is built
				// later.
				if (!pathRequested.startsWith("/v5/")) {pathRequested = "v5/" + pathRequested;}
				bSkipToDownload = true;
				bNeedDowload = true;
			} else if (pathRequested.endsWith("woff")) {
				t.getResponseHeaders().set("Content-type", "application/octet-stream");	
				if (!pathRequested.startsWith("/v5/")) {pathRequested = "v5/" + pathRequested;}
				bSkipToDownload = true;
				bNeedDowload = true;
			} else if (pathRequested.endsWith("ttf")) {
				t.getResponseHeaders().set("Content-type", "application/octet-stream");	
				if (!pathRequested.startsWith("/v5/")) {pathRequested = "v5/" + pathRequested;}
				bSkipToDownload = true;
				bNeedDowload = true;
			} else if (pathRequested.endsWith("css")) {
				t.getResponseHeaders().set("Content-type", "text/css");	
				bSkipToDownload = true;
				bNeedDowload = true;
			}
			
			// ========================================
			// Elaborazione della pagina index.html...
			// ========================================
			if (!bSkipToDownload && !bIsServed) {
				// The root path is handled like an HTML page so that it can be redirected.
				if (pathRequested.toLowerCase().endsWith("html") || pathRequested.equals("/")) {
					if (!bSessionValid) {
						// Without a session, HTML requests are redirected to the index page unless
						// they are the index page itself, so the login page can still load; root
						// always redirects.
						if ((!pathRequested.equals("v5/login.html") && !pathRequested.equals("/v5/index.html")) || pathRequested.equals("/") || pathRequested.equals("")) {
							response = "<html>\n"
								+ "  <head>\n"
								+ "    <title>Auto-Redirect</title>\n"
								+ "    <meta http-equiv=\"refresh\" content=\"0;URL=/v5/index.html\">\n"
								+ "  </head>\n"
								+ "  <body>\n"
								+ "  </body>\n"
								+ "</html>";
							// Redirect pages are built inline, so no file is read.
							bNeedDowload = false;
							bIsServed = true;
						}
					} else {
						// With a session, the index and root are redirected to the monitor page,
						// and any other HTML page falls through to the file download.
						if (pathRequested.equals("v5/login.html") || pathRequested.equals("/v5/index.html") || pathRequested.equals("/") || pathRequested.equals("")) {
							response = "<html>\n"
								+ "  <head>\n"
								+ "    <title>Auto-Redirect</title>\n"
								+ "    <meta http-equiv=\"refresh\" content=\"0;URL=/v5/monitor2.html\">\n"
								+ "  </head>\n"
								+ "  <body>\n"
								+ "  </body>\n"
								+ "</html>";
							bNeedDowload = false;
							bIsServed = true;
						}
					}
				}				
			}
			
			// ========================================
			// Elaborazione login
			// ========================================
			if (!bSkipToDownload && !bIsServed) {
				if (pathRequested.equals(LOGIN)) {	
					// The query is expected as "username=U&password=P" in that order; for
					// "username=bob&password=x" loginpos is 9 and pwdpos is 12, giving "bob" and
					// "x".
					String parameters = t.getRequestURI().getQuery();					
					int loginpos = parameters.indexOf("username=") + 9;
					int pwdpos = parameters.indexOf("&password=");
					String login = parameters.substring(loginpos, pwdpos);
					String password = parameters.substring(pwdpos + 10);
					
					boolean access = false;
					// The loop does not stop at the first match, so if several entries match,
					// homeFolder takes the last one's folder.
					for (LoginUser user : UPSnmp.accesses) {
						// Access also needs the canMonitor flag; a user with the right password
						// but without it gets the 403 message.
						if (user.name.equals(login) && new String(user.password).equals(password) && user.canMonitor) {
							access = true;
							homeFolder = user.homeFolder;
						}
					}
					if (access) {
						// ----------------------------------------------------------------------------------------------
						// COOKIE Generation
						String sNewToken = WebTokens.TokenAdd("");
						String sIPAddress;
						// The socket address text contains both host and port.
						sIPAddress = t.getRemoteAddress().toString();
						WebTokens_Username.put(sNewToken, login);
						WebTokens_IPAddress.put(sNewToken, sIPAddress);
						WebTokens_Homepage.put(sNewToken, homeFolder);					
						// ----------------------------------------------------------------------------------------------
						response =
						 "{\n"
						+"\"response\": \"ok\",\n"
						+"\"message\": \"Welcome\",\n"
						+"\"data\": {\"token\": \"" + sNewToken + "\"}\n"
						 +"}";
					} else {
						response =
								 "{\n"
								+"\"response\": \"error\",\n"
								+"\"code\": 403,\n"
								+"\"message\": \"User not authorized. Ask the administrator if you forgot the password.\"\n"
								 +"}";						
					}
					// Success and failure both return JSON with HTTP 200; the 403 appears only
					// inside the body.
					bNeedDowload = false;
					bIsServed = true;
				}
			}
			
			// ========================================
			// Richiesta riassuntiva
			// ========================================
			if (!bSkipToDownload && !bIsServed) {
				// The summary route looks up the home folder by token without checking
				// bSessionValid, so an unknown token gives a null folder and the usersession 0
				// reply.
				if (pathRequested.equals(SUMMARY)) {
					// La pagina di riepilogo è stata caricata				
					homeFolder = WebTokens_Homepage.get(sSessionUserToken);
					// The "!=" check compares references, so only a null folder reliably takes the
					// else branch.
					if (homeFolder != null && homeFolder!= "") {
						// Each count calls getRootNode again; any exception, such as a folder with
						// no tree node, gives zeros with usersession still set to 1.
						try {
							response =
							 "{\n"
							+"	\"usersession\": 1,\n"
							+"	\"total\": " + HttpServer.getRootNode(homeFolder).howMany() + ",\n"
							+"	\"comm_lost\": " + HttpServer.getRootNode(homeFolder).howManyBlue() + ",\n"
							+"	\"major\": " + HttpServer.getRootNode(homeFolder).howManyRed() + ",\n"
							+"	\"minor\": " + HttpServer.getRootNode(homeFolder).howManyYellow() + "\n"
							+ "}";
						}
						catch (Exception e) {
							response = 
							 "{\n"
							+"	\"usersession\": 1,\n"
							+"	\"total\": 0,\n"
							+"	\"comm_lost\": 0,\n"
							+"	\"major\": 0,\n"
							+"	\"minor\": 0\n"
							+ "}";							
						}	
					} else {
						response = 
								"{\n"
							+"	\"usersession\": 0,\n"
							+"	\"total\": 0,\n"
							+"	\"comm_lost\": 0,\n"
							+"	\"major\": 0,\n"
							+"	\"minor\": 0\n"
							+ "}";						
					}
					bNeedDowload = false;
					bIsServed = true;
				}
			}

			// ========================================
			// Richiesta relativa su stato device 
			// ========================================
			if (!bSkipToDownload && !bIsServed) {
				// Matched by suffix, so this branch is checked before the DESKTOP prefix branch,
				// which would otherwise take device.json paths.
				if (pathRequested.endsWith("device.json")) {
					if (bSessionValid) {
						homeFolder = WebTokens_Homepage.get(sSessionUserToken);
						// Drops the first 19 characters and the 11-character "device.json"; for
						// "/v5/cgi-bin/desktop/A/B/device.json" this gives "/A/B/", which
						// getDevices splits into A and B.
						response = getDevices(homeFolder, pathRequested.substring(19, pathRequested.length() - 11));
						bNeedDowload = false;
						bIsServed = true;
					} else {
						response = "{}";
						bNeedDowload = false;
						bIsServed = true;
					}
				}
			}
			
			// ========================================
			// Richiesta relativa su desktop
			// ========================================
			if (!bSkipToDownload && !bIsServed) {
				// Any remaining path under the desktop prefix is treated as a folder path, for
				// example "/v5/cgi-bin/desktop/A" gives "/A".
				if (pathRequested.startsWith(DESKTOP)) {
					// Richiesta del desktop: verifica che ci siano le condizioni per ottenerla
					homeFolder = WebTokens_Homepage.get(sSessionUserToken);
					if (bSessionValid) {
						// The user name is shown on the page next to the logout icon.
						String tokenUserName  = WebTokens_Username.get(sSessionUserToken);
						response = getDesktop(homeFolder, pathRequested.substring(19), tokenUserName);
						bNeedDowload = false;
						bIsServed = true;
					} else {
						response = "{}";
						bNeedDowload = false;
						bIsServed = true;
					}
				}
			}
			
			// ========================================
			// Download della pagina completa	
			// ========================================
			if ((!bIsServed && bNeedDowload) || bSkipToDownload) {
				// Unmatched paths are read from the "html" folder; normalize removes ".." segments
				// before the prefix check, so "/../x" becomes "x" and gets a 404.
				Path filePath = Paths.get("html/" + pathRequested).normalize();
				if (!filePath.startsWith(Paths.get("html"))) {
					t.sendResponseHeaders(404, -1);
					t.close();
					return;
				}
				// A missing file throws an IOException out of handle, and no response is written
				// here.
				byte[] allBytes = Files.readAllBytes(filePath);
				response = new String(allBytes);
				// Replace of labels in the pages
				if (pathRequested.toLowerCase().endsWith("html")) {
					// Only HTML pages get the version label replaced; other files keep their raw
					// bytes.
					response = response.replace("[#PowerNETGuard_Version#]", "PowerNETGuard Ver. 6.0.5");
				} else {
					rawBytes = allBytes;
				}
				bIsServed = true;
			}
			
			if (bIsServed) {
				try {
					// HTML and generated text are encoded with the platform default charset;
					// binary files use the bytes read from disk unchanged.
					byte[] dataToSend = (rawBytes != null) ? rawBytes : response.getBytes();
					// The exact body length is declared before the body is written, so it must
					// match dataToSend.
					t.sendResponseHeaders(200, dataToSend.length);
					os = t.getResponseBody();
					os.write(dataToSend);
					os.flush();
					os.close();
					if (debug_Active) {
						System.out.println("===> WEB / OK data: " + response.length() + " byte");
					}
				}
				catch (Exception e) {
					if (debug_Active) {
						System.out.println("===> WEB / ERR data: " + response.length() + " byte");
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	// ==================================================
	// Get Devices: stato generico
	// ==================================================
	public static String getDevices(String homeFoldr, String currentPath){
		
		// Login stores the home folder as it is, and this decodes it, so "+" and "%xx" sequences
		// in a folder name become a space and the decoded characters.
		String homeFolder = null;
		try {
			homeFolder = URLDecoder.decode(homeFoldr, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
		}
		if (debug_Active) {
			System.err.println ("GETDEVICES");		
		}
		// Each path segment moves one level down by folder name; a segment with no matching child
		// leaves the walk at the parent, so unknown segments are skipped rather than ending the
		// walk.
		SnmpTreeNode n = HttpServer.getRootNode(homeFolder);
		StringTokenizer st = new StringTokenizer(currentPath, "/");
		String s = null;
		SnmpTreeNode parentN = null;
		while (st.hasMoreTokens() && n != null) { //curr not yet found and more tokens to check
			s = st.nextToken();
			parentN = n;
			n = n.moveToChildrenFolder(s);  //next node
			if (n == null) n = parentN;
		}
		if (debug_Active) {
			System.err.println ("FOLDERS " + n);
		}
		// The JSON lists folders first, then devices, each with an icon, a position in percent, a
		// type, a label and a link.
		SnmpTreeNode[] folders = n.getChildrenFolder();
		Vector<SnmpTreeNode> devices = n.getChildrenUPS();
		if (debug_Active) {
			System.err.println ("CHILDER");
		}
		
		// Build das Web-Format ... divs
		String shtml = "{\n \"id\": [\n";
		// A comma follows each folder except the last, unless devices come after it; with 2
		// folders and 1 device, commas follow both folders and none follows the device.
		for (int i = 0; i < folders.length; i++) {
			if (debug_Active) {
				System.err.println ("FOR " + folders[i].getName());
			}
			shtml += "  {\n"
					+"   \"icona\":\"url(data:image/jpg;base64,";
			// Red takes priority over yellow, so a folder that has both gets the emergency icon.
			if (folders[i].containsRed()) {
				shtml += DesktopLoader.getFolderEmergency();
			} else if (folders[i].containsYellow()) {
				shtml += DesktopLoader.getFolderWarning();
			} else {
				shtml += DesktopLoader.getFolderBlu();
			}			
			String sHREF = "";
			try {				
				// URLEncoder turns "/" into "%2F" and spaces into "+", which is then replaced by
				// "%20"; "Site A/Room" becomes "Site%20A%2FRoom", a single link segment that the
				// server decodes back into two.
				sHREF = URLEncoder.encode(folders[i].getTreeAddressWeb(), StandardCharsets.UTF_8.name()).replace("+", "%20");
			} catch (java.io.UnsupportedEncodingException uee) {
				sHREF = folders[i].getTreeAddressWeb();
			}			
			// Multiplying by 1.f forces float text, so 25 prints as "25.0%"; the page script
			// relies on that dot when it places the label.
			shtml += ");\",\n"
					+"   \"pos_top\":\"" + folders[i].percentY*1.f + "%\",\n"
					+"   \"pos_left\":\"" + folders[i].percentX*1.f + "%\",\n"
					+"\n"
					+"   \"tipo\":\"FOLDER\",\n"
					+"   \"testo\":\"" + folders[i].getName() + "\",\n"
					+"   \"href\":\"/v5/cgi-bin/desktop/" + sHREF + "\"\n"
					+"  }";
			if ((i < (folders.length-1)) || (devices.size()>0)) {
				shtml += ",\n";
			}
		}
		if (debug_Active) {
			System.err.println ("CHILDER");
		}
		for (int i = 0; i < devices.size(); i++) {			
			SnmpTreeNode device = devices.get(i);
			shtml += "  {\n"
					+"   \"icona\":\"url(data:image/jpg;base64,";
			// Status 0, 2, 3 and 9 each have their own icon; any other value gets the normal icon.
			switch (device.status) {
			case 0: 	shtml += DesktopLoader.getUndefined(); 	break;
			case 2: 	shtml += DesktopLoader.getUPSWarning(); break;
			case 3: 	shtml += DesktopLoader.getUPSEmergency();break;
			case 9: 	shtml += DesktopLoader.getUPSCommLost();break;
			default: 	shtml += DesktopLoader.getUPSNormal();	break;
			}
			shtml += ");\",\n"
					+"   \"pos_top\":\"" + device.percentY*1.f + "%\",\n"
					+"   \"pos_left\":\"" + device.percentX*1.f + "%\",\n"
					+"   \"tipo\":\"DEVICE\",\n"
					+"   \"testo\":\"" + device.getName() + "\",\n"
					+"   \"href\":\"http://" + device.getIp() + "\"\n"
					+"  }";
			// Only devices other than the last get a trailing comma, which keeps the array valid
			// JSON.
			if (i < (devices.size()-1)) {
				shtml += ",\n";
			}
		}
		shtml += "\n ]\n}";
		return shtml;	
	}
	
	// ==================================================
	// Get Desktop: immagine di sfondo e collegamenti
	// ==================================================	
	public static String getDesktop(String homeFoldr, String currentPath, String currentSessionUser) {
		
		// Returns a full HTML page: the current folder's background image, a home link, the user
		// name with a logout icon, and a script that draws the icons from device.json.
		String homeFolder = null;
		try {
			homeFolder = URLDecoder.decode(homeFoldr, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
		}
		SnmpTreeNode home;
		home = HttpServer.getRootNode(homeFolder);
		SnmpTreeNode n = home;
		// Unlike getDevices, the walk keeps n only when a child matches, so an unknown segment is
		// skipped and n stays on the last folder found.
		StringTokenizer st = new StringTokenizer(currentPath, "/");
		String s = null;
		while (st.hasMoreTokens() && n!=null) { // curr not yet found and more tokens to check
			s = st.nextToken();
			SnmpTreeNode ch = n.moveToChildrenFolder(s);  // next node
			if (ch != null) n = ch;
		}
		n.getChildrenFolder();
		n.getChildrenUPS();

		String shtml = "<html>";
		// ---------------
		// HEAD
		shtml+="<head><style type=\"text/css\">\n"
				+"html, body {height:100%; margin:0; padding:0;}\n"
				+"#page-background {position:fixed; top:0; left:0; width:100%; height:100%;}\n"
				+"#content {position:relative; z-index:1; padding:10px;}\n"
				+".oggetto {margin: 20px;}"
				+".oggetto:hover {background-color: #FFD700; transition: all 0.1s ease-in-out; "
				+"border-radius: 5px; border 1px solid #000000;}\n"
				+".oggetto-label {margin: 20px;}"
				+"</style>"
				+"<script>"
				+"doLogout = function doLogout() {"
				+"	document.cookie = 'token=_;path=/';"
				+"	top.location.href = '/';"
				+"}"
				+"</script>"
				+"</head>";
		// ---------------
		// BODY
		shtml += "<body style=\"background:url(data:image/jpg;base64," + DesktopLoader.convertTo64(n.img) + "); "
						+"background-repeat: no-repeat; "
						+"background-size: 100% 100%;\">";
		// The home icon links to the root of the session's home folder, however deep the current
		// folder is.
		shtml += "<div onclick=\"location.href='/v5/cgi-bin/desktop/" + home.getTreeAddressWeb()
						+"';\" onMouseOver=\"this.style.cursor='hand'\""
						+" style=\"background:url(data:image/png;base64," +DesktopLoader.getHomeicon()
						+");background-size:100% 100%;width:32px;height:32px;"
						+"position:absolute;top:2px;left:2px;\"></div>";
		// The logout script overwrites the token cookie and reloads the top window at "/", so the
		// next request no longer carries the old token.
		shtml += "<div onclick=\"doLogout();\" onMouseOver=\"this.style.cursor='hand'\""
						+" style=\"display:inline;position:absolute;top:2px;right:2px;\">"
						+"<b>"+currentSessionUser + "</b><div style=\"background:url(data:image/png;base64," +DesktopLoader.getLogouticon()
						+");background-size:100% 100%;width:32px;height:32px;\"></div></div>";
		String treeWebPath = n.getTreeAddressWeb();
		

		// An empty tree path makes the script request "/v5/cgi-bin/desktop/device.json" with no
		// folder segment, which getDevices reads as the home folder itself.
		String treeWebPath_URIFormat = "";
		try {				
			treeWebPath_URIFormat = URLEncoder.encode(treeWebPath, StandardCharsets.UTF_8.name()).replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException uee) {
			treeWebPath_URIFormat = treeWebPath;
		}
		
		// ############################
		// Java Script in the page footer
		// ############################
		shtml += 
						"<script>\n"
						+"\n"
						+"var richiesta;\n"
						//
						// Funzione che rimuove tutti gli elementi con una certa className
						+"function removeElementsByClass(className) {\n"
						+"        let elements = document.getElementsByClassName(className);\n"
						+"        while(elements.length > 0) {\n"
						+"             elements[0].parentNode.removeChild(elements[0]);\n"
						+"         }\n"
						+"}\n"
						+"\n"
						//
						// Funzione che verifica le condizioni di ogni singolo device: utilizza una funzione 
						// ClassName su tutti gli elementi.
						+"function dataflow(){\n"
						// Verifica il tipo di oggetto: Microsoft o FireFox versus Google (e altri Broswer)
						+"	if(window.XMLHttpRequest) richiesta = new XMLHttpRequest();  //controllo sul browser utilizzato\n"
						+"	else richiesta = new ActiveXObject(\"Microsoft.XMLHTTP\");\n"
						// Get request
						+"	richiesta.open(\"GET\", '/v5/cgi-bin/desktop/" + (treeWebPath.equals("") ? "" : (treeWebPath_URIFormat + "/")) + "device.json', true);\n"
						+"	richiesta.send();\n"
						// Errori (0: connessione con Server persa)
						+"	richiesta.onreadystatechange = function() {\n"
						+"		if (this.readyState == 4 && (this.status == 200 || this.status == 0)) {\n"
						+"			var oggetto = JSON.parse(richiesta.responseText);\n"
						+"			removeElementsByClass('oggetto-label');\n"
						+"			removeElementsByClass('oggetto');\n"
						+"			if (oggetto) {\n"
						+"			if (oggetto.id) {\n"
						+"			if (oggetto.id.length>0) {\n"
						+"			for(var i=0;i<oggetto.id.length;i++){\n"
						+"				var div = document.createElement(\"div\");\n"
						+"				div.className=\"oggetto\";\n"
						+"				div.style.cssText=\"user-select:none;font-size:1.5hw;background-image:\"+oggetto.id[i].icona+\";background-size:100% 100%;width:32px;height:32px;position:absolute;top:\"+oggetto.id[i].pos_top+\";left:\"+oggetto.id[i].pos_left;\n"
						+"				var att = document.createAttribute(\"onclick\");\n"
						+(flagWEBAllFoldersInSameTab ? 			 "             if (oggetto.id[i].tipo==\"FOLDER\") {"
							               +"				   att.value = \"location.href='\"+oggetto.id[i].href+\"';\";\n"
							               +"             } else {"
						+"				   att.value = \"window.open(`\"+oggetto.id[i].href+\"`);\";\n"
							               +"             }" :
						"				   att.value = \"window.open(`\"+oggetto.id[i].href+\"`);\";\n")
						+"				div.setAttributeNode(att);\n"
						+"				div.onmouseover=function(){this.style.cursor='hand';};\n"
						+"				document.body.appendChild(div);\n"						
						+"                             var tdiv = document.createElement(\"div\");\n"
						+"                             tdiv.className=\"oggetto-label\";\n"
						+"                             tdiv.style.cssText=\"user-select:none;font-family: Arial;"
						+"font-size:1.1hw;position:absolute;"
						+"top:\"+((Number(oggetto.id[i].pos_top.substr(0,oggetto.id[i].pos_top.indexOf(\".\")))+5)+\"%\")+\";"
						+"                             left:\"+oggetto.id[i].pos_left;\n"
						+"                             tdiv.innerText=oggetto.id[i].testo;\n"		
						+"                             document.body.appendChild(tdiv);"						
						+"			}\n"
						+"			}\n"
						+"			}\n"						
						+"		    }\n"
						+"		} else {\n"
						+"			removeElementsByClass('oggetto-label');\n"
						+"			removeElementsByClass('oggetto');\n"
						+"		}\n"
						+"	};\n"
						+"	while(document.getElementsByClassName(\"oggetto\").length > 0)"
						+"  //rimozione div non aggiornati\n"   
						+"		document.getElementsByClassName(\"oggetto\")[0].parentNode.removeChild(document.getElementsByClassName(\"oggetto\")[0]);\n"
						+"	while(document.getElementsByClassName(\"oggetto-label\").length > 0)"
						+"  //rimozione div non aggiornati\n" 
						+"		document.getElementsByClassName(\"oggetto-label\")[0].parentNode.removeChild(document.getElementsByClassName(\"oggetto-label\")[0]);\n"
						+"	setTimeout(function(){dataflow()}, 2000); //refresh 10s\n"
						+"}\n"
						+"dataflow();\n"
						+"\n"
						// chiudo java script
						+"</script>"; 

		// The page is returned as a String; the handler sends it with the platform default
		// charset.
		shtml += "</body></html>";
		return shtml;
	}

}
