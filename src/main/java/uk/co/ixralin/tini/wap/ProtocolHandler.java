package uk.co.ixralin.tini.wap;

/**
 * Defines a protocol handler that is responsible for handling client requests.
 */
interface ProtocolHandler {
	/**
	 * Handles a client request.
	 * 
	 * @param req
	 *            The client request to process.
	 */
	public void handleReq(WAPRequest req);
}
