/*
 * Talks to a UPS over a serial line at 9600 baud. Single-byte commands go out through the
 * inherited serial object: 0xC0 asks for a data frame and 0xE0 for a history record. accept scans
 * the buffered reply for a 103-byte frame that begins with one of those bytes. A frame that passes
 * the checksum and, for history replies, the record-index check is passed to decode. Data frames
 * fill the shared VirtualVUps fields and the CommStatus overload callbacks. History frames land in
 * storico, and each one with a nonzero index triggers the next request until downloadStorico's
 * wait loop is released.
 */
package com.galberio.nsio;

import com.galberio.awt.ProgressBar;
import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/*
 * Serial protocol for SENTRY UPS
 */

public class SENTR extends Protocol{
    private VirtualVUps vu;
    /**
     * Set by downloadStorico and advanced by decode once for each history record with a nonzero
     * index.
     */
    ProgressBar pb;
    /**
     * Volatile so that a clear made by decode on another thread is seen by the polling loop in
     * downloadStorico.
     */
    volatile boolean downloading;
    /**
     * History table of 122 records of 103 bytes, indexed by the record number in byte 11 of each
     * reply; rows never received keep their previous contents.
     */
    byte[][] storico = new byte[122][103];
    public SENTR(String portName, PrintStream logStream,VirtualVUps vu) throws SerialException {
        super();
        this.vu = vu;
        serial = new Serial(portName, 9600, 8, 1, 0, false, this,  logStream, 20, 50, true);
        // Passes System.out as the log argument, together with the same 20 and 50 values given to
        // the constructor.
        serial.setParams(20,50,System.out,true);
    }

    

