import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 6: saving at the town's save point, Continue on the title menu, and the overwrite question. */
public class SaveLoadTest {
    /** Walks to the save point (town rows 11-13, cols 7-9): 存储游戏, then the save list. */
    static void toSaveList() {
        QuestTest.walk(-4, () -> GameCanvas.player.posX / 16 >= 8);
        QuestTest.walk(-2, () -> GameCanvas.player.posY / 16 >= 12);
        Phone.pause(100);
        Phone.press(-5);
        assertEquals(-34, GameCanvas.currentScreen);
        Phone.press(-5);
        assertEquals(50, GameCanvas.currentScreen);
    }

    /** From play, 系统 → 返回主菜单 (entry 5): to the title, unsaved. */
    static void quitToTitle() {
        EquipmentTest.openTab(4);
        while (Phone.canvas.menuChoice != 5) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void savesInSlotOneContinuesFromTheTitleAndAsksBeforeOverwriting() {
        GameCanvas canvas = QuestTest.toTown();
        EquipmentTest.openTab(1);
        Phone.press(-1);
        EquipmentTest.act();
        Phone.press(-7);
        Phone.press(-7);
        GameCanvas.player.gold = 1234;
        GameCanvas.player.level = 7;
        GameCanvas.bagItemIds[10] = 5;
        toSaveList();
        Phone.press(-5);
        assertEquals(89, GameCanvas.currentScreen);
        Phone.waitFor(() -> GameCanvas.currentScreen == 96);
        Phone.press(-5);
        assertEquals(6, GameCanvas.currentScreen);
        // Changed after the save, then quit to the title without saving.
        GameCanvas.player.gold = 0;
        GameCanvas.player.level = 1;
        GameCanvas.bagItemIds[10] = 0;
        QuestTest.walk(-1, () -> GameCanvas.player.posY / 16 < 10);
        quitToTitle();
        // Continue is offered now that slot 1 exists.
        TitleMenuTest.toTitleMenu();
        assertEquals(1, canvas.menuChoice);
        Phone.press(-5);
        assertEquals(49, GameCanvas.currentScreen);
        assertEquals(1, canvas.saveUsed[0]);
        assertEquals(7, canvas.saveLevels[0]);
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 6);
        assertEquals(4, GameCanvas.scriptVars[2].value);
        assertEquals(8, GameCanvas.player.posX / 16);
        assertEquals(12, GameCanvas.player.posY / 16);
        assertEquals(7, GameCanvas.player.level);
        assertEquals(1234, GameCanvas.player.gold);
        assertEquals(5, GameCanvas.bagItemIds[10]);
        assertEquals(1, canvas.equipSlots[0]);
        // The first quest, given by the new game, is saved with it.
        assertEquals(1, canvas.questNumber);
        // Slot 1 is taken now: the list asks first; no goes back, yes saves.
        toSaveList();
        Phone.press(-5);
        assertEquals(64, GameCanvas.currentScreen);
        Phone.press(-7);
        assertEquals(50, GameCanvas.currentScreen);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(89, GameCanvas.currentScreen);
        Phone.waitFor(() -> GameCanvas.currentScreen == 96);
    }
}
