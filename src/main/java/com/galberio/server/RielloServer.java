/*
 * Callback contract for UPS state changes: each boolean method reports a condition turning on or
 * off, while onBattery and onLine signal a power-source switch and carry no flag.
 */
package com.galberio.server;

public interface RielloServer {
	
	public void upsOn(boolean status);
	public void onBattery();
	public void onLine();
	public void alarm(boolean status);
	public void batteryBad(boolean status);
	public void lowBattery(boolean status);
	public void depletedBattery(boolean status);
	public void overtemperature(boolean status);
	public void inputBad(boolean status);
	public void outputBad(boolean status);
	public void overLoad(boolean status);
	public void onBypass(boolean status);
	public void bypassBad(boolean status);
	public void commLost(boolean status);


}
