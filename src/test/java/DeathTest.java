import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
    @Test
    public void aSlainHeroIsOfferedRevivalAndRefusingWakesHimInTownPoorer() {
        AttackTest.toField();
        Actor hero = GameCanvas.player;
        hero.hp = 1;
        hero.gold = 500;
        hero.exp = 50;
        AttackTest.enemyBelowHero(21);
        // The enemy's blow ends him: the dark bars, then the paid revive offer (state 112).
        Phone.waitFor(() -> GameCanvas.currentScreen == 13);
        Phone.waitFor(() -> GameCanvas.currentScreen == 112);
        assertTrue(Phone.canvas.textLines[0].startsWith("立即原地复活"));
        Phone.press(-7);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && Phone.canvas.combatEnabled && GameCanvas.scriptVars[2].value == 4);
        // The loss: 3% of the exp between level 0 and 1 (100), and 100 gold per level.
        assertEquals("损失3经验，100金钱", GameCanvas.bannerText);
        assertEquals(47, hero.exp);
        assertEquals(400, hero.gold);
    }
}
