import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {
    static Random random;
    private static int saveHeaderA = -1;
    private static int saveHeaderB = 0;
    public static int frameDelay;
    public static int menuIndex;
    private static StringBuffer pathBuffer;
    private static StringBuffer nameBuffer;
    static byte[] menuData;
    private static byte[] textData;
    private static int dataPos;
    static int headerPos;
    private static int animTableOffset;
    private static int sceneStart;
    private static int spriteTableOffset;
    private static int sceneOffset;
    private static int textIndexOffset;
    private static byte[] sceneBuffer;
    private static byte[] softKeyLabels = new byte[2];
    public static char[] charBuffer;
    public static Graphics currentGraphics;
    private static Image[][] spriteImages;
    private static byte[][] spriteFrames;
    private static byte[] spriteFrameSize;
    private static Image overlayImage;
    public static char[] lineBuffer;
    private static byte[][] scriptBuffers;
    private static int[] lineWidths;
    private static int lastSceneKey;
    public static int lineCount;
    static int firstLine;
    static int visibleLines;
    public static int[] gameState;
    public static int[] varTable;
    static byte[] flagTable;
    static int selectedEntry;
    static int entryCount;
    private static boolean inLoop;
    static int loopStart;
    static int pendingAction;
    public static int sceneIndex;
    static int[] scrollState = new int[10];
    private static int[] itemScratch = new int[8];
    private static byte[] saveBuffer;
    private static boolean extendedMode;
    static Image bannerImage;
    private static Graphics bannerGraphics;
    static int bannerDrawn;
    private static int[] pixelBuffer;
    // pairs of (base glyph, accent offset) for characters 192..252
    private static byte[] charMap = new byte[]{
            65, 24, 65, 30, 65, 18, 65, 12, 65, 6, 0, 0, 0, 0, -57, 0, 69, 24, 69, 30, 69, 18, 69, 6, 73, 24, 73, 30,
            73, 18, 73, 6, 0, 0, -47, 0, 79, 24, 79, 30, 79, 18, 79, 12, 79, 6, 0, 0, 0, 0, 85, 24, 85, 30, 85, 18, 85,
            6, 0, 0, 0, 0, -33, 0
    };
    static int nextMode;
    static boolean rowPicked;
    private static int[] slotOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private static int blinkCounter;
    private static int sliderX;
    private static int sliderPhase;
    private static int sliderDir;
    private static int[] lockBarRect = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] versionParts = new int[]{0, 0, 0};

    public MenuScreen() {
        random = new Random();
        pathBuffer = new StringBuffer(32);
        nameBuffer = new StringBuffer(32);
        bannerGraphics = (bannerImage = Image.createImage(128, 22)).getGraphics();
        gameState = new int[256];
        for (int i = 0; i < 256; i++) {
            gameState[i] = 0;
        }
        saveBuffer = new byte[4096];
        gameState[1] = 1;
        loadSaveData(0);
    }

    public static void loadResources(int menu, int mode, int arg) {
        try {
            switch (mode) {
                case 0: {
                    overlayImage = Image.createImage("/mys.png");
                    sceneIndex = -1;
                    menuIndex = menu;
                    lineBuffer = new char[128];
                    lineWidths = new int[150];
                    varTable = new int[256];
                    flagTable = new byte[256];
                    scriptBuffers = new byte[1][128];
                    extendedMode = false;
                    pathBuffer.setLength(0);
                    pathBuffer.insert(0, "/menu00.bin");
                    pathBuffer.setCharAt(5, (char) ('0' + menuIndex / 10));
                    pathBuffer.setCharAt(6, (char) ('0' + menuIndex % 10));
                    menuData = ResourceLoader.loadResource(pathBuffer.toString());
                    pathBuffer.setLength(0);
                    pathBuffer.insert(0, "/menu00.txb");
                    pathBuffer.setCharAt(5, (char) ('0' + menuIndex / 10));
                    pathBuffer.setCharAt(6, (char) ('0' + menuIndex % 10));
                    textData = ResourceLoader.loadResource(pathBuffer.toString());
                    textIndexOffset = (textData[2] & 255) + 2;
                    charBuffer = new char[textData[6] & 255 | (textData[7] & 255) << 8];
                    dataPos = menuData[12] & 255 | (menuData[13] & 255) << 8;
                    int spriteCount;
                    spriteImages = new Image[spriteCount = readDataByte()][];
                    spriteFrames = new byte[spriteCount][];
                    spriteFrameSize = new byte[spriteCount];
                    for (int i = 0; i < spriteCount; ++i) {
                        int imgW = -1, imgH = -1;
                        MenuScreen.readString(pathBuffer);
                        MenuScreen.readString(nameBuffer);
                        if (pathBuffer.length() > 0) {
                            if (nameBuffer.length() > 0) {
                                byte[] png = ResourceLoader.loadResource(pathBuffer.toString());
                                byte[] idx = ResourceLoader.loadResource(nameBuffer.toString());
                                int recSize = idx[4] & 255 | (idx[5] & 255) << 8;
                                int count = (idx.length - 8) / recSize;
                                spriteImages[i] = new Image[count];
                                for (int j = 0; j < count; ++j) {
                                    spriteImages[i][j] = GameUtil.extractImage(png, idx, png.length, j);
                                }
                                System.gc();
                            } else {
                                spriteImages[i] = new Image[1];
                                spriteImages[i][0] = Image.createImage(pathBuffer.toString());
                            }
                            imgW = spriteImages[i][0].getWidth();
                            imgH = spriteImages[i][0].getHeight();
                        }
                        MenuScreen.readString(pathBuffer);
                        if (pathBuffer.length() <= 0) continue;
                        spriteFrames[i] = ResourceLoader.loadResource(pathBuffer.toString());
                        byte[] buf = spriteFrames[i];
                        int len = buf.length;
                        int quarter = len / 4;
                        int sixth = len / 6;
                        int recordSize;
                        // a length divisible by both 4 and 6 is taken as 4-byte records only if every rectangle fits the image
                        if (quarter << 2 == len && sixth * 6 == len) {
                            boolean valid = true;
                            for (int k = 0; k < len / 4; ++k) {
                                int x = buf[k << 2] & 255;
                                int y = buf[(k << 2) + 1] & 255;
                                int w = buf[(k << 2) + 2] & 255;
                                int h = buf[(k << 2) + 3] & 255;
                                if (x > 0 && y > 0 && w + x <= imgW && h + y <= imgH) continue;
                                valid = false;
                                break;
                            }
                            recordSize = valid ? 4 : 6;
                        } else {
                            recordSize = (quarter << 2 == len || sixth * 6 != len) ? 4 : 6;
                        }
                        spriteFrameSize[i] = (byte) recordSize;
                    }
                    System.gc();
                    break;
                }
                case 1: {
                    sceneBuffer = new byte[(menuData[8] & 255 | (menuData[9] & 255) << 8) - (menuData[6] & 255 | (menuData[7] & 255) << 8)];
                    int s = MenuScreen.readMidletVersion(menuIndex, arg);
                    if (s <= 0) {
                        s = menuData[16] & 255;
                    }
                    setScene(s);
                    frameDelay = 10;
                    System.gc();
                }
            }
        }
        catch (Exception ex) {
            GameCanvas.errorCode = 14;
        }
        catch (OutOfMemoryError oomErr) {
            GameCanvas.errorCode = 15;
        }
        catch (Error err) {
            GameCanvas.errorCode = 16;
        }
    }

    public static void releaseResources() {
        if (menuData != null) {
            switch (menuIndex) {
                case 1: {
                    MenuScreen.showBanner(0, 0);
                    break;
                }
                case 2: {
                    MenuScreen.showBanner(1, 0);
                    break;
                }
                case 3: {
                    MenuScreen.showBanner(0, 0);
                }
            }
        }
        overlayImage = null;
        if (spriteImages != null) {
            for (int i = 0; i < spriteImages.length; ++i) {
                if (spriteImages[i] != null) {
                    for (int j = 0; j < spriteImages[i].length; ++j) {
                        spriteImages[i][j] = null;
                    }
                }
                spriteImages[i] = null;
                spriteFrames[i] = null;
            }
        }
        MenuScreen.spriteImages = null;
        spriteFrames = null;
        spriteFrameSize = null;
        menuData = null;
        textData = null;
        charBuffer = null;
        sceneBuffer = null;
        lineBuffer = null;
        lineWidths = null;
        varTable = null;
        flagTable = null;
        scriptBuffers = null;
        pixelBuffer = null;
        System.gc();
    }

    public static void renderFrame(Graphics g) {
        currentGraphics = g;
        if (frameDelay > 0) {
            --frameDelay;
            if (sceneOffset >= 0) {
                dataPos = sceneOffset;
                int font = readDataByte();
                int frame = readDataByte();
                readDataByte();
                readDataByte();
                int itemIndex = readDataByte();
                int margins = readDataByte();
                readDataByte();
                int off1 = readDataByte();
                dataPos += off1;
                int off2 = readDataByte();
                dataPos += off2;
                int off3 = readDataByte();
                dataPos += off3;
                copySceneData();
                runScript(0, 0, 0, 0);
                drawItemBox(font, frame, itemIndex, margins);
                if (overlayImage != null && scrollState[7] > 0) {
                    currentGraphics.setClip(0, 0, 128, 128);
                    currentGraphics.drawImage(overlayImage, 64, 128, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            Graphics gr = currentGraphics;
            switch (menuIndex) {
                case 1: {
                    switch (sceneIndex) {
                        case 4: {
                            if (varTable[0] < gameState[8] + 1) break;
                            int scrollY = lockBarRect[1] + (lockBarRect[3] >> 1);
                            int lh = MenuScreen.getLineHeight();
                            gr.setClip(0, 0, 128, 128);
                            gr.setGrayScale(0);
                            gr.fillRect(0, scrollY - (lh >> 1) - 4, 128, lh + 8);
                            gr.setGrayScale(255);
                            gr.fillRect(0, scrollY - (lh >> 1) - 2, 128, lh + 4);
                            gr.setColor(0, 0, 200);
                            gr.fillRect(0, scrollY - (lh >> 1), 128, lh);
                            int len = expandText(charBuffer, 0, 43, 0);
                            MenuScreen.drawText(64, scrollY - (lh >> 1) + 1, 1, charBuffer, 0, len, 0, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                }
            }
        }
    }

    public static void drawItemBox(int font, int frame, int itemIndex, int margins) {
        if (itemIndex != 255) {
            copySceneData();
            int off;
            int itemSize = MenuScreen.getItemHeight(off = sceneBuffer[itemIndex << 1] & 255 | (sceneBuffer[(itemIndex << 1) + 1] & 255) << 8);
            MenuScreen.drawItem(off, true, 0, 128 - itemSize, 128, itemSize, 0);
        }
        currentGraphics.setClip(0, 0, 128, 128);
        int len = MenuScreen.expandText(charBuffer, 0, softKeyLabels[0] & 255, 0);
        MenuScreen.drawText(margins & 0xF, 128 - (margins >> 4), font, charBuffer, 0, len, frame, Graphics.LEFT | Graphics.BOTTOM);
        len = MenuScreen.expandText(charBuffer, 0, softKeyLabels[1] & 255, 0);
        MenuScreen.drawText(128 - (margins & 0xF), 128 - (margins >> 4), font, charBuffer, 0, len, frame, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private static String readString(StringBuffer sb) {
        sb.setLength(0);
        char c;
        int i = 0;
        while ((c = (char) MenuScreen.readDataByte()) != '\u0000') {
            sb.insert(i++, c);
        }
        return sb.toString();
    }

    static int nextCodeByte() {
        int v = MenuScreen.menuData[MenuScreen.headerPos] & 255;
        ++MenuScreen.headerPos;
        return v;
    }

    private static int readDataByte() {
        int g = MenuScreen.menuData[dataPos] & 255;
        ++dataPos;
        return g;
    }

    private static int getSpriteWidth(int idx) {
        return spriteImages[idx][0].getWidth();
    }

    private static int getSpriteHeight(int idx) {
        return spriteImages[idx][0].getHeight();
    }

    private static void drawSpriteImage(int x, int y, int sprite, int frame, int anchor) {
        currentGraphics.drawImage(spriteImages[sprite][frame], x, y, Graphics.TOP | anchor);
    }

    // copies row "row" of text "textId" into text; "{" escapes insert a variable or a nested text
    public static int expandText(char[] text, int pos, int textId, int row) {
        int off;
        byte[] prog;
        if (textId >= 254) {
            prog = scriptBuffers[1 - (textId - 254)];
            off = 0;
        } else {
            prog = textData;
            off = textData[textIndexOffset + (textId << 1)] & 255 | (textData[textIndexOffset + (textId << 1) + 1] & 255) << 8;
        }
        int j = 0;
        int numRows = prog[off] & 255;
        ++off;
        for (int k = 0; k < numRows; ++k) {
            int textSize = prog[off] & 255 | (prog[off + 1] & 255) << 8;
            off += 2;
            if (k == row) {
                for (int l = 0; l < textSize; ++l, ++off) {
                    int len;
                    if (prog[off] == '{') {
                        int ref = prog[off + 2] - 1 & 255;
                        if (prog[off + 1] == 1) {
                            int v = MenuScreen.formatNumber(MenuScreen.varTable[ref], 10, 0);
                            for (int m = 0; m < v; ++m) {
                                text[pos++] = lineBuffer[m];
                            }
                            len = v;
                        } else {
                            len = MenuScreen.expandText(text, pos, 255, ref);
                            pos += len;
                        }
                        j += len;
                        off += 2;
                        l += 2;
                        continue;
                    }
                    text[pos++] = (char) (prog[off] & 255);
                    ++j;
                }
                text[pos] = 0;
                break;
            }
            off += textSize;
        }
        return j;
    }

    public static int measureText(int font, char[] text, int start, int len) {
        int spacing = menuData[spriteTableOffset + font * 6 + 3];
        byte[] buf = spriteFrames[menuData[spriteTableOffset + font * 6] & 255];
        int i = 0;
        while (len > 0) {
            int dx;
            if ((dx = text[start] & 255) >= 192 && dx <= 252) {
                dx = charMap[(dx - 192 & 31) << 1] & 255;
            }
            if ((buf[dx] & 255) != 255) {
                i += buf[(buf[dx] & 255) * 6 + 256] + spacing;
            } else {
                i += buf[buf[101] * 6 + 256] + spacing;
            }
            ++start;
            --len;
        }
        return i;
    }

    public static void drawText(int x, int y, int font, char[] text, int start, int len, int colorMask, int flags) {
        int dy = menuData[spriteTableOffset + font * 6 + 2] & 255;
        int sp = menuData[spriteTableOffset + font * 6 + 3];
        if ((menuData[spriteTableOffset + font * 6 + 5] & 255) == 255) colorMask = 0;
        Image spr = spriteImages[menuData[spriteTableOffset + font * 6] & 255][colorMask];
        byte[] frames;
        if (null == (frames = spriteFrames[menuData[spriteTableOffset + font * 6] & 255])) {
            return;
        }
        if ((flags & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int w = MenuScreen.measureText(font, text, start, len);
            if ((flags & Graphics.RIGHT) != 0) {
                x -= w;
            } else {
                x -= w >> 1;
            }
        }
        if ((flags & Graphics.BOTTOM) != 0) {
            y -= dy;
        }
        int flen = frames.length;
        int ty = y + dy;
        int tx = start;
        while (len > 0) {
            int dx;
            int ddy = 0;
            if ((dx = text[tx] & 255) >= 192 && dx <= 252) {
                int ix = (dx - 192 & 31) << 1;
                ddy = charMap[ix + 1];
                dx = charMap[ix] & 255;
            }
            if ((frames[dx] & 255) != 255) {
                int fi = (frames[dx] & 255) * 6 + 256;
                currentGraphics.setClip(x - frames[fi + 4], ty - frames[fi + 5], frames[fi], frames[fi + 1]);
                currentGraphics.drawImage(spr, x - frames[fi + 4] - (frames[fi + 2] & 255), ty - frames[fi + 5] - (frames[fi + 3] & 255), Graphics.TOP | Graphics.LEFT);
                if (ddy > 0) {
                    // accent glyph is stored at the end of the frame table
                    int accent = flen - ddy;
                    currentGraphics.setClip(x - frames[fi + 4] + (frames[fi] - frames[accent]) / 2, ty - frames[accent + 5], frames[accent], frames[accent + 1]);
                    currentGraphics.drawImage(spr, x - frames[fi + 4] + (frames[fi] - frames[accent]) / 2 - (frames[accent + 2] & 255), ty - frames[accent + 5] - (frames[accent + 3] & 255), Graphics.TOP | Graphics.LEFT);
                }
                x += frames[fi] + sp;
            } else {
                x += frames[(frames[101] & 255) * 6 + 256] + sp;
            }
            ++tx;
            --len;
        }
    }

    public static void wrapText(int font, char[] text, int start, int len, int maxWidth, int height) {
        MenuScreen.visibleLines = height / ((menuData[MenuScreen.spriteTableOffset + font * 6 + 1] & 255) + menuData[MenuScreen.spriteTableOffset + font * 6 + 4]);
        int lineStart = 0;
        int breakAt = -1;
        int nl = 0;
        boolean mustBreak = false;
        for (int i = 0; i < len; ++i) {
            char chr = (char) (text[i] & 255);
            if (i == len - 1 || chr == ' ' || chr == '\\') {
                int pw = MenuScreen.measureText(font, MenuScreen.lineBuffer, 0, i - lineStart);
                if (i == len - 1) {
                    if (pw >= maxWidth) {
                        mustBreak = true;
                    }
                } else if (pw < maxWidth) {
                    breakAt = i;
                } else {
                    mustBreak = true;
                }
            }
            if (chr == '\\') {
                mustBreak = true;
            }
            MenuScreen.lineBuffer[i - lineStart] = chr;
            if (mustBreak) {
                if (breakAt == -1) {
                    while (MenuScreen.measureText(font, MenuScreen.lineBuffer, 0, i - lineStart + 1) >= maxWidth) {
                        --i;
                    }
                    breakAt = i;
                    chr = (char) (text[i] & 255);
                }
                MenuScreen.lineWidths[nl] = breakAt - lineStart + 1;
                if (chr == '\\') {
                    // marks a forced line break
                    MenuScreen.lineWidths[nl] |= 65536;
                }
                lineStart = breakAt + 1;
                i = breakAt;
                ++nl;
                breakAt = -1;
                mustBreak = false;
            }
        }
        if (len - lineStart > 0) {
            MenuScreen.lineWidths[nl] = len - lineStart;
            ++nl;
        }
        lineCount = nl;
    }

    public static int getLineHeight() {
        return (menuData[spriteTableOffset + 6 + 1] & 255) + menuData[spriteTableOffset + 6 + 4];
    }

    public static void drawWrappedText(int firstLine, int x, int y, int font, char[] text, int start, int colorMask, int extra, int flags) {
        int lh = (menuData[spriteTableOffset + font * 6 + 1] & 255) + menuData[spriteTableOffset + font * 6 + 4];
        for (int i = 0; i < lineCount; ++i) {
            int len = MenuScreen.lineWidths[i];
            if ((len & 0x10000) != 0) {
                len = (len & 65535) - 1;
            }
            if (i >= firstLine && i < firstLine + MenuScreen.visibleLines) {
                MenuScreen.drawText(x, y, font, text, start, len, colorMask, flags);
                y += lh;
            }
            start += (MenuScreen.lineWidths[i] & 65535);
        }
    }

    public static int formatNumber(int i, int len, int width) {
        int st = 0;
        char[] buf = lineBuffer;
        if (i < 0) {
            buf[0] = '-';
            i = -i;
            st = 1;
        }
        int dec = 1;
        for (int j = len - 1; j > 0; --j) {
            dec *= 10;
        }
        for (int j = len; j > 0; --j) {
            int d = i / dec % 10;
            if (j == 1 || width != 0 || d != 0) {
                buf[st] = (char) (d + '0');
                width = 1;
                st++;
            }
            dec /= 10;
        }
        return st;
    }

    // draws a 9-slice style grid; the middle row and column repeat to fill the area
    private static void drawGrid(int node, int x, int y, int width, int height, int cols, int rows) {
        int[] colW = new int[]{0, 0, 0};
        int[] rowH = new int[]{0, 0, 0};
        int off = node + 2;
        int ic = off;
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                if (r == 0) {
                    colW[c] = MenuScreen.getItemWidth(ic);
                }
                if (c == 0) {
                    rowH[r] = MenuScreen.getItemHeight(ic);
                }
                ic += MenuScreen.getItemSize(ic);
            }
        }
        int i = off;
        int yp = y;
        for (int row = 0; row < rows; ++row) {
            int ny = 1;
            if (row == 1) {
                ny = (height - (rowH[0] + rowH[2])) / rowH[1] + 1;
            }
            int yi = i;
            while (ny > 0) {
                int xi = x;
                i = yi;
                for (int col = 0; col < cols; ++col) {
                    int nx = 1;
                    if (col == 1) {
                        nx = (width - (colW[0] + colW[2])) / colW[1] + 1;
                    }
                    while (nx > 0) {
                        MenuScreen.drawItem(i, false, xi, yp, colW[col], rowH[row], 0);
                        xi += colW[col];
                        --nx;
                    }
                    if (col == 1) {
                        xi = x + width - colW[2];
                    }
                    i += MenuScreen.getItemSize(i);
                }
                yp += rowH[row];
                --ny;
            }
            if (row != 1) continue;
            yp = y + height - rowH[2];
        }
    }

    private static int getItemWidth(int n) {
        int a = 0;
        switch (MenuScreen.sceneBuffer[n] & 255) {
            case 1: {
                int typ = MenuScreen.sceneBuffer[n + 2] & 255;
                int frm = MenuScreen.sceneBuffer[n + 3] & 255;
                a = spriteFrames[typ][spriteFrameSize[typ] * frm] & 255;
                break;
            }
            case 10:
            case 4: {
                ++n;
                for (int i = 0; i < 3; ++i) {
                    a += MenuScreen.getItemWidth(n);
                    n += MenuScreen.getItemSize(n);
                }
                break;
            }
            case 5: {
                a = MenuScreen.sceneBuffer[n + 2] & 255;
                break;
            }
            case 6: {
                a = MenuScreen.getSpriteWidth(MenuScreen.sceneBuffer[n + 2] & 255) * (MenuScreen.sceneBuffer[n + 3] & 255);
                break;
            }
            case 11: {
                a = MenuScreen.getItemWidth(++n);
                break;
            }
            case 7:
            case 8:
            case 12: {
                a = MenuScreen.sceneBuffer[n + 2] & 255;
                break;
            }
            case 3: {
                a = MenuScreen.getSpriteWidth(MenuScreen.sceneBuffer[n + 2] & 255);
            }
        }
        return a;
    }

    private static int getItemHeight(int n) {
        int a = 0;
        switch (MenuScreen.sceneBuffer[n] & 255) {
            case 1: {
                int typ = MenuScreen.sceneBuffer[n + 2] & 255;
                int frm = MenuScreen.sceneBuffer[n + 3] & 255;
                a = spriteFrames[typ][spriteFrameSize[typ] * frm + 1] & 255;
                break;
            }
            case 10: {
                a = MenuScreen.getItemHeight(n += 2);
                break;
            }
            case 4: {
                n += 2;
                for (int i = 0; i < 3; ++i) {
                    a += MenuScreen.getItemHeight(n);
                    for (int j = 0; j < 3; ++j) {
                        n += MenuScreen.getItemSize(n);
                    }
                }
                break;
            }
            case 5: {
                a = MenuScreen.sceneBuffer[n + 3] & 255;
                break;
            }
            case 6: {
                a = MenuScreen.getSpriteHeight(MenuScreen.sceneBuffer[n + 2] & 255);
                break;
            }
            case 11: {
                n += 2;
                for (int i = 0; i < 3; ++i) {
                    a += MenuScreen.getItemHeight(n);
                    n += MenuScreen.getItemSize(n);
                }
                break;
            }
            case 7:
            case 8:
            case 12: {
                a = MenuScreen.sceneBuffer[n + 3] & 255;
                break;
            }
            case 3: {
                a = MenuScreen.getSpriteHeight(MenuScreen.sceneBuffer[n + 2] & 255);
            }
        }
        return a;
    }

    private static void drawItem(int n, boolean sized, int x, int y, int width, int height, int align) {
        currentGraphics.setClip(x, y, width, height);
        int anchor;
        if (align == 1) {
            x += width;
            anchor = Graphics.RIGHT;
        } else if (align == 2) {
            x += width / 2;
            anchor = Graphics.HCENTER;
        } else {
            anchor = Graphics.LEFT;
        }
        switch (MenuScreen.sceneBuffer[n] & 255) {
            case 1: {
                if (MenuScreen.sceneBuffer[n + 1] == 0) break;
                int typ = MenuScreen.sceneBuffer[n + 2] & 255;
                int frm = MenuScreen.sceneBuffer[n + 3] & 255;
                int tfm = MenuScreen.sceneBuffer[n + 4] & 255;
                int left = x;
                byte[] frames = spriteFrames[typ];
                int fi = spriteFrameSize[typ] * frm;
                if (anchor == Graphics.HCENTER) {
                    left -= (frames[fi] & 255) / 2;
                }
                currentGraphics.setClip(left, y, frames[fi] & 255, frames[fi + 1] & 255);
                currentGraphics.drawImage(spriteImages[typ][tfm], left - (frames[fi + 2] & 255), y - (frames[fi + 3] & 255), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 3: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    MenuScreen.drawSpriteImage(x, y, MenuScreen.sceneBuffer[n + 2] & 255, MenuScreen.sceneBuffer[n + 3] & 255, anchor);
                }
                break;
            }
            case 4: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    MenuScreen.drawGrid(n, x, y, width, height, 3, 3);
                }
                break;
            }
            case 5: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    if (!sized) {
                        width = MenuScreen.sceneBuffer[n + 2] & 255;
                        height = MenuScreen.sceneBuffer[n + 3] & 255;
                    }
                    currentGraphics.setClip(0, 0, 128, 128);
                    if (MenuScreen.sceneBuffer[n + 13] < 0) {
                        currentGraphics.setColor(MenuScreen.sceneBuffer[n + 10] & 255, MenuScreen.sceneBuffer[n + 11] & 255, MenuScreen.sceneBuffer[n + 12] & 255);
                        currentGraphics.fillRect(x + 1, y + 1, width, height);
                    }
                    if (extendedMode && (MenuScreen.sceneBuffer[n + 14] & 255) != 255) {
                        for (int i = 0; i < width * height; ++i) {
                            pixelBuffer[i] = (MenuScreen.sceneBuffer[n + 14] & 255) << 24 | (MenuScreen.sceneBuffer[n + 4] & 255) << 16 | (MenuScreen.sceneBuffer[n + 5] & 255) << 8 | MenuScreen.sceneBuffer[n + 6] & 255;
                        }
                        currentGraphics.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
                        break;
                    }
                    currentGraphics.setColor(MenuScreen.sceneBuffer[n + 4] & 255, MenuScreen.sceneBuffer[n + 5] & 255, MenuScreen.sceneBuffer[n + 6] & 255);
                    currentGraphics.fillRect(x, y, width, height);
                    currentGraphics.setColor(MenuScreen.sceneBuffer[n + 7] & 255, MenuScreen.sceneBuffer[n + 8] & 255, MenuScreen.sceneBuffer[n + 9] & 255);
                    currentGraphics.drawRect(x, y, width - 1, height - 1);
                }
                break;
            }
            case 6: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    int val = (MenuScreen.sceneBuffer[n + 5] & 255) << 24 | (MenuScreen.sceneBuffer[n + 6] & 255) << 16 | (MenuScreen.sceneBuffer[n + 7] & 255) << 8 | MenuScreen.sceneBuffer[n + 8] & 255;
                    if (val < MenuScreen.sceneBuffer[n + 4]) {
                        width = val * width / MenuScreen.sceneBuffer[n + 4];
                    }
                    currentGraphics.setClip(x, y, width, height);
                    int len = MenuScreen.sceneBuffer[n + 3] & 255;
                    while (len > 0) {
                        MenuScreen.drawSpriteImage(x, y, MenuScreen.sceneBuffer[n + 2] & 255, MenuScreen.sceneBuffer[n + 9] & 255, anchor);
                        x += MenuScreen.getSpriteWidth(MenuScreen.sceneBuffer[n + 2] & 255);
                        --len;
                    }
                }
                break;
            }
            case 7: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    int row = MenuScreen.expandText(charBuffer, 0, MenuScreen.sceneBuffer[n + 4] & 255, MenuScreen.sceneBuffer[n + 5] & 255);
                    MenuScreen.drawText(x, y, MenuScreen.sceneBuffer[n + 6] & 255, charBuffer, 0, row, MenuScreen.sceneBuffer[n + 7] & 255, Graphics.TOP | anchor);
                }
                break;
            }
            case 8: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    int row = MenuScreen.expandText(charBuffer, 0, MenuScreen.sceneBuffer[n + 4] & 255, MenuScreen.sceneBuffer[n + 5] & 255);
                    // re-wrap only when the node or text changes
                    if (lastSceneKey != (n << 16 | ((MenuScreen.sceneBuffer[n + 4] & 255) << 8 | MenuScreen.sceneBuffer[n + 5] & 255))) {
                        lastSceneKey = n << 16 | ((MenuScreen.sceneBuffer[n + 4] & 255) << 8 | MenuScreen.sceneBuffer[n + 5] & 255);
                        MenuScreen.wrapText(MenuScreen.sceneBuffer[n + 6] & 255, charBuffer, 0, row, width, height);
                    }
                    MenuScreen.drawWrappedText(MenuScreen.firstLine, x, y, MenuScreen.sceneBuffer[n + 6] & 255, charBuffer, 0, MenuScreen.sceneBuffer[n + 7] & 255, 255, Graphics.TOP | anchor);
                }
                break;
            }
            case 10: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    MenuScreen.drawGrid(n, x, y, width, height, 3, 1);
                }
                break;
            }
            case 11: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    MenuScreen.drawGrid(n, x, y, width, height, 1, 3);
                }
                break;
            }
            case 12: {
                if (MenuScreen.sceneBuffer[n + 1] != 0) {
                    int v = (MenuScreen.sceneBuffer[n + 6] & 255) << 24 | (MenuScreen.sceneBuffer[n + 7] & 255) << 16 | (MenuScreen.sceneBuffer[n + 8] & 255) << 8 | MenuScreen.sceneBuffer[n + 9] & 255;
                    int row = MenuScreen.formatNumber(v, MenuScreen.sceneBuffer[n + 2], MenuScreen.sceneBuffer[n + 3]);
                    MenuScreen.drawText(x, y, MenuScreen.sceneBuffer[n + 4] & 255, lineBuffer, 0, row, MenuScreen.sceneBuffer[n + 5] & 255, Graphics.TOP | anchor);
                }
                break;
            }
        }
    }

    private static int getItemSize(int itemX) {
        int size = 0;
        switch (sceneBuffer[itemX] & 255) {
            case 1: {
                size = 5;
                break;
            }
            case 3: {
                size = 4;
                break;
            }
            case 4: {
                ++itemX;
                ++size;
                for (int i = 0; i < 9; ++i) {
                    size += getItemSize(itemX);
                }
                break;
            }
            case 5: {
                size = 15;
                break;
            }
            case 6: {
                size = 10;
                break;
            }
            case 7:
            case 8: {
                size = 9;
                break;
            }
            case 10:
            case 11: {
                ++itemX;
                ++size;
                for (int i = 0; i < 3; ++i) {
                    size += getItemSize(itemX);
                }
                break;
            }
            case 12: {
                size = 10;
                break;
            }
        }
        return size;
    }

    private static void copySceneData() {
        int len = MenuScreen.spriteTableOffset - MenuScreen.sceneStart;
        System.arraycopy(MenuScreen.menuData, MenuScreen.sceneStart, MenuScreen.sceneBuffer, 0, len);
    }

    private static void readLayerData(boolean apply) {
        int count = MenuScreen.readDataByte();
        for (int i = 0; i < count; ++i) {
            int item = MenuScreen.readDataByte();
            int off = MenuScreen.readDataByte() + 1 + (MenuScreen.sceneBuffer[item << 1] & 255 | (MenuScreen.sceneBuffer[(item << 1) + 1] & 255) << 8);
            int flags = MenuScreen.readDataByte();
            int var = 0;
            if ((flags & 192) != 0) {
                var = MenuScreen.readDataByte();
            }
            for (int lng = 0; lng < (flags & 7); ++lng) {
                int val;
                if ((flags & 64) != 0) {
                    val = 0;
                    if (scrollState[7] > 0 || lineCount > visibleLines) {
                        val = 1;
                    }
                } else {
                    val = (flags & 128) != 0 ? varTable[var] >> ((flags & 7) - 1 - lng << 3) & 255 : MenuScreen.readDataByte();
                }
                if (apply) {
                    sceneBuffer[off] = (byte) val;
                }
                ++off;
            }
        }
    }

    // walks one script node and its children, drawing the items it refers to
    private static int runScript(int entry, int scrolling, int x, int y) {
        int[] rect = itemScratch;
        int flags = MenuScreen.readDataByte();
        for (int i = 0; i < 4; ++i) {
            int v = (MenuScreen.menuData[dataPos] & 255) | (MenuScreen.menuData[dataPos + 1] & 255) << 8;
            MenuScreen.dataPos += 2;
            rect[i] = v;
        }
        if ((scrolling & 1) != 0) {
            scrolling = 0;
            rect[0] -= scrollState[1];
            rect[1] -= scrollState[6];
            if (scrollState[7] > 0 && (rect[1] < 0 || rect[1] >= scrollState[8])) scrolling = 2;
        }
        rect[0] += x;
        rect[1] += y;
        x = rect[0];
        y = rect[1];
        int imgIdx;
        int nChildren;
        int drawFlags;
        if ((flags & 0x3) < 2) {
            int altIdx = 255;
            imgIdx = 255;
            nChildren = MenuScreen.readDataByte();
            if ((flags & 128) != 0) {
                imgIdx = MenuScreen.readDataByte();
            }
            if ((flags & 64) != 0) {
                altIdx = MenuScreen.readDataByte();
            }
            if (inLoop && altIdx != 255) {
                imgIdx = altIdx;
            }
            if ((flags & 32) != 0) {
                MenuScreen.readDataByte();
                scrolling = 1;
            }
            if ((flags & 16) != 0) {
                x -= scrollState[1];
            }
            System.arraycopy(rect, 0, rect, 4, 4);
            drawFlags = 0;
        } else {
            if ((flags & 0x3) == 3) {
                int script = MenuScreen.readDataByte();
                copySceneData();
                readLayerData(true);
                boolean draw = true;
                if ((flags & 128) != 0) {
                    if (entryCount == 0 || selectedEntry == entry) {
                        inLoop = true;
                        loopStart = dataPos;
                    }
                    dataPos += 4;
                    int skip = MenuScreen.readDataByte();
                    dataPos += skip;
                    if (entryCount > 0 && entry >= entryCount) draw = false;
                    ++entry;
                }
                int saved = dataPos;
                dataPos = MenuScreen.menuData[animTableOffset + (script << 1)] & 255 | (MenuScreen.menuData[animTableOffset + (script << 1) + 1] & 255) << 8;
                MenuScreen.readDataByte();
                readLayerData(inLoop);
                if (draw) {
                    runScript(entry, scrolling, x, y);
                }
                inLoop = false;
                copySceneData();
                dataPos = saved;
                return entry;
            }
            imgIdx = MenuScreen.readDataByte();
            drawFlags = MenuScreen.readDataByte();
            nChildren = 0;
        }
        if (imgIdx != 255 && (scrolling & 2) == 0) {
            int item = MenuScreen.sceneBuffer[imgIdx << 1] & 255 | (MenuScreen.sceneBuffer[(imgIdx << 1) + 1] & 255) << 8;
            int tag = drawFlags >> 2;
            switch (menuIndex) {
                case 1: {
                    switch (tag) {
                        case 13: {
                            if (sliderPhase < 3) {
                                int step = (64 - rect[3] - 10 << 16) / 6;
                                if (sliderPhase == 0) {
                                    sliderX = 64 - rect[3] << 16;
                                    sliderPhase = 1;
                                    softKeyLabels[0] = 2;
                                }
                                if (--blinkCounter < 0) {
                                    blinkCounter = 6;
                                    varTable[10]++;
                                    if (varTable[10] == 2) {
                                        varTable[10] = 0;
                                    }
                                }
                                switch (sliderPhase) {
                                    case 1: {
                                        if (((sliderX -= step) >> 16) + rect[3] + 10 <= 0) {
                                            sliderX = -(rect[3] + 10) << 16;
                                            int d = ((64 - rect[3] << 16) - sliderX) / step / 6;
                                            if ((GameUtil.nextRandom() & 255) > 128) {
                                                sliderDir = 0;
                                            } else {
                                                sliderDir = 1;
                                            }
                                            varTable[10] = sliderDir - d;
                                            while (varTable[10] < 0) {
                                                varTable[10] += 2;
                                            }
                                            sliderPhase = 2;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if ((sliderX += step) >> 16 >= 64 - rect[3]) {
                                            sliderPhase = 3;
                                            sliderX = 64 - rect[3] << 16;
                                            varTable[10] = sliderDir;
                                            gameState[5] = sliderDir;
                                            if (gameState[6] == 0 && gameState[5] == 0 || gameState[6] == 1 && gameState[5] == 1) {
                                                MenuScreen.setScene(12);
                                                break;
                                            }
                                            MenuScreen.setScene(13);
                                        }
                                        break;
                                    }
                                }
                                frameDelay = 1;
                            }
                            rect[1] = sliderX >> 16;
                            break;
                        }
                        case 17: {
                            for (int k = 0; k < 8; ++k) {
                                lockBarRect[k] = rect[k];
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (tag) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            int k = tag + varTable[0] * 9 - 1;
                            GameCanvas.needsRedraw = 1;
                            int[] a;
                            if (GameCanvas.playerData[GameCanvas.batsmen[GameCanvas.onStrike]][0] == 1) {
                                a = GameCanvas.projectPoint((GameCanvas.shotData[k << 1] << 8) / 100, (GameCanvas.shotData[(k << 1) + 1] << 8) / 100, 0);
                            } else {
                                a = GameCanvas.projectPoint(-(GameCanvas.shotData[k << 1] << 8) / 100, (GameCanvas.shotData[(k << 1) + 1] << 8) / 100, 0);
                            }
                            rect[0] = a[0] - 1;
                            rect[1] = a[1] - 1;
                            break;
                        }
                        case 10: {
                            int[] a = GameCanvas.projectPoint(GameCanvas.aimTable[GameCanvas.aimIndex], -8960, 0);
                            rect[0] = a[0] - 1;
                            rect[1] = a[1] - 1;
                            break;
                        }
                        case 11: {
                            int[] a = GameCanvas.projectPoint(-143, 4352, 0);
                            rect[0] = a[0] - 1;
                            rect[1] = a[1] - 1;
                            break;
                        }
                        case 12: {
                            rect[1] = 24;
                            break;
                        }
                    }
                    break;
                }
            }
            MenuScreen.drawItem(item, drawFlags != 2, rect[0], rect[1], rect[2], rect[3], drawFlags & 3);
        }
        for (int i = 0; i < nChildren; ++i) {
            entry = runScript(entry, scrolling, x, y);
        }
        return entry;
    }

    static void setLoopState(boolean load) {
        if (sceneOffset >= 0) {
            int saved = dataPos;
            dataPos = sceneOffset + 7;
            int cnt = MenuScreen.readDataByte() / 6;
            int i = 0;
            while (i < cnt) {
                int var = MenuScreen.readDataByte();
                int flags = MenuScreen.readDataByte();
                MenuScreen.flagTable[var] = (byte) flags;
                int v = (MenuScreen.menuData[dataPos] & 255) | (MenuScreen.menuData[dataPos + 1] & 255) << 8 | (MenuScreen.menuData[dataPos + 2] & 255) << 16 | (MenuScreen.menuData[dataPos + 3] & 255) << 24;
                MenuScreen.dataPos += 4;
                if ((flags & 64) != 0) {
                    if (load) {
                        MenuScreen.gameState[v] = MenuScreen.varTable[var];
                    } else {
                        MenuScreen.varTable[var] = MenuScreen.gameState[v];
                    }
                } else if (!load) {
                    MenuScreen.varTable[var] = v;
                }
                ++i;
            }
            dataPos = saved;
        }
    }

    public static void setSoftKeyLabels(int left, int right) {
        softKeyLabels[0] = (byte) left;
        softKeyLabels[1] = (byte) right;
    }

    public static void setScene(int scene) {
        if (sceneIndex >= 0) {
            int[] leftOut = {0, 0};
            leaveScene:
            switch (menuIndex) {
                case 1: {
                    switch (sceneIndex) {
                        case 4: {
                            GameCanvas.setPlayers(GameCanvas.teamIds[0], GameCanvas.teamIds[0]);
                            break leaveScene;
                        }
                        case 5:
                        case 6: {
                            break;
                        }
                        case 7: {
                            GameCanvas.stage = 0;
                            break;
                        }
                        case 10: {
                            gameState[6] = selectedEntry;
                            break leaveScene;
                        }
                        case 12: {
                            if (GameCanvas.stage >= 4) {
                                GameCanvas.applyStage(1 - selectedEntry);
                            }
                            break leaveScene;
                        }
                        case 16: {
                            GameCanvas.currentPlayer = GameCanvas.bowlerChoices[selectedEntry];
                            if (GameCanvas.matchType == 4 && GameCanvas.playerBatsFirst == 0) {
                                break leaveScene;
                            }
                            GameCanvas.deliverySlot = 0;
                            GameCanvas.deliveryType = GameCanvas.playerStats[GameCanvas.currentPlayer][3 + GameCanvas.deliverySlot];
                            break leaveScene;
                        }
                        default: {
                            break leaveScene;
                        }
                    }
                    GameCanvas.teamIds[0] = varTable[0];
                    if (sceneIndex != 5) {
                        GameCanvas.teamIds[1] = varTable[1];
                    }
                    if (sceneIndex == 7) {
                        GameCanvas.overs = 20;
                    } else {
                        if (sceneIndex == 5) {
                            GameCanvas.stage = varTable[1];
                        } else {
                            GameCanvas.stage = varTable[2];
                        }
                        GameCanvas.overs = GameCanvas.scoreTable[GameCanvas.stage][1];
                    }
                    GameCanvas.setPlayers(GameCanvas.teamIds[0], GameCanvas.teamIds[0]);
                    for (int i = 0; i < 14; ++i) {
                        GameCanvas.oversBowled[i] = 0;
                    }
                    GameCanvas.currentPlayer = -1;
                    if (sceneIndex == 5) {
                        leftOut[0] = 0;
                        leftOut[1] = 1;
                        for (int i = 0; i < 2; ++i) {
                            while (leftOut[i] < 2 || leftOut[i] > 9 || leftOut[i] == GameCanvas.teamIds[0] || i == 1 && leftOut[1] == leftOut[0]) {
                                leftOut[i] = GameUtil.nextRandom() & 15;
                            }
                        }
                        for (int i = 0; i < 8; ++i) {
                            slotOrder[i] = -1;
                        }
                        for (int i = 0; i < 8; ++i) {
                            int team = 10;
                            while (team > 9 || team == leftOut[0] || team == leftOut[1]) {
                                team = GameUtil.nextRandom() & 15;
                                for (int j = 0; j < i; ++j) {
                                    if (slotOrder[j] == team) {
                                        team = 10;
                                    }
                                }
                            }
                            slotOrder[i] = team;
                        }
                    }
                    GameCanvas.setupMatch();
                    GameCanvas.reset();
                    break;
                }
            }
        }
        firstLine = 0;
        visibleLines = 0;
        selectedEntry = 0;
        inLoop = false;
        loopStart = -1;
        lastSceneKey = -1;
        sceneIndex = scene;
        frameDelay = 1;
        animTableOffset = menuData[4] & 255 | (menuData[5] & 255) << 8;
        sceneStart = menuData[6] & 255 | (menuData[7] & 255) << 8;
        spriteTableOffset = menuData[8] & 255 | (menuData[9] & 255) << 8;
        headerPos = menuData[2] & 255 | (menuData[3] & 255) << 8;
        if (MenuScreen.sceneIndex < (menuData[headerPos] & 255)) {
            ++headerPos;
            int v = menuData[headerPos + (MenuScreen.sceneIndex << 1)] & 255 | (menuData[headerPos + (MenuScreen.sceneIndex << 1) + 1] & 255) << 8;
            sceneOffset = v;
            headerPos = v + 6;
            entryCount = MenuScreen.nextCodeByte();
            int len = MenuScreen.nextCodeByte();
            headerPos += len;
            setSoftKeyLabels(menuData[sceneOffset + 2], menuData[sceneOffset + 3]);
            int s = 0;
            int j = 0;
            while (s < 2) {
                scrollState[j] = 0;
                scrollState[j + 1] = 0;
                scrollState[j + 2] = -1;
                if ((len = MenuScreen.nextCodeByte()) > 0) {
                    scrollState[j + 2] = MenuScreen.nextCodeByte();
                    scrollState[j + 3] = menuData[headerPos] & 255 | (menuData[headerPos + 1] & 255) << 8;
                    headerPos += 2;
                    scrollState[j + 4] = headerPos;
                    headerPos += len - 3;
                }
                ++s;
                j += 5;
            }
        } else {
            sceneOffset = -1;
        }
        for (int j = 0; j < 256; ++j) {
            varTable[j] = 0;
            flagTable[j] = 0;
        }
        enterScene:
        switch (menuIndex) {
            case 1: {
                switch (sceneIndex) {
                    case 5: {
                        break;
                    }
                    case 6:
                    case 7: {
                        gameState[3] = 1;
                        varTable[4] = gameState[3];
                        break;
                    }
                    case 8: {
                        int[][] select = new int[][]{{1, 5}, {7, 2}, {3, 4}, {1, 0}, {2, 3}, {3, 4}, {7, 0}, {2, 6}, {3, 4}, {1, 0}};
                        int team = GameCanvas.teamIds[0];
                        int choice = GameUtil.nextRandom() & 1;
                        varTable[3] = select[team][choice];
                        GameCanvas.conditions = select[team][choice];
                        break enterScene;
                    }
                    case 9: {
                        for (int i = 0; i < 14; ++i) {
                            GameCanvas.lineups[0][i] = i;
                            GameCanvas.lineups[1][i] = i;
                            if (i % 2 == 0) {
                                varTable[43 + i] = 9280126;
                            } else {
                                varTable[43 + i] = 7897708;
                            }
                        }
                        for (int i = 11; i < 14; ++i) {
                            varTable[43 + i] = 3363914;
                        }
                        initPlayerTables();
                        rowPicked = false;
                        break enterScene;
                    }
                    case 10: {
                        sliderPhase = 0;
                        break enterScene;
                    }
                    case 12: {
                        varTable[10] = gameState[5];
                        break enterScene;
                    }
                    case 13: {
                        GameCanvas.playerBatsFirst = varTable[0] = GameUtil.nextRandom() & 1;
                        varTable[20] = GameCanvas.playerBatsFirst;
                        varTable[10] = gameState[5];
                        if (GameCanvas.stage >= 4) {
                            GameCanvas.applyStage(GameCanvas.playerBatsFirst);
                        }
                        break enterScene;
                    }
                    case 14: {
                        gameState[2] = GameCanvas.teamIds[0];
                        int total = 0;
                        for (int i = 0; i < 11; ++i) {
                            varTable[i] = GameCanvas.teamIds[0] * 14 + GameCanvas.lineups[0][i];
                            varTable[11 + i] = GameCanvas.batsmanRuns[0][i];
                            total += GameCanvas.batsmanRuns[0][i];
                            if (GameCanvas.dismissals[0][i] == 0) {
                                varTable[120 + i] = 0;
                                if (GameCanvas.findSlot(0, 0) != i && GameCanvas.findSlot(1, 0) != i) {
                                    varTable[100 + i] = 10226957;
                                } else {
                                    varTable[100 + i] = 3188487;
                                }
                            } else {
                                varTable[120 + i] = GameCanvas.dismissals[0][i];
                                varTable[100 + i] = 5329233;
                            }
                        }
                        varTable[24] = total;
                        varTable[23] = GameCanvas.overs - GameCanvas.over + 1;
                        break enterScene;
                    }
                    case 15: {
                        gameState[3] = GameCanvas.teamIds[1];
                        int total = 0;
                        for (int i = 0; i < 11; ++i) {
                            varTable[i] = GameCanvas.teamIds[1] * 14 + GameCanvas.lineups[1][i];
                            varTable[11 + i] = GameCanvas.batsmanRuns[1][i];
                            total += GameCanvas.batsmanRuns[1][i];
                            if (GameCanvas.dismissals[1][i] == 0) {
                                varTable[120 + i] = 0;
                                if (GameCanvas.findSlot(0, 1) != i && GameCanvas.findSlot(1, 1) != i) {
                                    varTable[100 + i] = 10226957;
                                } else {
                                    varTable[100 + i] = 3188487;
                                }
                            } else {
                                varTable[120 + i] = GameCanvas.dismissals[1][i];
                                varTable[100 + i] = 5329233;
                            }
                        }
                        varTable[24] = total;
                        varTable[23] = GameCanvas.overs - GameCanvas.over + 1;
                        break enterScene;
                    }
                    case 16: {
                        for (int i = 0; i < GameCanvas.bowlerChoices.length; ++i) {
                            GameCanvas.bowlerChoices[i] = -1;
                        }
                        int count = 0;
                        int squad;
                        if (GameCanvas.matchType != 2 && GameCanvas.matchType != 1 && GameCanvas.matchType != 3 && GameCanvas.matchType != 0) {
                            squad = GameCanvas.lineups[0].length;
                        } else {
                            squad = 11;
                        }
                        for (int i = 0; i < squad; ++i) {
                            int p = GameCanvas.lineups[1 - GameCanvas.battingSide][i];
                            if ((GameCanvas.playerStats[p][3] != 15 || GameCanvas.playerStats[p][4] != 15 || GameCanvas.playerStats[p][5] != 15 || GameCanvas.playerStats[p][6] != 15) && p != GameCanvas.currentPlayer && GameCanvas.isAvailable(p) && count < GameCanvas.bowlerChoices.length) {
                                GameCanvas.bowlerChoices[count] = p;
                                ++count;
                            }
                        }
                        if (count == 0) {
                            int fieldLen = GameCanvas.oversBowled.length;
                            for (int i = 0; i < fieldLen; ++i) {
                                GameCanvas.oversBowled[i] = 0;
                            }
                            for (int i = 0; i < squad; ++i) {
                                int p = GameCanvas.lineups[1 - GameCanvas.battingSide][i];
                                if ((GameCanvas.playerStats[p][3] != 15 || GameCanvas.playerStats[p][4] != 15 || GameCanvas.playerStats[p][5] != 15 || GameCanvas.playerStats[p][6] != 15) && p != GameCanvas.currentPlayer && GameCanvas.isAvailable(p) && count < GameCanvas.bowlerChoices.length) {
                                    GameCanvas.bowlerChoices[count] = p;
                                    ++count;
                                }
                            }
                        }
                        int shown = 0;
                        int benchLen = GameCanvas.bowlerChoices.length;
                        for (int j = 0; j < benchLen; ++j) {
                            if (GameCanvas.bowlerChoices[j] != -1) {
                                varTable[j] = GameCanvas.teamIds[0] * 14 + GameCanvas.bowlerChoices[j];
                                varTable[10 + j] = GameCanvas.playerStats[GameCanvas.bowlerChoices[j]][0];
                                varTable[20 + j] = GameCanvas.playerStats[GameCanvas.bowlerChoices[j]][1];
                                varTable[30 + j] = GameCanvas.playerStats[GameCanvas.bowlerChoices[j]][2];
                                ++shown;
                            }
                        }
                        entryCount = shown;
                        break enterScene;
                    }
                    case 17: {
                        if (GameCanvas.extended) {
                            if (!GameCanvas.roundDone) {
                                for (int i = 0; i < GameCanvas.slotCount; ++i) {
                                    if (slotOrder[i] == GameCanvas.teamIds[1]) {
                                        slotOrder[i] = -1;
                                    }
                                }
                                // pair up the remaining teams and knock one of each pair out at random
                                int first = -1;
                                for (int j = 0; j < GameCanvas.slotCount; ++j) {
                                    if (slotOrder[j] != GameCanvas.teamIds[0] && slotOrder[j] != -1) {
                                        if (first == -1) {
                                            first = j;
                                        } else {
                                            int second = j;
                                            if ((GameUtil.nextRandom() & 1) == 0) {
                                                slotOrder[first] = -1;
                                            } else {
                                                slotOrder[second] = -1;
                                            }
                                            first = -1;
                                        }
                                    }
                                }
                                int[] tmp = new int[GameCanvas.slotCount];
                                for (int i = 0; i < GameCanvas.slotCount; ++i) {
                                    tmp[i] = slotOrder[i];
                                }
                                int kept = 0;
                                for (int i = 0; i < GameCanvas.slotCount; ++i) {
                                    if (tmp[i] != -1) {
                                        slotOrder[kept] = tmp[i];
                                        ++kept;
                                    }
                                }
                                System.gc();
                                for (int i = GameCanvas.slotCount / 2; i < GameCanvas.slotCount; ++i) {
                                    slotOrder[i] = -1;
                                }
                                GameCanvas.slotCount /= 2;
                                GameCanvas.rounds++;
                            }
                            varTable[20] = 0;
                        } else {
                            varTable[20] = 1;
                        }
                        for (int i = 0; i < GameCanvas.slotCount; ++i) {
                            varTable[i] = slotOrder[i];
                            varTable[8 + i] = slotOrder[i];
                            if (slotOrder[i] == GameCanvas.teamIds[0]) {
                                if (i % 2 == 0) {
                                    GameCanvas.teamIds[1] = slotOrder[i + 1];
                                } else {
                                    GameCanvas.teamIds[1] = slotOrder[i - 1];
                                }
                            }
                        }
                        gameState[3] = GameCanvas.teamIds[1];
                        if (GameCanvas.slotCount < 8) {
                            entryCount = GameCanvas.slotCount >> 1;
                        }
                        storeSaveData(1);
                        break enterScene;
                    }
                    case 18: {
                        if (gameState[8] + 1 < 9 && gameState[8] == GameCanvas.qualifyLevel) {
                            gameState[8]++;
                        }
                        storeSaveData(0);
                        break enterScene;
                    }
                    case 19: {
                        storeSaveData(0);
                        break enterScene;
                    }
                    case 20:
                    case 21:
                    case 22: {
                        varTable[0] = GameCanvas.teamIds[0];
                        varTable[1] = GameCanvas.teamRuns[0];
                        varTable[2] = GameCanvas.teamIds[1];
                        varTable[3] = GameCanvas.teamRuns[1];
                        storeSaveData(GameCanvas.matchType);
                        break enterScene;
                    }
                    case 27: {
                        varTable[200] = versionParts[0];
                        varTable[201] = versionParts[1];
                        varTable[202] = versionParts[2];
                        break enterScene;
                    }
                    default: {
                        break enterScene;
                    }
                }
                gameState[2] = 0;
                varTable[3] = gameState[2];
                break;
            }
            case 3: {
                switch (sceneIndex) {
                    case 4: {
                        int r = random.nextInt() & 0xffff;
                        int ptr = textData[textIndexOffset + 110] & 255 | (textData[textIndexOffset + 110 + 1] & 255) << 8;
                        varTable[0] = r % (textData[ptr] & 255);
                        break;
                    }
                }
                break;
            }
        }
        MenuScreen.setLoopState(false);
    }

    static void updateScroll(int keys, int mask, int slot) {
        if (scrollState[slot + 2] > 0) {
            if ((keys & mask) != 0) {
                scrollState[slot] = scrollState[slot] - 1;
                if (scrollState[slot] < 0) {
                    scrollState[slot] = 0;
                }
            }
            if ((keys & mask + mask) != 0) {
                scrollState[slot] = scrollState[slot] + 1;
                if (scrollState[slot] > scrollState[slot + 2]) {
                    scrollState[slot] = scrollState[slot + 2];
                }
            }
            scrollState[slot + 1] = MenuScreen.menuData[scrollState[slot + 4] + (scrollState[slot] << 1)] & 255 | (MenuScreen.menuData[scrollState[slot + 4] + (scrollState[slot] << 1) + 1] & 255) << 8;
        }
    }

    private static int readInt(byte[] arr, int off) {
        return (arr[off] & 255) << 24 | (arr[off + 1] & 255) << 16 | (arr[off + 2] & 255) << 8 | arr[off + 3] & 255;
    }

    private static int writeInt(byte[] arr, int off, int v) {
        arr[off] = (byte) (v >> 24);
        arr[off + 1] = (byte) (v >> 16);
        arr[off + 2] = (byte) (v >> 8);
        arr[off + 3] = (byte) v;
        return off + 4;
    }

    static int loadSaveData(int off) {
        boolean err = false;
        try {
            byte[] buf;
            saveHeaderA = (buf = ResourceLoader.loadRecord("mvmenu_mvcricket2008"))[0];
            saveHeaderB = buf[1];
            int offset = 2;
            for (int i = 0; i < 256; ++i) {
                gameState[i] = (buf[offset] & 255) << 24 | (buf[offset + 1] & 255) << 16 | (buf[offset + 2] & 255) << 8 | buf[offset + 3] & 255;
                offset += 4;
            }
            // each save slot takes 768 bytes after the 1024-byte shared block
            offset = 1024 + 768 * off;
            if ((buf[offset] & 255) == 1) {
                GameCanvas.matchInProgress = true;
            } else {
                GameCanvas.matchInProgress = false;
            }
            offset++;
            GameCanvas.playerBatsFirst = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.settings = MenuScreen.readInt(buf, offset);
            offset += 4;
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < GameCanvas.dismissals[i].length; ++j) {
                    GameCanvas.dismissals[i][j] = MenuScreen.readInt(buf, offset);
                    offset += 4;
                }
            }
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < GameCanvas.lineups[i].length; ++j) {
                    GameCanvas.lineups[i][j] = MenuScreen.readInt(buf, offset);
                    offset += 4;
                }
            }
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < GameCanvas.batsmanRuns[i].length; ++j) {
                    GameCanvas.batsmanRuns[i][j] = MenuScreen.readInt(buf, offset);
                    offset += 4;
                }
            }
            for (int i = 0; i < 2; ++i) {
                GameCanvas.batsmen[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            GameCanvas.onStrike = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.currentPlayer = MenuScreen.readInt(buf, offset);
            offset += 4;
            for (int i = 0; i < GameCanvas.oversBowled.length; ++i) {
                GameCanvas.oversBowled[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            GameCanvas.ballsLeft = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.over = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.overs = MenuScreen.readInt(buf, offset);
            offset += 4;
            for (int i = 0; i < 2; ++i) {
                GameCanvas.teamIds[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            for (int i = 0; i < 2; ++i) {
                GameCanvas.teamRuns[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            GameCanvas.battingSide = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.pickedSave = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.conditions = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.qualifyLevel = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.slotCount = MenuScreen.readInt(buf, offset);
            offset += 4;
            GameCanvas.rounds = MenuScreen.readInt(buf, offset);
            offset += 4;
            if ((buf[offset] & 255) == 1) {
                GameCanvas.extended = true;
            } else {
                GameCanvas.extended = false;
            }
            offset++;
            for (int i = 0; i < MenuScreen.slotOrder.length; ++i) {
                MenuScreen.slotOrder[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            if ((buf[offset] & 255) == 1) {
                GameCanvas.inTournament = true;
            } else {
                GameCanvas.inTournament = false;
            }
            offset++;
            for (int i = 0; i < 2; ++i) {
                GameCanvas.scoreSave[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            for (int i = 0; i < GameCanvas.gameStateTable.length; ++i) {
                GameCanvas.gameStateTable[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            for (int i = 0; i < GameCanvas.statsTable.length; ++i) {
                GameCanvas.statsTable[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 2; ++j) {
                    GameCanvas.matchPairs[i][j] = MenuScreen.readInt(buf, offset);
                    offset += 4;
                }
            }
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 2; ++j) {
                    GameCanvas.teamPairs[i][j] = MenuScreen.readInt(buf, offset);
                    offset += 4;
                }
            }
            GameCanvas.trailerSave = MenuScreen.readInt(buf, offset);
            offset += 4;
            for (int i = 0; i < 2; ++i) {
                GameCanvas.teamWickets[i] = MenuScreen.readInt(buf, offset);
                offset += 4;
            }
            System.arraycopy(buf, 0, saveBuffer, 0, 4096);
        }
        catch (Exception ex) {
            err = true;
        }
        System.gc();
        return err ? 1 : 0;
    }

    public static int storeSaveData(int off) {
        if (off >= 4) {
            return 0;
        }
        boolean err = false;
        System.gc();
        byte[] buf = new byte[4098];
        System.arraycopy(saveBuffer, 0, buf, 0, 4096);
        buf[0] = (byte) saveHeaderA;
        buf[1] = (byte) saveHeaderB;
        int offset = 2;
        for (int i = 0; i < 256; ++i) {
            buf[offset] = (byte) (gameState[i] >> 24);
            buf[offset + 1] = (byte) (gameState[i] >> 16);
            buf[offset + 2] = (byte) (gameState[i] >> 8);
            buf[offset + 3] = (byte) gameState[i];
            offset += 4;
        }
        offset = 1024 + 768 * off;
        if (GameCanvas.matchInProgress) {
            buf[offset] = 1;
        } else {
            buf[offset] = 0;
        }
        offset++;
        offset = MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, offset, GameCanvas.playerBatsFirst), GameCanvas.settings);
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < GameCanvas.dismissals[i].length; ++j) {
                offset = MenuScreen.writeInt(buf, offset, GameCanvas.dismissals[i][j]);
            }
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < GameCanvas.lineups[i].length; ++j) {
                offset = MenuScreen.writeInt(buf, offset, GameCanvas.lineups[i][j]);
            }
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < GameCanvas.batsmanRuns[i].length; ++j) {
                offset = MenuScreen.writeInt(buf, offset, GameCanvas.batsmanRuns[i][j]);
            }
        }
        for (int i = 0; i < 2; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.batsmen[i]);
        }
        offset = MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, offset, GameCanvas.onStrike), GameCanvas.currentPlayer);
        for (int i = 0; i < GameCanvas.oversBowled.length; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.oversBowled[i]);
        }
        offset = MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, offset, GameCanvas.ballsLeft), GameCanvas.over), GameCanvas.overs);
        for (int i = 0; i < 2; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.teamIds[i]);
        }
        for (int i = 0; i < 2; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.teamRuns[i]);
        }
        offset = MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, MenuScreen.writeInt(buf, offset, GameCanvas.battingSide), GameCanvas.pickedSave), GameCanvas.conditions), GameCanvas.qualifyLevel), GameCanvas.slotCount), GameCanvas.rounds);
        if (GameCanvas.extended) {
            buf[offset] = 1;
        } else {
            buf[offset] = 0;
        }
        offset++;
        for (int i = 0; i < MenuScreen.slotOrder.length; ++i) {
            offset = MenuScreen.writeInt(buf, offset, MenuScreen.slotOrder[i]);
        }
        if (GameCanvas.inTournament) {
            buf[offset] = 1;
        } else {
            buf[offset] = 0;
        }
        offset++;
        for (int i = 0; i < 2; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.scoreSave[i]);
        }
        for (int i = 0; i < GameCanvas.gameStateTable.length; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.gameStateTable[i]);
        }
        for (int i = 0; i < GameCanvas.statsTable.length; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.statsTable[i]);
        }
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 2; ++j) {
                offset = MenuScreen.writeInt(buf, offset, GameCanvas.matchPairs[i][j]);
            }
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                offset = MenuScreen.writeInt(buf, offset, GameCanvas.teamPairs[i][j]);
            }
        }
        offset = MenuScreen.writeInt(buf, offset, GameCanvas.trailerSave);
        for (int i = 0; i < 2; ++i) {
            offset = MenuScreen.writeInt(buf, offset, GameCanvas.teamWickets[i]);
        }
        System.arraycopy(buf, 0, saveBuffer, 0, 4096);
        if (!ResourceLoader.saveRecord("mvmenu_mvcricket2008", buf, 4098)) {
            err = true;
        }
        return err ? 1 : 0;
    }

    private static void showBanner(int font, int unused) {
        if (MenuScreen.bannerDrawn == 0) {
            (MenuScreen.currentGraphics = bannerGraphics).setClip(0, 0, 128, 22);
            MenuScreen.currentGraphics.setColor(5401030);
            MenuScreen.currentGraphics.fillRect(0, 0, 128, 22);
            int len = MenuScreen.expandText(MenuScreen.charBuffer, 0, 0, 0);
            MenuScreen.drawText(64, 0, font, MenuScreen.charBuffer, 0, len, 0, Graphics.HCENTER | Graphics.TOP);
            MenuScreen.bannerDrawn = (menuData[MenuScreen.spriteTableOffset + font * 6 + 1] & 255) + menuData[MenuScreen.spriteTableOffset + font * 6 + 4];
        }
    }

    private static int readMidletVersion(int menu, int scene) {
        try {
            switch (menu) {
                case 1: {
                    pixelBuffer = new int[16384];
                    extendedMode = true;
                    try {
                        String ver;
                        if (null != (ver = GameCanvas.midlet.getAppProperty("MIDlet-Version"))) {
                            int firstDot = ver.indexOf('.', 0);
                            if (ver.indexOf('.', firstDot + 1) < 0) {
                                ver += ".0";
                            }
                            MenuScreen.versionParts[0] = Integer.parseInt(ver.substring(0, firstDot));
                            int secondDot = ver.indexOf('.', firstDot + 1);
                            MenuScreen.versionParts[1] = Integer.parseInt(ver.substring(firstDot + 1, secondDot));
                            MenuScreen.versionParts[2] = Integer.parseInt(ver.substring(secondDot + 1, ver.length()));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        catch (Exception ex) {
            GameCanvas.errorCode = 17;
        }
        catch (OutOfMemoryError oomErr) {
            GameCanvas.errorCode = 18;
        }
        catch (Error err) {
            GameCanvas.errorCode = 19;
        }
        return scene;
    }

    static void resetState(int type) {
        switch (type) {
            case 1: {
                GameCanvas.reset();
                GameCanvas.extended = false;
                GameCanvas.rounds = 0;
                GameCanvas.slotCount = 8;
                break;
            }
            case 2: {
                GameCanvas.reset();
                break;
            }
            case 3: {
                GameCanvas.reset();
            }
        }
        GameCanvas.resetSlot(0);
        GameCanvas.resetSlot(1);
        GameCanvas.matchInProgress = false;
        GameCanvas.roundDone = false;
        GameCanvas.onStrike = 0;
    }

    static void handleAction(int type, int idx) {
        switch (type) {
            case 1: {
                switch (idx) {
                    case 0: {
                        if (GameCanvas.matchType == 4) {
                            GameCanvas.teamIds[0] = 0;
                            GameCanvas.teamIds[1] = 1;
                            GameCanvas.overs = 1;
                            GameCanvas.ballsLeft = 6;
                        }
                        GameCanvas.playerBatsFirst = 1;
                        break;
                    }
                    case 1: {
                        if (GameCanvas.matchType == 4) {
                            GameCanvas.deliveryType = varTable[0];
                            GameCanvas.teamIds[0] = 0;
                            GameCanvas.teamIds[1] = 1;
                            GameCanvas.overs = 1;
                            GameCanvas.ballsLeft = 6;
                        }
                        GameCanvas.playerBatsFirst = 0;
                        break;
                    }
                    case 2: {
                        GameCanvas.setMode(6);
                        return;
                    }
                    case 3: {
                        if (GameCanvas.matchType == 1) {
                            if (GameCanvas.inTournament) {
                                MenuScreen.setScene(17);
                                return;
                            }
                            GameCanvas.openScreen(6);
                            return;
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
                GameCanvas.openScreen(6);
                return;
            }
            case 2: {
                switch (idx) {
                    case 0: {
                        SoundPlayer.enabled = gameState[1] == 0;
                        GameCanvas.openScreen(1);
                    }
                }
                return;
            }
            case 3: {
                switch (idx) {
                    case 0: {
                        GameCanvas.openScreen(8);
                        return;
                    }
                    case 1: {
                        GameCanvas.matchInProgress = false;
                        break;
                    }
                    case 2: {
                        GameCanvas.ballsLeft = 6;
                        GameCanvas.openScreen(8);
                        GameCanvas.refreshPlayers();
                        return;
                    }
                    case 3: {
                        GameCanvas.matchInProgress = false;
                        if (GameCanvas.playerBatsFirst == 0) {
                            GameCanvas.menuChoice = 24;
                        } else {
                            GameCanvas.menuChoice = 25;
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
                GameCanvas.openScreen(4);
                break;
            }
        }
    }

    private static int toRoundedThird(int val) {
        int v = val << 1;
        if ((v / 3 & 1) == 1) {
            v >>= 1;
            v = v / 3 + 1;
        } else {
            v >>= 1;
            v /= 3;
        }
        return v;
    }

    static void initPlayerTables() {
        for (int s = 0; s < 14; ++s) {
            MenuScreen.varTable[s] = GameCanvas.teamIds[0] * 14 + GameCanvas.lineups[0][s];
        }
        for (int s = 0; s < 14; ++s) {
            int n = GameCanvas.playerData[GameCanvas.lineups[0][s]][1] + GameCanvas.playerData[GameCanvas.lineups[0][s]][2] + GameCanvas.playerData[GameCanvas.lineups[0][s]][3];
            MenuScreen.varTable[14 + s] = MenuScreen.toRoundedThird(n);
        }
        for (int s = 0; s < 14; ++s) {
            int n = GameCanvas.playerStats[GameCanvas.lineups[0][s]][0] + GameCanvas.playerStats[GameCanvas.lineups[0][s]][1] + GameCanvas.playerStats[GameCanvas.lineups[0][s]][2];
            MenuScreen.varTable[28 + s] = MenuScreen.toRoundedThird(n);
        }
    }
}
