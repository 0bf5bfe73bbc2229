/*
 * Runs the game's main thread. Each pass checks whether the canvas is visible, then pauses or
 * resets input state, sleeps 12 ms unless loading, and may suspend after a slow frame. It then
 * ticks the game, repaints synchronously and measures how long the pass took. The static flags
 * here are set from other classes and act as one shared state. When ScreenController.running turns
 * false or a RuntimeException escapes, the loop ends, opens any startup URL, shuts the game down
 * and destroys the application.
 */
package unnamed;

import game.XMASShooter;

public final class GameLoop extends Thread
{
  public static boolean resetRequested = false;
  public static boolean watchdogEnabled = false;
  public static boolean watchdogSkip = false;
  public static boolean alphaClearEnabled = false;

  public final void run()
  {
    ScreenController.running = true;
    GameManager.getInstance();
    ScreenController.frameTime = 0;
    ScreenController.lastFrameTime = System.currentTimeMillis();
    try {
      while (ScreenController.running) {
        if (!ScreenController.canvas.isShown()) {
          ScreenController.suspend();
        } else {
          if (ScreenController.paused) ScreenController.updatePausedState();
          if (resetRequested) { resetRequested = false; ScreenController.resetState();
          }
        }

        // Outside the loading states the loop sleeps 12 ms per pass to limit the frame rate; while
        // loading it runs without pause.
        if (!GameManager.isLoading()) try { sleep(12L); } catch (InterruptedException e) {
        }
        // Suspend when a single frame took longer than two seconds
        if (watchdogEnabled)
          if (!watchdogSkip) {
            if ((ScreenController.frameTime > 2000) && (!watchdogSkip)) ScreenController.suspend();
          }
          else watchdogSkip = false;
        GameManager.tick();

        if (ScreenController.inputChanged) ScreenController.inputChanged = false;

        // -193 equals ~192, so this clears action bits 64 and 128 after each tick, and those bits
        // then last for a single tick per press.
        if (alphaClearEnabled) ScreenController.keyState &= -193;

        ScreenController.repaintCanvas();
        long now;
        ScreenController.frameTime = (int)((now = System.currentTimeMillis()) - ScreenController.lastFrameTime);
        ScreenController.lastFrameTime = now;
      }
    }
    catch (RuntimeException e)
    {
    }

    if (ScreenController.getStartupUrl() != null) try {
      XMASShooter.getInstance().platformRequest(ScreenController.getStartupUrl());
    }
    catch (Exception e) {
    }
    GameManager.shutdown();
    XMASShooter.getInstance().notifyDestroyed();
  }
}
