/*
 * One test kills an enemy with the hero at 99 exp, expecting level 2, full hp and one more skill
 * point. The other calls expForLevel and tryLevelUp directly on a fresh hero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelUpTest {
    @Test
    public void aKillPastTheThresholdRaisesTheLevel() {
        AttackTest.toField();
        Actor hero = GameCanvas.player;
        int skillPoints = hero.skillPoints;
        // Level 1 is left at expForLevel(1) = 30 * (1 + 5) - 80 = 100 exp.
        hero.exp = 99;
        AttackTest.attackUntilDead(AttackTest.enemyBelowHero(21));
        assertEquals("升级为2", GameCanvas.bannerText);
        assertEquals(2, hero.level);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(skillPoints + 1, hero.skillPoints);
    }

    @Test
    public void oneLevelPerCallAtExpForLevel() {
        Phone.start();
        Actor saved = GameCanvas.player;
        // A fresh hero gives the static level maths known values; the old player is put back at
        // the end.
        Actor hero = GameCanvas.player = new Actor(0, 0);
        assertEquals(460, GameCanvas.expForLevel(2));
        assertEquals(1180, GameCanvas.expForLevel(3));
        hero.level = 2;
        hero.exp = 459;
        assertFalse(GameCanvas.tryLevelUp(hero.level));
        // 2000 exp passes both 460 and 1180, yet each call raises one level only.
        hero.exp = 2000;
        assertTrue(GameCanvas.tryLevelUp(hero.level));
        assertEquals(3, hero.level);
        assertTrue(GameCanvas.tryLevelUp(hero.level));
        assertEquals(4, hero.level);
        GameCanvas.player = saved;
    }
}
