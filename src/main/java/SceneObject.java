/*
 * Builds one group of count scene items of a given type and, in the constructor, loads that type's
 * picture and shape data. Types 1–3 and 6–10 read a PNG and a shape table through
 * GameScene.instance.readShapes and copy chosen shape rows into frames; type 5 loads four images;
 * types 11–14 read from the backview folder and also fill frameSets; types 21–24 use the frontview
 * shape table as frames directly; type 31 reads only the player car's shapes, and other types load
 * nothing. GameScene.instance must exist before construction. Per-item cellIndexes, states and
 * flags start at 0, while the cells grid exists only once cellCount is set and allocateCells runs.
 */
import javax.microedition.lcdui.Image;

/**
 * Holds a group of count scene items of one type, with per-item cell indexes, states, flags and
 * kinds, plus the image and shape frames for that type.
 */
public class SceneObject
{
  public int[] cellIndexes;
  public int[] states;
  public int[] flags;
  /**
   * Per-item grid of cellCount ints, null until allocateCells runs.
   */
  public int[][] cells;
  /**
   * sprites keeps the shape rows in file order; frames and frameSets hold references to those same
   * rows, so changing a row through one changes it in the other.
   */
  public short[][] sprites;
  public Image[] images;
  public Image image;
  public short[][] frames;
  public short[][] frameSets;
  public short type;
  public int count;
  public int cellCount;
  public int[] extra;
  public int[] kinds;

  /**
   * These accessors check only the upper bound against count, returning -1 or doing nothing when
   * it is exceeded; a negative index still throws.
   */
  public final int getCellIndex(int idx)
  {
    if (idx < this.count) return this.cellIndexes[idx];
    return -1;
  }

  public final int getStates(int idx) {
    if (idx < this.count) return this.states[idx];
    return -1;
  }

  public final int getFlags(int idx) {
    if (idx < this.count) return this.flags[idx];
    return -1;
  }

  public final int getCell(int idx, int cellIdx) {
    // Only cellIdx is checked; idx must already be below count, and cells must have been
    // allocated.
    if (cellIdx < this.cellCount) return this.cells[idx][cellIdx];
    return -1;
  }

  public final void setCellIndex(int idx, int value) {
    if (idx < this.count) this.cellIndexes[idx] = value;
  }

  public final void setStates(int idx, int value) {
    if (idx < this.count) this.states[idx] = value;
  }

  public final void setFlags(int idx, int value) {
    if (idx < this.count) this.flags[idx] = value;
  }

  public final void allocateCells() {
    // Nothing is allocated while cellCount is 0, its value after construction, so cellCount must
    // be set before this call.
    if (this.cellCount != 0) this.cells = new int[this.count][this.cellCount];
  }

  public final void setCell(int idx, int cellIdx, int value) {
    if (cellIdx < this.cellCount) this.cells[idx][cellIdx] = value;
  }

  public final void setKind(int idx, int kind) {
    this.kinds[idx] = kind;
  }

  public final int getKind(int idx) {
    return this.kinds[idx];
  }

