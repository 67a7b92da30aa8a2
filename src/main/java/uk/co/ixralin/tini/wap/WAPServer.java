/*
 * Runs a WAP gateway over UDP: main parses command-line flags, builds a server for port 9200
 * (connectionless) or 9201 (connection mode) and enters its receive loop. The static wapServers
 * table keeps at most one instance per mode, filled by main or lazily by getWapServer. Each
 * constructor registers waplets using the static vu and type, so those must be set first.
 * serviceRequests wires a WspHandler, wrapped by a WtpHandler in connection mode, then blocks on
 * the socket and hands each datagram to a WAPWorker thread. Workers reply through sendPacket,
 * which shares the one socket.
 */
package uk.co.ixralin.tini.wap;

import com.galberio.VirtualUps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

public final class WAPServer implements SystemProperties, Runnable
{
	/**
	 * Read by every constructor when registering waplets, so the -t flag must be parsed before any
	 * server is built.
	 */
	private static int type;

	public static final byte CONNECTIONLESS_MODE = 0;
	public static final byte CONNECTION_MODE = 1;

	/**
	 * Indexed by mode, so slot 0 holds the 9200 server and slot 1 the 9201 server.
	 */
	static WAPServer [] wapServers = new WAPServer[2];
	
	static int sessionTimoutMillis = 600000;
	static int janitorSleepMillis  = 120000;
	public static VirtualUps vu;


	public static final void main( String [] args, VirtualUps vvu )
	{
		// Stored before any constructor runs because the constructor passes vu to
		// TiniWapletRegister.
		vu = vvu;
		int port    = 9201;
		int mode    = WAPServer.CONNECTION_MODE;
		String baseDir = null;
		InetAddress bindAddress = null;
		int currentArg = 0;
		boolean forceHomePageOnConnect = false;

	    if( args != null && args.length > 0 )
		{
		    // Parsing stops at the first null or empty argument; every flag must start with '-',
		    // its letter is the second character, and value flags consume the following argument.
		    while( currentArg < args.length && args[currentArg] != null
		           && args[currentArg].length() != 0 )
			{
		        if ( args[currentArg].charAt( 0 ) != '-' )
				{
					printUsage();
					return;
				}
				switch ( args[currentArg++].charAt( 1 ) )
				{
					case 'f' :
						forceHomePageOnConnect = true;
						break;

					case 't' :
						type = Integer.parseInt(args[ currentArg++ ]);
						break;

					case 's' :
						// Seconds are converted to milliseconds and the cleanup interval is set to
						// a quarter of that, floored at one minute: -s 300 gives 300000 and 75000,
						// while -s 120 gives 120000 and 60000 instead of 30000.
						sessionTimoutMillis =
						     Integer.valueOf( args[currentArg++] ).intValue()
						      * 1000;
						janitorSleepMillis = sessionTimoutMillis / 4;
						if ( janitorSleepMillis < 60000 )
						{
							janitorSleepMillis = 60000;
						}
						break;

					case 'd' :
						baseDir = args[currentArg++];
						break;

					case 'a' :
						try
					    {
						    bindAddress = InetAddress.getByName(
							                           args[currentArg++] );
						}
						catch( UnknownHostException uhe )
						{
							System.out.println( "** Unknown host" );
							printUsage();
							return;
						}
						break;

					case 'p' :
						try
						{
							// A non-numeric value becomes 0 so it falls into the usage branch;
							// only 9200 and 9201 are accepted because the port decides the mode.
							port = Integer.valueOf( args[currentArg++] );
						}
						catch( NumberFormatException nfe )
						{
							port = 0;
						}
						if ( port == 9200 )
						{
							mode = CONNECTIONLESS_MODE;
						}
						else if ( port == 9201 )
						{
							mode = CONNECTION_MODE;
						}
						else
						{
							printUsage();
							return;
						}
						break;

					default :
						printUsage();
						return;
				}
		    }
		}

		// Settings are applied before serviceRequests because the home-page flag is read when the
		// WspHandler is built there and the address only when the socket is opened.
		wapServers[mode] = new WAPServer( port );
		wapServers[mode].setForceHomePage( forceHomePageOnConnect );

		if ( baseDir != null )
		{
			wapServers[mode].setWAPRoot( baseDir );
		}
		
		if ( bindAddress != null )
		{
			wapServers[mode].setAddress( bindAddress );
		}

		System.out.println( "Starting WAP Server on port " + port +
		                    " at directory: " + baseDir );
		wapServers[mode].serviceRequests();
		
		System.gc();
	}

	private static final void printUsage()
	{
		System.out.println( "Usage: WapServer [-d webRoot]"
		  + " [-p portNum] [-f] [-s SessionSecs] [-a address]" );
		System.out.println( "       d use specified directory as web root."
		                    +"  Default /" );
		System.out.println( "       p use specified port and mode."
		                    +"  Default 9201." );
		System.out.println( "       f force homepage index.wmlc display"
		                    +" on initial connect." );
		System.out.println( "       s seconds of inactivity before"
		                    +" session data is erased." );
		System.out.println("       t 0=upsagent 1=PowerNETGuard.");
		System.out.println( "       a hostname or IP address to bind to." );
	}

