/*
 * Drives a Klondike board through the entry points the canvas uses (cursor moves with onSelect and
 * onDrop, onFlip, onUndo, keys, pointer presses and commands) and checks the piles, the score and
 * the card sprites. Each test starts from a fresh one-card-draw deal, laid out with no flight on
 * an emptied sprite table, with the canvas in mode 4. Helpers build exact layouts by linking cards
 * through PileInfo.below and then redeal through show(). Piles are 0 stock, 1 waste, 2–5
 * foundations and 6–12 tableau, and cards are numbered suit*13+rank-1.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/** The game's jobs through SolitaireBoard, on the board the MIDlet's canvas runs. */
public class KlondikeTest
{
  /**
   * The suit order matters, because card() multiplies by these values.
   */
  private static final int SPADES = 0;
  private static final int HEARTS = 1;
  private static final int CLUBS = 2;
  private static final int DIAMONDS = 3;
  private BoardCanvas canvas;
  @Rule
  public TestRule lock = Emulator.LOCK;
  private Klondike board;
  private GameStatus state;
  
  @Before
  public void newDeal() throws Exception
  {
    canvas = Emulator.canvas();
    board = canvas.board;
    state = board.state;
    // Set before onPrepare, so each deal starts at one-card draws; tests that need three set it
    // themselves.
    board.drawCount = 1;
    board.onPrepare();
    // Relays the deal without flight, so spriteAt finds each card at its resting place.
    show();
    canvas.setMode(4);
  }
  
  @Test
  public void newDealShufflesTheDeckOntoTableauAndStock()
  {
    // Column c holds c+1 cards, and only its top card is face up.
    for (int column = 0; column < 7; column++)
    {
      CardCursor cursor = state.piles[6 + column].cursor(state.cards);
      for (int i = 0; i <= column; i++) {
        assertEquals(i == column, state.cards[cursor.next()].faceUp);
      }
      assertEquals(-1, cursor.next());
    }
    byte[] stock = cards(0);
    // 52 cards minus 1+2+…+7 = 28 on the tableau leaves 24 in the stock.
    assertEquals(24, stock.length);
    assertEquals(0, state.score);
    // Index 6 of pile 12 is the top of the seven-card column.
    int top = spriteAt(board.getCardPosition((byte)12, (byte)6));
    assertEquals(Assets.faces[PileInfo.suitOf(state.piles[12].top)], CardSprite.image[top]);
    // A second deal reshuffles, so the stock order differs.
    board.onPrepare();
    assertFalse(java.util.Arrays.equals(stock, cards(0)));
  }
  
  @Test
  public void stockTurnsOntoTheWasteAndTheEmptyStockTakesItBack()
  {
    board.drawCount = 3;
    byte[] stock = cards(0);
    // One three-card turn leaves 24−3 = 21 in the stock, while savedStats keeps the counts from
    // before the turn and pileStats holds those after it.
    board.onFlip();
    assertEquals(21, cards(0).length);
    assertEquals(24, SolitaireBoard.savedStats[0].faceDown);
    assertEquals(21, SolitaireBoard.pileStats[0].faceDown);
    assertEquals(3, cards(1).length);
    // The cards turn one at a time, so stock[21], the third from the top, lands last and tops the
    // waste.
    assertEquals(stock[21], state.piles[1].top);
    assertTrue(state.cards[stock[21]].faceUp);
    // Seven more turns empty the stock (21/3), and the eighth, on the empty stock, takes the whole
    // waste back face down in its first order.
    for (int i = 0; i < 8; i++) {
      board.onFlip();
    }
    assertEquals(0, cards(1).length);
    assertArrayEquals(stock, cards(0));
    for (int i = 0; i < 24; i++) {
      assertFalse(state.cards[stock[i]].faceUp);
    }
  }
  
