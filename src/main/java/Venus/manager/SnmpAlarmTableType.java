/*
 * A plain holder for one alarm row: its time, network address and description, stored as given.
 */
package Venus.manager;

public class SnmpAlarmTableType extends Object {
	
	String eventTime;
	String ipAddress;
	String eventDescription;
	
	public SnmpAlarmTableType(String inEventTime, String inIpAddress, String inEventDescription) {
		eventTime = inEventTime;
		ipAddress = inIpAddress;
		eventDescription = inEventDescription;
		
	}
	
}
