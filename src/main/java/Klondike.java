/*
 * Implements Klondike rules and input on top of the SolitaireBoard engine, working on the shared
 * GameStatus card table, where each card links to the one below it and each pile knows only its
 * top. Keys, taps and commands move a cursor pile, pick up a face-up top, then drop it on a
 * target. Each change goes through applyMove, then the linked-list splice in moveCards, then
 * clearSlots and deal to lay the sprites out again. Undo walks the history backwards, pairing a
 * card turn with the move that uncovered it and taking back the points getCardOffset gave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Klondike on the solitaire board: pile 0 is the stock, 1 the waste, 2-5 the foundations and 6-12
 * the tableau. A move is recorded while its cards still lie on their source, then made, then dealt.
 */
public class Klondike extends SolitaireBoard implements InputListener
{
  /**
   * STOCK and WASTE are both pile numbers and pile types; FOUNDATION and TABLEAU are only types.
   */
  private static final byte STOCK = 0;
  private static final byte WASTE = 1;
  private static final byte FOUNDATION = 2;
  private static final byte TABLEAU = 3;
  /** Milliseconds a card flies, and the delay between cards that leave a pile together. */
  private static final int FLIGHT = 200;
  private static final int STAGGER = 60;
  /** Undo, Restart, New, Draw 3. */
  public final Command[] commands = { new Command("Undo", Command.SCREEN, 1), new Command("Restart", Command.SCREEN, 2), new Command("New", Command.SCREEN, 3), new Command("Draw 3", Command.SCREEN, 4) };
  private int pitch;
  private int left;
  private int tableauTop;
  private int faceUpStep;
  private int ticks;
  
  public Klondike()
  {
    pileCount = 13;
    drawCount = 1;
  }
  
  public void onInit()
  {
    Image face = Assets.getImage(Assets.faces[0]);
    // The face strip holds 13 cards side by side, so one cell is a thirteenth of its width.
    cellWidth = (byte)(face.getWidth() / 13);
    cellHeight = (byte)face.getHeight();
    offsetX = 2;
    offsetY = 2;
    backgroundColor = 0x007000;
    // Seven equal columns with the card centred in each: width 240 and a 30 px card give pitch 34
    // and left 2.
    pitch = width / 7;
    left = (pitch - cellWidth) / 2;
    tableauTop = cellHeight + 6;
    faceUpStep = cellHeight / 3;
    cursorPile = 6;
  }
  
  public String getTitle()
  {
    return "Klondike";
  }
  
  public void onPrepare()
  {
    byte[] deck = new byte[52];
    for (byte i = 0; i < 52; i++) {
      deck[i] = i;
    }
    // Fisher-Yates shuffle, given that nextInt(i + 1) returns 0..i.
    for (int i = 51; i > 0; i--)
    {
      int j = RandomSource.nextInt(i + 1);
      byte card = deck[i];
      deck[i] = deck[j];
      deck[j] = card;
    }
    for (int i = 0; i < 30; i++) {
      state.piles[i].top = -1;
    }
    int next = 0;
    // Column c gets c + 1 cards with only the last face up: 28 cards go to the tableau, and the
    // other 24 go face down to the stock.
    for (int column = 0; column < 7; column++) {
      for (int row = 0; row <= column; row++) {
        push(deck[next++], 6 + column, row == column);
      }
    }
    while (next < 52) {
      push(deck[next++], STOCK, false);
    }
    state.history.removeAllElements();
    state.gameOver = false;
    state.autoPlay = false;
    moves = 0;
    finished = false;
    resetSelection();
    clearHints();
    setScore((short)0);
    clearSlots();
  }
  
  public void onReset()
  {
    resetSelection();
    clearSlots();
    // Undoing the whole history restores the dealt layout, so Restart replays the same shuffle
    // while New makes another.
    while (!state.history.isEmpty()) {
      undoLast();
    }
    state.gameOver = false;
    state.autoPlay = false;
    finished = false;
    deal();
  }
  
  public void onSelect()
  {
    byte top = state.piles[cursorPile].top;
    // The stock, an empty pile or a face-down top can't be picked up.
    if ((cursorPile == STOCK) || (top == -1) || (!state.cards[top].faceUp)) {
      return;
    }
    selectedPile = cursorPile;
    hoverPile = cursorPile;
    pileReady[cursorPile] = false;
    clearSlots();
    deal();
  }
  
