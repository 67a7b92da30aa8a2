package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.util.Hashtable;

/**
 * Holds one received datagram. The URI, headers and content are decoded only when a getter first
 * asks for them.
 */
public final class WAPRequest implements WspDefinitions, SystemProperties {

	public static final int INVOKE_GET = 0, INVOKE_POST = 1;
	
	byte connectionMode;

	boolean forceHomeDisplay;

	byte[] packetBuffer;

	DatagramPacket datagramPacket;

	WAPServer wapServer;

	Hashtable<String, Integer> userSession;
	
	WspSession wspSession;

	private WspHandler wspHandler;
	
	private int content_Length;
	
	private Hashtable<String, String> uriParameters;
	
	private String cache_Control;
	
	private AuthorizationCredentials authCredentials;
	
	private boolean parsed;
	
	public WAPRequest(WAPServer ws, byte conMode) {
		this.wapServer = ws;
		this.connectionMode = conMode;
		wspHandler = ws.getWspHandler();
		packetBuffer = new byte[DEFAULT_CLIENT_SDU_SIZE];
		datagramPacket = new DatagramPacket(packetBuffer, DEFAULT_CLIENT_SDU_SIZE);
		uriParameters = new Hashtable<>();
	}
	
	/**
	 * Entry point for parsing request headers and content on demand methods.
	 * Methods design to minimise overhead. No decode is permitted until some client asks
	 * for it. Once called, the parsed flag is set.
	 */
	protected void parse () {
		// The flag is set first, so getters called after this do not decode the packet again.
		parsed = true;
		int wtpOffset = 0;
		if(connectionMode == 1)
			wtpOffset = 3;
		// Will be 2+, only way is to step up through headers that are provided.
		int uriLength = getUintValue(2+wtpOffset);
		dbg("URI Length: " + uriLength);
		int startOfContent = 0;
		int offset;
		
		// 0x40 is the Get PDU
		if(packetBuffer[1+wtpOffset] == 64) { 
			// Get has no body, so headers run to the end of the datagram.
			startOfContent = datagramPacket.getLength();
			// For example, a length of 10 gives 1 byte and a length of 200 gives 2 bytes.
			int uriLengthSize = (uriLength/128)+1;
			offset = 2+uriLength+uriLengthSize+wtpOffset; 
		} else {
			// 2 is the length of the method and the uriLength
			int uriLengthSize = (uriLength/128)+1;
			int contentLength = getUintValue(2+uriLengthSize+wtpOffset);
			int contentLengthSize = (contentLength/128)+1;
			// Example, connectionless, with uriLength 10 and contentLength 20: offset = 2+10+1+1+1
			// = 15 and startOfContent = 2+10+1+1+20 = 34.
			offset = 2+uriLength+uriLengthSize+contentLengthSize+1+wtpOffset;
			startOfContent = 2+uriLength+uriLengthSize+contentLengthSize+contentLength+wtpOffset;
		}
		parse(offset, startOfContent);
	}
	
