/*
 * Static helpers that write or verify integrity bytes in byte frames. One pair of methods uses a
 * binary sum stored in the last two bytes; the others use a byte sum or a CRC stored as four
 * characters just before the last byte, each character being 0x30 plus one nibble.
 */
package com.galberio.nsio;

/**
 * Provides methods to check integrity bytes
 */

public final class Integrity {

    /**
     * Calculates two bytes and adds them to b.
     * sum = sum(b)        sum is an int
     * b[b.length-2] = sum / 256  
     * b[b.length-1] = sum % 256  
     */
    public static void checkSumPhoenixtec( byte[] b ){
		int sum = 0 ;
		// The sum covers all but the final two bytes and is written high byte then low byte; for
		// example, a sum of 500 (0x1F4) gives 0x01 then 0xF4.
		for( int i = 0 ; i < b.length - 2 ; i++ ){
			sum += b[ i ] & 0xFF ;
		}
		b[b.length-2] = (byte)(sum / 256 );
		b[b.length-1] = (byte)(sum % 256 );
	}

    /**
     * Calculates check sum on good bytes
     * and compares it to checkSum
     */
    public static boolean checkcheckSumPhoenixtec( byte[] cp, int size ){
		int sum = 0 ;
		for( int i = 0 ; i < size - 2 ; i++ ){
			sum += cp[ i ] & 0xFF ;
		}
		if( cp[size-2] != (byte)(sum / 256 ) ) {
                    return false ;
                }
		if( cp[size-1] != (byte)(sum % 256 ) ) {
                    return false ;
                }
		return true ;
	}

    /**
     * Calculates four Checksum and add them to the ends
     * of byte buffer
     */
    public static void checkSum( byte[] b ){
    	int sum = 0 ;
    	// Byte 0 and the last five bytes are left out of the sum, and the final byte is never
    	// written. Nibbles above 9 come out as ':'..'?', so sum 0x1A3 gives '0','1',':','3'.
    	for( int i = 1 ; i < b.length - 5 ; i++ ){
	    sum += b[ i ] & 0xFF ;
	}
    	b[b.length-5] = (byte)(0x30  + (sum >> 12 ) ) ;
    	b[b.length-4] = (byte)(0x30 + (sum >> 8 ) % 0x10  ) ;
    	b[b.length-3] = (byte)(0x30 + (sum >> 4 ) % 0x10  ) ;
    	b[b.length-2] = (byte)(0x30 + sum % 0x10 ) ;
    }

    public static int crc_ccitt( byte[] cp ) {
    	int b = 0 ;
    	// Starts from 0x554D over the same range as checkSum, writes the result in the same
    	// four-character form and also returns it.
    	int crc = 0x554D ;
    	for( int ind = 1 ; ind <  cp.length - 5 ; ind++ ){
			b = ( crc ^ cp[ind] ) & 0xFF ;
			b = ( b ^ ( b << 4 ) ) & 0xFF ;
			b = (((b << 8 ) ^ (b << 3) ^ ( b >> 4 )) ) ;
			crc = ( crc >> 8 )^ b ;
		}

		cp[cp.length-5] = (byte)(0x30  + (crc >> 12 ) ) ;
		cp[cp.length-4] = (byte)(0x30 + (crc >> 8 ) % 0x10  ) ;
		cp[cp.length-3] = (byte)(0x30 + (crc >> 4 ) % 0x10  ) ;
		cp[cp.length-2] = (byte)(0x30 + crc % 0x10 ) ;

		return crc ;
	}

    /**
     * Calculates check sum on good bytes and compares it
     * with checkSum
     */
    public static boolean checkcheckSum( byte[] cp, int size ){
		int sum = 0 ;
		// Repeats checkSum's calculation over the first size bytes rather than the array length,
		// so a buffer longer than the frame can be checked.
		for( int i = 1 ; i <  size - 5  ; i++ ){
			sum += cp[ i ] & 0xFF ;
		}

		if( cp[size-5] != (byte)( 0x30 + (sum >> 12 ))) {
                    return false ;
                }
		if( cp[size-4] != (byte)( 0x30 + ((sum >> 8) % 0x10 )) ) {
                    return false ;
                }
		if( cp[size-3] != (byte)( 0x30 + ((sum >> 4) % 0x10 )) ) {
                    return false ;
                }
		if( cp[size-2] != (byte)( 0x30 + ( sum % 0x10 )) ) {
                    return false ;
                }

		return true ;
	}

	public static boolean checkcrc_ccitt( byte[] cp, int size ) {
		int b = 0 ;
		int crc = 0x554D ;
		// Mirrors crc_ccitt over the first size bytes and compares the four stored characters
		// instead of writing them.
		for( int ind = 1 ; ind <  size-5 ; ind++ ){
			b = ( crc ^ cp[ind] ) & 0xFF ;
			b = ( b ^ ( b << 4 ) ) & 0x0FF ;
			b = ((b << 8 ) ^ (b << 3) ) ^ ( b >> 4 ) ;
			crc = ( crc >> 8 ) ^ b ;
		}
		if( cp[size-5] != (byte)( 0x30 + (crc >> 12 ))) {
                    return false ;
                }
		if( cp[size-4] != (byte)( 0x30 + ((crc >> 8) % 0x10 ))) {
                    return false ;
                }
		if( cp[size-3] != (byte)( 0x30 + ((crc >> 4) % 0x10 ))) {
                    return false ;
                }
		if( cp[size-2] != (byte)( 0x30 + ( crc % 0x10 )) ) {
                    return false ;
                }
		return true ;
	}

}
