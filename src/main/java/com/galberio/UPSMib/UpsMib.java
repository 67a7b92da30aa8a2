/*
 * Maps SNMP variable names and dotted OIDs to each other through one fixed static table, and gives
 * the variable that follows each one. Each lookup scans varList from index 0 and returns the first
 * record whose name or OID equals the input, or the string "non trovato" when none does.
 * Successors come from each record's nextOid field, which holds a variable name. nextOid turns
 * that name back into an OID with getByName, while followingOid orders OIDs numerically with the
 * snmp4j OID type. The array is never reassigned or modified, so every method only reads shared
 * data.
 */
package com.galberio.UPSMib;

import java.io.Serializable;

public class UpsMib implements Serializable {

	/**
	 * Each record is name, OID, label, next name. Following next names from upsIdentManufacturer.0
	 * visits scalars in list order and table cells column by column (upsInputLineIndex.1, .2, .3,
	 * then upsInputFrequency.1), and the last record names the first, so the walk comes back to
	 * its start. Records labelled TA and EN name the first cell of their table, and no record
	 * names them, so that walk never reaches them. rupsBatteryVoltage.0, the one OID outside
	 * 1.3.6.1.2.1.33, sits between upsBatteryVoltage.0 and upsBatteryCurrent.0 in the walk, so
	 * walk order is not numeric OID order there.
	 */
	static OidRecord[] varList = new OidRecord[] {
			new OidRecord("upsIdentManufacturer.0", "1.3.6.1.2.1.33.1.1.1.0",
					"S", "upsIdentModel.0"),
			new OidRecord("upsIdentModel.0", "1.3.6.1.2.1.33.1.1.2.0", "S",
					"upsIdentUPSSoftwareVersion.0"),
			new OidRecord("upsIdentUPSSoftwareVersion.0",
					"1.3.6.1.2.1.33.1.1.3.0", "S",
					"upsIdentAgentSoftwareVersion.0"),
			new OidRecord("upsIdentAgentSoftwareVersion.0",
					"1.3.6.1.2.1.33.1.1.4.0", "S", "upsIdentName.0"),
			new OidRecord("upsIdentName.0", "1.3.6.1.2.1.33.1.1.5.0", "S",
					"upsIdentAttachedDevices.0"),
			new OidRecord("upsIdentAttachedDevices.0",
					"1.3.6.1.2.1.33.1.1.6.0", "S", "upsBatteryStatus.0"),
			new OidRecord("upsBatteryStatus.0", "1.3.6.1.2.1.33.1.2.1.0", "I",
					"upsSecondsOnBattery.0"),
			new OidRecord("upsSecondsOnBattery.0", "1.3.6.1.2.1.33.1.2.2.0",
					"I", "upsEstimatedMinutesRemaining.0"),
			new OidRecord("upsEstimatedMinutesRemaining.0",
					"1.3.6.1.2.1.33.1.2.3.0", "I",
					"upsEstimatedChargeRemaining.0"),
			new OidRecord("upsEstimatedChargeRemaining.0",
					"1.3.6.1.2.1.33.1.2.4.0", "I", "upsBatteryVoltage.0"),
			new OidRecord("upsBatteryVoltage.0", "1.3.6.1.2.1.33.1.2.5.0", "I",
					"rupsBatteryVoltage.0"),
			new OidRecord("rupsBatteryVoltage.0", "1.3.6.1.4.1.5491.10.1.1.11.0",
					"I", "upsBatteryCurrent.0"),
			new OidRecord("upsBatteryCurrent.0", "1.3.6.1.2.1.33.1.2.6.0", "I",
					"upsBatteryTemperature.0"),
			new OidRecord("upsBatteryTemperature.0", "1.3.6.1.2.1.33.1.2.7.0",
					"I", "upsInputLineBads.0"),
			new OidRecord("upsInputLineBads.0", "1.3.6.1.2.1.33.1.3.1.0", "C",
					"upsInputNumLines.0"),
			new OidRecord("upsInputNumLines.0", "1.3.6.1.2.1.33.1.3.2.0", "I",
					"upsInputLineIndex.1"),
			new OidRecord("upsInputTable", "1.3.6.1.2.1.33.1.3.3", "TA",
					"upsInputLineIndex.1"),
			new OidRecord("upsInputEntry", "1.3.6.1.2.1.33.1.3.3.1", "EN",
					"upsInputLineIndex.1"),
			new OidRecord("upsInputLineIndex.1", "1.3.6.1.2.1.33.1.3.3.1.1.1",
					"I", "upsInputLineIndex.2"),
			new OidRecord("upsInputFrequency.1", "1.3.6.1.2.1.33.1.3.3.1.2.1",
					"I", "upsInputFrequency.2"),
			new OidRecord("upsInputVoltage.1", "1.3.6.1.2.1.33.1.3.3.1.3.1",
					"I", "upsInputVoltage.2"),
			new OidRecord("upsInputCurrent.1", "1.3.6.1.2.1.33.1.3.3.1.4.1",
					"I", "upsInputCurrent.2"),
			new OidRecord("upsInputTruePower.1", "1.3.6.1.2.1.33.1.3.3.1.5.1",
					"I", "upsInputTruePower.2"),
			new OidRecord("upsInputLineIndex.2", "1.3.6.1.2.1.33.1.3.3.1.1.2",
					"I", "upsInputLineIndex.3"),
			new OidRecord("upsInputFrequency.2", "1.3.6.1.2.1.33.1.3.3.1.2.2",
					"I", "upsInputFrequency.3"),
			new OidRecord("upsInputVoltage.2", "1.3.6.1.2.1.33.1.3.3.1.3.2",
					"I", "upsInputVoltage.3"),
			new OidRecord("upsInputCurrent.2", "1.3.6.1.2.1.33.1.3.3.1.4.2",
					"I", "upsInputCurrent.3"),
			new OidRecord("upsInputTruePower.2", "1.3.6.1.2.1.33.1.3.3.1.5.2",
					"I", "upsInputTruePower.3"),
			new OidRecord("upsInputLineIndex.3", "1.3.6.1.2.1.33.1.3.3.1.1.3",
					"I", "upsInputFrequency.1"),
			new OidRecord("upsInputFrequency.3", "1.3.6.1.2.1.33.1.3.3.1.2.3",
					"I", "upsInputVoltage.1"),
			new OidRecord("upsInputVoltage.3", "1.3.6.1.2.1.33.1.3.3.1.3.3",
					"I", "upsInputCurrent.1"),
			new OidRecord("upsInputCurrent.3", "1.3.6.1.2.1.33.1.3.3.1.4.3",
					"I", "upsInputTruePower.1"),
			new OidRecord("upsInputTruePower.3", "1.3.6.1.2.1.33.1.3.3.1.5.3",
					"I", "upsOutputSource.0"),
			new OidRecord("upsOutputSource.0", "1.3.6.1.2.1.33.1.4.1.0", "I",
					"upsOutputFrequency.0"),
			new OidRecord("upsOutputFrequency.0", "1.3.6.1.2.1.33.1.4.2.0", "I",
					"upsOutputNumLines.0"),
			new OidRecord("upsOutputNumLines.0", "1.3.6.1.2.1.33.1.4.3.0", "I",
					"upsOutputLineIndex.1"),
			new OidRecord("upsOutputTable", "1.3.6.1.2.1.33.1.4.4", "TA",
					"upsOutputLineIndex.1"),
			new OidRecord("upsOutputEntry", "1.3.6.1.2.1.33.1.4.4.1", "EN",
					"upsOutputLineIndex.1"),
			new OidRecord("upsOutputLineIndex.1",
					"1.3.6.1.2.1.33.1.4.4.1.1.1", "I", "upsOutputLineIndex.2"),
			new OidRecord("upsOutputVoltage.1", "1.3.6.1.2.1.33.1.4.4.1.2.1",
					"I", "upsOutputVoltage.2"),
			new OidRecord("upsOutputCurrent.1", "1.3.6.1.2.1.33.1.4.4.1.3.1",
					"I", "upsOutputCurrent.2"),
			new OidRecord("upsOutputPower.1", "1.3.6.1.2.1.33.1.4.4.1.4.1",
					"I", "upsOutputPower.2"),
			new OidRecord("upsOutputPercentLoad.1",
					"1.3.6.1.2.1.33.1.4.4.1.5.1", "I", "upsOutputPercentLoad.2"),
			new OidRecord("upsOutputLineIndex.2",
					"1.3.6.1.2.1.33.1.4.4.1.1.2", "I", "upsOutputLineIndex.3"),
			new OidRecord("upsOutputVoltage.2", "1.3.6.1.2.1.33.1.4.4.1.2.2",
					"I", "upsOutputVoltage.3"),
			new OidRecord("upsOutputCurrent.2", "1.3.6.1.2.1.33.1.4.4.1.3.2",
					"I", "upsOutputCurrent.3"),
			new OidRecord("upsOutputPower.2", "1.3.6.1.2.1.33.1.4.4.1.4.2",
					"I", "upsOutputPower.3"),
			new OidRecord("upsOutputPercentLoad.2",
					"1.3.6.1.2.1.33.1.4.4.1.5.2", "I", "upsOutputPercentLoad.3"),
			new OidRecord("upsOutputLineIndex.3",
					"1.3.6.1.2.1.33.1.4.4.1.1.3", "I", "upsOutputVoltage.1"),
			new OidRecord("upsOutputVoltage.3", "1.3.6.1.2.1.33.1.4.4.1.2.3",
					"I", "upsOutputCurrent.1"),
			new OidRecord("upsOutputCurrent.3", "1.3.6.1.2.1.33.1.4.4.1.3.3",
					"I", "upsOutputPower.1"),
			new OidRecord("upsOutputPower.3", "1.3.6.1.2.1.33.1.4.4.1.4.3",
					"I", "upsOutputPercentLoad.1"),
			new OidRecord("upsOutputPercentLoad.3",
					"1.3.6.1.2.1.33.1.4.4.1.5.3", "I", "upsBypassFrequency.0"),
			new OidRecord("upsBypassFrequency.0", "1.3.6.1.2.1.33.1.5.1.0",
					"I", "upsBypassNumLines.0"),
			new OidRecord("upsBypassNumLines.0", "1.3.6.1.2.1.33.1.5.2.0", "I",
					"upsBypassLineIndex.1"),
			new OidRecord("upsBypassTable", "1.3.6.1.2.1.33.1.5.3", "TA",
					"upsBypassLineIndex.1"),
			new OidRecord("upsBypassEntry", "1.3.6.1.2.1.33.1.5.3.1", "EN",
					"upsBypassLineIndex.1"),
			new OidRecord("upsBypassLineIndex.1",
					"1.3.6.1.2.1.33.1.5.3.1.1.1", "I", "upsBypassLineIndex.2"),
			new OidRecord("upsBypassVoltage.1", "1.3.6.1.2.1.33.1.5.3.1.2.1",
					"I", "upsBypassVoltage.2"),
			new OidRecord("upsBypassCurrent.1", "1.3.6.1.2.1.33.1.5.3.1.3.1",
					"I", "upsBypassCurrent.2"),
			new OidRecord("upsBypassPower.1", "1.3.6.1.2.1.33.1.5.3.1.4.1",
					"I", "upsBypassPower.2"),
			new OidRecord("upsBypassLineIndex.2",
					"1.3.6.1.2.1.33.1.5.3.1.1.2", "I", "upsBypassLineIndex.3"),
			new OidRecord("upsBypassVoltage.2", "1.3.6.1.2.1.33.1.5.3.1.2.2",
					"I", "upsBypassVoltage.3"),
			new OidRecord("upsBypassCurrent.2", "1.3.6.1.2.1.33.1.5.3.1.3.2",
					"I", "upsBypassCurrent.3"),
			new OidRecord("upsBypassPower.2", "1.3.6.1.2.1.33.1.5.3.1.4.2",
					"I", "upsBypassPower.3"),
			new OidRecord("upsBypassLineIndex.3",
					"1.3.6.1.2.1.33.1.5.3.1.1.3", "I", "upsBypassVoltage.1"),
			new OidRecord("upsBypassVoltage.3", "1.3.6.1.2.1.33.1.5.3.1.2.3",
					"I", "upsBypassCurrent.1"),
			new OidRecord("upsBypassCurrent.3", "1.3.6.1.2.1.33.1.5.3.1.3.3",
					"I", "upsBypassPower.1"),
			new OidRecord("upsBypassPower.3", "1.3.6.1.2.1.33.1.5.3.1.4.3", "I",
					"upsAlarmsPresent.0"),
			new OidRecord("upsAlarmsPresent.0", "1.3.6.1.2.1.33.1.6.1.0", "G",
					"upsAlarmId.0"),
			new OidRecord("upsAlarmTable", "1.3.6.1.2.1.33.1.6.2", "TA",
					"upsAlarmId.0"),
			new OidRecord("upsAlarmEntry", "1.3.6.1.2.1.33.1.6.2.1", "EN",
					"upsAlarmId.0"),
			new OidRecord("upsAlarmId.0", "1.3.6.1.2.1.33.1.6.2.1.1.0", "I",
					"upsAlarmId.1"),
			new OidRecord("upsAlarmDescr.0", "1.3.6.1.2.1.33.1.6.2.1.2.0",
					"OI", "upsAlarmDescr.1"),
			new OidRecord("upsAlarmTime.0", "1.3.6.1.2.1.33.1.6.2.1.3.0", "I",
					"upsAlarmTime.1"),
			new OidRecord("upsAlarmId.1", "1.3.6.1.2.1.33.1.6.2.1.1.1", "I",
					"upsAlarmId.2"),
			new OidRecord("upsAlarmDescr.1", "1.3.6.1.2.1.33.1.6.2.1.2.1",
					"OI", "upsAlarmDescr.2"),
			new OidRecord("upsAlarmTime.1", "1.3.6.1.2.1.33.1.6.2.1.3.1", "I",
					"upsAlarmTime.2"),
			new OidRecord("upsAlarmId.2", "1.3.6.1.2.1.33.1.6.2.1.1.2", "I",
					"upsAlarmId.3"),
			new OidRecord("upsAlarmDescr.2", "1.3.6.1.2.1.33.1.6.2.1.2.2",
					"OI", "upsAlarmDescr.3"),
			new OidRecord("upsAlarmTime.2", "1.3.6.1.2.1.33.1.6.2.1.3.2", "I",
					"upsAlarmTime.3"),
			new OidRecord("upsAlarmId.3", "1.3.6.1.2.1.33.1.6.2.1.1.3", "I",
					"upsAlarmId.4"),
			new OidRecord("upsAlarmDescr.3", "1.3.6.1.2.1.33.1.6.2.1.2.3",
					"OI", "upsAlarmDescr.4"),
			new OidRecord("upsAlarmTime.3", "1.3.6.1.2.1.33.1.6.2.1.3.3", "I",
					"upsAlarmTime.4"),
			new OidRecord("upsAlarmId.4", "1.3.6.1.2.1.33.1.6.2.1.1.4", "I",
					"upsAlarmId.5"),
			new OidRecord("upsAlarmDescr.4", "1.3.6.1.2.1.33.1.6.2.1.2.4",
					"OI", "upsAlarmDescr.5"),
			new OidRecord("upsAlarmTime.4", "1.3.6.1.2.1.33.1.6.2.1.3.4", "I",
					"upsAlarmTime.5"),
			new OidRecord("upsAlarmId.5", "1.3.6.1.2.1.33.1.6.2.1.1.5", "I",
					"upsAlarmId.6"),
			new OidRecord("upsAlarmDescr.5", "1.3.6.1.2.1.33.1.6.2.1.2.5",
					"OI", "upsAlarmDescr.6"),
			new OidRecord("upsAlarmTime.5", "1.3.6.1.2.1.33.1.6.2.1.3.5", "I",
					"upsAlarmTime.6"),
			new OidRecord("upsAlarmId.6", "1.3.6.1.2.1.33.1.6.2.1.1.6", "I",
					"upsAlarmId.7"),
			new OidRecord("upsAlarmDescr.6", "1.3.6.1.2.1.33.1.6.2.1.2.6",
					"OI", "upsAlarmDescr.7"),
			new OidRecord("upsAlarmTime.6", "1.3.6.1.2.1.33.1.6.2.1.3.6", "I",
					"upsAlarmTime.7"),
			new OidRecord("upsAlarmId.7", "1.3.6.1.2.1.33.1.6.2.1.1.7", "I",
					"upsAlarmId.8"),
			new OidRecord("upsAlarmDescr.7", "1.3.6.1.2.1.33.1.6.2.1.2.7",
					"OI", "upsAlarmDescr.8"),
			new OidRecord("upsAlarmTime.7", "1.3.6.1.2.1.33.1.6.2.1.3.7", "I",
					"upsAlarmTime.8"),
			new OidRecord("upsAlarmId.8", "1.3.6.1.2.1.33.1.6.2.1.1.8", "I",
					"upsAlarmId.9"),
			new OidRecord("upsAlarmDescr.8", "1.3.6.1.2.1.33.1.6.2.1.2.8",
					"OI", "upsAlarmDescr.9"),
			new OidRecord("upsAlarmTime.8", "1.3.6.1.2.1.33.1.6.2.1.3.8", "I",
					"upsAlarmTime.9"),
			new OidRecord("upsAlarmId.9", "1.3.6.1.2.1.33.1.6.2.1.1.9", "I",
					"upsAlarmId.10"),
			new OidRecord("upsAlarmDescr.9", "1.3.6.1.2.1.33.1.6.2.1.2.9",
					"OI", "upsAlarmDescr.10"),
			new OidRecord("upsAlarmTime.9", "1.3.6.1.2.1.33.1.6.2.1.3.9", "I",
					"upsAlarmTime.10"),
			new OidRecord("upsAlarmId.10", "1.3.6.1.2.1.33.1.6.2.1.1.10", "I",
					"upsAlarmDescr.0"),
			new OidRecord("upsAlarmDescr.10", "1.3.6.1.2.1.33.1.6.2.1.2.10",
					"OI", "upsAlarmTime.1"),
			new OidRecord("upsAlarmTime.10", "1.3.6.1.2.1.33.1.6.2.1.3.10", "I",
					"upsShutdownType.0"),
			new OidRecord("upsShutdownType.0", "1.3.6.1.2.1.33.1.8.1.0", "I",
					"upsShutdownAfterDelay.0"),
			new OidRecord("upsShutdownAfterDelay.0", "1.3.6.1.2.1.33.1.8.2.0",
					"I", "upsStartupAfterDelay.0"),
			new OidRecord("upsStartupAfterDelay.0", "1.3.6.1.2.1.33.1.8.3.0",
					"I", "upsRebootWithDuration.0"),
			new OidRecord("upsRebootWithDuration.0", "1.3.6.1.2.1.33.1.8.4.0",
					"I", "upsAutoRestart.0"),
			new OidRecord("upsAutoRestart.0", "1.3.6.1.2.1.33.1.8.5.0", "I",
					"upsConfigInputVoltage.0"),
			new OidRecord("upsConfigInputVoltage.0", "1.3.6.1.2.1.33.1.9.1.0",
					"I", "upsConfigInputFreq.0"),
			new OidRecord("upsConfigInputFreq.0", "1.3.6.1.2.1.33.1.9.2.0", "I",
					"upsConfigOutputVoltage.0"),
			new OidRecord("upsConfigOutputVoltage.0",
					"1.3.6.1.2.1.33.1.9.3.0", "I", "upsConfigOutputFreq.0"),
			new OidRecord("upsConfigOutputFreq.0", "1.3.6.1.2.1.33.1.9.4.0",
					"I", "upsConfigOutputVA.0"),
			new OidRecord("upsConfigOutputVA.0", "1.3.6.1.2.1.33.1.9.5.0", "I",
					"upsConfigOutputPower.0"),
			new OidRecord("upsConfigOutputPower.0", "1.3.6.1.2.1.33.1.9.6.0",
					"I", "upsConfigLowBattTime.0"),
			new OidRecord("upsConfigLowBattTime.0", "1.3.6.1.2.1.33.1.9.7.0",
					"I", "upsConfigAudibleStatus.0"),
			new OidRecord("upsConfigAudibleStatus.0",
					"1.3.6.1.2.1.33.1.9.8.0", "I",
					"upsConfigLowVoltageTransferPoint.0"),
			new OidRecord("upsConfigLowVoltageTransferPoint.0",
					"1.3.6.1.2.1.33.1.9.9.0", "I",
					"upsConfigHighVoltageTransferPoint.0"),
			new OidRecord("upsConfigHighVoltageTransferPoint.0",
					"1.3.6.1.2.1.33.1.9.10.0", "I", "upsIdentManufacturer.0"), };

