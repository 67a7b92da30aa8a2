/*
 * Runs a UPS monitoring agent. It reads the ini files, builds one virtual UPS per configured UPS
 * section over either a UDP client or a serial protocol, and attaches the batch jobs, parallel
 * groups, timed schedules and optional SNMP servers to them. It then starts polling and the UDP,
 * web and WAP servers. The vectors rvus and currentRius are kept index-aligned, so the shutdown
 * methods can map a virtual UPS back to its configuration entry. In debug mode a control-panel
 * frame shows status icons; otherwise a popup menu is built and shown from the agent windows.
 */
package Venus;

import com.galberio.InstalledUps;
import com.galberio.SNMP.SnmpServer;
import com.galberio.VirtualUps;
import com.galberio.graph.AgentWindow;
import com.galberio.graph.Batch;
import com.galberio.graph.ShutdownCounter;
import com.galberio.graph.UpsMessage;
import com.galberio.protocols.GpserProtocolSPARC;
import com.galberio.protocols.UdpLegacyClient;
import com.galberio.protocols.UpsProtocol;
import com.galberio.server.RielloUdpLegacyServer;
import com.galberio.server.WebServer;
import com.galberio.util.EventLog;
import com.galberio.util.ParallelGroup;
import com.galberio.util.Shutdown;
import com.galberio.util.Timer3;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import uk.co.ixralin.tini.wap.WAPServer;

public class UPSAgent extends UpsApp {
	
	/**
	 * Replaced by the vector deserialized in loadGroup; stays empty if that file cannot be read.
	 */
	Vector<ParallelGroup> paralleli=new Vector<ParallelGroup>();
	
	/**
	 * Host names from the ACL server list, shared by reference with the web server and used as
	 * trap destinations by every SNMP server.
	 */
	public Vector<String> managers=new Vector<String>();
	/**
	 * Configuration entries in the same order as rvus; addUPS appends to both only on success, so
	 * index n in one matches index n in the other.
	 */
	Vector<InstalledUps> currentRius;
	/**
	 * Latest shutdown countdown thread; stopShutdown can interrupt only this one.
	 */
	DeathThread dt;
	/**
	 * Scratch entry that loadUPS refills for each section, and that the shutdown methods point at
	 * the entry of the UPS being handled.
	 */
	InstalledUps currentRiu;
	Vector<VirtualUps> rvus;
	private static EventLog eventLog;	 	
	/**
	 * These labels are created only in debug mode; each show method returns early otherwise, so
	 * they are never touched when null.
	 */
	JLabel con;	JLabel ucon;	JLabel udpico;	JLabel udpcon;	JLabel online;	JLabel batttest;	JLabel snmpico;	JLabel off; JLabel setup;	
	static ImageIcon conon;	static ImageIcon conoff;	static ImageIcon uconon;	static ImageIcon uconoff;	static ImageIcon onlinei;	static ImageIcon onbatti;
	boolean debug;
	JPopupMenu popup;
	
	/**
	 * Replaced by loadJob with Batch's own command array; initialize hands this same array to
	 * every protocol, so loadJob must run before loadUPS.
	 */
	Batch.Command b[]=new Batch.Command[10];
	
	JFrame splashScreen;
	
