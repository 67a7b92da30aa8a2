/*
 * Picks the power-off command for Windows, SunOS or any other system, runs it and waits for it to
 * end; any failure is only printed.
 */
package com.galberio.util;

/**
 * Shuts the computer down with the operating system's own command.
 */
public class Shutdown {

	public static void osShutdown() {
		String command[];
		if (OsType.isWindows())
			command=new String[] {"shutdown","-s","-f","-t","0"};
		else if (OsType.isSunOs())
			command=new String[] {"shutdown","-y","-g0","-i5"};
		else
			command=new String[] {"shutdown","-h","now"};
		System.out.println("Shutting down the system...");
		try {
			Runtime.getRuntime().exec(command).waitFor();
		} catch (Exception e) { e.printStackTrace(); }
	}
}
