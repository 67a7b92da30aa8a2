/*
 * Receives SNMPv1 traps and turns them into log lines, alarm notifications, per-device alarm state
 * and tree icon updates through the ManagerGui. processSnmpTrapV1 first logs the current time.
 * Standard generic traps are logged with a localized text. Enterprise traps are routed by their
 * enterprise OID: sensor traps go to severitySensor, traps from agents whose first tree node has
 * objectType 12 go to severityIRMS, and the rest get fixed severity 6 plus UPS handling by
 * specific trap number. Each severity path ends with updateIcons on every tree node for the agent
 * address. The method is synchronized, so traps are handled one at a time.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SnmpPduTrap;
import com.galberio.SNMP.SnmpTrapListener;
import com.galberio.SNMP.Varbind;
import com.galberio.swing.ActionHandler;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
  * This class processes the SNMP traps.
  */
public class TrapListener implements SnmpTrapListener {

   /**
    * Enterprise OIDs are matched by exact string equality with trap.enterprise.toString(), so a
    * trap whose enterprise is a deeper sub-OID of these matches none of them.
    */
   public static final String UPSMAN_SNMPID = "1.3.6.1.4.1.5491";
   public static final String UPSMAN_SNMPID1 = "1.3.6.1.4.1.5491.1";

   public static final String RFC1628_SNMPID = "1.3.6.1.2.1.33.2";

   public static final String IRMS_MIB = (UPSMAN_SNMPID + ".8");
   public static final String SENSOR_MIB = (UPSMAN_SNMPID + ".9");

   /**
    * Used for logging, for finding tree nodes by agent address, and for reaching the manager and
    * the IRMS state.
    */
   private ManagerGui g;

   /**
     * Constructor. Creates a new instance of TrapListener
     */
   public TrapListener(ManagerGui g) {
      this.g=g;
   }

   /**
     * SnmpTrapListener interface implementation.
     */
   synchronized public void processSnmpTrapV1(SnmpPduTrap trap) {
      // The four agent address bytes are joined into a dotted IPv4 literal; later
      // InetAddress.getByName parses that literal, so no name lookup is needed.
      String enterprise = trap.enterprise.toString();
      String agentAddr=trap.agentAddress[0]+"."+trap.agentAddress[1]+"."+trap.agentAddress[2]+"."+trap.agentAddress[3];
      int genericTrap = trap.genericTrap;
      int specificTrap = trap.specificTrap;
      long timeStamp = trap.timeStamp;
      g.log(DateFormat.getDateTimeInstance().format(new Date()));
      // Generic trap numbers 0 to 5 are the standard SNMPv1 generic traps and are only logged;
      // enterprise-specific traps (generic 6) and any other value fall to the default branch.
      switch (genericTrap) {
         case 0:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap8")+" "+agentAddr);
               return;
         case 1:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap9")+" "+agentAddr);
               return;
         case 2:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap10")+" "+agentAddr);
               return;
         case 3:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap11")+" "+agentAddr);
               return;
         case 4:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap12")+" "+agentAddr);
               return;
         case 5:
               g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap13")+" "+agentAddr);
               return;
         default:
	       if (enterprise.equals(UPSMAN_SNMPID) || enterprise.equals(UPSMAN_SNMPID1)) {
                  g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap14")+" "+agentAddr+".");
                  return;
               }
	       // By the time this test runs, traps from the two UPS manager OIDs have already returned
	       // above, so the body is reached only by RFC1628, IRMS and sensor traps.
	       if (enterprise.equals(UPSMAN_SNMPID) || enterprise.equals(UPSMAN_SNMPID1) || enterprise.equals(RFC1628_SNMPID) || enterprise.equals(IRMS_MIB) || enterprise.equals(SENSOR_MIB)){
                  g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap16"));
		  g.log("enterprise:"+enterprise);
		  g.log("agent: "+agentAddr);
		  g.log("generic: "+genericTrap);
		  g.log("specific: "+specificTrap);
		  g.log("timestamp: "+timeStamp);
					
		  // Update icons in sub-tree
                  try {
                      // If getSelected finds no node for the agent, firstElement throws; the catch
                      // below only prints the trace, and the specificTrap switch after it still
                      // runs.
                      int sev=0;
                      if (enterprise.equals(SENSOR_MIB)) {
                          sev=severitySensor(InetAddress.getByName(agentAddr),trap.varbinds,specificTrap);
                          updateIcons(InetAddress.getByName(agentAddr),sev);
                          // Start and end traps of one sensor event share an alarm text: odd
                          // specificTrap 1 gives 1/2+26 = 26, and the matching even 2 gives 2/2+25
                          // = 26. Likewise 3 and 4 both give 27.
                          if ((specificTrap%2)==1) UPSnmp.message(agentAddr,ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap")+" "+agentAddr+":\n"+ActionHandler.alarms[(specificTrap/2)+26]);
                          else UPSnmp.message(agentAddr,ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap")+" "+agentAddr+":\n"+ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent")+" "+ActionHandler.alarms[(specificTrap/2)+25]);
                          return;
                      } else if (getSelected(InetAddress.getByName(agentAddr)).objectType==12) {
                          sev=severityIRMS(InetAddress.getByName(agentAddr),trap.varbinds,specificTrap);
                          updateIcons(InetAddress.getByName(agentAddr),sev);
                          // In the IRMS numbering the parity is reversed: even traps start an
                          // event and odd traps end it. Trap 2 gives 2/2+23 = 24 and its end trap
                          // 3 gives 3/2+23 = 24.
                          if ((specificTrap%2)==0) UPSnmp.message(agentAddr,ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap")+" "+agentAddr+":\n"+ActionHandler.alarms[(specificTrap/2)+23]);
                          else UPSnmp.message(agentAddr,ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap")+" "+agentAddr+":\n"+ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent")+" "+ActionHandler.alarms[(specificTrap/2)+23]);
                          return;
                      }
                      else {
                          // Traps from neither a sensor nor an IRMS agent mark all of the agent's
                          // nodes with status 6 before the UPS specific-trap handling below.
                          sev=6;
                          updateIcons(InetAddress.getByName(agentAddr),sev);
                      }
                  } catch(Exception e) { e.printStackTrace(); }
                  switch (specificTrap) {
                     case 1:
                        // For the on-battery trap, varbind 0 holds the estimated minutes remaining
                        // and varbind 1 the seconds on battery. Both are cast to Number for
                        // onBattery, so other content types fail with ClassCastException.
                        g.log("Estimated min. remaining: "+(trap.varbinds.elementAt(0)).value.content);
                        g.log("Seconds on battery: "+(trap.varbinds.elementAt(1)).value.content);
                        g.onBattery(agentAddr,(Number)trap.varbinds.elementAt(0).value.content,(Number) trap.varbinds.elementAt(1).value.content);
                        break;
                     case 2:
                        g.testCompleted(agentAddr);
                        break;
                     case 3:
                        g.alarmEntryAdded(agentAddr);
                        break;
                     case 4:
                        g.alarmEntryRemoved(agentAddr);
                        break;
                     default:
                        break;
                  }
                  return;
               }
               // The trap doesn't come from a NMC or IRMS card.
               else {
                  g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap15")+" "+agentAddr+", "+enterprise+".");
               }
      }
   }

