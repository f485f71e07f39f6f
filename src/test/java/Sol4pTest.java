/*
 * Checks the MIDlet end to end on the shared emulator. The started canvas is current, screen-wide
 * and in mode 4, with a 24-card stock, and a near-won deal ticks and paints itself to mode 7,
 * after which FIRE deals again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.microemu.MIDletBridge;

public class Sol4pTest
{
  @Rule
  public TestRule lock = Emulator.LOCK;
  @Test
  public void startShowsADealtBoardOnItsCanvas() throws Exception
  {
    BoardCanvas canvas = Emulator.canvas();
    assertSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    assertEquals(Sol4p.screenWidth, canvas.getWidth());
    assertEquals(4, canvas.getMode());
    assertEquals(24, canvas.board.state.piles[0].size(canvas.board.state.cards, (byte)52));
  }
  
  @Test
  public void aNearWonDealPlaysOutToTheResultAndFireDealsAgain() throws Exception
  {
    BoardCanvas canvas = Emulator.canvas();
    KlondikeTest.nearWon(canvas.board.state, 4);
    canvas.board.clearSlots();
    canvas.board.deal();
    Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    // Ticks at most 20 times while in mode 4, painting after each tick, because the mode changes
    // during a paint once the last card lands.
    for (int i = 0; (i < 20) && (canvas.getMode() == 4); i++)
    {
      canvas.tick();
      canvas.paint(screen.getGraphics());
    }
    assertEquals(7, canvas.getMode());
    assertTrue(canvas.board.isWon());
    int[] middle = new int[1];
    screen.getRGB(middle, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
    // The alpha is masked off, and the centre of the result screen must be white.
    assertEquals(0xFFFFFF, middle[0] & 0xFFFFFF);
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    assertEquals(4, canvas.getMode());
    // FIRE starts a fresh deal, back in mode 4 with 24 cards in the stock.
    assertEquals(24, canvas.board.state.piles[0].size(canvas.board.state.cards, (byte)52));
  }
}
