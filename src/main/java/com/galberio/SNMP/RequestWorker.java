/*
 * Runs as a thread-pool task that replays one incoming SNMP request against a real agent. run()
 * walks the request's variable bindings in order and turns each OID into dotted text; for a set it
 * also turns the carried value into an SNMP4J Variable. It then performs a GET or SET through a
 * fresh SNMP4J session built from the peer's version and its community or v3 user settings. Each
 * reply is wrapped back into the local SnmpMessage/SnmpPdu form and handed to every response
 * handler on the session, as are timeouts and errors. After each outcome the pool's task counts
 * become a progress value, and the session is marked idle when this is the last task left.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromInteger;
import org.snmp4j.smi.AssignableFromLong;
import org.snmp4j.smi.AssignableFromString;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Holds one request for one peer; the session supplies the response handlers and progress
 * callbacks, and the executor is only read for its task counts.
 */
public class RequestWorker implements Runnable{
    /**
     * Gates the OID list and console printout traces; the two flags below gate the per-command
     * traces in the SNMP primitives.
     */
    boolean debug_Active = false;

    boolean debugSNMP_GET_active = false;
    boolean debugSNMP_SET_active = false;

    /**
     * The request being replayed; only its PDU type id and its variable bindings (OID plus typed
     * value) are read.
     */
    SnmpMessage requestMsg;
    /**
     * Session whose handler list, peer timeout array, finishedAddingNewRequest flag and
     * progress/idle callbacks are used.
     */
    SessionUNI connection;
    /**
     * Target agent: address, port, version, communities and v3 credentials all come from here.
     */
    Peer peer;
    /**
     * Pool that runs these workers; handleThreads reads its counts to work out how far the batch
     * has got.
     */
    ThreadPoolExecutor executor;

    public RequestWorker(SessionUNI connection, SnmpMessage requestMsg, Peer peer, ThreadPoolExecutor executor) {
        this.requestMsg = requestMsg;
        this.peer = peer;
        this.connection = connection;
        this.executor = executor;
    }

    /**
     * Builds dotted OID text from the name of the binding at varBindIndex: element 0 of the
     * binding's array must hold an OID, whose numbers are joined with dots, e.g. {1,3,6,1,2,1,33}
     * gives "1.3.6.1.2.1.33". An index out of range or a non-OID name raises an unchecked
     * exception, which callers must expect.
     */
    private String SnmpMessage2String(SnmpMessage inMsg, int varBindIndex){
        Asn1Value aMsg = inMsg.pdu.getVarbindArray()[varBindIndex].getArray()[0];
        int[]  nMsg = ((OID)aMsg.content).numbers;
        String sMsg = nMsg[0] + "";
        for(int i = 1; i < nMsg.length; i++){
            sMsg += "." + nMsg[i];
        }
        return sMsg;
    }


    /**
     * Shortcut for the first binding, used on the rebuilt replies, which carry exactly one
     * binding.
     */
    private String SnmpMessage2String(SnmpMessage inMsg){
        return SnmpMessage2String(inMsg,0);
    }

