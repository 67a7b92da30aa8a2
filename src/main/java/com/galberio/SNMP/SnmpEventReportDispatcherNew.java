/*
 * Receives SNMP traps and informs on a UDP port and turns each one into calls on g. start()
 * creates a thread whose run() calls listen(), which builds the SNMP4J transport, a pooled
 * dispatcher and USM users from the v3 connection profiles, then waits until stop() interrupts it.
 * Each received PDU reaches processPdu(), which reduces v1, v2c and v3 traps to one set of values:
 * enterprise, agent address, generic and specific code, trap number and uptime. It passes them to
 * processSnmpTrapGeneric(), which routes by generic code and enterprise OID. Set the port,
 * profiles and GUI fields before start(), because the listener thread reads them once.
 */
package com.galberio.SNMP;

import Venus.UPSnmp;
import Venus.manager.ManagerGui;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.swing.ActionHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StateReference;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.tools.console.SnmpRequest;
import org.snmp4j.transport.AbstractTransportMapping;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * Implements CommandResponder so that SNMP4J delivers every received PDU to processPdu. Implements
 * Runnable so that listener setup and the blocking wait run on the thread created in start()
 * rather than on the caller's thread.
 */
public class SnmpEventReportDispatcherNew implements CommandResponder, Runnable {

    /**
     * Static, so it switches console tracing for every receiver instance at once. The sensor and
     * IRMS banners, the port-failure message in run() and the stack traces print whether or not it
     * is set.
     */
    static boolean debug_Active = false;

    /**
     * Per instance; turns on the '@#@#' and 'MY_DEBUG' lines that trace how processSnmpTrapGeneric
     * and getSelected route a trap and which GUI call results.
     */
    boolean debug_TrapAlarms = false;

    /**
     * Enterprise OIDs that processSnmpTrapGeneric compares using exact string equality, so an
     * enterprise that only starts with one of them does not match. The first two lead only to a
     * log line; the last three take the detailed alarm path.
     */
    public static final String UPSMAN_SNMPID = "1.3.6.1.4.1.5491";
    public static final String UPSMAN_SNMPID1 = "1.3.6.1.4.1.5491.1";
    public static final String RFC1628_SNMPID = "1.3.6.1.2.1.33.2";
    public static final String IRMS_MIB = "1.3.6.1.4.1.5491.8";
    public static final String SENSOR_MIB = "1.3.6.1.4.1.5491.9";

    public ManagerGui g;
    /**
     * Used only in run(), to report that the listener could not open its port.
     */
    public ManagerUI mui;

    /**
     * Non-null while a listener thread exists; start() checks it to avoid a second listener, and
     * stop() joins it and then clears it.
     */
    private Thread thisThread;
    /**
     * Stays empty unless setPortTrapReceiver is called; after that, the listener thread is named
     * after the port number.
     */
    private String threadName = "";

    /**
     * Read only when listen() runs, so a change made after start() takes effect only after stop()
     * and start() again.
     */
    public int portTrapReceiver = 162; //default working port

    /**
     * Created by listen() and closed by stop(); null until listen() has run at least once.
     */
    AbstractTransportMapping transport;
    Snmp snmp;

    /**
     * Read only by listen(), so profiles added while the listener runs are not registered until it
     * is restarted. Only entries with protocolVersion 3 produce USM users.
     */
    private ArrayList<SNMPConnectionProfile> receiverConnectionProfiles = new ArrayList<SNMPConnectionProfile>();

    /**
     * Appends without checking for duplicates; two identical v3 profiles build the same USM key in
     * listen().
     */
    public void AddConnectionProfile(SNMPConnectionProfile newProfile) {
        this.receiverConnectionProfiles.add(newProfile);
    }

    /**
     * Also sets the thread name, which only a thread created by a later start() uses.
     */
    public void setPortTrapReceiver(int newPortReceiver) {
        this.threadName = Integer.toString(newPortReceiver);
        this.portTrapReceiver = newPortReceiver;
    }

    public int getPortTrapReceiver() {
        return this.portTrapReceiver;
    }

    /**
     * While a listener thread exists this only prints, so repeated calls keep a single listener.
     * After stop() has cleared thisThread, a new thread is created and runs run().
     */
    public void start() {
        if (debug_Active) {
            System.out.println("Starting on port " + this.portTrapReceiver);
        }
        if (thisThread == null) {
            thisThread = new Thread(this, threadName);
            thisThread.start();
        }
    }

    /**
     * Body of the listener thread. listen() returns normally once stop() interrupts its wait, so
     * the thread then ends.
     */
    @Override
    public void run() {
        try {
            this.listen();
        } catch (IOException e) {
            // If the transport cannot bind, the listener is marked as down through mui. mui must
            // be set before start(), otherwise this line throws inside the listener thread.
            mui.setTrapListenerStatus(false);
            // The message names UDP because listen() always builds a UdpAddress.
            System.out.println("Port UDP/" + this.portTrapReceiver + " is used from another process or blocked by the System: unable to open it for listening for traps...");
        }
    }

