/*
 * Draws a framed box with an optional drop shadow that shows the font's scrolling line list inside
 * it, plus optional scroll arrows and a prompt at the bottom. Callers set its size and position,
 * then call draw each frame; draw computes the text area that drawArrows and drawCursor then use.
 */
package CalnoTra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel
{
	private Image images[];
	private int left;
	private int top;
	private int width;
	private int height;
	private boolean shadowEnabled;
	public boolean visible;
	private int innerBorderColor;
	private int outerBorderColor;
	private int fillColor;
	private int shadowColor;
	public int textX;
	public int textY;
	public int textWidth;
	public int textHeight;
	public int textIndex;

	public final void initPanel()
	{
		// Only slot 10 is filled, and it holds the arrow sprite that drawArrows reads.
		images = new Image[11];
		images[10] = ImageLoader.loadSprite(0xc2, 4);
		shadowEnabled = false;
		outerBorderColor = 0xc0c0c0;
		innerBorderColor = 0x404040;
		fillColor = 0xa0a0a0;
		shadowColor = 0x101010;
	}

	public final void setPosition(int left, int top)
	{
		this.left = left;
		this.top = top;
	}

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics graphics, boolean updateText, boolean showCursor)
	{
		if (!visible)
		{
			return;
		}
		if (shadowEnabled)
		{
			graphics.setColor(shadowColor);
			graphics.fillRect(left + 4, top + 4, width, height);
		}
		graphics.setColor(fillColor);
		graphics.fillRect(left, top, width -1, height -1);
		graphics.setColor(innerBorderColor);
		graphics.drawRect(left + 2, top + 2, width - 1 - 4, height - 1 - 4);
		graphics.setColor(outerBorderColor);
		graphics.drawRect(left, top, width -1, height -1);
		// The text area starts inside the inner border, 3 pixels in from each edge. One font line
		// is kept free at the bottom for the prompt.
		textX = left + 2 + 1;
		textY = top + 2 + 1;
		textWidth = width - 6;
		textHeight = height - 1 - 4 - MainCanvas.font.lineHeight;
		if (updateText)
		{
			// Re-wraps the string at textIndex on every call where updateText is true, replacing
			// the font's current lines.
			MainCanvas.font.wrapLines(MainCanvas.strings[textIndex].toCharArray (), textWidth);
		}
		drawText(graphics, MainCanvas.font);
		if (showCursor)
		{
			drawCursor(graphics);
		}
	}

	private void drawText(Graphics graphics, BitmapFont font)
	{
		font.drawScrollList(graphics, textX, textY, textWidth, textHeight);
	}

	public final void drawArrows(Graphics graphics, boolean showUp, boolean showDown)
	{
		if (!visible)
		{
			return;
		}
		if (images == null)
		{
			return;
		}
		// The sprite stacks the up arrow over the down arrow. Each half is drawn at the right end
		// of the text width, so draw must have run first to set textWidth.
		int arrowWidth = Draw.imageWidth(images[10]);
		int half = Draw.imageHeight(images[10]) / 2;
		int x = left + textWidth - arrowWidth;
		int y1;
		// For a sprite 20 pixels high, half is 10, so the up arrow starts 20 pixels above the
		// bottom and the down arrow 10 pixels above it.
		int y2 = (y1 = top + height - (half * 2));
		y2 += half;
		if (showUp)
		{
			Draw.drawRegion(graphics, images[10], x, y1, 0, 0, arrowWidth, half);
		}
		if (showDown)
		{
			Draw.drawRegion(graphics, images[10], x, y2, 0, half, arrowWidth, half);
		}
	}

	private void drawCursor(Graphics graphics)
	{
		int x = left;
		int y = top + height - 1 - MainCanvas.font.lineHeight;
		MainCanvas.font.drawPrompt(graphics, x, y);
	}
}