    // resposta della casella ha evaso il comando
    public int accept(byte[] data, BufferedInputStream bs){
        byte[] bresp;

        try {
            // only for sets and gets asked with resend
            try{
                // marked is true when the previous call left a mark without consuming a frame;
                // resetting rewinds to that mark so the scan restarts over every buffered byte. A
                // failed reset is ignored.
                if(marked) bs.reset();
                else marked=true;
            }catch(Exception e){}

            // mark in case of resend
            bs.mark(500);

            // Return codes follow Protocol.accept: 0 done, 1 read again, 2 invalid reply.
            if(bs.available()==0) return 1;

            // discard first garbage, up to the frame start byte
            int ind=0,count=0,ltest;
            boolean found=false;

            // Each pass reads one byte, looking for 192 (0xC0) or 224 (0xE0), and ind keeps its
            // offset from the mark. Once one is found, the next pass enters the frame branch, so
            // the first such byte wins.
            do {
                if(found) {
                    // wait for the whole frame
                    if(bs.available()<102) return 1;

                    // The +1 makes room for the start byte that was already consumed; after reset
                    // and skip(ind) the read begins at it. With 102 bytes left the buffer is 103
                    // bytes long, the size decode and the history check expect.
                    bresp = new byte[bs.available() + 1];

                    bs.reset(); // reset to clean up
                    // The frame is now consumed, so the next call must not rewind to this mark.
                    marked=false;

                    bs.skip(ind);
                    bs.read(bresp,0,bresp.length);

                    commStatus.commResumed();

                    // A bad checksum or an out-of-range history index returns 2. Because the mark
                    // was cleared, the rejected bytes are not scanned again.
                    if (checkIntegrity(bresp) && isValidHistoryRecord(data, bresp)) {
                        decode(data, bresp);
                        return 0;
                    } else {
                        //resend
                        return 2;
                    }
                }
                ltest=bs.read();
                if(ltest==192||ltest==224) {
                    found=true;
                    ind=count;
                }
                count++;
            } while(bs.available()!=0);

            // The stream ran dry before a start byte, or right after one. The mark stays set, so
            // the next call rescans from it.
            return 1;
        }
        catch (Exception e) {
            // Any exception during reading or decoding counts as an invalid reply.
            e.printStackTrace();
            return 2;
        }

    }

private String decode(byte[] data, byte[] risposta) {
        // data is the command that was sent, and its first byte decides how risposta is read.
        if ((data[0]&0xff) == 0xe0) {
            System.out.println("download storico "+risposta[11]);

            // The row is chosen by the record index; isValidHistoryRecord has already bounded it
            // to 0..121.
            System.arraycopy(risposta, 0, storico[risposta[11]], 0, 103);

            // A nonzero index means more records follow, so progress advances and the next request
            // goes out. Index 0 ends the download and releases downloadStorico.
            if (risposta[11] != 0) {
                    try{
                        pb.increment();
                        asyncExecute(downloadMessage());
                    } catch (Exception e) {e.printStackTrace();}
            } else {
                downloading = false;
            }

            return "";
        }
        String s = "";

        // Two-byte values are little-endian: the low byte is masked, and the high byte is
        // multiplied by 256 without masking, so it keeps its sign. For example, byte 2 = 0xF4 and
        // byte 3 = 0x01 give 256 + 244 = 500.
        System.out.println("Model value " + (256 * (risposta[3]) + ((risposta[2])&0xff)));
        model(256 * (risposta[3]) + ((risposta[2])&0xff));

        System.out.println("SW version number " + (256 * (risposta[5]) + ((risposta[4])&0xff)));
        vu.UPSSWVERSION =""+ (256 * (risposta[5]) + ((risposta[4])&0xff));

        System.out.println("Battery autonomy " + (256 * (risposta[7]) + ((risposta[6])&0xff)));
        vu.BATTERYESTTIME  = (256 * (risposta[7]) + ((risposta[6])&0xff));

        System.out.println("% charge " + ((risposta[8])&0xff));
        vu.BATTERYESTCHARG = ((risposta[8])&0xff);

        System.out.println("Panel menu code " + (256 * (risposta[10]) + ((risposta[9])&0xff)));

        System.out.println("byte or equal? " + ((risposta[11])&0xff));

        System.out.println("second " + ((risposta[12])&0xff));
        System.out.println("minute " + ((risposta[13])&0xff));
        System.out.println("ora " + ((risposta[14])&0xff));
        System.out.println("day " + ((risposta[15])&0xff));
        System.out.println("month " + ((risposta[16])&0xff));
        System.out.println("year " + ((risposta[17])&0xff));

        System.out.println("alarm " + ((risposta[18])&0xff));
        vu.UPSFAILURE = ((risposta[18])&0xff)!=0;

        System.out.println("Overload " + ((risposta[31] & 128)==128));
        // Bit 7 (128) of byte 31 selects which CommStatus overload callback fires on each data
        // frame.
        if((risposta[31] & 128)==128)  commStatus.upsOverload();
        else   commStatus.upsNorload();

        // Bit 3 (8) of byte 31 is the AC-fail flag, so line presence is its negation; BATTERYWORK
        // below reads the same bit.
        vu.LINEPRESENT = (risposta[31] & 8)!=8;

        vu.BOOSTPFC_ON=(risposta[26] & 128)!=128;


        vu.REPLACEBATTERY = (risposta[20] & 1)==1;

        vu.INVERTERON=(risposta[30] & 8)!=8;

        vu.UPSLOCK=(risposta[28] & 6)!=0;
        vu.ALARMOVERLOAD = (risposta[32] & 128)==128;

        System.out.println("Bypass FAIL " + ((risposta[31] & 4)==4));
        vu.BYPASSBAD = (risposta[31] & 4)==4;

        System.out.println("AC FAIL " + ((risposta[31] & 8)==8));
        vu.BATTERYWORK = (risposta[31] & 8)==8;

        System.out.println("LOW BATTERY " + ((risposta[31] & 16)==16));
        vu.BATTERYLOW = (risposta[31] & 16)==16;

        System.out.println("COMMAND BYPASS " + ((risposta[33] & 32)==32));
        // Any of bit 1 of byte 31, the two low bits of byte 32 or bits 4 to 6 of byte 33 counts as
        // running on bypass.
        vu.ONBYPASS =(risposta[31] & 2)==2 || (risposta[32]&3)!=0 || (risposta[33]&0x70)!=0;

        System.out.println("OVERTEMPERATURE " + ((risposta[35] & 1)==1));
        vu.ALARMTEMPERATUR = (risposta[35] & 1)==1;

        System.out.println("shutdown in progress " + ((risposta[35] & 16)==16));
        vu.SHUTDOWNACTIVE = (risposta[35] & 16)==16;

        System.out.println("OUTPUT POWERED " + ((risposta[34] & 12)==0));
        vu.OUTPUTPOWERED = (risposta[34] & 12)==0;

        System.out.println("% input voltage 1 " + ((risposta[35])&0xff));
        // Percentage of 230 V in integer arithmetic: 98 gives 22540 / 100 = 225.
        vu.INPUTVOLTAGE =230*((risposta[35])&0xff)/100;
        System.out.println("% input voltage 2 " + ((risposta[36])&0xff));
        vu.INPUTVOLTAGE2 =230*((risposta[36])&0xff)/100;
        System.out.println("% input voltage 3 " + ((risposta[37])&0xff));
        vu.INPUTVOLTAGE3 =230*((risposta[37])&0xff)/100;

        System.out.println("% input current 1 " + ((risposta[38])&0xff));
        // NOMINALPOWERVA, set by model just above, is divided by 23000 first and then multiplied
        // by the percentage.
        vu.INPUTCURRENT =vu.NOMINALPOWERVA/23000*((risposta[38])&0xff);
        System.out.println("% input current 2 " + ((risposta[39])&0xff));
        System.out.println("% input current 3 " + ((risposta[40])&0xff));

        System.out.println("Freq " + (256 * (risposta[42]) + ((risposta[41])&0xff)));
        vu.INPUTFREQUENCY = (256 * (risposta[42]) + ((risposta[41])&0xff));

        System.out.println("batt volt " + (256 * (risposta[44]) + ((risposta[43])&0xff)));
        // The raw two-byte value is multiplied by 10.
        vu.BATTERYVOLTAGE = (256 * (risposta[44]) + ((risposta[43])&0xff))*10;

        System.out.println("batt curr abs " + (256 * (risposta[46]) + ((risposta[45])&0xff)));
        vu.BATTERYCURRENT = (256 * (risposta[46]) + ((risposta[45])&0xff));


        System.out.println("discharging " + ((risposta[47])&0xff));
        // Any value of byte 47 other than 1 counts as charging.
        vu.BATTERYCHARGING = (risposta[47])!=1;


        System.out.println("Temp sis gradi C " + ((risposta[48])&0xff));

        vu.SYSTEMTEMP = (risposta[48])&0xff;

        System.out.println("Temp ret gradi C " + ((risposta[49])&0xff));
        System.out.println("Temp inv gradi C " + ((risposta[50])&0xff));

        System.out.println("bypass volt 1 " + (256 * (risposta[52]) + ((risposta[51])&0xff)));
        vu.BYPASSVOLTAGE  = (256 * (risposta[52]) + ((risposta[51])&0xff));
        System.out.println("bypass volt 2 " + (256 * (risposta[54]) + ((risposta[53])&0xff)));
        vu.BYPASSVOLTAGE2  = (256 * (risposta[54]) + ((risposta[53])&0xff));
        System.out.println("bypass volt 3 " + (256 * (risposta[56]) + ((risposta[55])&0xff)));
        vu.BYPASSVOLTAGE3 = (256 * (risposta[56]) + ((risposta[55])&0xff));

        System.out.println("bypass freq " + (256 * (risposta[58]) + ((risposta[57])&0xff)));
        vu.BYPASSFREQUENCY =(256 * (risposta[58]) + ((risposta[57])&0xff));

        System.out.println("Output volt 1 " + ((risposta[59])&0xff));
        vu.OUTPUTVOLTAGE =     ((risposta[59])&0xff);
        System.out.println("Output volt 2 " + ((risposta[60])&0xff));
        vu.OUTPUTVOLTAGE2 =     ((risposta[60])&0xff);
        System.out.println("Output volt 3 " + ((risposta[61])&0xff));
        vu.OUTPUTVOLTAGE3 =     ((risposta[61])&0xff);

        System.out.println("%arms 1 " + ((risposta[62])&0xff));
        // The phase 1 RMS percentage sets both the VA and W load, matching model, which sets W
        // equal to VA.
        vu.OUTPUTLOADVAPERC = vu.OUTPUTLOADWPERC = (risposta[62])&0xff;
        System.out.println("%arms 2 " + ((risposta[63])&0xff));
        System.out.println("%arms 3 " + ((risposta[64])&0xff));
        System.out.println("%apk 1 " + ((risposta[65])&0xff));
        System.out.println("%apk 2 " + ((risposta[66])&0xff));
        System.out.println("%apk 3 " + ((risposta[67])&0xff));
        System.out.println("out freq " + (256 * (risposta[69]) + ((risposta[68])&0xff)));
        vu.OUTPUTFREQUENCY = (256 * (risposta[69]) + ((risposta[68])&0xff));
        System.out.println("inv out " + ((risposta[70])&0xff));
        System.out.println("batt circ volt " + (256 * (risposta[72]) + ((risposta[71])&0xff)));
        System.out.println("set nom out v " + ((risposta[73])&0xff));
        System.out.println("batt cap " + (256 * (risposta[75]) + ((risposta[74])&0xff)));
        System.out.println("set batt " + ((risposta[76])&0xff));
        System.out.println("set min " + ((risposta[77])&0xff));
        System.out.println("set % " + ((risposta[78])&0xff));
        System.out.println("set % " + ((risposta[79])&0xff));
        System.out.println("set % " + ((risposta[80])&0xff));
        System.out.println("set mcn " + ((risposta[81])&0xff));
        System.out.println("echo + freq " + ((risposta[82])&0xff));
        System.out.println("hour inv " + (256 * (risposta[84]) + ((risposta[83])&0xff)));
        System.out.println("hour batt " + (256 * (risposta[86]) + ((risposta[85])&0xff)));
        System.out.println("num blackout " + (256 * (risposta[88]) + ((risposta[87])&0xff)));
        System.out.println("num batt out " + (256 * (risposta[90]) + ((risposta[89])&0xff)));
        System.out.println("First machine activation " + ((char)risposta[91]) + (char)risposta[92] + (char)risposta[93] + (char)risposta[94] + " " + ((char)risposta[96]) + (char)risposta[97] + " " + ((char)risposta[99]) + (char)risposta[100]);
        System.out.println("Daily timer " + ((risposta[95])&0xff));
        System.out.println("Daily timer " + ((risposta[98])&0xff));
        System.out.println("checksum " + (risposta[101])*256+(risposta[102]&0xff));
        return s;
    }

