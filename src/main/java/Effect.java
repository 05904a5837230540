import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short-lived thing on the map, in world pixels (x, y = top-left).
 *
 * Types 0..99: an item dropped by an enemy (item id, 0 = gold), picked up by the player into the bag.
 * Types 101..108: a boss spell (101 from type 27, 102 from type 28, 103..108 from type 29) that
 * damages the player; 101 and 108 fall from 120 px above the player.
 * Types -1, -2: the player's skill, flying to the locked target actors[activeIndex].
 */
public class Effect {

    public int x;
    public int y;
    public int type;
    public int facing;
    /** Index in GameCanvas.actors of the actor it belongs to; below 0 for the player's skills. */
    public int owner;
    public boolean expired;
    /** Drawing layer: 0 or more under the actors, below 0 over them. */
    public int layer;
    public int timer;
    public int life;
    public int width;
    public int height;
    public Image image;

    /** c is not used (the callers pass 0). */
    public Effect(int x, int y, int c, int type, int facing) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.facing = facing;
        String path;
        if (type >= 0 && type < 100) {
            owner = 0;
            layer = 0;
            life = 300;
            width = height = 16;
            path = "/" + type + ".png";
        } else {
            layer = -1;
            if (type < 0) {
                owner = -1;
                life = 40;
                width = height = 24;
            } else {
                owner = casterIndex(type == 101 ? 27 : type == 102 ? 28 : 29);
                life = 20;
                width = height = 64;
            }
            path = "/ef" + (type < 0 ? -type : type) + ".png";
        }
        if (type != 0) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static int casterIndex(int actorType) {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i] != null && GameCanvas.actors[i].type == actorType) {
                return i;
            }
        }
        return 0;
    }

    public void hit(Actor a) {
        if (expired) {
            return;
        }
        int sx = x + GameCanvas.cameraX;
        int sy = y + GameCanvas.cameraY;
        if (sx >= a.getBoxX() + a.getBoxWidth() || sx + width <= a.getBoxX()
                || sy >= a.getBoxY() + a.getBoxHeight() || sy + height <= a.getBoxY()) {
            return;
        }
        if (type >= 0 && type < 100) {
            if (GameCanvas.addToBag((byte) type)) {
                expired = true;
            }
        } else if (owner >= 0) {
            GameCanvas.hitPlayer(GameCanvas.actors[owner]);
            expired = true;
        } else {
            a.hitType = 11;
            GameCanvas.hitEnemy(a);
            expired = true;
        }
    }

    public void update() {
        timer++;
        if (type == 101 || type == 108) {
            y += 6;
        } else if (type < 0) {
            Actor t = GameCanvas.activeIndex > 0 ? GameCanvas.actors[GameCanvas.activeIndex] : null;
            if (t == null) {
                x += facing * 8;
            } else {
                int tx = t.posX + t.boxX + (t.boxWidth >> 1) - (width >> 1);
                int ty = t.posY + t.boxY + (t.boxHeight >> 1) - (height >> 1);
                x += tx > x ? Math.min(8, tx - x) : -Math.min(8, x - tx);
                y += ty > y ? Math.min(8, ty - y) : -Math.min(8, y - ty);
            }
        }
        if (timer >= life) {
            expired = true;
        }
    }

    public void draw(Graphics g, int cameraX, int cameraY) {
        if (image != null) {
            g.drawImage(image, x + cameraX, y + cameraY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(type >= 0 && type < 100 ? 0xFFD700 : type < 0 ? 0x40C0FF : 0xFF8000);
            g.fillRect(x + cameraX, y + cameraY, width, height);
        }
    }
}
