/**
 * Yields a pile's card ids from the top to the bottom, then -1.
 */
public class PileCursor
{
  private PileInfo[] cards;
  /**
   * The next card to yield; it stays -1 once the bottom is passed, so later calls keep returning
   * -1.
   */
  private byte card;
  
  public PileCursor(byte top, PileInfo[] cards)
  {
    this.cards = cards;
    card = top;
  }
  
  public byte next()
  {
    byte result = card;
    if (result != -1) {
      card = cards[result].below;
    }
    return result;
  }
  
  /** The cards left after those already yielded, in the same order. */
  public byte nextRemaining()
  {
    // Shares next's position, so mixing both calls continues one walk.
    return next();
  }
}
