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
    static final int NONE = 255;
    static Path out;
    static StringBuilder index = new StringBuilder();

    public static void main(String[] args) throws IOException {
        out = Paths.get(args[0]);
        Files.createDirectories(out);
        write("/sintab.bin", sineTable());
        write("/angle.bin", angleTable());
        image("/mys.png", 9, 5);
        image("/font.png", 4, 6);
        indexed("/font.bin", glyphs());
        menu2();
        menu1();
        write("/flen.txt", index.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- tables ----

    /** 64 little-endian values of sin(i * 2 pi / 256) * 65536, the quarter GameUtil mirrors. */
    static byte[] sineTable() {
        Bytes b = new Bytes();
        for (int i = 0; i < 64; i++) {
            b.u16((int) Math.round(Math.sin(i * 2 * Math.PI / 256) * 65536));
        }
        return b.toByteArray();
    }

    /** GameUtil.angle: 256 units a turn, 0 along +x and 64 along +y, as the sine table turns. */
    static byte[] angleTable() {
        byte[] t = new byte[516];
        for (int z = 0; z < 512; z += 64) {
            for (int r = 0; r < 64; r++) {
                double small = r + 0.5, large = 64;
                double x = (z & 64) != 0 ? large : small;
                double y = (z & 64) != 0 ? small : large;
                t[z + r] = (byte) angle((z & 256) != 0 ? -x : x, (z & 128) != 0 ? -y : y);
            }
        }
        for (int q = 0; q < 4; q++) {
            t[512 + q] = (byte) angle((q & 2) != 0 ? -1 : 1, (q & 1) != 0 ? -1 : 1);
        }
        return t;
    }

    static int angle(double x, double y) {
        return (int) Math.round(Math.atan2(y, x) * 128 / Math.PI) & 255;
    }

    // ---- images and fonts ----

    /** A blank placeholder: one flat colour of the size the data asks for. */
    static void image(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        ImageIO.write(img, "png", out.resolve(name.substring(1)).toFile());
    }

    /**
     * The glyph table of the font image: a glyph for each character, then [w][h][srcX][srcY]
     * [offX][offY] per glyph. The image is blank, so glyphs differ only in size: tall for capitals
     * and digits, short for small letters, a dot for punctuation.
     */
    static byte[] glyphs() {
        Bytes b = new Bytes();
        for (int c = 0; c < 256; c++) {
            if (c >= 'a' && c <= 'z') {
                b.u8(1);
            } else if (c >= '!' && c <= '/' || c == ':') {
                b.u8(2);
            } else if (c > ' ' && c < 127) {
                b.u8(0);
            } else {
                b.u8(NONE);
            }
        }
        b.u8(4, 6, 0, 0, 0, 6);
        b.u8(4, 4, 0, 0, 0, 4);
        b.u8(1, 1, 0, 0, 0, 1);
        return b.toByteArray();
    }

    // ---- menus ----

    /** Menu 2: the question asked at start-up, whether to play with sound. */
    static void menu2() throws IOException {
        Menu m = new Menu();
        int title = m.text("Sound");
        int question = m.text("Play with sound?");
        int onOff = m.text("On", "Off");
        m.text(0, "Welcome");
        Scene s = m.scene(1, m.ok, m.empty).list(1).var(0, 64 | 2, 1);
        s.root(m.screen(title, m.leaf(0, 30, 128, 9, m.label(question), 2),
                m.valueRow(56, m.text("Sound"), 0, onOff, 0, act(NONE, 0, 0, NONE))));
        m.defaultScene = 1;
        m.write("/menu02");
    }

    /** Menu 1: the front end. */
    static void menu1() throws IOException {
        Menu m = new Menu();
        m.text(0, "Play ball");
        m.text(43, "Locked");
        int title = m.text("MV Cricket");
        int mainRows = m.text("Play", "Help", "About", "Exit");
        m.scene(1, m.ok, m.empty).list(4).root(m.screen(title,
                m.row(36, mainRows, 0, act(2, NONE, 0, NONE)),
                m.row(48, mainRows, 1, act(3, NONE, 0, NONE)),
                m.row(60, mainRows, 2, act(27, NONE, 0, NONE)),
                m.row(72, mainRows, 3, act(NONE, 2, 0, NONE))));
        m.defaultScene = 1;

        m.scene(2, m.empty, m.back).root(m.screen(m.text("Play")));
        m.back(2, 1);

        int help = m.text("Bowl out the other side or outscore it. Up and down choose, left and right"
                + " change a value, fire or the left key takes it and the right key goes back.\\"
                + "Batting: pick a set of shots with left and right and one of its nine strokes, then"
                + " fire to meet the ball. The ball comes down the pitch, bounces and swings; miss"
                + " it on the stumps and you are bowled.\\"
                + "Bowling: pick the line with left and right and the delivery with up and down,"
                + " then fire to bowl. Each bowler may bowl only his share of the overs.\\"
                + "An innings ends when its overs are bowled, ten wickets fall or the target is passed.");
        m.scene(3, m.empty, m.back).vscroll(1, 100, 0, 0).root(m.screen(m.text("Help"),
                m.leaf(4, 14, 120, 100, m.item(8, 1, 120, 100, help, 0, 0, 0, 0), 0)));
        m.back(3, 1);

        m.scene(27, m.empty, m.back).root(m.screen(m.text("About"),
                m.leaf(0, 40, 128, 9, m.label(m.text("MV Cricket")), 2),
                m.leaf(0, 56, 128, 9, m.label(m.text("Version {200}.{201}.{202}")), 2)));
        m.back(27, 1);
        m.write("/menu01");
    }

    /** The four action bytes of a selectable entry: [scene][action][screen][match type], no extra bytes. */
    static byte[] act(int scene, int action, int screen, int type) {
        return new byte[] {(byte) scene, (byte) action, (byte) screen, (byte) type, 0};
    }

    // ---- writing ----

    static void write(String name, byte[] data) throws IOException {
        Files.write(out.resolve(name.substring(1)), data);
    }

    /** Writes a file read through ResourceLoader.loadResource and lists it in /flen.txt. */
    static void indexed(String name, byte[] data) throws IOException {
        write(name, data);
        index.append(name).append(' ').append(data.length).append("\r\n");
    }

    static class Bytes extends ByteArrayOutputStream {
        Bytes u8(int... values) {
            for (int v : values) {
                write(v);
            }
            return this;
        }

        Bytes u16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        Bytes add(byte[] data) {
            write(data, 0, data.length);
            return this;
        }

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
        int font, colour = 0, left, right, bottom = NONE, margins = 0x22, repeatLimit;
        Bytes vars = new Bytes();
        byte[] hscroll = {0};
        byte[] vscroll = {0};
        byte[] root;

        Scene list(int entries) {
            repeatLimit = entries;
            return this;
        }

        /** flags 64: bound to gameState[value]; flags & 63: how many values left and right cycle through. */
        Scene var(int var, int flags, int value) {
            vars.u8(var, flags, value, value >> 8, value >> 16, value >> 24);
            return this;
        }

        Scene vscroll(int max, int visible, int... offsets) {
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
            return cat(new Bytes().u8(font, colour, left, right, bottom, margins, repeatLimit, v.length).toByteArray(),
                    v, hscroll, vscroll, root);
        }
    }

    static class Menu {
        List<byte[]> items = new ArrayList<>();
        List<byte[]> scripts = new ArrayList<>();
        Map<Integer, Scene> scenes = new TreeMap<>();
        Map<Integer, Integer> backs = new TreeMap<>();
        Map<Integer, String[]> texts = new TreeMap<>();
        int defaultScene;
        // shared parts of every screen
        int empty = text("");
        int ok = text("OK");
        int back = text("Back");
        int background = box(128, 128, 0x1E5A1E, 0x1E5A1E);
        int bar = box(112, 10, 0x2E7D32, 0x2E7D32);
        int highlight = box(112, 10, 0xC0A030, 0xFFFFFF);
        int rowText = label(empty);
        int nameText = label(empty);
        int valueText = label(empty);
        int titleText = item(7, 1, 128, 9, empty, 0, 1, 0, 0);
        int titleScript = script(leaf(0, 0, 128, 9, titleText, 2));
        // script 0: a centred row, its text patched by the entry; script 1: a name and a value
        int rowScript = script(group(0, 0, 112, 10, bar, highlight, leaf(0, 1, 112, 9, rowText, 2)));
        int valueScript = script(group(0, 0, 112, 10, bar, highlight,
                leaf(3, 1, 50, 9, nameText, 0), leaf(56, 1, 54, 9, valueText, 0)));

        int item(int... bytes) {
            Bytes b = new Bytes().u8(bytes);
            items.add(b.toByteArray());
            return items.size() - 1;
        }

        int box(int w, int h, int fill, int border) {
            return item(5, 1, w, h, fill >> 16 & 255, fill >> 8 & 255, fill & 255,
                    border >> 16 & 255, border >> 8 & 255, border & 255, 0, 0, 0, 0, NONE);
        }

        int label(int text) {
            return item(7, 1, 120, 9, text, 0, 0, 0, 0);
        }

        /** One text whose rows are the given words; a row holds "{v}" to show varTable[v]. */
        int text(String... rows) {
            int id = 1;
            while (texts.containsKey(id) || id == 43 || id == 55) {
                id++;
            }
            texts.put(id, rows);
            return id;
        }

        void text(int id, String... rows) {
            texts.put(id, rows);
        }

        int script(byte[] node) {
            scripts.add(cat(new byte[] {0, 0}, node));
            return scripts.size() - 1;
        }

        Scene scene(int idx, int left, int right) {
            Scene s = new Scene();
            s.left = left;
            s.right = right;
            scenes.put(idx, s);
            return s;
        }

        void back(int scene, int to) {
            backs.put(scene, to);
        }

        /** The whole screen: the background, a centred title and the given nodes. */
        byte[] screen(int title, byte[]... nodes) {
            byte[][] children = new byte[nodes.length + 1][];
            children[0] = entry(0, 2, 128, 9, titleScript, patches(set(titleText, 4, title, 0)), null);
            System.arraycopy(nodes, 0, children, 1, nodes.length);
            return group(0, 0, 128, 128, background, NONE, children);
        }

        byte[] leaf(int x, int y, int w, int h, int item, int align) {
            return ResourceGenerator.leaf(x, y, w, h, item, align, 0);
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
            return cat(node(3 | (action != null ? 128 : 0), x, y, w, h), new byte[] {(byte) script}, patches,
                    action != null ? action : new byte[0]);
        }

        void write(String base) throws IOException {
            Bytes b = new Bytes();
            b.add(new byte[17]);
            b.u8(0);
            int count = 0;
            for (int k : scenes.keySet()) {
                count = Math.max(count, k + 1);
            }
            // every scene number below the highest has a record; the unused ones show an empty screen
            if (!scenes.containsKey(0)) {
                scene(0, empty, empty).root(group(0, 0, 128, 128, background, NONE));
            }
            int[] sceneAt = new int[count];
            for (Map.Entry<Integer, Scene> e : scenes.entrySet()) {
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
                b.u16(scenes.containsKey(i) ? sceneAt[i] : sceneAt[0]);
            }
            b.u16At(4, b.size());
            for (int at : scriptAt) {
                b.u16(at);
            }
            int sceneStart = b.size();
            b.u16At(6, sceneStart);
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
                b.u8(backs.getOrDefault(i, NONE));
            }
            b.u16At(12, b.size());
            b.u8(1);
            b.add("/font.png\0\0/font.bin\0".getBytes(StandardCharsets.ISO_8859_1));
            byte[] data = b.toByteArray();
            data[16] = (byte) defaultScene;
            indexed(base + ".bin", data);
            indexed(base + ".txb", texts());
        }

        /** [2] index offset - 2, [6..7] longest expanded text, then one u16 offset per text id. */
        byte[] texts() {
            int ids = ((TreeMap<Integer, String[]>) texts).lastKey() + 1;
            Bytes b = new Bytes();
            b.u8(0, 0, 6, 0, 0, 0, 0, 0);
            int at = 8 + 2 * ids;
            Bytes body = new Bytes();
            int longest = 0;
            for (int id = 0; id < ids; id++) {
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
                            r.u8('{', 1, Integer.parseInt(row.substring(i + 1, end)) + 1);
                            expanded += 11;
                            i = end;
                        } else {
                            r.u8(c);
                            expanded++;
                        }
                    }
                    longest = Math.max(longest, expanded);
                    body.u16(r.size()).add(r.toByteArray());
                }
            }
            byte[] data = cat(b.toByteArray(), body.toByteArray());
            data[6] = (byte) (longest + 1);
            data[7] = (byte) ((longest + 1) >> 8);
            return data;
        }
    }

    // ---- nodes ----

    static byte[] node(int flags, int x, int y, int w, int h) {
        return new Bytes().u8(flags).u16(x).u16(y).u16(w).u16(h).toByteArray();
    }

    /** A group: its item drawn at its rect, `alt` instead inside the selected entry, then the children. */
    static byte[] group(int x, int y, int w, int h, int item, int alt, byte[]... children) {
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

    /** A leaf: one item, aligned 0 left, 1 right, 2 centre, with a menu-specific placement tag. */
    static byte[] leaf(int x, int y, int w, int h, int item, int align, int tag) {
        return cat(node(2, x, y, w, h), new byte[] {(byte) item, (byte) (align | tag << 2)});
    }

    static byte[] patches(byte[]... list) {
        return cat(new byte[] {(byte) list.length}, cat(list));
    }

    /** Writes the literal values into the item from byte `at` on. */
    static byte[] set(int item, int at, int... values) {
        Bytes b = new Bytes().u8(item, at - 1, values.length);
        return b.u8(values).toByteArray();
    }

    /** Writes the low `len` bytes of varTable[var], high first, into the item from byte `at` on. */
    static byte[] fromVar(int item, int at, int len, int var) {
        return new Bytes().u8(item, at - 1, 128 | len, var).toByteArray();
    }
}
