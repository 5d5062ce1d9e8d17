package CalnoTra;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the TimedCanvas that the MIDlet shows; the canvas hands its frames and events on to these methods.
 */
public abstract class BaseCanvas {

    /**
     * Static: each new subclass instance replaces it, so the screen object built last receives all
     * frames and events.
     */
    public static TimedCanvas canvas;

    public BaseCanvas(GameMidlet midlet) {
        canvas = new TimedCanvas(this);
    }

    public abstract void draw(Graphics graphics);

    public abstract void handleKey(int key);

    public abstract void clearInput();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void updateSize();
}
