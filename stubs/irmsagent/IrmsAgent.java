/*
 * Stand-in for the SNMP agent of an IRMS power distribution unit (enterprise
 * 1.3.6.1.4.1.5491): the device that test.IRMSTest talks to, and that Io.IRMSTools
 * reaches in remote mode through ManagerScheduler and Io.IRMSNMPManager.
 * An SNMPv1 agent on snmp4j's agent side (Snmp with a CommandResponder over a UDP
 * transport), answering GET and SET from values kept in memory; a SET changes what
 * later GETs answer, and each SET is reported on standard output.
 *
 *   IrmsAgent <address/port> [public=public] [private=private] [secure=<password>]
 *
 * GETs are answered to the GET or the SET community. SETs need the SET community;
 * with secure=<password> (Secure SNMP on) they need the password as community
 * instead, and any other community gets errorStatus 16 (authorizationError).
 *
 * Objects (5491.5.1.2.6.*.N is socket N, 1 to 8):
 *   5491.5.1.1.3.0 version; 5.1.1.6.0 current threshold, 5.1.1.7.0 mains threshold (writable)
 *   5491.5.1.2.5.1.0 / 5.2.0 blackout on line A / B (1 = blackout), 5.5.0 / 5.6.0 input
 *   voltage A / B in tenths of a volt, 5.7.0 phase shift
 *   5491.5.1.2.6.1.N socket current in tenths of an ampere (0 while the socket is off)
 *   5491.5.1.2.6.3.N socket switch, writable: 0 on, 1 off, 2 reset (off, on again after 5 s);
 *   read back also as 5.1.2.6.1.1.4.N
 *   5491.5.1.2.6.4.N socket line, writable: 0 line A, 1 line B; read back also as 6.1.1.5.N
 *   5491.5.1.2.6.6.N socket name
 *   5491.2.6.1.0 name, 2.6.3.0 cold start, 2.6.4.0 identifier, 2.8.1.0 log call (writable)
 *   1.3.6.1.2.1.1.2.0 sysObjectID (the manager's reachability ping asks for it)
 */
