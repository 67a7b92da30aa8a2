/*
 * Classifies the running platform from the os.name and os.arch system properties and maps it to
 * serial port names and a serial type code. Each is* call reads the property again and reruns the
 * whole classification; nothing is cached.
 */
package com.galberio.util;

public class OsType {

	static final int WINDOWS    = 0;
	static final int MACOS	    = 1;
	static final int NOVELL     = 2;
	static final int LINUX      = 3;
	static final int SUNOS	    = 4;
	static final int SGI		= 5;
	static final int EPOC		= 6;
	static final int WINCE		= 7;
	static final int UNIX		= 100;

	static final int X86        = 1000;
	static final int SPARC      = 1001;

	static final String OS_WINDOWS  = "Windows";
	static final String OS_MACOS    = "Mac";
	static final String OS_NOVELL   = "da definire";
	static final String OS_LINUX    = "Linux";
	static final String OS_SUNOS    = "Sun";
	static final String OS_SGI      = "Irix";
	static final String OS_EPOC     = "EPOC";
	static final String OS_WINCE	= "Windows CE";

	static final String ARCH_X86    = "x86";
	static final String ARCH_SPARC  = "sparc";

	static int ostype() {
		String osName = System.getProperty("os.name");
		// Windows CE is tested before Windows because its name also starts with "Windows"; names
		// matching no prefix fall back to UNIX.
		if (osName.startsWith(OS_WINCE))    return WINCE;
		if (osName.startsWith(OS_WINDOWS))  return WINDOWS;
		if (osName.startsWith(OS_MACOS))    return MACOS;
		if (osName.startsWith(OS_NOVELL))   return NOVELL;
		if (osName.startsWith(OS_LINUX))  	return LINUX;
		if (osName.startsWith(OS_SUNOS))  	return SUNOS;
		if (osName.startsWith(OS_SGI))  	return SGI;
		if (osName.startsWith(OS_EPOC))  	return EPOC;
		return UNIX;
	}

	static int archtype() {
		String archtype = System.getProperty("os.arch");
		// Only an exact "sparc" yields SPARC; every other value, such as "amd64", counts as X86.
		if (archtype.equals(ARCH_X86)) return X86;
		else if (archtype.equals(ARCH_SPARC)) return SPARC;
		else return X86;
	}


	public static boolean isX86() {return archtype() == X86;}

	public static boolean isSparc() {return archtype() == SPARC;}

	public static boolean isWindows() {return ostype() == WINDOWS;}

	public static boolean isMacOs() {return ostype() == MACOS;}

	public static boolean isNovell() {return ostype() == NOVELL;}

	public static boolean isLinux() {return ostype() == LINUX;}

	public static boolean isSunOs() {return ostype() == SUNOS;}

	public static boolean isSgi() {return ostype() == SGI;}

	public static boolean isEpoc() {return ostype() == EPOC;}

	public static boolean isWinCE() {return ostype() == WINCE;}

	public static boolean isWindows98() {
		String name=System.getProperty("os.name");
		if (name.equals("Windows 98")) return true;
		return false;
	}

    public static String[] getComPortName() {
        // Each call returns a new hard-coded list for the platform: nine COM names on Windows, ten
        // ttyS devices plus ttyUSB0 on Linux, two on EPOC and Windows CE, and one on Mac. Windows
        // CE fails isWindows, so it reaches its own branch.
        if (isWindows()) {String com[]={"COM1","COM2","COM3","COM4","COM5","COM6","COM7","COM8","COM9"};return com;}
        else if (isLinux()) {String com[]={"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyS3","/dev/ttyS4","/dev/ttyS5","/dev/ttyS6","/dev/ttyS7","/dev/ttyS8","/dev/ttyS9", "/dev/ttyUSB0"};return com;}
        else if (isSunOs()) {String com[]={"/dev/ttya","/dev/ttyb","/dev/ttyc","/dev/ttyd","/dev/ttye","/dev/ttyf","/dev/ttyg","/dev/ttyh","/dev/ttyi","/dev/ttyl"};return com;}
        else if (isSgi()) {String com[]={"/dev/ttyd0","/dev/ttyd1","/dev/ttyd2","/dev/ttyd3","/dev/ttyd4","/dev/ttyd5","/dev/ttyd6","/dev/ttyd7","/dev/ttyd8","/dev/ttyd9"};return com;}
        else if (isEpoc()) {String com[]={"COMM::0","COMM::1"};return com;}
        else if (isWinCE()) {String com[]={"COM1","COM3"};return com;}
        else if (isMacOs()) {String com[]={"/dev/tty.usbserial"};return com;}
        else {
            // An unknown platform gets a four-entry placeholder list whose first entry is os.name
            // between asterisks.
            System.out.println("Non so che nome dare alle seriali! Piattaforma non supportata?*"+System.getProperty("os.name")+"*");
            String com[]={"*"+System.getProperty("os.name")+"*","che nome","dare","!?!"};
            return com;
        }
    }
    
    public static int getSerialType() {
        // Returns 1 for Windows CE, 2 for exactly "Windows 98" and 0 otherwise; CE is tested
        // first.
        if (isWinCE()) return 1;
        else if (isWindows98()) return 2;
        else return 0;
    }

}
