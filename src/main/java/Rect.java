/**
 * A rectangle held in shorts, whose copy constructor passes the source's four values to the
 * field-wise constructor, so the copy is independent of its source.
 */
public class Rect
{
  public short x;
  public short y;
  public short width;
  public short height;
  
  public Rect(short x, short y, short width, short height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  public Rect(Rect other)
  {
    this(other.x, other.y, other.width, other.height);
  }
}
