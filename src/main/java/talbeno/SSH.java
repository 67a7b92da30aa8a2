package talbeno;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/*
 * SSH.java
 *
 * Restarts a TalbeNo 204 card, so that it installs the firmware
 * uploaded by FTPClientExample.
 */
public class SSH
{

    /**
     * Logs in as admin and runs the reboot command.
     *
     * @param host the card
     * @param adminPwd the admin password of the card
     */
    public static void reboot( String host, String adminPwd )
    {
        try{
            Session session=new JSch().getSession( "admin", host, 22 );
            session.setPassword( adminPwd );
            // the cards make their own host keys: there is no list of them to check against
            session.setConfig( "StrictHostKeyChecking", "no" );
            session.connect( 10000 );
            try{
                ChannelExec channel=(ChannelExec)session.openChannel( "exec" );
                channel.setCommand( "reboot" );
                ByteArrayOutputStream out=new ByteArrayOutputStream();
                channel.setOutputStream( out );
                channel.setErrStream( out );
                channel.connect( 10000 );
                while( !channel.isClosed() ) Thread.sleep( 100 );
                Logger.getLogger( SSH.class.getName() ).log( Level.INFO, "{0}: reboot, exit status {1} {2}", new Object[]{host, channel.getExitStatus(), out.toString().trim()} );
                channel.disconnect();
            }finally{
                session.disconnect();
            }
        }catch( JSchException ex ){
            Logger.getLogger( SSH.class.getName() ).log( Level.SEVERE, host, ex );
        }catch( InterruptedException ex ){
        }
    }
}
