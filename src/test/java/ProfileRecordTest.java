/*
 * Round-trips profiles through Profile.serialize and Profile.deserialize without the emulator. Two
 * profiles held in five slots become records and are read back into an empty array. They are then
 * read again with one record altered and a shortened copy in between. Only the untouched record is
 * expected to survive, and profileCount counts the profiles kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The profile records of job 15: what is saved reads back, and a damaged record is skipped. */
public class ProfileRecordTest {
    private static Profile profile(String name, int money, int progress, int rank, int engine) {
        Profile p = new Profile(name);
        p.money = money;
        p.progress = progress;
        p.races = 7;
        p.carIndex = rank;
        p.levels[0] = engine;
        return p;
    }

    @Test
    public void savedProfilesReadBackAndADamagedRecordIsSkipped() throws Exception {
        Profile.profiles = new Profile[] { profile("Аня", 123456, 13, -1, -1), profile("БОРЯ", 0, 4, 3, 2), null, null, null };
        Profile.profileCount = 2;
        byte[][] records = Profile.serialize();
        // The first record is 15 bytes plus two per name character, and a three-letter name gives
        // 21.
        assertEquals(15 + 2 * 3, records[0].length);

        Profile.profiles = new Profile[5];
        Profile.deserialize(new byte[][] { records[0], records[1] });
        assertEquals(2, Profile.profileCount);
        Profile a = Profile.profiles[0], b = Profile.profiles[1];
        assertEquals("Аня", a.name);
        assertEquals(123456, a.money);
        assertEquals(13, a.progress);
        assertEquals(7, a.races);
        assertEquals("no car yet", -1, a.carIndex);
        assertEquals(-1, a.levels[0]);
        assertEquals("БОРЯ", b.name);
        assertEquals(3, b.carIndex);
        assertEquals(2, b.levels[0]);

        // Flips one bit in byte 5 of the first record.
        records[0][5] ^= 4;
        // Dropping the last two bytes makes a cut-short copy of the second record. It and the
        // altered record must both be skipped, while the intact second record fills slot 0.
        byte[] shortened = new byte[records[1].length - 2];
        System.arraycopy(records[1], 0, shortened, 0, shortened.length);
        Profile.deserialize(new byte[][] { records[0], shortened, records[1] });
        assertEquals("only the sound record is kept", 1, Profile.profileCount);
        assertEquals("БОРЯ", Profile.profiles[0].name);
    }
}
