import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Joins the game: starts the helpers, runs the loop thread, turns keys into menu moves and draws
 * the 128 by 128 game screen. Like the other classes its state is static.
 */
final class GameCanvas extends Canvas implements Runnable {
    // key bits; each increasing key is the bit after its decreasing one, as updateLoopCounterStep reads them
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
    static int[][] ratings;
    static int[][] injuries;
    static int[] ids2;
    static int[][] playerData;
    static int[][] playerStats;
    static int homeSide;
    static int isHome;
    static int[] playerIndex;
    static int teamIndex;

    // overs and bowling
    static int matchEnd;
    static int maxLevel;
    static int keyChoice;
    static int currentPlayer;
    static int[] fieldBuffer;
    static int[] benchBuffer;
    static int frameIndex;
    static int currentSprite;
    static int[] aimTable;
    static int aimIndex;
    static short[] shotData;
    static int stage;
    // [first innings runs][overs][first innings wickets]; rows from 4 on are scenarios whose first innings is played
    static int[][] scoreTable = {{0, 2, 0}, {0, 5, 0}, {0, 10, 0}, {0, 20, 0}, {24, 2, 1}, {52, 5, 3}, {96, 10, 5}};
    private static byte[] teamData;
    // the first row picked in the line-up scene, and its colour before it was marked
    private static int pickedRow;
    private static int pickedColour;

