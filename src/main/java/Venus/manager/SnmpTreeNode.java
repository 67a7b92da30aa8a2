/*
 * Keeps one entry of the monitoring tree in memory, either a folder (an ip of "dummy") or a
 * device, together with its SNMP settings, the latest readings stored in public fields, its alarm
 * flags, its chart time series and the icons for its status. Polling code fills the fields.
 * changedTimeout, changedTimeoutNetwork and changedStatus then move the status, and severity()
 * merges the alarm flags into one level. drawIc keeps icon and treeIcon in step with the status,
 * using static icons that loadIcons fills once for all nodes. Recursive helpers walk the subtree
 * to count or report problem nodes. nodeToString flattens the settings into one separator-joined
 * record.
 */
package Venus.manager;

import Io.IRMSTools;

import Venus.UPSnmp;

import com.galberio.SNMP.SMI;
import com.galberio.SNMP.SnmpMonitorable;
import com.galberio.graph.StandardPane2;
import com.galberio.swing.ActionHandler;
import com.galberio.util.UpsApp;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.data.time.TimeSeries;

//questa è la classe che rappresenta un elemento dell'albero XY
//è la rappresentazione in memoria di tutti gli UPS carichi ed gestiti
public class SnmpTreeNode extends DefaultMutableTreeNode{


	//Variabile boolean per la attivazione dei messaggi di debug
	static boolean debug_Active = false;

	//status
	public static final int UNDEFINED = 0;
	/**
	 * The values rise with severity, so severity() can merge levels with Math.max starting from
	 * NORMAL. LOST (9) sits above the others, and both drawIc and getTreeIcon map it to the
	 * comm-lost icons.
	 */
	public static final int NORMAL = 1;
	public static final int WARNING = 2; //YELLOW
	public static final int EMERGENCY = 3;
	public static final int LOST = 9;

	//tipo di elemento
	public static final int OBJ_FOLDER = 0;
	/**
	 * These work out to FOLDERROOT 1, FOLDERFAMILY 5, UPS 10, EATON 11 and IRMS 12. isUPS accepts
	 * only 10 and 11, so drawIc gives IRMS icons to every other type, folders included.
	 */
	public static final int OBJ_FOLDERROOT = OBJ_FOLDER + 1;
	public static final int OBJ_FOLDERFAMILY = OBJ_FOLDERROOT + 4;
	public static final int OBJ_UPS = OBJ_FOLDER + 10;
	public static final int OBJ_EATON = OBJ_FOLDER + 11;
	public static final int OBJ_IRMS = OBJ_FOLDER + 12;
	
	// SNMP strings
	// String for checking the right SNMP v1 version 
	public static final String SNMP_VERSION_V1 = "SNMPv1";
	// String for checking the right SNMP v2c version 
	public static final String SNMP_VERSION_V2 = "SNMPv2c";
	// String for checking the right SNMP v3 version 
	public static final String SNMP_VERSION_V3 = "SNMPv3";

	// SNMP v3 security 
	//
	// String for checking if authetication is disabled
	public static final String SNMP_AUTHTYPE_NONE = "None";
	// String for checking the MD5 authentication algorithm 
	public static final String SNMP_AUTHTYPE_MD5 = "MD5";
	// String for checking the SHA authentication algorithm 
	public static final String SNMP_AUTHTYPE_SHA = "SHA";
	// SNMP v3 privacy
	//
	// String for checking if encription is disabled
	public static final String SNMP_PRIVTYPE_NONE = "None";
	// String for checking the DES encryption algorithm
	public static final String SNMP_PRIVTYPE_DES = "DES";
	// String for checking the AES128 encryption algorithm
	public static final String SNMP_PRIVTYPE_AES128 = "AES128";
	// String for checking the AES192 encryption algorithm
	public static final String SNMP_PRIVTYPE_AES192 = "AES192";
	// String for checking the AES256 encryption algorithm
	public static final String SNMP_PRIVTYPE_AES256 = "AES256";

	//imposta il timeout
	public boolean timeout = false;
	/**
	 * Lets changedTimeout word the very first failure as "failed" rather than "lost". It is
	 * cleared the first time a timeout is seen.
	 */
	public boolean timeout_isFirstCycle = true;

	// network timeout
	public boolean timeoutNetwork = false;
	/**
	 * Plays the same role for network timeouts. While it is still true, changedTimeoutNetwork also
	 * skips alarm 63 on recovery.
	 */
	public boolean timeoutNetwork_isFirstCycle = true;
	public boolean lastConnectionState = true;
	public boolean currentConnectionState = true;

	//separatore dei campi in nodeToString()
	private static final String SEPARATOR = "\002";

	//icone standard
	//Note: all the icon are generated after having called the getIcon()
	//unknown
	public static ImageIcon upsUndefined;//icon for the upsdata panel with the single graph
	//normal
	public static ImageIcon upsNormal;
	//normal verde
	public static ImageIcon upsNormalVerde;
	//WARNING yellow
	public static ImageIcon upsWarning;
	//FAULT   red
	public static ImageIcon upsEmergency;

	//unknow
	public static ImageIcon upsSmallUndefined;//icon for the map and tree
	//commLOST
	public static ImageIcon upsSmallCommLost;
	//normal
	public static ImageIcon upsSmallNormal;
	//normal verde
	public static ImageIcon upsSmallNormalVerde;
	//WARNING    Yellow
	public static ImageIcon upsSmallWarning;
	//FAULT      RED
	public static ImageIcon upsSmallEmergency;

	/**
	 * Folder and mark icons filled by loadIcons. drawIc never assigns any of these to icon or
	 * treeIcon.
	 */
	public static ImageIcon redmark;
	public static ImageIcon bluemark;
	public static ImageIcon greenmark;
	public static ImageIcon yellowmark;
	public static ImageIcon redopenfolder;
	public static ImageIcon blueopenfolder;
	public static ImageIcon greenopenfolder;
	public static ImageIcon yellowopenfolder;
	
