/*
 * Holds the data for one monitored device in static fields and nested record classes, and decodes
 * a received byte packet into the CRiello record held in RIELLO. Because every field is static,
 * all CRielloData instances share one copy, so constructing any instance runs clear() and wipes
 * whatever was decoded before. fillFromBuffer then walks the packet with one running index,
 * starting after the header and reading each CRiello field in declaration order: int fields as two
 * bytes low-first, byte fields as one raw byte, and arrays as exactly their length in bytes.
 * stringToArray and arrayToString convert between Java strings and the fixed-size NUL-terminated
 * char arrays used throughout.
 */
package talbeno;

public class CRielloData {

	/**
	 * Set to the empty string by clear; nothing else in this class writes it.
	 */
	static String SName;
	static String SIPAddress;

	/**
	 * Neither clear nor fillFromBuffer writes these fields, so they keep whatever values other
	 * code gives them across a reset.
	 */
	public static class CUPSShutStatus {				//Report the UPS shutdown status
		public int Status;
		long StartBattery;
		public int Battime;
		public int BatCapacity;
		
		int TimeOnBattery;
		int NumberOfACFail;
	}

	/**
	 * Fixed-size char arrays here follow the NUL-terminated convention of stringToArray and
	 * arrayToString; clear does not reset this record.
	 */
	public static class CRemote {
		char[] Name=new char[20];
		byte Address;
		byte Node;
		char[] IPAddress=new char[20];
		char[] TelNumber=new char[30];
		short DevType;
		byte CommType;				// 1 Serial		3 TCP/IP
		int MapStatus;
		char[] SerialNumber=new char[16];
		int DeviceNo;
		int Type;
		char[] TypeTxt=new char[20]; 
		public int TimeToShutdown;
	}

	/**
	 * Wire layout of the decoded packet: fillFromBuffer reads these fields in this exact order, so
	 * adding, removing, reordering or resizing a field shifts the offset of every later one and
	 * must be matched in fillFromBuffer and clear.
	 */
	public static class CRiello {
		short CommStatus;
		public short Status;					// 1=fault 2=bypass 4=batterymode 8=booster  16=Buck  32=onlineOK
		char[] CommStatusTxt=new char[30];		// Communication status text (good, bad)
		long LastCommTime;					// Time elapsed from last communication (seconds) (4 bytes)
		char[] LastCommTimeT=new char[30]; 	// Text time from last communication (h:min:sec)
		public char[] StatusTxt=new char[30];
		/**
		 * Copied byte for byte with no interpretation; its array length alone decides how far the
		 * read index moves past it.
		 */
		byte[] BinarySentry=new byte[106];				// sentry binary information
		public char[] Name=new char[14];
		/**
		 * Decoded from two bytes, so it ranges 0..65535, like every int field filled from a
		 * two-byte pair.
		 */
		public int Model;
		char[] Model1phase=new char[14];
		char[] Model3phase=new char[14];
		int SWversion;
		int Panelmenucode;
		public int Uinp1;		// Uin1		0.1 V
		public int Uinp2;		// Uin2		0.1 V
		public int Uinp3;		// Uin3		0.1 V
		public int Iinp1;		// Iin1		0.1 A
		public int Iinp2;		// Iin2		0.1 A
		public int Iinp3;		// Iin3		0.1 A
		public int Finp;			// input frequency
		public int Uout1;		// Uout1	0.1 V
		public int Uout2;		// Uout2	0.1 V
		public int Uout3;		// Uout3	0.1 V
		public int Iout1;		// Iout Line1	0.1 A
		public int Iout2;		// Iout Line2	0.1 A
		public int Iout3;		// Iout Line3	0.1 A
		public int Pout1;		// Output power Line1	0.1 kW
		public int Pout2;		// Output power Line2	0.1 kW
		public int Pout3;		// Output power Line3	0.1 kW
		int Ipout1;
		int Ipout2;
		int Ipout3;
		public int Fout;			// output frequency
		int BatTime;		// battery autonomy		0.1 min
		public int BatCap;	// battery capacity		0.1%
		public int Ubat;
		public int Ibat;			// 0.1 A
		int BatStat;		// Battery Status
		int NumRecord;		// number of records in the log eeprom
		/**
		 * Six raw bytes copied unchanged; a value above 127 is stored negative, so read it through
		 * BYTE.
		 */
		byte[] DateTime=new byte[6];			// Year, Month, Day, Hour, Min, Sec
		char[] DateTimeT=new char[20]; 	// DateTime in text format
		int AlarmInternalCode;
		public int Tsystem;
		int Trectifier;
		int Tinverter;
		public int NomBatCap;
		int BatType;
		int LowBatAlarm;
		int AutoOffOutput;
		int BypassUrange;
		int BypassFrange;
		int ModemControlNumber;
		public int ElapsedOnInverter;
		public int ElapsedOnBattery;
		public int NumberOfBlackout;
		public int NumberOfDischarded;
		byte[] DTFirstAct=new byte[8];			//DATE_TIME 8Bytes
		char[] DTFirstActT=new char[20]; 	// DATE_TIME in text format
		int DailyTimerOFF;
		int DailyTimerON;
		public int Ubypass1;
		public int Ubypass2;
		public int Ubypass3;
		public int Fbypass;		// bypass frequency		0.1 Hz
		public int MainAlarmCode;
		/**
		 * Four raw bytes; AlarmCodeT carries the text form decoded separately from the packet, not
		 * derived from these bytes.
		 */
		public byte[] AlarmCode=new byte[4];
		char[] AlarmCodeT=new char[12]; 	// ALARM_CODE in text format
		public byte[] StatusCode=new byte[12];
		public char[] StatusCodeT=new char[42]; 	// STATUS_CODE in text format

