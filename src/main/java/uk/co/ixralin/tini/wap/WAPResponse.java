/*
 * Builds a WSP reply in a fixed byte array and hands it back as a UDP datagram addressed to
 * whoever sent the request. A caller first writes the status and headers with setResponseHeader,
 * can then append cache-control or authentication headers that grow the HeadersLen byte, and then
 * appends a body, either from a template file with {{label}} substitution or from a numbered error
 * file. bufferOffset is the shared write cursor for every step, and getDatagramPacket sends the
 * bytes up to it. In connection mode the first three bytes are left free ahead of the WSP data.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.util.Hashtable;

public final class WAPResponse implements SystemProperties, WspDefinitions
{
	public static final byte TEXT_VND_WAP_WML        = (byte)0x88;

	public static final byte APPLICATION_VND_WAP_WMLC
		= (byte)0x94;
	public static final byte APPLICATION_VND_WAP_WMLSCRIPTC
		= (byte)0x95;
	public static final byte IMAGE_PNG
		= (byte)0xA0;
	public static final byte IMAGE_VND_WAP_WBMP
		= (byte)0xA1;

	public static final byte NO_CACHE        = (byte)0x80;
	public static final byte MUST_REVALIDATE = (byte)0x89;

	public static final byte OK_SUCCESS_200                 = (byte)0x20;
	public static final byte UNAUTHORIZED_401               = (byte)0x41;
	public static final byte NOT_FOUND_404                  = (byte)0x44;
	public static final byte INTERNAL_SERVER_ERROR_500      = (byte)0x60;

	WAPRequest wapRequest;
	byte [] responseBuffer;
	/**
	 * Next free index in responseBuffer; every writer advances it, and its final value is the
	 * length sent.
	 */
	int bufferOffset;
	/**
	 * Start of the WSP data: 3 in connection mode, otherwise left at 0; error replies rewind
	 * bufferOffset to here.
	 */
	int wtpOffset;
	ByteArrayOutputStream baos;
	/**
	 * Index of the content-type byte; the header appenders rely on the HeadersLen byte sitting
	 * just before it.
	 */
	private byte contentTypeOffset;
	private byte responseCodeBufferOffset;

	private static final int OPEN_BRACE  = (int)'{';
	private static final int CLOSE_BRACE = (int)'}';

	WAPResponse( WAPRequest wapRequest )
	{
		this( wapRequest, 1400 );
	}

	/**
	 * sduSize covers the WSP data only; connection mode adds three bytes, so the default 1400
	 * becomes a 1403-byte buffer.
	 */
	WAPResponse( WAPRequest wapRequest, int sduSize )
	{
		if ( wapRequest.connectionMode == WAPServer.CONNECTION_MODE )
		{
			// Reserve room for the WTP header.
			sduSize += 3;
			bufferOffset = 3;
			wtpOffset = 3;
		}
		else
		{
			bufferOffset = 0;
		}
		this.wapRequest = wapRequest;
		responseBuffer = new byte[sduSize];
	}

	public OutputStream getOutputStream()
	{
		if ( baos == null )
		{
			// Created on first use and shared with getWriter, so both write into the same buffer.
			baos = new ByteArrayOutputStream( 700 );
		}
		return baos;
	}

	public PrintWriter getWriter()
	{
		if ( baos == null )
		{
			baos = new ByteArrayOutputStream( 700 );
		}
		// A new PrintWriter wraps the shared stream on each call; it buffers internally, so text
		// reaches baos only after the caller flushes or closes it.
		return new PrintWriter( baos );
	}

	public byte getContentType()
	{
		return responseBuffer[contentTypeOffset];
	}

	public void setContentType( byte contentType )
	{
		responseBuffer[contentTypeOffset] = contentType;
	}

	ByteArrayOutputStream getWml()
	{
		// Null if neither getOutputStream nor getWriter was called.
		return baos;
	}

	void setContentFromStreamBuffer()
	{
	}

	void parseTemplateFile( String wmlcFile,
	                        Hashtable<String, String> nameValues )
	{
		if ( wapRequest.connectionMode == WAPServer.CONNECTION_MODE )
		{
			// Patches HeadersLen once the headers are done: in connection mode it sits at index 5,
			// and after a bare header bufferOffset is 7, so 7-3-3 gives 1, the content-type byte
			// alone; connectionless keeps it at index 3, where 5-3-1 also gives 1.
			responseBuffer[5] = (byte)( bufferOffset - 3 - 3 );
		}
		else
		{
			responseBuffer[3] = (byte)( bufferOffset - 3 - 1 );
		}
		try
		{
			dbg( "Response header length: " + ( bufferOffset - 3 - 1 ) );
			dbg( "Parsing file: " + wapRequest.wapServer.getWAPRoot() +
			     wmlcFile );
			dbg( "Starting from buffer offset: " + bufferOffset );
			FileInputStream fis = new FileInputStream(
			     fileUnderRoot( wmlcFile ) );

			boolean readingLabel = false;
			byte braces = 0;
			StringBuffer sb = new StringBuffer( 30 );
			// Copies the template byte by byte; two consecutive '{' switch to label mode, and the
			// text up to '}' names a key whose value replaces the whole marker, or nothing is
			// written if the key or the map is absent.
			while( fis.available() != 0 )
			{
		        int b = fis.read();
				if ( readingLabel )
				{
					if ( b == CLOSE_BRACE )
					{
						// Discard the final brace.
						fis.read();
						String value = null;
						// Look up the label.
						if ( nameValues != null )
						{
							dbg( "Retrieving value for [" + sb.toString() +
							     "]" );
							value = nameValues.get( sb.toString() );
						}
						if ( value != null )
						{
							dbg( "Copying [" + sb.toString() + "] = [" +
							     value + "]" );
							System.arraycopy( value.getBytes(), 0,
							  responseBuffer, bufferOffset, value.length() );
							bufferOffset += value.length();
						}
						readingLabel = false;
					}
					// Grab a char.
					sb.append( (char)b );
				}
				else
				{
					if ( b == OPEN_BRACE )
					{
						braces++;
						if ( braces == 2 )
						{
							readingLabel = true;
							sb.setLength( 0 );
							braces = 0;
						}
					}
					else
					{
						// A single '{' was held back in case a second one followed; it is written
						// literally before the current byte, so "{x" stays "{x".
						if ( braces > 0 )
						{
							responseBuffer[bufferOffset++] = (byte)OPEN_BRACE;
							braces = 0;
						}
						responseBuffer[bufferOffset++] = (byte)b;
					}
				}
			}
			// A lone '{' at the very end of the file is still emitted.
			if ( braces > 0 )
			{
				responseBuffer[bufferOffset++] = (byte)OPEN_BRACE;
			}
			fis.close();
			dbg( "Finished at buffer offset: " + bufferOffset );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
			// Unknown files and names that lead outside the root both arrive here and become the
			// unchecked WAPServerException.
			throw new WAPServerException( "File not found exception: " +
			                              e.getMessage() );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			throw new WAPServerException( "IO Exception parsing file: " +
			                              e.getMessage() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw new WAPServerException( "Exception parsing file: " +
			                              e.getMessage() );
		}
	}

	// Resolve a file name against the web root, refusing names
	// that lead outside of it.
	private File fileUnderRoot( String name ) throws IOException
	{
		String root = wapRequest.wapServer.getWAPRoot();
		// An empty root is read as the working directory, while the candidate is root+name; both
		// are canonicalised so ".." and symlinks are resolved before the prefix test.
		File base = new File( root.length() == 0 ? "." : root )
		     .getCanonicalFile();
		File file = new File( root + name ).getCanonicalFile();
		String basePath = base.getPath();
		// Adding the separator stops a sibling such as /wapx from passing as a child of /wap.
		if ( !basePath.endsWith( File.separator ) )
		{
			basePath = basePath + File.separator;
		}
		if ( !file.getPath().startsWith( basePath ) )
		{
			throw new FileNotFoundException( name );
		}
		return file;
	}

	public void requestAuthorization( String realm )
	{
		// Rewinds to the start of the WSP data, dropping anything already written, then builds a
		// 401 with its headers and error page.
		bufferOffset = wtpOffset;
		setResponseHeader( UNAUTHORIZED_401 );
		setCacheControl( NO_CACHE );
		setCacheControl( MUST_REVALIDATE );
		setWWWAuthenticate( realm );
		setErrorFile( WAPResponse.UNAUTHORIZED_401 );
	}

	void setRequestInError( byte errorCode )
	{
		bufferOffset = wtpOffset;
		setResponseHeader( errorCode );
		setErrorFile( errorCode );
	}

	// Add an error file from the web server directory to the
	// end of this response, named after the hex status code,
	// e.g. error44.wmlc
	private void setErrorFile( byte errorCode )
	{
		// For 0x41 the low nibble 1 and the high nibble 4 pick the digits, giving error41.wmlc.
		int b = WAPUtils.byteToInt( errorCode );
		char lsb = WAPUtils.HEX[b & 0x0F];
		b >>= 4;
		char msb = WAPUtils.HEX[b & 0x0F];
		int available = 0;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( new File( wapRequest.wapServer.getWAPRoot()
			          + "error" + msb + lsb + ".wmlc" ) );
			available = fis.available();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		// A missing or empty error file leaves the reply with headers only.
		if ( available > 0 )
		{
			try
			{
				while( fis.available() != 0 )
				{
					fis.read( responseBuffer, bufferOffset++, 1 );
				}
				fis.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	DatagramPacket getDatagramPacket()
	{
		DatagramPacket dp;
		// Only the bytes before bufferOffset are sent, back to the source address and port of the
		// request.
		dp = new DatagramPacket( responseBuffer, bufferOffset );
		dp.setAddress( wapRequest.datagramPacket.getAddress() );
		dp.setPort( wapRequest.datagramPacket.getPort() );
		return dp;
	}

	byte getResponseHeader()
	{
		return responseBuffer[responseCodeBufferOffset];
	}

	void setResponseHeader( byte responseCode )
	{
		// PduType | Status [HeadersLen ContentType]
		dbg( "Setting response headers at " + bufferOffset );
		// Connectionless replies begin with the first byte of the request packet copied back,
		// ahead of the PduType.
		if ( wapRequest.connectionMode == WAPServer.CONNECTIONLESS_MODE )
		{
			// Connectionless mode
			responseBuffer[bufferOffset++] = wapRequest.packetBuffer[0];
		}
		responseBuffer[bufferOffset++] = 4;
		// Remembered so that getResponseHeader can read the status back.
		responseCodeBufferOffset = (byte)bufferOffset;
		responseBuffer[bufferOffset++] = responseCode;
		// HeadersLen and content type are written only for codes that are positive as signed
		// bytes, which every status constant here is; HeadersLen starts at 1 for the content-type
		// byte.
		if ( responseCode > 0 )
		{
			responseBuffer[bufferOffset++] = 1;
			contentTypeOffset = (byte)( bufferOffset );
			responseBuffer[bufferOffset++] = WAPResponse.APPLICATION_VND_WAP_WMLC;
		}
		dbg( "Set response headers to " + ( bufferOffset - 1 ) );
	}

	private void dbg( String msg )
	{
		WAPUtils.debug( this, msg );
	}

	public void setCacheControl( byte cache )
	{
		// Cache-control-field  = Cache-control-token
		// Cache-control-token = no-cache | must-revalidate
		responseBuffer[bufferOffset++] = (byte)0x88;
		// Two bytes are appended, so HeadersLen grows by 2; contentTypeOffset must already have
		// been set by setResponseHeader.
		responseBuffer[bufferOffset++] = cache;
		// Alter the HeadersLen
		responseBuffer[contentTypeOffset - 1] += 2;
	}

	private void setWWWAuthenticate( String realm )
	{
		responseBuffer[bufferOffset++] = (byte)0xAD;
		// The header is 0xAD, a length byte, 0x80, the realm characters and a closing zero, so it
		// takes l+4 bytes; for realm "abc" that is 7 bytes with a length byte of 5.
		byte l = (byte)realm.length();
		responseBuffer[bufferOffset++] = (byte)( l + 2 );
		responseBuffer[bufferOffset++] = (byte)0x80;
		for ( byte b = 0; b < l; b++ )
		{
			// Each char is cast to one byte, so only its low eight bits are kept.
			responseBuffer[bufferOffset++] = (byte)realm.charAt( b );
		}
		responseBuffer[bufferOffset++] = 0;
		// Alter the HeadersLen
		responseBuffer[contentTypeOffset - 1] += l + 4;
	}
}
