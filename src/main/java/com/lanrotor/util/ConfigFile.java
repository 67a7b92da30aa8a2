/*
 * Reads and writes an .ini-style configuration of named sections, each held as a Properties object
 * in one Hashtable. The constructor resolves the file against the static folder defPath. On first
 * run, when that folder is absent, the constructor fills the folder with copied files and exits
 * the process; otherwise it parses the file with load, writing a small default file first if
 * opening fails. Setters and getters then work only on the in-memory sections, and changes reach
 * disk only through save.
 */
package com.lanrotor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/*
 * ConfigFile.java
 *
 * This class manages a config file,
 * .ini style with sections addressed by name,
 * each section handled as properties.
 */
public class ConfigFile {

    /**
     * Only gates a diagnostic print of the resolved file name in the constructor.
     */
    boolean debug_TrapAlarms = false;
    /**
     * Properties table
     */
    private Hashtable<String, Properties> sections = new Hashtable<String, Properties>();
    /**
     * Copies the whole content of sourceFile into destFile through file channels, creating the
     * destination first if needed; opening it for output truncates any earlier content, and both
     * channels are closed in the finally block even when the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        // Objects
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Transfer
            long count = 0;
            // transferFrom may move fewer bytes than asked, so the loop adds each partial count
            // and asks only for the remaining size - count bytes at position count; e.g. size 1000
            // and a first transfer of 600 lead to a second request of 400 at position 600, and an
            // empty source ends the loop at once.
            long size = source.size();
            while ((count += destination.transferFrom(source, count, size - count)) < size);
        } finally {
            // Each channel is closed only if it was opened; if opening the source failed,
            // destination is still null.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    // Variables
    // locations
    public static String defPath = "/etc/PowerNETGuard/";

    /**
     * Constructor: create configFile from File.
     * If the configuration folder is missing, it is created with default
     * files and the program exits.
     *
     * @param fName file for configuration (relative to defPath)
     * @throws IOException
     */
    public ConfigFile(String fName) throws IOException {
        // On Windows the static defPath is replaced by a folder under the ALLUSERSPROFILE
        // environment folder; since the field is static, this affects every later instance and
        // every save.
        if (System.getProperty("os.name").startsWith("Windows")) {
            defPath = System.getenv("ALLUSERSPROFILE") + "/PowerNETGuard/";
        }
        File dir = new File(defPath);
        // A missing folder means no configuration exists yet, so the folder is created and filled,
        // a dialog asks for a restart, and the JVM exits at the end of this branch.
        if (!dir.exists()) {
            try {
                // Look-and-feel failures are ignored; only the appearance of the dialogs below
                // depends on this call.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
            }
            System.out.println("Configuration not found.");
            dir.mkdir();
            // A failed mkdir only shows an error dialog; the code still goes on to the copy steps
            // below.
            if (!dir.exists()) {
                JOptionPane.showMessageDialog(null, "Error during creation of folder '" + defPath + "'", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
            }
            String[] defFiles = {"ConfigAlarm.xml", "ConfigEmail.xml",
                "ConfigGeneral.xml", "ConfigIRMS.xml", "ConfigLog.xml",
                "ConfigScript.xml", "ConfigSMS.xml", "ConfigSound.xml",
                "DBManutenzione.xml", "jupsmon.ini"};
            String importFiles[] = {
                "users.p7c", "Registration.der", "event.log"
            };
            // If the first import file exists in the working directory, all three import files and
            // all default files are copied into defPath; any missing source makes copyFile throw,
            // which leaves the constructor before the exit call.
            File importProbe = new File(importFiles[0]);
            if (importProbe.exists()) {
                for (String name : importFiles) {
                    copyFile(new File(name), new File(defPath + name));
                }
                for (String name : defFiles) {
                    copyFile(new File("default/" + name), new File(defPath + name));
                }
                JOptionPane.showMessageDialog(null, "Data from previous version imported, please restart PowerNETGuard.");
            } else {
                // Counts passes where the folder is still missing at copy time; each pass shows
                // its own dialog, so with no folder the user sees ten of them, one per default
                // file.
                int locCountErrors = 0;
                for (String name : defFiles) {
                    File fFolder = new File(defPath);
                    if (!fFolder.exists()) {
                        locCountErrors++;
                        JOptionPane.showMessageDialog(null, "Unable to write file in folder: folder '" + defPath + "' does not exists.", "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                    } else {
                        copyFile(new File("default/" + name), new File(defPath + name));
                    }
                }
                // locCountErrors only chooses which restart message is shown.
                if (locCountErrors > 0) {
                    JOptionPane.showMessageDialog(null, "New data files created with some errors:\nprogram may not work as expected.\n Please restart PowerNETGuard.");
                } else {
                    JOptionPane.showMessageDialog(null, "New data files created.\nPlease restart PowerNETGuard.");
                }
            }
            // Both branches end here, so on first run the constructor never returns.
            System.exit(0);
        }
        // fName is taken as relative to defPath, e.g. "jupsmon.ini" becomes defPath followed by
        // "jupsmon.ini".
        fName = defPath + fName;
        if (debug_TrapAlarms){ System.out.println("MY_DEBUG: " + fName);}
        try {
            // If the file cannot be opened, a default file is written and parsed instead; if that
            // cannot be written either, the original open error is rethrown.
            load(new FileInputStream(fName));
        } catch (IOException e) {
            InputStream created = createNewFile(fName);
            if (created == null) {
                throw e;
            }
            load(created);
        }
    }

    /**
     * Writes a System section with a SerialNumber key and a Network section with CheckRate=5, then
     * reopens the file for reading. On IOException it shows a dialog and returns null, which the
     * constructor turns back into its own error.
     */
    private FileInputStream createNewFile(String fName) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(fName);
            PrintStream prn = new PrintStream(out, false);
            prn.println("[System]");
            prn.println("SerialNumber=\"\"");
            prn.println("[Network]");
            prn.println("CheckRate=5");
            out.close();
            return (new FileInputStream(fName));
        } catch (IOException e) {
            // The class name is compared exactly, so subclasses of FileNotFoundException get the
            // generic message.
            String errorClass = e.getClass().getName();
            if (errorClass.equals("java.io.FileNotFoundException")) {
                JOptionPane.showMessageDialog(null, "Error in saving config file:\n"
                        + "check write permission for '" + fName
                        + "' file" + "\nthen retry to save."
                        , "PowerNETGuard"
                        , JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Error in saving config file"
                        + " / " + e.getClass() + "/ " + e.getMessage()
                        , "PowerNETGuard"
                        , JOptionPane.ERROR_MESSAGE);

            }
        }
        return null;
    }

/* Enumeration of the values of a section */
    public Enumeration<Object> keys(String section) {

        // The method enumerates the section's values, not its keys. For an unknown section, get
        // returns null and calling elements() on it throws; the exception is swallowed and the
        // caller receives an empty enumeration instead.
        try {
            final Enumeration<Object> keys = sections.get(section).elements();
            return keys;
        } catch (Exception e) {
        }
        // returns empty enumeration
        return new Enumeration<Object> () {
            // This enumeration never has elements, and nextElement returns null instead of
            // throwing.
            public boolean hasMoreElements() { return false; }
            public Object nextElement() { return null; }
        };
    }/**
     * Define if section exists in config file
     *
     * @param section name of section to test
     * @return True if section exists otherwise False
     */
    public boolean hasSection(String section) {
        // load stores only sections that hold at least one valid entry, so a header with nothing
        // under it reports false here unless a setter later creates that section.
        return sections.containsKey(section);
    }

