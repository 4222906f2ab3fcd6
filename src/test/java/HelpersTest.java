/*
 * Checks the loader, the maths and the lane helpers by calling them directly, with the game
 * started once for the whole class and stopped after it. The sine table uses 256 steps per turn
 * and 65536 for one, and angle returns a step on the same scale, so the two can be checked against
 * each other. resetAndExtendLane builds a two-point ball path in lane 0, three ints per point with
 * y and z in the second and third, and lets updateLanes extend it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of ResourceLoader, GameUtil and RoadRenderer that the menus and the match rest on. */
public class HelpersTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        Phone.stop();
    }

    @Test
    public void resourcesAreReadAtTheLengthTheIndexGivesAndOnlyWhenListed() throws Exception {
        byte[] menu = ResourceLoader.loadResource("/menu02.bin");
        java.io.InputStream in = HelpersTest.class.getResourceAsStream("/menu02.bin");
        // The returned array is as long as the whole resource file read straight from the
        // classpath.
        assertEquals(in.available(), menu.length);
        in.close();
        assertEquals(1, menu[16]);
        // A name that the index does not list yields null.
        assertNull(ResourceLoader.loadResource("/mys.png"));
    }

    @Test
    public void theSineTableCoversTheWholeTurn() {
        int[] sine = GameUtil.initSinTable();
        assertEquals(0, sine[0]);
        // 46341 is 65536 times the sine of 45 degrees, 0.7071, rounded, and sits at step 32, an
        // eighth of the 256-step turn.
        assertEquals(46341, sine[32]);
        assertEquals(65536, sine[64]);
        assertEquals(46341, sine[96]);
        assertEquals(-65536, sine[192]);
    }

    @Test
    public void anglesFollowTheSineTableInEveryQuadrantAndOnTheDiagonals() {
        assertEquals(0, GameUtil.angle(10, 0));
        assertEquals(64, GameUtil.angle(0, 10));
        assertEquals(128, GameUtil.angle(-10, 0));
        assertEquals(192, GameUtil.angle(0, -10));
        assertEquals(32, GameUtil.angle(7, 7));
        assertEquals(96, GameUtil.angle(-7, 7));
        assertEquals(160, GameUtil.angle(-7, -7));
        assertEquals(224, GameUtil.angle(7, -7));
        // atan(50/100) is 26.57 degrees, and 26.57 * 256 / 360 is 18.9, which angle gives as 19.
        assertEquals(19, GameUtil.angle(100, 50));
    }

    @Test
    public void squareRootsRoundDownAndNeverReturnZero() {
        assertEquals(3, GameUtil.isqrt(10));
        assertEquals(1, GameUtil.isqrt(3));
        assertEquals(2, GameUtil.isqrt(8));
        assertEquals(12, GameUtil.isqrt(144));
        // Roots are floored, as 10 gives 3, yet 0 gives 1 and not 0.
        assertEquals(1, GameUtil.isqrt(0));
    }

    /** Empties the lanes, then records a ball in lane 0 from y 0 at height z0 to y1 at height z1 and extends it. */
    private static void resetAndExtendLane(int z0, int y1, int z1) {
        int[] path = RoadRenderer.laneCoords[0];
        RoadRenderer.resetLanes();
        path[1] = 0;
        path[2] = z0;
        path[4] = y1;
        path[5] = z1;
        // Two points are recorded, and maxLane 0 makes lane 0 the only lane updateLanes works on.
        RoadRenderer.laneCounts[0] = 2;
        RoadRenderer.maxLane = 0;
        RoadRenderer.updateLanes();
    }

    @Test
    public void aLaneIsExtendedAndScaledDownAgainAfterTheLanesAreReset() {
        int[] path = RoadRenderer.laneCoords[0];
        // Run twice, so the second pass checks that resetLanes makes a fresh path extend and scale
        // just like the first, its second point's y going from 800 to 100.
        for (int ball = 0; ball < 2; ball++) {
            resetAndExtendLane(800, 800, 800);
            assertTrue(RoadRenderer.laneCounts[0] > 2);
            assertEquals(100, path[4]);
        }
    }

    @Test
    public void aBallRollingAlongTheGroundStopsWhereItIs() {
        int[] path = RoadRenderer.laneCoords[0];
        resetAndExtendLane(0, 80, 0);
        int last = RoadRenderer.laneCounts[0] - 1;
        // A ball that starts and ends at height 0 ends its path at y 10 on the ground, short of
        // the recorded y 80.
        assertEquals(10, path[last * 3 + 1]);
        assertEquals(0, path[last * 3 + 2]);
    }
}
