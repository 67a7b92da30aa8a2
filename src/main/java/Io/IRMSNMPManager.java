/*
 * Acts as the SNMP response handler that turns device replies into the state of entries in
 * irmstools.irms, which are looked up by the sender's address through getAddressByIP.
 * processResponse parses each varbind into thresholds, output values, per-spine currents, states
 * and names, and updates the status code and text through irmStatus. processTimeout marks the
 * device inactive, and processError asks the user for a new community string. Each entry's
 * statusColor, spine states and active flag are state shared with the rest of the program: later
 * replies read the values earlier replies left there.
 */
package Io;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;

import java.net.InetAddress;

import javax.swing.JOptionPane;

public class IRMSNMPManager implements SnmpRespHandler {

    /**
     * Owner of the device array, the address lookup, the resumed/timeout callbacks and the static
     * privateCommunity that every handler method uses.
     */
    IRMSTools irmstools;

    public IRMSNMPManager(IRMSTools irmstools) {
        this.irmstools = irmstools;
    }

    /**
     * Reacts only to error status 16, for which it asks the user for a community string; every
     * other status and errorIndex is ignored.
     */
    @Override
    public void processError(int errorStatus, int errorIndex, InetAddress address) {
        IRMSComponent ic = irmstools.irms[irmstools.getAddressByIP(address)];
        if (errorStatus == 16) {
            // The dialog returns null when cancelled, and in that case the previous
            // IRMSTools.privateCommunity stays in place.
            String community = JOptionPane.showInputDialog(ic, "Secure SNMP or SET community", "Password requested", JOptionPane.ERROR_MESSAGE);
            if (community != null) IRMSTools.privateCommunity = community;
            return;
        }
    }