  @Test
  public void heldCardsShowSelectedAndDropOnlyWhereLegal()
  {
    layHeldCardsGame();
    // Hearts 7 onto the empty pile 7 is refused, so the waste and the score stay unchanged.
    move(1, 7);
    assertEquals(card(HEARTS, 7), state.piles[1].top);
    assertEquals(0, state.score);
    pick(1);
    assertEquals(1, board.selectedPile);
    // While held, the waste card is drawn with the selected face.
    assertEquals(Assets.selectedFaces[HEARTS], CardSprite.image[spriteAt(board.getCardPosition((byte)1, (byte)0))]);
    // Red 7 on black 8 is legal and scores 5.
    drop(6);
    assertEquals(card(HEARTS, 7), state.piles[6].top);
    assertEquals(5, state.score);
    // Spades 8 and hearts 7 go together onto diamonds 9, giving 3 cards, and the exposed clubs 2
    // turns up for another 5, making 10.
    move(6, 8);
    assertEquals(3, cards(8).length);
    assertTrue(state.cards[card(CLUBS, 2)].faceUp);
    assertEquals(10, state.score);
    int turned = spriteAt(board.getCardPosition((byte)6, (byte)0));
    assertTrue(CardSprite.moving[turned]);
    assertEquals(Assets.backs[0], CardSprite.image[turned]);
  }
  
  @Test
  public void foundationsBuildBySuitFromTheAceAndGiveBackPoints()
  {
    clear();
    lay(1, 0, new int[] { card(SPADES, 1) });
    lay(6, 0, new int[] { card(SPADES, 3), card(SPADES, 2) });
    lay(7, 0, new int[] { card(HEARTS, 2) });
    lay(8, 0, new int[] { card(HEARTS, 3) });
    lay(9, 0, new int[] { card(CLUBS, 4) });
    show();
    // Pile 7 holds hearts 2 over nothing, and it is refused on an empty foundation.
    move(7, 2);
    assertEquals(-1, state.piles[2].top);
    move(1, 2);
    // Hearts 2 is refused on the spades ace, because the suits differ.
    move(7, 2);
    assertEquals(card(HEARTS, 2), state.piles[7].top);
    move(6, 2);
    // The ace and spades 2 each score 10, giving 20.
    assertEquals(20, state.score);
    // Spades 3 onto black clubs 4 is refused.
    move(6, 9);
    assertEquals(card(SPADES, 3), state.piles[6].top);
    move(2, 8);
    assertEquals(card(SPADES, 2), state.piles[8].top);
    // Moving spades 2 back from the foundation costs 15, so 20 − 15 = 5.
    assertEquals(5, state.score);
  }
  
  @Test
  public void undoTakesBackTheTurnWithItsMoveAndRestartTheWholeDeal()
  {
    layHeldCardsGame();
    move(1, 6);
    move(6, 8);
    // One undo takes back both the move and the flip it caused, so clubs 2 goes face down again
    // and the score drops by 5.
    board.onUndo();
    assertFalse(state.cards[card(CLUBS, 2)].faceUp);
    assertEquals(card(HEARTS, 7), state.piles[6].top);
    assertEquals(5, state.score);
    board.onUndo();
    assertEquals(card(HEARTS, 7), state.piles[1].top);
    assertEquals(0, state.score);
    board.onPrepare();
    byte[] stock = cards(0);
    byte[] column = cards(12);
    board.onFlip();
    board.onFlip();
    move(1, 12);
    // Reset restores this deal's starting layout, whether or not the waste-to-column move was
    // taken, and empties the history.
    board.onReset();
    assertArrayEquals(stock, cards(0));
    assertArrayEquals(column, cards(12));
    assertTrue(state.history.isEmpty());
    assertEquals(0, state.score);
  }
  
  @Test
  public void autoPlayFinishesAFaceUpDealTurningOneCard()
  {
    board.drawCount = 3;
    // All four kings lie on piles 6–9, and every other card is on a foundation.
    nearWon(state, 4);
    show();
    // With three-card draws the deal does not start auto play.
    assertFalse(state.autoPlay);
    board.drawCount = 1;
    show();
    assertTrue(state.gameOver && state.autoPlay);
    // One tick per remaining king; 4 foundation moves × 10 = 40.
    for (int i = 0; i < 4; i++) {
      board.onTick();
    }
    assertTrue(board.isWon());
    assertTrue(board.finished);
    assertEquals(40, state.score);
  }
  
  @Test
  public void keysTapsAndCommandsReachTheGame()
  {
    board.cursorPile = 6;
    // LEFT from pile 6 wraps to pile 12.
    key(Canvas.LEFT);
    assertEquals(12, board.cursorPile);
    key(Canvas.RIGHT);
    // RIGHT, then UP, ends on the stock, pile 0.
    key(Canvas.UP);
    assertEquals(0, board.cursorPile);
    key(Canvas.FIRE);
    assertEquals(1, cards(1).length);
    // commands[0] takes the turn back and empties the waste again.
    canvas.commandAction(board.commands[0], canvas);
    assertEquals(0, cards(1).length);
    // Column 3 holds 4 cards, so index 3 is its top, and a press 2 px inside that card selects
    // pile 9.
    Position top = board.getCardPosition((byte)9, (byte)3);
    canvas.pointerPressed(top.x + 2, top.y + 2);
    assertEquals(9, board.selectedPile);
    // commands[3] switches to three-card draws and drops the selection.
    canvas.commandAction(board.commands[3], canvas);
    assertEquals(3, board.drawCount);
    assertEquals(-1, board.selectedPile);
  }
  
