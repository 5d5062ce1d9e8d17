/*
 * Builds the game's resource files under OUT in one run. Language files become id-to-text tables,
 * and every character they use, plus CODE_TEXT, joins one glyph map. writeFont renders that map
 * into font.bin, and each table is then stored as indices into the same map, so the map must be
 * complete before any table is encoded. Pictures, MIDI tunes and the level table follow, all saved
 * through write, whose paths such as 4/194 match the /pack/id entries DataPack.readEntry opens.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the suite's resources into src/main/resources: the bitmap font and the string tables made from
 * tools/lang/*.txt, the placeholder pictures and music, and the level table.
 * Run from the project's folder: java tools/MakeResources.java (needs Debian's fonts-dejavu-core).
 */
public class MakeResources {
    /**
     * This order sets the order of the LG_ files and of the lines of lang.ini.
     */
    static final String[] LANGUAGES = {"EN", "FR", "DE", "ES", "IT"};
    // texts that the code writes itself: About, numbers of the play and the reports, softkey icons
    static final String CODE_TEXT = "FASHION CENTER V0123456789.:/[12345";
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws Exception {
        List<TreeMap<Integer, String>> tables = new ArrayList<>();
        TreeSet<Character> chars = new TreeSet<>();
        for (char c : CODE_TEXT.toCharArray()) chars.add(c);
        for (String code : LANGUAGES) {
            TreeMap<Integer, String> table = new TreeMap<>();
            for (String line : Files.readAllLines(new File("tools/lang/" + code + ".txt").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Each line is an id, one space, then the text, with a literal backslash-n for a
                // line break, so 12 Hi\nthere gives id 12; a repeated id keeps the later text, and
                // a line without a space makes substring(0, -1) throw.
                int space = line.indexOf(' ');
                String text = line.substring(space + 1).replace("\\n", "\n");
                table.put(Integer.parseInt(line.substring(0, space)), text);
                for (char c : text.toCharArray()) chars.add(c);
            }
            tables.add(table);
        }
        // Space and newline leave the sorted set and are put first, so they are always glyphs 0
        // and 1.
        chars.remove(' ');
        chars.remove('\n');
        StringBuilder map = new StringBuilder(" \n");
        for (char c : chars) map.append(c);
        // Each text character is later written as one byte, so the map can hold at most 256
        // glyphs.
        if (map.length() > 256) throw new IllegalStateException("more than 256 glyphs");
        writeFont(map.toString());

        StringBuilder ini = new StringBuilder();
        for (int l = 0; l < LANGUAGES.length; l++) {
            TreeMap<Integer, String> table = tables.get(l);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count is the highest id plus one; ids missing from the file become empty texts,
            // so an id stays a position in the table. A file with no entries makes lastKey throw.
            out.writeShort(table.lastKey() + 1);
            for (int id = 0; id <= table.lastKey(); id++) {
                String text = table.getOrDefault(id, "");
                out.writeShort(text.length());
                // indexOf finds every character, since each text's characters all went into the
                // map, with space at 0 and newline at 1.
                for (char c : text.toCharArray()) out.write(map.indexOf(String.valueOf(c)));
            }
            write("LG_" + LANGUAGES[l], bytes.toByteArray());
            ini.append(LANGUAGES[l]).append('\n');
        }
        write("lang.ini", ini.toString().getBytes(StandardCharsets.US_ASCII));

        writePictures();
        writeMusic();
        writeLevels();
    }

    // font.bin: char map, line height, glyph count, per glyph its corners x1 y1 x2 y2, then the PNG
    static void writeFont(String map) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont(11f);
        BufferedImage sheet = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(map);
        out.writeShort(lineHeight);
        out.writeShort(map.length());
        int x = 0, y = 0, bottom = 0;
        for (char c : map.toCharArray()) {
            // A cell is the advance width plus one pixel, room for the shadow drawn one pixel
            // right; newline takes a one-pixel cell.
            int w = c == '\n' ? 1 : fm.charWidth(c) + 1;
            // Corners are stored as single bytes, so a cell that would end past x 255 starts a new
            // row one line height down.
            if (x + w > 255) {
                x = 0;
                y += lineHeight;
            }
            if (c != ' ' && c != '\n') {
                // A dark copy one pixel right and down goes first, then the white glyph over it,
                // giving a shadow.
                g.setColor(new Color(0x300030));
                g.drawString(String.valueOf(c), x + 1, y + fm.getAscent() + 1);
                g.setColor(Color.WHITE);
                g.drawString(String.valueOf(c), x, y + fm.getAscent());
            }
            out.write(new byte[] {(byte) x, (byte) y, (byte) (x + w), (byte) (y + lineHeight)});
            x += w;
            // bottom ends as the last row's lower edge, so the PNG is cut to the rows holding
            // glyphs.
            bottom = y + lineHeight;
        }
        byte[] png = png(sheet.getSubimage(0, 0, 256, bottom));
        out.writeShort(png.length);
        out.write(png);
        write("font.bin", bytes.toByteArray());
    }

