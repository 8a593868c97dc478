/*
 * Reads a track resource chosen by numeric id into an array of Cell entries, each with a symbol
 * and x and y coordinates. loadTrack opens the resource and passes it to parseTrack. parseTrack
 * scans it once to count entries, closes it, reopens the same resource and parses that many
 * entries in a second pass. Every exception is caught and dropped, so a failed load shows only as
 * missing or partly filled entries.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TrackLoader
{
    public TrackLoader() {
        GameState.loadProgress += 5;
        // entryCount starts at 1, and parseTrack adds one per ';'. A file with two separators
        // therefore yields three entries.
        this.entryCount = 1;
        GameState.loadProgress += 5;
    }

    public final void loadTrack(final short trackId) {
        try {
            InputStream resourceAsStream = MainClass.instance.getClass().getResourceAsStream(new StringBuffer("/images/data/track").append(trackId).toString());
            this.parseTrack(new DataInputStream(resourceAsStream), trackId);
            System.gc();
            resourceAsStream.close();
            if (resourceAsStream != null) {
                resourceAsStream = null;
            }
            System.gc();
            System.gc();
            resourceAsStream.close();
            System.gc();
        }
        catch (Exception ex) {}
    }

    private void parseTrack(final DataInputStream dataInputStream, final short trackId) {
        DataInputStream reader = null;
        try {
            // first pass: each ';' ends an entry, '.' ends the data
            for (byte current = dataInputStream.readByte(); current != 46; current = dataInputStream.readByte()) {
                if (current == 59) {
                    ++this.entryCount;
                }
            }
            dataInputStream.close();
            System.gc();
            final InputStream resourceAsStream = MainClass.instance.getClass().getResourceAsStream(new StringBuffer("/images/data/track").append(trackId).toString());
            reader = new DataInputStream(resourceAsStream);
            this.entries = new Cell[this.entryCount];
            // second pass: each entry is a symbol followed by ":x:y;"
            for (int i = 0; i < this.entryCount; ++i) {
                this.entries[i] = new Cell();
                byte symbol;
                // Only three symbol bytes are stored. Any other byte is still consumed, leaving
                // symbol unset for that entry.
                if ((symbol = reader.readByte()) == 124 || symbol == 60 || symbol == 62) {
                    this.entries[i].symbol = (char)symbol;
                }
                String xText = "";
                byte separator;
                if ((separator = reader.readByte()) == 58) {
                    for (separator = reader.readByte(); separator != 58; separator = reader.readByte()) {
                        xText = new StringBuffer(String.valueOf(xText)).append((char)separator).toString();
                    }
                    // The text is parsed as an int and narrowed to short, so 40000 becomes -25536.
                    // Non-numeric text throws, which ends the parse with later entries left null.
                    this.entries[i].x = (short)Integer.parseInt(xText);
                }
                String yText = "";
                // separator is ':' here only if x was read, so an entry whose symbol is not
                // followed by ':' gets neither coordinate.
                if (separator == 58) {
                    for (byte digit = reader.readByte(); digit != 59; digit = reader.readByte()) {
                        yText = new StringBuffer(String.valueOf(yText)).append((char)digit).toString();
                    }
                    this.entries[i].y = (short)Integer.parseInt(yText);
                }
            }
            reader.close();
            System.gc();
        }
        catch (Exception ex) {
            if (reader != null) try { reader.close(); } catch (Exception e) {}
        }
    }

    public Cell[] entries;
    public short entryCount;
}
