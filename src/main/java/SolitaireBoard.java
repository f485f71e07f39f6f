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
   * Static, so these tables are shared by every board and sized for up to 30 piles.
   */
  protected static boolean[] pileReady = new boolean[30];
  protected static PileStats[] pileStats = new PileStats[30];
  protected static PileStats[] savedStats = new PileStats[30];
  /**
   * Per card, indexed by card id 0..51: [0] is the previous recorded position, [1] the latest
   * recorded position, [2] the position found by the last computePileStats.
   */
  protected static CellSlot[][] cellSlots = new CellSlot[52][3];
  /**
   * Moves recorded per card since clearSlots. It decides whether playPileMove animates the card.
   */
  private static byte[] moveCounts = new byte[52];
  private static PileHighlight[] pileHighlights = new PileHighlight[30];
  private static int[] drawOrder = new int[127];
  private boolean highlighted;
  private CardSprite[] cardSprites;
  private PileSlot[][] moveSlots;
  private Animator animator;
  private int spriteCount;
  private int animatorValue;
  /**
   * Number of card animations still running. It is reset by deal and lowered by decrementPending.
   */
  private int pendingAnim;
  private short hintX;
  private short hintY;
  private short cursorX;
  private short cursorY;
  private byte nextMoveIndex;
  
  public static final byte[] creditsData = { '\\', 'n', 'M', 'a', 'n', 'a', 'g', 'e', 'm', 'e', 'n', 't', ':', ' ', ' ', 'S', 'a', 'm', ' ', 'R', 'i', 'v', 'e', 'r', 's', '\\', 'n', '\\', 'n', 'D', 'e', 's', 'i', 'g', 'n', ':', ' ', ' ', 'L', 'e', 'e', ' ', 'F', 'o', 'n', 't', 'a', 'i', 'n', 'e', '\\', 'n', '\\', 'n', 'P', 'r', 'o', 'g', 'r', 'a', 'm', 'm', 'i', 'n', 'g', ':', ' ', ' ', 'P', 'a', 't', ' ', 'M', 'o', 'r', 'e', 'n', 'o', '\\', 'n', '\\', 'n', 'A', 'r', 't', ':', ' ', ' ', 'D', 'a', 'n', 'a', ' ', 'B', 'r', 'o', 'o', 'k' };
  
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
   * Clears all 128 shared CardSprite entries and drops the per-card slots and the animator.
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
  
  public void start(BoardHost paramBoardHost, short paramShort1, short paramShort2)
  {
    for (int i = 0; i < 52; i = i + 1)
    {
      moveSlots[i][0] = new PileSlot();
      moveSlots[i][1] = new PileSlot();
    }
    for (int i = 0; i < 128; i = i + 1) {
      cardSprites[i] = new CardSprite();
    }
    controller = paramBoardHost;
    moves = 0;
    width = paramShort1;
    height = paramShort2;
    hoverPile = -1;
    hintPile = -1;
    hintY = 0;
    hintX = 0;
    animatorValue = 0;
    selectedPile = -1;
    
    resetDrawFlags();
    // onInit runs before the animator exists, so it must not reach refreshAnimator or addToAnimator.
    onInit();
    animator = new Animator();
    animator.setPosition(new Position(width / 2, height - 1));
    // Reads state.score, so setState must be called before start.
    refreshAnimator();
  }
  
  public final void setState(GameStatus paramGameStatus)
  {
    state = paramGameStatus;
  }
  
  /**
   * Highlight counts, sprites and pending animations restart from zero before onStart rebuilds the
   * sprites.
   */
  public final void deal()
  {
    byte b1;
    for (b1 = 0; b1 < 30; b1++) {
      pileHighlights[b1].count = 0;
    }
    spriteCount = 0;
    pendingAnim = 0;
    onStart();
    
    b1 = getCursorPile();
    for (byte b2 = 0; b2 < pileCount; b2++)
    {
      Position localPosition;
      dealPile(b2);
      if (b2 == b1)
      {
        // Top card index. An empty pile passes index -1.
        localPosition = getCardPosition(b2, (byte)(pileStats[b2].faceDown + pileStats[b2].faceUp - 1));
        cursorX = (short)(localPosition.x + 5);
        cursorY = (short)(localPosition.y + 5 + getCursorOffset(b2));
        int i = 0;
        if (finished)
        {
          i = height - 5;
        }
        else
        {
          Image localImage = Assets.getImage(Assets.barTile);
          i = height - 5 - localImage.getHeight();
        }
        // Keeps the cursor above the bottom bar, or 5 px above the screen edge once finished.
        // Height 320 with a 20 px bar caps cursorY at 295.
        if (cursorY > i) {
          cursorY = (short)i;
        }
      }
      if (b2 == hoverPile)
      {
        localPosition = getCardPosition(b2, (byte)(pileStats[b2].faceDown + pileStats[b2].faceUp - 1));
        hintX = (short)(localPosition.x + cellWidth / 2 - 5);
        hintY = (short)(localPosition.y + getHintOffset(b2));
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
  
  public final void refreshAnimator()
  {
    animatorValue = getScore();
    animator.setValue(animatorValue);
  }
  
  public final void updateCards(int paramInt)
  {
    for (int i = 0; i < spriteCount; i = i + 1) {
      CardSprite.update(i, paramInt);
    }
  }
  
  public final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(backgroundColor);
    paramGraphics.fillRect(0, 0, Sol4p.screenWidth, Sol4p.screenHeight);
    Image localImage1 = Assets.getImage(Assets.backdrop);
    if (localImage1 != null)
    {
      // The shift binds after the subtraction. Width 240 with a 200 px image gives x 20.
      // Vertically the image sits at three quarters of the spare space: height 320 with a 200 px
      // image gives (120*3)>>2 = 90.
      short s1 = (short)(width - localImage1.getWidth() >> 1);
      short s2 = (short)((height - localImage1.getHeight()) * 3 >> 2);
      Assets.draw(paramGraphics, Assets.backdrop, s1, s2);
    }
    if (selectedPile != -1)
    {
      PileHighlight localPileHighlight = pileHighlights[selectedPile];
      
      paramGraphics.setColor(isHighlighted() ? 8421631 : 0);
      Rect localRect = new Rect(localPileHighlight.bounds);
      // Pads the pile box by offsetX and offsetY on every side. Bounds 10,20,30,40 with offsets 2
      // and 3 become 8,17,34,46.
      localRect.x = (short)(localRect.x - offsetX);
      localRect.y = (short)(localRect.y - offsetY);
      localRect.width = (short)(localRect.width + offsetX * 2);
      localRect.height = (short)(localRect.height + offsetY * 2);
      
      paramGraphics.fillRect(localRect.x, localRect.y, localRect.width, localRect.height);
    }
    int i3 = 0;
    // Sort sprites by layer, then draw resting, moving and foreground sprites in turn.
    for (int i = -1; (i3 < spriteCount) && (i <= 127); i++) {
      for (int i4 = 0; i4 < spriteCount; i4++) {
        if (CardSprite.layer[i4] == i) {
          drawOrder[i3++] = i4;
        }
      }
    }
    int i;
    // Three passes so moving sprites cover resting ones and foreground sprites cover both. Within
    // a pass, lower layers draw first.
    for (int i4 = 0; i4 < i3; i4++)
    {
      i = drawOrder[i4];
      if ((!CardSprite.foreground[i]) && (!CardSprite.moving[i]))
      {
        CardSprite.paint(i, paramGraphics);
      }
    }
    for (int i4 = 0; i4 < i3; i4++)
    {
      i = drawOrder[i4];
      if ((!CardSprite.foreground[i]) && (CardSprite.moving[i]))
      {
        CardSprite.paint(i, paramGraphics);
      }
    }
    for (int i4 = 0; i4 < i3; i4++)
    {
      i = drawOrder[i4];
      if (CardSprite.foreground[i])
      {
        CardSprite.paint(i, paramGraphics);
      }
    }
    if (!finished)
    {
      Image localImage2 = Assets.getImage(Assets.barTile);
      short s1 = (short)localImage2.getWidth();
      short s2 = (short)(height - localImage2.getHeight());
      short s3 = (short)Assets.getImage(Assets.barLeft).getWidth();
      short s4 = (short)Assets.getImage(Assets.barRight).getWidth();
      short s5 = (short)(width - s4);
      
      Assets.draw(paramGraphics, Assets.barRight, s5, s2);
      Assets.draw(paramGraphics, Assets.barLeft, (short)0, s2);
      for (short s6 = s3; s6 < s5; s6 = (short)(s6 + s1)) {
        Assets.draw(paramGraphics, Assets.barTile, s6, s2);
      }
    }
    if (hoverPile != -1) {
      Assets.draw(paramGraphics, Assets.hintMarker, hintX, hintY);
    }
    Assets.draw(paramGraphics, Assets.cursorImage, cursorX, cursorY);
    // Game over hands off to mode 7 only after every card animation has ended.
    if ((state.gameOver) && (pendingAnim == 0) && (controller.getMode() == 4)) {
      controller.setMode(7);
    }
    if (!finished) {
      animator.paint(paramGraphics);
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
   * Only acts when the state holds a saved selection. The restored board never starts with a pile
   * selected.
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
  
  public final void computePileStats()
  {
    for (byte b1 = 0; b1 < 30; b1++)
    {
      savedStats[b1].faceDown = pileStats[b1].faceDown;
      savedStats[b1].faceUp = pileStats[b1].faceUp;
      
      pileStats[b1].faceDown = 0;
      pileStats[b1].faceUp = 0;
      
      // Records each card's pile, its index in the order the cursor yields it, and its face state
      // into slot 2. This is the target that playPileMove animates toward.
      CardCursor localCardCursor = getPileView(b1).cursor(state.cards);
      byte b2 = localCardCursor.next();
      byte b3 = 0;
      while (b2 != -1)
      {
        boolean flag = getPileInfo(b2).faceUp;
        if (flag) {
          pileStats[b1].faceUp++;
        } else {
          pileStats[b1].faceDown++;
        }
        cellSlots[b2][2].faceUp = flag;
        cellSlots[b2][2].pile = b1;
        cellSlots[b2][2].index = b3;
        
        b2 = localCardCursor.next();
        b3++;
      }
    }
  }
  
  /**
   * Call before a new round of recorded moves. Sizes of -1 and move indices of -1 mark slots with
   * no recorded move.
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
   * Marks piles 0..pileCount-1 as ready, which makes face-up cards use the normal face set.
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
  
  public final void decrementPending()
  {
    pendingAnim = pendingAnim - 1;
  }
  
  /**
   * Moves the animator value without changing the score. The next refreshAnimator resets it to the
   * score.
   */
  public final void addToAnimator(int paramInt)
  {
    animatorValue += paramInt;
    animator.setValue(animatorValue);
  }
  
  public abstract boolean isWon();
  
  /**
   * Returns the score, with any negative score reported as 0.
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
  
  protected final void addPileSprites(byte paramByte1, int paramInt, byte paramByte2, boolean paramBoolean)
  {
    PileView localPileView = state.piles[paramByte1];
    CardCursor localCardCursor = localPileView.cursor(state.cards);
    byte b = localCardCursor.next();
    // Adds the pile's base sprite when the pile is empty or the first card the cursor yields has
    // moved. A paramInt of -1 disables it.
    if ((paramInt != -1) && ((b == -1) || (moveCounts[b] > 0))) {
      addStripCard(paramByte1, paramInt, getCardPosition(paramByte1, (byte)0), cellWidth, getCardHeight(paramByte1), getLayerBase(paramByte1, false), paramByte2);
    }
    while (b != -1)
    {
      playPileMove(b, !pileReady[paramByte1], paramBoolean);
      b = localCardCursor.next();
    }
  }
  
  protected final void moveSequence(byte paramByte1, byte paramByte2, int paramInt, byte paramByte3, boolean paramBoolean)
  {
    PileCursor localPileCursor = getPileView(paramByte1).topCursor(state.cards);
    byte b = localPileCursor.next();
    byte i = 0;
    // Skips the top paramByte2 cards and any further cards that have recorded moves. Only the rest
    // are drawn.
    while ((b != -1) && ((i < paramByte2) || (moveCounts[b] > 0)))
    {
      b = localPileCursor.next();
      i++;
    }
    if (b == -1)
    {
      if (paramInt != -1) {
        addStripCard(paramByte1, paramInt, getCardPosition(paramByte1, (byte)0), cellWidth, getCardHeight(paramByte1), getLayerBase(paramByte1, false), paramByte3);
      }
    }
    else if ((getPileType(paramByte1) == 0) && (selectedPile == -1)) {
      playPileMove(b, false, paramBoolean);
    } else {
      playPileMove(b, !pileReady[paramByte1], paramBoolean);
    }
    for (b = localPileCursor.nextRemaining(); b != -1; b = localPileCursor.nextRemaining()) {
      if ((getPileType(paramByte1) == 0) && (selectedPile == -1)) {
        playPileMove(b, false, paramBoolean);
      } else {
        playPileMove(b, !pileReady[paramByte1], paramBoolean);
      }
    }
  }
  
  /**
   * Picks an image from the card count against ascending thresholds. With thresholds 5, 10 and 20,
   * a pile of 12 uses entry 2. The array needs at least 4 entries. An empty pile ignores the array
   * and draws paramInt with column paramByte5.
   */
  protected final void addStackSprite(byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4, byte paramByte5, int paramInt, int[] paramArrayOfInt)
  {
    int i = pileStats[paramByte1].faceUp + pileStats[paramByte1].faceDown;
    int j = 0;
    int k;
    if (i == 0) {
      k = paramByte5;
    } else if (i <= paramByte2) {
      k = 0;
    } else if (i <= paramByte3) {
      k = 1;
    } else if (i <= paramByte4) {
      k = 2;
    } else {
      k = 3;
    }
    Position localPosition = getCardPosition(paramByte1, (byte)0);
    if (i > 0) {
      addCard(paramByte1, paramArrayOfInt[k], localPosition, cellWidth, getCardHeight(paramByte1), getLayerBase(paramByte1, false));
    } else if (paramInt != -1) {
      addStripCard(paramByte1, paramInt, localPosition, cellWidth, getCardHeight(paramByte1), getLayerBase(paramByte1, false), paramByte5);
    }
  }
  
  /**
   * Reverses 0..3 into 3..0. Any other value gives 0.
   */
  protected final byte mapPile(byte paramByte)
  {
    byte b = 0;
    switch (paramByte)
    {
    case 0: 
      b = 3; break;
    case 1: 
      b = 2; break;
    case 2: 
      b = 1; break;
    case 3: 
      b = 0;
    }
    return b;
  }
  
  /**
   * recordMove and computeMoveDelta read the top cards of sourcePile as the moved cards, so that pile
   * must already hold them when this runs.
   */
  protected final void applyMove(Move paramMove, boolean paramBoolean)
  {
    if (paramBoolean) {
      controller.beforeMove();
    }
    recordMove(paramMove);
    applyMoveDelta(paramMove);
    clearHints();
    // repeatCount counts consecutive moves that match the previous one. Any other move resets it
    // to 0.
    if (paramMove.matches(state.lastMove)) {
      state.repeatCount++;
    } else {
      state.repeatCount = 0;
    }
    state.lastMove = paramMove;
    state.pushMove(paramMove.sourcePile, paramMove.targetPile, paramMove.count, paramMove.flags);
  }
  
  protected final void setScore(short paramShort)
  {
    state.score = paramShort;
    refreshAnimator();
  }
  
  protected final boolean isHighlighted()
  {
    return highlighted;
  }
  
  protected final void setHighlighted(boolean paramBoolean)
  {
    highlighted = paramBoolean;
  }
  
  protected final PileView getPileView(byte paramByte)
  {
    return state.piles[paramByte];
  }
  
  protected final PileInfo getPileInfo(byte paramByte)
  {
    return state.cards[paramByte];
  }
  
  protected abstract byte getPileType(byte paramByte);
  
  /**
   * Keeps a running bounding box of a pile's sprites. For bounds x 10 width 20 (spanning 10..30),
   * a card at x 5 with width 20 gives x 5 width 25, and the right edge stays at 30.
   */
  private final void updateHighlight(byte paramByte, int paramInt, short paramShort1, short paramShort2, boolean paramBoolean)
  {
    PileHighlight localPileHighlight = pileHighlights[paramByte];
    if ((paramBoolean) || (localPileHighlight.count == 0))
    {
      localPileHighlight.bounds = new Rect(CardSprite.posX[paramInt], CardSprite.posY[paramInt], CardSprite.width[paramInt], CardSprite.height[paramInt]);
    }
    else
    {
      Rect localRect = localPileHighlight.bounds;
      short s1 = (short)(localRect.x - paramShort1);
      if (s1 > 0)
      {
        localRect.x = paramShort1;
        localRect.width = (short)(localRect.width + s1);
      }
      short s2 = (short)(paramShort1 + CardSprite.width[paramInt] - (localRect.x + localRect.width));
      if (s2 > 0) {
        localRect.width = (short)(localRect.width + s2);
      }
      short s3 = (short)(localRect.y - paramShort2);
      if (s3 > 0)
      {
        localRect.y = paramShort2;
        localRect.height = (short)(localRect.height + s3);
      }
      short s4 = (short)(paramShort2 + CardSprite.height[paramInt] - (localRect.y + localRect.height));
      if (s4 > 0) {
        localRect.height = (short)(localRect.height + s4);
      }
    }
    localPileHighlight.count++;
  }
  
  private final void addCard(byte paramByte1, int paramInt, Position paramPosition, byte paramByte2, byte paramByte3, byte paramByte4)
  {
    int i = spriteCount++;
    CardSprite.setup(i, paramInt, paramPosition, paramByte4, paramByte3);
    CardSprite.posX[i] = paramPosition.x;
    CardSprite.posY[i] = paramPosition.y;
    CardSprite.width[i] = paramByte2;
    CardSprite.height[i] = getCardHeight(paramByte1);
    CardSprite.hasSource[i] = false;
    updateHighlight(paramByte1, i, paramPosition.x, paramPosition.y, false);
  }
  
  private final void addStripCard(byte paramByte1, int paramInt, Position paramPosition, byte paramByte2, byte paramByte3, byte paramByte4, byte paramByte5)
  {
    addStripSprite(paramByte1, paramInt, paramPosition, paramByte2, paramByte3, paramByte4, paramByte5, false);
  }
  
  private final void addStripSprite(byte paramByte1, int paramInt, Position paramPosition, byte paramByte2, byte paramByte3, byte paramByte4, byte paramByte5, boolean paramBoolean)
  {
    Rect localRect = makeRect(paramByte5);
    int i = spriteCount++;
    CardSprite.setup(i, paramInt, paramPosition, paramByte4, paramByte3);
    CardSprite.posX[i] = paramPosition.x;
    CardSprite.posY[i] = paramPosition.y;
    CardSprite.width[i] = paramByte2;
    CardSprite.height[i] = getCardHeight(paramByte1);
    CardSprite.srcX[i] = localRect.x;
    CardSprite.srcY[i] = localRect.y;
    CardSprite.srcWidth[i] = localRect.width;
    CardSprite.srcHeight[i] = localRect.height;
    CardSprite.hasSource[i] = true;
    updateHighlight(paramByte1, i, paramPosition.x, paramPosition.y, paramBoolean);
  }
  
  private final void recordMove(Move paramMove)
  {
    // A negative count is treated as the same number of cards.
    byte b1 = (byte)(paramMove.count >= 0 ? paramMove.count : -paramMove.count);
    PileView localPileView = getPileView(paramMove.sourcePile);
    byte b2 = localPileView.size(state.cards, (byte)52);
    
    PileCursor localPileCursor = localPileView.topCursor(state.cards);
    byte b3 = localPileCursor.next();
    byte b4 = 0;
    // Walks the moved cards from the top. Slot 1 shifts into slot 0, and slot 1 takes the new
    // position. For 3 cards onto a pile of size 10, the indices are 9, 8 and 7.
    while ((b4 < b1) && (b3 != -1))
    {
      moveCounts[b3]++;
      cellSlots[b3][0].faceUp = cellSlots[b3][1].faceUp;
      cellSlots[b3][0].pile = cellSlots[b3][1].pile;
      cellSlots[b3][0].index = cellSlots[b3][1].index;
      moveSlots[b3][0].moveIndex = moveSlots[b3][1].moveIndex;
      moveSlots[b3][0].offset = moveSlots[b3][1].offset;
      moveSlots[b3][0].size = moveSlots[b3][1].size;
      cellSlots[b3][1].faceUp = getPileInfo(b3).faceUp;
      cellSlots[b3][1].pile = paramMove.sourcePile;
      cellSlots[b3][1].index = (byte)(b2 - b4 - 1);
      moveSlots[b3][1].moveIndex = nextMoveIndex;
      moveSlots[b3][1].offset = getCardOffset(b3, paramMove.sourcePile, paramMove.targetPile, true);
      
      moveSlots[b3][1].size = getFlightLength(b3, paramMove.targetPile);
      b3 = localPileCursor.next();
      b4++;
    }
    // Advances once per move, not per card, so every card moved together shares one moveIndex.
    nextMoveIndex++;
  }
  
  private final byte getCursorPile()
  {
    return cursorPile;
  }
  
  private final void applyMoveDelta(Move paramMove)
  {
    state.score = (short)(state.score + computeMoveDelta(paramMove));
  }
  
  private final void playPileMove(byte paramByte, boolean paramBoolean1, boolean paramBoolean2)
  {
    byte j = PileInfo.suitOf(paramByte);
    byte rank = PileInfo.rankOf(paramByte);
    boolean bool = getPileInfo(paramByte).faceUp;
    
    int k = selectSpriteIndex(paramBoolean2, j, bool, paramBoolean1);
    byte b1 = 0;
    if (bool) {
      b1 = wrapRank(rank);
    }
    byte b2 = cellSlots[paramByte][2].pile;
    Rect localRect = makeRect(b1);
    PileHighlight localPileHighlight = pileHighlights[b2];
    boolean bool2 = RandomSource.nextInt(11) == 0;
    int m = spriteCount++;
    // moveCounts holds how many recorded moves the card has had since clearSlots. 0 draws it still
    // at its slot from the last computePileStats, 1 animates it from slot 1 to slot 2, 2 animates
    // it from slot 0 through slot 1 to slot 2, and any higher count draws it still again.
    switch (moveCounts[paramByte])
    {
    case 0: 
      byte n = cellSlots[paramByte][2].index;
      Position localPosition = getCardPosition(b2, n);
      byte i1 = getLayerBase(b2, true);
      byte i2 = getCardHeight(b2);
      
      CardSprite.place(m, localPosition, i1, i2, n, k, localRect);
      break;
    case 1: 
      // Counts a card animation in progress. paint only switches mode 4 to mode 7 once this count
      // is back to zero.
      pendingAnim = pendingAnim + 1;
      
      byte b4 = cellSlots[paramByte][1].pile;
      
      Position localPosition1 = getCardPosition(b4, cellSlots[paramByte][1].index);
      Position localPosition2 = getCardPosition(b2, cellSlots[paramByte][2].index);
      
      byte b6 = getLayerBase(b4, true);
      byte b7 = getLayerBase(b2, true);
      
      byte b8 = getCardHeight(b4);
      byte b9 = getCardHeight(b2);
      
      // True when the card was face-down in slot 1 and is face-up in slot 2. The sprite then
      // starts with the back image and strip column 0, and flips to face k through
      // Assets.flipFrames.
      boolean bool3 = (cellSlots[paramByte][2].faceUp) && (!cellSlots[paramByte][1].faceUp);
      
      int i5 = k;
      Rect localRect4 = localRect;
      if (bool3)
      {
        i5 = selectSpriteIndex(paramBoolean2, j, false, paramBoolean1);
        localRect4 = makeRect((byte)0);
      }
      CardSprite.moveFrom(m, localPosition1, localPosition2, b6, b7, b8, b9, cellSlots[paramByte][1].index, cellSlots[paramByte][2].index, moveSlots[paramByte][1], bool3, i5, Assets.flipFrames, k, localRect4, localRect, this, bool2);
      break;
    
    case 2: 
      pendingAnim = pendingAnim + 1;
      byte b10 = cellSlots[paramByte][0].pile;
      byte b11 = cellSlots[paramByte][1].pile;
      
      Position localPosition3 = getCardPosition(b10, cellSlots[paramByte][0].index);
      Position localPosition4 = getCardPosition(b11, cellSlots[paramByte][1].index);
      Position localPosition5 = getCardPosition(b2, cellSlots[paramByte][2].index);
      
      byte b13 = getLayerBase(b10, true);
      byte b14 = getLayerBase(b11, true);
      byte b15 = getLayerBase(b2, true);
      
      byte b16 = getCardHeight(b10);
      byte b17 = getCardHeight(b11);
      byte b18 = getCardHeight(b2);
      
      boolean bool5 = (cellSlots[paramByte][2].faceUp) && (!cellSlots[paramByte][1].faceUp);
      
      boolean bool6 = (cellSlots[paramByte][1].faceUp) && (!cellSlots[paramByte][0].faceUp);
      
      int i8 = k;
      Rect localRect6 = localRect;
      // A flip on either leg of the path makes the sprite start from the back image.
      if ((bool5) || (bool6))
      {
        i8 = selectSpriteIndex(paramBoolean2, j, false, paramBoolean1);
        localRect6 = makeRect((byte)0);
      }
      CardSprite.moveVia(m, localPosition3, localPosition4, localPosition5, b13, b14, b15, b16, b17, b18, cellSlots[paramByte][0].index, cellSlots[paramByte][1].index, cellSlots[paramByte][2].index, moveSlots[paramByte][0], moveSlots[paramByte][1], bool6, bool5, i8, Assets.flipFrames, k, localRect6, localRect, this, bool2);
      break;
    
    default: 
      byte i9 = cellSlots[paramByte][2].index;
      Position localPosition6 = getCardPosition(b2, i9);
      byte i10 = getLayerBase(b2, true);
      byte i11 = getCardHeight(b2);
      
      CardSprite.place(m, localPosition6, i10, i11, i9, k, localRect);
    }
    // The highlight grows from the sprite's start position, not its target. The first card of a
    // pile (count 0) replaces the stored bounds instead of growing them.
    CardSprite.posX[m] = CardSprite.startX[m];
    CardSprite.posY[m] = CardSprite.startY[m];
    CardSprite.width[m] = cellWidth;
    CardSprite.height[m] = getCardHeight(b2);
    updateHighlight(b2, m, CardSprite.startX[m], CardSprite.startY[m], localPileHighlight.count == 0);
  }
  
  protected abstract Position getCardPosition(byte paramByte1, byte paramByte2);
  
  /**
   * Source rectangle of strip column paramByte. With cellWidth 20, column 3 starts at x 60.
   */
  private final Rect makeRect(byte paramByte)
  {
    return new Rect((short)(cellWidth * paramByte), (short)0, (short)cellWidth, (short)cellHeight);
  }
  
  // Maps a rank to its column in the card strip (ranks start at 1).
  private final byte wrapRank(byte paramByte)
  {
    return (byte)((12 + paramByte) % 13);
  }
  
  /**
   * Face-up cards use selectedFaces or faces when paramBoolean1 is set, and otherwise faces or 0.
   * Face-down cards use backs[0] or backs[3].
   */
  private final int selectSpriteIndex(boolean paramBoolean1, int paramInt, boolean paramBoolean2, boolean paramBoolean3)
  {
    int i = 0;
    if (paramBoolean1)
    {
      if (paramBoolean2)
      {
        if (paramBoolean3) {
          i = Assets.selectedFaces[paramInt];
        } else {
          i = Assets.faces[paramInt];
        }
      }
      else {
        i = Assets.backs[0];
      }
    }
    else if (paramBoolean2)
    {
      if (!paramBoolean3) {
        i = Assets.faces[paramInt];
      }
    }
    else {
      i = Assets.backs[3];
    }
    return i;
  }
  
  protected abstract void onStart();
  
  protected abstract byte getCardHeight(byte paramByte);
  
  protected abstract byte getLayerBase(byte paramByte, boolean paramBoolean);
  
  protected abstract byte getHintOffset(byte paramByte);
  
  protected abstract byte getCursorOffset(byte paramByte);
  
  protected abstract short getCardOffset(byte paramByte1, byte paramByte2, byte paramByte3, boolean paramBoolean);
  
  private short computeMoveDelta(Move paramMove)
  {
    byte b1 = paramMove.count;
    short s1 = (byte)(b1 < 0 ? -b1 : b1);
    PileCursor localPileCursor = getPileView(paramMove.sourcePile).topCursor(state.cards);
    short s2 = 0;
    byte b2 = localPileCursor.next();
    byte b3 = 0;
    while ((b3 < s1) && (b2 != -1))
    {
      // The score change is the sum of getCardOffset over the moved cards. The sum is added to the
      // short score, so a large enough total wraps.
      s2 += getCardOffset(b2, paramMove.sourcePile, paramMove.targetPile, false);
      b2 = localPileCursor.next();
      b3++;
    }
    return s2;
  }
  
  protected abstract void dealPile(byte paramByte);
  
  protected abstract boolean canAutoMove();
  
  protected abstract boolean canSolve();
  
  protected abstract int getFlightLength(byte paramByte1, byte paramByte2);
  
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
