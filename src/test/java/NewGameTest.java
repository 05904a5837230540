import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    /** Holds a direction key down for ms milliseconds, as a player walking would. */
    static void hold(int key, long ms) {
        Phone.canvas.keyPressed(key);
        Phone.pause(ms);
        Phone.canvas.keyReleased(key);
    }

    @Test
    public void newGameShowsTheStoryThenTheTownAndTheHeroWalksThroughAnExit() {
        TitleMenuTest.toTitleMenu();
        while (Phone.canvas.menuChoice != 0) {
            Phone.press(-3);
        }
        Phone.press(-5);
        assertEquals(-27, GameCanvas.currentScreen);
        Phone.press(-7);
        // The first quest starts in town: its brief, then its task under 任务, and back to play.
        Phone.waitFor(() -> GameCanvas.currentScreen == -33);
        assertEquals(1, Phone.canvas.questNumber);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);
        assertEquals(4, GameCanvas.scriptVars[2].value);
        EquipmentTest.openTab(3);
        assertEquals(21, GameCanvas.currentScreen);
        assertTrue(Phone.canvas.hintLines[0].startsWith("到大生堂取回"));
        Phone.press(-7);
        Phone.press(-7);
        assertEquals(6, GameCanvas.currentScreen);
        int x = GameCanvas.player.posX;
        int cameraX = GameCanvas.cameraX;
        hold(-4, 1000);
        assertTrue(GameCanvas.player.posX > x);
        assertTrue(GameCanvas.cameraX < cameraX);
        // The east wall stops him until he reaches the gate, which leads to map 12.
        hold(-4, 4000);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6 && GameCanvas.scriptVars[2].value == 12);
    }
}