	/**
	 * Labels are built synchronously in createSplashScreen; the frame is shown and the click
	 * handlers attached later on the event thread.
	 */
	private UPSAgent(boolean debug){
		super("");
		this.debug = debug;
		createSplashScreen(debug);
		rvus = new Vector<VirtualUps>();
		currentRius = new Vector<InstalledUps>();
		if(debug){
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				splashScreen.setVisible(true);
				batttest.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
					// Starts a battery test with argument 5 on every virtual UPS.
					for(VirtualUps rvu : rvus)
						rvu.doBatteryTest(5);
				}});
				off.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
					//TODO Close safely
					System.exit(0);  
				}});
				setup.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
					UPSetup setup = new UPSetup(false);
					setup.setVisible(true);
				}});
				udpico.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
					UPSViewer viewer = new UPSViewer();
					viewer.beginView();
				}});
			}});}
		currentRiu = new InstalledUps();
		Runtime r = Runtime.getRuntime();
		// The hook receives the agent so it can act on it when the JVM shuts down.
		r.addShutdownHook(new RielloSdhook(this));
	}
	
	/**
	 * Fills a 4 by 3 grid with twelve labels in order: three banner images, then connection, lost
	 * connection, UDP server, UDP connection, SNMP, online, battery test, off and setup.
	 */
	public void createSplashScreen(boolean debug){
		if(debug){
	    	conoff=loadIcon("Connectionoff.jpg","Splash.accessible_description");
			con=new JLabel(conon=loadIcon("Connection.jpg",""));
			ucon=new JLabel(uconon=loadIcon("Connectionlost.jpg",""));
			udpico=new JLabel(loadIcon("Udp.jpg",""));
			udpcon=new JLabel(loadIcon("Udpcon.jpg",""));
			online=new JLabel(onlinei=loadIcon("OnLine.jpg",""));
			onbatti=loadIcon("OnBatt.jpg","");
			batttest=new JLabel(loadIcon("BattTest.jpg",""));
			snmpico=new JLabel(loadIcon("Snmp.jpg",""));
			splashScreen=new JFrame();
			splashScreen.getContentPane().setLayout(new GridLayout(4,3,0,2));
			splashScreen.getContentPane().add(new JLabel(loadIcon("upsagent1.jpg","")));
			splashScreen.getContentPane().add(new JLabel(loadIcon("upsagent2.jpg","")));
			splashScreen.getContentPane().add(new JLabel(loadIcon("upsagent3.jpg","")));
			splashScreen.getContentPane().add(con);
			splashScreen.getContentPane().add(ucon);
			splashScreen.getContentPane().add(udpico);
			splashScreen.getContentPane().add(udpcon);
			splashScreen.getContentPane().add(snmpico);
			splashScreen.getContentPane().add(online);
			splashScreen.getContentPane().add(batttest);
			splashScreen.getContentPane().add(off=new JLabel(loadIcon("Off.jpg","")));
			splashScreen.getContentPane().add(setup=new JLabel(loadIcon("Setup.jpg","")));
			splashScreen.pack();
			// Initial state: connection icon off, indicators hidden, online icon shown.
			showcon(false);
			showucon(false);
			showudp(false);
			showUdpServer(false);
			showSnmp(false);
			showonline(true);
			splashScreen.getContentPane().setBackground(Color.black);
		    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		    // Places the frame in the bottom-right corner, 28 pixels above the screen edge; with a
		    // 1920x1080 screen and a 300x400 frame it lands at (1620, 652).
		    splashScreen.setLocation( screenSize.width  - splashScreen.getSize().width,                  
		    screenSize.height - splashScreen.getSize().height - 28);
		    splashScreen.setResizable(false);
		    splashScreen.setTitle("UPSAgent control panel");}
		else popup = new JPopupMenu();
	}
		
	public void showcon(boolean con){
		if(!debug)
			return;
		if(con)
			this.con.setIcon(conon);
		else
			this.con.setIcon(conoff);
	}

	public void showucon(boolean ucon){
		if(!debug)
			return;
		this.ucon.setVisible(ucon);
	}
	
	public void showUdpServer(boolean udpserver){
		if(!debug)
			return;
		this.udpico.setVisible(udpserver);
	}
	
	public void showudp(boolean udp){
		if(!debug)
			return;
		this.udpcon.setVisible(udp);
	}
	
	public void showSnmp(boolean snmp){
		if(!debug)
			return;
		this.snmpico.setVisible(snmp);}
	
	public void showonline(boolean on){
		if(!debug)
			return;
		this.online.setIcon(on?onlinei:onbatti);} 
	
	/**
	 * Only meaningful in debug mode, where the frame exists; the reference is cleared after
	 * hiding.
	 */
	public void hideSplash(){
		splashScreen.setVisible(false);
		splashScreen = null;}

	public static void main(String args[]){
		// Debug is on only when the first argument is exactly "-debug".
		boolean debug = (args.length!=0)?args[0].equals("-debug"):false;		
		UPSAgent agent = new UPSAgent(debug);	
		try{
			// upsmon.ini must exist under the configured path and hold a non-empty KeyCode,
			// otherwise an error dialog is shown and the JVM exits.
			File f=new File(ConfigFile.defPath+"upsmon.ini");
			if(!f.exists()){
				JOptionPane.showMessageDialog(null,"Please run UPSetup before starting the agent.","UPSAgent",JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			
			ConfigFile cf=new ConfigFile("upsmon.ini");
			ConfigFile cfj=new ConfigFile("jupsmon.ini");
			ConfigFile job=new ConfigFile("jobs.ini");
			
			
			if(cf.getProperty("System","KeyCode").equals("")){
				JOptionPane.showMessageDialog(null,"Please run UPSetup before starting the agent.","UPSAgent",JOptionPane.ERROR_MESSAGE);
				System.exit(0);}
			
			// Order matters: jobs before UPS so protocols get the loaded commands, ACL before UPS
			// so SNMP servers get the managers, UPS before groups and schedule since both read the
			// loaded UPS list, and menus after UPS.
			agent.loadCommonDefaults(cfj);
			agent.loadDefaults(cf);
			agent.loadJob(job);
			agent.loadACL(cfj);
			agent.loadUPS(cf);
			agent.loadGroup();
			agent.startSchedule(cf);
			agent.postInitialization();
			agent.startAgent();
		}
		catch(Exception e){
			// Any loading failure is only printed; startAgent is then never reached.
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts polling on each virtual UPS and registers it with a single UDP server on port 33000
	 * when udp is set. Optionally starts a web server on port 80 and a WAP server on port 9200.
	 * The UDP server is started last, after all of its entries are added.
	 */
	public void startAgent(){
		if(enableEventLog)
			eventLog=new EventLog("");
		RielloUdpLegacyServer udpp=new RielloUdpLegacyServer(this,33000);
		
		for(VirtualUps vu:rvus){
			vu.beginPolling();
			showUdpServer(udp);
			if(udp)
				udpp.addServer( vu );}
		
		if(http){
			System.out.println("Starting web server...");
			WebServer ws=new WebServer(80,rvus);
			ws.log=ws;
			ws.managers=managers;
			ws.start();}
		
		if(wap){
			Thread t=new Thread(new Runnable(){public void run(){
				System.out.println("Starting wap server...");
				String par[]={"-p","9200","-d","./wap/compilati","-t","0"};
				// The WAP server is given only the first virtual UPS.
				WAPServer.main(par,UPSAgent.this.rvus.elementAt(0));
			}});
			t.start();}
		
		try{if(udp)udpp.startserver();}
		catch(Exception e){e.printStackTrace();}
		}
	
	/**
	 * Skips the UPS when addUPS returned null or either port is zero, so a zero port in the
	 * configuration turns SNMP off for that UPS. Otherwise, with the global snmp flag set, it
	 * creates one server per UPS and registers every manager on the trap port.
	 */
	public void enableSnmp(VirtualUps rvu,int port,int trapport){
		if(rvu==null||port==0||trapport==0)
			return;
		if(snmp){
			SnmpServer server=new SnmpServer(port);
			server.start();
			server.setUPS(rvu);
			for(String man:managers){
				server.addManager(man,trapport);
			}
			rvu.addServer(server);}
	}
	
	/**
	 * Appends the '/'-separated entries, so "hostA/hostB" adds two managers; StringTokenizer
	 * yields no empty tokens.
	 */
	private void loadACL(ConfigFile cf){
        currentRiu=new InstalledUps();
		String s=cf.getProperty("Java Acl","serverlist");
		StringTokenizer st=new StringTokenizer(s,"/");
		while(st.hasMoreTokens())
			managers.addElement(st.nextToken());
	}
	
	/** Whether the address is one of the Acl's managers, the hosts that may ask the agent. */
	public static boolean isManager(Vector<String> managers,InetAddress address){
		// Each name is resolved on every call; a name that fails to resolve is skipped and the
		// search goes on with the next one.
		for(String man:managers)
			try{if(Arrays.asList(InetAddress.getAllByName(man)).contains(address))return true;}
			catch(IOException e){}
		return false;
	}

	/**
	 * Logs first, then closes the event log and datalogs through exit, then asks the OS to shut
	 * down.
	 */
	public void osShutdown(){
		log("System shutdown.");
		exit();
		Shutdown.osShutdown();}

	public void onBattery(){
		if(debug)
			showonline(false);}
	
	public void onLine(){
		if(debug)
			showonline(true);}

	/**
	 * Numbers the UPSes in creation order starting at 1; each menu item keeps its own copy.
	 */
	static int i=0;
	
	/**
	 * Holds the result of initialize between the steps of addUPS.
	 */
	VirtualUps vartempDaTogliere;
	/**
	 * Registers an ups on the protocol layer.
	 * @param entry a configuration entry of UPSAgent
	 * @return The virtual ups built on the protocol
	 */
	private VirtualUps initialize(InstalledUps entry)throws IOException{
		// A non-zero Connection value selects the UDP client to the entry's IP address on port
		// 33000; zero selects the serial protocol on the entry's port.
		UpsProtocol protocol=null;
		if(entry.local!=0)
			protocol=new UdpLegacyClient(entry.ipaddress,33000,entry.device,null,checkRate);
		else
			protocol=new GpserProtocolSPARC(entry.port);
		
		protocol.setBatchCommand(this.b);
		
		// Final copy so the listener keeps this UPS's number after i moves on.
		final int tmp=++i;
		if(!debug){
			JMenuItem mi = new JMenuItem(entry.name);
			mi.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					UPSViewer view = new UPSViewer(tmp);
					view.beginView();
				}
			});
			popup.add(mi);
		}
		
		AgentWindow ag = null;
		// Title is prefixed with the UPS number, e.g. "2 - name" for the second UPS loaded.
		if(entry.window) ag = new AgentWindow(i+" - "+entry.name);
		VirtualUps rvu=new VirtualUps(protocol,this,entry.name,entry.type, ag);
		
		// Linked back only after the virtual UPS exists, since its constructor takes the window.
		if(entry.window) ag.setRielloVirtualUps(rvu);
		
		MouseListener popupListener = new PopupListener();
		if(entry.window) ag.addMouseListener(popupListener);
		
		return rvu;
	}
	
	/**
	 * Appends a separator, UPSetup and Exit below the per-UPS items added by initialize, so it
	 * must run after loadUPS.
	 */
	void postInitialization(){
		if(!debug){
			popup.addSeparator();
			JMenuItem mi = new JMenuItem("UPSetup");
			mi.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					UPSetup setup = new UPSetup(false);
					setup.setVisible(true);
				}
			});
			popup.add(mi);
			
			mi = new JMenuItem("Exit");
			mi.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					/*TODO Close safely */ 
					System.exit(0);  
				}
			});
			popup.add(mi);
		}
	}

	/**
	 * Checks both press and release because platforms differ in which event is the popup trigger.
	 */
	class PopupListener extends MouseAdapter {
	    public void mousePressed(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	 
	    public void mouseReleased(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	 
	    private void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger()) {
	            popup.show(e.getComponent(),
	                       e.getX(), e.getY());
	        }
	    }
	}

	/**
	 * On failure it shows a dialog and returns null without touching either vector, keeping them
	 * aligned.
	 */
	private VirtualUps addUPS(InstalledUps entry){
		try{vartempDaTogliere=initialize(entry);}
		catch (IOException e)
		{e.printStackTrace();JOptionPane.showMessageDialog(this,"Error in communication: port "+entry.port+" unavailable","UPSAgent",JOptionPane.ERROR_MESSAGE);	return null;}
		currentRius.add(entry);
		rvus.add(vartempDaTogliere);
		return vartempDaTogliere;
	}
	
	/**
	 * Reads sections Job_00, Job_01 and onward until the first missing one; the prefix is fixed,
	 * so the eleventh is Job_010. Flags are true only for the exact value "1".
	 */
	private void loadJob(ConfigFile cf){
		Batch bx=new Batch(null);
		b=bx.command;
		
		int conta=0;
		String sez="Job_0"+conta;
		while(cf.hasSection(sez)){
			b[conta].exe=cf.getProperty(sez,"File");
			b[conta].active=cf.getProperty(sez,"Execute").equals("1");
			b[conta].email=cf.getProperty(sez,"Email").equals("1");
			b[conta].dest=cf.getProperty(sez,"Dest");
			b[conta].msg=cf.getProperty(sez,"Msg");
			conta++;
			sez="Job_0"+conta;
		}
	}
			
	/**
	 * Any read or cast failure is swallowed, leaving the existing vector; each group's member
	 * names are then checked against the loaded UPS entries.
	 */
	private void loadGroup(){
		try{
			ObjectInput s = new ObjectInputStream(new FileInputStream("groups.ser"));
			paralleli=(Vector<ParallelGroup>)s.readObject();
			s.close();
			}
		catch (Exception e) {}
		
		Enumeration<ParallelGroup> e=paralleli.elements();
		while(e.hasMoreElements())
			initGroup(e.nextElement());
		}
	
	private void initGroup(ParallelGroup group){
		Enumeration<String> e=group.riu.elements();
		while(e.hasMoreElements())
			addParallelListener(e);		
		}
	
	/**
	 * Consumes exactly one name per call, which is what advances the loop in initGroup; it only
	 * prints whether the name matches a loaded entry.
	 */
	private void addParallelListener(Enumeration<String> names){
		boolean found=false;
		String name=names.nextElement();
		Enumeration<InstalledUps> rinus=currentRius.elements();
		while(rinus.hasMoreElements()){
			InstalledUps current=rinus.nextElement();
			if(name.equals(current.name)){
				found=true;
				System.out.println(name+" riconosciuto.");
				}
		}
		if(!found) System.out.println("ERRORE! "+name+" non esiste!");
	}
	
	public void fireUpsEvent(String name,int type,boolean on){
		if(!enableParallelAction)
		return;
		
		// The log flag is set only for type 0 events, and only when raiseAlarmWhenComLost is
		// enabled.
		boolean log=raiseAlarmWhenComLost&&type==0;
		Enumeration<ParallelGroup> e=paralleli.elements();
		while(e.hasMoreElements())
			e.nextElement().receiveEvent(name,type,on,log);		
	}
	
	/**
	 * Collects the Data values of Schedule_00 and onward, then schedules each on every loaded
	 * protocol, so loadUPS must run first.
	 */
	private void startSchedule(ConfigFile cf){
		Vector<String> v=new Vector<String>();
		
		int conta=0;
		String sez="Schedule_0"+conta;
		while(cf.hasSection(sez)){
			v.addElement(cf.getProperty(sez,"Data"));
			conta++;
			sez="Schedule_0"+conta;
		}
		
		Timer3 t=new Timer3(true);
		for(String sched:v){
			// hex epoch seconds at 0-7, command at 13, type at 15, hex day value at 16-17
			Date date=new Date((long)1000*Long.parseLong(sched.substring(0,8),16));
			int type=Integer.parseInt(sched.charAt(15)+"");
			int command=Integer.parseInt(sched.charAt(13)+"");
			// Two hex digits, so "0F" gives 15.
			int var=Integer.parseInt(sched.substring(16,18),16);
			if(sched.charAt(15)=='3'){
				// For type '3' the date keeps its time of day, but year and month are fixed in the
				// constructor and the day of month is set to var.
				GregorianCalendar g=new GregorianCalendar(2001,9,date.getDate(),date.getHours(),date.getMinutes(),date.getSeconds());
				g.set(Calendar.DAY_OF_MONTH,(int)var);
				date=g.getTime();
			}
			
			if(sched.charAt(15)=='4'){
				// For type '4' the month becomes January and the day becomes var.
				date.setMonth(0);
				date.setDate(var);}
			
			for(VirtualUps vu:rvus)
				t.schedule(date,type,command,vu.getProtocol());
			}
	}

	/**
	 * Each UPS_0n section fills the scratch entry; a non-numeric integer field throws
	 * NumberFormatException, which ends loading in main.
	 */
	private void loadUPS(ConfigFile cf){
        currentRiu=new InstalledUps();
		System.out.println("Loading UPS data...");
			int conta=0;
			String sez="UPS_0"+conta;
			while(cf.hasSection(sez)){
				currentRiu.name=cf.getProperty(sez,"Name");
				currentRiu.type=cf.getProperty(sez,"Type");
				currentRiu.local=Integer.parseInt(cf.getProperty(sez,"Connection"));
				currentRiu.port=cf.getProperty(sez,"Port");
				currentRiu.address=Integer.parseInt(cf.getProperty(sez,"Address"));
				currentRiu.ipaddress=cf.getProperty(sez,"IPAddress");
				currentRiu.device=Integer.parseInt(cf.getProperty(sez,"Device"));
				currentRiu.message=cf.getProperty(sez,"Message").equals("1");
				currentRiu.messagedelay=Integer.parseInt(cf.getProperty(sez,"MessageDelay"));
				currentRiu.messagerate=Integer.parseInt(cf.getProperty(sez,"MessageRate"));
				currentRiu.broadcast=cf.getProperty(sez,"Broadcast").equals("1");
				currentRiu.emailmessage=cf.getProperty(sez,"EmailMessage").equals("1");
				currentRiu.syssd=cf.getProperty(sez,"SystemShutdown").equals("1");
				currentRiu.allowsyssddelay=cf.getProperty(sez,"SystemShutdownDelayAllow").equals("1");
				currentRiu.syssddelay=Integer.parseInt(cf.getProperty(sez,"SystemShutdownDelay"));
				currentRiu.syssdlead=Integer.parseInt(cf.getProperty(sez,"SystemShutdownLead"));
				currentRiu.upssd=cf.getProperty(sez,"UPSShutdown").equals("1");
				currentRiu.upssddelay=Integer.parseInt(cf.getProperty(sez,"UPSShutdownDelay"));
				currentRiu.upsreboot=cf.getProperty(sez,"UPSReboot").equals("1");
				currentRiu.upsrebootdelay=Integer.parseInt(cf.getProperty(sez,"UPSRebootDelay"));
				currentRiu.snmpport=Integer.parseInt(cf.getProperty(sez,"Snmpport"));
				currentRiu.snmptrapport=Integer.parseInt(cf.getProperty(sez,"Snmptrapport"));
				currentRiu.window=cf.getProperty(sez,"Window").equals("1");
				// A copy is passed because the scratch entry is overwritten by the next section;
				// without it every stored entry would be the same object.
				enableSnmp(addUPS(new InstalledUps(currentRiu)),currentRiu.snmpport,currentRiu.snmptrapport);
				conta++;
				sez="UPS_0"+conta;
			}
	}
	
	/**
	 * Datalog settings read from the loaded defaults.
	 */
	public int getPollingTime(){return dataLogRate;}

	public int getMinSize(){return dataLogMin;}
	
	public int getMaxSize(){return dataLogMax;}
	
	public static void log(String l){
		if(enableEventLog)
			eventLog.log(true, " "," ",l);}
	
	/**
	 * Starts a countdown of the given seconds regardless of the entry's shutdown flags.
	 */
	public void localShutdown(int sec,VirtualUps ups){
		currentRiu=currentRius.elementAt(rvus.indexOf(ups));
		dt=new DeathThread();
		ShutdownCounter sc=new ShutdownCounter(this);
		dt.setSC(sc);
		dt.setRVU(ups);
		dt.setCountdown(sec);
		dt.start();
		new UpsMessage(ResourceBundle.getBundle("i18n/ups").getString("shutstart"));}
		
	public void beginShutdown(VirtualUps ups){
		currentRiu=currentRius.elementAt(rvus.indexOf(ups));
		// Counts down only when both system shutdown and its delay are enabled; the delay is in
		// minutes, so 3 gives 180 seconds.
		if(currentRiu.syssd)
			if(currentRiu.allowsyssddelay)
			{
				dt=new DeathThread();
				ShutdownCounter sc=new ShutdownCounter(this);
				dt.setSC(sc);
				dt.setRVU(ups);
				dt.setCountdown((int)(currentRiu.syssddelay*60));
				dt.start();
				new UpsMessage(ResourceBundle.getBundle("i18n/ups").getString("shutstart"));}}
	
	public void stopShutdown(){
		// Interrupting makes the sleep in run throw, which is caught and ends the thread before
		// any shutdown.
		if(dt!=null && dt.isAlive())
			dt.interrupt();
		}
	
	class DeathThread extends Thread{
		ShutdownCounter sc;
		VirtualUps rvu;
		int countdown;
		
		void setSC(ShutdownCounter sc){
			this.sc=sc;}
		
		void setRVU(VirtualUps rvu){
			this.rvu=rvu;}
		
		void setCountdown(int countdown){
			this.countdown=countdown;}
			
		public void run(){
			try{
				sc.setCountdownFull(countdown);
				// With countdown 3 it sleeps and shows 2, 1, 0, then proceeds, so the total wait
				// is 3 seconds.
				while(0<countdown--){
					Thread.sleep(1000);
					sc.setCountdown(countdown);
				}
				InstalledUps riu=currentRius.elementAt(rvus.indexOf(rvu));
				// When the entry asks for it, the UPS is told to shut down with its configured
				// delay before the OS shutdown.
				if(riu.upssd){
					rvu.doUpsShutdown(riu.upssddelay);}
				osShutdown();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Closes the event log when enabled and every datalog; also called from osShutdown.
	 */
	public void exit(){
		if(enableEventLog)
			eventLog.close();
		for(VirtualUps rvu : rvus)
			rvu.closeDatalog();
		}

	public void checkAuthonomy(int auth,VirtualUps ups){
		// The lead is multiplied by 60; with a lead of 5 the limit is 300, so 299 triggers
		// shutdown and 300 does not.
		if(auth<currentRius.elementAt(rvus.indexOf(ups)).syssdlead*60)
		osShutdown();}
}
