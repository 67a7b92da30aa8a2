/*
 * Sends each byte written to the named file, and discards writes when no name was given or the
 * file could not be opened.
 */
package com.galberio.nsio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Permette di scrivere dati
 * in un file.
 */

public class Log extends OutputStream {

    /**
     * Stays null when the name is null or opening failed.
     */
    FileOutputStream out;
    
    public Log ( String nomefile ) {
        if ( nomefile != null ) {
            try {
                // Opens without append, so an existing file is truncated.
                out = new FileOutputStream ( new File ( nomefile ) ) ;
            } catch ( Exception ioe ) {
                ioe.printStackTrace() ;
            }
        }
    }
    
    /**
     * Bytes are dropped without error while out is null.
     */
    public void write ( int c ) throws IOException {
    	if ( out != null ) {
            out.write( c ) ;
    	}
    }
}
