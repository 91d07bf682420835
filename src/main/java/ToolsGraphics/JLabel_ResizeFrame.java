/*
 * A small label that acts as a drag handle. A press records the screen position and the
 * container's size; each drag or release sets the container to that size plus the mouse movement,
 * and a release ends the drag. One adapter listens for both button and motion events, and
 * setContainer binds the grip to the component it resizes. The label also draws its own grip lines
 * in its bottom-right corner.
 */
package ToolsGraphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JLabel;

//##################################################################################################
// A grip for the bottom-right corner: dragging it resizes the container that was set.
public class JLabel_ResizeFrame extends JLabel
{
  //################################################################################################
  // Member Variables
  private static final int GRIP_SIZE = 12;

  private Component m_Container = null;
  private Point m_PressedPoint = null;
  /**
   * Valid only while m_PressedPoint is non-null; mousePressed sets the two together.
   */
  private Dimension m_PressedSize = null;

  //################################################################################################
  public JLabel_ResizeFrame()
  {
    Dimension o_Dimension = new Dimension(GRIP_SIZE, GRIP_SIZE);
    setMinimumSize(o_Dimension);
    setPreferredSize(o_Dimension);
    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
    MouseAdapter o_MouseAdapter = new MouseAdapter()
    {
      @Override public void mousePressed(MouseEvent p_MouseEvent)
      {
        if (m_Container == null)
          return;
        // Screen coordinates are used because the grip may move with the container it resizes, and
        // a position relative to the grip would shift during the drag.
        m_PressedPoint = p_MouseEvent.getLocationOnScreen();
        m_PressedSize = m_Container.getSize();
      }

      @Override public void mouseDragged(MouseEvent p_MouseEvent)
      {
        resizeContainer(p_MouseEvent.getLocationOnScreen());
      }

      @Override public void mouseReleased(MouseEvent p_MouseEvent)
      {
        resizeContainer(p_MouseEvent.getLocationOnScreen());
        // Cleared, so later drags without a new press change nothing.
        m_PressedPoint = null;
      }
    };
    addMouseListener(o_MouseAdapter);
    addMouseMotionListener(o_MouseAdapter);
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // The component to resize; null detaches the grip.
  public void setContainer(Component p_Container)
  {
    m_Container = p_Container;
    // Drops any drag in progress, so it does not carry over to the new container.
    m_PressedPoint = null;
  }

  //************************************************************************************************
  // The new size is the size at the press plus the drag distance, not below the minimum size.
  private void resizeContainer(Point p_Point)
  {
    if (m_Container == null || m_PressedPoint == null)
      return;
    Dimension o_Minimum = m_Container.getMinimumSize();
    // Example: pressed at size 300x200 and screen point (500,400), then dragged to (530,380),
    // gives 330x180. Each side is raised to the minimum size where that is larger.
    int intWidth = Math.max(o_Minimum.width, m_PressedSize.width + p_Point.x - m_PressedPoint.x);
    int intHeight = Math.max(o_Minimum.height, m_PressedSize.height + p_Point.y - m_PressedPoint.y);
    m_Container.setSize(intWidth, intHeight);
    // Lays out the container's children for the new size.
    m_Container.validate();
  }

  //************************************************************************************************
  // Draws three diagonal grip lines.
  @Override protected void paintComponent(Graphics p_Graphics)
  {
    super.paintComponent(p_Graphics);
    int intWidth = getWidth();
    int intHeight = getHeight();
    p_Graphics.setColor(Color.GRAY);
    // intLine takes the values 4, 8 and 12, giving three lines from the bottom edge to the right
    // edge, each 4 pixels further from the corner.
    for (int intLine = 4; intLine <= GRIP_SIZE; intLine += 4)
      p_Graphics.drawLine(intWidth - intLine, intHeight - 1, intWidth - 1, intHeight - intLine);
  }
}
//**************************************************************************************************
