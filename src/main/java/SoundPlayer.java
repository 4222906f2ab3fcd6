/*
 * Plays one of three short tones by index through the Nokia Sound API while sound is enabled. The
 * constructor resets the count and turns sound on, so it must run before init, which builds the
 * three Sound objects from the byte tables.
 */
import com.nokia.mid.sound.Sound;

final class SoundPlayer {
    private static int count;
    
    private static Sound[] sounds;
    /**
     * Checked on each play; clearing it mutes every sound without releasing any.
     */
    static boolean enabled;
    
  private static byte[] tone1Data = new byte[] {
        (byte) 2, (byte) 74, (byte) 58, (byte) -128, (byte) 64, (byte) 0, (byte) -79, (byte) -51, (byte) -88, (byte) -93, (byte) 16, (byte) 0, (byte) 0
        };
  private static byte[] tone2Data = new byte[] {
        (byte) 2, (byte) 74, (byte) 58, (byte) -128, (byte) 64, (byte) 0, (byte) -47, (byte) -19, (byte) -88, (byte) -94, (byte) 112, (byte) 44, (byte) 64, (byte) 0
        };

  private static byte[] tone3Data = new byte[] {
        (byte) 2, (byte) 74, (byte) 58, (byte) -128, (byte) 64, (byte) 1, (byte) 17, (byte) -51, (byte) -88, (byte) -94, (byte) 112, (byte) 45, (byte) 5, (byte) -111, (byte) 96, (byte) 0
        };    
 
    public SoundPlayer() {
        count=0;
        enabled=true;
    }
    public static void init() {
        try {
        sounds=new Sound[3];

        sounds[0]=new Sound(tone1Data, 1);
        sounds[1]=new Sound(tone2Data, 1);
        sounds[2]=new Sound(tone3Data, 1);
        // The count is set only once all three sounds are built, so an exception part way leaves
        // play ignoring every id.
        count=3;
        }
        catch (Exception e) {}
    }
    public static void play(int id) {
        // Out-of-range ids and a disabled player are ignored rather than raising an error.
        if(id<0 || id>=count || !enabled) 
            return;
        if(sounds[id]!=null)
              sounds[id].play(1);
    }


}
