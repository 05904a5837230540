import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7: 塔莲娜 in town sells potions (100 gold each, at most 98 held) and upgrades them. */
public class PotionSellerTest {
    static void pressTimes(int key, int n) {
        for (int i = 0; i < n; i++) {
            Phone.press(key);
        }
    }

    @Test
    public void buysWhatGoldAndTheCapAllowAndUpgradesAfterGoldThenLevel() {
        GameCanvas canvas = QuestTest.toTown();
        ShopTest.talkAt(9, 3);
        assertEquals(54, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(66, GameCanvas.currentScreen);
        // Three potions chosen with 250 gold: 5 buys nothing; one fewer, and two are bought.
        GameCanvas.player.gold = 250;
        pressTimes(-4, 3);
        Phone.press(-5);
        assertEquals(250, GameCanvas.player.gold);
        Phone.press(-3);
        Phone.press(-5);
        assertEquals(50, GameCanvas.player.gold);
        // Right stops once held + chosen reaches 99 (the test comes before the step): 97 more, then none.
        GameCanvas.player.gold = 100000;
        pressTimes(-4, 100);
        Phone.press(-5);
        assertEquals(100000 - 9700, GameCanvas.player.gold);
        pressTimes(-4, 2);
        Phone.press(-5);
        assertEquals(100000 - 9700, GameCanvas.player.gold);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);

        ShopTest.talkAt(9, 3);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(92, GameCanvas.currentScreen);
        assertTrue(canvas.textLines[0].startsWith("当前药水等级为1级"));
        GameCanvas.player.gold = 4999;
        GameCanvas.player.level = 1;
        Phone.press(-5);
        assertEquals(94, GameCanvas.currentScreen); // 金钱不足, before the level
        Phone.press(-5);
        GameCanvas.player.gold = 5000;
        Phone.press(-5);
        assertEquals(95, GameCanvas.currentScreen); // 等级不够: level 10 needed
        Phone.press(-5);
        GameCanvas.player.level = 10;
        Phone.press(-5);
        assertEquals(93, GameCanvas.currentScreen); // 升级药水成功
        assertEquals(2, canvas.potionLevel);
        assertEquals(0, GameCanvas.player.gold);
    }
}
