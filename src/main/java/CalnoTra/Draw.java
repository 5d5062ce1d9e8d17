package CalnoTra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static drawing helpers; a missing (null) image draws nothing and measures 0.
 */
public final class Draw
{
    private static int clipX, clipY, clipWidth, clipHeight;

    public static void init()
    {
        clipX = 0;
        clipY = 0;
        clipWidth = 0;
        clipHeight = 0;
    }

    public static int imageWidth(Image img)
    {
        return img == null ? 0 : img.getWidth();
    }

    public static int imageHeight(Image img)
    {
        return img == null ? 0 : img.getHeight();
    }

    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h)
    {
        if (img == null || w <= 0 || h <= 0)
            return;
        g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void setColor(Graphics g, int rgb)
    {
        g.setColor(rgb);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    // centred across width, its top at y
    public static void drawImage(Graphics g, Image img, int width, int y)
    {
        if (img != null)
            g.drawImage(img, width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    // centred on a screen of w by h
    public static void drawCentered(Graphics g, Image img, int w, int h)
    {
        if (img != null)
            g.drawImage(img, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    // covers the screen outside the square of half-side zoom round (cx, cy)
    public static void drawZoom(Graphics g, int cx, int cy, int zoom, int rgb, int w, int h)
    {
        g.setColor(rgb);
        g.fillRect(0, 0, w, cy - zoom);
        g.fillRect(0, cy + zoom, w, h - cy - zoom);
        g.fillRect(0, cy - zoom, cx - zoom, 2 * zoom);
        g.fillRect(cx + zoom, cy - zoom, w - cx - zoom, 2 * zoom);
    }

    // how far a flying menu item is from its place
    public static int easeOffset(int x)
    {
        return x < 0 ? -x : x;
    }

    public static void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static void setClip(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public static void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
