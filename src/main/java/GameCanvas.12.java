import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public final byte difficulty2;
    public final byte difficulty;
    public Image[] frameImages;
    public static int screenWidth;
    public static int screenHeight;
    public static int cameraX;
    public static int cameraY;
    public int tileWidth;
    public int tileHeight2;
    public static Slot[] skills = new Slot[26];

    // Draws the fixed overlay images whose layout depends on the state of slot 2.
    private void drawScene(Graphics g) {
        // Resets the clip to the full screen so a narrower clip left by earlier drawing cannot cut
        // off these overlays.
        g.setClip(0, 0, screenWidth, screenHeight);
        // skills[2] must be non-null here. States without a case draw nothing, and each case fixes
        // its own image set and tile positions.
        switch (skills[2].state) {
            case 0: {
                // Position is camera offset plus tile index times tile size plus a 2-pixel inset.
                // For example, with tileWidth 16 and cameraX 0, column 20 gives x = 322. Anchor 0
                // is handled as TOP|LEFT.
                g.drawImage(frameImages[0], cameraX + tileWidth * 20 + 2, cameraY + tileHeight2 * 4 + 2, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 26 + 2, cameraY + tileHeight2 * 4 + 2, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 0 + 2, cameraY + tileHeight2 * 23 + 2, 0);
                g.drawImage(frameImages[1], cameraX + tileWidth * 35 + 2, cameraY + tileHeight2 * 4 + 2, 0);
                g.drawImage(frameImages[1], cameraX + tileWidth * 39 + 2, cameraY + tileHeight2 * 26 + 2, 0);

                break;
            }
            case 1: {
                g.drawImage(frameImages[0], cameraX + tileWidth * 1 + 2, cameraY + tileHeight2 * 8 + 2, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 22 + 2, cameraY + tileHeight2 * 26 + 2, 0);
                g.drawImage(frameImages[1], cameraX + tileWidth * 10 + 2, cameraY + tileHeight2 * 8 + 2, 0);
                g.drawImage(frameImages[3], cameraX + tileWidth * 23 + 2, cameraY + tileHeight2 * 17 + 2, 0);
                g.drawImage(frameImages[3], cameraX + tileWidth * 42 + 2, cameraY + tileHeight2 * 19 + 2, 0);
                g.drawImage(frameImages[3], cameraX + tileWidth * 4 + 2, cameraY + tileHeight2 * 1 + 2, 0);
                g.drawImage(frameImages[4], cameraX + tileWidth * 28 + 2, cameraY + tileHeight2 * 2 + 2, 0);

                break;
            }
            case 2: {
                // These frameImages[6] draws add no 2-pixel inset on y, so the image's top sits
                // exactly on the tile row edge.
                g.drawImage(frameImages[6], cameraX + tileWidth * 18 + 2, cameraY + tileHeight2 * 26, 0);
                g.drawImage(frameImages[6], cameraX + tileWidth * 22 + 2, cameraY + tileHeight2 * 26, 0);
                g.drawImage(frameImages[6], cameraX + tileWidth * 26 + 2, cameraY + tileHeight2 * 26, 0);
                g.drawImage(frameImages[6], cameraX + tileWidth * 30 + 2, cameraY + tileHeight2 * 26, 0);
                g.drawImage(frameImages[6], cameraX + tileWidth * 22 + 2, cameraY + tileHeight2 * 22, 0);
                g.drawImage(frameImages[6], cameraX + tileWidth * 26 + 2, cameraY + tileHeight2 * 22, 0);
                g.drawImage(frameImages[1], cameraX + tileWidth * 2 + 2, cameraY + tileHeight2 * 27 + 2, 0);
                g.drawImage(frameImages[3], cameraX + tileWidth * 4 + 2, cameraY + tileHeight2 * 22 + 2, 0);
                g.drawImage(frameImages[4], cameraX + tileWidth * 21 + 2, cameraY + tileHeight2 * 21 + 2, 0);
                g.drawImage(frameImages[4], cameraX + tileWidth * 17 + 2, cameraY + tileHeight2 * 24 + 2, 0);
                g.drawImage(frameImages[4], cameraX + tileWidth * 25 + 2, cameraY + tileHeight2 * 24 + 2, 0);
                // Uses frameImages[6], so the array needs at least seven entries whenever this
                // state is drawn.
                g.drawImage(this.frameImages[5], cameraX + this.tileWidth * 38 + 2, cameraY + this.tileHeight2 * 10 + 2, 0);

                break;
            }
            case 8: {
                g.drawImage(frameImages[0], cameraX + tileWidth * 1 + 2, cameraY + tileHeight2 * 14 + 2, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 11 + 2, cameraY + tileHeight2 * 14 + 2, 0);
                g.drawImage(frameImages[5], cameraX + tileWidth * 5 + 2, cameraY + tileHeight2 * 42 + 2, 0);

                break;
            }
            case 9: {
                g.drawImage(frameImages[0], cameraX + tileWidth * 2 + 2, cameraY + tileHeight2 * 6 + 2, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 15 + 2, cameraY + tileHeight2 * 16 + 2, 0);
                g.drawImage(frameImages[5], cameraX + tileWidth * 12 + 2, cameraY + tileHeight2 * 3 + 2, 0);

                break;
            }
            case 10: {
                g.drawImage(frameImages[5], cameraX + tileWidth * 5 + 2, cameraY + tileHeight2 * 33 + 2, 0);

                break;
            }
            case 46: {
                // For states 46 and 49 the x inset is 8 pixels and there is no y inset, unlike the
                // 2-pixel inset used above.
                g.drawImage(frameImages[0], cameraX + tileWidth * 9 + 8, cameraY + tileHeight2 * 10, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 18 + 8, cameraY + tileHeight2 * 10, 0);

                break;
            }
            case 49: {
                g.drawImage(frameImages[0], cameraX + tileWidth * 6 + 8, cameraY + tileHeight2 * 27, 0);
                g.drawImage(frameImages[0], cameraX + tileWidth * 11 + 8, cameraY + tileHeight2 * 27, 0);


                break;
            }

        }
    }
}
