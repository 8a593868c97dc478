/*
 * Keeps the player profiles in static fields and moves them to and from the device record store
 * named LRC_Mobile. save calls serialize to turn each of the first profileCount profiles into one
 * checksummed byte record and writes them in order; load reads record IDs from 1 up into a fresh
 * five-slot array and calls deserialize, which rebuilds each Profile and drops records whose
 * checksum or length is wrong. Any exception during load leaves profileCount at 0. selected starts
 * as the built-in pilot profile with selectedIndex -1, which GameState.finish reads as no stored
 * profile being chosen.
 */
import javax.microedition.rms.RecordStore;

public final class Profile
{
  public static int profileCount;
  public static Profile[] profiles;
  public static int selectedIndex = -1;

  public static int[] options = new int[2];
  public static Profile pilot = new Profile("Пилот");
  public static Profile selected = pilot;
  public String name;
  public int money;
  public int[] levels;
  public int progress;
  public int races;
  public int carIndex;

  public Profile() {
    this("");
  }
  public Profile(String profileName) {
    this.levels = new int[] { -1, -1, -1 };
    this.progress = 0;
    this.carIndex = -1;
    this.races = 0;
    this.name = profileName;
    this.money = 8000;
  }
  public static final byte[][] serialize() {
    // Only the first profileCount entries are written, so any profiles past that count are not
    // saved.
    byte[][] outRecords = new byte[profileCount][];
    for (int rec = 0; rec < profileCount; rec++) {
      int o = -1;
      char[] nameChars = profiles[rec].name.toCharArray();
      // Record size is 4 length bytes, 2 bytes per name char, 4 money bytes, then progress, races,
      // carIndex, three levels and a checksum byte. For a 3-char name that is 4+6+4+3+3+1 = 21
      // bytes, which is 15 + 2*len.
      outRecords[rec] = new byte[4 + 2 * nameChars.length + 4 + 1 * 3 + 1 * 3 + 1];
      o++; outRecords[rec][o] = (byte)((nameChars.length & 0xFF000000) >>> 24);
      o++; outRecords[rec][o] = (byte)((nameChars.length & 0xFF0000) >>> 16);
      o++; outRecords[rec][o] = (byte)((nameChars.length & 0xFF00) >>> 8);
      o++; outRecords[rec][o] = (byte)(nameChars.length & 0xFF);
      for (int i = 0; i < nameChars.length; i++) {
        o++; outRecords[rec][o] = (byte)((nameChars[i] & 0xFF00) >>> 8);
        o++; outRecords[rec][o] = (byte)(nameChars[i] & 0xFF);
      }
      o++; outRecords[rec][o] = (byte)((profiles[rec].money & 0xFF000000) >>> 24);
      o++; outRecords[rec][o] = (byte)((profiles[rec].money & 0xFF0000) >>> 16);
      o++; outRecords[rec][o] = (byte)((profiles[rec].money & 0xFF00) >>> 8);
      o++; outRecords[rec][o] = (byte)(profiles[rec].money & 0xFF);
      o++; outRecords[rec][o] = (byte)(profiles[rec].progress & 0xFF);
      o++; outRecords[rec][o] = (byte)(profiles[rec].races & 0xFF);
      // Addition binds tighter than &, so this stores carIndex+1, letting the unset -1 fit as
      // byte 0.
      o++; outRecords[rec][o] = (byte)(1 + profiles[rec].carIndex & 0xFF);
      for (int j = 0; j < profiles[rec].levels.length; j++) {
        o++; outRecords[rec][o] = (byte)(1 + profiles[rec].levels[j] & 0xFF);
      }
      // last byte holds a checksum over all preceding bytes
      int check = 2;
      for (int p = 0; p < outRecords[rec].length - 1; p++) {
        // Bytes are signed, so 0xC8 adds -56 times its position; for bytes {0, 0, 0, 1} the sum is
        // 2 + 1*3 = 5, and only its low 8 bits are stored.
        check += outRecords[rec][p] * p;
      }
      outRecords[rec][outRecords[rec].length - 1] = (byte)(check & 0xFF);
    }
    return outRecords;
  }
  /**
   * Fills the existing profiles array in place, so it must already hold at least recordData.length
   * slots. A record that fails its check is skipped with a message and the others still load.
   */
  public static final void deserialize(byte[][] recordData) throws Exception {
    profileCount = recordData.length;
    for (int rec = 0; rec < profileCount; rec++) {
      profiles[rec] = new Profile();
      int check = 2;
      for (int q = 0; q < recordData[rec].length - 1; q++) {
        check += recordData[rec][q] * q;
      }
      // The byte at position 0 has weight 0 and never changes the sum, so a bad first length byte
      // is caught by the length check below instead.
      if (recordData[rec][recordData[rec].length - 1] != (byte)(check & 0xFF)) {
        // rec-- passes the current index to skip and then steps back, so the loop's rec++ revisits
        // the same index, which now holds the next record; profileCount shrinks in skip, so the
        // loop also ends one record sooner.
        skip(recordData, rec--, "неверный профиль или не та версия игры");
        continue;
      }
      int o = -1;
      int len = (recordData[rec][++o] & 0xFF) << 24 | (recordData[rec][++o] & 0xFF) << 16 | (recordData[rec][++o] & 0xFF) << 8 | recordData[rec][++o] & 0xFF;

      // The record must be exactly as long as its stored name length implies; for len 3 that is 21
      // bytes.
      if (15 + 2 * len != recordData[rec].length) {
        skip(recordData, rec--, "неверный профиль");
        continue;
      }
      char[] nameChars = new char[len];
      for (int i = 0; i < nameChars.length; i++) {
        nameChars[i] = (char)((recordData[rec][++o] & 0xFF) << 8 | recordData[rec][++o] & 0xFF);
      }
      profiles[rec].name = new String(nameChars);
      profiles[rec].money = (recordData[rec][++o] & 0xFF) << 24 | (recordData[rec][++o] & 0xFF) << 16 | (recordData[rec][++o] & 0xFF) << 8 | recordData[rec][++o] & 0xFF;

      profiles[rec].progress = recordData[rec][++o] & 0xFF;
      profiles[rec].races = recordData[rec][++o] & 0xFF;
      profiles[rec].carIndex = (recordData[rec][++o] & 0xFF) - 1;
      for (int j = 0; j < profiles[rec].levels.length; j++)
        profiles[rec].levels[j] = ((recordData[rec][++o] & 0xFF) - 1);
    }
  }

