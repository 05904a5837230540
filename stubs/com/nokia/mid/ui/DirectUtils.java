/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves. Only what
 * the game calls is here, drawn for real through MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
