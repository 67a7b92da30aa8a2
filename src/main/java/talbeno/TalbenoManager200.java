/*
 * Desktop Swing manager for a list of networked devices, each identified by a host name or
 * address. Devices enter the list by hand, from a comma-separated device list file, from a UDP
 * broadcast browse through CommThread, or from the saved XML list on start-up. Every added device
 * is polled by pingTalbeno with asynchronous SNMPv1 GETs, and processResponse writes the answers
 * into the rows of the shared TalbenoTableModel. When SNMP fails, processTimeout retries with a
 * direct UDP browse request and a reachability probe. The Upgrade action sends the chosen firmware
 * file by FTP to each marked live device, then reboots it over SSH. The host list and the last
 * firmware directory are saved to an XML file under the ALLUSERSPROFILE folder.
 */
package talbeno;

import com.galberio.SNMP.IdleSnmpListener;
import com.galberio.SNMP.OID;
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SessionUNI;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;
import com.galberio.SNMP.Varbind;
import com.galberio.awt.Framer;
import com.galberio.util.ExampleFileFilter;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.snmp4j.smi.OctetString;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Acts as the SNMP response handler and idle listener for every session it opens. The idle and
 * alarm callbacks below keep no state.
 */
public class TalbenoManager200 extends JFrame implements SnmpRespHandler, IdleSnmpListener
{

    /**
     * Always returns false, so this listener never reports itself as busy.
     */
    public boolean notReady()
    {
        return false;
    }

    public void nowRunning( int num )
    {
    }

    public void nowIdle()
    {
    }

    /**
     * sNmpForm is matched against the OID strings that pingTalbeno requested, and only rows whose
     * host equals the peer's address are updated. Rows with the same host are all updated alike.
     * After the loop, a row that identified itself as the excluded model is dropped and the list
     * is saved again.
     */
    public void processResponse( String sNmpForm, SnmpMessage responseMsg, Peer peer )
    {
        String address = peer.address.getHostAddress();
        Talbeno n100 = null;
        // the session answers one requested OID at a time, with snmp4j values; an empty name is no answer
        Varbind vb = responseMsg.pdu.varbinds.elementAt(0);
        // An OID string shorter than two characters counts as no answer. Only when it is the reply
        // for the last identity OID does processTimeout run the UDP fallback, so a failed poll is
        // retried once rather than once per OID.
        if(vb.name.getOid().toString().length()<2){
            if(sNmpForm.equals("1.3.6.1.2.1.33.1.1.3.0")) processTimeout( responseMsg, peer.address );
            return;
        }
        // The table model's vector is read directly, so rows must keep the same order and content
        // as the table shows.
        for( Talbeno n:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
          if(!n.host.equals(address)) continue;
          // The reply to the separate whole-table request (1.3.6.1.2.1.2.2) carries nothing this
          // handler uses, so it stops at the first matching row.
          if(sNmpForm.equals("1.3.6.1.2.1.2.2")) return;
          if(sNmpForm.equals("1.3.6.1.2.1.2.2.1.6.1")){
                byte[] mac=((OctetString)vb.value.content).getValue();
                // wheezy: interface 1 is the loopback, the MAC address comes with interface 2
                n.mac=mac.length==6 ? byteArrayToHexString(mac) : null;
          }
          // The second interface's address is used only when the first one did not yield a
          // six-byte MAC and n.mac is still null. A non-six-byte value leaves n.mac unchanged.
          if(sNmpForm.equals("1.3.6.1.2.1.2.2.1.6.2") && n.mac==null){
                byte[] mac=((OctetString)vb.value.content).getValue();
                if(mac.length==6) n.mac=byteArrayToHexString(mac);
          }
          // The system description (1.3.6.1.2.1.1.1.0) is compared exactly after trimming. A match
          // marks the row for removal once the loop ends, so the vector is not changed while it is
          // being iterated.
          if(sNmpForm.equals("1.3.6.1.2.1.1.1.0")){
                String hwType=vb.value.content.toString().trim();
                if(hwType.equals("TalbeNo 100 plus")){
                    n100=n;
                }
          }
          if(sNmpForm.equals("1.3.6.1.2.1.33.1.1.4.0")) n.version=vb.value.content.toString().trim();
          // A reply to this OID both fills the name column and marks the row as answering (alive
          // 2). alive 1 is set only on failures.
          if(sNmpForm.equals("1.3.6.1.2.1.33.1.1.3.0")){
                n.ups=vb.value.content.toString().trim();
                n.alive=2;
          }
        }
        // Removal happens after iteration to avoid a ConcurrentModificationException. saveXML then
        // writes the shorter host list.
        if(n100!=null){
            ((TalbenoTableModel)jTable1.getModel()).talbeno_2.remove(n100);
            saveXML();
        }
        jTable1.repaint();
    }

