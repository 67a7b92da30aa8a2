/*
 * Draws a diagram of a UPS from values pushed into it. Each setter stores a formatted string or a
 * flag and requests a repaint, and paintComponent redraws everything from those fields every time.
 * Part colours go through c(), which turns a part grey when it is inactive or comok is false.
 * ledmode picks one of two layouts, and type decides how many phases the voltage and load texts
 * show.
 */
package com.galberio.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

/** Single-line scheme of the UPS: input, rectifier, battery, inverter, bypass
 *  and output, coloured by the states and labelled with the values it is given.
 *  The power path is green, the battery's yellow when it feeds the load, an
 *  alarm red, and what carries no power grey. With the GPSER LEDs the UPS is
 *  line-interactive: the input feeds the output and the inverter sits aside.
 */
public class SchemePane extends javax.swing.JPanel {

    static final Color ON = new Color(0, 170, 0);
    /**
     * Besides the battery path, BAT also colours the bypass line while bypBad is set.
     */
    static final Color BAT = new Color(230, 160, 0);
    static final Color ALARM = Color.red;
    static final Color OFF = Color.gray;

    ResourceBundle loc = ResourceBundle.getBundle("i18n/ManagerBundle");
    /**
     * Single phase in and out until setType says otherwise.
     */
    StandardPane2.Type type = StandardPane2.Type.MONOMONO;
    /**
     * Only compared with StandardPane.GPSERLED; any other value, including the initial 0, gives
     * the double-conversion drawing.
     */
    int ledmode;

    String id, prtk, serial;
    String charge, minutes, temperature, va, power;
    /**
     * Values are held as ready text with their unit, e.g. upsBatteryVoltage(27.3f) stores "27.3
     * V".
     */
    String batVoltage, inFrequency, outFrequency, bypFrequency;
    /**
     * One slot per phase; single-phase views show only slot 0.
     */
    String[] inVoltage = new String[3];
    String[] load = new String[3];
    String[] outVoltage = new String[3];
    String[] bypVoltage = new String[3];
    boolean lowBat, onBattery, upsOn, bypBad, batBad;
    /**
     * Starts true so a new panel draws in colour; resetView leaves it unchanged.
     */
    boolean comok = true;

    public SchemePane() {
        setPreferredSize(new java.awt.Dimension(570, 330));
        // Fills every text field with "???", so paintComponent never hands drawString a null
        // before the first values arrive.
        resetView();
    }

    public void setLedMode(int ledmode) { this.ledmode = ledmode; repaint(); }
    public void setType(StandardPane2.Type type) { this.type = type; repaint(); }
    public void setId(String id) { this.id = id; repaint(); }
    public void setPrtk(String prtk) { this.prtk = prtk; repaint(); }
    public void setSerial(String serial) { this.serial = serial; repaint(); }

    /**
     * Integers get a space and a unit appended: upsEstimatedChargeRem(85) shows "85 %".
     */
    public void upsEstimatedChargeRem(int x) { charge = x + " %"; repaint(); }
    public void upsEstimatedMinutesRemaining(int min) { minutes = min + " min"; repaint(); }
    public void batteryTemperature(int x) { temperature = x + " \u00b0C"; repaint(); }
    public void upsOutputVA(int x) { va = x + " VA"; repaint(); }
    public void upsOutputPower(int x) { power = x + " W"; repaint(); }
    public void upsBatteryVoltage(float x) { batVoltage = x + " V"; repaint(); }
    /**
     * Float.toString formatting: 50f shows as "50.0 Hz", not "50 Hz".
     */
    public void upsInputFrequency(float x) { inFrequency = x + " Hz"; repaint(); }
    public void upsOutputFrequency(float x) { outFrequency = x + " Hz"; repaint(); }
    public void bypassFrequency(float x) { bypFrequency = x + " Hz"; repaint(); }

