/**
 * A screen point whose int coordinates are narrowed to shorts, so values outside the short range
 * wrap.
 */
public class Position
{
  public short x;
  public short y;
  
  public Position(int x, int y)
  {
    this.x = (short)x;
    this.y = (short)y;
  }
}
