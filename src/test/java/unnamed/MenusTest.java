package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens reachable without playing a round, driven through the canvas.
 */
public class MenusTest {

    @Before
    public void atMainMenu() throws Exception {
        Game.boot();
        // A test may leave the game on another screen; each one starts from the main menu, state
        // 9.
        if (GameManager.getState() != 9) {
            Game.toMenu();
        }
        // Coins are reset to 75 each time, so the shop sums don't depend on test order.
        JewelGame.setValue(2, 75, false);
    }

    @Test
    public void helpPagesGoForwardAndBack() throws Exception {
        Game.press(4);
        Game.waitState(16);
        // The first page's height counts its intro: a longer intro makes the page taller.
        String[] strings = (String[]) Game.field(ResourceManager.class, "strings").get(null);
        String intro = strings[80];
        int height = page("drawStatsColumn", null);
        strings[80] = intro + " " + intro + " " + intro + " " + intro;
        try {
            assertTrue(page("drawStatsColumn", null) > height);
        } finally {
            // Restored so later tests in this JVM see the loaded text.
            strings[80] = intro;
        }
        // The second page centres its images in a column that starts at x 100.
        Image drawn = Image.createImage(300, 300);
        page("drawDifficultyBlock", drawn.getGraphics());
        int[] pixel = new int[1];
        int[] image = new int[1];
        // x 150 is the middle of the column that starts at x 100 and is 100 wide.
        drawn.getRGB(pixel, 0, 1, 150, BitmapFont.get(2).maxAdvance + 1, 1, 1);
        ResourceManager.getImage(60).getRGB(image, 0, 1, 1, 1, 1, 1);
        assertEquals(image[0], pixel[0]);
        // Each page from 17 to 20 is opened by the action ten above its state, 27 to 30.
        for (int page = 17; page <= 20; page++) {
            Game.press(page + 10);
            Game.waitState(page);
        }
        Game.press(14);
        Game.waitState(9);
    }

    @Test
    public void statisticsShowTheRanksAndGoBack() throws Exception {
        Game.press(6);
        Game.waitState(21);
        Game.press(14);
        Game.waitState(9);
    }

    @Test
    public void bonusPopupOpensAndCloses() throws Exception {
        Game.press(32);
        // Gives the popup time to fade and slide in; the later 1200 ms covers the hide and the
        // five-tick delay.
        Thread.sleep(800);
        assertTrue(PopupScreen.isOpen());
        Game.press(15);
        Thread.sleep(1200);
        assertFalse(PopupScreen.isOpen());
        assertEquals(9, GameManager.getState());
    }

    @Test
    public void coinOffersOpenAndGoBack() throws Exception {
        GameManager.startSequence(null, 2);
        Game.waitState(25);
        Game.find(35);
        Game.press(14);
        Game.waitState(9);
    }

    @Test
    public void levelSelectHoldsCoinsAndALifeAndBackDropsThem() throws Exception {
        Game.press(0);
        Game.waitState(26);
        // Entering level select holds 10 coins and one life.
        assertEquals(10, JewelGame.boostAmount());
        assertEquals(1, JewelGame.getBoostExtra());
        assertTrue(JewelGame.unlocks[0]);
        assertFalse(JewelGame.unlocks[1]);
        // Only level 1 can be picked.
        int open = 0;
        java.util.Vector items = MenuScreen.getItemList(1);
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            // Level buttons have action -1; counting the visible ones gives the levels that can be
            // picked.
            open += w.actionId == -1 && w.visible ? 1 : 0;
        }
        assertEquals(1, open);
        Game.press(23);
        Game.waitState(9);
        assertEquals(0, JewelGame.boostAmount());
        assertEquals(0, JewelGame.getBoostExtra());
    }

    @Test
    public void keysMoveAndPressInTheMenus() throws Exception {
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState(26);
        // The second button holds a life and no coins.
        assertEquals(0, JewelGame.boostAmount());
        assertEquals(1, JewelGame.getBoostExtra());
        Game.press(23);
        Game.waitState(9);
    }

    @Test
    public void shopBuysRefundsAndRunsShortOfCoins() throws Exception {
        PointerRecorder.setExperienceGoal(7);
        Game.toShop(0);
        // The first category (15 coins) is open from the start; its buy button sits above it.
        Game.tap(58, 100);
        // 75 - 15 = 60.
        assertEquals(60, Game.coins());
        assertTrue(JewelGame.hasItem(0));
        // The filled slot's remove button refunds it.
        Game.tap(58, 62);
        // The 15 comes back: 60 + 15 = 75.
        assertEquals(75, Game.coins());
        // Progress 7 opens category 2, the power-up item (frame 0), for 20 coins.
        Game.tap(132, 100);
        // 75 - 20 = 55.
        assertEquals(55, Game.coins());
        assertTrue(JewelGame.hasItem(2));
        Game.tap(58, 62);
        assertEquals(75, Game.coins());
        PointerRecorder.setExperienceGoal(3);
        // The held 10 coins can't be spent: 24 - 15 leaves less than the hold.
        JewelGame.setValue(2, 24, false);
        Game.tap(58, 100);
        // The refused purchase leads to state 12 and leaves the coins alone.
        Game.waitState(12);
        assertEquals(24, Game.coins());
    }

    @Test
    public void shopShowsHintsScrollsAndOpensCategoriesByProgress() throws Exception {
        PointerRecorder.setExperienceGoal(3);
        Game.toShop(0);
        assertEquals(1, openCategories());
        // The small button above an item explains it.
        Game.tap(62, 95);
        Thread.sleep(800);
        assertTrue(PopupScreen.isOpen());
        Game.press(15);
        Thread.sleep(1200);
        Game.press(21);
        // Action 21 moves the item row one step, and action 20 moves it back to 0.
        assertEquals(1, Game.field(JewelGame.class, "scrollOffset").getInt(null));
        Game.press(20);
        assertEquals(0, Game.field(JewelGame.class, "scrollOffset").getInt(null));
        Game.press(23);
        Game.waitState(9);
        // Progress 7 reaches the goals 1, 5 and 7 of the first three categories.
        PointerRecorder.setExperienceGoal(7);
        Game.toShop(0);
        assertEquals(3, openCategories());
        Game.press(23);
        Game.waitState(9);
        // Restored so later tests open only the first category.
        PointerRecorder.setExperienceGoal(3);
    }

    /** Draws (or with no graphics measures) a help page's block in the column x 100, width 100. */
    private static int page(String block, Graphics g) throws Exception {
        Method draw = MenuScreen.class.getDeclaredMethod(block, Graphics.class, int.class, int.class, int.class);
        draw.setAccessible(true);
        return ((Integer) draw.invoke(null, g, 100, 0, 100)).intValue();
    }

    /** The shop's item row: the items that can be bought are shown. */
    private static int openCategories() throws Exception {
        int open = 0;
        java.util.Vector items = MenuScreen.getItemList(1);
        for (int i = 0; i < items.size(); i++) {
            Widget w = (Widget) items.elementAt(i);
            // Counts the visible items with action -1 on the row at y 100.
            open += Game.bounds(w)[1] == 100 && w.actionId == -1 && w.visible ? 1 : 0;
        }
        return open;
    }
}