	protected void parse (int offset, int startOfContent) {
		int header = 0;
		int headerCode = 0;
		int value = 0;
		
		// Allow for pad bytes at the start
		do {
			headerCode = WAPUtils.byteToInt(packetBuffer[offset]);
			dbg("Decoding header code " + WAPUtils.byteToHex(packetBuffer[offset]) + " (" + headerCode + ")");
			// Codes above 127 are well-known headers (code minus 128). Codes up to 32 are single
			// code-page bytes. Anything else is a text header name, mapped to 0xff so it falls to
			// the default branch.
			if(headerCode > 127) {
				header = headerCode - 128;
			}else if(headerCode <= 32){
				// Code page
				dbg("Code page " + headerCode);
    			// In a do-while, continue still re-checks offset against startOfContent.
    			offset++;
    			// continue with the next header
    			continue;
    		} else {
    			for(; packetBuffer[offset] == 0; offset++);
    			header = 0xff;
    		} 
			value = WAPUtils.byteToInt(packetBuffer[++offset]);
			if (headerCode == 0 && value == 0) break;
		   	switch(header) {
	    		case 41: // User-Agent
	    			// Bytes are read up to a zero terminator and each is cast to char, so only
	    			// single-byte characters survive. wspSession must already be set.
	    			StringBuffer sb = new StringBuffer(MAX_PARAM_NAME_LENGTH);
    				do {
    					sb.append((char)packetBuffer[offset]);
    					offset++;
    				} while (packetBuffer[offset] != 0);
		    		offset++;
		    		dbg("User-Agent: " + sb.toString());
		    		wspSession.userAgent = sb.toString();
	    			break;
	    		case 7: // Authorization
	    			// After the type byte come two zero-terminated strings, the username and then
	    			// the password.
	    			++offset; // skip type
			        int s = offset+1;
			        while (packetBuffer[++offset]!=0);
			        authCredentials = new AuthorizationCredentials(new String (packetBuffer, s, offset-s));
			        s = offset + 1;
			        while (packetBuffer[++offset]!=0);
			        authCredentials.password = new String (packetBuffer, s, offset-s);
			        offset++;
		    		dbg("Authorization User: [" + authCredentials.username +"] len:" + authCredentials.username.length());
		    		dbg("Authorization Password: [****] len:" + authCredentials.password.length());
	    			break;
	    		default:
		    		dbg("Header ["+ WAPUtils.byteToHex(header) + "]: ");
		    		// Value encodings: below 31 a one-byte length prefix, 31 a uintvar length, 32
		    		// to 127 zero-terminated text, 128 and above a one-byte integer.
		    		if (value < 31) {
	    			// Short
		    			dbg("Length: " + WAPUtils.byteToHex(packetBuffer[offset]));
	    				dbg("Data  : " + WAPUtils.toHex(new String(packetBuffer, offset+1, WAPUtils.byteToInt(packetBuffer[offset]))));
		    			offset = offset + packetBuffer[offset] + 1;
		    		} else if (value == 31) {
	    			// Extended
		    			int v = getUintValue(offset+1);
	    				int size = getUintSize(offset+1);
	    				dbg( new String(packetBuffer, offset+1+size, v));
	    				offset += 1 + size + v;
		    		} else if(value < 128) {
	    			// Unknown type
		    			do {
		    				dbg("Value:  " + WAPUtils.byteToHex(packetBuffer[offset]));
		    				offset++;
		    			} while (packetBuffer[offset] != 0);
		    			System.out.println();
		    			offset++; // skip 0
	    			} else {
	    			// Integer
	    				dbg("Value:  " + WAPUtils.byteToHex(packetBuffer[offset]));
	    				offset++;
	    			}
			}
	    } while (offset < startOfContent);
	   	
	   	// Only the following method has content. Others will have been decoded as part of connection setup
	   	// These mechanisms provide a starting point for post content and other methods with content.
	   	// 0x60 is the Post PDU
	   	if(packetBuffer[connectionMode == 1 ? 4 : 1] == 96) {
	   		parseContentBody(startOfContent);
	   	}	
	}

	/**
	 * Parses name=value pairs separated by '&' into the request parameters.
	 */
	protected void parseParameters(String params) {
		dbg("Parsing parameters: " + params);
		int charPos;
		int paramLength;
		char c;
		StringBuffer name = new StringBuffer();
		StringBuffer value = new StringBuffer();
		boolean appendingName = true;
		paramLength = params.length();
		for (charPos = 0; charPos < paramLength; charPos++) {
			c = params.charAt(charPos);
			// A repeated name overwrites the earlier value. Any '=' after the first in a pair is
			// dropped.
			if (c == '&') {
				// punt into the hashtable
				uriParameters.put(decode(name.toString()), decode(value.toString()));
				appendingName = true;
				dbg( decode(name.toString()) + "=" +  decode(value.toString()));
				name.setLength(0);
				value.setLength(0);
			} else if (c == '=') {
				appendingName = false;
			} else {
				if (appendingName) {
					name.append(c);
				} else {
					value.append(c);
				}
			}
		}
		// The last pair has no trailing '&'. For example, "a=1&b" stores a=1 and b as an empty
		// string.
		if (name.length() > 0) {
			dbg( decode(name.toString()) + "=" +  decode(value.toString()));
			uriParameters.put(decode(name.toString()), decode(value.toString()));
		}
	}

