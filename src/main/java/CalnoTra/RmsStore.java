/*
 * Keeps each named record store to a single record with id 1, because that is the id a new store
 * hands to its first addRecord. createRecord must run once before writeRecord, which opens the
 * store without creating it and throws if it is missing. readRecord turns any failure into null.
 */
package CalnoTra;

import javax.microedition.rms.RecordStore;

/**
 * One record store a name, holding one record (id 1, the first a new store gives).
 */
public final class RmsStore
{
    public static boolean hasRecord(String name)
    {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores, which the loop checks.
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equals(name))
                return true;
        return false;
    }

    public static void createRecord(String name, int size) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try
        {
            // A zero-filled record of the given size. Called on a store that already has a record,
            // this would add a second one with a later id.
            store.addRecord(new byte[size], 0, size);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    public static void writeRecord(String name, byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try
        {
            store.setRecord(1, data, 0, data.length);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    public static byte[] readRecord(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            // A missing store, or any other failure, reads as null.
            return null;
        }
    }
}
