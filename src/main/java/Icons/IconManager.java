/*
 * Loads icons from the classpath on first request and afterwards hands out the same ImageIcon for
 * a name, through one cache shared by all threads.
 */
package Icons;

import java.net.URL;
import java.util.HashMap;
import javax.swing.ImageIcon;

//##################################################################################################
// Loads the named icons from the classpath folder /IconsPackage/ and keeps them by name.
public class IconManager
{
  //################################################################################################
  // Member Variables
  private static final String ICON_FOLDER = "/IconsPackage/";
  /**
   * Entries are never removed, so every loaded icon stays for the program's lifetime.
   */
  private static final HashMap<String,ImageIcon> s_ImageIcons = new HashMap<String,ImageIcon>();

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Every icon named in the code ships in src/main/resources/IconsPackage.
  public static ImageIcon getImageIcon(String p_FileName)
  {
    // Lookup, load and store run under one lock, so two threads asking for the same new name at
    // once still get one instance.
    synchronized (s_ImageIcons)
    {
      ImageIcon o_ImageIcon = s_ImageIcons.get(p_FileName);
      if (o_ImageIcon != null)
        return o_ImageIcon;
      // The leading slash makes the path absolute from the classpath root, not relative to this
      // class's package.
      URL o_URL = IconManager.class.getResource(ICON_FOLDER + p_FileName);
      o_ImageIcon = new ImageIcon(o_URL);
      s_ImageIcons.put(p_FileName, o_ImageIcon);
      return o_ImageIcon;
    }
  }
}
//**************************************************************************************************
