/*
 * Tests the hot-key swap in the system menu. From town, it opens tab 4, entry 2, and moves skill
 * 0's key two places along. It then checks that the two skills traded keys and that pressing digit
 * 3 now spends mp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5: the system menu's hot-key settings give a skill another key, and the key casts it. */
public class HotKeyTest {
    @Test
    public void aSkillTakesTheKeyOfAnotherWhichGetsItsOldOneAndThenCastsThroughIt() {
        GameCanvas canvas = QuestTest.toTown();
        GameCanvas.player.skillsLearned = 1;
        // Key indices 0..4 are the digits 0, 1, 3, 7, 9: skill 0 sits on 1, skill 1 on 3.
        assertEquals(1, canvas.skillKeySlots[0]);
        assertEquals(2, canvas.skillKeySlots[1]);
        EquipmentTest.openTab(4);
        while (canvas.menuChoice != 2) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(46, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(40, GameCanvas.currentScreen);
        // The choice lands on key index 2, which skill 1 held, so the two trade: skill 0 takes 2
        // and skill 1 gets the freed 1.
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        assertEquals("设置成功", canvas.messageText);
        assertEquals(2, canvas.skillKeySlots[0]);
        assertEquals(1, canvas.skillKeySlots[1]);
        Phone.press(-5);
        // Two backs leave the menus for screen 11, where 5 resumes play (screen 6).
        Phone.press(-7);
        Phone.press(-7);
        assertEquals(11, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(6, GameCanvas.currentScreen);
        int mp = GameCanvas.player.mp;
        // Key code 51 is digit 3, now skill 0's key.
        Phone.press(51);
        Phone.waitFor(() -> GameCanvas.player.mp < mp);
        assertTrue(GameCanvas.player.mp < mp);
    }
}
