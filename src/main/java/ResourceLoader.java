/**
 * Opens the named resource file and reads its int table: two leading ints are skipped, then a
 * short count is followed by that many ints. load does nothing once the file is open, so the table
 * is read only once per loader.
 */
public final class ResourceLoader {
   public ResourceFile file;
   public NullTermString name;
   public int[] table = null;

   public ResourceLoader(NullTermString source) {
      source = new NullTermString(source);
      this.name = source;
      load(this);
   }

   public static void load(ResourceLoader loader) {
      if(loader.file == null) {
         loader.file = new ResourceFile(loader.name);
         Bundle bundle = new Bundle();
         bundle.stream = loader.file;
         // The first two values are skipped.
         ResourceFile.readInt(bundle.stream);
         ResourceFile.readInt(bundle.stream);
         short size = Bundle.readShort(bundle);
         // The table has one slot more than the count, and that last slot stays 0.
         loader.table = new int[1 + size];
         int index = 0;

         while(index < size) {
            int entry = ResourceFile.readInt(bundle.stream);
            loader.table[index] = entry;
            ++index;
         }

      }
   }
}