    /**
     * Builds a dash-separated string from two characters taken at offsets 2 and 3 of each
     * five-byte group, for six groups. The input needs at least 29 bytes, or the indexing throws.
     * It also echoes the raw bytes to standard output.
     */
    static String byteArrayVerboseToHexString( byte[] in )
    {
        if( in.length == 0 ) return "";
        System.out.println(new String(in));
        String rslt = ( char ) in[2]+""+( char ) in[3] + '-' + ( char ) in[7] + ( char ) in[8] + '-' + ( char ) in[12] + ( char ) in[13] + '-' + ( char ) in[17] + ( char ) in[18] + '-' + ( char ) in[22] + ( char ) in[23] + '-' + ( char ) in[27] + ( char ) in[28];
        return rslt;
    }
    
    /**
     * Formats exactly the first six bytes as lowercase hex pairs joined by dashes, for example
     * {0x00,0x1A,0x2B,0x3C,0x4D,0x5E} gives "00-1a-2b-3c-4d-5e". Null or empty input returns null.
     * Callers check for a length of 6, because a shorter non-empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    static String byteArrayToHexString( byte[] in )
    {
        byte ch = 0x00;
        int i = 0;
        if( in == null || in.length <= 0 )
            return null;

        String[] pseudo= {"0","1","2","3","4","5","6","7","8", "9","a","b","c","d","e","f"};

        StringBuffer out = new StringBuffer( in.length * 2 );

        // The output capacity is in.length*2, but the loop always emits six pairs and five
        // separators, which is 17 characters.
        while( i < 6 ){
            // For 0xAB, masking gives the byte 0xA0 (-96). After widening and shifting, the cast
            // keeps the low eight bits, and the final mask leaves 0x0A, which selects "a". The low
            // nibble 0x0B then selects "b".
            ch = (byte) ( in[i] & 0xF0 ); //nibble MS
            ch = ( byte )( ch >>> 4 ); //assume logical right shift
            ch = ( byte )( ch & 0x0F ); //remove sign extension to be on the safe side.
            out.append( pseudo[ch] );
            ch = ( byte ) ( in[i] & 0x0F ); //nibble LS
            out.append( pseudo[ch] );
            if(i!=5) out.append( '-' ); //separator.
            i++;
        }
        String rslt = new String( out );
        return rslt;
    }

    /**
     * Fallback used when SNMP gives no usable answer. It sends one UDP request straight to the
     * host, waits 900 ms for browse data, and then updates the matching rows. Any exception is
     * swallowed, so a failure only leaves the rows as they were before the repaint.
     */
    public void processTimeout( SnmpMessage responseMsg, InetAddress address )
    {
        CommThread comm=new CommThread();
        try{
                comm.resetBrowse();
                comm.udp_rq_send(comm.active_udp_socket,(short)16,address.getHostAddress(),65535);
                comm.udp_receive(comm.active_udp_socket);
                // The sleep gives the receive side time to fill BrowseData[0] before it is
                // inspected.
                Thread.sleep(900);
                for( Talbeno n:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
                    if(n.host.equals(address.getHostAddress())){
                        // A named reply with the expected version prefix fills version and name
                        // and refreshes MACs from the ARP table. substring(26) drops the first 26
                        // characters. Otherwise a three-second isReachable probe alone decides
                        // between alive 2 and alive 1.
                        if(comm.BrowseData[0].Name.length()>0 && comm.BrowseData[0].Version.startsWith("TalbeNo 204 - AppVer")){
                            n.version=comm.BrowseData[0].Version.substring(26);
                            n.ups=comm.BrowseData[0].Name;
                            n.alive=2;
                            updateMACAddress();
                        } else
                            if(address.isReachable(3000)) n.alive=2; else n.alive=1;
                }
                }
        }catch(Exception e){
        }
        jTable1.repaint();
    }

    /**
     * SNMP error replies are handled exactly like timeouts. The response message is passed as
     * null, which processTimeout never reads.
     */
    public void processError( int errorStatus, int errorIndex, InetAddress address )
    {
        processTimeout( null, address );
    }

    public void resetAlarms()
    {
    }

    /**
     * Returns a fresh array of 25 false entries on every call, so writes to it are not kept.
     */
    public boolean[] getAlarmsArray()
    {
        return new boolean[25];
    }

    public void setAlarmStatusInArray( int iAlarm, boolean bStatus )
    {
    }

