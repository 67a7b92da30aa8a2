package uk.co.ixralin.tini.wap;

/**
 *  The exceptions thrown when an exception occurs during the running
 *  of a WAPServer thread.
 *
 */

public class WAPServerException extends RuntimeException
{
	public WAPServerException()
	{
		super();
	}

	public WAPServerException( String message )
	{
		super( message );
	}
}
