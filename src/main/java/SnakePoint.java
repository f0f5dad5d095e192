/*
 * Models one board cell of the snake or its food, and holds the rules shared as static state:
 * board size, ghost mode and move results. A move call tests the new head against the body and,
 * outside ghost mode, the walls. It then appends the head and either drops the tail or, on food,
 * keeps it and places new food on a free cell. Each instance gets a serial id, so position checks
 * and identity checks stay separate.
 */
import java.util.Vector;

public class SnakePoint {
  /**
   * id is a serial number taken from nextId. Every constructor takes the next one, so even a copy
   * differs in id.
   */
  public int x = 0, y = 0, id = 0;
  public static int BOARDWIDTH = 25, BOARDHEIGHT = 15;
  /**
   * In ghost mode the head wraps at the edges and walls do not end the game; Space toggles it.
   */
  public static boolean ghostMode = true;

  public static void setBoard(int boardX,int boardY){
    BOARDWIDTH = boardX;
    BOARDHEIGHT = boardY;
  }

  public static int nextId = 0;

  public static final int LOST = -1;
  public static final int NORMAL = 0;
  public static final int EATEN = 1;

  public SnakePoint() {
    id = nextId;
    nextId++;
  }

  public SnakePoint(int xx, int yy) {
    x = xx;
    y = yy;
    id = nextId;
    nextId++;
  }

  public SnakePoint(SnakePoint p) {
    x = p.x;
    y = p.y;
    id = nextId;
    nextId++;
  }

  public String toString() {
    return "x : " + x + "  y : " + y + "  no:" + id;
  }

  /**
   * Overloads rather than overrides Object.equals, and also compares id, so two separately built
   * points at one cell are not equal; samePosition ignores id.
   */
  public boolean equals(SnakePoint p) {
    if (id != p.id)
      return false;

    if (x != p.x)
      return false;

    if (y != p.y)
      return false;

    return true;
  }

  public boolean samePosition(SnakePoint p) {
    if (x != p.x)
      return false;
    if (y != p.y)
      return false;
    return true;
  }

  public boolean samePositionButNotEqual(SnakePoint p){
    if(id == p.id)  return false;
    if(!samePosition(p))    return false;
    return true;
  }

  public boolean crashed(Vector snake){
    boolean result = false;
    // In ghost mode a snake of three or fewer cells cannot crash.
    if(snake.size() <= 3 && ghostMode)  return false;
    // Checks indices 1 through size - 4: index 0 is the tail, which this move removes, and the
    // last three are the cells nearest the head.
    for(int loop = 1; loop < snake.size() - 3; loop++){
      if(samePositionButNotEqual((SnakePoint)snake.elementAt(loop))){
        result = true;
        break;
      }
    }
    if(!ghostMode){
      // Walls count only outside ghost mode: on a 25 wide board, x 25 or -1 crashes.
      if(x < 0 || y <0 || x >= BOARDWIDTH || y >= BOARDHEIGHT){
        result = true;
      }
    }
    return result;
  }

  public static SnakePoint giveRandomPoint() {
    int x = (int) Math.floor(BOARDWIDTH * Math.random());
    int y = (int) Math.floor(BOARDHEIGHT * Math.random());
    return new SnakePoint(x, y);
  }

  public static SnakePoint giveRandomPoint(Vector snake){
    boolean onSnake;
    SnakePoint p;
    do{
      onSnake = false;
      p = giveRandomPoint();
      // Draws again until the point lies on no snake cell.
      for(int loop = 0; loop < snake.size(); loop++){
        if(!onSnake && p.samePosition((SnakePoint)snake.elementAt(loop)))
          onSnake = true;
      }
    }while(onSnake);
    return p;
  }

  public int move(Vector snake,Vector food){
    // The crash test runs before the head is appended, so the head is never compared with itself.
    if(crashed(snake))  return LOST;
    snake.addElement(this);
    boolean makeLonger = false;
    for(int loop = 0; loop < food.size(); loop++){
      if(samePosition((SnakePoint)food.elementAt(loop))){
        makeLonger = true;
        // The eaten food is replaced at the end of the list, and the new spot avoids both the new
        // head and the tail that is kept.
        food.removeElementAt(loop);
        food.addElement(giveRandomPoint(snake));
      }
    }

    // Without food the tail is dropped and the length stays the same; on food the tail is kept, so
    // the length grows by one.
    if(!makeLonger){
      snake.removeElementAt(0);
      return NORMAL;
    }
    else{
      return EATEN;
    }
  }

  /**
   * Same rules with a single food point, which is moved in place instead of replaced.
   */
  public int move(Vector snake,SnakePoint food){
    if(crashed(snake))  return LOST;
    snake.addElement(this);
    boolean makeLonger = false;
    if(samePosition(food)){
        makeLonger = true;
        SnakePoint next = giveRandomPoint(snake);
        food.x = next.x;
        food.y = next.y;
    }

    if(!makeLonger){
      snake.removeElementAt(0);
      return NORMAL;
    }
    else{
      return EATEN;
    }
  }
}
