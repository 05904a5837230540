import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 19: the market's NPCs wander and meet the standing hero; walked up to then, each starts its script. */
public class MarketNpcTest {
    /** Walks the hero up to the NPC with the arrow keys, down or up to its row first, until it speaks. */
    static void walkUpTo(Actor npc) {
        Phone.waitFor(() -> {
            int dx = npc.posX - GameCanvas.player.posX;
            int dy = npc.posY - GameCanvas.player.posY;
            NewGameTest.hold(Math.abs(dy) > 8 ? (dy > 0 ? -2 : -1) : dx > 0 ? -4 : -3, 100);
            return GameCanvas.currentScreen == 8;
        });
    }

    @Test
    public void theMarketNpcsStillSpeakWhenWalkedUpToAfterMeetingTheStandingHero() {
        ShopTest.toMarket();
        // The hero stands in 洗点师's way, where he walks into him again and again.
        QuestTest.walk(-2, () -> GameCanvas.player.posY >= 136);
        Phone.pause(10000);
        walkUpTo(QuestTest.findByScript("/xd.s"));
        assertTrue(Phone.canvas.textLines[0].startsWith("洗点师："));
        Phone.press(-5);
        Phone.waitFor(() -> GameCanvas.currentScreen == 74);
        Phone.press(-7);
        walkUpTo(QuestTest.findByScript("/ls.s"));
        assertTrue(Phone.canvas.textLines[0].startsWith("路易斯："));
    }
}