    /**
     * Handles bindings strictly in request order, one agent round trip each; a final timeout, an
     * error or an unexpected exception on any binding ends the run, so later bindings are not
     * requested.
     */
    public void run() {
        boolean showDebugCondition = false;

        if(showDebugCondition) System.err.println(">>>> " + requestMsg.pdu);

        //elenco OID richiesti
        if (requestMsg.pdu.varbinds.size() > 1) {
            // Only lists the requested OIDs, and only when there are several; nothing is sent
            // here.
            for(int indexOID=0; indexOID < requestMsg.pdu.varbinds.size(); indexOID++) {
                String myOIDtoRequest = SnmpMessage2String(requestMsg, indexOID);
                if (debug_Active) System.out.println(indexOID + ": " + myOIDtoRequest);
            }
            if (debug_Active) System.out.println("---- Fine lista");
        }


        //lettura di ogni OID richiesto
        for(int indexOID=0; indexOID < requestMsg.pdu.varbinds.size(); indexOID++) {
            String myOIDtoRequest = SnmpMessage2String(requestMsg, indexOID);

            Variable myValuetoRequest = null;

            //Richiesta di contenuto per OID SET
            if(showDebugCondition) System.out.println("_____________________________________________________");
            // The ASN.1 tag of the value sent with the request picks the syntax; a get carrying a
            // NULL value (tag 5) builds no Variable, so myValuetoRequest stays null.
            int iSetTipoDato = requestMsg.pdu.getVarbindArray()[indexOID].value.identifier;
            String sTipoDato = getVariableBindingGetSyntax(iSetTipoDato);
            if(showDebugCondition) System.out.println("| "+iSetTipoDato+" / "+sTipoDato );

            if(!sTipoDato.equals("NULL")) {         //se c'è un tipo di dato valido
                //creo un oggetto-variable del tipo esatto
                myValuetoRequest = AbstractVariable.createFromSyntax(iSetTipoDato);

                //setto il valore nell'oggetto-variable creato
                try {
                    // The interface checks run in this order, so a type that accepts both integers
                    // and strings is filled from getInt. When none matches, or the value is
                    // rejected with IllegalArgumentException, the value becomes null, and that
                    // null is what reaches SNMP_Command for a set.
                    if (myValuetoRequest instanceof AssignableFromInteger) {
                        ((AssignableFromInteger) myValuetoRequest).setValue((requestMsg.pdu.getVarbindArray()[indexOID].value.getInt()));
                    } else if (myValuetoRequest instanceof AssignableFromString) {
                        ((AssignableFromString) myValuetoRequest).setValue((requestMsg.pdu.getVarbindArray()[indexOID].value.getString()));
                    } else if (myValuetoRequest instanceof AssignableFromLong) {
                        ((AssignableFromLong) myValuetoRequest).setValue((requestMsg.pdu.getVarbindArray()[indexOID].value.getLong()));
                    } else {
                        if (showDebugCondition)
                            System.err.println("Unsupported conversion of [" + requestMsg.pdu.getVarbindArray()[indexOID].value.getString() + "] to " + myValuetoRequest.getSyntaxString());
                        myValuetoRequest = null;
                    }
                } catch (IllegalArgumentException e) {
                    if (showDebugCondition)
                        System.err.println("Unsupported conversion of [" + requestMsg.pdu.getVarbindArray()[indexOID].value.getString() + "] to " + myValuetoRequest.getSyntaxString() + ":" + e.toString());
                    myValuetoRequest = null;
                }
            }


            if(showDebugCondition) System.out.println( "Richiesta di >>>> " + myOIDtoRequest + " [" + UpsMib.getByOid(myOIDtoRequest) + "]");

            int numberOfRetries = connection.peer.timeout.length;
            // Each binding gets at most three attempts, whatever the length of the timeout array;
            // only an IOException, meaning no reply PDU arrived, leads to another try.
            numberOfRetries = 3;

            // The loop body is the single try below; success sets the counter to zero and
            // continues, which leaves the loop and moves on to the next binding.
            while (numberOfRetries > 0)
                try {
                    numberOfRetries--;
                    if(showDebugCondition) System.out.println("Send retry #" + numberOfRetries);
                        SnmpMessage responseMsg = null;
                        try {

                            String sOID = SnmpMessage2String(requestMsg, indexOID);
                            VariableBinding variableOut;
                            // Any other request type, such as GetNextRequest (161), is answered
                            // with a plain GET on the same OID.
                            if (requestMsg.pdu.id == 160) {            // GetRequest-PDU
                                variableOut = SNMP_Command("GET", sOID);
                            } else if (requestMsg.pdu.id == 163) {     // SetRequest-PDU
                                variableOut = SNMP_Command("SET", sOID, myValuetoRequest);
                            } else {
                                variableOut = SNMP_Command("GET", sOID);
                            }
                            if(showDebugCondition) System.err.println("RISPOSTA >>>>>>>>>>>>>>>>>>>>>>>>>> @ " + variableOut.getOid() + " [" + UpsMib.getByOid(variableOut.getOid().toString()) + "] => " + variableOut.getVariable().toString());

                            // The reply's OID and Variable are taken as returned; when the agent
                            // answered with an error status this is the empty binding built in
                            // manageSNMPResponse.
                            String sOIDanswer = variableOut.getOid().toString();
                            Variable vOIDValue = variableOut.getVariable();

                            //costruisco un finto messaggio SNMP di risposta
                            //estraggo il CONTENUTO della risposta OID:Value
                            //visto che viene passato l'oggetto completo Variable
                            OID var = new OID(sOIDanswer);

                            // Rebuilds the reply in the local ASN.1 classes so handlers receive
                            // the same SnmpMessage shape as a wire response: one binding whose
                            // name is the answered OID and whose value wraps the SNMP4J Variable.
                            Asn1Value name = new Asn1Value(var);
                            Asn1Value value = new Asn1Value(162, vOIDValue);    // GetResponse-PDU

                            Varbind vb = new Varbind(name, value);
                            java.util.Vector<Object> varbind = new java.util.Vector<>();
                            varbind.addElement(vb);

                            SnmpPdu answer = new SnmpPdu(SMI.GET_RESPONSE_ID);
                            answer.addVarbinds(varbind);

                            //finto messaggio
                            responseMsg = new SnmpMessage(peer.community, answer);

                            if(showDebugCondition) System.out.println("RespHandler.run(): Ricevuta Risposta");


                            // A nonzero error index on the built PDU becomes an
                            // SnmpResponseException, which passes the inner IOException catch and
                            // reaches doError below, ending the run.
                            if (responseMsg.pdu.errorIndex != 0) {
                                Asn1Value as = responseMsg.pdu.getVarbindArray()[0].getArray()[0];
                                int[] n = ((OID)as.content).numbers;
                                String s = n[0]+ "";
                                for(int i = 1; i < n.length; i++){
                                    s+= "." + n[i];
                                }

                                if(showDebugCondition) System.out.println(UpsMib.getByOid(s));

                                throw new SnmpResponseException(responseMsg.pdu);
                            }



                            if(showDebugCondition) System.err.println("<<<< " + responseMsg.pdu);
                            // The answered OID is only used for tracing, so a failure to read it
                            // is swallowed and myOIDasAnswer stays empty.
                            String myOIDasAnswer  = "";
                            try {
                                myOIDasAnswer = SnmpMessage2String(responseMsg);
                            } catch(Exception e) {
                                if(!sTipoDato.equals("NULL")) {
                                    if (showDebugCondition) System.out.println("RespHandler.run(): Ricevuta Risposta 'NULL'");
                                    if(showDebugCondition) e.printStackTrace();
                                }
                            }
                            if(showDebugCondition) System.err.println("<<<< " + myOIDasAnswer );
                            // ======> Popolo oggetto corretto, per ID richiesto
                            doResponse(myOIDtoRequest, responseMsg);

                            // risposta ricevuta: passo all'OID successivo
                            numberOfRetries = 0;
                            continue;
                        } catch (IOException e) {  // still retrying
                            if(showDebugCondition)  System.out.println(e.toString());
                            // Reached when manageSNMPResponse found no reply PDU; with attempts
                            // left the loop tries again, otherwise every handler is told of the
                            // timeout.
                            if (numberOfRetries != 0) continue;
                            doTimeout(requestMsg);
                        }
                        // Reached only after doTimeout, because success and retryable failures
                        // both continue; the whole run ends here.
                        return;
                } catch (SnmpResponseException e) {
                    if(showDebugCondition) System.out.println("error");
                    // Handlers get the status and index carried by the exception, and the run
                    // stops without requesting the remaining bindings.
                    doError(e.errorStatus,e.errorIndex);
                    return;
                } catch (Exception e) {
                    // Other failures, such as an InterruptedException from the SNMP call, end the
                    // run after a stack trace without notifying handlers or updating progress.
                    e.printStackTrace();
                    return;
            }

        }
    }

