/*
 * Plays one looping MIDI track at a time from eight bundled resources and keeps a volume level
 * that wraps between 0 and maxLevel. init must run first, because it sets enabled, maxLevel and
 * the level table, and play returns at once while enabled is false. play stops every open player
 * before it creates the player for the requested id. The volume and play state are static; the
 * track table and players belong to the single instance.
 */
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    static SoundPlayer instance = new SoundPlayer();
    private static int[] volumeLevels = new int[6];
    static int maxLevel;
    private static int playState;
    static int currentLevel;
    static boolean enabled;
    static boolean musicOn = true;
    static int lastSoundId = 0;
    private String[][] tracks = new String[][]{{"/sound/31001.mid", "audio/midi"}, {"/sound/31002.mid", "audio/midi"}, {"/sound/31003.mid", "audio/midi"}, {"/sound/31004.mid", "audio/midi"}, {"/sound/31005.mid", "audio/midi"}, {"/sound/31006.mid", "audio/midi"}, {"/sound/31007.mid", "audio/midi"}, {"/sound/31008.mid", "audio/midi"}};
    private Player[] players = new Player[tracks.length];

    static void init() {
        maxLevel = 5;
        playState = 1;
        enabled = true;
        currentLevel = 4;

        for(int i = 0; i < maxLevel + 1; ++i) {
            // With a maxLevel of 5, the table holds 0, 20, 40, 60, 80 and 100.
            volumeLevels[i] = i * 100 / maxLevel;
        }

    }

    final int adjustVolume(int delta) {
        int level;
        // The level wraps, so 5 plus 1 becomes 0 and 0 minus 1 becomes maxLevel.
        if ((level = currentLevel + delta) < 0) {
            level = maxLevel;
        } else if (level > maxLevel) {
            level = 0;
        }

        currentLevel = level;
        return currentLevel;
    }

    static void setCurrentLevel(int v) {
        currentLevel = v;
    }

    static int getMaxLevel() {
        return maxLevel;
    }

    static int getCurrentLevel() {
        return currentLevel;
    }

    static void ensureReady() {
        if (playState == 0) {
            playState = 1;
        }
    }

    final void stopAll() {
        System.out.println("Sound.Sound_Stop_2()");

        try {
            for (int i = 0; i < this.tracks.length; i++) {
                if (this.players[i] != null) {
                    this.players[i].stop();
                    this.players[i].close();
                    this.players[i] = null;
                }
            }
        } catch (MediaException ex) {
        }
    }

    final void play(int soundId, int v) {
        System.out.println("Sound_PlaySound_PlaySound_PlaySound_PlaySound_PlaySound_PlaySound_Play");
        if (!SoundPlayer.enabled) {
            return;
        }

        // A level of 0 returns before anything is stopped or recorded.
        if (currentLevel == 0) {
            return;
        }

        GameMode.frameCounter = soundId;
        playState = 2;

        // Ids map onto the track table by subtracting 31001, so 31003 gives index 2 and
        // "/sound/31003.mid"; only ids 31001 to 31008 fall inside it.
        int index = soundId - 31001;

        try {
// 停止所有正在播放的声音（只播放一个）
            for (int i = 0; i < this.tracks.length; i++) {
                if (this.players[i] != null) {
                    this.players[i].stop();
                    this.players[i].deallocate();
                    this.players[i].close();
                    this.players[i] = null;
                }
            }
// 尝试播放新的声音
            if (this.players[index] == null) {
                // The loop above leaves every player null, so each call creates and prefetches a
                // new player; a MediaException or IOException here ends the call silently.
                this.players[index] = Manager.createPlayer(getClass().getResourceAsStream(this.tracks[index][0]), this.tracks[index][1]);
                this.players[index].prefetch();
            }
        } catch (MediaException ex) {
            return;
        } catch (IOException ex) {
            return;
        }
        try {
            // A loop count of -1 repeats the track until it is stopped, and the volume comes from
            // coins times 20, so 3 coins give level 60.
            this.players[index].setLoopCount(-1);

            VolumeControl control = (VolumeControl)((Controllable)this.players[index]).getControl("VolumeControl");
            control.setLevel(GameEngine.instance.coins * 20);
            this.players[index].start();

        } catch (MediaException ex) {
        }

        System.out.println("resourceID==================" + soundId);

    }
}
