/*
 * Holds the static display, input and timing state shared by the game loop and the game.
 * initialize starts the sound thread, builds the key table, applies the optional key file, shows
 * the canvas and starts the loop, in that order, so the table exists before any key is mapped. Key
 * presses become action bits in keyState. Screen size comes from application properties or from a
 * scaled canvas. Drawing helpers save and restore the clip through a fixed stack.
 */
package unnamed;

import game.XMASShooter;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * clipStack allows at most 8 nested pushClip calls, and clipDepth is -1 when the stack is empty.
 * keyState holds the action bits currently held, built by pressKey and releaseKey.
 */
public final class ScreenController { private static int orientation; public static long lastFrameTime = 0L; public static int frameTime = 0; public static GameCanvas canvas = null; private static Display display; private static int cachedWidth = 0; private static int cachedHeight = 0; private static int requestedHeight; private static int requestedWidth; private static String startupUrl = null; private static int lastKeyCode; private static int pressedKeys; private static int releasedKeys; public static boolean inputChanged = true; private static boolean numpadEnabled = false; public static int keyState; private static boolean diagonalsEnabled = false; public static boolean running = false; public static boolean paused = false; private static int[] keyTable; private static final int[][] clipStack = new int[8][4]; private static int clipDepth = -1; private static boolean vibrationEnabled; private static GameLoop gameLoop;

  /**
   * Returns 0 before the table is built. Codes are compared by absolute value here and in
   * keyToBitmask, so a negative code in the table matches its positive form.
   */
  public static int getKeyCode(int index) { if (keyTable == null) return 0; return Math.abs(keyTable[index]); }

  /**
   * Slots 1 to 5 feed keyState bits 4, 8, 1, 2 and 16. Slots 6 to 15 add more codes used when the
   * numpad is enabled, slots 16 and 17 give bits 64 and 128, and slots 20 and 21 start as
   * TaskRunner.defaultKeyCode. loadKeyConfig may then override some of them.
   */
  private static void initKeyTable() { GameManager.clearKeyPress(); keyTable = new int[22];
    keyTable[16] = 6;
    keyTable[17] = 7;
    keyTable[1] = 2;
    keyTable[2] = 5;
    keyTable[3] = 1;
    keyTable[4] = 6;
    keyTable[5] = 8;
    keyTable[6] = 49;
    keyTable[7] = 50;
    keyTable[8] = 51;
    keyTable[9] = 52;
    keyTable[10] = 53;
    keyTable[11] = 54;
    keyTable[12] = 55;
    keyTable[13] = 56;
    keyTable[14] = 57;
    keyTable[15] = 48;
    keyTable[18] = 35;
    keyTable[19] = 42;
    keyTable[20] = TaskRunner.defaultKeyCode;
    keyTable[21] = TaskRunner.defaultKeyCode; }

  public static int getScreenWidth() {
    // The property is read until a nonzero size is cached. An absent or failing property, or a
    // value of -1 or 0, gives 176 by 208 instead.
    if (cachedWidth == 0) { try { cachedWidth = XMASShooter.instance.getIntProperty("MF-Screen-Width"); } catch (Exception e) {} if (cachedWidth == -1 || cachedWidth == 0) cachedWidth = 176; }
    return cachedWidth; }
  public static int getScreenHeight() {
    if (cachedHeight == 0) { try { cachedHeight = XMASShooter.instance.getIntProperty("MF-Screen-Height"); } catch (Exception e) {} if (cachedHeight == -1 || cachedHeight == 0) cachedHeight = 208; }
    return cachedHeight; }
  public static void updateCanvasSize() { if (canvas.getWidth() != canvas.screenWidth || canvas.getHeight() != canvas.screenHeight) setScreenSize(canvas.getWidth(), canvas.getHeight()); }

  /**
   * Portrait and square screens count as compact when the height is at most 260 or the width is
   * below 240. Landscape screens use height below 240 or width below 260. For example, a 240 by
   * 320 portrait screen is not compact.
   */
  public static boolean isCompactLayout() {
    switch (getOrientation())
    {
      case 0:
      case 2:
        if (getScreenHeight() <= 260 || getScreenWidth() < 240) return true;
        break;
      case 1:
        if (getScreenHeight() < 240 || getScreenWidth() < 260) return true;
        break;
    }
    return false; }

  public static final boolean isSquareScreen() { if (getScreenHeight() == getScreenWidth()) return true; return false; }
  public static final boolean isLandscape() { if (getScreenHeight() < getScreenWidth()) return true; return false; }
  public static final boolean isCompactLandscape() { if (isCompactLayout() && isLandscape()) return true; return false; }
  public static boolean isLargeScreen() { if (getScreenWidth() > 480) return true; return false; }
  public static final boolean isDisplayScalable() { if (TaskRunner.getMode() >= TaskRunner.alternateMode) return true; return false; }

