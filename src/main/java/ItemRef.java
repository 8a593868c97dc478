/**
 * One entry of the scene's draw queue: which group and member it stands for, its kind (1 traffic,
 * 2 track item), its place in the sorted order and the position it is sorted by.
 */
public final class ItemRef
{
  /**
   * DriveTest expects 0 here for every queued traffic car and opponent.
   */
  public int index;
  public int order;
  public int kind;
  public int group;
  public int slot;
  public int key;
}
