package uk.co.ixralin.tini.wap;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles the WSP protocol
 *
 */
final class WspHandler implements WspDefinitions, ProtocolHandler, SystemProperties {

    private Hashtable userSessions;
    private Hashtable<InetAddress, WspSession> wspSessions;
    private WAPServer wapServer;
    private WtpHandler wtpHandler;
    private ServiceHandler serviceHandler;

    public WspHandler(WAPServer wapServer, boolean forceHomePageOnConnect) {
	this.wapServer = wapServer;
        serviceHandler = new ServiceHandler(wapServer,this,forceHomePageOnConnect);
        wspSessions = new Hashtable<InetAddress, WspSession>(10);
        userSessions = new Hashtable(10);
        startJanitor();
        }

    public void setWtpHandler(WtpHandler wtpHandler) {
        this.wtpHandler = wtpHandler;
        }

  //--------------------------------------------------------------------
  // -- Packet handlers
  //--------------------------------------------------------------------

  public void handleInvokeReq(WAPRequest request) {
      
      dbg("Handling WSP Invoke from Client");
    switch (request.packetBuffer[PDU_OFFSET_PDUTYPE + WTP_WSP_OFFSET_CO_INVOKE]) {
    case PDU_TYPE_CONNECT:
      dbg("WSP Invoke CONNECT");
      connect(request);
      break;
    case PDU_TYPE_DISCONNECT:
      dbg("WSP Invoke DISCONNECT");
      disconnect(request);
      break;
    case PDU_TYPE_SUSPEND:
      dbg("WSP Invoke SUSPEND");
      suspend(request);
      break;
    case PDU_TYPE_RESUME:
      dbg("WSP Invoke RESUME");
      resume(request);
      break;
    case PDU_TYPE_GET:
    case PDU_TYPE_POST:
      dbg("WSP Invoke REQUEST");
      method(request);
      break;
    default:
      dbg("WSP Unknown type: "+WAPUtils.byteToHex(request.packetBuffer[PDU_OFFSET_PDUTYPE + WTP_WSP_OFFSET_CO_INVOKE])+" at offset "+(PDU_OFFSET_PDUTYPE + WTP_WSP_OFFSET_CO_INVOKE));
    }
  }


    /**
     * Handle a REQUEST which is not encased in a Invoke PDU
     */
  @Override
  public void handleReq(WAPRequest request) {
      method(request);
      }
  
  /** a WAP Response.  Send it back down the WTP channel */
  public void handleRes( WAPResponse response ) {
      if (wtpHandler == null) {
          //Opipe - directly send back response as a datagram
          wapServer.sendPacket(response.getDatagramPacket());
      }
      else {
          //WTP
          byte state = getSession(response.wapRequest).state;
          if (state == STATE_SERVER_SESSION_CONNECTED)
              {
                  wtpHandler.handleReq(response);
              }
          else {
              dbg("WSP state (0x"+Integer.toHexString(state)+") != CONNECTED.  Not sending Response.");
          }
      }
  }

    /** Called by WTP.  We'll now confirm as requested */
  public void handleCnf(WAPRequest request) {

      WspSession session = getSession(request);

      dbg("Handling WTP Cnf");
      switch (session.state) {
          
      case STATE_SERVER_SESSION_CONNECTING_2:
	dbg("New state STATE_SERVER_SESSION_CONNECTED");
        session.state = STATE_SERVER_SESSION_CONNECTED;
	break;
      default:
      	dbg("No action for Cnf on state (0x" + Integer.toHexString(session.state) + ")");
      }
  }


  //--------------------------------------------------------------------
  // -- Packet handler methods
  //--------------------------------------------------------------------

  /**
   * WSP CONNECT.  Sends a connectReply.
   */
  private void connect( WAPRequest request) {
      boolean hasSession = hasSession(request);
      WspSession session = getSession(request);
      dbg("WSP state (0x"+Integer.toHexString(session.state)+")");
      switch (session.state) {
          
      case STATE_SERVER_SESSION_TERMINATING:
      case STATE_SERVER_SESSION_CONNECTED:
      case STATE_SERVER_SESSION_SUSPENDED:
      case STATE_SERVER_SESSION_RESUMING:
      case STATE_SERVER_SESSION_RESUMING2:
	dbg("New state STATE_SERVER_SESSION_NULL");
	session.state = STATE_SERVER_SESSION_NULL;
	// Note fall through 
      case STATE_SERVER_SESSION_NULL:
	dbg("New state STATE_SERVER_SESSION_CONNECTING");
	session.state = STATE_SERVER_SESSION_CONNECTING;
	// Note fall through
      case STATE_SERVER_SESSION_CONNECTING:
	{
          // Handle existing Session
          if (hasSession) {
              terminateSession(request);
              session = getSession(request);
          }
	  WAPResponse resp = new WAPResponse(request, 4);
	  resp.bufferOffset = WTP_WSP_OFFSET_CO_CONNECTREPLY;
	  resp.responseBuffer[resp.bufferOffset++] = PDU_TYPE_CONNECTREPLY; // PDU type
	  // Calculate new session id not a sophisticated method, just increment
	  // by one but not to 0.
	  resp.responseBuffer[resp.bufferOffset] = session.getNewSessionId();

	  // Skip the session id and the two length fields.  Send zero bytes.
	  resp.bufferOffset += 3;
          
	  // Set state and send response to WTP
	  dbg("New state STATE_SERVER_SESSION_CONNECTING2");
	  session.state = STATE_SERVER_SESSION_CONNECTING_2;
	  
	  //Cope with different User devices
	  request.setCapabilities(session);
	  
	  dbg("Sending Connect reply");
	  wtpHandler.handleReq(resp);
	}
	break;
	// Here we just wait for a confirm
      case STATE_SERVER_SESSION_CONNECTING_2:
	dbg("New state STATE_SERVER_SESSION_CONNECTED");
	session.state = STATE_SERVER_SESSION_CONNECTED;
	break;
      }
  }
  private void suspend(WAPRequest request) {
	  // Suspend is not supported
  }

