/*
 * Holds one BER-style value as an identifier byte plus a Java content object, and converts between
 * that form and bytes. Encoding writes the identifier, then picks an encodeContent overload from
 * the runtime class of content; each overload writes a length followed by the content octets.
 * Decoding reads the identifier and length, then builds a Long, OID, String or raw byte array for
 * primitive identifiers, and recurses for constructed ones. Nested decoding narrows the public
 * limit field of a LimitedInputStream to the inner length and restores it afterwards. The getters
 * cast content to the expected type, so callers must know which type an identifier carries.
 */
package com.galberio.SNMP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Public class Asn1Value
 * The Asn1Value class is a container of SNMP message fields; it contains codec methods.
 *
 */
public class Asn1Value {
    
    /**
     * Bit layout of an identifier octet: the low five bits are the tag number, bit 0x20 marks a
     * constructed value and the top two bits are the class.
     */
    static final int TAG_MASK = 0x1F;
    static final int CONSTRUCTED_MASK = 0x20;
    static final int CLASS_MASK = 0xC0;
    public int identifier;
    
    /**
     * The parameter is the Identifier code
     * @param identifier int
     * @return boolean
     */
    public static boolean identifierConstructed(int identifier) {
        // For example, 0x30 (SEQUENCE) and 0xA0 (GET_REQUEST) have bit 0x20 set and are
        // constructed, while 0x02 (INTEGER) is primitive.
        return (identifier & CONSTRUCTED_MASK) != 0;
    }
    
    /**
     * Object that stores content
     */
    public Object content = null;
    
    /**
     * The constructor of Asn1Value class
     * @param int identifier
     * @param Object content
     */
    public Asn1Value(int identifier, Object content) {
        this.identifier = identifier;
        this.content = content;
    }
    
    /**
     * The constructor of Asn1Value class
     * @param long value
     */
    public Asn1Value(long value) {
        identifier = SMI.INTEGER_ID;
        // Boxing as Long makes getLong and encode take their Long branch.
        content = new Long(value);
    }
    
    /**
     * The constructor of Asn1Value class
     * @param String value
     */
    public Asn1Value(String value) {
        identifier = SMI.OCTET_STRING_ID;
        content = value;
    }
    
    /**
     * The constructor of Asn1Value class
     * @param int [] ipaddr
     */
    public Asn1Value(int[] ipaddr) {
        identifier = SMI.IP_ADDRESS_ID;
        // Only the first four entries are copied, so a shorter array throws. The cast keeps only
        // the low eight bits of each entry.
        byte[] ip = new byte[4];
        for(int i=0; i<4;i++)
            ip[i]=(byte)ipaddr[i];
        content = ip;
    }
    
    /**
     * The constructor of Asn1Value class
     * @param com.galberio.SNMP.OID oid
     */
    public Asn1Value(OID oid) {
        identifier = SMI.OBJECT_IDENTIFIER_ID;
        content = oid;
    }
    
    /**
     * The constructor of Asn1Value class
     * @param Vector values
     */
    public Asn1Value(Vector values) {
        identifier = SMI.SEQUENCE_OF_ID;
        content = values;
    }
    
    /**
     * The constructor of Asn1Value class
     * @param Asn1Value[] values
     */
    public Asn1Value(Asn1Value[] values) {
        identifier = SMI.SEQUENCE_OF_ID;
        content = values;
    }
    /**
     * Shared instance whose null content makes encode write 0x05 followed by a single zero length
     * byte.
     */
    public static final Asn1Value Null = new Asn1Value(SMI.NULL_ID, null);
    
    /**
     * Get Asn1Value -> identifier
     * @return int
     */
    int getIdentifier() {
        return identifier;
    }
    
    /**
     * Get Asn1Value -> content
     * @return Object
     */
    Object getContent() {
        return content;
    }
    
    /**
     * Get Asn1Value -> content
     * @return int
     */
    public int getInt() {
        return (int)getLong();
    }
    
    /**
     * Get Asn1Value -> content
     * @return long
     */
    public long getLong() {
        // Content is a Long when it comes from the decoder or the long constructor, and an Integer
        // when it comes from SMI.counter or gauge through autoboxing. Any other type throws
        // ClassCastException.
        if (content instanceof Long) {
            return ((Long)content).longValue();
        } else {
            return ((Integer)content).intValue();
        }
    }
    
