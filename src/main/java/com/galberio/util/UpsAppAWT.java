/*
 * AWT Frame version of the settings base. It loads and saves the same common, system and network
 * keys from a ConfigFile, but it applies no look and feel and keeps no personalization or
 * full-version state. loadCommonDefaults splits the locale at the comma instead of at fixed
 * positions. loadDefaults only prints the outcome of the keycode and license checks.
 */
package com.galberio.util;

import com.galberio.graph.UPSConf;
import com.lanrotor.util.ConfigFile;

import java.awt.Frame;
import java.util.Locale;

import javax.swing.ImageIcon;

public abstract class UpsAppAWT extends Frame {

    /**
     * File names exposed for subclasses; nothing here reads them.
     */
    public final static String JOB = "jobs.ini";
    public final static String INI = "upsmon.ini";
    public final static String JINI = "jupsmon.ini";
    public String defaulttree;
    public String defaultLook;
    public String theme = "";
    public String name;
    public String location;
    public String contact;
    /*
     * Propiedades del grupo Sistema
     */
    public static boolean enableEventLog;
    /**
     * The two log flags are static, so every instance shares them; the other settings belong to
     * each instance.
     */
    public static boolean enableDataLog;
    public int dataLogRate;
    public int dataLogMin;
    public int dataLogMax;
    public boolean saveFiles;
    public String keycode;
    public String serialNumber;
    public String licenseNumber;
    /**
     * Propiedades del grupo Red
     */
    public int checkRate;
    public boolean server;
    public boolean udp;
    public boolean http;
    public boolean snmp;
    public boolean enableParallelAction;
    public boolean raiseAlarmWhenComLost;

    public UpsAppAWT() {
        super();
    }

    public UpsAppAWT(String s) {
        super(s);
    }

    /**
     * Metodo para cargar los iconos de disco
     */
    protected ImageIcon loadIcon(String name, String description) {
        String path = "/img/" + name;
        return new ImageIcon(getClass().getResource(path));
    }

    /**
     * Writes the same keys as the Swing version except Icontheme.
     */
    protected void saveCommonDefaults(ConfigFile cf) {
        cf.setProperty("Java common", "Look&Feel", defaultLook);
        cf.setProperty("Java common", "Theme", theme);
        cf.setProperty("Java common", "Locale", Locale.getDefault().getLanguage() + "," + Locale.getDefault().getCountry());
        cf.setProperty("Java common", "defaulttree", defaulttree);
    }

    protected void loadCommonDefaults(ConfigFile cf) {
        defaultLook = cf.getProperty("Java common", "Look&Feel");
        theme = cf.getProperty("Java common", "Theme");
        String loc = cf.getProperty("Java common", "Locale");
        // Example: "it,IT" gives sep 2, language "it" and country "IT". "en" has no comma, so sep
        // is -1 and the whole value becomes the language. An empty value leaves the default locale
        // unchanged.
        int sep = loc.indexOf(',');
        if (!loc.equals(""))
            Locale.setDefault(sep < 0 ? new Locale(loc) : new Locale(loc.substring(0, sep), loc.substring(sep + 1)));
        defaulttree = cf.getProperty("Java common", "defaulttree");
    }

    /**
     * Metodo que carga las propiedades a partir
     * del fichero de inicializacion
     */
    protected void loadDefaults(ConfigFile cf) {
        // One try block covers every read; a failure keeps the values assigned before it and skips
        // the rest. The catch sets no fallback numbers.
        try {
            name = cf.getProperty("System", "Name");

            location = cf.getProperty("System", "Location");
            contact = cf.getProperty("System", "Contact");

            enableEventLog = cf.getProperty("System", "EventLog").equals("1");
            enableDataLog = cf.getProperty("System", "DataLog").equals("1");
            // These integers are parsed early, so a bad DataLogRate also skips saveFiles, the
            // license reads and all network flags.
            dataLogRate = Integer.parseInt(cf.getProperty("System", "DataLogRate"));
            dataLogMin = Integer.parseInt(cf.getProperty("System", "DataLogMin"));
            dataLogMax = Integer.parseInt(cf.getProperty("System", "DataLogMax"));
            saveFiles = cf.getProperty("System", "SaveFiles").equals("1");

            //Check for "automatic" license codes in ini file
            keycode = cf.getProperty("System", "KeyCode");

            // The result is only printed; no state changes either way.
            if (UPSConf.checkPRTK(keycode)) {
                System.out.println("Valid keycode found.");
            } else {
                System.out.println("Missing or invalid keycode, need to be manually inserted.");
            }



            //Check for "manual" license codes in ini file
            serialNumber = cf.getProperty("System", "SerialNumber");
            licenseNumber = cf.getProperty("System", "LicenceNumber");

            System.out.println("Validating license data...");
            // Passes only when both strings are equal; it only prints the result and sets no flag.
            if (serialNumber.equals(licenseNumber)) {
                System.out.println("Valid license, extra options enabled.");
            } else {
                System.out.println("Missing or invalid license, extra options disabled.");
            }

            checkRate = Integer.parseInt(cf.getProperty("Network", "CheckRate"));
            server = cf.getProperty("Network", "Server").equals("1");
            udp = cf.getProperty("Network", "UDP").equals("1");
            http = cf.getProperty("Network", "HTTP").equals("1");
            snmp = cf.getProperty("Network", "SNMP").equals("1");

            //Also check for device actions during the same process
            enableParallelAction = cf.getProperty("System", "DeviceActions").equals("1");
            raiseAlarmWhenComLost = cf.getProperty("System", "LostCommRaiseAlarm").equals("1");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