    // match type, tournament and saved state
    static int matchType;
    static boolean soundOn;
    static int settings;
    static int pickedSave;
    static int pickedIndex;
    static int[] scoreSave;
    static int[] gameStateTable;
    static int[] statsTable;
    static int[][] matchPairs;
    static int[][] teamPairs;
    static int trailerSave;
    static int[] trailers;
    static boolean inTournament;
    static int slotCount;
    static int rounds;
    static boolean extended;
    static boolean roundDone;
    static int qualifyLevel;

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
        ratings = new int[2][14];
        injuries = new int[2][14];
        ids2 = new int[2];
        playerData = new int[14][4];
        playerStats = new int[14][7];
        playerIndex = new int[2];
        fieldBuffer = new int[14];
        benchBuffer = new int[10];
        scoreSave = new int[2];
        gameStateTable = new int[0];
        statsTable = new int[0];
        matchPairs = new int[4][2];
        teamPairs = new int[2][2];
        trailers = new int[2];
        new MenuScreen();
        new RoadRenderer(GameUtil.initSinTable());
        GameUtil.angleTable = GameUtil.loadBytes("/angle.bin", 516);
        shotData = GameUtil.loadShorts("/shots.bin", 108);
        teamData = GameUtil.loadBytes("/teams.bin", 10 * 14 * 11);
        screen = Image.createImage(128, 128);
        screenGraphics = screen.getGraphics();
    }

    void startGame() {
        if (loop == null) {
            openMenu(2, 0);
            loop = new Thread(this);
            loop.start();
        }
    }

    static void destroy() {
        loop = null;
        if (MenuScreen.menuData != null) {
            MenuScreen.releaseResources();
        }
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    // one frame: the keys pressed since the last one, then the drawing
    static void step() {
        int k = keyHead != keyTail ? keyQueue[keyHead++ & 15] : 0;
        if (k != 0 && MenuScreen.menuData != null) {
            menuKeys(k);
        }
        if (MenuScreen.menuData != null) {
            MenuScreen.renderFrame(screenGraphics);
        }
        frames++;
    }

    private static void menuKeys(int k) {
        if ((k & (KEY_UP | KEY_DOWN)) != 0) {
            int step = (k & KEY_DOWN) != 0 ? 1 : -1;
            if (MenuScreen.repeatLimit > 0) {
                MenuScreen.eventCount = Math.max(0, Math.min(MenuScreen.repeatLimit - 1, MenuScreen.eventCount + step));
            } else {
                MenuScreen.cursorSprite = Math.max(0, Math.min(MenuScreen.lineCount - MenuScreen.selectedIndex, MenuScreen.cursorSprite + step));
            }
        }
        MenuScreen.updateLoopCounterStep(k, KEY_LEFT, 0);
        MenuScreen.updateLoopCounterStep(k, KEY_UP, 5);
        int count = MenuScreen.flagTable[MenuScreen.eventCount] & 63;
        if ((k & (KEY_LEFT | KEY_RIGHT)) != 0 && count != 0) {
            int v = MenuScreen.varTable[MenuScreen.eventCount] + ((k & KEY_RIGHT) != 0 ? 1 : count - 1);
            MenuScreen.varTable[MenuScreen.eventCount] = v % count;
        }
        MenuScreen.frameDelay = 1;
        if ((k & (KEY_FIRE | KEY_SOFT_LEFT)) != 0) {
            runEntry();
        } else if ((k & KEY_SOFT_RIGHT) != 0) {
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
        if (MenuScreen.menuIndex == 1 && MenuScreen.sceneIndex == 9 && MenuScreen.eventCount < 14) {
            swapRows(MenuScreen.eventCount);
            return;
        }
        MenuScreen.setLoopState(true);
        MenuScreen.headerPos = MenuScreen.loopStart;
        int scene = MenuScreen.nextCodeByte();
        int action = MenuScreen.nextCodeByte();
        int next = MenuScreen.nextCodeByte();
        int type = MenuScreen.nextCodeByte();
        if (type != 255) {
            matchType = type;
            MenuScreen.resetState(type);
        }
        if (MenuScreen.nextCodeByte() == 1) {
            MenuScreen.loadSaveData(MenuScreen.nextCodeByte());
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
    }

    // the line-up: the first pick is marked, the second swaps the two players in the batting order
    private static void swapRows(int row) {
        if (!MenuScreen.soundEnabled) {
            MenuScreen.soundEnabled = true;
            pickedRow = row;
            pickedColour = MenuScreen.varTable[43 + row];
            MenuScreen.varTable[43 + row] = 0xB03020;
        } else {
            MenuScreen.soundEnabled = false;
            MenuScreen.varTable[43 + pickedRow] = pickedColour;
            int p = lineups[0][pickedRow];
            lineups[0][pickedRow] = lineups[0][row];
            lineups[0][row] = p;
            MenuScreen.initPlayerTables();
        }
    }

    // leaves the open menu (its scene's leave code first) and opens scene of menu; 0 is its default scene
    static void openMenu(int menu, int scene) {
        leaveMenu();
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
                playerData[p][i] = teamData[(batTeam * 14 + p) * 11 + i];
            }
            for (int i = 0; i < 7; i++) {
                playerStats[p][i] = teamData[(bowlTeam * 14 + p) * 11 + 4 + i];
            }
        }
    }

    static void refreshPlayers() {
        setPlayers(teamIds[homeSide], teamIds[1 - homeSide]);
    }

    // the lineup position of batsman k of side, -1 when that side is not batting
    static int findSlot(int k, int side) {
        if (side == homeSide) {
            for (int pos = 0; pos < 14; pos++) {
                if (lineups[side][pos] == playerIndex[k]) {
                    return pos;
                }
            }
        }
        return -1;
    }

    // a bowler may bowl a fifth of the overs, rounded up
    static boolean isAvailable(int p) {
        return fieldBuffer[p] < (matchEnd + 4) / 5;
    }

    static int[] projectPoint(int x, int y, int z) {
        return new int[2];
    }

    // both sides bat in squad order
    static void setupMatch() {
        for (int pos = 0; pos < 14; pos++) {
            lineups[0][pos] = pos;
            lineups[1][pos] = pos;
        }
    }

    // the match back at its first ball: side 0 batting, the first two of the order in, no overs bowled
    static void reset() {
        homeSide = 0;
        maxLevel = 1;
        keyChoice = 6;
        playerIndex[0] = lineups[0][0];
        playerIndex[1] = lineups[0][1];
        teamIndex = 0;
        currentPlayer = -1;
        for (int p = 0; p < 14; p++) {
            fieldBuffer[p] = 0;
        }
    }

    static void resetSlot(int side) {
        for (int pos = 0; pos < 14; pos++) {
            ratings[side][pos] = 0;
            injuries[side][pos] = 0;
        }
        ids2[side] = 0;
        trailers[side] = 0;
    }

    // a scenario: side has batted the first innings, its runs and wickets given by the stage
    static void applyStage(int side) {
        resetSlot(side);
        int runs = scoreTable[stage][0];
        int wickets = scoreTable[stage][2];
        for (int pos = 0; pos < wickets + 2; pos++) {
            ratings[side][pos] = runs / (wickets + 2);
            if (pos < wickets) {
                injuries[side][pos] = 1 + (pos & 1);
            }
        }
        ratings[side][0] += runs % (wickets + 2);
        ids2[side] = runs;
        trailers[side] = wickets;
        isHome = 1 - side;
    }
}
