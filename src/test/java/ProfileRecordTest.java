import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The profile records of job 15: what is saved reads back, and a damaged record is skipped. */
public class ProfileRecordTest {
    private static Profile profile(String name, int money, int progress, int rank, int engine) {
        Profile p = new Profile(name);
        p.money = money;
        p.progress = progress;
        p.level = 7;
        p.rank = rank;
        p.scores[0] = engine;
        return p;
    }

    @Test
    public void savedProfilesReadBackAndADamagedRecordIsSkipped() throws Exception {
        Profile.profiles = new Profile[] { profile("Аня", 123456, 13, -1, -1), profile("БОРЯ", 0, 4, 3, 2), null, null, null };
        Profile.profileCount = 2;
        byte[][] records = Profile.serialize();
        assertEquals(15 + 2 * 3, records[0].length);

        Profile.profiles = new Profile[5];
        Profile.deserialize(new byte[][] { records[0], records[1] });
        assertEquals(2, Profile.profileCount);
        Profile a = Profile.profiles[0], b = Profile.profiles[1];
        assertEquals("Аня", a.name);
        assertEquals(123456, a.money);
        assertEquals(13, a.progress);
        assertEquals(7, a.level);
        assertEquals("no car yet", -1, a.rank);
        assertEquals(-1, a.scores[0]);
        assertEquals("БОРЯ", b.name);
        assertEquals(3, b.rank);
        assertEquals(2, b.scores[0]);

        records[0][5] ^= 4;
        byte[] shortened = new byte[records[1].length - 2];
        System.arraycopy(records[1], 0, shortened, 0, shortened.length);
        Profile.deserialize(new byte[][] { records[0], shortened, records[1] });
        assertEquals("only the sound record is kept", 1, Profile.profileCount);
        assertEquals("БОРЯ", Profile.profiles[0].name);
    }
}
