package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Public class OID
 * The OID class is used to manage OID
 *
 */
public class OID extends org.snmp4j.smi.OID{
    
    /**
     * Array of int which represent the OID
     */
    public int[] numbers;
    
    /**
     * The constructor of OID class
     * @param int[] - array where represent OID
     */
    public OID(int[] numbers) {
        // Keeps the caller's array itself as numbers, so later changes to it show in getIntArray
        // and toString.
        super(numbers);
        this.numbers = numbers;
    }
    
    /**
     * The constructor of OID class
     * @param Vector<Integer> - vector where represent OID
     */
    public OID(Vector<Integer> values) {
        set(values);
    }
    
    /**
     * The constructor of OID class
     * @param String s - the OID string
     */
    public OID(String s) {
        Vector<Integer> values = new Vector<Integer>();
        // Space, dot, dash, comma, colon, slash and semicolon all separate arcs. Tokens that are
        // not numbers are dropped, so "1.3.x.6" gives 1.3.6.
        StringTokenizer st = new StringTokenizer(s, " .-,:/;");
        while (st.hasMoreTokens()) {
            try {
                String token = st.nextToken();
                values.addElement(new Integer(token));
            } catch (NumberFormatException e) {
            }
        }
        set(values);
    }
    
    /**
     * The constructor of OID class
     * @param int v1,v2 - represent the number of OID
     */
    public OID(int v1,int v2)
    {
        int[] numbers = {v1,v2};
        // Sets only numbers; the superclass is built with its no-argument constructor.
        this.numbers=numbers;
    }
    
    /**
     * To set values of vector
     * @param Vector<Integer> values - represent the vector of integer
     */
    private void set(Vector<Integer> values) {
        numbers = new int[values.size()];
        for (int i = 0; i < values.size(); i++)
            numbers[i] = values.elementAt(i).intValue();
    }
    
    /**
     * Shared 0.0 instance whose numbers array is public, so callers must not change it.
     */
    public static final OID zero = new OID(0, 0);
    
    /**
     * Return numbers
     * @return int[]
     */
    public int[] getIntArray() {
        return numbers;
    }
    
    /**
     * Rewriting of toString function
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        // An empty OID prints as ".".
        if(numbers.length> 0)
        {
            b.append(String.valueOf(numbers[0]));
            for (int i = 1; i < numbers.length; i++) {
                b.append(".");
                b.append(String.valueOf(numbers[i]));
            }
            return b.toString();
        } else
            return ".";
    }
    
    /**
     * To make the correct oid before send it
     * Return the converted oid, why all UPS has OID with UpsBase, with this function you can add the right number
     * @param oid (String)
     * @return oidString
     */
    public String oidManagement(String oidStringa)
    {
        String name = UpsMib.getByOid(oidStringa);
        // The "non trovato" result from getByOid sends the string to oidControl for suffix
        // handling.
        if (name.equals("non trovato"))
            return oidControl(oidStringa);
        else
        {
            String label = UpsMib.getLabel(oidStringa);
            // Label "TA" gets ".1.1.1" appended and "EN" gets ".1.1". Other labels are returned
            // unchanged.
            if(label.equals("TA"))
            {
                return oidStringa+".1.1.1";
            } else if(label.equals("EN"))
            {
                return oidStringa+".1.1";
            } else
            {
                return oidStringa;
            }
        }
    }
    
    /**
     * To make the correct oid before send it
     * Controls the OID to make correct an OID
     * Return the converted oid, why all UPS has OID with UpsBase, with this function you can add the right number
     * @param oid (String)
     * @return oidString
     */
    public String oidControl(String oidStringa)
    {
        String name = UpsMib.getByOid(oidStringa);
        if (name.equals("non trovato"))
        {
            // Chooses by character count: a 19-character string tries ".0" and a 23-character one
            // tries ".1". "errore", "errore1" and "errore2" come back as plain strings, so callers
            // must check for them.
            if(oidStringa.length()==19)
            {
                oidStringa=oidStringa+".0";
                name = UpsMib.getByOid(oidStringa);
                if (name.equals("non trovato"))
                {
                    return "errore";
                }
                return oidStringa;
            } else if(oidStringa.length()==23)
            {
                oidStringa=oidStringa+".1";
                name = UpsMib.getByOid(oidStringa);
                if (name.equals("non trovato"))
                {
                    return "errore1";
                }
                return oidStringa;
            } else
                return "errore2";
        } else
        {
            String label = UpsMib.getLabel(oidStringa);
            if(label.equals("TA"))
            {
                return oidStringa+".1.1.1";
            } else if(label.equals("EN"))
            {
                return oidStringa+".1.1";
            } else
            {
                return oidStringa;
            }
        }
    }
    
}
