package com.galberio.protocols;

import com.galberio.VirtualUps;
import com.galberio.data.Gauge;

import java.io.IOException;
import java.util.Properties;
import java.util.TooManyListenersException;
import java.util.Vector;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

/**
 * GPSER protocol over RS-232 at 1200 baud. Each request sets lastCommand and a fixed reply length
 * before it is sent. serialEvent then reads that many bytes and decode() stores the fields in rvu.
 */
public class GpserProtocolSPARC extends RS232ProtocolSPARC implements SerialPortEventListener
	{
	
	/*comandi gpser*/
	public static final char GET_IDENTIFICATION      	= 'a';
	public static final char GET_NOMINAL		      	= 'b';
	public static final char GET_MEMORY			     	= 'c';
	public static final char REQUEST_STATUS	    	 	= 'l';
	public static final char REQUEST_DSTATUS   	   		= 'd';
	public static final char COMMAND_SHUTDOWN       	= 'm'; 
	public static final char SET_MEMORY           		= 't'; 
	public static final char BYPASS_DISABLE        		= 'D'; 
	public static final char BYPASS_ENABLE	         	= 'E'; 
	public static final char BYPASS_FORCED	        	= 'B'; 
	public static final char BYPASS_INVERTER_FORCED 	= 'I'; 
	
	/**
	 * 'z' matches no case in decode, so a reply arriving before any request changes nothing.
	 */
	private char	lastCommand = 'z';
	/**
	 * Address of the latest getMemory request, used to dispatch its reply.
	 */
	private int		memMap		= 0;
	/**
	 * Ring pointers of the event log, set only by the 0x3B read.
	 */
	private int     recfirst    = 0;
    private int     reclast     = 0;
    /**
     * Accumulates teleservice string chunks across consecutive GET_MEMORY replies.
     */
    private String  temp        = ""; 
    
	private byte[] config;
	
	static CommPortIdentifier portId;
	/**
	 * costruttore protocollo gpser
	 */
	public GpserProtocolSPARC(String port)
		{
		System.out.println("Initalizing protocol GPSER 1.3 on port "+port+"...");
		
		toleranceMAX=3;
		
		try {
			Properties p = System.getProperties();
			p.put("SERIAL_PORT_LIST", port);
			System.setProperties(p);		

			portId = CommPortIdentifier.getPortIdentifier(port); 
			serialPort = (SerialPort)portId.open("Deimos",2000);
	        
		} catch(Exception e) {e.printStackTrace();}
		
		try {
			inputStream =   serialPort.getInputStream();
			outputStream =  serialPort.getOutputStream();
		} catch (IOException e) {e.printStackTrace();}
		
		try {serialPort.addEventListener(this);} catch (TooManyListenersException e) {e.printStackTrace();}
	
		serialPort.notifyOnDataAvailable(true);
		
		/* imposta la porta a 1200,8,N,1 */
		try {serialPort.setSerialPortParams(1200,8,1,0);} catch(UnsupportedCommOperationException e) {e.printStackTrace();}
	
		beginRead();
		
		serialPort.setRTS(true);
		}
	
	/**
	 * serial event
	 * 
	 * <p>definisce il comportamento delle funzioni alle quali viene notificato un evento sulla porta seriale</p>
	 * 
	 * @param event il parametro che indica l'evento
	 */
	public void serialEvent(SerialPortEvent event) 
		{
		System.out.println("Received event!");
		
		switch (event.getEventType()) 
			{	            
			case SerialPortEvent.DATA_AVAILABLE:
				try
					{
					// numToRead is polled every 10 ms until it is nonzero. Exactly that many bytes
					// are then read, each read blocking until a byte arrives.
					try{while(numToRead==0)Thread.sleep(10);}catch(Exception e){}
					byte[] readBuffer = new byte[numToRead];
                    for(int i=0; i<numToRead; i++)
                     readBuffer[i] = (byte)inputStream.read();
                    System.out.println("*"+new String(readBuffer)+"*");
                    // Set before decode(), so it does not wait for rvu to be updated.
                    readyToSend = true;
                    decode(readBuffer);
					}
				catch ( IOException e ) {e.printStackTrace();}                
				break;
			}
		}

	/**
	 * decode
	 * 
	 * <p>decodifica i byte del buffer in arrivo e li trasforma in stringa</p>
	 * 
	 * @param risposta i byte della risposta ricevuta
	 * @return riporta la stringa di caratteri letta dalla porta
	 */
	String decode(byte[] risposta)
		{
		String s="";
		String risp=new String(risposta);
		// On refusal byte 3 holds NAK (21) and byte 4 the reason, and rvu is left untouched.
		// Otherwise the reply must reach every offset that the lastCommand branch reads.
		if(risposta[3]==21) // NAK
			{
			if((char)risposta[4]<='2') System.out.println("Command not supported!");
			return "NAK!:" + (char)risposta[4]+"\n";
			}
		// Every sender sets lastCommand before send(), so a reply is decoded for the latest
		// request. All control commands share COMMAND_SHUTDOWN and only produce the acceptance
		// text.
		switch(lastCommand)
			{
			case COMMAND_SHUTDOWN:
				s+="Comando accettato!";
				break;
			case GET_IDENTIFICATION:
				s+="test number:"+risp.substring(7,23)+"\n";
				s+="Ups model:"+risp.substring(23,39)+"\n";
				s+="SW version:"+risp.substring(39,51)+"\n";
				//testnumber
				rvu.TESTNUMBER     		  	 =risp.substring(7,23);  
				//upsmodel
				rvu.UPSMODEL	  	 	 	 =risp.substring(23,39); 
				//UPS_SoftWare_Version
				rvu.UPSSWVERSION          	 =risp.substring(39,51); 
				//ioconfiguration
				rvu.IOCONFIGURATION       	 =risp.charAt(51);       
				//UPS_Type
				rvu.UPSTYPE               	 =risp.charAt(52);       
				//boost_configuration
				rvu.BOOSTCONF       	 	 =risp.charAt(53);       
				//buck_configuration
				rvu.BUCKCONF        	 	 =risp.charAt(54);       
				//error_control
				rvu.ERRORCONTRL            =risp.charAt(55);  
				//pwr_ss_configuration
				rvu.POWERSS                =risp.charAt(56);  
				//Battery_Benches
				rvu.BATTERYBENCHES         =risp.charAt(57);  
				//Battery_number
				rvu.BATTERYNUMBER          =risp.charAt(58); 
				break;
				
			case GET_NOMINAL:
				//Nominal_Power_VA
				rvu.NOMINALPOWERVA 		   =decodeBinary(risposta,7,5);
				//Nominal_Power_W
				rvu.NOMINALPOWERW          =decodeBinary(risposta,12,5);
				//Nominal_BATT_Voltage 12V Multiples
				rvu.NOMINALBATTVOLT        =decodeBinary(risposta,17,3);
				// 48 is the character '0' taken from identification byte 58. In that case the
				// count is derived from the nominal battery voltage in 12 V multiples, so 96 gives
				// 8. This relies on getBasicInfo having run before getGeneralInfo.
				if(rvu.BATTERYNUMBER==48) rvu.BATTERYNUMBER=rvu.NOMINALBATTVOLT/12;
				//Nominal_BATT_Capacity *10 Ah
				rvu.NOMINALBATTCAP	       =decodeBinary(risposta,20,3);
				//Nominal_Output_Voltage V
				rvu.NOMINALOUTVOLT  	   =decodeBinary(risposta,23,3);
				//Nominal_Output_Frequency Hz
				rvu.NOMINALOUTFREQ         =decodeBinary(risposta,26,3);
				break;

			case REQUEST_STATUS:				
				byte b;
				 /*Bit(s) System Status 1*/
				b=risposta[7];
				rvu.OUTPUTPOWERED=(b&8)==8;
				rvu.UPSLOCK=(b&4)==4;
				// The old flag is compared before it is overwritten, so the callback fires only on
				// a change; assigning first would suppress every callback. BATTERYLOW, ONBYPASS
				// and ALARMOVERLOAD follow the same order.
				if(rvu.BATTERYWORK!=((b&2)==2)) if((b&2)==2) onBattery(); else onLine();
				rvu.BATTERYWORK=(b&2)==2;
				if(rvu.BATTERYLOW!=((b&1)==1)) if((b&1)==1) batteryDepleted(); else batteryNormal();
				rvu.BATTERYLOW=(b&1)==1;
				/*Bit(s) System Status 2*/
				b=risposta[8];
				if(rvu.ONBYPASS!=((b&8)==8)) if((b&8)==8) bypass(); else inverter();
				rvu.ONBYPASS=(b&8)==8;
				rvu.OLLI=(b&4)==4 ? "LI" : "OL";
				rvu.BOOSTACT=(b&2)==2;
				rvu.BUCKACT=(b&1)==1;
				/*Bit(s) System Status 3*/
				b=risposta[9];
				rvu.BYPASSBAD=(b&8)==8;
				rvu.BATTERYCHARGING=(b&4)==4;
				rvu.BATTERYCHARGED=(b&2)==2;
				rvu.REPLACEBATTERY=(b&1)==1;
				/*Bit(s) System Status 4*/
				b=risposta[10];
				rvu.SHUTDOWNACTIVE=(b&8)==8;
				rvu.SHUTDOWNIMMIN=(b&4)==4;
				rvu.TESTINPROGRESS=(b&2)==2;
				rvu.BEEPERON=(b&1)==1;
				/*Bit(s) System Status 5*/
				b=risposta[11];
				rvu.UPSFAILURE=(b&8)==8;
				if(rvu.ALARMOVERLOAD!=((b&4)==4)) if((b&4)==4) upsOverload(); else upsNorload();
				rvu.ALARMOVERLOAD=(b&4)==4;
				rvu.ALARMTEMPERATUR=(b&2)==2;
				 /*Input Frequency in 0.1 Hz*/ 
				rvu.INPUTFREQUENCY=decodeBinary(risposta,12,3); 
				 /*Input Voltage in 0.1V*/
				rvu.INPUTVOLTAGE=decodeBinary(risposta,15,3);
				 /*Output Frequency in 0.1 Hz*/ 
				rvu.OUTPUTFREQUENCY=decodeBinary(risposta,18,3);
				/*Output Voltage in 0.1V*/
				rvu.OUTPUTVOLTAGE=decodeBinary(risposta,21,3);
				/*Output Load in %*/
				rvu.OUTPUTLOAD=decodeBinary(risposta,24,2);
				/*Bypass frequency in 0.1 Hz*/
				rvu.BYPASSFREQUENCY=decodeBinary(risposta,26,3);
				/*Bypass voltage in 0.1V*/
				rvu.BYPASSVOLTAGE=decodeBinary(risposta,29,3);
				/*Battery voltage in 0.1V*/
				rvu.BATTERYVOLTAGE=decodeBinary(risposta,32,4);
				/*Estimated battery charge in 0.01*/
				rvu.BATTERYESTCHARG=decodeBinary(risposta,36,2);
				/*Estimated time to battery full charge in min*/
				rvu.BATTERYESTTIME=decodeBinary(risposta,38,3);
				/*System temperature in °C*/
				rvu.SYSTEMTEMP=decodeBinary(risposta,41,2);
				// Fields past offset 42 exist only for configurations other than '1', and those
				// for '4' only in the longest reply. These offsets must match the sizes chosen in
				// requestStatus.
				if(!(rvu.IOCONFIGURATION=='1'))
					{
					//Input voltage 2 in 0.1V
					rvu.INPUTVOLTAGE2=decodeBinary(risposta,43,3);
					//Input voltage 3 in 0.1V
					rvu.INPUTVOLTAGE3=decodeBinary(risposta,46,3);
					if(rvu.IOCONFIGURATION=='4')
						{
						//Output voltage 2 in 0.1V
						s+="Output voltage 2: "+ decodeBinary(risposta,49,3)+"\n";
						rvu.OUTPUTVOLTAGE2=decodeBinary(risposta,49,3);
						//Output load 2 in %
						s+="Output load 2: "+ decodeBinary(risposta,52,2)+"\n";
						rvu.OUTPUTLOAD2=decodeBinary(risposta,52,2);
						//Bypass voltage 2 in 0.1V
						s+="Bypass voltage 2: "+ decodeBinary(risposta,54,3)+"\n";
						rvu.BYPASSVOLTAGE2=decodeBinary(risposta,54,3);
						//Output voltage 3 in 0.1V
						s+="Output voltage 3: "+ decodeBinary(risposta,57,3)+"\n";
						rvu.OUTPUTVOLTAGE3=decodeBinary(risposta,57,3);
						//Output load 3 in %
						s+="Output load 3: "+ decodeBinary(risposta,60,2)+"\n";
						rvu.OUTPUTLOAD3=decodeBinary(risposta,60,2);
						//Bypass voltage 3 in 0.1V
						s+="Bypass voltage 3: "+ decodeBinary(risposta,62,3)+"\n";
						rvu.BYPASSVOLTAGE3=decodeBinary(risposta,62,3);
						}
					}
				break;
			
			case REQUEST_DSTATUS:
				// Cleared first so the list holds only the bits set in this reply.
				rvu.FAULTLOCK.removeAllElements();
				//CTRL_P_Status
				rvu.DSTATUS1=risposta[7];
				//CTRL_Status
				rvu.DSTATUS2=risposta[8];
				//CTRL_Status1
				rvu.DSTATUS3=risposta[9]; 
				//BST_BCK_Status
				rvu.DSTATUS4=risposta[10]; 
				//INV_Status
				rvu.DSTATUS5=risposta[11];
				//LINE PRESENT
				rvu.LINEPRESENT      =(rvu.DSTATUS2 & 2) == 2;
				//BOOST PFC ON
				rvu.BOOSTPFC_ON      =(rvu.DSTATUS4 & 4) == 4;
				//INVERTER ON
				rvu.INVERTERON       =(rvu.DSTATUS2 & 4) == 4;
				//(FAULTS12/LOCKS12)(EEPROM_ERR/0)(DISPLAY_ERR/0)(AUXKO/0)(T>/0)(SENSOR_T/0)(T</0)(LINKO(L1)/0)(LINKO(L2)/0)(LINKO(L3)/0)(PRECHARGE/0)(PFCKO(0)/0)(V+_V-/0)(LBYPKO/0)(FBYP/0)(V>/0)(VDC/0)(INVKO/0)(V</0)(OVL_100/0)(OVL_125/0)(OVL_150/0)(CC/0)(BOVCH(0)/0)(BTEST/REPLACE/0)
				b=risposta[12];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Fault [EEPROM_ERR]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Fault [DISPLAY_ERR]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Fault [AUXKO]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Fault [T>]");
				if((b&16)==16) rvu.FAULTLOCK.addElement("Fault [SENSOR_T]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Fault [T<]");
				
				b=risposta[13];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Fault [LINKO(L1)]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Fault [LINKO(L2)]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Fault [LINKO(L3)]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Fault [PRECHARGE]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Fault [PFCKO]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Fault [V+_V-]");
				
				b=risposta[14];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Fault [LBYPKO]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Fault [FBYP]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Fault [V>]");
				if((b&16)==16) rvu.FAULTLOCK.addElement("Fault [VDC]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Fault [INVKO]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Fault [V<]");
	
				b=risposta[15];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Fault [OVL_100]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Fault [OVL_125]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Fault [OVL_150]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Fault [CC]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Fault [BOVCH]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Fault [BTEST/REPLACE]");

				b=risposta[16];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Lock [EEPROM_ERR]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Lock [DISPLAY_ERR]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Lock [AUXKO]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Lock [T>]");
				if((b&16)==16) rvu.FAULTLOCK.addElement("Lock [SENSOR_T]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Lock [T<]");
				
				b=risposta[17];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Lock [LINKO(L1)]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Lock [LINKO(L2)]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Lock [LINKO(L3)]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Lock [PRECHARGE]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Lock [PFCKO]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Lock [V+_V-]");
				
				b=risposta[18];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Lock [LBYPKO]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Lock [FBYP]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Lock [V>]");
				if((b&16)==16) rvu.FAULTLOCK.addElement("Lock [VDC]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Lock [INVKO]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Lock [V<]");
	
				b=risposta[19];
				if((b&1)==1) rvu.FAULTLOCK.addElement("Lock [OVL_100]");
				if((b&2)==2) rvu.FAULTLOCK.addElement("Lock [OVL_125]");
				if((b&4)==4) rvu.FAULTLOCK.addElement("Lock [OVL_150]");
				if((b&8)==8) rvu.FAULTLOCK.addElement("Lock [CC]");
				if((b&32)==32) rvu.FAULTLOCK.addElement("Lock [BOVCH]");
				if((b&64)==64) rvu.FAULTLOCK.addElement("Lock [BTEST/REPLACE]");
				
				//PowerSection1+24V
				rvu.VBATPLUS=decodeBinary(risposta,20,3);
				//PowerSection1-24V
				rvu.VBATMINUS=decodeBinary(risposta,23,3);
				//PowerSection1+191V
				rvu.VBUSPLUS=(decodeBinary(risposta,26,3)/2);
				//PowerSection1-191V
				rvu.VBUSMINUS=511-(decodeBinary(risposta,29,3)/2);
				//OutputLoad1
				rvu.OUTPUTLOADS1=decodeBinary(risposta,34,2);
				//OutputLoad2
				rvu.OUTPUTLOADS2=decodeBinary(risposta,36,2);
				//OutputLoad3
				rvu.OUTPUTLOADS3=decodeBinary(risposta,38,2);
				//InputVoltage 2
				rvu.INPUTVOLTAGE2=decodeBinary(risposta,59,3);
				//InputVoltage 3
				rvu.INPUTVOLTAGE3=decodeBinary(risposta,62,3);
				break;
				
			case GET_MEMORY:
				switch(memMap)
					{
					case 0x1E:
						// The low byte of the word goes to TEMPOBL and the high byte to MEMDIN, so
						// 0x1234 gives 0x34 and 0x12.
						rvu.TEMPOBL=(decodeBinary(risposta,7,4))&255;
						rvu.MEMDIN=(byte) (decodeBinary(risposta,7,4)>>8);
						break;	
						
					case 0x1C:
						// The reply carries the four config bytes in the order 2, 1, 4, 3.
						byte config2=(byte)decodeBinary(risposta,7,2);
						byte config1=(byte)decodeBinary(risposta,9,2);
						byte config4=(byte)decodeBinary(risposta,11,2);
						byte config3=(byte)decodeBinary(risposta,13,2);
						rvu.CONFIG1=config1;
						rvu.CONFIG2=config2;
						rvu.CONFIG3=config3;
						rvu.CONFIG4=config4;
						// sensibilita ingresso soccorritore
						rvu.CONFIGSENSINT=(config2 & 192)>>6;
						// abilita buzzer RID
						rvu.CONFIGBUZZERRID=(config2 & 6)==2;
						// imposta autotest periodico delle batterie
						rvu.CONFIGBATTESTAU=(config2 & 1)==1;
						// imposta power show mode weak
						rvu.CONFIGPWRSHRBW=(config1 & 1)==1;
						// imposta power show mode level
						rvu.CONFIGPWRSHRBL=(config1 & 2)==2;
						// abilita riavvio automatico
						rvu.CONFIGAUTOREST=(config1 & 64)==64;
						// abilita power off @stand-by
						rvu.CONFIGAUTOPWROF=(config1 & 128)==128;
						// frequenza uscita (50H 60H)
						rvu.CONFIGFREQ=(config1 & 48)>>4;
						// modo funzionamento
						rvu.CONFIGMODE=config4 & 3;
						// abilita bypass standby
						rvu.CONFIGBYPSTNDBY=(config4 & 32)==32;
						break;
					// Two decimals are implied: raw 1350 becomes 13.5.
					case 0x27:
						//soglie min
						rvu.VBATAUTOON=(float)decodeBinary(risposta,7,4)/100f;
						break;
					case 0x29:
						rvu.TEMPOAUTONRID   =decodeBinary(risposta,7,4);
						break;
					case 0x2A:
						rvu.SOGLIAMINBYPASS =decodeBinary(risposta,7,4);
						break;
					case 0x2B:
						rvu.SOGLIAMAXBYPASS =decodeBinary(risposta,7,4);
						break;
					case 0x2C:
						rvu.RITSTDBYOFF     =decodeBinary(risposta,7,4);
						break;
					case 0x3B:
						//eventi
                        recfirst          = decodeBinary(risposta,7,4);
                        reclast           = decodeBinary(risposta,11,4);
						break;
					case 0x40:
						// hysteresis
						rvu.HYSTNUMBAT    =decodeBinary(risposta,7,4);
						rvu.HYSTNUMBYP    =decodeBinary(risposta,11,4);
						break;
					case 0x42:
						// hysteresis
						rvu.HYSTNUMSHC   =decodeBinary(risposta,7,4);
						rvu.HYSTNUMOVRL  =decodeBinary(risposta,11,4);
						break;
					case 0x44:
						// hysteresis
						rvu.HYSTNUMOTH   =decodeBinary(risposta,7,4);
						rvu.HYSTNUMOVRT  =decodeBinary(risposta,11,4);
						break;
					case 0x48:
						// hysteresis
						rvu.HYSTORFUNZ  =decodeTripleBinary(risposta,7);
						break;
					case 0x4A:
						// hysteresis
						rvu.HYSTORBAT   =decodeTripleBinary(risposta,7);
						break;
					case 0x4C:
						// hysteresis
						rvu.HYSTOROL   =decodeTripleBinary(risposta,7);
						break;
					case 0x79:
						//teleservice
						rvu.TELPIN	=decodeBinary(risposta,7,4);
						break;
					// Teleservice strings arrive in consecutive chunks. The first address of each
					// group resets temp, the middle ones append and the last stores the result.
					// getTeleservice must therefore read each group in this address order, with no
					// other GET_MEMORY in between. Each chunk is trimmed before it is appended.
					case 0x50:
						temp=decodeASCII(risposta, 2);
						break;
					case 0x52:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x54:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x56:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x58:
						temp+=decodeASCII(risposta, 1);
						rvu.TELEFON1	=temp;
						break;
					case 0x59:
						temp=decodeASCII(risposta, 2);
						break;
					case 0x5B:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x5D:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x5F:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x61:
						temp+=decodeASCII(risposta, 1);
						rvu.TELEFON2	=temp;
						break;
					case 0x62:
						temp=decodeASCII(risposta, 2);
						break;
					case 0x64:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x66:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x68:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x6A:
						temp+=decodeASCII(risposta, 1);
						rvu.TELEFON3	=temp;
						break;
					case 0x6B:
						temp=decodeASCII(risposta, 2);
						break;
					case 0x6D:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x6F:
						temp+=decodeASCII(risposta, 2);
						break;
					case 0x71:
						temp+=decodeASCII(risposta, 1);
						rvu.TELINITMODEM	=temp;
						break;
					case 0x72:
						temp=decodeASCII(risposta, 2);
						break;
					case 0x74:
						temp+=decodeASCII(risposta, 1);
						rvu.TELCALLMODEM	=temp;
						break;
					case 0x75:
						rvu.TELNUMTENTRICH	=decodeBinary(risposta,7,2);
						rvu.TELTEMPATTRICH	=decodeBinary(risposta,9,2);
						break;
					case 0x76:
						rvu.TELEVENTTEL1	=decodeBinary(risposta,7,2);
						rvu.TELEVENTTEL2	=decodeBinary(risposta,9,2);
						rvu.TELEVENTTEL3	=decodeBinary(risposta,11,2);
						rvu.TELEVENTLOGIC	=decodeBinary(risposta,13,2);
						break;
					case 0x78:
						rvu.TELOLDMODEM2    =(byte)decodeBinary(risposta,7,2);
						rvu.TELOLDMODEM	=(byte)decodeBinary(risposta,9,2);
						break;
					// Any address without its own case is taken as an event record, which is where
					// the reads from getRecords land. Each record appends two elements: first the
					// two-digit value at offset 11, then the triple value at offset 7.
					default:
						rvu.EVENTS.addElement(decodeBinary(risposta,11,2));
						rvu.EVENTS.addElement(decodeTripleBinary(risposta,7));
					}					
					
				break;
				
			case SET_MEMORY:
				System.out.print("<");
				break;
			
			}
		
		return s;
		}

	/** 
	 * decodeASCII
	 * 
	 * <p>legge caratteri ASCII nella risposta</p>
	 * 
	 * @param b byte array della risposta
	 * @param length lunghezza attesa della stringa
	 * @return stringa ASCII
	 */
	private String decodeASCII(byte[] b, int length)
		{
		String decoded="";
		// length counts words. Each word is four nibble bytes making two characters, so length 2
		// reads eight bytes from offset 7 and yields four characters; the pair '4','1' gives 0x41.
		for(int i=0; i<(length*4); i++)
			{
			byte c=(byte) ((b[7+i] & 0xF)<<4);  
			i++;  
			decoded+=(char)(c+((b[7+i] & 0xF)));  
			}  
		decoded=decoded.trim(); 
		return decoded; 		
		}
	
	/**
	 * decodeBinary
	 * 
	 * <p>legge numeri in formato esadecimale</p>
	 * 
	 * @param b byte array della risposta
	 * @param offset indice di offset
	 * @param length lunghezza attesa del numero
	 * @return numero decodificato
	 */
	private static int decodeBinary(byte[] b,int offset, int length)
		{
		// Each byte contributes only its low four bits, so digits travel as '0' plus a nibble,
		// with ':' to '?' standing for 10 to 15. The bytes "1:3" at length 3 give 1*256 + 10*16 +
		// 3 = 419.
		int decoded=0;
		for(int i=0; i<length; i++)
			decoded+=((b[offset+i] & 0xF)*Math.pow(16,length-i-1));
		return decoded;
		}
	
	/**
	 * decodeTripleBinary
	 * 
	 * <p>decodifica un valore composto da una parte bassa di 4 cifre e una parte alta di 2 cifre</p>
	 * 
	 * @param b byte array della risposta
	 * @param offset indice di offset
	 * @return valore decodificato
	 */
	private int decodeTripleBinary(byte[] b,int offset)
		{
		// The high part sits two bytes after the four low digits, not next to them. Low "0010" and
		// high "02" give 2*65536 + 16 = 131088.
		int value=decodeBinary(b,offset,4);
		int vh=decodeBinary(b,offset+6,2);
		vh&=0xFF;
		return (vh*65536)+value;		
		}
	
	/**
	 * decodeTripleASCII
	 * 
	 * <p>decode 16 bits ascii</p>
	 * 
	 * @param b byte array della risposta
	 * @param offset indice di offset
	 * @return valore decodificato
	 */
	private int decodeTripleASCII(byte[] b,int offset)
		{
		int value=decodeBinary(b,offset,4)-'0';
		int vh=decodeBinary(b,offset+6,2)-'0';
		vh&=0xFF;
		return (vh*65536)+value;		
		}
	
	/**
	 * addressMap
	 * 
	 * <p>costruisce il campo indirizzo per i comandi di memoria dell'UPS</p>
	 * 
	 * @param addr indirizzo di memoria da mappare
	 * @param num numero di word
	 * @return campo indirizzo di 4 byte
	 */
	private byte[] addressMap(int addr, int num)
		{
		byte[] b=new byte[4];
		// Every field byte is '0' plus a nibble. 0x3B with two words gives "2","0","3",";", the
		// form memMap decoding expects back.
		b[0]=(byte)('0'+(num & 0xF));		// number of words
		b[1]='0';							// fixed
		b[2]=(byte) ('0'+(addr/16));		// address high nibble
		b[3]=(byte) ('0'+(addr&0xF));		// address low nibble
		return b;
		}
	
	/**
	 * getMemory
	 * 
	 * <p>acquisisce blocchi di memoria</p>
	 * 
	 * @param addr indirizzo di memoria da leggere
	 * @param num numero di word da leggere
	 */
	private void getMemory(int addr, int num)
		{
		lastCommand=GET_MEMORY;
		byte[] data=addressMap(addr,num);
		// Seven header bytes, the data field, four bytes left zero, then ETX last.
		byte[] b=new byte[data.length+12]; 
		System.arraycopy(data,0,b,7,data.length);
		b[0]=2;  		// STX
		b[1]=' ';  		// PROTOCOL ID 2
		b[2]='!';  		// PROTOCOL ID 1
		b[3]='G'; 		// COMMAND BYTE 1
		b[4]='M'; 		// COMMAND_BYTE 2
		b[5]=0x00; 		// NUMBER OF BYTES OF THE FIELD DATA FOR MSB CONTROL (default = 00)
		b[6]=(byte)data.length; // NUMBER OF BYTES OF THE FIELD DATA FOR LSB CONTROL
		b[b.length-1]=0x03; // ETX
		// memMap is read back from the built address field, skipping the word count. For 0x3B the
		// field is "2","0","3",";" and digits 1..3 give 0x3B. decode() picks its GET_MEMORY case
		// by this value, so it must be set before send().
		memMap=decodeBinary(data,1,3);		//decodifica l'indirizzo richiesto
		send(b);
		// The reply is 7 header bytes, 4 bytes per requested word and 5 trailing bytes, so two
		// words give read(20).
		read(12+((b[7] & 15)*4));
		}

	/**
	 * setMemory
	 * 
	 * <p>scrive blocchi di memoria</p>
	 * 
	 * @param addr indirizzo di memoria
	 * @param num numero di word da scrivere
	 * @param value dati da scrivere
	 */
	private void setMemory(int addr, int num, byte[] value)
		{
		lastCommand=SET_MEMORY;
		byte[] data=addressMap(addr,num);
		byte[] b=new byte[data.length+value.length+12]; 
		System.arraycopy(data,0,b,7,data.length);
		System.arraycopy(value,0,b,7+data.length,value.length);
		b[0]=2;		// STX
		b[1]=' ';  		// PROTOCOL ID 2
		b[2]='!';  		// PROTOCOL ID 1
		b[3]='S'; 		// COMMAND BYTE 1
		b[4]='M'; 		// COMMAND_BYTE 2
		b[5]=0x00; 		// NUMBER OF BYTES OF THE FIELD DATA FOR MSB CONTROL (default = 00)
		b[6]=(byte)(data.length+value.length); // NUMBER OF BYTES OF THE FIELD DATA FOR LSB CONTROL
		b[b.length-1]=0x03; // ETX
		send(b);
		read(12);
		}

	/**
	 * writeString
	 * 
	 * <p>scrive stringa</p>
	 * 
	 * @param addr indirizzo di memoria
	 * @param value stringa da scrivere
	 */
	public void writeString(int addr, String value)
		{
		byte[] val = value.getBytes();
		if(val.length>10)
			{
			byte[] val1 = value.substring(0,10).getBytes();
			byte[] val2 = value.substring(10).getBytes();
			setMemory(addr,5,val1);			
			// The first ten bytes go out as five words. The rest goes at addr+5 with a word count
			// taken from the whole length, so 14 bytes give 5 words, then 2.
			setMemory(addr+5,val.length/2-5,val2);
			} 
		else
			{
			setMemory(addr,val.length/2,val);
			}
		} 
		
	/**
	 * writeNum
	 * 
	 * <p>scrive numero</p>
	 * 
	 * @param addr indirizzo di memoria
	 * @param word valore da scrivere
	 */
	public void writeNum(int addr, int word)
		{
		byte[] b = new byte[4];
		// Four hex digits, most significant first, each '0' plus a nibble: 0x1A2F becomes '1',
		// ':', '2', '?'. The word has to fit in 16 bits because the top digit is not masked.
		b[0] = (byte)('0'+ (word/4096));
		b[1] = (byte)('0'+ ((word&0xF00)/256));
		b[2] = (byte)('0'+ ((word&0xF0)/16));
		b[3] = (byte)('0'+	(word&0xF));
		setMemory(addr,1,b);
		} 

	/**
	 * testPanel
	 * 
	 * <p>abilita il test del pannello visualizzatore</p>
	 */
	public synchronized void testPanel()
		{
		lastCommand=COMMAND_SHUTDOWN;
		byte[] b={2 ,' ','!','T','P','0','0',0x00,0x00,0x00,0x00,0x03};
		send(b);
		read(12);
		}
	
	/**
	 * batteryTest
	 * 
	 * <p>esegue il battery test per il tempo specificato nella variabile x</p>
	 * 
	 * @param x durata del test
	 */
	public synchronized void batteryTest(int x)
		{
		lastCommand=COMMAND_SHUTDOWN;
		// '0','3' in bytes 5 and 6 is the data length, matching the three digit bytes 7..9.
		byte[] b={2 ,' ','!','T','B','0','3',0x00,0x00,0x00,0x00,0x00,
		                   0x00,0x00,0x03};
		b[7]=(byte)('0'+(x/256));
		b[8]=(byte)('0'+(x/16));
		b[9]=(byte)('0'+(x&0xF));
		send(b);
		read(12);
		}
	
	/**
	 * setCountdown
	 * 
	 * <p>imposta il countdown dello shutdown e abilita la partenza
 	 * contemporanea del timer</p>
 	 * 
 	 * @param x secondi da impostare
 	 * @param enable true/false
 	 */
	public synchronized void setCountdown(int x, boolean enable)
		{
		lastCommand=COMMAND_SHUTDOWN;
		byte[] b={2 ,' ','!','C','S','0','4',0x00,0x00,0x00,0x00,0x00,
		                   0x00,0x00,0x00,0x03};
		if(!enable) b[4]='D';
		b[7]=(byte)('0'+(x/4096));
		b[8]=(byte)('0'+(x/256));
		b[9]=(byte)('0'+(x/16));
		b[10]=(byte)('0'+(x&0xF));
		send(b);
		read(12);
		}
	
	/**
	 * setCountdownAndRestore
	 * 
	 * <p>imposta il countdown dello shutdown e abilita la partenza
	 * contemporanea del timer; imposta il time off e il time restore</p>
	 * 
	 * @param x tempo di shutdown
	 * @param y tempo di restore
	 * @param enable true/false
	 */
	public synchronized void setCountdownAndRestore(int x, int y, boolean enable)
		{
		lastCommand=COMMAND_SHUTDOWN;
		byte[] b={2 ,' ','!','C','R','0','8',0x00,0x00,0x00,0x00,0x00,
		                   0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x03};
		if(!enable) b[4]='D';
		// x fills data bytes 7..10 and y bytes 11..14, each as four digits, matching the length
		// '0','8'.
		b[7]=(byte)('0'+(x/4096));
		b[8]=(byte)('0'+(x/256));
		b[9]=(byte)('0'+(x/16));
		b[10]=(byte)('0'+(x&0xF));
		if(!enable) b[4]='D';
		b[11]=(byte)('0'+(y/4096));
		b[12]=(byte)('0'+(y/256));
		b[13]=(byte)('0'+(y/16));
		b[14]=(byte)('0'+(y&0xF));
		send(b);
		read(12);
		}
	
	/**
	 * getCountdown
	 * 
	 * <p>non implementato per questo protocollo</p>
	 */
	public void getCountdown()
		{
		}
	
	/**
	 * getBasicInfo
	 * 
	 * <p>riporta le informazioni basilari sull'UPS</p>
	 */
	public synchronized void getBasicInfo()
		{
		lastCommand=GET_IDENTIFICATION;
		byte[] b={2 ,' ','!','G','I','0','0',0x00,0x00,0x00,0x00,0x03};
		send(b);
		read(68);
		}

	/**
	 * getGeneralInfo
	 * 
	 * <p>richiede i dati nominali dell'UPS</p>
	 */
	public synchronized void getGeneralInfo()
		{
		lastCommand=GET_NOMINAL;
		byte[] b={2 ,' ','!','G','N','0','0',0x00,0x00,0x00,0x00,0x03};
		send(b);
		read(34);
		}
	
	/**
	 * requestFullStatus
	 * 
	 * <p>richiede lo stato generale e lo stato di debug</p>
	 */
	public void requestFullStatus()
		{
		requestStatus();
		requestDebugStatus();
		}
	
	/**
	 * requestDebugStatus
	 * 
	 * <p>richiede lo stato di debug</p>
	 */
	private void requestDebugStatus()
		{
		lastCommand=REQUEST_DSTATUS;
		byte[] b={2 ,' ','!','D','S','0','0',0x00,0x00,0x00,0x00,0x03};
		send(b);
		read(70);
		}
	
	/**
	 * requestStatus
	 * 
	 * <p>richiede clusters RS</p>
	 */
	public synchronized void requestStatus()
		{
		lastCommand=REQUEST_STATUS;
		byte[] b={2 ,' ','!','R','S','0','0',0x00,0x00,0x00,0x00,0x03};
		send(b);
		// The reply length follows the identification I/O configuration. For '1' the data ends at
		// the temperature at offset 42, for '3' at the third input voltage at offset 48, otherwise
		// at offset 64; each adds 5 trailing bytes.
		if(rvu.IOCONFIGURATION=='1') read(48); else
		if(rvu.IOCONFIGURATION=='3') read(54); else
		read(70);
		}
	
	/**
	 * getRemainingAutonomy
	 * 
	 * <p>riporta il tempo residuo di funzionamento in min</p>
	 */
	public void getRemainingAutonomy()// da fare
		{
		requestStatus();
		}
	
	/**
	 * getRemainingBattery
	 * 
	 * <p>riporta il tempo residuo di funzionamento in %</p>
	 */
	public void getRemainingBattery()// da fare
		{
		}
	
	/**
	 * setRestartAfterDelay
	 * 
	 * <p>imposta il tempo di riavvio dopo il power-off</p>
	 * 
	 * @param x tempo (in secondi) di attesa dalla partenza dell'inverter
	 */
	public void setRestartAfterDelay(int x)// da fare
		{
		}

	
	@SuppressWarnings("unchecked")
	public void getInfo(Gauge mc)
		{
		getBasicInfo(); mc.increment();
		// For this software version the method stops after identification, so no memory read runs,
		// no nominal data is fetched and no gauge maximum is set.
		if(rvu.UPSSWVERSION.startsWith("SWM008"))
			{
			System.out.println("LT UPS detected, skipping memory commands.");
			return;
			}
		// A '?' in the error-control byte ends the whole JVM here.
		if(rvu.ERRORCONTRL=='?')
			{
			System.out.println("UPS communication trouble!");
			System.exit(0);
			} 
		getMemory(0x3B,2);
		// The record pointers wrap inside 0x80..0xFF, so a negative span adds 128. recfirst 0xF0
		// and reclast 0x90 give (128-240+144)/2 = 16 records and a gauge maximum of 72.
		if((reclast-recfirst)>=0) mc.setMax(56+(reclast-recfirst)/2);
		else
		    mc.setMax(56+(128-recfirst+reclast)/2);
		getGeneralInfo(); mc.increment();
		getExpansion(mc); mc.increment();
		mc.increment();
		getConfig(mc); mc.increment();
		getTeleservice(mc); mc.increment();
		getHistory(mc);
		}
	
	public void getExpansion(Gauge mc)
		{
		System.out.print(">");
		mc.increment();
		getMemory(0x27,1);
		
		
		}
	
	public void setBypass(char status)
		{
		lastCommand=COMMAND_SHUTDOWN;
		byte[] b={2,' ','!','C','A','0','1',0x00,0x00,0x00,0x00,0x00,0x03};
		// The status character goes out unchanged as the single data byte.
		b[7]=(byte)status;
		send(b);
		read(12);
		}
	
	private void setOutput(int vout,int fout)
		{
		// Polls every 50 ms until config is set, then clears it so the next call waits again.
		while(config==null)
			{
			try {Thread.sleep(50);} 
			catch(Exception e) {e.printStackTrace();}
			}
		config=null;
		}
	
	@SuppressWarnings("unchecked")
	public void getHistory(Gauge mc)
		{
		System.out.print(">");
		mc.increment();
		getMemory(0x40,2);
		
		System.out.print(">");
		mc.increment();
		getMemory(0x42,2);
		
		System.out.print(">");
		mc.increment();
		getMemory(0x44,2);

		System.out.print(">");
		mc.increment();
		getMemory(0x48,2);
		
		System.out.print(">");
		mc.increment();
		getMemory(0x4A,2);
		
		System.out.print(">");
		mc.increment();
		getMemory(0x4C,2);		
		
		System.out.print(">");
		mc.increment();
		// 0x3B is read again just before the records so the pointers are current; the gauge
		// maximum still comes from the read in getInfo.
		getMemory(0x3B,2);		
		getRecords(mc);
		}
	
	@SuppressWarnings("unchecked")
	private void getRecords(Gauge mc)
		{	  
		// The list is replaced, not cleared, before records are read; each record then adds two
		// elements.
		rvu.EVENTS = new Vector();
		System.out.println("\nReading event records");
		mc.increment();
		// The loops stop only when i equals the end exactly. recfirst and reclast must have the
		// same parity, and in the wrapped case both must lie in 0x80..0xFF. From 0xF0 to 0x90 this
		// reads 8 records up to 0x100 and 8 more from 0x80.
		if((reclast-recfirst)>=0)
			{
			for(int i=recfirst; !(i==reclast) ; i+=2)
				{
				getMemory(i,2);
				mc.increment();
				System.out.print(">");
				}
			} else
			{
			// buffer circolare: legge fino alla fine e riparte da 0x80
			for(int i=recfirst; !(i==0x100) ; i+=2)
				{
				getMemory(i,2);
				mc.increment();
				System.out.print(">");
				}
			for(int i=0x80; !(i==reclast) ; i+=2)
				{
				getMemory(i,2);
				mc.increment();
				System.out.print(">");
				}
			}
		}
	
	@SuppressWarnings("unchecked")
	private void getConfig(Gauge mc)
		{
		System.out.print(">");
		mc.increment();
		getMemory(0x1C,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x1E,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x29,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x2A,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x2B,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x2C,1);
		}
	
	@SuppressWarnings("unchecked")
	private void getTeleservice(Gauge mc)
		{
		System.out.print(">");
		mc.increment();
		getMemory(0x50,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x52,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x54,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x56,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x58,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x59,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x5B,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x5D,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x5F,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x61,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x62,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x64,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x66,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x68,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x6A,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x6B,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x6D,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x6F,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x71,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x72,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x74,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x75,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x76,2);
		System.out.print(">");
		mc.increment();
		getMemory(0x78,1);
		System.out.print(">");
		mc.increment();
		getMemory(0x79,1);
		}
	
	public void start(VirtualUps rvu)
		{
		System.out.println("Starting protocol...");
		this.rvu=rvu;

		getBasicInfo();
		try {Thread.sleep(1000);} 
		catch(Exception e) {}
		System.out.println("STARTED!");

		// getBasicInfo runs first because identification is what sets IOCONFIGURATION and
		// ERRORCONTRL. requestStatus sizes its read from the first, and checkIntegrity picks its
		// check from the second.
		if(connected==false) return;

		getGeneralInfo();
        requestStatus();
        getCountdown();
        getRemainingBattery();
		}

	public void updateTable()
		{
		rvu.OLLI="LI";
		}
	
	public boolean isConnected()
		{
		return connected;
		}

	public boolean checkIntegrity(byte[] b)
		{
		if(b[0]!=2) return false; // STX
		// '?' means no check beyond STX. '1' selects CRC-CCITT and any other value the checksum.
		if(rvu.ERRORCONTRL=='?') return true; 
		if(rvu.ERRORCONTRL=='1') return checkcrc_ccitt(b); else return checkcheckSum(b);
		}
	
	}
