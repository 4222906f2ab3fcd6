/*
 * Plays the tournament with the loop halted, so each key press runs exactly one frame. Before
 * every test the main menu is opened with openMenu(1, 2) and the fourth entry taken, which starts
 * a tournament on team choice, scene 4. draw picks team 0 and the third tie length and lands on
 * the bracket, scene 17. endTie ends a tie with the player's side chasing and given totals, and
 * continueTournament returns to the bracket from the main menu, as after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The tournament: its draw, the rounds of the bracket, the title and the exit, and continuing it. */
public class TournamentTest {
    @Before
    public void start() throws Exception {
        Phone.startHalted();
        GameCanvas.openMenu(1, 2);
        // The first frame draws the menu before the keys are pressed.
        GameCanvas.step();
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.FIRE);
    }

    @After
    public void stop() {
        Phone.stop();
    }

    /** From scene 4: takes team 0 and two-over ties, and draws the bracket. */
    private static void draw() {
        assertEquals(4, MenuScreen.sceneIndex);
        MenuScreen.varTable[0] = 0;
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.FIRE);
        assertEquals(5, MenuScreen.sceneIndex);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.FIRE);
        assertEquals(17, MenuScreen.sceneIndex);
    }

    /** Ends the tie as the player's side chasing: won when it scored more. */
    private static void endTie(int runs, int theirs) {
        GameCanvas.playerBatsFirst = 0;
        GameCanvas.battingSide = 0;
        GameCanvas.teamRuns[0] = runs;
        GameCanvas.teamRuns[1] = theirs;
        GameCanvas.endInnings();
        GameCanvas.step();
    }

    /** From the main menu, as after a restart: continues the saved tournament at its bracket. */
    private static void continueTournament() {
        GameCanvas.openScreen(1);
        GameCanvas.step();
        Phone.stepKey(Canvas.FIRE);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.FIRE);
        assertEquals(17, MenuScreen.sceneIndex);
    }

    @Test
    public void aLockedTeamCannotBeTaken() {
        assertEquals(1, GameCanvas.matchType);
        assertTrue(GameCanvas.inTournament);
        // varTable[0] is set one past gameState[8], beyond the teams unlocked so far.
        MenuScreen.varTable[0] = MenuScreen.gameState[8] + 1;
        Phone.stepKey(Canvas.DOWN);
        Phone.stepKey(Canvas.FIRE);
        // Fire on a locked team leaves the scene at 4.
        assertEquals(4, MenuScreen.sceneIndex);
    }

    @Test
    public void theDrawHoldsEightDifferentTeamsWithThePlayers() {
        draw();
        // Redraws 60 times, through scene 5 and back to 17, to cover many random draws.
        for (int draws = 0; draws < 60; draws++) {
            boolean[] seen = new boolean[10];
            for (int i = 0; i < 8; i++) {
                int team = MenuScreen.varTable[i];
                // Each of the 8 slots holds a different team from 0 to 9, and team 0, the
                // player's, is among them.
                assertFalse(seen[team]);
                seen[team] = true;
            }
            assertTrue(seen[0]);
            int slot = 0;
            while (MenuScreen.varTable[slot] != 0) {
                slot++;
            }
            // Slots pair up as 0 with 1, 2 with 3 and so on, so the player's opponent sits in the
            // slot given by XOR 1.
            assertEquals(MenuScreen.varTable[slot ^ 1], GameCanvas.teamIds[1]);
            MenuScreen.setScene(5);
            MenuScreen.setScene(17);
        }
    }

    @Test
    public void aWonRoundHalvesTheBracketOnceEvenWhenItOpensAgain() {
        draw();
        int beaten = GameCanvas.teamIds[1];
        // A 30 to 20 win shows scene 20, and fire returns to the bracket.
        endTie(30, 20);
        assertEquals(20, MenuScreen.sceneIndex);
        Phone.stepKey(Canvas.FIRE);
        assertEquals(17, MenuScreen.sceneIndex);
        // The bracket halves from 8 slots to 4 and one round is counted.
        assertEquals(4, GameCanvas.slotCount);
        assertEquals(1, GameCanvas.rounds);
        assertEquals(0, MenuScreen.varTable[20]);
        int next = GameCanvas.teamIds[1];
        assertNotEquals(beaten, next);
        boolean inBracket = false;
        for (int i = 0; i < 4; i++) {
            // The beaten team has left all four slots and the player's team is still in one of
            // them.
            assertNotEquals(beaten, MenuScreen.varTable[i]);
            inBracket |= MenuScreen.varTable[i] == 0;
        }
        assertTrue(inBracket);

        continueTournament();
        // Opening the saved bracket again neither halves it a second time nor changes the next
        // opponent.
        assertEquals(4, GameCanvas.slotCount);
        assertEquals(1, GameCanvas.rounds);
        assertEquals(next, GameCanvas.teamIds[1]);
        assertEquals(1, GameCanvas.matchType);
    }

    @Test
    public void aLostTieEndsTheTournament() {
        draw();
        continueTournament();
        endTie(10, 20);
        // A lost tie shows scene 19 and ends the tournament, and reloading save 1 keeps it ended.
        assertEquals(19, MenuScreen.sceneIndex);
        assertFalse(GameCanvas.inTournament);
        MenuScreen.loadSaveData(1);
        assertFalse(GameCanvas.inTournament);
    }

    @Test
    public void theTitleWonWithTheNewestTeamUnlocksOneMoreThatStaysUnlocked() {
        draw();
        // Two slots left makes this tie the final.
        GameCanvas.slotCount = 2;
        int unlocked = MenuScreen.gameState[8];
        endTie(30, 20);
        assertEquals(18, MenuScreen.sceneIndex);
        // Winning the final shows scene 18 and raises gameState[8] by one.
        assertEquals(unlocked + 1, MenuScreen.gameState[8]);
        MenuScreen.gameState[8] = unlocked;
        // The count is set back in memory, and loading save 0 restores the raised value, showing
        // that it was stored.
        MenuScreen.loadSaveData(0);
        assertEquals(unlocked + 1, MenuScreen.gameState[8]);
    }
}