	/**
	 * This is the reverse of getByName: a linear scan that returns the name of the first record
	 * whose OID matches the input exactly as a string. A form with a leading dot such as
	 * ".1.3.6.1.2.1.33.1.1.1.0" finds nothing, and a null input also ends in "non trovato" because
	 * String.equals(null) is false.
	 */
	public static String getByOid(String oidInput) {
		for (int i = 0; i < varList.length; i++) {
			if (varList[i].oid.equals(oidInput))
				return varList[i].name;
		}
		// The miss value is an ordinary string, so callers must compare against it; passing it on
		// to another lookup here just misses again.
		return "non trovato";
	}

	/**
	 * Returns the OID of the first record with this exact, case-sensitive name, e.g.
	 * "upsBatteryStatus.0" gives "1.3.6.1.2.1.33.1.2.1.0". nextOid relies on it to turn a stored
	 * next name into an OID.
	 */
	public static String getByName(String nameInput) {
		for (int i = 0; i < varList.length; i++) {
			if (varList[i].name.equals(nameInput))
				return varList[i].oid;
		}
		return "non trovato";
	}

	/**
	 * Same scan as getByOid but returns the record's label, e.g. "S" for 1.3.6.1.2.1.33.1.1.1.0
	 * and "TA" for 1.3.6.1.2.1.33.1.3.3.
	 */
	public static String getLabel(String oidInput) {
		for (int i = 0; i < varList.length; i++) {
			if (varList[i].oid.equals(oidInput))
				return varList[i].label;
		}
		return "non trovato";
	}