  // Drops a record that failed its check; the records after it move up one place.
  private static void skip(byte[][] recordData, int rec, String message) {
    System.err.println(message);
    System.arraycopy(recordData, rec + 1, recordData, rec, recordData.length - rec - 1);
    profileCount--;
  }

  public static final void load() {
    // Five slots limit how many records can load; a store with more makes deserialize throw, and
    // profileCount drops to 0.
    profiles = new Profile[5];
    byte[][] recordContents = null;

    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("LRC_Mobile", true);
      recordContents = new byte[rs.getNumRecords()][];
      for (int i = 0; i < recordContents.length; i++) {
        // Record IDs start at 1, so record i is read from ID i+1, the order save writes them in.
        recordContents[i] = rs.getRecord(1 + i);
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      profileCount = 0;
      System.err.println("не могу прочитать профиль");
    }
    try {
      // If the store could not be read, recordContents is still null, so this throws and the catch
      // below sets profileCount to 0.
      deserialize(recordContents);
    } catch (Exception e) {
      profileCount = 0;
      System.err.println("не могу импортировать профиль");
    }
  }

  public static final void save()
  {
    byte[][] recordContents = serialize();

    RecordStore rs = null;
    try {
      // Deleting first means the reopened store is empty and every record goes through addRecord;
      // if the delete fails, setRecord overwrites the existing IDs instead.
      RecordStore.deleteRecordStore("LRC_Mobile");
    }
    catch (Exception ignored)
    {
    }
    try
    {
      rs = RecordStore.openRecordStore("LRC_Mobile", true);

      for (int i = 0; i < recordContents.length; i++)
      {
        if (i > rs.getNumRecords() - 1)
          rs.addRecord(recordContents[i], 0, recordContents[i].length);
        else {
          rs.setRecord(1 + i, recordContents[i], 0, recordContents[i].length);
        }
      }
      // Removes record ID 6 while more than five records remain, since load's array holds only
      // five.
      while (rs.getNumRecords() > 5)
      {
        rs.deleteRecord(6);
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      System.err.println("не могу записать профиль");
      if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignored) { }
    }
  }

}
