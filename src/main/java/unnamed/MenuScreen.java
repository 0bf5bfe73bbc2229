/*
 * Builds, routes input for and paints the game's menu screens, keeping every piece of state in
 * static fields. Widgets live in lists chosen by small integer ids: resetLists creates or clears a
 * list, runQueued adds to one, and getItemList reads one, so a list must be created before
 * anything is queued into it. rebuildLayout fills the lists for the current getState(), and
 * handlePointer, refreshMenus and handleScroll pass input to them through MenuNavigator. The help
 * pages work in three steps: setSelectedOption measures a page by calling its draw method with a
 * null Graphics, drawHelpPage draws it clipped and shifted by scrollOffset, and handleScroll
 * changes scrollOffset within limits that depend on listTop, which drawHelpPage sets. The
 * remaining draw methods paint fixed layouts that are placed by percentages of the screen size and
 * by resource image sizes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are only created lazily as the shared handler field, which becomes the listener on
 * language and level widgets; handle then turns a confirmed press into a language or level choice.
 */
public class MenuScreen extends GameManager implements ActionCallback {
   /**
    * List id 1, the main list: MenuNavigator selects, links and paints it, and it receives input
    * when no popup is open. Queueing with ids 0, 4 or 5 also adds the widget here.
    */
   private static Vector menuItems;
   /**
    * List id 2, which holds the panel buttons with ids 33 and 2 or, on the main menu states, the
    * two small buttons. updateItemState and setItemsEnabled look up widgets only in this list.
    */
   private static Vector secondaryItems;
   /**
    * List id 3, which gets pointer and key input only while a popup is open and on stage.
    */
   private static Vector infoItems;
   private static Vector extraItems;
   /**
    * List id 8. Only resetLists ids 7 and 8 touch it, so clearLists leaves it as it is.
    */
   private static Vector highlightItems;
   /**
    * Shared ActionCallback instance, created on first need in rebuildLayout and dropped by
    * clearHandler.
    */
   private static MenuScreen handler;
   /**
    * One-shot action code, where -1 means none; takePendingAction reads it and resets it to -1.
    */
   private static int oneShotAction = -1;
   private static String title;
   /**
    * Level that the progress bar currently shows. updateAnimation moves it toward targetLevel one
    * step at a time while animating is set.
    */
   private static int level;
   private static int targetLevel;
   private static int tickCounter;
   private static boolean animating;
   /**
    * Only ever nulled in the code here, by releaseImages.
    */
   private static Image[] frameImages;
   private static Image upArrow;
   private static Image downArrow;
   /**
    * Vertical shift of the help page content in pixels. It is kept at 0 or below, and a negative
    * value means the content has moved up.
    */
   private static int scrollOffset;
   /**
    * Top of the help page content area. drawHelpPage sets it, and handleScroll uses it to compute
    * the lowest allowed scrollOffset.
    */
   private static int listTop;
   /**
    * Y of the last pointer event, used as the reference point for drag deltas.
    */
   private static int touchY;
   /**
    * Animator whose value, shifted right by 12, gives the bob offset of the scroll arrows.
    */
   private static Animator buffer;
   /**
    * Set while content extends both above and below the view and the bob offset reached 0; it
    * holds the arrows still until one side is no longer scrollable.
    */
   private static boolean scrollLocked;
   private static boolean downArrowVisible;
   private static boolean upArrowVisible;
   /**
    * Index of the prepared help page from 0 to 4, or -1 when none is ready; drawHelpPage and
    * handleScroll do nothing with the page while it is -1.
    */
   private static int selectedIndex;
   /**
    * Content size measured in setSelectedOption. The height is never less than the visible area
    * that setSelectedOption computes.
    */
   private static int viewWidth;
   private static int viewHeight;

   /**
    * resetLists(-1) already empties and nulls list 3 along with lists 1, 2, 4, 5 and 6, so the -2
    * call only nulls it again; list 8 is kept.
    */
   public static final void clearLists() {
      resetLists(-1);
      resetLists(-2);
      clearHandler();
   }

   public static void clearHandler() {
      handler = null;
      ScreenController.collectGarbage();
   }

   /**
    * Returns the current Vector for ids 1 to 6 and 8, which is null until resetLists creates it.
    * Id 7, id 0 and any other id return null.
    */
   public static final Vector getItemList(int listId) {
      switch (listId) {
         case 1:
            return menuItems;
         case 2:
            return secondaryItems;
         case 3:
            return infoItems;
         case 4:
            return JewelGame.unusedVectorA;
         case 5:
            return JewelGame.unusedVectorB;
         case 6:
            return extraItems;
         case 7:
         default:
            break;
         case 8:
            return highlightItems;
      }

      return null;
   }

   /**
    * Adds the widget to the list for listId. Ids 0, 4 and 5 first add it to menuItems as well, so
    * it ends up in two lists; for example, id 0 puts it in lists 1 and 2. Id 7 and any unknown id
    * add nothing. The target list must already exist, because addElement on a null list throws
    * NullPointerException.
    */
   public static final void runQueued(Widget widget, int listId) {
      Vector target;
      switch (listId) {
         case 0:
            menuItems.addElement(widget);
            target = secondaryItems;
            break;
         case 1:
            target = menuItems;
            break;
         case 2:
            target = secondaryItems;
            break;
         case 3:
            target = infoItems;
            break;
         case 4:
            menuItems.addElement(widget);
            target = JewelGame.unusedVectorA;
            break;
         case 5:
            menuItems.addElement(widget);
            target = JewelGame.unusedVectorB;
            break;
         case 6:
            target = extraItems;
            break;
         case 7:
         default:
            return;
         case 8:
            target = highlightItems;
      }

      target.addElement(widget);
   }

   /**
    * Negative ids and id 7 clear lists, and the other ids create new empty Vectors. Id -1 empties
    * and nulls lists 1 to 6, id -2 only nulls list 3, and id 7 nulls list 8. Id 0 creates lists 1
    * and 2, and ids 1 to 6 and 8 each create one list. A created list replaces the old reference
    * without emptying it, and ids outside -2 to 8 do nothing.
    */
   public static void resetLists(int listId) {
      switch (listId) {
         case -2:
            infoItems = null;
            ScreenController.collectGarbage();
            break;
         case -1:
            // Emptying the list before dropping it means any other holder of the same Vector also
            // sees it empty.
            if (menuItems != null) {
               menuItems.removeAllElements();
               menuItems = null;
            }

            if (secondaryItems != null) {
               secondaryItems.removeAllElements();
               secondaryItems = null;
            }

            if (extraItems != null) {
               extraItems.removeAllElements();
               extraItems = null;
            }

            if (JewelGame.unusedVectorA != null) {
               JewelGame.unusedVectorA.removeAllElements();
               JewelGame.unusedVectorA = null;
            }

            if (JewelGame.unusedVectorB != null) {
               JewelGame.unusedVectorB.removeAllElements();
               JewelGame.unusedVectorB = null;
            }

            if (infoItems != null) {
               infoItems.removeAllElements();
               infoItems = null;
            }

            ScreenController.collectGarbage();
            break;
         case 0:
            menuItems = new Vector();
            secondaryItems = new Vector();
            break;
         case 1:
            menuItems = new Vector();
            break;
         case 2:
            secondaryItems = new Vector();
            break;
         case 3:
            infoItems = new Vector();
            break;
         case 4:
            JewelGame.unusedVectorA = new Vector();
            break;
         case 5:
            JewelGame.unusedVectorB = new Vector();
            break;
         case 6:
            extraItems = new Vector();
            break;
         case 7:
            highlightItems = null;
            ScreenController.collectGarbage();
            break;
         case 8:
            highlightItems = new Vector();
      }

   }

   /**
    * Turns an action code into a state change or a side effect. Code 4 stores 14 as the one-shot
    * action before switching to state 16, and code 14 frees the help page images before going to
    * state 9. Codes 25 and 26 feed the key codes for 3 and 4 back in as input. Codes 31 and 33 to
    * 37, and any unknown code, do nothing here.
    */
   public static void handleAction(int action) {
      switch (action) {
         case 2:
            setState(25);
            break;
         case 4:
            setPendingAction(14);
            setState(16);
            break;
         case 5:
            String url = "http://m.portal.example";

            // Any exception from opening the address is swallowed, so the call leaves the state
            // unchanged.
            try {
               ScreenController.openUrl(url);
            } catch (Exception e) {
            }
            break;
         case 6:
            setState(21);
            break;
         case 14:
            releaseImages();
            setState(9);
            break;
         case 25:
            ScreenController.dispatchInput(ScreenController.getKeyCode(3));
            break;
         case 26:
            ScreenController.dispatchInput(ScreenController.getKeyCode(4));
            break;
         case 27:
            setState(17);
            break;
         case 28:
            setState(18);
            break;
         case 29:
            setState(19);
            break;
         case 30:
            setState(20);
            break;
         case 31:
         case 33:
         case 34:
         default:
            break;
         case 32:
            // Opens a popup without a sprite, showing text string 102.
            PopupScreen.open((Sprite) null, 0, -1, ResourceManager.getString(102));
            break;
         case 35:
         case 36:
         case 37:
      }

   }

   /**
    * Handles pointer events only outside a round. While a popup is open and on stage, the overlay
    * gets the event first and list 3 after it. List 1 gets the event only when no popup is open
    * and isBusy() is true, so both branches can run in one call if the overlay closes the popup.
    */
   public static void handlePointer(int type, int x, int y) {
      if (isOutsideRound()) {
         if (PopupScreen.isOpen() && PopupScreen.isOnStage()) {
            PopupScreen.handleOverlayPointer(type, x, y);
            MenuNavigator.dispatchPointer(getItemList(3), type, x, y);
         }

         // isOpen is checked again because the popup handler above may have closed the popup.
         if (!PopupScreen.isOpen() && isBusy() && isOutsideRound()) {
            MenuNavigator.dispatchPointer(getItemList(1), type, x, y);
         }
      }

   }

   /**
    * Key counterpart of handlePointer: list 3 gets input while a popup is open and on stage, and
    * list 1 gets it when no popup is open. There is no isBusy check here, and isOutsideRound is
    * tested only once.
    */
   public static void refreshMenus() {
      if (isOutsideRound()) {
         if (PopupScreen.isOpen() && PopupScreen.isOnStage()) {
            MenuNavigator.handleInput(getItemList(3));
         }

         if (!PopupScreen.isOpen()) {
            MenuNavigator.handleInput(getItemList(1));
         }
      }

   }

   public static int getPanelHeight() {
      return ResourceManager.getHeight(29);
   }

