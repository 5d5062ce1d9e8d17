package CalnoTra;

import javax.microedition.lcdui.Image;

/**
 * Pictures and bytes from the numbered entries of DataPack; null where an entry can't be read.
 */
public final class ImageLoader
{
    public static Image loadSprite(int id, int pack)
    {
        try
        {
            byte[] data = DataPack.readEntry(id, pack);
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] getResourceBytes(int id)
    {
        try
        {
            return DataPack.readEntry(id, DataPack.openPack);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
