/*
 * Animates and draws card sprites held in static parallel arrays indexed by sprite number. A still
 * sprite gets its position, layer and source rect once. A flight stores up to three waypoints and
 * two timed legs, and update moves the sprite along them from a per-sprite clock, switching
 * between the start image, the flip frames and the end image. When the clock passes the last leg,
 * the sprite lands on the final waypoint and calls decrementPending once on the board that started
 * it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The table of 128 card sprites, kept in static arrays indexed by sprite. A sprite is still (setup,
 * place) or flies over one or two legs (moveFrom, moveVia), each leg waiting for its move's turn.
 */
public class CardSprite
{
  private static final int COUNT = 128;
  /** How high a card marked by the random flag hops over its leg. */
  private static final int HOP = 24;
  /**
   * Drawing layer; a cleared sprite gets COUNT, a placed one its layer base plus its index in the
   * pile.
   */
  public static int[] layer = new int[COUNT];
  public static boolean[] foreground = new boolean[COUNT];
  public static boolean[] moving = new boolean[COUNT];
  /**
   * Current top-left corner where paint draws the sprite.
   */
  public static short[] posX = new short[COUNT];
  public static short[] posY = new short[COUNT];
  public static short[] width = new short[COUNT];
  public static short[] height = new short[COUNT];
  /**
   * Where the sprite began: its still position or its first waypoint.
   */
  public static short[] startX = new short[COUNT];
  public static short[] startY = new short[COUNT];
  public static boolean[] hasSource = new boolean[COUNT];
  public static short[] srcX = new short[COUNT];
  public static short[] srcY = new short[COUNT];
  public static short[] srcWidth = new short[COUNT];
  public static short[] srcHeight = new short[COUNT];
  /** The image id drawn now. */
  static int[] image = new int[COUNT];
  // A flight: its waypoints with the layer and height there, its legs, and what it shows.
  private static int[] legs = new int[COUNT];
  private static short[][] pointX = new short[COUNT][3];
  private static short[][] pointY = new short[COUNT][3];
  private static int[][] pointLayer = new int[COUNT][3];
  private static short[][] pointHeight = new short[COUNT][3];
  private static int[][] legStart = new int[COUNT][2];
  private static int[][] legLength = new int[COUNT][2];
  /** The leg over which the card turns over, -1 for none. */
  private static int[] flipLeg = new int[COUNT];
  /** Start, flip and end image ids. */
  private static int[][] images = new int[COUNT][3];
  /**
   * Source rects of the start and end images; the flip frames take their size from the start rect.
   */
  private static Rect[][] rects = new Rect[COUNT][2];
  /**
   * Milliseconds since the flight began, summed over update calls.
   */
  private static int[] clock = new int[COUNT];
  private static boolean[] hop = new boolean[COUNT];
  /**
   * The board told when this sprite lands; set to null afterwards so it is told only once.
   */
  private static SolitaireBoard[] boards = new SolitaireBoard[COUNT];
  
  public static void clear(int i)
  {
    layer[i] = COUNT;
    // An unused sprite has no image, no source rect and no flight.
    image[i] = -1;
    foreground[i] = false;
    moving[i] = false;
    hasSource[i] = false;
    boards[i] = null;
  }
  
  public static void setup(int i, int imageId, Position position, byte layerIndex, byte spriteHeight)
  {
    clear(i);
    image[i] = imageId;
    layer[i] = layerIndex;
    height[i] = spriteHeight;
    startX[i] = position.x;
    startY[i] = position.y;
  }
  
  public static void place(int i, Position position, byte layerBase, byte spriteHeight, byte index, int imageId, Rect rect)
  {
    // The layer is the base plus the card's index, so a card higher in its pile gets a higher
    // layer.
    setup(i, imageId, position, (byte)(layerBase + index), spriteHeight);
    posX[i] = position.x;
    posY[i] = position.y;
    setSource(i, rect);
  }
  
  public static void moveFrom(int i, Position from, Position to, byte fromBase, byte toBase, byte fromHeight, byte toHeight, byte fromIndex, byte toIndex, PileSlot slot, boolean flip, int startImage, int flipImage, int endImage, Rect startRect, Rect endRect, SolitaireBoard board, boolean random)
  {
    // A single leg from waypoint 0 to waypoint 1, turning over on that leg or not at all.
    fly(i, 1, flip ? 0 : -1, startImage, flipImage, endImage, startRect, endRect, board, random);
    point(i, 0, from, fromBase + fromIndex, fromHeight);
    point(i, 1, to, toBase + toIndex, toHeight);
    leg(i, 0, slot, 0);
  }
  
  public static void moveVia(int i, Position from, Position via, Position to, byte fromBase, byte viaBase, byte toBase, byte fromHeight, byte viaHeight, byte toHeight, byte fromIndex, byte viaIndex, byte toIndex, PileSlot firstSlot, PileSlot secondSlot, boolean flipFirst, boolean flipSecond, int startImage, int flipImage, int endImage, Rect startRect, Rect endRect, SolitaireBoard board, boolean random)
  {
    // The flip happens on the first leg if asked, else on the second, else never; it can't happen
    // on both.
    fly(i, 2, flipFirst ? 0 : flipSecond ? 1 : -1, startImage, flipImage, endImage, startRect, endRect, board, random);
    point(i, 0, from, fromBase + fromIndex, fromHeight);
    point(i, 1, via, viaBase + viaIndex, viaHeight);
    point(i, 2, to, toBase + toIndex, toHeight);
    leg(i, 0, firstSlot, 0);
    // The second leg waits at least until the first has ended, even if its slot would start it
    // sooner.
    leg(i, 1, secondSlot, legStart[i][0] + legLength[i][0]);
  }
  
