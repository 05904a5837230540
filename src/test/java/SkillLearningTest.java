import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 15: 路易斯 in the market teaches skills for skill points (技能学习, screen 39). */
public class SkillLearningTest {
    @Test
    public void louisTeachesTheNextSkillForItsPointsAndRefusesTooFew() {
        GameCanvas canvas = ShopTest.toMarket();
        Actor louis = QuestTest.findByScript("/ls.s");
        Actor hero = GameCanvas.player;
        hero.posX = louis.posX;
        hero.posY = louis.posY;
        Phone.waitFor(() -> GameCanvas.currentScreen == 8);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 58);
        Phone.press(-5);
        assertEquals(39, GameCanvas.currentScreen);
        Phone.press(-3);
        assertEquals(4, canvas.menuChoice);
        Phone.press(-4);
        Phone.press(-4);
        // Entry 1, 三昧真火, needs the first skill and 7 points.
        hero.skillsLearned = 1;
        hero.skillPoints = 6;
        ShopTest.expectMessage(-5, "技能点不足", 39);
        hero.skillPoints = 7;
        ShopTest.expectMessage(-5, "学习成功", 39);
        assertEquals(2, hero.skillsLearned);
        assertEquals(0, hero.skillPoints);
        hero.skillPoints = 12;
        Phone.press(-4);
        Phone.press(-4);
        ShopTest.expectMessage(-5, "未具备前一技能", 39);
        Phone.press(-3);
        Phone.press(-3);
        ShopTest.expectMessage(-5, "已领悟此技能", 39);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);
        // 三昧真火 is known now: it only asks for a target.
        SkillTest.pressFor('3', "视野内没有目标");
    }
}
