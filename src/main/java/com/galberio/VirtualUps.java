/*
 * Models one monitored UPS: it holds the last known readings, alarms and configuration as public
 * fields, runs a reconnecting polling loop against a UpsProtocol on its own thread, and turns
 * state changes into notifications. The protocol gets this object through start(this), then is
 * polled for autonomy and general info until it reports a disconnect. The notification methods
 * (onBattery, connectionLost and the rest) log a localized message through the agent, fire
 * numbered UPS events and forward the change to every registered RielloServer. Without an agent,
 * nearly all notifications do nothing; the two error paths show a message pane instead.
 */
package com.galberio;

import Venus.UPSAgent;

import com.galberio.awt.StandardPane;
import com.galberio.graph.AgentWindow;
import com.galberio.graph.UpsMessage;
import com.galberio.protocols.UpsProtocol;
import com.galberio.server.RielloServer;
import com.galberio.util.DataLog;
import com.galberio.util.UpsApp;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Runnable so that beginPolling can run the protocol loop off the caller's thread; the public
 * fields are then reachable from both that thread and any code holding the instance.
 */
public class VirtualUps implements Runnable {

   /**
    * Set once by the constructor and never replaced; run() and every do* action go through it, and
    * run() calls start(this) before any other protocol call.
    */
   private UpsProtocol protocol;

// stati e valore ups

   public boolean ALARMOVERLOAD          = false;
   public boolean ALARMTEMPERATUR        = false;
   public int AUTOCONSUMPTION            = 0;
   /**
    * Character fields use '?' and string fields "???" as the value shown before a reading has been
    * stored.
    */
   public char BATTERYBENCHES            = '?';
   public boolean BATTERYCHARGED         = false;
   public boolean BATTERYCHARGING        = false;
   public int BATTERYCURRENT             = 0;
   public int BATTERYESTCHARG            = 0;
   /**
    * Estimated battery time; checkAuthonomy hands this value to the agent while running on
    * battery.
    */
   public int BATTERYESTTIME             = 0;
   public boolean BATTERYLOW             = false;
   public int BATTERYNUMBER              = 0;
   public int BATTERYTEMPER              = 0;
   public float BATTERYVOLTAGE           = 0;
   /**
    * Marks that the UPS is on battery; onBattery and onLine read and flip it so each acts only on
    * a real change between line and battery.
    */
   public boolean BATTERYWORK            = false;
   public boolean BEEPERON               = false;
   public boolean BOOSTACT               = false;
   public char BOOSTCONF                 = '?';
   public boolean BUCKACT                = false;
   public char BUCKCONF                  = '?';
   public boolean BYPASSBAD              = false;
   public float BYPASSFREQUENCY          = 0;
   public int BYPASSVOLTAGE              = 0;
   public int BYPASSVOLTAGE2             = 0;
   public int BYPASSVOLTAGE3             = 0;
   public char ERRORCONTRL               = '?';
   public int INPUTCURRENT               = 0;
   public float INPUTFREQUENCY           = 0;
   public int INPUTVOLTAGE               = 0;
   public int INPUTVOLTAGE2              = 0;
   public int INPUTVOLTAGE3              = 0;
   public char IOCONFIGURATION           = '?';
   public int INVERTERTEMP               = 0;
   /**
    * Placeholder; the constructor always replaces it, and it becomes the UPS name used in popups
    * and fired events.
    */
   public String NAME                    = "Name: ";
   public int NOMINALBATTCAP             = 0;
   public int NOMINALBATTVOLT            = 0;
   public int NOMINALOUTFREQ             = 0;
   public int NOMINALOUTVOLT             = 0;
   public int NOMINALPOWERVA             = 0;
   public int NOMINALPOWERW              = 0;
   public String OLLI                    = "???";
   public boolean ONBYPASS               = false;
   public int OUTPUTCURRENT              = 0;
   public float OUTPUTFREQUENCY          = 0;
   public int OUTPUTLOAD                 = 0;
   public int OUTPUTLOAD2                = 0;
   public int OUTPUTLOAD3                = 0;
   public int OUTPUTPOWERW               = 0;
   public boolean OUTPUTPOWERED          = false;
   public int OUTPUTVOLTAGE              = 0;
   public int OUTPUTVOLTAGE2             = 0;
   public int OUTPUTVOLTAGE3             = 0;
   public char POWERSS                   = '?';
   public String PRTK                    = "";
   public int RECTIFIERTEMP              = 0;
   /**
    * Gate for batteryNormal, which does nothing unless this is true; no method here ever sets or
    * clears it.
    */
   public boolean REPLACEBATTERY         = false;
   public boolean SHUTDOWNACTIVE         = false;
   public int SHUTDOWNDELAY              = 0;
   public boolean SHUTDOWNENABLED        = false;
   public boolean SHUTDOWNIMMIN          = false;
   public int SYSTEMTEMP                 = 0;
   public boolean TESTINPROGRESS         = false;
   public String TESTNUMBER              = "???";
   public boolean UPSFAILURE             = false;
   public boolean UPSLOCK                = false;
   public String UPSMODEL                = "???";
   public String UPSSWVERSION            = "???";
   public char UPSTYPE                   = '?';

// cfg

