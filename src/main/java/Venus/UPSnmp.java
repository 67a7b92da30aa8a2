package Venus;

import Venus.manager.ManagerGui;
import Venus.manager.ManagerUI;
import Venus.manager.PrefService;
import Venus.manager.SnmpTreeNode;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.ManagerScheduler;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.SMI;
import com.galberio.SNMP.SNMPConnectionProfile;
import com.galberio.SNMP.SNMPConnectionProfileList;
import com.galberio.SNMP.SnmpEventReportDispatcherNew;
import com.galberio.SNMP.SnmpNodeIndipendentPing;
import com.galberio.SNMP.Varbind;
import com.galberio.UPSMib.UpsMib;
import com.galberio.awt.Framer;
import com.galberio.awt.Splash;
import com.galberio.email.EmailReport;
import com.galberio.server.web.PowerNETWebSun;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.LoginUser;
import com.galberio.swing.PNGLoginService;
import com.galberio.swing.UserAdmin;
import com.galberio.util.EventLog;
import com.galberio.util.ExampleFileFilter;
import com.lanrotor.util.ConfigFile;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.swingx.JXLoginPane;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.SeriesException;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.ixralin.tini.wap.WAPServer;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;

/**
 * Implements RemoteInterface so that the single running instance m can be exported over RMI and
 * queried by remote clients.
 */
public class UPSnmp implements RemoteInterface {
        static boolean debug_Active=false;
        static boolean debug_TrapAlarms=false;

    // splash screen shown while the application is loading
    static {
        // Static initializers run in textual order, so this splash frame appears before the logger
        // and the ManagerUI in g below are built; main calls Splash.finish() once loading is done.
        Frame k = new Frame();
        new Splash(k, UPSnmp.class.getResource("/Venus/img/splash-b1.png"), 600, 400);
        Framer.center(k, 400, 150);
        k.setVisible(true);
    }
	
    /* LOGGER */
    static Logger logger = LoggerFactory.getLogger( UPSnmp.class );
	int trapport=162;
	public static ManagerScheduler ms;
	/**
	 * The single window shared by every static and instance method; it is created when the class
	 * loads, before main runs.
	 */
	public static ManagerUI g = new ManagerUI();
	public static Vector<LoginUser> accesses;
	/**
	 * out is the open recording channel while salva is true; it is written from bf in saverecord
	 * and closed by startWriteLog.
	 */
	public static FileChannel out;
	/**
	 * Per-instance record buffer of 4800 bytes, exactly 240 records of 20 bytes, collected before
	 * each write to out.
	 */
	private ByteBuffer bf=ByteBuffer.allocate(4800);
	/**
	 * True while a recording is active; saverecord ignores every call while it is false.
	 */
	public static boolean salva;
  public static boolean enableService;
  /**
   * main sets this false when the first argument is -nogui, and the window is then kept hidden.
   */
  public static boolean enableGUI = true;
  public static boolean enableReport;
  public static ActionHandler ah = new ActionHandler("PowerNETGuard");
  public static EventLog eventLog;
  
  public void repaint(){ g.repaint();  }
  public ManagerGui getGui(){ return g;  }
  public DefaultTreeModel getTreeModel(){ return g.getTreeModel();  }
  public Vector<LoginUser> getLoginUsers(){ return accesses;  }
  public static final String appName = "PowerNETGuard";
  public boolean isUnder_IntelliJIDEA = Boolean.getBoolean("intellij.debug.agent");
  public static final String release = "6.0.5";
  
  
    public static boolean USE_GREEN_FOR_OK = false;
  
    public static boolean allowNonAdminUserExitProgram = false;
  
	/**
	 * The one instance main creates; it is exported over RMI, owns the recording buffer and serves
	 * as the lock between saverecord and startWriteLog.
	 */
	static UPSnmp m;
	/**
	 * Rebuilt on each refresh; slot 0 is left null and the receivers start at index 1.
	 */
	static SnmpEventReportDispatcherNew trapReceivers[];
	/**
	 * Non-dummy leaves found by the last refresh, in tree order; the ping poller is rebuilt from
	 * this list.
	 */
	public static Vector <SnmpTreeNode> nodesAll = new Vector <SnmpTreeNode>();
	public static SnmpNodeIndipendentPing IndipendentPingPolling = new SnmpNodeIndipendentPing();
        
	/**
	 * main loops until runningService is false and then sets itsover, which is the flag stop()
	 * waits on.
	 */
	static boolean runningService=true;
	static boolean itsover=false;
	Registry rmiRegistry;

