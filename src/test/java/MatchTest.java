import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Playing a match: the balls, the overs, the innings and the result. */
public class MatchTest {
    @Before
    public void start() throws Exception {
        Phone.start();
        Phone.fire();
        Phone.fire();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void aTwoOverMatchIsPlayedToItsResult() throws Exception {
        SetupTest.quickMatchToToss(0);
        SetupTest.callHeads();
        Phone.fire();
        long end = System.currentTimeMillis() + 180000;
        while (!(MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex >= 20) && System.currentTimeMillis() < end) {
            if (MenuScreen.menuIndex == 1 || GameCanvas.phase == 0) {
                Phone.fire();
            }
            Thread.sleep(20);
        }
        int[] totals = {GameCanvas.ids2[0], GameCanvas.ids2[1]};
        assertEquals(totals[0] > totals[1] ? 20 : totals[0] < totals[1] ? 21 : 22, MenuScreen.sceneIndex);
        assertEquals(totals[0], MenuScreen.varTable[1]);
        assertEquals(totals[1], MenuScreen.varTable[3]);
    }
}
