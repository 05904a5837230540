import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 7: 百宝箱 (right soft key) → 技能秘籍: skill books for gold, bought in order; issue 14: each saves. */
public class SkillBookTest {
    @Test
    public void booksAreBoughtInOrderWithGold() {
        GameCanvas canvas = QuestTest.toTown();
        Phone.press(-7);
        assertEquals(83, GameCanvas.currentScreen);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(123, GameCanvas.currentScreen);
        // The second book before the first.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(-38, GameCanvas.currentScreen);
        ShopTest.expectMessage(-5, "未具备前一技能", 123);
        Phone.press(-1);
        Phone.press(-5);
        GameCanvas.player.gold = 2999;
        ShopTest.expectMessage(-5, "金钱不足", 123);
        Phone.press(-5);
        GameCanvas.player.gold = 3000;
        ShopTest.expectMessage(-5, "购买成功", 123);
        assertEquals(1, GameCanvas.player.skillsLearned);
        assertEquals(0, GameCanvas.player.gold);
        Phone.press(-5);
        ShopTest.expectMessage(-5, "已领悟此技能", 123);
        // Each purchase saves slot 1 with its time, also with the cursor on another entry.
        Phone.press(-2);
        Phone.press(-5);
        GameCanvas.player.gold = 6000;
        ShopTest.expectMessage(-5, "购买成功", 123);
        String time = canvas.saveTimeTexts[0];
        int level = GameCanvas.player.level;
        Phone.press(-7);
        assertEquals(83, GameCanvas.currentScreen);
        Phone.press(-7);
        SaveLoadTest.quitToTitle();
        TitleMenuTest.toTitleMenu();
        canvas.saveTimeTexts[0] = null;
        Phone.press(-5);
        assertEquals(49, GameCanvas.currentScreen);
        assertEquals(time, canvas.saveTimeTexts[0]);
        assertEquals(level, canvas.saveLevels[0]);
    }
}
