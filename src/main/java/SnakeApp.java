/*
 * Runs a Snake game in a Swing window on a 25 by 15 cell board. A background TimerThread moves the
 * head once every speedTime milliseconds. It asks SnakePoint.move whether the snake shifts, grows
 * or crashes, then requests repaints of only the changed cells. paint draws the whole board, or
 * the game-over screen once lost is set. PlayingFieldKeyListener turns key presses into direction,
 * pause, reset, ghost-mode and speed changes, and takes the same lock as each tick so the two
 * never interleave. The first accepted arrow key starts the thread; later stops and resumes go
 * through its mayRun flag.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

public class SnakeApp extends JFrame{
  /**
   * Also serves as the lock for each timer tick, since keyPressed is synchronized on this same
   * object.
   */
  PlayingFieldKeyListener keyListener = new PlayingFieldKeyListener(this);
  /**
   * Direction requested by keys, applied on the next tick; actualXdec and actualYdec hold the one
   * last applied, and the arrow checks compare against those. Their start value 1 and the value 3
   * set on Esc are both nonzero on each axis, so any arrow is then accepted.
   */
  int xdec = 1, ydec = 1;
  int xPos = 13, yPos = 8;
  int actualXdec = 1, actualYdec = 1;
  /**
   * Milliseconds the timer sleeps between ticks; the speed keys keep it between 25 and 1000.
   */
  int speedTime = 100;
  boolean escaped = false, paused = false, lost = false;
  /**
   * Body cells as SnakePoint, oldest (tail) at index 0 and the head last; move appends at the end
   * and removes index 0.
   */
  Vector snake = new Vector();
  Color snakeColor = randomColor();
  Vector food = new Vector();
  Color foodColor = this.randomColor();
  /**
   * Replaced by the previous snake colour each time food is eaten.
   */
  Color oldest = new Color(snakeColor.getRed(), snakeColor.getGreen(), snakeColor.getBlue());
  TimerThread timer;

  //initialise game
  public void init() {
    this.setBackground(Color.white);
    // escaped turns true on the first Esc or pause and stays true, so a reset through init reuses
    // the existing timer and listener instead of adding a second one.
    if (!escaped) {
      this.timer = new TimerThread(this,this, this.getGraphics());
      this.addKeyListener(keyListener);
      this.requestFocus();
      // 25 by 15 cells at 20 pixels each fill the 500 by 300 border drawn in paintBG.
      SnakePoint.setBoard(25,15);
    }

    this.snake.addElement(new SnakePoint(13,8));
    // Food is placed after the head is in the vector, so it never starts on the head.
    this.food.addElement(SnakePoint.giveRandomPoint(snake));
    this.repaint();
  }

  public SnakeApp() {
    super("Snake");
    getContentPane().setLayout( new BorderLayout() );
    setBounds(1,1,530,350);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    init();

    setVisible(true);

  }

  private static class TimerThread extends Thread {
    JFrame parent;
    Graphics g;
    /**
     * running is set while run loops; mayRun is volatile because stopRunning is also called from
     * paint without taking the lock.
     */
    public  boolean running;
    public volatile boolean mayRun;

	TimerThread(SnakeApp owner, JFrame parent, Graphics g) {
		this.owner = owner;
		this.running = false;
		this.mayRun = true;
		this.parent = parent;
		this.g = g;
	}
	
	public void stopRunning(){
		this.mayRun = false;
	}

    public void run() {
      this.running = true;
      this.mayRun = true;
      while (true) {
        try {
          // speedTime is read on every pass, so a speed change takes effect on the next sleep.
          Thread.sleep(owner.speedTime);
        } catch (InterruptedException e) {
          this.running = false;
          break;
        }
        // keyPressed holds the same lock, so Esc or a turn never lands mid-tick.
        synchronized (owner.keyListener) {
          if (this.mayRun) {
            // Adding the board size first keeps the % operand non-negative: at x 0 moving left, (0
            // - 1 + 25) % 25 = 24.
            if (SnakePoint.ghostMode) {
              // wrap around the board edges
              owner.xPos = (owner.xPos + owner.xdec + SnakePoint.BOARDWIDTH) % SnakePoint.BOARDWIDTH;
              owner.yPos = (owner.yPos + owner.ydec + SnakePoint.BOARDHEIGHT) % SnakePoint.BOARDHEIGHT;
            }
            else {
              owner.xPos = owner.xPos + owner.xdec;
              owner.yPos = owner.yPos + owner.ydec;
            }
            // Copy the tail before move, which may remove it from index 0, so its cell can still
            // be repainted afterwards.
            SnakePoint lastPoint = new SnakePoint( (SnakePoint) owner.snake.elementAt(0));
            int result = (new SnakePoint(owner.xPos, owner.yPos)).move(owner.snake, owner.food);
            if (result == SnakePoint.LOST) {
              owner.lost = true;
              owner.repaint();
            }
            else if (result == SnakePoint.EATEN) {
              // After a meal the snake takes the food colour and the new food gets a fresh one.
              owner.oldest = owner.snakeColor;
              owner.snakeColor = owner.foodColor;
              owner.foodColor = owner.randomColor();
            }

            // Only the old tail, new head and food cells are repainted, not the whole board.
            owner.updatePoint(lastPoint.x, lastPoint.y);
            owner.updatePoint(owner.xPos, owner.yPos);
            owner.updatePoint( ( (SnakePoint)owner.food.elementAt(0)).x,
          		  (	(SnakePoint)owner.food.elementAt(0)).y);
            // Record the direction actually taken this tick; the key checks use it, so two quick
            // presses within one tick cannot reverse the snake.
            owner.actualXdec = owner.xdec;
            owner.actualYdec = owner.ydec;
          }
        }
      }
    }

	private final SnakeApp owner;
  }

  //draw board etc
  public void paint(Graphics g) {
    g.setColor(Color.white);
    g.fillRect( -1, -1, 530, 340);
    // When lost, paint stops the timer and shows only the game-over screen.
    if (lost == true) {
      this.timer.stopRunning();
      paintLost(g);
    }
    else {
      paintBG(g);
      paintFood(g);
      paintSnake(g);
    }
  }

  public void paintLost(Graphics g) {
    g.setColor(Color.red);
    g.setFont(new Font("Dialog", Font.BOLD, 50));
    g.drawString("Game Over", 100, 180);
    g.setColor(Color.green);
    g.setFont(new Font("Dialog", Font.BOLD, 30));
    // Each meal adds one cell, so the score is 20 per cell beyond the first: a 4-cell snake scores
    // 60.
    g.drawString("Your score : " + Integer.toString(20 * (snake.size() - 1)), 120, 300);

  }

  public void paintBG(Graphics g) {
    g.setColor(Color.blue);
    g.drawRect(11, 31, 500, 300);
    g.drawRect(12, 32, 498, 298);
    // Outside ghost mode a second, outer double border marks the walls as solid.
    if (!SnakePoint.ghostMode) {
      g.drawRect(9, 29, 504, 304);
      g.drawRect(10, 30, 502, 302);
    }
  }

  public void drawRectangle(int x, int y, Graphics g) {
    // Cell (x, y) maps to a 16 pixel square on a 20 pixel grid: cell (0,0) fills 13..28 by 33..48,
    // and cell (24,14) ends at 509, 329, inside the border at 11..511 by 31..331.
    g.fillRect(20 * x + 13, 20 * y + 33, 16, 16);
  }

  public void paintSnake(Graphics g) {

    g.setColor(snakeColor);
    for (int loop = 0; loop < snake.size(); loop++)
      drawRectangle( ( (SnakePoint) snake.elementAt(loop)).x,
                    ( (SnakePoint) snake.elementAt(loop)).y, g);
  }

  public void paintFood(Graphics g) {

    g.setColor(foodColor);
    drawRectangle( ( (SnakePoint) food.elementAt(0)).x,
                  ( (SnakePoint) food.elementAt(0)).y, g);
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void updatePoint(int x, int y) {
    // Uses the same cell geometry as drawRectangle, so only that square is redrawn.
    repaint(20 * x + 13, 20 * y + 33, 16, 16);
  }

  public Color randomColor() {
    int red,green,blue;
    // Draws again until the colour is neither nearly white (all channels above 200) nor dark (all
    // below 110).
    do{
        red = (int) Math.floor(256 * Math.random());
        green = (int) Math.floor(256 * Math.random());
        blue = (int) Math.floor(256 * Math.random());
    } while((red  > 200 && green > 200 && blue  > 200)||
            (red  < 110 && green < 110 && blue  < 110));
    return new Color(red, green, blue);
  }
  public void startTimer() {
    // A thread can be started only once: the first accepted arrow key starts it, and after a pause
    // or reset the same thread is resumed through mayRun.
    if (timer.getState() == Thread.State.NEW)
      timer.start();
    // escaped is set by both Esc and pause, so after either one, each accepted arrow press runs
    // this branch and clears paused.
    if (escaped) {
      timer.mayRun = true;
      paused = false;
    }
  }
  public static void main(String[] args) {
    new SnakeApp();
  }

	static class PlayingFieldKeyListener extends KeyAdapter {

		private final SnakeApp playingField;

		PlayingFieldKeyListener(SnakeApp field) {
			playingField = field;
		}

		public synchronized void keyPressed(KeyEvent k) {

			switch (k.getKeyCode()) {
				case KeyEvent.VK_LEFT :
					// While moving horizontally (actualYdec 0), Left is taken only when paused and
					// only if it does not reverse a rightward move; this is how a paused game
					// resumes. Otherwise Left is always taken. Example: moving right (1,0), Up
					// sets ydec to -1, but a Left pressed before the next tick is rejected because
					// actualYdec is still 0.
					if (playingField.actualYdec == 0) {
						if (playingField.paused) {
							if (playingField.actualXdec != 1) {
								playingField.ydec = 0;
								playingField.xdec = -1;
								playingField.startTimer();
							}
						}
					} else {
						playingField.xdec = -1;
						playingField.ydec = 0;
						playingField.startTimer();
					}
					break;
				case KeyEvent.VK_RIGHT :
					if (playingField.actualYdec == 0) {
						if (playingField.paused) {
							if (playingField.actualXdec != -1) {
								playingField.ydec = 0;
								playingField.xdec = +1;
								playingField.startTimer();
							}
						}
					} else {
						playingField.xdec = 1;
						playingField.ydec = 0;
						playingField.startTimer();
					}
					break;
				case KeyEvent.VK_UP :
					// Same rule as Left with the axes swapped: while moving vertically, Up only
					// resumes a pause, and not when it would reverse a downward move.
					if (playingField.actualXdec == 0) {
						if (playingField.paused) {
							if (playingField.actualYdec != 1) {
								playingField.ydec = -1;
								playingField.xdec = 0;
								playingField.startTimer();
							}
						}
					} else {
						playingField.ydec = -1;
						playingField.xdec = 0;
						playingField.startTimer();
					}
					break;
				case KeyEvent.VK_DOWN :
					if (playingField.actualXdec == 0) {
						if (playingField.paused) {
							if (playingField.actualYdec != -1) {
								playingField.ydec = 1;
								playingField.xdec = 0;
								playingField.startTimer();
							}
						}
					} else {
						playingField.ydec = 1;
						playingField.xdec = 0;
						playingField.startTimer();
					}
					break;
				case KeyEvent.VK_ESCAPE :
					// Reset: stop ticks, restore the start state on fresh vectors, and let init
					// rebuild the head and food.
					playingField.timer.stopRunning();
					playingField.escaped = true;
					playingField.actualXdec = 3;
					playingField.actualYdec = 3;
					playingField.xdec = 3;
					playingField.ydec = 3;
					playingField.xPos = 13;
					playingField.yPos = 8;
					playingField.lost = false;
					playingField.snake = new Vector();
					playingField.snakeColor = playingField.randomColor();
					playingField.food = new Vector();
					playingField.foodColor = playingField.randomColor();
					playingField.oldest = new Color(playingField.snakeColor.getRed(), playingField.snakeColor.getGreen(), playingField.snakeColor.getBlue());
		
					playingField.init();
					playingField.repaint();
					break;
				case KeyEvent.VK_P :
				case KeyEvent.VK_SHIFT :
					// Pause only stops ticks; the snake and its direction stay as they are until
					// an accepted arrow resumes.
					playingField.timer.stopRunning();
					// Setting escaped makes the next accepted arrow key resume through mayRun.
					playingField.escaped = true;
					playingField.paused = true;
					break;
				case KeyEvent.VK_SPACE :
					// Toggles wrapping and wall crashes; the repaint redraws the border to match.
					SnakePoint.ghostMode = !SnakePoint.ghostMode;
					playingField.repaint();
					break;
				case KeyEvent.VK_ADD :
				case KeyEvent.VK_A :
					// Lower speedTime is faster: 100 steps to 75, 50 and 25, then stops because 25
					// is below 50.
					if(playingField.speedTime >= 50){
						playingField.speedTime -= 25;
					}
					break;
				case KeyEvent.VK_SUBTRACT :
				case KeyEvent.VK_Q :
					// Slows by 25 ms per press, up to a limit of 1000.
					if(playingField.speedTime <= 975){
						playingField.speedTime += 25;
					}
					break;
					
				case KeyEvent.VK_R :
					playingField.repaint();
					break;
				default :
					break;
			}
		}
	}
}
