/**
 * A recorded move: count cards that lie on toPile (their source) go to fromPile.
 */
public class Move
{
  public byte toPile;
  public byte fromPile;
  public byte count;
  public byte flags;
  
  public Move(byte toPile, byte fromPile, byte count, byte flags)
  {
    this.toPile = toPile;
    this.fromPile = fromPile;
    this.count = count;
    this.flags = flags;
  }
  
  public boolean matches(Move other)
  {
    return (other != null) && (other.toPile == toPile) && (other.fromPile == fromPile) && (other.count == count) && (other.flags == flags);
  }
}
