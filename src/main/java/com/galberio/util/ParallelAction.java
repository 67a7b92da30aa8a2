package com.galberio.util;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * An action of a parallel group, as graph.ParAct edits it: when the event
 * holds for as many UPSes of the group as the priority asks, the action is
 * performed after the delay.
 */
public class ParallelAction implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Priorities that are not a number of UPSes. */
    static final int ALL = 0xFE, ANY = 0xFF;

    /** Keys of the events in i18n/ups, in the order of VirtualUps' event types (ParAct's event combo). */
    static final String[] EVENTS = {"compersa", "comrip", "upsbat", "online", "batdep", "batnor", "upsover", "upsload", "bypass", "inverter"};
    /** Keys of the actions in i18n/ups, in the order of ParAct's action combo. */
    static final String[] ACTIONS = {"registra", "Execute", "Message", "shutdown", "email"};

    public int event;
    public int priority;
    public int action;
    public int delay;
    /** Where a message goes: ParAct's local / transmit choice. */
    public int mode;
    public String exec;

    public ParallelAction(int event, int priority, int action, int delay, int mode, String exec) {
        this.event = event;
        this.priority = priority;
        this.action = action;
        this.delay = delay;
        this.mode = mode;
        this.exec = exec;
    }

    /** True when the event holds for enough of the group's members. */
    boolean holds(int count, int members) {
        if (priority == ANY)
            return count > 0;
        if (priority == ALL)
            return count == members;
        return count >= priority;
    }

    /** The line shown in the action list of ConfiGruppi. */
    public String toString() {
        ResourceBundle loc = ResourceBundle.getBundle("i18n/ups");
        ResourceBundle par = ResourceBundle.getBundle("i18n/UPSAgentBundle");
        String who;
        if (priority == ANY)
            who = par.getString("ParAct.jRadioButton3.text");
        else if (priority == ALL)
            who = par.getString("ParAct.jRadioButton2.text");
        else
            who = par.getString("ParAct.jRadioButton1.text") + " " + priority;
        return loc.getString(EVENTS[event]) + " (" + who + ") - " + loc.getString(ACTIONS[action])
                + (action == 1 ? " " + exec : "") + " - " + delay + " " + par.getString("ParAct.jLabel5.text");
    }
}
