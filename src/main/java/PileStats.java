/** Face-down and face-up card counts of one pile, from the last computePileStats. */
public class PileStats
{
  /**
   * Both counts start at zero on a new instance.
   */
  public int faceDown;
  public int faceUp;
}