	/**
	 * This is keyed by name and returns a name, not an OID: nextName("upsInputLineIndex.3") gives
	 * "upsInputFrequency.1", and the last record's name gives the first record's name.
	 */
	public static String nextName(String name) {
		for (int i = 0; i < varList.length; i++) {
			if (varList[i].name.equals(name))
				return varList[i].nextOid;
		}
		return "non trovato";
	}

	/**
	 * Does two lookups: it finds the record by OID, then resolves its next name with getByName.
	 * Example: 1.3.6.1.2.1.33.1.2.5.0 is upsBatteryVoltage.0, whose next name rupsBatteryVoltage.0
	 * resolves to 1.3.6.1.4.1.5491.10.1.1.11.0. A TA or EN OID gives the first cell of its table,
	 * e.g. 1.3.6.1.2.1.33.1.3.3 gives 1.3.6.1.2.1.33.1.3.3.1.1.1. An OID with no record gives "non
	 * trovato", and followingOid handles that case.
	 */
	public static String nextOid(String oid) {
		for (int i = 0; i < varList.length; i++) {
			if (varList[i].oid.equals(oid))
				return getByName(varList[i].nextOid);
		}
		return "non trovato";
	}
	
	
	// for an OID the list doesn't hold: the smallest OID of a value that follows it,
	// or, past the last, the first OID, as nextOid goes on from the last to the first
	public static String followingOid(String oidInput) {
		// Both sides are parsed into snmp4j OID objects so comparison goes arc by arc as numbers:
		// 1.3.6.1.2.1.33.1.9.10.0 sorts after 1.3.6.1.2.1.33.1.9.9.0, an order that plain string
		// comparison would reverse.
		org.snmp4j.smi.OID o = new org.snmp4j.smi.OID(oidInput), next = null;
		// A single pass keeps the smallest OID strictly greater than the input, so array order
		// does not affect the result. An input equal to a listed OID is passed over by the strict
		// test and yields the next greater listed OID.
		for (int i = 0; i < varList.length; i++) {
			org.snmp4j.smi.OID x = new org.snmp4j.smi.OID(varList[i].oid);
			// TA and EN OIDs are prefixes of their table cells, so without this test input
			// 1.3.6.1.2.1.33.1.3.2.0 would yield the table OID 1.3.6.1.2.1.33.1.3.3 rather than
			// the cell 1.3.6.1.2.1.33.1.3.3.1.1.1.
			if (!varList[i].label.equals("TA") && !varList[i].label.equals("EN")
					&& x.compareTo(o) > 0 && (next == null || x.compareTo(next) < 0))
				next = x;
		}
		// Example of the wrap: 1.3.6.1.4.1.5491.10.1.1.12 is greater than every listed OID (12
		// beats 11 against rupsBatteryVoltage.0), so the result is 1.3.6.1.2.1.33.1.1.1.0.
		return next == null ? varList[0].oid : next.toString();
	}

	/**
	 * Returns "upsIdentManufacturer.0", the record that the last record's next name points back
	 * to.
	 */
	public static String getFirstName(){
		return varList[0].name;
		}
	
	/**
	 * Returns "upsConfigHighVoltageTransferPoint.0". A caller can stop a walk on reaching this
	 * name, since its successor is the name getFirstName returns.
	 */
	public static String getLastName(){
		return varList[varList.length-1].name;
		}

}
