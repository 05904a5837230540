import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds the map, the actor and effect tables, the camera and the quest text state. The
 * tables and the camera are static, so every instance shares them.
 */
public class GameCanvas extends Canvas implements Runnable {
    public String statusText;
    public byte[] buffer;
    public boolean isActive;
    public final byte primaryCode;
    public final byte secondaryCode;
    private byte[] rawData;
    public int gold;
    public int chapter;
    public int level;
    public int attack;
    public int bonusKind;
    public String[] confirmLines;
    public int posY;
    private final String defaultStoryText;
    public Image backBuffer2;
    public Image backBuffer3;
    public String captionText;
    public String[] textLines;
    public byte lastKey;
    public static byte gameState3;
    public final Font font;
    public static GameData fallbackResources;
    public static int screenWidth;
    public static int screenHeight;
    public Image largeImage;
    public byte[][] foreTiles;
    public byte[][] backTiles;
    public Image cursorImage;
    public static Actor player;
    public static int actorCount;
    public static int effectCount;
    /**
     * Fixed capacity of 30 actors. Only the first actorCount slots are scanned or cleared.
     */
    public static Actor[] actors = new Actor[30];
    public static Effect[] effects = new Effect[10];
    /**
     * Camera offsets stay at or below zero, from 0 down to the screen size minus the map size,
     * give or take one scroll step.
     */
    public static int cameraX;
    public static int cameraY;
    public int mapCols;
    public int mapRows;
    public int tileWidth;
    public int tileHeight2;
    public int collidedOwner;
    public int blockIndex;
    private boolean blocked;
    private boolean attacked;
    public String mapName;
    public int idleCounter;
    private int lineSpacing;
    private byte menuMode;
    private byte messageTimer;
    private String messageText;

