/*
 * Blocking TCP listener: start reads the port from jupsmon.ini, binds, then accepts connections in
 * an endless loop, handing each one to the subclass's handleRequest on the same thread, so a slow
 * handler delays the next accept.
 */
package com.galberio.server.web;

import Venus.UPSnmp;

import com.lanrotor.util.ConfigFile;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public abstract class BaseServer {
	public static int port = 80;

	private ServerSocket server;
	private Socket client;

	public void start() {
		try {
			ConfigFile cf=new ConfigFile("jupsmon.ini");
			// An empty WEBPort value keeps the default port of 80.
			if (!cf.getProperty("Network","WEBPort").equals("")){
				port=Integer.parseInt(cf.getProperty("Network","WEBPort"));
			}
			server = new ServerSocket(port);  
			while (true) {  
				System.gc();
				client = server.accept();
				handleRequest(client);
			} 
		}catch (SocketException e){
			UPSnmp.message("PowerNETGuard","Failed to initialize HTTP service!");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	protected abstract void handleRequest(Socket client);
}
