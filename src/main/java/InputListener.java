/*
 * Klondike implements all of these; BoardCanvas passes each canvas event straight through and
 * repaints after key and press events.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** What a screen hands on to whatever it shows: painting, visibility, keys, taps and commands. */
public interface InputListener
{
  void onShow();
  
  void onHide();
  
  void paint(Graphics g, boolean full);
  
  void onPointerPressed(int x, int y);
  
  void onPointerDragged(int x, int y);
  
  void onPointerReleased(int x, int y);
  
  void onKeyPressed(int keyCode, int gameAction);
  
  void onCommand(Command command);
}
