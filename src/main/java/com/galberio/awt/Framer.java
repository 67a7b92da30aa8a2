package com.galberio.awt;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

/**
 * Placing of windows on the screen, and hit tests of painted areas.
 */
public class Framer {

    /** Sizes the window and puts it in the middle of the screen. */
    public static void center(Window w, int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        w.setSize(width, height);
        w.setLocation((screen.width - width) / 2, (screen.height - height) / 2);
    }

    /** True when the mouse event falls inside the rectangle x, y, w, h. */
    public static boolean inside(MouseEvent e, int x, int y, int w, int h) {
        return e.getX() >= x && e.getX() < x + w && e.getY() >= y && e.getY() < y + h;
    }

    /** Sizes the window and places it as the n-th of windows side by side, in rows as wide as the screen. */
    public static void affianca(Window w, int width, int height, int n) {
        int perRow = Math.max(1, Toolkit.getDefaultToolkit().getScreenSize().width / width);
        w.setSize(width, height);
        w.setLocation((n % perRow) * width, (n / perRow) * height);
    }
}
