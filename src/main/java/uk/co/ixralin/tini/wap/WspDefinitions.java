/*
 * Holds the numeric codes a WSP server works with: session, method and push state values, byte
 * offsets into PDUs, PDU type codes, abort reasons, well-known header and content-type codes and a
 * few reply status codes. Each field is an implicitly static final constant of a package-private
 * interface, so only classes in this package can reach it, either by name or by implementing the
 * interface. The groups reuse numbers, for example 0x10 is both a session state and the protocol
 * version, so a value only has meaning within the group it came from.
 */
package uk.co.ixralin.tini.wap;

/**
 * Definitions for the WSP (wireless Session protocol)
 *
 */
interface WspDefinitions {

    //----------------------------------------------------------------
    // ---=== WSP Constants ===---
    //----------------------------------------------------------------

    // Server States
    public static final byte STATE_SERVER_SESSION_NULL =         (byte)0x10;
    /**
     * Session states run from 0x10 to 0x17. Method states use 0x00 to 0x04 and push states use
     * 0x20 to 0x21, so the three state groups never collide.
     */
    public static final byte STATE_SERVER_SESSION_CONNECTING =   (byte)0x11;
    public static final byte STATE_SERVER_SESSION_TERMINATING =  (byte)0x12;
    public static final byte STATE_SERVER_SESSION_CONNECTING_2 = (byte)0x13;
    public static final byte STATE_SERVER_SESSION_CONNECTED =    (byte)0x14;
    public static final byte STATE_SERVER_SESSION_SUSPENDED =    (byte)0x15;
    public static final byte STATE_SERVER_SESSION_RESUMING =     (byte)0x16;
    public static final byte STATE_SERVER_SESSION_RESUMING2 =    (byte)0x17;
    
    /**
     * The method-state group starts at 0x00, so a byte field that has not been assigned reads as
     * METHOD_SERVER_NULL, because Java initialises byte fields to zero.
     */
    public static final byte METHOD_SERVER_NULL =                0x00;
    public static final byte METHOD_SERVER_HOLDING =             0x01;
    public static final byte METHOD_SERVER_REQUESTING =          0x02;
    public static final byte METHOD_SERVER_PROCESSING =          0x03;
    public static final byte METHOD_SERVER_REPLYING =            0x04;
    
    /**
     * PUSH_SERVER_NULL has the same value, 0x20, as OK_SUCCESS_200. Only compare a push state
     * against other push states.
     */
    public static final byte PUSH_SERVER_NULL =                 (byte)0x20;
    public static final byte PUSH_SERVER_PUSHING =              (byte)0x21;
    
    /**
     * In the WSP version octet the high nibble holds the major version and the low nibble the
     * minor version, so 0x10 stands for version 1.0.
     */
    public static final byte WSP_VERSION =                       0x10;

    // Offset for WTP <- WSP user data in invoke/response pdu
    public static final byte WTP_WSP_OFFSET_CO_INVOKE =          3;
    /**
     * Both connection-mode offsets are 3, so code that uses either one skips the same number of
     * leading bytes before the WSP data starts.
     */
    public static final byte WTP_WSP_OFFSET_CO_CONNECTREPLY =    3;

    // Offsets for info in a packet

    /** offset to transaction ID (WSP) */
    public static final int PDU_OFFSET_TRANSACTIONID =           0;
    /** offset to PDU type */
    public static final int PDU_OFFSET_PDUTYPE =                 1;
    /** offset to WSP version no (Connect method only) */
    public static final int CONNECTPDU_OFFSET_WSPVER =           5;
    /** offset to Length of Capabilities (Connect method only) */
    public static final int CONNECTPDU_OFFSET_CAPABILITIESLEN =  6;
    /** offset to Length of Headers (Connect method only) */
    public static final int CONNECTPDU_OFFSET_HEADERSLEN =       7;
    /** offset to Capabilities (Connect method only) */
    public static final int CONNECTPDU_OFFSET_CAPABILITIES =     9;
    /** offset to SMALLINT uLength of URI (Get method only) */
    public static final int GETPDU_OFFSET_uURILENGTH =           2;
    /** offset to URI method only */
    public static final int GETPDU_OFFSET_URI =                  3;
    /** offset to Reply status */
    public static final int REPLYPDU_OFFSET_STATUS =             2;
    /** offset to Length of Headers (Reply only) */
    public static final int REPLYPDU_OFFSET_HEADERSLEN =         3;

    // Push
    /** offset to ID for push txn */
    public static final int PDU_OFFSET_PUSHID =                  0;

