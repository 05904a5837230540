import javax.microedition.lcdui.Display;

/** Starts ARPGMIDlet once under MicroEmulator's headless device and presses keys on its canvas. */
public class Phone {
    interface Condition {
        boolean holds();
    }

    static GameCanvas canvas;

    static GameCanvas start() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ARPGMIDlet"});
            waitFor(() -> ARPGMIDlet.instance != null && Display.getDisplay(ARPGMIDlet.instance).getCurrent() != null);
            canvas = (GameCanvas) Display.getDisplay(ARPGMIDlet.instance).getCurrent();
        }
        return canvas;
    }

    /** Presses and releases a key as a player would, and waits until the game has taken it. */
    static void press(int key) {
        canvas.keyPressed(key);
        waitFor(() -> !canvas.keyPending);
        canvas.keyReleased(key);
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + GameCanvas.currentScreen);
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
