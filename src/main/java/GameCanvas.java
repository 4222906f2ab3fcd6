import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Joins the game: starts the helpers, runs the loop thread, turns keys into menu moves and draws
 * the 128 by 128 game screen. Like the other classes its state is static.
 */
final class GameCanvas extends Canvas implements Runnable {
    // key bits; each increasing key is the bit after its decreasing one, as updateScroll reads them
    static final int KEY_UP = 1;
    static final int KEY_DOWN = 2;
    static final int KEY_LEFT = 4;
    static final int KEY_RIGHT = 8;
    static final int KEY_FIRE = 16;
    static final int KEY_SOFT_LEFT = 32;
    static final int KEY_SOFT_RIGHT = 64;

    static MVC2008 midlet;
    static int errorCode;
    static int needsRedraw;
    static int menuChoice;
    static int frames;

    private static Thread loop;
    // keys pressed and not yet handled, one taken each frame
    private static int[] keyQueue = new int[16];
    private static int keyHead;
    private static int keyTail;
    private static Image screen;
    private static Graphics screenGraphics;

    // teams and players
    static int[] teamIds;
    static int[][] lineups;
    static int[][] batsmanRuns;
    static int[][] dismissals;
    static int[] teamRuns;
    static int[][] playerData;
    static int[][] playerStats;
    static int battingSide;
    static int playerBatsFirst;
    static int[] batsmen;
    static int onStrike;

    // overs and bowling
    static int overs;
    static int over;
    static int ballsLeft;
    static int currentPlayer;
    static int[] oversBowled;
    static int[] bowlerChoices;
    static int deliverySlot;
    static int deliveryType;
    static int[] aimTable;
    static int aimIndex;
    static short[] shotData;
    static int stage;
    // [first innings runs][overs][first innings wickets]; rows from 4 on are scenarios whose first innings is played
    static int[][] scoreTable = {{0, 2, 0}, {0, 5, 0}, {0, 10, 0}, {0, 20, 0}, {24, 2, 1}, {52, 5, 3}, {96, 10, 5}};
    private static byte[] teamData;
    static int[] sine;

    // the match: menu 3 over the 3D view (while RoadRenderer.enabled); phase 0 choosing, 1 the ball in flight, 2 its outcome shown
    static final int SCENE_BAT = 1;
    static final int SCENE_BOWL = 2;
    static final int SCENE_BALL = 3;
    static final int SCENE_TIP = 4;
    static int phase;
    private static int phaseFrames;
    private static int shown;
    private static int crossing;
    static int shotSet;
    static int shot;
    // 0 to 5 the runs row (0, 1, 2, 3, 4, 6), 6 bowled, 7 caught
    static int outcome;
    private static final int[] RUNS = {0, 1, 2, 3, 4, 6};
    private static int[] hitPath = new int[6];
    private static byte[] sprites;
    private static Image[] playerImages = new Image[4];
    // per delivery type (fast, outswing, inswing, off spin, leg spin): steps along and up the pitch, in eighths
    private static final int[] SPEED = {320, 288, 288, 224, 224};
    private static final int[] LIFT = {40, 52, 52, 90, 90};
    // per condition: how far the ball swings and spins off the pitch
    private static final int[] SWING = {2, 5, 3, 2, 4, 3, 2, 4};
    private static final int[] SPIN = {3, 2, 2, 5, 3, 2, 3, 2};
    // the first row picked in the line-up scene, and its colour before it was marked
    private static int pickedRow;
    private static int pickedColour;

    // match type, tournament and saved state
    static int matchType;
    static boolean matchInProgress;
    static int settings;
    static int pickedSave;
    static int conditions;
    static int[] scoreSave;
    static int[] gameStateTable;
    static int[] statsTable;
    static int[][] matchPairs;
    static int[][] teamPairs;
    static int trailerSave;
    static int[] teamWickets;
    static boolean inTournament;
    static int slotCount;
    static int rounds;
    static boolean extended;
    static boolean roundDone;
    static int qualifyLevel;

