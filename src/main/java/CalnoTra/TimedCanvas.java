/*
 * Wraps a GameCanvas that hands painting, key events, size changes and visibility changes to a
 * BaseCanvas, and drives repainting from a java.util.Timer. startRepaint schedules a task that,
 * each period, ticks SoundPlayer and repaints either the whole screen or only the bands around a
 * static dirty rectangle; stopRepaint cancels it. hideNotify and showNotify toggle the running
 * flag, which the task checks, so periods are skipped while the canvas is hidden. AppState.paused
 * blocks drawing, key forwarding and sound ticks, and without platform double buffering each frame
 * is drawn offscreen and copied in one call.
 */
package CalnoTra;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class TimedCanvas extends GameCanvas
{
    /**
     * Read by the timer task through isRunning; cleared by hideNotify and stopRepaint.
     */
    private boolean running;
    private Timer repaintTimer;
    private Timer secondaryTimer;
    private TimerTask repaintTask;
    /**
     * While true the task skips repainting, and stopRepaint cancels secondaryTimer and
     * secondaryTask only in that case.
     */
    private boolean secondaryTimersActive;
    private TimerTask secondaryTask;
    private int intervalMs;
    /**
     * 1 selects fixed-delay scheduling, and any other value fixed-rate; 4 also drops runs that
     * start late. Example: with a 50 ms interval, a run starting 60 ms late is skipped.
     */
    private int scheduleMode;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * The first paint call draws nothing.
     */
    private boolean skipFirstPaint;
    private BaseCanvas baseCanvas;
    /**
     * When both the width and height are positive, the task repaints the four bands around this
     * rectangle but not the rectangle itself.
     */
    public static int dirtyHeight;
    public static int dirtyWidth;
    public static int dirtyX;
    public static int dirtyY;

    public TimedCanvas(BaseCanvas owner)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        running = false;
        skipFirstPaint = true;
        // The offscreen buffer is sized to the canvas at construction.
        if(!isDoubleBuffered())
        {
            offscreenImage = Image.createImage(getWidth(), getHeight());
            offscreenGraphics = offscreenImage.getGraphics();
        }
        baseCanvas = owner;
    }

    public final void paint(Graphics g)
    {
        if(skipFirstPaint)
        {
            skipFirstPaint = false;
            return;
        }
        if(!AppState.paused)
        {
            if(isDoubleBuffered())
            {
                baseCanvas.draw(g);
                return;
            }
            baseCanvas.draw(offscreenGraphics);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image is placed at its top-left
            // corner.
            g.drawImage(offscreenImage, 0, 0, 20);
            return;
        }
        return;
    }

    public final void keyPressed(int keyCode)
    {
        try
        {
            if(!AppState.paused)
                baseCanvas.handleKey(keyCode);
            getGameAction(keyCode);
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void keyRepeated(int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
        try
        {
            // A release of any key clears the base canvas's input state.
            if(!AppState.paused)
                baseCanvas.clearInput();
            getGameAction(keyCode);
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void hideNotify()
    {
        try
        {
            // The base canvas is told first, then the running flag is cleared so timer periods
            // stop repainting.
            baseCanvas.onHide();
            pause();
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void showNotify()
    {
        try
        {
            // The running flag is set before the base canvas is told, so repainting resumes along
            // with it.
            resume();
            baseCanvas.onShow();
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    public final void sizeChanged(int w, int h)
    {
        baseCanvas.updateSize();
    }

    public final void setFullScreenMode(boolean b)
    {
        super.setFullScreenMode(b);
    }

    public final void startRepaint(int interval, int mode)
    {
        // Any earlier schedule is cancelled first, so only one repaint timer exists; each new
        // schedule starts with no initial delay.
        if(repaintTask != null)
            stopRepaint();
        scheduleMode = mode;
        intervalMs = interval;
        running = true;
        secondaryTimersActive = false;
        repaintTask = new TimerTask()
        {
            private final TimedCanvas canvas;

            public final void run()
            {
                // Returns without doing anything while the canvas is hidden or stopped.
                if(!TimedCanvas.isRunning(canvas))
                    return;
                // in mode 4 late runs are dropped
                if(TimedCanvas.getScheduleMode(canvas) == 4 && System.currentTimeMillis() - scheduledExecutionTime() >= TimedCanvas.getIntervalMs(canvas))
                    return;
                // Sound advances once per period unless the app is paused; the repaint below still
                // runs while paused, but paint then draws nothing.
                if(!AppState.paused)
                    SoundPlayer.tick();
                if(!TimedCanvas.isSecondaryTimersActive(canvas))
                    if(TimedCanvas.dirtyHeight > 0 && TimedCanvas.dirtyWidth > 0)
                    {
                        // repaint only the areas around the given rectangle
                        if(TimedCanvas.dirtyY > 0)
                        {
                            // Example: on a 240x320 screen with a dirty rectangle at 20, 40 sized
                            // 200x100, the bands are rows 0 to 40, rows 140 to 320, and columns 0
                            // to 20 and 220 to 240 within rows 40 to 140.
                            canvas.repaint(0, 0, canvas.getWidth(), TimedCanvas.dirtyY);
                            // serviceRepaints blocks until the paint finishes, so repaints do not
                            // pile up between timer periods.
                            canvas.serviceRepaints();
                        }
                        if(TimedCanvas.dirtyY + TimedCanvas.dirtyHeight < canvas.getHeight())
                        {
                            canvas.repaint(0, TimedCanvas.dirtyY + TimedCanvas.dirtyHeight, canvas.getWidth(), canvas.getHeight() - (TimedCanvas.dirtyY + TimedCanvas.dirtyHeight));
                            canvas.serviceRepaints();
                        }
                        if(TimedCanvas.dirtyX > 0)
                        {
                            canvas.repaint(0, TimedCanvas.dirtyY, TimedCanvas.dirtyX, TimedCanvas.dirtyHeight);
                            canvas.serviceRepaints();
                        }
                        if(TimedCanvas.dirtyX + TimedCanvas.dirtyWidth < canvas.getWidth())
                        {
                            canvas.repaint(TimedCanvas.dirtyX + TimedCanvas.dirtyWidth, TimedCanvas.dirtyY, canvas.getWidth() - (TimedCanvas.dirtyX + TimedCanvas.dirtyWidth), TimedCanvas.dirtyHeight);
                            canvas.serviceRepaints();
                        }
                    } else
                    {
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
            }

            
            {
                // The instance initializer keeps a reference to the outer canvas for the static
                // accessors used in run.
                canvas = TimedCanvas.this;
            }
        };
        repaintTimer = new Timer();
        // Fixed delay spaces runs from the end of the last one; fixed rate tries to keep to the
        // original schedule.
        if(mode == 1)
            repaintTimer.schedule(repaintTask, 0L, interval);
        else
            repaintTimer.scheduleAtFixedRate(repaintTask, 0L, interval);
    }

    /**
     * Stops the timer thread and task so no further periods run, and resets the flags for the next
     * startRepaint.
     */
    public final void stopRepaint()
    {
        if(repaintTimer != null)
            repaintTimer.cancel();
        if(repaintTask != null)
            repaintTask.cancel();
        if(secondaryTimersActive)
        {
            if(secondaryTimer != null)
                secondaryTimer.cancel();
            if(secondaryTask != null)
                secondaryTask.cancel();
        }
        secondaryTask = null;
        running = false;
        secondaryTimersActive = false;
        secondaryTimer = null;
        repaintTimer = null;
    }

    // the click's short vibration
    public final void playEffect(int duration, int repeat)
    {
        // Vibrates for duration times repeat milliseconds in one call; for example 30 and 2 give
        // 60 ms.
        Display.getDisplay(MainCanvas.midlet).vibrate(duration * repeat);
    }

    public final void stopEffect()
    {
        // A duration of 0 stops any vibration in progress.
        Display.getDisplay(MainCanvas.midlet).vibrate(0);
    }

    private void pause()
    {
        running = false;
    }

    private void resume()
    {
        running = true;
    }

    public final int getHeight()
    {
        return super.getHeight();
    }

    /**
     * The static accessors let the anonymous timer task read this canvas's private fields.
     */
    public static boolean isRunning(TimedCanvas c)
    {
        return c.running;
    }

    public static int getScheduleMode(TimedCanvas c)
    {
        return c.scheduleMode;
    }

    public static int getIntervalMs(TimedCanvas c)
    {
        return c.intervalMs;
    }

    public static boolean isSecondaryTimersActive(TimedCanvas c)
    {
        return c.secondaryTimersActive;
    }

}
