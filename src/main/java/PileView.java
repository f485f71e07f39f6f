/**
 * One pile: its top card, the rest linked downward through PileInfo.below in the card table.
 */
public class PileView
{
  /**
   * A value of -1 marks an empty pile, and each card is an index into the PileInfo table.
   */
  public byte top = -1;
  
  /** Bottom to top. */
  public CardCursor cursor(PileInfo[] cards)
  {
    return new CardCursor(top, cards);
  }
  
  /** Top to bottom. */
  public PileCursor topCursor(PileInfo[] cards)
  {
    return new PileCursor(top, cards);
  }
  
  /** Counts the pile's cards, at most max. */
  public byte size(PileInfo[] cards, byte max)
  {
    byte n = 0;
    // Walks down from top through the below links and stops at -1 or at max, so the count never
    // passes max.
    for (byte card = top; (card != -1) && (n < max); card = cards[card].below) {
      n = (byte)(n + 1);
    }
    return n;
  }
}