  public static void setScreenSize(int width, int height)
  {
    requestedWidth = width;
    requestedHeight = height;

    // In scalable mode the requested size is clamped and becomes the cached size, and it is copied
    // to the canvas only while GameManager.isActive. Otherwise the cache keeps the sizes read from
    // properties.
    if (isDisplayScalable()) { try { cachedWidth = TaskRunner.clampSize(requestedWidth); cachedHeight = TaskRunner.pickAtLeast(cachedWidth, requestedHeight); if (GameManager.isActive) { canvas.screenWidth = cachedWidth; canvas.screenHeight = cachedHeight; } } catch (Exception e) {} }
    // 1 = landscape, 2 = portrait, 0 = square
    orientation = getScreenWidth() > getScreenHeight() ? 1 : getScreenWidth() < getScreenHeight() ? 2 : 0; }

  public static int getOrientation() { return orientation; }

  /**
   * Saves the current clip as left, top, right and bottom so that popClip can restore it; each
   * push must be matched by a pop.
   */
  public static final void pushClip(Graphics g) { int[] clip = clipStack[(++clipDepth)]; int i = g.getClipX(); int j = g.getClipY(); clip[0] = i; clip[2] = (i + g.getClipWidth()); clip[1] = j; clip[3] = (j + g.getClipHeight()); }

  public static final void popClip(Graphics g) { applyClip(g, clipStack[(clipDepth--)]); }

  private static void applyClip(Graphics g, int[] clip) { int i = clip[0]; int j = clip[1]; g.setClip(i, j, clip[2] - i, clip[3] - j); }

  public static void vibrateBriefly() { vibrate(150); }

  private static void vibrate(int duration) { if (!vibrationEnabled) return; try { display.vibrate(duration); } catch (Exception e) { return; } }

  private static boolean supportsVibration() { return true; }

  /**
   * True only if every bit of key is held, so a combined mask such as 5 needs both bits 1 and 4.
   */
  public static boolean isKeyDown(int key) { if ((keyState & key) == key) return true; return false; }

  /**
   * The pointer areas are cleared before rendering, so they are rebuilt during this
   * paint. The clip is reset to the full screen, undoing any clip left by the previous frame.
   */
  public static void paint(Graphics g) { InputEvents.clearAreas(); Graphics target = g; g.setClip(0, 0, getScreenWidth(), getScreenHeight()); GameManager.render(target); }

  public static void collectGarbage() { System.gc(); }

  // Maps a raw key code to its action bit in keyState
  public static int keyToBitmask(int key) { if (Math.abs(key) == Math.abs(keyTable[16])) return 64;
    if (Math.abs(key) == Math.abs(keyTable[17])) return 128;
    if (Math.abs(key) == Math.abs(keyTable[20])) return 512;
    if (numpadEnabled) {
      if ((Math.abs(key) == Math.abs(keyTable[5])) || (Math.abs(key) == Math.abs(keyTable[10])) || (key == 53)) return 16;
      if ((Math.abs(key) == Math.abs(keyTable[3])) || (Math.abs(key) == Math.abs(keyTable[7])) || (key == 50)) return 1;
      if ((Math.abs(key) == Math.abs(keyTable[4])) || (Math.abs(key) == Math.abs(keyTable[13])) || (key == 56)) return 2;
      if ((Math.abs(key) == Math.abs(keyTable[1])) || (Math.abs(key) == Math.abs(keyTable[9])) || (key == 52)) return 4;
      if ((Math.abs(key) == Math.abs(keyTable[2])) || (Math.abs(key) == Math.abs(keyTable[11])) || (key == 54)) return 8;
      if (diagonalsEnabled) { if ((Math.abs(key) == Math.abs(keyTable[6])) || (key == 49)) return 5; if ((Math.abs(key) == Math.abs(keyTable[9])) || (key == 51)) return 9; if ((Math.abs(key) == Math.abs(keyTable[12])) || (key == 55)) return 6; if ((Math.abs(key) == Math.abs(keyTable[14])) || (key == 57)) return 10;
      }
    } else {
      if (Math.abs(key) == Math.abs(keyTable[5])) return 16;
      if (Math.abs(key) == Math.abs(keyTable[3])) return 1;
      if (Math.abs(key) == Math.abs(keyTable[4])) return 2;
      if (Math.abs(key) == Math.abs(keyTable[1])) return 4;
      if (Math.abs(key) == Math.abs(keyTable[2])) return 8;
    }
    if ((Math.abs(key) == Math.abs(keyTable[19])) || (key == 42)) return 2048;
    if ((Math.abs(key) == Math.abs(keyTable[15])) || (key == 48)) return 4096;
    if ((Math.abs(key) == Math.abs(keyTable[18])) || (key == 35)) return 1024;
    if (Math.abs(key) == Math.abs(keyTable[21])) return 256;
    if (Math.abs(key) == Math.abs(keyTable[20])) return 512;
    return 0; }

