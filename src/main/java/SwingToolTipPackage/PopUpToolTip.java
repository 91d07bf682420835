/*
 * One lazily created popup, shared by all invokers, that shows the invoker's tool tip text for the
 * clicked point in a padded label. show reads that text anew each time and stays hidden when there
 * is none.
 */
package SwingToolTipPackage;

import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

//##################################################################################################
// One shared popup menu that shows the invoker's tool tip text where the user right-clicks.
public class PopUpToolTip extends JPopupMenu
{
  //################################################################################################
  // Member Variables
  private static PopUpToolTip s_SelfReference = null;

  private final JLabel m_JLabel_Text = new JLabel();

  //################################################################################################
  private PopUpToolTip()
  {
    m_JLabel_Text.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
    add(m_JLabel_Text);
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  public static synchronized PopUpToolTip getSelfReference()
  {
    // The method is synchronized, so concurrent first calls still build only one instance.
    if (s_SelfReference == null)
      s_SelfReference = new PopUpToolTip();
    return s_SelfReference;
  }

  //************************************************************************************************
  // The text is taken from the invoker at show time (its tool tip at the clicked point); without
  // a text nothing is shown.
  @Override public void show(Component p_Invoker, int p_X, int p_Y)
  {
    String stringText = null;
    if (p_Invoker instanceof JComponent)
    {
      JComponent o_JComponent = (JComponent)p_Invoker;
      // A synthetic MOUSE_MOVED event at the click point lets components with point-dependent
      // tips, such as JTable cells, return the tip for that spot.
      MouseEvent o_MouseEvent = new MouseEvent(o_JComponent, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p_X, p_Y, 0, false);
      stringText = o_JComponent.getToolTipText(o_MouseEvent);
    }
    // This also covers an invoker that is not a JComponent, so super.show is never reached then.
    if (stringText == null || stringText.isEmpty())
      return;
    m_JLabel_Text.setText(stringText);
    // pack resizes the popup to the new text before it is shown.
    pack();
    super.show(p_Invoker, p_X, p_Y);
  }
}
//**************************************************************************************************
