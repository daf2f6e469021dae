/*
 * Keeps each difficulty's score table in its own record store, which is created on first open.
 * Text is written as a UTF record and read back by joining every record's text, so a caller
 * replacing the table clears the store before writing. openStore comes before any other call, and
 * closeStore follows the last one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore
{

    public RecordStore store;

    public final void openStore(int difficulty)
    {
        try
        {
        // Store names are "scores" followed by the difficulty number, so there is one store per
        // difficulty.
        store = RecordStore.openRecordStore("scores" + difficulty, true);
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    public final void closeStore() throws RecordStoreNotOpenException, RecordStoreException
    {
        // getName throws RecordStoreNotOpenException when the store is not open, before closing is
        // attempted.
        store.getName();
        store.closeRecordStore();
    }

    public final void clearRecords()
    {
        try
        {
            // Remove all previous scores
            RecordEnumeration enumeration = enumerateRecords();
            // An error stops the deletion without reporting it, and records already deleted stay
            // deleted.
            while (enumeration.hasNextElement())
            {
                store.deleteRecord(enumeration.nextRecordId());
            }
            enumeration.destroy();
        }
        catch (Exception e)
        {
        }
    }

    public final void writeRecord(String dataStr)
    {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(outputStream);
        byte[] buffer = null;
        
        try
        {
            // writeUTF adds a two-byte length prefix, which readUTF in readAllRecords reads back.
            writer.writeUTF(dataStr);
            writer.flush();
            buffer = outputStream.toByteArray();
            store.addRecord(buffer, 0, buffer.length);
            outputStream.reset();
            writer.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return;
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    private synchronized RecordEnumeration enumerateRecords() throws RecordStoreNotOpenException
    {
        // No filter or comparator is given, and the enumeration is not kept in step with later
        // changes to the store.
        return this.store.enumerateRecords(null, null, false);
    }

    public final StringBuffer readAllRecords()
    {
        DataInputStream inputStream = null;
        ByteArrayInputStream inputStr = null;
        StringBuffer scores = new StringBuffer("");

        try
        {
            RecordEnumeration enumeration = enumerateRecords();

            while (enumeration.hasNextElement())
            {
                final byte[] data = enumeration.nextRecord();
                inputStr = new ByteArrayInputStream(data);
                inputStream = new DataInputStream(inputStr);
                // Records are joined end to end, in the order the enumeration returns them.
                scores.append(inputStream.readUTF());
            }
            enumeration.destroy();
        }
        catch (Exception e)
        {
        }

        // On any error, the text read so far is returned, which may be empty.
        return scores;
    }
}
