import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 8: as shipped, the SMS stand-in answers unpaid: every offer's prompt stays, or leads where the code sends a refusal. */
public class OfferTest {
    /** 5 on the offer asks the stand-in, which answers unpaid: the prompt stays; back leads to backTo. */
    static void staysUnpaid(int offer, int backTo) {
        assertEquals(offer, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(offer, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(backTo, GameCanvas.currentScreen);
    }

    /** From 百宝箱 (83, cursor on entry 0) to its entry n. */
    static void entry(int n) {
        for (int i = 0; i < n; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void everyOfferStaysUnpaid() {
        GameCanvas canvas = QuestTest.toTown();
        Phone.press(-7);
        entry(0);
        assertTrue(canvas.textLines[0].startsWith("金币可以购买各种装备"));
        staysUnpaid(118, 83);
        entry(6);
        assertTrue(canvas.textLines[0].startsWith("当前经验倍数为1"));
        staysUnpaid(116, 83);
        entry(7);
        assertTrue(canvas.textLines[0].startsWith("当前金钱倍数为1"));
        staysUnpaid(85, 83);
        // 精品服务: save anywhere, extra save slots, bank.
        entry(5);
        assertEquals(84, GameCanvas.currentScreen);
        entry(0);
        staysUnpaid(62, 84);
        entry(1);
        staysUnpaid(47, 84);
        entry(2);
        staysUnpaid(82, 84);
        Phone.press(-7);
        assertEquals(83, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);

        // The bank counter in town (奥姆) offers the bank while it is not opened.
        ShopTest.talkAt(4, 10);
        assertEquals(52, GameCanvas.currentScreen);
        Phone.press(-5);
        staysUnpaid(82, 6);

        // Continue the chapter (114), offered in 仙家法阵 (north of the town) in the second part
        // (variable 6 = 1): unpaid, 5 and back both lead to town (map 0 leads there).
        GameCanvas.scriptVars[6].value = 1;
        for (int key : new int[] {-5, -7}) {
            GameCanvas.player.posX = 7 * 16;
            QuestTest.walk(-1, () -> GameCanvas.currentScreen == 114);
            assertEquals(22, GameCanvas.scriptVars[2].value);
            assertTrue(canvas.textLines[0].startsWith("仙家法阵"));
            Phone.press(key);
            Phone.waitFor(() -> GameCanvas.currentScreen == 6 && GameCanvas.scriptVars[2].value == 4);
        }
        // Revive (112, after death): unpaid goes to 42, which takes the hero back to town.
        GameCanvas.currentScreen = 112;
        Phone.press(-5);
        assertEquals(42, GameCanvas.currentScreen);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);
        assertEquals(4, GameCanvas.scriptVars[2].value);
    }
}
