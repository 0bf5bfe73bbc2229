/*
 * Drives one booted game through whole rounds and the main-menu side screens, then checks coins,
 * lives, best scores, unlocks, experience, the lives timer and save/load through JewelGame and
 * PointerRecorder. Every test starts from the main menu with the profile that newProfileAtMainMenu
 * writes, so values left by an earlier test in the same JVM don't leak into the next one. Rounds
 * are entered with Game.play and ended either by win, which borrows RoundTest's board and shoot
 * helpers, or by zeroing the clock. The numbers asserted are traced from these fixed starting
 * values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * What a played round holds, earns, shows and saves, and the lives between rounds.
 */
public class ProgressTest {

    /**
     * Runs before every test because the MIDlet stays alive for the whole class; without it the
     * coins, lives and rewards from one test would shift the expected numbers of the next.
     */
    @Before
    public void newProfileAtMainMenu() throws Exception {
        // Boots only on the first call; later calls return at once.
        Game.boot();
        // A test may end mid-transition, so the loop gets time to reach its resting state before
        // it is read.
        Game.settle();
        if (GameManager.getState() != 9) {
            Game.toMenu();
        }
        // Slot 2 is the coin count and slot 3 the lives (see Game.coins and Game.lives): 75 coins
        // and a full 4 lives.
        JewelGame.setValue(1, 0, false);
        JewelGame.setValue(2, 75, false);
        JewelGame.setValue(3, 4, false);
        // No best score on level 1 and level 2 locked, so a win must be what sets both.
        JewelGame.levelRewards[0] = 0;
        JewelGame.unlocks[1] = false;
        PointerRecorder.values[0] = 0;
        PointerRecorder.values[1] = 1;
        PointerRecorder.setExperienceGoal(3);
    }

    /** Clears the board with one shot that pops three cells. */
    static void win(int scoreBefore) throws Exception {
        // Three 2s in all once the shot lands, scoring 3 × 10 = 30 on top of scoreBefore.
        RoundTest.board(new String[] {"0000220000"});
        PointerRecorder.score = scoreBefore;
        RoundTest.shoot(2);
    }

    @Test
    public void aWonRoundTakesTheHoldPaysUnlocksAndShowsItsScreens() throws Exception {
        // Play with the first button: 10 coins held and one life spent, so 75 becomes 65 and 4
        // becomes 3.
        Game.play(0);
        assertEquals(65, Game.coins());
        assertEquals(3, Game.lives());
        // The hold is taken out of the coins, so nothing is left pending.
        assertEquals(0, JewelGame.boostAmount());
        win(0);
        Game.waitState(10);
        // The win scores 30 from an empty start, which is also the level's new best and falls in
        // rank 1 (1 to 499).
        assertEquals(30, PointerRecorder.getLastScore());
        assertEquals(30, JewelGame.levelRewards[0]);
        assertEquals(1, PointerRecorder.classify(JewelGame.levelRewards[0]));
        assertEquals(1, PointerRecorder.rankCounts[0]);
        assertTrue(JewelGame.unlocks[1]);
        assertEquals(2, JewelGame.getLevelId());
        assertEquals(65 + LevelRewards.gemRewards[0], Game.coins());
        assertEquals(LevelRewards.bonusRewards[0], PointerRecorder.values[0]);
        Game.press(12);
        Game.waitState(22);
        Game.key(Game.FIRE);
        Game.waitState(13);
        assertEquals(30, PointerRecorder.getTotalScore());
        // The result screen selects its play button.
        int selected = Game.field(MenuNavigator.class, "selected").getInt(null);
        assertEquals(0, ((Widget) MenuScreen.getItemList(1).elementAt(selected)).actionId);
    }

    @Test
    public void aLostRoundKeepsTheSpentLifeAndPaysNothing() throws Exception {
        Game.play(0);
        // Zeroing the clock ends the round as a loss with whatever score is set.
        PointerRecorder.score = 200;
        PointerRecorder.timeLeft = 0;
        Game.waitState(13);
        assertEquals(200, PointerRecorder.getLastScore());
        // The hold and the life stay spent: no refund and no reward.
        assertEquals(65, Game.coins());
        assertEquals(3, Game.lives());
        assertEquals(0, JewelGame.levelRewards[0]);
        assertFalse(JewelGame.unlocks[1]);
        assertEquals(0, PointerRecorder.values[0]);
    }

    @Test
    public void aRestartedRoundTakesNoSecondHold() throws Exception {
        Game.play(0);
        // The second soft key pauses (state 6); action 9 restarts the round.
        Game.key(Game.SOFT2);
        Game.waitState(6);
        Game.press(9);
        Game.waitState(5);
        // Still 65 and 3, so the restart took no second hold or life.
        assertEquals(65, Game.coins());
        assertEquals(3, Game.lives());
    }

    @Test
    public void progressReachingTheStepShowsLevelUp() throws Exception {
        // Progress 2 plus the win reaches the goal of 3, which raises the level and moves the goal
        // to 5.
        PointerRecorder.values[0] = 2;
        Game.play(0);
        win(0);
        Game.waitState(10);
        Game.press(12);
        Game.waitState(22);
        Game.press(12);
        Game.waitState(15);
        assertEquals(2, PointerRecorder.getPlayerLevel());
        assertEquals(5, PointerRecorder.getExperienceGoal());
        Game.press(12);
        Game.waitState(13);
    }

