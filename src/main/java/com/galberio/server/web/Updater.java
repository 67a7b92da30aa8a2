/*
 * Fills HTML page templates, held as byte arrays in static fields of HttpServer, with UPS readings
 * from an SnmpTreeNode by overwriting bytes at fixed offsets in place, so each template's layout
 * must match its offsets exactly and no write may change an array's length. updatePage picks a
 * layout by upsType and hands off to updateTT, updateMM or updateTM; updateNominalPage fills the
 * nominal-data page; the solar methods fill HttpServer.sole with fixed sample values. Every page
 * method calls the small formatters at the end, which right-align digits with blank padding, copy
 * colour codes and text, and toggle HTML comment markers. The formatters share the temp4 and
 * tempString15 scratch buffers, and the synchronized entry points stop concurrent callers on the
 * same Updater from interleaving writes into those buffers or into the shared templates. Most
 * methods return the same array they were given, so a result also carries every earlier write that
 * has not been overwritten since.
 */
package com.galberio.server.web;

import Venus.manager.SnmpTreeNode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

public class Updater {
    /**
     * Scratch buffer shared by updateArray, updateArray4 and updateArrayFloat. Its contents are
     * only meaningful during a single call, which is why every path into these helpers goes
     * through a synchronized method.
     */
    private  byte[] temp4 =new byte[4];
    /**
     * Scratch buffer for updateArrayString15; only the first 15 of its 16 bytes are ever copied
     * out.
     */
    private  byte[] tempString15 =new byte[16];
    /**
     * Flags read by updateArraySolarAlarms, index-aligned with solarAlarmString. The field is
     * private and nothing in this class sets it, so every flag stays false.
     */
    private boolean[] solarAlarm=new boolean[16];
    /**
     * Text copied into the solar alarm field for each set flag in solarAlarm at the same index.
     */
    private String[] solarAlarmString =new String[]{
            "SCI Failure","EEPROM Failure","Grid fault","Impedance fault",
            "Relay Failure","Consistent fault","DC INJ High","PV over voltage",
            "Over temperature","Ground I fault","No Utility", "High DC Bus",
            "Low DC Bus","Ref 2.5V Fault","DC Sensor Fault","GFCI Failure"};

    /**
     * Alarm text for updateArrayAlarms, indexed by position in ups.alarms. Entry 0 is empty, so a
     * set alarms[0] adds nothing, and every other entry ends with a newline character. ups.alarms
     * must not be longer than these 25 entries, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] alarmStrings = new String[]{
            "","Battery bad\n",
            "On battery\n",
            "Low battery\n",
            "Depleted battery\n",
            "Temperature bad\n",
            "Input line bad\n",
            "Output line bad\n",
            "Output overload\n",
            "On bypass\n",
            "Bypass bad\n",
            "Output off as requested\n",
            "Ups off as requested\n",
            "Charger failed\n",
            "Ups output off\n",
            "Ups system off\n",
            "Fan failure\n",
            "Fuse failure\n",
            "General fault\n",
            "Diagnostic test failed\n",
            "Communications lost\n",
            "Awaiting power\n",
            "Shutdown pending\n",
            "Shutdown imminent\n",
            "Test in progress\n",
    };


    /**
     * Thresholds for setColor type 2 (minutes of battery time), where higher is better: 10 or more
     * minutes is green, 6 to 9 yellow, and 5 or less red.
     */
    private static int highThresholdTime = 10; // minutes
    private static int middleThresholdTime = 5;  // minutes
    
    /**
     * Thresholds for setColor type 0, used for input voltages and for battery voltage in volts:
     * 270 and above is red, 256 to 269 yellow, and 255 and below green.
     */
    private static int highThresholdVoltage = 270; //V
    private static int middleThresholdVoltage = 255; //V
    
    /**
     * Thresholds for setColor type 1 (output load percent): 90 and above is red, 76 to 89 yellow,
     * and 75 and below green.
     */
    private static int highThresholdPercent = 90; // %
    private static int middleThresholdPercent = 75;  // %
    
    /**
     * Thresholds for setColor type 3 (battery charge percent), where higher is better: 25 and
     * above is green, 11 to 24 yellow, and 10 and below red.
     */
    private static final int highThresholdPercentBattery = 25; // %
    private static final int middleThresholdPercentBattery = 10;  // %
    
    /**
     * Full width of every bar graph. Each bar is written as a filled length plus a remainder of
     * 310 minus that length, and test310 caps the remainder at a hard-coded 310. Changing this
     * value alone makes the two parts stop adding up to the width.
     */
    private int maxBarLenght=310; //300 if simple line, 310 if double
    /**
     * Voltage span that fills the input bar above minInputVoltage. The filled length is (V minus
     * 150) times 310 divided by 130, so 280 V fills the bar, and 230 V gives 80*310/130 = 190 with
     * a remainder of 120.
     */
    private int coeffInputVoltage=130; // 300 if 150-300, 130 if 150-280
    /**
     * Load percentage that fills the output bar. The length is load*310/110, so 55 % gives 155 and
     * 110 % gives the full 310.
     */
    private int coeffOutputLoad=110; //110 if 110%, 100 if 100%
    /**
     * Charge percentage that fills the battery charge bar. The length is charge*310/100, so 50 %
     * gives 155.
     */
    private int coeffBattCharge =100; //battery charge is 0-100%
    /**
     * Span in volts of the battery voltage bar above minBattVoltage. The length is (V minus
     * minBattVoltage)*310/120, where V is upsBatteryVoltage divided by 10.
     */
    private int coeffBattVoltage =120; // depending on the battery sum

    /**
     * Colour values are six-character hex codes written by updateArrayString, which does no
     * padding. Because every colour has the same length, any colour fully replaces whichever one
     * was at the same offset before.
     */
    private final static String GREEN ="00FF00";
    private final static String RED ="FF0000";
    private final static String YELLOW ="FFFF00";
    private final static String ORANGE ="FFAA00";
    private final static String GREY ="C0C0C0";
    private final static String DARK_GREY ="A0A0A0";
    private final static String BLACK ="000000";
    private final static String SOFT_RED="EF6F48";
    private final static String SOFT_YELLOW="FAE982";

    // Lower end of the input voltage bar
    private final static int minInputVoltage=150; // 150 V below you are on battery
    /**
     * Lower end of the battery voltage bar. It is private and not assigned anywhere in this class,
     * so it holds Java's default of 0 and the bar is measured from 0 V. With upsBatteryVoltage
     * 1000, the bar gets 100*310/120 = 258 and the remainder 52.
     */
    private static int minBattVoltage;

    /**
     * Fills HttpServer.nominalData for this UPS and returns that same shared array.
     */
    public synchronized byte[] updateNominalPage(SnmpTreeNode ups) {
        return updateNominalData(HttpServer.nominalData, ups);
    }

