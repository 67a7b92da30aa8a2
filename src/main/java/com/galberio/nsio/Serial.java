package com.galberio.nsio;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Manages one port connection: pre-init, init, sync, async and scheduled commands all run on a
 * single scheduler thread, which hands each response to the protocol.
 */
public class Serial {
/** Specify that this command is a initialization command */
        public static final int INIT_COMMAND = 0;
/** Specify that this command is a scheduled command */
        public static final int SCHEDULED_COMMAND = 1;
/** Return value for correct execution */
        public static final int COMMAND_EXECUTED = 0;
/** Return value for command timeout */
        public static final int COMMAND_TIMEOUT = 1;
/** Return value of accept while the response is not complete yet */
        public static final int COMMAND_WAITING = 1;
/** Return value for command error */
        public static final int COMMAND_ERROR = 2;
/** Constant showing that there was no modem answer */
        public static final int MODEM_NOANSWER = 0;
/** Constant showing that there was problem with modem initialisation */
        public static final int MODEM_ERROR = 1;
/** Constant showing that connection is established by modem */
        public static final int MODEM_CONNECT = 2;
/** Value for disabling timeout */
        public static final int TIMEOUT_INFINITE = 9999;

// internal flags
	boolean protocolStarted = false;
	boolean protocolRunning = false;
        boolean modemRunning = false;
	// array of init commands
	Vector<byte[]> initCommand = new Vector<byte[]>();
	// array of standard (scheduled and startup) commands
	Vector<byte[]> standardCommand = new Vector<byte[]>();
	// timeout monitor
	private Timeout timeout;
	// pinging generator and executer
	private Scheduler scheduler;
	/**
	 * True until startComm; while set, the scheduler runs only pre-init commands.
	 */
	boolean preInit = true;
	// initialization progress counter
	int initProgress;
	// true while no async command is being executed
	boolean asyncNotWorking = true;
	// delay between comands
	int msDelayTime = 20;
	// specified timeout for command execution
	int deciSecondsTimeout = 50;
	/**
	 * Whether failures of scheduled commands are reported through protocol.commTimeout; they are
	 * skipped either way.
	 */
	boolean notifyOptionalTimeout = false;
	// log
	PrintStream log = System.out;
        public boolean finishedInit = false;
	InputStream inputStream;
	Terminal terminal;
	Protocol protocol;

	// serial port settings
	CommPortIdentifier portId;
	OutputStream outputStream;
	SerialPort serialPort;

/** Method for returning list of available serial ports */
	public static void printPortNames() {
  	 Enumeration e = CommPortIdentifier.getPortIdentifiers();
	 while (e.hasMoreElements())
   	  System.out.println(((CommPortIdentifier)(e.nextElement())).getName());
	}


	public Serial(){}

