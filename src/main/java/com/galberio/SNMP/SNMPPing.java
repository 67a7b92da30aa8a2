/*
 * Checks whether one SNMP agent answers by sending a single GET for the standard sysObjectID.0
 * scalar. The constructor copies the agent's address, protocol version and credentials from a tree
 * node. executePing and getOID_sysObjectID both call SNMP_Command, which opens its own UDP
 * session, sends the GET with community or USM security depending on the version string, and hands
 * the reply to manageSNMPResponse. manageSNMPResponse reduces the reply to one variable binding,
 * or to an empty one when no reply or an error status arrives. executePing then writes the last
 * dotted component of the answer back into the node.
 */
package com.galberio.SNMP;

import Venus.manager.SnmpTreeNode;

import java.io.IOException;
import java.util.Vector;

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
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Each instance is bound to the node passed to its constructor. Every request opens and closes its
 * own Snmp session, so instances keep no open socket between calls.
 */
public class SNMPPing
{
	/**
	 * Gates every diagnostic print in the class. While it is false, failures are reported only
	 * through return values and the empty bindings.
	 */
	boolean debugSNMPTest_active = false;
	/**
	 * Node whose connection settings were copied in and whose sysObjectID field executePing
	 * overwrites after each attempt.
	 */
	SnmpTreeNode currentNode =  null;
	
	// Variabili SNMP 
	String SNMP_PROTOCOL_VERSION = "";
	/**
	 * The initial values of these connection fields are replaced by the constructor. Only the
	 * timeout, retry and debug fields keep their declared values.
	 */
	String SNMP_TARGET_IP_ADDRESS = "10.1.30.195";
	String SNMP_TARGET_PORT = "161";
	int SNMP_CONNECTION_TIMEOUT = 2000;// in ms        
	int SNMP_CONNECTION_RETRY = 1;	
	String SNMP_PUBLIC_COMMUNITY_STRING = "public";
	String SNMP_PRIVATE_COMMUNITY_STRING = "private";	
	String SNMP_USERNAME = "nmsAdmin";
	String SNMP_AUTH_METHOD = "MD5"; // None, MD5, SHA
	String SNMP_AUTH_PASSWORD = "nmsAuthKey";
	String SNMP_PRIV_METHOD = "DES"; // None, DES, 3DES, AES128, AES192, AES256
	String SNMP_PRIV_PASSWORD = "nmsPrivKey";
	String SNMP_CONTEXT_ENGINE_ID = "";
	String SNMP_CONTEXT_NAME = "";		
	
	/**
	 * OID that executePing reads. The constructor sets it to the same sysObjectID.0 scalar that
	 * getOID_sysObjectID hard-codes.
	 */
	String sOID_toPing = ""; 
	
	
	
