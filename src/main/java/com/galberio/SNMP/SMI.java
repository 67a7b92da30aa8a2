package com.galberio.SNMP;

import java.net.InetAddress;

/**
 * Public class SMI
 * 
 */
public class SMI {
    
    // Types of PDU
    
    /**
     * GetRequest PDU
     */
    public static final int GET_REQUEST_ID = 0xA0;
    
    /**
     * Get Next Request PDU
     */
    public static final int GET_NEXT_REQUEST_ID = 0xA1;
    
    /**
     * Get Response PDU
     */
    public static final int GET_RESPONSE_ID = 0xA2;    
    
    /**
     * Set Request PDU
     */
    public static final int SET_REQUEST_ID = 0xA3;
    
    /**
     * Trap PDU
     */
    public static final int TRAP_ID = 0xA4; 
    
    // Set of class tags
    
    /**
     * IpAddress ID
     */
    public static final int IP_ADDRESS_ID = 0x40; 
    
    /**
     * Counter32 ID
     */
    public static final int COUNTER_ID = 0x41; 
    
    /**
     * Gauge32 ID
     */
    public static final int GAUGE_ID = 0x42; 
    
    /**
     * TimeTicks
     */
    public static final int TIME_TICKS_ID = 0x43;   
    
    // Set of type tags
    
    /**
     * Integer ID
     */
    public static final int INTEGER_ID = 0x02;
    
    /**
     * Octet String ID
     */
    public static final int OCTET_STRING_ID = 0x04;
    
    /**
     * Null ID
     */
    public static final int NULL_ID = 0x05;
    
    /**
     * OID ID
     */
    public static final int OBJECT_IDENTIFIER_ID = 0x06;
    
    /**
     * Sequence ID
     */
    public static final int SEQUENCE_ID = 0x30;
    
    /**
     * Sequence Of ID
     */
    public static final int SEQUENCE_OF_ID = 0x30;
    
    // Data SNMPv1 e v2c
   /**
    * String for community name public
    */
    public static String PUBLIC = "public";
    /**
    * String for community name private
    */
    public static String PRIVATE = "private";
    
    // Data Snmpv3
     static public String USERNAME = "";
     static public String AUTH_TYPE = "MD5";
     static public String  AUTH_PASSWORD = "";
     static public String  PRIV_TYPE = "DES";
     static public String PRIV_PASSWORD = "";
     static public String ENGINE_ID = "";
     static public String CONTEXT_NAME = "";
    
    /**
     * Return Asn1Value with Counter32 version
     * @param int i
     * @return Asn1Value
     */
    public Asn1Value counter(int i) {
        return new Asn1Value(COUNTER_ID, i);  
    }
    
    /**
     * Return Asn1Value with Gauge32 version
     * @param int i
     * @return Asn1Value
     */
    public Asn1Value gauge(int i) {
        return new Asn1Value(GAUGE_ID, i);  
    }    
    
    /**
     * Return Asn1Value with TimeTicks variable
     * @param long i
     * @return Asn1Value
     */
    public Asn1Value timeTicks(long i) {
        return new Asn1Value(TIME_TICKS_ID, i);  
    }    
    
    /**
     * Return Asn1Value with IpAddress variable
     * @param InetAddress i
     * @return Asn1Value
     */
    public Asn1Value ipAddress(InetAddress i) {
        return new Asn1Value(IP_ADDRESS_ID, i.getAddress());  
    }
    
}
