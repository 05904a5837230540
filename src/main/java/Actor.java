import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map actor: the player (type 0), NPCs and objects (types below 20) and enemies (types above 20).
 *
 * Position: posX/posY are world pixels (top-left of the frame). Screen position = world position
 * + camera (GameCanvas.cameraX/cameraY, which stay at or below 0). screenX/screenY (top-left),
 * drawX/drawY (horizontal centre, top) and tileX/tileY (world top-left, the corner checkZone and
 * arrangeSprites count tiles from; a save stores tileX / tileWidth) are derived from posX/posY and
 * kept in step by update(), draw() and the move methods.
 *
 * Animation: every action is one row of the sheet with FRAMES pictures of WIDTH x HEIGHT; the
 * frame counter runs 0..TICKS-1, each picture is shown HOLD ticks. When the counter passes the
 * last tick the action starts again and actionDone is set.
 */
public class Actor {

    private static final int WIDTH = 24;
    private static final int HEIGHT = 32;
    private static final int FRAMES = 4;
    private static final int HOLD = 6;
    private static final int TICKS = FRAMES * HOLD;

    public int type;
    public int id;
    public int actorType;
    public int state;

    // animation
    public Image sheet;
    public int action;
    public int frame;
    public boolean actionDone;
    /** 1 up, 2 down, 3 left, 4 right. */
    public byte direction;
    /** -1 mirrored (left), 1 as drawn (right). */
    public int facing = 1;
    public int flipX;

    // position and size
    public int posX;
    public int posY;
    public int screenX;
    public int screenY;
    public int drawX;
    public int drawY;
    public int tileX;
    public int tileY;
    public int width = WIDTH;
    public int height = HEIGHT;
    public int boxX = 4;
    public int boxY = 16;
    public int boxWidth = 16;
    public int boxHeight = 16;
    public int footOffset = HEIGHT;
    public int reach = 16;

    // the player's current attack box (screen), written by GameCanvas
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    public int hitType;

    // flags
    public boolean visible = true;
    public boolean hidden;
    public boolean hitThisFrame;
    public boolean actedThisFrame;
    public boolean arrived;
    /** Set by GameCanvas.hitPlayer when the hero is struck; updateEnemy then pauses the striker. */
    public boolean struck;
    public boolean needsReset;
    /** Set by GameCanvas.flashActor: the next draw is skipped, so the actor blinks. */
    public boolean blink;

    // combat
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int attack;
    public int defense;
    public int damage;
    public int invincibleTimer;
    public int attackBoost;
    public int speed;
    public int dropId;

    // scripted behaviour
    public int eventId;
    public String scriptName;
    public int patrolMode;
    public int rangeX;
    public int rangeY;
    public int rangeWidth;
    public int rangeHeight;
    public int mode;
    public int phase = 1;
    public int step;
    public int counter;
    public int timer;
    public int timerInit;
    public int cycle;
    public int loopCount = 1;
    public int range = 5;
    public int alerted;

    // the player's progress
    public int level = 1;
    public int exp;
    public int nextExp;
    public int gold;
    public int skillsLearned;
    public int skillPoints;
    public int statPoints;
    public int freePoints;
    public int strengthPoints;
    public int dexterityPoints;
    public int vitalityPoints;
    public int wisdomPoints;
    public int luckPoints;
    public int baseAttack;
    public int baseDefense;
    public int statusEffect;
    public int statusTimer;
    public int luck;
    public int stamina;
    public int weapon;
    public int armor;
    public int accessory;
    public byte gender;

