import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a picture strip for the story screens. With scroll on, the strip moves left by the given
 * speed every call and wraps around, so it pans endlessly.
 */
public class DialogBox {
    /** Pan offset in thousandths of a pixel. */
    private int offset;

    public DialogBox() {
    }

    /**
     * Draws the region (sx, sy, sw, sh) of img at x, y with anchor. scroll turns the panning on;
     * speed is pixels per call as a decimal string ("0.5"), kept in thousandths (no floats).
     */
    public void draw(Graphics g, Image img, boolean scroll, String speed, int sx, int sy, int sw, int sh,
            int x, int y, int anchor) {
        if (!scroll) {
            g.drawRegion(img, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, anchor);
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0)
            x -= sw / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= sw;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= sh / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= sh;
        int shift = offset / 1000;
        g.drawRegion(img, sx + shift, sy, sw - shift, sh, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        if (shift > 0)
            g.drawRegion(img, sx, sy, shift, sh, Sprite.TRANS_NONE, x + sw - shift, y, Graphics.TOP | Graphics.LEFT);
        offset = (offset + thousandths(speed)) % (sw * 1000);
    }

    /** "0.5" -> 500, "2" -> 2000, "1.25" -> 1250. */
    private static int thousandths(String s) {
        int dot = s.indexOf('.');
        if (dot < 0)
            return Integer.parseInt(s) * 1000;
        String fraction = (s.substring(dot + 1) + "000").substring(0, 3);
        int whole = dot == 0 ? 0 : Integer.parseInt(s.substring(0, dot));
        return whole * 1000 + Integer.parseInt(fraction);
    }
}