    /**
     * Chooses the template for the UPS phase layout named by upsType and fills it. The returned
     * array is the shared template itself, except when updateMM returns a copy.
     */
    public synchronized byte[] updatePage(SnmpTreeNode ups){
        switch (ups.upsType){
            case TRIMONO:
                return updateTM(HttpServer.mainPageTM,HttpServer.nominalData,ups);
            case TRITRI:
                return updateTT(HttpServer.mainPageTT,HttpServer.nominalData,ups);
            case MONOMONO:
                return updateMM(HttpServer.mainPageMM,HttpServer.nominalData,ups);
        }
        // Reached for any upsType not listed above, so callers must handle a null result.
        return null;
    }

    /**
     * Writes fixed sample values, not readings, into HttpServer.sole. updateSolarPage1 and
     * updateSolarPage3 use different offsets into the same array, so running a method whose
     * offsets do not match the template currently held there overwrites unrelated bytes.
     */
    public synchronized byte[] updateSolarPage(){
        updateArrayString15(HttpServer.sole,1874,"Prova");
        updateArrayString15(HttpServer.sole,2054,"Prova2");
        updateArrayString15(HttpServer.sole,2234,"Prova3");
        updateArrayString(HttpServer.sole,2867,"127.0.0.1");
        updateArray5(HttpServer.sole,5809,12345);
        updateArray(HttpServer.sole,6175,360);
        // updateArraySW uses only the first three characters of the given version string.
        updateArraySW(HttpServer.sole,6909,"F0.02");
        updateArraySolarAlarms(HttpServer.sole,7499);
        updateArrayBigNumber(HttpServer.sole,8409,1234567890);
        updateArrayBigBigNumber(HttpServer.sole,8733,123456789);
        updateArrayBigBigNumber(HttpServer.sole,9175,134567890);

        HttpServer.sole[9185]=-3;

        return HttpServer.sole;
    }

    /**
     * Like updateSolarPage, fills HttpServer.sole with fixed sample values at its own offsets. The
     * float, battery-voltage and big-number formatters skip one byte before their last digit or
     * digits, so 234 appears as "23", then the template's own byte, then "4".
     */
    public synchronized byte[] updateSolarPage1(){
        updateArrayString15(HttpServer.sole,1529,"Prova");
        updateArrayString15(HttpServer.sole,1682,"Prova2");
        updateArrayString15(HttpServer.sole,1835,"Prova3");
        updateArrayString(HttpServer.sole,2484,"127.0.0.1");

        //colors
        updateArrayString(HttpServer.sole,5332,SOFT_YELLOW);
        updateArrayString(HttpServer.sole,5545,SOFT_RED);
        updateArrayString(HttpServer.sole,5757,SOFT_YELLOW);
        updateArrayString(HttpServer.sole,5979,SOFT_YELLOW);

        updateArrayFloat(HttpServer.sole,6304,234); //Frequency
        updateArrayBigNumber(HttpServer.sole,6668,1234567890); //Power Delivered
        // Solar update until inverter voltage and current table
        updateArrayBattV(HttpServer.sole,7525,2345); //Battery voltage
        updateArray(HttpServer.sole,8019,168); //Inverter
        updateArray(HttpServer.sole,8100,142); //Phase

        updateArrayBattV(HttpServer.sole,8723,3500); //Battery voltage
        updateArray(HttpServer.sole,9217,194); //Inverter
        updateArray(HttpServer.sole,9298,116); //Phase
        // Solar update until solar status table

        updateArray5(HttpServer.sole,10180,12345); // Grid frequency
        updateArrayFloat(HttpServer.sole,10462,200); // Grid voltage
        updateArray4(HttpServer.sole,10745,1000); // Grid current
        updateArrayFloat2(HttpServer.sole,11035,5000); // Power

        // Solar update until battery management page
        return HttpServer.sole;
    }

    /**
     * Fills HttpServer.sole with fixed samples for a layout with three sets of inverter and grid
     * readings. It also edits the template text itself, setting single characters and removing
     * comment markers. These edits persist in the shared array, so any later call to another solar
     * method sees the changed template.
     */
    public synchronized byte[] updateSolarPage3(){
        updateArrayString15(HttpServer.sole,1447,"Prova");
        updateArrayString15(HttpServer.sole,1594,"Prova2");
        updateArrayString15(HttpServer.sole,1741,"Prova3");
        updateArrayString(HttpServer.sole,2296,"127.0.0.1");

        //colors
        updateArrayString(HttpServer.sole,4909,SOFT_YELLOW);
        updateArrayString(HttpServer.sole,5116,SOFT_RED);
        updateArrayString(HttpServer.sole,5322,SOFT_YELLOW);
        updateArrayString(HttpServer.sole,5538,SOFT_YELLOW);

        updateArrayFloat(HttpServer.sole,5845,234); //Frequency
        updateArrayBigNumber(HttpServer.sole,6191,1234567890); //Power Delivered
        // Solar update until inverter voltage and current table
        updateArrayBattV(HttpServer.sole,6992,2345); //Battery voltage
        updateArray(HttpServer.sole,7462,168); //Inverter
        updateArray(HttpServer.sole,7541,142); //Phase

        updateArrayBattV(HttpServer.sole,7890,2345); //Battery voltage
        updateArray(HttpServer.sole,8247,168); //Inverter
        updateArray(HttpServer.sole,8305,142); //Phase

        updateArrayBattV(HttpServer.sole,8557,2345); //Battery voltage
        updateArray(HttpServer.sole,8914,168); //Inverter
        updateArray(HttpServer.sole,8972,142); //Phase

        // Solar update every Voltage and current until solar status Table

        updateArrayFloat(HttpServer.sole,9446,44); // L1 voltage
        updateArray(HttpServer.sole,9915,160); // L1 current
        updateArray(HttpServer.sole,9994,150); // L2 current

        updateArrayFloat(HttpServer.sole,10364,43); // L1 voltage
        updateArray(HttpServer.sole,10833,156); // L1 current
        updateArray(HttpServer.sole,10912,154); // L2 current

        updateArrayFloat(HttpServer.sole,11282,42); // L1 voltage
        updateArray(HttpServer.sole,11751,153); // L1 current
        updateArray(HttpServer.sole,11830,157); // L2 current
        // end grid

        updateArray5(HttpServer.sole,12722,12345); // Grid frequency
        updateArray5(HttpServer.sole,12858,23456); // Grid frequency
        updateArray5(HttpServer.sole,12987,34567); // Grid frequency

        updateArrayFloat(HttpServer.sole,13250,200); // Grid voltage
        updateArrayFloat(HttpServer.sole,13385,199); // Grid voltage
        updateArrayFloat(HttpServer.sole,13513,198); // Grid voltage

        updateArray4(HttpServer.sole,13777,1000); // Grid current
        updateArray4(HttpServer.sole,13919,1001); // Grid current
        updateArray4(HttpServer.sole,14054,1002); // Grid current

        updateArrayFloat2(HttpServer.sole,14325,5000); // Power
        updateArrayFloat2(HttpServer.sole,14462,5001); // Power
        updateArrayFloat2(HttpServer.sole,14592,4999); // Power
// Solar update unil battery mgmt DC
        updateArrayBattV(HttpServer.sole,15548,5500); //Battery voltage
        updateArrayBattV(HttpServer.sole,15726,6000); //Battery voltage
        updateArrayBattV(HttpServer.sole,15870,6500); //Battery voltage

 //equipment type
        HttpServer.sole[6883]=(byte)'V';
        HttpServer.sole[6884]=(byte)'1';

        // no battery phases
        HttpServer.sole[7451]=(byte)'1';
        // grid phases
        HttpServer.sole[12379]=(byte)'P';
        HttpServer.sole[12380]=(byte)'H';
        HttpServer.sole[12381]=(byte)'1';

        // Blanks the comment markers at each pair of offsets so the template sections between them
        // become visible. The markers are replaced with spaces rather than removed, so every later
        // offset in the array stays valid.
        unCommentOut(HttpServer.sole,7692,9012);
        unCommentOut(HttpServer.sole,12398,12487);
        unCommentOut(HttpServer.sole,12752,13013);
        unCommentOut(HttpServer.sole,13279,13538);
        unCommentOut(HttpServer.sole,13813,14086);
        unCommentOut(HttpServer.sole,14356,14619);



        return HttpServer.sole;
    }