    public void upsInputVoltage(int x, int x2, int x3) { phases(inVoltage, x, x2, x3, " V"); }
    public void upsOutputPercentLoad(int x, int x2, int x3) { phases(load, x, x2, x3, " %"); }
    public void upsOutputVoltage(int x, int x2, int x3) { phases(outVoltage, x, x2, x3, " V"); }
    public void bypassVoltage(int x, int x2, int x3) { phases(bypVoltage, x, x2, x3, " V"); }

    public void lowBat(boolean b) { lowBat = b; repaint(); }
    public void onBattery(boolean b) { onBattery = b; repaint(); }
    public void upsOn(boolean b) { upsOn = b; repaint(); }
    public void bypBad(boolean b) { bypBad = b; repaint(); }
    public void batBad(boolean b) { batBad = b; repaint(); }
    public void comok(boolean ok) { comok = ok; repaint(); }

    public void resetView() {
        id = prtk = serial = "???";
        charge = minutes = temperature = va = power = "???";
        batVoltage = inFrequency = outFrequency = bypFrequency = "???";
        for (int i = 0; i < 3; i++)
            inVoltage[i] = load[i] = outVoltage[i] = bypVoltage[i] = "???";
        // comok is not reset, so a cleared view of a UPS that does not answer stays grey.
        lowBat = onBattery = upsOn = bypBad = batBad = false;
        repaint();
    }

    private void phases(String[] v, int x, int x2, int x3, String unit) {
        v[0] = x + unit;
        v[1] = x2 + unit;
        v[2] = x3 + unit;
        repaint();
    }

    /** The phases shown: three on a three-phase side, else the first. */
    private String join(String[] v, boolean three) {
        // With three false only phase 1 is shown: "230 V" rather than "230 V / 231 V / 229 V".
        return three ? v[0] + " / " + v[1] + " / " + v[2] : v[0];
    }