	// Costruttore
	public SNMPPing(SnmpTreeNode node)
	{
		// The address and port are later joined as "address/port" to build the UdpAddress. For
		// example, port 161 becomes the suffix "/161".
		SNMP_TARGET_IP_ADDRESS = node.ip;
		// The port is kept as text so it can be concatenated directly into that UdpAddress string.
		SNMP_TARGET_PORT = String.valueOf(node.port);		
		
		// SNMP_Command compares this string exactly against "SNMPv1", "SNMPv2c" and "SNMPv3". Any
		// other value sends no request.
		SNMP_PROTOCOL_VERSION = node.snmpProtocol;
		
		SNMP_PUBLIC_COMMUNITY_STRING = node.publicComm;
		SNMP_PRIVATE_COMMUNITY_STRING = node.privateComm;
		
		SNMP_USERNAME = node.snmpUsername;
		SNMP_AUTH_METHOD = node.snmpAuthType;
		SNMP_AUTH_PASSWORD = node.snmpAuthPassword;
		SNMP_PRIV_METHOD = node.snmpPrivType;
		SNMP_PRIV_PASSWORD = node.snmpPrivPassword;
		SNMP_CONTEXT_ENGINE_ID = node.snmpContextEngineID;
		SNMP_CONTEXT_NAME = node.snmpContextName;
		
		// The node reference is kept so that executePing can write the parsed sysObjectID back
		// into it.
		currentNode = node;
		
		// This GET targets sysObjectID.0 from the standard MIB-II system group.
		sOID_toPing = "1.3.6.1.2.1.1.2.0";
	}
	
	
	// Per eseguire ping
	public boolean executePing() throws IOException, InterruptedException
	{
		String sOID = sOID_toPing;
		String sOIDanswer = "";
		
		VariableBinding variableOut = null;
		
		// The counter starts at 1 and is decremented before the request, so the loop body runs
		// once. Every failure path in that pass then sees zero and returns false.
		int numRetries = 1;
		
		while (numRetries > 0)
		{
			numRetries--;
			variableOut = null;
			
			// Leggo il valore SNMP
			try 
			{
				// SNMP_Command only throws from session setup. Failures after the request is sent
				// come back as an empty binding instead.
				variableOut = SNMP_Command("GET", sOID);
			}
			catch (IOException e)
			{
				if (debugSNMPTest_active) System.out.println("        === ERR SNMP_Command_#_1");
				return false;
			}
			catch (InterruptedException e)
			{
				if (debugSNMPTest_active) System.out.println("        === ERR SNMP_Command_#_2");
				return false;
			}
			
			// Estraggo la risposta
			sOIDanswer = "";
			try
			{
				// The empty binding built by manageSNMPResponse prints as "Null" in SNMP4J, and
				// the check below relies on that text.
				sOIDanswer = variableOut.getVariable().toString();
			}
			catch (Exception e)
			{
				if (debugSNMPTest_active) System.out.println("        === ERR sOIDanswer_#_3");
				if (numRetries>0)
				{
					// niente, riprovo
				}
				else
				{
					return false;	
				}
				
			}
			
			// Any text other than "Null" counts as success, including an agent's noSuchObject or
			// noSuchInstance exception values.
			if (!sOIDanswer.equals("Null"))
			{
				// Leggo correttamente la risposta!				
				String[] sOIDanswer_Split = sOIDanswer.split("\\.");
				// Keeps only the last dot-separated component. For example, an answer
				// "1.3.6.1.4.1.99.5" stores "5"; an answer without dots is stored whole.
				currentNode.sysObjectID = sOIDanswer_Split[sOIDanswer_Split.length-1]; 
				numRetries = 0;
				return true;
			}
			else
			{
				// Random SNMP Null error
				currentNode.sysObjectID = "";
				if (debugSNMPTest_active) System.out.println("        === ERR sOIDanswer Null_#_4");
				if (numRetries>0)
				{
					
				}
				else
				{
					return false;	
				}
			}
		}	
		
		
		// This is reached only if the loop ends without returning. With the counter logic above,
		// every pass already returns inside the loop.
		return false;
	}
	
