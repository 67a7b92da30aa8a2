/*
 * Builds request frames for a UPS serial protocol and decodes its replies, writing the parsed
 * values into the shared VirtualVUps. accept() pulls one frame out of the serial input and passes
 * it, with the request that caused it, to decode(). Every frame starts with byte 2 and ends with
 * byte 3, has a command pair at indexes 3 and 4, a length digit at index 6 and data from index 7,
 * and is finished by integrity(), whose method follows vu.ERRORCONTRL. The identification exchange
 * has to come first: getIdentification disables reply checks, and its reply sets ERRORCONTRL,
 * IOCONFIGURATION and isLC1, which later replies depend on. decode() keeps partial strings in a
 * field between calls, so the reads of a multi-part string have to be decoded in order.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class GPSER extends Protocol {
    /**
     * Chooses the layout of the debugStatus reply in decode. Nothing in this class sets it, so it
     * stays false unless it is set from outside.
     */
    public boolean isTT2 = false;
    /**
     * Set when decode sees an identification reply whose software version begins with SWM027, and
     * nothing here clears it. While it is true, memory replies for request addresses above 60 go
     * to the threshold and comeback arrays.
     */
    public boolean isLC1 = false;

    /**
     * Shared model that decode writes into. Its ERRORCONTRL also picks the integrity method both
     * for building requests and for checking replies.
     */
    protected VirtualVUps vu;

    /**
     * Only serialType 0 builds a Serial here. setParams is then called on serial whatever
     * serialType was, with the same 20 and 50 as the constructor call but with System.out instead
     * of log.
     */
    public GPSER(String port, int speed, PrintStream log, VirtualVUps vu, int serialType) throws SerialException {
        this.vu = vu;
        if (serialType == 0)
            serial = new Serial(port, speed, 8, 1, 0, true, this, log, 20, 50, true);
        serial.setParams(20, 50, System.out, true);

    }

    /**
     * Receives one whole frame, from the byte 2 through the byte 3, on each completed accept. It
     * is reused across calls, so bytes past the current frame keep earlier content. A frame longer
     * than 200 bytes makes the read throw, and accept reports that as 2.
     */
    byte[] bresp = new byte[200];

    @Override
    public int accept(byte[] req, BufferedInputStream resp) {
        try {
            try {
                // When the previous call left the stream marked without a full frame, reset
                // rewinds to that mark. The partial frame is then scanned again from its first
                // byte together with the new bytes. A failing reset is ignored.
                if (marked)
                    resp.reset();
                else
                    marked = true;
            } catch (Exception e) {
            }

            // A reset back to this mark is guaranteed only while no more than 500 bytes have been
            // read past it.
            resp.mark(500);

            // An empty buffer counts as an incomplete frame, code 1.
            if (resp.available() == 0)
                return 1;
            // i counts bytes read since the mark, j records the offset of the start byte 2, and k
            // records the offset of the end byte 3.
            int i = 0, j = 0, k = 0;
            boolean stop = false;
            //Loop until the end of the message or there are no more bytes in resp
            do {
                if (stop == false) {
                    // Bytes before the first 2 are passed over here and later skipped by offset j.
                    if (resp.read() == 2) {
                        stop = true;
                        j = i;
                    }
                    i++;
                } else { //end if stop==false

                    //start check of end message
                    do {
                        // The end byte is looked for only after a start byte was found. Bytes
                        // between them, including any further 2, are kept as frame content.
                        if (resp.read() == 3) {
                            k = i;
                            // After this read the stream sits just past the frame. Clearing marked
                            // makes the next call continue from there instead of rewinding.
                            resp.reset();
                            marked = false;
                            resp.skip(j);
                            resp.read(bresp, 0, k - j + 1);
                            // commResumed is reported for every complete frame, before its
                            // integrity is checked and whatever that check returns.
                            commStatus.commResumed();
                            if (checkIntegrity(bresp, k - j + 1)) {
                                // The text that decode returns is discarded here; only its effects
                                // on vu and on this object's fields remain.
                                decode(req, bresp);
                                return 0;
                            } else
                                return 2;
                        }//end checkterm
                        i++;
                    } while (resp.available() != 0);
                    // The end byte has not arrived yet, so the next call rewinds to the mark and
                    // rescans the whole frame.
                    return 1;
                }//end else stop
            } while (resp.available() != 0);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }//end accept

    /**
     * A '?' in ERRORCONTRL accepts every frame unchecked. '1' selects Integrity.checkcrc_ccitt,
     * and any other value selects Integrity.checkcheckSum, each over size bytes.
     */
    private boolean checkIntegrity(byte[] b, int size) {
        if (vu.ERRORCONTRL == '?')
            return true;
        else if (vu.ERRORCONTRL == '1')
            return Integrity.checkcrc_ccitt(b, size);
        else
            return Integrity.checkcheckSum(b, size);
    }

    /**
     * Has no '?' case, unlike checkIntegrity, so a '?' falls through to Integrity.checkSum. It
     * runs after every other byte of the frame has been set.
     */
    private void integrity(byte[] b) {
        if (vu.ERRORCONTRL == '1')
            Integrity.crc_ccitt(b);
        else
            Integrity.checkSum(b);
    }

    /**
     * Dispatches on the command pair at resp indexes 3 and 4 and writes the parsed fields into vu.
     * It returns text for a few replies and an empty string otherwise. Offsets and widths are
     * fixed for each reply type and are passed to the inherited decodeBinary, decodeTripleBinary
     * and decodeASCII helpers. For memory reads the address comes from req at index 8, where
     * getMemory put it, so req must be the request this reply answers.
     */
    private String decode(byte[] req, byte[] resp) {
        String s = "";
        String risp = new String(resp);
        System.out.println("RISP: " + risp);
        // A 21 at index 3 is handled as a negative reply. The digit at index 4 picks the reaction
        // and is echoed in the returned text.
        if (resp[3] == 21) {
            if ((char) resp[4] <= 50/*'2'*/) {

                // 71 and 84 at indexes 3 and 4 are the bytes getTime sends, so a rejected time
                // request clears vu.c. Any other rejected request is reported as unsupported.
                if (req[3] == 71 && req[4] == 84) {
                    vu.c = null;
                } else
                    messager.message("Command not supported!");

            } else if ((char) resp[4] <= 52/*ASCII 4*/) {
                // Reached for digits '3' and '4'. The program exits when the rejected request
                // carried 77 at index 4, which getMemory and setMemory both put there.
                JOptionPane.showMessageDialog(null, "Error in communication!", "Error", JOptionPane.ERROR_MESSAGE);
                if (req[4] == 77)
                    System.exit(0);
            }

            return "NAK!:" + (char) resp[4] + "\n";
        }
        // Positive replies: 67 only adds the acceptance text, 68 and 82 carry status and
        // measurements, and 71 carries identification, memory, nominal and time data. 83 is
        // ignored.
        switch (resp[3]) {
            case 67:
                s += "Comando accettato!";
                break;
            case 68:
                // Reply to debugStatus. FAULTLOCK is emptied first, then five raw status bytes are
                // stored and three flags are taken from their bits.
                switch (resp[4]) {
                    case 83:
                        vu.FAULTLOCK.removeAllElements();
                        vu.DSTATUS1 = resp[7];
                        vu.DSTATUS2 = resp[8];
                        vu.DSTATUS3 = resp[9];
                        vu.DSTATUS4 = resp[10];
                        vu.DSTATUS5 = resp[11];
                        vu.LINEPRESENT = (vu.DSTATUS2 & 0x02) == 0x02;
                        vu.BOOSTPFC_ON = (vu.DSTATUS4 & 0x04) == 0x04;
                        vu.INVERTERON = (vu.DSTATUS2 & 0x04) == 0x04;
                        vu.VBATPLUS = decodeBinary(resp, 20, 3);
                        vu.VBATMINUS = decodeBinary(resp, 23, 3);
                        vu.VBUSPLUS = decodeBinary(resp, 26, 3) / 2;
                        // The division is done before the subtraction, so a raw 300 gives 511 -
                        // 150 = 361.
                        vu.VBUSMINUS = 511 - decodeBinary(resp, 29, 3) / 2;
                        // isTT2 decides what the fields at 34, 59 and 62 mean. Both layouts read
                        // the 3-wide fields at 59 and 62.
                        if (isTT2) {
                            vu.VCBPLUS = decodeBinary(resp, 34, 3);
                            vu.VCBMINUS = decodeBinary(resp, 37, 3);
                            vu.ICBPLUS = decodeBinary(resp, 59, 3);
                            vu.ICBMINUS = decodeBinary(resp, 62, 3);
                        } else {
                            vu.OUTPUTLOADA = decodeBinary(resp, 34, 2);
                            vu.OUTPUTLOADVAPERC = decodeBinary(resp, 36, 2);
                            vu.OUTPUTLOADWPERC = decodeBinary(resp, 38, 2);
                            vu.INPUTVOLTAGE2 = decodeBinary(resp, 59, 3);
                            vu.INPUTVOLTAGE3 = decodeBinary(resp, 62, 3);

                        }
                        break;
                    default:
                        break;
                }
                break;
            case 71:
                switch (resp[4]) {
                    // Identification reply in fixed-width text: 16 chars of test number, 16 of
                    // model and 12 of software version, then one char each from index 51 to 59.
                    case 73:
                        s += "test number:" + risp.substring(7, 23) + "\n";
                        s += "Ups model:" + risp.substring(23, 39) + "\n";
                        s += "SW version:" + risp.substring(39, 51) + "\n";
                        vu.TESTNUMBER = risp.substring(7, 23);
                        vu.UPSMODEL = risp.substring(23, 39);
                        vu.UPSSWVERSION = risp.substring(39, 51);
                        if (vu.UPSSWVERSION.startsWith("SWM027"))
                            isLC1 = true;

                        vu.IOCONFIGURATION = risp.charAt(51);
                        vu.UPSTYPE = risp.charAt(52);
                        vu.BOOSTCONF = risp.charAt(53);
                        vu.BUCKCONF = risp.charAt(54);
                        // From here on checkIntegrity and integrity follow this character. The
                        // identification reply itself was checked while getIdentification's '?'
                        // was still in place.
                        vu.ERRORCONTRL = risp.charAt(55);
                        vu.POWERSS = risp.charAt(56);
                        vu.BATTERYBENCHES = risp.charAt(57);
                        // A digit char becomes its value, so '4' gives 4. A '0' leaves the count
                        // to be derived later by the nominal reply.
                        vu.BATTERYNUMBER = risp.charAt(58) - '0';
                        vu.PARALLEL = risp.charAt(59);

                        break;
                    // Memory-read reply. decodeBinary(req, 8, 3) reads the three address digits
                    // that addressMap wrote after the word count at req index 7.
                    case 77:

                        // On LC1 units, request addresses above 60 are rebased by 64 and split
                        // into blocks of 20. Within a block, positions 0-3, 4-7, 8-11, 12-15 and
                        // 16-19 feed the 200, 208, 220, 230 and 240 arrays, and blocks 0, 1 and 2
                        // and up give offset 0, 4 and 8. Addresses 61 to 63 give a negative addr,
                        // and Java's remainder keeps the sign, so they land in the first branch.
                        if (isLC1 && decodeBinary(req, 8, 3) > 60) {
                            int addr = decodeBinary(req, 8, 3) - 64;

                            if ((addr % 20) < 4) {
                                int offset = 0;
                                if (addr > 19) offset = 4;
                                if (addr > 39) offset = 8;


                                // i counts back from the last position of the group. Request
                                // address 66 gives addr 2 and i = 1, so threshold200[1] takes the
                                // value at offset 7 and comeback200[1] the one at 9. Address 64
                                // gives i = 3, and the two offsets swap.
                                int i = Math.abs(addr % 20 - 3);
                                if (i > 1) {
                                    vu.threshold200[offset + i] = readLC1Val(resp, 9);
                                    vu.comeback200[offset + i] = readLC1Val(resp, 7);
                                } else {
                                    vu.threshold200[offset + i] = readLC1Val(resp, 7);
                                    vu.comeback200[offset + i] = readLC1Val(resp, 9);
                                }

                            } else if ((addr % 20) < 8) {
                                // Same scheme for positions 4-7. Address 90 gives addr 26,
                                // position 6, offset 4 and i = 1, so threshold208[5] and
                                // comeback208[5] are set.
                                int offset = 0;
                                if (addr > 19) offset = 4;
                                if (addr > 39) offset = 8;
                                int i = Math.abs(addr % 20 - 7);
                                if (i > 1) {
                                    vu.threshold208[offset + i] = readLC1Val(resp, 9);
                                    vu.comeback208[offset + i] = readLC1Val(resp, 7);
                                } else {
                                    vu.threshold208[offset + i] = readLC1Val(resp, 7);
                                    vu.comeback208[offset + i] = readLC1Val(resp, 9);
                                }

                            } else if ((addr % 20) < 12) {
                                int offset = 0;
                                if (addr > 19) offset = 4;
                                if (addr > 39) offset = 8;
                                int i = Math.abs(addr % 20 - 11);
                                if (i > 1) {
                                    vu.threshold220[offset + i] = readLC1Val(resp, 9);
                                    vu.comeback220[offset + i] = readLC1Val(resp, 7);
                                } else {
                                    vu.threshold220[offset + i] = readLC1Val(resp, 7);
                                    vu.comeback220[offset + i] = readLC1Val(resp, 9);
                                }
                            } else if ((addr % 20) < 16) {
                                int offset = 0;
                                if (addr > 19) offset = 4;
                                if (addr > 39) offset = 8;
                                int i = Math.abs(addr % 20 - 15);
                                if (i > 1) {
                                    vu.threshold230[offset + i] = readLC1Val(resp, 9);
                                    vu.comeback230[offset + i] = readLC1Val(resp, 7);
                                } else {
                                    vu.threshold230[offset + i] = readLC1Val(resp, 7);
                                    vu.comeback230[offset + i] = readLC1Val(resp, 9);
                                }
                            } else if ((addr % 20) < 24) {
                                // addr % 20 is below 20 here, so this branch takes every remaining
                                // position, 16 to 19.
                                int offset = 0;
                                if (addr > 19) offset = 4;
                                if (addr > 39) offset = 8;
                                int i = Math.abs(addr % 20 - 19);
                                if (i > 1) {
                                    vu.threshold240[offset + i] = readLC1Val(resp, 9);
                                    vu.comeback240[offset + i] = readLC1Val(resp, 7);
                                } else {
                                    vu.threshold240[offset + i] = readLC1Val(resp, 7);
                                    vu.comeback240[offset + i] = readLC1Val(resp, 9);
                                }
                            }


                        } else {
                            // Other units, and LC1 addresses up to 60, map each request address to
                            // fixed vu fields. An address not listed leaves vu untouched.
                            switch (decodeBinary(req, 8, 3)) {
                                case 0x07:
                                    vu.CONFIG4 = (byte) decodeBinary(resp, 7, 2);
                                    break;
                                case 0x09:
                                    vu.MEMDIN = (byte) decodeBinary(resp, 7, 2);
                                    vu.OUTPUTFREQUENCY = decodeBinary(resp, 9, 2);
                                    break;
                                case 0x1E:
                                    // The 4-wide value is split into its low byte, kept in
                                    // TEMPOBL, and its high byte, kept in MEMDIN. Address 0x06
                                    // also writes TEMPOBL, so whichever reply is decoded last sets
                                    // it.
                                    vu.TEMPOBL = decodeBinary(resp, 7, 4) & 0x0ff;
                                    vu.MEMDIN = (byte) (decodeBinary(resp, 7, 4) >> 8);
                                    break;
                                case 0x06:
                                    vu.CONFIG3 = (byte) decodeBinary(resp, 7, 2);
                                    vu.TEMPOBL = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x0D:
                                    vu.RINCONF = (byte) decodeBinary(resp, 7, 2);
                                    vu.RINCONF2 = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x0B:
                                    // 0x0B and 0x2B both fill SOGLIAMAXBYPASS, and 0x0A and 0x2A
                                    // both fill SOGLIAMINBYPASS; the last one decoded wins.
                                    vu.SOGLIAMAXBYPASS = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x0A:
                                    vu.SOGLIAMINBYPASS = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x2A:
                                    vu.SOGLIAMINBYPASS = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x2B:
                                    vu.SOGLIAMAXBYPASS = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x08:
                                    // The byte read first is stored as CONFIG2 and the second as
                                    // CONFIG1, in the same order as at address 0x1C.
                                    byte config2oc1 = (byte) decodeBinary(resp, 7, 2);
                                    byte config1oc1 = (byte) decodeBinary(resp, 9, 2);
                                    vu.CONFIGAUTOREST = (config1oc1 & 0x40) == 0x40;
                                    vu.CONFIG1 = config1oc1;
                                    vu.CONFIG2 = config2oc1;
                                    vu.CONFIGAUTOPWROF = (config1oc1 & 0x80) == 0x80;
                                    vu.CONFIGLOGIC = (config1oc1 & 0x10) == 0x10;
                                    break;
                                case 0x1C:
                                    byte config2 = (byte) decodeBinary(resp, 7, 2);
                                    byte config1 = (byte) decodeBinary(resp, 9, 2);
                                    byte config4 = (byte) decodeBinary(resp, 11, 2);
                                    byte config3 = (byte) decodeBinary(resp, 13, 2);
                                    vu.CONFIG1 = config1;
                                    vu.CONFIG2 = config2;
                                    vu.CONFIG3 = config3;
                                    vu.CONFIG4 = config4;
                                    // CONFIGSENSINT is the top two bits of config2 (0 to 3).
                                    // CONFIGBUZZERRID needs bit 1 set and bit 2 clear, and
                                    // CONFIGPWRSHR is the low nibble of config1.
                                    vu.CONFIGSENSINT = (config2 & 0xc0) >> 6;
                                    vu.CONFIGBUZZERRID = (config2 & 0x06) == 0x02;
                                    vu.CONFIGBATTESTAU = (config2 & 0x01) == 0x01;
                                    vu.CONFIGPWRSHR = (config1 & 0x0f);
                                    vu.CONFIGAUTOREST = (config1 & 0x40) == 0x40;
                                    vu.CONFIGAUTOPWROF = (config1 & 0x80) == 0x80;
                                    // Bits 2 to 5 of config4 are mapped: field values 0, 1, 2, 6
                                    // and 8 become 0 to 4. For example, config4 0x18 gives field 6
                                    // and CONFIGBYPASS 3. Any other field value leaves
                                    // CONFIGBYPASS as it was.
                                    switch ((config4 & 0x3c) >> 2) {
                                        case 0:
                                            vu.CONFIGBYPASS = 0;
                                            break;
                                        case 1:
                                            vu.CONFIGBYPASS = 1;
                                            break;
                                        case 2:
                                            vu.CONFIGBYPASS = 2;
                                            break;
                                        case 6:
                                            vu.CONFIGBYPASS = 3;
                                            break;
                                        case 8:
                                            vu.CONFIGBYPASS = 4;
                                            break;
                                    }
                                    break;
                                case 0x27:
                                    // Divided by 100 in floating point, so a raw 1350 becomes
                                    // 13.5.
                                    vu.VBATAUTOON = decodeBinary(resp, 7, 4) / (float) 100;
                                    break;
                                case 0x29:
                                    vu.TEMPOAUTONRID = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x2C:
                                    vu.RITSTDBYOFF = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x2D:
                                    vu.SOGLIAMINECO = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x2E:
                                    vu.SOGLIAMAXECO = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x30:
                                    vu.ATTRIACCRITORNORETE = decodeBinary(resp, 7, 4) & 0x0ff;
                                    vu.SOGLIACARICO = (byte) (decodeBinary(resp, 7, 4) >> 8);
                                    break;
                                case 0x23:
                                    vu.COEFFLUMINOSITA = (byte) (decodeBinary(resp, 7, 4) >> 8);
                                    vu.OFFSETBILFINE = decodeBinary(resp, 7, 4) & 0x0ff;
                                    break;
                                case 0x3B:
                                    // Both values are cut to their low 12 bits and kept in this
                                    // object's recfirst and reclast, not in vu.
                                    recfirst = decodeBinary(resp, 7, 4) & 0x0fff;
                                    reclast = decodeBinary(resp, 11, 4) & 0x0fff;
                                    break;
                                case 0x2F:
                                    vu.PLLSPEED = decodeBinary(resp, 7, 2);
                                    vu.TOLLFREQAGGANCIO = decodeBinary(resp, 9, 2);
                                    break;
                                case 0x38:
                                    vu.NOMINALBATTCAP2 = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x37:
                                    vu.BATCHARGER2 = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x36:
                                    vu.BATCHARGER = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x31:
                                    vu.INTERVTESTBATTERIA = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x32:
                                    vu.RINCONF = (byte) decodeBinary(resp, 7, 2);
                                    vu.ROUTCONF = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x35:
                                    vu.CONFIG6 = (byte) decodeBinary(resp, 9, 2);
                                    vu.FUT = (byte) decodeBinary(resp, 7, 2);
                                    break;
                                case 0x34:
                                    vu.CONFIG5 = (byte) decodeBinary(resp, 7, 2);
                                    vu.WALKIN = decodeBinary(resp, 9, 2);
                                    break;
                                case 0x40:
                                    vu.HYSTNUMBAT = decodeBinary(resp, 7, 4);
                                    vu.HYSTNUMBYP = decodeBinary(resp, 11, 4);
                                    break;
                                case 0x42:
                                    vu.HYSTNUMSHC = decodeBinary(resp, 7, 4);
                                    vu.HYSTNUMOVRL = decodeBinary(resp, 11, 4);
                                    break;
                                case 0x44:
                                    vu.HYSTNUMOTH = decodeBinary(resp, 7, 4);
                                    vu.HYSTNUMOVRT = decodeBinary(resp, 11, 4);
                                    break;
                                case 0x48:
                                    vu.HYSTORFUNZ = decodeTripleBinary(resp, 7);
                                    break;
                                case 0x4A:
                                    vu.HYSTORBAT = decodeTripleBinary(resp, 7);
                                    break;
                                case 0x4C:
                                    vu.HYSTOROL = decodeTripleBinary(resp, 7);
                                    break;
                                // Strings longer than one read are assembled in temp. The first
                                // address of a group restarts temp, the middle ones append with
                                // width 2, and the last appends with width 1 and copies temp into
                                // vu. The reads of one group therefore have to be decoded in
                                // ascending order, with no other group in between.
                                case 0x50:
                                    temp = decodeASCII(resp, 2);
                                    break;
                                case 0x52:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x54:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x56:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x58:
                                    temp += decodeASCII(resp, 1);
                                    vu.TELEFON1 = temp;
                                    break;
                                // Same scheme for TELEFON2 (0x59 to 0x61), TELEFON3 (0x62 to
                                // 0x6A), TELINITMODEM (0x6B to 0x71) and TELCALLMODEM (0x72 and
                                // 0x74).
                                case 0x59:
                                    temp = decodeASCII(resp, 2);
                                    break;
                                case 0x5B:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x5D:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x5F:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x61:
                                    temp += decodeASCII(resp, 1);
                                    vu.TELEFON2 = temp;
                                    break;
                                case 0x62:
                                    temp = decodeASCII(resp, 2);
                                    break;
                                case 0x64:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x66:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x68:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x6A:
                                    temp += decodeASCII(resp, 1);
                                    vu.TELEFON3 = temp;
                                    break;
                                case 0x6B:
                                    temp = decodeASCII(resp, 2);
                                    break;
                                case 0x6D:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x6F:
                                    temp += decodeASCII(resp, 2);
                                    break;
                                case 0x71:
                                    temp += decodeASCII(resp, 1);
                                    vu.TELINITMODEM = temp;
                                    break;
                                case 0x72:
                                    temp = decodeASCII(resp, 2);
                                    break;
                                case 0x74:
                                    temp += decodeASCII(resp, 1);
                                    vu.TELCALLMODEM = temp;
                                    break;
                                case 0x75:
                                    vu.TELNUMTENTRICH = decodeBinary(resp, 7, 2);
                                    vu.TELTEMPATTRICH = decodeBinary(resp, 9, 2);
                                    break;
                                case 0x76:
                                    vu.TELEVENTTEL1 = decodeBinary(resp, 7, 2);
                                    vu.TELEVENTTEL2 = decodeBinary(resp, 9, 2);
                                    vu.TELEVENTTEL3 = decodeBinary(resp, 11, 2);
                                    vu.TELEVENTLOGIC = decodeBinary(resp, 13, 2);
                                    break;
                                case 0x78:
                                    vu.TELOLDMODEM2 = (byte) decodeBinary(resp, 7, 2);
                                    vu.TELOLDMODEM = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x79:
                                    vu.TELPIN = decodeBinary(resp, 7, 4);
                                    break;

                            }
                        }
                        break;

                    // Reply to getNominal. Fields start at 7 and are 5, 5, 3, 3, 3 and 3 wide.
                    case 78:
                        vu.NOMINALPOWERVA = decodeBinary(resp, 7, 5);
                        vu.NOMINALPOWERW = decodeBinary(resp, 12, 5);
                        vu.NOMINALBATTVOLT = decodeBinary(resp, 17, 3);
                        if (vu.BATTERYNUMBER == 0) //no battery count reported: assume 12 V per battery
                            vu.BATTERYNUMBER = vu.NOMINALBATTVOLT / 12;
                        vu.NOMINALBATTCAP = decodeBinary(resp, 20, 3);
                        vu.NOMINALOUTVOLT = decodeBinary(resp, 23, 3);
                        vu.NOMINALOUTFREQ = decodeBinary(resp, 26, 3);
                        break;

                    // Time reply: 12 chars from index 7 in ddMMyyHHmmss form. The raw text is also
                    // returned.
                    case 84:
                        s = risp.substring(7, 19);
                        GregorianCalendar c = new GregorianCalendar();
                        SimpleDateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
                        try {
                            c.setTime(df.parse(s));
                        } catch (ParseException ex) {
                            Logger.getLogger(GPSER.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Assigned even when parsing failed, in which case c still holds the time
                        // at which it was created.
                        vu.c = c;
                        break;
                    default:
                        break;
                }
                break;

            case 82:
                switch (resp[4]) {
                    // Reply to requestKode: peak currents, 4 wide from offset 41, and
                    // temperatures, 2 wide from offset 53.
                    case 75:

                        vu.IOUTPK1 = decodeBinary(resp, 41, 4);
                        vu.IOUTPK2 = decodeBinary(resp, 45, 4);
                        vu.IOUTPK3 = decodeBinary(resp, 49, 4);
                        vu.TEMP1 = decodeBinary(resp, 53, 2);
                        vu.TEMP2 = decodeBinary(resp, 55, 2);
                        vu.TEMP3 = decodeBinary(resp, 57, 2);
                        vu.TEMP4 = decodeBinary(resp, 59, 2);
                        vu.TEMP6 = decodeBinary(resp, 63, 2);
                        break;

                    // Reply to requestExtended: per-phase current, watts and VA at fixed offsets
                    // from 23.
                    case 69:
                        vu.IOUT1 = decodeBinary(resp, 23, 4);
                        vu.IOUT2 = decodeBinary(resp, 27, 4);
                        vu.IOUT3 = decodeBinary(resp, 31, 4);
                        vu.OUTW1 = decodeBinary(resp, 35, 5);
                        vu.OUTW2 = decodeBinary(resp, 40, 5);
                        vu.OUTW3 = decodeBinary(resp, 45, 5);
                        vu.OUTVA1 = decodeBinary(resp, 50, 5);
                        vu.OUTVA2 = decodeBinary(resp, 55, 5);
                        vu.OUTVA3 = decodeBinary(resp, 60, 5);
                        break;
                    // Reply to requestStatus. Bytes 7 to 11 each carry up to four flag bits.
                    // Several flags also drive commStatus callbacks, one of each pair firing on
                    // every status reply.
                    case 83:
                        byte b = resp[7];
                        vu.OUTPUTPOWERED = (b & 0x08) == 0x08;
                        vu.UPSLOCK = (b & 0x04) == 0x04;
                        vu.BATTERYWORK = (b & 0x02) == 0x02;
                        if ((b & 0x02) == 0x02) {

                            commStatus.onBattery();
                        } else
                            commStatus.onLine();
                        vu.BATTERYLOW = (b & 0x01) == 0x01;
                        if ((b & 0x01) == 0x01)
                            commStatus.batteryDepleted();
                        else
                            commStatus.batteryNormal();
                        b = resp[8];
                        vu.ONBYPASS = (b & 0x08) == 0x08;

                        if ((b & 0x08) == 0x08)
                            commStatus.bypass();
                        else
                            commStatus.inverter();

                        vu.OLLI = (b & 0x04) == 0x04 ? "LI" : "OL";
                        vu.BOOSTACT = (b & 0x02) == 0x02;
                        vu.BUCKACT = (b & 0x01) == 0x01;
                        b = resp[9];
                        vu.BYPASSBAD = (b & 0x08) == 0x08;

                        vu.BATTERYCHARGING = (b & 0x04) == 0x04;
                        vu.BATTERYCHARGED = (b & 0x02) == 0x02;
                        vu.REPLACEBATTERY = (b & 0x01) == 0x01;
                        b = resp[10];
                        vu.SHUTDOWNACTIVE = (b & 0x08) == 0x08;
                        vu.SHUTDOWNIMMIN = (b & 0x04) == 0x04;
                        vu.TESTINPROGRESS = (b & 0x02) == 0x02;
                        vu.BEEPERON = (b & 0x01) == 0x01;
                        b = resp[11];
                        vu.UPSFAILURE = (b & 0x08) == 0x08;
                        vu.ALARMOVERLOAD = (b & 0x04) == 0x04;
                        if ((b & 0x04) == 0x04)
                            commStatus.upsOverload();
                        else
                            commStatus.upsNorload();
                        vu.ALARMTEMPERATUR = (b & 0x02) == 0x02;
                        // The measurements follow the flag bytes at fixed offsets from 12 to 42.
                        vu.INPUTFREQUENCY = decodeBinary(resp, 12, 3);
                        vu.INPUTVOLTAGE = decodeBinary(resp, 15, 3);
                        vu.OUTPUTFREQUENCY = decodeBinary(resp, 18, 3);
                        vu.OUTPUTVOLTAGE = decodeBinary(resp, 21, 3);
                        vu.OUTPUTLOAD = decodeBinary(resp, 24, 2);
                        vu.BYPASSFREQUENCY = decodeBinary(resp, 26, 3);
                        vu.BYPASSVOLTAGE = decodeBinary(resp, 29, 3);
                        vu.BATTERYVOLTAGE = decodeBinary(resp, 32, 4);
                        vu.BATTERYESTCHARG = decodeBinary(resp, 36, 2);
                        vu.BATTERYESTTIME = decodeBinary(resp, 38, 3);
                        vu.SYSTEMTEMP = decodeBinary(resp, 41, 2);

                        // The extra phase values depend on IOCONFIGURATION as last set by an
                        // identification reply. Any value but '1' adds input voltages 2 and 3, and
                        // '4' also adds per-phase output and bypass values, which are returned as
                        // text as well.
                        if (vu.IOCONFIGURATION != '1') {
                            vu.INPUTVOLTAGE2 = decodeBinary(resp, 43, 3);
                            vu.INPUTVOLTAGE3 = decodeBinary(resp, 46, 3);
                            if (vu.IOCONFIGURATION == '4') {
                                s += "Output voltage 2: " + decodeBinary(resp, 49, 3) + "\n";
                                vu.OUTPUTVOLTAGE2 = decodeBinary(resp, 49, 3);
                                s += "Output load 2: " + decodeBinary(resp, 52, 2) + "\n";
                                vu.OUTPUTLOAD2 = decodeBinary(resp, 52, 2);
                                s += "Bypass voltage 2: " + decodeBinary(resp, 54, 3) + "\n";
                                vu.BYPASSVOLTAGE2 = decodeBinary(resp, 54, 3);
                                s += "Output voltage 3: " + decodeBinary(resp, 57, 3) + "\n";
                                vu.OUTPUTVOLTAGE3 = decodeBinary(resp, 57, 3);
                                s += "Output load 3: " + decodeBinary(resp, 60, 2) + "\n";
                                vu.OUTPUTLOAD3 = decodeBinary(resp, 60, 2);
                                s += "Bypass voltage 3: " + decodeBinary(resp, 62, 3) + "\n";
                                vu.BYPASSVOLTAGE3 = decodeBinary(resp, 62, 3);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;
            case 83:
                break;//setMemory
            default:
                break;
        }
        return s;

    }
/* ------------------------METHODS TO FILL THE COMMANDS--------------------------- */

    public byte[] getIdentification() {
        // Fixed request layout shared by the builders below: start byte 2, bytes 32 and 33, the
        // command pair, a length digit of 48 for no data, four zero bytes and end byte 3.
        byte[] b = {2, 32, 33, 71, 73, 48, 48, 0, 0, 0, 0, 3};
        vu.ERRORCONTRL = '?';//responses are not checked until the UPS reports its error control
        // '?' is not '1', so this request is finished through Integrity.checkSum.
        integrity(b);
        return b;
    }

    /**
     * The reply is decoded by the nominal branch of decode, which also derives BATTERYNUMBER when
     * identification reported 0.
     */
    public byte[] getNominal() {
        byte[] b = {2, 32, 33, 71, 78, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /**
     * A negative reply to this request clears vu.c in decode.
     */
    public byte[] getTime() {
        byte[] b = {2, 32, 33, 71, 84, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /*@param(addr) The adress of the first word
    *param(num)the number of words to read
    */
    public byte[] getMemory(int addr, int num) {
        byte[] b;
        // Example: getMemory(0x1C, 2) gets data bytes 50, 48, 49, 60 from addressMap and length
        // digit 52, giving a 16-byte frame. decode later uses the address digits at index 8 of
        // this frame to route the reply.
        byte[] data = addressMap(addr, num);
        b = new byte[data.length + 12];
        System.arraycopy(data, 0, b, 7, data.length);
        b[0] = 2;
        b[1] = 32;
        b[2] = 33;
        b[3] = 71;
        b[4] = 77;
        b[5] = 48;
        b[6] = (byte) (48 + (byte) data.length);
        b[b.length - 1] = 3;
        integrity(b);
        return b;
    }

    /**
     * Encodes word as four digits, each 48 plus one 4-bit part, high part first: 0x00AB gives 48,
     * 48, 58, 59. The first digit is not masked, so words from 0x10000 up push it past 48 + 15.
     */
    public byte[] writeNum(int addr, int word) {
        byte[] b = new byte[4];
        b[0] = (byte) (48 + word / 4096);
        b[1] = (byte) (48 + ((word & 0xf00) / 256));
        b[2] = (byte) (48 + ((word & 0x0f0) / 16));
        b[3] = (byte) (48 + (word & 0xf));
        return setMemory(addr, 1, b);
    }

    /**
     * The word count is the byte length halved and rounded down. Values over 10 bytes become two
     * commands, the second starting 5 words later: a 13-char value gives 5 words, then 1 word
     * carrying the remaining 3 bytes.
     */
    public byte[][] writeString(int addr, String value) {

        byte[] val = value.getBytes();
        byte[][] commands;
        if (val.length > 10) //at most 5 words (10 chars) per command
        {
            byte[] val1 = value.substring(0, 10).getBytes();
            byte[] val2 = value.substring(10).getBytes();
            commands = new byte[2][];
            commands[0] = setMemory(addr, 5, val1);
            commands[1] = setMemory(addr + 5, val.length / 2 - 5, val2);
        } else {
            commands = new byte[1][];
            commands[0] = setMemory(addr, val.length / 2, val);
        }
        return commands;
    }

    /**
     * date must supply at least 12 bytes, which are copied to indexes 7 to 18, and the length
     * digit 60 is 48 plus 12. A shorter date makes arraycopy throw.
     */
    public byte[] setTime(String date) {
        byte[] b = {2, 32, 33, 83, 84, 48, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        //expected syntax: ddMMyyHHmmss
        System.arraycopy(date.getBytes(), 0, b, 7, 12);
        integrity(b);
        return b;
    }

    /**
     * The frame is 12 bytes plus the 4 address digits plus the value. The length digit counts
     * both, so writeNum's 4-digit value gives 48 + 8 = 56.
     */
    private byte[] setMemory(int addr, int num, byte[] value) {
        byte[] b;
        byte[] data = addressMap(addr, num);
        b = new byte[data.length + value.length + 12];
        System.arraycopy(data, 0, b, 7, data.length);
        System.arraycopy(value, 0, b, 7 + data.length, value.length);
        b[0] = 2;
        b[1] = 32;
        b[2] = 33;
        b[3] = 83;
        b[4] = 77;
        b[5] = 48;
        b[6] = (byte) (48 + data.length + value.length);
        b[b.length - 1] = 3;
        integrity(b);
        return b;
    }

    /**
     * num becomes three digits. The middle and low digits are masked to 4 bits, the top one is
     * not. Example: 300 gives 49, 50, 60, and length digit 51 matches the three data bytes.
     */
    public byte[] testBattery(int num) {
        byte[] b = {2, 32, 33, 84, 66, 48, 51, 0, 0, 0, 0, 0, 0, 0, 3};
        b[7] = (byte) (48 + num / 256);
        b[8] = (byte) (48 + (num / 16 & 0xf));
        b[9] = (byte) (48 + (num & 0xf));
        integrity(b);
        return b;
    }

    public byte[] testPanel() {
        byte[] b = {2, 32, 33, 84, 80, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] testGeneral() {
        byte[] b = {2, 32, 33, 84, 71, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /**
     * sec is written as four 4-bit digits, high first: 90 gives 48, 48, 53, 58. Length digit 52
     * matches the four data bytes.
     */
    public byte[] commandShutdown(int sec) {
        byte[] b = {2, 32, 33, 67, 83, 48, 52, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        b[7] = (byte) (48 + sec / 4096);
        b[8] = (byte) (48 + (sec / 256 & 0xf));
        b[9] = (byte) (48 + (sec / 16 & 0xf));
        b[10] = (byte) (48 + (sec & 0xf));
        integrity(b);
        return b;
    }

    /**
     * Same four-digit encoding for secShutdown at 7-10 and minRestore at 11-14, so the length
     * digit is 56.
     */
    public byte[] commandRestore(int secShutdown, int minRestore) {
        byte[] b = {2, 32, 33, 67, 82, 48, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        b[7] = (byte) (48 + secShutdown / 4096);
        b[8] = (byte) (48 + (secShutdown / 256 & 0xf));
        b[9] = (byte) (48 + (secShutdown / 16 & 0xf));
        b[10] = (byte) (48 + (secShutdown & 0xf));
        b[11] = (byte) (48 + minRestore / 4096);
        b[12] = (byte) (48 + (minRestore / 256 & 0xf));
        b[13] = (byte) (48 + (minRestore / 16 & 0xf));
        b[14] = (byte) (48 + (minRestore & 0xf));
        integrity(b);
        return b;
    }

    /**
     * The reply drives the status flags and the commStatus updates in decode's status branch.
     */
    public byte[] requestStatus() {
        byte[] b = {2, 32, 33, 82, 83, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /**
     * The reply is decoded into the per-phase current and power fields.
     */
    public byte[] requestExtended() {
        byte[] b = {2, 32, 33, 82, 69, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] requestKode() {
        byte[] b = {2, 32, 33, 82, 75, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /**
     * The reply fills the raw DSTATUS bytes and the fields that depend on isTT2.
     */
    public byte[] debugStatus() {
        byte[] b = {2, 32, 33, 68, 83, 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    /**
     * Four digits, each 48 plus a 4-bit value: the word count masked to 0-15, then the address
     * from high to low. Example: num 2 and address 0x1C give 50, 48, 49, 60. The top address digit
     * is not masked.
     */
    private byte[] addressMap(int addr, int num) {
        byte b[] = new byte[4];
        b[0] = (byte) (48 + (num & 0xf));
        b[1] = (byte) (48 + addr / 256);
        b[2] = (byte) (48 + ((addr / 16) & 0xf));
        b[3] = (byte) (48 + (addr & 0xf));
        return b;
    }

    /**
     * Adds 128 to the 2-wide value at the given offset, so a raw 0 yields 128.
     */
    private int readLC1Val(byte[] resp, int addr) {
        return decodeBinary(resp, addr, 2) + 128;
    }

    /**
     * hval and lval add 48 to the bits above 8 and to the low byte: 0x0203 gives 50 and 51.
     */
    private byte hval(int val) {
        return (byte) (48 + (val >> 8));
    }

    private byte lval(int val) {
        return (byte) (48 + (val & 0xff));
    }

    /**
     * Partial string carried between decode calls for multi-address reads. It stays null until the
     * first address of some group is decoded.
     */
    private String temp;
    /**
     * Set by the 0x3B memory reply, each to a 12-bit value.
     */
    public int recfirst, reclast;
}
