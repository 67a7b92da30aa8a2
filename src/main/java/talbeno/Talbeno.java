/*
 * Holds one card's host and status details plus its attached UPS, with shared status codes and
 * icons.
 */
package talbeno;

import java.io.Serializable;

import javax.swing.ImageIcon;

/* 
 * Talbeno.java
 *
 * Data about a talbeno ethernet card
 * and the UPS connected to it.
 */
public class Talbeno implements Serializable {

    /**
     * Status codes; int fields default to 0, which equals UNKNOWN.
     */
    public static final int GREEN = 2;
    public static final int RED = 1;
    public static final int UNKNOWN = 0;
    /**
     * Loaded once, relative to the talbeno package, and shared; static fields are not serialized.
     */
    public static ImageIcon green = new ImageIcon(Talbeno.class.getResource("image/check.png"));
    public static ImageIcon red = new ImageIcon(Talbeno.class.getResource("image/delete.png"));
    public static ImageIcon unk = new ImageIcon(Talbeno.class.getResource("image/unknown.png"));
    String host, version, mac, downloadStatus;
    int alive, download;
    boolean performUpgrade;
    String ups;
    /**
     * Every new instance starts with these defaults.
     */
    String privateComm = "private";
    String publicComm = "public";
}