  @Test
  public void hidingKeepsTheCursorForTheReturn()
  {
    board.cursorPile = 9;
    board.onHide();
    board.cursorPile = 6;
    // onShow restores the cursor saved by onHide and overwrites the change made in between.
    board.onShow();
    assertEquals(9, board.cursorPile);
  }
  
  @Test
  public void aTurnedCardFliesFromItsBackToItsFaceAboveThePlaceBeneath()
  {
    byte card = state.piles[0].top;
    board.onFlip();
    // The turned card was the top of 24, at stock index 23.
    int sprite = spriteAt(board.getCardPosition((byte)0, (byte)23));
    assertTrue(CardSprite.moving[sprite]);
    assertEquals(Assets.backs[0], CardSprite.image[sprite]);
    // After 100, the card is midway and shows the flip frames.
    board.updateCards(100);
    assertEquals(Assets.flipFrames, CardSprite.image[sprite]);
    // After 250 in total, the flight has ended, and the card rests on the waste face up.
    board.updateCards(150);
    assertFalse(CardSprite.moving[sprite]);
    assertEquals(Assets.faces[PileInfo.suitOf(card)], CardSprite.image[sprite]);
    Position waste = board.getCardPosition((byte)1, (byte)0);
    assertEquals(waste.x, CardSprite.posX[sprite]);
    // The waste place now paints the card's face above whatever lies beneath.
    assertEquals(pixel(Assets.getImage(Assets.faces[PileInfo.suitOf(card)]), 0, 0), pixel(paint(), waste.x + 3, waste.y + 3));
  }
  
  @Test
  public void theLastCardLandsBeforeTheHostShowsTheResultWithTheScore() throws Exception
  {
    // Two kings remain on piles 6 and 7, and each tick plays one.
    nearWon(state, 2);
    show();
    board.onTick();
    // The animator is private, so it is read through reflection.
    Field field = SolitaireBoard.class.getDeclaredField("animator");
    field.setAccessible(true);
    for (int i = 0; i < 10; i++) {
      paint();
    }
    // Each of the ten paints counts as shown.
    assertEquals(10, ((Animator)field.get(board)).shown);
    board.onTick();
    paint();
    // The last king is still in flight, so the mode stays 4.
    assertEquals(4, canvas.getMode());
    board.updateCards(FLIGHT);
    paint();
    // Once the card lands, the next paint moves the mode to 7.
    assertEquals(7, canvas.getMode());
  }
  
  @Test
  public void aCardMovedTwiceInOneRoundFliesThroughBothPlaces()
  {
    byte card = state.piles[0].top;
    board.clearSlots();
    // Records a move from stock to waste before the cards are relinked by hand below.
    board.applyMove(new Move((byte)0, (byte)1, (byte)1, (byte)0), false);
    state.piles[0].top = state.cards[card].below;
    state.cards[card].faceUp = true;
    lay(1, 0, new int[] { card });
    // Records a second move, waste to pile 6, for the same card in the same round.
    board.applyMove(new Move((byte)1, (byte)6, (byte)1, (byte)0), false);
    state.piles[1].top = -1;
    lay(6, 0, new int[] { card });
    // Deals from the two recorded moves, so one sprite flies both legs.
    board.deal();
    Position waste = board.getCardPosition((byte)1, (byte)0);
    int sprite = spriteAt(board.getCardPosition((byte)0, (byte)23));
    // Halfway through the first leg, the card is still flipping.
    board.updateCards(FLIGHT / 2);
    assertEquals(Assets.flipFrames, CardSprite.image[sprite]);
    // The first leg ends at the waste's x.
    board.updateCards(FLIGHT / 2);
    assertEquals(waste.x, CardSprite.posX[sprite]);
    // The second leg ends on pile 6 at index 1, above the column's one dealt card.
    board.updateCards(FLIGHT);
    assertEquals(board.getCardPosition((byte)6, (byte)1).y, CardSprite.posY[sprite]);
    assertFalse(CardSprite.moving[sprite]);
  }
  
