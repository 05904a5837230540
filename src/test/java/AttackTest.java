import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackTest {
    /** From the town down through its south gate onto the field (map 11), where enemies live. */
    static void walkToField() {
        // Walks down until the map changes, so the hero stops just inside the field.
        while (GameCanvas.scriptVars[2].value != 11) {
            NewGameTest.hold(-2, 200);
        }
        // The map is loaded once its enemies stand and play resumes (a key during the load would
        // reach the quit prompt, state -127).
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && Phone.canvas.combatEnabled && enemy(21) != null);
    }

    static void toField() {
        QuestTest.toTown();
        walkToField();
    }

    static Actor enemy(int type) {
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            Actor a = GameCanvas.actors[i];
            if (a != null && a.type == type && a.visible) {
                return a;
            }
        }
        return null;
    }

    /** The first enemy of the given kind, moved to stand just below the hero, facing him. */
    static Actor enemyBelowHero(int type) {
        Actor enemy = enemy(type);
        enemy.posX = GameCanvas.player.posX;
        enemy.posY = GameCanvas.player.posY + 20;
        enemy.setDirection(1);
        return enemy;
    }

    /** Presses 5 until the enemy is down (the hero faces down after walking in). */
    static void attackUntilDead(Actor enemy) {
        long end = System.currentTimeMillis() + 30000;
        while (enemy.hp > 0) {
            assertTrue("enemy still has " + enemy.hp + " hp", System.currentTimeMillis() < end);
            Phone.press(53);
            Phone.pause(100);
        }
    }

    @Test
    public void theHeroBeatsAnEnemyForExperienceAndPicksUpWhatItDropped() {
        toField();
        Actor enemy = enemyBelowHero(21);
        // A defense above the hero's attack takes no hp off, and adds none.
        int defense = enemy.defense;
        int hp = enemy.hp;
        enemy.defense = 100;
        Phone.waitFor(() -> {
            Phone.press(53);
            Phone.pause(100);
            return enemy.invincibleTimer > 0;
        });
        assertEquals(hp, enemy.hp);
        enemy.defense = defense;
        attackUntilDead(enemy);
        // Kind 21 (attack 7) is worth 35 + 2 * 7 exp to a hero up to level 5.
        assertEquals("获得49经验", GameCanvas.bannerText);
        assertEquals(49, GameCanvas.player.exp);
        // Once its fall has played, it is gone.
        Phone.waitFor(() -> !enemy.visible);
        // One kill in ten drops its item where it fell; the hero, standing there, picks the gold up.
        Phone.canvas.spawnEffect(enemy.dropId, enemy);
        Phone.waitFor(() -> GameCanvas.player.gold > 0);
        assertEquals("获得金币" + GameCanvas.player.gold, GameCanvas.bannerText);
    }
}
