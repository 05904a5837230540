import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 7: the shop in the market (map 12): buying with its gold and bag checks, and selling. */
public class ShopTest {
    /** New game, then east into the market. */
    static GameCanvas toMarket() {
        GameCanvas canvas = QuestTest.toTown();
        QuestTest.walk(-4, () -> GameCanvas.scriptVars[2].value == 12 && GameCanvas.currentScreen == 6);
        return canvas;
    }

    /** Puts the hero's top-left corner on the tile (col, row) and presses 5 there. */
    static void talkAt(int col, int row) {
        GameCanvas.player.posX = col * 16;
        GameCanvas.player.posY = row * 16;
        Phone.press(-5);
    }

    /** Presses key and checks the message box it leads to; any key then goes back. */
    static void expectMessage(int key, String text, int backTo) {
        Phone.press(key);
        assertEquals(text, Phone.canvas.messageText);
        Phone.press(-5);
        assertEquals(backTo, GameCanvas.currentScreen);
    }

    @Test
    public void buyChecksGoldThenBagAndSellPaysHalf() {
        GameCanvas canvas = toMarket();
        talkAt(8, 9);
        assertEquals(23, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(53, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(22, GameCanvas.currentScreen);
        // The first weapon (id 1) costs itemStats[0][6] x 100 = 400.
        GameCanvas.player.gold = 399;
        expectMessage(-5, "金钱不足", 22);
        GameCanvas.player.gold = 1000;
        expectMessage(-5, "购买成功", 22);
        assertEquals(600, GameCanvas.player.gold);
        assertEquals(1, GameCanvas.bagItemIds[4]);
        byte[] bag = GameCanvas.bagItemIds.clone();
        java.util.Arrays.fill(GameCanvas.bagItemIds, (byte) 21);
        expectMessage(-5, "背包已满", 22);
        assertEquals(600, GameCanvas.player.gold);
        System.arraycopy(bag, 0, GameCanvas.bagItemIds, 0, bag.length);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);

        // Selling: second entry of the shop menu, the grid of the bag, its first cell (weapon id 1).
        talkAt(8, 9);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(67, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(-20, GameCanvas.currentScreen);
        // The menu opens on the entry the shop menu was left on: 1, 出售.
        assertEquals(1, canvas.menuChoice);
        expectMessage(-5, "出售成功", 67);
        assertEquals(600 + 200, GameCanvas.player.gold);
        assertEquals(0, GameCanvas.bagItemIds[0]);
    }
}
