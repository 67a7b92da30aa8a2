/*
 * Starts SnmpServer on a free loopback port with a VirtualUps whose public fields the tests set
 * directly, then questions it with an SNMP4J SNMPv1 manager. The tests cover GET, GETNEXT wrapping
 * and walking, SET with the write and the read community, a read-only object, the alarm table and
 * a trap to a registered manager. Each test gets a new server thread and manager; only the manager
 * is closed afterwards.
 */
package com.galberio.SNMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galberio.VirtualUps;

import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The agent of UPSAgent and Cebitsnmpshow (SnmpServer on a VirtualUps), asked by an SNMPv1 manager on loopback.
 */
public class SnmpServerTest {

	/**
	 * Prefix of the UPS MIB objects; scalars end in ".0", table cells in their index.
	 */
	static final String UPS = "1.3.6.1.2.1.33.1.";

	/**
	 * Built with no protocol, so nothing polls a UPS and the fields keep whatever the test sets.
	 */
	VirtualUps vu = new VirtualUps(null, null, "UPS 1", "", null);
	SnmpServer server;
	Snmp manager;
	CommunityTarget target = new CommunityTarget();

	@Before
	public void setUp() throws Exception {
		// Binding port 0 makes the system choose a free port; it is released so the server can
		// bind it.
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new SnmpServer(port);
		server.setUPS(vu);
		server.setDaemon(true); // the agent has no stop: its loop waits for the next request
		server.start();
		// The manager binds its own free loopback port and must listen to receive answers.
		manager = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
		manager.listen();
		target.setAddress(new UdpAddress("127.0.0.1/" + port));
		target.setVersion(SnmpConstants.version1);
		// 500 ms per attempt with 4 retries gives up to 5 attempts, about 2.5 s, before
		// getResponse returns null.
		target.setTimeout(500);
		target.setRetries(4);
	}

	@After
	public void tearDown() throws Exception {
		manager.close();
	}

	/**
	 * Each request carries the given community; a null answer after the retries fails the test
	 * rather than being returned.
	 */
	PDU ask(int type, String community, VariableBinding... vb) throws Exception {
		PDU pdu = new PDUv1();
		pdu.setType(type);
		for (VariableBinding v : vb)
			pdu.add(v);
		target.setCommunity(new OctetString(community));
		PDU answer = manager.send(pdu, target).getResponse();
		assertNotNull("no answer", answer);
		return answer;
	}

	PDU get(String... oids) throws Exception {
		// Bindings carry only the OID, with a null value, as GET expects.
		VariableBinding[] vb = new VariableBinding[oids.length];
		for (int i = 0; i < oids.length; i++)
			vb[i] = new VariableBinding(new org.snmp4j.smi.OID(oids[i]));
		return ask(PDU.GET, "public", vb);
	}

	@Test
	public void getAnswersTheUpsValues() throws Exception {
		vu.BATTERYESTTIME = 1200;
		vu.BATTERYLOW = true;
		vu.OUTPUTVOLTAGE = 231;
		// Battery status is asked together with the first output line's voltage in one request,
		// and both come back in the same order.
		PDU answer = get(UPS + "2.1.0", UPS + "4.4.1.2.1");
		assertEquals(0, answer.getErrorStatus());
		assertEquals(4, answer.get(0).getVariable().toInt()); // batteryDepleted
		assertEquals(231, answer.get(1).getVariable().toInt());
	}

	@Test
	public void twentyMinutesOfBatteryAreNotLow() throws Exception {
		vu.BATTERYESTTIME = 20; // minutes, as upsEstimatedMinutesRemaining answers them
		assertEquals(2, get(UPS + "2.1.0").get(0).getVariable().toInt()); // batteryNormal
	}

	@Test
	public void getOfAnOidOutsideTheMibAnswersNoSuchName() throws Exception {
		// The error index counts bindings from 1, so 1 names the only OID asked.
		PDU answer = get(UPS + "2.99.0");
		assertEquals(PDU.noSuchName, answer.getErrorStatus());
		assertEquals(1, answer.getErrorIndex());
	}

	@Test
	public void getNextFromTheLastOidGoesBackToTheFirst() throws Exception {
		// 9.10.0 is the last object the agent serves, so GETNEXT wraps to 1.1.0 and the expected
		// manufacturer string.
		PDU answer = ask(PDU.GETNEXT, "public", new VariableBinding(new org.snmp4j.smi.OID(UPS + "9.10.0")));
		assertEquals(UPS + "1.1.0", answer.get(0).getOid().toString());
		assertEquals("Ups Manufacturing srl", answer.get(0).getVariable().toString());
	}

