/*
 * Samples a VirtualUps's readings on a dedicated thread and writes each sample as a timestamped,
 * tab-separated line to a per-UPS log file, trimming the file when it grows long. The constructor
 * converts its settings, opens the file and starts the thread. The loop then sleeps, logs and
 * checks the size. Polling time and size limits are static fields, so every instance shares the
 * values set by the latest constructor call.
 */
package com.galberio.util;

import com.galberio.VirtualUps;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class DataLog implements Runnable{
	Thread currentThread;
	FileOutputStream out;
	FileInputStream in;
	int counterSize;
	VirtualUps rvu;
	static int pollingTime;
	static int minSize;
	static int maxSize;
    String filename;

    public DataLog(VirtualUps rvu, int pollingTime, int minSize, int maxSize, int numUps) {
    	this.rvu=rvu;
    	DataLog.pollingTime=pollingTime*1000;
    	// Sizes arrive in hours and become line counts using the polling seconds, e.g. 2 hours at
    	// 60 s gives 2*3600/60 = 120 lines.
    	DataLog.minSize=minSize*3600/pollingTime;
    	DataLog.maxSize=maxSize*3600/pollingTime;
        filename="data"+numUps+".log";
    	try {
    		// Opening without append mode truncates any earlier log with this name.
    		out=new FileOutputStream(filename);
    	} catch (Exception ex) { ex.printStackTrace(); }
    	currentThread=new Thread(this);
    	currentThread.start();
    }

    public void run(){
    	while(true) {
    		try { currentThread.sleep(pollingTime); } catch (Exception ex) { ex.printStackTrace(); }
    		//     test,   vIn1,             vIn2,             vIn3,             vBat,              EstIncarica,       EstTempo,                  vOut1,             vOut2,             vOut3,
    		this.log(rvu.TESTNUMBER,

                        rvu.INPUTVOLTAGE, rvu.INPUTVOLTAGE2, rvu.INPUTVOLTAGE3,
    		                              rvu.BATTERYVOLTAGE, rvu.BATTERYESTCHARG,rvu.BATTERYESTTIME/60,
    		                              rvu.OUTPUTVOLTAGE,  rvu.OUTPUTVOLTAGE2, rvu.OUTPUTVOLTAGE3 );
    		checkSize();
    	}
    }

    void log(String ups,int inputVoltage,int inputVoltage2,int inputVoltage3,float batteryVoltage,int batteryEstCharge,int batteryEstTime,int outputVoltage,int outputVoltage2, int outputVoltage3) {
    	DateFormat dateFormatter=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM);
    	String s=dateFormatter.format(new Date())+"	"+ups+"	"+inputVoltage+"	"+inputVoltage2+"	"+inputVoltage3+"	"+batteryVoltage+"	"+batteryEstCharge+"	"+batteryEstTime+"	"+outputVoltage+"	"+outputVoltage2+"	"+outputVoltage3+"\n";
    	try { out.write(s.getBytes()); } catch (Exception exc) { exc.printStackTrace(); }
    }

    void checkSize() {
    	counterSize++;
    	// counterSize counts lines written since start or the last trim, not lines read from the
    	// file.
    	if (counterSize>=maxSize) reduce();
    }

    void reduce() {
    	byte[] b=new byte[0];
    	try {
    		in=new FileInputStream(filename);
    		byte[] all=new byte[(int)in.getChannel().size()];
    		int n=0, r;
    		while (n<all.length && (r=in.read(all,n,all.length-n))>0) n+=r;
    		int start=0, lines=0;
    		// Walking back from the end, the (minSize+1)-th newline ends the line before the kept
    		// tail, so the last minSize lines survive; with fewer newlines start stays 0 and
    		// everything is kept.
    		for (int i=n-1;i>=0;i--) if (all[i]=='\n' && ++lines>minSize) { start=i+1; break; }
    		b=Arrays.copyOfRange(all,start,n);
    		in.close();
    		out.close();
    			out=new FileOutputStream(filename);
    		out.write(b);
    	}catch (Exception ex) { ex.printStackTrace(); }
    	System.out.println(new String(b));
    	// Matches the lines kept, so the next trim comes after maxSize-minSize more samples.
    	counterSize=minSize;
    }

    public void close(){try{out.close();}catch (Exception ex) {ex.printStackTrace();}}

}