    /**
     * The first varbind carries a sensor number counted from 1, which becomes a 0-based row of
     * sensorAlarmActive. The per-device flags (alarmTempHigh and the others) make sure an alarm is
     * raised only when its flag was clear, and removed only when it was set. The flags are kept on
     * the device node rather than per sensor. Values of specificTrap outside 1 to 10 change
     * nothing. The method returns severity 3 while isSensorAlarmActive reports an active alarm,
     * otherwise 1.
     */
    private int severitySensor(InetAddress agentAddr, Vector<Varbind> varbinds,int specificTrap){
        int sensorID=varbinds.firstElement().value.getInt()-1;
        System.out.println("Sensore "+sensorID);
        switch (specificTrap){
            case 1://Allarme temperatura alta
                if (!getSelected(agentAddr).alarmTempHigh){
                    g.getManager();
                    UPSnmp.newAlarm(getSelected(agentAddr),27,false);
                }
                getSelected(agentAddr).alarmTempHigh=true;
                // Column 0 is a bit mask: 0x01 means high temperature and 0x02 means low
                // temperature. Clearing one alarm keeps only the other bit; for example, 0x03
                // followed by trap 2 leaves 0x02.
                getSelected(agentAddr).sensorAlarmActive[sensorID][0]|=0x01;
                break;
            case 2://Fine allarme temperatura alta
                if (getSelected(agentAddr).alarmTempHigh){
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),27);
                }
                getSelected(agentAddr).alarmTempHigh=false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0]&=0x02;
                break;
            case 3://Allarme temperatura bassa
                if (!getSelected(agentAddr).alarmTempLow){
                    g.getManager();
                    UPSnmp.newAlarm(getSelected(agentAddr),28,false);
                }
                getSelected(agentAddr).alarmTempLow=true;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0]|=0x02;
                break;
            case 4://Fine allarme temperatura bassa
                if (getSelected(agentAddr).alarmTempLow){
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),28);
                }
                getSelected(agentAddr).alarmTempLow=false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0]&=0x01;
                break;
            case 5://Allarme IO
                if (!getSelected(agentAddr).alarmIO){
                    g.getManager();
                    UPSnmp.newAlarm(getSelected(agentAddr),29,false);
                }
                getSelected(agentAddr).alarmIO=true;
                // Column 1 holds the IO alarm as a plain 1 or 0 rather than as bits.
                getSelected(agentAddr).sensorAlarmActive[sensorID][1]=0x01;
                break;
            case 6://Fine allarme IO
                if (getSelected(agentAddr).alarmIO){
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),29);
                }
                getSelected(agentAddr).alarmIO=false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][1]=0x00;
                break;
            case 7://Allarme umidità alta
                if (!getSelected(agentAddr).alarmHumHigh){
                    g.getManager();
                    UPSnmp.newAlarm(getSelected(agentAddr),30,false);
                }
                getSelected(agentAddr).alarmHumHigh=true;
                // Column 2 uses the same bit layout as column 0: 0x01 means high humidity and 0x02
                // means low humidity.
                getSelected(agentAddr).sensorAlarmActive[sensorID][2]|=0x01;
                break;
            case 8://Fine allarme umidità alta
                if (getSelected(agentAddr).alarmHumHigh){
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),30);
                }
                getSelected(agentAddr).alarmHumHigh=false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2]&=0x02;
                break;
            case 9://Allarme umidità bassa
                if (!getSelected(agentAddr).alarmHumLow){
                    g.getManager();
                    UPSnmp.newAlarm(getSelected(agentAddr),31,false);
                }
                getSelected(agentAddr).alarmHumLow=true;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2]|=0x02;
                break;
            case 10://Fine allarme umidità bassa
                if (getSelected(agentAddr).alarmHumLow){
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),31);
                }
                getSelected(agentAddr).alarmHumLow=false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2]&=0x01;
                break;
        }
        if (getSelected(agentAddr).isSensorAlarmActive()) return 3;
        return 1;
    }

   /**
    * The third varbind (index 2) holds a 0-based line number; it is logged as line+1. The content
    * is unboxed as a Long, so any other type throws ClassCastException. The method returns 3 while
    * getIC().isAlarm() reports an alarm, otherwise 1.
    */
   private int severityIRMS(InetAddress agentAddr, Vector<Varbind> varbinds,int specificTrap){
            int line=(int)(long)((Varbind)varbinds.toArray()[2]).value.content;
            switch (specificTrap){
                case 1:
                    g.log("IRMS cold start");
                    break;
                case 2://alarm power
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23")+" "+(line+1)+" "+ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap24"));
                    // Alarm 25 is raised only while the stored current is at or below the
                    // threshold. The line below then sets the current 0.3 above the threshold, so
                    // a repeated power trap for the same line raises no second alarm.
                    if (g.getIC().spine[line].iout<=g.getIC().spine[line].soglia){
                        g.getManager();
                        UPSnmp.newAlarm(getSelected(agentAddr),25,false);
                    }
                    g.getIC().spine[line].iout=g.getIC().spine[line].soglia+ (float)0.3;
                    break;
                case 3://finealarm power
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23")+" "+(line+1)+" "+ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),25);
                    // Setting the current 0.1 below the threshold lets the next power-alarm trap
                    // for this line raise alarm 25 again.
                    g.getIC().spine[line].iout=g.getIC().spine[line].soglia-(float)0.1;
                    break;
                case 4://alarm status led alarm
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26")+" "+(line+1)+" "+ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap27"));
                    if (g.getIC().statusColor!=line+1) {
                        g.getManager();
                        UPSnmp.newAlarm(getSelected(agentAddr),26,false);
                    }
                    g.getIC().statusColor=line+1;
                    break;
                case 5://no alarm status led alarm
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26")+" "+(line+1)+" "+ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
                    g.getManager().newAlarmRemoved(getSelected(agentAddr),26);
                    g.getIC().statusColor=0;
                    break;
            }
            if (g.getIC().isAlarm()) return 3;
            return 1;
    }

    /**
    * Computes the severity of the event.
    */
    private int severity(){
            return 3;
    }

    /**
    * Updates icons. Updates the icon for a given node with the correct val.
    */
    private void updateIcons(InetAddress ip, int status){
      // Every tree node registered for the address gets the same status. The callers here pass 1
      // or 3 from the severity methods, or 6 for other traps.
      for (SnmpTreeNode stn: g.findNodes(ip)) stn.changedStatus(status);
    }
    
    /**
     * Returns the first node registered for the address. If findNodes returns an empty Vector,
     * firstElement throws NoSuchElementException.
     */
    private SnmpTreeNode getSelected(InetAddress ip){
      Vector<SnmpTreeNode> v=g.findNodes(ip);
      return v.firstElement();
    }
    
}
