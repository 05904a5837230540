import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7: an NPC gives a quest, kills count it up, its end script rewards and changes the chapter. */
public class QuestTest {
    /** New game, through the story, into the town (map 4). */
    static GameCanvas toTown() {
        GameCanvas canvas = TitleMenuTest.toTitleMenu();
        while (canvas.menuChoice != 0) {
            Phone.press(-3);
        }
        Phone.press(-5);
        Phone.press(-7);
        // The first quest's brief shows over the town.
        Phone.waitFor(() -> GameCanvas.currentScreen == -33);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && GameCanvas.scriptVars[2].value == 4);
        return canvas;
    }

    static Actor findType(int type) {
        for (int i = GameCanvas.actorCount - 1; i > 0; i--) {
            if (GameCanvas.actors[i].type == type && GameCanvas.actors[i].visible) {
                return GameCanvas.actors[i];
            }
        }
        return null;
    }

    static Actor findByScript(String script) {
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            if (script.equals(GameCanvas.actors[i].scriptName)) {
                return GameCanvas.actors[i];
            }
        }
        return null;
    }

    /** Holds a direction key until the condition holds. */
    static void walk(int key, Phone.Condition until) {
        Phone.canvas.keyPressed(key);
        Phone.waitFor(until);
        Phone.canvas.keyReleased(key);
    }

    /** Stands the hero left of the enemy, facing it, and strikes until it falls. */
    static void kill(Actor enemy) {
        enemy.hp = 1;
        while (enemy.visible) {
            GameCanvas.player.posX = enemy.posX - 20;
            GameCanvas.player.posY = enemy.posY;
            GameCanvas.player.setDirection(4);
            Phone.press(-5);
            Phone.pause(150);
        }
    }

    @Test
    public void theOldManGivesTheTaskKillsCountItAndItsEndRewardsAndOpensChapterOne() {
        GameCanvas canvas = toTown();
        // Into the town's south-east corner, where the old man wanders: the hero walks on into him, he
        // turns to the hero and speaks.
        walk(-4, () -> GameCanvas.player.posX >= 10 * 16);
        walk(-2, () -> GameCanvas.player.posY >= 12 * 16);
        walk(-4, () -> GameCanvas.currentScreen == 8);
        assertEquals(3, findByScript("/q.s").direction);
        assertTrue(canvas.textLines[0].startsWith("老伯："));
        while (GameCanvas.currentScreen == 8) {
            Phone.press(-5);
        }
        Phone.waitFor(() -> GameCanvas.currentScreen == -33);
        Phone.pause(100);
        assertTrue(canvas.hintLines[0].startsWith("到东门外消灭五只吸血虫"));
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);
        assertEquals(13, GameCanvas.scriptVars[0].value);

        // Out of the town's south gate to the field, where the bloodsuckers (type 22) are.
        walk(-3, () -> GameCanvas.player.posX < 8 * 16);
        walk(-2, () -> GameCanvas.scriptVars[2].value == 11);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);
        GameCanvas.scriptVars[11].value = 3;
        kill(findType(22));
        assertEquals("消灭吸血虫4/5", GameCanvas.bannerText);
        int gold = GameCanvas.player.gold;
        kill(canvas.createSprite(22, 2, 10, 5, 1, 0, 0));
        // The fifth kill runs /m0.s: a word, a notice (5 skips it), the reward (30 gold, 500 exp: a level), chapter 1.
        Phone.waitFor(() -> GameCanvas.currentScreen == 8);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == -29);
        assertEquals("城外恢复了平静。", canvas.messageText);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == -28);
        assertEquals("升级为" + GameCanvas.player.level, canvas.messageText);
        assertEquals(gold + 30, GameCanvas.player.gold);
        Phone.waitFor(() -> GameCanvas.currentScreen == -27);
        assertTrue(canvas.textLines[0].startsWith("山中岁月容易过"));
        // Issue 16: the step after chapter 1 plays chapter 2, then 3, then the second part starts in town.
        Phone.press(-7);
        Phone.waitFor(() -> canvas.textLines[0].startsWith("百年修得同船渡"));
        Phone.press(-7);
        assertTrue(canvas.textLines[0].startsWith("断桥上"));
        Phone.press(-7);
        Phone.waitFor(() -> GameCanvas.currentScreen == -33);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && GameCanvas.scriptVars[2].value == 4);
        assertEquals(1, canvas.questNumber);
        assertEquals(2, GameCanvas.scriptVars[0].value);
        assertEquals(1, GameCanvas.scriptVars[6].value);
        NewGameTest.hold(-1, 500);
        assertTrue(GameCanvas.player.posY < 6 * 16);
    }
}
