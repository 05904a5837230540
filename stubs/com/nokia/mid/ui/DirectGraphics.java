/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves. Draws
 * images flipped or rotated through MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    /** Nokia rotations are counter-clockwise, MIDP's Sprite.TRANS_ROT* are clockwise. */
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws img at x, y with anchor after the given manipulation (one of the constants above). */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
        case FLIP_HORIZONTAL:
            transform = Sprite.TRANS_MIRROR;
            break;
        case ROTATE_90:
            transform = Sprite.TRANS_ROT270;
            break;
        case ROTATE_180:
            transform = Sprite.TRANS_ROT180;
            break;
        case ROTATE_270:
            transform = Sprite.TRANS_ROT90;
            break;
        default:
            transform = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