   public float VBATAUTOON               = 0;             // VBatAutoOn (Vbattery), 0=disabled
   public int CONFIGFREQ                 = 0;             // 0:50Hz 1:60Hz
   public int CONFIGMODE                 = 0;             // 0:UPS 1:Sxydomo
   public boolean CONFIGBATTESTAU        = false;         // Bypass Automatico in test batterie abilitato
   public boolean CONFIGBUZZERRID        = false;         // Buzzer in riduzione abilitato
   public int CONFIGSENSINT              = 0;             // Sensibilità: 0:bassa 1:alta 2:automatica
   public boolean CONFIGPWRSHRBW         = false;         // Power Share BW abilitato
   public boolean CONFIGPWRSHRBL         = false;         // Power Share BL abilitato
   public boolean CONFIGAUTOREST         = false;         // Riavvio automatico dopo shutdown abilitato
   public boolean CONFIGAUTOPWROF        = false;         // auto power off in standby
   public boolean CONFIGBYPSTNDBY        = false;         // forza bypass in UPS OFF

// cfg nested

   public byte CONFIG1                   = 0;
   public byte CONFIG2                   = 0;
   public byte CONFIG3                   = 0;
   public byte CONFIG4                   = 0;

// altre cfg

   public byte MEMDIN                    = 0;
   public int TEMPOBL                    = 0;             // tempo blackout
   public int TEMPOAUTONRID              = 0;             // Tempo di Autonomia in Bassa Potenza
   public int SOGLIAMINBYPASS            = 0;             // Soglia minima Bypass
   public int SOGLIAMAXBYPASS            = 0;             // Soglia massima Bypass
   public int RITSTDBYOFF                = 0;             // Ritardo spegnimento totale sotto linea

   public String TELEFON1                = "";
   public String TELEFON2                = "";
   public String TELEFON3                = "";
   public String TELINITMODEM            = "";
   public String TELCALLMODEM            = "";
   public int TELTEMPATTRICH             = 0;
   public int TELNUMTENTRICH             = 0;
   public int TELEVENTTEL1               = 0;
   public int TELEVENTTEL2               = 0;
   public int TELEVENTTEL3               = 0;
   public int TELEVENTLOGIC              = 0;
   public int TELPIN                     = 0;
   public byte TELOLDMODEM               = 0;
   public byte TELOLDMODEM2              = 0;

   public int HYSTNUMBAT                 = 0;
   public int HYSTNUMBYP                 = 0;
   public int HYSTNUMSHC                 = 0;
   public int HYSTNUMOVRL                = 0;
   public int HYSTNUMOVRT                = 0;
   public int HYSTNUMOTH                 = 0;
   public int HYSTORFUNZ                 = 0;
   public int HYSTORBAT                  = 0;
   public int HYSTOROL                   = 0;

