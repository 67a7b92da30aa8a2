/*
 * Displays UPS measurements and status flags on a Swing panel with fixed positions, and forwards
 * most of the same values to the companion SchemePane held in scheme. The constructor creates
 * every widget in initComponents, and layOut then places and captions them according to the
 * current phase type and LED mode. setType and setLedMode rerun layOut when either value changes.
 * Each measurement method colours a progress bar by threshold, sets its value and writes a text
 * label, while alarmCheck maps a boolean alarm array onto nine LED indicators. resetView returns
 * the display to placeholders, and comok enables or disables it as communication state changes.
 */
package com.galberio.graph;

import Venus.UPSnmp;

import com.galberio.swing.ChargeStatus;
import com.galberio.swing.LedState;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

public class StandardPane extends javax.swing.JPanel implements StandardPaneInterface{
    
    /**
     * Companion view that receives the same setters; it must be non-null, since nearly every
     * public method here calls it without a check.
     */
    SchemePane scheme;
    /**
     * LED-mode codes chosen by setPrtk from the protocol prefix; in this panel only GPSERLED
     * changes the layout, by showing the line-interactive indicator.
     */
    public static final int HTSER14LED=0;
    public static final int HTSER2LED=1;
    public static final int GPSERLED=2;
    
    /**
     * Phase configuration: MONOMONO shows a single input-voltage bar, TRITRI shows three rows for
     * input, load, output and bypass, and any other value shows three input rows but single load
     * and output rows.
     */
    StandardPane2.Type type;
    /**
     * Starts at 0, which equals HTSER14LED, so the first switch to that mode counts as no change
     * and neither relays out nor notifies the scheme.
     */
    int ledmode;
    
    /**
     * Loaded once in the constructor; every caption comes from it, and getString throws
     * MissingResourceException if a key is absent.
     */
    ResourceBundle loc;
    /**
     * Icons are looked up relative to the UPSnmp class, so the img/32 paths resolve against that
     * class's package on the classpath.
     */
    ImageIcon upson         = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nUPS_On.png"));
    ImageIcon online        = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nPlug.png")); // NOI18N
    ImageIcon overload      = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nOverload.png")); // NOI18N
    ImageIcon tempbad       = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nOvertemperature.png")); // NOI18N
    ImageIcon bypass        = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nBypass_On.png")); // NOI18N
    ImageIcon batok         = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nOn_Battery.png")); // NOI18N
    ImageIcon batlow        = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nBattery_Low.png")); // NOI18N
    ImageIcon batbad        = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nReplace Battery.png")); // NOI18N
    ImageIcon warning       = new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/nAlarm.png")); // NOI18N
    
    /**
     * type must be stored before initComponents runs, because layOut, called from there, reads it
     * to decide how many phase rows to show.
     */
    public StandardPane(StandardPane2.Type type,int personalization,SchemePane scheme){
        this.type=type;
        this.scheme=scheme;
        loc=ResourceBundle.getBundle("i18n/ManagerBundle");
        initComponents(personalization);
    }
    
    /**
     * Only a real change triggers work: the panel is laid out again first, then the scheme is
     * told, so repeated calls with the same mode do nothing.
     */
    public void setLedMode(int ledmode){
        if(this.ledmode!=ledmode){
            this.ledmode=ledmode;
            layOut();
            scheme.setLedMode(ledmode);
        }
    }
    
    /**
     * Same change guard as setLedMode; layOut rebuilds visibility and bounds for the new phase
     * count and also puts the input bars back to their start value until the next reading.
     */
    public void setType(StandardPane2.Type type){
        if(this.type!=type){
            this.type=type;
            layOut();
            scheme.setType(type);
        }
    }

    public void setId(String id){
        scheme.setId(id);
    }
    
    /**
     * prtk must be non-null, as startsWith is called on it directly; the scheme gets the raw
     * string before any mode switch.
     */
    public void setPrtk(String prtk){
        scheme.setPrtk(prtk);
        // Prefixes are tested in order and the first match wins; e.g. "HTSER2xx" fails the HTSER1
        // test and selects HTSER2LED, while a string matching none leaves the current mode
        // untouched.
        if(prtk.startsWith("HTSER1"))
            setLedMode(HTSER14LED);
        else if(prtk.startsWith("HTSER2"))
            setLedMode(HTSER2LED);
        else if(prtk.startsWith("GPSER1"))
            setLedMode(GPSERLED);
    }
    