    private void model(int i){
        // Values above 3000 mark configuration '4' and carry the rating plus 3000. For example,
        // 3010 gives '4' and 10000 VA, while 10 gives '3' and 10000 VA; exactly 3000 stays '3'.
        if( i >3000){
            vu.IOCONFIGURATION = '4';
            i-=3000;
        } else {
            vu.IOCONFIGURATION = '3';
        }

        vu.NOMINALPOWERVA = i*1000;
        vu.NOMINALPOWERW = vu.NOMINALPOWERVA; // the frame gives no active power
    }

    /**
     * Writes nine single bytes straight to outputStream, not through serial, with a one-second
     * pause before each, so it blocks for about nine seconds. Any exception, including an
     * interrupted sleep, silently stops the remaining writes.
     */
    public void setCountdownAndRestore(OutputStream outputStream){
        try {
            Thread.sleep(1000); // message delay 0
            outputStream.write((byte) 0x0039);

            //message delay 1
            Thread.sleep(1000);
            outputStream.write((byte) 0x0030);

            //message delay 2
            Thread.sleep(1000);
            outputStream.write((byte) 0x0033);

            //message delay 3
            Thread.sleep(1000);
            outputStream.write((byte) 0x0037);

            //message delay 4
            Thread.sleep(1000);
            outputStream.write((byte) 0x0034);

            //message delay 5
            Thread.sleep(1000);
            outputStream.write((byte) 0x0037);

            //message delay 6
            Thread.sleep(1000);
            outputStream.write((byte) 0x0032);

            //message delay 7
            Thread.sleep(1000);
            outputStream.write((byte) 0x0036);

            //message delay 8
            Thread.sleep(1000);
            outputStream.write((byte) 0x0033);
        } catch (Exception ignore) {}
        
    }

