/*
 * Loads game resources whose sizes come from a text index, and keeps a single byte array per named
 * RecordStore. The constructor stores the MIDlet used to open resource streams and reads the index
 * once. loadResource finds the name's length in that index, and readResource reads that many
 * bytes. saveRecord replaces the whole store each time, so loadRecord reads back the only record.
 */
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

final class ResourceLoader  {
    private static MIDlet midlet;
    private static String index = "";

    public ResourceLoader(MIDlet midlet) {
        ResourceLoader.midlet = midlet;
        loadIndex();
    }


    private static void loadIndex() {
        try {
            InputStream inputStream = midlet.getClass().getResourceAsStream("/flen.txt");

            int count = 0;
            int capacity = 256;
            StringBuffer bf = new StringBuffer(256);
            int ch;
            // Each byte becomes one char with no text decoding. A missing index leaves index
            // empty, and every lookup then returns null.
            while ((ch = inputStream.read()) >= 0)
            {
                if (count > capacity) {
                    capacity += 64;
                    bf.ensureCapacity(capacity);
                }
                bf.append((char) ch);
                count++;
            }

            index = bf.toString();
            inputStream.close();
        } catch (Exception e) {
        }
        System.gc();
    }
    

    public static boolean saveRecord(String recordName, byte[] data, int maxBytes) {
        RecordStore record = null;
        boolean result = true;
        try {
           // Deleting first keeps one record per store; a failure here, such as no store existing
           // yet, is ignored.
           RecordStore.deleteRecordStore(recordName);
        }
        catch (Exception e) {}
        
        try {
            record = RecordStore.openRecordStore(recordName, true);
            // The record holds at most maxBytes bytes of data.
            record.addRecord(data, 0, Math.min(maxBytes, data.length));
        }
        catch (Exception e) {
           result = false;
        }
        if (record != null) {
            try {
                    record.closeRecordStore();
            }
            catch (Exception e) {
                 result = false;
            }
        }
        return result;
    }

    public static byte[] loadResource(String name) {
        try {
            String idx=index;
            int start=0;
            int length=-1;
            
            // index lines have the form "<name> <length>" followed by a line break
            do {
                int end=idx.indexOf(' ',start);
                // Name matching ignores case; the requested name must be as long as the index name.
                if(end>0) {
                    if(name.length() == end - start && name.regionMatches(true, 0, idx, start, end - start)) {
                        start=end+1;
                        // end stops one character before the line break, so lines need a
                        // two-character break such as CR LF; for "a.png 1234\r\n" the parsed
                        // length is 1234.
                        end=idx.indexOf('\n',start)-1;
                        length=Integer.parseInt(idx.substring(start, end));
                        break;
                    }
                }
            } while ((start=idx.indexOf('\n',start)+1)>0);

            // An unmatched name keeps length -1, so allocating the array throws and null is
            // returned.
            return readResource(name, length);
        }
        catch (Exception e) {
            System.out.println("error loading " + name + "   " + e );
            e.printStackTrace();
        }
        return null;
    }



    

  private   static byte[] readResource(String name, int length) {
        try {
            InputStream inputStream=midlet.getClass().getResourceAsStream(name);

            byte[] data=new byte[length];

            try
            {
                int off=0;
                while(length>0&&(off = inputStream.read(data, off, length)) >= 0)
                {
                    // off becomes the total read so far. For length 100 and a first read of 60,
                    // length drops to 40 and the next read starts at 60.
                    off=data.length-(length-=off);
                }
            }
            catch (Exception e) {
            }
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

    public static byte[] loadRecord(String recordName) {
    RecordStore record = null;
    byte[] result = null;
    try {
        record = RecordStore.openRecordStore(recordName, false);
        System.gc();
       // Returns the first enumerated record; a missing or empty store leaves the result null.
       result = (record.getRecord(record.enumerateRecords(null, null, false).nextRecordId()));
    }
    catch (Exception e) {
    }
    if (record != null) {
        try {
        record.closeRecordStore();
        }
        catch (Exception e) {}
     }
     return result;
    }

    
}
