/*
 * Callback for a change of the selected language.
 */
package LanguageTools.LiveLanguagePackage;

import java.util.Locale;

//##################################################################################################
// Implemented by objects that want to hear when the selected language changes.
public interface LiveLanguageListener
{
  /**
   * Receives the locale that was in use before and the one now selected, in that order.
   */
  public void eventLanguageChanged(Locale p_OldLanguage, Locale p_SelectedLanguage);
}
//**************************************************************************************************
