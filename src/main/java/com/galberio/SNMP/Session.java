/*
 * Sends SNMP requests to one Peer over its own UDP socket, either synchronously or by queueing
 * them. The synchronous path is getRequest/setRequest/getNextRequest, then response(int, Vector),
 * then response(SnmpPdu), which loops over setPacket, send and receiveMessage. The async methods
 * build an SnmpMessage and pass it to requestHandler, so that field must be non-null before they
 * are called. Every request method first overwrites peer.community, and setPacket stores the
 * single outgoing packet that send() transmits. A Poller thread can queue the same get repeatedly,
 * and destroySession stops it before closing the socket.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class Session {
	
	/**
	 * Supplies address, port, mtu, community and the retry timeout list; request methods overwrite
	 * its community, so the value left behind is the last one used.
	 */
	public Peer peer;
	private DatagramSocket socket;
	/**
	 * Reused for every reply; DatagramSocket.receive drops any bytes beyond peer.mtu.
	 */
	private byte[] buffer;
	/**
	 * Holds the one packet send() transmits, so each setPacket call replaces the previous request.
	 */
	private DatagramPacket request = null;
	private String name = "";
	public Vector<SnmpRespHandler> respHandler = new Vector<SnmpRespHandler>();
	RequestHandler requestHandler;
    private IdleSnmpListener idler;
    /**
     * Stays false while enhancedWalkUntil is queueing requests and is set back to true once the
     * walk loop ends.
     */
    public boolean finishedAddingNewRequest = true;
	
	public Session(Peer peer) throws SocketException {
		this.peer = peer;
		socket = new DatagramSocket();
		buffer = new byte[peer.mtu];
	}
	
	/**
	 * Keeps the idler that Poller waits on and that threadRunning and currentlyIdle report to.
	 */
	public Session(String name, Peer peer, IdleSnmpListener idler) throws SocketException {
		this.peer = peer;
		this.idler = idler;
		socket = new DatagramSocket();
		buffer = new byte[peer.mtu];
	}
	
	/**
	 * Adopts a socket and datagram that the caller has already received on, without opening a new
	 * socket; close() then closes the caller's socket.
	 */
	public Session(DatagramSocket socket, Peer peer, byte[] buffer, DatagramPacket datagram) {
		this.socket = socket;
		this.peer = peer;
		this.buffer = buffer;
		request = datagram;
	}
	
	/**
	 * Later sends and receives go through the newly opened socket rather than the one made by the
	 * constructor.
	 */
	public void setPeer(Peer peer) throws SocketException {
		this.peer = peer;
		socket = new DatagramSocket();
	}
	
	public void removeSnmpRespHandler(SnmpRespHandler h) {
		respHandler.removeElement(h);
	}
	
	public void addSnmpRespHandler(SnmpRespHandler h) {
		respHandler.addElement(h);
	}

	/**
	 * Uses encodeTrap rather than encode, with whatever community the peer currently holds.
	 */
	public void setPacket(SnmpPduTrap trap) {
		SnmpMessage msg = new SnmpMessage(peer.community, trap);
		System.out.println(">>> Request message setPacket() @ Session.java: '"+msg+"'");
		setPacket(msg.encodeTrap());
	}
	
	public void setPacket(final Asn1Value value) {
		setPacket(value.encode());
	}
	
	public void setPacket(final byte[] data) {
		request = new DatagramPacket(data, data.length, peer.address, peer.port);
	}
	
	/**
	 * setPacket (or the four-argument constructor) must have stored a packet first; otherwise
	 * there is nothing to send.
	 */
	public void send() throws IOException {
		socket.send(request);
	}
	
	public void send(final SnmpPduTrap trap) throws IOException {
			setPacket(trap);
			send();
	}
	
	public void send(final byte[] data) throws IOException {
		setPacket(data);
		send();
	}
	
	public void close() {
		socket.close();
	}
	
	/**
	 * Blocks for up to timeout milliseconds and throws SocketTimeoutException when nothing
	 * arrives; a timeout of 0 waits indefinitely, as setSoTimeout defines.
	 */
	public Asn1Value receiveAsn1(int timeout) throws IOException,SocketTimeoutException{
		DatagramPacket response = new DatagramPacket(buffer,buffer.length);
		socket.setSoTimeout(timeout);
		socket.receive(response);
		response.getData();
		// Only the received length is decoded, so stale bytes left in the shared buffer from a
		// longer earlier reply are ignored.
		ByteArrayInputStream in = new ByteArrayInputStream(
			response.getData(),0,response.getLength());
		return Asn1Value.decode(in);
	}
	
	public SnmpMessage receiveMessage(final int timeout) throws IOException, SnmpDecodeException {
		final Asn1Value v = receiveAsn1(timeout);
		return SnmpMessage.decode(v);
	}
		
	/**
	 * Decodes a datagram that was already received elsewhere and does not touch this session's
	 * socket; receiveRequest does the same.
	 */
	public Asn1Value receiveTrap(DatagramPacket inDatagram) throws IOException {
			ByteArrayInputStream in = new ByteArrayInputStream(inDatagram.getData(), 0, inDatagram.getLength());
		    return Asn1Value.decode(in);
	}
	
	public Asn1Value receiveRequest(DatagramPacket inDatagram) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(inDatagram.getData(), 0, inDatagram.getLength());
	    return Asn1Value.decode(in);
}

	/**
	 * The message is encoded once, then sent once per entry in peer.timeout. With timeouts {1000,
	 * 2000}, a timeout after the first send leads to a resend and a 2000 ms wait, and null is
	 * returned after both fail. An empty array sends nothing and returns null.
	 */
	public SnmpPdu response(SnmpPdu request) throws IOException, SnmpDecodeException {
		
		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		byte[] data = requestMsg.encode().encode();
		
		setPacket(data);
		for(int i=0; i<peer.timeout.length; i++) {
			send();
			// An IOException, which includes the receive timeout, only moves on to the next retry.
			// A reply carrying a different requestId ends the call with null instead of waiting
			// again.
			try {
				SnmpMessage responseMsg = receiveMessage(peer.timeout[i]);
				if(responseMsg.pdu.requestId != request.requestId) {
					return null;
				}
				return responseMsg.pdu;
			} catch (IOException e) {}
		}
		return null;
	}
	
	/**
	 * Returns null when no matching reply came back, and throws when the agent reports a nonzero
	 * errorIndex.
	 */
	public Varbind[] response(int tag,  Vector<Object> varbinds)
		throws IOException, SnmpDecodeException, SnmpResponseException {
		SnmpPdu request = new SnmpPdu(tag);
		request.addVarbinds(varbinds);
		
		SnmpPdu response = response(request);
		if(response == null) return null;
		if(response.errorIndex != 0) {
			throw new SnmpResponseException(response);
		}
		
		return response.getVarbindArray();
	}
	
	/**
	 * Sets the peer community to PUBLIC, and that setting persists for later calls.
	 */
	public Varbind[] getRequest(Vector<Object> varbinds)
		throws IOException, SnmpDecodeException, SnmpResponseException {
		peer.community = SMI.PUBLIC;
		return response(160, varbinds);
	}
	
	public Varbind[] setRequest(Vector<Object> varbinds)
		throws IOException, SnmpDecodeException, SnmpResponseException {
		peer.community = SMI.PRIVATE;
		return response(163, varbinds);
	}
	
	/**
	 * A null community falls back to PRIVATE.
	 */
	public Varbind[] setRequest(Vector<Object> varbinds, String community)
		throws IOException, SnmpDecodeException, SnmpResponseException {
		if (community==null)
			peer.community = SMI.PRIVATE;
		else
			peer.community = community;
		return response(163, varbinds);
	}
	
	public Varbind[] getNextRequest(Vector<Object> varbinds)
		throws IOException, SnmpDecodeException, SnmpResponseException {
		peer.community = SMI.PUBLIC;
		return response(161, varbinds);
	}
	
	/**
	 * Returns without waiting for any reply.
	 */
	public void getAsyncRequest(Vector<Object> varbinds) {
		peer.community = SMI.PUBLIC;
		SnmpPdu request = new SnmpPdu(SMI.GET_REQUEST_ID);
		request.addVarbinds(varbinds);

		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		requestHandler.addRequest(requestMsg);
	}
	
	public void setAsyncRequest(Vector<Object> varbinds,String community) {
		if (community==null)
			peer.community = SMI.PRIVATE;
		else
			peer.community = community;
		SnmpPdu request = new SnmpPdu(SMI.SET_REQUEST_ID);
		request.addVarbinds(varbinds);

		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		requestHandler.addRequest(requestMsg);
	}

	
	public void getNextAsyncRequest(Vector<Object> varbinds) {
		peer.community = SMI.PUBLIC;
		SnmpPdu request = new SnmpPdu(SMI.GET_NEXT_REQUEST_ID);
		request.addVarbinds(varbinds);
		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		System.out.println(">>> Request message getNextAsyncRequest() @ Session.java: '"+requestMsg+"'");
		requestHandler.addRequest(requestMsg);
	}
	
	Poller poller;
	
	/**
	 * The poller is stopped first so that it queues nothing new, then the handler is shut down and
	 * the socket closed. The method then polls every 200 ms until the poller thread has died, and
	 * waits at most 5 s for the executor. An interrupt during that wait is swallowed.
	 */
	public synchronized void destroySession(){
		if (poller!=null)
			poller.terminate();
		requestHandler.distruggi();
		socket.close();
		while (poller!=null && poller.isAlive()){
			try{
				Thread.sleep(200);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		try {
			requestHandler.executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * Queues one async get for each OID from startName up to, but not including, endName, stepping
	 * with UpsMib.nextOid. If nextOid goes A, B, C and the end is C, only A and B are sent.
	 */
	public void enhancedWalkUntil(String startName,String endName){
        finishedAddingNewRequest = false;
		String oid1=UpsMib.getByName(startName);
		String oid2=UpsMib.getByName(endName);
		while (!oid1.equals(oid2)){
			Vector<Object> v = new Vector<Object>();
			v.addElement(new Varbind(new OID(oid1)));
			try {
				getAsyncRequest(v);
			} catch (Exception e) { e.printStackTrace(); }
			oid1=UpsMib.nextOid(oid1);
		}
        finishedAddingNewRequest = true;
	} 
        
	/**
	 * Any poller that is already running is signalled to stop but not waited for before the new
	 * one starts.
	 */
	public void enhancedPool(Vector<Object> varbinds, int delayTime){
		System.out.println("Using poller: this excludes ManagerScheduler");
		if (poller!=null)
			poller.terminate();
		poller = new Poller(varbinds, delayTime);
		poller.start();
	}
	
	public void enhancedPoolStop(){
		if (poller!=null)
			poller.terminate();
	}
	
	/**
	 * Checks the idler every 500 ms until it is ready, then queues the same varbinds every
	 * delayTime ms. An interrupt during sleep escapes to the outer catch and ends run().
	 */
	private class Poller extends Thread {
		Vector<Object> varbinds; int delayTime;
		public boolean active;
		public Poller(Vector<Object> varbinds,int delayTime){
			this.varbinds = varbinds;
			this.delayTime = delayTime;
			active = true;
		}
		@Override
		public void run(){
			try {
                while (idler.notReady()){
                    Thread.sleep(500);
                }
				while (active){
					getAsyncRequest(varbinds);
					Thread.sleep(delayTime);
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		/**
		 * The interrupt wakes a sleeping thread at once instead of after the remaining delayTime.
		 */
		public void terminate(){
			active = false;
			interrupt();
		}
	}
    /**
     * Both methods only forward to the idler given to the three-argument constructor.
     */
    public void threadRunning(int num){
		idler.nowRunning(num);
	}

	public void currentlyIdle(){
		idler.nowIdle();
	}

}
