/*
 * Installs one of two fixed sets of waplets on a WAP server, picked by an integer mode: mode 0
 * adds waplets built on the given VirtualUps, and any other mode adds SNMP waplets that take no
 * arguments.
 */
package uk.co.ixralin.tini.wap;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.waplet.AlarmsWaplet;
import uk.co.ixralin.tini.wap.waplet.GeneralWaplet;
import uk.co.ixralin.tini.wap.waplet.MainWaplet;
import uk.co.ixralin.tini.wap.waplet.MeasuresWaplet;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;
import uk.co.ixralin.tini.wap.waplet.SnmpWaplet;
import uk.co.ixralin.tini.wap.waplet.StatusWaplet;

public final class TiniWapletRegister {

	public static void register(WAPServer wapServer, VirtualUps vu, int mode) {
		// Only 0 selects the VirtualUps set, so mode 1 or -1 both fall through to the SNMP set,
		// and vu goes unread there.
		if (mode == 0) {
			wapServer.addTiniWaplet("index.wmlc", new MainWaplet(vu));
			wapServer.addTiniWaplet("general", new GeneralWaplet(vu));
			wapServer.addTiniWaplet("measures", new MeasuresWaplet(vu));
			wapServer.addTiniWaplet("status", new StatusWaplet(vu));
			wapServer.addTiniWaplet("alarms", new AlarmsWaplet(vu));
		} else {
			// Put some SNMP waplets in here
			wapServer.addTiniWaplet("index.wmlc", new SnmpListWaplet2());
			wapServer.addTiniWaplet("snmp", new SnmpWaplet());
		}
	}
}
