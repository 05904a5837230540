import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the one GameCanvas, whose constructor starts the game thread. */
public class ARPGMIDlet extends MIDlet {
    public static ARPGMIDlet instance;
    private GameCanvas canvas;

    public ARPGMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null)
            canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Called by the game loop once it has stopped. */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
