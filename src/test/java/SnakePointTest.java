/*
 * Tests SnakePoint's static rules on a Vector of cells listed tail first with the head last:
 * crashed, giveRandomPoint, and move with its NORMAL, EATEN and LOST results. restore resets the
 * static ghost mode and board size after each test, since several tests change them.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The rules of moving, eating and crashing. */
public class SnakePointTest {
  @After
  public void restore() {
    SnakePoint.ghostMode = true;
    SnakePoint.setBoard(25, 15);
  }

  static Vector cells(int... xy) {
    Vector v = new Vector();
    // Takes the ints as x, y pairs; an odd count throws on xy[i + 1].
    for (int i = 0; i < xy.length; i += 2)
      v.addElement(new SnakePoint(xy[i], xy[i + 1]));
    return v;
  }

  static boolean at(Object p, int x, int y) {
    return ((SnakePoint) p).samePosition(new SnakePoint(x, y));
  }

  @Test
  public void crashedCountsBodyFromIndex1ToSizeMinus4AndWallsOnlyWhenSolid() {
    // With six cells only indices 1 to size - 4 = 2 count, so (0, 0) and (1, 0) crash while the
    // tail (0, 1) and index 3 (2, 0) do not.
    Vector snake = cells(0, 1, 0, 0, 1, 0, 2, 0, 2, 1, 1, 1);
    assertTrue(new SnakePoint(0, 0).crashed(snake));
    assertTrue(new SnakePoint(1, 0).crashed(snake));
    assertFalse(new SnakePoint(0, 1).crashed(snake));
    assertFalse(new SnakePoint(2, 0).crashed(snake));
    assertFalse(new SnakePoint(-1, 0).crashed(snake));
    // With solid walls the 25 by 15 board accepts 0 to 24 and 0 to 14.
    SnakePoint.ghostMode = false;
    assertTrue(new SnakePoint(-1, 0).crashed(snake));
    assertTrue(new SnakePoint(0, -1).crashed(snake));
    assertTrue(new SnakePoint(25, 0).crashed(snake));
    assertTrue(new SnakePoint(0, 15).crashed(snake));
    assertFalse(new SnakePoint(24, 14).crashed(snake));
  }

  @Test
  public void giveRandomPointPicksACellOffTheSnake() {
    // A 3 by 1 board with cells 0 and 2 taken leaves only (1, 0) free.
    SnakePoint.setBoard(3, 1);
    for (int i = 0; i < 50; i++)
      assertTrue(at(SnakePoint.giveRandomPoint(cells(0, 0, 2, 0)), 1, 0));
  }

  @Test
  public void aStepDropsTheTailUnlessItEatsOrCrashes() {
    Vector snake = cells(0, 0, 1, 0);
    assertEquals(SnakePoint.NORMAL, new SnakePoint(2, 0).move(snake, cells(5, 5)));
    assertEquals(2, snake.size());
    assertTrue(at(snake.elementAt(0), 1, 0) && at(snake.elementAt(1), 2, 0));
    // move accepts the food as a Vector or as a single SnakePoint.
    assertEquals(SnakePoint.NORMAL, new SnakePoint(3, 0).move(snake, new SnakePoint(5, 5)));
    assertTrue(at(snake.elementAt(0), 2, 0) && at(snake.elementAt(1), 3, 0));
    SnakePoint.ghostMode = false;
    assertEquals(SnakePoint.LOST, new SnakePoint(-1, 0).move(snake, cells(5, 5)));
    assertEquals(2, snake.size());
  }

  @Test
  public void eatingGrowsTheSnakeAndHandsOnFoodOffTheNewHead() {
    SnakePoint.setBoard(3, 1);
    // Food placement is random, so the check is repeated; after eating, (2, 0) is the only free
    // cell.
    for (int i = 0; i < 20; i++) {
      Vector snake = cells(0, 0), food = cells(1, 0);
      assertEquals(SnakePoint.EATEN, new SnakePoint(1, 0).move(snake, food));
      assertEquals(2, snake.size());
      assertTrue(at(food.elementAt(0), 2, 0));
      snake = cells(0, 0);
      SnakePoint one = new SnakePoint(1, 0);
      assertEquals(SnakePoint.EATEN, new SnakePoint(1, 0).move(snake, one));
      assertEquals(2, snake.size());
      // A SnakePoint passed as food is itself moved to the new cell.
      assertTrue(at(one, 2, 0));
    }
  }
}
