/*
 * Keeps a tab-separated event log in event.log under ConfigFile.defPath and can mirror every line
 * to an EventLogView2. Construction reads the old file, reopens it truncated and writes the old
 * bytes back, so new lines are appended after them; it then logs a start line. close logs a line
 * before closing, and clear restarts the file empty with one line.
 */
package com.galberio.util;

import com.galberio.graph.EventLogView2;
import com.lanrotor.util.ConfigFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class EventLog {
	FileOutputStream out;
	String device;
	DateFormat dateFormatter=DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM);
	EventLogView2 view;

	public EventLog(String device) {
		String FILENAME=ConfigFile.defPath+"event.log";
		this.device=device;
		byte[] s=loadPreviousLog();
		try {
			out=new FileOutputStream(FILENAME);
			out.write(s);
		} catch (Exception ex) { ex.printStackTrace(); }
		log(true ," "," ","Event log started");
	}

	public EventLog(String device,EventLogView2 view) {
		String FILENAME=ConfigFile.defPath+"event.log";
		this.view=view;
		this.device=device;
		byte[] s=loadPreviousLog();
		try {
			out=new FileOutputStream(FILENAME);
			out.write(s);
		} catch (Exception ex) { ex.printStackTrace(); }
		log(true ," "," ","Event log started");
	}

	private void setDevice(String device) {this.device=device;}

	private String getDevice() {return device;}

	private void log(boolean begin,String gravity,String msg) {
		// The fields are '+' or '-', gravity, date-time, device and message; a char plus a String
		// concatenates as text.
		String s=(begin?'+':'-')+"\t"+gravity+"\t"+dateFormatter.format(new Date())+"\t"+device+"\t"+msg+"\n";
		try { out.write(s.getBytes()); }
		catch (Exception ex) { ex.printStackTrace(); }
		if (view!=null) view.log(s);
	}

	/**
	 * Swaps the given device into the field for this one line and restores the previous one
	 * afterwards.
	 */
	public void log(boolean begin,String gravity,String device,String msg) {
		String temp=getDevice();
		setDevice(device);
		log(begin,gravity,msg);
		setDevice(temp);
	}

	public void close() {
		log(true ," "," ","Event log stopped");
		try {out.close();}catch (Exception ex) {ex.printStackTrace();}
	}

	public void clear() {
		try {
			out.close();
			out=new FileOutputStream(ConfigFile.defPath+"event.log");
			log(true ," "," ","Event log cleared");
		} catch (IOException ex) {ex.printStackTrace();}
	}

	private byte[] loadPreviousLog() {
		// A missing file prints a trace and yields an empty array, so the log starts empty.
		try {
			FileInputStream in=new FileInputStream(ConfigFile.defPath+"event.log");
			byte[] b=new byte[in.available()];
			in.read(b);
			return b;
		} catch (Exception ex) {ex.printStackTrace();}
		return new byte[0];
	}

}
