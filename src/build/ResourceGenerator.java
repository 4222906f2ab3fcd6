/*
 * Builds every resource the game reads as binary data: lookup tables computed from trigonometry,
 * flat white PNGs, team and player records, a shot table, sprite parts, a glyph table and three
 * menus. Byte records are built in Bytes buffers and joined with cat. A Menu collects texts,
 * items, scripts, scenes and back links, and its write then lays out one .bin file and one .txb
 * file. Every file lands under the static folder `out`, which main must set first. Files passed
 * through indexed also add a "name length" line to the static index, which main writes to
 * /flen.txt only after all three menus are done.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes every file the game reads from its jar root into the folder named by the first argument:
 * the tables, the blank placeholder images, the menus with their texts and the /flen.txt index.
 * The build runs it as "java src/build/ResourceGenerator.java target/classes"; the layouts are
 * those of MenuScreen, ResourceLoader and GameUtil.
 */
public class ResourceGenerator {
    /**
     * The byte for "none". A group with NONE as item or alt writes no byte for it, act and load
     * pass it where an entry sets no scene, action or type, and a glyph number of NONE marks a
     * character with no glyph.
     */
    static final int NONE = 255;
    /**
     * Output root, set once from the first argument. Every write resolves against it, so it must
     * be set before any file is written.
     */
    static Path out;
    /**
     * Filled by indexed with one "name length\r\n" line per indexed file.
     */
    static StringBuilder index = new StringBuilder();