    //----------------------------------------------------------------
    // ---=== WSP PDU Type Constants ===---
    //----------------------------------------------------------------
    public static final byte PDU_TYPE_CONNECT =                  0x01;
    /**
     * Session-management PDU types are consecutive, from Connect at 0x01 through Resume at 0x09,
     * and sit well below the method-request ranges.
     */
    public static final byte PDU_TYPE_CONNECTREPLY =             0x02;
    public static final byte PDU_TYPE_REDIRECT =                 0x03;
    public static final byte PDU_TYPE_REPLY =                    0x04;
    public static final byte PDU_TYPE_DISCONNECT =               0x05;
    public static final byte PDU_TYPE_PUSH =                     0x06;
    public static final byte PDU_TYPE_CONFIRMEDPUSH =            0x07;
    public static final byte PDU_TYPE_SUSPEND =                  0x08;
    public static final byte PDU_TYPE_RESUME =                   0x09;

    /**
     * Get-style requests occupy 0x40 to 0x44 and Post-style requests occupy 0x60 to 0x61, leaving
     * a gap between the two families.
     */
    public static final byte PDU_TYPE_GET =                      0x40;
    public static final byte PDU_TYPE_OPTIONS =                  0x41;
    public static final byte PDU_TYPE_HEAD =                     0x42;
    public static final byte PDU_TYPE_DELETE =                   0x43;
    public static final byte PDU_TYPE_TRACE =                    0x44;
    
    /**
     * Bit 0x20 separates the Post family from the Get family. For example, 0x61 & 0xE0 gives 0x60,
     * while 0x44 & 0xE0 gives 0x40.
     */
    public static final byte PDU_TYPE_POST =                     0x60;
    public static final byte PDU_TYPE_PUT =                      0x61;
    

    //----------------------------------------------------------------
    // ---=== WSP Abort reason Constants ===---
    //----------------------------------------------------------------
    public static final byte ABORT_REASON_PROTOERR =             (byte)0xe0;
    /**
     * The abort reasons 0xE0 to 0xEE are above 127, which is why the casts are needed, and they
     * are negative as Java bytes; (byte)0xE1 is -31. An unsigned value such as 225 read from a
     * stream must therefore be cast to byte, or the constant masked with 0xFF, before the two are
     * compared.
     */
    public static final byte ABORT_REASON_DISCONNECT =           (byte)0xe1;
    public static final byte ABORT_REASON_SUSPEND =              (byte)0xe2;
    public static final byte ABORT_REASON_RESUME =               (byte)0xe3;
    public static final byte ABORT_REASON_CONGESTION =           (byte)0xe4;
    public static final byte ABORT_REASON_CONNECTERR =           (byte)0xe5;
    public static final byte ABORT_REASON_MRUEXCEEDED =          (byte)0xe6;
    public static final byte ABORT_REASON_MOREXCEEDED =          (byte)0xe7;
    public static final byte ABORT_REASON_PEERREQ =              (byte)0xe8;
    public static final byte ABORT_REASON_NETERR =               (byte)0xe9;
    public static final byte ABORT_REASON_USERREQ =              (byte)0xea;
    public static final byte ABORT_REASON_USERRFS =              (byte)0xeb;
    public static final byte ABORT_REASON_USERPND =              (byte)0xec;
    public static final byte ABORT_REASON_USERDCR =              (byte)0xed;
    public static final byte ABORT_REASON_USERDCU =              (byte)0xee;