    public void setSerial(String serial){
        scheme.setSerial(serial);
    }
    
    /**
     * The bar colour is chosen before the value is set, and the same percentage also feeds the
     * charge widget and the text label, keeping all three in step.
     */
    public void upsEstimatedChargeRem(int x) {
        scheme.upsEstimatedChargeRem(x);
        checkBattPerCent(x,jProgressBar4);
        jProgressBar4.setValue(x);
        jLabelcap.setText(x+" %");
        jLabel22.setBatCap(x);
    }
    
    /**
     * Each phase value colours and fills its own bar. In a MONOMONO layout the second and third
     * bars are hidden but still updated, so they already hold current values if the type changes.
     */
    public void upsInputVoltage(int x,int x2, int x3) {
        scheme.upsInputVoltage(x,x2,x3);
        checkVoltage(x,jProgressBar1);
        checkVoltage(x2,jProgressBar12);
        checkVoltage(x3,jProgressBar13);
        jProgressBar1.setValue(x);
        jLabelv1.setText(x+" V");
        jProgressBar12.setValue(x2);
        jLabelv2.setText(x2+" V");
        jProgressBar13.setValue(x3);
        jLabelv3.setText(x3+" V");
        getTreeLock();
    }
    
    /**
     * A value above the bar maximum of 110 fills the bar completely while the label still shows
     * the exact number; e.g. 125 gives a full red bar labelled "125 %".
     */
    public void upsOutputPercentLoad(int x,int x2, int x3) {
        scheme.upsOutputPercentLoad(x,x2,x3);
        checkLoadPerCent(x,jProgressBar3);
        checkLoadPerCent(x2,jProgressBar32);
        checkLoadPerCent(x3,jProgressBar33);
        jLabell1.setText(x+" %");
        jLabell2.setText(x2+" %");
        jLabell3.setText(x3+" %");
        jProgressBar3.setValue(x);
        jProgressBar32.setValue(x2);
        jProgressBar33.setValue(x3);
    }
    
    /**
     * The charge widget takes seconds, so minutes are multiplied by 60; 12 minutes becomes 720.
     */
    public void upsEstimatedMinutesRemaining(int min) {
        scheme.upsEstimatedMinutesRemaining(min);
        jLabel22.setAuthonomy(min*60);
    }

    /**
     * Only the local label is updated; this value is not passed to the scheme.
     */
    public void upsSecondsOnBattery(int x) {
        seconbatt.setText(loc.getString("sec")+" "+x);
    }
    
    /**
     * The float is printed with Java's default float formatting, so 27.3f appears as "27.3 V".
     */
    public void upsBatteryVoltage(float x) {
        scheme.upsBatteryVoltage(x);
        jLabel15.setText(x+" V");
    }

    public void upsBatteryCurrent(float x) {

    }
    
    public void upsBatteryTemperature(int x) {
        scheme.batteryTemperature(x);
    }
    
    /**
     * The localized prefix is joined directly to the number, with no separator added here.
     */
    public void upsInputFrequency(float freq) {
        scheme.upsInputFrequency(freq);
        infreq.setText(loc.getString("freqin")+freq+" Hz");
    }

    /**
     * Only the first phase current is shown; x2 and x3 match the three-phase signature but are not
     * displayed.
     */
    public void upsInputCurrent(float x,float x2, float x3) {
        incurr.setText(loc.getString("incur")+x+" A");
    }

    public void upsInputTruePower(int x) {
        inpow.setText(loc.getString("inpow")+x+" W");
    }

    public void upsOutputFrequency(float freq) {
        scheme.upsOutputFrequency(freq);
        jLabel18.setText(freq+" Hz");
    }
    
    /**
     * Output voltages go to labels only; ovolt2 and ovolt3 are visible only in the TRITRI layout.
     */
    public void upsOutputVoltage(int x,int x2, int x3) {
        scheme.upsOutputVoltage(x,x2,x3);
        ovolt.setText(x+" V");
        ovolt2.setText(x2+" V");
        ovolt3.setText(x3+" V");
    }
    
    public void upsOutputVA(int va){
        scheme.upsOutputVA(va);
    }
    
    public void upsOutputPower(int power){
        scheme.upsOutputPower(power);
    }
    
    public void bypassFrequency(float freq) {
        scheme.bypassFrequency(freq);
        byfreq.setText(freq+" Hz");
    }
    
