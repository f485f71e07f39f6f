/*
 * Builds and paints a solitaire board from a shared GameStatus: subclasses supply layout, dealing,
 * scoring offsets and game checks, while this class turns each card into a sprite, animates recent
 * moves and draws the backdrop, bar, markers and score animator. setState must supply the state
 * before start, since start refreshes the animator from the score, and start creates the flight
 * slot objects that clearSlots, applyMove and the sprite builders use. applyMove records where the
 * moved cards sat, computePileStats records where each card sits now, and deal rebuilds the
 * sprites, animating each card from its recorded slots. The per-pile and per-card arrays are
 * static and shared by every board.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SolitaireBoard
{
  public GameStatus state;
  public BoardHost controller;
  public boolean active;
  protected byte drawCount;
  protected boolean paused;
  protected boolean finished;
  protected short height;
  protected short width;
  protected short moves;
  protected byte offsetX;
  protected byte offsetY;
  protected byte cellWidth;
  protected byte cellHeight;
  protected byte rowCount;
  protected byte hintPile;
  protected byte hoverPile;
  protected byte selectedPile;
  protected byte cursorPile;
  protected byte pileCount;
  protected int backgroundColor;
  /**
   * Per-pile draw flag: a pile whose flag is false has its cards drawn with the selected image,
   * since the sprite builders pass !pileReady as selected. resetDrawFlags sets the first pileCount
   * entries to true.
   */
  protected static boolean[] pileReady = new boolean[30];
  /**
   * Face-down and face-up card counts per pile from the latest computePileStats; savedStats keeps
   * the counts from the call before.
   */
  protected static PileStats[] pileStats = new PileStats[30];
  protected static PileStats[] savedStats = new PileStats[30];
  /**
   * Three position slots per card (pile, index, face-up): slot 2 is the current one written by
   * computePileStats, and recordMove shifts slot 1 into slot 0 and writes the card's place on the
   * source pile into slot 1.
   */
  protected static CellSlot[][] cellSlots = new CellSlot[52][3];
  /**
   * Recorded moves per card since clearSlots; playPileMove uses it to choose still, one-step or
   * two-step drawing.
   */
  private static byte[] moveCounts = new byte[52];
  /**
   * Bounding box and sprite count per pile, grown by updateHighlight and filled behind the
   * selected pile in paint.
   */
  private static PileHighlight[] pileHighlights = new PileHighlight[30];
  /**
   * Scratch buffer that paint fills with sprite numbers in layer order.
   */
  private static int[] drawOrder = new int[127];
  private boolean highlighted;
  private CardSprite[] cardSprites;
  /**
   * Flight data per card for its previous (0) and latest (1) recorded move, created in start and
   * reset by clearSlots.
   */
  private PileSlot[][] moveSlots;
  private Animator animator;
  /**
   * Number of sprites used since the last deal; each add takes the next number, and updateCards
   * and paint only visit this many.
   */
  private int spriteCount;
  /**
   * Value shown by the animator: the score after refreshAnimator plus any addToAnimator amounts
   * since then.
   */
  private int animatorValue;
  /**
   * Animations started by playPileMove and not yet ended through decrementPending; paint changes
   * the controller mode only when this is 0.
   */
  private int pendingAnim;
  private short hintX;
  private short hintY;
  private short cursorX;
  private short cursorY;
  /**
   * Move number stamped on each card by recordMove and advanced once per recorded move; clearSlots
   * resets it to 0.
   */
  private byte nextMoveIndex;
  
  public static final byte[] creditsData = { '\\', 'n', 'M', 'a', 'n', 'a', 'g', 'e', 'm', 'e', 'n', 't', ':', ' ', ' ', 'S', 'a', 'm', ' ', 'R', 'i', 'v', 'e', 'r', 's', '\\', 'n', '\\', 'n', 'D', 'e', 's', 'i', 'g', 'n', ':', ' ', ' ', 'L', 'e', 'e', ' ', 'F', 'o', 'n', 't', 'a', 'i', 'n', 'e', '\\', 'n', '\\', 'n', 'P', 'r', 'o', 'g', 'r', 'a', 'm', 'm', 'i', 'n', 'g', ':', ' ', ' ', 'P', 'a', 't', ' ', 'M', 'o', 'r', 'e', 'n', 'o', '\\', 'n', '\\', 'n', 'A', 'r', 't', ':', ' ', ' ', 'D', 'a', 'n', 'a', ' ', 'B', 'r', 'o', 'o', 'k' };
  
  /**
   * Only allocates the sprite and slot arrays; their elements stay null until start fills them.
   */
  public SolitaireBoard()
  {
    cardSprites = new CardSprite[128];
    moveSlots = new PileSlot[52][2];
    animator = null;
    spriteCount = 0;
    pendingAnim = 0;
    highlighted = false;
    active = true;
    moves = 0;
    finished = false;
    paused = false;
  }
  
  /**
   * Drops the state, clears all 128 sprite entries and the move slots, and leaves moveSlots and
   * the animator null.
   */
  public void release()
  {
    state = null;
    for (int i = 0; i < 128; i = i + 1) {
      CardSprite.clear(i);
    }
    for (int i = 0; i < 52; i = i + 1)
    {
      moveSlots[i][0] = null;
      moveSlots[i][1] = null;
    }
    moveSlots = null;
    animator = null;
  }
  
  public void start(BoardHost host, short boardWidth, short boardHeight)
  {
    // Creates new flight slots and sprite objects; cellSlots and moveCounts are static and keep
    // their values.
    for (int i = 0; i < 52; i = i + 1)
    {
      moveSlots[i][0] = new PileSlot();
      moveSlots[i][1] = new PileSlot();
    }
    for (int i = 0; i < 128; i = i + 1) {
      cardSprites[i] = new CardSprite();
    }
    controller = host;
    moves = 0;
    width = boardWidth;
    height = boardHeight;
    hoverPile = -1;
    hintPile = -1;
    hintY = 0;
    hintX = 0;
    animatorValue = 0;
    selectedPile = -1;
    
    // resetDrawFlags runs before onInit, so it uses pileCount as it stands before onInit.
    resetDrawFlags();
    // onInit runs before the animator exists, so it must not reach refreshAnimator or addToAnimator.
    onInit();
    animator = new Animator();
    // Anchors the animator at the horizontal middle of the bottom row.
    animator.setPosition(new Position(width / 2, height - 1));
    // Reads state.score, so setState must have been called before start.
    refreshAnimator();
  }
  
  public final void setState(GameStatus status)
  {
    state = status;
  }
  
  /**
   * Rebuilds every sprite from scratch: pile highlight counts, sprite count and pending animations
   * are reset, the subclass prepares in onStart, then dealPile runs for each pile. The cursor and
   * hint marker are placed on the top card of cursorPile and hoverPile.
   */
  public final void deal()
  {
    for (byte pile = 0; pile < 30; pile++) {
      pileHighlights[pile].count = 0;
    }
    spriteCount = 0;
    pendingAnim = 0;
    onStart();
    
    byte cursor = getCursorPile();
    for (byte pile = 0; pile < pileCount; pile++)
    {
      Position top;
      dealPile(pile);
      if (pile == cursor)
      {
        // The top card index is faceDown + faceUp - 1, from the counts of the latest
        // computePileStats.
        top = getCardPosition(pile, (byte)(pileStats[pile].faceDown + pileStats[pile].faceUp - 1));
        cursorX = (short)(top.x + 5);
        cursorY = (short)(top.y + 5 + getCursorOffset(pile));
        // Keeps the cursor above the bottom bar: with height 320 and a 20-pixel bar tile, lowest
        // is 295. When finished, the bar is not painted, so only a 5-pixel margin applies.
        int lowest = 0;
        if (finished)
        {
          lowest = height - 5;
        }
        else
        {
          Image bar = Assets.getImage(Assets.barTile);
          lowest = height - 5 - bar.getHeight();
        }
        if (cursorY > lowest) {
          cursorY = (short)lowest;
        }
      }
      if (pile == hoverPile)
      {
        top = getCardPosition(pile, (byte)(pileStats[pile].faceDown + pileStats[pile].faceUp - 1));
        // Centres the marker on the card less 5 pixels: cellWidth 20 and top.x 40 give hintX 45.
        hintX = (short)(top.x + cellWidth / 2 - 5);
        hintY = (short)(top.y + getHintOffset(pile));
      }
    }
    // Auto play is never set when drawCount is 3. These checks only ever set gameOver and never
    // clear it.
    if ((drawCount != 3) && (canAutoMove()))
    {
      state.gameOver = true;
      state.autoPlay = true;
    }
    else if (canSolve())
    {
      state.gameOver = true;
      state.autoPlay = false;
    }
  }
  
  /**
   * Resets the shown value to the stored score, dropping any addToAnimator amounts.
   */
  public final void refreshAnimator()
  {
    animatorValue = getScore();
    animator.setValue(animatorValue);
  }
  
  public final void updateCards(int elapsed)
  {
    for (int i = 0; i < spriteCount; i = i + 1) {
      CardSprite.update(i, elapsed);
    }
  }
  
  /**
   * Draws back to front: background, backdrop, selected-pile highlight, card sprites, bottom bar,
   * hint marker, cursor and animator. It also moves the controller from mode 4 to mode 7 once the
   * game is over and no animation is pending.
   */
  public final void paint(Graphics g)
  {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, Sol4p.screenWidth, Sol4p.screenHeight);
    Image backdrop = Assets.getImage(Assets.backdrop);
    if (backdrop != null)
    {
      // Centres the backdrop across and puts it three quarters of the way down the spare height:
      // height 320 and image height 200 give y 90.
      short x = (short)(width - backdrop.getWidth() >> 1);
      short y = (short)((height - backdrop.getHeight()) * 3 >> 2);
      Assets.draw(g, Assets.backdrop, x, y);
    }
    if (selectedPile != -1)
    {
      PileHighlight highlight = pileHighlights[selectedPile];
      
      g.setColor(isHighlighted() ? 8421631 : 0);
      // Works on a copy so the stored bounds stay unchanged, widened by offsetX and offsetY on
      // each side.
      Rect box = new Rect(highlight.bounds);
      box.x = (short)(box.x - offsetX);
      box.y = (short)(box.y - offsetY);
      box.width = (short)(box.width + offsetX * 2);
      box.height = (short)(box.height + offsetY * 2);
      
      g.fillRect(box.x, box.y, box.width, box.height);
    }
    int sorted = 0;
    // Sort sprites by layer, then draw resting, moving and foreground sprites in turn.
    for (int layer = -1; (sorted < spriteCount) && (layer <= 127); layer++) {
      for (int sprite = 0; sprite < spriteCount; sprite++) {
        if (CardSprite.layer[sprite] == layer) {
          drawOrder[sorted++] = sprite;
        }
      }
    }
    int sprite;
    for (int n = 0; n < sorted; n++)
    {
      sprite = drawOrder[n];
      if ((!CardSprite.foreground[sprite]) && (!CardSprite.moving[sprite]))
      {
        CardSprite.paint(sprite, g);
      }
    }
    // Moving sprites are drawn after all resting ones so they pass over them.
    for (int n = 0; n < sorted; n++)
    {
      sprite = drawOrder[n];
      if ((!CardSprite.foreground[sprite]) && (CardSprite.moving[sprite]))
      {
        CardSprite.paint(sprite, g);
      }
    }
    // Foreground sprites go last, over moving and resting ones alike.
    for (int n = 0; n < sorted; n++)
    {
      sprite = drawOrder[n];
      if (CardSprite.foreground[sprite])
      {
        CardSprite.paint(sprite, g);
      }
    }
    // Bottom bar: a cap sits at each edge, and tiles start at the left cap's width and step by the
    // tile width until the right cap's x.
    if (!finished)
    {
      Image tile = Assets.getImage(Assets.barTile);
      short tileWidth = (short)tile.getWidth();
      short y = (short)(height - tile.getHeight());
      short leftWidth = (short)Assets.getImage(Assets.barLeft).getWidth();
      short rightWidth = (short)Assets.getImage(Assets.barRight).getWidth();
      short rightX = (short)(width - rightWidth);
      
      Assets.draw(g, Assets.barRight, rightX, y);
      Assets.draw(g, Assets.barLeft, 0, y);
      for (short x = leftWidth; x < rightX; x = (short)(x + tileWidth)) {
        Assets.draw(g, Assets.barTile, x, y);
      }
    }
    if (hoverPile != -1) {
      Assets.draw(g, Assets.hintMarker, hintX, hintY);
    }
    Assets.draw(g, Assets.cursorImage, cursorX, cursorY);
    // Waits for pendingAnim to reach 0, so the mode change happens only after the started
    // animations have ended.
    if ((state.gameOver) && (pendingAnim == 0) && (controller.getMode() == 4)) {
      controller.setMode(7);
    }
    if (!finished) {
      animator.paint(g);
    }
  }
  
  public abstract void onPrepare();
  
  public abstract void onReset();
  
  public abstract void onSelect();
  
  public abstract void onDrop();
  
  public abstract void onUndo();
  
  public abstract void onFlip();
  
  public void onShow() {}
  
  public final void resetSelection()
  {
    selectedPile = -1;
    resetDrawFlags();
  }
  
  public void onHide() {}
  
  /**
   * Restores the hint and cursor only when a saved selection exists; both hintPile and cursorPile
   * take savedPile, and any selection is dropped.
   */
  public void restoreState()
  {
    if (state.hasSavedSelection)
    {
      hintPile = state.savedPile;
      hoverPile = state.savedHoverPile;
      cursorPile = state.savedPile;
      selectedPile = -1;
      resetDrawFlags();
    }
  }
  
  public abstract void onTick();
  
  /**
   * Moves the current counts into savedStats, recounts each pile, and writes each card's pile,
   * position and face into cellSlots slot 2. Positions are numbered from 0 in the order the pile's
   * cursor yields them. All 30 piles are visited, not just pileCount.
   */
  public final void computePileStats()
  {
    for (byte pile = 0; pile < 30; pile++)
    {
      savedStats[pile].faceDown = pileStats[pile].faceDown;
      savedStats[pile].faceUp = pileStats[pile].faceUp;
      
      pileStats[pile].faceDown = 0;
      pileStats[pile].faceUp = 0;
      
      CardCursor cursor = getPileView(pile).cursor(state.cards);
      byte card = cursor.next();
      byte index = 0;
      while (card != -1)
      {
        boolean faceUp = getPileInfo(card).faceUp;
        if (faceUp) {
          pileStats[pile].faceUp++;
        } else {
          pileStats[pile].faceDown++;
        }
        cellSlots[card][2].faceUp = faceUp;
        cellSlots[card][2].pile = pile;
        cellSlots[card][2].index = index;
        
        card = cursor.next();
        index++;
      }
    }
  }
  
  /**
   * Clears the move history: moveIndex -1 and size -1 mark a slot with no recorded flight. The
   * moveSlots objects must exist, so this needs start first.
   */
  public final void clearSlots()
  {
    nextMoveIndex = 0;
    for (int i = 0; i < 52; i = i + 1)
    {
      moveCounts[i] = 0;
      moveSlots[i][0].moveIndex = -1;
      moveSlots[i][1].moveIndex = -1;
      moveSlots[i][0].offset = 0;
      moveSlots[i][1].offset = 0;
      moveSlots[i][0].size = -1;
      moveSlots[i][1].size = -1;
    }
  }
  
  public abstract void onStop();
  
  /**
   * Only the first pileCount piles are reset; higher entries keep their flags.
   */
  public void resetDrawFlags()
  {
    for (int i = 0; i < pileCount; i++) {
      pileReady[i] = true;
    }
  }
  
  public void onInit() {}
  
  public abstract void onRefresh();
  
  public void clearHints()
  {
    hintPile = -1;
    hoverPile = -1;
  }
  
  public abstract String getTitle();
  
  /**
   * Counterpart of the increments in playPileMove for cases 1 and 2.
   */
  public final void decrementPending()
  {
    pendingAnim = pendingAnim - 1;
  }
  
  /**
   * Changes only the shown value; state.score is untouched, and the next refreshAnimator undoes
   * the change.
   */
  public final void addToAnimator(int amount)
  {
    animatorValue += amount;
    animator.setValue(animatorValue);
  }
  
  public abstract boolean isWon();
  
  /**
   * Negative scores are reported as 0.
   */
  public int getNonNegativeScore()
  {
    return state.score > 0 ? state.score : 0;
  }
  
  public final short getScore()
  {
    return state.score;
  }
  
  public final boolean hasSelection()
  {
    return selectedPile != -1;
  }
  
  /**
   * Adds a sprite for every card from the pile's cursor; cards are drawn selected while the pile's
   * draw flag is false.
   */
  protected final void addPileSprites(byte pile, int emptyImage, byte emptyColumn, boolean normal)
  {
    PileView view = state.piles[pile];
    CardCursor cursor = view.cursor(state.cards);
    byte card = cursor.next();
    // Adds the pile's base sprite when the pile is empty or the first card the cursor yields has
    // moved. An emptyImage of -1 disables it.
    if ((emptyImage != -1) && ((card == -1) || (moveCounts[card] > 0))) {
      addStripCard(pile, emptyImage, getCardPosition(pile, (byte)0), cellWidth, getCardHeight(pile), getLayerBase(pile, false), emptyColumn);
    }
    while (card != -1)
    {
      playPileMove(card, !pileReady[pile], normal);
      card = cursor.next();
    }
  }
  
  /**
   * Draws the pile from its top cursor, then every card nextRemaining yields. In a pile of type 0
   * with no selection, the cards are drawn unselected whatever the draw flag says.
   */
  protected final void moveSequence(byte pile, byte skip, int emptyImage, byte emptyColumn, boolean normal)
  {
    PileCursor cursor = getPileView(pile).topCursor(state.cards);
    byte card = cursor.next();
    byte skipped = 0;
    // Skips skip cards from the top and any further cards that have recorded moves. Only the rest
    // are drawn.
    while ((card != -1) && ((skipped < skip) || (moveCounts[card] > 0)))
    {
      card = cursor.next();
      skipped++;
    }
    // Nothing is left after skipping, so only the pile base is drawn, if emptyImage allows it.
    if (card == -1)
    {
      if (emptyImage != -1) {
        addStripCard(pile, emptyImage, getCardPosition(pile, (byte)0), cellWidth, getCardHeight(pile), getLayerBase(pile, false), emptyColumn);
      }
    }
    else if ((getPileType(pile) == 0) && (selectedPile == -1)) {
      playPileMove(card, false, normal);
    } else {
      playPileMove(card, !pileReady[pile], normal);
    }
    for (card = cursor.nextRemaining(); card != -1; card = cursor.nextRemaining()) {
      if ((getPileType(pile) == 0) && (selectedPile == -1)) {
        playPileMove(card, false, normal);
      } else {
        playPileMove(card, !pileReady[pile], normal);
      }
    }
  }
  
  /**
   * Picks an image from the card count against ascending thresholds. With thresholds 5, 10 and 20,
   * a pile of 12 uses entry 2. The array needs at least 4 entries. An empty pile ignores the array
   * and draws emptyImage with column emptyColumn.
   */
  protected final void addStackSprite(byte pile, byte firstLimit, byte secondLimit, byte thirdLimit, byte emptyColumn, int emptyImage, int[] images)
  {
    int count = pileStats[pile].faceUp + pileStats[pile].faceDown;
    int which;
    if (count == 0) {
      which = emptyColumn;
    } else if (count <= firstLimit) {
      which = 0;
    } else if (count <= secondLimit) {
      which = 1;
    } else if (count <= thirdLimit) {
      which = 2;
    } else {
      which = 3;
    }
    Position position = getCardPosition(pile, (byte)0);
    if (count > 0) {
      addCard(pile, images[which], position, cellWidth, getCardHeight(pile), getLayerBase(pile, false));
    } else if (emptyImage != -1) {
      addStripCard(pile, emptyImage, position, cellWidth, getCardHeight(pile), getLayerBase(pile, false), emptyColumn);
    }
  }
  
  /**
   * Reverses indices 0 to 3, so 0 gives 3 and 3 gives 0; any other value gives 0.
   */
  protected final byte mapPile(byte index)
  {
    byte reversed = 0;
    switch (index)
    {
    case 0: 
      reversed = 3; break;
    case 1: 
      reversed = 2; break;
    case 2: 
      reversed = 1; break;
    case 3: 
      reversed = 0;
    }
    return reversed;
  }
  
  /**
   * recordMove and computeMoveDelta read the top cards of sourcePile as the moved cards, so that pile
   * must already hold them when this runs.
   */
  protected final void applyMove(Move move, boolean byPlayer)
  {
    // Only player moves notify the controller first.
    if (byPlayer) {
      controller.beforeMove();
    }
    recordMove(move);
    applyMoveDelta(move);
    clearHints();
    // repeatCount counts back-to-back moves that match the last one; a different move resets it to
    // 0.
    if (move.matches(state.lastMove)) {
      state.repeatCount++;
    } else {
      state.repeatCount = 0;
    }
    state.lastMove = move;
    state.pushMove(move.sourcePile, move.targetPile, move.count, move.flags);
  }
  
  /**
   * Stores the score and resets the animator to it.
   */
  protected final void setScore(short score)
  {
    state.score = score;
    refreshAnimator();
  }
  
  protected final boolean isHighlighted()
  {
    return highlighted;
  }
  
  protected final void setHighlighted(boolean on)
  {
    highlighted = on;
  }
  
  protected final PileView getPileView(byte pile)
  {
    return state.piles[pile];
  }
  
  protected final PileInfo getPileInfo(byte card)
  {
    return state.cards[card];
  }
  
  protected abstract byte getPileType(byte pile);
  
  /**
   * Grows the pile's box to take in the sprite, or restarts it from the sprite's own box when
   * replace is set or the pile has none yet. With bounds x 10 width 20 and a sprite at x 5 width
   * 20, overLeft is 5, so x becomes 5 and width 25; overRight is -5, so the right edge stays.
   */
  private final void updateHighlight(byte pile, int sprite, short x, short y, boolean replace)
  {
    PileHighlight highlight = pileHighlights[pile];
    if ((replace) || (highlight.count == 0))
    {
      highlight.bounds = new Rect(CardSprite.posX[sprite], CardSprite.posY[sprite], CardSprite.width[sprite], CardSprite.height[sprite]);
    }
    else
    {
      Rect bounds = highlight.bounds;
      short overLeft = (short)(bounds.x - x);
      if (overLeft > 0)
      {
        bounds.x = x;
        bounds.width = (short)(bounds.width + overLeft);
      }
      short overRight = (short)(x + CardSprite.width[sprite] - (bounds.x + bounds.width));
      if (overRight > 0) {
        bounds.width = (short)(bounds.width + overRight);
      }
      short overTop = (short)(bounds.y - y);
      if (overTop > 0)
      {
        bounds.y = y;
        bounds.height = (short)(bounds.height + overTop);
      }
      short overBottom = (short)(y + CardSprite.height[sprite] - (bounds.y + bounds.height));
      if (overBottom > 0) {
        bounds.height = (short)(bounds.height + overBottom);
      }
    }
    highlight.count++;
  }
  
  /**
   * Adds a sprite that draws the whole image; the stored height comes from getCardHeight(pile),
   * while cardHeight only goes to setup.
   */
  private final void addCard(byte pile, int image, Position position, byte cardWidth, byte cardHeight, byte layer)
  {
    int sprite = spriteCount++;
    CardSprite.setup(sprite, image, position, layer, cardHeight);
    CardSprite.posX[sprite] = position.x;
    CardSprite.posY[sprite] = position.y;
    CardSprite.width[sprite] = cardWidth;
    CardSprite.height[sprite] = getCardHeight(pile);
    CardSprite.hasSource[sprite] = false;
    updateHighlight(pile, sprite, position.x, position.y, false);
  }
  
  private final void addStripCard(byte pile, int image, Position position, byte cardWidth, byte cardHeight, byte layer, byte column)
  {
    addStripSprite(pile, image, position, cardWidth, cardHeight, layer, column, false);
  }
  
  /**
   * Like addCard, but draws only one strip column of the image, taken from makeRect.
   */
  private final void addStripSprite(byte pile, int image, Position position, byte cardWidth, byte cardHeight, byte layer, byte column, boolean replace)
  {
    Rect source = makeRect(column);
    int sprite = spriteCount++;
    CardSprite.setup(sprite, image, position, layer, cardHeight);
    CardSprite.posX[sprite] = position.x;
    CardSprite.posY[sprite] = position.y;
    CardSprite.width[sprite] = cardWidth;
    CardSprite.height[sprite] = getCardHeight(pile);
    CardSprite.srcX[sprite] = source.x;
    CardSprite.srcY[sprite] = source.y;
    CardSprite.srcWidth[sprite] = source.width;
    CardSprite.srcHeight[sprite] = source.height;
    CardSprite.hasSource[sprite] = true;
    updateHighlight(pile, sprite, position.x, position.y, replace);
  }
  
  /**
   * For the top count cards of the source pile, shifts slot 1 into slot 0 and writes the card's
   * place there into slot 1 with this move's number, offset and flight length. A negative count
   * means the same as its absolute value. Moving 3 from a pile of 7 gives indices 6, 5 and 4. If
   * the pile runs out of cards, the loop ends early.
   */
  private final void recordMove(Move move)
  {
    byte count = (byte)(move.count >= 0 ? move.count : -move.count);
    PileView view = getPileView(move.sourcePile);
    byte size = view.size(state.cards, (byte)52);
    
    PileCursor cursor = view.topCursor(state.cards);
    byte card = cursor.next();
    byte moved = 0;
    while ((moved < count) && (card != -1))
    {
      moveCounts[card]++;
      cellSlots[card][0].faceUp = cellSlots[card][1].faceUp;
      cellSlots[card][0].pile = cellSlots[card][1].pile;
      cellSlots[card][0].index = cellSlots[card][1].index;
      moveSlots[card][0].moveIndex = moveSlots[card][1].moveIndex;
      moveSlots[card][0].offset = moveSlots[card][1].offset;
      moveSlots[card][0].size = moveSlots[card][1].size;
      cellSlots[card][1].faceUp = getPileInfo(card).faceUp;
      cellSlots[card][1].pile = move.sourcePile;
      cellSlots[card][1].index = (byte)(size - moved - 1);
      moveSlots[card][1].moveIndex = nextMoveIndex;
      moveSlots[card][1].offset = getCardOffset(card, move.sourcePile, move.targetPile, true);
      
      moveSlots[card][1].size = getFlightLength(card, move.targetPile);
      card = cursor.next();
      moved++;
    }
    nextMoveIndex++;
  }
  
  private final byte getCursorPile()
  {
    return cursorPile;
  }
  
  /**
   * Adds the summed per-card offsets of the move to the score.
   */
  private final void applyMoveDelta(Move move)
  {
    state.score = (short)(state.score + computeMoveDelta(move));
  }
  
  /**
   * Adds one sprite for a card at its slot-2 place, animating it from its recorded slots. The
   * sprite's box, set from its start position, feeds the pile highlight.
   */
  private final void playPileMove(byte card, boolean selected, boolean normal)
  {
    byte suit = PileInfo.suitOf(card);
    byte rank = PileInfo.rankOf(card);
    boolean faceUp = getPileInfo(card).faceUp;
    
    int image = selectSpriteIndex(normal, suit, faceUp, selected);
    byte column = 0;
    if (faceUp) {
      column = wrapRank(rank);
    }
    byte pile = cellSlots[card][2].pile;
    Rect face = makeRect(column);
    PileHighlight highlight = pileHighlights[pile];
    // True when RandomSource.nextInt(11) returns 0; passed on to the move animation.
    boolean random = RandomSource.nextInt(11) == 0;
    int sprite = spriteCount++;
    // moveCounts holds how many recorded moves the card has had since clearSlots. 0 draws it still
    // at its slot from the last computePileStats, 1 animates it from slot 1 to slot 2, 2 animates
    // it from slot 0 through slot 1 to slot 2, and any higher count draws it still again.
    switch (moveCounts[card])
    {
    case 0: 
      byte index = cellSlots[card][2].index;
      Position position = getCardPosition(pile, index);
      byte layer = getLayerBase(pile, true);
      byte height = getCardHeight(pile);
      
      CardSprite.place(sprite, position, layer, height, index, image, face);
      break;
    case 1: 
      pendingAnim = pendingAnim + 1;
      
      byte fromPile = cellSlots[card][1].pile;
      
      Position from = getCardPosition(fromPile, cellSlots[card][1].index);
      Position to = getCardPosition(pile, cellSlots[card][2].index);
      
      byte fromLayer = getLayerBase(fromPile, true);
      byte toLayer = getLayerBase(pile, true);
      
      byte fromHeight = getCardHeight(fromPile);
      byte toHeight = getCardHeight(pile);
      
      // True when the card was face-down in slot 1 and is face-up in slot 2. The sprite then
      // starts with the back image and strip column 0, and flips to the face image through
      // Assets.flipFrames.
      boolean flip = (cellSlots[card][2].faceUp) && (!cellSlots[card][1].faceUp);
      
      int startImage = image;
      Rect startRect = face;
      if (flip)
      {
        startImage = selectSpriteIndex(normal, suit, false, selected);
        startRect = makeRect((byte)0);
      }
      CardSprite.moveFrom(sprite, from, to, fromLayer, toLayer, fromHeight, toHeight, cellSlots[card][1].index, cellSlots[card][2].index, moveSlots[card][1], flip, startImage, Assets.flipFrames, image, startRect, face, this, random);
      break;
    
    case 2: 
      pendingAnim = pendingAnim + 1;
      byte firstPile = cellSlots[card][0].pile;
      byte viaPile = cellSlots[card][1].pile;
      
      Position first = getCardPosition(firstPile, cellSlots[card][0].index);
      Position via = getCardPosition(viaPile, cellSlots[card][1].index);
      Position last = getCardPosition(pile, cellSlots[card][2].index);
      
      byte firstLayer = getLayerBase(firstPile, true);
      byte viaLayer = getLayerBase(viaPile, true);
      byte lastLayer = getLayerBase(pile, true);
      
      byte firstHeight = getCardHeight(firstPile);
      byte viaHeight = getCardHeight(viaPile);
      byte lastHeight = getCardHeight(pile);
      
      // Each leg flips when the card turns from face down to face up across it; if either leg
      // flips, the sprite starts on the back image and column 0.
      boolean flipSecond = (cellSlots[card][2].faceUp) && (!cellSlots[card][1].faceUp);
      
      boolean flipFirst = (cellSlots[card][1].faceUp) && (!cellSlots[card][0].faceUp);
      
      int firstImage = image;
      Rect firstRect = face;
      if ((flipSecond) || (flipFirst))
      {
        firstImage = selectSpriteIndex(normal, suit, false, selected);
        firstRect = makeRect((byte)0);
      }
      CardSprite.moveVia(sprite, first, via, last, firstLayer, viaLayer, lastLayer, firstHeight, viaHeight, lastHeight, cellSlots[card][0].index, cellSlots[card][1].index, cellSlots[card][2].index, moveSlots[card][0], moveSlots[card][1], flipFirst, flipSecond, firstImage, Assets.flipFrames, image, firstRect, face, this, random);
      break;
    
    default: 
      byte stillIndex = cellSlots[card][2].index;
      Position stillPosition = getCardPosition(pile, stillIndex);
      byte stillLayer = getLayerBase(pile, true);
      byte stillHeight = getCardHeight(pile);
      
      CardSprite.place(sprite, stillPosition, stillLayer, stillHeight, stillIndex, image, face);
    }
    CardSprite.posX[sprite] = CardSprite.startX[sprite];
    CardSprite.posY[sprite] = CardSprite.startY[sprite];
    CardSprite.width[sprite] = cellWidth;
    CardSprite.height[sprite] = getCardHeight(pile);
    updateHighlight(pile, sprite, CardSprite.startX[sprite], CardSprite.startY[sprite], highlight.count == 0);
  }
  
  protected abstract Position getCardPosition(byte pile, byte index);
  
  /**
   * Source rectangle of a strip column. With cellWidth 20, column 3 starts at x 60.
   */
  private final Rect makeRect(byte column)
  {
    return new Rect((short)(cellWidth * column), (short)0, cellWidth, cellHeight);
  }
  
  // Maps a rank to its column in the card strip (ranks start at 1).
  private final byte wrapRank(byte rank)
  {
    // Rank 1 gives column 0, rank 2 gives column 1 and rank 13 gives column 12.
    return (byte)((12 + rank) % 13);
  }
  
  /**
   * Face-up cards use selectedFaces or faces when normal is set, and otherwise faces or 0.
   * Face-down cards use backs[0] or backs[3].
   */
  private final int selectSpriteIndex(boolean normal, int suit, boolean faceUp, boolean selected)
  {
    int image = 0;
    if (normal)
    {
      if (faceUp)
      {
        if (selected) {
          image = Assets.selectedFaces[suit];
        } else {
          image = Assets.faces[suit];
        }
      }
      else {
        image = Assets.backs[0];
      }
    }
    else if (faceUp)
    {
      if (!selected) {
        image = Assets.faces[suit];
      }
    }
    else {
      image = Assets.backs[3];
    }
    return image;
  }
  
  protected abstract void onStart();
  
  protected abstract byte getCardHeight(byte pile);
  
  protected abstract byte getLayerBase(byte pile, boolean forCard);
  
  protected abstract byte getHintOffset(byte pile);
  
  protected abstract byte getCursorOffset(byte pile);
  
  protected abstract short getCardOffset(byte card, byte sourcePile, byte targetPile, boolean forFlight);
  
  private short computeMoveDelta(Move move)
  {
    // Sums getCardOffset, with forFlight false, over the same top cards that recordMove walks, so
    // both must see the source pile in the same state.
    short count = (byte)(move.count < 0 ? -move.count : move.count);
    PileCursor cursor = getPileView(move.sourcePile).topCursor(state.cards);
    short delta = 0;
    byte card = cursor.next();
    byte moved = 0;
    while ((moved < count) && (card != -1))
    {
      delta += getCardOffset(card, move.sourcePile, move.targetPile, false);
      card = cursor.next();
      moved++;
    }
    return delta;
  }
  
  protected abstract void dealPile(byte pile);
  
  protected abstract boolean canAutoMove();
  
  protected abstract boolean canSolve();
  
  protected abstract int getFlightLength(byte card, byte targetPile);
  
  /**
   * Creates the shared slot objects once per class load; every board uses the same ones.
   */
  static
  {
    for (int i = 0; i < 52; i = i + 1)
    {
      cellSlots[i][0] = new CellSlot();
      cellSlots[i][1] = new CellSlot();
      cellSlots[i][2] = new CellSlot();
    }
    for (int i = 0; i < 30; i = i + 1)
    {
      pileStats[i] = new PileStats();
      savedStats[i] = new PileStats();
      pileHighlights[i] = new PileHighlight();
    }
  }
}
