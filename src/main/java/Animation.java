import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A table of frame sequences for one sprite sheet, loaded from a .dat file (/kulou.dat, /m.dat).
 *
 * File format (all values signed bytes, 0..127):
 *   frameWidth, frameHeight        size of one frame in the sheet
 *   sequenceCount
 *   per sequence: stepCount, then stepCount pairs (frameId, hold)
 * A step shows frame frameId for hold + 1 ticks. Frame N of a sheet is the cell at column
 * N % (sheetWidth / frameWidth) and row N / (sheetWidth / frameWidth).
 *
 * GameCanvas plays it: startSequence sets index and clears step, frame and finished;
 * advanceSequence moves frame and step on and sets finished once the sequence has wrapped.
 */
public class Animation {
    /** Per sequence: frame id at [2*step], hold at [2*step+1]. */
    public byte[][] sequences;
    /** Number of steps in each sequence. */
    public byte[] stepCounts;
    /** Sequence being played. */
    public int index;
    /** Step inside the sequence. */
    public int step;
    /** Tick inside the step. */
    public int frame;
    /** True once the sequence has wrapped at least once. */
    public boolean finished;
    int frameWidth;
    int frameHeight;

    public Animation() {
    }

    public void load(DataInputStream in) {
        try {
            frameWidth = in.readByte();
            frameHeight = in.readByte();
            int n = in.readByte();
            sequences = new byte[n][];
            stepCounts = new byte[n];
            for (int i = 0; i < n; i++) {
                stepCounts[i] = in.readByte();
                sequences[i] = new byte[stepCounts[i] * 2];
                in.readFully(sequences[i]);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws frame frameId of sheet with its top-left corner at x, y; mirror -1 flips it. */
    public void draw(Graphics g, Image sheet, int x, int y, int frameId, int mirror) {
        int columns = sheet.getWidth() / frameWidth;
        g.drawRegion(sheet, frameId % columns * frameWidth, frameId / columns * frameHeight,
                frameWidth, frameHeight, mirror == -1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, Graphics.TOP | Graphics.LEFT);
    }
}