    public void bypassVoltage(int x,int x2, int x3) {
        scheme.bypassVoltage(x,x2,x3);
        byvolt.setText(x+" V");
        byvolt2.setText(x2+" V");
        byvolt3.setText(x3+" V");
    }
    
    /**
     * alarm must have at least 21 entries, since index 20 is read, or
     * ArrayIndexOutOfBoundsException is thrown. Each call sets all nine LEDs, so it fully replaces
     * the previous state.
     */
    public void alarmCheck(boolean[] alarm){
        // The power LED is lit only when none of entries 11, 12, 14 and 15 is set.
        upsOn(!alarm[11]&&!alarm[12]&&!alarm[14]&&!alarm[15]);
        // onLine and onBattery take opposite values of entry 2, so exactly one of those two LEDs
        // is lit after each call.
        onLine(!alarm[2]);
        onBattery(alarm[2]);
        batteryLow(alarm[3]);
        onBypass(alarm[9]);
        overload(alarm[8]);
        overTemperature(alarm[5]);
        replaceBattery(alarm[1]||alarm[4]);
        // Entry 9 drives both the bypass LED and this general alarm LED, so being on bypass also
        // lights the alarm.
        alarm(alarm[6]||alarm[7]||alarm[10]||alarm[13]||alarm[16]||alarm[17]||alarm[18]||alarm[19]||alarm[20]||alarm[9]);
    }
    
    public void batteryLow(boolean b){
        jLabel4.setLit(b);
        scheme.lowBat(b);
    }

    public void onBattery(boolean b){
        jLabel3.setLit(b);
        scheme.onBattery(b);
    }
    
    /**
     * Unlike most of the other LED setters, the on-line state is not forwarded to the scheme.
     */
    public void onLine(boolean b){
        jLabel2.setLit(b);
    }
    
    public void upsOn(boolean on){
        jLabel1.setLit(on);
        scheme.upsOn(on);
    }
    
    public void onBypass(boolean onB){
        jLabel5.setLit(onB);
        scheme.bypBad(onB);
    }
    
    public void overload(boolean b){
        jLabel6.setLit(b);
    }
    
    public void overTemperature(boolean b){
        jLabel7.setLit(b);
    }
    
    public void alarm(boolean b){
        jLabel9.setLit(b);
    }
    
    public void replaceBattery(boolean b){
        jLabel8.setLit(b);
        scheme.batBad(b);
    }
    
    /**
     * beautifyLed has made the label opaque, so its background is what shows; false restores the
     * LED panel's own background rather than a fixed colour.
     */
    public void lineInteractive(boolean b){
        olli.setBackground(b?Color.green:jPanel1.getBackground());
    }
    
    /**
     * Low thresholds are checked first: below 180 red, 180 to 199 yellow, above 265 red, 251 to
     * 265 yellow, otherwise green. E.g. 190 is yellow, 230 green, 260 yellow and 270 red.
     */
    private void checkVoltage(int voltage,JProgressBar jProgressBar){
        if(voltage<180)jProgressBar.setForeground(Color.red);
        else if(voltage<200)jProgressBar.setForeground(Color.yellow);
        else if(voltage>265)jProgressBar.setForeground(Color.red);
        else if(voltage>250)jProgressBar.setForeground(Color.yellow);
        else jProgressBar.setForeground(Color.green);
    }
    
    /**
     * Above 100 red, 91 to 100 yellow, anything else green; e.g. 95 is yellow and 100 is still
     * yellow.
     */
    private void checkLoadPerCent(int percent,JProgressBar jProgressBar){
        if(percent>100)jProgressBar.setForeground(Color.red);
        else if(percent>90)jProgressBar.setForeground(Color.yellow);
        else jProgressBar.setForeground(Color.green);
    }
    
    /**
     * Below 10 red, 10 to 19 yellow, otherwise green; e.g. 15 is yellow.
     */
    private void checkBattPerCent(int percent,JProgressBar jProgressBar){
        if(percent<10)jProgressBar.setForeground(Color.red);
        else if(percent<20)jProgressBar.setForeground(Color.yellow);
        else jProgressBar.setForeground(Color.green);
    }
    
