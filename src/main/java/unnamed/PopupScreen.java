/*
 * Runs a single modal overlay, held entirely in static state, that darkens the screen, slides a
 * panel in, waits, then fades and slides it back out. open fills the panel for one of three modes
 * (0: a resource icon, wrapped text and one widget; 1: a list of widgets in MenuScreen list 3; 2:
 * a sprite frame, text and one widget) and enters SHOW. tickFrame, called once per game tick,
 * drives SHOW, SHOW_AND_LOAD, ON_STAGE and HIDE, and render draws from the current state and
 * scroll position. closeWithAction starts HIDE and queues an action code that tickFrame runs a few
 * ticks later. finishClosing then drops the content and hands control back to the listener widget.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupScreen extends MenuScreen {

    /**
     * SHOW_AND_LOAD is entered only if the fade ends before the slide-in; otherwise SHOW goes
     * straight to ON_STAGE. After HIDE the state returns to INITIAL_STATE.
     */
    private static final int INITIAL_STATE = 0,
        SHOW = 1,
        SHOW_AND_LOAD = 2,
        ON_STAGE = 3,
        HIDE = 4,
        BATTERY_HIGHLIGHT_FRAMES_COUNT = 8,
        TIPS_FROM_BOTTOM = 85,
        MENU_FROM_TOP = 8;
    private static int overlayState = INITIAL_STATE;
    private static boolean active = false, loaded = false;
    private static Animator scroller;
    /**
     * scrollY is the panel's current top edge as reported by scroller; listY is the centred top
     * handed to scroller.prepare.
     */
    private static int scrollY, listY;
    private static int mode;
    private static int selectedIcon;
    private static Vector items;
    private static BitmapFont font;
    private static Widget menu;
    private static Widget listener;
    private static Image[] frames;
    /**
     * Index into frames, so it must stay within 0..frames.length-1; SHOW raises it and HIDE lowers
     * it.
     */
    private static int fadeFrame;
    private static int fadeAlpha;
    /**
     * Action code waiting for tickFrame; -1 means none. It starts at 0, which matches no case
     * there, so it is simply reset to -1 on the first tick.
     */
    private static int deferredAction;
    /**
     * Ticks left before deferredAction runs; closeWithAction sets 5, so the action fires on the
     * sixth tickFrame call after the close starts.
     */
    private static int actionDelay;
    private static int listHeight;
    private static Sprite sourceItem;

    /**
     * Only entering SHOW switches active on, and no state switches it off here, so dropContent and
     * finishClosing clear it themselves.
     */
    private static void setOverlayState(int state) {
        overlayState = state;
        if (getOverlayState() == SHOW) {
            active = true;
        }
    }

    public static final boolean isOpen() {
        if (getOverlayState() != INITIAL_STATE) {
            return true;
        }
        return false;
    }

    public static final boolean isOnStage() {
        if (getOverlayState() == ON_STAGE) {
            return true;
        }
        return false;
    }

    /**
     * Requests made during SHOW, SHOW_AND_LOAD or HIDE are ignored, so at most one close and one
     * action are queued per showing.
     */
    public static void closeWithAction(int action) {
        if (isOnStage() && getOverlayState() != SHOW) {
            setOverlayState(HIDE);
            deferredAction = action;
            actionDelay = 5;
        }
    }

    /**
     * Drops content and goes back to INITIAL_STATE, but the fade frames survive until freeFrames
     * frees them; any exception here is swallowed.
     */
    public static void dropContent() {
        try {
            sourceItem = null;
            scroller = null;
            items = null;
            menu = null;
            MenuScreen.resetLists(-2);
            active = false;
            setOverlayState(INITIAL_STATE);
            ScreenController.collectGarbage();
        } catch (Exception e) {
        }
    }

    private static int getOverlayState() {
        return overlayState;
    }

    /**
     * Nothing is drawn until open has set SHOW; the panel is drawn over the fade frame, in the
     * rows from scrollY to scrollY + listHeight.
     */
    public static void render(Graphics g) {
        if (active) {
            switch (getOverlayState()) {
                case SHOW:
                case SHOW_AND_LOAD:
                case ON_STAGE:
                case HIDE:
                    // fadeFrame picks the fade level; during HIDE it counts down, so the same
                    // frames play in reverse.
                    if (frames != null && frames[fadeFrame] != null) {
                        ScreenController.drawImageSafe(g, frames[fadeFrame], 0, 0, 0);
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
                            // Content starts MENU_FROM_TOP percent of listHeight below the panel
                            // top, as given by GameUtils.percentOf.
                            startY = scrollY + GameUtils.percentOf(MENU_FROM_TOP, listHeight);
                            if (selectedIcon != -1) {
                                int theImgWidth = ResourceManager.getWidth(selectedIcon);
                                int theImgHeight = ResourceManager.getHeight(selectedIcon);
                                startX = (ScreenController.getScreenWidth() - theImgWidth) >> 1;
                                ScreenController.drawImageId(g, selectedIcon, startX, startY, 0);
                                startY += (theImgHeight + (font.getHeight() >> 2));
                            } else {
                                // Without an icon the text block is centred in the panel's upper
                                // half. Example: listHeight 104 and 3 lines of a 12-pixel font
                                // give ((52 - 36) >> 1) = 8 extra pixels.
                                startY += ((listHeight >> 1) - ((items.size() * font.getHeight())) >> 1);
                            }
                            drawMessage(g, startX, startY);
                        }
                        break;
                    case 1: {
                            // These are frame sizes of asset 33 cut into 4 columns and 1 row, the
                            // same layout open gives the button sprite.
                            int sButtonW = ScreenController.getFrameWidthById(33, 4), sButtonH = ScreenController.getFrameHeightById(33, 1);
                            // The list starts above scrollY by part of one button height: 58
                            // percent normally, 40 percent in demo mode, where the list has fewer
                            // entries.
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
                                // Mode 2 measures one cell of the source sprite's sheet, so it
                                // needs the sourceItem set by open; the icon branch is still
                                // chosen by selectedIcon.
                                int theImgWidth = ScreenController.getFrameWidth(sourceItem.image, sourceItem.columns);
                                int theImgHeight = ScreenController.getFrameHeight(sourceItem.image, sourceItem.rows);
                                startX = (ScreenController.getScreenWidth() - theImgWidth) >> 1;
                                ScreenController.drawSpriteFrame(g, sourceItem.image, sourceItem.columns, sourceItem.rows, sourceItem.frameIndex, startX, startY);
                                startY += (theImgHeight + (font.getHeight() >> 2));
                            } else {
                                startY += ((listHeight >> 1) - ((items.size() * font.getHeight())) >> 1);
                            }
                            drawMessage(g, startX, startY);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void handleOverlayPointer(int eventType, int x, int y) {
        // Pointer input reaches the panel widget only while ON_STAGE and only in modes 0 and 2;
        // mode 1 gets no pointer handling here.
        if (isOnStage()) {
            switch (mode) {
                case 0:
                case 2: {
                        if (!active || getOverlayState() == HIDE) {
                            return;
                        }
                        if (menu != null && menu.hasContent) {
                            menu.handlePointer(eventType, x, y);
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

    private static void finishClosing() {
        // Close the screen and give control back to the listener
        setOverlayState(INITIAL_STATE);
        active = false;
        dropContent();

        // openWithListener deactivated this widget, and only this call turns it back on.
        if (listener != null) {
            listener.setActive(true);
        }
    }

    private static void drawMessage(Graphics g, int startX, int startY) {
        // Draw all text line by line
        if (items != null) {
            for (int i = 0, lSize = items.size(); i < lSize; ++i) {
                String line = (String) items.elementAt(i);
                // Each line is centred on its own width.
                int centeredStartX = (ScreenController.getScreenWidth() - font.stringWidth(line)) >> 1;
                font.drawString(g, line, centeredStartX, startY);
                startY += font.getHeight();
            }
        }
        if (menu != null) {
            // The widget sits TIPS_FROM_BOTTOM percent of listHeight below the panel top, so it
            // moves with the panel as it scrolls.
            int menuStartY = scrollY + GameUtils.percentOf(TIPS_FROM_BOTTOM, listHeight);
            menu.setPosition(-2, menuStartY);
            menu.paint(g);
        }
    }

    /**
     * Frees the fade frames and clears any pending action; the next buildFadeFrames will rebuild the
     * frames.
     */
    public static void freeFrames() {
        // Clearing these cancels any action queued by closeWithAction, so freeing frames during a
        // close also drops that action.
        deferredAction = -1;
        actionDelay = 0;
        loaded = false;
        if (frames != null) {
            for (int i = 0, frameCount = frames.length; i < frameCount; ++i) {
                frames[i] = null;
            }
            frames = null;
        }
        ScreenController.collectGarbage();
    }

    /**
     * Builds totaltime / 25 full-screen images whose alpha rises by 25 per frame, starting at 0.
     * Example: open passes 186, which gives 7 frames with alpha 0, 25, ..., 150. While loaded is
     * set, later calls reuse the existing frames whatever totaltime is, until freeFrames.
     */
    public static void buildFadeFrames(int totaltime) {
        if (!loaded) {
            int screenWidth = ScreenController.getScreenWidth(), screenHeight = ScreenController.getScreenHeight();
            int[] pixels = new int[screenWidth * screenHeight];

            fadeAlpha = 0;
            fadeFrame = 0;
            frames = new Image[totaltime / 25];

            int i;
            int j;
            int frameCount = frames.length;
            // Each frame is a full-screen overlay with increasing alpha
            for (i = 0; i < frameCount; ++i) {
                for (j = 0; j < pixels.length; ++j) {
                    // Only the top byte is set, so every pixel is black and the frame index alone
                    // sets the darkness; a totaltime up to 299 keeps the alpha within 0..255.
                    pixels[j] = fadeAlpha << 24;
                }
                frames[i] = Image.createRGBImage(pixels, screenWidth, screenHeight, true);
                fadeAlpha += 25;
            }

            loaded = true;
        }
    }

    public static void tickFrame() {
        // The delay counts down first; the queued action runs on the first call that finds the
        // delay at zero, whether or not the hide has finished.
        if (actionDelay > 0) {
            --actionDelay;
        } else if (deferredAction != -1) {
            // Codes 8, 9, 10 and 11 equal the fourth constructor arguments of the mode 1 widgets
            // in open; any other code is dropped without effect.
            switch (deferredAction) {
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
                        JewelGame.clearItems();
                        GameManager.exitGame();
                    }
                    break;
                case 11: {
                        JewelGame.clearItems();
                        PointerRecorder.clear();
                        GameManager.setState(9);
                    }
                    break;
            }
            deferredAction = -1;
        }

        if (active) {
            switch (getOverlayState()) {
                case SHOW: {
                        // The fade advances one frame per tick; with 7 frames SHOW_AND_LOAD is
                        // reached after 6 ticks, unless the slide-in ends first.
                        ++fadeFrame;
                        if (fadeFrame >= (frames.length - 1)) {
                            setOverlayState(SHOW_AND_LOAD);
                        }
                    }
                    break;
                case HIDE: {
                        // HIDE steps the fade back down; reaching frame 0 closes the overlay even
                        // if the slide-out is still running.
                        fadeFrame -= 1;
                        if (fadeFrame <= 0) {
                            finishClosing();
                        }
                    }
                    break;
            }

            switch (getOverlayState()) {
                case SHOW:
                case SHOW_AND_LOAD: {
                        // Two advances per tick double the slide speed; on arrival the animator is
                        // restarted with false before HIDE uses it again.
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        if (scroller.isFinished()) {
                            setOverlayState(ON_STAGE);
                            scroller.start(false);
                        }
                    }
                    break;
                case HIDE: {
                        // Three advances per tick make the slide-out faster than the slide-in;
                        // whichever of the fade and the slide ends first calls finishClosing.
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        scrollY = scroller.advance();
                        if (scroller.isFinished()) {
                            finishClosing();
                        }
                    }
                    break;
            }

            switch (mode) {
                case 0:
                case 2: {
                        // Keys are read only while ON_STAGE; a key whose bitmask is 16 presses the
                        // panel widget, and the key state is then reset.
                        if (!isOnStage()) {
                            return;
                        }
                        int key = ScreenController.getCurrentKey(), action = ScreenController.keyToBitmask(key);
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

    public static void open(Sprite sprite, int mode1, int iconId, String message) {
        int destX, screenHeight;

        // Builds the fade frames on first use only; later opens reuse them.
        buildFadeFrames(186);

        mode = mode1;

        destX = ResourceManager.getWidth(53);

        screenHeight = ScreenController.getScreenHeight();
        // Starting one full screen height above the top keeps the panel out of view until the
        // scroller moves it.
        scrollY = -screenHeight;

        Sprite button = new Sprite(33);
        button.frameCount = 2;
        button.rows = 1;
        // 8 >> 1 gives 4 columns in 1 row, matching the frame sizes render reads for asset 33.
        button.columns = BATTERY_HIGHLIGHT_FRAMES_COUNT >> 1;

        switch (mode1) {
            case 0: {
                    listHeight = GameUtils.percentOf(50, screenHeight);
                    items = new Vector();
                    selectedIcon = iconId;
                    font = BitmapFont.get(2);
                    // Text is wrapped to 95 percent of the width of asset 53.
                    GameUtils.wrapText(items, font, message, GameUtils.percentOf(95, destX));
                    BitmapFont b = BitmapFont.get(0);
                    menu = new Widget(0, 0, button, 15, b, 16);
                    menu.pressed = true;
                }
                break;
            case 1: {
                    MenuScreen.resetLists(3);

                    BitmapFont b = BitmapFont.get(0);
                    int count = 0;
                    Widget b1 = null;

                    // The entries with codes 8 and 11 are always added; codes 9 and 10 are added
                    // only outside demo mode, so count ends at 2 or 4.
                    b1 = new Widget(0, 0, button, 8, b, 16);
                    MenuScreen.runQueued(b1, 3);
                    ++count;

                    if (!GameManager.isDemo()) {
                        b1 = new Widget(0, 0, button, 9, b, 17);
                        MenuScreen.runQueued(b1, 3);
                        ++count;
                    }

                    b1 = new Widget(0, 0, button, 11, b, 10);
                    MenuScreen.runQueued(b1, 3);
                    ++count;

                    if (!GameManager.isDemo()) {
                        b1 = new Widget(0, 0, button, 10, b, 18);
                        MenuScreen.runQueued(b1, 3);
                        ++count;
                    }

                    MenuNavigator.select(MenuScreen.getItemList(3), 0);
                    // One frame height of asset 33 per entry, plus half a line of the font.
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
                    menu = new Widget(0, 0, button, 15, b, 16);
                    menu.pressed = true;
                }
                break;
        }

        scroller = new Animator();
        // Centres the panel vertically. Example: screenHeight 208 and listHeight 104 give listY
        // 52.
        listY = (screenHeight - listHeight) >> 1;
        scroller.prepare(listY, listHeight << 2);

        // Each showing fades in from frame 0, which has alpha 0.
        fadeFrame = 0;

        setOverlayState(SHOW);
    }

    public static void openWithListener(Sprite sprite, int mode, int iconId, String message, String buttonText, Widget listener1) {
        // listener1 stays inactive while the popup is open and finishClosing reactivates it; when
        // null, any listener stored earlier is kept and reactivated instead.
        if (listener1 != null) {
            listener = listener1;
            listener1.setActive(false);
        }

        open(sprite, mode, iconId, message);
    }

}
