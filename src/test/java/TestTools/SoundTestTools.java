/*
 * Static helpers shared by the tests. writeWav turns interleaved shorts into a WAV through
 * javax.sound.sampled. findComponent and findButton walk a Swing component tree depth-first and
 * return the first match in child order.
 */
package TestTools;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;

// Helpers the tests share: small WAV files and searching a Swing component tree.
public final class SoundTestTools
{
  /**
   * A private constructor, since only the static helpers are used.
   */
  private SoundTestTools() {}

  // Writes interleaved 16-bit samples little-endian as a WAV of p_AudioFormat; frames = samples / channels.
  public static File writeWav(File p_File, AudioFormat p_AudioFormat, short[] p_Samples) throws IOException
  {
    // Two bytes per sample in little-endian order, so p_AudioFormat must describe 16-bit
    // little-endian samples for the bytes to be read as written.
    ByteBuffer o_ByteBuffer = ByteBuffer.allocate(p_Samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
    // The short view writes through into the backing byte array.
    o_ByteBuffer.asShortBuffer().put(p_Samples);
    // The frame count is samples divided by channels; for example, 8820 shorts with 2 channels
    // give 4410 frames.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(o_ByteBuffer.array()), p_AudioFormat, p_Samples.length / p_AudioFormat.getChannels()), AudioFileFormat.Type.WAVE, p_File);
    return p_File;
  }

  // The first component of the class in the tree below p_Container, or null.
  public static <T> T findComponent(Container p_Container, Class<T> p_Class)
  {
    for (Component o_Component : p_Container.getComponents())
    {
      // A match is returned before its own children are searched, so an outer match wins over a
      // nested one.
      if (p_Class.isInstance(o_Component))
        return p_Class.cast(o_Component);
      // Every AWT component that is a Container is searched recursively, and one without children
      // returns null.
      if (o_Component instanceof Container)
      {
        T o_Found = findComponent((Container)o_Component, p_Class);
        // A branch that yields null moves the search on to the next sibling.
        if (o_Found != null)
          return o_Found;
      }
    }
    return null;
  }

  // The first button with this tool tip in the tree below p_Container, or null.
  public static AbstractButton findButton(Container p_Container, String p_ToolTipText)
  {
    for (Component o_Component : p_Container.getComponents())
    {
      // A button without a tool tip never matches, because p_ToolTipText.equals(null) is false.
      if (o_Component instanceof AbstractButton && p_ToolTipText.equals(((AbstractButton)o_Component).getToolTipText()))
        return (AbstractButton)o_Component;
      if (o_Component instanceof Container)
      {
        AbstractButton o_Found = findButton((Container)o_Component, p_ToolTipText);
        if (o_Found != null)
          return o_Found;
      }
    }
    return null;
  }
}
