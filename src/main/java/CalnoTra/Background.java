/*
 * Paints 8-pixel stripes every 16 pixels below a top line, across the size that setSize stored
 * earlier.
 */
package CalnoTra;

import javax.microedition.lcdui.Graphics;

/**
 * The menus' background below their header: plain stripes.
 */
public final class Background
{
    private static int width, height;

    public static void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public static void draw(Graphics g, int top)
    {
        Draw.setColor(g, 0x6a136a);
        // With top 40, stripes start at 48, 64, 80 and go on while above height.
        for (int y = top + 8; y < height; y += 16)
            Draw.fillRect(g, 0, y, width, 8);
    }
}
