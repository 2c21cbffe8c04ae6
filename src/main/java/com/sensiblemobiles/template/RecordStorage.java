/*
 * Keeps one string per key, each key naming its own RMS record store with the value in record 1.
 * save overwrites that record or adds it to an empty store, and load reads it back. Both open the
 * store with creation on, so loading an unknown key leaves an empty store behind; store errors are
 * printed and swallowed.
 */
package com.sensiblemobiles.template;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One string per key, kept in an RMS record store named after the key.
 */
public class RecordStorage
{
    public static void save(final String key, final String value)
    {
        try
        {
            final RecordStore store = RecordStore.openRecordStore(key, true);
            final byte[] data = value.getBytes();
            if (store.getNumRecords() > 0)
            {
                // Record 1 is the one both methods use; getBytes and new String both use the
                // platform default encoding, so they match.
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "" when nothing is stored under the key.
     */
    public static String load(final String key)
    {
        String value = "";
        try
        {
            final RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() > 0)
            {
                final byte[] data = store.getRecord(1);
                if (data != null)
                {
                    value = new String(data);
                }
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return value;
    }
}
