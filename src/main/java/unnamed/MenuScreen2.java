package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal overlay that fades in over the screen, slides a panel into place, waits for input, then
 * slides and fades out before running a deferred action; all state is static, so only one can be
 * open at a time.
 */
public final class MenuScreen2 extends MenuScreen {

    /**
     * State order is INITIAL_STATE, then SHOW (fade and slide in), SHOW_AND_LOAD (slide only),
     * ON_STAGE (input accepted), HIDE (slide and fade out), then back to INITIAL_STATE.
     */
    private static final int INITIAL_STATE = 0,
        SHOW = 1,
        SHOW_AND_LOAD = 2,
        ON_STAGE = 3,
        HIDE = 4,
        BATTERY_HIGHLIGHT_FRAMES_COUNT = 8,
        TIPS_FROM_BOTTOM = 85,
        MENU_FROM_TOP = 8;
    private static int state2 = INITIAL_STATE;
    private static boolean active = false, loaded = false;
    private static Animator scroller;
    private static int scrollY, listY;
    private static int mode;
    private static int selectedIcon;
    private static Vector items;
    private static BitmapFont font;
    private static Widget menu;
    private static Widget listener;
    private static Image[] frames;
    private static int frameIndex2;
    private static int loadCounter;
    private static int pendingAction3;
    private static int delay2;
    private static int listHeight;
    private static Sprite sourceItem;

    /**
     * Changing to SHOW is the only change that sets active; HIDE and INITIAL_STATE leave it alone,
     * and callers clear it themselves.
     */
    private static void setState2(int state) {
        state2 = state;
        if (createBackgroundImage() == SHOW) {
            active = true;
        }
    }

    /**
     * True whenever the overlay is in any state other than INITIAL_STATE.
     */
    public static final boolean initFrames() {
        if (createBackgroundImage() != INITIAL_STATE) {
            return true;
        }
        return false;
    }

    /**
     * True only while ON_STAGE, which is the only state where input and exit requests are honored.
     */
    public static final boolean releaseFrames() {
        if (createBackgroundImage() == ON_STAGE) {
            return true;
        }
        return false;
    }

    public static void exitState(int action) {
        // Exit requests arriving during the slide-in or slide-out are ignored, so the action is
        // set at most once per opening.
        if (releaseFrames() && createBackgroundImage() != SHOW) {
            setState2(HIDE);
            pendingAction3 = action;
            // The action waits five ticks before tickFrame runs it.
            delay2 = 5;
        }
    }

    /**
     * Drops content and goes back to INITIAL_STATE, but the fade frames survive until startLevel
     * frees them; any exception here is swallowed.
     */
    public static void deadlineFromNow() {
        try {
            sourceItem = null;
            scroller = null;
            items = null;
            menu = null;
            MenuScreen.resetLists(-2);
            active = false;
            setState2(INITIAL_STATE);
            ScreenController.collectGarbage();
        } catch (Exception e) {
        }
    }

    private static int createBackgroundImage() {
        return state2;
    }

