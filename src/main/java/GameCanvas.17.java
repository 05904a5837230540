import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {

    public final byte phase;
    public String[] labels;
    public byte[] colorBuffer;
    private static byte bonusLevel;
    private static byte goldLevel;
    public final byte mapSize;
    public final byte difficulty;
    public final byte keyDownCode;
    public final byte keyUpCode;
    private final String title;
    public static int shakeTimer;
    private final byte earnedExp;
    public static int activeIndex;
    public static Image logoImage;
    private final byte[][] gridOffsets;
    private Image frameImage;
    private Image backdropImage;
    public Player bgmPlayer;
    public Graphics backGraphics;
    public String[] menuItems;
    public static byte gameState3;
    public final byte maxSlots;
    public boolean confirmRequested;
    public final Font font;
    public final int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static Actor player;
    public static int actorCount;
    public static int effectCount;
    public static Actor[] actors = new Actor[30];
    public static Effect[] effects = new Effect[10];
    public static int cameraX;
    public static int cameraY;
    public int tileWidth;
    public static byte[] bagItemIds;
    public static byte[] bagAmounts;
    public static byte[] bagExtras;
    public int textY;
    public static Slot[] skills = new Slot[26];
    public int bgOffsetX;
    public int bgOffsetY;
    public int patternWidth;
    public int patternHeight;
    private int spriteFrames;
    private int clipHeight;
    private int animTick;
    public Image backgroundImage4;

    private void drawPanel(final Graphics graphics, final int x, final int y, final int w, final int h, final boolean framed) {
        // Four nested 1 px outlines, each inset one pixel more, then a fill from inset 5.
        graphics.setColor(0x000000);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(0x858A85);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0x000000);
        graphics.drawRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(0x5A625F);
        graphics.drawRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(0x07413A);
        graphics.fillRect(x + 5, y + 5, w - 9, h - 9);

        if (framed) {
            // corner ornaments
            graphics.drawImage(frameImage, x, y, 0);
            // 24, 36 and 40 equal TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT in MIDP Graphics. The
            // plain corner uses anchor 0, which MIDP treats as TOP|LEFT.
            drawMirrored(graphics, frameImage, x + w, y, 24);
            drawRotated90(graphics, frameImage, x, y + h, 36);
            drawRotated180(graphics, frameImage, x + w, y + h, 40);
        }
    }

    private void drawTitledPanel(final Graphics graphics, final int x, final int y, final int w, final int h, final int variant) {
        graphics.setFont(font);
        drawPanel(graphics, x, y, w, h, true);
        if (backgroundImage4 != null) {
            // The image's bottom edge sits 2 * lineHeight + 15 px above the screen bottom.
            graphics.drawImage(backgroundImage4, 0, screenHeight - 2 * lineHeight - 15 - backgroundImage4.getHeight(), 0);
        }
    }

    private void scrollBackground(final Graphics backGraphics, final int state, final int _case) {
        backGraphics.setColor(0x000000);
        // The clip is reset first so the fills can reach the whole screen.
        backGraphics.setClip(0, 0, screenWidth, screenHeight);

        // Integer division: a 180 px wide screen gets 11 columns, and its last 4 px are never
        // filled.
        for (int i = 0; i < screenWidth / 16; i++) {
            for (int j = 0; j < screenHeight / 16; j++) {
                backGraphics.fillRect(bgOffsetX + i * 16, bgOffsetY + j * 16, patternWidth, patternHeight);
            }
        }

        if (state == 0) {
            // tiles grow until the screen is covered
            for (int i = 0; i < 3; i++) {
                if (bgOffsetX >= 0) {
                    bgOffsetX--;
                }
                if (patternWidth < 16) {
                    patternWidth++;
                }
                if (bgOffsetY >= 0) {
                    bgOffsetY--;
                }
                if (patternHeight < 16) {
                    patternHeight++;
                } else {
                    setLevel(0);
                    shakeTimer = -1;
                    player.setAction(0);
                }
            }
        } else if (state == 1) {
            // tiles shrink to reveal the screen
            for (int i = 0; i < 3; i++) {
                if (bgOffsetX < 8) {
                    bgOffsetX++;
                }
                if (patternWidth > 0) {
                    patternWidth--;
                }
                if (bgOffsetY < 8) {
                    bgOffsetY++;
                }
                if (patternHeight > 0) {
                    patternHeight--;
                }
            }
        }
    }

    private int findFarthestActor() {
        final int[] actorEnemy = new int[actorCount];
        int actorNum = 0;
        int maxDistanceSq = 0;
        int farthestIndex = 0;
        // Index 0 is skipped. actorEnemy is indexed by actor index, with 0 meaning "not a
        // candidate". Types above 20 count except 25 and 27, and the actor at activeIndex is
        // excluded.
        for (int i = 1; i < actorCount; ++i) {
            if (actors[i].type > 20 && actors[i].type != 25 && actors[i].type != 27 && actors[i].alive && isVisible(actors[i]) && i != activeIndex) {
                actorEnemy[i] = i;
                ++actorNum;
            }
        }
        // -1 means no visible candidate. Squared distances avoid a root. Only a strictly larger
        // distance replaces the current pick, so ties keep the lower index.
        if (actorNum == 0) return -1;
        for (int i = 0; i < actorEnemy.length; ++i) {
            if (actorEnemy[i] > 0) {
                final int distanceSq = (player.getBoxX() - actors[actorEnemy[i]].getBoxX()) * (player.getBoxX() - actors[actorEnemy[i]].getBoxX()) + (player.getBoxY() - actors[actorEnemy[i]].getBoxY()) * (player.getBoxY() - actors[actorEnemy[i]].getBoxY());
                if (distanceSq > maxDistanceSq) {
                    maxDistanceSq = distanceSq;
                    farthestIndex = actorEnemy[i];
                }
            }
        }
        return farthestIndex;
    }

    private void drawSplash(final Graphics graphics, final Image image) {
        int slice;
        animTick++;
        spriteFrames = image.getHeight() / 6;
        graphics.setColor(0xFFFFFF);
        // State 101 gets a black backdrop, and any other state gets white.
        if (gameState3 == 101) {
            graphics.setColor(0x000000);
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // draw the image as 6-pixel bands, each showing clipHeight lines
        for (slice = 0; slice < spriteFrames; slice++) {
            // The shift binds looser than the subtraction, so this is (screenWidth - width) / 2,
            // which centres the image. Each band starts 6 px lower than the last and shows only
            // its first clipHeight rows.
            graphics.setClip(screenWidth - image.getWidth() >> 1,
                    (screenHeight - image.getHeight() >> 1) + 6 * slice,
                    screenWidth, clipHeight);
            graphics.drawImage(image, screenWidth - image.getWidth() >> 1, screenHeight - image.getHeight() >> 1, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // clipHeight is set after drawing, so it takes effect on the next frame. Bands open by 1
        // to 3 rows over ticks 11–40 and jump to the full 6 at tick 41. They hold until tick 90,
        // then close one row per 10 ticks until nothing shows after tick 140. At tick 10 and below
        // clipHeight keeps its previous value.
        if (animTick > 140) {
            clipHeight = 0;
        } else if (animTick > 130) {
            clipHeight = 1;
        } else if (animTick > 120) {
            clipHeight = 2;
        } else if (animTick > 110) {
            clipHeight = 3;
        } else if (animTick > 100) {
            clipHeight = 4;
        } else if (animTick > 90) {
            clipHeight = 5;
        } else if (animTick > 60) {
            clipHeight = 6;
        } else if (animTick > 50) {
            clipHeight = 6;
        } else if (animTick > 40) {
            clipHeight = 6;
        } else if (animTick > 30) {
            clipHeight = 3;
        } else if (animTick > 20) {
            clipHeight = 2;
        } else if (animTick > 10) {
            clipHeight = 1;
        }
    }

    public static int bytesToInt(byte[] val) {
        // Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304. val[0] needs no mask because its
        // sign-extended bits are shifted out, so {-1, -1, -1, -1} gives -1. val needs at least
        // four bytes.
        return (val[0] << 24) | ((val[1] & 0xFF) << 16) | ((val[2] & 0xFF) << 8) | (val[3] & 0xFF);
    }

    public void drawMessages(final Graphics g, final String[] msgs, final int x, final int y, final int width, final int height) {
        final int color = g.getColor();
        g.setColor(0xD8D8D8);
        // Text shows only in states 3 and 44. The clip is left set on return, and only the colour
        // is restored. x only places the clip, while lines always start at 5.
        if (gameState3 == 3 || gameState3 == 44) {
            g.setClip(x, y, width, height);
            // When the block's bottom edge would sit above y + 30, the text restarts three
            // quarters of the way down the screen.
            if (textY + lineHeight * msgs.length < 30) {
                textY = screenHeight / 4 * 3;
            }
            for (int i = 0; i < msgs.length; ++i) {
                g.drawString(msgs[i], 5, y + textY + i * lineHeight, 0);
            }
        }
        g.setColor(color);
    }

    public boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Edges are exclusive: (0,0,10,10) and (10,0,5,5) only touch and return false. A zero
        // width or height never intersects.
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 + h1 > y2 && y1 < y2 + h2) {
            return true;
        }
        return false;
    }

    private void handleActorInteraction(final Actor actor) {
        switch (actor.type) {
            case 0:
                // place the player's attack box on the side he faces
                switch (player.direction) {
                    // Direction 3 puts the box left of drawX and direction 4 right of it. The
                    // 58x49 box is used for action 22 when facing 1, action 21 when facing 2 and
                    // action 23 when facing 3 or 4.
                    case 1:
                        if (player.action == 22) {
                            player.hitX = player.drawX - 40;
                            player.hitY = player.getBoxY() - 8;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 13;
                            player.hitY = player.drawY + player.footOffset - 54;
                            player.hitWidth = player.reach + 10;
                            player.hitHeight = 40;
                        }
                        break;
                    case 2:
                        if (player.action == 21) {
                            player.hitX = player.drawX - 33;
                            player.hitY = player.getBoxY() - 20;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 13;
                            player.hitY = GameCanvas.cameraY + player.posY + player.footOffset - 16;
                            player.hitWidth = player.reach + 10;
                            player.hitHeight = 36;
                        }
                        break;
                    case 3:
                        if (player.action == 23) {
                            player.hitX = player.drawX - 23;
                            player.hitY = player.getBoxY() - 15;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 55;
                            player.hitY = GameCanvas.cameraY + player.posY + 5;
                            player.hitWidth = 55;
                            player.hitHeight = 28;
                        }
                        break;
                    case 4:
                        if (player.action == 23) {
                            player.hitX = player.drawX;
                            player.hitY = player.getBoxY() - 15;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX;
                            player.hitY = GameCanvas.cameraY + player.posY + 5;
                            player.hitWidth = 55;
                            player.hitHeight = 28;
                        }
                        break;
                }
                for (int i = 1; i < GameCanvas.actorCount; ++i) {
                    if (actors[i].type > 20 && actors[i].invincibleTimer < 1 && isVisible(actor) && actors[i].hp > 0 && actors[i].alive) {
                        // Type 24 can only be hit while in actions 6–8, because the first two
                        // branches below exclude it and the third requires that range.
                        if (actors[i].action < 6 || (actors[i].type == 28 && actors[i].action >= 15 && actors[i].action <= 17) || (actors[i].type == 24 && actors[i].action >= 6 && actors[i].action <= 8) || (actors[i].type == 27 && actors[i].action >= 12 && actors[i].action <= 14)) {
                            // The player only hits in actions 9–11 or 15 and above. Actions 21–23
                            // use the wide box and skip the reach and facing test. Other actions
                            // also need the target within reach on the facing side. Actions
                            // outside 18–26 leave hitType as it was before updateCombat runs.
                            if (player.action >= 9 && player.action <= 11 || player.action >= 15) {
                                if (player.action >= 21 && player.action <= 23 && actors[i].type != 24 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) {
                                    actors[i].hitType = 13;
                                    updateCombat(actors[i]);
                                } else if (actors[i].type != 24 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight()) && (
                                        (player.direction == 3 && player.drawX + player.reach >= actors[i].drawX) || (player.direction == 4 && player.drawX - player.reach <= actors[i].drawX) ||
                                                (player.direction == 1 && player.posY + player.footOffset >= actors[i].posY + actors[i].footOffset) ||
                                                (player.direction == 2 && player.posY + player.footOffset <= actors[i].posY + actors[i].footOffset))) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    updateCombat(actors[i]);
                                } else if (actors[i].type == 24 && actors[i].action >= 6 && actors[i].action <= 8 && ((player.action >= 21 && player.action <= 23 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) || (intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight()) && (
                                        (player.direction == 3 && player.drawX + player.reach >= actors[i].drawX) || (player.direction == 4 && player.drawX - player.reach <= actors[i].drawX) ||
                                                (player.direction == 1 && player.posY + player.footOffset >= actors[i].posY + actors[i].footOffset) ||
                                                (player.direction == 2 && player.posY + player.footOffset <= actors[i].posY + actors[i].footOffset))))) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    updateCombat(actors[i]);
                                } else if (actors[i].type == 27 && actors[i].invincibleTimer < 1 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    updateCombat(actors[i]);
                                }
                            }
                        }
                    }
                }
                break;
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 29:
                // A strike counts only in actions 6–8 past frame 3. Sideways strikes also need
                // both feet lines within 10 px of each other, while up and down strikes only need
                // the player on the facing side. Nothing lands while player.invincibleTimer is
                // above 0.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 3 && isVisible(actor) && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && ((actor.direction == 4 && actor.drawX - actor.reach <= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) || (actor.direction == 3 && actor.drawX + actor.reach >= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) ||
                        (actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset) ||
                        (actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) && player.invincibleTimer <= 0) {
                    applyMove(actor);
                }
                break;
            case 24:
                // Same test as the types above, but the strike is live only on frames 8–13.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 7 && actor.frame < 14 && isVisible(actor) && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && ((actor.direction == 4 && actor.drawX - actor.reach <= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) || (actor.direction == 3 && actor.drawX + actor.reach >= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) ||
                        (actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset) ||
                        (actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) && player.invincibleTimer <= 0) {
                    applyMove(actor);
                }
                break;
            case 27:
            case 28:
                // Types 27 and 28 hit in action 9 by box overlap alone, with no facing or reach
                // test.
                if (actor.action == 9 && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && player.invincibleTimer <= 0) {
                    applyMove(actor);
                }
                break;
        }
    }

    public void grantExperience(final Actor actor) {
        // Example: expValue 20, enemy level 5 and player level 3 give 40 + 100 + 10 = 150, which
        // becomes 300 when bonusLevel is 1. Enemies above level 8 add 200 instead of 10. A total
        // of 0 or less falls back to randomInt(10).
        int exp = (actor.expValue << 1) + (actor.level - player.level) * 50 + ((actor.level > 8) ? 200 : 10);
        if (exp <= 0) exp = randomInt(10);

        final int expGain = exp * (bonusLevel + 1);
        player.exp += expGain;
        boolean levelUp = tryLevelUp(player.level);
        if (levelUp) {
            final int direction = 1;
            int animIdx = 0;
            // Both sideways directions share animation 17 and are told apart through flipX.
            switch (player.direction) {
                case 1:
                    animIdx = 16;
                    break;
                case 2:
                    animIdx = 15;
                    break;
                case 3:
                    animIdx = 17;
                    player.flipX = 1;
                    break;
                case 4:
                    animIdx = 17;
                    player.flipX = -1;
                    break;
            }
            player.setAction(animIdx);
            setMessage("升级为" + player.level);
        } else {
            setMessage("获得" + expGain + "经验");
        }
    }

    public void addEffect(final Effect effect) {
        boolean replaced = false;
        // Slots nulled below effectCount are refilled first. effectCount only grows here, so live
        // effects must never need more than the 10 array slots.
        for (int i = 0; i < effectCount; ++i) {
            if (effects[i] == null) {
                effects[i] = effect;
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            effects[effectCount] = effect;
            ++effectCount;
        }
    }

    public void spawnEffect(final int type, final Actor actor) {
        int posX = 0, posY;
        switch (skills[2].level) {
            case 2:
            case 3:
                posY = actor.posY;
                break;
            case 6:
            case 7:
                posY = actor.posY;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                posY = actor.posY;
                break;
            default:
                posY = actor.posY;
                break;
        }
        // Types 0–99 spawn at the actor. Types 101 and 108 spawn 20 px left of and 120 px above
        // the player, whatever actor is given. Types 103–107 are offset in tileWidth units. Type
        // 100 and types above 108 spawn nothing.
        if (type >= 0) {
            if (type < 100) {
                addEffect(new Effect(actor.posX, posY, posX, type, actor.facing));
            } else if (type == 101) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, posX, type, actor.facing));
            } else if (type == 102) {
                addEffect(new Effect(actor.posX, actor.posY, posX, type, actor.facing));
            } else if (type == 103) {
                addEffect(new Effect(actor.posX, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 104) {
                addEffect(new Effect(actor.posX + 4 * tileWidth, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 105) {
                addEffect(new Effect(actor.posX - 4 * tileWidth, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 106) {
                addEffect(new Effect(actor.posX - 7 * tileWidth, actor.posY + 3 * tileWidth, posX, type, actor.facing));
            } else if (type == 107) {
                addEffect(new Effect(actor.posX + 7 * tileWidth, actor.posY + 3 * tileWidth, posX, type, actor.facing));
            } else if (type == 108) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, posX, type, actor.facing));
            }
        } else {
            // Negative types are placed in screen x, since cameraX is subtracted. Only -1 and -2
            // spawn, and actors[activeIndex] must exist for the comparison below.
            int xx = 0, yy = 0;
            switch (player.direction) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // screen position on the side of the player facing the target
                    if (player.posX <= actors[activeIndex].posX) {
                        xx = player.getBoxX() - cameraX + 6;
                        yy = player.posY + 24;
                    } else {
                        xx = player.getBoxX() + player.reach - cameraX - 6;
                        yy = player.posY + 24;
                    }
                    break;
            }
            if (type == -1) {
                addEffect(new Effect(xx, yy, posX, type, actor.facing));
            } else if (type == -2) {
                addEffect(new Effect(xx, yy, posX, type, actor.facing));
            }
        }
    }

    // item id 0 stands for gold; other ids go into the first free bag slot
    public static boolean addToBag(byte itemId) {
        // Item id 0 is gold and never takes a bag slot. Example: skill level 19 gives 20 / 10 +
        // 130 = 132 in the message, and 132 * (1 + goldLevel) is added to the player's gold.
        if (itemId == 0) {
            final int gold = (skills[2].level + 1) / 10 + 100 + 30;
            setMessage("获得金币" + gold);
            player.gold += gold * (1 + goldLevel);
            return true;
        }
        boolean success = false;
        for (int i = 0; i < bagItemIds.length; ++i) {
            // An id of 0 marks an empty slot. Names are 1-based, so id 1 reads itemNames[0]. The
            // method returns false, with a message, only when no slot is empty.
            if (bagItemIds[i] == 0) {
                bagItemIds[i] = itemId;
                bagAmounts[i] = 0;
                bagExtras[i] = 0;
                final String sss = "获得" + GameCanvas.itemNames[itemId - 1];
                setMessage(sss);
                success = true;
                break;
            }
        }
        if (!success) {
            setMessage("背包已满");
            return false;
        }
        return true;
    }
}
