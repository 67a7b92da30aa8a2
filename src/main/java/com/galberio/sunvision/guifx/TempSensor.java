/*
 * A thermometer widget. The constructor builds a thermometer outline, a tube from y 0 to 90 with a
 * round bulb at the bottom, and hands it to a ShapeGauge whose maximum is 75. setValue writes the
 * reading with a degree Celsius suffix to a big label and passes it to the gauge, and setAlarm
 * switches the gauge paint between red and gray. paintComponent draws a gradient band behind the
 * child components.
 */
package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class TempSensor extends JComponent {
    public TempSensor() {
        initComponents();
        //thermometer shape
        GeneralPath termometerShape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // The tube has a rounded top from (15,10) through (10,0) to (5,10) and straight sides down
        // to y 90, closed back at (15,10).
        termometerShape.moveTo(15, 10);
        termometerShape.quadTo(15, 0, 10, 0);
        termometerShape.quadTo(5, 0, 5, 10);
        termometerShape.lineTo(5, 90);
        termometerShape.lineTo(15, 90);
        termometerShape.lineTo(15, 10);
        // This separate subpath draws the bulb as four cubic curves around the centre (10,90),
        // spanning x 0 to 20 and y 80 to 100.
        termometerShape.moveTo(10, 80);
        termometerShape.curveTo(3, 80, 0, 83, 0, 90);
        termometerShape.curveTo(0, 97, 3, 100, 10, 100);
        termometerShape.curveTo(17, 100, 20, 97, 20, 90);
        termometerShape.curveTo(20, 83, 13, 80, 10, 80);
        shapeGauge1.setShape(termometerShape);
        shapeGauge1.setOrientation(ShapeGauge.Bottom.DOWN);
        shapeGauge1.setPaint(Color.GRAY);
        shapeGauge1.setFX(false, false, true);
        shapeGauge1.setMaximum(75);
    }
    @Override protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //draw the background wall
        g.setPaint(new GradientPaint(0, 0, Color.BLACK, 0, getHeight(), Color.WHITE));
        // The band covers the middle half of the height: for a component 100 high it runs from y
        // 25 to 75 with corner arcs of 20. The gradient spans the full height, so only its middle
        // shades appear.
        g.fillRoundRect(0, (this.getHeight()/4), getWidth(), (getHeight()/2), 20, 20);
    }

    public void setValue(float value){
        jXBigLabel1.setText(value+"\u00b0C");
        // The cast truncates toward zero, so 23.9 reaches the gauge as 23 while the label shows
        // 23.9°C.
        shapeGauge1.setValue((int)value);
    }
    /**
     * Each call replaces the paint set by the constructor or by an earlier call.
     */
    public void setAlarm(boolean alarm){
        if(alarm){
            shapeGauge1.setPaint(Color.RED);
        }
        else{
           shapeGauge1.setPaint(Color.GRAY);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        shapeGauge1 = new ShapeGauge();
        jXBigLabel1 = new JXBigLabel();

        setLayout(new AbsoluteLayout());

        GroupLayout shapeGauge1Layout = new GroupLayout(shapeGauge1);
        shapeGauge1.setLayout(shapeGauge1Layout);
        shapeGauge1Layout.setHorizontalGroup(
            shapeGauge1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        shapeGauge1Layout.setVerticalGroup(
            shapeGauge1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        add(shapeGauge1, new AbsoluteConstraints(40, 0, 100, 100));

        // Alignment 11 is SwingConstants.TRAILING.
        jXBigLabel1.setHorizontalAlignment(11);
        jXBigLabel1.setText("jXBigLabel1");
        add(jXBigLabel1, new AbsoluteConstraints(100, 30, 100, 40));
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JXBigLabel jXBigLabel1;
    private ShapeGauge shapeGauge1;
    // End of variables declaration//GEN-END:variables

}