	public static ImageIcon redfolder;
	public static ImageIcon bluefolder;
	public static ImageIcon yellowfolder;
	/**
	 * The large comm-lost icon. drawIc uses it for LOST on both UPS and non-UPS nodes.
	 */
	public static ImageIcon lost;

	//****
	//immagini icone IRMS
	//

	public static ImageIcon irmsUndefined;
	/**
	 * drawIc uses these for any node whose objectType is neither OBJ_UPS nor OBJ_EATON.
	 */
	public static ImageIcon irmsNormal;
	public static ImageIcon irmsWarning;
	public static ImageIcon irmsEmergency;

	public static ImageIcon irmsSmallUndefined;
	public static ImageIcon irmsSmallCommLost;
	public static ImageIcon irmsSmallNormal;
	public static ImageIcon irmsSmallWarning;
	public static ImageIcon irmsSmallEmergency;

	//mondo
	public static ImageIcon world;


	public static ImageIcon folder;


	//nome host
	public String description;
	// indirizzo Ip
	public String ip;
	// porta locale
	public int port;
	
	// SNMP Trap port associated to the device
	private int trapport;
	/**
	 * Set through percent(int), which clamps negatives to 0.
	 */
	public int percent;
	public boolean visited;
	/**
	 * The map coordinates and percentages are stored as given and written back out by
	 * nodeToString.
	 */
	public int x;
	public int y;
	public float percentX;
	public float percentY;
	/**
	 * A path to an existing file or the default map image; the constructor picks the fallback.
	 */
	public String img;
	public ImageIcon icon;
	/**
	 * drawIc writes both icons from status and objectType; they stay null while the static icons
	 * are unloaded.
	 */
	public ImageIcon treeIcon;
	/**
	 * Holds one of the status constants, starting at UNDEFINED. containsYellow and howMany treat
	 * UNDEFINED specially.
	 */
	public int status = 0;

	//indirizzo ip
	public InetAddress fastIp;

	public String sysObjectID = "";

	//
	//variabili di interesse
	//
	//indentificazione
	public String upsIdentManufacturer; //costruttore
	/**
	 * The identification strings are pushed to the panel by view() only for OBJ_UPS nodes. For
	 * other non-EATON nodes, upsIdentUPSSoftwareVersion also chooses the protection mode.
	 */
	public String upsIdentModel; //codice
	public String upsIdentUPSSoftwareVersion; //verionone
	public String upsIdentAgentSoftwareVersion;
	public String upsIdentName;
	public String upsIdentAttachedDevices;
	public int rupsIdentBatteryVoltage;

	/**
	 * upsBatteryStatus, upsEstimatedMinutesRemaining and upsEstimatedChargeRemaining also feed the
	 * battery suffix built by GetShortStateDescription.
	 */
	public int upsBatteryStatus;
	public int upsSecondsOnBattery;
	public int upsEstimatedMinutesRemaining;
	public int upsEstimatedChargeRemaining;
	public int upsBatteryVoltage;
	public float upsBatteryCurrent;
	public int upsBatteryTemperature;
	public float upsInputFrequency;
	/**
	 * Holds three phases at indexes 0..2. For non-UPS nodes, view() shows only indexes 0 and 1 of
	 * upsInputVoltage.
	 */
	public int upsInputVoltage[] = new int[3];
	public float upsInputCurrent[] = new float[3];
	public int upsInputTruePower;
	public float upsOutputFrequency;
	public int upsOutputVoltage1;
	public int upsOutputVoltage2;
	public int upsOutputVoltage3;
	public int upsOutputPercentLoad1;
	public int upsOutputPercentLoad2;
	public int upsOutputPercentLoad3;
	public float upsBypassFrequency;
	public int upsBypassVoltage1;
	public int upsBypassVoltage2;
	public int upsBypassVoltage3;
	public int upsShutdownType;
	public int upsShutdownAfterDelay;
	public int upsStartupAfterDelay;
	public int upsRebootWithDuration;
	public int upsAutoRestart;
	public StandardPane2.Type upsType;
	public int upsOutputVA;
	public int upsOutputPower;


	// Alarms list
	public boolean alarms[] = new boolean[25];
	/**
	 * A separate copy filled by updateAlarms and read only by GetShortStateDescription.
	 * severity(), hasAlarms and the state getters read alarms instead. Both arrays hold 25
	 * entries, and severity() ignores index 0.
	 */
	public boolean udpatedAlarms[] = new boolean[25];

	// Last time an alarm/condition went back to up state
	public java.util.Date alarms_last_up_state[] = new java.util.Date[25];
	
	// Last timestamp processing
	public java.util.Date timestamp;
	
	//
	//storico UPS
	//
	public TimeSeries t1;
	/**
	 * t1 and all series below stay null when IRMSTools.runningIRMSTools is set, because the
	 * constructor builds them only otherwise. Each uses one-second periods and a name looked up in
	 * the ManagerBundle.
	 */
	public TimeSeries t2;
	public TimeSeries t3;
	//
	public TimeSeries if1;
	//
	public TimeSeries ov1;
	public TimeSeries ov2;
	public TimeSeries ov3;
	//
	public TimeSeries of1;
	//
	public TimeSeries byv1;
	public TimeSeries byv2;
	public TimeSeries byv3;
	//
	public TimeSeries byf1;
	//
	public TimeSeries ld1;
	public TimeSeries ld2;
	public TimeSeries ld3;
	//
	public TimeSeries bav;
	//
	public TimeSeries ti1;
	public TimeSeries ti2;
	//
	//storico IRMS
	public TimeSeries ldi[] = new TimeSeries[8];

