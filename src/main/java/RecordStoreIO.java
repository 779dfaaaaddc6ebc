/*
 * Saves or loads one byte array through a MIDP record store whose name is decoded from a
 * NullTermString.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreIO {
   // Writes the data to a fresh record store when saving, otherwise reads its last record.
   public static byte[] accessRecord(NullTermString storeName, byte[] data, int length, boolean save) {
      String name = StringUtils.decodeString(storeName, 0, StringUtils.shortStrlen(storeName.chars));
      RecordStore store = null;
      // Deleting the store first leaves the new record as its only one. Deleting a store that does
      // not exist throws, and that is ignored.
      if(save) {
         try {
            RecordStore.deleteRecordStore(name);
         } catch (Exception ignored) {
            ;
         }
      }

      try {
         // Only a save may create the store. A load from a missing store fails and returns the
         // data argument.
         store = RecordStore.openRecordStore(name, save);
         if(save) {
            // A length of -1 means the whole array.
            if(length == -1) {
               length = data.length;
            }

            store.addRecord(data, 0, length);
         } else {
            // The newest record is taken as the next record ID minus one.
            int lastId = store.getNextRecordID() - 1;
            data = store.getRecord(lastId);
         }
      } catch (Exception error) {
         // A failed save returns null, while a failed load returns whatever data was passed in.
         if(save) {
            data = null;
         }
      }

      try {
         if(store != null) {
            store.closeRecordStore();
         }

         return data;
      } catch (Exception ignored) {
         return data;
      }
   }
}