   public int VBATPLUS                   = 0;                // Tensione Batterie
   public int VBATMINUS                  = 0;                // Tensione Batterie negativo
   public int VBUSPLUS                   = 0;                // Bus Positivo
   public int VBUSMINUS                  = 0;                // Bus Negativo

   public int OUTPUTLOADS1               = 0;                // LoadLevel1
   public int OUTPUTLOADS2               = 0;                // LoadLevel2
   public int OUTPUTLOADS3               = 0;                // LoadLevel3
   public byte DSTATUS1                  = 0;
   public byte DSTATUS2                  = 0;
   public byte DSTATUS3                  = 0;
   public byte DSTATUS4                  = 0;
   public byte DSTATUS5                  = 0;

   public boolean LINEPRESENT            = false;
   public boolean BOOSTPFC_ON            = false;
   public boolean INVERTERON             = false;

   /**
    * Shared by all instances: the index given to each DataLog, in creation order. Instances
    * created without a data log do not advance it, so a skipped instance leaves no gap.
    */
   static int num                 = 0;

// stati tecnici

   public Vector<Integer> EVENTS = new Vector<Integer>();   // Vector of event log
   /**
    * Fault descriptions kept alongside the EVENTS log; nothing here adds to or reads from it.
    */
   public Vector<String> FAULTLOCK = new Vector<String>();

   public int CURRENTTOGRID              = 0;             // Corrente di Uscita L1
   public int CURRENTTOGRID2             = 0;             // Corrente di Uscita L2
   public int CURRENTTOGRID3             = 0;             // Corrente di Uscita L3
   public int GRIDIMPEDANCE              = 0;             // Impedenza di Uscita L1
   public int GRIDIMPEDANCE2             = 0;             // Impedenza di Uscita L2
   public int GRIDIMPEDANCE3             = 0;             // Impedenza di Uscita L3

   /**
    * Fixed size of 12 bytes; the array is allocated once and never reallocated here.
    */
   public byte[] STATUSCODE              = new byte[12];

   public byte B11;
   public byte B12;
   public byte B13;
   public byte B14;

   /**
    * Null unless an agent was given and data logging was enabled at construction.
    */
   DataLog dataLog;

   /**
    * Null means the UPS runs without an agent; the notification methods then return early or show
    * a message pane.
    */
   UPSAgent ua;

   /**
    * Listeners told of each state change; Vector locks each call, and duplicates are allowed.
    */
   public Vector<RielloServer> servers = new Vector<>();

   /**
    * Starts true, so the first connectionLost logs the loss and connectionResumed logs a recovery
    * only after a recorded loss.
    */
   public boolean connected = true;

//
//   CONSTRUCTOR
//

   public VirtualUps(UpsProtocol protocol, UPSAgent ua, String name, String prtk, AgentWindow aw) {

      this.protocol   = protocol;
      this.ua         = ua;

      NAME = name;
      PRTK = prtk;

      // AgentWindow is accepted by addServer, so it is a RielloServer; when given, it becomes the
      // first listener.
      if (aw != null)
         addServer(aw);

      // Example: the first logged instance gets index 0, the next gets 1. The agent supplies the
      // polling time and the size limits of the log.
      if (ua != null && UpsApp.enableDataLog)
         dataLog = new DataLog(this, ua.getPollingTime(), ua.getMinSize(), ua.getMaxSize(), num++);

   }

//
//   ACCESSORS
//

   public UpsProtocol getProtocol() { return protocol; }

//
//   Begin Polling
//

   public void beginPolling() {
      // on another thread...
      Thread polling = new Thread(this);
      // Returns at once. Each call starts another thread running the same loop against the same
      // protocol.
      polling.start();
   }

//
//   Polling
//

