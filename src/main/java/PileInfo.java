/**
 * One card of the deck, indexed by card id 0..51: its face and the card that lies under it.
 */
public class PileInfo
{
  /**
   * Set by Klondike's push and turn moves.
   */
  public boolean faceUp;
  /** The card under this one in its pile, -1 at the bottom. */
  public byte below = -1;
  
  public static byte suitOf(byte card)
  {
    // Cards 0-12 are suit 0, 13-25 suit 1, and so on up to suit 3.
    return (byte)(card / 13);
  }
  
  /** 1 is the ace, 13 the king. */
  public static byte rankOf(byte card)
  {
    return (byte)(card % 13 + 1);
  }
}
