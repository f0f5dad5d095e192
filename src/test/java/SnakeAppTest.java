/*
 * Drives the game end to end: open runs SnakeApp.main, picks up the displayable SnakeApp frame and
 * waits for a painted pixel before any test acts. Tests send key presses on the event thread
 * through key, then poll the game's fields and screen pixels with await. close disposes the
 * window, interrupts its timer thread and resets SnakePoint's static ghost mode and board size, so
 * each test starts from the same state. The quit test runs main in a child JVM, because closing
 * the window is expected to end the whole process.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The jobs of the game, played in the window that SnakeApp.main opens, with keys sent to it. */
public class SnakeAppTest {
  SnakeApp app;

  void open() throws Exception {
    // Closing first lets the tests that open the game in a loop dispose the previous window before
    // launching another.
    close();
    SnakeApp.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f instanceof SnakeApp && f.isDisplayable())
        app = (SnakeApp) f;
    // Waiting for a painted pixel makes sure the window is on screen before keys are sent;
    // waitForIdle then drains pending events.
    await(() -> Color.blue.equals(pixel(11, 100)));
    new Robot().waitForIdle();
  }

  @After
  public void close() {
    if (app == null)
      return;
    app.dispose();
    Thread t = app.timer;
    t.interrupt();
    app = null;
    // SnakePoint's settings are static, so without this reset a test that changes them would leak
    // into later tests.
    SnakePoint.ghostMode = true;
    SnakePoint.setBoard(25, 15);
  }

  void key(int code) throws Exception {
    // invokeAndWait returns only after the key handler has run, which is why tests can assert
    // fields straight after key without polling.
    EventQueue.invokeAndWait(() -> app.dispatchEvent(new KeyEvent(app, KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
  }

  SnakePoint head() {
    return (SnakePoint) app.snake.lastElement();
  }

  Color pixel(int x, int y) throws Exception {
    Point p = app.getLocationOnScreen();
    return new Robot().getPixelColor(p.x + x, p.y + y);
  }

  Color cell(int x, int y) throws Exception {
    // Each board cell is 20 pixels, offset by 21 and 41 inside the window; for example, cell (13,
    // 8) maps to pixel (281, 201).
    return pixel(20 * x + 21, 20 * y + 41);
  }

  boolean shows(Color c, int x, int y, int width, int height) throws Exception {
    Point p = app.getLocationOnScreen();
    BufferedImage area = new Robot().createScreenCapture(new Rectangle(p.x + x, p.y + y, width, height));
    // Scans the capture row by row, with i % width as the column and i / width as the row; an
    // empty area never enters the loop and gives false.
    for (int i = 0; i < width * height; i++)
      if (area.getRGB(i % width, i / width) == c.getRGB())
        return true;
    return false;
  }

  static void await(Callable<Boolean> done) throws Exception {
    // Polls every 5 ms and fails with "timed out" after 5 seconds; exceptions thrown by the
    // condition propagate.
    long end = System.currentTimeMillis() + 5000;
    while (!done.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  @Test
  public void startOpensTheBoardAndTheSnakeWaits() throws Exception {
    Vector thrown = new Vector();
    Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    // Catches uncaught exceptions from any thread over five open and close cycles; the old handler
    // is restored in finally and the list must stay empty.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    try {
      for (int i = 0; i < 5; i++) {
        open();
        assertEquals("Snake", app.getTitle());
        assertEquals(new Dimension(530, 350), app.getSize());
        assertEquals(Color.white, app.getBackground());
        assertEquals(1, app.snake.size());
        assertTrue(head().samePosition(new SnakePoint(13, 8)));
        assertFalse(head().samePosition((SnakePoint) app.food.elementAt(0)));
        Thread t = app.timer;
        // The timer thread has not been started yet, so the snake waits for a first key.
        assertEquals(Thread.State.NEW, t.getState());
      }
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(old);
    }
    assertEquals("[]", thrown.toString());
  }

  @Test
  public void arrowsStartAndTurnTheSnakeButNeverOntoItsNeck() throws Exception {
    open();
    // A 300 ms tick keeps the next three keys within one step, so RIGHT after UP is judged against
    // the last move left and must be refused.
    app.speedTime = 300;
    key(KeyEvent.VK_LEFT);
    await(() -> head().x == 12);
    key(KeyEvent.VK_RIGHT);
    key(KeyEvent.VK_UP);
    key(KeyEvent.VK_RIGHT);
    assertEquals(0, app.xdec);
    assertEquals(-1, app.ydec);
    int x = head().x;
    await(() -> head().y == 7);
    assertEquals(x, head().x);
  }

  @Test
  public void eatingGrowsTheSnakeInTheFoodsColourAndMovesTheFood() throws Exception {
    open();
    // Food one cell right of the start head (13, 8) is eaten on the first step right.
    app.food.setElementAt(new SnakePoint(14, 8), 0);
    Color eaten = app.foodColor;
    key(KeyEvent.VK_RIGHT);
    await(() -> app.snake.size() == 2 && app.snakeColor == eaten && app.foodColor != eaten);
    SnakePoint food = (SnakePoint) app.food.elementAt(0);
    for (Object p : app.snake)
      assertFalse(food.samePosition((SnakePoint) p));
    // Over 10000 samples, randomColor never gives all channels above 200 nor all below 110.
    for (int i = 0; i < 10000; i++) {
      Color c = app.randomColor();
      assertFalse(c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() > 200);
      assertFalse(c.getRed() < 110 && c.getGreen() < 110 && c.getBlue() < 110);
    }
  }

  @Test
  public void hittingTheBodyShowsGameOverAndEscStartsAgain() throws Exception {
    open();
    // Cells run tail first with the head last at (13, 8); a step down lands on (13, 9), index 1,
    // within the checked body range 1 to size - 4 = 3.
    app.snake = SnakePointTest.cells(12, 9, 13, 9, 14, 9, 14, 8, 14, 7, 13, 7, 13, 8);
    key(KeyEvent.VK_DOWN);
    await(() -> app.lost && shows(Color.red, 100, 140, 300, 40) && shows(Color.green, 120, 275, 300, 25));
    // Three ticks later the snake is unchanged: a lost game no longer moves.
    Thread.sleep(3 * app.speedTime);
    assertEquals(7, app.snake.size());
    assertTrue(head().samePosition(new SnakePoint(13, 8)));
    key(KeyEvent.VK_ESCAPE);
    assertFalse(app.lost);
    // Moving the food to the corner keeps the next step from eating, so the size 1 check holds.
    app.food.setElementAt(new SnakePoint(0, 0), 0);
    key(KeyEvent.VK_UP);
    await(() -> head().y == 7 && app.snake.size() == 1);
  }

  @Test
  public void pOrShiftStopsTheSnakeAndANonReversingArrowResumesIt() throws Exception {
    open();
    key(KeyEvent.VK_RIGHT);
    await(() -> head().x == 14);
    key(KeyEvent.VK_SHIFT);
    Thread.sleep(2 * app.speedTime);
    int x = head().x;
    // LEFT would reverse the last move, so it does not resume the paused snake.
    key(KeyEvent.VK_LEFT);
    Thread.sleep(3 * app.speedTime);
    assertEquals(x, head().x);
    key(KeyEvent.VK_RIGHT);
    await(() -> head().x == x + 1);
  }

  @Test
  public void escGivesANewSnakeThatAnyArrowStarts() throws Exception {
    for (int first : new int[] {KeyEvent.VK_ESCAPE, KeyEvent.VK_P}) {
      open();
      key(first);
      key(KeyEvent.VK_RIGHT);
      await(() -> head().x == 14);
    }
    // The window from the P round is still open and keeps moving right.
    await(() -> head().x == 15);
    Color colour = app.snakeColor;
    key(KeyEvent.VK_ESCAPE);
    assertEquals(1, app.snake.size());
    assertTrue(head().samePosition(new SnakePoint(13, 8)));
    assertFalse(head().samePosition((SnakePoint) app.food.elementAt(0)));
    assertNotEquals(colour, app.snakeColor);
    key(KeyEvent.VK_LEFT);
    await(() -> head().x == 12);
  }

  @Test
  public void spaceSwitchesBetweenWrappingAndSolidWalls() throws Exception {
    open();
    assertEquals(Color.white, pixel(10, 100));
    key(KeyEvent.VK_SPACE);
    await(() -> Color.blue.equals(pixel(10, 100)));
    key(KeyEvent.VK_SPACE);
    await(() -> Color.white.equals(pixel(10, 100)));
    app.speedTime = 50;
    key(KeyEvent.VK_UP);
    // Head y above 8 after moving up means the head wrapped past the top row.
    await(() -> head().y > 8);
    key(KeyEvent.VK_SPACE);
    await(() -> app.lost);
    // The crash at the top wall leaves the head on row 0, so the losing step is not applied.
    assertTrue(head().samePosition(new SnakePoint(13, 0)));
  }

  @Test
  public void speedKeysChangeTheTickBy25MsWithinBounds() throws Exception {
    open();
    key(KeyEvent.VK_A);
    key(KeyEvent.VK_ADD);
    assertEquals(50, app.speedTime);
    key(KeyEvent.VK_A);
    key(KeyEvent.VK_A);
    assertEquals(25, app.speedTime);
    key(KeyEvent.VK_SUBTRACT);
    assertEquals(50, app.speedTime);
    // From 50, forty steps of 25 would reach 1050, so 1000 shows the upper bound.
    for (int i = 0; i < 40; i++)
      key(KeyEvent.VK_Q);
    assertEquals(1000, app.speedTime);
  }

  @Test
  public void rRepaintsTheBoard() throws Exception {
    open();
    app.snakeColor = Color.magenta;
    // Recolouring alone does not redraw the resting snake; only R does.
    Thread.sleep(3 * app.speedTime);
    assertNotEquals(Color.magenta, cell(13, 8));
    key(KeyEvent.VK_R);
    await(() -> Color.magenta.equals(cell(13, 8)));
  }

  @Test
  public void closingTheWindowExitsWithStatus0() throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "SnakeAppTest").inheritIO().start();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  /** The child JVM of the Quit test: opens the game and closes its window. */
  public static void main(String[] args) throws Exception {
    SnakeAppTest test = new SnakeAppTest();
    test.open();
    EventQueue.invokeAndWait(() -> test.app.dispatchEvent(
        new WindowEvent(test.app, WindowEvent.WINDOW_CLOSING)));
    // Reached only if closing the window did not end the process, so status 3 then fails the test.
    System.exit(3);
  }
}
