import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillTest {
    /** Presses a key on the play screen, with the hero standing, and waits for the banner it brings. */
    static void pressFor(int key, String message) {
        Phone.waitFor(() -> GameCanvas.player.action < 3);
        GameCanvas.bannerText = "";
        Phone.press(key);
        Phone.waitFor(() -> message.equals(GameCanvas.bannerText));
    }

    /** Presses a hot key, checks the magic spent and waits until the cast has played out. */
    static void cast(int key, int cost) {
        Actor hero = GameCanvas.player;
        Phone.waitFor(() -> hero.action < 3);
        int before = hero.mp;
        Phone.press(key);
        Phone.waitFor(() -> hero.mp < before);
        // The hero regains 1 mp every 31 frames, which may fall between the press and the check.
        int spent = before - hero.mp;
        assertTrue("spent " + spent, spent == cost || spent == cost - 1);
        Phone.waitFor(() -> hero.action < 3);
    }

    @Test
    public void hotKeysCastLearnedSkillsForMagicAndTheTargetIsLockedWithPound() {
        QuestTest.toTown();
        Actor hero = GameCanvas.player;
        // Default hot keys: 1 灵蛇破云剑, 3 三昧真火, 7 天灵千破, 9 神妖状态, 0 蛇神诀.
        pressFor('1', "尚未学习此技能");
        hero.skillsLearned = 5;
        // 三昧真火 flies at a locked target; in town there is none.
        pressFor('3', "视野内没有目标");
        // A skill costs 3 * its rank + 5 magic: 8 for the first.
        cast('1', 8);
        int defense = hero.defense;
        cast('9', 17);
        assertEquals(defense + 5, hero.defense);
        pressFor('9', "已具神妖状态");
        hero.mp = 4;
        pressFor('1', "魔法不足");

        AttackTest.walkToField();
        hero.mp = hero.maxMp;
        pressFor('3', "请按#号键锁定目标");
        Phone.press('#');
        Phone.waitFor(() -> GameCanvas.activeIndex > 0);
        Actor target = GameCanvas.actors[GameCanvas.activeIndex];
        assertTrue(target.type > 20);
        int hp = target.hp;
        cast('3', 11);
        // The flame plays at the hero, then flies to the locked enemy and hurts it.
        Phone.waitFor(() -> target.hp < hp);
    }
}