		byte DisturOnBypass;
		byte ManualBypass;
		byte BypassFail;
		byte MainLineFail;
		byte LowBattery;
		byte LowInput;
		byte LowCharge;
		byte Overload;
		public byte OtherAlarm;
		byte OtherStatus;
		public byte[] UPS_Status=new byte[8];
		public char[] Identification=new char[18];	// Inventory code
		public char[] ModelStr=new char[18];
		public char[] Version=new char[14];				// firmware version
		byte Standby;
		byte InverterStatus;
		byte Fan2;
		byte Fan3;
		public byte LockUPS;
		byte AnomalyUPS;		// Alarm On UPS System or on Inverter subsection
		byte BatState;
		byte VirtualLowBattery;	// virtual low battery
		
		int Autoconsumption;
		public int NomPowerKVA;
		public int NomPowerKW;
		public int NomUbat;
		public int NumBat;
		byte CountDownEnabled;
		byte CountDown;
		int UPSCommandDelay;
		int UPSCommand;
		byte SynchronismOK;
		byte MainsOK;
		byte OutputPowerPresent;
		byte InputFrequencyis60;
		byte BatteryFault;
		byte BatteryTestInProgress;
		byte UPSPower;
		byte AlarmActivated;
		byte LoadOFFOrShutdown;
		byte Reserved1;
		int NominalAutonomyTime;
		int UbatPositive;
		int UbatNegative;
		char[] ProgramRevision=new char[18];
		char[] ManufacturedDate=new char[12];
		char[] BatteryInstallDate=new char[12];
		int UbatPerc;
		int NominalUout;
		int MaxBackupTime;
		int BatToRestart;
		int BatToCutOff;
		int AutotestRate;		// -1=disabled, 0=after every switch on, n=autotest rate in days
		int AcousticAlarmDelay;		  // -1=disabled, 0=immediate, n=AcousticAlarmDelay in Sec
		int SoundWhen;
		int FrequencyMode;		// 0=Freq autosenser 1=Freq fixed50 2=Freq fixed60
		int PllSensitivity;		// 0=Low, 1=Medium, 2=High
		int BrownoutLevel;
		int OverVoltageLevel;
		int InputUStatus;
		int BuzzerSound;
		public int Boost;
		public int Buck;
		int AutoTest;
		int UPSShutdownDelay;
		int UPSRestartDelay;
		public byte[] Identif_bytes=new byte[12];
		int NomFout;
		int Tbat;			// battery temperature
	}
	