	/**
	 * Returns the raw sysObjectID.0 text, or "Null" when there is no usable reply. Unlike
	 * executePing, it lets session-setup exceptions propagate and does not update the node.
	 */
	public String getOID_sysObjectID() throws IOException, InterruptedException
	{		
		VariableBinding variableOut;
		String sOIDanswer;
		String sOID;		
		
		sOID = "1.3.6.1.2.1.1.2.0";
		
		// The answer is not checked here. Callers receive whatever SNMP_Command produced,
		// including the empty binding.
		variableOut = SNMP_Command("GET", sOID); 
		
		sOIDanswer = "";
		
		try 
		{
			// Any exception while reading the answer is printed, and the method then returns the
			// empty string set just above.
			sOIDanswer = variableOut.getVariable().toString();		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		return sOIDanswer;
	}
	
	
	/**
	 * Performs one complete request cycle: open a UDP transport, configure security, build the
	 * PDU, send it, parse the reply and close. The result is the last binding of a successful
	 * reply, otherwise a new empty binding.
	 */
	private VariableBinding SNMP_Command(String sCommand, String sOID) throws IOException, InterruptedException 
	{
		
		VariableBinding valueOut = new VariableBinding();
		
		// Create Transport Mapping
		TransportMapping transport = new DefaultUdpTransportMapping();
        // Each call creates a fresh transport and session, so no engine-discovery state or user
        // table survives between requests.
        Snmp snmp = new Snmp(transport);
        
        // The session must listen before get is called, because responses arrive on this
        // transport.
        snmp.listen();		
        
        // Set the authorization information required for SNMP v3        
        if (SNMP_PROTOCOL_VERSION.equals("SNMPv3"))
        {
        	// The local engine ID is generated on every call. The engine boots value of 0 is
        	// passed to the USM constructor.
        	USM usm = new USM(SecurityProtocols.getInstance(),
	                         new OctetString(MPv3.createLocalEngineID()),
	                         0);
        	
        	// The default MPv3 model is replaced with one bound to this USM. That way,
        	// snmp.getUSM() below returns the USM that receives the user.
        	snmp.getMessageDispatcher().removeMessageProcessingModel(snmp.getMessageProcessingModel(MPv3.ID));
        	snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
        	
        	// Load security information from password and encryption keys
        	try
			{            		
            	// The auth and privacy names are turned into protocol OIDs. "None" or an
            	// unrecognised name yields null.
            	UsmUser user = new UsmUser(new OctetString(SNMP_USERNAME), getAuthMethod(SNMP_AUTH_METHOD), new OctetString(SNMP_AUTH_PASSWORD),        		        		
  					  getPrivMethod(SNMP_PRIV_METHOD), new OctetString(SNMP_PRIV_PASSWORD));
            	
				// The user is registered under its name only, with no engine ID. A bad combination
				// raises IllegalArgumentException, which is printed and skipped, so the request is
				// still sent.
				snmp.getUSM().addUser(new OctetString(SNMP_USERNAME), user);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace(); // DA USARE PER LA GESTIONE DEL LOG
			}
			
        }
        
        // Preparo il PDU
        Object o;
        // SNMPv3 needs a ScopedPDU to carry the context engine ID and context name. The other
        // versions use a plain PDU with a fixed request ID of 1.
        if (SNMP_PROTOCOL_VERSION.equals("SNMPv3"))
        {
        	o = new ScopedPDU();
        	ScopedPDU pdu = (ScopedPDU)o;
        	// The context fields are set only when the configured text is not the empty literal.
        	// Otherwise the ScopedPDU keeps its defaults.
        	if (SNMP_CONTEXT_ENGINE_ID!="") pdu.setContextEngineID(new OctetString(SNMP_CONTEXT_ENGINE_ID));
        	if (SNMP_CONTEXT_NAME!="") pdu.setContextName(new OctetString(SNMP_CONTEXT_NAME));
        }
        else
        {
        	o = new PDU();
        	PDU pdu = (PDU)o;
            pdu.setRequestID(new Integer32(1));
        }
        
        // Only GET sets the PDU type and adds the requested OID. Both callers in this class pass
        // "GET".
        if(sCommand == "GET")
        {
        	((PDU) o).setType(PDU.GET);
        	((PDU) o).add(new VariableBinding(new OID(sOID)));
        }
        
        // Every exception raised while sending or parsing is swallowed here. valueOut then stays
        // an empty binding, and the session is still closed below.
        try 
        {        	
        	
            // Versions 1 and 2c use the community string for authentication
            if (SNMP_PROTOCOL_VERSION.equals("SNMPv1") || SNMP_PROTOCOL_VERSION.equals("SNMPv2c"))
            {
                // Create the target, set the community string for the request
	            // and set the target network address
	            CommunityTarget targetCommunity = new CommunityTarget();
	            
	            // For versions 1 and 2c, GET and GETNEXT authenticate with the public community
	            // string.
	            if(sCommand == "GET" || sCommand == "GETNEXT") targetCommunity.setCommunity(new OctetString(SNMP_PUBLIC_COMMUNITY_STRING));
	            
	            if(SNMP_PROTOCOL_VERSION.equals("SNMPv1")) 	targetCommunity.setVersion(getProtocolVersion(1));
	            if(SNMP_PROTOCOL_VERSION.equals("SNMPv2c")) targetCommunity.setVersion(getProtocolVersion(2));
	            if(SNMP_PROTOCOL_VERSION.equals("SNMPv3")) 	targetCommunity.setVersion(getProtocolVersion(3));
	            
	            // The target address is the "address/port" text produced from the node fields in
	            // the constructor.
	            targetCommunity.setAddress(new UdpAddress(SNMP_TARGET_IP_ADDRESS + "/" + SNMP_TARGET_PORT));
	            // The timeout is fixed at 1000 ms with one retry, separate from the
	            // SNMP_CONNECTION_TIMEOUT and SNMP_CONNECTION_RETRY fields.
	            targetCommunity.setTimeout(1000);
	            targetCommunity.setRetries(1);	            
	            
	            if(sCommand == "GET") 
	            {
	            	// Inviare la richiesta SNMPv1-2 GET
	            	if (debugSNMPTest_active) System.err.println("Comando equivalente: ");
	            	if (debugSNMPTest_active) System.err.println("snmpget -v" + (SNMP_PROTOCOL_VERSION.equals("SNMPv1") ? "1" : "2c") + " -c " + SNMP_PUBLIC_COMMUNITY_STRING + " " + SNMP_TARGET_IP_ADDRESS + " " + sOID);                	
	            	
	            	if (debugSNMPTest_active) System.err.println("SNMPv1-2 / GET / Sending...");
	            	// This get call is synchronous and blocks until a reply arrives or the retries
	            	// time out. On a timeout, the event has a null response.
	            	ResponseEvent responseEvent = snmp.get((PDU) o, targetCommunity);
	            	
	            	// Leggiamo la answer per SNMPv1-2 GET
                	valueOut = manageSNMPResponse(responseEvent);
	            }
            }
            
            // Versione 3 uses username and passwords
            if (SNMP_PROTOCOL_VERSION.equals("SNMPv3"))
            {
            	UserTarget targetUser = new UserTarget();            	
	            // The security level is derived from the configured auth and privacy names, so it
	            // matches the user registered above.
	            targetUser.setSecurityLevel(getAuthPriv_SecurityLevel(SNMP_AUTH_METHOD, SNMP_PRIV_METHOD));
	            targetUser.setSecurityName(new OctetString(SNMP_USERNAME));
	            targetUser.setVersion(getProtocolVersion(3));
	            targetUser.setAddress(new UdpAddress(SNMP_TARGET_IP_ADDRESS + "/" + SNMP_TARGET_PORT));
	            targetUser.setTimeout(1000);
	            targetUser.setRetries(1);
	            
	            if(sCommand == "GET")
	            {
	            	// Inviare la richiesta SNMPv3 GET
	            	if (debugSNMPTest_active) System.err.println("Comando equivalente: ");
	            	if (debugSNMPTest_active) System.err.println("snmpget -v3 -l " + getSecurityLevelString(SNMP_AUTH_METHOD, SNMP_PRIV_METHOD) 
	                						+ " -u " + SNMP_USERNAME
	                						+ " -a " + SNMP_AUTH_METHOD
	                						+ " -A " + "****"
	                						+ " -x " + SNMP_PRIV_METHOD
	                						+ " -X " + "****"
	            							+ " " + SNMP_TARGET_IP_ADDRESS + " " + sOID);	                
	            	if (debugSNMPTest_active) System.err.println("SNMPv3 / GET / Sending...");
	            	
	            	try
	            	{
		            	// An IOException from a v3 send is ignored here. The method then returns
		            	// the empty binding, which executePing reports as false.
		            	ResponseEvent responseEvent = snmp.get((PDU)o, targetUser);
	            	
		                // Leggiamo la answer per SNMPv3 GET
		            	valueOut = manageSNMPResponse(responseEvent);
	            	}
	            	catch(IOException e) { }
	            }
	            
	            if(sCommand == "GETNEXT")
	            {
	            	// Inviare la richiesta SNMPv3 GETNEXT
	            	if (debugSNMPTest_active) System.err.println("Comando equivalente: ");
	            	if (debugSNMPTest_active) System.err.println("snmpgetnext -v3 -l " + getSecurityLevelString(SNMP_AUTH_METHOD, SNMP_PRIV_METHOD)
	            			+ " -u " + SNMP_USERNAME
	                		+ " -a " + SNMP_AUTH_METHOD
	                		+ " -A " + "****"
	                		+ " -x " + SNMP_PRIV_METHOD
	                		+ " -X " + "****"
	                		+ " " + SNMP_TARGET_IP_ADDRESS + " " + sOID);
	            	
	            	if (debugSNMPTest_active) System.err.println("SNMPv3 / GETNEXT / Sending...");	            		            	
	            	ResponseEvent responseEvent = snmp.getNext((PDU) o, targetUser);
	            			            	
	            	// Leggiamo la answer per SNMPv3 GETNEXT
	            	valueOut = manageSNMPResponse(responseEvent);		               
	            }
            }            
        }
        catch(Exception e)
		{		
		}
        
        // Closing releases the UDP transport opened for this single request.
        snmp.close();
        
        return valueOut;
        	
	}
	
	/**
	 * Converts a response event into one binding. For a reply without an error status, the result
	 * is the last binding in the reply. For a null event, a null response PDU or a non-zero error
	 * status, the result is a new empty binding. The extra text built here only affects debug
	 * output.
	 */
	private VariableBinding manageSNMPResponse(ResponseEvent responseEvent) throws IOException
	{		
		// A new binding starts empty. Its "Null" text is what executePing treats as failure.
		VariableBinding valueOut = new VariableBinding();
		
		if (responseEvent != null)
        {
            PDU responsePDU = responseEvent.getResponse();

            if (responsePDU != null)
            {
            	if (debugSNMPTest_active) System.out.println("SNMP / Response PDU received");
                
            	int errorStatus = responsePDU.getErrorStatus();
                int errorIndex = responsePDU.getErrorIndex();
                String errorStatusText = responsePDU.getErrorStatusText();

                // Only an error status of zero lets the bindings through. Any error code leaves
                // valueOut empty.
                if (errorStatus == PDU.noError)
                {
                    Vector<? extends VariableBinding> vbs = responsePDU.getVariableBindings();
                    // If the reply carries several bindings, each one overwrites valueOut, so the
                    // last one wins.
                    for (VariableBinding vb : vbs)
                    {
                    	
	                        String extraDescr = "(Response) ";
	                        
	                        // These checks label SNMPv3 report OIDs, such as unknown user or wrong
	                        // digest, for the debug line. A report binding is still returned as
	                        // the answer.
	                        if (vb.toString().contains("1.3.6.1.6.3.15.1.1.1")) 
	                        {
	                            extraDescr = "(usmStatsUnsupportedSecLevels) // User is not configured at the SNMP agent to use the security level specified in the request.";
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.2")) 
	                        {
	                        	extraDescr = "(usmStatsNotInTimeWindows) // Outside of the authoritative SNMP engine's window.";	                            
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.3"))        	
	                        {
	                        	extraDescr = "(usmStatsUnknownUserNames) // Username not found.";	                            
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.4"))           	
	                        {
	                            extraDescr = "(usmStatsUnknownEngineIDs) // ENGINE_ID is not known.";
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.5")) 
	                        {
	                            extraDescr = "(usmStatsWrongDigests) // Wrong digest value expected.";
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.15.1.1.6")) 
	                        {
	                        	extraDescr = "(usmStatsDecryptionErrors) // Request can't be decrypted. // ??? invalid privacy key ???.";
	                        	                        	
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.6.3.12.1.5.0")) 
	                        {
	                        	extraDescr = "(snmpUnknownContexts) - // Wrong CONTEXT ???.";
	                        	                        	
	                        } 
	                        else if (vb.toString().contains("1.3.6.1.2.1.11.32.0"))
	                        {
	                            extraDescr = "(snmpProxyDrops - // ===> Wrong ENGINE_ID ??? // - The total number of Confirmed Class PDUs (such as GetRequest-PDUs, GetNextRequest-PDUs, GetBulkRequest-PDUs, SetRequest-PDUs, and InformRequest-PDUs) delivered to the SNMP entity which were silently dropped because the transmission of the (possibly translated) message to a proxy target failed in a manner (other than a time-out) such that no Response Class PDU (such as a Response-PDU) could be returned.)";        	                        	
	                        }
	                        	
	                        if (debugSNMPTest_active) System.err.println(vb + " " + extraDescr + "," + vb.getVariable().getSyntaxString()); // DA USARE PER LA GESTIONE DEL LOG    	                    	
	                        
	                        // The binding is returned whether it is a real value or a report.
	                        valueOut = vb; 
                    }
                    
                }
                else
                {
                    if (debugSNMPTest_active) System.err.println("SNMP / Error: " + "Request Failed"); // DA USARE PER LA GESTIONE DEL LOG
                    if (debugSNMPTest_active) System.err.println("SNMP / Error Status = " + errorStatus); // DA USARE PER LA GESTIONE DEL LOG
                    if (debugSNMPTest_active) System.err.println("SNMP / Error Index = " + errorIndex); // DA USARE PER LA GESTIONE DEL LOG
                    if (debugSNMPTest_active) System.err.println("SNMP / Error Status Text = " + errorStatusText); // DA USARE PER LA GESTIONE DEL LOG
                    
                    String strExplanation = " (no explanation)";
                    
                    // Maps the error-status code to a readable label for debug output only. Codes
                    // above 18 keep the "(no explanation)" text.
                    switch (errorStatus)
                    {
                    	case (0):
                    		strExplanation = "no Error / .";
                    		break;
                    	case (1):
                    		strExplanation = "tooBig / If the size of the message that encapsulates the generated response PDU exceeds a local limitation or the maximum message size of the request's source party, then the response PDU is discarded and a new response PDU is constructed. The new response PDU has an error-status of tooBig, an error-index of zero, and an empty variable-bindings field.";
                    		break;
                    	case (2):
                    		strExplanation = "NoSuchName / There is no such variable name in this MIB";
                    		break;
                    	case (3):
                    		strExplanation = "BadValue / .";
                    		break;
                    	case (4):
                    		strExplanation = "ReadOnly / .";
                    		break;
                    	case (5):
                    		strExplanation = "genError / If the processing of a variable fails for any other reason, the responding entity returns genErr and a value in the error-index field that is the index of the problem object in the variable-bindings field.";
                    		break; 
                    	case (6):
                    		strExplanation = "noAccess / .";
                    		break;
                    	case (7):
                    		strExplanation = "wrongType / .";
                    		break;
                    	case (8):
                    		strExplanation = "wrongLength / .";
                    		break;
                    	case (9):
                    		strExplanation = "wrongEncoding / .";
                    		break;
                    	case (10):
                    		strExplanation = "wrongValue / .";
                    		break;
                    	case (11):
                    		strExplanation = "noCreation / .";
                    		break;
                    	case (12):
                    		strExplanation = "inconsistentValue / .";
                    		break;
                    	case (13):
                    		strExplanation = "resourceUnavailable / .";
                    		break;
                    	case (14):
                    		strExplanation = "commitFailed / .";
                    		break;
                    	case (15):
                    		strExplanation = "undoFailed / .";
                    		break;
                    	case (16):
                    		strExplanation = "authorizationError / .";
                    		break;
                    	case (17):
                    		strExplanation = "notWritable / .";
                    		break;
                    	case (18):
                    		strExplanation = "inconsistentName / .";
                    		break;                                            	
                    	default:
                    		break;
                    }
                    
                    if (debugSNMPTest_active) System.err.println("SNMP / Explanation = " + strExplanation); // DA USARE PER LA GESTIONE DEL LOG                    
                }
            }
            else
            {
            	if (debugSNMPTest_active) System.err.println("SNMP / Response PDU is null"); // DA USARE PER LA GESTIONE DEL LOG
            }
        }
        else
        {
        	if (debugSNMPTest_active) System.err.println("SNMP / No response"); // DA USARE PER LA GESTIONE DEL LOG    
        }
		
		return valueOut;
	}
	
	
	/**
	 * Maps 1, 2 and 3 to the SNMP4J version constants. Any other number falls back to version 1.
	 */
	private int getProtocolVersion(int iProtocolVersion)
	{
		switch(iProtocolVersion)
		{
		    case 1:
		        return SnmpConstants.version1;
		    case 2:
		        return SnmpConstants.version2c;
		    case 3:
		        return SnmpConstants.version3;
		}	
		
		return SnmpConstants.version1;
	}
	
	/**
	 * Returns the SNMP4J auth protocol OID, or null for "None" and for any unlisted name. A null
	 * name throws NullPointerException from the string switch.
	 */
	private OID getAuthMethod(String authMethod)
	{
		switch(authMethod)
		{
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
	 * Same scheme as getAuthMethod for the privacy protocols. Names must match exactly; for
	 * example, "aes128" falls through to null.
	 */
	private OID getPrivMethod(String privMethod)
	{
		switch(privMethod)
		{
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
	 * Builds the net-snmp style "-l" level text, and is used only in the debug command lines.
	 */
	private String getSecurityLevelString(String authMethod, String privMethod)
	{
		// These comparisons use == on String references rather than equals. The auth names that
		// reach this method come from the node fields.
		if (authMethod == "None")
		{
			if (privMethod == "None")
			{
				return "noAuthNoPriv";					
			}
			else
			{
				return "noAuthPriv"; // Not possible
			}
		}
		else
		{
			if (privMethod == "None")
			{
				return "authNoPriv";
			}
			else
			{
				return "authPriv";
			}
		}
	}
	/**
	 * Translates the BER tag of a binding's value into a readable type name. Any tag not listed
	 * returns "<UNKNOWN>".
	 */
	private String getVariableBindingGetSyntax(VariableBinding iSintaxValue)
	{
		// ASN.1 / SMI syntax codes
		switch (iSintaxValue.getVariable().getSyntax())
		{
			case 2:
				return "INTEGER";				
			case 4:
				return "STRING"; 				
			case 5:
				return "NULL"; 				
			case 6:
				return "OID"; 				
			case 64:
				return "IpAddress"; 				
			case 65:
				return "Counter32"; 				
			case 66:
				return "Gauge32"; 				
			case 67:
				return "Timeticks"; 				
			case 68:
				return "OPAQUE"; 				
			case 70:
				return "COUNTER64"; 				
			case 128:
				return "EXCEPTION_NO_SUCH_OBJECT"; 				
			case 129:
				return "EXCEPTION_NO_SUCH_INSTANCE"; 
			case 130:
				return "EXCEPTION_END_OF_MIB_VIEW"; 
			default:
				return "<UNKNOWN>";				
		}
		
	}
	
	/**
	 * Chooses the USM security level for the UserTarget from the auth and privacy names, using
	 * equals.
	 */
	int getAuthPriv_SecurityLevel(String authMethod, String privMethod)
	{
		int securityLevel;

		if (authMethod.equals("None"))
		{
			if (privMethod.equals("None"))
			{
				securityLevel = SecurityLevel.NOAUTH_NOPRIV;
			}
			else
			{
				// Privacy without authentication is mapped to no-auth, no-priv. The configured
				// privacy method still goes into the UsmUser.
				securityLevel = SecurityLevel.NOAUTH_NOPRIV;
			}
		}
		else
		{
			if (privMethod.equals("None"))
			{
				securityLevel = SecurityLevel.AUTH_NOPRIV;
			}
			else
			{
				securityLevel = SecurityLevel.AUTH_PRIV;
			}
		}

		return securityLevel;
	}

	
}