    // blank placeholders: plain colours and shapes
    static void writePictures() throws IOException {
        BufferedImage img = picture(120, 80, 0x590159);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xe060b0));
        g.fillRoundRect(10, 10, 100, 60, 20, 20);
        g.setColor(Color.WHITE);
        g.fillOval(45, 25, 30, 30);
        write("logo.png", png(img));

        img = picture(176, 40, 0xb02080);
        g = img.createGraphics();
        g.setColor(new Color(0xf0a0d0));
        for (int i = 0; i < 5; i++) g.fillOval(18 + i * 30, 10, 20, 20);
        write("menu_titre.png", png(img));

        img = picture(176, 15, 0xd040a0);
        g = img.createGraphics();
        g.setColor(new Color(0xf8b0e0));
        g.drawRect(0, 0, 175, 14);
        write("menu_select.png", png(img));

        int[] iconColors = {0x30c040, 0xe03030, 0xf0d020, 0x3070e0, 0xa0a0a0};
        // Transparent strip of five 10 by 10 squares, one per 12-pixel cell at x = i * 12 + 1,
        // e.g. the third at x 25.
        img = new BufferedImage(60, 12, BufferedImage.TYPE_INT_ARGB);
        g = img.createGraphics();
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(iconColors[i]));
            g.fillRect(i * 12 + 1, 1, 10, 10);
        }
        write("softkey.png", png(img));

        img = picture(140, 100, 0x208040);
        g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {50, 95, 50}, new int[] {25, 50, 75}, 3);
        write("WapLink1.png", png(img));

        img = picture(140, 100, 0x606060);
        g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.drawLine(40, 20, 100, 80);
        g.drawLine(100, 20, 40, 80);
        write("NoWapLink1.png", png(img));

        // Saved as 4/194, so DataPack.readEntry(194, 4) finds it at /4/194 in the jar; one
        // triangle points up and one down.
        img = new BufferedImage(10, 20, BufferedImage.TYPE_INT_ARGB);
        g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {0, 5, 10}, new int[] {9, 1, 9}, 3);
        g.fillPolygon(new int[] {0, 5, 10}, new int[] {11, 19, 11}, 3);
        write("4/194", png(img));
    }

    // entries 142 to 147 of pack 0: menu music, jingle, sound on, level passed, level failed, boutique closed
    static void writeMusic() throws Exception {
        int[][] tunes = {
            {60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65},
            {67, 72, 76},
            {72},
            {60, 64, 67, 72},
            {67, 63, 60},
            {72, 67, 64, 60},
        };
        for (int t = 0; t < tunes.length; t++) {
            // Four ticks per quarter note; each note lasts 2 ticks, an eighth note, and the next
            // starts as it ends.
            Sequence sequence = new Sequence(Sequence.PPQ, 4);
            Track track = sequence.createTrack();
            track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0), 0));
            long tick = 0;
            for (int note : tunes[t]) {
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 90), tick));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), tick + 2));
                tick += 2;
            }
            // The end-of-track meta event closes the track at the tick after the last note.
            track.add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), tick));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Written as a type 0 MIDI file; tune t becomes entry 142 + t of pack 0.
            MidiSystem.write(sequence, 0, bytes);
            write("0/" + (142 + t), bytes.toByteArray());
        }
    }

    // entry 0 of pack 6: level count, image count, per level the points needed, colours, seconds and coins
    static void writeLevels() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 30 levels and an image count of 0; the loop then writes 5 bytes per level after these
        // two shorts.
        out.writeShort(30);
        out.writeShort(0);
        for (int i = 0; i < 30; i++) {
            // For level 13: points 300 + 100 * 1 = 400, colours 3 + 2 = 5, seconds 30 - 2 * 1 =
            // 28, coins 10 + 5 * 2 = 20. Points rise every 10 levels, colours and coins every 6,
            // and seconds fall from 30 to 20 within each group of 6.
            out.writeShort(300 + 100 * (i / 10));
            out.writeByte(3 + i / 6);
            out.writeByte(30 - 2 * (i % 6));
            out.writeByte(10 + 5 * (i / 6));
        }
        write("6/0", bytes.toByteArray());
    }

    /**
     * Opaque RGB image filled with one colour, the base of the placeholder pictures.
     */
    static BufferedImage picture(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        File file = new File(OUT, name);
        // Creates folders such as 0 and 4 for pack entries before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
