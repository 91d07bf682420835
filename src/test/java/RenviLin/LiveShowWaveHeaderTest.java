/*
 * Tests the WAV header reader and writer and the conversion of a WAV to the default format.
 * writeChunk and infoText build RIFF files byte by byte. The first test builds a file with a
 * format chunk, an INFO list and an odd junk chunk, then checks the format, frame count, data
 * offset and tags that are read. The second writes a header over a zero file and reads it back.
 * The third writes a 48 kHz tone with that writer and expects the converter's output to be 44.1
 * kHz, 16-bit, stereo, little-endian signed PCM.
 */
package RenviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Reading and writing of WAV headers, and the ffmpeg conversion of a WAV to the default format.
class LiveShowWaveHeaderTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  // A RIFF chunk: id, little-endian size and the bytes (padded to an even length).
  private static void writeChunk(ByteArrayOutputStream p_Out,String p_Id,byte[] p_Data)
  {
    // Each chunk header is 4 id bytes and a little-endian int size, so the 8-byte buffer is filled
    // exactly.
    ByteBuffer o_ByteBuffer=ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    o_ByteBuffer.put(p_Id.getBytes(LiveShowWaveHeader.CHARSET_DATA)).putInt(p_Data.length);
    p_Out.writeBytes(o_ByteBuffer.array());
    p_Out.writeBytes(p_Data);
    // The size field keeps the real length while a zero pad byte keeps the next chunk on an even
    // offset; a 3-byte chunk takes 8+3+1 = 12 bytes.
    if (p_Data.length%2==1)
      p_Out.write(0);
  }

  private static byte[] infoText(String p_Id,String p_Text)
  {
    ByteArrayOutputStream o_Out=new ByteArrayOutputStream();
    // INFO texts are zero-terminated: "Fernweh" gives 8 bytes, "Band" 5 bytes and then a pad byte.
    writeChunk(o_Out,p_Id,(p_Text+"\0").getBytes(LiveShowWaveHeader.CHARSET_DATA));
    return o_Out.toByteArray();
  }

  //************************************************************************************************
  @Test
  void readsFormatDataStartFrameLengthAndInfo() throws Exception
  {
    // fmt, LIST INFO (title, artist), then 10 frames of 16-bit stereo at 48000 Hz
    ByteBuffer o_Format=ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
    // PCM format 1, 2 channels, 48000 Hz, 192000 bytes per second, 4 bytes per frame, 16 bits.
    o_Format.putShort((short)1).putShort((short)2).putInt(48000).putInt(48000*4).putShort((short)4).putShort((short)16);
    ByteArrayOutputStream o_List=new ByteArrayOutputStream();
    o_List.writeBytes("INFO".getBytes(LiveShowWaveHeader.CHARSET_DATA));
    o_List.writeBytes(infoText("INAM","Fernweh"));
    o_List.writeBytes(infoText("IART","Band"));
    ByteArrayOutputStream o_Body=new ByteArrayOutputStream();
    o_Body.writeBytes("WAVE".getBytes(LiveShowWaveHeader.CHARSET_DATA));
    writeChunk(o_Body,"fmt ",o_Format.array());
    writeChunk(o_Body,"LIST",o_List.toByteArray());
    // An odd-sized chunk and its pad byte before the data.
    writeChunk(o_Body,"junk",new byte[3]);
    // 40 data bytes at 4 bytes per frame are the 10 frames expected below.
    writeChunk(o_Body,"data",new byte[40]);
    ByteArrayOutputStream o_File=new ByteArrayOutputStream();
    // The RIFF chunk wraps the whole body, so its size is the body length.
    writeChunk(o_File,"RIFF",o_Body.toByteArray());
    File o_WaveFile=m_TempDir.resolve("info.wav").toFile();
    Files.write(o_WaveFile.toPath(),o_File.toByteArray());

    LiveShowWaveHeader o_Header=LiveShowWaveHeader.getWaveHeader(o_WaveFile);
    assertNotNull(o_Header);
    assertEquals(2,o_Header.getChannels());
    assertEquals(48000,o_Header.getSampleRate());
    assertEquals(16,o_Header.getBitsPerSample());
    assertEquals(10,o_Header.getFrameLength());
    // The data chunk is last and has no pad, so its first byte is 40 bytes before the end of the
    // file.
    assertEquals(o_File.size()-40,o_Header.getFirstDataBytePosition());
    assertEquals("Fernweh",o_Header.getInfo_Title());
    assertEquals("Band",o_Header.getInfo_Artist());
  }

  //************************************************************************************************
  @Test
  void writtenHeaderReadsBack() throws Exception
  {
    File o_WaveFile=m_TempDir.resolve("written.wav").toFile();
    // 44 bytes leave room for a plain header, followed by 600 data bytes.
    Files.write(o_WaveFile.toPath(),new byte[44+600]);
    // With 600 data bytes, mono and 24 bits (3 bytes per frame), the header reads back as 600/3 =
    // 200 frames.
    LiveShowWaveHeader o_Written=new LiveShowWaveHeader(1,22050,24,600);
    assertEquals(true,LiveShowWaveHeader.writeWaveHeader(o_WaveFile,o_Written));

    LiveShowWaveHeader o_Read=LiveShowWaveHeader.getWaveHeader(o_WaveFile);
    assertEquals(44,o_Read.getFirstDataBytePosition());
    assertEquals(200,o_Read.getFrameLength());
    // The AudioFormat here means 22050 Hz, 24 bits, mono, signed, little-endian.
    assertEquals(true,o_Read.equalFormat(new AudioFormat(22050,24,1,true,false)));
  }

  //************************************************************************************************
  @Test
  void convertsA48kHzWaveToTheDefaultFormat() throws Exception
  {
    // half a second of a 440 Hz tone, 16 bit stereo at 48000 Hz
    int intFrames=24000;
    File o_Input=m_TempDir.resolve("tone48k.wav").toFile();
    ByteBuffer o_Data=ByteBuffer.allocate(intFrames*4).order(ByteOrder.LITTLE_ENDIAN);
    for (int intFrame=0;intFrame<intFrames;intFrame++)
    {
      // 440 Hz at 48000 Hz with amplitude 10000, written the same to both channels.
      short shortSample=(short)(10000*Math.sin(2*Math.PI*440*intFrame/48000.0));
      o_Data.putShort(shortSample).putShort(shortSample);
    }
    // Zeros reserve the 44 header bytes; the data is appended, and then writeWaveHeader fills the
    // header with 24000*4 = 96000 data bytes.
    Files.write(o_Input.toPath(),new byte[44]);
    Files.write(o_Input.toPath(),o_Data.array(),java.nio.file.StandardOpenOption.APPEND);
    LiveShowWaveHeader.writeWaveHeader(o_Input,new LiveShowWaveHeader(2,48000,16,intFrames*4));

    AudioFormat o_Default=new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,44100,16,2,4,44100,false);
    File o_Output=m_TempDir.resolve("tone44k.wav").toFile();
    // On success the converter returns the output file it was given.
    assertEquals(o_Output,LiveShowSoundConverter.convertAudioFile(o_Input,o_Default,o_Output));

    AudioFormat o_Result=AudioSystem.getAudioFileFormat(o_Output).getFormat();
    assertEquals(44100f,o_Result.getSampleRate());
    assertEquals(16,o_Result.getSampleSizeInBits());
    assertEquals(2,o_Result.getChannels());
    assertEquals(false,o_Result.isBigEndian());
    assertEquals(AudioFormat.Encoding.PCM_SIGNED,o_Result.getEncoding());
  }
}