	@Test
	public void walkFromTheMibRootStartsAtTheFirstOid() throws Exception {
		// A prefix above every object is not itself served, yet GETNEXT from it gives the first
		// object; the next step checks the agent keeps answering.
		PDU answer = ask(PDU.GETNEXT, "public", new VariableBinding(new org.snmp4j.smi.OID("1.3.6.1.2.1.33")));
		assertEquals(UPS + "1.1.0", answer.get(0).getOid().toString());
		// and the agent is still there
		assertEquals(UPS + "1.2.0", ask(PDU.GETNEXT, "public", answer.get(0)).get(0).getOid().toString());
	}

	@Test
	public void tenthAlarmOfTheTableIsAnswered() throws Exception {
		// Ten alarms are added; row 10 of the alarm table must describe the tenth, type 20, as the
		// OID 6.3.20 under the UPS prefix.
		int[] types = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 20 };
		for (int t : types)
			server.addAlarm(t);
		PDU answer = get(UPS + "6.2.1.2.10");
		assertEquals("1.3.6.1.2.1.33.1.6.3.20", answer.get(0).getVariable().toString());
	}

	@Test
	public void setOfATransferPointChangesWhatGetAnswers() throws Exception {
		// SET is sent with the "private" community and then read back with a GET under "public".
		PDU answer = ask(PDU.SET, "private", new VariableBinding(new org.snmp4j.smi.OID(UPS + "9.9.0"), new Integer32(180)));
		assertEquals(0, answer.getErrorStatus());
		assertEquals(180, get(UPS + "9.9.0").get(0).getVariable().toInt());
	}

	@Test
	public void setWithTheReadCommunityIsDropped() throws Exception {
		int before = get(UPS + "9.9.0").get(0).getVariable().toInt();
		PDU set = new PDUv1();
		set.setType(PDU.SET);
		set.add(new VariableBinding(new org.snmp4j.smi.OID(UPS + "9.9.0"), new Integer32(before + 10)));
		target.setCommunity(new OctetString("public"));
		// With no retries the dropped SET costs one 500 ms timeout, and the null response is how
		// the drop shows.
		target.setRetries(0);
		assertNull(manager.send(set, target).getResponse());
		assertEquals(before, get(UPS + "9.9.0").get(0).getVariable().toInt());
	}

	@Test
	public void setOfBothTransferPointsChangesBoth() throws Exception {
		// Both transfer points go in one PDU and both must change.
		PDU answer = ask(PDU.SET, "private", new VariableBinding(new org.snmp4j.smi.OID(UPS + "9.9.0"), new Integer32(180)),
				new VariableBinding(new org.snmp4j.smi.OID(UPS + "9.10.0"), new Integer32(270)));
		assertEquals(0, answer.getErrorStatus());
		PDU now = get(UPS + "9.9.0", UPS + "9.10.0");
		assertEquals(180, now.get(0).getVariable().toInt());
		assertEquals(270, now.get(1).getVariable().toInt());
	}

	@Test
	public void setOfAReadOnlyOidAnswersReadOnly() throws Exception {
		// The agent answers readOnly naming the first binding, and a GET of the same object still
		// succeeds afterwards.
		PDU answer = ask(PDU.SET, "private", new VariableBinding(new org.snmp4j.smi.OID(UPS + "2.1.0"), new Integer32(3)));
		assertEquals(PDU.readOnly, answer.getErrorStatus());
		assertEquals(1, answer.getErrorIndex());
		// and the agent is still there
		assertEquals(0, get(UPS + "2.1.0").getErrorStatus());
	}

	@Test
	public void alarmAddedSendsATrap() throws Exception {
		// The receiver's responder runs on SNMP4J's thread, so traps cross to the test through a
		// blocking queue.
		final BlockingQueue<PDU> traps = new ArrayBlockingQueue<PDU>(5);
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		Snmp receiver = new Snmp(transport);
		receiver.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) {
				traps.add(e.getPDU());
			}
		});
		receiver.listen();
		try {
			// The manager is registered at the receiver's own port, so the trap from
			// overLoad(true) comes to this listener.
			server.addManager("127.0.0.1", transport.getListenAddress().getPort());
			server.overLoad(true);
			PDUv1 trap = (PDUv1) traps.poll(5, TimeUnit.SECONDS);
			assertNotNull("no trap", trap);
			assertEquals(PDU.V1TRAP, trap.getType());
			assertEquals("1.3.6.1.2.1.33.2", trap.getEnterprise().toString());
			assertEquals(PDUv1.ENTERPRISE_SPECIFIC, trap.getGenericTrap());
			assertEquals(3, trap.getSpecificTrap());
		} finally {
			receiver.close();
		}
	}
}