  public SceneObject(int count, short objectType) {
    this.count = count;
    this.cellCount = 0;
    this.type = objectType;
    String carName = "";

    // Car types map to file names, 11–14 for the backview folder and 21–24 for frontview, so bus
    // and gazel each appear in both sets.
    if (this.type == 11) carName = "gazel";
    else if (this.type == 12) carName = "bus";
    else if (this.type == 13) carName = "car1";
    else if (this.type == 14) carName = "car2";
    else if (this.type == 21) carName = "bus";
    else if (this.type == 22) carName = "audi";
    else if (this.type == 23) carName = "car9";
    else if (this.type == 24) carName = "gazel";

    this.cellIndexes = new int[count];
    this.states = new int[count];
    this.flags = new int[count];
    this.kinds = new int[count];

    for (int i = 0; i < count; i++) {
      this.cellIndexes[i] = 0;
      this.states[i] = 0;
      this.flags[i] = 0;
    }

    try
    {
      if (this.type == 1)
      {
        try {
          // A missing image is ignored here, leaving image null while the shapes still load.
          this.image = Image.createImage("/images/data/image/common/objects/stolbi/2.png");
        }
        catch (Exception e)
        {
        }
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/stolbi/2.bin");
        // The new short[7][4] rows are replaced below by references into sprites, so their own
        // contents go unused.
        this.frames = new short[7][4];
        // Frames 0–1 both use row 4 and frames 2–3 both use row 3, then rows 2, 1, 0 follow,
        // giving seven frames from five rows.
        this.frames[0] = this.sprites[4];
        this.frames[1] = this.sprites[4];
        this.frames[2] = this.sprites[3];
        this.frames[3] = this.sprites[3];
        this.frames[4] = this.sprites[2];
        this.frames[5] = this.sprites[1];
        this.frames[6] = this.sprites[0];
      }
      else if (this.type == 2)
      {
        this.image = Image.createImage("/images/data/image/common/objects/trees/2.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/trees/2.bin");

        this.frames = new short[4][4];
        this.frames[0] = this.sprites[3];
        this.frames[1] = this.sprites[2];
        this.frames[2] = this.sprites[1];
        this.frames[3] = this.sprites[0];
      }
      else if (this.type == 3)
      {
        try {
          this.image = Image.createImage("/images/data/image/common/objects/trees/elki.png");
        }
        catch (Exception e) {
          System.out.println("here");
        }
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/trees/elki.bin");
        this.frames = new short[6][4];
        this.frames[0] = this.sprites[5];
        this.frames[1] = this.sprites[4];
        this.frames[2] = this.sprites[3];
        this.frames[3] = this.sprites[2];
        this.frames[4] = this.sprites[1];
        this.frames[5] = this.sprites[0];
      }
      else if (this.type == 5)
      {
        this.images = new Image[4];

        this.images[0] = Image.createImage("/images/data/image/common/objects/dom/3.png");
        this.images[1] = Image.createImage("/images/data/image/common/objects/dom/3.png");

        // The file number is 4 - i, so i=2 loads 2.png and i=3 loads 1.png, while slots 0 and 1
        // both hold 3.png.
        for (int i = 2; i < 4; i++)
        {
          this.images[i] = Image.createImage(new StringBuffer().append("/images/data/image/common/objects/dom/").append(4 - i).append(".png").toString());
        }
      }
      else if (this.type == 6)
      {
        this.image = Image.createImage("/images/data/image/common/objects/zabor/zabor.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/zabor/zabor.bin");

        this.frames = new short[6][4];
        this.frames[0] = this.sprites[4];
        this.frames[1] = this.sprites[4];
        this.frames[2] = this.sprites[3];
        this.frames[3] = this.sprites[2];
        this.frames[4] = this.sprites[1];
        this.frames[5] = this.sprites[0];
      }
      else if (this.type == 7)
      {
        this.image = Image.createImage("/images/data/image/common/objects/stolbi/1.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/stolbi/1.bin");

        // Fourteen frames form two sets of seven: frames 0–6 take the odd rows 13, 11 down to 1,
        // and frames 7–13 take the even rows 12, 10 down to 0.
        this.frames = new short[14][4];
        this.frames[0] = this.sprites[13];
        this.frames[7] = this.sprites[12];
        this.frames[1] = this.sprites[11];
        this.frames[8] = this.sprites[10];
        this.frames[2] = this.sprites[9];
        this.frames[9] = this.sprites[8];
        this.frames[3] = this.sprites[7];
        this.frames[10] = this.sprites[6];
        this.frames[4] = this.sprites[5];
        this.frames[11] = this.sprites[4];
        this.frames[5] = this.sprites[3];
        this.frames[12] = this.sprites[2];
        this.frames[6] = this.sprites[1];
        this.frames[13] = this.sprites[0];

        // Building a type 7 object also replaces the scene's carOffsets with these seven pairs,
        // the same count as each frame set.
        GameScene.instance.carOffsets = new short[][] { { 21, 12 }, { 17, 9 }, { 13, 7 }, { 9, 5 }, { 7, 3 }, { 3, 2 }, { 2, 1 } };
      }
      else if (this.type == 8)
      {
        this.image = Image.createImage("/images/data/image/common/finish2/finish.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/finish2/finish.bin");

        this.frames = new short[5][4];
        // Unlike types 1–3, 6, 7 and 10, rows are taken in rising file order here, with row 0 used
        // twice.
        this.frames[0] = this.sprites[0];
        this.frames[1] = this.sprites[0];
        this.frames[2] = this.sprites[1];
        this.frames[3] = this.sprites[2];
        this.frames[4] = this.sprites[3];
      }
      else if (this.type == 9)
      {
        this.image = Image.createImage("/images/data/image/common/objects/ogragdenie/ogragdenie.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/ogragdenie/ogragdenie.bin");

        this.frames = new short[6][4];
        this.frames[0] = this.sprites[0];
        this.frames[1] = this.sprites[0];
        this.frames[2] = this.sprites[1];
        this.frames[3] = this.sprites[2];
        this.frames[4] = this.sprites[3];
        this.frames[5] = this.sprites[4];
      }
      else if (this.type == 10)
      {
        this.image = Image.createImage("/images/data/image/common/objects/trees/1.png");
        this.sprites = GameScene.instance.readShapes("/images/data/image/common/objects/trees/1.bin");

        this.frames = new short[6][4];
        this.frames[0] = this.sprites[4];
        this.frames[1] = this.sprites[4];
        this.frames[2] = this.sprites[3];
        this.frames[3] = this.sprites[2];
        this.frames[4] = this.sprites[1];
        this.frames[5] = this.sprites[0];
      }

      if ((this.type == 11) || (this.type == 12) || (this.type == 13) || (this.type == 14))
      {
        try {
          this.image = Image.createImage(new StringBuffer().append("/images/data/image/cars/backview/").append(carName).append(".png").toString());

          this.sprites = GameScene.instance.readShapes(new StringBuffer().append("/images/data/image/cars/backview/").append(carName).append(".bin").toString());

          this.frames = new short[6][4];
          this.frameSets = new short[12][4];
          this.frames[0] = this.sprites[13];
          this.frames[1] = this.sprites[12];
          this.frames[2] = this.sprites[9];
          this.frames[3] = this.sprites[6];
          this.frames[4] = this.sprites[3];

          // For frames[5] and frameSets 3, 4 and 8, types 13 and 14 use rows 2, 3, 4, 5 where
          // types 11 and 12 use rows 0, 0, 1, 2.
          if ((this.type == 13) || (this.type == 14))
            this.frames[5] = this.sprites[2];
          else {
            this.frames[5] = this.sprites[0];
          }

          // For types 11 and 12 the twelve slots read rows 9, 6, 3, 0, then 1, 4, 7, 10, then 2,
          // 5, 8, 11, stepping by 3 within each group of four.
          this.frameSets[0] = this.sprites[9];
          this.frameSets[1] = this.sprites[6];
          this.frameSets[2] = this.sprites[3];

          if ((this.type == 13) || (this.type == 14)) {
            this.frameSets[3] = this.sprites[3];
          } else {
            this.frameSets[3] = this.sprites[0];
          }

          if ((this.type == 13) || (this.type == 14)) {
            this.frameSets[4] = this.sprites[4];
          } else {
            this.frameSets[4] = this.sprites[1];
          }

          this.frameSets[5] = this.sprites[4];
          this.frameSets[6] = this.sprites[7];
          this.frameSets[7] = this.sprites[10];

          if ((this.type == 13) || (this.type == 14))
            this.frameSets[8] = this.sprites[5];
          else {
            this.frameSets[8] = this.sprites[2];
          }

          this.frameSets[9] = this.sprites[5];
          this.frameSets[10] = this.sprites[8];
          this.frameSets[11] = this.sprites[11];
        } catch (Exception e) {
        }
        // A loading failure for a car type is swallowed by the inner catch, so the outer catch
        // never sees it; returning ends the constructor, so a car type never reaches the branches
        // below.
        return;
      }if ((this.type == 21) || (this.type == 22) || (this.type == 23) || (this.type == 24))
      {
        this.image = Image.createImage(new StringBuffer().append("/images/data/image/cars/frontview/").append(carName).append(".png").toString());

        // Here frames is the whole shape table in file order, and sprites stays null.
        this.frames = GameScene.instance.readShapes(new StringBuffer().append("/images/data/image/cars/frontview/").append(carName).append(".bin").toString());
      }
      else if (this.type == 31)
      {
        // The player's car file is chosen by the number in GameState.carIndex, and no image is loaded
        // for it here.
        this.sprites = GameScene.instance.readShapes(new StringBuffer().append("/images/data/image/cars/backview/car").append(GameState.carIndex).append(".bin").toString());
        this.frames = new short[6][4];
        this.frameSets = new short[12][4];

        // Row 13 fills both frames 0 and 1, so compared with types 11–14 the rest shift one place:
        // frames 2 to 5 take rows 12, 9, 6, 3.
        this.frames[0] = this.sprites[13];
        this.frames[1] = this.sprites[13];
        this.frames[2] = this.sprites[12];
        this.frames[3] = this.sprites[9];
        this.frames[4] = this.sprites[6];
        this.frames[5] = this.sprites[3];

        // frameSets reads rows 12, 9, 6, 3, then 4, 7, 10, 10, then 5, 8, 11, 11, repeating rows
        // 10 and 11.
        this.frameSets[0] = this.sprites[12];
        this.frameSets[1] = this.sprites[9];
        this.frameSets[2] = this.sprites[6];
        this.frameSets[3] = this.sprites[3];
        this.frameSets[4] = this.sprites[4];
        this.frameSets[5] = this.sprites[7];
        this.frameSets[6] = this.sprites[10];
        this.frameSets[7] = this.sprites[10];
        this.frameSets[8] = this.sprites[5];
        this.frameSets[9] = this.sprites[8];
        this.frameSets[10] = this.sprites[11];
        this.frameSets[11] = this.sprites[11];
      }
    } catch (Exception e) {
      // An exception from any branch other than types 11–14 is printed here, and fields the
      // failing branch had not yet assigned stay unset.
      e.printStackTrace();
    }
  }
}
