/*
 * Builds the board canvas on the first start only and shows that same canvas on every later start,
 * so resuming after a pause keeps the game as it was.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the board's canvas.
 */
public class Sol4p extends MIDlet
{
  public static int screenWidth;
  public static int screenHeight;
  BoardCanvas canvas;
  
  protected void startApp()
  {
    if (canvas == null) {
      canvas = new BoardCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional) {}
}
