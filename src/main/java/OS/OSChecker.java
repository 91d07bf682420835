/*
 * Finds the per-user configuration folder and tries to create it, reporting failures on standard
 * error instead of throwing.
 */
package OS;

import java.io.File;

//##################################################################################################
// Operating-system dependent paths.
public class OSChecker
{
  //################################################################################################
  // Member Variables
  private static final String CONFIG_FOLDER = ".config" + File.separator + "SoundSystem";

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // The user's configuration folder (user.home/.config/SoundSystem), created if missing; without
  // a trailing separator. Never throws.
  public static String getPathUserHomeConfigDirectory()
  {
    // Without a user.home property the folder is placed under the working directory.
    File o_Directory = new File(System.getProperty("user.home", "."), CONFIG_FOLDER);
    try
    {
      // mkdirs is only tried when no directory exists; if it fails the path is still returned.
      if (!o_Directory.isDirectory() && !o_Directory.mkdirs())
        System.err.println("OSChecker: cannot create " + o_Directory);
    }
    catch (SecurityException e)
    {
      System.err.println("OSChecker: cannot create " + o_Directory + ": " + e);
    }
    // Absolute even when the fallback "." was used.
    return o_Directory.getAbsolutePath();
  }
}
//**************************************************************************************************
