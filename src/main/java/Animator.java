/*
 * Draws a number in white, bottom-centred at its position, and moves the shown figure toward the
 * set value by a quarter of the gap on each paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The score on the bottom bar. Each paint counts the shown number a step toward the value.
 */
public class Animator
{
  private Position position;
  private int value;
  int shown;
  
  public void setPosition(Position position)
  {
    this.position = position;
  }
  
  public void setValue(int value)
  {
    this.value = value;
  }
  
  public void paint(Graphics g)
  {
    if (shown < value) {
      // The quarter is rounded up, so each step moves at least 1 and never overshoots: from 0 to
      // 10 it shows 3, 5, 7, 8, 9, 10.
      shown += (value - shown + 3) / 4;
    } else if (shown > value) {
      shown -= (shown - value + 3) / 4;
    }
    g.setColor(0xFFFFFF);
    g.drawString(String.valueOf(shown), position.x, position.y, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
