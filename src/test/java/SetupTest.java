/*
 * Plays the setup scenes on the running game with real key presses, each followed by a two-frame
 * wait, and reads the choices back from GameCanvas and MenuScreen. Before every test the sound
 * question is answered off and Play is opened from the main menu. quickMatchToToss picks teams 1
 * and 3 and an overs row, then moves on to the line-up, scene 9. callHeads leaves the line-up,
 * calls heads and waits while the coin scene, 11, is showing. Which side wins the toss is not
 * fixed, so the tests branch on the scene or state the toss leaves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Setting up a match from the Play menu (teams, overs, conditions, line-up and toss), and playing it. */
public class SetupTest {
    @Before
    public void start() throws Exception {
        Phone.startAtMainMenu();
        Phone.fire();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** From the quick match scene: team 1 against team 3 over the given overs row, up to the toss. */
    private static void quickMatchToToss(int oversRow) throws Exception {
        Phone.fire();
        assertEquals(6, MenuScreen.sceneIndex);
        // One right on the first row and two on the second give teams 1 and 3, as the first test
        // checks.
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.RIGHT, 2);
        Phone.press(Canvas.DOWN);
        // Each right moves one row further down the overs choices: row 0 gives two overs, row 1
        // five, and row 4 a chase.
        Phone.press(Canvas.RIGHT, oversRow);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertEquals(8, MenuScreen.sceneIndex);
        Phone.fire();
        assertEquals(9, MenuScreen.sceneIndex);
    }

    private static void callHeads() throws Exception {
        // Fourteen downs pass the fourteen line-up rows before fire moves on to scene 10.
        Phone.press(Canvas.DOWN, 14);
        Phone.fire();
        assertEquals(10, MenuScreen.sceneIndex);
        Phone.fire();
        long end = System.currentTimeMillis() + 10000;
        // Polls without a timeout of its own, up to ten seconds, while the coin scene runs.
        while (MenuScreen.sceneIndex == 11 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Phone.waitFor(GameCanvas.frames + 2);
    }

    @Test
    public void aQuickMatchIsSetUpThroughTheToss() throws Exception {
        quickMatchToToss(1);
        callHeads();
        assertArrayEquals(new int[] {1, 3}, GameCanvas.teamIds);
        assertEquals(1, GameCanvas.stage);
        assertEquals(5, GameCanvas.overs);
        assertEquals(1, MenuScreen.gameState[2]);
        assertEquals(3, MenuScreen.gameState[3]);
        // The conditions are picked between two values, so either is accepted.
        assertTrue(GameCanvas.conditions == 7 || GameCanvas.conditions == 2);
        // With no picks made the line-up keeps its starting order.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, GameCanvas.lineups[0]);
        assertEquals(0, MenuScreen.gameState[6]);
        // gameState[5] decides whether the toss result shows as scene 12 or 13.
        assertEquals(MenuScreen.gameState[5] == 0 ? 12 : 13, MenuScreen.sceneIndex);
    }

    @Test
    public void twoPicksInTheLineUpSwapThePlayers() throws Exception {
        quickMatchToToss(0);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        // The first fire only marks row 1, and the second fire on row 12 swaps the two and clears
        // the mark.
        assertTrue(MenuScreen.rowPicked);
        Phone.press(Canvas.DOWN, 11);
        Phone.fire();
        assertEquals(false, MenuScreen.rowPicked);
        assertEquals(12, GameCanvas.lineups[0][1]);
        assertEquals(1, GameCanvas.lineups[0][12]);
        // Row 12 of team 0 refers to player teamIds[0] * 14 + 12, since every team has 14 players.
        assertEquals(GameCanvas.teamIds[0] * 14 + 12, MenuScreen.varTable[1]);
        // Slots 43 plus the row are checked against fixed values after the swap.
        assertEquals(7897708, MenuScreen.varTable[43 + 1]);
        assertEquals(3363914, MenuScreen.varTable[43 + 12]);
    }

    @Test
    public void aChaseFillsTheFirstInningsOfTheSideThatDoesNotBatInIt() throws Exception {
        quickMatchToToss(4);
        callHeads();
        int chasing = 0;
        if (MenuScreen.sceneIndex == 13) {
            // On scene 13 varTable[20] tells which side chases, and otherwise fire takes the toss
            // screen on.
            chasing = MenuScreen.varTable[20] == 1 ? 0 : 1;
        } else {
            Phone.fire();
        }
        int filled = 1 - chasing;
        assertEquals(24, GameCanvas.teamRuns[filled]);
        assertEquals(1, GameCanvas.teamWickets[filled]);
        int runs = 0;
        for (int pos = 0; pos < 14; pos++) {
            runs += GameCanvas.batsmanRuns[filled][pos];
        }
        // The filled innings is 24 for 1, its batsmen's runs add up to the same 24, and only
        // position 0 is out.
        assertEquals(24, runs);
        assertEquals(1, GameCanvas.dismissals[filled][0]);
        assertEquals(0, GameCanvas.dismissals[filled][1]);
        assertEquals(0, GameCanvas.teamRuns[chasing]);
        // The player's side bats first only when the other side chases.
        assertEquals(chasing == 0 ? 0 : 1, GameCanvas.playerBatsFirst);
    }

    @Test
    public void practiceSetsUpOneOverWithTheChosenDelivery() throws Exception {
        // The third Play entry opens practice, scene 23.
        Phone.press(Canvas.DOWN, 2);
        Phone.fire();
        assertEquals(23, MenuScreen.sceneIndex);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN, 2);
        Phone.fire();
        assertEquals(4, GameCanvas.matchType);
        assertArrayEquals(new int[] {0, 1}, GameCanvas.teamIds);
        assertEquals(1, GameCanvas.overs);
        assertEquals(0, GameCanvas.playerBatsFirst);
        // The right press on the first row picks delivery 1, which the over keeps, against sides 0
        // and 1 over one over.
        assertEquals(1, GameCanvas.deliveryType);
    }

    @Test
    public void aTwoOverMatchIsPlayedToItsResult() throws Exception {
        quickMatchToToss(0);
        callHeads();
        Phone.fire();
        long end = System.currentTimeMillis() + 180000;
        // Allows three minutes, firing on every menu and every choice until a result scene, 20 or
        // above, is open.
        while (!(MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex >= 20) && System.currentTimeMillis() < end) {
            if (MenuScreen.menuIndex == 1 || GameCanvas.phase == 0) {
                Phone.fire();
            }
            Thread.sleep(20);
        }
        int[] totals = {GameCanvas.teamRuns[0], GameCanvas.teamRuns[1]};
        // Scene 20, 21 or 22 follows the totals as side 0 wins, loses or ties, and slots 1 and 3
        // show both totals.
        assertEquals(totals[0] > totals[1] ? 20 : totals[0] < totals[1] ? 21 : 22, MenuScreen.sceneIndex);
        assertEquals(totals[0], MenuScreen.varTable[1]);
        assertEquals(totals[1], MenuScreen.varTable[3]);
    }
}