    /**
     * Fills the template for UPSes with three input lines and three output lines, in page order.
     * It writes the identity text, timestamp and links, then the status lamps, then a value and
     * bar for each input voltage, output load and battery reading, and finally the output and
     * bypass voltages and frequencies. Each bar takes four writes at rising offsets: the value,
     * the filled length, the colour and the remainder.
     */
    private synchronized byte[] updateTT(byte[] mainPage, byte[] nominalData, SnmpTreeNode ups) {
        updateArrayString15(mainPage, 1257, ups.upsIdentName);
        updateArrayString15(mainPage, 1404, ups.upsIdentModel);
        updateArrayString15(mainPage, 1551, ups.upsIdentUPSSoftwareVersion);

        String ipaddress = "";
        try {
            // If the local host name cannot be resolved, ipaddress stays empty and each link below
            // starts with "/" followed by the tree address.
            ipaddress = InetAddress.getLocalHost().getHostName() + ":" +BaseServer.port;
        } catch (UnknownHostException uhx) {
        }
        // The pattern always yields 19 characters while the year has four digits. The wrapped
        // string is then a constant 41 bytes and fully replaces the previous timestamp.
        String timestamp_datetime=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(ups.timestamp);
        updateArrayString(mainPage, 2211, "<font size=\"2\">"+timestamp_datetime+"</font>");
        // Each link is written with a closing quote and semicolon after it, and its length depends
        // on host name, port and tree address. Since updateArrayString does not pad, the template
        // bytes after a link are only fully replaced when the new link is at least as long as the
        // old one.
        updateArrayString(mainPage,2710,ipaddress+'/'+ups.getTreeAddress()+"?op=forceRefresh\";");
        updateArrayString(mainPage,3089,ipaddress+'/'+ups.getTreeAddress()+"?op=viewStatus\";");
        updateArrayString(mainPage,3524,ipaddress+'/'+ups.getTreeAddress()+"?op=viewLog\";");

        // The state text is always two characters, "N " or "FF", so either one fully replaces the
        // other. The lamp colour beside it is green when on and grey when off.
        if (ups.upsOn()) {
            updateArrayString(mainPage, 4371, "N ");
            updateArrayString(mainPage, 4401, GREEN);
        } else {
            updateArrayString(mainPage, 4371, "FF");
            updateArrayString(mainPage, 4401, GREY);
        }; // "On"
        // The inverter and battery lamps read onBattery in opposite ways, so exactly one of the
        // two is green.
        if (!ups.onBattery()){updateArrayString(mainPage,4582,GREEN);} else {updateArrayString(mainPage,4582,GREY);}; // Inverter
        if (ups.onBattery()){updateArrayString(mainPage,4761,GREEN);} else {updateArrayString(mainPage,4761,GREY);}; // Battery
        if (ups.batteryLow()){updateArrayString(mainPage,4941,YELLOW);} else {updateArrayString(mainPage,4941,GREY);}; // Battery Low
        if (ups.onBypass()){updateArrayString(mainPage,5119,YELLOW);} else {updateArrayString(mainPage,5119,GREY);}; // Bypass

        // Each warning lamp takes two colour writes: yellow and red when active, black and grey
        // when not.
        if (ups.overLoad()){updateArrayString(mainPage,5358,YELLOW);updateArrayString(mainPage,5385,RED);}
        else {updateArrayString(mainPage,5358,BLACK);updateArrayString(mainPage,5385,GREY);}; //Overload
        if (ups.overTemperature()){updateArrayString(mainPage,5558,YELLOW); updateArrayString(mainPage,5585,RED);}
        else {updateArrayString(mainPage,5558,BLACK);updateArrayString(mainPage,5585,GREY);}; //OverTemperature
        if (ups.replaceBattery()){updateArrayString(mainPage,5758,YELLOW);updateArrayString(mainPage,5785,RED);}
        else {updateArrayString(mainPage,5758,BLACK);updateArrayString(mainPage,5785,GREY);}; //ReplaceBattery
        if (ups.alarm()){updateArrayString(mainPage,5949,YELLOW);updateArrayString(mainPage,5976,RED);}
        else {updateArrayString(mainPage,5949,BLACK);updateArrayString(mainPage,5976,GREY);}; //Alarm

// Input line1
        updateArray(mainPage,6958,ups.upsInputVoltage[0]);
        // Filled length of the input bar. A voltage below 150 gives a negative length: 140 V gives
        // -3100/130 = -23, since Java truncates toward zero, and updateArray then writes it as 0.
        updateArray(mainPage,7292,(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        // Colour on the volt scale: 230 V is green, 260 V yellow, and 270 V red.
        updateArrayString(mainPage,7323,setColor(0,ups.upsInputVoltage[0]));
        // Remainder of the bar. For 140 V it is 310+23 = 333, which test310 caps to 310 so filled
        // plus remainder still fit the width. A remainder below zero, from a voltage over 280, is
        // written as 0 by updateArray.
        updateArray(mainPage,7377,test310(310-(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage));

// Input line2
        updateArray(mainPage,7723,ups.upsInputVoltage[1]);
        updateArray(mainPage,8057,(ups.upsInputVoltage[1]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,8088,setColor(0,ups.upsInputVoltage[1]));
        updateArray(mainPage,8142,test310(310-(ups.upsInputVoltage[1]-minInputVoltage)*maxBarLenght/coeffInputVoltage));
// Input line3
        updateArray(mainPage,8469,ups.upsInputVoltage[2]);
        updateArray(mainPage,8803,(ups.upsInputVoltage[2]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,8834,setColor(0,ups.upsInputVoltage[2]));
        updateArray(mainPage,8888,test310(310-(ups.upsInputVoltage[2]-minInputVoltage)*maxBarLenght/coeffInputVoltage));
// Output line1
        updateArray(mainPage,9405,ups.upsOutputPercentLoad1); //L1 Load
        // Load bar: 55 % gives 155 filled and 155 remaining. setColor type 1 turns 80 % yellow and
        // 90 % red.
        updateArray(mainPage,9739,ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad);
        updateArrayString(mainPage,9770,setColor(1,ups.upsOutputPercentLoad1));
        updateArray(mainPage,9824,test310(310-ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad));
// Output line2
        updateArray(mainPage,10150,ups.upsOutputPercentLoad2); //L2 Load
        updateArray(mainPage,10484,ups.upsOutputPercentLoad2*maxBarLenght/coeffOutputLoad);
        updateArrayString(mainPage,10515,setColor(1,ups.upsOutputPercentLoad2));
        updateArray(mainPage,10569,test310(310-ups.upsOutputPercentLoad2*maxBarLenght/coeffOutputLoad));
// Output line3
        updateArray(mainPage,10896,ups.upsOutputPercentLoad3); //L3 Load
        updateArray(mainPage,11230,ups.upsOutputPercentLoad3*maxBarLenght/coeffOutputLoad);
        updateArrayString(mainPage,11261,setColor(1,ups.upsOutputPercentLoad3));
        updateArray(mainPage,11315,test310(310-ups.upsOutputPercentLoad3*maxBarLenght/coeffOutputLoad));

// Battery Management
        updateArray(mainPage,11808,ups.upsEstimatedChargeRemaining); //Battery Charge
        // Charge bar: 50 % gives 155 filled. setColor type 3 shows 50 % as green, 20 % as yellow
        // and 10 % as red.
        updateArray(mainPage,12157,ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge);
        updateArrayString(mainPage,12188,setColor(3,ups.upsEstimatedChargeRemaining));
        updateArray(mainPage,12242,test310(310-ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge));

        // updateArrayBattV puts the last digit after a byte it leaves to the template, so 2345
        // shows as "234", that byte, then "5". The bar and colour below use the value divided by
        // 10.
        updateArrayBattV(mainPage,12536,ups.upsBatteryVoltage); //Battery Voltage
        updateArray(mainPage,12881,(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage);
        // The battery voltage, in whole volts after dividing by 10, is coloured on the same volt
        // scale as the input lines.
        updateArrayString(mainPage,12912,setColor(0,ups.upsBatteryVoltage/10));
        updateArray(mainPage,12966,test310(310-(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage));

        updateArray(mainPage,14019,ups.upsOutputVoltage1); // Output Voltage line 1
        updateArray(mainPage,14211,ups.upsBypassVoltage1); // Bypass Voltage line 1
        // The colour for remaining minutes is written before the four-digit minutes value: 12
        // minutes is green, 7 yellow, and 5 red.
        updateArrayString(mainPage,14364,setColor(2,ups.upsEstimatedMinutesRemaining));
        updateArray4(mainPage,14423,ups.upsEstimatedMinutesRemaining); // Battery Estimated time on battery
        updateArray(mainPage,14626,ups.upsOutputVoltage2); // Output Voltage line 2
        updateArray(mainPage,14818,ups.upsBypassVoltage2); // Bypass Voltage line 2
        updateArray(mainPage,15125,ups.upsOutputVoltage3); // Output Voltage line 3
        updateArray(mainPage,15317,ups.upsBypassVoltage3); // Bypass Voltage line 3

        // The frequency is cast to int and written by updateArrayFloat, which puts the last digit
        // one byte further on. So 500 shows as "50", the template's byte, then "0".
        updateArrayFloat(mainPage,15599,(int)ups.upsOutputFrequency); //Output Freq
        updateArrayFloat(mainPage,15774,(int)ups.upsBypassFrequency); //Bypass Freq
        return mainPage;
    }

    /**
     * Fills the template with one input line and one output line. Its offsets differ from updateTM
     * even where the values written are the same, so each method fits only its own template.
     */
    private synchronized byte[] updateMM(byte[] mainPage, byte[] nominalData, SnmpTreeNode ups) {
        updateArrayString15(mainPage, 1288, ups.upsIdentName);
        updateArrayString15(mainPage, 1450, ups.upsIdentModel);
        updateArrayString15(mainPage, 1612, ups.upsIdentUPSSoftwareVersion);

        String ipaddress = "";
        try {
            ipaddress = InetAddress.getLocalHost().getHostName() + ":" +BaseServer.port;
        } catch (UnknownHostException uhx) {
        }
        String timestamp_datetime=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(ups.timestamp);
        updateArrayString(mainPage, 2272, "<font size=\"2\">"+timestamp_datetime+"</font>");

        updateArrayString(mainPage,2771,ipaddress+'/'+ups.getTreeAddress()+"?op=forceRefresh\";");
        updateArrayString(mainPage,3210,ipaddress+'/'+ups.getTreeAddress()+"?op=viewStatus\";");
        updateArrayString(mainPage,3645,ipaddress+'/'+ups.getTreeAddress()+"?op=viewLog\";");

        if (ups.upsOn()) {updateArrayString(mainPage, 4551, "N ");
            updateArrayString(mainPage, 4617, GREEN);
        } else {updateArrayString(mainPage, 4551, "FF");
            updateArrayString(mainPage, 4617, GREY);
        }; // "On"
        if (!ups.onBattery()){updateArrayString(mainPage,4859,GREEN);} else {updateArrayString(mainPage,4859,GREY);}; // Inverter
        if (ups.onBattery()){updateArrayString(mainPage,5100,GREEN);} else {updateArrayString(mainPage,5100,GREY);}; // Battery
        if (ups.batteryLow()){updateArrayString(mainPage,5342,YELLOW);} else {updateArrayString(mainPage,5342,GREY);}; // Battery Low
        if (ups.onBypass()){updateArrayString(mainPage,5582,YELLOW);} else {updateArrayString(mainPage,5582,GREY);}; // Bypass

        if (ups.overLoad()){updateArrayString(mainPage,5867,YELLOW);updateArrayString(mainPage,5894,RED);}
        else {updateArrayString(mainPage,5867,BLACK);updateArrayString(mainPage,5894,GREY);}; //Overload
        if (ups.overTemperature()){updateArrayString(mainPage,6113,YELLOW); updateArrayString(mainPage,6140,RED);}
        else {updateArrayString(mainPage,6113,BLACK);updateArrayString(mainPage,6140,GREY);}; //OverTemperature
        if (ups.replaceBattery()){updateArrayString(mainPage,6376,YELLOW);updateArrayString(mainPage,6403,RED);}
        else {updateArrayString(mainPage,6376,BLACK);updateArrayString(mainPage,6403,GREY);}; //ReplaceBattery
        if (ups.alarm()){updateArrayString(mainPage,6630,YELLOW);updateArrayString(mainPage,6657,RED);}
        else {updateArrayString(mainPage,6630,BLACK);updateArrayString(mainPage,6657,GREY);}; //Alarm

// Input line1
        updateArray(mainPage,7720,ups.upsInputVoltage[0]);
        updateArray(mainPage,8087,(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,8118,setColor(0,ups.upsInputVoltage[0]));
        updateArray(mainPage,8206,test310(310-(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage));

// Output line1
        updateArray(mainPage,9172,ups.upsOutputPercentLoad1); //L1 Load
        updateArray(mainPage,9551,ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad);
        updateArrayString(mainPage,9582,setColor(1,ups.upsOutputPercentLoad1));
        updateArray(mainPage,9670,test310(310-ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad));

// Battery Management
        updateArray(mainPage,10615,ups.upsEstimatedChargeRemaining); //Battery Charge
        updateArray(mainPage,10982,ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge);
        updateArrayString(mainPage,11013,setColor(3,ups.upsEstimatedChargeRemaining));
        updateArray(mainPage,11067,test310(310-ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge));

        updateArrayBattV(mainPage,11390,ups.upsBatteryVoltage); //Battery Voltage
        updateArray(mainPage,11759,(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage);
        updateArrayString(mainPage,11790,setColor(0,ups.upsBatteryVoltage/10));
        updateArray(mainPage,11844,test310(310-(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage));

        updateArray(mainPage,12989,ups.upsOutputVoltage1); // Output Voltage line 1
        updateArray(mainPage,13258,ups.upsBypassVoltage1); // Bypass Voltage line 1
        updateArrayString(mainPage,13447,setColor(2,ups.upsEstimatedMinutesRemaining));
        updateArray4(mainPage,13506,ups.upsEstimatedMinutesRemaining); // Battery Estimated time on battery

        // For software versions starting with "SWM008" or "SWM016", the listed bytes are
        // overwritten in a copy so that those page sections are hidden.
        if (ups.upsIdentUPSSoftwareVersion.startsWith("SWM008")||ups.upsIdentUPSSoftwareVersion.startsWith("SWM016")){
            // hide some page sections for these firmware versions
            mainPage=mainPage.clone();
            mainPage[10411]=(byte)'!';mainPage[10412]=(byte)'-';mainPage[10413]=(byte)'-';
            mainPage[11168]=(byte)'-';mainPage[11169]=(byte)'-';
            for (int i=0;i<13;i++){
                mainPage[12707+i]=(byte)' ';
            }
            mainPage[13384]=(byte)'!';mainPage[13385]=(byte)'-';mainPage[13386]=(byte)'-';
            mainPage[13514]=(byte)'-';mainPage[13515]=(byte)'-';
        }

        updateArrayFloat(mainPage,13741,(int)ups.upsOutputFrequency); //Output Freq
        updateArrayFloat(mainPage,13967,(int)ups.upsBypassFrequency); //Bypass Freq
        return mainPage;
    }

    /**
     * Fills the template with three input lines and one output line, using the same sequence of
     * writes as updateTT but at its own offsets.
     */
    private synchronized byte[] updateTM(byte[] mainPage, byte[] nominalData, SnmpTreeNode ups) {
        updateArrayString15(mainPage, 1287, ups.upsIdentName);
        updateArrayString15(mainPage, 1449, ups.upsIdentModel);
        updateArrayString15(mainPage, 1611, ups.upsIdentUPSSoftwareVersion);

        String ipaddress = "";
        try {
            ipaddress = InetAddress.getLocalHost().getHostName() + ":" +BaseServer.port;
        } catch (UnknownHostException uhx) {
        }
        String timestamp_datetime=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(ups.timestamp);
        updateArrayString(mainPage, 2271, "<font size=\"2\">"+timestamp_datetime+"</font>");
        updateArrayString(mainPage,2771,ipaddress+'/'+ups.getTreeAddress()+"?op=forceRefresh\";");
        updateArrayString(mainPage,3210,ipaddress+'/'+ups.getTreeAddress()+"?op=viewStatus\";");
        updateArrayString(mainPage,3645,ipaddress+'/'+ups.getTreeAddress()+"?op=viewLog\";");

        if (ups.upsOn()) {updateArrayString(mainPage, 4547, "N ");
                         updateArrayString(mainPage, 4613, GREEN);
        } else {updateArrayString(mainPage, 4547, "FF");
                updateArrayString(mainPage, 4613, GREY);
        }; // "On"
        if (!ups.onBattery()){updateArrayString(mainPage,4855,GREEN);} else {updateArrayString(mainPage,4855,GREY);}; // Inverter
        if (ups.onBattery()){updateArrayString(mainPage,5096,GREEN);} else {updateArrayString(mainPage,5096,GREY);}; // Battery
        if (ups.batteryLow()){updateArrayString(mainPage,5338,YELLOW);} else {updateArrayString(mainPage,5338,GREY);}; // Battery Low
        if (ups.onBypass()){updateArrayString(mainPage,5578,YELLOW);} else {updateArrayString(mainPage,5578,GREY);}; // Bypass

        if (ups.overLoad()){updateArrayString(mainPage,5863,YELLOW);updateArrayString(mainPage,5890,RED);}
        else {updateArrayString(mainPage,5863,BLACK);updateArrayString(mainPage,5890,GREY);}; //Overload
        if (ups.overTemperature()){updateArrayString(mainPage,6109,YELLOW); updateArrayString(mainPage,6136,RED);}
        else {updateArrayString(mainPage,6109,BLACK);updateArrayString(mainPage,6136,GREY);}; //OverTemperature
        if (ups.replaceBattery()){updateArrayString(mainPage,6372,YELLOW);updateArrayString(mainPage,6399,RED);}
        else {updateArrayString(mainPage,6372,BLACK);updateArrayString(mainPage,6399,GREY);}; //ReplaceBattery
        if (ups.alarm()){updateArrayString(mainPage,6626,YELLOW);updateArrayString(mainPage,6653,RED);}
        else {updateArrayString(mainPage,6626,BLACK);updateArrayString(mainPage,6653,GREY);}; //Alarm

// Input line1
        updateArray(mainPage,7749,ups.upsInputVoltage[0]);
        updateArray(mainPage,8116,(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,8147,setColor(0,ups.upsInputVoltage[0]));
        updateArray(mainPage,8201,test310(310-(ups.upsInputVoltage[0]-minInputVoltage)*maxBarLenght/coeffInputVoltage));

// Input line2
        updateArray(mainPage,8558,ups.upsInputVoltage[1]);
        updateArray(mainPage,8925,(ups.upsInputVoltage[1]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,8956,setColor(0,ups.upsInputVoltage[1]));
        updateArray(mainPage,9010,test310(310-(ups.upsInputVoltage[1]-minInputVoltage)*maxBarLenght/coeffInputVoltage));
// Input line3
        updateArray(mainPage,9367,ups.upsInputVoltage[2]);
        updateArray(mainPage,9734,(ups.upsInputVoltage[2]-minInputVoltage)*maxBarLenght/coeffInputVoltage);
        updateArrayString(mainPage,9765,setColor(0,ups.upsInputVoltage[2]));
        updateArray(mainPage,9819,test310(310-(ups.upsInputVoltage[2]-minInputVoltage)*maxBarLenght/coeffInputVoltage));
// Output line1
        updateArray(mainPage,10402,ups.upsOutputPercentLoad1); //L1 Load
        updateArray(mainPage,10711,ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad);
        updateArrayString(mainPage,10812,setColor(1,ups.upsOutputPercentLoad1));
        updateArray(mainPage,10900,test310(310-ups.upsOutputPercentLoad1*maxBarLenght/coeffOutputLoad));
// Battery Management
        updateArray(mainPage,11845,ups.upsEstimatedChargeRemaining); //Battery Charge
        updateArray(mainPage,12212,ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge);
        updateArrayString(mainPage,12243,setColor(3,ups.upsEstimatedChargeRemaining));
        updateArray(mainPage,12297,test310(310-ups.upsEstimatedChargeRemaining*maxBarLenght/coeffBattCharge));

        updateArrayBattV(mainPage,12620,ups.upsBatteryVoltage); //Battery Voltage
        updateArray(mainPage,12989,(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage);
        updateArrayString(mainPage,13020,setColor(0,ups.upsBatteryVoltage/10));
        updateArray(mainPage,13074,test310(310-(ups.upsBatteryVoltage/10-minBattVoltage)*maxBarLenght/coeffBattVoltage));

        updateArray(mainPage,14219,ups.upsOutputVoltage1); // Output Voltage line 1
        updateArray(mainPage,14488,ups.upsBypassVoltage1); // Bypass Voltage line 1
        updateArrayString(mainPage,14677,setColor(2,ups.upsEstimatedMinutesRemaining));
        updateArray4(mainPage,14736,ups.upsEstimatedMinutesRemaining); // Battery Estimated time on battery

        updateArrayFloat(mainPage,14971,(int)ups.upsOutputFrequency); //Output Freq
        updateArrayFloat(mainPage,15197,(int)ups.upsBypassFrequency); //Bypass Freq
        return mainPage;
    }

    /**
     * Fills the nominal-data page with identity, links, output VA and power, battery voltage,
     * software version and the alarm list. It then sets a colour for each reading according to the
     * operating mode, and finally writes the battery temperature.
     */
    private synchronized byte[] updateNominalData(byte[] nominalData,SnmpTreeNode ups) {
        updateArrayString15(nominalData,1632,ups.upsIdentName);
        updateArrayString15(nominalData,1794,ups.upsIdentModel);
        updateArrayString15(nominalData,1956,ups.upsIdentUPSSoftwareVersion);

        String ipaddress="";
        try {
            ipaddress = InetAddress.getLocalHost().getHostName()+":"+BaseServer.port;
        } catch (UnknownHostException uhx){}
        String timestamp_datetime=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(ups.timestamp);
        updateArrayString(nominalData,2627,"<font size=\"2\">"+timestamp_datetime+"</font>");
        updateArrayString(nominalData,3127,ipaddress+'/'+ups.getTreeAddress()+"?op=forceRefresh\";");
        // This page links to op=view, where the main pages link to op=viewStatus.
        updateArrayString(nominalData,3566,ipaddress+'/'+ups.getTreeAddress()+"?op=view\";");
        updateArrayString(nominalData,4001,ipaddress+'/'+ups.getTreeAddress()+"?op=viewLog\";");

        updateArray(nominalData,5219,ups.upsOutputVA);
        updateArray(nominalData,5622,ups.upsOutputPower);
        // Battery voltage is divided by 10 here and written as three whole digits, unlike the main
        // pages, which show the extra digit through updateArrayBattV.
        updateArray(nominalData,6443,ups.upsBatteryVoltage/10);
        // updateArraySW reads the first three characters of the software version, so a shorter
        // version throws StringIndexOutOfBoundsException.
        updateArraySW(nominalData,6849,ups.upsIdentUPSSoftwareVersion);
        // Writes the text of each set alarm and blanks the rest of a 320-byte field.
        updateArrayAlarms(nominalData,7409,ups); //320
        //colors for nominal data
        updateArrayString(nominalData,8384,GREEN); // bypass

        // Starting colours for each reading; the mode blocks below set them again.
        updateArrayString(nominalData,8684,GREEN); //Input L1
        updateArrayString(nominalData,8930,GREEN); //L2
        updateArrayString(nominalData,9205,GREEN); //Batt Charge
        updateArrayString(nominalData,9461,DARK_GREY); //Batt Voltage

        updateArrayString(nominalData,9905,GREEN); //Output freq
        updateArrayString(nominalData,10056,GREEN); //Bypass freq
        updateArrayString(nominalData,10160,GREEN); // out line1
        updateArrayString(nominalData,10360,GREEN); // out line2
        updateArrayString(nominalData,10485,DARK_GREY); //Bypass Voltage line1
        updateArrayString(nominalData,10668,DARK_GREY); //Output Voltage line1
        updateArrayString(nominalData,10773,GREEN); //Load line1

        updateArrayString(nominalData,11532,GREEN); //Time on Battery
        updateArrayString(nominalData,12535,ORANGE); // Battery Temperature

        // onBattery chooses between this block, for running from mains, and the one below, for
        // running on battery. When the UPS is not on battery but is on bypass, this block runs
        // first and the else-if branch below then overwrites its colours, so the bypass colours
        // win.
        if (!ups.onBattery()){//Input
            updateArrayString(nominalData,8684,DARK_GREY);
            updateArrayString(nominalData,8930,DARK_GREY);
            updateArrayString(nominalData,8384,DARK_GREY); // bypass

            updateArrayString(nominalData,9205,GREEN); //Batt Charge
            updateArrayString(nominalData,9461,GREEN); //Batt Voltage

            updateArrayString(nominalData,9905,GREEN); //Output freq
            updateArrayString(nominalData,10056,GREEN); //Bypass freq
            updateArrayString(nominalData,10160,GREEN); // out line1
            updateArrayString(nominalData,10360,GREEN); // out line2
            updateArrayString(nominalData,10485,GREEN); //Bypass Voltage line1
            updateArrayString(nominalData,10668,GREEN); //Output Voltage line1
            updateArrayString(nominalData,10773,GREEN); //Load line1

            updateArrayString(nominalData,11532,DARK_GREY); //Time on Battery
            updateArrayString(nominalData,12535,DARK_GREY); // Battery Temperature
        }
        if (ups.onBattery()){//Battery
            updateArrayString(nominalData,8684,DARK_GREY);
            updateArrayString(nominalData,8930,DARK_GREY);
            updateArrayString(nominalData,8384,DARK_GREY); // bypass
            updateArrayString(nominalData,9205,DARK_GREY); //Batt Charge

            updateArrayString(nominalData,9461,GREEN); //Batt Voltage
            updateArrayString(nominalData,9905,DARK_GREY); //Output freq
            updateArrayString(nominalData,10056,DARK_GREY); //Bypass freq
            updateArrayString(nominalData,10160,DARK_GREY); // out line1
            updateArrayString(nominalData,10360,GREEN); // out line2

            updateArrayString(nominalData,10485,GREEN); //Bypass Voltage line1
            updateArrayString(nominalData,10668,GREEN); //Output Voltage line1

            updateArrayString(nominalData,10773,GREEN); //Load line1
            updateArrayString(nominalData,11532,GREEN); //Time on Battery
            // On battery, the colour at 12535 comes from remaining minutes via setColor type 2: 10
            // or more minutes is green, 6 to 9 yellow, and 5 or less red.
            updateArrayString(nominalData,12535,setColor(2,ups.upsEstimatedMinutesRemaining)); // Battery Temperature
        } else if (ups.onBypass()){
            updateArrayString(nominalData,8684,GREEN);
            updateArrayString(nominalData,8930,GREEN);
            updateArrayString(nominalData,8384,GREEN); // bypass
            updateArrayString(nominalData,9205,DARK_GREY); //Batt Charge

            updateArrayString(nominalData,9461,DARK_GREY); //Batt Voltage
            updateArrayString(nominalData,9905,GREEN); //Output freq
            updateArrayString(nominalData,10056,DARK_GREY); //Bypass freq

            updateArrayString(nominalData,10160,DARK_GREY); // out line1
            updateArrayString(nominalData,10360,DARK_GREY); // out line2
            updateArrayString(nominalData,10485,DARK_GREY); //Bypass Voltage line1
            updateArrayString(nominalData,10668,DARK_GREY); //Output Voltage line1
            updateArrayString(nominalData,10773,GREEN); //Load line1

            updateArrayString(nominalData,11532,DARK_GREY); //Time on Battery
            updateArrayString(nominalData,12535,DARK_GREY); // Battery Temperature
        }

        // Temperature is written as three right-aligned digits. Values below 0 are written as 0,
        // and values above 999 do not fit the field.
        updateArray(nominalData,12395,ups.upsBatteryTemperature);

  return nominalData;
    }

    /**
     * Maps a reading to a colour code on one of four scales chosen by type: 0 for volts, 1 for
     * load percent, 2 for minutes and 3 for battery percent. For types 0 and 1 higher readings are
     * worse; for types 2 and 3 lower readings are worse. Any other type returns grey.
     */
    private String setColor(int type,int val){

        switch (type){
            case 0: //voltage
                if (val>=highThresholdVoltage){
                    return RED;
                } else if ((val>middleThresholdVoltage)&(val<highThresholdVoltage)){
                    return YELLOW;
                } else {
                    return GREEN;
                }
            case 1: //percentage
                if (val>=highThresholdPercent){
                    return RED;
                } else if ((val>middleThresholdPercent)&(val<highThresholdPercent)){
                    return YELLOW;
                } else {
                    return GREEN;
                }
            case 2: //time
                if (val>=highThresholdTime){
                    return GREEN;
                } else if ((val>middleThresholdTime)&(val<highThresholdTime)){
                    return YELLOW;
                } else {
                    return RED;
                }
            case 3: //percentBattery
                if (val>=highThresholdPercentBattery){
                    return GREEN;
                } else if ((val>middleThresholdPercentBattery)&(val<highThresholdPercentBattery)){
                    return YELLOW;
                } else {
                    return RED;
                }
            default:
                return GREY;
        }
    }

    /**
     * Writes val as five right-aligned digits with leading blanks, with negatives becoming 0. Each
     * leading place is filled only when val reaches that many digits, and the last digit is always
     * written. So 12345 gives "12345", 42 gives "   42", and 0 gives "    0". The field fits 0 to
     * 99999.
     */
    private void updateArray5(byte[] array,int pos,int val ){
        if (val<0){val=0;}
        array[pos] = (byte)' ';array[pos+1] = (byte)' ';array[pos+2] = (byte)' ';array[pos+3] = (byte)' ';
        if (val>9999){
            array[pos]=(byte)('0'+val/10000);}
        if (val>999){
            array[pos+1]=(byte)('0'+val/1000%10);}
        if (val>99){
            array[pos+2]=(byte)('0'+val/100%10);}
        if (val>9){
            array[pos+3]=(byte)('0'+val/10%10);}
        array[pos+4]=(byte)('0'+val%10);
    }

    /**
     * Builds four right-aligned digits in temp4, then copies them: 1000 gives "1000" and 7 gives "
     * 7". Negatives become 0.
     */
    private void updateArray4(byte[] array,int pos,int val ){
       if (val<0){val=0;}
        temp4[0] = (byte)' ';temp4[1] = (byte)' ';temp4[2] = (byte)' ';temp4[3] = (byte)' ';
       if (val>999){
           temp4[0]=(byte)('0'+val/1000);}
       if (val>99){
           temp4[1]=(byte)('0'+val/100%10);}
       if (val>9){
           temp4[2]=(byte)('0'+val/10%10);}
            temp4[3]=(byte)('0'+val%10);
        System.arraycopy(temp4,0,array,pos,4);
    }

    /**
     * Three right-aligned digits via temp4, used for voltages, percentages and bar lengths. 190
     * gives "190", 5 gives "  5", and a negative bar length gives "  0". Only three bytes of temp4
     * are copied, so the fourth byte left by updateArray4 does not matter.
     */
    private void updateArray(byte[] array,int pos,int val ){
        if (val<0){val=0;}
        temp4[0] = (byte)' ';temp4[1] = (byte)' ';temp4[2] = (byte)' ';
        if (val>99){
            temp4[0]=(byte)('0'+val/100);}
        if (val>9){
            temp4[1]=(byte)('0'+val/10%10);}
            temp4[2]=(byte)('0'+val%10);
          System.arraycopy(temp4,0,array,pos,3);
    }

    /**
     * Writes three digits as two before a gap and one after it: the digits go to pos, pos+1 and
     * pos+3, and pos+2 keeps whatever the template has there. The tens place defaults to '0', so 5
     * gives " 0", the gap, "5", and 234 gives "23", the gap, "4".
     */
    private void updateArrayFloat(byte[] array,int pos,int val ){

        temp4[0] = (byte)' ';temp4[1] = (byte)'0';
        if (val>99){
            temp4[0]=(byte)('0'+val/100);}
        if (val>9){
            temp4[1]=(byte)('0'+val/10%10);}
        temp4[2]=(byte)('0'+val%10);

        array[pos] = temp4[0];
        array[pos+1]= temp4[1];
            array[pos+3]= temp4[2];
    }

    /**
     * Like updateArrayFloat, but with two digits after the gap at pos+2, and the last two digits
     * are always written. 5000 gives "50", the gap, "00"; 999 gives " 9", the gap, "99"; 5 gives "
     * 0", the gap, "05", because the hundreds place defaults to '0'.
     */
    private void updateArrayFloat2(byte[] array,int pos,int val ){

        array[pos] = (byte)' ';array[pos+1] = (byte)'0';
        if (val>999){
            array[pos]=(byte)('0'+val/1000);}
        if (val>99){
            array[pos+1]=(byte)('0'+val/100%10);}

            array[pos+3] = (byte)('0'+val/10%10);
             array[pos+4]=(byte)('0'+val%10);
    }

    /**
     * Writes the decimal text of val with its last digit at pos+4 and the other digits
     * right-aligned ending at pos+2, leaving pos+3 as the template has it. 2345 gives "234", the
     * gap, "5". 5 gives "  0", the gap, "5", because pos+2 starts as '0'. A value with more than
     * four digits writes before pos.
     */
    private void updateArrayBattV(byte[] array,int pos,int val ){

        String battV=""+val;
        array[pos] = (byte)' ';array[pos+1] = (byte)' ';
        array[pos+2] = (byte)'0';array[pos+4] = (byte)'0';
        int size=battV.length();
        array[pos+4]=(byte)battV.charAt(size-1);
        // Walks the string leftwards from its second-to-last character. For "2345", index 2 goes
        // to pos+2, index 1 to pos+1 and index 0 to pos.
        for(int i=size-2;i>-1;i--){
            array[pos+2-(size-2-i)]=(byte)battV.charAt(i);
        }
    }

    /**
     * Writes exactly 15 bytes: the first 15 characters of val, each cut to its low byte and padded
     * with blanks. A longer string is truncated, and a null val throws NullPointerException before
     * anything is written.
     */
    private void updateArrayString15(byte[] array,int pos,String val ){
        int i;
        for (i=0;i<Math.min(15,val.length());i++){
            tempString15[i]=(byte)val.charAt(i);
        }
        // The loop starts at val.length(), so for strings of 15 or more characters the padding
        // loop does nothing.
        for (i=val.length();i<15;i++){
            tempString15[i]=(byte)' ';
        }
       System.arraycopy(tempString15,0,array,pos,15);
    }

    /**
     * Copies each character's low byte with no padding and no length limit, so the bytes after a
     * shorter string keep their old content. Callers rely on fixed-length values such as the
     * colour codes.
     */
    private void updateArrayString(byte[] array,int pos,String val ){
        int i;
        for (i=0;i<val.length();i++){
            array[pos + i] = (byte)val.charAt(i);
        }
    }

    /**
     * Nine-character right-aligned number in which each place shows its digit only when val has at
     * least that many digits. So 123456789 fills all nine places, and 1234 gives five blanks then
     * "1234".
     */
    private void updateArrayBigBigNumber(byte[] array,int pos,int val ){

        array[pos]=(byte)(val/100000000>0?'0'+val/100000000%10:' ');
        array[pos+1]=(byte)(val/10000000>0?'0'+val/10000000%10:' ');
        array[pos+2]=(byte)(val/1000000>0?'0'+val/1000000%10:' ');
        array[pos+3]=(byte)(val/100000>0?'0'+val/100000%10:' ');
        array[pos+4]=(byte)(val/10000>0?'0'+val/10000%10:' ');
        array[pos+5]=(byte)(val/1000>0?'0'+val/1000%10:' ');
        array[pos+6]=(byte)(val/100>0?'0'+val/100%10:' ');
        array[pos+7]=(byte)(val/10>0?'0'+val/10%10:' ');
        array[pos+8]=(byte)('0'+val%10);
    }

    /**
     * Ten digits over eleven bytes. The first nine places go to pos through pos+8 with leading
     * blanks, the last digit goes to pos+10, and pos+9 keeps the template's byte. 1234567890 gives
     * "123456789", the gap, "0".
     */
    private void updateArrayBigNumber(byte[] array,int pos,int val ){

        array[pos]=(byte)(val/1000000000>0?'0'+val/1000000000%10:' ');
        array[pos+1]=(byte)(val/100000000>0?'0'+val/100000000%10:' ');
        array[pos+2]=(byte)(val/10000000>0?'0'+val/10000000%10:' ');
        array[pos+3]=(byte)(val/1000000>0?'0'+val/1000000%10:' ');
        array[pos+4]=(byte)(val/100000>0?'0'+val/100000%10:' ');
        array[pos+5]=(byte)(val/10000>0?'0'+val/10000%10:' ');
        array[pos+6]=(byte)(val/1000>0?'0'+val/1000%10:' ');
        array[pos+7]=(byte)(val/100>0?'0'+val/100%10:' ');
        array[pos+8]=(byte)(val/10>0?'0'+val/10%10:' ');
        array[pos+10]=(byte)('0'+val%10);
    }

    /**
     * Copies the text of each set alarm, in index order, from pos onwards, then blanks the rest of
     * the 320-byte field so that text from an earlier call does not remain. With alarms[2] and
     * alarms[3] set, it writes "On battery" plus newline (11 bytes) and "Low battery" plus newline
     * (12 bytes), followed by 297 blanks. The combined text must stay within 320 bytes.
     */
    private void updateArrayAlarms(byte[] array, int pos, SnmpTreeNode ups) {
        int startPos=pos;
        for (int i=0;i<ups.alarms.length;i++){
            if (ups.alarms[i]){
                System.arraycopy(alarmStrings[i].getBytes(),0,array,pos,alarmStrings[i].length());
                pos+=alarmStrings[i].length();
            }
        }
        for (int j=pos;j<startPos+320;j++){
            array[j]=(byte)' ';
        }

    }

    /**
     * Uses the same 320-byte layout as updateArrayAlarms, but takes its flags from solarAlarm and
     * puts no separator between entries. When no flag is set it writes "No alarms", 9 bytes,
     * followed by 311 blanks.
     */
    private void updateArraySolarAlarms(byte[] array, int pos){
        int startPos=pos;
        boolean noAlarm=true;
        for (int i=0;i<solarAlarm.length;i++){
            if (solarAlarm[i]){
                System.arraycopy(solarAlarmString[i].getBytes(),0,array,pos,solarAlarmString[i].length());
                pos+=solarAlarmString[i].length();
                noAlarm=false;
            }

        }
        if (noAlarm) {
            System.arraycopy("No alarms".getBytes(), 0, array, pos, "No alarms".length());
            pos+="No alarms".length();
        }
        for (int j=pos;j<startPos+320;j++){
            array[j]=(byte)' ';
        }
    }

    /**
     * Writes '0' at pos and the first three characters of swVer at pos+1, pos+3 and pos+4, leaving
     * pos+2 as the template has it. swVer needs at least three characters.
     */
    private void updateArraySW(byte array[],int pos, String swVer){
        array[pos] = (byte)'0';
        array[pos+1] = (byte)swVer.charAt(0);
        array[pos+3] = (byte)swVer.charAt(1);
        array[pos+4] = (byte)swVer.charAt(2);
    }

    /**
     * Caps a bar remainder at 310, the bar width. It has no lower bound; negative results are
     * later written as 0 by updateArray.
     */
    private int test310(int dim){
        if (dim>310){return 310;} else {return dim;}
    }

    /**
     * Turns the template text between posStart and posEnd into an HTML comment by writing "<!--"
     * over the four bytes at posStart and "-->" over the three at posEnd, so the array length does
     * not change.
     */
    private void commentOut(byte[] array,int posStart,int posEnd){
        array[posStart]=(byte)'<';
        array[posStart+1]=(byte)'!';
        array[posStart+2]=(byte)'-';
        array[posStart+3]=(byte)'-';
        array[posEnd]=(byte)'-';
        array[posEnd+1]=(byte)'-';
        array[posEnd+2]=(byte)'>';
    }
    /**
     * Reverses commentOut by blanking the same seven bytes, so the enclosed section shows again.
     * The template must hold the markers at exactly these offsets, or other text is blanked
     * instead.
     */
    private void unCommentOut(byte[] array,int posStart,int posEnd){
        array[posStart]=(byte)' ';
        array[posStart+1]=(byte)' ';
        array[posStart+2]=(byte)' ';
        array[posStart+3]=(byte)' ';
        array[posEnd]=(byte)' ';
        array[posEnd+1]=(byte)' ';
        array[posEnd+2]=(byte)' ';
    }

}
