/*
 * A Swing panel that shows one sensor reading. setSensor picks a sensor kind from an integer code
 * and calls setType to show the matching child widgets. It then passes the decoded values to those
 * widgets and sets a titled border with the sensor number or a comm-lost note. Alarm flags come
 * from an array stored earlier by setAlarms, so setAlarms must be called first with at least three
 * entries.
 */
package com.galberio.sunvision.guifx;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Disegna all'interno del proprio bordo un elemento in base
 * al tipo di sensore e ai valori ricevuti
 */
public class SingleSensorPane extends JPanel {
    /**
     * Alarm flags by position: entry 0 drives the thermometer, 1 the first LED and 2 the humidity
     * widget, and any nonzero value means alarm. The field stays null until setAlarms is called.
     */
    int[] alarms;
    public LightLed lightLed1;
    public LightLed lightLed2;
    public HumiditySensor humiditySensor1;
    public TempSensor tempSensor1;
    private IrraggSensor irraggSensor1;

    /**
     * All five widgets start hidden, so nothing shows until setSensor or setType picks a kind.
     */
    public SingleSensorPane() {
        initComponents();
        lightLed1.setVisible(false);
        lightLed2.setVisible(false);
        humiditySensor1.setVisible(false);
        tempSensor1.setVisible(false);
        irraggSensor1.setVisible(false);
    }

    /**
     * If the i18n/ManagerBundle bundle or the key is missing, the exception is swallowed and the
     * key itself is returned as the text.
     */
    private String getLocalizedText(String text){
        String localizedTxt=text;
        try {
            localizedTxt=ResourceBundle.getBundle("i18n/ManagerBundle").getString(text);
        } catch (Exception e) {
            // fall back to the untranslated key
        }
        return localizedTxt;
    }
    public enum Type {HUMIDITY, TEMPERATURE, IRRAGGIAMENTO,DIGITALIO};

    /**
     * Type codes are 0 temperature, 1 humidity, 2 digital I/O and 4 irradiation. Any other code,
     * including 3, hides every widget, shows an N/A title and returns before the temperature
     * update.
     */
    public void setSensor(int type, int index, boolean commlost, int type_code, float value)  {
        // The alarm entries are read before the type is checked. A null array or one with fewer
        // than three entries throws here, even for an unknown type.
        tempSensor1.setAlarm(alarms[0]!=0);
        lightLed1.setAlarm(alarms[1]!=0);
        humiditySensor1.setAlarm(alarms[2]!=0);
        switch (type) {
            case 0:
                setType(Type.TEMPERATURE);
            break;
            case 1:
                setType(Type.HUMIDITY);
                humiditySensor1.setValue(type_code);
            break;
            case 2:
                setType(Type.DIGITALIO);
                // Any bit above bit 0 marks the output closed, and the last argument is 1 for
                // closed and 3 for open. For example, type_code 2 gives output closed and input
                // open, and 1 gives output open and input closed.
                if(type_code>>1!=0){
                   lightLed2.set(getLocalizedText("Output"), getLocalizedText("closed"),1);
                }
                else{
                   lightLed2.set(getLocalizedText("Output"), getLocalizedText("open"),3);
                }
                if(type_code%2!=0){
                    lightLed1.set(getLocalizedText("Input"), getLocalizedText("closed"),1);
                }
                else{
                   lightLed1.set(getLocalizedText("Input"), getLocalizedText("open"),3);
                }
            break;

            case 4:
                setType(Type.IRRAGGIAMENTO);
                // The raw code is scaled by 5, so type_code 40 shows as 200.
                irraggSensor1.setValue(type_code*5);
            break;
            default:
                lightLed1.setVisible(false);
                lightLed2.setVisible(false);
                humiditySensor1.setVisible(false);
                tempSensor1.setVisible(false);
                irraggSensor1.setVisible(false);
                setBorder(BorderFactory.createTitledBorder(getLocalizedText("sensor")+" "+"N/A"));
                return;
        }
        // Comm lost hides the widgets that setType just showed. The index is shown 1-based, so
        // index 0 appears as sensor 1.
        if(commlost){
            lightLed1.setVisible(false);
            lightLed2.setVisible(false);
            humiditySensor1.setVisible(false);
            tempSensor1.setVisible(false);
            irraggSensor1.setVisible(false);
            setBorder(BorderFactory.createTitledBorder(getLocalizedText("sensor")+" "+(index+1)+" - Comm lost"));
        }
        else{
            setBorder(BorderFactory.createTitledBorder(getLocalizedText("sensor")+" "+(index+1)));
        }
        // This runs for every known type, even when comm lost has hidden the thermometer.
        tempSensor1.setValue(value);
    }

    /**
     * Each case sets all five visibility flags, so widgets from the previous kind never linger,
     * and the thermometer is visible in every kind.
     */
    public void setType(Type type) {
        switch(type){
            case HUMIDITY:
                lightLed1.setVisible(false);
                lightLed2.setVisible(false);
                humiditySensor1.setVisible(true);
                tempSensor1.setVisible(true);
                irraggSensor1.setVisible(false);
                break;
            case TEMPERATURE:
                lightLed1.setVisible(false);
                lightLed2.setVisible(false);
                humiditySensor1.setVisible(false);
                tempSensor1.setVisible(true);
                irraggSensor1.setVisible(false);
                 break;
            case DIGITALIO:
                lightLed1.setVisible(true);
                lightLed2.setVisible(true);
                humiditySensor1.setVisible(false);
                tempSensor1.setVisible(true);
                irraggSensor1.setVisible(false);
                 break;
            case IRRAGGIAMENTO:
                lightLed1.setVisible(false);
                lightLed2.setVisible(false);
                humiditySensor1.setVisible(false);
                tempSensor1.setVisible(true);
                irraggSensor1.setVisible(true);
            break;


        }
    }
    /**
     * The given array itself is kept, so changes the caller makes later take effect at the next
     * setSensor.
     */
    public void setAlarms(int[] alarms){
        this.alarms=alarms;
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lightLed1 = new LightLed();
        lightLed2 = new LightLed();
        humiditySensor1 = new HumiditySensor();
        tempSensor1 = new TempSensor();
        irraggSensor1 = new IrraggSensor();

        // This placeholder title is replaced by the first setSensor call.
        setBorder(BorderFactory.createTitledBorder("Sensor 1"));
        setLayout(new AbsoluteLayout());

        lightLed1.setText("lightLed1");
        add(lightLed1, new AbsoluteConstraints(490, 30, 120, 60));

        lightLed2.setText("lightLed2");
        add(lightLed2, new AbsoluteConstraints(620, 30, 120, 60));
        // The humidity and irradiation widgets share the position (250,10), and setType never
        // shows both at once. A -1 size means the widget's preferred size.
        add(humiditySensor1, new AbsoluteConstraints(250, 10, -1, -1));
        add(tempSensor1, new AbsoluteConstraints(10, 10, -1, -1));
        add(irraggSensor1, new AbsoluteConstraints(250, 10, -1, 100));
    }// </editor-fold>//GEN-END:initComponents

}