  /**
   * Remembers the raw code and ORs its bit into keyState. getPressedKeys returns only the bits of
   * the latest press, not every held key.
   */
  public static void pressKey(int key) { lastKeyCode = key; pressedKeys = keyToBitmask(key); keyState |= pressedKeys; inputChanged = true; }

  public static void releaseKey(int key) { releasedKeys = keyToBitmask(key); keyState &= (releasedKeys ^ 0xFFFFFFFF); inputChanged = true; }

  /**
   * Needs keyTable to be built first. It clears all held bits and the pointer tracking, and
   * lastKeyCode reverts to table slot 0.
   */
  public static void resetKeys() { lastKeyCode = keyTable[0]; releasedKeys = 0; pressedKeys = 0; keyState = 0; inputChanged = true; InputEvents.resetEventState(); }

  public static int getPressedKeys() { return pressedKeys; }

  public static void dispatchInput(int keyCode)
  {
    GameManager.queueKeyPress(keyCode);
  }

  public static int getCurrentKey() { return lastKeyCode; }

  public static void restart() { if (display != null) resetState(); }

  public static void suspendIfRunning() { if (running) suspend(); }

  /**
   * Acts only while running. An active round is paused and a state reset is requested for the next
   * visible loop pass; sounds are queued to stop and all keys are released.
   */
  public static void suspend()
  {
    if (running) { if (GameManager.isInRound()) { GameLoop.resetRequested = true; GameManager.pauseRound(); } TaskRunner.queueStopSounds(); resetKeys(); }
  }

  /**
   * paused stays true while the canvas is missing or hidden. GameLoop calls this only when the
   * canvas is shown, so the call clears the flag.
   */
  public static void updatePausedState() { paused = ((canvas == null) || (!canvas.isShown())); }

  public static void resetState() { resetKeys(); InputEvents.clearEventType(); }

  public static String getStartupUrl() { return startupUrl; }

  public static void initialize()
  {
    TaskRunner.startSoundThread();
    display = XMASShooter.getDisplay();
    setupInputFlags();
    initKeyTable();
    loadKeyConfig("k.txt");

    InputEvents.clearEventType();

    canvas = new GameCanvas();
    display.setCurrent(canvas);

    InputEvents.resetEventState();

    setVibrationEnabled(supportsVibration());

    gameLoop = new GameLoop();
    gameLoop.start();
  }

  /**
   * serviceRepaints blocks until the pending paint finishes, so each loop pass has rendered before
   * its time is measured.
   */
  public static void repaintCanvas() { canvas.repaint(); canvas.serviceRepaints(); }

  private static void setupInputFlags() { GameLoop.alphaClearEnabled = false; GameLoop.watchdogEnabled = false; numpadEnabled = true; diagonalsEnabled = true; }

  public static final void drawImageRegion(Graphics g, Image img, int x, int y, int transform)
  {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
  }

  public static final void drawImageSafe(Graphics g, Image img, int x, int y, int anchor) { if ((g != null) && (img != null)) g.drawImage(img, x, y, anchor); }

  public static final void drawImageIdRegion(Graphics g, int imageId, int x, int y, int r) { g.drawRegion(ResourceManager.getImage(imageId), 0, 0, ResourceManager.getWidth(imageId), ResourceManager.getHeight(imageId), r, x, y, 0); }

  public static final void drawImageId(Graphics g, int imageId, int x, int y, int anchor) { if ((g != null) && (imageId != -1)) { Image image = ResourceManager.getImage(imageId); if (image != null) g.drawImage(image, x, y, anchor); } }

  public static final boolean openUrl(String url) throws Exception { return XMASShooter.getInstance().platformRequest(url); }

  public static void drawSpriteById(Graphics g, int imageId, int columns, int rows, int frame, int x, int y) { drawSpriteFrame(g, ResourceManager.getImage(imageId), columns, rows, frame, x, y); }

