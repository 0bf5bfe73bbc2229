/*
 * Static helpers for resources and sound. openResource loads through the midlet's class, and
 * toResourcePath turns a name that cannot be found into a lowercase path, optionally prefixed with
 * a screen-size tag from buildSkinPrefix. Sound requests go into a five-slot command array that a
 * background SoundThread polls. Queue calls have no effect until startSoundThread has run, and
 * shutdownSound stops and drops the thread, after which requests are ignored.
 */
package unnamed;

import game.XMASShooter;

import java.io.InputStream;

public final class TaskRunner {

   public static int getMode() {
      return defaultMode;
   }

   public static InputStream openResource(String name) {
      return XMASShooter.getInstance().getClass().getResourceAsStream(name);
   }

   /**
    * Any value larger than the first widths entry is capped to it; smaller values also fall back
    * to that entry unless they equal it.
    */
   public static int clampSize(int value) {
      // Every path returns widths[0]: it is the start value, the match case and the cap.
      int result = ColorConstants.widths[0];
      // only the first size entry is checked
      for (int i = 0; i < 1; ++i) {
         if (value == ColorConstants.widths[i]) {
            result = ColorConstants.widths[i];
            break;
         }
      }
      if (value > ColorConstants.widths[0]) {
         result = ColorConstants.widths[0];
      }
      return result;
   }

   /**
    * The index always ends at 0 or 1; with 1, this reads heights[1].
    */
   public static int pickAtLeast(int value, int min) {
      int index;
      for (index = 0; index < 1; ++index) {
         if (ColorConstants.widths[0] == value) {
            break;
         }
      }

      int result = ColorConstants.heights[index];
      if (result < min) {
         for (int i = index; i < 1; ++i) {
            if (ColorConstants.heights[0] == min) {
               result = ColorConstants.heights[0];
               break;
            }
         }
      }
      return result;
   }

   /**
    * A name that already resolves is returned as is. Otherwise '/' and '-' are removed and the
    * rest is lowercased; for example, Sfx/Big-Hit.wav without a prefix becomes /sfxbighit.wav.
    */
   public static String toResourcePath(String value, boolean addPrefix) {
      if (!GameUtils.hasResource(value)) {
         value = removeChar(value, '/');
         value = value.toLowerCase();
         value = removeChar(value, '-');

         if (addPrefix) {
            value = buildSkinPrefix() + value;
         }
         value = "/" + value;
      }
      return value;
   }

