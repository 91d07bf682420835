/*
 * Thin static wrappers over JOptionPane. Only showConfirmDialog adds behaviour: it turns yes/no
 * and yes/no/cancel prompts into option dialogs with the look and feel's own button texts, so a
 * default button other than the first can be chosen.
 */
package SwingFramePackage;

import java.awt.Component;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

//##################################################################################################
// Modal message, confirm, input and option dialogs in the manner of JOptionPane.
public class JOptionDialog
{
  //################################################################################################
  // General Methods
  //************************************************************************************************
  public static void showMessageDialog(Component p_Parent, Object p_Message, String p_Title, int p_MessageType)
  {
    // Delegates unchanged and returns once the modal dialog is closed.
    JOptionPane.showMessageDialog(p_Parent, p_Message, p_Title, p_MessageType);
  }

  //************************************************************************************************
  // Like JOptionPane.showConfirmDialog; p_DefaultOption is the index of the button selected at
  // first (1 = "No").
  public static int showConfirmDialog(Component p_Parent, Object p_Message, String p_Title, int p_OptionType, int p_MessageType, int p_DefaultOption)
  {
    Object[] o_Options;
    // Button texts come from UIManager, so they match the texts the look and feel would show on
    // its own confirm dialog.
    if (p_OptionType == JOptionPane.YES_NO_OPTION)
      o_Options = new Object[]{UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText")};
    else if (p_OptionType == JOptionPane.YES_NO_CANCEL_OPTION)
      o_Options = new Object[]{UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText"), UIManager.getString("OptionPane.cancelButtonText")};
    else
      return JOptionPane.showConfirmDialog(p_Parent, p_Message, p_Title, p_OptionType, p_MessageType);
    // The button index equals YES_OPTION, NO_OPTION, CANCEL_OPTION; closing gives CLOSED_OPTION.
    Object o_InitialValue = o_Options[Math.max(0, Math.min(p_DefaultOption, o_Options.length - 1))];
    return JOptionPane.showOptionDialog(p_Parent, p_Message, p_Title, p_OptionType, p_MessageType, null, o_Options, o_InitialValue);
  }

  //************************************************************************************************
  // The entered text, or null on cancel.
  public static String showInputDialog(Component p_Parent, Object p_Message, String p_Title, int p_MessageType)
  {
    return JOptionPane.showInputDialog(p_Parent, p_Message, p_Title, p_MessageType);
  }

  //************************************************************************************************
  // The index of the chosen option, -1 when the dialog is closed.
  public static int showOptionDialog(Component p_Parent, Object p_Message, String p_Title, int p_OptionType, int p_MessageType, Icon p_Icon, Object[] p_Options, Object p_InitialValue)
  {
    // Options and initial value pass through as given; with null options the buttons follow
    // p_OptionType.
    return JOptionPane.showOptionDialog(p_Parent, p_Message, p_Title, p_OptionType, p_MessageType, p_Icon, p_Options, p_InitialValue);
  }
}
//**************************************************************************************************