    /**
     * Calls irmstools.resumed() and marks the sending device active before looking at any varbind.
     * A device therefore counts as reachable even if none of its varbinds can be parsed.
     */
    @Override
    public void processResponse(String sOidRequested, SnmpMessage request, Peer peer) {
        irmstools.resumed();
        // peer.address identifica il dispositivo SNMP che ha inviato la risposta
        IRMSComponent ic = irmstools.irms[irmstools.getAddressByIP(peer.address)];
        ic.active = true;
        // A reply that carries the private community only prints a confirmation and returns. No
        // varbind in it is parsed, and location is not updated.
        if (peer.community.equals(irmstools.privateCommunity)) {
            System.out.println("Comando eseguito");
            return;
        }

        ic.location = peer.address.getHostAddress();
        // Extract results from the varbinds of the request
        for (Varbind v : request.pdu.varbinds) {
            // Each varbind is parsed on its own, so a bad value only skips that varbind. For
            // example, non-numeric content on a numeric OID raises NumberFormatException, which is
            // printed while the loop moves on. Varbinds take effect in list order, and each one
            // matches at most one OID below.
            try {
                String oid = v.name.getOid().toString();
                if (oid.equals("1.3.6.1.4.1.5491.5.1.1.6.0")) {
                    ic.thresholdI = Integer.parseInt(v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.1.7.0")) {
                    ic.blackoutP = Integer.parseInt(v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.5.1.0")) {
                    // A value of 1 sets status 1 whatever the current status is. A value of 0
                    // resets to status 0 only while status 1 is current, so a 0 here does not
                    // clear status 2 set by the next OID.
                    if (Integer.parseInt(v.value.content.toString()) == 1) {
                        irmStatus(ic, 1);
                    }
                    if (Integer.parseInt(v.value.content.toString()) == 0 && ic.statusColor == 1) {
                        irmStatus(ic, 0);
                    }
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.5.2.0")) {
                    if (Integer.parseInt(v.value.content.toString()) == 1) {
                        irmStatus(ic, 2);
                    }
                    if (Integer.parseInt(v.value.content.toString()) == 0 && ic.statusColor == 2) {
                        irmStatus(ic, 0);
                    }
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.5.5.0")) {
                    // Integer division drops the last digit: 2305 becomes 230.
                    ic.voutA = Integer.parseInt(v.value.content.toString()) / 10;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.5.6.0")) {
                    ic.voutB = Integer.parseInt(v.value.content.toString()) / 10;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.5.7.0")) {
                    // Status 3 is set only from status 0 and is cleared only back to 0. A value of
                    // exactly 100 changes nothing. Because status 3 needs status 0, it cannot
                    // replace status 1 or 2, while either of those can still replace status 3.
                    if (Integer.parseInt(v.value.content.toString()) > 100 && ic.statusColor == 0) {
                        irmStatus(ic, 3);
                    } else if (Integer.parseInt(v.value.content.toString()) < 100 && ic.statusColor == 3) {
                        irmStatus(ic, 0);
                    }
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1")) {
                    // Float division keeps one decimal: 123 becomes 12.3. The eight spine OIDs map
                    // in order to spine[0] through spine[7].
                    ic.spine[0].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.2")) {
                    ic.spine[1].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.3")) {
                    ic.spine[2].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.4")) {
                    ic.spine[3].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.5")) {
                    ic.spine[4].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.6")) {
                    ic.spine[5].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.7")) {
                    ic.spine[6].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.8")) {
                    ic.spine[7].iout = Integer.parseInt(v.value.content.toString()) / 10f;
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.1")) {
                    // The new state depends on the old one (see changeStateOnOff). When both this
                    // OID and the matching one passed to changeStateAB appear in one reply, the
                    // varbind order decides the result.
                    ic.spine[0].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[0].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.2")) {
                    ic.spine[1].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[1].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.3")) {
                    ic.spine[2].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[2].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.4")) {
                    ic.spine[3].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[3].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.5")) {
                    ic.spine[4].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[4].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.6")) {
                    ic.spine[5].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[5].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.7")) {
                    ic.spine[6].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[6].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.4.8")) {
                    ic.spine[7].state = changeStateOnOff(Integer.parseInt(v.value.content.toString()), ic.spine[7].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.1")) {
                    // Example in varbind order: a spine in state 0 that receives on/off value 0
                    // moves to 1, and an A/B value of 1 then moves it to 2. In the reverse order
                    // the A/B value arrives while the state is still 0 and is lost.
                    ic.spine[0].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[0].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.2")) {
                    ic.spine[1].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[1].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.3")) {
                    ic.spine[2].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[2].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.4")) {
                    ic.spine[3].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[3].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.5")) {
                    ic.spine[4].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[4].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.6")) {
                    ic.spine[5].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[5].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.7")) {
                    ic.spine[6].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[6].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.1.1.5.8")) {
                    ic.spine[7].state = changeStateAB(Integer.parseInt(v.value.content.toString()), ic.spine[7].state);
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.1")) {
                    ic.spine[0].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.2")) {
                    ic.spine[1].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.3")) {
                    ic.spine[2].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.4")) {
                    ic.spine[3].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.5")) {
                    ic.spine[4].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.6")) {
                    ic.spine[5].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.7")) {
                    ic.spine[6].name = (v.value.content.toString());
                }
                if (oid.equals("1.3.6.1.4.1.5491.5.1.2.6.6.8")) {
                    ic.spine[7].name = (v.value.content.toString());
                }
            } catch (Exception x) {
                // The trace is printed to standard output and standard error, and the device keeps
                // whatever fields were already set.
                System.out.println("Resphandler:");
                x.printStackTrace();
            }
        }
        ic.active=true;
    }

    /**
     * Always stores the code in statusColor. The text is updated only for codes 0 to 3.
     */
    public static void irmStatus(IRMSComponent ic, int status) {
        ic.statusColor = status;
        switch (status) {
            case 0:
                ic.statusString = "Input lines OK";
                break;
            case 1:
                ic.statusString = "Blackout A";
                break;
            case 2:
                ic.statusString = "Blackout B";
                break;
            case 3:
                ic.statusString = "Phase shift";
                break;
            // Any other code leaves the earlier statusString next to the new statusColor.
            default:
                break;
        }
    }

    /**
     * Marks the addressed device inactive and notifies irmstools before logging each requested
     * varbind name, so the state changes even if logging fails.
     */
    @Override
    public void processTimeout(SnmpMessage request, InetAddress address) {
        IRMSComponent ic = irmstools.irms[irmstools.getAddressByIP(address)];
        ic.active = false;
        irmstools.timeout();
        System.out.println("Request number " + request.pdu.requestId + " timed out:");
        for (Varbind v : request.pdu.varbinds) {
            try {
                String s = v.name.content.toString();
                System.out.println("Requested varbind: " + s + " / " + v.name.content);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps no alarm state. getAlarmsArray builds a new array each time, and this method and
     * setAlarmStatusInArray store nothing.
     */
    @Override
    public void resetAlarms() {
    }

    @Override
    public boolean[] getAlarmsArray() {
        // A fresh array of 25 entries, all false, so writes to an earlier returned array are not
        // seen by later callers.
        return new boolean[25];
    }

    @Override
    public void setAlarmStatusInArray(int iAlarm, boolean bStatus) {
    }

    /**
     * A value of 1 always gives state 0. Any other value turns state 0 into 1 and keeps every
     * other state. For example, (0, 0) gives 1, (0, 2) gives 2 and (1, 2) gives 0.
     */
    public static int changeStateOnOff(int valueNew, int stateOld) {
        if (valueNew == 1) {
            return 0;
        } else if (stateOld == 0) {
            return 1;
        } else {
            return stateOld;
        }
    }

    /**
     * Only states 1 and 2 move: value 0 turns 2 into 1, and value 1 turns 1 into 2. Any other
     * pair, including every pair where the state is 0, returns stateOld unchanged. For example,
     * (1, 0) gives 0.
     */
    public static int changeStateAB(int valueNew, int stateOld) {
        if (valueNew == 0 && stateOld == 2) {
            return 1;
        } else if (valueNew == 1 && stateOld == 1) {
            return 2;
        } else {
            return stateOld;
        }
    }

}