    /**
     * Get the whole section
     *
     * @param section
     * @return
     */
    public Properties getProperties(String section) {
        // Returns the live Properties object, so edits to it change this configuration; returns
        // null for an unknown section.
        return sections.get(section);
    }

    /**
     * Remove all section startsec[0..n] (section name + ordinal integer)
     *
     * @param startsec
     */
    public void rmPropertiesStar(String startsec) {
        // Removes name0, name1 and so on, stopping at the first missing index; with "Dev0", "Dev1"
        // and "Dev3" present, only the first two are removed.
        for (int i = 0; hasSection(startsec + i); i++) {
            rmProperties(startsec + i);
        }
    }

    /**
     * Remove a defined section
     *
     * @param section section to delete
     */
    public void rmProperties(String section) {
        sections.remove(section);
    }

    /**
     * Set a property with "boolean" value (stored as 1 or 0)
     *
     * @param section
     * @param key
     * @param value
     */
    public synchronized void setProperty(String section, String key, boolean value) {
        // Each setter creates the section on first use; booleans are stored unquoted as "1" or
        // "0".
        Properties p;
        p = sections.get(section);
        if (p == null) {
            p = new Properties();
            sections.put(section, p);
        }
        p.put(key, value ? "1" : "0");
    }

    /**
     * Set a property with "int" value
     *
     * @param section
     * @param key
     * @param value
     */
    public synchronized void setProperty(String section, String key, int value) {
        Properties p;
        p = sections.get(section);
        if (p == null) {
            p = new Properties();
            sections.put(section, p);
        }
        // The int is stored as unquoted decimal text, e.g. -5 becomes "-5".
        p.put(key, value + "");
    }