   @Override
   public void run() {

      // Never exits; after each disconnect it waits and then starts a fresh connection.
      while (true){

         // showcon(true) and showcon(false) bracket every exchange with the UPS, on connect and on
         // each poll round.
         if (ua != null) ua.showcon(true);

         // new connection
         protocol.start(this);
         // The table is refreshed once per new connection, before polling starts.
         protocol.updateTable();

         if (ua != null) ua.showcon(false);

         // Polls back to back until the protocol reports a disconnect; this method adds no pause
         // between rounds.
         while (protocol.isConnected()) {

            if (ua != null) ua.showcon(true);

            protocol.getRemainingAutonomy();
            protocol.getGeneralInfo();
            
            if (ua != null) ua.showcon(false);

         }

         // A three-second pause before reconnecting; an interrupt or any other exception is
         // ignored and the loop goes on.
         try { Thread.sleep(3000); } catch (Exception e) { }
         
      }
   }

//
//   SERVERS
//

   public void removeServers(RielloServer server){
      // Removes only the first equal entry and is a no-op when the server is absent.
      servers.removeElement(server);
   }

   /**
    * Leaves the server list unchanged.
    */
   public void removeAllServer(){
   }

   public void addServer(RielloServer server){
      // No duplicate check: a server added twice gets every notification twice.
      servers.addElement(server);
   }

//
//   Methods
//

   public void closeDatalog(){
      // the data log exists only when an agent was given at construction
      if(UPSAgent.enableDataLog && dataLog != null) dataLog.close();
   }

