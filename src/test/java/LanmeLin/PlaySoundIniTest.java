package LanmeLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// PlaySound.ini keeps the folder a sound was last opened from.
class PlaySoundIniTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  @Test
  void lastOpenedFolderIsWrittenToTheIniAndReadBack() throws Exception
  {
    // The ini's place is fixed when PlaySound loads; whatever is there is put back at the end.
    Path o_IniPath=Paths.get(PlaySound.INIFILE_NAME);
    byte[] bytesIni=Files.exists(o_IniPath) ? Files.readAllBytes(o_IniPath) : null;
    File o_LastOpenFilePath=LiveShowSoundSystem.getLastOpenedFilePath();
    int intBufferMilliseconds=PlaySound.BUFFER_MILLISECONDS;
    int intMixerMilliseconds=SoundMixers.BUFFERSIZE_IN_MS;
    try
    {
      // A sound file stands for its folder.
      LiveShowSoundSystem.setLastOpenedFilePath(m_TempDir.resolve("song.wav").toFile());
      List<String> o_Lines=Files.readAllLines(o_IniPath);
      assertTrue(o_Lines.stream().anyMatch(p_Line->p_Line.startsWith("LastSoundOpenPath="+m_TempDir.toFile().getAbsolutePath()+"=")),o_Lines.toString());

      LiveShowSoundSystem.s_LastOpenFilePath=null;
      assertTrue(PlaySound.readIni());
      assertEquals(m_TempDir.toFile(),LiveShowSoundSystem.getLastOpenedFilePath());
    }
    finally
    {
      if (bytesIni!=null)
        Files.write(o_IniPath,bytesIni);
      else
        Files.deleteIfExists(o_IniPath);
      LiveShowSoundSystem.s_LastOpenFilePath=o_LastOpenFilePath;
      PlaySound.BUFFER_MILLISECONDS=intBufferMilliseconds;
      SoundMixers.BUFFERSIZE_IN_MS=intMixerMilliseconds;
    }
  }
}
