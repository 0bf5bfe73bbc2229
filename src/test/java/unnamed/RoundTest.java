/*
 * Plays the round itself (state 5): shots joining the grid, groups popping, hanging cells falling,
 * side bounces, the special pieces, aiming by key and pointer, pause menu actions, and the ways a
 * round ends. Each test reuses the running round when there is one, rewrites the grid in place
 * with board, fires with shoot, and reads the result through count and PointerRecorder's score and
 * clock. board and shoot are also used by ProgressTest to win a round. Scores assume plain
 * scoring, 10 per popped cell, which inRound restores before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The round of state 5, entered from the shop's play button and played with keys and pointer.
 */
public class RoundTest {

    /**
     * Starts a round only when none is running, because entering one through the menus and shop
     * takes seconds.
     */
    @Before
    public void inRound() throws Exception {
        Game.boot();
        Game.settle();
        if (GameManager.getState() != 5 || PointerRecorder.cells == null) {
            if (GameManager.getState() != 9) {
                Game.toMenu();
            }
            // 75 coins and 4 lives so Play can pay its hold and life.
            JewelGame.setValue(2, 75, false);
            JewelGame.setValue(3, 4, false);
            Game.play(0);
        }
        // Angle 0 fires straight up; 60 seconds keeps the clock from ending the round mid-test.
        PointerRecorder.angle = 0;
        PointerRecorder.timeLeft = 60000;
        Game.plainScoring();
    }

