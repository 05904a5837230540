import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 5: the equipment tab: equip from the bag, unequip, and the three refusals. */
public class EquipmentTest {
    /** From play, the left soft key's menu, tab n opened. */
    static void openTab(int n) {
        Phone.press(-6);
        assertEquals(16, GameCanvas.currentScreen);
        while (Phone.canvas.menuChoice != n) {
            Phone.press(-4);
        }
        Phone.press(-5);
    }

    /** On an item of the equipment screen: its action menu, entry 1 (装备 or 卸下). */
    static void act() {
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
    }

    @Test
    public void equipsFromTheBagUnequipsAndRefusesGemsLowLevelsAndAFullBag() {
        GameCanvas canvas = QuestTest.toTown();
        // The new hero's bag: sword 1, armour 21, gem 26, return gem 34; item 2 needs level 5.
        GameCanvas.bagItemIds[4] = 2;
        openTab(1);
        assertEquals(17, GameCanvas.currentScreen);
        Phone.press(-1);
        act();
        assertEquals(1, canvas.equipSlots[0]);
        assertEquals(0, GameCanvas.bagItemIds[0]);
        assertEquals(15, GameCanvas.player.attack);
        Phone.press(-4);
        Phone.press(-4);
        act();
        assertEquals("物品不匹配", canvas.messageText);
        Phone.press(-5);
        Phone.press(-4);
        Phone.press(-4);
        assertEquals(2, canvas.visibleBagRow[canvas.cellIndex - canvas.scrollRow]);
        act();
        assertEquals("等级不够", canvas.messageText);
        Phone.press(-5);
        assertEquals(17, GameCanvas.currentScreen);
        // Back to the weapon slot, with a full bag.
        Phone.press(-7);
        for (int i = 0; i < GameCanvas.bagItemIds.length; i++) {
            if (GameCanvas.bagItemIds[i] == 0) {
                GameCanvas.bagItemIds[i] = 30;
            }
        }
        Phone.press(-5);
        assertEquals(0, canvas.cursorPos);
        act();
        assertEquals("背包已满", canvas.messageText);
        assertEquals(1, canvas.equipSlots[0]);
        Phone.press(-5);
        Phone.press(-7);
        for (int i = 5; i < GameCanvas.bagItemIds.length; i++) {
            GameCanvas.bagItemIds[i] = 0;
        }
        Phone.press(-5);
        act();
        assertEquals(0, canvas.equipSlots[0]);
        assertEquals(1, GameCanvas.bagItemIds[5]);
        assertEquals(7, GameCanvas.player.attack);
        // A necklace (slot 2) marked 27 brings 100 more hp with it, and takes them away again.
        Phone.press(-7);
        GameCanvas.bagItemIds[0] = 11;
        GameCanvas.bagAttributeCodes[0] = 27;
        Phone.press(-5);
        Phone.press(-1);
        act();
        assertEquals(11, canvas.equipSlots[2]);
        assertEquals(200, GameCanvas.player.maxHp);
        Phone.press(-1);
        Phone.press(-1);
        act();
        assertEquals(0, canvas.equipSlots[2]);
        assertEquals(100, GameCanvas.player.maxHp);
    }
}