	/**
	 * These statics repeat the field names of CRemote and the first fields of CRiello but are
	 * separate storage: clear resets them, while fillFromBuffer writes only into RIELLO.
	 */
	static char[] Name=new char[20];
	static byte Address;
	static byte Node;
	public static char[] IPAddress=new char[20];
	static char[] TelNumber=new char[30];
	public static short DevType;
	public static byte CommType;				// 1 Serial		3 TCP/IP
	static int MapStatus;
	public static char[] SerialNumber=new char[16];
	public static int DeviceNo;
	static int Type;
	public static char[] TypeTxt=new char[20]; 
	static int TimeToShutdown;
	public static byte ReadyStatus;
	static short CommStatus;
	static short Status;		// 1=fault 2=bypass 4=batterymode 8=booster  16=Buck  32=onlineOK
	static char[] CommStatusTxt=new char[30];				// Communication status text (good, bad)
	static long LastCommTime;					// Time elapsed from last communication (seconds) (4 bytes)
	static char[] LastCommTimeT=new char[30]; 			// Text time from last communication (h:min:sec)
	static char[] StatusTxt=new char[30];
	static byte DataChanged;
	static int ErrorPacket;
	public static int Password;
	static short RQStatus;
	/**
	 * Created once when the class loads; clear and fillFromBuffer change this object in place, so
	 * a reference taken before a reset stays valid and sees the new values.
	 */
	public static CRiello RIELLO=new CRiello();
	public static CUPSShutStatus UPSShutStatus=new CUPSShutStatus();
	public static CRemote Remote=new CRemote();
	
