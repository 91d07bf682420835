/*
 * Tests the library view's export button, which writes the loaded sounds as an HTML table into the
 * project folder. The test makes a WAV whose name holds an ampersand and registers a project in
 * the temporary folder. It loads the sound, clicks the export button on the event thread and then
 * checks the header row, the escaped file cell and how the table ends. The shared project
 * description is set back to null afterwards.
 */
package PrileNor;

import static org.junit.jupiter.api.Assertions.*;

import LiveShowObjectPackage.LiveShowProjectDescription;
import QuadaNo.LiveShowSoundHD;
import SoundPackage.SoundMixers;
import StartPackage.LiveShowSoundSystem;
import TestTools.SoundTestTools;
import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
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
    // 4410*2 shorts are 4410 interleaved stereo frames, 0.1 s of silence; the '&' in the name
    // exercises HTML escaping.
    File o_SoundFile = SoundTestTools.writeWav(new File(m_TempDir.toFile(), "a&b.wav"), SoundMixers.DEFAULT_AUDIOFORMAT, new short[4410 * 2]);

    // The export file takes its folder and name from this description, so "Show" and the temporary
    // folder give Show_Sound.html there.
    LiveShowSoundSystem.setLiveShowProjectDescription(new LiveShowProjectDescription(m_TempDir.toString(), "Show"));
    LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      // invokeAndWait returns only after the click has been handled; the file is read right after,
      // so the test relies on the export finishing inside the click.
      EventQueue.invokeAndWait(() ->
      {
        AbstractButton o_Export = SoundTestTools.findButton(LiveShowSoundSystem.s_LiveShowSoundHDView, "Export the list of soundfiles as excel list (xls)");
        o_Export.doClick();
      });
      String stringHtml = Files.readString(m_TempDir.resolve("Show_Sound.html"), StandardCharsets.UTF_8);
      assertTrue(stringHtml.matches("(?s).*<tr><th[^>]*>File</th><th>Title</th><th>Artist</th><th>Product</th></tr>.*"), stringHtml);
      // The file name and its folder share one cell; the '&' is escaped.
      assertTrue(stringHtml.contains(">a&amp;b.wav<br style=\"mso-data-placement:same-cell\">" + m_TempDir + "</td>"), stringHtml);
      // The last row is followed by the platform line separator, so this check holds on any OS.
      assertTrue(stringHtml.contains("</tr>" + System.lineSeparator() + "</table>"), stringHtml);
    }
    finally
    {
      o_LiveShowSoundHD.close();
      // The project description is a static of LiveShowSoundSystem; clearing it keeps this project
      // out of later tests.
      LiveShowSoundSystem.setLiveShowProjectDescription(null);
    }
  }
}