    public static void main(String[] args) throws IOException {
        // Without an argument this throws ArrayIndexOutOfBoundsException before anything is
        // written.
        out = Paths.get(args[0]);
        // createDirectories also makes missing parents and does nothing when the folder already
        // exists.
        Files.createDirectories(out);
        write("/sintab.bin", sineTable());
        write("/angle.bin", angleTable());
        image("/mys.png", 9, 5);
        image("/font.png", 4, 6);
        write("/teams.bin", teamData());
        write("/shots.bin", shotTable());
        write("/players.bin", playerSprites());
        image("/player.png", 8, 16);
        // Only this file and the menu files go through indexed, so only they appear in /flen.txt.
        indexed("/font.bin", glyphs());
        // Each menu writes its .bin and then its .txb through indexed, so the index lists menu02,
        // menu01 and menu03 in this order.
        menu2();
        menu1();
        menu3();
        // This is written last because the index is complete only once every indexed call has run.
        // ISO-8859-1 keeps one byte per character.
        write("/flen.txt", index.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- tables ----

    /** 64 little-endian values of sin(i * 2 pi / 256) * 65536, the quarter GameUtil mirrors. */
    static byte[] sineTable() {
        Bytes b = new Bytes();
        for (int i = 0; i < 64; i++) {
            // Each entry is two bytes, low byte first, so the table is 128 bytes. The largest, i =
            // 63, is sin(88.59 degrees) * 65536 = 65516, which still fits in 16 bits; i = 64 would
            // give 65536 and would not fit. Example: i = 16 gives sin(22.5 degrees) * 65536 =
            // 25080.
            b.u16((int) Math.round(Math.sin(i * 2 * Math.PI / 256) * 65536));
        }
        return b.toByteArray();
    }

    /** GameUtil.angle: 256 units a turn, 0 along +x and 64 along +y, as the sine table turns. */
    static byte[] angleTable() {
        // 512 entries in eight blocks of 64, one block per octant, then four entries for the exact
        // diagonals.
        byte[] t = new byte[516];
        // The bits of z choose the octant: 64 makes x the long side, 128 negates y and 256 negates
        // x.
        for (int z = 0; z < 512; z += 64) {
            for (int r = 0; r < 64; r++) {
                // One side stays 64 and the other is r + 0.5, so r indexes the ratio of the short
                // side to the long one, sampled at the middle of each step. Example: z = 64, r =
                // 63 gives x = 64 and y = 63.5; atan2 is 44.78 degrees, which is stored as 32.
                double small = r + 0.5, large = 64;
                double x = (z & 64) != 0 ? large : small;
                double y = (z & 64) != 0 ? small : large;
                t[z + r] = (byte) angle((z & 256) != 0 ? -x : x, (z & 128) != 0 ? -y : y);
            }
        }
        // Bit 2 of q negates x and bit 1 negates y, which gives 32, 224, 96 and 160 for q = 0 to
        // 3.
        for (int q = 0; q < 4; q++) {
            t[512 + q] = (byte) angle((q & 2) != 0 ? -1 : 1, (q & 1) != 0 ? -1 : 1);
        }
        return t;
    }

    static int angle(double x, double y) {
        // atan2 returns -pi to pi, which scales to -128 to 128 units. The & 255 wraps negative
        // values into 0 to 255, so -32 becomes 224, and both 128 and -128 become 128.
        return (int) Math.round(Math.atan2(y, x) * 128 / Math.PI) & 255;
    }

    // ---- images and fonts ----

    /** A blank placeholder: one flat colour of the size the data asks for. */
    static void image(String name, int w, int h) throws IOException {
        // Only the size of the image matters; every pixel is white.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        // The leading slash is dropped because resolving an absolute path would ignore `out`.
        ImageIO.write(img, "png", out.resolve(name.substring(1)).toFile());
    }

    /**
     * The glyph table of the font image: a glyph for each character, then [w][h][srcX][srcY]
     * [offX][offY] per glyph. The image is blank, so glyphs differ only in size: tall for capitals
     * and digits, short for small letters, a dot for punctuation.
     */
    static byte[] glyphs() {
        Bytes b = new Bytes();
        // The table starts with a 256-byte map from character code to glyph number, so its total
        // size is 256 + 3 * 6 = 274 bytes.
        for (int c = 0; c < 256; c++) {
            if (c >= 'a' && c <= 'z') {
                b.u8(1);
            } else if (c >= '!' && c <= '/' || c == ':') {
                b.u8(2);
            } else if (c > ' ' && c < 127) {
                b.u8(0);
            } else {
                // Space, the control codes and codes from 127 up get NONE.
                b.u8(NONE);
            }
        }
        // Glyph 0 is 4 by 6, glyph 1 is 4 by 4 and glyph 2 is 1 by 1, all cut at the image origin.
        // In each, the last value equals the height.
        b.u8(4, 6, 0, 0, 0, 6);
        b.u8(4, 4, 0, 0, 0, 4);
        b.u8(1, 1, 0, 0, 0, 1);
        return b.toByteArray();
    }

    // ---- menus ----

    /** Menu 2: the question asked at start-up, whether to play with sound. */
    static void menu2() throws IOException {
        Menu m = new Menu();
        // In a new Menu the shared fields already hold texts 1 to 3, so "Sound" gets id 4. The
        // second "Sound" below returns 4 again through the duplicate check in text.
        int title = m.text("Sound");
        int question = m.text("Play with sound?");
        int onOff = m.text("On", "Off");
        // Id 0 is set directly. text never hands out 0, because it numbers from 1 and skips key 0
        // when matching rows.
        m.text(0, "Welcome");
        // Var 0 is flagged 64 with value 1 and cycles two values, so left and right on the one
        // selectable row switch between the rows of onOff.
        Scene s = m.scene(1, m.ok, m.empty).list(1).var(0, 64 | 2, 1);
        s.root(m.screen(title, m.leaf(0, 30, 128, 9, m.label(question), 2),
                m.valueRow(56, m.text("Sound"), 0, onOff, 0, act(NONE, 0, 0, NONE))));
        // Menu.write stores this in byte 16 of the menu file.
        m.defaultScene = 1;
        m.write("/menu02");
    }

    /** Menu 1: the front end. */
    static void menu1() throws IOException {
        Menu m = new Menu();
        m.text(0, "Play ball");
        // Fixed id 43. text skips 43 and 55 when numbering, so automatic ids never take it.
        m.text(43, "Locked");
        int title = m.text("Cricket Match");
        // One text of four rows; each row() below shows one of them by its row index.
        int mainRows = m.text("Play", "Help", "About", "Exit");
        // Each act opens a scene (2, 3 or 27), except Exit, which runs action 2 and opens none.
        m.scene(1, m.ok, m.empty).list(4).root(m.screen(title,
                m.row(36, mainRows, 0, act(2, NONE, 0, NONE)),
                m.row(48, mainRows, 1, act(3, NONE, 0, NONE)),
                m.row(60, mainRows, 2, act(27, NONE, 0, NONE)),
                m.row(72, mainRows, 3, act(NONE, 2, 0, NONE))));
        m.defaultScene = 1;

        // The last field of each act is the match type (0, 2, 4 and 1). "Continue tournament" uses
        // load instead, which adds one extra byte for save slot 1 before scene 17.
        m.scene(2, m.ok, m.back).list(5).root(m.screen(m.text("Play"),
                m.row(24, m.text("Quick match"), 0, act(6, NONE, 0, 0)),
                m.row(36, m.text("Twenty20"), 0, act(7, NONE, 0, 2)),
                m.row(48, m.text("Practice"), 0, act(23, NONE, 0, 4)),
                m.row(60, m.text("Tournament"), 0, act(4, NONE, 0, 1)),
                m.row(72, m.text("Continue tournament"), 0, load(17, 1))));
        // This goes into the back table written by Menu.write: from scene 2 the back link leads to
        // scene 1.
        m.back(2, 1);
        setupScenes(m);
        matchScenes(m);
        tournamentScenes(m);

        // Each "\\" in the Java source is one backslash character, and it is stored in the text as
        // it is.
        int help = m.text("Bowl out the other side or outscore it. Up and down choose, left and right"
                + " change a value, fire or the left key takes it and the right key goes back.\\"
                + "Batting: on the Shots row left and right pick a set of shots, down picks one of its"
                + " nine strokes; fire meets the ball, fire on the Shots row leaves it. The ball comes down the pitch,"
                + " bounces and swings; miss it on the stumps and you are bowled.\\"
                + "Bowling: left and right set the line, and on the row below the delivery; fire"
                + " bowls. Each bowler may bowl a fifth of the overs.\\"
                + "An innings ends when its overs are bowled, ten wickets fall or the target is passed.");
        // vscroll(1, 100, 0, 0) gives two scroll positions, both at offset 0. There must be max +
        // 1 offsets, because the length byte is computed from that count.
        m.scene(3, m.empty, m.back).vscroll(1, 100, 0, 0).root(m.screen(m.text("Help"),
                m.leaf(4, 14, 120, 100, m.item(8, 1, 120, 100, help, 0, 0, 0, 0), 0)));
        m.back(3, 1);

        // "{200}" and the other placeholders become varTable references when Menu.texts encodes
        // the text.
        m.scene(27, m.empty, m.back).root(m.screen(m.text("About"),
                m.leaf(0, 40, 128, 9, m.label(m.text("Cricket Match")), 2),
                m.leaf(0, 56, 128, 9, m.label(m.text("Version {200}.{201}.{202}")), 2)));
        m.back(27, 1);
        m.write("/menu01");
    }

    /**
     * Ten names; the 64 | 10 vars that pick a team cycle through ten values to match.
     */
    static final String[] TEAMS = {"Ashby Park", "Brookvale", "Cedar Hill", "Dunmore", "Elmstead",
        "Fairholm", "Glenrock", "Highmoor", "Ivydale", "Juniper Bay"};
    static final String[] DELIVERIES = {"Fast", "Outswing", "Inswing", "Off spin", "Leg spin"};

    /** Row team * 14 + player: made-up names, each team's fourteen different. */
    static String[] playerNames() {
        String[] first = {"Bar", "Cal", "Dun", "Fen", "Gar", "Hol", "Kel", "Lan", "Mor", "Nor", "Pel", "Rad", "Sel", "Tam"};
        String[] last = {"ford", "ley", "ton", "well", "by", "wick", "more", "ham", "den", "field"};
        String initials = "ABCDEGHJKLMNPRSTVW";
        // 140 names: ten teams of fourteen players.
        String[] names = new String[140];
        for (int i = 0; i < 140; i++) {
            int t = i / 14, p = i % 14;
            // For one team p runs from 0 to 13, so (p + t * 3) % 14 takes each first part once and
            // the fourteen names stay distinct. Example: i = 15 is team 1, player 1, with initial
            // 'T', first[4] "Gar" and last[4] "by", giving "T. Garby".
            names[i] = initials.charAt(i % 18) + ". " + first[(p + t * 3) % 14] + last[(p * 3 + t) % 10];
        }
        return names;
    }

    /**
     * For each team's fourteen players: [left-handed][3 batting skills][3 bowling skills][4 delivery
     * types, 15 none], skills 1 to 9. The order bats best first; the bowlers come from seven on.
     */
    static byte[] teamData() {
        Bytes b = new Bytes();
        // Eleven bytes per player, fourteen players and ten teams make 1540 bytes.
        for (int t = 0; t < 10; t++) {
            for (int p = 0; p < 14; p++) {
                // form is 0 to 2 and moves each skill a little from player to player.
                int form = (t * 7 + p * 5) % 3;
                // The batting base is 7 to 9 for players 0 to 5, 5 to 7 for players 6 and 7, and 2
                // to 4 below that. The bowling base is 1 or 2 for players 0 to 3, 3 to 5 for 4 and
                // 5, and 6 to 8 from 6 on.
                int bat = p < 6 ? 7 + form : p < 8 ? 5 + form : 2 + form;
                int bowl = p < 4 ? 1 + form % 2 : p < 6 ? 3 + form : 6 + form;
                // A player is left-handed when (t * 5 + p * 3) % 7 == 0, so team 0 player 0 is
                // one.
                b.u8((t * 5 + p * 3) % 7 == 0 ? 1 : 0);
                // Example, team 0 player 0: form 0, bat 7 and bowl 1 give batting 7, 8, 7 and
                // bowling 1, 1, 1, the last raised from 0 by skill.
                b.u8(skill(bat + t % 2), skill(bat - form + 1), skill(bat));
                b.u8(skill(bowl), skill(bowl + t % 2), skill(bowl - 1 + form));
                // Delivery types: players 0 to 3 have none. Players 4, 5 and 11 to 13 have one
                // type, 3 for even p and 0 for odd p. Players 6 to 8 have types 0 and then 1 or 2,
                // and players 9 and 10 have 4 or 3 and then 0.
                if (p < 4) {
                    b.u8(15, 15, 15, 15);
                } else if (p < 6 || p > 10) {
                    b.u8(p % 2 == 0 ? 3 : 0, 15, 15, 15);
                } else if (p < 9) {
                    b.u8(0, 1 + p % 2, 15, 15);
                } else {
                    b.u8(3 + p % 2, 0, 15, 15);
                }
            }
        }
        return b.toByteArray();
    }

    static int skill(int v) {
        // Clamps to 1..9, so 10 becomes 9 and 0 becomes 1.
        return Math.max(1, Math.min(9, v));
    }

    /** Menu 1 scenes 6 to 13 and 23: setting up a quick match, a Twenty20 match or a practice over. */
    static void setupScenes(Menu m) {
        // text returns the same id for equal rows, so setupScenes, matchScenes and
        // tournamentScenes share one team text in menu 1.
        int teams = m.text(TEAMS);
        int overs = m.text("2 overs", "5 overs", "10 overs", "20 overs", "Chase 25 in 2", "Chase 53 in 5",
                "Chase 97 in 10");
        int start = m.text("Start");
        int fields = m.text("Team", "Opponent", "Overs");
        // Vars 0 and 1 are flagged 64 with values 2 and 3 and cycle the ten teams. Var 2 has no 64
        // flag and cycles the seven overs rows from row 0. list(4) counts the three value rows and
        // Start.
        m.scene(6, m.ok, m.back).list(4).var(0, 64 | 10, 2).var(1, 64 | 10, 3).var(2, 7, 0).root(m.screen(
                m.text("Quick match"),
                m.valueRow(30, fields, 0, teams, 0, act(NONE, NONE, 0, NONE)),
                m.valueRow(42, fields, 1, teams, 1, act(NONE, NONE, 0, NONE)),
                m.valueRow(54, fields, 2, overs, 2, act(NONE, NONE, 0, NONE)),
                m.row(76, start, 0, act(8, NONE, 0, NONE))));
        m.back(6, 2);
        // The same screen without an overs row, so it has three entries.
        m.scene(7, m.ok, m.back).list(3).var(0, 64 | 10, 2).var(1, 64 | 10, 3).root(m.screen(
                m.text("Twenty20"),
                m.valueRow(30, fields, 0, teams, 0, act(NONE, NONE, 0, NONE)),
                m.valueRow(42, fields, 1, teams, 1, act(NONE, NONE, 0, NONE)),
                m.row(64, start, 0, act(8, NONE, 0, NONE))));
        m.back(7, 2);

        int next = m.text("Continue");
        // The conditions line shows the row picked by varTable[3]; only Continue is selectable.
        m.scene(8, m.ok, m.empty).list(1).root(m.screen(m.text("Conditions"),
                m.lineOf(44, m.text("Sunny and dry", "Overcast", "Green pitch", "Dusty pitch", "Hot and humid",
                        "Windy", "Damp outfield", "Cloudy and cool"), 3),
                m.row(76, next, 0, act(9, NONE, 0, NONE))));

        // the line-up: fourteen rows of name, batting and bowling marks in a list that scrolls
        int names = m.text(playerNames());
        int name = m.item(7, 1, 80, 8, names, 0, 0, 0, 0);
        int batMark = m.number(1);
        int bowlMark = m.number(1);
        // A box with black fill and border; each row's fill is patched from varTable below.
        int rowBox = m.box(120, 8, 0, 0);
        // The group's alt, drawn instead of the box while its entry is selected.
        int rowLit = m.box(120, 8, 0xC0A030, 0xC0A030);
        // One script is shared by all fourteen rows; only the patches differ.
        int player = m.script(group(0, 0, 120, 8, rowBox, rowLit, m.leaf(2, 0, 80, 8, name, 0),
                m.leaf(88, 0, 12, 8, batMark, 1), m.leaf(104, 0, 12, 8, bowlMark, 1)));
        // Fourteen player rows plus Continue.
        byte[][] rows = new byte[15][];
        int[] offsets = new int[15];
        for (int i = 0; i < 14; i++) {
            // For row i, the name row comes from varTable[i], the batting mark from varTable[14 +
            // i] and the bowling mark from varTable[28 + i]. Three fill bytes of the row box come
            // from varTable[43 + i], high byte first, so red, green, blue.
            rows[i] = m.entry(4, i * 8, 120, 8, player, patches(fromVar(name, 5, 1, i), fromVar(batMark, 6, 4, 14 + i),
                    fromVar(bowlMark, 6, 4, 28 + i), fromVar(rowBox, 4, 3, 43 + i)), act(NONE, NONE, 0, NONE));
            // The scroll offset for each selected entry is 0 for rows 0 to 10 and then 8 for each
            // further row, so row 13 scrolls 24 pixels. With 88 pixels visible, eleven rows of 8
            // fit.
            offsets[i] = Math.max(0, i - 10) * 8;
        }
        rows[14] = m.row(112, next, 0, act(10, NONE, 0, NONE));
        // Continue sits at y 112 in the scrolled group and gets offset 32.
        offsets[14] = 32;
        // max 14 is the last entry index, which matches the fifteen offsets. Passing the int[]
        // fills the varargs directly.
        m.scene(9, m.ok, m.empty).list(15).vscroll(14, 88, offsets).root(m.screen(m.text("Line-up"),
                m.leaf(90, 11, 38, 8, m.label(m.text("Bat Bowl")), 0),
                scrolled(0, 20, 128, 88, rows)));

        // Both calls, and faces below, get the same id, because text matches equal rows.
        m.scene(10, m.ok, m.empty).list(2).root(m.screen(m.text("Toss"),
                m.line(30, m.text("Call the coin")),
                m.row(50, m.text("Heads", "Tails"), 0, act(11, NONE, 0, NONE)),
                m.row(62, m.text("Heads", "Tails"), 1, act(11, NONE, 0, NONE))));
        int faces = m.text("Heads", "Tails");
        // No soft keys and no selectable entry. The entry covers the screen and shows the coin
        // face picked by varTable[10]. This leaf(...) is the static seven-argument one, with tag
        // 13.
        m.scene(11, m.empty, m.empty).root(m.screen(m.text("Toss"),
                m.entry(0, 0, 128, 128, m.script(leaf(0, 48, 128, 16, m.lineText, 2, 13)),
                        patches(set(m.lineText, 4, faces), fromVar(m.lineText, 5, 1, 10)), null)));
        // Bat runs action 0 and Bowl runs action 1.
        m.scene(12, m.ok, m.empty).list(2).root(m.screen(m.text("Toss"),
                m.lineOf(30, faces, 10),
                m.line(42, m.text("You won the toss")),
                m.row(62, m.text("Bat"), 0, act(NONE, 0, 0, NONE)),
                m.row(74, m.text("Bowl"), 0, act(NONE, 1, 0, NONE))));
        // The other side's choice comes from varTable[20]; Continue opens screen 6.
        m.scene(13, m.ok, m.empty).list(1).root(m.screen(m.text("Toss"),
                m.lineOf(30, faces, 10),
                m.line(42, m.text("You lost the toss")),
                m.lineOf(54, m.text("They chose to bat", "They chose to bowl"), 20),
                m.row(76, next, 0, act(NONE, NONE, 6, NONE))));

        // Var 0 has no 64 flag and cycles the five deliveries.
        m.scene(23, m.ok, m.back).list(3).var(0, DELIVERIES.length, 0).root(m.screen(m.text("Practice"),
                m.valueRow(30, m.text("Delivery"), 0, m.text(DELIVERIES), 0, act(NONE, NONE, 0, NONE)),
                m.row(52, m.text("Bat an over"), 0, act(NONE, 0, 0, NONE)),
                m.row(64, m.text("Bowl an over"), 0, act(NONE, 1, 0, NONE))));
        m.back(23, 2);
    }

    static final String[] SHOT_SETS = {"Defend", "Push", "Drive", "Cut", "Loft", "Slog"};

    /**
     * GameCanvas.shotData: 6 sets x 9 shots x (x, y), where the ball is hit to, in hundredths of
     * 2.56 world units (the markers show them at value * 256 / 100). The batsman stands at y = 321
     * and faces -y; shot k turns from one side (-80 degrees) to the other, each set reaches further.
     */
    static byte[] shotTable() {
        // The reach of each set, in world units before the 100 / 256 scaling.
        int[] reach = {30, 60, 100, 130, 170, 215};
        Bytes b = new Bytes();
        // 6 * 9 pairs of 16-bit values make 216 bytes.
        for (int set = 0; set < 6; set++) {
            for (int k = 0; k < 9; k++) {
                // k = 0 to 8 turns from -80 to +80 degrees in steps of 20; k = 4 points straight
                // along -y.
                double a = Math.toRadians(-80 + 20 * k);
                // A negative x is written as the low 16 bits of its two's complement. Example, set
                // 0 with k = 0: 30 * sin(-80) = -29.54, and * 100 / 256 gives -11.54, which rounds
                // to -12 and is stored as 0xFFF4.
                b.u16((int) Math.round(reach[set] * Math.sin(a) * 100 / 256));
                // Example, set 0 with k = 4: (321 - 30) * 100 / 256 = 113.67, which is stored as
                // 114.
                b.u16((int) Math.round((321 - reach[set] * Math.cos(a)) * 100 / 256));
            }
        }
        return b.toByteArray();
    }

    /**
     * The players for GameUtil.drawSprite, cut from the blank /player.png: 0 the batsman, 1 the
     * bowler, 2 the batsman mirrored for a left-hander. Parts are [srcX][srcY][w][h][x][y] from the feet.
     */
    static byte[] playerSprites() {
        // A ten-byte header: 6, the count 3 for the three sprites, a zero byte and three zero u16
        // values.
        Bytes b = new Bytes().u8(6).u16(3).u8(0).u16(0).u16(0).u16(0);
        // The batsman's record starts right after the header, at offset 10, and sprite 2 points
        // back to it.
        int batsman = b.size();
        // Each record is a part count, a zero byte and six bytes per part; negative offsets are
        // stored as bytes, so -3 & 255 = 253. The 6 by 12 body ends at the feet (y -12 to -1), and
        // the 4 by 4 head sits above it from y -17, one row clear.
        b.u8(2, 0).u8(0, 0, 6, 12, -3 & 255, -12 & 255).u8(0, 0, 4, 4, -2 & 255, -17 & 255);
        // The bowler adds a third part, 2 by 7, at x 3 and y -20.
        b.u8(3, 0).u8(0, 0, 6, 12, -3 & 255, -12 & 255).u8(0, 0, 4, 4, -2 & 255, -17 & 255)
                .u8(0, 0, 2, 7, 3, -20 & 255);
        // Flags 128 | 64 and the batsman's offset, so the mirrored sprite reuses his parts instead
        // of repeating them.
        b.u8(128 | 64, 0).u16(batsman);
        return b.toByteArray();
    }

    /** Menu 1 scenes 14 to 16 and 20 to 22: the scorecards, the choice of bowler and the result. */
    static void matchScenes(Menu m) {
        // The same id as in setupScenes, because text matches equal rows within this Menu.
        int names = m.text(playerNames());
        int name = m.item(7, 1, 60, 8, names, 0, 0, 0, 0);
        int runs = m.number(3);
        // Row 0 is an empty string, so a row index of 0 shows nothing.
        int howOut = m.item(7, 1, 40, 8, m.text("", "bowled", "caught"), 0, 0, 0, 0);
        int rowBox = m.box(120, 8, 0, 0);
        // alt is NONE, so these rows have no selected look.
        int batter = m.script(group(0, 0, 120, 8, rowBox, NONE, m.leaf(2, 0, 60, 8, name, 0),
                m.leaf(64, 0, 36, 8, howOut, 0), m.leaf(100, 0, 18, 8, runs, 1)));
        int next = m.text("Continue");
        for (int side = 0; side < 2; side++) {
            // Eleven batsmen, the total line and Continue.
            byte[][] nodes = new byte[13][];
            for (int n = 0; n < 11; n++) {
                // For batsman n, the name comes from varTable[n], the runs from varTable[11 + n],
                // the dismissal row from varTable[120 + n] and the row fill from varTable[100 +
                // n]. These entries have no action, so only Continue is selectable and list(1)
                // holds.
                nodes[n] = m.entry(4, 12 + n * 8, 120, 8, batter, patches(fromVar(name, 5, 1, n),
                        fromVar(runs, 6, 4, 11 + n), fromVar(howOut, 5, 1, 120 + n), fromVar(rowBox, 4, 3, 100 + n)), null);
            }
            // The eleven rows end at 12 + 88 = 100, just above this line.
            nodes[11] = m.line(101, m.text("Total {24}  Overs left {23}"));
            nodes[12] = m.row(112, next, 0, act(NONE, NONE, 8, NONE));
            // Scenes 14 and 15 differ only in their titles; both read the same varTable slots.
            m.scene(14 + side, m.ok, m.empty).list(1).root(m.screen(m.text(side == 0 ? "Your innings" : "Their innings"),
                    nodes));
        }

        int skill = m.number(1);
        int skill2 = m.number(1);
        int skill3 = m.number(1);
        int rowLit = m.box(120, 8, 0xC0A030, 0xC0A030);
        int bar = m.box(120, 8, 0x2E7D32, 0x2E7D32);
        int bowler = m.script(group(0, 0, 120, 8, bar, rowLit, m.leaf(2, 0, 70, 8, name, 0),
                m.leaf(84, 0, 10, 8, skill, 1), m.leaf(96, 0, 10, 8, skill2, 1), m.leaf(108, 0, 10, 8, skill3, 1)));
        byte[][] bowlers = new byte[10][];
        for (int j = 0; j < 10; j++) {
            // For bowler j, the name comes from varTable[j] and the three skills from varTable[10
            // + j], [20 + j] and [30 + j]; each entry opens screen 8.
            bowlers[j] = m.entry(4, 20 + j * 8, 120, 8, bowler, patches(fromVar(name, 5, 1, j), fromVar(skill, 6, 4, 10 + j),
                    fromVar(skill2, 6, 4, 20 + j), fromVar(skill3, 6, 4, 30 + j)), act(NONE, NONE, 8, NONE));
        }
        m.scene(16, m.ok, m.empty).root(m.screen(m.text("Choose a bowler"), bowlers));

        int teams = m.text(TEAMS);
        String[] titles = {"You won", "You lost", "A tie"};
        // Scenes 20, 21 and 22 are a win, a loss and a tie. The team names come from varTable[0]
        // and [2], and the lines under them show varTable[1] and [3]. Play on runs action 3, and
        // Main menu opens screen 1.
        for (int r = 0; r < 3; r++) {
            m.scene(20 + r, m.ok, m.empty).list(2).root(m.screen(m.text(titles[r]),
                    m.lineOf(24, teams, 0), m.line(34, m.text("{1}")),
                    m.lineOf(50, teams, 2), m.line(60, m.text("{3}")),
                    m.row(82, m.text("Play on"), 0, act(NONE, 3, 0, NONE)),
                    m.row(94, m.text("Main menu"), 0, act(NONE, NONE, 1, NONE))));
        }

        // conceding from the pause menu: 24 when the player's side fielded first, 25 when it batted first
        int gaveAway = m.text("You gave the match away");
        String[] how = {"in the field.", "with the bat."};
        // Scenes 24 and 25, as the comment above describes.
        for (int r = 0; r < 2; r++) {
            m.scene(24 + r, m.ok, m.empty).list(1).root(m.screen(m.text("Match conceded"),
                    m.line(40, gaveAway), m.line(52, m.text(how[r])),
                    m.row(82, m.text("Main menu"), 0, act(NONE, NONE, 1, NONE))));
        }
    }

    /**
     * Menu 3, drawn over the running match: the score at the top, the batsman's shots (a set and
     * nine markers around him), the bowler's line and delivery, and the outcome of the ball.
     */
    static void menu3() throws IOException {
        Menu m = new Menu();
        m.text(0, "Innings");
        // Fixed id 55. The tip item below names 55 directly, and text skips 55 when numbering.
        m.text(55, "Watch the ball off the pitch: swing moves it after the bounce.",
                "A leave is safe only when the ball misses the stumps.",
                "Short pushes rarely carry to a fielder; lofted shots often do.",
                "Overcast days help the swing bowlers, dusty pitches the spinners.",
                "Save your best bowlers: each may bowl only a fifth of the overs.",
                "Odd runs change the strike, and so does the end of an over.");
        int names = m.text(playerNames());
        int score = m.box(128, 19, 0x123A12, 0x123A12);
        int scoreLine = m.label(m.text("{10}/{11}  Over {12}.{13}"));
        // Row 0 is blank and row 1 shows varTable[14]; the row itself comes from varTable[17]
        // below.
        int need = m.item(7, 1, 60, 9, m.text("", "Need {14}"), 0, 0, 0, 0);
        int batsman = m.item(7, 1, 70, 9, names, 0, 0, 0, 0);
        // The score line, batsman name and need line, placed on a 128 by 19 box.
        int top = m.script(group(0, 0, 128, 19, score, NONE, m.leaf(2, 0, 124, 9, scoreLine, 0),
                m.leaf(2, 9, 70, 9, batsman, 0), m.leaf(74, 9, 52, 9, need, 1)));
        // One entry array, placed at the top of scenes 1 to 5; cat copies its bytes into each
        // group.
        byte[] scoreBar = m.entry(0, 0, 128, 19, top, patches(fromVar(batsman, 5, 1, 15), fromVar(need, 5, 1, 17)), null);

        int play = m.text("Play");
        // The score bar, the Shots row and nine markers.
        byte[][] bat = new byte[11][];
        bat[0] = scoreBar;
        bat[1] = m.valueRow(112, m.text("Shots"), 0, m.text(SHOT_SETS), 0, act(NONE, 0, 0, NONE));
        for (int k = 0; k < 9; k++) {
            // Each marker gets a new box item, so each marker's patch recolours only its own item.
            int marker = m.box(3, 3, 0xFFFFFF, 0xFFFFFF);
            // The script patch writes fill 0xFF, 0xD0, 0x20 into the marker while its entry is
            // selected. The leaf tags run from 1 to 9, one per shot.
            bat[2 + k] = m.entry(0, 0, 128, 128, m.script(patches(set(marker, 4, 0xFF, 0xD0, 0x20)),
                    leaf(0, 0, 3, 3, marker, 0, k + 1)), patches(), act(NONE, 0, 0, NONE));
        }
        // list(10) counts the Shots row and the nine markers; the score bar has no action.
        Scene batting = m.scene(1, play, m.empty).list(10).var(0, SHOT_SETS.length, 0);
        // A plain group with no item, so unlike screen it draws no background and no title.
        batting.root(group(0, 0, 128, 128, NONE, NONE, bat));

        int aim = m.box(3, 3, 0xFFD020, 0xFFD020);
        // list(2) counts the Line and Delivery rows, and var 0 starts at row 3 of the seven lines.
        // The aim marker's leaf has tag 10.
        m.scene(2, m.text("Bowl"), m.empty).list(2).var(0, 7, 3).var(1, 4, 0).root(group(0, 0, 128, 128, NONE, NONE,
                scoreBar,
                m.entry(0, 0, 128, 128, m.script(leaf(0, 0, 3, 3, aim, 0, 10)), patches(), null),
                m.valueRow(100, m.text("Line"), 0, m.text("wide off", "off", "off stump", "middle", "leg stump", "leg",
                        "wide leg"), 0, act(NONE, 0, 0, NONE)),
                m.valueRow(112, m.text("Delivery"), 0, m.text(DELIVERIES), 2, act(NONE, 0, 0, NONE))));

        int result = m.item(7, 1, 128, 9, m.text("Dot ball", "1 run", "2 runs", "3 runs", "Four", "Six", "Bowled",
                "Caught"), 0, 1, 0, 0);
        // The outcome row comes from varTable[18], and varTable[19] overwrites the byte after the
        // item's type.
        m.scene(3, m.empty, m.empty).root(group(0, 0, 128, 128, NONE, NONE, scoreBar,
                m.entry(0, 100, 128, 9, m.script(leaf(0, 0, 128, 9, result, 2, 0)),
                        patches(fromVar(result, 5, 1, 18), fromVar(result, 1, 1, 19)), null)));
        // A type 8 item that names text 55 by number; its row is patched from varTable[0].
        int tip = m.item(8, 1, 108, 36, 55, 0, 0, 0, 0);
        m.scene(4, m.ok, m.empty).list(1).root(group(0, 0, 128, 128, NONE, NONE, scoreBar,
                group(4, 30, 120, 70, m.box(120, 70, 0x123A12, 0xFFFFFF), NONE,
                        m.leaf(0, 4, 120, 9, m.label(m.text("Innings break")), 2)),
                m.entry(10, 46, 108, 36, m.script(leaf(0, 0, 108, 36, tip, 0, 0)), patches(fromVar(tip, 5, 1, 0)), null),
                m.row(86, m.text("Next innings"), 0, act(NONE, 0, 0, NONE))));

        int pause = m.text("Resume", "Quit", "Restart the over", "Concede");
        // Four pause rows, which run actions 0 to 3.
        m.scene(5, m.ok, m.empty).list(4).root(group(0, 0, 128, 128, NONE, NONE, scoreBar,
                group(4, 28, 120, 62, m.box(120, 62, 0x123A12, 0xFFFFFF), NONE),
                m.row(32, pause, 0, act(NONE, 0, 0, NONE)),
                m.row(46, pause, 1, act(NONE, 1, 0, NONE)),
                m.row(60, pause, 2, act(NONE, 2, 0, NONE)),
                m.row(74, pause, 3, act(NONE, 3, 0, NONE))));
        // The back link in scenes 1 and 2 leads to the pause scene 5.
        m.back(1, 5);
        m.back(2, 5);
        m.defaultScene = 1;
        m.write("/menu03");
    }

    /** The four action bytes of a selectable entry: [scene][action][screen][match type], no extra bytes. */
    static byte[] act(int scene, int action, int screen, int type) {
        // Five bytes: the four fields, then a trailing 0 that counts the extra bytes. load sets
        // that count to 1 and adds the slot. Each value keeps only its low byte.
        return new byte[] {(byte) scene, (byte) action, (byte) screen, (byte) type, 0};
    }

    /** An entry that loads a save slot, then opens the scene. */
    static byte[] load(int scene, int slot) {
        return new byte[] {(byte) scene, (byte) NONE, 0, (byte) NONE, 1, (byte) slot};
    }

    /** Menu 1 scenes 4, 5 and 17 to 19: the team and overs of a tournament, its bracket, the title and the exit. */
    static void tournamentScenes(Menu m) {
        int teams = m.text(TEAMS);
        int fields = m.text("Team", "Overs");
        int next = m.text("Continue");
        // Var 0 is flagged 64 with value 2 and cycles ten teams. The inline item is a 1 by 1 type
        // 5 box under a leaf tagged 17. list(2) counts Team and Continue; the leaf is not an
        // entry.
        m.scene(4, m.ok, m.back).list(2).var(0, 64 | 10, 2).root(m.screen(m.text("Tournament"),
                m.valueRow(36, fields, 0, teams, 0, act(NONE, NONE, 0, NONE)),
                leaf(0, 36, 128, 10, m.item(5, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NONE), 0, 17),
                m.row(70, next, 0, act(5, NONE, 0, NONE))));
        m.back(4, 2);
        // Var 1 cycles the four overs choices shown on the second row; "Draw the teams" opens
        // scene 17.
        m.scene(5, m.ok, m.empty).list(3).var(0, 64, 2).var(1, 4, 0).root(m.screen(m.text("Tournament"),
                m.valueRow(30, fields, 0, teams, 0, act(NONE, NONE, 0, NONE)),
                m.valueRow(42, fields, 1, m.text("2 overs", "5 overs", "10 overs", "20 overs"), 1, act(NONE, NONE, 0, NONE)),
                m.row(64, m.text("Draw the teams"), 0, act(17, NONE, 0, NONE))));

        // the bracket: the ties of the round, team 2i against team 2i + 1; any of them leads on to the player's
        int name = m.item(7, 1, 50, 9, teams, 0, 0, 0, 0);
        int other = m.item(7, 1, 50, 9, teams, 0, 0, 0, 0);
        // Uses the same bar and highlight items as the menu rows.
        int tie = m.script(group(0, 0, 120, 10, m.bar, m.highlight, m.leaf(2, 1, 52, 9, name, 0),
                m.leaf(54, 1, 12, 9, m.label(m.text("v")), 0), m.leaf(66, 1, 52, 9, other, 0)));
        byte[][] ties = new byte[5][];
        // The heading row comes from varTable[20].
        ties[0] = m.lineOf(16, m.text("You won the tie", "The draw"), 20);
        for (int i = 0; i < 4; i++) {
            // Tie i shows the teams in varTable[2i] and varTable[2i + 1], so tie 0 uses 0 and 1.
            // All four ties open scene 8.
            ties[1 + i] = m.entry(4, 32 + i * 12, 120, 10, tie, patches(fromVar(name, 5, 1, 2 * i),
                    fromVar(other, 5, 1, 2 * i + 1)), act(8, NONE, 0, NONE));
        }
        m.scene(17, m.ok, m.empty).list(4).root(m.screen(m.text("The bracket"), ties));

        int menu = m.text("Main menu");
        m.scene(18, m.ok, m.empty).list(1).root(m.screen(m.text("Champions"),
                m.line(40, m.text("You won the tournament")),
                m.row(82, menu, 0, act(NONE, NONE, 1, NONE))));
        m.scene(19, m.ok, m.empty).list(1).root(m.screen(m.text("Knocked out"),
                m.line(40, m.text("Your tournament is over")),
                m.row(82, menu, 0, act(NONE, NONE, 1, NONE))));
    }

    // ---- writing ----

    static void write(String name, byte[] data) throws IOException {
        // The leading slash is dropped, as in image, so the path stays under `out`.
        Files.write(out.resolve(name.substring(1)), data);
    }

    /** Writes a file read through ResourceLoader.loadResource and lists it in /flen.txt. */
    static void indexed(String name, byte[] data) throws IOException {
        write(name, data);
        // The length is data.length in bytes, for example "/font.bin 274".
        index.append(name).append(' ').append(data.length).append("\r\n");
    }

    /**
     * A ByteArrayOutputStream with little-endian helpers; its protected buf lets u16At rewrite
     * bytes already written.
     */
    static class Bytes extends ByteArrayOutputStream {
        /**
         * Writes only the low 8 bits of each value, so -3 and 253 give the same byte.
         */
        Bytes u8(int... values) {
            for (int v : values) {
                write(v);
            }
            return this;
        }

        /**
         * Little-endian: 0x1234 writes 0x34 and then 0x12.
         */
        Bytes u16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        Bytes add(byte[] data) {
            write(data, 0, data.length);
            return this;
        }

        /**
         * Overwrites two bytes already written, so pos + 1 must be below size(), as in the header
         * Menu.write reserves.
         */
        void u16At(int pos, int v) {
            buf[pos] = (byte) v;
            buf[pos + 1] = (byte) (v >> 8);
        }
    }

    static byte[] cat(byte[]... parts) {
        Bytes b = new Bytes();
        for (byte[] p : parts) {
            b.add(p);
        }
        return b.toByteArray();
    }

    /** A scene record: the header bytes, the var table, two scroll definitions and the root node. */
    static class Scene {
        /**
         * The defaults are font 0, colour 0, bottom NONE and margins 0x22. left and right hold the
         * soft key texts.
         */
        int font, colour = 0, left, right, bottom = NONE, margins = 0x22, entryCount;
        Bytes vars = new Bytes();
        /**
         * A lone 0 is the length byte of a scroll definition with nothing after it.
         */
        byte[] hscroll = {0};
        byte[] vscroll = {0};
        byte[] root;

        Scene list(int entries) {
            entryCount = entries;
            return this;
        }

        /** flags 64: bound to gameState[value]; flags & 63: how many values left and right cycle through. */
        Scene var(int var, int flags, int value) {
            // Six bytes: the var index, the flags, then the value as four bytes, low byte first.
            vars.u8(var, flags, value, value >> 8, value >> 16, value >> 24);
            return this;
        }

        Scene vscroll(int max, int visible, int... offsets) {
            // The length byte counts what follows it: max, the two-byte visible height and two
            // bytes per offset, which is 3 + 2 * (max + 1). Example: max 14 gives 33.
            Bytes b = new Bytes().u8(3 + 2 * (max + 1), max).u16(visible);
            for (int o : offsets) {
                b.u16(o);
            }
            vscroll = b.toByteArray();
            return this;
        }

        void root(byte[] node) {
            root = node;
        }

        byte[] bytes() {
            byte[] v = vars.toByteArray();
            // An eight-byte header ending with the var table's length, then the vars, both scrolls
            // and the root. root must be set by now, or cat fails on null.
            return cat(new Bytes().u8(font, colour, left, right, bottom, margins, entryCount, v.length).toByteArray(),
                    v, hscroll, vscroll, root);
        }
    }

    static class Menu {
        List<byte[]> items = new ArrayList<>();
        List<byte[]> scripts = new ArrayList<>();
        /**
         * TreeMaps, so scenes, back links and texts come out in ascending key order.
         */
        Map<Integer, Scene> scenes = new TreeMap<>();
        Map<Integer, Integer> backs = new TreeMap<>();
        Map<Integer, String[]> texts = new TreeMap<>();
        int defaultScene;
        // shared parts of every screen
        int empty = text("");
        int ok = text("OK");
        int back = text("Back");
        /**
         * box splits the fill 0x1E5A1E into the bytes 30, 90 and 30.
         */
        int background = box(128, 128, 0x1E5A1E, 0x1E5A1E);
        int bar = box(112, 10, 0x2E7D32, 0x2E7D32);
        int highlight = box(112, 10, 0xC0A030, 0xFFFFFF);
        int rowText = label(empty);
        int nameText = label(empty);
        int valueText = label(empty);
        int titleText = item(7, 1, 128, 9, empty, 0, 1, 0, 0);
        int titleScript = script(leaf(0, 0, 128, 9, titleText, 2));
        int lineText = item(7, 1, 128, 9, empty, 0, 0, 0, 0);
        int lineScript = script(leaf(0, 0, 128, 9, lineText, 2));
        // script 0: a centred row, its text patched by the entry; script 1: a name and a value
        int rowScript = script(group(0, 0, 112, 10, bar, highlight, leaf(0, 1, 112, 9, rowText, 2)));
        int valueScript = script(group(0, 0, 112, 10, bar, highlight,
                leaf(3, 1, 50, 9, nameText, 0), leaf(56, 1, 54, 9, valueText, 0)));

        /**
         * There is no duplicate check: each call appends a new item. Ids go into nodes and patches
         * as one byte, so only the low 8 bits of an id past 255 survive.
         */
        int item(int... bytes) {
            Bytes b = new Bytes().u8(bytes);
            items.add(b.toByteArray());
            return items.size() - 1;
        }

        int box(int w, int h, int fill, int border) {
            // Item bytes: type 5, 1, width and height, the fill's red, green and blue at bytes 4
            // to 6, the border at 7 to 9, then four zeros and NONE.
            return item(5, 1, w, h, fill >> 16 & 255, fill >> 8 & 255, fill & 255,
                    border >> 16 & 255, border >> 8 & 255, border & 255, 0, 0, 0, 0, NONE);
        }

        int label(int text) {
            // Type 7, with the text id at byte 4 and row 0 at byte 5, the bytes that set and
            // fromVar patches target.
            return item(7, 1, 120, 9, text, 0, 0, 0, 0);
        }

        /** One text whose rows are the given words, made once; a row holds "{v}" to show varTable[v]. */
        int text(String... rows) {
            // Key 0 is skipped, so a fixed id-0 text is never returned here.
            for (Map.Entry<Integer, String[]> e : texts.entrySet()) {
                if (e.getKey() != 0 && java.util.Arrays.equals(e.getValue(), rows)) {
                    return e.getKey();
                }
            }
            int id = 1;
            // The new id is the lowest free number from 1 up, passing over 43 and 55 so they stay
            // free for fixed texts.
            while (texts.containsKey(id) || id == 43 || id == 55) {
                id++;
            }
            texts.put(id, rows);
            return id;
        }

        void text(int id, String... rows) {
            // Overwrites any text already at that id.
            texts.put(id, rows);
        }

        int script(byte[] node) {
            return script(patches(), node);
        }

        /** A script: its patches apply only while its entry is selected. */
        int script(byte[] patches, byte[] node) {
            // The record is a 0 byte, then the patches, then the node.
            scripts.add(cat(new byte[] {0}, patches, node));
            return scripts.size() - 1;
        }

        Scene scene(int idx, int left, int right) {
            Scene s = new Scene();
            s.left = left;
            s.right = right;
            // A later call with the same number replaces the earlier scene.
            scenes.put(idx, s);
            return s;
        }

        void back(int scene, int to) {
            backs.put(scene, to);
        }

        /** The whole screen: the background, a centred title and the given nodes. */
        byte[] screen(int title, byte[]... nodes) {
            byte[][] children = new byte[nodes.length + 1][];
            // The title is a non-selectable entry at y 2, with titleText patched to row 0 of
            // title.
            children[0] = entry(0, 2, 128, 9, titleScript, patches(set(titleText, 4, title, 0)), null);
            System.arraycopy(nodes, 0, children, 1, nodes.length);
            return group(0, 0, 128, 128, background, NONE, children);
        }

        byte[] leaf(int x, int y, int w, int h, int item, int align) {
            return ResourceGenerator.leaf(x, y, w, h, item, align, 0);
        }

        int number(int digits) {
            // Type 12, with the digit count at byte 2 and four zero bytes at 6 to 9, where
            // fromVar(…, 6, 4, …) writes the value.
            return item(12, 1, digits, 0, 0, 0, 0, 0, 0, 0);
        }

        /** A centred line of row 0 of `text`. */
        byte[] line(int y, int text) {
            return entry(0, y, 128, 9, lineScript, patches(set(lineText, 4, text, 0)), null);
        }

        /** A centred line of the row of `text` that varTable[var] picks. */
        byte[] lineOf(int y, int text, int var) {
            // The text id is set without a row; the row comes from varTable[var].
            return entry(0, y, 128, 9, lineScript, patches(set(lineText, 4, text), fromVar(lineText, 5, 1, var)), null);
        }

        /** A selectable row showing row `row` of `text`. */
        byte[] row(int y, int text, int row, byte[] action) {
            return entry(8, y, 112, 10, rowScript, patches(set(rowText, 4, text, row)), action);
        }

        /** A selectable row with a name and the row of `values` that varTable[var] picks. */
        byte[] valueRow(int y, int name, int nameRow, int values, int var, byte[] action) {
            return entry(8, y, 112, 10, valueScript,
                    patches(set(nameText, 4, name, nameRow), set(valueText, 4, values), fromVar(valueText, 5, 1, var)),
                    action);
        }

        /** An entry: [script][patches], then when selectable (action not null) its action bytes. */
        byte[] entry(int x, int y, int w, int h, int script, byte[] patches, byte[] action) {
            // Node flags are 3, plus 128 when the entry is selectable. The script id is one byte.
            return cat(node(3 | (action != null ? 128 : 0), x, y, w, h), new byte[] {(byte) script}, patches,
                    action != null ? action : new byte[0]);
        }

        void write(String base) throws IOException {
            Bytes b = new Bytes();
            // Seventeen zero bytes reserve the header: the u16 offsets at 2, 4, 6, 8, 10 and 12
            // are filled in below, and byte 16 takes the default scene.
            b.add(new byte[17]);
            b.u8(0);
            int count = 0;
            // count is one past the highest scene number, for example 28 for menu 1, whose highest
            // scene is 27.
            for (int k : scenes.keySet()) {
                count = Math.max(count, k + 1);
            }
            // every scene number below the highest has a record; the unused ones show an empty screen
            if (!scenes.containsKey(0)) {
                // Scene 0 is added here when it is absent. count is already fixed, and 0 is below
                // it.
                scene(0, empty, empty).root(group(0, 0, 128, 128, background, NONE));
            }
            int[] sceneAt = new int[count];
            for (Map.Entry<Integer, Scene> e : scenes.entrySet()) {
                // Scenes come out in ascending order, and sceneAt holds each record's offset in
                // the file.
                sceneAt[e.getKey()] = b.size();
                b.add(e.getValue().bytes());
            }
            int[] scriptAt = new int[scripts.size()];
            for (int i = 0; i < scripts.size(); i++) {
                scriptAt[i] = b.size();
                b.add(scripts.get(i));
            }
            b.u16At(2, b.size());
            b.u8(count);
            for (int i = 0; i < count; i++) {
                // Gaps, such as scene 26 in menu 1, point at scene 0's record.
                b.u16(scenes.containsKey(i) ? sceneAt[i] : sceneAt[0]);
            }
            b.u16At(4, b.size());
            for (int at : scriptAt) {
                b.u16(at);
            }
            int sceneStart = b.size();
            b.u16At(6, sceneStart);
            // Item offsets are measured from the start of this offset table, so the first item
            // sits just after the 2 * n table bytes. Example: three items of 15, 9 and 9 bytes
            // give 6, 21 and 30.
            int itemAt = 2 * items.size();
            for (byte[] item : items) {
                b.u16(itemAt);
                itemAt += item.length;
            }
            for (byte[] item : items) {
                b.add(item);
            }
            // fonts: [sprite][line height][ascent][spacing][line gap][255 = one colour only]
            b.u16At(8, b.size());
            b.u8(0, 9, 7, 1, 0, 255);
            b.u8(0, 10, 7, 1, 0, 255);
            b.u16At(10, b.size());
            for (int i = 0; i < count; i++) {
                // One back byte per scene number, NONE where no back link was recorded.
                b.u8(backs.getOrDefault(i, NONE));
            }
            b.u16At(12, b.size());
            b.u8(1);
            // The names are written as ISO-8859-1 bytes with NUL separators.
            b.add("/font.png\0\0/font.bin\0".getBytes(StandardCharsets.ISO_8859_1));
            byte[] data = b.toByteArray();
            // Byte 16 is the last byte of the reserved header.
            data[16] = (byte) defaultScene;
            // Both files go through indexed, so both appear in /flen.txt.
            indexed(base + ".bin", data);
            indexed(base + ".txb", texts());
        }

        /** [2] index offset - 2, [6..7] longest expanded text, then one u16 offset per text id. */
        byte[] texts() {
            // texts always holds at least the empty text from the field initialisers, so lastKey
            // does not throw. Every id from 0 to the last one gets an entry.
            int ids = ((TreeMap<Integer, String[]>) texts).lastKey() + 1;
            Bytes b = new Bytes();
            // Byte 2 is 6, the index offset 8 less 2. Bytes 6 and 7 take the longest length at the
            // end.
            b.u8(0, 0, 6, 0, 0, 0, 0, 0);
            // Offsets are absolute within the file: the body starts after the 8-byte header and
            // one u16 per id.
            int at = 8 + 2 * ids;
            Bytes body = new Bytes();
            int longest = 0;
            for (int id = 0; id < ids; id++) {
                // Unused ids get a text of one empty row.
                String[] rows = texts.getOrDefault(id, new String[] {""});
                b.u16(at + body.size());
                body.u8(rows.length);
                for (String row : rows) {
                    Bytes r = new Bytes();
                    int expanded = 0;
                    for (int i = 0; i < row.length(); i++) {
                        char c = row.charAt(i);
                        if (c == '{') {
                            int end = row.indexOf('}', i);
                            // "{v}" becomes three bytes, '{', 1 and v + 1, and counts as 11
                            // characters toward the longest expansion. v + 1 must fit in a byte,
                            // and every '{' needs digits followed by '}', or parsing throws.
                            r.u8('{', 1, Integer.parseInt(row.substring(i + 1, end)) + 1);
                            expanded += 11;
                            i = end;
                        } else {
                            r.u8(c);
                            expanded++;
                        }
                    }
                    // Example: "{10}/{11}  Over {12}.{13}" counts 4 * 11 + 9 = 53 characters and
                    // encodes as 4 * 3 + 9 = 21 bytes.
                    longest = Math.max(longest, expanded);
                    // Each row is a u16 byte length followed by its bytes; u8(c) keeps only the
                    // low 8 bits of each char.
                    body.u16(r.size()).add(r.toByteArray());
                }
            }
            byte[] data = cat(b.toByteArray(), body.toByteArray());
            // Stored one above the longest expanded row, low byte first.
            data[6] = (byte) (longest + 1);
            data[7] = (byte) ((longest + 1) >> 8);
            return data;
        }
    }

    // ---- nodes ----

    static byte[] node(int flags, int x, int y, int w, int h) {
        // Nine bytes: the flags, then x, y, w and h as u16 values.
        return new Bytes().u8(flags).u16(x).u16(y).u16(w).u16(h).toByteArray();
    }

    /** A group: its item drawn at its rect, `alt` instead inside the selected entry, then the children. */
    static byte[] group(int x, int y, int w, int h, int item, int alt, byte[]... children) {
        // Flags 128 and 64 record whether the item and alt bytes follow. The child count is one
        // byte.
        Bytes b = new Bytes().add(node((item != NONE ? 128 : 0) | (alt != NONE ? 64 : 0), x, y, w, h));
        b.u8(children.length);
        if (item != NONE) {
            b.u8(item);
        }
        if (alt != NONE) {
            b.u8(alt);
        }
        for (byte[] c : children) {
            b.add(c);
        }
        return b.toByteArray();
    }

    /** A group whose children move with the vertical scroll and hide outside it. */
    static byte[] scrolled(int x, int y, int w, int h, byte[]... children) {
        // Flags 32, the child count and a 0 byte in place of an item.
        Bytes b = new Bytes().add(node(32, x, y, w, h)).u8(children.length, 0);
        for (byte[] c : children) {
            b.add(c);
        }
        return b.toByteArray();
    }

    /** A leaf: one item, aligned 0 left, 1 right, 2 centre, with a menu-specific placement tag. */
    static byte[] leaf(int x, int y, int w, int h, int item, int align, int tag) {
        // The alignment is in the low two bits and the tag above them, so align 2 with tag 13
        // gives 2 | 52 = 54. Tags above 63 do not fit the byte.
        return cat(node(2, x, y, w, h), new byte[] {(byte) item, (byte) (align | tag << 2)});
    }

    static byte[] patches(byte[]... list) {
        // A count byte, then the patch records end to end; patches() gives the single byte 0.
        return cat(new byte[] {(byte) list.length}, cat(list));
    }

    /** Writes the literal values into the item from byte `at` on. */
    static byte[] set(int item, int at, int... values) {
        // The record is the item, at - 1, the value count and the values. `at` counts from the
        // item's type byte at 0, so set(titleText, 4, title, 0) writes the text id and the row
        // into bytes 4 and 5.
        Bytes b = new Bytes().u8(item, at - 1, values.length);
        return b.u8(values).toByteArray();
    }

    /** Writes the low `len` bytes of varTable[var], high first, into the item from byte `at` on. */
    static byte[] fromVar(int item, int at, int len, int var) {
        // 128 | len marks a copy from varTable, where set stores a plain count.
        return new Bytes().u8(item, at - 1, 128 | len, var).toByteArray();
    }
}
