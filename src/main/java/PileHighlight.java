/** The bounding box of a pile's sprites and how many sprites it holds. */
public class PileHighlight
{
  public int count;
  /**
   * Box covering all count sprites of the pile.
   */
  public Rect bounds;
}
