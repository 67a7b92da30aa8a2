/*
 * Sends one plain-text email on its own thread. The constructors capture the server, the
 * addresses, the text, the credentials, a protocol code and a port, and run() does all the work.
 * run() maps the protocol code to a method name and drops the message with a log entry when the
 * recipient fails validation. It then builds JavaMail properties and a Session, adding
 * authentication, STARTTLS or an SSL socket factory according to that name. Outcomes are reported
 * only through UPSnmp messages; nothing is returned to the caller.
 */
package com.galberio.email;

import Venus.UPSnmp;

import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;

public class EmailMessagerSender implements Runnable{

	boolean debug_Active = false;
	boolean debug_TrapAlarms = false;

	private String mitt;
	private String dest;
	private String subject;
	private String msg;
	private String smtp;
	public String username;
	public String password;
	public int emailProtocol;
	public String emailPort;

	/**
	 * This short form fixes plain SMTP on port 25 with empty credentials, so run() takes the
	 * unauthenticated path.
	 */
	public EmailMessagerSender(String smtp, String mitt, String dest, String subject, String msg){
		this.smtp = smtp;
		this.mitt = mitt;
		this.dest = dest;
		this.subject = subject;
		this.msg = msg;
		this.username = "";
		this.password = "";
		this.emailProtocol = 0;
		this.emailPort = "25";
	}

	public EmailMessagerSender(int emailprotocol, String emailPort, String smtp, String mitt, String dest, String subject, String msg, String username, String password){
		this.smtp = smtp;
		this.mitt = mitt;
		this.dest = dest;
		this.subject = subject;
		this.msg = msg;
		this.username = username;
		this.password = password;
		this.emailProtocol = emailprotocol;
		this.emailPort = emailPort;

		if(debug_Active) System.out.println("this.emailProtocol: "+this.emailProtocol);
		if(debug_Active) System.out.println("this.emailPort: "+this.emailPort);
	}

	/**
	 * The address is valid only if it parses and passes InternetAddress.validate(); an
	 * AddressException from either step yields false.
	 */
	public boolean isValidEmailAddress(String email) {
		boolean result = true;
		try {
			InternetAddress emailAddr = new InternetAddress(email);
			emailAddr.validate();
		} catch (AddressException ex) {
			result = false;
		}
		return result;
	}

	public void run(){
		UPSnmp.messageInfo("Local", "Starting to send email... '"+dest+"'. / Starting...");
		String from = mitt;
		String to = dest;
		String host = smtp;
		String port = emailPort;
		String mailusername = username;
		String mailpassword = password;
		String mailSubject = subject;
		String mailText = msg;
		String smtpMethod = "SMTP";

		// Codes 0 to 4 map to names, and any other code keeps the default "SMTP". Code 2
		// ("Extended MAPI") matches none of the later checks, so here it also goes out as
		// unauthenticated SMTP.
		if (emailProtocol == 0){
			smtpMethod = "SMTP";
		}
		else if (emailProtocol == 1){
			smtpMethod = "SMTP-AUTH";
		}
		else if (emailProtocol == 2){
			smtpMethod = "Extended MAPI";
		}
		else if (emailProtocol == 3){
			smtpMethod = "SMTP-SSL";
		}
		else if (emailProtocol == 4){
			smtpMethod = "SMTP-TLS";
		}

		if(debug_Active) System.out.println("port: " + port);
		if(debug_Active) System.out.println("smtpMethod: " + smtpMethod);

		// An invalid or empty recipient ends the run before any connection is made; the log only
		// distinguishes the empty case from a malformed address.
		if (!isValidEmailAddress(to)){
			if (to.length() == 0){
				UPSnmp.messageInfo("Local", "Ignore sending email to empty recipient / Subject: '" + subject + "' / Sent.");
			}
			else{
				UPSnmp.messageInfo("Local", "Ignore sending email to wrong recipient '" + to + "' / Subject: '" + subject + "' / Sent.");
			}
			return;
		}

		Properties prop = new Properties();

		// JavaMail reads these values as milliseconds: 3 s per socket read and 5 s to connect, so
		// an unreachable server ends the attempt after bounded waits.
		prop.put("mail.smtp.timeout", "3000");
		prop.put("mail.smtp.connectiontimeout", "5000");
		prop.put("mail.smtp.host", host);
		prop.put("mail.smtp.port", port);
                

		if(debug_Active) System.out.println("mail.smtp.port: " + port);

		// SMTP-AUTH, SSL and TLS all enable authentication, and the same three names select the
		// Authenticator below, so the two checks must stay in step.
		if (smtpMethod.equals("SMTP-AUTH") ||
			smtpMethod.equals("SMTP-SSL") ||
			smtpMethod.equals("SMTP-TLS")){
			prop.put("mail.smtp.auth", "true");
		}

		if (smtpMethod.equals("SMTP-TLS")){
			prop.put("mail.smtp.starttls.enable", "true");
                      
              
                try {
                    // This only prints the protocols the default SSLContext supports, for
                    // diagnosis; it does not restrict which ones the connection uses.
                    System.out.println("TLS Versions: " + String.join(" ",
                            SSLContext.getDefault().getSupportedSSLParameters().getProtocols()));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                  
		}

		if (smtpMethod.equals("SMTP-SSL")){
			// SSL wraps the socket from the first byte using the JVM's SSL socket factory on the
			// same port, unlike TLS, which upgrades a plain connection with STARTTLS.
			prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			prop.put("mail.smtp.socketFactory.port", port);
		}

		Session session;

		try{
			if (smtpMethod.equals("SMTP-AUTH") ||
				smtpMethod.equals("SMTP-SSL") ||
				smtpMethod.equals("SMTP-TLS")){

				// The anonymous Authenticator hands JavaMail the captured username and password
				// whenever the server asks for credentials.
				session = Session.getInstance(prop,
					new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(mailusername, mailpassword);
						}
					});

			}
			else{
				session = Session.getInstance(prop);
			}
		}
		catch(Exception e){
			// A failure while creating the session is logged, and the run ends without sending.
			UPSnmp.message("Local", "Error trying to send mail to '"+dest+"'. / "+e.getMessage());
			return;
		}

		try{
			MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(from));
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
				message.setSubject(mailSubject);
				message.setText(mailText);
			// Transport.send connects, sends and closes using the session properties. Any
			// MessagingException, including an AddressException from a malformed sender, lands in
			// the catch below and is logged as a failure.
			Transport.send(message);
			UPSnmp.messageInfo("Local", "Successfully sent email to '"+dest+"'. / Subject: '"+subject+"' / Sent.");
			if(debug_TrapAlarms) System.out.println("MY_DEBUG: Successfully sent email to '"+dest+"'. / Subject: '"+mailSubject+"' / Message: '"+mailText+"'");
		}
		catch(MessagingException e){
			UPSnmp.message("Local", "Unable to send email to '"+dest+"'. / "+e.getMessage());
			if(debug_TrapAlarms) System.out.println("MY_DEBUG: Unable to send email to '"+dest+"'. / "+e.getMessage() +" / Subject: '"+mailSubject+"' / Message: '"+mailText+"'");
		}
	}

}
