/*
 * Holds the mutable state of one deal: a linked card table, pile tops, score, flags, the saved
 * cursor and a Vector of Move records. The constructor fills every slot, so no card or pile entry
 * is null.
 */
import java.util.Vector;

/**
 * The state of one game: the card table, the piles, the score and the move history.
 */
public class GameStatus
{
  public PileInfo[] cards = new PileInfo[52];
  /** Sized like the board's pile tables, which computePileStats walks in full. */
  public PileView[] piles = new PileView[30];
  public short score;
  public boolean gameOver;
  public boolean autoPlay;
  public boolean hasSavedSelection;
  public byte savedPile;
  public byte savedHoverPile;
  public Move lastMove;
  public int repeatCount;
  /** The moves of this deal, oldest first; undo takes them from the end. */
  public Vector history = new Vector();
  
  public GameStatus()
  {
    for (int i = 0; i < 52; i++) {
      cards[i] = new PileInfo();
    }
    for (int i = 0; i < 30; i++) {
      piles[i] = new PileView();
    }
  }
  
  /**
   * Appends the move as the newest history entry.
   */
  public void pushMove(byte sourcePile, byte targetPile, byte count, byte flags)
  {
    history.addElement(new Move(sourcePile, targetPile, count, flags));
  }
}
