/*
 * Runs the match rules with the game loop halted, so each test calls GameCanvas itself and moves
 * the game on only through Phone.stepUntil. match sets the fields the setup scenes would set, then
 * calls setupMatch, reset and startMatch in that order. bowl fills the aim, delivery, shot set
 * (varTable[0]) and shot entry, then bowls and steps frames until the outcome shows. strikerInForm
 * raises the striker's skills and lowers the bowler's stats so that the bat meets the ball.
 * PauseTest reuses match and bowl.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of a ball, an over and an innings, with the frames run by the test. */
public class MatchRulesTest {
    @Before
    public void start() throws Exception {
        // startHalted stops the loop and sleeps 200 ms, so no frame runs except through step.
        Phone.startHalted();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** A quick match of team 0 against team 1, set up as the setup scenes leave it, and started. */
    static void match(int playerBatsFirst, int overs) {
        GameCanvas.matchType = 0;
        GameCanvas.teamIds[0] = 0;
        GameCanvas.teamIds[1] = 1;
        GameCanvas.stage = 0;
        GameCanvas.overs = overs;
        GameCanvas.playerBatsFirst = playerBatsFirst;
        GameCanvas.setupMatch();
        GameCanvas.reset();
        GameCanvas.startMatch();
    }

    /** Bowls the ball and runs the frames until its outcome shows. */
    static void bowl(int aim, int delivery, int shotSet, int entry) {
        GameCanvas.aimIndex = aim;
        GameCanvas.deliveryType = delivery;
        MenuScreen.varTable[0] = shotSet;
        MenuScreen.selectedEntry = entry;
        GameCanvas.bowl();
        // Phase 2 is the frame the outcome shows, and the loop stops early once it is reached, or
        // after 100 frames.
        Phone.stepUntil(() -> GameCanvas.phase == 2, 100);
    }

    /** Makes the striker sure to meet the ball. */
    private static void strikerInForm() {
        int[] skills = GameCanvas.playerData[GameCanvas.batsmen[GameCanvas.onStrike]];
        // Batting skills 1 to 3 set to 9, and the bowler's stats 0 to 2 set to 1.
        skills[1] = skills[2] = skills[3] = 9;
        int[] bowler = GameCanvas.playerStats[GameCanvas.currentPlayer];
        bowler[0] = bowler[1] = bowler[2] = 1;
    }

    @Test
    public void aBallThatIsLeftBowlsTheBatsmanOnlyWhenItHitsTheStumps() {
        // With playerBatsFirst 1 the player bats first and the match opens on the batting choice,
        // menu 3; with 0 it opens on the bowler choice, menu 1 scene 16, as in the over test.
        match(1, 2);
        assertEquals(3, MenuScreen.menuIndex);
        assertEquals(GameCanvas.SCENE_BAT, MenuScreen.sceneIndex);
        bowl(0, 0, 0, 0);
        // Aim 0 misses the stumps, so the ball is left with outcome 0 and no wicket.
        assertEquals(0, GameCanvas.outcome);
        assertEquals(0, GameCanvas.teamWickets[0]);
        // Waits for phase 0, the next choice, before the next ball can be bowled.
        Phone.stepUntil(() -> GameCanvas.phase == 0, 100);
        bowl(3, 0, 0, 0);
        assertEquals(6, GameCanvas.outcome);
        assertEquals(1, GameCanvas.dismissals[0][0]);
        assertEquals(1, GameCanvas.teamWickets[0]);
        // Aim 3 hits the stumps: outcome 6, dismissal 1 for position 0, and the batsman at line-up
        // position 2 takes the striker's place without a run.
        assertEquals(GameCanvas.lineups[0][2], GameCanvas.batsmen[0]);
        assertEquals(0, GameCanvas.teamRuns[0]);
    }

    @Test
    public void runsCountForTheStrikerAndOddRunsChangeTheStrike() {
        match(1, 2);
        strikerInForm();
        int striker = GameCanvas.batsmen[0];
        bowl(3, 0, 1, 5);
        assertEquals(1, GameCanvas.outcome);
        assertEquals(1, GameCanvas.teamRuns[0]);
        assertEquals(1, GameCanvas.batsmanRuns[0][0]);
        // Shot set 1, entry 5 scores a single, so the strike passes to batsman 1.
        assertEquals(1, GameCanvas.onStrike);
        strikerInForm();
        bowl(3, 0, 2, 5);
        assertEquals(2, GameCanvas.outcome);
        assertEquals(3, GameCanvas.teamRuns[0]);
        // The two runs go to batsmanRuns position 1, the new striker, and an even score keeps the
        // strike there.
        assertEquals(2, GameCanvas.batsmanRuns[0][1]);
        assertEquals(1, GameCanvas.onStrike);
        assertEquals(striker, GameCanvas.batsmen[0]);
    }

    @Test
    public void anOverEndsAfterSixBallsAndAsksForABowlerWhoMayBowl() {
        match(0, 2);
        assertEquals(1, MenuScreen.menuIndex);
        assertEquals(16, MenuScreen.sceneIndex);
        assertTrue(MenuScreen.entryCount > 0);
        // Screen 8 takes the first bowler in the list, who starts his first over.
        GameCanvas.openScreen(8);
        int first = GameCanvas.bowlerChoices[0];
        assertEquals(first, GameCanvas.currentPlayer);
        assertEquals(1, GameCanvas.oversBowled[first]);
        for (int ball = 0; ball < 6; ball++) {
            assertEquals(GameCanvas.SCENE_BOWL, MenuScreen.sceneIndex);
            // The current delivery type is passed back so that every ball keeps it.
            bowl(0, GameCanvas.deliveryType, 0, 0);
            // Stops at the next choice or, after the sixth ball, at the bowler list, menu 1.
            Phone.stepUntil(() -> GameCanvas.phase == 0 || MenuScreen.menuIndex == 1, 100);
        }
        assertEquals(16, MenuScreen.sceneIndex);
        assertEquals(2, GameCanvas.over);
        for (int j = 0; j < MenuScreen.entryCount; j++) {
            // The new list leaves out the bowler of the last over and holds only available
            // players.
            assertNotEquals(first, GameCanvas.bowlerChoices[j]);
            assertTrue(GameCanvas.isAvailable(GameCanvas.bowlerChoices[j]));
        }
    }

    @Test
    public void anInningsEndsAtTenWicketsAndAtItsLastOver() {
        match(1, 2);
        // Nine wickets down, so the wicket bowled next is the tenth and ends the innings at scene
        // 14.
        GameCanvas.teamWickets[0] = 9;
        bowl(3, 0, 0, 0);
        Phone.stepUntil(() -> MenuScreen.menuIndex == 1, 100);
        assertEquals(14, MenuScreen.sceneIndex);

        match(1, 1);
        // One over with one ball left, so a dot ball ends the innings at its last over.
        GameCanvas.ballsLeft = 1;
        bowl(0, 0, 0, 0);
        Phone.stepUntil(() -> MenuScreen.menuIndex == 1, 100);
        assertEquals(14, MenuScreen.sceneIndex);
        assertEquals(0, MenuScreen.varTable[23]);
        // The first screen 8 shows the tip and the second starts side 1's innings, which opens on
        // the bowler list, scene 16.
        GameCanvas.openScreen(8);
        assertEquals(GameCanvas.SCENE_TIP, MenuScreen.sceneIndex);
        GameCanvas.openScreen(8);
        assertEquals(1, GameCanvas.battingSide);
        assertEquals(16, MenuScreen.sceneIndex);
    }

    @Test
    public void theChaseStopsAsTheTargetIsPassedAndTheResultShowsTheTotals() {
        match(0, 2);
        // Side 1 is left with 0 runs, so beginInnings(0) starts a chase that one run wins.
        GameCanvas.teamRuns[1] = 0;
        GameCanvas.beginInnings(0);
        strikerInForm();
        bowl(3, 0, 1, 5);
        Phone.stepUntil(() -> MenuScreen.menuIndex == 1, 100);
        assertEquals(14, MenuScreen.sceneIndex);
        GameCanvas.openScreen(8);
        assertEquals(20, MenuScreen.sceneIndex);
        // Slots 1 and 3 hold the totals of side 0 and side 1, here 1 and 0.
        assertArrayEquals(new int[] {0, 1, 1, 0}, new int[] {MenuScreen.varTable[0], MenuScreen.varTable[1],
                MenuScreen.varTable[2], MenuScreen.varTable[3]});
    }

    @Test
    public void projectPointFallsWhereTheRendererDrawsThePoint() {
        Image image = Image.createImage(128, 128);
        // Two points one unit apart in y, at x 30 and z 20, so the line drawn covers the pixel of
        // the first point.
        int[] line = {30, 200, 20, 30, 201, 20};
        for (int camera = 0; camera < 5; camera++) {
            RoadRenderer.cameraIndex = camera;
            RoadRenderer.loadCamera();
            image.getGraphics().setColor(0);
            image.getGraphics().fillRect(0, 0, 128, 128);
            RoadRenderer.drawPolyline(image.getGraphics(), line, 1, 0xFFFFFF, 0);
            int[] at = GameCanvas.projectPoint(30, 200, 20);
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, at[0], at[1], 1, 1);
            // The mask drops the alpha byte and leaves only the colour to compare with white.
            assertEquals("camera " + camera, 0xFFFFFF, pixel[0] & 0xFFFFFF);
        }
    }
}
