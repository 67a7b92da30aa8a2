/*
 * Receives SNMP replies for a monitored device and turns each returned variable into a display
 * update on the ManagerGui given at construction. processResponse walks the varbinds of a reply
 * through two independent if-else chains keyed on the OID string. The first chain covers standard
 * UPS values, usm report counters, the alarm table and the Eaton values. The second covers the
 * 1.3.6.1.4.1.5491.5 and 1.3.6.1.4.1.5491.12 values, the 1.3.6.1.2.1.99 sensors, and the final
 * reporting of errors or unhandled data. Alarm flags live in the alarms array and counterAlarms,
 * which callers reach through getAlarmsArray, setAlarmStatusInArray and resetAlarms; severity
 * folds them into one level that updateIcons pushes to every tree node matching the peer.
 * processError and processTimeout both end in the GUI's timeout handling.
 */
package Venus.manager;

import Io.IRMSComponent;

import Venus.UPSnmp;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.UPSMib.UpsMib;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.ActionHandler;
import com.galberio.util.UpsApp;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Gestisce l'arrivo dei dati con i trap
 * 
 */
public class RespHandler implements SnmpRespHandler {
	
	/**
	 * Static, so switching it on enables the general trace output of every RespHandler instance at
	 * once.
	 */
	static boolean debug_Active = false;
	
	/**
	 * Static flag for the alarm-table trace only; independent of debug_Active, so either can be
	 * enabled alone.
	 */
	static boolean debug_TrapAlarms = false;
	
	/**
	 * Indexed by alarm type as taken from the last dot component of an alarm description; the
	 * severity and removal loops only read slots 1 to 24, so slot 0 is set only through
	 * setAlarmStatusInArray. Any type of 25 or more throws when stored.
	 */
	public boolean[] alarms = new boolean[25];
	
	/** Utilizzata per gestire il valore corretto di "upsAlarmId" asspciato a "upsAlarmDescr"*/
	private int counterAlarms = 0;
	
	/**
	 * Every display change, node lookup and manager call in this class goes through this
	 * reference, so it must be non-null before the first callback arrives.
	 */
	private ManagerGui g; // puntatore alla mainForm	
	
	/**
	 * Set from the reported line counts, where the value 3 means three lines; checkPhase combines
	 * both flags, so each flag keeps its last value until its own OID is received again.
	 */
	private boolean triInput = false;
	private boolean triOutput = false;
	
	/**
	 * Last known per-phase values, starting at 0, so a reply carrying only phase 2 can still send
	 * all three phases to the GUI.
	 */
	private int outpl1, outpl2, outpl3, outv1, outv2, outv3,
				outc1, outc2, outc3, bypv1, bypv2, bypv3;
	
	/**
	 * Shared by two sensor families: the Eaton environment and contact inputs write slots 0 to 7,
	 * and the table sensors write slots 0 to 17 by their index, so the two kinds overwrite each
	 * other's low slots.
	 */
	int[] sensorValue = new int [18];
	/**
	 * Holds the type reading of each table sensor, at the same index as its value in sensorValue,
	 * and is always sent to updateSensor together with it.
	 */
	int[] sensorType = new int [18];
	
	/**
	 * Costruttore
	 * @param g puntatore alla ManagerGui
	 */
	public RespHandler(ManagerGui g) {
		// Stored once; the handler never replaces it.
		this. g = g;
	}
	
	/**
	 * Gestisce gli errori
	 */
        @Override
	public void processError(int errorStatus, int errorIndex, InetAddress address) {
            // Both error fields are only traced; the address is ignored, and any error status is
            // handled as a timeout by the GUI.
            if (debug_Active) System.out.println("err status " + errorStatus) ;
            if (debug_Active) System.out.println("err index " + errorIndex) ;
            // The same GUI call that processTimeout makes, so an error reply and a missing reply
            // look the same to the user.
            g.timeout() ;

	}

