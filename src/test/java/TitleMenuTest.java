import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {
    /** From wherever the game is, to the title menu with its scroll open (cursor on entry 2). */
    static GameCanvas toTitleMenu() {
        GameCanvas canvas = Phone.start();
        if (GameCanvas.currentScreen != 2) {
            Phone.waitFor(() -> GameCanvas.currentScreen == 102);
            Phone.press(53);
            Phone.waitFor(() -> GameCanvas.currentScreen == 2);
        }
        // Keys count only once the scroll has opened; with no save, Continue is skipped.
        while (canvas.menuChoice == 0) {
            Phone.press(-4);
            Phone.pause(100);
        }
        return canvas;
    }

    @Test
    public void logosThenSoundPromptThenTitleMenuAndHelp() {
        GameCanvas canvas = toTitleMenu();
        assertEquals(2, canvas.menuChoice);
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        assertEquals(3, GameCanvas.currentScreen);
        assertEquals("【按键帮助】", canvas.textLines[0]);
        Phone.press(-7);
        assertEquals(2, GameCanvas.currentScreen);
    }
}