    /**
     * Get Asn1Value -> content
     * @return int[]
     */
    public int[] getAddress() {
        // Content from the decoder for an IpAddress identifier is a raw byte array. Any non-array
        // content yields null.
        if (content instanceof byte[]) {
            int[] retorno = {0,0,0,0};
            byte[] cont = (byte[])content;
            for(int i=0;i<4;i++)
            {
                // Java bytes are signed, so negative values are mapped back to 128..255, for
                // example -64 becomes 192.
                if(cont[i]<0)
                    retorno[i]=toPositive(cont[i]);
                else
                    retorno[i]=cont[i];
            }
            return retorno;
        } else return null;
    }
    
    /**
     * Returns the first two content bytes as a big-endian value,
     * or the integer content when the content is not a byte array
     * @return int
     */
    public int getTimeStamp() {
        if (content instanceof byte[]) {
            byte[] cont = (byte[])content;
            int[] temp = {0,0};
            for(int i=0;i<2;i++)
            {
                if(cont[i]<0)
                    temp[i]=toPositive(cont[i]);
                else
                    temp[i]=cont[i];
            }
            // Big-endian combination of the first two bytes, for example 0x01, 0x2C gives 256 + 44
            // = 300.
            int timeStamp = (temp[0] << 8) + temp[1];
            return timeStamp;
        } else return getInt();
    }
    
    /**
     * Get Asn1Value -> content
     * @return String
     */
    public String getString() {
        return (String)content;
    }
    
    /**
     * Get Asn1Value -> content
     * @return Vector<Asn1Value>
     */
    public Vector<Asn1Value> getVector() {
        return (Vector<Asn1Value>)content;
    }
    
    /**
     * Get Asn1Value -> content
     * @return OID
     */
    public OID getOid() {
        return (OID)content;
    }
    
    /**
     * Get Asn1Value -> content
     * @return Asn1Value[]
     */
    public Asn1Value[] getArray() {
        return (Asn1Value[])content;
    }
    
    /**
     * Return a byte in int format
     * @param byte x
     * @return int
     */
    public int toPositive(byte x)
    {
        int j = (int)x;
        // Correct only for negative input: -1 becomes 255. Callers invoke it only after checking
        // that the byte is negative.
        j = 256 + j;
        return j;
    }
    
    
    // Encoding
    
    public static void encodeTagInteger(OutputStream out, int value) throws IOException {
        // Splits the value into base-128 digits, least significant first. Five slots cover 35
        // bits, enough for an int.
        byte[] octets = new byte[5];
        int n = 0;
        while (value != 0) {
            octets[n] = (byte)(value & 0x7f);
            value >>= 7;
            n++;
        }
        // Every digit except the last is written with continuation bit 0x80. For 300 (2*128 + 44)
        // the output is 0x82, 0x2C. A zero value skips the first loop and writes the single byte
        // 0x00.
        for (int i = n - 1; i > 0; i--) {
            out.write(octets[i] | 0x80);
        }
        out.write(octets[0]);
    }
    
