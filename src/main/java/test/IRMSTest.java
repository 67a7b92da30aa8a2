/*
 * Swing test panel that talks SNMP to one device, whose host is the first command-line argument,
 * on port 161. Start launches a background thread that requests two values once a second and shows
 * each reply, divided by ten, in the two upper labels; timeouts and error replies are counted into
 * the lower labels. Each of the four line buttons sends one asynchronous set, but first raises
 * lock and waits until the polling thread reports pollingpaused, so no poll is sent while the set
 * is issued. Init stops polling by clearing running, builds a new session, writes four settings
 * with blocking sets, waits, then reads three of them back and reports the result in a dialog. The
 * static session is shared, and the line buttons use whichever session Start or Init created last.
 */
package test;

import com.galberio.SNMP.Asn1Value;
import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SMI;
import com.galberio.SNMP.SessionUNI;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.awt.Framer;

import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JOptionPane;

public class IRMSTest extends javax.swing.JFrame {
    
    /** Creates new form IRMSTest */
    private IRMSTest() {
        // Components must exist before the frame is centred and sized, so this call comes first.
        initComponents ();
        Framer.center(this,400,450);
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        // With no layout manager, each component is placed only by its own setBounds call below.
        getContentPane().setLayout(null);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("IRMS Test 3.0 for ACCSAxT4XX");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 10, 330, 16);

        jLabel7.setText("perdite di comunicazione");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(30, 300, 160, 16);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel8.setText("nessuna");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(210, 300, 150, 16);

