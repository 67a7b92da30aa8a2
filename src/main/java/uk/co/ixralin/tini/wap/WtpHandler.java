/*
 * Runs a responder-side transaction state machine for datagrams, with one WtpSession per peer
 * address. handleReq(WAPRequest) reads the PDU type from the first octet and a 16-bit TID from the
 * next two. Depending on the session state, it then passes invokes to wspHandler, holds them until
 * an ack arrives, or answers with acks, results or aborts through server.sendPacket.
 * handleReq(WAPResponse) is the way back: it moves the session from invoke-response wait to
 * result-response wait and keeps the response so that a repeated invoke can trigger a resend. A
 * later ack returns the session to listen and reports to wspHandler.handleCnf.
 */
package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Hashtable;

final class WtpHandler implements WtpDefinitions, ProtocolHandler, SystemProperties {

	private WAPServer server;
	private WspHandler wspHandler;

	/**
	 * Keyed by peer address alone, so datagrams from any port on one host share a session; entries
	 * are created by getSession.
	 */
	Hashtable<InetAddress, WtpSession> wtpSessions;

	public WtpHandler(WAPServer server, WspHandler wspHandler) {
		this.server = server;
		this.wspHandler = wspHandler;
		wtpSessions = new Hashtable<>();
	}

	public void handleReq(WAPRequest request) {
		byte firstOctet = request.packetBuffer[0];
		// Example: first octet 0x0A gives 0x0A & 0x78 = 0x08, an invoke; 0x1A gives 0x18, an ack.
		int pduType = firstOctet & 0x78; // bits 3 to 6

		// Big-endian TID from octets 1 and 2, e.g. 0x12, 0x34 gives 0x1234; the buffer must hold
		// at least three bytes.
		int tid =
			(WAPUtils.byteToInt(request.packetBuffer[1]) << 8)
				| WAPUtils.byteToInt(request.packetBuffer[2]);

		WtpSession session = null;

		switch (pduType) {

			case 0x08 : // PDU_TYPE_INVOKE

				dbg("PDU_TYPE_INVOKE for 0x" + Integer.toHexString(tid));

				session = this.getSession(request.datagramPacket.getAddress());

				switch (session.state) {

					case 0x10 : // STATE_RESPONDER_LISTEN

						dbg("STATE_RESPONDER_LISTEN");

						// When the low two bits of octet 3 are zero, the invoke goes to WSP at
						// once, with no TID check and no state change.
						if ((request.packetBuffer[3] & 0x03) == 0) {
							dbg("InvokeInd to WSP");
							wspHandler.handleInvokeReq(request);
						} else {
							dbg("\nlastTID = " + session.lastTID + " tid=" + tid);

							// With bit 0x20 set, the TID history is cleared, so the sequence check
							// below is skipped and this TID starts a new run.
							if ((request.packetBuffer[3] & 0x20) != 0) {
								session.lastTID = -1;
								dbg("TID_NEW");
							} else if (
								(session.lastTID != -1)
									&& ((session.lastTID + 1) != tid)) {

								// Reached when a TID is on record and this one is not its
								// successor, e.g. lastTID 5 and tid 7; the invoke is held and the
								// session waits in state 0x11 for the peer's ack.
								session.state = 0x11;
								session.heldInvokeRequest = request;

								// Setting bit 15 turns 0x1234 into 0x9234, as for every PDU this
								// class sends back except aborts, which copy the TID octets
								// unchanged.
								sendAck(request, tid | 0x8000, true, false);
								dbg("New state STATE_RESPONDER_TIDOK_WAIT");
								dbg("TID !OK - Requesting Ack");
								// Leaves the inner switch only; lastTID is still updated at the
								// end of the method.
								break;
							}

							if ((request.packetBuffer[3] & 0x10) > 0) { // UACK
								session.uack = true;
							} else {
								session.uack = false;
							}
							dbg("UACK=" + session.uack);

							// State 0x12 waits for WSP to deliver a response through
							// handleReq(WAPResponse).
							session.state = 0x12;
							dbg("New state STATE_RESPONDER_INV_RESP_WAIT");

							dbg("InvokeInd to WSP");
							wspHandler.handleInvokeReq(request);
						}
						break;



                    // Another invoke while a response is pending gets an ack with neither flag
                    // set, rather than a second WSP call.
                    case 0x12: // STATE_RESPONDER_INV_RESP_WAIT
                                    // a retrans of a previous invoke
                           sendHoldOnAck( request );
                    break;



                    // The result was already sent, so the held response is resent with header
                    // 0x17.
                    case 0x14 : // STATE_RESPONDER_RES_RES_WAIT

                        sendResult( session.heldMethodResponse, tid | 0x8000, true );
                    break;

				}
				break;


			case 0x18 : // PDU_TYPE_ACK

				dbg("PDU_TYPE_ACK");

				session = this.getSession(request.datagramPacket.getAddress());

				switch (session.state) {

					case 0x11 : // STATE_RESPONDER_TIDOK_WAIT

						dbg("STATE_RESPONDER_TIDOK_WAIT");

						// The peer's ack confirms the held invoke, which reaches WSP now and is
						// then dropped from the session.
						if ((session.heldInvokeRequest.packetBuffer[3] & 0x03) != 0) {

							session.state = 0x12;

							dbg("New state STATE_RESPONDER_INV_RESP_WAIT");

							dbg("InvokeInd to WSP");
							wspHandler.handleInvokeReq(session.heldInvokeRequest);
							session.heldInvokeRequest = null;

						} else {

							dbg("Sending abort");
							// Abort type 0, reason 1, using this ack's TID octets.
							sendAbort(request, (byte) 0x00, (byte) 0x01);

							dbg("New state STATE_RESPONDER_LISTEN");
							session.state = 0x10;
							session.heldInvokeRequest = null;
						}
						break;

					// Result acknowledged: the held response is released and WSP gets the ack
					// through handleCnf.
					case 0x14 : // result response wait

						dbg("STATE_RESPONDER_RES_RES_WAIT");

						dbg("New state STATE_RESPONDER_LISTEN");
						session.state = 0x10;
						session.heldMethodResponse = null;
						this.wspHandler.handleCnf(request);

						break;

					default :

						dbg("Default STATE = 0x" + Integer.toHexString(session.state));
				}
				break;




            case 0x20: // PDU_TYPE_ABORT

                dbg("PDU_TYPE_ABORT");

                session = this.getSession( request.datagramPacket.getAddress() );
                // Any abort from the peer drops held data and returns the session to listen,
                // whatever its state.
                session.resetState();
            

            break;

            default: // unknown PDU

                // No session is looked up here, so lastTID stays as it was.
                sendAbort( request, (byte) 0x00, (byte) 0x01);

        }

        // Recorded for every handled PDU type, so the next invoke's sequence check compares
        // against it.
        if ( session != null )
            session.lastTID = tid;
	}

