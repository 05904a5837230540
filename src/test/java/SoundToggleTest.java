/*
 * Drives the title menu from the sound prompt's yes answer. It opens the sound entry and confirms
 * once to stop the music, which drops the player entirely. A second confirm restarts track 0, and
 * back returns to the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;
import org.junit.Test;

public class SoundToggleTest {
    @Test
    public void theTitleMenusSoundEntryStopsAndRestartsTheTitleTrack() {
        GameCanvas canvas = TitleMenuTest.toTitleMenu();
        // Sound was answered yes at the prompt, so the title track plays.
        assertEquals(Player.STARTED, canvas.musicPlayer.getState());
        assertEquals(2, canvas.menuChoice);
        Phone.press(-5);
        assertEquals(103, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(0, GameCanvas.soundEnabled);
        assertNull(canvas.musicPlayer);
        Phone.press(-5);
        assertEquals(Player.STARTED, canvas.musicPlayer.getState());
        assertEquals(0, canvas.musicId);
        Phone.press(-7);
        assertEquals(2, GameCanvas.currentScreen);
    }
}
