/*
 * Plays one sound track at a time through the MIDP Media API. setTracks must run first: it builds
 * the file names and keeps the type codes that play uses to choose the MIME type. All state is
 * static and shared between instances, even though play and setVolume are instance methods. play
 * always stops the previous player and records the track and its loop flag before checking the
 * volume, so a later call to setVolume with a positive level can start or restart that track. A
 * volume of zero keeps the player silent and stopped.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static int volume = 0;
    private static String[] trackNames;
    private static int[] trackTypes;
    private static boolean playing;
    private static Player player;
    private static boolean looping;
    private static int currentTrack = -1;

    // build file names from base name + extension based on type
    public static void setTracks(String[] names, int[] types) {
        trackNames = new String[names.length];
        trackTypes = types;

        for (int i = 0; i < trackNames.length; i++) {
            String ext = null;
            // Type codes 1 to 4 map to .mid, .mp3, .wav and .amr, and 0 maps to .none. Any other
            // code leaves that name null. Example: names {"theme"} with types {2} gives
            // "theme.mp3".
            switch (trackTypes[i]) {
                case 0:
                    ext = ".none";
                    break;
                case 1:
                    ext = ".mid";
                    break;
                case 2:
                    ext = ".mp3";
                    break;
                case 3:
                    ext = ".wav";
                    break;
                case 4:
                    ext = ".amr";
                    break;
            }
            if (ext != null) {
                trackNames[i] = new String(names[i] + ext);
            }
        }
    }

    public final void play(int track, boolean loop) {
        try {
            stop();

            // These are recorded before the early returns, so a track that is skipped because the
            // volume is 0 can still be resumed by setVolume.
            currentTrack = track;
            looping = loop;

            if (volume <= 0) {
                return;
            }
            // Type 0 marks a silent track: it keeps currentTrack but never opens a player.
            if (trackTypes[track] == 0) { // skip "none"
                return;
            }

            playing = true;
            player = null;

            // Names are looked up with a leading slash added.
            InputStream in = TaskRunner.openResource("/" + trackNames[track]);

            switch (trackTypes[track]) {
                case 1:
                    player = Manager.createPlayer(in, "audio/midi");
                    break;
                case 2:
                    player = Manager.createPlayer(in, "audio/mpeg");
                    break;
                case 3:
                    player = Manager.createPlayer(in, "audio/x-wav");
                    break;
                case 4:
                    player = Manager.createPlayer(in, "audio/amr");
                    break;
            }

            // In MMAPI, a loop count of -1 means play forever; 1 means play once.
            if (loop) {
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }
            // getControl cannot be called on an unrealized player, so realize and prefetch must
            // come before applyVolume.
            player.realize();
            player.prefetch();
            applyVolume();
            player.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * This sets the level only when the player offers a VolumeControl; otherwise the level is left
     * as it is.
     */
    private static void applyVolume() {
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(volume);
        }
    }

    /**
     * This releases the player fully (stop, deallocate, close), so a new player must be created
     * for each play.
     */
    public static void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception ignored) {
        }
        // These are cleared even if closing the player threw.
        playing = false;
        currentTrack = -1;
    }

    /**
     * This stops the sound but keeps the track number, so a later positive setVolume plays it
     * again.
     */
    private void restart() {
        int t = currentTrack;
        stop();
        currentTrack = t;
    }

    public final void setVolume(int level) {
        volume = level;
        // With no player running, the remembered track is replayed; play returns early while the
        // level is still 0, so only a positive level actually starts sound.
        if (!playing || player == null) {
            if (currentTrack > -1) {
                play(currentTrack, looping);
            }
            return;
        }

        // Dropping to 0 or below stops the player but remembers the track; any other level is
        // applied to the running player directly.
        if (volume <= 0) {
            restart();
        } else {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
        }
    }

    /**
     * This is the top of the MMAPI VolumeControl range of 0 to 100.
     */
    public static int getMaxVolume() {
        return 100;
    }
}
