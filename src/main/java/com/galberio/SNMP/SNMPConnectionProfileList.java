/*
 * Keeps an ordered list of connection profiles and answers two lookups over it: the distinct trap
 * ports across all profiles, and the profiles sharing one port. A caller can list the ports first,
 * then fetch each port's profiles; each lookup builds and returns a new list.
 */
package com.galberio.SNMP;

import java.util.ArrayList;

public class SNMPConnectionProfileList
{
	private ArrayList<SNMPConnectionProfile> listConnectionProfiles = new ArrayList<SNMPConnectionProfile>();

	
	public void clear()
	{
		listConnectionProfiles = new ArrayList<SNMPConnectionProfile>();
	}
	
	public void add(int portTrapReceiver, int protocolVersion, String trapCommunityString, String usernameV3, String authProtocolV3, String authPasswordV3, String privProtocolV3, String privPasswordV3)
	{
		listConnectionProfiles.add(new SNMPConnectionProfile(portTrapReceiver, protocolVersion, trapCommunityString, usernameV3, authProtocolV3, authPasswordV3, privProtocolV3, privPasswordV3));
	}
	
	public int size()
	{
		return listConnectionProfiles.size();
	}
	
	public ArrayList<Integer> getAllTrapReceiverPorts()
	{
		ArrayList<Integer> alPorts =  new ArrayList<Integer>();
		for (SNMPConnectionProfile xProfile : listConnectionProfiles)
		{
			// Drops repeats but keeps first-seen order; profiles with ports 162, 1162, 162 yield
			// [162, 1162].
			if (!alPorts.contains(xProfile.portTrapReceiver))
			{
				alPorts.add(xProfile.portTrapReceiver);
			}
		}
		return alPorts;
	}

	public ArrayList<SNMPConnectionProfile> getAllProfilesWithSpecifiedTrapPort(Integer nTrapPort)
	{
		ArrayList<SNMPConnectionProfile> alOutProfili =  new ArrayList<SNMPConnectionProfile>();
		for (SNMPConnectionProfile xProfile : listConnectionProfiles)
		{
			// The Integer argument is unboxed for this int comparison, so passing null throws
			// NullPointerException once any profile exists.
			if (xProfile.portTrapReceiver==nTrapPort)
			{
				alOutProfili.add(xProfile);
			}
		}
		return alOutProfili;
	}
}