    /**
     * Creates new form TalbenoManager200
     */
    public TalbenoManager200()
    {
        // Components must exist before the real table model replaces the placeholder one set in
        // initComponents.
        initComponents();
        setTitle("Talbeno Manager 204 2.0");
        setIconImage(new ImageIcon(TalbenoManager200.class.getResource("image/cpu.png")).getImage());
        TalbenoTableModel ntm = new TalbenoTableModel();
        jTable1.setModel(ntm);
        // Polls any rows the new model already holds. Replies arrive later through
        // processResponse.
        for( Talbeno n:ntm.talbeno_2 ){
            pingTalbeno( n );
        }
        jTable1.setDefaultRenderer( JProgressBar.class, new BarRenderer() );
        // Single selection is required because SSH, Delete and HTTP(S) each act on getSelectedRow
        // alone.
        jTable1.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        jProgressBar1.setVisible( false );
        // Upgrade stays disabled until loadFW has set a firmware path in jTextField1.
        jButton5.setEnabled(false);
        Framer.center( this, 850, 600 );
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Generated form code creates each widget and routes every button to its private handler
        // below. The field declarations at the end of the class belong to the same generated
        // block.
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jTextField1 = new JTextField();
        jButton5 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jButton6 = new JButton();
        jProgressBar1 = new JProgressBar();
        jButton8 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPasswordField1 = new JPasswordField();
        jPasswordField2 = new JPasswordField();
        jButton9 = new JButton();

        setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );

