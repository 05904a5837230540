/*
 * Opens the treasure box from town and buys once from each of its shops. Each purchase prompt is
 * first answered while something blocks it: one gold too few for the weapon, or a bag filled up
 * for the gem. It is then answered again once the block is lifted. Prices are read from the item
 * stats table, so the checks hold whatever the first cell offers.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 7: 百宝箱 (right soft key): the equipment service and the gem shop, with their checks. */
public class TreasureBoxTest {
    @Test
    public void equipmentServiceAndGemShopCheckGoldAndBag() {
        GameCanvas canvas = QuestTest.toTown();
        Phone.press(-7);
        // 装备服务 → 高级装备 → 武器 → first cell → 购买 → 是否购买？
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(10, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(12, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(113, GameCanvas.currentScreen);
        int id = canvas.shopItemIds[0];
        // Item ids start at 1, so an item's row is id - 1, and column 6 of that row times 100
        // gives its price.
        int price = GameCanvas.itemStats[id - 1][6] * 100;
        Phone.press(-5);
        assertEquals(119, GameCanvas.currentScreen);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(-37, GameCanvas.currentScreen);
        GameCanvas.player.gold = price - 1;
        ShopTest.expectMessage(-5, "金钱不足", 113);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        GameCanvas.player.gold = price;
        ShopTest.expectMessage(-5, "购买成功", 113);
        // Paying exactly the price leaves 0 gold, and the weapon goes to slot 4, the first slot
        // after the four items a new game starts with.
        assertEquals(0, GameCanvas.player.gold);
        assertEquals(id, GameCanvas.bagItemIds[4]);
        Phone.press(-7);
        assertEquals(12, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(10, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(83, GameCanvas.currentScreen);

        // 宝石道具 → 购买宝石 → first gem (26) → 购买 → 是否购买？
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(86, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(87, GameCanvas.currentScreen);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(-36, GameCanvas.currentScreen);
        byte[] bag = GameCanvas.bagItemIds.clone();
        // Every slot is set to id 21 while gold is plentiful, so the only possible refusal is the
        // full bag.
        java.util.Arrays.fill(GameCanvas.bagItemIds, (byte) 21);
        GameCanvas.player.gold = 100000;
        ShopTest.expectMessage(-5, "背包已满", 87);
        // The saved bag goes back before the real purchase, leaving slot 5 free for the gem.
        System.arraycopy(bag, 0, GameCanvas.bagItemIds, 0, bag.length);
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        ShopTest.expectMessage(-5, "购买成功", 87);
        assertEquals(100000 - GameCanvas.itemStats[25][6] * 100, GameCanvas.player.gold);
        assertEquals(26, GameCanvas.bagItemIds[5]);
    }
}