    public byte[] binaryMessage() {
        // The data frame in reply starts with this same value, which accept looks for as 192.
        byte[] b = {(byte) 0xC0};
        return b;
    }
    public byte[] downloadMessage() {
        // accept looks for this value as 224, and decode recognises history replies by it in
        // data[0].
        byte[] b = {(byte) 0xe0};
        return b;
    }
    /**
     * Blocks the caller: it sends the first request, then polls every 100 ms until decode sees
     * record index 0. An interrupt ends the wait early and returns the table as filled so far. A
     * failed send is only printed, and the loop still waits.
     */
    public byte[][] downloadStorico(ProgressBar pb) {
        this.pb = pb;
        downloading = true;
        try {
            asyncExecute(downloadMessage());
        } catch (Exception e) {e.printStackTrace();}
        try {
            while(downloading) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // stop waiting
        }
        // Returns the field itself, so a later download overwrites what the caller holds.
        return storico;
    }

    /*
     * For history download responses, check that the record index fits the history table
     */
    private boolean isValidHistoryRecord(byte[] data, byte[] b) {
        // Replies to any command other than the history download pass unchecked.
        if ((data[0]&0xff) != 0xe0) return true;
        // b[11] is a signed byte, so values of 0x80 and above read as negative and are rejected,
        // as are indexes 122 to 127. Frames shorter than 103 bytes would make decode's copy fail.
        return b.length >= 103 && b[11] >= 0 && b[11] < storico.length;
    }

    /*
     * Check the 16-bit additive checksum (low byte, then high byte)
     */
private boolean checkIntegrity(byte[] b) {
    // Sums every byte except the last two as unsigned values. The second-to-last byte must equal
    // the low 8 bits of the sum and the last byte the bits above them; a sum of 0x1234 needs 0x34
    // followed by 0x12.
    int sum = 0;

    for (int x = 0; x < (b.length - 2); x++) {
        sum += b[x]&0xff;
    }

    if((b[b.length-2]&0xff) != (sum & 0xff)) {
        return false;
    }

    if(b[b.length-1] != (sum >> 8)) {
        return false;
    }

        return true;
    }

}