   /**
    * Without an agent nothing is logged and no server is notified.
    */
   public void upsOn() {

      if (ua == null)
         return;

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("upson"));
      // Iterates with the Vector's fail-fast iterator, unlike the Enumeration used elsewhere, so
      // changing the list during this loop can throw ConcurrentModificationException.
      for (RielloServer x : servers) {
         x.upsOn(true);
      }
   }

   public void upsOff(){

      if (ua == null)
         return;

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("upsoff"));
      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.upsOn(false);
      }
   }

   /**
    * With no agent only a pane about a bad checksum is shown; otherwise a popup names the UPS.
    */
   public void mesgBad(){

      if (ua == null) {
         StandardPane.showMessagePane("Wrong CRC/CHK!", 5000);
         return;
      }

      new UpsMessage("Bad message from UPS " + NAME);

      if (this.connected) {

      }
   }

   public void connectionLost(){

      // Without an agent the serial error is shown in a pane and no server hears of it.
      if (ua == null) {
         StandardPane.showMessagePane("Serial port error!", 5000);
         return;
      }

      ua.showucon(true);
      new UpsMessage("Communication with UPS " + NAME + " lost!");

      // The loss is logged only on the change from connected to lost; events and server calls
      // below still repeat on every call.
      if (this.connected) {
         ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("compersa"));
         this.connected = false;
      }

      // Events 0 and 1 form an opposite pair: set here to true and false, and flipped back by
      // connectionResumed.
      ua.fireUpsEvent(NAME, 0, true);
      ua.fireUpsEvent(NAME, 1, false);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.commLost(true);
      }
   }

   public void connectionResumed(){

      if (ua == null)
         return;

      ua.showucon(false);

      // The restore popup and log entry appear only after a recorded loss, so resuming while
      // connected stays silent.
      if (!this.connected) {
         new UpsMessage("Comunicazione con l'UPS " + NAME + " ripristinata!");
         ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("comrip"));
         this.connected = true;
      }

      ua.fireUpsEvent(NAME, 0, false);
      ua.fireUpsEvent(NAME, 1, true);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.commLost(false);
      }

   }

   /**
    * Acts only on the change from battery to line; when BATTERYWORK is already false it returns
    * before notifying anyone.
    */
   public void onLine(){

      if (ua == null)
         return;

      if (!BATTERYWORK)
         return;

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.onLine();
      }

      // Cleared only after the servers are told; the agent then cancels the shutdown that
      // onBattery began.
      BATTERYWORK = false;
      ua.stopShutdown();

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("online"));
      // Events 2 and 3 are the battery and line pair; onBattery sets them the other way.
      ua.fireUpsEvent(NAME, 2, false);
      ua.fireUpsEvent(NAME, 3, true);

   }

   /**
    * Acts only on the change from line to battery, so repeated calls while on battery do nothing.
    */
   public void onBattery(){

      if (ua == null)
         return;

      if (BATTERYWORK)
         return;

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.onBattery();
      }

      // BATTERYWORK is still false here, so this call returns without consulting the agent; the
      // autonomy check first takes effect on calls made after the flag is set.
      checkAuthonomy();

      BATTERYWORK = true;

      
      // The agent starts its shutdown handling with this UPS; onLine later calls stopShutdown.
      ua.beginShutdown(this);
      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("upsbat"));
      ua.fireUpsEvent(NAME, 2, true);
      ua.fireUpsEvent(NAME, 3, false);
   }

   /**
    * Has no change guard, so each call logs again, fires events 4 and 5 and raises the alarm on
    * every server.
    */
   public void batteryDepleted(){

      if (ua == null)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("batdep"));
      ua.fireUpsEvent(NAME, 4, true);
      ua.fireUpsEvent(NAME, 5, false);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.alarm(true);
         x.depletedBattery(true);
      }
   }

   /**
    * Returns unless REPLACEBATTERY is set; it does not clear that flag, so later calls repeat the
    * notification.
    */
   public void batteryNormal(){

      if (ua == null)
         return;

      if (!REPLACEBATTERY)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("batnor"));
      ua.fireUpsEvent(NAME, 4, false);
      ua.fireUpsEvent(NAME, 5, true);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.alarm(false);
         x.depletedBattery(false);
      }
   }

   /**
    * Events 6 and 7 are the overload pair; upsNorLoad sets them the other way. Neither method
    * checks for a real change.
    */
   public void upsOverload(){

      if (ua == null)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("upsover"));
      ua.fireUpsEvent(NAME, 6, true);
      ua.fireUpsEvent(NAME, 7, false);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.alarm(true);
         x.overLoad(true);
      }
   }

   public void upsNorLoad(){

      if (ua == null)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("upsload"));
      ua.fireUpsEvent(NAME, 6, false);
      ua.fireUpsEvent(NAME, 7, true);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.alarm(false);
         x.overLoad(false);
      }
   }

   /**
    * Fires only event 8 as true; inverter fires only event 9, so neither resets the other's event.
    */
   public void bypass(){

      if (ua == null)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("bypass"));
      ua.fireUpsEvent(NAME, 8, true);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.onBypass(true);
      }
   }

   public void inverter(){

      if (ua == null)
         return;

      ua.showucon(false);

      ua.log(ResourceBundle.getBundle("i18n/ups", Locale.getDefault()).getString("inverter"));
      ua.fireUpsEvent(NAME, 9, true);

      Enumeration<RielloServer> i = servers.elements();
      while (i.hasMoreElements()) {
         RielloServer x = i.nextElement();
         x.onBypass(false);
      }
   }

   /**
    * Does anything only with an agent and while BATTERYWORK is true.
    */
   public void checkAuthonomy(){

      if (ua == null)
         return;

      if (!BATTERYWORK)
         return;

      // Passes the latest estimated battery time together with this UPS so the agent can decide on
      // a shutdown.
      ua.checkAuthonomy(BATTERYESTTIME, this);

   }

   //
   // DO ACTIONS
   //

   public void doPanelTest(){
      // The do* actions call the protocol directly and need no agent.
      protocol.testPanel();
   }

   public void doGeneralTest(){
      protocol.testGeneral();
   }

   public void doBatteryTest(int time){
      // The time is passed on unchanged; its unit is set by the protocol.
      protocol.batteryTest(time);
   }

   public void doUpsShutdown(int time){
      // Starts the protocol's countdown with the given time and the flag set to true.
      protocol.setCountdown(time, true);
   }

   public void doUpsReboot(int time){
      protocol.setRestartAfterDelay(time);
   }

   public void doBypass(char dobypass){
      // The bypass code character is passed on unchanged.
      protocol.setBypass(dobypass);
   }
}
