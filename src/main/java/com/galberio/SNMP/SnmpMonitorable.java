/*
 * Holds one SNMP-monitored target: its tree node, connection and credential fields copied from
 * that node at construction, and flags tracking walk progress. setCurrent swaps only the node, so
 * the copied fields keep their original values.
 */
package com.galberio.SNMP;

import Venus.manager.SnmpTreeNode;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class SnmpMonitorable implements Serializable {
	public SnmpTreeNode node;
	public String ip;
	int port;
	String protocolVersion = "";
	public String username = "";
	String authType = "";
	String authPassword = "";
	String privType = "";
	String privPassword = "";
	String engineID = "";
	String contextName = "";
	public boolean doWalk = false;
	boolean alarmMonitoring = false;
	public boolean walkingTo100 = false;
	public boolean[] arrayAlarmsCurrent = new boolean[25];

	public SnmpMonitorable(SnmpTreeNode node) {
		this.node = node;
		ip = node.ip;
		port = node.port;
		protocolVersion = node.snmpProtocol;
		username = node.snmpUsername;
		authType = node.snmpAuthType;
		authPassword = node.snmpAuthPassword;
		privType = node.snmpPrivType;
		privPassword = node.snmpPrivPassword;
		engineID = node.snmpContextEngineID;
		contextName = node.snmpContextName;
	}

	public void setTimestamp(Date date) {
		this.node.timestamp = date;
	}

	public void setCurrent(SnmpTreeNode node) {
		this.node = node;
	}

	public SnmpTreeNode getCurrent() {
		return this.node;
	}

	/**
	 * This overloads rather than overrides Object.equals; two entries match when their nodes' ip
	 * strings are equal or both null.
	 */
	public boolean equals(SnmpMonitorable node) {
		if (Objects.equals(this.node.ip, node.node.ip))
			return true;
		else
			return false;
	}

	public void percent(int percent) {
		// Until a walk is under way or the node has been visited, progress is reported as 0; for
		// example, percent(40) with both flags false sends 0.
		if (walkingTo100 == false && node.visited == false) {
			percent = 0;
		}
		this.node.percent(percent);

		// Reaching 100 during a walk, with alarm monitoring off, marks the node visited, so later
		// values pass through unchanged.
		if (percent == 100 && alarmMonitoring == false && walkingTo100) {
			node.visited = true;
			walkingTo100 = false;
		}
	}
}