	public void handleReq(WAPResponse response) {
		WtpSession session =
			this.getSession(response.wapRequest.datagramPacket.getAddress());
		int tid =
			(WAPUtils.byteToInt(response.wapRequest.packetBuffer[1]) << 8)
				| WAPUtils.byteToInt(response.wapRequest.packetBuffer[2]);

		// Only state 0x12 acts; a response arriving in any other state is ignored.
		switch (session.state) {

			case 0x12 : // invoke response wait

				session.state = 0x14;
				dbg("STATE_RESPONDER_RES_RES_WAIT");

				// Kept so that a repeated invoke, or a later ack, in state 0x14 can find it.
				session.heldMethodResponse = response;

				sendResult(response, tid | 0x8000, false);

				break;
		}
	}

	public void handleRes(WAPResponse resp, byte event) {

		switch (event) {
		}
	}



    /**
     * Writes the header and TID into the first three bytes of resp.responseBuffer in place, so
     * resending the held response rewrites the same buffer; e.g. tid 0x9234 gives bytes 0x16 (or
     * 0x17), 0x92, 0x34.
     */
    public void sendResult( WAPResponse resp, int tid, boolean resend ) {
    
        if ( resend )
            resp.responseBuffer[0] =  0x17;
        else
            resp.responseBuffer[0] =  0x16;
          
        resp.responseBuffer[1] = (byte) (( tid & 0xFF00) >> 8);
        resp.responseBuffer[2] = (byte) ( tid & 0xFF);

        dbg( "Sending Result for TID 0x" + Integer.toHexString( tid ) );
        
        server.sendPacket( resp.getDatagramPacket() );
    }

	public void sendHoldOnAck(WAPRequest request) {
    
        dbg( "Hold On Ack required" );
        int tid = (WAPUtils.byteToInt( request.packetBuffer[1] ) << 8) | WAPUtils.byteToInt( request.packetBuffer[2] );
        this.sendAck( request, tid | 0x8000, false, false );    
	}

	/**
	 * Builds a three-byte ack addressed to the request's source address and port; e.g. tvetok true
	 * and rid false give first byte 0x18 | 0x04 = 0x1C.
	 */
	public void sendAck(WAPRequest request, int tid, boolean tvetok, boolean rid) {

		byte[] buffer = new byte[3];

		byte octet1 = 0x18; // first byte

		if (rid)
			octet1 |= 1; // RID
		if (tvetok)
			octet1 |= (1 << 2); // TVETOK

		buffer[0] = octet1;
		buffer[1] = (byte) ((tid >> 8) & 0xFF);
		buffer[2] = (byte) (tid & 0xFF);

		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		dp.setAddress(request.datagramPacket.getAddress());
		dp.setPort(request.datagramPacket.getPort());

		dbg(
			"Sending ACK for TID 0x"
				+ Integer.toHexString(tid)
				+ "  TVEOK="
				+ tvetok
				+ "  RID="
				+ rid);

		server.sendPacket(dp);
	}

	/**
	 * Four-byte abort to the sender: 0x20 OR abortType, then the request's TID octets as received,
	 * then the reason.
	 */
	public void sendAbort(WAPRequest request, byte abortType, byte abortReason) {

		byte[] buffer = new byte[4];
		buffer[0] = 0x20;
		buffer[0] |= abortType; // ABORT_TYPE
		buffer[1] = request.packetBuffer[1]; //TID
		buffer[2] = request.packetBuffer[2]; //TID
		buffer[3] = abortReason; // ABORT REASON

		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		dp.setAddress(request.datagramPacket.getAddress());
		dp.setPort(request.datagramPacket.getPort());

                    
		server.sendPacket(dp);
        System.gc();
	}

	private void terminateSession(InetAddress key) {
		wtpSessions.remove(key);
	}

	/**
	 * Creates and stores a session on first use, starting in state 0x10 with lastTID -1.
	 */
	private WtpSession getSession(InetAddress key) {
		WtpSession ws = wtpSessions.get(key);
		if (ws == null) {
			ws = new WtpSession();
			wtpSessions.put(key, ws);
		}
		return ws;
	}

	private void dbg(String msg) {
		WAPUtils.debug(this, msg);
	}

}
