/*
 * Runs forever on its own thread, checking the clock once a second. When the hour and minute match
 * the static hours and minutes, it asks UPSnmp.ah to send the email report for the stored ui.
 * Because the schedule is static, every instance shares it.
 */
package com.galberio.email;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class EmailReport
 */
public class EmailReport implements Runnable{

        /**
         * hours
         */
        public static int hours;
        /**
         * minutes
         */
        public static int minutes;
        
	ManagerUI ui;


        /**
         * Config and EmailReport through ui
         * @param ui ui object
         */
        public EmailReport(ManagerUI ui){
            this.ui = ui;
        }

        
    public void run() {
        while(true){
        try {
            Thread.sleep(1000);
            GregorianCalendar d=new GregorianCalendar();   
            if (d.get(Calendar.HOUR_OF_DAY)==hours){
                if (d.get(Calendar.MINUTE)==minutes){
                        UPSnmp.ah.sendEmailReport(ui);
                        // Sleeping a full minute moves past the matching minute, so one scheduled
                        // time sends only one report.
                        Thread.sleep(60000);
                }
            }
        } catch (Exception ex) {
            // The exception is logged and the loop keeps running.
            Logger.getLogger(EmailReport.class.getName()).log(Level.SEVERE, null, ex);
        }            
        }
    }
}