   public static String removeChar(String value, char ch) {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < value.length(); ++i) {
         if (value.charAt(i) != ch) {
            buffer.append(value.charAt(i));
         }
      }
      return buffer.toString();
   }

   private static void setVolume(int level) {
      if (sound != null) {
         sound.setVolume(level);
      }
   }

   /**
    * Index -1 or a missing worker drops the request. When all five slots are busy, enqueueWithFlag
    * finds no free slot and the request is lost too.
    */
   public static void queueSoundWithFlag(int index, boolean flag) {
      if (index == -1)
         return;
      if (worker != null) {
         worker.enqueueWithFlag(1, index, flag);
      }
   }

   public static void queueStopSounds() {
      if (worker != null) {
         worker.enqueue(2);
      }
   }

   /**
    * Every track gets a repeat count of 1. init runs before start so the slot arrays exist when
    * run first reads them; any exception makes this return false.
    */
   public static boolean startSoundThread() {
      try {
         sound = new SoundPlayer();
         int[] repeatCount = new int[SoundNames.sounds.length];
         for (int i = 0; i < repeatCount.length; ++i) {
            repeatCount[i] = 1;
         }
         SoundPlayer.setTracks(SoundNames.sounds, repeatCount);

         worker = new SoundThread();
         worker.init(sound);
         worker.start();
         setVolume(getSoundLevel());
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * halt only clears the running flag, so the thread finishes its current pass before exiting.
    * worker is cleared at once, so later queue calls are ignored.
    */
   public static void shutdownSound() {
      if (worker != null) {
         worker.halt();
         worker = null;
         ScreenController.collectGarbage();
      }
   }

   /**
    * Returns -1 when no player exists, and otherwise the player's maximum volume.
    */
   private static int getSoundLevel() {
      int result = -1;
      if (sound != null) {
         result = SoundPlayer.getMaxVolume();
      }
      return result;
   }

   public static SoundPlayer getSoundManager() {
      return sound;
   }

   /**
    * Uses x and y after clamping. Orientation 0 or 2 gives r + x + x + y + _, and orientation 1
    * gives r + y + x + x + _, so 240 and 320 give r240x320_ or r320x240_. Any other orientation
    * returns just r.
    */
   private static final String buildSkinPrefix() {
      String prefix = "r";
      int x = ScreenController.getScreenWidth();
      int y = ScreenController.getScreenHeight();
      x = TaskRunner.clampSize(x);
      y = TaskRunner.pickAtLeast(x, y);

      int orientation = ScreenController.getOrientation();
      switch (orientation) {
      case 0:
      case 2:
         prefix = prefix + x + "x";
         int temp = x;
         x = y;
         y = temp;
         break;
      case 1:
         prefix = prefix + y + "x";
         break;
      default:
         return prefix;
      }

      prefix = prefix + x + "_";
      return prefix;
   }

   /**
    * Consumes the command slots: mode 0 marks a free slot, mode 1 plays params[i] with flags[i],
    * and mode 2 stops playback.
    */
   private static final class SoundThread extends Thread {

      private boolean running;

      private SoundPlayer player;
      private int[] modes;
      private int[] params;
      private boolean[] flags;

      SoundThread() {
         running = false;
      }

      public final void init(SoundPlayer sounds) {
         running = true;
         player = sounds;
         // The array length, 5, is the queue capacity.
         modes = new int[5];
         flags = new boolean[5];
         params = new int[5];
         for (int i = 0; i < modes.length; ++i) {
            modes[i] = 0;
            params[i] = 0;
            flags[i] = false;
         }
      }

      public final void halt() {
         running = false;
      }

      /**
       * Takes the first free slot in index order. That slot's params and flags keep values from
       * earlier use, which mode 2 never reads.
       */
      public final void enqueue(int mode) {
         for (int i = 0; i < modes.length; ++i) {
            if (modes[i] == 0) {
               modes[i] = mode;
               break;
            }
         }
      }

      public final void enqueueWithFlag(
         int mode,
         int param,
         boolean flag) {
         for (int i = 0; i < modes.length; ++i) {
            if (modes[i] == 0) {
               params[i] = param;
               flags[i] = flag;
               // The mode is written last, so the thread sees a slot only after its params and flag
               // are set.
               modes[i] = mode;
               break;
            }
         }
      }

      public final void run() {
         while (running) {
            if (modes != null) {
               for (int i = 0; i < modes.length; ++i) {
                  switch (modes[i]) {
                  case 1:
                     if (TaskRunner.getSoundManager() != null)
                        TaskRunner.getSoundManager().play(params[i], flags[i]);
                     // A handled slot is set back to 0 so producers can reuse it.
                     modes[i] = 0;
                     break;
                  case 2:
                     // Mode 2 stops the sound each time and drops the player reference once.
                     SoundPlayer.stop();
                     if (player != null) {
                        player = null;
                        ScreenController.collectGarbage();
                     }
                     modes[i] = 0;
                     break;
                  }

                  // Sleeps 3 ms after every slot, busy or free, so one pass over the five slots
                  // takes at least 15 ms.
                  try {
                     Thread.sleep(3);
                  } catch (InterruptedException e) {
                  }
               }
            }
         }

         // The arrays are released only after the loop exits following halt.
         modes = null;
         params = null;
         flags = null;
         ScreenController.collectGarbage();
      }
   }

   private static SoundPlayer sound;
   public static int defaultKeyCode = -123456;
   public static int defaultMode = 1;
   public static int alternateMode = 2;
   private static SoundThread worker;
}