    /**
     * Tells every registered handler that the request went unanswered, passing the original
     * request and peer address, then updates progress.
     */
    private void doTimeout(SnmpMessage responseMsg) {
        for (SnmpRespHandler s : connection.respHandler) {
            s.processTimeout(responseMsg,peer.address);
        }
        handleThreads();
    }

    /**
     * Forwards the error status and index to every handler, then updates progress.
     */
    private void doError(int errorStatus, int errorIndex) {
        for (SnmpRespHandler s : connection.respHandler) {
            s.processError(errorStatus,errorIndex,peer.address);
        }
        handleThreads();
    }

    /**
     * Delivers the reply for the requested OID to each handler only while the peer accepts
     * requests; progress is updated either way, once per binding.
     */
    private void doResponse(String sOidRequested, SnmpMessage responseMsg) {
        for (SnmpRespHandler s : connection.respHandler) {
            if (peer.canReceiveRequests) {
                s.processResponse(sOidRequested, responseMsg, peer);
            }
        }
        handleThreads();
    }

    private void handleThreads() {

        // Turns the pool's counts into a remaining-work percentage; the +1 keeps the divisor above
        // zero. Example: 9 tasks submitted and 4 completed give 4*100/10 = 40, reported as 60.
        long execTotal = executor.getTaskCount() + 1;
        long execDone = executor.getCompletedTaskCount();

        if (debug_Active) System.out.println(execDone + " ||| " + execTotal);

        int valueMappedOn100andInverse = (int)(100-(execDone * 100 / execTotal));

        connection.threadRunning( valueMappedOn100andInverse );

        // This task is still counted as running, so a gap of exactly one means no other submitted
        // task is pending; the session goes idle only if it has also stopped adding requests.
        if (executor.getTaskCount() - executor.getCompletedTaskCount() == 1 &&
                connection.finishedAddingNewRequest)
        {
            connection.currentlyIdle();
        }
    }



