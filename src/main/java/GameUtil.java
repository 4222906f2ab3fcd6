/*
 * Static helpers for a MIDlet game: reading resources into byte or short arrays, a linear
 * congruential random generator, an integer square root, a table-driven angle lookup, a sine table
 * built from a stored quarter wave, image patching, and drawing of multi-part sprites from packed
 * byte data. The constructor stores the MIDlet whose class opens resource streams, so it must run
 * before any load method. loadSpriteData rewrites the sprite header into absolute offsets that
 * drawSprite then follows. angle depends on angleTable being filled beforehand.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

final class GameUtil {

    /**
     * Set by the constructor and shared by every load method; loading before construction throws
     * inside the try, and the method returns null.
     */
    private static MIDlet midlet;

    // linear congruential random number generator constants
    private static final int a = 1103515245;

    private static final int c = 12345;

    /**
     * Advanced by nextRandom as a 64-bit value; seedRandom gives it a fixed start and then steps
     * it.
     */
    static private long seed;
    /**
     * Read by angle; while it is unset, angle returns 0 because the failed lookup is caught.
     */
    static byte[] angleTable ;

    static private int[] sinTable;

    public GameUtil(MIDlet midlet) {
        GameUtil.midlet = midlet;
    }

    /**
     * Reads until length bytes are stored or the stream ends; an exception stops the loop
     * silently, so unread bytes keep their earlier contents.
     */
    private static void readFully(InputStream inputStream, byte[] data, int off, int length) {
        try {
            int r;
            while(length>0 && (r = inputStream.read(data, off, length)) >= 0)
            {
                off+=r;
                length-=r;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads exactly len bytes: a shorter resource leaves trailing zeros, and a missing one prints
     * the error and returns null.
     */
    public static byte[] loadBytes(String name, int len) {
        try {
            InputStream inputStream=midlet.getClass().getResourceAsStream(name);

            byte[] data=new byte[len];
            readFully(inputStream, data, 0, data.length);
            inputStream.close();
            inputStream=null;
            return data;
          }
          catch (Exception e) {
              System.out.println("error loading " + name + "   " + e );
              e.printStackTrace();
          }
          return null;
    }

    public static short[] loadShorts(String name, int len) {
        short[] result=null;
        byte[] data=new byte[2];
        try {
            InputStream inputStream=midlet.getClass().getResourceAsStream(name);
            // Always 108 values, each built low byte first; bytes 0x34 0x12 give 0x1234.
            result=new short[108];
            for(int c=0;c<108;c++) {
                readFully(inputStream, data, 0, 2);
                result[c]=(short)((data[0]&0xff)|((data[1]&0xff)<<8));
            }

            inputStream.close();
            inputStream=null;
        }
        catch (Exception e) {
        }
        data=null;
        return result;
    }

    public static void seedRandom() {
        seed = -739132197;
        // The low 8 bits of the clock give 0 to 255 extra steps, so the starting point depends on
        // the time.
        for(int c=(int)System.currentTimeMillis()&255; c > 0; --c)
            nextRandom();
    }

    public static int nextRandom() {
        // a is an int but seed is long, so the product is computed in 64 bits; the result keeps
        // the bits from 16 upward.
        seed = (a*seed + c);
        return (int)(seed>>16);
    }

    public static int isqrt(int value) {
        if (value <= 0)
            return 1;
        int x, y;
        // Newton step: + binds tighter than >>, so y is (x + value/x)/2. For value 10, x goes 10,
        // 5, 3; y is then 3 again, so 3 is returned. Non-positive input returns 1.
        for(x = value; (y = x + (value / x) >> 1) < x && y > 0; x = y);
        return x;
    }
    
    public static int angle(int x, int y) {
        // z collects the table section: 256 for negative x, 128 for negative y, and 64 when the
        // axes are swapped so x is the smaller. (x<<6)/y then picks one of 64 slots. For x=-3,
        // y=1, z becomes 320, x=1, y=3, and the index is 320+21=341.
        int z = 0;
        try {
        if(x<0) {
            z=256;
            x=-x;
        }
        if(y<0) {
            z|=128;
            y=-y;
        }
        if(x==y) {
            // Equal magnitudes use four slots at 512, chosen by the two sign bits, so the table
            // needs at least 516 entries.
            return angleTable[512 + (z>>7)]&0xff;
        }
        if(y<x) {
            z|=64;
            int c=x;
            x=y;
            y=c;
        }
        if(y==0) {
            return angleTable[z]&0xff;
        }
        return angleTable[((x<<6)/y)+z]&0xff;
        }
        catch (Exception e) {}
        // Any failed lookup, such as an unset table, gives 0.
        return 0;
    }

       // reconstruct 2pi sine table (by quarter reflection)
    public static int[] initSinTable()
    {
        sinTable = new int[256];

        byte[] data = loadBytes("/sintab.bin",128);

        int value = 0;
        // The file holds 64 little-endian values for the first quarter turn. The first pass reads
        // forward up to index 63, writes 65536 at 64, then reads backward, so index 65 repeats
        // entry 63 and index 127 repeats entry 1. The second pass stores the same values negated
        // at 128..255, giving 256 steps per turn.
        for(int p=0; p < 2; ++p)
        {
            int dir = 2;
            int idx = 0;
            for(int off = 0; idx < 128; ++idx)
            {
                if(idx == 64)
                {
                    dir = -dir;
                    value = 65536;
                }
                else
                    value = data[off]&0xff | ((data[off + 1]&0xff) << 8);
                off += dir;

                sinTable[idx + p * 128] = p == 0 ? value : -value;
            }
        }
        data=null;
        System.gc();
        return sinTable;
    }

    public static Image extractImage(byte[] buf, byte[] patches, int length, int frame) {
            // Header bytes 0-1 give where the patch goes in buf, bytes 4-5 give its size, and
            // frames follow from byte 8. With size 100, frame 2 is copied from byte 208. The first
            // length bytes of the patched buf are then decoded.
            int size=patches[4]&0xff|(patches[5]&0xff)<<8;
            System.arraycopy(patches, 8+size*frame, buf, (patches[0]&0xff|(patches[1]&0xff)<<8), size);
            return Image.createImage(buf,0,length);
    }
    
    public static Image loadImage(String path) {
        Image img=null;
        try {
        img=Image.createImage(path);
        }
        catch (Exception e) {}
        return img;
    }

    public static void drawSprite(Graphics g, Image[] img, byte[] data, int type, int scr_x, int scr_y) {
        if (data[0] == 6) // parts of 6 bytes, entries may reference another entry and be mirrored
        {
            // In this format the header holds the 2-byte absolute offsets written by
            // loadSpriteData.
            int pos = 4 + (type << 1);
            pos = (data[pos]&0xff) | ((data[pos + 1]&0xff) << 8);
            boolean flip=false;
            byte obj_type=data[pos];
            byte yoff=data[pos+1];
            // Bit 7 marks a reference: bytes 2-3 point to the entry whose parts are drawn, and bit
            // 6 mirrors them. yoff stays that of the referencing entry.
            if((obj_type&128)!=0) {
                if((obj_type&64)!=0)flip=true;
                pos=(data[pos+2]&0xff)|((data[pos+3]&0xff)<<8);
                obj_type=data[pos];
            }
            pos += 2;
            for(int nParts=(obj_type&63); nParts > 0; --nParts) {
                int src_x = (data[pos]&0xff);
                int src_y = (data[pos + 1]&0xff);
                int w = (data[pos + 2]&0x7f);
                int h = (data[pos + 3]&0x7f);
                int x = data[pos + 4];
                int y = data[pos + 5];
                // The top bits of the width and height bytes pick one of four images: the width
                // bit adds 2 and the height bit adds 1.
                type=((data[pos + 2]&0x80)>>6)|((data[pos + 3]&0x80)>>7);
                if(flip) {
                    // The mirrored path clips to a fixed 128 by 128 area and draws only the source
                    // region, reflected about scr_x.
                    g.setClip(0,0,128,128);
                    g.drawRegion(img[type], src_x, src_y, w, h, Sprite.TRANS_MIRROR, scr_x - w-x+yoff, scr_y + y, Graphics.LEFT | Graphics.TOP);
                }
                else {
                    // Clipping to the part rectangle and offsetting the whole image by the source
                    // position leaves only that region visible.
                    g.setClip(x + scr_x-yoff, y + scr_y, w, h);
                    g.drawImage(img[type], scr_x - src_x + x-yoff, scr_y - src_y + y, Graphics.LEFT | Graphics.TOP);
                }
                pos += 6;
            }
        }
        else // parts of 7 bytes, each naming its image
        {
            // Entries here take 3 bytes, a part count then a little-endian offset, and the offset
            // is used as it stands.
            int pos=4 + type * 3;
            int nParts = data[pos];
            pos = (data[pos + 1]&0xff) | ((data[pos + 2]&0xff) << 8);
            for(; nParts > 0; --nParts) {
                int src_x = (data[pos + 1]&0xff);
                int src_y = (data[pos + 2]&0xff);
                int w = (data[pos + 3]&0xff);
                int h = (data[pos + 4]&0xff);
                int x = data[pos + 5];
                int y = data[pos + 6];
                type = data[pos];
                g.setClip(scr_x + x, scr_y + y, w, h);
                g.drawImage(img[type], scr_x - src_x + x, scr_y - src_y + y, 0);
                pos += 7;
            }
        }
    }

    public static byte[] loadSpriteData(String name, int len) {
        byte[] data=loadBytes(name,len);
        // The header's offset slots hold relative sizes in the file and are rewritten in place as
        // absolute offsets to each entry.
        int s=data[1]&0xff | (data[2]&0xff) << 8, i;
        i = 4+(s<<1); // offset for references
        
        for(int j=0;j<s;j++) {
            // Reference entries take 4 bytes and normal ones take 2 plus 6 per part. For s=3, with
            // entry 0 having 2 parts and entry 1 a reference, the slots become 10, 24 and 28.
            if((data[i]&128)!=0) {
                data[4+(j<<1)]=(byte)i;
                data[4+(j<<1)+1]=(byte)(i>>8);
                i+=4;
            } 
            else {
                data[4+(j<<1)]=(byte)i;
                data[4+(j<<1)+1]=(byte)(i>>8);
                i += 2 + (data[i] & 63) * 6;
            }
        }
        return data;

    }
}
