package com.galberio.util;

import Venus.UPSAgent;

import com.galberio.graph.UpsMessage;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A group of UPSes working in parallel, with the actions to take on their
 * events. UPSetup writes the groups to groups.ser (ConfiGruppi edits them),
 * UPSAgent reads them back and hands every UPS event to each group.
 */
public class ParallelGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Names of the UPSes of the group. */
    public Vector<String> riu = new Vector<String>();
    /** The group's actions (ParallelAction). */
    public Vector<ParallelAction> actions = new Vector<ParallelAction>();

    /** For each event type, the members it holds for now. */
    private transient Vector<Vector<String>> state;
    /** The actions whose rule holds, with their task (waiting for the delay, or done). */
    private transient Hashtable<ParallelAction, TimerTask> running;
    private transient Timer timer;

    /**
     * An event of a UPS, as VirtualUps fires it through UPSAgent.fireUpsEvent.
     * @param name the UPS
     * @param type the event (0-9, the order of ParAct's event combo)
     * @param on whether the event starts or ends
     * @param log whether to write it to the event log (lost communication raises an alarm)
     */
    public synchronized void receiveEvent(String name, int type, boolean on, boolean log) {
        if (!riu.contains(name))
            return;
        if (state == null) {
            state = new Vector<Vector<String>>();
            for (int i = 0; i < ParallelAction.EVENTS.length; i++)
                state.add(new Vector<String>());
            running = new Hashtable<ParallelAction, TimerTask>();
            timer = new Timer(true);
        }
        if (log)
            UPSAgent.log(this + " " + name + ": " + text(type));

        set(type, name, on);
        // VirtualUps fires only the start of bypass (8) and of inverter (9): each ends the other
        if (type >= 8 && on)
            set(type ^ 1, name, false);

        for (final ParallelAction a : actions) {
            boolean holds = a.holds(state.elementAt(a.event).size(), riu.size());
            if (holds && !running.containsKey(a)) {
                TimerTask t = new TimerTask() {
                    public void run() {
                        perform(a);
                    }
                };
                running.put(a, t);
                timer.schedule(t, a.delay * 1000L);
            } else if (!holds && running.containsKey(a)) {
                // the event ended: an action still waiting for its delay is dropped
                running.remove(a).cancel();
            }
        }
    }

    private void set(int type, String name, boolean on) {
        Vector<String> v = state.elementAt(type);
        v.remove(name);
        if (on)
            v.addElement(name);
    }

    private static String text(int type) {
        return ResourceBundle.getBundle("i18n/ups").getString(ParallelAction.EVENTS[type]);
    }

    void perform(ParallelAction a) {
        String text = this + ": " + text(a.event);
        System.out.println("Parallel group " + text);
        try {
            switch (a.action) {
                case 1:
                    Runtime.getRuntime().exec(a.exec);
                    break;
                case 2:
                    new UpsMessage(text);
                    break;
                case 3:
                    UPSAgent.log("System shutdown.");
                    Shutdown.osShutdown();
                    break;
                default:
                    // 0 writes to the event log; so does 4 (e-mail): the agent's files hold no mail server
                    UPSAgent.log(text);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The group as ConfiGruppi lists it: its UPS names. */
    public String toString() {
        return riu.toString();
    }
}