	/**
	 * Gestisce le risposte
	 */
        @Override
	public void processResponse(String sOidRequested, SnmpMessage request, Peer peer) {
            // Each varbind is handled on its own inside its own try block, so one bad value does
            // not stop the rest of the reply.
            if (debug_Active) System.out.println ("RICEVUTO: [processResponse] " + peer.address);
            if (debug_Active) System.out.println("####### OID Req: " + sOidRequested+" -------------------------------------------------------------");
            
            // request is the received message, not the original request; sOidRequested is only
            // used in trace output.
            for (Varbind v : request.pdu.varbinds) {
                try {
                    // retrieve the answer's OID
                    String s = v.name.getOid().toString();
                    // Guards the substring below, since an OID shorter than 2 characters would
                    // give a negative end index; such varbinds are skipped before g.resumed is
                    // called.
                    if (s.length()<2) {
                        if (debug_Active) System.err.println("Dato letto ignorato: "+sOidRequested+" ["+UpsMib.getByOid(sOidRequested)+"]: "+s+" = "+v.value.content.toString()+" (len = "+s.length()+")");
                        continue;
                    }
                    
                    // Called for each usable varbind, including usm error reports, before any
                    // dispatch, which lets the GUI leave its timeout state as soon as any data
                    // comes back.
                    g.resumed();
                    
                    // Dropping the last two characters strips a one-digit instance suffix, e.g.
                    // 1.3.6.1.2.1.33.1.1.1.0 gives 1.3.6.1.2.1.33.1.1.1. Scalars are therefore
                    // compared on sx, while table rows whose index matters are compared on the
                    // full s.
                    int l=s.length() - 2;
                    
                    String sx = s.substring(0, l);
                    
                    if (debug_Active) System.out.println ("Lettura di: " + sx) ;
                                        
                    // Stays empty unless one of the report counters below matches; its value
                    // decides how the second chain ends for this varbind.
                    String extraDescr = "";
                    if (s.equals("noSuchObject")) {
                        // si ignora la ricezione del dato "noSuchObject"
                        if(debug_Active) System.out.println("Ignoro 'noSuchObject' / 1");
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.1")) {
                        // These report checks use contains rather than equals, so they match the
                        // counter with or without its instance suffix. They only record a text
                        // here; the peer is disabled and the user is warned at the end of the
                        // second chain.
                        extraDescr = "User is not configured at the SNMP agent to use the security level specified in the request (usmStatsUnsupportedSecLevels)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.2")) { 
                        extraDescr = "Outside of the authoritative SNMP engine's window (usmStatsNotInTimeWindows)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.3")) {
                        extraDescr = "Username not found (usmStatsUnknownUserNames)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.4")) {
                        extraDescr = "ENGINE_ID is not known (usmStatsUnknownEngineIDs)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.5")) {
                        extraDescr = "Wrong digest value expected (usmStatsWrongDigests)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.15.1.1.6")) {
                        extraDescr = "Request can't be decrypted. Invalid privacy key? (usmStatsDecryptionErrors)";
                    }
                    else if (sx.contains ("1.3.6.1.6.3.12.1.5.0")) {
                        extraDescr = "Wrong CONTEXT ? (snmpUnknownContexts)";
                    }
                    else if (sx.contains ("1.3.6.1.2.1.11.32.0")) {
                        extraDescr = "Wrong ENGINE_ID ? (snmpProxyDrops)";
                    }
                    
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.1")) {
                        // Identification strings are passed to the GUI as the agent sent them,
                        // with no parsing, so none of these branches can throw on content.
                        g.upsIdentManufacturer (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.2")) {
                        g.upsIdentModel (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.3")) {
                        g.upsIdentUPSSoftwareVersion (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.4")) {
                        g.upsIdentAgentSoftwareVersion (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.5")) {
                        g.upsIdentName (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.1.6")) {
                        g.upsIdentAttachedDevices (v.value.content.toString());
                    }
                    
                    else if (sx.equals ("1.3.6.1.4.1.5491.10.1.1.11")) {
                        // Read through ltoi like the other integer values, so a value beyond the
                        // int range wraps instead of throwing.
                        g.rupsIdentBatteryVoltage (ltoi(v.value.content.toString()));
                    }
                    
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.1")) {
                        // Each of these scalar handlers receives one parsed value; a non-numeric
                        // value throws NumberFormatException, which the catch below prints before
                        // moving to the next varbind.
                        g.upsBatteryStatus (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.2")) {
                        g.upsSecondsOnBattery (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.3")) {
                        g.upsEstimatedMinutesRemaining (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.4")) {
                        g.upsEstimatedChargeRemaining (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.5")) {
                        g.upsBatteryVoltage (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.6")) {
                        // Current is parsed as a float, so a fractional value is accepted here
                        // where ltoi would reject it.
                        g.upsBatteryCurrent (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.2.7")) {
                        g.upsBatteryTemperature (ltoi(v.value.content.toString()));
                    }
                    
                    else if (sx.equals ("1.3.6.1.2.1.33.1.3.2")) {
                        // Any count other than 3 counts as single-phase, so both 1 and 2 lines
                        // select the mono layout.
                        if (ltoi(v.value.content.toString()) == 3) triInput = true;
                        else triInput = false;
                        // Re-evaluated on every line-count reply, because the display type depends
                        // on both the input and the output flags.
                        checkPhase();
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.2.1")) {
                        g.upsInputFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.3.1")) {
                        // Row suffixes .1, .2 and .3 map to GUI line indexes 0, 1 and 2.
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 0);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.3.2")) {
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 1);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.3.3")) {
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 2);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.4.1")) {
                        // Same row-to-index mapping as the voltages, with the value parsed as a
                        // float.
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 0);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.4.2")) {
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 1);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.4.3")) {
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 2);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.3.3.1.5.1")) {
                        g.upsInputTruePower (ltoi(v.value.content.toString()));
                    }
                    
                    else if (sx.equals ("1.3.6.1.2.1.33.1.4.3")) {
                        // Output line count, combined with triInput in checkPhase; a three-phase
                        // output with a single-phase input still gives MONOMONO.
                        if (ltoi(v.value.content.toString()) == 3) triOutput = true;
                        else triOutput = false;
                        checkPhase();
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.4.2")) {
                        // Compared on sx like the other scalars, unlike the table rows around it.
                        g.upsOutputFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.2.1")) {
                        // The assignment inside the argument updates the cache first, so the call
                        // carries the new phase 1 value with the cached phases 2 and 3, e.g. 230
                        // with 0 and 0 on the very first reply.
                        g.upsOutputVoltage (outv1 = ltoi(v.value.content.toString()), outv2, outv3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.2.2")) {
                        g.upsOutputVoltage (outv1, outv2 = ltoi(v.value.content.toString()), outv3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.2.3")) {
                        g.upsOutputVoltage (outv1, outv2, outv3 = ltoi(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.3.1")) {
                        // Output currents go through ltoi, unlike the input currents, so a
                        // fractional value here throws and is skipped.
                        g.upsOutputCurrent (outc1 = ltoi(v.value.content.toString()), outc2, outc3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.3.2")) {
                        g.upsOutputCurrent (outc1, outc2 = ltoi(v.value.content.toString()), outc3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.3.3")) {
                        g.upsOutputCurrent (outc1, outc2, outc3 = ltoi(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.5.1")) {
                        // Same cache-and-resend pattern for percent load, one phase per row.
                        g.upsOutputPercentLoad (outpl1 = ltoi(v.value.content.toString()), outpl2, outpl3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.5.2")) {
                        g.upsOutputPercentLoad (outpl1, outpl2 = ltoi(v.value.content.toString()), outpl3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.4.4.1.5.3")) {
                        g.upsOutputPercentLoad (outpl1, outpl2, outpl3 = ltoi(v.value.content.toString()));
                    }
                    
                    else if (sx.equals("1.3.6.1.2.1.33.1.5.1")) {
                        // Bypass frequency is parsed as a float like the other frequencies.
                        g.upsBypassFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.5.3.1.2.1")) {
                        // Bypass voltages use their own cache fields with the same per-phase
                        // resend as the output voltages.
                        g.upsBypassVoltage (bypv1 = ltoi(v.value.content.toString()), bypv2, bypv3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.5.3.1.2.2")) {
                        g.upsBypassVoltage (bypv1, bypv2 = ltoi(v.value.content.toString()), bypv3);
                    }
                    else if (s.equals ("1.3.6.1.2.1.33.1.5.3.1.2.3")) {
                        g.upsBypassVoltage (bypv1, bypv2, bypv3 = ltoi(v.value.content.toString()));
                    }
                    
                    else if (sx.equals ("1.3.6.1.2.1.33.1.8.1")) {
                        // These scalars of the 1.3.6.1.2.1.33.1.8 and 1.3.6.1.2.1.33.1.9 groups
                        // each forward one integer with no further checks.
                        g.upsShutdownType (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.8.2")) {
                        g.upsShutdownAfterDelay (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.8.3")) {
                        g.upsStartupAfterDelay (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.8.4")) {
                        g.upsRebootWithDuration (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.8.5")) {
                        g.upsAutoRestart (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.9.5")) {
                        g.upsOutputVA (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.2.1.33.1.9.6")) {
                        g.upsOutputPower (ltoi(v.value.content.toString()));
                    }
                    // risposta trap
                    else if (sx.equals ("1.3.6.1.2.1.33.1.6.1")) {
                        // controllo se c'è ancora qualche allarme, altrimenti abbassa il colore
                        counterAlarms = ltoi(v.value.content.toString());
                        // With no alarms present, the icons are recomputed from the flags still
                        // held in alarms, the open alarm panel is synced, and the alarm table is
                        // still requested for the first node matching this peer.
                        if (counterAlarms == 0) {
                            if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> counterAlarms = 0");
                            // severity reads the current flags, so any alarm not yet cleared still
                            // colours the icon here.
                            updateIcons(peer.address,peer.port, severity());
                            
                            syncAlarmsWithGui(peer);
                            
                            // verifica che tutti gli elementi dell'array contengano solo false
                            int arrayAlarmsRead_CountTrue=0;
                            // The same array as the alarms field, so the count below reflects live
                            // state; slot 0 is left out to match the other loops.
                            boolean[] arrayAlarmsRead = getAlarmsArray();
                            for (int i=1; i<25; i++) {
                                if (arrayAlarmsRead[i]) arrayAlarmsRead_CountTrue++;
                            }
                            
                            if (debug_TrapAlarms) {
                                if (arrayAlarmsRead_CountTrue>0) {
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!! Q U I  A V R E B B E   P E R S O   L ' A L L A R M E  !!!!!");
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!! Prima erano "+arrayAlarmsRead_CountTrue);
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!                              ... adesso sono ZERO     !!!!!");
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                } else {
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!     O K    (arrayAlarmsRead_CountTrue = Z E R O )     !!!!!");
                                    System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                }
                                
                            }
                            
                            // The table is fetched in both branches, so rows from the device can
                            // still report or clear alarms after the count reaches zero.
                            g.getManager().getAlarmTable(findObject(peer.address,peer.port));
                        }
                        else { 
                            if (debug_TrapAlarms) System.out.println ("MY_DEBUG: calling findObject()... #Case A");
                            if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmId.1) ==> counterAlarms != 0 ==> getAlarmTable("+peer.address+")");
                            // A non-zero count has only been stored in counterAlarms; the alarm
                            // rows that follow each raise it by one.
                            g.getManager().getAlarmTable(findObject(peer.address,peer.port));
                        }
                    }
                    
                    // alarm description
                    else if (sx.equals ("1.3.6.1.2.1.33.1.6.2.1.2")) { 
                        // The content is expected to be a dotted alarm type OID whose last
                        // component is the alarm number.
                        String alarm = v.value.content.toString();
                        
                        if(debug_Active) System.out.println(peer.address+" # OID Check Alarm: "+alarm);
                        
                        // An empty table cell stops processing of this varbind only; no flag or
                        // counter changes.
                        if (alarm.equals("noSuchInstance")) {
                            if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> noSuchInstance ... STOP HERE");
                            if (debug_TrapAlarms) System.out.println ("MY_DEBUG: calling findObject()... #Case B // Commentato... ");
                        } else {
                            
                            String[] alarm_Split = alarm.split("\\."); // RegExp per il medoto 'split()' serve 'doppio backslash'. 
                            // With no dot in the text the type stays 0; with dots it is the last
                            // component, e.g. 1.3.6.1.2.1.33.1.6.3.5 gives 5.
                            String alarm_last_number = "0"; // default NON alarm_Split.length restituisce sempre 1 qualunque sia 'alarm'
                            
                            if(alarm_Split.length>1) {
                                alarm_last_number = alarm_Split[alarm_Split.length-1]; // get last number exists after last dot in 'alarm'.
                            }
                            
                            // An all-zero row is taken as a cleared alarm; the exact string is
                            // compared, so a different zero pattern is parsed as alarm type 0
                            // below.
                            if(alarm.equals("0.0.0.0.0.0.0.0.0.0.0")){
                                if(debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm removing...' ");
                                // Below 8 the row only raises the count, e.g. 6 becomes 7, and the
                                // return leaves processResponse entirely, so any later varbinds in
                                // this reply are not handled.
                                if (counterAlarms<8) {
                                    counterAlarms++;
                                    return;
                                } else {
                                    // Once the count is 8 or more, each of types 1 to 24 that the
                                    // GUI reports as present on the node is sent to the manager as
                                    // removed, against the first node for this peer.
                                    for (int i=1; i<25; i++) {
                                        if (g.alarmsPresentInNode(alarms, i)) {
                                            if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm removing...' ==> State Alarm "+i+": present");
                                            if (debug_TrapAlarms) System.out.println ("MY_DEBUG: calling findObject()... #Case C");
                                            if (debug_TrapAlarms) System.out.println ("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm removing...' ==> newAlarmRemoved(ip = "+peer.address+", alarm = "+i+")");
                                            g.getManager().newAlarmRemoved(findObject(peer.address,peer.port), i);
                                        } else {
                                            if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm removing...' ==> State Alarm "+i+": not present");
                                        }
                                    }
                                    // Syncs the panel and icons after the removals; the return
                                    // again ends processing of the whole reply.
                                    syncAlarmsWithGui(peer); 
                                    return;
                                }
                            }
                            // A non-numeric last component throws NumberFormatException here and
                            // the row is skipped by the catch.
                            int alarmType = Integer.parseInt(alarm_last_number);
                            // Type 255 is only traced: neither the flag nor counterAlarms changes.
                            if (alarmType == 255) { 
                                if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm detected...' ==> alarmType==255 ... baco talbeno???");
                            } else {
                                if (debug_TrapAlarms) System.out.println("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm detected...' ==> alarms["+alarmType+"] = true");
                                
                                // newAlarm is raised only when the GUI does not already list this
                                // type, so repeated rows for the same alarm do not create
                                // duplicates.
                                if (g.alarmsNotPresent(alarms, alarmType)) {
                                    if (debug_TrapAlarms) System.out.println ("MY_DEBUG: calling findObject()... #Case D");
                                    if (debug_TrapAlarms) System.out.println ("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm detected...' ==> alarmType=="+alarmType+" not present.");
                                    if (debug_TrapAlarms) System.out.println ("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm detected...' ==> newAlarm(ip = "+peer.address+", alarmType = "+alarmType+", specialEvent = false)");
                                    
                                    g.getManager().newAlarm(findObject(peer.address,peer.port), alarmType, false);
                                } else {
                                    if (debug_TrapAlarms) System.out.println ("@#@# SNMP Received(upsAlarmEntry) ==> Action 'alarm detected...' ==> alarmType=="+alarmType+" already present.");
                                }
                                
                                // The flag is set whether or not the alarm was new, and each row
                                // raises the count that the all-zero branch above compares with 8.
                                alarms[alarmType] = true;
                                counterAlarms++;
                            } // if (alarmType == 255)
                        } // if (alarm.equals("noSuchInstance"))
                    } 
                    
                    
                    // oid specifici della USV marca Eaton
                    
                    else if (sx.equals ("1.3.6.1.4.1.534.1.1.1")) {
                        // The Eaton values call the same GUI methods as the standard ones, so the
                        // display does not show which source a value came from.
                        g.upsIdentManufacturer (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.1.2")) {
                        g.upsIdentModel (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.1.3")) {
                        g.upsIdentUPSSoftwareVersion (v.value.content.toString());
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.2.1")) {
                        // Integer division by 60 truncates, e.g. 3599 gives 59.
                        g.upsEstimatedMinutesRemaining (ltoi(v.value.content.toString())/60);
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.2.4")) {
                        g.upsEstimatedChargeRemaining (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.2.2")) {
                        g.upsBatteryVoltage (ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.2.3")) {
                        g.upsBatteryCurrent (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.3.3")) {
                        // Same rule as the standard line counts: only the value 3 selects
                        // three-phase.
                        if (ltoi(v.value.content.toString()) == 3) triInput = true;
                        else triInput = false;
                        checkPhase();
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.1.0")) {
                        g.upsInputFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.2.1")) {
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 0);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.2.2")) {
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 1);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.2.3")) {
                        g.upsInputVoltage (ltoi(v.value.content.toString()), 2);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.3.1")) {
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 0);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.3.2")) {
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 1);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.3.4.1.3.3")) {
                        g.upsInputCurrent (Float.parseFloat(v.value.content.toString()), 2);
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.4.3")) {
                        if (ltoi(v.value.content.toString()) == 3) triOutput = true;
                        else triOutput = false;
                        checkPhase();
                    }
                    else if (sx.equals ("1.3.6.1.4.1.534.1.4.2")) {
                        g.upsOutputFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.2.1")) {
                        g.upsOutputVoltage (outv1 = ltoi(v.value.content.toString()), outv2, outv3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.2.2")) {
                        g.upsOutputVoltage (outv1, outv2 = ltoi(v.value.content.toString()), outv3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.2.3")) {
                        g.upsOutputVoltage (outv1, outv2, outv3 = ltoi(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.3.1")) {
                        g.upsOutputCurrent (outc1 = ltoi(v.value.content.toString()), outc2, outc3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.3.2")) {
                        g.upsOutputCurrent (outc1, outc2 = ltoi(v.value.content.toString()), outc3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.4.1.3.3")) {
                        g.upsOutputCurrent (outc1, outc2, outc3 = ltoi(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.4.1.0")) {
                        // One load value is sent for all three phases and the per-phase cache is
                        // not updated, so a later per-phase row would resend the older cached
                        // values.
                        g.upsOutputPercentLoad (ltoi(v.value.content.toString()), ltoi(v.value.content.toString()), ltoi(v.value.content.toString()));
                    }
                    else if (sx.equals("1.3.6.1.4.1.534.1.5.1")) {
                        g.upsBypassFrequency (Float.parseFloat(v.value.content.toString()));
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.5.3.1.2.1")) {
                        g.upsBypassVoltage (bypv1 = ltoi(v.value.content.toString()), bypv2, bypv3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.5.3.1.2.2")) {
                        g.upsBypassVoltage (bypv1, bypv2 = ltoi(v.value.content.toString()), bypv3);
                    }
                    else if (s.equals ("1.3.6.1.4.1.534.1.5.3.1.2.3")) {
                        g.upsBypassVoltage (bypv1, bypv2, bypv3 = ltoi(v.value.content.toString()));
                    }
                    
                    // sensori ambientali
                    else if (s.equals("1.3.6.1.4.1.534.1.6.1.0")) {
                        // The whole array is resent after every single change, so the GUI always
                        // gets the latest value of all slots.
                        sensorValue[0] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    
                    else if (s.equals("1.3.6.1.4.1.534.1.6.4.0")) {
                        sensorValue[1] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    
                    else if (s.equals("1.3.6.1.4.1.534.1.6.5.0")) {
                        sensorValue[2] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    
                    else if (s.equals("1.3.6.1.4.1.534.1.6.6.0")) {
                        sensorValue[3] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }                    
                    
                    // upsContactSensorStatus (4 inputs)
                    
                    // CONTACT SENSOR 1
                    
                    else if (s.equals("1.3.6.1.4.1.534.1.6.8.1.3.1")) {
                        // Contact inputs 1 to 4 fill slots 4 to 7, after the four environment
                        // readings in slots 0 to 3.
                        sensorValue[4] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    //CONTACT SENSOR 2
                    
                    else if (s.equals("1.3.6.1.4.1.534.1.6.8.1.3.2")) {
                        sensorValue[5] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    //CONTACT SENSOR 3
                    else if (s.equals("1.3.6.1.4.1.534.1.6.8.1.3.3")) {
                        sensorValue[6] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    //CONTATTO 4
                    else if (s.equals("1.3.6.1.4.1.534.1.6.8.1.3.4")) {
                        sensorValue[7] = ltoi(v.value.content.toString());
                        g.updateSensorEaton(sensorValue);
                    }
                    
                    // The second chain starts here and runs for every varbind that reached this
                    // point, including those already handled above, so ic.active is set on any
                    // usable reply.
                    IRMSComponent ic = g.getIC();
                    ic.active = true;
                    // An empty name or an empty value is skipped here so that neither reaches the
                    // numeric parsing below.
                    if (s.equals("noSuchObject")) {
                        // si ignora la ricezione del dato "noSuchObject"
                        if(debug_Active) System.out.println("Ignoro 'noSuchObject' / 2 / IRMS");
                    }
                    else if (v.value.content.toString().equals("noSuchObject")){
                        // si ignora la ricezione del dato "noSuchObject"
                        if(debug_Active) System.out.println("Ignoro 'noSuchObject' / 3 / IRMS");
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.1.3.0")) {
                        // The version text decides how the protection controls of the enclosing
                        // pane are set, and is then always passed on to the GUI.
                        String version = v.value.content.toString();
                        System.out.println ("Check SecureSNMP: Version = " + version);
                        // Without the Network card marker the pane is marked unprotectable using
                        // the selected node's privateComm; the cast to IRMSStandardPane throws if
                        // the grandparent is of another type, which the catch then prints.
                        if(version.indexOf("Network card")==-1) {						
                            System.out.println ("Check SecureSNMP: version = -1                    => [Unprotectable]");
                            ((IRMSStandardPane)ic.getParent().getParent()).unprotectable(g.getSelected().privateComm);
                        } else {
                            // With the marker present, protection is removed only when the
                            // application runs without secure SNMP; otherwise nothing changes.
                            if(!UpsApp.ssnmp) {
                                System.out.println ("Check SecureSNMP: siamo in modo SENZA SecureSNMP  => [unprotect]");
                                ((IRMSStandardPane)ic.getParent().getParent()).unprotect();
                            } else {
                            
                                System.out.println ("Check SecureSNMP: siamo in modo CON SecureSNMP    => [unprotect]");
                            }
                        }
                        g.version(version);
                        
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.1.6.0")) {					
                        // Integer.parseInt, unlike ltoi, throws on any value outside the int
                        // range.
                        ic.thresholdI = Integer.parseInt(v.value.content.toString());					
                    }					
                    // blackout persistence
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.1.7.0") || s.equals("1.3.6.1.4.1.5491.5.1.1.7")) {					
                        // Accepted with or without the .0 instance suffix, so both forms of the
                        // reply update the same field.
                        ic.blackoutP = Integer.parseInt(v.value.content.toString());					
                    }
                    
                    // 0-disabled or 1-enabled
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.5.1.0")) {
                        // 1 sets status 1; 0 clears it only while status 1 is shown, so a status
                        // set by another OID is left alone. Other values change nothing, but the
                        // alarms are synced in every case.
                        if (Integer.parseInt(v.value.content.toString()) == 1) {
                            g.irmStatus(1);
                        }
                        if (Integer.parseInt(v.value.content.toString()) == 0) {
                            if (ic.statusColor == 1)
                                g.irmStatus(0);
                        }
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.5.2.0")) {
                        // The same rule for status 2.
                        if (Integer.parseInt(v.value.content.toString()) == 1) {
                            g.irmStatus(2);
                        }
                        if (Integer.parseInt(v.value.content.toString()) == 0) {
                            if (ic.statusColor == 2)
                                g.irmStatus(0);
                        }                        
                        syncAlarmsWithGui(peer);
                    }
                    
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.5.5.0")) {
                        // The raw value is divided by 10 with truncation, e.g. 2305 gives 230,
                        // while the 1.3.6.1.4.1.5491.12.2 voltages below are passed unchanged.
                        g.irmsInputVoltage(Integer.parseInt(v.value.content.toString()) / 10, 0,true);
                    } 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.5.6.0")) {
                        g.irmsInputVoltage(Integer.parseInt(v.value.content.toString()) / 10, 1,true);
                    }
                    
                    else if (s.equals("1.3.6.1.4.1.5491.12.2.2.0")) {
                        g.irmsInputVoltage(Integer.parseInt(v.value.content.toString()), 0,true);
                    } 
                    else if (s.equals("1.3.6.1.4.1.5491.12.2.6.0")) {
                        g.irmsInputVoltage(Integer.parseInt(v.value.content.toString()), 1,true);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.5.7.0")) {
                        // Above 100 sets status 3 only from status 0, below 100 clears it only
                        // from status 3, and exactly 100 changes nothing.
                        if (Integer.parseInt(v.value.content.toString()) > 100) {
                            if (ic.statusColor == 0)
                                g.irmStatus(3);
                        } else if (Integer.parseInt(v.value.content.toString()) < 100) {
                            if (ic.statusColor == 3)
                                g.irmStatus(0);
                        }							
                        syncAlarmsWithGui(peer);
                    }
                    // output current				
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.1")) {
                        // Socket loads come in two OID forms; both map to the same socket index 0
                        // to 7. Multiplying before dividing keeps precision, e.g. 16 gives 160/3 =
                        // 53 rather than 16/3*10 = 50.
                        g.irmsLoad(0, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),0);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.2") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.2")) {
                        g.irmsLoad(1, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),1);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.3") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.3")) {
                        g.irmsLoad(2, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),2);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.4") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.4")) {
                        g.irmsLoad(3, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),3);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.5") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.5")) {
                        g.irmsLoad(4, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),4);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.6") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.6")) {
                        g.irmsLoad(5, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),5);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.7") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.7")) {
                        g.irmsLoad(6, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),6);
                        syncAlarmsWithGui(peer);
                    }
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.8") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.2.8")) {
                        g.irmsLoad(7, Integer.parseInt(v.value.content.toString()));
                        g.irmsOutputPercentLoad((Integer.parseInt(v.value.content.toString())*10/3),7);
                        syncAlarmsWithGui(peer);
                    } 
                    
                    // running state
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.1") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.1")) g.setStateOnOff(0, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.2") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.2")) g.setStateOnOff(1, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.3") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.3")) g.setStateOnOff(2, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.4") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.4")) g.setStateOnOff(3, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.5") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.5")) g.setStateOnOff(4, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.6") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.6")) g.setStateOnOff(5, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.7") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.7")) g.setStateOnOff(6, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.3.8") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.8")) g.setStateOnOff(7, Integer.parseInt(v.value.content.toString()));
                    
                    // auto or break
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.1") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.1")) g.setStateAB(0, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.2") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.2")) g.setStateAB(1, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.3") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.3")) g.setStateAB(2, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.4") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.4")) g.setStateAB(3, Integer.parseInt(v.value.content.toString())); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.5") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.5")) g.setStateAB(4, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.6") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.6")) g.setStateAB(5, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.7") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.7")) g.setStateAB(6, Integer.parseInt(v.value.content.toString()));
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.4.8") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.8")) g.setStateAB(7, Integer.parseInt(v.value.content.toString()));

                    // socket name
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.1") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.1")) g.setNameSocket(0, v.value.content.toString()); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.2") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.2")) g.setNameSocket(1, v.value.content.toString()); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.3") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.3")) g.setNameSocket(2, v.value.content.toString()); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.4") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.4")) g.setNameSocket(3, v.value.content.toString()); 
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.5") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.5")) g.setNameSocket(4, v.value.content.toString());
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.6") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.6")) g.setNameSocket(5, v.value.content.toString());
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.7") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.7")) g.setNameSocket(6, v.value.content.toString());
                    else if (s.equals("1.3.6.1.4.1.5491.5.1.2.6.6.8") || s.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.7.8")) g.setNameSocket(7, v.value.content.toString());

                    // indice a una cifra (1..9) o a due cifre (10..18)
                    else if (s.startsWith("1.3.6.1.2.1.99.1.1.1.1")) {
                        // The index sits after 1.3.6.1.2.1.99.1.1.1.1 and a dot, at character 23;
                        // a length of 25 means a two-digit index, whose first digit is assumed to
                        // be 1.
                        if (s.length()==25){
                            // Only the second digit is used: '0' minus '\'' is 48-39 = 9, so index
                            // 10 goes to slot 9 and index 18 to slot 17; index 19 would give 18
                            // and throw, and the catch skips it.
                            sensorType[s.charAt(24)-'\'']=ltoi(v.value.content.toString());
                        }
                        else{
                            // One-digit index: '1' to '9' minus '1' gives slots 0 to 8.
                            sensorType[s.charAt(23)-'1']=ltoi(v.value.content.toString());
                        }
                        
                        // Both arrays are sent together after each change, so types and values
                        // stay aligned by slot.
                        g.updateSensor(sensorType,sensorValue);         
                    }
                    
                    else if (s.startsWith("1.3.6.1.2.1.99.1.1.1.4")) {
                    // Same index arithmetic as the type rows above, writing into sensorValue,
                    // which the Eaton readings also use.
                    if (s.length()==25){
                            sensorValue[s.charAt(24)-'\'']=ltoi(v.value.content.toString());
                        }
                        else{
                            sensorValue[s.charAt(23)-'1']=ltoi(v.value.content.toString());
                        }
                        
                        g.updateSensor(sensorType,sensorValue);         
                    }
                    
                    else if (extraDescr.equals("")) {
                        v.value.content.toString();
                        // Reached by every varbind the second chain does not match, including
                        // those already handled by the first chain, so it only traces.
                        if(debug_Active) System.err.println("Dato letto: "+sOidRequested+" ["+UpsMib.getByOid(sOidRequested)+"]: "+s+" ["+UpsMib.getByOid(s)+"] = "+v.value.content.toString());
                    }
                    else {
                        // Errore syncronyzation (snmpv3)
                        peer.canReceiveRequests=false;
                        if(debug_Active) System.err.println("Richiesta interrotta / "+peer.peerUsername+"@"+peer.address.toString()+": "+extraDescr);                        
                        g.message(peer.address.toString().replace("/",""), "SNMP connection error with device / "+extraDescr);
                    }
                    
                } catch (Exception x) {
                    // The exception ends only the current varbind; the loop continues with the
                    // next one.
                    if(debug_Active) System.out.println ("Resphandler:");
                    x.printStackTrace() ;
                }
            }
	}

	/**
	 * Gestisce i timeout
	 * @param request
	 */
        @Override
	public void processTimeout(SnmpMessage request, InetAddress address) {	   
            // Called before logging, so the GUI shows the timeout even if a log step below throws.
            g.timeout() ;

            // getting date and time
            g.log(DateFormat.getDateTimeInstance().format(new Date())) ;
            // The bundle is looked up for each message; a missing key throws
            // MissingResourceException, which escapes this method because this part is outside any
            // try block.
            g.log (ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap5") +
                            " " + request.pdu.requestId + " " +
                            ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap6")) ;
            g.getManager();
            // The shared manager is told about the timeout by address, separately from the GUI.
            UPSnmp.ms.timeout(address);
            // Each requested OID is logged with its MIB name, and each varbind has its own try
            // block, so one bad name does not hide the rest.
            for (Varbind v : request.pdu.varbinds) {
                try {
                    // The raw name content is used here rather than getOid as in processResponse.
                    String s = v.name.content.toString() ;
                    g.log (ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap7") + " " +
                            UpsMib.getByOid(s) + " / " + v.name.content) ;
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
            }
            
	}
        
        /**
         * A new array is assigned, so any caller still holding the array from getAlarmsArray keeps
         * the old flags and no longer sees later changes.
         */
        @Override
        public void resetAlarms() {
            alarms = new boolean[25];
            counterAlarms = 0;
        }
        
        /**
         * Returns the live array, not a copy, so changes made by the caller go straight into this
         * handler's state.
         */
        @Override
        public boolean[] getAlarmsArray() {
            return alarms;
        }   
        
        /**
         * No bounds check: an index outside 0 to 24 throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public void setAlarmStatusInArray(int iAlarm, boolean bStatus) {
            alarms[iAlarm] = bStatus;
        }
        
        /**
         * The alarm panel is refreshed only when the device on display has the peer's host
         * address, while icons are always recomputed.
         */
        private void syncAlarmsWithGui(Peer peer) {
            if(((ManagerGui)g).getVisualized()!=null) {
                if (((ManagerGui)g).getVisualized().ip.equals(peer.address.getHostAddress())) {
                    g.alarmCheck(alarms);
                }
            }  
            updateIcons(peer.address,peer.port, severity());            
        }
        
        /**
         * Returns 9 on timeout, 3 for a type 12 object whose component reports an alarm, and
         * otherwise the highest level among the active alarms and sensor flags, never below 1.
         */
        private int severity() {
            // Reads the selected node, not the node for this peer, so the result follows whichever
            // device is selected.
            if (g.getSelected().timeout) return 9;
            
            if (g.getSelected().objectType == 12) {
                // componenti protocollo idc
                if (((ManagerGui)g).getIC().isAlarm()){
                    return 3;
                }
            }
            
            // The floor of 1 applies when no flag is set.
            int status = 1;
            for (int i=1;i<25;i++) {
                if (alarms[i]) {
                    // Alarm i maps to level index (i-1)*2, e.g. alarm 3 uses getLevelForAlarm(4);
                    // the sensor flags below use 52 to 60, past the 46 that alarm 24 reaches.
                    status = Math.max(ActionHandler.getLevelForAlarm((i-1)*2),status);
                }
            }
            if (g.getSelected().alarmTempHigh) status = Math.max(ActionHandler.getLevelForAlarm(52),status);
            if (g.getSelected().alarmTempLow) status = Math.max (ActionHandler.getLevelForAlarm(54),status);
            if (g.getSelected().alarmIO) status = Math.max (ActionHandler.getLevelForAlarm(56),status);
            if (g.getSelected().alarmHumHigh) status = Math.max(ActionHandler.getLevelForAlarm(58),status);
            if (g.getSelected().alarmHumLow) status = Math.max(ActionHandler.getLevelForAlarm(60),status);
            return status;
        }
       
        /**
         * Only the first node found is used for manager calls, while updateIcons changes all of
         * them.
         */
        private SnmpTreeNode findObject(InetAddress ip, int port) {
            Vector <SnmpTreeNode> v = g.findNodes(ip,port);
                    
            if (debug_TrapAlarms) System.out.println ("MY_DEBUG: findObject( "+ip.toString()+", "+port+" )");
            // Vector.firstElement throws NoSuchElementException when no node matches the address
            // and port.
            return v.firstElement();            
        }
        
        
	/**
	 * Applies the same status and alarm flags to every node that shares the peer's address and
	 * port, then refreshes the GUI once.
	 */
	private void updateIcons(InetAddress ip, int port, int status) {
            Vector<SnmpTreeNode> v = g.findNodes(ip,port);			
            for(SnmpTreeNode node : v) {					
                node.changedStatus(status);
                
                if (debug_Active){
                    String stateOut = "";
                    // The trace string puts slot 0 rightmost and adds a space after each group of
                    // four, e.g. only slot 1 set gives " 0010" for the first group.
                    for(int i=0;i<alarms.length; i++){
                        if (alarms[i]){ 
                            stateOut = "1"+stateOut;
                        }else {
                            stateOut = "0"+stateOut;
                        }
                        if((i+1)%4==0) stateOut = " "+stateOut;
                    }
                    if (debug_Active) System.out.println("CheckNicola: "+ node.getName() +" : "+stateOut);
                }
                
                
                // Passes this handler's array itself; the node receives whatever the flags are at
                // this moment.
                node.updateAlarms(alarms);
            }
            // One refresh after all nodes are updated, not one per node.
            g.refresh();
        }
        
        private void checkPhase() {
            // Only three layouts are chosen: both three-phase, three-phase in with single-phase
            // out, and MONOMONO for every other mix.
            if (triInput && triOutput) g.setType(StandardPane2.Type.TRITRI);
            else if (triInput && !triOutput) g.setType(StandardPane2.Type.TRIMONO);
            else g.setType(StandardPane2.Type.MONOMONO);
        }
        
        private int ltoi (String x) {
            // Parsing as long first accepts values above the int maximum; the cast keeps the low
            // 32 bits, e.g. 4294967295 gives -1, while text outside the long range still throws.
            long y = Long.parseLong(x);
            return (int)y;
        }
}
