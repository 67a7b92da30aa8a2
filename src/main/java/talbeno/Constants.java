package talbeno;

public class Constants
{
    public static final byte MAX_DEV = 16;                          // Max devices
    public static final byte MAX_JOBS = 22;                         // Max jobs
    public static final byte MAX_GROUPS = 10;                       // Max groups
    public static final byte MAX_GROUP_UPS = 8;                     // Max device in group
    public static final byte MAX_GROUP_EVENTS = 64;                 // Max events enabled for groups
    public static final byte MAX_GROUPS_AND = 6;                    // Max groups for and operation
    public static final byte MAX_SCHEDULE = 16;                     // Max Schedule / device
    public static final byte MAX_PORTS = 1;                         // Max port / device
    public static final byte MAX_USERS = 10;                        // Manage max.10 users
    public static final byte MAX_EMAIL = 10;                        // Manage max.10 mail
    public static final byte MAX_GSM = 10;                          // Manage max.10 gsm numbers
    public static final byte MAX_LANGUAGES = 32;                    // Max 32 languages
// BRAND NUMBER
    public static final byte BRAND_RIELLO = 0;
    public static final byte BRAND_AROS = 1;
    public static final byte BRAND_ERREPI = 2;
    public static final byte BRAND_OEM = 3;
    public static final byte BRAND_EPI = 4;
    public static final byte BRAND_INOVATEC = 5;
// DEVICE TYPE
    public static final byte DEV_RIELLOSENTRY = 14;
    public static final byte DEV_RIELLOGPSER = 21;

// FROM FILE UPSDB.H  ------------------------------------------------
    public static final byte MAX_DEV_NAME = 20;                     // Max device name lenght
    public static final byte MAX_IPADDRESS = 20;                    // Max ip address name
    public static final byte MAX_DEV_CONTACT = 4;                   // Max contact for device
    public static final char MAXALARMSINSM = 160;                   // Alarm in smallmatrix
    public static final byte MAX_DEV_COMMSTATUSTXT = 30;            // Max communication status
    public static final byte MAX_DEV_LASTCOMMTIMET = 30;            // Max last communication time text
    public static final byte MAX_DEV_STATUSTXT = 30;                // Device status text
    public static final byte MAX_TELNUMBER = 30;                    // Max phone number
    public static final byte MAX_SERIALNUMBER = 16;                 // Device serial number
// FROM DATACOMM.H  ------------------------------------------------------------
// TRANSPORT TYPE (NETWORK)
    public static final byte TSERIAL = 0x00;
    public static final byte TMODEM = 0x01;
    public static final byte TSNMP = 0x02;
    public static final byte TTCPIP = 0x03;
// TCPIP FLAGS
    public static final byte TCPIP_REQUEST = 0x00;
    public static final byte TCPIP_RESPONSE = 0x01;
// RQ TYPE
    public static final short TCPIP_RESULT = 0x0000;                // Result
    public static final short TCPIP_GET_IDENTIF = 0x0001;           // Get identification
    public static final short TCPIP_SET_IDENTIF = 0x0002;           // Set identification
    public static final short TCPIP_GET_STATUS = 0x0003;            // Get status
    public static final short TCPIP_GET_DEVDATA = 0x0004;           // Get device status
    public static final short TCPIP_SET_RQ = 0x0005;                // Set generic command
    public static final short TCPIP_GET_RQ = 0x0006;                // Get generic command
    public static final short TCPIP_SET_SHUTDOWN = 0x0007;          // Set shut down network
    public static final short TCPIP_GET_PARAMS = 0x0008;            // Get program parameters
    public static final short TCPIP_SET_PARAMS = 0x0009;            // Set program parameters
    public static final short TCPIP_GET_TIME = 0x000A;              // Get hw device time
    public static final short TCPIP_SET_TIME = 0x000B;              // Set hw device time
    public static final short TCPIP_SET_CTRLUPG = 0x000C;           // Load new program
    public static final short TCPIP_SET_DATAUPG = 0x000D;           // Load new data (text)
    public static final short TCPIP_SET_UPSSHUTDOWN = 0x000E;       // shutdown UPS
    public static final short TCPIP_SET_UPSCOMMAND = 0x000F;        // Generic commands to UPS
    public static final short TCPIP_GET_BROWSEDATA = 0x0010;        // get browse data
// TCPIP error
    public static final short TCPIP_ERROR = 0x00FA;                 // TCPIP error
// TCPIP errors
    public static final byte TCPIP_RQ_OK = 0x00;                    // No errors (only for last athualization )
    public static final byte TCPIP_RQ_BADDEVNUMBER = 0x01;          // If device number not in range
    public static final byte TCPIP_RQ_BADDEVICE = 0x02;             // If device not configured
    public static final byte TCPIP_RQ_INCOMPATIBLE = 0x03;          // If software not compatible with this request
    public static final byte TCPIP_RQ_WRONGPASSWORD = 0x04;         // Password error
    public static final byte TCPIP_RQ_RQLOCK = 0x05;                // Locked
    public static final byte TCPIP_RQ_BADBLOCK = 0x06;              // Bad block load
    public static final byte TCPIP_RQ_BADIPADD = 0x07;              // Bad ip address
    public static final byte TCPIP_RQ_FILEERROR = 0x08;             // File errore
    public static final byte TCPIP_RQ_UNKNOWERROR = 0x63;           // Unknow error
// END DATACOMM.H ----------------------------------------------------------

// FROM JOBS.H  ------------------------------------------------------------
// RETURN CODES TO APPLICATION
    public static final short RQREADY = 0x00ff;                     // READY
    public static final short RQPROCESS = 0x00fe;                   // BUSY, PROCESSING
    public static final short RQOK = 0x0000;                        // READY
    public static final short RQBADDEVICE = 0x0001;                 // If device not configured
    public static final short RQBADRQNUMBER = 0x0002;               // Bad data lenght
    public static final short RQTIMEOUT = 0x0003;                   // Timeout expired
    public static final short RQBADCRC = 0x0004;                    // CRC bad
    public static final short RQNAK = 0x0005;                       // DEVICE NAKed
// END JOBS.H  ------------------------------------------------------------

// FROM COMM.H  ------------------------------------------------------------
// COM ERROR
    public static final short COMOK = 0x0000;                       // No error, in new command request
    public static final short COMBADCRC = 0x0001;                   // CRC bad in response
    public static final short COMNAK = 0x0002;                      // Device response to last command is NAK -> error
    public static final short COMEMPTY = 0x0010;                    // Empty job
    public static final short COMWAIT = 0x0011;                     // wait before new cicle
    public static final short COMBADPASSWORD = 0x00FB;              // wrong password
    public static final short COMMANYERRORS = 0x00FD;               // Max. many error on a port
    public static final short COMTIMEOUT = 0x00FE;                  // Timeout: no response arrived from device
    public static final short COMDEAF = 0x00FF;                     // No in listen mode
// ----------------------------------------------------------------------------

// FROM UPSCONST.H  ------------------------------------------------------------
// COMMAND from HostUStatus responso to common information
    public static final short UPSCOMMAND_SHUTDOWN = 0x0001;         // Shutdown
    public static final short UPSCOMMAND_REBOOT = 0x0002;           // Reboot
    public static final short UPSCOMMAND_UPSTEST = 0x0003;          // UPS test
    public static final short UPSCOMMAND_BATTTEST = 0x0004;         // Battery test
    public static final short UPSCOMMAND_PANELTEST = 0x0005;        // Panel test
    public static final short UPSCOMMAND_CANCELTEST = 0x0006;       // Cancel test
    public static final short UPSCOMMAND_ALARMBEEPENB = 0x0007;     // Alarm beep enable
    public static final short UPSCOMMAND_ALARMBEEPDIS = 0x0008;     // Alarm beep disable
    public static final short UPSCOMMAND_BYPASSENB = 0x0009;        // Bypass enable
    public static final short UPSCOMMAND_BYPASSDIS = 0x000A;        // Bypass disable
    public static final short UPSCOMMAND_ONBYPASS = 0x000B;         // On bypass (If the bypass condizion
                                                                    // is verified)
    public static final short UPSCOMMAND_ONINVERTER = 0x000C;       // On inverter (If the bypass condizion
                                                                    // is verified)
                                                                    // Despite the name, these two commands can be
                                                                    // considered high level command (or Auto command)
    public static final short UPSCOMMAND_ENABLEAUTORESTART = 0x000E;// Autorestart option on
    public static final short UPSCOMMAND_DISABLEAUTORESTART = 0x000F;///Autorestart option off
// END UPSCONST.H  ------------------------------------------------------------

// FROM GLOBALS.H  ------------------------------------------------------------
// Scheduler type
    public static final byte SCHED_NONE = 0x00;                     // DISABLED
    public static final byte SCHED_ONETIME = 0x01;                  // ONCE
    public static final byte SCHED_DAILY = 0x02;                    // ONCE A DAY
    public static final byte SCHED_WEEKLY = 0x03;                   // ONCE A WEEK
    public static final byte SCHED_MONTHLY = 0x04;                  // ONCE A MONTH

// Scheduler event
    public static final byte SCHED_SYSSHUTDOWN = 0x01;              // If TRUE in scr[x] there is the system shut down
    public static final byte SCHED_UPSSHUTDOWN = 0x02;              // If TRUE in scr[x] there is the UPS shut down
    public static final byte SCHED_UPSREBOOT = 0x03;                // If TRUE in scr[x] there is the UPS reboot
    public static final byte SCHED_UPSTEST = 0x04;                  // If TRUE in scr[x] there is the UPS test
    public static final byte SCHED_BATTERYTEST = 0x05;              // If TRUE in scr[x] there is the battery test
    public static final byte SCHED_PANELTEST = 0x06;                // If TRUE in scr[x] there is the panel test
    public static final byte SCHED_OSSHUTDOWN = 0x07;               // Present only for network client connection
// END GLOBALS.H  ------------------------------------------------------------

}
