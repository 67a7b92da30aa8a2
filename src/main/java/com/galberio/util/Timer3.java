package com.galberio.util;

import com.galberio.protocols.UpsProtocol;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a command to a UPS, or shuts the system down, at a given time, once or
 * again and again, as the schedules of UPSetup say (graph.ScheduleDialog,
 * SchedulerTableModel). A one-time schedule whose time is past is not run.
 * <p>type: 1 one time, 2 daily, 3 weekly, 4 monthly; the date is the first
 * time, which may be past for the repeating types.</p>
 * <p>command, as the act1..act6 choices of the dialog: 1 system shutdown,
 * 2 UPS shutdown, 3 UPS restart, 4 UPS test, 5 battery test, 6 panel test.</p>
 */
public class Timer3 extends Timer {

	static final int ONE_TIME=1;
	static final int DAILY=2;
	static final int WEEKLY=3;
	static final int MONTHLY=4;

	// seconds before the UPS turns its output off, and before it turns it on again
	static final int SHUTDOWN_DELAY=60;
	static final int RESTORE_DELAY=60;

	public Timer3(boolean isDaemon) {
		super(isDaemon);
	}

	public void schedule(final Date when,final int type,final int command,final UpsProtocol protocol) {
		Date next=next(when,type);
		if (next==null) {
			System.out.println("Schedule of "+when+" is past: skipped.");
			return;
		}
		System.out.println("UPS command "+command+" scheduled at "+next);
		schedule(new TimerTask() {
			public void run() {
				execute(command,protocol);
				if (type!=ONE_TIME)
					Timer3.this.schedule(when,type,command,protocol);
			}
		},next);
	}

	// the first time after now that the schedule comes to, null if none
	static Date next(Date when,int type) {
		Date now=new Date();
		Calendar c=Calendar.getInstance();
		for (int n=0;;n++) {
			c.setTime(when);
			switch (type) {
				case DAILY: c.add(Calendar.DAY_OF_MONTH,n); break;
				case WEEKLY: c.add(Calendar.DAY_OF_MONTH,7*n); break;
				case MONTHLY: c.add(Calendar.MONTH,n); break;
				default: return when.after(now)?when:null;
			}
			if (c.getTime().after(now))
				return c.getTime();
		}
	}

	static void execute(int command,UpsProtocol protocol) {
		System.out.println("Scheduled UPS command "+command+" at "+new Date());
		switch (command) {
			case 1: Shutdown.osShutdown(); break;
			case 2: protocol.setCountdown(SHUTDOWN_DELAY,true); break;
			case 3: protocol.setCountdownAndRestore(SHUTDOWN_DELAY,RESTORE_DELAY,true); break;
			case 4: protocol.testGeneral(); break;
			case 5: protocol.batteryTest(5); break;
			default: protocol.testPanel();
		}
	}
}
