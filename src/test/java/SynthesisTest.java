import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 7: 凯琳 in the market combines a gem with an item (left soft key) after checking the pair. */
public class SynthesisTest {
    /** On the bag row: 5 opens the cell's menu, down to 导入 (or 导出 on an input slot), 5. */
    static void move() {
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
    }

    @Test
    public void twoSlotsTakeOneGemAndOneItemThenTheGemIsSpent() {
        ShopTest.toMarket();
        // The bag of a new game: weapon 1, armour 21, gem 26 (one level up), 回城宝石 34; the weapon at level 5.
        GameCanvas.bagLevels[0] = 5;
        // Tool 31 at the end of the bag, so its picture is loaded with the others.
        GameCanvas.bagItemIds[35] = 31;
        ShopTest.talkAt(9, 3);
        assertEquals(61, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(81, GameCanvas.currentScreen);
        Phone.press(-2);
        move();
        Phone.press(-4);
        move();
        assertEquals(1, Phone.canvas.pieceTypes[0]);
        assertEquals(21, Phone.canvas.pieceTypes[1]);
        ShopTest.expectMessage(-6, "合成物品不足", 81);
        Phone.press(-4);
        move();
        assertEquals("合成物品已满", Phone.canvas.messageText);
        Phone.press(-5);
        // The armour back to the bag, the gem in its place.
        Phone.press(-1);
        move();
        Phone.press(-2);
        move();
        assertEquals(26, Phone.canvas.pieceTypes[1]);
        ShopTest.expectMessage(-6, "物品不匹配", 81);
        assertEquals(26, Phone.canvas.pieceTypes[1]);
        Phone.canvas.pieceLevels[0] = 4;
        Phone.press(-6);
        assertTrue(Phone.canvas.messageText.equals("物品属性提高") || Phone.canvas.messageText.equals("物品无变化"));
        assertEquals(Phone.canvas.messageText.equals("物品属性提高") ? 5 : 4, Phone.canvas.pieceLevels[0]);
        assertEquals(0, Phone.canvas.pieceTypes[1]);
        Phone.press(-5);
        // Tool 31 adds the fourth attribute: a weapon marked 12 (the third alone) becomes 19.
        Phone.canvas.pieceAttributeCodes[0] = 12;
        do {
            Phone.canvas.pieceTypes[1] = 31;
            Phone.press(-6);
            Phone.press(-5);
        } while (Phone.canvas.messageText.equals("物品无变化"));
        assertEquals(19, Phone.canvas.pieceAttributeCodes[0]);
        // Back returns what lies in the slots to the bag.
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);
        assertEquals(1, GameCanvas.bagItemIds[1]);
    }
}
