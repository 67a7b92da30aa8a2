/*
 * Abstract Swing main-window base. It reads shared settings from a ConfigFile, applies the chosen
 * look and feel, and maps a personalization code to logo and branding strings. loadCommonDefaults
 * fills the look, locale and polling settings and then calls look(), while loadDefaults fills the
 * system, license and network settings. saveCommonDefaults writes the common group back in the
 * comma form that loadCommonDefaults reads. Several settings are static, so all instances and the
 * static getters share them. createLookAndFeelMenu calls equals on defaultLook, so defaultLook
 * must be loaded first.
 */
package com.galberio.util;

import Venus.UPSnmp;

import com.galberio.graph.UPSConf;
import com.lanrotor.util.ConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public abstract class UpsApp extends JFrame {

    // Set this to see output useful for software debugging
    static boolean debug_Active = false;

    /**
     * Look-and-feel class names passed to UIManager and tested by isAvailableLookAndFeel; each
     * menu item stores one of them into defaultLook before calling look().
     */
    private static final String winlook = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    private static final String motlook = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    private static final String maclook = "apple.laf.AquaLookAndFeel";
    private static final String oflook =  "org.fife.plaf.Office2003.Office2003LookAndFeel";
    private static final String liqlook = "com.birosoft.liquid.LiquidLookAndFeel";
    private static final String metlook = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String substance = "org.jvnet.substance.SubstanceLookAndFeel";
    private static final String kunlook = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";

    // JGoodies Look&Feels
    private static final String jewlook = "com.jgoodies.plaf.windows.ExtWindowsLookAndFeel";
    private static final String jpllook = "com.jgoodies.plaf.plastic.PlasticLookAndFeel";
    private static final String jp3look = "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
    private static final String jpxlook = "com.jgoodies.plaf.plastic.PlasticXPLookAndFeel";

    /**
     * Configuration file names exposed for subclasses; nothing in this class reads them.
     */
    public final static String JOB = "jobs.ini";
    public final static String INI = "upsmon.ini";
    public final static String JINI = "jupsmon.ini";

    /**
     * Codes tested by the branding getters; 0, 2 and any other undefined value all take the
     * default branch.
     */
    public final static int BASIC_PERSONALIZATION = 0;
    public final static int RIELLOUPS_PERSONALIZATION = 1;
    public final static int AROS_PERSONALIZATION = 3;

    public String defaulttree;
    public String defaultLook;
    /**
     * Static, so a value set through setPersonalization is seen by every instance and every static
     * getter.
     */
    public static int personalization;
    /**
     * Set to true only when FullCode.check accepts the serial and license numbers in loadDefaults;
     * nothing here sets it back to false.
     */
    public static boolean fullVersion;
    /**
     * Kept under the Java common/Icontheme key by both load and save.
     */
    public static String icontheme = "clip";
    /**
     * Loaded and saved as it stands; nothing in this class applies it.
     */
    private String theme = "";
    
    public String name;

    public String location;
    public String contact;
    
    /*
     * Propiedades del grupo Sistema
     */
    public static boolean enableEventLog;
    public static boolean enableDataLog;
    /**
     * When any integer in loadDefaults fails to parse, the catch sets these three to 5, 1 and 5.
     */
    public int dataLogRate;
    public int dataLogMin;
    public int dataLogMax;
    public boolean saveFiles;
    /**
     * Static and read in loadDefaults; when UPSConf.checkPRTK accepts it, it also sets
     * personalization.
     */
    public static String keycode;
    public String serialNumber;
    public static String licenseNumber;
    public static String licenseNumber2;

    /**
     * Propiedades del grupo Red
     */
    public int checkRate;
    public boolean server;
    public boolean udp;
    public boolean http;
    public boolean snmp;
    public boolean wap;
    public boolean enableParallelAction;
    public boolean raiseAlarmWhenComLost;
    
    // "Secure SNMP" settings
    public static boolean ssnmp;
    /**
     * Set to 30 when either Network/SecureSNMPDelay or System/delay fails to parse, because both
     * are parsed in one try block.
     */
    public static int ssnmpdelay;

    // Configurable polling time
    public int pTime = 3;
    

    /**
     * Builds the frame with title s; settings are not loaded here, so a subclass must call the
     * load methods afterwards.
     */
    public UpsApp(String s) {
        super(s);
        try {
            // The Mac runtime reads this property when a menu bar is shown, so it is set before
            // any menu exists; a SecurityException from a restricted runtime is swallowed.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        } catch (Exception e) {

        }
        // Sets a starting position and size; pack() then resizes the frame to the preferred size
        // of its content. Unless debug_Active is set, the frame is then maximized in both
        // directions.
        setBounds(200, 100, 800, 600);
        pack();
        if (!debug_Active) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
    }

    /**
     * Metodo que comprueba si esta instalado en la plataforma
     * el look indicado por parametro.
     */
    private boolean isAvailableLookAndFeel(String laf) {
        // Loads and instantiates the class by reflection and asks it whether it can run on this
        // platform; a missing class, a failed instantiation or a wrong type all fall through to
        // false.
        try {
            Class<LookAndFeel> lnfClass = (Class<LookAndFeel>)Class.forName(laf);
            LookAndFeel newLAF=(LookAndFeel)(lnfClass.newInstance());
            return newLAF.isSupportedLookAndFeel();
        } catch(Exception e) {
        }
        return false;
    }

    /**
     * Metodo para cargar los iconos de disco
     */
    protected ImageIcon loadIcon(String name,String description) {
        // The leading slash makes the path absolute on the classpath, so icons are looked up under
        // /img/ whatever package the subclass is in.
        String path = "/img/"+name;
        return new ImageIcon(getClass().getResource(path));
    }

    /**
     * Writes the common group; the locale is stored as language and country joined by a comma, for
     * example "it,IT".
     */
    protected void saveCommonDefaults(ConfigFile cf) {
        cf.setProperty("Java common","Look&Feel",defaultLook);
        cf.setProperty("Java common","Icontheme",icontheme);
        cf.setProperty("Java common","Theme",theme);
        cf.setProperty("Java common","Locale",Locale.getDefault().getLanguage()+","+Locale.getDefault().getCountry());
        cf.setProperty("Java common","defaulttree",defaulttree);
    }

    /**
     * Order matters here: defaultLook must be read before look() is called, and the look is
     * applied before the locale changes.
     */
    protected void loadCommonDefaults(ConfigFile cf) {
        icontheme = cf.getProperty("Java common","Icontheme");
        defaultLook = cf.getProperty("Java common","Look&Feel");
        // Only the exact value "1" turns the brushed-metal property on.
        if (cf.getProperty("Java common","brushMetal").equals("1")) {
            System.setProperty("apple.awt.brushMetalLook","true");
        }
        theme = cf.getProperty("Java common","Theme");
        look();
        String loc = cf.getProperty("Java common","Locale");
        if (!loc.equals("")) {
            // Reads fixed positions, not the comma. For "it,IT" the language is chars 0–2 ("it")
            // and the country is chars 3–5 ("IT"). For "en" both bounds clamp to 2, so the country
            // is empty. The value must start with a two-letter language.
            Locale.setDefault(new Locale(loc.substring(0,2),loc.substring(Math.min(3,loc.length()),Math.min(5,loc.length()))));
        }
        defaulttree = cf.getProperty("Java common","defaulttree");
        
        // Only "1" enables secure SNMP; any other value clears it.
        ssnmp = cf.getProperty("Network","SecureSNMP").equals("1");
        
        if(debug_Active) {
            System.out.println("Check SecureSNMP bool status: " + ssnmp);
        }
        
        // Both values share one try, so a bad System/delay also resets an already parsed SNMP
        // delay to 30, and pTime returns to 3.
        try{
            ssnmpdelay = Integer.parseInt(cf.getProperty("Network","SecureSNMPDelay"));
            pTime = Integer.parseInt(cf.getProperty("System","delay"));
        }catch(Exception ex) {
            ssnmpdelay = 30;
            pTime = 3;
        }
        
    }

    /**
     * Metodo que carga las propiedades a partir
     * del fichero de inicializacion
     */
    protected void loadDefaults(ConfigFile cf) {
        // Fills the system and network settings in one try block; a failure keeps every value
        // assigned before it and skips everything after it.
        try {
            name = cf.getProperty("System", "Name");

            location = cf.getProperty("System", "Location");
            contact = cf.getProperty("System", "Contact");

            enableEventLog = cf.getProperty("System", "EventLog").equals("1");
            enableDataLog = cf.getProperty("System", "DataLog").equals("1");
            saveFiles = cf.getProperty("System", "SaveFiles").equals("1");

            //Check for "automatic" license codes in ini file
            keycode = cf.getProperty("System", "KeyCode");

            // A keycode accepted by UPSConf sets the shared personalization from that code;
            // otherwise personalization keeps its current value.
            if (UPSConf.checkPRTK(keycode)) {
                System.out.println("Valid keycode found.");
                setPersonalization(UPSConf.getPersonalization(keycode));
            } else {
                System.out.println("Missing or invalid keycode, need to be manually inserted.");
            }

            //Check for "manual" license codes in ini file
            serialNumber = cf.getProperty("System", "SerialNumber");
            licenseNumber = cf.getProperty("System", "LicenceNumber");

            System.out.println("Validating license data...");
            // On success, fullVersion becomes true for all instances; a failed check leaves it as
            // it was.
            if (FullCode.check(serialNumber, licenseNumber)) {
                System.out.println("Valid license, extra options enabled.");
                fullVersion = true;
            } else {
                System.out.println("Missing or invalid license, extra options disabled.");
            }

            server = cf.getProperty("Network", "Server").equals("1");
            udp = cf.getProperty("Network", "UDP").equals("1");
            http = cf.getProperty("Network", "HTTP").equals("1");
            wap = cf.getProperty("Network", "WAP").equals("1");
            snmp = cf.getProperty("Network", "SNMP").equals("1");

            //Also check for device actions during the same process
            enableParallelAction = cf.getProperty("System", "DeviceActions").equals("1");
            raiseAlarmWhenComLost = cf.getProperty("System", "LostCommRaiseAlarm").equals("1");
            // The integer parses come last, so a bad number cannot stop the boolean flags above
            // from being read.
            dataLogRate = Integer.parseInt(cf.getProperty("System", "DataLogRate"));
            dataLogMin = Integer.parseInt(cf.getProperty("System", "DataLogMin"));
            dataLogMax = Integer.parseInt(cf.getProperty("System", "DataLogMax"));
            checkRate = Integer.parseInt(cf.getProperty("Network", "CheckRate"));

        } catch (Exception e) {
            // The catch resets the rate and log bounds to fixed values, whichever step failed.
            e.printStackTrace();
            dataLogRate = 5;
            dataLogMin = 1;
            dataLogMax = 5;
            checkRate = 5;
        }
    }

    /**
     * Applies defaultLook to UIManager and then refreshes this frame's component tree.
     */
    public void look() {
        try {
                try {
                    UIManager.setLookAndFeel(defaultLook);
                } catch(ClassNotFoundException e) {
                    // Only a missing class switches defaultLook to the Windows look and retries.
                    // Other failures leave the current look installed and defaultLook unchanged. A
                    // failure of the retry is ignored.
                    defaultLook = winlook;
                    try {
                        UIManager.setLookAndFeel(defaultLook);
                        UIManager.getSystemLookAndFeelClassName();
                    } catch(Exception e1) {
                    }
                } catch (InstantiationException e) {
                    UIManager.getSystemLookAndFeelClassName();                    
                } catch (IllegalAccessException e) {
                    UIManager.getSystemLookAndFeelClassName();                    
                } catch (UnsupportedLookAndFeelException e) {
                    UIManager.getSystemLookAndFeelClassName();                    
                } 
                // Existing components keep their old UI delegates until updateComponentTreeUI
                // walks the tree, so it is queued on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SwingUtilities.updateComponentTreeUI(UpsApp.this);
                }
            });

            } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a menu of eleven look-and-feel radio items that share one ButtonGroup, so choosing one
     * clears the others.
     */
    public void createLookAndFeelMenu(JMenuBar menuBar) {
        JRadioButtonMenuItem jcb;
        ButtonGroup bg = new ButtonGroup();

        JMenu laf = new JMenu("Look&Feel");

        jcb = new JRadioButtonMenuItem("Windows");
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = winlook;
                look();
            }
        });
        // Marks the item matching the loaded defaultLook; if defaultLook matches none of the
        // eleven names, no item starts selected.
        jcb.setSelected(defaultLook.equals(winlook));
        // Items whose class cannot be loaded or is unsupported on this platform stay visible but
        // disabled.
        jcb.setEnabled(isAvailableLookAndFeel(winlook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Metal");
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = metlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(metlook));
        jcb.setEnabled(isAvailableLookAndFeel(metlook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("CDE/Motif");
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = motlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(motlook));
        jcb.setEnabled(isAvailableLookAndFeel(motlook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Mac/Aqua"); // Mac
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = maclook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(maclook));
        jcb.setEnabled(isAvailableLookAndFeel(maclook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Office 2003"); // Office 2003
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = oflook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(oflook));
        jcb.setEnabled(isAvailableLookAndFeel(oflook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Liquid"); // Liquid
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = liqlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(liqlook));
        jcb.setEnabled(isAvailableLookAndFeel(liqlook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Kunststoff"); // Kunststoff
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = kunlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(kunlook));
        jcb.setEnabled(isAvailableLookAndFeel(kunlook));
        bg.add(jcb);

        // JGoodies Look&Feels
        jcb = new JRadioButtonMenuItem("ExtWindows"); // Extended Windows L&F
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = jewlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(jewlook));
        jcb.setEnabled(isAvailableLookAndFeel(jewlook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Plastic"); // Plastic L&F
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = jpllook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(jpllook));
        jcb.setEnabled(isAvailableLookAndFeel(jpllook));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Plastic 3D"); // Plastic 3D L&F
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = jp3look;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(jp3look));
        jcb.setEnabled(isAvailableLookAndFeel(jp3look));
        bg.add(jcb);

        jcb = new JRadioButtonMenuItem("Plastic XP"); // Plastic XP L&F
        laf.add(jcb);
        jcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLook = jpxlook;
                look();
            }
        });
        jcb.setSelected(defaultLook.equals(jpxlook));
        jcb.setEnabled(isAvailableLookAndFeel(jpxlook));
        bg.add(jcb);

        // The menu is appended after any menus already on the bar.
        menuBar.add(laf);

    }

    /**
     * Static setter for the shared code; it does not refresh any logo already shown.
     */
    public static void setPersonalization(int personalization) {
        UpsApp.personalization = personalization;
    }

    /**
     * Returns a resource path with no leading slash, so a caller's getResource resolves it
     * relative to that caller's own package.
     */
    public static String getLogoString() {
        switch (personalization) {
            case RIELLOUPS_PERSONALIZATION:
                return "img/rielloups.png";
            case AROS_PERSONALIZATION:
                return "img/aros.gif";
            default:
                return "img/basic.gif";
        }
    }

    /**
     * Empty for the basic code, so callers get "" rather than a name.
     */
    public static String getAziendString() {
        switch (personalization) {
            case RIELLOUPS_PERSONALIZATION:
                return "Example Power Ltd";
            case AROS_PERSONALIZATION:
                return "Sample Energy Ltd";
            default:
                return "";
        }
    }

    /**
     * Unlike the name getter, the default branch returns a support address rather than an empty
     * string.
     */
    public static String getIndirizzoEmail() {
        switch (personalization) {
            case RIELLOUPS_PERSONALIZATION:
                return "info@example-power.example";
            case AROS_PERSONALIZATION:
                return "info@sample-energy.example";
            default:
                return "support@default-vendor.example";
        }
    }

    /**
     * The parameter hides the static field, so the result depends only on the argument. Paths are
     * resolved relative to the package of UPSnmp.
     */
    public static ImageIcon getLogoIcon(int personalization) {
        switch (personalization) {
            case RIELLOUPS_PERSONALIZATION:
                return new ImageIcon(UPSnmp.class.getResource("img/rielloups.png"));
            case AROS_PERSONALIZATION:
                return new ImageIcon(UPSnmp.class.getResource("img/aros.gif"));
            default:
                return new ImageIcon(UPSnmp.class.getResource("img/basic.gif"));
        }
    }
}
