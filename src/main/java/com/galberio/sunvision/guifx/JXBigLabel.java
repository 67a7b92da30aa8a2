package com.galberio.sunvision.guifx;

import java.awt.Color;
import java.awt.Font;

import org.jdesktop.swingx.JXLabel;

/**
 * The big reading of a sensor, in white bold type over the sensor's wall.
 */
public class JXBigLabel extends JXLabel
{

    public JXBigLabel()
    {
        super();
        setFont(new Font(Font.DIALOG, Font.BOLD, 25));
        setForeground(Color.WHITE);
    }
}