  /** Advances a flight by elapsed milliseconds; a card that lands tells its board once. */
  public static void update(int i, int elapsed)
  {
    if (!moving[i]) {
      return;
    }
    // Both legs are timed on the same clock, so leg starts are absolute times within the flight.
    int t = clock[i] += elapsed;
    int last = legs[i] - 1;
    if (t >= legStart[i][last] + legLength[i][last])
    {
      moving[i] = false;
      show(i, 2, 0, 1);
      // Landing puts the sprite exactly on the final waypoint with that waypoint's layer and
      // height, which no in-flight frame does.
      at(i, last + 1, last + 1, 0, 1);
      boards[i].decrementPending();
      boards[i] = null;
      return;
    }
    // Until leg 1 starts, even after leg 0 has ended, the sprite stays on leg 0, which holds it at
    // the via point.
    int leg = (last == 1) && (t >= legStart[i][1]) ? 1 : 0;
    int length = legLength[i][leg];
    // done is clamped to 0..length, so a leg that hasn't started holds the card at its start: t 30
    // with a leg start of 60 gives done 0.
    int done = Math.min(Math.max(t - legStart[i][leg], 0), length);
    // Start image until the flip leg has begun, end image after that leg or once it is complete,
    // flip frames in between.
    if ((flipLeg[i] < 0) || (leg < flipLeg[i]) || (done == 0)) {
      show(i, 0, 0, 1);
    } else if ((leg > flipLeg[i]) || (done == length)) {
      show(i, 2, 0, 1);
    } else {
      show(i, 1, done, length);
    }
    at(i, leg, leg + 1, done, length);
  }
  
  public static void paint(int i, Graphics g)
  {
    Image img = Assets.getImage(image[i]);
    if (hasSource[i]) {
      g.drawRegion(img, srcX[i], srcY[i], srcWidth[i], srcHeight[i], Sprite.TRANS_NONE, posX[i], posY[i], Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(img, posX[i], posY[i], Graphics.TOP | Graphics.LEFT);
    }
  }
  
  private static void fly(int i, int legCount, int flipOn, int startImage, int flipImage, int endImage, Rect startRect, Rect endRect, SolitaireBoard board, boolean random)
  {
    clear(i);
    legs[i] = legCount;
    flipLeg[i] = flipOn;
    images[i][0] = startImage;
    images[i][1] = flipImage;
    images[i][2] = endImage;
    rects[i][0] = startRect;
    rects[i][1] = endRect;
    boards[i] = board;
    hop[i] = random;
    clock[i] = 0;
    moving[i] = true;
    show(i, 0, 0, 1);
  }
  
  private static void point(int i, int n, Position position, int pointLayerIndex, byte pointSpriteHeight)
  {
    pointX[i][n] = position.x;
    pointY[i][n] = position.y;
    pointLayer[i][n] = pointLayerIndex;
    pointHeight[i][n] = pointSpriteHeight;
    if (n == 0) {
      startX[i] = position.x;
      startY[i] = position.y;
      at(i, 0, 0, 0, 1);
    }
  }
  
  private static void leg(int i, int n, PileSlot slot, int earliest)
  {
    // At least 1 ms, so the divisions by length in at and show never divide by zero.
    legLength[i][n] = Math.max(slot.size, 1);
    // Example: slot size 200, moveIndex 2 and offset 60 give a 200 ms leg starting at 460 ms.
    legStart[i][n] = Math.max(earliest, slot.moveIndex * legLength[i][n] + slot.offset);
  }
  
  /** Puts the sprite done/length of the way from waypoint a to waypoint b, with a's layer and height. */
  private static void at(int i, int a, int b, int done, int length)
  {
    posX[i] = (short)(pointX[i][a] + (pointX[i][b] - pointX[i][a]) * done / length);
    posY[i] = (short)(pointY[i][a] + (pointY[i][b] - pointY[i][a]) * done / length);
    if (hop[i]) {
      // A parabola in done that lifts the card HOP pixels at mid-leg and 0 at both ends: length
      // 200, done 100 gives 4*24*100/200 = 48, then 48*100/200 = 24.
      posY[i] = (short)(posY[i] - 4 * HOP * done / length * (length - done) / length);
    }
    // The whole leg uses its start waypoint's layer and height; the end waypoint's values take
    // over only on landing.
    layer[i] = pointLayer[i][a];
    height[i] = pointHeight[i][a];
  }
  
  /** Shows the start (0) or end (2) image and rect, or (1) the flip frame done/length through the turn. */
  private static void show(int i, int which, int done, int length)
  {
    image[i] = images[i][which];
    if (which != 1)
    {
      // which 0 uses rect 0 and which 2 uses rect 1.
      setSource(i, rects[i][which / 2]);
      return;
    }
    short w = rects[i][0].width;
    // The flip image is a strip of card-wide frames, and the frame is done*frames/length, with
    // done below length here: 6 frames at 100 of 200 ms gives frame 3 at x 3*w.
    int frames = Assets.getImage(images[i][1]).getWidth() / w;
    setSource(i, new Rect((short)(w * (done * frames / length)), (short)0, w, rects[i][0].height));
  }
  
  private static void setSource(int i, Rect rect)
  {
    // Every image shown through place or a flight gets a source rect, so paint uses drawRegion for
    // it; setup alone leaves whole-image drawing.
    hasSource[i] = true;
    srcX[i] = rect.x;
    srcY[i] = rect.y;
    srcWidth[i] = rect.width;
    srcHeight[i] = rect.height;
  }
}
