/*
 * Tests PlaySound's ini handling against the real ini file at its fixed relative path. Each test
 * changes shared state: the file itself, LiveShowSoundSystem's last opened path, and the buffer
 * lengths in PlaySound and SoundMixers. keepIni saves all of it before every test and restoreIni
 * puts it back afterwards, so the tests leave the working directory and the static values as they
 * found them. The lines written take the form key=value=note.
 */
package LanmeLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import QuadaNo.LiveShowSoundHD;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// PlaySound.ini keeps the sound card buffer length and the folder a sound was last opened from.
class PlaySoundIniTest
{
  @TempDir
  Path m_TempDir;

  // The ini's place is fixed when PlaySound loads; whatever is there is put back at the end.
  private final Path m_IniPath=Paths.get(PlaySound.INIFILE_NAME);
  private byte[] m_BytesIni;
  private File m_LastOpenFilePath;
  private int m_BufferMilliseconds;

  //************************************************************************************************
  @BeforeEach
  void keepIni() throws Exception
  {
    // null records that no ini existed, so restoreIni deletes the one the test created.
    m_BytesIni=Files.exists(m_IniPath) ? Files.readAllBytes(m_IniPath) : null;
    m_LastOpenFilePath=LiveShowSoundSystem.getLastOpenedFilePath();
    m_BufferMilliseconds=PlaySound.BUFFER_MILLISECONDS;
  }

  //************************************************************************************************
  @AfterEach
  void restoreIni() throws Exception
  {
    if (m_BytesIni!=null)
      Files.write(m_IniPath,m_BytesIni);
    else
      Files.deleteIfExists(m_IniPath);
    LiveShowSoundSystem.s_LastOpenFilePath=m_LastOpenFilePath;
    PlaySound.BUFFER_MILLISECONDS=m_BufferMilliseconds;
    PlaySound.NEW_BUFFER_MILLISECONDS=m_BufferMilliseconds;
    SoundMixers.BUFFERSIZE_IN_MS=m_BufferMilliseconds;
    // Recomputes the sizes derived from BUFFERSIZE_IN_MS so they match the restored value.
    SoundMixers.calculateBufferSizes();
  }

  //************************************************************************************************
  @Test
  void lastOpenedFolderIsWrittenToTheIniAndReadBack() throws Exception
  {
    // A sound file stands for its folder.
    LiveShowSoundSystem.setLastOpenedFilePath(m_TempDir.resolve("song.wav").toFile());
    // Reading the file right after the setter checks that the setter writes the ini at once.
    List<String> o_Lines=Files.readAllLines(m_IniPath);
    // The value must be the folder, m_TempDir, not song.wav; the trailing = separates the note
    // field.
    assertTrue(o_Lines.stream().anyMatch(p_Line->p_Line.startsWith("LastSoundOpenPath="+m_TempDir.toFile().getAbsolutePath()+"=")),o_Lines.toString());

    // Cleared, so the assertion below can only pass if readIni sets the path again.
    LiveShowSoundSystem.s_LastOpenFilePath=null;
    assertTrue(PlaySound.readIni());
    assertEquals(m_TempDir.toFile(),LiveShowSoundSystem.getLastOpenedFilePath());
  }

  //************************************************************************************************
  // A buffer value that is no number is skipped and leaves the ini writable.
  @Test
  void bufferValueThatIsNoNumberIsSkipped() throws Exception
  {
    Files.write(m_IniPath,List.of("SoundCardBuffer_ms=abc=note"));
    // readIni reports false for the bad value, yet writeIni still succeeds.
    assertFalse(PlaySound.readIni());
    assertTrue(PlaySound.writeIni());
  }

  //************************************************************************************************
  // The next PlaySound reads blocks of the buffer length from the ini (50 ms: 2 x 1102 frames).
  @Test
  void bufferLengthFromTheIniIsTheOneThePlaySoundUses() throws Exception
  {
    Files.write(m_IniPath,List.of("SoundCardBuffer_ms=50=note"));
    assertTrue(PlaySound.readIni());

    // 44.1 kHz, 16-bit, two channels, signed, little-endian, filled with zero values, which is
    // silence.
    File o_File=SoundTestTools.writeWav(m_TempDir.resolve("silence.wav").toFile(),new AudioFormat(44100f,16,2,true,false),new short[44100]);
    LiveShowSoundHD o_LiveShowSoundHD=new LiveShowSoundHD(o_File);
    o_LiveShowSoundHD.load();
    PlaySound o_PlaySound=new PlaySound(o_LiveShowSoundHD,o_LiveShowSoundHD.getAudioFormat());
    try
    {
      // 50 ms at 44100 Hz is 2205 frames; the expected 2204 is 2 x 1102, one frame fewer.
      assertEquals(2204,((PlaySound.SoundPlayObject)o_PlaySound.getPlayObject()).getFramesBuffered());
    }
    finally
    {
      // Closed in finally, so a failed assertion does not leave the player or the sound open.
      o_PlaySound.close();
      o_LiveShowSoundHD.close();
    }
  }
}
