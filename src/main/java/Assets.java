/*
 * Maps small integer ids to PNG resources named in NAMES and keeps each Image after its first
 * successful load. The id constants index NAMES directly, and the per-suit arrays are indexed by
 * suit 0-3. draw places an image by its top-left corner.
 */
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's images, loaded from the MIDP resources on first use and kept. The art is a blank
 * placeholder: one flat colour per image.
 */
public class Assets
{
  private static final String[] NAMES = { "backdrop", "bar_left", "bar_tile", "bar_right", "hint", "cursor", "flip", "empty",
    "face0", "face1", "face2", "face3", "selected0", "selected1", "selected2", "selected3", "back0", "back1", "back2", "back3" };
  public static final int backdrop = 0;
  public static final int barLeft = 1;
  public static final int barTile = 2;
  public static final int barRight = 3;
  public static final int hintMarker = 4;
  public static final int cursorImage = 5;
  /** A strip of card-sized frames of a card turning over. */
  public static final int flipFrames = 6;
  /** The place of an empty pile. */
  public static final int emptyPile = 7;
  /** A strip per suit, 13 card-sized columns, ace first. */
  public static final int[] faces = { 8, 9, 10, 11 };
  public static final int[] selectedFaces = { 12, 13, 14, 15 };
  public static final int[] backs = { 16, 17, 18, 19 };
  /**
   * One slot per name; a slot stays null until a load succeeds.
   */
  private static Image[] images = new Image[NAMES.length];
  
  /** Null when the image can't be read. */
  public static Image getImage(int id)
  {
    // A failed load is logged and leaves the slot null, so the next call tries the resource again.
    if (images[id] == null) {
      try
      {
        images[id] = Image.createImage("/" + NAMES[id] + ".png");
      }
      catch (IOException e)
      {
        DebugLog.logMessage("no image " + NAMES[id]);
      }
    }
    return images[id];
  }
  
  public static void draw(Graphics g, int id, int x, int y)
  {
    g.drawImage(getImage(id), x, y, Graphics.TOP | Graphics.LEFT);
  }
}