  /**
   * Draws a single grid cell by narrowing the clip to the cell at (x, y) and drawing the whole
   * sheet shifted so that this cell lands there. For example, 4 columns of 16 by 16 cells and
   * frame 6 give the offset (32, 16).
   */
  public static void drawSpriteFrame(Graphics g, Image img, int columns, int rows, int frame, int x, int y)
  {
    int i = getFrameWidth(img, columns);
    int j = getFrameHeight(img, rows);

    int k = frame % columns * i;
    int l = frame / columns * j;

    pushClip(g);

    g.clipRect(x, y, i, j);
    g.drawImage(img, x - k, y - l, 0);

    popClip(g);
  }

  public static final int getFrameWidth(Image img, int columns) { return img.getWidth() / columns; }

  public static final int getFrameWidthById(int imageId, int columns) { return ResourceManager.getImage(imageId).getWidth() / columns; }

  public static final int getFrameHeight(Image img, int rows) { return img.getHeight() / rows; }

  public static final int getFrameHeightById(int imageId, int rows) { return ResourceManager.getImage(imageId).getHeight() / rows; }

  /**
   * Subtraction binds tighter than the shift, so this centres one cell. A 176-wide screen and
   * 32-pixel cells give 72.
   */
  public static final int getCenteredX(int imageId, int columns, int frame) { return getScreenWidth() - getFrameWidthById(imageId, columns) >> 1; }

  public static final int product(int i, int i1) { return i * i1; }

  public static final boolean isExtraLarge() { if (getScreenHeight() > 900) return true; return false; }

  private static void setVibrationEnabled(boolean enabled) { vibrationEnabled = enabled; }

  // Reads whitespace-separated key codes; 'n' or 'c' keeps the default for that slot
  private static void loadKeyConfig(String resourceName)
  {
    String text = null;
    try { text = GameUtils.readTextResource(resourceName); } catch (Exception e) {}

    if (text == null) return;

    Vector tokens = new Vector();
    int i = 0;
    String token = "";

    // Splits on spaces and newlines and drops carriage returns, so CRLF and LF files parse alike.
    // Repeated separators add no empty tokens.
    while (i < text.length()) { if (text.charAt(i) == '\r') { i++; } else if ((text.charAt(i) == '\n') || (text.charAt(i) == ' ')) { if (token.length() > 0) tokens.addElement(token); token = new String(); i++; } else {
        token = new StringBuffer().append(token).append(text.charAt(i)).toString(); i++; } }

    if (token.length() > 0) tokens.addElement(token);

    i = 0;
    try
    {
      // Tokens are read in a fixed order: slots 16 and 17 first, where n gives 42 and 35. Then
      // come slots 1 to 5, where c gives their initKeyTable defaults. Only the first character is
      // checked.
      if (((String)tokens.elementAt(i)).charAt(0) == 'n') keyTable[16] = 42; else keyTable[16] = Integer.parseInt((String)tokens.elementAt(i)); i++;
      if (((String)tokens.elementAt(i)).charAt(0) == 'n') keyTable[17] = 35; else keyTable[17] = Integer.parseInt((String)tokens.elementAt(i)); i++;

      if (((String)tokens.elementAt(i)).charAt(0) == 'c') keyTable[1] = 2; else keyTable[1] = Integer.parseInt((String)tokens.elementAt(i)); i++;
      if (((String)tokens.elementAt(i)).charAt(0) == 'c') keyTable[2] = 5; else keyTable[2] = Integer.parseInt((String)tokens.elementAt(i)); i++;
      if (((String)tokens.elementAt(i)).charAt(0) == 'c') keyTable[3] = 1; else keyTable[3] = Integer.parseInt((String)tokens.elementAt(i)); i++;
      if (((String)tokens.elementAt(i)).charAt(0) == 'c') keyTable[4] = 6; else keyTable[4] = Integer.parseInt((String)tokens.elementAt(i)); i++;

      if (((String)tokens.elementAt(i)).charAt(0) == 'c') keyTable[5] = 8; else keyTable[5] = Integer.parseInt((String)tokens.elementAt(i)); i++;

      // Slots 20 and 21 are optional trailing tokens, and a zero value falls back to
      // TaskRunner.defaultKeyCode.
      if (tokens.size() > i)
        keyTable[20] = Integer.parseInt((String)tokens.elementAt(i++));
      if (keyTable[20] == 0) keyTable[20] = TaskRunner.defaultKeyCode;
      if (tokens.size() > i)
        keyTable[21] = Integer.parseInt((String)tokens.elementAt(i));
      if (keyTable[21] == 0) keyTable[21] = TaskRunner.defaultKeyCode;
      // A short file or a non-numeric token stops parsing and keeps the slots already set.
      return; } catch (Exception e) {
    }
  }
}
