/*
 * MIDlet entry point: the constructor builds the one GameCanvas, and startApp shows it and starts
 * the game. exit or destroyApp calls GameCanvas.destroy and clears the canvas, after which
 * startApp does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MVC2008 extends MIDlet {
    public static GameCanvas canvas;
    private static Display display;

    public MVC2008() {
        System.gc();
        canvas = new GameCanvas(this);
    }

    public void startApp() {
        display = Display.getDisplay(this);
        if (canvas != null) {
            display.setCurrent(canvas);
            canvas.startGame();
        }
    }

    public void pauseApp() {
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) GameCanvas.destroy();
        canvas = null;
    }

}
