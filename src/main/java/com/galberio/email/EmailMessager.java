package com.galberio.email;

import java.io.BufferedReader;
import java.io.PrintWriter;

public class EmailMessager{

	boolean debug_Active = false;
	boolean debug_TrapAlarms = false;
	private PrintWriter streamOut;
	private BufferedReader dis;
	private Thread t;
        static ExtendedMAPI ex;

        /**
         * Email exchange method
         * @param mitt from
         * @param dest to
         * @param subject subject
         * @param msg msg
         */
    public void sendEmail(String mitt, String dest, String subject, String msg){
        if (ex==null){
            ex = new ExtendedMAPI();
            ex.initMAPI();
        }
        ex.sendMail(mitt,dest,subject,msg);
    }    
        
	/*
	emailProtocol (0=smtp, 1=smtpauth, 2=ExtendedMAPI, 3=smtp-ssl, 4=smtp-tls)
	emailPort (default 25)
 	smtp (smtp host)
	mitt (from)
	dest (to)
	subject (subject)
 	msg (message)
	username (auth user)
	password (auth password)
	*/
	public void sendEmail(int emailprotocol, String emailPort, String smtp, String mitt, String dest, String subject, String msg, String username, String password){

		if(smtp.length()==0) return;
		
		if(t!=null){
			while(t.isAlive()){
				try{
					Thread.sleep(500);
				}
				catch(InterruptedException e){
					if(debug_Active) System.out.println("Thread EmailMessager error #2: "+e.getMessage());
				}
				if(debug_Active) System.out.println("Thread EmailMessager busy #2....");
			}
		}

		if(debug_TrapAlarms) System.out.println("@#@# sendEmail(): invio email a..."+"'"+dest+"'");
		t = new Thread(new EmailMessagerSender(emailprotocol, emailPort, smtp, mitt, dest, subject, msg, username, password));
		t.start();
	}
}