    public static void render(Graphics g) {
        if (active) {
            switch (createBackgroundImage()) {
                case SHOW:
                case SHOW_AND_LOAD:
                case ON_STAGE:
                case HIDE:
                    // frameIndex2 picks the fade level; during HIDE it counts down, so the same
                    // frames play in reverse.
                    if (frames != null && frames[frameIndex2] != null) {
                        ScreenController.drawImageSafe(g, frames[frameIndex2], 0, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            if (scroller != null) {
                int startY, startX;
                int totalWidth = ResourceManager.getWidth(53);
                startX = (ScreenController.getScreenWidth() - totalWidth) >> 1;
                MenuScreen.drawHighlightRows(g, scrollY, scrollY + listHeight, true, true);
                switch (mode) {
                    case 0: {
                            // The content begins 8% down the panel, e.g. 12 px into a 150 px
                            // panel.
                            startY = scrollY + GameUtils.percentOf(MENU_FROM_TOP, listHeight);
                            if (selectedIcon != -1) {
                                int theImgWidth = ResourceManager.getWidth(selectedIcon);
                                int theImgHeight = ResourceManager.getHeight(selectedIcon);
                                startX = (ScreenController.getScreenWidth() - theImgWidth) >> 1;
                                ScreenController.drawImageId(g, selectedIcon, startX, startY, 0);
                                startY += (theImgHeight + (font.getHeight() >> 2));
                            } else {
                                // With no icon, the text block is centered in the top half of the
                                // panel.
                                startY += ((listHeight >> 1) - ((items.size() * font.getHeight())) >> 1);
                            }
                            drawProgressBar(g, startX, startY);
                        }
                        break;
                    case 1: {
                            int sButtonW = ScreenController.getFrameWidthById(33, 4), sButtonH = ScreenController.getFrameHeightById(33, 1);
                            // Buttons start above scrollY by 58% of a button height, or 40% in
                            // demo mode where there are fewer buttons.
                            startY = (scrollY - GameUtils.percentOf(58, sButtonH));
                            if (GameManager.isDemo()) {
                                startY = scrollY - GameUtils.percentOf(40, sButtonH);
                            }
                            MenuNavigator.paintItems(g, MenuScreen.getItemList(3), 2, -2, startY, sButtonW, sButtonH, 0, 0);
                        }
                        break;
                    case 2: {
                            startY = scrollY + GameUtils.percentOf(MENU_FROM_TOP, listHeight);
                            if (selectedIcon != -1) {
                                // In mode 2 the icon comes from the sprite passed to open, so
                                // sourceItem must be set whenever selectedIcon is not -1.
                                int theImgWidth = ScreenController.getFrameWidth(sourceItem.image, sourceItem.columns);
                                int theImgHeight = ScreenController.getFrameHeight(sourceItem.image, sourceItem.rows);
                                startX = (ScreenController.getScreenWidth() - theImgWidth) >> 1;
                                ScreenController.drawSpriteFrame(g, sourceItem.image, sourceItem.columns, sourceItem.rows, sourceItem.frameIndex, startX, startY);
                                startY += (theImgHeight + (font.getHeight() >> 2));
                            } else {
                                startY += ((listHeight >> 1) - ((items.size() * font.getHeight())) >> 1);
                            }
                            drawProgressBar(g, startX, startY);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void handlePointer2(int x1, int y1, int eventType) {
        if (releaseFrames()) {
            switch (mode) {
                case 0:
                case 2: {
                        // Taps are dropped while hiding so the button cannot fire a second time.
                        if (!active || createBackgroundImage() == HIDE) {
                            return;
                        }
                        if (menu != null && menu.hasContent) {
                            menu.handlePointer(x1, y1, eventType);
                            if (menu.selected) {
                                menu.activate();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends the overlay and hands control back to the widget that was disabled in openWithListener.
     */
    private static void getHeaderY() {
        // Close the screen and give control back to the listener
        setState2(INITIAL_STATE);
        active = false;
        deadlineFromNow();

        if (listener != null) {
            listener.setActive(true);
        }
    }

    private static void drawProgressBar(Graphics g, int startX, int startY) {
        // Draw all text line by line
        if (items != null) {
            for (int i = 0, lSize = items.size(); i < lSize; ++i) {
                String line = (String) items.elementAt(i);
                int centeredStartX = (ScreenController.getScreenWidth() - font.stringWidth(line)) >> 1;
                font.drawString(g, line, centeredStartX, startY);
                startY += font.getHeight();
            }
        }
        if (menu != null) {
            // The button sits 85% of the way down the panel, below the text.
            int menuStartY = scrollY + GameUtils.percentOf(TIPS_FROM_BOTTOM, listHeight);
            menu.setPosition(-2, menuStartY);
            menu.paint(g);
        }
    }

    /**
     * Frees the fade frames and clears any pending action; the next enterState will rebuild the
     * frames.
     */
    public static void startLevel() {
        pendingAction3 = -1;
        delay2 = 0;
        loaded = false;
        if (frames != null) {
            for (int i = 0, largoFrames = frames.length; i < largoFrames; ++i) {
                frames[i] = null;
            }
            frames = null;
        }
        ScreenController.collectGarbage();
    }

    /**
     * Builds one full-screen frame per 25 units of totaltime, alpha rising by 25 per frame; 186
     * gives 7 frames with alpha 0 to 150. A totaltime under 25 gives no frames, and tickFrame
     * would fail on its first SHOW tick.
     */
    public static void enterState(int totaltime) {
        if (!loaded) {
            int screenWidth = ScreenController.getScreenWidth(), screenHeight = ScreenController.getScreenHeight();
            // Allocates one int per screen pixel, e.g. 76,800 ints for 240x320, all reused for
            // every frame.
            int[] pixels = new int[screenWidth * screenHeight];

            loadCounter = 0;
            frameIndex2 = 0;
            frames = new Image[totaltime / 25];

            int i;
            int j;
            int largoFrames = frames.length;
            // Each frame is a full-screen overlay with increasing alpha
            for (i = 0; i < largoFrames; ++i) {
                for (j = 0; j < pixels.length; ++j) {
                    pixels[j] = loadCounter << 24;
                }
                frames[i] = Image.createRGBImage(pixels, screenWidth, screenHeight, true);
                loadCounter += 25;
            }

            loaded = true;
        }
    }

    public static void tickFrame() {
        // The deferred action runs only after the delay runs out, so the hide animation plays
        // first.
        if (delay2 > 0) {
            --delay2;
        } else if (pendingAction3 != -1) {
            switch (pendingAction3) {
                case 8: {
                        GameManager.setState(5);
                        PointerRecorder.setActive(true);
                    }
                    break;
                case 9: {
                        PointerRecorder.reset();
                        GameManager.setState(5);
                    }
                    break;
                case 10: {
                        JewelGame.tickQueue();
                        GameManager.exitGame();
                    }
                    break;
                case 11: {
                        JewelGame.tickQueue();
                        PointerRecorder.clear();
                        GameManager.setState(9);
                    }
                    break;
            }
            // Cleared after the switch, so an unknown code is also dropped rather than repeated.
            pendingAction3 = -1;
        }

        if (active) {
            switch (createBackgroundImage()) {
                case SHOW: {
                        ++frameIndex2;
                        // Fading stops one frame before the last, so the final frame index used is
                        // length-2.
                        if (frameIndex2 >= (frames.length - 1)) {
                            setState2(SHOW_AND_LOAD);
                        }
                    }
                    break;
                case HIDE: {
                        // Hiding can end either here, when the fade reaches frame 0, or below,
                        // when the scroller finishes, whichever comes first.
                        frameIndex2 -= 1;
                        if (frameIndex2 <= 0) {
                            getHeaderY();
                        }
                    }
                    break;
            }

            switch (createBackgroundImage()) {
                case SHOW:
                case SHOW_AND_LOAD: {
                        // Two advances per tick make the slide-in twice the scroller's base speed;
                        // hiding uses three.
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        if (scroller.isFinished()) {
                            setState2(ON_STAGE);
                            // Restarts the scroller with false, so a later HIDE plays the motion
                            // the other way.
                            scroller.start(false);
                        }
                    }
                    break;
                case HIDE: {
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        if (scroller.isFinished()) {
                            getHeaderY();
                        }
                    }
                    break;
            }

            switch (mode) {
                case 0:
                case 2: {
                        if (!releaseFrames()) {
                            return;
                        }
                        int key = ScreenController.getCurrentKey(), action = ScreenController.keyToBitmask(key);
                        // Bitmask 16 presses the single button from the keyboard; keys are reset
                        // so the press is not seen again.
                        if (action == 16) {
                            if (menu != null) {
                                menu.setSelected(true);
                                menu.activate();
                            }
                            ScreenController.resetKeys();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Mode 0 shows a resource-image icon with wrapped text and one button, mode 1 a button list,
     * and mode 2 a sprite icon with text and one button.
     */
    public static void open(Sprite sprite, int mode1, int iconId, String message) {
        int destX, screenHeight;

        enterState(186);

        mode = mode1;

        destX = ResourceManager.getWidth(53);

        screenHeight = ScreenController.getScreenHeight();
        // The panel starts one full screen above the top edge and slides down to listY.
        scrollY = -screenHeight;

        Sprite s2Button1 = new Sprite(33);
        s2Button1.frameCount = 2;
        s2Button1.rows = 1;
        // Uses the middle frame, 4 of 8.
        s2Button1.columns = BATTERY_HIGHLIGHT_FRAMES_COUNT >> 1;

        switch (mode1) {
            case 0: {
                    listHeight = GameUtils.percentOf(50, screenHeight);
                    items = new Vector();
                    selectedIcon = iconId;
                    font = BitmapFont.get(2);
                    GameUtils.wrapText(items, font, message, GameUtils.percentOf(95, destX));
                    BitmapFont b = BitmapFont.get(0);
                    menu = new Widget(0, 0, s2Button1, 15, b, 16);
                    menu.pressed = true;
                }
                break;
            case 1: {
                    MenuScreen.resetLists(3);

                    BitmapFont b = BitmapFont.get(0);
                    int count = 0;
                    Widget b1 = null;

                    b1 = new Widget(0, 0, s2Button1, 8, b, 16);
                    MenuScreen.runQueued(b1, 3);
                    ++count;

                    if (!GameManager.isDemo()) {
                        b1 = new Widget(0, 0, s2Button1, 9, b, 17);
                        MenuScreen.runQueued(b1, 3);
                        ++count;
                    }

                    b1 = new Widget(0, 0, s2Button1, 11, b, 10);
                    MenuScreen.runQueued(b1, 3);
                    ++count;

                    if (!GameManager.isDemo()) {
                        b1 = new Widget(0, 0, s2Button1, 10, b, 18);
                        MenuScreen.runQueued(b1, 3);
                        ++count;
                    }

                    MenuNavigator.select(MenuScreen.getItemList(3), 0);
                    // Panel height is one button height per added button plus half a font line, so
                    // in demo mode it holds two buttons instead of four.
                    listHeight = ScreenController.getFrameHeightById(33, 1) * count + (b.getHeight() >> 1);
                }
                break;
            case 2: {
                    sourceItem = sprite;
                    listHeight = GameUtils.percentOf(40, screenHeight);
                    items = new Vector();
                    selectedIcon = iconId;
                    font = BitmapFont.get(2);
                    GameUtils.wrapText(items, font, message, GameUtils.percentOf(95, destX));
                    BitmapFont b = BitmapFont.get(0);
                    menu = new Widget(0, 0, s2Button1, 15, b, 16);
                    menu.pressed = true;
                }
                break;
        }

        scroller = new Animator();
        listY = (screenHeight - listHeight) >> 1;
        // Targets the vertically centered spot; the second value is four times the panel height.
        scroller.prepare(listY, listHeight << 2);

        frameIndex2 = 0;

        setState2(SHOW);
    }

    /**
     * buttonText is not used; the listener is disabled until the overlay closes, and a null
     * listener keeps whatever listener was stored before.
     */
    public static void openWithListener(Sprite sprite, int mode, int iconId, String message, String buttonText, Widget listener1) {
        if (listener1 != null) {
            listener = listener1;
            listener1.setActive(false);
        }

        open(sprite, mode, iconId, message);
    }

}
