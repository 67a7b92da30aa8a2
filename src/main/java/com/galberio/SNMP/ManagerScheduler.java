package com.galberio.SNMP;

import Io.IRMSNMPManager;
import Io.IRMSTools;

import Venus.UPSnmp;
import Venus.manager.RespHandler;
import Venus.manager.SnmpTreeNode;

import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Interroga i dispositivi SNMP del manager.
 * Primo livello: il dispositivo corrente (current) ogni pTime secondi (handlePool).
 * Secondo livello: i dispositivi chiesti con monitor() (auto-walk, polling di IRMSTools),
 * uno alla volta. Ogni dispositivo ha la sua SessionUNI; le risposte vanno al
 * SnmpRespHandler del programma (RespHandler per PowerNETGuard, IRMSNMPManager per IRMSTools).
 */
public class ManagerScheduler {

	// RFC 1628 UPS-MIB identification and settings, the Riello battery voltage, the sensors: asked when a UPS is walked
	private static final Vector<String> UPS_WALK = new Vector<String>();
	// measures of a UPS, and last the number of alarms (the alarm table follows from RespHandler)
	private static final Vector<String> UPS_LEVEL = new Vector<String>();
	// Eaton XUPS-MIB (1.3.6.1.4.1.534)
	private static final Vector<String> EATON_WALK = new Vector<String>();
	private static final Vector<String> EATON_LEVEL = new Vector<String>();
	// IRMS (1.3.6.1.4.1.5491.5)
	private static final Vector<String> IRMS_WALK = new Vector<String>();
	private static final Vector<String> IRMS_LEVEL = new Vector<String>();
	private static final Vector<String> ALARM_TABLE = new Vector<String>();

	// socket N: 0 on, 1 off, 2 reset / 0 line A, 1 line B
	private static final String IRMS_ONOFF = "1.3.6.1.4.1.5491.5.1.2.6.3.";
	private static final String IRMS_AB = "1.3.6.1.4.1.5491.5.1.2.6.4.";

