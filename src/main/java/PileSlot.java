/** The timing of one recorded move of a card: the move's order, the card's start delay and the flight length. */
public class PileSlot
{
  /**
   * All three fields start at zero on a new instance until a recorded move sets them.
   */
  public byte moveIndex;
  public short offset;
  public int size;
}
