import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PotionTest {
    /** The potion count is potionCounts[0], a private array. */
    static int[] potions() {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("potionCounts");
            f.setAccessible(true);
            return (int[]) f.get(Phone.canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void starDrinksAHealthPotion() {
        QuestTest.toTown();
        Actor hero = GameCanvas.player;
        SkillTest.pressFor('*', "没有生命药水");
        potions()[0] = 2;
        SkillTest.pressFor('*', "生命值已满");
        assertEquals(2, potions()[0]);
        hero.hp = 10;
        Phone.press('*');
        Phone.waitFor(() -> potions()[0] == 1);
        // A potion of level 1 heals 50 (and the hero regains 1 hp now and then).
        assertTrue("hp " + hero.hp, hero.hp >= 60 && hero.hp <= 62);
    }
}
