/*
 * Loads a bitmap font from a resource stream and draws text that is stored as glyph indices into
 * the font's character map, not as Unicode characters. loadFont must run before any drawing, since
 * it fills the glyph table, charMap and images, and toCharCodes converts plain strings into the
 * index form that drawText and measureWidth expect. drawText records the box it covers in the
 * public text fields and turns a bracket-digit pair into a softkey icon. wrapLines splits text
 * into the static lines array in two passes, and drawScrollList draws those lines in a clipped
 * frame with inertial scrolling driven by MainCanvas input state.
 */
package CalnoTra;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Extra pixels added after each glyph's width; it is 0 from the constructor, and the shown
     * code never changes it.
     */
    private int letterSpacing;

    /**
     * One row per glyph index holding x, y, width and height inside fontImage; they are read as
     * signed bytes, so drawing masks them with 255.
     */
    private byte[][] glyphs;
    private Image fontImage;
    private Image selectImage;

    /**
     * The box covered by the last drawText call, including the 4-pixel margin on each side;
     * lineHeight comes from the font data.
     */
    public int textX, textY, textWidth, textHeight, lineHeight;
    public int firstLineY;
    /**
     * When true, drawText leaves the glyphs undrawn on ticks 4 to 7 of every 8 of
     * MainCanvas.idleTicks, so the text blinks.
     */
    public boolean suppressAnimation;

    /**
     * Shared output of wrapLines, read by drawScrollList; wrapLines returns early while it is set,
     * so clearLines must run before new text is wrapped.
     */
    public static char[][] lines;
    /**
     * scrollPos is a pixel offset into the wrapped text; scrollSpeed is fixed point with 8
     * fractional bits.
     */
    public static int scrollPos, scrollSpeed;

    /**
     * The character at each position of charMap is the glyph with that index.
     */
    public String charMap;
    public int keyWidth, keyHeight;
    /**
     * Glyph indices of '[' and '1' to '5', compared against index-form text in drawText; each is
     * -1 if charMap lacks that character.
     */
    public int bracketIndex;
    public int key1Index;
    public int key2Index;
    public int key3Index;
    public int key4Index;
    public int key5Index;
    
    public BitmapFont()
    {
        letterSpacing = 0;
        lineHeight = 0;
        glyphs = null;
    }

    /**
     * Any exception is printed and swallowed, and fields set before the failure keep their values;
     * the selection and softkey images are loaded only if not yet present.
     */
    public final void loadFont(String s)
    {
        java.io.InputStream in = null;
        java.io.DataInputStream dataIn = null;
        try
        {
            in = getClass().getResourceAsStream(s);
            dataIn = new DataInputStream(in);
            readFontData(dataIn);
            dataIn.close();
            if(selectImage == null)
                selectImage = MainCanvas.loadImage("/menu_select.png"); 
            if(MainCanvas.softkeyImage == null)
                MainCanvas.softkeyImage = MainCanvas.loadImage("/softkey.png"); 
            // the softkey sheet holds five key icons side by side
            keyWidth = Draw.imageWidth(MainCanvas.softkeyImage) / 5;
            // The key icons take the sheet's full height.
            keyHeight = Draw.imageHeight(MainCanvas.softkeyImage);
            // These lookups must follow readFontData because charMap is read from the stream; a
            // null charMap throws here and lands in the catch below.
            bracketIndex = charMap.indexOf("["); 
            key1Index = charMap.indexOf("1"); 
            key2Index = charMap.indexOf("2"); 
            key3Index = charMap.indexOf("3"); 
            key4Index = charMap.indexOf("4");
            key5Index = charMap.indexOf("5");
            return;
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append("ERREURE...loadFontMap() :").append(e.toString()).toString());
        }
    }

    /**
     * Reads, in order: charMap as UTF, line height, glyph count, four bytes per glyph, image byte
     * length and the image bytes, which Image.createImage decodes.
     */
    private void readFontData(DataInputStream in)
    {
        if(in == null)
            return;
        try
        {
            charMap = in.readUTF();
            lineHeight = in.readShort();
            short glyphCount = in.readShort();
            glyphs = new byte[glyphCount][4];
            for(int i = 0; i < glyphCount; i++)
            {
                // Example: bytes 10, 0, 16, 12 become x 10, y 0, width 6, height 12 after the two
                // subtractions below.
                in.readFully(glyphs[i], 0, 4);
                // stored as corner coordinates, converted to width and height
                glyphs[i][2] -= glyphs[i][0];
                glyphs[i][3] -= glyphs[i][1];
            }

            byte imageData[] = new byte[in.readShort()];
            in.readFully(imageData, 0, imageData.length);
            fontImage = Image.createImage(imageData, 0, imageData.length);
            // A freshly loaded font starts without blinking.
            suppressAnimation = false;
            return;
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append("ERREURE...readFontData() :").append(e.toString()).toString());
            return;
        }
    }

    /**
     * When showCursor is set, the selection image is drawn behind the text in two pieces: the left
     * piece from the image's left edge and the right piece from its right edge, each halfOffset
     * wide, so the backdrop fits any text width.
     */
    public final void drawText(Graphics g, char []text, int startX, int startY, boolean showCursor)
    {
        int tx = startX;
        int ty = startY;
        // sk is the read position in text, while i counts iterations; a softkey pair advances both
        // by one extra so the two characters count once.
        int sk = 0;
        int textLength = text.length;
        int totalWidth = measureWidth(text);
        // Example: a total width of 40 gives halfOffset 24, so the pieces cover tx-4 to tx+20 and
        // tx+20 to tx+44, taking the right piece from the image's last 24 columns.
        int halfOffset = totalWidth / 2 + 4;
        
        if(showCursor)
        {
            int selW = Draw.imageWidth(selectImage);
            int selH = Draw.imageHeight(selectImage);
            Draw.drawRegion(g, selectImage, tx - 4, ty, 0, 0, halfOffset, selH);
            Draw.drawRegion(g, selectImage, (tx + halfOffset) - 4, ty, selW - halfOffset, 0, halfOffset, selH);
            textHeight = selH;
        }
        else
        {
            textHeight = lineHeight;
        }
        // The box is recorded before the blink check below, so layout code sees it even on frames
        // where the glyphs are skipped.
        textX = tx - 4;
        textY = ty;
        textWidth = totalWidth + 4 + 4;
        // Only the glyphs blink; the selection backdrop above is drawn on every frame.
        if((MainCanvas.idleTicks & 7) > 3 && suppressAnimation)
        return;
        
        // "[1" to "[5" draw a softkey icon instead of the two glyphs
        for(int i = 0; i < textLength; i++)
        {
            char ch = text[sk];
            // ch is a glyph index, so it is compared with the index of '[' rather than with the
            // bracket character itself.
            if(ch == bracketIndex)
            {
                sk++;
                if(text[sk] == key1Index)
				{
                    // Key n uses the sheet column starting at keyWidth * (n-1).
                    Draw.drawRegion(g, MainCanvas.softkeyImage, tx, ty, keyWidth * 0, 0, keyWidth, keyHeight);
                    tx += (keyWidth + letterSpacing);
					sk++;
					// This extra i++ plus the loop's own i++ consumes both the bracket and the
					// digit.
					i++;
				}
				else
                if(text[sk] == key2Index)
				{
                    Draw.drawRegion(g, MainCanvas.softkeyImage, tx, ty, keyWidth * 1, 0, keyWidth, keyHeight);
                    tx += (keyWidth + letterSpacing);
					sk++;
					i++;
				}
				else
                if(text[sk] == key3Index)
				{
                    Draw.drawRegion(g, MainCanvas.softkeyImage, tx, ty, keyWidth * 2, 0, keyWidth, keyHeight);
                    tx += (keyWidth + letterSpacing);
					sk++;
					i++;
				}
				else
                if(text[sk] == key4Index)
				{
                    Draw.drawRegion(g, MainCanvas.softkeyImage, tx, ty, keyWidth * 3, 0, keyWidth, keyHeight);
                    tx += (keyWidth + letterSpacing);
					sk++;
					i++;
				}
				else
                if(text[sk] == key5Index)
				{
                    Draw.drawRegion(g, MainCanvas.softkeyImage, tx, ty, keyWidth * 4, 0, keyWidth, keyHeight);
                    tx += (keyWidth + letterSpacing);
					sk++;
					i++;
				}
				else
                {
                    // A bracket not followed by a key digit is drawn as a bracket glyph; sk
                    // already points past it, so the next iteration reads the following character.
                    Draw.drawRegion(g, fontImage, tx, ty, glyphs[ch][0] & 255, glyphs[ch][1] & 255, glyphs[ch][2] & 255, glyphs[ch][3] & 255);
                    tx += (glyphs[ch][2] + letterSpacing);
                }
            } else
            {
                Draw.drawRegion(g, fontImage, tx, ty, glyphs[ch][0] & 255, glyphs[ch][1] & 255, glyphs[ch][2] & 255, glyphs[ch][3] & 255);
                tx += (glyphs[ch][2] + letterSpacing);
                sk++;
            }
        }
    }

    /**
     * Centers the text horizontally within the box, as used by drawScrollList. Example: boxX 0,
     * boxW 240 and a text width of 100 start the text at x 70.
     */
    private void drawCenteredWithin(Graphics g, char []text, int boxX, int posY, int boxW, boolean showCursor)
    {
        int totalWidth = measureWidth(text);
        drawText(g, text, boxX + (boxW - totalWidth) / 2, posY, showCursor);
    }

    public final void drawCentered(Graphics g, char []text, int boxX, int posY, int boxW, boolean showCursor)
    {
        int totalWidth = measureWidth(text);
        drawText(g, text, boxX + (boxW - totalWidth) / 2, posY, showCursor);
    }

    /**
     * The characters of the fetched string go straight to drawText as glyph indices, with no
     * toCharCodes step.
     */
    public final void drawStringId(Graphics g, int stringId, int cx, int cy, int boxW, int boxH, boolean showCursor)
    {
        drawCentered(g, MainCanvas.getString(stringId).toCharArray(), cx, cy, boxW, showCursor);
    }

    private void drawStringIdAt(Graphics g, int stringId, int px, int py, boolean showCursor)
    {
        drawText(g, MainCanvas.getString(stringId).toCharArray(), px, py, showCursor);
    }

    /**
     * Sums each glyph width plus spacing, then takes off the spacing after the last glyph.
     * Example: widths 5, 6 and 4 with spacing 0 give 15.
     */
    public final int measureWidth(char []text)
    {
        int w = 0;
        for(char c : text)
            w += glyphs[c][2] + letterSpacing;
        return w - letterSpacing;
    }

    /**
     * Horizontal step for one glyph index, used by wrapLines.
     */
    private int glyphAdvance(int index)
    {
        return glyphs[index][2] + letterSpacing;
    }

    /**
     * Draws string 157 centered across the full screen width over the selection backdrop; the
     * blink flag is set only for this call, so other text stays steady.
     */
    public final void drawPrompt(Graphics g, int posX, int posY)
    {
        suppressAnimation = true;
        drawStringId(g, 157, posX, posY, MainCanvas.screenWidth, MainCanvas.screenHeight, true);
        suppressAnimation = false;
    }

    public final void drawPromptAt(Graphics g, int posX, int posY)
    {
        suppressAnimation = true;
        drawStringIdAt(g, 157, posX, posY, true);
        suppressAnimation = false;
    }

    /**
     * Nulls each row and then the array, which lets the next wrapLines call run.
     */
    public static void clearLines()
    {
        if(lines != null)
        {
            int l = lines.length;
            for(int i = 0; i < l; i++)
                lines[i] = null;
            lines = null;
        }
    }

    // first pass counts the lines, second pass fills them
    public final void wrapLines(char []input, int availableWidth)
    {
        // Pass 0 only counts lines and then allocates lines and resets scrolling; pass 1 repeats
        // the same walk and copies characters. Null input yields one null line, and an exception
        // leaves lines as far as it was built.
        try {
            if(lines != null) {
                return;
            }
            if(input == null)
            {
                lines = new char[1][];
                return;
            }
            int linePass = 0;
            int inputLen = input.length;
            while(linePass < 2)
            {
                int nextLine = -1;
                int wordBreak = -1;
                int lineStart = 0;
                int lineWidth = 0;
                int charIdx = 0;
                int lineCount = 0;
                for(; charIdx < inputLen; charIdx++)
                {
                    // Character value 0 marks a word boundary and value 1 forces a line break.
                    if(input[charIdx] == '\0')
                        wordBreak = charIdx;
                    if(input[charIdx] == '\001')
                        nextLine = 1;
                    lineWidth += glyphAdvance(input[charIdx]);
                    if(nextLine == 1)
                    {
                        nextLine = -1;
                        // Setting the width to the full available width makes the test below break
                        // at this character, and clearing wordBreak keeps it from breaking at an
                        // earlier boundary; the break character starts the next line.
                        lineWidth = availableWidth;
                        wordBreak = -1;
                    }
                    // Example: with availableWidth 200, a line breaks once its accumulated advance
                    // reaches 184.
                    if(lineWidth >= availableWidth - 16)
                    {
                        lineWidth = 0;
                        if(wordBreak != -1)
                        {
                            if(linePass == 1)
                            {
                                lines[lineCount] = new char[wordBreak - lineStart];
                                for(int i = 0; i < wordBreak - lineStart; i++)
                                    lines[lineCount][i] = input[lineStart + i];

                                lineCount++;
                            } else
                            {
                                lineCount++;
                            }
                            // The line ends before the boundary character, which is left out; the
                            // next line starts just after it.
                            lineStart = charIdx = wordBreak + 1;
                            wordBreak = -1;
                        } else
                        {
                            if(linePass == 1)
                            {
                                // With no boundary on this line, it is cut hard at the current
                                // character, which starts the next line.
                                lines[lineCount] = new char[charIdx - lineStart];
                                for(int i = 0; i < charIdx - lineStart; i++)
                                    lines[lineCount][i] = input[lineStart + i];

                                lineCount++;
                            } else
                            {
                                lineCount++;
                            }
                            lineStart = charIdx;
                        }
                    }
                }
                // Any characters after the last break become the final line.
                if(lineStart < charIdx)
                {
                    if(linePass == 1)
                    {
                        lines[lineCount] = new char[charIdx - lineStart];
                        for(int i = 0; i < charIdx - lineStart; i++)
                            lines[lineCount][i] = input[lineStart + i];

                        lineCount++;
                    } else
                    {
                        lineCount++;
                    }
                }
                linePass++;
                if(linePass == 1)
                {
                    lines = new char[lineCount][];
                    scrollPos = 0;
                    scrollSpeed = 0;
                }
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Drawn once per frame. MainCanvas.commandCode 6 raises the speed and 1 lowers it by 128 per
     * frame within ±1024 (4 pixels per frame), and a nonzero tapState sets it directly to tapState
     * * 128.
     */
    public final void drawScrollList(Graphics g, int anchorX, int anchorY, int frameW, int frameH)
    {
        if(lines == null)
            return;
        int lineCount = lines.length;
        int lh = lineHeight;
        int contentH = lh * lineCount;
        int scrollable = contentH - frameH;
        if(scrollable > 0)
        {
            if(MainCanvas.commandCode == 6)
            {
                if(scrollSpeed < 1024)
                    scrollSpeed += 128;
            } else
            if(MainCanvas.commandCode == 1)
            {
                if(scrollSpeed > -1024)
                    scrollSpeed -= 128;
            } else
            if(MainCanvas.tapState != 0)
                scrollSpeed = MainCanvas.tapState * 128;
        } else
        {
            // When the text fits, it is centered vertically and scrolling is reset. Example:
            // frameH 100 with contentH 60 moves anchorY down by 20.
            anchorY += (frameH - contentH) / 2;
            scrollSpeed = 0;
            scrollPos = 0;
        }
        if(scrollable > 0)
        {
            // speed is fixed point with 8 fractional bits and decays each frame
            scrollPos += scrollSpeed >> 8;
            if(scrollSpeed > 0)
                scrollSpeed -= 64;
            else
            if(scrollSpeed < 0)
                scrollSpeed += 64;
            else
                scrollSpeed = 0;
            // Hitting either end stops the motion, so scrolling never overshoots.
            if(scrollPos < 0)
            {
                scrollPos = 0;
                scrollSpeed = 0;
            } else
            if(scrollPos > scrollable)
            {
                scrollPos = scrollable;
                scrollSpeed = 0;
            }
            // The flags passed to textPanel follow the position: only the second at the top, both
            // in the middle, only the first at the end.
            if(Game.textPanel != null)
                if(scrollPos == 0)
                    Game.textPanel.drawArrows(g, false, true);
                else
                if(scrollPos > 0 && scrollPos < scrollable)
                    Game.textPanel.drawArrows(g, true, true);
                else
                    Game.textPanel.drawArrows(g, true, false);
        }
        // The clip keeps lines scrolled partly out of the frame from drawing outside it; the
        // previous clip is restored after.
        Draw.saveClip(g);
        Draw.setClip(g, anchorX, anchorY, frameW, frameH);
        for(int i = 0; i < lineCount; i++)
        {
            int drawY = anchorY + i * lh - scrollPos;
            drawCenteredWithin(g, lines[i], anchorX, drawY, frameW, false);
            // firstLineY holds the on-screen y of the first line, which moves with the scroll.
            if(i == 0)
                firstLineY = drawY;
        }
        Draw.restoreClip(g);
    }

    /**
     * Converts each character to its position in charMap; a character not found is printed and its
     * slot keeps the default 0. Example: with charMap "ab", "ba" becomes {1, 0}.
     */
    public final char[] toCharCodes(String input)
    {
        int len = input.length();
        char []result = new char[len];
        for(int i = 0; i < len; i++)
        {
            String ch = input.substring(i, i + 1);
            int idx = charMap.indexOf(ch);
            if(idx == -1)
            {
                System.out.println(new StringBuffer().append("ERREURE REMAP CUSTUM FONTE IN MakeReverseString() ").append(input).toString());
                continue;
            }
            result[i] = (char)idx;
        }
        return result;
    }

    /**
     * Returns a new array holding s followed by tail; neither input is changed.
     */
    public static char[] concat(char []s, char []tail)
    {
        int sLen = s.length;
        int aLen = tail.length;
        char []out = new char[sLen + aLen];
        System.arraycopy(s, 0, out, 0, sLen);
        System.arraycopy(tail, 0, out, sLen, aLen);
        return out;
    }

    /**
     * Returns the string's characters unchanged, with no charMap remapping.
     */
    public static char[] idToChars(int stringId)
    {
        return MainCanvas.getString(stringId).toCharArray();
    }
}
