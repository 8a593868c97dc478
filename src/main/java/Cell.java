/**
 * Stores a y, x position and a symbol; the second constructor copies all three from another Cell.
 */
public final class Cell
{
  public short y;
  public short x;
  public char symbol;

  public Cell()
  {
  }

  public Cell(Cell c) {
    this.y = c.y;
    this.x = c.x;
    this.symbol = c.symbol;
  }
}