    /**
     * BEGIN: SNMP Primitives
     */

    private void SNMP_Printout_Console(VariableBinding variableToPrint){

        // Prints a binding when debug_Active is set, quoting values whose syntax is STRING; the ==
        // test matches because both sides are the same interned literal.
        if (getVariableBindingGetSyntax(variableToPrint) == "STRING") {
            if (debug_Active) System.out.println(variableToPrint.getOid() + " = " + getVariableBindingGetSyntax(variableToPrint) + ": \"" + variableToPrint.getVariable() + "\"" );
        } else {
            if (debug_Active) System.out.println(variableToPrint.getOid() + " = " + getVariableBindingGetSyntax(variableToPrint) + ": " + variableToPrint.getVariable() );
        }
    }

    /**
     * Form for commands that carry no value; a SET through here sends nothing and returns an empty
     * VariableBinding. Commands are compared with ==, so callers must pass the literal constants,
     * which share one interned instance.
     */
    private VariableBinding SNMP_Command(String sCommand, String sOID) throws IOException, InterruptedException{
        VariableBinding valueOut = new VariableBinding();
        if (sCommand != "SET"){
            valueOut = SNMP_Command(sCommand, sOID, null);
        }
        else{
            if (debug_Active) System.out.print("For 'SET' command give the <value> as 3rd parameter");
        }
        return valueOut;
    }

