package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
 * Represents a WSP Session.  Note WSP sessions are not associated with a
 * TransactionId but with the client's IP Address.
 *
 */
class WspSession implements WspDefinitions, SystemProperties {

    private static byte nextSessionId = 1;

    static synchronized byte getNextSessionId() {
        if (nextSessionId > 126) {
            nextSessionId = 1;
        }
        return nextSessionId++;
    }

    byte getNewSessionId() {
        sessionId = getNextSessionId();
        return sessionId;
    }


    boolean hasConfirmedPush () {
	return ((protocolOptions & 0x80) != 0);
     }
     boolean hasPush() {
	return ((protocolOptions & 0x40) != 0);
     }
     boolean hasSessionResume() {
	return ((protocolOptions & 0x20) != 0);
     }
     boolean hasAckHeaders(){
	return ((protocolOptions & 0x10) != 0);
     }


	/**
	 * Negotiated options for the session
	 */
	int clientSDUSize = 1400;
	int serverSDUSize = 1400;
	byte protocolOptions = 0;
	int momr = 1;
	int mopr = 1;
    String userAgent;
    String proxyAuthUser;
    String proxyAuthPass;

    byte state = STATE_SERVER_SESSION_NULL;

    // Session ID
    byte sessionId;

    // -- User Session
    Hashtable<String, Integer> userSession = new Hashtable<String, Integer>();


    boolean forceHomeDisplay;
    long lastAccessed;
}