    /** Lays out the board from the top; every other cell is emptied. */
    static void board(String[] rows) {
        // Rows are indexed first: cells[row][col]. Each given string needs one digit per column,
        // or charAt throws.
        GameObject[][] cells = PointerRecorder.cells;
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                // Rows past the given strings become 0, empty.
                cells[r][c].type = (byte) (r < rows.length ? rows[r].charAt(c) - '0' : 0);
            }
        }
    }

    /** Fires the piece straight up with the fire key and waits until it has landed and settled. */
    static void shoot(int piece) throws Exception {
        // Sets the piece the cannon holds, so the test chooses what is fired.
        PointerRecorder.current = (byte) piece;
        Game.key(Game.FIRE);
        long end = System.currentTimeMillis() + 5000;
        // The shot is done when it has landed (shot null) and nothing is still falling; after 5 s
        // the wait gives up and the assertions that follow fail instead.
        while ((PointerRecorder.shot != null || PointerRecorder.falling != null && !PointerRecorder.falling.isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Extra time for the pop and score to be applied after landing.
        Thread.sleep(300);
    }

    static int count(int row) {
        int n = 0;
        for (int c = 0; c < PointerRecorder.cells[row].length; c++) {
            n += PointerRecorder.cells[row][c].type != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void everyLevelLoads() {
        // Checks every level file rather than only the one being played.
        for (int i = 0; i < LevelData.levelIds.length; i++) {
            Vector level = LevelLoader.loadLevel(LevelLoader.levelPath(LevelData.levelIds[i]));
            assertNotNull("level " + LevelData.levelIds[i], level);
            // A loaded level holds the column count, the row count and the CSV grid text, in that
            // order.
            int cols = ((Integer) level.elementAt(0)).intValue();
            int rows = ((Integer) level.elementAt(1)).intValue();
            assertEquals(10, cols);
            assertTrue(rows >= 3 && rows <= 8);
            // The parsed grid is indexed by column first, unlike PointerRecorder.cells.
            byte[][] grid = LevelLoader.parseCsv((String) level.elementAt(2), cols, rows);
            for (int c = 0; c < cols; c++) {
                // The top row is full, since every other cell must hang from it.
                assertTrue("top row full", grid[c][0] >= 2 && grid[c][0] <= 6);
                for (int r = 0; r < rows; r++) {
                    // Level cells are empty or one of the colours 2 to 6.
                    assertTrue(grid[c][r] == 0 || grid[c][r] >= 2 && grid[c][r] <= 6);
                }
            }
        }
    }

    @Test
    public void aShotJoinsTheGridAndPopsItsGroup() throws Exception {
        // The shot lands under the row of 2s, making a group of 11: 11 × 10 = 110. The 3s stay,
        // being held by the top.
        board(new String[] {"3333333333", "2222222222"});
        PointerRecorder.score = 0;
        shoot(2);
        assertEquals(10, count(0));
        assertEquals(0, count(1));
        assertEquals(0, count(2));
        assertEquals(110, PointerRecorder.score);
    }

    @Test
    public void aShotWithoutAGroupStays() throws Exception {
        // With no 2 to join, the shot simply sticks in row 1.
        board(new String[] {"3333333333"});
        shoot(2);
        assertEquals(10, count(0));
        assertEquals(1, count(1));
    }

    @Test
    public void keysAndPointerAimAndThePointerShoots() throws Exception {
        board(new String[] {"3333333333"});
        // Holding left for 300 ms turns the aim left of straight up.
        ScreenController.canvas.keyPressed(Game.LEFT);
        Thread.sleep(300);
        ScreenController.canvas.keyReleased(Game.LEFT);
        assertTrue(PointerRecorder.angle < 0);
        // Pressing on the right of the screen aims toward the point at once; releasing fires.
        ScreenController.canvas.pointerPressed(170, 120);
        Thread.sleep(200);
        assertTrue(PointerRecorder.angle > 30);
        PointerRecorder.current = 2;
        ScreenController.canvas.pointerReleased(170, 120);
        Thread.sleep(1500);
        assertEquals(1, count(1));
    }

    @Test
    public void theShotBouncesOffTheSides() throws Exception {
        board(new String[] {"3000000000"});
        // A steep angle to the right, so the shot reaches the right side and comes back.
        PointerRecorder.angle = 70;
        PointerRecorder.current = 2;
        Game.key(Game.FIRE);
        int maxX = 0;
        boolean turned = false;
        int lastX = -1;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            GameObject shot = PointerRecorder.shot;
            if (shot == null) {
                if (lastX >= 0) {
                    // The shot has been seen and is gone: it has landed.
                    break;
                }
            } else {
                // Any step to the left after moving right is the bounce.
                turned |= shot.x < lastX;
                lastX = shot.x;
                maxX = Math.max(maxX, shot.x);
            }
            Thread.sleep(2);
        }
        assertTrue(turned);
        // The shot never leaves the screen on the right.
        assertTrue(maxX + GameObject.getWidth() <= ScreenController.getScreenWidth());
    }

    @Test
    public void cellsNoLongerHeldFall() throws Exception {
        // Popping the four 2s leaves the 4 below them hanging from nothing.
        board(new String[] {"5000220000", "0002000000"});
        PointerRecorder.cells[2][3].type = 4;
        shoot(2);
        assertEquals(1, count(0));
        assertEquals(0, count(1) + count(2));
        assertEquals(40 + 20, PointerRecorder.score);
    }

    @Test
    public void specialPiecesDoTheirDeeds() throws Exception {
        // Clock: ten more seconds.
        board(new String[] {"5555555555"});
        // Start at 30 s so the added ten seconds show above 35 s even after some ticking.
        PointerRecorder.timeLeft = 30000;
        shoot(10);
        assertTrue(PointerRecorder.timeLeft > 35000);
        // Bonus: 100 points beside its own 10.
        board(new String[] {"5555555555"});
        PointerRecorder.score = 0;
        shoot(11);
        assertEquals(110, PointerRecorder.score);
        // Multiplier: scores count double from then on.
        board(new String[] {"5555555555"});
        PointerRecorder.multiplier = 1;
        shoot(9);
        assertEquals(2, PointerRecorder.multiplier);
        PointerRecorder.multiplier = 1;
        // Lightning: the row it lands in goes.
        board(new String[] {"5555555555", "5555555555", "3300000033"});
        // Row 2 goes entirely; rows 0 and 1 keep all 20 cells.
        shoot(8);
        assertEquals(0, count(2));
        assertEquals(20, count(0) + count(1));
        // Colour joker: takes the colour of its neighbour and matches as it.
        board(new String[] {"5555555555", "0000330000"});
        shoot(7);
        assertEquals(0, count(1) + count(2));
        // Bomb: its neighbours and theirs go too.
        board(new String[] {"5555555555", "3333333333"});
        shoot(17);
        // Less than 8 left in row 1 means at least three cells went with the bomb.
        assertTrue(count(0) < 10 && count(1) < 8);
        // A power-up (12: colour 2) clears every cell of its colour when it pops.
        board(new String[] {"5555555555", "2000002220"});
        // Row 1 holds four 2s around this power-up; landing the shot pops the group, and the
        // power-up then takes the separate 2 at column 0 too.
        PointerRecorder.cells[1][5].type = 12;
        shoot(2);
        assertEquals(0, count(1) + count(2));
        // A falling key pays 300.
        board(new String[] {"5000220000", "0002000000"});
        PointerRecorder.cells[2][3].type = 18;
        PointerRecorder.score = 0;
        // The power-up test may have left scoring changed, so it is reset before the score is
        // checked.
        Game.plainScoring();
        shoot(2);
        assertEquals(40 + 300, PointerRecorder.score);
    }

    @Test
    public void pauseResumeRestartAndQuit() throws Exception {
        board(new String[] {"5555555555", "3333333333"});
        GameObject[][] before = PointerRecorder.cells;
        // The spot 14 pixels in from the bottom-right corner opens the pause menu (state 6).
        Game.tap(ScreenController.getScreenWidth() - 14, ScreenController.getScreenHeight() - 14);
        Game.waitState(6);
        // Action 8 resumes: the same cells array shows the round went on.
        Game.press(8);
        Game.waitState(5);
        assertSame(before, PointerRecorder.cells);
        PointerRecorder.score = 50;
        Game.key(Game.SOFT2);
        Game.waitState(6);
        // Action 9 restarts: a new cells array and a score back to 0.
        Game.press(9);
        Game.waitState(5);
        assertNotSame(before, PointerRecorder.cells);
        assertEquals(0, PointerRecorder.score);
        Game.key(Game.SOFT2);
        Game.waitState(6);
        // Action 11 quits to the main menu.
        Game.press(11);
        Game.waitState(9);
    }

    @Test
    public void theRoundIsLostWhenTheClockRunsOut() throws Exception {
        board(new String[] {"5555555555"});
        // A clock at zero ends the round as lost (state 13).
        PointerRecorder.timeLeft = 0;
        Game.waitState(13);
    }

    @Test
    public void theRoundIsLostWhenTheCellsReachTheCannon() throws Exception {
        board(new String[] {"5555555555"});
        // A cell in every row of column 0 reaches the cannon's row.
        for (int r = 1; r < PointerRecorder.cells.length; r++) {
            PointerRecorder.cells[r][0].type = 5;
        }
        Game.waitState(13);
    }

    @Test
    public void theRoundIsWonWhenNoColourIsLeft() throws Exception {
        board(new String[] {"0000220000"});
        // Clears the best score for the level being played.
        JewelGame.levelRewards[JewelGame.getLevelIndex()] = 0;
        PointerRecorder.score = 0;
        shoot(2);
        // Three 2s pop for 30, and with no colour left the round is won (state 10).
        assertEquals(30, PointerRecorder.getLastScore());
        Game.waitState(10);
    }
}
