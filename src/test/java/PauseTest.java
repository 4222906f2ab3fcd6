/*
 * Tests the pause menu of a running match and the break between innings, with the loop halted so
 * that each key press runs exactly one frame through Phone.stepKey. Every test starts a two-over
 * match in which the player bats first, so the batting choice is showing. pause opens scene 5 with
 * the right soft key, moves down entry times and fires. Entry 0 resumes, 1 quits, 2 restarts the
 * over and 3 concedes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The pause menu of the running match, and the tip between the innings. */
public class PauseTest {
    @Before
    public void start() throws Exception {
        Phone.startHalted();
        // Batting first, so ballsLeft is 6 and the batting choice, menu 3, is open.
        MatchRulesTest.match(1, 2);
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** Opens the pause menu with the right soft key and takes its entry. */
    private static void pause(int entry) {
        Phone.stepKey(Phone.SOFT_RIGHT);
        assertEquals(5, MenuScreen.sceneIndex);
        for (int i = 0; i < entry; i++) {
            Phone.stepKey(Canvas.DOWN);
        }
        Phone.stepKey(Canvas.FIRE);
    }

    @Test
    public void resumeGoesBackToTheChoiceWithoutBowling() {
        pause(0);
        assertEquals(3, MenuScreen.menuIndex);
        assertEquals(GameCanvas.SCENE_BAT, MenuScreen.sceneIndex);
        assertEquals(0, GameCanvas.phase);
        // Phase 0 and six balls left show that resuming bowls nothing.
        assertEquals(6, GameCanvas.ballsLeft);
    }

    @Test
    public void quitLeavesTheMatchForTheMainMenu() {
        pause(1);
        assertEquals(1, MenuScreen.menuIndex);
        assertEquals(1, MenuScreen.sceneIndex);
        // Quitting ends the match and turns the renderer off as well as opening the main menu.
        assertFalse(GameCanvas.matchInProgress);
        assertFalse(RoadRenderer.enabled);
    }

    @Test
    public void restartingTheOverBringsBackAllSixBalls() {
        for (int ball = 0; ball < 2; ball++) {
            MatchRulesTest.bowl(0, 0, 0, 0);
            Phone.stepUntil(() -> GameCanvas.phase == 0, 100);
        }
        // Two dot balls leave 4 of the 6.
        assertEquals(4, GameCanvas.ballsLeft);
        pause(2);
        assertEquals(6, GameCanvas.ballsLeft);
        // Restarting the over also empties the ball lanes, with no points in lane 0 and maxLane
        // back at 0.
        assertEquals(0, RoadRenderer.laneCounts[0]);
        assertEquals(0, RoadRenderer.maxLane);
        assertEquals(GameCanvas.SCENE_BAT, MenuScreen.sceneIndex);
    }

    @Test
    public void concedingShowsItsScreenThenTheMainMenu() {
        pause(3);
        assertEquals(1, MenuScreen.menuIndex);
        assertEquals(25, MenuScreen.sceneIndex);
        // Scene 25 is the conceded screen, with menuChoice reset to 0, and fire on it goes to the
        // main menu, scene 1.
        assertEquals(0, GameCanvas.menuChoice);
        assertFalse(RoadRenderer.enabled);
        Phone.stepKey(Canvas.FIRE);
        assertEquals(1, MenuScreen.sceneIndex);
    }

    @Test
    public void theInningsBreakShowsOneOfTheTips() {
        // One ball left in a one-over match, so this ball ends the first innings.
        GameCanvas.ballsLeft = 1;
        GameCanvas.overs = 1;
        MatchRulesTest.bowl(0, 0, 0, 0);
        Phone.stepUntil(() -> MenuScreen.menuIndex == 1, 100);
        // One more frame is run before fire so that the innings-end scene takes the key.
        GameCanvas.step();
        Phone.stepKey(Canvas.FIRE);
        assertEquals(3, MenuScreen.menuIndex);
        assertEquals(GameCanvas.SCENE_TIP, MenuScreen.sceneIndex);
        // The tip picked into varTable[0] expands into at least one character of text.
        assertTrue(MenuScreen.expandText(MenuScreen.charBuffer, 0, 55, MenuScreen.varTable[0]) > 0);
        Phone.stepKey(Canvas.FIRE);
        // Fire on the tip starts the second innings with side 1 batting.
        assertEquals(1, GameCanvas.battingSide);
    }
}
