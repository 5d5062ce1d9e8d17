/*
 * Saves and restores player progress and settings as one record named FashionRMS through RmsStore,
 * encoded with the standard data streams. save and load read and write the same fields in the same
 * order and with the same array lengths, so any change to one must be mirrored in the other. With
 * a two-character language code the record is 734 bytes: 2 for the UTF length, 2 for the code and
 * 730 for the fixed fields.
 */
package CalnoTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData
{
    public static boolean hasSave()
    {
        if(RmsStore.hasRecord("FashionRMS"))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Serialises every field to memory first, then writes the whole buffer in one record write.
     * Any exception is swallowed, so a failed save leaves no sign.
     */
    public static void save()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(MainCanvas.languageCode);
            dataoutputstream.writeInt(MainCanvas.coins);
            dataoutputstream.writeBoolean(MainCanvas.soundEnabled);
            dataoutputstream.writeBoolean(MainCanvas.vibrationEnabled);
            dataoutputstream.writeInt(MainCanvas.stage);
            dataoutputstream.writeInt(MainCanvas.progress);
            // The loop bounds must match the sizes of the MainCanvas arrays and the loops in load.
            for(int i = 0; i < 30;i++)
            {
                dataoutputstream.writeInt(MainCanvas.cellValues[i]);
            }
            for( int i = 0; i < 30;i++)
            {
                dataoutputstream.writeBoolean(MainCanvas.cellFlags[i]);
            }
            for( int i = 0;i < 30;i++)
            {
                dataoutputstream.writeBoolean(MainCanvas.cellDone[i]);
            }
            for( int i = 0; i < 5;i++)
            {
                dataoutputstream.writeInt(MainCanvas.stageScores[i]);
            }
            for( int i = 0;i < 5;i++)
            {
                dataoutputstream.writeInt(MainCanvas.stageRecords[i]);
            }
            for( int i = 0; i < 9;i++)
            {
                dataoutputstream.writeInt(MainCanvas.statCounts[i]);
            }
            for( int i = 0; i < 115;i++)
            {
                dataoutputstream.writeInt(MainCanvas.itemStates[i]);
            }

            dataoutputstream.flush();
            // The record is created at the current buffer size only when it does not yet exist;
            // after that it is overwritten.
            if (!RmsStore.hasRecord("FashionRMS"))
            {
                RmsStore.createRecord("FashionRMS", bytearrayoutputstream.size());
            }
            RmsStore.writeRecord("FashionRMS", bytearrayoutputstream.toByteArray());
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Restores the fields in the order save wrote them. A missing record returns at once and
     * leaves the current values in place.
     */
    public static void load()
    {
        try
        {
            DataInputStream datainputstream = null;
            byte rmsdata[] = null;
            if((rmsdata = RmsStore.readRecord("FashionRMS")) == null)
            {
                return;
            }
            datainputstream = new DataInputStream(new ByteArrayInputStream(rmsdata));
            try
            {
                MainCanvas.languageCode = datainputstream.readUTF();
                MainCanvas.coins = datainputstream.readInt();
                MainCanvas.soundEnabled = datainputstream.readBoolean();
                MainCanvas.vibrationEnabled = datainputstream.readBoolean();
                MainCanvas.stage = datainputstream.readInt();
                MainCanvas.progress = datainputstream.readInt();
                for( int i = 0; i < 30;i++)
                {
                    MainCanvas.cellValues[i] = datainputstream.readInt();
                }
                for( int i = 0; i < 30;i++)
                {
                    MainCanvas.cellFlags[i] = datainputstream.readBoolean();
                }
                for( int i = 0; i < 30;i++)
                {
                    MainCanvas.cellDone[i] = datainputstream.readBoolean();
                }
                for( int i = 0; i < 5;i++)
                {
                    MainCanvas.stageScores[i] = datainputstream.readInt();
                }
                for( int i = 0; i < 5;i++)
                {
                    MainCanvas.stageRecords[i] = datainputstream.readInt();
                }
                for( int i = 0; i < 9;i++)
                {
                    MainCanvas.statCounts[i] = datainputstream.readInt();
                }
                for( int i = 0; i < 115;i++)
                {
                    MainCanvas.itemStates[i] = datainputstream.readInt();
                }
            }
            catch(Exception e2)
            {
                // If the record ends early or fails to decode, some fields may already be
                // overwritten. resetAll is called so the game does not keep a half-loaded state.
                MainCanvas.resetAll();
            }
        }
        catch(Exception e3)
        {
        }
    }
}