  public void onDrop()
  {
    byte source = selectedPile;
    int count = dropCount(source, cursorPile);
    resetSelection();
    clearHints();
    clearSlots();
    // A zero count still ends the selection, so firing on a pile that takes nothing just puts the
    // held cards back.
    if (count > 0)
    {
      applyMove(new Move(source, cursorPile, (byte)count, (byte)0), true);
      moveCards(source, cursorPile, count, false);
      byte top = state.piles[source].top;
      // Only a tableau can uncover a face-down card; the turn is its own history entry, with
      // source equal to target.
      if ((getPileType(source) == TABLEAU) && (top != -1) && (!state.cards[top].faceUp))
      {
        // Recorded while still face down, so the card turns over on screen.
        applyMove(new Move(source, source, (byte)1, (byte)0), false);
        state.cards[top].faceUp = true;
      }
    }
    deal();
  }
  
  public void onUndo()
  {
    if (state.history.isEmpty()) {
      return;
    }
    resetSelection();
    clearSlots();
    // A turned card goes back with the move that uncovered it.
    if (undoLast() && !state.history.isEmpty()) {
      undoLast();
    }
    deal();
  }
  
  public void onFlip()
  {
    resetSelection();
    clearSlots();
    // Takes up to drawCount cards; with the stock empty, the whole waste, capped at 52, goes back
    // instead.
    byte count = state.piles[STOCK].size(state.cards, drawCount);
    byte from = STOCK;
    byte to = WASTE;
    if (count == 0)
    {
      count = state.piles[WASTE].size(state.cards, (byte)52);
      from = WASTE;
      to = STOCK;
    }
    if (count > 0)
    {
      applyMove(new Move(from, to, count, (byte)0), true);
      // oneByOne reverses the order and turns each card, so waste cards land face down in the
      // stock again.
      moveCards(from, to, count, true);
    }
    deal();
  }
  
  public void onTick()
  {
    if (state.autoPlay) {
      // Auto play moves at most one card per tick.
      playToFoundation();
    }
    if (isWon()) {
      finished = true;
    }
    // With a pile selected, the highlight toggles every fourth tick, which is every 200 ms at the
    // canvas's 50 ms tick.
    if ((selectedPile != -1) && (++ticks % 4 == 0)) {
      setHighlighted(!isHighlighted());
    }
  }
  
  public void onStop()
  {
    release();
  }
  
  public void onRefresh()
  {
    restoreState();
    clearSlots();
    deal();
  }
  
  public void onShow()
  {
    onRefresh();
  }
  
  public void onHide()
  {
    state.hasSavedSelection = true;
    state.savedPile = cursorPile;
    state.savedHoverPile = hoverPile;
  }
  
  public boolean isWon()
  {
    return canSolve();
  }
  
  protected boolean canSolve()
  {
    int count = 0;
    for (byte pile = 2; pile < 6; pile++) {
      count += state.piles[pile].size(state.cards, (byte)13);
    }
    return count == 52;
  }
  
  protected boolean canAutoMove()
  {
    // True only when the stock and waste are empty and pileStats shows no face-down card in any
    // tableau column.
    if ((state.piles[STOCK].top != -1) || (state.piles[WASTE].top != -1)) {
      return false;
    }
    for (int pile = 6; pile < 13; pile++) {
      if (pileStats[pile].faceDown > 0) {
        return false;
      }
    }
    return true;
  }
  
  protected void onStart()
  {
    computePileStats();
    // applyMove changes the score without telling the animator.
    refreshAnimator();
  }
  
  protected void dealPile(byte pile)
  {
    if (pile == STOCK) {
      addStackSprite(pile, (byte)6, (byte)12, (byte)18, (byte)0, Assets.emptyPile, Assets.backs);
    } else {
      addPileSprites(pile, Assets.emptyPile, (byte)0, true);
    }
  }
  
  protected byte getPileType(byte pile)
  {
    // Piles 0 and 1 return their own numbers, which equal STOCK and WASTE.
    return pile < 2 ? pile : pile < 6 ? FOUNDATION : TABLEAU;
  }
  
