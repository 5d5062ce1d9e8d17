package CalnoTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's numbered resource entries: pack n is the folder /n/ of the jar, each entry a file named by its number.
 */
public final class DataPack
{
    // the pack that ImageLoader.getResourceBytes reads
    public static int openPack = 0;

    public static void open(int pack)
    {
        openPack = pack;
    }

    public static byte[] readEntry(int id, int pack) throws IOException
    {
        InputStream in = DataPack.class.getResourceAsStream("/" + pack + "/" + id);
        if (in == null)
            throw new IOException("no entry " + id + " in pack " + pack);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