	/**
	 * Decides isUPS, the icon set, which branch view() takes, and whether containsYellow skips the
	 * node's own status.
	 */
	public int objectType;
	/**
	 * view() passes privateComm to unprotectable for non-UPS nodes whose version text lacks
	 * "Network card".
	 */
	public String publicComm = "public";
	public String privateComm = "private";

	//default values
	public String snmpProtocol = SNMP_VERSION_V1;
	/**
	 * The constructor overwrites these defaults with its arguments, stored as given, null
	 * included.
	 */
	public String snmpUsername = SMI.USERNAME;
	public String snmpAuthType = SNMP_AUTHTYPE_NONE;
	public String snmpAuthPassword = "";
	public String snmpPrivType = SNMP_PRIVTYPE_NONE;
	public String snmpPrivPassword = "";
	public String snmpContextEngineID = "";
	public String snmpContextName = "";

	//valore snmp monitorabile
	public SnmpMonitorable snmpMonitorable;

	// IRMS status
	public int irmStatus;

	/**
	 * Eight slots, matching ldi and the 0..7 loop in view().
	 */
	public int[] irmsLoad = new int[8];
	public int[] spineState = new int[8];
	public String nameSocket[] = new String[8];

	// **********
	// IO MODULE
	// **********

	public boolean alarmTempHigh = false;
	/**
	 * severity() folds these flags in through alarm keys 52 to 60, and isSensorAlarmActive ORs all
	 * five.
	 */
	public boolean alarmTempLow = false;
	public boolean alarmIO = false;

	public boolean alarmHumHigh = false;
	public boolean alarmHumLow = false;

	// Sensor alarm states read from the I/O module
	public int[][]  sensorAlarmActive = new int [6][3];
		
	private String SimpleDateFormat;

	/**
	 * Until this is true, hasAlarms and every alarm-state getter return false, upsOn included, and
	 * view() shows all alarm checks disabled.
	 */
	public boolean bAlarmsPopulationDone=false;