    private void beautifyLed(JLabel jLabel){
        jLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // A JLabel paints its background only when opaque, so without this the white or green
        // fills set later would not appear.
        jLabel.setOpaque(true);
        jLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    private void beautifyWhite(JLabel jLabel){
        beautifyLed(jLabel);
        jLabel.setBackground(Color.white);
    }

    /**
     * Restores placeholder texts and dark LEDs after resetting the scheme first. Bar colours and
     * the line-interactive background keep their last values.
     */
    public void resetView(){
        scheme.resetView();
        jProgressBar4.setValue(0);
        jLabelcap.setText("???");
        jProgressBar1.setValue(0);
        jProgressBar12.setValue(0);
        jProgressBar13.setValue(0);
        jLabelv1.setText("???");
        jLabelv2.setText("???");
        jLabelv3.setText("???");
        jProgressBar3.setValue(0);
        jProgressBar32.setValue(0);
        jProgressBar33.setValue(0);
        jLabell1.setText("???");
        jLabell2.setText("???");
        jLabell3.setText("???");
        jLabel22.setAuthonomy(0);
        jLabel22.setBatCap(0);
        seconbatt.setText("???");
        jLabel15.setText("???");
        infreq.setText("???");
        incurr.setText("???");
        inpow.setText("???");
        jLabel18.setText("???");
        ovolt.setText("???");
        ovolt2.setText("???");
        ovolt3.setText("???");
        byfreq.setText("???");
        byvolt.setText("???");
        byvolt2.setText("???");
        byvolt3.setText("???");

        jLabel1.setLit(false);
        jLabel2.setLit(false);
        jLabel3.setLit(false);
        jLabel4.setLit(false);
        jLabel5.setLit(false);
        jLabel6.setLit(false);
        jLabel7.setLit(false);
        jLabel8.setLit(false);
        jLabel9.setLit(false);

    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    public void initComponents(int personalization) {

        // Every widget is created before layOut is called below, because layOut dereferences all
        // of them.
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new LedState();
        jLabel2 = new LedState();
        jLabel3 = new LedState();
        jLabel4 = new LedState();
        jLabel5 = new LedState();
        jLabel6 = new LedState();
        jLabel7 = new LedState();
        jLabel8 = new LedState();
        jLabel9 = new LedState();
        // Each LED starts unlit so no indicator shows before the first alarmCheck.
        jLabel1.setLit(false);
        jLabel2.setLit(false);
        jLabel3.setLit(false);
        jLabel4.setLit(false);
        jLabel5.setLit(false);
        jLabel6.setLit(false);
        jLabel7.setLit(false);
        jLabel8.setLit(false);
        jLabel9.setLit(false);
        jLabel11 = new javax.swing.JLabel("",SwingConstants.CENTER);
        jLabel12 = new javax.swing.JLabel("",SwingConstants.CENTER);
        jLabelv1 = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        jLabelv2 = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        jLabelv3 = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        jLabell1 = new javax.swing.JLabel("??? %",SwingConstants.CENTER);
        jLabell2 = new javax.swing.JLabel("??? %",SwingConstants.CENTER);
        jLabell3 = new javax.swing.JLabel("??? %",SwingConstants.CENTER);
        jLabelcap = new javax.swing.JLabel("??? %",SwingConstants.CENTER);
        jProgressBar1 = new javax.swing.JProgressBar();
        jProgressBar12 = new javax.swing.JProgressBar();
        jProgressBar13 = new javax.swing.JProgressBar();
        jProgressBar3 = new javax.swing.JProgressBar();
        jProgressBar32 = new javax.swing.JProgressBar();
        jProgressBar33 = new javax.swing.JProgressBar();
        jProgressBar4 = new javax.swing.JProgressBar();
        jLabel14 = new javax.swing.JLabel("",SwingConstants.CENTER);
        jLabel15 = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        jLabel16 = new javax.swing.JLabel();
        jLabel165 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel("??? Hz",SwingConstants.CENTER);
        ovolt = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        ovolt2=new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        ovolt3=new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        jLabel20 = new javax.swing.JLabel();
        jLabel21 = new javax.swing.JLabel("",SwingConstants.CENTER);
        jLabel22 = new ChargeStatus();
        seconbatt = new javax.swing.JLabel();
        infreq = new javax.swing.JLabel();
        incurr = new javax.swing.JLabel();
        byfreq = new javax.swing.JLabel("??? Hz",SwingConstants.CENTER);
        byvolt = new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        byvolt2=new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        byvolt3=new javax.swing.JLabel("??? V",SwingConstants.CENTER);
        inpow = new javax.swing.JLabel();
        olli = new javax.swing.JLabel();

        // With no layout manager, each child is placed only by explicit setBounds calls. The
        // preferred size of 570x440 covers the furthest bounds, such as the logo ending at y 440.
        setLayout(null);
        setPreferredSize(new java.awt.Dimension(570,440));
        jPanel1.setLayout(new BoxLayout(jPanel1,BoxLayout.Y_AXIS));
        jPanel1.setBorder(new TitledBorder(""));
        // layOut runs before the children are added; with a null layout the add order only decides
        // which overlapping component paints on top.
        layOut();
        
        JLabel logo=new JLabel();
        logo.setIcon(UpsApp.getLogoIcon(personalization));
        add(logo);
        jPanel1.add(jLabel1);
        jPanel1.add(jLabel2);
        jPanel1.add(jLabel3);
        jPanel1.add(jLabel4);
        jPanel1.add(jLabel5);
        jPanel1.add(jLabel6);
        jPanel1.add(jLabel7);
        jPanel1.add(jLabel8);
        jPanel1.add(jLabel9);
        jPanel1.add(olli);
        add(jPanel1);
        add(jLabel11);
        add(jLabel12);
        add(jLabelv1);
        add(jLabell1);
        add(jLabelcap);
        add(jLabel15);
        add(jLabelv2);
        add(jLabelv3);
        add(jProgressBar1);
        add(jProgressBar3);
        add(jProgressBar4);
        add(jProgressBar12);
        add(jProgressBar13);
        add(jLabel14);
        add(jLabel16);
        add(jLabel165);
        add(jLabel17);
        add(jLabel18);
        add(ovolt);
        add(byfreq);
        add(byvolt);
        add(jLabel20);
        add(jLabel21);
        add(jLabel22);
        add(jLabell2);
        add(jLabell3);
        add(jProgressBar32);
        add(jProgressBar33);
        add(ovolt2);
        add(ovolt3);
        add(byvolt2);
        add(byvolt3);
        
        // Fixed end-of-scale captions beside the bars. They must match the ranges set in layOut:
        // 150 to 280 V, load up to 110, and battery at the default 0 to 100.
        JLabel val=new JLabel("150 V");
        val.setBounds(230, 90, 40, 20);
        add(val);
        val=new JLabel("280 V");
        val.setBounds(530, 90, 40, 20);
        add(val);
        val=new JLabel("0 %");
        val.setBounds(230, 170, 40, 20);
        add(val);
        val=new JLabel("110 %");
        val.setBounds(530, 170, 40, 20);
        add(val);
        val=new JLabel("0 %");
        val.setBounds(230, 250, 40, 20);
        add(val);
        val=new JLabel("100 %");
        val.setBounds(530, 250, 40, 20);
        add(val);
        
        logo.setBounds(10, 350, 180, 90);
    }

    /**
     * Public and rerun on every type or LED-mode change. It reapplies captions, icons, bounds and
     * visibility, so every row whose presence depends on type or ledmode must be set in both
     * branches here.
     */
    public void layOut(){
        
        // Each LED gets its localized caption, a group number and its icon; the numbers form
        // groups of two, three and four LEDs.
        jLabel1.set(loc.getString("upson"),0, upson);
        jLabel2.set(loc.getString("online"),0, online);
        jLabel3.set(loc.getString("onbat"),1, batok);
        jLabel4.set(loc.getString("BatteryLow"),1, batlow);
        jLabel5.set(loc.getString("bypon"),1, bypass);
        jLabel6.set(loc.getString("Overload"),2, overload);
        jLabel7.set(loc.getString("Overtemperature"),2, tempbad);
        jLabel8.set(loc.getString("replace"),2, batbad);
        jLabel9.set(loc.getString("Alarm"),2, warning);
        
        // the line-interactive indicator only applies to GPSER devices
        olli.setVisible(ledmode==GPSERLED);
        // The caption is refreshed even while the label is hidden, so it is correct if the mode
        // later switches to GPSERLED.
        olli.setText(loc.getString("olli"));
        beautifyLed(olli);
                
        jPanel1.setBounds(10,10 , 145, 310);

        jLabel11.setText(loc.getString("involt"));
        jLabel11.setBounds(240, 20, 300, 20);
        jLabel12.setText(loc.getString("Load"));
        jLabel12.setBounds(240, 100, 300, 20);
        jLabelv1.setBounds(180, 55, 50, 20);
        beautifyWhite(jLabelv1);
        jLabell1.setBounds(180, 135, 50, 20);
        beautifyWhite(jLabell1);
        jLabelcap.setBounds(180, 205, 50, 20);
        beautifyWhite(jLabelcap);
        jLabel15.setBounds(180, 226, 50, 20);
        beautifyWhite(jLabel15);
        // setValue runs before the range is set. On the first run the default maximum of 100
        // clamps 230 to 100, and setMinimum then lifts it to 150. On later runs the range is
        // already 150 to 280, and the bar shows 230.
        jProgressBar1.setValue(230);
        jProgressBar1.setMaximum(280);
        jProgressBar1.setMinimum(150);
        jProgressBar1.setBackground(Color.green.darker());
        jProgressBar1.setForeground(Color.green);
        jProgressBar1.setBounds(240, 40, 300, 50);

        // Any type other than MONOMONO splits the 50-pixel input row into three 15-pixel rows at y
        // 40, 55 and 70, with matching labels beside them.
        if(type!=StandardPane2.Type.MONOMONO){
            
            jLabelv1.setBounds(180, 40, 50, 15);
            jLabelv2.setVisible(true);
            jLabelv2.setBounds(180, 55, 50, 15);
            beautifyWhite(jLabelv2);
            jLabelv3.setVisible(true);
            jLabelv3.setBounds(180, 70, 50, 15);
            beautifyWhite(jLabelv3);

            jProgressBar1.setBounds(240, 40, 300, 15);

            jProgressBar12.setValue(230);
            jProgressBar12.setMaximum(280);
            jProgressBar12.setMinimum(150);
            jProgressBar12.setBackground(Color.green.darker());
            jProgressBar12.setForeground(Color.green);
            jProgressBar12.setBounds(240, 55, 300, 15);
            jProgressBar12.setVisible(true);

            jProgressBar13.setValue(230);
            jProgressBar13.setMaximum(280);
            jProgressBar13.setMinimum(150);
            jProgressBar13.setBackground(Color.green.darker());
            jProgressBar13.setForeground(Color.green);
            jProgressBar13.setVisible(true);
            jProgressBar13.setBounds(240, 70, 300, 15);
        }else{
            jLabelv2.setVisible(false);
            jLabelv3.setVisible(false);
            jProgressBar12.setVisible(false);
            jProgressBar13.setVisible(false);
        }
        // A maximum of 110 lets values between 100 and 110 still move the bar, covering the red
        // zone that checkLoadPerCent uses above 100; the minimum stays at the default 0.
        jProgressBar3.setMaximum(110);
        jProgressBar3.setBackground(Color.green.darker());
        jProgressBar3.setForeground(Color.green);
        jProgressBar3.setBounds(240, 120, 300, 50);
        // Only TRITRI gets three load rows; other types keep a single 50-pixel bar.
        if(type==StandardPane2.Type.TRITRI){
            jLabell1.setBounds(180, 120, 50, 15);
            jLabell2.setVisible(true);
            jLabell2.setBounds(180, 135, 50, 15);
            beautifyWhite(jLabell2);
            jLabell3.setVisible(true);
            jLabell3.setBounds(180, 150, 50, 15);
            beautifyWhite(jLabell3);

            jProgressBar3.setBounds(240, 120, 300, 15);

            jProgressBar32.setMaximum(110);
            jProgressBar32.setBackground(Color.green.darker());
            jProgressBar32.setForeground(Color.green);
            jProgressBar32.setVisible(true);
            jProgressBar32.setBounds(240, 135, 300, 15);

            jProgressBar33.setMaximum(110);
            jProgressBar33.setBackground(Color.green.darker());
            jProgressBar33.setForeground(Color.green);
            jProgressBar33.setVisible(true);
            jProgressBar33.setBounds(240, 150, 300, 15);
        }else{
            jLabell2.setVisible(false);
            jLabell3.setVisible(false);
            jProgressBar32.setVisible(false);
            jProgressBar33.setVisible(false);

        }
        // The battery bar keeps JProgressBar's default range of 0 to 100, matching the percentage
        // it receives.
        jProgressBar4.setBounds(240, 200, 300, 50);
        jProgressBar4.setBackground(Color.green.darker());
        jProgressBar4.setForeground(Color.green);
        jLabel14.setText(loc.getString("batcap"));
        jLabel14.setBounds(240, 180, 300, 20);
        jLabel165.setText(loc.getString("Output"));
        jLabel165.setBounds(440, 300, 50, 20);
        jLabel16=new JLabel(loc.getString("Bypass"));
        jLabel16.setBounds(500, 300, 50, 20);
        jLabel17.setText(loc.getString("Frequency"));
        jLabel17.setBounds(350, 310, 70, 30);
        jLabel18.setBounds(430, 320, 50, 20);
        beautifyWhite(jLabel18);
        ovolt.setBounds(430, 340, 50, 20);
        beautifyWhite(ovolt);
        byfreq.setBounds(490, 320, 50, 20);
        beautifyWhite(byfreq);
        byvolt.setBounds(490, 340, 50, 20);
        beautifyWhite(byvolt);


        // Output and bypass voltages split into three 15-pixel rows only for TRITRI, mirroring the
        // load rows.
        if(type==StandardPane2.Type.TRITRI){
            ovolt.setBounds(430, 340, 50, 15);
            ovolt2.setVisible(true);
            ovolt2.setBounds(430, 355, 50, 15);
            beautifyWhite(ovolt2);
            ovolt3.setVisible(true);
            ovolt3.setBounds(430, 370, 50, 15);
            beautifyWhite(ovolt3);

            byvolt.setBounds(490, 340, 50, 15);
            byvolt2.setVisible(true);
            byvolt2.setBounds(490, 355, 50, 15);
            beautifyWhite(byvolt2);
            byvolt3.setVisible(true);
            byvolt3.setBounds(490, 370, 50, 15);
            beautifyWhite(byvolt3);
        }else{
            ovolt2.setVisible(false);
            ovolt3.setVisible(false);
            byvolt2.setVisible(false);
            byvolt3.setVisible(false);
        }

        jLabel20.setText(loc.getString("Voltage"));
        jLabel20.setBounds(350, 340, 70, 20);
        jLabel21.setText(loc.getString("Authonomy"));
        jLabel21.setBounds(190, 300, 120, 20);
        // The charge widget is zeroed whenever layout runs, so a type or mode change clears it
        // until the next reading.
        jLabel22.setAuthonomy(0);
        jLabel22.setBatCap(0);
        jLabel22.setBounds(190, 320, 120, 60);
   }
    
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel165;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;

    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    /**
     * Charge widget fed with both the capacity percentage and the autonomy in seconds.
     */
    private ChargeStatus jLabel22;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JProgressBar jProgressBar12;
    private javax.swing.JProgressBar jProgressBar13;

    private javax.swing.JProgressBar jProgressBar3;
    private javax.swing.JProgressBar jProgressBar32;
    private javax.swing.JProgressBar jProgressBar33;
    private javax.swing.JProgressBar jProgressBar4;
    private javax.swing.JLabel jLabelv1;
    private javax.swing.JLabel jLabelv2;
    private javax.swing.JLabel jLabelv3;
    public javax.swing.JLabel jLabell1;
    private javax.swing.JLabel jLabell2;
    private javax.swing.JLabel jLabell3;
    private javax.swing.JLabel jLabelcap;
    private javax.swing.JLabel seconbatt;
    private javax.swing.JLabel infreq;
    private javax.swing.JLabel incurr;
    private javax.swing.JLabel byfreq;
    private javax.swing.JLabel byvolt;
    private javax.swing.JLabel byvolt2;
    private javax.swing.JLabel byvolt3;
    private javax.swing.JLabel inpow;
    private javax.swing.JLabel olli;

    private LedState jLabel1;
    private LedState jLabel2;
    private LedState jLabel3;
    private LedState jLabel4;
    private LedState jLabel5;
    private LedState jLabel6;
    private LedState jLabel7;
    private LedState jLabel8;
    private LedState jLabel9;
    private javax.swing.JLabel ovolt;
    private javax.swing.JLabel ovolt2;
    private javax.swing.JLabel ovolt3;

    /**
     * The scheme is updated first. Then each direct child and each child of the LED panel is
     * enabled or disabled; the second loop is needed because setEnabled on a container does not
     * cascade to its children.
     */
    public void comok(boolean ok) {
        scheme.comok(ok);
        Component[] c=getComponents();
        for(int i=0;i<c.length;i++)c[i].setEnabled(ok);
        c=jPanel1.getComponents();
        for(int i=0;i<c.length;i++)c[i].setEnabled(ok);
    }

}
