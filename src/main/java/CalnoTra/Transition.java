package CalnoTra;

import javax.microedition.lcdui.Graphics;

/**
 * The title's opening: two curtains of one colour part from the middle of the screen.
 */
public final class Transition
{
    private static int width, height, color, opened;

    public static void init(int w, int h, int rgb, int start)
    {
        width = w;
        height = h;
        color = rgb;
        opened = start;
    }

    public static void update()
    {
        opened += 4;
    }

    public static void paint(Graphics g)
    {
        int half = (width >> 1) - opened;
        Draw.setColor(g, color);
        Draw.fillRect(g, 0, 0, half, height);
        Draw.fillRect(g, width - half, 0, half, height);
    }

    public static boolean isDone()
    {
        return opened >= (width >> 1);
    }
}
