/*
 * Carries one received request onto its own thread and passes it to the handler chosen for the
 * server's mode.
 */
package uk.co.ixralin.tini.wap;

final class WAPWorker implements Runnable, WspDefinitions, SystemProperties
{
	private WAPRequest wapRequest;
	private ProtocolHandler protocolHandler;

	WAPWorker( WAPRequest wapRequest, ProtocolHandler protocolHandler )
	{
		this.wapRequest = wapRequest;
		this.protocolHandler = protocolHandler;
	}

	public void run()
	{
		protocolHandler.handleReq( wapRequest );
	}

}