    public Actor(int type, int id) {
        this.type = type;
        this.id = id;
        try {
            sheet = Image.createImage(type == 0 ? "/man.png" : "/a" + type + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        hp = maxHp = 100;
        attack = 7;
        defense = 2;
        dropId = -1;
        if (type == 0) {
            mp = maxMp = 50;
        } else if (type > 20) {
            // Enemies: kind 21 is level 1, each kind above it one level stronger. Odd kinds may
            // drop gold (item 0), even kinds a gem (item 26).
            level = type - 20;
            hp = maxHp = 20 * level;
            attack = 5 + 2 * level;
            defense = level - 1;
            dropId = type % 2 == 1 ? 0 : 26;
        }
        setDefaultAction();
    }

    /** Start action n from its first frame. */
    public void setAction(int n) {
        action = n;
        frame = 0;
        actionDone = false;
    }

    public void setDirection(int dir) {
        direction = (byte) dir;
    }

    /**
     * Used by the player's step (moveTo): the movement code (canMoveSprite, followHero, move)
     * takes the player's direction code reversed, 1 moving +y and 3 moving +x.
     */
    public void reverseDirection(byte dir) {
        switch (dir) {
            case 1: direction = 2; break;
            case 2: direction = 1; break;
            case 3: direction = 4; break;
            case 4: direction = 3; break;
        }
    }

    /** Idle, facing down. */
    public void setDefaultAction() {
        direction = 2;
        facing = 1;
        setAction(0);
    }

    public void update() {
        frame++;
        if (frame >= TICKS) {
            frame = 0;
            actionDone = true;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        sync();
    }

    private void sync() {
        screenX = posX + GameCanvas.cameraX;
        screenY = posY + GameCanvas.cameraY;
        drawX = screenX + (width >> 1);
        drawY = screenY;
        tileX = posX;
        tileY = posY;
    }

    public void draw(Graphics g, int cameraX, int cameraY) {
        if (blink) {
            blink = false;
            return;
        }
        int x = posX + cameraX;
        int y = posY + cameraY;
        if (sheet == null) {
            g.setColor(type == 0 ? 0x3060FF : type > 20 ? 0xE02020 : 0x20C040);
            g.fillRect(x, y, width, height);
            return;
        }
        // transform 2 = Sprite.TRANS_MIRROR, 0 = TRANS_NONE
        int cols = sheet.getWidth() / WIDTH;
        int rows = sheet.getHeight() / HEIGHT;
        g.drawRegion(sheet, (frame / HOLD) % cols * WIDTH, action % rows * HEIGHT, WIDTH, HEIGHT,
                facing < 0 ? 2 : 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the world position while the camera scrolls by the same step (screen position stays).
     * Direction codes as the player's movement code uses them: 1 +y, 2 -y, 3 +x, 4 -x.
     */
    public void move(int dir, int step) {
        switch (dir) {
            case 1: posY += step; break;
            case 2: posY -= step; break;
            case 3: posX += step; break;
            case 4: posX -= step; break;
        }
        sync();
    }

    /**
     * Moves without scrolling: stepX px for 3/4, stepY px for 1/2, keeping the screen position
     * inside (left, top, right, bottom).
     */
    public void moveWithin(int dir, int left, int top, int right, int bottom, int stepX, int stepY) {
        sync();
        switch (dir) {
            case 1:
                if (screenY + height + stepY <= bottom) posY += stepY;
                break;
            case 2:
                if (screenY - stepY >= top) posY -= stepY;
                break;
            case 3:
                if (screenX + width + stepX <= right) posX += stepX;
                break;
            case 4:
                if (screenX - stepX >= left) posX -= stepX;
                break;
        }
        sync();
    }

    /** Back to the map origin, before GameCanvas walks the player and camera into place. */
    public void resetMove() {
        posX = 0;
        posY = 0;
        sync();
    }

    /** Whether the world point (x, y) lies in the body box. */
    public boolean contains(int x, int y) {
        return x >= posX + boxX && x < posX + boxX + boxWidth && y >= posY + boxY && y < posY + boxY + boxHeight;
    }

    // body box, screen coordinates
    public int getBoxX() {
        return posX + GameCanvas.cameraX + boxX;
    }

    public int getBoxY() {
        return posY + GameCanvas.cameraY + boxY;
    }

    public int getBoxWidth() {
        return boxWidth;
    }

    public int getBoxHeight() {
        return boxHeight;
    }

    // strike box: the body box moved one box length the way the actor faces, screen coordinates
    public int getAttackX() {
        if (direction == 3) return getBoxX() - boxWidth;
        if (direction == 4) return getBoxX() + boxWidth;
        return getBoxX();
    }

    public int getAttackY() {
        if (direction == 1) return getBoxY() - boxHeight;
        if (direction == 2) return getBoxY() + boxHeight;
        return getBoxY();
    }

    public int getAttackWidth() {
        return boxWidth;
    }

    public int getAttackHeight() {
        return boxHeight;
    }
}