    /**
     * The helpers are built before anything loads through them.
     */
    public GameCanvas(MIDlet m) {
        setFullScreenMode(true);
        midlet = (MVC2008) m;
        new GameUtil(m);
        new ResourceLoader(m);
        GameUtil.seedRandom();
        new SoundPlayer();
        SoundPlayer.init();
        teamIds = new int[2];
        lineups = new int[2][14];
        batsmanRuns = new int[2][14];
        dismissals = new int[2][14];
        teamRuns = new int[2];
        playerData = new int[14][4];
        playerStats = new int[14][7];
        batsmen = new int[2];
        oversBowled = new int[14];
        bowlerChoices = new int[10];
        scoreSave = new int[2];
        gameStateTable = new int[0];
        statsTable = new int[0];
        matchPairs = new int[4][2];
        teamPairs = new int[2][2];
        teamWickets = new int[2];
        new MenuScreen();
        new RoadRenderer(sine = GameUtil.initSinTable());
        GameUtil.angleTable = GameUtil.loadBytes("/angle.bin", 516);
        shotData = GameUtil.loadShorts("/shots.bin", 108);
        // 10 teams of 14 players of 11 bytes is 1540 bytes.
        teamData = GameUtil.loadBytes("/teams.bin", 10 * 14 * 11);
        sprites = GameUtil.loadSpriteData("/players.bin", 48);
        playerImages[0] = GameUtil.loadImage("/player.png");
        aimTable = new int[] {-420, -280, -140, 0, 140, 280, 420};
        // Everything is drawn to this 128 by 128 image; paint centres it on black.
        screen = Image.createImage(128, 128);
        screenGraphics = screen.getGraphics();
    }

    void startGame() {
        // Only one loop thread runs while loop is set.
        if (loop == null) {
            openMenu(2, 0);
            loop = new Thread(this);
            loop.start();
        }
    }

    static void destroy() {
        loop = null;
        RoadRenderer.enabled = false;
        if (MenuScreen.menuData != null) {
            MenuScreen.releaseResources();
        }
    }