    //----------------------------------------------------------------
    //  ---=== WSP Header Field Codes ===---
    //----------------------------------------------------------------
    public static final int HEADER_ACCEPT =                      0;
    /**
     * Header codes are plain ints from 0 to 55 without the short-integer flag. In WSP binary
     * encoding a well-known field name is sent as a short integer with 0x80 set, so Accept (0)
     * appears as 0x80 on the wire.
     */
    public static final int HEADER_ACCEPT_CHARSET =              1;
    public static final int HEADER_ACCEPT_ENCODING =             2;
    public static final int HEADER_ACCEPT_LANGUAGE =             3;
    public static final int HEADER_ACCEPT_RANGES =               4;
    public static final int HEADER_AGE =                         5;
    public static final int HEADER_ALLOW =                       6;
    public static final int HEADER_AUTHORIZATION =               7;
    public static final int HEADER_CACHE_CONTROL =               8;
    public static final int HEADER_CONNECTION =                  9;
    public static final int HEADER_CONTENT_BASE =                10;
    public static final int HEADER_CONTENT_ENCODING =            11;
    public static final int HEADER_CONTENT_LANGUAGE =            12;
    public static final int HEADER_CONTENT_LENGTH =              13;
    public static final int HEADER_CONTENT_LOCATION =            14;
    public static final int HEADER_CONTENT_MD5 =                 15;
    public static final int HEADER_CONTENT_RANGE =               16;
    /**
     * Content-Type is code 17, which becomes 0x91 once the 0x80 short-integer flag is set.
     */
    public static final int HEADER_CONTENT_TYPE =                17;
    public static final int HEADER_DATE =                        18;
    public static final int HEADER_ETAG =                        19;
    public static final int HEADER_EXPIRES =                     20;
    public static final int HEADER_FROM =                        21;
    public static final int HEADER_HOST =                        22;
    public static final int HEADER_IF_MODIFIED_SINCE =           23;
    public static final int HEADER_IF_MATCH =                    24;
    public static final int HEADER_IF_NONE_MATCH =               25;
    public static final int HEADER_IF_RANGE =                    26;
    public static final int HEADER_IF_UNMODIFIED_SINCE =         27;
    public static final int HEADER_LOCATION =                    28;
    public static final int HEADER_LAST_MODIFIED =               29;
    public static final int HEADER_MAX_FORWARDS =                30;
    public static final int HEADER_PRAGMA =                      31;
    public static final int HEADER_PROXY_AUTHENTICATE =          32;
    public static final int HEADER_PROXY_AUTHORIZATION =         33;
    public static final int HEADER_ =                            34;
    public static final int HEADER_RANGE =                       35;
    public static final int HEADER_REFERER =                     36;
    public static final int HEADER_RETRY_AFTER =                 37;
    public static final int HEADER_SERVER =                      38;
    public static final int HEADER_TRANSFER_ENCODING =           39;
    public static final int HEADER_UPGRADE =                     40;
    public static final int HEADER_USER_AGENT =                  41;
    public static final int HEADER_VARY =                        42;
    public static final int HEADER_VIA =                         43;
    public static final int HEADER_WARNING =                     44;
    public static final int HEADER_WWW_AUTHENTICATE =            45;
    public static final int HEADER_CONTENT_DISPOSITION =         46;
    /**
     * Codes 47 to 55 continue the same sequence without gaps. The largest code, 55, means a table
     * indexed by header code needs 56 entries.
     */
    public static final int HEADER_X_WAP_APPLICATION_ID =        47;
    public static final int HEADER_X_WAP_CONTENT_URI =           48;
    public static final int HEADER_X_WAP_INITIATOR_URI =         49;
    public static final int HEADER_ACCEPT_APPLICATION =          50;
    public static final int HEADER_BEARER_INDICATION =           51;
    public static final int HEADER_PUSH_FLAG =                   52;
    public static final int HEADER_PROFILE =                     53;
    public static final int HEADER_PROFILE_DIFF =                54;
    public static final int HEADER_PROFILE_WARNING =             55;


    //----------------------------------------------------------------
    // ---=== WSP Status Code Constants ===---
    //----------------------------------------------------------------
    public static final byte OK_SUCCESS_200 =                    (byte)0x20;
    /**
     * The low nibble of each status byte carries the last digit of the HTTP code, and the high
     * nibble rises with the class: 0x20 for 200, 0x41 for 401, 0x44 for 404, 0x60 for 500 and 0x64
     * for 504. All of these are below 0x80, so the casts leave the values unchanged.
     */
    public static final byte UNAUTHORIZED_401 =                  (byte)0x41;
    public static final byte NOT_FOUND_404 =                     (byte)0x44;
    public static final byte INTERNAL_SERVER_ERROR_500 =         (byte)0x60;
    public static final byte GATEWAY_TIMEOUT_504 =               (byte)0x64;
    
    // ---=== WellKnown Content Types ===---
    public static final byte TEXT_VND_WAP_WML =                  (byte)0x88;
    /**
     * Unlike the header codes, these content-type bytes already include the 0x80 short-integer
     * flag; 0x94 is entry 0x14 with that bit set. As Java bytes they are negative, for example
     * (byte)0x94 is -108.
     */
    public static final byte APPLICATION_VND_WAP_WMLC =          (byte)0x94;
    public static final byte APPLICATION_VND_WAP_WMLSCRIPTC =    (byte)0x95;
    public static final byte IMAGE_PNG =                         (byte)0xa0;
    public static final byte IMAGE_VND_WAP_WBMP =                (byte)0xa1;
   
    /**
     * WBXML follows the same flagged encoding: 0xA9 is -87 as a Java byte.
     */
    public static final byte APPLICATION_VND_WAP_WBXML =         (byte)0xa9;
    
    
}
