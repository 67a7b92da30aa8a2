/*
 * Turns device alarms, SNMP traps, license warnings and report requests into notifications:
 * popups, application and event log entries, launched scripts, played sounds, e-mails and SMS
 * messages. The constructor fills every setting from the Pref* loaders before any action can run.
 * doActionForAlarm maps the alarm type through the shared alarmSeverity table to a level, and that
 * level indexes the per-level switches (allog, alscript, alsound) and recipient lists (alemail,
 * alsms). Traps use level 6, the status report level 0, and license warnings a level passed in.
 * E-mail text comes from templates whose {PLACEHOLDER} tokens ReplaceEmailFields fills, and in the
 * trap and alarm paths each e-mail entry's tree path limits which nodes it is told about.
 */
package com.galberio.swing;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.PrefAlarms;
import Venus.manager.PrefEmail;
import Venus.manager.PrefLog;
import Venus.manager.PrefSMS;
import Venus.manager.PrefScript;
import Venus.manager.PrefSound;
import Venus.manager.SnmpTreeNode;

import com.galberio.email.EmailMessager;
import com.galberio.util.MP3Player;
import com.galberio.util.SmsMessager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class ActionHandler {
    /**
     * Console tracing switches: debug_Active traces alarm handling and debug_TrapAlarms traces
     * each e-mail send, tagged with a different number per call site.
     */
    static boolean debug_Active = false;
    static boolean debug_TrapAlarms = false;


    /**
     * Maps each alarm type to a severity level, filled by PrefAlarms.loadx() during construction.
     * Being static, it is shared by every instance, so each new ActionHandler reloads it, and it
     * stays null until the first one is built. The level it holds indexes gravity and every
     * per-level array below.
     */
    public static int[] alarmSeverity;

    public boolean       resendAlarmsPeriodically_enabled = false;
    public long          resendAlarmsPeriodically_enabled_timeSeconds = 180;
    
    /**
     * One e-mail recipient list per severity level, indexed like allog; level 6 also serves traps
     * and level 0 the status report. Entries are split on | into address and tree-path filter.
     */
    public Vector[]      alemail;
    /**
     * SMTP server and sender address handed to EmailMessager; the server is passed only when
     * emailautentication is not 2.
     */
    public String        smtp;
    public String        sender;
    /**
     * Per-level SMS destinations, each passed to SmsMessager.sendMessage together with the port,
     * center, init and send settings below.
     */
    public Vector[]      alsms;
    public String        port;
    public String        center;
    public String        init;
    public String        send;
    /**
     * Per-level switches deciding whether an alarm of that level is logged, runs script[level] or
     * plays sound[level]; all are indexed by the same severity value as alemail.
     */
    public boolean[]     allog;
    public boolean[]     alscript;
    public boolean[]     alsound;
    public String[]      script;
    public String[]      sound;
    private String       appName;
    
    /**
     * Chooses the e-mail overload: 2 sends with sender and recipient only, any other value is
     * handed to EmailMessager along with port, server and credentials.
     */
    public int    emailautentication;
    public String emailusername;
    public String emailpassword;
    /**
     * Alarm e-mail templates; tokens such as {DEVICE_NAME} or {GRAVITY} are filled by
     * ReplaceEmailFields on each alarm.
     */
    public String customEmailSubject;
    public String customEmailMessage;
    public String emailPort;
    
    
    /**
     * Settings are read at once, so every field and the static alarmSeverity table are populated
     * before any action method can run.
     */
    public ActionHandler(String appName) {
        this.appName=appName;
        load();
    }
    
    /**
     * Severity labels, indexed by the values stored in alarmSeverity; resolved from the ups bundle
     * when the class is initialised, so a missing key makes class initialisation fail.
     */
    public static final String[] gravity = { ResourceBundle.getBundle("i18n/ups").getString("alarml1"), ResourceBundle.getBundle("i18n/ups").getString("alarml2"),ResourceBundle.getBundle("i18n/ups").getString("alarml3"),ResourceBundle.getBundle("i18n/ups").getString("alarml4"),ResourceBundle.getBundle("i18n/ups").getString("alarml5"),ResourceBundle.getBundle("i18n/ups").getString("alarml6"),ResourceBundle.getBundle("i18n/ups").getString("alarml7") };

    /**
     * Alarm texts. A standard alarm type t uses entry t/2, so a start and its end share one text,
     * while special events use entry t-31.
     */
    public static final String[] alarms=
        { ResourceBundle.getBundle("i18n/ManagerBundle").getString("batbad"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbat"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("depbat"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("tembad"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("inbad"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("outbad"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("onbpass"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypbad"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoffar"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoffar"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("chfail"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("upsoutf"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("upssoff"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("fanfal"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("fusefal"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("genfau"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("diatestfal"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("commlost"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("awapow"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("shutpen"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuimm"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("test"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsoverload"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("irmsblackout"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("hightemp"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowtemp"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("ioalarm"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("highhum"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowhum"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommlost"), ResourceBundle.getBundle("i18n/ManagerBundle").getString("devicecommrest"),ResourceBundle.getBundle("i18n/ManagerBundle").getString("mainteinance")};

  
    /**
     * Notifies the level-6 e-mail recipients of a received trap. Unlike alarms it gives no popup,
     * log switch, script, sound or SMS, and its subject and body are fixed templates rather than
     * the custom ones.
     */
    public void doActionForTrap(SnmpTreeNode nodex,String agentIp,ManagerUI g,  String sTrapType , String trapDetailDescription ){
        if(debug_TrapAlarms){
            System.out.println("@#@# doActionForTrap(): ora cerco a chi mandare le mail relative alla trap...");
        }
        
        String textEmailSubjectToSend="Trap from {DEVICE_NAME} - " + sTrapType + " - " + trapDetailDescription;
        String textEmailMessageToSend="The following trap has been received: '" + sTrapType + " - " + trapDetailDescription + "' from device: '{DEVICE_NAME}' @ {DEVICE_IP} with device description '{DEVICE_DESCRIPTION}' ---PowerNETGuard";
        
        String nodeParentPath=nodex.getTreeParentAddressWeb();
        String nodePath=nodex.getTreeAddressWeb();
        String nodeDescription=nodex.description;
        
        // Traps carry no alarm text or gravity, so those tokens would become empty; these
        // templates use only device name, IP and description.
        textEmailSubjectToSend=ReplaceEmailFields(textEmailSubjectToSend, "", nodex.getName(), nodex.ip, nodeParentPath, nodePath,"",nodeDescription);
        textEmailMessageToSend=ReplaceEmailFields(textEmailMessageToSend, "", nodex.getName(), nodex.ip, nodeParentPath, nodePath,"",nodeDescription);
        
        Vector<String> vemail = alemail[6];

        String emailField="";
        String pathField="";
        
        // each entry is "address|tree path"; only nodes under the path are notified
        for (String email : vemail ) {
            // Pattern.quote is needed because split takes a regex, where a bare | matches the
            // empty string and would break the entry into single characters.
            String[] emailCombo_SplitArray=email.split(java.util.regex.Pattern.quote("|"));
            if (emailCombo_SplitArray.length > 0) emailField = emailCombo_SplitArray[0];
            if (emailCombo_SplitArray.length > 1) {
                pathField = emailCombo_SplitArray[1];
                // '* (All)' becomes the empty prefix, which every node path starts with.
                if (pathField.equals("* (All)")) { pathField = ""; }
            }

            // Plain prefix test on the node's web-style path: an entry whose path part is P
            // reaches every node whose path begins with P.
            if(nodePath.startsWith(pathField)){
                g.log(DateFormat.getDateTimeInstance().format(new Date()));
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + email);
        
                if (emailautentication == 2) {
                    EmailMessager myEmailMessager = new EmailMessager();
                    if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #0..."); };
                    myEmailMessager.sendEmail(
                            sender, 
                            emailField, 
                            textEmailSubjectToSend, 
                            textEmailMessageToSend
                    );
                }else{
                    EmailMessager myEmailMessager = new EmailMessager();
                    if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #1..."); };
                    myEmailMessager.sendEmail(
                            emailautentication, 
                            emailPort,
                            smtp, 
                            sender, 
                            emailField, 
                            textEmailSubjectToSend, 
                            textEmailMessageToSend, 
                            emailusername, 
                            emailpassword
                    );
                }
            }
            
        }     
        
    }
    
    // even alarmType = alarm start, odd alarmType = alarm end
    public void doActionForAlarm(SnmpTreeNode nodex,int alarmType,ManagerUI g, boolean specialEvent) {

        // Prints the 1-based alarm number: type 4 shows as 3 ON and type 5 as 3 OFF.
        if(debug_Active){
            if(alarmType%2==0){
                System.out.println("DEBUG_ALLARME: " + nodex.ip + " | " + (alarmType/2+1) + " ON  | Special="+specialEvent);
            }else{
                System.out.println("DEBUG_ALLARME: " + nodex.ip + " | " + ((alarmType-1)/2+1) + " OFF | Special="+specialEvent);
            }
        }
        
        String alarmS=null;
        boolean end=false;
        
        if(alarmType%2==1) {end=true;}
        
        // Special events skip the start/end pairing and use alarms[alarmType-31] with no end
        // prefix, e.g. type 62 gives alarms[31]. The type must keep that index inside the table,
        // and parity still sets end.
        if(specialEvent){
            alarmS=alarms[alarmType-31];
        }else{
            // Standard types: type 5 is odd, so end is true and the text is the endevent label
            // followed by alarms[2]; type 4 gives alarms[2] alone.
            alarmS=end?(ResourceBundle.getBundle("i18n/ManagerBundle").getString("endevent") + " "+alarms[alarmType/2]):alarms[alarmType/2];
        }
        
        if(debug_Active){System.out.println("Message related: "+alarmS);}
        
        // A popup appears for every start, and for ends only when ManagerUI.popupAlways is set.
        if(ManagerUI.popupAlways || !end) {UPSnmp.message(nodex.ip,nodex.toString()+" "+alarmS);}
        
        if(debug_Active){System.out.println("Location: "+nodex.getTreeAddress());}
        
        // Each action below is gated by the switch for the alarm's severity level, not for the
        // alarm type itself.
        if(allog[alarmSeverity[alarmType]]) {
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
            g.getManager();
            // The event log receives the start/end flag, the severity label, the node name and the
            // alarm text.
            UPSnmp.eventLog.log(!end,gravity[alarmSeverity[alarmType]],nodex.getName(),alarmS);
        }

        if(alscript[alarmSeverity[alarmType]]) {
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));
            // Any failure to start the process is caught and dropped, so sound, e-mail and SMS
            // still run; the started process is not waited for.
            try {
                List<String> command = new ArrayList<String>();
                // The script setting is split on whitespace into program and leading arguments;
                // exec gets an array and runs no shell, so quotes or pipes in the setting are
                // passed literally.
                StringTokenizer scriptTokens = new StringTokenizer(script[alarmSeverity[alarmType]]);
                while (scriptTokens.hasMoreTokens()) {
                    command.add(scriptTokens.nextToken());
                }
                // Five arguments follow the configured ones, in this order: node name, IP, alarm
                // text, current date string and the node's estimated minutes remaining; a script
                // reads them by position.
                command.add(String.valueOf(nodex.getName()));
                command.add(String.valueOf(nodex.ip));
                command.add(String.valueOf(alarmS));
                command.add(String.valueOf(new Date()));
                command.add(String.valueOf(nodex.upsEstimatedMinutesRemaining));
                Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            } catch (Exception e) {}
        }

        if(alsound[alarmSeverity[alarmType]]) {
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap18"));
            // Playback errors are swallowed as for the script, so the e-mail and SMS steps still
            // run.
            try {
                new MP3Player().playMP3(sound[alarmSeverity[alarmType]]);
            } catch (Exception e) {}
        }

        // Alarms use the configured templates rather than fixed text, so any supported placeholder
        // may appear and is replaced below.
        String textEmailSubjectToSend=customEmailSubject;
        String textEmailMessageToSend=customEmailMessage;
        
        if(debug_Active){System.out.println("nodex.getTreePath() = "+ nodex.getTreePath());}
        if(debug_Active){System.out.println("nodex.getTreeParentAddress() = "+ nodex.getTreeParentAddress());}
        if(debug_Active){System.out.println("nodex.getTreeParentAddressWeb() = "+ nodex.getTreeParentAddressWeb());}
        if(debug_Active){System.out.println("nodex.getTreeAddress() = "+ nodex.getTreeAddress());}
        if(debug_Active){System.out.println("nodex.getTreeAddressWeb() = "+ nodex.getTreeAddressWeb());}
        
        String nodeParentPath=nodex.getTreeParentAddressWeb();
        String nodePath=nodex.getTreeAddressWeb();
        String nodeDescription=nodex.description;
        String alarmGravity=gravity[alarmSeverity[alarmType]];
        
        
        // For ends, alarmS already carries the endevent prefix, so {ALARM_CONDITION} tells a start
        // from an end.
        textEmailSubjectToSend=ReplaceEmailFields(textEmailSubjectToSend, alarmS, nodex.getName(), nodex.ip, nodeParentPath, nodePath,alarmGravity,nodeDescription);
        textEmailMessageToSend=ReplaceEmailFields(textEmailMessageToSend, alarmS, nodex.getName(), nodex.ip, nodeParentPath, nodePath,alarmGravity,nodeDescription);
        
        // Recipients come from the list of the alarm's severity level, filtered by tree path as in
        // doActionForTrap.
        Vector<String> vemail = alemail[alarmSeverity[alarmType]];
        
        String emailField="";
        String pathField="";
        
        for (String email : vemail ) {
            String[] emailCombo_SplitArray=email.split(java.util.regex.Pattern.quote("|"));
            if (emailCombo_SplitArray.length > 0) emailField = emailCombo_SplitArray[0];
            if (emailCombo_SplitArray.length > 1) {
                pathField = emailCombo_SplitArray[1];
                if (pathField.equals("* (All)")) { pathField = ""; }
            }

            if(nodePath.startsWith(pathField)){
                g.log(DateFormat.getDateTimeInstance().format(new Date()));
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + email);
        
                if (emailautentication == 2) {
                    EmailMessager myEmailMessager = new EmailMessager();
                    if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #2..."); };
                    myEmailMessager.sendEmail(
                            sender, 
                            emailField, 
                            textEmailSubjectToSend, 
                            textEmailMessageToSend
                    );
                }else{
                    EmailMessager myEmailMessager = new EmailMessager();
                    if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #3..."); };
                    myEmailMessager.sendEmail(
                            emailautentication, 
                            emailPort, 
                            smtp, 
                            sender, 
                            emailField, 
                            textEmailSubjectToSend, 
                            textEmailMessageToSend, 
                            emailusername, 
                            emailpassword
                    );
                }
            }
        }



        // SMS goes to every destination of the level with no path filter; the body is trap21 plus
        // the alarm text, a line break, trap22, and a line naming the node as name/ip - tree
        // address.
        Vector<String> vsms=alsms[alarmSeverity[alarmType]];
        for (String sms : vsms) {
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + sms);
            SmsMessager.sendMessage(port,center,init,send,sms,ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap21") + " " + alarmS +
                            "\n" + ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap22") + "\n" + nodex.getName()+"/"+nodex.ip+" - "+nodex.getTreeAddress());
        }
      
    }  
    
    
       
    
    
    
    
    /**
     * Like getLevelForAlarm, usable only after a constructor has loaded alarmSeverity.
     */
    public static int getSeverityForAlarm(int alarmType){
        return alarmSeverity[alarmType];
    }
   
    /**
     * Inverts severity into three levels: severities 0 and 1 give 3, 2 gives 2, and 3 or above
     * give 1, so severity 4 maps to level 1.
     */
    public static int getLevelForAlarm(int alarmType){
        int sev=alarmSeverity[alarmType];
        if(sev < 2){
            return 3;
        }else if(sev==2){
            return 2;
        }else{
            return 1;
        }
    }
   
    
    
    
    
    
    
    // logs the event and sends e-mail and SMS to the recipients of the given alarm level
    public void licenseExpiring(int alarmLevel,ManagerUI g,String alarmS) {
        

        
        // The event log entry is marked as a start with blank severity and device name, since no
        // node is involved.
        g.log(DateFormat.getDateTimeInstance().format(new Date()));
        g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap17"));
        g.getManager();
        UPSnmp.eventLog.log(true," "," ",alarmS);
        

        // alarmLevel indexes alemail and alsms directly, without going through alarmSeverity.
        Vector<String> vemail = alemail[alarmLevel];
        
        String emailField="";
        String pathField="";
        
        for (String email : vemail ) {
            String[] emailCombo_SplitArray=email.split(java.util.regex.Pattern.quote("|"));
            if (emailCombo_SplitArray.length > 0) emailField = emailCombo_SplitArray[0];
            if (emailCombo_SplitArray.length > 1) {
                pathField = emailCombo_SplitArray[1];
                if (pathField.equals("* (All)")) { pathField = ""; }
            }

                // Every entry is mailed whatever its path part, always through the nine-argument
                // overload regardless of emailautentication; the subject is fixed and the body is
                // the message alone.
                g.log(DateFormat.getDateTimeInstance().format(new Date()));
                g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + email);
        
                EmailMessager myEmailMessager = new EmailMessager();
                if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #4..."); };
                myEmailMessager.sendEmail(
                        emailautentication, 
                        emailPort, 
                        smtp, 
                        sender, 
                        emailField, 
                        "UPS alarm notification", 
                        alarmS, 
                        emailusername, 
                        emailpassword
                );
        }

        Vector<String> vsms=alsms[alarmLevel];
        for (String sms : vsms) {
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap28") + " " + sms);
            // The SMS text is the bare message, without the trap21/trap22 framing used for alarms.
            SmsMessager.sendMessage(port,center,init,send,sms,alarmS);
        }
        

        
        
    }
    
    
    
    
    /**
     * alarmSeverity is loaded first; the remaining loaders receive this instance and write its
     * public settings.
     */
    private void load() {
        alarmSeverity=PrefAlarms.loadx();
        
        PrefAlarms.load_otheroptions(this);

        PrefEmail.load(this);
        
        PrefSMS.load(this);
    
        PrefScript.load(this);
        
        PrefSound.load(this);
        
        PrefLog.load(this);
      
    }

    
    /**
     * Mails the status report to every level-0 e-mail entry, whatever its path part. The body is
     * rebuilt for each recipient, so counts reflect the tree at each send.
     */
    public void sendEmailReport(ManagerUI g) {
        
        if(debug_Active){
            System.out.println("********************************************");
        }

        Vector<String> vemail = alemail[0];
        
        String emailField="";
        String pathField="";
        
        for (String email : vemail ) {
            String[] emailCombo_SplitArray=email.split(java.util.regex.Pattern.quote("|"));
            if (emailCombo_SplitArray.length > 0) emailField = emailCombo_SplitArray[0];
            if (emailCombo_SplitArray.length > 1) {
                pathField = emailCombo_SplitArray[1];
                if (pathField.equals("* (All)")) { pathField = ""; }
            }
        
            g.log(DateFormat.getDateTimeInstance().format(new Date()));
            g.log(ResourceBundle.getBundle("i18n/ManagerBundle").getString("trap19") + " " + email);
            if (emailautentication == 2) {

                EmailMessager myEmailMessager = new EmailMessager();
                if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #5..."); };
                myEmailMessager.sendEmail(
                        sender, 
                        emailField, 
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"), 
                        getReportEmail(g)
                );
            }else{
                
                  EmailMessager myEmailMessager = new EmailMessager();
                    if(debug_TrapAlarms){ System.out.println("MY_DEBUG: calling sendEmail #6..."); };
                myEmailMessager.sendEmail(
                        emailautentication, 
                        emailPort, 
                        smtp, 
                        sender, 
                        emailField, 
                        ResourceBundle.getBundle("i18n/ManagerBundle").getString("reportsubject"), 
                        getReportEmail(g), 
                        emailusername, 
                        emailpassword
                );
                
            }
        }
        
    }
    
    /**
     * Counts come from the displayed root node: blue nodes are reported as comm lost, red as
     * critical and yellow as warning, followed by printProblems output after a --- separator, with
     * CRLF line endings.
     */
    private String getReportEmail(ManagerUI g) {
        return "Comm lost: " + g.getDisplayedRootNode().howManyBlue() + 
           "\r\n" +
                "Critical: " + g.getDisplayedRootNode().howManyRed() +
           "\r\n" +
                "Warning: " + g.getDisplayedRootNode().howManyYellow() +
           "\r\n" +
           "\r\n" +
           "---" +
           "\r\n" +
           g.getDisplayedRootNode().printProblems();
    }
    
    
    /**
     * Fills template tokens with literal String.replace calls, which replace every occurrence; no
     * argument may be null, because replace throws NullPointerException on a null replacement.
     * Unknown tokens are left as written.
     */
    private String ReplaceEmailFields(
            String stringInput, 
            String alarmDescription, 
            String deviceName, 
            String deviceIPaddress, 
            String nodeParentPath, 
            String nodePath, 
            String alarmGravity, 
            String nodeDescription
    ){
        String stringOutput=stringInput;
        
        
        
        stringOutput=stringOutput.replace("{ALARM_CONDITION}",alarmDescription);
        stringOutput=stringOutput.replace("{DEVICE_NAME}",deviceName);
        stringOutput=stringOutput.replace("{DEVICE_IP}",deviceIPaddress);
        stringOutput=stringOutput.replace("{DEVICE_DESCRIPTION}",nodeDescription);
    
 
        // Date parts use the default time zone and two-digit zero-padded fields, except the
        // four-digit year. {MM} is minutes and {MONTH} the month number; neither token contains
        // the other, so their order of replacement does not matter.
        DateFormat dateFormat_HH = new SimpleDateFormat("HH"); 
        DateFormat dateFormat_MM = new SimpleDateFormat("mm"); 
        DateFormat dateFormat_SS = new SimpleDateFormat("ss"); 
        DateFormat dateFormat_DAY = new SimpleDateFormat("dd"); 
        DateFormat dateFormat_MONTH = new SimpleDateFormat("MM"); 
        DateFormat dateFormat_YEAR = new SimpleDateFormat("yyyy"); 
        String now_HH = dateFormat_HH.format(new Date()).toString(); 
        String now_MM = dateFormat_MM.format(new Date()).toString(); 
        String now_SS = dateFormat_SS.format(new Date()).toString(); 
        String now_DAY = dateFormat_DAY.format(new Date()).toString(); 
        String now_MONTH = dateFormat_MONTH.format(new Date()).toString(); 
        String now_YEAR = dateFormat_YEAR.format(new Date()).toString(); 
        
        stringOutput=stringOutput.replace("{HH}",now_HH);
        stringOutput=stringOutput.replace("{MM}",now_MM);
        stringOutput=stringOutput.replace("{SS}",now_SS);
        stringOutput=stringOutput.replace("{DAY}",now_DAY);
        stringOutput=stringOutput.replace("{MONTH}",now_MONTH);
        stringOutput=stringOutput.replace("{YEAR}",now_YEAR);
                
        // Paths take the web-style forms from getTreeParentAddressWeb and getTreeAddressWeb.
        stringOutput=stringOutput.replace("{TREE_PARENT_PATH}",nodeParentPath);
        stringOutput=stringOutput.replace("{TREE_PATH}",nodePath);
        
        
        
        stringOutput=stringOutput.replace("{GRAVITY}",alarmGravity);
        
        
        
    return stringOutput;
    }     
    
    
    /**
     * Removes every CR and LF outright, joining lines with no separator: a\r\nb becomes ab.
     */
    private String RemoveLineBreaks(String stringInput){
        String stringOuput=stringInput;
        stringOuput=stringOuput.replaceAll("\r", "").replaceAll("\n", "");
        return stringOuput;
    }
    
    /**
     * Turns each CR and each LF into the placeholder, then collapses doubled placeholders in two
     * passes. A CRLF pair ends as one placeholder, a run of up to four break characters shrinks to
     * one (4 to 2 to 1), while a run of 8 still leaves 2.
     */
    private static String ManageLineBreaks_CrLf_to_NewLinePlaceHolder(String stringInput){
        String stringOuput=stringInput;
        stringOuput=stringOuput.replace("\r", "_#NEWLINE#_").replace("\n", "_#NEWLINE#_");
        stringOuput=stringOuput.replace("_#NEWLINE#__#NEWLINE#_","_#NEWLINE#_"); //first pass
        stringOuput=stringOuput.replace("_#NEWLINE#__#NEWLINE#_","_#NEWLINE#_"); //second pass
        return stringOuput;
    }  
    
    /**
     * Each placeholder becomes a CRLF pair, the reverse of the method above except that collapsed
     * breaks stay single.
     */
    private static String ManageLineBreaks_NewLinePlaceHolder_to_CrLf(String stringInput){
        String stringOuput=stringInput;
        stringOuput=stringOuput.replace("_#NEWLINE#_","\r\n");
        return stringOuput;
    }  
    
    
}
