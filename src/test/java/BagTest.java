import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 5: the bag tab: discarding an item, and the return gem taking the hero home to town. */
public class BagTest {
    @Test
    public void discardsAnItemAndTheReturnGemLeadsBackToTown() {
        GameCanvas canvas = ShopTest.toMarket();
        EquipmentTest.openTab(2);
        assertEquals(19, GameCanvas.currentScreen);
        // The first cell holds the sword: 查看 / 丢弃 / 取消.
        Phone.press(-5);
        assertEquals("丢弃", canvas.itemActions[1]);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(19, GameCanvas.currentScreen);
        assertEquals(0, GameCanvas.bagItemIds[0]);
        // The fourth cell holds the return gem, whose second entry is 使用.
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        assertEquals("使用", canvas.itemActions[1]);
        while (canvas.menuChoice != 1) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && GameCanvas.scriptVars[2].value == 4);
        assertEquals(0, GameCanvas.bagItemIds[3]);
    }
}
