/**
 * A recorded move: count cards go from sourcePile, where they lie when it is recorded, to targetPile.
 */
public class Move
{
  /**
   * In Klondike, equal to targetPile for the turn of a card.
   */
  public byte sourcePile;
  public byte targetPile;
  public byte count;
  public byte flags;
  
  public Move(byte sourcePile, byte targetPile, byte count, byte flags)
  {
    this.sourcePile = sourcePile;
    this.targetPile = targetPile;
    this.count = count;
    this.flags = flags;
  }
  
  /**
   * Equal on all four fields; a null other never matches.
   */
  public boolean matches(Move other)
  {
    return (other != null) && (other.sourcePile == sourcePile) && (other.targetPile == targetPile) && (other.count == count) && (other.flags == flags);
  }
}