	/**
	 * Resets shared static state, not just this instance's, so creating a second instance clears
	 * data the first one decoded.
	 */
	public CRielloData() {
		clear();
	}
	/**
	 * Zeroes numeric fields and fills each char and byte array with zeros element by element,
	 * keeping the same array objects instead of allocating new ones; UPSShutStatus and Remote are
	 * left untouched.
	 */
	void clear(){
		// After this, arrayToString on any cleared array returns "" because its first element is
		// NUL.
		SName="";
		SIPAddress="";
		int i;
		for (i=0;i<Name.length;i++)
			Name[i]='\0';
		Address=0;
		Node=0;
		for (i=0;i<IPAddress.length;i++)
			IPAddress[i]='\0';
		for (i=0;i<TelNumber.length;i++)
			TelNumber[i]='\0';
		DevType=0;
		CommType=0;
		MapStatus=0;
		for (i=0;i<SerialNumber.length;i++)
			SerialNumber[i]='\0';
		DeviceNo=0;
		Type=0;
		for (i=0;i<TypeTxt.length;i++)
			TypeTxt[i]='\0'; 
		TimeToShutdown=0;
		ReadyStatus=0;
		CommStatus=0;
		Status=0;
		for (i=0;i<CommStatusTxt.length;i++)
			CommStatusTxt[i]='\0';
		LastCommTime=0;
		for (i=0;i<LastCommTimeT.length;i++)
			LastCommTimeT[i]='\0';
		for (i=0;i<StatusTxt.length;i++)
			StatusTxt[i]='\0';
		DataChanged=0;
		ErrorPacket=0;
		Password=0;
		RIELLO.CommStatus=0;
		RIELLO.Status=0;
		for (i=0;i<RIELLO.CommStatusTxt.length;i++)
			RIELLO.CommStatusTxt[i]='\0';
		RIELLO.LastCommTime=0;
		for (i=0;i<RIELLO.LastCommTimeT.length;i++)
			RIELLO.LastCommTimeT[i]='\0';
		for (i=0;i<RIELLO.StatusTxt.length;i++)
			RIELLO.StatusTxt[i]='\0';
		for (i=0;i<RIELLO.BinarySentry.length;i++)
			RIELLO.BinarySentry[i]=0;
		for (i=0;i<RIELLO.Name.length;i++)
			RIELLO.Name[i]='\0';
		RIELLO.Model=0;
		for (i=0;i<RIELLO.Model1phase.length;i++)
			RIELLO.Model1phase[i]='\0';
		for (i=0;i<RIELLO.Model3phase.length;i++)
			RIELLO.Model3phase[i]='\0';
		RIELLO.SWversion=0;
		RIELLO.Panelmenucode=0;
		RIELLO.Uinp1=0;
		RIELLO.Uinp2=0;
		RIELLO.Uinp3=0;
		RIELLO.Iinp1=0;
		RIELLO.Iinp2=0;
		RIELLO.Iinp3=0;
		RIELLO.Finp=0;
		RIELLO.Uout1=0;
		RIELLO.Uout2=0;
		RIELLO.Uout3=0;
		RIELLO.Iout1=0;
		RIELLO.Iout2=0;
		RIELLO.Iout3=0;
		RIELLO.Pout1=0;
		RIELLO.Pout2=0;
		RIELLO.Pout3=0;
		RIELLO.Ipout1=0;
		RIELLO.Ipout2=0;
		RIELLO.Ipout3=0;
		RIELLO.Fout=0;
		RIELLO.BatTime=0;
		RIELLO.BatCap=0;
		RIELLO.Ubat=0;
		RIELLO.Ibat=0;
		RIELLO.BatStat=0;
		RIELLO.NumRecord=0;
		for (i=0;i<RIELLO.DateTime.length;i++)
			RIELLO.DateTime[i]=0;
		for (i=0;i<RIELLO.DateTimeT.length;i++)
			RIELLO.DateTimeT[i]='\0';
		RIELLO.AlarmInternalCode=0;
		RIELLO.Tsystem=0;
		RIELLO.Trectifier=0;
		RIELLO.Tinverter=0;
		RIELLO.NomBatCap=0;
		RIELLO.BatType=0;
		RIELLO.LowBatAlarm=0;
		RIELLO.AutoOffOutput=0;
		RIELLO.BypassUrange=0;
		RIELLO.BypassFrange=0;
		RIELLO.ModemControlNumber=0;
		RIELLO.ElapsedOnInverter=0;
		RIELLO.ElapsedOnBattery=0;
		RIELLO.NumberOfBlackout=0;
		RIELLO.NumberOfDischarded=0;
		for (i=0;i<RIELLO.DTFirstAct.length;i++)
			RIELLO.DTFirstAct[i]=0;
		for (i=0;i<RIELLO.DTFirstActT.length;i++)
			RIELLO.DTFirstActT[i]='\0';
		RIELLO.DailyTimerOFF=0;
		RIELLO.DailyTimerON=0;
		RIELLO.Ubypass1=0;
		RIELLO.Ubypass2=0;
		RIELLO.Ubypass3=0;
		RIELLO.Fbypass=0;
		RIELLO.MainAlarmCode=0;
		for (i=0;i<RIELLO.AlarmCode.length;i++)
			RIELLO.AlarmCode[i]=0;
		for (i=0;i<RIELLO.AlarmCodeT.length;i++)
			RIELLO.AlarmCodeT[i]='\0';
		for (i=0;i<RIELLO.StatusCode.length;i++)
			RIELLO.StatusCode[i]=0;
		for (i=0;i<RIELLO.StatusCodeT.length;i++)
			RIELLO.StatusCodeT[i]='\0';

		RIELLO.DisturOnBypass=0;
		RIELLO.ManualBypass=0;
		RIELLO.BypassFail=0;
		RIELLO.MainLineFail=0;
		RIELLO.LowBattery=0;
		RIELLO.LowInput=0;
		RIELLO.LowCharge=0;
		RIELLO.Overload=0;
		RIELLO.OtherAlarm=0;
		RIELLO.OtherStatus=0;
		for (i=0;i<RIELLO.UPS_Status.length;i++)
			RIELLO.UPS_Status[i]=0;
		for (i=0;i<RIELLO.Identification.length;i++)
			RIELLO.Identification[i]='\0';
		for (i=0;i<RIELLO.ModelStr.length;i++)
			RIELLO.ModelStr[i]='\0';
		for (i=0;i<RIELLO.Version.length;i++)
			RIELLO.Version[i]='\0';
		RIELLO.Standby=0;
		RIELLO.InverterStatus=0;
		RIELLO.Fan2=0;
		RIELLO.Fan3=0;
		RIELLO.LockUPS=0;
		RIELLO.AnomalyUPS=0;
		RIELLO.BatState=0;
		RIELLO.VirtualLowBattery=0;

		RIELLO.Autoconsumption=0;
		RIELLO.NomPowerKVA=0;
		RIELLO.NomPowerKW=0;
		RIELLO.NomUbat=0;
		RIELLO.NumBat=0;
		RIELLO.CountDownEnabled=0;
		RIELLO.CountDown=0;
		RIELLO.UPSCommandDelay=0;
		RIELLO.UPSCommand=0;
		RIELLO.SynchronismOK=0;
		RIELLO.MainsOK=0;
		RIELLO.OutputPowerPresent=0;
		RIELLO.InputFrequencyis60=0;
		RIELLO.BatteryFault=0;
		RIELLO.BatteryTestInProgress=0;
		RIELLO.UPSPower=0;
		RIELLO.AlarmActivated=0;
		RIELLO.LoadOFFOrShutdown=0;
		RIELLO.Reserved1=0;
		RIELLO.NominalAutonomyTime=0;
		RIELLO.UbatPositive=0;
		RIELLO.UbatNegative=0;
		for (i=0;i<RIELLO.ProgramRevision.length;i++)
			RIELLO.ProgramRevision[i]='\0';
		for (i=0;i<RIELLO.ManufacturedDate.length;i++)
			RIELLO.ManufacturedDate[i]='\0';
		for (i=0;i<RIELLO.BatteryInstallDate.length;i++)
			RIELLO.BatteryInstallDate[i]='\0';
		RIELLO.UbatPerc=0;
		RIELLO.NominalUout=0;
		RIELLO.MaxBackupTime=0;
		RIELLO.BatToRestart=0;
		RIELLO.BatToCutOff=0;
		RIELLO.AutotestRate=0;
		RIELLO.AcousticAlarmDelay=0;
		RIELLO.SoundWhen=0;
		RIELLO.FrequencyMode=0;
		RIELLO.PllSensitivity=0;
		RIELLO.BrownoutLevel=0;
		RIELLO.OverVoltageLevel=0;
		RIELLO.InputUStatus=0;
		RIELLO.BuzzerSound=0;
		RIELLO.Boost=0;
		RIELLO.Buck=0;
		RIELLO.AutoTest=0;
		RIELLO.UPSShutdownDelay=0;
		RIELLO.UPSRestartDelay=0;
		for (i=0;i<RIELLO.Identif_bytes.length;i++)
			RIELLO.Identif_bytes[i]=0;
		RIELLO.NomFout=0;
		RIELLO.Tbat=0;
	}
	static int BYTE1(byte c)
	//returns byte c as unsigned value, e.g. -120 -> 256-120 = 136
	{  
		// Adds 256 only to negative values, so the result always lies in 0..255.
		return((c<0) ? (c+256) : c); 
	}
	public static short BYTE(byte c)
	//returns byte c as unsigned value, e.g. -120 -> 256-120 = 136
	{  
		// Narrows to short for callers that store into short fields; the value still fits, since
		// it is at most 255.
		return((short)BYTE1(c)); 
	}

