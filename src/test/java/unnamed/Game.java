package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's Headless host, in the test's own JVM, and drives its
 * canvas as a player would. Surefire gives each test class a JVM of its own.
 */
final class Game {

    /**
     * Raw key codes as the canvas receives them; LoadersTest checks the bits keyToBitmask makes of
     * them.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6, SOFT2 = -7, BACK = -8;

    private static boolean started;

    /** Starts the MIDlet once and waits for the main menu (splash, loading, language). */
    static synchronized void boot() throws Exception {
        if (started) {
            return;
        }
        // Set before the host starts, so if boot fails, later calls return at once rather than
        // starting a second host.
        started = true;
        Thread host = new Thread(new Runnable() {
            public void run() {
                // Record stores are kept in memory, so each test JVM starts with no saved data.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "game.XMASShooter"});
            }
        });
        // A daemon thread does not keep the JVM alive once the tests finish.
        host.setDaemon(true);
        host.start();
        waitState(23, 20000);
        // FIRE moves the game on from state 23 to the main menu, state 9.
        key(FIRE);
        waitState(9);
    }

    static void waitState(int state) throws Exception {
        waitState(state, 6000);
    }

    static void waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (GameManager.getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Also reached on timeout, so a stuck screen fails and reports the state it is in.
        assertEquals("state", state, GameManager.getState());
        settle();
    }

    /** Lets the game loop run a few ticks. */
    static void settle() throws Exception {
        Thread.sleep(400);
    }

    static void key(int code) throws Exception {
        ScreenController.canvas.keyPressed(code);
        // The key is held between press and release so the game loop can read it.
        Thread.sleep(80);
        ScreenController.canvas.keyReleased(code);
        Thread.sleep(120);
    }

    static void tap(int x, int y) throws Exception {
        ScreenController.canvas.pointerPressed(x, y);
        Thread.sleep(60);
        ScreenController.canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Taps the centre of the widget that starts the action. */
    static void press(int action) throws Exception {
        Widget w = find(action);
        // Panels slide in: wait until the button stands still.
        int[] b = (int[]) bounds(w).clone();
        // At most 40 polls of 100 ms, 4 s in all.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            int[] now = bounds(w);
            if (java.util.Arrays.equals(b, now)) {
                break;
            }
            b = (int[]) now.clone();
        }
        // Shift binds looser than plus, so this averages b[0] with b[2] and b[1] with b[3], e.g.
        // 20 and 100 give 60.
        tap(b[0] + b[2] >> 1, b[1] + b[3] >> 1);
    }

    static Widget find(int action) throws Exception {
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            Widget w = find(MenuScreen.getItemList(1), action);
            if (w == null) {
                w = find(MenuScreen.getItemList(3), action);
            }
            if (w == null) {
                // The popup's items are text lines in modes 0 and 2; find passes over anything
                // that is not a Widget.
                w = find((Vector) field(PopupScreen.class, "items").get(null), action);
            }
            if (w == null) {
                Widget popup = (Widget) field(PopupScreen.class, "menu").get(null);
                // The popup button is matched on action alone, without the visible and hasContent
                // checks.
                w = popup != null && popup.actionId == action ? popup : null;
            }
            if (w != null) {
                return w;
            }
            Thread.sleep(50);
        }
        // Always fails, with the current state in its message.
        assertNotNull("no widget for action " + action + " in state " + GameManager.getState(), null);
        return null;
    }

    private static Widget find(Vector list, int action) {
        for (int i = 0; list != null && i < list.size(); i++) {
            Object o = list.elementAt(i);
            if (o instanceof Widget && ((Widget) o).actionId == action && ((Widget) o).visible
                    && ((Widget) o).hasContent) {
                return (Widget) o;
            }
        }
        return null;
    }

    static int[] bounds(Widget w) throws Exception {
        return (int[]) field(Widget.class, "bounds").get(w);
    }

    static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Back to the main menu from a menu screen. */
    static void toMenu() throws Exception {
        GameManager.startSequence(null, 14);
        waitState(9);
    }

    /** Play (or the second button), then level 1: the shop before the round. */
    static void toShop(int button) throws Exception {
        press(button);
        waitState(26);
        tap(39, 51);
        waitState(14);
    }

    /** From the main menu through the shop's play button into a running round. */
    static void play(int button) throws Exception {
        toShop(button);
        press(19);
        waitState(5, 8000);
        plainScoring();
    }

    /** No fire mode and no multiplier: each cell scores its plain value. */
    static void plainScoring() {
        PointerRecorder.streak = 0;
        PointerRecorder.multiplier = 1;
        ParticleSystem.reset();
    }

    static int coins() {
        return JewelGame.getValue(2);
    }

    static int lives() {
        return JewelGame.getValue(3);
    }
}
