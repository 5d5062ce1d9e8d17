package CalnoTra;

/**
 * State of the MIDlet as the host sets it.
 */
public final class AppState {

    // true between pauseApp and the next startApp: no drawing, no keys
    public static boolean paused = false;
}