        /**
         * Remote accessors such as this one only read fields of the shared window g.
         */
        @Override
	public boolean getCommlost () throws RemoteException{
		return g.commlost;
	}
	@SuppressWarnings("unchecked")
  public static void main(String[] args){
		if(debug_Active)
       	        logger.info("Started application");
  
    // The license step runs first, before the tree or the preferences are loaded.
    LicenseChecker.checkAndUpgradeLicense();
  
    try {
      // Any first argument is handed to the window as a tree to load; an IOException is printed
      // and startup continues.
      if(args.length>0) g.loadSelectedTree(args[0]);
    } catch (IOException e) {
      e.printStackTrace();
    }
  
    // se lanciato con l'argomento indicato, lo registro con valore opposto
    if(args.length>0&&args[0].equals("-nogui")) enableGUI=false;
  
    PrefService.load(true);
    
    g.CommPanel_ClearMessage();
    
		Splash.finish();
		
		
		// accesses becomes the user list checked by the login service and returned by
		// getLoginUsers.
		accesses=UserAdmin.getLoginUsers();
		try {
      // jupsmon.ini holds the Network and System settings; each switch below is on only when its
      // value is exactly "1".
      final ConfigFile cf = new ConfigFile ("jupsmon.ini");
      if (cf.getProperty ("Network", "WAP").equals ("1")) {
        // The WAP server runs on its own thread so main is not blocked by it; its arguments are
        // fixed here.
        Thread t = new Thread (new Runnable () {
          public void run () {
            if(debug_Active)
            System.out.println ("Starting wap server...");
            String par[] = {"-p","9200","-d","./wap/compilati", "-t", "1"};
            SnmpListWaplet2.setApp (g);
            WAPServer.main (par, null);
          }
        });
        t.start ();
      }
			// Without enableService a login frame is shown and main polls its visibility every 100
			// ms until it closes; with it, the default user is taken and no login is asked.
			if(!enableService){

                                JXLoginPane.JXLoginFrame frm = JXLoginPane.showLoginFrame(new PNGLoginService(accesses,g));
                                JXLoginPane jlp=frm.getPanel();
                                jlp.setMessage("Welcome to PowerNETGuard");
                                jlp.setSaveMode(JXLoginPane.SaveMode.BOTH);
                                jlp.setUserName(UserAdmin.root.name);
                                frm.setIconImage(Toolkit.getDefaultToolkit().getImage(UPSnmp.class.getResource("img/UPSnmp.gif")));
                                frm.setTitle("PowerNETGuard 6.0.5");
                                frm.setVisible(true);

                                while(frm.isVisible()) {
                                        Thread.sleep(100);
                                }
			}else{
				g.setUser(UserAdmin.getDefaultUser());
			}

			// If login ends without a user, the process exits here, before any service has
			// started.
			if(ManagerUI.user==null) System.exit(0);

			m=new UPSnmp();

			// Web access needs an RMI registry on portRegistry: when creating one throws, an
			// existing registry on that port is looked up instead, and if that also fails main
			// returns and never reaches the idle loop.
			if (cf.getProperty ("Network", "WEB").equals ("1")) {
                                try{
                                        m.rmiRegistry = LocateRegistry.createRegistry(portRegistry);
                                }catch(RemoteException ex){
                                        try {
						m.rmiRegistry = LocateRegistry.getRegistry(portRegistry);
                                        } catch (RemoteException rex) {
								if(debug_Active) System.out.println("Error creating RMI registry");
								return;
                                        }
                                }
                                // router must be set before sbind, which publishes it as the RMI
                                // host name.
                                router = java.net.InetAddress.getLocalHost().getHostAddress();
                                m.sbind();
                                // The HTTP port defaults to 80 and an empty WEBPort keeps it; a
                                // non-numeric value throws and skips the rest of this try block
                                // through the outer catch.
                                int httpPort = 80;
                                if (!cf.getProperty ("Network", "WEBPort").equals ("")) {
					httpPort = Integer.parseInt
							(cf.getProperty ("Network", "WEBPort"));
                                }
                                boolean bWEBAllFoldersInSameTab = false;
                                if(cf.getProperty("Network", "WEBAllFoldersInSameTab").equals("1")){
                                        bWEBAllFoldersInSameTab=true;
                                }
				// A failing web server only changes the status shown in the window; startup goes
				// on.
				try {
					new PowerNETWebSun( httpPort, bWEBAllFoldersInSameTab);
					if(debug_Active) System.out.println("Web server started.");
					g.setWebserverStatus(true);
				} catch (IOException e) {
					if(debug_Active) System.out.println("Web server not started due to errors.");
					g.setWebserverStatus(false);
				}
			}

			if(enableReport){
				Thread t= new Thread( new EmailReport(g) );
				t.start();
			}
      
			// eventLog is closed by startWriteLog when stop() passes itsover as true.
			eventLog = new EventLog("",ManagerUI.eventlog);
			g.setManager(m);
			g.setSize(1400, 900);
			g.setLocationRelativeTo(null);
      
			// The window is shown or hidden on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
	if(debug_Active)			System.out.println("Running as application: "+enableGUI);
					g.setVisible(enableGUI);
				}
			});
			
			// ms must exist before the walker and the refresh below, since both call into it.
			ms=new ManagerScheduler(m);
       
      Thread tl = new Thread( new LicenseChecker(ah,g) );
      tl.start();
			Walker w = m.new Walker();
			Thread t = new Thread(w);
			t.start();
      
			// The refresh comes last because it reads ms and may re-select the current node
			// through m.
			refreshConnectionsWithDevices ();
      
		} catch(Exception e){
			e.getMessage();
			e.printStackTrace();
		}

		// keep running until stop() is called
		while(runningService) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Releases stop(), which spins until it sees this flag.
		itsover=true;
	}
	/**
	 * Questo metodo serve per gestire i ricevitori di Trap snmp in esecuzione, uno per ogni porta 
	 * di ascolto trap utilizzata nell'albero Nav tree.
	 * 
	 */
  public static void refreshConnectionsWithDevices(){
	  
	  if(debug_Active) 
        System.out.println("Azione di rinfresco delle connessioni... [Master]");
	  
      // The list and the user view are reloaded from the root of the displayed tree before the
      // nodes are collected.
      g.updateList((SnmpTreeNode)ManagerUI.userDisplayedTree.getRootJTree().getRoot());
      g.setUser(ManagerUI.user);
	
		
      // The node monitored before the refresh is saved so it can be re-selected at the end.
      SnmpTreeNode currentNodeActive = null;
	  // salvo l'attiva corrente
	  if( ( ms != null ) && ( ms.current != null ) && ( ms.current.node != null ) )
	      currentNodeActive = ms.current.node;
	  
	  
	  try {

		 SnmpTreeNode lastItem	=(SnmpTreeNode) ManagerUI.userDisplayedTree.getRootJTree().getRoot();  
	  		// costruisco un vettore di tutti i nodi sottostanti al nodo root dell'albero.
		 Vector<SnmpTreeNode> v=new Vector<SnmpTreeNode>();

		
		// The descendant test keeps only leaves under this root and dummy leaves are skipped; with
		// no children v stays empty, so no profiles, pings or receivers are created.
		if (lastItem.getChildCount()!=0){
			SnmpTreeNode nn = (SnmpTreeNode)lastItem.getFirstLeaf();
			while (nn!=null) {
				if(lastItem.isNodeDescendant(nn)){
					if(!nn.isDummy()) v.add(nn);
				}
				nn = (SnmpTreeNode)nn.getNextLeaf();
			}
		}
		
    	// Defaults for the per-node fields; the port is reset to 162, the standard SNMP trap port,
    	// for every node.
    	int locPortTrapReceiver=162;
    	int locProtocolVersion=1;
    	String locTrapCommunityString="";
    	String locUserNameV3="";
    	String locAuthProtocolV3="";
    	String locAuthPasswordV3="";
    	String locPrivProtocolV3="";
    	String locPrivPasswordV3="";
    	
    	SNMPConnectionProfileList profiliRicezioneTrap=new SNMPConnectionProfileList();
    	nodesAll= new Vector <SnmpTreeNode>();
		for(SnmpTreeNode  node : v) {
		    	locPortTrapReceiver=162;
		    	// locProtocolVersion is not reset per node, so a protocol string other than the
		    	// three tested keeps the previous node's version, or 1 for the first node.
		    	if(node.snmpProtocol.equals("SNMPv1")) locProtocolVersion=1;
  	    	if(node.snmpProtocol.equals("SNMPv2c")) locProtocolVersion=2;
  	    	if(node.snmpProtocol.equals("SNMPv3")) locProtocolVersion=3;
		    	locTrapCommunityString=node.publicComm;
		    	locUserNameV3=node.snmpUsername;
		    	locAuthProtocolV3=node.snmpAuthType;
		    	locAuthPasswordV3=node.snmpAuthPassword;
		    	locPrivProtocolV3=node.snmpPrivType;
		    	locPrivPasswordV3=node.snmpPrivPassword;
	        // Each node adds one receive profile built from its own community and v3 credentials,
	        // and joins nodesAll in the same pass.
	        profiliRicezioneTrap.add(  
	      		  locPortTrapReceiver, 
	      		  locProtocolVersion, 
	      		  locTrapCommunityString,
                locUserNameV3,
                locAuthProtocolV3,
                locAuthPasswordV3,
                locPrivProtocolV3,
                locPrivPasswordV3);
	        nodesAll.add(node);
		}
        // Indipendent ping thread    
        IndipendentPingPolling.stop();
        IndipendentPingPolling= new SnmpNodeIndipendentPing();
		for(SnmpTreeNode  node : nodesAll){
		    if(debug_Active)
			System.out.println(node.ip+" | "+node.port+" | "+node.snmpProtocol+" | "+node.publicComm+" | "+node.snmpUsername+" | "+node.snmpAuthType+" | "+"****"+" | "+node.snmpPrivType+" | "+"****");

			IndipendentPingPolling.add(node);			
		}  
        IndipendentPingPolling.start();
	    

        // The receiver array has one slot per distinct port plus one; indice starts at 0 and is
        // incremented before use, so receivers fill slots 1 to n. Example: ports {162} give length
        // 2 with the receiver in slot 1.
        int numeroDiPorteDaAscoltare = 
    		profiliRicezioneTrap.getAllTrapReceiverPorts().size();
    	
        // Old receivers are stopped before the array is replaced; on the first call the array is
        // still null.
        if(trapReceivers!=null){
        	for(int i=0; i< trapReceivers.length; i++){
		  if(trapReceivers[i] != null) 
		    trapReceivers[i].stop(); 
        	}
        }else {
          if(debug_Active)
            System.out.println("trapReceivers[] is null");
        }
		
        // ricevitori trap
        trapReceivers = new SnmpEventReportDispatcherNew[numeroDiPorteDaAscoltare+1];
        
        int indice=0;
	    
        // The status is set active before any receiver starts and turns false only if the outer
        // catch runs; a single receiver failing to start is only logged.
        g.setTrapListenerStatus(true);
	    
        // per ogni porta di ascolto...
        for( Integer nPorta : profiliRicezioneTrap.getAllTrapReceiverPorts() ){ 
          
          ArrayList<SNMPConnectionProfile> listaProfiliConPorta = profiliRicezioneTrap.getAllProfilesWithSpecifiedTrapPort(nPorta);
          
          if(debug_Active)
            System.out.println("Devo ascoltare dalla porta: "+nPorta);
          
          indice++;
          // Each receiver reports to the shared window both as g and as mui, listens on one port
          // and gets every profile registered for that port.
          trapReceivers[indice] = new SnmpEventReportDispatcherNew(); 
          trapReceivers[indice].g = g;
          trapReceivers[indice].mui = g;
          trapReceivers[indice].setPortTrapReceiver(nPorta);
          
          //per ogni profilo valido relativo a questa porta di ascolto...
          for( SNMPConnectionProfile xProfile : listaProfiliConPorta ){
            trapReceivers[indice].AddConnectionProfile(xProfile);
            if(debug_Active)
              System.out.println("    Profilo ===>  "+xProfile.trapCommunityString+" "+xProfile.usernameV3);
          }
		//inizio ascolto...
		// se ascolto porta già in uso errore
				try {
					 trapReceivers[indice].start();
				} catch (Exception e) {
			          if(debug_Active)
			        	  System.err.println("Error in Listening for Trap");
			          if(debug_Active)
			        	  System.err.println("Exception Message = " + e.getMessage());
			          if(debug_Active)
			        	  e.printStackTrace();
				}
        }
      } catch (Exception e) {
        g.setTrapListenerStatus(false);
        e.getMessage();
        e.printStackTrace();
      }
	  
	  
	  // CASO SPECIALE: se la selezione corrente è stata lasciata
	  if(currentNodeActive!=null)
		  m.prioritySelectedNowMonitored( currentNodeActive );
  }

	/**
	 * Order matters: the recording is closed and the event log shut first, then main's idle loop
	 * is released, and this call blocks until main sets itsover, so it needs main to reach that
	 * loop.
	 */
	public static void stop(){
		startWriteLog(false,null,0,true);
		runningService=false;
		while(!itsover) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				java.util.logging.Logger.getLogger(UPSnmp.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Static entry points that let code without a reference to m post messages to the window.
	 */
	public static void message(String ip, String message) {
		g.message(ip, message);
	}
	public static void messageInfo(String ip, String message) {
		g.messageInfo(ip, message);
	}

    public void handlePool(boolean freeze,int pTime) {
    	ms.handlePool(freeze,pTime);
    }

	/**
	 * node is a visible row index of the navigation tree, and a row out of range gives a null path
	 * and a NullPointerException; a walk is requested whenever the node's percent is not 100.
	 */
	public void select(int node) {
		SnmpTreeNode n=(SnmpTreeNode) ((SnmpTreeNode)g.jtreeNav.getPathForRow(node).getLastPathComponent());
		ms.priorityMonitor(n.snmpMonitorable,n.percent!=100);
	}



	/**
	 * Users without canMonitor get an error dialog and nothing is monitored. Otherwise the node
	 * goes to priorityMonitor with a walk when doWalk is set or percent is not 100 (doWalk false
	 * and percent 40 still walks), and the tree selection follows it. Map visibility is read
	 * before these steps, and a dummy node re-shows the map only if it was already visible.
	 */
	public void prioritySelect(SnmpTreeNode node,boolean doWalk) {
    
    if( ! ManagerUI.user.canMonitor ) {
      JOptionPane.showMessageDialog(null,ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
          appName,JOptionPane.ERROR_MESSAGE);
      return;
    }
    
		boolean isMapVisible=g.isMapVisible();
		ms.priorityMonitor(node.snmpMonitorable,doWalk||node.percent!=100);
    
    g.jtreeNav.setSelectionPath(node.getTreePath());
    
		if(node.isDummy()&&isMapVisible){
			g.showMap();
			if(debug_Active) System.out.println("Dovrebbe mostrare la mappa...");
    }
	}


	/**
	 * Same walk rule as prioritySelect but through monitor, with no permission check, tree
	 * selection or map handling.
	 */
	public void select(SnmpTreeNode node,boolean doWalk) {
		ms.monitor(node.snmpMonitorable,doWalk||node.percent!=100);
	}
  
	/**
	 * Makes ups the node shown in the window: logs a timestamp and the trap3 message, resets the
	 * view, copies the node's communities into the static SMI fields, then updates object, address
	 * and view.
	 */
	public void prioritySelectedNowMonitored(SnmpTreeNode ups) {

		g.log(DateFormat.getDateTimeInstance().format(new Date()));
		g.log("\n"+ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap3")+" "+ups.ip);
                g.resetView();
		SMI.PUBLIC=ups.publicComm;
		SMI.PRIVATE=ups.privateComm;
    
		g.changeObject( ups );
		g.updateAddress( ups );
    
		ups.changedNowMonitoring(true);
		getGui().updateAddress( ups );
		ups.view((ManagerUI) getGui(), true);
		getGui().setLog();
	}

	/**
	 * Returns null when the scheduler has no current entry; ms must already exist.
	 */
	public static SnmpTreeNode getSelected() {
		if(ms.current==null) return null;
		return ms.current.node;
	}
  
    public boolean finishedWalk(){
	return ms.finishedWalk;
    }

    /**
     * Forwards a decoded trap to the action handler, with the window as context.
     */
    public void trapMessageStep2(SnmpTreeNode nodex,String agentIp,String sTrapType, String trapDetailDescription ){
        if(debug_TrapAlarms)System.out.println("@#@# trapMessageStep2(): secondo step...");
        ah.doActionForTrap(nodex,agentIp,g,sTrapType,trapDetailDescription);
    }
      
    /**
     * Exceptions from the scheduler are printed here, whereas getAlarmTable lets them propagate to
     * its caller.
     */
    public void getAlarms(SnmpTreeNode node) {
        try {
        	if(debug_TrapAlarms)System.out.println("@#@# getAlarms(...): request for check alarm of Node '"+node.ip+"'");        	
                ms.checkAlarm(node.snmpMonitorable);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
  
    public void getAlarmTable(SnmpTreeNode node) {
    	if(debug_TrapAlarms)System.out.println("@#@# getAlarmTable(...) ==> checkAlarmTable("+node.snmpMonitorable.ip+")");        
            ms.checkAlarmTable(node.snmpMonitorable);
    }
  
    /**
     * Special events pass alarmType unchanged; other alarms become the even code (alarmType-1)*2,
     * so alarm 3 gives action 4, and newAlarmRemoved maps the same alarm to alarmType*2-1 = 5, one
     * above its raise code.
     */
    public static void newAlarm(SnmpTreeNode nodex, int alarmType, boolean specialEvent){
      if(debug_Active&&debug_TrapAlarms)System.out.println("MY_DEBUG: @UPSnmp.java:newAlarm() - DEBUG_ALLARME_AGGIUNTO: "+ nodex.ip +" | #"+alarmType+" | Special=" + specialEvent);
      
            if(debug_Active&&debug_TrapAlarms){
              for( StackTraceElement ste : Thread.currentThread().getStackTrace() ){
                System.out.println("MY_DEBUG: @UPSnmp.java:newAlarm() - "+ste );
              }
            }

			// Nodes whose port is 1614 trigger no action; the check comes after the debug output,
			// so such alarms still appear in the debug trace.
			if(nodex.port==1614) return;
            
        if(debug_Active) System.out.println("azione associata all'allarme: "+alarmType);
        if(specialEvent){
            
            if(debug_TrapAlarms&&debug_TrapAlarms)System.out.println("@#@# newAlarm(...) ===> AH.doActionForAlarm(NODE, alarmType="+(alarmType)+", specialEvent=true");
            ah.doActionForAlarm(nodex, alarmType, g,specialEvent);
            
        }else{
            
            if(debug_TrapAlarms&&debug_TrapAlarms)System.out.println("@#@# newAlarm(...) ===> AH.doActionForAlarm(NODE, alarmType="+((alarmType-1)*2)+", specialEvent=false");
            ah.doActionForAlarm(nodex, (alarmType-1)*2, g, specialEvent);
            
        }

    }
    /**
     * Removal is never treated as special; alarm 1 maps to action 1 and alarm 2 to action 3.
     */
    public void newAlarmRemoved(SnmpTreeNode nodex, int alarmType){

    if(debug_Active)
        System.out.println("DEBUG_ALLARME_RIMOSSO: " + nodex.ip + " | #" + (alarmType-1));
        if(debug_Active)System.out.println("azione associata alla fine allarme: Special="+alarmType);

        if(debug_TrapAlarms)System.out.println("@#@# newAlarmRemoved(...) ===> AH.doActionForAlarm(NODE, alarmType="+(((alarmType)*2)-1)+", specialEvent=false");        
        ah.doActionForAlarm(nodex, ((alarmType)*2)-1, g, false);
    	
    }

	@Override
	public int getLoadingProgress() throws RemoteException {
		return g.loadingProgress;
	}
	@Override
	public int getTimeout() throws RemoteException {
		return g.timeout;
	}


	/**
	 * Empty; setup is done by main after construction, through sbind and the static fields.
	 */
	public UPSnmp(){
	}
	
	boolean alreadySbind=false;
	/**
	 * alreadySbind turns repeat calls into no-ops once binding succeeded; after a failure the flag
	 * stays false and the error is only logged. java.rmi.server.hostname is set first so the
	 * exported stub carries router's address; the object is exported on portService and bound
	 * under a fixed name in rmiRegistry, which main must set beforehand.
	 */
	public void sbind(){
          try{
                  if(alreadySbind) return;
		
                  System.setProperty("java.rmi.server.hostname",router);
                  RemoteInterface stub = (RemoteInterface) UnicastRemoteObject.exportObject(this, portService);
                  rmiRegistry.bind("PowerNETGuard", stub);
                  alreadySbind=true;
          }catch(Exception ex){
                  java.util.logging.Logger.getLogger(UPSnmp.class.getName()).log(Level.SEVERE, null, ex);
          }
	}
	
	/**
	 * router is the local host address found by main; 1099 is the default RMI registry port.
	 */
	public static String router=null;
	public static int portRegistry=1099;
	public static int portService=1098;
	
	/**
	 * fileName is the current recording file; labelRec is the status label kept from the first
	 * startWriteLog call.
	 */
	static String fileName=null;
	private static javax.swing.JLabel labelRec;
	public boolean isRecording(){
        if(salva)return true;
		return false;
	}

	
  /**
   * 4800 bytes hold exactly 240 records of 4+8+8 bytes, so the buffer fills precisely at the 240th
   * record.
   */
  private static final int BUFLENGTH  = 4800;
	
	
	/**
	 * start=true asks for a file and begins a recording; start=false ends it, flushing bytes still
	 * in m.bf, and with itsover=true also closes the event log. type is stored in the header and
	 * later decides how loadrecord decodes the records.
	 */
	public static void startWriteLog(boolean start,javax.swing.JLabel labelRec,int type,boolean itsover) {
		if(UPSnmp.labelRec==null) UPSnmp.labelRec=labelRec;
    
		try {
			if(start){
        
				JFileChooser chooser = new JFileChooser();
				ExampleFileFilter filter = new ExampleFileFilter();
				filter.addExtension("log");
        filter.setDescription( ResourceBundle.getBundle("i18n/ManagerBundle").getString("upstree") );
				chooser.setFileFilter(filter);
				int returnVal = chooser.showSaveDialog(g);
				// Cancelling the dialog leaves no recording active.
				if(returnVal != JFileChooser.APPROVE_OPTION) {
					salva=false;
					return;
				}
				fileName = chooser.getSelectedFile().getAbsolutePath();
				if(!fileName.endsWith(".log")) fileName+=".log";
				// An existing file of that name is overwritten, since FileOutputStream truncates
				// by default.
				out = new FileOutputStream(fileName).getChannel();
				// Header layout: 200 bytes starting with descriptive text, with type as a
				// big-endian int at offset 100; records follow from byte 200. getSelected() must
				// not return null here, and text longer than 200 bytes makes arraycopy throw.
				byte[]header=new byte[200];
                                byte[]headerw=("PowerNETGuard log file for object "+getSelected().getName()+" for time "+new Date()).getBytes();
				System.arraycopy(headerw, 0, header, 0, headerw.length);
				ByteBuffer bheader=ByteBuffer.wrap(header);
				bheader.putInt(100, type);
				out.write(bheader);
				salva=true;
				labelRec.setText("Recording... ");
      
			} else {
				// salva is cleared before flushing so saverecord stops adding records.
				salva=false;
        
				if(itsover) eventLog.close();
				if(out!=null){
					if(m!=null){
						// Locking m matches saverecord's synchronized lock when it runs on m, so
						// no record is half-written during the flush; flip, write and clear send
						// only the filled part.
						synchronized(m){
							if(m.bf.position()>0){
								m.bf.flip();
								out.write(m.bf);
								m.bf.clear();
							}
						}
					}
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
        JOptionPane.showMessageDialog(g,
          ResourceBundle.getBundle("i18n/ManagerBundle").getString("filenotfound")+" "+fileName,
          appName,JOptionPane.ERROR_MESSAGE);;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one 20-byte record (int type, long epoch millis, long value) while recording,
	 * allocating a fresh buffer whenever the current one is empty. When no room is left it is
	 * logged, written, forced to disk and cleared, and the label shows the file size; after 240
	 * records position is 4800 and remaining is 0, which triggers this. Errors are only printed.
	 */
	public synchronized void saverecord(int type, Date record, long val) {
		if(salva) {
			try {
				if(bf.position()==0) bf=ByteBuffer.allocate(BUFLENGTH); 
				bf.putInt(type);
				bf.putLong(record.getTime());
				bf.putLong(val);
				if(bf.remaining()==0){
	                g.log(DateFormat.getDateTimeInstance().format(new Date()));
                    g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap4"));
					bf.flip();
					out.write(bf);
					out.force(true);
					bf.clear();
          labelRec.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("recordlength") +" "+(new File(fileName)).length()+" bytes");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carica il file di log 
	 * @param file
	 */
	@SuppressWarnings("unchecked")
	public void loadrecord(File file) {
		try {
			// The whole file is mapped read-only; the header type at offset 100 selects the
			// decoding, and records are read from byte 200 as the same 20-byte triples saverecord
			// writes.
			FileChannel in = new FileInputStream(file).getChannel();
			ByteBuffer bf = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());

			// i is the x value of every point: it counts samples, not time, and the dates only
			// label the domain axis with the first and last record.
			int i=0;
			Date record=null;
			Date start=null;
			
			XYSeries btbav=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"));
			// Array separati per ogni serie
			XYSeries xif1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xt1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xt2=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
			XYSeries xt3=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));
			XYSeries xof1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xov1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xov2=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
			XYSeries xov3=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));
			XYSeries xld1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xld2=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
			XYSeries xld3=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));
			XYSeries xbyv1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xbyv2=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"));
			XYSeries xbyv3=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"));
			XYSeries xbyf1=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"));
			XYSeries xta=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"));
			XYSeries xtb=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"));
			// Eight load series used by the second layout for record types 10 to 17.
			XYSeries[] xld = new XYSeries[8];
			for(int j=0; j<xld.length; j++) xld[j]=new XYSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line"+(j+1)));
      
      int objectType = bf.getInt(100);
			bf.position(200);
			int type;
			long val;
			// Layout 10: records before the first type 9 land at x=0, and each type 9 moves to the
			// next sample. Types 0, 1, 5 and 15 are stored in tenths and divided with integer
			// division, so 505 becomes 50. Points the series rejects throw SeriesException and are
			// skipped, and unknown types are ignored.
			if(objectType==10) {
				while(bf.hasRemaining()) {
					type=bf.getInt();
					record=new Date(bf.getLong());
					if(i==0)start=record;
					val=bf.getLong();
					try {
						switch(type) {
						case 0: //batteryVoltage.
							btbav.add(i, val/10);
							break;
				
						case 1: //inputFrequency
							xif1.add(i,val/10);
							break;
						case 2: //inputLineVoltage
							xt1.add(i,val);
							break;
						case 3: //inputLineVoltage2
							xt2.add(i,val);
							break;
						case 4: //inputLineVoltage3
							xt3.add(i, val);
							break;
						case 5: //outputFrequency
							xof1.add(i,val/10);
							break;
						case 6: //outputVoltage
							xov1.add(i,val);
							break;
						case 7: //outputVoltage2
							xov2.add(i,val);
							break;		
						case 8: //outputVoltage3
							xov3.add(i,val);
							break;	
						case 9: //load, starts a new sample
							i++;
							xld1.add(i,val);		
							break;	
						case 10: //load2
							xld2.add(i, val);
							break;	
						case 11: //load3
							xld3.add(i,val);
							break;	
						case 12: //bypassVoltage
							xbyv1.add(i,val);
							break;	
						case 13: //bypassVoltage2
							xbyv2.add(i,val);
							break;	
						case 14: //bypassVoltage3
							xbyv3.add(i,val);
							break;			
						case 15: //BypassFreq
							xbyf1.add(i,val/10);
							break;	
				default:break;	
						}
					} catch (SeriesException e) {}
				}
				
				// With no records after the header start stays null, formatting throws and the
				// outer catch prints it, so no chart opens.
				String domain="Record (Start: "+DateFormat.getTimeInstance(DateFormat.SHORT).format(start)+
				" "+DateFormat.getDateInstance(DateFormat.SHORT).format(start)+
				" Stop:"+DateFormat.getTimeInstance(DateFormat.SHORT).format(record)+
				" "+DateFormat.getDateInstance(DateFormat.SHORT).format(record)+")";
				//INTESIONE INPUT
				XYSeriesCollection date=new XYSeriesCollection(xt1);
				
				date.addSeries(xt2);
				date.addSeries(xt3);
				// Each chart opens in its own frame; the two numbers are the range-axis upper and
				// lower bounds, and an upper of 0 keeps automatic scaling, as for battery voltage.
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),date),260,180);
				//FREQUENZA INPUT
				date=new XYSeriesCollection(xif1);
			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),date),62,48);
				//Tensioni uscita
				date=new XYSeriesCollection(xov1);
				date.addSeries(xov2);
				date.addSeries(xov3);			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),date),260,180);
				//FREQ USCITA
				date=new XYSeriesCollection(xof1);
			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),date),62,48);
				//BYPASS Tens
				date=new XYSeriesCollection(xbyv1);			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),date),260,180);
				//BYPASS FREQ
				date=new XYSeriesCollection(xbyf1);
			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz"),date),62,48);			
				
					date=new XYSeriesCollection(xld1);
					date.addSeries(xld2);
					date.addSeries(xld3);	
					finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"),domain,"%",date),110,0 );		

					date=new XYSeriesCollection(btbav);
					finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),date),0,0);			
			} else {
				// Other layouts: types 2 and 3 are lines A and B, every other type t goes to load
				// series t-10 (type 13 goes to xld[3]), and type 17 ends a sample after its point
				// is added. A type outside 10 to 17, other than 2 and 3, raises an index exception
				// that the inner catch does not take, so the outer catch ends the load.
				while(bf.hasRemaining()) {
					type=bf.getInt();
					record=new Date(bf.getLong());
					if(i==0)start=record;
					val=bf.getLong();
					try {
						switch(type) {
						case 2: //line A - voltage
							xta.add(i,val);
							break;
						case 3: //line B - voltage
							xtb.add(i,val);
							break;
						default:
							xld[type-10].add(i, val);
						}

						if(type==17) i++;

					} catch (SeriesException e) {}
				}
				String domain="Record (Start: "+DateFormat.getTimeInstance(DateFormat.SHORT).format(start)+
				" "+DateFormat.getDateInstance(DateFormat.SHORT).format(start)+
				" Stop:"+DateFormat.getTimeInstance(DateFormat.SHORT).format(record)+
				" "+DateFormat.getDateInstance(DateFormat.SHORT).format(record)+")";
		
				XYSeriesCollection date=new XYSeriesCollection(xta);
				date.addSeries(xtb);			
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"),domain,ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt"),date),260,180);
				date=new XYSeriesCollection(xld[0]);
				for(int j=1; j<xld.length; j++)
					date.addSeries(xld[j]);
		
				finishGraph(makeGraph(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"),domain,"%",date),110,0 );
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a vertical XY line chart with legend, tooltips and URLs enabled, on a cyclic
	 * white-to-light-grey gradient background.
	 */
	private JFreeChart makeGraph(String title, String domain, String range,
			XYSeriesCollection date) {
		JFreeChart chart;
		chart = ChartFactory.createXYLineChart(title, domain,
				range, date, PlotOrientation.VERTICAL, true, true, true);
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100,
				Color.lightGray, true));
		return chart;
	}
	/**
	 * Bounds are set only when max is non-zero, so callers pass 0 for automatic range; the frame
	 * is positioned by Framer.affianca before being shown.
	 */
	private void finishGraph(JFreeChart chart, int max, int min) {
		XYPlot plot=chart.getXYPlot();
		NumberAxis axis=(NumberAxis)plot.getRangeAxis();
		
		if(max!=0) {
			axis.setUpperBound(max);
			axis.setLowerBound(min);
		}
		
		ChartFrame cf=new ChartFrame("", chart);
		Framer.affianca(cf,400,200,8);
		cf.setVisible(true);
	}

	
	
	
	/**
	 * Builds one varbind for instance 0 of the named UpsMib object with a string value and hands
	 * it to the scheduler as an asynchronous set; errors are only printed, and callers get no
	 * result.
	 */
	public void setupsIdentName(String x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsIdentName.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);      
			ms.setAsyncRequest(varbind);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same single-varbind pattern, with a string value for the attached-devices object.
	 */
	public void setupsIdentAttachedDevices(String dev) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsIdentAttachedDevices.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (dev);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The integer-valued setters follow the same pattern; the value is sent as given, with no
	 * range check here.
	 */
	public void setupsShutdownType(int x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsShutdownType.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setupsShutdownAfterDelay(int x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsShutdownAfterDelay.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setupsStartupAfterDelay(int x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsStartupAfterDelay.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setupsRebootWithDuration(int x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsRebootWithDuration.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setupsAutoRestart(int x) {
		try {
			Vector<Object> varbind = new Vector<Object> ();
			OID var = new OID (UpsMib.getByName("upsAutoRestart.0"));
			Asn1Value name = new Asn1Value (var);
			Asn1Value value = new Asn1Value (x);
			Varbind vb = new Varbind (name, value);
			varbind.addElement (vb);
			ms.setAsyncRequest(varbind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
  
	/**
	 * Reads autowalk (ms) and enableAW once, so later edits to the file are not seen; a 0 interval
	 * becomes 10000 ms and a non-numeric one ends the thread through the catch. With enableAW set,
	 * each cycle requests a complete walk, sleeps the interval, then polls every 100 ms until the
	 * scheduler reports the level query finished; the loop never exits on its own.
	 */
	private class Walker implements Runnable {
		public void run() {
			try {
				ConfigFile cf=new ConfigFile ("jupsmon.ini");
				int timeWalk= Integer.parseInt (cf.getProperty ("System", "autowalk"));
				if (timeWalk==0)	
					timeWalk=10000;
				boolean enableAW=cf.getProperty ("System", "enableAW").equals("1");
				while (enableAW) {
					if(debug_Active) System.out.println("autowalk: nuovo ciclo interrogazione");
					g.completeWalk(true);
					Thread.sleep(timeWalk);
					while (! ms.finishedLevelQuery() ) {
						Thread.sleep(100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 
}
