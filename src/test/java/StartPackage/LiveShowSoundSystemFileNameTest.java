/*
 * Checks two static helpers of LiveShowSoundSystem against files in a temporary folder. One gives
 * the name a converted sound file gets, and the other is the save-time check for a same-named file
 * in the export folder. The clash test builds its 16-bit WAVs from raw bytes through
 * SoundTestTools, so that two files can differ in one chosen byte.
 */
package StartPackage;

import static org.junit.jupiter.api.Assertions.*;

import TestTools.SoundTestTools;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.sound.sampled.AudioFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// FileTools' name and checksum rules as the sound system's file naming and export check use them.
class LiveShowSoundSystemFileNameTest
{
  /**
   * Stereo 16-bit signed little-endian at 44100 Hz, which shows up as the suffix
   * _PCM_44100_2_S16LE in converted names.
   */
  private static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100f, 16, 2, 4, 44100f, false);

  @TempDir
  Path m_TempDir;

  @Test
  void convertedNameCutsOldSuffixAndReplacesIllegalCharacters()
  {
    File o_File = new File(m_TempDir.toFile(), "Live.Set:1?_PCM_22050_1_U8LE.mp3");
    // The old suffix _PCM_22050_1_U8LE and the .mp3 extension are dropped, ':' and '?' each become
    // '_', and the dot inside the name stays. The new format suffix and .wav then follow.
    assertEquals("Live.Set_1__PCM_44100_2_S16LE.wav", LiveShowSoundSystem.calculateConvertedSoundFileName(o_File, FORMAT));
  }

  @Test
  void exportClashesOnlyWithSameNameOfOtherContent() throws Exception
  {
    File o_SourceDirectory = Files.createDirectory(m_TempDir.resolve("source")).toFile();
    File o_ExportDirectory = Files.createDirectory(m_TempDir.resolve("export")).toFile();
    // 100000 frames: the files differ only in their last byte, beyond the first 64 KB.
    byte[] bytesSound = new byte[400000];
    // The pattern intIndex*7 wraps every 256 bytes, so the content is not uniform and a one-byte
    // change is a real difference.
    for (int intIndex = 0; intIndex < bytesSound.length; intIndex++)
      bytesSound[intIndex] = (byte)(intIndex * 7);
    File o_SoundFile = writeWav(new File(o_SourceDirectory, "song.wav"), bytesSound);
    File o_ExportedFile = writeWav(new File(o_ExportDirectory, "song.wav"), bytesSound);

    // Same name and same content: counts as the same file, no clash.
    assertNull(LiveShowSoundSystem.checkSoundFileNameDuplicated_save(o_SoundFile, FORMAT, o_ExportDirectory));

    // Only the final byte changes, and the export is rewritten over the old file, so the clash now
    // returns that exported file.
    bytesSound[bytesSound.length - 1]++;
    writeWav(o_ExportedFile, bytesSound);
    assertEquals(o_ExportedFile, LiveShowSoundSystem.checkSoundFileNameDuplicated_save(o_SoundFile, FORMAT, o_ExportDirectory));

    // A file exported into its own folder never clashes with itself.
    assertNull(LiveShowSoundSystem.checkSoundFileNameDuplicated_save(o_ExportedFile, FORMAT, o_ExportDirectory));
  }

  private static File writeWav(File p_File, byte[] p_Bytes) throws Exception
  {
    // Two bytes make one short, and little-endian order keeps the bytes in the file in the same
    // order as in p_Bytes, because SoundTestTools writes little-endian too.
    short[] shortsSamples = new short[p_Bytes.length / 2];
    ByteBuffer.wrap(p_Bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortsSamples);
    return SoundTestTools.writeWav(p_File, FORMAT, shortsSamples);
  }
}
