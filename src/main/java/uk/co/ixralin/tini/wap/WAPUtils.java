/*
 * Helpers for debug output: hex conversion of strings and bytes, a formatted hex dump, unsigned
 * byte conversion, and timestamped log lines; WAPServer uses hexDump and debug for every datagram
 * it sends and receives.
 */
package uk.co.ixralin.tini.wap;

public final class WAPUtils implements SystemProperties
{
	public static char [] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
	                              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static final String toHex( String s )
	{
		int l = s.length();
		StringBuffer sb = new StringBuffer( l * 2);
		
		for ( int i = 0; i < l; i++ )
		{
			// Only the low eight bits of each char are printed, two digits per char, so 'A' (0x41)
			// becomes 41.
			int v  = (int)s.charAt( i );
			char lsb = HEX[v & 0x0F];
			v >>= 4;
			sb.append( HEX[v & 0x0F] );
			sb.append( lsb );
		}
		return sb.toString();
	}

	static final void hexDump( byte [] buffer )
	{
		hexDump( buffer, buffer.length );
	}

	public static final void hexDump( byte [] buffer, int length )
	{
		int v;
		StringBuffer displayableChars = new StringBuffer();
		StringBuffer hexChars = new StringBuffer();
		int i;
		for ( i = 0; i < length; i++ )
		{
			// Rows are flushed at the start of each 16-byte block, so a row is printed one block
			// late and the last row is printed after the loop.
			if ( i % 16 == 0 )
			{
				System.out.println(   hexChars.toString()
				                    + "  " + displayableChars.toString() );
				displayableChars.setLength( 0 );
				hexChars.setLength( 0 );
			}
			v = WAPUtils.byteToInt( buffer[i] );
			// Only codes 33 to 126 are shown as themselves; space, control and high bytes appear
			// as dots.
			if ( v > 32 && v < 127 )
			{
				displayableChars.append( (char)v );
			}
			else
			{
				displayableChars.append( '.' );
			}
			char lsb = WAPUtils.HEX[v & 0x0F];
			v >>= 4;
			char msb = WAPUtils.HEX[v & 0x0F];
			hexChars.append( msb );
			hexChars.append( lsb );
			hexChars.append( ' ' );
		}
		// Pads the final row with three spaces per missing byte so its character column lines up,
		// e.g. 20 bytes adds 12 pads.
		while ( i % 16 != 0 )
		{
			hexChars.append( "   " );
			i++;
		}
		System.out.println(   hexChars.toString()
		                    + "  " + displayableChars.toString() );
		
		System.out.println();
	}

	static final String byteToHex( byte b )
	{
		return byteToHex( WAPUtils.byteToInt( b ) );
	}

	static final String byteToHex( int v )
	{
		StringBuffer sb = new StringBuffer( 2 );
		char lsb = HEX[v & 0x0F];
		v >>= 4;
		sb.append( HEX[v & 0x0F] );
		sb.append( lsb );
		return sb.toString();
	}

	public static final int byteToInt( byte b )
	{
		// It's signed.  Tut, tut...
		if ( b < 0 )
		{
			// Maps the signed range back to 0..255, so -1 becomes 255 and -128 becomes 128.
			return 256+b;
		}
		else 
		{
			return b;
		}
	}

	// Start time for debug timestamps.
	private static long t0 = System.currentTimeMillis();

	static final void debug( Object source, String msg )
	{
		// Elapsed time is measured from when this class was loaded, and only the simple class name
		// after the last dot is printed.
		long elapsed = System.currentTimeMillis() - t0;
		String className = source.getClass().getName();
		System.out.println( '[' + className.substring(
		                           className.lastIndexOf( '.' ) + 1 )
		                         + " at " + elapsed + "ms] "  + msg );
	}
}