   /**
    * Panel top is the screen height minus the height of image 29; for example, a screen 320 high
    * and an image 200 high give 120. getTopOffset computes the same value.
    */
   public static final int getPanelTop() {
      int top = ScreenController.getScreenHeight() - getPanelHeight();
      return top;
   }

   /**
    * Always returns 0, whether drawBackground finishes or throws; any exception is dropped.
    */
   public static int drawMenuBackground(Graphics g) {
      int result = 0;

      try {
         drawBackground(g);
      } catch (Exception e) {
         return result;
      }

      return result;
   }

   public static int getHubBarHeight() {
      return ResourceManager.getHeight(36);
   }

   /**
    * Recreates list 2 and queues two icon buttons with list id 0, so each one also goes into list
    * 1. That is why rebuildLayout creates list 1 before calling this. The buttons become indexes 0
    * and 1 of list 1, which is why later selections start at index 2.
    */
   private static void buildPanelButtons() {
      resetLists(2);
      Sprite rightSprite;
      (rightSprite = new Sprite(35)).frameCount = 2;
      rightSprite.frameIndex = 2;
      rightSprite.rows = 1;
      rightSprite.columns = 14;
      // Centers frame image 38 in the hub bar, then centers the icon inside that frame. For
      // example, a hub bar 40 high, a frame 30 high and an icon 20 high give 5 + 5 = 10.
      int y = (getHubBarHeight() - ResourceManager.getHeight(38) >> 1) + (ResourceManager.getHeight(38) - getIconHeight() >> 1);
      // Puts the icon at the right edge and pushes it 10 percent of its width past the edge. For
      // example, a screen 240 wide and an icon 20 wide give 240 - 20 + 2 = 222.
      int x = ScreenController.getScreenWidth() - getIconWidth() + GameUtils.percentOf(10, getIconWidth());
      Widget rightItem;
      runQueued(rightItem = new Widget(x, y, rightSprite, 33), 0);
      rightItem.inset = getIconWidth();
      Sprite leftSprite;
      (leftSprite = new Sprite(35)).frameCount = 2;
      leftSprite.frameIndex = 2;
      leftSprite.rows = 1;
      leftSprite.columns = 14;
      Widget leftItem;
      // The left button, with id 2, starts at 31 percent of the screen width and has hasContent
      // cleared.
      runQueued(leftItem = new Widget(GameUtils.percentOf(31, ScreenController.getScreenWidth()), y, leftSprite, 2), 0);
      leftItem.hasContent = false;
      leftItem.inset = getIconWidth();
      MenuNavigator.linkItems(getItemList(2));
      updateItemState(true);
   }

   /**
    * Sets the active flag of the id 33 widget in list 2; nothing happens when that widget is
    * absent.
    */
   private static void updateItemState(boolean active) {
      Widget item;
      if ((item = MenuNavigator.findById(getItemList(2), 33)) != null) {
         item.setActive(active);
      }

   }

   /**
    * hasContent is the inverse of enabled for the id 33 and id 2 widgets in list 2; any widget
    * that is missing is skipped.
    */
   public static void setItemsEnabled(boolean enabled) {
      Widget item;
      if ((item = MenuNavigator.findById(getItemList(2), 33)) != null) {
         item.hasContent = !enabled;
      }

      Widget other;
      if ((other = MenuNavigator.findById(getItemList(2), 2)) != null) {
         other.hasContent = !enabled;
      }

   }

   /**
    * Writes both the one-shot copy and the inherited pendingAction. takePendingAction clears only
    * the one-shot copy, so pendingAction keeps the value.
    */
   public static void setPendingAction(int action) {
      oneShotAction = action;
      pendingAction = action;
   }

   /**
    * Returns the stored code once. A second call, or a call when nothing was set, returns -1.
    */
   public static int takePendingAction() {
      int action = oneShotAction;
      oneShotAction = -1;
      return action;
   }

   /**
    * Places the widget at 9 percent of the screen height and centers it within the left quarter of
    * the screen. For example, a screen 240 wide and an image 51 that is 40 wide give (60 - 40) >>
    * 1 = 10. The widget goes into list 1 only, and its inset is one eighth of the image width.
    */
   public static Widget createTopItem(int id) {
      int y = GameUtils.percentOf(9, ScreenController.getScreenHeight());
      int width = ResourceManager.getWidth(51);
      int x = (ScreenController.getScreenWidth() >> 2) - width >> 1;
      Widget item;
      runQueued(item = new Widget(x, y, 51, 52, -1, id), 1);
      item.inset = ResourceManager.getWidth(51) >> 3;
      return item;
   }

   /**
    * A negative yPos means the default bottom position: the screen height minus one button height,
    * or minus one and a half on large screens, then raised by 10 percent of a button. For example,
    * a screen 320 high and a button 40 high on a small screen give 280 - 4 = 276. The label is
    * string labelId in upper case, and the widget goes into list 1 only.
    */
   public static Widget createItem(int iconId, int labelId, int yPos) {
      BitmapFont font = BitmapFont.get(0);
      Sprite sprite;
      (sprite = new Sprite(33)).frameCount = 2;
      sprite.rows = 1;
      sprite.columns = 4;
      if (yPos < 0) {
        int base = ScreenController.isLargeScreen()
           ? ScreenController.getScreenHeight() - (getButtonHeight() + (getButtonHeight() >> 1))
           : ScreenController.getScreenHeight() - getButtonHeight();
        yPos = base - GameUtils.percentOf(10, getButtonHeight());
      }
      Widget item = new Widget(getItemX(), yPos, sprite, iconId, font,
                               ResourceManager.getString(labelId).toUpperCase());
      runQueued(item, 1);
      return item;
   }

   public static void setTitle(String newTitle) {
      title = newTitle;
   }

   public static String getTitle() {
      return title;
   }

   /**
    * Button sizes come from sprite sheet 33 split into 4 columns and 1 row, matching the
    * Sprite(33) setup used for the buttons.
    */
   public static int getButtonWidth() {
      return ScreenController.getFrameWidthById(33, 4);
   }

   public static int getButtonHeight() {
      return ScreenController.getFrameHeightById(33, 1);
   }

   public static int getItemX() {
      return ScreenController.getCenteredX(33, 4, 1);
   }

   /**
    * Icon sizes come from sprite sheet 35 split into 14 columns and 1 row, the same sheet that
    * drawIcon and the ImageSprite(35, ..., 14, 1) parts draw from.
    */
   public static int getIconWidth() {
      return ScreenController.getFrameWidthById(35, 14);
   }

   public static int getIconHeight() {
      return ScreenController.getFrameHeightById(35, 1);
   }

   public static void drawIcon(Graphics g, int frame, int x, int y) {
      ScreenController.drawSpriteById(g, 35, 14, 1, frame, x, y);
   }

   public static int getRowSpacing() {
      return ScreenController.getFrameWidthById(34, 2);
   }