    /**
     * Performs one SNMP4J request per call: opens its own UDP transport, sets up security, builds
     * the PDU, picks a target for the peer's version and sends synchronously, closing the session
     * in the finally block. sCommand must be "GET", "GETNEXT" or "SET"; any other value sends
     * nothing and returns an empty binding.
     */
    private VariableBinding SNMP_Command(String sCommand, String sOID, Variable sValue) throws IOException, InterruptedException{
        VariableBinding valueOut = new VariableBinding();

        // 1) Create Transport
        TransportMapping transport = new DefaultUdpTransportMapping();
        Snmp snmp = new Snmp(transport);
        // listen() starts the transport so that replies to the synchronous calls below can be
        // received.
        snmp.listen();
        try {



        // 2) Authentication parameters
        if (peer.peerProtocolVersion.equals("SNMPv3")) {
            // For v3, a new USM with a freshly created local engine ID and zero engine boots
            // replaces the default MPv3 model, so each call starts with its own user table.
            USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            snmp.getMessageDispatcher().removeMessageProcessingModel(snmp.getMessageProcessingModel(MPv3.ID));
            snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));

            try {
                // A null auth or privacy protocol (from "None" or an unknown name) is passed
                // through; an IllegalArgumentException while building the user is only printed,
                // and the request is still sent.
                UsmUser user = new UsmUser(new OctetString(peer.peerUsername),
                                            getAuthMethod(peer.peerAuthType),
                                            new OctetString(peer.peerAuthPassword),
                                            getPrivMethod(peer.peerPrivType),
                                            new OctetString(peer.peerPrivPassword));

                snmp.getUSM().addUser(new OctetString(peer.peerUsername), user);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }


        // 3) PDU (Packet Data Unit)
        PDU requestPdu;
        if (peer.peerProtocolVersion.equals("SNMPv3")) {
            // v3 needs a ScopedPDU; the context engine ID and context name are set from the peer
            // when it supplies them.
            requestPdu = new ScopedPDU();
            if (peer.peerEngineID != "")
                ((ScopedPDU)requestPdu).setContextEngineID(new OctetString(peer.peerEngineID));
            if (peer.peerContextName != "")
                ((ScopedPDU)requestPdu).setContextName(new OctetString(peer.peerContextName));
        }
        else{   //version v1 or v2
            requestPdu = new PDU();
            requestPdu.setRequestID(new Integer32(1));
        }

        // Exactly one of these blocks applies to each of the three known commands; GET and GETNEXT
        // carry only the OID, while SET carries the value built in run.
        if(sCommand == "GET"){
            requestPdu.setType(PDU.GET);
            requestPdu.add(new VariableBinding(new org.snmp4j.smi.OID(sOID)));
        }
        if(sCommand == "GETNEXT"){
            requestPdu.setType(PDU.GETNEXT);
            requestPdu.add(new VariableBinding(new org.snmp4j.smi.OID(sOID)));
        }
        if(sCommand == "SET"){
            requestPdu.setType(PDU.SET);
            org.snmp4j.smi.OID setOID  = new org.snmp4j.smi.OID(sOID);
            Variable         setVar  = sValue;
            requestPdu.add(new VariableBinding(setOID, setVar));
        }




        // 4) Create Target and send
        if (!peer.peerProtocolVersion.equals("SNMPv3")) {
            CommunityTarget targetCommunity = new CommunityTarget();

            // Reads use the peer's read community and SET uses community_private.
            if(sCommand == "GET" || sCommand == "GETNEXT") targetCommunity.setCommunity(new OctetString(peer.community));
            if(sCommand == "SET") targetCommunity.setCommunity(new OctetString(peer.community_private));


            targetCommunity.setVersion( getProtocolVersion(peer.peerProtocolVersion) );
            targetCommunity.setAddress(new UdpAddress(peer.address.getHostAddress().toString() + "/" + peer.port));
            // With one retry SNMP4J sends the request up to twice, waiting 1000 ms each time, so a
            // silent agent costs about two seconds per attempt and up to six sends across run's
            // three attempts.
            targetCommunity.setTimeout(1000); // milliseconds
            targetCommunity.setRetries(1);

            if(sCommand == "GET"){

                if (debugSNMP_GET_active) System.err.println("Comando equivalente: ");
                // Prints an equivalent snmpget command line with the community masked, for
                // reproducing the call by hand.
                if (debugSNMP_GET_active) System.err.println("snmpget -v" + (peer.peerProtocolVersion.equals("SNMPv1") ? "1" : "2c" ) + " -c " + "****" + " " + peer.address.toString().replaceAll("\\/", "") + " " + sOID);

                if (debugSNMP_GET_active) System.err.println("SNMPv1-2 / GET / Sending...");
                // The call blocks until a reply arrives or the timeout expires; a timeout leaves
                // the response PDU null, which manageSNMPResponse turns into an IOException.
                ResponseEvent responseEvent = snmp.get((PDU)requestPdu, targetCommunity);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_GET_active);

            }
            if(sCommand == "GETNEXT"){

                if (debugSNMP_GET_active) System.err.println("Comando equivalente: ");
                if (debugSNMP_GET_active) System.err.println("snmpgetnext -v" + (peer.peerProtocolVersion.equals("SNMPv1") ? "1" : "2c" ) + " -c " + "****" + " " + peer.address.toString().replaceAll("\\/", "") + " " + sOID);

                if (debugSNMP_GET_active) System.err.println("SNMPv1-2 / GETNEXT / Sending...");
                ResponseEvent responseEvent = snmp.getNext((PDU)requestPdu, targetCommunity);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_GET_active);

            }
            if(sCommand == "SET"){
                if (debugSNMP_SET_active) System.err.println("Comando equivalente: ");
                if (debugSNMP_SET_active) System.err.println("snmpset -v" + (peer.peerProtocolVersion.equals("SNMPv1") ? "1" : "2c" ) + " -c " + "****" + " " + peer.address.toString().replaceAll("\\/", "") + sOID + " s \"" + sValue + "\"");
                if (debugSNMP_SET_active) System.err.println("SNMPv1-2 / SET / Sending...");
                ResponseEvent responseEvent = snmp.set((PDU)requestPdu, targetCommunity);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_SET_active);

            }
        }

        if (peer.peerProtocolVersion.equals("SNMPv3")) {
            UserTarget targetUser = new UserTarget();

            // The level follows getAuthPriv_SecurityLevel, so privacy without authentication is
            // sent as noAuthNoPriv.
            targetUser.setSecurityLevel(getAuthPriv_SecurityLevel(peer.peerAuthType, peer.peerPrivType));  //es. SecurityLevel.AUTH_PRIV
            targetUser.setSecurityName(new OctetString(peer.peerUsername));

            targetUser.setVersion( getProtocolVersion(peer.peerProtocolVersion) );
            targetUser.setAddress(new UdpAddress(peer.address.getHostAddress().toString() + "/" + peer.port));
            // v3 waits for the first entry of the peer's timeout array instead of the fixed second
            // used for v1 and v2c.
            targetUser.setTimeout(peer.timeout[0]);
            targetUser.setRetries(1);

            // The three v3 branches share this user target and differ only in the SNMP4J call and
            // the debug line.
            if(sCommand == "GET"){
                if (debugSNMP_GET_active) System.err.println("Comando equivalente: ");
                if (debugSNMP_GET_active) System.err.println("snmpget -v3 -l " +
                        getSecurityLevelString(peer.peerAuthType, peer.peerPrivType) +
                        " -u " + peer.peerUsername +
                        " -a " + peer.peerAuthType +
                        " -A " + "****" +
                        " -x " + peer.peerPrivType +
                        " -X " + "****" +
                        " " + peer.address.toString().replaceAll("\\/", "") +
                        " " + sOID);
                if (debugSNMP_GET_active) System.err.println("SNMPv3 / GET / Sending...");
                ResponseEvent responseEvent = snmp.get((PDU)requestPdu, targetUser);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_GET_active);

            }
            if(sCommand == "GETNEXT"){
                if (debugSNMP_GET_active) System.err.println("Comando equivalente: ");
                if (debugSNMP_GET_active) System.err.println("snmpgetnext -v3 -l " +
                        getSecurityLevelString(peer.peerAuthType, peer.peerPrivType) +
                        " -u " + peer.peerUsername +
                        " -a " + peer.peerAuthType +
                        " -A " + "****" +
                        " -x " + peer.peerPrivType +
                        " -X " + "****" +
                        " " + peer.address.toString().replaceAll("\\/", "")  +
                        " " + sOID);
                if (debugSNMP_GET_active) System.err.println("SNMPv3 / GETNEXT / Sending...");
                ResponseEvent responseEvent = snmp.getNext((PDU)requestPdu, targetUser);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_GET_active);

            }
            if(sCommand == "SET"){
                if (debugSNMP_SET_active) System.err.println("Comando equivalente: ");
                if (debugSNMP_SET_active) System.err.println("snmpset -v3 -l " +
                        getSecurityLevelString(peer.peerAuthType, peer.peerPrivType) +
                        " -u " + peer.peerUsername +
                        " -a " + peer.peerAuthType +
                        " -A " + "****" +
                        " -x " + peer.peerPrivType +
                        " -X " + "****" +
                        " " + peer.address.toString().replaceAll("\\/", "")  +
                        " " + sOID +
                        " s "+"\""+sValue+"\"");
                if (debugSNMP_SET_active) System.err.println("SNMPv3 / SET / Sending...");
                ResponseEvent responseEvent = snmp.set((PDU)requestPdu, targetUser);
                valueOut = manageSNMPResponse(responseEvent,debugSNMP_SET_active);

            }
        }

        } finally {
            // Closing releases the UDP transport opened for this call, on success or on exception.
            snmp.close();
        }
        return valueOut;
    }

    /**
     * Same as the two-argument form with tracing off.
     */
    private VariableBinding manageSNMPResponse(ResponseEvent responseEvent) throws IOException{
        return manageSNMPResponse(responseEvent,false);
    }
    /**
     * Returns the last binding of a reply with noError. Returns an empty VariableBinding when the
     * event is null or the agent reported an error status. Throws IOException when the event
     * carries no reply PDU, which run treats as a timeout to retry.
     */
    private VariableBinding manageSNMPResponse(ResponseEvent responseEvent, boolean debugEnabled) throws IOException{
        VariableBinding valueOut = new VariableBinding();
        if (responseEvent != null) {

            // extract the response PDU (could be null if timed out)
            PDU responsePDU = responseEvent.getResponse();

            if (responsePDU != null) {
                if (debugEnabled) System.out.println("SNMP / " + "Response PDU received");
                int errorStatus = responsePDU.getErrorStatus();
                int errorIndex = responsePDU.getErrorIndex();
                String errorStatusText = responsePDU.getErrorStatusText();
                if (errorStatus == PDU.noError) {

                    Vector<? extends VariableBinding> vbs = responsePDU.getVariableBindings();
                    for (VariableBinding vb : vbs) {

                        // descrizione dei report di errore noti
                        String extraDescr = "(Response) ";
                        // These OID prefixes name report counters (USM statistics, unknown
                        // contexts, proxy drops); matching is on the binding's text and only
                        // changes the debug label, not the returned binding.
                        if (vb.toString().contains("1.3.6.1.6.3.15.1.1.1")) {
                            extraDescr = "(usmStatsUnsupportedSecLevels) // User is not configured at the SNMP agent to use the security level specified in the request.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.2")) {
                            extraDescr = "(usmStatsNotInTimeWindows) // Outside of the authoritative SNMP engine's window.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.3")) {
                            extraDescr = "(usmStatsUnknownUserNames) // Username not found.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.4")) {
                            extraDescr = "(usmStatsUnknownEngineIDs) // ENGINE_ID is not known.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.5")) {
                            extraDescr = "(usmStatsWrongDigests) // Wrong digest value expected.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.6")) {
                            extraDescr = "(usmStatsDecryptionErrors) // Request can't be decrypted. // ??? invalid privacy key ???.";
                        }
                        else if (vb.toString().contains("1.3.6.1.6.3.12.1.5.0")) {
                            extraDescr = "(snmpUnknownContexts) - // Wrong CONTEXT ???.";
                        }
                        else if (vb.toString().contains("1.3.6.1.2.1.11.32.0")) {
                            extraDescr = "(snmpProxyDrops - // ===> Wrong ENGINE_ID ??? // - The total number of Confirmed Class PDUs (such as GetRequest-PDUs, GetNextRequest-PDUs, GetBulkRequest-PDUs, SetRequest-PDUs, and InformRequest-PDUs) delivered to the SNMP entity which were silently dropped because the transmission of the (possibly translated) message to a proxy target failed in a manner (other than a time-out) such that no Response Class PDU (such as a Response-PDU) could be returned.)";
                        }


                        if (debugEnabled) System.err.println(vb + " " + extraDescr + "," + vb.getVariable().getSyntaxString());
                        // If several bindings come back the last one wins; run only ever sends
                        // single-binding PDUs.
                        valueOut = vb;

                    }

                } else {
                    if (debugEnabled)
                        System.err.println("SNMP / " + "Error: Request Failed");
                    if (debugEnabled)
                        System.err.println("SNMP / " + "Error Status = " + errorStatus);
                    if (debugEnabled)
                        System.err.println("SNMP / " + "Error Index = " + errorIndex);
                    if (debugEnabled)
                        System.err.println("SNMP / " + "Error Status Text = " + errorStatusText);
                    String strExplanation = " (no explanation)";
                    // Maps the error status to a label for the debug trace only; statuses outside
                    // 0 to 18 keep the no-explanation text, and the returned binding stays empty.
                    switch (errorStatus) {
                        case 0:  strExplanation="no Error / ."; break;
                        case 1:  strExplanation="tooBig / If the size of the message that encapsulates the generated response PDU exceeds a local limitation or the maximum message size of the request's source party, then the response PDU is discarded and a new response PDU is constructed. The new response PDU has an error-status of tooBig, an error-index of zero, and an empty variable-bindings field."; break;
                        case 2:  strExplanation="NoSuchName / There is no such variable name in this MIB"; break;
                        case 3:  strExplanation="BadValue / ."; break;
                        case 4:  strExplanation="ReadOnly / ."; break;
                        case 5:  strExplanation="genError / If the processing of a variable fails for any other reason, the responding entity returns genErr and a value in the error-index field that is the index of the problem object in the variable-bindings field."; break;
                        case 6:  strExplanation="noAccess / ."; break;
                        case 7:  strExplanation="wrongType / ."; break;
                        case 8:  strExplanation="wrongLength / ."; break;
                        case 9:  strExplanation="wrongEncoding / ."; break;
                        case 10: strExplanation="wrongValue / ."; break;
                        case 11: strExplanation="noCreation / ."; break;
                        case 12: strExplanation="inconsistentValue / ."; break;
                        case 13: strExplanation="resourceUnavailable / ."; break;
                        case 14: strExplanation="commitFailed / ."; break;
                        case 15: strExplanation="undoFailed / ."; break;
                        case 16: strExplanation="authorizationError / ."; break;
                        case 17: strExplanation="notWritable / ."; break;
                        case 18: strExplanation="inconsistentName / ."; break;
                    }
                    if (debugEnabled)
                        System.err.println("SNMP / " + "Explanation = " + strExplanation);

                }
            } else {
                // No reply PDU means the request timed out, so this is the retryable case for run.
                throw new IOException("SNMP / Response PDU is null");
            }
        } else {
            if(debugEnabled)System.err.println("SNMP / No response");
        }
        return valueOut;
    }
