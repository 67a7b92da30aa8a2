/*
 * Holds one peer's responder state: state code, last TID seen, UACK flag, and the invoke or
 * response kept for later.
 */
package uk.co.ixralin.tini.wap;

final class WtpSession implements WtpDefinitions {

	public WtpSession() {
	}

	public void resetState() {
        this.state = 0x10; // STATE_RESPONDER_LISTEN
        this.heldMethodResponse = null;
        this.heldInvokeRequest = null;    
	}

	public int lastTID = -1;
	public byte state = 0x10; // STATE_RESPONDER_LISTEN
	public boolean uack;

	public WAPRequest heldInvokeRequest;
	public WAPResponse heldMethodResponse; 

}
