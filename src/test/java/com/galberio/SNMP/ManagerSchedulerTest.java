/*
 * Runs the manager window behind BehindGate against SNMP agents on loopback ports and checks
 * polling, alarms, lost communication and traps. Each test picks a free port and starts an agent
 * there, either SnmpServer over a VirtualUps or the IRMS agent from IRMSToolsTest. It then loads a
 * one-device tree pointing at that port, selects the device, and waits for the node's fields to
 * change. UPSnmp.ah is swapped for a handler that only records alarm numbers into actions, and
 * stop puts the original back. All tests share the one window and the actions list.
 */
package com.galberio.SNMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Io.IRMSToolsTest;
import Venus.BehindGate;
import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.VirtualUps;
import com.galberio.swing.ActionHandler;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** PowerNETGuard behind its licence gate polls UPS agents (the project's SnmpServer) and receives traps. */
public class ManagerSchedulerTest {

	static ManagerUI g;
	// the alarm actions that UPSnmp.newAlarm and newAlarmRemoved hand to the ActionHandler
	static Vector<Integer> actions = new Vector<Integer>();
	/**
	 * The handler in place before start, restored by stop.
	 */
	static ActionHandler handler;

	@BeforeClass
	public static void start() throws Exception {
		g = BehindGate.start();
		handler = UPSnmp.ah;
		// Records the alarm number of each non-special event and does nothing else an alarm would
		// do.
		UPSnmp.ah = new ActionHandler("PowerNETGuard") {
			public void doActionForAlarm(SnmpTreeNode node, int alarmType, ManagerUI g, boolean specialEvent) {
				if (!specialEvent) actions.add(alarmType);
			}
		};
		UPSnmp.ms.handlePool(false, 1);
	}

	@AfterClass
	public static void stop() {
		UPSnmp.ah = handler;
		BehindGate.stop();
	}

	@Test
	public void theSelectedUpsIsPolledAndItsViewGetsTheMeasures() throws Exception {
		// A port that was free a moment ago; the agent binds it next.
		int port = freePort();
		agent(port);
		final SnmpTreeNode ups = select(port);
		// Waits until polling has brought both values the agent was given, 231 V in and 42 % load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ups.upsInputVoltage[0] == 231 && ups.upsOutputPercentLoad1 == 42;
			}
		});
		// The model is polled along with the measures.
		assertEquals("Sentinel Dual", ups.upsIdentModel);
	}

	@Test
	public void anAlarmAppearingAndClearingIsReportedOnceEach() throws Exception {
		int port = freePort();
		SnmpServer agent = agent(port);
		select(port);
		// Cleared after the device is selected, so only this agent's alarms are counted.
		actions.clear();
		agent.lowBattery(true);
		// low battery is alarm 3: newAlarm gives the action (3-1)*2, newAlarmRemoved 3*2-1
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return actions.contains(4);
			}
		});
		// The pause lets any repeated report of the alarm arrive before the clearing, so the final
		// check can catch a duplicate.
		Thread.sleep(3000);
		agent.lowBattery(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return actions.contains(5);
			}
		});
		// The same pause after the clearing, so a second removal report would show up too.
		Thread.sleep(3000);
		// Exactly one appearance and one clearing, in that order.
		assertEquals(Arrays.asList(4, 5), actions);
	}

	@Test
	public void aUpsOnBatteryIsShownOnBatteryAndNotCommLost() throws Exception {
		int port = freePort();
		SnmpServer agent = agent(port);
		// The agent is already on battery before the device is selected, so the first poll finds
		// it so.
		agent.rvu.BATTERYWORK = true;
		agent.onBattery();
		final SnmpTreeNode ups = select(port);
		// on battery is alarm 2: newAlarm gives the action 2
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return actions.contains(2);
			}
		});
		// The node still counts as answering, with under a minute on battery.
		assertTrue(!ups.timeout && ups.upsSecondsOnBattery < 60);
	}

	@Test
	public void anIrmsIsPolledAndShowsItsInputVoltagesInVolts() throws Exception {
		int port = freePort();
		// Starts the IRMS agent from IRMSToolsTest on the loopback port.
		IRMSToolsTest.standIn(true, "127.0.0.1/" + port);
		g.loadSelectedTree(BehindGate.tree(BehindGate.node(2, "PDU 1", "127.0.0.1", port, SnmpTreeNode.OBJ_IRMS)));
		final SnmpTreeNode irms = g.getNodes()[0];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				g.getManager().prioritySelect(irms, false);
			}
		});
		// Waits until the second input voltage is set, then checks both voltages in volts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return irms.upsInputVoltage[1] != 0;
			}
		});
		assertEquals(230, irms.upsInputVoltage[0]);
		assertEquals(229, irms.upsInputVoltage[1]);
	}

	@Test
	public void aDeviceThatDoesNotAnswerGoesCommLostAndBack() throws Exception {
		int port = freePort();
		// No agent on the port yet, so polling times out and the node is marked timed out.
		final SnmpTreeNode ups = select(port);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ups.timeout;
			}
		});
		// The agent then starts on the same port, and the node must recover.
		agent(port);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ups.timeout;
			}
		});
	}

	@Test
	public void anOnBatteryTrapReachesTheNode() throws Exception {
		// Nothing answers the device's poll port, so its values can only come from the trap.
		g.loadSelectedTree(BehindGate.tree(BehindGate.node(2, "UPS 1", "127.0.0.1", freePort(), SnmpTreeNode.OBJ_UPS)));
		final SnmpTreeNode ups = g.getNodes()[0];
		int trapPort = freePort();
		// A trap receiver tied to the window, listening on its own free port, with a profile for
		// that port and the community public.
		SnmpEventReportDispatcherNew receiver = new SnmpEventReportDispatcherNew();
		receiver.g = g;
		receiver.mui = g;
		receiver.setPortTrapReceiver(trapPort);
		receiver.AddConnectionProfile(new SNMPConnectionProfile(trapPort, 1, "public", "", "None", "", "None", ""));
		receiver.start();
		try {
			PDUv1 trap = new PDUv1();
			trap.setType(PDU.V1TRAP);
			trap.setEnterprise(new OID(SnmpEventReportDispatcherNew.RFC1628_SNMPID));
			trap.setAgentAddress(new IpAddress("127.0.0.1"));
			trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			trap.setSpecificTrap(1);
			// The bindings carry 15 minutes remaining and 40 seconds on battery, the values
			// checked on the node below.
			trap.add(new VariableBinding(new OID("1.3.6.1.2.1.33.1.2.3.0"), new Integer32(15)));
			trap.add(new VariableBinding(new OID("1.3.6.1.2.1.33.1.2.2.0"), new Integer32(40)));
			CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("public"));
			target.setVersion(SnmpConstants.version1);
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
			// the receiver may still be opening its port
			for (int i = 0; i < 20 && ups.upsSecondsOnBattery != 40; i++) {
				snmp.send(trap, target);
				Thread.sleep(500);
			}
			snmp.close();
			assertEquals(40, ups.upsSecondsOnBattery);
			assertEquals(15, ups.upsEstimatedMinutesRemaining);
		} finally {
			// Stopped in finally, so its port is released even when an assertion fails.
			receiver.stop();
		}
	}

	/**
	 * Binding port 0 lets the system pick a free UDP port; closing the socket leaves the port free
	 * for the caller.
	 */
	static int freePort() throws Exception {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	// a UPS agent on a loopback port: the project's SnmpServer over a VirtualUps
	static SnmpServer agent(int port) {
		SnmpServer agent = new SnmpServer(port);
		VirtualUps ups = new VirtualUps(null, null, null, null, null);
		ups.UPSMODEL = "Sentinel Dual";
		ups.INPUTVOLTAGE = 231;
		ups.OUTPUTLOAD = 42;
		agent.setUPS(ups);
		// Daemon, since the agent thread is never stopped and must not keep the JVM running.
		agent.setDaemon(true);
		agent.start();
		return agent;
	}

	// a tree with one UPS on the port, the UPS chosen by the user
	static SnmpTreeNode select(int port) throws Exception {
		g.loadSelectedTree(BehindGate.tree(BehindGate.node(2, "UPS 1", "127.0.0.1", port, SnmpTreeNode.OBJ_UPS)));
		final SnmpTreeNode ups = g.getNodes()[0];
		// Selects on the event thread and returns once that is done.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				g.getManager().prioritySelect(ups, false);
			}
		});
		return ups;
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds, then asserts once more, so the test fails
	 * if the condition never became true.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 300 && !c.call(); i++) Thread.sleep(100);
		assertTrue(c.call());
	}
}
