/*
 * Keeps a fixed set of obstacles, each stepping through a row of distance slots in the inherited
 * cells array, and works out which lie just ahead of the car and where to draw them. update
 * compares each obstacle's current slot with car.totalDistance. A passed slot moves the obstacle
 * to its next slot, optionally pushing the passed slot further ahead by a random amount. A slot
 * within stateCount ahead marks the obstacle active, with its distance in states and a derived
 * value in flags. drawItem turns states and flags into a frame and position for active obstacles,
 * and advance moves a slot by the obstacle's speed within wrapLength.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Obstacles
 */
public final class ObstacleField extends SceneObject
{
  // Speeds
  private int[] speeds;

  // Activations
  private boolean[] active;

  // Distance
  public int wrapLength;

  // Lanes
  private int[] lanes;
  /**
   * Reseeded in update before each respawn that moves to a next slot; last-slot respawns draw
   * without reseeding.
   */
  private Random random;

  /**
   * Constructor
   */
  public ObstacleField(int count, short id)
  {
    super(count, id);
    this.speeds = new int[count];
    this.lanes = new int[count];
    this.active = new boolean[count];
    this.kinds = new int[count];

    // Every item starts with kind 0.
    random = new Random();
    for(int i = 0; i < count; i++)
    {
      kinds[i] = 0;
    }
  }

  /**
   * Indexes at or above count give false, -1 from getSpeed and getLane; negative indexes are not
   * checked.
   */
  public final boolean isActive(int obstacleIndex)
  {
    if(obstacleIndex < this.count)
    {
      return this.active[obstacleIndex];
    }
    return false;
  }

  /**
   * Speeds are kept in hundredths: setSpeed(i, 250) makes getSpeed return 2, and advance moves by
   * the same truncated amount.
   */
  public final int getSpeed(int obstacleIndex)
  {
    if(obstacleIndex < this.count)
    {
      return this.speeds[obstacleIndex]/100;
    }
    return -1;
  }

  public final int getLane(int obstacleIndex)
  {
    if(obstacleIndex < this.count)
    {
      return this.lanes[obstacleIndex];
    }
    return -1;
  }

  public final void setActive(int obstacleIndex, boolean value)
  {
    this.active[obstacleIndex] = value;
  }

  public final void setSpeed(int obstacleIndex, int value)
  {
    this.speeds[obstacleIndex] = value;
  }

  public final void setLane(int obstacleIndex, int value)
  {
    this.lanes[obstacleIndex] = value;
  }