package irmsagent;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class IrmsAgent implements CommandResponder {

    static final String IRMS = "1.3.6.1.4.1.5491.";

    String publicCommunity = "public";
    String privateCommunity = "private";
    String secure;

    final Map<String, Variable> values = new TreeMap<String, Variable>();
    final Map<String, Boolean> writable = new TreeMap<String, Boolean>();
    final int[] load = {12, 0, 25, 8, 0, 31, 4, 17};
    final int[] onOff = new int[9];
    final int[] line = new int[9];

    public static void main(String[] args) throws Exception {
        IrmsAgent agent = new IrmsAgent();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("public")) agent.publicCommunity = kv[1];
            else if (kv[0].equals("private")) agent.privateCommunity = kv[1];
            else if (kv[0].equals("secure")) agent.secure = kv[1];
            else throw new IllegalArgumentException("unknown setting " + args[i]);
        }
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(args[0])));
        snmp.addCommandResponder(agent);
        snmp.listen();
        System.out.println("IRMS agent on " + args[0] + (agent.secure != null ? ", Secure SNMP on" : ""));
        // snmp4j listens on a daemon thread: keep running until killed
        Thread.currentThread().join();
    }

    IrmsAgent() {
        put("5.1.1.3.0", new OctetString("IRMS 8 sockets SNMP 1.00"), false);
        put("5.1.1.6.0", new Integer32(16), true);
        put("5.1.1.7.0", new Integer32(10), true);
        put("5.1.2.5.1.0", new Integer32(0), false);
        put("5.1.2.5.2.0", new Integer32(0), false);
        put("5.1.2.5.5.0", new Integer32(2300), false);
        put("5.1.2.5.6.0", new Integer32(2290), false);
        put("5.1.2.5.7.0", new Integer32(4), false);
        for (int n = 1; n <= 8; n++) {
            put("5.1.2.6.6." + n, new OctetString("Out " + n), false);
            writable.put(IRMS + "5.1.2.6.3." + n, true);
            writable.put(IRMS + "5.1.2.6.4." + n, true);
        }
        put("2.6.1.0", new OctetString("IRMS\r"), true);
        put("2.6.3.0", new Integer32(1), true);
        put("2.6.4.0", new OctetString("\r"), true);
        put("2.8.1.0", new Integer32(0), true);
        values.put("1.3.6.1.2.1.1.2.0", new org.snmp4j.smi.OID(IRMS + "5.1"));
    }

    void put(String oid, Variable v, boolean canSet) {
        values.put(IRMS + oid, v);
        writable.put(IRMS + oid, canSet);
    }

    /** The value of an object, the sockets' from their state; null if there is no such object. */
    synchronized Variable get(String oid) {
        for (int n = 1; n <= 8; n++) {
            if (oid.equals(IRMS + "5.1.2.6.1." + n)) return new Integer32(onOff[n] == 0 ? load[n - 1] : 0);
            if (oid.equals(IRMS + "5.1.2.6.3." + n) || oid.equals(IRMS + "5.1.2.6.1.1.4." + n)) return new Integer32(onOff[n]);
            if (oid.equals(IRMS + "5.1.2.6.4." + n) || oid.equals(IRMS + "5.1.2.6.1.1.5." + n)) return new Integer32(line[n]);
        }
        return values.get(oid);
    }

    /** Sets an object; returns the v1 error status (0, 2 noSuchName, 3 badValue). */
    synchronized int set(String oid, Variable v) {
        if (!Boolean.TRUE.equals(writable.get(oid))) return PDU.noSuchName;
        if (!v.getClass().equals(get(oid).getClass())) return PDU.badValue;
        for (int n = 1; n <= 8; n++) {
            if (oid.equals(IRMS + "5.1.2.6.3." + n)) {
                int i = v.toInt();
                if (i < 0 || i > 2) return PDU.badValue;
                onOff[n] = i == 0 ? 0 : 1;
                System.out.println("socket " + n + (i == 0 ? " on" : i == 1 ? " off" : " reset: off for 5 s"));
                if (i == 2) restore(n);
                return 0;
            }
            if (oid.equals(IRMS + "5.1.2.6.4." + n)) {
                if (v.toInt() != 0 && v.toInt() != 1) return PDU.badValue;
                line[n] = v.toInt();
                System.out.println("socket " + n + " on line " + (line[n] == 0 ? "A" : "B"));
                return 0;
            }
        }
        values.put(oid, v);
        System.out.println("set " + oid + " = " + v);
        return 0;
    }

    void restore(final int n) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                synchronized (IrmsAgent.this) {
                    onOff[n] = 0;
                }
                System.out.println("socket " + n + " on again after reset");
            }
        }.start();
    }

    public void processPdu(CommandResponderEvent e) {
        PDU pdu = e.getPDU();
        if (pdu == null || (pdu.getType() != PDU.GET && pdu.getType() != PDU.SET)) return;
        String community = new String(e.getSecurityName());
        boolean known = community.equals(publicCommunity) || community.equals(privateCommunity);
        if (pdu.getType() == PDU.GET ? !known && !community.equals(secure)
                : secure == null && !community.equals(privateCommunity)) {
            // SNMPv1: a request with a wrong community gets no answer
            System.out.println("wrong community \"" + community + "\" from " + e.getPeerAddress());
            return;
        }
        PDU response = (PDU) pdu.clone();
        response.setType(PDU.RESPONSE);
        Vector<? extends VariableBinding> vbs = response.getVariableBindings();
        if (pdu.getType() == PDU.SET && secure != null && !community.equals(secure)) {
            // Secure SNMP on, wrong password (RFC 1905 authorizationError)
            System.out.println("SET refused: wrong Secure SNMP password \"" + community + "\"");
            response.setErrorStatus(16);
            response.setErrorIndex(1);
        } else if (pdu.getType() == PDU.SET) {
            synchronized (this) {
                for (int i = 0; i < vbs.size() && response.getErrorStatus() == 0; i++) {
                    String oid = vbs.get(i).getOid().toDottedString();
                    int status = get(oid) == null ? PDU.noSuchName : set(oid, vbs.get(i).getVariable());
                    if (status != 0) {
                        response.setErrorStatus(status);
                        response.setErrorIndex(i + 1);
                    }
                }
            }
        } else {
            for (int i = 0; i < vbs.size(); i++) {
                Variable v = get(vbs.get(i).getOid().toDottedString());
                if (v == null) {
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(i + 1);
                    response.setVariableBindings(pdu.getVariableBindings());
                    break;
                }
                vbs.get(i).setVariable(v);
            }
        }
        try {
            e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                    e.getSecurityName(), e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(),
                    e.getStateReference(), new StatusInformation());
        } catch (Exception x) {
            x.printStackTrace();
        }
        e.setProcessed(true);
    }
}