  /**
   * A time span for updateCards that finishes one leg of a flight; the two-move test spends it
   * once per leg.
   */
  private static final int FLIGHT = 200;
  
  /** Every foundation holds its suit up from the ace; the last `left` kings lie on the tableau. */
  static void nearWon(GameStatus state, int left)
  {
    // Empties all 30 piles; the cards' stale below links are no longer reachable from any pile.
    for (int i = 0; i < 30; i++) {
      state.piles[i].top = -1;
    }
    for (int suit = 0; suit < 4; suit++) {
      for (int rank = 1; rank <= 13; rank++) {
        // Suit s goes ace to king onto pile 2+s, except that kings of suits below left go to pile
        // 6+s; with left = 2, the spades and hearts kings land on piles 6 and 7.
        lay(state, rank == 13 && suit < left ? 6 + suit : 2 + suit, 0, new int[] { card(suit, rank) });
      }
    }
    // Cleared, so the next deal decides both flags afresh.
    state.gameOver = false;
    state.autoPlay = false;
  }
  
  private static void lay(GameStatus state, int pile, int faceDown, int[] cards)
  {
    // Cards are listed bottom first, and the first faceDown of them lie face down; for example,
    // {clubs 2, spades 8} with 1 puts clubs 2 face down under spades 8.
    for (int i = 0; i < cards.length; i++)
    {
      state.cards[cards[i]].faceUp = i >= faceDown;
      state.cards[cards[i]].below = state.piles[pile].top;
      state.piles[pile].top = (byte)cards[i];
    }
  }
  
  private void lay(int pile, int faceDown, int[] cards)
  {
    lay(state, pile, faceDown, cards);
  }
  
  /** Waste: hearts 7. Tableau: clubs 2 face down under spades 8; diamonds 9. */
  private void layHeldCardsGame()
  {
    clear();
    lay(1, 0, new int[] { card(HEARTS, 7) });
    lay(6, 1, new int[] { card(CLUBS, 2), card(SPADES, 8) });
    lay(8, 0, new int[] { card(DIAMONDS, 9) });
    show();
  }
  
  private void clear()
  {
    for (int i = 0; i < 30; i++) {
      state.piles[i].top = -1;
    }
  }
  
  private static int card(int suit, int rank)
  {
    // Hearts 7 gives 1*13 + 7 − 1 = 19.
    return suit * 13 + rank - 1;
  }
  
  /** Deals the board anew with no flight, on a sprite table emptied first. */
  private void show()
  {
    // Empties all 128 sprite slots, then drops the recorded moves, so deal() places every card at
    // rest.
    for (int i = 0; i < 128; i++) {
      CardSprite.clear(i);
    }
    board.clearSlots();
    board.deal();
  }
  
  private void pick(int pile)
  {
    board.cursorPile = (byte)pile;
    board.onSelect();
  }
  
  private void drop(int pile)
  {
    board.cursorPile = (byte)pile;
    board.onDrop();
  }
  
  private void move(int from, int to)
  {
    pick(from);
    drop(to);
  }
  
  private void key(int gameAction)
  {
    canvas.keyPressed(canvas.getKeyCode(gameAction));
  }
  
  private byte[] cards(int pile)
  {
    // The pile's size is capped at the 52 cards of the deck, and the cards are read bottom to top.
    byte[] ids = new byte[state.piles[pile].size(state.cards, (byte)52)];
    CardCursor cursor = state.piles[pile].cursor(state.cards);
    for (int i = 0; i < ids.length; i++) {
      ids[i] = cursor.next();
    }
    return ids;
  }
  
  /** The topmost live sprite that starts at this place. */
  private static int spriteAt(Position position)
  {
    int found = -1;
    for (int i = 0; i < 128; i++) {
      // A layer of at most 127 marks a live sprite; the highest layer wins, and on ties the later
      // index wins because of >=. The result is -1 if nothing starts there.
      if ((CardSprite.startX[i] == position.x) && (CardSprite.startY[i] == position.y) && (CardSprite.layer[i] <= 127) && ((found == -1) || (CardSprite.layer[i] >= CardSprite.layer[found]))) {
        found = i;
      }
    }
    return found;
  }
  
  private Image paint()
  {
    // Paints the canvas into an off-screen image of the same size, so pixels can be read back.
    Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    canvas.paint(image.getGraphics());
    return image;
  }
  
  private static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    // Reads one ARGB value at (x, y).
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }
}
