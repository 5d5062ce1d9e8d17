/*
 * Ties the MIDlet lifecycle to the canvas's repaint loop: startApp shows BaseCanvas.canvas and
 * starts repaints every FRAME_MS, pauseApp only sets AppState.paused, and destroyApp and quit stop
 * repainting.
 */
package CalnoTra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of Fashion Center.
 */
public final class GameMidlet extends MIDlet {

    // one frame every 50 ms, with fixed delay
    public static final int FRAME_MS = 50;

    private MainCanvas mainCanvas = null;

    protected void startApp() {
        AppState.paused = false;
        // Built only on the first start, so resuming after a pause reuses it.
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(BaseCanvas.canvas);
        BaseCanvas.canvas.startRepaint(FRAME_MS, 1);
    }

    protected void pauseApp() {
        AppState.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        BaseCanvas.canvas.stopRepaint();
    }

    public void quit() {
        BaseCanvas.canvas.stopRepaint();
        notifyDestroyed();
    }
}
