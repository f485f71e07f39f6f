/*
 * Builds a Klondike board, shuffles and deals it, and registers the board's commands plus Credits
 * and Exit. Input, paint, ticks and commands are all synchronized on the canvas, so the timer
 * thread's tick never runs while a key or command is changing the board. While shown, a Timer
 * calls tick and repaint every 50 ms. In mode 7, paint lays a result panel over the board, and the
 * only key taken is Fire, which deals afresh.
 */
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that hosts the board: mode 4 while playing, 7 once the game is over.
 * It ticks the board on a timer while shown and hands input on to it.
 */
public class BoardCanvas extends Canvas implements BoardHost, CommandListener
{
  /** Milliseconds between ticks. */
  private static final int TICK = 50;
  final Klondike board = new Klondike();
  /**
   * Every event goes through the InputListener view of the same board object.
   */
  private InputListener input = board;
  private Sol4p midlet;
  private Command credits = new Command("Credits", Command.SCREEN, 5);
  private Command exit = new Command("Exit", Command.EXIT, 6);
  private int mode = 4;
  private Timer timer;
  
  public BoardCanvas(Sol4p midlet)
  {
    this.midlet = midlet;
    Sol4p.screenWidth = getWidth();
    Sol4p.screenHeight = getHeight();
    board.setState(new GameStatus());
    // start receives this canvas as the BoardHost and the screen size; onPrepare then shuffles and
    // lays out the deck before the first deal.
    board.start(this, (short)getWidth(), (short)getHeight());
    board.onPrepare();
    board.deal();
    for (int i = 0; i < board.commands.length; i++) {
      addCommand(board.commands[i]);
    }
    addCommand(credits);
    addCommand(exit);
    setCommandListener(this);
  }
  
  public int getMode()
  {
    return mode;
  }
  
  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  public void beforeMove()
  {
    board.moves++;
  }
  
  synchronized void tick()
  {
    // Every tick counts as exactly TICK milliseconds, whatever time actually passed.
    board.updateCards(TICK);
    board.onTick();
  }
  
  protected synchronized void paint(Graphics g)
  {
    input.paint(g, true);
    if (mode != 7) {
      return;
    }
    Font font = Font.getDefaultFont();
    int line = font.getHeight();
    // Centres four text lines vertically: with height 320 and a 16 px font, text starts at y 128
    // and the white box spans 124 to 200.
    int y = (getHeight() - 4 * line) / 2;
    g.setColor(0xFFFFFF);
    g.fillRect(10, y - 4, getWidth() - 20, 4 * line + 8);
    g.setColor(0);
    g.setFont(font);
    String[] lines = { board.isWon() ? "You won!" : "Game over", "Score: " + board.getNonNegativeScore(), "Moves: " + board.moves, "Fire: new deal" };
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], getWidth() / 2, y + i * line, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  protected synchronized void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    // In mode 7 all keys but Fire are ignored; Fire reshuffles, deals and returns to play.
    if (mode != 7) {
      input.onKeyPressed(keyCode, action);
    } else if (action == FIRE)
    {
      board.onPrepare();
      board.deal();
      mode = 4;
    }
    repaint();
  }
  
  protected synchronized void pointerPressed(int x, int y)
  {
    input.onPointerPressed(x, y);
    repaint();
  }
  
  protected synchronized void pointerDragged(int x, int y)
  {
    input.onPointerDragged(x, y);
  }
  
  protected synchronized void pointerReleased(int x, int y)
  {
    input.onPointerReleased(x, y);
  }
  
  protected synchronized void showNotify()
  {
    input.onShow();
    // An alert shown over the canvas hides it without hideNotify.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    // Runs on the timer's own thread, first after 50 ms and then every 50 ms; tick takes the
    // canvas lock before touching the board.
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        tick();
        repaint();
      }
    }, TICK, TICK);
  }
  
  protected synchronized void hideNotify()
  {
    // A cancelled Timer can't be scheduled again, which is why showNotify always creates a new
    // one.
    timer.cancel();
    input.onHide();
  }
  
  public synchronized void commandAction(Command command, Displayable displayable)
  {
    if (command == credits)
    {
      final Alert alert = new Alert("Credits", creditsText(), null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      // Shown once the command's menu has closed, or its closing hides the alert again.
      Display.getDisplay(midlet).callSerially(new Runnable()
      {
        public void run()
        {
          Display.getDisplay(midlet).setCurrent(alert, BoardCanvas.this);
        }
      });
      return;
    }
    if (command == exit)
    {
      // Stops the ticks and lets the board release what it holds before the MIDlet ends.
      timer.cancel();
      board.onStop();
      midlet.notifyDestroyed();
      return;
    }
    input.onCommand(command);
    // The mode returns to 4 only if the board's gameOver flag is clear after the command; Klondike
    // clears it on New and Restart.
    if (!board.state.gameOver) {
      mode = 4;
    }
    repaint();
  }
  
  /** The credits, with each backslash-n pair as a line break. */
  private static String creditsText()
  {
    byte[] data = SolitaireBoard.creditsData;
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < data.length; i++) {
      // A backslash followed by n becomes one newline and both bytes are consumed; a lone
      // backslash, even as the last byte, is copied as is. Example: a, \, n, b gives a, newline,
      // b.
      if ((data[i] == '\\') && (i + 1 < data.length) && (data[i + 1] == 'n'))
      {
        text.append('\n');
        i++;
      }
      else
      {
        // Each byte is cast to one char, without any charset decoding.
        text.append((char)data[i]);
      }
    }
    return text.toString();
  }
}