    public void run() {
        // The loop ends once destroy clears loop or another thread replaces it.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // Frames aim at 60 ms. A 20 ms step sleeps 40 ms, and at least 5 ms is always slept so
            // the event thread gets time.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    // one frame: the keys pressed since the last one, then the drawing
    static void step() {
        // The queue is a 16-slot ring: head and tail only grow and are masked with 15, and head ==
        // tail means empty. Only one key is handled per frame, so fast presses wait their turn.
        int k = keyHead != keyTail ? keyQueue[keyHead++ & 15] : 0;
        if (k != 0 && MenuScreen.menuData != null) {
            menuKeys(k);
        }
        if (RoadRenderer.enabled) {
            playMatch(screenGraphics);
        } else if (MenuScreen.menuData != null) {
            MenuScreen.renderFrame(screenGraphics);
        }
        if (MenuScreen.bannerDrawn > 0) {
            MenuScreen.bannerDrawn--;
        }
        frames++;
    }

    private static void menuKeys(int k) {
        if ((k & (KEY_UP | KEY_DOWN)) != 0) {
            int step = (k & KEY_DOWN) != 0 ? 1 : -1;
            if (MenuScreen.entryCount > 0) {
                MenuScreen.selectedEntry = Math.max(0, Math.min(MenuScreen.entryCount - 1, MenuScreen.selectedEntry + step));
            } else {
                // When the text is shorter than the view, the min goes negative and the max holds
                // the first line at 0.
                MenuScreen.firstLine = Math.max(0, Math.min(MenuScreen.lineCount - MenuScreen.visibleLines, MenuScreen.firstLine + step));
            }
        }
        MenuScreen.updateScroll(k, KEY_LEFT, 0);
        MenuScreen.updateScroll(k, KEY_UP, 5);
        // The low 6 bits of the entry's flags hold how many values it cycles through; 0 leaves
        // LEFT and RIGHT to the scroll.
        int count = MenuScreen.flagTable[MenuScreen.selectedEntry] & 63;
        if ((k & (KEY_LEFT | KEY_RIGHT)) != 0 && count != 0) {
            // Adding count - 1 and taking the remainder steps back without going negative. For
            // example, count 3 and value 0 give 2 on LEFT.
            int v = MenuScreen.varTable[MenuScreen.selectedEntry] + ((k & KEY_RIGHT) != 0 ? 1 : count - 1);
            MenuScreen.varTable[MenuScreen.selectedEntry] = v % count;
        }
        MenuScreen.frameDelay = 1;
        if ((k & (KEY_FIRE | KEY_SOFT_LEFT)) != 0) {
            runEntry();
        } else if ((k & KEY_SOFT_RIGHT) != 0) {
            // Bytes 10 and 11 of the menu data give a little-endian offset to a table with one
            // back scene per scene; 255 means BACK does nothing.
            int back = MenuScreen.menuData[(MenuScreen.menuData[10] & 255 | (MenuScreen.menuData[11] & 255) << 8) + MenuScreen.sceneIndex] & 255;
            if (back != 255) {
                MenuScreen.setLoopState(true);
                MenuScreen.setScene(back);
            }
        }
    }

    // runs the action of the selected entry: [scene][action][screen][match type][n][n bytes]
    private static void runEntry() {
        if (MenuScreen.loopStart < 0) {
            return;
        }
        if (MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex == 9 && MenuScreen.selectedEntry < 14) {
            swapRows(MenuScreen.selectedEntry);
            return;
        }
        if (MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex == 4 && MenuScreen.varTable[0] > MenuScreen.gameState[8]) {
            // a locked team cannot be taken
            return;
        }
        MenuScreen.setLoopState(true);
        MenuScreen.headerPos = MenuScreen.loopStart;
        // The bytes are read in the order of the layout above.
        int scene = MenuScreen.nextCodeByte();
        int action = MenuScreen.nextCodeByte();
        int next = MenuScreen.nextCodeByte();
        int type = MenuScreen.nextCodeByte();
        if (type != 255) {
            matchType = type;
            MenuScreen.resetState(type);
            inTournament = type == 1;
        }
        // A count of 1 means the next byte names a save slot.
        if (MenuScreen.nextCodeByte() == 1) {
            // a slot holds a match of its own type; a tournament goes on only while one is saved there
            matchType = MenuScreen.nextCodeByte();
            // && binds tighter than ||. A failed load, or a tournament slot without one in
            // progress, stops the entry.
            if (MenuScreen.loadSaveData(matchType) != 0 || matchType == 1 && !inTournament) {
                return;
            }
        }
        if (scene != 255) {
            MenuScreen.setScene(scene);
        }
        if (action != 255) {
            MenuScreen.handleAction(MenuScreen.menuIndex, action);
        }
        if (next != 0) {
            openScreen(next);
        }
        if (MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex == 17 && extended && !roundDone) {
            // the bracket has drawn this round: it is saved as drawn, so opening it again draws nothing more
            roundDone = true;
            extended = false;
            MenuScreen.storeSaveData(1);
        }
    }

    // the line-up: the first pick is marked, the second swaps the two players in the batting order
    private static void swapRows(int row) {
        if (!MenuScreen.rowPicked) {
            MenuScreen.rowPicked = true;
            pickedRow = row;
            // The row's colour is kept so the second pick can restore it.
            pickedColour = MenuScreen.varTable[43 + row];
            MenuScreen.varTable[43 + row] = 0xB03020;
        } else {
            MenuScreen.rowPicked = false;
            MenuScreen.varTable[43 + pickedRow] = pickedColour;
            int p = lineups[0][pickedRow];
            lineups[0][pickedRow] = lineups[0][row];
            lineups[0][row] = p;
            MenuScreen.initPlayerTables();
        }
    }

    // leaves the open menu (its scene's leave code first) and opens scene of menu; 0 is its default scene.
    // Menu 3 is drawn over the match.
    static void openMenu(int menu, int scene) {
        leaveMenu();
        RoadRenderer.enabled = menu == 3;
        MenuScreen.loadResources(menu, 0, 0);
        MenuScreen.loadResources(menu, 1, scene);
    }

    // a scene past the scene table runs only the open scene's leave code
    private static void leaveMenu() {
        if (MenuScreen.menuData != null) {
            MenuScreen.setLoopState(true);
            MenuScreen.setScene(255);
            MenuScreen.releaseResources();
        }
    }

    static void openScreen(int n) {
        switch (n) {
            case 1:
                openMenu(1, 0);
                break;
            case 4:
                openMenu(1, menuChoice);
                menuChoice = 0;
                break;
            case 6:
                leaveMenu();
                startMatch();
                break;
            case 8:
                resumeMatch();
                break;
        }
    }

    static void setMode(int mode) {
        if (mode == 6) {
            midlet.exit();
        }
    }

    protected void keyPressed(int keyCode) {
        int bit = 0;
        // -6 and -7 are checked before getGameAction, since many handsets send them for the soft
        // keys, which have no game action.
        if (keyCode == -6) {
            bit = KEY_SOFT_LEFT;
        } else if (keyCode == -7) {
            bit = KEY_SOFT_RIGHT;
        } else {
            switch (getGameAction(keyCode)) {
                case UP: bit = KEY_UP; break;
                case DOWN: bit = KEY_DOWN; break;
                case LEFT: bit = KEY_LEFT; break;
                case RIGHT: bit = KEY_RIGHT; break;
                case FIRE: bit = KEY_FIRE; break;
            }
        }
        // The difference stays right even after the ints wrap. A 17th unhandled key is dropped.
        if (bit != 0 && keyTail - keyHead < 16) {
            keyQueue[keyTail++ & 15] = bit;
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(screen, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        if (errorCode != 0) {
            g.setColor(0xFFFFFF);
            g.drawString("Error " + errorCode, getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // the team data: 10 teams of 14 players, each [left-handed][3 batting][3 bowling][4 delivery types]
    static void setPlayers(int batTeam, int bowlTeam) {
        for (int p = 0; p < 14; p++) {
            for (int i = 0; i < 4; i++) {
                // Each player has 11 bytes. For example, team 2, player 3 starts at (2 * 14 + 3) *
                // 11 = 341. Bytes 0 to 3 come from the batting team, 4 to 10 from the bowling
                // team.
                playerData[p][i] = teamData[(batTeam * 14 + p) * 11 + i];
            }
            for (int i = 0; i < 7; i++) {
                playerStats[p][i] = teamData[(bowlTeam * 14 + p) * 11 + 4 + i];
            }
        }
    }

    static void refreshPlayers() {
        setPlayers(teamIds[battingSide], teamIds[1 - battingSide]);
    }

    // the lineup position of batsman k of side, -1 when that side is not batting
    static int findSlot(int k, int side) {
        if (side == battingSide) {
            for (int pos = 0; pos < 14; pos++) {
                if (lineups[side][pos] == batsmen[k]) {
                    return pos;
                }
            }
        }
        return -1;
    }

    // a bowler may bowl a fifth of the overs, rounded up
    static boolean isAvailable(int p) {
        // For example, 10 overs allow 2 each and 5 overs allow 1.
        return oversBowled[p] < (overs + 4) / 5;
    }

    // a world point through the camera and projection of RoadRenderer.drawModel; off the screen when behind it
    static int[] projectPoint(int x, int y, int z) {
        // The sine table has 256 steps a turn; adding 64 gives the cosine.
        int sin = sine[RoadRenderer.heading & 255] >> 8;
        int cos = sine[(RoadRenderer.heading + 64) & 255] >> 8;
        int sinPitch = sine[RoadRenderer.pitch & 255] >> 2;
        int cosPitch = sine[(RoadRenderer.pitch + 64) & 255] >> 2;
        x -= RoadRenderer.cameraX;
        y -= RoadRenderer.cameraY;
        int pitchX = (x * sinPitch - y * cosPitch) >> 8;
        int pitchZ = x * cosPitch + y * sinPitch;
        z = (z + RoadRenderer.cameraHeight) << 6;
        int depth = pitchX * sin - z * cos + RoadRenderer.cameraDepth;
        // Points too near or behind the camera go to -1000, -1000, well off the 128-pixel screen.
        if (depth < 131072) {
            return new int[] {-1000, -1000};
        }
        // Dividing by depth gives perspective, and + 64 centres on the 128 by 128 screen.
        return new int[] {pitchZ * 128 / depth + 64, (pitchX * cos + z * sin) * 128 / depth + 64};
    }

    // both sides bat in squad order
    static void setupMatch() {
        for (int pos = 0; pos < 14; pos++) {
            lineups[0][pos] = pos;
            lineups[1][pos] = pos;
        }
    }

    // the innings back at its first ball: the first two of the batting order in, no overs bowled
    static void reset() {
        over = 1;
        ballsLeft = 6;
        batsmen[0] = lineups[battingSide][0];
        batsmen[1] = lineups[battingSide][1];
        onStrike = 0;
        // Reset to -1 so the first over may go to any bowler.
        currentPlayer = -1;
        for (int p = 0; p < 14; p++) {
            oversBowled[p] = 0;
        }
    }

    static void resetSlot(int side) {
        for (int pos = 0; pos < 14; pos++) {
            batsmanRuns[side][pos] = 0;
            dismissals[side][pos] = 0;
        }
        teamRuns[side] = 0;
        teamWickets[side] = 0;
    }

    // a scenario: side has batted the first innings, its runs and wickets given by the stage
    static void applyStage(int side) {
        resetSlot(side);
        int runs = scoreTable[stage][0];
        int wickets = scoreTable[stage][2];
        // First-innings runs are shared evenly by the dismissed batters and the two not out, and
        // the remainder goes to the opener. For example, stage 5 gives 52 runs over 5 batters: 10
        // each, and 12 for position 0.
        for (int pos = 0; pos < wickets + 2; pos++) {
            batsmanRuns[side][pos] = runs / (wickets + 2);
            if (pos < wickets) {
                // Dismissals alternate 1 and 2, the values playShot stores for bowled and caught.
                dismissals[side][pos] = 1 + (pos & 1);
            }
        }
        batsmanRuns[side][0] += runs % (wickets + 2);
        teamRuns[side] = runs;
        teamWickets[side] = wickets;
        playerBatsFirst = 1 - side;
    }

    // ---- the match ----

    // starts the prepared match; a scenario goes straight to the chase of the innings applyStage filled
    static void startMatch() {
        if (matchType == 4) {
            // a practice has no line-up scene: both sides bat in squad order
            setupMatch();
        }
        // This yields the side applyStage was given, as it stored playerBatsFirst as 1 - side.
        int first = playerBatsFirst == 1 ? 0 : 1;
        // In a scenario only the chasing side is cleared, so the first innings applyStage filled
        // stays.
        boolean chase = stage >= 4 && matchType != 4;
        int batting = chase ? 1 - first : first;
        resetSlot(batting);
        if (!chase) {
            resetSlot(1 - batting);
        }
        matchInProgress = true;
        // Conditions keeps 3 bits for the 8 entries. Swing and spin each move the two lanes
        // opposite ways.
        int swing = SWING[conditions & 7];
        int spin = SPIN[conditions & 7];
        RoadRenderer.laneOffsets[1] = swing;
        RoadRenderer.laneOffsets[2] = -swing;
        RoadRenderer.laneOffsets[3] = -spin;
        RoadRenderer.laneOffsets[4] = spin;
        beginInnings(batting);
    }

    static void beginInnings(int side) {
        battingSide = side;
        reset();
        refreshPlayers();
        beginOver();
    }

    // the player's side chooses its bowler in menu 1 scene 16; the computer takes an available one at random
    static void beginOver() {
        ballsLeft = 6;
        if (battingSide == 1) {
            openMenu(1, 16);
            return;
        }
        int last = currentPlayer;
        // The test order matters: currentPlayer == last comes first, so the -1 left by reset()
        // ends the check before isAvailable or playerStats can index with it. A pick must differ
        // from the last over's bowler, still have overs left and have a first delivery slot other
        // than 15, the empty mark.
        for (int tries = 0; currentPlayer == last || !isAvailable(currentPlayer) || playerStats[currentPlayer][3] == 15; tries++) {
            // Masking with 255 keeps the value non-negative before % 11, so only the first 11 of
            // the batting order can be picked.
            currentPlayer = lineups[1][(GameUtil.nextRandom() & 255) % 11];
            // After 200 misses every quota is cleared so the search can end once all eligible
            // bowlers have used their share.
            if (tries > 200) {
                for (int p = 0; p < 14; p++) {
                    oversBowled[p] = 0;
                }
                tries = 0;
            }
        }
        oversBowled[currentPlayer]++;
        openBall();
    }

    // back into the match: a FIRE on the choice bowls, the tip between the innings starts the second,
    // a chosen bowler or a scorecard goes on, otherwise (the pause menu) the next ball is chosen again
    static void resumeMatch() {
        if (MenuScreen.menuIndex == 3 && (MenuScreen.sceneIndex == SCENE_BAT || MenuScreen.sceneIndex == SCENE_BOWL)) {
            bowl();
            return;
        }
        if (MenuScreen.menuIndex == 3 && MenuScreen.sceneIndex == SCENE_TIP) {
            beginInnings(1 - battingSide);
            return;
        }
        // Scene 0 stands for menu 3, the pause menu, which stays open.
        int scene = MenuScreen.menuIndex == 1 ? MenuScreen.sceneIndex : 0;
        if (scene != 0) {
            leaveMenu();
        }
        if (scene == 16) {
            // A bowler chosen in scene 16 has the over counted here; the computer's is counted in
            // beginOver.
            oversBowled[currentPlayer]++;
        } else if (scene == 14 || scene == 15) {
            endInnings();
            return;
        }
        openBall();
    }

    // the menu 3 scene where the player chooses the next ball; the computer's side chooses at once
    static void openBall() {
        if (ballsLeft == 6) {
            RoadRenderer.resetLanes();
        }
        // The balls bowled so far this over are also the lane of the coming ball.
        RoadRenderer.maxLane = 6 - ballsLeft;
        int scene = battingSide == 0 ? SCENE_BAT : SCENE_BOWL;
        if (MenuScreen.menuIndex == 3 && MenuScreen.menuData != null) {
            MenuScreen.setScene(scene);
        } else {
            openMenu(3, scene);
        }
        phase = 0;
        RoadRenderer.cameraIndex = battingSide;
        RoadRenderer.loadCamera();
        if (battingSide == 0) {
            aimIndex = (GameUtil.nextRandom() & 255) % aimTable.length;
            // deliveries() is at least 1 here, because beginOver never picks a bowler whose first
            // slot is empty.
            chooseDelivery((GameUtil.nextRandom() & 255) % deliveries());
        } else {
            MenuScreen.varTable[0] = aimIndex;
            MenuScreen.varTable[1] = deliverySlot;
            // In a practice the delivery entry cycles through 0 values, so LEFT and RIGHT leave it
            // alone.
            MenuScreen.flagTable[1] = (byte) (matchType == 4 ? 0 : deliveries());
        }
    }

    // how many delivery slots the bowler has; the types fill the first ones
    private static int deliveries() {
        int n = 0;
        while (n < 4 && playerStats[currentPlayer][3 + n] != 15) {
            n++;
        }
        return n;
    }

    private static void chooseDelivery(int slot) {
        deliverySlot = slot;
        deliveryType = playerStats[currentPlayer][3 + slot];
    }

    // the ball leaves the bowler toward the aim; its path is made at once and shown point by point
    static void bowl() {
        if (battingSide == 0) {
            shotSet = MenuScreen.varTable[0];
            // Entry 0 is no shot, giving shot -1; playShot then scores a dot or, on the stumps,
            // bowled.
            shot = MenuScreen.selectedEntry - 1;
        } else {
            shotSet = (GameUtil.nextRandom() & 255) % 6;
            shot = (GameUtil.nextRandom() & 255) % 9;
        }
        int lane = 6 - ballsLeft;
        int[] path = RoadRenderer.laneCoords[lane];
        int dy = SPEED[deliveryType];
        path[0] = 0;
        path[1] = -2400;
        path[2] = 560;
        // Sideways drift per step follows the aim. For example, aim 420 at speed 320 gives -15
        // after integer division.
        path[3] = -aimTable[aimIndex] * dy / 8660;
        path[4] = -2400 + dy;
        path[5] = 560 + LIFT[deliveryType];
        RoadRenderer.laneCounts[lane] = 2;
        RoadRenderer.laneDone[lane] = 0;
        RoadRenderer.maxLane = lane;
        RoadRenderer.deliveryType = deliveryType;
        RoadRenderer.updateLanes();
        crossing = 1;
        // Crossing is the first point at or past y 321, the batting crease, or the last point if
        // none gets there. playMatch shows the path up to it.
        while (crossing < RoadRenderer.laneCounts[lane] - 1 && path[crossing * 3 + 1] < 321) {
            crossing++;
        }
        shown = 1;
        phase = 1;
        MenuScreen.setScene(SCENE_BALL);
    }

    // where the ball passes the crease: bowled, caught, or runs by the reach of the shot
    static void playShot() {
        int lane = 6 - ballsLeft;
        // The lane's two clip values are the ball at the crease: within 48 sideways and no higher
        // than 328 hits the stumps.
        boolean onStumps = Math.abs(RoadRenderer.clipPoints[lane << 1]) <= 48 && RoadRenderer.clipPoints[(lane << 1) + 1] <= 328;
        int striker = batsmen[onStrike];
        int slot = findSlot(onStrike, battingSide);
        // Form is a random 0 to 7, plus the batting value chosen by shotSet % 3, minus the bowling
        // value for the delivery family (0 fast, 1 or 2 swing, spin otherwise). Below 0 the bat
        // misses.
        int form = (GameUtil.nextRandom() & 7) + playerData[striker][1 + shotSet % 3]
                - playerStats[currentPlayer][deliveryType == 0 ? 0 : deliveryType < 3 ? 1 : 2];
        if (shot < 0 || form < 0) {
            outcome = onStumps ? 6 : 0;
        } else {
            int k = shot + shotSet * 9;
            // Each shot is an x, y pair of shorts in hundredths, scaled by 256/100. Six sets of 9
            // shots give the 108 shorts loaded.
            int x = (shotData[k << 1] << 8) / 100;
            int y = (shotData[(k << 1) + 1] << 8) / 100;
            // Data is stored for left-handers; for anyone else it is mirrored.
            if (playerData[striker][0] != 1) {
                x = -x;
            }
            // Reach is the distance from the striker's crease point (0, 321). If form < reach / 50
            // the ball is caught; otherwise reach / 40 picks the runs row, capped at the six. For
            // example, reach 130 is caught when form < 2 and otherwise scores 3.
            int reach = GameUtil.isqrt(x * x + (321 - y) * (321 - y));
            outcome = form < reach / 50 ? 7 : Math.min(5, reach / 40);
            // the ball carries along the shot's direction: to the fielder when caught, further the more it scores
            int carry = outcome == 7 ? reach : 30 + 40 * RUNS[outcome];
            int direction = GameUtil.angle(x, 321 - y);
            hitPath[0] = 0;
            hitPath[1] = 321;
            hitPath[2] = 10;
            hitPath[3] = carry * sine[(direction + 64) & 255] >> 16;
            hitPath[4] = 321 - (carry * sine[direction] >> 16);
            hitPath[5] = 0;
        }
        if (outcome >= 6) {
            dismissals[battingSide][slot] = outcome - 5;
            teamWickets[battingSide]++;
            // After w wickets the batter at position w + 1 comes in, since positions 0 and 1
            // opened. The min keeps the index inside the 14 slots.
            batsmen[onStrike] = lineups[battingSide][Math.min(13, teamWickets[battingSide] + 1)];
            SoundPlayer.play(2);
            RoadRenderer.cameraIndex = 3;
        } else {
            batsmanRuns[battingSide][slot] += RUNS[outcome];
            teamRuns[battingSide] += RUNS[outcome];
            // An odd number of runs swaps the strike.
            onStrike ^= RUNS[outcome] & 1;
            SoundPlayer.play(outcome >= 4 ? 1 : 0);
            RoadRenderer.cameraIndex = shot < 0 ? 3 : 4;
        }
        RoadRenderer.loadCamera();
    }

    static boolean secondInnings() {
        return battingSide != (playerBatsFirst == 1 ? 0 : 1);
    }

    // after the ball: the over, the innings or the next ball
    static void nextBall() {
        // At the over's end the batters change ends, so the strike swaps.
        if (--ballsLeft == 0) {
            over++;
            onStrike ^= 1;
        }
        // An innings ends on 10 wickets, on passing the target in the second innings, or after the
        // last over (over counts from 1). Scorecard scene 14 or 15 follows the batting side.
        if (teamWickets[battingSide] >= 10 || secondInnings() && teamRuns[battingSide] > teamRuns[1 - battingSide] || over > overs) {
            openMenu(1, 14 + battingSide);
        } else if (ballsLeft == 0) {
            beginOver();
        } else {
            openBall();
        }
    }

    // after the scorecard: a tip before the second innings, or the result (a practice goes back to its scene)
    static void endInnings() {
        if (matchType == 4) {
            matchInProgress = false;
            openMenu(1, 23);
        } else if (!secondInnings()) {
            phase = 0;
            openMenu(3, SCENE_TIP);
        } else {
            matchInProgress = false;
            boolean won = teamRuns[0] > teamRuns[1];
            if (matchType == 1) {
                // a won tie sends the bracket on; a lost one, or the final won, ends the tournament
                extended = won;
                roundDone = false;
                // slotCount 2 is taken as the final.
                if (!won || slotCount == 2) {
                    inTournament = false;
                    qualifyLevel = teamIds[0];
                    MenuScreen.storeSaveData(1);
                    openMenu(1, won ? 18 : 19);
                    return;
                }
            }
            // Side 0 is the player's side: 20 won, 21 lost, 22 level.
            openMenu(1, won ? 20 : teamRuns[0] < teamRuns[1] ? 21 : 22);
        }
    }

    // one frame of the match: the ball moves, then the 3D view and menu 3 over it
    private static void playMatch(Graphics g) {
        // The ball moves 2 points a frame. Its outcome stays for 20 frames, about 1.2 s at 60 ms a
        // frame.
        if (phase == 1 && (shown += 2) >= crossing) {
            shown = crossing;
            playShot();
            phase = 2;
            phaseFrames = 20;
        } else if (phase == 2 && --phaseFrames == 0) {
            nextBall();
            // nextBall may have opened menu 1, which turns the 3D view off, so nothing more is
            // drawn.
            if (!RoadRenderer.enabled) {
                return;
            }
        }
        int[] v = MenuScreen.varTable;
        if (MenuScreen.sceneIndex == SCENE_BOWL) {
            aimIndex = v[0];
            if (matchType != 4) {
                chooseDelivery(v[1]);
            }
        }
        v[2] = deliveryType;
        v[10] = teamRuns[battingSide];
        v[11] = teamWickets[battingSide];
        v[12] = over - 1;
        v[13] = 6 - ballsLeft;
        // The target is one more than the other side's runs.
        v[14] = teamRuns[1 - battingSide] + 1;
        // Both give a player's place in the 10 by 14 team data.
        v[15] = teamIds[battingSide] * 14 + batsmen[onStrike];
        v[16] = teamIds[1 - battingSide] * 14 + currentPlayer;
        v[17] = secondInnings() ? 1 : 0;
        v[18] = outcome;
        v[19] = phase == 2 ? 1 : 0;
        // While the ball flies or its outcome shows, every frame is redrawn.
        if (needsRedraw != 0 || MenuScreen.frameDelay > 0 || phase != 0) {
            needsRedraw = 0;
            drawPitch(g);
            MenuScreen.frameDelay = 1;
            MenuScreen.renderFrame(g);
        }
    }

    // the pitch, the stumps at both ends, the players and the balls of the over
    static void drawPitch(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x2E8B3A);
        g.fillRect(0, 0, 128, 128);
        RoadRenderer.drawModel(g, RoadRenderer.objectTable, 0, 0);
        // The stumps stand at both ends, y -321 and 321, three each 4 apart.
        for (int end = -321; end <= 321; end += 642) {
            for (int x = -4; x <= 4; x += 4) {
                RoadRenderer.drawModel(g, RoadRenderer.spriteTable, x, end);
            }
        }
        int[] at = projectPoint(0, -330, 0);
        GameUtil.drawSprite(g, playerImages, sprites, 1, at[0], at[1]);
        at = projectPoint(-12, 330, 0);
        GameUtil.drawSprite(g, playerImages, sprites, playerData[batsmen[onStrike]][0] == 1 ? 2 : 0, at[0], at[1]);
        g.setClip(0, 0, 128, 128);
        for (int lane = 0; lane <= RoadRenderer.maxLane; lane++) {
            // Earlier balls of the over show whole; the current one shows up to shown while flying
            // and nothing while it is chosen.
            int points = lane < 6 - ballsLeft || phase == 2 ? RoadRenderer.laneCounts[lane] - 1 : phase == 1 ? shown : 0;
            RoadRenderer.drawPolyline(g, RoadRenderer.laneCoords[lane], points, 0, 1);
            RoadRenderer.drawPolyline(g, RoadRenderer.laneCoords[lane], points, 0xFFC02020, 0);
        }
        if (phase == 2 && outcome < 6 && shot >= 0) {
            RoadRenderer.drawPolyline(g, hitPath, 1, 0xFFFFFFFF, 0);
        }
        if (MenuScreen.bannerDrawn > 0) {
            g.drawImage(MenuScreen.bannerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
}
