package talbeno;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

/*
 * FTPClientExample.java
 *
 * Uploads the firmware to a TalbeNo 204 card by FTP
 * and shows the progress in the manager's table.
 */
public class FTPClientExample
{

    /**
     * Stores the buffer on the card (binary, passive mode).
     *
     * @param host the card
     * @param port the FTP port, 0 for the default one
     * @param remotePath where the card keeps the file
     * @param in the file, read from its start
     * @param tm the manager that shows the progress
     * @param length the length of the file
     */
    public static void doFTP( String host, int port, String user, String pwd, String remotePath, ByteArrayInputStream in, final TalbenoManager200 tm, final int length )
    {
        final String h=host;
        FTPClient ftp=new FTPClient();
        try{
            tm.setDownload( 0, h );
            if( port==0 ) ftp.connect( host ); else ftp.connect( host, port );
            if( !FTPReply.isPositiveCompletion( ftp.getReplyCode() ) || !ftp.login( user, pwd ) ){
                tm.setDownload( 0, "FTP refused: "+ftp.getReplyString().trim(), h );
                return;
            }
            ftp.setFileType( FTP.BINARY_FILE_TYPE );
            ftp.enterLocalPassiveMode();
            ftp.setCopyStreamListener( new CopyStreamAdapter(){
                public void bytesTransferred( long totalBytesTransferred, int bytesTransferred, long streamSize )
                {
                    tm.setDownload( (int)( totalBytesTransferred*100/length ), h );
                }
            } );
            in.reset();
            if( ftp.storeFile( remotePath, in ) ) tm.setDownload( 100, "Uploaded", h );
            else tm.setDownload( 0, "FTP upload failed: "+ftp.getReplyString().trim(), h );
            ftp.logout();
        }catch( IOException ex ){
            Logger.getLogger( FTPClientExample.class.getName() ).log( Level.SEVERE, null, ex );
            tm.setDownload( 0, "FTP error: "+ex.getMessage(), h );
        }finally{
            try{
                if( ftp.isConnected() ) ftp.disconnect();
            }catch( IOException ex ){}
        }
    }
}
