package com.galberio.nsio;

/**
 * Events of the communication with a device, raised by the serial protocols.
 */
public interface CommStatus {
    public void upsOverload();
    public void upsNorload();
    public void onBattery();
    public void onLine();
    public void batteryDepleted();
    public void batteryNormal();
    public void commLost();
    public void commResumed();
    public void bypass();
    public void inverter();
}
