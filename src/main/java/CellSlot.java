/** Where a card lay at one recorded moment: its pile, its index from the bottom, its face. */
public class CellSlot
{
  public boolean faceUp;
  public byte pile;
  /**
   * 0 is the bottom card of the pile.
   */
  public byte index;
}