/**
 * END: SNMP Primitives
 */


    private int getProtocolVersion(String sProtocolVersion){
        // Unrecognised version strings fall back to v1.
        if (sProtocolVersion.equals("SNMPv1")) return SnmpConstants.version1;
        if (sProtocolVersion.equals("SNMPv2c")) return SnmpConstants.version2c;
        if (sProtocolVersion.equals("SNMPv3")) return SnmpConstants.version3;
        return SnmpConstants.version1;  //if unknown...
    }

    private org.snmp4j.smi.OID getAuthMethod(String authMethod){
        switch (authMethod)
        {
            // "None" and unknown names both yield null, meaning no authentication protocol for the
            // USM user.
            case "None" : return null;
            case "MD5" : return AuthMD5.ID;
            case "SHA" : return AuthSHA.ID;
            default:
                return null;
        }

    }

    int getAuthPriv_SecurityLevel(String authMethod, String privMethod){
        // Any auth name other than "None", even one getAuthMethod does not recognise, selects an
        // authenticated level.
        if (authMethod.equals("None")){
            if (privMethod.equals("None")){
                return SecurityLevel.NOAUTH_NOPRIV;
            }else{
                // privacy senza autenticazione non è ammessa
                return SecurityLevel.NOAUTH_NOPRIV;
            }

        }else{
            if (privMethod.equals("None")){
                return SecurityLevel.AUTH_NOPRIV;
            }else{
                return SecurityLevel.AUTH_PRIV;
            }
        }
    }

    /**
     * DES and the three AES key sizes map to SNMP4J privacy protocol IDs; "None" and unknown names
     * give null.
     */
    private org.snmp4j.smi.OID getPrivMethod(String privMethod){
        switch (privMethod) {
            case "None"   : return null;
            case "DES"    : return PrivDES.ID;
            case "AES128" : return PrivAES128.ID;
            case "AES192" : return PrivAES192.ID;
            case "AES256" : return PrivAES256.ID;
            default:
                return null;
        }

    }

    /**
     * Text for the -l option in the v3 debug command lines, built from the same auth and privacy
     * names.
     */
    private String getSecurityLevelString(String authMethod, String privMethod){
        if (authMethod.equals("None")){
            if (privMethod.equals("None")){
                return "noAuthNoPriv";
            }else{
                return "noAuthPriv";
            }
        }else{
            if (privMethod.equals("None")){
                return "authNoPriv";
            }else{
                return "authPriv";
            }
        }
    }

    /**
     * Resolves a binding's syntax name from its Variable's syntax tag.
     */
    private String getVariableBindingGetSyntax(VariableBinding vbSintaxValue){
        return getVariableBindingGetSyntax (vbSintaxValue.getVariable().getSyntax());
    }
    /**
     * Maps BER tags to names; run acts only on the "NULL" result and SNMP_Printout_Console only on
     * "STRING". Tags not listed give "<UNKNOWN>", which run still treats as a value to convert.
     */
    private String getVariableBindingGetSyntax(int iSintaxValue){
        switch (iSintaxValue) {
            case 2:  return "INTEGER";          //<TAG>= 02h (2d)
            case 4:  return "STRING";           //<TAG>= 04h (4d)
            case 5:  return "NULL";             //<TAG>= 05h (5d)
            case 6:  return "OID";              //<TAG>= 06h (6d)
            case 64: return "IpAddress";        //<TAG>= 40h (64d)
            case 65: return "Counter32";        //<TAG>= 41h (65d)
            case 66: return "UNSIGNED_INTEGER32";
            case 67: return "Timeticks";        //<TAG>= 43h (67d)
            case 68: return "OPAQUE";
            case 70: return "COUNTER64";
            case 128:return "EXCEPTION_NO_SUCH_OBJECT";         //<TAG>= 80h (128d)
            case 129:return "EXCEPTION_NO_SUCH_INSTANCE";       //<TAG>= 81h (129d)
            case 130:return "EXCEPTION_END_OF_MIB_VIEW";        //<TAG>= 82h (130d)
            default: return "<UNKNOWN>";
        }
    }
}