	static {
		add(UPS_WALK, "1.3.6.1.2.1.33.1.1.", 1, 6, ".0");
		UPS_WALK.add("1.3.6.1.4.1.5491.10.1.1.11.0");
		UPS_WALK.add("1.3.6.1.2.1.33.1.3.2.0");
		UPS_WALK.add("1.3.6.1.2.1.33.1.4.3.0");
		add(UPS_WALK, "1.3.6.1.2.1.33.1.8.", 1, 5, ".0");
		add(UPS_WALK, "1.3.6.1.2.1.33.1.9.", 5, 6, ".0");
		// Entity-Sensor MIB: type and value of the 18 sensor entries (6 sensors, 3 values each)
		add(UPS_WALK, "1.3.6.1.2.1.99.1.1.1.1.", 1, 18, "");
		add(UPS_WALK, "1.3.6.1.2.1.99.1.1.1.4.", 1, 18, "");

		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.2.", 1, 7, ".0");
		UPS_LEVEL.add("1.3.6.1.2.1.33.1.3.3.1.2.1");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.3.3.1.3.", 1, 3, "");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.3.3.1.4.", 1, 3, "");
		UPS_LEVEL.add("1.3.6.1.2.1.33.1.3.3.1.5.1");
		UPS_LEVEL.add("1.3.6.1.2.1.33.1.4.2.0");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.4.4.1.2.", 1, 3, "");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.4.4.1.3.", 1, 3, "");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.4.4.1.5.", 1, 3, "");
		UPS_LEVEL.add("1.3.6.1.2.1.33.1.5.1.0");
		add(UPS_LEVEL, "1.3.6.1.2.1.33.1.5.3.1.2.", 1, 3, "");
		UPS_LEVEL.add("1.3.6.1.2.1.33.1.6.1.0");

		add(EATON_WALK, "1.3.6.1.4.1.534.1.1.", 1, 3, ".0");
		EATON_WALK.add("1.3.6.1.4.1.534.1.3.3.0");
		EATON_WALK.add("1.3.6.1.4.1.534.1.4.3.0");

		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.2.", 1, 4, ".0");
		EATON_LEVEL.add("1.3.6.1.4.1.534.1.3.1.0");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.3.4.1.2.", 1, 3, "");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.3.4.1.3.", 1, 3, "");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.4.", 1, 2, ".0");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.4.4.1.2.", 1, 3, "");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.4.4.1.3.", 1, 3, "");
		EATON_LEVEL.add("1.3.6.1.4.1.534.1.5.1.0");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.5.3.1.2.", 1, 3, "");
		EATON_LEVEL.add("1.3.6.1.4.1.534.1.6.1.0");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.6.", 4, 6, ".0");
		add(EATON_LEVEL, "1.3.6.1.4.1.534.1.6.8.1.3.", 1, 4, "");
		EATON_LEVEL.add("1.3.6.1.2.1.33.1.6.1.0");

		IRMS_WALK.add("1.3.6.1.4.1.5491.5.1.1.3.0");
		add(IRMS_WALK, "1.3.6.1.4.1.5491.5.1.1.", 6, 7, ".0");
		add(IRMS_WALK, "1.3.6.1.4.1.5491.5.1.2.6.6.", 1, 8, "");

		add(IRMS_LEVEL, "1.3.6.1.4.1.5491.5.1.2.5.", 1, 2, ".0");
		add(IRMS_LEVEL, "1.3.6.1.4.1.5491.5.1.2.5.", 5, 7, ".0");
		add(IRMS_LEVEL, "1.3.6.1.4.1.5491.5.1.2.6.1.", 1, 8, "");
		add(IRMS_LEVEL, "1.3.6.1.4.1.5491.5.1.2.6.1.1.4.", 1, 8, "");
		add(IRMS_LEVEL, "1.3.6.1.4.1.5491.5.1.2.6.1.1.5.", 1, 8, "");

		// RespHandler reads the descriptions .1 to .9
		add(ALARM_TABLE, "1.3.6.1.2.1.33.1.6.2.1.2.", 1, 9, "");
	}

	private static void add(Vector<String> v, String prefix, int from, int to, String suffix) {
		for (int i = from; i <= to; i++)
			v.add(prefix + i + suffix);
	}

	public SnmpMonitorable current;
	public String editing;
	public boolean finishedWalk = true;

	private UPSnmp manager;
	private SnmpRespHandler handler;
	private SnmpMonitorable selected;
	private Vector<SnmpMonitorable> queue = new Vector<SnmpMonitorable>();
	private boolean levelQuery;
	private Hashtable<String, Device> devices = new Hashtable<String, Device>();
	private boolean running = true;
	private boolean freeze;
	private int pTime = 3;

	public ManagerScheduler(UPSnmp manager) {
		this.manager = manager;
		handler = new RespHandler(manager.getGui());
		try {
			pTime = Integer.parseInt(new ConfigFile("jupsmon.ini").getProperty("System", "delay"));
		} catch (Exception e) {
			pTime = 3;
		}
		start();
	}

	public ManagerScheduler(IRMSTools irmstools) {
		handler = new IRMSNMPManager(irmstools);
		start();
	}

	private void start() {
		new Thread(new Runnable() {
			public void run() {
				poll();
			}
		}, "ManagerScheduler").start();
	}

	/**
	 * @param freeze true ferma il polling
	 * @param pTime secondi fra un'interrogazione e l'altra del dispositivo corrente
	 */
	public synchronized void handlePool(boolean freeze, int pTime) {
		this.freeze = freeze;
		this.pTime = pTime;
		notifyAll();
	}

	/** Il dispositivo scelto dall'utente diventa il corrente e viene interrogato subito. */
	public void priorityMonitor(SnmpMonitorable sm, boolean doWalk) {
		// le cartelle non hanno indirizzo
		if (sm.node.isDummy()) return;
		sm.doWalk = doWalk;
		selected = current = sm;
		manager.prioritySelectedNowMonitored(sm.node);
		synchronized (this) {
			notifyAll();
		}
	}

	/** Mette il dispositivo in coda per il secondo livello (walk completo se doWalk). */
	public void monitor(SnmpMonitorable sm, boolean doWalk) {
		if (sm.node.isDummy()) return;
		synchronized (queue) {
			for (SnmpMonitorable q : queue) {
				// un dispositivo e' indirizzo e porta (piu' agenti possono stare su un host)
				if (q.equals(sm) && q.port == sm.port) {
					q.doWalk = q.doWalk || doWalk;
					return;
				}
			}
			sm.doWalk = doWalk;
			queue.add(sm);
		}
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean finishedLevelQuery() {
		synchronized (queue) {
			return !levelQuery && queue.isEmpty();
		}
	}

	/**
	 * Chiede gli allarmi presenti (dopo un trap): il dispositivo va in coda, cosi' le risposte
	 * arrivano a RespHandler mentre e' il corrente; la tabella segue da RespHandler (checkAlarmTable).
	 */
	public void checkAlarm(SnmpMonitorable sm) {
		sm.alarmMonitoring = true;
		monitor(sm, false);
	}

	public void checkAlarmTable(SnmpMonitorable sm) {
		try {
			device(sm.ip, sm).get(ALARM_TABLE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** SET asincrono sul dispositivo corrente (nome UPS, dispositivi collegati...). */
	public void setAsyncRequest(Vector<Object> varbind) {
		try {
			device(current.ip, current).session.setAsyncRequest(varbind, current.node.privateComm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Il dispositivo non risponde: comunicazione persa, le richieste rimaste sono scartate. */
	public void timeout(InetAddress address) {
		synchronized (devices) {
			for (Device d : devices.values()) {
				if (d.session.peer.address.equals(address)) {
					if (manager != null)
						for (SnmpTreeNode n : manager.getGui().findNodes(address, d.session.peer.port))
							n.changedTimeout(true);
					d.lost = true;
					d.session.requestHandler.distruggi();
				}
			}
		}
	}

	public void destroySession() {
		synchronized (this) {
			running = false;
			notifyAll();
		}
		synchronized (devices) {
			for (Device d : devices.values())
				d.session.destroySession();
			devices.clear();
		}
	}

	public void on(String ip, int outlet, String password) throws SnmpResponseException {
		set(ip, IRMS_ONOFF + outlet, 0, password);
	}

	public void off(String ip, int outlet, String password) throws SnmpResponseException {
		set(ip, IRMS_ONOFF + outlet, 1, password);
	}

	public void reset(String ip, int outlet, String password) throws SnmpResponseException {
		set(ip, IRMS_ONOFF + outlet, 2, password);
	}

	public void suA(String ip, int outlet, String password) throws SnmpResponseException {
		set(ip, IRMS_AB + outlet, 0, password);
	}

	public void suB(String ip, int outlet, String password) throws SnmpResponseException {
		set(ip, IRMS_AB + outlet, 1, password);
	}

	public void irmsToolsON(String ip, int socket, String password) throws SnmpResponseException {
		on(ip, socket, password);
	}

	public void irmsToolsOFF(String ip, int socket, String password) throws SnmpResponseException {
		off(ip, socket, password);
	}

	public void irmsToolsRESET(String ip, int socket, String password) throws SnmpResponseException {
		reset(ip, socket, password);
	}

	public void irmsToolsSUA(String ip, int socket, String password) throws SnmpResponseException {
		suA(ip, socket, password);
	}

	public void irmsToolsSUB(String ip, int socket, String password) throws SnmpResponseException {
		suB(ip, socket, password);
	}

	/** Soglia di corrente del dispositivo ip. */
	public void thresholdI(String ip, int value, String password) throws SnmpResponseException {
		set(ip, "1.3.6.1.4.1.5491.5.1.1.6.0", value, password);
	}

	/** Persistenza del buco di rete (blackout) del dispositivo ip. */
	public void thresholdHole(String ip, int value, String password) throws SnmpResponseException {
		set(ip, "1.3.6.1.4.1.5491.5.1.1.7.0", value, password);
	}

	/**
	 * SET sincrono: la password Secure SNMP, se c'e', fa da community di scrittura.
	 * errorStatus 16 (password richiesta) arriva al chiamante come SnmpResponseException.
	 */
	private void set(String ip, String oid, long value, String password) throws SnmpResponseException {
		Vector<Object> varbind = new Vector<Object>();
		varbind.addElement(new Varbind(new OID(oid), new Asn1Value(value)));
		editing = ip;
		try {
			Device d = device(ip, current);
			Peer peer = d.session.peer;
			peer.community = password == null ? d.sm.node.privateComm : password;
			try {
				d.session.response(SMI.SET_REQUEST_ID, varbind);
			} finally {
				peer.community = d.sm.node.publicComm;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SnmpDecodeException e) {
			e.printStackTrace();
		} finally {
			editing = null;
		}
	}

	private void poll() {
		while (running) {
			try {
				synchronized (this) {
					while (freeze && running)
						wait();
				}
				// le risposte vanno al nodo corrente (ManagerGui.getSelected): durante il
				// secondo livello il corrente e' il nodo interrogato, poi torna quello scelto
				SnmpMonitorable sm;
				while (running && (sm = next()) != null) {
					current = sm;
					query(sm, sm.doWalk);
				}
				// il nodo puo' essere stato modificato (updateNodeData); senza una scelta
				// dell'utente PowerNETGuard non interroga l'ultimo nodo del secondo livello
				if (selected != null) current = selected = selected.node.snmpMonitorable;
				else if (manager != null) current = null;
				if (running && current != null) query(current, current.doWalk);
				if (manager != null) network();
				synchronized (this) {
					if (running && !freeze && queue.isEmpty()) wait(pTime * 1000L);
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private SnmpMonitorable next() {
		synchronized (queue) {
			levelQuery = !queue.isEmpty();
			return levelQuery ? queue.remove(0) : null;
		}
	}

	private void query(SnmpMonitorable sm, boolean walk) throws IOException, InterruptedException {
		Device d = device(sm.ip, sm);
		d.use(sm);
		d.lost = false;
		// ogni giro legge gli allarmi da capo: ManagerGui li confronta con quelli del nodo
		handler.resetAlarms();
		sm.doWalk = false;
		sm.alarmMonitoring = false;
		sm.walkingTo100 = walk;
		if (walk) finishedWalk = false;

		Vector<String> oids = new Vector<String>();
		switch (sm.node.objectType) {
		case SnmpTreeNode.OBJ_IRMS:
			if (walk) oids.addAll(IRMS_WALK);
			oids.addAll(IRMS_LEVEL);
			break;
		case SnmpTreeNode.OBJ_EATON:
			if (walk) oids.addAll(EATON_WALK);
			oids.addAll(EATON_LEVEL);
			break;
		default:
			if (walk) oids.addAll(UPS_WALK);
			oids.addAll(UPS_LEVEL);
		}
		d.get(oids);
		waitIdle(d);
		if (walk) finishedWalk = true;
		if (d.lost) return;

		if (walk) sm.percent(100);
		sm.setTimestamp(new Date());
		if (manager != null && sm.node.timeout)
			for (SnmpTreeNode n : manager.getGui().findNodes(d.session.peer.address, d.session.peer.port))
				n.changedTimeout(false);
	}

	/** Aspetta che il dispositivo abbia risposto a tutto; se non avanza entro il suo timeout, e' perso. */
	private void waitIdle(Device d) throws InterruptedException {
		int patience = 0;
		for (int t : d.session.peer.timeout)
			patience += t;
		long done = -1;
		long since = 0;
		while (running) {
			ThreadPoolExecutor executor = (ThreadPoolExecutor) d.session.requestHandler.executor;
			if (executor.getCompletedTaskCount() == executor.getTaskCount()) return;
			if (executor.getCompletedTaskCount() != done) {
				done = executor.getCompletedTaskCount();
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since > patience) {
				timeout(d.session.peer.address);
				return;
			}
			Thread.sleep(100);
		}
	}

	/** Stato di rete dei nodi dato dal ping indipendente. */
	private void network() {
		Vector<SnmpTreeNode> nodes = UPSnmp.nodesAll;
		for (int i = 0; i < nodes.size(); i++) {
			SnmpTreeNode n = nodes.get(i);
			if (n.currentConnectionState != n.lastConnectionState) {
				n.lastConnectionState = n.currentConnectionState;
				n.changedTimeoutNetwork(!n.currentConnectionState);
			}
		}
	}

	private Device device(String ip, SnmpMonitorable like) throws IOException {
		synchronized (devices) {
			Device d = devices.get(ip);
			if (d == null) {
				devices.put(ip, d = new Device(ip));
				d.use(like);
			}
			return d;
		}
	}

	/** Un dispositivo: la sua sessione e l'avanzamento delle sue richieste. */
	private class Device implements IdleSnmpListener {
		SessionUNI session;
		SnmpMonitorable sm;
		boolean lost;

		Device(String ip) throws IOException {
			session = new SessionUNI(ip, new Peer(ip, InetAddress.getByName(ip), 161), this);
			session.addSnmpRespHandler(handler);
		}

		void use(SnmpMonitorable sm) {
			this.sm = sm;
			Peer peer = session.peer;
			peer.port = sm.port;
			// IRMSTools crea i suoi nodi senza versione: SNMPv1, come nel nodo predefinito
			peer.peerProtocolVersion = sm.protocolVersion.equals("") ? SnmpTreeNode.SNMP_VERSION_V1 : sm.protocolVersion;
			peer.peerUsername = sm.username;
			peer.peerAuthType = sm.authType;
			peer.peerAuthPassword = sm.authPassword;
			peer.peerPrivType = sm.privType;
			peer.peerPrivPassword = sm.privPassword;
			peer.peerEngineID = sm.engineID;
			peer.peerContextName = sm.contextName;
			peer.community = sm.node.publicComm;
			peer.community_private = sm.node.privateComm;
			peer.canReceiveRequests = true;
		}

		/** Una richiesta per OID, come enhancedWalkUntil: cosi' RequestWorker conta l'avanzamento. */
		void get(Vector<String> oids) {
			session.finishedAddingNewRequest = false;
			for (String oid : oids) {
				Vector<Object> varbind = new Vector<Object>();
				varbind.addElement(new OID(oid));
				SnmpPdu request = new SnmpPdu(SMI.GET_REQUEST_ID);
				request.addVarbinds(varbind);
				session.requestHandler.addRequest(new SnmpMessage(session.peer.community, request));
			}
			session.finishedAddingNewRequest = true;
		}

		public boolean notReady() {
			ThreadPoolExecutor executor = (ThreadPoolExecutor) session.requestHandler.executor;
			return executor.getCompletedTaskCount() != executor.getTaskCount();
		}

		public void nowRunning(int function) {
			// function: quanto manca, in percento
			if (sm.walkingTo100) sm.percent(100 - function);
		}

		public void nowIdle() {
			if (sm.walkingTo100 && !lost) sm.percent(100);
		}
	}
}