	public static WAPServer getWapServer( byte mode )
	{
		if ( mode != WAPServer.CONNECTIONLESS_MODE
		     && mode != WAPServer.CONNECTION_MODE )
		{
			throw new WAPServerException( "Invalid port" );
		}
		// Returns the existing server for the mode, else creates one on 9200 + mode, so mode 1
		// gives 9201; a server created here has not started its receive loop.
		if ( wapServers[mode] != null )
		{
			return wapServers[mode];
		}
		else
		{
			wapServers[mode] = new WAPServer( 9200 + mode );
			return wapServers[mode];
		}
	}

	WAPServer()
	{
		this( 9201 );
	}

	private WAPServer( int port )
	{
		// Inverse of getWapServer's port choice: 9201 gives mode 1 and 9200 gives 0.
		mode = (byte)( port - 9200 );
		this.port = port;
		waplets = new Hashtable<String, TiniWaplet>();
		TiniWapletRegister.register( this, vu , type);
	}

	public void run()
	{
		serviceRequests();
	}

	public void serviceRequests()
	{
		wspHandler = new WspHandler( this, forceHomePageOnConnect );

		// In connection mode WTP handles transactions and forwards to WSP, which also gets a
		// reference back to it; connectionless requests go straight to WSP.
		if ( mode == CONNECTION_MODE )
		{
			wtpHandler = new WtpHandler( this, wspHandler );
			wspHandler.setWtpHandler( wtpHandler );
			handler = wtpHandler;
		}
		else
		{
			handler = wspHandler;
		}

		WAPRequest request;
		try
		{
			if ( bindAddress != null )
			{
				dbg( "Opening socket on " + bindAddress + ':' + port );
				datagramSocket = new DatagramSocket( port, bindAddress );
			}
			else
			{
				dbg( "Opening socket default address" );
				datagramSocket = new DatagramSocket( port );
			}
		    while ( true )
		    {
				// A fresh request per datagram gives each worker thread its own packet, since the
				// loop keeps no reference to it after handing it off.
				request = new WAPRequest( this, mode );
				dbg( "Waiting for datagram on " + port );
				// Wait for a data packet.
				datagramSocket.receive( request.datagramPacket );
				dbg( "Received datagram from "
				     + request.datagramPacket.getAddress() + ":"
				     + request.datagramPacket.getPort() + "  "
				     + request.datagramPacket.getLength() + " bytes" );
				WAPUtils.hexDump( request.datagramPacket.getData(),
				                  request.datagramPacket.getLength() );

				// Create service thread for request.
				Thread worker =
				     new Thread( new WAPWorker( request, handler ) );
				worker.start();
			}
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
			// I/O failures, including a failed bind, end the loop with an unchecked
			// WAPServerException.
			throw new WAPServerException( "Server socket accept failure" );
		}
	}

	WspHandler getWspHandler()
	{
		return wspHandler;
	}

	public void setForceHomePage( boolean forceHomePage )
	{
		forceHomePageOnConnect = forceHomePage;
	}

	public String getWAPRoot()
	{
		return fileRoot;
	}

	public void setAddress( InetAddress address )
	{
		bindAddress = address;
	}

	/**
	 * Expects a non-empty root and appends a trailing slash if absent, so /web becomes /web/ and
	 * file names can be joined on directly.
	 */
	public void setWAPRoot( String root )
	{
		if ( root.charAt( root.length() - 1 ) != '/' )
		{
			root = root + '/';
		}
		fileRoot = root;
	}

	public void addTiniWaplet( String name, TiniWaplet waplet )
	{
		waplets.put( name, waplet );
	}

	public void removeTiniWaplet( String name )
	{
		waplets.remove( name );
	}

	public TiniWaplet getTiniWaplet( String name )
	{
		return waplets.get( name );
	}

	/**
	 * Synchronized because worker threads share the single socket, so their sends happen one at a
	 * time; a failure surfaces as an unchecked WAPServerException in the calling worker.
	 */
	synchronized void sendPacket( DatagramPacket dp )
	{
		// Send response packet.
		dbg( "Sending datagram to " + dp.getAddress() + ":" + dp.getPort() );
		WAPUtils.hexDump( dp.getData(), dp.getLength() );
		try
		{
			datagramSocket.send( dp );
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
			throw new WAPServerException( "Server socket sending failure" );
		}
		System.gc();
	}

	private void dbg( String msg )
	{
		WAPUtils.debug( this, msg );
	}

	boolean forceHomePageOnConnect = false;
	private Hashtable<String, TiniWaplet> waplets;
	private byte mode;
	private int port;
	private InetAddress bindAddress;
	private DatagramSocket datagramSocket;
	private WtpHandler wtpHandler;
	private WspHandler wspHandler;
	private ProtocolHandler handler;
	// Root of web server files.
	private String fileRoot = "";
}
