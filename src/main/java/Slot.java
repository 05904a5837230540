/**
 * One of the 26 script variables (GameCanvas.scriptVars). Scripts create and set them; the game
 * reads them (scriptVars[2] is the current map id) and saves all 26 values with a game.
 */
public class Slot {
    public int value;
}