    /** The colour of a part: grey when it carries nothing or the UPS does not answer. */
    private Color c(boolean active, Color color) {
        // E.g. c(upsOn, ON) is green only while the UPS is on and answering; c(true, color) goes
        // grey only when communication is lost.
        return comok && active ? color : OFF;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // MONOMONO is single phase on both sides; every other type shows three input phases, and
        // only TRITRI also shows three output phases.
        boolean threeIn = type != StandardPane2.Type.MONOMONO;
        boolean threeOut = type == StandardPane2.Type.TRITRI;

        g.setColor(Color.black);
        g.setFont(getFont().deriveFont(Font.BOLD, 13f));
        g.drawString(id, 10, 20);
        g.setFont(getFont().deriveFont(Font.PLAIN, 11f));
        g.drawString(prtk + "   " + serial, 10, 36);

        // The output segment is green when upsOn or bypBad is true.
        Color output = c(upsOn || bypBad, ON);
        // Checked in order: red if batBad, else yellow if lowBat, else green; c still greys it
        // when comok is false.
        Color battery = c(true, batBad ? ALARM : lowBat ? BAT : ON);
        // The 3-pixel stroke holds for every line and box outline drawn below, converters
        // included.
        g.setStroke(new BasicStroke(3));

        // bypass: from the input node over the UPS to the output node
        g.setColor(c(bypBad, BAT));
        // Rises from the input node at x 60, runs along y 70 and drops to the output node at x
        // 440, the points where the node dots are drawn later.
        g.drawPolyline(new int[]{60, 60, 440, 440}, new int[]{150, 70, 70, 150}, 4);

        if (ledmode != StandardPane.GPSERLED) {
            // double conversion: rectifier, DC bus with the battery, inverter
            g.setColor(c(!onBattery, ON));
            g.drawLine(20, 150, 120, 150);
            converter(g, 120, 130, true);
            g.drawLine(180, 150, 240, 150);
            // The drop from the DC bus to the battery stays coloured either way: yellow while the
            // battery feeds, green otherwise.
            g.setColor(c(true, onBattery ? BAT : ON));
            g.drawLine(240, 150, 240, 210);
            g.setColor(c(upsOn, onBattery ? BAT : ON));
            g.drawLine(240, 150, 300, 150);
            // This colour also holds for the inverter box and the line to the output node after
            // it.
            g.setColor(c(upsOn, ON));
            converter(g, 300, 130, false);
            g.drawLine(360, 150, 440, 150);
            g.setColor(battery);
            battery(g, 215, 210);
        } else {
            // line-interactive: the input feeds the output, the inverter charges from it or feeds it
            g.setColor(c(!onBattery, ON));
            // The input line runs straight to x 310, where the tap down to the inverter leaves it.
            g.drawLine(20, 150, 310, 150);
            g.setColor(c(upsOn, onBattery ? BAT : ON));
            g.drawLine(310, 150, 440, 150);
            g.setColor(c(true, onBattery ? BAT : ON));
            g.drawLine(310, 150, 310, 190);
            // Joins the battery's right edge, 215 + 50 = 265, to the converter at x 280, at y 223,
            // the middle of the 26-pixel battery body drawn from y 210.
            g.drawLine(265, 223, 280, 223);
            converter(g, 280, 190, false);
            g.setColor(battery);
            battery(g, 215, 210);
        }
        // The node dots are drawn after the lines so they sit on top of the junctions.
        g.setColor(c(!onBattery, ON));
        g.fillOval(56, 146, 9, 9);
        g.setColor(output);
        g.drawLine(440, 150, 550, 150);
        g.fillOval(436, 146, 9, 9);

        // Text goes grey with lost communication, matching the lines.
        g.setColor(comok ? Color.black : OFF);
        g.setFont(getFont().deriveFont(Font.PLAIN, 11f));
        // Bypass voltage shows three phases only for TRITRI, the same rule as the output values.
        g.drawString(loc.getString("Bypass") + "   " + loc.getString("bypvolt") + ": " + join(bypVoltage, threeOut)
                + "   " + loc.getString("bypfreq") + ": " + bypFrequency, 75, 62);
        lines(g, 10, 180, loc.getString("involt"), join(inVoltage, threeIn),
                loc.getString("infreq"), inFrequency);
        // Starts at y 260, below the battery body that ends at y 236; the four lines fall at 260,
        // 275, 290 and 305.
        lines(g, 200, 260, loc.getString("batvolt") + ": " + batVoltage,
                loc.getString("batcap") + ": " + charge,
                loc.getString("Authonomy") + ": " + minutes,
                temperature);
        lines(g, 360, 180, loc.getString("Output"),
                loc.getString("outvolt") + ": " + join(outVoltage, threeOut),
                loc.getString("outfreq") + ": " + outFrequency,
                loc.getString("Load") + ": " + join(load, threeOut),
                va + "   " + power);
    }

    /** A 60x40 converter box; a rectifier has AC (~) in, DC (=) out, an inverter the reverse. */
    private void converter(Graphics2D g, int x, int y, boolean rectifier) {
        // The diagonal runs from lower left to upper right; the input symbol sits top left and the
        // output symbol bottom right.
        g.drawRect(x, y, 60, 40);
        g.drawLine(x, y + 40, x + 60, y);
        // This changes the font of g itself, which is why paintComponent sets the 11-point font
        // again before it draws its text.
        g.setFont(getFont().deriveFont(Font.BOLD, 14f));
        g.drawString(rectifier ? "~" : "=", x + 6, y + 16);
        g.drawString(rectifier ? "=" : "~", x + 44, y + 36);
    }

    private void battery(Graphics2D g, int x, int y) {
        // A 50x26 body with a 4x10 terminal centred on its right side, from y+8 to y+18.
        g.fillRect(x, y, 50, 26);
        g.fillRect(x + 50, y + 8, 4, 10);
    }

    private void lines(Graphics2D g, int x, int y, String... text) {
        // One string per line, 15 pixels apart, the first with its baseline at y.
        for (int i = 0; i < text.length; i++)
            g.drawString(text[i], x, y + 15 * i);
    }
}
