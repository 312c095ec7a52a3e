package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each named block of bytes in the first record of a record store of that name.
 */
public final class Storage
{

	/**
	 * Returns the stored bytes, or null when there is no record or it can't be read.
	 */
	public static byte[] load(String name)
	{
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore(name, false);
			try
			{
				return recordStore.getRecord(1);
			}
			finally
			{
				recordStore.closeRecordStore();
			}
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	/**
	 * Creates the record, or replaces the one stored under that name.
	 */
	public static void save(String name, byte data[]) throws RecordStoreException
	{
		RecordStore recordStore = RecordStore.openRecordStore(name, true);
		try
		{
			if(recordStore.getNumRecords() == 0)
				recordStore.addRecord(data, 0, data.length);
			else
				recordStore.setRecord(1, data, 0, data.length);
		}
		finally
		{
			recordStore.closeRecordStore();
		}
	}

	/**
	 * Throws RecordStoreNotFoundException when nothing is stored under that name.
	 */
	public static void delete(String name) throws RecordStoreException
	{
		RecordStore.deleteRecordStore(name);
	}
}