	public Serial(String port_name, int baudrate, int dataformat,
		int stopbits, int parity, final boolean rts,
		Protocol protocol, PrintStream log, int pingTime,
		int timeoutDeciSeconds, boolean notifyTimeout) throws SerialException {
		// Any failure, including USB and network setup, is printed and rethrown as
		// SerialException, and no scheduler is started.
		try {
                  this.protocol = protocol;
                  this.log = log;
                  this.msDelayTime = pingTime;
                  this.deciSecondsTimeout = timeoutDeciSeconds;
		  this.notifyOptionalTimeout = notifyTimeout;
                  log.println("Initializing serial port " + port_name + "...");
/* USB connection */
                if (port_name.equals("USB"))
                {
                  USBConnector usb = new USBConnector();
                  inputStream = usb.getInputStream();
                  outputStream = usb.getOutputStream();
                }
/* network connection */
		else if (port_name.startsWith("NET")) {
		  // host name
		  NETConnector net = new NETConnector(port_name.substring(4, port_name.length()));
                  // The host name starts at the fifth character, so "NET:host1" gives "host1"; a
                  // bare "NET" makes substring throw, which surfaces as SerialException.
                  inputStream = net.getInputStream();
                  outputStream = net.getOutputStream();
		}
/* serial port */
                else {
		Properties p = System.getProperties();
		p.put("SERIAL_PORT_LIST", port_name);
		System.setProperties(p);
		portId =
			CommPortIdentifier.getPortIdentifier(port_name);
		// Waits up to 2000 ms if another application owns the port.
		serialPort =
			(SerialPort) portId.open("New serial i/o", 2000);

                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();

		// Configure the port
		serialPort.setSerialPortParams(baudrate, dataformat,
			stopbits, parity);
		serialPort.setRTS(rts);
		}


		log.println("serial init ok");
                // start the scheduler as a new thread
		scheduler = new Scheduler(inputStream, outputStream, log);
		scheduler.start();
		} catch (Exception e) { e.printStackTrace(); throw new SerialException("Can't open port " + port_name); }
	}

// *************************************************************************************************
/** Constructor creating serial manager object */
	public Serial(String portName, int baudrate, int dataFormat,
		int stopbits, int parity, boolean rts, PrintStream log)
		throws Exception {
		this.log = log;
		log.println("Initializing serial port " + portName + "...");
		Properties p = System.getProperties();
		p.put("SERIAL_PORT_LIST", portName);
		System.setProperties(p);
		portId =
			CommPortIdentifier.getPortIdentifier(portName);
		serialPort =
			(SerialPort) portId.open("New serial i/o", 2000);
		inputStream = serialPort.getInputStream();
		outputStream = serialPort.getOutputStream();
		// Configure the port
		serialPort.setSerialPortParams(baudrate, dataFormat,
			stopbits, parity);
		serialPort.setRTS(rts);
		log.println("serial init ok");
		// No scheduler is created here; the inner Terminal writes and reads directly on the
		// streams.
		terminal = new Terminal();
	}

/** Configures the port settings for the specified device */
	public void configure(String DeviceName) {
	// Needs a real serial port: USB and network connections leave serialPort null. Unknown device
	// names get 1200 baud 8N1; errors are only printed.
	try {
          /* nokia fbus */        
          if(DeviceName.equals("Nokia phone"))
            serialPort.setSerialPortParams(19200, SerialPort.DATABITS_8,
               SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
          /* default settings */  
          else
            serialPort.setSerialPortParams(1200, SerialPort.DATABITS_8,
               SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e1) { e1.printStackTrace(); }
	}

/** Sets RTS status of the connected modem
* @param state Value to set RTS
*/
	public void setRTS(boolean state) {
          {
	     serialPort.setRTS(state);
          }
	}

	/** Sets DTR status of the connected modem
	* @param state Value to set DTR
	*/
	public void setDTR(boolean state) {
          {
	     serialPort.setDTR(state);
          }
	}

/** Schedules a command as an init command or as a scheduled command. Commands can
	only be added before the protocol is started.
@param cm Comand specified to execute
@param commType INIT_COMMAND or SCHEDULED_COMMAND
*/
	public void scheduleCommand(byte[] cm, int commType) throws Exception {
		// An unknown commType is ignored without an error.
		switch (commType) {
		case INIT_COMMAND :
			if (protocolStarted)
				throw new Exception("Cannot add init command after protocol start.");
			initCommand.addElement(cm);
			break;
		case SCHEDULED_COMMAND :
			if (protocolStarted)
				throw new Exception("Cannot add scheduled command after protocol start.");
			standardCommand.addElement(cm);
			break;
		}
	}


/** Executes specified command before initialization and waits until it succeeds.
    It is for manual handling the connected modem but should not be rule. Always try
    to use scheduled commands and let this object handle initializing sequence.
*/
	public void preInitExecute(byte[] cm) throws Exception {
		scheduler.preInit(cm);
	}

/** Executing the command specified as parameter when communication is already established.
	This command ignores the timming of scheduled pings and is executed before scheduled
	commands list. This functions returns immediately
@param cm Command specified to execute
*/
	public void asyncExecute(byte[] cm) throws Exception {
		log.println("Async execute: " + new String(cm));
		if (! protocolStarted)
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		scheduler.addAsyncCommand(cm);
	}

/** Executing the command specified as parameter when communication is already established.
	This method waits until the command is executed, retrying it on error.
@param cm Command specified to execute
*/
	public void syncExecute(byte[] cm) throws Exception {
		log.println("Sync execute: " + new String(cm));
		if (! protocolStarted)
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		scheduler.syncExecute(cm);
	}

/** The same as syncExecute but command is dropped if timed out or disconnected. Use only
    when responsitivity to time changes is not sensible.
@param cm Command specified to execute
*/
	public void syncExecuteOnce(byte[] cm) throws Exception {
		log.println("Sync execute (once): " + new String(cm));
		if (! protocolStarted)
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		scheduler.syncExecuteOnce(cm);
	}

/** Setting up communication parameters. Use it before startComm. Parameters set by
	this method are used by ping mechanism and timeout mechanism. For more info see specyfic texts.
@param pingTime Time delay between pings i milliseconds.
@param timeoutTime Timeout for single command execution in deciseconds.
@param log Log object (must be System.out if you dont want to use logging system)
*/
	public void setParams(int pingTime, int timeoutTime, PrintStream log, boolean notifyTimeout) {
		this.msDelayTime = pingTime;
		this.deciSecondsTimeout = timeoutTime;
		this.log = log;
		this.notifyOptionalTimeout = notifyTimeout;
	}

/** Returns the index of the init command currently being executed
*/
	public int getInitProgress() {
	 return initProgress;
	}

	/**
	 * Number of async commands not yet finished: the queue length plus one if a command is
	 * executing. With two queued and one running this returns 3.
	 */
	public int getAsyncProgress() {
	 int result = 1;
	 if (asyncNotWorking) result--;
         return (result + scheduler.asyncCmd.size());
	}

/** Starts the communication. The scheduler thread executes the init commands and
  then the scheduled commands.
*/

	public void startComm() {
	  finishedInit = false;
	  log.println("Start comm");
	  protocolStarted = true;
	  byte[][] initCmd = new byte[initCommand.size()][];
	  byte[][] stdCmd = new byte[standardCommand.size()][];
	  Enumeration e = initCommand.elements();
	  int i = 0;
	  while (e.hasMoreElements()) {
	   initCmd[i] = (byte[])e.nextElement();
	   i++;
	  }
	  e = standardCommand.elements();
	  i = 0;
	  while (e.hasMoreElements()) {
	   stdCmd[i] = (byte[])e.nextElement();
	   i++;
	  }
	  // The vectors are copied into arrays, so commands added afterwards would not reach the
	  // scheduler; scheduleCommand refuses them once protocolStarted is set.
	  scheduler.startComm(initCmd, stdCmd, msDelayTime, deciSecondsTimeout, notifyOptionalTimeout);
	}

/** Closing communication with client. THIS SHOULD BE ALWAYS PERFORMED BEFORE CLOSING APPLICATION!
*/
	public void endComm() {
		// Clearing these ends the scheduler's main loop and the timeout monitor thread.
		protocolRunning = false;
		protocolStarted = false;
		if (modemRunning)
		try {
			// disconnecting modem	
			log.println("Closing modem");
	// Hayes escape: one second of silence before and after "+++" switches the modem to command
	// mode, then ATH hangs up and dropping DTR ends the call.
	Thread.sleep(1000);
	outputStream.write(new String("+++").getBytes());
	Thread.sleep(1000);
	outputStream.write(new String("ATH\r").getBytes());
			serialPort.setDTR(false);
			log.println("Modem closed");
			protocol.message("Modem: disconnect");
		} catch (Exception e) { e.printStackTrace(); }
		log.println("Closing serial port");
		// USB and network connections have no serial port
		if (serialPort != null)
			serialPort.close();
	}


// **********************************************************************************************************
// ********************************  PRIVATE INTERNAL COMPONENTS  *******************************************
// **********************************************************************************************************

/** Scheduler is the main component, which stores asynchronous and synchronous commands and
 functions, it also executes them in order */

	class Scheduler extends Thread {
		// scheduled commands from user
		/**
		* @element-type byte[]
		*/
		private byte[][] initCommand, scheduledCommand;
		// queue of asynchronously added commands
		/**
		* @element-type byte[]
		*/
		private Vector<byte[]> asyncCmd = new Vector<byte[]>();

		private int delayTime;
		private InputStream input;
		private OutputStream output;
		private boolean syncPending = false;
		private boolean preInitPending = false;
		private boolean syncOnce;
		private boolean passiveMode = false;
		private byte[] syncCmd;
		private byte[] preInitCmd;
		private PrintStream log;
		private boolean notifyOptionalTimeout;


		private Scheduler(InputStream in, OutputStream out, PrintStream log) {
			input = in;
			output = out;
			this.log = log;
			// The timeout monitor keeps ticking while this flag is true; endComm clears it.
			protocolRunning = true;
			// The monitor starts with the timeout known at construction; startComm replaces it
			// later.
			timeout = new Timeout(deciSecondsTimeout);
			timeout.start();
		}

		public void startComm(byte[][] initCommand, byte[][] scheduledCommand, int delayTime,
		                      int secondsTimeout, boolean notifyOptionalTimeout) {
			this.initCommand = initCommand;
			this.scheduledCommand = scheduledCommand;
			this.delayTime = delayTime;
			this.notifyOptionalTimeout = notifyOptionalTimeout;
			timeout.secondsTimeout = secondsTimeout;
			// Clearing preInit lets run() leave the pre-init phase and start the init commands, so
			// the command arrays and timing are assigned first. The value passed as secondsTimeout
			// is in deciseconds.
			preInit = false;
		}

		public synchronized void preInit(byte[] cmd) throws InterruptedException {
		 preInitPending = true;
		 preInitCmd = cmd;
		 while (preInitPending)
		   Thread.sleep(100);
		}

		public void addAsyncCommand(byte[] cmd) { updateAsync(cmd); }

		/**
		 * A null argument removes and returns the head of the queue and throws if it is empty; any
		 * other argument is appended and null is returned. Both paths hold the queue lock.
		 */
		private byte[] updateAsync(byte[] cmd) {
		 synchronized (asyncCmd) {
		 if (cmd == null) {
		  byte[] nextCmd = (byte[])asyncCmd.elementAt(0);
		  asyncCmd.removeElementAt(0);
		  return nextCmd;
		 }
		 asyncCmd.addElement(cmd);
		 return null;
		 }
		}

		/**
		 * Synchronized with syncExecuteOnce and preInit, so only one caller has a command pending
		 * at a time; it polls every 100 ms until the scheduler thread clears syncPending.
		 */
		public synchronized void syncExecute(byte[] cmd) throws InterruptedException {
		 syncOnce = false;
		 syncPending = true;
		 syncCmd = cmd;
		 while (syncPending)
		   Thread.sleep(100);
		}

		public synchronized void syncExecuteOnce(byte[] cmd) throws InterruptedException {
		 syncOnce = true;
		 syncPending = true;
		 syncCmd = cmd;
		 while (syncPending)
		   Thread.sleep(100);
		}

/** Executor and scheduler which is the "center" of this engine. It prints the PnP string,
	executes pre-init commands until startComm is called, then the init commands, and
	afterwards sync, async and scheduled commands while the protocol is started.
*/
		public void run() {

                  // Prints whatever the device sends right after opening, with each byte cut to 7
                  // bits, and keeps reading while more arrives within 600 ms pauses. Read errors
                  // are ignored.
                  if(modemRunning == false)
                  try {
                    Thread.sleep(600);
                    System.out.print("PnP String: ");
                    if(input.available() == 0)
                      System.out.println("n/a");
                    else
                    do {
                      for(int i=0; i < input.available(); i++)
                        System.out.print((char)(input.read()&127));
                      /* wait for the rest */
                      Thread.sleep(600);
                      }
                    while(input.available() > 0);
                  } catch (Exception e) {}

                  // Pre-init phase lasts until startComm clears preInit. Each command given to
                  // preInit is repeated until it succeeds; success clears preInitPending, which
                  // releases the waiting caller.
                  while (preInit) {
                      int result = 1;
                      while (result != COMMAND_EXECUTED && preInit) {
    			  while (preInitCmd == null && preInit)
    				  try { Thread.sleep(100); } catch (Exception e) { e.printStackTrace(); }
    			  // preInit was cleared while no command was pending.
    			  if (preInitCmd == null) break;
    			  log.println("Executing: " + new String(preInitCmd));
    			  result = execCommand(preInitCmd);
    			  if (result == COMMAND_EXECUTED) { preInitCmd = null; preInitPending = false; }
    			  try { Thread.sleep(100); } catch (Exception e) { e.printStackTrace(); }
                      }
                  }

		// execute initialization commands
		int commandResult;
		for (initProgress = 0; initProgress < initCommand.length; initProgress++) {
		 log.println("Executing: " + new String(initCommand[initProgress]));
		 commandResult = execCommand(initCommand[initProgress]);
		 // On any failure initProgress becomes -1 and the loop increment brings it back to 0, so
		 // the whole init sequence restarts from its first command and repeats until every command
		 // succeeds in one pass.
		 if (commandResult != COMMAND_EXECUTED) { initProgress = -1;/* restart init sequence */ }
		}
                finishedInit = true;

		// main program
		int count = 0;
		while (protocolStarted) {

		if (syncPending) {
		 log.println("Executing: " + new String(syncCmd));
		 if (syncOnce) {
		  if (execCommand(syncCmd) != COMMAND_EXECUTED) {
		   protocol.commTimeout();
		   log.println("Unscheduled sync command error, ignoring");
		  }
		 } else
		 while (execCommand(syncCmd) != COMMAND_EXECUTED) {
		  protocol.commTimeout();
		  log.println("Unscheduled sync command error, retrying");
		 }
		 // Clearing the flag releases the caller polling in syncExecute or syncExecuteOnce.
		 syncPending = false;
		 continue;
		}

                // Priority per pass: a pending sync command first, then queued async commands, and
                // scheduled commands only when the async queue is empty. With nothing to do,
                // passive mode calls execCommand(null), which writes nothing and only hands
                // incoming bytes to the protocol; otherwise the loop idles 100 ms.
                if (asyncCmd.isEmpty() && (scheduledCommand.length == 0)) {
                  try {
                  	if(passiveMode) {
		    		log.println("Passive waiting...");
				execCommand(null);
			} else
		    		Thread.sleep(100);
                  } catch (InterruptedException ie) {};
                } else
		if (asyncCmd.isEmpty()) {

                // delay between comands
		  try { Thread.sleep(delayTime); } catch (InterruptedException ie) {};

		  log.println("Executing: " + new String(scheduledCommand[count]));
		  commandResult = execCommand(scheduledCommand[count]);
		  if (commandResult != COMMAND_EXECUTED) {
		   if (notifyOptionalTimeout) protocol.commTimeout();
		   log.println("Scheduled command error, ignoring");
		  }
		// Round robin over the scheduled list: with three commands the order is 0, 1, 2, 0. The
		// length is nonzero here because the empty case was handled above.
		count = (count + 1) % scheduledCommand.length;
                } else {

		// While false, getAsyncProgress counts the running command in addition to the queue.
		asyncNotWorking = false;
		// The queue is non-empty here; updateAsync(null) removes and returns its head under the
		// queue lock.
		byte[] cmd = updateAsync(null);
		log.println("Executing: " + new String(cmd));
		while (execCommand(cmd) != COMMAND_EXECUTED) {
		 protocol.commTimeout();
		 log.println("Unscheduled async command error, retrying");
		}
		asyncNotWorking = true;
		} // if

		} // while

		} // scheduler.run()

/** This is the only instance of executing commands, which is used by syncExecute, asyncExecute
	and scheduled pinging. This method sends command associated with byte array and passes
	the response stream to the protocol until it stops waiting or the command times out. */
		private int execCommand(byte[] cmd) {
                    try {
			timeout.resetTimeout();
			if (cmd != null) output.write(cmd);
			BufferedInputStream buf = new BufferedInputStream(input);
			int status;
			do {
			try { Thread.sleep(20); } catch (Exception e) { e.printStackTrace(); }
                        if (timeout.isTimeout()) return COMMAND_TIMEOUT;
			// COMMAND_WAITING and COMMAND_TIMEOUT share the value 1, so accept can only ask to
			// keep waiting; a timeout is reported only through the check above.
			status = protocol.accept(cmd, buf);
			} while (status == COMMAND_WAITING);
			return status;
		    } catch (Exception ee) { ee.printStackTrace(); }
                    return COMMAND_TIMEOUT;
		} // execCommand()
	} //Scheduler


/******************************* TIMEOUT MONITOR CLASS **********************************/

	class Timeout extends Thread {
		 private int timeout = 0, secondsTimeout;
		 public Timeout(int timeoutSeconds) {
			 this.secondsTimeout = timeoutSeconds;
		 }
		 public void resetTimeout()
		 {
			 timer(true);
		 }
		 public boolean isTimeout() {
		 	// TIMEOUT_INFINITE (9999) disables the check whatever the tick count.
		 	if (secondsTimeout == TIMEOUT_INFINITE)
				return false;
		 	// Counts 100 ms ticks since the last reset, so the limit is in deciseconds: with 50,
		 	// isTimeout turns true on the 51st tick, a little over 5 seconds.
		 	return (secondsTimeout < timeout);
		 }

		 private synchronized void timer(boolean reset) {
			if (reset)
				timeout = 0;
			else
				timeout++;
		 }
		 /**
		  * Advances the counter every 100 ms until protocolRunning is cleared; resetTimeout sets
		  * it back to 0 at each command start.
		  */
		 public void run() {
			try {
				while (protocolRunning) {
			 		Thread.sleep(100);
			 		timer(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} // try-catch
		} // run()
	} // timeout


/*************************** TERMINAL CLASS *****************************************/
/* terminal command communication (WITHOUT ECHO!)
 */

  class Terminal
  {
    // attributes
    private final static int TIMEOUT = 10000;
    private final static int TYPEDELAY = 100;

    // methods
    public byte[] terminalSend(byte[] command, String endOfInput)
    {
      log.println("Terminal execute: " + new String(command));
      try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
      // After a one-second pause the bytes are written one at a time, 100 ms apart; the device is
      // expected not to echo them.
      for (int x=0; x < command.length; x++)
      {
        try {
          Thread.sleep(TYPEDELAY);
          try { outputStream.write((int)command[x]); }
          catch (IOException ie) { ie.printStackTrace(); } ;
        } catch (InterruptedException e) { }
      }


      BufferedInputStream buf = new BufferedInputStream(inputStream);
      buf.mark(500);

      // Gives up after 10 seconds and returns null.
      long timeoutEnd = System.currentTimeMillis() + TIMEOUT;
      while(System.currentTimeMillis() < timeoutEnd)
      try {
        Thread.sleep(20);
        if (buf.available()>0) {
          byte[] bb = new byte[buf.available()];
          buf.read(bb);
          String s = new String(bb);
          if (!s.endsWith(endOfInput))
          {
            // The chunk lacks the terminator, so rewind to the mark and the next read returns
            // everything since the mark plus newer bytes. If "OK" arrives as "O" then "K", the
            // second read yields "OK". Past 500 bytes since the mark, reset throws and the
            // exception is only printed.
            buf.reset();
            buf.mark(500);
          }
          else
          {
            // Returns everything read since the mark, terminator included.
            return bb;
          }
        }
      } catch (Exception e) { e.printStackTrace(); }
    System.out.println("Terminal timeout");
    return null;
    }
  } // terminal
} // serial engine
