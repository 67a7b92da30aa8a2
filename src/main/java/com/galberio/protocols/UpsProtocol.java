/*
 * Abstract base for UPS communication protocols: subclasses implement the device queries and
 * commands, and this class turns status changes into notifications and optional external commands.
 * Each event hook calls the matching VirtualUps method on rvu and then execBatch with a JOB_
 * index. execBatch looks up a Batch.Command in the array given to setBatchCommand and runs it when
 * active. timeout counts tolerance down and reports a lost connection once it reaches zero. rvu
 * must be set before any hook runs, since every hook calls it.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;
import com.galberio.data.Gauge;
import com.galberio.graph.Batch;

public abstract class UpsProtocol implements Runnable {
  VirtualUps rvu;
  /**
   * tolerance holds the number of timeouts still allowed before a loss is reported; with both
   * fields at 0, the first timeout reports a loss.
   */
  public int toleranceMAX=0,tolerance=0;
  boolean isRunning=true,readyToSend=true,connected=true;
  Thread readThread;
  public abstract void getBasicInfo();
  public abstract void getGeneralInfo();
  public abstract void getCountdown();
  public abstract void setCountdown(int powoffsec, boolean keepActive);
  public abstract void setCountdownAndRestore(int start, int ripristino,boolean keepActive);
  public abstract void setBypass(char stato);
  public abstract void batteryTest(int type);
  public void testPanel(){}
  public void testGeneral(){}
  public abstract void getRemainingAutonomy();
  public abstract void getRemainingBattery();
  public abstract void setRestartAfterDelay(int delay);
  public abstract void start(VirtualUps vu);
  public abstract boolean isConnected();
  public abstract void updateTable();
  public abstract void getHistory(Gauge g);
  public abstract void getInfo(Gauge g);
  public abstract void writeString(int addr, String value);
  public abstract void writeNum(int addr, int value);
  public abstract void requestFullStatus();
  public void setRvu(VirtualUps vu){rvu=vu;}
  public void run() {
  }
  public abstract void stopRead();
  public void resetTolerance(){
    tolerance=toleranceMAX;
  }
  public void resetTimeout(){
    timeout=0;
    // readThread is not assigned here, so a subclass must set it before resetTimeout or suspend is
    // called.
    readThread.resume();
  }
  void suspend(){
    readThread.suspend();
  }
  int timeout=0;
  void timeout(){
    System.out.println("tolerance: "+tolerance);
    // Example: with toleranceMAX=2, the first two timeouts lower tolerance to 1 and then 0; the
    // third reports the loss, runs JOB_COMLOST and refills to 2.
    if(tolerance==0){
      rvu.connectionLost();
      this.execBatch(JOB_COMLOST);
      // Both branches set readyToSend so the next request can be sent after a timeout.
      readyToSend=true;
      tolerance=toleranceMAX;

    }
    else{
      tolerance--;
      readyToSend=true;
    }
  }
  void connected(){
    rvu.connectionResumed();
    this.execBatch(JOB_COMREST);
    connected=true;
  }
  void onBattery(){
    rvu.onBattery();
    this.execBatch(JOB_ONBATTERY);
  }
  void onLine(){
    rvu.onLine();
    this.execBatch(JOB_ONLINE);
  }
  void batteryDepleted(){
    rvu.batteryDepleted();
    this.execBatch(JOB_BATDEPLETED);
  }
  void batteryNormal(){
    rvu.batteryNormal();
    this.execBatch(JOB_BATNORMAL);
  }
  void upsOverload(){
    rvu.upsOverload();
    this.execBatch(JOB_OVERLOAD);
  }
  void upsNorload(){
    rvu.upsNorLoad();
    this.execBatch(JOB_LOADNORMAL);
  }
  void bypass(){
    rvu.bypass();
    this.execBatch(JOB_ONBYPASS);
  }
  void inverter(){
    rvu.inverter();
    this.execBatch(JOB_ONINVERTER);
  }

  /**
   * Indexed by the JOB_ constants; while null, no external commands run.
   */
  Batch.Command[] c;
  void execBatch(int task){
    if(c==null)return;
    // task must be a valid index into c, and that entry must be non-null.
    Batch.Command comm=c[task];
    if(comm.active){
      try {
        Runtime r=Runtime.getRuntime();
        // exec starts the process without waiting for it; any failure is only printed.
        r.exec(comm.exe);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  public void setBatchCommand(Batch.Command comm[]){
    c=comm;
  }
  /**
   * Each constant is an event's index into the command array.
   */
  public static final int JOB_COMLOST=0;
  public static final int JOB_COMREST=1;
  public static final int JOB_ONBATTERY=2;
  public static final int JOB_ONLINE=3;
  public static final int JOB_BATDEPLETED=4;
  public static final int JOB_BATNORMAL=5;
  public static final int JOB_OVERLOAD=6;
  public static final int JOB_LOADNORMAL=7;
  public static final int JOB_ONBYPASS=8;
  public static final int JOB_ONINVERTER=9;
}