    /**
     * set a property into a file; value are entered between "
     *
     * @param section
     * @param key
     * @param value
     */
    public synchronized void setProperty(String section, String key, String value) {
        Properties p;
        p = sections.get(section);
        if (p == null) {
            p = new Properties();
            sections.put(section, p);
        }
        // String values are wrapped in double quotes, e.g. abc is stored as "abc"; the
        // two-argument getProperty strips them again through trim, and a null value is stored as
        // null in quotes.
        p.put(key, "\"" + value + "\"");
    }

    /**
     * Get a property
     *
     * @param section
     * @param key
     * @return
     */
    public String getProperty(String section, String key) {
        // The null default makes a missing section or key yield "" from the three-argument form,
        // and any surrounding quotes are then removed.
        return trim(getProperty(section, key, null));
    }

    /**
     * Trim the parameters paying attention; value is between "
     *
     * @param s
     * @return
     */
    private String trim(String s) {
        // Strips at most one leading and one trailing quote, each checked on its own; a lone quote
        // character becomes "" after the first step, and whitespace is left as is.
        if (s == null) {
            return s;
        }
        if (s.startsWith("\"")) {
            s = s.substring(1, s.length());
        }
        if (s.endsWith("\"")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Get property using default if missing for key
     *
     * @param section
     * @param key
     * @param defaultValue default value if not present
     * @return
     */
    public String getProperty(String section, String key, String defaultValue) {
        Properties p;
        String s;
        p = sections.get(section);
        // A missing section and a missing key both fall back to defaultValue, and a null result
        // becomes "", so this never returns null; quotes are not stripped here.
        s = (p == null) ? defaultValue : p.getProperty(key, defaultValue);
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Read a file
     *
     * @param is
     * @throws IOException
     */
    @SuppressWarnings({"fallthrough"})
    public synchronized void load(InputStream is)
            throws IOException {
        String sectionName, key, val;
        // Starting from "" means entries that appear before any header are stored under the
        // section named "".
        sectionName = "";
        Properties sectionKeyValue
                = new Properties();
        StringBuffer k, sctn, v;
        int ch, h, i;
        // One character of lookahead is kept in ch; each case reads past what it consumes and
        // leaves the following character in ch for the next pass.
        ch = is.read();
        int next = 0;
    L0:
        while (true) {
            k = new StringBuffer();
            sctn = new StringBuffer();
            v = new StringBuffer();
            switch (ch) {
                case -1:
                    break L0;
                // Line breaks, spaces and tabs between entries are skipped one character per pass.
                case 10:
                case 13:
                case 32:
                case 9: // space, tab
                    ch = is.read();
                    break;
                // Lines starting with ';', '#' or '!' are skipped up to the line break, which
                // stays in ch and is skipped on the next pass.
                case 59: // ";" comment till end of line
                case 35: // "#" comment till end of line
                case 33: // "!" comment till end of line
                    do {
                        ch = is.read();
                    } while ((ch >= 0) && (ch != '\n') && (ch != '\r'));
                    break;
                // After the closing ']', the rest of the line is discarded and the name is
                // trimmed, so "[ Net ]" gives "Net". The previous section is stored only if it
                // holds entries, and a later section with the same name replaces the earlier one
                // rather than merging with it.
                case 91: // "[" section name
                    ch = is.read();
                    while (ch >= 0 && ch != ']' && ch != '\n' && ch != '\r') {
                        sctn.append((char) ch);
                        ch = is.read();
                    }
                    // skip everything until end of line
                    do {
                        ch = is.read();
                    } while ((ch >= 0) && (ch != '\n') && (ch != '\r'));

                    if (sectionKeyValue.elements().hasMoreElements()) {
                        sections.put(sectionName, sectionKeyValue);
                    }
                    sectionName = sctn.toString().trim();
                    sectionKeyValue = new Properties();
                    break;
                default:
                    // The key ends at '=', ':', a blank or the end of the line, and blanks around
                    // one separator are skipped, so "CheckRate = 5", "CheckRate:5" and "CheckRate
                    // 5" all give key CheckRate and value 5.
                    while (ch >= 0
                            && ch != '=' && ch != ':'
                            && ch != ' ' && ch != '\t'
                            && ch != '\n' && ch != '\r') {
                        k.append((char) ch);
                        ch = is.read();
                    }
                    while (ch == ' ' || ch == '\t') {
                        ch = is.read();
                    }
                    if (ch == '=' || ch == ':') {
                        ch = is.read();
                    }
                    while (ch == ' ' || ch == '\t') {
                        ch = is.read();
                    }
                L1:
                    while (ch >= 0 && ch != '\n' && ch != '\r') {
                        switch (ch) {
                            case 35: // "#" comment till end of line
                            case 33: // "!" comment till end of line
                            case 59: // ";" comment till end of line
                                do {
                                    ch = is.read();
                                } while ((ch >= 0) && (ch != '\n') && (ch != '\r'));
                                break L1;
                            case 92: // "\" explicit character
                                switch (ch = is.read()) {
                                    case 10:
                                        while ((ch = is.read()) == 32 || ch == 9);
                                        // ch already holds the first non-blank character of the
                                        // next line, so the loop restarts without appending
                                        // anything.
                                        continue;
                                    case 13:
                                        // After a CR, a following LF or blank is skipped as well;
                                        // otherwise the character after the CR is treated as part
                                        // of the value.
                                        ch = is.read();
                                        if (ch == 10 || ch == 32 || ch == 9) {
                                            while ((ch = is.read()) == 32 || ch == 9);
                                            continue;
                                        }
                                        continue;
                                    case 110:
                                        ch = '\n';
                                        // next is read here because the shared code below appends
                                        // ch and then moves on to next.
                                        next = is.read();
                                        break;
                                    case 114:
                                        ch = '\r';
                                        next = is.read();
                                        break;
                                    case 116:
                                        ch = '\t';
                                        next = is.read();
                                        break;
                                    case 117:
                                        while ((ch = is.read()) == 'u');
                                        h = 0;
                                    L2:
                                        for (i = 0; i < 4; i++, ch = next) {
                                            next = is.read();
                                            switch (ch) {
                                                case 48:
                                                case 49:
                                                case 50:
                                                case 51:
                                                case 52:
                                                case 53:
                                                case 54:
                                                case 55:
                                                case 56:
                                                case 57:
                                                    h = (h << 4) + ch - 48;
                                                    break;
                                                case 65:
                                                case 66:
                                                case 67:
                                                case 68:
                                                case 69:
                                                case 70:
                                                    h = (h << 4) + 10 + ch - 65;
                                                    break;
                                                case 97:
                                                case 98:
                                                case 99:
                                                case 100:
                                                case 101:
                                                case 102:
                                                    h = (h << 4) + 10 + ch - 97;
                                                    break;
                                                default:
                                                    break L2;
                                            }
                                        }
                                        ch = h;
                                        break;
                                    default:
                                        next = is.read();
                                        break;
                                }
                                break;
                            default:
                                next = is.read();
                        }
                        v.append((char) ch);
                        ch = next;
                    }
                    // Key and value are trimmed and the pair is kept only if both are non-empty,
                    // so "Name=" is dropped; a repeated key replaces its earlier value.
                    key = k.toString().trim();
                    val = v.toString().trim();
                    if (!key.equals("") && !val.equals("")) {
                        sectionKeyValue.put(key, val);
                    }
            }
        }
        // store last section
        if (sectionKeyValue.elements().hasMoreElements()) {
            sections.put(sectionName, sectionKeyValue);
        }
    }

    /**
     * Save file to disk
     *
     * @param fName file where to save config file (relative to defPath)
     * @param header some comments
     */
    public void save(String fName, String header) throws IOException {
        // fName is resolved against defPath, as in the constructor.
        save(new FileOutputStream(defPath + "" + fName), header);
    }

    /**
     * Save file to stream
     *
     * @param os stream where to save
     * @param header comments at beginning of file
     */
    public synchronized void save(OutputStream os, String header) {
        String sctn;
        OutputStream localOut = os;
        PrintStream prnt = new PrintStream(localOut, false);
        boolean localize = (localOut != os);
        // print header
        prnt.println("; This is file with configuration parameters for UPSMON");
        prnt.println("; Do not change any line !");
        Properties p;
        if (header != null) {
            prnt.write(59); // ";"
            prnt.println(header);
        }
        // Sections come out in Hashtable enumeration order, which is unspecified, so their order
        // may differ from the loaded file.
        Enumeration<String> sectionEnum = sections.keys();
        // save each section
        while (sectionEnum.hasMoreElements()) {
            sctn = sectionEnum.nextElement();
            prnt.println();
            prnt.write(91); // "["
            prnt.print(sctn);
            prnt.write(93); // "]"
            prnt.println();
            p = sections.get(sctn);
            // Entries are written straight to os by Properties.save, which adds its own '#'
            // comment and date lines; load skips both as comments.
            p.save(os, "---------- section \"" + sctn + "\" -----------");
        }
    }


    /**
     * print in stream the configuration
     *
     * @param ps where to print configFile
     */
    public synchronized void list(PrintStream ps) {
        // Writes the same text save would produce, with a fixed header comment line.
        save(ps, " -- ConfigFile --");
    }

    private static final char[] hexDigit
            = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Maps the low four bits of nibble to an uppercase hex digit, e.g. 26 (0x1A) gives 'A'.
     */
    private static char toHex(int nibble) {
        return hexDigit[(nibble & 0xF)];
    }
}