  /** if session still exists then resume */
  private void resume( WAPRequest request) {
      WAPResponse response;
      boolean hasSession = hasSession(request);
      WspSession session = getSession(request);
      dbg("WSP state (0x"+Integer.toHexString(session.state)+")");
      switch (session.state) {
          
      case STATE_SERVER_SESSION_CONNECTED:
      case STATE_SERVER_SESSION_SUSPENDED:
      case STATE_SERVER_SESSION_NULL:
    	  //No session?
    	  if (!hasSession) {
    		  response = new WAPResponse(request, 6);
    		  response.setResponseHeader(WspDefinitions.ABORT_REASON_DISCONNECT);
    	      response.responseBuffer[response.bufferOffset++] = (byte) 0;   //length of capabilities
        	  dbg("New state STATE_SERVER_SESSION_NULL");
  	          session.state = STATE_SERVER_SESSION_NULL;
    	      wtpHandler.handleReq(response);
    		  break;
    	  }
    	  
          response = new WAPResponse(request, 6);
          //Resume accepted header
          response.setResponseHeader(WspDefinitions.OK_SUCCESS_200);
          response.responseBuffer[response.bufferOffset++] = 0;   //length of capabilities
          
	  dbg("New state STATE_SERVER_SESSION_RESUMING");
	  session.state = STATE_SERVER_SESSION_RESUMING;
          //Send Response
          wtpHandler.handleReq(response);
          //Notify Push (finish assuming no push)
	  dbg("New state STATE_SERVER_SESSION_CONNECTED");
          session.state = STATE_SERVER_SESSION_CONNECTED;
      }
  }
  
  /** 
    * WSP DISCONNECT.  Just terminate the session.  No reply necessary.
    */
  private void disconnect( WAPRequest request) {
      //Note we can just terminate the session because by the
      //time it hits here WTP has already ACKd the DISCONNECT
      terminateSession(request);
      dbg("WSP Terminated session.");
      System.gc();
  }

  /**
   * Handle a GET or POST request
   */
  private void method(WAPRequest request) {
	  WspSession s = getSession(request);
	  if (s.forceHomeDisplay) {
              request.forceHomeDisplay=true;
              s.forceHomeDisplay=false;
      }
	  serviceHandler.processRequest(request);
  }

  //--------------------------------------------------------------------
  // -- Session Methods
  //--------------------------------------------------------------------


  private boolean hasSession(WAPRequest request) {
      InetAddress key = request.datagramPacket.getAddress();
      return (wspSessions.get(key) != null);
  }
  

  /** Terminates session.  No error checking. */
  void terminateSession(WAPRequest request) {
      dbg("Terminating session");
      InetAddress key = request.datagramPacket.getAddress();
      wspSessions.remove(key);
  }

  /** 
    * Gets the WspSession for the client address.
    * Create one if necessary.
    * And also sets the UserSession on the request.
    */
  private WspSession getSession(WAPRequest request) {
      dbg("Getting session");
      WspSession ws;
      InetAddress key = request.datagramPacket.getAddress();
      dbg("Hash:"+key.hashCode());
      ws = wspSessions.get(key);
      if (ws==null) {
          // This is lazy - we should handle a waitSession also
          dbg("Creating new session");
          ws = new WspSession();
          wspSessions.put(key,ws);
          ws.forceHomeDisplay = wapServer.forceHomePageOnConnect;
      }

      //UserSession
      request.wspSession = ws;
      
      request.userSession = ws.userSession;

      //All Sessions.  For checking timeout
      ws.lastAccessed = System.currentTimeMillis();
      return ws;
  }

  // -- Janitor thread
  private void startJanitor() {
    // Create a thread to manage delete expired sessions
    Thread t = new Thread() {
        @Override
        public void run() {
          try {
            long timedOut = 0;
            InetAddress k = null;
            WspSession s = null;
            for (;;) {
              sleep(WAPServer.janitorSleepMillis);
              dbg("Janitor waking up and cleaning the halls");
              timedOut = System.currentTimeMillis() - WAPServer.sessionTimoutMillis;
              Enumeration<InetAddress> e = wspSessions.keys();
            while(e.hasMoreElements()){
                     k = (InetAddress) e.nextElement();
                     s = wspSessions.get(k);
                     if (timedOut > s.lastAccessed ) {
                         dbg("Deleting session for "+k);
                         wspSessions.remove(k);
                         System.gc();
                     }
                }
            }
          }
          catch (InterruptedException ex) {
              dbg("Janitor Interrupted");
          }
        }
      };
      t.start();
  }
  
  private void dbg(String msg) {
      WAPUtils.debug(this,msg);
  }

}