  protected Position getCardPosition(byte pile, byte index)
  {
    if (pile < 6) {
      // The top-row column is the pile number for the stock and waste and pile + 1 for the
      // foundations, so column 2 stays empty; pile 2 sits in column 3.
      return new Position(left + pitch * (pile < 2 ? pile : pile + 1), 2);
    }
    PileStats stats = pileStats[pile];
    // Face-down cards step 3 px; a negative index is placed like index 0.
    int down = Math.min(Math.max(index, 0), stats.faceDown);
    // Face-up cards close up when a long column would reach the bottom bar.
    int room = height - Assets.getImage(Assets.barTile).getHeight() - tableauTop - cellHeight - stats.faceDown * 3;
    // Example: height 320, bar 20, tableauTop 66, card 60 and 5 face down give room 159; 12
    // face-up cards then step 159/11 = 14 instead of the usual 20.
    int step = stats.faceUp > 1 ? Math.min(faceUpStep, room / (stats.faceUp - 1)) : faceUpStep;
    return new Position(left + pitch * (pile - 6), tableauTop + down * 3 + (Math.max(index, 0) - down) * step);
  }
  
  protected byte getCardHeight(byte pile)
  {
    return cellHeight;
  }
  
  protected byte getLayerBase(byte pile, boolean forCard)
  {
    return (byte)(forCard ? 0 : -1);
  }
  
  protected byte getCursorOffset(byte pile)
  {
    return (byte)(cellHeight / 2);
  }
  
  protected byte getHintOffset(byte pile)
  {
    return (byte)(cellHeight - 8);
  }
  
  /** Points for a card's move, or its start delay: cards leave their pile top first. */
  protected short getCardOffset(byte card, byte source, byte target, boolean forFlight)
  {
    if (forFlight)
    {
      PileCursor cursor = getPileView(source).topCursor(state.cards);
      int depth = 0;
      while (cursor.next() != card) {
        depth++;
      }
      return (short)(depth * STAGGER);
    }
    // Points: 10 onto a foundation from elsewhere, -15 from a foundation to the tableau, 5 from
    // the waste or for a turn, otherwise 0.
    byte from = getPileType(source);
    if (getPileType(target) == FOUNDATION) {
      return (short)(from == FOUNDATION ? 0 : 10);
    }
    if (getPileType(target) != TABLEAU) {
      return 0;
    }
    return (short)(from == FOUNDATION ? -15 : (from == WASTE) || (source == target) ? 5 : 0);
  }
  
  protected int getFlightLength(byte card, byte pile)
  {
    return FLIGHT;
  }
  
  public void paint(Graphics g, boolean full)
  {
    paint(g);
  }
  
  public void onKeyPressed(int keyCode, int gameAction)
  {
    boolean top = cursorPile < 6;
    int column = cursorPile < 2 ? cursorPile : top ? cursorPile + 1 : cursorPile - 6;
    switch (gameAction)
    {
    case Canvas.LEFT: 
      // Left wraps within its row, over 6 top piles or 7 columns: from the stock it goes to pile
      // 5.
      moveCursor(top ? (cursorPile + 5) % 6 : 6 + (column + 6) % 7);
      break;
    case Canvas.RIGHT: 
      moveCursor(top ? (cursorPile + 1) % 6 : 6 + (column + 1) % 7);
      break;
    case Canvas.UP: 
    case Canvas.DOWN: 
      // Up and Down both switch rows in the same column: from pile 8 (column 2) up leads to the
      // waste, and from pile 3 (column 4) down leads to pile 10.
      moveCursor(pileAt(column, !top));
      break;
    case Canvas.FIRE: 
      fire();
    }
  }
  
  public void onPointerPressed(int x, int y)
  {
    // A tap both moves the cursor and fires: x 120 with pitch 34 is column 3, which in the top row
    // is pile 2.
    moveCursor(pileAt(Math.min(x / pitch, 6), y < tableauTop));
    fire();
  }
  
  public void onPointerDragged(int x, int y) {}
  
  public void onPointerReleased(int x, int y) {}
  
  public void onCommand(Command command)
  {
    if (command == commands[0])
    {
      onUndo();
      return;
    }
    if (command == commands[1])
    {
      onReset();
      return;
    }
    // Every other command deals a fresh shuffle; Draw 3 first toggles drawCount between 1 and 3.
    if (command == commands[3]) {
      drawCount = (byte)(drawCount == 3 ? 1 : 3);
    }
    onPrepare();
    deal();
  }
  
  private int pileAt(int column, boolean top)
  {
    // Column 2 of the top row is empty and maps to the waste; columns 3-6 map to foundations 2-5.
    return top ? (column < 2 ? column : column == 2 ? WASTE : column - 1) : 6 + column;
  }
  
  private void moveCursor(int pile)
  {
    cursorPile = (byte)pile;
    if (selectedPile != -1) {
      // hoverPile follows the cursor only while cards are held.
      hoverPile = cursorPile;
    }
    clearSlots();
    deal();
  }
  
