package com.galberio.SNMP;

import java.net.InetAddress;

/**
 * Public class Peer
 * Store the information of the peer we will talk.
 *
 */
public class Peer {
    
    /**
     * Saves default values of timeout
     */
    public int[] DEFAULT_TIMEOUT = {5000, 5000, 5000};
    
    /**
     * Max Transmission Unit
     */
    public int DEFAULT_MTU = 65536;
    
    /**
     * Information of the address
     */
    public String name = null;
    public InetAddress address = null;
    public int port = 161;
    public int[] timeout = DEFAULT_TIMEOUT;
    public int mtu = DEFAULT_MTU;
    public String community = SMI.PUBLIC;
    public String community_private = SMI.PRIVATE;
    
    public String peerProtocolVersion = "";
    public String peerUsername = "";
    public String peerAuthType = "";
    public String peerAuthPassword = "";
    public String peerPrivType = "";
    public String peerPrivPassword = "";
    public String peerEngineID = "";
    public String peerContextName = "";
    
    public boolean canReceiveRequests = true;
    
    /**
     * The constructor of Peer class
     */
    public Peer() {
    }
    
    /**
     * The constructor of Peer class
     * @param InetAddress address
     * @param int port
     */
    public Peer(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }
    
    /**
     * The constructor of Peer class
     * @param String name
     * @param InetAddress address
     * @param int port
     * @param int[] timeout
     * @param String community
     */
    public Peer(String name, InetAddress address, int port, int[] timeout, String community) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.community = community;
    }
    
    /**
     * The constructor of Peer class
     * @param String name
     * @param InetAddress address
     * @param int port
     */
    public Peer(String name, InetAddress address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }
    
    /**
     * The constructor of Peer class
     * @param String name
     * @param InetAddress address
     * @param String community
     */
    public Peer(String name, InetAddress address, String community) {
        this.name = name;
        this.address = address;
        this.community = community;
    }
    
    public Peer(String name, InetAddress address, int aUdpPort, String inPeerProtocolVersion, String inPeerUsername, String inPeerAuthType, String inPeerAuthPassword, String inPeerPrivType,String inPeerPrivPassword, String inPeerEngineID, String inPeerContextName) {
        this.name = name;
        this.address = address;
        this.port = aUdpPort;
        
        peerProtocolVersion = inPeerProtocolVersion;
        peerUsername = inPeerUsername;
        peerAuthType = inPeerAuthType;
        peerAuthPassword = inPeerAuthPassword;
        peerPrivType = inPeerPrivType;
        peerPrivPassword = inPeerPrivPassword;
        peerEngineID = inPeerEngineID;
        peerContextName = inPeerContextName;
        
        
    }
}
