/*
 * Declares callbacks to query readiness and report running, with an int, or idle.
 */
package com.galberio.SNMP;

/*
 * Interface IdleSnmpListener
 *
 */
public interface IdleSnmpListener {
    
    /**
     * @return boolean
     */
    public boolean notReady();
    public void nowRunning(int function);
    
    public void nowIdle();
    
}