    /**
     * Interrupts the listener, waits for it to leave listen(), then detaches this responder and
     * closes the socket. If no listen() has run yet, snmp and transport are null; the resulting
     * exceptions are caught and printed rather than thrown to the caller.
     */
    public void stop() {
        if (debug_Active) System.out.println("Stopping thread on port " + this.portTrapReceiver);
        if (thisThread != null) {
            // not Thread.stop(): killed while opening its port it breaks UDP for the whole program;
            // listen() ends when interrupted
            thisThread.interrupt();
            try {
                // Blocks until listen() returns from wait(). If the stopping thread is itself
                // interrupted, the join ends early and the interrupt is discarded.
                thisThread.join();
            } catch (InterruptedException e) {
            }
            // Cleared so that a later start() creates a fresh thread.
            thisThread = null;
        }

        try {
            snmp.removeCommandResponder(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Closing the transport releases the port, so a later listen() on the same port can
            // bind it again.
            transport.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this object, as processPdu is. processPdu therefore cannot run until
     * listen() reaches wait(), which releases the monitor; dispatcher threads with PDUs that
     * arrive before then block until that point.
     */
    synchronized public void listen() throws IOException {
        Address address = new UdpAddress("0.0.0.0/" + String.valueOf(this.portTrapReceiver));

        if (address instanceof TcpAddress) {
            transport = new DefaultTcpTransportMapping((TcpAddress) address);
        } else {
            transport = new DefaultUdpTransportMapping((UdpAddress) address);
        }

        // The USM gets a newly generated local engine ID and engine boots of 0; engine discovery
        // lets v3 agents learn this engine ID before they send authenticated traps.
        USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(MPv3.createLocalEngineID()), 0);
        usm.setEngineDiscoveryEnabled(true);

        // Ten pooled threads handle incoming messages in parallel. Because processPdu is
        // synchronized, they still process one PDU at a time.
        ThreadPool threadPool = ThreadPool.create("DispatcherPool", 10);
        // MessageDispatcherImpl does the decoding; the multithreaded wrapper hands each incoming
        // message to a pool thread.
        MessageDispatcher mtDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());

        // add message processing models
        mtDispatcher.addMessageProcessingModel(new MPv1());
        // One model per version lets the same port accept v1, v2c and v3 messages. MPv3 receives
        // the USM built above, so v3 traps are checked against the users added below.
        mtDispatcher.addMessageProcessingModel(new MPv2c());
        mtDispatcher.addMessageProcessingModel(new MPv3(usm));

        // These calls register with SNMP4J's process-wide SecurityProtocols and SecurityModels
        // singletons. They therefore affect every other Snmp instance in the program and run again
        // on each listen().
        SecurityProtocols.getInstance().addDefaultProtocols();

        SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES128());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES192());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES256());

        SecurityModels.getInstance().addSecurityModel(usm);

        // Create Snmp object for sending and receiving requests
        snmp = new Snmp(mtDispatcher, transport);

        if (debug_Active) System.out.println("    SNMPv1/2:> *ALL*");
        //Populate the USM object of the snmp object
        for (SNMPConnectionProfile xProfile : receiverConnectionProfiles) {
            if (xProfile.protocolVersion == 3) { //only SNMPv3 profiles need a USM user
                // create a user
                UsmUser user = new UsmUser(new OctetString(xProfile.usernameV3),
                        getAuthMethod(xProfile.authProtocolV3),
                        new OctetString(xProfile.authPasswordV3),
                        getPrivMethod(xProfile.privProtocolV3),
                        new OctetString(xProfile.privPasswordV3));
                //Add the user
                final String keyOfProfile = xProfile.usernameV3 + xProfile.authProtocolV3 + xProfile.authPasswordV3 + xProfile.privProtocolV3 + xProfile.privPasswordV3;
                // The user is stored under the concatenation of name, protocols and passwords, not
                // the plain name, so profiles sharing a username but differing in credentials stay
                // separate. For example, user 'ops' with SHA, 'a', AES128 and 'b' gives the key
                // 'opsSHAaAES128b'. 'None' or an unknown protocol name gives a null protocol OID
                // from getAuthMethod or getPrivMethod.
                snmp.getUSM().addUser(new OctetString(keyOfProfile), user);
                if (debug_Active) System.out.println("    SNMPv3:> " + xProfile.usernameV3 + "/" + xProfile.authProtocolV3 + "/" + xProfile.privProtocolV3);
            }
        }

        // Add listener for events
        snmp.addCommandResponder(this);

        // Starts reading from the socket only after the responder has been added, so the very
        // first PDU received already reaches processPdu.
        transport.listen();
        if (debug_Active) System.out.println("    > Now listening on " + address);

        // Parks the listener thread and releases this object's monitor for processPdu. No notify
        // appears in this class, so the interrupt from stop() is what ends the wait; the interrupt
        // flag is restored and listen() returns.
        try {
            this.wait();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reduces any received PDU to enterprise, agent address, generic code, specific code, trap
     * number and uptime. It starts from defaults (generic 6, placeholder enterprise and agent
     * text) that remain when the PDU lacks the fields or varbinds that carry them. It then calls
     * processSnmpTrapGeneric. For types other than TRAP, V1TRAP, REPORT and RESPONSE, such as
     * INFORM, it returns the same PDU as a noError RESPONSE.
     */
    synchronized public void processPdu(CommandResponderEvent cmdRespEvent) {
        if (debug_Active) System.out.println("Received PDU...");

        String specificTrap = "";
        String talbenoTrapNumber = "";
        PDU pdu = cmdRespEvent.getPDU();

        String data_enterprise = "(...enterprise...)";
        String data_agentAddr = "(...agentAddr...)";
        // 6 is the generic code for enterprise-specific traps; a v2c or v3 trap whose trap OID is
        // not one of the six standard ones keeps this value.
        int data_genericTrap = 6;
        int data_specificTrap = 0;
        long data_timeStamp = 0L;
        int data_talbenoTrapNumber = 0;
        // For v1 and v2c messages the security name is the community string; here it is only
        // printed.
        String community = new String(cmdRespEvent.getSecurityName());
        if (debug_Active) System.out.println("Community of trap received: '" + community + "'");

        // A v1 trap PDU carries enterprise, agent address, generic and specific codes and
        // timestamp as fields, so they are read directly. The agent address is the one inside the
        // PDU, not the sender's address.
        if (pdu.getType() == PDU.V1TRAP) {
            if (debug_Active) System.out.println("===== SNMP 1 TRAP RECEIVED ====");
            PDUv1 pduV1 = (PDUv1) pdu;

            if (debug_Active) System.out.println(">>> RAW:" + cmdRespEvent.toString());

            data_agentAddr = pduV1.getAgentAddress().toString();
            if (debug_Active) System.out.println("agentAddress: " + pduV1.getAgentAddress().toString());

            data_enterprise = pduV1.getEnterprise().toString();
            if (debug_Active) System.out.println("enterprise: " + pduV1.getEnterprise().toString());

            // Stored exactly as getTimestamp returns it, without the seconds conversion applied to
            // the v2c/v3 sysUpTime below.
            data_timeStamp = pduV1.getTimestamp();
            if (debug_Active) System.out.println("timeStamp: " + String.valueOf(pduV1.getTimestamp()));

            data_genericTrap = pduV1.getGenericTrap();
            if (debug_Active) System.out.println("genericTrap: " + String.valueOf(pduV1.getGenericTrap()));

            data_specificTrap = pduV1.getSpecificTrap();
            specificTrap = String.valueOf(data_specificTrap);
            if (debug_Active) System.out.println("specificTrap: " + String.valueOf(data_specificTrap));

            if (debug_Active) System.out.println("errorStatus -------------------------------------------------");
            if (debug_Active) System.out.println("errorIndex -------------------------------------------------");
            if (debug_Active) System.out.println("requestID -------------------------------------------------");

            if (debug_Active) System.out.println("snmpVersion: " + String.valueOf(PDU.V1TRAP));
            if (debug_Active) System.out.println("communityString: " + new String(cmdRespEvent.getSecurityName()));

        } else if (pdu.getType() == PDU.TRAP) {
            {//################################# Extract Values in variablebinding and process
                // v2c and v3 traps carry the same facts as varbinds: the trap OID varbind sets the
                // generic and specific codes, and sysUpTime sets the timestamp. A later matching
                // varbind overwrites what an earlier one set.
                for (Iterator it6 = pdu.getVariableBindings().iterator(); it6.hasNext(); ) {
                    VariableBinding vb = (VariableBinding) it6.next();
                    String sTrap_OID = vb.getOid().toString();
                    String sTrap_Value = vb.getVariable().toString();

                    //name: the OID of the trap sent
                    if (sTrap_OID.startsWith(SnmpConstants.snmpTraps.toString()) || sTrap_OID.startsWith(SnmpConstants.snmpTrapOID.toString())) {
                        if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.1")) { //coldStart
                            data_genericTrap = 0;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.2")) { //warmStart 
                            data_genericTrap = 1;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.3")) { //linkDown
                            data_genericTrap = 2;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.4")) { //linkUp
                            data_genericTrap = 3;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.5")) { //authenticationFailure
                            data_genericTrap = 4;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.6")) { //egpNeighborLoss
                            data_genericTrap = 5;
                            data_specificTrap = 0;
                        } else { //all other numbers
                            //enterpriseSpecific: the last component is the specific trap,
                            //the rest is the enterprise OID
                            //    eg. 1.3.6.1.4.1.5491.1.6.6.1.1.4
                            String[] sTrap_Value_Split = sTrap_Value.split("\\.");
                            // Example: the value 1.3.6.1.2.1.33.2.3 has '3' as its last part, so
                            // the specific code is 3 and generic stays 6. A non-numeric last part
                            // makes parseInt throw, and nothing in processPdu catches it.
                            specificTrap = sTrap_Value_Split[sTrap_Value_Split.length - 1];
                            data_specificTrap = Integer.parseInt(specificTrap);

                            // Dropping length(specificTrap)+1 characters also removes the dot. For
                            // the 18-character value above, 18-1-1 keeps 16 characters, giving
                            // 1.3.6.1.2.1.33.2, which equals RFC1628_SNMPID.
                            data_enterprise = sTrap_Value.substring(0, sTrap_Value.length() - specificTrap.length() - 1);
                        }
                    }

                    // Exact match, so only the varbind whose OID equals the sysUpTime constant
                    // sets the timestamp.
                    if (sTrap_OID.equals(SnmpConstants.sysUpTime.toString())) {
                        try {
                            // TimeTicks count hundredths of a second, so toMilliseconds()/1000
                            // gives seconds, rounded afterwards. Example: 12345 ticks becomes
                            // 123450 ms, then 123.45, then 123. A sysUpTime value that is not
                            // TimeTicks fails the cast; the error is printed and the timestamp
                            // keeps its previous value.
                            Double timeStampDouble = new Double(1d * ((TimeTicks) vb.getVariable()).toMilliseconds() / 1000d);
                            data_timeStamp = java.lang.Math.round(timeStampDouble.doubleValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (debug_Active) System.out.println("===== SNMP 2/3 TRAP RECEIVED ====");
                if (debug_Active) System.out.println(">>> RAW:" + cmdRespEvent.toString());

                // v2c and v3 traps have no agent-address field, so the UDP sender's address is
                // used instead. The cast relies on listen() having set up a UDP transport.
                UdpAddress udpHostAddress = (UdpAddress) cmdRespEvent.getPeerAddress();
                data_agentAddr = udpHostAddress.getInetAddress().getHostAddress();
                if (debug_Active) System.out.println("agentAddress: " + data_agentAddr);

                if (debug_Active) System.out.println("enterprise: " + data_enterprise);
                if (debug_Active) System.out.println("timeStamp: " + data_timeStamp);
                if (debug_Active) System.out.println("genericTrap: " + data_genericTrap);
                if (debug_Active) System.out.println("specificTrap: " + data_specificTrap);

                if (debug_Active) System.out.println("errorStatus " + String.valueOf(pdu.getErrorStatus()));
                if (debug_Active) System.out.println("errorIndex " + String.valueOf(pdu.getErrorIndex()));
                if (debug_Active) System.out.println("requestID " + String.valueOf(pdu.getRequestID()));

                if (debug_Active) System.out.println("snmpVersion " + String.valueOf(PDU.TRAP));
                if (debug_Active) System.out.println("communityString " + new String(cmdRespEvent.getSecurityName()));
            }
        } else if (pdu.getType() == PDU.INFORM) {
            {//################################# Extract Values in variablebinding and process
                // Informs are parsed exactly like the v2c/v3 traps above. The difference comes at
                // the end: INFORM is not in the no-reply list, so a RESPONSE is sent back to the
                // sender.
                for (Iterator it6 = pdu.getVariableBindings().iterator(); it6.hasNext(); ) {
                    VariableBinding vb = (VariableBinding) it6.next();
                    String sTrap_OID = vb.getOid().toString();
                    String sTrap_Value = vb.getVariable().toString();

                    //name: the OID of the trap sent
                    if (sTrap_OID.startsWith(SnmpConstants.snmpTraps.toString()) || sTrap_OID.startsWith(SnmpConstants.snmpTrapOID.toString())) {
                        if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.1")) { //coldStart
                            data_genericTrap = 0;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.2")) { //warmStart 
                            data_genericTrap = 1;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.3")) { //linkDown
                            data_genericTrap = 2;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.4")) { //linkUp
                            data_genericTrap = 3;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.5")) { //authenticationFailure
                            data_genericTrap = 4;
                            data_specificTrap = 0;
                        } else if (sTrap_Value.equals("1.3.6.1.6.3.1.1.5.6")) { //egpNeighborLoss
                            data_genericTrap = 5;
                            data_specificTrap = 0;
                        } else { //all other numbers
                            //enterpriseSpecific: the last component is the specific trap,
                            //the rest is the enterprise OID
                            //    eg. 1.3.6.1.4.1.5491.1.6.6.1.1.4
                            String[] sTrap_Value_Split = sTrap_Value.split("\\.");
                            specificTrap = sTrap_Value_Split[sTrap_Value_Split.length - 1];
                            data_specificTrap = Integer.parseInt(specificTrap);

                            data_enterprise = sTrap_Value.substring(0, sTrap_Value.length() - specificTrap.length() - 1);
                        }
                    }

                    if (sTrap_OID.equals(SnmpConstants.sysUpTime.toString())) {
                        try {
                            Double timeStampDouble = new Double(1d * ((TimeTicks) vb.getVariable()).toMilliseconds() / 1000d);
                            data_timeStamp = java.lang.Math.round(timeStampDouble.doubleValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (debug_Active) System.out.println("===== SNMP 2/3 INFORM RECEIVED ====");
                UdpAddress udpHostAddress = (UdpAddress) cmdRespEvent.getPeerAddress();
                data_agentAddr = udpHostAddress.getInetAddress().getHostAddress();
                if (debug_Active) System.out.println("agentAddress: " + data_agentAddr);

                if (debug_Active) System.out.println("enterprise: " + data_enterprise);
                if (debug_Active) System.out.println("timeStamp: " + data_timeStamp);
                if (debug_Active) System.out.println("genericTrap: " + data_genericTrap);
                if (debug_Active) System.out.println("specificTrap: " + data_specificTrap);

                if (debug_Active) System.out.println("errorStatus " + String.valueOf(pdu.getErrorStatus()));
                if (debug_Active) System.out.println("errorIndex " + String.valueOf(pdu.getErrorIndex()));
                if (debug_Active) System.out.println("requestID " + String.valueOf(pdu.getRequestID()));

                if (debug_Active) System.out.println("snmpVersion " + String.valueOf(PDU.TRAP)); //not the actual version of the inform
                if (debug_Active) System.out.println("communityString " + new String(cmdRespEvent.getSecurityName()));
            }
        } else { //any other PDU type
            if (debug_Active) System.out.println("===== SNMP OTHER TRAP RECEIVED ====");
            if (debug_Active) System.out.println("pdu.getType: " + pdu.getType());
        }

        if (pdu != null) {
            if (debug_Active) System.out.println("Trap Type = " + pdu.getType());
            if (debug_Active) System.out.println("Variable Bindings = " + pdu.getVariableBindings());

            {//########## extract the talbeno trap number from the VariableBindings
                // Scans every varbind, whatever the PDU type, for the two alarm-description OIDs
                // and takes the last component of that varbind's value as the trap number. For a
                // value ending in '.4' the number is 4; with no such varbind it stays 0.
                for (Iterator it = pdu.getVariableBindings().iterator(); it.hasNext(); ) {
                    VariableBinding vb = (VariableBinding) it.next();
                    String sTrap_OID = vb.getOid().toString();
                    String sTrap_Value = vb.getVariable().toString();
                    if (debug_Active) System.out.println(sTrap_OID + " __" + getVariableBindingGetSyntax(vb) + "__ " + sTrap_Value);
                    if (sTrap_OID.toString().equals("1.3.6.1.4.1.5491.10.1.6.2.1.2") || sTrap_OID.toString().equals("1.3.6.1.2.1.33.1.6.2.1.2")) { //alarm description OIDs
                        //the last component of the value is the trap number
                        //    eg. 1.3.6.1.4.1.5491.1.6.6.1.1.4
                        String[] sTrap_Value_Split = sTrap_Value.split("\\.");
                        talbenoTrapNumber = sTrap_Value_Split[sTrap_Value_Split.length - 1];
                        // Parsed the same way as the specific code above: a non-numeric last
                        // component throws NumberFormatException out of processPdu before any
                        // routing.
                        data_talbenoTrapNumber = Integer.parseInt(talbenoTrapNumber);
                    }
                }
            }

            if (debug_Active) System.out.println("===[ Dati TRAP ] ======================");
            if (debug_Active) System.out.println("enterprise: " + data_enterprise);
            if (debug_Active) System.out.println("agentAddr: " + data_agentAddr);
            if (debug_Active) System.out.println("genericTrap: " + data_genericTrap);
            if (debug_Active) System.out.println("specificTrap: " + data_specificTrap);
            if (debug_Active) System.out.println("timeStamp: " + data_timeStamp);
            if (debug_Active) System.out.println("talbenoTrapNumber: " + data_talbenoTrapNumber);
            if (debug_Active) System.out.println("=======================================");

            if (debug_Active)
                System.err.println(getTrapDescriptionbyValues(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));

            {
                // A fresh iterator over the same varbinds, because the loops above have used up
                // their own iterators.
                processSnmpTrapGeneric(pdu.getVariableBindings().iterator(), data_enterprise, data_agentAddr, data_genericTrap, data_specificTrap, data_talbenoTrapNumber, data_timeStamp);
            }

            int pduType = pdu.getType();
            // TRAP, V1TRAP, REPORT and RESPONSE get no reply. Every other type, INFORM included,
            // is acknowledged by sending back the received PDU with its type changed.
            if (pduType != PDU.TRAP && pduType != PDU.V1TRAP && pduType != PDU.REPORT && pduType != PDU.RESPONSE) {
                //answer with a response PDU without error
                pdu.setErrorIndex(0);
                // The received PDU object is changed in place and sent back, so its request ID and
                // varbinds return to the sender unchanged.
                pdu.setErrorStatus(PDU.noError);
                pdu.setType(PDU.RESPONSE);
                StatusInformation statusInformation = new StatusInformation();
                // The state reference ties the reply to the received message, so the dispatcher
                // sends it to the same peer using the same message processing and security
                // settings.
                StateReference ref = cmdRespEvent.getStateReference();
                try {
                    if (debug_Active) System.out.println(cmdRespEvent.getPDU());
                    cmdRespEvent.getMessageDispatcher().returnResponsePdu(
                            cmdRespEvent.getMessageProcessingModel(),
                            cmdRespEvent.getSecurityModel(),
                            cmdRespEvent.getSecurityName(),
                            cmdRespEvent.getSecurityLevel(),
                            pdu,
                            cmdRespEvent.getMaxSizeResponsePDU(),
                            ref, statusInformation);
                } catch (MessageException ex) {
                    if (debug_Active) System.err.println("Error while sending response: " + ex.getMessage());
                    // A failure to send is only logged through SNMP4J's logger under the
                    // SnmpRequest class; the trap itself has already been processed.
                    LogFactory.getLogger(SnmpRequest.class).error(ex);
                }
            } else {
                if (debug_Active) System.out.println("Ricevuto pduType=" + pduType);
            }

        } else {
            if (debug_Active) System.out.println("Ricevuta PDU null...");
        }
    }

    /**
     * Routes a trap that processPdu has already reduced. Generic codes 0 to 5 give a log line and
     * a generic message, then return; any other code is routed by enterprise OID. The caller
     * passes a fresh iterator over the varbinds, which is scanned here for three battery values.
     */
    synchronized public void processSnmpTrapGeneric(Iterator iteratorOfVariableBindings, String data_enterprise, String data_agentAddr, int data_genericTrap, int data_specificTrap, int data_talbenoTrapNumber, long data_timestamp) {
        String enterprise = data_enterprise;
        String agentAddr = data_agentAddr;
        int genericTrap = data_genericTrap;
        int specificTrap = data_specificTrap;
        long timeStamp = data_timestamp;

        // Every trap first gets a line with the current date and time passed to g.log, before any
        // routing.
        g.log(DateFormat.getDateTimeInstance().format(new Date()));

        //################## DEBUG ###########################
        if (debug_Active) System.out.println("--=[ processSnmpTrapGeneric() ] =-------");
        if (debug_Active) System.out.println("enterprise: " + data_enterprise);
        if (debug_Active) System.out.println("agentAddr: " + data_agentAddr);
        if (debug_Active) System.out.println("genericTrap: " + data_genericTrap);
        if (debug_Active) System.out.println("specificTrap: " + data_specificTrap);
        if (debug_Active) System.out.println("talbenoTrapNumber: " + data_talbenoTrapNumber);
        if (debug_Active) System.out.println("----------------------------------------");
        //################## DEBUG ###########################


        int val_psEstimatedMinutesRemaining = 0;
        int val_upsSecondsOnBattery = 0;
        int val_upsConfigLowBattTime = 0;
        while (iteratorOfVariableBindings.hasNext()) {
            VariableBinding vb = (VariableBinding) iteratorOfVariableBindings.next();
            String sTrap_OID = vb.getOid().toString();
            String sTrap_Value = vb.getVariable().toString();
            if (debug_Active) System.out.println(sTrap_OID + " __" + getVariableBindingGetSyntax(vb) + "__ " + sTrap_Value);

            if (sTrap_OID.toString().equals("1.3.6.1.2.1.33.1.2.3.0")) { // psEstimatedMinutesRemaining
                val_psEstimatedMinutesRemaining = Integer.parseInt(sTrap_Value);
            } else if (sTrap_OID.toString().equals("1.3.6.1.2.1.33.1.2.2.0")) { // upsSecondsOnBattery
                val_upsSecondsOnBattery = Integer.parseInt(sTrap_Value);
            } else if (sTrap_OID.toString().equals("1.3.6.1.2.1.33.1.9.7.0")) { // upsConfigLowBattTime
                val_upsConfigLowBattTime = Integer.parseInt(sTrap_Value);
            }


        }
        // Standard traps 0 to 5 use bundle keys trap8 to trap13 in the same order and ignore the
        // enterprise, so for example generic 2 logs trap10.
        switch (genericTrap) {
            case 0:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap8") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                // The label comes from getTrapDescriptionbyValues_ForUser, for example 'Cold
                // Start' for generic 0.
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            case 1:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap9") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            case 2:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap10") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            case 3:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap11") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            case 4:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap12") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            case 5:
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap13") + " " + agentAddr);
                if (debug_TrapAlarms)
                    System.out.println("@#@# new TRAP 'Trap Generic' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                return;
            // Reached for generic 6 and for any code outside 0 to 6.
            default:
                // These two enterprises get only the trap14 log line and no alarm handling.
                if (enterprise.equals(UPSMAN_SNMPID) || enterprise.equals(UPSMAN_SNMPID1)) {
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap14") + " " + agentAddr + ".");
                    return;
                } else if (enterprise.equals(RFC1628_SNMPID) ||
                        enterprise.equals(IRMS_MIB) ||
                        enterprise.equals(SENSOR_MIB)) {
                    if (debug_TrapAlarms) System.out.println("@#@# new TRAP 'Trap Specific' from " + agentAddr + ": " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                    // The detail lines show the values as received; the specific code and
                    // timestamp are not converted.
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap16"));
                    g.log("enterprise:" + enterprise);
                    g.log("agent: " + agentAddr);
                    g.log("generic: " + genericTrap);
                    g.log("specific: " + specificTrap);
                    g.log("timestamp: " + timeStamp);

                    try {
                        // sev ends as 6 on every path and is passed to updateIcons as the new
                        // status of the agent's nodes.
                        int sev = 0;
                        if (enterprise.equals(SENSOR_MIB)) { // sensor
                            sev = 6;
                            System.out.println("=====================");
                            System.out.println("|                   |");
                            System.out.println("|                   |");
                            System.out.println("|      SENSORS      |");
                            System.out.println("|                   |");
                            System.out.println("|                   |");
                            System.out.println("=====================");
                            // All tree nodes found for the agent are updated before any message is
                            // built.
                            updateIcons(InetAddress.getByName(agentAddr), sev);
                            if (data_specificTrap == 3) {
                                if (debug_TrapAlarms)
                                    System.out.println("@#@# TRAP [SENSOR] -> message(...) // +ADD+");
                                // The trap number indexes ActionHandler.alarms directly. An
                                // out-of-range number throws before the return below; the catch
                                // prints it and control continues to the specificTrap switch.
                                UPSnmp.message(agentAddr, ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + agentAddr + ":\n" + ActionHandler.alarms[data_talbenoTrapNumber]);
                            } else if (data_specificTrap == 4) {
                                if (debug_TrapAlarms)
                                    System.out.println("@#@# TRAP [SENSOR] -> message(..) // -REMOVE-");
                                UPSnmp.message(agentAddr, ResourceBundle.getBundle("i18n/ManagerBundle").getString("receivedtrap") + " " + agentAddr + ":\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent") + " " + ActionHandler.alarms[data_talbenoTrapNumber]);
                            }
                            return;
                        } else {
                            // getSelected takes the first tree node found for the agent. If none
                            // exists it throws; the catch prints the error and the specificTrap
                            // switch still runs. Nodes whose objectType is 12 get the alarm add
                            // and remove calls in this branch.
                            if (getSelected(InetAddress.getByName(agentAddr)).objectType == 12) {
                                sev = 6;
                                System.out.println("=====================");
                                System.out.println("|                   |");
                                System.out.println("|                   |");
                                System.out.println("|        IRMS       |");
                                System.out.println("|                   |");
                                System.out.println("|                   |");
                                System.out.println("=====================");
                                updateIcons(InetAddress.getByName(agentAddr), sev);
                                if (data_specificTrap == 3) {
                                    if (debug_TrapAlarms)
                                        System.out.println("@#@# TRAP [IRMS] -> alarmEntryAdded(...) // +ADD+");
                                    g.alarmEntryAdded(agentAddr, getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                                } else if (data_specificTrap == 4) {
                                    if (debug_TrapAlarms)
                                        System.out.println("@#@# TRAP [IRMS] -> alarmEntryRemoved(...) // -REMOVE-");
                                    g.alarmEntryRemoved(agentAddr, getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                                }
                            } else {
                                sev = 6;
                                if (debug_TrapAlarms) {
                                    System.out.println("=====================");
                                    System.out.println("|                   |");
                                    System.out.println("|                   |");
                                    System.out.println("|       ALTRO       |");
                                    System.out.println("|                   |");
                                    System.out.println("|                   |");
                                    System.out.println("=====================");
                                    System.out.println("@#@# TRAP [ALTRO] -> /");
                                }
                            }
                        }
                        // Reached by RFC1628_SNMPID and IRMS_MIB traps that did not throw above;
                        // every node of the agent gets status sev.
                        updateIcons(InetAddress.getByName(agentAddr), sev);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (debug_TrapAlarms)
                        System.out.println("@#@# TRAP RECEIVED: data_genericTrap=" + data_genericTrap + " / data_specificTrap=" + data_specificTrap + " / data_talbenoTrapNumber=" + data_talbenoTrapNumber + " / descr=" + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                    // Specific codes 0 to 4 lead to GUI calls; any other code ends with only the
                    // log lines above.
                    switch (specificTrap) {
                        case 0:
                            g.trapMessageStep1(agentAddr, "Trap Generic", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            break;
                        case 1:
                            // The three battery values come from the varbind scan at the top of
                            // this method and are 0 when the trap did not carry them.
                            g.log("Estimated min. remaining: " + val_psEstimatedMinutesRemaining);
                            g.log("Seconds on battery: " + val_upsSecondsOnBattery);
                            g.log("Config Low Batt Time" + val_upsConfigLowBattTime);
                            g.onBattery(agentAddr, val_psEstimatedMinutesRemaining, val_upsSecondsOnBattery);
                            // Example: 90 seconds on battery and 12 minutes remaining give 'On
                            // Battery (for 90 sec.) remaining autonomy: 12 min.)' as the message
                            // text.
                            g.trapMessageStep1(agentAddr, "Trap On Battery", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber) + " (for " + val_upsSecondsOnBattery + " sec.) remaining autonomy: " + val_psEstimatedMinutesRemaining + " min.)");
                            break;
                        case 2:
                            g.testCompleted(agentAddr);
                            g.trapMessageStep1(agentAddr, "Trap TEST", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            break;
                        case 3:
                            if (debug_TrapAlarms)
                                System.out.println("alarmEntryAdded: [" + data_genericTrap + "," + data_specificTrap + "," + data_talbenoTrapNumber + "]: " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            if (debug_TrapAlarms)
                                System.out.println("@#@# TRAP [specificTrap=3] -> alarmEntryAdded(...) // +ADD+");
                            // Add and remove traps (codes 3 and 4) produce the same label text, so
                            // the GUI call and the 'Trap ADD' or 'Trap REMOVED' title tell them
                            // apart.
                            g.alarmEntryAdded(agentAddr, getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            g.trapMessageStep1(agentAddr, "Trap ADD", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            break;
                        case 4:
                            if (debug_TrapAlarms)
                                System.out.println("alarmEntryRemoved: [" + data_genericTrap + "," + data_specificTrap + "," + data_talbenoTrapNumber + "]: " + getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            if (debug_TrapAlarms)
                                System.out.println("@#@# TRAP [specificTrap=4] -> alarmEntryRemoved(...) // -REMOVE-");
                            g.alarmEntryRemoved(agentAddr, getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            g.trapMessageStep1(agentAddr, "Trap REMOVED", getTrapDescriptionbyValues_ForUser(data_genericTrap, data_specificTrap, data_talbenoTrapNumber));
                            break;
                    }
                } else {
                    // Any enterprise not listed, including the placeholder text kept for non-trap
                    // PDUs, is only logged together with its value.
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap15") + " " + agentAddr + ", " + enterprise + ".");
                    return;
                }
        }
    }

    /**
     * Builds the user-facing label. Generic 0 to 5 name the standard trap; generic 6 with specific
     * 1 or 2 names the UPS event; specific 3 or 4 looks the trap number up in a table covering 1
     * to 24. (6,3,7) and (6,4,7) both give 'Output bad'. Any other combination gives 'Unknwn
     * (generic=…,specific=…,TrapNumber=…)'.
     */
    private String getTrapDescriptionbyValues_ForUser(int data_genericTrap, int data_specificTrap, int data_talbenoTrapNumber) {
        String outTrapDescription = "Alarm Uknonwn";

        switch (data_genericTrap) {
            case 0:
                outTrapDescription = "Cold Start";
                break;
            case 1:
                outTrapDescription = "Warm Start";
                break;
            case 2:
                outTrapDescription = "Link down";
                break;
            case 3:
                outTrapDescription = "Link up";
                if (debug_Active) System.err.println("Link up");
                break;
            case 4:
                outTrapDescription = "Authentication failure";
                break;
            case 5:
                outTrapDescription = "EGP Neighbor loss";
                break;
            case 6:
                //UPS alarms
                switch (data_specificTrap) {
                    case 1:
                        outTrapDescription = "On Battery";
                        return outTrapDescription;
                    case 2:
                        outTrapDescription = "Test Completed";
                        return outTrapDescription;
                    case 3:
                    case 4:
                        //UPS alarms
                        String trapOperation = "";
                        String trapOperationExtra = "";
                        String talbenoTrapDescription = "";
                        if (data_specificTrap == 3) {
                            trapOperation = "TRAP + ";
                            trapOperationExtra = "";
                        }
                        if (data_specificTrap == 4) {
                            trapOperation = "TRAP - ";
                            trapOperationExtra = " [NO MORE ACTIVE]";
                        }
                        switch (data_talbenoTrapNumber) {
                            case 1:
                                talbenoTrapDescription = "Battery bad";
                                break;
                            case 2:
                                talbenoTrapDescription = "On Battery";
                                break;
                            case 3:
                                talbenoTrapDescription = "Low battery";
                                break;
                            case 4:
                                talbenoTrapDescription = "Depleted battery";
                                break;
                            case 5:
                                talbenoTrapDescription = "Temperature bad";
                                break;
                            case 6:
                                talbenoTrapDescription = "Input bad";
                                break;
                            case 7:
                                talbenoTrapDescription = "Output bad";
                                break;
                            case 8:
                                talbenoTrapDescription = "Output overload";
                                break;
                            case 9:
                                talbenoTrapDescription = "On bypass";
                                break;
                            case 10:
                                talbenoTrapDescription = "Bypass bad";
                                break;
                            case 11:
                                talbenoTrapDescription = "Output off as request";
                                break;
                            case 12:
                                talbenoTrapDescription = "Ups off as request";
                                break;
                            case 13:
                                talbenoTrapDescription = "Charger failed";
                                break;
                            case 14:
                                talbenoTrapDescription = "Ups output off";
                                break;
                            case 15:
                                talbenoTrapDescription = "Ups system off";
                                break;
                            case 16:
                                talbenoTrapDescription = "Fan failure";
                                break;
                            case 17:
                                talbenoTrapDescription = "Fuse failure";
                                break;
                            case 18:
                                talbenoTrapDescription = "General fault";
                                break;
                            case 19:
                                talbenoTrapDescription = "General alarm OR Test fail";
                                break;
                            case 20:
                                talbenoTrapDescription = "Communication lost";
                                break;
                            case 21:
                                talbenoTrapDescription = "Awaiting power";
                                break;
                            case 22:
                                talbenoTrapDescription = "Shutdown pending";
                                break;
                            case 23:
                                talbenoTrapDescription = "Shutdown imminent";
                                break;
                            case 24:
                                talbenoTrapDescription = "Test in progress";
                                break;
                            // An unknown trap number leaves the table text empty, so the string
                            // set here is the one returned below.
                            default:
                                outTrapDescription = "Unknwn (generic=" + data_genericTrap + ",specific=" + data_specificTrap + ",TrapNumber=" + data_talbenoTrapNumber + ")";
                                break;
                        }
                        // Only a number found in the table replaces the initial or unknown text.
                        if (!talbenoTrapDescription.equals("")) {
                            outTrapDescription = talbenoTrapDescription;
                        }
                        return outTrapDescription;
                    default:
                        outTrapDescription = "Unknwn (generic=" + data_genericTrap + ",specific=" + data_specificTrap + ",TrapNumber=" + data_talbenoTrapNumber + ")";
                        return outTrapDescription;
                }
            default:
                outTrapDescription = "Unknwn (generic=" + data_genericTrap + ",specific=" + data_specificTrap + ",TrapNumber=" + data_talbenoTrapNumber + ")";
        }
        return outTrapDescription;
    }

    /**
     * Debug version of the label, printed to stderr by processPdu. It adds a category prefix and,
     * for specific 3 or 4, the sign and the number. (6,3,7) gives 'TRAP [Talbeno Specific] =====>
     * TRAP + 7 (Output bad) ' and (6,4,7) gives '... TRAP - 7 (Output bad)  [NO MORE ACTIVE]'.
     */
    private String getTrapDescriptionbyValues(int data_genericTrap, int data_specificTrap, int data_talbenoTrapNumber) {
        String outTrapDescription = "TRAP [Uknonwn]";

        switch (data_genericTrap) {
            case 0:
                outTrapDescription = "TRAP [Standard] =====> Cold Start";
                break;
            case 1:
                outTrapDescription = "TRAP [Standard] =====> Warm Start";
                break;
            case 2:
                outTrapDescription = "TRAP [Standard] =====> Link down";
                break;
            case 3:
                if (debug_Active) System.err.println("TRAP [Standard] =====> Link up");
                break;
            case 4:
                outTrapDescription = "TRAP [Standard] =====> Authentication failure";
                break;
            case 5:
                outTrapDescription = "TRAP [Standard] =====> EGP Neighbor loss";
                break;
            case 6:
                //UPS alarms
                switch (data_specificTrap) {
                    case 1:
                        outTrapDescription = "TRAP [Enterprise Specific] =====> On Battery";
                        return outTrapDescription;
                    case 2:
                        outTrapDescription = "TRAP [Enterprise Specific] =====> Test Completed";
                        return outTrapDescription;
                    case 3:
                    case 4:
                        //UPS alarms
                        String trapOperation = " TRAP _ ";
                        String trapOperationExtra = "";
                        String talbenoTrapDescription = "";
                        if (data_specificTrap == 3) {
                            trapOperation = "TRAP + ";
                            trapOperationExtra = "";
                        }
                        if (data_specificTrap == 4) {
                            trapOperation = "TRAP - ";
                            trapOperationExtra = " [NO MORE ACTIVE]";
                        }
                        switch (data_talbenoTrapNumber) {
                            case 1:
                                talbenoTrapDescription = "Battery bad";
                                break;
                            case 2:
                                talbenoTrapDescription = "On Battery";
                                break;
                            case 3:
                                talbenoTrapDescription = "Low battery";
                                break;
                            case 4:
                                talbenoTrapDescription = "Depleted battery";
                                break;
                            case 5:
                                talbenoTrapDescription = "Temperature bad";
                                break;
                            case 6:
                                talbenoTrapDescription = "Input bad";
                                break;
                            case 7:
                                talbenoTrapDescription = "Output bad";
                                break;
                            case 8:
                                talbenoTrapDescription = "Output overload";
                                break;
                            case 9:
                                talbenoTrapDescription = "On bypass";
                                break;
                            case 10:
                                talbenoTrapDescription = "Bypass bad";
                                break;
                            case 11:
                                talbenoTrapDescription = "Output off as request";
                                break;
                            case 12:
                                talbenoTrapDescription = "Ups off as request";
                                break;
                            case 13:
                                talbenoTrapDescription = "Charger failed";
                                break;
                            case 14:
                                talbenoTrapDescription = "Ups output off";
                                break;
                            case 15:
                                talbenoTrapDescription = "Ups system off";
                                break;
                            case 16:
                                talbenoTrapDescription = "Fan failure";
                                break;
                            case 17:
                                talbenoTrapDescription = "Fuse failure";
                                break;
                            case 18:
                                talbenoTrapDescription = "General fault";
                                break;
                            case 19:
                                talbenoTrapDescription = "General alarm OR Test fail";
                                break;
                            case 20:
                                talbenoTrapDescription = "Communication lost";
                                break;
                            case 21:
                                talbenoTrapDescription = "Awaiting power";
                                break;
                            case 22:
                                talbenoTrapDescription = "Shutdown pending";
                                break;
                            case 23:
                                talbenoTrapDescription = "Shutdown imminent";
                                break;
                            case 24:
                                talbenoTrapDescription = "Test in progress";
                                break;
                            default:
                                outTrapDescription = "TRAP [Talbeno Specific] =====> UNKNOWN (genericTrap=" + data_genericTrap + ",specificTrap=" + data_specificTrap + ",talbenoTrapNumber=" + data_talbenoTrapNumber + ")";
                                break;
                        }
                        if (!talbenoTrapDescription.equals("")) {
                            // The text is built from the sign, the number, the table name and the
                            // suffix; two spaces appear before the bracket for code 4 because the
                            // closing ') ' is followed by ' [NO MORE ACTIVE]'.
                            outTrapDescription = "TRAP [Talbeno Specific] =====> " + trapOperation + data_talbenoTrapNumber + " (" + talbenoTrapDescription + ") " + trapOperationExtra;
                        }
                        return outTrapDescription;
                    default:
                        outTrapDescription = "TRAP [Specific] =====> UNKNOWN (genericTrap=" + data_genericTrap + ",specificTrap=" + data_specificTrap + ",talbenoTrapNumber=" + data_talbenoTrapNumber + ")";
                        return outTrapDescription;
                }
            default:
                outTrapDescription = "TRAP [Standard] =====> UNKNOWN (genericTrap=" + data_genericTrap + ",specificTrap=" + data_specificTrap + ",talbenoTrapNumber=" + data_talbenoTrapNumber + ")";

        }
        return outTrapDescription;
    }
//#######################################################################################################################
//#######################################################################################################################

    private static OID getAuthMethod(final String authMethod) {
        // Maps a profile's authentication name to the SNMP4J protocol OID. 'None' and any name not
        // listed give null, names must match case exactly, and a null name makes the String switch
        // throw NullPointerException.
        switch (authMethod) {
            case "None":
                return null;
            case "MD5":
                return AuthMD5.ID;
            case "SHA":
                return AuthSHA.ID;
        }
        return null;
    }

    /**
     * Same mapping for privacy names: 'AES128' gives PrivAES128.ID while 'aes128' gives null, and
     * a null name throws NullPointerException from the switch.
     */
    private static OID getPrivMethod(final String privMethod) {
        switch (privMethod) {
            case "None":
                return null;
            case "DES":
                return PrivDES.ID;
            case "3DES":
                return Priv3DES.ID;
            case "AES128":
                return PrivAES128.ID;
            case "AES192":
                return PrivAES192.ID;
            case "AES256":
                return PrivAES256.ID;
        }
        return null;
    }

    /**
     * Turns the varbind's SMI syntax code into a short label, used only in the debug lines that
     * list varbinds. Any code without a case gives '<UNKNOWN>'.
     */
    private static String getVariableBindingGetSyntax(VariableBinding iSintaxValue) {
        String typePDU;

        switch (iSintaxValue.getVariable().getSyntax()) {
            case SMIConstants.SYNTAX_INTEGER:
                typePDU = "INTEGER";
                break;
            case SMIConstants.SYNTAX_COUNTER32:
                typePDU = "Counter32";
                break;
            case SMIConstants.SYNTAX_OCTET_STRING:
                typePDU = "STRING";
                break;
            case SMIConstants.SYNTAX_TIMETICKS:
                typePDU = "Timeticks";
                break;
            case SMIConstants.SYNTAX_NULL:
                typePDU = "NULL";
                break;
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                typePDU = "OID";
                break;
            case SMIConstants.SYNTAX_OPAQUE:
                typePDU = "OPAQUE";
                break;
            case SMIConstants.SYNTAX_IPADDRESS:
                typePDU = "IpAddress";
                break;
            case SMIConstants.SYNTAX_GAUGE32:
                typePDU = "Gauge32";
                break;
            case SMIConstants.SYNTAX_COUNTER64:
                typePDU = "COUNTER64";
                break;
            case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
                typePDU = "EXCEPTION_NO_SUCH_OBJECT";
                break;
            case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
                typePDU = "EXCEPTION_NO_SUCH_INSTANCE";
                break;
            case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
                typePDU = "EXCEPTION_END_OF_MIB_VIEW";
                break;
            default:
                typePDU = "<UNKNOWN>";
        }
        return typePDU;
    }

    // first site-local address of any network interface, without the leading "/"
    private static String getLocalAddress() {

        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                Iterator it = current.getInterfaceAddresses().iterator();
                while (it.hasNext()) {
                    InterfaceAddress iInterfaceAddress = (InterfaceAddress) it.next();
                    if (debug_Active)
                        System.out.println(">>>>> " + iInterfaceAddress.getAddress().toString() + "   --- Local: " + iInterfaceAddress.getAddress().isSiteLocalAddress());
                    if (iInterfaceAddress.getAddress().isSiteLocalAddress()) {
                        return iInterfaceAddress.getAddress().toString().replace("/", "");
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returns null when no site-local address exists or the interface list cannot be read.
        return null;
    }

    /**
     * Updates the sensor alarm state of the agent's first tree node from a sensor trap. A manager
     * alarm is raised or removed only when the matching boolean flag changes, so repeated traps
     * give one alarm. Returns 3 while the node reports any sensor alarm, otherwise 1.
     */
    private int severitySensor(InetAddress agentAddr, Vector<Varbind> varbinds, int specificTrap) {
        // controlla severità degli allarmi e ritorna come deve essere aggiornata la veste grafica
        int risp = 1;

        // The first varbind numbers sensors from 1, while sensorAlarmActive rows start at 0, so
        // the value 2 selects row 1. An empty vector makes firstElement throw.
        int sensorID = varbinds.firstElement().value.getInt() - 1;

        if (debug_Active) System.out.println("Sensore " + sensorID);

        switch (specificTrap) {
            case 1: //alarmTempHigh alarm
                if (!getSelected(agentAddr).alarmTempHigh) g.getManager().newAlarm(getSelected(agentAddr), 27, false);
                getSelected(agentAddr).alarmTempHigh = true;
                // Column 0 holds temperature as bits, 1 for high and 2 for low. Setting ORs the
                // bit in; clearing ANDs with the other bit, so 3 (both set) cleared of high
                // becomes 3 & 2 = 2.
                getSelected(agentAddr).sensorAlarmActive[sensorID][0] = getSelected(agentAddr).sensorAlarmActive[sensorID][0] | 1;
                break;
            case 2: //alarmTempHigh alarm cleared
                if (getSelected(agentAddr).alarmTempHigh) g.getManager().newAlarmRemoved(getSelected(agentAddr), 27);
                getSelected(agentAddr).alarmTempHigh = false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0] = getSelected(agentAddr).sensorAlarmActive[sensorID][0] & 2;
                break;
            case 3: //alarmTempLow alarm
                if (!getSelected(agentAddr).alarmTempLow) g.getManager().newAlarm(getSelected(agentAddr), 28, false);
                getSelected(agentAddr).alarmTempLow = true;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0] = getSelected(agentAddr).sensorAlarmActive[sensorID][0] | 2;
                break;
            case 4: //alarmTempLow alarm cleared
                if (getSelected(agentAddr).alarmTempLow) g.getManager().newAlarmRemoved(getSelected(agentAddr), 28);
                getSelected(agentAddr).alarmTempLow = false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][0] = getSelected(agentAddr).sensorAlarmActive[sensorID][0] & 1;
                break;
            case 5: //contactIO alarm
                if (!getSelected(agentAddr).alarmIO) g.getManager().newAlarm(getSelected(agentAddr), 29, false);
                getSelected(agentAddr).alarmIO = true;
                // Column 1 is a plain 0/1 flag for the contact input, not a bit set.
                getSelected(agentAddr).sensorAlarmActive[sensorID][1] = 1;
                break;
            case 6: //contactIO alarm cleared
                if (getSelected(agentAddr).alarmIO) g.getManager().newAlarmRemoved(getSelected(agentAddr), 29);
                getSelected(agentAddr).alarmIO = false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][1] = 0;
                break;
            case 7: //alarmHumHigh alarm
                if (!getSelected(agentAddr).alarmHumHigh) g.getManager().newAlarm(getSelected(agentAddr), 30, false);
                getSelected(agentAddr).alarmHumHigh = true;
                // Column 2 uses the same two bits for humidity: 1 for high and 2 for low, cleared
                // by ANDing with the other bit.
                getSelected(agentAddr).sensorAlarmActive[sensorID][2] = getSelected(agentAddr).sensorAlarmActive[sensorID][2] | 1;
                break;
            case 8: //alarmHumHigh alarm cleared
                if (getSelected(agentAddr).alarmHumHigh) g.getManager().newAlarmRemoved(getSelected(agentAddr), 30);
                getSelected(agentAddr).alarmHumHigh = false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2] = getSelected(agentAddr).sensorAlarmActive[sensorID][2] & 2;
                break;
            case 9: //alarmHumLow alarm
                if (!getSelected(agentAddr).alarmHumLow) g.getManager().newAlarm(getSelected(agentAddr), 31, false);
                getSelected(agentAddr).alarmHumLow = true;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2] = getSelected(agentAddr).sensorAlarmActive[sensorID][2] | 2;
                break;
            case 10: //alarmHumLow alarm cleared
                if (getSelected(agentAddr).alarmHumLow) g.getManager().newAlarmRemoved(getSelected(agentAddr), 31);
                getSelected(agentAddr).alarmHumLow = false;
                getSelected(agentAddr).sensorAlarmActive[sensorID][2] = getSelected(agentAddr).sensorAlarmActive[sensorID][2] & 1;
                break;
        }

        if (getSelected(agentAddr).isSensorAlarmActive()) risp = 3;
        else risp = 1;

        return risp;
    }

    /**
     * Applies an IRMS trap to the state reached through g.getIC(). The third varbind is a
     * zero-based line index that log text shows as line+1. Returns 3 while g.getIC().isAlarm() is
     * true, otherwise 1.
     */
    private int severityIRMS(InetAddress agentAddr, Vector<Varbind> varbinds, int specificTrap) {
        int risp = 1;

        // The third varbind's content must be a Long; any other type, or fewer than three
        // varbinds, throws before the switch.
        int line = ((Long) ((Varbind) varbinds.toArray()[2]).value.content).intValue();

        switch (specificTrap) {
            case 1: //coldStart
                g.log("IRMS cold start");
                break;
            case 2: //overloadAlarm
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23") + " " + (line + 1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap24"));
                // An overload alarm is raised only if the stored iout is not already above soglia.
                // iout is then set to soglia + 0.3, so a repeated overload trap finds it above and
                // raises nothing. For soglia 10.0, iout becomes 10.3 on alarm and 9.9 after the
                // clear below.
                if (g.getIC().spine[line].iout <= g.getIC().spine[line].soglia)
                    g.getManager().newAlarm(getSelected(agentAddr), 25, false);
                g.getIC().spine[line].iout = g.getIC().spine[line].soglia + 0.3f;
                break;
            case 3: //overloadAlarmCleared
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap23") + " " + (line + 1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
                g.getManager().newAlarmRemoved(getSelected(agentAddr), 25);
                g.getIC().spine[line].iout = g.getIC().spine[line].soglia - 0.1f;
                break;
            case 4: //globalLoadCahnged
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26") + " " + (line + 1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap27"));
                if (g.getIC().statusColor != line + 1) g.getManager().newAlarm(getSelected(agentAddr), 26, false);
                g.getIC().statusColor = line + 1;
                break;
            case 5: //globalLoadCahnged CLEARED
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap26") + " " + (line + 1) + " " + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap25"));
                g.getManager().newAlarmRemoved(getSelected(agentAddr), 26);
                g.getIC().statusColor = 0;
                break;
        }

        if (g.getIC().isAlarm()) risp = 3;
        else risp = 1;

        return risp;
    }

    /**
     * Returns the fixed value 3, the same value the two severity methods return while an alarm is
     * active.
     */
    private int severity() {
        return 3;
    }

    /**
     * Every node that g.findNodes returns for the address gets the status; an empty result changes
     * nothing.
     */
    private void updateIcons(InetAddress ip, int status) { // aggiorna le icone delle macchine che mandano traps
        Vector v = g.findNodes(ip);

        for (Iterator i = v.iterator(); i.hasNext(); ) {
            SnmpTreeNode stn = (SnmpTreeNode) i.next();
            stn.changedStatus(status);
        }
    }

    /**
     * Returns the first node found for the address. When none exists, Vector.firstElement throws
     * NoSuchElementException; the call in processSnmpTrapGeneric catches and prints it.
     */
    private SnmpTreeNode getSelected(InetAddress ip) {
        Vector v = g.findNodes(ip);
        if (debug_TrapAlarms) System.out.println("MY_DEBUG: " + ip.toString() + " in [" + g.toString() + "]=> " + v.toString());
        return (SnmpTreeNode) v.firstElement();
    }


}