	protected void setCapabilities (WspSession session) {
		// Capabilities start after the headers length field
		int offset = 7+getUintSize(7);
		// The capability block length is read at byte 6, and the block starts after the uintvar at
		// byte 7.
		int endCap = getUintValue(6)+offset;
		dbg("Setting session capabilities from offset " + offset + " to " + (endCap));
		byte len =0;
		while(offset < endCap) {
			// This is the capabilities length
			len = packetBuffer[offset++];
			// Each entry is a length byte followed by an identifier with its top bit masked. The
			// length covers the identifier and value, so adding len reaches the next entry.
			switch(packetBuffer[offset] & 0x7F) {
			case 0: // Client SDU size
				session.clientSDUSize = getUintValue(offset+1);
				dbg("Client SDU: " + session.clientSDUSize);
				break;
			case 1: // Server SDU size
				session.serverSDUSize = getUintValue(offset+1);
				dbg("Server SDU: " + session.serverSDUSize);
				break;
			case 2: // Protocol options
				session.protocolOptions = packetBuffer[offset+1]; // Always a byte stream of bits
				// Debugging
				if ((session.protocolOptions & 0x80) != 0) dbg("Protocol Option: Confirmed Push Facility");
				if ((session.protocolOptions & 0x40) != 0) dbg("Protocol Option: Push Facility");
				if ((session.protocolOptions & 0x20) != 0) dbg("Protocol Option: Session Resume Facility");
				if ((session.protocolOptions & 0x10) != 0) dbg("Protocol Option: Acknowledgement Headers");
				break;
			case 3: // Method MOR
				session.momr = getUintValue(offset+1);
				dbg("Method MOR: " + session.momr);
				break;
			case 4: // Push MOR
				session.mopr = getUintValue(offset+1);
				dbg("Push MOR: " + session.mopr);
				break;
			default:
				dbg("Unsupported capability " + WAPUtils.byteToHex(packetBuffer[offset]));
			}
			// Advance to next capability
			offset += len;
		} 
		
		// Parse now, not lazy loading, and use the same packetBuffer
		parse(offset, datagramPacket.getLength());
	}
		
	public int getMethod() {
		return WAPUtils.byteToInt(packetBuffer[1]);
	}
	
	public Hashtable<String, Integer> getSession() {
		return userSession;
	}
	
	public void invalidateSession() {
		wspHandler.terminateSession(this);
	}
	
	public Hashtable<String, String> getParameters() {
		// Deal with lazy parsing. It is faster to forego the parsing overhead and only do it if requested
		if(packetBuffer[connectionMode == 1 ? 4 : 1] == 96 && !parsed)
			parse();
		return uriParameters;
	}
	
	public String getUserAgent() {
		// Deal with lazy parsing. It is faster to forego the parsing overhead and only do it if requested
		if(wspSession.userAgent == null && !parsed)
			parse();
		return wspSession.userAgent;
	}
	
	public int getClientSduSize() {
		return wspSession.clientSDUSize;
	}
	
	public int getServerSduSize() {
		return wspSession.serverSDUSize;
	}

	public AuthorizationCredentials getAuthorizationCredentials() {
		// Deal with lazy parsing. It is faster to forego the parsing overhead and only do it if requested
		if(!parsed)
			parse();
		return authCredentials;
	}
	
	public void setPacketBuffer(byte[] userBuffer) {
		packetBuffer = userBuffer;
	}
	/**
	 * Content body is found after all headers. Headers include the method.
	 */
	private void parseContentBody(int contentOffset) {
		dbg("Headers Offset: " + contentOffset);
		int eoc = contentOffset;
		int end = datagramPacket.getLength();
		while (eoc < end && packetBuffer[eoc] != 0) eoc++;
		dbg("From: " + contentOffset + " to " + eoc);
		parseParameters(new String(packetBuffer, contentOffset, eoc-contentOffset));
	}
	
	/**
	 * Determine the number of bytes used by the uintvar at the given offset.
	 */
	byte getUintSize(int offset) {
		byte size = 1;
		byte b = packetBuffer[offset];
		// A negative byte has its high bit set, which marks a continuation. For example, 0x81 0x00
		// is two bytes.
		while (b < (byte)0) {
			b = packetBuffer[++offset];
			size++;
		}
		return size;
	}
	
	/**
	 * This converts uintvar from WAP encoding to Java int.
	 */
	int getUintValue(int offset) {
		int ret = 0;
		int numBytes = 1;
		byte b = packetBuffer[offset++];
		while ((b & 0x80) > 0) {
			ret = (b & 0x7F) << 7;
			b = packetBuffer[offset++];
			numBytes++;
		}
		ret |= b;
		return ret;
	}

	private void dbg(String msg) {
		WAPUtils.debug(this, msg);
	}
	
	String decode(String s) {
		System.out.println("decode: " + s);
		return s;
	}
}
