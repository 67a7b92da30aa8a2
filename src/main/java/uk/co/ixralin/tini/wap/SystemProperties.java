/*
 * Package-wide constants for the parameter name length limit, default client and server SDU sizes,
 * initial session table sizes, and debug, hex dump and build switches.
 */
package uk.co.ixralin.tini.wap;

interface SystemProperties {
	
	public static final int		MAX_PARAM_NAME_LENGTH 		= 30;
	
	public static final int		DEFAULT_CLIENT_SDU_SIZE		= 1400;
	public static final int		DEFAULT_SERVER_SDU_SIZE		= 1400;
	
	public static final int		WSP_SESSIONS_INITIAL_SIZE	= 10;
	public static final int		USER_SESSIONS_INITIAL_SIZE 	= 10;
	
	public static final boolean	DEBUG 						= true;
	public static final boolean	HEXDUMP 					= true;

	public static final boolean	BUILDFORTINI 				= true;
	

}
