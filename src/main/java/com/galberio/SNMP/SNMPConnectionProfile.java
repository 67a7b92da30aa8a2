/*
 * Holds one SNMP trap-receiver setting: the port to listen on, the protocol version, a trap
 * community string, and the SNMPv3 user, authentication and privacy protocols and passwords, all
 * public mutable fields.
 */
package com.galberio.SNMP;

public class SNMPConnectionProfile
{
	public int portTrapReceiver;
	public int protocolVersion;
	public String trapCommunityString;
	public String usernameV3;
	public String authProtocolV3;
	public String authPasswordV3;
	public String privProtocolV3;
	public String privPasswordV3;
	
	/**
	 * Stores each argument as given with no checks, so null strings and any port or version number
	 * are kept.
	 */
	public SNMPConnectionProfile(int portTrapReceiver, int protocolVersion, String trapCommunityString, String usernameV3, String authProtocolV3, String authPasswordV3, String privProtocolV3, String privPasswordV3)
	{
		this.portTrapReceiver = portTrapReceiver;
		this.protocolVersion = protocolVersion;
		this.trapCommunityString = trapCommunityString;
		this.usernameV3 = usernameV3;
		this.authProtocolV3 = authProtocolV3;
		this.authPasswordV3 = authPasswordV3;
		this.privProtocolV3 = privProtocolV3;
		this.privPasswordV3 = privPasswordV3;
	}
}