        jButton1.setText( "Browse" );
        jButton1.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                browse( evt );
            }
        } );

        jButton2.setText( "Add" );
        jButton2.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                add( evt );
            }
        } );

        jButton3.setText( "Delete" );
        jButton3.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                delete( evt );
            }
        } );

        jButton4.setText( "Load firmware" );
        jButton4.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                loadFW( evt );
            }
        } );

        jTextField1.setEditable( false );

        jButton5.setText( "Upgrade" );
        jButton5.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                upgrade( evt );
            }
        } );

        // This placeholder model has four empty rows and no columns. The constructor replaces it
        // with TalbenoTableModel.
        jTable1.setModel(new DefaultTableModel(new Object[][]{{},{},{},{}},new String[]{}));
        jScrollPane1.setViewportView( jTable1 );

        jButton6.setText( "SSH" );
        jButton6.setEnabled( false );
        jButton6.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                telnet( evt );
            }
        } );

        jButton8.setText( "Load list" );
        jButton8.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                loadList( evt );
            }
        } );

        jLabel1.setText( "fwupgrade password" );

        jLabel2.setText( "admin pasword" );

        jButton9.setText( "HTTP(S)" );
        jButton9.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
                jButton9ActionPerformed( evt );
            }
        } );

        // Top row holds Browse, Add, Delete and Load list, with HTTP(S) and SSH pushed to the
        // right. The table fills the middle. The admin password, fwupgrade password and firmware
        // row with Upgrade and the progress bar sit below.
        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup(
            layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().addContainerGap().add( layout.createParallelGroup( GroupLayout.LEADING ).add( jScrollPane1, GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE ).add( layout.createSequentialGroup().add( jButton1 ).addPreferredGap( LayoutStyle.RELATED ).add( jButton2 ).addPreferredGap( LayoutStyle.RELATED ).add( jButton3 ).addPreferredGap( LayoutStyle.RELATED ).add( jButton8 ).addPreferredGap( LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add( jButton9 ).addPreferredGap( LayoutStyle.RELATED ).add( jButton6 ) ).add( layout.createSequentialGroup().add( layout.createParallelGroup( GroupLayout.LEADING, false ).add( jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add( jLabel2 ).add( jButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ).add( 6, 6, 6 ).add( layout.createParallelGroup( GroupLayout.TRAILING, false ).add( jTextField1 ).add( GroupLayout.LEADING, jPasswordField1, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE ).add( GroupLayout.LEADING, jPasswordField2 ) ).addPreferredGap( LayoutStyle.RELATED ).add( jButton5 ).addPreferredGap( LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ).add( jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ) ).addContainerGap() )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().addContainerGap().add( layout.createParallelGroup( GroupLayout.BASELINE ).add( jButton1 ).add( jButton2 ).add( jButton3 ).add( jButton6 ).add( jButton8 ).add( jButton9 ) ).addPreferredGap( LayoutStyle.RELATED ).add( jScrollPane1, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE ).add( 18, 18, 18 ).add( layout.createParallelGroup( GroupLayout.BASELINE ).add( jLabel2 ).add( jPasswordField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.RELATED ).add( layout.createParallelGroup( GroupLayout.BASELINE ).add( jLabel1 ).add( jPasswordField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.RELATED ).add( layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createParallelGroup( GroupLayout.BASELINE ).add( jButton4 ).add( jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).add( jButton5 ) ).add( jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ).addContainerGap() )
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Static firmware image shared with the upload thread. ub holds the bytes, and uploadBuffer is
     * a stream over the same bytes that is passed to doFTP.
     */
    static ByteArrayInputStream uploadBuffer=null;
    static byte[] ub=null;
    /**
     * Bare file name of the chosen firmware, set by loadFW. It becomes the remote path
     * "fwupgrade/<name>".
     */
    String filename = "";
    /**
     * Runs on the event thread until the file is read. The FTP upload and reboot then run on a new
     * thread, so the window stays responsive while devices are upgraded one after another.
     */
    private void upgrade( ActionEvent evt )
    {
        if( JOptionPane.showConfirmDialog( this, "Are you sure to perform upgrade on the selected devices?", "Confirm", JOptionPane.OK_CANCEL_OPTION ) != JOptionPane.OK_OPTION ) return;
        String pwdAdmint=new String(jPasswordField2.getPassword());
        String pwdFWt=new String(jPasswordField1.getPassword());
        // Empty password fields fall back to the literals "admin" and "fwupgrade". The final
        // copies let the anonymous thread capture them.
        if(pwdAdmint.length()==0) pwdAdmint="admin";
        if(pwdFWt.length()==0) pwdFWt="fwupgrade";
        final String pwdAdmin=pwdAdmint;
        final String pwdFW=pwdFWt;
        try{

            InputStream input=new FileInputStream(jTextField1.getText());
            // The whole file is read into memory, so ub.length gives the exact size passed to
            // doFTP. A read error is only logged.
            ub=IOUtils.toByteArray(input);
            uploadBuffer=new ByteArrayInputStream(ub);
            while(uploadBuffer.available()>0) uploadBuffer.read();
            // No mark was set, so reset returns a ByteArrayInputStream to position 0. The stream
            // is read end to end and then handed over at its start.
            uploadBuffer.reset();
        }catch( Exception ex ){
            Logger.getLogger( FTPClientExample.class.getName() ).log( Level.SEVERE, null, ex );
        }
        // Devices are handled strictly in list order. Each device gets its upload and then its
        // reboot before the next device starts.
        new Thread(new Runnable(){
            public void run(){
                Vector<Talbeno> talbeno1=((TalbenoTableModel)jTable1.getModel()).talbeno_2;
                // Only rows flagged performUpgrade that last answered (alive 2) are upgraded.
                // Unreachable or unpolled rows are skipped without notice.
                for( Talbeno n:talbeno1 )
                    if( n.performUpgrade && n.alive==2 ){
                        FTPClientExample.doFTP(n.host,0,"fwupgrade",pwdFW,"fwupgrade/"+filename,uploadBuffer,TalbenoManager200.this,ub.length);
                        SSH.reboot(n.host,pwdAdmin);
                    }
            }
        }).start();
    }

    /**
     * Packs the last four bytes of a "xx-xx-xx-xx-xx-xx" string into an int, most significant
     * first. For example "00-11-22-33-44-55" reads "22", "33", "44" and "55" to give 0x22334455. A
     * fourth byte of 0x80 or above makes the result negative.
     */
    private int getIDforMac( String mac )
    {
        return ( Integer.parseInt( mac.substring( 0x06, 0x08 ), 16 ) << 24 ) + ( Integer.parseInt( mac.substring( 0x09, 0x0b ), 16 ) << 16 ) + ( Integer.parseInt( mac.substring( 0x0c, 0x0e ), 16 ) << 8 ) + Integer.parseInt( mac.substring( 0x0f, 0x11 ), 16 );
    }

    /**
     * Inverse of byteArrayToHexString. It needs the 17-character dashed form, with hex pairs at
     * offsets 0, 3, 6, 9, 12 and 15. For example "00-1a-2b-3c-4d-5e" gives
     * {0x00,0x1A,0x2B,0x3C,0x4D,0x5E}.
     */
    private byte[] getMACforMac( String mac )
    {
        byte[] b = new byte[6];
        b[0] = ( byte ) Integer.parseInt( mac.substring( 0x00, 0x02 ), 16 );
        b[1] = ( byte ) Integer.parseInt( mac.substring( 0x03, 0x05 ), 16 );
        b[2] = ( byte ) Integer.parseInt( mac.substring( 0x06, 0x08 ), 16 );
        b[3] = ( byte ) Integer.parseInt( mac.substring( 0x09, 0x0b ), 16 );
        b[4] = ( byte ) Integer.parseInt( mac.substring( 0x0c, 0x0e ), 16 );
        b[5] = ( byte ) Integer.parseInt( mac.substring( 0x0f, 0x11 ), 16 );
        return b;
    }

    /**
     * Exact string match against each row's stored MAC, so case and separators must agree. A null
     * n.mac never matches, and a host that fails to resolve is skipped in favour of the next
     * match.
     */
    private InetAddress getIPforMac2( String mac )
    {
        for( Talbeno n:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
            if(mac.equals(n.mac)){
                try{
                    System.out.println(n.host+" assigned to "+n.mac);
                    return InetAddress.getByName(n.host);
                }catch( Exception e ){System.out.println("Ignored!");}
            }
        }
        return null;
    }

    /**
     * Matches a 12-digit hex MAC with no separators against rows stored in the dashed form. For
     * example the stored "00-1a-2b-3c-4d-5e" is compared as "001A2B3C4D5E". Rows with a null or
     * short MAC throw inside the try and are skipped.
     */
    private InetAddress getIPforMac( String mac )
    {
        for( Talbeno n:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
            try{
                // Both sides are compared in upper case, so only the incoming mac argument must
                // already be upper case.
                if(mac.equals((n.mac.substring(0,2).toUpperCase()+n.mac.substring(3,5).toUpperCase()+n.mac.substring(6,8).toUpperCase()+n.mac.substring(9,11).toUpperCase()+n.mac.substring(12,14).toUpperCase()+n.mac.substring(15,17)).toUpperCase())){
                    System.out.println(n.host+" assigned to "+n.mac);
                    return InetAddress.getByName(n.host);
                }
            }catch( Exception e ){}
        }
        if(mac.startsWith("006035") || mac.startsWith("000263")) System.out.println("Talbeno 101");
        return null;
    }

    private void serverDHCP()
    {
    }

    /**
     * Lets the user pick a ".tree" device list file. Any failure, including a malformed file, is
     * only printed.
     */
    private void loadList( ActionEvent evt )
    {
        try{
            JFileChooser chooser=new JFileChooser();
            ExampleFileFilter filter=new ExampleFileFilter();
            filter.addExtension( "tree" );
            filter.setDescription( "PowerNETGuard device list" );
            chooser.setFileFilter( filter );
            int returnVal=chooser.showOpenDialog( this );
            if( returnVal==JFileChooser.APPROVE_OPTION ){
                String filename=chooser.getSelectedFile().getAbsolutePath();
                loadSelectedTree( filename );
            }
        }catch( Exception e ){e.printStackTrace();}
    }

    private void loadSelectedTree( String path )
        throws IOException
    {
        FileInputStream f=new FileInputStream( path );
        String s="";
        // Reads one byte per char, so non-ASCII bytes become single chars in the range 0 to 255
        // rather than being decoded.
        for( int i=f.read(); i!=-1; i=f.read() ){
            s+=(char)i;
        }
        f.close();
        StringTokenizer st=new StringTokenizer( s, "\n" );
        // Discards the header line. A file with no lines makes this throw NoSuchElementException
        // out to loadList.
        st.nextToken();
        Vector<Object> v=new Vector<Object>();
        boolean oldversion=false;
        while( st.hasMoreTokens() ){
            String node=st.nextToken();
            // StringTokenizer collapses consecutive commas, so an empty field shifts every later
            // field one place left. A line with fewer than three fields throws out of the method
            // and stops the load.
            StringTokenizer st2=new StringTokenizer( node, "," );
            String id2=st2.nextToken();
            String name=st2.nextToken();
            String ip=st2.nextToken();
            // Rows whose address field is "dummy" are skipped entirely.
            if( ip.equals( "dummy" ) )
                continue;
            int port=161;
            int trapport=162;
            String img=null;
            int x=0;
            int y=0;
            int activeX1=0;
            int activeY1=0;
            int activeX2=0;
            int activeY2=0;
            String publicComm="public";
            String privateComm="private";
            // A line missing any of the eleven trailing fields throws here and is dropped
            // silently, while earlier lines stay added.
            try{
                // skip port, trap port, image and coordinate fields
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                st2.nextToken();
                publicComm=st2.nextToken();
                privateComm=st2.nextToken();
                Talbeno n=new Talbeno();
                n.host=ip;
                n.ups=name;
                n.publicComm=publicComm;
                n.privateComm=privateComm;
                ((TalbenoTableModel)jTable1.getModel()).talbeno_2.add( n );
                pingTalbeno( n );
            }catch( Exception e ){}
        }
        // Rebuilds columns so the table picks up the new rows. The loaded list is not written to
        // the XML file here.
        jTable1.createDefaultColumnsFromModel();
    }

    /**
     * Starts in the last used directory and shows only folders and files named exactly
     * "fwapp.204".
     */
    private void loadFW( ActionEvent evt )
    {
        JFileChooser fc=new JFileChooser( defPath );
        fc.setFileFilter( new FileFilter(){
            public boolean accept( File pathname )
            {
                return pathname.isDirectory() || pathname.getName().equals( "fwapp.204" );
            }

            public String getDescription()
            {
                return "Talbeno 204 application file";
            }
        } );
        int returnVal=fc.showOpenDialog( this );
        if( returnVal==JFileChooser.APPROVE_OPTION ){
            File file=fc.getSelectedFile();
            filename=file.getName();
            jTextField1.setText( file.getAbsolutePath() );
            jButton5.setEnabled(true);
            // The chosen folder becomes the next starting point, and saveXML persists it as the
            // first saved value.
            defPath=file.getParent();
            saveXML();
        }
    }

    /**
     * Opens a telnet client for the selected device through the Windows command shell.
     */
    private void telnet( ActionEvent evt )
    {
        try{
            // With no selection, getSelectedRow returns -1 and elementAt throws, which shows the
            // warning below.
            Talbeno n=((TalbenoTableModel)jTable1.getModel()).talbeno_2.elementAt( jTable1.getSelectedRow() );
            Runtime r=Runtime.getRuntime();
            r.exec( "cmd /c start telnet "+n.host );
        }catch( Exception e ){
            JOptionPane.showMessageDialog( this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE );
        }
    }

    /**
     * Removes by the selected row index, which assumes table rows follow the vector order. With no
     * selection, remove(-1) throws and the warning is shown.
     */
    private void delete( ActionEvent evt )
    {
        try{
            ((TalbenoTableModel)jTable1.getModel()).talbeno_2.remove( jTable1.getSelectedRow() );
            saveXML();
            jTable1.createDefaultColumnsFromModel();
        }catch( Exception e ){
            JOptionPane.showMessageDialog( this, "Please select some device.", "Talbeno", JOptionPane.WARNING_MESSAGE );
        }
    }

    /**
     * Cancel returns null and adds nothing. Any other text, including an empty string, becomes a
     * new row's host.
     */
    private void add( ActionEvent evt )
    {
        String s=JOptionPane.showInputDialog( this, "Please insert the Talbeno IP address or hostname", "Talbeno", JOptionPane.QUESTION_MESSAGE );
        if( s==null ) return;
        Talbeno n=new Talbeno();
        n.host=s;
        ((TalbenoTableModel)jTable1.getModel()).talbeno_2.add( n );
        saveXML();
        jTable1.createDefaultColumnsFromModel();
        pingTalbeno( n );
    }
    /**
     * Guards against a second browse starting while one is running. It is cleared at the end of
     * the browse thread.
     */
    boolean in=false;
    /**
     * Broadcast address typed by the user for the browse. It is static, so CommThread instances
     * can reach it.
     */
    public static String netmask=null;
    private void browse( ActionEvent evt )
    {
        netmask=JOptionPane.showInputDialog( this, "Please insert the broadcast address, like 10.1.255.255", "Talbeno", JOptionPane.QUESTION_MESSAGE );
        CommThread comm=new CommThread();
        // The prompt and the CommThread are created before this guard is checked.
        if( in ) return;
        in=true;
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        Thread t=new Thread( new Runnable(){

            public void run()
            {
                jProgressBar1.setVisible( true );
                comm.resetBrowse();
                HashMap<String,Talbeno> netmans=new HashMap<String,Talbeno>();
                // Ten browse rounds move the bar in steps of ten: round 0 shows 10 and round 9
                // shows 100.
                for (int i=0;i<10;i++){
                    jProgressBar1.setValue(( i+1 )*10);
                    comm.BrowseRemoteUPS();
                    int bdi=0;
                    try{
                        // Both spellings of the version prefix are accepted. An entry also needs a
                        // non-empty name.
                        for( ; bdi<comm.BrowseDataIndex; bdi++ ){
                            if( comm.BrowseData[bdi].Name.length()>0 && (comm.BrowseData[bdi].Version.startsWith( "TalbeNo 204 - AppVer" ) || comm.BrowseData[bdi].Version.startsWith( "Talbeno 204 - AppVer" )) ){
                                Talbeno n=new Talbeno();
                                n.host=comm.BrowseData[bdi].IPAddress;
                                // "TalbeNo 204 - AppVer" is 20 characters. substring(21) also
                                // skips the following space, so "TalbeNo 204 - AppVer 1.2" gives
                                // "1.2".
                                n.version=comm.BrowseData[bdi].Version.substring( 21 );
                                n.ups=comm.BrowseData[bdi].Name;
                                n.alive=2;
                                // Keyed by host, so a device that answers in several rounds ends
                                // up as one entry holding its latest reply.
                                netmans.put(n.host, n);
                            }
                        }
                    }catch( Exception ex ){
                        ex.printStackTrace();
                    }
                    try{
                        while( comm.udp_receive( comm.active_udp_socket )==0 );
                    }catch( Exception ex ){ex.printStackTrace();}
                }
                Collection<Talbeno> cn= netmans.values();
                Vector<Talbeno> duplicates=new Vector<Talbeno>();
                // Each found device is appended, and older rows with the same host are only
                // collected here. Removing them after the loop avoids changing the vector while it
                // is being iterated.
                for(Talbeno n:cn){
                    for( Talbeno talbeno1:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
                        if(talbeno1.host.equals(n.host)) duplicates.add(talbeno1);
                    }
                    ((TalbenoTableModel)jTable1.getModel()).talbeno_2.add(n);
                }
                // After this, rediscovered devices appear once, at the end of the list, with fresh
                // data.
                for(Talbeno talbeno1:duplicates) 
                    ((TalbenoTableModel)jTable1.getModel()).talbeno_2.remove(talbeno1);
                // MACs come from the local ARP table rather than SNMP. saveXML then persists the
                // merged host list.
                updateMACAddress();
                saveXML();
                setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
                jProgressBar1.setVisible( false );
                jProgressBar1.setValue( 0 );
                in=false;
                jTable1.createDefaultColumnsFromModel();
            }
        } );
        t.start();
    }

    /**
     * Opens the selected device's web page twice, once over HTTPS and once over HTTP. Browser
     * launch failures are only logged.
     */
    private void jButton9ActionPerformed( ActionEvent evt )
    {
        try{
            Talbeno n=((TalbenoTableModel)jTable1.getModel()).talbeno_2.get( jTable1.getSelectedRow() );
            Desktop.getDesktop().browse( URI.create( "https://"+n.host ) );
            Desktop.getDesktop().browse( URI.create( "http://"+n.host ) );
        }catch( IOException ex ){
            Logger.getLogger( TalbenoManager200.class.getName() ).log( Level.SEVERE, null, ex );
        }
    }

    /**
     * Writes, in order, defPath, the row count, then one host per row. main reads them back by
     * position in that same order. Only hosts are kept, so every other column is rebuilt by
     * polling after a restart.
     */
    private void saveXML()
    {
        try{
            // The target folder is created in main. If it is missing, FileNotFoundException is
            // swallowed and nothing is saved.
            XMLEncoder enc=new XMLEncoder( new BufferedOutputStream( new FileOutputStream( System.getenv( "ALLUSERSPROFILE" )+"/Talbeno Manager204/Talbeno.xml" ) ) );
            enc.writeObject( defPath );
            // The count comes from the table model, while the hosts come from its vector, so the
            // two must hold the same number of rows.
            enc.writeObject( jTable1.getModel().getRowCount() );
            for( Talbeno n:((TalbenoTableModel)jTable1.getModel()).talbeno_2 ){
                enc.writeObject( n.host );
            }
            enc.close();
        }catch( FileNotFoundException e ){}
    }

    /**
     * Starts two asynchronous SNMPv1 GETs on port 161. Each try waits 500 ms, for three tries.
     * Results arrive later through processResponse, processTimeout or processError.
     */
    public void pingTalbeno( Talbeno n )
    {
        try{
            Peer peer=new Peer( InetAddress.getByName( n.host ), 161 );
            // The three entries set the wait for each try, so a silent device is reported after
            // about 1.5 seconds.
            peer.timeout=new int[]{500,500,500};
            peer.peerProtocolVersion="SNMPv1";
            SessionUNI session=new SessionUNI( "", peer, this );
            session.addSnmpRespHandler(this);
            Vector varbind=new Vector();
            // The whole interface table is requested alone. Its reply is ignored by
            // processResponse.
            varbind.addElement( new OID( "1.3.6.1.2.1.2.2" ) );
            session.getAsyncRequest(varbind);
            varbind=new Vector();
            varbind.addElement( new OID( "1.3.6.1.2.1.2.2.1.6.1" ) );
            varbind.addElement( new OID( "1.3.6.1.2.1.2.2.1.6.2" ) );
            varbind.addElement( new OID( "1.3.6.1.2.1.1.1.0" ) );
            varbind.addElement( new OID( "1.3.6.1.2.1.33.1.1.4.0" ) );
            varbind.addElement( new OID( "1.3.6.1.2.1.33.1.1.3.0" ) );
            varbind.addElement( new OID( "1.3.6.1.2.1.2.1.0" ) );
            session.getAsyncRequest(varbind);
        }catch( Exception e ){
            // An unresolvable host name or a session setup failure marks the row as not answering
            // straight away.
            n.alive=1; }
    }

    /**
     * Rebuilds every row's MAC from the local ARP table. A host with no ARP entry gets null, even
     * if SNMP had filled its MAC. All failures are swallowed.
     */
    public void updateMACAddress()
    {
        try{
            Runtime r=Runtime.getRuntime();
            Process p=r.exec( "arp -a" );
            InputStream in=p.getInputStream();
            // Waits half a second before reading, then reads the process output until end of
            // stream.
            Thread.sleep( 500 );
            ByteArrayOutputStream bo=new ByteArrayOutputStream();
            byte[] b=new byte[1024];
            for( int k=in.read( b ); k!=-1; k=in.read( b ) )
                bo.write( b, 0, k );
            String s=new String( bo.toByteArray() );
            // Splits wherever a run of whitespace contains two adjacent spaces, so single spaces
            // inside a field keep it as one token. The first four tokens are skipped as heading
            // text.
            Scanner sc=new Scanner( s ).useDelimiter( "\\s*  \\s*" );
            sc.next();
            sc.next();
            sc.next();
            sc.next();
            HashMap<String, String> mac=new HashMap<String, String>();
            while( sc.hasNext() ){
                // The remaining tokens are read as triples of address, MAC and a third column that
                // is discarded. An odd count ends in NoSuchElementException, which the catch
                // absorbs after the map was partly filled.
                mac.put( sc.next(), sc.next() );
                sc.next();
            }
            for( Talbeno n:( (TalbenoTableModel)jTable1.getModel() ).talbeno_2 ){
                // The lookup uses the row's host string, so a row entered by host name rather than
                // numeric address never finds its ARP entry.
                n.mac=mac.get( n.host );
            }
        }catch( Exception e ){}
    }

    /**
     * Sets progress and a caller-given status on every row with this host, then repaints. Unknown
     * hosts are ignored.
     */
    public void setDownload( int download, String status, String net )
    {
        for( Talbeno talbeno1:( (TalbenoTableModel)jTable1.getModel() ).talbeno_2 )
            if( talbeno1.host.equals( net ) ){
                talbeno1.download=download;
                talbeno1.downloadStatus=status;
            }
        jTable1.repaint();
    }

    /**
     * Same as the other setDownload, but with the status fixed to "In progress". A host not yet in
     * the list gets a new row, which is not saved to XML.
     */
    public void setDownload( int download, String net )
    {
        boolean notFound=true;
        for( Talbeno talbeno1:( (TalbenoTableModel)jTable1.getModel() ).talbeno_2 )
            if( talbeno1.host.equals( net ) ){
                talbeno1.download=download;
                talbeno1.downloadStatus="In progress";
                notFound=false;
            }
        if(notFound){
            Talbeno n=new Talbeno();
            n.host=net;
            n.download=download;
            n.downloadStatus="In progress";
            ((TalbenoTableModel)jTable1.getModel()).talbeno_2.add(n);
            jTable1.createDefaultColumnsFromModel();
        }
        jTable1.repaint();
    }
    /**
     * Directory last used to pick firmware. It is saved first by saveXML and restored first in
     * main.
     */
    static String defPath="";
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;

    private JButton jButton2;

    private JButton jButton3;

    private JButton jButton4;

    private JButton jButton5;

    private JButton jButton6;

    private JButton jButton8;

    private JButton jButton9;

    private JLabel jLabel1;

    private JLabel jLabel2;

    /**
     * Holds the FTP password for the firmware upload, paired in the layout with the "fwupgrade
     * password" label.
     */
    private JPasswordField jPasswordField1;

    /**
     * Holds the password used for the SSH reboot, paired in the layout with the "admin pasword"
     * label.
     */
    private JPasswordField jPasswordField2;

    private JProgressBar jProgressBar1;

    private JScrollPane jScrollPane1;

    /**
     * Static so that main's start-up code and the static helpers reach the same table, which
     * assumes a single window.
     */
    private static JTable jTable1;

    private JTextField jTextField1;
    // End of variables declaration//GEN-END:variables

    private static Vector<String> readXMLValues( String path ) throws FileNotFoundException
    {
        // Returns the text of each element child of the document root, in document order. For an
        // XMLEncoder file, that is one entry per object written by saveXML. A missing file throws
        // to the caller, while a parse failure prints and returns whatever was collected.
        Vector<String> values=new Vector<String>();
        InputStream in=new BufferedInputStream( new FileInputStream( path ) );
        try{
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE, so the saved file is parsed without external entity or DTD
            // processing.
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            Element root=dbf.newDocumentBuilder().parse( in ).getDocumentElement();
            // Text and whitespace nodes between elements are skipped, so indexes match the order
            // the objects were written.
            for( Node c=root.getFirstChild(); c!=null; c=c.getNextSibling() )
                if( c.getNodeType()==Node.ELEMENT_NODE ) values.add( c.getTextContent() );
        }catch( Exception e ){
            e.printStackTrace();
        }finally{
            try{ in.close(); }catch( IOException e ){}
        }
        return values;
    }

    /**
     * Prepares the settings folder and the look and feel, then builds and shows the window on the
     * event thread and reloads the saved hosts.
     */
    public static void main( String args[] )
    {
        try{
            File f=new File( System.getenv( "ALLUSERSPROFILE" )+"/Talbeno Manager204/" );
            // mkdir creates only the last folder level. Its failure is ignored, and saveXML then
            // cannot write.
            if( !f.exists() ) f.mkdir();
            UIManager.setLookAndFeel( "org.jvnet.substance.SubstanceLookAndFeel" );
        }catch( Exception e ){
        };
        // Saved values are read by position: index 0 is defPath, index 1 is the host count, and
        // hosts follow from index 2. Each host is added and polled as it is read.
        EventQueue.invokeLater( new Runnable(){

            public void run()
            {
                TalbenoManager200 nm=new TalbenoManager200();
                nm.setVisible( true );
                try{
                    Vector<String> dec=readXMLValues( System.getenv( "ALLUSERSPROFILE" )+"/Talbeno Manager204/Talbeno.xml" );
                    // A missing file leaves the list empty. Fewer values than the count promises
                    // makes get throw, and that is not caught here.
                    defPath=dec.get( 0 );
                    int num=Integer.parseInt( dec.get( 1 ).trim() );
                    for( int i=0; i<num; i++ ){
                        String s=dec.get( 2+i );
                        Talbeno n=new Talbeno();
                        n.host=s;
                        ((TalbenoTableModel)jTable1.getModel()).talbeno_2.add( n );
                        jTable1.createDefaultColumnsFromModel();
                        nm.pingTalbeno( n );
                    }
                }catch( FileNotFoundException e ){}
            }
        } );
    }
}
