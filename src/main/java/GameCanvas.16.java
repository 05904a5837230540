import com.nokia.mid.ui.DirectUtils;
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    public String statusText;
    public String[] menuItems3;
    public byte[] stateBytes;
    public byte[] extraBytes;
    public boolean active;
    private byte menuIndex;
    public final byte firstMode;
    public final byte secondMode;
    public final byte thirdMode;
    public final byte fourthMode;
    public Calendar calendar;
    public int offsetY;
    private Image doorImage;
    private Image altDoorImage;
    public static Image[] iconImages;
    public Image bannerImage;
    public Image[] frameImages;
    public int activeActor;
    public int attackType;
    private Image backBuffer;
    private final String[] labels;
    private final String caption;
    public static int shakeTimer;
    private String message;
    public static int activeIndex;
    private Image overlayImage;
    private long lastTime;
    private Image banner;
    private Image rightImage;
    private Image bodyImage;
    private Image downImage;
    private Image selectorImage;
    public boolean[] switches;
    private Image extraImage;
    private RecordStore recordStore;
    private static int actorTotal;
    public int cursorX;
    public int cursorY;
    public int cursorLayer;
    public byte previousState;
    public static byte gameState3;
    public boolean dirty;
    public final Font font;
    public final int lineHeight;
    public final int charWidth;
    public static ResourceSet resourceSet;
    public static ResourceSet fallbackResources;
    public static int screenWidth;
    public static int screenHeight;
    public Image[] cachedImages;
    public static Actor player;
    public static int actorCount;
    public static Actor[] actors = new Actor[30];
    public static int mapOffsetY;
    public static int mapOffsetX;
    public int tileWidth;
    public int tileHeight2;
    public int actorNo;
    public boolean loading;
    public static int menuCursor;
    public String[] textLines;
    private byte moveFlag;
    public int idleCounter;
    public static byte[] bagItemIds;
    public static byte[] bagAmounts;
    public static byte[] bagExtras;
    public int textY;
    public static Skill[] skills = new Skill[26];
    public String title;
    private byte[] drType;
    public int musicId;
    private boolean alertShown;
    private byte dialogType;
    private byte dialogTimer;
    private String dialogText;
    public boolean finished;
    public byte animCount;
    public int[] animActorIndex;
    public int[] animDeltaY;
    public int[] animDeltaX;
    public int[] animStep2;
    public boolean rainEnabled;
    public boolean musicOn;
    private int scrollX2;
    private int scrollState;
    public int patternHeight;
    public Image popupImage;

    /**
     * Every type takes the default branch. The current state is saved in previousState so the
     * dialog can return to it. The text is shown in state -29 with a timer of 50.
     */
    public void showDialog(String text, int type) {
        dialogType = (byte) type;
        switch (type) {
            default:
                this.setStateTimer(4);
                previousState = gameState3;
                GameCanvas.gameState3 = -29;
                this.dialogText = text;
                dialogTimer = 50;
                return;
        }
    }


    /**
     * A zero item id marks a free slot, and the entry goes into the first one. If every slot is
     * taken, nothing is stored and no error is raised. All three values are cast to byte, so
     * values above 127 wrap to negative.
     */
    public void addEffect(int type, int effectIndex, int index) {
        for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
            if (GameCanvas.bagItemIds[i] == 0) {
                GameCanvas.bagItemIds[i] = (byte) type;
                GameCanvas.bagAmounts[i] = (byte) effectIndex;
                GameCanvas.bagExtras[i] = (byte) index;
                break;
            }
        }
    }


    /**
     * id indexes the actors array directly and is not the sprite number used by findSpriteById.
     * Any non-zero mode shows the sprite.
     */
    private void setSpriteEnabled(int id, int mode) {
        GameCanvas.actors[id].visible = (mode != 0);
    }


    /**
     * The target is stored in the cursor fields and step is stored in cursorLayer. State 107 then
     * performs the move.
     */
    private void startMove(int targetX, int targetY, int step) {
        this.dirty = true;
        this.cursorX = targetX;
        this.cursorY = targetY;
        this.cursorLayer = step;
        GameCanvas.gameState3 = 107;
        this.setStateTimer(4);
    }


    /**
     * The second argument becomes cursorY.
     */
    private void startSelect(int x, int movToX) {
        this.dirty = true;
        this.cursorX = x;
        this.cursorY = movToX;
        GameCanvas.gameState3 = 108;
        this.setStateTimer(4);
    }

    /**
     * Codes 3 and 4 both use pose 2 and differ only in facing; -1 is the mirrored side. Other
     * codes still store the direction but leave facing and pose unchanged.
     */
    private void setSpriteKind(int id, String dirStr) {
        this.findSpriteById(id).direction = (byte) this.directionCode(dirStr);
        switch (this.findSpriteById(id).direction) {
            case 1:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setPose(1);
                break;
            case 2:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setPose(0);
                break;
            case 3:
                this.findSpriteById(id).facing = -1;
                this.findSpriteById(id).setPose(2);
                break;
            case 4:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setPose(2);
                break;
            default:
                break;
        }
    }


    /**
     * A positive mode makes the patrol range start at the current position and extend by the given
     * size. A negative mode makes the range end at the current position. For example, with mode
     * -1, posX 100 and X 30, rangeX is 70 and rangeWidth is 30. Modes 1 and -1 set only the
     * horizontal range, 2 and -2 only the vertical one, and other modes leave both unchanged.
     */
    private void setSpriteMotion(int id, int X, int Y, int DY, int A) {
        GameCanvas.actors[id].moveMode = A;
        if (A == 1) {
            GameCanvas.actors[id].rangeX = GameCanvas.actors[id].posX;
            GameCanvas.actors[id].rangeWidth = X;
        } else if (A == -1) {
            GameCanvas.actors[id].rangeWidth = X;
            GameCanvas.actors[id].rangeX = GameCanvas.actors[id].posX - GameCanvas.actors[id].rangeWidth;
        }
        if (A == 2) {
            GameCanvas.actors[id].rangeY = GameCanvas.actors[id].posY;
            GameCanvas.actors[id].rangeHeight = Y;
        } else if (A == -2) {
            GameCanvas.actors[id].rangeHeight = Y;
            GameCanvas.actors[id].rangeY = GameCanvas.actors[id].posY - GameCanvas.actors[id].rangeHeight;
        }
        GameCanvas.actors[id].moveSpeed = (byte) DY;
    }


    private void startAttack(int actorIndex, int X, int Y, int type) {
        this.attackType = type;
        this.dirty = true;
        activeActor = actorIndex;
        this.cursorX = X;
        this.cursorY = Y;
        GameCanvas.gameState3 = -26;
        this.setStateTimer(4);
    }


    /**
     * animCount is incremented before writing, so after n calls entries 0 to n-1 are filled. The
     * caller must keep animCount within the length of the anim arrays. animCount is a byte, so it
     * cannot go past 127.
     */
    private void queueEffect(int actorIndex, int i, int o, int c) {
        animCount++;
        animActorIndex[animCount - 1] = actorIndex;
        animStep2[animCount - 1] = c;
        animDeltaY[animCount - 1] = i;
        animDeltaX[animCount - 1] = o;
    }


    /**
     * actorTotal keeps a copy of the number of queued entries at the moment the sequence is
     * finished.
     */
    private void finishEffects() {
        actorTotal = animCount;
        this.dirty = true;
        finished = true;
        GameCanvas.gameState3 = -30;
        this.setStateTimer(4);
    }


    /**
     * The map offset is zeroed, then the view is moved by repeated followHero calls of 3 pixels
     * each. The distance rounds up to a multiple of 3. With tileWidth 16 and x = 5, the target is
     * 80 pixels, which takes 27 calls and moves 81.
     */
    public void arrangeSprites(int x, int y) {
        mapOffsetX = 0;
        mapOffsetY = 0;
        player.resetMove();
        for (int i = 0; i < (x * tileWidth); i += 3) {
            followHero(3);
        }
        for (int i = 0; i < (y * tileHeight2); i += 3) {
            followHero(1);
        }
    }


    /**
     * Modes 0 and 1 control rain, and modes 10 and 11 control the music flag; other values change
     * nothing. The rain image is loaded only once and kept in backBuffer.
     */
    private void setWeatherMode(int mode) {
        if (mode == 1) {
            rainEnabled = true;
            if (backBuffer == null) {
                backBuffer = GameCanvas.loadImage("/rain.png");
            }
        } else if (mode == 0) {
            rainEnabled = false;
        }
        if (mode == 10) {
            this.musicOn = false;
        } else if (mode == 11) {
            this.musicOn = true;
        }
    }

    /**
     * actorNo is raised before construction, so the first sprite gets number 1. x and y are tile
     * coordinates, converted to pixels here. Only state 1 makes the sprite visible. The sprite is
     * appended at actorCount in the 30-slot actors array, and nothing here checks that a slot is
     * free.
     */
    public Actor createSprite(int type, int direction, int x, int y, int state, int extra, int depth) {
        actorNo++;
        Actor sprite = new Actor(type, actorNo);
        if (direction == 3) {
            sprite.facing = -1;
        } else {
            sprite.facing = 1;
        }
        sprite.setDirection(direction);
        switch (direction) {
            case 1:
                sprite.facing = 1;
                sprite.setPose(1);
                break;
            case 2:
                sprite.facing = 1;
                sprite.setPose(0);
                break;
            case 3:
                sprite.setPose(2);
                sprite.facing = -1;
                break;
            case 4:
                sprite.facing = 1;
                sprite.setPose(2);
                break;
            default:
                break;
        }
        sprite.posX = x * tileWidth;
        sprite.posY = y * tileHeight2;
        sprite.visible = (state == 1);
        sprite.depth = depth;
        GameCanvas.actors[actorCount] = sprite;
        actorCount++;
        return sprite;
    }


    /**
     * This is the same as createSprite, except that the label is set from text.
     */
    public Actor createSpriteWithText(int type, int direction, int x, int y, int state, String text, int depth) {
        actorNo++;
        Actor sprite = new Actor(type, actorNo);
        sprite.label = text;
        if (direction == 3) {
            sprite.facing = -1;
        } else {
            sprite.facing = 1;
        }
        sprite.setDirection(direction);
        switch (direction) {
            case 1:
                sprite.facing = 1;
                sprite.setPose(1);
                break;
            case 2:
                sprite.facing = 1;
                sprite.setPose(0);
                break;
            case 3:
                sprite.setPose(2);
                sprite.facing = -1;
                break;
            case 4:
                sprite.facing = 1;
                sprite.setPose(2);
                break;
            default:
                break;
        }
        sprite.posX = x * tileWidth;
        sprite.posY = y * tileHeight2;
        sprite.visible = (state == 1);
        sprite.depth = depth;
        GameCanvas.actors[actorCount] = sprite;
        actorCount++;
        return sprite;
    }


    /**
     * This clears menu and index state, loads slot images and enters state 9.
     */
    public void loadMap(String title) {
        this.dirty = true;
        menuCursor = 0;
        this.title = title;
        activeIndex = -1;
        this.musicOn = false;
        this.loading = false;
        this.loadSlotImages();
        GameCanvas.gameState3 = 9;
    }


    public void loadLevelImages() {
        // References to the previous level's images are dropped and System.gc() is requested
        // before any new image is loaded. This lets old and new images avoid sharing the heap.
        this.loading = true;
        this.cachedImages = null;
        this.popupImage = null;
        this.scrollX2 = 0;
        this.scrollState = 0;
        GameCanvas.fallbackResources = null;
        System.gc();
        this.dirty = false;
        this.idleCounter = 0;
        menuCursor = 0;
        player.needsReset = true;
        bannerImage = GameCanvas.loadImage("/jz.png");
        // A negative shakeTimer triggers the loss once. It is reset to 0 first, so the next load
        // does not apply the loss again.
        if (GameCanvas.shakeTimer < 0) {
            // deduct experience and money, then report the loss
            GameCanvas.shakeTimer = 0;
            // The loss is 3 percent of the experience between the previous level and the current
            // one. For example, with expForLevel(level) = 1000 and expForLevel(level - 1) = 600,
            // it is 3 * 400 / 100 = 12. Integer division rounds down. Experience is not clamped
            // here; money is.
            int exp = (3 * (expForLevel(player.level) - expForLevel(player.level - 1))) / 100;
            GameCanvas.player.exp -= exp;
            int money = 100 * GameCanvas.player.level;
            GameCanvas.player.money -= money;
            if (GameCanvas.player.money < 0) {
                GameCanvas.player.money = 0;
            }
            GameCanvas.showMessage(new StringBuffer().append("\u635f\u5931").append(exp).append("\u7ecf\u9a8c\uff0c").append(100 * GameCanvas.player.level).append("\u91d1\u94b1").toString());
        }
        // skills[2].value selects the scene-specific images. Slots a branch skips stay null. For
        // value 1 index 2 is null, and for value 2 indices 0 and 2 are null. Any value not listed
        // keeps the images from the previous level.
        if (GameCanvas.skills[2].value == 0) {
            this.frameImages = new Image[2];
            for (int i = 0; i < this.frameImages.length; ++i) {
                this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
            }
            this.doorImage = GameCanvas.loadImage("/shop.png");
        } else if (GameCanvas.skills[2].value == 1) {
            this.frameImages = new Image[5];
            for (int i = 0; i < this.frameImages.length; ++i) {
                if (i != 2) {
                    this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
                }
            }
            this.doorImage = GameCanvas.loadImage("/shop.png");
        } else if (GameCanvas.skills[2].value == 2) {
            this.frameImages = new Image[7];
            for (int i = 0; i < this.frameImages.length; ++i) {
                if (i != 2 && i != 0) {
                    this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
                }
            }
        } else if (GameCanvas.skills[2].value == 8) {
            this.frameImages = new Image[6];
            for (int i = 0; i < this.frameImages.length; ++i) {
                if (i == 5 || i == 0) {
                    this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
                }
            }
        } else if (GameCanvas.skills[2].value == 9) {
            this.frameImages = new Image[6];
            for (int i = 0; i < this.frameImages.length; ++i) {
                if (i == 5 || i == 0) {
                    this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
                }
            }
        } else if (GameCanvas.skills[2].value == 10) {
            this.frameImages = new Image[6];
            for (int i = 0; i < this.frameImages.length; ++i) {
                if (i == 5) {
                    this.frameImages[i] = GameCanvas.loadImage(new StringBuffer().append("/w").append(i).append(".png").toString());
                }
            }
        } else if (GameCanvas.skills[2].value == 21) {
            if (GameCanvas.skills[0].value == 51) {
                this.doorImage = GameCanvas.loadImage("/snake.png");
            }
            if (GameCanvas.skills[0].value >= 51 && GameCanvas.skills[0].value < 65) {
                this.altDoorImage = GameCanvas.loadImage("/dxx.png");
            }
        } else if (GameCanvas.skills[2].value == 32 || GameCanvas.skills[2].value == 38) {
            this.banner = GameCanvas.loadImage("/hole.png");
        } else if (GameCanvas.skills[2].value == 43) {
            if (GameCanvas.skills[0].value == 38) {
                if (GameCanvas.skills[12].value == 1) {
                    GameCanvas.actors[1].visible = false;
                }
                if (GameCanvas.skills[13].value == 1) {
                    GameCanvas.actors[2].visible = false;
                }
                if (GameCanvas.skills[14].value == 1) {
                    GameCanvas.actors[3].visible = false;
                }
                if (GameCanvas.skills[15].value == 1) {
                    GameCanvas.actors[4].visible = false;
                }
                if (GameCanvas.skills[16].value == 1) {
                    GameCanvas.actors[5].visible = false;
                }
            }
        } else if (GameCanvas.skills[2].value == 49 || GameCanvas.skills[2].value == 46) {
            this.frameImages = new Image[1];
            this.frameImages[0] = GameCanvas.loadImage("/xl.png");
        } else if (GameCanvas.skills[2].value == 50 || GameCanvas.skills[2].value == 55) {
            this.frameImages = new Image[1];
            this.frameImages[0] = GameCanvas.loadImage("/joss.png");
        } else if (GameCanvas.skills[2].value == 36 || GameCanvas.skills[2].value == 40) {
            this.frameImages = new Image[1];
            this.frameImages[0] = GameCanvas.loadImage("/boat.png");
        } else if (GameCanvas.skills[2].value == 51) {
            GameCanvas.iconImages = new Image[3];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage(new StringBuffer().append("/bs").append(i).append(".png").toString());
            }
        } else if (GameCanvas.skills[2].value == 62) {
            GameCanvas.iconImages = new Image[3];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage(new StringBuffer().append("/x").append(i).append(".png").toString());
            }
        } else if (GameCanvas.skills[2].value == 64) {
            GameCanvas.iconImages = new Image[4];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage(new StringBuffer().append("/fhx").append(i).append(".png").toString());
            }
        }
        // These three images are loaded only once and kept across levels. selectorImage, by
        // contrast, is cleared on every load.
        if (this.rightImage == null) {
            this.rightImage = GameCanvas.loadImage("/right.png");
        }
        if (this.bodyImage == null) {
            this.bodyImage = GameCanvas.loadImage("/up.png");
        }
        if (this.downImage == null) {
            this.downImage = GameCanvas.loadImage("/down.png");
        }
        this.selectorImage = null;
        this.patternHeight = 0;
        GameCanvas.skills[8].value = 0;
        GameCanvas.skills[25].value = 0;
        // State 6 is the default after loading. The check below can replace it with text state
        // 114.
        GameCanvas.gameState3 = 6;
        // Music restarts only when the scene type differs from what is already playing.
        if (this.musicId != this.getSceneType()) {
            this.startMusic(this.getSceneType());
        }
        this.alertShown = false;
        this.musicOn = true;
        // This applies only in scene 22 with menuIndex 0 and skills[6].value equal to 1. The first
        // menu text is wrapped to screenWidth - 10 pixels and shown from y = 10.
        if (GameCanvas.skills[2].value == 22 && menuIndex == 0 && GameCanvas.skills[6].value == 1) {
            this.textLines = wrapText(this.menuItems3[menuIndex], screenWidth - 10, this.font, '\n');
            this.textY = 10;
            GameCanvas.gameState3 = 114;
        }
    }

    /**
     * moveFlag 0 draws every line in white. Flags 1 to 4 colour line 0 and lines 3 up to moveFlag
     * + 2: flag 1 colours line 3, and flag 4 colours lines 3 to 6. Each flag has its own colour.
     * Any other flag value draws no lines.
     */
    private void drawTextLines(Graphics g, int x, int y) {
        g.setColor(0xffffff);
        for (int i = 0; i < this.textLines.length; ++i) {
            if (this.moveFlag == 0) {
                g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
            } else if (this.moveFlag == 1) {
                if (i == 0 || (i > 2 && i < 4)) {
                    g.setColor(0, 255, 0);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.moveFlag == 2) {
                if (i == 0 || (i > 2 && i < 5)) {
                    g.setColor(0xe8f608);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.moveFlag == 3) {
                if (i == 0 || (i > 2 && i < 6)) {
                    g.setColor(0x5009f0);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.moveFlag == 4) {
                if (i == 0 || (i > 2 && i < 7)) {
                    g.setColor(0xaa08f6);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            }
        }
    }


    /**
     * scrollState 0 opens the banner by 3 pixels per frame until scrollX2 passes centerX - 30.
     * State 1 then closes it by 4 pixels per frame until it drops below 0, and state 2 stops
     * drawing it. With screenWidth 176, it opens to 60 in 20 frames and closes in 16.
     * loadLevelImages resets both fields, which replays the banner.
     */
    private void drawTitleBanner(Graphics g) {
        int centerX = screenWidth >> 1;
        int y = (2 * screenHeight) / 3;
        // the banner opens outwards, then closes again
        if (this.scrollState == 0) {
            this.scrollX2 += 3;
            if (this.scrollX2 > (centerX - 30)) {
                this.scrollState = 1;
            }
        } else if (this.scrollState == 1) {
            this.scrollX2 -= 4;
            if (this.scrollX2 < 0) {
                this.scrollState = 2;
            }
        }
        if (this.scrollState != 2) {
            // The clip is 14 + 2 * scrollX2 pixels wide and centred. The panel and title are
            // revealed only between the two banner images, and the clip is reset to the full
            // screen afterwards.
            g.setClip((centerX - 7) - this.scrollX2, y, 14 + (this.scrollX2 * 2), 35);
            this.drawPanel(g, (screenWidth >> 1) - this.scrollX2, y + 3, (2 * this.scrollX2) + 2, 29);
            g.drawImage(bannerImage, (centerX - 7) - this.scrollX2, y, 0);
            g.drawImage(bannerImage, centerX + this.scrollX2, y, 0);
            this.drawOutlinedText(g, this.title, (screenWidth - (this.title.length() * this.charWidth)) >> 1, y + 8, 0, 0xffffff);
            g.setClip(0, 0, screenWidth, GameCanvas.screenHeight);
        }
    }


    /**
     * The inner fill is inset by 1 pixel. A lighter band inset a further 2 pixels at the top and
     * bottom is drawn over it, leaving darker strips at the edges.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x6f4514);
        g.drawRect(x, y, width, height);
        g.setColor(0x935613);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0xb37430);
        g.fillRect(x + 1, y + 3, width - 2, height - 6);
    }


    /**
     * The box sits at the bottom edge and is one character wider than the text. When leftAlign is
     * false, it is right-aligned to the screen.
     */
    private void drawLabel(Graphics g, String digits, boolean leftAlign) {
        g.setColor(0x708999);
        int x = 0;
        int y = (screenHeight - this.lineHeight) - 5;
        if (!leftAlign) {
            x = screenWidth - (this.charWidth * (digits.length() + 1));
        }
        this.drawBox(g, x, y, this.charWidth * (digits.length() + 1), this.lineHeight + 5, true);
        g.setColor(0xffffff);
        this.drawOutlinedText(g, digits, x + 5, y + 2, 0, 0xffffff);
    }


    /**
     * Each direction keeps its own tick counter in drType. It is raised before it is tested, so
     * frame 0 shows on ticks 12, 1, 2 and 3, frame 1 on ticks 4 to 7 and frame 2 on ticks 8 to 11.
     * The whole cycle is 12 ticks. The clip is left narrowed, so the caller has to restore it
     * before drawing anything else.
     */
    private void drawAnimatedIcon(Graphics g, int x, int y, int anchor, int direction) {
        drType[direction]++;
        switch (direction) {
            case 0:
                // The clip shows one 12x9 frame of the strip. Drawing the strip 12 or 24 pixels to
                // the left brings the second or third frame into view.
                g.setClip(x, y, 12, 9);
                if (drType[direction] < 4) {
                    g.drawImage(this.selectorImage, x, y, anchor);
                } else if (drType[direction] < 8) {
                    g.drawImage(this.selectorImage, x - 12, y, anchor);
                } else if (drType[direction] < 12) {
                    g.drawImage(this.selectorImage, x - 24, y, anchor);
                } else {
                    g.drawImage(this.selectorImage, x, y, anchor);
                    drType[direction] = 0;
                }
                break;
            case 1:
                g.setClip(x, y, 12, 9);
                if (drType[direction] < 4) {
                    drawMirrored(g, this.selectorImage, x, y, anchor);
                } else if (drType[direction] < 8) {
                    drawMirrored(g, this.selectorImage, x - 12, y, anchor);
                } else if (drType[direction] < 12) {
                    drawMirrored(g, this.selectorImage, x - 24, y, anchor);
                } else {
                    drawMirrored(g, this.selectorImage, x, y, anchor);
                    drType[direction] = 0;
                }
                break;
            case 2:
                // The rotated strip runs vertically, so the clip is 9x12 and the frames are picked
                // by shifting the image up.
                g.setClip(x, y, 9, 12);
                if (drType[direction] < 4) {
                    drawRotated270(g, this.selectorImage, x, y, anchor);
                } else if (drType[direction] < 8) {
                    drawRotated270(g, this.selectorImage, x, y - 12, anchor);
                } else if (drType[direction] < 12) {
                    drawRotated270(g, this.selectorImage, x, y - 24, anchor);
                } else {
                    drawRotated270(g, this.selectorImage, x, y, anchor);
                    drType[direction] = 0;
                }
                break;
            case 3:
                g.setClip(x, y, 9, 12);
                if (drType[direction] < 4) {
                    drawRotated90(g, this.selectorImage, x, y, anchor);
                } else if (drType[direction] < 8) {
                    drawRotated90(g, this.selectorImage, x, y - 12, anchor);
                } else if (drType[direction] < 12) {
                    drawRotated90(g, this.selectorImage, x, y - 24, anchor);
                } else {
                    drawRotated90(g, this.selectorImage, x, y, anchor);
                    drType[direction] = 0;
                }
                break;
            default:
                break;
        }
    }

    // 8192 is DirectGraphics.FLIP_HORIZONTAL
    public static void drawMirrored(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, 8192);
    }


    private void drawRotated180(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, 180);
    }


    /**
     * In DirectGraphics, 90, 180 and 270 are the rotation constants in degrees.
     */
    private void drawRotated90(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, 90);
    }


    private void drawRotated270(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, 270);
    }


    /**
     * A tab layout is drawn only for widths 176 and 240. Any other width gets only the background
     * fill. The selected tab's text is drawn in a different colour.
     */
    private void drawTabBar(Graphics g, int select) {
        g.setColor(0x225c29);
        g.fillRect(0, 0, screenWidth, GameCanvas.screenHeight);
        int tabWidth = 35;
        int gap = 1;
        String[] str = {"\u5c5e\u6027", "\u88c5\u5907", "\u9053\u5177", "\u4efb\u52a1", "\u7cfb\u7edf"};
        if (screenWidth == 176) {
            g.setColor(0x3faa4b);
            g.drawLine(0, 0, screenWidth, 0);
            g.drawLine(0, 5 + this.lineHeight, screenWidth, 5 + this.lineHeight);
            g.setColor(0x317e3a);
            g.fillRect(0, 2, screenWidth, 2 + this.lineHeight);
            for (int i = 0; i < 5; i++) {
                // At width 176, tab i starts at 36 * i - 1, so the fifth tab starts at 143.
                this.drawBox(g, -1 + (i * (tabWidth + gap)), 2, tabWidth, this.lineHeight + 1, false);
                if (select != i) {
                    g.setColor(0xffffff);
                    g.drawString(str[i], i * (tabWidth + gap), 3, 0);
                } else {
                    g.setColor(0xfcc01d);
                    g.drawString(str[i], i * (tabWidth + gap), 3, 0);
                }
            }
            return;
        } else if (screenWidth == 240) {
            int tabWidth1 = 42;
            int gap0 = 5;
            g.setColor(0x3faa4b);
            g.drawLine(0, 4, screenWidth, 4);
            g.drawLine(0, 40, screenWidth, 40);
            g.setColor(0x317e3a);
            g.fillRect(0, 5, screenWidth, 5 + 29);
            for (int i = 0; i < 5; i++) {
                // At width 240, tab i starts at 5 + 47 * i and is 45 pixels wide, so the last tab
                // ends at 238.
                this.drawBox(g, gap0 + (i * (tabWidth1 + gap0)), 9, tabWidth1 + 3, this.lineHeight + 7, false);
                if (select != i) {
                    g.setColor(0xffffff);
                    g.drawString(str[i], gap0 + 4 + (i * (tabWidth1 + gap0)), 9 + 5, 0);
                } else {
                    g.setColor(0xfcc01d);
                    g.drawString(str[i], gap0 + 4 + (i * (tabWidth1 + gap0)), 9 + 5, 0);
                }
            }
            return;
        }

    }

}
