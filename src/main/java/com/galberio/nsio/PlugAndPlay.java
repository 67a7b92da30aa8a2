/*
 * Opens a serial port at 1200 and scans the incoming data for a parenthesised identification
 * string, keeping the text from '(' to ')' inclusive in pnpString. accept is the hook a Serial
 * calls with its buffer. It rewinds to its own mark across calls, so a string split over several
 * reads is put back together before a fixed header is checked.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class PlugAndPlay extends Protocol {

    /**
     * Null until the first complete '(' ... ')' block is found; after that it is set for every
     * such block, even one whose header is then rejected.
     */
    public String pnpString = null;

    /**
     * Apre la porta seriale .
     * @param serialPort nome della porta.
     * @param log dove scrivere
     */
    public PlugAndPlay ( String serialPort, PrintStream log ) {
	// setParams is applied again after construction, then startComm begins reception; any failure
	// becomes an IllegalStateException that names the port.
	try {
            serial = new Serial(
                serialPort, 1200, 7, 1, 0, true, this, log, 20, 9999, false ) ;
            serial.setParams( 20, 9999, System.out, false ) ;
            serial.startComm() ;
	} catch ( Exception e )	{
	    e.printStackTrace() ;
	    throw new IllegalStateException( "Impossibile aprire la porta " + serialPort, e ) ;
	}
	
    }

    public void setRTS ( boolean b ) {
        serial.setRTS( b ) ;
    }

    public void setDTR ( boolean b ) {
        serial.setDTR( b ) ;
    }

    /**
     * interrogazione del Serial
     * @return 0 se trovata la stringa Plug and Play, 1 se servono altri dati, 2 da scartare
     */
    public int accept(byte[] req,BufferedInputStream buffer) {
        try {
            // Rewinds to the previous call's mark so bytes read by an unfinished scan are seen
            // again; a failing reset here is caught by the outer catch, which returns 2.
            if ( marked ){
                buffer.reset() ;
            }else{
                marked = true ;
            }
            buffer.mark( 500 ) ;
            if ( buffer.available() == 0 ) {
                return 1 ;
            }
            int readByte = 0 ;
            int j = 0 ;

            // <START> KEY NUMBER<data> <END>
            boolean found = false ;
            //find Start char
            do {
                if ( found ) {
                    break ;
                } else if ( buffer.read() == '(' ) {
                    found = true ;
                    //j is the number of char from start of buffer to the first char of
                    //the response
                    readByte = j ;
                }
                j++ ;
                if ( buffer.available() == 0 ) {
                    return 1  ;
                }
            } while ( true ) ;

            found = false ;
            //find End char
            while ( true ) {
                if ( found ) {
                    return 2 ;
                }
                // j holds the offset of the byte just read, so size counts both parentheses: '('
                // at 2 and ')' at 6 gives 6-2+1 = 5 bytes.
                if ( buffer.read() == ')' ) {
                    found = true ;
                    int size = j-readByte+1 ;
                    //Response is in the Buffer
                    byte[] bresp = new byte[size] ;
                    buffer.reset() ;
                    marked = false ;
                    buffer.skip( ( long )readByte ) ;
                    buffer.read( bresp, 0, bresp.length ) ;
                    pnpString = new String(bresp );
                    System.out.println("PnP String: " + pnpString ) ;
                    // Accepted strings carry 0x01 and then "$RUP000" at positions 1..8. Position 9
                    // only selects the console message, and every value there returns 0.
                    if ( bresp[1] != 0x01 ) {
                        return 2;
                    }
                    if ( bresp[2] != '$' ) {
                        return 2;
                    }
                    if ( bresp[3] != 'R' ) {
                        return 2;
                    }
                    if ( bresp[4] != 'U' ) {
                        return 2;
                    }
                    if ( bresp[5] != 'P' ) {
                        return 2;
                    }
                    if ( bresp[6] != '0' ) {
                        return 2;
                    }
                    if ( bresp[7] != '0' ) {
                        return 2;
                    }
                    if ( bresp[8] != '0' ) {
                        return 2;
                    }
                    if ( bresp[9] == '1' ) {
                        System.out.println("Clipeo");
                        return 0 ;
                    } else if ( bresp[9] == '2' ) {
                        System.out.println("MO4");
                        return 0 ;
                    } else if ( bresp[9] == '3' ) {
                        System.out.println("Taiwan???");
                        return 0 ;
                    } else {
                        return 0 ;
                    }
                }
                if ( buffer.available() == 0 ) {
                    return 1  ;
                }
                j++ ;
            }
        } catch ( Exception ise ) {
            ise.printStackTrace() ;
            return 2 ;
        }
    }



}