    @Test
    public void theSecondButtonPaysCoinsAndPlayPaysBonus() throws Exception {
        // A best of 5000 means the 430 scored here can't become a new best.
        JewelGame.levelRewards[0] = 5000;
        Game.play(1);
        // The second button holds no coins, so all 75 stay.
        assertEquals(75, Game.coins());
        win(400);
        Game.waitState(22);
        assertEquals(1, PointerRecorder.getVariant());
        // 400 + 30 = 430; 430 / 100 = 4 whole hundreds, times the rate in slot 5.
        assertEquals(430 / 100 * JewelGame.getValue(5), PointerRecorder.getCoinsWon());
        assertEquals(75 + LevelRewards.gemRewards[0] + PointerRecorder.getCoinsWon(), Game.coins());
        Game.toMenu();
        Game.play(0);
        win(400);
        Game.waitState(22);
        assertEquals(2, PointerRecorder.getVariant());
        // Integer division first: 430 / 200 = 2, then scaled by slot 4 as a percentage added to
        // 100.
        assertEquals(430 / 200 * (100 + JewelGame.getValue(4)) / 100, PointerRecorder.getBonusWon());
    }

    @Test
    public void ranksFollowTheBestScore() {
        // Rank 0 for no score, 1 below 500, 2 below 1000, 3 from 1000 up.
        assertEquals(0, PointerRecorder.classify(0));
        assertEquals(1, PointerRecorder.classify(1));
        assertEquals(1, PointerRecorder.classify(499));
        assertEquals(2, PointerRecorder.classify(500));
        assertEquals(2, PointerRecorder.classify(999));
        assertEquals(3, PointerRecorder.classify(1000));
    }

    @Test
    public void missingLivesAreBoughtForCoinsAndFullLivesSaySo() throws Exception {
        // Two lives missing; the refill screen (24) and its action 3 fill them for 10 coins, 75 to
        // 65.
        JewelGame.setValue(3, 2, false);
        Game.press(33);
        Game.waitState(24);
        Game.press(3);
        Game.waitState(9);
        assertEquals(4, Game.lives());
        assertEquals(65, Game.coins());
        // With lives full the same button only opens a popup, closed by action 15.
        Game.press(33);
        Thread.sleep(800);
        assertTrue(PopupScreen.isOpen());
        Game.press(15);
        Thread.sleep(1200);
    }

    @Test
    public void withNoLivesPlayOffersTheRefill() throws Exception {
        // With no lives Play leads to state 11 instead of level select; action 16 refills there
        // for 20 coins, 75 to 55.
        JewelGame.setValue(3, 0, false);
        Game.press(0);
        Game.waitState(11);
        Game.press(16);
        Game.waitState(9);
        assertEquals(4, Game.lives());
        assertEquals(55, Game.coins());
    }

    @Test
    public void aLifeComesBackWhenTheTimerRunsOut() throws Exception {
        // Dropping to 3 lives must start the countdown and write its text.
        JewelGame.setValue(13, 0, false);
        Game.field(JewelGame.class, "timeText").set(null, "");
        JewelGame.setValue(3, 3, false);
        long end = System.currentTimeMillis() + 4000;
        while (JewelGame.getTimeText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The text is read within a second or so of starting, so it shows 10 minutes or just
        // under.
        assertTrue(JewelGame.getTimeText().startsWith("10:") || JewelGame.getTimeText().startsWith("9:"));
        // Forcing the countdown to zero makes the next tick give the life back.
        Game.field(JewelGame.class, "minutes").setInt(null, 0);
        Game.field(JewelGame.class, "seconds").setInt(null, 0);
        Thread.sleep(2500);
        assertEquals(4, Game.lives());
    }

    @Test
    public void theTimerCountsTheTimeTheGameWasClosed() throws Exception {
        // A clock saved eleven minutes ago with five minutes left: one life for the full period,
        // one for the rest.
        JewelGame.setValue(3, 2, false);
        JewelGame.setValue(13, 1, false);
        JewelGame.setValue(11, 5, false);
        // The saved minute is eleven minutes before now, counted with the game's own clock.
        JewelGame.setValue(8, GameManager.epochMinutes() - 11, false);
        JewelGame.setValue(9, 0, false);
        Game.field(JewelGame.class, "timeup").setBoolean(null, false);
        // Gives the game loop time to apply the elapsed minutes.
        Thread.sleep(600);
        assertEquals(4, Game.lives());
    }

    @Test
    public void progressSurvivesSavingAndLoading() throws Exception {
        JewelGame.levelRewards[3] = 777;
        JewelGame.unlocks[4] = true;
        JewelGame.setValue(2, 123, false);
        PointerRecorder.values[0] = 4;
        PointerRecorder.values[1] = 6;
        PointerRecorder.setExperienceGoal(13);
        // Saves, then overwrites every checked value, so the asserts can only pass if loading
        // restores them.
        JewelGame.saveState();
        JewelGame.levelRewards[3] = 0;
        JewelGame.unlocks[4] = false;
        JewelGame.setValue(2, 0, false);
        PointerRecorder.values[0] = 0;
        PointerRecorder.setExperienceGoal(3);
        // The load method is reached through reflection.
        java.lang.reflect.Method load = JewelGame.class.getDeclaredMethod("loadState");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(777, JewelGame.levelRewards[3]);
        assertTrue(JewelGame.unlocks[4]);
        assertEquals(123, Game.coins());
        assertArrayEquals(new int[] {4, 6}, PointerRecorder.values);
        assertEquals(13, PointerRecorder.getExperienceGoal());
    }
}
