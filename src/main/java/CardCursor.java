/**
 * Yields a pile's card ids from the bottom to the top, then -1.
 */
public class CardCursor
{
  /**
   * 52 slots hold any pile of one deck.
   */
  private byte[] ids = new byte[52];
  private int count = 0;
  
  public CardCursor(byte top, PileInfo[] cards)
  {
    // Collects the pile top down, so next, reading backwards, yields the bottom first: A on B on C
    // gives C, B, A, then -1.
    for (byte card = top; card != -1; card = cards[card].below) {
      ids[count++] = card;
    }
  }
  
  public byte next()
  {
    return count > 0 ? ids[--count] : -1;
  }
}
