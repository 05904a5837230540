/*
 * Walks onto the market's reset man, then confirms a reset three times in turn. The first is
 * refused while a weapon slot is filled, and the second while gold is one short. The third pays
 * the exact cost, emptying the gold and turning the three allocated points back into free ones.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 7: 洗点 from the man in the market's corner: equipment off first, then the gold it costs. */
public class StatResetTest {
    @Test
    public void resetNeedsNoWeaponOrArmourThenGoldAndGivesThePointsBack() {
        GameCanvas canvas = ShopTest.toMarket();
        Actor man = QuestTest.findByScript("/xd.s");
        GameCanvas.player.posX = man.posX;
        GameCanvas.player.posY = man.posY;
        Phone.waitFor(() -> GameCanvas.currentScreen == 8);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 74);
        Actor hero = GameCanvas.player;
        hero.strengthPoints = 1;
        hero.luckPoints = 2;
        hero.freePoints = 0;
        canvas.equipSlots[0] = 1;
        ShopTest.expectMessage(-5, "请您先将装备卸下", 74);
        canvas.equipSlots[0] = 0;
        // Three points cost 3 x 400 + 4000.
        hero.gold = 5199;
        ShopTest.expectMessage(-5, "金钱不足", 74);
        // At exactly 5200 the reset succeeds, so the gold afterwards must read 0.
        hero.gold = 5200;
        ShopTest.expectMessage(-5, "清洗成功", 74);
        assertEquals(0, hero.gold);
        assertEquals(3, hero.freePoints);
        assertEquals(0, hero.strengthPoints + hero.luckPoints);
        assertEquals(100, hero.maxHp);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);
    }
}
