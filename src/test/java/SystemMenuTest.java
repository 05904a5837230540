import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 5: the system menu tab: the quick-save offer and its way back, help, and back to the title. */
public class SystemMenuTest {
    @Test
    public void theOfferAndHelpComeBackToTheMenuWhichLeadsToTheTitle() {
        GameCanvas canvas = QuestTest.toTown();
        EquipmentTest.openTab(4);
        assertEquals(11, GameCanvas.currentScreen);
        // 无忧保存 is not bought: its offer, then back to the system menu.
        while (canvas.menuChoice != 3) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(63, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(11, GameCanvas.currentScreen);
        // The offer's SMS page (62), declined, comes back the same way.
        while (canvas.menuChoice != 3) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(62, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(11, GameCanvas.currentScreen);
        while (canvas.menuChoice != 4) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(3, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(11, GameCanvas.currentScreen);
        while (canvas.menuChoice != 5) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(2, GameCanvas.currentScreen);
    }
}
