/*
 * Runs the game's screens as a static state machine keyed by an integer state, with one lazily
 * built instance. setState calls exitState for the old state and enterState for the new one. tick
 * and renderFrame switch on the same number each frame to update and draw the splash, loading,
 * round, menu and help screens. Beside the state it keeps shared static data: a four-slot value
 * table, a simulated key press spread over ticks, a delayed action queue, and a point path that a
 * sprite follows before the game moves to state 26. ScreenController.running gates the hooks, tick
 * and drawing, and most steps swallow exceptions.
 */
package unnamed;

import game.XMASShooter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameManager {
  /**
   * Lazily allocated table of four ints. Slot 0 is the seen-once flag for the first help visit and
   * slot 1 the language index. reset nulls it, so the next read makes a fresh zeroed table.
   */
  private static int[] values;
  /**
   * Action that advanceFromState replays on result screens. -1 means none, and it is set back to
   * -1 after the replay.
   */
  public static int pendingAction;
  public static boolean isActive = false;
  private static GameManager instance;
  private static ProgressBar loadingBar;
  /**
   * simulatedKey, keyPhase and keyPressQueued drive queueKeyPress. tick presses the key in phase
   * 0, releases it in phase 1 and clears the request in phase 2, so one request spans three ticks.
   */
  private static int simulatedKey = 0;
  private static int keyPhase = 0;
  private static boolean keyPressQueued = false;
  private static boolean busy = false;
  /**
   * Wall-clock time in ms after which a splash state may advance. It is set 2000 ms ahead on
   * entering states 1, 2 and 3.
   */
  private static long deadline;
  private static Animator blinker;
  /**
   * Points of the line from the current row to a widget centre. pathIndex walks them by pathStep
   * per tick while pathActive holds.
   */
  private static int[] xPoints;
  private static int[] yPoints;
  private static int pathIndex;
  private static int pathLength;
  private static int pathStep;
  private static boolean pathActive;
  private static int splashIndex = 0;
  private static int[] splashImages;
  private static int[] splashColors;
  private static int[] splashNextStates;
  private static boolean initialized;
  /**
   * Stays 0 until getInstance picks the first splash state, and only setState changes it.
   */
  private static int state = 0;
  /**
   * Number of ticks for which state 8 ignores and clears input. It is set from outside through
   * setCountdown.
   */
  private static int countdown;
  /**
   * A single delayed action. queuedAction -1 means empty, queuedDelay counts the ticks left, and
   * queuedCallback is the widget the path will head to.
   */
  private static int queuedAction;
  private static int queuedDelay;
  private static Widget queuedCallback;
  /**
   * Action passed to startPathTo. It picks the boost in buildPath and is handed to PointerRecorder
   * when the path ends.
   */
  private static int variant;

  /**
   * Drops the singleton so the next getInstance builds a new one. Static state is kept, and that
   * call only fully reinitializes when state is 0.
   */
  public static void clearInstance() {
    instance = null;
    ScreenController.collectGarbage();
  }

  /**
   * Two splash frames that share image id 24 and one fill colour. splashNextStates holds the state
   * to switch to after each frame, not a time: 2 after the first frame and 7 after the second.
   */
  private static void initSplash() {
    splashImages = new int[2];
    splashColors = new int[2];
    splashNextStates = new int[2];
    splashImages[0] = 24;
    splashImages[1] = 24;
    splashColors[0] = -98261;
    splashColors[1] = -98261;
    splashNextStates[0] = 2;
    splashNextStates[1] = 7;
  }

  /**
   * Tolerates null arrays, so it can run again from exitState(8), exitState(9) and shutdown after
   * a first release. Splash images are unloaded with false, and the logo, id 26, with true.
   */
  private static void releaseSplash() {
    if (splashImages != null) {
      for (int i = 0; i < splashImages.length; i++) {
        ResourceManager.unloadImage(splashImages[i], false);
      }
    }

    ResourceManager.unloadImage(26, true);
    splashImages = null;
    splashColors = null;
    splashNextStates = null;
    ScreenController.collectGarbage();
  }

  /**
   * Allocates on first use, so callers never get null here.
   */
  public static int[] getValues() {
    if (values == null) {
      allocValues();
    }

    return values;
  }

  public static void allocValues() {
    values = new int[4];
  }

  /**
   * Writes outside 0..3 are ignored without error.
   */
  public static void setValue(int index, int value) {
    int[] arr;
    if ((arr = getValues()) != null && index > -1 && index < arr.length) {
      arr[index] = value;
    }
  }

  /**
   * Returns -1 for an index outside 0..3, which callers cannot tell apart from a stored -1.
   */
  public static int getValue(int index) {
    int[] arr;
    if ((arr = getValues()) != null && index > -1 && index < arr.length) {
      return arr[index];
    }

    return -1;
  }

  /**
   * The division applies before the cast, so the seconds fit in 32 bits; the callers below still
   * take abs.
   */
  public static int epochSeconds() {
    return (int) (System.currentTimeMillis() / 1000);
  }

  /**
   * Example: at 3,600,125 seconds this gives 60,002, and secondOfMinute gives 5.
   */
  public static int epochMinutes() {
    return Math.abs(epochSeconds() / 60);
  }

  public static int secondOfMinute() {
    return Math.abs(epochSeconds() % 60);
  }

  /**
   * Splash screens wait two seconds from the moment their state is entered.
   */
  private static long deadlineFromNow() {
    return System.currentTimeMillis() + 2000L;
  }

  /**
   * 80 is 16 + 64, the same two flag values whose counts size the loading bar in getInstance.
   * State 7 loads assets with these flags.
   */
  public static int getMenuAssetFlags() {
    return 80;
  }

  /**
   * running is cleared before clearInstance, so later setState calls skip the exit and enter
   * hooks, and tick and render stop early. Any exception ends the sequence silently.
   */
  public static void exitGame() {
    try {
      XMASShooter.restorePreviousDisplayable();
      JewelGame.updateClock();
      setBusy(false);
      ScreenController.running = false;
      clearInstance();
    } catch (Exception e) {
    }
  }

  /**
   * setState(0) runs while running may still be true, so the old state's exit hook frees its
   * resources before the rest is torn down. One catch covers every step, so each step after a
   * failing one is skipped.
   */
  public static void shutdown() {
    try {
      clearQueue();
      setState(0);
      PointerRecorder.reset();
      JewelGame.dispose();
      MenuScreen.clearLists();
      PopupScreen.freeFrames();
      PopupScreen.dropContent();
      releaseSplash();
      TaskRunner.queueStopSounds();
      TaskRunner.shutdownSound();
      ResourceManager.release();
      System.gc();
    } catch (Exception e) {
    }
  }

  public static final void setBusy(boolean busy) {
    GameManager.busy = busy;
  }

  /**
   * States 0 and 7 report not busy whatever the flag says. enterState(7) sets the flag, so it
   * first takes effect in the state after loading. A bitmask-512 key in state 0 or 7 therefore
   * reaches exitGame rather than advanceFromState.
   */
  public static boolean isBusy() {
    return getState() == 7 ? false : (getState() == 0 ? false : busy);
  }

  public static boolean isPauseMenu() {
    return getState() == 6 ? true : false;
  }

  /**
   * True for every state except 4 and 5.
   */
  public static final boolean isOutsideRound() {
    return getState() == 5 ? false : (getState() == 4 ? false : true);
  }

  public static final boolean isInRound() {
    return getState() == 5 ? true : false;
  }

  /**
   * States 16-20 are the help pages. The exit and enter hooks, tick and render all treat this
   * range as one block.
   */
  public static final boolean isHelpPage() {
    switch (GameManager.getState()) {
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        return true;
      default:
        return false;
    }
  }

  public static final boolean isLanguageScreen() {
    return getState() == 23 ? true : false;
  }

  public static int getState() {
    return state;
  }

  /**
   * exitState runs while the old state is still current, and enterState runs after the switch.
   * Setting the current state again still runs both hooks and re-initializes it; updateSplash
   * relies on this for state 2.
   */
  public static void setState(int newState) {
    try {
      exitState(GameManager.state);
      GameManager.state = newState;
      enterState(GameManager.state);
    } catch (Exception e) {
    }
  }

  /**
   * System.gc runs before and after on every call. Full setup happens only when the instance is
   * missing and the state is 0.
   */
  public static GameManager getInstance() {
    System.gc();
    if (instance == null) {
      instance = new GameManager();
      GameUtils.seedRandom((int) System.currentTimeMillis());
      if (getState() == 0) {
        // reset must come first, because it nulls values, loadingBar and blinker, which the
        // following lines rebuild.
        reset();
        loadingBar = ProgressBar.create(ResourceManager.countFlags(16) + ResourceManager.countFlags(64), getLogo());
        blinker = new Animator();
        blinker.setPulse(6, -1);
        allocValues();
        JewelGame.initOnce();
        MenuScreen.clearSelection();
        // State 1 shows a black screen before the splash when TaskRunner's mode is at least
        // alternateMode. Otherwise the splash starts at once.
        setState(TaskRunner.getMode() >= TaskRunner.alternateMode ? 1 : 2);
      }

      // Runs whenever a new instance is made, even when the state is not 0.
      InputEvents.resetEventState();
    }

    System.gc();
    return instance;
  }

  /**
   * Clears the busy flag, resources, action queue, simulated key and path, and drops the value
   * table. The seen-once flag and the language choice therefore read as zero on next access. The
   * state itself is not changed.
   */
  public static void reset() {
    setBusy(false);
    ResourceManager.release();
    clearQueue();
    ResourceManager.init();
    simulatedKey = 0;
    keyPhase = 0;
    keyPressQueued = false;
    initialized = false;
    values = null;
    loadingBar = null;
    blinker = null;
    countdown = 0;
    pendingAction = -1;
    xPoints = null;
    yPoints = null;
    pathIndex = 0;
    pathLength = 0;
    pathStep = 0;
    pathActive = false;
    ScreenController.collectGarbage();
  }

  /**
   * Values slot 0 works as a "seen once" flag. The first visit goes to help page 16, and
   * later visits go straight to state 9.
   */
  private static void enterMainMenu() {
    if (getValue(0) == 0) {
      // setState(16) runs before the flag is written, so the enter hook for 16 still sees slot 0
      // as 0.
      MenuScreen.setPendingAction(1);
      setState(16);
      setValue(0, 1);
      JewelGame.clearItems();
    } else {
      setState(9);
    }
  }

  public static void stepLoadingBar() {
    if (loadingBar != null) {
      loadingBar.step();
    }

  }

  /**
   * Only a running round, state 5, moves to the pause menu. Calls in other states or while already
   * paused do nothing.
   */
  public static void pauseRound() {
    if (!isPauseMenu() && isInRound()) {
      setState(6);
    }

  }

  public static void startLoading() {
    // The bar counts the assets selected by PointerRecorder's flags and has no logo. tick then
    // calls loadNext with those flags each frame in state 4.
    loadingBar = ProgressBar.create(ResourceManager.countFlags(PointerRecorder.getAssetFlags()), null);
    ResourceManager.resetDepth();
    setState(4);
  }

  // Schedules a simulated press and release of the given key over the next ticks.
  public static void queueKeyPress(int keyCode) {
    GameManager.simulatedKey = keyCode;
    keyPhase = 0;
    keyPressQueued = true;
  }

  /**
   * tick also calls this in phase 2 to end the sequence. simulatedKey is left as it was.
   */
  public static void clearKeyPress() {
    keyPhase = 0;
    keyPressQueued = false;
  }

  /**
   * splashIndex must still point inside splashImages, which has two entries. State 1 only draws a black
   * screen.
   */
  private static void drawSplash(Graphics graphics) {
    if (getState() == 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenController.getScreenWidth(), ScreenController.getScreenHeight());
    } else {
      int i;
      if ((i = splashImages[splashIndex]) != -1) {
        graphics.setColor(splashColors[splashIndex]);
        graphics.fillRect(0, 0, ScreenController.getScreenWidth(), ScreenController.getScreenHeight());
        // Centres the image with (screen size - image size) >> 1; subtraction binds tighter than
        // the shift. Example: a 100-pixel-wide image on a 240-pixel screen starts at x 70.
        ScreenController.drawImageId(graphics, i, ScreenController.getScreenWidth() - ResourceManager.getWidth(i) >> 1, ScreenController.getScreenHeight() - ResourceManager.getHeight(i) >> 1, 0);
      }
    }
  }

  public static Image getLogo() {
    return ResourceManager.getImage(26);
  }

  /**
   * Draws the logo from the top-left corner. The prompt is centred horizontally with its top 1.5
   * line heights above the bottom edge, and it is drawn only while the blinker is on, so it
   * flashes.
   */
  private static void drawPressKey(Graphics graphics) {
    BitmapFont font = BitmapFont.get(2);
    String text = ResourceManager.getString(9);
    int height = font.getHeight();
    int width = font.stringWidth(text);
    ScreenController.drawImageSafe(graphics, getLogo(), 0, 0, 0);
    if (blinker != null && blinker.isOn()) {
      font.drawString(graphics, text, ScreenController.getScreenWidth() - width >> 1, ScreenController.getScreenHeight() - height - (height >> 1));
    }

  }

  private static final boolean skipLanguageScreen() {
    return false;
  }

  /**
   * setValue must come before setState(9), because entering state 9 runs initOnce, which reads
   * slot 1. initOnce reads it only once after reset.
   */
  public static void selectLanguage(int i) {
    setValue(1, i);
    setState(9);
    JewelGame.clearItems();
  }

  public static void setCountdown(int countdown) {
    GameManager.countdown = countdown;
  }

  private static void updateSplash() {
    int key = ScreenController.getCurrentKey();
    // i acts as a flag. Any one of three things sets it: the deadline passing, the key with
    // bitmask 16, or a consumed pointer press.
    int i = 0;
    switch (getState()) {
      case 1:
        if (deadline < System.currentTimeMillis()) {
          // splashIndex is not advanced here, so state 1 moves on to state 2 through
          // splashNextStates[0].
          setState(splashNextStates[splashIndex]);
        }
        break;
      case 2:
      case 3:
        if (deadline < System.currentTimeMillis()) {
          i = 1;
        }

        if (ScreenController.keyToBitmask(key) == 16) {
          i = 1;
          ScreenController.resetKeys();
        }

        if (InputEvents.consumePressFlag()) {
          i = 1;
        }

        if (i != 0) {
          // With splashIndex 0 the next state is 2 again, so setState re-enters state 2. That
          // resets splashIndex to 0, rebuilds the arrays and sets a new deadline, and the
          // increment below then makes it 1. The second pass, at index 1, goes to state 7 and
          // leaves splashIndex at 2, which drawSplash never reads in state 7.
          setState(splashNextStates[splashIndex]);
          if (splashImages != null) {
            // Unloads the frame just shown; both entries use image 24.
            ResourceManager.unloadImage(splashImages[splashIndex], true);
          }

          ++splashIndex;
        }
        break;
      case 8:
        if (blinker != null) {
          blinker.tick();
        }

        // While countdown is positive, each tick only decrements it and discards keys and pointer
        // events. Input given in that time cannot open the menu.
        if (countdown != 0) {
          --countdown;
          ScreenController.resetKeys();
          InputEvents.clearEventType();
          InputEvents.clearPressFlag();
          return;
        }

        if (ScreenController.keyToBitmask(key) == 16) {
          enterMainMenu();
          ScreenController.resetKeys();
        }

        if (InputEvents.consumePressFlag()) {
          enterMainMenu();
          return;
        }
    }

  }

  /**
   * Every action id goes to the popup, recorder, game and menu handlers first. Only ids 0 and 1
   * are also queued, with a two-tick delay before runQueued.
   */
  public static void startSequence(Widget widget, int actionId) {
    PopupScreen.closeWithAction(actionId);
    PointerRecorder.handleAction(actionId);
    JewelGame.onCommand(actionId);
    MenuScreen.handleAction(actionId);
    switch (actionId) {
      case 0:
      case 1:
        queueSequence(widget, actionId, 2);
      default:
    }
  }

  /**
   * The request is ignored while another action is still counting down, or when the id is -1. With
   * steps 2, runQueued runs on the third tickQueue call: 2 to 1, then 1 to 0, then run.
   */
  private static void queueSequence(Widget widget, int actionId, int steps) {
    if (queuedDelay == 0 && actionId != -1) {
      queuedAction = actionId;
      queuedDelay = steps;
      queuedCallback = widget;
    }

  }

  /**
   * After running, the queue is cleared even if runQueued returned early, so a refused action is
   * dropped, not retried.
   */
  private static void tickQueue() {
    if (queuedAction != -1) {
      if (queuedDelay > 0) {
        --queuedDelay;
        return;
      }

      runQueued(queuedCallback, queuedAction);
      clearQueue();
    }

  }

  private static void clearQueue() {
    queuedAction = -1;
    queuedDelay = 0;
    queuedCallback = null;
  }

  /**
   * Both actions first call setAll(..., false) on menu list 1. Action 0 checks, in short-circuit
   * order, for 10 coins, then that no path is moving, then for a turn, so no turn is tried when
   * the coins fail; it then starts a path with variant 2. Action 1 needs only a turn and uses
   * variant 1.
   */
  private static void runQueued(Widget widget, int action) {
    Widget target;
    int nextAction;
    switch (action) {
      case 0:
        MenuNavigator.setAll(MenuScreen.getItemList(1), false);
        if (JewelGame.trySpendCoins(10, false, 14) && !GameManager.isPathActive() && JewelGame.trySpendTurn(false)) {
          target = widget;
          nextAction = 2;
          break;
        }

        return;
      case 1:
        MenuNavigator.setAll(MenuScreen.getItemList(1), false);
        if (JewelGame.trySpendTurn(false)) {
          target = widget;
          nextAction = 1;
          break;
        }

        return;
      default:
        return;
    }

    startPathTo(target, nextAction);
  }

  /**
   * Does nothing once running is false. For any old state it first resets menu list 1 and the menu
   * lists. Then states 7, 8 and 9 free their own resources, and help pages disable menu items.
   */
  private static void exitState(int oldState) {
    try {
      if (!ScreenController.running) {
        return;
      }

      MenuNavigator.setAll(MenuScreen.getItemList(1), false);
      MenuScreen.resetLists(-1);
      switch (oldState) {
        case 7:
          PopupScreen.dropContent();
          break;
        case 8:
          releaseSplash();
          break;
        case 9:
          releaseSplash();
          MenuScreen.releaseImages();
          break;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
          MenuScreen.setItemsEnabled(false);
          return;
        default:
          return;
      }
    } catch (Exception e) {
    }

  }

  /**
   * Initializes fonts, then sets the menu title from the language index in slot 1 and loads the
   * language named by that title.
   */
  private static void initOnce() {
    if (!initialized) {
      initialized = true;
      BitmapFont.init();
      MenuScreen.setTitle(ResourceManager.getLangName(getValue(1)));
      ResourceManager.loadLang(MenuScreen.getTitle());
    }
  }

  /**
   * The first switch prepares the new screen, and the second queues a sound for states 10, 22 and
   * 15.
   */
  private static void enterState(int next) {
    try {
      if (!ScreenController.running) {
        return;
      }

      if (next == 9) {
        initOnce();
      }

      switch (next) {
        case 1:
        case 2:
          splashIndex = 0;
          deadline = deadlineFromNow();
          initSplash();
          break;
        case 3:
          deadline = deadlineFromNow();
          break;
        case 4:
          // Entering state 4 unloads the assets with flag 16, one of the two flag groups in
          // getMenuAssetFlags.
          ResourceManager.unloadFlags(16);
          break;
        case 5:
          try {
            PointerRecorder.start();
          } catch (Exception e) {
          }
          break;
        case 6:
          PopupScreen.open(null, 1, -1, null);
          break;
        case 7:
          PopupScreen.freeFrames();
          PopupScreen.buildFadeFrames(186);
          // Sets the busy flag, which isBusy ignores in state 7 itself. The menu states reached
          // after loading therefore count as busy.
          setBusy(true);
          break;
        case 9:
        case 11:
        case 12:
        case 13:
        case 15:
        case 22:
        case 24:
        case 25:
          MenuScreen.rebuildLayout();
          break;
        case 10:
          ParticleSystem.init(ResourceManager.getImage(55));
          MenuScreen.rebuildLayout();
          break;
        case 14:
          JewelGame.resetScroll();
          MenuScreen.rebuildLayout();
          break;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
          MenuScreen.rebuildLayout();
          MenuScreen.setSelectedOption(next);
          break;
        case 21:
        case 26:
          MenuScreen.rebuildLayout();
          break;
        case 23:
          BitmapFont.init();
          MenuScreen.rebuildLayout();
      }

      switch (next) {
        case 10:
        case 22:
          TaskRunner.queueSoundWithFlag(2, false);
          break;
        case 15:
          TaskRunner.queueSoundWithFlag(3, false);
      }
    } catch (Exception e) {
    }
  }

  public static boolean isDemo() {
    return false;
  }

  public static boolean isLoading() {
    return getState() == 4 ? true : (getState() == 7 ? true : false);
  }

  /**
   * Each frame runs in this order: pointer event, simulated key phase, canvas size, the state's
   * own update, then timer, popup, menus, path and action queue, and last the 512 key. Any
   * exception ends the frame's work silently.
   */
  public static void tick() {
    try {
      if (!ScreenController.running) {
        return;
      }

      InputEvents.dispatchCurrentEvent();
      if (keyPressQueued) {
        switch (keyPhase) {
          case 0:
            ScreenController.pressKey(simulatedKey);
            ++keyPhase;
            break;
          case 1:
            ScreenController.releaseKey(simulatedKey);
            ++keyPhase;
            break;
          case 2:
            clearKeyPress();
        }
      }

      // A display that cannot scale has its canvas size refreshed on every tick.
      if (!ScreenController.isDisplayScalable()) {
        ScreenController.updateCanvasSize();
      }

      switch (getState()) {
        case 1:
        case 2:
        case 3:
          updateSplash();
          break;
        case 4:
          try {
            ResourceManager.loadNext(PointerRecorder.getAssetFlags(), 5);
          } catch (Exception e1) {
          }
          break;
        case 5:
          try {
            PointerRecorder.update();
          } catch (Exception e2) {
          }
          break;
        case 7:
          // skipLanguageScreen always returns false, so menu loading here always passes 23, the
          // language screen state, and never 9.
          if (skipLanguageScreen()) {
            ResourceManager.loadNext(getMenuAssetFlags(), 9);
          } else {
            ResourceManager.loadNext(getMenuAssetFlags(), 23);
          }
          break;
        case 8:
          updateSplash();
          break;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
          MenuScreen.handleScroll();
          break;
        default:
          break;
      }

      JewelGame.updateTimer();
      PopupScreen.tickFrame();
      MenuScreen.refreshMenus();
      advancePath();
      tickQueue();
      // When busy, a key with bitmask 512 steps back through advanceFromState; otherwise it exits.
      // Keys are reset either way, so one press acts once.
      if (ScreenController.keyToBitmask(ScreenController.getCurrentKey()) == 512) {
        if (ScreenController.running && isBusy()) {
          advanceFromState();
        } else {
          exitGame();
        }

        ScreenController.resetKeys();
      }
    } catch (Exception e) {
    }

  }

  public static void render(Graphics graphics) {
    renderFrame(graphics);
  }

  /**
   * Layers, from bottom to top: black clear, menu background and status panel, the state's screen,
   * menu items, state 14's second layer, the path sprite, the popup, then the palette pulse. The
   * black clear happens in state 0, when not busy, or when stopped.
   */
  private static void renderFrame(Graphics graphics) {
    if (graphics != null) {
      if (getState() == 0 || !isBusy() || !ScreenController.running) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenController.getScreenWidth(), ScreenController.getScreenHeight());
      }

      if (!ScreenController.running) {
        return;
      }

      try {
        // The menu background is drawn only for busy states outside a round and not paused. Help
        // pages and the language screen skip the status panel.
        if (isOutsideRound() && !isPauseMenu() && isBusy()) {
          MenuScreen.drawMenuBackground(graphics);
          if (!isHelpPage() && !isLanguageScreen()) {
            MenuScreen.drawStatusPanel(graphics);
          }

          MenuScreen.updateAnimation();
        }
      } catch (Exception e) {
      }

      switch (getState()) {
        case 1:
        case 2:
        case 3:
          drawSplash(graphics);
          break;
        case 4:
        case 7:
          try {
            if (loadingBar != null) {
              loadingBar.paint(graphics);
            }
          } catch (Exception e1) {
          }
          break;
        case 5:
        case 6:
          try {
            PointerRecorder.render(graphics);
          } catch (Exception e2) {
          }
          break;
        case 8:
          drawPressKey(graphics);
          break;
        case 9:
          MenuScreen.drawMainMenu(graphics);
          break;
        case 10:
          MenuScreen.drawNewBestScore(graphics);
          break;
        case 11:
          MenuScreen.drawNoLives(graphics);
          break;
        case 12:
          MenuScreen.drawNoCoins(graphics);
          break;
        case 13:
          MenuScreen.drawRoundResult(graphics);
          break;
        case 14:
          JewelGame.drawScreen(graphics, 1);
          break;
        case 15:
          MenuScreen.drawLevelUp(graphics);
          break;
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
          MenuScreen.drawHelpPage(graphics);
          break;
        case 21:
          MenuScreen.drawSummaryRows(graphics);
          break;
        case 22:
          MenuScreen.drawLevelRewards(graphics);
          break;
        case 23:
          MenuScreen.drawLanguagePrompt(graphics);
          break;
        case 24:
          MenuScreen.drawBuyLives(graphics);
          break;
        case 25:
          MenuScreen.drawMenu(graphics);
          break;
        default:
          break;
      }

      try {
        // Items of menu list 1 are drawn over every busy menu screen except the help pages.
        if (isOutsideRound() && !isPauseMenu() && isBusy() && !isHelpPage()) {
          MenuNavigator.paintItems(graphics, MenuScreen.getItemList(1), -1, -1, -1, -1, -1, 0, 0);
        }
      } catch (Exception e3) {
      }

      try {
        switch (getState()) {
          case 14:
            JewelGame.drawScreen(graphics, 2);
        }
      } catch (Exception e4) {
      }

      // The path sprite and the popup come after the screen so they sit on top of it.
      drawPath(graphics);
      PopupScreen.render(graphics);
      Widget.pulsePalette();
    }
  }

  /**
   * Help pages 17-20 step back one number at a time down to 16, and 16 returns to 9. The states with
   * a pending action replay that action instead of going back.
   */
  public static void advanceFromState() {
    int next;
    switch (getState()) {
      case 5:
        ScreenController.suspend();
        return;
      case 6:
        PopupScreen.closeWithAction(8);
        return;
      case 7:
      default:
        return;
      case 8:
      case 9:
      case 23:
        exitGame();
        return;
      case 10:
      case 11:
      case 12:
      case 15:
      case 21:
      case 22:
      case 24:
        // pendingAction is cleared after startSequence, so the replay happens once.
        if (GameManager.pendingAction != -1) {
          startSequence(null, GameManager.pendingAction);
          GameManager.pendingAction = -1;
          return;
        }

        next = 9;
        break;
      case 13:
      case 14:
      case 16:
        next = 9;
        break;
      case 17:
        next = 16;
        break;
      case 18:
        next = 17;
        break;
      case 19:
        next = 18;
        break;
      case 20:
        next = 19;
    }

    setState(next);
  }

  /**
   * A null widget is ignored. The path target is the widget's centre: for example x 40 with width
   * 60 gives 70.
   */
  public static void startPathTo(Widget widget, int action) {
    if (widget != null) {
      pathActive = false;
      GameManager.variant = action;
      buildPath(widget.getX() + (widget.getWidth() >> 1), widget.getY() + (widget.getHeight() >> 1));
    }
  }

  /**
   * plotLine runs twice. The first call, with true and no arrays, returns the point count; the
   * second, with false, fills arrays of exactly that size. The line starts at the bounds of row
   * getValue(3) - 1.
   */
  private static void buildPath(int x, int y) {
    int[] points = MenuScreen.computeRowBounds(JewelGame.getValue(3) - 1);
    LineDrawer drawer;
    pathLength = (drawer = new LineDrawer()).plotLine(true, null, null, points[0], points[1], x, y);
    xPoints = new int[pathLength];
    yPoints = new int[pathLength];
    drawer.plotLine(false, xPoints, yPoints, points[0], points[1], x, y);
    // Trips that go down less than half the screen height use half of percentOf(8, height) as the
    // step. On a 320-pixel screen a drop of 100 takes the half step and a drop of 200 the full
    // one. Upward trips give a negative difference and also take the half step.
    pathStep = y - points[1] < ScreenController.getScreenHeight() >> 1 ? GameUtils.percentOf(8, ScreenController.getScreenHeight()) >> 1 : GameUtils.percentOf(8, ScreenController.getScreenHeight());
    pathIndex = 0;
    pathActive = true;
    boolean enabled;
    int value;
    // Variant 1 sets boost value 0 and variant 2 sets value 10. Any other variant builds the path
    // but sets no boost.
    switch (GameManager.variant) {
      case 1:
        enabled = true;
        value = 0;
        break;
      case 2:
        enabled = true;
        value = 10;
        break;
      default:
        return;
    }

    JewelGame.setBoost(enabled, value, 1);
  }

  public static final boolean isPathActive() {
    return pathActive;
  }

  /**
   * The path ends once pathIndex reaches the last point or goes past it. Example: with 50 points
   * and step 12 the indexes are 0, 12, 24, 36 and 48, and then 60 ends it. pathStep must be above
   * 0 for the path to end.
   */
  private static final void advancePath() {
    if (isPathActive()) {
      if (pathIndex >= pathLength - 1) {
        PointerRecorder.setVariant(variant);
        MenuScreen.releaseImages();
        setState(26);
        pathActive = false;
        yPoints = null;
        xPoints = null;
        ScreenController.collectGarbage();
        return;
      }

      pathIndex += pathStep;
    }

  }

  private static final void drawPath(Graphics graphics) {
    // The bound check is needed because advancePath can push pathIndex past the array end one tick
    // before the path ends.
    if (isPathActive() && pathIndex < pathLength - 1) {
      ScreenController.drawSpriteById(graphics, 35, 14, 1, 4, xPoints[pathIndex], yPoints[pathIndex]);
    }

  }

  /**
   * States 4 to 6 tile image 28 across the screen, and state 26 draws it once at the origin. Every
   * other state draws image 28 at the origin and image 29 centred horizontally at the menu top
   * offset.
   */
  public static void drawBackground(Graphics graphics) {
    int y = 0;
    int x = 0;
    Graphics target;
    int imageId;
    int drawX;
    int drawY;
    switch (getState()) {
      case 4:
      case 5:
      case 6:
        if (ScreenController.getScreenWidth() < ResourceManager.getWidth(28)) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, ScreenController.getScreenWidth(), ScreenController.getScreenHeight());
          ResourceManager.centerX(28);
        }

        // Tile the background image across the whole screen.
        do {
          // Both loops run at least once and go on while the next offset is still within the
          // screen, so tiles may overhang. A width of 240 with 64-pixel tiles draws at 0, 64, 128
          // and 192. Image sizes must be above 0 for the loops to end.
          x = 0;
          do {
            ScreenController.drawImageId(graphics, 28, x, y, 0);
          } while ((x += ResourceManager.getWidth(28)) <= ScreenController.getScreenWidth());
        } while ((y += ResourceManager.getHeight(28)) <= ScreenController.getScreenHeight());

        return;
      case 26:
        target = graphics;
        imageId = 28;
        drawX = 0;
        drawY = 0;
        break;
      default:
        ScreenController.drawImageId(graphics, 28, 0, 0, 0);
        target = graphics;
        imageId = 29;
        drawX = ResourceManager.centerX(29);
        drawY = MenuScreen.getTopOffset();
    }

    ScreenController.drawImageId(target, imageId, drawX, drawY, 0);
  }

  public static void updateLinks() {
    // Only state 14 forwards link updates to the game.
    switch (getState()) {
      case 14:
        JewelGame.updateLinks();
      default:
    }
  }
}
