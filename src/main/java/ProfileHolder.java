/**
 * Creates the shared Profile in hrcc.instance on first use and returns it.
 */
public final class ProfileHolder {
   public static Profile getInstance() {
      hrcc globals = hrcc.instance;
      if(globals.profile == null) {
         globals.profile = new Profile();
      }

      return globals.profile;
   }
}
