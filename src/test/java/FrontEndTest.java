/*
 * Drives the running game through Phone, which launches the MIDlet headless before each test and
 * exits it after, and checks the static fields of MenuScreen, GameCanvas, SoundPlayer and MVC2008
 * once each press has been drawn. Every test begins at the sound question, menu 2 scene 1. The
 * first fire answers it and lands on the main menu, menu 1 scene 1, so the later tests count their
 * presses from its first entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start-up question and the main menu, played through the keys. */
public class FrontEndTest {
    @Before
    public void start() throws Exception {
        // Writes a JAD with MIDlet-Version 1.2.3 and waits two frames, so the question is on
        // screen before any assertion reads it.
        Phone.start();
    }

    @After
    public void stop() {
        // Exits only while the canvas exists, so the exit test, which has already cleared it, does
        // not exit a second time.
        Phone.stop();
    }

    @Test
    public void startsAtTheSoundQuestion() {
        assertEquals(0, GameCanvas.errorCode);
        assertEquals(2, MenuScreen.menuIndex);
        assertEquals(1, MenuScreen.sceneIndex);
    }

    @Test
    public void answeringTheQuestionSetsTheSoundAndOpensTheMainMenu() throws Exception {
        // Right then fire answers yes and turns sound on, while fire alone, as at the start of the
        // next test, leaves it off.
        Phone.press(Canvas.RIGHT);
        Phone.fire();
        assertTrue(SoundPlayer.enabled);
        assertEquals(0, MenuScreen.gameState[1]);
        assertEquals(1, MenuScreen.menuIndex);
        assertEquals(1, MenuScreen.sceneIndex);
    }

    @Test
    public void theListMovesInsideItsEntriesAndFireOpensTheChosenScene() throws Exception {
        Phone.fire();
        assertFalse(SoundPlayer.enabled);
        // Up on the first entry stays at 0, and five downs stop at 3, so the four-entry list
        // clamps instead of wrapping.
        Phone.press(Canvas.UP);
        assertEquals(0, MenuScreen.selectedEntry);
        Phone.press(Canvas.DOWN, 5);
        assertEquals(3, MenuScreen.selectedEntry);
        Phone.press(Canvas.UP);
        // One up leaves entry 2, which the left soft key opens as scene 27, the same scene fire
        // opens for that entry in the About test.
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(27, MenuScreen.sceneIndex);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(1, MenuScreen.sceneIndex);
    }

    @Test
    public void aboutShowsTheThreePartsOfTheVersion() throws Exception {
        Phone.fire();
        Phone.press(Canvas.DOWN, 2);
        Phone.fire();
        assertEquals(27, MenuScreen.sceneIndex);
        // The three slots hold 1, 2 and 3, split from the MIDlet-Version 1.2.3 that Phone.start
        // writes into the JAD.
        assertEquals(1, MenuScreen.varTable[200]);
        assertEquals(2, MenuScreen.varTable[201]);
        assertEquals(3, MenuScreen.varTable[202]);
    }

    @Test
    public void helpScrollsItsTextAndStopsAtTheEnd() throws Exception {
        Phone.fire();
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertEquals(3, MenuScreen.sceneIndex);
        // last is the highest first line that still fills the view, so one press more than needed
        // in either direction must stop at last or at 0.
        int last = MenuScreen.lineCount - MenuScreen.visibleLines;
        assertTrue(last > 0);
        Phone.press(Canvas.DOWN);
        assertEquals(1, MenuScreen.firstLine);
        Phone.press(Canvas.DOWN, last + 1);
        assertEquals(last, MenuScreen.firstLine);
        Phone.press(Canvas.UP, last + 1);
        assertEquals(0, MenuScreen.firstLine);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.fire();
        Phone.press(Canvas.DOWN, 3);
        Phone.fire();
        // Entry 3 exits the MIDlet and leaves both the canvas and the menu data null.
        assertNull(MVC2008.canvas);
        assertNull(MenuScreen.menuData);
    }
}
