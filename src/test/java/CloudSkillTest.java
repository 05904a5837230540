import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7: 驾云之术 by the man on map 14 (stage 59 on): level, then gold, then it leads to 瑶池 (map 57). */
public class CloudSkillTest {
    /** Presses 5 in the menu and checks the message box; any key then goes back to play. */
    static void expectText(String text) {
        Phone.press(-5);
        assertEquals(98, GameCanvas.currentScreen);
        assertEquals(text, Phone.canvas.textLines[0]);
        Phone.press(-5);
        assertEquals(6, GameCanvas.currentScreen);
        ShopTest.talkAt(4, 10);
        assertEquals(55, GameCanvas.currentScreen);
    }

    @Test
    public void learningNeedsLevelThenGoldAndThenLeadsToTheJadePool() {
        GameCanvas canvas = QuestTest.toTown();
        // Out of the town's west gate.
        QuestTest.walk(-3, () -> GameCanvas.scriptVars[2].value == 14 && GameCanvas.currentScreen == 6);
        // Before stage 59 the man only speaks (/ps.s).
        ShopTest.talkAt(4, 10);
        Phone.waitFor(() -> GameCanvas.currentScreen == 8);
        assertTrue(canvas.textLines[0].startsWith("老道："));
        while (GameCanvas.currentScreen == 8) {
            Phone.press(-5);
        }
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);

        GameCanvas.scriptVars[0].value = 59;
        Actor hero = GameCanvas.player;
        hero.level = 24;
        hero.gold = 2999;
        ShopTest.talkAt(4, 10);
        assertEquals(55, GameCanvas.currentScreen);
        assertEquals("学习驾云之术", canvas.textLines[0]);
        expectText("等级不够");
        hero.level = 25;
        expectText("金钱不足");
        hero.gold = 3000;
        expectText("领悟驾云之术");
        assertEquals(0, hero.gold);
        assertEquals("前往瑶池", canvas.textLines[0]);
        Phone.press(-5);
        // Issue 16: 瑶池 is the last place: the ending (chapter 4) plays, then the title menu.
        Phone.waitFor(() -> GameCanvas.currentScreen == -27 && GameCanvas.scriptVars[2].value == 57);
        assertTrue(canvas.textLines[0].startsWith("天无天道"));
        Phone.press(-7);
        assertEquals(2, GameCanvas.currentScreen);
    }
}
