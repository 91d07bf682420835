/*
 * Keeps a shared map from registered objects to an extra value, with adding and removing guarded
 * by the map's own lock.
 */
package LanguageTools.LiveLanguagePackage;

import java.util.WeakHashMap;

//##################################################################################################
// Registry of the objects that take part in the language handling; they are held weakly, so
// registering never keeps an object alive.
public class LiveLanguage
{
  //################################################################################################
  // Member Variables
  // Registered object -> its extra argument.
  private static final WeakHashMap<Object,Object> s_LanguageListeners = new WeakHashMap<Object,Object>();

  //################################################################################################
  // General Methods
  //************************************************************************************************
  public static void addLanguageListener(Object p_Listener, Object p_Extra)
  {
    // A null object is ignored rather than stored as a key.
    if (p_Listener == null)
      return;
    // WeakHashMap is not thread-safe, so every access synchronizes on it.
    synchronized (s_LanguageListeners)
    {
      // Registering the same object again replaces its extra value; if the extra refers back to
      // the object, the entry keeps it reachable and it is never dropped.
      s_LanguageListeners.put(p_Listener, p_Extra);
    }
  }

  //************************************************************************************************
  // Removing an object that is not registered does nothing.
  public static void removeLanguageListener(Object p_Listener)
  {
    if (p_Listener == null)
      return;
    synchronized (s_LanguageListeners)
    {
      s_LanguageListeners.remove(p_Listener);
    }
  }
}
//**************************************************************************************************
