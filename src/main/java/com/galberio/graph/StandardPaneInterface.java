/*
 * Declares the setters through which communication state, identity strings, status flags and
 * measured values reach a view of one UPS. Each call carries one value, except the input voltage,
 * output voltage, load and bypass setters, which take three ints at once. Battery voltage and the
 * three frequencies come as floats, and remaining minutes and charge as ints.
 */
package com.galberio.graph;

/**
 * The view of one UPS's identity, state and measures, as the protocols fill it.
 */
public interface StandardPaneInterface {
    public void comok(boolean ok);
    public void setPrtk(String prtk);
    public void setId(String id);
    public void setSerial(String serial);
    public void upsOn(boolean on);
    public void onLine(boolean b);
    public void onBattery(boolean b);
    public void batteryLow(boolean b);
    public void onBypass(boolean onB);
    public void overload(boolean b);
    public void overTemperature(boolean b);
    public void replaceBattery(boolean b);
    public void alarm(boolean b);
    public void lineInteractive(boolean b);
    public void upsInputVoltage(int x, int x2, int x3);
    public void upsOutputVoltage(int x, int x2, int x3);
    public void upsOutputPercentLoad(int x, int x2, int x3);
    public void bypassVoltage(int x, int x2, int x3);
    public void upsBatteryVoltage(float x);
    public void upsOutputFrequency(float freq);
    public void upsInputFrequency(float freq);
    public void bypassFrequency(float freq);
    public void upsEstimatedMinutesRemaining(int min);
    public void upsEstimatedChargeRem(int x);
}
