/*
 * Records six MIDI resource IDs, loads each into a SoundPlayer slot, and wraps SoundPlayer's
 * per-slot play and stop calls with state checks. initSounds creates the listener instance and the
 * six-slot rack that the other methods index, and it loads the tracks into slots 0 to 5 in order.
 */
package CalnoTra;

/**
 * MIDI sound bank for Fashion Center
 */
public final class SoundBank {

    // Resource IDs of the MIDI tracks
    private static int[] soundIds = new int[6];

    private SoundBank() {}

    public static final synchronized void initSounds() {
        soundIds[0] = 142;
        soundIds[1] = 143;
        soundIds[2] = 144;
        soundIds[3] = 145;
        soundIds[4] = 146;
        soundIds[5] = 147;

        // The constructor stores itself as the shared listener. It must run before loading,
        // because loadSound attaches that instance to each new Player.
        new SoundPlayer();  // the players' listener
        SoundPlayer.initPlayers(6);

        for (int cc = 0; cc < 6; cc++) {
            SoundPlayer.loadMidi(soundIds[cc]);
        }
    }

    public static final synchronized void release() {
        silenceAll();
    }

    public static void playOrLoop(int songId, int times) {
        if (MainCanvas.soundEnabled) {
            // A times value of -1 asks for looping, and any other value plays once. A slot already
            // reporting state 1 (started) is left alone rather than restarted.
            boolean flag = (times == -1);
            int state = SoundPlayer.getSoundState(songId);
            if (state != 1) {
                SoundPlayer.playSound(songId, flag);
            }
        }
    }

    public static void stopSoundById(int songId) {
        int state = SoundPlayer.getSoundState(songId);
        if (state == 1) {
            SoundPlayer.stopSound(songId);
        }
    }

    public static void stopAllSounds() {
        for (int cc = 0; cc < 6; cc++) {
            int state = SoundPlayer.getSoundState(cc);
            if (state == 1) {
                SoundPlayer.stopSound(cc);
            }
        }
    }

    public static void silenceAll() {
        for (int cc = 0; cc < 6; cc++) {
            int state = SoundPlayer.getSoundState(cc);
            if (state == 1) {
                SoundPlayer.stopSound(cc);
            }
        }
    }
}
