import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator without a window and presses its keys as a player would. */
final class Phone {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** Starts the MIDlet as the launcher does, with MIDlet-Version 1.2.3, and waits for its first frames. */
    static void start() throws Exception {
        File jad = File.createTempFile("mvc2008", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), "MIDlet-Name: Cricket Match\nMIDlet-Version: 1.2.3\n".getBytes("ISO-8859-1"));
        int seen = GameCanvas.frames;
        Headless.main(new String[] {"--appclassloader", "system", "MVC2008", "--propertiesjad", jad.getPath()});
        waitFor(seen + 2);
    }

    /** Starts the game and answers the sound question with fire: sound off, the main menu open. */
    static void startAtMainMenu() throws Exception {
        start();
        fire();
    }

    /** Starts the game, then stops its loop so that a test runs the frames itself with step. */
    static void startHalted() throws Exception {
        start();
        GameCanvas.destroy();
        Thread.sleep(200);
    }

    /** Runs frames until the condition holds, at most max of them. */
    static void stepUntil(java.util.function.BooleanSupplier condition, int max) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            GameCanvas.step();
        }
    }

    /** With the loop stopped: presses a key (a game action or a soft key code) and runs the frame that takes it. */
    static void stepKey(int key) {
        MVC2008.canvas.keyPressed(key < 0 ? key : MVC2008.canvas.getKeyCode(key));
        GameCanvas.step();
    }

    static void stop() {
        if (MVC2008.canvas != null) {
            GameCanvas.midlet.exit();
        }
    }

    /** Presses a game action key (Canvas.UP, ...) and waits until the frame after it is drawn. */
    static void press(int gameAction) throws Exception {
        key(MVC2008.canvas.getKeyCode(gameAction));
    }

    static void key(int keyCode) throws Exception {
        int seen = GameCanvas.frames;
        MVC2008.canvas.keyPressed(keyCode);
        waitFor(seen + 2);
    }

    static void press(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    static void fire() throws Exception {
        press(Canvas.FIRE);
    }

    /** Waits, as the game runs, until the menu shows the scene. */
    static void waitForScene(int menu, int scene) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((MenuScreen.menuIndex != menu || MenuScreen.sceneIndex != scene) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        waitFor(GameCanvas.frames + 2);
    }

    static void waitFor(int frame) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (GameCanvas.frames < frame && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }
}
