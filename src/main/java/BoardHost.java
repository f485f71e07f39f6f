/** The screen that runs a board. Mode 4 is play, mode 7 the result of a finished game. */
public interface BoardHost
{
  /**
   * BoardCanvas shows the result panel and takes only Fire in mode 7.
   */
  int getMode();
  
  void setMode(int mode);
  
  /** Called before each move the player makes. */
  void beforeMove();
}
