import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 8: with the SMS stand-in set to paid (test code only), each offer's reward, and the bank it opens. */
public class PaidOfferTest {
    /** 5 on the offer is paid: "购买成功！已自动保存游戏！" (51), and any key goes back to backTo. */
    static void buy(int offer, int backTo) {
        assertEquals(offer, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(51, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(backTo, GameCanvas.currentScreen);
    }

    @Test
    public void eachOfferGivesItsRewardAndTheBankStoresAndReturns() {
        GameCanvas canvas = QuestTest.toTown();
        sms.Paid.set(true);
        Actor hero = GameCanvas.player;
        hero.gold = 0;
        Phone.press(-7);
        OfferTest.entry(0);
        buy(118, 83);
        assertEquals(5500, hero.gold);
        // The exp multiplier: each purchase adds one (up to 1 + 5) and grants exp at once.
        int exp = hero.exp;
        OfferTest.entry(6);
        buy(116, 83);
        assertTrue(hero.exp > exp || hero.level > 1);
        for (int i = 2; i <= 5; i++) {
            OfferTest.entry(6);
            assertTrue(canvas.textLines[0].startsWith("当前经验倍数为" + i));
            buy(116, 83);
        }
        OfferTest.entry(6);
        assertTrue(canvas.textLines[0].endsWith("已经是最高经验值倍数"));
        Phone.press(-5);
        assertEquals(83, GameCanvas.currentScreen);
        for (int i = 1; i <= 3; i++) {
            OfferTest.entry(7);
            assertTrue(canvas.textLines[0].startsWith("当前金钱倍数为" + i));
            buy(85, 83);
        }
        OfferTest.entry(7);
        assertTrue(canvas.textLines[0].endsWith("已经是最高金钱倍数"));
        Phone.press(-5);
        // 精品服务: each one bought; an entry bought already does nothing.
        OfferTest.entry(5);
        OfferTest.entry(0);
        buy(62, 84);
        assertTrue(canvas.quickSaveUnlocked);
        OfferTest.entry(0);
        assertEquals(84, GameCanvas.currentScreen);
        OfferTest.entry(1);
        buy(47, 84);
        assertTrue(canvas.extraSlotUnlocked);
        OfferTest.entry(2);
        buy(82, 84);
        assertTrue(canvas.bankOpened);
        Phone.press(-7);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);

        // Revive: HP and MP full and 2000 gold; continue the chapter: 1500 gold.
        hero.gold = 0;
        hero.hp = 0;
        hero.mp = 0;
        GameCanvas.currentScreen = 112;
        Phone.press(-5);
        assertEquals(6, GameCanvas.currentScreen);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(hero.maxMp, hero.mp);
        assertEquals(2000, hero.gold);
        GameCanvas.currentScreen = 114;
        Phone.press(-5);
        assertEquals(6, GameCanvas.currentScreen);
        assertEquals(3500, hero.gold);

        // The bank, now opened: store the weapon (bag cell 0), then take it back.
        ShopTest.talkAt(4, 10);
        assertEquals(56, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(57, GameCanvas.currentScreen);
        Phone.press(-5);
        Phone.press(-2);
        byte[] bank = canvas.bankItemIds.clone();
        java.util.Arrays.fill(canvas.bankItemIds, (byte) 21);
        ShopTest.expectMessage(-5, "银行空间已满", 57);
        System.arraycopy(bank, 0, canvas.bankItemIds, 0, bank.length);
        Phone.press(-5);
        ShopTest.expectMessage(-5, "存储成功", 57);
        assertEquals(0, GameCanvas.bagItemIds[0]);
        assertEquals(1, canvas.bankItemIds[0]);
        Phone.press(-7);
        ShopTest.talkAt(4, 10);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(69, GameCanvas.currentScreen);
        // Its menu opens on the entry the counter's menu was left on: 1, 支取.
        Phone.press(-5);
        assertEquals(1, canvas.menuChoice);
        byte[] bag = GameCanvas.bagItemIds.clone();
        java.util.Arrays.fill(GameCanvas.bagItemIds, (byte) 21);
        ShopTest.expectMessage(-5, "背包已满", 69);
        System.arraycopy(bag, 0, GameCanvas.bagItemIds, 0, bag.length);
        Phone.press(-5);
        ShopTest.expectMessage(-5, "支取成功", 69);
        assertEquals(1, GameCanvas.bagItemIds[0]);
        assertEquals(0, canvas.bankItemIds[0]);
    }
}