    public static void encodeLength(OutputStream out, int length) throws IOException {
        // Short form for lengths below 128. Otherwise the first octet is 0x80 OR'd with the byte
        // count, followed by the length in big-endian bytes, for example 300 gives 0x82, 0x01,
        // 0x2C.
        if (length < 0x80) {
            out.write((byte)length);
        } else {
            byte[] octets = new byte[4];
            byte n = 0;
            while (length != 0) {
                octets[n] = (byte)(length & 0xff);
                length >>= 8;
                n++;
            }
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write(octets[i]);
            }
        }
    }
    
    public void encodeIdentifier(OutputStream out) throws IOException {
        // Only the low eight bits are written, so identifiers must fit in a single octet.
        out.write((byte)identifier);
    }
    
    public void encode(OutputStream out) throws IOException {
        encodeIdentifier(out);
        // Null content reaches the final branch and writes a zero length byte with no content.
        if (content instanceof Integer) {
            encodeContent(out, getInt());
        } else if (content instanceof Long) {
            encodeContent(out, getLong());
        } else if (content instanceof String) {
            encodeContent(out, getString());
        } else if (content instanceof byte[]) {
            encodeContent(out, (byte[])content);
        } else if (content instanceof OID) {
            encodeContent(out, (OID)content);
        } else if (content instanceof Vector) {
            encodeContent(out, getVector());
        } else if (content instanceof Asn1Value[]) {
            encodeContent(out, getArray());
        } else if (content != null) {
            throw new ClassCastException("invalid content class");
        } else
            out.write(0);
    }
    
    public static void encodeContent(OutputStream out, long value) throws IOException {
        byte[] octets = new byte[8];
        byte n = 0;
        // Emits the minimal two's-complement form. Bytes are taken until the remaining value is
        // all sign bits (endValue) and the last byte's top bit agrees with the sign (endSign is
        // 0x80 for negatives).
        long endValue = value < 0 ? -1L : 0L;
        long endSign = endValue & 0x80;
        // For example, 128 gives 0x80 with value 0, but its top bit is set, so 0x00 is added:
        // length 2, bytes 00 80. -1 stops after the single byte FF.
        while (n == 0 || (value != endValue ||
                (octets[n - 1] & 0x80) != endSign)) {
            octets[n] = (byte)(value & 0xff);
            value >>= 8;
            n++;
        }
        // n is at most 8, so the length is written directly as one short-form octet.
        out.write(n);
        for (int i = n - 1; i >= 0; i--) {
            out.write(octets[i]);
        }
    }
    
    public static void encodeContent(OutputStream out, String value) throws IOException {
        // Uses the platform default charset; the decoder rebuilds strings with new String(octets),
        // also the default charset.
        byte[] bytes = value.getBytes();
        encodeLength(out, bytes.length);
        out.write(bytes);
    }
    
    public static void encodeContent(OutputStream out, byte[] value) throws IOException {
        encodeLength(out, value.length);
        out.write(value);
    }
    
    public static void encodeContent(OutputStream out, OID value) throws IOException {
        int[] numbers = value.getIntArray();
        if (numbers.length < 2) {
            throw new IllegalArgumentException(
                    "OID has less than 2 numbers");
        }
        // The first two arcs share one sub-identifier 40*a + b. For example, 1.3.6 encodes as 43
        // then 6, giving bytes 2B 06.
        int num1 = 40 * numbers[0] + numbers[1];
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        encodeTagInteger(out2, num1);
        for (int i = 2; i < numbers.length; i++) {
            encodeTagInteger(out2, numbers[i]);
        }
        byte[] numbersEncoded = out2.toByteArray();
        encodeLength(out, numbersEncoded.length);
        out.write(numbersEncoded);
    }
    
    public static void encodeContent(OutputStream out, Vector<Asn1Value> values) throws IOException {
        // Each child is encoded into its own buffer first, because the definite total length must
        // be written before any child bytes.
        Vector<ByteArrayOutputStream> codes = new Vector<ByteArrayOutputStream>();
        int length = 0;
        for (Enumeration<Asn1Value> e = values.elements(); e.hasMoreElements();) {
            ByteArrayOutputStream code = new ByteArrayOutputStream();
            e.nextElement().encode(code);
            codes.addElement(code);
            length += code.size();
        }
        encodeLength(out, length);
        for (Enumeration<ByteArrayOutputStream> e = codes.elements(); e.hasMoreElements(); ) {
            ByteArrayOutputStream code = e.nextElement();
            out.write(code.toByteArray());
        }
    }
    public static void encodeContent(OutputStream out, Asn1Value[] values) throws IOException {
        ByteArrayOutputStream[] codes = new ByteArrayOutputStream[values.length];
        int length = 0;
        for (int i = 0; i < values.length; i++) {
            ByteArrayOutputStream code = new ByteArrayOutputStream();
            values[i].encode(code);
            codes[i] = code;
            length += code.size();
        }
        encodeLength(out, length);
        for (int i = 0; i < values.length; i++) {
            out.write(codes[i].toByteArray());
        }
    }
    
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encode(out);
        } catch (IOException ex) {
            
        }
        return out.toByteArray();
    }
    
    // Decoding
    
    public static Asn1Value decode(InputStream in) throws IOException {
        return decode(new LimitedInputStream(in, -1));
    }
    
    public static Asn1Value decode(LimitedInputStream in) throws IOException {
        int id = decodeIdentifier(in);
        int idValue = id;
        if (!identifierConstructed(id)) {
            int length = decodeLength(in);
            // Only INTEGER becomes a Long. Other primitive tags such as Counter32 or TimeTicks
            // fall through to raw octets, which is why getAddress and getTimeStamp accept byte
            // arrays.
            if (idValue == SMI.INTEGER_ID)
                return new Asn1Value(id, new Long(decodeLong(in, length)));
            else if (idValue == SMI.OBJECT_IDENTIFIER_ID)
                return new Asn1Value(id, decodeOID(in, length));
            byte[] octets = decodeOctets(in, length);
            if (idValue == SMI.OCTET_STRING_ID) {
                return new Asn1Value(id, new String(octets));
            } else
                return new Asn1Value(id, octets);
        } else {
            int length = decodeLength(in);
            Vector<Asn1Value> content = new Vector<Asn1Value>();
            // decodeLength returns -1 for the indefinite form. Children are then read until one
            // has identifier 0, the end-of-contents marker, which is dropped.
            if (length < 0) {
                while (true) {
                    Asn1Value next = decode(in);
                    if (next.identifier == 0)
                        break;
                    else
                        content.addElement(next);
                }
            } else {
                // Narrows the limit to this sequence's length, so the loop ends once reading its
                // children has counted the limit down to zero.
                int oldLimit = in.limit;
                in.limit = length;
                while (in.limit > 0) {
                    Asn1Value next = decode(in);
                    content.addElement(next);
                }
                // Restores the enclosing limit minus the bytes this sequence consumed, for example
                // outer 20 and inner 8 leave 12.
                in.limit = oldLimit - length;
            }
            return new Asn1Value(id, content);
        }
    }
    
    public static byte[] decodeOctets(LimitedInputStream in, int length)
    throws IOException {
        if (length < 0) {
            throw new IOException(
                    "Asn1Value: decode: invalid length in primitive value");
        }
        // The first allocation is capped at 8192 bytes, so a large declared length only grows
        // memory as bytes actually arrive.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream octets = new ByteArrayOutputStream(chunkSize);
        byte[] buffer = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int readLength = in.read(buffer, 0, Math.min(remaining, buffer.length));
            // A read may return fewer bytes than asked, so the loop repeats; a result of 0 or -1
            // is treated as truncated input.
            if (readLength <= 0) {
                throw new EOFException(
                        "Asn1Value: decode: EOF in primitive value");
            }
            octets.write(buffer, 0, readLength);
            remaining -= readLength;
        }
        return octets.toByteArray();
    }
    
    public static int decodeIdentifier(InputStream in) throws IOException {
        int r;
        //decode identifier
        if ((r = in.read()) < 0)
            throw new EOFException(
                    "Asn1Value: decode: EOF in identifier");
        
        return(r);
    }
    
    static int decodeLength(InputStream in) throws IOException {
        int r;
        // 0x80 is the indefinite form, below 0x80 is the length itself, and otherwise the low
        // seven bits give the number of following length bytes.
        if ((r = in.read()) == 0x80)
            return -1; // indefinite length
        else if (r < 0x80)
            return r;
        else {
            int l = 0;
            r &= 0x7f;
            while (r > 0) {
                int part = in.read();
                if (part < 0)
                    throw new EOFException(
                            "Asn1Value: decode: EOF in length");
                // Checked before shifting, so l << 8 cannot overflow an int.
                if (l > (Integer.MAX_VALUE >> 8))
                    throw new IOException(
                            "Asn1Value: decode: length too large");
                l = (l << 8) + part;
                r--;
            }
            return l;
        }
    }
    
    public static long decodeLong(InputStream in, int length) throws IOException {
        long l = 0;
        int r;
        if ((r = in.read()) < 0)
            throw new EOFException(
                    "Asn1Value: decode: EOF in integer");
        // Sign-extends from the first byte: starting l at -1 fills the high bits with ones. For FF
        // 38, l is -1 after the first byte and -200 after the second.
        if ((r & 0x80) != 0)
            l = -1;
        l = (l << 8) | r;
        for (int i = 1; i < length; i++) {
            if ((r = in.read()) < 0)
                throw new EOFException(
                        "Asn1Value: decode: EOF in integer");
            l = (l << 8) | r;
        }
        return l;
    }
    
    public static OID decodeOID(LimitedInputStream in, int length) throws IOException {
        Vector<Integer> numbers = new Vector<Integer>();
        int oldLimit = in.limit;
        in.limit = length;
        int num12 = decodeTagInteger(in);
        // Reverses the 40*a + b packing, for example 43 gives 1 and 3.
        int num1 = num12 / 40;
        int num2 = num12 % 40;
        numbers.addElement(num1);
        numbers.addElement(num2);
        // Remaining sub-identifiers are read until the limit set to the OID's length reaches zero.
        while (in.limit > 0) {
            numbers.addElement(decodeTagInteger(in));
        }
        in.limit = oldLimit - length;
        OID oid = new OID(numbers);
        return oid;
    }
    
    public static int decodeTagInteger(InputStream in) throws IOException {
        int r;
        int n = 0;
        do {
            if ((r = in.read()) < 0)
                throw new EOFException(
                        "Asn1Value: decode: EOF in tag integer");
            // Accumulates seven bits per byte while the continuation bit is set, for example 0x82,
            // 0x2C gives 2*128 + 44 = 300.
            n = (n << 7) + (r & 0x7f);
        } while ((r & 0x80) != 0);
        return n;
    }
    
    public static Asn1Value decode(byte[] in) throws IOException {
        return decode(new ByteArrayInputStream(in));
    }
}