    /**
     * Checks whether the actor can take its next step. It returns false when blocked and leaves
     * blockIndex, blocked, attacked and collidedOwner set to explain why.
     */
    public boolean canMoveSprite(Actor actor) {
        // blockIndex stays -1 only when the map-edge test fails, because every later probe first
        // sets it to 0.
        blockIndex = -1;
        blocked = false;
        attacked = false;
        int i = actor.x + actor.boxX;
        int j = actor.y + actor.boxY;
        int k = actor.x;
        int l = actor.y;
        // Both the hitbox corner (i, j) and the origin (k, l) are pushed one step ahead. Type 0
        // steps 4 px and other actors 2 px, with opposite signs for the same direction value.
        switch (actor.direction) {
            case 1: // '\001'
                j += actor.type == 0 ? 4 : -2;
                l += actor.type == 0 ? 4 : -2;
                break;

            case 2: // '\002'
                j += actor.type == 0 ? -4 : 2;
                l += actor.type == 0 ? -4 : 2;
                break;

            case 3: // '\003'
                i += actor.type == 0 ? 4 : -2;
                k += actor.type == 0 ? 4 : -2;
                break;

            case 4: // '\004'
                i += actor.type == 0 ? -4 : 2;
                k += actor.type == 0 ? -4 : 2;
                break;
        }
        
        // The player is kept 4 px from the left, may reach y 0, and ignores its width on the
        // right. Other actors need a 10 px margin and set blocked; the player's edge failure does
        // not set it.
        if (actor.type == 0) {
            if (k < 4 || l < 0 || k >= mapCols * tileWidth || l + actor.height >= mapRows * tileHeight2) {
                return false;
            }
        } else if (k < 10 || l < 10 || k + actor.width >= mapCols * tileWidth || l + actor.height >= mapRows * tileHeight2) {
            blocked = true;
            return false;
        }

        // probe the hitbox edges, corners and centre against the tile map
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth / 2) / tileWidth, j / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth / 2) / tileWidth, (j + actor.boxHeight) / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(i / tileWidth, (j + actor.boxHeight / 2) / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth) / tileWidth, (j + actor.boxHeight / 2) / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(i / tileWidth, j / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth) / tileWidth, j / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth) / tileWidth, (j + actor.boxHeight) / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(i / tileWidth, (j + actor.boxHeight) / tileHeight2)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((i + actor.boxWidth / 2) / tileWidth, (j + actor.boxHeight / 2) / tileHeight2)) {
            blocked = true;
            return false;
        }

        // Actors that are off screen, inactive, of type 20 or higher, or the mover itself by id
        // never block.
        boolean flag = true;
        for (int l1 = 0; l1 < actorCount; l1++) {
            if (!isVisible(actors[l1]) || actors[l1].type >= 20 || !actors[l1].active) {
                continue;
            }
            int tileDx = Math.abs(actors[l1].x - actor.x) / tileWidth;
            int tileDy = Math.abs(actors[l1].y - actor.y) / tileHeight2;
            if (actors[l1].id == actor.id) {
                continue;
            }

            // Only the four corners and the centre of the mover's hitbox are tested against other
            // actors, not the edge midpoints.
            if (actors[l1].contains(i, j)) {
                flag = false;
            } else if (actors[l1].contains(i + actor.boxWidth, j)) {
                flag = false;
            } else if (actors[l1].contains(i, j + actor.boxHeight)) {
                flag = false;
            } else if (actors[l1].contains(i + actor.boxWidth, j + actor.boxHeight)) {
                flag = false;
            } else if (actors[l1].contains(i + actor.boxWidth / 2, j + actor.boxHeight / 2)) {
                flag = false;
            }
            
            // The first overlapping actor decides the result. Later actors are not examined.
            if (!flag) {
                // When the player hits an actor with an event, that actor's id is recorded. When
                // another actor hits the player, attacked is set and the mover's own id is
                // recorded. Every other contact, including the player hitting an actor with
                // eventId 0 or less, counts as plain blocking.
                if (actor.type == 0 && actors[l1].eventId > 0) {
                    collidedOwner = actors[l1].id;
                } else if (actor.type != 0 && actors[l1].type == 0) {
                    attacked = true;
                    collidedOwner = actor.id;
                } else {
                    blocked = true;
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Shifts world and screen coordinates together by i px, so the two stay in step. A null or
     * inactive actor is ignored. Direction 1 lowers y, 2 raises it, 3 lowers x and 4 raises x.
     */
    private void moveSpriteBack(Actor actor, int i) {
        if (actor == null || !actor.active) {
            return;
        }
        
        switch (actor.direction) {
            case 1: // '\001'
                actor.screenY -= i;
                actor.y -= i;
                break;

            case 2: // '\002'
                actor.screenY += i;
                actor.y += i;
                break;

            case 3: // '\003'
                actor.screenX -= i;
                actor.x -= i;
                break;

            case 4: // '\004'
                actor.screenX += i;
                actor.x += i;
                break;
        }
    }

    /**
     * Tiles are indexed [column][row]. A cell is walkable only inside the map, with a foreground
     * value above 0 and a background value of 0 or more.
     */
    public boolean isTileFree(int i, int j) {
        return i >= 0 && i < mapCols && j >= 0 && j < mapRows && foreTiles[i][j] > 0 && backTiles[i][j] >= 0;
    }

    /**
     * Uses the camera magnitude because the offsets are never positive. The left margin is twice
     * the width and the right margin one width. Example: cameraX -100, width 16, screenWidth 176
     * means x must lie strictly between 68 and 292.
     */
    public boolean isVisible(Actor a) {
        if (a == null || a.hidden || !a.active) {
            return false;
        }
        
        if (a.x + 2 * a.width > Math.abs(cameraX) && a.y + a.height > Math.abs(cameraY) && a.x - a.width < Math.abs(cameraX) + screenWidth && a.y < Math.abs(cameraY) + screenHeight) {     
            return true;
        } else { 
            return false; 
        }
    }
    
    /**
     * Measures from the hero's screen centre. Scrolling only starts once the hero has reached the
     * screen centre in the direction of travel. An unknown direction always counts as beyond the
     * centre.
     */
    public boolean isHeroBeyondCenter(int dir) {
        int pivotX = ((player.screenX + player.width / 2));
        int pivotY = ((player.screenY + player.height / 2));
        int screenCenterX = (screenWidth>>1);
        int screenCenterY = (screenHeight>>1);
        if (dir == 3) {
            if (pivotX < screenCenterX) return false;
        } else if (dir == 4) {
            if (pivotX > screenCenterX) return false;
        } else if (dir == 1) {
            if (pivotY < screenCenterY) return false;
        } else if (dir == 2) {
            if (pivotY > screenCenterY) return false;
        }
        
        return true;
    }

    /**
     * Returns false without moving once the camera sits at the map edge for that direction. The
     * limit is tested before the step, so the camera can pass the edge by up to step - 1 px.
     * Example: screenHeight 208 with 20 rows of 16 px gives a limit of -112, and -111 scrolled by
     * 3 ends at -114. An unknown direction returns true without moving.
     */
    public boolean scrollCamera(int dir, int step) {
        switch (dir) {		
			case 1: 
				if (cameraY <= screenHeight - mapRows * tileHeight2) return false;
                cameraY -= step;
				return true;


			case 2:
				if (cameraY >= 0) return false; 
                cameraY += step;
				return true;

			case 3: 
				if (cameraX <= screenWidth - mapCols * tileWidth) return false;
                cameraX -= step;
				return true;

			case 4: 
				if (cameraX >= 0) return false;
                cameraX += step;
				return true;
		}
		return true;
    }

    /**
     * While the camera scrolls, the hero moves with player.move instead of the screen-bounded
     * move. Both the scroll and the move use 3 px.
     */
    private void followHero(int dir) {
        if (isHeroBeyondCenter(dir)) {
            if (scrollCamera(dir, 3)) {
                player.move(dir, 3);
            } else {
                player.moveWithin(dir, 0, 0, screenWidth, screenHeight, 3, 3);
            }
        } else {
            player.moveWithin(dir, 0, 0, screenWidth, screenHeight, 3, 3);
        }
    }
    
    /**
     * Passing true also drops the player. Otherwise the player survives the map change.
     */
    public void reset(boolean flag) {
        if (flag) {
            player = null;
        }

        // The counts are zeroed only after these loops, which need them as bounds.
        for (int i = 0; i < actorCount; i++) {
            actors[i] = null;
        }

        for (int j = 0; j < effectCount; j++) {
            effects[j] = null;
        }

        actorCount = 0;
        effectCount = 0;
        mapName = null;
        largeImage = null;
        cursorImage = null;
        backBuffer2 = null;
        backBuffer3 = null;
        releaseImages();
        collectGarbage();
        backTiles = null;
        foreTiles = null;
        fallbackResources = null;
        // Runs after every map, image and tile reference has been released, so those objects can
        // be collected.
        System.gc();
        idleCounter = 0;
    }
    
    /**
     * The switch has only a default branch, so every mode follows the same path. The current
     * gameState3 is saved in lastKey before it is overwritten with -28.
     */
    public void openMenu(String s, int i) {
        menuMode = (byte) i;
        switch(i) {
            default:
                setStateTimer(4);
                lastKey = gameState3;
                gameState3 = -28;
                messageText = s;
                // The message lasts for 50 ticks of messageTimer.
                messageTimer = 50;
                return;
        }
    }

    /**
     * Starts quest i, and gold stores the quest number. Each case sets the wrapped quest text,
     * level and attack. posY is reset to 0 and set only by quests that give a count. chapter,
     * bonusKind and questStage change only in the cases that assign them. A number outside 1 to 40
     * leaves the previous text in place.
     */
    private void startQuest(int i) {
        setStateTimer(4);
        lastKey = gameState3;
        gameState3 = -33;
        gold = i;
        // Screens 240 px wide get 90 px line spacing. Every other width gets 60.
        if (screenWidth == 240) {
            lineSpacing = 90;
        } else {
            lineSpacing = 60;
        }
        // Text wraps 30 px narrower than the screen, for example 210 px on a 240 px screen.
        int j = screenWidth - 30;
        posY = 0;
        switch (i) {
            case 1: // '\001'
                confirmLines = wrapText("\u5230\u5927\u751f\u5802\u53d6\u56de\u767d\u7d20\u8d1e\u5b9a\u7684\u836f\u6750\u3002", j, font, '\n');
                level = 15;
                attack = 100;
                posY = 0;
                break;

            case 2: // '\002'
                confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684", j, font, '\n');
                level = 15;
                attack = 130;
                break;

            case 3: // '\003'
                confirmLines = wrapText("\u5206\u522b\u5230\u82cf\u5dde\u897f\u8857\uff0c\u82cf\u5dde\u4e2d\u8857\uff0c\u82cf\u5dde\u4e1c\u8857\u7684\u6c34\u4e95\u65bd\u653e\u7b26\u6c34\u3002", j, font, '\n');
                level = 50;
                attack = 300;
                posY = 3;
                // Only quests 3 and 38 change the player's quest stage. Both assume player is not
                // null.
                player.questStage = 1;
                break;

            case 4: // '\004'
                confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48\u4e8b\u60c5\u3002", j, font, '\n');
                level = 20;
                attack = 130;
                break;

            case 5: // '\005'
                confirmLines = wrapText("\u5230\u82cf\u5dde\u4e1c\u8857\u7684\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002", j, font, '\n');
                level = 25;
                attack = 150;
                break;

            case 6: // '\006'
                confirmLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d\u4e94\u53ea\u5438\u8840\u866b\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002", j, font, '\n');
                level = 30;
                attack = 500;
                posY = 5;
                break;

            case 7: // '\007'
                confirmLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", j, font, '\n');
                level = 30;
                attack = 300;
                // Quests 7, 17, 22, 27 and 39 advance chapter to 2, 3, 4, 5 and 6.
                chapter = 2;
                break;

            case 8: // '\b'
                confirmLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", j, font, '\n');
                level = 40;
                attack = 300;
                posY = 2;
                break;

            case 9: // '\t'
                confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\uff0c\u7136\u540e\u8fd4\u56de\u5c71\u6d1e\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", j, font, '\n');
                level = 35;
                attack = 250;
                // bonusKind is written only by quests 9 and 10. Other quests keep its current
                // value.
                bonusKind = 3;
                break;

            case 10: // '\n'
                confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", j, font, '\n');
                level = 30;
                attack = 300;
                bonusKind = 0;
                break;

            case 11: // '\013'
                confirmLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89", j, font, '\n');
                level = 50;
                attack = 500;
                posY = 6;
                break;

            case 12: // '\f'
                confirmLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", j, font, '\n');
                level = 40;
                attack = 300;
                break;

            case 13: // '\r'
                confirmLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", j, font, '\n');
                level = 40;
                attack = 300;
                break;

            case 14: // '\016'
                confirmLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", j, font, '\n');
                level = 45;
                attack = 400;
                break;

            case 15: // '\017'
                confirmLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", j, font, '\n');
                level = 30;
                attack = 300;
                break;

            case 16: // '\020'
                confirmLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6", j, font, '\n');
                level = 40;
                attack = 500;
                posY = 2;
                break;

            case 17: // '\021'
                confirmLines = wrapText("\u56de\u82cf\u5dde\u57ce\u4fdd\u548c\u5802", j, font, '\n');
                level = 40;
                attack = 400;
                chapter = 3;
                break;

            case 18: // '\022'
                confirmLines = wrapText("\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u5703", j, font, '\n');
                level = 50;
                attack = 1000;
                break;

            case 19: // '\023'
                confirmLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7", j, font, '\n');
                level = 50;
                attack = 1200;
                posY = 2;
                break;

            case 20: // '\024'
                confirmLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u836f\u94fa\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839\uff0c", j, font, '\n');
                level = 40;
                attack = 1500;
                posY = 6;
                break;

            case 21: // '\025'
                confirmLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", j, font, '\n');
                level = 40;
                attack = 700;
                break;

            case 22: // '\026'
                confirmLines = wrapText("\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u3002\u738b\u6c38\u660c\u5b85\u7531\u82cf\u5dde\u897f\u8857\u897f\u5357\u89d2\u8fdb\u5165\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                chapter = 4;
                break;

            case 23: // '\027'
                confirmLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 24: // '\030'
                confirmLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 25: // '\031'
                confirmLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 26: // '\032'
                confirmLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", j, font, '\n');
                level = 50;
                attack = 2000;
                break;

            case 27: // '\033'
                confirmLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", j, font, '\n');
                level = 50;
                attack = 700;
                chapter = 5;
                break;

            case 28: // '\034'
                confirmLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u8fc7\u8282\u7269\u54c1\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e\u3002", j, font, '\n');
                level = 40;
                attack = 1200;
                break;

            case 29: // '\035'
                confirmLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002", j, font, '\n');
                level = 50;
                attack = 3000;
                posY = 15;
                break;

            case 30: // '\036'
                confirmLines = wrapText("\u56de\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002 ", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 31: // '\037'
                confirmLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", j, font, '\n');
                level = 40;
                attack = 1200;
                break;

            case 32: // ' '
                confirmLines = wrapText("\u5230\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", j, font, '\n');
                level = 50;
                attack = 2000;
                posY = 5;
                break;

            case 33: // '!'
                confirmLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 34: // '"'
                confirmLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b", j, font, '\n');
                level = 45;
                attack = 2000;
                break;

            case 35: // '#'
                confirmLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", j, font, '\n');
                level = 40;
                attack = 1500;
                break;

            case 36: // '$'
                confirmLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                break;

            case 37: // '%'
                confirmLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002", j, font, '\n');
                level = 50;
                attack = 4000;
                break;

            case 38: // '&'
                confirmLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", j, font, '\n');
                level = 40;
                attack = 1000;
                player.questStage = 5;
                break;

            case 39: // '\''
                chapter = 6;
                confirmLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", j, font, '\n');
                level = 50;
                attack = 2000;
                break;

            case 40: // '('
                confirmLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", j, font, '\n');
                // Quest 40 sets level to 2000, far above every other quest.
                level = 2000;
                attack = 5000;
                break;
        }
    }
}
