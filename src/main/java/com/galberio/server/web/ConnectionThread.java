/*
 * Serves one HTTP connection: setConnection supplies the socket and the HttpServer, then run reads
 * the request, routes it and closes the socket. run discards the first five bytes, buffers the
 * rest of the header plus any Content-Length body up to 10000 bytes, and takes the text before the
 * first space as the path. Logins check credentials against UPSnmp.accesses and store the user's
 * homeFolder, which later picks the tree root for header, desktop, summary and UPS pages. Paths
 * containing ':' are resolved in that tree, and most other paths are served from the html folder
 * by respondWithFile. Every response that is written carries status 200.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.SnmpTreeNode;

import com.galberio.swing.LoginUser;
import com.lanrotor.util.ConfigFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ConnectionThread implements Runnable {
	private Socket client;
	private HttpServer server;
	private byte[] file=null;
	private InputStream in;
	/**
	 * Bounds what is kept of a request: header and body beyond 10000 bytes are never read.
	 */
	private byte[] addressStringTemp=new byte[10000];
	private byte[] addressString;
	private byte[] indexbytes="index.htm".getBytes();
	
	public void setConnection(Socket s,HttpServer h) {
		this.client = s;
		this.server = h;
	}


	/**
	 * Stays empty until a login on this object succeeds; as an instance field it carries over to
	 * later runs of the same instance.
	 */
	String homeFolder="";

	/**
	 * Synchronized on the instance, so two runs of one object cannot interleave their use of
	 * client, in and homeFolder.
	 */
	@Override
	public synchronized void run() {
		try {  
			Logger.getLogger("ConnectionThread").info("New connection from:"+client.getRemoteSocketAddress());
			in = client.getInputStream();
			// Skips five bytes: "GET /pump.htm HTTP/1.0" leaves "pump.htm HTTP/1.0", while "POST
			// /x" keeps the slash.
			in.read();   
			in.read(); 
			in.read(); 
			in.read(); 
			in.read(); 
			int i=0;
			int bodyEnd=-1;
			while(i<addressStringTemp.length&&(bodyEnd<0||i<bodyEnd)){
				int c=in.read();
				if (c<0)break;
				addressStringTemp[i++]=(byte)c;
				// The header ends at CRLF CRLF or at a bare LF LF.
				if (bodyEnd<0&&((i>=4&&addressStringTemp[i-4]=='\r'&&addressStringTemp[i-3]=='\n'
						&&addressStringTemp[i-2]=='\r'&&addressStringTemp[i-1]=='\n')
						||(i>=2&&addressStringTemp[i-2]=='\n'&&addressStringTemp[i-1]=='\n'))){
					// A header ending at i=200 with Content-Length 30 gives bodyEnd=230; without
					// that header bodyEnd is 200 and reading stops at the blank line.
					bodyEnd=i+Math.min(contentLength(new String(addressStringTemp,0,i)),addressStringTemp.length);
				}
			}
			addressString=new byte[i];
			System.arraycopy( addressStringTemp, 0, addressString, 0, i );
			Logger.getLogger("ConnectionThread").info("AST:###"+i+" bytes###");

			// Discards only bytes already buffered, without waiting for later ones.
			while(in.available()>0){
				in.read();
			}
			
			
			String ssx = new String(addressString);
			Logger.getLogger("ConnectionThread").info("SSX:!!!"+ssx.length()+" chars!!!");
			String saddress=null;
			if (ssx.contains("application/x-www-form-urlencoded")){
				// Both markers are searched in the whole request; if "&PASSWORD=" is missing,
				// pwdpos is -1, substring throws, and the connection closes without a reply.
				int loginpos=ssx.indexOf("LOGIN=")+6;
				int pwdpos=ssx.indexOf("&PASSWORD=");
				String login=ssx.substring(loginpos,pwdpos);
				String password=ssx.substring(pwdpos+10, ssx.length()).trim();
				boolean access=false;
				// There is no break, so when several users match, the last one's homeFolder is
				// kept.
				for(LoginUser user :UPSnmp.accesses){
					if (user.name.equals(login)&&new String(user.password).equals(password)&&user.canMonitor) {
						access=true;
						homeFolder=user.homeFolder;
					}
				}
				// A good login gets the login page (the v5 one when HttpServer.version is 2); a
				// bad one gets index.htm.
				if (access)if (HttpServer.version==2)saddress="v5/login.htm";else saddress="login.htm";
				else saddress=new String(indexbytes);
			}else{
				// A root request leaves " HTTP/1.0..." after the skipped bytes and a POST leaves a
				// leading slash; both are served index.htm.
				if (addressString[0]==' '||addressString[0]=='/')addressString=indexbytes;

				file=addressString;
				saddress=new String(addressString);
				int i1=saddress.indexOf(' ');
				if (i1!=-1)saddress=saddress.substring(0,i1);
				System.out.println(saddress.split("\\?")[0]);
				
				// Decoding happens before routing, so escaped characters count in the later ':'
				// and '..' checks.
				saddress = URLDecoder.decode(saddress, server.charEncoding);
			}
			if (saddress.contains("v5/cgi-bin/login.cgi")){
				int loginpos=ssx.indexOf("username=")+9;
				int pwdpos=ssx.indexOf("&password=");
				String login=ssx.substring(loginpos,pwdpos);
				// The password runs to the first space of the request:
				// "v5/cgi-bin/login.cgi?username=a&password=b HTTP/1.0" yields "b".
				String password=ssx.substring(pwdpos+10, ssx.indexOf(' '));
				System.out.println("logged in as:"+login);
				boolean access=false;
				for(LoginUser user :UPSnmp.accesses){
					if (user.name.equals(login)&&new String(user.password).equals(password)&&user.canMonitor) {
						access=true;
						homeFolder=user.homeFolder;
					}
				}
				// Failure shows only in the JSON body (code 403); the status line is 200 either
				// way.
				if (access) {
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
					client.getOutputStream().write(
							("{\n\"response\": \"ok\",\n\"message\": \"Welcome\",\n"
									+ "\"data\": {\"token\": \"12345\"}\n}").getBytes());
				}else{
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
					client.getOutputStream().write(
							("{\n\"response\": \"error\",\n\"code\": 403,\n\"message\": \"User not authorized. "
							+ "Ask the administrator if you forgot the password.\"\n}").getBytes());
				}
			}else if (saddress.equals("v3/header.htm")){
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
				client.getOutputStream().write(server.getHeader(homeFolder));

			}
			else if (saddress.startsWith("v5/v5/desktop")){
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
				// substring(13) strips the 13-character "v5/v5/desktop" prefix and passes the rest
				// to getDesktop.
				client.getOutputStream().write(server.getDesktop(homeFolder,saddress.substring(13)));

			}else 

				if (saddress.indexOf(':')!=-1) {
				saddress=saddress.substring(8);
				// The '?' and '=' tokens split the path from the query, and the path is then split
				// on '/'.
				StringTokenizer stOp =new StringTokenizer(saddress, "?=");
				StringTokenizer st =new StringTokenizer(stOp.nextToken(), "/");
				String s=null;
				SnmpTreeNode parentN=null;
				SnmpTreeNode n = HttpServer.getRootNode(homeFolder);
				// parentN ends as the last folder reached and s as the last segment; a null root
				// or an empty path leaves parentN null, which throws and closes the connection
				// unanswered.
				while (st.hasMoreTokens() && n!=null) {
					s=st.nextToken();
					parentN=n;
					n = n.moveToChildrenFolder(s);	
				}


				Vector<SnmpTreeNode> v = parentN.getChildrenUPS();
				Iterator<SnmpTreeNode> it = v.iterator();


				SnmpTreeNode found=null;
				// There is no break, so with duplicate names the last matching UPS is used.
				while (it.hasNext()) {
					n = it.next();
					if (s.equals(n.getName())){found=n;
					}
				}
				if (found==null){
					respondWithFile("404.htm");
				}else {

					if (found.isUPS()){
							// Skips the parameter name and takes its value as the operation; an
							// unrecognised operation writes nothing.
							stOp.nextToken();
							String op=stOp.nextToken();
							if (op.equals("view")){
								// A node without upsType gets the static monitor page instead of a
								// generated one.
								if (found.upsType==null)respondWithFile("monitor.htm");
								else {
								client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
								client.getOutputStream().write(server.getMainPage(found));
								}
							}else
								if (op.equals("viewStatus")){
									if (found.upsType==null)respondWithFile("monitor.htm");
									else {
								client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
								client.getOutputStream().write(server.getStatusPage(found)); }
								}else                                 
								if (op.equals("viewLog")){
								    respondWithFile(ConfigFile.defPath+"event.log");
								}else
								if (op.equals("requestRefresh")){
									// requestRefresh passes false and forceRefresh passes true to
									// prioritySelect; both then answer with requestSubmitted.htm.
									server.upsnmp.prioritySelect(found,false);
									respondWithFile("requestSubmitted.htm");
								}else
									if (op.startsWith("forceRefresh")){
										server.upsnmp.prioritySelect(found,true);
										respondWithFile("requestSubmitted.htm");
									}


                    }else 
                    	respondWithFile("403.htm");
                
              }
			}  
			else if (saddress.contains("..")){
				respondWithFile("403.htm");
			}
			else{
				respondWithFile(saddress);
			}
			client.close();
		} catch (Exception e) {
			System.out.println("ConnectionThread");
			System.out.println("Some error occurred");
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches a lower-cased copy but cuts the original string. 15 is the length of
	 * "content-length:", so "Content-Length: 42\r\n" gives 42, while a missing, negative or
	 * non-numeric value gives 0.
	 */
	private int contentLength(String head) {
		int p=head.toLowerCase().indexOf("content-length:");
		if (p<0)return 0;
		int e=head.indexOf('\r',p);
		if (e<0)e=head.indexOf('\n',p);
		if (e<0)e=head.length();
		try{
			return Math.max(0,Integer.parseInt(head.substring(p+15,e).trim()));
		}catch(NumberFormatException ex){
			return 0;
		}
	}

	private void respondWithFile(String saddress) throws IOException {
        FileInputStream inf=null;
		// The query string is dropped, so "a.htm?x=1" opens a.htm.
		int posQM=saddress.indexOf('?');
		if (posQM>-1)saddress=saddress.substring(0,posQM);
		
		if (saddress.endsWith("refresh_token.cgi")){
			client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
			client.getOutputStream().write(("{\"active_session\": false,"
					+ "\"login_mode\": \"local\",\"current_user\": \"none\", \"localuser\": true}").getBytes());		    
			return;
		}
		if (saddress.endsWith("summary.cgi")){
			client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());
			// When homeFolder differs from its initial empty string, the counts come from that
			// user's root node, and any exception there falls back to zeros; otherwise usersession
			// is 0.
			if (homeFolder!=""){
				try{
			client.getOutputStream().write(("{\n"
					+ "\t\"usersession\": 1,\n"
					+ "\t\"total\": " + HttpServer.getRootNode(homeFolder).howMany() + ",\n"
					+ "\t\"comm_lost\": " + HttpServer.getRootNode(homeFolder).howManyBlue() + ",\n"
					+ "\t\"major\": " + HttpServer.getRootNode(homeFolder).howManyRed() + ",\n"
					+ "\t\"minor\": " + HttpServer.getRootNode(homeFolder).howManyYellow() + "\n"
					+ "}").getBytes());	
				}catch(Exception e){
					client.getOutputStream().write(("{\n"
							+ "\t\"usersession\": 1,\n"
							+ "\t\"total\": 0,\n"
							+ "\t\"comm_lost\": 0,\n"
							+ "\t\"major\": 0,\n"
							+ "\t\"minor\": 0\n"
							+ "}").getBytes());	
				}
			}else{
				client.getOutputStream().write(("{\n"
						+ "\t\"usersession\": 0,\n"
						+ "\t\"total\": 0,\n"
						+ "\t\"comm_lost\": 0,\n"
						+ "\t\"major\": 0,\n"
						+ "\t\"minor\": 0\n"
						+ "}").getBytes());	
			}
		    
			return;
		}
	
try{
		
		// Paths are resolved under the html folder of the working directory. If opening fails,
		// 404.htm is sent, still with status 200; if that file is missing too, the exception ends
		// the request.
		inf=new FileInputStream("html/"+saddress);

}catch(Exception e){
	inf=new FileInputStream("html/404.htm");
}
		// available() sets the chunk size, so an empty file writes nothing, not even a header.
		while (inf.available() > 0) {
			byte[] b = new byte[inf.available()];
			inf.read(b);
			// The content type follows the suffix: svg, ico, woff, woff2, ttf and css each get
			// their own type, and anything else gets text/html.
			if (saddress.endsWith("svg")) 
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: image/svg+xml\r\n\r\n".getBytes());
			else
				if (saddress.endsWith("ico")) 
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: image/x-icon\r\n\r\n".getBytes());
				else 
						if (saddress.endsWith("woff")) 
							client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-type: "
									+ "application/font-woff\r\n\r\n").getBytes());
						else
								if (saddress.endsWith("woff2")) 
									client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-type: "
											+ "application/font-woff2\r\n\r\n").getBytes());
								else
										if (saddress.endsWith("ttf")) 
											client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-type: "
													+ "application/font-ttf\r\n\r\n").getBytes());
										else
											if (saddress.endsWith("css")) 
												client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-type: "
														+ "text/css\r\n\r\n").getBytes());
											else
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-type: text/html\r\n\r\n".getBytes());

			client.getOutputStream().write(b);	
		}
	}

}