        jButton1.setText("Start [2]");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startNow(evt);
            }
        });
        jButton1.setMnemonic('2');

        getContentPane().add(jButton1);
        jButton1.setBounds(30, 380, 81, 26);

        jButton2.setText("Init [1]");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                endNow(evt);
            }
        });
        jButton2.setMnemonic('1');

        getContentPane().add(jButton2);
        jButton2.setBounds(280, 380, 80, 26);

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel9.setText("A");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(30, 50, 130, 16);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setText("B");
        getContentPane().add(jLabel10);
        jLabel10.setBounds(210, 50, 150, 16);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel11.setText("???");
        getContentPane().add(jLabel11);
        jLabel11.setBounds(30, 80, 130, 16);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel12.setText("???");
        getContentPane().add(jLabel12);
        jLabel12.setBounds(210, 80, 150, 16);

        jLabel13.setText("errori");
        getContentPane().add(jLabel13);
        jLabel13.setBounds(30, 330, 160, 16);

        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel14.setText("nessuno");
        getContentPane().add(jLabel14);
        jLabel14.setBounds(208, 330, 150, 16);

        jButton3.setText("Linea 1 su A");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                suA(evt);
            }
        });
        jButton3.setMnemonic('a');

        getContentPane().add(jButton3);
        jButton3.setBounds(30, 130, 130, 26);

        jButton4.setText("Linea 1 su B");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                suB(evt);
            }
        });
        jButton4.setMnemonic('b');

        getContentPane().add(jButton4);
        jButton4.setBounds(210, 130, 150, 26);

        jButton5.setText("Linea 1 On [4]");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                on(evt);
            }
        });
        jButton5.setMnemonic('4');

        getContentPane().add(jButton5);
        jButton5.setBounds(30, 180, 130, 26);

        jButton6.setText("Linea 1 Off [3]");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                off(evt);
            }
        });
        jButton6.setMnemonic('3');

        getContentPane().add(jButton6);
        jButton6.setBounds(211, 180, 150, 26);

        pack();
    }//GEN-END:initComponents

    /**
     * Sends value 1 to the line OID; on sends 0 to the same OID, so the two handlers differ only
     * in that value.
     */
    private void off (java.awt.event.ActionEvent evt)//GEN-FIRST:event_off
    {//GEN-HEADEREND:event_off
    	// Raising lock makes the polling loop enter its inner wait and set pollingpaused; this
    	// handler spins in 50 ms steps until it sees that flag, which can take up to about one
    	// polling cycle.
    	lock=true;
        while(!pollingpaused)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    	// The vector is typed Object because set requests carry Varbind entries while get requests
    	// in this class carry bare OID entries.
    	Vector<Object> varbind = new Vector<Object>();
		String oid = "1.3.6.1.4.1.5491.5.1.2.6.3.1";
		Varbind vb = new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(1L));
		varbind.addElement(vb);
		session.setAsyncRequest(varbind, null);
	    // Clearing lock lets the polling thread leave its inner wait and reset pollingpaused on
	    // its next check.
	    lock=false;
    }//GEN-LAST:event_off

    private void on (java.awt.event.ActionEvent evt)//GEN-FIRST:event_on
    {//GEN-HEADEREND:event_on
    	lock=true;
        while(!pollingpaused)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    	Vector<Object> varbind = new Vector<Object>();
		String oid = "1.3.6.1.4.1.5491.5.1.2.6.3.1";
		Varbind vb = new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(0L));
		varbind.addElement(vb);
		session.setAsyncRequest(varbind, null);
	    lock=false;
    }//GEN-LAST:event_on

    /**
     * Sends 1 to the switch OID; suA sends 0 to the same OID, and both use the same lock handshake
     * as off.
     */
    private void suB (java.awt.event.ActionEvent evt)//GEN-FIRST:event_suB
    {//GEN-HEADEREND:event_suB
    	lock=true;
        while(!pollingpaused)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    	Vector<Object> varbind = new Vector<Object>();
		String oid = "1.3.6.1.4.1.5491.5.1.2.6.4.1";
		Varbind vb = new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(1L));
		varbind.addElement(vb);
		session.setAsyncRequest(varbind, null);
	    lock=false;
    }//GEN-LAST:event_suB

    private void suA (java.awt.event.ActionEvent evt)//GEN-FIRST:event_suA
    {//GEN-HEADEREND:event_suA
    	lock=true;
        while(!pollingpaused)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    	Vector<Object> varbind = new Vector<Object>();
		String oid = "1.3.6.1.4.1.5491.5.1.2.6.4.1";
		Varbind vb = new Varbind(new Asn1Value(new OID(oid)), new Asn1Value(0L));
		varbind.addElement(vb);
		session.setAsyncRequest(varbind, null);
	    lock=false;
    }//GEN-LAST:event_suA

    private void endNow (java.awt.event.ActionEvent evt)//GEN-FIRST:event_end
    {//GEN-HEADEREND:event_end
        
		// Clearing running ends any polling loop after its current cycle, so the Init sequence
		// does not compete with periodic gets.
		running=false;
		// A cancelled dialog returns null, which the concatenation further down turns into the
		// text null.
		String upsAddress=JOptionPane.showInputDialog("Serial number");
		try
		{
			// Builds a fresh peer and session from the static ip and port and stores it in the
			// static session, replacing any session made by Start.
			Peer peer=new Peer(InetAddress.getByName(ip),port);
			SNMPTest resphandler=new SNMPTest();
			session=new SessionUNI("",peer,resphandler);
			// Sets the library-wide SMI.PRIVATE value before any request is sent; startNow assigns
			// the same value.
			SMI.PRIVATE= new String(new byte[]
			{(byte)0x70,(byte)0x72,(byte)0x69,(byte)0x76,(byte)0x61,(byte)0x74,(byte)0x65});
			
			// This extra handler prints the name and value of the first varbind of each response
			// and ignores timeouts and errors.
			session.addSnmpRespHandler(new SnmpRespHandler(){
			    public void processResponse(String sOidRequested,SnmpMessage responseMsg,Peer peer)
			    {
			        System.out.println(responseMsg.pdu.varbinds.elementAt(0).name.content);
			        System.out.println(responseMsg.pdu.varbinds.elementAt(0).value.content);
			    }
			    public void processTimeout(SnmpMessage responseMsg,InetAddress address)
			    {
			    }
			    public void processError(int errorStatus,int errorIndex,InetAddress address)
			    {
			    }
				public void resetAlarms() {
				}

				public boolean[] getAlarmsArray() {
					// Java fills a new boolean array with false, so this always reports 25
					// inactive entries.
					return new boolean[25];
				}

				public void setAlarmStatusInArray(int iAlarm, boolean bStatus) {
				}

			});
			
			// 1) Set UPS Name
			Vector<Object> varbind = new Vector<Object>();
			String oid = "1.3.6.1.4.1.5491.2.6.1.0";
			// Set values here are sent as strings ending in a carriage return; the read-back below
			// checks them with startsWith so that trailing characters do not fail the comparison.
			varbind.addElement(new Varbind(new OID(oid), new Asn1Value("IRSER11201RU\r")));
			// setRequest is blocking and its returned array is indexed at 0, so the first varbind
			// of the reply is printed.
			System.out.println(session.setRequest(varbind)[0].value.content);
			
			// 2) Set Cold Start
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.6.3.0";
			varbind.addElement(new Varbind(new OID(oid), new Asn1Value(0L)));
			System.out.println(session.setRequest(varbind)[0].value.content);
			
			// 3) Set Upsid
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.6.4.0";
			varbind.addElement(new Varbind(new OID(oid), new Asn1Value(upsAddress+'\r')));
			System.out.println(session.setRequest(varbind)[0].value.content);
			
			// 4) Set Logcall         
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.8.1.0";
			varbind.addElement(new Varbind(new OID(oid), new Asn1Value(3L)));
			// Unlike the three earlier sets, this reply is not printed and is not read back later.
			session.setRequest(varbind);
			
			// Pauses 30 seconds between the writes and the read-back; being on the event thread,
			// the window does not repaint during this time.
			Thread.sleep(30000);
			boolean testOK=true;
			
			// Read back the values just written and verify them
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.6.1.0";
			// Get requests take bare OID objects in the vector rather than Varbind pairs.
			varbind.addElement(new OID(oid));
			if (!((String)session.getRequest(varbind)[0].value.content).startsWith("IRSER11201RU"))
			    testOK=false;
			
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.6.3.0";
			varbind.addElement(new OID(oid));
			// The integer reply is compared with the boxed Long 0, so it matches only if the
			// library returns a Long.
			if (!session.getRequest(varbind)[0].value.content.equals(0L))
			    testOK=false;
			
			varbind.removeAllElements();
			oid = "1.3.6.1.4.1.5491.2.6.4.0";
			varbind.addElement(new OID(oid));
			// The serial number typed earlier is matched as a prefix, since it was written with a
			// trailing carriage return.
			if (!((String)session.getRequest(varbind)[0].value.content).startsWith(upsAddress))
			    testOK=false;

			if (testOK)
			    JOptionPane.showMessageDialog(this,"Init successful");
			else
			    JOptionPane.showMessageDialog(this,"Init failed");
		}
		catch (Exception e)
		{
		    // Any network, parse or cast failure ends the sequence here, so no success or failure
		    // dialog appears.
		    e.printStackTrace();
		}
		
    }//GEN-LAST:event_end
    
    private void startNow (java.awt.event.ActionEvent evt)//GEN-FIRST:event_startNow
    {//GEN-HEADEREND:event_startNow
		// Resets the four status labels to their initial texts and sets running before the thread
		// starts, so its loop condition is already true.
		SMI.PRIVATE= new String(new byte[]
		{(byte)0x70,(byte)0x72,(byte)0x69,(byte)0x76,(byte)0x61,(byte)0x74,(byte)0x65});
		jLabel11.setText("???");
		jLabel12.setText("???");
		jLabel14.setText("nessuno");
		jLabel8.setText("nessuna");
		running=true;
        // Polling runs on its own thread so the event thread stays free for the line buttons; each
        // press starts another thread, and each thread replaces the static session.
        Thread t=new Thread(new Runnable(){
            public void run()
            {
            	SNMPTest s=new SNMPTest();
            	s.main();
            }
        });
        t.start();
        
    }//GEN-LAST:event_startNow
    
    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        System.exit (0);
    }//GEN-LAST:event_exitForm
    
    /**
     * @param args the command line arguments
     */
    public static void main (String args[]) {
        // A missing first argument throws ArrayIndexOutOfBoundsException before the window is
        // shown.
        ip=args[0];
        new IRMSTest().setVisible(true);
    }

    /**
     * 161 is the standard SNMP agent port.
     */
    static int port=161;
    /**
     * Static so the counts are shared by every SNMPTest instance that receives callbacks.
     */
    static int count=0;
    static int counterror=0;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel8;
	private javax.swing.JButton jButton2;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton3;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton5;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JButton jButton4;
	private javax.swing.JLabel jLabel10;
	// End of variables declaration//GEN-END:variables
    static SessionUNI session;
    /**
     * Set by a line button while it sends a request; the polling thread stays in its inner wait as
     * long as this is true.
     */
    boolean lock=false;
    /**
     * Written only by the polling thread, true while it is held by lock and reset to false before
     * each poll.
     */
    boolean pollingpaused=false;
    /**
     * True between Start and Init; the polling loop checks it once per cycle.
     */
    boolean running=false;
    static String ip;

    /**
     * Classe di gestione
     */
  	private class SNMPTest implements SnmpRespHandler,IdleSnmpListener
  	{
		/**
		 * Handles the replies, timeouts and errors of the polling session and also serves as its
		 * idle listener.
		 */
		public void resetAlarms() {
		}

		public boolean[] getAlarmsArray() {
			return new boolean[25];
		}

		public void setAlarmStatusInArray(int iAlarm, boolean bStatus) {
		}

      	/**
      	 * Opens a session to the static ip, registers a new SNMPTest as handler, sends one get for
      	 * both OIDs, then repeats that get once a second until running turns false.
      	 */
      	private void main()
        {
    		try{
    			int port=161;
			    Peer peer=new Peer(InetAddress.getByName(ip),port);
			    SNMPTest resphandler=new SNMPTest();
			    session=new SessionUNI("",peer,resphandler);
			    session.addSnmpRespHandler(resphandler);
			    // The same vector of two OIDs is reused by every poll, so each request asks for
			    // both values together.
			    Vector<Object> varbind=new Vector<Object>();
			    String oid="1.3.6.1.4.1.5491.5.1.2.5.5.0";
			    varbind.addElement(new OID(oid));
			    oid="1.3.6.1.4.1.5491.5.1.2.5.6.0";
			    varbind.addElement(new OID(oid));
			    session.getAsyncRequest(varbind);
			    
					// The inner try keeps the loop running after a failed cycle; its exception is
					// printed and the next cycle follows one second later.
					while (running)
					{
						try {
							Thread.sleep(1000);
							// While lock is held, this sets pollingpaused every 50 ms so the
							// waiting button handler can proceed.
							while (lock)
							{
								pollingpaused=true;
								Thread.sleep(50);
							}
							pollingpaused=false;
							session.getAsyncRequest(varbind);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
      		}catch(Exception e){e.printStackTrace();}
        }

          public void processTimeout(SnmpMessage responseMsg,
                  				InetAddress address)
          {
        	  // Each timeout adds one to the shared count, and the running total is shown in the
        	  // label for lost communications.
        	  count++;
        	  System.out.println("Timeout per il messaggio "+responseMsg.pdu.requestId);
        	  System.out.println("Timeout totali: "+count);
        	  jLabel8.setText(""+count);
          }
          
          public void processError(int errorStatus,
                  			  int errorIndex,
                  			  InetAddress address)
          {
        	  // Each error reply adds one to the shared error count, which is shown in the errors
        	  // label.
        	  counterror++;
        	  System.out.println("Errore nel messaggio errorStatus "+errorStatus+" errorIndex "+errorIndex);
        	  jLabel14.setText(""+counterror);
          }

          /**
           * Reads only the first varbind of the reply and chooses the label by the OID that was
           * requested.
           */
          public void processResponse(String sOidRequested ,
                                           SnmpMessage response,
                                           Peer peer)
          {
        	  System.out.println(response.pdu.getVarbindArray()[0].value.content);
        	  // The value is parsed as an int and divided by ten with integer division, so a reply
        	  // of 2305 shows as 230; a value that does not parse throws NumberFormatException.
        	  if (sOidRequested.equals("1.3.6.1.4.1.5491.5.1.2.5.5.0"))
        		  jLabel11.setText((Integer.parseInt(""+response.pdu.getVarbindArray()[0].value.content)/10)+"");
        	  if (sOidRequested.equals("1.3.6.1.4.1.5491.5.1.2.5.6.0"))
        		  jLabel12.setText((Integer.parseInt(""+response.pdu.getVarbindArray()[0].value.content)/10)+"");
          }
  
      public void nowRunning(int state) {}

      public void nowIdle() {}
      
      /**
       * Always reports the listener as ready.
       */
      public boolean notReady() {return false;}
  	}
}