   /**
    * Rebuilds list 1 and the panel buttons, then adds the widgets for the current state and
    * selects one. Any exception is swallowed, so a failure partway leaves the lists only partly
    * filled. State 14 adds no widgets; it deactivates the id 33 button and calls
    * JewelGame.buildBoard.
    */
   public static void rebuildLayout() {
      try {
         // The main list is recreated before buildPanelButtons, which queues with id 0 and so adds
         // its buttons to this new list.
         resetLists(1);
         buildPanelButtons();
         BitmapFont font = BitmapFont.get(0);
         boolean compact = ScreenController.isCompactLandscape();
         Sprite buttonSprite;
         (buttonSprite = new Sprite(33)).frameCount = 2;
         buttonSprite.rows = 1;
         buttonSprite.columns = 4;
         int bottomMargin = GameUtils.percentOf(10, ScreenController.getScreenHeight());
         switch (getState()) {
            case 9:
            case 13: {
               if (getState() == 13) {
                  // takePendingAction consumes the pending action, so the back button uses it only once.
                  createItem(takePendingAction(), 16, -1);
               }

               // The bonus row appears in state 9, or in state 13 when the variant is 1. Its text
               // is string 35 followed by value 4 and a percent sign.
               if (getState() == 9 || PointerRecorder.getVariant() == 1) {
                  // Bonus row position: in state 9 it is taken from getBonusRowY, in state 13
                  // from getBelowNumberY.
                  int bonusY = getBonusRowY();
                  if (getState() == 13) {
                     bonusY = getBelowNumberY();
                  }

                  String bonusText = ResourceManager.getString(35) + " " + JewelGame.getValue(4) + "%";
                  getIconHeight();
                  int iconWidth = getIconWidth();
                  // The row is one icon, the text, and half an icon of extra width. For example,
                  // an icon 20 wide and text 60 wide give 90, and on a screen 240 wide rowX = (240
                  // - 90) >> 1 = 75.
                  int rowWidth = iconWidth + font.stringWidth(bonusText) + (iconWidth >> 1);
                  int rowX = ScreenController.getScreenWidth() - rowWidth >> 1;
                  DrawableRow[] bonusRows;
                  (bonusRows = new DrawableRow[1])[0] = new DrawableRow();
                  Drawable[] bonusParts;
                  (bonusParts = new Drawable[2])[0] = new ImageSprite(35, 8, 14, 1);
                  bonusParts[1] = new TextItem(bonusText, font);
                  DrawableRow.addAll(bonusRows[0], bonusParts);
                  Widget bonusItem;
                  runQueued(bonusItem = new Widget(rowX, bonusY, bonusRows, 32), 1);
                  bonusItem.inset = getIconWidth() >> 1;
               }

               // The two large buttons go in the band between 47 percent of the screen height (65
               // percent in compact landscape) and the 10 percent bottom margin.
               int top = GameUtils.percentOf(compact ? 65 : 47, ScreenController.getScreenHeight());
               int freeSpace = ScreenController.getScreenHeight() - bottomMargin - top;
               // The shift has lower precedence than the subtraction, so this is half the space
               // left after two button heights, which centers the pair in the band. For example, a
               // screen 320 high with top 150 and margin 32 gives free space 138, and buttons 40
               // high give (138 - 80) >> 1 = 29.
               int centerOffset = freeSpace - getButtonHeight() - getButtonHeight() >> 1;
               int itemY = top + centerOffset;
               int buttonHeight = getButtonHeight();
               int buttonWidth = getButtonWidth();
               int gapBase;
               int gapShift;
               // The gap is one sixteenth of a button height when the buttons stack vertically,
               // and one sixty-fourth of a button width when they sit side by side in compact
               // landscape.
               if (!compact) {
                  gapBase = buttonHeight;
                  gapShift = 4;
               } else {
                  gapBase = buttonWidth;
                  gapShift = 6;
               }

               int gap = gapBase >> gapShift;
               DrawableRow[] playRows;
               (playRows = new DrawableRow[1])[0] = new DrawableRow();
               Drawable[] playParts = new Drawable[5];
               String multiplierText = "x10";
               playParts[0] = new TextItem(11, font);
               playParts[1] = new TextItem(" ");
               playParts[2] = new TextItem(12, font);
               playParts[3] = new ImageSprite(35, 1, 14, 1);
               playParts[4] = new TextItem(multiplierText, font);
               DrawableRow.addAll(playRows[0], playParts);
               // In portrait both buttons get x = -2. In compact landscape the pair is centered
               // across the width; for example, a screen 320 wide, buttons 100 wide and a gap of 1
               // give (320 - 202) >> 1 = 59.
               int itemX = !compact ? -2 : ScreenController.getScreenWidth() - (buttonWidth + gap << 1) >> 1;
               Sprite playSprite;
               (playSprite = new Sprite(33)).frameCount = 2;
               playSprite.rows = 1;
               playSprite.columns = 4;
               playSprite.frameIndex = 0;
               Widget playItem;
               runQueued(playItem = new Widget(playRows, itemX, itemY, playSprite, 0), 1);
               // The second button goes one button plus one gap below the first in portrait, or to
               // its right in compact landscape.
               if (!compact) {
                  itemY += buttonHeight + gap;
               } else {
                  itemX += buttonWidth + gap;
               }

               DrawableRow[] menuRows;
               (menuRows = new DrawableRow[1])[0] = new DrawableRow();
               Drawable[] menuParts;
               (menuParts = new Drawable[1])[0] = new TextItem(13, font);
               DrawableRow.addAll(menuRows[0], menuParts);
               Sprite menuSprite;
               (menuSprite = new Sprite(33)).frameCount = 2;
               menuSprite.rows = 1;
               menuSprite.columns = 4;
               menuSprite.frameIndex = 2;
               runQueued(new Widget(menuRows, itemX, itemY, menuSprite, 1), 1);
               int reservedBottom = bottomMargin;
               int limit = GameUtils.percentOf(83, ScreenController.getScreenHeight());
               if (ScreenController.getScreenHeight() - reservedBottom < limit) {
                  ScreenController.getScreenHeight();
               }

               Sprite smallSprite;
               (smallSprite = new Sprite(34)).frameCount = 2;
               smallSprite.rows = 1;
               smallSprite.columns = 2;
               smallSprite.frameIndex = 0;
               // The small button row sits at 83 percent of the screen height, or at 80 percent in
               // compact landscape in state 13.
               int rowY = GameUtils.percentOf(compact ? (getState() == 13 ? 80 : 83) : 83,
                                              ScreenController.getScreenHeight());
               // The secondary list is recreated here, so the two small buttons replace the panel
               // buttons from buildPanelButtons in that list. They stay in the main list.
               resetLists(2);
               ScreenController.getScreenWidth();
               int spacing = GameUtils.percentOf(10, getRowSpacing());
               BitmapFont smallFont = BitmapFont.get(2);
               // Centers three slots of row spacing plus spacing and uses the first and third, so
               // the middle slot stays empty. For example, a spacing of 50 and an extra 5 give
               // slots 55 wide; on a screen 240 wide the first button is at 37 and the second at
               // 147. Both buttons are raised by the extra spacing.
               int smallX = ScreenController.getScreenWidth() - (getRowSpacing() + spacing) * 3 >> 1;
               runQueued(new Widget(smallX, rowY - spacing, smallSprite, 4, smallFont, 106), 0);
               runQueued(new Widget(smallX + (getRowSpacing() + spacing) * 2, rowY - spacing, smallSprite, 6, smallFont, 105), 0);
               // The play button is selected; state 13 puts a back button, and in mode 1 a bonus row,
               // before it.
               MenuNavigator.select(getItemList(1), getItemList(1).indexOf(playItem));
               MenuNavigator.linkItems(getItemList(2));
               // List 1 is linked only in compact landscape. The break and the return both end the
               // method, because nothing follows the switch.
               if (compact) {
                  MenuNavigator.linkItems(getItemList(1));
                  break;
               }

               return;
            }
            // The button at 80 percent of the height goes after the two panel buttons, so index 2
            // selects it.
            case 10:
               getButtonWidth();
               getButtonHeight();
               runQueued(new Widget(-2, GameUtils.percentOf(80, ScreenController.getScreenHeight()), buttonSprite, 12, font, 20), 1);
               updateItemState(false);
               MenuNavigator.select(getItemList(1), 2);
               break;
            // createItem adds index 2 and the next widget adds index 3 in list 1, with a copy in
            // list 2; index 3 selects that second widget.
            case 11:
               createItem(takePendingAction(), 109, -1);
               int itemX = getItemX();
               int itemY = GameUtils.percentOf(76, ScreenController.getScreenHeight());
               runQueued(new Widget(itemX, itemY, buttonSprite, 16, font, 30), 0);
               updateItemState(false);
               MenuNavigator.select(getItemList(1), 3);
               break;
            case 12:
               createItem(takePendingAction(), 109, -1);
               MenuNavigator.select(getItemList(1), 2);
               break;
            case 14:
               updateItemState(false);
               JewelGame.buildBoard();
               break;
            // Back button at 80 percent of the height, using the one-shot action code.
            case 15:
            case 22:
               int buttonY = GameUtils.percentOf(80, ScreenController.getScreenHeight());
               createItem(takePendingAction(), 16, buttonY);
               updateItemState(false);
               MenuNavigator.select(getItemList(1), 2);
               break;
            // In each help state 16 to 19, the button's code is 27 to 30, which match the
            // handleAction codes that switch to states 17 to 20; state 20 uses the one-shot code
            // instead.
            case 16:
               createItem(27, 16, -1);
               MenuNavigator.linkItems(getItemList(1));
               MenuNavigator.select(getItemList(1), 2);
               updateItemState(false);
               break;
            case 17:
               createItem(28, 16, -1);
               MenuNavigator.linkItems(getItemList(1));
               MenuNavigator.select(getItemList(1), 2);
               updateItemState(false);
               break;
            case 18:
               createItem(29, 16, -1);
               MenuNavigator.linkItems(getItemList(1));
               MenuNavigator.select(getItemList(1), 2);
               updateItemState(false);
               break;
            case 19:
               createItem(30, 16, -1);
               MenuNavigator.linkItems(getItemList(1));
               MenuNavigator.select(getItemList(1), 2);
               updateItemState(false);
               break;
            case 20:
               createItem(takePendingAction(), 98, -1);
               MenuNavigator.linkItems(getItemList(1));
               MenuNavigator.select(getItemList(1), 2);
               updateItemState(false);
               break;
            // Code 14 matches the handleAction case that frees the help images and goes to state
            // 9.
            case 21:
               createItem(14, 16, GameUtils.percentOf(80, ScreenController.getScreenHeight()));
               MenuNavigator.select(getItemList(1), 2);
               break;
            // Language buttons stack one button height apart and are centered vertically in the
            // panel. For example, a panel top of 120, a panel 200 high, 3 languages and buttons 40
            // high give a first y of 120 + ((200 - 120) >> 1) = 160. Each button is queued with id
            // 0, so it is in lists 1 and 2, and its third callback argument is the language index,
            // which handle passes to selectLanguage.
            case 23: {
               setItemsEnabled(true);
               int languageX = getItemX();
               int languageY = getPanelTop() + (getPanelHeight() - ResourceManager.langCount() * getButtonHeight() >> 1);
               if (handler == null) {
                  handler = new MenuScreen();
               }

               for (int index = 0; index < ResourceManager.langCount(); ++index) {
                  String name = ResourceManager.langNames()[index];
                  Widget languageItem;
                  runQueued(languageItem = new Widget(languageX, languageY, buttonSprite, -1, font, name), 0);
                  languageItem.listener = handler;
                  languageItem.setCallbackArgs(-1, -1, index);
                  languageY += getButtonHeight();
               }

               MenuNavigator.select(getItemList(1), 2);
               break;
            }
            case 24:
               createItem(14, 109, GameUtils.percentOf(80, ScreenController.getScreenHeight()));
               updateItemState(false);
               runQueued(new Widget(-2, GameUtils.percentOf(60, ScreenController.getScreenHeight()), buttonSprite, 3, font, 30),
                         0);
               MenuNavigator.select(getItemList(1), 3);
               break;
            // Three offer buttons with ids 35, 36 and 37 are stacked. Each step down is one
            // booster height, one label font height and two separator spacings. The first offer
            // starts one font height and two separators below 30 percent of the height. Index 3
            // selects the first offer, because createItem took index 2.
            case 25: {
               createItem(14, 109, -1);
               BitmapFont labelFont = BitmapFont.get(0);
               int startY = GameUtils.percentOf(30, ScreenController.getScreenHeight());
               int offerX = GameUtils.percentOf(55, ScreenController.getScreenWidth());
               Sprite offerSprite;
               (offerSprite = new Sprite(34)).frameCount = 2;
               offerSprite.rows = 1;
               offerSprite.columns = 2;
               offerSprite.frameIndex = 0;
               int offerY = startY + (labelFont.getHeight() + getSeparatorSpacing()) + getSeparatorSpacing();
               runQueued(new Widget(createLabel("500"), offerX, offerY, offerSprite, 35), 1);
               offerY += GameObject.getBoosterHeight();
               offerY += labelFont.getHeight() + getSeparatorSpacing();
               offerY += getSeparatorSpacing();
               runQueued(new Widget(createLabel("1000"), offerX, offerY, offerSprite, 36), 1);
               offerY += GameObject.getBoosterHeight();
               offerY += labelFont.getHeight() + getSeparatorSpacing();
               offerY += getSeparatorSpacing();
               runQueued(new Widget(createLabel("2750"), offerX, offerY, offerSprite, 37), 1);
               MenuNavigator.select(getItemList(1), 3);
               break;
            }
            // A 5 by 4 grid of levels numbered 1 to 20, read row by row, so levelRewards and
            // unlocks need at least 20 entries. The top item takes index 2 in list 1.
            case 26: {
               createTopItem(23);
               int levelNumber = 1;
               BitmapFont levelFont = BitmapFont.get(0);
               // The left edge centers four cells, each widened by 7 percent; the cells themselves
               // step by their width plus 9 percent and by their height plus 5 percent. For
               // example, cells 100 by 100 on a screen 480 wide give a grid width of 428, a left
               // edge of 26, a column step of 109 and a row step of 105.
               int gridWidth = 4 * (ResourceManager.getWidth(46) + GameUtils.percentOf(7, ResourceManager.getWidth(46)));

               for (int row = 0; row < 5; ++row) {
                  for (int column = 0; column < 4; ++column) {
                     int left = ScreenController.getScreenWidth() - gridWidth >> 1;
                     int gridTop = GameUtils.percentOf(19, ScreenController.getScreenHeight());
                     int cellX = left + column * (ResourceManager.getWidth(46) + GameUtils.percentOf(9, ResourceManager.getWidth(46)));
                     int cellY = gridTop + row * (ResourceManager.getHeight(46) + GameUtils.percentOf(5, ResourceManager.getHeight(46)));
                     int imageId = -1;
                     int rankImage;
                     // The reward class from 0 to 3 picks image 46 to 49. Any other class leaves
                     // the cell empty, but levelNumber still advances, so later cells keep their
                     // numbers.
                     switch (PointerRecorder.classify(JewelGame.levelRewards[levelNumber - 1])) {
                        case 0:
                           rankImage = 46;
                           imageId = rankImage;
                           break;
                        case 1:
                           rankImage = 47;
                           imageId = rankImage;
                           break;
                        case 2:
                           rankImage = 48;
                           imageId = rankImage;
                           break;
                        case 3:
                           rankImage = 49;
                           imageId = rankImage;
                           break;
                        default:
                           break;
                     }

                     if (imageId != -1) {
                        Widget levelItem;
                        runQueued(levelItem = new Widget(cellX, cellY, imageId, -1, -1, -1, levelFont, "" + levelNumber), 0);
                        if (handler == null) {
                           handler = new MenuScreen();
                        }

                        levelItem.listener = handler;
                        levelItem.setCallbackArgs(column, row, levelNumber);
                        levelItem.setPadding(0, -GameUtils.percentOf(7, ResourceManager.getHeight(46)));
                        // A locked level shows icon 50 and is made inactive, while keeping its
                        // callback arguments.
                        if (!JewelGame.unlocks[levelNumber - 1]) {
                           levelItem.setIcon(50, 0);
                           levelItem.setActive(false);
                        }
                     }

                     ++levelNumber;
                  }
               }

               MenuNavigator.select(getItemList(1), 3);
               return;
            }
            default:
               return;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Level numbers start at 1 in the widgets, and selectLevel receives them starting at 0.
    */
   public static void onOptionSelected(int option) {
      PointerRecorder.selectLevel(option - 1);
      setState(14);
   }

   /**
    * Draws two centered lines, the second one pixel closer than a full line height. It reports
    * twice the font height as the height used.
    */
   private static int drawInfoRow(Graphics g, int y) {
      BitmapFont font = BitmapFont.get(0);
      String first = ResourceManager.getString(36) + ": " + JewelGame.getValue(5);
      font.drawString(g, first, font.centeredX(first), y);
      int secondY = y + (font.getHeight() - 1);
      String second = ResourceManager.getString(37) + JewelGame.getLevelId();
      font.drawString(g, second, font.centeredX(second), secondY);
      return font.getHeight() << 1;
   }

   /**
    * Builds a one-row label from icon frame 1 and the text in font 2, for the offer buttons.
    */
   private static DrawableRow[] createLabel(String text) {
      BitmapFont font = BitmapFont.get(2);
      DrawableRow[] rows;
      (rows = new DrawableRow[1])[0] = new DrawableRow();
      Drawable[] parts;
      (parts = new Drawable[2])[0] = new ImageSprite(35, 1, 14, 1);
      parts[1] = new TextItem(text, font);
      DrawableRow.addAll(rows[0], parts);
      return rows;
   }

   public static int getTopOffset() {
      return ScreenController.getScreenHeight() - ResourceManager.getHeight(29);
   }

   /**
    * Y is 34 percent of the height plus one and a half font lines, minus two separator spacings.
    * For example, a screen 400 high, a font 12 high and a separator 8 high give 136 + 18 - 16 =
    * 138.
    */
   private static int getBonusRowY() {
      getTopOffset();
      ScreenController.getScreenHeight();
      BitmapFont font = BitmapFont.get(0);
      int y = GameUtils.percentOf(34, ScreenController.getScreenHeight());
      y += font.getHeight() + (font.getHeight() >> 1);
      y -= getSeparatorSpacing();
      return y - getSeparatorSpacing();
   }

   /**
    * In compact layout nothing is drawn and 0 is returned. Otherwise image 32 is centered at y and
    * its height is returned, matching getSeparatorSpacing.
    */
   private static int drawSeparator(Graphics g, int y) {
      if (ScreenController.isCompactLayout()) {
         return 0;
      }

      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      return getSeparatorSpacing();
   }

   public static final int getSeparatorSpacing() {
      if (ScreenController.isCompactLayout()) {
         return 0;
      }

      int spacing = ResourceManager.getHeight(32);
      return spacing;
   }

   /**
    * Draws the title on a button frame at 21 percent of the height, then three sections from 30
    * percent down, each with a label, a piece icon and a separator. Every step adds the height the
    * previous part returned.
    */
   public static void drawMenu(Graphics g) {
      int titleY = GameUtils.percentOf(21, ScreenController.getScreenHeight());
      ScreenController.drawSpriteById(g, 33, 4, 1, 0,
                                      ScreenController.getScreenWidth() - getButtonWidth() >> 1, titleY);
      BitmapFont font = BitmapFont.get(0);
      String heading = ResourceManager.getString(114);
      font.drawString(g, heading, font.centeredX(heading), titleY + (getButtonHeight() - font.getHeight() >> 1));
      int y = GameUtils.percentOf(30, ScreenController.getScreenHeight());
      y += drawSeparator(g, y);
      int barX = GameUtils.percentOf(20, ScreenController.getScreenWidth());
      String label = ResourceManager.getString(115);
      font.drawString(g, label, font.centeredX(label), y);
      y += font.getHeight() + getSeparatorSpacing();
      y += drawPieceIcon(g, barX, y);
      y += drawSeparator(g, y);
      label = ResourceManager.getString(116);
      font.drawString(g, label, font.centeredX(label), y);
      y += font.getHeight() + getSeparatorSpacing();
      y += drawPieceIcon(g, barX, y);
      y += drawSeparator(g, y);
      label = ResourceManager.getString(117);
      font.drawString(g, label, font.centeredX(label), y);
      y += font.getHeight() + getSeparatorSpacing();
      drawSeparator(g, y + drawPieceIcon(g, barX, y));
   }

   /**
    * Draws two sprites at the same spot and returns the booster height as the height used.
    */
   private static int drawPieceIcon(Graphics g, int x, int y) {
      // Both sprites are drawn at the same point, so sprite 19 covers sprite 11 where they
      // overlap.
      GameObject.drawSprite(g, 11, x, y);
      GameObject.drawSprite(g, 19, x, y);
      return GameObject.getBoosterHeight();
   }

   /**
    * Draws the heading and the total score, then, outside compact layout, separators around the
    * info row. The extra separator at 78 percent of the height is drawn only on non-square
    * screens.
    */
   public static void drawMainMenu(Graphics g) {
      int y = getTopOffset() + GameUtils.percentOf(7, ScreenController.getScreenHeight());
      BitmapFont font = BitmapFont.get(0);
      String heading = ResourceManager.getString(34).toUpperCase();
      font.drawString(g, heading, font.centeredX(heading), y);
      int numberY = y + font.getHeight();
      String coins = "" + PointerRecorder.getTotalScore();
      int coinsX = BitmapFont.getCenteredNumberX(coins);
      BitmapFont.drawNumber(g, coins, coinsX, numberY);
      int rowY = GameUtils.percentOf(34, ScreenController.getScreenHeight());
      rowY += font.getHeight() + (font.getHeight() >> 1);
      if (!ScreenController.isCompactLayout()) {
         rowY += ResourceManager.getHeight(32);
         ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), rowY, 0);
         rowY += ResourceManager.getHeight(32);
         rowY += drawInfoRow(g, rowY);
         if (!ScreenController.isSquareScreen()) {
            ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), rowY, 0);
            int bottomY = GameUtils.percentOf(78, ScreenController.getScreenHeight());
            ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), bottomY, 0);
         }
      }

   }

   /**
    * Y below the heading, the number and a quarter of a small font line, plus one separator
    * height. drawRoundResult uses the same layout.
    */
   private static int getBelowNumberY() {
      int y = getTopOffset() + GameUtils.percentOf(10, ResourceManager.getHeight(29)) + BitmapFont.get(0).getHeight();
      y += BitmapFont.getDigitHeight() + (BitmapFont.get(2).getHeight() >> 2);
      return y + ResourceManager.getHeight(32);
   }

   /**
    * Draws the heading and last score, then a separator outside compact layout, then a
    * variant-specific row. Variant 1 shows a coins-won row at 47 percent of the height (53 percent
    * in compact landscape) with a separator under it. Variant 2 shows a bonus row followed by the
    * info row and a separator. Other variants draw nothing more.
    */
   public static void drawRoundResult(Graphics g) {
      BitmapFont font = BitmapFont.get(0);
      String heading = ResourceManager.getString(41);
      int y = getTopOffset() + GameUtils.percentOf(10, ResourceManager.getHeight(29));
      font.drawString(g, heading, font.centeredX(heading), y);
      int numberY = y + font.getHeight();
      String stars = "" + PointerRecorder.getLastScore();
      int starsX = BitmapFont.getCenteredNumberX(stars);
      BitmapFont.drawNumber(g, stars, starsX, numberY);
      int rowY = numberY + (BitmapFont.getDigitHeight() + (BitmapFont.get(2).getHeight() >> 2));
      if (!ScreenController.isCompactLayout()) {
         ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), rowY, 0);
         rowY += ResourceManager.getHeight(32);
      }

      switch (PointerRecorder.getVariant()) {
         case 1: {
            int multiplierY = GameUtils.percentOf(ScreenController.isCompactLandscape() ? 53 : 47,
                                                  ScreenController.getScreenHeight());
            DrawableRow row = new DrawableRow();
            Drawable[] parts;
            (parts = new Drawable[3])[0] = new TextItem(40, 0);
            parts[1] = new ImageSprite(35, 1, 14, 1);
            parts[2] = new TextItem("x" + PointerRecorder.getCoinsWon(), 0);
            DrawableRow.addAll(row, parts);
            row.paint(g, row.getStartX(), multiplierY);
            int separatorY = multiplierY + row.maxHeight;
            if (!ScreenController.isCompactLayout()) {
               ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), separatorY, 0);
            }

            DrawableRow.clear(parts);
            break;
         }
         case 2: {
            DrawableRow row = new DrawableRow();
            Drawable[] parts;
            (parts = new Drawable[3])[0] = new TextItem(ResourceManager.getString(40) + " ", 0);
            parts[1] = new ImageItem(42);
            parts[2] = new TextItem("x" + PointerRecorder.getBonusWon(), 0);
            DrawableRow.addAll(row, parts);
            row.paint(g, row.getStartX(), rowY);
            DrawableRow.clear(parts);
            int infoY = rowY + font.getHeight();
            int separatorY = infoY + drawInfoRow(g, infoY);
            if (!ScreenController.isCompactLayout()) {
               ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), separatorY, 0);
               // Returning here and breaking have the same effect, because nothing follows the
               // switch.
               return;
            }

            break;
         }
         default:
            break;
      }
   }

   /**
    * Takes the center of the right panel icon, which uses the same x formula as buildPanelButtons,
    * and moves left by the width of image 38. For example, a screen 240 wide, an icon 20 wide and
    * image 38 that is 60 wide give 222, then a center of 232, then 172.
    */
   private static int getRowStartX() {
      int x = (ScreenController.getScreenWidth() - getIconWidth()) + GameUtils.percentOf(10, getIconWidth());
      int center = x + (getIconWidth() >> 1);
      return center - ResourceManager.getWidth(38);
   }

   /**
    * Runs drawRowGrid without drawing over count icons. It returns the x just past the last icon
    * and the row y; the other two entries stay 0.
    */
   public static int[] computeRowBounds(int count) {
      return drawRowGrid((Graphics) null, getRowStartX(), GameUtils.percentOf(2, ScreenController.getScreenHeight()),
                         count, 4 - count, false);
   }

   // Draws a row of icons; the icon at index "current" is partly filled by the elapsed minutes.
   // Without drawing, returns the end position of the row.
   public static int[] drawRowGrid(Graphics g, int x, int y, int current, int remaining, boolean draw) {
      // Icons overlap, stepping by 56 percent of the icon width, and the first starts 35 percent
      // of one step in. For example, an icon 40 wide steps by about 22 and starts about 7 in.
      int iconX = x + GameUtils.percentOf(35, GameUtils.percentOf(56, getIconWidth()));
      int[] bounds = null;
      // When drawing, current + remaining icons are drawn; without drawing, only current icons are
      // counted.
      int count = draw ? current + remaining : current;

      for (int index = 0; index < count; ++index) {
         if (draw) {
            if (index == current) {
               drawIcon(g, 4, iconX, y);
               int iconHeight = getIconHeight();
               // The cut grows as the minutes fall: (9 - minutes) * 9 percent of the icon height,
               // so 0 minutes cut 81 percent and 9 minutes cut nothing. Frame 5 is drawn only in
               // the top part, above the cut, over a full frame 4. pushClip and popClip restore
               // the clip set by the caller.
               int cut = GameUtils.percentOf((9 - JewelGame.getMinutes()) * 9, iconHeight);
               ScreenController.pushClip(g);
               g.setClip(iconX, y, getIconWidth(), iconHeight - cut);
               drawIcon(g, 5, iconX, y);
               ScreenController.popClip(g);
            } else if (index < current) {
               drawIcon(g, 4, iconX, y);
            } else if (index > current) {
               drawIcon(g, 5, iconX, y);
            }
         }

         iconX += GameUtils.percentOf(56, getIconWidth());
      }

      if (!draw) {
         bounds = new int[4];
         bounds[0] = iconX;
         bounds[1] = y;
      }

      return bounds;
   }

   /**
    * Draws the hub bar, the gem counter, the level progress bar and the lives row, with a refill
    * timer when lives are below 4. Any exception stops the drawing quietly.
    */
   public static void drawStatusPanel(Graphics g) {
      try {
         ScreenController.drawImageId(g, 36, 0, 0, 0);
         int panelHeight = getHubBarHeight();
         int x = GameUtils.percentOf(3, ScreenController.getScreenWidth());
         int frameY = panelHeight - ResourceManager.getHeight(38) >> 1;
         ScreenController.drawImageId(g, 38, x, frameY, 0);
         ScreenController.drawSpriteById(g, 35, 14, 1, 1, x,
                 frameY + (ResourceManager.getHeight(38) - getIconHeight() >> 1));
         int numberY = frameY + (ResourceManager.getHeight(38) - BitmapFont.getDigitHeight() >> 1);
         int gems = JewelGame.getValue(2);
         // While hasBoost is true, a pending amount is subtracted from the shown value. The
         // lives value below is adjusted the same way.
         if (JewelGame.hasBoost()) {
            gems -= JewelGame.boostAmount();
         }

         int numberX = x + getIconWidth();
         BitmapFont.drawNumber(g, "" + gems, numberX, numberY);
         drawProgressRow(g, GameUtils.percentOf(45, ScreenController.getScreenWidth()),
                         panelHeight - ResourceManager.getHeight(39) >> 1, 1);
         int lives = JewelGame.getValue(3);
         if (JewelGame.hasBoost()) {
            lives -= JewelGame.getBoostExtra();
         }

         int rowX = getRowStartX();
         ScreenController.drawImageId(g, 38, rowX, frameY, 0);
         BitmapFont font = BitmapFont.get(2);
         int rowY = panelHeight - getIconHeight() >> 1;
         // With fewer than 4 lives, the row moves up a quarter font height to make room for the
         // timer text, which is drawn right-aligned just below it.
         if (lives < 4) {
            rowY -= font.getHeight() >> 2;
         }

         drawRowGrid(g, rowX, rowY, lives, 4 - lives, true);
         if (lives < 4) {
            int textY = rowY + ((getIconHeight() >> 1) + (font.getHeight() >> 2));
            String timeText = ResourceManager.getString(25) + ":" + JewelGame.getTimeText();
            // The right edge of the timer text is 15 percent of an icon width past the left edge
            // of the rightmost icon slot.
            int right = ScreenController.getScreenWidth() - getIconWidth() + GameUtils.percentOf(15, getIconWidth());
            font.drawString(g, timeText, right - font.stringWidth(timeText), textY);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Starts counting up only when target is above the current level. A lower or equal target is
    * ignored, and setLevel is the way to move down.
    */
   public static void startAnimation(int target) {
      if (target > level) {
         targetLevel = target;
         tickCounter = 0;
         animating = true;
      }

   }

   public static void setLevel(int newLevel) {
      level = newLevel;
   }

   /**
    * Raises level by one on every third call while it is below targetLevel, then clears animating
    * on the first call after reaching it. For example, going from 5 to 7 takes six calls, and the
    * seventh call stops the animation.
    */
   public static void updateAnimation() {
      if (animating) {
         if (targetLevel > level) {
            if (tickCounter < 2) {
               ++tickCounter;
               return;
            }

            tickCounter = 0;
            ++level;
         } else {
            animating = false;
         }
      }

   }

   /**
    * Mode 1 draws the empty bar 39, then the full bar 40 clipped from the top by the missing
    * fraction of the goal. Mode 2 draws the full bar, and any other mode draws no bar. The player
    * level is then drawn centered over it. The return value is the height of bar 40 in mode 1 and
    * of bar 39 otherwise.
    */
   private static int drawProgressRow(Graphics g, int x, int y, int mode) {
      int width = ResourceManager.getWidth(39);
      int height = ResourceManager.getHeight(39);
      switch (mode) {
      case 1:
         ScreenController.drawImageId(g, 39, x, y, 0);
         int total = PointerRecorder.getExperienceGoal();
         int missing = PointerRecorder.getExperienceGoal() - level;
         height = ResourceManager.getHeight(40);
         // For example, a goal of 100 and a level of 25 give 75 missing, so the top 75 percent is
         // cut and the bottom quarter of the fill shows. A goal of 0 throws ArithmeticException,
         // and drawStatusPanel's catch then leaves the rest of the panel undrawn.
         int cut = GameUtils.percentOf(missing * 100 / total, height);
         ScreenController.pushClip(g);
         g.setClip(x, y + cut, width, height - cut);
         ScreenController.drawImageId(g, 40, x, y, 0);
         ScreenController.popClip(g);
         break;
      case 2:
         ScreenController.drawImageId(g, 40, x, y, 0);
         break;
      default:
      }

      // The number is centered using the width of a single digit.
      BitmapFont.drawNumber(g, "" + PointerRecorder.getPlayerLevel(), x + (width - BitmapFont.getDigitWidth() >> 1),
              y + (height - BitmapFont.getDigitHeight() >> 1));
      return height;
   }

   /**
    * Draws badge 41 at 25 percent of the height, then the particles, then the last score at 76
    * percent of the badge's height below the badge top.
    */
   public static void drawNewBestScore(Graphics g) {
      int y = GameUtils.percentOf(25, ScreenController.getScreenHeight());
      ScreenController.drawImageId(g, 41, ResourceManager.centerX(41), y, 0);
      ParticleSystem.draw(g);
      String stars = "" + PointerRecorder.getLastScore();
      y += GameUtils.percentOf(76, ResourceManager.getHeight(41));
      BitmapFont.drawNumber(g, stars, BitmapFont.getCenteredNumberX(stars), y);
   }

   /**
    * Wraps the text to 95 percent of the given width in font 2 and returns what drawLines returns.
    */
   public static int drawWrappedText(Graphics g, int width, int y, String text) {
      Vector lines = new Vector();
      BitmapFont font = BitmapFont.get(2);
      GameUtils.wrapText(lines, font, text, GameUtils.percentOf(95, width));
      return GameUtils.drawLines(g, lines, font, y);
   }

   /**
    * Stacks the header, image 31 and the wrapped body text, leaving one and a half font lines
    * between the parts.
    */
   public static void drawNoCoins(Graphics g) {
      BitmapFont font = BitmapFont.get(0);
      int offset = GameUtils.percentOf(35, ScreenController.getScreenHeight());
      String header = ResourceManager.getString(31);
      font.drawString(g, header, font.centeredX(header), offset);
      offset += font.getHeight() + (font.getHeight() >> 1);
      ScreenController.drawImageId(g, 31,
              ResourceManager.centerX(31), offset, 0);
      offset += ResourceManager.getHeight(31);
      offset += font.getHeight() + (font.getHeight() >> 1);
      String body = ResourceManager.getString(32);
      drawWrappedText(g,
              GameUtils.percentOf(90, ScreenController.getScreenWidth()),
              offset, body);

   }

   /**
    * Draws the heading, image 30 and the wrapped text, then a fixed price row of four lives icon,
    * "x4 = ", a coin icon and 20.
    */
   public static void drawNoLives(Graphics g) {
      int offset = getTopOffset() + GameUtils.percentOf(7, ScreenController.getScreenHeight());
      BitmapFont font = BitmapFont.get(0);
      String heading = ResourceManager.getString(28);
      font.drawString(g, heading, font.centeredX(heading), offset);
      offset += font.getHeight() + (font.getHeight() >> 1);
      ScreenController.drawImageId(g, 30,
                                   ResourceManager.centerX(30), offset, 0);
      offset += ResourceManager.getHeight(30);
      Vector list = new Vector();
      BitmapFont textFont = BitmapFont.get(2);
      GameUtils.wrapText(list, textFont, ResourceManager.getString(29),
                         GameUtils.percentOf(95, ScreenController.getScreenWidth()));
      offset = GameUtils.drawLines(g, list, textFont, offset);
      DrawableRow row = new DrawableRow();
      Drawable[] items = new Drawable[4];
      String equation = "x4 = ";
      items[0] = new ImageSprite(35, 4, 14, 1);
      items[1] = new TextItem(equation, 1);
      items[2] = new ImageSprite(35, 1, 14, 1);
      items[3] = new TextItem("20", 1);

      for (int i = 0; i < items.length; ++i) {
         row.addItem(items[i]);
      }

      row.paint(g, row.getStartX(), offset);
      DrawableRow.clear(items);
   }

   /**
    * Draws the level-up text, the full progress bar, a label row for a count of 1 and a reward row
    * using the experience goal, with separators between them. The label row's height entry decides
    * how far y moves.
    */
   public static void drawLevelUp(Graphics g) {
      int y = getTopOffset() + GameUtils.percentOf(7, ScreenController.getScreenHeight());
      String text = ResourceManager.getString(46);
      BitmapFont font = BitmapFont.get(1);
      Vector lines = new Vector();
      GameUtils.wrapText(lines, font, text,
                         GameUtils.percentOf(90, ScreenController.getScreenWidth()));
      int barX = ScreenController.getScreenWidth() - ResourceManager.getWidth(39) >> 1;
      y = GameUtils.drawLines(g, lines, font, y);
      y += drawProgressRow(g, barX, y, 2);
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      y += drawLabelRow(g, font, 1, y)[3];
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      DrawableRow row = new DrawableRow();
      Drawable[] parts;
      (parts = new Drawable[3])[0] = new TextItem(ResourceManager.getString(99) + " ", font);
      parts[1] = new ImageItem(37);
      parts[2] = new TextItem("x" + PointerRecorder.getExperienceGoal() + " ", font);
      DrawableRow.addAll(row, parts);
      row.paint(g, row.getStartX(), y);
      y += row.maxHeight;
      String note = ResourceManager.getString(100);
      font.drawString(g, note, font.centeredX(note), y);
      y += font.getHeight() + (font.getHeight() >> 1);
      DrawableRow.clear(parts);
      if (!ScreenController.isCompactLayout()) {
         ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      }

   }

   // Returns {startX, bottomY, endX, rowHeight}.
   private static int[] drawLabelRow(Graphics g, BitmapFont font, int count, int y) {
      DrawableRow row = new DrawableRow();
      Drawable[] parts = new Drawable[3];
      String label = ResourceManager.getString(47);
      parts[0] = new TextItem(label, font);
      parts[1] = new ImageSprite(35, 1, 14, 1);
      parts[2] = new TextItem("x" + count, font);
      DrawableRow.addAll(row, parts);
      int startX = row.getStartX();
      int endX = startX + row.totalWidth;
      int rowHeight = row.maxHeight;
      row.paint(g, startX, y);
      int bottom = y + rowHeight;
      DrawableRow.clear(parts);
      int[] bounds = new int[4];
      bounds[1] = bottom;
      bounds[2] = endX;
      bounds[0] = startX;
      bounds[3] = rowHeight;
      return bounds;
   }

   /**
    * Draws the heading, the last score and the gem reward row for the current level index. The
    * bonus row is right-aligned to the end of the gem row, using bounds[2].
    */
   public static void drawLevelRewards(Graphics g) {
      int levelIndex = JewelGame.getLevelIndex();
      int y = GameUtils.percentOf(35, ScreenController.getScreenHeight());
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      BitmapFont font = BitmapFont.get(0);
      String heading = ResourceManager.getString(97);
      font.drawString(g, heading, ScreenController.getScreenWidth() - font.stringWidth(heading) >> 1, y);
      y += font.getHeight();
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      String starsText = ResourceManager.getString(96) + " " + PointerRecorder.getLastScore();
      BitmapFont smallFont = BitmapFont.get(1);
      smallFont.drawString(g, starsText, smallFont.centeredX(starsText), y);
      y += smallFont.getHeight();
      int[] bounds = drawLabelRow(g, smallFont, LevelRewards.gemRewards[levelIndex], y);
      y += smallFont.getHeight();
      String bonusText = "x" + LevelRewards.bonusRewards[levelIndex];
      DrawableRow row = new DrawableRow();
      Drawable[] parts;
      (parts = new Drawable[3])[0] = new ImageItem(42);
      parts[1] = new TextItem(bonusText, 1);
      DrawableRow.addAll(row, parts);
      row.paint(g, bounds[2] - row.totalWidth, y);
      DrawableRow.clear(parts);
      y += smallFont.getHeight();
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
   }

   /**
    * Frees the help images, the arrows and the scroll animator, and clears the selection, so
    * drawHelpPage draws no page until setSelectedOption runs again.
    */
   public static void releaseImages() {
      clearSelection();
      ResourceManager.unloadImage(57, false);
      ResourceManager.unloadImage(58, false);
      ResourceManager.unloadImage(59, false);
      ResourceManager.unloadImage(60, false);
      ResourceManager.unloadImage(61, false);
      ResourceManager.unloadImage(62, false);
      ResourceManager.unloadImage(63, false);
      ResourceManager.unloadImage(64, false);
      if (frameImages != null) {
         for (int i = 0; i < frameImages.length; ++i) {
            frameImages[i] = null;
         }

         frameImages = null;
      }

      downArrow = null;
      upArrow = null;
      buffer = null;
      ScreenController.collectGarbage();
   }

   /**
    * Used both to draw and to measure: with a null Graphics the icon row is skipped, but every
    * height is still added. It returns the y after the last text block plus one line.
    */
   private static int drawStatsColumn(Graphics g, int x, int y, int width) {
      BitmapFont font = BitmapFont.get(2);
      DrawableRow row = new DrawableRow();
      row.addItem(new TextItem(79, 0));
      row.addItem(new ImageSprite(35, 1, 14, 1));
      row.addItem(new TextItem("x10", 0));
      Vector introLines = new Vector();
      GameUtils.wrapText(introLines, font, ResourceManager.getString(80), GameUtils.percentOf(95, width));
      Vector detailLines = new Vector();
      GameUtils.wrapText(detailLines, font, ResourceManager.getString(82), GameUtils.percentOf(95, width));
      BitmapFont textFont = BitmapFont.get(2);
      // With the shift last, this is (2x + width - rowWidth) / 2, which is x plus half the free
      // width. For example, x 10, width 200 and a row 80 wide give 70.
      int rowX = x + x + (width - row.totalWidth) >> 1;
      if (g != null) {
         row.paint(g, rowX, y);
      }

      y += row.maxHeight;
      y = GameUtils.drawLinesCentered(g, introLines, textFont, y + (textFont.getHeight() >> 1), x, width);
      y += textFont.getHeight();
      Vector headingLines = new Vector();
      BitmapFont headingFont = BitmapFont.get(0);
      GameUtils.wrapText(headingLines, headingFont, ResourceManager.getString(81), width);
      y = GameUtils.drawLinesCentered(g, headingLines, headingFont, y, x, width);
      y += headingFont.getHeight();
      BitmapFont lastFont = BitmapFont.get(2);
      y = GameUtils.drawLinesCentered(g, detailLines, lastFont, y, x, width);
      return y + lastFont.getHeight();
   }

   /**
    * Spacing uses the font's largest character advance as a step. Two images are centered over the
    * wrapped summary, and an inline row sits between the two text blocks.
    */
   private static int drawDifficultyBlock(Graphics graphics, int startX, int startY, int width) {
      BitmapFont font = BitmapFont.get(2);
      int step = font.maxAdvance;
      Vector summaryTop = new Vector();
      GameUtils.wrapText(summaryTop, font, ResourceManager.getString(83),
                         GameUtils.percentOf(95, width));
      Vector missionLines = new Vector();
      DrawableRow squareRow = new DrawableRow();
      squareRow.addItem(new TextItem(ResourceManager.getString(84) + " ", font));
      squareRow.addItem(new ImageSprite(35, 8, 14, 1));
      squareRow.addItem(new TextItem(" " + ResourceManager.getString(85), font));
      GameUtils.wrapText(missionLines, font, ResourceManager.getString(86),
                         GameUtils.percentOf(95, width));
      startY += step;
      ScreenController.drawImageId(graphics, 60, startX + (width - ResourceManager.getWidth(60) >> 1), startY, 0);
      startY += ResourceManager.getHeight(60);
      ScreenController.drawImageId(graphics, 61, startX + (width - ResourceManager.getWidth(61) >> 1), startY, 0);
      startY += step + ResourceManager.getHeight(61);
      startY = GameUtils.drawLinesCentered(graphics, summaryTop, BitmapFont.get(2), startY, startX, width);
      startY += step;
      int rowX = startX + (width - squareRow.totalWidth >> 1);
      if (graphics != null) {
         squareRow.paint(graphics, rowX, startY);
      }

      startY += squareRow.maxHeight + step;
      startY = GameUtils.drawLinesCentered(graphics, missionLines, BitmapFont.get(2), startY, startX, width);
      return startY + font.getHeight();
   }

   /**
    * Draws three rows, each an image at the left with wrapped text beside it. The next row starts
    * two steps below whichever is lower, the image bottom or the text bottom, so tall images never
    * overlap the following row.
    */
   private static int drawSoundBlock(Graphics g, int x, int y, int width) {
      BitmapFont font = BitmapFont.get(2);
      int step = font.maxAdvance;
      Vector firstLines = new Vector();
      Vector secondLines = new Vector();
      Vector thirdLines = new Vector();
      GameUtils.wrapText(firstLines, font, ResourceManager.getString(87),
                         width - step - ResourceManager.getWidth(58) - step);
      GameUtils.wrapText(secondLines, font, ResourceManager.getString(88),
                         width - step - ResourceManager.getWidth(59));
      GameUtils.wrapText(thirdLines, font, ResourceManager.getString(89),
                         width - step - ResourceManager.getWidth(57));
      int blockY = y + step;
      ScreenController.drawImageId(g, 58, x + step, blockY, 0);
      int textEnd = GameUtils.drawLinesCentered(g, firstLines, BitmapFont.get(2), blockY,
                                                 x + step + ResourceManager.getWidth(58),
                                                 width - step - ResourceManager.getWidth(58));
      int imageEnd = blockY + ResourceManager.getHeight(58);
      blockY = (imageEnd > textEnd ? imageEnd : textEnd) + step + step;
      ScreenController.drawImageId(g, 59, x + step, blockY, 0);
      textEnd = GameUtils.drawLinesCentered(g, secondLines, BitmapFont.get(2), blockY,
                                             x + step + ResourceManager.getWidth(59),
                                             width - step - ResourceManager.getWidth(59));
      imageEnd = blockY + ResourceManager.getHeight(59);
      blockY = (imageEnd > textEnd ? imageEnd : textEnd) + step + step;
      ScreenController.drawImageId(g, 57, x + step, blockY, 0);
      textEnd = GameUtils.drawLinesCentered(g, thirdLines, BitmapFont.get(2), blockY,
                                             x + step + ResourceManager.getWidth(57),
                                             width - step - ResourceManager.getWidth(57));
      imageEnd = blockY + ResourceManager.getHeight(57);
      return (imageEnd > textEnd ? imageEnd : textEnd) + font.getHeight();
   }

   /**
    * Two wrapped paragraphs in font 2, one line apart, drawn with drawLines; there is no x
    * argument.
    */
   private static int drawBonusBlock(Graphics g, int y, int width) {
      BitmapFont font = BitmapFont.get(2);
      int step = font.maxAdvance;
      Vector firstLines = new Vector();
      GameUtils.wrapText(firstLines, font, ResourceManager.getString(148), width - step);
      int nextY = GameUtils.drawLines(g, firstLines, BitmapFont.get(2), y) + font.getHeight();
      Vector secondLines = new Vector();
      GameUtils.wrapText(secondLines, font, ResourceManager.getString(149), width - step);
      return GameUtils.drawLines(g, secondLines, BitmapFont.get(2), nextY);
   }

   /**
    * Same layout as drawSoundBlock, with images 62, 63 and 64 and strings 90 to 92.
    */
   private static int drawGraphicsBlock(Graphics g, int x, int y, int width) {
      BitmapFont font = BitmapFont.get(2);
      int step = font.maxAdvance;
      Vector firstLines = new Vector();
      Vector secondLines = new Vector();
      Vector thirdLines = new Vector();
      GameUtils.wrapText(firstLines, font, ResourceManager.getString(90), width - step - ResourceManager.getWidth(62));
      GameUtils.wrapText(secondLines, font, ResourceManager.getString(91), width - step - ResourceManager.getWidth(63));
      GameUtils.wrapText(thirdLines, font, ResourceManager.getString(92), width - step - ResourceManager.getWidth(64));
      int blockY = y + step;
      ScreenController.drawImageId(g, 62, x + step, blockY, 0);
      int textEnd = GameUtils.drawLinesCentered(g, firstLines, BitmapFont.get(2), blockY, x + step + ResourceManager.getWidth(62), width - step - ResourceManager.getWidth(62));
      int imageEnd = blockY + ResourceManager.getHeight(62);
      blockY = (imageEnd > textEnd ? imageEnd : textEnd) + step + step;
      ScreenController.drawImageId(g, 63, x + step, blockY, 0);
      textEnd = GameUtils.drawLinesCentered(g, secondLines, BitmapFont.get(2), blockY, x + step + ResourceManager.getWidth(63), width - step - ResourceManager.getWidth(63));
      imageEnd = blockY + ResourceManager.getHeight(63);
      blockY = (imageEnd > textEnd ? imageEnd : textEnd) + step + step;
      ScreenController.drawImageId(g, 64, x + step, blockY, 0);
      textEnd = GameUtils.drawLinesCentered(g, thirdLines, BitmapFont.get(2), blockY, x + step + ResourceManager.getWidth(64), width - step - ResourceManager.getWidth(64));
      imageEnd = blockY + ResourceManager.getHeight(64);
      return (imageEnd > textEnd ? imageEnd : textEnd) + font.getHeight();
   }

   /**
    * Stores the measured view size; the returned Graphics is always null.
    */
   private static Graphics setViewSize(int width, int height) {
      viewWidth = width;
      viewHeight = height;
      return null;
   }

   public static void clearSelection() {
      selectedIndex = -1;
   }

   /**
    * Makes an image one icon in size, fills it black and draws icon frame 11 on it. The arrows are
    * built from this image.
    */
   private static Image createIconFrame() {
      int width = getIconWidth();
      int height = getIconHeight();
      Image image;
      Graphics graphics = (image = Image.createImage(width, height)).getGraphics();
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      drawIcon(graphics, 11, 0, 0);
      return image;
   }

   /**
    * Prepares a help page for states 16 to 20. It frees the old images, which also clears the
    * selection, resets scrolling, creates the animator and arrows, measures the page with a null
    * Graphics and stores its size and index. Any other state returns with selectedIndex left at
    * -1.
    */
   public static void setSelectedOption(int state) {
      setItemsEnabled(true);
      releaseImages();
      touchY = 0;
      scrollOffset = 0;
      if (buffer == null) {
         // Starts the arrow bob animation at 25600. Shifted right by 12 in drawHelpPage, that
         // gives an offset of 6.
         buffer = new Animator(25600);
         buffer.setValue(25600);
      }

      if (upArrow == null) {
         Image source = createIconFrame();
         // The arrow image is icon height wide and icon width tall. The up and down arrows differ
         // only in the transform passed to drawImageRegion, 4 here and 6 below, and black becomes
         // transparent afterwards.
         upArrow = Image.createImage(getIconHeight(), getIconWidth());
         ScreenController.drawImageRegion(upArrow.getGraphics(), source, 0, 0, 4);
         upArrow = ImageUtil.makeTransparent(upArrow, 0);
      }

      if (downArrow == null) {
         Image source = createIconFrame();
         downArrow = Image.createImage(getIconHeight(), getIconWidth());
         ScreenController.drawImageRegion(downArrow.getGraphics(), source, 0, 0, 6);
         downArrow = ImageUtil.makeTransparent(downArrow, 0);
      }

      // Content width is image 29's width less two line heights of font 0.
      int contentWidth = ResourceManager.getWidth(29) - (BitmapFont.get(0).getHeight() << 1);
      int bottom = GameUtils.percentOf(90, ScreenController.getScreenHeight());
      int available = bottom - (getButtonHeight() + getButtonHeight());
      int index;
      switch (state) {
         case 16: {
            int contentHeight = drawStatsColumn((Graphics) null, 0, 0, contentWidth);
            // Short pages are padded up to the visible height. For example, a screen 320 high and
            // buttons 40 high give 288 - 80 = 208, and a top offset of 120 leaves a minimum of 88.
            int minHeight = available - getPageTop();
            if (contentHeight < minHeight) {
               contentHeight = minHeight;
            }

            setViewSize(contentWidth, contentHeight);
            index = 0;
            break;
         }
         case 17: {
            int contentHeight = drawDifficultyBlock((Graphics) null, 0, 0, contentWidth);
            int minHeight = available - getPageTop();
            if (contentHeight < minHeight) {
               contentHeight = minHeight;
            }

            setViewSize(contentWidth, contentHeight);
            index = 1;
            break;
         }
         case 18: {
            int contentHeight = drawSoundBlock((Graphics) null, 0, 0, contentWidth);
            int minHeight = available - getPageTop();
            if (contentHeight < minHeight) {
               contentHeight = minHeight;
            }

            setViewSize(contentWidth, contentHeight);
            index = 2;
            break;
         }
         case 19: {
            int contentHeight = drawGraphicsBlock((Graphics) null, 0, 0, contentWidth);
            int minHeight = available - getPageTop();
            if (contentHeight < minHeight) {
               contentHeight = minHeight;
            }

            setViewSize(contentWidth, contentHeight);
            index = 3;
            break;
         }
         case 20: {
            int contentHeight = drawBonusBlock((Graphics) null, 0, contentWidth);
            int minHeight = available - getPageTop();
            if (contentHeight < minHeight) {
               contentHeight = minHeight;
            }

            setViewSize(contentWidth, contentHeight);
            index = 4;
            break;
         }
         default:
            return;
      }

      selectedIndex = index;
   }

   /**
    * Centers the text horizontally and vertically inside the hub bar.
    */
   private static void drawCenteredText(Graphics graphics, String text) {
      BitmapFont font = BitmapFont.get(0);
      int offset = getHubBarHeight() - font.getHeight() >> 1;
      font.drawString(graphics, text, font.centeredX(text), offset);
   }

   private static void drawWrappedLines(Graphics graphics, String text, int startY) {
      BitmapFont font = BitmapFont.get(2);
      Vector lines = new Vector();
      GameUtils.wrapText(lines, font, text, GameUtils.percentOf(98, ScreenController.getScreenWidth()));
      if (lines.size() > 0) {
         // Text wraps to 98 percent of the screen width and starts half its total height below
         // startY. When wrapping gives no lines, nothing is drawn.
         GameUtils.drawLines(graphics, lines, font, startY + (lines.size() * font.getHeight() >> 1));
      }
   }

   private static int getPageTop() {
      return getTopOffset();
   }

   /**
    * Draws the hub bar, and then, if a page is prepared, its heading, intro text, clipped content,
    * shifted by scrollOffset, and the scroll arrows. List 1 is painted in every case.
    */
   public static void drawHelpPage(Graphics g) {
      ScreenController.drawImageId(g, 36, 0, 0, 0);
      if (selectedIndex != -1) {
         int textY = getTopOffset() + GameUtils.percentOf(3, ScreenController.getScreenHeight());
         switch (getState()) {
         case 16:
            drawCenteredText(g, ResourceManager.getString(73));
            drawWrappedLines(g, ResourceManager.getString(75), textY);
            break;
         case 17:
            drawCenteredText(g, ResourceManager.getString(73));
            drawWrappedLines(g, ResourceManager.getString(76), textY);
            break;
         case 18:
            drawCenteredText(g, ResourceManager.getString(73));
            drawWrappedLines(g, ResourceManager.getString(77), textY);
            break;
         case 19:
            drawCenteredText(g, ResourceManager.getString(73));
            drawWrappedLines(g, ResourceManager.getString(78), textY);
            break;
         case 20:
            drawCenteredText(g, ResourceManager.getString(150));
            drawWrappedLines(g, "", textY);
         // Case 20 falls into the empty default, which has no effect.
         default:
         }

         int contentY = textY + BitmapFont.get(2).getHeight();
         int width = viewWidth;
         int height = viewHeight;
         int arrowOffset;
         // The content starts half a line below the intro line; listTop stores this for
         // handleScroll.
         listTop = arrowOffset = contentY + (BitmapFont.get(2).getHeight() >> 1);
         int left = ScreenController.getScreenWidth() - width >> 1;
         int bottom = GameUtils.percentOf(90, ScreenController.getScreenHeight()) - GameUtils.percentOf(15, getButtonHeight());
         int visibleHeight = bottom - listTop;
         ScreenController.pushClip(g);
         // The clip is one pixel inside the view on every side.
         g.setClip(left + 1, listTop + 1, width - 2, visibleHeight - 2);
         switch (getState()) {
         case 16:
            drawStatsColumn(g, left, listTop + scrollOffset, width);
            break;
         case 17:
            drawDifficultyBlock(g, left, listTop + scrollOffset, width);
            break;
         case 18:
            drawSoundBlock(g, left, listTop + scrollOffset, width);
            break;
         case 19:
            drawGraphicsBlock(g, left, listTop + scrollOffset, width);
            break;
         case 20:
            drawBonusBlock(g, listTop + scrollOffset, width);
         default:
         }

         ScreenController.popClip(g);
         if (buffer != null) {
            arrowOffset = buffer.value >> 10 >> 2;
         }

         // Content is above the view when scrollOffset is negative, and below it when its bottom
         // passes the view bottom.
         boolean moreAbove = scrollOffset < 0;
         boolean moreBelow = listTop + scrollOffset + height > bottom;
         if (moreAbove && !moreBelow) {
            upArrowVisible = true;
            downArrowVisible = false;
         }

         if (moreBelow && !moreAbove) {
            upArrowVisible = false;
            downArrowVisible = true;
         }

         // When content is on both sides, both arrows stop bobbing at the moment the offset
         // reaches 0, and the lock stays until one side is no longer scrollable. Until then, the
         // arrow that was already bobbing keeps going.
         if (moreAbove && moreBelow && arrowOffset == 0) {
            downArrowVisible = false;
            upArrowVisible = false;
            scrollLocked = true;
         }

         if ((!moreAbove || !moreBelow) && arrowOffset == 0) {
            scrollLocked = false;
         }

         if (scrollLocked) {
            arrowOffset = 0;
         }

         int upOffset = 0;
         int downOffset = 0;
         if (moreAbove) {
            if (upArrowVisible) {
               upOffset = arrowOffset;
            }

            // Each arrow is drawn only when content lies on its side: the up arrow at the top
            // offset and the down arrow at the view bottom, both at x 1.
            ScreenController.drawImageSafe(g, upArrow, 1, upOffset + getTopOffset(), 0);
         }

         if (moreBelow) {
            if (downArrowVisible) {
               downOffset = arrowOffset;
            }

            ScreenController.drawImageSafe(g, downArrow, 1, downOffset + bottom, 0);
         }
      }

      MenuNavigator.paintItems(g, getItemList(1), -1, -1, -1, -1, -1, 0, 0);
   }

   /**
    * Updates the arrow animator, then applies drag and key scrolling to the prepared page. Bitmask
    * 16 passes input to list 1. Bitmask 2 moves content up by two lines, and bitmask 1 moves it
    * down by two lines, stopping at 0.
    */
   public static void handleScroll() {
      if (selectedIndex != -1) {
         if (buffer != null) {
            buffer.update();
         }

         int contentHeight = viewHeight;
         BitmapFont font = BitmapFont.get(2);
         int bottom = GameUtils.percentOf(90, ScreenController.getScreenHeight())
                    - GameUtils.percentOf(20, getButtonHeight());
         // A press or release sets the drag reference point; because of the short-circuit, only
         // one of the two flags is consumed per call.
         if (InputEvents.consumeReleaseFlag() || InputEvents.consumePressFlag()) {
            touchY = InputEvents.getEventY();
         }

         // Only drags (event type 2) that start above 90 percent of the height scroll. A negative
         // delta moves content down toward 0. A positive delta moves it up, but only while content
         // extends below the bottom.
         if (touchY < GameUtils.percentOf(90, ScreenController.getScreenHeight()) && InputEvents.consumeEventType() == 2) {
            int delta = touchY - InputEvents.getEventY();
            if (delta < 0) {
               if (scrollOffset < 0) {
                  scrollOffset = scrollOffset + Math.abs(delta) > 0
                          ? 0 : scrollOffset + Math.abs(delta);
               } else {
                  scrollOffset = 0;
               }
            } else if (listTop + scrollOffset + contentHeight > bottom) {
               // The lowest offset is bottom - contentHeight - listTop. For example, bottom 280,
               // listTop 100 and content 300 high give -120.
               scrollOffset = scrollOffset - delta < bottom - contentHeight - listTop
                              ? bottom - contentHeight - listTop
                              : scrollOffset - delta;
            }

            touchY = InputEvents.getEventY();
         }

         int key = ScreenController.getCurrentKey();
         if (ScreenController.keyToBitmask(key) == 16) {
            MenuNavigator.handleInput(getItemList(1));
            ScreenController.resetKeys();
         }

         if (ScreenController.keyToBitmask(key) == 2) {
            if (listTop + scrollOffset + contentHeight > bottom) {
               scrollOffset = scrollOffset - (font.getHeight() << 1) < bottom - contentHeight - listTop
                              ? bottom - contentHeight - listTop
                              : scrollOffset - (font.getHeight() << 1);
            }
            ScreenController.resetKeys();
         }

         if (ScreenController.keyToBitmask(key) == 1) {
            if (scrollOffset < 0) {
               scrollOffset += font.getHeight() << 1;
            }

            if (scrollOffset > 0) {
               scrollOffset = 0;
            }

            ScreenController.resetKeys();
         }
      }

   }

   /**
    * A separator, then three stat rows, each moving y down by the height that drawStatRow returns.
    */
   public static void drawSummaryRows(Graphics g) {
      int y = getTopOffset() + GameUtils.percentOf(15, ResourceManager.getHeight(29));
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);

      for (int row = 0; row < 3; ++row) {
         y += drawStatRow(g, row, y);
      }

   }

   /**
    * The rank image is placed one image width from the left edge, with its count drawn beside it.
    * The swap makes rowHeight the larger of the image and digit heights, so the smaller one is
    * centered in it. For example, an image 30 high and digits 20 high give an offset of 5. It
    * returns the row height plus the separator below.
    */
   public static int drawStatRow(Graphics g, int row, int y) {
      int imageId = PointerRecorder.rankImages[row];
      String label = "" + PointerRecorder.rankCounts[row];
      int x = ResourceManager.getWidth(imageId);
      ScreenController.drawImageId(g, imageId, x, y, 0);
      int rowHeight = ResourceManager.getHeight(imageId);
      int digitHeight = BitmapFont.getDigitHeight();
      if (rowHeight < digitHeight) {
         int swap = rowHeight;
         rowHeight = digitHeight;
         digitHeight = swap;
      }

      BitmapFont.drawNumber(g, label, x + BitmapFont.getCenteredNumberX(label), y + (rowHeight - digitHeight >> 1));
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y + rowHeight, 0);
      ResourceManager.getHeight(32);
      return rowHeight + ResourceManager.getHeight(32);
   }

   /**
    * Acts only on confirmed presses of a real widget: state 23 selects language number value and
    * sets a countdown of 1, and state 26 selects level number value. Other states ignore the
    * press.
    */
   public final void handle(Widget widget, int column, int row, int value, boolean confirmed) {
      if (widget != null && confirmed) {
         switch (getState()) {
         case 23:
            selectLanguage(value);
            setCountdown(1);
            return;
         case 26:
            onOptionSelected(value);
         default:
         }
      }
   }

   public static void drawBuyLives(Graphics g) {
      BitmapFont font = BitmapFont.get(0);
      int y = getTopOffset() + GameUtils.percentOf(15, ResourceManager.getHeight(29));
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      Vector lines = new Vector();
      GameUtils.wrapText(lines, font, ResourceManager.getString(103),
                         GameUtils.percentOf(80, ScreenController.getScreenWidth()));
      GameUtils.drawLines(g, lines, font, y);
      y += font.getHeight();
      ScreenController.drawImageId(g, 32, ResourceManager.centerX(32), y, 0);
      y += ResourceManager.getHeight(32);
      DrawableRow row = new DrawableRow();
      Drawable[] parts = new Drawable[4];
      // The price covers the missing lives at 5 coins each. For example, 1 life gives "x3 = " and
      // 15.
      int missing = 4 - JewelGame.getValue(3);
      String equation = "x" + missing + " = ";
      parts[0] = new ImageSprite(35, 4, 14, 1);
      parts[1] = new TextItem(equation, 1);
      parts[2] = new ImageSprite(35, 1, 14, 1);
      parts[3] = new TextItem("" + 5 * missing, 1);

      for (int i = 0; i < parts.length; ++i) {
         row.addItem(parts[i]);
      }

      row.paint(g, row.getStartX(), y);
      DrawableRow.clear(parts);
   }

   public static void drawLanguagePrompt(Graphics g) {
      BitmapFont font = BitmapFont.get(0);
      // Uses the same y formula as the language buttons in rebuildLayout, so the prompt sits two
      // font lines above the first button.
      int y = getPanelTop() + (getPanelHeight() - ResourceManager.langCount() * getButtonHeight() >> 1);

      for (int i = 0; i < ResourceManager.langCount(); ++i) {
         getButtonHeight();
      }

      int promptY = y - (font.getHeight() << 1);
      String prompt = "SELECT LANGUAGE";
      font.drawString(g, prompt, font.centeredX(prompt), promptY);
   }

   /**
    * Draws optional cap 53 above a column of tile 54, repeated until y passes bottom, then the
    * closing cap as a region with transform 1. The do-while always draws at least one tile. For
    * example, y 0, tiles 10 high and bottom 25 give tiles at 0, 10 and 20.
    */
   public static void drawHighlightRows(Graphics g, int y, int bottom, boolean centered, boolean withCaps) {
      if (withCaps) {
         ScreenController.drawImageId(g, 53, centered ? ResourceManager.centerX(53) : 0, y, 0);
         y += ResourceManager.getHeight(53);
      }

      do {
         ScreenController.drawImageId(g, 54, centered ? ResourceManager.centerX(54) : 0, y, 0);
      } while ((y += ResourceManager.getHeight(54)) <= bottom);

      if (withCaps) {
         ScreenController.drawImageIdRegion(g, 53, centered ? ResourceManager.centerX(53) : 0, y, 1);
      }

   }
}
