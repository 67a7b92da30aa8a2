/*
 * Holds the settings of one configured UPS as public mutable fields: check rate, connection
 * details (port, address, IP address, SNMP ports), message options, and delays for system
 * shutdown, UPS shutdown and reboot. The copy constructor copies each of the 24 fields one by one,
 * so the copy can be edited without touching the source's primitive values.
 */
package com.galberio;

public class InstalledUps {

   public int checkrate;
   /**
    * The only field with a non-default start value; the other strings start as null.
    */
   public String name            = "UPS 01";
   public String type;
   public String port;
   public int local;
   public int address;
   public String ipaddress;
   public int device;
   public boolean message;
   public int messagedelay;
   public int messagerate;
   public boolean broadcast;
   public boolean emailmessage;
   public boolean syssd;
   public boolean allowsyssddelay;
   public int syssddelay;
   public int syssdlead;
   public boolean upssd;
   public int upssddelay;
   public boolean upsreboot;
   public int upsrebootdelay;
   public int snmpport;
   public int snmptrapport;
   public boolean window;

   public InstalledUps() { }

   /**
    * Copies field by field; a null riu throws NullPointerException at the first read, and the
    * String fields end up shared with riu.
    */
   public InstalledUps (InstalledUps riu){
      this.checkrate        = riu.checkrate;
      this.name             = riu.name;
      this.type             = riu.type;
      this.port             = riu.port;
      this.local            = riu.local;
      this.address          = riu.address;
      this.ipaddress        = riu.ipaddress;
      this.device           = riu.device;
      this.message          = riu.message;
      this.messagedelay     = riu.messagedelay;
      this.messagerate      = riu.messagerate;
      this.broadcast        = riu.broadcast;
      this.emailmessage     = riu.emailmessage;
      this.syssd            = riu.syssd;
      this.allowsyssddelay  = riu.allowsyssddelay;
      this.syssddelay       = riu.syssddelay;
      this.syssdlead        = riu.syssdlead;
      this.upssd            = riu.upssd;
      this.upssddelay       = riu.upssddelay;
      this.upsreboot        = riu.upsreboot;
      this.upsrebootdelay   = riu.upsrebootdelay;
      this.snmpport         = riu.snmpport;
      this.snmptrapport     = riu.snmptrapport;
      this.window           = riu.window;
   }

}