  public final void advance(int obstacleIndex)
  {
    // Applies one wrap each way: with wrapLength 1000, 980 plus 50 becomes 30 and 20 minus 50
    // becomes 970; a value equal to wrapLength stays.
    this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] += this.speeds[obstacleIndex]/100;
    if(this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] > this.wrapLength)
    {
      this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] = this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] - this.wrapLength;
    }
    if(this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] < 0)
    {
      this.cells[obstacleIndex][this.getCellIndex(obstacleIndex)] += this.wrapLength;
    }
  }

  public final void drawItem(Graphics g, Car car, int tilt, ItemRef item, boolean oncoming, boolean roadBlock)
  {
    // The 10..190 window keeps the lookups in range: states/40 runs 0..4 and states/51 runs 0..3,
    // so frames needs at least six entries for the 5 - states/40 lookups.
    if(getStates(item.index) < 190  && getStates(item.index) > 10)
    {
      int screenOffset = GameState.limit/10 - this.kinds[item.index];
      int offsetScreenAdjusted = getFlags(item.index);
      int f3 = (GameState.roadWidth * 10 + offsetScreenAdjusted*2*GameState.averageGap)*100*screenOffset/((2*GameState.limit/10))/1000;
      int f2 = (GameState.roadWidth * 10 + offsetScreenAdjusted*2*GameState.averageGap)*100/1000;
      int dy;
      if(!oncoming && !roadBlock)
      {
          // With the clamp, dy is 150 - frames[k][3], k being the lookup index, plus flags - 10
          // when that is positive; flags 4 gives just 150 - frames[k][3].
          dy = 150 + getFlags(item.index) - frames[5-getStates(item.index) / 40][3] - 10;
          if(dy < 150 - frames[5-getStates(item.index) / 40][3])
          {
              dy = 150 - frames[5-getStates(item.index) / 40][3];
          }
          if(isActive(item.index))
          {
              // Flags 0 gives a tilt term of 4900*tilt*15/49000, so tilt 2 adds 3, while flags 70
              // gives 0; the car.getPosition term grows with flags instead.
              int dx = (70-offsetScreenAdjusted)*(70-offsetScreenAdjusted)*tilt*15/49000  + 88 + (offsetScreenAdjusted)*car.getPosition()/50 - f2/2 + f3 - frames[5-getStates(item.index) / 40][2] / 2;
              // With six frames 200/5 is 40, so states 100 draws frames[5 - 2], the same entry
              // used for dy and dx.
              GameScene.instance.drawSprite(g, image,  frames[frames.length-1-(getStates(item.index)/(200/(frames.length - 1)))], dx, dy);
          }
      }
      else if(!roadBlock)
      {
          dy = 150 + getFlags(item.index) - frames[3-getStates(item.index) / 51][3] - 10;
          if(dy < 150 - frames[3-getStates(item.index) / 51][3])
          {
              dy = 150 - frames[3-getStates(item.index) / 51][3];
          }
          if(isActive(item.index))
          {
              int dx = (70-offsetScreenAdjusted)*(70-offsetScreenAdjusted)*tilt*15/49000  + 88  + (offsetScreenAdjusted)*car.getPosition()/50 - f2/2 + f3 - frames[3-getStates(item.index) / 51][2] / 2;
              GameScene.instance.drawSprite(g, image, frames[frames.length - 1-(getStates(item.index)/51)], dx, dy);
          }
      }
      else if(roadBlock)
      {
          dy = 150 + getFlags(item.index) - frames[5-getStates(item.index) / 40][3];
          dy = dy - 10;
          if(dy < 150 - frames[5-getStates(item.index) / 40][3])
          {
              dy = 150 - frames[5-getStates(item.index) / 40][3];
          }
          if(isActive(item.index))
          {
              // Like the first case except car.getPosition is divided by 30, so this case shifts
              // further with the car's position.
              int dx = (70-offsetScreenAdjusted)*(70-offsetScreenAdjusted)*tilt*15/49000+88 + (offsetScreenAdjusted)*car.getPosition()/30 - f2/2 + f3 - frames[5-getStates(item.index) / 40][2] / 2;
              GameScene.instance.drawSprite(g, image, frames[frames.length-1-(getStates(item.index)/(200/(frames.length - 1)))], dx, dy);
          }
      }

    }
  }

  public final void update(Car car, int stateCount, boolean respawn)
  {
    for(int i = 0; i < this.count; i++)
    {
      this.setActive(i, false);

      // Near the wrap point: the car is past wrapLength - 200 and the slot lies more than 50
      // behind it, so the slot counts as the next round. Example: wrapLength 10000, totalDistance
      // 9950 and slot 120 give wrapDifference -50 and distance 170, active when stateCount is at
      // least 170.
      if((car.totalDistance+200-wrapLength > 0 && getCell(i, getCellIndex(i)) - car.totalDistance+50 < 0))
      {
        int wrapDifference = car.totalDistance - wrapLength;
        if (getCell(i, getCellIndex(i))-wrapDifference <= 0)
          {
          if (getCellIndex(i)-(cellCount-1) < 0)
            setCellIndex(i, getCellIndex(i)+1);
          else
            setCellIndex(i, 0);
        }
        else if (getCell(i, getCellIndex(i))-wrapDifference-stateCount <= 0)
        {
          this.setActive(i, true);
          this.setStates(i, getCell(i, getCellIndex(i))-wrapDifference);
          // << binds looser than +, so the divisor is 4*(33 + states): states 100 gives 8880/532 =
          // 16, states 30 gives 43, and states 0 gives 90, which the cap turns into 69.
          this.setFlags(i, (11880- 30 * this.getStates(i))/(33 + this.getStates(i)<<2));
          if(this.getFlags(i) >= 70)
          {
              this.setFlags(i, 69);
          }
          }
      }
      else if(getCell(i, getCellIndex(i)) - car.totalDistance+100 > 0 && getCell(i, getCellIndex(i)) - car.totalDistance-300 < 0)
      {
        // Ordinary case, slot from 100 behind to 300 ahead: at or behind the car it is passed,
        // otherwise active when its distance is at most stateCount.
        if (getCell(i, getCellIndex(i))-car.totalDistance <= 0)
        {
          if (getCellIndex(i)-(cellCount-1) < 0)
          {
            if(respawn)
            {

              // Reseeded from the clock plus the member index, so members passed in the same
              // millisecond get different distances; the added distance is 500..1499.
              random.setSeed(System.currentTimeMillis() + i);
              int addedDistance = 500 + Math.abs(random.nextInt() % 1000);
              // The added distance goes into the slot being left, before the index moves on, so
              // that slot lies further ahead on a later pass.
              setCell(i, getCellIndex(i), getCell(i, getCellIndex(i))+addedDistance);
            }
              setCellIndex(i, getCellIndex(i)+1);
          }
          else
          {
              if(respawn)
              {
                  int addedDistance = 300 + Math.abs(random.nextInt() % 800);
                  setCell(i, getCellIndex(i), getCell(i, getCellIndex(i))+addedDistance);
              }
            setCellIndex(i, 0);
          }
        }
        else if (getCell(i, getCellIndex(i))-car.totalDistance-stateCount <= 0)
        {
          this.setActive(i, true);
          this.setStates(i, getCell(i, getCellIndex(i))-car.totalDistance);
          this.setFlags(i, (11880- 30 * this.getStates(i))/(33 + this.getStates(i)<<2));
          if(this.getFlags(i) >= 70)
          {
              this.setFlags(i, 69);
          }
        }
      }
      else
      {
        // Reached when the slot is at least 300 ahead or 100 or more behind outside the wrap case;
        // only the far-ahead case resets a last-slot index to 0.
        if(getCell(i, getCellIndex(i)) - car.totalDistance - 200 >= 0)
        {
            this.setActive(i, false);

            if (getCellIndex(i)-(cellCount-1) >= 0)
            {
              setCellIndex(i, 0);
            }
        }

      }
    }
  }
}