	/**
	 * Builds a node from stored settings. description and ip must be non-null, since both are
	 * dereferenced before anything is assigned.
	 */
	public SnmpTreeNode(Object name, String description, String ip, int port, int trapport, 
			InetAddress fastIp, String img, int x, int y, 
			float percentX, float percentY, int activeX1, int activeY1, 
			int activeX2, int activeY2, String publicComm, String privateComm, 
			int objectType,
			String inSnmpProtocolVersion, String inUsername, String inAuthType, String inAuthPassword, String inPrivType, String inPrivPassword, String inEngineID, String inContextName) {
		super(name);
		
		// An empty description becomes a single space, and "_newline_" markers turn back into real
		// line breaks, the reverse of what nodeToString writes.
		if (description.length()==0) description=" ";
		this.description=description.replace("_newline_","\n");
		this.ip=ip;
		this.port=port;
		
		this.trapport=trapport;
		// risolve l'indirizzo una sola volta, le cartelle non hanno indirizzo
		if (fastIp == null && !ip.equals("dummy")) {
			try {
				fastIp=InetAddress.getByName(InetAddress.getByName(ip).getHostAddress());
			} catch (UnknownHostException e) {
			}
		}
		this.fastIp=fastIp;
		// Falls back in two steps: null becomes the relative default, then any path that is not a
		// file becomes an absolute path under user.dir. For example, a missing "maps/site.jpg"
		// becomes user.dir + "/img/mapnotfound.jpg".
		if (img==null) img="img/mapnotfound.jpg";
		if (!(new File(img).isFile())) img=System.getProperty("user.dir")+"/img/mapnotfound.jpg";
		this.img=img;
		this.x=x;
		this.y=y;
		this.percentX=percentX;
		this.percentY=percentY;
		this.publicComm=publicComm;
		this.privateComm=privateComm;
		this.objectType=objectType;
		//
		this.snmpProtocol=inSnmpProtocolVersion;
		this.snmpUsername=inUsername;
		this.snmpAuthType=inAuthType;
		this.snmpAuthPassword=inAuthPassword;
		this.snmpPrivType=inPrivType;
		this.snmpPrivPassword=inPrivPassword;
		this.snmpContextEngineID=inEngineID;
		this.snmpContextName=inContextName;
		// Created after all the SNMP fields above are assigned, because it receives this node.
		snmpMonitorable = new SnmpMonitorable(this);


		// icone e storico servono solo fuori da IRMSTools
		if(!IRMSTools.runningIRMSTools){
			// Loads the shared icons if they are not yet loaded and sets icon and treeIcon for the
			// initial UNDEFINED status.
			getIcon();

			t1=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			t2=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"),"","",org.jfree.data.time.Second.class);
			t3=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"),"","",org.jfree.data.time.Second.class);
			//
			if1 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			//
			ov1 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			ov2 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"),"","",org.jfree.data.time.Second.class);
			ov3 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"),"","",org.jfree.data.time.Second.class);
			//
			of1=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			//
			byv1 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			byv2 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"),"","",org.jfree.data.time.Second.class);
			byv3 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"),"","",org.jfree.data.time.Second.class);
			//
			byf1 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			//
			ld1 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line1"),"","",org.jfree.data.time.Second.class);
			ld2 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line2"),"","",org.jfree.data.time.Second.class);
			ld3 =new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line3"),"","",org.jfree.data.time.Second.class);
			//
			bav=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"),"","",org.jfree.data.time.Second.class);
			//
			ti1=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("linea"),"","",org.jfree.data.time.Second.class);
			ti2=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lineb"),"","",org.jfree.data.time.Second.class);
			//
			for(int ii=0;ii<ldi.length;ii++){
				// The names come from the bundle keys "line1" to "line8", one per slot.
				ldi[ii]=new TimeSeries(ResourceBundle.getBundle("i18n/ManagerBundle").getString("line"+(ii+1)),"","",org.jfree.data.time.Second.class);
			}
		}
	}

	public void updateNodeData()
	{
		// Replaces the monitor with a new one built on this node, in the same way the constructor
		// does.
		snmpMonitorable = new SnmpMonitorable(this);
	}

	public void percent(int percent)
	{
		// Only the lower bound is enforced: -5 is stored as 0, while 150 stays 150.
		if (percent<0) {this.percent=0;}
		else {this.percent=percent;}
	}

	public String getName()
	{
		// The name is the user object's toString, and setName replaces that object with a plain
		// String.
		return getUserObject().toString();
	}

	public void setName(String name)
	{
		setUserObject(name);
	}

	public void setDescription(String description)
	{
		// Applies the same normalization as the constructor, so a description read back from
		// nodeToString's markers regains its line breaks.
		if (description.length()==0) description=" ";
		this.description=description.replace("_newline_","\n");
	}

	public String getIp()
	{
		return ip;
	}
       
	//ritorna se il nodo è un UPS
	public boolean isUPS() {
		// EATON counts as a UPS for icons, but view() shows readings only for OBJ_UPS and does
		// nothing for EATON.
		return (objectType==OBJ_UPS || objectType==OBJ_EATON);
	}

	//da il nodo come una stringa
	public String nodeToString()
	{
		// Rewrites the field itself so the record holds no line breaks. The record joins 25 fields
		// with the \002 separator, and four literal "0" fields sit between percentY and
		// publicComm.
		description=description.replace("\n","_newline_");
		return (getUserObject().toString()+SEPARATOR+
				ip+SEPARATOR+
				port+SEPARATOR+
				trapport+SEPARATOR+
				img+SEPARATOR+
				x+SEPARATOR+
				y+SEPARATOR+percentX+SEPARATOR+
				percentY+SEPARATOR+
				"0"+SEPARATOR+
				"0"+SEPARATOR+
				"0"+SEPARATOR+
				"0"+SEPARATOR+
				publicComm+SEPARATOR+
				privateComm+SEPARATOR+
				objectType+SEPARATOR+

				description+SEPARATOR+
				snmpProtocol+SEPARATOR+
				snmpUsername+SEPARATOR+
				snmpAuthType+SEPARATOR+
				snmpAuthPassword+SEPARATOR+
				snmpPrivType+SEPARATOR+
				snmpPrivPassword+SEPARATOR+
				snmpContextEngineID+SEPARATOR+
				snmpContextName
				);

	}

	//ritorna i nodi che sono delle cartelle
	public SnmpTreeNode[] getChildrenFolder() {
		// A folder is any direct child whose ip is "dummy", and children keep their tree order.
		// Every child must be an SnmpTreeNode, or the cast fails.
		Vector<SnmpTreeNode> v=new Vector<SnmpTreeNode>();
		Enumeration<SnmpTreeNode> e=children();
		while(e.hasMoreElements()) {
			SnmpTreeNode node=e.nextElement();
			if(node.isDummy()) {
				v.add(node);
			}
		}
		return v.toArray(new SnmpTreeNode[v.size()]);
	}

	/**
	 * Only looks up and does not move anything: returns the first direct folder child whose name
	 * equals subnode, or null.
	 */
	public SnmpTreeNode moveToChildrenFolder(String subnode) {
		Object[] o=getChildrenFolder();
		for(int i=0; i<o.length; i++) {
			if(((SnmpTreeNode)o[i]).getName().equals(subnode)) return (SnmpTreeNode)o[i];
		}
		return null;
	}

	public javax.swing.tree.TreePath getTreePath() {
		javax.swing.tree.TreeNode[] p=getPath();
		return new javax.swing.tree.TreePath(p);
	}

	/**
	 * A slash is added only after nodes at positions 1 to length-2, so none follows the root. For
	 * example, the path Network > Site > UPS1 gives "NetworkSite/UPS1".
	 */
	public String getTreeAddress() {
		javax.swing.tree.TreeNode[] p=getPath();
		String s="";

		for(int i=0; i<p.length; i++) {
			SnmpTreeNode n=(SnmpTreeNode)p[i];
			s+=n.getName();

			if(i>0 && i<p.length-1) s+='/';
		}

		return s;
	}
	
	/**
	 * Stops before this node, and the slash test is true for every index from 1 on. For Network >
	 * Site > UPS1 this gives "NetworkSite/", with a trailing slash.
	 */
	public String getTreeParentAddress() {
		javax.swing.tree.TreeNode[] p=getPath();
		String s="";

		for(int i=0; i<p.length-1; i++) {
			SnmpTreeNode n=(SnmpTreeNode)p[i];
			s+=n.getName();

			if(i>0 && i<p.length-1) s+='/';
		}

		return s;
	}
	
	/**
	 * Drops the first eight characters. This leaves just the part below the root only when the
	 * root's name is eight characters long, so root "Networks" turns "NetworksSite/UPS1" into
	 * "Site/UPS1". An address shorter than eight characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getTreeAddressWeb() {
		return getTreeAddress().substring(8);
	}
	
	public String getTreeParentAddressWeb() {
		return getTreeParentAddress().substring(8);
	}

	//returns the children that are UPSes
	public Vector<SnmpTreeNode> getChildrenUPS() {
		// Returns every direct child that is not a folder, IRMS nodes included, not only UPS
		// types.
		Vector<SnmpTreeNode> v=new Vector<SnmpTreeNode>();
		Enumeration<SnmpTreeNode> e=children();
		while(e.hasMoreElements()) {
			SnmpTreeNode node=e.nextElement();
			if(!node.isDummy()) {
				v.add(node);
			}
		}
		return v;
	}

	//returns the icon file name for the current status
	public String getTreeIcon() {
		// A status outside the five constants gives an empty file name.
		switch(status) {
		case UNDEFINED: return "unknown.png";
		case NORMAL: return "normal.png";
		case WARNING: return "warning.png";
		case EMERGENCY: return "emergency.png";
		case LOST: return "commlost.png";
		default: return "";
		}
	}

	//get the readings that are in LOST, EMERGENCY or WARNING and report those
	public String printProblems() {
		// Stops at the first problem node down each branch without visiting its children.
		// Otherwise it concatenates the reports of its children. fastIp's toString follows the
		// name with no separator.
		if(status == LOST || status == EMERGENCY || status == WARNING) return getName()+fastIp+"\r\n";
		else {
			String subTree = "";
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				subTree+=r.printProblems();
			}
			return subTree;
		}
	}

	/**
	 * Ritorna il numero di nodi con stato definito.
	 * @return Ritorna il numero di nodi con stato definito.
	 */
	public int howMany() {
		// Counts the topmost nodes with a defined status, because a node that counts returns 1
		// without visiting its children. For example, an UNDEFINED folder holding one NORMAL
		// device and one UNDEFINED folder with a WARNING device gives 2.
		if(status != UNDEFINED) return 1;
		else {
			int subTree = 0;
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				subTree+=r.howMany();
			}
			return subTree;
		}
	}

	/**
	 * Ritorna il numero di nodi con allarme di comunicazione.
	 * @return Ritorna il numero di nodi con qualche allarme di comunicazione
	 */
	public int howManyBlue() {
		// Uses the same pruning for LOST: a LOST node counts once, and nothing beneath it is
		// examined.
		if(status == LOST) return 1;
		else {
			int subTree = 0;
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				subTree+=r.howManyBlue();
			}
			return subTree;
		}
	}

	/**
	 * Ritorna il numero di nodi con allarme rosso.
	 * @return Ritorna il numero di nodi con qualche allarme rosso
	 */
	public int howManyRed() {
		// Recursion stops at each EMERGENCY node, so an EMERGENCY device under an EMERGENCY folder
		// counts once.
		if(status == EMERGENCY) return 1;
		else {
			int subTree = 0;
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				subTree+=r.howManyRed();
			}
			return subTree;
		}
	}

	/**
	 * Ritorna il numero di nodi con allarme giallo.
	 * @return Ritorna il numero di nodi con qualche allarme giallo
	 */
	public int howManyYellow() {
		// Same pattern for WARNING. A WARNING node is not examined further, so nothing below it
		// adds to the count.
		if(status == WARNING) return 1;
		else {
			int subTree = 0;
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				subTree+=r.howManyYellow();
			}
			return subTree;
		}
	}

	//verifica se il sito indicato corrisponde a questo nodo
	public boolean equalsSite(String site) {
		try {
			// Resolving site may query DNS. An unknown host or any other exception is printed and
			// gives false.
			InetAddress ip = InetAddress.getByName(site);
			if(ip.equals(fastIp)) return true;		// mind that each node is now bound to have an IP address
			else if(port==161) return false;		// if the port is 161, any IP address is the same, hence we'd get multiple nodes, discard
			else {
				int gatewayIp = Integer.parseInt("161"+(ip.getAddress()[3] & 0xff));	// to calculate port automatically based on last #
				if(port!=gatewayIp) return false;
				else return true;
			}	
		} catch(Exception e){e.printStackTrace(); return false;}
	}

	//verifica se l'indirizzo indicato corrisponde a questo nodo
	public boolean equalsSite(InetAddress ip) {

		// le cartelle non hanno indirizzo
		if (this.ip.equals("dummy"))
		{
			// A folder never matches an address.
			return false;
		}
		// Compares dotted text rather than InetAddress objects, so hostname data plays no part. A
		// null fastIp skips straight to the port rule.
		if(fastIp!=null && ip.getHostAddress().toString().equals(fastIp.getHostAddress().toString())) {
			return true;
		} else {
			// Port 161 is excluded from the derived-port rule, just as in the String overload.
			if(port!=161) {
				int gatewayIp = Integer.parseInt("161"+(ip.getAddress()[3] & 0xff));	// to calculate port automatically based on last #
				if(port==gatewayIp) return true;
			}
		}

		return false;
	}

	public boolean containsRed() {
		// Returns true on the first EMERGENCY found at or below this node.
		if(status == EMERGENCY) return true;
		else {
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				if(r.containsRed()) return true;
			}
			return false;
		}
	}

	public boolean containsYellow() {
		// Only OBJ_FOLDER nodes (type 0) skip their own status. Root and family folders, and
		// devices that still have their initial UNDEFINED status, count as yellow.
		if(objectType!=OBJ_FOLDER && (status == WARNING || status == LOST || status == UNDEFINED)) return true;
		else {
			Enumeration<SnmpTreeNode> e=children();
			while(e.hasMoreElements()) {
				SnmpTreeNode r=e.nextElement();
				if(r.containsYellow()) return true;
			}
			return false;
		}
	}	

	//chiamato se la lista dei nodi in monitoraggio e' cambiata
	public void changedNowMonitoring(boolean nowMonitoring) {

		// Only refreshes icon and treeIcon from the current status.
		drawIc();

		//non ci occupiamo di generare una mail

	}

	//
	// Verifica la connessione del nodo e TimeOut
	//
	public void changedTimeoutNetwork(boolean timeoutNetwork) {

		// stampa un messaggio della connessione
		if(this.timeoutNetwork && !timeoutNetwork) {
			// Acts only on the edge from timed out to reachable, so repeated calls with the same
			// value send nothing.
			if(timeoutNetwork_isFirstCycle) {
				UPSnmp.message(ip.toString(), "Network connection available with device '"+getName()+"' (connection available)");
				timeoutNetwork_isFirstCycle = false;
			} else {
				UPSnmp.message(ip.toString(), "Network connection available again with device '"+getName()+"' (connection available)");
				// Raises alarm 63 on recovery only after the first cycle has passed.
				UPSnmp.newAlarm(this, 63, true);
			}
		}

		if(!this.timeoutNetwork && timeoutNetwork) {
			if(timeoutNetwork_isFirstCycle) {
				UPSnmp.message(ip.toString(), "Network connection failed with device '"+getName()+"' (no network connection)");
				timeoutNetwork_isFirstCycle = false;
			} else {
				UPSnmp.message(ip.toString(), "Network  connection lost with device '"+getName()+"' (network connection lost)");
			}
			// Raises alarm 62 on every loss, whether or not it is the first cycle.
			UPSnmp.newAlarm(this, 62, true);
		}

		// Stored before the status change. A recovery here leaves status as it was, and only
		// changedTimeout(false) recomputes it.
		this.timeoutNetwork = timeoutNetwork;

		// modifico stato in base al timeout
		if(timeoutNetwork) changedStatus(LOST);
	}

	public void changedTimeout(boolean timeout) {
		// connessione SNMP ripristinata
		if(this.timeout && !timeout) {
			// Unlike the network path, every SNMP recovery raises alarm 63.
			UPSnmp.message(ip.toString(), "SNMP connection restored with device '"+getName()+"' (back online)");
			UPSnmp.newAlarm(this, 63, true);
		}// stampo il messaggio di timeout
		if(!this.timeout && timeout) {
			if(timeout_isFirstCycle) {
				UPSnmp.message(ip.toString(), "SNMP connection failed with device '"+getName()+"' (no response)");
				timeout_isFirstCycle = false;
			} else UPSnmp.message(ip.toString(), "SNMP connection lost with device '"+getName()+"' (no response)");
			UPSnmp.newAlarm(this, 62, true);
		}

		this.timeout = timeout;

		// modifico stato in base al timeout
		if(timeout) changedStatus(LOST);
		else {
			// Recomputed from the alarm and sensor flags, because timeout is already false at this
			// point.
			status = severity();
			changedStatus(status);
		}
	}

	private int severity() {
		if(timeout) return LOST;
		else {
			int status = NORMAL;
			// Alarm index i looks up level key (i-1)*2, so i=1 maps to 0, i=3 to 4 and i=24 to 46.
			// The result is stored as status, so the looked-up levels are read on the same scale
			// as the status constants. The result never falls below NORMAL.
			for (int i=1; i<25; i++)
			{
				if (alarms[i])
				{
					status=Math.max(ActionHandler.getLevelForAlarm((i-1)*2),status);
				}
			}
			if(alarmTempHigh) { status=Math.max(ActionHandler.getLevelForAlarm(52),status);}
			if(alarmTempLow) { status=Math.max(ActionHandler.getLevelForAlarm(54),status);}
			if(alarmIO) { status=Math.max(ActionHandler.getLevelForAlarm(56),status);}
			if(alarmHumHigh) { status=Math.max(ActionHandler.getLevelForAlarm(58),status);}
			if(alarmHumLow) { status=Math.max(ActionHandler.getLevelForAlarm(60),status);}
			return status;
		}
	}

	public void changedStatus(int status) {
		// Sends no message and raises no alarm; it only stores the status and refreshes the icons.
		this.status = status;
		drawIc();

	}

	//disegna l'icona
	private void drawIc() {
		// The icon pair depends on objectType and status. A status outside the five constants
		// leaves icon and treeIcon as they were.
		if(debug_Active) System.out.println("drawIC / Status = " + status);
		// se è un UPS
		if(isUPS())
		{
			switch(status)
			{
			case UNDEFINED:
				icon = upsUndefined;
				treeIcon = upsSmallUndefined;
				break;
			case NORMAL:
				// When USE_GREEN_FOR_OK is set, NORMAL uses the green variants; only UPS nodes
				// have them.
				if ( UPSnmp.USE_GREEN_FOR_OK )
				{
					icon = upsNormalVerde;
					treeIcon = upsSmallNormalVerde;
				}
				else
				{
					icon = upsNormal;
					treeIcon = upsSmallNormal;
				}
				break;
			case WARNING:
				icon = upsWarning;
				treeIcon = upsSmallWarning;
				break;
			case EMERGENCY:
				icon = upsEmergency;
				treeIcon = upsSmallEmergency;
				break;
			case LOST:
				icon = lost;
				treeIcon = upsSmallCommLost;
				break;
			}
		} else	// se non è un UPS
		{
			switch(status)
			{
			case UNDEFINED:
				icon = irmsUndefined;
				treeIcon = irmsSmallUndefined;
				break;
			case NORMAL:
				icon = irmsNormal;
				treeIcon = irmsSmallNormal;
				break;
			case WARNING:
				icon = irmsWarning;
				treeIcon = irmsSmallWarning;
				break;
			case EMERGENCY:
				icon = irmsEmergency;
				treeIcon = irmsSmallEmergency;
				break;
			case LOST:
				icon = lost;
				treeIcon = irmsSmallCommLost;
				break;
			}
		}
	}

	//carica le icone se non ancora caricate, poi chiama drawIc()
	private void getIcon() {
		//upsSmallNormal indica se le icone sono gia' caricate
		if(upsSmallNormal == null) loadIcons();
		// If that icon failed to load and stayed null, loadIcons runs again for every new node.
		drawIc();
	}

	//carica le icone; le immagini sono static
	public static void loadIcons() {

		// loadIcon catches its own failures and returns null, so one missing image leaves only its
		// own static null while the rest still load.
		try
		{
			upsUndefined =     loadIcon("32/symbol_questionmark.png");
			upsNormal =        loadIcon("bignormal.png");
			upsNormalVerde =   loadIcon("bignormal-verde.png");
			upsWarning =       loadIcon("bigwarning.png");
			upsEmergency =     loadIcon("bigemergency.png");
			//small
			upsSmallUndefined = loadIcon("16/symbol_questionmark.png");
			upsSmallCommLost =  loadIcon("16/sign_forbidden.png");
			upsSmallNormal =    loadIcon("16/normal.png");
			upsSmallNormalVerde = loadIcon("16/normal-verde.png");
			upsSmallWarning =   loadIcon("16/warning.png");
			upsSmallEmergency = loadIcon("16/emergency.png");

			//
			redmark =           loadIcon("16/folder_rosso.png");
			bluemark =          loadIcon("16/folder_blu.png");
			greenmark =         loadIcon("16/folder_verde.png");
			yellowmark =        loadIcon("16/folder_giallo.png");

			redopenfolder =     loadIcon("16/folder_FAULT_open.png");
			blueopenfolder =    loadIcon("16/folder_blu_open.png");
			greenopenfolder =   loadIcon("16/folder_verde_open.png");
			yellowopenfolder =  loadIcon("16/folder_WAR_open.png");

			redfolder =        loadIcon("32/folder_rosso.png");
			bluefolder =       loadIcon("32/folder_blu.png");
			yellowfolder =     loadIcon("32/folder_giallo.png");

			lost =           	loadIcon("32/sign_forbidden.png");

			//
			// IRMS
			//
			irmsUndefined =     loadIcon("IRMSblank.png");
			irmsNormal =        loadIcon("irmsnormal.png");
			irmsWarning =       loadIcon("irmswarning.png");
			irmsEmergency =     loadIcon("irmsemergency.png");
			//small
			irmsSmallUndefined = loadIcon("unknownS.png");
			irmsSmallCommLost =  loadIcon("commlostS.png");
			irmsSmallNormal =    loadIcon("normalS.png");
			
			irmsSmallWarning =   loadIcon("warningS.png");
			irmsSmallEmergency = loadIcon("emergencyS.png");
			//
			world =        loadIcon("16/earth2.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// UNIQUE point for addressing SnmpTreeNode icon location
	private static ImageIcon loadIcon(String name)
	{
		// The path is relative, so Class.getResource resolves it against UPSnmp's package. A
		// missing resource gives a null URL, and the ImageIcon constructor then throws, which the
		// catch turns into a message and a null icon.
		String path="img/"+name;
		try {
			ImageIcon tmp = new ImageIcon(UPSnmp.class.getResource(path));
			return tmp;
		} catch(Exception e){
			System.out.println("Missing '"+path+"'...");
			return null;
		}
	}

	public boolean isDummy() {
		// This is the only test for a folder, and ip must be non-null.
		return ip.equals("dummy");
	}

	public boolean hasAlarms()
	{
		// Index 0 counts here, even though severity() skips it.
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		for (int i=0;i<alarms.length;i++) if (alarms[i]) return true;
		return false;
	}

	public void resetAlarms()
	{
		// Clears the flags with a new all-false array. bAlarmsPopulationDone and udpatedAlarms
		// stay as they were.
		alarms  = new boolean[25];
	}

	public boolean isSensorAlarmActive()
	{
		return(alarmTempHigh || alarmTempLow || alarmIO || alarmHumHigh || alarmHumLow);
	}

	public void view(ManagerGui g,boolean doAlarmCheck) {
		// OBJ_UPS pushes every reading, EATON gets nothing, and all other types, folders included,
		// take the IRMS branch.
		if(objectType==SnmpTreeNode.OBJ_UPS) {
			g.upsIdentManufacturer(upsIdentManufacturer);
			g.upsIdentModel(upsIdentModel);
			g.upsIdentUPSSoftwareVersion(upsIdentUPSSoftwareVersion);
			g.upsIdentAgentSoftwareVersion(upsIdentAgentSoftwareVersion);
			g.upsIdentName(upsIdentName);
			g.upsIdentAttachedDevices(upsIdentAttachedDevices);
			g.upsBatteryStatus(upsBatteryStatus);
			g.upsSecondsOnBattery(upsSecondsOnBattery);
			g.upsEstimatedMinutesRemaining(upsEstimatedMinutesRemaining);
			g.upsEstimatedChargeRemaining(upsEstimatedChargeRemaining);
			g.upsBatteryVoltage(upsBatteryVoltage);
			g.upsBatteryCurrent(upsBatteryCurrent);
			g.upsBatteryTemperature(upsBatteryTemperature);
			g.upsInputFrequency(upsInputFrequency);
			g.upsInputCurrent(upsInputCurrent[0],0);
			g.upsInputCurrent(upsInputCurrent[1],1);
			g.upsInputCurrent(upsInputCurrent[2],2);
			g.upsInputVoltage(upsInputVoltage[0],0);
			g.upsInputVoltage(upsInputVoltage[1],1);
			g.upsInputVoltage(upsInputVoltage[2],2);
			g.upsInputTruePower(upsInputTruePower);
			g.upsOutputFrequency(upsOutputFrequency);
			g.upsOutputVoltage(upsOutputVoltage1,upsOutputVoltage2,upsOutputVoltage3);
			g.upsOutputPercentLoad(upsOutputPercentLoad1,upsOutputPercentLoad2,upsOutputPercentLoad3);
			g.upsShutdownType(upsShutdownType);
			g.upsShutdownAfterDelay(upsShutdownAfterDelay);
			g.upsStartupAfterDelay(upsStartupAfterDelay);
			g.upsRebootWithDuration(upsRebootWithDuration);
			g.upsAutoRestart(upsAutoRestart);
			g.upsBypassVoltage(upsBypassVoltage1,upsBypassVoltage2,upsBypassVoltage3);
			g.upsBypassFrequency(upsBypassFrequency);
			g.upsOutputVA(upsOutputVA);
			g.upsOutputPower(upsOutputPower);
			//
			if (!bAlarmsPopulationDone)
			{
				// The alarm panel is disabled, not cleared, until the flags have been filled once.
				g.alarmCheck_AllDisabled();
			}
			else
			{
				g.alarmCheck(alarms);
			}

		} else if(objectType!=SnmpTreeNode.OBJ_EATON) {
			g.version(upsIdentUPSSoftwareVersion);
			for(int i=0; i<8; i++) {
				g.irmsLoad(i, irmsLoad[i]);
				// Writes the spine state straight into the panel's component; the other values go
				// through setters.
				g.getIC().spine[i].state=spineState[i];
				g.setNameSocket(i,nameSocket[i]);
			}
			g.irmStatus(irmStatus);

			g.irmsInputVoltage(upsInputVoltage[0], 0, false);
			g.irmsInputVoltage(upsInputVoltage[1], 1, false);
			try {

				// "Network card" in the version text decides between the two protection calls. The
				// panel is the grandparent of getIC(). A NullPointerException there, from a null
				// version or a missing parent, is ignored.
				if(upsIdentUPSSoftwareVersion.indexOf("Network card") == -1) ((IRMSStandardPane)g.getIC().getParent().getParent()).unprotectable(privateComm);
				else {
					if(!UpsApp.ssnmp) ((IRMSStandardPane)g.getIC().getParent().getParent()).unprotect();
				}
			} catch(NullPointerException e) { }  
		}
	}

	public void updateAlarms(boolean[] newUdpatedAlarms)
	{
		for (int i=0;i<alarms.length;i++)
		{
			// The loop length comes from alarms, so newUdpatedAlarms needs at least as many
			// entries. alarms itself is not changed.
			udpatedAlarms[i]=newUdpatedAlarms[i];
		}
	}

	//indica se l'UPS è acceso
	public boolean upsOn()
	{
		if (!bAlarmsPopulationDone) return false;
		// Unlike the other getters, a null array here reports the UPS as on. The UPS is on when
		// none of flags 11, 12, 14 or 15 is set.
		if (alarms==null) return true;
		return !((alarms[11]) || (alarms[12]) || (alarms[14]) || (alarms[15]));
	}

	public boolean onBattery()
	{
		// These getters each report false before population or with a null array, and otherwise
		// read fixed alarm indexes: 2 on battery, 3 battery low, 9 bypass, 8 overload, 5
		// over-temperature, 1 or 4 replace battery.
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return (alarms[2]);
	}

	public boolean batteryLow()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return (alarms[3]);
	}

	public boolean onBypass()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return (alarms[9]);
	}

	public boolean overLoad()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return (alarms[8]);
	}

	public boolean overTemperature()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return (alarms[5]);
	}

	public boolean replaceBattery()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return ((alarms[1]) || (alarms[4]));
	}

	public boolean alarm()
	{
		if (!bAlarmsPopulationDone) return false;
		if (alarms==null) return false;
		return ((alarms[6]) || (alarms[7]) || (alarms[10]) || (alarms[13]) || (alarms[16]) || (alarms[17]) || (alarms[18]) || (alarms[19]) || (alarms[20]));
	}

	public String GetShortStateDescription()
	{
		// Reads udpatedAlarms and ignores bAlarmsPopulationDone. Flag 2 always adds either OnLine
		// or OnBattery, so the "-" placeholder is always replaced by an empty string before the
		// first word is added.
		String stateOut = "Active";
		stateOut="-";

		if ( (! (udpatedAlarms[11]) ) && (! (udpatedAlarms[12]) ) && (! (udpatedAlarms[14]) ) && (! (udpatedAlarms[15]) ) )
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " UpsOn ";
		}

		if ( (! (udpatedAlarms[2]) ) )
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " OnLine ";
		}
		if (udpatedAlarms[2])
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " OnBattery ";
		}

		if (udpatedAlarms[3])
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " BatteryLow ";
		}
		if (udpatedAlarms[9])
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " OnBypass ";
		}
		if (udpatedAlarms[8])
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " OverLoad ";
		}
		if (udpatedAlarms[5])
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " OverTemp ";
		}
		if ( (udpatedAlarms[1]) || (udpatedAlarms[4]) )
		{
			if (stateOut.equals("-")) stateOut="";
			stateOut += " ReplaceBattery ";
		}

		// Splits the minutes into hours and minutes: 135 gives 15 minutes and 2 hours.
		int valMM_upsEstimatedMinutesRemaining=upsEstimatedMinutesRemaining%60;
		int valHH_upsEstimatedMinutesRemaining=(upsEstimatedMinutesRemaining-valMM_upsEstimatedMinutesRemaining)/60;

		String string_BatteryStatus="---";
		if (upsBatteryStatus==1)	{string_BatteryStatus="Unknown";}
		if (upsBatteryStatus==2)	{string_BatteryStatus="Normal";}
		if (upsBatteryStatus==3)	{string_BatteryStatus="Low";}
		if (upsBatteryStatus==4)	{string_BatteryStatus="Depleted";}
		// Only battery status codes 1 to 4 add the suffix. With no flags set, status 2, 135
		// minutes and 90% charge, the result is " UpsOn  OnLine / Batt: Normal 02:15 90%".
		if (!string_BatteryStatus.equals("---"))
		{
			stateOut += "/ Batt: "+string_BatteryStatus+" "+String.format("%02d", valHH_upsEstimatedMinutesRemaining)+":"+String.format("%02d", valMM_upsEstimatedMinutesRemaining)+" "+upsEstimatedChargeRemaining+"%";
		}

		return stateOut;
	}
}