	/**
	 * Fills RIELLO from in_buffer with no length check, so a packet shorter than the full layout
	 * throws ArrayIndexOutOfBoundsException partway, leaving the fields read so far updated and
	 * the rest holding their earlier values.
	 */
	int fillFromBuffer(byte[] in_buffer, int len){
    	int i, k=0;
		// payload starts after the 16-byte header
		k=16;
    	// A single byte made unsigned, so the stored value is 0..255.
    	RIELLO.CommStatus=BYTE(in_buffer[k++]);
    	// Status is one byte here, so only the bit flags listed at its declaration that fit in
    	// eight bits can arrive.
    	RIELLO.Status=BYTE(in_buffer[k++]);
		for (i=0;i<RIELLO.CommStatusTxt.length;i++)
			RIELLO.CommStatusTxt[i]=(char)in_buffer[k++];
		// Four bytes, least significant first: bytes 0x10, 0x02, 0x00, 0x00 give 16 + 256*2 = 528
		// seconds; the upper two bytes are not passed through BYTE, so they enter as signed
		// values.
		RIELLO.LastCommTime=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1])+65536*(in_buffer[k+2])+16777216*(in_buffer[k+3]);
		// The assignment above reads by offset without moving k, so it must be advanced by hand;
		// leaving this out would misalign every later field.
		k+=4;
		for (i=0;i<RIELLO.LastCommTimeT.length;i++)
			RIELLO.LastCommTimeT[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.StatusTxt.length;i++)
			RIELLO.StatusTxt[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.BinarySentry.length;i++)
			RIELLO.BinarySentry[i]=in_buffer[k++];
		for (i=0;i<RIELLO.Name.length;i++)
			RIELLO.Name[i]=(char)in_buffer[k++];
		// Low byte first: bytes 0x2C, 0x09 give 44 + 256*9 = 2348; both bytes pass through BYTE,
		// so 0xFF, 0xFF gives 65535, never a negative number.
		RIELLO.Model=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		for (i=0;i<RIELLO.Model1phase.length;i++)
			RIELLO.Model1phase[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.Model3phase.length;i++)
			RIELLO.Model3phase[i]=(char)in_buffer[k++];
		RIELLO.SWversion=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Panelmenucode=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// In the field's 0.1 V unit, bytes 0x2C, 0x09 decode to 2348, that is 234.8 V.
		RIELLO.Uinp1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Uinp2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Uinp3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iinp1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iinp2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iinp3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Finp=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Uout1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Uout2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Uout3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iout1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iout2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Iout3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Pout1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Pout2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Pout3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ipout1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ipout2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ipout3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Fout=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BatTime=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// BatCap is in 0.1 %, so a decoded 1000 means 100.0 %.
		RIELLO.BatCap=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ubat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ibat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BatStat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NumRecord=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Copied raw, with no BYTE conversion, so these keep Java's signed byte values.
		for (i=0;i<RIELLO.DateTime.length;i++)
			RIELLO.DateTime[i]=in_buffer[k++];
		for (i=0;i<RIELLO.DateTimeT.length;i++)
			RIELLO.DateTimeT[i]=(char)in_buffer[k++];
		RIELLO.AlarmInternalCode=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Tsystem=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Trectifier=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Tinverter=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NomBatCap=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BatType=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.LowBatAlarm=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.AutoOffOutput=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BypassUrange=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BypassFrange=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.ModemControlNumber=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.ElapsedOnInverter=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.ElapsedOnBattery=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NumberOfBlackout=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NumberOfDischarded=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Eight raw bytes, two more than DateTime, so these two date blocks are not
		// interchangeable in the layout.
		for (i=0;i<RIELLO.DTFirstAct.length;i++)
			RIELLO.DTFirstAct[i]=in_buffer[k++];
		for (i=0;i<RIELLO.DTFirstActT.length;i++)
			RIELLO.DTFirstActT[i]=(char)in_buffer[k++];
		RIELLO.DailyTimerOFF=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.DailyTimerON=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ubypass1=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ubypass2=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Ubypass3=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Fbypass=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.MainAlarmCode=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		for (i=0;i<RIELLO.AlarmCode.length;i++)
			RIELLO.AlarmCode[i]=in_buffer[k++];
		for (i=0;i<RIELLO.AlarmCodeT.length;i++)
			RIELLO.AlarmCodeT[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.StatusCode.length;i++)
			RIELLO.StatusCode[i]=in_buffer[k++];
		for (i=0;i<RIELLO.StatusCodeT.length;i++)
			RIELLO.StatusCodeT[i]=(char)in_buffer[k++];
		// Single status bytes are stored raw and signed: a wire value of 0xFF reads back as -1,
		// and any nonzero value is nonzero either way.
		RIELLO.DisturOnBypass=in_buffer[k++];
		RIELLO.ManualBypass=in_buffer[k++];
		RIELLO.BypassFail=in_buffer[k++];
		RIELLO.MainLineFail=in_buffer[k++];
		RIELLO.LowBattery=in_buffer[k++];
		RIELLO.LowInput=in_buffer[k++];
		RIELLO.LowCharge=in_buffer[k++];
		RIELLO.Overload=in_buffer[k++];
		RIELLO.OtherAlarm=in_buffer[k++];
		RIELLO.OtherStatus=in_buffer[k++];
		for (i=0;i<RIELLO.UPS_Status.length;i++)
			RIELLO.UPS_Status[i]=in_buffer[k++];
		for (i=0;i<RIELLO.Identification.length;i++)
			RIELLO.Identification[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.ModelStr.length;i++)
			RIELLO.ModelStr[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.Version.length;i++)
			RIELLO.Version[i]=(char)in_buffer[k++];
		RIELLO.Standby=in_buffer[k++];
		RIELLO.InverterStatus=in_buffer[k++];
		RIELLO.Fan2=in_buffer[k++];
		RIELLO.Fan3=in_buffer[k++];
		RIELLO.LockUPS=in_buffer[k++];
		RIELLO.AnomalyUPS=in_buffer[k++];
		RIELLO.BatState=in_buffer[k++];
		RIELLO.VirtualLowBattery=in_buffer[k++];
		// Back to two-byte fields after the run of one-byte flags; the widths must stay in step
		// with the field types declared in CRiello.
		RIELLO.Autoconsumption=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NomPowerKVA=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NomPowerKW=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NomUbat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NumBat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Two one-byte fields sit between two-byte pairs here, so a width change in either one
		// moves all the fields after it.
		RIELLO.CountDownEnabled=in_buffer[k++];
		RIELLO.CountDown=in_buffer[k++];
		RIELLO.UPSCommandDelay=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.UPSCommand=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.SynchronismOK=in_buffer[k++];
		RIELLO.MainsOK=in_buffer[k++];
		RIELLO.OutputPowerPresent=in_buffer[k++];
		RIELLO.InputFrequencyis60=in_buffer[k++];
		RIELLO.BatteryFault=in_buffer[k++];
		RIELLO.BatteryTestInProgress=in_buffer[k++];
		RIELLO.UPSPower=in_buffer[k++];
		RIELLO.AlarmActivated=in_buffer[k++];
		RIELLO.LoadOFFOrShutdown=in_buffer[k++];
		RIELLO.Reserved1=in_buffer[k++];
		RIELLO.NominalAutonomyTime=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.UbatPositive=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.UbatNegative=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		for (i=0;i<RIELLO.ProgramRevision.length;i++)
			RIELLO.ProgramRevision[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.ManufacturedDate.length;i++)
			RIELLO.ManufacturedDate[i]=(char)in_buffer[k++];
		for (i=0;i<RIELLO.BatteryInstallDate.length;i++)
			RIELLO.BatteryInstallDate[i]=(char)in_buffer[k++];
		RIELLO.UbatPerc=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.NominalUout=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.MaxBackupTime=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BatToRestart=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BatToCutOff=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Decoded as an unsigned 16-bit value in 0..65535, like the other two-byte fields.
		RIELLO.AutotestRate=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.AcousticAlarmDelay=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.SoundWhen=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.FrequencyMode=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.PllSensitivity=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BrownoutLevel=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.OverVoltageLevel=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.InputUStatus=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.BuzzerSound=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Boost=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Buck=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.AutoTest=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.UPSShutdownDelay=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.UPSRestartDelay=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Twelve raw bytes copied unchanged, kept separate from the Identification text read
		// earlier.
		for (i=0;i<RIELLO.Identif_bytes.length;i++)
			RIELLO.Identif_bytes[i]=in_buffer[k++];
		RIELLO.NomFout=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		RIELLO.Tbat=BYTE(in_buffer[k])+256*BYTE(in_buffer[k+1]);
		k+=2;
		// Returns 0 whatever the packet holds; a short packet ends in an exception rather than a
		// return code, and the final position in k is discarded.
		return 0;
	}

	/**
	 * Copies str into buffer and puts a NUL after it; if str has as many chars as buffer or more,
	 * the copy stops at the end of the array and the out-of-range write is caught silently, so
	 * buffer ends up holding a truncated prefix with no terminator.
	 */
	static void stringToArray(char[] buffer, String str){
		try {
			// This array is replaced at once by toCharArray on the next line.
			char [] b=new char[str.length()];
			b =str.toCharArray();
			int i;
			for (i=0;i<b.length;i++)
				buffer[i]=b[i];
			// With a 20-char buffer and "ABC", this writes NUL at index 3, and indexes 4..19 keep
			// their old contents.
			buffer[i]='\0';
		} catch(IndexOutOfBoundsException e) {}		
	}
	/**
	 * Counts chars up to the first NUL or the array end, whichever comes first: {'A','B','\0','C'}
	 * gives "AB", and an array with no NUL gives its full length.
	 */
	static String arrayToString(char[] buffer){
		int len=0;
		for (int i=0;(i<buffer.length && buffer[i]!='\0');i++) len++;
		String str=new String(buffer,0,len);
		return str;
	}	
};
