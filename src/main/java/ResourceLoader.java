public final class ResourceLoader {
   public ResourceFile bitStream;
   public NullTermString config;
   public int[] table = null;

   public ResourceLoader(NullTermString source) {
      source = new NullTermString(source);
      this.config = source;
      load(this);
   }

   public static void load(ResourceLoader loader) {
      if(loader.bitStream == null) {
         loader.bitStream = new ResourceFile(loader.config);
         Bundle bundle = new Bundle();
         bundle.stream = loader.bitStream;
         // The first two values are skipped.
         ResourceFile.readInt(bundle.stream);
         ResourceFile.readInt(bundle.stream);
         short size = Bundle.readShort(bundle);
         // One slot more than size is allocated; the last stays 0.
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
