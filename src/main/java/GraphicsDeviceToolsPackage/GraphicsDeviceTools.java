/*
 * Looks up a screen either by a point in desktop coordinates or by its position in the device
 * list, and wraps its bounds in a GraphicsDeviceDescription. Both lookups go through
 * getScreenDevices, so a headless run finds no screen and both return null.
 */
package GraphicsDeviceToolsPackage;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

//##################################################################################################
// Finds screens and their bounds.
public class GraphicsDeviceTools
{
  //################################################################################################
  // The bounds of one screen.
  public static class GraphicsDeviceDescription
  {
    private final Rectangle m_Bounds;

    public GraphicsDeviceDescription(GraphicsDevice p_GraphicsDevice)
    {
      // The bounds are taken once here, so a later change of resolution or arrangement is not
      // reflected. They lie in the shared desktop space, so x and y can be negative for a screen
      // left of or above the main one.
      m_Bounds = p_GraphicsDevice.getDefaultConfiguration().getBounds();
    }

    public int getX()      { return m_Bounds.x; }
    public int getY()      { return m_Bounds.y; }
    public int getWidth()  { return m_Bounds.width; }
    public int getHeight() { return m_Bounds.height; }
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // The screen whose bounds contain the point, else null.
  public static GraphicsDeviceDescription getGraphicsDeviceDescription(int p_X, int p_Y)
  {
    for (GraphicsDevice o_GraphicsDevice : getScreenDevices())
    {
      // The first screen in device order wins; contains excludes the right and bottom edges, so a
      // 1920x1080 screen at 0,0 holds (1919, 1079) but not (1920, 0).
      if (o_GraphicsDevice.getDefaultConfiguration().getBounds().contains(p_X, p_Y))
        return new GraphicsDeviceDescription(o_GraphicsDevice);
    }
    return null;
  }

  //************************************************************************************************
  // Screen number p_DeviceIndex, else null.
  public static GraphicsDeviceDescription getGraphicsDeviceDescription(int p_DeviceIndex)
  {
    GraphicsDevice[] o_GraphicsDevices = getScreenDevices();
    if (p_DeviceIndex < 0 || p_DeviceIndex >= o_GraphicsDevices.length)
      return null;
    return new GraphicsDeviceDescription(o_GraphicsDevices[p_DeviceIndex]);
  }

  //************************************************************************************************
  // No screens when headless.
  private static GraphicsDevice[] getScreenDevices()
  {
    // Querying devices in a headless environment throws HeadlessException, which the empty array
    // avoids.
    if (GraphicsEnvironment.isHeadless())
      return new GraphicsDevice[0];
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
  }
}
//**************************************************************************************************
