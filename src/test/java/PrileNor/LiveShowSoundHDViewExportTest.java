package PrileNor;

import static org.junit.jupiter.api.Assertions.*;

import LiveShowObjectPackage.LiveShowProjectDescription;
import QuadaNo.LiveShowSoundHD;
import SoundPackage.SoundMixers;
import StartPackage.LiveShowSoundSystem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The sound list export of the library view writes an HTML table of the loaded sounds.
class LiveShowSoundHDViewExportTest
{
  @TempDir
  Path m_TempDir;

  @Test
  void exportWritesTableOfLoadedSounds() throws Exception
  {
    AudioFormat o_AudioFormat = SoundMixers.DEFAULT_AUDIOFORMAT;
    File o_SoundFile = new File(m_TempDir.toFile(), "a&b.wav");
    byte[] bytesSound = new byte[o_AudioFormat.getFrameSize() * 4410];
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytesSound), o_AudioFormat, 4410), AudioFileFormat.Type.WAVE, o_SoundFile);

    LiveShowSoundSystem.setLiveShowProjectDescription(new LiveShowProjectDescription(m_TempDir.toString(), "Show"));
    LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      EventQueue.invokeAndWait(() ->
      {
        JButton o_Export = findButton(LiveShowSoundSystem.s_LiveShowSoundHDView, "Export the list of soundfiles as excel list (xls)");
        o_Export.doClick();
      });
      String stringHtml = Files.readString(m_TempDir.resolve("Show_Sound.html"), StandardCharsets.UTF_8);
      assertTrue(stringHtml.matches("(?s).*<tr><th[^>]*>File</th><th>Title</th><th>Artist</th><th>Product</th></tr>.*"), stringHtml);
      // The file name and its folder share one cell; the '&' is escaped.
      assertTrue(stringHtml.contains(">a&amp;b.wav<br style=\"mso-data-placement:same-cell\">" + m_TempDir + "</td>"), stringHtml);
      assertTrue(stringHtml.contains("</tr>" + System.lineSeparator() + "</table>"), stringHtml);
    }
    finally
    {
      o_LiveShowSoundHD.close();
      LiveShowSoundSystem.setLiveShowProjectDescription(null);
    }
  }

  private static JButton findButton(Container p_Container, String p_ToolTipText)
  {
    for (Component o_Component : p_Container.getComponents())
    {
      if (o_Component instanceof JButton && p_ToolTipText.equals(((JButton)o_Component).getToolTipText()))
        return (JButton)o_Component;
      if (o_Component instanceof Container)
      {
        JButton o_JButton = findButton((Container)o_Component, p_ToolTipText);
        if (o_JButton != null)
          return o_JButton;
      }
    }
    return null;
  }
}