  private void fire()
  {
    if (selectedPile != -1) {
      onDrop();
    } else if (cursorPile == STOCK) {
      onFlip();
    } else {
      onSelect();
    }
  }
  
  private void push(byte card, int pile, boolean faceUp)
  {
    state.cards[card].faceUp = faceUp;
    state.cards[card].below = state.piles[pile].top;
    state.piles[pile].top = card;
  }
  
  /**
   * Moves the top count cards of one pile onto another: as one block, or (between stock and waste)
   * one at a time, each turned over.
   */
  private void moveCards(int from, int to, int count, boolean oneByOne)
  {
    PileView source = state.piles[from];
    if (oneByOne)
    {
      for (int i = 0; i < count; i++)
      {
        byte card = source.top;
        source.top = state.cards[card].below;
        // Each card is pushed with its face flipped, so the moved run ends up reversed and turned
        // over.
        push(card, to, !state.cards[card].faceUp);
      }
      return;
    }
    // Finds the block's bottom by stepping count-1 cards down, then splices the block onto the
    // target in the same order: A on B on C on D with count 3 leaves D as the source top and C on
    // the target's old top.
    byte bottom = source.top;
    for (int i = 1; i < count; i++) {
      bottom = state.cards[bottom].below;
    }
    byte top = source.top;
    source.top = state.cards[bottom].below;
    state.cards[bottom].below = state.piles[to].top;
    state.piles[to].top = top;
  }
  
  /** Takes back the newest history entry with its points; true when it turned a card over. */
  private boolean undoLast()
  {
    Move move = (Move)state.history.lastElement();
    state.history.removeElementAt(state.history.size() - 1);
    boolean turn = move.sourcePile == move.targetPile;
    if (turn) {
      // A turn entry turns the source's top card back face down.
      state.cards[state.piles[move.sourcePile].top].faceUp = false;
    } else {
      // Only the stock and the waste send cards to each other, and those turn one at a time.
      moveCards(move.targetPile, move.sourcePile, move.count, move.targetPile <= WASTE);
    }
    // Subtracts count times the points getCardOffset gives for that move, e.g. 5 back for a
    // waste-to-tableau card; the card argument plays no part in points.
    setScore((short)(state.score - move.count * getCardOffset((byte)0, move.sourcePile, move.targetPile, false)));
    return turn;
  }
  
  /** How many of the held cards may go onto the target pile, 0 when none may. */
  private int dropCount(byte source, byte target)
  {
    // Only a tableau-to-tableau move may carry more than the top card.
    int most = (getPileType(source) == TABLEAU) && (getPileType(target) == TABLEAU) ? 52 : 1;
    PileCursor cursor = getPileView(source).topCursor(state.cards);
    // Tries one card, then two and so on from the top, and returns the first depth whose card
    // fits; a drop on the source itself never enters the loop and gives 0.
    for (int count = 1; (count <= most) && (source != target); count++)
    {
      byte card = cursor.next();
      if ((card == -1) || (!state.cards[card].faceUp)) {
        return 0;
      }
      if (fits(card, target)) {
        return count;
      }
    }
    return 0;
  }
  
  private boolean fits(byte card, byte pile)
  {
    byte top = state.piles[pile].top;
    int rank = PileInfo.rankOf(card);
    if (getPileType(pile) == FOUNDATION) {
      // Foundation: an ace on an empty pile, else the same suit and one rank up. Card 14 is suit
      // 1, rank 2, and goes on card 13.
      return top == -1 ? rank == 1 : (PileInfo.suitOf(top) == PileInfo.suitOf(card)) && (PileInfo.rankOf(top) == rank - 1);
    }
    if (getPileType(pile) != TABLEAU) {
      return false;
    }
    // Odd suits are red, even ones black.
    return top == -1 ? rank == 13 : (PileInfo.suitOf(top) % 2 != PileInfo.suitOf(card) % 2) && (PileInfo.rankOf(top) == rank + 1);
  }
  
  private void playToFoundation()
  {
    // Scans columns left to right and moves only the first tableau top that fits any foundation;
    // the waste is never played from here.
    for (byte pile = 6; pile < 13; pile++)
    {
      byte card = state.piles[pile].top;
      for (byte foundation = 2; (card != -1) && (foundation < 6); foundation++) {
        if (fits(card, foundation))
        {
          clearSlots();
          applyMove(new Move(pile, foundation, (byte)1, (byte)0), false);
          moveCards(pile, foundation, 1, false);
          deal();
          return;
        }
      }
    }
  }
}
